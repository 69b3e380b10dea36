/*
 * Callback that reports either a result or an error as a plain Object.
 */
package cn.lorvaria.tools;

public interface GetDataBackcall {
	void backcall(Object result);
	
	void errorBackcall(Object error);
}

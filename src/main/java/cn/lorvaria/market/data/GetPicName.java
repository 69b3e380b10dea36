/*
 * Holds an array of file names, stored and returned as the same reference.
 */
package cn.lorvaria.market.data;

public class GetPicName {
	String[] existFileName;

	public String[] getExistFileName() {
		return existFileName;
	}

	public void setExistFileName(String[] existFileName) {
		this.existFileName = existFileName;
	}
}

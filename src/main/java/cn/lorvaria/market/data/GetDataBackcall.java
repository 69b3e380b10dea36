package cn.lorvaria.market.data;

public interface GetDataBackcall {
	void backcall(Object result);
	
	void errorBackcall(Object error);
}

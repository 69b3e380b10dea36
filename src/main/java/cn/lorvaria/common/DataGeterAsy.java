/*
 * Declares fetch operations that take key/value pairs as String[][] and report results through a
 * GetDataBackcall.
 */
package cn.lorvaria.common;

import android.content.Context;

import cn.lorvaria.tools.GetDataBackcall;

/**
 * 客户端获取数据的通用接口(异步)
 * 
 */
public interface DataGeterAsy {
	public void getData(String[][] postData, GetDataBackcall callBack,
			Context con);

	public void getListData(String[][] postData, GetDataBackcall callBack,
			Context con);

	public void getCommentData(String[][] postData,
			GetDataBackcall callBack, Context con);

}

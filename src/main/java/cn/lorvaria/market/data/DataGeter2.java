/*
 * Contract for fetching comments, details or lists. Each method takes a two-dimensional String
 * array of params and a Context, and reports through the GetDataBackcall callback.
 */
package cn.lorvaria.market.data;

import android.content.Context;

import cn.lorvaria.tools.GetDataBackcall;

public interface DataGeter2 {
	void getCommentData(String[][] params,GetDataBackcall callback, Context context);
	
	void getData(String[][] params,GetDataBackcall callback, Context context);
	
	void getListData(String[][] params,GetDataBackcall callback, Context context);
}

/*
 * Writes error and debug logs under one tag. String.valueOf turns a null message into the text
 * "null" instead of failing.
 */
package cn.lorvaria.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "lorvaria";

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}

	public static void error(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}

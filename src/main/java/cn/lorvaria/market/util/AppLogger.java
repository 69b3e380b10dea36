package cn.lorvaria.market.util;

import android.util.Log;

public class AppLogger {
	private static final String TAG = "market";

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}

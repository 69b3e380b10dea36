/*
 * Reports whether and how the device is online, and opens HTTP GET streams with ten-second connect
 * and read timeouts.
 */
package cn.lorvaria.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络工具
 */
public class NetTool {
	/** 网络类型：无网络 */
	public static final int TYPE_NONE = 0;
	/** 网络类型：WIFI */
	public static final int TYPE_WIFI = 1;
	/** 网络类型：移动网络(直连) */
	public static final int TYPE_MOBILE = 2;

	/**
	 * 判断是否有可用网络
	 */
	public static boolean isConnecting(Context context) {
		return checkNetworkType(context) != TYPE_NONE;
	}

	/**
	 * 网络类型。所有连接都直连，不返回走代理的类型(4、5)
	 */
	public static int checkNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and no connected active network both count as TYPE_NONE.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		// Every connected type other than WIFI, such as mobile data or ethernet, is reported as
		// TYPE_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? TYPE_WIFI : TYPE_MOBILE;
	}

	/**
	 * GET 请求，返回响应体
	 */
	public static InputStream getContent(String url, Context context) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// Any status except 200, such as 204 or 404, becomes an IOException that names the code
		// and the URL. The caller must close the stream that is returned.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException("HTTP " + conn.getResponseCode() + " " + url);
		}
		return conn.getInputStream();
	}

	/**
	 * 获取广告内容
	 */
	public static InputStream getContentAd(String url, Context context) throws Exception {
		return getContent(url, context);
	}
}

/*
 * Forwards a message to LogUtil's debug log under its shared tag.
 */
package cn.lorvaria.market.util;

import cn.lorvaria.util.LogUtil;

public class AppLogger {
	public static void log(String msg) {
		LogUtil.debug(msg);
	}
}

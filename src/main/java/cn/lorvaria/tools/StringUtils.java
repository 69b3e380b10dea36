/*
 * Turns strings into relative time text or ints, returning a fallback instead of throwing on bad
 * or null input.
 */
package cn.lorvaria.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	/**
	 * 友好的时间显示：pubdate 为Unix秒或"yyyy-MM-dd HH:mm:ss"
	 */
	public static String friendly_time(String sdate) {
		Date time;
		try {
			// A plain number is read as Unix seconds; any other text tries the date pattern, and
			// if both fail the result is an empty string.
			time = new Date(Long.parseLong(sdate.trim()) * 1000);
		} catch (Exception e) {
			try {
				time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate);
			} catch (Exception e1) {
				return "";
			}
		}
		// Example: 90 minutes ago gives 90 / 60 = 1, so the text is "1小时前"; 30 days or more shows
		// the plain date.
		long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
		if (minutes < 1) {
			return "刚刚";
		} else if (minutes < 60) {
			return minutes + "分钟前";
		} else if (minutes < 24 * 60) {
			return minutes / 60 + "小时前";
		} else if (minutes < 30 * 24 * 60) {
			return minutes / (24 * 60) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
	}

	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}
}

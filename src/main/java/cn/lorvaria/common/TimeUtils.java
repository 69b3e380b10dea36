/*
 * Formats millisecond timestamps as "yyyy-MM-dd HH:mm:ss" through one shared formatter.
 */
package cn.lorvaria.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
	public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	/**
	 * 毫秒时间转为 yyyy-MM-dd HH:mm:ss
	 */
	public static String getTime(long timeInMillis) {
		// SimpleDateFormat keeps state while formatting, so any other use of this public instance
		// must lock it as well.
		synchronized (DEFAULT_DATE_FORMAT) {
			return DEFAULT_DATE_FORMAT.format(new Date(timeInMillis));
		}
	}
}

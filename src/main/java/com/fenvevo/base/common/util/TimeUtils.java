package com.fenvevo.base.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formatting for logs and monitoring.
 */
public class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * ISO-8601 date and time in GMT, for example 2024-05-01T12:30:00.000Z.
	 */
	public static String getGMTDateAndTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(date);
	}
}

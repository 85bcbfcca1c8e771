/*
 * Formats a calendar as yyyy-MM-dd with a new formatter per call, in the JVM's default time zone
 * rather than the calendar's.
 */
package com.rentelix.date;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/**
	 * Year, month and day joined by dashes, e.g. 2026-12-14.
	 */
	public static String dashStringFromDate(Calendar date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());
	}
}

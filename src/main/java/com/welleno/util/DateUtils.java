package com.welleno.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	/** The date written in the given pattern, e.g. "yyyy-MM-dd". */
	public static String DateToString(Date date, String pattern) {
		// A new formatter each call, since SimpleDateFormat is not thread-safe. Locale.CHINA fixes
		// the month and day names.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}

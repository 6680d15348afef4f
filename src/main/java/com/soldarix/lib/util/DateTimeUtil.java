package com.soldarix.lib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtil {

	/**
	 * Formats in the default time zone; a null date gives "".
	 */
	public static String convertDateToString(Date value, String pattern) {
		return convertDateToString(value, pattern, TimeZone.getDefault());
	}

	public static String convertDateToString(Date value, String pattern, TimeZone timeZone) {
		if (value == null) return "";
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		dateFormat.setTimeZone(timeZone);
		return dateFormat.format(value);
	}

	/**
	 * Returns null for null or empty text and for text that does not match the pattern.
	 */
	public static Date convertStringToDate(String value, String pattern) {
		if (value == null || value.length() == 0) return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
		try {
			return dateFormat.parse(value);
		} catch (ParseException e) {
			Log.w("DateTimeUtil", "can not parse date: " + value);
			return null;
		}
	}

	/**
	 * Parses an RFC 3339 timestamp such as "2010-05-31T14:02:07.000Z" or
	 * "2010-05-31T14:02:07+09:00". Without a zone the time is taken as UTC.
	 */
	public static Date parseRFC3339Date(String value) throws ParseException {
		String s = value.trim();
		String zone = "+0000";
		int len = s.length();
		if (s.endsWith("Z") || s.endsWith("z")) {
			s = s.substring(0, len - 1);
		} else if (len > 6 && (s.charAt(len - 6) == '+' || s.charAt(len - 6) == '-') && s.charAt(len - 3) == ':') {
			zone = s.substring(len - 6, len - 3) + s.substring(len - 2);
			s = s.substring(0, len - 6);
		}
		// Fractions of a second are cut or padded to milliseconds.
		String millis = "000";
		int dot = s.indexOf('.');
		if (dot >= 0) {
			millis = (s.substring(dot + 1) + "000").substring(0, 3);
			s = s.substring(0, dot);
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
		return dateFormat.parse(s + "." + millis + zone);
	}
}

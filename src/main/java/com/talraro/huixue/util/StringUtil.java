/*
 * Small helpers for blank checks, local date formatting and reading the video account from a
 * period's URL.
 */
package com.talraro.huixue.util;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * String and time helpers.
 */
public class StringUtil {

	/** True for null, empty or whitespace-only text. */
	public static boolean isBlank(String str) {
		// trim() drops spaces and control characters, so "  \n" counts as blank.
		return str == null || str.trim().length() == 0;
	}

	/** True when day (yyyyMMdd) is today; false for null. */
	public static boolean isSameDay(String day) {
		if (day == null) {
			return false;
		}
		// Compared as text with today's date in the device's time zone, so day must use the same
		// yyyyMMdd form with leading zeros.
		return day.equals(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	}

	/** Seconds since the epoch as "yyyy-MM-dd HH:mm". */
	public static String TimeLongToString(long seconds) {
		// Converted to milliseconds and formatted in the device's time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
	}

	/**
	 * The bokecc account of a period's video URL: the "userId" and "apiKey" values of its query
	 * (missing ones map to null).
	 */
	public static Map<String, String> CCAccountParse(String videoUrl) {
		Uri uri = Uri.parse(videoUrl);
		Map<String, String> map = new HashMap<String, String>();
		// getQueryParameter returns the value already URL-decoded.
		map.put("userId", uri.getQueryParameter("userId"));
		map.put("apiKey", uri.getQueryParameter("apiKey"));
		return map;
	}
}

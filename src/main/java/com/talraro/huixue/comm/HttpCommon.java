/*
 * Static helpers with no state: blank checks, toasts, phone and e-mail pattern checks, and
 * formatting of server times and distances for display. The time helpers take the time as text and
 * fall back to the raw text, or to 0, when it does not parse.
 */
package com.talraro.huixue.comm;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Input checks, toasts and the display of times and distances.
 */
public class HttpCommon {

	/**
	 * Used with matches(), so the whole string must be a 1, then a digit from 3 to 9, then nine
	 * more digits; spaces or a country prefix fail.
	 */
	private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
	private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

	/**
	 * True when str has content (not null and not blank).
	 */
	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** An 11-digit mainland mobile number. */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/**
	 * A comment or reply time (milliseconds since the epoch, as text) relative to now: 刚刚,
	 * N分钟前, N小时前, then "yyyy-MM-dd HH:mm". Text that is not a number is returned as is.
	 */
	public static String timeFormat(String millis) {
		long time;
		try {
			time = Long.parseLong(millis.trim());
		} catch (Exception e) {
			// Catches both null input (trim throws) and non-numeric text; null gives an empty
			// string.
			return millis == null ? "" : millis;
		}
		long diff = System.currentTimeMillis() - time;
		// A time in the future gives a negative diff and also shows 刚刚. Example: 90 minutes ago is
		// 5,400,000 ms, which falls below one day, and whole-hour division gives 1小时前.
		if (diff < 60 * 1000L) {
			return "刚刚";
		} else if (diff < 60 * 60 * 1000L) {
			return diff / (60 * 1000L) + "分钟前";
		} else if (diff < 24 * 60 * 60 * 1000L) {
			return diff / (60 * 60 * 1000L) + "小时前";
		}
		// Times older than a day are formatted in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * A time in milliseconds since the epoch, as text, as "yyyy-MM-dd HH:mm". Text that is not a
	 * number is returned as is.
	 */
	public static String dateTimeFormat(String millis) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis.trim())));
		} catch (Exception e) {
			return millis == null ? "" : millis;
		}
	}

	/**
	 * Whole days from dateline (seconds since the epoch, as text) to now; 0 when it is not a
	 * number.
	 */
	public static long timeFormatDays(String dateline) {
		try {
			long seconds = Long.parseLong(dateline.trim());
			// Integer division truncates, so 47 hours ago gives 1 day.
			return (System.currentTimeMillis() / 1000L - seconds) / (24 * 60 * 60L);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Metres as "500m" or "1.2km"; a negative distance is unknown (未知). */
	public static String distanceFormat(double distance) {
		if (distance < 0) {
			return "未知";
		} else if (distance < 1000) {
			return Math.round(distance) + "m";
		}
		// Locale.US keeps a dot as the decimal separator: 1234 m gives 1.2km.
		return String.format(Locale.US, "%.1fkm", distance / 1000);
	}
}

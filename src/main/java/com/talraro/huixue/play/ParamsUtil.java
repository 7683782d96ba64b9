/*
 * Formats play positions as clock text and parses integers without throwing.
 */
package com.talraro.huixue.play;

/**
 * Player helpers: play time as text and numbers read from text.
 */
public class ParamsUtil {

	/** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on (e.g. 65000 gives "01:05"). */
	public static String millsecondsToStr(int ms) {
		// Negative input clamps to 0, giving "00:00"; 3725000 ms is 3725 s, so h is 1, m is 2 and
		// s is 5, giving "1:02:05".
		int seconds = Math.max(ms, 0) / 1000;
		int h = seconds / 3600, m = seconds % 3600 / 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}

	/** The integer in the text ("75" gives 75), 0 when it is not one. */
	public static int getInt(String str) {
		try {
			// Null, blank or decimal text such as "7.5" lands in the catch and gives 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}

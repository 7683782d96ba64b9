/*
 * Writes error and info lines to the Android log under the caller's tag.
 */
package com.talraro.huixue.util;

import android.util.Log;

/**
 * Logging through android.util.Log. A null message (e.getMessage()) is logged as "null".
 */
public class LogUtil {

	public static void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}

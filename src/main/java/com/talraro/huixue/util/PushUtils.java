/*
 * Reads an application meta-data value declared in the manifest, by key.
 */
package com.talraro.huixue.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Helpers for the push service.
 */
public class PushUtils {

	/**
	 * The application meta-data value of the manifest under key, or null when it is missing.
	 */
	public static String getMetaValue(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object value = ai.metaData.get(key);
				// Meta-data values are typed, so a number declared in the manifest comes back as
				// its text through toString().
				return value == null ? null : value.toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error("PushUtils", e.getMessage());
		}
		return null;
	}
}

/*
 * Answers two yes/no questions about the active network through ConnectivityManager; both answers
 * are false when there is no active network.
 */
package com.talraro.huixue.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetWorkHelper {

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager is treated the same as having no active network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/** True when a network is connected. */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/** True when the connected network is Wi-Fi. */
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Requires both a connection and type TYPE_WIFI, so a Wi-Fi network that is not yet
		// connected gives false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}

/*
 * Finds one position, reports it and then ends the service. onStartCommand first takes the newest
 * last-known fix from the GPS, network and passive providers. Without one, it registers for
 * updates on every enabled provider and arms a 30-second timeout. Whichever comes first, a fix or
 * the timeout, goes to finishLocate(), which unregisters, writes the preferences, broadcasts and
 * stops. The waiting flag keeps a second start from registering again in the meantime.
 */
package com.talraro.huixue.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.talraro.huixue.util.SharedPreferencesUtils;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务: takes the position from Android's location service (the last known fix, else the next
 * one within 30 s), stores "latitude", "longitude" (text) and "addrstr" in the settings
 * preferences and sends the broadcast "com.talraro.huixue.location", then stops.
 */
public class LocationService extends Service implements LocationListener {
	public static final String ACTION_LOCATION = "com.talraro.huixue.location";
	/**
	 * Milliseconds to wait for a fresh fix before reporting without one.
	 */
	private static final long TIMEOUT = 30000;
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private LocationManager locationManager;
	private Handler handler = new Handler(Looper.getMainLooper());
	private boolean waiting;

	private Runnable timeout = new Runnable() {
		@Override
		public void run() {
			finishLocate(null);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start during a wait returns at once; the updates and the timeout already pending end
		// that wait.
		if (waiting) {
			return START_NOT_STICKY;
		}
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : PROVIDERS) {
			// A provider that throws, for example without the location permission, is skipped.
			try {
				Location l = locationManager.getLastKnownLocation(provider);
				// The newest fix wins whatever its provider or accuracy: a network fix from a
				// minute ago beats a GPS fix from an hour ago.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (Exception e) {
			}
		}
		if (best != null) {
			finishLocate(best);
			return START_NOT_STICKY;
		}
		waiting = true;
		for (String provider : PROVIDERS) {
			try {
				if (locationManager.isProviderEnabled(provider)) {
					// Zero minimum time and distance, delivered on the main looper, so the first
					// fix from any provider ends the wait.
					locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
				}
			} catch (Exception e) {
			}
		}
		handler.postDelayed(timeout, TIMEOUT);
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		finishLocate(location);
	}

	private void finishLocate(Location location) {
		waiting = false;
		// Stops both the timeout and the updates, so that neither can start another report.
		handler.removeCallbacks(timeout);
		try {
			locationManager.removeUpdates(this);
		} catch (Exception e) {
		}
		SharedPreferences sp = SharedPreferencesUtils.getIntance().getSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		// Without a fix, earlier coordinates and address are kept; the failure text is written
		// only when no address was ever stored.
		if (location != null) {
			editor.putString("latitude", String.valueOf(location.getLatitude()));
			editor.putString("longitude", String.valueOf(location.getLongitude()));
			editor.putString("addrstr", addressOf(location));
		} else if (!sp.contains("addrstr")) {
			editor.putString("addrstr", "定位失败");
		}
		// commit writes synchronously, so receivers of the broadcast read the new values.
		editor.commit();
		// Sent on a fix and on a timeout alike.
		sendBroadcast(new Intent(ACTION_LOCATION));
		stopSelf();
	}

	/** The street address when a geocoder knows it, else "lat,lng". */
	private String addressOf(Location location) {
		try {
			if (Geocoder.isPresent()) {
				List<Address> list = new Geocoder(this, Locale.CHINA).getFromLocation(location.getLatitude(),
						location.getLongitude(), 1);
				// getMaxAddressLineIndex is -1 when the result has no address lines.
				if (list != null && !list.isEmpty() && list.get(0).getMaxAddressLineIndex() >= 0) {
					return list.get(0).getAddressLine(0);
				}
			}
		} catch (Exception e) {
		}
		// Locale.US keeps the decimal point a dot: 31.2304, 121.4737 gives "31.23040,121.47370".
		return String.format(Locale.US, "%.5f,%.5f", location.getLatitude(), location.getLongitude());
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(timeout);
		// locationManager is still null if the service is destroyed before onStartCommand ran, and
		// the catch covers that case as well.
		try {
			locationManager.removeUpdates(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}

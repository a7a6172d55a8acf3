/*
 * Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (the old,
 * pre-AMapLocationClient API). It is a device stand-in: the position it reports is the Java system
 * property pair "amap.lat" / "amap.lng" (read at every fix, so a run or a test can move the device
 * with System.setProperty), or, when they are not set, the default point of the place table
 * (com.amap.api.services.core.Places.DEVICE_DEFAULT). Fixes reach the listener on the main looper:
 * one as soon as the request is made, then one every minTime milliseconds until removeUpdates or
 * destroy (a minTime of 0 or less gives a single fix). minDistance is not applied: a device that
 * stays put is reported again each interval.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	public static final String KEY_LAT = "amap.lat";
	public static final String KEY_LNG = "amap.lng";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Runnable> mRequests = new HashMap<AMapLocationListener, Runnable>();

	private LocationManagerProxy() {
	}

	/** Each caller gets its own proxy, so one screen's destroy() does not stop another's updates. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	public void requestLocationData(final String provider, final long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		Runnable fix = new Runnable() {
			@Override
			public void run() {
				listener.onLocationChanged(currentLocation(provider));
				// The listener may have removed itself while handling the fix.
				if (minTime > 0 && mRequests.get(listener) == this) {
					mHandler.postDelayed(this, minTime);
				}
			}
		};
		mRequests.put(listener, fix);
		mHandler.post(fix);
	}

	public void removeUpdates(AMapLocationListener listener) {
		Runnable fix = mRequests.remove(listener);
		if (fix != null) {
			mHandler.removeCallbacks(fix);
		}
	}

	public void destroy() {
		for (Runnable fix : mRequests.values()) {
			mHandler.removeCallbacks(fix);
		}
		mRequests.clear();
	}

	private static AMapLocation currentLocation(String provider) {
		AMapLocation location = new AMapLocation(provider);
		location.setLatitude(Double.parseDouble(System.getProperty(KEY_LAT,
				String.valueOf(Places.DEVICE_DEFAULT.lat))));
		location.setLongitude(Double.parseDouble(System.getProperty(KEY_LNG,
				String.valueOf(Places.DEVICE_DEFAULT.lng))));
		// Accuracy is always 30 m in this stub, unlike the AMap SDK, which reports the measured
		// accuracy of each fix.
		location.setAccuracy(30f);
		location.setTime(System.currentTimeMillis());
		return location;
	}
}

/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocationListener: receives the
 * fixes that LocationManagerProxy delivers.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	public void onLocationChanged(AMapLocation location);
}

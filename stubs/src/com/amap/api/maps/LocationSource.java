/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.LocationSource: a source of positions for the
 * map's own-location layer, and the listener the map hands it.
 */
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

	public interface OnLocationChangedListener {
		public void onLocationChanged(Location location);
	}

	public void activate(OnLocationChangedListener listener);

	public void deactivate();
}

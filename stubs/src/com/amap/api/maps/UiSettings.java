/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.UiSettings: the map's own controls (here the
 * zoom buttons, shown by default).
 */
package com.amap.api.maps;

public class UiSettings {

	private final MapView mMapView;

	UiSettings(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mMapView.setZoomControlsVisible(enabled);
	}
}

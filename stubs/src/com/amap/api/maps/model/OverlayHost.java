/*
 * Part of the stand-in for the AMap map SDK (no class of the SDK's public API): what a Marker or a
 * Circle tells the map that holds it, the link the SDK keeps through its internal delegates.
 * com.amap.api.maps.AMap implements it.
 */
package com.amap.api.maps.model;

public interface OverlayHost {

	/** A marker or circle changed how it looks or where it is. */
	public void overlayChanged();

	public void removeMarker(Marker marker);

	public void removeCircle(Circle circle);

	public void showInfoWindow(Marker marker);
}

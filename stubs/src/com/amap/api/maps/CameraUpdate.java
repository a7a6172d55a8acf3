/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.CameraUpdate: a camera move that AMap.moveCamera
 * applies (a new centre, or the current one when none is given, at a zoom level).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng mTarget;
	private final float mZoom;

	CameraUpdate(LatLng target, float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(mTarget != null ? mTarget : current.target, mZoom);
	}
}

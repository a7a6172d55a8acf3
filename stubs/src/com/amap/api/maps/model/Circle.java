/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.Circle: a circle of a radius in metres
 * around a centre on the map.
 */
package com.amap.api.maps.model;

import android.location.Location;

public class Circle {

	private final OverlayHost mHost;
	private final LatLng mCenter;
	private final double mRadius;
	private final int mFillColor;
	private final int mStrokeColor;
	private final float mStrokeWidth;

	public Circle(CircleOptions options, OverlayHost host) {
		mHost = host;
		mCenter = options.getCenter();
		mRadius = options.getRadius();
		mFillColor = options.getFillColor();
		mStrokeColor = options.getStrokeColor();
		mStrokeWidth = options.getStrokeWidth();
	}

	/** Whether the point lies within the radius (great-circle distance) of the centre. */
	public boolean contains(LatLng point) {
		float[] results = new float[1];
		Location.distanceBetween(mCenter.latitude, mCenter.longitude, point.latitude, point.longitude, results);
		return results[0] <= mRadius;
	}

	public LatLng getCenter() {
		return mCenter;
	}

	public double getRadius() {
		return mRadius;
	}

	public int getFillColor() {
		return mFillColor;
	}

	public int getStrokeColor() {
		return mStrokeColor;
	}

	public float getStrokeWidth() {
		return mStrokeWidth;
	}

	public void remove() {
		mHost.removeCircle(this);
	}
}

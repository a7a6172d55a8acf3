/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.CircleOptions: how a circle is made
 * (radius in metres, stroke width in pixels).
 */
package com.amap.api.maps.model;

import android.graphics.Color;

public class CircleOptions {

	private LatLng mCenter;
	private double mRadius;
	private int mFillColor = Color.BLACK;
	private int mStrokeColor = Color.BLACK;
	private float mStrokeWidth = 10f;

	public CircleOptions center(LatLng center) {
		mCenter = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		mRadius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		mFillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		mStrokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		mStrokeWidth = width;
		return this;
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
}

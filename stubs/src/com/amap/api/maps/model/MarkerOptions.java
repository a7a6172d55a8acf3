/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.MarkerOptions: how a marker is made.
 */
package com.amap.api.maps.model;

public class MarkerOptions {

	private BitmapDescriptor mIcon;
	private boolean mDraggable;

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		mDraggable = draggable;
		return this;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public boolean isDraggable() {
		return mDraggable;
	}
}

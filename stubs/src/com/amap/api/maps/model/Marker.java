/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.Marker: a point on the map with an icon,
 * a title and a snippet (shown in its info window). A marker made without a position is not drawn
 * until setPosition gives it one.
 */
package com.amap.api.maps.model;

public class Marker {

	private final OverlayHost mHost;
	private final BitmapDescriptor mIcon;
	private final boolean mDraggable;
	private LatLng mPosition;
	private String mTitle;
	private String mSnippet;
	private boolean mVisible = true;

	public Marker(MarkerOptions options, OverlayHost host) {
		mHost = host;
		mIcon = options.getIcon();
		mDraggable = options.isDraggable();
	}

	public void setPosition(LatLng position) {
		mPosition = position;
		mHost.overlayChanged();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setSnippet(String snippet) {
		mSnippet = snippet;
	}

	public String getSnippet() {
		return mSnippet;
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
		mHost.overlayChanged();
	}

	public boolean isVisible() {
		return mVisible;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	/** Shows this marker's info window, replacing the one the map showed before. */
	public void showInfoWindow() {
		mHost.showInfoWindow(this);
	}

	public void remove() {
		mHost.removeMarker(this);
	}
}

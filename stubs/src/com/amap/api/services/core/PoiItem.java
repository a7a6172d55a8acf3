/*
 * Stand-in for the AMap search SDK's com.amap.api.services.core.PoiItem: one point of interest
 * found by a POI search or a reverse geocode (here: one entry of the Places table).
 */
package com.amap.api.services.core;

public class PoiItem {

	private final String mTitle;
	private final String mSnippet;
	private final LatLonPoint mPoint;
	private final String mProvinceName;
	private final String mCityName;
	private final String mAdName;

	PoiItem(String title, String snippet, LatLonPoint point, String provinceName, String cityName, String adName) {
		mTitle = title;
		mSnippet = snippet;
		mPoint = point;
		mProvinceName = provinceName;
		mCityName = cityName;
		mAdName = adName;
	}

	public String getTitle() {
		return mTitle;
	}

	/** The street address, without province, city and district. */
	public String getSnippet() {
		return mSnippet;
	}

	public LatLonPoint getLatLonPoint() {
		return mPoint;
	}

	public String getProvinceName() {
		return mProvinceName;
	}

	public String getCityName() {
		return mCityName;
	}

	/** The district. */
	public String getAdName() {
		return mAdName;
	}
}

/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeAddress: the address
 * found for a point, and the POIs around it.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

	private final String mFormatAddress;
	private final List<PoiItem> mPois;

	RegeocodeAddress(String formatAddress, List<PoiItem> pois) {
		mFormatAddress = formatAddress;
		mPois = pois;
	}

	public String getFormatAddress() {
		return mFormatAddress;
	}

	/** The POIs within the query radius, nearest first. */
	public List<PoiItem> getPois() {
		return mPois;
	}
}

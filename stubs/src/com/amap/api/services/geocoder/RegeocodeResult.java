/*
 * Stand-in for the AMap search SDK's com.amap.api.services.geocoder.RegeocodeResult: the answer of
 * a reverse geocode.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

	private final RegeocodeAddress mAddress;

	RegeocodeResult(RegeocodeAddress address) {
		mAddress = address;
	}

	public RegeocodeAddress getRegeocodeAddress() {
		return mAddress;
	}
}

/*
 * Stand-in for the AMap location SDK's com.amap.api.location.AMapLocation: one position fix, an
 * android.location.Location that also carries the SDK's error state.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {

	private AMapLocException mException = new AMapLocException(AMapLocException.ERROR_CODE_NONE, "success");

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public void setAMapException(AMapLocException exception) {
		mException = exception;
	}
}

/*
 * Stand-in for the AMap location SDK's com.amap.api.location.core.AMapLocException: the error
 * state that comes with each fix; code 0 means the fix is good.
 */
package com.amap.api.location.core;

public class AMapLocException extends Exception {

	private static final long serialVersionUID = 1L;

	public static final int ERROR_CODE_NONE = 0;

	private final int mErrorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}

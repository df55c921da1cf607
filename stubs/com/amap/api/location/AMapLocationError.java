package com.amap.api.location;

/**
 * Stand-in for the outcome attached to an AMap location (AMap location SDK, old API; not served by
 * any registry): error code 0 is a fix, anything else a failure.
 */
public class AMapLocationError {
	private final int errorCode;

	AMapLocationError(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}

package com.amap.api.location;

/**
 * Stand-in for the outcome attached to an AMap location (AMap location SDK, old API; not served by
 * any registry): error code 0 is a fix, anything else a failure with its message.
 */
public class AMapLocationError {
	private final int errorCode;
	private final String errorMessage;

	AMapLocationError(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}

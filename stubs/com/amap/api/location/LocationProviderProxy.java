package com.amap.api.location;

/**
 * Stand-in for LocationProviderProxy (AMap location SDK, old API; not served by any registry):
 * the provider name for network positioning.
 */
public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}

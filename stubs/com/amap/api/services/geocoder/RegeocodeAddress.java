package com.amap.api.services.geocoder;

/**
 * Stand-in for the address of a reverse geocoding (AMap search SDK; not served by any registry):
 * the full address text, null when nothing was found at the point.
 */
public class RegeocodeAddress {
	private final String formatAddress;

	RegeocodeAddress(String formatAddress) {
		this.formatAddress = formatAddress;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}

package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for AMapLocation (AMap location SDK, old API; not served by any registry): an
 * android.location.Location with the address parts the platform Geocoder found for it, and the
 * outcome of the request in getAMapException(). City code and area code have no platform source
 * and stay null.
 */
public class AMapLocation extends Location {
	private AMapLocationError error = new AMapLocationError(0);
	private String city;
	private String cityCode;
	private String district;
	private String adCode;
	private String address;

	AMapLocation(Location location) {
		super(location);
	}

	AMapLocation(String provider, int errorCode) {
		super(provider);
		error = new AMapLocationError(errorCode);
	}

	public AMapLocationError getAMapException() {
		return error;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getDistrict() {
		return district;
	}

	void setDistrict(String district) {
		this.district = district;
	}

	public String getAdCode() {
		return adCode;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}
}

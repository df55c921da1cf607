package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * Stand-in for RegeocodeQuery (AMap search SDK; not served by any registry): the point to look
 * up (the search radius and the kind of coordinates are not needed by the platform Geocoder).
 */
public class RegeocodeQuery {
	private final LatLonPoint point;

	public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}

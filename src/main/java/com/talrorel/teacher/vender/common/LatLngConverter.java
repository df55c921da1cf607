/*
 * Copies latitude and longitude from a search-result point into a map LatLng. A null point throws.
 */
package com.talrorel.teacher.vender.common;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class LatLngConverter {
	/**
	 * 搜索结果的坐标点转为地图坐标
	 */
	public static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}

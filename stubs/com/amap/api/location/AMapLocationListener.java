package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for AMapLocationListener (AMap location SDK, old API; not served by any registry): a
 * platform LocationListener that also receives each AMapLocation.
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}

package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for LocationManagerProxy (AMap location SDK, old API; not served by any registry):
 * requests updates from the platform LocationManager (network provider, plus GPS when enabled or
 * asked for), looks each fix up with the platform Geocoder on a worker thread and reports it as an
 * AMapLocation on the main thread. A request the platform refuses is reported as an AMapLocation
 * with error code 1.
 */
public class LocationManagerProxy {
	private final Context context;
	private final LocationManager locationManager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Relay> relays = new HashMap<AMapLocationListener, Relay>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	/**
	 * Starts updates for listener every minTime ms / minDistance m; provider "gps" asks for GPS,
	 * any other name (LocationProviderProxy.AMapNetwork, "lbs") for network positioning.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		removeUpdates(listener);
		Relay relay = new Relay(listener);
		relays.put(listener, relay);
		boolean gps = LocationManager.GPS_PROVIDER.equals(provider);
		try {
			if (locationManager == null) {
				throw new IllegalStateException("no location service");
			}
			if (!gps) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, relay,
						Looper.getMainLooper());
			}
			if (gps || gpsEnable) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, relay,
						Looper.getMainLooper());
			}
		} catch (RuntimeException e) {
			relay.deliver(new AMapLocation(provider, 1));
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		Relay relay = relays.remove(listener);
		if (relay != null) {
			relay.active = false;
			if (locationManager != null) {
				locationManager.removeUpdates(relay);
			}
		}
	}

	/** Stops all updates of this proxy. */
	public void destroy() {
		for (AMapLocationListener listener : new java.util.ArrayList<AMapLocationListener>(relays.keySet())) {
			removeUpdates(listener);
		}
	}

	/** Same as {@link #destroy()}. */
	public void destory() {
		destroy();
	}

	private void fillAddress(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			return;
		}
		try {
			List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return;
			}
			Address address = found.get(0);
			location.setCity(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
			location.setDistrict(address.getSubLocality() != null ? address.getSubLocality() : address.getSubAdminArea());
			StringBuilder text = new StringBuilder();
			for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
				text.append(address.getAddressLine(i));
			}
			location.setAddress(text.toString());
		} catch (Exception e) {
			// The fix is still reported, without address parts.
		}
	}

	/** Receives the platform's updates for one listener. */
	private final class Relay implements LocationListener {
		private final AMapLocationListener listener;
		boolean active = true;

		Relay(AMapLocationListener listener) {
			this.listener = listener;
		}

		void deliver(final AMapLocation location) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (active) {
						listener.onLocationChanged(location);
					}
				}
			});
		}

		@Override
		public void onLocationChanged(Location location) {
			if (!active) {
				return;
			}
			final AMapLocation result = new AMapLocation(location);
			new Thread(new Runnable() {
				@Override
				public void run() {
					fillAddress(result);
					deliver(result);
				}
			}).start();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}

package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for GeocodeSearch (AMap search SDK; not served by any registry): reverse geocodes with
 * the platform Geocoder on a worker thread and reports on the main thread, code 0 with the result
 * (its address text null when nothing was found), or code 1 with no result when the Geocoder is
 * missing or fails.
 */
public class GeocodeSearch {
	/** Coordinates of AMap's own kind. */
	public static final String AMAP = "autonavi";

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
		this.context = context;
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	public void getFromLocationAsyn(final RegeocodeQuery query) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RegeocodeResult result = null;
				int code = 1;
				if (Geocoder.isPresent()) {
					try {
						List<Address> found = new Geocoder(context).getFromLocation(query.getPoint().getLatitude(),
								query.getPoint().getLongitude(), 1);
						String text = null;
						if (found != null && !found.isEmpty()) {
							Address address = found.get(0);
							StringBuilder builder = new StringBuilder();
							for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
								builder.append(address.getAddressLine(i));
							}
							text = builder.toString();
						}
						result = new RegeocodeResult(query, new RegeocodeAddress(text));
						code = 0;
					} catch (Exception e) {
						result = null;
					}
				}
				final RegeocodeResult answer = result;
				final int rCode = code;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onRegeocodeSearched(answer, rCode);
						}
					}
				});
			}
		}).start();
	}
}

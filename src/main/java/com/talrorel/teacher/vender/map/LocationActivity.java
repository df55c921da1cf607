/*
 * Lets the user pick a place on a 2D map and returns it as a chat location message, or shows a
 * place passed in through the intent. With no "location" extra, initViews starts network-only
 * location updates behind a spinner and posts this Runnable as a 12-second timeout; the first fix
 * moves the camera, and each finished camera move reverse-geocodes the map centre. The geocode
 * callback fills the address text and builds locationMessage, which the confirm button hands to
 * the callback stored on the application. With a "location" extra the screen only marks that
 * point, and camera moves are ignored.
 */
package com.talrorel.teacher.vender.map;

import android.app.ProgressDialog;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.vender.base.BaseFragmentActivity;
import com.talrorel.teacher.vender.common.LatLngConverter;

import io.rong.message.LocationMessage;

/** 选取位置 */
public class LocationActivity extends BaseFragmentActivity implements
				View.OnClickListener, AMapLocationListener,
				AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, Runnable {

	private ProgressDialog progressDialog = null;// 定位时进度条
	/**
	 * Last fix from the location SDK; run() checks it for null to decide whether the timeout
	 * expired without any fix.
	 */
	private AMapLocation location;
	private AMap aMap;
	/**
	 * Non-null only while updates are requested; stopLocating destroys it and nulls it, so a
	 * second stopLocating call skips the location calls.
	 */
	private LocationManagerProxy locationManager = null;
	/**
	 * Newest point sent for reverse geocoding; onRegeocodeSearched compares each result's query
	 * point to this object by reference.
	 */
	private LatLonPoint latLonPoint;
	private GeocodeSearch geocodeSearch;
	private TextView addressText;
	private Handler handler = new Handler();
	private Marker marker;
	/**
	 * Value handed back on confirm: null until a reverse geocode succeeds in picking mode, or
	 * taken from the intent in display mode.
	 */
	LocationMessage locationMessage;
	private ImageView positionIcon;
	private int mode = 0;// 0:定位 1:展示地图

	@Override
	public void onClick(View v) {
		// Confirm passes the built message to the application's stored callback and clears that
		// callback before closing; with no message yet it reports failure and the screen stays
		// open.
		switch (v.getId()) {
		case R.id.rl_right:
			if (locationMessage != null) {
				TeacherApplication.getInstance().getLastLocationCallback()
								.onSuccess(locationMessage);
				TeacherApplication.getInstance().setLastLocationCallback(null);
				finish();
			} else {
				TeacherApplication.getInstance().getLastLocationCallback()
								.onFailure("定位失败");
			}
			break;
		case R.id.rl_left:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates and the spinner are released whenever the screen is paused.
		stopLocating();
	}

	/**
	 * Shared stop path for pause, the first fix and the timeout: dismisses the spinner, removes
	 * this listener and destroys the location manager.
	 */
	private void stopLocating() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	/**
	 * Starts an asynchronous reverse geocode with radius 200 in the map's own coordinate system;
	 * the answer arrives in onRegeocodeSearched, and each call makes a new search object.
	 */
	private void reverseGeocode(LatLonPoint point) {

		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		RegeocodeQuery query = new RegeocodeQuery(point, 200,
						GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);

		// The callback reads latLonPoint to build the message, and drops any result whose query
		// point is not the newest point.
		latLonPoint = point;
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a formatted address for the newest point is handled; anything else
		// leaves addressText and locationMessage as they were.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
							&& result.getRegeocodeAddress().getFormatAddress() != null
							&& result.getRegeocodeQuery() != null
							&& result.getRegeocodeQuery().getPoint() == latLonPoint) {

				addressText.setText(result.getRegeocodeAddress().getFormatAddress());

				// Centres the map on the geocoded point at zoom 15.
				aMap.animateCamera(
								CameraUpdateFactory.newLatLngZoom(LatLngConverter.toLatLng(latLonPoint), 15));

				// Coordinates become decimal strings and are joined as "lat,lng" for the centre
				// parameter of the static map image URL.
				String latitude = latLonPoint.getLatitude() + "";
				String longitude = latLonPoint.getLongitude() + "";

				// The message carries a 240*240 static map image URL at zoom 16 centred on the
				// point.
				Uri uri = Uri.parse("http://apis.map.qq.com/ws/staticmap/v2")
								.buildUpon().appendQueryParameter("size", "240*240")
								.appendQueryParameter("key", "YOUR_QQ_MAP_KEY")
								.appendQueryParameter("zoom", "16")
								.appendQueryParameter("center", latitude + "," + longitude).build();
				// The address is read back from the text view just set, so the message and the
				// shown address match.
				locationMessage = LocationMessage.obtain(latLonPoint.getLatitude(),
								latLonPoint.getLongitude(), addressText.getText() + "", uri);
			}
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	@Override
	public void run() {
		// Runs 12 seconds after locating starts and acts only when no fix has arrived: it warns
		// the user and stops locating.
		if (location == null) {
			Toast.makeText(TeacherApplication.getInstance(),
							"12秒内还没有定位成功，停止定位", Toast.LENGTH_LONG).show();
			stopLocating();
		}
	}

	/**
	 * Platform location callbacks are left empty; only the AMapLocation overload does work.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Handles the first non-null fix: shows its address, zooms to level 19 on it and stops
		// locating, so no later fix is processed. In picking mode the resulting camera move
		// reaches onCameraChangeFinish, which geocodes the new centre.
		if (amapLocation != null) {
			location = amapLocation;
			addressText.setText(location.getAddress());
			aMap.animateCamera(
							CameraUpdateFactory.newLatLngZoom(LatLngConverter
											.toLatLng(new LatLonPoint(amapLocation.getLatitude(), amapLocation
															.getLongitude())), 19));
			aMap.getCameraPosition();

			if (locationMessage != null) {
				marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.position_icon))
								.position(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
				marker.showInfoWindow();
			}
			stopLocating();
		}
	}

	@Override
	public void onCameraChange(CameraPosition arg0) {
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// In picking mode the point under the map centre is geocoded after each move; in display
		// mode moves are ignored.
		if (mode == 0) {
			reverseGeocode(new LatLonPoint(cameraPosition.target.latitude,
							cameraPosition.target.longitude));
		}
	}

	@Override
	public final void initContentView() {
		setContentView(R.layout.activity_location);
	}

	@Override
	public final void initViews() {
		// 标题栏上方的显示文字
		setTitle("选取位置");
		initTitleBar();
		positionIcon = (ImageView) findViewById(R.id.position_icon);
		addressText = (TextView) findViewById(R.id.map_address_text);
		// A "location" extra switches to display mode with that message.
		if (getIntent().hasExtra("location")) {
			locationMessage = (LocationMessage) getIntent().getParcelableExtra("location");
			mode = 1;
		} else {
			mode = 0;
		}

		// Display mode hides the centre pin and address text and gets no confirm button.
		if (locationMessage != null) {
			positionIcon.setVisibility(View.GONE);
			addressText.setVisibility(View.GONE);
		} else {
			setRightButton("确定", this);
		}

		// The map and geocoder are set up once; later calls reuse them.
		if (aMap == null) {
			aMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			aMap.setOnCameraChangeListener(this);
			geocodeSearch = new GeocodeSearch(this);
			geocodeSearch.setOnGeocodeSearchListener(this);
		}

		if (locationMessage == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// GPS is turned off, so only network positioning is requested, with 2000 ms and 10 as
			// the time and distance thresholds.
			locationManager.setGpsEnable(false);
			locationManager.requestLocationData(
							LocationProviderProxy.AMapNetwork, 2000, 10, this);
			// The dialog is reused if it already exists.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(this);
			}
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(false);
			progressDialog.setMessage("定位中…");
			progressDialog.show();
			// Arms the timeout handled by run().
			handler.postDelayed(this, 12000);
		} else {
			// The given point is geocoded too; because latLonPoint is that same object, a
			// successful answer replaces locationMessage with one built from the geocoded address.
			latLonPoint = new LatLonPoint(locationMessage.getLat(), locationMessage.getLng());
			reverseGeocode(latLonPoint);
			// The marker is titled with the message's POI and anchored at its bottom centre so the
			// pin tip sits on the point; showInfoWindow shows that title.
			marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
							.title(locationMessage.getPoi())
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.position_icon))
							.position(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude())));
			marker.showInfoWindow();
		}
	}
}

/*
 * Shows a Google map with a marker at the device's latest location and lets the user recenter on
 * it. The map loads asynchronously, while location updates run from onResume to onPause. Each fix
 * is stored in currentLatLng and, once the map exists, replaces the marker and moves the camera. A
 * fix may arrive before the map is ready, so onMapReady also draws whatever location is already
 * stored. The back button finishes the screen, and the location button recenters on the stored fix
 * without waiting for a new one.
 */
package com.dorlebex.hitfitpro.main.sportdetail.appgpssport;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.dorlebex.hitfitpro.R;
import com.dorlebex.hitfitpro.common.base.BaseActivity;
import com.dorlebex.hitfitpro.main.sportdetail.SportSegmentStats;

public class AppGpsMapShowActivity extends BaseActivity implements LocationListener {

	@BindView(R.id.iv_back_map)
	ImageView ivBack;
	@BindView(R.id.map_content)
	FrameLayout mapContent;
	@BindView(R.id.map_content_layout)
	RelativeLayout mapContentLayout;
	@BindView(R.id.btn_location)
	ImageView btnLocation;
	private SupportMapFragment mapFragment;
	private GoogleMap googleMap;

	LatLng currentLatLng;
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	Marker marker;
	LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gps_map_show);
		ButterKnife.bind(this);
		mapContentLayout.setVisibility(View.VISIBLE);
		initMap();
	}


	/**
	 * 启动定位服务
	 */
	private void startLocationUpdates() {
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);


		Criteria criteria = new Criteria();
		// Coarse accuracy, low power and no altitude or bearing steer getBestProvider toward a
		// cheaper provider rather than the most precise one.
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);// 不需要海拔
		criteria.setCostAllowed(true); //允许付费
		criteria.setPowerRequirement(Criteria.POWER_LOW);// 低功耗
		criteria.setBearingRequired(false);// 不需要方向

		// 从可用的位置提供器中，匹配以上标准的最佳提供器
		String bestProviderName = locationManager.getBestProvider(criteria, true);
		//设置监听
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Without either location permission no updates are requested and the map keeps
			// whatever it already shows; the permission request itself is made in onMapReady.
			return;
		}
		// getBestProvider was asked for enabled providers only, so null means no enabled provider
		// is available and nothing is registered.
		if (bestProviderName == null) {
			return;
		}
		// Updates are requested at most every 1000 ms and only after moving 2 metres, and are
		// delivered to onLocationChanged on this activity.
		locationManager.requestLocationUpdates(bestProviderName, 1000, 2, this);
	}

	/**
	 * 初始化Google map
	 */
	private void initMap() {

		if (googleMap == null) {
			mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					googleMap = map;
					googleMap.setIndoorEnabled(true);
					// A fix that came in before the map was ready was stored but not drawn,
					// because drawMarker and moveToCurrentLocation return early while googleMap is
					// null.
					if (currentLatLng != null) {
						drawMarker(currentLatLng);
						moveToCurrentLocation();
					}

					if (ContextCompat.checkSelfPermission(AppGpsMapShowActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(AppGpsMapShowActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10001);
					}
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Message message = Message.obtain();
							message.what = 1;
							handler.sendMessage(message);
						}
					}, 500);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		startLocationUpdates();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locationManager != null) {
			// Stops the listener while the screen is not in front; onResume registers it again, so
			// the two calls stay paired.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stored so that a later onMapReady or a tap on the location button can reuse the last
		// fix.
		currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
		drawMarker(currentLatLng);
		moveToCurrentLocation();

	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

	private void drawMarker(LatLng localLatLng) {
		if (googleMap == null) {
			return;
		}
		// Removing the old marker first keeps a single marker on the map; the field then refers to
		// the new one.
		if (marker != null && googleMap != null) {
			marker.remove();
		}
		try {
			MarkerOptions options = new MarkerOptions();
			options.icon(BitmapDescriptorFactory.fromBitmap(SportSegmentStats.drawableToBitmap(getDrawable(R.drawable.local_start))));
			options.position(localLatLng);
			// An anchor of 0.5, 0.5 centres the icon on the position instead of placing its bottom
			// middle there.
			options.anchor(0.5f, 0.5f);
			marker = googleMap.addMarker(options);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void moveToCurrentLocation() {
		if (googleMap == null) {
			return;
		}
		if (currentLatLng != null) {
			// Zoom level 15 is applied on every recenter, so any zoom the user set is reset with
			// each new fix.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 15));
		}
	}

	@OnClick({R.id.iv_back_map, R.id.btn_location})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_back_map:
				finish();
				break;
			case R.id.btn_location:
				// Does nothing until both the map and a first fix exist.
				moveToCurrentLocation();
				break;
		}
	}
}

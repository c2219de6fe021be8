/*
 * Shows a map with a marker, the place name and its address. The point comes either from
 * "lat"/"lng" extras or, when "getloc" is set, from a fresh location fix. In getloc mode, initmap
 * registers a receiver for the location broadcast, starts the fix (asking for permission first if
 * needed) and shows a cancelable spinner. handleEvent then copies the stored position, places the
 * marker and reveals the send button, and sendback returns the position through setResult.
 * Otherwise the marker is placed at the passed point at once, and a reverse geocode overwrites the
 * address text when it completes. The activity forwards each lifecycle call to mapView.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnMapLoadedListener;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 
 * 位置地图
 * 
 */
public class LocationActivity extends BaseActivity implements OnMapLoadedListener, OnGeocodeSearchListener {

	private GeocodeSearch geocoderSearch;// 地址解析

	private ImageButton back;
	private Button right;
	private TextView title,locationAddress,locationName;
	/******************地图用*****************/
	private MapView mapView;// 地图控件
	private MarkerOptions markerOption;// 标记选项
	private AMap aMap;
	private ProgressDialog progressDialog = null;
	private LatLng alat;
	/**
	 * Stays at 0.0 when the caller passes no coordinates, so the marker then sits at latitude 0,
	 * longitude 0.
	 */
	private double lat = 0.0, lng = 0.0;
	private boolean getloc = false;// 是否获取地址
	/**
	 * pos_site holds the address line and pos_name the place name. Both are copied from the stored
	 * position after a fix; pos_name can also come from the "location" extra.
	 */
	private String pos_site, pos_name;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private boolean team_loc;//团队位置
	private boolean qiandao_loc;//签到位置
	/**
	 * Picks the title when team_loc is set: 0 gives "团队位置", any other value gives "部门位置".
	 */
	private int type;
	/**
	 * Keeps the latest reverse-geocode query so that onRegeocodeSearched can ignore results for
	 * any other query.
	 */
	private RegeocodeQuery query;
	
	/** 地图初始缩放比例 */
	public static final float ZOOM_LEVEL = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_locationmap);
		super.onCreate(savedInstanceState);
		// mapView and getloc are assigned in findView and getExras, so both must have run by this
		// point.
		mapView.onCreate(savedInstanceState);// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
		initmap();
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// Only the passed-point mode reverse-geocodes. pos_site is never set from extras, so the
		// address shows blank until the geocode result arrives.
		if(!getloc){
			getAddress(new LatLonPoint(lat, lng));
			getLocationAddress();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();// 在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();// 在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState(outState)，保存地图当前的状态
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();// 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		// handleEvent may already have unregistered the receiver and nulled it, and the null check
		// prevents a second unregister.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		locationAddress = (TextView) findViewById(R.id.location_address);
		locationName = (TextView) findViewById(R.id.location_name);
		mapView = (MapView) findViewById(R.id.a_mapview);
	}

	@Override
	protected void getExras() {
		lat = mIntent.getDoubleExtra("lat", 0.0);
		lng = mIntent.getDoubleExtra("lng", 0.0);
		getloc = mIntent.getBooleanExtra("getloc", false);
		team_loc = mIntent.getBooleanExtra("team_loc", false);
		qiandao_loc = mIntent.getBooleanExtra("qiandao_loc", false);
		pos_name = mIntent.getStringExtra("location");
		type = mIntent.getIntExtra("type", 0);
	}

	@Override
	protected void setListener() {
		if(team_loc){
			title.setText(type == 0 ? "团队位置":"部门位置");
		}else if(qiandao_loc){
			title.setText("签到地点");
		}else{
			title.setText(R.string.attach_location);
		}
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (getloc) {
			right.setText(R.string.send);
			right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					sendback();
				}
			});
			// The send button starts hidden in both modes. In getloc mode, handleEvent shows it
			// only after a successful fix.
			right.setVisibility(View.GONE);
		} else
			right.setVisibility(View.GONE);
	}

	/**
	 * Each value goes back under two key names (lat/latitude, lng/longitude, location/address,
	 * locationname/addressname), reusing the launch intent as the result.
	 */
	private void sendback() {
		mIntent.putExtra("lat", lat);
		mIntent.putExtra("lng", lng);
		mIntent.putExtra("location", pos_name);
		mIntent.putExtra("locationname", pos_site);
		mIntent.putExtra("latitude", lat);
		mIntent.putExtra("longitude", lng);
		mIntent.putExtra("address", pos_name);
		mIntent.putExtra("addressname", pos_site);
		setResult(Activity.RESULT_OK, mIntent);
		finish();
	}

	/**
	 * 初始化地图
	 */
	private void initmap() {
		// The map is fetched and configured only once, even if initmap runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		if (getloc) {
			if (mFilter == null) {
				mFilter = new IntentFilter("org.lanvavo.college.location");
			}
			if (mReceiver == null) {
				mReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context content, Intent intent) {
						handleEvent(intent);
					}
				};
			}
			// The receiver is registered before the fix is requested, so the result broadcast
			// cannot arrive before anything listens.
			registerReceiver(mReceiver, mFilter);
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Permission is not granted
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 100);
			}else{
				getApplicationContext().nowgetlocation();
			}
			String strInfo = getResources().getString(R.string.Making_sure_your_location);
			progressDialog = new ProgressDialog(this);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(strInfo);
			// Touching outside cannot dismiss the spinner, so only a cancel closes it, and
			// cancelling gives up on the fix and closes the activity.
			progressDialog.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					Log.d("map", "cancel retrieve location");
					finish();
				}
			});
			progressDialog.show();
		} else {
			// Without getloc, the marker goes straight to the passed coordinates.
			initLocation();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		if(requestCode == 100){
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getApplicationContext().nowgetlocation();
			} else {
				// A denied permission clears the coordinates and both names, so a later send would
				// return 0, 0 and empty names.
				lng = 0;lat = 0;pos_site = "";pos_name = "";
				ToastUtils.showToastRes(mappContext, R.string.disable_location);
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults );
		}
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.location".equals(intent.getAction())) {
			if (progressDialog!=null) {
				progressDialog.dismiss();
			}
			if (intent.getBooleanExtra("success", false)){
				// The position is read back as strings from the stored position and parsed to
				// doubles before the marker is placed.
				String lngs = getPosition().getLng();
				String lats = getPosition().getLat();
				this.lng = Double.parseDouble(lngs);
				this.lat = Double.parseDouble(lats);
				this.pos_site = getPosition().getSitename();
				this.pos_name = getPosition().getLocationName();
				initLocation();
				getLocationAddress();
				if (getloc) {
					right.setVisibility(View.VISIBLE);
				}
			}else{
				lng = 0;lat = 0;pos_site = "";pos_name = "";
				ToastUtils.showToastRes(mappContext, R.string.disable_location);
			}
			// The receiver is dropped after the first location broadcast, so only one fix is
			// handled; onDestroy then finds it null.
			if (mReceiver!=null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMapLoadedListener(this);// 地图加载完成监听
	}

	/**
	 * 构造标记信息
	 */
	private void initLocation() {
		alat = new LatLng(lat, lng);
		markerOption = new MarkerOptions();
		markerOption.anchor(0.6f, 0.84f);
		Bitmap bt = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.trace_map_pos);
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(bt));
		markerOption.position(alat);
		// Centers the camera on the marker at ZOOM_LEVEL, which is 15.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(alat, ZOOM_LEVEL));
		aMap.addMarker(markerOption);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest mHttpRequest) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest mHttpRequest) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest mHttpRequest,BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest mHttpRequest,BaseResult result) {
	}

	/**
	 * 地图加载完成
	 */
	@Override
	public void onMapLoaded() {
		log_w("onMapLoaded ---");
	}

	/**
	 * 设置地址信息
	 */
	private void getLocationAddress() {
		locationName.setText(pos_name);
		locationAddress.setText(pos_site);
	}

	/**
	 * 发起逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// PARAMETERS：第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	/**
	 * 地址逆解析
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 1000) {
			// A result is applied only when its query equals the latest one sent, so a stale
			// response cannot overwrite the address.
			if (result != null && result.getRegeocodeQuery().equals(query)) {
				RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
				locationAddress.setText(regeocodeAddress.getFormatAddress());
			}
		} 
	}

	/**
	 * 精准定位
	 */
	public void backToLocation(View view) {
		// Does nothing until initLocation has set alat, so there is no point to return to before
		// then.
		if (alat != null && aMap != null) {
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(alat, ZOOM_LEVEL));
		}
	}

}

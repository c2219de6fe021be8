/*
 * Lets the user pick an attendance location on an AMap map and returns it to the caller. Once
 * fine-location permission is granted it asks the application to locate. A successful location
 * broadcast sets up the map and centres it on the coordinates passed in the intent, or else on the
 * stored position. Each camera stop that the user causes starts a reverse geocode and a nearby POI
 * search at the same time; each callback sets its own flag, and the list is filled only once both
 * flags are true. Keyword hits from AttendanceSearchPlaceActivity replace the nearby list. The
 * confirm button sends the selected row back through setResult.
 */
package org.lanvavo.college.attendance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PoiplaceAdapter;
import org.lanvavo.college.entity.AddressLoc;
import org.lanvavo.college.entity.Position;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * The activity is its own click, camera, geocode and POI listener, so every callback runs here and
 * shares these fields.
 */
@SuppressWarnings("unused")
public class AttendanceLocationActivity extends BaseActivity implements View.OnClickListener, AMap.OnCameraChangeListener, GeocodeSearch.OnGeocodeSearchListener, com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener {
	/**
	 * Matches the location action and the Wi-Fi state action, but handleEvent acts only on the
	 * location action.
	 */
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private ImageButton back;
	private Button right;
	private MapView mapView;
	private TextView title;
	private ListView listview;
	private ProgressBar progressbar;
	private ImageView map_pos_img, pos_img;

	private AMap aMap;
	private GeocodeSearch geocoderSearch;
	public static final float ZOOM_LEVEL = 17;
	/**
	 * Camera target from the last move that started a refresh.
	 */
	private LatLng latlng;

	/**
	 * Set before a move made by code so that the next onCameraChangeFinish skips the refresh;
	 * every camera finish clears it again.
	 */
	private boolean animating = false;

	/* 反地理信息查询 */
	private RegeocodeQuery query;
	/**
	 * True once the reverse geocode for the current camera target has answered.
	 */
	private boolean addressgetd = false;
	private String address;
	private AddressLoc addressloc;
	// poi搜索
	private PoiResult poiResult; // poi返回的结果
	private PoiplaceAdapter adapter;
	private View mfootview;
	/**
	 * The latest query; both callbacks compare results against it and drop replies to older
	 * queries.
	 */
	private PoiSearch.Query poiquery;;// Poi查询条件类
	private com.amap.api.services.poisearch.PoiSearch poiSearch;// POI搜索
	/**
	 * Rows of the list, taken from the last accepted POI result; synthetic entries may be inserted
	 * at index 0.
	 */
	private List<PoiItem> poitems;// poi数据
	private boolean poigetd = false;
	private Position position;
	/**
	 * Index into poitems of the selected row; it is shifted whenever an entry is inserted in front
	 * of it.
	 */
	private int select_position;
	/**
	 * Coordinates from the intent as strings; empty or "0" means none were given.
	 */
	private String lat, lng;
	private String locationName;
	private String locationAddress;
	/**
	 * "16" marks location sign-in, which puts an entry without coordinates at the top of the list.
	 */
	private String category;
	private int mAnimationDuration = 250;
	private AlertDialog dlg;
	/**
	 * True when the last accepted POI result came from a keyword search rather than a nearby
	 * search.
	 */
	private boolean searchkey = false;
	/**
	 * False until the first POI result has been matched against the intent's location or a row has
	 * been tapped; after that each result selects row 0.
	 */
	private boolean isPointChange = false;
	private String keyword;
	/**
	 * Null until it is first needed; resetCitycode never leaves it null.
	 */
	private String citycode = null;
	private View searchPlace;
	private PoiItem startLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and mapView, which only findView assigns, is
		// used right after the super call.
		setContentView(R.layout.activity_location_attendance);
		super.onCreate(savedInstanceState);
		// MapView needs each lifecycle call forwarded: create, resume, pause, save state and
		// destroy.
		mapView.onCreate(savedInstanceState);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		mFilter = new IntentFilter("org.lanvavo.college.location");
		mFilter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(mReceiver, mFilter);
		get_loc_M();
	}

	/**
	 * Request code 100 ties this request to onRequestPermissionsResult.
	 */
	private void get_loc_M() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
		} else {
			get_loc();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// When the request is denied or cancelled (empty results), only a toast is shown and the
		// map is never set up.
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				get_loc();
			} else {
				ToastUtils.showToastRes(mappContext, R.string.disable_location);
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void get_loc() {
		// The progress bar stays visible until the reverse geocode fails or both searches have
		// answered.
		getApplicationContext().nowgetlocation();
		progressbar.setVisibility(View.VISIBLE);
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.location".equals(intent.getAction())) {
			// A missing "success" extra counts as failure, so only an explicit true builds the
			// map.
			if (intent.getBooleanExtra("success", false)) {
				initmap();// 获取定位成功后初始化地图，获取附近地址
			} else {
				ToastUtils.showToastRes(mappContext, R.string.disable_location);
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * Posted by success_dialog; returns RESULT_OK with the incoming intent as the result data.
	 */
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			setResult(RESULT_OK, mIntent);
			finish();
		}
	};
	private Runnable runnable4 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};


	@Override
	protected void onDestroy() {
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		// The search callbacks return early once this is null, so replies that arrive after
		// destruction touch no views.
		progressbar = null;

		super.onDestroy();
		mapView.onDestroy();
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
		right.setVisibility(View.GONE);
		mapView = (MapView) findViewById(R.id.a_mapview);

		listview = (ListView) findViewById(R.id.listview);

		progressbar = (ProgressBar) findViewById(R.id.progress);
		map_pos_img = (ImageView) findViewById(R.id.map_pos_img);
		pos_img = (ImageView) findViewById(R.id.pos_img);
		searchPlace = findViewById(R.id.search_place);
	}

	@Override
	protected void getExras() {
		lat = mIntent.getStringExtra("lat");
		lng = mIntent.getStringExtra("lng");
		locationName = mIntent.getStringExtra("location_name");
		locationAddress = mIntent.getStringExtra("location_address");
		category = mIntent.getStringExtra("category");

	}

	@Override
	protected void setListener() {
		title.setText("选择地点");
		back.setOnClickListener(this);
		right.setText("确定");
		right.setVisibility(View.INVISIBLE);
		right.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the row that is already selected, or on footer rows past the adapter's
				// count, are ignored.
				if (select_position != position && position < adapter.getCount()) {
					// Marks that the user chose a row, so the next POI result no longer matches
					// the intent's location.
					isPointChange = true;
					select_position = position;
					adapter.resetitemsimg(position);
					// The entry without coordinates can be selected but does not move the map.
					if (poitems.get(position).getLatLonPoint() != null) {
						mapanimation(position);
					}
				}
			}
		});
		pos_img.setOnClickListener(this);
		searchPlace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchPlaceButtonClick();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_right:
				saveloc();
				break;
			case R.id.button_title_left:
				finish();
				break;
			case R.id.pos_img:
				// Goes back to the stored city before recentring, so later searches use the stored
				// city code again.
				resetCitycode();
				movetopos();
				break;
		}
	}

	/**
	 * A null position or unparsable coordinates are swallowed and nothing moves. The move is not
	 * flagged as animating, so it reloads the nearby list.
	 */
	private void movetopos() {
		try {
			LatLng latLng = new LatLng(Double.parseDouble(position.getLat()), Double.parseDouble(position.getLng()));
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), mAnimationDuration, null);
		} catch (Exception e) {
		}
	}

	private void saveloc() {
		String lat = "";
		String lng = "";
		String loc = "";
		String address = "";
		String type;
		// Before the first POI result arrives, or with an out-of-range index, the button does
		// nothing.
		if (poitems == null || select_position >= poitems.size())
			return;
		if (poitems.get(select_position).getLatLonPoint() == null) {
			// An entry without coordinates returns type "free" with empty strings for lat, lng,
			// location and address.
			type = "free";
		} else {
			LatLonPoint latLonPoint = poitems.get(select_position).getLatLonPoint();
			lat = String.valueOf(latLonPoint.getLatitude());
			lng = String.valueOf(latLonPoint.getLongitude());
			loc = poitems.get(select_position).getTitle();
			address = poitems.get(select_position).getSnippet();
			type = "location";
		}
		Intent intent = new Intent();
		intent.putExtra("save_lat", lat);
		intent.putExtra("save_lng", lng);
		intent.putExtra("location", loc);
		intent.putExtra("address", address);
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initmap() {// 初始化地图控制器对象
		// The map controller and its UI settings are set up once; every later success broadcast
		// only recentres the camera.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initLocation();
	}

	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示
		aMap.getUiSettings().setAllGesturesEnabled(true);// 设置地图是否可以手势操作
		aMap.setOnCameraChangeListener(this);// set cameraChangeListener
	}

	private void initLocation() {
		position = getPosition();
		boolean isposition = false;
		// Example: lat "0" or empty fails this test, so the camera falls back to the stored
		// position.
		isposition = isNull(lat) || "0".equals(lat) ? false : true;
		boolean islng = false;
		islng = isNull(lng) || "0".equals(lng) ? false : true;

		try {
			LatLng latLng = isposition && islng ? new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)) : new LatLng(Double.parseDouble(position.getLat()), Double.parseDouble(position.getLng()));
			// This move is not flagged as animating, so the camera-finish callback loads the first
			// nearby list. Parse errors leave the camera where it is.
			aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, ZOOM_LEVEL));
		} catch (NumberFormatException e) {

		}
	}

	private void mapanimation(int position) {
		// A keyword result is used without a bounds check; a nearby result moves only when the
		// index is within poitems.
		if (searchkey) {
			LatLonPoint latLonPoint = poitems.get(position).getLatLonPoint();
			LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
			aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), mAnimationDuration, null);
		} else {
			if (position < poitems.size()) {
				LatLonPoint latLonPoint = poitems.get(position).getLatLonPoint();
				LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
				aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng), mAnimationDuration, null);
			}
		}
		// Set after the move starts, so the finish callback keeps the current list and selection
		// instead of searching again.
		animating = true;
	}


	/**
	 * 以城市为参数的查询结果回调
	 */
	public void getLatlon(Tip tip) {
		// A hit in another district switches the search city and tells the user; the keyword
		// search then runs within that city.
		if (!TextUtils.equals(citycode, tip.getAdcode())) {
			Toast.makeText(this, "已切换到" + tip.getDistrict(), Toast.LENGTH_SHORT).show();
			citycode = tip.getAdcode();
		}
		keyword = tip.getName();
		doSearchQuery();
	}

	/**
	 * 通过经纬度反获取对应的地址
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// The query is kept so onRegeocodeSearched can tell its reply from replies to older
		// queries.
		query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	/**
	 * Resolves the city code lazily, only before the first search.
	 */
	private void isNullCityCode() {
		if (null == citycode) {
			resetCitycode();
		}
	}

	private void resetCitycode() {// 重置区域
		// Uses the stored position's city code, or "" when either the position or its code is
		// missing.
		Position position = getPosition();
		if (position != null) {
			citycode = position.getCityCode();
			if (citycode == null) {
				citycode = "";
			}
		} else {
			citycode = "";
		}
	}

	/**
	 * 通过经纬度反获取兴趣点数据
	 */
	protected void doSearchQuery(LatLonPoint latLonPoint) {
		isNullCityCode();
		poiquery = new PoiSearch.Query("", "住宅|生活|政府|公司", citycode);// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
		poiquery.setPageSize(100);// 设置每页最多返回多少条poiitem
		poiquery.setPageNum(0);// 设置查第一页
		// Searches within 1000 m of the camera target, limited to the residential, living,
		// government and company types named in the query.
		PoiSearch.SearchBound bound = new PoiSearch.SearchBound(latLonPoint, 1000);
		// One PoiSearch is reused, so the bound must be set on every call; keyword searches clear
		// it.
		if (poiSearch == null) {
			poiSearch = new com.amap.api.services.poisearch.PoiSearch(this, poiquery);
		} else {
			poiSearch.setQuery(poiquery);
		}
		poiSearch.setBound(bound);// 设置周边搜索的中心点以及区域
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索

	}


	/**
	 * 点击搜索按钮开始Poi搜索
	 */
	protected void doSearchQuery() {
		// A null or empty keyword starts no search.
		if (!isNull(keyword)) {
			isNullCityCode();
			poiquery = new PoiSearch.Query(keyword, "", citycode);// 第一个参数表示搜索字符串，第二个参数表示POI搜索类型，第三个参数表示POI搜索区域（空字符串代表全国）
			poiquery.setPageSize(100);// 设置每页最多返回多少条poiitem
			poiquery.setPageNum(0);// 设置查第一页

			if (poiSearch == null) {
				poiSearch = new com.amap.api.services.poisearch.PoiSearch(this, poiquery);
			} else {
				poiSearch.setQuery(poiquery);
			}
			// Clears any radius left by a nearby search, so the keyword search covers the whole
			// city.
			poiSearch.setBound(null);// 取消周边搜索范围
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				// Request code 1 comes from onSearchPlaceButtonClick; the extra carries the Tip
				// that the user picked.
				case 1:
					getLatlon((Tip) data.getParcelableExtra("search_tip"));// 获取检索地点
					break;
			}
			// super.onActivityResult runs only for RESULT_OK.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * The base class's HTTP callbacks do nothing here beyond reading the request id.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		request.getId();
	}


	@Override
	protected void callAfterDataBack(HttpRequest request) {
		request.getId();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult o) {
		request.getId();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult o) {
		request.getId();
	}


	/**
	 * Sends a local broadcast with the group sign action.
	 */
	private void sendnewwork_broadcast() {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.group.sign");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Example: after a drag, animating is false, so both flags are reset and a reverse geocode
		// and a nearby search start. After mapanimation, animating is true, so this step is
		// skipped and only the flag is cleared.
		if (!animating) {
			latlng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
			// 手动移动地图刷新数据，自动移动地图不刷新数据 调用逆地址获取列表数据
			LatLonPoint latLonPoint = new LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude);
			log_w("latitude = " + cameraPosition.target.latitude + ". lon = " + cameraPosition.target.longitude);
			addressgetd = false;
			poigetd = false;
			getAddress(latLonPoint);
			doSearchQuery(latLonPoint);
		}
		animating = false;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		// Forward geocoding succeeds with code 0; the camera moves to the first address at
		// ZOOM_LEVEL.
		if (rCode == 0) {
			if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null && geocodeResult.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(convertToLatLng(address.getLatLonPoint()), ZOOM_LEVEL));
			}
		}
	}

	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		log_w("onRegeocodeSearched  rCode=" + rCode);
		// A null progress bar means the activity has been destroyed.
		if (progressbar == null) {
			return;
		}
		// Any code other than 1000 hides the progress bar and keeps the old list.
		if (rCode != 1000) {
			progressbar.setVisibility(View.GONE);
			return;
		}
		// Replies to anything but the latest query are ignored.
		if (rCode == 1000 && result != null && result.getRegeocodeQuery().equals(query)) {
			address = result.getRegeocodeAddress().getFormatAddress();
			if (addressloc == null) {
				addressloc = new AddressLoc(query.getPoint(), address);
			} else {
				addressloc.setLatLng(query.getPoint());
				addressloc.setAddress(address);
			}
			addressgetd = true;
			if ("16".equals(category)) {// 如果是位置签到选择地点
				// Inserts the entry without coordinates only when the first row still has
				// coordinates, so the entry is never added twice.
				if (poitems != null && !poitems.isEmpty() && poitems.get(0).getLatLonPoint() != null) {
					PoiItem iteam = new PoiItem("0", null, locationName, locationAddress);
					// Moves a selection at 0 to 1 so it keeps pointing at the former first row.
					if (select_position == 0) {
						select_position = 1;
					}
					poitems.add(0, iteam);
				}
			}


			// Reached only when the POI reply came first.
			if (poigetd && addressgetd) {
				progressbar.setVisibility(View.GONE);
				isShowQdBtn();
				if (adapter == null) {
					adapter = new PoiplaceAdapter(this, poitems, addressloc, listview);
					adapter.setShowico(false);
					listview.setAdapter(adapter);
				} else {
					// A refresh always resets the selection to row 0, which is the entry without
					// coordinates when category is "16".
					select_position = 0;
					adapter.setShowico(false);
					adapter.setselectpos(0);
					adapter.setListData(poitems);
					adapter.setAddressData(addressloc);
					adapter.notifyDataSetChanged();
					// Posted so the scroll runs after the list has laid out its new rows.
					listview.post(new Runnable() {
						@Override
						public void run() {
							setListPosition(0);
						}
					});
				}
			}
		}
	}

	private void setListPosition(int position) {
		// Scrolls only when the target row is below the last visible row; a row above the view is
		// not scrolled to.
		if (listview.getLastVisiblePosition() < position) {
			listview.setSelection(position);
		}
	}

	/**
	 * Shows the confirm button, centre pin and search button once any result has been handled.
	 */
	private void isShowQdBtn() {
		right.setVisibility(View.VISIBLE);
		map_pos_img.setVisibility(View.VISIBLE);
		searchPlace.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPoiItemSearched(PoiItem item, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		log_w("onPoiSearched  rCode=" + rCode);
		if (progressbar == null) {
			return;
		}
		// Set even when the search fails, because this reply counts as the POI half of the pair.
		poigetd = true;
		if (rCode == 1000) {
			if (result != null && result.getQuery() != null) {
				cancelProgressDialog();// 隐藏对话框
				if (result.getQuery().equals(poiquery)) {// 是否是同一条
					// A non-empty query string means a keyword search; with no hits the old list
					// stays, the progress bar is hidden and a toast is shown.
					if (!isNull(poiquery.getQueryString())) {// 是否是搜索
						if (result.getPois() == null || result.getPois().size() == 0) {
							progressbar.setVisibility(View.GONE);
							isShowQdBtn();
							ToastUtils.showLongToastRes(mappContext, R.string.no_search_result);
							return;
						}
						searchkey = true;
					} else {
						searchkey = false;
					}
					poiResult = result;
					poitems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始

					// Sorts the rows by type rank; see comparator.
					if (poitems != null && poitems.size() > 1) {// 排序
						Collections.sort(poitems, comparator);
					}

					if (!isPointChange) {
						isPointChange = true;

						boolean notfind = true;

						// On the first result, the row whose title equals the intent's location
						// name is selected; example: a match at index 3 selects row 3.
						for (int i = 0; i < poitems.size(); i++) {
							if (poitems.get(i).getTitle().equals(locationName)) {
								notfind = false;
								select_position = i;
								break;
							}
						}

						// Falls back to matching the intent's address against each row's snippet.
						if (notfind) {// 使用详细地址搜索
							for (int i = 0; i < poitems.size(); i++) {
								if (poitems.get(i).getSnippet().equals(locationAddress)) {
									notfind = false;
									select_position = i;
									break;
								}
							}
						}

						if (notfind) {
							// With no match, a row built from the intent's coordinates, name and
							// address is inserted at 0 and selected, but only when both
							// coordinates are present and not "0".
							if (!isNull(lat) && !isNull(lng) && !"0".equals(lat) && !"0".equals(lng)) {
								LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lng));
								PoiItem iteam = new PoiItem("0", latLonPoint, locationName, locationAddress);
								select_position = 0;
								poitems.add(select_position, iteam);
							}
						}
					} else {
						select_position = 0;
					}

					if ("16".equals(category)) {
						if (!poitems.isEmpty() && poitems.get(0).getLatLonPoint() != null) {
							PoiItem iteam = new PoiItem("0", null, locationName, locationAddress);
							// Keeps the selection on the same row after the insert; example: 2
							// becomes 3.
							select_position++;
							poitems.add(0, iteam);
						}
					}

					// Reached when the reverse geocode has already answered; a keyword search
					// keeps addressgetd from the previous camera stop.
					if (poigetd && addressgetd) {
						progressbar.setVisibility(View.GONE);
						isShowQdBtn();
						// A new adapter gets its selection here, unlike the one created in
						// onRegeocodeSearched.
						if (adapter == null) {
							adapter = new PoiplaceAdapter(this, poitems, addressloc, listview);
							adapter.setShowico(false);
							adapter.setselectpos(select_position);
							listview.setAdapter(adapter);
						} else {
							adapter.setsearched(searchkey);
							adapter.setShowico(false);
							adapter.setselectpos(select_position);
							adapter.setListData(poitems);
							adapter.setAddressData(addressloc);
							adapter.notifyDataSetChanged();

							// When a keyword search succeeds, the map jumps to the first hit (the
							// selected row: after the free entry where the rule's category adds it).
							// animating is set so this move does not start a nearby search that
							// would replace the hits.
							if (searchkey && poitems.size() > 0) {
								LatLonPoint latLonPoint = poitems.get(select_position).getLatLonPoint();
								LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
								aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
								animating = true;
							}
						}

						listview.post(new Runnable() {
							@Override
							public void run() {
								setListPosition(select_position);
							}
						});
					}
				}
			}
		} else {
			// A failed reply to the current query leaves the list as it is but hides the progress
			// bar and shows the buttons.
			if (result != null && result.getQuery() != null && result.getQuery().equals(poiquery)) {
				progressbar.setVisibility(View.GONE);
				isShowQdBtn();
			}
		}
	}

	private void addFootView() {
		// The footer is added at most once.
		if (mfootview == null) {
			mfootview = LayoutInflater.from(mContext).inflate(R.layout.emptyfootview, null);
			listview.addFooterView(mfootview);
		}
	}

	private void success_dialog(String msg) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView tv4 = (TextView) window.findViewById(R.id.title);
		tv4.setText(msg);
		// After 2000 ms runnable2 closes the dialog and finishes with RESULT_OK; the title view is
		// only used to post it.
		title.postDelayed(runnable2, 2000);
	}

	private void onSearchPlaceButtonClick() {
		// Without a stored position the search screen is not opened.
		if (null != getPosition()) {
			Intent intent;
			intent = new Intent(this, AttendanceSearchPlaceActivity.class);
			intent.putExtra("citycode", getPosition().getCityCode());
			intent.putExtra("type", "att_loc_search");
			startActivityForResult(intent, 1);
		}
	}

	/**
	 * Builds a static-map URL at zoom 13 and 400*240 pixels; the marker coordinate is written
	 * longitude first.
	 */
	private Uri getMapUrl(double lat, double lng) {
		String url = "http://restapi.amap.com/v3/staticmap?" +
				"zoom=13" +
				"&size=400*240" +
				"&markers=-1,http://app.example/images/pin.png,0:" + lng + "," + lat +
				"&key=YOUR_AMAP_KEY";
		return Uri.parse(url);
	}

	/**
	 * Ranks each POI by the prefix of its type description: business office 1, building 2,
	 * commercial residential 3, residential 4, other 10, life services 100, and missing 1000.
	 * Lower ranks sort first, and Collections.sort is stable, so rows of equal rank keep the order
	 * the API returned.
	 */
	private Comparator<PoiItem> comparator = new Comparator<PoiItem>() {
		@Override
		public int compare(PoiItem lhs, PoiItem rhs) {
			int len = 1;
			String lhsTypeDes = lhs.getTypeDes();
			String rhsTypeDes = rhs.getTypeDes();

			int lhsCode;
			int rhsCode;
			if (isNull(lhsTypeDes)) {
				lhsCode = 1000;
			} else if (lhsTypeDes.startsWith("商务写字楼")) {
				lhsCode = 1;
			} else if (lhsTypeDes.startsWith("楼宇")) {
				lhsCode = 2;
			} else if (lhsTypeDes.startsWith("商务住宅")) {
				lhsCode = 3;
			} else if (lhsTypeDes.startsWith("住宅")) {
				lhsCode = 4;
			} else if (lhsTypeDes.startsWith("生活服务")) {
				lhsCode = 100;
			} else {
				lhsCode = 10;
			}
			if (isNull(rhsTypeDes)) {
				rhsCode = 1000;
			} else if (rhsTypeDes.startsWith("商务写字楼")) {
				rhsCode = 1;
			} else if (rhsTypeDes.startsWith("楼宇")) {
				rhsCode = 2;
			} else if (rhsTypeDes.startsWith("商务住宅")) {
				rhsCode = 3;
			} else if (rhsTypeDes.startsWith("住宅")) {
				rhsCode = 4;
			} else if (rhsTypeDes.startsWith("生活服务")) {
				rhsCode = 100;
			} else {
				rhsCode = 10;
			}

			// Example: office (1) against residential (4) returns -1, so the office row comes
			// first; equal ranks return 0.
			return rhsCode >= lhsCode ? rhsCode == lhsCode ? 0 : -1 : len;
		}
	};
}

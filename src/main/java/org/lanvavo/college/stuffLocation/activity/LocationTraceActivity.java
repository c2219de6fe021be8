/*
 * Shows one person's movement trace for a chosen day on a map. On creation it asks for fine
 * location permission, takes a single location fix to centre the map, and requests that day's
 * trace points from the server under request id 464. The reply fills traceList. cal_MarkerList
 * then picks the start, end and stay points into markerList, and addMarkerTask draws the route,
 * adds the markers and fits the camera. Tapping a marker toggles a text-bearing icon, with the
 * selection kept in sel_marker_id and last_sel_marker. Choosing another day in the date picker
 * clears the map, fetches again and rewrites the title.
 */
package org.lanvavo.college.stuffLocation.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.commonview.pictimeview.DatePicker;
import com.brirobex.commonview.pictimeview.DateTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.StuffTrace;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 其他人员（员工）当日活动轨迹图列表显示
 */
public class LocationTraceActivity extends BaseActivity implements
		AMapLocationListener,
		AMap.OnMapClickListener, AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener {
	/**
	 * 返回键
	 */
	private ImageButton back;
	/**
	 * 标题
	 */
	private TextView title;
	public static final float ZOOM_LEVEL = 15f;
	// 地图控件
	private MapView mapView;
	// 显示地图需要的变量
	private AMap aMap;// 地图控制器对象

	/**
	 * Id of the person whose trace is shown; it is sent as user_id and also used to look up a
	 * display name for the title.
	 */
	private String uid;
	private String username;
	/**
	 * 前一页面的id
	 */
	private String prepage_id;
	/**
	 * 轨迹列表
	 */
	private ArrayList<StuffTrace> traceList;

	private com.nostra13.universalimageloader.cache.disc.DiskCache diskCache;

	/**
	 * 开始点图标
	 */
	private Bitmap startBitmap;
	/**
	 * 停留点图标
	 */
	private Bitmap pauseBitmap;
	/**
	 * 结束点图标
	 */
	private Bitmap stopBitmap;

	/**
	 * 地图中间标记（字）
	 */
	private Marker middleMarker;
	/**
	 * 上次选中的标记
	 */
	private Marker last_sel_marker;
	
	/**
	 * 选中的marker的id
	 */
	private String sel_marker_id = null;
	
	/**
	 * Set by moveCamera once the trace has been fitted, so that a later location fix in
	 * onLocationChanged does not pull the camera away from the trace.
	 */
	private boolean aMap_moved = false;

	private int mindp = 0;

	/**
	 * 停留点文字长度
	 */
	private int text_max_width;
	/**
	 * 线宽
	 */
	private int polyline_width;
	/**
	 * 边框线缩放的宽度 （110dp）
	 */
	private int map_pading;
	/**
	 * Pixel sizes below are converted from dp in initsome with round-half-up, e.g. 28dp at density
	 * 2.0 gives (int)(56 + 0.5) = 56.
	 */
	private int tpading;
	private int markerSize;

	/**
	 * 今日的年月日日期字符串（比如2014-05-20）
	 */
	private String todaystr;
	/**
	 * Subset of traceList that gets a marker: points flagged start or end, or with status "1" (a
	 * stay). It is rebuilt by cal_MarkerList on each server reply.
	 */
	private ArrayList<StuffTrace> markerList;

	// 选取时间控件相关
	private View day_lay;
	private TextView daytxt;
	/**
	 * 日期：yyyy-mm-dd
	 */
	private String location_date;
	
	/**
	 * Coordinates of every trace point, rebuilt in the background step of addMarkerTask.
	 */
	private ArrayList<LatLng> latLngs;

	/**
	 * initsome must run before setTitle and daytxt.setText, because it defaults location_date to
	 * today when no date came in the intent extras. setTitle reads fixed character positions of
	 * that date string.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.stufflocation_activity_tracemap);
		super.onCreate(savedInstanceState);
		get_loc_M();
		initsome();
		mapView.onCreate(savedInstanceState);// 此方法必须调用
		initmap();
		setTitle();
		daytxt.setText(location_date);
		mindp = BaseUtil.dip2px(mContext, 10f);
		getGroupTraceList();
	}
	
	/**
	 * Builds the title as "name (date)". A note name stored for uid takes precedence over the
	 * username extra. Leading zeros are dropped from the month and day: "2014-05-20" yields month
	 * "5" and day "20". A year part is prepended only when BaseUtil.equal_str(todaystr,
	 * location_date, 4) is false. location_date must hold at least ten characters in yyyy-mm-dd
	 * form, or charAt throws.
	 */
	private void setTitle() {
		String name = getApplicationContext().getnote_name(uid);
		if (isNull(name)) {
			name = username;
		}
		String datestr = "";
		if (!BaseUtil.equal_str(todaystr, location_date, 4)) {
			datestr = location_date.substring(0, 4) + "\u5e74";
		}
		if (location_date.charAt(5) == '0') {
			datestr += location_date.charAt(6) + "\u6708";
		} else {
			datestr = datestr + location_date.charAt(5) + location_date.charAt(6) + "\u6708";
		}
		if (location_date.charAt(8) == '0') {
			datestr += location_date.charAt(9) + "\u65e5";
		} else {
			datestr = datestr + location_date.charAt(8) + location_date.charAt(9) + "\u65e5";
		}
		name += " (" + datestr + ")";
		title.setText(name);
	}

	/**
	 * 初始化一些成员变量
	 */
	private void initsome() {
		// Converts the fixed dp sizes to pixels for this screen. For example, map_pading at
		// density 3.0 is (int)(330 + 0.5) = 330 px.
		DisplayMetrics mb = getResources().getDisplayMetrics();
		tpading = (int) (28 * mb.density + 0.5f);
		text_max_width = (int) (212 * mb.density + 0.5f);
		polyline_width = (int) (3 * mb.density + 0.5f);
		map_pading = (int) (110 * mb.density + 0.5f);
		markerSize = (int) (15 * mb.density + 0.5f);// 标记点的大小（即开始点，停留点，结束点图标）

		diskCache = ImageLoader.getInstance().getDiskCache();

		// todaystr uses the same BaseUtil.TransData format as the picker, so it can stand in for
		// location_date and be compared with it.
		todaystr = BaseUtil.TransData(Calendar.getInstance());
		if (isNull(location_date)) {
			location_date = todaystr;
		}
	}

	/**
	 * Requests one high-accuracy fix without address lookup; the result is delivered to
	 * onLocationChanged on this activity.
	 */
	private void getLocation() {
		AMapLocationClient locationClient = new AMapLocationClient(mappContext);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(false);
		locationClient.setLocationListener(this);
		option.setOnceLocation(true);
		locationClient.setLocationOption(option);
		locationClient.startLocation();
	}
	
	/**
	 * Request code 100 is the one matched in onRequestPermissionsResult; on a granted result the
	 * fix is started from there instead of here.
	 */
	private void get_loc_M() {
		// 先检测权限
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.ACCESS_FINE_LOCATION }, 100);
		} else {
			// 有权限
			getLocation();
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 100:
			// An empty grantResults array (request cancelled) is treated like a denial and only
			// shows a toast.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getLocation();
			} else {
				ToastUtils.showLongToastRes(mappContext, R.string.disable_location);
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * 获取员工轨迹图列表数据
	 */
	public void getGroupTraceList() {
		// The date parameter is left out when location_date is null. After initsome it is normally
		// set, either to the picked day or to today.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("user_id", uid);
		params.put("id", prepage_id);
		if (location_date != null) {
			params.put("date", location_date);
		}
		// Request id 464 links this call to callBeforeDataBack, callBackForServerData,
		// callAfterDataBack and callBackForServerFailed, which switch on the same id.
		getDataFromServer(new HttpRequest(
				464, "https://location.service.example/app/user/trace",
				params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws RequestException {
						return new BaseResult(jsonObject);
					}
				};
			}
		});
	}

	private void testdata() {
		StuffTrace t = new StuffTrace();
		t.id = "1";
		t.uid = "867";
		t.lng_d = 117.125038;// （经度）
		t.lat_d = 36.650804;// （纬度）
		t.address = "某省某市某区某街道某广场2期某广场11";
		t.start = 1;
		t.starttime = "08:40";
		traceList = new ArrayList<StuffTrace>();
		traceList.add(t);

		StuffTrace t1 = new StuffTrace();
		t1.lng_d = 117.125238;// （经度）
		t1.lat_d = 36.651804;// （纬度）
		t1.address = "某省某市某区某街道某广场2期某广场";
		t1.offline = 1;
		traceList.add(t1);

		StuffTrace t2 = new StuffTrace();
		t2.lng_d = 117.125438;// （经度）
		t2.lat_d = 36.650804;// （纬度）
		t2.status = "1";
		t2.address = "某省某市某区某街道某广场2期某广场33";
		t2.remain_long = "10分钟";
		t2.starttime = "09:40";
		t2.endtime = "09:50";
		t2.offline = 1;
		traceList.add(t2);

		StuffTrace t3 = new StuffTrace();
		t3.lng_d = 117.125738;// （经度）
		t3.lat_d = 36.651804;// （纬度）
		t3.status = "1";
		t3.address = "某省某市某区某街道某广场2期某广场33444444444444";
		t3.remain_long = "15分钟";
		t3.starttime = "10:40";
		t3.endtime = "10:55";
		t3.offline = 1;
		traceList.add(t3);

		StuffTrace t4 = new StuffTrace();
		t4.lng_d = 117.126138;// （经度）
		t4.lat_d = 36.651954;// （纬度）
		t4.address = "某省某市某区某街道某广场2期某广场";
		t4.endtime = "17:40";
		traceList.add(t4);

		StuffTrace t5 = new StuffTrace();
		t5.lng_d = 117.126638;// （经度）
		t5.lat_d = 36.651954;// （纬度）
		t5.address = "某省某市某区某街道某广场2期某广场";
		t5.endtime = "17:40";
		t5.offline = 1;
		traceList.add(t5);

		StuffTrace t6 = new StuffTrace();
		t6.lng_d = 117.126538;// （经度）
		t6.lat_d = 36.652854;// （纬度）
		t6.end = 1;
		t6.address = "某省某市某区某街道某广场2期某广场";
		t6.endtime = "17:40";
		traceList.add(t6);
	}

	/**
	 * Reuses the same list object and clears it, so nothing from an earlier date survives. The
	 * continue statements add a point once even if it has several flags. Example: points flagged
	 * start, plain, status "1", plain, end give three markers.
	 */
	private void cal_MarkerList() {
		if (markerList == null) {
			markerList = new ArrayList<StuffTrace>();
		} else {
			markerList.clear();
		}
		if (traceList != null && traceList.size() > 0) {
			for (StuffTrace item : traceList) {
				if (item.start == 1) {
					markerList.add(item);
					continue;
				}
				if (item.end == 1) {
					markerList.add(item);
					continue;
				}
				if ("1".equals(item.status)) {
					markerList.add(item);
				}
			}
		}
	}

	/**
	 * 方法必须重写
	 */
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
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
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
		/**
		 * 返回键
		 */
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		mapView = (MapView) findViewById(R.id.a_mapview);

		day_lay = findViewById(R.id.day_lay);
		daytxt = (TextView) findViewById(R.id.daytxt);
	}

	@Override
	protected void getExras() {
		uid = mIntent.getStringExtra("uid");
		username = mIntent.getStringExtra("username");
		prepage_id = mIntent.getStringExtra("prepage_id");
		location_date = mIntent.getStringExtra("location_date");
	}

	@Override
	protected void setListener() {
		title.setText("位置分布");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		day_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectTime == null)
					selectTime = Calendar.getInstance();
				if (startTime == null) {
					startTime = Calendar.getInstance();
					startTime.set(Calendar.YEAR, 2010);
					startTime.set(Calendar.MONTH, 0);
					startTime.set(Calendar.DATE, 1);
				}
				if (endTime == null) {
					endTime = Calendar.getInstance();
				}
				showYearMonthDayPicker();
			}
		});
		day_lay.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化地图
	 */
	private void initmap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 禁止回到当前位置
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
	}

	/**
	 * 地图缩放：点包含在矩形内
	 */
	private void moveCamera() {
		if (markerList == null || markerList.size() <= 0) {
			return;
		}
		aMap_moved = true;
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		for (StuffTrace trace : traceList) {
			b.include(new LatLng(trace.lat_d, trace.lng_d));
		}
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(b.build(),
				map_pading);
		aMap.moveCamera(cu);
	}

	/**
	 * 往地图上添加标记
	 */
	private void addMarkersToMap() {
		// Each marker carries its StuffTrace through setObject; onMarkerClick and
		// addMiddleMarkerToMap read it back to redraw the icon.
		if (markerList != null && markerList.size() > 0) {
			for (StuffTrace item : markerList) {
				LatLng latLng = new LatLng(item.lat_d, item.lng_d);
				View view = renderView(item, false);

				Marker marker = aMap.addMarker(new MarkerOptions().position(
						latLng).icon(BitmapDescriptorFactory.fromView(view)).draggable(false));
				marker.setObject(item);
				marker.setClickable(true);
			}
		}
	}
	
	/**
	 * 添加中间点：为了显示中间有断开的文字
	 */
	private void addMiddleMarkerToMap(int index) {
		StuffTrace next = traceList.get(index + 1);
		if (next.offline == 0) {// 不需要显示
			return;
		}
		// Any selected marker is switched back to its plain icon first. It is looked up by id
		// among the on-screen markers, falling back to last_sel_marker when it is not found there.
		if (sel_marker_id != null) {
			// 先去除掉原来选择的标记
			Marker find = null;

			List<Marker> markers = aMap.getMapScreenMarkers();
			if (markers != null && markers.size() > 0) {
				for (Marker m : markers) {
					if (m.getId().equals(sel_marker_id)) {
						find = m;
						break;
					}
				}
			}
			if (find == null) {// 屏幕上没找到时用上次选中的标记
				find = last_sel_marker;
			}
			if (find != null) {
				StuffTrace item = (StuffTrace) find.getObject();
				find.setIcon(BitmapDescriptorFactory.fromView(renderView(item, false)));
				setMarkAu(find, item, false);
			}
			sel_marker_id = null;
		}
		// 新添加
		double lat = (traceList.get(index).lat_d + traceList.get(index + 1).lat_d) / 2;
		double lng = (traceList.get(index).lng_d + traceList.get(index + 1).lng_d) / 2;
		LatLng latLng = new LatLng(lat, lng);
		// An existing label at exactly the same position is kept as is. Otherwise it is removed,
		// so at most one label is on the map.
		if (middleMarker != null) {
			LatLng la = middleMarker.getPosition();
			if (la.longitude == lng && la.latitude == lat) {
				return;
			} else {
				middleMarker.remove();
				middleMarker = null;
			}
		}
		TextView tv = (TextView) getLayoutInflater().inflate(R.layout.stufflocation_middle_window, null);
		tv.setText("该段无轨迹 (" + next.starttime + "-" + next.endtime + ")"
				+ "\n离线约" + next.offline_long);
		middleMarker = aMap.addMarker(new MarkerOptions()
				.position(latLng)
				.anchor(0.5f, 0.8f)
				.icon(BitmapDescriptorFactory.fromView(tv))
				.draggable(false));
	}

	/**
	 * Marker绘制样式
	 */
	private View renderView(StuffTrace item, boolean selected) {
		View layout = getLayoutInflater().inflate(R.layout.stufflocation_trace_window,
				null);
		TextView timetxt = (TextView) layout.findViewById(R.id.timetxt);
		ImageView typeimg = (ImageView) layout.findViewById(R.id.statusimg);
		if ("1".equals(item.status)) {
			typeimg.setImageResource(R.drawable.location_pause);
		} else if (item.start == 1) {
			typeimg.setImageResource(R.drawable.location_start);
		} else if (item.end == 1) {
			typeimg.setImageResource(R.drawable.location_stop);
		}

		if (selected) {// 这时要显示打开文字
			String txt = null;
			if ("1".equals(item.status)) {
				txt = "停留约" + item.remain_long + " (" + item.starttime + "-"
						+ item.endtime + ")\n" + item.address;
				timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
				timetxt.setMaxLines(2);
			} else if (item.start == 1) {
				txt = item.starttime + " " + item.address;
				timetxt.setMaxLines(1);
			} else {
				txt = item.endtime + " " + item.address;
				timetxt.setMaxLines(1);
			}
			timetxt.setText(txt);
			timetxt.setVisibility(View.VISIBLE);
		} else {
			timetxt.setVisibility(View.GONE);
		}
		return layout;
	}

	/**
	 * 添加轨迹线：离线段灰色，其余橙色
	 */
	private void addPolyline() {
		if (traceList == null || traceList.size() < 2) {
			return;
		}
		if (traceList == null || traceList.size() <= 1) {
			return;
		}
		int len = traceList.size();
		PolylineOptions polylinepo = new PolylineOptions();
		polylinepo.setDottedLine(true);
		polylinepo.width(polyline_width);
		for (int i = 0; i < len; i++) {
			LatLng ltl = new LatLng(traceList.get(i).lat_d,
					traceList.get(i).lng_d);
			if (i == 0) {
				polylinepo.add(ltl);
			} else if (i == len - 1) {
				polylinepo.add(ltl);
				if (traceList.get(i).offline == 1) {
					polylinepo.color(Color.argb(255, 198, 198, 198));
				} else {
					polylinepo.color(Color.argb(255, 255, 148, 0));
				}
				aMap.addPolyline(polylinepo);
			} else {
				if (traceList.get(i).offline != traceList.get(i + 1).offline) {
					if (traceList.get(i).offline == 1) {
						polylinepo.color(Color.argb(255, 198, 198, 198));
					} else {
						polylinepo.color(Color.argb(255, 255, 148, 0));
					}
					polylinepo.add(ltl);
					aMap.addPolyline(polylinepo);
					
					// 刷新
					polylinepo = new PolylineOptions();
					polylinepo.setDottedLine(true);
					polylinepo.width(polyline_width);
					polylinepo.add(ltl);
				} else {
					polylinepo.add(ltl);
				}
			}
		}
	}

	/**
	 * Shows a progress dialog for the trace request only; callAfterDataBack closes it.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 464:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		super.callBackForServerData(request, data);
		switch (request.getId()) {
		case 464:
			// The raw response text is parsed into traceList here, and markerList is rebuilt
			// before deciding what to do. When no point qualifies for a marker, the user gets a
			// toast and nothing is drawn.
			traceList = (ArrayList<StuffTrace>) BaseResult_New.fromJsonArray(data,
					StuffTrace.class).getData();
			cal_MarkerList();
			if (markerList == null || markerList.size() == 0) {
				ToastUtils.showLongToast(mContext, "该日期没有轨迹");
			} else {
				new addMarkerTask().execute();
			}
			break;
		}
	}
	
	/**
	 * doInBackground touches only plain lists. Drawing happens in onPostExecute because the map
	 * must be changed on the UI thread.
	 */
	private class addMarkerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (traceList != null && traceList.size() > 0) {
				latLngs = new ArrayList<LatLng>();
				for (StuffTrace item : traceList) {
					LatLng latLng = new LatLng(item.lat_d, item.lng_d);
					latLngs.add(latLng);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			// Clears the map and the selection before redrawing, so stale markers from an earlier
			// date are not kept or referenced. The map and the marker views are touched on the UI
			// thread only.
			aMap.clear();
			sel_marker_id = null;
			last_sel_marker = null;
			
			// The route is drawn first and markers after. moveCamera comes last and sets
			// aMap_moved, so a late location fix does not undo the fit.
			addPolyline();
			addMarkersToMap();// 往地图上添加marker
			moveCamera();
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 464:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	/**
	 * Shows the server's message for a failed trace request.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 464:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		}
	}

	@Override
	public void onMapLoaded() {
		log_w("onMapLoaded ---");
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (middleMarker != null) { // 先移除掉中间点
			if (marker.getId().equals(middleMarker.getId())) {// 说明是点了那个中间点
				middleMarker.remove();
				middleMarker = null;
				return true;
			} else {
				middleMarker.remove();
				middleMarker = null;
			}
		}
		StuffTrace item = (StuffTrace) marker.getObject();

		if (sel_marker_id == null) {
			// 1.显示文字
			marker.setIcon(BitmapDescriptorFactory.fromView(renderView(item, true)));
			setMarkAu(marker, item, true);
			// 2.标记该点
			sel_marker_id = marker.getId();
			last_sel_marker = marker;
			return true;
		}

		if (sel_marker_id.equals(marker.getId())) {// 说明是点了之前选中的点，相当于取消
			marker.setIcon(BitmapDescriptorFactory.fromView(renderView(item, false)));
			setMarkAu(marker, item, false);
			sel_marker_id = null;
			last_sel_marker = null;
		} else {

			// 先取消原来选中的点
			Marker find = null;

			// The selected marker is looked up by id among the markers on screen, with
			// last_sel_marker as the fallback when it is not found there.
			List<Marker> markers = aMap.getMapScreenMarkers();
			if (markers != null && markers.size() > 0) {
				for (Marker m : markers) {
					if (m.getId().equals(sel_marker_id)) {
						find = m;
						break;
					}
				}
			}
			if (find == null) {// 屏幕上没找到时用上次选中的标记
				find = last_sel_marker;
			}
			if (find != null) {
				StuffTrace eitem = (StuffTrace) find.getObject();
				find.setIcon(BitmapDescriptorFactory.fromView(renderView(eitem, false)));
				setMarkAu(find, eitem, false);
			}
			
			// 选择的
			marker.setIcon(BitmapDescriptorFactory.fromView(renderView(item, true)));
			setMarkAu(marker, item, true);
			sel_marker_id = marker.getId();
			last_sel_marker = marker;
		}
		return true;
	}
	
	private void setMarkAu(Marker marker, StuffTrace item, boolean selected) {
	}

	/**
	 * 定位结果回调
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Error code 0 marks a successful fix. The camera moves to it at zoom 10 only when
		// moveCamera has not yet fitted a trace.
		if (aLocation != null && aLocation.getErrorCode() == 0) {
			if (!aMap_moved) {// 当地图还没有移动过时，移动到当前位置
				Double geoLat = aLocation.getLatitude();
				Double geoLng = aLocation.getLongitude();
				CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(
						new LatLng(geoLat, geoLng), 10f);
				aMap.moveCamera(cu);
			}
		}
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	/**
	 * startTime, endTime and selectTime must be set before this is called; the day_lay click
	 * handler sets them. Data is fetched again only when the picked day differs from the shown
	 * text. The map is cleared first, and setTitle then reads the new location_date.
	 */
	public void showYearMonthDayPicker() {
		DatePicker yearMonthDayPicker = new DatePicker(
				this, 0);
		yearMonthDayPicker.setRangeStart(startTime);
		yearMonthDayPicker.setRangeEnd(endTime);
		yearMonthDayPicker.setSelectedItem(selectTime);
		yearMonthDayPicker
				.setOnDateTimePickListener(new DateTimePicker.OnDateTimePickListener() {
					@Override
					public void onDateTimePicked(String year, String month,
							String day, String hour, String minute,
							Calendar time) {
						selectTime = time;
						String dayStr = BaseUtil.TransData(time);
						// Comparing with the displayed text skips a reload when the same day is
						// picked again.
						if (!dayStr.equals(daytxt.getText().toString())) {
							daytxt.setText(dayStr);
							location_date = dayStr;
							aMap.clear();
							getGroupTraceList();
							setTitle();
						}
					}
				});
		yearMonthDayPicker.show();
	}

	/** 可选的开始日期 */
	private Calendar startTime;

	/** 可选的结束日期 */
	private Calendar endTime;

	/** 选中的日期 */
	private Calendar selectTime;
}

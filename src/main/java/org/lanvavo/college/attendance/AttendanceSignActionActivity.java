/*
 * Runs the attendance punch screen: it locates the device, shows the spot on a map that cannot be
 * dragged, loads today's punch schedule for one attendance task, and lets the user punch in or out
 * with an optional remark and up to four photos. Location results arrive as an app-wide broadcast
 * handled in handleEvent, which leads to initmap, then getSignDetail, then freshSignInfoView, and
 * finally setSignData, which chooses the current schedule entry and styles the punch button.
 * Server replies come back through the base class callbacks keyed by request id: 433 for the task
 * id, 430 for the schedule detail, 398 for the punch, and 181 or 307 for the older sign endpoints.
 * A one-second Timer drives mHandler, which re-locates about once a minute and redraws the button
 * when the current entry's require_time or next_time passes. Most state lives in fields shared by
 * these paths, above all loc_status, signDetailInfo, signPunchRule, position and the save_*
 * location strings.
 */
package org.lanvavo.college.attendance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.MapPoi;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.google.gson.Gson;

import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.OvalBitmapDisplayer;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CustomActivity;
import org.lanvavo.college.activity.SendApproveNewActivity;
import org.lanvavo.college.adapter.QianDaoPicAdapter;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.Sign;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.qyxy.QyxyWebActivity;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * The activity is its own click listener, map camera listener and geocode listener, so every
 * button, camera move and geocode result is routed through methods on this one instance.
 */
public class AttendanceSignActionActivity extends BaseActivity implements
		OnClickListener, OnCameraChangeListener,
		OnGeocodeSearchListener {
	private View qdimg;
	private Button right;
	private EditText ed_remark;
	private ImageView useravatar, camera;
	private TextView avatar_name, addresstxt, punchCountTextView,
			signBtnTipsTextView, signNameView, punchTitleView;
	private View addresstxtContainer, progressbarTransHalfBackground;
	private ProgressBar progressbar;
	/**
	 * Zoom used when initLocation centres the camera on the device's fix.
	 */
	public final static float ZOOM_LEVEL = 16;
	private AMap aMap;
	private TextureMapView mapView;
	/**
	 * Last fix returned by getPosition in initLocation. doAttendancePunch refuses to punch while
	 * it is null, and sendPunchDataToServer and isInSignPunchScop read its coordinates and names.
	 */
	private Position position;
	private GeocodeSearch geocoderSearch;
	/**
	 * Kept so onRegeocodeSearched can ignore replies that belong to an earlier reverse-geocode
	 * query.
	 */
	private RegeocodeQuery query;

	/**
	 * Location that gets submitted with a punch. Reverse geocoding and a map point picked by the
	 * user both overwrite these strings, and sendPunchDataToServer falls back to fields of
	 * position for any that are still empty.
	 */
	String save_lat, save_lng, save_address, save_location;
	/**
	 * Cleared by the first camera-change-finish callback, so only the first camera move asks for a
	 * street address.
	 */
	boolean move_first = true;
	/**
	 * Overwritten by setSignData with the id of the chosen schedule entry and by the 181 reply
	 * with the new sign's id; sendQiandaoImg sends it as sign_id.
	 */
	private String sign_id;

	private MyNestedScrollView scrollViewLayout;

	private WifiManager wifiManager;
	/**
	 * Both flags are refreshed in get_loc. isGpsEnable picks the wording of the Wi-Fi prompt and
	 * of the toast shown once Wi-Fi comes on.
	 */
	private boolean isWifiEnable = false;
	private boolean isGpsEnable = false;

	private RecyclerView img_rv;
	ArrayList<Bitmap> bitmaps;
	/**
	 * Local file paths of the captured photos, in display order. startCamera caps the list at four
	 * entries, and the adapter shows this same list object.
	 */
	ArrayList<String> waterPicsAddress;
	/**
	 * Object keys of uploads that have finished for the current punch. The punch is sent once the
	 * count of keys equals the number of photos.
	 */
	private ArrayList<String> mUpPics = new ArrayList<>();
	ArrayList<String> picsAddress;
	QianDaoPicAdapter qianDaoPicAdapter;
	private ImageButton back;
	private TextView title;
	/**
	 * Set only when the user asks for Wi-Fi to be turned on. The next WIFI_STATE_ENABLED broadcast
	 * then starts one new location request and clears the flag.
	 */
	private boolean waitWifiEnable = false;
	/**
	 * Codes compared with a schedule entry's type field: start of work, end of work, and a
	 * free-punch entry.
	 */
	private final String WORKSTART = "0";
	private final String WORKEND = "1";
	private final String WORKFREE = "2";
	/**
	 * Codes compared with a schedule entry's status field. Only the empty code counts as not yet
	 * punched.
	 */
	private final String PUNCHEMPTY = "0";
	private final String PUNCHNORMAL = "1";
	private final String PUNCHELATE = "2";
	private final String PUNCHEARLY = "3";
	/**
	 * When an entry's next_type equals this value, the code no longer uses its next_time to decide
	 * whether the entry is past.
	 */
	private final String TYPENULL = "-1";
	/**
	 * Time of the last punch attempt in milliseconds, used for the ten-second repeat guard in
	 * doAttendancePunch.
	 */
	private long lastPunchTime = 0;
	private View logDetailTx;

	private View qddetaillayout;

	private AlertDialog dlg;

	private String citycode = null;

	/**
	 * From the "from" extra. When it is 0, freshSignInfoView keeps the title's right button
	 * hidden.
	 */
	private int from;

	// wifi-广播接收者
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;

	/**
	 * Location state: 0 before any request, 1 while a request is in progress, 2 after it failed, 3
	 * after it succeeded. Taps on the punch button and on the address line branch on it.
	 */
	private int loc_status = 0;

	private TextView changeLocationTx; // 更改位置

	private View approveBreak;

	private View approveChuchai;

	private View approveGongchu;

	private String groupid;

	private String groupname;

	private View titleLayout;

	/**
	 * Parsed schedule detail for the task. While it is null, mHandler and onResume do nothing and
	 * initmap fetches it.
	 */
	private AttendanceSignDetailEntity signDetailInfo;

	private Group mGroup;

	private String scheduleId;
	private String wifiCode;
	private String wifiName;
	private RecyclerView signListView;

	private List<AttendanceSignLogEntity> signLogsList = new ArrayList<AttendanceSignLogEntity>();

	/**
	 * Index in signLogsList that the log list scrolls to after each rebuild.
	 */
	private int punchPosition = 0;
	/**
	 * Task id sent as task_id. getExras replaces this default with the intent extra, and
	 * getSignTaskId fills it when the extra was missing.
	 */
	private String teamid = "0";
	private View useravatarlay;
	/**
	 * Schedule entry the punch button currently reflects. It is set only by setSignData, and the
	 * timer, the photo rule and the change-location link all read it.
	 */
	private AttendanceSignDetailEntity.PunchLogs signPunchRule;
	/**
	 * Tick counter for mHandler. It counts 0 to 60 and then triggers a re-location, so this
	 * happens on every 61st one-second tick.
	 */
	private int count;
	private TimerTask timerTask;
	/**
	 * Each flag remembers which side of a deadline the previous tick fell on, so the view is
	 * rebuilt only on the tick that crosses it.
	 */
	private boolean isBeforeRequireTime = true;
	private boolean isBeforeNextTime = true;

	/**
	 * Built on the main thread, so handleMessage runs there even though timerTask posts from the
	 * Timer's thread. That makes it safe to touch views here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (count == 60) {
				get_loc_M();
				count = 0;
			} else {
				count++;
			}
			if (signDetailInfo != null && signPunchRule != null) {
				long currentTime = getCurrentTime();
				boolean isToday = true;
				// Builds the entry's deadline from the day in work_time plus the entry's
				// require_time. isToday here means the deadline has not yet passed.
				if (currentTime > BaseUtil.TransLongTime(signDetailInfo.getWork_time() + " " + signPunchRule.getRequire_time())) {
					isToday = false;
				}
				// Only a change of side triggers setSignData. For example, a 09:00 deadline flips
				// the flag on the first tick after 09:00, and the button is restyled from a normal
				// punch to a late one.
				if (isBeforeRequireTime != isToday && signPunchRule != null) {    //过了签到时间 刷新按钮
					setSignData(signPunchRule);
				}
				isBeforeRequireTime = isToday;
				if (!isToday) {
					// After the require_time passes, the same edge check runs against next_time.
					// Crossing it rebuilds the whole list, because a different entry may now be
					// current.
					if (!TYPENULL.equals(signPunchRule.getNext_type()) && !isNull(signPunchRule.getNext_time())) {
						isToday = true;
						if (currentTime > BaseUtil.TransLongTime(signPunchRule.getNext_time())) {
							isToday = false;
						}
						if (isBeforeNextTime != isToday && signPunchRule != null) {
							freshSignInfoView();
						}
						isBeforeNextTime = isToday;
					}
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView runs before super.onCreate, and mapView is used on the following line.
		// The base setup that runs in super.onCreate therefore has to find the views, including
		// mapView through findView, from this layout.
		setContentView(R.layout.activity_attsign_action);
		super.onCreate(savedInstanceState);
		mapView.onCreate(savedInstanceState);
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		initSignView();
		// One receiver takes both the app's location-result broadcast and Wi-Fi state changes.
		// Both are dispatched in handleEvent.
		mFilter = new IntentFilter("org.lanvavo.college.location");
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		registerReceiver(mReceiver, mFilter);

		// The timer is created here, but timerTask is only scheduled once the schedule detail has
		// been parsed.
		mTimer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
			}
		};

		// Without a task id from the intent, the server is first asked for one, and locating
		// starts from doWhenGetTaskidDone. Otherwise locating starts at once.
		if (isNull(teamid)) {   //当前考勤组团队id为空 请刷新
			progressbar.setVisibility(View.VISIBLE);
			getSignTaskId();
		} else {
			get_loc_M();
		}

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		img_rv.setLayoutManager(linearLayoutManager);
		bitmaps = new ArrayList<>();
		waterPicsAddress = new ArrayList<>();
		picsAddress = new ArrayList<>();
		qianDaoPicAdapter = new QianDaoPicAdapter(waterPicsAddress, this);
		img_rv.setAdapter(qianDaoPicAdapter);

		// Looks up the group in the local database. When it is not found, mGroup stays null and
		// the three approval buttons only show a toast.
		if (!isNull(groupid)) {
			mGroup = GroupListDBClient.get(mContext).select(groupid,
					getLoginUser().getId());
		}

		signAdapter = new AttendanceSignLogsAdapter(this);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		signListView.setLayoutManager(manager);
		signAdapter.setDataList(signLogsList);
		signListView.setAdapter(signAdapter);
		// Turns off the view's own nested scrolling, so the log list scrolls as part of the page.
		scrollViewLayout.setNestedScrollingEnabled(false);

		// 测量控件
		final View rootView = findViewById(android.R.id.content);
		// Runs once, after the first layout. The listener removes itself so that the scroll limit
		// is set from the first measured heights only.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						// Scroll limit is the scroll view's height minus the visible content
						// height plus the title bar height. For example, 1800 minus 1600 plus 120
						// gives 320 pixels.
						int myScrollViewHeigh =
								scrollViewLayout.getHeight()
										- rootView.getHeight()
										+ titleLayout.getHeight();
						scrollViewLayout.setMyScrollHeight(myScrollViewHeigh);
					}
				});

		// Registration is needed for handleMessage to receive photo-delete events. onDestroy
		// unregisters it.
		EventBus.getDefault().register(this);

		// 额外提示
		if (!hasNetWork()) {
			ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
		}
	}

	/**
	 * The punch button starts disabled and the scope tip and right button start hidden, until
	 * setSignData decides their state from the loaded schedule.
	 */
	private void initSignView() {
		disablePunchFunction();
		signBtnTipsTextView.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
	}

	/**
	 * Asks for fine location with request code 100 when it is not granted.
	 * onRequestPermissionsResult then either starts locating or shows the failure state.
	 */
	private void get_loc_M() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
		} else {
			get_loc();
			loc_status = 1;
		}
	}

	/**
	 * Code 100 is the location request made in get_loc_M and code 101 is the camera request made
	 * in startCamera. A grant continues the flow that asked for it, and a denial shows a toast;
	 * for location, the address line also becomes a retry link.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				loc_status = 1;
				get_loc();
			} else {
				loc_status = 2;
				renderAvatarView();
				setAddressFail();
				hideProgressbar();
				ToastUtils.showLongToastRes(mappContext, R.string.disable_location);
			}
		} else if (requestCode == 101) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(this, CustomActivity.class);
				intent.putExtra("nickName", getLoginUser().getNickname());
				startActivityForResult(intent, 2);
			} else {
				ToastUtils.showLongToastRes(mappContext, R.string.disable_camera);
			}
		} else
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Records whether Wi-Fi and GPS are on, marks loc_status as locating and asks the application
	 * for a fresh fix.
	 */
	private void get_loc() {
		wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// 获取当前wifi状态
		isWifiEnable = wifiManager.isWifiEnabled();
		// 获取当前位置状态
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		isGpsEnable = locationManager
				.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		loc_status = 1;
		progressbar.setVisibility(View.VISIBLE);
		// The result arrives asynchronously as the "org.lanvavo.college.location" broadcast
		// handled in handleEvent.
		getApplicationContext().nowgetlocation();
	}

	/**
	 * On a location result, success draws the map and loads or refreshes the schedule. Failure
	 * still creates the map so it can render, and turns the address line into a retry link.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.location".equals(action)) {
			boolean suc = intent.getBooleanExtra("success", false);
			log_w("org.lanvavo.college.location suc =" + suc);
			if (suc) {
				loc_status = 3;
				hideProgressbar();
				initmap();
			} else {
				loc_status = 2;
				hideProgressbar();
				// The map may not exist yet when the very first fix fails, so it is created here.
				if (aMap == null) {
					aMap = mapView.getMap();
					setUpMap();
				}
				renderAvatarView();
				setAddressFail();
				ToastUtils.showLongToastRes(mappContext, R.string.disable_location);
			}
		} else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
			// A missing extra reads as 0. Only WIFI_STATE_ENABLED is acted on.
			int wifiStateExtra = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
			switch (wifiStateExtra) {
				case WifiManager.WIFI_STATE_ENABLED:
					// Reacts only to Wi-Fi coming on after the user tapped the enable button in
					// wifidialog. Wi-Fi changes made outside this screen are ignored.
					if (waitWifiEnable) {
						waitWifiEnable = false;
						loc_status = 1;
						progressbar.setVisibility(View.VISIBLE);
						getApplicationContext().nowgetlocation();
						String adInfo = "";
						if (isGpsEnable) {
							adInfo = "WIFI已开启";
						} else {
							adInfo = "WIFI已开启，户外定位建议打开GPS";
						}
						Toast toast = Toast.makeText(mappContext, adInfo,
								Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
					break;
			}
		}
	}

	/**
	 * Also hides the half-transparent cover that onResume shows while it re-locates.
	 */
	private void hideProgressbar() {
		progressbar.setVisibility(View.GONE);
		if (progressbarTransHalfBackground.getVisibility() == View.VISIBLE) {
			progressbarTransHalfBackground.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Re-locates whenever the screen comes back after the schedule has loaded, because the
		// user may have moved. The cover blocks the screen until the fix arrives.
		if (signDetailInfo != null && !isNull(teamid)) {    //处理后台唤醒
			get_loc_M();
			progressbarTransHalfBackground.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and the event bus and stops the timer before the activity is
		// torn down, so no later tick or broadcast reaches views that are being destroyed.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		EventBus.getDefault().unregister(this);
		if (mTimer != null) {
			mTimer.cancel();
		}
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
		mapView = (TextureMapView) findViewById(R.id.a_mapview);
		titleLayout = findViewById(R.id.title);
		camera = (ImageView) findViewById(R.id.camera);
		qdimg = findViewById(R.id.qiandaolay);
		logDetailTx = findViewById(R.id.chakan);
		qddetaillayout = findViewById(R.id.qddetaillayout);
		ed_remark = (EditText) findViewById(R.id.ed_remark);
		img_rv = (RecyclerView) findViewById(R.id.img_rv);
		useravatarlay = findViewById(R.id.useravatarlay);
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		useravatar = (ImageView) findViewById(R.id.useravatar);
		addresstxt = (TextView) findViewById(R.id.addresstxt);
		changeLocationTx = (TextView) findViewById(R.id.change_location);
		addresstxtContainer = findViewById(R.id.addresstxt_container);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		signListView = (RecyclerView) findViewById(R.id.sign_list);
		scrollViewLayout = (MyNestedScrollView) findViewById(R.id.scroll_layout);
		approveGongchu = findViewById(R.id.approve_gongchu);
		approveChuchai = findViewById(R.id.approve_chuchai);
		approveBreak = findViewById(R.id.approve_break);
		signNameView = (TextView) findViewById(R.id.sign_name);
		punchTitleView = (TextView) findViewById(R.id.punch_title);
		punchCountTextView = (TextView) findViewById(R.id.count_sign);
		signBtnTipsTextView = (TextView) findViewById(R.id.qiandao_tips);
		progressbarTransHalfBackground = findViewById(R.id.back_ground);
	}

	@Override
	protected void getExras() {
		// getStringExtra gives null for a missing extra, which replaces the "0" default and sends
		// onCreate down the path that fetches the task id.
		teamid = mIntent.getStringExtra("team_id");
		groupid = mIntent.getStringExtra("group_id");
		groupname = mIntent.getStringExtra("team_name");
		scheduleId = mIntent.getStringExtra("schedule_id");
		from = mIntent.getIntExtra("from", 0);
	}

	@Override
	protected void setListener() {
		title.setText("考勤");
		back.setOnClickListener(this);
		qdimg.setOnClickListener(this);
		camera.setOnClickListener(this);
		changeLocationTx.setOnClickListener(this);
		right.setOnClickListener(this);
		approveBreak.setOnClickListener(this);
		approveGongchu.setOnClickListener(this);
		approveChuchai.setOnClickListener(this);
		logDetailTx.setOnClickListener(this);
		// When the remark box has grown to its maximum height, the parent scroll view is kept from
		// taking the gesture, so the box's own text scrolls. The parent is allowed to intercept
		// again when the finger lifts.
		ed_remark.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 判断EditText的高度等于该EditText的最大高度
				if (((EditText) v).getHeight()
						- ((EditText) v).getMaxHeight() >= 0) {
					// 阻止父控件拦截点击事件
					v.getParent().requestDisallowInterceptTouchEvent(true);

					if (MotionEvent.ACTION_UP == event.getAction()) {
						// 允许父控件拦截点击事件
						v.getParent().requestDisallowInterceptTouchEvent(false);
					}
				}
				// Returning false leaves normal EditText touch handling in place.
				return false;
			}
		});

		/**
		 * 调整内部布局控件UI
		 */
		scrollViewLayout.post(new Runnable() {
			@Override
			public void run() {
				View contain_layout = findViewById(R.id.contain_layout);
				LayoutParams layoutParams = (LayoutParams) contain_layout
						.getLayoutParams();
				layoutParams.setMargins(layoutParams.leftMargin,
						layoutParams.topMargin
								- findViewById(R.id.sign_info_layout)
										.getHeight(),
						layoutParams.bottomMargin, layoutParams.rightMargin);
				contain_layout.setLayoutParams(layoutParams);
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Schedule id for the statistics screen. The intent's schedule_id is used first and the
		// detail's schedule_id overrides it. A value that does not parse leaves the previous one,
		// and 0 stays if neither parses.
		int scheduleId_int = 0;
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right:
			case R.id.chakan:
				if (scheduleId != null) {
					try {
						scheduleId_int = Integer.parseInt(scheduleId);
					} catch (Exception e) {

					}
				}
				if (signDetailInfo != null && !isNull(signDetailInfo.getSchedule_id())) {
					try {
						scheduleId_int = Integer.parseInt(signDetailInfo.getSchedule_id());
					} catch (Exception e) {

					}
				}
				// For today the statistics screen opens with mode 4. A past day opens with mode 3
				// and passes work_time as both the start and the end of the range.
				if (isTodayDaySign()) {   //当日流程要区分情况
					AttendanceSignStatisticsActivity.startAction(this, 2,
							Integer.parseInt(getLoginUser().getId()),
							Integer.parseInt(groupid),
							scheduleId_int, getLoginUser().getNickname(), 0, 4, getLoginUser().getAvatar());
				} else {
					AttendanceSignStatisticsActivity.startAction(this, 2,
							Integer.parseInt(getLoginUser().getId()),
							Integer.parseInt(groupid),
							scheduleId_int, getLoginUser().getNickname(), 0, 3,
							signDetailInfo.getWork_time(), signDetailInfo.getWork_time(),
							getLoginUser().getAvatar(), 4, "");
				}
				break;
			case R.id.approve_gongchu:
				geToSendApproveNewActivity(mGroup, 3, "公出");
				break;
			case R.id.approve_chuchai:
				geToSendApproveNewActivity(mGroup, 5, "出差");
				break;
			case R.id.approve_break:
				geToSendApproveNewActivity(mGroup, 1, "请假");
				break;
			// With a fix, this opens the map point picker. After a failure it retries locating,
			// but only when a network is available. While a request is running, taps do nothing.
			case R.id.addresstxt:
			case R.id.change_location:
				if (loc_status == 3) {
					gotoPoiSel();
				} else if (loc_status == 2) {
					if (hasNetWork()) {
						loc_status = 1;
						progressbar.setVisibility(View.VISIBLE);
						getApplicationContext().nowgetlocation();
					} else {
						ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
					}
				}
				break;
			case R.id.camera:
				startCamera();
				break;
			// Punching is blocked while locating or after a failed fix. States 0 and 3 both go on
			// to setPunchSignDone.
			case R.id.qiandaolay:
				if (loc_status == 1) {
					ToastUtils.showLongToast(this, "正在获取位置，请稍候!");
				} else if (loc_status == 2) {
					ToastUtils.showLongToast(this, "位置加载失败，请刷新位置后再签到!");
				} else {
					setPunchSignDone();
				}
				break;
		}
	}

	/**
	 * Uploads one photo under the workgroup_sign/ prefix and shows the upload dialog. Each success
	 * adds its object key to mUpPics. The punch is sent only from the success that makes the key
	 * count equal the photo count.
	 */
	private void sendOssFile_qiandao_img(final String objectKey) {
		showProgressDialog(R.string.uploading);
		sendFileToOss("workgroup_sign/", objectKey,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request,
										  PutObjectResult result) {
						log_w("send file ok");
						cancelProgressDialog();
						String objectKey = request.getObjectKey();
						mUpPics.add(objectKey);
						// For example, with three photos the first two successes only collect
						// keys, and the third sends the punch. The key order follows completion
						// order, not the photo order.
						if (mUpPics.size() == waterPicsAddress.size()) {
							sendPunchDataToServer();
						}
					}

					// A failed upload never sends the punch. It shows a network toast and hides
					// the spinner, and the user must tap punch again, which clears mUpPics and
					// re-uploads every photo.
					@Override
					public void onFailure(final PutObjectRequest request,
										  ClientException clientException,
										  ServiceException serviceException) {
						cancelProgressDialog();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
								hideProgressbar();
							}
						});
						if (clientException != null) {
							log_w("clientExcepion =" + clientException.getMessage());
						}
						if (serviceException != null) {
							log_w("serviceException =" + serviceException.getMessage());
						}
					}
				});
	}


	/**
	 * Links the uploaded keys to sign_id as the indexed fields images[0], images[1] and so on.
	 * Request id 307 is handled in callBackForServerSucess, which then deletes the local photo
	 * files.
	 */
	private void sendQiandaoImg() {
		String url = addSysWebService("system_service.php?action=save_workgroup_sign_image");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("sign_id", sign_id);
		if (mUpPics != null && mUpPics.size() > 0) {
			for (int i = 0; i < mUpPics.size(); i++) {
				params.put("images" + "[" + i + "]", mUpPics.get(i));
			}
		}

		// The request is retried twice (setTryTimes) before it is reported as failed.
		HttpRequest request = new HttpRequest(307,
				url, params) {
			@Override
			public MResult<BaseResult> parse(JSONObject response)
					throws RequestException {
				return new MResult<BaseResult>(response) {
					@Override
					public BaseResult parse(JSONObject response)
							throws RequestException {
						return new BaseResult(response);
					}
				};
			}
		};
		request.setTryTimes(2);
		getDataFromServer(request);
	}

	/**
	 * Submits a sign through the older endpoint with request id 181, using the save_* location,
	 * the device id and the remark. Its reply is handled in the 181 cases of the callbacks.
	 */
	private void saveloc() {

		String url = addSysWebService("system_service.php?action=add_workgroup_sign");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getLoginUser().getToken());
		params.put("workgroup_id", groupid);
		params.put("lng", save_lng);
		params.put("lat", save_lat);
		params.put("location", save_location);
		// When reverse geocoding gave no street address, the place name is sent as the address.
		if (isNull(save_address)) {
			params.put("address", save_location);
		} else {
			params.put("address", save_address);
		}
		params.put("device_sn", DeviceUtil.getDeviceId(mContext));
		params.put("remark", ed_remark.getText().toString());
		getDataFromServer(new HttpRequest(181, url,
				params) {
			@Override
			public MResult<Sign> parse(JSONObject response)
					throws RequestException {
				return new MResult<Sign>(response) {
					@Override
					public Sign parse(JSONObject response)
							throws RequestException {
						return new Sign(response);
					}
				};
			}
		});
	}


	/**
	 * Creates and configures the map only once, centres it on the current fix, then loads the
	 * schedule on the first pass or just rebuilds the view with the new position.
	 */
	private void initmap() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		initLocation();
		if (signDetailInfo == null) {
			getSignDetail();
		} else {
			freshSignInfoView();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Buttons and gestures are all off, so the map only shows the located point, and only
		// programmatic camera moves reach the camera listener.
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.getUiSettings().setAllGesturesEnabled(false);
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * Centres the camera on the fix from getPosition. Coordinates that do not parse return early
	 * and leave the camera where it was.
	 */
	private void initLocation() {
		position = getPosition();
		if (position != null) {
			String latstr = position.getLat();
			String lngstr = position.getLng();
			boolean isLatOk = true;
			boolean isLngOk = true;

			if (isNull(latstr) || (latstr.equals("0"))) {
				isLatOk = false;
			}
			if (isNull(lngstr) || (lngstr.equals("0"))) {
				isLngOk = false;
			}
			double lat, lng;
			LatLng mousepos;
			try {
				if (isLatOk && isLngOk) {
					lat = Double.parseDouble(latstr);
					lng = Double.parseDouble(lngstr);
					mousepos = new LatLng(lat, lng);
				} else {
					lat = Double.parseDouble(position.getLat());
					lng = Double.parseDouble(position.getLng());
					mousepos = new LatLng(lat, lng);
				}
				// This camera move produces the onCameraChangeFinish callback that starts reverse
				// geocoding for the first fix.
				aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mousepos,
						ZOOM_LEVEL));
			} catch (NumberFormatException e) {
				return;
			}
		}
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Reverse geocodes the point, searching within 200 metres, in the map SDK's coordinate
		// system. The query is stored for the match in onRegeocodeSearched.
		query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
	}

	public void startCamera() {
		// At most four photos. With camera permission missing, request code 101 resumes the
		// capture in onRequestPermissionsResult, and the result comes back to onActivityResult as
		// code 2.
		if (waterPicsAddress.size() >= 4) {
			ToastUtils.showLongToast(this, "只能添加4张图片!");
		} else {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
			} else {
				Intent intent = new Intent(this, CustomActivity.class);
				intent.putExtra("nickName", getLoginUser().getNickname());
				startActivityForResult(intent, 2);
			}
		}
	}

	/**
	 * Deletes the photo file from disk as well as removing it from the list. The picture list is
	 * hidden when it becomes empty.
	 */
	public void deletePic(int position) {
		File file = new File(waterPicsAddress.get(position));
		file.delete();
		waterPicsAddress.remove(position);
		qianDaoPicAdapter.notifyDataSetChanged();
		if (waterPicsAddress.size() == 0) {
			img_rv.setVisibility(View.GONE);
		}
	}

	public void showBigPics(int position) {
		// Pairs each photo path with the adapter's view at the same index, so the enlarged viewer
		// can animate from the thumbnail that was tapped.
		ArrayList allView = qianDaoPicAdapter.getAllView();
		ArrayList imageList = new ArrayList<>();
		int i = 0;
		for (String path : waterPicsAddress) {
			imageList.add(getImageInfos((ImageView) allView.get(i), "file://" + path, ""));
			i++;
		}
		ShowPicAnimationActivity.startAcvity(this, position, imageList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data) {
		// Results are handled only when resultCode is RESULT_OK, and super.onActivityResult is
		// also reached only in that case.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:// 地图选点
					if (data != null && data.hasExtra("selpoi")) {
						MapPoi poi = data.getParcelableExtra("selpoi");
						if (isNull(poi.getName())) {
							setAddressTxt(poi.getAddress());
						} else {
							setAddressTxt(poi.getName());
						}
						LatLng latLng = new LatLng(poi.getLatitude(), poi.getLongitude());
						aMap.moveCamera(CameraUpdateFactory
								.changeLatLng(latLng));
						// A point picked from the map replaces the save_* fields, so the punch
						// submits the chosen place instead of the geocoded one. The place name
						// falls back to the address when it is empty.
						save_lat = String.valueOf(poi.getLatitude());
						save_lng = String.valueOf(poi.getLongitude());
						save_address = poi.getAddress();
						save_location = poi.getName();
						if (isNull(save_location)) {
							save_location = save_address;
						}
					}
					break;
				case 2:// 拍照
					// The camera screen returns the saved file path as picPath. It is appended to
					// the shared list and shown at once.
					img_rv.setVisibility(View.VISIBLE);
					String picPath = data.getStringExtra("picPath");
					waterPicsAddress.add(picPath);
					qianDaoPicAdapter.notifyDataSetChanged();
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Shows a blocking progress dialog before request 9 and before the sign request 181.
		// callAfterDataBack closes the dialog for the same ids.
		switch (request.getId()) {
			case 9:
				showProgressDialog("正在上传图片");
				break;
			case 181:
				showProgressDialog("请稍后");
				break;
			default:
				break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Request 181 re-enables the punch area once it finishes, and the punch request 398 hides
		// the spinner whatever the outcome.
		switch (request.getId()) {
			case 9:
				cancelProgressDialog();
				break;
			case 181:
				cancelProgressDialog();
				qdimg.setEnabled(true);
				break;
			case 398:
				hideProgressbar();
				break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		int i = 0;

		switch (request.getId()) {
			// After the uploaded keys are saved, the local photo files are no longer needed and
			// are deleted.
			case 307:
				for (i = 0; i < waterPicsAddress.size(); i++) {
					File file = new File(waterPicsAddress.get(i));
					file.delete();
				}
				break;
			// Copies the submitted coordinates and place into mIntent, which runnable2 returns as
			// the activity result. It then uploads the photos and posts a group notification and a
			// local sign broadcast.
			case 181:
				Sign sign = ((MResult<Sign>) result).getObjects().get(0);
				HashMap<String, String> params = request.getParams();
				String lat = params.get("lat");
				String lng = params.get("lng");
				String location = params.get("location");
				mIntent.putExtra("lat", lat);
				mIntent.putExtra("lng", lng);
				mIntent.putExtra("location", location);

				success_dialog("签到成功");
				sign_id = sign.getSign_id();

				for (i = 0; i < waterPicsAddress.size(); i++) {
					Log.d("objectKey_s", waterPicsAddress.get(i));
					sendOssFile_qiandao_img(waterPicsAddress.get(i));
				}
				sendSignNtfMessage();

				sendnewwork_broadcast();

				// Saves a preference flag that marks that a sign has been made.
				Prefs.saveBoolean(mContext, "signDone", true);
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 181:
				// Only the sign request 181 re-enables the punch area on failure.
				qdimg.setEnabled(true);
				break;
		}
	}

	// 发送签到成功广播
	private void sendnewwork_broadcast() {
		// Local broadcast naming the workgroup that received a sign. Only receivers in this app
		// process get it.
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.group.sign");
		intent.putExtra("workgroup_id", groupid);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * Closes the current dialog and finishes with RESULT_OK, returning mIntent with any lat, lng
	 * and location stored by the 181 success.
	 */
	private Runnable runnable2 = new Runnable() {
		public void run() {
			if (dlg != null)
				dlg.dismiss();
			setResult(Activity.RESULT_OK, mIntent);
			finish();
		}
	};

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Only the first camera move (the one to the located position) triggers reverse geocoding. Later
		// moves are ignored.
		if (move_first) {
			LatLonPoint llp = new LatLonPoint(cameraPosition.target.latitude,
					cameraPosition.target.longitude);
			log_w("latitude = " + cameraPosition.target.latitude + ". lon = "
					+ cameraPosition.target.longitude);
			getAddress(llp);
		}
		move_first = false;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						convertToLatLng(address.getLatLonPoint()), 16));
			}
		}
	}

	/**
	 * Copies the coordinates from a search-SDK point into a map-SDK LatLng.
	 */
	public static LatLng convertToLatLng(LatLonPoint latLonPoint) {
		return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
	}


	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		log_w("onRegeocodeSearched  rCode=" + rCode);
		// Only result code 1000 is handled. Any other code leaves the address line and the save_*
		// fields unchanged.
		if (rCode == 1000) {
			// Comparing with the stored query drops replies from earlier lookups, so a slow old
			// reply cannot overwrite a newer address.
			if (result != null
					&& result.getRegeocodeQuery().equals(query)) {
				String location = result.getRegeocodeAddress()
						.getFormatAddress();
				// The saved coordinates come from the query point, which is the camera target, not
				// from the geocoder's result.
				double lat = query.getPoint().getLatitude();
				double lng = query.getPoint().getLongitude();
				save_lat = String.valueOf(lat);
				save_lng = String.valueOf(lng);
				save_address = location;
				save_location = location;
				renderAvatarView();
				setAddressTxt(location);
			}
		}
	}

	/**
	 * Closes whichever dialog dlg currently holds.
	 */
	private Runnable runnable4 = new Runnable() {
		public void run() {
			if (dlg != null)
				dlg.dismiss();
		}
	};

	/**
	 * Non-cancellable success dialog. runnable4 closes it after two seconds, posted on the title
	 * view's message queue.
	 */
	private void success_dialog(String msg) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_qd_suc);
		TextView titleView = (TextView) window.findViewById(R.id.title);
		titleView.setText(msg);
		title.postDelayed(runnable4, 2000);
	}

	/**
	 * Prompt offering to turn on Wi-Fi for a better fix. Cancel starts locating with the current
	 * radios, or shows the failure state when offline. Enable waits for the Wi-Fi broadcast before
	 * locating.
	 */
	private void wifidialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		if (isGpsEnable) {
			msg.setText("打开WIFI和GPS提升定位精确度，签到位置更准确。");
		} else {
			msg.setText("打开WIFI提升定位精确度，签到位置更准确。");
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		// Without a network, no location request is made. The map is still created so the failure
		// state can render.
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if (hasNetWork()) {
					loc_status = 1;
					progressbar.setVisibility(View.VISIBLE);
					getApplicationContext().nowgetlocation();
				} else {
					loc_status = 2;
					if (aMap == null) {
						aMap = mapView.getMap();
						setUpMap();
					}
					renderAvatarView();
					setAddressFail();
					hideProgressbar();
					ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
				}
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("开启");
		// Setting waitWifiEnable before enabling Wi-Fi lets handleEvent start locating when the
		// Wi-Fi-enabled broadcast arrives.
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				progressbar.setVisibility(View.VISIBLE);
				waitWifiEnable = true;
				wifiManager.setWifiEnabled(true);
			}
		});
	}

	/**
	 * One-off notice dialog whose confirm button starts the location permission check and
	 * locating.
	 */
	private void first_dialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok2);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("盯盯签到防作弊功能来啦!");
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("签到时增加水印相机，导出的签到记录中增加手机设备号信息，双重防作弊呦~");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道啦");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				get_loc_M();
			}
		});
	}

	/**
	 * Shows the user's avatar image. Without one, it picks a coloured oval from the last digit of
	 * the user code, draws the end of the nickname on it, and then reveals the avatar area.
	 */
	private void renderAvatarView() {
		User user = getLoginUser();
		boolean hasAvatar = !isNull(user.getAvatar());
		if (hasAvatar) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(new OvalBitmapDisplayer())
					.cacheInMemory(false).cacheOnDisk(true).build();
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					useravatar, options);
		} else {
			String usercode = user.getusercode();
			// The fallback avatar colour comes from the last digit of the user code. A non-digit
			// last character picks none.
			switch (Character.digit(usercode.charAt(usercode.length() - 1), 10)) {
				case 0:
					useravatar.setImageResource(R.drawable.bg_oval_new_0);
					break;
				case 1:
					useravatar.setImageResource(R.drawable.bg_oval_new_1);
					break;
				case 2:
					useravatar.setImageResource(R.drawable.bg_oval_new_2);
					break;
				case 3:
					useravatar.setImageResource(R.drawable.bg_oval_new_3);
					break;
				case 4:
					useravatar.setImageResource(R.drawable.bg_oval_new_4);
					break;
				case 5:
					useravatar.setImageResource(R.drawable.bg_oval_new_5);
					break;
				case 6:
					useravatar.setImageResource(R.drawable.bg_oval_new_6);
					break;
				case 7:
					useravatar.setImageResource(R.drawable.bg_oval_new_7);
					break;
				case 8:
					useravatar.setImageResource(R.drawable.bg_oval_new_8);
					break;
				case 9:
					useravatar.setImageResource(R.drawable.bg_oval_new_9);
					break;
			}
			// Names longer than two characters keep only their last two. For example, "abcde" has
			// length 5, so cnt is 3 and substring(3) gives "de".
			String name = user.getNickname();
			int cnt = 2;
			int len = name.length();
			if (len > 2) {
				cnt = len - 2;
				name = name.substring(cnt);
			}
			avatar_name.setText(name);
		}
		useravatarlay.setVisibility(View.VISIBLE);
	}

	/**
	 * Empty text is ignored. The current address or failure text is then kept.
	 */
	private void setAddressTxt(String addressstr) {
		if (!isNull(addressstr)) {
			int len = addressstr.length();
			String str = addressstr;
			addresstxt.setText(str);
			addresstxt.setVisibility(View.VISIBLE);
			addresstxtContainer.setVisibility(View.VISIBLE);
			// Removes the retry click that setAddressFail installed, so that once an address is
			// shown, only the change-location link opens the point picker.
			addresstxt.setOnClickListener(null);
			setLocationChangeView();
		}
	}

	/**
	 * The change-location link is offered only when the current entry has free_address equal to 1.
	 * It stays hidden when no entry is loaded.
	 */
	private void setLocationChangeView() {
		if (signPunchRule != null) { //有数据 自由打卡才展示
			if (1 == signPunchRule.getFree_address()) {
				changeLocationTx.setVisibility(View.VISIBLE);
			} else {
				changeLocationTx.setVisibility(View.GONE);
			}
		} else {
			changeLocationTx.setVisibility(View.GONE);
		}
	}

	/**
	 * Turns the address line into a retry link. onClick handles R.id.addresstxt with loc_status 2
	 * by starting a new location request.
	 */
	private void setAddressFail() {
		changeLocationTx.setVisibility(View.GONE);
		String str = "位置加载失败，请重试 重新加载>>";
		SpannableString sp = new SpannableString(str);
		// Colours the characters from index 10 to 17, which is the end of the 17-character string,
		// so the trailing link text stands out from the message.
		sp.setSpan(new ForegroundColorSpan(0xFF2DC4B9), 10, 17,
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		addresstxt.setText(sp);
		addresstxt.setVisibility(View.VISIBLE);
		addresstxt.setOnClickListener(this);
		addresstxtContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The chosen point comes back to onActivityResult under request code 1, in the selpoi extra.
	 */
	private void gotoPoiSel() {
		Intent in = new Intent(mappContext, MapPoiActivity.class);
		in.putExtra("has_search", false);
		in.putExtra("titlestr", "位置");
		in.putExtra("rightstr", "确定");
		startActivityForResult(in, 1);
	}

	/**
	 * Posts an informational message about the new sign into the group's conversation. It returns
	 * without sending when the group is not in the local database.
	 */
	private void sendSignNtfMessage() {
		Group group = GroupListDBClient.get(this).select(groupid,
				getLoginUser().getId());
		if (group == null) {
			return;
		}
		InformationNotificationMessage content = InformationNotificationMessage
				.obtain("新签到：" + getLoginUser().getNickname());
		JSONObject jsonObject = new JSONObject();
		try {
			// Extra JSON carried with the message, holding category, group details and the user
			// id. A JSONException is only printed, and whatever keys were added before it are
			// still sent.
			jsonObject.put("category", "9");
			jsonObject.put("groupid", groupid);
			jsonObject.put("groupname", groupname);
			jsonObject.put("groupavatar", group.getgroup_avatar_large());
			// 隐藏notify 字段
			jsonObject.put("is_hidden_notify", "1");
			jsonObject.put("uid", getLoginUser().getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		content.setExtra(jsonObject.toString());
		new ForwardOrShareMessagecontent(this).onMessageForwardOrShare(content,
				group, getLoginUser().getUsername());
	}

	/**
	 * Opens the approval form with the caller's type code and title, preset to come from the sign
	 * screen. With a null group it only shows a toast.
	 */
	private void geToSendApproveNewActivity(Group group, int approveType,
											String title) {
		if (group == null) {
			ToastUtils.showLongToast(this, "你已不在该团队");
		} else {
			Intent intent = new Intent(mContext, SendApproveNewActivity.class);
			intent.putExtra("approve_type", approveType);
			intent.putExtra("title", title);
			intent.putExtra("entry", "3");
			intent.putExtra("fromgroup", false);
			intent.putExtra("fromsign", true);
			intent.putExtra("groupinfo", group);
			intent.putExtra("workgroup_id", group.getGroup_id());
			intent.putExtra("workgroup_name", group.getNickname());
			startActivity(intent);
		}
	}

	/**
	 * When the current entry has photo equal to "1", a punch without at least one photo is
	 * refused.
	 */
	public void setPunchSignDone() {
		if (signPunchRule != null && "1".equals(signPunchRule.getPhoto())) {   //需要拍照但是没拍照
			if (waterPicsAddress == null || waterPicsAddress.isEmpty()) {
				ToastUtils.showLongToast(mContext, "需要拍照备注后才可打卡哦~");
				return;
			}
		}
		doAttendancePunch();
	}

	/**
	 * Subscribes on the main thread, so deletePic can change the list and the adapter directly.
	 * Only events whose type is deletephoto are acted on.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleMessage(JSONObject jsonObject) {
		try {
			if ("deletephoto".equals(jsonObject.getString("type"))) {
				deletePic(jsonObject.getInt("position"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void callBackForServerData(HttpRequest request, String data) {
		switch (request.getId()) {
			case 433:
				doWhenGetTaskidDone(data);
				break;
			case 398:
				doWhenSignPunchDone(data);
				break;
			case 430:
				doWhenGetSignDetailParse(data);
				break;
		}
	}

	/**
	 * Fetches the schedule detail for the task in teamid. The reply arrives as request 430 in
	 * doWhenGetSignDetailParse.
	 */
	private void getSignDetail() {
		String url = addWebSignService("settings/schedule/taskDetail");
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(),
				"settings/schedule/taskDetail");
		params.put("user_id", getLoginUser().getId());
		params.put("task_id", teamid);
		getDataFromServer(new HttpRequest(430, url, params) {
			@Override
			public MResult<BaseResult> parse(JSONObject response) throws RequestException {
				return new MResult<BaseResult>(response) {
					@Override
					public BaseResult parse(JSONObject response) throws RequestException {
						return new BaseResult(response);
					}
				};
			}
		});
	}

	private Timer mTimer;

	/**
	 * On errcode 0 with an object in data, it checks whether the schedule is deleted, disabled or
	 * the user removed, stores the parsed detail, rebuilds the view and starts the one-second
	 * timer. A non-zero errcode only shows errmsg.
	 */
	private void doWhenGetSignDetailParse(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.getInt("errcode") == 0) {
				if (jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject) {
					JSONObject signDetail = jsonObject.getJSONObject("data");
					// Each of the three checks disables punching, tells listeners to drop this
					// task and shows a dialog. show_dialog skips a dialog that is already open, so
					// only the first message that applies appears.
					if ("1".equals(signDetail.getString("schedule_deleted"))) {
						disablePunchFunction();
						show_dialog(mContext, "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
						deleteAttendanceId();
					}
					if ("0".equals(signDetail.getString("schedule_enabled"))) {
						deleteAttendanceId();
						disablePunchFunction();
						show_dialog(mContext, "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
					}
					if (signDetail.getInt("participant_status") == 0) {  //成员状态 0 已删除
						deleteAttendanceId();
						disablePunchFunction();
						show_dialog(mContext, "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
					}
					// A Gson failure is swallowed and keeps any earlier signDetailInfo.
					Gson gson = new Gson();
					try {
						signDetailInfo = gson.fromJson(signDetail.toString(),
								AttendanceSignDetailEntity.class);
					} catch (Exception e) {
					}
					// setSignData checks the same schedule and participant fields again, so a
					// button disabled above stays disabled after this rebuild.
					freshSignInfoView();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mTimer != null) {
								try {
									// A TimerTask can be scheduled only once. On later detail
									// reloads, such as after each punch, this call throws into the
									// empty catch and the first schedule keeps ticking.
									mTimer.schedule(timerTask, 1000, 1000);
								} catch (Exception e) {
								}
							}
						}
					});
				}
			} else {
				ToastUtils.showLongToast(mContext, jsonObject.getString("errmsg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Local broadcast carrying the task id as delete_id, or no extra when teamid is empty.
	 */
	private void deleteAttendanceId() {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.update_attendance_punch");
		if (!TextUtils.isEmpty(teamid)) {
			intent.putExtra("delete_id", teamid);
		}
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
	}

	/**
	 * Rebuilds the log list from the detail and picks the entry the punch button should act on,
	 * then hands it to setSignData. It also sets the caption and today's punch count, and shows
	 * the log link only when count is above zero.
	 */
	private void freshSignInfoView() {
		if (signDetailInfo != null) {
			right.setVisibility(from == 0 ? View.GONE : View.VISIBLE);
			signNameView.setText(signDetailInfo.getSchedule_caption());
			if (signDetailInfo.getPunch_count() > 0) {
				punchCountTextView.setText(String.format(getResources().getString(R.string.sign_punch_count_today), signDetailInfo.getPunch_count()));
			}
			logDetailTx
					.setVisibility(signDetailInfo.getPunch_count() > 0 ? View.VISIBLE
							: View.GONE);
			List<AttendanceSignDetailEntity.PunchLogs> logs = signDetailInfo.getList();
			AttendanceSignDetailEntity.PunchLogs punchLog = null;
			long nowTimeMillions = getCurrentTime();
			// The list is refilled in place because the adapter holds this same list object.
			signLogsList.clear();
			punchPosition = 0;
			for (int i = 0; i < logs.size(); i++) {
				AttendanceSignDetailEntity.PunchLogs logsEntity = logs.get(i);
				int type = 0;
				try {
					type = Integer.parseInt(logsEntity.getType());
				} catch (Exception e) {
				}
				// An entry of type "2" becomes the current entry at once. Its type and status
				// still shape the rows added for it.
				if ("2".equals(logsEntity.getType())) {
					punchLog = logsEntity;
				}
				int status = 0;
				try {
					status = Integer.parseInt(logsEntity.getStatus());
				} catch (Exception e) {
				}
				int proStatus = 0;
				// An unpunched entry is marked with status 3 when it is clearly missed: on a past
				// day with no next entry, or once now reaches its next_time. On the current day
				// with no next entry it stays 0.
				if (status == 0) {
					if (TYPENULL.equals(logsEntity.getNext_type())) {
						if (isTodayDaySign()) {
							//当日暂不处理
						} else {    //历史记录 没打卡就变红色
							proStatus = 3;
						}
					} else {
						if (!isNull(logsEntity.getNext_time()) && nowTimeMillions >= BaseUtil.TransLongTime(logsEntity.getNext_time())) {
							proStatus = 3;
						}
					}
				}
				// Each entry adds a row for its required time, except free entries, and a row for
				// the actual punch when it has one. Free entries record their punch row with the 0
				// flag, other types with 1.
				int currentPunchSize = 0;
				if (2 != type) {
					signLogsList.add(new AttendanceSignLogEntity(logsEntity.getRequire_time(), 0, proStatus, type));
					currentPunchSize++;
				}
				if (status != 0) {  //打卡
					signLogsList.add(new AttendanceSignLogEntity(logsEntity.getPunch().getPunch_time(), 2 == type ? 0 : 1, status, type));
					currentPunchSize++;
				}
				// Until an entry is chosen, its rows are added to the scroll position. An entry is
				// chosen if its require_time is still ahead, if it has no next entry, or if now is
				// before next_time and it is either unpunched or an end-of-work entry not punched
				// normally.
				if (punchLog == null) {
					punchPosition += currentPunchSize;
					if (nowTimeMillions <= BaseUtil.TransLongTime(signDetailInfo.getWork_time() + " " + logsEntity.getRequire_time())) {
						punchLog = logsEntity;
					} else if (TYPENULL.equals(logsEntity.getNext_type())) {
						punchLog = logsEntity;
					} else if (!isNull(logsEntity.getNext_time()) && nowTimeMillions < BaseUtil.TransLongTime(logsEntity.getNext_time())) {
						if (PUNCHEMPTY.equals(logsEntity.getStatus())) { //判定未打卡
							punchLog = logsEntity;
						} else if (WORKEND.equals(logsEntity.getType())) {
							if (!PUNCHNORMAL.equals(logsEntity.getStatus())) {
								punchLog = logsEntity;
							}
						}
					}
				}
				// A free entry moves the scroll target to logs.size() minus 1, an index counted in
				// entries, not rows.
				if (2 == type) {
					punchPosition = logs.size() - 1;
				}
			}
			if (signAdapter != null) {
				signAdapter.notifyDataSetChanged();
				signListView.scrollToPosition(punchPosition);
				Logger.debug(TAG, "移動到位置" + punchPosition);
			}
			// Called with null when no entry qualifies, and setSignData then leaves the button as
			// it was.
			setSignData(punchLog);
		}

	}

	/**
	 * True when the detail's work_time falls on the same calendar day as now. Past days are shown
	 * read-only.
	 */
	private boolean isTodayDaySign() {
		Calendar recordCalendar = BaseUtil.TransCalendar2(signDetailInfo.getWork_time());
		Calendar nowCalendar = Calendar.getInstance();
		return BaseUtil.isSameDay(recordCalendar, nowCalendar);
	}

	/**
	 * Makes the entry current, then picks the button label and style. Before require_time a start
	 * entry is a normal punch and an end entry is styled as an early leave. After it, an unpunched
	 * start is late, an end is a normal off-work punch, and entries already done are disabled.
	 */
	private void setSignData(AttendanceSignDetailEntity.PunchLogs punchLogs) {
		if (punchLogs != null) {
			signPunchRule = punchLogs;
			sign_id = signPunchRule.getId();
			boolean isInSignScop = isInSignPunchScop(signPunchRule);
			long nowTimeMillions = getCurrentTime();
			String tips = "打卡";
			// Resets to the normal style first. A free-type entry keeps this style with the
			// generic label, because the branch below is skipped for it.
			setNormalWorkView();
			if (!WORKFREE.equals(signPunchRule.getType())) {  //不是自由打卡区间
				if (nowTimeMillions <= BaseUtil.TransLongTime(signDetailInfo.getWork_time() + " " + punchLogs.getRequire_time())) {
					if (WORKSTART.equals(punchLogs.getType())) {
						tips = "上班打卡";
						setNormalWorkView();
					} else if (WORKEND.equals(punchLogs.getType())) {
						tips = "早退打卡";
						setUnNormalWorkView();
					}
				}
				else if (PUNCHEMPTY.equals(punchLogs.getStatus())) {
					if (WORKSTART.equals(punchLogs.getType())) {
						tips = "迟到打卡";
						setUnNormalWorkView();
					} else if (WORKEND.equals(punchLogs.getType())) {
						tips = "下班打卡";
						setNormalWorkView();
					}
				}
				else if (TYPENULL.equals(punchLogs.getNext_type())) {
					if (WORKSTART.equals(punchLogs.getType())) {
						tips = "已上班";
						disablePunchFunction();
					} else if (WORKEND.equals(punchLogs.getType())) {
						if (PUNCHNORMAL.equals(punchLogs.getStatus())) {
							tips = "已下班";
							disablePunchFunction();
						} else {
							tips = "下班打卡";
							setNormalWorkView();
						}
					}
				}
				else if (WORKEND.equals(punchLogs.getType())) {
					if (PUNCHNORMAL.equals(punchLogs.getStatus())) {
						tips = "已下班";
						disablePunchFunction();
					} else {
						tips = "下班打卡";
						setNormalWorkView();
					}
				}
			}
			// Disables the button for any non-today record or for a schedule that is disabled,
			// deleted or has removed this user, whatever the time checks above decided.
			boolean currentDaySign = isTodayDaySign();
			if (!currentDaySign || "0".equals(signDetailInfo.getSchedule_enabled())
					|| "1".equals(signDetailInfo.getSchedule_deleted())
					|| signDetailInfo.getParticipant_status() == 0) {
				disablePunchFunction();
			}
			// A free-address entry hides the scope tip. Otherwise the tip shows whether the fix is
			// inside the entry's range, and being outside disables punching.
			if (1 == punchLogs.getFree_address()) {   //自由打卡
				signBtnTipsTextView.setVisibility(View.GONE);
			} else {
				AttendanceSignViewControl.setIsInnerSignScopeView(signBtnTipsTextView, isInSignScop);
				if (!isInSignScop) {
					disablePunchFunction();
				}
			}
			punchTitleView.setText(tips);
			setLocationChangeView();
		}

	}

	/**
	 * The three helpers set clickability together with the background, so the button's look always
	 * matches whether it reacts.
	 */
	private void disablePunchFunction() {
		qdimg.setClickable(false);
		qdimg.setBackgroundResource(R.drawable.bg_att_sign_corner_disable);
	}

	private void setNormalWorkView() {
		qdimg.setClickable(true);
		qdimg.setBackgroundResource(R.drawable.bg_att_sign_corner_normal);
	}

	private void setUnNormalWorkView() {
		qdimg.setClickable(true);
		qdimg.setBackgroundResource(R.drawable.bg_att_sign_corner_late);
	}

	/**
	 * Checks that a fix exists and that ten seconds have passed since the last attempt. It then
	 * uploads the photos first, and the last upload sends the punch, or it sends the punch
	 * directly when there are none.
	 */
	private void doAttendancePunch() {
		if (position == null) {
			ToastUtils.showLongToast(this, "定位失败");
			return;
		}
		long nowTimeMillions = getCurrentTime();
		// lastPunchTime is set before any request, so a failed attempt also starts the ten-second
		// wait. For example, a second tap 4 seconds later gives 4000 ms, which is under 10000, and
		// is refused.
		if (nowTimeMillions - lastPunchTime < 10000) {  //10秒内不可连续打卡
			ToastUtils.showLongToast(this, "10秒内不可连续打卡哟~");
			return;
		}
		lastPunchTime = nowTimeMillions;
		progressbar.setVisibility(View.VISIBLE);
		// Clears mUpPics so the completion count in sendOssFile_qiandao_img starts from zero for
		// this attempt.
		if (!waterPicsAddress.isEmpty()) {
			mUpPics.clear();
			for (int i = 0; i < waterPicsAddress.size(); i++) {
				Log.d("objectKey_s", waterPicsAddress.get(i));
				sendOssFile_qiandao_img(waterPicsAddress.get(i));
			}
		} else {
			sendPunchDataToServer();
		}
	}

	/**
	 * Reads the current Wi-Fi name and BSSID, then posts the punch with the location, the joined
	 * photo keys and the remark as request 398.
	 */
	private void sendPunchDataToServer() {
		getCurWifiInfo();
		String url = addWebSignService("settings/schedule/punch");
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(),
				"settings/schedule/punch");
		params.put("user_id", getLoginUser().getId());
		params.put("httptype", "attendance");
		params.put("device_id", DeviceUtil.getDeviceId(mContext));
		// The caption prefers the chosen place, then the fix's location name, then its site name.
		// The address, latitude and longitude each fall back to position when the saved value is
		// empty.
		params.put("caption", isNull(save_location) ? (isNull(position.getLocationName()) ? position.getSitename() : position.getLocationName()) : save_location);
		params.put("address", isNull(save_address) ? position.getSitename() : save_address);
		params.put("latitude", isNull(save_lat) ? position.getLat() : save_lat);
		params.put("longitude", isNull(save_lng) ? position.getLng() : save_lng);
		params.put("task_id", teamid);
		params.put("mac", wifiCode);
		params.put("ssid", wifiName);
		String images = "";
		if (mUpPics != null && mUpPics.size() > 0) {
			for (int i = 0; i < mUpPics.size(); i++) {
				// Joins the keys with "|". For example, keys k1 and k2 give "k1|k2", and with no
				// photos an empty string is sent.
				images = i == 0 ? images + mUpPics.get(i) : images + "|" + mUpPics.get(i);
			}
		}
		params.put("images", images);
		params.put("remark", ed_remark.getText().toString());
		getDataFromServer(new HttpRequest(398, url, params) {
			@Override
			public BaseResult parse(JSONObject response) throws RequestException {
				return new BaseResult(response);
			}
		});
	}

	private long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * On errcode 0 it confirms with the current time and clears the remark and photo list, then
	 * reloads the detail so the logs and the button reflect the new punch. Other errcodes show
	 * nothing here.
	 */
	private void doWhenSignPunchDone(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.getInt("errcode") == 0) {
				ToastUtils.showLongToast(mContext, "打卡成功\n  " + BaseUtil.getTimeStrFormat("HH:mm:ss"));
				ed_remark.setText("");
				waterPicsAddress.clear();
				qianDaoPicAdapter.notifyDataSetChanged();
				getSignDetail();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	//获取当前wifi信息
	@SuppressLint("WifiManagerLeak")
	public void getCurWifiInfo() {

		// Sends empty strings when Wi-Fi is off. Otherwise it takes the connection's SSID and
		// BSSID.
		WifiManager mWifiManager =  (WifiManager) getSystemService(Context.WIFI_SERVICE);

		if(mWifiManager.isWifiEnabled() ) {
			WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

			// The platform returns the SSID in double quotes when it decodes as UTF-8, and it is
			// sent in that form.
			this.wifiName = isNull(wifiInfo.getSSID()) ? "" : wifiInfo.getSSID();
			String bssid = wifiInfo.getBSSID();
			this.wifiCode = isNull(bssid) ? "" : bssid.toUpperCase();
		} else {
			this.wifiName = "";
			this.wifiCode = "";
		}
	}

	/**
	 * Free-address entries always pass. Otherwise the fix must be within some configured point's
	 * scope, given in hundreds of metres with a default of 3, which is 300 metres. A point whose
	 * coordinates do not parse counts as in range.
	 */
	private boolean isInSignPunchScop(AttendanceSignDetailEntity.PunchLogs punchLogs) {
		boolean isInScope = true;
		if (!(1 == punchLogs.getFree_address())) {  //如果是自由打卡地址就认为合法
			List<AttendanceSignDetailLocationEntity> locations = punchLogs.getLocation();
			isInScope = false;
			if (locations != null) {
				for (AttendanceSignDetailLocationEntity entity : locations) { //算一下打卡点距离
					LatLng latLng = null;
					try {
						latLng = new LatLng(Double.parseDouble(entity.getLatitude()), Double.parseDouble(entity.getLongitude()));
					} catch (Exception e) {
						// The flag stays true for the rest of the loop because later entries can
						// only set it to true.
						isInScope = true;
						continue;
					}
					// With no fix, no distance is measured, so only an unparseable point can make
					// the result true.
					if (position != null) {
						LatLng fixLatLng = new LatLng(Double.parseDouble(position.getLat()),
								Double.parseDouble(position.getLng()));
						if (fixLatLng != null) {
							float distance = AMapUtils.calculateLineDistance(fixLatLng, latLng);
							Logger.debug(TAG, "打卡距离" + distance);
							String range = entity.getScope();
							int scopeRange = 3;  //300米以下
							if (!isNull(range)) {
								try {
									scopeRange = Integer.parseInt(range);
								} catch (Exception e) {
								}
							}
							// For example, a scope of "5" allows 500 metres, so a measured 420
							// metres is inside, and the loop stops at the first point that
							// matches.
							if (distance <= scopeRange * 100) {
								isInScope = true;
								break;
							}
						}
					}
				}
			}
		}
		return isInScope;
	}

	// 提示弹窗
	private void show_dialog(Context context, String msg) {
		// Reuses one dialog and does nothing while it is showing, so a second message is dropped
		// until the first is dismissed.
		if (dlg == null) {
			dlg = new AlertDialog.Builder(context).create();
		}
		dlg.setCanceledOnTouchOutside(true);
		if (!dlg.isShowing()) {
			dlg.show();
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_ok_title);
			TextView tv = (TextView) window.findViewById(R.id.msg);
			tv.setText(msg);
			TextView bt1 = (TextView) window.findViewById(R.id.ok);
			bt1.setText("好的，我知道了");
			bt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
	}

	/**
	 * Asks the server to create or look up the schedule task for the team in groupid. The reply
	 * arrives as request 433.
	 */
	private void getSignTaskId() {
		String url = addWebSignService("settings/schedule/sysCreateScheduleTask");
		HashMap<String, String> params = setSignCommonData(new HashMap<String, String>(),
				"settings/schedule/sysCreateScheduleTask");
		params.put("user_id", getLoginUser().getId());
		params.put("team_id", groupid);
		getDataFromServer(new HttpRequest(433, url, params) {
			@Override
			public BaseResult parse(JSONObject response) throws RequestException {
				return new BaseResult(response);
			}
		});
	}

	/**
	 * A zero task id, a non-zero errcode or bad JSON all show the empty layout. A real id is
	 * stored in teamid, and then locating starts and the notice dialog opens.
	 */
	private void doWhenGetTaskidDone(String data) {
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.getInt("errcode") == 0) {
				JSONObject dataJson = jsonObject.getJSONObject("data");
				int taskid = dataJson.getInt("task_id");
				if (taskid == 0) {
					doWhenGetTaskidFailed();
				} else {
					teamid = String.valueOf(taskid);
					get_loc_M();
					tipForSystemAttendanceRule();
				}
			} else {
				doWhenGetTaskidFailed();
			}
		} catch (JSONException e) {
			doWhenGetTaskidFailed();
			e.printStackTrace();
		}
	}

	/**
	 * Hides the spinner and inflates the empty-state stub, underlining its link text.
	 */
	private void doWhenGetTaskidFailed() {
		progressbar.setVisibility(View.GONE);
		View layout = ((ViewStub) findViewById(R.id.empty_layout)).inflate();
		TextView textView = (TextView) layout.findViewById(R.id.link);
		textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		textView.getPaint().setAntiAlias(true);
	}

	/**
	 * Informational dialog shown after a task id is obtained. It replaces whatever dialog dlg
	 * held.
	 */
	private void tipForSystemAttendanceRule() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok_title);
		TextView title = (TextView) window.findViewById(R.id.msg);
		title.setText("我们将在下个版本“去掉【签到】”入口， \n以后大家签到打卡直接在首页打卡就可以哟~");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道了");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

	/**
	 * Takes a View, which fits a handler set through the layout's onClick attribute. It opens the
	 * help page in the in-app web screen.
	 */
	public void goToInstructionPage(View view) {
		Intent intent = new Intent(mContext, QyxyWebActivity.class);
		intent.putExtra("weburl", "https://docs.example:6443/taste.php/Index/questionList/id/19.html");
		startActivity(intent);
	}

	/**
	 * Created in onCreate before any detail can arrive, and freshSignInfoView still checks it for
	 * null before notifying.
	 */
	private AttendanceSignLogsAdapter signAdapter;
}

/*
 * Shows one day's sign-in locations on an AMap map, either for a whole work group or, when bshowme
 * is set, for the current user alone. Server results for request 382 (group) or 383 (one user)
 * arrive in callBackForServerSucess, which sets the grid origin, groups points into cells with
 * cal_marker and starts addMarkerTask. That task's onPostExecute clears the map, draws the
 * markers, refreshes the info bar and fits the camera to them. In group mode, tapping a user in
 * the bottom strip narrows the map to that user's numbered path, and tapping a marker swaps its
 * icon for a location bubble and sums up the sign-ins in its cell. Avatars not yet in the disk
 * cache are fetched asynchronously and drawn into their markers once loaded.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.DatePicker;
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
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.UserAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.BitmapUtil;
import xtom.frame.util.ToastUtils;

/**
 * Acts as its own location listener, map-load listener and marker-click listener, so the map and
 * the one-shot location fix both call back into this activity.
 */
public class QianDaoTraceActivity extends BaseActivity implements
		AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener{

	public static final float ZOOM_LEVEL = 15.0F;

	private MapView mapView;
	private AMap aMap;

	private ImageButton back;
	private TextView title,infotxt,mytxt,daytxt,hasnumtxt,emptytxt;
	private View day_lay,infolay,userlay,bottomview;

	private RecyclerView mRecyclerView;

	private ArrayList<QianDao> qianList;

	private ArrayList<SimpleUser> userList;

	private ArrayList<SimpleUser> alluserList;

	/**
	 * The pixel sizes are set from dp values in initsome. type is read from the intent.
	 */
	private int type,tpading,text_max_width,polyline_width,map_pading,infoTextSize;

	/**
	 * sel_marker_id is the AMap id of the marker drawn in its selected (location bubble) form, or
	 * null when no marker is selected. sign_date is the day sent with every request and shown in
	 * daytxt.
	 */
	private String workgroup_id, sel_marker_id = null, sign_date, signMemberId, signTeamId;

	private UserAdapter mAdapter;

	/**
	 * aMap_moved turns true once moveCamera has fitted the view to markers. After that, a late
	 * location fix no longer moves the camera.
	 */
	private boolean bshowme,aMap_moved= false;

	private DisplayImageOptions options;
	private DiskCache diskCache;
	/**
	 * Markers still drawn without their avatar. The image listener takes each one out once it has
	 * been redrawn, so a marker is redrawn at most once for each entry.
	 */
	private HashSet<Marker> loadimgs_markers;
	// avatar url -> ids of the markers waiting for it, joined with "&&"
	private HashMap<String,String> loadimgs;
	/**
	 * Runs when ImageLoader finishes an avatar URL requested in addMarkersToMap. Empty start,
	 * failure and cancel callbacks leave those markers with their placeholder circle.
	 */
	private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// For URL u with markers A and B waiting, loadimgs holds "A&&B". Each id is matched
			// against loadimgs_markers and that marker's icon is rebuilt with the loaded bitmap.
			String markerIds = loadimgs.get(imageUri);
			if(isNull(markerIds)){
				loadedImage.recycle();
				return;
			}
			String [] ss = markerIds.split("&&");
			if(ss == null || ss.length==0){
				loadedImage.recycle();
				return;
			}
			if(loadimgs_markers==null || loadimgs_markers.size()==0){
				loadedImage.recycle();
				return;
			}
			for (String id : ss) {
				Marker objm = null;
				for (Marker marker : loadimgs_markers) {
					String mid = marker.getId();
					if(id.equals(mid)){
						objm = marker;
						break;
					}
				}
				if(objm != null){
					renderMarker(objm, loadedImage);
					loadimgs_markers.remove(objm);
				}
			}
			// The loaded bitmap is only used while renderMarker builds each icon, so it is
			// recycled after the loop and also on every early return.
			loadedImage.recycle();
		}
		
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Grid origin for cal_marker, taken from the first sign-in of the latest server result. Every
	 * cell index is relative to it.
	 */
	private double first_lat,first_lng;
	/**
	 * Position in userList of the user picked in the bottom strip, or -1 when the group view shows
	 * everyone. Many methods branch on it being at least 0 to choose one-user drawing.
	 */
	private int last_sel_userindex = -1;
	private UserAdapter.OnItemClickLitener avatarItemClickListener;

	/**
	 * markerList and markerList_oneuser hold one representative sign-in per grid cell.
	 * qianList_oneuser holds all sign-ins of the shown user. qianList_nowsel is what the info bar
	 * counts and what infolay hands to QdListActivity.
	 */
	private ArrayList<QianDao> markerList,markerList_oneuser,qianList_oneuser,qianList_nowsel;

	/**
	 * Kept as a fallback in onMarkerClick when the selected marker cannot be found among the
	 * on-screen markers.
	 */
	private Marker last_sel_marker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. mapView, bshowme, sign_date and workgroup_id
		// are all read right after super.onCreate returns, so they must be filled by then.
		setContentView(R.layout.activity_qdtrace);
		super.onCreate(savedInstanceState);
		get_loc_M();
		initsome();
		// MapView has to receive onCreate before getMap is used in initmap.
		mapView.onCreate(savedInstanceState);
		initmap();
		daytxt.setText(sign_date);
		// Group mode loads the group's members first, because SetUserinfo needs alluserList as
		// soon as the 382 result arrives.
		if (!bshowme) {
			alluserList = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), workgroup_id);
			getGroupTraceList();
			return;
		}
		getUserTraceList(getCurrentUser().getId());
	}
	
	/**
	 * Converts dp to pixels with rounding. At density 2.0 this gives tpading 56, text_max_width
	 * 424, polyline_width 6, map_pading 220 and infoTextSize 30.
	 */
	private void initsome(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		tpading = (int) (28 * dm.density + 0.5f);
		text_max_width = (int) (212 * dm.density + 0.5f);
		polyline_width = (int) (3 * dm.density + 0.5f);
		map_pading = (int) (110 * dm.density + 0.5f);
		infoTextSize = (int) (15 * dm.density + 0.5f);
		options = new DisplayImageOptions.Builder()
		.cacheOnDisk(true).build();
		diskCache = ImageLoader.getInstance().getDiskCache();
		// With no sign_date extra (the "mine" screen opened from mytxt passes none), the day
		// defaults to today's date as formatted by BaseUtil.TransData.
		if(isNull(sign_date))sign_date = BaseUtil.TransData(Calendar.getInstance());
	}
	
	/**
	 * Asks for a single high-accuracy fix without address lookup. The result arrives in
	 * onLocationChanged.
	 */
	private void getLocation(){
		AMapLocationClient mLocationClient = new AMapLocationClient(mappContext);
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(false);
		mLocationClient.setLocationListener(this);
		mLocationOption.setOnceLocation(true);
		mLocationClient.setLocationOption(mLocationOption);
		mLocationClient.startLocation();
	}

	/**
	 * Request code 100 has to match the case handled in onRequestPermissionsResult. If permission
	 * is already granted, location starts at once.
	 */
	private void get_loc_M() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
        } else {
            getLocation();
        }
    }

    @Override
    public void onRequestPermissionsResult(int request_code, String[] permissions, int[] grantResults) {
        switch (request_code) {
            case 100: {
                // When permission is denied, only a toast is shown. The map then stays where it is
                // until markers are drawn and the camera is fitted.
                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    ToastUtils.showLongToastRes(mappContext, R.string.disable_location);
                }
            }
            break;
            default:super.onRequestPermissionsResult(request_code, permissions, grantResults);
        }
    }
	
	
	/**
	 * Request id 382 is the key that callBeforeDataBack, callAfterDataBack and both server
	 * callbacks switch on. Each item of the reply is parsed into a QianDao.
	 */
	public void getGroupTraceList() {
		String url = addSysWebService("system_service.php?action=get_workgroup_track_data_v2");
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("token", getCurrentUser().getToken());
		maps.put("", getVersionString());
		maps.put("workgroup_id", workgroup_id);
		maps.put("sign_date", sign_date);
		HttpRequest request = new HttpRequest(382, url, maps) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<QianDao>(json) {
					@Override
					public QianDao parse(JSONObject joItem) throws RequestException {
						return new QianDao(joItem);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	
	/**
	 * Request id 383 is routed the same way as 382. Every call site passes the current user's id,
	 * which is why the 383 success branch stamps that user's nickname and avatar onto each item.
	 */
	public void getUserTraceList(String uid) {
		String url = addSysWebService("system_service.php?action=get_user_track_data_v2");
		HashMap<String, String> maps = new HashMap<String, String>();
		maps.put("token", getCurrentUser().getToken());
		maps.put("", getVersionString());
		maps.put("workgroup_id", workgroup_id);
		maps.put("user_id", uid);
		maps.put("sign_date", sign_date);
		HttpRequest request = new HttpRequest(383, url, maps) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<QianDao>(json) {
					@Override
					public QianDao parse(JSONObject joItem) throws RequestException {
						return new QianDao(joItem);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Builds synthetic sign-ins around a fixed point, stepping each one a little further in
	 * latitude and longitude. It fills qianList_oneuser when bshowme is set, otherwise qianList.
	 */
	private void testdata(){
		QianDao qianDao = new QianDao();
		qianDao.id = "1";
		qianDao.uid = "867";
		qianDao.lng_d = 117.125038;
		qianDao.lat_d = 36.650684;
		qianDao.location = "";
		qianDao.create_time = "";
		qianDao.avatar = "";
		qianDao.nickname = "";
		if(bshowme){
			qianList_oneuser = new ArrayList<QianDao>();
			for (int i = 1; i <  10; i++) {
				QianDao one = new QianDao(qianDao);
				one.id = i + "";
				one.lat_d += 0.0012 * i;
				one.lng_d += 0.0016 * i;
				if(i > 10){
					one.lat_d -=  0.0018 * (i - 6) ;
				}
				if(i%2 == 0){
					qianDao.location = "";
					qianDao.create_time = "";
				}
				one.lat = one.lat_d + "";
				one.lng = one.lng_d + "";
				qianList_oneuser.add(one);
			}
			return;
		}
		qianList = new ArrayList<QianDao>();
		for (int i = 1; i <  20; i++) {
			QianDao one = new QianDao(qianDao);
			one.id = i + "";
			one.lat_d += 0.0012 * i;
			one.lng_d += 0.0012 * i;
			if(i > 10){
				one.lat_d -=  0.0018 * (i - 10) ;
			}
			if(i%2 == 0){
				qianDao.location = "";
				qianDao.create_time = "";
			}
			if(i%3 != 0){
				if(i%3 == 1){
					qianDao.uid = "142";
					qianDao.avatar = "";
					qianDao.nickname = "";
				}else if(i%3 == 2){
					qianDao.uid = "65";
					qianDao.avatar = "";
					qianDao.nickname = "";
				}
			}
			one.lat = one.lat_d + "";
			one.lng = one.lng_d + "";
			qianList.add(one);
		}
	}
	
	// Groups sign-ins into grid cells relative to the first point; one marker per cell
	private void cal_marker(ArrayList<QianDao>  qianList, ArrayList<QianDao>  markerList, boolean cal_user){
		if(qianList != null && qianList.size() > 0){
			double inl0,inl1;
			int  lat_index ,lng_index;
			for (QianDao qianDao : qianList) {
				inl0 = qianDao.lat_d - first_lat;
				inl1 = qianDao.lng_d - first_lng;
				inl0 = inl0 * 1000;
				inl1 = inl1 * 1000;
				lat_index = (int) inl0;
				lng_index = (int) inl1;
				if(lat_index >= 0)lat_index = (lat_index + 1)/2;
				else lat_index = (lat_index - 1) /2;
				if(lng_index >= 0)lng_index = (lng_index + 1)/2;
				else lng_index = (lng_index - 1) /2;
				
				// The indices are stored on the sign-in itself. show_alluser_sel_info and
				// show_oneuser_sel_info later compare them against the selected marker's cell.
				qianDao.lat_index = lat_index;
				qianDao.lng_index = lng_index;
				if(markerList.size() != 0){
					boolean added = false;
					for (QianDao one_markerList : markerList) {
						if(one_markerList.lat_index == qianDao.lat_index 
								&& one_markerList.lng_index == qianDao.lng_index){
							added = true;
							break;
						}
					}
					if(!added)markerList.add(qianDao);
				}else markerList.add(qianDao);
				
				// Only the group pass fills userList, with distinct uids in order of first
				// appearance. This list backs the bottom avatar strip and the indices used by
				// last_sel_userindex.
				if(cal_user){
					if(userList==null)userList = new ArrayList<SimpleUser>();
					if(userList.size()==0){
						SimpleUser user = new SimpleUser(qianDao.uid, qianDao.uid, qianDao.nickname, qianDao.avatar);
						userList.add(user);
					}else{
						boolean added = false;
						for (SimpleUser simpleUser : userList) {
							if(simpleUser.getClient_id().equals(qianDao.uid)){
								added = true;
								break;
							}
						}
						if(!added){
							SimpleUser user = new SimpleUser(qianDao.uid, qianDao.uid, qianDao.nickname, qianDao.avatar);
							userList.add(user);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies the selected user's entries out of qianList into qianList_oneuser. first_lat and
	 * first_lng are not changed here, so the cell indices the caller recomputes stay consistent
	 * with the group view.
	 */
	private void cal_user_qdlist(){
		if(last_sel_userindex < 0){
			log_e("");
			return;
		}
		if(qianList_oneuser==null)qianList_oneuser = new ArrayList<QianDao>();
		else qianList_oneuser.clear();
		String selected_userid =  userList.get(last_sel_userindex).getClient_id();
		for (QianDao qianDao : qianList) {
			if(qianDao.uid.equals(selected_userid))qianList_oneuser.add(qianDao);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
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
		mytxt = (TextView) findViewById(R.id.mytxt);
		title = (TextView) findViewById(R.id.text_title);
		mapView = (MapView) findViewById(R.id.a_mapview);
		day_lay = findViewById(R.id.day_lay);
		daytxt = (TextView) findViewById(R.id.daytxt);
		infolay = findViewById(R.id.infolay);
		infotxt = (TextView) findViewById(R.id.infotxt);
		userlay = findViewById(R.id.userlay);
		hasnumtxt = (TextView) findViewById(R.id.hasnumtxt);
		mRecyclerView = (RecyclerView) findViewById(R.id.user_recyclerview);
		bottomview = findViewById(R.id.bottomview);
		emptytxt = (TextView) findViewById(R.id.emptytxt);
	}

	@Override
	protected void getExras() {
		// The qianList read from the intent is replaced by the server result whenever a 382 reply
		// arrives.
		type = mIntent.getIntExtra("", 0);
		qianList = mIntent.getParcelableArrayListExtra("qianList");
		bshowme = mIntent.getBooleanExtra("bshowme", false);
		sign_date = mIntent.getStringExtra("sign_date");
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		signMemberId = mIntent.getStringExtra("user_id");
		signTeamId = mIntent.getStringExtra("signteam_id");
	}

	@Override
	protected void setListener() {
		title.setText("");
		mytxt.setVisibility(View.GONE);
		// Opens a second instance of this screen in bshowme mode for the same work group. mytxt is
		// only made visible by addMarkerTask, when everyone is shown.
		mytxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,QianDaoTraceActivity.class);
				intent.putExtra("bshowme", true);
				intent.putExtra("workgroup_id", workgroup_id);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		day_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showdatadialog();
			}
		});
		// Passes the sign-ins behind the current info-bar text: one cell, or all of one user's
		// sign-ins.
		infolay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(mContext,QdListActivity.class);
				intent.putExtra("qianList", qianList_nowsel);
				startActivity(intent);
			}
		});
		avatarItemClickListener = new UserAdapter.OnItemClickLitener() {
			@Override
			public void onItemLongClick(View view, int position) {
			}
			@Override
			public void onItemClick(View view, int position) {
				// Unlike a new selection, deselecting does not rebuild markerList. addMarkerTask
				// sees last_sel_userindex at −1 and redraws the group markers already held in
				// markerList.
				if(last_sel_userindex==position){
					// clicking the selected user again clears the selection
					last_sel_userindex = -1;
					mAdapter.setSel_pos(-1);
					mAdapter.notifyItemChanged(position);
					new addMarkerTask().execute();
					return;
				}
				mAdapter.setSel_pos(position);
				// Both the old and the new item are refreshed so the highlight moves from one to
				// the other.
				if(last_sel_userindex >= 0 ){
					mAdapter.notifyItemChanged(last_sel_userindex);
					mAdapter.notifyItemChanged(position);
				}else{
					mAdapter.notifyItemChanged(position);
				}
				last_sel_userindex = position;
				cal_user_qdlist();
				if(markerList_oneuser==null)markerList_oneuser = new ArrayList<QianDao>();
				else markerList_oneuser.clear();
				cal_marker(qianList_oneuser, markerList_oneuser, false);
				new addMarkerTask().execute();
			}
		};
	}
	
	/**
	 * The null check makes sure listeners and UI settings are applied only once.
	 */
	private void initmap(){
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);
		aMap.getUiSettings().setZoomControlsEnabled(false);
	    aMap.setOnMapLoadedListener(this);
	    aMap.setOnMarkerClickListener(this);
	}
	
	/**
	 * Fits every cell marker of the current mode into view with map_pading pixels of margin on
	 * each side. When there is nothing to show, the camera is left as it is and aMap_moved stays
	 * false.
	 */
	private void moveCamera(){
		ArrayList<QianDao> markers = null;
		if (bshowme || last_sel_userindex >= 0) {
			markers = markerList_oneuser;
		}else{
			markers = markerList;
		}
		if(markers == null || markers.size() <= 0){
			return;
		}
		aMap_moved = true;
		final LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (QianDao qianDao : markers) {
			builder.include(new LatLng(qianDao.lat_d, qianDao.lng_d));
		}
		final CameraUpdate g = CameraUpdateFactory.newLatLngBounds(builder.build(), map_pading);        
		aMap.moveCamera(g);
	}
	
	/**
	 * Draws one marker per cell in group mode. Each marker carries its QianDao as its object,
	 * which onMarkerClick and the info bar read back.
	 */
	private void addMarkersToMap() {
		if(markerList==null || markerList.size() <= 0){
			return;
		}
		for (QianDao qianDao : markerList) {
			LatLng latLng= new LatLng(qianDao.lat_d,qianDao.lng_d);
			View view = renderView(qianDao,false);
			Marker marker = aMap.addMarker(new MarkerOptions()
			.position(latLng)
			.icon(BitmapDescriptorFactory.fromView(view))
			.draggable(false));
			marker.setObject(qianDao);
			marker.setClickable(true);
			// avatar not cached yet: remember the marker so it can be redrawn once loaded
			String urlString = (String) view.getTag();
			if(!isNull(urlString)){
				String id = marker.getId();
				if(loadimgs==null)loadimgs = new HashMap<String, String>();
				String ids = loadimgs.get(urlString);
				if(isNull(ids)){
					loadimgs.put(urlString, id);
				}else{
					String joined = ids + "&&" + id;
					loadimgs.put(urlString, joined);
				}
				if(loadimgs_markers == null)loadimgs_markers = new HashSet<Marker>();
				loadimgs_markers.add(marker);
				view.setTag(null);
			}
		}
		// Every URL collected so far in loadimgs gets a load request. Markers whose avatar came
		// from the disk cache were given a null tag and are not collected.
		if(loadimgs != null && loadimgs.size() > 0){
			Set<String> keys = loadimgs.keySet();
			for (String key : keys) {
				ImageLoader.getInstance().loadImage(key, options, imageLoadingListener);
			}
		}
	}
	
	/**
	 * Builds the marker icon for group mode. is_pos picks the location bubble layout, otherwise
	 * the time label is used. When the text measures wider than text_max_width pixels, a two-line
	 * background with tpading side padding is used.
	 */
	private View renderView(QianDao qianDao,boolean is_pos){
		View infoContent = null;
		TextView timetxt;
		if(is_pos){
			infoContent = getLayoutInflater().inflate(R.layout.custom_info_pos_window, null);
		}else{
			infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}
		timetxt = (TextView) infoContent.findViewById(R.id.timetxt);
		
		ImageView avatarimg = (ImageView) infoContent.findViewById(R.id.avatarimg);
		View color_avatar = infoContent.findViewById(R.id.color_avatar);
		View avatarlay = infoContent.findViewById(R.id.avatarlay);
		boolean dealed = false;
		if(is_pos){
			String pos_text = null;
			TextPaint paint = timetxt.getPaint();
			float f;
			if(!isNull(qianDao.location) && !"".equals(qianDao.location)){
				pos_text = qianDao.location;
				f = paint.measureText(pos_text);
			}else{
				// When location is null or empty, address is measured and shown instead.
				pos_text = qianDao.address;
				f = paint.measureText(pos_text);
			}
			if(f > text_max_width){
				timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
				timetxt.setPadding(tpading, 0, tpading, 0);
			}
			timetxt.setText(pos_text);
		}else{
			// Characters 11 to 15 of create_time, which for a value shaped like yyyy-MM-dd
			// HH:mm:ss is the HH:mm part. A string shorter than 16 characters makes substring
			// throw.
			timetxt.setText(qianDao.create_time.substring(11, 16));
		}
		
		if(!isNull(qianDao.avatar)){
			String urlKey = qianDao.avatar;
			File diskCacheFile = DiskCacheUtils.findInCache(urlKey,diskCache);
			if (diskCacheFile == null) {
				// not cached: the caller loads it asynchronously
				infoContent.setTag(qianDao.avatar);
			}else{
				// The avatar is already in the disk cache, so it is loaded synchronously, made
				// round and shown at once. No follow-up redraw is needed.
				Bitmap bitmap = ImageLoader.getInstance().loadImageSync(qianDao.avatar);
				Bitmap bitmap_rounce = BitmapUtil.toRoundBitmap(bitmap);
				avatarimg.setImageBitmap(bitmap_rounce);
				bitmap.recycle();
				dealed = true;
			}
		}
		
		if(!dealed){
			// no avatar: show a colored circle with the end of the nickname
			ImageView color_img = (ImageView) infoContent.findViewById(R.id.color_img);
			TextView avatar_name = (TextView) infoContent.findViewById(R.id.avatar_name);
			avatarimg.setVisibility(View.GONE);
			color_avatar.setVisibility(View.VISIBLE);
			// The circle colour comes from the uid's last character, so uid "867" gets
			// bg_oval_new_7. A last character that is not a digit makes parseInt throw.
			int last_int = Integer.parseInt(qianDao.uid.substring(qianDao.uid.length()-1));
			switch (last_int) {
			case 0:
				color_img.setImageResource(R.drawable.bg_oval_new_0);
				break;
			case 1:
				color_img.setImageResource(R.drawable.bg_oval_new_1);
				break;
			case 2:
				color_img.setImageResource(R.drawable.bg_oval_new_2);
				break;
			case 3:
				color_img.setImageResource(R.drawable.bg_oval_new_3);
				break;
			case 4:
				color_img.setImageResource(R.drawable.bg_oval_new_4);
				break;
			case 5:
				color_img.setImageResource(R.drawable.bg_oval_new_5);
				break;
			case 6:
				color_img.setImageResource(R.drawable.bg_oval_new_6);
				break;
			case 7:
				color_img.setImageResource(R.drawable.bg_oval_new_7);
				break;
			case 8:
				color_img.setImageResource(R.drawable.bg_oval_new_8);
				break;
			case 9:
				color_img.setImageResource(R.drawable.bg_oval_new_9);
				break;
			default:
				break;
			}
			// "abc" becomes "bc". Names of two characters or fewer are shown whole.
			String str = qianDao.nickname;
			int len = str.length();
			if(len > 2){
				len = len - 2;
				str = str.substring(len);
			}
			avatar_name.setText(str);
		}
		
		return infoContent;
	}
	
	/**
	 * Rebuilds a waiting marker's icon once its avatar has loaded. The marker keeps its selected
	 * bubble form if it is the selected marker, otherwise it gets its time label.
	 */
	private void renderMarker( Marker marker,Bitmap bitmap) {
		QianDao qianDao = (QianDao) marker.getObject();
		boolean selected = false;
		View infoContent = null;
		if(marker.getId().equals(sel_marker_id)){
			selected = true;
			infoContent = getLayoutInflater().inflate(R.layout.custom_info_pos_window, null);
		}else{
			infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
		}
		TextView timetxt = (TextView) infoContent.findViewById(R.id.timetxt);
		ImageView avatarimg = (ImageView) infoContent.findViewById(R.id.avatarimg);
		if(selected){
			String pos_text = null;
			TextPaint paint = timetxt.getPaint();
			float f;
			if(!isNull(qianDao.location) && !"".equals(qianDao.location)){
				pos_text = qianDao.location;
				f = paint.measureText(pos_text);
			}else{
				pos_text = qianDao.address;
				f = paint.measureText(pos_text);
			}
			if(f > text_max_width){
				timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
				timetxt.setPadding(tpading, 0, tpading, 0);
			}
			timetxt.setText(pos_text);
		}else{
			timetxt.setText(qianDao.create_time.substring(11, 16));
		}
		
		bitmap = BitmapUtil.toRoundBitmap(bitmap);
		Bitmap bitmap_rounce = bitmap;
		avatarimg.setImageBitmap(bitmap_rounce);
	    marker.setIcon(BitmapDescriptorFactory.fromView(infoContent));
	}
	
	/**
	 * Draws one numbered marker per cell for a single user and joins them, in list order, with a
	 * dotted polyline polyline_width pixels wide.
	 */
	private void addMarkersToMap_oneuser() {
		PolylineOptions poption = new PolylineOptions();
		if(markerList_oneuser==null ||markerList_oneuser.size() <= 0)return;
		for (QianDao qianDao : markerList_oneuser) {
			LatLng latLng= new LatLng(qianDao.lat_d,qianDao.lng_d);
			View view = renderView_oneuser(qianDao,false);
			Marker marker = aMap.addMarker(new MarkerOptions()
			.position(latLng)
			.icon(BitmapDescriptorFactory.fromView(view))
			.draggable(false));
			marker.setObject(qianDao);
			marker.setClickable(true);
			poption.add(latLng);
		}
		poption.color(Color.argb(255, 255, 148, 0)).setDottedLine(true).width(polyline_width);
		aMap.addPolyline(poption);
	}
	
	private View renderView_oneuser(QianDao qianDao,boolean is_pos){
		View infoContent = null;
		TextView timetxt;
		if(is_pos){
			infoContent = getLayoutInflater().inflate(R.layout.custom_info_oneuser_pos_window, null);
		}else{
			infoContent = getLayoutInflater().inflate(R.layout.custom_info_oneuser_time_window, null);
		}
		TextView indextxt = (TextView) infoContent.findViewById(R.id.indextxt);
		String id = qianDao.id;
		int t = 0;
		// The marker's position in markerList_oneuser is found by matching sign-in id. If no id
		// matches, t ends at the list size and the label becomes 0.
		for (QianDao qiandao_oneuser : markerList_oneuser) {
			if(qiandao_oneuser.id.equals(id))break;
			t++;
		}
		// markers are numbered from the end of the list, capped at 99
		t = markerList_oneuser.size() - t;
		if(t>99)t = 99;
		indextxt.setText(String.valueOf(t));
		timetxt = (TextView) infoContent.findViewById(R.id.timetxt);
		if(is_pos){
			String pos_text = null;
			TextPaint paint = timetxt.getPaint();
			float f;
			if(!isNull(qianDao.location) && !"".equals(qianDao.location)){
				pos_text = qianDao.location;
				f = paint.measureText(pos_text);
			}else{
				pos_text = qianDao.address;
				f = paint.measureText(pos_text);
			}
			if(f > text_max_width){
				timetxt.setBackgroundResource(R.drawable.infowindow_twoline);
				timetxt.setPadding(tpading, 0, tpading, 0);
			}
			timetxt.setText(pos_text);
		}else{
			timetxt.setText(qianDao.create_time.substring(11, 16));
		}
		return infoContent;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 382:
		case 383:
			// Both trace requests show a progress dialog, which callAfterDataBack closes again.
			showProgressDialog("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 382:
		case 383:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 382:
			// SetUserinfo has to run before the origin is taken, so that first_lat and first_lng
			// come from the first entry that survives the filter.
			qianList = ((MResult<QianDao>)result).getObjects();
			SetUserinfo();
			if(qianList!=null&&qianList.size()>0){
				first_lat = qianList.get(0).lat_d;
				first_lng = qianList.get(0).lng_d;
			}
			markerList = new ArrayList<QianDao>();
			// another day's list: its users and no selection
			if(userList!=null)userList.clear();
			last_sel_userindex = -1;
			if(mAdapter!=null)mAdapter.setSel_pos(-1);
			// With an empty or null result, cal_marker adds nothing. The map is then cleared and
			// showbottom shows the empty text.
			cal_marker(qianList, markerList, true);
			new addMarkerTask().execute();
			
			showbottom();
			break;
		case 383:
			qianList_oneuser = ((MResult<QianDao>)result).getObjects();
			// The reply is for the current user, so that user's nickname and avatar are copied
			// onto each entry for the info bar.
			if (qianList_oneuser!=null&&qianList_oneuser.size()>0) {
				User mUser = getCurrentUser();
				for (QianDao g : qianList_oneuser) {
					g.nickname = mUser.getNickname();
					g.avatar = mUser.getAvatar();
				}
			}
			if(qianList_oneuser!=null&&qianList_oneuser.size()>0){
				first_lat = qianList_oneuser.get(0).lat_d;
				first_lng = qianList_oneuser.get(0).lng_d;
			}
			markerList_oneuser = new ArrayList<QianDao>();
			cal_marker(qianList_oneuser, markerList_oneuser, false);
			new addMarkerTask().execute();
			
			showbottom();
			break;
		default:
			break;
		}
	}
	/**
	 * Fills in nickname and avatar from the group's member list by matching uid. Any entry left
	 * without a nickname is removed.
	 */
	private void SetUserinfo(){
		for (QianDao qianDao: qianList) {
			for (SimpleUser gui : alluserList) {
				if (qianDao.uid.equals(gui.getClient_id())) {
					qianDao.nickname = gui.getNickname();
					qianDao.avatar = gui.getAvatar();
					break;
				}
			}
		}
		// drop entries whose user is not in the group
		ArrayList<Integer> al = new ArrayList<Integer>();
		int t = 0;
		for (QianDao qianDao: qianList) {
			if(isNull(qianDao.nickname)){
				al.add(t);
			}
			t++;
		}
		t = al.size();
		if(t > 0){
			// Indices are removed from highest to lowest so that each removal does not shift the
			// ones still waiting. With indices [1, 3], index 3 goes first, then index 1. a is an
			// int, so List.remove(int) removes by position.
			for (t = t-1 ; t >= 0; t--) {
				int a = al.get(t);
				qianList.remove(a);
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 382:
		case 383:
			// Both requests show the server's message. Lists and markers from the previous day
			// stay on the map.
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	public void onMapLoaded() {
		log_w("onMapLoaded ---");
	}

	@Override
	public boolean onMarkerClick(Marker clicked_marker) {
		QianDao qianDao = (QianDao) clicked_marker.getObject();
		if(sel_marker_id==null){
			clicked_marker.setIcon(BitmapDescriptorFactory.fromView(bshowme || last_sel_userindex >= 0 ?renderView_oneuser( qianDao, true):renderView( qianDao,true)));
			sel_marker_id = clicked_marker.getId();
			last_sel_marker = clicked_marker;
		}else if(sel_marker_id.equals(clicked_marker.getId())){
			clicked_marker.setIcon(BitmapDescriptorFactory.fromView( bshowme || last_sel_userindex >= 0 ?renderView_oneuser( qianDao, false):renderView( qianDao,false)));
			sel_marker_id = null;
			last_sel_marker = null;
		}else{
			Marker sel_mark = null;
			// The previously selected marker is looked up by id among the on-screen markers. If it
			// is not there, the stored reference is used instead.
			List<Marker> list = aMap.getMapScreenMarkers();
			if(list != null && list.size() > 0){
				for (Marker objm : list) {
					if(objm.getId().equals(sel_marker_id)){
						sel_mark = objm;
						break;
					}
				}
			}
			if(sel_mark == null)sel_mark = last_sel_marker;
			if(sel_mark != null){
				// deselect the previously selected marker
				QianDao last_sel_qianDao = (QianDao) sel_mark.getObject();
				sel_mark.setIcon(BitmapDescriptorFactory.fromView(bshowme || last_sel_userindex >= 0 ?renderView_oneuser( last_sel_qianDao, false):renderView( last_sel_qianDao,false)));
			}
			clicked_marker.setIcon(BitmapDescriptorFactory.fromView(bshowme || last_sel_userindex >= 0 ?renderView_oneuser( qianDao, true):renderView( qianDao,true)));
			sel_marker_id = clicked_marker.getId();
			last_sel_marker = clicked_marker;
		}
		show_bottom_infoview();
		return true;
	}
	
	/**
	 * In group mode with nobody picked, the bar is hidden when no marker is selected and otherwise
	 * describes the selected cell. In one-user modes it shows either the user's total or the
	 * selected cell's count.
	 */
	private void show_bottom_infoview(){
		if(!bshowme && last_sel_userindex < 0){
			if(sel_marker_id==null){
				infolay.setVisibility(View.GONE);
			}else{
				show_alluser_sel_info();
			}
			return;
		}
		if(sel_marker_id==null){
			show_oneuser_info();
		}else{
			show_oneuser_sel_info();
		}
	}
	
	/**
	 * Gathers every group sign-in in the selected marker's cell, not only the marker's own, into
	 * qianList_nowsel and counts distinct uids. When more than one user signed in there, the user
	 * count is added to the text.
	 */
	private void show_alluser_sel_info(){
		Marker sel_mark = null;
		List<Marker> list = aMap.getMapScreenMarkers();
		if(list != null && list.size() > 0){
			for (Marker objm : list) {
				if(objm.getId().equals(sel_marker_id)){
					sel_mark = objm;
					break;
				}
			}
		}
		if(sel_mark == null)return;
		QianDao seltag = (QianDao) sel_mark.getObject();
		if(qianList == null || qianList.size()<=0)return;
		if(qianList_nowsel == null)qianList_nowsel = new ArrayList<QianDao>();
		else qianList_nowsel.clear();
		Set<String> user_set = new HashSet<String>();
		for (QianDao qianDao : qianList) {
			if(seltag.lat_index == qianDao.lat_index && seltag.lng_index == qianDao.lng_index){
				qianList_nowsel.add(qianDao);
				user_set.add(qianDao.uid);
			}
		}
		String str;
		str = BaseUtil.getString_max6(seltag.nickname, true);
		SpannableString spName ;
		// The count is wrapped in spaces, so 3 sign-ins become " 3 ". s2 is empty, so both spans
		// cover exactly those last three characters.
		String s1 = " "+qianList_nowsel.size()  +" ";
		String s2 = "";
		if(user_set.size()>1){
			str = str + ""+user_set.size()+"\u4eba\u5728\u6b64\u5904\u7b7e\u5230";
			str = str + s1 + s2;
			spName = new SpannableString(str);
			// The count is coloured 0xfffe7a7a, and the size span below sets it to infoTextSize
			// pixels.
			spName.setSpan(new ForegroundColorSpan(0xfffe7a7a),str.length()- s2.length()-s1.length(),str.length() - s2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}else{
			str = str + "";
			str = str + s1 + s2;
			spName = new SpannableString(str);
			spName.setSpan(new ForegroundColorSpan(0xfffe7a7a),str.length()- s2.length()-s1.length(),str.length() - s2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		spName.setSpan(new AbsoluteSizeSpan(infoTextSize),str.length()- s2.length()-s1.length(),str.length() - s2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infotxt.setText(spName);
		infolay.setVisibility(View.VISIBLE);
	}
	/**
	 * With no data the bar is hidden. Otherwise all of the user's sign-ins become qianList_nowsel.
	 * The name prefix is left out on the "mine" screen.
	 */
	private void show_oneuser_info(){
		if(qianList_oneuser==null || qianList_oneuser.size() == 0){
			infolay.setVisibility(View.GONE);
		}else{
			if(qianList_nowsel == null)qianList_nowsel = new ArrayList<QianDao>();
			else qianList_nowsel.clear();
			qianList_nowsel.addAll(qianList_oneuser);
			String str;
			str = bshowme ? "": BaseUtil.getString_max6(qianList_oneuser.get(0).nickname, true);
			SpannableString spName ;
			str = str + "";
			String s1 = " "+qianList_oneuser.size()  +" ";
			String s2 = "";
			str = str + s1 + s2;
			spName = new SpannableString(str);
			spName.setSpan(new ForegroundColorSpan(0xfffe7a7a),str.length()- s2.length()-s1.length(),str.length() - s2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spName.setSpan(new AbsoluteSizeSpan(infoTextSize),str.length()- s2.length()-s1.length(),str.length() - s2.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			infotxt.setText(spName);
			infolay.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same as the group cell summary but limited to qianList_oneuser, and without a distinct-user
	 * count because every entry belongs to one user.
	 */
	private void show_oneuser_sel_info(){
		Marker sel_mark = null;
		List<Marker> list = aMap.getMapScreenMarkers();
		if(list != null && list.size() > 0){
			for (Marker objm : list) {
				if(objm.getId().equals(sel_marker_id)){
					sel_mark = objm;
					break;
				}
			}
		}
		if(sel_mark == null)return;
		QianDao seltag = (QianDao) sel_mark.getObject();
		if(qianList_oneuser == null || qianList_oneuser.size()<=0)return;
		String str;
		str = bshowme ? "": BaseUtil.getString_max6(qianList_oneuser.get(0).nickname, true);
		if(qianList_nowsel == null)qianList_nowsel = new ArrayList<QianDao>();
		else qianList_nowsel.clear();
		for (QianDao qianDao : qianList_oneuser) {
			if(seltag.lat_index == qianDao.lat_index && seltag.lng_index == qianDao.lng_index){
				qianList_nowsel.add(qianDao);
			}
		}
		SpannableString spName ;
		str = str + "";
		String s1 = " "+qianList_nowsel.size()  +" ";
		String s2 = "";
		str = str + s1 + s2;
		spName = new SpannableString(str);
		spName.setSpan(new ForegroundColorSpan(0xfffe7a7a),str.length()- s2.length()-s1.length(),str.length() - s2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spName.setSpan(new AbsoluteSizeSpan(infoTextSize),str.length()- s2.length()-s1.length(),str.length() - s2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		infotxt.setText(spName);
		infolay.setVisibility(View.VISIBLE);
	}
	
	/**
	 * All of its work runs in onPostExecute after an empty background step. Every redraw of the
	 * map, after a server reply or a user tap, goes through this task.
	 */
	private class addMarkerTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// the map and the marker views are touched on the UI thread only
			aMap.clear();
			// aMap.clear removes every marker and the polyline, so any stored selection would
			// point at a marker that no longer exists.
			sel_marker_id = null;
			last_sel_marker = null;
			if(bshowme || last_sel_userindex >=0)addMarkersToMap_oneuser();
			else addMarkersToMap();
			show_bottom_infoview();
			if(!bshowme && last_sel_userindex < 0)mytxt.setVisibility(View.VISIBLE);
			else mytxt.setVisibility(View.GONE);
			// The camera is fitted last, once the markers for the current mode are known. This
			// also sets aMap_moved.
			moveCamera();
		}
	}

	/**
	 * The adapter is created once on userList. The 382 branch clears and refills that same list
	 * rather than replacing it, so later days only need notifyDataSetChanged.
	 */
	private void fill_list(){
		if(userList==null || userList.size()==0)return;
		int size = userList.size();
		hasnumtxt.setText(""+size+"");
		if(mAdapter==null){
			mAdapter = new UserAdapter(this, userList);
			mAdapter.setOnItemClickLitener(avatarItemClickListener);
			LinearLayoutManager llm_horizontal = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
			mRecyclerView.setLayoutManager(llm_horizontal);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * On the "mine" screen the bottom area is hidden when there are sign-ins and shows the empty
	 * text when there are none. In group mode with data, the user strip and count are shown.
	 */
	private void showbottom(){
		if(bshowme){
			if(qianList_oneuser!=null&&qianList_oneuser.size()!=0){
				bottomview.setVisibility(View.GONE);
				return;
			}
			bottomview.setVisibility(View.VISIBLE);
			userlay.setVisibility(View.GONE);
			emptytxt.setText("\u6bcf\u6b21\u7b7e\u5230\uff0c\u90fd\u662f\u52aa\u529b\u7684\u8db3\u8ff9~");
			emptytxt.setVisibility(View.VISIBLE);
			return;
		}
		if(qianList!=null&&qianList.size()!=0){
			bottomview.setVisibility(View.VISIBLE);
			emptytxt.setVisibility(View.GONE);
			fill_list();
			userlay.setVisibility(View.VISIBLE);
			return;
		}
		bottomview.setVisibility(View.VISIBLE);
		userlay.setVisibility(View.GONE);
		emptytxt.setText("\u6682\u65f6\u8fd8\u6ca1\u6709\u5c0f\u4f19\u4f34\u7b7e\u5230\u54df~");
		emptytxt.setVisibility(View.VISIBLE);
	}

	private void showdatadialog() {
		// The picker opens on the day currently in sign_date, as parsed by
		// BaseUtil.TransCalendar2.
		Calendar ca = BaseUtil.TransCalendar2(sign_date);
		int year = ca.get(Calendar.YEAR);
		int monthOfYear = ca.get(Calendar.MONTH);
		int dayOfMonth = ca.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(this, Datelistener, year, monthOfYear, dayOfMonth).show();
	}

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based
			monthOfYear ++;
			// Builds a zero-padded year-month-day string. Month index 2 becomes 3 and is written
			// "03", and day 7 is written "07".
			String dayString = String.valueOf(year) + "-";
			if (monthOfYear < 10) {
				dayString += "0";
			}
			dayString += String.valueOf(monthOfYear) + "-";
			if (dayOfMonth < 10) {
				dayString += "0";
			}
			dayString += String.valueOf(dayOfMonth);
			sign_date = dayString;
			daytxt.setText(dayString);
			// The new day is fetched in the same mode this screen was opened in.
			if(!bshowme)
				getGroupTraceList();
			else
				getUserTraceList(getCurrentUser().getId());
		}
		private void updateDate() {
		}
	};

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The fix is used only when AMap reports error code 0. It centres on the device at zoom 10
		// until markers have been drawn.
		if (amapLocation != null) {
			if (amapLocation.getErrorCode() == 0) {
				// keep the camera on the markers once it has been fitted to them
				if(aMap_moved)return;
				Double geoLat = amapLocation.getLatitude();
				Double geoLng = amapLocation.getLongitude();
				CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(geoLat, geoLng), 10.0f);
				aMap.moveCamera(update);
			}
		}
	}
}

/*
 * Runs a group check-in screen: it locates the device, shows the spot on a fixed map with its
 * street address, lets the user attach up to four watermarked photos, and posts the check-in to
 * the server. Location starts through a permission check and a Wi-Fi prompt. The fix arrives as a
 * broadcast, then moves the camera, whose first settle starts a reverse geocode. That geocode
 * fills the save_* fields that the check-in request sends. After the server accepts the check-in,
 * each photo is uploaded to object storage, and the collected keys go out in a second request tied
 * to the returned sign id. The photos are then deleted from disk.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.MapPoi;

import io.rong.message.InformationNotificationMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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
import org.lanvavo.college.adapter.QianDaoPicAdapter;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.Sign;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;

import xtom.frame.exception.RequestException;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * Screen that collects a location and photos and submits one check-in for the group passed in the
 * launching intent; loc_status and the save_* fields carry the state between the asynchronous
 * location, geocode, upload and request callbacks.
 */
public class QianDaoActivity extends BaseActivity implements View.OnClickListener,AMap.OnCameraChangeListener, 
    GeocodeSearch.OnGeocodeSearchListener {

	private ImageButton back; 		//标题左边按钮
    private Button right; 	  		//标题右边按钮
	private TextView title; 		//标题
    private TextureMapView mapView;
    
    private String groupid;
	private String groupname;
	/**
	 * Launch source from the "from" extra, 0 if absent; the value 2 skips the one-time
	 * introduction dialog.
	 */
	private int from;
	private ImageView  camera;
	private ImageView qdimg;
	private View qddetaillayout;
	private EditText ed_remark;
	private RecyclerView img_rv;
	
	private View useravatarlay;
	private TextView avatar_name;
	private ImageView useravatar;
	private TextView addresstxt;
	ArrayList<Bitmap> bitmaps;
	/**
	 * Local file paths of the watermarked photos from the camera screen, in display order; the
	 * same list backs the thumbnail adapter, so changes must be followed by notifyDataSetChanged.
	 */
	ArrayList<String> waterPicsAddress;
	ArrayList<String> picsAddress;
	QianDaoPicAdapter qianDaoPicAdapter;
	
	
	private ProgressBar progressbar;
	
	private AMap aMap;
    private GeocodeSearch geocoderSearch;
    public final static float ZOOM_LEVEL = 16.0f;	

    private RegeocodeQuery query;
    
    private ImageView seearchPlace;
    
	private List<PoiItem> poitems;

	/**
	 * Single field reused for every dialog on this screen; each new dialog replaces the old
	 * reference, so the delayed dismiss runnables close whichever dialog was shown last.
	 */
	private AlertDialog dlg;

    /**
     * Set to false when a reverse geocode starts and true when its address arrives.
     */
    private boolean addressgetd = false;
    
    /**
     * Stays null until resetCitycode runs; after that it is never null, and it becomes an empty
     * string when no position or city code is known.
     */
    private String citycode = null;
    
    private boolean isWifiEnable = false;
    private boolean isGpsEnable = false;
    /**
     * Set only when the user chooses to turn Wi-Fi on from the prompt, so a Wi-Fi-enabled
     * broadcast starts locating only in answer to that choice.
     */
    private boolean waitWifiEnable=false;


    private WifiManager wifiManager;
    private int loc_status=0;//0 暂时未获取 1 获取中  2失败  3成功
    
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    
    private int select_position;
    
    /**
     * Map centre captured on the first camera settle.
     */
    private LatLng latlng;
    
    private int sendindex;
    
	/**
	 * Coordinates and address text sent with the check-in; filled by the reverse geocode result or
	 * by a POI the user picks, and an empty save_lat blocks submitting.
	 */
	String save_lat;
	String save_lng;
	String save_address;

	String save_location;
    
    /**
     * Object keys of photos that finished uploading; once its size equals the number of photos,
     * the keys are submitted. Reads and writes happen under its own lock because upload callbacks
     * run off the main thread.
     */
    private ArrayList<String> mUpPics=new ArrayList<String>();
	/**
	 * Id returned by the check-in request; it must be set before any photo upload finishes,
	 * because the key submission sends it.
	 */
	private String sign_id;
    
	/**
	 * Calls setContentView before super.onCreate. The fields read below (mapView, from, img_rv,
	 * groupname) are assigned only in findView and getExras, so those must have run by this point.
	 * The receiver listens for both the app's location result action and Wi-Fi state changes. For
	 * launches other than from == 2, a saved preference makes the intro dialog appear only once;
	 * its button then starts locating.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qiandaonew);
		super.onCreate(savedInstanceState);
		
        mapView.onCreate(savedInstanceState);
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
		
		mFilter = new IntentFilter("org.lanvavo.college.location");
		mFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		registerReceiver(mReceiver, mFilter);
		EventBus.getDefault().register(this);
		
		if(from!=2){
			if(!Prefs.getBoolean(mappContext, "sign_with_sn_dialog")){
				first_dialog();
				Prefs.saveBoolean(mappContext, "sign_with_sn_dialog", true);
			}else{
				get_loc_M();
			}
		}else{
			get_loc_M();
		}
		
		LinearLayoutManager manager1 = new LinearLayoutManager(this);
		manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
		img_rv.setLayoutManager(manager1);
		
		bitmaps=new ArrayList<Bitmap>();
		waterPicsAddress=new ArrayList<String>();
		picsAddress=new ArrayList<String>();
		qianDaoPicAdapter=new QianDaoPicAdapter(waterPicsAddress, this);
		img_rv.setAdapter(qianDaoPicAdapter);
		
		
		// With no group name in the intent, the title comes from the locally stored group,
		// preferring its short name and falling back to its nickname; if the group isn't stored,
		// the title is left unchanged.
		if(isNull(groupname)){
			Group tempGroup = GroupListDBClient.get(mContext).select(groupid,getCurrentUser().getId());
			if(tempGroup != null) {
				String group_short_name = tempGroup.getShort_name();
				String real_name;
				if (isNull(group_short_name)) {
					real_name =  tempGroup.getNickname();
				} else {
					real_name = group_short_name;
				}

				title.setText(real_name);
			}
		}
		
		
	}
	
	/**
	 * Asks for fine location with request code 100 when it is not yet granted; the answer comes
	 * back in onRequestPermissionsResult. If permission is already granted, it locates at once.
	 * loc_status is set to 1 after get_loc returns, so it reads "in progress" even while the Wi-Fi
	 * prompt waits.
	 */
	private void get_loc_M(){
		if (ContextCompat.checkSelfPermission( this,Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
        }else{
			get_loc();
			loc_status = 1;
        }
	}
	
	/**
	 * Code 100 is the location request: granted starts locating, and refused marks the location
	 * failed and shows the failure label and avatar. Code 101 is the camera request from
	 * startCamera: granted opens the camera screen with request code 2. Other codes go to the base
	 * class.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            	loc_status = 1;
                get_loc();
            } else {
            	loc_status = 2;
        		renderAvatarView();
				setAddressFail();
				progressbar.setVisibility(View.GONE);
				ToastUtils.showLongToastRes(mappContext,R.string.disable_location );
            }		 
        }else if(requestCode==101){
        	if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
        		Intent intent=new Intent(this,CustomActivity.class);
				intent.putExtra("nickName", getCurrentUser().getNickname());
				startActivityForResult(intent, 2);
        	}else{
                ToastUtils.showLongToastRes(mappContext,R.string.disable_camera );
            }
        }else{
        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
	}
	
	
	/**
	 * Records whether Wi-Fi and GPS are on. Locating starts at once only when Wi-Fi is on;
	 * otherwise the Wi-Fi prompt decides. isGpsEnable only changes the wording of messages here.
	 */
	private void get_loc(){
		wifiManager=(WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		isWifiEnable=wifiManager.isWifiEnabled();
		LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		isGpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if(isWifiEnable){
			loc_status=1;
			progressbar.setVisibility(View.VISIBLE);
			getApplicationContext().nowgetlocation();//开始定位
		}else{
			wifidialog();
		}
	}
	
	   /**
     * 处理广播事件
     * 
     * @param intent
     */
    private void handleEvent(Intent intent) {
        // The location action carries a boolean "success" extra. Success sets up the map and moves
        // it to the stored position. Failure still creates the map if needed, so the fixed map
        // view is ready, and shows the retry label. A Wi-Fi-enabled state restarts locating only
        // when waitWifiEnable was set by the prompt, and clears the flag so the next broadcast is
        // ignored.
        String action = intent.getAction();
        if ("org.lanvavo.college.location".equals(action)) {//定位结果返回
        	boolean suc=intent.getBooleanExtra("success", false);
        	log_w("org.lanvavo.college.location"+" suc ="+suc);
        	if(suc){
        		loc_status=3;
        		progressbar.setVisibility(View.GONE);
        		initmap();
        	}else{
        		loc_status=2;
        		progressbar.setVisibility(View.GONE);
        		
        		if(aMap==null){
        			aMap = mapView.getMap();
    		        setUpMap();
        		}
        		renderAvatarView();
				setAddressFail();
				ToastUtils.showLongToastRes(mappContext,R.string.disable_location );				
        	}
        }else if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
        	switch(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)){
        	case WifiManager.WIFI_STATE_ENABLED://开启了
        		if (waitWifiEnable){
        			waitWifiEnable=false;
        			loc_status=1; progressbar.setVisibility(View.VISIBLE);//正在定位
        			getApplicationContext().nowgetlocation();
        			String msg ;
        			if(isGpsEnable){msg = "WIFI"+"已开启";}else{msg = "WIFI"+"已开启，户外定位"+ "建议打开GPS";}
        			Toast toast=Toast.makeText(mappContext,msg,Toast.LENGTH_LONG);
        			toast.setGravity(Gravity.CENTER, 0, 0);
        			toast.show();
        		}
        		break;
        	default:
        		break;
        	}
        }
      
    }
	
    
    /**
     * The map view gets each lifecycle call of the activity, as the map SDK's TextureMapView
     * requires.
     */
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

    /**
     * Unregisters the broadcast receiver and the EventBus subscriber that onCreate registered,
     * before the base class and the map tear down.
     */
    @Override
    protected void onDestroy() {
    	if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
		EventBus.getDefault().unregister(this);
    	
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

	/**
	 * Looks up every view; the right title button is hidden because this screen has no right-hand
	 * action.
	 */
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		
		right.setVisibility(View.GONE);
		
        mapView = (TextureMapView) findViewById(R.id.a_mapview);
		camera = (ImageView) findViewById(R.id.camera);
		qdimg = (ImageView) findViewById(R.id.qdimg);
		qddetaillayout = findViewById(R.id.qddetaillayout);
		ed_remark=(EditText)findViewById(R.id.ed_remark);
		img_rv=(RecyclerView)findViewById(R.id.img_rv);
		
		useravatarlay = findViewById(R.id.useravatarlay);
		
		avatar_name = (TextView) findViewById(R.id.avatar_name);
		useravatar = (ImageView) findViewById(R.id.useravatar);

		addresstxt = (TextView) findViewById(R.id.addresstxt);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	/**
	 * Reads the group id, optional group name, and launch source from the launching intent.
	 */
	@Override
	protected void getExras() {
		groupid = mIntent.getStringExtra("groupid");
		groupname = mIntent.getStringExtra("groupname");
		from=mIntent.getIntExtra("from", 0);
	}

	@Override
	protected void setListener() {
		if(!isNull(groupname)){
			title.setText(groupname);}
		
	    back.setOnClickListener(this);
	    right.setVisibility(View.GONE);
	    qdimg.setOnClickListener(this);;
		camera.setOnClickListener(this);
		addresstxt.setOnClickListener(this);
		
	}

	/**
	 * The address label acts on loc_status: after a fix it opens the POI picker to adjust the
	 * spot, and after a failure it relocates only when there is a network. The check-in button is
	 * refused while locating, after a failure, or before any coordinates are saved. Otherwise it
	 * disables itself so a second tap can't send a duplicate, and it is re-enabled when request
	 * 181 ends.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.addresstxt:
			if(loc_status==3){//成功后
				gotoPoiSel();
			}else if(loc_status==2){//定位失败后，有网络则重新定位
				if(hasNetWork()){
					loc_status=1; progressbar.setVisibility(View.VISIBLE);//正在定位
					getApplicationContext().nowgetlocation();
				}
			}
			break;
		case R.id.qdimg://签到，去调web server
			if(loc_status==1){
				ToastUtils.showLongToast(this,"正在获取位置，请稍候!");
			}else if(loc_status==2){
				ToastUtils.showLongToast(this,"位置加载失败，请刷新位置后再签到!");
			}else if(isNull(save_lat)){
				ToastUtils.showLongToast(this,"正在获取位置，请稍候!");
			}else{
				v.setEnabled(false);
				saveloc();
			}
			break;
		case R.id.camera:	
			startCamera();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uploads one photo under the "workgroup_sign/" prefix and shows a progress dialog for it.
	 * Callbacks run on the storage client's threads, so the failure toast is posted to the UI
	 * thread. A failed upload never adds a key, so the count never reaches the photo total and no
	 * key submission is sent.
	 */
	private void sendOssFile_qiandao_img(String path){
		showProgressDialog(R.string.uploading);
		sendFileToOss("workgroup_sign/",path,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {

			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				log_w("send file ok");
				cancelProgressDialog();
				
				String objectKey=request.getObjectKey();
				// The uploads finish on the storage client's threads, often at once: one at a time
				// here, so that no key is lost and the last one sends them.
				synchronized (mUpPics) {
					mUpPics.add(objectKey);
				
					if(mUpPics.size()==waterPicsAddress.size()){
						sendQiandaoImg();
					}
				}
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				cancelProgressDialog();
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						ToastUtils.showLongToast(mContext,"无网络连接，请检查网络设置");
					}});
				
		        if (clientException != null) {
		            // 本地异常如网络异常等
		        	log_w("clientExcepion ="+clientException.getMessage());
		        }
		        if (serviceException != null) {
		            // 服务异常
		        	log_w("serviceException ="+serviceException.getMessage());
		        }
			}
		});
	}
	
	/**
	 * Sends request 307 with the token, sign_id and each uploaded key as an indexed field; for
	 * example, two keys become images[0] and images[1]. The request is set to try two times.
	 */
	private void sendQiandaoImg(){
		//提交已上传图片的key
		String url = addSysWebService("system_service.php?action=save_workgroup_sign_image");
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("token", getToken());
		map.put("sign_id", sign_id);
		
		if (mUpPics!=null && mUpPics.size()>0) {
			for (int i = 0; i<mUpPics.size();i++) {
                map.put("images["+i+"]", mUpPics.get(i));
            }
		}
		
		HttpRequest request = new HttpRequest(307,url,map){
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json)throws RequestException {
						return new BaseResult(json);
					}};
			}
		};
		request.setTryTimes(2);
		getDataFromServer(request);
	}
	
	/**
	 * Sends check-in request 181 with the group, coordinates, location name, device serial and the
	 * remark text. The address field falls back to the location text when no separate address is
	 * saved, for example after a POI with an empty address.
	 */
	private void saveloc(){
		String url = addSysWebService("system_service.php?action=add_workgroup_sign");
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", groupid);
		map.put("lng", save_lng);
		map.put("lat", save_lat);
		map.put("location", save_location);
		if (isNull(save_address)) {
			map.put("address", save_location);
		} else {
			map.put("address", save_address);
		}
		map.put("device_sn", DeviceUtil.getDeviceSn(mContext));
		map.put("remark", ed_remark.getText().toString());
		
		getDataFromServer(new HttpRequest(181,url,map){
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Sign>(json) {
					@Override
					public Sign parse(JSONObject json)throws RequestException {
						return new Sign(json);
					}};
			}
		});
	}
	
	/**
	 * Posts a hidden system notice "新签到：<nickname>" into the group's conversation, only when the
	 * group is in the local database. The JSON extra marks it with category "9", the group
	 * details, the hide flag and the sender's uid. A JSONException during building is only
	 * printed, and the notice is still sent with whatever fields were added.
	 */
	private void sendSignNtfMessage(){
		Group group= GroupListDBClient.get(this).select(this.groupid, getCurrentUser().getId());
		
		//发消息
		if(group!=null){
			//系统通知用InformationNotificationMessage
			InformationNotificationMessage imgTextMsg=InformationNotificationMessage.obtain("新签到："+getCurrentUser().getNickname());	
			//用extra标明属于哪一类消息
			JSONObject jsonObj=new JSONObject();
			try{
				jsonObj.put("category", "9");
				jsonObj.put("groupid", this.groupid);
				jsonObj.put("groupname", this.groupname);
				jsonObj.put("groupavatar", group.getgroup_avatar_large());
				jsonObj.put("is_hidden_notify", "1");//把隐藏消息的标识加到消息
				jsonObj.put("uid", getCurrentUser().getId());
				}catch(JSONException e){
					e.printStackTrace();
				}
			imgTextMsg.setExtra(jsonObj.toString());
			ForwardOrShareMessagecontent task=new ForwardOrShareMessagecontent(this);
			task.onMessageForwardOrShare(imgTextMsg,group,getCurrentUser().getUsername());
		}
	}

	/**
	 * Shows a waiting dialog before request 9 and before check-in request 181; other ids, such as
	 * 307, show nothing.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch(httpRequest.getId()){
		case 9:
			showProgressDialog("正在上传图片");
			break;
		case 181:
			showProgressDialog("请稍后");
			break;
		}
	}

	/**
	 * Closes the waiting dialog after request 9 or 181. For 181 it also re-enables the check-in
	 * button whether the request succeeded or not.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch(httpRequest.getId()){
		case 9:
			cancelProgressDialog();
			break;
		case 181:
			cancelProgressDialog();
			qdimg.setEnabled(true);
			break;
		}
	}

	/**
	 * For 181, the sent lat, lng and location are copied from the request parameters into mIntent,
	 * which becomes the activity result. An issame() value of "0" shows the device-mismatch
	 * dialog. Any other value shows the success dialog, which closes itself and finishes after 2
	 * s. sign_id is stored before the uploads start, then each photo is uploaded, the group is
	 * notified, and the "signDone" flag is saved. With no photos, request 307 is never sent.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult baseResult) {
		switch(httpRequest.getId()){
		case 181:
			Sign sign = (Sign) ((MResult<?>) baseResult).getObjects().get(0);
			
			HashMap<String, String> map = httpRequest.getParams();
			
			String lat = map.get("lat");
			String lng = map.get("lng");
			String location = map.get("location");
			mIntent.putExtra("lat", lat);
			mIntent.putExtra("lng", lng);
			mIntent.putExtra("location", location);
			
			String sameSn = sign.issame();
			if ("0".equals(sameSn)) {
				device_nosame_dialog();	
			}else {
				success_dialog("签到成功");
			}
			
			sign_id=sign.getSign_id();
			
			for (int i = 0; i<waterPicsAddress.size(); i++) {
				Log.d("objectKey_s", waterPicsAddress.get(i));
				sendOssFile_qiandao_img(waterPicsAddress.get(i));
			}
			
			sendSignNtfMessage();
			sendnewwork_broadcast();
			Prefs.saveBoolean(mContext,"signDone", true);
			break;
		// After the keys are accepted, the local watermarked files are deleted; the path list
		// itself is left as is.
		case 307:
			for (int i = 0; i<waterPicsAddress.size(); i++) {
				File file = new File(waterPicsAddress.get(i));
				file.delete();//签到上传图片后就删除，不保存到相册
			}
			break;
		}
	}
	
	/**
	 * Only the check-in request needs failure handling here: the button is made usable again.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult baseResult) {
		switch(httpRequest.getId()){
		case 181:
			qdimg.setEnabled(true);
			break;
		}
	}
	
	/**
	 * Tells other screens in this process, through a local broadcast, that this group has a new
	 * check-in.
	 */
	private void sendnewwork_broadcast(){
		Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.group.sign");
        intent.putExtra("workgroup_id",groupid);
        LocalBroadcastManager.getInstance(QianDaoActivity.this).sendBroadcast(intent);
	}


	/**
	 * Lets only the first camera settle trigger a reverse geocode; later moves, such as one after
	 * picking a POI, do not overwrite the saved address.
	 */
	boolean move_first=true;
	private Position position;
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

	}

	/**
	 * The first settle after initLocation moves the camera gives the device's position. Its centre
	 * is geocoded, and move_first is cleared whether or not that branch ran.
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if(move_first){
        	latlng = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);
        	LatLonPoint latlonPoint = new LatLonPoint(cameraPosition.target.latitude,cameraPosition.target.longitude);
            log_w("latitude = "+cameraPosition.target.latitude+". lon = "+cameraPosition.target.longitude);
            
            addressgetd = false;
            getAddress(latlonPoint);
        }
        move_first=false;
	}

    /**
     * Forward geocoding result: when rCode is 0 and there is at least one match, the camera
     * animates to the first match at ZOOM_LEVEL.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        convertToLatLng(address.getLatLonPoint()), ZOOM_LEVEL));
            } 
        } 
    }

    /**
     * 将LatLonPoint转为LatLng
     */
    public static LatLng convertToLatLng(LatLonPoint point) {
        // Copies latitude and longitude into the map SDK's LatLng type.
        LatLng latlng = new LatLng(point.getLatitude(), point.getLongitude());
        return latlng;
    }

    /**
     * Accepts a result only when rCode is 1000 and its query equals the latest stored query, so an
     * older, slower reply cannot overwrite newer data. The saved coordinates come from the query
     * point, not the address. The formatted address serves as both the address and the location
     * name.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
    	log_w("onRegeocodeSearched  rCode="+rCode);
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeQuery().equals(query)) {
                RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                String address = regeocodeAddress.getFormatAddress();
                
                addressgetd=true;

				save_lat=String.valueOf(query.getPoint().getLatitude());
				save_lng=String.valueOf(query.getPoint().getLongitude());
				save_address = address;
				save_location=address;
                
                renderAvatarView();
                setAddressTxt(address);
            }
        } 
    }
    
    /**
     * Shows a non-cancellable dialog with msg, then posts runnable2 on the title view to close it
     * and finish with mIntent as the result 2000 ms later.
     */
    private void success_dialog(String msg){
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_qd_suc);
		
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(msg);
		this.title.postDelayed(runnable2, 2000);
	}
    
	/**
	 * Dismisses the current dialog and ends the screen with RESULT_OK and mIntent, which carries
	 * the check-in's lat, lng and location.
	 */
	private Runnable runnable2 = new Runnable(){
		   @Override
		   public void run() {
			    if(dlg!=null){
			    	dlg.dismiss();
			    }
				setResult(RESULT_OK, mIntent);
				finish();
		   }
		};

	/**
	 * Dismisses the current dialog without finishing.
	 */
	private Runnable runnable4 = new Runnable(){
		   @Override
		   public void run() {
			    if(dlg!=null){
			    	dlg.dismiss();
			    }
		   }
		};
	
	/**
	 * Wi-Fi prompt, worded by whether GPS is on. Cancel tries network location when a network
	 * exists; otherwise it marks the location failed and still sets up the map. "开启" turns Wi-Fi
	 * on and sets waitWifiEnable, so the Wi-Fi-enabled broadcast in handleEvent starts the
	 * location.
	 */
	private void wifidialog(){
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		if(isGpsEnable){
			msg.setText("打开WIFI和GPS提升定位精确度，签到位置更准确。");
		}else{
			msg.setText("打开WIFI提升定位精确度，签到位置更准确。");
		}
		
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				if(hasNetWork()){//有网络，使用网络定位
					loc_status=1; progressbar.setVisibility(View.VISIBLE);//正在定位
					getApplicationContext().nowgetlocation();
				}else{
					loc_status=2;//失败
					if(aMap==null){
	        			aMap = mapView.getMap();
	        		    setUpMap();
	        		}
	        		renderAvatarView();
					setAddressFail();
					progressbar.setVisibility(View.GONE);
				}
			}});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("开启");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
    			progressbar.setVisibility(View.VISIBLE);//正在定位
				waitWifiEnable=true;
				wifiManager.setWifiEnabled(true);
			}});
	}
	
	/**
	 * One-time introduction of the watermark camera and device-number record; its only button
	 * dismisses it and starts the location flow, so locating waits for this tap.
	 */
	private void first_dialog(){
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok2);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText("瞄瞄签到防作弊功能来啦!");
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("签到时增加水印相机，导出的签到记录中增加手机设备号信息，双重防作弊呦~");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道啦");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				get_loc_M();
			}});
	}

	/**
	 * Shown when the server reports that the device differs from the last check-in's. It can be
	 * cancelled by touching outside, and its button finishes with mIntent as the result, like the
	 * success path.
	 */
	private void device_nosame_dialog(){
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok3);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("与您上一次签到设备不符，");
		TextView msg2 = (TextView) window.findViewById(R.id.msg2);
		msg2.setText("会将设备号记录到");
		TextView msg3 = (TextView) window.findViewById(R.id.msg3);
		msg3.setText("签到记录的导出数据中");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道啦");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				setResult(RESULT_OK, mIntent);
				finish();
			}});
	}
    ///////////////////////////////////////以下是对地图的处理
	private void initmap() {
        // Creates and configures the map once, then centres it on the stored position on every
        // call.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        initLocation();
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
    	// Turns off the location button, zoom controls and all gestures so the user can't move the
    	// map; the only way to change the spot is the POI picker. It also registers this activity
    	// for camera changes.
    	UiSettings uis=aMap.getUiSettings();
    	uis.setMyLocationButtonEnabled(false);
    	uis.setZoomControlsEnabled(false);
    	uis.setAllGesturesEnabled(false);//禁用所有手势
    	
        aMap.setOnCameraChangeListener(this);
    }


	/**
	 * Moves the camera to the stored position at zoom 16, which fires onCameraChangeFinish. Both
	 * branches parse the same strings, so a "0" coordinate is still used as 0.0. A string that
	 * isn't a number makes parseDouble throw, and the catch leaves the camera unmoved, so no
	 * geocode starts.
	 */
	private void initLocation() {
		position=getPosition();
        if(position!=null){
        	String lat=position.getLat();
        	String lng=position.getLng();
        	boolean hasLat=!isNull(lat) && !"0".equals(lat);
        	boolean hasLng=!isNull(lng) && !"0".equals(lng);
            try {
            	LatLng location= null;
            	if(hasLat && hasLng){
            		location = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            	}else{
            		location = new LatLng(Double.parseDouble(position.getLat()) , Double.parseDouble(position.getLng()));
            	}
            	aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 16));
			} catch (NumberFormatException e) {
				
			}
        }
	}

    /**
     * 响应地理编码
     */
    public void getAddress(LatLonPoint latLonPoint) {
		// Starts an asynchronous reverse geocode within 200 m. The query is kept so that
		// onRegeocodeSearched can match its reply to the latest request.
		query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);//latLonPoint 坐在位置，200查询范围,GeocodeSearch.AMAP
		geocoderSearch.getFromLocationAsyn(query);										// 设置异步逆地理编码请求
    }
    
    /**
     * Fills citycode only while it is still null, so an empty string from an earlier attempt is
     * not looked up again.
     */
    private void isNullCityCode(){
    	if(citycode==null){
    		resetCitycode();
    	}
    }
    
    /**
     * Takes the city code from the stored position, using an empty string when there is no
     * position or code.
     */
    private void resetCitycode(){
    	Position position =getPosition();
        if(position!=null){
        	citycode=position.getCityCode();
        	if(citycode ==null){
        		citycode="";
        	}
        }else{
        	citycode="";
        }
    }
    
    
    /**
     * Allows at most four photos. It asks for the camera permission with code 101 when missing;
     * otherwise it opens the camera screen with request code 2, passing the nickname, whose
     * returned path is added in onActivityResult.
     */
    public void startCamera() {
    	if(waterPicsAddress.size()>=4){
    		ToastUtils.showLongToast(this,"只能添加4张图片!");
    	}else{

			if (ContextCompat.checkSelfPermission( this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},101);
			}else{
				Intent intent=new Intent(this,CustomActivity.class);
				intent.putExtra("nickName", getCurrentUser().getNickname());
				startActivityForResult(intent, 2);
			}

    	}
    		}
    
	/**
	 * Receives EventBus JSON messages on the main thread; only type "deletephoto" with an integer
	 * "position" removes a photo, and a missing key is caught and printed.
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

	/**
	 * Deletes the file at position, removes its path and refreshes the list, hiding it when the
	 * last photo is gone. The index must be valid in waterPicsAddress.
	 */
	public void deletePic(int position) {
		File file=new File(waterPicsAddress.get(position));
		file.delete();

		waterPicsAddress.remove(position);
		qianDaoPicAdapter.notifyDataSetChanged();

		if (waterPicsAddress.size()==0) {
			img_rv.setVisibility(View.GONE);
		}
	}
	
	public void showBigPics(int position){
		ArrayList imgViews = qianDaoPicAdapter.getAllView();
		
		ArrayList infos=new ArrayList();
		
		int i=0;
		for (String filePath : waterPicsAddress) {
			infos.add(getImageInfos((ImageView) imgViews.get(i), "file://"+filePath, ""));
			i++;
		}
		startToShowPicAnimationActivity(position,infos, false);
	}

	/**
	 * Runs only for RESULT_OK. Code 1 is a POI pick: the label shows the POI name, or its address
	 * when the name is empty. The camera moves there, and the save_* fields are replaced, with the
	 * location falling back to the address. Code 2 appends the watermarked photo path from the
	 * camera screen and shows the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 1:
				if(data!=null && data.hasExtra("selpoi")){
					MapPoi mapPoi=data.getParcelableExtra("selpoi");
					
					if(isNull(mapPoi.getName())){
						setAddressTxt(mapPoi.getAddress());
					}else{
						setAddressTxt(mapPoi.getName());
					}
					
					LatLng poiloc=new LatLng(mapPoi.getLat() , mapPoi.getLng());
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(poiloc));

					save_lat=String.valueOf(mapPoi.getLat());
					save_lng=String.valueOf(mapPoi.getLng());
					save_address = mapPoi.getAddress();
					save_location=mapPoi.getName();
                    if (isNull(save_location)) {
                        save_location=save_address;
                    }
				
				}
				
				break;
			case 2:
				img_rv.setVisibility(View.VISIBLE);
				
				String  picsAddressa= data.getStringExtra("picPath");
				
				waterPicsAddress.add(picsAddressa);
				qianDaoPicAdapter.notifyDataSetChanged();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Appends " 微调>>", five characters, and colours just that suffix. For example, "ABC" has
	 * length 3, so the span covers indices 3 to 8. Empty or null text leaves the label unchanged.
	 */
	private void setAddressTxt(String text){
		if(!isNull(text)){
			int count=text.length();
			StringBuffer sb=new StringBuffer(text);
			sb.append(" 微调>>");
			SpannableString sp = new SpannableString(sb.toString());
			sp.setSpan(new ForegroundColorSpan(0xff2dc4b9), count, count+5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);		
			addresstxt.setText(sp);
			addresstxt.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The message "位置加载失败，请重试" is 10 characters and " 重新加载>>" is 7, so count 10 and count+7 colour
	 * only the tappable suffix. Changing either string needs these numbers changed too.
	 */
	private void setAddressFail(){
		StringBuffer sb = new StringBuffer();
		sb.append("位置加载失败，请重试");
		sb.append(" 重新加载>>");
		int count=10;
		SpannableString sp = new SpannableString(sb.toString());
		sp.setSpan(new ForegroundColorSpan(0xff2dc4b9), count, count+7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);		
		addresstxt.setText(sp);
		addresstxt.setVisibility(View.VISIBLE);
	}
	
    /**
     * Shows the user's avatar as a round image loaded with disk caching only. Without an avatar, a
     * coloured background is picked from the user code, and the last two characters of the
     * nickname are shown; for example, "abcd" shows "cd".
     */
    private void renderAvatarView(){
    	User user =  getCurrentUser();
    	
    	boolean ishasavatar=!isNull(user.getAvatar());
    	if(ishasavatar){
        	//加载图像
    		DisplayImageOptions options = new DisplayImageOptions.Builder()
			.displayer(new OvalBitmapDisplayer()) // 设置成圆形图片
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.build();
    		ImageLoader.getInstance().displayImage(user.getAvatar(), useravatar, options);
    	}else{
	        String usercode  = user.getusercode();
			// The last character of usercode, a digit from 0 to 9, picks one of ten background
			// drawables; a non-digit picks none.
			int numindex = Character.digit(usercode.charAt(usercode.length()-1), 10);
			switch(numindex){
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
			default:
				break;
			}
			String showname = user.getNickname();
			int  length = showname.length();
			if(length>2){
				showname = showname.substring(length-2);
			}
			avatar_name.setText(showname);
    	}
    	useravatarlay.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Opens the POI picker without search, titled "位置" with a "确定" button; its choice returns
	 * through onActivityResult with request code 1.
	 */
	private void gotoPoiSel() {
		Intent intent=new Intent(mappContext,MapPoiActivity.class);
		intent.putExtra("has_search", false);
		intent.putExtra("titlestr", "位置");
		intent.putExtra("rightstr", "确定");
		startActivityForResult(intent, 1);
	}
	
}

/*
 * Hosts the attendance H5 pages in the web container inherited from CommonWebActivity and answers
 * the page's bridge calls, which otherMothdForH5 dispatches by method name. Most calls reply at
 * once through a CompletionHandler taken from jsApi. Others open a picker, dialog or another
 * activity and reply later, from the picker callback or from onActivityResult keyed by request
 * code. Location checks are asynchronous: getLocationAttendance asks for a fix, the result returns
 * as a broadcast handled in handleEvent, and locsuccess or locfailed compares it with targets
 * stored earlier in targetJson or targetJsonArray. Two receivers registered in onCreate and
 * removed in onDestroy also carry reload and close requests between instances.
 */
package org.lanvavo.college.attendance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.brirobex.filemanager.OssManager;
import com.brirobex.selectuser.SelectUserHelper;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;
import com.guideview.GuideBuilder;
import com.guideview.GuideRect;
import com.guideview.GuideShape;
import com.guideview.component.Component;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.activity.ExportSignActivity;
import org.lanvavo.college.activity.SelMemberFragmentActivity;
import org.lanvavo.college.activity.StoreSignActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.ListCategory;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.pictimeview.MyDatePicker;
import org.lanvavo.college.view.pictimeview.SinglePicker;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.exception.RequestException;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 考勤系列 web容器
 */
public class AttendanceManagementActivity extends CommonWebActivity {

    /**
     * Title bar text. It is filled from the "title" extra in setListener, from the page through
     * setTitleFromH5 only when that extra is empty, from h5SetTitleName, and it is cleared in
     * loadUrlFailed.
     */
    private TextView title;
    private ImageButton left;

    private int type = 1605;
    private int subtype = 0;
    /**
     * Becomes true when the page calls h5StopLeftDefalt, and nothing resets it. From then on the
     * back key and the title's left button call the page's h5clickLeft handler instead of
     * finishing the activity.
     */
    private boolean h5KeyBackEnable = false;

    /**
     * 选择考勤地点的请求码
     */
    private final int CODE_LOCATION = 216;
    /**
     * 考勤范围预览的code
     */
    private final int CODE_LOCATION_PREVIEW = 217;
    /**
     * Title passed in the intent. When it is non-empty it wins over titles the page reports
     * through setTitleFromH5.
     */
    private String titleStr;
    /**
     * Entry point code from the intent, set to "0" in getExras when absent. It is copied into
     * child instances, into the clock-in url, and checked against "2" in doWhenExpAttCount and
     * against "0" for the statistics menu event.
     */
    private String entrance;
    /**
     * Group this page works on. It comes from the intent or a lookup by team_id in getExras, and
     * it is overwritten by both selOne variants and by h5AttendanceSelectMultiPerson when they
     * look up a group.
     */
    private Group groupinfo;
    private int sign_type;
    private String taskid;
    /**
     * Read from "count_before" with default 1. It is written into the close parameter of the rule
     * configuration url, and it is passed on plus one when a new attendance group is added.
     */
    private int countBefore;
    private String team_id;

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Local broadcast manager shared by the reload receiver, correctFinish and
     * sendReloadUrlBroadcast.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Most recently built dialog from universalPopup or revocationTransferDialog. The request 13
     * result dismisses whichever dialog this holds at that time.
     */
    private AlertDialog dlg;
    /**
     * Last typeMessage received by universalPopup. It is echoed back in both the immediate popup
     * reply and the request 13 reply.
     */
    private String typeMessage;
    /**
     * Set to "1" by the popup's cancel button and to "0" by its ok button, then reported as
     * returnedValue.agree. The request 13 result reads it after the member picker closes.
     */
    private String agree = "0";                //是否同意 0不同意 1同意
    /**
     * Last location object built by getLocationDone, holding the name, location, latitude and
     * longitude that were sent to the page.
     */
    private JSONObject temp = new JSONObject();
    /**
     * Target sent with h5distanceNoOff. nearTarget reads its "distance" field, and its coordinates
     * become targetLatLng.
     */
    private JSONObject targetJson;
    private LatLng targetLatLng;
    private LatLng currentLatLng;
    /**
     * "locations" array from isInAttendanceScope. Each item may carry longitude, latitude, scope,
     * caption, address and a wifi array, and all of them are read in locsuccess.
     */
    private JSONArray targetJsonArray;
    private boolean mloc_fail;
    /**
     * 有效范围
     */
    private float targetDistance = 0;
    /**
     * Template number from "rule_type", placed in the template parameter of the sign_type 0
     * configuration url.
     */
    private int rule_type;
    private boolean regetloc;
    private PersionDBClient mDdClient;
    private AllUserDBClient allUserDBClient;
    /**
     * Remark names of contacts, taken from the application in onCreate. Member picker results
     * replace a nickname with the matching remark name.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Uids to leave out of the multi-person candidate list: the creator and the group's managers.
     * getAllUserTask removes each entry here as it matches one member.
     */
    private ArrayList<String> filterMultiUidList;
    private AllUserDBClient alluserClient;
    /**
     * Members of groupinfo loaded in setListener, handed to ExportSignActivity as "members".
     */
    private ArrayList<SimpleUser> seluserss = new ArrayList<>();
    private Position position;
    /**
     * Wifi array, as JSON text, of the last in-range location whose wifi list locsuccess checked.
     * previewAttendanceScope parses it for the wifi preview.
     */
    private String selectWifis; //预览用
    /**
     * Context-registered receiver for location results and wifi/connectivity changes, unregistered
     * in onDestroy.
     */
    private BroadcastReceiver mReceiver1;
    private String attendanceinfoStr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dswebview);
        super.onCreate(savedInstanceState);
        // Receivers are registered before the first location request so that the
        // "org.lanvavo.college.location" result broadcast is not missed.
        registerReloadRecevier();
        getLocationAttendance();
        // Member database scoped to the current user id. chooseManyPersons and the admin_list step
        // of h5AttendanceSelectMultiPerson read users from it.
        allUserDBClient = AllUserDBClient.get(mContext, getCurrentUser().getId());
        note_names = getApplicationContext().getnote_names();

    }

    /**
     * Starts a location check. Results arrive asynchronously through the
     * "org.lanvavo.college.location" broadcast, which is handled in handleEvent and leads to
     * locsuccess or locfailed.
     */
    private void getLocationAttendance() {
        // regetloc is set just before it is tested, so this call always takes the permission check
        // and fresh-fix path.
        regetloc = true;
        if (regetloc) {
            // Without fine location permission, the request goes out with code 100.
            // onRequestPermissionsResult then either starts the fix or reports a failure through
            // locfailed.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION
                }, 100);
            } else {
                getApplicationContext().nowgetlocation();
            }
        } else {
            position = getPosition();
            String lng = position.getLng();
            String lat = position.getLat();
            // In this cached-position branch, a longitude string beginning with "0" counts as no
            // fix.
            if (lng.startsWith("0")) {
                locfailed();
            } else {
                locsuccess();
            }
        }
    }

    /**
     * 定位成功 计算距离
     */
    private void locsuccess() {
        // Clearing the failure flag comes first, so the flag reflects this successful result even
        // if neither reply block below runs.
        mloc_fail = false;
        position = getPosition();
        String sitename = position.getLocationName();
        String city = position.getDistrict();
        String longitude = position.getLng();
        String latitude = position.getLat();

        //直接判断离考勤位置的距离
        currentLatLng = getLatLngFronStr(longitude, latitude);
        // This block answers h5distanceNoOff. It runs only after that call has set targetLatLng,
        // and it sends turnOff "1" when the straight-line distance in metres is within the
        // target's range.
        if (targetLatLng != null && currentLatLng != null) {
            float distance2 = AMapUtils.calculateLineDistance(currentLatLng, targetLatLng);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("turnOff", nearTarget(distance2) ? "1" : "0");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // When jsApi holds no h5distanceNoOff handler, the computed result is dropped.
            CompletionHandler completeHandler = jsApi.getCompleteHandler_h5distanceNoOff();
            if (completeHandler != null) {
                completeHandler.complete(jsonObject.toString());
            }
        }

        // This block answers isInAttendanceScope. isInscape means some location is within range.
        // iswifi starts true and turns false when a checked wifi list has no entry matching
        // wifiCode. isHaveWifi decides whether mac and ssid are reported.
        if (targetJsonArray != null && currentLatLng != null) {
            boolean isInscape = false;
            boolean iswifi = true;
            boolean isHaveWifi = false;
            for (int i = 0; i < targetJsonArray.length(); i++) {
                try {
                    JSONObject item = targetJsonArray.getJSONObject(i);
                    // Items whose coordinates are missing, "0" or unparsable are skipped and never
                    // count as in range.
                    LatLng targetLatlng = getLatLngFronStr(getJsonString(item, "longitude"), getJsonString(item, "latitude"));
                    if (targetLatlng == null) {
                        continue;
                    }
                    float distance = AMapUtils.calculateLineDistance(currentLatLng, targetLatlng);
                    // scope overwrites the shared targetDistance field. An item without scope is
                    // judged by the value left by an earlier item or by nearTarget, or by 0 if
                    // neither has set it.
                    String disstr = getJsonString(item, "scope");
                    if (!isNull(disstr)) {
                        targetDistance = Float.parseFloat(disstr);
                    }
                    // scope is in hundreds of metres, matching the h5distance picker whose ids 1
                    // to 10 are labelled 100 to 1000 metres. For example, scope "3" accepts a
                    // measured distance up to 300.0 m.
                    if (distance <= targetDistance * 100) {
                        isInscape = true;
                        // The reported name and address come from the in-range location's caption
                        // and address instead of the geocoded position.
                        sitename = getJsonString(item, "caption");
                        city = getJsonString(item, "address");
                        JSONArray wifiArray = getJSONArray(item, "wifi");
                        // An in-range location with no wifi list is accepted on distance alone.
                        // The loop stops there, and mac and ssid are reported empty.
                        if (wifiArray == null || wifiArray.length() == 0) {       //不设置wifi
                            iswifi = true;
                            isHaveWifi = false;
                            break;
                        }
                        // The wifi list is kept for previewAttendanceScope, which shows these
                        // networks when the page asks for a wifi preview.
                        selectWifis = wifiArray.toString();

                        for (int j = 0; j < wifiArray.length(); j++) {
                            try {
                                JSONObject wifiJson = wifiArray.getJSONObject(j);
                                String wificode = getJsonString(wifiJson, "mac");
                                // The current wifiCode is compared with each entry's "mac". The
                                // first match marks the location as passed and ends the inner
                                // loop.
                                if (wifiCode.equals(wificode)) {
                                    iswifi = true;
                                    isInscape = true;
                                    isHaveWifi = true;
                                    break;
                                } else {
                                    iswifi = false;
                                }

                            } catch (JSONException e) {
                            }
                        }
                        // isHaveWifi is forced true once any wifi list has been checked, so mac
                        // and ssid are reported even when no entry matched.
                        isHaveWifi = true;
                        // Without a match, the scan continues to later locations. iswifi then
                        // stays false unless a later in-range location matches or has no wifi
                        // list; locations out of range leave it unchanged.
                        if (isInscape && iswifi) {
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // When no in-range location supplied a caption or address, the geocoded name and
            // district are reported instead.
            if (isNull(sitename)) {
                sitename = position.getLocationName();
            }
            if (isNull(city)) {
                city = position.getDistrict();
            }

            JSONObject jsonObject = new JSONObject();
            // Flags go to the page as the strings "1" and "0". The raw longitude and latitude
            // strings of the fix are returned unchanged.
            try {
                jsonObject.put("inscope", isInscape ? "1" : "0");
                jsonObject.put("iswifi", iswifi ? "1" : "0");
                jsonObject.put("longitude", longitude);
                jsonObject.put("latitude", latitude);
                jsonObject.put("name", sitename);
                jsonObject.put("location", city);
                jsonObject.put("mac", isHaveWifi ? wifiCode : "");
                jsonObject.put("ssid", isHaveWifi ? wifiName : "");
                jsonObject.put("device_id", DeviceUtils.getDeviceId(mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CompletionHandler completeHandler = jsApi.getCompleteHandler_isInAttendanceScope();
            if (completeHandler != null) {
                completeHandler.complete(jsonObject.toString());
            }
        }

    }

    @Nullable
    private LatLng getLatLngFronStr(String x, String y) {
        LatLng latLng = null;
        boolean hasLat = !isNull(y) && !"0".equals(y);
        boolean hasLng = !isNull(x) && !"0".equals(x);
        if (hasLat && hasLng) {
            try {
                latLng = new LatLng(Double.parseDouble(y), Double.parseDouble(x));
            } catch (NumberFormatException e) {

            }
        }
        return latLng;
    }

    /**
     * 距离范围是否在有效范围内
     */
    private boolean nearTarget(float distance2) {
        // Returns false while no target has been set by h5distanceNoOff. Unlike locsuccess, the
        // target's "distance" is compared directly in metres: "200" against a measured 150.3 gives
        // true. A missing distance falls back to the shared targetDistance value.
        boolean near = false;
        if (targetJson != null) {
            String distance = getJsonString(targetJson, "distance");
            if (!isNull(distance)) {
                targetDistance = Float.parseFloat(distance);
            }
            if (distance2 <= targetDistance)
                near = true;
        }
        return near;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 is the request made in getLocationAttendance. Empty grant results, as when the
        // prompt is dismissed, are handled like a denial and reported through locfailed.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getApplicationContext().nowgetlocation();
            } else {
                locfailed();
            }
        }
    }

    /**
     * Answers only the isInAttendanceScope handler, with inscope "0" and iswifi "1". A pending
     * h5distanceNoOff call gets no reply on failure. The cached position, if any, is still
     * reported, and mac and ssid are sent whether or not a wifi list was checked.
     */
    private void locfailed() {
        // 返回定位失败的结果
        mloc_fail = true;
        position = getPosition();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("inscope", "0");
            jsonObject.put("iswifi", "1");
            if (position == null) {
                jsonObject.put("longitude", "");
                jsonObject.put("latitude", "");
                jsonObject.put("name", "");
                jsonObject.put("location", "");
            } else {
                jsonObject.put("longitude", position.getLng());
                jsonObject.put("latitude", position.getLat());
                jsonObject.put("name", position.getLocationName());
                jsonObject.put("location", position.getDistrict());
            }
            jsonObject.put("device_id", DeviceUtils.getDeviceId(mContext));
            jsonObject.put("mac", wifiCode);
            jsonObject.put("ssid", wifiName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler completeHandler = jsApi.getCompleteHandler_isInAttendanceScope();
        if (completeHandler != null) {
            completeHandler.complete(jsonObject.toString());
        }
    }

    /**
     * Registers two receivers that both funnel into handleEvent. The local one carries reload and
     * close requests between instances of this activity. The context one carries location results
     * and wifi/connectivity changes.
     */
    private void registerReloadRecevier() {
        /** 1 接收是否需要刷新h5*/
        mFilter = new IntentFilter("org.lanvavo.college.sign.h5.reload");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        /** 2 定位和WiFi连接状态变化的广播*/
        IntentFilter filter = new IntentFilter("org.lanvavo.college.location");
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mReceiver1 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // This receiver is registered on the activity itself, so onDestroy must unregister it.
        registerReceiver(mReceiver1, filter);
    }

    private void handleEvent(Intent intent) {
        // Actions are matched by string. Location results lead to locsuccess or locfailed; the
        // wifi and connectivity actions only log or test state.
        String action = intent.getAction();
        if ("org.lanvavo.college.location".equals(action)) {
            // A missing "success" extra counts as failure. A failure also shows the
            // disable_location toast after the page has been answered.
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                locsuccess();
            } else {
                locfailed();
                ToastUtils.showToastRes(mappContext, R.string.disable_location);
            }
        } else if ("org.lanvavo.college.sign.h5.reload".equals(action)) {
            // reloadurl and closeurl are matched as substrings of this instance's url. One
            // broadcast can therefore reload some open instances and close others.
            String reloadurl = intent.getStringExtra("reloadurl");
            String closeurl = intent.getStringExtra("closeurl");
            if (!isNull(reloadurl) && url.contains(reloadurl)) {
                LinearLayout add_layout = (LinearLayout)
                        findViewById(R.id.button_right_layout);
                // Right-side buttons are removed before the reload so that buttons from the old
                // page state do not remain; the reloaded page can rebuild them through
                // h5RightShow.
                add_layout.removeAllViews();
                reloadUrl();
            }
            if (!isNull(closeurl) && url.contains(closeurl)) {
                finish();
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent
                .getAction())) {
            //这个监听wifi的打开与关闭，与wifi的连接无关
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            // Only the wifi disabled state is logged; every other state falls through silently.
            switch (wifiState) {
                case WifiManager.WIFI_STATE_DISABLED:
                    Logger.debug("ddjs", "WIFI_STATE_DISABLED");
                    break;
            }
        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            //这个监听wifi的连接状态即是否连上了一个有效无线路由
            Parcelable parcelableExtra = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (null != parcelableExtra) {
                //获取联网状态的NetworkInfo对象
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                //获取的State对象则代表着连接成功与否等状态
                NetworkInfo.State state = networkInfo.getState();
                //判断网络是否已经连接
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                if (isConnected) {
                    Logger.debug("ddjs", "CONNECTED");
                } else {
                    Logger.debug("ddjs", "DIS-CONNECTED");
                }
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
                .getAction())) {
            //这个监听网络连接的设置，包括wifi和移动数据的打开和关闭。
            ConnectivityManager cm = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isConnected()
                    && activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI
                    && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            }
        }
    }

    @Override
    protected void h5openWebView(JSONObject jsonObject) {
        // Opens another instance of this activity for a url requested by the page. Relative urls
        // are completed with the attendance base from H5UrlFactory, and any isNeedCache value
        // other than "0" turns caching on.
        String url = getJsonString(jsonObject, "url");
        String title = "";
        if (jsonObject.has("title")) {
            title = getJsonString(jsonObject, "title");
        }
        String needcache = getJsonString(jsonObject, "isNeedCache");
        if (needcache.equals("0")) {
            isNeedCache = false;
        } else {
            isNeedCache = true;
        }
        if (!url.startsWith("http")) {
            url = H5UrlFactory.getH5AttendanceFullHttpUrl(url);
        }
        // The new instance inherits this one's group, sign type, task id, team id and entrance, so
        // pages deeper in the flow keep the same context.
        Intent intent = getNewIntent(title, url);
        h5openWebView(jsonObject, intent);
    }

    private Intent getNewIntent(String title, String weburl) {
        Intent intent = new Intent(this, AttendanceManagementActivity.class).
                putExtra("weburl", weburl)
                .putExtra("title", title)
                .putExtra("groupinfo", groupinfo)
                .putExtra("sign_type", sign_type)
                .putExtra("id", taskid)
                .putExtra("team_id", team_id)
                .putExtra("entrance", entrance);
        return intent;
    }

    private void sendReloadUrlBroadcast(String reloadurl, String closeurl) {
        // The manager is fetched lazily so the broadcast can be sent even if
        // registerReloadRecevier has not run yet. Every live instance whose url contains reloadurl
        // reloads, and every one whose url contains closeurl finishes.
        if (broadcastManager == null) {
            broadcastManager = LocalBroadcastManager.getInstance(this);
        }
        broadcastManager.sendBroadcast(
                new Intent("org.lanvavo.college.sign.h5.reload")
                        .putExtra("reloadurl", reloadurl)
                        .putExtra("closeurl", closeurl));
    }

    @Override
    public void closeCurrentActivity() {
        finish();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true marks the back key as handled in both branches, so the page decides what
        // back does once it has taken over.
        if (h5KeyBackEnable) {
            webView.callHandler("h5clickLeft", null);
        } else {
            checkfinish();
        }
        return true;
    }

    private void checkfinish() {
        finish();
    }

    @Override
    public void finish() {
        // callH5DraftCache decides whether closing must wait. When it returns true, only
        // isNeedFinish is set and the activity stays open.
        if (!callH5DraftCache()) {
            super.finish();
        } else {
            isNeedFinish = true;
        }
    }

    @Override
    protected void getExras() {
        // Reads the page context from the intent. A missing weburl makes the url come from
        // sign_type further down.
        url = getIntent().getStringExtra("weburl");
        titleStr = getIntent().getStringExtra("title");
        groupinfo = (Group) getIntent().getParcelableExtra("groupinfo");
        sign_type = getIntent().getIntExtra("sign_type", 0);
        rule_type = getIntent().getIntExtra("rule_type", 0);
        taskid = getIntent().getStringExtra("id");
        team_id = getIntent().getStringExtra("team_id");
        entrance = getIntent().getStringExtra("entrance");
        // count_before defaults to 1 when the caller does not pass it.
        countBefore = getIntent().getIntExtra("count_before", 1);
        if (entrance == null) {
            entrance = "0";
        }

        // When only team_id was passed, the group is loaded from the local group database for the
        // current user.
        if (groupinfo == null && !isNull(team_id)) {
            groupinfo = GroupListDBClient.get(this).select(team_id, getCurrentUser().getId());
        }

        // from equal to 1 marks an entry from a push notification; the event key
        // 480_kaoqin_clickpush is passed to BaseUtil.
        boolean f = getIntent().getIntExtra("from", 0) == 1;
        if (f) {
            BaseUtil.setUmengEvent(mappContext, "480_kaoqin_clickpush");
        }

        if (url == null) {
            url = getH5FulHttpUrlFromtype(sign_type);
        }
        Logger.debug(TAG, "load web url" + url);
    }

    private String getH5FulHttpUrlFromtype(int sign_type) {

        // Builds the relative page path for sign_type and then the full url. Types without a case
        // load common.html. For example, type 9 with user u, task t and entrance "0" gives
        // clockIn/clockIn.html?userId=u&taskId=t&entrance=0. Type 0 with rule_type 2 and
        // countBefore 1 gives attendConfig/attendConfig.html?template=2&close=1.
        String attendanceBroadType = "common.html";

        switch (sign_type) {
            case 0:        //规则配置
                Logger.debug(TAG, "需要关闭的页数" + countBefore);
                attendanceBroadType = "attendConfig/attendConfig.html?template=" + rule_type
                        + "&close=" + countBefore;
                break;
            case 9:
                attendanceBroadType = "clockIn/clockIn.html?userId=" + getCurrentUser().getId() + "&taskId=" + taskid
                        + "&entrance=" + entrance;
                break;
            case 10:
                attendanceBroadType = "checkUpdate/checkUpdate.html?uId=" + getCurrentUser().getId() + "&did=" + taskid;
                break;
            case 11:
                attendanceBroadType = "teamStatics/teamStatics.html?teamID=" + team_id;
                break;
            case 12:
                attendanceBroadType = "attendList/attendList.html";
                break;
        }
        return H5UrlFactory.getH5DignSignFullHttpUrl(attendanceBroadType);
    }

    @Override
    protected void findView() {
        super.findView();
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);

    }

    @Override
    protected void setTitleFromH5(String titlestr) {
        // The page's own title is shown only when no title came with the intent.
        if (true == isNull(titleStr)) {
            title.setText(titlestr);
        }
    }

    @Override
    protected void onH5StartGiveParams() {
        JSONObject getObject = new JSONObject();

        // Without a group the page gets an empty start object. With a group it gets workgroup_id,
        // entry "1", userId, and defaultUser: the JSON text of a two-element array holding the
        // current user as personName/personId and the group as teamName/workgroup_id.
        if (groupinfo == null) {
            setH5StartParams(getObject);
        } else {
            try {
                getObject.put("workgroup_id", groupinfo.getGroup_id());
                getObject.put("entry", "1");
                getObject.put("userId", getCurrentUser().getId());
                JSONArray defaultUser = new JSONArray();
                JSONObject defaultUin = new JSONObject();               //  姓名
                JSONObject defaultGroup = new JSONObject();             //  群
                try {
                    defaultUin.put("personName", getCurrentUser().getNickname());
                    defaultUin.put("personId", getCurrentUser().getId());
                    defaultGroup.put("teamName", getCompanyShortName(groupinfo));
                    defaultGroup.put("workgroup_id", groupinfo.getGroup_id());
                    defaultUser.put(defaultUin);
                    defaultUser.put(defaultGroup);
                    getObject.put("defaultUser", defaultUser.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                setH5StartParams(getObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void otherMothdForH5(String method, JSONObject jsonObject) {

        // Dispatches page calls by method name; names without a branch are ignored. Most branches
        // forward to a handler whose reply, immediate or deferred, goes back through the matching
        // jsApi completion handler.
        if ("chooseManyPersons".equals(method)) {
            chooseManyPersons(jsonObject);
        } else if ("chooseSomeone".equals(method)) {
            chooseSomeoneAttendance(jsonObject);
        } else if ("h5RevocationTransferDialog".equals(method)) {
            revocationTransferDialog(jsonObject);
        } else if ("h5UniversalPopup".equals(method)) {
            universalPopup(jsonObject);
        } else if ("h5CloseQuestionnaire".equals(method)) {               //完成返回 上一页
            finish();
        } else if ("h5workAttendanceLocation".equals(method)) {                   //获取坐标接口
            chooseAttendanceLocation(jsonObject);
        } else if ("h5GetAttendanceData".equals(method)) {
            h5GetAttendanceData();
        } else if ("h5wakeUpTime".equals(method)) {                //提醒时间选择
            h5wakeUpTime(jsonObject);
        } else if ("h5distance".equals(method)) {                //距离范围选择
            h5distance(jsonObject);
        } else if ("h5distanceNoOff".equals(method)) {                //离考勤位置距离
            h5distanceNoOff(jsonObject);
        } else if ("isInAttendanceScope".equals(method)) {                //是否在考勤范围
            isInAttendanceScope(jsonObject);
        } else if ("h5RightShow".equals(method)) {                //右侧菜单显示
            h5RightShow(jsonObject);
        } else if ("h5GetAttendanceYearMonth".equals(method)) {                //年月选择
            h5GetAttendanceYearMonth(jsonObject);
        } else if ("h5GetAttendanceDayType".equals(method)) {
            h5GetAttendanceDayType(jsonObject);
        } else if ("h5SetTitleName".equals(method)) {
            h5SetTitleName(jsonObject);
        } else if ("h5StopLeftDefalt".equals(method)) {
            // Only sets the flag read by onKeyBack; nothing is sent back to the page.
            h5KeyBackEnable = true;
        } else if ("correctFinish".equals(method)) {        //补录完成
            String id = getJsonString(jsonObject, "task_detail_id");
            // Tells other screens, through a local broadcast, which task_detail_id has finished
            // its correction entry.
            Intent i = new Intent("org.lanvavo.college.delete_attendance_correct");
            i.putExtra("task_detail_id", id);
            broadcastManager.sendBroadcast(i);
        } else if ("toMineAttHistory".equals(method)) {                    //去往历史考勤记录
            String teamNameStr = getJsonString(jsonObject, "team_id");
            // Opens the personal attendance history with entry "2" for this instance's team_id
            // field.
            Intent intent = new Intent(mappContext, StoreSignActivity.class);
            intent.putExtra("entry", "2");
            intent.putExtra("workgroup_id", team_id);
            startActivity(intent);
            rightInLeftOut();
            BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode");
        } else if ("expAttCount".equals(method)) {
            doWhenExpAttCount(jsonObject);
        } else if ("h5FinishActivity".equals(method)) {
            checkfinish();
        } else if ("h5reloadWebView".equals(method)) {     // 刷新页面
            reloadUrl();
        } else if ("h5AttendanceSelectPCTimes".equals(method)) {     // 选择签到次数
            h5AttendanceSelectPCTimes(jsonObject);
        } else if ("h5AttendanceGetTeamMembers".equals(method)) {     // 获取群成员
            h5AttendanceGetTeamMembers(jsonObject);
        } else if ("h5AttendanceSelectMultiPerson".equals(method)) {     // 选择多个成员
            h5AttendanceSelectMultiPerson(jsonObject);
        } else if ("h5AddNewAttendanceGroup".equals(method)) {     // 添加群组
            doWhenAddNewAttendanceAction(jsonObject);
        } else if ("h5ListItemPosition".equals(method)) {     // 引导提示
            h5ListItemPosition(jsonObject);
        } else if ("previewAttendanceScope".equals(method)) {     // 预览考勤范围
            previewAttendanceScope(jsonObject);
        }
    }

    private void previewAttendanceScope(JSONObject jsonObject) {
        // "map" opens the range preview with CODE_LOCATION_PREVIEW, and an OK result reloads this
        // page. "wifi" shows the networks remembered in selectWifis by the last locsuccess scan;
        // the list is empty when no scan has stored one.
        String type = getJsonString(jsonObject, "type");
        if (type.equals("map")) {
            startActivityForResult(new Intent(mContext, AttendancePreviewLocationActivity.class)
                            .putExtra("locationinfos", jsonObject.toString())
                            .putExtra("id", taskid)
                    , CODE_LOCATION_PREVIEW);


        } else if (type.equals("wifi")) {
            ArrayList<Wifi> wifiArrays = new ArrayList<Wifi>();
            if (!isNull(selectWifis)) {
                try {
                    JSONArray wifiArray = new JSONArray(selectWifis);
                    for (int i = 0; i < wifiArray.length(); i++) {
                        try {
                            // Entries the Wifi constructor rejects with RequestException are
                            // skipped, and the remaining ones are still shown.
                            wifiArrays.add(new Wifi(wifiArray.getJSONObject(i)));
                        } catch (RequestException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            startActivity(new Intent(mContext, AttendancePreviewWiFiActivity.class)
                    .putExtra("locationinfos", jsonObject.toString())
                    .putParcelableArrayListExtra("wifiarray", wifiArrays));
        }
    }

    private void doWhenExpAttCount(JSONObject jsonObject) {
        // For entrance "2", type "1" requests a group export and type "0" a personal one, while
        // other types set neither flag. Any other entrance always requests a personal export.
        // groupinfo must be non-null here because its id and short name are read unconditionally.
        String type = getJsonString(jsonObject, "type");
        Intent intent = new Intent(this, ExportSignActivity.class);

        if (entrance.equals("2")) {         //个人
            if (type.equals("1")) {         //统计班组
                intent.putExtra("groupexport", true);
                BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "2");
            }
            if (type.equals("0")) {         //个人
                intent.putExtra("persionexport", true);
                BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "1");
            }

        } else {
            intent.putExtra("persionexport", true);
        }
        intent.putParcelableArrayListExtra("members", seluserss);
        intent.putExtra("groupname", getCompanyShortName(groupinfo));
        intent.putExtra("groupid", groupinfo.getGroup_id());
        intent.putExtra("schedule_id", taskid);
        startActivity(intent);
    }

    private void chooseSomeoneAttendance(JSONObject jsonObject) {
        try {
            // A missing groupid or post_uid becomes an empty string. canchooselist uids restrict
            // what the picker offers, and the choice returns through request code 12.
            String groupId = jsonObject.has("groupid") ? jsonObject.getString("groupid") : "";
            String curUid = jsonObject.has("post_uid") ? jsonObject.getString("post_uid") : "";

            final ArrayList<String> hasChoosedIdlist = new ArrayList<String>();
            if (jsonObject.has("canchooselist")) {
                Object object = jsonObject.get("canchooselist");
                if (object instanceof JSONArray) {
                    JSONArray canchooselist = (JSONArray) object;
                    for (int i = 0; i < canchooselist.length(); i++) {
                        JSONObject oneobj = canchooselist.getJSONObject(i);
                        // A canchooselist entry without "uid" throws JSONException, which is
                        // caught below, and no picker opens.
                        hasChoosedIdlist.add(get(oneobj, "uid"));
                    }
                }
            }

            selOne(groupId, curUid, hasChoosedIdlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void chooseManyPersons(JSONObject jsonObject) {
        try {
            // groupid is required; without it getString throws, the exception is caught, and no
            // picker opens.
            final String groupId = jsonObject.getString("groupid");
            final ArrayList<String> havedIds = new ArrayList<String>();
            if (jsonObject.has("selones")) {
                Object object = jsonObject.get("selones");
                if (object instanceof JSONArray) {
                    JSONArray selones = (JSONArray) object;
                    for (int i = 0; i < selones.length(); i++) {
                        // Uids in selones go to the picker as haved_ids.
                        havedIds.add(selones.getJSONObject(i).getString("uid"));
                    }
                }
            }
            final ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
            if (jsonObject.has("choosed")) {
                Object object = jsonObject.get("choosed");
                if (object instanceof JSONArray) {
                    final JSONArray choosed = (JSONArray) object;
                    for (int i = 0; i < choosed.length(); i++) {
                        JSONObject temp = choosed.getJSONObject(i);
                        // Each already chosen personId is resolved from the local member database
                        // and passed as a preselected user. The picker's result arrives through
                        // request code 11.
                        String uid = get(temp, "personId");
                        OneUser currentuser = allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);
                        userList.add(new SimpleUser(currentuser));
                    }

                }
            }
            selMany(groupId, havedIds, userList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void isInAttendanceScope(JSONObject jsonObject) {
        // The location request is asynchronous, so the locations assigned two lines below are in
        // place before locsuccess reads them from the broadcast.
        getLocationAttendance();
        getCurWifiInfo();
        targetJsonArray = getJSONArray(jsonObject, "locations");
    }

    private void h5SetTitleName(JSONObject jsonObject) {
        if (jsonObject.has("title")) {
            title.setText(getJsonString(jsonObject, "title"));
            // The title's bottom divider is shown for this one title and is not hidden again for
            // later titles.
            if (getJsonString(jsonObject, "title").equals("考勤记录")) {
                findViewById(R.id.title_bottom_line).setVisibility(View.VISIBLE);
            }
        }
    }

    private void h5RightShow(JSONObject jsonObject) {
        LinearLayout add_layout = (LinearLayout) findViewById(R.id.button_right_layout);
        final JSONArray jsonArray = getJSONArray(jsonObject, "rightTxt");
        // Clearing and hiding first means an empty or missing rightTxt array removes every
        // right-side button.
        add_layout.removeAllViews();                //清空右侧布局
        add_layout.setVisibility(View.GONE);

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    add_layout.setVisibility(View.VISIBLE);
                    View menu = getMenuView(getJsonString(jsonArray.getJSONObject(i), "txt")
                            , getJsonString(jsonArray.getJSONObject(i), "color"));
                    add_layout.addView(menu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private View getMenuView(String textstr, String color) {
        View menu = null;
        // The text "0" stands for the reminder bell: an icon button whose click sends rightTxt "0"
        // to the page's h5clickRight handler.
        if (textstr.equals("0")) {                  //如果是小铃铛添加图片
            ImageButton addbutton = new ImageButton(this);// 创建图片控件
            menu = addbutton;
            addbutton.setBackgroundColor(getResources().getColor(R.color.transparent));
            addbutton.setImageResource(R.drawable.ico_attendance_notify);
            addbutton.setPadding(BaseUtil.dip2px(mappContext, 15), 0, BaseUtil.dip2px(mappContext, 15), 0);
            addbutton.setScaleType(ScaleType.CENTER);

            addbutton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject temp = new JSONObject();
                    try {
                        temp.put("rightTxt", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_tixing");
                    webView.callHandler("h5clickRight", new Object[]{temp.toString()}, null);
                }
            });
        } else {
            TextView text_menu = new TextView(this);            // 创建TextView 控件
            menu = text_menu;
            text_menu.setText(textstr);
            // color goes through Color.parseColor, which throws IllegalArgumentException for a
            // value it cannot parse.
            text_menu.setTextColor(Color.parseColor(color));
            text_menu.setTextSize(16);
            text_menu.setPadding(BaseUtil.dip2px(mappContext, 5), 0, BaseUtil.dip2px(mappContext, 15), 0);
            text_menu.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's own label is sent back as rightTxt, so the page identifies the
                    // button by its text.
                    String text_id = ((TextView) v).getText().toString();
                    JSONObject temp = new JSONObject();
                    try {
                        temp.put("rightTxt", text_id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    webView.callHandler("h5clickRight", new Object[]{temp.toString()}, null);
                    if (text_id.equals("统计") && entrance.equals("0")) {
                        BaseUtil.setUmengEvent(mappContext, "480_kaoqin_jinri_tongji");        //今日签到 统计 点击
                    }
                }
            });
        }
        return menu;
    }

    private void h5distanceNoOff(JSONObject jsonObject) {
        // Stores the target and starts a fix. locsuccess answers with turnOff once the location
        // broadcast arrives.
        targetJson = jsonObject;
        targetLatLng = getLatLngFronStr(getJsonString(jsonObject, "longitude"), getJsonString(jsonObject, "latitude"));
        getLocationAttendance();
    }

    private void h5distance(JSONObject jsonObject) {
        String distance = getJsonString(jsonObject, "distance");
        // olddis ends as 0 for an empty value, 1 for a non-numeric value, or the parsed number.
        // For example, "3" preselects the third entry, 300 metres.
        int olddis = 0;
        if (!isNull(distance)) {
            olddis = 1;
            try {
                olddis = Integer.parseInt(distance);
            } catch (NumberFormatException ignored) {

            }
        }

        List<ListCategory> roomslist = new ArrayList<>();

        for (int i = 1; i <= 10; i++) {
            // Entry ids 1 to 10 stand for 100 to 1000 metres, the same units locsuccess multiplies
            // by 100.
            roomslist.add(new ListCategory(i, i * 100 + "米"));
        }

        SinglePicker picker = new SinglePicker<>(this, roomslist);
        int pos = 0;

        for (; pos < roomslist.size(); pos++) {
            if (olddis == roomslist.get(pos).getId()) {
                break;
            }
        }
        picker.setCanceledOnTouchOutside(true);
        picker.setSelectedIndex(pos);
        picker.setTitleText("有效范围");
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
            @Override
            public void onItemPicked(int index, ListCategory item) {
                JSONObject params = new JSONObject();
                try {
                    // Only the id is returned. Picking 300 metres sends distance "3".
                    params.put("distance", String.valueOf(item.getId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CompletionHandler completeHandler = jsApi.getCompleteHandler_h5distance();
                if (completeHandler != null) {
                    completeHandler.complete(params.toString());
                }
            }
        });
        picker.show();

    }

    private void h5wakeUpTime(JSONObject jsonObject) {
        String wakeTime = getJsonString(jsonObject, "wakeTime");

        // Minutes before the reminder. Empty or non-numeric input stays 0 and selects the first
        // entry, the off option; "10" selects the fourth entry.
        int olddis = 0;
        if (!isNull(wakeTime)) {
            try {
                olddis = Integer.parseInt(wakeTime);
            } catch (NumberFormatException ignored) {

            }
        }

        List<ListCategory> roomslist = new ArrayList<>();

        roomslist.add(new ListCategory(0, "关闭"));
        roomslist.add(new ListCategory(3, "提前3分钟"));
        roomslist.add(new ListCategory(5, "提前5分钟"));
        roomslist.add(new ListCategory(10, "提前10分钟"));
        roomslist.add(new ListCategory(15, "提前15分钟"));

        SinglePicker picker = new SinglePicker<>(this, roomslist);
        int pos = 0;

        for (; pos < roomslist.size(); pos++) {
            if (olddis == roomslist.get(pos).getId()) {
                break;
            }
        }
        picker.setCanceledOnTouchOutside(true);
        picker.setSelectedIndex(pos);
        picker.setTitleText("提醒时间");
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
            @Override
            public void onItemPicked(int index, ListCategory item) {
                JSONObject params = new JSONObject();
                try {
                    params.put("wakeTime", String.valueOf(item.getId()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CompletionHandler completeHandler = jsApi.getCompleteHandler_h5wakeUpTime();
                if (completeHandler != null) {
                    completeHandler.complete(params.toString());
                }
            }
        });
        picker.show();
    }

    private void h5GetAttendanceData() {
        // team_id and team_name are included only when the group is known. user_id is always sent,
        // wrapped under "attendancedata".
        JSONObject activityJsonAll = new JSONObject();
        JSONObject activityJson = new JSONObject();

        try {
            if (groupinfo != null) {
                activityJson.put("team_id", groupinfo.getGroup_id());
                activityJson.put("team_name", groupinfo.getNickname());
            }

            activityJson.put("user_id", getCurrentUser().getId());
            activityJsonAll.put("attendancedata", activityJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler completeHandler = jsApi.getCompleteHandler_h5GetAttendanceData();
        completeHandler.complete(activityJsonAll.toString());
    }

    private void chooseAttendanceLocation(JSONObject jsonObject) {
        String isOpen = getJsonString(jsonObject, "isOpen");
        // isOpen "1" opens the map picker. Its result comes back through CODE_LOCATION and
        // onActivityResult into getLocationDone, and category defaults to "16" when the page sends
        // none. Otherwise the cached position is returned at once, or empty strings when there is
        // none.
        if (!isNull(isOpen) && isOpen.equals("1")) {
            String category = getJsonString(jsonObject, "category");
            JSONObject jsonstr = getJSONObject(jsonObject, "workAttendanceLocation");
            Intent intent = new Intent(this, AttendanceLocationActivity.class);
            intent.putExtra("lat", getJsonString(jsonstr, "latitude"));
            intent.putExtra("lng", getJsonString(jsonstr, "longitude"));
            intent.putExtra("location_name", getJsonString(jsonstr, "name"));
            intent.putExtra("location_address", getJsonString(jsonstr, "location"));
            intent.putExtra("category", isNull(category) ? "16" : category);
            startActivityForResult(intent, CODE_LOCATION);
        } else {
            Position position = getPosition();
            if (position == null) {
                getLocationDone("", "", "", "", "location");
            } else {
                String sitename = position.getSitename();
                String province = position.getProvince();
                String city = position.getCity();
                // Province and city text are cut out of the site name so only the remaining part
                // is sent as the location. For example, "ProvinceACityBStreet 5" with province
                // "ProvinceA" and city "CityB" becomes "Street 5".
                sitename = sitename.replace(province, "").replace(city, "");
                getLocationDone(position.getLocationName(), sitename, position.getLat(), position.getLng(), "location");
            }
        }
    }

    @Override
    public void universalPopup(JSONObject jsonObject) {
        // Shows a two-button dialog described by the page. With no leftMessage, the cancel button
        // and its divider are hidden, leaving only ok.
        String popupMessage = getJsonString(jsonObject, "popupMessage");
        String leftMessage = getJsonString(jsonObject, "leftMessage");
        String rightMessage = getJsonString(jsonObject, "rightMessage");
        typeMessage = getJsonString(jsonObject, "typeMessage");
        final JSONObject extraneousInformation = getJSONObject(jsonObject, "extraneousInformation");
        // Stored in dlg so that the request 13 result can close this dialog after the member
        // picker returns.
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        if (!isNull(popupMessage)) {
            msg.setText(popupMessage);
        }

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        if (!isNull(leftMessage)) {
            cancel.setText(leftMessage);
        } else {
            cancel.setVisibility(View.GONE);
            window.findViewById(R.id.line_v).setVisibility(View.GONE);
        }
        TextView ok = (TextView) window.findViewById(R.id.ok);
        if (!isNull(rightMessage)) {
            ok.setText(rightMessage);
        }
        final JSONObject returnjson = new JSONObject();
        final JSONObject returnedValue = new JSONObject();
        try {
            // returnedValue is sent as nested JSON text inside the reply, not as an object.
            returnjson.put("typeMessage", typeMessage);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // cancel answers agree "1" at once and closes the dialog.
                agree = "1";
                try {
                    returnedValue.put("agree", agree);
                    returnjson.put("returnedValue", returnedValue.toString());
                    jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When extraneousInformation is present, ok keeps the dialog open and starts a
                // single-member picker for its workgroup_id. The reply then comes from the request
                // 13 result with the chosen receive_uid added.
                agree = "0";
                //需要选择联系人
                if (extraneousInformation != null) {
                    String workgroup_id = getJsonString(extraneousInformation, "workgroup_id");
                    selOne(workgroup_id);
                } else {
                    dlg.dismiss();
                    try {
                        returnedValue.put("agree", agree);
                        returnjson.put("returnedValue", returnedValue.toString());
                        jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

        });
    }

    private void selOne(String groupid) {
        // Stores a label under tipofnoperson before opening the picker. The current user is
        // filtered out and only one member may be chosen; the result returns with code 13.
        Prefs.put(mContext, "tipofnoperson", "审批人");
        Intent intent = new Intent(this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 1);
        intent.putExtra("choiceType", 1);
        final List<String> hasChoosedIdlist = new ArrayList<String>(1);
        hasChoosedIdlist.add(getCurrentUser().getId());
        intent.putStringArrayListExtra("filterUidList", (ArrayList<String>) hasChoosedIdlist);
        if (!isNull(groupid)) {
            // When a group id is given, groupinfo is replaced by that group and passed to the
            // picker.
            groupinfo = GroupListDBClient.get(this).select(groupid, getCurrentUser().getId());
            intent.putExtra("groupinfo", groupinfo);
        }
        startActivityForResult(intent, 13);
    }

    private void selMany(String groupId, ArrayList<String> havedIds, ArrayList<SimpleUser> userList) {
        // Opens a multi-member picker for the given group, with haved_ids and preselected users.
        // The current user is filtered out, and the result returns with code 11.
        Prefs.put(mContext, "tipofnoperson", "抄送人");
        Group group = GroupListDBClient.get(mContext).select(groupId, getCurrentUser().getId());
        Intent intent = new Intent(this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("choiceType", 2);
        intent.putExtra("groupinfo", group);
        intent.putExtra("fromSetSignRule", true);
        final List<String> hasChoosedIdlist = new ArrayList<>(1);
        hasChoosedIdlist.add(getCurrentUser().getId());
        intent.putStringArrayListExtra("filterUidList", (ArrayList<String>) hasChoosedIdlist);
        intent.putStringArrayListExtra("haved_ids", havedIds);
        intent.putExtra("userselList", userList);
        startActivityForResult(intent, 11);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: CODE_LOCATION and CODE_LOCATION_PREVIEW for the location screens, 11 from
        // selMany, 12 from the three-argument selOne, 13 from the one-argument selOne, and 321
        // from the multi-person selector. For 11, 12 and 13, a null data returns before any later
        // branch runs.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_LOCATION && resultCode == RESULT_OK) {
            // The picked place is forwarded unchanged. Its "type" extra becomes the reply's type
            // field.
            getLocationDone(data.getStringExtra("location"),
                    data.getStringExtra("address"),
                    data.getStringExtra("save_lat"),
                    data.getStringExtra("save_lng"),
                    data.getStringExtra("type"));
        }

        if (requestCode == CODE_LOCATION_PREVIEW && resultCode == RESULT_OK) {
            reloadUrl();
        }

        if (requestCode == 11) {
            if (data == null)
                return;
            JSONArray activityJsonArray = new JSONArray();
            String nickname = "";
            ArrayList<SimpleUser> userList = data.getParcelableArrayListExtra("add_users");
            if (userList != null && userList.size() > 0) {
                for (int i = 0; i < userList.size(); i++) {
                    SimpleUser dduser = userList.get(i);
                    String receive_uid = "";
                    receive_uid = dduser.getClient_id();
                    nickname = dduser.getNickname();
                    // A remark name saved for the uid replaces the nickname in what the page
                    // receives.
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName note_name : note_names) {
                            if (note_name.getuid().equals(receive_uid)) {
                                nickname = note_name.getnote_name();
                                break;
                            }
                        }
                    }
                    JSONObject activityJson = new JSONObject();
                    try {
                        activityJson.put("personName", nickname);
                        activityJson.put("personId", receive_uid);
                        activityJsonArray.put(activityJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                String string = activityJsonArray.toString();
                // The reply is sent only when at least one user came back. An empty selection
                // leaves the page's call unanswered.
                jsApi.getCompleteHandler_chooseManyPersons().complete(string);
            }

        }
        if (requestCode == 12) {
            if (data == null)
                return;
            String nickname = "";
            ArrayList<SimpleUser> userList = data.getParcelableArrayListExtra("add_users");
            if (userList != null && userList.size() > 0) {
                // Only the first returned user is used. The reply is a two-element array of person
                // and group, where the group element stays an empty object when groupinfo is null.
                SimpleUser user = userList.get(0);
                String uid = user.getClient_id();
                nickname = user.getNickname();
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName note_name : note_names) {
                        if (note_name.getuid().equals(uid)) {
                            nickname = note_name.getnote_name();
                            break;
                        }
                    }
                }
                JSONArray jsonArray = new JSONArray();
                JSONObject uinObject = new JSONObject();
                JSONObject groupObject = new JSONObject();
                try {
                    uinObject.put("personName", nickname);
                    uinObject.put("personId", uid);
                    if (groupinfo != null) {
                        String group_id = groupinfo.getGroup_id();
                        groupObject.put("teamName", getCompanyShortName(groupinfo));
                        groupObject.put("workgroup_id", group_id);
                    }
                    jsonArray.put(uinObject);
                    jsonArray.put(groupObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String string = jsonArray.toString();
                CompletionHandler completeHandler = jsApi.getCompleteHandler_chooseSomeone();
                if (completeHandler != null) {
                    completeHandler.complete(string);
                }
            }
        }

        if (requestCode == 13) {
            if (data == null)
                return;
            final ArrayList<SimpleUser> userList = data.getParcelableArrayListExtra("add_users");
            // Closes the dialog that universalPopup left open when ok started this picker.
            dlg.dismiss();
            JSONObject returnjson = new JSONObject();
            JSONObject returnedValue = new JSONObject();
            try {
                returnjson.put("typeMessage", typeMessage);
                returnedValue.put("agree", agree);
                // Reports the first chosen user's client id as receive_uid together with the agree
                // value set by the ok button.
                returnedValue.put("receive_uid", userList.get(0).getClient_id());
                returnjson.put("returnedValue", returnedValue.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
        }

        if (requestCode == 321 && resultCode == RESULT_OK) {
            JSONObject activityJsonAll = new JSONObject();
            JSONArray activityJsonarray = new JSONArray();
            ArrayList<DdUser> users = data.getParcelableArrayListExtra("sel_users");
            if (users != null && users.size() > 0) {
                for (int i = 0; i < users.size(); i++) {
                    JSONObject activityJson = new JSONObject();
                    DdUser ddUser = users.get(i);
                    String personId = ddUser.getUid();
                    String personname = "";
                    // A remark nickname, when present, is shown instead of the account nickname.
                    if (isNull(ddUser.getNoteNickname())) {
                        personname = ddUser.getNickname();
                    } else {
                        personname = ddUser.getNoteNickname();
                    }

                    // avatar_words keeps the last two characters of longer names. For example,
                    // "ABCD" becomes "CD".
                    int len = personname.length();
                    String personname_short = personname;
                    if (len > 2) {
                        personname_short = personname.substring(len - 2);
                    }

                    String avatar = ddUser.getAvatar();
                    if (isNull(avatar)) {
                        avatar = "";
                    } else {
                        // Avatar values that are not full http urls are turned into file urls by
                        // OssManager.buildFileUrl.
                        if (!avatar.startsWith("http")) {
                            avatar = OssManager.buildFileUrl(avatar);
                        }
                    }
                    // The uid, or the mobile number when the uid is empty, supplies its last
                    // character. That character is parsed as a digit to pick one of ten colours: a
                    // uid ending in "7" gets colors[7].
                    String finalphoto = ddUser.getUid();
                    if (isNull(finalphoto)) {
                        finalphoto = ddUser.getMobile();
                    }
                    if (isNull(finalphoto)) {
                        finalphoto = ddUser.getUid();
                    }
                    int end = Integer.parseInt(finalphoto.substring(finalphoto.length() - 1));
                    String[] colors = new String[]{"#ffb534", "#fd798f", "#b4d032", "#51c3d7", "#fa7878", "#a48e86", "#9e8ebb", "#ff8e6b", "#82b9f6", "#4dc5a7"};


                    String color = colors[end];
                    try {
                        activityJson.put("uid", personId);
                        activityJson.put("avatar", avatar);
                        activityJson.put("avatar_words", personname_short);
                        activityJson.put("nickname", personname);
                        activityJson.put("color", color);
                        activityJsonarray.put(activityJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // selectedPersons holds the member array as JSON text inside the reply object.
                activityJsonAll.put("selectedPersons", activityJsonarray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CompletionHandler completeHandler = jsApi.getCompleteHandler_h5AttendanceSelectMultiPerson();
            if (completeHandler != null) {
                completeHandler.complete(activityJsonAll.toString());
            }
        }
    }

    private void getLocationDone(String name, String location,
                                 String save_lat, String save_lng, String type) {
        // The reply carries workAttendanceLocation as JSON text plus a type string. The same
        // object is kept in temp.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", name);
            jsonObject.put("location", location);
            jsonObject.put("latitude", save_lat);
            jsonObject.put("longitude", save_lng);

            temp = jsonObject;
            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("workAttendanceLocation", jsonObject.toString());
            jsonObject2.put("type", type);
            CompletionHandler completeHandler = jsApi.getCompleteHandler_h5workAttendanceLocation();
            if (completeHandler != null) {
                completeHandler.complete(jsonObject2.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void revocationTransferDialog(JSONObject jsonObject) {

        // A confirmation dialog whose buttons answer the page with the plain strings "cancel" and
        // "ok". A missing "message" leaves the layout's default text.
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_my);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        title.setText("");
        try {
            msg.setText(jsonObject.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");

            }
        });
    }

    @Override
    protected void setListener() {
        // Runs after the views are found. The extras title, when present, is set here and later
        // blocks page titles in setTitleFromH5.
        if (!isNull(titleStr)) {
            title.setText(titleStr);
        }
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title's left button behaves exactly like the back key.
                onKeyBack();
            }
        });
        // Members are loaded only when a group is known; otherwise seluserss stays the empty list
        // it was created with.
        if (groupinfo != null)
            seluserss = AllUserDBClient.get(this, getCurrentUser().getId()).getGroupUers_s(getCurrentUser().getId(), groupinfo.getGroup_id());

    }

    @Override
    protected void loadUrlFailed() {
        super.loadUrlFailed();
        // Clears the title after the base class handles the failed load.
        title.setText("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The local manager may be null here, so the local receiver is removed only when it
        // exists. The context receiver, registered in onCreate, is always removed.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        unregisterReceiver(mReceiver1);
    }

    @Override
    protected void reloadUrl() {
        // Reloads this instance's own url; an empty url does nothing.
        if (!isNull(url)) {
            loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Single-member picker for a chosen approver. The current user and curUid are filtered out,
     * and canchooselist limits the candidates. The result returns with code 12.
     */
    private void selOne(String groupId, String curUid, ArrayList<String> hasChoosedIdlist) {
        Prefs.put(mContext, "tipofnoperson", "审批人");
        Intent intent = new Intent(this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 1);
        intent.putExtra("choiceType", 1);
        final List<String> filterUidList = new ArrayList<String>(1);
        filterUidList.add(getCurrentUser().getId());
        if (!isNull(curUid))
            filterUidList.add(curUid);
        intent.putStringArrayListExtra("filterUidList", (ArrayList<String>) filterUidList);
        if (!isNull(groupId)) {
            // groupinfo is replaced by the looked-up group, so later replies such as request 12's
            // group element use it.
            groupinfo = GroupListDBClient.get(this).select(groupId, getCurrentUser().getId());
            intent.putExtra("groupinfo", groupinfo);
        }
        intent.putStringArrayListExtra("canchooselist", hasChoosedIdlist);
        startActivityForResult(intent, 12);
    }

    private void h5GetAttendanceDayType(JSONObject jsonObject) {
        String select_type = getJsonString(jsonObject, "day_type");
        getAttendanceDayType(select_type);
    }

    /**
     * 日期类型
     */
    public void getAttendanceDayType(String select_type) {

        List<ListCategory> roomslist = new ArrayList<>();
        roomslist.add(new ListCategory(0, "休息日"));
        roomslist.add(new ListCategory(1, "工作日"));

        // Ids 0 (rest day) and 1 (work day) equal their list positions, so the parsed value is
        // used directly as the index. Empty or non-numeric input selects the work day.
        int oldweekday = getIntegerFromString(select_type, 1);

        SinglePicker picker = new SinglePicker<>(this, roomslist);

        picker.setCanceledOnTouchOutside(true);
        picker.setSelectedIndex(oldweekday);
        picker.setTitleText("日期类型");
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
            @Override
            public void onItemPicked(int index, ListCategory item) {
                JSONObject params = new JSONObject();
                try {
                    // The reply carries both the id and the label of the picked day type.
                    params.put("select_type", String.valueOf(item.getId()));
                    params.put("select_name", item.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CompletionHandler completeHandler = jsApi.getCompleteHandler_h5GetAttendanceDayType();
                if (completeHandler != null) {
                    completeHandler.complete(params.toString());
                }
            }
        });
        picker.show();
    }

    private int getIntegerFromString(String str, int def) {
        // Returns def for an empty or unparsable string. For example, ("x", 1) gives 1 and ("0",
        // 1) gives 0.
        int oldweekday = def;
        if (!isNull(str)) {
            try {
                oldweekday = Integer.parseInt(str);
            } catch (NumberFormatException ignored) {

            }
        }
        return oldweekday;
    }

    private void h5GetAttendanceYearMonth(JSONObject jsonObject) {
        String cal_start = getJsonString(jsonObject, "cal_start");
        String start_year = getJsonString(jsonObject, "start_year");
        String start_month = getJsonString(jsonObject, "start_month");
        getAttendanceYearMonth(cal_start, start_year, start_month);
    }

    /**
     * 年月选择
     *
     * @param calstart   日历
     * @param oldyearstr 默认年份
     * @param oldmonth   默认月份
     */
    public void getAttendanceYearMonth(String calstart, String oldyearstr, String oldmonth) {

        Calendar c = Calendar.getInstance();
        // Without cal_start the range starts from tomorrow: now plus 86 400 000 ms, one day.
        if (isNull(calstart)) {
            c.setTimeInMillis(System.currentTimeMillis() + 86400000);
        } else {
            c = BaseUtil.TransCalendar2(calstart);
        }

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1 to 12 month used by the
        // picker.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        MyDatePicker picker = new MyDatePicker(this, 1);
        // The range runs from the first day of the start month to 31 December ten years later. For
        // a start in March of year Y, it covers March Y to December Y+10.
        picker.setRangeStart(year, month, 1);
        picker.setRangeEnd(year + 10, 12, 31);

        // The page's year and month preselect the picker; each falls back to the start year or
        // month when empty or non-numeric.
        int oldyear = getIntegerFromString(oldyearstr, year);
        int oldmonth2 = getIntegerFromString(oldmonth, month);

        picker.setSelectedItem(oldyear, oldmonth2);
        picker.setResetWhileWheel(true);
        picker.setOnDatePickListener(new MyDatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                JSONObject params = new JSONObject();
                try {
                    params.put("select_year", year);
                    params.put("select_month", month);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CompletionHandler completeHandler = jsApi.getCompleteHandler_h5GetAttendanceYearMonth();
                if (completeHandler != null) {
                    completeHandler.complete(params.toString());
                }
            }
        });
        picker.show();
    }

    private void doWhenAddNewAttendanceAction(JSONObject jsonObject) {
        String team_id_addBroad = "";
        try {
            // The page's team_id is used when present, else this instance's. count_before is
            // passed one higher than this instance's own count.
            team_id_addBroad = get(jsonObject, "team_id");
            if (isNull(team_id_addBroad)) {
                team_id_addBroad = team_id;
            }
            startActivity(new Intent(mContext, AttendanceTypeChooseActivity.class)
                    .putExtra("groupid", team_id_addBroad)
                    .putExtra("count_before", countBefore + 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 签到次数
     */
    private void h5AttendanceSelectPCTimes(JSONObject jsonObject) {

        // Ids 0 (no limit) to 10 equal their list positions. An empty or non-numeric index stays
        // 0.
        String pcTimes = getJsonString(jsonObject, "index");
        int index = 0;
        if (!isNull(pcTimes)) {
            try {
                index = Integer.parseInt(pcTimes);
            } catch (NumberFormatException ignored) {
            }
        }

        List<ListCategory> roomslist = new ArrayList<>();

        roomslist.add(new ListCategory(0, "不限次数"));
        for (int i = 1; i <= 10; i++) {
            roomslist.add(new ListCategory(i, i + "次"));
        }

        SinglePicker picker = new SinglePicker<>(this, roomslist);
        int pos = 0;

        for (int i = 0; i < roomslist.size(); i++) {
            if (index == roomslist.get(i).getId()) {
                pos = i;
                break;
            }
        }
        picker.setCanceledOnTouchOutside(true);
        picker.setSelectedIndex(index);
        picker.setTitleText("签到次数");
        picker.setOnItemPickListener(new SinglePicker.OnItemPickListener<ListCategory>() {
            @Override
            public void onItemPicked(int index, final ListCategory time) {
                JSONObject params = new JSONObject();
                try {
                    // The reply carries the picked id and its label.
                    params.put("index", String.valueOf(time.getId()));
                    params.put("title", time.getName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                CompletionHandler completeHandler = jsApi.getCompleteHandler_h5AttendanceSelectPCTimes();
                if (completeHandler != null) {
                    completeHandler.complete(params.toString());
                }
            }
        });
        picker.show();
    }

    private void h5AttendanceSelectMultiPerson(JSONObject jsonObject) {
        // When the group is known, only its creator or one of its managers may continue. The
        // creator and managers are collected in filterMultiUidList so they are left out of the
        // candidates.
        String team_id = getJsonString(jsonObject, "team_id");
        String create_uid = getJsonString(jsonObject, "create_uid");
        if (groupinfo == null) {
            groupinfo = GroupListDBClient.get(this).select(team_id, getCurrentUser().getId());
        }
        filterMultiUidList = new ArrayList<>();
        if (!isNull(create_uid)) {
            filterMultiUidList.add(create_uid);
        }
        if (mDdClient == null) {
            mDdClient = PersionDBClient.get(mappContext);
        }
        if (alluserClient == null) {
            alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
        }
        boolean isManager = false;
        if (groupinfo != null) {
            String cid15 = groupinfo.getGroup_id();
            ArrayList<SimpleUser> currentgroupManagerList = alluserClient.getCompanyManager(getCurrentUser().getId(), cid15);
            if (currentgroupManagerList != null) {
                for (SimpleUser userid : currentgroupManagerList) {
                    filterMultiUidList.add(userid.getClient_id());
                    if (userid.getClient_id().equals(getCurrentUser().getId())) {
                        isManager = true;
                    }
                }
            }
            if (!getCurrentUser().getId().equals(create_uid) && !isManager) {
                ToastUtils.showLongToast(mContext, "您没有权限设置管理员");
                return;
            }
        }
        //原始数据
        ArrayList<DdUser> currentListFinal = new ArrayList<>();
        // Uids in admin_list that are still in the group, other than the current user, are passed
        // to the selector as already chosen.
        JSONArray admin_list = getJSONArray(jsonObject, "admin_list");
        if (admin_list != null && admin_list.length() > 0) {
            for (int i = 0; i < admin_list.length(); i++) {
                try {
                    String uid = admin_list.getString(i);
                    boolean isInGroup = allUserDBClient.isUserInGroup(getCurrentUser().getId(), uid, team_id);
                    if (isInGroup && !uid.equals(getCurrentUser().getId())) {
                        OneUser onesUer = allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);
                        DdUser ddUser = new DdUser(onesUer.getUid(), onesUer.getusercode(), onesUer.getNickname(),
                                onesUer.getPinyin(), onesUer.getmobile(), onesUer.getAvatar(),
                                onesUer.getAvatar_large(), onesUer.getis_activated(), onesUer.getnote_nickname()
                                , "");
                        currentListFinal.add(ddUser);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // While the person database is empty, the user is asked to wait and no selector opens.
        if (mDdClient.isEmpty()) {
            ToastUtils.showLongToast(mContext, "请稍候");
            return;
        } else {
            // The selector is started with request code 321. getAllUserTask then fills
            // SelectUserHelper with the group's members minus filterMultiUidList in the
            // background.
            startSelAcvity(2000, new ArrayList<String>()
                    , currentListFinal, groupinfo == null ? "" : groupinfo.getShort_nameOrNick_name(), false, 321);
            new getAllUserTask().execute(team_id);
        }
    }

    /**
     * 获取群组成员
     */
    private void h5AttendanceGetTeamMembers(JSONObject jsonObject) {
        // Answers with the group's short or nick name and its members as JSON text. Each member is
        // shaped like the request 321 result: uid, avatar url, last-two-character avatar words,
        // nickname or remark name, and a colour chosen by the last digit of the uid.
        String teamid = getJsonString(jsonObject, "team_id");
        AllUserDBClient alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
        ArrayList<OneUser> groupList = alluserClient.getGroupUers(getCurrentUser().getId(), teamid);
        Group select = GroupListDBClient.get(this).select(teamid, getCurrentUser().getId());

        JSONArray membersarray = new JSONArray();
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                JSONObject oneuser = new JSONObject();
                OneUser user = groupList.get(i);
                String uid = user.getUid();
                String nickname = "";
                if (isNull(user.getnote_nickname())) {
                    nickname = user.getNickname();
                } else {
                    nickname = user.getnote_nickname();
                }
                int len = nickname.length();
                String nickname_short = nickname;
                if (len > 2) {
                    nickname_short = nickname.substring(len - 2);
                }
                String avatar = user.getAvatar();
                if (isNull(avatar)) {
                    avatar = "";
                } else {
                    if (!avatar.startsWith("http")) {
                        avatar = OssManager.buildFileUrl(avatar);
                    }
                }
                String finalphoto = user.getUid();
                if (isNull(finalphoto)) {
                    finalphoto = user.getmobile();
                }
                if (isNull(finalphoto)) {
                    finalphoto = user.getUid();
                }
                int end = Integer.parseInt(finalphoto.substring(finalphoto.length() - 1));
                String[] colors = new String[]{"#ffb534", "#fd798f", "#b4d032", "#51c3d7", "#fa7878", "#a48e86", "#9e8ebb", "#ff8e6b", "#82b9f6", "#4dc5a7"};

                String color = colors[end];
                try {
                    oneuser.put("uid", uid);
                    oneuser.put("avatar", avatar);
                    oneuser.put("avatar_words", nickname_short);
                    oneuser.put("nickname", nickname);
                    oneuser.put("color", color);
                    membersarray.put(oneuser);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        JSONObject teamObject = new JSONObject();
        try {
            teamObject.put("teamName", select.getShort_nameOrNick_name());
            teamObject.put("teamMembers", membersarray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler completeHandler = jsApi.getCompleteHandler_h5AttendanceGetTeamMembers();
        if (completeHandler != null) {
            completeHandler.complete(teamObject.toString());
        }
    }

    private void h5ListItemPosition(JSONObject jsonObject) {
        String type = getJsonString(jsonObject, "type");
        // Each guide is shown at most once. Its preference flag is saved before the guide is
        // built, so a failure while showing still keeps it from repeating.
        if ("fill".equals(type)) {
            boolean guide = Prefs.getBoolean(mContext, "attendance_v2_setting_rule");
            if (!guide) {
                Prefs.put(mContext, "attendance_v2_setting_rule", true);
                GuideRect rect = new GuideRect();
                rect.top = 0;
                rect.right = webView.getWidth();
                rect.left = 0;
                // The "fill" guide highlights the top half of the web view.
                rect.bottom = webView.getHeight() / 2;
                // setup the view
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.guide_mode_layout, (ViewGroup) getWindow().getDecorView(), false);
                final ImageView title = (ImageView) view.findViewById(R.id.img);
                title.setImageResource(R.drawable.guide_attsign_3_1);
                title.setPadding(0, 0, 0, 0);
                title.setScaleType(ScaleType.CENTER);
                new GuideBuilder(this)
                        .addHighlight(rect,
                                new Component(view, 10))
                        .setShape(GuideShape.Rectangle).build().show();

            }
        } else {

            boolean guide = Prefs.getBoolean(mContext, "attendance_v2_rule_type");
            if (!guide) {
                Prefs.put(mContext, "attendance_v2_rule_type", true);
                // The page sends its coordinates in dp; they are converted to px with
                // BaseUtil.dip2px. The bottom edge adds the web view's on-screen y position to the
                // converted top offset.
                int top = getJsonInt(jsonObject, "top");
                int left = getJsonInt(jsonObject, "left");
                int width = getJsonInt(jsonObject, "width");
                int height = getJsonInt(jsonObject, "height");
                int[] location = new int[2];
                webView.getLocationOnScreen(location);
                GuideRect rect = new GuideRect();
                rect.top = BaseUtil.dip2px(this, height);
                rect.right = BaseUtil.dip2px(this, width);
                rect.left = BaseUtil.dip2px(this, left);
                rect.bottom = location[1] + BaseUtil.dip2px(this, top);
                // setup the view
                View view = LayoutInflater.from(this)
                        .inflate(R.layout.guide_mode_layout, (ViewGroup) getWindow().getDecorView(), false);
                final ImageView title = (ImageView) view.findViewById(R.id.img);
                title.setImageResource(R.drawable.guide_attsign_type);
                new GuideBuilder(this)
                        .addHighlight(rect,
                                new Component(view, 10))
                        .setShape(GuideShape.Rectangle).build().show();
            }
        }
    }

    /**
     * Builds the multi-person candidates off the main thread. Each member of the group becomes a
     * DdUser unless its uid is in filterMultiUidList.
     */
    private class getAllUserTask extends AsyncTask<String, Void, Void> {

        private ArrayList<DdUser> dduserList = new ArrayList<>();
        private ArrayList<DdGroup> ddGroups = new ArrayList<>();

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(String... params) {
            // params[0] is the team id passed to execute by h5AttendanceSelectMultiPerson.
            String groupid = params[0];
            AllUserDBClient alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
            final ArrayList<OneUser> allusers = alluserClient.getGroupUers(getCurrentUser().getId(), groupid);
            for (OneUser user : allusers) {
                boolean tofilter = false;
                if (filterMultiUidList != null) {
                    for (String uid : filterMultiUidList) {
                        if (user.getUid().equals(uid)) {
                            // A matched uid is removed from the filter list, so each listed uid
                            // excludes at most one member. The immediate break keeps the loop from
                            // iterating over the list it just changed.
                            filterMultiUidList.remove(uid);
                            tofilter = true;
                            break;
                        }
                    }
                }
                if (!tofilter) {
                    DdUser ddUser = new DdUser(user.getUid(), user.getusercode(), user.getNickname(),
                            user.getPinyin(), user.getmobile(), user.getAvatar(),
                            user.getAvatar_large(), user.getis_activated(), user.getnote_nickname()
                            , "");
                    dduserList.add(ddUser);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread and hands the candidates to SelectUserHelper. The group list
            // is always empty here.
            SelectUserHelper.getInstance().setSelectedUsers(ddGroups, dduserList);
        }

    }

}

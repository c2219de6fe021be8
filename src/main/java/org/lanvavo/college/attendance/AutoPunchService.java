/*
 * Runs in the background, watches for Wi-Fi connections, and punches in automatically for each
 * attendance task bound to the connected access point. A connection broadcast with a BSSID
 * triggers getAutoPunchList, whose reply reaches parseAutoPunchData through getDataFromServer2.
 * That method keeps the tasks whose sign locations list a MAC equal to the BSSID.
 * dealWithAutoPunchList then starts PunchSignService for one task at a time, and JSONObject events
 * on EventBus either advance to the next task or retry the current one after a delay. The task
 * lists, currentPosition and mWifiMac are shared state, and each new list reply resets the first
 * three.
 */
package org.lanvavo.college.attendance;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.service.PunchSignService;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Logger;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;

/**
* 监听WiFi连接并请求自动打卡的服务
*/
public class AutoPunchService extends Service {

    private static final String TAG = "AutoPunchService 自动打卡";
    private BroadcastReceiver mReceiver;
    /**
     * BSSID from the latest network-state broadcast. It is overwritten on every broadcast and read
     * only when the list reply is parsed, so matching uses whatever value it holds at that moment.
     */
    private String mWifiMac;

    private TaskExecutor netWorker;
    //所有自动打卡列表
    private ArrayList<AttendanceAutoPunchSignEntity> allAutoPunchDataList = new ArrayList<>();
    //需要打卡的列表
    private ArrayList<AttendanceAutoPunchSignEntity> needAutoPunchDataList = new ArrayList<>();
    /**
     * Index in needAutoPunchDataList of the task being punched; it is reset to 0 for each parsed
     * reply and advanced only by an autopunch event.
     */
    private int currentPosition = 0;
    /**
     * Bound to the looper of the thread that constructs the service, which is where the delayed
     * retries from Event run.
     */
    private Handler mHandler = new Handler();

    public AutoPunchService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logError(TAG, "启动自动打卡服务");
        // Only network-state changes are received, and the extras read below come with that
        // action.
        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    Parcelable parcelableExtra = intent
                            .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    WifiInfo wifiInfo = intent
                            .getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                    mWifiMac = intent.getStringExtra(WifiManager.EXTRA_BSSID);
                    if (null != parcelableExtra) {
                        //获取联网状态的NetWorkInfo对象
                        NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                        //获取的State对象则代表着连接成功与否等状态
                        NetworkInfo.State state = networkInfo.getState();
                        //判断网络是否已经连接
                        Logger.logError(TAG, "NetWork Sate Change:" + state + " connectedBssid:" + mWifiMac);
                        // All three conditions must hold: a connected state, a BSSID to match
                        // against, and Wi-Fi info. Disconnects and intermediate states do nothing.
                        if (state == NetworkInfo.State.CONNECTED && mWifiMac != null && wifiInfo != null) {
                            Logger.logError(TAG, "链接到WiFi" + wifiInfo.getSSID());
                            //拉取自动打卡的接口 来判断是要去自动打卡
                            getAutoPunchList();
                        }
                    }
                }
            }
        };
        registerReceiver(mReceiver, filter);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes both registrations made in onCreate.
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding throws, so the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 获取自动打卡列表
     */
    private void getAutoPunchList() {
        Logger.debug(TAG, "getAutoPunchList: 请求自动打卡数据详情");
        // With no logged-in user, no request is sent and nothing is punched.
        if (((DingdingApplication) getApplicationContext()).getCurrentUser()!=null) {
            HashMap<String, String> map = BaseUtil.setSignCommonData(new HashMap<String, String>(), "statistics/team/indexAuto");
            map.put("user_id", ((DingdingApplication) getApplicationContext()).getCurrentUser().getId());

            // 432 is the only id the executor callback acts on.
            HttpRequest request = new HttpRequest(432,
                    "https://api.attendance.example/statistics/team/indexAuto", map) {
                @Override
                public Object parse(JSONObject json) throws RequestException {
                    return new BaseResult(json);
                }
            };
            getDataFromServer2(request);
        }
    }

    /**
     * 获取数据
     */
    private void getDataFromServer2(HttpRequest httpRequest) {
        // The executor and its callback are built on first use and then reused. Only successes
        // with id 432 are handled, and failures are dropped, so a failed fetch waits for the next
        // Wi-Fi connection.
        if (netWorker == null) {
            netWorker = new TaskExecutor(this, 5);
            netWorker.setCallback(new TaskExecutor.TaskCallback() {
                @Override
                public void onPreExecute(TaskExecutor worker, HttpRequest request) {
                }
                @Override
                public void onPostExecute(TaskExecutor worker, HttpRequest request) {
                }
                @Override
                public void onExecuteSuccess(TaskExecutor worker, HttpRequest request, Object result) {
                    switch (request.getId()) {
                        case 432:
                            parseAutoPunchData(((BaseResult) result).getJsonString());
                            break;
                    }
                }
                @Override
                public void onExecuteFailed(TaskExecutor worker, HttpRequest request, int errCode) {
                }
            });
        }
        netWorker.execute2(httpRequest);
    }

    /**
     * 对自动打卡列表解析筛选
     * @param jsonString
     */
    private void parseAutoPunchData(String jsonString) {
        Logger.debug(TAG, "doWhenGetSignDetailParse: " + jsonString);
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            // A nonzero errcode or a missing data array leaves the lists and the position
            // untouched and starts no punch.
            if (jsonObj.getInt("errcode") == 0) {
                if (jsonObj.has("data") && jsonObj.get("data") instanceof JSONArray) {
                    JSONArray jsonAr = jsonObj.getJSONArray("data");
                    Gson gson = new Gson();
                    // Both lists and the position are reset together, so each new connection
                    // restarts the queue from the first matching task.
                    allAutoPunchDataList.clear();
                    needAutoPunchDataList.clear();
                    currentPosition = 0;
                    for (int i = 0; i < jsonAr.length(); i++) {
                        JSONObject obj = jsonAr.getJSONObject(i);
                        // An entry that fails to parse or match is skipped without stopping the
                        // rest.
                        try {
                            //所有自动打卡数据
                            AttendanceAutoPunchSignEntity dataJson = gson.fromJson(obj.toString(),AttendanceAutoPunchSignEntity.class);
                            allAutoPunchDataList.add(dataJson);
                            boolean needAutoPunch = false;
                            //当前数据里需要自动打卡的数据列表
                            if (dataJson.getList() != null) {
                                List<AttendanceAutoPunchSignEntity.RuleInfo> ruleInfoList = dataJson.getList();
                                for (AttendanceAutoPunchSignEntity.RuleInfo ruleInfo : ruleInfoList) {
                                    List<AttendanceAutoPunchSignEntity.RuleInfo.SignLocation> signLocationList = ruleInfo.getLocation();
                                    if (signLocationList != null) {
                                        for (AttendanceAutoPunchSignEntity.RuleInfo.SignLocation locData : signLocationList) {
                                            //判断当前位置是否需要自动打卡
                                            Logger.debug(TAG, "dealWithAutoPunchList: 是否需要打卡" + mWifiMac + "==" + locData.getMac() + mWifiMac.equalsIgnoreCase(locData.getMac()));
                                            // MACs compare case-insensitively, so a lowercase
                                            // BSSID matches the same MAC written in uppercase. The
                                            // break ends only this rule's location loop, but a
                                            // task is added at most once because the flag is
                                            // checked after all its rules.
                                            if (mWifiMac.equalsIgnoreCase(locData.getMac())) {
                                                Logger.debug(TAG, "自动打卡=>" + dataJson.getCaption());
                                                needAutoPunch = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            if(needAutoPunch){
                                needAutoPunchDataList.add(dataJson);
                            }
                        } catch (Exception e) {
                        }
                    }
                    //处理列表轮询打卡
                    dealWithAutoPunchList();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * 轮询处理自动打卡列表
     */
    private void dealWithAutoPunchList() {
        // Starts a punch only for the task at currentPosition; past the end or with an empty list
        // it does nothing, which ends the queue. With three tasks, positions 0, 1 and 2 are
        // punched in turn and position 3 stops.
        Logger.debug(TAG, "dealWithAutoPunchList: 需要自动打卡的设备" + currentPosition + ":" + (needAutoPunchDataList.size()));
        if (!needAutoPunchDataList.isEmpty()) {
            if (currentPosition < needAutoPunchDataList.size()) {
                AttendanceAutoPunchSignEntity mData = needAutoPunchDataList.get(currentPosition);
                PunchSignService.startPunch(getApplicationContext(), ((DingdingApplication) getApplicationContext()).getCurrentUser().getId(), mData.getTask_id(),true);
            }
        }
    }




    /**
     * eventbus对打卡的打卡失败做延时轮询打卡
     * @param data
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void Event(JSONObject data) {
        // The punch flow reports back through JSONObject events on the main thread. "autopunch"
        // advances to the next task, while "punchDelay" retries the same task after 5 seconds
        // without moving currentPosition, and other objects are ignored.
        if (data.has("autopunch")) {
            currentPosition++;
            Logger.debug(TAG, "自动打卡完成" + currentPosition + "==>all==>" + needAutoPunchDataList.size());
            dealWithAutoPunchList();
        } else if (data.has("punchDelay")) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dealWithAutoPunchList();
                }
            }, 5 * 1000);
        }
    }

}

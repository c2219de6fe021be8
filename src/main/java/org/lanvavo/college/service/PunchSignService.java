/*
 * Runs one attendance punch as a started service, driven by shared instance fields across
 * asynchronous callbacks. The startPunch and startChatPunchTips helpers pack the user, the task
 * and optional chat-reminder fields into an Intent, and onStartCommand passes it to handlePunch,
 * which asks the application for a location fix. The location broadcast caught in onCreate
 * triggers the task-detail request (id 430). Its parsed result picks and classifies a punch
 * record, checks the location and Wi‑Fi scope, and posts the punch (id 398). Success, failure and
 * the dialog paths all go through endPunchSign, which clears isStart and stops the service.
 */
package org.lanvavo.college.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseFragmentActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.MResult;
import org.lanvavo.college.attendance.AttErrorDialogActivity;
import org.lanvavo.college.attendance.AttSignSuccessDialogActivity;
import org.lanvavo.college.attendance.AttendanceSignDetailEntity;
import org.lanvavo.college.attendance.AttendanceSignDetailEntity.PunchLogs;
import org.lanvavo.college.attendance.AttendanceSignDetailLocationEntity;
import org.lanvavo.college.attendance.Wifi;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtils;

public class PunchSignService extends Service {
    /**
     * Action for an ordinary or auto punch; onHandleIntent matches it against the incoming
     * Intent's action.
     */
    private static final String ACTION_PUNCH = "org.lanvavo.college.service.action.FOO";
    /**
     * Action for a punch started from a chat reminder; when it arrives, isChatTipsPunch is set and
     * detailId chooses the record to punch.
     */
    private static final String ACTION_CHAT_TIPS = "org.lanvavo.college.service.action.ChatPunch";
    private static final String EXTRA_USER_ID = "org.lanvavo.college.service.extra.PARAM1";
    private static final String EXTRA_TASK_ID = "org.lanvavo.college.service.extra.PARAM2";
    private  static  final  String TAG = "PunchSignService 自动打卡";
    /**
     * Created on first use in getDataFromServer2 and then reused for both the detail and the punch
     * requests, so one callback object handles both.
     */
    private TaskExecutor netWorker;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives as long as this service
     * instance.
     */
    private BroadcastReceiver mReceiver;
    private String userid;
    private  String taskid;
    /**
     * Null for ordinary punches; when set, freshSignInfoView forces the punch log whose id equals
     * it.
     */
    private   String detailId;//聊天框提醒打卡id
    private   String requreTime;//聊天框提醒打卡时间
    private   String workDate;//chatPunch工作日期
    /**
     * Null until a successful location broadcast copies it from the application;
     * sendPunchDataToServer and isInSignPunchScop both check it before reading coordinates.
     */
    private  Position position;  // 定位成功之后的位置信息
    private  AttendanceSignDetailEntity signDetailInfo; // 打卡相关的信息
    /**
     * Picked in freshSignInfoView; doPunchSuccess reads its type for the success dialog.
     */
    private  PunchLogs currentPunch; // 当前的打卡数据
    private  String wifiName; // 当前wifi名称
    /**
     * Filled by getCurWifiInfo with the upper-cased BSSID, or an empty string when Wi‑Fi is off or
     * no BSSID is reported.
     */
    private  String wifiCode; // 当前wifi地址
    private AlertDialog progressDialog;
    private boolean isAutoPunch; // 是否是自动打卡
    private boolean isChatTipsPunch;//是否为聊天框打卡
    private int loc_status; // 当前定位状态 1 定位中
    /**
     * Indexed by the code given to doPunchFailed: 0 photo remark needed, 1 outside range, 2
     * generic failure, 3 no network, 4 location failed, 5 today's attendance ended, 6 rule
     * expired, 7 already punched. Codes outside 0..7, such as -1, end the punch with no toast.
     */
    private String[] fileMsgs = new String[]{
            "需要添加照片备注才能打卡哟~"
            , "打卡失败，不在考勤范围内"
            ,"打卡失败"
            ,"无网络连接，请检查网络设置"
            ,"定位失败，您可能禁止了盯盯应用的定位权限，请在安全设置中开启"
            ,"今日考勤已结束"
            ,"该打卡规则已过期"
            ,"您已经打过卡了"
    };

    /**
     * Punch type codes, compared as strings with PunchLogs.getType().
     */
    private final  String WORKSTART = "0";  // 工作开始
    private final  String WORKEND = "1";    // 工作结束
    private final  String WORKFREE = "2";   // 下班后免打卡
    /**
     * Punch status codes, compared with PunchLogs.getStatus(); PUNCHELATE is also compared with
     * getType() in the selection loop.
     */
    private final  String PUNCHEMPTY = "0"; // 未打卡
    private final  String PUNCHNORMAL = "1";
    private final  String PUNCHELATE = "2";
    private final  String PUNCHEARLY = "3";
    /**
     * A getNext_type() equal to this means no later punch follows the record.
     */
    private final  String TYPENULL = "-1";
    /**
     * Result of the classification in freshSignInfoView: 1 normal, 2 late, 3 early, 0 when no
     * branch applied, 4 when attendance has ended. It is passed to the success dialog.
     */
    private int signStatus = 1;//打卡状态
    /**
     * True from handlePunch until endPunchSign; while it is set, onStartCommand refuses to start a
     * second punch.
     */
    private  boolean isStart = false; // 是否正在打卡
    /**
     * The location broadcast can arrive more than once per punch; this flag lets only the first
     * successful fix request the detail.
     */
    private boolean isGetDetail = false; // 是否已获取过打卡详情
    public PunchSignService() {
        super();
    }

    /**
     * 启动服务为指定用户和考勤组打卡
     */
    public static void startPunch(Context context, String userId, String taskId) {
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_PUNCH);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        // No "isautopunch" extra is added, so onStartCommand reads false and treats this as a
        // manual punch.
        context.startService(intent);
    }
    /**
     * 启动服务为指定用户和考勤组打卡
     * @param autoPunch 是否是自动打卡
     */
    public static void startPunch(Context context, String userId, String taskId, boolean autoPunch) {
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_PUNCH);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        // Read back in onStartCommand with a default of false.
        intent.putExtra("isautopunch", autoPunch);
        context.startService(intent);
    }
    /**
     * 启动服务执行聊天框提醒的打卡
     */
    public static void startChatPunchTips(Context context, String userId, String taskId, String detailId, String requreTime, String workDate) {
        // Carries no auto flag, so chat punches are never auto punches; the three reminder fields
        // are restored in onHandleIntent.
        Intent intent = new Intent(context, PunchSignService.class);
        intent.setAction(ACTION_CHAT_TIPS);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TASK_ID, taskId);
        intent.putExtra("detail_id", detailId);
        intent.putExtra("require_time", requreTime);
        intent.putExtra("work_date", workDate);
        context.startService(intent);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "onStartCommand");
        // Re-read on every start. It defaults to false when the intent is null or the extra is
        // absent.
        isAutoPunch = intent != null && intent.getBooleanExtra("isautopunch", false);
        if(!isStart){
            onHandleIntent(intent);
        }else{
            // A busy auto caller is told through EventBus with a JSON object {"punchDelay":"5"},
            // while a manual caller gets a toast.
            if(isAutoPunch){
                JSONObject jsonObj =new JSONObject();
                try {
                    jsonObj.put("punchDelay", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(jsonObj);
            }else{
                ToastUtils.showLongToast(getApplicationContext(), "正在打卡，请稍后再试");
            }
        }
        // Uses the default return value of Service. After a restart the system may pass a null
        // intent, which onHandleIntent ignores.
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * Called directly from onStartCommand, so it runs on the main thread. An unknown or missing
     * action does nothing and leaves isStart false.
     */
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            isChatTipsPunch = ACTION_CHAT_TIPS.equals(action);
            if (ACTION_PUNCH.equals(action)) {
                final String userId = intent.getStringExtra(EXTRA_USER_ID);
                final String taskId = intent.getStringExtra(EXTRA_TASK_ID);
                // A reused service instance may still hold chat fields from an earlier chat punch,
                // so an ordinary punch clears them first.
                detailId = null;//用于聊天框提醒打卡
                requreTime = null;
                workDate = null;
                handlePunch(userId, taskId);
            }else if (ACTION_CHAT_TIPS.equals(action)){
                final String userId = intent.getStringExtra(EXTRA_USER_ID);
                final String taskId = intent.getStringExtra(EXTRA_TASK_ID);
                detailId = intent.getStringExtra("detail_id");
                requreTime = intent.getStringExtra("require_time");
                workDate = intent.getStringExtra("work_date");
                handlePunch(userId, taskId);
            }
        }
    }

    /**
     * 记录用户和考勤组并开始定位
     */
    private void handlePunch(String userId, String taskId) {
        taskid = taskId;
        userid = userId;
        // isStart is set before the location request so that starts arriving while the fix is
        // pending are rejected. isGetDetail is reset so that the next fix triggers a new detail
        // request.
        isStart = true;
        isGetDetail = false;
        get_loc_M();
    }

    /**
     * 检查定位权限等
     */
    private void get_loc_M() {
        // Clears the results of any earlier run so that no stale record or position can be
        // submitted.
        signDetailInfo = null;
        currentPunch = null;
        position = null;
        showProgressdialog(getApplicationContext());
        // Without fine-location permission the punch ends at once with code 4.
        if (ContextCompat.checkSelfPermission(this
                , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            doPunchFailed(4); // 定位失败
        } else {
            ((DingdingApplication) getApplicationContext()).nowgetlocation();
            loc_status = 1; // 定位中
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("org.lanvavo.college.location");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // On the first successful fix the detail is requested; later fixes only refresh
                // position. A failed fix ends the punch with code 4.
                if ("org.lanvavo.college.location".equals(intent.getAction())) {
                    boolean success = intent.getBooleanExtra("success", false);
                    Logger.debug(TAG, "org.lanvavo.college.location suc =" + success);

                    if (success) {
                        position = ((DingdingApplication) getApplicationContext())
                                .getPosition();
                        if(!isGetDetail){
                            getSignDetail(userid, taskid);
                            isGetDetail = true;
                        }
                    } else {
                        doPunchFailed(4);
                    }
                }
            }
        };
        registerReceiver(mReceiver, filter);
    }
    /**
     * 执行网络请求
     *
     * @param httpRequest 网络请求
     */
    private void getDataFromServer2(HttpRequest httpRequest) {
        if (netWorker == null) {
            netWorker = new TaskExecutor(this, 5);
            netWorker.setCallback(new OnTaskExecuteListener());
        }
        netWorker.execute2(httpRequest);
    }
    private class OnTaskExecuteListener implements TaskExecutor.TaskCallback {

        @Override
        public void onPreExecute(TaskExecutor executor, HttpRequest httpRequest) {

        }

        @Override
        public void onPostExecute(TaskExecutor executor, HttpRequest httpRequest) {
        }

        @Override
        public void onExecuteSuccess(TaskExecutor executor, HttpRequest httpRequest, Object o) {
            // Routes by request id. 398 is the punch submission built in sendPunchDataToServer,
            // and 430 is the detail request built in getSignDetail.
            BaseResult result = (BaseResult) o;
            switch (httpRequest.getId()) {
                case 398:
                    doWhenSignPunchDone(result.getJsonString());
                    break;
                case 430:
                    doWhenGetSignDetailParse(result.getJsonString());
                    break;
            }
        }

        @Override
        public void onExecuteFailed(TaskExecutor executor, HttpRequest httpRequest, int i) {
            // Every failed request, whichever it was, shows the no-network message (code 3) and
            // ends the punch.
            doPunchFailed(3);
        }
    }



    /**
     * 提交打卡数据
     */
    private void sendPunchDataToServer() {
        if(position == null){
            doPunchFailed(4);
        }else{
            // Refreshes the Wi‑Fi fields so that mac and ssid describe the connection at the
            // moment of submission.
            getCurWifiInfo();
            Logger.debug(TAG, "sendPunchDataToServer");
            // The parameter map is seeded by BaseUtil.setSignCommonData with the endpoint path
            // before the punch fields are added.
            HashMap<String, String> postParams = BaseUtil.setSignCommonData(new HashMap<String, String>(), "settings/schedule/punch");
            postParams.put("user_id",userid);
            postParams.put("httptype","attendance");
            postParams.put("device_id", DeviceUtils.getDeviceId(DingdingApplication.getmAppContext()));
            // Uses the location name, falling back to the site name when that name is null or
            // empty.
            postParams.put("caption", isNull(position.getLocationName())? position.getSitename() : position.getLocationName());
            postParams.put("address", position.getSitename());
            postParams.put("latitude", position.getLat());
            postParams.put("longitude",position.getLng());
            postParams.put("task_id", taskid);
            postParams.put("mac",wifiCode);
            postParams.put("ssid",wifiName);
            // No photo or remark is sent; punches that need a photo never get here because
            // freshSignInfoView fails them with code 0.
            postParams.put("images","");
            postParams.put("remark","");
            HttpRequest httpRequest = new HttpRequest(398,
                    "http://api.example/settings/schedule/punch", postParams) {
                @Override
                public Object parse(JSONObject jsonObject) throws RequestException {
                    return new BaseResult(jsonObject);
                }
            };
            getDataFromServer2(httpRequest);
        }
    }
    /**
     * 打卡之后执行，errcode 为0 打卡成功，其他 打卡失败
     * @param json
     */
    private void doWhenSignPunchDone(String json) {
        Logger.debug(TAG,"doWhenSignPunchDone" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // An errcode of 0 counts as success and any other value fails with code 2. A missing
            // errcode or malformed JSON is only logged through printStackTrace.
            int code = jsonObject.getInt("errcode");
            if(code==0){
                doPunchSuccess();
            }else{
                doPunchFailed(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取指定考勤组获取打卡详情
     * @param userid
     * @param taskid
     */
    private void getSignDetail(String userid, String taskid) {
        Logger.debug(TAG, "getSignDetail: 请求打卡详情");
        HashMap<String, String> postParams = BaseUtil.setSignCommonData(new HashMap<String, String>(), "settings/schedule/taskDetail");
        postParams.put("user_id", userid);
        postParams.put("task_id", taskid);
        HttpRequest httpRequest = new HttpRequest(430,
                "http://api.example/settings/schedule/taskDetail", postParams) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                // The response is wrapped in an MResult whose item parser builds a BaseResult.
                return new MResult<BaseResult>(jsonObject) {
                    @Override
                    public BaseResult parse(JSONObject response) throws RequestException {
                        return new BaseResult(response);
                    }
                };
            }
        };
        getDataFromServer2(httpRequest);
    }
    /**
     * 获取指定考勤组获取打卡详情解析
     * @param json 获取到的json 报文
     */
    private void doWhenGetSignDetailParse(String json) {
        Logger.debug(TAG, "doWhenGetSignDetailParse: " + json);

        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("errcode");
            // Continues only when errcode is 0 and "data" is a JSON object; otherwise the punch
            // fails with code 2.
            if(code==0 && jsonObject.has("data") && jsonObject.get("data") instanceof JSONObject){
                JSONObject subJsonObject = jsonObject.getJSONObject("data");
                // schedule_deleted=1为删除了该考勤组；schedule_enabled=0为停用了该考勤组
                if ("1".equals(subJsonObject.getString("schedule_deleted"))) {
                    show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
                } else if ("0".equals(subJsonObject.getString("schedule_enabled"))) {
                    show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
                } else {
                    if (subJsonObject.getInt("participant_status") == 0) {
                        show_dialog(DingdingApplication.getmAppContext(), "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
                    } else {
                        Gson gson = new Gson();
                        try {
                            // A Gson mapping error fails with code 2. freshSignInfoView repeats
                            // the three group checks on the mapped entity.
                            signDetailInfo = gson.fromJson(subJsonObject.toString(), AttendanceSignDetailEntity.class);
                            freshSignInfoView(signDetailInfo);
                        } catch (Exception e) {
                            doPunchFailed(2);
                        }
                    }
                }
            }else{
                doPunchFailed(2);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            doPunchFailed(2);
        }
    }
    /**
     * 根据打卡详情确定当前打卡并执行打卡
     * @param detailInfo
     */
    private void freshSignInfoView(AttendanceSignDetailEntity detailInfo) {
        if ("1".equals(detailInfo.getSchedule_deleted())) {
            show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员删除，将不再支持考勤打卡，仅可查看历史考勤记录");
        } else if ("0".equals(detailInfo.getSchedule_enabled())) {
            show_dialog(DingdingApplication.getmAppContext(), "该考勤组已被管理员停用，停用期间将不再支持考勤打卡，仅可查看历史考勤记录");
        } else {
            if (detailInfo.getParticipant_status() == 0) {
                show_dialog(DingdingApplication.getmAppContext(), "您已被管理员移出该考勤组，将不再支持考勤打卡，仅可查看历史考勤记录");
            } else {
                List<PunchLogs> punchLogs = detailInfo.getList();
                long currentTime = System.currentTimeMillis();
                currentPunch = null;
                // For each log, a match with detailId or with the PUNCHELATE type overrides any
                // earlier pick. The time rules apply only while nothing is picked: a log whose
                // require_time (joined to work_time with a space) is still ahead, a log with no
                // next punch, or an unpunched log whose next_time is still ahead. Example with
                // logs A (09:00, next 18:00, status 0) and B (18:00, next -1): at 12:00, A wins
                // through its next_time; at 19:00, A fails every rule and B wins because it has no
                // next punch.
                for (int i = 0; i < punchLogs.size(); i++) {
                    PunchLogs item = punchLogs.get(i);
                    // 聊天框提醒指定的打卡记录
                    if(detailId != null && detailId.equals(item.getId())){
                        currentPunch = item;
                    }
                    if (PUNCHELATE.equals(item.getType())) {
                        currentPunch = item;
                    }
                    if (currentPunch == null){
                        // 尚未到要求的打卡时间
                        if (currentTime <= BaseUtil.TransLongTime(detailInfo.getWork_time() + " " + item.getRequire_time())) {
                                currentPunch = item;
                        }
                        // 没有下一条打卡
                        else if (TYPENULL.equals(item.getNext_type())) {
                            currentPunch = item;
                        } else if (!isNull(item.getNext_time()) && currentTime < BaseUtil.TransLongTime(item.getNext_time())
                                && PUNCHEMPTY.equals(item.getStatus())) {
                            currentPunch = item;
                        }
                    }
                }
                if(isAutoPunch){
                    // 自动打卡只处理上班卡，且须在要求时间前后一小时内
                    boolean isOtTime = !WORKSTART.equals(currentPunch.getType());
                    if(!isOtTime){
                        long todayTime = BaseUtil.TransLongTime(detailInfo.getWork_time() + " " + currentPunch.getRequire_time());
                        // The window is 3,600,000 ms on either side of the required time. With
                        // 09:00 required, 08:10 (50 min away) passes, while 07:50 (70 min away)
                        // fails with code -1, which shows no toast.
                        if (Math.abs(currentTime - todayTime) >1000*60*60 ) {
                            isOtTime = true;
                        }
                    }
                    if(isOtTime){
                        doPunchFailed(-1);
                        return;
                    }

                }
                // 需要拍照备注的不能直接打卡, 否则按照逻辑正常打卡
                if ("1".equals(currentPunch.getPhoto())) {
                    doPunchFailed(0);
                } else {
                    // Starts at 0 and stays there when no branch matches, for example after the
                    // required time on an already punched record that still has a next punch.
                    // Examples: WORKEND due 18:00 at 17:30 gives 3; at 18:30 and unpunched it
                    // gives 1; WORKSTART due 09:00 at 09:10 and unpunched gives 2.
                    signStatus = 0;
                    if (WORKFREE.equals(currentPunch.getType())) {//下班后免打卡考勤组，默认正常
                        signStatus = 1;
                    } else if (currentTime <= BaseUtil.TransLongTime(detailInfo.getWork_time() + " " + currentPunch.getRequire_time())) {
                        if (WORKSTART.equals(currentPunch.getType())) {
                            signStatus = 1;
                        } else if (WORKEND.equals(currentPunch.getType())) {
                            signStatus = 3;
                        }
                    } else if (PUNCHEMPTY.equals(currentPunch.getStatus())) {
                        if (WORKSTART.equals(currentPunch.getType())) {
                            signStatus = 2;
                        } else if (WORKEND.equals(currentPunch.getType())) {
                            signStatus = 1;
                        }
                    } else if (TYPENULL.equals(currentPunch.getNext_type())) {//不允许加班打卡
                        signStatus = 4;
                        if (WORKSTART.equals(currentPunch.getType())) {
                            signStatus = 4;
                        } else if (WORKEND.equals(currentPunch.getType())) {
                            signStatus = 4;
                        }
                    }
                    // The checks run in order: ended attendance gives code 5, then chat-only
                    // checks for an expired rule (code 6) and an already-punched record (code 7).
                    // Otherwise the scope check decides between submitting and code 1. An ordinary
                    // punch with signStatus 0 is still submitted.
                    if(signStatus==4){
                        doPunchFailed(5);
                    }else if(isChatTipsPunch && signStatus == 0){//打卡规则已过期
                        doPunchFailed(6);
                    }else if(isChatTipsPunch && !"0".equals(currentPunch.getStatus())){//已经打过卡
                        doPunchFailed(7);
                    }else {
                        if(isInSignPunchScop(currentPunch)){
                            sendPunchDataToServer();
                        }else{
                            doPunchFailed(1);
                        }
                    }
                }
            }
        }
    }
    private void doPunchSuccess() {
        // Reads signDetailInfo and currentPunch, which are only set after the detail has been
        // parsed and a record picked.
        Logger.debug(TAG, "打卡成功" + signDetailInfo.getSchedule_caption());
        hideProgressdialog();
        AttSignSuccessDialogActivity.startAction(getApplicationContext(), BaseUtil.getTimeStrFormat("HH:mm"),
                signDetailInfo.getSchedule_caption(), signStatus, currentPunch.getType());
        // -2 marks success in the log written for auto punches.
        endPunchSign(-2);
    }

    /**
     * 打卡结束
     * @param code 失败编号
     */
    private void endPunchSign(int code){
        // Clears the busy flag before stopSelf so that a start arriving later is accepted. Auto
        // callers get {"autopunch":"done"} on EventBus whatever the outcome was.
        isStart = false;
        stopSelf();
        if(isAutoPunch){
            Logger.logError(TAG, "自动打卡结束" + code);
            JSONObject jsonObj =new JSONObject();
                try {
                    jsonObj.put("autopunch", "done");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(jsonObj);
        }
    }

    private void doPunchFailed(int code) {
        hideProgressdialog();
        // Negative codes (-1 from the auto window) and codes of 8 or more skip the toast but still
        // end the punch.
        if(code < fileMsgs.length && code >=0 ){
            ToastUtils.showLongToast(DingdingApplication.getmAppContext(), fileMsgs[code]);
        }
        endPunchSign(code);
    }

    private  boolean isInSignPunchScop(PunchLogs punchLogs){
        boolean isOk = false;
        // 如果是自由打卡则直接执行打卡
        if(1 == punchLogs.getFree_address()){
            isOk = true;
        }else{
            List<AttendanceSignDetailLocationEntity> lctList = punchLogs.getLocation();

            // For an auto punch with a known BSSID and a location list, the BSSID has to match
            // some configured Wi‑Fi mac, or the punch is out of range. With no BSSID or no list,
            // the Wi‑Fi step is skipped and only distance is checked.
            if (isAutoPunch) {
                // 如果是自动打卡,则判断是否可过附近的wifi进行判断
                getCurWifiInfo();
                if (!isNull(wifiCode) && lctList != null) {
                    boolean isnear = false;
                    for (AttendanceSignDetailLocationEntity item : lctList) {
                        List<Wifi> wifiList = item.getWifi();
                        if (wifiList != null && !wifiList.isEmpty()) {
                            for (Wifi child : wifiList) {
                                // The comparison ignores case because wifiCode is upper-cased
                                // while the configured macs may not be.
                                if (!isNull(child.mac) && child.mac.equalsIgnoreCase(wifiCode)) {
                                    isnear = true;
                                    break;
                                }
                            }
                        }
                    }
                    // Returns false at once; the distance check below is never reached for this
                    // case.
                    if(!isnear){
                        return isOk;
                    }
                }
            }
            if(lctList != null){
                for (AttendanceSignDetailLocationEntity item : lctList) {
                    LatLng centerP = null;
                    try {
                        centerP = new LatLng(Double.parseDouble(item.getLatitude()), Double.parseDouble(item.getLongitude()));
                    } catch (Exception e) {
                    }
                    // A location whose coordinates fail to parse counts as in range and ends the
                    // search.
                    if(centerP == null){
                        isOk = true;
                        break;
                    }else if(position != null){
                        LatLng nowp = new LatLng(Double.parseDouble(position.getLat()),
                                Double.parseDouble(position.getLng()));
                        if(nowp != null){
                            // AMapUtils.calculateLineDistance returns metres, and scope is counted
                            // in hundreds of metres. The default scope of 3 allows 300 m; a scope
                            // of "5" allows 500 m. An unparsable scope keeps the default.
                            float drrr = AMapUtils.calculateLineDistance(nowp, centerP);
                            int scope = 3;
                            String scopeStr = item.getScope();
                            if (!isNull(scopeStr)) {
                                try {
                                    scope = Integer.parseInt(scopeStr);
                                } catch (Exception e) {
                                }
                            }
                            if (drrr <= (float) scope * 100) {
                                isOk = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return isOk;
    }
    /**
     *  获取当前wifi信息
     */
    @SuppressLint("WifiManagerLeak")
    public void getCurWifiInfo() {
        // When Wi‑Fi is off, both fields become empty strings. The SSID is stored as the platform
        // reports it, which is often wrapped in double quotes.
        WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo mCurWifiInfo = mWifiManager.getConnectionInfo();
            wifiName = isNull(mCurWifiInfo.getSSID()) ? "" : mCurWifiInfo.getSSID();
            String bssid = mCurWifiInfo.getBSSID();
            wifiCode = isNull(bssid) ? "" : bssid.toUpperCase();
        }else{
            wifiName = "";
            wifiCode = "";
        }
    }

    private boolean isNull(String obj) {
        // True for null or "", and false for any other string.
        return obj == null || obj.isEmpty();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy: 打卡结束");
        // Undoes the registration made in onCreate.
        if (mReceiver != null)
            unregisterReceiver(mReceiver);

    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through startService.
        return null;
    }

    private void hideProgressdialog() {
        // The progress dialog is shown only on a BaseActivity or a BaseFragmentActivity that is
        // currently on top; any other activity gets nothing.
        if (ActivityStack.getCurrentActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityStack.getCurrentActivity()).cancelProgressDialog();
        } else if (ActivityStack.getCurrentActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) ActivityStack.getCurrentActivity()).cancelProgressDialog();
        }
    }

    private boolean showProgressdialog(final Context context) {
        if (ActivityStack.getCurrentActivity() instanceof BaseActivity) {
            ((BaseActivity) ActivityStack.getCurrentActivity()).showProgressDialog("");
        } else if (ActivityStack.getCurrentActivity() instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) ActivityStack.getCurrentActivity()).showProgressDialog("", true);
        }
        // Returns true in every case.
        return true;
    }

    private void show_dialog(Context context, String message) {
        hideProgressdialog();
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context. The
        // punch then ends with code -3.
        startActivity(new Intent(context, AttErrorDialogActivity.class).putExtra("message", message).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        endPunchSign(-3);
    }


}

/*
 * Gives fragments a shared layer for server requests, token renewal, URL building, image loading,
 * dialogs, a broadcast hook and file uploads on top of XtomFragment. Requests go out through
 * getDataFromServer, which parks any request carrying a "token" parameter while the shared
 * TokenManager reports the token expired. Results come back to callBackForGetDataSuccess, which
 * hands new-API results to callBackForServerData and routes old-style results by status to the
 * abstract success and failure callbacks. When a token fetch (request id 166) succeeds, the token
 * is stored on the current user, the TokenManager flags are cleared and listeners are notified, so
 * onGetToken resends the parked requests.
 */
package org.lanvavo.college;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.Token;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.TokenListener;
import xtom.frame.TokenManager;
import xtom.frame.XtomFragment;
import xtom.frame.download.DownloadTask;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;

/**
 * 包含常用组件，以及常用处理方法的fargment基类
 *
 */
public abstract class BaseFragment extends XtomFragment implements TokenListener{
    /**
     * Shared TokenManager singleton. Several methods fetch it lazily because addTokenManager may
     * not have run before they need it.
     */
    private TokenManager mtokenmanager;
    public boolean donotgetloc = false;

    private boolean mBusy = false;// 是否忙碌

    private Handler handler = new Handler();

    // 是否忙碌
    public void setbusystate(boolean fg) {
        mBusy = fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disk-only cache options shared by loadImage and similar helpers. The field stays null
        // until onCreate runs.
        options = new DisplayImageOptions.Builder().cacheInMemory(false)
                .cacheOnDisk(true).build();
    }

    @Override
    protected void addTokenManager() {
        // Registers this fragment so that notifyTokenListeners calls its onGetToken and parked
        // requests get resent.
        mtokenmanager = TokenManager.getInstance();
        mtokenmanager.addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page statistics under TAG. onPause ends them, so each resume/pause pair forms one
        // page visit.
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onDestroy() {
        // Fetched lazily here too, because addTokenManager may never have run. Removing the
        // listener stops a destroyed fragment from receiving token notifications.
        if (mtokenmanager == null) {
            mtokenmanager = TokenManager.getInstance();
        }
        mtokenmanager.removeListener(this);

        // mReceiver is set only by initBroadCast. Unregistering needs getActivity() to still be
        // attached.
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    /**
     * Fetches startup configuration as request id 1, parsed into MResult<SysInitInfo>.
     * addSysWebService sends this exact path to the fixed default base, since no SysInitInfo
     * exists yet to choose one. There is no "token" parameter, so the expiry gate never holds this
     * request back.
     */
    public void getSysInit() {
        String ms = "system.php?action=get_init";
        ms = addSysWebService(ms);
        HashMap<String, String> parms = new HashMap<String, String>();
        String version = "1.0.0";
        // If the package's version name cannot be read, "1.0.0" is reported instead.
        try {
            version = AppInfoUtil.getVersionName(mappContext);
        } catch (PackageManager.NameNotFoundException e) {
        }
        parms.put("appfrom", "dingxueyuan");
        parms.put("lastloginversion", version);
        getDataFromServer(new HttpRequest(1,
                ms, parms) {
            @Override
            public Object parse(JSONObject jobject) throws RequestException {
                return new MResult<SysInitInfo>(jobject) {
                    public SysInitInfo parse(JSONObject jobject)
                            throws RequestException {
                        return new SysInitInfo(jobject);
                    }
                };
            }
        });
    }

    /**
     * 发送文件到服务器
     *
     * @param keytype  文件对应的功能模块代码
     * @param keyid    文件所属内容ID
     * @param orderby  在所属内容中的排序
     * @param tempFile 文件地址
     */
    public void sendFile(String keytype, String keyid, String orderby, String tempFile) {
        // Passes a null duration, which the full overload turns into "0".
        sendFile(keytype, keyid, orderby, tempFile, null);
    }

    /**
     * 发送文件到服务器
     *
     * @param keytype  文件对应的功能模块代码
     * @param keyid    文件所属内容ID
     * @param orderby  在所属内容中的排序
     * @param tempFile 文件地址
     * @param duration 时长，为空时传0
     */
    public void sendFile(String keytype, String keyid, String orderby, String tempFile, String duration) {
        // Sends a multipart upload as request id 9. parms are plain form fields, and params maps
        // the "temp_file" field to the local path. Because parms always has a "token" key, even
        // one holding null, the request goes through the expiry gate in getDataFromServer.
        String ms = "system_service.php?action=upload_file";
        ms = addSysWebService(ms);
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("token", getToken());
        parms.put("keytype", keytype);
        parms.put("keyid", keyid);
        if (duration == null) {
            parms.put("duration", "0");
        } else {
            parms.put("duration", duration);
        }
        parms.put("orderby", orderby);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("temp_file", tempFile);
        getDataFromServer(new HttpRequest(9,
                ms, parms, params) {
            @Override
            public Object parse(JSONObject jobject) throws RequestException {
                return new BaseResult(jobject);
            }
        });
    }


    /**
     * Requests a fresh token as id 166 using credentials and device details. It carries no "token"
     * parameter, so the expiry gate never parks it behind itself. Its outcome is handled specially
     * in both callBackForGetDataSuccess and callBackForGetDataFailed to reset the TokenManager
     * flags.
     */
    private void getMyToken(String name, String pwd, String logintype) {
        String ms = "webservice.php?m=Webservice&c=Public&a=get_token";
        ms = addSysWebService(ms);
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("username", name);
        parms.put("password", pwd);
        parms.put("device_type", "2");
        parms.put("device_sn", DeviceUtil.getDeviceSn(mappContext));
        parms.put("mobile_type", Build.MODEL);
        parms.put("login_type", logintype);
        parms.put("channel_name",
                BaseUtil.getMetaValue(mappContext, "UMENG_CHANNEL"));

        String version = "1.0.0";
        try {
            version = AppInfoUtil.getVersionName(mappContext);
        } catch (PackageManager.NameNotFoundException e) {
        }
        parms.put("v", version);

        getDataFromServer(new HttpRequest(166, ms, parms) {
            @Override
            public Object parse(JSONObject jobject) throws RequestException {
                return new MResult<Token>(jobject) {
                    public Token parse(JSONObject jobject)
                            throws RequestException {
                        return new Token(jobject);
                    }
                };
            }
        });
    }

    /**
     * Only requests that contain a "token" key are checked. checkTokenExpiry refreshes the shared
     * state first; if the token then counts as expired, the request goes to token_expired instead
     * of being sent. All other requests are passed straight to the superclass.
     */
    @Override
    public void getDataFromServer(HttpRequest request) {
        if (request.getParams().containsKey("token")) {
            if (mtokenmanager == null) {
                mtokenmanager = TokenManager.getInstance();
            }
            mtokenmanager.checkTokenExpiry();
            boolean wait_token = mtokenmanager.isTokenExpired();
            log_d("getDataFromServer   wait_token=" + wait_token);
            if (wait_token) {
                token_expired(request);
                return;
            }
        }
        super.getDataFromServer(request);
    }

    /**
     * Returns null when no user is signed in. Callers still put that null into their parameters,
     * and a null token is never replaced on replay.
     */
    public String getToken() {
        User auser = getApplicationContext().getCurrentUser();
        if (auser != null) {
            return auser.getToken();
        }
        return null;
    }

    public User getUser() {
        return getApplicationContext().getCurrentUser();
    }

    public abstract void callBackForServerSucess(HttpRequest request,
                                                 BaseResult result);

    public abstract void callBackForServerFailed(HttpRequest request,
                                                 BaseResult result);

    /**
     * No-op by default. Subclasses override it to receive the raw JSON of new-API results, which
     * skip the status switch entirely.
     */
    public void callBackForServerData(HttpRequest request, String result) {

    }

    @Override
    protected void callBackForGetDataSuccess(final HttpRequest request,
                                             Object result) {
        // Assumes every parse() used with this fragment returns a BaseResult subclass.
        final BaseResult resultObj = (BaseResult) result;
        if (resultObj.isNewApi()) {
            callBackForServerData(request, resultObj.getJsonString());
        } else {

            // Status 0 is failure, and error code 200 is treated as an invalid token (see the
            // inline note), so the request is parked instead of reported. Any status other than 0
            // or 1 is dropped with no callback.
            switch (resultObj.getStatus()) {
                case 0:
                    if (resultObj.getError_code() == 200) {// token失效
                        token_expired(request);
                        break;
                    }
                    callBackForServerFailed(request, resultObj);
                    break;
                case 1:
                    // For request id 5, the first returned user becomes the current user, then
                    // onLoginsuc runs and parked requests are resent. The callback break applies
                    // only when there were parked requests; otherwise the result also reaches
                    // callBackForServerSucess.
                    if (request.getId() == 5) {
                        User user = ((MResult<User>) resultObj)
                                .getObjects().get(0);
                        saveUser(user);// 保存用户
                        onLoginsuc();
                        if (failedTasks != null && failedTasks.size() > 0) {
                            // The list is copied and cleared before resending. getDataFromServer
                            // can call token_expired, which appends to failedTasks, and appending
                            // while iterating that same list would throw
                            // ConcurrentModificationException.
                            ArrayList<HttpRequest> pendingTasks = new ArrayList<HttpRequest>(failedTasks);
                            failedTasks.clear();
                            for (HttpRequest request2 : pendingTasks) {
                                HashMap<String, String> params = request2.getParams();
                                // Only requests that sent a non-null token get the current one
                                // substituted.
                                if (params.get("token") != null) {
                                    params.put("token", getToken());
                                }
                                getDataFromServer(request2);
                            }
                            break;
                        }
                    } else if (request.getId() == 166) {
                        // A successful token fetch saves the token on the current user and clears
                        // both flags. Notifying listeners, this fragment included, triggers
                        // onGetToken everywhere. This result never reaches
                        // callBackForServerSucess.
                        Token t = ((MResult<Token>) resultObj)
                                .getObjects().get(0);
                        saveUserToken(t.getToken());// 保存用户
                        if (mtokenmanager == null) {
                            mtokenmanager = TokenManager.getInstance();
                        }
                        mtokenmanager.setTokenExpired(false);
                        mtokenmanager.setRequesting(false);
                        log_d("mtokenmanager.setwaittokenflag(false)");
                        mtokenmanager.notifyTokenListeners(this);
                        break;
                    }
                    callBackForServerSucess(request, resultObj);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Parks the request first so it is resent whichever way renewal happens.
     */
    private void token_expired(HttpRequest request) {

        if (failedTasks == null) {
            failedTasks = new ArrayList<HttpRequest>();

        }
        failedTasks.add(request);
        String oldtoken = request.getParams().get("token");
        String newtoken = getToken();
        // If the request was sent with token "a" but the user now holds "b", another fetch has
        // already renewed the token, so the parked requests are resent at once. A null current
        // token falls through to the else branch and starts a fetch.
        if (newtoken != null && !newtoken.equals(oldtoken)) {// token已改变
            onGetToken();// 直接再发起一次网络请求
        } else {
            if (mtokenmanager == null) {
                mtokenmanager = TokenManager.getInstance();
            }
            mtokenmanager.setTokenExpired(true);
            log_d("mtokenmanager.setwaittokenflag(true)");
            // The shared requesting flag allows only one token fetch at a time among all listeners
            // of the singleton. The fetch goes through the application's getMyToken, not this
            // class's private one.
            if (!mtokenmanager.isRequesting()) {// 还未在请求token
                mtokenmanager.setRequesting(true);
                (getApplicationContext()).getMyToken("", "");
            }
        }
    }

    private void getTokenSMS() {
        String name = Prefs.getString(mappContext, "username");
        String pwd = Prefs.getString(mappContext, "temppwd");
        getMyToken(name, pwd, "4");
    }

    private void saveUser(User auser) {
        // A null user is ignored, leaving the current user unchanged.
        if (auser != null) {
            getApplicationContext().setUser(auser);
        }
    }


    protected void saveUserToken(String token) {
        User auser = getUser();
        // With no signed-in user, the new token is discarded.
        if (auser != null) {
            auser.setToken(token);
            getApplicationContext().setUser(auser);
        }
    }

    @Override
    protected void callBackForGetDataFailed(int error_code, int id) {
        // Every failure hides the progress dialog before the superclass handles it.
        cancelProgressDialog();
        super.callBackForGetDataFailed(error_code, id);
        switch (id) {
            // A failed token fetch clears both flags so the next expired request can start a new
            // fetch. Requests already parked stay in failedTasks until some later renewal.
            case 166:
                if (mtokenmanager == null) {
                    mtokenmanager = TokenManager.getInstance();
                }
                mtokenmanager.setTokenExpired(false);
                mtokenmanager.setRequesting(false);
                break;
            default:
                break;
        }

    }

    /**
     * Absolute URLs come back unchanged. The get_init path always uses the fixed default base.
     * Other "webservice.php?" paths use sys_web_root, and everything else uses sys_web_service;
     * each falls back to a built-in default when SysInitInfo or the field is null. Prefixes are
     * joined as-is, so a configured root must carry its own trailing slash. For example,
     * sys_web_service "X/" turns "system_service.php?action=upload_file" into
     * "X/system_service.php?action=upload_file".
     */
    public String addSysWebService(String getstr) {
        String res = getstr;
        if (!res.startsWith("http://") && !res.startsWith("https://")) {// 判断是否是绝对路径
            if (getstr.equals("system.php?action=get_init")) {
                res = "http://api.example/web/webservice/" + res;
            } else {
                SysInitInfo sysinfo = getApplicationContext().getSysInitInfo();
                if (getstr.startsWith("webservice.php?")) {
                    if (sysinfo == null) {
                        res = "http://api.example/" + res;
                    } else {
                        String tempsys_web_root = sysinfo.getSys_web_root();
                        if (tempsys_web_root == null) {
                            res = "http://api.example/" + res;
                        } else {
                            res = tempsys_web_root + res;
                        }
                    }
                } else {
                    if (sysinfo == null) {
                        res = "http://api.example/web/webservice/" + res;
                    } else {
                        String tempsys_web_service = sysinfo
                                .getSys_web_service();
                        if (tempsys_web_service == null) {
                            res = "http://api.example/web/webservice/" + res;
                        } else {
                            res = tempsys_web_service + res;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Always prefixes the fixed host, with no check for an absolute URL.
     */
    public String addCRMWebService(String getstr) {
        String res = "https://crm.example/" + getstr;
        return res;
    }

    public String addWebSignService(String getstr) {
        String res = "http://sign.example/" + getstr;
        return res;
    }

    public HashMap<String, String> setSignCommonData(HashMap<String, String> parms,String appkey) {
       return BaseUtil.setSignCommonData(parms,appkey);
    }



    public SysInitInfo getSysInitInfo() {
        return getApplicationContext().getSysInitInfo();
    }

    public void setSysInitInfo(SysInitInfo sysinitinfo) {
        getApplicationContext().setSysInitInfo(sysinitinfo);
    }

    public void onLoginsuc() {
    }

    /**
     * Falls back to mappContext when the fragment is detached. Both paths cast the result to
     * DingdingApplication.
     */
    public DingdingApplication getApplicationContext() {
        if (getActivity() != null) {
            return (DingdingApplication) getActivity().getApplicationContext();
        }
        return (DingdingApplication) mappContext.getApplicationContext();
    }

    DisplayImageOptions options;

    public void loadImage(String url, ImageView imageview) {
        ImageLoader.getInstance().displayImage(url, imageview, options, null);
    }

    /**
     * Stores the URL as a tag under R.id.img_url, so later code can check which URL a view was
     * last given.
     */
    public void loadImageByUrlTag(String url, ImageView imageview) {
        ImageLoader.getInstance().displayImage(url, imageview, options, null);
        imageview.setTag(R.id.img_url, url);
    }

    public void loadRoundImage(String url, ImageView imageview,
                               View reloadButton) {
        // Builds fresh options on every call, with corners rounded by a radius of 6 and caching on
        // disk only.
        DisplayImageOptions roundOptions = new DisplayImageOptions.Builder()
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, roundOptions, null);
    }

    public void loadRoundImage(String url, ImageView imageview) {
        DisplayImageOptions roundOptions = new DisplayImageOptions.Builder()
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, roundOptions, null);
    }

    public void loadRoundImage(String url, int defaultpic, ImageView imageview) {
        // defaultpic is shown only while the image is loading.
        DisplayImageOptions roundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultpic)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, roundOptions, null);
    }

    public void loadImageround_all(String url, ImageView imageview) {
        ImageLoader.getInstance().displayImage(url, imageview, options, null);
    }

    public void loadImageround_all(String url, ImageView imageview,
                                   int defaultpic) {
        DisplayImageOptions roundOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultpic)
                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, roundOptions, null);
    }

    public void loadImageOval(String url, ImageView imageview) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new OvalBitmapDisplayer())
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, options, null);
    }

    public void loadImageOval(String url, int resId, ImageView imageview) {
        // resId covers the loading, empty-URI and failed states.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId)
                .displayer(new OvalBitmapDisplayer())
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, options, null);
    }

    public void loadImageOval_all(String url, ImageView imageview) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new OvalBitmapDisplayer())
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, options, null);
    }

    public void loadImageOval_all(String url, ImageView imageview, int resId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .displayer(new OvalBitmapDisplayer())
                .cacheInMemory(false).cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageview, options, null);
    }


    /**
     * Returns null when the URL is malformed. The file name is the text after the last "/", so
     * ".../a/b.jpg" gives "b.jpg" and a URL ending in "/" gives an empty name. The task is queued
     * on fileWorker with this fragment and the handler attached.
     */
    public DownloadTask loadfile(String url, Handler mPhotoViewHandler) {
        URL aurl = null;
        try {
            aurl = new URL(url);
        } catch (MalformedURLException e) {
            log_w("loadfile error");
            return null;
        }
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        DownloadTask task = new DownloadTask(aurl, fileName, BaseFragment.this,
                mPhotoViewHandler);
        fileWorker.addTask(task);
        return task;
    }



    public void showProgressDialog(String string) {
        // These dialog helpers forward to the host BaseFragmentActivity. Any exception, such as a
        // null or different activity, is swallowed, so the call does nothing.
        try {
            BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());
            activity.showProgressDialog(string);
        } catch (Exception e) {

        }
    }

    public void showProgressDialog(int stringid) {
        try {
            BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());
            activity.showProgressDialog(stringid);
        } catch (Exception e) {

        }
    }

    public void cancelProgressDialog() {
        try {
            BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());
            activity.cancelProgressDialog();
        } catch (Exception e) {

        }
    }

    public void showTextDialog(String title, String text) {
        try {
            BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());
            activity.showTextDialog(title, text);
        } catch (Exception e) {

        }
    }

    public void showTextDialog(int titleid) {
        try {
            BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());
            activity.showTextDialog(titleid);
        } catch (Exception e) {

        }
    }

    public void cancelTextDialog() {
        try {
            BaseFragmentActivity activity = ((BaseFragmentActivity) getActivity());
            activity.cancelTextDialog();
        } catch (Exception e) {

        }
    }

    public void showNoLoc() {

    }

    /**
     * Requests parked while the token is expired. Created lazily, and drained by onGetToken or by
     * a successful id 5 result.
     */
    private ArrayList<HttpRequest> failedTasks;

    /**
     * Called through TokenManager notifications or directly from token_expired. It sends through
     * super.getDataFromServer, bypassing the expiry gate. That keeps replayed requests from being
     * parked again and keeps failedTasks unchanged while it is being iterated.
     */
    @Override
    public void onGetToken() {
        if (failedTasks != null && failedTasks.size() > 0) {
            for (HttpRequest request : failedTasks) {
                HashMap<String, String> params = request.getParams();
                if (params.get("token") != null) {
                    params.put("token", getToken());
                }
                super.getDataFromServer(request);
            }
            failedTasks.clear();
        }
    }

    public void leftInRightOut() {
        getActivity().overridePendingTransition(R.anim.left_in,
                R.anim.right_out);
    }

    public void rightInLeftOut() {
        getActivity().overridePendingTransition(R.anim.right_in,
                R.anim.left_out);
    }

    @Override
    public void startActivity(Intent intent) {
        // Applies the right-in/left-out transition straight after every start.
        super.startActivity(intent);
        rightInLeftOut();
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        rightInLeftOut();
    }

    protected IntentFilter mFilter;
    protected BroadcastReceiver mReceiver;

    /**
     * Listens for the member-delete action and passes the "add_users" list to deleteListener when
     * one is set. The fragment must be attached when this runs, and onDestroy unregisters the
     * receiver.
     */
    public void initBroadCast() {
        mFilter = new IntentFilter();
        mFilter.addAction("com.dingdingwork.selmember.delete");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "com.dingdingwork.selmember.delete")) {
                    if (deleteListener != null) {
                        ArrayList<SimpleUser> addusers = intent.getParcelableArrayListExtra("add_users");
                        deleteListener.onUserChange(addusers);
                    }

                }
            }
        };
        getActivity().registerReceiver(mReceiver, mFilter);
    }

    private SelFragmentUsersDeleteListener deleteListener;

    public void setDeleteListener(
            SelFragmentUsersDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Uploads the local file at filename under a generated object key. The returned task lets the
     * caller track or cancel it.
     */
    public OSSAsyncTask sendFileToOss(String filetype, String filename, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        return OssManager.getInstance(mappContext).putObjectAsync(filename, getOSSFileName(filetype, filename), completedCallback);
    }

    public OSSAsyncTask sendFileToOss(String filetype, String filename, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback, OSSProgressCallback<PutObjectRequest> progressCallback) {
        return OssManager.getInstance(mappContext).putObjectAsyncWithOptions(filename, getOSSFileName(filetype, filename), null, null, completedCallback, progressCallback, null);
    }


    /**
     * Builds the key as mediatype + timestamp + 18 random characters + "_" + user id + extension.
     * "/sd/a.jpg" keeps ".jpg", while a path with no dot, or a dot only at index 0, gets no
     * extension. A signed-in user is required.
     */
    public String getOSSFileName(String mediatype, String filePath) {
        String userid = getUser().getId();
        String filename = BaseUtil.getnowdaytimestrForOss();
        String rand = BaseUtil.getRandomString(18);
        String extendname = "";
        int pointindex = filePath.lastIndexOf(".");
        if (pointindex > 0) {
            extendname = filePath.substring(pointindex);
        }
        return mediatype + filename + rand + "_" + userid + extendname;
    }

    protected String getVersionString() {
        return "7.2.0";
    }

    /**
     * One dialog slot shared by the failed and submitting dialogs. Whichever call creates it fixes
     * its content until the field is reset to null.
     */
    private Dialog mFailedDialog;

    public void showSubmitFailedDialog(){
        showUploadFailedDialog(true);
    }
    public void showUploadFailedDialog() {
        showUploadFailedDialog(false);
    }

    public void showUploadFailedDialog(boolean submit) {
        // The submit text is applied only when the dialog is newly created. A dialog that already
        // exists keeps its original content.
        if (mFailedDialog == null) {
            mFailedDialog = new Dialog(getActivity(), R.style.dialog);
            mFailedDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            mFailedDialog = null;
                        }
                    });
            View dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_uploadfailed, null);
            if (submit){
                ((TextView)dialogView.findViewById(R.id.textview)).setText(R.string.submitfailed);
            }
            mFailedDialog.setContentView(dialogView);
        }
        // Size is set after show() to 130 by 120 dp. The dismiss listener clears the field so the
        // next call builds a new dialog.
        if (!mFailedDialog.isShowing()) {
            mFailedDialog.show();
            WindowManager.LayoutParams attr = mFailedDialog.getWindow().getAttributes();
            attr.height = BaseUtil.dip2px(mappContext, 120.0f);
            attr.width = BaseUtil.dip2px(mappContext, 130.0f);
            mFailedDialog.getWindow().setAttributes(attr);
        }
    }

    public void showSubmittingDialog() {
        // Cannot be cancelled by the user, and there is no dismiss listener, so only
        // cancelSubmittingDialog closes it and clears the field.
        if (mFailedDialog == null) {
            mFailedDialog = new Dialog(getActivity(), R.style.dialog);
            mFailedDialog.setCancelable(false);
            mFailedDialog.setCanceledOnTouchOutside(false);
            View dialogView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.dialog_progress_alter_style, null);
            mFailedDialog.setContentView(dialogView);
        }
        if (!mFailedDialog.isShowing()) {
            mFailedDialog.show();
            WindowManager.LayoutParams attr = mFailedDialog.getWindow().getAttributes();
            attr.height = BaseUtil.dip2px(mappContext, 120.0f);
            attr.width = BaseUtil.dip2px(mappContext, 130.0f);
            mFailedDialog.getWindow().setAttributes(attr);
        }
    }

    public void cancelSubmittingDialog() {
        if (mFailedDialog != null && mFailedDialog.isShowing()) {
            mFailedDialog.dismiss();
            mFailedDialog = null;
        }
    }

    /**
     * The overloads all end in the four-argument version, which opens ShowPicAnimationActivity at
     * index with imginfos.
     */
    public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> imginfos) {
        startToShowPicAnimationActivity(index, imginfos, true);
    }

    public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> imginfos, boolean isanimation) {
        startToShowPicAnimationActivity(index, imginfos, isanimation, false);
    }
    public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> imginfos, boolean isanimation, boolean canLongClick) {
        ShowPicAnimationActivity.startAcvity(getActivity(), index, imginfos);
    }

    public ImageInfos getImageInfos(ImageView imgview, String url, String describe) {
        // Both branches build the ImageInfos from url and describe alone.
        ImageInfos imageInfo;
        if (imgview != null) {
            Rect bound = new Rect();
            imgview.invalidate();
            imgview.getGlobalVisibleRect(bound);
            imageInfo = new ImageInfos(url, describe);
        } else {
            imageInfo = new ImageInfos(url, describe);
        }
        return imageInfo;
    }
}

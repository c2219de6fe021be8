/*
 * Hosts one web page in a DWebView and answers the calls the page makes through the JS bridge. A
 * subclass binds webView in findView and then calls loadUrl. loadUrl creates a fresh JsApi wired
 * to jsAndroidBridge and installs clients that track loadError and isFinish and pass the page
 * title to setTitleFromH5. Bridge calls are routed by method name. Page network calls leave
 * through getDataFromServer tagged H5_NET_REQUEST, and every outcome (success, server failure,
 * transport failure) returns through the callBack overrides to answerH5NetRequest, which completes
 * the page's stored callback. Calls this class does not know go to the abstract hooks.
 */
package org.lanvavo.college;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdUser;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.db.AllUserDBClient;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtils;

/**
 * The web screens' base activity (an AppCompat one: it pages drawer fragments and shows the floating player), the activity twin of BaseWebFragment: binds the page's DWebView
 * (R.id.webview), hands the page's calls that JsApi passes on (h5NetRequest through the app's own
 * server call, the user id, opening pages, start parameters) and leaves the rest to otherMothdForH5.
 */
public abstract class BaseWebActivity extends BaseCompatActivity {
    /**
     * Request id for page-originated network calls, so the shared server callbacks below answer
     * only these and ignore any other request that passes through them.
     */
    private static final int H5_NET_REQUEST = 2000;

    /**
     * Null until findView runs; loadUrl, stopAudioPlayonPause and callH5DraftCache all work on
     * this view.
     */
    protected DWebView webView;
    /**
     * Created anew by each loadUrl, which drops any completion handlers kept by the previous
     * instance; the bridge answer methods dereference it, so they assume loadUrl has run.
     */
    protected JsApi jsApi;
    protected String url;
    //是否允许录音 (the web screens set it off; only the fragment form records)
    protected boolean needRecord = false;
    /**
     * Set by onReceivedError or by an error-looking title, and reset at every page start;
     * onPageFinished reads it to choose between the error page and the title.
     */
    private boolean loadError;
    /**
     * True from onPageFinished until the next onPageStarted; the title is pushed straight away
     * only when this is true, and draft caching is refused while it is false.
     */
    private boolean isFinish;
    /**
     * The last accepted page title, applied in onPageFinished when the title arrived before the
     * load finished.
     */
    private String webTitle;
    /**
     * One field shared by all page requests: it holds the flag of the most recently sent request,
     * and a failure toasts according to that value.
     */
    private String isShowIndicator = "0";
    protected AllUserDBClient allUserDBClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The per-user contact table is opened with the current user's id, so a logged-in user
        // must exist by the time this screen is created.
        allUserDBClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
    }

    /**
     * Dispatches on the exact method name; h5NetWebRequest takes the same path as h5NetRequest,
     * and any name not matched here reaches otherMothdForH5 unchanged.
     */
    protected JsApi.JsAndroidBridge jsAndroidBridge = new JsApi.JsAndroidBridge() {
        @Override
        public void handler(final String methodName, final JSONObject params) {
            Logger.debug("ddjsbridge-android", methodName);
            if ("h5NetRequest".equals(methodName) || "h5NetWebRequest".equals(methodName)) {
                h5NetRequest(params);
            } else if ("obtainUserUid".equals(methodName)) {
                obtainUserUid();
            } else if ("h5openWebView".equals(methodName)) {
                h5openWebView(params);
            } else if ("h5createAppreveParams".equals(methodName)) {
                onH5StartGiveParams();
            } else if ("h5AlterMessage".equals(methodName)) {
                // optString gives an empty message when the page sends no "message" key.
                final String msg = params.optString("message");
                // The toast is posted with runOnUiThread so it shows on the UI thread, whichever
                // thread calls handler.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showLongToast(mContext, msg);
                    }
                });
            } else {
                otherMothdForH5(methodName, params);
            }
        }
    };

    protected abstract void h5openWebView(JSONObject params);

    protected abstract void onH5StartGiveParams();

    public abstract void otherMothdForH5(String methodName, JSONObject params);

    protected abstract void reloadUrl();

    protected abstract void setTitleFromH5(String webTitle);

    /**
     * 把参数传递给h5
     */
    protected void setH5StartParams(JSONObject params) {
        // The handler is the one JsApi kept from the page's h5createAppreveParams call; when the
        // page has not asked yet it is null and the parameters are dropped.
        CompletionHandler handler = jsApi.getCompleteHandler_h5createAppreveParams();
        if (handler != null)
            handler.complete(params.toString());
    }

    protected void obtainUserUid() {
        // Answers the page's pending obtainUserUid call with the current user's id; if the page
        // has not made that call, nothing is sent.
        CompletionHandler handler = jsApi.getCompleteHandler_obtainUserUid();
        if (handler != null)
            handler.complete(getCurrentUser().getId());
    }

    /**
     * h5 网络请求: the page names a server method and its args; the answer goes back to the page's
     * callback under its h5_networkid.
     */
    private void h5NetRequest(JSONObject params) {
        try {
            // Without a "method" nothing is sent, and the page's callback for this call is never
            // completed.
            if (params == null || !params.has("method"))
                return;
            // "1" makes a server failure show its message as a toast; any other value, or no key,
            // keeps failures silent.
            isShowIndicator = params.has("isShowIndicator") ? params.getString("isShowIndicator") : "0";
            JSONObject args = params.has("args") ? params.getJSONObject("args") : new JSONObject();
            HashMap<String, String> params2 = new HashMap<String, String>();
            // token and v go in first, so an arg with the same name overwrites them. For example,
            // args {"token":"t2"} sends t2 in place of the user's token.
            params2.put("token", getCurrentUser().getToken());
            params2.put("v", getVersionString());
            Iterator<String> it = args.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Every arg value is turned into text by getString, so numbers and nested objects
                // reach the server as strings.
                params2.put(key, args.getString(key));
            }
            // h5_networkid leaves the form and travels as the request description.
            // answerH5NetRequest parses it back with Integer.parseInt, so the page must send it as
            // an integer; a missing or non-numeric id throws there.
            String h5_networkid = params2.remove("h5_networkid");
            getDataFromServer(new HttpRequest(H5_NET_REQUEST, addSysWebService(params.getString("method")), params2, h5_networkid) {
                @Override
                public Object parse(JSONObject json) throws RequestException {
                    // BaseResult keeps the server's raw JSON, which callBackForServerSucess/Failed
                    // hand to the page unchanged through getJsonString.
                    return new BaseResult(json);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void answerH5NetRequest(HttpRequest request, String json) {
        // The description is the page's h5_networkid, and it is also the key JsApi filed the
        // page's callback under.
        int callbackId = Integer.parseInt(request.getDescription());
        CompletionHandler h5JsCallBack = jsApi.getCompleteHandler_getwork(callbackId);
        if (h5JsCallBack != null)
            h5JsCallBack.complete(json);
        // The handler is removed even when it was not found, so each network id is answered at
        // most once.
        jsApi.removeCompleteHandler_getwork(callbackId);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {
        // Only page requests are answered here; any other request id passes through untouched.
        if (request.getId() == H5_NET_REQUEST)
            answerH5NetRequest(request, data.getJsonString());
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {
        if (request.getId() == H5_NET_REQUEST) {
            // The page receives the failure JSON whether or not the toast is shown.
            if ("1".equals(isShowIndicator))
                ToastUtils.showToast(mContext, data.getMsg());
            answerH5NetRequest(request, data.getJsonString());
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, HttpRequest request) {
        // After the base class handles the transport failure, the page gets "{}" so its callback
        // does not wait forever.
        super.callBackForGetDataFailed(errorCode, request);
        if (request.getId() == H5_NET_REQUEST)
            answerH5NetRequest(request, "{}");
    }

    public boolean isLoadError() {
        return loadError;
    }

    public boolean isFinish() {
        return isFinish;
    }

    protected void onWebPageStarted(WebView webView, String url) {
    }

    protected void onWebPageFinished(WebView webView, String url) {
    }

    /**
     * The bridge is attached before the URL is loaded so the page's first calls find a JsApi.
     * clearCache(true) empties the web view's cache on every load.
     */
    protected void loadUrl(String url) {
        jsApi = new JsApi(mappContext);
        jsApi.setJsAndroidBridge(jsAndroidBridge);
        webView.setJavascriptInterface(jsApi);
        webView.clearCache(true);
        setWebUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String s, Bitmap bitmap) {
                super.onPageStarted(view, s, bitmap);
                // Both flags are reset on each navigation, so an error from an earlier page does
                // not carry over.
                loadError = false;
                isFinish = false;
                onWebPageStarted(view, s);
            }

            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                isFinish = true;
                onWebPageFinished(view, s);
                // An error takes priority over the title: the web view is hidden and loadUrlFailed
                // shows the error page. Otherwise a title that arrived before the load finished is
                // applied now.
                if (loadError) {
                    webView.setVisibility(View.INVISIBLE);
                    loadUrlFailed();
                } else if (!isNull(webTitle)) {
                    setTitleFromH5(webTitle);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // A title that is empty or does not contain "error" in any case is accepted, and
                // an empty one is stored too; a title such as "404 Error" instead marks the load
                // failed. The accepted title is pushed at once only after the load has finished;
                // before that, onPageFinished applies it.
                if (TextUtils.isEmpty(s) || !s.toLowerCase().contains("error")) {
                    webTitle = s;
                    if (!loadError && isFinish)
                        setTitleFromH5(s);
                } else {
                    loadError = true;
                }
            }
        });
    }

    public void setWebUrl(String url) {
        webView.loadUrl(url);
    }

    protected void loadUrlFailed() {
        // Without a container_layout in this screen's layout, no error page is shown.
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.container_layout);
        if (frameLayout == null)
            return;
        final ViewGroup errorPage = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.layout_loadurl_error, null);
        errorPage.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error page is removed before reloading, so a second failure adds a new error
                // page rather than a second copy on top of the old one.
                frameLayout.removeView(errorPage);
                reloadUrl();
            }
        });
        // Index 0 puts the error page first in the container's drawing order, below its other
        // children.
        frameLayout.addView(errorPage, 0);
    }

    @Override
    protected void findView() {
        // Must run before loadUrl and before any of the bridge answers, all of which use webView.
        webView = (DWebView) findViewById(R.id.webview);
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /** Opens the people picker for a page (choose study persons and the like); the result comes back under requestcode. */
    public void startSelAcvity(int maxnum, ArrayList<String> filterUidList, ArrayList<DdUser> selUseList, String titlestr,
            boolean sel_group, int requestcode, String maxnum_toast, boolean force_multisel) {
        // Extras the caller does not fill are left out: maxnum_toast only when it is non-empty,
        // and userselList only when there are preselected users. The picker's result comes back to
        // onActivityResult with requestcode.
        Intent intent = new Intent(mContext, SelUserActivity.class);
        intent.putExtra("maxnum", maxnum);
        intent.putExtra("sel_group", sel_group);
        intent.putStringArrayListExtra("filterUidList", filterUidList);
        if (!isNull(maxnum_toast))
            intent.putExtra("maxnum_toast", maxnum_toast);
        intent.putExtra("force_multisel", force_multisel);
        if (selUseList != null && selUseList.size() > 0)
            intent.putParcelableArrayListExtra("userselList", selUseList);
        intent.putExtra("titlestr", titlestr);
        startActivityForResult(intent, requestcode);
    }

    public DWebView getWebView() {
        return webView;
    }

    /** A missing or null field reads as "". */
    protected String get(JSONObject jsonObject, String name) throws JSONException {
        return jsonObject.isNull(name) ? "" : jsonObject.getString(name);
    }

    public void loadImage(String url, ImageView imageview) {
        ImageLoader.getInstance().displayImage(url, imageview);
    }

    /**
     * 0xff0f8485 或 #0f8485 格式转换
     */
    public int parseColor(String str) throws Exception {
        // An empty or null string throws IllegalStateException. Text Color.parseColor cannot read
        // throws its IllegalArgumentException.
        if (isNull(str))
            throw new IllegalStateException("error");
        // A "0x" prefix is replaced with "#": "0xff0f8485" becomes "#ff0f8485" and is read as
        // ARGB, while "#0f8485" passes unchanged and is read as opaque RGB.
        return Color.parseColor(str.startsWith("0x") || str.startsWith("0X") ? "#" + str.substring(2) : str);
    }

    public String getJsonString(JSONObject json, String key) {
        // isNull also catches an explicit JSON null, which optString alone would render as the
        // text "null".
        return json.isNull(key) ? "" : json.optString(key);
    }

    /** A missing or unreadable number reads as 0. */
    public int getJsonInt(JSONObject json, String key) {
        // optInt also reads numeric strings, so "12" gives 12.
        return json.optInt(key, 0);
    }

    public JSONObject getJSONObject(JSONObject jo, String key) {
        // Accepts either a nested object or a string holding one: the string "{\"a\":1}" is
        // parsed. Any other value, or a string that fails to parse (logged), gives null.
        Object value = jo.opt(key);
        if (value instanceof JSONObject)
            return (JSONObject) value;
        if (value instanceof String && ((String) value).startsWith("{")) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /** The page slides in from the bottom (entrance type 1). */
    protected void bottomIn() {
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    protected void bottomOut() {
        // The reverse of bottomIn: the screen leaves downward while the one beneath does not
        // animate. Like any overridePendingTransition, it takes effect only when called right
        // after finish or startActivity.
        overridePendingTransition(R.anim.none, R.anim.bottom_out);
    }

    /** Pauses the page's audio before it leaves: the page's htmlAudioPause handler, as the college pages have. */
    protected void stopAudioPlayonPause() {
        // No return callback is registered; the page is only asked to pause.
        if (webView != null)
            webView.callHandler("htmlAudioPause", null);
    }

    @Override
    protected void onDestroy() {
        // The web view is detached from its parent and emptied before destroy, and all of this
        // happens before the activity's own teardown in super.onDestroy.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null)
                parent.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /** Whether the page is asked to keep its draft before the screen closes ("isNeedCache" of the page's open call). */
    protected boolean isNeedCache = true;
    /** Set while the screen waits for the page to keep its draft; the page then closes it. */
    protected boolean isNeedFinish;
    /** The connected Wi-Fi's BSSID and SSID, read by getCurWifiInfo. */
    protected String wifiCode = "";
    protected String wifiName = "";

    /** Asks a loaded page to keep its draft (h5DraftCache); false when there is nothing to ask and the screen may close now. */
    protected boolean callH5DraftCache() {
        // Refuses (returns false) when caching is off, the page has not finished loading, a draft
        // request is already pending, or no web view is bound. isNeedFinish is only read here;
        // setting it is left to the caller.
        if (!isNeedCache || !isFinish || isNeedFinish || webView == null) {
            return false;
        }
        // The page's return value is only logged; closing the screen afterwards is left to the
        // page through closeCurrentActivity.
        webView.callHandler("h5DraftCache", null, new wendu.dsbridge.OnReturnValue() {
            @Override
            public void onValue(String retValue) {
                Logger.debug("ddjsbridge", "h5DraftCache " + retValue);
            }
        });
        return true;
    }

    /** The page asks to close this screen. */
    public void closeCurrentActivity() {
        finish();
    }

    /** The array under name, or an empty one when it is missing. */
    protected org.json.JSONArray getJSONArray(JSONObject jsonObject, String name) {
        // optJSONArray returns null both when the key is absent and when the value is not an
        // array; both cases give an empty array.
        org.json.JSONArray array = jsonObject.optJSONArray(name);
        return array == null ? new org.json.JSONArray() : array;
    }

    protected String getCompanyShortName(org.lanvavo.college.entity.Group group) {
        return group == null ? "" : group.getShort_nameOrNick_name();
    }

    /** Reads the connected Wi-Fi into wifiCode (BSSID) and wifiName (SSID, without quotes). */
    protected void getCurWifiInfo() {
        // The WifiManager is taken from the application context. A missing manager, missing
        // connection info, or null fields all leave the fields as "".
        android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        wifiCode = info == null || info.getBSSID() == null ? "" : info.getBSSID();
        // The SSID usually comes wrapped in double quotes; they are stripped, so "\"Office\""
        // becomes Office.
        wifiName = info == null || info.getSSID() == null ? "" : info.getSSID().replace("\"", "");
    }

    public void startSelAcvity(int maxnum, ArrayList<String> filterUidList, ArrayList<DdUser> selUseList, String titlestr,
            boolean sel_group, int requestcode) {
        // The short form shows no custom max-count text and does not force multiple selection.
        startSelAcvity(maxnum, filterUidList, selUseList, titlestr, sel_group, requestcode, null, false);
    }

    /** The category the page's uploads are filed under ("6" approvals, "7" reports). */
    protected String uploadFileCategory = "";
    /**
     * pre_type and myuid stay null until init_filetype is called.
     */
    protected String pre_type;
    protected String myuid;

    /** The folder prefix and user of this screen's uploads and recordings. */
    public void init_filetype(String pre_type, String myuid) {
        this.pre_type = pre_type;
        this.myuid = myuid;
    }

    /** Whether the app may record audio for the page (checked when the screen opens). */
    protected boolean isRecordEnable;

    /** Tells the screens before this one (the approval type list and the like) to close. */
    protected void sendCloseLastPageBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // receive the close request.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.college.closelastpage"));
    }

    /** Keeps a survey page's answer to one question. */
    public void saveSurveyAnswer(String question_id, String answer) {
        // Each question's answer is stored under its own key, "survey_answer_" plus the question
        // id.
        xtom.frame.util.Prefs.save(this, "survey_answer_" + question_id, answer);
    }
}

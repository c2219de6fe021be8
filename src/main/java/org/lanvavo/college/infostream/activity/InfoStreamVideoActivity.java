/*
 * Shows a video detail page from the info stream in the inherited web view and adds native parts
 * around it. Static starters build an intent whose weburl points at either the info-stream or the
 * self-media video page, with extras for comment mode, the media flag, source type, push origin
 * and channel. onCreate parses the item id back out of that url and reads the extras. Page calls
 * arrive in otherMothdForH5, which opens a native reply box, hides empty items through a local
 * broadcast or opens a media profile. Reply text and share outcomes go back to the page through
 * completion handlers held by jsApi, and successful shares are logged to a server. onResume and
 * onPause time how long a channel's video is viewed, summing milliseconds per day and channel in
 * preferences.
 */
package org.lanvavo.college.infostream.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.util.CountInfoUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.util.KeyBoardListener;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class InfoStreamVideoActivity extends CommonWebActivity {
    /**
     * Item id parsed from the url in onCreate; it is the item_id in share click logs and the
     * payload of the empty-item broadcast.
     */
    private String infoid;
    /**
     * Last argument of an h5GetInputMessage call from the page; udpUIRunnable reads replyName from
     * it.
     */
    private JSONObject jo;
    /**
     * Root of the inflated reply box; GONE means the box is closed, and udpUIRunnable opens it
     * only from that state.
     */
    private View input_bottom;
    private EditText et_sendmessage;
    private View view_bottom;
    private TextView btn_send;
    private ViewStub viewStub_input;
    private boolean frompush;
    private boolean fromPushBackground;
    /**
     * Set only by the push starters; when present, onCreate reports the click to the server.
     */
    private String broadcast_id;
    /**
     * When set, onResume and onPause record viewing time for this channel through addTime.
     */
    private String channelId;//频道ID
    /**
     * Read from the intent: "1" for the self-media entry points, "0" for the ordinary ones, and
     * null for the push and channel starters, which do not set it.
     */
    private String source_type;
    /**
     * Start of the current timed stretch in milliseconds; 0 means no timing is running, and
     * addTime then does nothing.
     */
    private long startTime = 0;
    private static int sourceType;

    /**
     * Created with the activity on the main thread, so runnables posted to it touch views on the
     * UI thread.
     */
    private Handler handler = new Handler();//透明输入框UI修改时用的handler

    /**
     * Opens the reply box with the page-supplied reply name as hint; if the box is already
     * visible, nothing changes, not even the hint.
     */
    Runnable udpUIRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // get comes from the base class and can throw JSONException, for example when jo
                // lacks replyName; the box then stays closed.
                final String replyName = get(jo, "replyName");
                if (input_bottom.getVisibility() == View.GONE) {
                    input_bottom.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            input_bottom.setVisibility(View.VISIBLE);
                            // Focusable and touch-focusable are set before requestFocus, because a
                            // view that cannot take focus ignores the request.
                            et_sendmessage.setFocusable(true);
                            et_sendmessage.setFocusableInTouchMode(true);
                            et_sendmessage.requestFocus();
                            et_sendmessage.setHint(replyName);
                        }
                    }, 200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extra goes on the intent before super.onCreate, so anything the base class reads
        // from the intent while it sets up already sees it.
        getIntent().putExtra("web_intop", true);
        super.onCreate(savedInstanceState);
        //获取底部输入框
        init_bottom_view();
        //键盘显示/隐藏监听
        KeyBoardListener.getInstance(this).init();
        // The id is whatever follows "?id=" in the incoming url, up to the first "&", so extra
        // parameters such as "&media=1" are not part of infoid.
        String h5Url = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html") + "?id=";
        // With a null id this returns the bare self-media prefix ending in "?id=", used only for
        // the prefix test below.
        String mediaUrl = getUrlFormId_Media(null);
        // url is the page address held by the base class, taken from the weburl extra.
        if (url.startsWith(h5Url) || url.startsWith(mediaUrl)) {
            // The info-stream prefix is tested first. For example, a url built by
            // startMediaActivity as the media prefix + "42&media=0" fails the first test, so the
            // index is the media prefix length and infoid becomes "42".
            int index_temp = url.startsWith(h5Url) ? h5Url.length() : mediaUrl.length();
            infoid = url.substring(index_temp);
            int amp = infoid.indexOf('&');
            if (amp >= 0) {
                infoid = infoid.substring(0, amp);
            }
        } else {
            // If a url matches neither the info stream nor the media prefix, it is replaced with
            // this fixed id.
            infoid = "111111111111111111111111111111111";
            url = getUrlFormId(infoid);
        }

        channelId = getIntent().getStringExtra("channelId");

        // Replaces the base class's share listener so that share results from the social platforms
        // also report this item's id.
        initMplatformActionListener();

        frompush = getIntent().getBooleanExtra("frompush", false);
        fromPushBackground = getIntent().getBooleanExtra("fromPushBackground", false);
        broadcast_id = getIntent().getStringExtra("broadcast_id");
        // Only the push starters put broadcast_id, so ordinary opens send no click report.
        if (!isNull(broadcast_id)) {
            saveBdMsgClickNum();
        }

        //自媒体中的资讯详情页 和 非自媒体资讯详情的区别
        source_type = getIntent().getStringExtra("source_type");//1(自媒体) 或者 0 (非自媒体)

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Timing starts only when a channel is known, which matches the check at the top of
        // addTime.
        if (!isNull(channelId)) {
            startTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Each pause closes the timed stretch that the matching onResume opened.
        addTime();
    }

    /**
     * isFullScreen becomes media=1 or media=0 on the url, which the page reads; NEW_TASK lets the
     * call work from a context that is not an activity.
     */
    public static void startActivity(Context context, String id, boolean isFullScreen) {
        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        if (isFullScreen) {
            intent.putExtra("weburl", getUrlFormId(id) + "&media=1");
        } else {
            intent.putExtra("weburl", getUrlFormId(id) + "&media=0");
        }

        intent.putExtra("source_type", "0");
        //多页面时
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 自媒体中的视频详情页面（与startActivity的区别：source_type值 和 weburl）
     */
    public static void startMediaActivity(Context context, String id, boolean isFullScreen) {
        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        if (isFullScreen) {
            intent.putExtra("weburl", getUrlFormId_Media(id) + "&media=1");
        } else {
            intent.putExtra("weburl", getUrlFormId_Media(id) + "&media=0");
        }

        intent.putExtra("source_type", "1");
        //多页面时
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Adds type=comment so the page opens at its comment view, always with media=1.
     */
    public static void startActivityForComment(Context context, String id) {
        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        intent.putExtra("source_type", "0");
        intent.putExtra("weburl", getUrlFormId(id) + "&type=comment&media=1");
        context.startActivity(intent);
    }

    /**
     * 自媒体中的评论页面（与startActivityForComment的区别：source_type值 和 weburl）
     */
    public static void startActivityForMediaComment(Context context, String id) {
        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        intent.putExtra("source_type", "1");
        intent.putExtra("weburl", getUrlFormId_Media(id) + "&type=comment&media=1");
        context.startActivity(intent);
    }

    /**
     * 跳转到资讯视频播放Activity,并传递资讯id(来自于推送).
     */
    public static void startActivityFromPush(Context context, String id, String broadcast_id) {
        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        intent.putExtra("weburl", getUrlFormId(id));
        intent.putExtra("frompush", true);
        intent.putExtra("broadcast_id", broadcast_id);
        //多页面时
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 自媒体中的视频播放页
     */
    public static void startMediaActivityFromPush(Context context, String id, String broadcast_id) {
        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        intent.putExtra("weburl", getUrlFormId_Media(id));
        intent.putExtra("frompush", true);
        intent.putExtra("broadcast_id", broadcast_id);
        //多页面时
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * An empty or null id leaves the url ending in "?id=", which onCreate then parses as an empty
     * infoid.
     */
    public static String getUrlFormId(String id) {
        String h5Url = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html") + "?id=";
        if (!TextUtils.isEmpty(id)) {
            h5Url = h5Url + id;
        }
        return h5Url;
    }

    public static String getUrlFormId_Media(String id) {
        String h5Url = H5UrlFactory.getH5MediaHttpUrl("videoDetail/videoDetail.html") + "?id=";
        if (!TextUtils.isEmpty(id)) {
            h5Url = h5Url + id;
        }
        return h5Url;
    }

    /**
     * Unlike the other starters, "?id=" is added only with a non-empty id. With an empty id, the
     * url lacks that suffix, fails both prefix tests in onCreate and falls back to the fixed id.
     */
    public static void startActivity(Context context, String id, String channelId) {
        Intent intent = new Intent(context, InfoStreamVideoActivity.class);
        String h5Url = H5UrlFactory.getH5InfoStreamFullHttpUrl("videoDetail/videoDetail.html");
        if (!TextUtils.isEmpty(id)) {
            h5Url = h5Url + "?id=" + id;
        }


        intent.putExtra("weburl", h5Url);
        intent.putExtra("channelId", channelId);
        context.startActivity(intent);
    }

    /**
     * Reports that a pushed broadcast message was opened: the current user's token and
     * broadcast_id are posted to the system service with request id 404, and the reply is parsed
     * into a BaseResult.
     */
    private void saveBdMsgClickNum() {
        String url = addSysWebService("system_service.php?action=click_message_broadcast");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("broadcast_id", broadcast_id);
        getDataFromServer(new HttpRequest(404, url, params) {

            @Override
            public Object parse(JSONObject o) throws RequestException {
                return new MResult<BaseResult>(o) {

                    @Override
                    public BaseResult parse(JSONObject o) throws RequestException {
                        return new BaseResult(o);
                    }

                };
            }
        });
    }

    /**
     * Push-opened pages need the main screen behind them. If no FirstPageActivity is on the stack,
     * one is started and this page closes; for frompush the new one gets toInfo. If one exists and
     * frompush is set, a local broadcast asks it to switch to the info tab.
     */
    @Override
    public void finish() {
        if (frompush) {
            //新开启的页面
            if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
                Intent it = new Intent(mContext, FirstPageActivity.class);
                it.putExtra("toInfo", true);
                startActivity(it);
                // Returns right after finishing so the broadcast below is sent only when the first
                // page already exists.
                super.finish();
                return;
            }
            //Activity栈存在则发送广播 切换到资讯tab
            Intent intent = new Intent("org.lanvavo.college.school.h5goRecommendInfo");
            LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent);
        } else if (fromPushBackground) {
            if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
                startActivity(new Intent(mContext, FirstPageActivity.class));
                super.finish();
                return;
            }
        }
        super.finish();
    }

    @Override
    protected void findView() {
        super.findView();
        // Runs the base lookup first; init_bottom_view later inflates this stub, so it must be
        // assigned before onCreate reaches that call.
        viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
    }

    @Override
    protected void initwebparame() {
        super.initwebparame();
        // The video settings exist only on the X5 engine extension; without it the web view keeps
        // its default video handling.
        if(webView != null && webView.getX5WebViewExtension() != null){
            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true);// true表示标准全屏，false表示X5全屏
            data.putBoolean("supportLiteWnd", false);// false：关闭小窗；true：开启小窗
            data.putInt("DefaultVideoScreen", 1);// 1：以页面内开始播放，2：以全屏开始播放
            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }
    }

    @Override
    public void otherMothdForH5(String methodName, JSONObject object) {
        if("h5GetInputMessage".endsWith(methodName)){
            // jo is stored before the runnable is posted so that udpUIRunnable reads this call's
            // reply name.
            jo = object;
            new Thread(){
                public void run() {
                    // The post goes to the main-thread handler, so the view changes in
                    // udpUIRunnable run on the UI thread even though a new thread makes the post.
                    handler.post(udpUIRunnable);
                };
            }.start();
        } else if ("h5InforFlowDetailEmpty".equals(methodName)) {
            h5InforFlowDetailEmpty();//通知资讯首页 隐藏无数据的视频
        } else if("h5MediaOpenPersonVC".equals(methodName)){
            h5MediaOpenPersonVC(object);
        } else{
            super.otherMothdForH5(methodName, object);
        }
    }

    /**
     * 点击列表上的自媒体头像
     */
    private void h5MediaOpenPersonVC(JSONObject object){
        // Without detailid nothing opens. Comparing detailid with the current user's id picks the
        // own-profile or others-profile mode of PersonalMediaActivity.
        if(object.has("detailid")){
            try {
                String detailid = object.getString("detailid");
                Intent personMediaIntent = new Intent(this, PersonalMediaActivity.class);
                if(detailid.equals(getCurrentUser().getId())){
                    startActivity(personMediaIntent
                            .putExtra("userid", detailid)
                            .putExtra("type", PersonalMediaActivity.TYPE_OWN));
                }else{
                    startActivity(personMediaIntent
                            .putExtra("userid", detailid)
                            .putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A ViewStub can be inflated only once, so this must run a single time per activity. It needs
     * viewStub_input from findView, otherwise inflate throws a NullPointerException.
     */
    private void init_bottom_view() {
        input_bottom = viewStub_input.inflate();
        view_bottom = input_bottom.findViewById(R.id.view_bottom);
        et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
        btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);
        et_sendmessage.addTextChangedListener(watcher);
        // Tapping the dim area outside the box cancels the reply: the keyboard and the box are
        // hidden and the page gets send "0".
        view_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //点击黑色区域  软键盘隐藏
                View view = getWindow().peekDecorView();
                if (view != null) {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                input_bottom.setVisibility(View.GONE);
                // The text is cleared before it is read below, so the inputMsg sent on cancel is
                // always an empty string.
                et_sendmessage.setText("");
                JSONObject jso = new JSONObject();
                try {
                    jso.put("send", "0");
                    jso.put("inputMsg", et_sendmessage.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsApi.getCompleteHandler_h5GetInputMessage().complete(jso.toString());
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the emptiness check uses the trimmed text; the untrimmed text is what gets
                // sent, so "  hi " is sent as "  hi ".
                String input = et_sendmessage.getText().toString().trim();
                if (isNull(input)) {
                    ToastUtils.showLongToast(mContext, "回复不能为空");
                } else {
                    JSONObject jso = new JSONObject();
                    try {
                        jso.put("inputMsg", et_sendmessage.getText().toString());
                        jso.put("send", "1");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The message is sent to the page before the field is cleared, because it is
                    // read from the field itself.
                    jsApi.getCompleteHandler_h5GetInputMessage().complete(jso.toString());

                    //软键盘删除
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    input_bottom.setVisibility(View.GONE);
                    et_sendmessage.setText("");
                }
            }
        });

    }

    /**
     * Keeps the send button disabled while the field is empty.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            int length = s.length();
            if (length == 0) {
                btn_send.setEnabled(false);
            } else {
                // At 200 or more characters each further change shows the toast again; the button
                // stays enabled and the text is not cut.
                if (length >= 200) {
                    ToastUtils.showLongToast(mContext, "评论不能超过200字");
                }
                btn_send.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Empty on purpose: titles sent by the page are dropped, so the title bar is not updated from
     * the page.
     */
    @Override
    protected void setTitleFromH5(String title) {

    }

    @Override
    protected void shareToDd() {
        // shareTitle, shareUrl, shareImageurl and shareId come from the base class.
        ShareMessageContent messageContent = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
        try {
            JSONObject ddsendinfo = new JSONObject();
            // infocategory 2 marks the shared item as a video in the info sent with the message. A
            // null source_type, as on push entries, makes JSONObject.put remove the key, so
            // ddsendinfo then has no source_type.
            ddsendinfo.put("infocategory", 2);
            if (shareId != null) {
                ddsendinfo.put("infoid", shareId);
            }
            ddsendinfo.put("source_type", source_type);
            // If a JSONException is thrown before this line, the message is shared without
            // ddsendinfo.
            messageContent.setDdsendinfo(ddsendinfo.toString());
        } catch (JSONException e) {

        }
        DdShareManager.startShare2(mContext, messageContent, getCurrentUser().getId(), 39, "分享", "分享", false, ddShareCallBack);
    }

    //没有内容的视频，隐藏掉
    private void h5InforFlowDetailEmpty(){
        Intent intent = new Intent("org.lanvavo.college.infoflow.empty");
        intent.putExtra("infoid", infoid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private DdShareCallBack ddShareCallBack = new DdShareCallBack() {

        @Override
        public void onSendMessage() {
            CompletionHandler completeHandler = jsApi.getCompleteHandler_h5ShowShareView();
            if (completeHandler != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("share_type", 1);
                    jsonObject.put("share_result", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                completeHandler.complete(jsonObject.toString());
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "2");
                map.put("item_id", infoid);//id
                map.put("share_type", "1");
                getDataFromServer(new HttpRequest(420, "http://flow.app.example/flow/system/click", map) {
                    @Override
                    public Object parse(JSONObject o) throws RequestException {
                        return new MResult<BaseResult>(o) {
                            @Override
                            public BaseResult parse(JSONObject o) throws RequestException {
                                return new BaseResult(o);
                            }
                        };
                    }
                });
            }
        }
    };

    private void initMplatformActionListener() {
        // Share results from QQ, Wechat and WechatMoments arrive here; only onComplete logs a
        // click, while errors and cancels just tell the page the share failed.
        mplatformActionListener = new PlatformActionListener() {

            @Override
            public void onError(Platform plat, int action, Throwable t) {
                shareResult(plat, false);
            }

            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> res) {

                String platName = plat.getName();
                // Platforms other than the three named send an empty share_type in the log, while
                // shareResult reports them to the page as type 0.
                String share_type = "";
                if ("QQ".equals(platName)) {
                    share_type = "4";
                } else if ("Wechat".equals(platName)) {
                    share_type = "3";
                } else if ("WechatMoments".equals(platName)) {
                    share_type = "2";
                }
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("type", "2");
                map.put("item_id", infoid);//id
                map.put("share_type", share_type);
                // Unlike the in-app share log, this request also carries the current user's id.
                map.put("user_id", getCurrentUser().getId());
                getDataFromServer(new HttpRequest(420, "http://flow.app.example/flow/system/click", map) {
                    @Override
                    public Object parse(JSONObject o) throws RequestException {
                        return new MResult<BaseResult>(o) {
                            @Override
                            public BaseResult parse(JSONObject o) throws RequestException {
                                return new BaseResult(o);
                            }
                        };
                    }
                });
                shareResult(plat, true);
            }

            @Override
            public void onCancel(Platform plat, int action) {
                shareResult(plat, false);
            }

            private void shareResult(Platform plat, boolean is_sucess) {
                // Without a pending page handler the result is dropped; the page then never hears
                // about this share.
                CompletionHandler completeHandler = jsApi.getCompleteHandler_h5ShowShareView();
                if (completeHandler != null) {
                    String platName = plat.getName();
                    int type = 0;
                    if ("QQ".equals(platName)) {
                        type = 4;
                    } else if ("Wechat".equals(platName)) {
                        type = 3;
                    } else if ("WechatMoments".equals(platName)) {
                        type = 2;
                    }
                    int sucess = 0;
                    if (is_sucess) {
                        sucess = 1;
                    }
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("share_type", type);
                        jo.put("share_result", sucess);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    completeHandler.complete(jo.toString());
                }
            }
        };
    }

    /**
     * Adds the time since startTime to a preference JSON shaped as {day: {channelId:
     * milliseconds}}. For example, a stored {"D":{"c1":5000}} with a 3000 ms view of c1 on day D
     * becomes {"D":{"c1":8000}}.
     */
    private void addTime() {
        //无频道id 或者 更新时间异常时就没更新
        if (!isNull(channelId) && startTime != 0) {
            long endTime = System.currentTimeMillis();
            long interval = endTime - startTime;
            //大量的OnStop,OnStart时就不更新
            if (interval < 100) {
                startTime = endTime;
                return;
            }
            String dayStr = CountInfoUtil.getTodayStr();
            String summarizeInfoTime = Prefs.getString(mappContext, "infoTimeJsonStr");
            try {
                // When nothing is stored or today has no entry, a new object holding only today is
                // written, so totals from earlier days are dropped.
                if (isNull(summarizeInfoTime) || !(new JSONObject(summarizeInfoTime)).has(dayStr)) {
                    JSONObject object = new JSONObject();
                    JSONObject object2 = new JSONObject();
                    object2.put(channelId, interval);
                    object.put(dayStr, object2);
                    String sv = object.toString();
                    Prefs.putString(mappContext, "infoTimeJsonStr", sv);
                    startTime = endTime;
                    return;
                } else {
                    JSONObject object = new JSONObject(summarizeInfoTime);
                    JSONObject object2 = object.getJSONObject(dayStr);
                    // A channel already counted today gets the interval added to its total; a new
                    // channel starts at the interval.
                    if (object2.has(channelId)) {
                        long preTime = object2.getLong(channelId);
                        long lastTime = preTime + interval;
                        object2.put(channelId, lastTime);
                        String sv = object.toString();
                        Prefs.putString(mappContext, "infoTimeJsonStr", sv);
                        return;
                    } else {
                        object2.put(channelId, interval);
                        String sv = object.toString();
                        Prefs.putString(mappContext, "infoTimeJsonStr", sv);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only after a JSONException, because every path through the try returns; the
            // timer then restarts at endTime.
            startTime = endTime;
        }
    }

    @Override
    protected void h5openWebView(JSONObject o) {
        h5openWebView(o, CommonWebActivity.class, null);
    }
}

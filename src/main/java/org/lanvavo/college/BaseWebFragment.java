/*
 * Hosts a DSBridge web view for H5 pages and answers the page's bridge calls with native features:
 * network requests, picture and file picking with OSS upload, audio recording and playback, date
 * pickers, image and file viewers, and a confirmation dialog. Calls arrive through
 * jsAndroidBridge, which dispatches on the method name, and each feature ends by completing the
 * CompletionHandler that JsApi holds for that call. Uploads finish asynchronously, so fields such
 * as uploadFileType, allFiles, h5UPloadFiles, attachmentFilesJsonArray, params2 and httpPath carry
 * state from the start of a flow to the callbacks that end it, and each new flow clears or
 * overwrites them. findView must set webView before loadUrl runs, and subclasses supply the
 * abstract hooks for titles, reloads, opening pages, start parameters and unhandled bridge
 * methods.
 */
package org.lanvavo.college;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.PictureSelActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.rong.imkit.utils.FileTypeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.TipActivity;
import org.lanvavo.college.entity.FileMap;
import org.lanvavo.college.entity.FileUploadForH5;
import org.lanvavo.college.rongIM.utils.FileUtils;
import org.lanvavo.college.speechutil.CacheEngine;
import org.lanvavo.college.speechutil.DiskCache;
import org.lanvavo.college.util.AudioRecordUtil;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.util.ShakeUtils;
import org.lanvavo.college.view.DateTimePickDialogUtil;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

import xtom.frame.NetConfig;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtils;

/**
 * Implements AudioRecordComplete so that AudioRecordUtil can report finished recordings and
 * finished playback to this fragment, which forwards both to the page.
 */
public abstract class BaseWebFragment extends BaseFragment implements AudioRecordUtil.AudioRecordComplete {

    /**
     * True from onPageFinished until the next onPageStarted; callH5DraftCache and the title
     * handling in onReceivedTitle both wait on it.
     */
    protected boolean isFinish;

    /**
     * Assigned in findView from the layout; onDestroy destroys and nulls it only when inViewPager
     * is false.
     */
    protected DWebView webView;
    /**
     * DWebview 是否加载失败
     */
    private boolean loadError;

    /**
     * Starts true; in this class only callBackForServerSucess changes it, turning it false after a
     * successful H5 request that asked for the submitting indicator.
     */
    protected boolean isNeedCache = true;

    /**
     * Single date-time picker and the calendar it edits, both created lazily by picTimeSelect and
     * reused, so the next pick opens at the last chosen time.
     */
    private DateTimePickDialogUtil singleDatetimePickDialog;
    private Calendar singleTimeCalendar;

    /**
     * Kept in a field so the button listeners built in revocationDialog can dismiss it.
     */
    private AlertDialog dlg;

    //是否允许录音
    protected boolean needRecord = false;
    //是否在ViewPager 中，在ViewPager 中时不销毁webView
    protected boolean inViewPager;
    //常量
    private final int FILE_ADD_RESULT = 100;
    /**
     * Request codes are shared between startActivityForResult and requestPermissions:
     * FILE_ADD_RESULT serves file picking and the storage permission, PIC_SEL_REQUEST_CODE serves
     * picture picking and the record permission, and UPLOAD_H5_NET_REQUEST marks uploads started
     * by an H5 network request. uploadFileType holds one of these three.
     */
    private final int PIC_SEL_REQUEST_CODE = 101;
    private final int UPLOAD_H5_NET_REQUEST = 203;

    //是否上传失败
    protected boolean uploadFailed = false;
    /**
     * Created anew by each loadUrl; every feature reads its pending CompletionHandler from here,
     * so any bridge flow needs loadUrl to have run first.
     */
    protected JsApi jsApi;
    /**
     * One dialog object serves both the start and the end picker; the calendars below hold the two
     * chosen times between the dialogs.
     */
    private DateTimePickDialogUtil mdatetimePickDialog;
    private Calendar startcalendar;

    /**
     * Running counter for ids handed to H5 in file, picture and Base64 results; nothing in this
     * class resets it, so ids stay distinct across picks.
     */
    private int id = 0;
    /**
     * Collects one entry per finished OSS upload; uploadFiles compares its size with the expected
     * count to know when a whole batch is done.
     */
    private ArrayList<FileUploadForH5> allFiles = new ArrayList<>();
    /**
     * Rebuilt by each file pick; uploadFiles adds img_thumbnail to matching entries, and sendToH5
     * hands the whole array to the uploadFile handler.
     */
    private JSONArray attachmentFilesJsonArray;

    /**
     * Selects the branch in uploadFiles and sendToH5; set from the request code in
     * onActivityResult or to UPLOAD_H5_NET_REQUEST in getwebdata.
     */
    private int uploadFileType;//来源类型

    private Calendar endcalendar;
    /**
     * "1" when the current H5 request asked for the submitting dialog; it decides whether failures
     * show the failure dialog.
     */
    private String isShowIndicator = "0"; //是否由h5调用，显示提交等待状态
    private HashMap<String, String> params;
    /**
     * Kept in fields together with params2 so uploadFiles can resend the request after its file
     * uploads finish.
     */
    private String httpPath;

    /**
     * Its size is the number of upload completions uploadFiles waits for before sending pictures
     * to H5.
     */
    private List<Uri> imageList;


    /**
     * Index of the next entry in h5Base64PicturePathsList that receives an encoded string.
     */
    private int cursorBase64;
    //上传文件的分类，由h5 传入
    protected String uploadFileCategory;

    /**
     * Files queued for OSS upload, either parameters of an H5 network request or picked files;
     * cleared at the start of each flow.
     */
    private ArrayList<FileUploadForH5> h5UPloadFiles = new ArrayList<>();

    /**
     * 通过io流转换base64时，h5传过来的图片路径
     */
    private ArrayList<FileUploadForH5> h5Base64PicturePathsList = new ArrayList<>();


    protected String url;
    /**
     * Null unless needRecord was true during onCreate; every record and playback path checks for
     * null and then does nothing.
     */
    private AudioRecordUtil mAudioRecordUtil;
    /**
     * Feeds the shake gesture that opens the diagnostic log view.
     */
    private ShakeUtils mShakeUtils;
    /**
     * 预发送消息类型
     */
    private String pre_type;
    /**
     * Stored by init_filetype together with pre_type and passed on to the audio util.
     */
    private String myuid;

    //等待读取权限时暂存的文件大小、文件名称、文件路径
    private String temp_filesize;
    /**
     * Saved by viewFileInfo before asking for the storage permission, so
     * onRequestPermissionsResult can open the same file once it is granted.
     */
    private String temp_attachFileName;
    private String temp_attachmentFilePath;
    //H5 回调标题
    private String webTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here; a missing inViewPager flag counts as false, so the
        // web view is destroyed with the fragment.
        inViewPager = getArguments().getBoolean("inViewPager", false);
        //初始化DiskCache 引擎
        DiskCache.getInstance().open(getApplicationContext());
        // needRecord has to be set before this point, for example in a subclass constructor,
        // because the audio util is created only here.
        if (needRecord) {
            mAudioRecordUtil = new AudioRecordUtil(getActivity());
        }
        mShakeUtils = new ShakeUtils(getActivity());
        mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
            @Override
            public void onShake() {
                // The shake view shows the accumulated webviewMsg log only when NetConfig.enabled
                // is set, the same flag that makes writeMsg record anything.
                if (NetConfig.enabled) {
                    Intent intent = new Intent(getActivity(), TipActivity.class);
                    intent.putExtra("msg", webviewMsg.toString());
                    intent.putExtra("title", "网页参数信息");
                    getActivity().startActivity(intent);
                }
            }
        });
    }

    //一些必须的参数
    public void init_filetype(String pre_type, String myuid) {
        // If this runs before onCreate the values stay in the fields, but the audio util created
        // later does not receive them.
        this.pre_type = pre_type;
        this.myuid = myuid;
        if (mAudioRecordUtil != null) {
            mAudioRecordUtil.setPre_type(pre_type);
            mAudioRecordUtil.setMyuid(myuid);
        }
    }

    @Override
    public void onDestroy() {
        // Inside a ViewPager the web view outlives this fragment instance, so only the audio util
        // is released.
        if (!inViewPager) {
            if (webView != null) {
                // Removing the view from its parent first means no layout still references it once
                // destroy runs.
                ViewGroup parent = (ViewGroup) webView.getParent();
                if (parent != null) {
                    parent.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }
            webView = null;
        }
        if (mAudioRecordUtil != null) {
            mAudioRecordUtil.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // The shake detector and the web view follow the fragment's pause and resume.
        mShakeUtils.onPause();
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mShakeUtils.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }


    /**
     * Receives every call JsApi forwards from the page and dispatches on the method name; names
     * not handled here go to otherMothdForH5. Branches that open dialogs or toasts are posted with
     * runOnUiThread, since the call may arrive off the UI thread.
     */
    protected JsApi.JsAndroidBridge jsAndroidBridge = new JsApi.JsAndroidBridge() {
        @Override
        public void handler(final String methodName, final JSONObject params) {
            // Method name and parameters are logged for the shake diagnostics before dispatch.
            writeMsg(methodName);
            if (params != null) {
                writeMsg(params.toString());
            }
            Logger.debug("ddjsbridge-android", methodName);
            // Both request names take the same path; the reply goes back through the getwork
            // handler keyed by the request's callback id.
            if ("h5NetRequest".equals(methodName) || "h5NetWebRequest".equals(methodName)) {
                h5NetRequest(params);
            } else if ("takePictures".equals(methodName)) {
                choosePic();
            } else if ("uploadFile".equals(methodName)) {
                chooseFile();
            } else if ("obtainUserUid".equals(methodName)) {
                obtainUserUid();
            } else if ("viewFileInfo".equals(methodName)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        viewFileInfo(params);
                    }
                });
            } else if ("showRecordView".equals(methodName)) {
                showRecordView(params);
            } else if ("deletedPhoto".equals(methodName)) {
                deletedPhoto(params);
            } else if ("h5playAudio".equals(methodName)) {
                h5playAudio(params);
            } else if ("h5stopAudio".equals(methodName)) {
                h5stopAudio(params);
            } else if ("h5openWebView".equals(methodName)) {
                h5openWebView(params);
            } else if ("viewPictureInfo".equals(methodName)) {
                showBigPics(params);
            } else if ("h5createAppreveParams".equals(methodName)) {
                h5createAppreveParams(params);
            } else if ("h5AvatarOnClick".equals(methodName)) {
                goHomePage(params);
            } else if ("h5GetTimeSingle".equals(methodName)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        picTimeSelect();
                    }
                });
            } else if ("h5GetTimeStartEnd".equals(methodName)) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showStartTimeDialog();
                    }
                });

            } else if ("h5AlterMessage".equals(methodName)) {
                // A missing message key only prints the exception, so no toast appears.
                try {
                    final String msg = params.getString("message");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(getActivity(), msg);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("h5revocationDialog".equals(methodName)) {
                revocationDialog(params);
            } else {
                otherMothdForH5(methodName, params);
            }
        }
    };

    /**
     * 摇一摇时显示的网页参数日志
     **/
    private StringBuilder webviewMsg = new StringBuilder();


    /**
     * 设置起始时间。
     */
    private void showStartTimeDialog() {
        // Each call starts from the current time; the start dialog passes 1 as the last argument
        // and the end dialog passes 2 to the same dialog object.
        startcalendar = Calendar.getInstance();
        if (mdatetimePickDialog == null) {
            mdatetimePickDialog = new DateTimePickDialogUtil(getActivity(), startcalendar, 0L, 1);
        } else {
            mdatetimePickDialog.setInittime(startcalendar, 0L, 1);
        }
        mdatetimePickDialog.dateTimePicKDialog(start_compltelisener);
    }


    //开始时间的回调
    DateTimePickDialogUtil.OnDateCompleteListener start_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar calendar) {
            // Seconds are zeroed so both ends sit on whole minutes and the later comparison works
            // at minute precision; the end dialog is then posted 200 ms later instead of being
            // opened inside this callback.
            calendar.set(Calendar.SECOND, 0);
            startcalendar.setTimeInMillis(calendar.getTimeInMillis());
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showEndTimeDialog();
                }
            }, 200);
        }
    };


    /**
     * 结束时间设置，精确到分钟。
     */
    private void showEndTimeDialog() {
        // The end picker starts at the chosen start time.
        if (endcalendar == null)
            endcalendar = Calendar.getInstance();
        if (startcalendar != null)
            endcalendar.setTimeInMillis(startcalendar.getTimeInMillis());
        else {
            endcalendar = Calendar.getInstance();
        }
        //结束时间的最小值为开始日期的零点
        Calendar minStartTime = Calendar.getInstance();
        // Example: a start of 14:30 gives a minimum of 00:00 on the same day, so the picker
        // accepts any time from that midnight on; the strict later-than check happens in
        // end_compltelisener.
        minStartTime.setTimeInMillis(startcalendar.getTimeInMillis());
        minStartTime.set(Calendar.HOUR_OF_DAY, 0);
        minStartTime.set(Calendar.MINUTE, 0);
        minStartTime.set(Calendar.SECOND, 0);

        // A fresh dialog takes the exact start time as its minimum, while a reused one takes the
        // start day's midnight.
        if (mdatetimePickDialog == null) {
            mdatetimePickDialog = new DateTimePickDialogUtil(getActivity(), endcalendar, startcalendar.getTimeInMillis(), 2);
        } else {
            mdatetimePickDialog.setInittime(endcalendar, minStartTime.getTimeInMillis(), 2);
        }
        mdatetimePickDialog.dateTimePicKDialog(end_compltelisener);
    }

    //结束时间回调
    DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar calendar) {
            calendar.set(Calendar.SECOND, 0);
            endcalendar.setTimeInMillis(calendar.getTimeInMillis());
            // End must be strictly later than start; an equal pair such as 09:00 to 09:00 clears
            // both calendars, shows a toast, and the page gets no reply for this request.
            if (endcalendar.compareTo(startcalendar) > 0) {
                setTimeInfo();
            } else {
                startcalendar = null;
                endcalendar = null;
                ToastUtils.showLongToast(mappContext, "结束时间必须大于开始时间!");
            }
        }
    };

    /**
     * 时间选择返回
     */
    private void setTimeInfo() {
        // Each calendar is formatted twice by BaseUtil, once for the time keys and once for the
        // date keys; the object goes to the pending h5GetTimeStartEnd handler, and nothing is sent
        // if none is registered.
        String start_time = BaseUtil.TransDataForStartEnd(startcalendar);
        String end_time = BaseUtil.TransDataForStartEnd(endcalendar);

        String start_date = BaseUtil.TransDataForApprove(startcalendar);
        String end_date = BaseUtil.TransDataForApprove(endcalendar);

        JSONObject obj = new JSONObject();
        try {
            obj.put("start_time", start_time);
            obj.put("end_time", end_time);

            obj.put("start_date", start_date);
            obj.put("end_date", end_date);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        CompletionHandler completeHandler_h5GetTimeStartEnd = jsApi.getCompleteHandler_h5GetTimeStartEnd();
        if (completeHandler_h5GetTimeStartEnd != null) {
            completeHandler_h5GetTimeStartEnd.complete(obj.toString());
        }

    }


    /**
     * Subclasses decide how a page requested by H5 is opened.
     */
    protected abstract void h5openWebView(JSONObject params);

    /**
     * Called when H5 asks for approval start parameters; the subclass answers through
     * setH5StartParams.
     */
    protected abstract void onH5StartGiveParams();

    /**
     * Receives every bridge method name the dispatcher does not recognise, with its parameters.
     */
    public abstract void otherMothdForH5(String methodName, JSONObject params);

    private void goHomePage(JSONObject params) {
        try {
            // A missing personId only prints the exception, so no home page opens.
            String useridstr = params.getString("personId");
            Intent intent = new Intent(getActivity(), HomePageActivity.class);
            intent.putExtra("useridstr", useridstr);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 主动关闭当前页面
     */
    public void closeCurrentActivity() {
    }


    /**
     * h5创建审批的时候需要用到参数。
     *
     * @param params
     */
    private void h5createAppreveParams(JSONObject params) {
        // The parameters from H5 are ignored; the subclass supplies the values itself.
        onH5StartGiveParams();
    }


    /**
     * 把参数传递给h5
     *
     * @param params
     */
    protected void setH5StartParams(JSONObject params) {
        // Completes the handler registered for h5createAppreveParams; if H5 has not made that call
        // the parameters are dropped.
        CompletionHandler completeHandler_h5createAppreveParams = jsApi.getCompleteHandler_h5createAppreveParams();
        if (completeHandler_h5createAppreveParams != null)
            completeHandler_h5createAppreveParams.complete(params.toString());
    }


    /**
     * Called from the reload button of the error page that loadUrlFailed shows.
     */
    protected abstract void reloadUrl();


    /**
     * 播放音频
     */
    private void h5playAudio(JSONObject params) {
        try {
            String record_path = params.getString("record_path");
            // Paths starting with approve/ are treated as OSS keys and turned into full URLs by
            // H5UrlFactory; anything else is a local file, and a size of zero counts as missing.
            if (record_path.startsWith("approve/")) {
                record_path = H5UrlFactory.getH5FulOSSUrl(record_path);
            } else {
                long filesize = FileUtils.getFilesize(record_path);
                if (0 == filesize) {
                    // The page is sent h5finishedPlayAudio at once, the same signal a completed
                    // playback produces through onPlayComplete, and then a toast explains the file
                    // is gone.
                    doWhenMediaPlayFinish();
                    ToastUtils.showLongToast(getActivity(), getResources().getString(R.string.File_does_not_exist));
                    return;
                }
            }
            if (mAudioRecordUtil != null) {
                mAudioRecordUtil.start_audio_player(0, record_path);
                // Registering this fragment as listener makes onPlayComplete fire when playback
                // ends.
                mAudioRecordUtil.setCompleteListener(this);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void doWhenMediaPlayFinish() {
        // Calls the page's h5finishedPlayAudio handler with no arguments; the return value is only
        // logged.
        webView.callHandler("h5finishedPlayAudio", null,
                new OnReturnValue() {
                    @Override
                    public void onValue(String retValue) {
                        Logger.debug("jsbridge", " h5finishedPlayAudio call succeed,return value is " + retValue);
                    }
                });
    }


    private void h5stopAudio(JSONObject params) {
        if (mAudioRecordUtil != null) {
            mAudioRecordUtil.stop_audio_player();
        }
    }


    /**
     * 删除图片
     *
     * @param params
     */
    private void deletedPhoto(JSONObject params) {
        // Only logs the parameters; no file or record is touched.
        Logger.debug("apijson", "deletedPhoto" + params.toString());
    }

    /*
     * 录音功能
     */
    private void showRecordView(JSONObject params) {
        // Without the record permission the request uses PIC_SEL_REQUEST_CODE, and
        // onRequestPermissionsResult maps that code back to gotoRecordAudio once granted.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    PIC_SEL_REQUEST_CODE);
        } else {
            gotoRecordAudio();
        }
    }

    /**
     * 查看文件
     */
    private void viewFileInfo(JSONObject params) {
        try {
            // Acts only when params carry viewInfo, a JSON string with file_url, file_name and
            // file_size; without it nothing happens, and a missing inner key only prints the
            // exception.
            if (params.has("viewInfo")) {
                JSONObject fileInfoJsonObject = new JSONObject(params.getString("viewInfo"));
                String fileUrl = fileInfoJsonObject.getString("file_url");
                String fileName = fileInfoJsonObject.getString("file_name");
                String attachmentFilePath;
                if (params.has("file_url_local")) {
                    attachmentFilePath = fileInfoJsonObject.getString("file_url_local");
                } else {
                    // Without a local path the LitePal FileMap table, which sendOssFile_reply_img
                    // fills after uploads, is searched by OSS key to find the local copy; no
                    // matching row leaves the path empty.
                    FileMap ossUrl = LitePal.where("oss_path = ?", fileUrl).findFirst(FileMap.class);
                    //没有本地路径时，查询本地数据库
                    if (ossUrl != null) {
                        attachmentFilePath = ossUrl.getLocal_path();
                    } else {
                        attachmentFilePath = "";
                    }
                }

                String filesize = fileInfoJsonObject.getString("file_size");
                // An empty local path skips the existence check and falls back to the remote URL
                // below.
                if (!isNull(attachmentFilePath)) {
                    long len = FileUtils.getFilesize(attachmentFilePath);
                    if (0 == len) {
                        ToastUtils.showLongToast(getActivity(), fileName + getResources().getString(R.string.File_does_not_exist));
                        return;
                    }
                }

                // Without storage permission the arguments are parked in the temp fields and the
                // request is made with FILE_ADD_RESULT; onRequestPermissionsResult opens the file
                // from them if granted.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    temp_attachFileName = fileName;
                    if (!isNull(attachmentFilePath)) {
                        temp_attachmentFilePath = attachmentFilePath;
                    } else {
                        temp_attachmentFilePath = fileUrl;
                    }
                    temp_filesize = filesize;
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            FILE_ADD_RESULT);
                } else {
                    if (!isNull(attachmentFilePath)) {
                        // A known local path wins over the remote URL.
                        fileUrl = attachmentFilePath;
                    }
                    gotoFileInfoActivity(fileName, fileUrl, filesize);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void h5NetRequest(JSONObject params) {
        try {
            // Reads method, the optional uploadFile flag, uploadFileCategory for OSS prefixes,
            // args as a JSON string and isShowIndicator; without method nothing is sent, and JSON
            // errors are dropped without any reply to the page.
            if (params.has("method")) {
                final String method = params.getString("method");
                boolean uploadFile = params.has("uploadFile") ? params.getBoolean("uploadFile") : false;
                if (params.has("uploadFileCategory")) {
                    uploadFileCategory = params.getString("uploadFileCategory");
                }
                JSONObject args = null;
                if (params.has("args")) {
                    String jsonstr = params.getString("args");
                    if (!isNull(jsonstr)) {
                        args = new JSONObject(jsonstr);
                    }
                }
                // isShowIndicator is reset to "0" when absent so a value from an earlier request
                // does not carry into this one.
                if (params.has("isShowIndicator")) {
                    isShowIndicator = params.getString("isShowIndicator");
                    if (isShowIndicator.equals("1")) {//需要显示等待提
                        showSubmittingDialog();
                    }
                } else {
                    isShowIndicator = "0";
                }
                getwebdata(method, args, uploadFile);
            }
        } catch (JSONException e) {
        }

    }

    /**
     * 组装h5 请求的参数并发起请求，需要上传的文件先传到oss
     */
    private void getwebdata(String methodName, JSONObject params, boolean uploadFile) {
        // Marks the upload flow as belonging to a network request, so uploadFiles resumes the
        // request when the uploads finish.
        uploadFileType = UPLOAD_H5_NET_REQUEST;
        // Both lists are emptied because uploadFiles compares their sizes to decide when every
        // upload is done.
        h5UPloadFiles.clear();
        allFiles.clear();
        httpPath = addSysWebService(methodName);
        // Kept in a field because uploadFiles rewrites file parameters in it after the uploads
        // complete.
        params2 = new HashMap<String, String>();

        // token and v go in first, so an args key with the same name overwrites them.
        params2.put("token", getUser().getToken());
        params2.put("v", getVersionString());
        if (params != null) {
            Iterator<String> it = params.keys();
            while (it.hasNext()) {
                String key = null;
                try {
                    key = it.next();
                    String value = params.getString(key);
                    // h5_networkid is read with getInt, so a number 5 or a string "5" is both
                    // stored as "5".
                    if ("h5_networkid".equals(key)) {
                        int h5_networkid = params.getInt(key);
                        params2.put(key, String.valueOf(h5_networkid));
                    } else {
                        params2.put(key, value);
                    }
                    // With uploadFile set, every key beginning audios or attachments is queued for
                    // OSS upload together with its raw value, so uploadFiles can later swap the
                    // local path inside that value for the OSS key.
                    if (uploadFile) {
                        if (key.startsWith("audios") || key.startsWith("attachments")) {
                            h5UPloadFiles.add(new FileUploadForH5(key, value));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: args with h5_networkid 7 and attachments pointing at one local file, uploadFile
        // true, queue one upload; once it completes, uploadFiles rewrites attachments to the OSS
        // key and calls requestNetwork again with uploadFile false, which sends the request.
        requestNetwork(httpPath, params2, uploadFile);
    }


    private void needShowWaitingDialog(String methodName) {
        if (methodName.equals("system_service.php?action=add_approve_v2")) {
        }

    }

    private void requestNetwork(String httpPath, HashMap<String, String> params2, boolean uploadFile) {
        // Two phases: while queued uploads exist and uploadFile is true this only starts them; the
        // second call from uploadFiles passes false and sends. h5_networkid is taken out of the
        // form parameters and handed to the HttpRequest separately.
        if (!h5UPloadFiles.isEmpty() && uploadFile) {
            uploadNeedOSSFile();
        } else {
            String h5_networkid = params2.get("h5_networkid");
            params2.remove("h5_networkid");
            // Id 2000 is the value all three server callbacks below match on.
            getDataFromServer(new HttpRequest(2000, httpPath, params2, h5_networkid) {
                @Override
                public Object parse(JSONObject json) throws RequestException {
                    return new BaseResult(json);
                }
            });
        }
    }

    private HashMap<String, String> params2;

    /**
     * 当有流文件时，吧本地文件上文到oss
     */
    private void uploadNeedOSSFile() {
        // uploadFailed is checked between starts; a failure that sets it during
        // sendOssFile_reply_img itself, like the no-network branch, stops the remaining files.
        uploadFailed = false;
        Iterator<FileUploadForH5> iterator = h5UPloadFiles.iterator();
        for (; iterator.hasNext(); ) {
            if (uploadFailed)
                break;
            FileUploadForH5 fileInfo = iterator.next();
            sendOssFile_reply_img(fileInfo.getFile_url_local());
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult data) {
        // Only request id 2000, built in requestNetwork, is handled: the submitting dialog closes,
        // the raw JSON goes to the handler registered under the callback id parsed from the
        // request description, and the handler is then removed so it completes once.
        switch (request.getId()) {
            case 2000:
                cancelSubmittingDialog();
                String jsonString = data.getJsonString();
                int callbackId = Integer.parseInt(request.getDescription());
                CompletionHandler h5JsCallBack = jsApi.getCompleteHandler_getwork(callbackId);
                if (h5JsCallBack != null)
                    h5JsCallBack.complete(jsonString);
                // A successful request that showed the indicator turns isNeedCache off.
                if (isShowIndicator.equals("1")) {
                    isNeedCache = false;
                }
                jsApi.removeCompleteHandler_getwork(callbackId);
                break;
            default:
                break;
        }
    }


    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult data) {
        switch (request.getId()) {
            case 2000:
                // On a server-side failure the page still gets the response body; the failure
                // dialog appears only when the indicator was requested.
                if (isShowIndicator.equals("1"))//需要显示等待提
                    showSubmitFailedDialog();
                String jsonString = data.getJsonString();
                int callbackId = Integer.parseInt(request.getDescription());
                CompletionHandler h5JsCallBack = jsApi.getCompleteHandler_getwork(callbackId);
                if (h5JsCallBack != null)
                    h5JsCallBack.complete(jsonString);
                jsApi.removeCompleteHandler_getwork(callbackId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, HttpRequest request) {
        // The base class hook runs first with the id; then the page receives an empty JSON object
        // so its call completes even without a response.
        callBackForGetDataFailed(errorCode, request.getId());
        switch (request.getId()) {
            case 2000:
                if (isShowIndicator.equals("1"))//需要显示等待提
                    showSubmitFailedDialog();
                int callbackId = Integer.parseInt(request.getDescription());
                CompletionHandler h5JsCallBack = jsApi.getCompleteHandler_getwork(callbackId);
                if (h5JsCallBack != null)
                    h5JsCallBack.complete("{}");
                jsApi.removeCompleteHandler_getwork(callbackId);
                break;
            default:
                break;
        }
    }


    protected void obtainUserUid() {
        //h5获取个人信息。
        String myuserid = getUser().getId();
        // Sends the signed-in user's id to the pending obtainUserUid handler, if any.
        CompletionHandler completeHandler_obtainUserUid = jsApi.getCompleteHandler_obtainUserUid();
        if (completeHandler_obtainUserUid != null) {
            completeHandler_obtainUserUid.complete(myuserid);
        }

    }

    protected void chooseFile() {
        // The selector's result comes back through onActivityResult with FILE_ADD_RESULT and is
        // handled by doWhenGetFileInfo.
        FileIndexer.openFileSelector(BaseWebFragment.this, FILE_ADD_RESULT, getUser().getId(), 20971520L, 0);
    }

    protected void choosePic() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because it is reached from the bridge; up to 9 pictures
                // may be picked, and the result arrives with PIC_SEL_REQUEST_CODE.
                Intent picintent = new Intent(mappContext, PictureSelActivity.class);
                picintent.putExtra("maxselnum", 9);
                startActivityForResult(picintent, PIC_SEL_REQUEST_CODE);
                getActivity().overridePendingTransition(R.anim.bottom_in, R.anim.none);
            }
        });
    }


    /**
     * 小图查看大图
     *
     * @param params h5传递参数
     */
    public void showBigPics(JSONObject params) {
        //根据Thumbnail 找到当前选中图片的位置
        ArrayList<ImageInfos> imgs = new ArrayList<>();
        // The start position is the last entry whose Thumbnail equals the selected one, or 0 when
        // none matches.
        JSONObject currentFile = null;
        JSONArray jsonArray;
        try {
            currentFile = new JSONObject(params.getString("selectpicture"));
            jsonArray = new JSONArray(params.getString("allpictures"));
            int position = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.getString("Thumbnail").equals(currentFile.getString("Thumbnail"))) {
                    position = i;
                }
                // Quotes are stripped because both sendToH5 methods wrap Thumbnail values in
                // quotes.
                String fileUrl = obj.getString("Thumbnail").replace("\"", "");
                String fileLocalUrl = obj.getString("objectKey").replace("\"", "");
                if (fileUrl.contains("data:image/png;base64,")) {
                    fileLocalUrl = "file:///" + fileLocalUrl;
                    ImageInfos image = getImageInfos(null, fileLocalUrl, fileLocalUrl);
                    imgs.add(image);
                } else {
                    ImageInfos image = getImageInfos(null, OssManager.buildFileUrl(fileLocalUrl), fileUrl);
                    imgs.add(image);
                }

            }
            startToShowPicAnimationActivity(position, imgs, false, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    protected void gotoRecordAudio() {
        // Does nothing when needRecord was false at onCreate; the result comes back through
        // onRecordComplete.
        if (mAudioRecordUtil != null) {
            mAudioRecordUtil.startRecord(getActivity(), webView);
            mAudioRecordUtil.setCompleteListener(this);//设置录音结束回调
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored completely, including the super call;
        // uploadFileType takes the request code so uploadFiles and sendToH5 know which flow
        // finished.
        if (resultCode == Activity.RESULT_OK) {
            uploadFileType = requestCode;
            switch (requestCode) {
                case PIC_SEL_REQUEST_CODE:
                    doWhenGetImageInfo(data);
                    break;
                case FILE_ADD_RESULT:
                    doWhenGetFileInfo(data);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 处理获取图片回调
     *
     * @param data
     */
    protected void doWhenGetImageInfo(Intent data) {
        // sendOrigin false uploads a scaled copy from ImageUtils instead of the picked file.
        boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
        imageList = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
        // An empty or missing selection leaves allFiles and the upload state untouched.
        if (imageList != null && imageList.size() != 0) {
            allFiles.clear();
            uploadFailed = false;
            List<String> picpaths = new ArrayList<>();
            for (Uri uri : imageList) {
                // A failure that set uploadFailed while starting an earlier picture stops the
                // remaining ones.
                if (uploadFailed) {//上传失败，中断其他图片上传
                    return;
                }
                String imgfilePath;
                // file URIs give their path directly; other URIs are resolved through the
                // MediaStore DATA column of the first cursor row.
                if (uri.getScheme().startsWith("file")) {
                    imgfilePath = uri.getPath();
                } else {
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = BaseWebFragment.this.getActivity().getContentResolver().query(uri,
                            filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    imgfilePath = cursor.getString(columnIndex);
                }
                if (!sendOrigin) {
                    imgfilePath = ImageUtils.getScaledImage(mappContext, imgfilePath);
                }
                picpaths.add(imgfilePath);
                // Each picture starts its own upload; uploadFiles sends all of them to H5 once
                // allFiles reaches imageList's size.
                sendOssFile_reply_img(imgfilePath);
            }
        }
    }

    protected void doWhenGetFileInfo(Intent data) {
        // Builds one JSON entry per picked file into attachmentFilesJsonArray, the array the
        // uploadFile handler receives.
        if (data != null) {
            ArrayList<DdFileInfo> fileList = data.getParcelableArrayListExtra("sendSelectedFiles");
            FileIndexer fileIndexer = FileIndexer.getInstance(mappContext);

            ArrayList<String> pathes = new ArrayList<>();
            h5UPloadFiles.clear();
            allFiles.clear();
            attachmentFilesJsonArray = new JSONArray();
            if (fileList != null && fileList.size() > 0) {
                for (DdFileInfo info : fileList) {
                    // Names without a dot get .unknown appended before fileTypeImageTypeStr reads
                    // them, so README becomes README.unknown.
                    if (info != null && !isNull(info.getFileName()) && info.getFileName().indexOf(".") == -1) {
                        info.setFileName(info.getFileName() + ".unknown");
                    }
                    JSONObject jsonFile = new JSONObject();
                    try {
                        // id keeps counting across every pick in this fragment, so entries from
                        // different picks get different ids.
                        jsonFile.put("id", id++);
                        jsonFile.put("file_name", info.getFileName());
                        jsonFile.put("file_type", FileUtils.fileTypeImageTypeStr(info.getFileName()));
                        // file_url and file_url_local both hold the local path here; uploadFiles
                        // adds img_thumbnail only to entries it uploads.
                        jsonFile.put("file_url", info.getFilePath());
                        FileTypeUtils fileTypeUtils = new FileTypeUtils();
                        jsonFile.put("file_size", FileTypeUtils.formatFileSize(info.getFileSize()));
                        jsonFile.put("file_size_byte", String.valueOf(info.getFileSize()));
                        jsonFile.put("file_url_local", info.getFilePath());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    attachmentFilesJsonArray.put(jsonFile);
                    //{ "id":33,"file_name":"图片.png","file_type":"03","file_size_byte":"18260","file_size":"17.8KB","file_url_local":"aacrecode_20100216091220.aac","file_url":"","img_thumbnail":"","file_length":"0"}
                }
                fileIndexer.addFiles(pathes, getUser().getId());
            }
            // With no queued uploads the array goes to the page immediately.
            if (h5UPloadFiles.isEmpty()) {
                sendToH5();
            } else {
                uploadNeedOSSFile();
            }

        }
    }

    /**
     * 上传文件到oss，图片
     */
    protected void sendOssFile_reply_img(String file_path) {
        //检测网络
        if (!hasNetWork()) {
            // Without network the failure path runs at once and sets uploadFailed before any
            // upload starts.
            ToastUtils.showLongToast(mappContext, "无网络连接，请检查网络设置");
            //取消进度条
            dowhensendfiletoossfailed();
            return;
        }
        // A FileMap row for this local path means the file was uploaded before, so its stored key
        // is reused without uploading; oss_path falls back to upfileinfo when null.
        FileMap fileMaps = LitePal.where("local_path = ?", file_path).findFirst(FileMap.class);
        if (fileMaps != null) {//存在此文件
            String oss_path = null;
            String local_path = fileMaps.getLocal_path();
            if (fileMaps.getOss_path() == null) {
                oss_path = fileMaps.getUpfileinfo();
            } else {
                oss_path = fileMaps.getOss_path();
            }
            uploadFiles(oss_path, local_path);
        } else {
            // The object goes under the prefix from getOSSFileCategory; on success the path-to-key
            // pair is saved, so the next upload of the same file takes the shortcut above.
            sendFileToOss(getOSSFileCategory(), file_path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    log_w("send file ok");

                    String oss_file_key = request.getObjectKey();
                    String local_path = request.getUploadFilePath();

                    FileMap file = new FileMap();
                    file.setFile_type(1);
                    file.setLocal_path(local_path);
                    file.setOss_path(oss_file_key);
                    file.save();
                    uploadFiles(oss_file_key, local_path);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // A toast names the file if it no longer exists, then the shared failure
                    // handling closes the progress dialog and shows the error.
                    String local_path = request.getUploadFilePath();
                    isFileExist(local_path);
                    dowhensendfiletoossfailed();
                    if (clientException != null) {
                        log_w("clientExcepion =" + clientException.getMessage());
                    }
                    if (serviceException != null) {
                        log_w("serviceException =" + serviceException.getMessage());
                    }
                }
            }, new OSSProgressCallback<PutObjectRequest>() {
                @Override
                public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                    // Progress is only logged; no progress reaches the page.
                    String local = request.getUploadFilePath();
                    String oss_file_key = request.getObjectKey();
                    Logger.debug("dsbridge", request.toString() + "||" + currentSize + "==>" + totalSize);
                }
            });
        }
    }


    /**
     * 检查文件系统是否存在，如果不存在弹出提示。
     *
     * @param local_path
     * @return
     */
    private boolean isFileExist(final String local_path) {
        // A size of zero counts as missing. Names longer than 10 characters are shortened for the
        // toast to the first three, an ellipsis and the last three, so abcdefghijkl.pdf becomes
        // abc...pdf; paths containing aacrecode_ get a generic voice message instead.
        boolean isfileExit = true;
        long filesize = FileUtils.getFilesize(local_path);
        if (0 == filesize) {
            isfileExit = false;
            // The toast is posted with runOnUiThread, so the check can be called from any thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (local_path.contains("aacrecode_")) {
                        ToastUtils.showLongToast(mappContext, "声音" + getResources().getString(R.string.File_does_not_exist));
                    } else {
                        String temp_name = FileUtils.getFileName(local_path);
                        if (!isNull(temp_name) && temp_name.length() > 10) {
                            int i = temp_name.length() - 3;
                            temp_name = temp_name.substring(0, 3) + "..." + temp_name.substring(i, temp_name.length());
                        }
                        ToastUtils.showLongToast(mappContext, temp_name + getResources().getString(R.string.File_does_not_exist));
                    }
                }
            });
        }
        return isfileExit;
    }

    /**
     * 上传文件到oss失败   文件上传失败  参数无改变
     */
    private void dowhensendfiletoossfailed() {
        // uploadFailed stops the loops in uploadNeedOSSFile and doWhenGetImageInfo; the failure
        // dialog is posted 500 ms after the submitting dialog is cancelled.
        uploadFailed = true;
        cancelSubmittingDialog();
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSubmitFailedDialog();
            }
        }, 500);

    }


    /**
     * 获取OSS文件路径前分类
     */
    private String getOSSFileCategory() {
        // Maps the category string from H5 to an OSS key prefix, for example 3 gives task/ and 15
        // gives crm/, and any unknown value gives /. uploadFileCategory must already be set,
        // normally by h5NetRequest, before an upload starts.
        String ossFileCategory = "/";
        if (this.uploadFileCategory.equals("6")) {
            ossFileCategory = "approve/";
        } else if (this.uploadFileCategory.equals("1")) {
            ossFileCategory = "avatar/";
        } else if (this.uploadFileCategory.equals("2")) {
            ossFileCategory = "group_avatar/";
        } else if (this.uploadFileCategory.equals("3")) {
            ossFileCategory = "task/";
        } else if (this.uploadFileCategory.equals("4")) {
            ossFileCategory = "workgroup_notice/";
        } else if (this.uploadFileCategory.equals("5")) {
            ossFileCategory = "userlog/";
        } else if (this.uploadFileCategory.equals("6")) {
            ossFileCategory = "approve/";
        } else if (this.uploadFileCategory.equals("7")) {
            ossFileCategory = "workreport/";
        } else if (this.uploadFileCategory.equals("8")) {
            ossFileCategory = "note/";
        } else if (this.uploadFileCategory.equals("9")) {
            ossFileCategory = "user_file/";
        } else if (this.uploadFileCategory.equals("10")) {
            ossFileCategory = "workgroup_file/";
        } else if (this.uploadFileCategory.equals("11")) {
            ossFileCategory = "okr/";
        } else if (this.uploadFileCategory.equals("12")) {
            ossFileCategory = "workgroup_sign/";
        } else if (this.uploadFileCategory.equals("13")) {
            ossFileCategory = "vote/";
        } else if (this.uploadFileCategory.equals("14")) {
            ossFileCategory = "rules/";
        } else if (this.uploadFileCategory.equals("15")) {
            ossFileCategory = "crm/";
        }
        return ossFileCategory;
    }

    /**
     * 记录上传到oss 的文件，全部完成后继续后续处理
     *
     * @param oss_file_key
     * @param local_path
     */
    private void uploadFiles(String oss_file_key, String local_path) {

        // Called once per finished upload, from the cache shortcut or the OSS success callback.
        // 101 is the same value as PIC_SEL_REQUEST_CODE: pictures are complete when allFiles
        // matches imageList's size.
        if (uploadFileType == 101) {
            FileUploadForH5 file = new FileUploadForH5();
            file.setFile_url_local(local_path);
            file.setFile_url_oss(oss_file_key);
            file.setFile_size(String.valueOf(FileUtils.getFilesize(local_path)));
            file.setFile_url(OssManager.buildStyledFileUrl(oss_file_key));
            allFiles.add(file);
            if (allFiles.size() == imageList.size()) {
                //oss文件上传成功
                sendToH5();
            }
        }
        // For picked files the JSON entry with the same local path gets an img_thumbnail URL, and
        // the array is sent once allFiles matches h5UPloadFiles.
        if (uploadFileType == FILE_ADD_RESULT) {
            FileUploadForH5 file = new FileUploadForH5();
            file.setFile_url_local(local_path);
            file.setFile_url_oss(oss_file_key);
            file.setFile_size(String.valueOf(FileUtils.getFilesize(local_path)));
            file.setFile_url(OssManager.buildStyledFileUrl(oss_file_key));
            allFiles.add(file);
            if (!isNull(oss_file_key)) {
                for (int i = 0; i < attachmentFilesJsonArray.length(); i++) {
                    try {
                        JSONObject fileInfojson = attachmentFilesJsonArray.getJSONObject(i);
                        if (local_path.equals(fileInfojson.getString("file_url_local"))) {
                            fileInfojson.put("img_thumbnail", OssManager.buildStyledFileUrl(oss_file_key));
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (allFiles.size() == h5UPloadFiles.size()) {
                sendToH5();
            }
        }

        // Records the OSS key on the queued entry with the same local path; when every queued file
        // is done, each parameter string has its local path replaced by its key and the original
        // request is resent with uploading off.
        if (uploadFileType == UPLOAD_H5_NET_REQUEST) {
            FileUploadForH5 file = new FileUploadForH5();
            file.setFile_url_local(local_path);
            file.setFile_url_oss(oss_file_key);

            Iterator<FileUploadForH5> itera = h5UPloadFiles.iterator();
            while (itera.hasNext()) {
                FileUploadForH5 next = itera.next();
                if (local_path.equals(next.getFile_url_local())) {
                    next.setFile_url_oss(oss_file_key);
                    break;
                }
            }
            allFiles.add(file);
            if (allFiles.size() == h5UPloadFiles.size()) {
                //oss文件上传成功
                Iterator<FileUploadForH5> iterator = h5UPloadFiles.iterator();
                while (iterator.hasNext()) {
                    FileUploadForH5 next = iterator.next();
                    String h5_value = next.getH5ParamStr().replace(next.getFile_url_local(), next.getFile_url_oss());
                    params2.put(next.getH5ParamKey(), h5_value);
                }
                requestNetwork(httpPath, params2, false);
            }
        }
    }

    /**
     * h5传送参数。
     */
    private void sendToH5() {

        // Picture results become an array of fileId, fileSize, quoted Thumbnail URL and OSS
        // objectKey for the takePictures handler; file results send attachmentFilesJsonArray to
        // uploadFile. Any other uploadFileType sends nothing.
        if (uploadFileType == PIC_SEL_REQUEST_CODE) {//h5图片上传
            JSONArray jsonArray = new JSONArray();
            Iterator<FileUploadForH5> iterator = allFiles.iterator();
            while (iterator.hasNext()) {
                FileUploadForH5 next = iterator.next();
                JSONObject json = new JSONObject();
                try {
                    json.put("fileId", id++);
                    json.put("fileSize", next.getFile_size());
                    json.put("Thumbnail", "\"" + next.getFile_url() + "\"");
                    json.put("objectKey", next.getFile_url_oss());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(json);
            }
            CompletionHandler completeHandler_takePictures = jsApi.getCompleteHandler_takePictures();
            if (completeHandler_takePictures != null)
                completeHandler_takePictures.complete(jsonArray.toString());
        }
        if (uploadFileType == FILE_ADD_RESULT) {//h5文件上传
            CompletionHandler uploadFile = jsApi.getCompleteHandler_uploadFile();
            if (uploadFile != null)
                uploadFile.complete(attachmentFilesJsonArray.toString());
        }
    }


    /**
     * 录音结束之后回调。
     *
     * @param localpath
     * @param recordTime
     */
    @Override
    public void onRecordComplete(String localpath, String recordTime) {
        // A null or "0" recordTime counts as no recording and the page gets nothing; otherwise it
        // receives the local path, the file size and recordTime parsed as an integer.
        if (recordTime != null && !recordTime.equals("0")) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("record_path", localpath);
                obj.put("record_size", String.valueOf(FileUtils.getFilesize(localpath)));
                if (isNull(recordTime)) {
                    obj.put("record_time", 0);
                } else {
                    obj.put("record_time", Integer.parseInt(recordTime));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CompletionHandler recordView = jsApi.getCompleteHandler_recordView();
            if (recordView != null) {
                recordView.complete(obj.toString());
            }
        }
        Logger.debug("call", localpath + recordTime);
    }

    /**
     * 播放结束之后回调。
     */
    @Override
    public void onPlayComplete() {
        // Reports the end of playback to the page the same way a missing audio file does.
        doWhenMediaPlayFinish();
    }

    /**
     * 跳转到文件详情
     *
     * @param fileName
     * @param filepath
     * @param filesize
     */
    private void gotoFileInfoActivity(String fileName, String filepath, String filesize) {
        String f_file_url = null;
        String localurl = null;
        // Splits the path into a remote URL or a local path: keys beginning with note are prefixed
        // with a fixed OSS base URL, http and https links pass unchanged, and anything else is
        // opened as local.
        if (filepath.startsWith("note")) {//笔记文件
            f_file_url = "http://oss-bucket.example/" + filepath;
        } else if (filepath.startsWith("http:") || filepath.startsWith("https:")) {//url请求连接
            f_file_url = filepath;
        } else {
            localurl = filepath;//本地路径
        }
        FileIndexer.openFileInfo(getActivity(), f_file_url, localurl, fileName, 0L, filesize, getUser().getId());
    }

    /**
     * 在目录中查找第一个文件，跳过缩略图目录
     */
    private File getFile(String filePath) {
        // Depth-first search returning the first regular file in listFiles order, descending into
        // subdirectories except those whose path contains .thumnail; null when none is found.
        File root = new File(filePath);
        File[] files = root.listFiles();
        for (int index = 0; index < files.length; index++) {
            File file = files[index];
            if (file.isFile()) {
                return file;
            } else {
                if (!file.getAbsolutePath().contains(".thumnail")) {
                    File found = getFile(file.getAbsolutePath());
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The codes mirror the requests: PIC_SEL_REQUEST_CODE came from showRecordView and
        // FILE_ADD_RESULT from viewFileInfo; other codes go to super.
        if (requestCode == PIC_SEL_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoRecordAudio();
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄应用的录音权限，请在安全设置中开启!");

            }
        } else if (requestCode == FILE_ADD_RESULT) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotoFileInfoActivity(temp_attachFileName, temp_attachmentFilePath, temp_filesize);
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄的读写手机存储权限，请在安全设置中开启!");

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    protected void callH5DraftCache() {
        // Calls the page's h5DraftCache handler only after the page has finished loading, since
        // the handler lives in the page script.
        if (isFinish) {
            webView.callHandler("h5DraftCache", null,
                    new OnReturnValue() {
                        @Override
                        public void onValue(String retValue) {
                            Logger.debug("jsbridge", "call succeed,return value is " + retValue);
                        }
                    });
        }
        Logger.debug("ddjsbridge", "h5DraftCache" + isFinish);
    }


    DateTimePickDialogUtil.OnDateCompleteListener single_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
        @Override
        public void onComplete(Calendar calendar) {
            // Writing into singleTimeCalendar makes the next picTimeSelect open at this selection;
            // the page receives the time and the date formatted by BaseUtil.
            singleTimeCalendar.setTimeInMillis(calendar.getTimeInMillis());
            JSONObject obj = new JSONObject();
            try {
                obj.put("select_time", BaseUtil.TransDataForStartEnd(singleTimeCalendar));
                obj.put("select_date", BaseUtil.TransDataForApprove(singleTimeCalendar));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            CompletionHandler completeHandler_h5GetTimeSingle = jsApi.getCompleteHandler_h5GetTimeSingle();
            if (completeHandler_h5GetTimeSingle != null)
                completeHandler_h5GetTimeSingle.complete(obj.toString());

        }
    };

    /**
     * 选择时间
     */
    protected void picTimeSelect() {
        // The calendar and dialog survive between calls, so later picks start from the previous
        // choice.
        if (singleTimeCalendar == null)
            singleTimeCalendar = Calendar.getInstance();
        if (singleDatetimePickDialog == null) {
            singleDatetimePickDialog = new DateTimePickDialogUtil(getActivity(), singleTimeCalendar, 0L, true);
        } else {
            singleDatetimePickDialog.setInittime(singleTimeCalendar, 0L);
        }
        singleDatetimePickDialog.dateTimePicKDialog(single_compltelisener);
    }


    /**
     * 将本地图片转为base64格式发送给h5
     */
    private void base64EncodePicturePath(List<String> picPathList) {
        // Builds one entry per path with a new id and the file size, then reads all files through
        // CacheEngine, encodes each to Base64 on the io scheduler and hands each string to
        // sendToH5(String) on the main thread; cursorBase64 is reset first because it indexes the
        // entries as strings arrive.
        h5Base64PicturePathsList.clear();
        Iterator<String> iterator = picPathList.iterator();
        while (iterator.hasNext()) {
            FileUploadForH5 fileUploadForH5 = new FileUploadForH5();
            fileUploadForH5.setFile_url_local(iterator.next());
            fileUploadForH5.setId(String.valueOf(id++));
            fileUploadForH5.setFile_size(String.valueOf(FileUtils.getFilesize(fileUploadForH5.getFile_url_local())));
            h5Base64PicturePathsList.add(fileUploadForH5);
        }
        cursorBase64 = 0;
        CacheEngine.getInstance().getLocalImgsMany2(picPathList).flatMap(new Func1<byte[], Observable<String>>() {
            @Override
            public Observable<String> call(byte[] bytes) {
                return byte2base64(bytes);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String value) {
                sendToH5(value);
            }
        });

    }

    /**
     * 将本地图片转为base64编码，然后发送给h5端
     */

    private void sendToH5(String value) {
        // Fills entries in arrival order: with three pictures the cursor goes 1, 2, 3 and the
        // third value triggers the reply. Thumbnail carries a quoted data URI and objectKey the
        // local path, the form showBigPics recognises.
        h5Base64PicturePathsList.get(cursorBase64).setFile_url(value);
        cursorBase64++;
        if (cursorBase64 >= h5Base64PicturePathsList.size()) {
            //全部图片编码完成
            JSONArray jsonArray = new JSONArray();
            Iterator<FileUploadForH5> iterator = h5Base64PicturePathsList.iterator();
            while (iterator.hasNext()) {
                FileUploadForH5 next = iterator.next();
                JSONObject json = new JSONObject();
                try {
                    json.put("fileId", next.getId());
                    json.put("fileSize", next.getFile_size());
                    json.put("Thumbnail", "\"" + "data:image/png;base64," + next.getFile_url() + "\"");
                    json.put("objectKey", next.getFile_url_local());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(json);
            }
            CompletionHandler completeHandler_takePictures = jsApi.getCompleteHandler_takePictures();
            if (completeHandler_takePictures != null)
                completeHandler_takePictures.complete(jsonArray.toString());
        }
    }


    /**
     * 二进制转base64
     *
     * @param data
     * @return
     */
    public Observable<String> byte2base64(final byte[] data) {

        // NO_WRAP keeps the encoded string on one line; the encoding runs on the io scheduler and
        // emits a single value.
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Logger.info("SUN", "我在编码，我的线程：" + Thread.currentThread().getName());
                // 编码
                String str = Base64.encodeToString(data, Base64.NO_WRAP);
                subscriber.onNext(str);
            }
        }).subscribeOn(Schedulers.io());
    }

    public boolean isLoadError() {
        return loadError;
    }

    public boolean isFinish() {
        return isFinish;
    }

    /**
     * Hook run on every page finish, before isFinish turns true and before the error check.
     */
    protected void onWebPageFinished(WebView webView, String url) {

    }

    protected void loadUrl(String url) {
        // A new JsApi replaces any previous one, leaving its pending handlers unreachable, and is
        // attached before the page loads so the script can reach it from the start; the cache is
        // cleared so the page is fetched again.
        jsApi = new JsApi(mappContext);
        jsApi.setJsAndroidBridge(jsAndroidBridge);
        webView.setJavascriptInterface(jsApi);
        webView.clearCache(true);
        setWebUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // Flags are reset at every page start so an earlier error does not mark the new
                // page.
                loadError = false;
                isFinish = false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                onWebPageFinished(webView, url);
                isFinish = true;
                // An error seen during the load hides the web view and shows the reload page;
                // otherwise a title stored by onReceivedTitle before the page finished is applied
                // now.
                if (loadError) {
                    BaseWebFragment.this.webView.setVisibility(View.INVISIBLE);
                    loadUrlFailed();
                } else {
                    BaseWebFragment.this.webView.setVisibility(View.VISIBLE);
                    if (!isNull(webTitle))
                        setTitleFromH5(webTitle);
                }
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                super.onReceivedError(webView, webResourceRequest, webResourceError);
                loadError = true;
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                loadError = true;
            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Messages with line -1 are logged as data returned from the bridge; others record
                // their line and also go to the debug log when NetConfig.enabled is set. Returning
                // false leaves the default handling in place.
                if (consoleMessage.lineNumber() == -1) {
                    writeMsg("android-databack=>" + consoleMessage.message());
                } else {
                    writeMsg(consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
                    if (NetConfig.enabled) {
                        Logger.debug("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
                    }
                }
                return false;
            }

            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // A title containing error in any letter case is treated as a failed load, so the
                // error page appears at onPageFinished; an empty title is kept. The title is
                // applied at once only if the page already finished cleanly, otherwise
                // onPageFinished applies it.
                if (TextUtils.isEmpty(s) || !s.toLowerCase().contains("error")) {
                    webTitle = s;
                    if (!loadError && isFinish) {
                        setTitleFromH5(s);
                    }
                } else {
                    loadError = true;
                }
            }


        });
    }

    private void writeMsg(String msg) {
        // Does nothing unless NetConfig.enabled; each message ends with a newline for the shake
        // view.
        if (NetConfig.enabled) {
            if (webviewMsg == null) {
                webviewMsg = new StringBuilder();
            }
            webviewMsg.append(msg);
            webviewMsg.append("\n");
        }

    }

    /**
     * Receives the page title once the page has loaded without error.
     */
    protected abstract void setTitleFromH5(String webTitle);

    protected void loadUrlFailed() {
        // Adds the error layout at index 0 of container_layout, under the other children, where it
        // shows because the web view has just been made invisible; the reload button removes it
        // before reloadUrl runs, and each failure adds another copy.
        final FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.container_layout);

        final ViewGroup errorPageViewLayout = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_loadurl_error, null);
        errorPageViewLayout.findViewById(R.id.reload_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameLayout.removeView(errorPageViewLayout);
                reloadUrl();
            }
        });
        frameLayout.addView(errorPageViewLayout, 0);
    }

    public void setWebUrl(String url) {
        // Loads without touching the bridge or the clients, so loadUrl must have run once for the
        // page to have its JsApi.
        webView.loadUrl(url);
        writeMsg(url);
    }

    @Override
    protected void findView() {
        // Must run before loadUrl, which uses webView without a null check.
        webView = (DWebView) rootView.findViewById(R.id.webview);
    }

    protected void revocationDialog(JSONObject params) {
        // Shows a two-button dialog with the message from params and answers the
        // h5revocationDialog handler with cancel or ok; tapping outside dismisses it without
        // answering the page.
        dlg = new AlertDialog.Builder(getActivity()).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // 设置窗口的内容页面
        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        try {
            msg.setText(params.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                jsApi.getCompleteHandler_h5RevocationDialog().complete("cancel");
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                jsApi.getCompleteHandler_h5RevocationDialog().complete("ok");
                Intent mIntent = new Intent();
                // ok also sends a local broadcast with this action after answering the page.
                mIntent.setAction("org.lanvavo.college.approve.close");
                LocalBroadcastManager.getInstance(mappContext).sendBroadcast(mIntent);
            }
        });
    }


}

/*
 * Shows the reply thread of one task and lets the user post text, picture, location and
 * recorded-audio replies to it. Task detail (request 55) and the reply pages (request 57) are
 * requested together, and check_filllist waits until both flags are set before it builds the list.
 * A task that has no server id is rebuilt from the local database instead of being fetched.
 * Pictures and recordings are first uploaded to object storage, and the returned object key is
 * then posted as a reply through savereply_txt (request 56). A recode_state machine (init,
 * recording, stopped, playing) drives the record button, and most controls do nothing until
 * work_id holds a usable id.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.czt.mp3recorder.MP3Recorder;
import com.czt.mp3recorder.MP3Player;
import com.brirobex.photopicker.activity.PictureSelActivity;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TaskInfoMessageAdapter;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.Ccpersion;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.Warning;
import org.lanvavo.college.entity.WorkDetail;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkReply;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.DDPopupMenu;
import org.lanvavo.college.view.DDPopupMenu_Accept;
import org.lanvavo.college.view.OptionPopupMenu_New;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.exception.RequestException;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class TaskInfoMessageListsActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton back, right;
    private TextView title;
    private RefreshLoadmoreLayout layout;
    private XtomListView listview;
    private View input_bottom, btn_more, more;
    private Button btn_send, condirm_recode_btn;
    private ImageView chat_voice_down;
    private TextView emptyView;
    private ImageButton btn_set_mode_keyboard, btn_set_mode_voice, del_btn;
    private EditText et_sendmessage;
    private View recodeplay;
    private ImageView recode_ani, btn_location, btn_take_picture, btn_picture;
    private TextView rec_time;
    /**
     * up_img_big_url and up_recode_url hold the storage object keys of the last upload, which
     * savereply_txt posts; tempPath is the scaled or compressed copy being uploaded;
     * imagePathByCamera is where the camera was told to write.
     */
    private String up_img_big_url, tempPath, imagePathByCamera;
    private TaskInfoMessageAdapter mAdapter;

    /**
     * work_id stays null or empty while the task exists only locally; onClick then ignores every
     * button except back.
     */
    private String work_id, do_uid, do_nickname, up_recode_url;

    private static final int RECODE_STATE_INIT = 1;
    private static final int RECODE_STATE_RECING = 2;
    private static final int RECODE_STATE_STOPED = 3;
    private static final int RECODE_STATE_PLAY = 4;
    /**
     * lastrecode_time is set from arg1 of handler messages with what 0 and becomes the posted
     * "duration"; a value of 0 counts as too short. record_sec is the countdown that auto-stops
     * recording.
     */
    private int lastrecode_time = 0, recode_state = RECODE_STATE_INIT, record_sec;
    private Handler mHandler;
    private MP3Recorder mRecorder;
    /**
     * Reply list shared with the adapter, newest first: a freshly posted reply is inserted at
     * index 0.
     */
    private ArrayList<WorkReply> workreplys = new ArrayList<WorkReply>();
    private WorkDetail work_detail;
    private ArrayList<String> mPics;
    private ArrayList<UpImages> edit_upimgs;
    private String rec_filepath;
    private int page = 0;
    /**
     * bposter, bdoer and msgcleaned are only flags here; bdoer gates the accept popup in
     * check_filllist.
     */
    private boolean bposter = false, bdoer = false, msgcleaned = false;
    private ProgressBar progressbar;
    /**
     * bdetail_geted and breply_geted both have to be true before the list is filled; bfirstload
     * makes the accept popup show at most once.
     */
    private boolean bdetail_geted, breply_geted, bfirstload = true;

    /**
     * Request codes for startActivityForResult. The REPLY_* codes send the image as a reply, while
     * the EDIT_* codes only collect it into mPics.
     */
    private final int REPLY_ALBUM_RESULT = 1, REPLY_CAMERA_RESULT = 2, LOC_RESULT = 3, EDIT_ALBUM_RESULT = 4, EDIT_CAMERA_RESULT = 5, PIC_SEL_REQUEST_CODE = 100;

    /**
     * Reply kinds for savereply_txt. Any value above REPLY_AUDIO (4) makes savereply_txt do
     * nothing.
     */
    private final int REPLY_CONTENT = 1, REPLY_PIC = 2, REPLY_LOC = 3, REPLY_AUDIO = 4;
    private String lng_save, lat_save, location_save;
    private ArrayList<NoteName> note_names;
    private MP3Player media;
    private boolean mloadrecode;
    private OptionPopupMenu_New mPopupMenu;
    private DDPopupMenu mPopupMenuPic;
    private String myuid;
    private AlertDialog dlg;
    /**
     * Set only on a fresh start (no saved state), so onResume loads the task once rather than on
     * every resume.
     */
    private boolean needget_taskinfo = false;
    private boolean from_message_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, and the code just below already uses views
        // such as et_sendmessage, so keep this order.
        setContentView(R.layout.activity_taskinfo_message_lists);
        super.onCreate(savedInstanceState);
        if (checkLoginStatus()) {

        } else {

            note_names = getApplicationContext().getnote_names();
            et_sendmessage.addTextChangedListener(watcher);
            bdetail_geted = false;
            breply_geted = false;
            // After the process is recreated, restore the camera output path, the temp image path
            // and the HTTP session cookie saved in onSaveInstanceState, so a pending camera result
            // can still be found.
            if (savedInstanceState != null) {
                imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
                tempPath = savedInstanceState.getString("tempPath");
                log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
                String sessionId = savedInstanceState.getString("sessionID");
                if (!isNull(sessionId)) {
                    HttpUtil.sessionCookie = sessionId;
                }
            } else {
                needget_taskinfo = true;
            }

            myuid = getLoginUser().getId();

            // This handler is passed to the MP3Recorder. Message 0 records arg1 as the duration, 1
            // captures the finished file path, and 1000 resets the recorder UI to idle with a
            // permission toast.
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 0:
                            lastrecode_time = msg.arg1;
                            break;
                        case 1:
                            rec_filepath = mRecorder.getFilePath();
                            log_w("TimeThread.STOP  filepath=" + rec_filepath);
                            break;
                        case 1000:
                            recode_state = RECODE_STATE_INIT;
                            // The stop call is wrapped because the recorder may not be in a
                            // stoppable state; any exception is ignored so that the UI reset below
                            // still runs.
                            try {
                                mRecorder.stop();
                            } catch (Exception e) {
                            }
                            recode_ani.setBackgroundResource(R.drawable.recode_idle);
                            rec_time.setText("点击开始录音");
                            condirm_recode_btn.setVisibility(View.INVISIBLE);
                            del_btn.setVisibility(View.GONE);
                            rec_filepath = null;
                            up_recode_url = null;
                            ToastUtils.showLongToast(mappContext, "录音失败，请检查录音权限");
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
            mRecorder = new MP3Recorder(FileUtil.getRecordDir(mappContext), mHandler);

            // Clears this task's "remind not read" preference once the thread is opened; the key
            // is built from work_id, for example "remindnoread_42".
            String key = "remindnoread_" + work_id;
            Prefs.saveBoolean(getApplicationContext(), key, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }
        if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }
        // The session cookie is always saved (even when null) so that HttpUtil can be restored in
        // onCreate after the process is recreated.
        outState.putString("sessionID", HttpUtil.sessionCookie);

        super.onSaveInstanceState(outState);
    }

    /**
     * Adopts the server id of a task that was just sent. If a detail is already loaded, its CC
     * list and images are kept across the rebuild from worklist. Otherwise they are recovered from
     * the WorkSendingInfo row that matches work_creattime. It then marks both loads done so the
     * list fills without a network call.
     */
    private void onSendSuccess(WorkList worklist) {
        work_id = String.valueOf(worklist.id);
        ArrayList<Ccpersion> ccarr;
        ArrayList<UpImages> upimgs;
        if (work_detail != null) {
            ccarr = work_detail.getcc_arr();
            upimgs = work_detail.getimages_list();
            work_detail = trans_detail(worklist);
            work_detail.setimages_list(upimgs);
            work_detail.setcc_arr(ccarr);
        } else {
            work_detail = trans_detail(worklist);
            WorkSendingInfo   sendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime))
                    .findFirst(WorkSendingInfo.class);
            if (sendingInfo != null) {
                log_w("TaskInfo gettaskinfo  sendingInfo !=null");
                ccarr = changeJsonToArray(sendingInfo.getCcUsers());
                work_detail.setcc_arr(ccarr);
                String localpath = sendingInfo.getLocalpath();
                String upimages = sendingInfo.getUpimages();

                if (!isNull(upimages)) {
                    upimgs = new ArrayList<>();
                    // Uploaded image URLs are stored as one string joined by the "a12b@"
                    // delimiter. Each piece becomes an UpImages whose large and small URLs are the
                    // same, with a fixed "100" by "100" size.
                    String[] imgurls = upimages.split("a12b@");
                    for (String img : imgurls) {
                        upimgs.add(new UpImages(img, img, "100", "100"));
                    }
                    if (upimgs.size() > 0) {
                        work_detail.setimages_list(upimgs);
                    }

                } else if (!isNull(localpath)) {
                    upimgs = new ArrayList<>();
                    String[] images = localpath.split("a12b@");
                    for (String img : images) {
                        upimgs.add(new UpImages(img, img, "100", "100"));
                    }
                    if (upimgs.size() > 0) {
                        work_detail.setimages_list(upimgs);
                    }

                }
            }
        }
        bdetail_geted = true;
        breply_geted = true;
        check_filllist();
        listview.noMoreData();
        listview.setLoadmoreable(false);
        progressbar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
        et_sendmessage.setEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared first so that later resumes (for example, back from the camera) do
        // not reload and wipe the list.
        if (needget_taskinfo) {
            needget_taskinfo = false;
            gettaskinfo();
            getreplylist("refresh");
        }
    }

    @Override
    protected void onPause() {
        if (mAdapter != null) {
            // Stops any reply audio the adapter is playing so it does not keep sounding in the
            // background.
            mAdapter.onpause_recode_stop();
        }
        super.onPause();
    }

    @Override
    protected boolean onKeyBack() {
        // Back first closes an open popup; only when none is showing does it close the screen.
        // Returning true consumes the key.
        if (mPopupMenuAccept != null && mPopupMenuAccept.isShowing()) {
            mPopupMenuAccept.dimiss();
        } else if (mPopupMenuPic != null && mPopupMenuPic.isShowing()) {
            mPopupMenuPic.dimiss();
        } else {
            finish();
        }
        return true;
    }

    @Override
    protected boolean onKeyMenu() {

        return false;
    }

    @Override
    protected void onDestroy() {
        progressbar = null;
        try {
            // A recording still running at destroy time is stopped through show_play_lay, which
            // also clears the countdown.
            if (mRecorder != null && mRecorder.isRecording()) {
                show_play_lay();
            }
            // Pending countdown and dialog-dismiss callbacks are removed, and the runnables are
            // nulled, so that none of them touches this activity after it is gone.
            if (mHandler != null && runnable != null) {
                mHandler.removeCallbacks(runnable);
            }
            if (mHandler != null && runnable2 != null) {
                mHandler.removeCallbacks(runnable2);
            }
            if (mHandler != null && runnable3 != null) {
                mHandler.removeCallbacks(runnable3);
            }

            mHandler = null;
            runnable = null;
            runnable2 = null;
            runnable3 = null;
        } catch (Exception e) {
        }

        dlg = null;
        super.onDestroy();
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (XtomListView) findViewById(R.id.listview);

        input_bottom = findViewById(R.id.input_bottom);
        btn_send = (Button) findViewById(R.id.btn_send);
        et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
        btn_set_mode_voice = (ImageButton) findViewById(R.id.btn_set_mode_voice);
        btn_set_mode_keyboard = (ImageButton) findViewById(R.id.btn_set_mode_keyboard);
        recodeplay = findViewById(R.id.recodeplay);
        recode_ani = (ImageView) findViewById(R.id.recode_ani);
        del_btn = (ImageButton) findViewById(R.id.del_btn);
        rec_time = (TextView) findViewById(R.id.rec_time);
        condirm_recode_btn = (Button) findViewById(R.id.condirm_recode_btn);
        chat_voice_down = (ImageView) findViewById(R.id.chat_voice_down);
        btn_more = findViewById(R.id.btn_more);
        more = findViewById(R.id.more);
        btn_location = (ImageView) findViewById(R.id.btn_location);
        btn_take_picture = (ImageView) findViewById(R.id.btn_take_picture);
        btn_picture = (ImageView) findViewById(R.id.btn_picture);
        emptyView = (TextView) findViewById(R.id.emptyview);

    }

    private long work_creattime;

    @Override
    protected void getExras() {
        // work_id can come either as an int extra or as a string extra. An int value of 0 or less
        // falls back to the string extra, which may be null for a task not yet sent.
        int work_int = mIntent.getIntExtra("work_id", 0);
        if (work_int > 0) {
            work_id = String.valueOf(work_int);
        } else {
            work_id = mIntent.getStringExtra("work_id");
        }
        // The local creation time is the key for finding an unsent task in WorkDBClient and in the
        // WorkSendingInfo table.
        work_creattime = mIntent.getLongExtra("work_creattime", 0);
        do_uid = mIntent.getStringExtra("do_uid");
        do_nickname = mIntent.getStringExtra("do_nickname");

        work_detail = mIntent.getParcelableExtra("work_detail");
        from_message_list=mIntent.getBooleanExtra("from_message_list",false);

    }

    @Override
    protected void setListener() {

        title.setText(R.string.string_reply_message);
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        right.setVisibility(View.GONE);
        btn_send.setOnClickListener(this);
        btn_set_mode_voice.setOnClickListener(this);
        btn_set_mode_keyboard.setOnClickListener(this);

        chat_voice_down.setOnClickListener(this);

        btn_more.setOnClickListener(this);

        recode_ani.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        condirm_recode_btn.setOnClickListener(this);
        et_sendmessage.setOnClickListener(this);

        // Pull to refresh resets page to 0 and clears both flags, so the list is rebuilt only
        // after both the detail and the first reply page arrive again.
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
                bdetail_geted = false;
                breply_geted = false;
                page = 0;
                getreplylist("refresh");
                gettaskinfo();
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {

            }
        });
        layout.setLoadmoreable(false);
        // Load-more is driven by the list view rather than the layout. Each call asks for the next
        // page, and the result is appended because its description is "loadmore".
        listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

            @Override
            public void onStartLoadmore() {
                page++;
                getreplylist("loadmore");
            }
        });
        emptyView.setText(String.format(getResources().getString(R.string.empty_rich_content),getResources().getString(R.string.string_reply_message)));


    }

    /**
     * Without a server id, the task is built from the local database: first the unsent entry, then
     * a lookup by time, peer uid and nickname. The list is filled right away with an empty reply
     * set. With an id, the detail is fetched through request 55 and handled in
     * callBackForServerSucess.
     */
    private void gettaskinfo() {

            if (isNull(work_id)) {
                WorkDBClient mWDBC = WorkDBClient.get(this, myuid);
                WorkList mworkt = mWDBC.select_sending(work_creattime, myuid);//从未联网发送的workList开始查
                if (mworkt == null) {
                    mworkt = mWDBC.select_bytime(myuid, work_creattime, do_uid, do_nickname);
                }
                // When neither lookup finds a row, nothing is filled and the progress bar stays
                // visible.
                if (mworkt != null) {
                    work_detail = trans_detail(mworkt);
                    WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime))
                            .findFirst(WorkSendingInfo.class);
                    if (sendingInfo != null) {
                        log_w("TaskInfo gettaskinfo  sendingInfo !=null");
                        ArrayList<Ccpersion> ccarr = changeJsonToArray(sendingInfo.getCcUsers());
                        work_detail.setcc_arr(ccarr);
                        String localpath = sendingInfo.getLocalpath();
                        String upimages = sendingInfo.getUpimages();

                        if (!isNull(upimages)) {
                            ArrayList<UpImages> upimgs = new ArrayList<>();
                            String[] imgurls = upimages.split("a12b@");
                            for (String img : imgurls) {
                                upimgs.add(new UpImages(img, img, "100", "100"));
                            }
                            if (upimgs.size() > 0) {
                                work_detail.setimages_list(upimgs);
                            }

                        } else if (!isNull(localpath)) {
                            ArrayList<UpImages> upimgs = new ArrayList<>();
                            String[] images = localpath.split("a12b@");
                            for (String img : images) {
                                upimgs.add(new UpImages(img, img, "100", "100"));
                            }
                            if (upimgs.size() > 0) {
                                work_detail.setimages_list(upimgs);
                            }

                        }
                    }
                    // A local row may already carry a server id, in which case the screen switches
                    // to working against the server from here on.
                    if (!isNull(work_detail.getId())) {
                        work_id = work_detail.getId();
                        et_sendmessage.setEnabled(true);
                    }
                    bdetail_geted = true;
                    breply_geted = true;
                    check_filllist();
                    listview.noMoreData();
                    listview.setLoadmoreable(false);
                    progressbar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);

                }
            } else {
                et_sendmessage.setEnabled(true);
                HashMap<String, String> postparams = new HashMap<String, String>();
                postparams.put("token", getToken());
                postparams.put("task_id", work_id);
                HttpRequest request = new HttpRequest(55, addSysWebService("system_service.php?action=get_task_detail"), postparams) {
                    @Override
                    public Object parse(JSONObject json) throws RequestException {
                        return new MResult<WorkDetail>(json) {

                            @Override
                            public WorkDetail parse(JSONObject json) throws RequestException {
                                return new WorkDetail(json);
                            }
                        };
                    }
                };
                getDataFromServer(request);
            }


    }




    /**
     * Maps a local WorkList row onto a WorkDetail. A positive id keeps the id and task_status. A
     * row with id 0 or less gets an empty id and the status "2", the same status that can trigger
     * the accept popup in check_filllist.
     */
    private WorkDetail trans_detail(WorkList mworkt) {
        WorkDetail mWorkDetail;
        if (mworkt.id > 0) {
            mWorkDetail = new WorkDetail(String.valueOf(mworkt.id), mworkt.task_status, 2, mworkt.do_uid, "",
                    mworkt.do_nickname, mworkt.do_uid, "", 1, mworkt.workgroup_id, mworkt.start_time, mworkt.end_time,
                    mworkt.content, mworkt.post_nickname, mworkt.create_time, mworkt.post_uid, "", mworkt.repeat_name,
                    mworkt.remind_time, 0, mworkt.ccnum, mworkt.ccname, mworkt.audio, mworkt.duration,
                    mworkt.period_schedule_val, mworkt.period_schedule_name, mworkt.repeat_stop_time);
        } else {
            mWorkDetail = new WorkDetail("", "2", 2, mworkt.do_uid, "",
                    mworkt.do_nickname, mworkt.do_uid, "", 1, mworkt.workgroup_id, mworkt.start_time, mworkt.end_time,
                    mworkt.content, mworkt.post_nickname, mworkt.create_time, mworkt.post_uid, "", mworkt.repeat_name,
                    mworkt.remind_time, 0, mworkt.ccnum, mworkt.ccname, mworkt.audio, mworkt.duration,
                    mworkt.period_schedule_val, mworkt.period_schedule_name, mworkt.repeat_stop_time);
        }
        return mWorkDetail;
    }



    /**
     * Fetches one page of replies for the current page number. The method string ("refresh" or
     * "loadmore") travels as the request description and decides replace versus append in the
     * success handler. Nothing is sent while work_id is empty.
     */
    public void getreplylist(String method) {
        if (!isNull(work_id)) {
            HashMap<String, String> postparams = new HashMap<String, String>();
            postparams.put("token", getToken());
            postparams.put("task_id", work_id);
            postparams.put("page", String.valueOf(page));
            HttpRequest request = new HttpRequest(57, addSysWebService("system_service.php?action=get_task_news_list"), postparams,
                    method) {
                @Override
                public Object parse(JSONObject json) throws RequestException {
                    return new MResult<WorkReply>(json) {

                        @Override
                        public WorkReply parse(JSONObject json) throws RequestException {
                            return new WorkReply(json);
                        }
                    };
                }
            };
            getDataFromServer(request);
        }
    }


    /**
     * Requests the task's warning list (request 137); the result is handed to the adapter's
     * warning dialog.
     */
    public void getwarnlist() {
        HashMap<String, String> postparams = new HashMap<String, String>();
        postparams.put("token", getToken());
        postparams.put("task_id", work_id);
        HttpRequest request = new HttpRequest(137, addSysWebService("system_service.php?action=get_task_warning_list"), postparams) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<Warning>(json) {

                    @Override
                    public Warning parse(JSONObject json) throws RequestException {
                        return new Warning(json);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    /**
     * Posts one reply of the given kind (request 56). Text replies must contain more than
     * whitespace. Picture and audio replies post the object key held in up_img_big_url or
     * up_recode_url, so those fields must be set before the call.
     */
    private void savereply_txt(int type) {
        if (type <= REPLY_AUDIO) {
            String reply = et_sendmessage.getText().toString();

            if (type == REPLY_CONTENT && (isNull(reply) || reply.trim().isEmpty())) {
                ToastUtils.showLongToast(mappContext, "请输入内容");
            } else {
                if (reply == null) {
                    reply = "";
                }
                HashMap<String, String> postparams = new HashMap<String, String>();
                postparams.put("token", getToken());
                postparams.put("task_id", work_id);
                // Only location replies carry real coordinates; every other kind sends "0"/"0"
                // with the placeholder text "无位置显示" ("no location shown").
                if (type == REPLY_LOC) {
                    postparams.put("location", location_save);
                    postparams.put("lng", lng_save);
                    postparams.put("lat", lat_save);
                } else {
                    postparams.put("location", "无位置显示");
                    postparams.put("lng", "0");
                    postparams.put("lat", "0");
                }

                if (type == REPLY_CONTENT) {
                    if (!isNull(reply)) {
                        postparams.put("content", reply);
                    }
                }
                // The duration posted is lastrecode_time, the value last reported through the
                // handler, not a value measured here.
                if (type == REPLY_AUDIO) {
                    postparams.put("audio", up_recode_url);
                    postparams.put("duration", String.valueOf(lastrecode_time));
                }
                if (type == REPLY_PIC) {
                    postparams.put("image_large", up_img_big_url);
                }
                HttpRequest request = new HttpRequest(56, addSysWebService("system_service.php?action=add_reply"), postparams) {
                    @Override
                    public Object parse(JSONObject json) throws RequestException {
                        return new MResult<WorkReply>(json) {
                            @Override
                            public WorkReply parse(JSONObject json) throws RequestException {
                                return new WorkReply(json);
                            }
                        };
                    }
                };
                // A posted reply is attempted up to twice by the request layer.
                request.setTryTimes(2);
                this.getDataFromServer(request);
            }
        }
    }



    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Requests 137, 249, 56 and 9 show a blocking progress dialog. The two load requests (55
        // and 57) use the in-page progress bar instead.
        switch (request.getId()) {
            case 137:
            case 249:
                showProgressDialog("请稍后");
                break;
            case 56:
                showProgressDialog("请稍后");
                break;
            case 9:
                showProgressDialog("正在上传...");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 137:
                cancelProgressDialog();
                break;
            case 56:
                cancelProgressDialog();
                break;
            case 9:
                cancelProgressDialog();
                break;

            case 57:
            case 55:
                // The progress bar is swapped for the list only when no network task is still
                // running, so whichever of 55 and 57 returns last reveals the list.
                if (isNetTasksFinished()) {
                    progressbar.setVisibility(View.GONE);
                    layout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

        switch (request.getId()) {
            case 137: {
                MResult<Warning> mresult = (MResult<Warning>) result;
                ArrayList<Warning> objects = mresult.getObjects();
                if (mAdapter != null) {
                    mAdapter.showwarndialog(objects);
                }
            }
            break;
            case 56: { //回复
                MResult<WorkReply> mresult = (MResult<WorkReply>) result;
                ArrayList<WorkReply> objects = mresult.getObjects();
                // The server returns the new reply as the first object. The input area is then
                // reset to text mode and any recording state is cleared before the reply is shown.
                WorkReply task_reply = objects.get(0);
                et_sendmessage.setText("");
                btn_set_mode_voice.setVisibility(View.VISIBLE);
                btn_set_mode_keyboard.setVisibility(View.GONE);
                recodeplay.setVisibility(View.GONE);
                recode_state = RECODE_STATE_INIT;
                recode_ani.setBackgroundResource(R.drawable.recode_idle);
                rec_time.setText("点击开始录音");
                condirm_recode_btn.setVisibility(View.INVISIBLE);
                del_btn.setVisibility(View.GONE);
                rec_filepath = null;
                up_recode_url = null;

                more.setVisibility(View.GONE);
                et_sendmessage.setVisibility(View.VISIBLE);
                chat_voice_down.setVisibility(View.GONE);

                if (task_reply != null) {
                    // Records the new reply with the application before it is inserted at the top
                    // of the local list.
                    getApplicationContext().add_reply_after(task_reply.getWork_id(), task_reply.getId());

                    workreplys.add(0, task_reply);

                    filllist_task();
                }


            }
            break;
            case 55:// 安排工作详情
                MResult<WorkDetail> mresult = (MResult<WorkDetail>) result;
                ArrayList<WorkDetail> objects = mresult.getObjects();
                // The detail arrives as the first object; the list waits for breply_geted as well.
                work_detail = objects.get(0);
                bdetail_geted = true;
                check_filllist();
                break;
            case 57:
                MResult<WorkReply> wresult = (MResult<WorkReply>) result;
                ArrayList<WorkReply> received_replys = wresult.getObjects();
                // A refresh replaces the whole list; a load-more appends.
                if ("refresh".equals(request.getDescription())) {
                    workreplys.clear();
                    workreplys.addAll(received_replys);
                } else {
                    if (received_replys.size() > 0) {
                        workreplys.addAll(received_replys);
                    }
                }
                breply_geted = true;
                check_filllist();
                // A full page means more may follow. For example, with a page size of 20,
                // receiving 20 enables load-more, while receiving 7 marks the end.
                if (received_replys.size() >= getSysInitInfo().getSys_pagesize()) {
                    listview.loadmoreSuccess();
                    listview.setLoadmoreable(true);
                } else {
                    listview.noMoreData();
                    listview.setLoadmoreable(false);
                }
                break;
            case 9: {
                MResult<UpImages> uresult = (MResult<UpImages>) result;
                UpImages upimg = uresult.getObjects().get(0);
                // The keytype parameter of the upload request decides the use of the image: "10"
                // collects edit images, "3" posts a picture reply, and "4" posts an audio reply.
                String imgusage = request.getParams().get("keytype");
                if ("10".equals(imgusage)) {
                    if (edit_upimgs == null) {
                        edit_upimgs = new ArrayList<UpImages>();
                    }
                    edit_upimgs.add(upimg);

                } else if ("3".equals(imgusage)) {
                    up_img_big_url = upimg.getimgurlbig();
                    savereply_txt(REPLY_PIC);
                } else if ("4".equals(imgusage)) {
                    up_recode_url = upimg.getimgurlbig();
                    savereply_txt(REPLY_AUDIO);
                }
                break;
            }
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 249:
            case 137:
            case 56: {
                ToastUtils.showLongToast(mappContext, result.getMsg());
            }
            break;
            case 55:// 安排工作详情
            case 57:
                // Error codes 175 and 124 are shown as "任务不存在或已删除" (task missing or deleted). The
                // task's alarm is then cancelled and a local "work.deleted" broadcast carrying the
                // id is sent before closing. Any other failure of 55 or 57 shows the server
                // message and also closes the screen.
                if (result.getError_code() == 175 || result.getError_code() == 124) {
                    Toast toast = Toast.makeText(getApplication(), "任务不存在或已删除!", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    getApplicationContext().canceloneAlarm(work_id, "-1");
                    Intent intent = new Intent("org.lanvavo.college.work.deleted");
                    intent.putExtra("workid", work_id);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    finish();
                } else {
                    Toast toast = Toast.makeText(this, result.getMsg(), Toast.LENGTH_SHORT);
                    toast.show();
                    finish();
                }

                break;
            case 9:
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;
        }
    }

    /**
     * Runs after each of the detail and reply loads, and acts only once both flags are set. It
     * fills the list, deletes the matching system messages, and on the first complete load may
     * open the accept popup after 300 ms if the user is the doer and the status is "2".
     */
    private void check_filllist() {
        if (bdetail_geted && breply_geted) {
            layout.refreshSuccess();
            listview.resetLoadmore();
            filllist_task();
            clearunreadnum_all();

            if (bfirstload) {
                bfirstload = false;
                String work_status = work_detail.gettask_status();

                if (bdoer && "2".equals(work_status)) {
                    title.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showPopupMenu_Accept();
                        }
                    }, 300);
                }
            }
        }
    }

    /**
     * Plays a reply's audio, downloading it first when it is not cached. The cache file name is
     * the part of the URL after the last "/": for "task/42/a.mp3" it is "a.mp3" in the download
     * directory. mloadrecode ensures that one download or cache hit leads to at most one play.
     */
    public void recode_down(WorkReply mWorkReply) {
        mloadrecode = true;
        String audiourl = mWorkReply.getAudiourl();
        String fileName = audiourl.substring(audiourl.lastIndexOf("/") + 1);
        String downloadpath = FileUtil.getDownloadDir(mappContext);
        File dir = new File(downloadpath);
        // mkdir creates only the last directory level, so the parent download folder must already
        // exist.
        if (!dir.exists()) {
            dir.mkdir();
        }

        File audiofile = new File(downloadpath, fileName);
        if (audiofile.exists()) {
            if (mloadrecode) {
                mloadrecode = false;
                mAdapter.recode_play(audiofile.getPath());
            }
        } else {
            getFileFromOss(audiourl, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                @Override
                public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                    InputStream inputStream = result.getObjectContent();
                    FileOutputStream fos = null;
                    // The object is copied in 4096-byte chunks on the storage client's callback
                    // thread; only playback is posted back to the UI thread.
                    byte[] buffer = new byte[4096];
                    int bytesRead = -1;
                    try {
                        fos = new FileOutputStream(audiofile);
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mloadrecode) {
                                    mloadrecode = false;
                                    mAdapter.recode_play(audiofile.getPath());
                                }
                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A partly written file is deleted so that the cache check above never
                        // plays a truncated recording.
                        audiofile.delete();
                        mloadrecode = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showLongToastRes(mappContext, R.string.downloaderr);
                            }
                        });
                    }
                }

                @Override
                public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                    // 请求异常
                    if (clientException != null) {
                        // 本地异常如网络异常等
                        clientException.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    if (mloadrecode) {
                        mloadrecode = false;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToastRes(mappContext, R.string.downloaderr);
                        }
                    });
                }
            });
        }

    }

    /**
     * Creates the adapter once, on the first fill, using the loaded work_detail (it must not be
     * null at that point). Later calls only push the same reply list and refresh the view.
     */
    private void filllist_task() {
        log_w("filllist_task  ");
        if (mAdapter == null) {
            mAdapter = new TaskInfoMessageAdapter(this, workreplys);
            mAdapter.setnote_names(note_names);
            mAdapter.setworkcontent(work_detail.getContent());
            mAdapter.setFromMessageList(from_message_list);
            listview.setAdapter(mAdapter);
            listview.setEmptyView(emptyView);
            mAdapter.setmulti_task_id(work_detail.getmulti_task_id());
        } else {
            mAdapter.setListData(workreplys);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switches the input bar back to text: hides the recorder and extra panels and toggles the
     * soft keyboard for the text field.
     */
    public void setModeKeyboard(View view) {
        btn_set_mode_voice.setVisibility(View.VISIBLE);
        btn_set_mode_keyboard.setVisibility(View.GONE);
        recodeplay.setVisibility(View.GONE);
        more.setVisibility(View.GONE);
        et_sendmessage.setVisibility(View.VISIBLE);
        et_sendmessage.setFocusable(true);
        et_sendmessage.setFocusableInTouchMode(true);
        et_sendmessage.requestFocus();
        chat_voice_down.setVisibility(View.GONE);
        mInputMethodManager.toggleSoftInputFromWindow(et_sendmessage.getWindowToken(), 0, 0);
    }

    /**
     * Switches the input bar to voice: hides the keyboard and shows the recorder panel and the
     * voice-down button.
     */
    public void setModeVoice(View view) {
        btn_set_mode_voice.setVisibility(View.GONE);
        btn_set_mode_keyboard.setVisibility(View.VISIBLE);
        more.setVisibility(View.GONE);
        recodeplay.setVisibility(View.VISIBLE);
        mInputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
        et_sendmessage.setVisibility(View.INVISIBLE);
        chat_voice_down.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the extra panel (location, camera, album) in place of the recorder and hides the
     * keyboard.
     */
    public void more(View view) {
        recodeplay.setVisibility(View.GONE);
        more.setVisibility(View.VISIBLE);
        chat_voice_down.setVisibility(View.GONE);
        et_sendmessage.setVisibility(View.VISIBLE);
        mInputMethodManager.hideSoftInputFromWindow(et_sendmessage.getWindowToken(), 0);
    }

    private void gotolocation() {
        Intent i = new Intent(this, LocationActivity.class);
        i.putExtra("getloc", true);
        mContext.startActivityForResult(i, LOC_RESULT);
    }


    /**
     * The requestCode argument is not used. The picker always returns under PIC_SEL_REQUEST_CODE
     * with a single image at most, and the result is handled by dealImages.
     */
    private void gotoalbum(int requestCode) {
        Intent in = new Intent(mappContext, PictureSelActivity.class);
        in.putExtra("maxselnum", 1);
        startActivityForResult(in,PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    /**
     * The output path is kept in a field and also in preferences, because the camera app may
     * outlive this activity. camera() reads the field first and falls back to the stored
     * preference.
     */
    private void gotocamera(int requestCode) {
        String imageName = AppInfoUtil.newFileName() + IMAGE_TYPE;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        imagePathByCamera = FileUtil.getImageDir(mContext) + imageName;
        String pathtemp = FileUtil.getImageDir(mContext);
        File dir = new File(pathtemp);
        if (!dir.exists()) {
            dir.mkdir();
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pathtemp, imageName)));
        mContext.startActivityForResult(intent, requestCode);
        Prefs.saveString(mappContext, "task_camear_path", imagePathByCamera);
    }

    private void camera(int requestCode) {

        if (!isNull(imagePathByCamera)) {
            editImage(imagePathByCamera, requestCode);
        } else {
            String path = Prefs.getString(mappContext, "task_camear_path");
            if (!isNull(path)) {
                editImage(path, requestCode);
            }
        }

    }

    /**
     * Each path returned by the picker in "selimgs" goes through editImage with the same request
     * code, which decides between sending the image and collecting it.
     */
    private void album(Intent data, int requestCode) {
        if (data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("selimgs");
            if (paths != null && paths.size() > 0) {

                for (String p : paths) {
                    editImage(p, requestCode);
                }

            }
        }

    }

    /**
     * A file URI gives its path directly. Any other scheme is resolved through the content
     * resolver's DATA column.
     */
    private void dealImages(List<Uri> uris, boolean sendOrigin ) {
        if (uris == null || uris.size() == 0)
            return;
        for (Uri uri : uris) {
            if (uri.getScheme().startsWith("file")) {
                editImage(uri.getPath(), sendOrigin);
            } else {
                String[] filePathColumn = { MediaStore.MediaColumns.DATA };
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                cursor.moveToFirst();
                String imagePath = cursor.getString(column_index);
                editImage(imagePath, sendOrigin);
            }
        }
    }

    /**
     * With the send-original option the chosen file is uploaded as-is; otherwise a compressed copy
     * is uploaded. tempPath holds whichever path was used.
     */
    private void editImage(String imagePath,boolean isSendOrigin) {
        if (isSendOrigin)
            tempPath = imagePath;
        else
            tempPath = BaseUtil.compressImg(mappContext, imagePath);
        sendOssFile_reply_img(tempPath);
    }

    /**
     * Always scales the image. The reply codes upload it as a reply, and any other code only adds
     * it to mPics.
     */
    private void editImage( String imagePath, int requestCode) {

        tempPath = ImageUtils.getScaledImage(mappContext, imagePath);
        if (requestCode == REPLY_ALBUM_RESULT || requestCode == REPLY_CAMERA_RESULT) {
            sendOssFile_reply_img(tempPath);

        } else {
            addPic(tempPath);
        }

    }

    private void addPic(String imagePath) {
        if (mPics == null) {
            mPics = new ArrayList<String>();
        }
        log_w("addPic  imagePath=" + imagePath);
        mPics.add(imagePath);

    }

    private static final String IMAGE_TYPE = ".jpg";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely, and the base handler is called only for
        // successful results.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PIC_SEL_REQUEST_CODE:
                    boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);
                    List<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                    dealImages(uris, sendOrigin);
                    break;
                case REPLY_ALBUM_RESULT:
                case EDIT_ALBUM_RESULT:
                    album(data, requestCode);
                    break;
                case REPLY_CAMERA_RESULT:
                case EDIT_CAMERA_RESULT:
                    camera(requestCode);
                    break;
                case LOC_RESULT:
                    // Location results give lat, lng and a location name, and a location reply is
                    // posted at once.
                    double sj = data.getDoubleExtra("lat", 0);
                    lng_save = String.valueOf(data.getDoubleExtra("lng", 0));
                    lat_save = String.valueOf(sj);
                    location_save = data.getStringExtra("location");
                    savereply_txt(REPLY_LOC);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request 100 is the camera permission and 101 the record-audio permission; a grant
        // resumes the action that asked for it.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                gotocamera(REPLY_CAMERA_RESULT);
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                show_recording_lay();
            } else {
                ToastUtils.showLongToast(mappContext, "录音失败，请检查录音权限");
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Starts recording straight away when record-audio permission is already granted; otherwise
     * the start is deferred to onRequestPermissionsResult code 101.
     */
    private void show_recording_lay_M() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
        } else {
            show_recording_lay();
        }
    }

    /**
     * The first countdown tick is posted after 1200 ms and later ticks every 1000 ms. With
     * record_sec at 60, the 60th tick, about 60.2 s in, reaches 0 and stops the recording. Any
     * failure here is shown as a permission problem.
     */
    private void show_recording_lay() {
        try {
            mRecorder.start();
            recode_state = RECODE_STATE_RECING;

            mHandler.postDelayed(runnable, 1200);
            record_sec = 60;//单位是秒
            rec_time.setText("点击停止录音");
            condirm_recode_btn.setVisibility(View.INVISIBLE);
            del_btn.setVisibility(View.INVISIBLE);
            recode_ani.setImageBitmap(null);
            // The animation drawable is created once from the resource and reused on later
            // recordings.
            if (animationdrawable == null) {
                recode_ani.setBackgroundResource(R.drawable.rec_new_ani);
                animationdrawable = (AnimationDrawable) recode_ani.getBackground();
            } else {
                recode_ani.setBackgroundDrawable(animationdrawable);
            }
            animationdrawable.setOneShot(false);
            animationdrawable.stop();
            animationdrawable.start();
        } catch (Exception e) {
            ToastUtils.showLongToast(mappContext, "录音失败，请检查录音权限");
        }
    }

    /**
     * Stops the recorder and enters the stopped state, which shows the confirm and delete buttons
     * and the last reported duration. This path is used both by the user stopping and by the
     * countdown reaching 0.
     */
    private void show_play_lay() {
        try {
            mRecorder.stop();
            recode_state = RECODE_STATE_STOPED;
            condirm_recode_btn.setVisibility(View.VISIBLE);
            del_btn.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(runnable);
            if (animationdrawable != null) {
                animationdrawable.stop();
            }
            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
            rec_time.setText(String.valueOf(lastrecode_time) + " ''");

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 录音倒计时，到 0 时自动停止录音
    private Runnable runnable = new Runnable() {
        // Ticks only while recording. The null check on runnable stops re-posting after onDestroy
        // has nulled it.
        public void run() {
            if (recode_state == RECODE_STATE_RECING) {
                record_sec--;
                if (record_sec == 0) {
                    show_play_lay();
                } else {
                    rec_time.setText("点击停止录音");
                    if (runnable != null) {
                        mHandler.postDelayed(runnable, 1000);
                    }
                }
            }
        }
    };

    private AnimationDrawable animationdrawable;

    /**
     * In the stopped state this builds a new player for the recorded file and starts it, switching
     * to the play state. In the play state the tap stops playback. Completion returns the state to
     * stopped.
     */
    private void play_recode() {
        if (recode_state == RECODE_STATE_STOPED) {
            if (!isNull(rec_filepath)) {
                media = new MP3Player(rec_filepath, new MP3Player.OnCompleteListener() {

                    @Override
                    public void onComplete(MediaPlayer mp) {
                        recode_state = RECODE_STATE_STOPED;
                        recode_ani.setBackgroundResource(R.drawable.recode_new_play);
                        del_btn.setVisibility(View.VISIBLE);
                    }
                });
                if (!media.isPlaying()) {
                    try {
                        media.play();
                        recode_state = RECODE_STATE_PLAY;
                        recode_ani.setBackgroundResource(R.drawable.recode_new_stop);
                        del_btn.setVisibility(View.GONE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else
                    media.stop();
            }

        } else if (recode_state == RECODE_STATE_PLAY) {
            media.stop();
            recode_state = RECODE_STATE_STOPED;

            recode_ani.setBackgroundResource(R.drawable.recode_new_play);
            del_btn.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Discards the recording: stops playback if it is running and clears both the local path and
     * the uploaded key, so confirm cannot send the old file.
     */
    private void del_recode() {
        if (recode_state == RECODE_STATE_PLAY) {
            media.stop();
        }
        recode_state = RECODE_STATE_INIT;

        recode_ani.setBackgroundResource(R.drawable.recode_idle);
        rec_time.setText("点击开始录音");
        condirm_recode_btn.setVisibility(View.INVISIBLE);
        del_btn.setVisibility(View.GONE);
        rec_filepath = null;
        up_recode_url = null;
    }

    /**
     * Used when a stop or confirm comes with a duration of 0. It stops the recorder, cancels the
     * countdown and resets to the initial state with a "too short" toast.
     */
    private void tooshort_recode() {
        try {
            mRecorder.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
        recode_state = RECODE_STATE_INIT;

        mHandler.removeCallbacks(runnable);
        if (animationdrawable != null) {
            animationdrawable.stop();
        }
        recode_ani.setBackgroundResource(R.drawable.recode_idle);
        rec_time.setText("0  ''");
        del_btn.setVisibility(View.GONE);
        rec_filepath = null;
        up_recode_url = null;
        ToastUtils.showLongToast(mappContext, "录音时间太短!");

    }

    /**
     * Shows a centred message dialog that dismisses itself after 2 s; with backfinish set, the
     * screen also closes. onDestroy removes both delayed callbacks.
     */
    protected void success_dialog(String msg, boolean backfinish) {
        dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        //设置dialog进入动画
        window.setWindowAnimations(R.style.dialog_style);
        //设置显示view
        window.setContentView(R.layout.dialog_delete_success);
        //设置Gravity
        window.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView msgview = (TextView) window.findViewById(R.id.title);
        msgview.setText(msg);
        if (backfinish) {
            mHandler.postDelayed(runnable2, 2000);
        } else {
            mHandler.postDelayed(runnable3, 2000);
        }

    }

    private Runnable runnable2 = new Runnable() {
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }

            finish();
        }
    };
    private Runnable runnable3 = new Runnable() {
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };

    /**
     * Loads up to 200 of the latest messages in the system conversation "task_message" and deletes
     * each one whose text extra JSON has category 2 and a workid equal to this task. This runs
     * each time the list is filled.
     */
    private void clearunreadnum_all() {
        if (!isNull(work_id)) {
            RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>> ResultCallback = new RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
                @Override
                public void onSuccess(List<io.rong.imlib.model.Message> msgs) {
                    if (msgs != null && msgs.size() > 0) {
                        ArrayList<Integer> delmsg_ids = new ArrayList<>();
                        for (io.rong.imlib.model.Message msg : msgs) {
                            int msgtype = -1;
                            MessageContent content = msg.getContent();
                            JSONObject content_json = null;
                            int lastmsgid;
                            lastmsgid = msg.getMessageId();
                            if (content instanceof TextMessage) {
                                String extra = ((TextMessage) content).getExtra();
                                try {
                                    content_json = new JSONObject(extra);
                                } catch (Exception e) {
                                }
                            }
                            if (content_json != null) {
                                // The category may be stored as a number or as a string. When the
                                // integer read gives 0, the raw string is compared instead, so
                                // both 2 and "2" match.
                                msgtype = BaseUtil.jsonget_int(content_json, "category");
                                String ssmsg_type = msgtype != 0 ? String.valueOf(msgtype) : BaseUtil.jsonget_str(content_json, "category");
                                if ("2".equals(ssmsg_type)) {
                                    String workid = "";
                                    workid = BaseUtil.jsonget_str(content_json, "workid");
                                    if (work_id.equals(workid)) {
                                        delmsg_ids.add(Integer.valueOf(lastmsgid));
                                    }
                                }
                            }

                        }
                        if (delmsg_ids.size() > 0) {
                            int[] messageIds = new int[delmsg_ids.size()];
                            int i = 0;
                            for (Integer msgid : delmsg_ids) {
                                messageIds[i] = msgid.intValue();
                                i++;
                            }
                            del_msgs(messageIds);
                        }
                    }
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                }
            };
            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, ResultCallback);
        }
    }

    private void del_msgs(int[] msgids) {
        RongIM.getInstance().deleteMessages(msgids, null);
        msgcleaned = true;
    }

    /**
     * Parses the stored CC JSON, whose "ccUsers" field holds an array as a string, for example
     * {"ccUsers":"[{...},{...}]"}, giving two Ccpersion. Empty input returns null. A parse error
     * returns the people read so far, possibly an empty list.
     */
    public ArrayList<Ccpersion> changeJsonToArray(String sendingInfoCCUsers) {
        log_w("TaskInfo changeJsonToArray  Json = " + sendingInfoCCUsers);
        ArrayList<Ccpersion> ccarr = null;
        if (TextUtils.isEmpty(sendingInfoCCUsers))
            return ccarr;
        else ccarr = new ArrayList<>();
        try {
            JSONObject ccobject = new JSONObject(sendingInfoCCUsers);
            if (!ccobject.isNull("ccUsers")) {
                String objectA = ccobject.getString("ccUsers");
                JSONArray ccjsarr = new JSONArray(objectA);
                int ccuser_len = ccjsarr.length();
                for (int i = 0; i < ccuser_len; i++) {
                    JSONObject mJSONObject = ccjsarr.getJSONObject(i);
                    Ccpersion cc = new Ccpersion(mJSONObject);
                    ccarr.add(cc);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ccarr;
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the pull-to-refresh spinner when no network is available.
        layout.refreshFailed();
    }

    /**
     * Creates the accept popup once, with both buttons routed to this activity's onClick, and
     * shows it.
     */
    private void showPopupMenu_Accept() {
        if (mPopupMenuAccept == null) {
            mPopupMenuAccept = new DDPopupMenu_Accept(this);
            mPopupMenuAccept.setbt1lisner(this);
            mPopupMenuAccept.setbt2lisner(this);
        }
        mPopupMenuAccept.show();
    }
    private DDPopupMenu_Accept mPopupMenuAccept;
    @Override
    public void onClick(View v) {
        // 任务未生成有效 id 时，只响应返回按钮
        boolean hasopt = !isNull(work_id) && !"-1".equals(work_id);
        // work_id "-1" counts as no id, the same as null.
        if (hasopt || v.getId() == R.id.button_title_left) {

            switch (v.getId()) {
                case R.id.button_title_left:
                    finish();
                    break;
                case R.id.btn_set_mode_voice:
                    setModeVoice(v);
                    // The recorder is started 400 ms after switching to voice mode, once the panel
                    // has been shown.
                    btn_set_mode_voice.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            show_recording_lay_M();
                        }
                    }, 400);
                    break;
                case R.id.btn_set_mode_keyboard:
                    setModeKeyboard(v);
                    break;
                case R.id.et_sendmessage:
                    more.setVisibility(View.GONE);
                    break;
                case R.id.btn_more:
                    more(v);
                    break;
                case R.id.btn_send:
                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    savereply_txt(REPLY_CONTENT);
                    break;
                case R.id.chat_voice_down:
                    setModeKeyboard(v);
                    break;
                case R.id.btn_location:
                    gotolocation();
                    break;
                case R.id.btn_take_picture:
                    if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(mContext, new String[]{Manifest.permission.CAMERA}, 100);
                    } else {
                        gotocamera(REPLY_CAMERA_RESULT);
                    }
                    break;
                case R.id.btn_picture:
                    gotoalbum(REPLY_ALBUM_RESULT);
                    break;
                case R.id.recode_ani:
                    // One button cycles the recorder: initial starts recording; recording stops
                    // it, or discards it when no duration was reported yet; stopped or playing
                    // toggles playback.
                    if (recode_state == RECODE_STATE_INIT) {
                        show_recording_lay_M();
                    } else if (recode_state == RECODE_STATE_RECING) {
                        if (lastrecode_time > 0) {
                            show_play_lay();
                        } else {
                            tooshort_recode();
                        }

                    } else {
                        play_recode();
                    }
                    break;
                case R.id.del_btn:
                    del_recode();
                    break;
                // Confirm stops the recording first so the file is complete, then uploads it; the
                // upload success posts the audio reply.
                case R.id.condirm_recode_btn:
                    if (lastrecode_time > 0) {
                        show_play_lay();
                        if (!isNull(rec_filepath)) {
                            sendOssFile_voice(rec_filepath);
                        }
                    } else {
                        tooshort_recode();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Uploads the image into the task's folder, for example "task/42/" for work_id 42. On success
     * the object key becomes up_img_big_url and a picture reply is posted; on failure a network
     * toast is shown.
     */
    private void sendOssFile_reply_img(String imagePath) {
        if (!hasNetWork()) {
            ToastUtils.showLongToast(mappContext, "无网络连接，请检查网络设置");
        } else {
            showProgressDialog(R.string.uploading);
            String targetpath = "task/" + work_id + "/";


            sendFileToOss(targetpath, imagePath, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    log_w("send file ok");
                    // The storage client calls back on its own thread; the reply goes on from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            String objectKey = request.getObjectKey();
                            up_img_big_url = objectKey;
                            savereply_txt(REPLY_PIC);
                        }
                    });
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    cancelProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
                        }
                    });
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        log_w("clientExcepion =" + clientExcepion.getMessage());
                    }
                    if (serviceException != null) {
                        // 服务异常
                        log_w("serviceException =" + serviceException.getMessage());
                    }
                }
            });

        }
    }


    /**
     * Same upload flow as the picture upload, but the object key becomes up_recode_url and an
     * audio reply is posted.
     */
    private void sendOssFile_voice(String voice_path) {
        if (!hasNetWork()) {
            ToastUtils.showLongToast(mappContext, "无网络连接，请检查网络设置");
        } else {

            showProgressDialog(R.string.uploading);
            String targetpath = "task/" + work_id + "/";


            sendFileToOss(targetpath, voice_path, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    log_w("send file ok");
                    // The storage client calls back on its own thread; the reply goes on from the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cancelProgressDialog();
                            String objectKey = request.getObjectKey();
                            up_recode_url = objectKey;
                            savereply_txt(REPLY_AUDIO);
                        }
                    });
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    cancelProgressDialog();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(mContext, "无网络连接，请检查网络设置");
                        }
                    });
                    // 请求异常
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        log_w("clientExcepion =" + clientExcepion.getMessage());
                    }
                    if (serviceException != null) {
                        // 服务异常
                        log_w("serviceException =" + serviceException.getMessage());
                    }
                }
            });

        }
    }
    @Override
    public void finish() {

        // The reply count is returned to the caller only once the reply list has loaded; otherwise
        // no result is set.
        if (breply_geted) {
            Intent i = new Intent();
            i.putExtra("replay_num", workreplys.size());
            setResult(Activity.RESULT_OK, i);
        }
        super.finish();
    }

    /**
     * An empty text field shows the "more" button and any text shows "send", so exactly one of the
     * two is visible.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            if (s.length() == 0) {
                btn_more.setVisibility(View.VISIBLE);
                btn_send.setVisibility(View.GONE);
            } else {
                btn_more.setVisibility(View.GONE);
                btn_send.setVisibility(View.VISIBLE);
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
}

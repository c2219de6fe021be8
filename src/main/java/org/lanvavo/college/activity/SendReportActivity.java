/*
 * Lets the user write a work report, pick recipients and attach up to four pictures, and hands the
 * finished report off for sending. Recipients come from intent extras, from the group's admins
 * when opened from a group chat, or from picker screens returning under CC_RESULT. Pictures come
 * from the picture selector and are compressed unless the original is requested. send() validates
 * input, saves a local record, inserts a pending row, broadcasts it and finishes at once. The
 * server path works in steps: picture-upload results (id 9) drive repeated steps until sendreport
 * posts the report (id 227), then a success dialog closes the screen. Draft text, pictures,
 * recipients and the session cookie survive recreation through saved state, and unsent text
 * survives in Prefs.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirobex.photopicker.activity.PictureSelActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AvatarAddAdapter;
import org.lanvavo.college.adapter.PictureAdapter2;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.dialog.DxTextDialog;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.speechutil.JsonParser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

public class SendReportActivity extends BaseActivity implements View.OnClickListener {
    private final static String IMAGE_TYPE = ".jpg";
    /**
     * Request codes routed by onActivityResult; CC_RESULT is shared by the member picker and the
     * recipient-delete screen, since both return the edited list as "add_users".
     */
    final int albumRequestCode = 1;
    final int cameraRequestCode = 2;
    final int CC_RESULT = 10;
    public RecyclerView picRecyclerView;
    public View picRecyclerViewLayout;
    private String contentstr;
    private Button back, right;
    private TextView title;
    private RecyclerView report_users;
    private TextView report_num;
    private AvatarAddAdapter mccadapter;
    private EditText contentedit;
    private ArrayList<String> mPics;
    /**
     * Descriptors of uploaded pictures, filled by id 9 callbacks in upload order and written by
     * sendreport as images[0], images[1] and so on.
     */
    private ArrayList<UpImages> mUpPics;
    private PictureAdapter2 mAdapter;
    /**
     * Entry point code sent with the report; getExras defaults it to "3", and dealWithFinish
     * returns RESULT_OK only for "4" or "5".
     */
    private String entry;
    /**
     * Current report recipients, shared by reference with the avatar adapter; entries whose
     * is_added is 100 are sent as phone contacts, not as user ids.
     */
    private ArrayList<SimpleUser> ccuserList;
    private String reportuid;
    /**
     * Handler and dialog of the auto-closing success dialog; onDestroy removes the pending
     * runnable2 so it cannot fire after the screen is gone.
     */
    private Handler mHandler;
    private AlertDialog dlg;
    /**
     * Becomes true once send() has queued the report, so onDestroy does not store the text again
     * as a draft.
     */
    private boolean bhas_send;
    private String imagePathByCamera, tempPath;
    /**
     * Touch tracking for the scroll view, used to tell a tap (which focuses the editor) from a
     * drag.
     */
    private boolean isEventMove = false;
    private int scrollStartTouchX = 0;
    private int scrollStartTouchY = 0;
    private Group groupinfo;
    private boolean fromchat = false;
    private boolean fromgroup = false;
    private String workgroup_id;
    private ImageView addpicimg, helpimg;
    private DDPopupMenu mPopupMenu;
    private final int PIC_SEL_REQUEST_CODE = 100;

    /**
     * Number of pictures uploaded so far; reset to 0 on each send tap and compared with
     * mPics.size() after each upload result.
     */
    private int sendindex;
    private int reportId;
    private int chat_type;
    private String chat_targetId;
    /**
     * True when opened from a widget; checkfinish then makes sure the main page exists behind this
     * screen.
     */
    private boolean from_widget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_report);
        super.onCreate(savedInstanceState);
        // A true result from checkLoginStatus ends creation here, before the recognizer, lists and
        // draft are set up.
        if (checkLoginStatus())
            return;
        initRecognizer();

        // Guarantees a non-null recipient list when the intent carried none, so later size checks
        // and the adapter have a list to work on.
        if (ccuserList == null) {
            ccuserList = new ArrayList<SimpleUser>();
        }

        // Restores what onSaveInstanceState wrote; every key read here has to match a key written
        // there.
        if (savedInstanceState != null) {
            imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
            tempPath = savedInstanceState.getString("tempPath");
            contentstr = savedInstanceState.getString("contentstr");
            log_w("onCreate  imagePathByCamera = " + imagePathByCamera);
            if (!isNull(contentstr)) {
                contentedit.setText(contentstr);
            }

            mPics = savedInstanceState.getStringArrayList("mPics");
            // With mAdapter still null, this call creates the picture adapter over the restored
            // list; for three restored paths it is called with index 2.
            if (mPics != null && mPics.size() > 0) {
                fill_piclist(true, mPics.size() - 1);
            }

            String sessionId = savedInstanceState.getString("sessionID");
            if (!isNull(sessionId)) {
                // Puts the saved session cookie back into the static HttpUtil field so later
                // requests keep the same session.
                HttpUtil.sessionCookie = sessionId;
            }

            // The restored list replaces whatever list the intent extras supplied.
            ccuserList = savedInstanceState.getParcelableArrayList("ccuserList");
            // 空列表不会被保存，恢复时需重新创建
            if (ccuserList == null) {
                ccuserList = new ArrayList<SimpleUser>();
            }
        }

        // When opened from a group chat, every admin of the group except the current user is
        // preselected as a recipient, on first creation only, since a restored list already holds
        // them. Users with admin_flag > 0 are added on top of any passed-in users, so duplicates
        // are possible.
        if (fromchat && fromgroup && savedInstanceState == null) {
            String client_id = getCurrentUser().getId();
            AllUserDBClient adbc = AllUserDBClient.get(mappContext, client_id);
            ArrayList<SimpleUser> groupUsers = adbc.getGroupUers_s(client_id, workgroup_id);
            if (groupUsers != null && groupUsers.size() > 0) {

                for (SimpleUser user : groupUsers) {
                    int creat_uid = user.getadmin_flag();
                    if (creat_uid > 0) {
                        if (!client_id.equals(user.getClient_id())) {
                            ccuserList.add(user);
                        }
                    }
                }
            }
        }

        // Binds the recipient list built above to the avatar strip and updates the count label.
        setccgridview();

        // Runs after the saved-state restore, so a non-empty stored draft replaces the restored
        // text; the cursor goes to the end of it.
        String last_content = Prefs.getString(getApplicationContext(), "lastsendreport_txt");
        if (!isNull(last_content)) {
            contentedit.setText(last_content);
            contentedit.requestFocus();
            contentedit.setSelection(last_content.length());
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Empty picture and recipient lists are not written, so onCreate has to treat their
        // absence as empty.
        log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
        if (!isNull(imagePathByCamera)) {
            outState.putString("imagePathByCamera", imagePathByCamera);
        }

        if (!isNull(tempPath)) {
            outState.putString("tempPath", tempPath);
        }

        // Reads the editor directly so the saved text is current even if the user never left the
        // field.
        contentstr = contentedit.getText().toString();
        outState.putString("contentstr", contentstr);
        if (mPics != null && mPics.size() > 0) {
            outState.putStringArrayList("mPics", mPics);
        }

        if (ccuserList != null && ccuserList.size() > 0) {
            outState.putParcelableArrayList("ccuserList", ccuserList);
        }

        // Always saved, even when null, so a recreated screen can reuse the same server session.
        outState.putString("sessionID", HttpUtil.sessionCookie);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected boolean onKeyBack() {
        // Back first closes an open popup and consumes the key, without leaving the screen.
        if (mPopupMenu != null && mPopupMenu.isShowing()) {
            mPopupMenu.dimiss();
            return true;
        }

        // Runs before the dialog check so a widget launch can still reopen the main page.
        checkfinish();

        // A success dialog still showing means the report went through, so back ends the screen
        // with RESULT_OK and mIntent, which holds the returned report.
        if (dlg != null) {
            dlg.dismiss();
            dlg = null;

            setResult(Activity.RESULT_OK, mIntent);
            finish();
            return true;
        }
        // Returning false leaves the back key to the default handling.
        return false;
    }

    private void checkfinish() {
        // If the screen was opened from a widget and no FirstPageActivity is on the stack, the
        // main page is started so leaving does not leave the user without one; the animation
        // slides it in from the left.
        if (from_widget) {
            if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
                finish();
                startActivity(new Intent(SendReportActivity.this, FirstPageActivity.class));
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onDestroy() {
        try {
            // Cancels the 2-second auto-close so dealWithFinish cannot run on an activity that is
            // already destroyed.
            if (mHandler != null && runnable2 != null) {
                mHandler.removeCallbacks(runnable2);
            }
        } catch (Exception e) {
        }

        // Keeps unsent text as a draft for the next visit; blank text (for example three spaces)
        // is stored as "", which clears an older draft.
        if (!bhas_send) {
            String last_content = contentedit.getText().toString();
            if (last_content == null || last_content.trim().isEmpty()) {
                last_content = "";
                Prefs.putString(getApplicationContext(), "lastsendreport_txt", last_content);
            } else {
                Prefs.putString(getApplicationContext(), "lastsendreport_txt", last_content);
            }
        }

        // Drops the dialog reference so no later code works on the closed screen's dialog.
        dlg = null;

        super.onDestroy();
    }

    @Override
    protected void findView() {
        back = (Button) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);

        report_users = (RecyclerView) findViewById(R.id.user_recyclerview);
        report_num = (TextView) findViewById(R.id.right_arrow);

        contentedit = (EditText) findViewById(R.id.contentedit);
        addpicimg = (ImageView) findViewById(R.id.addpicimg);
        picRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
        picRecyclerViewLayout = findViewById(R.id.id_recyclerview_layout);

        helpimg = (ImageView) findViewById(R.id.helpimg);
    }

    @Override
    protected void getExras() {
        // Reads the launch options; a missing group leaves workgroup_id null, which send and
        // sendreport turn into "0".
        fromchat = mIntent.getBooleanExtra("fromchat", false);
        fromgroup = mIntent.getBooleanExtra("fromgroup", false);
        groupinfo = mIntent.getParcelableExtra("groupinfo");
        ccuserList = mIntent.getParcelableArrayListExtra("ccuserList");
        entry = mIntent.getStringExtra("entry");
        if (isNull(entry)) {
            entry = "3";
        }

        if (groupinfo != null) {
            workgroup_id = groupinfo.getGroup_id();
        }

        // chat_type stays 0 unless given, and send only attaches the chat target when it is above
        // 0.
        chat_type = mIntent.getIntExtra("chat_type", 0);//单聊类型
        chat_targetId = mIntent.getStringExtra("chat_targetId");//单聊对象id

        from_widget = mIntent.getBooleanExtra("from_widget", false);
    }

    @Override
    protected void setListener() {

        // Besides listeners, sets the title and the tap-versus-drag handling on the scroll view.
        title.setText("新建汇报");
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        report_num.setOnClickListener(this);
        addpicimg.setOnClickListener(this);
        helpimg.setOnClickListener(this);

        ScrollView scrollview = (ScrollView) findViewById(R.id.scrollViewLayout);
        scrollview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Movement over 10 pixels on either axis counts as a drag; for a press at
                // (100,200) released at (105,207) neither delta exceeds 10, so the release focuses
                // the editor.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isEventMove = false;
                        scrollStartTouchX = (int) event.getRawX(); // 按下的x坐标
                        scrollStartTouchY = (int) event.getRawY(); // 按下的y坐标
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int eventX = (int) event.getRawX();  //移动时的x坐标
                        int eventY = (int) event.getRawY();  //移动时的y坐标

                        if ((Math.abs(eventX - scrollStartTouchX) > 10) || (Math.abs(eventY - scrollStartTouchY) > 10)) { //与按下坐标相差在10之内认为是Click
                            isEventMove = true;
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        if (isEventMove) {
                            // A drag ends without focusing the editor; every branch returns false
                            // so the scroll view still scrolls.
                            return false;
                        } else {
                            doWithScrollViewClick();
                        }
                        break;
                }

                return false;
            }
        });


    }

    private void setccgridview() {
        // The label shows the recipient count with a suffix; a null list shows 0.
        int total = ccuserList != null ? ccuserList.size() : 0;
        report_num.setText(total + "人");

        ArrayList<SimpleUser> mlists = null;
        if (mlists == null) {
            mlists = new ArrayList<SimpleUser>();
        }

        mlists.clear();

        // The adapter gets ccuserList itself, not a copy, so edits to ccuserList appear after the
        // next notify.
        mlists = ccuserList;

        // First call sets up a horizontal strip; userItemListener treats the position just after
        // the last avatar as the add tile.
        if (mccadapter == null) {
            mccadapter = new AvatarAddAdapter(this, mlists);
            mccadapter.setavatar_size(30);
            mccadapter.setOnItemClickLitener(userItemListener);
            mccadapter.sethasaddimg(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(SendReportActivity.this, LinearLayoutManager.HORIZONTAL, false);
            report_users.setLayoutManager(layoutManager);
            report_users.setAdapter(mccadapter);
            report_users.setItemAnimator(new DefaultItemAnimator());
        } else {
            mccadapter.setuserList(mlists);
            mccadapter.notifyDataSetChanged();
            // Scrolls to position size, the add tile at the end, so the newest avatars and the add
            // button stay in view.
            report_users.scrollToPosition(mlists.size());
        }
    }

    private void dealImages(List<Uri> uris, boolean sendorigin) {
        // A null or empty result from the picture selector adds nothing.
        if (uris == null || uris.size() == 0) {
            return;
        }
        for (Uri u : uris) {
            String image;
            // File URIs already carry a path; other URIs are resolved through the MediaStore DATA
            // column to a file path, since the picture list stores paths.
            if (u.getScheme().startsWith("file")) {
                image = u.getPath();
                editImage(image, sendorigin);
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(u, proj, null, null, null);
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                image = cursor.getString(column_index);
                cursor.close();
                editImage(image, sendorigin);
            }
        }
    }

    private void fill_piclist(boolean islast, int cur_index) {

        // An empty list hides the picture strip and shows the add icon again; a non-empty list
        // only shows the strip.
        if (mPics == null || mPics.size() == 0) {
            picRecyclerView.setVisibility(View.GONE);
            picRecyclerViewLayout.setVisibility(View.GONE);
            addpicimg.setVisibility(View.VISIBLE);
        } else {
            picRecyclerView.setVisibility(View.VISIBLE);
            picRecyclerViewLayout.setVisibility(View.VISIBLE);
        }

        // First call creates the adapter over mPics itself, with delete and preview listeners;
        // later calls only notify the change at cur_index.
        if (mAdapter == null) {
            mAdapter = new PictureAdapter2(SendReportActivity.this, mPics);
            mAdapter.setOnItemDelLitener(delpiclistener);
            mAdapter.setOnItemDelLitener2(showpiclistener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(SendReportActivity.this, LinearLayoutManager.HORIZONTAL, false);
            picRecyclerView.setLayoutManager(layoutManager);
            picRecyclerView.setAdapter(mAdapter);
            picRecyclerView.setItemAnimator(new DefaultItemAnimator());
        } else {
            // islast true means an append at cur_index, followed by a scroll to it; false means
            // the item at cur_index was removed.
            if (islast) {
                mAdapter.notifyItemInserted(cur_index);
                picRecyclerView.smoothScrollToPosition(cur_index);
            } else {
                mAdapter.notifyItemRemoved(cur_index);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                checkfinish();
                finish();
                break;
            case R.id.button_title_right:
                // Hides the soft keyboard before sending, then starts counting uploads from zero.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                sendindex = 0;
                send();
                break;
            case R.id.addpicimg:
                View view2 = getWindow().peekDecorView();
                if (view2 != null) {
                    mInputMethodManager.hideSoftInputFromWindow(view2.getWindowToken(), 0);
                }

                // At most four pictures are kept; with four present a toast is shown and no picker
                // opens.
                if (mPics != null) {
                    if (mPics.size() >= 4) {
                        ToastUtils.showLongToast(mappContext, "只能添加4张图片!");
                        return;
                    }
                    showPopupMenu();
                } else {

                    showPopupMenu();
                }

                break;
            case R.id.voicebtn:
                // Request code 101 ties this permission prompt to the branch in
                // onRequestPermissionsResult that opens the voice dialog once the permission is
                // granted.
                if (ContextCompat.checkSelfPermission(SendReportActivity.this,
                        android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(SendReportActivity.this,
                            new String[]{android.Manifest.permission.RECORD_AUDIO}, 101);
                } else {
                    if (iatDialog != null) {
                        iatDialog.setListener(recognizerDialogListener);
                        iatDialog.show();
                    }
                }
                break;
            case R.id.right_arrow:
                delpersionorchoose();
                break;
            case R.id.helpimg:
                // Opens the help manual screen with type 4.
                Intent intent = new Intent(mappContext, ShouceActivity.class);//跳过来的界面
                intent.putExtra("type", 4);
                startActivity(intent);
                break;


            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 101: {
                // An empty grantResults array, which happens when the prompt is cancelled, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {

                    if (iatDialog != null) {
                        iatDialog.setListener(recognizerDialogListener);
                        iatDialog.show();
                    }

                } else {

                    ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the picture and recipient lists stay as they
        // were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case albumRequestCode:
                    // 选择图库图片成功回调
                    album(data);
                    break;
                case cameraRequestCode:
                    // 拍照成功
                    camera();
                    break;
                case CC_RESULT:
                {
                    // The returned list replaces the old recipients completely, so removals on the
                    // other screen take effect here.
                    ccuserList = data.getParcelableArrayListExtra("add_users");
                    setccgridview();
                }
                break;
                case PIC_SEL_REQUEST_CODE:
                    // The selector returns picture URIs plus a flag for sending the originals
                    // without compression.
                    ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
                    boolean sendorigin = data.getBooleanExtra("sendOrigin", false);
                    dealImages(uris, sendorigin);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Posted 2 seconds after the success dialog opens; it closes the dialog and ends the screen
     * the same way the tip dialog's cancel does.
     */
    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {

            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }

            dealWithFinish();

        }
    };

    private void send() {
        String content = contentedit.getText().toString();

        // Recipients are checked before content, so with neither present only the recipient toast
        // appears.
        if (ccuserList == null || ccuserList.size() == 0) {
            ToastUtils.showLongToast(mappContext, "请选择汇报对象");
            return;
        }


        if (content == null || content.trim().isEmpty()) {
            ToastUtils.showLongToast(mappContext, "请输入汇报内容");
            return;
        }
        String myid = getCurrentUser().getId();
        int muid = 0;
        // An empty user id leaves muid at 0, and then nothing is saved or sent.
        if (!isNull(myid))
            muid = Integer.parseInt(myid);

        if (muid != 0) {
            NewWorkParam param = new NewWorkParam();
            param.setMyuid(muid);
            // Category 7 is the report type; the parameter record is saved locally before the
            // pending row and broadcast are created.
            param.setCategory(7);

            if (chat_type > 0) {
                param.setChat_type(chat_type);
                param.setChat_targetId(chat_targetId);
            }

            if (isNull(entry))
                param.setEntry("1");
            else
                param.setEntry(entry);

            if (!isNull(workgroup_id))
                param.setWorkgroup_id(workgroup_id);
            else
                param.setWorkgroup_id("0");

            param.setContent(content);

            String images = "";
            // Picture paths are joined with the literal separator, with none after the last;
            // "/a.jpg" and "/b.jpg" give "/a.jpga12b@/b.jpg".
            if (mPics != null && mPics.size() > 0) {
                int mpic_size = mPics.size();

                int jj = 0;
                for (String path : mPics) {
                    images = images + path;
                    if (jj < (mpic_size - 1)) {
                        images = images + "a12b@";
                    }
                    jj++;
                }
                param.setImages(images);
            }

            param.setContent(content);
            reportuid = "";
            String ccusersstr = changeArrayDateToJson(ccuserList);
            String mdo_phones = "";
            // Recipients are split in two: phone contacts (is_added 100) become
            // "name|mobile|charindex" entries with the mobile used as the name when none is set,
            // and all others add their client id to the touids list.
            for (SimpleUser user : ccuserList) {
                if (user.getis_added() == 100) {
                    String name = user.getuser_nickname();

                    if (isNull(name)) {
                        name = user.getmobile();
                    }
                    mdo_phones = mdo_phones + name + "|" + user.getmobile() + "|" + user.getCharindex() + ",";
                } else {
                    reportuid = reportuid + user.getClient_id() + ",";
                }
            }
            // Trims the trailing comma; ids 12 and 34 give "12,34", and no users give "".
            if (reportuid.endsWith(",")) {
                int len = reportuid.length();
                reportuid = reportuid.substring(0, len - 1);
            }
            param.setTouids(reportuid);

            if (mdo_phones.endsWith(",")) {
                mdo_phones = mdo_phones.substring(0, mdo_phones.length() - 1);
            }

            if (mdo_phones.length() == 0) {
                param.setDo_phones("");
            } else {

                param.setDo_phones(mdo_phones);
            }


            // The same create time is given to the parameter record and the sending-info record,
            // so the two can be matched later.
            long create_time = System.currentTimeMillis();
            param.setLocal_create_time(create_time);
            param.setStopped(0);
            param.save();

            boolean hasadd = false;

            WorkSendingInfo info = new WorkSendingInfo();

            info.setLocal_create_time(create_time);

            // The sending-info record is saved only when it holds picture paths or recipient JSON.
            if (!isNull(images)) {
                info.setLocalpath(images);
                hasadd = true;
            }

            if (!isNull(ccusersstr)) {
                info.setCcUsers(ccusersstr);
                hasadd = true;
            }

            if (hasadd) {
                info.save();
            }

            // After the local records exist the background netter is called, and the screen does
            // not wait for a server reply.
            DingBackgroundNetter.getInstance().addNetRequest();

            String local_time = BaseUtil.TransLongTimeAndDate(create_time);
            ArrayList<WorkList> tempList = new ArrayList<>(1);

            // The list row shows the first recipient and the total recipient count; send() has
            // already returned if the list was empty, so get(0) has an element.
            WorkList  work = new WorkList(param, getCurrentUser(), ccuserList.get(0), ccuserList.size(), local_time, create_time, 0, "");
            tempList.add(work);

            WorkDBClient db = WorkDBClient.get(mappContext, myid);
            db.insert_sending(tempList, myid);

            // Broadcast so open work lists can show the pending report at once.
            sendnewwork_broadcast(tempList);

            // Marks the report as sent and clears the stored draft, so onDestroy does not bring
            // back the text.
            bhas_send = true;
            Prefs.putString(getApplicationContext(), "lastsendreport_txt", "");

            getApplicationContext().save_work_chang_db(reportuid);

            finish();
        }
    }

    private void sendnewwork_broadcast(ArrayList<WorkList> temp) {
        // A local broadcast reaches only receivers in this app process; the extra carries the
        // one-row pending list.
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.newworksend");
        intent.putExtra("sendwork", temp);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendreport() {
        // Posts the report itself as request 227, after any picture uploads have finished.
        int index = 0;
        String content = contentedit.getText().toString();
        String sendreporturl = addSysWebService("system_service.php?action=add_workreport");

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("token", getToken());
        if (!isNull(workgroup_id)) {
            params.put("workgroup_id", workgroup_id);
        } else {
            params.put("workgroup_id", "0");
        }
        if (isNull(content)) {
            params.put("content", "");
        } else {
            params.put("content", content);
        }
        params.put("entry", entry);
        reportuid = "";
        // Unlike send(), every recipient's client id goes into workreport_uids, phone contacts
        // included.
        for (SimpleUser user : ccuserList) {
            reportuid = reportuid + user.getClient_id() + ",";
        }
        if (reportuid.endsWith(",")) {
            int len = reportuid.length();
            reportuid = reportuid.substring(0, len - 1);
        }
        params.put("workreport_uids", reportuid);
        // Each uploaded picture becomes one indexed field "small|big|width|height"; two uploads
        // give images[0] and images[1].
        if (mUpPics != null && mUpPics.size() > 0) {
            for (UpImages images : mUpPics) {
                String val = images.getimgurl() + "|" + images.getimgurlbig()
                        + "|" + images.getwidth() + "|" + images.getheight();
                params.put("images[" + index + "]", val);
                index++;
            }
        }

        HttpRequest request = new HttpRequest(227, sendreporturl, params) {

            @Override
            public Object parse(JSONObject response) throws RequestException {
                return new MResult<Report>(response) {
                    @Override
                    public Report parse(JSONObject object)
                            throws RequestException {
                        return new Report(object);
                    }
                };
            }

        };

        // The request is tried twice before the failure callback reports its message.
        request.setTryTimes(2);
        getDataFromServer(request);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult bResult) {
        switch (request.getId()) {
            // Each id 9 result adds one uploaded picture; with three pictures, sendindex goes 1,
            // 2, 3, and after the third result sendreport posts the report.
            case 9:
                MResult<UpImages> mresult2 = (MResult<UpImages>) bResult;
                UpImages imgurl = mresult2.getObjects().get(0);
                if (mUpPics == null) {
                    mUpPics = new ArrayList<UpImages>();
                }
                mUpPics.add(imgurl);

                sendindex++;

                if (mPics.size() > sendindex) {
                    send();
                } else {
                    sendreport();
                }
                break;
            case 227:
                // Only the first object of the result is used as the created report.
                MResult<Report> mresult = (MResult<Report>) bResult;
                Report report = mresult.getObjects().get(0);
                sendbroadcast(report);
                sendReportToChatBroadCast(report);
                // The report stored in mIntent becomes the activity result if dealWithFinish or
                // the back key returns RESULT_OK.
                mIntent.putExtra("retReport", report);
                reportId = report.getId();
                getApplicationContext().add_report_after(report.id, report.getAdd_workmate_uids(), report.getWorkreport_phone_usernames());
                // New users see a one-time tip keyed by "action.create_report", and cancelling it
                // ends the screen; everyone else gets the auto-closing success dialog.
                if (getCurrentUser().isNewUser() && !Prefs.isShown(SendReportActivity.this, "action.create_report")) {
                    showTextDialog("恭喜您！“汇报”新建成功啦可以在【工作】页中的“关注”里查看哦！！！",
                            "action.create_report");
                    setTextLister(new DxTextDialog.OnCancelBtnClickListener() {
                        @Override
                        public void onCancel() {
                            dealWithFinish();
                        }
                    });
                } else {
                    success_dialog("发送成功");
                }
                break;
            default:
                break;
        }
    }

    protected void dealWithFinish() {
        // entry is never null here because getExras defaults it to "3".
        if (entry.equals("4") || entry.equals("5")) {
            setResult(Activity.RESULT_OK, mIntent);
        }
        finish();
        rightInLeftOut();
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult bResult) {
        // Both request types show the server's message and leave the screen open so the user can
        // try again.
        switch (request.getId()) {
            case 9:
                ToastUtils.showLongToast(mappContext, bResult.getMsg());
                break;
            case 227:
                ToastUtils.showLongToast(mappContext, bResult.getMsg());
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Every progress dialog opened here is closed by callAfterDataBack for the same request
        // id.
        switch (request.getId()) {
            case 9:
                showProgressDialog("正在上传...");
                break;
            case 227:
                showProgressDialog("请稍后");
                break;
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 9:
                cancelProgressDialog();
                break;
            case 227:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Two actions carry the same report: this one for report lists, the next one for chat screens.
     */
    private void sendbroadcast(Report report) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.SendReport");
        intent.putExtra("sendreport", report);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendReportToChatBroadCast(Report report) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.newreportsend");
        intent.putExtra("sendreport", report);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void success_dialog(String title) {
        // Tapping outside does not close the dialog; runnable2 closes it after 2000 ms, or the
        // back key closes it earlier.
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView title_txt = (TextView) window.findViewById(R.id.title);
        title_txt.setText(title);

        // A new Handler per call; onDestroy removes runnable2 from whichever one was created last.
        mHandler = new Handler();
        mHandler.postDelayed(runnable2, 2 * 1000);
    }

    private void delpersionorchoose() {
        // Only opens when there is someone to edit; the edited list comes back under CC_RESULT.
        if (ccuserList != null && ccuserList.size() != 0) {
            Intent delintent = new Intent(mappContext, DelPersionActivity.class);
            delintent.putExtra("userselList", ccuserList);
            delintent.putExtra("canedit_persion", true);
            delintent.putExtra("titlestr", "汇报对象");
            startActivityForResult(delintent, CC_RESULT);
        }
    }

    private void showPopupMenu() {
        Intent intent2 = new Intent(mappContext,
                PictureSelActivity.class);
        // The selector may add only the remaining slots; with one picture present it allows 3.
        intent2.putExtra("maxselnum", 4 - (mPics != null ? mPics.size() : 0));

        startActivityForResult(intent2,
                PIC_SEL_REQUEST_CODE);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);
    }

    private void gotoalbum() {
        Intent intent = new Intent(mappContext, ImageSelActivity.class);

        // Album selection with the same four-picture cap; its result arrives under
        // albumRequestCode and is read by album().
        intent.putExtra("maxnum", 4 - (mPics != null ? mPics.size() : 0));
        startActivityForResult(intent, albumRequestCode);
        overridePendingTransition(R.anim.bottom_in, R.anim.none);

    }

    private void camera() {
        log_w("camera  imagePathByCamera = " + imagePathByCamera);
        // Uses the photo path kept in saved state first and falls back to the path stored in
        // Prefs, so a photo still arrives after the screen was recreated.
        if (!isNull(imagePathByCamera)) {
            editImage(imagePathByCamera, 3);
        } else {
            String imagepath = Prefs.getString(mappContext, "approve_camear_path");
            if (!isNull(imagepath)) {
                editImage(imagepath, 3);
            }
        }
    }

    private void album(Intent data) {
        if (data != null) {
            ArrayList<String> returnArray = data
                    .getStringArrayListExtra("selimgs");

            // Each returned path is compressed and appended in the order returned.
            if (returnArray != null && returnArray.size() > 0) {

                for (String path : returnArray) {
                    editImage(path, 3);
                }
            }
        }

    }

    private void editImage(final String imagePath, int maxnum) {
        // Passes sendorigin as false, so pictures arriving through this overload are always
        // compressed.
        editImage(imagePath, false);
    }

    private void editImage(String imagePath, boolean sendorigin) {
        // tempPath keeps the last processed path, which onSaveInstanceState writes to saved state.
        if (sendorigin) {
            this.tempPath = imagePath;
        } else
            this.tempPath = BaseUtil.compressImg(mappContext, imagePath);

        addPic(this.tempPath);
    }


    private void addPic(String imagePath) {
        if (mPics == null) {
            mPics = new ArrayList<String>();
        }

        log_w("addPic  imagePath=" + imagePath);
        // Appends, then tells fill_piclist that the item at the last index was inserted.
        mPics.add(imagePath);

        int cur_index = mPics.size() - 1;

        fill_piclist(true, cur_index);

    }

    /**
     * Produces {"ccUsers":[{uid, usercode, avatar, avatar_large, nickname, is_activated, mobile},
     * ...]}, which send stores with the pending row; a JSONException makes it return null.
     */
    private static String changeArrayDateToJson(ArrayList<SimpleUser> ccuserList) {
        //将用户列表转换成JSON
        String returnStr = null;
        try {
            //创建JSON对象
            JSONArray dataArray = new JSONArray();
            JSONObject data = new JSONObject();

            int xLength = ccuserList.size();
            for (int j = 0; j < xLength; j++) {

                SimpleUser user = ccuserList.get(j);
                JSONObject jsObj = new JSONObject();
                jsObj.put("uid", user.getClient_id());
                jsObj.put("usercode", user.getusercode());
                jsObj.put("avatar", user.getAvatar());
                jsObj.put("avatar_large", user.getAvatar_large());
                jsObj.put("nickname", user.getNickname());
                jsObj.put("is_activated", user.getis_activated());
                jsObj.put("mobile", user.getmobile());

                dataArray.put(jsObj);
            }
            data.put("ccUsers", dataArray);

            returnStr = data.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnStr;
    }

    private AvatarAddAdapter.OnItemClickLitener userItemListener = new AvatarAddAdapter.OnItemClickLitener() {
        @Override
        public void onItemClick(View view, int position) {

            int mlistsize = ccuserList != null ? ccuserList.size() : 0;
            // With three recipients, positions 0 to 2 are avatars and position 3 is the add tile,
            // which opens the member picker for the group with the current picks and the current
            // user filtered out.
            if (position == mlistsize) {
                //跳转到选人界面
                Intent selintent = new Intent(mappContext, SelMemberFragmentActivity.class);
                selintent.putExtra("list_type", 2);
                selintent.putExtra("groupinfo", groupinfo);
                selintent.putExtra("userselList", ccuserList);
                ArrayList<String> filterlists = new ArrayList<String>(1);
                filterlists.add(getCurrentUser().getId());
                selintent.putStringArrayListExtra("filterUidList", filterlists);
                startActivityForResult(selintent, CC_RESULT);
            } else {
                // Tapping an avatar opens the screen for removing recipients.
                delpersionorchoose();
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {

        }
    };

    private View.OnClickListener delpiclistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tapped view's tag holds the picture path; the first matching entry is removed,
            // and a tag matching none is ignored.
            String imgpath = (String) v.getTag();

            boolean exist = false;
            int del_index = 0;
            for (String path : mPics) {
                if (path.equals(imgpath)) {
                    exist = true;
                    break;
                }
                del_index++;
            }

            if (!exist) {
                return;
            }

            mPics.remove(del_index);

            fill_piclist(false, del_index);
        }
    };

    private void doWithScrollViewClick() {
        // A tap on blank space in the scroll view puts the cursor at the end of the text and opens
        // the keyboard.
        contentedit.requestFocus();
        contentedit.setSelection(contentedit.getText().length());
        mInputMethodManager.showSoftInput(contentedit, 0);
    }

    /**
     * 预览图片Listener
     */
    private View.OnClickListener showpiclistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mPics == null || mPics.size() == 0) {
                return;
            }

            // Finds the tapped picture by path; the preview starts at that index.
            String imgpath = (String) v.getTag();
            boolean exist = false;
            int click_index = 0;
            for (String path : mPics) {
                if (path.equals(imgpath)) {
                    exist = true;
                    break;
                }
                click_index++;
            }

            if (!exist) {
                return;
            }

            ArrayList imageMatrix = new ArrayList();
            ArrayList<String> imageurls = new ArrayList<String>();

            // Pairs each path with the adapter view at the same index to get the start position
            // for the zoom animation, so the adapter has to hold one view per picture.
            ArrayList mlist = mAdapter.getAllView();
            int jndex = 0;
            for (String path : mPics) {

                imageMatrix.add(getImageInfos((ImageView) mlist.get(jndex), "file://" + path, ""));

                jndex++;
            }

            startToShowPicAnimationActivity(click_index, imageMatrix, false);
        }
    };

    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
        /**
         * 识别回调结果。
         */
        @Override
        public void onResult(RecognizerResult results, boolean isLast) {

            // Called for each partial result; text is appended only while the editor has focus,
            // then the cursor moves to the end.
            String text = JsonParser.parseIatResult(results.getResultString());

            if (contentedit.isFocused()) {
                contentedit.append(text);
                contentedit.setSelection(contentedit.length());
            }

        }

        /**
         * 识别回调错误
         */
        @Override
        public void onError(SpeechError error) {

            iatDialog.dismiss();

            // Two specific error codes get their own messages, and any other code shows the plain
            // description from the SDK.
            if (error.getErrorCode() == 20006) {
                ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            } else if (error.getErrorCode() == 20001) {
                ToastUtils.showToast(mappContext, "无网络连接，请检查网络设置");
            } else {
                ToastUtils.showToast(mappContext, error.getPlainDescription(true));
            }

        }

    };


}

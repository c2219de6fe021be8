/*
 * Runs the chat screen for one conversation, whose target id, type, title and origin come from the
 * launching intent's data URI. When the IM connection is down or the launch came from a push, it
 * connects with the stored token first and adds the conversation fragment in the success callback;
 * otherwise it adds the fragment at once. onCreate also sets up the title bar, the group
 * announcement strip, the @-mention picker, local broadcast handling and shared real-time
 * location. It then sends a file passed in by another screen and clears this conversation's
 * notification. Results from other screens come back through onActivityResult, and server replies
 * come back through callBackForServerSucess keyed by request id.
 */
package org.lanvavo.college.rongIM.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.brirobex.filemanager.FileIndexer;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import io.rong.common.RLog;
import io.rong.eventbus.EventBus;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.UriFragment;
import io.rong.imkit.mention.IMentionedInputListener;
import io.rong.imkit.mention.RongMentionManager;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.RealTimeLocationType;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseFragmentActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.activity.CompanyMemberActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.GroupMemberActivity;
import org.lanvavo.college.activity.GroupMemberSelActivity;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.LoginActivity;
import org.lanvavo.college.activity.SelOneActivity;
import org.lanvavo.college.activity.SendTaskActivityNew;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupFilesSize;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OSSFileMap;
import org.lanvavo.college.entity.RongPushInfo;
import org.lanvavo.college.entity.RongToken;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.mediaaccount.entity.TransmitMessage;
import org.lanvavo.college.messagearrive.ArriveMessageHandleUtil;
import org.lanvavo.college.messagearrive.ArriveMessageSendModeDialog;
import org.lanvavo.college.rongIM.RongCloudEvent;
import org.lanvavo.college.rongIM.fragment.ConversationExFragment;
import org.lanvavo.college.rongIM.model.RongEvent;
import org.lanvavo.college.rongIM.widget.LoadingDialog;
import org.lanvavo.college.rongIM.widget.provider.FileInputProviderEx;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.SpanablePopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 会话界面逻辑
 */
public class ChatActivity extends BaseFragmentActivity implements RongIMClient.RealTimeLocationListener {
    /**
     * Log tag used by the connect callbacks and the location error callback.
     */
    private String TAG = ChatActivity.class.getSimpleName();
    private ConversationExFragment fragment;
    private TextView mtext_title;
    private ImageButton mbackbtn, mrightinfobtn, mMemberbtn;
    private String mTargetId;  //目标 Id
    private String mEditText;
    /*讨论组成员 id 拼接的字符串*/
    private String mTargetIds;

    /**
     * Parsed from the upper-cased last path segment of the intent URI, for example
     * ".../conversation/group" gives GROUP; nearly every branch in this class keys on it.
     */
    private Conversation.ConversationType mConversationType;
    private IntentFilter mFilter;
    private final String TextTypingTitle = "对方正在输入...";
    private final String VoiceTypingTitle = "对方正在讲话...";
    public static final int SET_TARGETID_TITLE = 0;
    public static final int SET_TEXT_TYPING_TITLE = 1;
    public static final int SET_VOICE_TYPING_TITLE = 2;
    private boolean isDiscussion = false;
    /**
     * Set only when the URI carries isFromPush=true; while set, onKeyDown finishes on any key and
     * onBackPressed first opens FirstPageActivity, and both clear it.
     */
    private boolean isFromPush = false;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private GroupListDBClient mGroupClient;
    private Handler mHandler;
    /**
     * Result codes 1 to 6 sent back under this request code choose copy, delete, forward, make
     * task, recall or arrive-send in onActivityResult.
     */
    public static final int REQUEST_CODE_CONTEXT_MENU = 33;
    /**
     * 转发选择
     */
    public final static int CHAT_MESSAGE_FORWARD = 32;
    /**
     * Used by the mention listener to open the group member picker; the chosen user comes back in
     * onActivityResult as "seluser".
     */
    public static final int REQUEST_CODE_ATUSER = 100;
    /**
     * Created in onCreate before isPushMessage runs, because that method shows it while connecting
     * and reconnect's callbacks dismiss it.
     */
    private LoadingDialog mDialog;
    /**
     * Starts as the "title" query parameter; setGroupActionBar overwrites it with the group's
     * name, and it is then passed on as the group name to the home page and member list.
     */
    private String title;
    /*
     * 是否已经走了onresume
     */
    private boolean hasresumed = false;
    /**
     * Read from the local group table for this target and user in onCreate; stays 0 (same as
     * TYPE_GROUP) when no row is found.
     */
    int group_type = 0;
    public int startType = 0;
    /**
     * These three values are compared against group_type to pick the member screen and the "type"
     * extra for the group home page.
     */
    public final int TYPE_GROUP = 0;
    public final int TYPE_DEPARTMENT = 1;
    public final int TYPE_COMPANY = 2;
    private RelativeLayout mRealTimeBar;
    /**
     * Last known shared-location state; filled in setRealTime, on the first bar click if still
     * null, and on every onStatusChange.
     */
    private RealTimeLocationConstant.RealTimeLocationStatus currentLocationStatus;
    private TextView gg_title, gg_content;
    /**
     * Time of the last "@" inserted by the atuser broadcast; the mention listener ignores input
     * within 500 ms of it, so that inserted "@" does not open the member picker again.
     */
    private long longattime = 0;
    /**
     * Its OK result makes the arrive-send dialog reload its remaining count.
     */
    public static final int REQUEST_CODE_ARRIVE_RECHARGE = 202;

    @TargetApi(23)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_rong);
        ArriveMessageHandleUtil.getInstance().clearArriveList();
        mbackbtn = (ImageButton) findViewById(R.id.button_title_left);
        mrightinfobtn = (ImageButton) findViewById(R.id.button_title_right);
        mMemberbtn = (ImageButton) findViewById(R.id.button_title_right2);
        mtext_title = (TextView) findViewById(R.id.text_title);
        gonggaolay = findViewById(R.id.gonggaolay);
        gg_title = (TextView) findViewById(R.id.gg_title);
        gg_content = (TextView) findViewById(R.id.gg_content);

        mbackbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mrightinfobtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotohomepage();
            }
        });
        mMemberbtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotomemberlist();
            }
        });
        mMemberbtn.setVisibility(View.INVISIBLE);
        // Must exist before isPushMessage below, which may show it while the connection is made.
        mDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        // Without a data URI there is no target to open, so the screen stays empty and none of the
        // setup below runs.
        if (intent == null || intent.getData() == null)
            return;
        mTargetId = intent.getData().getQueryParameter("targetId");
        mConversationType = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
        title = intent.getData().getQueryParameter("title");
        from = intent.getData().getQueryParameter("from");
        // Defaults to 3 when "from" is missing or not a number; for example "from=abc" leaves 3
        // and "from=0" gives 0.
        integer = 3;
        try {
            integer = Integer.valueOf(from);
        } catch (NumberFormatException ex) {

        }
        mTargetIds = intent.getData().getQueryParameter("targetIds");
        // Adds the conversation fragment now, or after a connect when disconnected or from a push;
        // it relies on mConversationType and mTargetId parsed just above.
        isPushMessage(intent);
        setRealTime();
        // Registration is tied to the exact simple class name, so a subclass neither registers
        // nor, by the same test in onDestroy, unregisters.
        if ("ChatActivity".equals(getClass().getSimpleName())) {
            EventBus.getDefault().register(this);
        }
        // group_type is read here, before the mention listener and title-bar handlers below need
        // it.
        mGroupClient = GroupListDBClient.get(mappContext);
        Group group = mGroupClient.select(mTargetId, getCurrentUser().getId());
        if (group != null) {
            group_type = group.getGroup_type();
        }

        // Each of the four actions is routed to handleEvent; the receiver is removed in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.college.atuser");
        mFilter.addAction("org.lanvavo.college.chat.spanclick");
        mFilter.addAction("org.lanvavo.college.gg.read");
        mFilter.addAction("org.lanvavo.college.filedownload.success");
        mReceiver = new

                BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        handleEvent(intent);
                    }
                };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        //加载公告布局
        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            // Group chats always use origin 0, which is passed to the shared event helper.
            integer = 0;
            RongCloudEvent.getInstance().setCurrentFrom(integer);
            String myid = getCurrentUser().getId();
            gonggaodb = GongGaoDBClient.get(mappContext, myid);
            ArrayList<GongGao> gglist = gonggaodb.selectbygroup(myid, mTargetId);
            if (gglist != null && gglist.size() > 0) {
                // Only the last announcement in the list is considered; it is shown when its read
                // flag is the string "0", otherwise the strip is hidden.
                GongGao gg = gglist.get(gglist.size() - 1);
                if (gg.getis_read().equals("0")) {
                    set_gg_lay(gg, true);
                } else {
                    set_gg_lay(gg, false);
                }
            } else {
                set_gg_lay(null, false);
            }
            // Cached group size and its fetch time decide whether to ask the server again: a size
            // of 2000000000 or more refetches on every open, a size above 1147483648 refetches
            // only if more than 86400000 ms (24 h) passed, smaller sizes never refetch here; e.g.
            // 1500000000 last fetched 30 h ago triggers getGroupFileSize.
            String key = "groupsize_" + mTargetId;
            long s = Prefs.getLong(mappContext, key);
            if (s >= 2000000000L) {
                getGroupFileSize(mTargetId);
            } else if (s > 1147483648L) {
                key = "groupsizetime_" + mTargetId;
                long lastintime = Prefs.getLong(mappContext, key);
                long nowtime = System.currentTimeMillis();
                if (nowtime - lastintime > 1000 * 60 * 60 * 24) {
                    getGroupFileSize(mTargetId);
                }
            }
            // Typing "@" in a group input opens the member picker; returning true tells the
            // mention manager the input was handled here.
            RongMentionManager.getInstance().setMentionedInputListener(new IMentionedInputListener() {
                @Override
                public boolean onMentionedInput(Conversation.ConversationType conversationType, String targetId) {
                    long nowtime = System.currentTimeMillis();
                    // A negative difference (clock moved back) also lets the picker open; only
                    // input within 500 ms after a broadcast-inserted "@" is ignored.
                    if (nowtime - longattime < 0 || nowtime - longattime >= 500) {
                        Intent intent = new Intent(mappContext, GroupMemberSelActivity.class);
                        intent.putExtra("groupid", mTargetId);
                        intent.putExtra("type", group_type);
                        startActivityForResult(intent, REQUEST_CODE_ATUSER);
                        mEditText = targetId.toString();
                    }
                    return true;
                }
            });
            mrightinfobtn.setImageResource(R.drawable.chat_title_group);
        } else {
            mrightinfobtn.setImageResource(R.drawable.chat_title_person);
            // Outside groups the origin keeps 0 and maps any other value to 3, and is also saved
            // as "approve_from".
            integer = integer == 0 ? 0 : 3;
            Prefs.saveInt(mContext, "approve_from", integer);
            RongCloudEvent.getInstance().setCurrentFrom(integer);
            set_gg_lay(null, false);
        }
        /*申请录音权限*/
        RongContext.getInstance().setRequestPermissionListener(new RongIM.RequestPermissionsListener() {
            // Receives the permission list and request code from the IM library; only the first
            // permission is checked, and ActivityCompat.requestPermissions reuses the same code,
            // so the answer arrives in onRequestPermissionsResult.
            @Override
            public void onPermissionRequest(String[] permissions, int requestCode) {
                if (ContextCompat.checkSelfPermission(mContext, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(mContext, permissions, requestCode);
                } else {
                    ToastUtils.showLongToast(mContext, "没有录音权限!");
                }
            }
        });
        // Runs after group_type and the announcement strip are set, since the group branch shows
        // the member button and may rename the title.
        setActionBarTitle(mConversationType, mTargetId);
        Prefs.saveString(mContext, "myuserid", getCurrentUser().getId());
        // A file path handed over by another screen is sent immediately as a file message and
        // recorded in the local file index under the current user.
        String send_file_path = getIntent().getStringExtra("send_file_path");
        if (!isNull(send_file_path)) {
            FileInputProviderEx fileInputProvider = new FileInputProviderEx(RongContext.getInstance());
            FileMessage content = FileMessage.obtain(Uri.parse("file://" + send_file_path));
            if (content != null) {
                // Type is the text after the last dot of the file name: "/sdcard/doc/report.pdf"
                // gives "pdf"; ".bashrc" (dot at index 0) and "readme" give null.
                int index = send_file_path.lastIndexOf("/");
                String firstname = send_file_path.substring(index + 1);
                index = firstname.lastIndexOf('.');
                String type = null;
                if (index > 0) {
                    type = firstname.substring(index + 1);
                }
                content.setType(type);
                fileInputProvider.sendMediaMessage(Message.obtain(mTargetId, mConversationType, content), null, null);
                FileIndexer.getInstance(getApplication()).addFile(send_file_path, getCurrentUser().getId(), true);
            }
        }
        /*取消该会话的推送通知*/
        int c_notify_id = 0;
        // Notification id is the numeric target id, negated for groups: target "42" cancels 42 in
        // a private chat and -42 in a group; a non-numeric id leaves 0 and nothing is cancelled or
        // deleted.
        try {
            c_notify_id = Integer.parseInt(mTargetId);
        } catch (NumberFormatException ex) {
        }
        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            c_notify_id = 0 - c_notify_id;
        }
        if (c_notify_id != 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(c_notify_id);
            // Stored push records for this target are removed together with the notification.
            LitePal.deleteAll(RongPushInfo.class, "targetId = ?", mTargetId);
        }

        // Set by a share flow; shows the auto-closing success dialog with the share-completed
        // text.
        if (getIntent().getBooleanExtra("isFromShareLink", false)) {
            success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
        }
        // When no user info is cached or known locally, it is requested from the server and the
        // reply refreshes the IM cache in callBackForServerSucess case 113; one fixed target id
        // also gets a locally built entry with a fixed avatar and the URI title.
        if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(mTargetId);
            if (userInfo == null) {
                userInfo = getApplicationContext().findUserById(mTargetId);
            }
            if (userInfo == null) {
                getDdUserInfo(mTargetId);
                if ("1007009".equals(mTargetId)) {
                    Uri photo = isNull("http://cdn.example/avatar/system_1007009.jpg?x-oss-process=style/avatar") ? null : Uri.parse("http://cdn.example/avatar/system_1007009.jpg?x-oss-process=style/avatar");
                    userInfo = new UserInfo(mTargetId, title, photo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 100 is the audio permission; denial only shows a toast, so voice input stays
        // unavailable until enabled in settings.
        if (requestCode == 100) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            }
        } else if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent();
                i.setClass(this, TakingPicturesActivity.class);
                startActivityForResult(i, 24);
            } else {
                ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的拍照权限，请在安全设置中开启!");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Dispatches the local broadcasts registered in onCreate; every branch assumes
     * mConversationType was parsed, so it is only meaningful after a successful onCreate.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        if ("org.lanvavo.college.atuser".equals(action)) {
            if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
                // Only inserts the mention while the input bar is in edit mode; longattime is set
                // before the insert so the mention listener ignores this "@".
                if (fragment.isInEditMode()) {
                    EditText editText = fragment.getmRongExtension().getInputEditText();
                    int index = editText.getSelectionStart();
                    longattime = System.currentTimeMillis();
                    editText.getEditableText().insert(index, "@");
                    // Cursor moves past the new "@" so the mention manager sees it right before
                    // the caret.
                    editText.setSelection(index + 1);
                    UserInfo userInfo = intent.getParcelableExtra("atuser");
                    RongMentionManager.getInstance().mentionMember(userInfo);
                }
            }
        } else if ("org.lanvavo.college.chat.spanclick".equals(action)) {
            handlerSpanable(intent.getStringExtra("spantxt"));
        } else if ("org.lanvavo.college.mygrouplist".equals(action)) {
            log_w("org.lanvavo.college.mygrouplist  ---");
            if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
                ArrayList<Group> list = intent.getParcelableArrayListExtra("grouplist");
                boolean hasgroup = false;
                if (list != null && list.size() > 0) {
                    for (Group g : list) {
                        if (g.getGroup_id().equals(mTargetId)) {
                            hasgroup = true;
                            break;
                        }
                    }
                    if (hasgroup) {
                        mMemberbtn.setVisibility(View.VISIBLE);
                        mrightinfobtn.setVisibility(View.VISIBLE);
                    } else {
                        mMemberbtn.setVisibility(View.INVISIBLE);
                        mrightinfobtn.setVisibility(View.INVISIBLE);
                    }
                } else {
                    mMemberbtn.setVisibility(View.INVISIBLE);
                    mrightinfobtn.setVisibility(View.INVISIBLE);
                }
            }
        } else if ("org.lanvavo.college.gg.read".equals(action)) {
            // Hides the strip only when the read announcement is the one currently shown; 0 is
            // used when the extra is missing.
            int ggid = intent.getIntExtra("ggid", 0);
            if (showgg != null && showgg.id == ggid)
                set_gg_lay(showgg, false);
        } else if ("org.lanvavo.college.filedownload.success".equals(action)) {
            Message message = intent.getParcelableExtra("message");
            String local_path = intent.getStringExtra("local_path");
            //保存文件接收信息
            MessageContent content = message.getContent();
            if (content instanceof FileMessage) {
                FileMessage file = (FileMessage) content;
                file.setLocalPath(Uri.parse(local_path));
                EventBus.getDefault().post(message);
                EventBus.getDefault().post(new Event.FileMessageEvent(message, 100, 100, null));
                // Key joins message id and UID, e.g. "Rong_File_msg_15_UID_abc"; it maps the
                // message to its downloaded file path.
                String key = "Rong_File_msg_" + message.getMessageId() + "_UID_" + message.getUId();
                Prefs.saveString(mappContext, key, local_path);
                if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
                    String target = message.getTargetId();
                    String name = file.getName();
                    getApplicationContext().receive_file_after(target, name);
                }
                //保存oss文件相关信息
                String oss_md5 = "";
                // MD5 stays the empty string if hashing fails; the record is still saved.
                try {
                    oss_md5 = BinaryUtil.calculateBase64Md5(local_path);
                } catch (Exception e) {
                }
                OSSFileMap down_map = new OSSFileMap();
                down_map.setLocal_path(local_path);
                down_map.setFile_md5(oss_md5);
                down_map.setOss_path(file.getFileUrl().toString());
                down_map.setType(1);//1 下载文件
                down_map.setSender_name(getSenderName(file.getUserInfo(), message));
                long sent_time = message.getSentTime();
                // Sent times below 100000 ms are treated as unset and replaced with the current
                // time.
                if (sent_time < 100000) {
                    sent_time = System.currentTimeMillis();
                }
                down_map.setUpload_time(sent_time);
                down_map.setFile_size(file.getSize());
                down_map.setFile_name(file.getName());
                down_map.save();
            }
        }
    }

    /**
     * Looks the user up by id as both keyword and uid, first page; request id 113 is matched in
     * callBackForServerSucess.
     */
    private void getDdUserInfo(String id) {
        String subUrl = "system_service.php?action=get_user_list";
        String url = addSysWebService(subUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("keyword", id);
        params.put("uid", id);
        params.put("page", "0");
        HttpRequest req = new HttpRequest(113, url, params) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new MResult<SimpleUser>(jo) {
                    @Override
                    public SimpleUser parse(JSONObject jo) throws RequestException {
                        return new SimpleUser(jo);
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    /**
     * Prefers the user info on the file message, then the IM cache by sender id; returns "" when
     * neither has one.
     */
    private String getSenderName(UserInfo userInfo, Message message) {
        String name = "";
        if (userInfo == null) {
            UserInfo user = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
            if (user != null) {
                name = user.getName();
            }
        } else {
            name = userInfo.getName();
        }
        return name;
    }

    /**
     * Group chats open the group home page with a type extra equal to group_type (0, 1 or 2);
     * other group_type values send no type. Private chats open the user's page with the parsed
     * origin.
     */
    private void gotohomepage() {
        if (mConversationType.equals(Conversation.ConversationType.GROUP)) {
            Intent intent = new Intent(this, GroupHomePageActivity.class);
            if (group_type == TYPE_GROUP) {
                intent.putExtra("type", 0);
            } else if (group_type == TYPE_COMPANY) {
                intent.putExtra("type", 2);
            } else if (group_type == TYPE_DEPARTMENT) {
                intent.putExtra("type", 1);
            }
            intent.putExtra("groupnamestr", title);
            intent.putExtra("groupidstr", mTargetId);
            intent.putExtra("from", 0);
            startActivity(intent);
            MobclickAgent.onEvent(mappContext, "workgroup_chat_homepage");
        } else if (mConversationType.equals(Conversation.ConversationType.PRIVATE)) {
            Intent intent = new Intent(this, HomePageActivity.class);
            intent.putExtra("useridstr", mTargetId);
            intent.putExtra("from", integer);
            startActivity(intent);
            MobclickAgent.onEvent(mappContext, "user_chat_userpage");
        }
    }

    /**
     * Plain groups get a minimal Group built from id and title; other types load the stored Group
     * and, when the current user's membership row exists, its admin flag.
     */
    private void gotomemberlist() {
        if (group_type == TYPE_GROUP) {
            Intent intent = new Intent(this, GroupMemberActivity.class);
            intent.putExtra("groupidstr", mTargetId);
            intent.putExtra("groupinfo", new Group(mTargetId, title, null, null, "", null, null, null, null, null, null));
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, CompanyMemberActivity.class);
            intent.putExtra("groupidstr", mTargetId);
            intent.putExtra("groupinfo", GroupListDBClient.get(mContext).select(mTargetId, getCurrentUser().getId()));
            intent.putExtra("type", group_type);
            SimpleUser sp = AllUserDBClient.get(mContext, getCurrentUser().getId()).getGroupUser(getCurrentUser().getId(), mTargetId);
            if (sp != null) {
                intent.putExtra("admin_flag", sp.getadmin_flag());
            }
            startActivity(intent);
        }
        MobclickAgent.onEvent(mappContext, "workgroup_chat_member_list");
    }

    /**
     * Builds a fixed sample payload and serializes it with Gson.
     */
    private String getExtra() {
        TransmitMessage transmitMessage = new TransmitMessage();
        transmitMessage.setContent("11111111111");
        transmitMessage.setTitle("12313");
        transmitMessage.setImgUrl("");
        Gson gson = new Gson();
        return gson.toJson(transmitMessage);
    }

    /**
     * The same conversation reuses this screen; a different target or type finishes it and starts
     * a fresh one with the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null && intent.getData() != null) {
            Conversation.ConversationType type = Conversation.ConversationType.valueOf(intent.getData().getLastPathSegment().toUpperCase(Locale.getDefault()));
            String targetId = intent.getData().getQueryParameter("targetId");
            if (targetId.equals(mTargetId) && mConversationType == type) {
                super.onNewIntent(intent);
            } else {
                finish();
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on the first resume; for groups it clears the stored "@ in this group" flag
        // for this group and user.
        if (!hasresumed) {
            if (Conversation.ConversationType.GROUP.equals(mConversationType)) {
                String key = "atgroup_" + mTargetId + "_" + getCurrentUser().getId();
                Prefs.saveBoolean(mContext, key, false);
            }
            hasresumed = true;
        }
    }

    Integer integer;
    private String from;

    /**
     * Picks how the fragment gets added: a "rong" URI with isFromPush=true connects first;
     * otherwise a DISCONNECTED status connects first and any other status adds the fragment
     * directly.
     */
    private void isPushMessage(Intent intent) {
        if (intent == null || intent.getData() == null)
            return;
        /**推送过来的通知消息 intent.getData().getScheme() scheme = "rong"**/
        if (intent.getData().getScheme().equals("rong") && intent.getData().getQueryParameter("isFromPush") != null) {
            /**判断是否为push 通知**/
            String pushFlag = intent.getData().getQueryParameter("isFromPush");
            if (pushFlag.equals("true")) {
                // The push id is read but not used further in this method.
                String id = intent.getData().getQueryParameter("pushId");
                if (mDialog != null && !mDialog.isShowing()) {
                    mDialog.show();
                }
                isFromPush = true;
                enterActivity();
            } else {
                if (RongIM.getInstance().getCurrentConnectionStatus().equals(
                        RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                    }
                    enterActivity();
                } else {
                    enterFragment(mConversationType, mTargetId);
                }
            }
        } else if (RongIM.getInstance().getCurrentConnectionStatus().equals(
                RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            if (mDialog != null && !mDialog.isShowing()) {
                mDialog.show();
            }
            enterActivity();
        } else {
            enterFragment(mConversationType, mTargetId);
        }
    }

    /**
     * 判断,连接融云服务器
     */
    private void enterActivity() {
        // A token equal to "default" sends the user to login and closes this screen; any other
        // value is used to connect.
        String token = getCurrentUser().getRc_token();
        if (token.equals("default")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            reconnect(token);
        }
    }

    /**
     * Only onSuccess adds the conversation fragment; onError just hides the loading dialog and
     * onTokenIncorrect only logs, so the screen stays without a conversation in those cases.
     */
    private void reconnect(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误。
             */
            @Override
            public void onTokenIncorrect() {
                Log.e(TAG, "---onTokenIncorrect--");
            }

            /**
             * 连接融云成功
             *
             * @param userid 当前token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                Log.i(TAG, "---onSuccess--" + userid);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                //刷新会话界面
                enterFragment(mConversationType, mTargetId);
            }

            /**
             * 连接融云失败
             *
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e(TAG, "---onError--" + errorCode);
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
    }

    private void enterFragment(Conversation.ConversationType mConversationType, String mTargetId) {

        Log.e(TAG, "------------enterFragment--------");
        fragment = new ConversationExFragment();
        Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(mConversationType.getName().toLowerCase())
                .appendQueryParameter("targetId", mTargetId).build();
        fragment.setUri(uri);
        FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
        transaction2.add(R.id.rong_content, fragment);
        transaction2.commitAllowingStateLoss();
    }

    /**
     * 设置 actionBar title。
     */

    private void setActionBarTitle(Conversation.ConversationType conversationType, final String targetId) {

        // Private chats fall back to the URI title when lookup found no name; groups also reveal
        // the member button.
        if (conversationType == null)
            return;

        if (conversationType.equals(Conversation.ConversationType.PRIVATE)) {
            setPrivateActionBar(targetId);
            if (mtext_title.getText().length() == 0) {
                if (!isNull(title)) {
                    mtext_title.setText(title);
                    Prefs.saveString(mContext, "privateChatName", title);
                }
            }
        } else if (conversationType.equals(Conversation.ConversationType.GROUP)) {
            setGroupActionBar(targetId);
            if (mtext_title.getText().length() == 0) {
                if (!isNull(title))
                    mtext_title.setText(title);
            }
            mMemberbtn.setVisibility(View.VISIBLE);
        } else if (conversationType.equals(Conversation.ConversationType.DISCUSSION)) {
            /*当 type 为 DISCUSSION 时 targetId 为讨论组 id ，而 mTargetIds 为讨论组内用户 id 拼接的字符串。*/
            setDiscussionActionBar(targetId, mTargetIds);
        } else if (conversationType.equals(Conversation.ConversationType.CHATROOM)) {
            mtext_title.setText(title);
        } else if (conversationType.equals(Conversation.ConversationType.SYSTEM) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
        } else if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE)) {
            setPublicServiceActionBar(targetId);
        } else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            // A missing saved service nickname falls back to the built-in default; the info button
            // is hidden for this type.
            String service_nickname = Prefs.getString(this, "sys_service_nickname");
            if (service_nickname == null) {
                mtext_title.setText("小助萌萌哒");
            } else {
                mtext_title.setText(service_nickname);
            }
            mrightinfobtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Group info comes from the IM cache, then the application; company groups (type 2) with a
     * short name show that short name instead.
     */
    private void setGroupActionBar(String targetId) {
        if (targetId == null)
            return;
        io.rong.imlib.model.Group groupInfo = RongUserInfoManager.getInstance().getGroupInfo(targetId);
        if (groupInfo == null) {
            groupInfo = this.getApplicationContext().findGroupById(targetId);
        }

        Group group = GroupListDBClient.get(mContext).select(targetId, getCurrentUser().getId());
        if (group != null) {
            if (group.getGroup_type() == 2) {
                String gname = group.getShort_name();
                if (groupInfo != null && !isNull(gname)) {
                    groupInfo.setName(gname);
                }
            }
        }
        // The found group and origin are registered with the shared event helper, and title
        // becomes the group's name for later screens.
        if (groupInfo != null) {
            RongCloudEvent.getInstance().setCurrentGroup(groupInfo);
            RongCloudEvent.getInstance().setCurrentFrom(integer);

            if (groupInfo == null) {
                mtext_title.setText("");
            } else {
                title = groupInfo.getName();

                mtext_title.setText(groupInfo.getName());
            }
        }
    }

    private void setPublicServiceActionBar(String targetId) {
    }

    private void setDiscussionActionBar(String targetId, String DiscussionIds) {
    }

    private void setDiscussionName(String discusionName) {
    }

    /**
     * The display name is replaced by the first note name whose uid matches; the result is also
     * saved as "privateChatName", or "" when the user is unknown.
     */
    private void setPrivateActionBar(String targetId) {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(targetId);
        if (userInfo == null) {
            userInfo = this.getApplicationContext().findUserById(targetId);
        }
        if (userInfo == null) {
            mtext_title.setText("");
            Prefs.saveString(mContext, "privateChatName", "");
        } else {
            //会话界面 显示聊天人的备注名
            ArrayList<NoteName> namelist = getApplicationContext().getnote_names();
            String username = userInfo.getName();
            String uid = userInfo.getUserId();
            if (namelist != null && namelist.size() > 0) {
                for (NoteName n : namelist) {
                    if (n.getuid().equals(uid)) {
                        username = n.getnote_name();
                        break;
                    }
                }
            }
            mtext_title.setText(username);
            Prefs.saveString(mContext, "privateChatName", username);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A back key may raise the quit-sharing dialog before the push check below runs.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            closeRealTimeLocation();
        }
        // When opened from a push, any key press finishes the screen and is consumed.
        if (isFromPush) {
            isFromPush = false;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void enterSettingActivity() {
        if (mConversationType == Conversation.ConversationType.PUBLIC_SERVICE
                || mConversationType == Conversation.ConversationType.APP_PUBLIC_SERVICE) {
            RongIM.getInstance().startPublicServiceProfile(this, mConversationType, mTargetId);
        } else {
            if (!TextUtils.isEmpty(mTargetIds)) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.getFragments().get(0);
                UriFragment uFragment = (UriFragment) fragment;
                mTargetId = uFragment.getUri().getQueryParameter("targetId");
            }
            Uri uri = Uri.parse("demo://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationSetting")
                    .appendPath(mConversationType.getName())
                    .appendQueryParameter("targetId", mTargetId).build();
            Intent in = new Intent("android.intent.action.VIEW");
            in.setData(uri);
            startActivity(in);
        }
    }

    @Override
    protected boolean onKeyBack() {
        // An open link popup is closed first; otherwise back is handled normally.
        if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
            mSpanPopupMenu.dimiss();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes map to actions on the long-pressed message: 1 copy text, 2 delete, 3 pick a
        // forward target, 4 make a task, 5 recall, 6 arrive-send.
        if (requestCode == REQUEST_CODE_CONTEXT_MENU && data != null) {
            Message message = (Message) data.getParcelableExtra("message");
            switch (resultCode) {
                case 1:// 复制
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    TextMessage textMessage = (TextMessage) message.getContent();
                    clipboard.setText(textMessage.getContent());
                    break;
                case 2:// 删除
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                    break;
                case 3:
                    Intent intent = new Intent(this, SelOneActivity.class);
                    intent.putExtra("forward_msg", message.getContent());
                    startActivityForResult(intent, CHAT_MESSAGE_FORWARD);
                    break;
                case 4:
                    TurnToTask(message);
                    break;
                case 5:
                    // Recall is allowed up to 120000 ms after sending, with the server clock
                    // offset removed: now 1000000, offset 5000, sent 900000 gives 95000, so the
                    // message is recalled; above 120000 a dialog is shown.
                    long recallHave = RongIM.getInstance().getDeltaTime();
                    long recallNeed = 120000;
                    if (System.currentTimeMillis() - recallHave - message.getSentTime() <= recallNeed) {
                        RongIM.getInstance().recallMessage(message);
                    } else {
                        recall_dialog();
                    }
                    break;
                case 6:
                    BaseUtil.setUmengEvent(mContext, "bida_singleiwarn");
                    // When the arrive feature is disabled, the return also skips every request
                    // branch below.
                    if (!BaseUtil.getArriveStatus(mContext)) {
                        Toast.makeText(mContext, "因违规使用次数过多，功能被禁止使用", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    ArrayList<SimpleUser> mPeopleList = new ArrayList<>();
                    mPeopleList.add(new SimpleUser(message.getTargetId(), "", ""));
                    ArriveMessageSendModeDialog.
                            getInstance(ChatActivity.this).sendMessageDialog(ChatActivity.this).
                            setMessageContent(((TextMessage) message.getContent()).getContent()).
                            setNoReadPeopleList(mPeopleList).
                            setInfo_type(0).
                            setConversationMessage(message);
                    break;
            }
        }
        // Builds the mention from the picked user's client id, nickname and avatar, then toggles
        // the soft keyboard.
        if (requestCode == REQUEST_CODE_ATUSER && resultCode == RESULT_OK) {
            if (data != null) {
                SimpleUser sp = data.getParcelableExtra("seluser");
                Uri photo = null;
                if (!isNull(sp.getAvatar())) {
                    photo = Uri.parse(sp.getAvatar());
                }
                UserInfo userInfo = new UserInfo(sp.getClient_id(), sp.getNickname(), photo);
                RongMentionManager.getInstance().mentionMember(userInfo);
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } else if (requestCode == CHAT_MESSAGE_FORWARD && resultCode == RESULT_OK) {
            Group gp = (Group) data.getParcelableExtra("selgroup");
            SimpleUser sp = (SimpleUser) data.getParcelableExtra("seluser");
            // The forwarded content is marked as sent by the current user; a picked group and a
            // picked user each get a copy, and success is shown whenever content was returned.
            MessageContent messageModel = (MessageContent) data.getParcelableExtra("messageItem");
            // The sender info is set to the current user before forwarding.
            if (messageModel != null) {
                messageModel.setUserInfo(
                        RongUserInfoManager.getInstance().getUserInfo(getCurrentUser().getId()));
                ForwardOrShareMessagecontent provider = new ForwardOrShareMessagecontent(this, true);
                if (gp != null)
                    provider.onMessageForwardOrShare(messageModel, gp, getCurrentUser().getNickname());
                if (sp != null)
                    provider.onMessageForwardOrShare(messageModel, sp, getCurrentUser().getNickname());
                ToastUtils.showLongToastRes(this, R.string.forward_message_success);
            }
        } else if (requestCode == 24 && resultCode == RESULT_OK) {
            // Camera results: content URIs are resolved to file paths in PublishRunnable, file
            // URIs are sent as is, and a multi-result list is published one by one, all on the IM
            // background executor.
            if (data.getData() != null && "content".equals(data.getData().getScheme())) {
                RongContext.getInstance().executorBackground(new PublishRunnable(data.getData()));
            } else if (data.getData() != null && "file".equals(data.getData().getScheme())) {
                RongContext.getInstance().executorBackground(new PublicLocationRunnable(data.getData()));
            } else if (data.hasExtra("android.intent.extra.RETURN_RESULT")) {
                ArrayList<Uri> uris = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
                for (Uri uri : uris) {
                    RongContext.getInstance().executorBackground(new PublishRunnable(uri));
                }
            }
        } else if (requestCode == 44 && resultCode == RESULT_OK) {
        } else if (requestCode == REQUEST_CODE_ARRIVE_RECHARGE && resultCode == RESULT_OK) {
            // Reloads the remaining arrive count after a recharge.
            ArriveMessageSendModeDialog.getInstance(mContext).freshArriveNumber(mContext);
        }
    }

    /**
     * Private chats pass the partner's id, name and avatar (empty when unknown) with entry "7" and
     * chat_type 1; groups pass group id, name and avatar with entry "8" and chat_type 2; other
     * types send only the text with chat_type 0.
     */
    private void TurnToTask(Message message) {
        String contentstr = ((TextMessage) message.getContent()).getContent();
        Intent intent = new Intent(mappContext, SendTaskActivityNew.class);
        int chat_type = 0;
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            UserInfo sp = RongUserInfoManager.getInstance().getUserInfo(message.getTargetId());
            if (sp == null) {
                sp = getApplicationContext().findUserById(message.getTargetId());
            }
            String avatar = "";
            // Without cached or local user info, the name and avatar are sent empty.
            Uri p = sp == null ? null : sp.getPortraitUri();
            if (p != null) {
                avatar = p.toString();
            }
            intent.putExtra("forresult", true);
            intent.putExtra("sendtota", true);
            intent.putExtra("sendtouserid", message.getTargetId());
            intent.putExtra("sendtousername", sp == null ? "" : sp.getName());
            intent.putExtra("sendtouseravatar", avatar);
            intent.putExtra("entry", "7");
            chat_type = 1;
        } else if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            io.rong.imlib.model.Group gp = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
            String avatar = "";
            Uri p = gp.getPortraitUri();
            if (p != null) {
                avatar = p.toString();
            }
            intent.putExtra("forresult", true);
            intent.putExtra("sendtogroup", true);
            intent.putExtra("groupid", message.getTargetId());
            intent.putExtra("groupname", gp.getName());
            intent.putExtra("groupavatar", avatar);
            intent.putExtra("entry", "8");
            chat_type = 2;
        }
        intent.putExtra("contentstr", contentstr);
        intent.putExtra("chat_type", chat_type);
        intent.putExtra("chat_targetId", mTargetId);
        startActivity(intent);
    }


    /**
     * Runs off the main thread; resolves a content URI to its DATA file path and sends it as an
     * image, doing nothing when the query returns no rows.
     */
    class PublishRunnable implements Runnable {
        Uri mUri;

        public PublishRunnable(Uri uri) {
            mUri = uri;
        }


        @Override
        public void run() {
            Cursor cursor = ChatActivity.this.mContext.getContentResolver()
                    .query(mUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
            } else {
                cursor.moveToFirst();
                // Only the first row is used; the cursor is closed before sending.
                Uri uri = Uri.parse("file://" + cursor.getString(0));
                cursor.close();
                sendImage(uri);
            }
        }
    }

    /**
     * Sends an already-file URI directly, skipping the media-store lookup.
     */
    class PublicLocationRunnable implements Runnable {
        Uri mUri;

        public PublicLocationRunnable(Uri uri) {
            mUri = uri;
        }

        @Override
        public void run() {
            sendImage(mUri);
        }
    }


    /**
     * Wires the location bar and subscribes this activity to location updates only when starting
     * returns SUCCESS or IS_ON_GOING for this conversation.
     */
    private void setRealTime() {
        mRealTimeBar = (RelativeLayout) findViewById(R.id.layout);
        mRealTimeBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the state on first click if no status change has been delivered yet.
                if (currentLocationStatus == null) {
                    currentLocationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
                }
                if (currentLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING) {

                } else if (currentLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                    // Incoming sharing offers to join; on confirm an idle or unknown state starts
                    // sharing, any other state joins.
                    final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("", "加入位置共享", "取消", "加入");

                    alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
                        @Override
                        public void onDialogPositiveClick(AlterDialogFragment dialog) {
                            RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
                            if (status == null || status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
                                startRealTimeLocation();
                            } else {
                                joinRealTimeLocation();
                            }
                        }

                        @Override
                        public void onDialogNegativeClick(AlterDialogFragment dialog) {
                            alterDialogFragment.dismiss();
                        }
                    });
                    alterDialogFragment.show(getSupportFragmentManager());
                } else {

                }
            }
        });
        if (!TextUtils.isEmpty(mTargetId) && mConversationType != null) {
            RealTimeLocationConstant.RealTimeLocationErrorCode code = RongIMClient.getInstance().getRealTimeLocation(mConversationType, mTargetId);
            if (code == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS
                    || code == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_IS_ON_GOING) {
                RongIMClient.getInstance().addRealTimeLocationListener(mConversationType, mTargetId, this);
                currentLocationStatus = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
                if (currentLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {

                }
            }
        }

    }

    private void startRealTimeLocation() {

    }

    private void joinRealTimeLocation() {

    }

    @Override
    public void onBackPressed() {
        // With exactly one back-stack entry, an active share may ask for confirmation before
        // leaving.
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            closeRealTimeLocation();
        }
        // The fragment may consume back itself; otherwise the screen finishes, opening the first
        // page first when launched from a push.
        if (fragment == null || !fragment.onBackPressed()) {
            if (isFromPush) {
                isFromPush = false;
                startActivity(new Intent(this, FirstPageActivity.class));
            }
            finish();
        }

    }

    /**
     * Returns false when there is nothing to confirm: no target, or state idle or incoming;
     * otherwise it shows a dialog whose yes quits sharing and finishes, and returns true.
     */
    private boolean closeRealTimeLocation() {
        if (mConversationType == null || TextUtils.isEmpty(mTargetId)) {
            return false;
        }

        if (mConversationType != null && !TextUtils.isEmpty(mTargetId)) {
            RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(mConversationType, mTargetId);
            if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE || status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                return false;
            }
        }

        final AlterDialogFragment alterDialogFragment = AlterDialogFragment.newInstance("提示", "退出当前页面将会终止实时位置共享,确定退出？", "否", "是");
        alterDialogFragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
            @Override
            public void onDialogPositiveClick(AlterDialogFragment dialog) {
                RongIMClient.getInstance().quitRealTimeLocation(mConversationType, mTargetId);
                finish();
            }

            @Override
            public void onDialogNegativeClick(AlterDialogFragment dialog) {
                alterDialogFragment.dismiss();
            }
        });
        alterDialogFragment.show(getSupportFragmentManager());

        return true;
    }

    /**
     * 文件消息下载完成后通知界面刷新
     *
     * @param event
     */
    public final void onEventMainThread(Event.FileMessageEvent event) {
        // Reposts the message only for a received file in this conversation with a saved id and
        // 100% progress, so the list redraws it as complete.
        Message message = event.getMessage();
        RLog.d("ConversationFragment", "FileMessageEvent message : " + message.getMessageId() + ", " + message.getObjectName() + ", " + message.getSentStatus());
        if (mTargetId.equals(message.getTargetId())
                && mConversationType.equals(message.getConversationType())
                && message.getMessageId() > 0
                && message.getContent() instanceof FileMessage
                && message.getMessageDirection() == Message.MessageDirection.RECEIVE
                && event.getProgress() == 100) {
            EventBus.getDefault().post(message);
        }
    }

    /**
     * 本地用户加入实时位置共享
     *
     * @param event
     */
    public void onEventMainThread(RongEvent.RealTimeLocationMySelfJoinEvent event) {
        // Treats the local user's own join like any participant join.
        onParticipantsJoin(RongIM.getInstance().getCurrentUserId());
    }

    private void hideRealTimeBar() {
        if (mRealTimeBar != null) {
            mRealTimeBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Same name test as onCreate, so registration and removal stay paired.
        if ("ChatActivity".equals(getClass().getSimpleName())) {
            EventBus.getDefault().unregister(this);
        }
        // Clears the typing listener and local receiver before the base class teardown; the arrive
        // dialog singleton also drops its view.
        RongIMClient.setTypingStatusListener(null);
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        ArriveMessageSendModeDialog.getInstance(this).destoryView();
        super.onDestroy();
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // Ids match the requests built here: 267 token fetch, 113 user lookup, 288 group file
        // size.
        switch (request.getId()) {
            case 267: {
                // A returned token immediately starts a new connect, which adds the fragment on
                // success.
                RongToken rc = ((MResult<RongToken>) result).getObjects().get(0);
                if (rc != null) {
                    String token = rc.getrc_token();
                    reconnect(token);
                }
            }
            break;
            case 113: {
                ArrayList<SimpleUser> ulist = ((MResult<SimpleUser>) result).getObjects();
                if (ulist != null && ulist.size() > 0) {
                    SimpleUser sp = ulist.get(0);
                    String pimg = sp.getAvatar();
                    Uri photo = null;
                    if (!isNull(pimg)) {
                        // Avatar paths without an "http" prefix are joined to the image host base;
                        // the first user returned refreshes the IM cache.
                        if (!pimg.startsWith("http")) {
                            String photourl = "http://cdn.example/" + pimg;
                            photo = Uri.parse(photourl);
                        } else {
                            photo = Uri.parse(pimg);
                        }
                    }
                    UserInfo userInfo = new UserInfo(sp.getClient_id(), sp.getNickname(), photo);
                    RongIM.getInstance().refreshUserInfoCache(userInfo);
                }
            }
            break;
            case 288: {
                GroupFilesSize p = ((MResult<GroupFilesSize>) result).getObjects().get(0);
                if (p != null) {
                    // Stores the parsed size and the fetch time, the two values onCreate reads to
                    // decide the next fetch; a non-numeric size stores nothing.
                    String size = p.getSize();
                    try {
                        long s = Long.parseLong(size);
                        String key = "groupsize_" + mTargetId;
                        Prefs.saveLong(mappContext, key, s);
                        key = "groupsizetime_" + mTargetId;
                        Prefs.saveLong(mappContext, key, System.currentTimeMillis());
                    } catch (NumberFormatException ex) {
                    }
                }
            }
            break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }

    @Override
    public void onStatusChange(RealTimeLocationConstant.RealTimeLocationStatus realTimeLocationStatus) {
        // The new state is cached and posted so other views can follow it; IDLE also hides the
        // bar.
        currentLocationStatus = realTimeLocationStatus;
        EventBus.getDefault().post(realTimeLocationStatus);

        if (realTimeLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
            hideRealTimeBar();
            // A "sharing ended" notice is inserted locally only when the state query still returns
            // SUCCESS.
            if (RongIMClient.getInstance().getRealTimeLocation(mConversationType, mTargetId) == RealTimeLocationConstant.RealTimeLocationErrorCode.RC_REAL_TIME_LOCATION_SUCCESS) {
                RongIM.getInstance().insertMessage(mConversationType, mTargetId, RongIM.getInstance().getCurrentUserId(), InformationNotificationMessage.obtain("位置共享已结束"));
            }
        } else if (realTimeLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_OUTGOING) {

        } else if (realTimeLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {

        } else if (realTimeLocationStatus == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_CONNECTED) {

        }
    }

    @Override
    public void onReceiveLocation(double latitude, double longitude, String userId) {
        // Location updates are forwarded as events carrying user id and coordinates.
        EventBus.getDefault().post(RongEvent.RealTimeLocationReceiveEvent.obtain(userId, latitude, longitude));
    }

    @Override
    public void onReceiveLocationWithType(double v, double v1, RealTimeLocationType realTimeLocationType, String s) {

    }

    @Override
    public void onParticipantsJoin(String userId) {
        EventBus.getDefault().post(RongEvent.RealTimeLocationJoinEvent.obtain(userId));
        if (RongIMClient.getInstance().getCurrentUserId().equals(userId)) {
        }
    }

    @Override
    public void onParticipantsQuit(String userId) {
        EventBus.getDefault().post(RongEvent.RealTimeLocationQuitEvent.obtain(userId));
    }

    @Override
    public void onError(RealTimeLocationConstant.RealTimeLocationErrorCode realTimeLocationErrorCode) {
        Log.e(TAG, "onError:---" + realTimeLocationErrorCode);
    }

    /**
     * Opens the tapped announcement's detail screen and hides the strip.
     */
    private void gotogonggaoinfo(View v) {
        GongGao gg = (GongGao) v.getTag();
        Intent intent = new Intent(this, GongGaoInfoActivity.class);
        intent.putExtra("id", gg.getid());
        intent.putExtra("groupid", gg.getworkgroup_id());
        startActivity(intent);
        set_gg_lay(gg, false);
    }

    /**
     * Shows the strip with title and content and keeps the announcement in the tag and in showgg,
     * which the read broadcast compares against; false only hides it.
     */
    private void set_gg_lay(GongGao gg, boolean v) {
        if (v) {
            gonggaolay.setVisibility(View.VISIBLE);
            gg_title.setText("【公告】" + gg.gettitle());
            gg_content.setText(gg.getcontent());
            gonggaolay.setOnClickListener(ggOnClickLiserner);
            gonggaolay.setTag(gg);
            showgg = gg;
        } else {
            gonggaolay.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener ggOnClickLiserner = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            gotogonggaoinfo(v);
        }
    };
    private View gonggaolay;
    private GongGao showgg;
    private GongGaoDBClient gonggaodb;


    /**
     * Returns without a request when either saved credential is missing; the reply is handled as
     * request 267.
     */
    private void reGetRongToken() {
        String username = Prefs.getString(mContext, "username");
        String pass = Prefs.getString(mContext, "password");
        if (isNull(username) || isNull(pass)) {
            return;
        }
        String subUrl = "system_service.php?action=get_rc_token";
        String url = addSysWebService(subUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", pass);
        HttpRequest req = new HttpRequest(267, url, params) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new MResult<RongToken>(jo) {
                    @Override
                    public RongToken parse(JSONObject jo) throws RequestException {
                        return new RongToken(jo);
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    /**
     * The reply under request 288 stores the size and fetch time for this group.
     */
    private void getGroupFileSize(String groupid) {
        String subUrl = "system_service.php?action=get_all_objects_size";
        String url = addSysWebService(subUrl);
        HashMap<String, String> params = new HashMap<>();
        params.put("workgroup_id", groupid);
        params.put("token", getToken());
        HttpRequest req = new HttpRequest(288, url, params) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                return new MResult<GroupFilesSize>(jo) {
                    @Override
                    public GroupFilesSize parse(JSONObject jo) throws RequestException {
                        return new GroupFilesSize(jo);
                    }
                };
            }
        };
        getDataFromServer(req);
    }

    /**
     * 处理span的弹出框界面
     **/
    private SpanablePopupMenu mSpanPopupMenu;

    /**
     * The popup is created once and reused; type 1 shows all five buttons, type 2 hides the first
     * two and keeps buttons 3 to 5.
     */
    private void showSpanPopupMenu(String spantxt, int type) {
        if (mSpanPopupMenu == null) {
            mSpanPopupMenu = new SpanablePopupMenu(this);
        }
        if (type == 1) {//手机号 目标号
            mSpanPopupMenu.setSpantext(spantxt);
            mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
            mSpanPopupMenu.setbt1visable(View.VISIBLE);
            mSpanPopupMenu.setbt2visable(View.VISIBLE);
            mSpanPopupMenu.setbt1type(1);
            mSpanPopupMenu.setbt2type(2);
            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        } else if (type == 2) {
            mSpanPopupMenu.setSpantext(spantxt);
            mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
            mSpanPopupMenu.setbt1visable(View.GONE);
            mSpanPopupMenu.setbt2visable(View.GONE);

            mSpanPopupMenu.setbt3type(3);
            mSpanPopupMenu.setbt4type(4);
            mSpanPopupMenu.setbt5type(5);
        }
        mSpanPopupMenu.show();
    }

    /**
     * 聊天窗口的跳转
     **/
    private void handlerSpanable(String spantxt) {
        // Five or more digits not starting with 0, e.g. "13800001111", give type 1; an area-code
        // form like "010-1234567" gives type 2.
        if (spantxt.matches("[1-9][0-9]{4,}")) {
            showSpanPopupMenu(spantxt, 1);
        } else if (spantxt.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
            showSpanPopupMenu(spantxt, 2);
        } else if (spantxt != null && spantxt.startsWith("http") && spantxt.contains("exampleapp")) {
            Intent intent = new Intent(mappContext, CommonWebActivity.class);
            intent.putExtra("weburl", spantxt);
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (spantxt.startsWith("http:") || spantxt.startsWith("https:")) {
                intent.setData(Uri.parse(spantxt));
            } else {
                intent.setData(Uri.parse("http://" + spantxt));
            }
            startActivity(intent);
        }
    }

    private AlertDialog dlg;

    /**
     * Shared dlg field; the dialog closes on an outside touch or OK.
     */
    private void recall_dialog() {
        dlg = new AlertDialog.Builder(this).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_ok);
        TextView tv_title = (TextView) window.findViewById(R.id.msg);
        tv_title.setText("超过2分钟的消息不能被撤回");

        TextView okbtn = (TextView) window.findViewById(R.id.ok);
        okbtn.setText("确定");
        okbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    /**
     * The same URI is given as thumbnail and full image; callbacks are empty, so send failures are
     * not reported.
     */
    private void sendImage(Uri uri) {
        ImageMessage content = ImageMessage.obtain(uri, uri);
        Message myMessage = Message.obtain(mTargetId, mConversationType, content);
        RongIM.getInstance().sendImageMessage(myMessage, null, null, new RongIMClient.SendImageMessageCallback() {
            @Override
            public void onAttached(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onSuccess(Message message) {
            }

            @Override
            public void onProgress(Message message, int i) {

            }
        });
    }


    /**
     * 添加成功dialog
     **/
    protected void success_dialog(String title) {
        // Cannot be closed by an outside touch; it is dismissed 1500 ms later by the runnable
        // below.
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window dialogWindow = dlg.getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_style);
        dialogWindow.setContentView(R.layout.dialog_add_success);
        TextView hint = (TextView) dialogWindow.findViewById(R.id.title);
        hint.setText(title);
        handler.postDelayed(runnable, 1500);
    }

    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Dismisses whatever dlg points to at that moment, which may be a dialog created after
            // this one was scheduled.
            if (dlg != null) {
                dlg.dismiss();
            }
        }
    };
}

/*
 * Routes the app's instant-messaging events through one shared object that `init` creates from a
 * context and that registers itself with RongIM for receiving, sending, connection, location,
 * click and group-member callbacks, replacing the default extension module with
 * `DingExtensionModule`. Incoming messages enter `onReceived`, which sorts them by content class,
 * handles the special system senders, and passes command notifications to `processcmd`. Unless
 * reminders are muted or the conversation is already on screen, it then builds a
 * `PushNotificationMessage` and broadcasts it for display. Outgoing group messages pass through
 * `onSend`, which writes the group set by `setCurrentGroup` into their extra JSON. Most side
 * effects are local or package broadcasts, `Prefs` entries keyed by the current user's id, and
 * per-user database clients, so a logged-in user must exist before messages arrive.
 */
package org.lanvavo.college.rongIM;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.FileIndexer;

import io.rong.common.RLog;
import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationInfo;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.widget.AlterDialogFragment;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.location.RealTimeLocationConstant;
import io.rong.imlib.location.message.RealTimeLocationStartMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Discussion;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.ReadReceiptInfo;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.CommandNotificationMessage;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.DiscussionNotificationMessage;
import io.rong.message.FileMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.LocationMessage;
import io.rong.message.PublicServiceMultiRichContentMessage;
import io.rong.message.PublicServiceRichContentMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.CrashHandler;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AlarmActivity;
import org.lanvavo.college.activity.AlarmLockActivity;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.OffLineDialogActivity;
import org.lanvavo.college.activity.LocationActivity;
import org.lanvavo.college.activity.LoginQRActivity;
import org.lanvavo.college.activity.QianDaomMapActivity;
import org.lanvavo.college.activity.SystemNoticeActivity;
import org.lanvavo.college.activity.TeamNoticeActivity;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.QiandaoLastDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkNotice;
import org.lanvavo.college.rongIM.activity.ContextMenuActivity;
import org.lanvavo.college.rongIM.activity.PicturePagerMyActivity;
import org.lanvavo.college.rongIM.model.DingExtensionModule;
import org.lanvavo.college.rongIM.utils.ArriveMessageUtils;
import org.lanvavo.college.rongIM.widget.provider.ArriveMessageContentEx;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.rongIM.widget.provider.GreetingCardMessageContent;
import org.lanvavo.college.rongIM.widget.provider.OKRMessageContent;
import org.lanvavo.college.rongIM.widget.provider.OKRNewMessageContent;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.rongIM.widget.provider.SignRemindMessageContent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;

/**
 * Implements every RongIM listener it registers for, so one object receives all IM callbacks.
 * `Handler.Callback` exists only for the internal handler, whose `handleMessage` consumes nothing.
 */
public final class RongCloudEvent
        implements Handler.Callback,
        RongIM.ConversationBehaviorListener,
        RongIM.ConversationListBehaviorListener,
        RongIM.IGroupMembersProvider,
        RongIM.LocationProvider,
        RongIM.OnSendMessageListener,
        RongIMClient.ConnectionStatusListener,
        RongIMClient.OnReceiveMessageListener {

    private static final String TAG = RongCloudEvent.class.getSimpleName();
    /**
     * Process-wide singleton written only by `init`. `getInstance` returns null until `init` has
     * run once.
     */
    private static RongCloudEvent mRongCloudInstance;
    static int notifyID = 341;
    static int foregroundNotifyID = 342;
    /**
     * Context given to `init`. It is used for `Prefs`, database clients, broadcasts and starting
     * activities, which is why every activity launched from here adds `FLAG_ACTIVITY_NEW_TASK`:
     * that flag is needed when the context is not an Activity.
     */
    private Context mContext;
    /**
     * Callback handed over by `onStartLocation` and kept for later retrieval through
     * `getLastLocationCallback`. Each new location request overwrites the previous one.
     */
    private RongIM.LocationProvider.LocationCallback mLastLocationCallback;
    /**
     * Created lazily on the first sound in `viberateAndPlayTone` and reused afterwards. The
     * delayed-stop thread there reads the same instance.
     */
    private Ringtone ringtone = null;
    /**
     * Group set by `setCurrentGroup`. `addGroupInfo` copies its id, name and portrait into
     * outgoing group messages, and `onUserPortraitClick` passes its id as "group_id". Both only
     * see what was last set.
     */
    private Group currentGroup;
    /**
     * Value from `setCurrentFrom`, forwarded unchanged as the "from" extra when a user portrait
     * opens `HomePageActivity`.
     */
    private int from;

    protected AudioManager audioManager;
    protected Vibrator vibrator;
    /**
     * Time in milliseconds of the last sound/vibration attempt. `viberateAndPlayTone` ignores
     * calls made less than 1000 ms after it.
     */
    protected long lastNotifiyTime;

    /**
     * Dialog shown by `onConversationLongClick`. Its click handler dismisses it and sets it back
     * to null.
     */
    private Dialog dlg;
    /**
     * Written when the long-press dialog opens and read by `clear_conversation` when its delete
     * item is tapped. A second long press replaces it before the first dialog's item is used.
     */
    private UIConversation sel_conversation;  //当前选中的对话
    private Handler mHandler;

    /**
     * Registration happens in the constructor, so it runs exactly once per process, because `init`
     * builds only one instance. The audio and vibrator services are fetched here so that
     * `viberateAndPlayTone` never has to look them up.
     */
    private RongCloudEvent(Context mContext) {
        this.mContext = mContext;
        initDefaultListener();
        mHandler = new Handler(this);

        setOtherListener();
        audioManager = (AudioManager) mContext.getSystemService (Context.AUDIO_SERVICE);
        vibrator = (Vibrator) mContext.getSystemService (Context.VIBRATOR_SERVICE);
    }

    /**
     * Double-checked creation guarded by the class lock. Only the first context passed in is kept,
     * and later calls do nothing, so callers should pass a long-lived context such as the
     * application.
     */
    public static void init(Context context) {
        if (mRongCloudInstance == null) {
            synchronized (RongCloudEvent.class) {
                if (mRongCloudInstance == null) {
                    mRongCloudInstance = new RongCloudEvent(context);
                }
            }
        }
    }

    /**
     * Returning false leaves conversation portrait clicks to the SDK's default handling. The
     * long-click variant below does the same.
     */
    @Override
    public boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    @Override
    public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId) {
        return false;
    }

    /**
     * Returns null before `init`, so callers must initialise first.
     */
    public static RongCloudEvent getInstance() {
        return mRongCloudInstance;
    }


    /**
     * Conversation, location and conversation-list listeners are set through static RongIM
     * setters. Send and group-member handlers are set on `RongIM.getInstance()`, which must
     * already exist at construction time.
     */
    private void initDefaultListener() {
        RongIM.setConversationBehaviorListener(this);//设置会话界面操作的监听器。
        RongIM.setLocationProvider(this);//设置地理位置提供者。
        RongIM.setConversationListBehaviorListener(this);//设置会话列表界面操作的监听器。
        RongIM.getInstance().setSendMessageListener(this);
        RongIM.getInstance().setGroupMembersProvider(this);
    }

    /**
     * Registers the receive and connection listeners, then swaps the SDK's
     * `DefaultExtensionModule` for the app's `DingExtensionModule`. Being public, it can be called
     * again to re-register the same instance.
     */
    public void setOtherListener() {
        RongIM.setOnReceiveMessageListener(this);//设置接收消息的监听器。
        RongIM.setConnectionStatusListener(this);//设置连接状态变化的监听器.

        //用自定义的扩展模块替换默认扩展模块
        List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
        // Only the first `DefaultExtensionModule` in the list is replaced. When none is
        // registered, or the list is null, `DingExtensionModule` is not added either.
        IExtensionModule defaultModule = null;
        if (moduleList != null) {
            for(IExtensionModule module:moduleList) {
                if (module instanceof DefaultExtensionModule) {
                    defaultModule = module;
                    break;
                }
            }
            if (defaultModule != null) {
                // The default module is unregistered before the custom one is registered. Once the
                // loop has broken out, the list is no longer iterated, so changing it here does
                // not disturb the for-each.
                RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                RongExtensionManager.getInstance().registerExtensionModule(new DingExtensionModule());
            }
        }
    }


    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        Log.d(TAG, "onChanged:" + connectionStatus);
        if (connectionStatus.getMessage().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED.getMessage())) {}
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            mContext.startActivity(new Intent(mContext, OffLineDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Loads the application icon through `RongContext`'s package manager and unwraps its bitmap.
     * It requires the icon to be a `BitmapDrawable`, since the result is cast directly.
     */
    private Bitmap getAppIcon() {
        BitmapDrawable bd = (BitmapDrawable) RongContext.getInstance().getApplicationInfo().loadIcon(RongContext.getInstance().getPackageManager());
        return bd.getBitmap();
    }

    /**
     * 解析记录最后一条群签到信息
     * @param mnewmessage
     * @param targetId
     * @return 是否隐藏该通知
     */
    private boolean parseLastQiandaoMessage(InformationNotificationMessage mnewmessage, String targetId) {
        // Returns true only when the notification's extra JSON has category "9" and
        // `is_hidden_notify` "1". The caller then consumes the message without notifying. Any
        // other content, or an empty extra, returns false.
        boolean ret = false;
        try {
            String ext = mnewmessage.getExtra();
            // A null or empty extra stops parsing here and keeps the notification visible.
            if (TextUtils.isEmpty(ext)) return ret;
            JSONObject jsonObject = new JSONObject(ext);
            if (jsonObject != null) {
                if (jsonObject.has("category")) {
                    String category = jsonObject.getString("category");
                    if (category.equals("9")) {
                        // `getString` throws `JSONException` when `uid` is absent. That lands in
                        // the catch below and returns false, so no record is stored.
                        String uid = jsonObject.getString("uid");
                        if (uid == null) uid = "";
                        // `targetId` must be a numeric group id, because `Integer.parseInt` is
                        // applied to it. The record is stored in the current user's
                        // `QiandaoLastDBClient`, and the "qd.change" broadcast carrying `uid` goes
                        // out only when `insert` reports true.
                        if (QiandaoLastDBClient.get(mContext, getUser().getId()).insert(Integer.parseInt(targetId), mnewmessage.getMessage(), uid)) {
                            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                            Intent intent = new Intent("org.lanvavo.college.qd.change");
                            intent.putExtra("uid", uid);
                            broadcastManager.sendBroadcast(intent);
                        }
                        // The hidden flag is read after the record is stored, so the latest entry
                        // is saved whether or not the notification is later suppressed.
                        if (jsonObject.has("is_hidden_notify")) {
                            String is_hidden_notify = jsonObject.getString("is_hidden_notify");
                            if (is_hidden_notify.equals("1")) ret = true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 收到消息的监听器，可在该监听器的 onReceived 方法里获取接收到的消息。
     *
     * @param message 接收到的消息的实体信息。
     * @param left    剩余消息数.
     */
    @Override
    public boolean onReceived(Message message, int left) {
        // Every return in this method is true, so the SDK always treats the message as handled
        // here. The method's work is side effects: `Prefs` writes, database inserts, broadcasts,
        // and at most one "rong.push" notification broadcast.
        Log.w("Push", "extra =" + message.getExtra());
        Conversation.ConversationType type = message.getConversationType();
        MessageContent message_content = message.getContent();
        // Foreground state is sampled once. It gates the category "12" alarm shortcut, and whether
        // an open conversation suppresses the notification.
        boolean isforeground = false;
        if (BaseUtil.isAppOnForeground(mContext)) isforeground = true;

        // Despite its name, this flag means "resolve a sender name and use it in the title". It is
        // set for every user-content type and for non-system text, but stays false for SYSTEM
        // text, discussion notices and `CommandMessage`, which leaves both title and sender name
        // empty.
        boolean IsGroup = false;
        String sendUserName = "";
        // Default sender info from the content itself. The type branches below may replace it, and
        // the notification step may fill it from the SDK cache.
        UserInfo userinfo = message_content.getUserInfo();
        if (message_content instanceof TextMessage) {//文本消息
            TextMessage textMessage = ((TextMessage) message_content);
            Log.d(TAG, "onReceived-TextMessage:" + textMessage.getContent());
            // Group mention detection: when the text contains "@" followed by the current user's
            // nickname, a flag is stored. For target "88" and user "5" the key is "atgroup_88_5".
            // Without a logged-in user the check is skipped.
            if (type == Conversation.ConversationType.GROUP) {
                User user = getApplicationContext().getCurrentUser();
                if (user != null) {
                    String user_id = user.getId();
                    String user_name = user.getNickname();
                    String textstr = ((TextMessage) message_content).getContent();
                    String keyestr = "@" + user_name;
                    if (textstr.contains(keyestr)) {
                        //记录该群有人 @ 了自己
                        String target_id = message.getTargetId();
                        if (target_id != null ) {
                            String key = "atgroup_" + target_id + "_" + user_id;
                            Prefs.putBoolean(mContext, key, true);
                        }
                    }
                }
            }

            // SYSTEM text messages are dispatched by sender id. Any other conversation type falls
            // to the else branch further down, which only marks the sender name as needed.
            if (type == Conversation.ConversationType.SYSTEM) {//系统消息
                String target_id = message.getSenderUserId();
                if ("task_message".equals(target_id)) {
                    JSONObject extra = null;
                    if (message_content instanceof TextMessage) {
                        String extrastr = ((TextMessage) message_content).getExtra();
                        try {
                            // An unparsable or null extra leaves `extra` null and skips all task
                            // handling, although the message still continues to the notification
                            // step.
                            extra = new JSONObject(extrastr);
                        } catch (Exception ex) {
                        }
                    }
                    if (extra != null) {
                        //is_new 是否是待反馈，待点赞消息
                        String category = BaseUtil.jsonget_str(extra, "category");
                        int is_new = BaseUtil.jsonget_int(extra, "is_new");
                        //普通任务更新
                        if (is_new != 1) {
                            sendMsgRefresh(BaseUtil.jsonget_str(extra, "workid"));
                        } else {
                            if ("6".equals(category)) {
                                sendMsgRefresh(BaseUtil.jsonget_str(extra, "workid"));
                            } else if ("7".equals(category)) {
                                sendMsgRefresh(BaseUtil.jsonget_str(extra, "workid"));
                            }
                        }
                        String vote_status = BaseUtil.jsonget_str(extra, "vote_status");
                        // Only in the foreground, category "12" with `vote_status` "8" or "9"
                        // opens `AlarmActivity` straight away and returns. This skips the
                        // notification step and the restore broadcasts below.
                        if (isforeground && "12".equals(category) && ("8".equals(vote_status) || "9".equals(vote_status))) {
                            Intent intent = new Intent(mContext, AlarmActivity.class);
                            intent.putExtra("workinfo_id", BaseUtil.jsonget_str(extra, "workid"));
                            intent.putExtra("workinfo_content", BaseUtil.jsonget_str(extra, "vote_title"));
                            intent.putExtra("notice_type", "12");
                            intent.putExtra("vote_status", vote_status);
                            intent.putExtra("post_nickname", "");
                            intent.putExtra("post_uid", "");
                            intent.putExtra("isonforeground", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            return true;
                        }
                        // For categories "7" and "6" with `is_new` 1, a restore broadcast carrying
                        // the work id follows the refresh above. The two actions differ only in
                        // their prefix, "report" or "approve".
                        if ("7".equals(category) && is_new == 1) {
                            Intent intent = new Intent();
                            intent.setAction("org.lanvavo.college.report.restore.work");
                            intent.putExtra("work_id", BaseUtil.jsonget_str(extra, "workid"));
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
                            manager.sendBroadcast(intent);
                        } else if ("6".equals(category) && is_new == 1) {
                            Intent intent = new Intent();
                            intent.setAction("org.lanvavo.college.approve.restore.work");
                            intent.putExtra("work_id", BaseUtil.jsonget_str(extra, "workid"));
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
                            manager.sendBroadcast(intent);
                        }
                    }
                } else if ("system_notice".equals(target_id)) {
                    JSONObject extra = null;
                    if (message_content instanceof TextMessage) {
                        String extrastr = ((TextMessage) message_content).getExtra();
                        try {
                            extra = new JSONObject(extrastr);
                        } catch (Exception ex) {
                        }
                    }
                    if (extra != null) {
                        // A non-empty `callback_action` is handed to the application to fetch the
                        // latest system notice. Without it, nothing beyond the notification step
                        // happens.
                        String callbackaction = BaseUtil.jsonget_str(extra, "callback_action");
                        if (callbackaction != null && !callbackaction.isEmpty()) {
                            //获取新的系统通知
                            getApplicationContext().getSystemNotice(callbackaction);
                        }
                    }
                } else if ("workmate_notice".equals(target_id)) {
                    JSONObject extra = null;
                    // The whole workmate block is wrapped in a catch-all. A missing user, a
                    // non-numeric `notice_num` or a null `device_sn` silently abandons the update,
                    // but the message still reaches the notification step.
                    try {
                        if (message_content instanceof TextMessage) {
                            String extrastr = ((TextMessage) message_content).getExtra();
                            try {
                                extra = new JSONObject(extrastr);
                            } catch (Exception ex) {
                            }
                        }
                        if (extra != null) {
                            String user_avatar = BaseUtil.jsonget_str(extra, "user_avatar");
                            String user_nickname = BaseUtil.jsonget_str(extra, "user_nickname");
                            String category = BaseUtil.jsonget_str(extra, "category");
                            String workmate_notice_type = BaseUtil.jsonget_str(extra, "workmate_notice_type");
                            // Running unread count for the new-friend entry, stored per user. The
                            // branches below add to it, and it is written back after them.
                            int lastunread = Prefs.getInt(mContext, "newfriend_unread_" + getUser().getId());
                            // Category "10" counts once per work id. For example, two notices with
                            // workid "42" raise the count by 1, because `has_notice` is true the
                            // second time.
                            if (category != null && category.equals("10")) {
                                String workid = BaseUtil.jsonget_str(extra, "workid");
                                if (workid != null && !workid.isEmpty()) {
                                    QiandaoLastDBClient qiandaodb = QiandaoLastDBClient.get(mContext, getUser().getId());
                                    if (!qiandaodb.has_notice(workid)) {
                                        qiandaodb.insert_notice(workid);//同一通知只计一次
                                        lastunread++;
                                    }
                                }
                            } else {
                                // The other categories add `notice_num` to both counters. With
                                // unread 2, a stored contact number of 4 and `notice_num` "3",
                                // unread becomes 5 and the contact number becomes 7.
                                int last_num = 0;
                                String noticenum = BaseUtil.jsonget_str(extra, "notice_num");
                                String device_sn = BaseUtil.jsonget_str(extra, "device_sn");
                                last_num = Prefs.getInt(mContext, "last_friend_contact_number_" + getUser().getId());//上一次的数量
                                if (noticenum != null && !noticenum.isEmpty()) {
                                    int isave = Integer.parseInt(noticenum);
                                    // A notice aimed at another device returns before any `Prefs`
                                    // write, so neither counter nor the avatar changes, and no
                                    // notification is shown. This check only runs when
                                    // `notice_num` is present.
                                    if (!device_sn.equals(DeviceUtil.getDeviceSn(mContext))) return true;// 不是这台设备的返回
                                    lastunread = isave + lastunread;
                                    Prefs.putInt(mContext, "last_friend_contact_number_" + getUser().getId(), last_num + isave);
                                }
                            }
                            // The avatar, nickname, category and notice type of the latest notice
                            // are stored even when the unread count did not change, for example
                            // for a repeated category "10" notice.
                            Prefs.putInt(mContext, "newfriend_unread_" + getUser().getId(), lastunread);
                            Prefs.putString(mContext, "last_friend_avatar_" + getUser().getId(), user_avatar);
                            Prefs.putString(mContext, "last_friend_nickname_" + getUser().getId(), user_nickname);
                            Prefs.putString(mContext, "last_friend_type_" + getUser().getId(), category);
                            Prefs.putString(mContext, "last_friend_category_type_" + getUser().getId(), workmate_notice_type);
                            //广播刷新未读数
                            Intent intent = new Intent("org.lanvavo.college.newfriend.freshunread");
                            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(mContext);
                            manager.sendBroadcast(intent);
                        }
                    } catch (Exception ex) {
                    }
                } else if ("pc_sync".equals(target_id)) {//pc消息同步
                    // Messages synced from the PC sender are consumed with no state change and no
                    // notification.
                    return true;
                }
            } else {
                IsGroup = true;//需要显示发送者
                // Non-system text: the sender's info from the content is kept, and the
                // notification title will use a sender name.
                userinfo = ((TextMessage) message_content).getUserInfo();
            }
        } else if (message_content instanceof ImageMessage) {//图片消息
            ImageMessage imageMessage = ((ImageMessage) message_content);
            Log.d(TAG, "onReceived-ImageMessage:" + imageMessage.getRemoteUri());
            userinfo = imageMessage.getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof LocationMessage) {//位置消息
            LocationMessage locationMessage = ((LocationMessage) message_content);
            userinfo = locationMessage.getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof VoiceMessage) {//语音消息
            VoiceMessage voiceMessage = ((VoiceMessage) message_content);
            Log.d(TAG, "onReceived-voiceMessage:" + voiceMessage.getUri().toString());
            IsGroup = true;
            userinfo = voiceMessage.getUserInfo();
        } else if (message_content instanceof RichContentMessage) {//图文消息
            RichContentMessage richContentMessage = ((RichContentMessage) message_content);
            Log.d(TAG, "onReceived-RichContentMessage:" + richContentMessage.getContent());
            IsGroup = true;
            userinfo = richContentMessage.getUserInfo();
        } else if (message_content instanceof ExMessageContent) {//自定义消息
            userinfo = ((ExMessageContent) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof ShareMessageContent) {//分享
            userinfo = ((ShareMessageContent) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof OKRMessageContent) {//自定义消息，结束了
            userinfo = ((OKRMessageContent) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof OKRNewMessageContent) {//自定义消息，开始了
            userinfo = ((OKRNewMessageContent) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof SignRemindMessageContent) {//签到
            userinfo = ((SignRemindMessageContent) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof GreetingCardMessageContent) {//贺卡
            userinfo = ((GreetingCardMessageContent) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof ArriveMessageContentEx) {//到访
            userinfo = ((ArriveMessageContentEx) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof FileMessage) {//文件
            userinfo = ((FileMessage) message_content).getUserInfo();
            IsGroup = true;
        } else if (message_content instanceof InformationNotificationMessage) {//小灰条消息
            String noticetext = ((InformationNotificationMessage) message_content).getMessage();
            Log.e(TAG, "onReceived-informationNotificationMessage:" + noticetext);
            userinfo = ((InformationNotificationMessage) message_content).getUserInfo();
            // For group notifications, `parseLastQiandaoMessage` records the latest category "9"
            // entry. When it asks for the notice to be hidden, the method returns here with no
            // notification.
            if (type == Conversation.ConversationType.GROUP && parseLastQiandaoMessage(((InformationNotificationMessage) message_content), message.getTargetId())) {
                return true;
            }
            IsGroup = true;
        } else if (message_content instanceof DiscussionNotificationMessage) {// 讨论组通知
            Log.d(TAG, "onReceived-discussionNotificationMessage:getExtra;" + ((DiscussionNotificationMessage) message_content).getOperator());
            // Discussion notices only refresh the cached discussion asynchronously. They leave the
            // sender-name flag false, so their notification has an empty title and sender.
            setDiscussionName(message.getTargetId());
        } else if (message_content instanceof CommandMessage) {// 指令消息
            // Command messages get no special handling and continue to the notification step, as
            // long as a message template is registered for them.
            CommandMessage noticemsg = ((CommandMessage) message_content);
        } else if (message_content instanceof CommandNotificationMessage) {//系统通知 ,接收后直接更新不显示
            CommandNotificationMessage commandNotificationMessage = ((CommandNotificationMessage) message_content);
            String cmdname = commandNotificationMessage.getName();
            String cmddata = commandNotificationMessage.getData();
            Log.d(TAG, "onReceived-CommandNotificationMessage cmdname =" + cmdname + "||data==>" + cmddata);
            // Command notifications drive the data refreshes in `processcmd` and always return
            // before the notification step, so they are never displayed.
            processcmd(message, cmdname, cmddata);
            return true;
        } else {// 其他消息，自己来判断处理
            Log.d(TAG, "onReceived-其他消息，自己来判断处理");
        }

        //扩展属性处理
        if (type == Conversation.ConversationType.GROUP) {
            //公告设置
            if (message_content instanceof ExMessageContent) {
                String extrastr = ((ExMessageContent) message_content).getExtra();
                JSONObject extra = null;
                try {
                    extra = new JSONObject(extrastr);
                } catch (Exception ex) {
                }
                //1：创建公告
                if (extra != null && "1".equals(BaseUtil.jsonget_str(extra, "category"))) {
                    //保存公告到数据库
                    int notice_id = BaseUtil.jsonget_int(extra, "notice_id");
                    String create_uid = BaseUtil.jsonget_str(extra, "create_uid");
                    String workgroup_id = BaseUtil.jsonget_str(extra, "workgroup_id");
                    String title = BaseUtil.jsonget_str(extra, "title");
                    String cont = BaseUtil.jsonget_str(extra, "content");
                    String create_nickname = BaseUtil.jsonget_str(extra, "create_nickname");
                    String create_time = BaseUtil.jsonget_str(extra, "create_time");
                    // The fields come straight from the extra JSON, and the trailing arguments are
                    // fixed values. The object travels as the "gginfo" extra, so it must be
                    // parcelable or serializable.
                    GongGao gg = new GongGao(notice_id, workgroup_id, create_uid, title, cont, create_nickname, create_time, "0", "1", 0L);
                    String user_id = getUser().getId();
                    GongGaoDBClient ggdb = GongGaoDBClient.get(mContext, getUser().getId());
                    ggdb.insert(gg, user_id);
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                    Intent intent = new Intent("org.lanvavo.college.gg.change");
                    intent.putExtra("gginfo", gg);
                    broadcastManager.sendBroadcast(intent);
                    //获取新的公告
                    getNewGgdata();
                }

            }
        }

        // When the user has turned reminders off, everything below is skipped and the message is
        // simply consumed. The data updates above have already run.
        if (!Prefs.getBoolean(mContext, "disable_msg_remind")) {
            //防止登录时会回调一些消息，做个判断
            long connectmills = System.currentTimeMillis() - Prefs.getLong(mContext, "rong_connect_time");
            if (connectmills < 1000) {
                return true;
            }
            //个性化消息开关
            DingdingApplication app = getApplicationContext();
            boolean disableNoticeFlag = false;
            if (app != null) {
                String conversionTargetId = null;
                String[] disableNoticeIds = null;
                // Per-conversation muting: for PRIVATE the sender id is matched against the
                // disabled user ids, for GROUP the target id against the disabled groups. Other
                // conversation types leave both null and are never muted.
                if (type == Conversation.ConversationType.PRIVATE) {
                    conversionTargetId = message.getSenderUserId();
                    disableNoticeIds = app.getHxDisabledIds();
                } else if (type == Conversation.ConversationType.GROUP) {
                    conversionTargetId = message.getTargetId();
                    disableNoticeIds = app.getHxDisabledGroups();
                }
                if (disableNoticeIds != null && disableNoticeIds.length > 0) {
                    for (String id : disableNoticeIds) {
                        if (id.equals(conversionTargetId)) {
                            disableNoticeFlag = true;
                            break;
                        }
                    }
                }
            }
            if (disableNoticeFlag) {
                return true;
            }

            //如果是客服消息，则不进行处理  不提醒
            if (type != Conversation.ConversationType.CUSTOMER_SERVICE || !(message_content instanceof InformationNotificationMessage)) {
                // No notification is shown when the app is in the foreground and this conversation
                // is the first entry of the SDK's current conversation list, as checked by
                // `isInConversationPager`.
                if (!isforeground || !isInConversationPager(message.getTargetId(), message.getConversationType())) {
                    //RongContext 中注册的消息模版
                    IContainerItemProvider.MessageProvider messageProvider = RongContext.getInstance().getMessageTemplate(message.getContent().getClass());
                    if (messageProvider != null) {
                        String title = "";
                        String summary = "";
                        Spannable contentSummary = messageProvider.getContentSummary(message.getContent());
                        // Some providers return null from the one-argument summary. The
                        // context-taking variant is tried next, and later code may call
                        // `toString()` on the result.
                        if (contentSummary == null) contentSummary = messageProvider.getContentSummary(mContext, message_content);

                        if (IsGroup) {
                            // The name comes from the content's `UserInfo`. When that is missing
                            // or has no name, the SDK's user cache is asked by sender id. If both
                            // fail, the sender name stays "".
                            if (userinfo != null && !TextUtils.isEmpty(userinfo.getName())) sendUserName = userinfo.getName();
                            else {
                                //没有获取到userinfo基础信息，直接通过sdk获取
                                UserInfo userinfo2 = RongUserInfoManager.getInstance().getUserInfo(message.getSenderUserId());
                                if (userinfo2 != null) userinfo = userinfo2;
                                if (userinfo != null) sendUserName = userinfo.getName();
                            }
                        }
                        if (IsGroup) {
                            //类型为群聊，title为群名称
                            if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                                Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
                                if (group != null) title = group.getName();
                            } else {
                                //类型为单聊，title为发送者名称
                                title = sendUserName;
                            }
                        }

                        PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
                        // Group push text is prefixed with the sender, for example sender "Ann"
                        // and summary "hi" give "Ann:hi". Information notices get the bare
                        // summary, and share messages get "[链接]" between the name and the summary.
                        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                            if (message_content instanceof InformationNotificationMessage) {
                                summary = contentSummary.toString();
                                pushNotificationMessage.setPushContent(summary);
                            } else {
                                if (message_content instanceof ExMessageContent) {
                                    String extrastr = ((ExMessageContent) message_content).getExtra();
                                    boolean isnew = false;
                                    try {
                                        JSONObject extra = new JSONObject(extrastr);
                                        String category = BaseUtil.jsonget_str(extra, "category");
                                        // `ExMessageContent` with category "11" gets a fixed
                                        // "created [OKR]" text in place of the summary. Unparsable
                                        // extras fall back to "name:summary".
                                        if ("11".equals(category)) {
                                            isnew = true;
                                            pushNotificationMessage.setPushContent(sendUserName + "创建了[OKR]");
                                        }
                                    } catch (Exception ex) {
                                    }
                                    if (!isnew) {
                                        summary = sendUserName + ":" + contentSummary.toString();
                                        pushNotificationMessage.setPushContent(summary);
                                    }
                                } else if (message_content instanceof ShareMessageContent) {
                                    summary = "[链接]" + contentSummary.toString();
                                    pushNotificationMessage.setPushContent(sendUserName + ":" + summary);
                                } else if (message_content instanceof OKRMessageContent) {
                                    String extrastr = ((OKRMessageContent) message_content).getExtra();
                                    pushNotificationMessage.setPushContent(sendUserName + "结束了[OKR]");
                                } else if (message_content instanceof OKRNewMessageContent) {
                                    String extrastr = ((OKRNewMessageContent) message_content).getExtra();
                                    pushNotificationMessage.setPushContent(sendUserName + "创建了[OKR]");
                                } else {
                                    summary = sendUserName + ":" + contentSummary.toString();
                                    pushNotificationMessage.setPushContent(summary);
                                }
                            }
                        } else {
                            // For non-group conversations the text carries no sender prefix.
                            // Arrival messages append the text that `ArriveMessageUtils` derives
                            // from their extra to the summary.
                            if (message_content instanceof ShareMessageContent) {
                                summary = "[链接]" + contentSummary.toString();
                                pushNotificationMessage.setPushContent(summary);
                            } else if (message_content instanceof ArriveMessageContentEx) {
                                ArriveMessageContentEx arriveMessageContentEx = (ArriveMessageContentEx) message_content;
                                ArriveMessageUtils arriveMessageUtils = new ArriveMessageUtils(arriveMessageContentEx.getExtra());
                                //拼接通知内容
                                summary = contentSummary.toString() + arriveMessageUtils.getArrive_message();
                                pushNotificationMessage.setPushContent(summary);
                            } else {
                                // A null summary leaves the push content unset. `notify_content`
                                // from the extra can still supply it below.
                                if (contentSummary != null) {
                                    summary = contentSummary.toString();
                                    pushNotificationMessage.setPushContent(summary);
                                }
                            }
                        }
                        //ConversationType value转换成RongPushClient对应的ConversationType value
                        pushNotificationMessage.setConversationType(RongPushClient.ConversationType.setValue(message.getConversationType().getValue()));
                        pushNotificationMessage.setTargetId(message.getTargetId());
                        pushNotificationMessage.setTargetUserName(title);
                        // The sender id receives the target id, so for group conversations it
                        // holds the group id rather than the sending user's id.
                        pushNotificationMessage.setSenderId(message.getTargetId());
                        pushNotificationMessage.setSenderName(sendUserName);
                        pushNotificationMessage.setObjectName(message.getObjectName());
                        pushNotificationMessage.setPushFlag("false");

                        // The raw extra is chosen by content class. Share messages carry theirs in
                        // `Ddsendinfo`, and types not listed keep `strExtra` null, so they get no
                        // push data and no override.
                        String strExtra = null;
                        if (message_content instanceof TextMessage) {
                            strExtra = ((TextMessage) message_content).getExtra();
                        } else if (message_content instanceof InformationNotificationMessage) {
                            strExtra = ((InformationNotificationMessage) message_content).getExtra();
                        } else if (message_content instanceof ExMessageContent) {
                            strExtra = ((ExMessageContent) message_content).getExtra();
                        } else if (message_content instanceof OKRMessageContent) {
                            strExtra = ((OKRMessageContent) message_content).getExtra();
                        } else if (message_content instanceof OKRNewMessageContent) {
                            strExtra = ((OKRNewMessageContent) message_content).getExtra();
                        } else if (message_content instanceof FileMessage) {
                            strExtra = ((FileMessage) message_content).getExtra();
                        } else if (message_content instanceof ShareMessageContent) {
                            strExtra = ((ShareMessageContent) message_content).getDdsendinfo();
                        } else if (message_content instanceof SignRemindMessageContent) {
                            strExtra = ((SignRemindMessageContent) message_content).getExtra();
                        } else if (message_content instanceof GreetingCardMessageContent) {
                            strExtra = ((GreetingCardMessageContent) message_content).getExtra();
                        } else if (message_content instanceof ArriveMessageContentEx) {
                            strExtra = ((ArriveMessageContentEx) message_content).getExtra();
                        }

                        //扩展字段中的 notify_content 覆盖推送内容
                        if (strExtra != null) {
                            pushNotificationMessage.setPushData(strExtra);
                            if (!TextUtils.isEmpty(strExtra)) {
                                JSONObject extra = null;
                                try {
                                    extra = new JSONObject(strExtra);
                                } catch (Exception ex) {
                                }
                                if (extra != null) {
                                    String notify_content = BaseUtil.jsonget_str(extra, "notify_content");
                                    if (!TextUtils.isEmpty(notify_content)) pushNotificationMessage.setPushContent(notify_content);
                                }
                            }
                        }

                        // A normal broadcast rather than a local one, limited by `setPackage` to
                        // receivers inside this app. It carries the `PushNotificationMessage`
                        // under "pushmsg".
                        Intent intent = new Intent("org.lanvavo.college.rong.push");
                        intent.setPackage(mContext.getPackageName());
                        intent.putExtra("pushmsg", pushNotificationMessage);
                        mContext.sendBroadcast(intent);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fetches the discussion asynchronously and refreshes the SDK's discussion cache on success.
     * Errors are ignored, so the cache keeps its old name.
     */
    private void setDiscussionName(final String targetId) {
        RongIM.getInstance().getDiscussion(targetId, new RongIMClient.ResultCallback<Discussion>() {
            @Override
            public void onSuccess(Discussion discussion) {
                RongIM.getInstance().refreshDiscussionCache(discussion);
                Log.i(TAG, "------discussion.getName---" + discussion.getName());
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }
        });
    }


    /**
     * 发送消息前记录最近联系人，并为群消息附加群信息。
     */
    @Override
    public Message onSend(Message message) {
        // Before sending, the target is recorded in the recent-contact stores: private targets
        // also in the work-change store, group targets in the recent-group store.
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            String user_id = message.getTargetId();
            getApplicationContext().save_work_chang_db(user_id);
            getApplicationContext().save_recent_db(user_id);
        }
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            String user_id = message.getTargetId();
            getApplicationContext().save_recent_db_group(user_id);
        }
        // Group message extras are rewritten through `addGroupInfo`, content object by content
        // object. Types not listed, such as rich content, are sent unchanged, and share messages
        // use `Ddsendinfo` as their extra.
        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                String extra = textMessage.getExtra();
                extra = addGroupInfo(extra);
                textMessage.setExtra(extra);
            } else if (messageContent instanceof ImageMessage) {
                ImageMessage imgage_message = (ImageMessage) messageContent;
                String extra = imgage_message.getExtra();
                extra = addGroupInfo(extra);
                imgage_message.setExtra(extra);
            } else if (messageContent instanceof VoiceMessage) {
                VoiceMessage voice_message = (VoiceMessage) messageContent;
                String extra = voice_message.getExtra();
                extra = addGroupInfo(extra);
                voice_message.setExtra(extra);
            } else if (messageContent instanceof LocationMessage) {
                LocationMessage loc_message = (LocationMessage) messageContent;
                String extra = loc_message.getExtra();
                extra = addGroupInfo(extra);
                loc_message.setExtra(extra);
            } else if (messageContent instanceof ExMessageContent) {
                ExMessageContent exMessageContent = (ExMessageContent) messageContent;
                String extra = exMessageContent.getExtra();
                extra = addGroupInfo(extra);
                exMessageContent.setExtra(extra);
            } else if (messageContent instanceof OKRMessageContent) {
                OKRMessageContent okrMessageContent = (OKRMessageContent) messageContent;
                String extra = okrMessageContent.getExtra();
                extra = addGroupInfo(extra);
                okrMessageContent.setExtra(extra);
            } else if (messageContent instanceof OKRNewMessageContent) {
                OKRNewMessageContent okrNewMessageContent = (OKRNewMessageContent) messageContent;
                String extra = okrNewMessageContent.getExtra();
                extra = addGroupInfo(extra);
                okrNewMessageContent.setExtra(extra);
            } else if (messageContent instanceof FileMessage) {
                FileMessage filemessage = (FileMessage) messageContent;
                String extra = filemessage.getExtra();
                extra = addGroupInfo(extra);
                filemessage.setExtra(extra);
            } else if (messageContent instanceof ShareMessageContent) {
                ShareMessageContent shareContent = (ShareMessageContent) messageContent;
                String extra = shareContent.getDdsendinfo();
                extra = addGroupInfo(extra);
                shareContent.setDdsendinfo(extra);
            }
        }
        // The same message object is returned, with its content changed in place, so the SDK sends
        // the updated extra.
        return message;
    }

    @Override
    public boolean onSent(final Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
        Log.e("devtrace", "onSent:" + message.getObjectName() + ", extra=" + message.getExtra());
        MessageContent messageContent = message.getContent();
        // Read receipts are requested only for group text messages that reached `SENT`. Other
        // types, other conversations and failed sends are left alone.
        if (message.getSentStatus() == Message.SentStatus.SENT && message.getConversationType() == Conversation.ConversationType.GROUP && messageContent instanceof TextMessage) {
            RongIMClient.getInstance().sendReadReceiptRequest(message, new RongIMClient.OperationCallback() {
                @Override
                public void onSuccess() {
                    // On success the message is flagged as a read-receipt message, creating the
                    // receipt info if missing, and posted on `RongContext`'s event bus so that
                    // listeners can redraw it.
                    ReadReceiptInfo readReceiptInfo = message.getReadReceiptInfo();
                    if (readReceiptInfo == null) {
                        readReceiptInfo = new ReadReceiptInfo();
                        message.setReadReceiptInfo(readReceiptInfo);
                    }
                    readReceiptInfo.setIsReadReceiptMessage(true);
                    RongContext.getInstance().getEventBus().post(message);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    RLog.e("MessageListAdapter", "sendReadReceiptRequest failed, errorCode = " + errorCode);
                }
            });
        }
        // Returning false means the SDK's own post-send handling still runs.
        return false;
    }

    /**
     * 点击用户头像的监听器。
     *
     * @param context          上下文。
     * @param conversationType 会话类型。
     * @param user             被点击的用户的信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        // A null user does nothing. Public-service portraits open the service profile, and
        // customer-service portraits are ignored. Every other type opens `HomePageActivity` for
        // that user.
        if (user != null) {
            if (conversationType.equals(Conversation.ConversationType.PUBLIC_SERVICE) || conversationType.equals(Conversation.ConversationType.APP_PUBLIC_SERVICE)) {
                //公众号资料
                RongIM.getInstance().startPublicServiceProfile(mContext, conversationType, user.getUserId());
            } else if (conversationType.equals(Conversation.ConversationType.CUSTOMER_SERVICE)) {
            } else {
                Intent intent = new Intent(context, HomePageActivity.class);
                if (conversationType.equals(Conversation.ConversationType.GROUP))
                    intent.putExtra("group_id", this.currentGroup.getId());
                intent.putExtra("from", this.from);
                intent.putExtra("useridstr", user.getUserId());
                context.startActivity(intent);
            }
        }
        // Always returns false, so the SDK's default portrait handling also runs after the custom
        // action.
        return false;
    }

    /**
     * 长按用户头像的监听器。
     *
     * @param context          上下文。
     * @param conversationType 会话类型。
     * @param user             被长按的用户的信息。
     * @return 如果用户自己处理了长按后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo user) {
        Log.e(TAG, "----onUserPortraitLongClick");
        //群聊中长按头像 @ 该用户
        if (conversationType == Conversation.ConversationType.GROUP) {
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.atuser");
            intent.putExtra("atuser", user);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            broadcastManager.sendBroadcast(intent);
        }
        return true;
    }

    /**
     * 点击消息的监听器，若开发者需自己处理消息的点击事件，则需将该方法返回为 true;
     * 若不需要自己处理，返回 false, 交由融云 UI 包处理。
     *
     * @param context 应用上下文。
     * @param view    触发点击的 View。
     * @param message 被点击的消息的实体信息。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageClick(final Context context, View view, final Message message) {
        Log.e(TAG, "----onMessageClick");

        // Real-time location messages always return true, even when no invitation is pending,
        // while every other type returns false unless it is an image.
        boolean ret = true;
        if (message.getContent() instanceof RealTimeLocationStartMessage) {
            RealTimeLocationConstant.RealTimeLocationStatus status = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
            // A join prompt appears only while an invitation is incoming. The context must be a
            // `FragmentActivity`, because it is cast to show the fragment.
            if (status == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_INCOMING) {
                final AlterDialogFragment fragment = AlterDialogFragment.newInstance("", "加入位置共享", "取消", "加入");
                fragment.setOnAlterDialogBtnListener(new AlterDialogFragment.AlterDialogBtnListener() {
                    @Override
                    public void onDialogPositiveClick(AlterDialogFragment dialog) {
                        // The state is re-read when the user confirms, because it may have changed
                        // while the dialog was open. Idle or null starts a new share, and any
                        // other state joins the existing one.
                        RealTimeLocationConstant.RealTimeLocationStatus status1 = RongIMClient.getInstance().getRealTimeLocationCurrentState(message.getConversationType(), message.getTargetId());
                        if (status1 == null || status1 == RealTimeLocationConstant.RealTimeLocationStatus.RC_REAL_TIME_LOCATION_STATUS_IDLE) {
                            startRealTimeLocation(context, message.getConversationType(), message.getTargetId());
                        } else {
                            joinRealTimeLocation(context, message.getConversationType(), message.getTargetId());
                        }
                    }

                    @Override
                    public void onDialogNegativeClick(AlterDialogFragment dialog) {
                        fragment.dismiss();
                    }
                });

                fragment.show(((FragmentActivity) context).getSupportFragmentManager());
            }
        } else {
            // Location messages open `LocationActivity` with latitude, longitude and POI text.
            // Execution then continues to the logging below and returns false, so the SDK's
            // handling runs as well.
            if (message.getContent() instanceof LocationMessage) {
                //打开地图
                Intent intent = new Intent(context, LocationActivity.class);
                intent.putExtra("lat", ((LocationMessage) message.getContent()).getLat());
                intent.putExtra("lng", ((LocationMessage) message.getContent()).getLng());
                intent.putExtra("location", ((LocationMessage) message.getContent()).getPoi());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (message.getContent() instanceof RichContentMessage) {//图文消息
                RichContentMessage msg = (RichContentMessage) message.getContent();
                Log.d("Begavior", "extra:" + msg.getExtra());
                Log.e(TAG, "----RichContentMessage-------");
            } else if (message.getContent() instanceof ImageMessage) {
                // Images open the app's own pager with the whole message and a fade-in transition
                // when an Activity is available. Returning true here keeps the SDK's viewer from
                // also opening.
                Intent intent = new Intent(context, PicturePagerMyActivity.class);
                intent.putExtra("message", message);
                context.startActivity(intent);
                if(context instanceof Activity)
                    ((Activity)context).overridePendingTransition(R.anim.alpha_in3, R.anim.none);
                return ret;
            } else if (message.getContent() instanceof PublicServiceMultiRichContentMessage) {
                Log.e(TAG, "----PublicServiceMultiRichContentMessage-------");
            } else if (message.getContent() instanceof PublicServiceRichContentMessage) {
                Log.e(TAG, "----PublicServiceRichContentMessage-------");
            }
            Log.d("Begavior", message.getObjectName() + ":" + message.getMessageId());
            ret = false;
        }
        return ret;
    }

    private void startRealTimeLocation(Context context, Conversation.ConversationType conversationType, final String targetId) {
    }

    private void joinRealTimeLocation(Context context, Conversation.ConversationType conversationType, final String targetId) {
    }

    /**
     * 点击链接消息的监听器，若开发者需自己处理消息的点击事件，则需将该方法返回为 true;
     * 若不需要自己处理，返回 false, 交由融云 UI 包处理。
     *
     * @param context 应用上下文。
     * @param link    被点击的链接。
     * @return false 走融云默认点击链接处理逻辑。true 走用户自己的逻辑
     */
    @Override
    public boolean onMessageLinkClick(Context context, String link) {
        Log.e(TAG, "----onMessageLinkClick");
        // Link clicks always go to the SDK's default handling.
        return false;
    }

    /**
     * 长按消息的监听器。
     *
     * @param context 应用上下文。
     * @param message 被长按的消息的实体信息。
     * @return 如果用户自己处理了长按后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onMessageLongClick(Context context, View view, Message message) {
        MessageContent messageContent = message.getContent();
        boolean ret = false;
        // Only the listed content types get the custom context menu. Everything else returns false
        // and keeps the SDK's default long-press behaviour.
        if (messageContent instanceof TextMessage || messageContent instanceof LocationMessage ||
                messageContent instanceof ImageMessage || messageContent instanceof VoiceMessage ||
                messageContent instanceof RichContentMessage || messageContent instanceof ExMessageContent ||
                messageContent instanceof OKRMessageContent || messageContent instanceof OKRNewMessageContent || messageContent instanceof FileMessage
                || messageContent instanceof ShareMessageContent) {
            ret = true;
            Intent intent = new Intent(context, ContextMenuActivity.class);
            intent.putExtra("message", message);
            ((FragmentActivity) view.getContext()).startActivityForResult(intent, 33);
            Log.e(TAG, "----onMessageLongClick -=-");
        }
        return ret;
    }

    @Override
    public void onStartLocation(Context context, RongIM.LocationProvider.LocationCallback locationCallback) {
        // The callback is stored before the map starts so that the location chosen there can be
        // delivered later through `getLastLocationCallback`.
        setLastLocationCallback(locationCallback);
        //启动地图界面,定位自己的位置信息
        Intent intent = new Intent(context, QianDaomMapActivity.class);
        // The "getloc" flag asks `QianDaomMapActivity` to return a location. The new-task flag
        // lets it start from any kind of context.
        intent.putExtra("getloc", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public RongIM.LocationProvider.LocationCallback getLastLocationCallback() {
        return mLastLocationCallback;
    }

    public void setLastLocationCallback(RongIM.LocationProvider.LocationCallback lastLocationCallback) {
        this.mLastLocationCallback = lastLocationCallback;
    }

    /**
     * 点击会话列表 item 后执行。
     *
     * @param context  上下文。
     * @param view     触发点击的 View。
     * @param uiConversation 会话列表数据。
     * @return 如果用户自己处理了点击后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
        MessageContent messageContent = uiConversation.getMessageContent();
        String conversation_sender_id = uiConversation.getConversationSenderId();
        String conversation_target_id = uiConversation.getConversationTargetId();
        boolean ret = false;
        // Built-in notice and statistics conversations are recognised by sender or target id. Each
        // zeroes the row's unread count in the UI model and opens its own screen, and returning
        // true stops the SDK from opening a chat.
        if ("workmate_notice".equals(conversation_sender_id)) {
            uiConversation.setUnReadMessageCount(0);
            Intent intent = new Intent(context, TeamNoticeActivity.class);
            context.startActivity(intent);
            ret = true;
        } else if ("system_notice".equals(conversation_sender_id) || "system_notice".equals(conversation_target_id)) {
            uiConversation.setUnReadMessageCount(0);
            Intent intent = new Intent(context, SystemNoticeActivity.class);
            context.startActivity(intent);
            ret = true;
        } else if ("crm_data_day".equals(conversation_sender_id) || "crm_data_day".equals(conversation_target_id)) {
            uiConversation.setUnReadMessageCount(0);
            // Each statistics entry opens `CRMActivity` for the current user's company group from
            // `GroupListDBClient`. The entries differ only in the code strings passed, which are
            // used as they stand.
            org.lanvavo.college.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group, "统计", "3", "4", "company", "");
            ret = true;
        } else if ("crm_data_month_com_leader".equals(conversation_sender_id) || "crm_data_month_com_leader".equals(conversation_target_id)) {
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.college.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group, "统计", "3", "5", "company", "");
            ret = true;
        }else if ("crm_data_month_com_person".equals(conversation_sender_id) || "crm_data_month_com_person".equals(conversation_target_id)) {
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.college.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group, "统计", "3", "6", "company", "");
            ret = true;
        }else if ("crm_data_month_person".equals(conversation_sender_id) || "crm_data_month_person".equals(conversation_target_id)) {
            uiConversation.setUnReadMessageCount(0);
            org.lanvavo.college.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group, "统计", "3", "7", "person", "");
            ret = true;
        }else if ("customer_follow_up".equals(conversation_sender_id) || "customer_follow_up".equals(conversation_target_id)) {
            uiConversation.setUnReadMessageCount(0);
            // Follow-up and allocation rows also clear the stored unread status as a PRIVATE
            // conversation with the sender id, so the count stays cleared after a refresh.
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, conversation_sender_id, null);
            // Assumes the latest content is a `TextMessage`. The `customer_id` from its extra is
            // passed on, and a missing key or unparsable JSON gives "".
            String extrastr = ((TextMessage)messageContent).getExtra();
            String cid = "";
            try {
                JSONObject jsonObject = new JSONObject(extrastr);
                if(jsonObject.has("customer_id")){
                    cid = jsonObject.getString("customer_id");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                cid = "";
            }
            org.lanvavo.college.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group, "", "3", "3", "company", cid);
            ret = true;
        }else if ("customer_allocate".equals(conversation_sender_id) || "customer_allocate".equals(conversation_target_id)) {
            uiConversation.setUnReadMessageCount(0);
            RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, conversation_sender_id, null);
            org.lanvavo.college.entity.Group group = GroupListDBClient.get(mContext).getCompany(getUser().getId());
            CRMActivity.startActionFromservie(mContext, group, "", "3", "8", "company", "");
            ret = true;
        } else {
            // Ordinary conversations return false, so the SDK opens its conversation screen.
            Log.e(TAG, "--------onConversationClick-------");
            if (messageContent instanceof TextMessage) {
                TextMessage textMessage = (TextMessage) messageContent;
                String receivedExtraStr = textMessage.getExtra();
            } else if (messageContent instanceof ContactNotificationMessage) {
            }
        }
        return ret;
    }

    /**
     * 长按会话列表 item 后执行。
     *
     * @param context  上下文。
     * @param view     触发点击的 View。
     * @param uiConversation 长按时的会话列表数据。
     * @return 如果用户自己处理了长按后的逻辑处理，则返回 true, 否则返回 false, false 走融云默认处理方式。
     */
    @Override
    public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
        //删除会话的弹窗
        dlg = new AlertDialog.Builder(context, R.style.defdialog).create();
        // Content is set after `show()`, because `AlertDialog` builds its own layout when first
        // shown and would replace a view set earlier. Tapping outside dismisses the dialog without
        // deleting anything.
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);// 添加动画
        window.setContentView(R.layout.dialog_list1);
        TextView all = (TextView) window.findViewById(R.id.item1);
        all.setText("删除聊天消息");
        // The selection is stored in a field rather than captured, so `clear_conversation` reads
        // whatever row was long-pressed last.
        sel_conversation = uiConversation;
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                clear_conversation();
                dlg.dismiss();
                dlg = null;
            }
        });
        // Returning true suppresses the SDK's own long-press menu for every conversation.
        return true;
    }

    /**
     * Removes the selected conversation from the SDK's conversation list by type and target id,
     * with no result callback. It does nothing if no row was selected.
     */
    private void clear_conversation(){
        if (sel_conversation != null) {
            //删除某一会话。
            RongIM.getInstance().removeConversation(sel_conversation.getConversationType(), sel_conversation.getConversationTargetId(), null);
        }
    }

    @Override
    public boolean handleMessage(android.os.Message message) {
        // Returning false marks no message as handled by this callback.
        return false;
    }

    /**
     * Dispatches on the command name, and each branch returns after its work. Most parse `cmddata`
     * as JSON, tolerating null, empty or invalid data by leaving the object null, then broadcast a
     * change.
     */
    private void processcmd(Message message, String cmdname, String cmddata) {
        if ("new_task".equals(cmdname)) {
            // `new_task` has no `return`, but no later name can also match, so only the task
            // refresh happens.
            getUpdateworksdata();
        }
        if ("customer_service_schedule".equals(cmdname)) { //客户反馈日程提醒
            // The raw `cmddata` is passed as it stands, without JSON parsing here.
            BaseUtil.sendCustomerChatMessage(getApplicationContext(), cmddata);
            return;
        }
        if ("update_task".equals(cmdname)) {
            getUpdateworksdata();
            return;
        }
        if ("update_approve".equals(cmdname)) {
            JSONObject jsonObject = null;
            String deleteid = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            if (jsonObject != null) {
                deleteid = BaseUtil.jsonget_str(jsonObject, "delete_id");
            }
            // A numeric `delete_id` is broadcast locally as an int `approve_id`. A non-numeric one
            // is dropped by the catch, and the approve refresh below is sent in either case.
            if (!TextUtils.isEmpty(deleteid)) {
                try {
                    int delete_id = Integer.parseInt(deleteid);
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.college.approve.delete");
                    intent.putExtra("approve_id", delete_id);
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                    broadcastManager.sendBroadcast(intent);
                } catch (Exception ex) {
                }
            }
            getNewApprovedata();
            return;
        }
        if ("update_workreport".equals(cmdname)) {
            JSONObject jsonObject = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            String deleteid = null;
            if (jsonObject != null) {
                deleteid = BaseUtil.jsonget_str(jsonObject, "delete_id");
            }
            // Same pattern for reports: an optional delete broadcast with an int `report_id`, then
            // the report refresh either way.
            if (!TextUtils.isEmpty(deleteid)) {
                try {
                    int delete_id = Integer.parseInt(deleteid);
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.college.report.delete");
                    intent.putExtra("report_id", delete_id);
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                    broadcastManager.sendBroadcast(intent);
                } catch (Exception ex) {
                }
            }
            getNewReportdata();
            return;
        }
        if ("update_vote".equals(cmdname)) {
            JSONObject jsonObject = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            String deleteid = null;
            if (jsonObject != null) {
                deleteid = BaseUtil.jsonget_str(jsonObject, "delete_id");
            }
            // Same pattern for votes: an optional delete broadcast with an int `vote_id`, then the
            // vote refresh.
            if (!TextUtils.isEmpty(deleteid)) {
                try {
                    int delete_id = Integer.parseInt(deleteid);
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.college.vote.delete");
                    intent.putExtra("vote_id", delete_id);
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                    broadcastManager.sendBroadcast(intent);
                } catch (Exception ex) {
                }
            }
            getNewVotedata();
            return;
        }
        if ("update_notice".equals(cmdname)) {
            JSONObject jsonObject = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            String deleteid = null;
            if (jsonObject != null) {
                deleteid = BaseUtil.jsonget_str(jsonObject, "delete_id");
            }
            // Unlike the branches above, a valid `delete_id` only broadcasts the deletion, and the
            // refresh runs only when no id was given. A non-numeric id triggers neither.
            if (!TextUtils.isEmpty(deleteid)) {
                try {
                    int delete_id = Integer.parseInt(deleteid);
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.college.gonggao.delete");
                    intent.putExtra("ggid", delete_id);
                    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                    broadcastManager.sendBroadcast(intent);
                } catch (Exception ex) {
                }
            } else getNewGgdata();
            return;
        }
        if ("update_status".equals(cmdname)) {
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.arrivestatus.changed");
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            broadcastManager.sendBroadcast(intent);
            return;
        }
        if ("update_workmate".equals(cmdname)) {
            // Reloads all users and workmates, then resets the stored "workmate_time" to 0 so that
            // the next check sees it as stale, before broadcasting the change.
            getApplicationContext().get_alluser();
            getApplicationContext().get_workmate_data();
            Prefs.putInt(mContext, "workmate_time", 0);
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.workmate.changed");
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            broadcastManager.sendBroadcast(intent);
            return;
        }

        if ("update_workgroup".equals(cmdname)) {
            // Skipped while the application is already fetching groups, so that overlapping
            // fetches are not started.
            if (!getApplicationContext().getting_group()) {
                getApplicationContext().get_alluser();
                getApplicationContext().get_workgroup_list();
            }
            return;
        }

        if ("new_notice".equals(cmdname)) {
            getApplicationContext().getnewsnum();
            return;
        }

        if ("update_task_remind".equals(cmdname)) {
            JSONObject jsonObject = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            if (jsonObject != null) {
                String post_uid = BaseUtil.jsonget_str(jsonObject, "post_uid");
                String post_nickname = BaseUtil.jsonget_str(jsonObject, "post_nickname");
                String workid = BaseUtil.jsonget_str(jsonObject, "workid");
                String workcontent = BaseUtil.jsonget_str(jsonObject, "workcontent");
                String remind_start_time = BaseUtil.jsonget_str(jsonObject, "remind_start_time");
                String remind_end_time = BaseUtil.jsonget_str(jsonObject, "remind_end_time");
                // `workid` may arrive as a number. It is then converted from the int, and only
                // values above 0 are accepted.
                if (workid == null) {
                    int intid = BaseUtil.jsonget_int(jsonObject, "workid");
                    if (intid > 0) {
                        workid = String.valueOf(intid);
                    }
                }
                if (workid != null) {
                    // `remind_start_time` is parsed by `BaseUtil.TransCalendar3`, and only the
                    // absolute gap to the current time decides whether the reminder is used.
                    long rectime = BaseUtil.TransCalendar3(remind_start_time).getTimeInMillis();
                    long currenttime = System.currentTimeMillis();
                    long increase = 0;
                    if (currenttime > rectime) {
                        increase = currenttime - rectime;
                    } else {
                        increase = rectime - currenttime;
                    }
                    //与提醒时间相差不超过一小时才提醒
                    if (increase <= 3600 * 1000) {
                        //提醒时间已过不足10分钟或尚未到达时，以当前时间作为提醒开始时间
                        if (currenttime > rectime) {
                            if (increase < 10 * 60 * 1000) {
                                remind_start_time = BaseUtil.getnowdaytimestr();
                            }
                        } else {
                            remind_start_time = BaseUtil.getnowdaytimestr();
                        }
                        WorkNotice wn = new WorkNotice(workid, post_uid, remind_start_time, remind_end_time, workcontent, post_nickname);
                        String target_id = getUser().getId();
                        // The accepted reminder is stored in the current user's
                        // `WorkNoticeDBClient` before any screen opens, so the alarm reload below
                        // can schedule it.
                        WorkNoticeDBClient wsdb = WorkNoticeDBClient.get(mContext, target_id);
                        wsdb.insert_accept(wn, target_id);
                        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                        // When the keyguard is active, the lock-screen variant opens. Otherwise a
                        // normal alarm dialog appears. Both receive the same extras with
                        // `notice_type` "10".
                        if (mKeyguardManager.inKeyguardRestrictedInputMode()) {//屏幕锁屏状态->跳转锁屏界面
                            Intent lockintent = new Intent(mContext, AlarmLockActivity.class);
                            lockintent.putExtra("workinfo_id", workid);
                            lockintent.putExtra("workinfo_content", workcontent);
                            lockintent.putExtra("post_nickname", post_nickname);
                            lockintent.putExtra("notice_type", "10");
                            lockintent.putExtra("post_uid", post_uid);
                            lockintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(lockintent);
                        } else {
                            //直接开启一个弹窗
                            Intent intent2 = new Intent(mContext, AlarmActivity.class);
                            intent2.putExtra("workinfo_id", workid);
                            intent2.putExtra("workinfo_content", workcontent);
                            intent2.putExtra("post_nickname", post_nickname);
                            intent2.putExtra("post_uid", post_uid);
                            intent2.putExtra("notice_type", "10");
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent2);
                        }
                        try {
                            DingdingApplication app = (DingdingApplication) mContext.getApplicationContext();
                            // Failures while rescheduling alarms are ignored, so the reminder
                            // already stored and shown stays in place.
                            app.loadandsetAlarm();
                        } catch (Exception ex) {
                        }
                    }
                }
            }
            return;
        }

        //取消任务提醒
        if ("remove_task_remind".equals(cmdname)) {
            JSONObject jsonObject = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            String remove_task_id = null;
            if (jsonObject != null) {
                remove_task_id = BaseUtil.jsonget_str(jsonObject, "task_id");
            }
            // An empty `task_id` does nothing. Otherwise the reminder is deleted, the alarms are
            // reloaded, and a "work.change" broadcast marked with `delete` true is sent.
            if (!TextUtils.isEmpty(remove_task_id)) {
                String user_id = getUser().getId();
                WorkNoticeDBClient wsdb = WorkNoticeDBClient.get(mContext, user_id);
                wsdb.delete(remove_task_id, user_id);
                try {
                    DingdingApplication app = (DingdingApplication) mContext.getApplicationContext();
                    app.loadandsetAlarm();
                } catch (Exception ex) {
                }
                Intent intent = new Intent();
                intent.setAction("org.lanvavo.college.work.change");
                intent.putExtra("changedwork_id", remove_task_id);
                intent.putExtra("delete", true);
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                broadcastManager.sendBroadcast(intent);
            }
            return;
        }
        if ("update_workgroup_rules".equals(cmdname)) {
            JSONObject jsonObject = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            if (jsonObject != null) {
                String workgroup_id = BaseUtil.jsonget_str(jsonObject, "workgroup_id");
                if (workgroup_id != null) {
                    //指令不是自己发送的才通知
                    String sender_uid = message.getSenderUserId();
                    String self_uid = getUser().getId();
                    // Commands sent by the current user are ignored, so only changes made
                    // elsewhere broadcast the `workgroup_id`. This needs a logged-in user.
                    if (!sender_uid.equals(self_uid)) {
                        Intent intent = new Intent();
                        intent.setAction("org.lanvavo.college.update_workgroup_rules");
                        intent.putExtra("workgroup_id", workgroup_id);
                        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
                        broadcastManager.sendBroadcast(intent);
                    }
                }
            }
            return;
        }
        if ("update_clock_list".equals(cmdname)) {
            // The raw `cmddata` goes to the application to rebuild attendance alarms.
            getApplicationContext().setAttendanceAlarms(cmddata);
            return;
        }
        if ("update_punch_list".equals(cmdname)) {
            JSONObject jsonObject = null;
            String deleteid = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            if (jsonObject != null) {
                deleteid = BaseUtil.jsonget_str(jsonObject, "delete_id");
            }
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.update_attendance_punch");
            // The broadcast always goes out. `delete_id` is added as a string only when present,
            // so receivers must handle its absence.
            if (!TextUtils.isEmpty(deleteid)) intent.putExtra("delete_id", deleteid);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            broadcastManager.sendBroadcast(intent);
            return;
        }
        if ("update_company_log".equals(cmdname)) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            Intent intent = new Intent("org.lanvavo.college.update.company.log");
            broadcastManager.sendBroadcast(intent);
            return;
        }
        if ("update_personal_log".equals(cmdname)) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            Intent intent = new Intent("org.lanvavo.college.update.personal.log");
            broadcastManager.sendBroadcast(intent);
            return;
        }
        if ("update_company_customer".equals(cmdname)) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            Intent intent = new Intent("org.lanvavo.college.companycustomeradd");
            broadcastManager.sendBroadcast(intent);
            return;
        }
        if ("update_follow_up_list".equals(cmdname)) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            Intent intent = new Intent("org.lanvavo.college.crm.updatefollowup");
            broadcastManager.sendBroadcast(intent);
            return;
        }
        if ("update_correct_list".equals(cmdname)) {
            Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.update_attendance_correct");
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
            broadcastManager.sendBroadcast(intent);
            return;
        }
        if ("login_qrcode".equals(cmdname)) {
            JSONObject jsonObject = null;
            try {
                if (cmddata != null && cmddata.length() > 0)
                    jsonObject = new JSONObject(cmddata);
            } catch (Exception ex) {
            }
            //指令发送时间与当前时间相差过大则忽略
            long sendtime = message.getSentTime();
            long currenttime = System.currentTimeMillis();
            long di = currenttime - sendtime;
            if (di < 0) {
                di = -di;
            }
            if (di <= 500000) {
                if (jsonObject != null) {
                    String qr_code = BaseUtil.jsonget_str(jsonObject, "qrcode");
                    String type = BaseUtil.jsonget_str(jsonObject, "type");
                    // Both `qrcode` and `type` must be non-empty before the confirmation page
                    // opens with the fixed H5 login-confirm URL.
                    if (!TextUtils.isEmpty(qr_code) && !TextUtils.isEmpty(type)) {
                        //跳转到认证登录界面
                        Intent intent = new Intent(mContext, LoginQRActivity.class);
                        intent.putExtra("qrcode", qr_code);
                        intent.putExtra("type", type);
                        intent.putExtra("from_cmd", true);
                        intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("author/loginconfirm.html"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Log.e(TAG, "login_qrcode  ");
                        mContext.startActivity(intent);
                    }
                }
            }
            return;
        }

        if ("collect_user_err_log".equals(cmdname)) {
            upload_log();
            return;
        }
    }

    /**
     * The same intent is sent twice: once as a system broadcast and once through
     * `LocalBroadcastManager`, so receivers registered either way get the new-task signal.
     */
    private void getUpdateworksdata() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.easemob.newtask");
        mContext.sendBroadcast(intent);//发送广播
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * These refresh helpers send only system broadcasts, so receivers registered with
     * `LocalBroadcastManager` do not get them.
     */
    private void getNewApprovedata() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.easemob.newapprove");
        mContext.sendBroadcast(intent);//发送广播
    }

    private void getNewReportdata() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.easemob.newreport");
        mContext.sendBroadcast(intent);//发送广播
    }

    private void getNewVotedata() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.easemob.newvote");
        mContext.sendBroadcast(intent);//发送广播
    }

    private void getNewGgdata() {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.easemob.newgg");
        mContext.sendBroadcast(intent);
    }

    /**
     * A local broadcast asking open views of this work id to refresh its messages. A null id is
     * still sent.
     */
    private void sendMsgRefresh(String workid) {
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.work.msg.change");
        intent.putExtra("work_id", workid);
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mContext);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Casts the application object, so the app's manifest must declare `DingdingApplication` as
     * its application class.
     */
    private DingdingApplication getApplicationContext() {
        return (DingdingApplication) mContext.getApplicationContext();
    }

    /**
     * May return null when nobody is logged in. Callers here call `getId()` directly, so they
     * require a user.
     */
    private User getUser() {
        DingdingApplication app = getApplicationContext();
        return app.getCurrentUser();
    }

    public void viberateAndPlayTone(Message message) {
        if (message == null) {
            return;
        }
        // Throttle: two messages 400 ms apart make only one sound. The time is recorded before the
        // settings checks, so a silenced attempt also starts the 1-second window.
        if (System.currentTimeMillis() - lastNotifiyTime < 1000) {
            // received message within 1 second, ignore
            return;
        }

        try {
            lastNotifiyTime = System.currentTimeMillis();
            boolean disable_sound = Prefs.getBoolean(mContext, "disable_msg_sound");
            boolean disable_vibrate = Prefs.getBoolean(mContext, "disable_msg_vibrate");
            // 判断是否处于静音模式
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                //Silent模式，不震动
                return;
            }
            if (!disable_vibrate) {
                // The pattern waits 0 ms, vibrates 180 ms, pauses 80 ms and vibrates 120 ms. A
                // repeat index of -1 plays it once.
                vibrator.vibrate(new long[]{0, 180, 80, 120}, -1);
            }
            if (!disable_sound) {
                if (ringtone == null) {
                    Uri notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    ringtone = RingtoneManager.getRingtone(mContext, notificationUri);
                    // When the system has no notification tone, sound is skipped for this call and
                    // creation is retried next time.
                    if (ringtone == null) return;
                }

                // A tone still playing is not restarted, so rapid messages do not stack sounds.
                if (!ringtone.isPlaying()) {
                    String vendor = Build.MANUFACTURER;
                    ringtone.play();
                    //三星手机上铃声不会自动停止，3秒后手动停止
                    if (vendor != null && vendor.toLowerCase().contains("samsung")) {
                        // On devices whose manufacturer string matches the checked vendor name, a
                        // background thread stops the tone after 3000 ms if it is still playing.
                        new Thread() {
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    if (ringtone.isPlaying()) {
                                        ringtone.stop();
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }.start();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called when a group chat opens. `onSend` and portrait clicks read it, and it is
     * never cleared here, so it keeps the last group.
     */
    public void setCurrentGroup(Group currentGroup) {
        this.currentGroup = currentGroup;
    }

    public void setCurrentFrom(int from) {
        this.from = from;
    }

    /**
     * Adds `groupid`, `groupname` and `groupavatar` to an extra JSON string, returning the input
     * unchanged when no current group is set.
     */
    private String addGroupInfo(String extra) {
        if (this.currentGroup != null) {
            // An empty or null extra becomes a new object with the group fields. `groupavatar` is
            // included only when the group has a portrait URI.
            if (TextUtils.isEmpty(extra)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("groupid", this.currentGroup.getId());
                    jsonObject.put("groupname", this.currentGroup.getName());
                    if (this.currentGroup.getPortraitUri() != null)
                        jsonObject.put("groupavatar", this.currentGroup.getPortraitUri().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                extra = jsonObject.toString();
            } else {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(extra);
                } catch (Exception ex) {
                }
                // A non-JSON extra such as "hello" is discarded and replaced with a fresh object
                // of group fields.
                if (jsonObject == null) {
                    jsonObject = new JSONObject();
                    try {
                        jsonObject.put("groupid", this.currentGroup.getId());
                        jsonObject.put("groupname", this.currentGroup.getName());
                        if (this.currentGroup.getPortraitUri() != null)
                            jsonObject.put("groupavatar", this.currentGroup.getPortraitUri().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extra = jsonObject.toString();
                } else {
                    // In a valid JSON extra, only missing or empty fields are filled. For example,
                    // {"groupid":"7"} with current group name "Team" keeps id 7 and gains
                    // groupname "Team".
                    String groupid = BaseUtil.jsonget_str(jsonObject, "groupid");
                    String groupname = BaseUtil.jsonget_str(jsonObject, "groupname");
                    String groupavatar = BaseUtil.jsonget_str(jsonObject, "groupavatar");
                    try {
                        if (TextUtils.isEmpty(groupid)) {
                            jsonObject.put("groupid", this.currentGroup.getId());
                        }
                        if (TextUtils.isEmpty(groupname)) {
                            jsonObject.put("groupname", this.currentGroup.getName());
                        }
                        if (TextUtils.isEmpty(groupavatar) && this.currentGroup.getPortraitUri() != null) {
                            jsonObject.put("groupavatar", this.currentGroup.getPortraitUri().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    extra = jsonObject.toString();
                }
            }
        }
        return extra;
    }

    @Override
    public void getGroupMembers(String s, RongIM.IGroupMemberCallback iGroupMemberCallback) {

    }

    /**
     * Only the first entry of the SDK's current conversation list is compared, by target id and
     * type. An empty list returns false, and the list must be non-null because it is iterated
     * directly.
     */
    public static boolean isInConversationPager(String id, Conversation.ConversationType type) {
        List<ConversationInfo> conversationInfos = RongContext.getInstance().getCurrentConversationList();
        boolean activeConversation = false;
        //只比较当前会话列表中的第一个会话
        Iterator<ConversationInfo> iterator = conversationInfos.iterator();
        if (iterator.hasNext()) {
            ConversationInfo info = iterator.next();
            activeConversation = id.equals(info.getTargetId()) && type == info.getConversationType();
        }
        return activeConversation;
    }

    /**
     * Uploads `crash_log.txt` from the crash directory, when it exists, under the object key
     * "crash/<userId>-<time>.txt" via `FileIndexer`.
     */
    private void upload_log(){
        if (mContext != null) {
            String crash_filepath = CrashHandler.getCrashFileDir(mContext);
            File file = new File(crash_filepath, "crash_log.txt");
            if (file.exists()) {
                String fpath = file.getPath();
                FileIndexer indexer = FileIndexer.getInstance(mContext);
                String objectKey = "crash/" + Prefs.getString(mContext, "userId")+"-"+ BaseUtil.getnowdaytimestrForOss()+".txt";
                Log.w(TAG, "upload_log  objectKey="+objectKey);
                // 异步上传
                indexer.upload(fpath, objectKey, null, null, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        //上传完成后删除本地日志
                        try {
                            // The path is rebuilt in the callback rather than reused, and deletion
                            // errors are only printed.
                            String crash_filepath = CrashHandler.getCrashFileDir(mContext);
                            File file = new File(crash_filepath, "crash_log.txt");
                            if (file.exists()) file.delete();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    }
                });
            }
        }

    }

}

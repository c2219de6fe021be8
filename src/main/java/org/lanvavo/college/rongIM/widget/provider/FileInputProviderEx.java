/*
 * Adds a file-attachment plugin to the Rong IM extension bar: tapping it opens a file picker, and
 * each picked file is sent as a FileMessage whose bytes this class uploads to Alibaba OSS itself.
 * onClick launches the picker and stores the current user id; onActivityResult turns the picked
 * files into messages and passes each to sendMediaMessage. That method has the IM client store the
 * message, then uploads the file to OSS in the uploader's onAttached callback, sets the resulting
 * URL on the message and sends it a second time. A successful upload also saves a local OSSFileMap
 * record, and filterSentMessage reports every outcome to any registered send listener and the
 * event bus.
 */
package org.lanvavo.college.rongIM.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.filemanager.OssManager;
import com.brirobex.filemanager.activity.DdFileManagerActivity;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ErrorCode;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.OSSFileMap;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * Plugin entry whose state is shared across calls: onClick must run before onActivityResult,
 * because the picker result path reads myuid, which only onClick assigns.
 */
public class FileInputProviderEx extends ProviderFromIPluginModule {
    /**
     * Request code handed to startActivityForPluginResult; onActivityResult ignores any result
     * whose code differs from this value.
     */
    private int RESULT_FILE = 31;
    /**
     * Only the RongContext constructor sets this; the no-argument constructor leaves it null.
     */
    private RongContext mContext;
    /**
     * Current user id read from Prefs in onClick, passed to the picker and later to
     * FileIndexer.addFiles.
     */
    private String myuid;

    /**
     * 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which fits in an int before widening; used as the
     * expiry offset for one-to-one uploads.
     */
    private final long SEVEN_DAY_TIMES = 1000 * 60 * 60 * 24 * 7;//7天毫秒

    public FileInputProviderEx() {
    }

    /**
     * Passes the context both to the local field and to the parent through setContext.
     */
    public FileInputProviderEx(RongContext mContext) {
        super();
        this.mContext = mContext;
        this.setContext(mContext);
    }

    /**
     * Icon and title shown for this plugin in the extension panel.
     */
    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.app_chat_file);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return context.getString(R.string.attach_file);
    }

    /**
     * Opens the file picker; for group chats it first refuses when the group's stored usage is
     * already over the cap.
     */
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        super.onClick(currentFragment, extension);
        Intent mediaIntent;

        // The group usage comes from Prefs under "groupsize_" plus the target id; this code only
        // reads it.
        if (this.conversationType == Conversation.ConversationType.GROUP) {
            String groupKey = "groupsize_" + targetId;
            final long tSize = Prefs.getLong(context, groupKey);
            // 1024 * 1024 * 1024 * 2L becomes long only at the last step, giving 2,147,483,648
            // bytes (2 GiB); above that a toast is shown and the picker is never opened.
            if (tSize > 1024 * 1024 * 1024 * 2L) {
                ToastUtils.showLongToast(super.context, "团队文件存储文件已满，请先删除部分文件!");
                return;
            }

        }
        mediaIntent = new Intent(getContext(), DdFileManagerActivity.class);
        myuid = Prefs.getString(getContext(), "userId");
        // Picker limits: 20 * 1024 * 1024 = 20,971,520 bytes per file and at most 20 files.
        mediaIntent.putExtra("maxfilesize", 20 * 1024 * 1024L);
        mediaIntent.putExtra("maxfilenum", 20);
        mediaIntent.putExtra("myid", myuid);

        final Activity activity = currentFragment.getActivity();
        // The result comes back through onActivityResult with RESULT_FILE; the transition call
        // runs after the launch so the picker slides in from the bottom.
        extension.startActivityForPluginResult(mediaIntent, RESULT_FILE, this);
        activity.overridePendingTransition(R.anim.bottom_in, R.anim.none);

    }

    /**
     * Sends every picked file and indexes the names of those that produced a message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any returned Intent with the matching request code is
        // processed.
        if (requestCode == RESULT_FILE && data != null) {

            //处理选中的所有文件
            final ArrayList<DdFileInfo> sendSelectedFiles = data.getParcelableArrayListExtra("sendSelectedFiles");
            final FileIndexer fileIndexer = FileIndexer.getInstance(getContext());
            final ArrayList<String> fileNames = new ArrayList<>();
            // An empty or absent selection sends nothing and leaves the index unchanged.
            if (null != sendSelectedFiles && sendSelectedFiles.size() > 0) {
                for (DdFileInfo fileInfo : sendSelectedFiles) {
                    final Uri imageUri = Uri.parse("file://" + fileInfo.getFilePath());
                    final FileMessage mediaMessage = FileMessage.obtain(imageUri);
                    // When FileMessage.obtain returns null the file is skipped and its name is not
                    // indexed.
                    if (mediaMessage != null) {
                        mediaMessage.setType(null);//后缀名
                        sendMediaMessage(io.rong.imlib.model.Message.obtain(this.targetId, this.conversationType, mediaMessage), null, null);
                        fileNames.add(fileInfo.getFileName());
                    }
                }
                // Names are indexed in one batch after the loop, under the user id stored by
                // onClick.
                fileIndexer.addFiles(fileNames, myuid);
            }
        }
    }

    /**
     * Sends through the uploader variant of the IM client so that the file upload happens in
     * onAttached below instead of inside the SDK.
     */
    public void sendMediaMessage(Message message, String pushContent, final String pushData) {

        // A registered send listener may replace the message or return null; null drops the send
        // entirely.
        final Message tempMessage = filterSendMessage(message);

        if (tempMessage != null) {

            message = tempMessage == message ? message : tempMessage;

            // Mutates the content in place; the returned reference is not needed.
            setMessageAttachedUserInfo(message.getContent());
            // One progress event object is created per send and reused for every OSS progress
            // callback of that upload.
            final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
            result.t = new Event.OnReceiveMessageProgressEvent();

            // The IM client calls onAttached once the message is stored; its uploader is the
            // handle for reporting an upload failure back to the SDK.
            IRongCallback.ISendMediaMessageCallbackWithUploader uploaderCallback = new IRongCallback.ISendMediaMessageCallbackWithUploader() {
                // Shows the message as sending, then builds an OSS object key and uploads the
                // local file; content that is not a FileMessage gets no further handling here.
                @Override
                public void onAttached(final Message message, final IRongCallback.MediaMessageUploader mediaMessageUploader) {
                    message.setSentStatus(Message.SentStatus.SENDING);
                    RongContext.getInstance().getEventBus().post(message);
                    Log.w("FileInputProviderEx", "onAttached  pid =" + Thread.currentThread().getName());
                    //文件名 + 扩展名
                    String filePath = null;

                    String senderId = message.getSenderUserId();
                    String ttdate = BaseUtil.getnowdaytimestrForOss();
                    String objectName = null;
                    String childfilename = "";
                    if (message.getContent() instanceof FileMessage) {
                        final FileMessage fileMessage = (FileMessage) message.getContent();
                        filePath = fileMessage.getLocalPath().getPath();

                        String extension = "";
                        // The extension keeps its dot, e.g. /sdcard/doc/report.pdf gives ".pdf";
                        // idx > 0 leaves it empty when the only dot is at index 0 or there is
                        // none.
                        int idx = filePath.lastIndexOf(".");
                        if (idx > 0)
                            extension = filePath.substring(idx);

                        // Same path gives childfilename "report.pdf", which the group callback
                        // sends as file_name.
                        int idxpath = filePath.lastIndexOf("/");
                        if (idxpath > 0)
                            childfilename = filePath.substring(idxpath + 1);
                        Map<String, String> callbackParam = null;
                        Map<String, String> callbackVars = null;
                        ObjectMetadata metadata = null;
                        // Group uploads carry OSS server-callback parameters and no metadata;
                        // one-to-one uploads carry expiry metadata and null callback maps.
                        if (message.getConversationType() == Conversation.ConversationType.GROUP) {
                            final String groupid = message.getTargetId();
                            // Key shape: workgroup_file/<group id>/<time string><18 random
                            // chars>_<sender id><extension>, so two sends of the same file get
                            // distinct keys.
                            objectName = "workgroup_file/" + groupid + "/" + ttdate + BaseUtil.getRandomString(18) + "_" + senderId + extension;

                            // The callbackBody template makes OSS post bucket, object, etag, size
                            // and mime type plus the three x: variables below to this URL.
                            final String callbackurl = Prefs.getString(context, "upload_callbackstr");

                            callbackParam = new HashMap<String, String>();
                            callbackParam.put("callbackUrl", callbackurl);
                            callbackParam.put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");
                            callbackVars = new HashMap<>();
                            callbackVars.put("x:uid", senderId);
                            callbackVars.put("x:workgroup_id", groupid);
                            callbackVars.put("x:file_name", childfilename);
                        } else {
                            // One-to-one key shape: user_file/<time string><18 random
                            // chars>_<sender id><extension>.
                            objectName = "user_file/" + ttdate + BaseUtil.getRandomString(18) + "_" + senderId + extension;
                            metadata = new ObjectMetadata();
                            Date dateexpire = new Date();
                            // Expiry is now plus seven days, computed when the upload starts.
                            dateexpire.setTime(dateexpire.getTime() + SEVEN_DAY_TIMES);
                            metadata.setExpirationTime(dateexpire);
                        }

                        //save uploading record
                        Prefs.putBoolean(getContext(), "uploading_" + message.getMessageId(), true);
                        final FileIndexer fileIndexer = FileIndexer.getInstance(getContext());
                        // Argument order: local path, object key, callback params, callback vars,
                        // completion callback, progress callback, metadata.
                        OssManager.getInstance(getContext()).putObjectAsyncWithOptions(filePath, objectName, callbackParam, callbackVars, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            // Runs after OSS accepted the object: points the message at the
                            // uploaded file, resends it through the IM client and records the
                            // upload locally.
                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {

                                // The object key is what buildFileUri and buildFileUrl expand into
                                // a URI for the message and a string for the local record.
                                String ossfileurl = request.getObjectKey();

                                Uri imageUri = OssManager.buildFileUri(ossfileurl);

                                fileMessage.setMediaUrl(imageUri);
                                String chileName = fileMessage.getName();
                                String extesion = "";
                                // Unlike the key extension above, this drops the dot: "report.pdf"
                                // gives type "pdf"; a name without a dot after index 0 gives an
                                // empty type.
                                int idxpath = chileName.lastIndexOf(".");
                                if (idxpath > 0)
                                    extesion = chileName.substring(idxpath + 1);

                                fileMessage.setType(extesion);
                                RongIMClient rongIMClient = RongIMClient.getInstance();
                                // This second send delivers the already stored message with its
                                // media URL set. A failure at this point marks the message as
                                // failed and reports it. The cancel callback is empty.
                                rongIMClient.sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {
                                    @Override
                                    public void onSuccess(Message message) {
                                        filterSentMessage(message, null);
                                    }

                                    @Override
                                    public void onProgress(Message message, int i) {

                                    }

                                    @Override
                                    public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                        message.setSentStatus(Message.SentStatus.FAILED);
                                        RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                                        filterSentMessage(message, errorCode);
                                    }

                                    @Override
                                    public void onCanceled(Message message) {

                                    }

                                    @Override
                                    public void onAttached(Message message) {

                                    }
                                });
                                // The resend above is asynchronous, so the uploading key is
                                // cleared and the record saved without waiting for it to finish.
                                Prefs.delete(getContext(), "uploading_" + message.getMessageId());
                                Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess");
                                if (message.getContent() instanceof FileMessage) {

                                    //保存到本地数据库
                                    Uri localfile = fileMessage.getLocalPath();
                                    String localfilename = localfile.getPath();

                                    // The same object key as the media URL, built as a string for
                                    // storage.
                                    String ossfileurl2 = OssManager.buildFileUrl(ossfileurl);
                                    String objectmd5 = "";
                                    // An MD5 failure is swallowed, so the record is still saved
                                    // without a computed checksum.
                                    try {
                                        objectmd5 = BinaryUtil.calculateBase64Md5(localfilename);
                                    } catch (Exception e) {
                                    }
                                    // One local row per successful upload, keyed by local path,
                                    // checksum and remote URL, with the sender title and current
                                    // upload time.
                                    OSSFileMap ossFileMap = new OSSFileMap();
                                    ossFileMap.setLocal_path(localfilename);
                                    ossFileMap.setFile_md5(objectmd5);
                                    ossFileMap.setOss_path(ossfileurl2);
                                    ossFileMap.setType(0);// 0是文件
                                    ossFileMap.setSender_name(getSenderTitle());
                                    ossFileMap.setUpload_time(System.currentTimeMillis());
                                    ossFileMap.setFile_size(fileMessage.getSize());
                                    ossFileMap.setFile_name(fileMessage.getName());
                                    ossFileMap.save();
                                }
                                Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess  222");
                            }

                            // Reports the failed upload through the uploader so the IM client
                            // handles the failure, and clears the uploading key.
                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                                mediaMessageUploader.error();
                                Prefs.delete(getContext(), "uploading_" + message.getMessageId());
                            }
                        }, new OSSProgressCallback<PutObjectRequest>() {
                            // Percentage from bytes sent, e.g. 512 of 2048 bytes gives 100 * 512 /
                            // 2048 = 25; the shared event is refilled and posted each time.
                            @Override
                            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                                if (result.t != null) {
                                    int progress = (int) (100 * currentSize / totalSize);
                                    result.t.setMessage(message);
                                    result.t.setProgress(progress);
                                    RongContext.getInstance().getEventBus().post(result.t);
                                }
                            }
                        }, metadata);
                    }
                }

                @Override
                public void onProgress(Message message, int i) {
                }

                @Override
                public void onSuccess(Message message) {
                }

                // Failure reported by the IM client for this send: the status is marked failed in
                // memory and in storage before the listener and event bus are told.
                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    message.setSentStatus(Message.SentStatus.FAILED);
                    RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                    filterSentMessage(message, errorCode);
                }

                @Override
                public void onCanceled(Message message) {

                }
            };

            RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, uploaderCallback);
        }
    }

    /**
     * Returns the message unchanged when no send listener is registered; otherwise whatever the
     * listener returns, possibly null.
     */
    private Message filterSendMessage(Message message) {
        if (RongContext.getInstance().getOnSendMessageListener() != null) {
            return RongContext.getInstance().getOnSendMessageListener().onSend(message);
        }
        return message;
    }

    /**
     * Tells the send listener the outcome, then on an unhandled error inserts a notice and posts
     * an error event, or on success posts the sent message.
     */
    private void filterSentMessage(Message message, ErrorCode errorCode) {
        boolean continued = false;
        if (RongContext.getInstance().getOnSendMessageListener() != null) {
            RongIM.SentMessageErrorCode ec = null;
            if (errorCode != null)
                ec = RongIM.SentMessageErrorCode.setValue(errorCode.getValue());

            // A true return means the listener handled the outcome, which skips the error branch
            // below even when errorCode is set.
            continued = RongContext.getInstance().getOnSendMessageListener().onSent(message, ec);
        }

        // Only the seven membership, blacklist, forbidden and kicked codes produce a local notice;
        // other errors go straight to the error event.
        if (errorCode != null && !continued) {

            if (errorCode.equals(ErrorCode.NOT_IN_DISCUSSION)
                    || errorCode.equals(ErrorCode.NOT_IN_GROUP)
                    || errorCode.equals(ErrorCode.NOT_IN_CHATROOM)
                    || errorCode.equals(ErrorCode.REJECTED_BY_BLACKLIST)
                    || errorCode.equals(ErrorCode.FORBIDDEN_IN_GROUP)
                    || errorCode.equals(ErrorCode.FORBIDDEN_IN_CHATROOM)
                    || errorCode.equals(ErrorCode.KICKED_FROM_CHATROOM)) {

                Context mContext = this.getContext();

                InformationNotificationMessage informationNotificationMessage = null;

                if (errorCode.equals(ErrorCode.NOT_IN_DISCUSSION))
                    informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_discussion));
                else if (errorCode.equals(ErrorCode.NOT_IN_GROUP))
                    informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_group));
                else if (errorCode.equals(ErrorCode.NOT_IN_CHATROOM))
                    informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_not_in_chatroom));
                else if (errorCode.equals(ErrorCode.REJECTED_BY_BLACKLIST))
                    informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_rejected_by_blacklist_prompt));
                else if (errorCode.equals(ErrorCode.FORBIDDEN_IN_GROUP))
                    informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_info_forbidden_to_talk));
                else if (errorCode.equals(ErrorCode.FORBIDDEN_IN_CHATROOM))
                    informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_forbidden_in_chatroom));
                else if (errorCode.equals(ErrorCode.KICKED_FROM_CHATROOM))
                    informationNotificationMessage = InformationNotificationMessage.obtain(mContext.getString(R.string.rc_kicked_from_chatroom));


                // The notice is inserted locally with sender id "rong"; its success and failure
                // are both ignored.
                RongIM.getInstance().insertMessage(message.getConversationType(),
                        message.getTargetId(),
                        "rong",
                        informationNotificationMessage,
                        new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode e) {
                            }
                        });
            }

            // Only content types whose MessageTag includes ISPERSISTED raise the send error event.
            MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
            if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, errorCode));
            }
        } else {

            // Reached on success, or on an error the listener handled; the message itself is
            // posted so persisted types refresh in the UI.
            if (message != null) {
                MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);
                if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                    RongContext.getInstance().getEventBus().post(message);
                }

            }
        }
    }

    /**
     * Attaches the current user's profile only when attaching is enabled and the content has none,
     * preferring the cached current user and falling back to a lookup by the current id.
     */
    private MessageContent setMessageAttachedUserInfo(MessageContent content) {
        if (RongContext.getInstance().getUserInfoAttachedState() && content.getUserInfo() == null) {
            String userId = RongIM.getInstance().getCurrentUserId();
            UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
            if (userInfo == null) {
                userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
            }

            // When neither source has the user, the content is left without user info.
            if (userInfo != null)
                content.setUserInfo(userInfo);
        }

        return content;
    }

}

/*
 * Sends a file message through the Rong IM client while storing the file itself in Alibaba OSS.
 * sendMediaMessage passes the message through the app's send listener, attaches the current user's
 * info, and hands it to the client with an uploader callback. In onAttached the local file is
 * uploaded under a generated object key, and progress is posted on the event bus. On success the
 * OSS URI is set on the content, the message is sent again, and a local OSSFileMap record links
 * the local path, MD5 and OSS URL. filterSentMessage reports each outcome to the send listener and
 * turns some error codes into notices in the conversation.
 */
package org.lanvavo.college.rongIM;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.OssManager;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.Event;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.InformationNotificationMessage;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.OSSFileMap;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class FileMessageSender {
    private Context mcontext;
    private String sender_name;
    /**
     * Milliseconds in seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000. This fits in an int, so
     * the int arithmetic does not overflow before widening to long.
     */
    private final long SEVEN_DAY_TIMES = 7 * 24 * 60 * 60 * 1000;

    /**
     * The context is used for Prefs, string resources and OssManager. sender_name is written into
     * every OSSFileMap saved after a successful upload.
     */
    public FileMessageSender(Context context,String sender_name){
        mcontext = context;
        this.sender_name = sender_name;
    }

    /**
     * pushContent and pushData go only to this first send. The send made after the upload passes
     * null for both.
     */
    public void sendMediaMessage(Message message, String pushContent, String pushData) {
        message = filterSendMessage(message);


        // A null result means the send listener rejected the message, so nothing is sent and no
        // callback runs.
        if (message == null) {
            return;
        }

        // The return value is ignored, because the content object is changed in place.
        setMessageAttachedUserInfo(message.getContent());

        // One progress event object is created and reused for every progress report. The Result
        // wrapper only gives the inner callbacks a final reference to it.
        final RongIMClient.ResultCallback.Result<Event.OnReceiveMessageProgressEvent> result = new RongIMClient.ResultCallback.Result<>();
        result.t = new Event.OnReceiveMessageProgressEvent();

        IRongCallback.ISendMediaMessageCallbackWithUploader iSendMediaMessageCallbackWithUploader = new IRongCallback.ISendMediaMessageCallbackWithUploader() {
            @Override
            public void onAttached(final Message message, final IRongCallback.MediaMessageUploader uploader) {
                // Marking the message SENDING and posting it lets the chat view show it as pending
                // before the upload starts.
                message.setSentStatus(Message.SentStatus.SENDING);
                RongContext.getInstance().getEventBus().post(message);
                Log.w("FileInputProviderEx", "onAttached  pid =" + Thread.currentThread().getName());

                String uid = message.getSenderUserId();
                String temp_str = BaseUtil.getnowdaytimestrForOss();
                if (message.getContent() instanceof FileMessage) {
                    FileMessage fileMessage = (FileMessage) message.getContent();
                    // Example: "/sdcard/docs/report.pdf" gives suffix ".pdf", with the dot kept
                    // for the object key, and file_name "report.pdf". Without a dot or slash after
                    // position 0, each stays an empty string.
                    String local_path = fileMessage.getLocalPath().getPath();
                    String suffix ="";
                    int index = local_path.lastIndexOf(".");
                    if(index>0) suffix = local_path.substring(index);
                    String file_name = "";
                    int index2 = local_path.lastIndexOf("/");
                    if (index2>0) file_name = local_path.substring(index2+1);
                    String objectKey = "";
                    Map<String, String> callbackMap = null;
                    ObjectMetadata metadata = null;
                    Map<String, String> callbackVarsMap = null;
                    // Group uploads carry an OSS server callback and no expiry. Other conversation
                    // types get expiry metadata and no callback. Whichever set is unused stays
                    // null when passed to putObjectAsyncWithOptions.
                    if (message.getConversationType() == Conversation.ConversationType.GROUP ){
                        // group files are reported to the server through the OSS upload callback
                        String workgroup_id = message.getTargetId();
                        objectKey = "workgroup_file/"+workgroup_id+"/"+temp_str+BaseUtil.getRandomString(18)+"_"+uid+suffix;
                        // The URL comes from preferences. OSS posts callbackBody to it after the
                        // upload, filling ${bucket}, ${object} and similar system variables
                        // itself, and the ${x:...} placeholders from callbackVarsMap.
                        String callbackUrl = Prefs.get(mcontext,"upload_callbackstr");
                        callbackMap = new HashMap<String, String>();
                        callbackMap.put("callbackUrl", callbackUrl);
                        callbackMap.put("callbackBody", "bucket=${bucket}&object=${object}&etag=${etag}&size=${size}&mimeType=${mimeType}&uid=${x:uid}&workgroup_id=${x:workgroup_id}&file_name=${x:file_name}");
                        callbackVarsMap = new HashMap<String, String>();
                        callbackVarsMap.put("x:uid",uid);
                        callbackVarsMap.put("x:workgroup_id",workgroup_id);
                        callbackVarsMap.put("x:file_name",file_name);
                    }else {
                        // private files expire after seven days
                        objectKey = "user_file/"+temp_str+BaseUtil.getRandomString(18)+"_"+uid+suffix;
                        metadata = new ObjectMetadata();
                        Date now_expire_date = new Date();
                        // The expiry is set seven days from the moment the upload is prepared.
                        now_expire_date.setTime(now_expire_date.getTime() + SEVEN_DAY_TIMES);
                        metadata.setExpirationTime(now_expire_date);
                    }
                    // An "uploading_<messageId>" flag is saved while the upload runs. Both
                    // onSuccess and onFailure delete it.
                    Prefs.save(mcontext,"uploading_"+message.getMessageId(),true);
                    OssManager ossManager = OssManager.getInstance(mcontext);
                    // Both callbacks run when OSS finishes or reports progress. They capture
                    // message, uploader and result from the enclosing onAttached.
                    ossManager.putObjectAsyncWithOptions(local_path, objectKey, callbackMap, callbackVarsMap,new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest mrequest, PutObjectResult mresult) {
                            String obj_key = mrequest.getObjectKey();
                            Uri remote_uri = OssManager.buildFileUri(obj_key);
                            // The file type comes from the message's file name without the dot,
                            // unlike the object key suffix. For example, "report.pdf" gives "pdf",
                            // and a name with no dot after position 0 gives "".
                            FileMessage resultMessage = (FileMessage) message.getContent();
                            String suffix = "";
                            String file_name = resultMessage.getName();
                            int index = file_name.lastIndexOf(".");
                            if(index>0) suffix = file_name.substring(index+1);
                            resultMessage.setMediaUrl(remote_uri);
                            resultMessage.setType(suffix);
                            // The content now holds the OSS URI, so the plain client send is used.
                            // Its success or error is routed to filterSentMessage, and the other
                            // callbacks are left empty.
                            RongIMClient.getInstance().sendMediaMessage(message, null, null, new IRongCallback.ISendMediaMessageCallback() {

                                @Override
                                public void onProgress(Message message, int i) {

                                }

                                @Override
                                public void onCanceled(Message message) {

                                }

                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {
                                    // A null error code sends filterSentMessage down its success
                                    // branch, which reposts the message on the event bus.
                                    filterSentMessage(message, (RongIMClient.ErrorCode)null);
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    // The status is set both on the in-memory message and in the
                                    // client's stored copy, so the UI and the database agree the
                                    // send failed.
                                    message.setSentStatus(Message.SentStatus.FAILED);
                                    RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                                    filterSentMessage(message, errorCode);
                                }

                            });
                            // The uploading flag is cleared as soon as the send is issued, without
                            // waiting for the send result.
                            Prefs.delete(mcontext,"uploading_"+message.getMessageId());
                            Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess");
                            if (message.getContent() instanceof FileMessage) {
                                FileMessage fileMessage = (FileMessage) message.getContent();
                                String local_path = fileMessage.getLocalPath().getPath();
                                String oss_path = OssManager.buildFileUrl(obj_key);
                                // If the MD5 cannot be computed, the exception is swallowed and
                                // the record is saved with an empty MD5 string.
                                String md5 = "";
                                try {
                                    md5 = BinaryUtil.calculateBase64Md5(local_path);
                                }catch (Exception e){

                                }

                                OSSFileMap ossFileMap = new OSSFileMap();
                                ossFileMap.setLocal_path(local_path);
                                ossFileMap.setFile_md5(md5);
                                ossFileMap.setOss_path(oss_path);
                                // Type 0 is stored as the literal value given here. The record
                                // also keeps the OSS URL rather than the object key.
                                ossFileMap.setType(0);
                                ossFileMap.setSender_name(sender_name);
                                ossFileMap.setUpload_time(System.currentTimeMillis());
                                ossFileMap.setFile_size(fileMessage.getSize());
                                ossFileMap.setFile_name(fileMessage.getName());
                                ossFileMap.save();
                            }
                            Log.w("FileInputProviderEx", "ossManager.putFileAsync onSuccess  222");
                        }

                        @Override
                        public void onFailure(PutObjectRequest mrequest, ClientException clientExcepion, ServiceException serviceException) {
                            // Reports the failed upload back to the client through the uploader it
                            // supplied, then clears the uploading flag.
                            uploader.error();
                            Prefs.delete(mcontext,"uploading_"+message.getMessageId());
                        }
                    }, new OSSProgressCallback<PutObjectRequest>() {
                        @Override
                        public void onProgress(PutObjectRequest putObjectRequest, long l, long l1) {
                            // The check always passes here, since result.t is set before the
                            // callback is built.
                            if (result.t != null) {
                                // l is bytes sent and l1 is the total. The long product is taken
                                // before dividing, so 512 of 2048 gives 51200 / 2048 = 25, not 0.
                                int progress =(int) (100 * l / l1);
                                result.t.setMessage(message);
                                result.t.setProgress(progress);
                                RongContext.getInstance().getEventBus().post(result.t);
                            }
                        }
                    },metadata);

                }
            }

            @Override
            public void onProgress(Message message, int i) {

            }

            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                // Handles errors the client reports for the first send, with the same steps as the
                // post-upload error path.
                message.setSentStatus(Message.SentStatus.FAILED);
                RongIMClient.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.FAILED, null);
                filterSentMessage(message, errorCode);
            }

            @Override
            public void onCanceled(Message message) {

            }
        };
        // Starts the flow. The client calls onAttached with an uploader, and onAttached then
        // begins the OSS upload.
        RongIMClient.getInstance().sendMediaMessage(message, pushContent, pushData, iSendMediaMessageCallbackWithUploader);
    }


    /**
     * Lets a registered send listener replace or veto the message. With no listener, the message
     * passes through unchanged.
     */
    private Message filterSendMessage(Message message) {
        if (RongContext.getInstance().getOnSendMessageListener() != null)
            return RongContext.getInstance().getOnSendMessageListener().onSend(message);
        else
            return message;
    }

    /**
     * Gives the send listener the first look at each result. If onSent returns true for an error,
     * the notice and the error event are both skipped.
     */
    private void filterSentMessage(Message message, RongIMClient.ErrorCode errorCode) {
        boolean result = false;

        if (RongContext.getInstance().getOnSendMessageListener() != null) {
            // Client error codes are mapped to the IM kit's sent-message codes by their integer
            // value. Success passes null.
            RongIM.SentMessageErrorCode resultCode = errorCode != null ? RongIM.SentMessageErrorCode.setValue(errorCode.getValue()) : null;
            result = RongContext.getInstance().getOnSendMessageListener().onSent(message, resultCode);
        }

        if (errorCode != null && !result) {

            // Only these seven membership, blacklist and forbidden codes add a notice to the
            // conversation. Other errors go straight to the error event.
            if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION) ||
                    errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP) ||
                    errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM) ||
                    errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST) ||
                    errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP) ||
                    errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM) ||
                    errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                InformationNotificationMessage informationNotificationMessage = null;

                if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_DISCUSSION)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(mcontext.getString(R.string.rc_info_not_in_discussion));
                } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_GROUP)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(mcontext.getString(R.string.rc_info_not_in_group));
                } else if (errorCode.equals(RongIMClient.ErrorCode.NOT_IN_CHATROOM)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(mcontext.getString(R.string.rc_info_not_in_chatroom));
                } else if (errorCode.equals(RongIMClient.ErrorCode.REJECTED_BY_BLACKLIST)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(mcontext.getString(R.string.rc_rejected_by_blacklist_prompt));
                } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_GROUP)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(mcontext.getString(R.string.rc_info_forbidden_to_talk));
                } else if (errorCode.equals(RongIMClient.ErrorCode.FORBIDDEN_IN_CHATROOM)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(mcontext.getString(R.string.rc_forbidden_in_chatroom));
                } else if (errorCode.equals(RongIMClient.ErrorCode.KICKED_FROM_CHATROOM)) {
                    informationNotificationMessage = InformationNotificationMessage.obtain(mcontext.getString(R.string.rc_kicked_from_chatroom));
                }

                // The notice is inserted locally with "rong" as the sender id. Its result
                // callbacks are left empty.
                RongIM.getInstance().insertMessage(message.getConversationType(), message.getTargetId(), "rong", informationNotificationMessage, new RongIMClient.ResultCallback() {
                    public void onSuccess(Message message) {

                    }

                    @Override
                    public void onSuccess(Object object) {

                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });


            }

            // The error event is posted only when the content class carries a MessageTag with the
            // ISPERSISTED bit set. Content without the annotation gets no event.
            MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);

            if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                RongContext.getInstance().getEventBus().post(new Event.OnMessageSendErrorEvent(message, errorCode));
            }
        } else {
            // On success, or on an error the listener handled, the same ISPERSISTED check controls
            // whether the updated message is reposted.
            if (message != null){
                MessageTag messageTag = message.getContent().getClass().getAnnotation(MessageTag.class);

                if (messageTag != null && (messageTag.flag() & MessageTag.ISPERSISTED) == MessageTag.ISPERSISTED) {
                    RongContext.getInstance().getEventBus().post(message);
                }
            }

        }

    }
    /**
     * Attaches user info only when the kit is set to attach it and the content has none yet. It
     * tries the current user info in the context first, then the user info cache by the current
     * user id, and leaves the content unchanged if both are null.
     */
    private MessageContent setMessageAttachedUserInfo(MessageContent messageContent) {
        if (RongContext.getInstance().getUserInfoAttachedState() && messageContent.getUserInfo() == null) {
            String currentId = RongIM.getInstance().getCurrentUserId();
            UserInfo userInfo = RongContext.getInstance().getCurrentUserInfo();
            if (userInfo == null)
                userInfo = RongUserInfoManager.getInstance().getUserInfo(currentId);

            if (userInfo != null)
                messageContent.setUserInfo(userInfo);
        }
        return messageContent;
    }
}

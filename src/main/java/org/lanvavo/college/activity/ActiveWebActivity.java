/*
 * Hosts an H5 page and answers its bridge calls: share requests, requests for the signed-in user's
 * details, and anything else passed on to the base class. A share request stores its title,
 * content and url in fields. Those fields are read again later, when the contact picker returns
 * through onActivityResult, so the share call must come before the picker result. Social-platform
 * shares go through SharePopupMenu, and platformActionListener reports the outcome. In-app shares
 * go to a picked group or user through RongIM. When RongIM is not connected, the message is stored
 * as a ChatMsgInfo and a failure dialog is shown.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.filemanager.OssManager;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.ChatMsgInfo;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.view.SharePopupMenu;

import wendu.dsbridge.CompletionHandler;

/**
 * 活动h5
 */

public class ActiveWebActivity extends CommonWebActivity {
    /**
     * Last share payload. shareContentUrl sets these fields and send_report_chat reads them after
     * the picker returns, so a newer share request overwrites what an older pending one would
     * send.
     */
    private String sharetitle,sharecontent,shareurl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void h5openWebView(JSONObject jsb) {
        super.h5openWebView(jsb, ActiveWebActivity.class, null);
    }

    /**
     * Dispatches on methodName; any name not matched here goes to the base class unchanged.
     */
    @Override
    public void otherMothdForH5(String methodName, JSONObject jsb) {
        if ("h5AlertDialog".equals(methodName)) {
            String  alertType = getJsonString(jsb, "alertType");
            String  alertSubType = getJsonString(jsb, "alertSubType");
        } else if ("h5ShareAction".equals(methodName)) {//不同系统不同分享
            shareContentUrl(jsb);
        }else if ("h5GetUserInfo".equals(methodName)) {//获取用户的信息
            // The handler comes from jsApi; if it is null, no reply is built and the page gets
            // nothing.
            CompletionHandler completeHandler = jsApi.getCompleteHandler_h5GetUserInfo();
            if (completeHandler != null) {
                JSONObject jsonObject = new JSONObject();
                // Assumes a signed-in user; a null user would throw on getId before any reply is
                // sent.
                User user = getCurrentUser();
                String userid = user.getId();
                String username = user.getNickname();
                String avatar = user.getAvatar();
                String useravatar;
                // An empty avatar falls back to a fixed default image URL; otherwise OssManager
                // builds the full URL from the stored avatar value.
                if(isNull(avatar)){
                    useravatar = "http://dx-dingding.oss-cn-hangzhou.aliyuncs.com/survey/default_avatar.png";
                }else{
                    useravatar = OssManager.buildFileUrl(avatar);
                }
                // A failed put is only logged, and the reply is still sent with whatever fields
                // were added before the failure.
                try {
                    jsonObject.put("userid", userid);
                    jsonObject.put("username", username);
                    jsonObject.put("useravatar", useravatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The page receives a JSON string with the keys userid, username and useravatar.
                completeHandler.complete(jsonObject.toString());
            }
        }else {
            super.otherMothdForH5(methodName, jsb);
        }
    }


    /**
     * 分享链接
     * @param jsb
     */
    private void shareContentUrl(JSONObject jsb) {
        // The type field picks the analytics event: "1" gives 480_share_attendance, and any other
        // value, missing included, gives 480_seek_help_attendance.
        sharetitle = getJsonString(jsb, "title");
        sharecontent = getJsonString(jsb, "content");
        shareurl = getJsonString(jsb, "url");
        String sharetype = getJsonString(jsb, "platform");
        String type = getJsonString(jsb, "type");
        String umengtag = "";
        if("1".equals(type)){
            umengtag = "480_share_attendance";
        }else{
            umengtag = "480_seek_help_attendance";
        }
        // Platform "4" opens the in-app contact picker with request code 3, which onActivityResult
        // must match.
        if("4".equals(sharetype)){//钉钉分享
            shareMobEvent("dingding",umengtag);
            Intent sendintent = new Intent(mContext,SelOneActivity.class);
            startActivityForResult(sendintent,3);
        }else{
            // Platform "2", "1" and "3" map to WechatMoments, Wechat and QQ. Any other value
            // leaves type_str empty, records no event and still opens the popup.
            String type_str = "";
            if("2".equals(sharetype)){
                shareMobEvent("weibo",umengtag);
                type_str = "WechatMoments";
            }else if("1".equals(sharetype)){
                shareMobEvent("weixin",umengtag);
                type_str = "Wechat";
            }else if("3".equals(sharetype)){
                type_str = "QQ";
                shareMobEvent("qq",umengtag);
            }
            new SharePopupMenu(ActiveWebActivity.this, webView).setType(type_str).setActionResultListener(platformActionListener).share(sharetitle, shareurl, sharecontent);
        }
    }


    /**
     * Uses "entry" as the attribute key, so shareMobEvent("qq", "480_share_attendance") records
     * that event with entry=qq.
     */
    private void shareMobEvent(String sharetype,String eventid){
        shareMobEvent(sharetype,"entry",eventid);
    }
    private void shareMobEvent(String sharetype,String keystr,String eventid){
        // If either the key or the event id is empty, the event is recorded without an attribute
        // map.
        if(isNull(keystr) || isNull(eventid)){
            MobclickAgent.onEvent(mappContext, eventid);
        }else{
            HashMap<String, String> map = new HashMap<>();
            map.put(keystr, sharetype);
            MobclickAgent.onEvent(mappContext, eventid,map);
        }
    }

    /**
     * Shows one result dialog per share: completed on success, failed on error, nothing on cancel.
     * The platform-name checks in onComplete change nothing.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            String str = platform.getName();
            if ("QQ".equals(str)) {
            } else if ("Wechat".equals(str)) {

            } else {

            }
            success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            success_dialog(getResources().getString(R.string.ssdk_oks_share_failed));
        }

        @Override
        public void onCancel(Platform platform, int i) {

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A null data intent is not handled here and not passed to the base class.
        if (data != null) {
            // Only a RESULT_OK answer to request 3 is taken as a picked contact; every other
            // result goes to the base class.
            if (requestCode == 3 && resultCode == RESULT_OK) {
                getSelOneToShare(data);
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 选择分享的人
     *
     * @param userdata
     */
    private void getSelOneToShare(Intent userdata) {
        // Group and user are checked separately, so if both extras are present the share is sent
        // twice, once to each.
        Group group = userdata.getParcelableExtra("selgroup");
        SimpleUser user = userdata.getParcelableExtra("seluser");
        if(group != null){
            send_report_chat(2,group.getGroup_id());
        }
        if(user != null){
            send_report_chat(1,user.getClient_id());
        }
    }

    /**
     * sendtype 2 targets a group and 1 a private chat. Any other value stays NONE and sends
     * nothing. With org.json, putting a null value removes the key, so unset share fields are
     * simply left out of the payload.
     */
    private void send_report_chat(int sendtype,String targetid){
        JSONObject infoobj = new JSONObject();
        try {
            infoobj.put("title",sharetitle);
            infoobj.put("content",sharecontent);
            infoobj.put("url",shareurl);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ShareMessageContent attentionMessageContent = ShareMessageContent.obtain("[考勤分享]",infoobj.toString());
        Conversation.ConversationType conversationType = Conversation.ConversationType.NONE;
        if (sendtype == 2)
            conversationType = Conversation.ConversationType.GROUP;
        else if (sendtype == 1)
            conversationType = Conversation.ConversationType.PRIVATE;
        if (conversationType != Conversation.ConversationType.NONE) {
            sendChatMessage(conversationType, targetid, attentionMessageContent, "[考勤分享]", null);
        }

    }


    private void sendChatMessage(Conversation.ConversationType conversationType, String targetId, ShareMessageContent messageContent, String pushContent, String pushData) {
        // Sends only while the client reports CONNECTED; the callback shows a completed or failed
        // dialog.
        if(RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongIM.getInstance().sendMessage(conversationType, targetId, messageContent, pushContent, pushData, new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    success_dialog(getResources().getString(R.string.ssdk_oks_share_failed));
                }

                @Override
                public void onSuccess(Integer integer) {
                    success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
                }
            }, null);
        } else {
            // When not connected, the message is copied into a ChatMsgInfo and save() is called on
            // it. GROUP becomes chat_type 2 and every other type becomes 1; the user still sees
            // the failure dialog.
            ChatMsgInfo sendmsg = new ChatMsgInfo();
            sendmsg.setContentstr(messageContent.getContent());
            sendmsg.setExtra(messageContent.getExtra());
            if(conversationType == Conversation.ConversationType.GROUP){
                sendmsg.setChat_type(2);
            }else{
                sendmsg.setChat_type(1);
            }
            sendmsg.setChat_targetId(targetId);
            sendmsg.setPushcontent(pushContent);
            sendmsg.setPushdata(pushData);
            sendmsg.save();

            success_dialog(getResources().getString(R.string.ssdk_oks_share_failed));
        }

    }

}

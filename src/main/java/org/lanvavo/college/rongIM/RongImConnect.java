/*
 * Connects to the Rong IM server with a token and resends chat messages that were queued in the
 * LitePal table ChatMsgInfo. A static flag lets only one connect be in flight; each connect
 * callback clears it. On success, the connect time is saved to prefs and checkUnSendMsg is called.
 * That method resends each stored row as an ExMessageContent to a group or private target.
 */
package org.lanvavo.college.rongIM;

import android.content.Context;
import android.util.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;

import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.college.entity.ChatMsgInfo;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;

import xtom.frame.util.Prefs;

public class RongImConnect {
    //设置只有一次rongim.connect
    private static boolean bconnecting_Rong = false;
    //========开始connect融云服务器===============
    public static void connect_RongIM(Context mContext, String token){
        // While a connect is pending, further calls do nothing. Every callback clears the flag, so
        // a later call can try again after success, error or a bad token.
        if(!bconnecting_Rong) {
            bconnecting_Rong = true;
            // The application context is taken so the callback keeps no reference to the caller's
            // context when it saves prefs.
            final Context appContext = mContext.getApplicationContext();
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                /**
                 * Token 错误
                 */
                @Override
                public void onTokenIncorrect() {
                    Log.d("RongImConnect", "-onTokenIncorrect");
                    bconnecting_Rong = false;
                }
                /**
                 * 连接融云成功
                 * @param userid 当前 token 对应的用户 id
                 */
                @Override
                public void onSuccess(String userid) {
                    long mcurrenttime = System.currentTimeMillis();
                    // The time is saved in milliseconds since the epoch under "rong_connect_time".
                    Prefs.save(appContext,"rong_connect_time",mcurrenttime);
                    Log.d("RongImConnect", "--onSuccess---" + userid);
                    bconnecting_Rong = false;

                    // Runs after the flag is cleared, so the resend happens only once the
                    // connection is reported as successful.
                    checkUnSendMsg();
                }
                /**
                 * 连接融云失败
                 * @param errorCode 错误码
                 */
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    bconnecting_Rong =false;
                    Log.d("RongImConnect", "--onError" + errorCode);
                }
            });
        }
    }


    /**
     * 检查未发送出去消息--如果有重发
     */
    public static void checkUnSendMsg(){
        // Does nothing unless the status is CONNECTED. Any stored rows stay in the table for a
        // later call.
        if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {   // 当前状态为连接状态
            List<ChatMsgInfo> msgList = LitePal.findAll(ChatMsgInfo.class);
            if (msgList != null && msgList.size() > 0) {    // 将未发送出去消息重发出去
                for (final ChatMsgInfo msg : msgList) {
                    // The row is claimed by deleting it first: DingBackgroundNetter resends the same rows when
                    // the connection comes back, and only the one whose delete took the row sends it.
                    if (msg.delete() == 0) {
                        continue;
                    }
                    // A chat_type of 2 maps to GROUP. Any other value is sent as PRIVATE.
                    ConversationType converType = msg.getChat_type() == 2 ? ConversationType.GROUP : ConversationType.PRIVATE;
                    String target_id = msg.getChat_targetId();
                    String content = msg.getContentstr();
                    String extra = msg.getExtra();
                    String pushContent = msg.getPushcontent();
                    String pushData = msg.getPushdata();
                    ExMessageContent mexmessage = ExMessageContent.obtain(content, extra);
                    // Each message is resent as an ExMessageContent, whatever it first was. If the
                    // send fails, the row is stored again so it stays queued.
                    RongIM.getInstance().sendMessage(converType, target_id, mexmessage, pushContent, pushData, new RongIMClient.SendMessageCallback() {
                        // Nothing is done on success, because the row was already deleted before
                        // sending.
                        @Override
                        public void onSuccess(Integer messageId) {
                        }

                        @Override
                        public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
                            Log.d("RongImConnect", "--resend onError" + errorCode);
                            msg.save();
                        }
                    }, null);
                }
            }
        }
    }
}

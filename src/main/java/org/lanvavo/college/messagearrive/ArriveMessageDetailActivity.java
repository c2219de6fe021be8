/*
 * Web page screen that shows one arrival message's detail. getExras reads the IM message, arrival
 * id, sender id and trade flag from the intent, and builds the detail URL only when none was
 * supplied. When the page sends the delete command, the local IM message is removed and the screen
 * closes. Server callbacks and data hooks are left empty.
 */
package org.lanvavo.college.messagearrive;

import android.os.Bundle;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.activity.CommonWebActivity;

import xtom.frame.http.HttpRequest;

public class ArriveMessageDetailActivity extends CommonWebActivity {
    private String arriveMsgId;
    private String sendId;
    private boolean fromTrade;
    private io.rong.imlib.model.Message message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void otherMothdForH5(String mothed, JSONObject jsonObject) {
        super.otherMothdForH5(mothed, jsonObject);
        // The screen closes even when no message was passed. Deletion uses the local message id
        // and passes no callback, so its result is not checked.
        if ("h5deleteBeReachMessage".equals(mothed)) {
            if (message != null) {
                RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, (RongIMClient.ResultCallback) null);
            }
            finish();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }


    @Override
    protected void findView() {
        super.findView();
    }

    @Override
    protected void getExras() {
        message = getIntent().getParcelableExtra("message");
        arriveMsgId = getIntent().getStringExtra("arrive_id");
        sendId = getIntent().getStringExtra("send_id");
        fromTrade = getIntent().getBooleanExtra("from_trade", false);
        // The sender falls back to the message's sender only when no send_id extra was given.
        // Example: arrive_id "a1", send_id "u2", from_trade true gives
        // detailid=a1&senderid=u2&fromtrade=1.
        if (isNull(url)) {
            if (isNull(sendId) && message != null) {
                sendId = message.getSenderUserId();
            }
            url = "https://web.app.example/mustKown/v2/#/bida?detailid=" + arriveMsgId + "&senderid=" + sendId + "&fromtrade=" + (fromTrade ? 1 : 0);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

}

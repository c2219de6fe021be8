/*
 * Shows one location-sharing request within a group and lets the user accept or refuse it. On
 * creation the views are bound, the request's status is fetched from the server, and refreshUI
 * switches between a sender layout and a receiver layout. Accepting or refusing posts the choice
 * to the server. Acceptance also starts LocationUploadService. Either choice then sends a private
 * reply message to targetId through RongIM and fetches the status again, so the screen shows the
 * new state. The group id, peer name and peer id come from the launching Intent's extras and are
 * kept in fields that every request reads.
 */
package org.lanvavo.college.stuffLocation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.college.stuffLocation.entity.GroupMessage;
import org.lanvavo.college.stuffLocation.entity.Locationstatus;
import org.lanvavo.college.stuffLocation.service.LocationUploadService;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class LocationStatusDetail extends BaseActivity implements View.OnClickListener {
    private ImageButton mButtonTitleLeft;
    private Button mButtonTitleRight;
    private TextView mTvTitleRight;
    private ImageView mIvRight;
    private TextView mTextTitle;
    private ImageView mTitleBottomLine;
    private FrameLayout mTitle;
    private LinearLayout mContentlayout1;
    private LinearLayout mContentlayout2;
    private Button mBtnRefuse;
    private Button mBtnAgree;
    private TextView tips;
    private LinearLayout mLlStatus;
    private Button mBtnStatus;
    /**
     * Filled once in getExras from the launching Intent. groupId keys both server requests,
     * userName only appears in the result toast, and targetId is the private conversation the
     * reply message goes to.
     */
    private String groupId;
    private String userName;
    private String targetId;

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void getExras() {
        // getStringExtra returns null for a missing key, so an Intent without these extras leaves
        // the fields null, and groupId is then put into the request maps as null.
        groupId = getIntent().getStringExtra("groupId");
        userName = getIntent().getStringExtra("username");
        targetId = getIntent().getStringExtra("targetId");
    }

    @Override
    protected void findView() {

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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locationstatus);
        // initView must run before the status request, because refreshUI toggles the layouts that
        // initView looks up.
        initView();
        getLocationRequestStatus();
    }

    @Override
    protected void setListener() {

    }

    private void initView() {

        tips = (TextView) findViewById(R.id.tips);

        mButtonTitleLeft = (ImageButton) findViewById(R.id.button_title_left);
        mButtonTitleLeft.setOnClickListener(this);
        mButtonTitleRight = (Button) findViewById(R.id.button_title_right);
        mButtonTitleRight.setOnClickListener(this);
        mTvTitleRight = (TextView) findViewById(R.id.tv_title_right);
        mIvRight = (ImageView) findViewById(R.id.iv_right);
        mTextTitle = (TextView) findViewById(R.id.text_title);
        mTitleBottomLine = (ImageView) findViewById(R.id.title_bottom_line);
        mTitle = (FrameLayout) findViewById(R.id.title);
        mBtnRefuse = (Button) findViewById(R.id.btn_refuse);
        mBtnRefuse.setOnClickListener(this);
        mBtnAgree = (Button) findViewById(R.id.btn_agree);
        mBtnAgree.setOnClickListener(this);
        mTvTitleRight.setOnClickListener(this);
        mIvRight.setOnClickListener(this);
        mLlStatus = (LinearLayout) findViewById(R.id.ll_status);
        mLlStatus.setOnClickListener(this);
        mBtnStatus = (Button) findViewById(R.id.btn_status);
        mBtnStatus.setOnClickListener(this);

        mTextTitle.setText("详情");
        //提示文字末尾12个字符标色
        SpannableString spanString2 = new SpannableString(tips.getText().toString());
        // The span starts at length minus 12, so the tips text must hold at least 12 characters;
        // for a 20-character text, indexes 8 through 19 get the color.
        spanString2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.locationnumber)), spanString2.length() - 12, spanString2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tips.setText(spanString2);
        mContentlayout1 = (LinearLayout) findViewById(R.id.contentlayout1);
        mContentlayout2 = (LinearLayout) findViewById(R.id.contentlayout2);
    }

    @Override
    public void onClick(View view) {
        // Only the back button, refuse and agree act here; the other views registered in initView,
        // such as the status row and status button, reach this switch and do nothing.
        switch (view.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.btn_refuse:
                //拒绝共享位置
                agreeOrRefuseLocationRequest(2);
                break;
            case R.id.btn_agree:
                //同意共享位置
                agreeOrRefuseLocationRequest(1);
                break;
        }
    }

    /**
     * 位置共享信息获取状态
     */
    private void getLocationRequestStatus() {
        // Asks the server for this user's state within the group; the parsed Locationstatus is
        // handed to refreshUI on success, and a failure only shows the server's message.
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("group_id", groupId);
        HttpRequest httpRequest = new HttpRequest(0, "https://location.app.example/app/message/getStatus", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                // Locationstatus.class is passed here, matching the Locationstatus type of the
                // callback below.
                BaseResult_New result = BaseResult_New.fromJsonObject(jsonObject.toString(), Locationstatus.class);
                return result;
            }
        };

        NetWorkBuilder.get().getDataFromServer(httpRequest, new AbsNetWorkCallBack<Locationstatus>() {

            @Override
            public void onSuccess(HttpRequest httpRequest, Locationstatus result) {
                refreshUI(result);
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult) {
                ToastUtils.showLongToast(LocationStatusDetail.this, baseResult.getMsg());
            }
        });
    }

    private void refreshUI(Locationstatus result) {
        // is_exit picks the role: "1" shows the sender layout and "0" the receiver layout, while
        // any other value leaves both layouts as they were.
        if ("1".equals(result.getIs_exit())) {
            //是请求发送方
            mContentlayout1.setVisibility(View.VISIBLE);
            mContentlayout2.setVisibility(View.GONE);
            // Status "0" means no answer yet, so the waiting row shows; otherwise the status
            // button shows, labeled for "1" or "2" and keeping its earlier text for any other
            // value.
            if ("0".equals(result.getStatus())) {

                //等待对方回复位置信息
                mLlStatus.setVisibility(View.VISIBLE);
                mBtnStatus.setVisibility(View.GONE);
            } else {
                mLlStatus.setVisibility(View.GONE);
                mBtnStatus.setVisibility(View.VISIBLE);
                if ("1".equals(result.getStatus())) {
                    mBtnStatus.setText("已同意");
                } else if ("2".equals(result.getStatus())) {
                    mBtnStatus.setText("已拒绝");
                }
            }
        } else if ("0".equals(result.getIs_exit())) {
            //是请求接收方

            mContentlayout1.setVisibility(View.GONE);
            mContentlayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 同意或者拒绝共享位置
     */
    private void agreeOrRefuseLocationRequest(final int status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        params.put("group_id", groupId);
        // status is 1 to agree or 2 to refuse, as chosen in onClick, and goes out as the string
        // "1" or "2".
        params.put("status", status + "");
        HttpRequest httpRequest = new HttpRequest(0, "https://location.app.example/app/message/agree", params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                // Parsed without a data class, since the success path uses only the captured
                // status and not the response body.
                BaseResult_New result = BaseResult_New.fromJsonObject(jsonObject.toString());
                return result;
            }
        };

        NetWorkBuilder.get().getDataFromServer(httpRequest, new AbsNetWorkCallBack() {
            @Override
            public void onSuccess(HttpRequest httpRequest, Object result) {
                // The upload service starts only on agreement; refusing neither starts nor stops
                // it here.
                if (status == 1) {
                    //同意
                    //开启位置服务
                    Intent intent_location = new Intent(LocationStatusDetail.this, LocationUploadService.class);
                    startService(intent_location);
                }
                ToastUtils.showLongToast(LocationStatusDetail.this, status == 1 ? ("已同意" + userName + "获取你的位置信息") : ("已拒绝" + userName + "获取你的位置信息"));
                // The reply message is sent before the status refresh, and neither waits for the
                // other; the refresh then redraws the layouts from the server's new status.
                sendBackMessage(status == 1);
                getLocationRequestStatus();
            }

            @Override
            public void onFailure(HttpRequest httpRequest, BaseResult_New baseResult) {
                ToastUtils.showLongToast(LocationStatusDetail.this, baseResult.getMsg());
            }
        });
    }

    private void sendBackMessage(boolean agree) {
        // The visible text fills the location_Requestback string with the chosen word, and the
        // payload carries groupId plus the fixed values passed to GroupMessage.toJson.
        LocationMessageContent responseContent = LocationMessageContent.obtain(getResources().getString(R.string.location_Requestback, agree ? "已同意" : "已拒绝"), GroupMessage.toJson(groupId, "", "Y"));
        // Sent as a private message to targetId with location_Request as the push content; both
        // send callbacks are empty, so a failed send shows nothing to the user.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetId, responseContent, getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Integer integer) {

            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

            }
        });
    }
}

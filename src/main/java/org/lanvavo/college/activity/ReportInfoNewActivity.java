/*
 * Hosts an H5 report-detail page in a DSBridge web view and answers the bridge calls that page
 * makes: member pickers, confirmation popups, a reply input bar and a share menu. Native answers
 * go back to the page through the jsApi completion handlers. Each picker's answer is routed by its
 * request code in onActivityResult. Several fields carry state from a request to its later result,
 * such as groupinfo, typeMessage, agree and dlg, so one flow's leftovers are visible to the next.
 * On the first title load and the first resume it also broadcasts a read notice and deletes
 * matching unread system messages.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.ChatMsgInfo;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.SharePopWindowView;

import wendu.dsbridge.DWebView;
import wendu.dsbridge.OnReturnValue;

import xtom.frame.ActivityStack;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class ReportInfoNewActivity extends CommonWebActivity {
    private DWebView webview;

    private TextView title;
    private ImageButton left;
    private ImageView right;

    private View container_layout;

    private ViewStub viewStub_input;
    private View input_bottom;
    private View view_bottom;
    private EditText et_sendmessage;
    private TextView btn_send;

    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Remark names loaded in onCreate. Picker results swap a user's nickname for the note name of
     * the first entry whose uid matches.
     */
    private ArrayList<NoteName> note_names;

    private ReportDBClient mreportClient;
    /**
     * Group chosen for the single-select pickers. It is read when the request-12 result is built.
     * A call to selOne with an empty workgroup leaves it unchanged, so it can still hold the group
     * from an earlier pick.
     */
    private Group groupinfo;
    private AllUserDBClient allUserDBClient;

    /**
     * Latest h5GetInputMessage payload. udpUIRunnable reads replyName from it when it runs, not
     * when the call arrives.
     */
    private JSONObject jo;
    private Handler handlerui;

    private String titleStr;

    /**
     * Report id kept as a string. Empty or "-1" skips both the read broadcast and the
     * unread-message cleanup, and other values must be numeric because they are parsed to int.
     */
    private String report_id;
    private SharePopWindowView mShareMenu;

    /**
     * One-shot guards: first_cleanedmsg limits the unread cleanup to the first onResume, and
     * first_sendmsg limits the read broadcast to the first setTitleFromH5 call.
     */
    private boolean first_cleanedmsg = false;
    private boolean first_sendmsg = false;
    private boolean from_cs = false;
    private boolean msgcleaned = false;
    /**
     * Share data that showInviteMenu overwrites on every call. The share and forward listeners
     * read these fields at click time, so they always use the most recent payload.
     */
    private String sharetype = "";
    private String sharecontent = "";
    private String sharetitle = "";
    private String sharereportId = "";
    private String from = "";

    /**
     * Launch-source flags from the intent. from_widget and from_notification decide whether
     * checkfinish starts FirstPageActivity, and from_today is passed along in the read broadcast.
     */
    private boolean from_widget;
    private boolean from_notification;
    private boolean from_today;

    /**
     * Empty or "0" counts as no copy source, both when building the URL in getExras and in
     * isvaild.
     */
    private String copy_from_uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadFileCategory = "7";
        registerReloadRecevier();
        // Per-user database client. chooseManyPersons uses it to turn each preselected personId
        // into a full OneUser.
        allUserDBClient = AllUserDBClient.get(mContext, getCurrentUser().getId());
        note_names = getApplicationContext().getnote_names();
        handlerui = new Handler();
        jo = new JSONObject();
        // from is only assigned in getExras, so this close broadcast fires only when that extra
        // says the page came from ReportNewActivity.
        if (!isNull(from) && from.equals("ReportNewActivity")) {
            sendCloseLastPageBroadcast();
        }
        // viewStub_input is only assigned in findView, so findView must have run before this call.
        // A ViewStub can be inflated only once, which is why the bar is inflated exactly once per
        // activity.
        init_bottom_view();
    }

    /**
     * Inflates the reply bar and wires it. The watcher enables or disables send, tapping
     * view_bottom dismisses the bar without sending, and send hands the text to the page.
     */
    private void init_bottom_view() {
        input_bottom = viewStub_input.inflate();
        view_bottom = input_bottom.findViewById(R.id.view_bottom);
        et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
        btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);

        et_sendmessage.addTextChangedListener(watcher);

        view_bottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // peekDecorView returns null while the window has no decor yet, and in that case
                // hiding the keyboard is skipped.
                View view = getWindow().peekDecorView();
                if (view != null) {
                    mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                input_bottom.setVisibility(View.GONE);
                // Clearing the text fires the watcher with length 0, which disables the send
                // button again.
                et_sendmessage.setText("");
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The empty check uses the trimmed text, but the page receives the untrimmed text.
                // For example, "  ok " passes the check and is sent as inputMsg "  ok ".
                String content = et_sendmessage.getText().toString().trim();
                if (isNull(content)) {
                    ToastUtils.show(ReportInfoNewActivity.this, "回复不能为空");
                } else {
                    JSONObject json = new JSONObject();

                    try {
                        json.put("inputMsg", et_sendmessage.getText().toString());
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                    // Completes the pending h5GetInputMessage call with JSON such as
                    // {"inputMsg":"ok"}.
                    jsApi.getCompleteHandler_h5GetInputMessage().complete(json.toString());

                    View view = getWindow().peekDecorView();
                    if (view != null) {
                        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    input_bottom.setVisibility(View.GONE);
                    et_sendmessage.setText("");

                }


            }
        });

    }

    /**
     * Each instance registers its own receiver on the local broadcast manager. The receiver is
     * unregistered in onDestroy.
     */
    private void registerReloadRecevier() {
        mFilter = new IntentFilter("org.lanvavo.college.h5.reload");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String reloadurl = intent.getStringExtra("reloadurl");
                // A reloadurl that isNull rejects is ignored.
                if (isNull(reloadurl)) {
                } else {
                    // This is a substring test. A reloadurl of "details.html" reloads every open
                    // instance whose url contains that text.
                    if (url.contains(reloadurl)) {
                        reloadUrl();
                    }
                }
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(mReceiver, mFilter);
    }

    @Override
    protected void h5openWebView(JSONObject jsobejct) {
        try {
            String url = jsobejct.getString("url");

            String isfinish = "1";

            if (jsobejct.has("isfinish")) {
                isfinish = jsobejct.getString("isfinish");
            }

            // The relative url from the page is turned into a full address before it is passed as
            // the weburl extra.
            String fullUrl = H5UrlFactory.getH5ReportDetailFullHttpUrl(url);
            if (isfinish.equals("0")) {
                startActivity(new Intent(this, ReportInfoNewActivity.class)
                        .putExtra("weburl", fullUrl));
            } else if (isfinish.equals("1")) {
                startActivity(new Intent(this, ReportInfoNewActivity.class).putExtra("weburl", fullUrl));
                finish();
            } else if (isfinish.equals("2")) {
                // Broadcasts the raw url, not fullUrl, and finishes this page 500 ms later instead
                // of at once.
                sendReloadUrlBroadcast(url);
                title.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        finish();
                    }
                }, 500);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void closeCurrentActivity() {
        finish();
    }

    /**
     * Back first closes the share menu if it is showing, and only otherwise leaves the page.
     * Returning true means the back press is always consumed here.
     */
    protected boolean onKeyBack() {
        if (!hideInviteMenu()) {
            checkfinish();
        }
        return true;
    }

    private void checkfinish() {
        // When the page was opened from a widget or notification with a report id and
        // FirstPageActivity is not in the stack, that activity is started before finishing, so the
        // user lands on it.
        if (!TextUtils.isEmpty(report_id) && (from_widget || from_notification) && ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
            startActivity(new Intent(mContext, FirstPageActivity.class));
            finish();
        } else {
            finish();
        }
    }

    /**
     * Reads the launch extras. A non-zero int report_id wins over the string form. When no weburl
     * was given, it builds the list-detail URL from the copy source and report id.
     */
    protected void getExras() {
        url = getIntent().getStringExtra("weburl");
        titleStr = getIntent().getStringExtra("title");
        from_cs = getIntent().getBooleanExtra("from_cs", false);
        // An int extra of 0 is treated as absent, so a caller that passes the id as a String still
        // works.
        int tmpid = getIntent().getIntExtra("report_id", 0);
        if (tmpid != 0) {
            report_id = String.valueOf(tmpid);
        } else {
            report_id = getIntent().getStringExtra("report_id");
        }
        copy_from_uid = getIntent().getStringExtra("copy_from_uid");
        // Example: no weburl, no copy_from_uid and report_id 42 build base +
        // "?copyFromUid=0&reportId=42".
        if (url == null) {
            url = H5UrlFactory.getReportDetailFromList();
            if (!isNull(copy_from_uid)) {
                url += "?copyFromUid=" + copy_from_uid;
            } else {
                url += "?copyFromUid=0";
            }
            if (!isNull(report_id)) {
                url += "&reportId=" + report_id;
            } else {
                url += "&reportId=0";
            }
        }
        from_widget = getIntent().getBooleanExtra("from_widget", false);
        from_notification = getIntent().getBooleanExtra("from_notification", false);
        from_today = getIntent().getBooleanExtra("from_today", false);
        from = getIntent().getStringExtra("from");

        // Marks the copy as read only for a non-zero copy source. Integer.valueOf needs report_id
        // to be numeric here.
        if (!isNull(copy_from_uid) && !copy_from_uid.equals("0")) {
            mreportClient = ReportDBClient.get(mContext, getCurrentUser().getId());
            mreportClient.setCopyIsRead(Integer.valueOf(report_id), getCurrentUser().getId());
        }
    }

    protected void findView() {
        super.findView();
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageView) findViewById(R.id.button_title_right1);

        container_layout = findViewById(R.id.container_layout);
        webview = (DWebView) findViewById(R.id.webview);
        viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
    }

    /**
     * Page-supplied titles are used only when no title extra was given. The share button appears
     * only for URLs containing "details.html". The read broadcast is sent once per activity.
     */
    protected void setTitleFromH5(String titletext) {
        if (true == isNull(titleStr)) {
            title.setText(titletext);
        }
        if (!isNull(url) && url.contains("details.html")) {
            right.setVisibility(View.VISIBLE);
        }
        if (first_sendmsg == false) {
            first_sendmsg = true;
            // The local broadcast carries report_id as an int, so any value other than empty or
            // "-1" must parse.
            if (!isNull(report_id) && !"-1".equals(report_id)) {
                if (broadcastManager == null) {
                    broadcastManager = LocalBroadcastManager.getInstance(this);
                }
                Intent intent = new Intent(
                        "org.lanvavo.college.report.cs.read");
                intent.putExtra("report_id", Integer.parseInt(report_id));
                intent.putExtra("from_today", from_today);
                broadcastManager.sendBroadcast(intent);
                // For pages opened with from_cs, a second broadcast goes out through the global
                // sendBroadcast, separate from the local manager.
                if (from_cs) {
                    Intent intent3 = new Intent();
                    intent3.setAction("org.lanvavo.college.easemob.newreport");
                    sendBroadcast(intent3);
                }
            }
        }


    }

    @Override
    protected void onH5StartGiveParams() {
    }

    @Override
    public void otherMothdForH5(String method, final JSONObject jsobject) {
        // A missing groupid throws before the picker opens. The exception is caught, so the page's
        // chooseManyPersons callback is never completed in that case.
        if ("chooseManyPersons".equals(method)) {//点点列表选择
                try {
                    String groupid = jsobject.getString("groupid");

                    ArrayList<String> haved_ids = new ArrayList<String>();

                    // selones is read only when it is a JSON array. Its uid values become
                    // haved_ids, which the picker receives as already chosen.
                    if (jsobject.has("selones")) {
                        Object selones = jsobject.get("selones");
                        if (selones instanceof JSONArray) {
                            JSONArray jsonarray = (JSONArray) selones;
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject oneuserjo = jsonarray.getJSONObject(i);
                                String uid = oneuserjo.getString("uid");
                                haved_ids.add(uid);
                            }
                        }
                    }

                    ArrayList<SimpleUser> userslist = new ArrayList<SimpleUser>();
                    if (jsobject.has("choosed")) {
                        Object choosed = jsobject.get("choosed");
                        if (choosed instanceof JSONArray) {
                            JSONArray jsonarray = (JSONArray) choosed;
                            for (int i = 0; i < jsonarray.length(); i++) {
                                JSONObject oneuserjo = jsonarray.getJSONObject(i);
                                // Each choosed personId is looked up in the local user database
                                // and wrapped as a SimpleUser for the picker's preselection.
                                String uid = get(oneuserjo, "personId");
                                OneUser oneuser = allUserDBClient.getOnesUer(getCurrentUser().getId(),
                                        uid);

                                SimpleUser su = new SimpleUser(oneuser);
                                userslist.add(su);
                            }
                        }
                    }

                    selMany(groupid, haved_ids, userslist);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            //h5 请求选择单人
        } else if ("chooseSomeone".equals(method)) {
            // Keys that are missing stay "", so selOne then opens without a group and filters out
            // only the current user.
            String workgroup = "";
            String post_uid = "";
            try {
                if (jsobject.has("groupid")) {
                    workgroup = jsobject.getString("groupid");
                }
                if (jsobject.has("post_uid")) {
                    post_uid = jsobject.getString("post_uid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selOne(workgroup, post_uid);

        } else if ("h5RevocationTransferDialog".equals(method)) {
            revocationTransferDialog(jsobject);
        } else if ("h5GetInputMessage".endsWith(method)) {
            // Stores the payload first, then posts udpUIRunnable through handler. That handler was
            // created with the activity on the main thread, so the view work runs there.
            jo = jsobject;
            new Thread() {
                public void run() {
                    handler.post(udpUIRunnable);
                }

                ;
            }.start();
        } else if ("h5UniversalPopup".equals(method)) {
            universalPopup(jsobject);
        } else if ("h5CloseQuestionnaire".equals(method)) {
            finish();
        } else if ("nativeGetShareInfo".equals(method)) {
            // Runs on the UI thread because it builds and shows a popup view.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInviteMenu(jsobject);
                }
            });
        } else if ("hiddenShareButton".equals(method)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    right.setVisibility(View.INVISIBLE);
                }
            });
        }

    }

    /**
     * Shows the reply bar 200 ms later, focuses it, sets replyName as the hint and toggles the
     * keyboard. If the bar is already visible, nothing changes, so the hint is not updated. A
     * missing replyName throws and is caught.
     */
    Runnable udpUIRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String replyName = get(jo, "replyName");
                if (input_bottom.getVisibility() == View.GONE) {
                    input_bottom.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            input_bottom.setVisibility(View.VISIBLE);
                            et_sendmessage.setFocusable(true);
                            et_sendmessage.setFocusableInTouchMode(true);
                            et_sendmessage.requestFocus();
                            et_sendmessage.setHint(replyName);
                            mInputMethodManager.toggleSoftInputFromWindow(et_sendmessage.getWindowToken(), 0, 0);
                        }
                    }, 200);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * typeMessage, agree and dlg are shared between universalPopup and the request-13 result,
     * which reads them after the picker returns.
     */
    private String typeMessage;
    private String agree = "0";
    private AlertDialog dlg;

    @Override
    public void universalPopup(final JSONObject jsobject) {
        String popupMessage = getJsonString(jsobject, "popupMessage");
        String leftMessage = getJsonString(jsobject, "leftMessage");
        String rightMessage = getJsonString(jsobject, "rightMessage");
        typeMessage = getJsonString(jsobject, "typeMessage");
        // The workgroup_id inside extraneousInformation picks the group the transfer picker opens
        // with.
        final JSONObject extraneousInformation = getJSONObject(jsobject, "extraneousInformation");
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);

        window.setContentView(R.layout.dialog_my4);
        TextView tv = (TextView) window.findViewById(R.id.msg);
        if (!isNull(popupMessage)) {
            tv.setText(popupMessage);
        }
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        if (!isNull(leftMessage)) {
            cancel.setText(leftMessage);
        }
        TextView ok = (TextView) window.findViewById(R.id.ok);
        if (!isNull(rightMessage)) {
            ok.setText(rightMessage);
        }
        // returnedValue is stored in returnjson as a string, for example
        // {"typeMessage":"t","returnedValue":"{\"agree\":\"1\"}"}.
        final JSONObject returnjson = new JSONObject();
        final JSONObject returnedValue = new JSONObject();
        try {
            returnjson.put("typeMessage", typeMessage);
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
                // The left button dismisses the dialog and answers with agree "1" right away.
                agree = "1";
                //同意转让（工作组参数）
                try {
                    returnedValue.put("agree", agree);
                    returnjson.put("returnedValue", returnedValue.toString());
                    jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The right button leaves the dialog open. The request-13 result dismisses dlg and
                // answers with agree "0" plus receive_uid.
                agree = "0";
                //拒绝转让
                String workgroup_id = getJsonString(extraneousInformation, "workgroup_id");
                selOne(workgroup_id);
            }
        });

    }

    /**
     * Opens the multi-select member picker with request code 11, excluding the current user and
     * passing the page's preselection.
     */
    private void selMany(final String groupid, ArrayList<String> haved_ids,
                         ArrayList<SimpleUser> userslist) {
        Prefs.save(mContext, "tipofnoperson", "抄送人");
        // This local groupinfo shadows the field, so a multi-select never changes the group used
        // later for request 12.
        Group groupinfo = GroupListDBClient.get(mContext).select(groupid, getCurrentUser().getId());
        Intent intent = new Intent(this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 2);
        intent.putExtra("choiceType", 2);
        intent.putExtra("groupinfo", groupinfo);
        ArrayList<String> filterlist = new ArrayList<String>(1);
        filterlist.add(getCurrentUser().getId());
        intent.putStringArrayListExtra("filterUidList", filterlist);
        intent.putStringArrayListExtra("haved_ids", haved_ids);
        intent.putExtra("userselList", userslist);
        startActivityForResult(intent, 11);
    }

    /**
     * Routes picker results by request code: 11 for multi-select, 12 for single select, 3 for
     * forwarding a share and 13 for choosing a transfer receiver. A null data intent skips all of
     * them, and no page callback is completed.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data != null){
            if (requestCode == 11) {//多选联系人
                if (data == null) {
                    return;
                }
                JSONArray jsArray = new JSONArray();
                ArrayList<SimpleUser> reslist = data.getParcelableArrayListExtra("add_users");
                if (reslist != null && reslist.size() > 0) {
                    for (int i = 0; i < reslist.size(); i++) {
                        SimpleUser simple_user = reslist.get(i);
                        String id_user = simple_user.getClient_id();
                        String nickname = simple_user.getNickname();
                        // Example: a picked user with uid "8" and nickname "A", where a NoteName
                        // with uid "8" has the note "B", is sent as personName "B".
                        if (note_names != null && note_names.size() > 0) {
                            for (NoteName n : note_names) {
                                if (n.getuid().equals(id_user)) {
                                    nickname = n.getnote_name();
                                    break;
                                }
                            }
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("personName", nickname);
                            jsonObject.put("personId", id_user);
                            jsArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String arrString = jsArray.toString();
                    jsApi.getCompleteHandler_chooseManyPersons().complete(arrString);
                } else {
                    jsApi.getCompleteHandler_chooseManyPersons().complete("[]");
                }

            }
            if (requestCode == 12) {//单选转让
                //返回的格式（要两个参数，一个是工作组id ，另一个是用户id json的formate的形式）
                if (data == null) {
                    return;
                }
                ArrayList<SimpleUser> reslist = data
                        .getParcelableArrayListExtra("add_users");

                if (reslist != null && reslist.size() > 0) {
                    SimpleUser simple_user = reslist.get(0);
                    String id_user = simple_user.getClient_id();
                    String nickname = simple_user.getNickname();
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName n : note_names) {
                            if (n.getuid().equals(id_user)) {
                                nickname = n.getnote_name();
                                break;
                            }
                        }
                    }

                    // The result is shaped as
                    // [{"personName","personId"},{"teamName","workgroup_id"}]. When groupinfo is
                    // null, the second element is an empty object.
                    JSONArray jsonarray = new JSONArray();

                    JSONObject jo_user = new JSONObject();
                    JSONObject jo_department = new JSONObject();

                    try {
                        jo_user.put("personName", nickname);
                        jo_user.put("personId", id_user);

                        if (groupinfo != null) {
                            String workgroup_id = groupinfo.getGroup_id();
                            String workgroup_name = groupinfo.getShort_name();
                            // A group without a short name falls back to its nickname.
                            if (isNull(workgroup_name))
                                workgroup_name = groupinfo.getNickname();
                            jo_department.put("teamName", workgroup_name);
                            jo_department.put("workgroup_id", workgroup_id);
                        }
                        jsonarray.put(jo_user);
                        jsonarray.put(jo_department);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String arrString = jsonarray.toString();
                    jsApi.getCompleteHandler_chooseSomeone().complete(arrString);
                }

            }
            if (requestCode == 3) {//分享给我的协同
                getSelOneToShareReport(data);
            }
            if (requestCode == 13) {//选择转让人（返回的是接收者的id）
                if (data == null) {
                    return;
                }
                // Only the first chosen user is sent back, as receive_uid.
                ArrayList<SimpleUser> list = data.getParcelableArrayListExtra("add_users");
                dlg.dismiss();

                JSONObject returnjson = new JSONObject();
                JSONObject returnedValue = new JSONObject();

                try {
                    returnjson.put("typeMessage", typeMessage);
                    returnedValue.put("agree", agree);
                    returnedValue.put("receive_uid", list.get(0).getClient_id());
                    returnjson.put("returnedValue", returnedValue.toString());
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
                jsApi.getCompleteHandler_h5UniversalPopup().complete(returnjson.toString());//回调给h5
            }
        }

    }

    /**
     * Confirmation dialog for revoking a transfer. The page is answered with "cancel" or "ok"
     * after the dialog closes.
     */
    private void revocationTransferDialog(final JSONObject jsobject) {
        dlg = new AlertDialog.Builder(this).create();
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);

        window.setContentView(R.layout.dialog_my);
        TextView tvtitle = (TextView) window.findViewById(R.id.title);
        TextView tv = (TextView) window.findViewById(R.id.msg);
        // The title is blanked. A missing message key leaves the layout's default text and is
        // caught.
        tvtitle.setText("");
        try {
            tv.setText(jsobject.getString("message"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        window.findViewById(R.id.cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        jsApi.getCompleteHandler_h5RevocationTransferDialog()
                                .complete("cancel");
                    }
                });

        window.findViewById(R.id.ok).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dlg.dismiss();
                        jsApi.getCompleteHandler_h5RevocationTransferDialog()
                                .complete("ok");
                    }
                });

    }

    /**
     * Length 0 disables send. At 200 characters or more a warning toast appears on every change,
     * but send stays enabled, so the text is not cut here.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            int editNumber = s.length();
            if (editNumber == 0) {
                btn_send.setEnabled(false);
            } else {
                if (editNumber >= 200) {
                    ToastUtils.show(ReportInfoNewActivity.this, "评论不能超过200字");
                }
                btn_send.setEnabled(true);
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

    /**
     * The share button starts hidden with the share icon. Only setTitleFromH5 makes it visible.
     */
    protected void setListener() {

        if (!isNull(titleStr)) {
            title.setText(titleStr);
        }
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });
        right.setVisibility(View.INVISIBLE);
        right.setImageResource(R.drawable.share2);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Asks the page for its share data through nativeClickGetShareData. The value
                // returned to this call is only logged.
                webView.callHandler("nativeClickGetShareData", null,
                        new OnReturnValue() {

                            @Override
                            public void onValue(String retValue) {
                                Logger.debug("ddjsbridege", "shareinfo" + retValue);
                            }
                        });
            }
        });
    }

    /**
     * After a failed load, the title falls back to a fixed text.
     */
    protected void loadUrlFailed() {
        super.loadUrlFailed();
        title.setText("汇报详情");
    }

    protected void onDestroy() {
        super.onDestroy();
        // broadcastManager is set in registerReloadRecevier during onCreate, so the receiver
        // registered there is always removed here.
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
    }

    protected void reloadUrl() {
        // When no url was set, a fixed page address is loaded instead.
        loadUrl(url == null ? "http://203.0.113.10:8008/groupa/dingdinghtml/common/my_common_the_details.html" : url);

    }

    /**
     * Cleanup runs only on the first resume and only when there is a usable report id.
     */
    protected void onResume() {
        super.onResume();
        if (first_cleanedmsg == false) {
            first_cleanedmsg = true;
            if (!isNull(report_id) && !"-1".equals(report_id)) {
                clearunreadnum();
            }
        }
    }

    /**
     * Fetches up to the latest 200 messages of the SYSTEM conversation "task_message" and deletes
     * those whose extra JSON has category "7", a workid equal to report_id and a matching copy
     * source.
     */
    private void clearunreadnum() {//清除未读消息
        RongIMClient.ResultCallback callback = new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messageList) {
                if (messageList != null && messageList.size() > 0) {
                    ArrayList<Integer> delmsg_ids = new ArrayList<Integer>();
                    for (Message message : messageList) {
                        JSONObject extra_jo = null;
                        MessageContent content = message.getContent();
                        if (content instanceof TextMessage) {
                            String extra = ((TextMessage) content).getExtra();
                            try {
                                // An extra that is not valid JSON leaves extra_jo null, and that
                                // message is skipped.
                                extra_jo = new JSONObject(extra);
                            } catch (Exception e) {
                            }
                        }
                        if (extra_jo != null) {
                            // category may arrive as a number or as a string
                            int category_int = BaseUtil.jsonget_int(extra_jo, "category");
                            String category = category_int != 0 ? String.valueOf(category_int)
                                    : BaseUtil.jsonget_str(extra_jo, "category");
                            if ("7".equals(category)) {
                                String workid = BaseUtil.jsonget_str(extra_jo, "workid");
                                String copy_from_uid_tmp = BaseUtil.jsonget_str(extra_jo, "copy_from_uid");
                                // report_id is non-null here because onResume only starts this
                                // cleanup when it is set.
                                if (report_id.equals(workid)) {
                                    boolean matchuid = false;
                                    // The copy sources match when both are empty or "0", or when
                                    // they are equal. For example, a null copy_from_uid matches a
                                    // message "0", while "15" matches only "15".
                                    if (!isvaild(copy_from_uid)) {
                                        if (!isvaild(copy_from_uid_tmp)) {
                                            matchuid = true;
                                        }
                                    } else {
                                        if (copy_from_uid.equals(copy_from_uid_tmp)) {
                                            matchuid = true;
                                        }
                                    }
                                    if (matchuid) {
                                        delmsg_ids.add(message.getMessageId());
                                    }
                                }
                            }
                        }
                    }
                    if (delmsg_ids.size() > 0) {
                        // deleteMessages takes an int array, so the collected ids are unboxed into
                        // one.
                        int int_array_id[] = new int[delmsg_ids.size()];
                        int index = 0;
                        for (int i : delmsg_ids) {
                            int_array_id[index] = i;
                            index++;
                        }
                        del_msgs(int_array_id);
                    }
                    log_w("approve read finish");
                }
            }

            // Errors are ignored, so nothing is deleted and no retry follows.
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        };
        RongIM.getInstance().getLatestMessages(
                Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
    }

    private void del_msgs(int[] int_array_id) {
        // No callback is passed, so msgcleaned is set whether or not the deletion succeeds.
        RongIM.getInstance().deleteMessages(int_array_id, null);
        msgcleaned = true;
    }

    protected void onStop() {
        super.onStop();
    }

    /**
     * Created along with the activity on the main thread. It runs udpUIRunnable and the delayed
     * dismissal of the success dialog.
     */
    private Handler handler = new Handler();
    /**
     * Dismisses whatever dialog dlg refers to at the moment it runs.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (dlg != null) {
                dlg.dismiss();
            }
        }

    };

    /**
     * Single-select picker for chooseSomeone, answered under request code 12. It filters out the
     * current user and, when given, post_uid, and records the group in the groupinfo field.
     */
    private void selOne(String workgroup, String uid) {
        Prefs.save(mContext, "tipofnoperson", "接收人");
        Intent intent = new Intent(this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 1);
        intent.putExtra("choiceType", 1);
        ArrayList<String> filterlist = new ArrayList<String>(1);
        filterlist.add(getCurrentUser().getId());
        if (!isNull(uid)) {
            filterlist.add(uid);
        }
        intent.putStringArrayListExtra("filterUidList", filterlist);
        if (!isNull(workgroup)) {
            groupinfo = GroupListDBClient.get(this).select(workgroup, getCurrentUser().getId());
            intent.putExtra("groupinfo", groupinfo);
        }
        startActivityForResult(intent, 12);

    }

    /**
     * Single-select picker for the popup's transfer, answered under request code 13. Only the
     * current user is filtered out.
     */
    private void selOne(String workgroup) {
        Prefs.save(mContext, "tipofnoperson", "接收人");
        Intent intent = new Intent(this, SelMemberFragmentActivity.class);
        intent.putExtra("list_type", 1);
        intent.putExtra("choiceType", 1);
        ArrayList<String> filterlist = new ArrayList<String>(1);
        filterlist.add(getCurrentUser().getId());
        intent.putStringArrayListExtra("filterUidList", filterlist);
        if (!isNull(workgroup)) {
            groupinfo = GroupListDBClient.get(this).select(workgroup, getCurrentUser().getId());
            intent.putExtra("groupinfo", groupinfo);
        }
        startActivityForResult(intent, 13);

    }

    /**
     * True only for a value that isNull accepts and that is not "0".
     */
    private boolean isvaild(String copy_from_uid) {
        if (!isNull(copy_from_uid) && !"0".equals(copy_from_uid)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrites the share fields on every call. The popup anchored to title is built only once,
     * and later calls just show it with the new data.
     */
    private void showInviteMenu(JSONObject jsobject) {
        sharetype = getJsonString(jsobject, "workreport_type");
        sharecontent = getJsonString(jsobject, "content");
        sharetitle = getJsonString(jsobject, "title");
        sharereportId = getJsonString(jsobject, "workreport_id");
        if (mShareMenu == null) {
            mShareMenu = new SharePopWindowView(this, title);
            mShareMenu.setActionListener(mplatformActionListener);
            mShareMenu.setOnShareBtnClickListener(new SharePopWindowView.OnShareBtnClickListener() {
                @Override
                public void onShareBtnCLick(String flatformname) {
                    // Maps the platform name to a source type: "WechatMoments" gives "2", "QQ"
                    // gives "3", and "Wechat" or any other name gives "1". In-app forwarding uses
                    // "4".
                    String sourceid_type = "1";
                    if ("WechatMoments".equals(flatformname)) {
                        sourceid_type = "2";
                    } else if ("Wechat".equals(flatformname)) {
                        sourceid_type = "1";
                    } else if ("QQ".equals(flatformname)) {
                        sourceid_type = "3";
                    }

                    String url = H5UrlFactory.getH5ReportShareUrl(sourceid_type, sharereportId, getVersionString(), getCurrentUser().getId(), String.valueOf(System.currentTimeMillis()));
                    mShareMenu.share(getSharetitle(sharetitle), url, sharecontent);
                }
            });

            mShareMenu.setOnOtherBtnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mShareMenu.dissmiss();
                    // Forwarding inside the app opens SelOneActivity, and its result returns under
                    // request code 3.
                    Intent intent_share_to_cc = new Intent(mContext, SelOneActivity.class);
                    intent_share_to_cc.putExtra("cc_approve", true);
                    startActivityForResult(intent_share_to_cc, 3);
                }
            });
            mShareMenu.setOtherShareView("盯盯大学", R.drawable.share_ding);
        }
        mShareMenu.show();
    }

    /**
     * Turns the codes "1" to "4" into fixed report-type labels. Any other value is returned
     * unchanged.
     */
    private String getSharetitle(String sharetitle) {
        if (sharetitle.equals("1")) {
            sharetitle = "日报";
        } else if (sharetitle.equals("2")) {
            sharetitle = "周报";
        } else if (sharetitle.equals("3")) {
            sharetitle = "月报";
        } else if (sharetitle.equals("4")) {
            sharetitle = "进度汇报";
        }
        return sharetitle;
    }

    /**
     * Returns true when the menu was showing. The dismissal itself is posted to the UI thread.
     */
    public boolean hideInviteMenu() {
        if (mShareMenu != null && mShareMenu.isShowing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mShareMenu.dissmiss();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * A chosen group is sent a group message and a chosen user a private one. Both are sent when
     * both are present. The success dialog appears even when neither was chosen.
     */
    private void getSelOneToShareReport(Intent data) {
        Group group = data.getParcelableExtra("selgroup");
        SimpleUser simpleUser = data.getParcelableExtra("seluser");
        if (group != null) {
            //--- 转发自己群里面的功能
            send_report_chat(2, group.getGroup_id());
        }
        if (simpleUser != null) {
            //----给自己好友里面的 转发
            send_report_chat(1, simpleUser.getClient_id());
        }
        success_dialog(getResources().getString(R.string.ssdk_oks_share_completed));
    }

    /**
     * Builds a chat message whose text is the report label in brackets. Its extra JSON carries
     * category "7", a share URL with source type "4", and the current share content and title.
     */
    private void send_report_chat(int chat_type, String to_uid) {

        String mresource = mContext.getResources().getString(
                R.string.string_report);
        String customerMsgTagKey = "category";
        String customerMsgTagValue = "7";
        String content = "[" + mresource + "]";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(customerMsgTagKey, customerMsgTagValue);
            jsonObject.put("reportShareURL", H5UrlFactory.getH5ReportShareUrl("4", sharereportId, getVersionString(), getCurrentUser().getId(), String.valueOf(System.currentTimeMillis())));//分享工作汇报链接
            jsonObject.put("workreport_content", sharecontent);
            jsonObject.put("report_title", sharetitle);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ExMessageContent exMsgContent = ExMessageContent.obtain(content,
                jsonObject.toString());
        // chat_type values other than 1 and 2 leave the type as NONE, and nothing is sent.
        Conversation.ConversationType type = Conversation.ConversationType.NONE;
        if (chat_type == 2) {
            type = Conversation.ConversationType.GROUP;
        } else if (chat_type == 1) {
            type = Conversation.ConversationType.PRIVATE;
        }
        if (type != Conversation.ConversationType.NONE) {
            sendChatMessage(type, to_uid, exMsgContent, content, null);
        }
    }

    private void sendChatMessage(Conversation.ConversationType targetType, String targetId, ExMessageContent exMsgContent, String pushContent, String pushData) {
        // Sends directly only while connected. Otherwise the message is stored as a ChatMsgInfo,
        // with chat_type 2 for groups and 1 for everything else, and saved.
        if (RongIMClient.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            RongIM.getInstance().sendMessage(targetType, targetId,
                    exMsgContent, pushContent, pushData, null, null);
        } else {
            ChatMsgInfo chatMsgInfo = new ChatMsgInfo();
            chatMsgInfo.setContentstr(exMsgContent.getContent());
            chatMsgInfo.setExtra(exMsgContent.getExtra());
            if (targetType == Conversation.ConversationType.GROUP) {
                chatMsgInfo.setChat_type(2);
            } else {
                chatMsgInfo.setChat_type(1);
            }

            chatMsgInfo.setChat_targetId(targetId);
            chatMsgInfo.setPushcontent(pushContent);
            chatMsgInfo.setPushdata(pushData);
            chatMsgInfo.save();
            log_w("sendChatMessage  chatMsgInfo.save()");
        }
    }

    /**
     * Only successful shares are recorded. Errors and cancellations are ignored.
     */
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> stringObjectHashMap) {
            //--分享成功日志
            String name = platform.getName();
            // Logs a "share_invite" analytics event tagged with the platform. Platforms other than
            // these three are not logged.
            if ("QQ".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "qq");
                MobclickAgent.onEvent(mappContext, "share_invite", map);
            } else if ("Wechat".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "weixin");
                MobclickAgent.onEvent(mappContext, "share_invite", map);
            } else if ("WechatMoments".equals(name)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("success", "wechatcircle");
                MobclickAgent.onEvent(mappContext, "share_invite", map);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {

        }
    };

    /**
     * Shows a message dialog that a touch outside cannot close. runnable dismisses it after 2500
     * ms.
     */
    protected void success_dialog(String msg) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView tv = (TextView) window.findViewById(R.id.title);
        tv.setText(msg);
        handler.postDelayed(runnable, 2500);
    }
}

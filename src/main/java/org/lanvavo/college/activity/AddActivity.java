/*
 * Looks up one person or one team from a search string passed in the intent, then shows the first
 * match in a member row or a not-found message. search_type 1 sends request 113 with the string as
 * a keyword, and 2 sends request 135 with it as a team code. The server callbacks dispatch on the
 * request id to fill the row, and they show and hide a progress dialog around each request.
 * Tapping the row opens a profile page chosen by the is_added flag. The add button opens
 * VerifyPersionActivity for the shown user or team.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class AddActivity extends BaseActivity {
    private TextView title;
    private Button right;
    private ImageButton back;

    private LinearLayout txtlay;
    private TextView codetxt;
    private View member_lay;
    private ImageView avatar;
    private TextView name;
    private TextView usercode;
    private ImageButton add_btn;
    private TextView havein;
    View color_avatar;
    ImageView color_img;
    TextView avatar_name;

    private String phonestr;
    private int search_type; //1 搜索人 2 搜索圈子
    private ArrayList<Group> groupList;
    private GroupListDBClient mGroupClient;
    @Override
    protected void onCreate(Bundle aSavedState) {
        setContentView(R.layout.activity_add);
        super.onCreate(aSavedState);

        // If search_type is neither 1 nor 2, no request is sent and neither panel is shown.
        if(search_type == 1){
            searchpersion(phonestr);
        }else if(search_type == 2){
            getGroupdetail(phonestr);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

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
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        txtlay = (LinearLayout) findViewById(R.id.txtlay);
        codetxt = (TextView) findViewById(R.id.codetxt);
        member_lay = findViewById(R.id.member_lay);
        avatar = (ImageView) findViewById(R.id.list_member_img);
        add_btn = (ImageButton) findViewById(R.id.add_btn);
        havein = (TextView) findViewById(R.id.havein);
        name = (TextView) findViewById(R.id.list_member_name);
        usercode = (TextView) findViewById(R.id.list_member_id);

        color_avatar = findViewById(R.id.color_avatar);
        color_img = (ImageView) findViewById(R.id.color_img);
        avatar_name = (TextView) findViewById(R.id.avatar_name);
    }

    @Override
    protected void getExras() {
        phonestr = mIntent.getStringExtra("phonestr");
        // A missing search_type defaults to 1, so the screen searches people; phonestr may be null
        // when the extra is absent.
        search_type = mIntent.getIntExtra("search_type",1);
    }

    @Override
    protected void setListener() {
        title.setText("添加");
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Shows the message panel and hides the member row; showuserinfo and showgroupinfo do the
     * reverse, so only one panel is visible at a time.
     */
    private void showqrocdetxt(String txtstr){
        member_lay.setVisibility(View.GONE);
        txtlay.setVisibility(View.VISIBLE);
        codetxt.setText(txtstr);
    }

    /**
     * is_added 1 opens HomePageActivity with job and company. Any other value opens
     * HomePageActivity2 with the city as position, the source label "搜索" and fromtype 8.
     */
    private void gotohomepage(SimpleUser userinfo){
        if(userinfo.getis_added() == 1){
            Intent intent = new Intent(mappContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", userinfo.getAvatar());
            intent.putExtra("useravatar_large", userinfo.getAvatar_large());
            intent.putExtra("usernamestr", userinfo.getNickname());
            intent.putExtra("useridstr", userinfo.getClient_id());
            intent.putExtra("usercode", userinfo.getusercode());
            intent.putExtra("usermobile", userinfo.getmobile());
            intent.putExtra("userjob", userinfo.getjob());
            intent.putExtra("usercompany", userinfo.getcompany());
            startActivity(intent);
        }else{
            Intent groupinfointent = new Intent(mappContext, HomePageActivity2.class);
            groupinfointent.putExtra("useravatorstr", userinfo.getAvatar());
            groupinfointent.putExtra("useravatar_large", userinfo.getAvatar_large());
            groupinfointent.putExtra("usernamestr", userinfo.getNickname());
            groupinfointent.putExtra("usernicknamestr", userinfo.getNickname());
            groupinfointent.putExtra("useridstr", userinfo.getClient_id());
            groupinfointent.putExtra("usercode", userinfo.getusercode());
            groupinfointent.putExtra("usermobile", userinfo.getmobile());
            groupinfointent.putExtra("userposition", userinfo.getcity_name());
            groupinfointent.putExtra("fromstr", "搜索");
            groupinfointent.putExtra("fromtype", 8);
            startActivity(groupinfointent);
        }
    }

    /**
     * Fills the member row for a user and wires its tap and add actions. The row itself opens the
     * profile, and the add button starts the join request.
     */
    private void showuserinfo(final SimpleUser userinfo){
        member_lay.setVisibility(View.VISIBLE);
        txtlay.setVisibility(View.GONE);

        member_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotohomepage(userinfo);
            }
        });

        loadImageround(userinfo.getAvatar(), avatar);

        // With an avatar, the image is shown and the colour circle hidden. Without one, the image
        // view is made invisible, and a coloured circle with text is shown in its place.
        if (!isNull(userinfo.getAvatar())) {
            loadImageround(userinfo.getAvatar(), avatar);
            color_avatar.setVisibility(View.GONE);
        } else {
            avatar.setVisibility(View.INVISIBLE);
            color_avatar.setVisibility(View.VISIBLE);
            // The colour is taken from the first non-empty value of user code, then mobile, then
            // client id.
            String username = null;
            username = userinfo.getusercode();
            if (isNull(username))
                username = userinfo.getmobile();
            if (isNull(username))
                username = userinfo.getClient_id();
            // Example: code "10357" gives 7 and bg_oval_7. A last character that is not a digit,
            // or an empty value, sets no colour.
            int head_code = (username == null || username.isEmpty()) ? -1
                    : Character.digit(username.charAt(username.length() - 1), 10);
            switch (head_code) {
                case 0:
                    color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;

            }
            // The circle text is the last two characters of the nickname, so "张小明" shows "小明". A
            // null nickname would throw here.
            username = userinfo.getNickname();
            int length = username.length();
            if (length > 2)
                username = username.substring(length - 2);

            avatar_name.setText(username);
        }

        // Only is_added 0 shows the add button; any other value shows the already-joined label.
        // Groups use the opposite test, so is_added 2 shows the label for a user but the add
        // button for a team.
        if(userinfo.getis_added() == 0){
            add_btn.setVisibility(View.VISIBLE);
            havein.setVisibility(View.GONE);
            // The tag carries the shown object, so the listener reads the id from the view rather
            // than from the method's parameter.
            add_btn.setTag(userinfo);
            add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SimpleUser selinfo = (SimpleUser) view.getTag();
                    inviteToTeam(false,selinfo.getClient_id());
                }
            });

        }else{
            add_btn.setVisibility(View.GONE);
            havein.setVisibility(View.VISIBLE);
        }
        name.setText(userinfo.getNickname());
        usercode.setText("盯盯号:"+userinfo.getusercode());
    }

    /**
     * is_added 1 passes the whole Group to GroupHomePageActivity. Any other value opens
     * GroupPageActivity2 with separate fields, the source label "搜索" and fromtype 4.
     */
    private void gotogrouphomepage(Group groupinfo){
        if(groupinfo.getis_added() == 1){
            Intent groupinfointent = new Intent(mappContext, GroupHomePageActivity.class);
            groupinfointent.putExtra("groupinfo",groupinfo);
            startActivity(groupinfointent);
        }else{
            Intent groupinfointent = new Intent(mappContext, GroupPageActivity2.class);
            groupinfointent.putExtra("groupavatorstr", groupinfo.getgroup_avatar());
            groupinfointent.putExtra("groupnamestr", groupinfo.getNickname());
            groupinfointent.putExtra("groupidstr", groupinfo.getGroup_id());
            groupinfointent.putExtra("groupcode", groupinfo.getGroup_usercode());
            groupinfointent.putExtra("grouppositionstr", groupinfo.getlocation());
            groupinfointent.putExtra("groupavatar_large", groupinfo.getgroup_avatar_large());
            groupinfointent.putExtra("fromstr", "搜索");
            groupinfointent.putExtra("fromtype", 4);
            startActivity(groupinfointent);
        }
    }

    /**
     * Fills the member row for a team. The avatar falls back to team_image, and the code line is
     * labelled as a team number.
     */
    private void showgroupinfo(final Group groupinfo){
        member_lay.setVisibility(View.VISIBLE);
        txtlay.setVisibility(View.GONE);

        member_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotogrouphomepage(groupinfo);
            }
        });

        loadImageround(groupinfo.getgroup_avatar(), R.drawable.team_image, avatar);
        if(groupinfo.getis_added() == 1){
            add_btn.setVisibility(View.GONE);
            havein.setVisibility(View.VISIBLE);

        }else{
            add_btn.setVisibility(View.VISIBLE);
            havein.setVisibility(View.GONE);
            add_btn.setTag(groupinfo);
            add_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Group groupinfo = (Group) view.getTag();
                    inviteToTeam(true,groupinfo.getGroup_id());
                }
            });
        }
        name.setText(groupinfo.getNickname());
        usercode.setText("团队号:"+groupinfo.getGroup_usercode());
    }

    /**
     * The id is a client id when isgroup is false and a group id when it is true; the origin sent
     * is always 4.
     */
    public void inviteToTeam(boolean isgroup,String groupid) {
        Intent intent2 = new Intent(mappContext, VerifyPersionActivity.class);
        intent2.putExtra("bgroup", isgroup);
        intent2.putExtra("uid", groupid);
        intent2.putExtra("origin", 4);
        startActivity(intent2);
    }

    private void searchpersion(String phonestr){
        // Request 113 asks for the first page ("0") of users matching the keyword; the body is
        // parsed into an MResult of SimpleUser.
        String url = addSysWebService("system_service.php?action=get_user_list");
        HashMap<String, String> params = new HashMap<>();
        params.put("token",getToken());
        params.put("keyword",phonestr);
        params.put("page","0");
        getDataFromServer(new HttpRequest(113, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                return new MResult<SimpleUser>(jsonObject) {
                    @Override
                    public SimpleUser parse(JSONObject jsonObject) throws RequestException {
                        return new SimpleUser(jsonObject);
                    }
                };
            }
        });
    }


    private void getGroupdetail(String groupcode) {
        // Request 135 looks a team up by group_code with workgroup_id "0". The token comes from
        // getCurrentUser() here, but from getToken() in the person search.
        String url = addSysWebService("system_service.php?action=get_workgroup_detail");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        params.put("workgroup_id", "0");
        params.put("group_code", groupcode);
        getDataFromServer(new HttpRequest(135, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                return new MResult<Group>(jsonObject) {
                    @Override
                    public Group parse(JSONObject jsonObject) throws RequestException {
                        return new Group(jsonObject);
                    }
                };
            }
        });
    }


    /**
     * Handles each success by request id. Only the first result is shown, so with three matching
     * users only the first is displayed; an empty or null list shows the not-found text.
     */
    @Override
    public void callBackForServerSucess(HttpRequest aHttpRequest, BaseResult aResult) {
        switch (aHttpRequest.getId()) {
            case 111:
                ToastUtils.showToast(mappContext, "已成功发送请求!");
                break;
            case 113: {
                ArrayList<SimpleUser> userlist = ((MResult<SimpleUser>) aResult).getObjects();
                if(userlist != null && userlist.size() > 0) {
                    SimpleUser userinfo = userlist.get(0);
                    showuserinfo(userlist.get(0));
                }else{
                    showqrocdetxt("没找到相关人员!");
                }
                break;
            }
            case 132:
                ToastUtils.showToast(mappContext, "已成功发送申请!");
                break;
            case 135: {
                ArrayList<Group> grouplist = ((MResult<Group>) aResult).getObjects();
                if(grouplist != null && grouplist.size() > 0) {
                    showgroupinfo(grouplist.get(0));
                }else{
                    showqrocdetxt("没找到相关团队!");
                }
                break;
            }

        }
    }

    /**
     * For searches, a failed request shows the same not-found text as an empty result; for ids 111
     * and 132, the server message is shown as a toast.
     */
    @Override
    public void callBackForServerFailed(HttpRequest aHttpRequest, BaseResult aResult) {
        switch (aHttpRequest.getId()) {
            case 111:
            case 132:
                ToastUtils.showLongToast(mappContext, aResult.getMsg());
                break;
            case 113:
                showqrocdetxt("没找到相关人员!");
                break;
            case 135:
                showqrocdetxt("没找到相关团队!");
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest aHttpRequest) {
        // Ids 111, 132, 113 and 135 all show the same waiting dialog; any other id shows none.
        switch (aHttpRequest.getId()) {
            case 111:
            case 132:
                showProgressDialog("请稍后");
                break;
            case 113:
            case 135:
                showProgressDialog("请稍后");
                break;


        }


    }

    @Override
    protected void callAfterDataBack(HttpRequest aHttpRequest) {
        // Cancels the dialog for the same ids that opened it in callBeforeDataBack, so each shown
        // dialog is closed.
        switch (aHttpRequest.getId()) {
            case 111:
            case 132:
                cancelProgressDialog();
                break;
            case 113:
            case 135:
                cancelProgressDialog();
                break;


        }
    }
}

/*
 * Shows a company's departments, or in management mode its sub-departments, together with the
 * supervisors, department heads and a count of members who belong to no department. Two server
 * requests feed the screen: request 320 loads the member list into userList and request 331 loads
 * the departments into departlist. Each successful load calls filllist, which runs sortlist to
 * build userLeaderList and userUngroupList from userList plus the local database, then creates or
 * refreshes the adapter and broadcasts the department count. Local broadcasts patch the member
 * list in place. Popup menu actions open other screens for a result, and onActivityResult either
 * posts a new department (request 330) or replaces departlist with the list those screens return.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.OptionPopupMenu_New;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 这个类用来显示公司部门
 */

public class CompanyDepartmentActivity extends
        BaseCompatUIContorlActivity {
    /**
     * Values of type: TYPE_DEPARTMENT lists departments with leaders and the ungrouped row, and
     * TYPE_MANAMGE lists only sub-departments, hides the function button and returns RESULT_OK on
     * finish.
     */
    public static final int TYPE_DEPARTMENT = 0;
    public static final int TYPE_MANAMGE = 1;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Full member list, taken from the "members" extra or from request 320; sortlist sorts it in
     * place and derives the leader and ungrouped lists from it.
     */
    private ArrayList<SimpleUser> userList;
    /**
     * Members with leader_flag 0 whose id is not found in any department in the local database;
     * rebuilt only in department mode, and its size becomes nosortnum.
     */
    private ArrayList<SimpleUser> userUngroupList;
    /**
     * Supervisors (leader_flag 4) and department heads (leader_flag 2) that the adapter shows
     * above the departments; sortlist clears and refills this same instance.
     */
    private ArrayList<SimpleUser> userLeaderList;
    private String groupidstr;
    private Group groupinfo;
    private CompanyMemberRecyclerAdapter adapter;
    private ProgressBar progressbar;
    private TextView emptyView;
    private View emptyLayout;
    /**
     * Caller's role as used by the menus: 2 is creator, 1 is admin and anything else is an
     * ordinary member; a value of 0 or less hides the right button in department mode.
     */
    private int myAdminFlag;
    private ImageButton back, right;
    private OptionPopupMenu_New mPopupMenu;
    /**
     * Request codes for startActivityForResult. ADD_DEPART_RESULT is shared by the add-department
     * flow and the department click, so both return through the add branch of onActivityResult.
     */
    private final int ADD_DEPART_RESULT = 1;
    private final int UNGROUPED_RESULT = 5;
    private final int DELETE_RESULT = 6;
    private final int DEPART_SORT = 10;
    private final int DEPART_RENAME = 11;
    /**
     * When true, the right button opens the add-department flow directly instead of showing a
     * menu.
     */
    private boolean right_add = false;
    private TextView title;
    private String lng;//定位位置
    private String lat;
    private String pos_site;
    /**
     * Ungrouped member count passed to the adapter; filterData passes 0 in its place while a
     * search string is present.
     */
    private int nosortnum;
    private ArrayList<Group> departlist = new ArrayList<Group>();
    private int type = TYPE_DEPARTMENT;//部门列表为0,管理子部门为1
    /**
     * Lists shown while searching; an empty search points them back at userLeaderList and
     * departlist instead of copying.
     */
    private ArrayList<SimpleUser> filterDateList;//模糊查询数据集
    private ArrayList<Group> filterGrouplist;//模糊查询数据集群组
    private boolean showfilter = false;//是否在搜索

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The member request is skipped when the launching screen already passed members.
        // getDepartmentList reads groupinfo.getGroup_id(), so groupinfo must be non-null by this
        // point.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_companyzmember);
        if (userList == null || userList.isEmpty()) {
            getClientList();
        }
        getGroupAuth();
        getDepartmentList(groupinfo);
        showright();
        // The receiver is registered with the local broadcast manager for four actions and
        // unregistered in onDestroy.
        mFilter = new IntentFilter("org.lanvavo.college.remove.members");
        mFilter.addAction("org.lanvavo.college.remisegroup");
        mFilter.addAction("org.lanvavo.college.change.notename");
        mFilter.addAction("org.lanvavo.college.location");

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager
                .getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    /**
     * Dispatches on the intent action; each branch updates fields or the in-memory member list
     * rather than reloading from the server.
     */
    private void handleEvent(Intent intent) {
        String action = intent.getAction();
        // Location is copied into lng, lat and pos_site only when the broadcast reports success; a
        // failed fix leaves the previous values in place.
        if ("org.lanvavo.college.location".equals(action)) {//定位结果
            boolean suc = intent.getBooleanExtra("success", false);
            log_w("org.lanvavo.college.location suc =" + suc);
            if (suc) {
                Position posi = getPosition();
                lng = posi.getLng();
                lat = posi.getLat();
                pos_site = posi.getSitename();
            }

        } else if ("org.lanvavo.college.remove.members".equals(action)) {
            // Removes every userList entry whose client id matches a removed user, then refills
            // the screen. A null or empty "delid" list leaves the list unchanged.
            @SuppressWarnings("unchecked")
            ArrayList<SimpleUser> delid = intent
                    .getParcelableArrayListExtra("delid");
            getApplicationContext().get_alluser();
            if (delid != null && !delid.isEmpty()) {
                for (SimpleUser user : delid) {
                    for (int i = 0; i < userList.size(); i++) {
                        if (userList.get(i).getClient_id()
                                .equals(user.getClient_id())) {
                            userList.remove(i);
                        }
                    }
                }
                filllist();
            }
        } else if ("org.lanvavo.college.remisegroup".equals(action)) {
            // Hands leadership to the member at leader_index. Because sortlist puts the highest
            // admin_flag first, index 0 holds the current top member, who drops to 0. For example,
            // with the creator at index 0 (flag 2) and the target at index 3 (flag 0), the target
            // becomes 2, index 0 becomes 0, and the re-sort moves the target to the front. With
            // the default index 0, the same entry is set to 2 and then to 0.
            int index = intent.getIntExtra("leader_index", 0);
            SimpleUser remiseW = userList.get(index);
            remiseW.setadmin_flag(2);
            SimpleUser remiseS = userList.get(0);
            remiseS.setadmin_flag(0);
            sortlist();
            adapter.notifyDataSetChanged();
            getGroupAuth();
        } else if ("org.lanvavo.college.change.notename".equals(action)) {
            // Updates the note nickname of the first member with a matching id, then rebinds the
            // adapter to the leader list; the adapter must already exist here.
            String to_uid = intent.getStringExtra("to_uid");
            String note_nickname = intent.getStringExtra("note_nickname");
            if (userList != null && userList.size() > 0) {
                for (SimpleUser simpleUser : userList) {
                    if (simpleUser.getClient_id().equals(to_uid)) {
                        simpleUser.setnote_nickname(note_nickname);
                        break;
                    }
                }
            }
            adapter.setList(userLeaderList);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (broadcastManager != null && mReceiver != null)
            broadcastManager
                    .unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true marks the back key as handled after closing.
        finish();
        return true;
    }

    @Override
    public void finish() {
        // In management mode, RESULT_OK tells the caller that sub-departments may have changed.
        if (type == TYPE_MANAMGE)
            setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }


    @Override
    protected void getExras() {
        // Reads the launch extras. type defaults to TYPE_DEPARTMENT and admin_flag to 0 when
        // absent.
        groupinfo = (Group) getIntent().getParcelableExtra("groupinfo");
        userList = mIntent
                .getParcelableArrayListExtra("members");
        groupidstr = mIntent.getStringExtra("companyid");
        myAdminFlag = mIntent.getIntExtra("admin_flag", 0);
        type = mIntent.getIntExtra("type", TYPE_DEPARTMENT);
    }

    private void getClientList() {

        // Requests the company member list for groupidstr with the user's token and app version.
        // The JSON is parsed into an MResult of SimpleUser under request id 320, which
        // callBackForServerSucess handles.
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_member_list");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getCurrentUser().getToken());
        map.put("workgroup_id", groupidstr);
        map.put("v", getVersionString());
        getDataFromServer(new HttpRequest(320, url, map) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<SimpleUser>(json) {

                    @Override
                    public SimpleUser parse(JSONObject obj)
                            throws RequestException {
                        return new SimpleUser(obj);
                    }
                };
            }
        });
    }

    private void getGroupAuth() {

    }

    private void filllist() {
        // Makes the list visible, ends any pull-to-refresh and re-sorts before binding, so every
        // load or broadcast that calls this re-derives the leader and ungrouped lists.
        log_w("filllist  --");
        mRecyclerView.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        mRecyclerView.refreshSuccess();
        sortlist();
        // The adapter is built once and then only updated. In management mode it gets only the
        // departments, no group click and no arrow.
        if (adapter == null) {
            if (type == TYPE_MANAMGE) {
                adapter = new CompanyMemberRecyclerAdapter(this, departlist, null, 0, 0);
                adapter.setgroupclicklistener(null);
                adapter.setHideArrow(true);
            } else {
                adapter = new CompanyMemberRecyclerAdapter(this, departlist,
                        userLeaderList, nosortnum, 0);
                adapter.setgroupclicklistener(groupItemClick);
                adapter.setItemClickListener(topUngroupClickListener);
            }

            // Note names are attached only when the adapter is created, not on later refreshes.
            ArrayList<NoteName> notenames = getApplicationContext().getnote_names();
            adapter.setnote_names(notenames);
            mRecyclerView.setAdapter(adapter);
            log_w("filllist  --end");
        } else {
            // The member part is refreshed only in department mode; both modes refresh the
            // department list.
            if (type == TYPE_DEPARTMENT) {
                adapter.setList(userLeaderList);
                adapter.setNosortnum(nosortnum);
            }
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }
        // The department count is broadcast after every fill, including refreshes.
        send_depart_num();
    }

    private void send_depart_num() {
        // Broadcasts this company's department count (0 when departlist is null) with its
        // workgroup id.
        Intent intent = new Intent();
        String action = "org.lanvavo.college.company.departnum";
        intent.setAction(action);
        intent.putExtra("num", departlist != null ? departlist.size() : 0);
        intent.putExtra("workgroup_id", groupidstr);

        LocalBroadcastManager.getInstance(CompanyDepartmentActivity.this).sendBroadcast(
                intent);

    }


    private void sortlist() {
        // Gathers, from the local database, the leaders of every department the current user has
        // stored for this company; these are used below to promote plain members to department
        // heads.
        ArrayList<SimpleUser> admins = new ArrayList<SimpleUser>();
        GroupListDBClient dbclient_group = GroupListDBClient
                .get(CompanyDepartmentActivity.this);
        ArrayList<Group> grouplist = dbclient_group.selectCompany(getCurrentUser().getId(), groupidstr);
        if (grouplist != null) {
            for (Group group : grouplist) {
                AllUserDBClient dbclient = AllUserDBClient.get(
                        CompanyDepartmentActivity.this, getCurrentUser().getId());
                ArrayList<SimpleUser> adminlist = dbclient.getDepartmentLeader(getCurrentUser().getId(), group.getGroup_id());
                if (adminlist != null && !adminlist.isEmpty()) {
                    admins.addAll(adminlist);
                }
            }
        }
        if (userLeaderList == null)
            userLeaderList = new ArrayList<SimpleUser>();
        userLeaderList.clear();
        // With fewer than two members, userLeaderList stays empty and no character index is set
        // and no sort runs.
        if (userList != null && userList.size() >= 2) {
            for (SimpleUser simpleUser : userList) {
                // Flags 1 and 4 are both stored as 4 (supervisor), and flag 2 stays a department
                // head. A flag-0 member becomes 2 when the database leaders list contains their
                // id, and is added once per matching entry.
                if (simpleUser.getLeader_flag() == 1
                        || simpleUser.getLeader_flag() == 4) //主管
                {
                    simpleUser.setLeader_flag(4);
                    userLeaderList.add(simpleUser);
                } else if (simpleUser.getLeader_flag() == 2) //部门负责人
                {
                    userLeaderList.add(simpleUser);
                } else {
                    for (SimpleUser admin : admins) {
                        if (simpleUser.getClient_id().equals(admin.getClient_id()) && simpleUser.getLeader_flag() == 0) {//公司没有分组主管，有才变成主管，否则还是成员
                            simpleUser.setLeader_flag(2);
                            userLeaderList.add(simpleUser);
                        }
                    }
                }
                // The sort key is the pinyin first letter of the note nickname, falling back to
                // the nickname when the note is empty.
                String nickname = simpleUser.getnote_nickname();
                if (isNull(nickname)) {
                    nickname = simpleUser.getNickname();
                }
                simpleUser.setCharindex(BaseUtil.getLetter(nickname));//得到拼音首字母

            }

            // Higher admin_flag sorts first; on equal flags the character index sorts ascending.
            // Example: ss has "a" and ss1 has "b" with equal flags, so "b" compared to "a" is
            // greater than 0, the method returns -1, and ss goes first. When ss1 has the higher
            // flag, the default 1 puts ss after it.
            Collections.sort(userList, new Comparator<SimpleUser>() {// 排序
                @Override
                public int compare(SimpleUser ss, SimpleUser ss1) {

                    int comp = 1;
                    if (ss1.getadmin_flag() < ss.getadmin_flag()) {//管理员最前
                        comp = -1;
                    } else if (ss1.getadmin_flag() == ss.getadmin_flag()) {//同一级
                        String char_1 = ss1.getCharindex();
                        String char_2 = ss.getCharindex();
                        if (char_1.compareTo(char_2) > 0) {
                            comp = -1;
                        } else if (char_1.compareTo(char_2) < 0) {
                            comp = 1;
                        } else {
                            comp = 0;
                        }
                    }
                    return comp;
                }
            });
        }
        // In department mode, ungrouped members are the flag-0 members whose id is absent from the
        // database list of ids placed in the current departments. With no departments, userids
        // stays empty, so every flag-0 member counts as ungrouped.
        if (type == TYPE_DEPARTMENT) {
            AllUserDBClient dbclient_all = AllUserDBClient.get(mappContext, getCurrentUser().getId());
            ArrayList<String> userids = new ArrayList<String>();
            if (departlist != null && departlist.size() > 0)
                userids = dbclient_all.getCompanyUersList(getCurrentUser().getId(), departlist);//公司已存在的id列表
            if (userUngroupList == null)
                userUngroupList = new ArrayList<SimpleUser>();
            userUngroupList.clear();
            if (userList != null) {
                for (SimpleUser simpleUser : userList) {
                    if (simpleUser.getLeader_flag() == 0) {
                        boolean is_exist = false;
                        for (String companyid : userids) {
                            if (simpleUser.getClient_id().equals(companyid))
                                is_exist = true;
                        }
                        if (!is_exist)
                            userUngroupList.add(simpleUser);
                    }
                }
                nosortnum = userUngroupList.size();
            }
        }


    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult result) {
        switch (req.getId()) {
            case 320:
                userList = ((MResult<SimpleUser>) result).getObjects();
                filllist();
                Intent intent = new Intent("org.lanvavo.college.groupusers");
                intent.putParcelableArrayListExtra("groupusers", userList);
                intent.putExtra("groupid", groupidstr);
                broadcastManager.sendBroadcast(intent);

                exittxt.setText("");
                break;
            // Request 330 means a department was created, so the workgroup change is announced and
            // the department list is fetched again.
            case 330:
                ToastUtils.showLongToastRes(this, R.string.creat_suc);
                workGroupChanged();//通知工作组发生变化
                getDepartmentList(groupinfo);
                break;
            // Request 331 replaces departlist's contents in place and marks each group with type 1
            // before filling.
            case 331:

                MResult<Group> mr = (MResult<Group>) result;
                departlist.clear();
                departlist.addAll(mr.getObjects());
                if (groupinfo != null)
                    showright();
                for (Group group : departlist) {
                    group.setGroup_type(1);
                }
                filllist();
                break;


            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult result) {
        // A failed member or department load hides the progress bar and ends pull-to-refresh as
        // failed. For request 320 the message is always toasted; other requests toast only a
        // non-empty message.
        if (req.getId() == 320 || req.getId() == 331) {
            progressbar.setVisibility(View.GONE);
            mRecyclerView.refreshFail();
        }
        switch (req.getId()) {
            case 320:
                ToastUtils.showLongToast(mContext, result.getMsg());
                break;
            default:
                if (!isNull(result.getMsg()))
                    ToastUtils.showLongToast(mContext, result.getMsg());
                break;

        }

    }

    @Override
    protected void callBackForGetDataFailed(int id, int errortype) {

        super.callBackForGetDataFailed(id, errortype);
        if (errortype == 320 || errortype == 331) {
            progressbar.setVisibility(View.GONE);
            mRecyclerView.refreshFail();
        }
    }

    @Override
    protected void findView() {
        // The empty layout is attached as the list's empty view, so it shows whenever the adapter
        // has no rows.
        super.findView();
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);
        emptyLayout = findViewById(R.id.empty_layout);
        mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) findViewById(R.id.title);
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);

    }

    @Override
    protected void setListener() {
        // The title text is replaced by a search box. The right button starts hidden, and
        // showright reveals it once the role and mode allow.
        hideTopTextShowEdit();
        exittxt.setHint(R.string.hint_search_dep_mam);
        title.setText(type == TYPE_MANAMGE ? "管理子部门" : "部门");
        back.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
        emptyView.setText(type == TYPE_MANAMGE ? R.string.no_department : R.string.no_members);
        right.setVisibility(View.GONE);
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh reloads both members and departments; load-more is disabled.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                progressbar.setVisibility(View.VISIBLE);
                getGroupAuth();
                getClientList();
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {

            }
        });
        exittxt.addTextChangedListener(watcher);
        functionBtn.setVisibility(type == TYPE_MANAMGE ? View.GONE : View.VISIBLE);
        functionBtn.setImageResource(R.drawable.com_member_dep);
        // Opens the member screen with type 2, passing this screen's members and role, then closes
        // this screen without animation.
        functionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//跳转公司成员
                Intent it = new Intent(mContext, CompanyMemberActivity.class);
                it.putExtra("groupid", groupidstr);
                it.putExtra("groupinfo", groupinfo);
                it.putExtra("admin_flag", myAdminFlag);
                it.putParcelableArrayListExtra("members", userList);
                it.putExtra("type", 2);
                it.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(it);
                finish();
                turnNoAnimation();
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        switch (req.getId()) {

            default:
                break;

        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        switch (req.getId()) {
            case 320:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    private void showPopupMenu() {
        // Creators (2) and admins (1) get the full department menu; any other role gets the
        // two-item menu.
        if (right_add) {
            add_member();
        } else {
            if (myAdminFlag == 2)//创建人
                showPopupMenu_3();
            else if (myAdminFlag == 1)//管理员
                showPopupMenu_3();
            else//普通成员
                showPopupMenu_2();
        }

    }

    private void showright() {
        // The button is hidden only for a role of 0 or less in department mode; in management mode
        // it is always shown.
        if (myAdminFlag <= 0 && type != TYPE_MANAMGE) {
            right.setVisibility(View.GONE);
        } else {
            right.setImageResource(R.drawable.more_option);
            right.setVisibility(View.VISIBLE);
        }
    }

    private void showPopupMenu_3() {
        // The popup is built once and cached in mPopupMenu. That field is shared with
        // showPopupMenu_1 and showPopupMenu_2, so whichever builder runs first fixes the menu's
        // items and listeners.
        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 4);
            mPopupMenu.setoptiontxt_1("新增部门");
            mPopupMenu.setoptiontxt_2("解散部门");
            mPopupMenu.setoptiontxt_3("重命名");
            mPopupMenu.setoptiontxt_4("排序");
            mPopupMenu.setoptiontxt_5(R.string.ungrouped);
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(deleteListener);
            mPopupMenu.setop3lisner(renameListener);
            mPopupMenu.setop4lisner(remiseListener);
            mPopupMenu.setop5lisner(ungroupedListener);

        }
        // Anchored under the right button and shifted up 20 pixels.
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private void showPopupMenu_1() {// 邀请

        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 1);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setop1lisner(addListener);
        }
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private void showPopupMenu_2() {// 邀请，移除

        if (mPopupMenu == null) {
            mPopupMenu = new OptionPopupMenu_New(this, 2);
            mPopupMenu.setoptiontxt_1("邀请成员");
            mPopupMenu.setoptiontxt_2("移除成员");
            mPopupMenu.setop1lisner(addListener);
            mPopupMenu.setop2lisner(deleteListener);

        }
        mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
    }

    private void add_member() {
        // Asks EditNameActivity (type 5) for a department name; the "newname" result is posted by
        // addNewDepartment.
        Intent it = new Intent(mContext, EditNameActivity.class);
        it.putExtra("titlestr", "设置部门名称");
        it.putExtra("titlehintstr", "部门名称");
        it.putExtra("type", 5);
        startActivityForResult(it, ADD_DEPART_RESULT);
    }

    private void ungroupedMember() {
        // Passes userUngroupList as sortlist last built it; that list is only built in department
        // mode.
        Intent it = new Intent(mappContext, CompanyMembersUngroupedActivity.class);

        it.putParcelableArrayListExtra("members", userUngroupList);
        it.putExtra("admin_flag", myAdminFlag);
        it.putExtra("companyid", groupidstr);
        it.putExtra("groupinfo", groupinfo);
        startActivityForResult(it, UNGROUPED_RESULT);
    }


    private void remiseGroup() {
        // The sort screen returns a reordered "departlist" that onActivityResult takes over.
        Intent it = new Intent(mappContext, DepartmentSortActivity.class);
        it.putExtra("titlestr", "排序");
        it.putExtra("groupinfo", groupinfo);
        it.putParcelableArrayListExtra("departlist", departlist);
        it.putExtra("type", 3);
        it.putExtra("groupid", groupidstr);
        startActivityForResult(it, DEPART_SORT);
    }

    private void deletemember() {
        // The delete screen works from the company and group ids; on return the member list is
        // reloaded as well.
        Intent it = new Intent(mappContext, DeleteDeparmentActivity.class);
        it.putExtra("titlestr", "解散部门");
        it.putExtra("groupinfo", groupinfo);
        it.putExtra("groupid", groupidstr);
        startActivityForResult(it, DELETE_RESULT);
    }

    private void reameDepartment() {
        // The rename screen receives the current departments and returns an updated "departlist".
        Intent it = new Intent(mappContext, RenameDeparmentActivity.class);
        it.putExtra("titlestr", "重命名");
        it.putExtra("groupinfo", groupinfo);
        it.putParcelableArrayListExtra("departlist", departlist);
        it.putExtra("type", 2);
        it.putExtra("groupid", groupidstr);
        startActivityForResult(it, DEPART_RENAME);
    }

    private View.OnClickListener groupItemClick = new View.OnClickListener() {
        // The clicked Group is read from the row view's R.id.TAG tag. Because the result uses
        // ADD_DEPART_RESULT, a RESULT_OK with data from the department home also goes through
        // addNewDepartment.
        @Override
        public void onClick(View v) {
            Group item = (Group) v.getTag(R.id.TAG);
            Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
            intent.putExtra("groupinfo", item);
            intent.putParcelableArrayListExtra("companyleaders", userLeaderList);
            intent.putExtra("admin_flag", myAdminFlag);
            intent.putExtra("companyid", groupidstr);
            intent.putExtra("isaddmode", false);
            startActivityForResult(intent, ADD_DEPART_RESULT);
        }

    };

    private View.OnClickListener topUngroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ungroupedMember();
        }
    };

    private View.OnClickListener addListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both modes cap the list at 100 entries. For example, with 100 departments already
            // loaded the add is refused with a toast, and 99 still allows it.
            mPopupMenu.dimiss();
            if (type == TYPE_MANAMGE && departlist != null && departlist.size() >= 100) {
                ToastUtils.cancelToast();
                ToastUtils.showLongToast(mappContext, "每个部门最多可设置100个子部门");
            } else if (type == TYPE_DEPARTMENT && departlist != null && departlist.size() >= 100) {
                ToastUtils.cancelToast();
                ToastUtils.showLongToast(mappContext, "每个公司最多可设置100个部门");
            } else {
                add_member();
            }
        }
    };

    private View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deleting, renaming and sorting all require at least one loaded department; otherwise
            // a toast is shown.
            mPopupMenu.dimiss();
            if (departlist != null && !departlist.isEmpty()) {
                deletemember();
            } else {
                ToastUtils.showLongToast(mContext, "暂无可管理的部门");
            }
        }
    };

    private View.OnClickListener renameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            if (departlist != null && !departlist.isEmpty()) {
                reameDepartment();
            } else {
                ToastUtils.showLongToast(mContext, "暂无可管理的部门");
            }
        }
    };

    private View.OnClickListener remiseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            if (departlist != null && !departlist.isEmpty()) {
                remiseGroup();
            } else {
                ToastUtils.showLongToast(mContext, "暂无可管理的部门");
            }
        }
    };

    private View.OnClickListener ungroupedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPopupMenu.dimiss();
            ungroupedMember();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. The delete, sort and rename screens return a replacement
        // "departlist" that becomes the adapter's list. After a delete the members are fetched
        // again, since their grouping may have changed.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_DEPART_RESULT: {//创建部门

                    if (data != null) {
                        String newname = data.getStringExtra("newname");
                        addNewDepartment(newname, groupinfo);
                    }
                }
                break;
                case DELETE_RESULT:
                case DEPART_SORT:
                case DEPART_RENAME: {
                    departlist = data.getParcelableArrayListExtra("departlist");
                    adapter.setgroupList(departlist);
                    adapter.notifyDataSetChanged();
                    send_depart_num();
                    if (requestCode == DELETE_RESULT) {
                        getClientList();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    private void addNewDepartment(String name, Group parent) {
        // Creates a department under parent using the parent's id and location fields with request
        // id 330; parent must be non-null.
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_department");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getCurrentUser().getToken());
        map.put("company_id", groupidstr);
        map.put("parent_id", parent.getGroup_id());
        map.put("group_name", name);
        map.put("lng", parent.getlng());
        map.put("lat", parent.getlat());
        map.put("location", parent.getlocation());
        map.put("v", getVersionString());
        getDataFromServer(new HttpRequest(330, url, map) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<BaseResult>(json) {

                    @Override
                    public BaseResult parse(JSONObject obj)
                            throws RequestException {
                        return new BaseResult(obj);
                    }
                };
            }
        });
    }

    /**
     * 得到公司部门列表
     */
    private void getDepartmentList(Group groupinfo) {
        // Lists the child departments of groupinfo under request id 331; the parsed groups replace
        // departlist in the success callback.
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_list");
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", getCurrentUser().getToken());
        map.put("parent_id", groupinfo.getGroup_id());
        map.put("v", getVersionString());
        getDataFromServer(new HttpRequest(331, url, map) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<Group>(json) {

                    @Override
                    public Group parse(JSONObject obj)
                            throws RequestException {
                        return new Group(obj);
                    }
                };
            }
        });
    }

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Every text change re-runs the filter, including the change to empty text.
            filterData(s.toString());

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
     * 根据输入框中的值来过滤数据并更新列表
     */

    private void filterData(String filterStr) {
        // Empty text restores the full lists and the ungrouped count. Otherwise only departments
        // are matched, by case-sensitive substring of the name or by the lowercased input as a
        // prefix of the first-letter index, and the member part becomes an empty list. For
        // example, "c" matches a group whose letter index starts with "c".
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        filterGrouplist = new ArrayList<Group>();
        filterGrouplist.clear();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = userLeaderList;
            filterGrouplist = departlist;
            emptyView.setText(R.string.no_members);
            showfilter = false;
        } else {
            emptyView.setText(R.string.nosearch_content);
            if (departlist != null) {
                for (Group group : departlist) {
                    String groupname = group.getNickname();
                    String letter = group.getCharindex();
                    letter = BaseUtil.getfirstLetter(letter);
                    if (groupname.indexOf(filterStr) != -1
                            || letter.startsWith(filterStr.toLowerCase())) {

                        filterGrouplist.add(group);
                    }
                }
            }
            showfilter = true;
        }
        // The empty view is re-attached so its text changes between "no members" and "no search
        // results" as the filter changes.
        mRecyclerView.setEmptyView(emptyLayout);
        if (adapter != null) {
            if (type == TYPE_DEPARTMENT) {
                adapter.setList(filterDateList);
                adapter.setNosortnum(TextUtils.isEmpty(filterStr) ? nosortnum : 0);
            }
            adapter.setgroupList(filterGrouplist);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void noNetWork() {
        // Ends any pull-to-refresh as failed when there is no network.
        super.noNetWork();
        mRecyclerView.refreshFail();
    }
}

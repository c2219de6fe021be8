/*
 * Lets the user pick a department or an employee of a company, starting from one group and
 * drilling down one level per screen. On creation a background task reads the local databases,
 * using the current user's leader and manager roles, to decide which departments and members may
 * be shown; filllist then sorts the members and binds both lists to the recycler adapter. Search
 * text filters both lists in memory. Clicking a department opens this screen again for that
 * department or opens CRMActivity; clicking a user either opens CRMActivity or settles which
 * department the user is chosen in and posts the user on EventBus. Each registered instance
 * finishes itself when such a user is posted.
 */
package org.lanvavo.college.crm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CompanyDepartmentActivity;
import org.lanvavo.college.activity.CompanyDepartmentHomeActivity;
import org.lanvavo.college.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.BaseEntity;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 选择某个部门或者某个员工
 */

public class CRMChooseSomeoneActivity extends BaseCompatUIContorlActivity {
    /**
     * 选择部门
     */
    public static final int TYPE_DEPARTMENT = 0;
    /**
     * 选择员工
     */
    public static final int TYPE_MANAMGE = 1;

    private TextView title, emptyView;
    private ImageButton back, right;
    private Button rightBtn;
    /**
     * Set by the background task: the opened group's company id, or the group's own id when the
     * group has type 2. It is sent as workgroup_id and is used to keep departments to one company.
     */
    private String companyid;
    private ProgressBar progressbar;
    /**
     * Members being shown. GetAllDataTask fills it on a background thread, and a 320 response
     * replaces it; sortlist then reorders it in place.
     */
    private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
    private CompanyMemberRecyclerAdapter adapter;
    private Group groupinfo;
    /**
     * Rebuilt by each sortlist call from leaders and admins, then handed to the department screens
     * under the key "companyleaders".
     */
    private ArrayList<SimpleUser> userLeaderList;
    /**
     * Computed in the background task. isCompanyManager is true when the current user leads the
     * companyid group and selects the wide loading branch; isCompanyCharger (manager flag) decides
     * whether the right text button is shown.
     */
    private boolean isCompanyManager, isCompanyCharger;
    /**
     * Assigned only in the non-manager branch, and only when the current user leads at least one
     * group; in every other case they stay null.
     */
    private ArrayList<Group> mFirstDepartmentLists, mSubDepartmentLists;
    /**
     * Reused by filterData: cleared on each call and then given to the adapter in place of
     * userList.
     */
    private ArrayList<SimpleUser> filterDateList = new ArrayList<SimpleUser>();
    /**
     * True while non-empty search text is applied.
     */
    private boolean showfilter = false;
    /**
     * Departments shown above the members; like userList, it is filled by the background task.
     */
    private ArrayList<Group> departlist = new ArrayList<Group>();
    private ArrayList<Group> filterGrouplist = new ArrayList<Group>();
    private int chooseType = 0;  //0表示只能选择部门，1表示只能选择员工
    private View emptyLayout;
    private String category;
    private String type;
    private AlertDialog dlg;
    /**
     * When non-empty, choosing a user who maps to one department or none asks for confirmation in
     * a dialog first.
     */
    private String tipMsg;
    private String titleStr;
    /**
     * True from the task's onPreExecute until its onPostExecute; filterData returns while it is
     * set, so it never reads lists that the background thread is still filling.
     */
    private boolean loadingData = false;

    /**
     * Same as the full overload, with an empty tip message and an empty title.
     */
    public static void startAction(Context context, Group group, String type, String category, int chooseType) {
        startAction(context, group, type, category, chooseType, "", "");
    }

    /**
     * Puts every argument into extras that getExras reads back; the choose type goes under
     * "chose_type" and the tip under "tipsmsg".
     */
    public static void startAction(Context context, Group group, String type, String category, int chooseType, String tipMsg, String title) {
        Intent intent;
        intent = new Intent(context, CRMChooseSomeoneActivity.class);
        intent.putExtra("groupinfo", group);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        intent.putExtra("category", category);
        intent.putExtra("chose_type", chooseType);
        intent.putExtra("tipsmsg", tipMsg);
        context.startActivity(intent);
    }

    /**
     * The background load starts right after the layout is set; it reads groupinfo and
     * progressbar, so both must already be assigned when execute is called.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_companyzmember);

        new GetAllDataTask().execute();
        // Registration lets onCloseEvent receive posted SimpleUser objects; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Any SimpleUser posted on the default bus closes this screen on the main thread, including
     * the one posted by chooseUserDone. Nested pickers opened by doWhenClickGroupItem are each
     * registered, so each of them closes the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(SimpleUser selected_User) {

        this.finish();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    /**
     * The passed group is looked up again in the local group table by its id for the current user,
     * so later code uses the stored record and not the parcel. With no group passed, the current
     * user's company record is used.
     */
    @Override
    protected void getExras() {
        groupinfo = getIntent().getParcelableExtra("groupinfo");
        if (groupinfo != null) {
            groupinfo = GroupListDBClient.get(mContext).select(groupinfo.getGroup_id(), getCurrentUser().getId());
        } else {
            groupinfo = GroupListDBClient.get(mContext).getCompany(getCurrentUser().getId());
        }

        this.chooseType = mIntent.getIntExtra("chose_type", TYPE_DEPARTMENT);
        type = getIntent().getStringExtra("type");
        category = getIntent().getStringExtra("category");
        tipMsg = getIntent().getStringExtra("tipsmsg");
        titleStr = getIntent().getStringExtra("title");
    }

    /**
     * Requests the member list of companyid with request id 320; callBackForServerSucess uses the
     * response to replace userList and rebuild the list.
     */
    private void getClientList() {
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_member_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());

        params.put("workgroup_id", companyid);
        params.put("v", getVersionString());
        HttpRequest httpRequest = new HttpRequest(320, url, params) {

            @Override
            public Object parse(JSONObject json)
                    throws RequestException {
                // The nested parse turns each JSON object of the response into a SimpleUser, and
                // MResult collects them.
                return new MResult<SimpleUser>(json) {
                    @Override
                    public SimpleUser parse(JSONObject json)
                            throws RequestException {
                        return new SimpleUser(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }

    /**
     * Main-thread step that binds the loaded lists: it shows the recycler, hides the progress bar,
     * sorts the members, then builds the adapter on the first call or gives the current lists to
     * the existing one. At the end it broadcasts the department count.
     */
    private void filllist() {
        log_w("filllist  --");
        this.mRecyclerView.setVisibility(View.VISIBLE);
        this.progressbar.setVisibility(View.GONE);
        this.mRecyclerView.refreshSuccess();

        sortlist();
        if (adapter == null) {
            adapter = new CompanyMemberRecyclerAdapter(this, departlist,
                    userList, -1, 0);
            adapter.setgroupclicklistener(groupItemClick);
            adapter.setItemCanClick(true);
            // In department mode the row arrows are hidden.
            adapter.setHideArrow(chooseType == TYPE_DEPARTMENT ? true : false);

            // The note names go to the adapter alongside the member list.
            ArrayList<NoteName> tmp_names = getApplicationContext().getnote_names();

            adapter.setnote_names(tmp_names);
            this.mRecyclerView.setAdapter(adapter);
            log_w("filllist  --end");

        } else {
            adapter.setList(userList);
            adapter.setgroupList(departlist);
            adapter.notifyDataSetChanged();
        }
        // With no members and no departments, searching has nothing to act on, so the search
        // layout is hidden.
        if (userList.isEmpty() && departlist.isEmpty()) {
            hideSearchlayout();
        }
        send_depart_num();
    }


    /**
     * Sends a local (in-process) broadcast with the department count and companyid, for example
     * num=3 when three departments are listed; with a null list 0 is sent.
     */
    private void send_depart_num() {
        Intent depart_num_intent = new Intent();
        depart_num_intent.setAction("org.lanvavo.college.company.departnum");
        depart_num_intent.putExtra("num",
                departlist != null ? departlist.size() : 0);
        depart_num_intent.putExtra("workgroup_id", companyid);
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                depart_num_intent);
    }

    /**
     * Sets each member's admin and leader flags from the local database and a sort key from their
     * name, collects leaders and admins into userLeaderList, then sorts userList. The first loop
     * gathers the leaders of every department of the company so that department leaders can be
     * recognised below.
     */
    private void sortlist() {
        ArrayList<SimpleUser> tmp_userLeaderList = new ArrayList<SimpleUser>();
        ArrayList<Group> cDepartments = GroupListDBClient.get(this)
                .selectCompany(getCurrentUser().getId(),
                        companyid);
        if (cDepartments != null) {
            for (Group group : cDepartments) {
                ArrayList<SimpleUser> leaders = AllUserDBClient.get(this, getCurrentUser().getId())
                        .getDepartmentLeader(getCurrentUser().getId(),
                                group.getGroup_id());
                if (leaders != null && !leaders.isEmpty()) {
                    tmp_userLeaderList.addAll(leaders);
                }
            }
        }

        if (userLeaderList == null) {
            userLeaderList = new ArrayList<SimpleUser>();
        }
        userLeaderList.clear();

        // With fewer than two members the method returns here, so userLeaderList stays empty and
        // no flags or sort key are set for a lone member.
        if (userList == null || userList.size() < 2)
            return;

        for (SimpleUser su : userList) {

            su.setadmin_flag(AllUserDBClient.get(mContext, getCurrentUser().getId()).getUserInGroupAdminFlag(
                    getCurrentUser().getId(), su.getClient_id(),
                    companyid));
            int leader_flag = AllUserDBClient.get(mContext, getCurrentUser().getId()).getUserInGroupLeaderFlag(
                    getCurrentUser().getId(), su.getClient_id(),
                    companyid);
            // Leaders of the company group get flag 4, the highest value, so they sort first; they
            // go to userLeaderList only if they are not admins, since admins are added further
            // down.
            if (leader_flag > 0) {
                su.setLeader_flag(4);
                if (su.getadmin_flag() == 0) {
                    userLeaderList.add(su);
                }
            } else {
                // check if member is department_leader or not
                for (SimpleUser tmp_user : tmp_userLeaderList) {
                    if (su.getClient_id().equals(tmp_user.getClient_id())
                            && su.getLeader_flag() == 0) {
                        if (isCompanyManager
                                && groupinfo.getGroup_type() == 2) {
                            su.setLeader_flag(2);
                        }
                        if (su.getadmin_flag() == 0) {
                            userLeaderList.add(su);
                        }
                        break;
                    }
                }

                // Outside that case, a member still at flag 0 takes the leader flag from the
                // opened group rather than the company.
                if (!(isCompanyManager && groupinfo.getGroup_type() == 2)
                        && su.getLeader_flag() == 0) {
                    su.setLeader_flag(AllUserDBClient.get(mContext, getCurrentUser().getId()).getUserInGroupLeaderFlag(
                            getCurrentUser().getId(), su.getClient_id(),
                            groupinfo.getGroup_id()));
                }
            }
            // Admins are added here. Because the earlier adds require admin flag 0, each member
            // enters userLeaderList at most once.
            if (su.getadmin_flag() > 0) {
                userLeaderList.add(su);
            }

            // The note name takes precedence over the nickname; BaseUtil.getLetter turns the
            // chosen name into the charindex used for sorting and searching.
            String n = su.getnote_nickname();

            if (isNull(n)) {
                n = su.getNickname();
            }

            n = BaseUtil.getLetter(n);

            su.setCharindex(n);
        }

        if (userList != null)
            Collections.sort(userList, new Comparator<SimpleUser>() {
                // Orders by leader flag, descending, then admin flag, descending, then charindex,
                // ascending. Example: flags 4 and 2 give -1, so the flag-4 member comes first.
                // With equal flags, lhs "a" and rhs "b" give "b".compareTo("a") > 0, so n = -1 and
                // "a" comes first.
                @Override
                public int compare(SimpleUser lhs, SimpleUser rhs) {
                    int n = 1;
                    if (rhs.getLeader_flag() < lhs.getLeader_flag()) {
                        return -1;
                    } else if (rhs.getLeader_flag() == lhs.getLeader_flag()) {
                        if (rhs.getadmin_flag() < lhs.getadmin_flag()) {
                            return -1;
                        } else if (rhs.getadmin_flag() == lhs.getadmin_flag()) {
                            String rname = rhs.getCharindex();
                            String lname = lhs.getCharindex();
                            if (rname.compareTo(lname) > 0) {
                                n = -1;
                            } else if (rname.compareTo(lname) >= 0) {
                                n = 0;
                            } else {
                                n = 1;
                            }
                        }

                    }
                    return n;
                }
            });
    }

    /**
     * 320 replaces the members with the server list and rebinds. 330 reports success, calls
     * workGroupChanged and requests the departments under groupinfo.
     */
    @Override
    public void callBackForServerSucess(HttpRequest request,
                                        BaseResult result) {
        switch (request.getId()) {
            case 320:
                MResult list = (MResult) result;
                userList.clear();
                userList.addAll(list.getObjects());

                filllist();

                // Clearing the search box runs the watcher with an empty string, which points the
                // adapter back at the full lists.
                this.exittxt.setText("");
                break;
            case 330:
                ToastUtils.showLongToastRes(this, R.string.creat_suc);
                workGroupChanged();
                getDepartmentList(groupinfo);
                break;
        }
    }

    /**
     * A failed 320 always shows the server message; other requests show it only when it is
     * non-empty.
     */
    @Override
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult result) {
        switch (request.getId()) {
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
    protected void callBackForGetDataFailed(int failedcode, int id) {
        super.callBackForGetDataFailed(failedcode, id);
    }

    /**
     * With the empty view attached, the recycler shows empty_layout whenever the adapter has no
     * rows.
     */
    @Override
    protected void findView() {
        super.findView();

        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        emptyView = (TextView) findViewById(R.id.emptyview);

        emptyLayout = findViewById(R.id.empty_layout);
        this.mRecyclerView.setEmptyView(emptyLayout);
        title = (TextView) this.findViewById(R.id.title);
        back = (ImageButton) this.findViewById(R.id.button_title_left);
        right = (ImageButton) this.findViewById(R.id.button_title_right);
        rightBtn = (Button) this.findViewById(R.id.button_title_right_txt);
    }

    /**
     * Sets up the search box, a title that depends on the choose type, the back and right buttons,
     * and the recycler. Pull-to-refresh and load-more are both turned off.
     */
    @Override
    protected void setListener() {
        hideTopTextShowEdit();
        exittxt.setHint("搜索部门/员工");
        exittxt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Focus moves from the search box to the back button.
        this.exittxt.clearFocus();
        back.requestFocus();
        if (chooseType == TYPE_MANAMGE) {
            title.setText(getIntent().getStringExtra("title"));
        } else {
            title.setText(R.string.crm_choose_department_next);
        }
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A company group (type 2) opens CompanyDepartmentActivity. Any other group opens
                // CompanyDepartmentHomeActivity with type 0 when its parent is the company (a
                // top-level department) and 1 otherwise. Both receive the userLeaderList built by
                // the last sortlist call.
                if (groupinfo.getGroup_type() == 2) {
                    Intent intent = new Intent(mContext, CompanyDepartmentActivity.class);
                    intent.putExtra("companyid", groupinfo.getGroup_id());
                    intent.putExtra("groupinfo", groupinfo);
                    intent.putParcelableArrayListExtra("companyleaders", userLeaderList);
                    intent.putExtra("admin_flag", 2);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
                    intent.putExtra("groupinfo", groupinfo);
                    intent.putExtra("type", groupinfo.getParent_id().equals(groupinfo.getCompany_id()) ? 0 : 1);
                    intent.putParcelableArrayListExtra("companyleaders", userLeaderList);
                    intent.putExtra("admin_flag", 2);
                    intent.putExtra("companyid", companyid);
                    intent.putExtra("isaddmode", false);
                    startActivity(intent);
                }
            }
        });
        // The empty message names members or departments according to what is being chosen;
        // filterData overwrites it later.
        emptyView.setText(chooseType == TYPE_MANAMGE ? R.string.no_members : R.string.no_department);
        right.setVisibility(View.GONE);
        mRecyclerView.setLoadingMoreEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // onRefresh shows the progress bar and requests the departments under groupinfo.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                progressbar.setVisibility(View.VISIBLE);
                getDepartmentList(groupinfo);
            }

            @Override
            public void onLoadMore() {

            }
        });
        mRecyclerView.setPullRefreshEnabled(false);
        exittxt.addTextChangedListener(watcher);
        functionBtn.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 320:
                break;
            default:
                break;
        }
    }

    /**
     * The progress dialog is cancelled once a 320 response has been handled.
     */
    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 320:
                cancelProgressDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the child departments of the given group under request id 331; the parse step
     * builds a Group from each JSON object.
     */
    private void getDepartmentList(Group group) {
        String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_list");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("token", getCurrentUser().getToken());
        //获取所有部门
        params.put("parent_id", group.getGroup_id());
        params.put("v", getVersionString());
        HttpRequest httpRequest = new HttpRequest(331, url, params) {

            @Override
            public Object parse(JSONObject json)
                    throws RequestException {
                return new MResult<Group>(json) {
                    @Override
                    public Group parse(JSONObject json)
                            throws RequestException {
                        return new Group(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }

    /**
     * An empty string restores the full lists. Otherwise a department or member matches when its
     * nickname contains the text (case-sensitive) or when the key BaseUtil.getfirstLetter returns
     * for its charindex starts with the lower-cased text. Example: "Z" is lower-cased to "z" and
     * matches a key "zs". Members are matched on nickname, not on note name.
     */
    private void filterData(String filterStr) {// 输入完毕后，根据输入的内容对通讯录里的
        // 联系人显示进行过滤）

        if (loadingData) {
            return;
        }
        filterDateList.clear();
        filterGrouplist.clear();
        if (TextUtils.isEmpty(filterStr)) {
            if (userList != null) {
                filterDateList.addAll(userList);
            }
            if (departlist != null) {
                filterGrouplist.addAll(departlist);
            }
            emptyView.setText(R.string.no_members);
            showfilter = false;
        } else {
            emptyView.setText(R.string.nosearch_content);

            //遍历所有部门，过滤
            if (departlist != null) {
                for (Group group : departlist) {
                    String name = group.getNickname();
                    String letter = group.getCharindex();
                    letter = BaseUtil.getfirstLetter(letter);
                    if (name.indexOf(filterStr.toString()) != -1
                            || letter.startsWith(filterStr.toString().toLowerCase())) {
                        filterGrouplist.add(group);
                    }
                }
            }

            //遍历所有联系人过滤
            if (userList != null) {
                for (SimpleUser mem : userList) {
                    String name;
                    name = mem.getNickname();
                    String letter = mem.getCharindex();
                    letter = BaseUtil.getfirstLetter(letter);
                    // 把符合搜索条件的数据添加到集合中
                    if (name.indexOf(filterStr.toString()) != -1
                            || letter.startsWith(filterStr.toString()
                            .toLowerCase())) {
                        filterDateList.add(mem);
                    }
                }
            }

            showfilter = true;
        }

        this.mRecyclerView.setEmptyView(emptyLayout);
        // Before the first filllist there is no adapter, so only the filtered lists change.
        if (adapter != null) {
            adapter.setList(filterDateList);

            adapter.setgroupList(filterGrouplist);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On top of the base handling, the recycler's refresh is marked as failed.
     */
    @Override
    public void noNetWork() {
        super.noNetWork();
        this.mRecyclerView.refreshFail();
    }

    /**
     * Filtering runs after every edit, using the whole current text.
     */
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

        }

        @Override
        public void afterTextChanged(Editable arg0) {
            // 使用过滤函数对列表内容进行过滤
            filterData(arg0.toString());
        }
    };

    /**
     * The adapter tags each row with its entity under R.id.TAG. Group rows and SimpleUser rows are
     * told apart by runtime type, and any other tag is ignored.
     */
    private OnClickListener groupItemClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            //根据tag数据区分item类型
            BaseEntity tag = (BaseEntity) v.getTag(R.id.TAG);
            if (tag instanceof Group) {
                Group group = (Group) tag;
                doWhenClickGroupItem(group);
            } else if (tag instanceof SimpleUser) {
                SimpleUser simpleUser = (SimpleUser) tag;
                doWhenClickUserItem(simpleUser);
            }
        }

    };

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    /**
     * In employee mode the chosen user goes to chooseUserDone with the tip message, or with ""
     * when there is none. In department mode CRMActivity opens for that user's client id with mode
     * 0.
     */
    private void doWhenClickUserItem(SimpleUser clickUser) {
        if (chooseType == TYPE_MANAMGE) {
            if (isNull(tipMsg)) {
                chooseUserDone(clickUser, "");
            } else {
                chooseUserDone(clickUser, tipMsg);
            }
        } else {
            CRMActivity.startAction(mContext, groupinfo, "客户", type, category, 0, clickUser.getClient_id());
        }
    }

    /**
     * 从数据库中，根据用户id，查出用户所处的部门集合
     *
     * @param clientId      用户id
     * @return
     */
    private ArrayList<Group> getRealDepartmentFromAllGroups(String clientId) {
        // Departments visible to the current user, narrowed by getJoinedGroups to those that
        // clientId belongs to.
        ArrayList<Group> groups = GroupListDBClient.get(mContext).selectDepartments(getCurrentUser().getId());
        ArrayList<Group> joinedGroups = AllUserDBClient.get(mappContext, getCurrentUser().getId())
                .getJoinedGroups(getCurrentUser().getId(), clientId, groups);
        return joinedGroups;
    }

    /**
     * 选择员工完成，跳到选择部门页面
     */
    private void chooseUserDone(SimpleUser clickUser, String tipMsg) {
        // Builds the departments in which the chosen user can be taken. A non-manager gets the
        // user's departments in this company that the current user leads directly or through the
        // parent; a manager gets all of the user's departments in this company. Top-level
        // departments come first, but those with a listed subdepartment are dropped. Example:
        // top-level A and B plus C under A give [B, C]. That is two, so the department chooser
        // opens. With A and C alone the result is [C], and the user is posted with C's id.
        ArrayList<Group> fullCurrentLists = new ArrayList<Group>();
        ArrayList<Group> mySubDepartmentLists = new ArrayList<Group>();
        ArrayList<Group> myMainDepartmentLists = new ArrayList<Group>();
        HashMap<String, Group> map = new HashMap<String, Group>();

        if (!isCompanyManager) {
            ArrayList<Group> groups = GroupListDBClient.get(mContext).selectDepartments(getCurrentUser().getId());
            ArrayList<Group> joinedGroups = AllUserDBClient.get(mappContext, getCurrentUser().getId())
                    .getJoinedGroups(getCurrentUser().getId(), clickUser.getClient_id(), groups);
            for (Group group : joinedGroups) {
                // Groups belonging to another company are skipped.
                if (!group.getCompany_id().equals(companyid)) {
                    continue;
                }
                if (AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(), getCurrentUser().getId(),
                        group.getGroup_id()) || AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(),
                        getCurrentUser().getId(), group.getParent_id())) {
                    if (group.getParent_id().equals(group.getCompany_id())) {
                        myMainDepartmentLists.add(group);
                    } else {
                        mySubDepartmentLists.add(group);
                    }
                }
            }

        } else {
            ArrayList<Group> joinedGroups = getRealDepartmentFromAllGroups(clickUser.getClient_id());

            for (Group group : joinedGroups) {
                // True only when companyid is non-null and the group belongs to that company.
                if (!(companyid == null || !group.getCompany_id().equals(
                        companyid))) {
                    if ((companyid == null || !group.getCompany_id().equals(
                            companyid))) {
                        break;
                    }
                    if (group.getParent_id().equals(group.getCompany_id())) {
                        myMainDepartmentLists.add(group);
                    } else {
                        mySubDepartmentLists.add(group);
                    }
                }
            }
        }

        // Entries are keyed by id. Each subdepartment then sets its parent's key to null, which
        // removes that top-level department from the result. Keys are read back in HashMap order,
        // so the top-level departments have no fixed order.
        for (Group group : myMainDepartmentLists) {
            map.put(group.getGroup_id(), group);
        }
        for (Group group : mySubDepartmentLists) {
            map.put(group.getParent_id(), null);
        }

        Set<String> set = map.keySet();
        for (String key : set) {
            Group group = map.get(key);
            if (group != null) {
                fullCurrentLists.add(group);
            }
        }
        fullCurrentLists.addAll(mySubDepartmentLists);


        // More than one candidate opens AddCustomerChooseDepartmentActivity with the list and the
        // tip message.
        if (fullCurrentLists.size() > 1) {
            // 跳到选择部门页面
            AddCustomerChooseDepartmentActivity.startAction(mContext, clickUser, fullCurrentLists, tipMsg);
        } else {
            // With no tip message, the user's company field is set to the single department's id,
            // or to the opened group's id when there is none, and the user is posted, which closes
            // the pickers. With a tip message, a confirmation dialog is shown first.
            if (isNull(tipMsg)) {
                clickUser.setcompany(fullCurrentLists.size() > 0 ? fullCurrentLists.get(0).getGroup_id() : groupinfo.getGroup_id());
                EventBus.getDefault().post(clickUser);
            } else {
                selone_tipsmsg(clickUser, tipMsg);
            }
        }
    }

    /**
     * 选择部门
     *
     * @param clickGroup
     */
    private void doWhenClickGroupItem(Group clickGroup) {
        // In employee mode another instance of this picker opens one level down, with the same
        // type, category, tip and title. Otherwise CRMActivity opens for the group with mode 2 and
        // an empty client id.
        if (chooseType == TYPE_MANAMGE) {
            //继续选择部门
            startAction(mContext, clickGroup, type, category, chooseType, tipMsg, titleStr);
        } else {
            CRMActivity.startAction(mContext, clickGroup, "客户", type, category, 2, "");
        }
    }

    /**
     * Asks for confirmation with a message made of the tip text and the user's nickname.
     * Confirming runs chooseUserDone again with an empty tip, so the dialog is not shown a second
     * time; cancelling or tapping outside dismisses it and selects nothing.
     */
    protected void selone_tipsmsg(final SimpleUser user, String tipsmsg) {
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(true);

        // The custom layout is set on the dialog window after show(), replacing the dialog's
        // default content.
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);

        window.setContentView(R.layout.dialog_my4);
        TextView msg = (TextView) window.findViewById(R.id.msg);
        String ms = tipsmsg + "分配给" + user.getNickname() + "吗？";
        if (!isNull(ms)) {
            msg.setText(ms);
        }
        TextView cancel = (TextView) window.findViewById(R.id.cancel);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        TextView ok = (TextView) window.findViewById(R.id.ok);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();

                chooseUserDone(user, "");
            }
        });
    }

    /**
     * Loads the lists from the local databases off the main thread. onPreExecute sets loadingData
     * and shows progress; doInBackground sets companyid and the role flags and fills departlist
     * and userList; onPostExecute binds them on the main thread.
     */
    private class GetAllDataTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            loadingData = true;
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(String... args) {
            if (groupinfo != null) {
                // Example: for a group of type 2 with id 10, companyid becomes 10; for a
                // department, it becomes that department's company_id.
                companyid = groupinfo.getCompany_id();
                if (groupinfo != null && groupinfo.getGroup_type() == 2) {
                    companyid = groupinfo.getGroup_id();
                }

                isCompanyManager = AllUserDBClient.get(mContext, getCurrentUser().getId())
                        .isUserLeaderInGroup(getCurrentUser().getId(),
                                getCurrentUser().getId(), companyid);
                isCompanyCharger = AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserManagerInGroup(
                        getCurrentUser().getId(), getCurrentUser().getId(), companyid);
                // Both lists are cleared first so that a reload does not duplicate entries.
                departlist.clear();
                userList.clear();
                // A company leader sees every member of the opened group and its direct child
                // departments.
                if (isCompanyManager) {
                    ArrayList<SimpleUser> tmp_userList = AllUserDBClient.get(mContext, getCurrentUser().getId())
                            .getGroupUers_s(getCurrentUser().getId(), groupinfo.getGroup_id());
                    if (tmp_userList != null) {
                        userList.addAll(tmp_userList);
                    }
                    ArrayList<Group> mdlists = GroupListDBClient.get(mContext)
                            .selectCompanyChildDepartment(getCurrentUser().getId(), groupinfo.getGroup_id());
                    if (mdlists != null) {
                        departlist.addAll(mdlists);
                    }
                } else {
                    // For non-managers the work starts from the departments the current user has
                    // joined. maindepartments keeps the joined top-level departments directly
                    // under the opened group; leaders keeps the joined groups the current user
                    // leads.
                    ArrayList<Group> allContacts = GroupListDBClient.get(mContext).selectDepartments(getCurrentUser().getId());
                    ArrayList<Group> contacts = AllUserDBClient.get(mappContext, getCurrentUser().getId())
                            .getJoinedGroups(getCurrentUser().getId(), allContacts);
                    ArrayList<Group> leaders = new ArrayList<Group>();
                    ArrayList<Group> maindepartments = new ArrayList<Group>();
                    ArrayList<Group> subdepartments = new ArrayList<Group>();
                    for (Group group : contacts) {
                        if (group.getParent_id().equals(groupinfo.getGroup_id())) {
                            if (group.getParent_id().equals(group.getCompany_id())) {
                                maindepartments.add(group);
                            }
                        }
                        if (AllUserDBClient.get(mappContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(),
                                getCurrentUser().getId(), group.getGroup_id())) {
                            leaders.add(group);
                        }
                    }

                    // The groups the current user leads in this company are split into top-level
                    // departments and subdepartments.
                    if (leaders.size() > 0) {
                        mFirstDepartmentLists = new ArrayList<Group>();
                        mSubDepartmentLists = new ArrayList<Group>();
                        for (Group group : leaders) {

                            if (group.getCompany_id().equals(companyid)) {
                                if (group.getCompany_id().equals(
                                        group.getParent_id())) {
                                    mFirstDepartmentLists.add(group);
                                } else {
                                    mSubDepartmentLists.add(group);
                                }
                            }
                        }
                        // In the company view, department mode lists the joined top-level
                        // departments, while employee mode lists the led top-level departments
                        // followed by the led subdepartments.
                        if (groupinfo.getGroup_type() == 2) {
                            if (chooseType == TYPE_DEPARTMENT) {
                                departlist.addAll(maindepartments);
                            } else {
                                departlist.addAll(mFirstDepartmentLists);
                                for (Group subgroup : mSubDepartmentLists) {
                                    for (Group mgroup : mFirstDepartmentLists) {
                                        if (subgroup.getParent_id().equals(
                                                mgroup.getGroup_id())) {
                                        }
                                    }
                                    departlist.add(subgroup);
                                }
                            }

                            // For each listed department, the members are added when the current
                            // user leads it. Otherwise only the members of led subdepartments
                            // directly under it are added.
                            for (Group group : departlist) {
                                if (AllUserDBClient.get(mContext, getCurrentUser().getId())
                                        .isUserLeaderInGroup(getCurrentUser().getId(),
                                                getCurrentUser().getId(), group.getGroup_id())) {
                                    ArrayList<SimpleUser> tmp_userList = AllUserDBClient.get(mContext, getCurrentUser().getId())
                                            .getGroupUers_s(getCurrentUser().getId(), group.getGroup_id());

                                    if (tmp_userList != null) {
                                        userList.addAll(tmp_userList);
                                    }
                                } else {
                                    for (Group subgroup : mSubDepartmentLists) {
                                        if (subgroup.getParent_id().equals(
                                                group.getGroup_id())) {
                                            if (AllUserDBClient.get(mContext, getCurrentUser().getId())
                                                    .isUserLeaderInGroup(getCurrentUser().getId(),
                                                            getCurrentUser().getId(),
                                                            subgroup.getGroup_id())) {
                                                ArrayList<SimpleUser> tmp_userList = AllUserDBClient
                                                        .get(mContext, getCurrentUser().getId())
                                                        .getGroupUers_s(getCurrentUser().getId(),
                                                                subgroup.getGroup_id());

                                                if (tmp_userList != null) {
                                                    userList.addAll(tmp_userList);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // When the opened group is a top-level department, a leader of it sees
                            // all its members and child departments. Anyone else sees only the
                            // subdepartments directly under it that they lead, together with those
                            // subdepartments' members.
                            if (groupinfo.getCompany_id().equals(groupinfo.getParent_id())) {

                                if (AllUserDBClient.get(mContext, getCurrentUser().getId())
                                        .isUserLeaderInGroup(getCurrentUser().getId(),
                                                getCurrentUser().getId(), groupinfo.getGroup_id())) {
                                    ArrayList<SimpleUser> tmp_userList = AllUserDBClient
                                            .get(mContext, getCurrentUser().getId())
                                            .getGroupUers_s(getCurrentUser().getId(),
                                                    groupinfo.getGroup_id());

                                    if (tmp_userList != null) {
                                        userList.addAll(tmp_userList);
                                    }
                                    ArrayList<Group> mdlists = GroupListDBClient.get(mContext).selectCompanyChildDepartment(getCurrentUser().getId(), groupinfo.getGroup_id());

                                    if (mdlists != null) {
                                        departlist.addAll(mdlists);
                                    }
                                } else {
                                    for (Group subgroup : mSubDepartmentLists) {
                                        if (subgroup.getParent_id().equals(
                                                groupinfo.getGroup_id())) {
                                            departlist.add(subgroup);

                                            ArrayList<SimpleUser> tmp_userList = AllUserDBClient.get(mContext, getCurrentUser().getId())
                                                    .getGroupUers_s(getCurrentUser().getId(), subgroup.getGroup_id());

                                            if (tmp_userList != null) {
                                                userList.addAll(tmp_userList);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // When the opened group is a subdepartment, its members are shown
                                // if the current user leads it or its parent; no departments are
                                // listed.
                                boolean is_m = AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(), getCurrentUser().getId(),
                                        groupinfo.getGroup_id());
                                boolean is_mp = AllUserDBClient.get(mContext, getCurrentUser().getId()).isUserLeaderInGroup(getCurrentUser().getId(), getCurrentUser().getId(),
                                        groupinfo.getParent_id());
                                if (is_m || is_mp) {
                                    ArrayList<SimpleUser> tmp_userList = AllUserDBClient.get(mContext, getCurrentUser().getId())
                                            .getGroupUers_s(getCurrentUser().getId(), groupinfo.getGroup_id());
                                    if (tmp_userList != null) {
                                        userList.addAll(tmp_userList);
                                    }
                                }
                            }

                        }
                    } else {

                        // A user who leads nothing sees only joined departments and no members.
                        // The same dedup as in chooseUserDone applies: a top-level department is
                        // dropped when one of its subdepartments is listed.
                        maindepartments.clear();
                        for (Group group : contacts) {
                            if (group.getParent_id().equals(
                                    group.getCompany_id())) {
                                maindepartments.add(group);
                            } else {
                                subdepartments.add(group);
                            }
                        }
                        HashMap<String, Group> map = new HashMap<String, Group>();
                        for (Group group : maindepartments) {
                            map.put(group.getGroup_id(), group);
                        }
                        for (Group group : subdepartments) {
                            map.put(group.getParent_id(), null);
                        }

                        Set<String> set = map.keySet();
                        for (String key : set) {
                            Group group = map.get(key);
                            if (group != null) {
                                departlist.add(group);
                            }
                        }
                        departlist.addAll(subdepartments);
                    }

                    // Members who sit in several groups appear once per group. The first entry for
                    // each client id is kept and the other group ids are appended with commas.
                    // Example: a member listed under groups 11 and 15 becomes one entry with
                    // group_id "11,15". The rebuilt list is in HashMap order, and sortlist
                    // reorders it in filllist.
                    Collections.sort(userList, new Comparator<SimpleUser>() {
                        @Override
                        public int compare(SimpleUser lhs, SimpleUser rhs) {
                            return lhs.getClient_id().compareTo(rhs.getClient_id());
                        }
                    });

                    // 合并同一用户，把组id拼接起来
                    ListIterator iter = userList.listIterator();
                    HashMap< String, SimpleUser> map=new HashMap<String, SimpleUser>();
                    for (; iter.hasNext(); ) {
                        SimpleUser su=(SimpleUser)iter.next();
                        if(map.containsKey(su.getClient_id())){
                            SimpleUser su_old=map.get(su.getClient_id());
                            su_old.setGroup_id(su_old.getGroup_id()+","+su.getGroup_id());
                            map.put(su.getClient_id(), su_old);
                        }else {
                            map.put(su.getClient_id(), su);
                        }
                    }
                    userList.clear();
                    Set<String> set = map.keySet();
                    for (String key : set) {
                        userList.add(map.get(key));
                    }
                }
            }
            return null;
        }

        /**
         * Clears loadingData before binding so that the search text typed during loading can be
         * applied. The right button is shown only to company chargers who are choosing a
         * department.
         */
        @Override
        protected void onPostExecute(Void result) {
            loadingData = false;
            filllist();
            if (!TextUtils.isEmpty(exittxt.getText())) {
                filterData(exittxt.getText().toString());
            }
            if (isCompanyCharger && chooseType == TYPE_DEPARTMENT) {
                rightBtn.setVisibility(View.VISIBLE);
            }
        }
    }
}

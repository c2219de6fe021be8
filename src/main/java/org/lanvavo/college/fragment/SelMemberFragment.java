/*
 * Shows a pickable member list: recent contacts, the user's joined groups and entries that open
 * other pickers, with picks and clicks passed to the host activity through MySelListener. On
 * create, LoadDBTask reads workmates, recent contacts and groups from local databases off the UI
 * thread, then getDBList_done decides whether to fetch workmates from the server first. Groups can
 * also arrive by a local broadcast, and filllist runs only once neither getting_users nor
 * getting_group is pending. filllist copies workmate names and avatars onto recent contacts, sorts
 * groups, and builds or refreshes the LianxirenRecyclerAdapter. A fresh server list is stored back
 * to the database by SaveDBTask.
 */
package org.lanvavo.college.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelMemberFragmentActivity;
import org.lanvavo.college.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.ChangUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;
import org.lanvavo.college.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 选择成员列表
 */
public class SelMemberFragment extends BaseFragment implements
		MyChangeSelListener {

    /**
     * Callbacks the host activity must implement; onAttach casts the activity to this type, so a
     * host without it fails with a ClassCastException.
     */
    public interface MySelListener {
        /**
         * 选择一个用户
         *
         * @param sel true为选择，false为取消选择
         */
        void oneUserSel(boolean sel, int position);

        /**
         * 选择一个群
         *
         * @param group
         */
        void selGroup(Group group);

        /**
         * 选择我的联系人
         */
        void selmycontact();

        /**
         * 选择丁丁工友
         */
        void selddcontact();

        /**
         * Called at the end of every filllist, after the adapter has its data and the
         * pull-to-refresh has been ended.
         */
        void onfilllistdone();

        void searchPersion();
    }

    /**
     * The attached activity, set in onAttach; every click and selection handler in this fragment
     * forwards to it.
     */
    private MySelListener myListener;

    private PersionDBClient mDdClient;
    private ChangUserDBClient mChang_Client;
    private GroupListDBClient mGroupClient;

    /**
     * Workmates, loaded from PersionDBClient or the server and kept sorted by sortddusers, with
     * not-activated users last.
     */
    private ArrayList<SimpleUser> dd_userList; //顶顶工友
    /**
     * Recent contacts; this is the list the adapter shows, with names and avatars overwritten from
     * matching workmates in filllist.
     */
    private ArrayList<SimpleUser> chang_userList;//最近联系成员
    private ArrayList<Group> groupList;//群列表

    /**
     * Set by setseled_list with the caller's own list object; deleteListener changes it in place,
     * so the caller sees the same contents.
     */
    private ArrayList<SimpleUser> userselList;//选取的用户
    private int maxnum;//可选的最大人数

    private TextView title_txt;
    private ImageButton back;
    private ImageButton searchbtn;
    private View search_lay;

    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;


    /**
     * Passed to the adapter only when the adapter is first built, so setting it later has no
     * effect on an existing adapter.
     */
    private ArrayList<String> haved_ids;//显示灰色 并且不可选择的
    private ArrayList<String> filterUidList;//筛选掉的

    private View mfootview;
    private XRecyclerView mrecyclerView;

    private LianxirenRecyclerAdapter adapter;
    private ProgressBar progressbar;

    private int list_type = 0;
    private int choiceType = 0;//选择类型
    private String titlestr; //自定义标题
    private String filter_sel_str;//过滤自己名字
    private boolean creat_team = false;//是否创建多人聊天
    private boolean selme = false; // 是否选择自己
    private boolean first_me = false;// 站在第一个的时候 是自己
    private String entrance;
    /**
     * True while the group list is expected from the broadcast; LoadDBTask then leaves groupList
     * alone and filllist waits for handleEvent.
     */
    private boolean getting_group = false;
    /**
     * True while a workmate request to the server is in flight; it also stops getDBList_done from
     * asking the server a second time.
     */
    private boolean getting_users = false;

    private boolean hide_noactive = false;//隐藏 未激活的 人

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and mrecyclerView, found in findView, is used
        // right after it.
        setContentView(R.layout.frag_selmember);
        super.onCreate(savedInstanceState);
        //此布局的管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mrecyclerView.setLayoutManager(layoutManager);

        mGroupClient = GroupListDBClient.get(mappContext);//群列表db

        // Taken from the application at creation: if the application is still loading groups, the
        // first filllist is left to handleEvent.
        getting_group = getApplicationContext().getting_group();
        log_w("getting_group =" + getting_group);

        mChang_Client = ChangUserDBClient.get(mappContext, getUser().getId());//最近联系人
        mDdClient = PersionDBClient.get(mappContext);//顶顶工友

        boolean saveinstance = savedInstanceState != null ? savedInstanceState.getBoolean("onSaveInstanceState", false) : false;
        log_w("onSaveInstanceState =" + saveinstance);
        // Starts the database load; the server request and the first fill are all decided in
        // getDBList_done when the load finishes.
        getDBList();
    }

    /*
    往过来选择的人
     */
    public void setseled_list(ArrayList<SimpleUser> seled_userList) {
        this.userselList = seled_userList;
    }

    public void sethaved_ids(ArrayList<String> ids) {
        this.haved_ids = ids;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The receiver is registered here and unregistered in onDestroyView.
        myListener = (MySelListener) activity;
        mFilter = new IntentFilter("org.lanvavo.college.mygrouplist");
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, mFilter);
        initBroadCast();
        setDeleteListener(deleteListener);
    }

    @Override
    public void onSaveInstanceState(Bundle outbundle) {
        outbundle.putBoolean("onSaveInstanceState", true);
        log_w("onSaveInstanceState ");
        super.onSaveInstanceState(outbundle);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(mReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (null != adapter) {
                // Redraws when the fragment becomes visible again, so selections made while hidden
                // show up.
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void handleEvent(Intent mIntent) {
        String action = mIntent.getAction();
        if ("org.lanvavo.college.mygrouplist".equals(action)) {
            log_w("org.lanvavo.college.mygrouplist  ---");
            groupList = mIntent.getParcelableArrayListExtra("grouplist");
            // Keeps only the groups the current user has joined, the same filter LoadDBTask
            // applies to database groups, before clearing getting_group and filling.
            groupList = getRealDepartmentFromAllGroups(groupList);
            getting_group = false;
            filllist();
        }
    }


    private void getDBList() {
        new LoadDBTask().execute();
    }

    private void getDBList_done() {
        if (getActivity() != null) {
            // Example: on first use the database is empty, so the server is asked and
            // getting_users becomes true; after a later reload with data, the else branch clears
            // it.
            if ((dd_userList == null || dd_userList.size() == 0) && !getting_users) {
                getClientList();//从服务器获取
                getting_users = true;
            } else {
                getting_users = false;
            }
            // Fills only when neither the server nor the group broadcast still has to deliver, so
            // filllist is not run on half-loaded data.
            if (!getting_group && !getting_users) {
                filllist();
            }
        }
    }


    private void filllist() {
        log_w("filllist  --");
        progressbar.setVisibility(View.GONE);
        //替换 最近联系人 备注
        if (chang_userList != null && chang_userList.size() > 0) {
            if (dd_userList != null && dd_userList.size() > 0) {
                for (SimpleUser user : chang_userList) {
                    for (SimpleUser user2 : dd_userList) {
                        // A recent contact takes its nickname, avatar and note name from the first
                        // workmate with the same client id; contacts with no match keep their own
                        // values.
                        if (user.getClient_id().equals(user2.getClient_id())) {
                            //同一个人
                            user.setNickname(user2.getNickname());
                            user.setAvatar(user2.getAvatar());
                            user.setnote_nickname(user2.getnote_nickname());
                            break;
                        }
                    }
                }
            }
        }

        // Groups are sorted here rather than in LoadDBTask because the broadcast path in
        // handleEvent also ends in filllist.
        sortgroupsbypinyin();//群列表排序
        fill_All_List();

        mrecyclerView.refreshComplete();

        myListener.onfilllistdone();
    }


    private void fill_All_List() {
        ArrayList<NoteName> noteNames = getApplicationContext().getnote_names();

        if (adapter == null) {
            // The current user is taken out of the workmate list and handed to the adapter to show
            // first; if the user is not found, no adapter is built and the next filllist tries
            // again.
            if (first_me) {
                //第一个 显示为自己
                //用户id
                String myid = getUser().getId();
                SimpleUser firstUser = null;
                int nposition = 0;
                for (SimpleUser user : dd_userList) {
                    if (user.getClient_id().equals(myid)) {
                        firstUser = user;
                        break;
                    }
                    nposition += 1;
                }
                if (firstUser == null) {
                    return;
                }
                // nposition counts the entries before the match, so it is the index of the found
                // user in dd_userList.
                dd_userList.remove(nposition);

                // The adapter is fed the recent contacts, not the workmates; workmates are reached
                // through the entries that call selddcontact.
                adapter = new LianxirenRecyclerAdapter(getActivity(), chang_userList, list_type, choiceType);
                adapter.setnote_names(noteNames);
                if (entrance != null && entrance.equals("crm")) {
                    adapter.setshowcontact(false);
                }
                adapter.setFirst_me(true, firstUser);

            } else {
                adapter = new LianxirenRecyclerAdapter(getActivity(), chang_userList, list_type, choiceType);
                adapter.setnote_names(noteNames);
                if (entrance != null && entrance.equals("crm")) {
                    adapter.setshowcontact(false);
                }
            }

            adapter.setShowCreateCompany(false);
            // All filters, limits and listeners are set only on first creation; later fills take
            // the else branch and change only the two lists.
            if (null != filterUidList) adapter.setFilterUserId(filterUidList);
            if (null != haved_ids) adapter.setHavedUserId(haved_ids);
            if (!isNull(filter_sel_str)) adapter.setfilter_sel_str(filter_sel_str);//过滤自己名字
            if (maxnum > 0) adapter.setMaxNum(maxnum);//可选的最大人数
            if (hide_noactive) adapter.setshowcontact(false);//隐藏 未激活的人
            adapter.sethide_noactive(hide_noactive);

            adapter.setuserselList(userselList);
            adapter.setSeledListener(this);
            adapter.setgroupList(groupList);
            adapter.setgrouplisener(groupclicklistener);
            adapter.setmycontactlisener(mycontactclicklistener);
            adapter.setddhylisener(mddgyClickListener);

            addFootView();
            mrecyclerView.setAdapter(adapter);
        } else {
            // Later fills swap in the new recent-contact and group lists and redraw, keeping every
            // other setting of the adapter.
            adapter.setList(chang_userList);
            adapter.setgroupList(groupList);
            adapter.notifyDataSetChanged();
        }

    }


    private void addFootView() {
        // The footer is made once; a second call would otherwise add another footer view.
        if (null == mfootview) {
            mfootview = LayoutInflater.from(mappContext).inflate(R.layout.emptyfootview2, null);
            mrecyclerView.setFootView(mfootview);
        }
    }

    private View.OnClickListener mddgyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            myListener.selddcontact();
        }
    };


    private View.OnClickListener groupclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // The adapter must store the clicked group under R.id.TAG on the view, or the host
            // gets a null group.
            Group group = (Group) arg0.getTag(R.id.TAG);
            myListener.selGroup(group);
        }
    };

    private View.OnClickListener mycontactclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            myListener.selmycontact();
        }
    };

    public void getClientList() {//获取 顶顶工友列表
        String url = addSysWebService("system_service.php?action=get_workmate_data");
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("token", getUser().getToken());
        // The id 38 is what callBackForServerSucess, callBackForServerFailed and
        // callBackForGetDataFailed match to find this request.
        HttpRequest request = new HttpRequest(38,
                url, param) {
            @Override
            public Object parse(JSONObject response) throws RequestException {
                return new MResult<SimpleUser>(response) {
                    @Override
                    public SimpleUser parse(JSONObject jsonObject)
                            throws RequestException {
                        return new SimpleUser(jsonObject);
                    }
                };
            }
        };
        getDataFromServer(request);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
        switch (request.getId()) {
            case 38:
                MResult result = (MResult) baseResult;
                dd_userList = ((MResult<SimpleUser>) result).getObjects();

                // An empty server reply falls back to reloading from the database. If the database
                // is also empty, getDBList_done does not request the server again while
                // getting_users is still set, and fills the list as is.
                if (dd_userList != null && dd_userList.size() != 0) {
                    sortddusers();
                    try {
                        // The server's workmate time is kept in Prefs as an int; a value that does
                        // not parse is ignored and the stored value stays as it was.
                        int workmate_time = Integer.parseInt(result
                                .getWorkmate_time());
                        Prefs.saveInt(mappContext, "workmate_time", workmate_time);
                    } catch (NumberFormatException e) {
                        // 时间格式无效时忽略
                    }
                    getting_users = false;

                    // A copy of the list is written to the database in the background, while
                    // filllist may read and modify dd_userList on the UI thread.
                    saveDBList();
                    // When groups are still pending from the broadcast, handleEvent does the fill
                    // instead.
                    if (!getting_group) {
                        filllist();
                    }
                } else {
                    getDBList();
                }
        }
    }

    private void sortddusers() {
        //按照首字母排序
        //未激活的在末尾
        if (dd_userList != null && dd_userList.size() > 0) {
            ArrayList<SimpleUser> leavedList = new ArrayList<SimpleUser>();
            ArrayList<Integer> poslist = new ArrayList<Integer>();
            String nickname;
            SimpleUser user;
            int len = dd_userList.size();
            for (int i = 0; i < len; i++) {
                user = dd_userList.get(i);
                // Positions of not-activated users are prepended, so poslist holds indices from
                // high to low; removing in that order keeps lower indices valid. Example:
                // not-activated users at 1 and 4 give poslist [4, 1].
                if (user.getis_activated() == 0) {
                    poslist.add(0, i);//前插
                    leavedList.add(user);
                }

                // The sort key is the first letter of the note name, or of the nickname when no
                // note name is set.
                nickname = user.getnote_nickname();
                if (isNull(nickname)) {
                    nickname = user.getNickname();
                }
                user.setCharindex(BaseUtil.getLetter(nickname));
            }
            if (poslist.size() > 0) {
                for (int j : poslist) {
                    dd_userList.remove(j);
                }
            }

            // Only activated users are sorted; not-activated ones are appended afterwards in their
            // original order.
            sortusersbypinyin(dd_userList);

            if (leavedList.size() > 0) {
                dd_userList.addAll(leavedList);
            }
        }
    }

    /**
     * Bubble sort on charindex that swaps only on a strictly greater key, so equal keys keep their
     * order. Example: keys B, A, B become A, B, B with the two B users in their original order.
     */
    private void sortusersbypinyin(List<SimpleUser> nowusers) {
        if (nowusers != null) {
            int num = nowusers.size();
            for (int k = 0; k < num - 1; k++) {
                for (int m = 0; m < num - 1 - k; m++) {
                    if (nowusers.get(m).getCharindex().compareTo(nowusers.get(m + 1).getCharindex()) > 0) {
                        SimpleUser temp = nowusers.get(m);
                        nowusers.set(m, nowusers.get(m + 1));
                        nowusers.set(m + 1, temp);
                    }
                }
            }
        }
    }

    private void saveDBList() {
        new SaveDBTask().execute();
    }

    private class SaveDBTask extends AsyncTask<Void, Void, Void> {
        /**
         * The field initializer runs when the task is built on the UI thread, so the background
         * insert works on a snapshot of dd_userList.
         */
        private final ArrayList<SimpleUser> users = new ArrayList<SimpleUser>(dd_userList);

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {

            // 清空数据表
            mDdClient.clear();

            mDdClient.insert(users);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private class LoadDBTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This and the other fields below are written off the UI thread; onPostExecute reads
            // them only after doInBackground ends.
            dd_userList = mDdClient.select();// 读取数据

            // Stops early if the fragment was detached during the load; getDBList_done checks
            // again before doing anything.
            if (getActivity() != null) {

                chang_userList = mChang_Client.select(getUser().getId(), 0);

                if (getActivity() != null) {
                    // 获取部门列表
                    if (!getting_group) {
                        //从数据库读取 列表
                        groupList = getRealDepartment();
                    }
                    //去掉公众号
                    boolean has_public_acc = false;
                    int public_pos = 0;
                    Group group;
                    if (null != groupList && groupList.size() > 0) {
                        for (int i = 0; i < groupList.size(); i++) {
                            group = groupList.get(i);
                            // Only the first group of type 2 with member status 3 is removed; any
                            // later such group stays in the list.
                            if (group.getGroup_type() == 2 && group.getMember_status() == 3) {
                                has_public_acc = true;
                                public_pos = i;
                                break;
                            }
                        }

                        if (has_public_acc) {
                            groupList.remove(public_pos);
                        }
                    }

                    // Workmates from the database get sort keys and order here, the same as a
                    // fresh server list in callBackForServerSucess.
                    sortddusers();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the server request and filllist started from here touch
            // views safely.
            getDBList_done();
        }
    }


    @Override
    public void callBackForServerFailed(HttpRequest request,
                                        BaseResult baseResult) {
        switch (request.getId()) {
            case 38: {
                ToastUtils.showLongToast(getActivity(),
                        baseResult.getMsg());
                // 从数据库加载
                getDBList();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, int requestId) {
        super.callBackForGetDataFailed(errorCode, requestId);
        switch (requestId) {
            case 38:
                // A failed request falls back to the database like a server error, but without a
                // toast here.
                getDBList();
                break;
            default:
                break;
        }
    }


    @Override
    protected void findView() {
        mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.teammember_listview);
        progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
        searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
        back = (ImageButton) rootView.findViewById(R.id.button_title_left);
        title_txt = (TextView) rootView.findViewById(R.id.title_txt);
        search_lay = rootView.findViewById(R.id.search_lay);
    }

    @Override
    protected void setListener() {
        Bundle data = getArguments();
        if (data != null) {
            list_type = data.getInt("list_type", 0);
            // choiceType defaults to 2 when the bundle lacks the key, but stays 0 when there are
            // no arguments at all.
            choiceType = data.getInt("choiceType", 2);
            creat_team = data.getBoolean("creat_team", false);
            selme = data.getBoolean("selme", false);//默认不选择自己
            first_me = data.getBoolean("first_me", false);//站在第一个的时候 是自己
            titlestr = data.getString("titlestr");
            entrance = data.getString("entrance");
            filterUidList = data.getStringArrayList("filterUidList");
            filter_sel_str = data.getString("filter_sel_str");
            hide_noactive = data.getBoolean("hide_noactive", false);//隐藏 未激活的 人
            maxnum = data.getInt("maxnum", 0);//可选的最大人数
        }

        // Title order: a custom title wins, then the add-members title for a new chat, then the
        // start-chat title for list_type 3, else empty.
        if (!isNull(titlestr)) {
            title_txt.setText(titlestr);
        } else //创建多人聊天
            if (creat_team) {
                title_txt.setText("添加成员");
            } else if (list_type == 3) {
                title_txt.setText("发起聊天");
            } else {
                title_txt.setText("");
            }

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentActivity activity = getActivity();
                // The host activity can finish itself through myfinish; any other host is finished
                // directly.
                if (activity instanceof SelMemberFragmentActivity) {
                    ((SelMemberFragmentActivity) activity).myfinish();
                } else {
                    getActivity().finish();
                }
            }
        });
        searchbtn.setVisibility(View.GONE);
        search_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotosearch();
            }
        });


        //下拉刷新
        mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            public void onRefresh() {
                // The bar is hidden again, and the refresh ended, only when filllist runs.
                progressbar.setVisibility(View.VISIBLE);
                // 加载群组信息
                getApplicationContext().get_workgroup_list();
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    private void gotosearch() {
        myListener.searchPersion();
    }


    @Override
    protected void callBeforeDataBack(HttpRequest request) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
    }

    /*
    群添加拼音
     */
    private void sortgroupsbypinyin() {
        // Lists of zero or one group are left as they are; each group gets a pinyin key from its
        // nickname before the sort.
        if (groupList != null && groupList.size() > 1) {
            for (Group group : groupList) {
                group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
            }
            Collections.sort(groupList, comparator_pinyin);
        }
    }

    private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
        @Override
        public int compare(Group p1, Group p2) {
            // Orders groups by pinyin ascending: a smaller key in p1 returns -1, so p1 comes
            // first.
            if (p2.getPinyin().compareTo(p1.getPinyin()) > 0) {
                return -1;
            } else if (p2.getPinyin().compareTo(p1.getPinyin()) == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    };

    private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {
        @Override
        public void onUserChange(ArrayList<SimpleUser> list) {
            // The selected list is emptied and refilled in place, so every holder of the same list
            // object sees the new selection.
            if (adapter != null && userselList != null) {
                userselList.clear();
                for (SimpleUser user : list) {
                    userselList.add(user);
                }
                adapter.setuserselList(userselList);
                adapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    public void allUsersel(final Group group) {

    }

    @Override
    public void oneUserSel(boolean selornot, int pos) {
        // Adapter selection events go straight to the host, which keeps the real selection state.
        myListener.oneUserSel(selornot, pos);
    }


    private ArrayList<Group> getRealDepartment() {
        // Reads the current user's stored groups and keeps only the ones that user has joined.
        ArrayList<Group> groups = mGroupClient.select(getUser().getId());
        return getRealDepartmentFromAllGroups(groups);
    }

    @NonNull
    private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> groups) {
        AllUserDBClient client = AllUserDBClient.get(mappContext, getUser()
                .getId());
        // Returns the groups of the given list that AllUserDBClient reports the current user as
        // having joined.
        return client.getJoinedGroups(getUser().getId(), groups);
    }

    public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userList) {
        if (null != adapter) {
            // Only the adapter gets the new list; the userselList field keeps its old reference.
            adapter.setuserselList(userList);
            adapter.notifyDataSetChanged();
        }
    }
}

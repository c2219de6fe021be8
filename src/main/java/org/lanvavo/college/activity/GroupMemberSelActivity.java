/*
 * Lets the user pick one member of a work group and hands that member back to the caller as the
 * activity result. onCreate first tries the member list in the local user database; when that list
 * is null or empty, it requests the list from the server under request id 123. Both paths end in
 * filllist, which sorts the shared userList and binds it to the adapter. Text typed into the
 * search box narrows what the adapter shows without changing userList, and pull-to-refresh always
 * goes back to the server. Tapping a row returns that member in the "seluser" extra and closes the
 * page.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupMemselAdapter2;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupMemberSelActivity extends BaseActivity{
    private XtomListView userListView;
    private ProgressBar progressbar;
    /**
     * Search box; its watcher refilters the list on every change.
     */
    private EditText exittxt;
    private TextView title;
    private RefreshLoadmoreLayout layout;
    private ImageButton back;
    private TextView emptyView;
    private boolean showfilter = false;

    private GroupMemselAdapter2 adapter;
    /**
     * Full member list as loaded from the database or the server; sortlist reorders it in place
     * and filtering never removes entries from it.
     */
    private ArrayList<SimpleUser> userList;
    /**
     * Current filter result; for empty filter text it is the same object as userList, not a copy.
     */
    private ArrayList<SimpleUser> filterDateList;

    private AllUserDBClient alldbClient; //数据库连接
    private String groupid;
    /**
     * Passed unchanged to the adapter; nothing in this class sets it to anything but 0.
     */
    private int list_type = 0;
    private String groupname;
    /**
     * Set from the "type" extra and only compared with TYPE_GROUP to choose the title text.
     */
    int group_type = 0;
    public final int TYPE_GROUP = 0;
    public final int TYPE_DEPARTMENT = 1;
    public final int TYPE_COMPANY = 2;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_groupchatsel);
        super.onCreate(savedInstanceState);
        String uid = getCurrentUser().getId();
        alldbClient = AllUserDBClient.get(mappContext, uid);
        // A null or empty result from the database counts as nothing cached and triggers the
        // server request instead.
        userList = alldbClient.getGroupUers_s(uid, groupid);
        if(userList == null || userList.size() == 0)
        {
            getClientList();
        }
        else
        {
            filllist();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Makes the same choice as onCreate: a server request when userList is null or empty,
     * otherwise filling from the current userList.
     */
    private void getDBList_done()
    {
        if(userList == null || userList.size() == 0)
        {
            getClientList();
        }
        else
        {
            log_w("getDBList_done  --");
            filllist();
        }
    }


    public void getClientList()
    {
        // Request id 123 routes the reply to the case 123 branches of the callbacks below.
        String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
        HashMap<String,String> param = new HashMap<String,String>();
        param.put("token", getCurrentUser().getToken());
        param.put("workgroup_id", groupid);
        HttpRequest httpRequest = new HttpRequest(123, url, param) {
            @Override
            public Object parse(JSONObject obj) throws RequestException {
                // Each element MResult parses becomes a SimpleUser, which is why the success
                // callback can cast the result back to MResult<SimpleUser>.
                return new MResult<SimpleUser>(obj) {
                    @Override
                    public SimpleUser parse(JSONObject json) throws RequestException {
                        return new SimpleUser(json);
                    }
                };
            }
        };
        getDataFromServer(httpRequest);
    }

    /**
     * Shows the list in place of the spinner, ends the refresh state, sorts, then binds. The
     * adapter is built only on the first call, with the note names from the application context
     * and the row click listener. Later calls just hand it the new userList, so the rows show the
     * whole list again even if the search box still holds text.
     */
    private void filllist() {
        log_w("filllist  --");
        layout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        layout.refreshSuccess();
        this.sortlist();
        if(adapter == null)
        {
            adapter = new GroupMemselAdapter2(GroupMemberSelActivity.this, userList, userListView, list_type);
            ArrayList<NoteName> note_names = this.getApplicationContext().getnote_names();
            adapter.setnote_names(note_names);
            adapter.setoneclickListener(oneselListener);
            userListView.setAdapter(adapter);
        }
        else
        {
            adapter.setList(userList);
            adapter.notifyDataSetChanged();
        }
    }

    //点击一个用户，返回所选用户并关闭页面
    private View.OnClickListener oneselListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The selected SimpleUser is read from the row's tag under R.id.TAG, so every row the
            // adapter builds has to carry its user there.
            SimpleUser user = (SimpleUser)view.getTag(R.id.TAG);
            Intent intent = new Intent();
            intent.putExtra("seluser", user);
            // RESULT_OK with the user in "seluser" is what the caller receives; the back key and
            // the title button finish without setting a result.
            GroupMemberSelActivity.this.setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void getExras() {
        // A missing "type" extra defaults to 0, which equals TYPE_GROUP.
        this.groupid = getIntent().getStringExtra("groupid");
        this.groupname = getIntent().getStringExtra("groupname");
        this.group_type = getIntent().getIntExtra("type", 0);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 123:
                MResult<SimpleUser> obj = (MResult) result;
                ArrayList<SimpleUser> retlist = obj.getObjects();
                // The server list replaces userList outright; it is not written back to the local
                // database here.
                userList = retlist;
                filllist();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 123:
                // Shows the server's message, then restores the list that a pull-to-refresh hid
                // and marks the refresh as failed.
                ToastUtils.showLongToast(mappContext, result.getMsg());
                layout.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                layout.refreshFailed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 123:
                break;
            default:
                break;
        }
    }



    @Override
    protected void callBackForGetDataFailed(int requesrCode,int status) {
        // Resets the same views as callBackForServerFailed, here after the base class has handled
        // the failed fetch.
        super.callBackForGetDataFailed(requesrCode, status);
        layout.setVisibility(View.VISIBLE);
        progressbar.setVisibility(View.GONE);
        layout.refreshFailed();
    }

    @Override
    protected void findView() {
        userListView = (XtomListView) findViewById(R.id.teammember_listview);
        progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
        title = (TextView) findViewById(R.id.title);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        back =(ImageButton)findViewById(R.id.button_title_left);
        emptyView = (TextView) findViewById(R.id.emptyview);
        exittxt = (EditText) findViewById(R.id.exittxt);
    }

    @Override
    protected void setListener() {
        // Only TYPE_GROUP gets the team title; every other type value gets the generic one.
        title.setText(group_type == TYPE_GROUP ? "团队成员" : "成员");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Load-more is turned off on both the list and the layout, so only pull-to-refresh stays
        // active.
        userListView.stopLoadmore();
        userListView.setLoadmoreable(false);
        layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
                // Hides the list and shows the spinner until filllist or a failure callback
                // reverses both.
                layout.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getClientList();

            }
            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
            }
        });
        layout.setLoadmoreable(false);
        emptyView.setText(R.string.nosearch_content);
        exittxt.addTextChangedListener(watcher);
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 123:
                break;
            default:
                break;
        }
    }

    // 输入框内容变化时过滤列表
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Refilters on every change, including deleting down to empty text, which shows the
            // full list again.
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
     * Gives every member a sort index built from its note name, or from its nickname when isNull
     * reports the note name absent, then sorts userList in place. A list of zero or one member
     * skips both steps, so that member's sort index is never set here.
     */
    private void sortlist()
    {
        if(userList == null || userList.size() < 2 )
        {
            return;
        }
        for(SimpleUser ht_user : userList)
        {
            String nickname = ht_user.getnote_nickname();
            if(isNull(nickname))
                nickname = ht_user.getNickname();
            String str = BaseUtil.getLetter(nickname);
            ht_user.setCharindex(str);
        }
        Collections.sort(userList, new Comparator<SimpleUser>() {
            @Override
            public int compare(SimpleUser o1, SimpleUser o2) {
                // Members with a higher admin_flag come first, and equal flags fall back to
                // ascending sort index. For example, flags 1 and 0 return -1, which puts the
                // flag-1 member first. Indexes "b" then "a" with equal flags return 1, which moves
                // "a" ahead.
                int result = 1;
                if(o2.getadmin_flag() > o1.getadmin_flag())
                {
                    return 1;
                }
                else if(o2.getadmin_flag() == o1.getadmin_flag())
                {
                    if(o2.getCharindex().compareTo(o1.getCharindex()) > 0)
                    {
                        result = -1;
                    }
                    else if(o2.getCharindex().compareTo(o1.getCharindex()) >= 0)
                    {
                        result = 0;
                    }
                }
                else
                {
                    return -1;
                }
                return result;
            }
        });
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr){
        // A fresh list on each call, so the adapter never shares a list with an earlier filter
        // result.
        filterDateList = new ArrayList<SimpleUser>();
        filterDateList.clear();
        // With no members loaded, nothing is handed to the adapter, whatever the text is.
        if(userList != null && userList.size() != 0) {
            if (TextUtils.isEmpty(filterStr)) {
                filterDateList = userList;
                showfilter = false;
            }
            else {
                String nickneme;
                String nameindex;
                for (SimpleUser user : userList) {
                    nickneme = user.getNickname();
                    nameindex = BaseUtil.getfirstLetter(user.getCharindex());
                    String note_nickname = user.getnote_nickname();
                    // A member matches when its note name or nickname contains the text exactly as
                    // typed, or when the value BaseUtil.getfirstLetter derives from its sort index
                    // starts with the lowercased text. For example, nickname "Lina" matches "in"
                    // but not "IN" by the name test.
                    if ((note_nickname != null && note_nickname.contains(filterStr) == true)||
                            nickneme.indexOf(filterStr.toString()) != -1 ||
                            nameindex.startsWith(filterStr.toString().toLowerCase())) {
                        filterDateList.add(user);
                    }
                }
                showfilter = true;
            }
            if(adapter != null)
            {
                adapter.setList(filterDateList);
                adapter.notifyDataSetChanged();
            }
        }
        else
        {
            showfilter = false;
        }
    }

}

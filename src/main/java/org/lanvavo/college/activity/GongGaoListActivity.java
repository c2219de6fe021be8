/*
 * Shows the notices of one workgroup as a paged list that can be refreshed, extended, searched and
 * opened. Every page comes from request 168, whose description carries "refresh" or "loadmore" so
 * that one success handler can either replace gonggaos or append to it. current_page is sent as
 * the page number and is stepped back when a load-more fails. Opening a notice marks it read
 * locally, broadcasts that inside the app and starts the detail screen, whose result can remove
 * it; a result from the compose screen adds one at the top.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GongGaoRecyclerListAdapter;
import org.lanvavo.college.entity.AddAuth;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class GongGaoListActivity extends BaseCompatUIContorlActivity {
    /**
     * 当前加载到第几页*
     */
    private int current_page = 0;
    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private ProgressBar progressBar;
    private TextView emptyview;
    private String workgroup_id;

    private GongGaoRecyclerListAdapter mAdapter;
    private ArrayList<GongGao> gonggaos = new ArrayList<>();
    /**
     * Set only from a 175 response and passed on by gotowrite as add_auth_id; it is null until
     * then.
     */
    private String gonggao_auth;
    private int groupusernum;
    private String groupname;
    private String groupavatar;
    private String easemob_groupid;

    /**
     * Read in onCreate after the first request has been issued, and handed to the adapter every
     * time it is built or refilled.
     */
    private ArrayList<NoteName> note_names;


    private View.OnClickListener itemclicklistener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GongGao item = (GongGao) v.getTag();
            // Only unread items (is_read "0") send the read broadcast and raise read_num, and
            // is_read is then set to "1", so a second tap on the same item changes neither; for
            // example, read_num "5" becomes "6" only once. An empty read_num is left as it is.
            if ("0".equals(item.getis_read())){
                //未读的才要发送已读广播
                send_read_brodcast(item);
                String read_num=item.getread_num();
                if (!isNull(read_num)){
                    int read_num_int=Integer.parseInt(read_num);
                    read_num_int++;
                    item.setread_num(String.valueOf(read_num_int));
                }
            }
            item.setis_read("1");//本地设置为已读了

            // Redraws before leaving so the item already shows as read when the user comes back.
            mAdapter.notifyDataSetChanged();

            Intent mIntent = new Intent(mContext, GongGaoInfoActivity.class);
            mIntent.putExtra("id", item.getid());
            mIntent.putExtra("groupid", item.getworkgroup_id());
            // Request code 2 sends the detail screen's result, including any del_id, to
            // onActivityResult.
            startActivityForResult(mIntent, 2);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggaolist);
        // Loads page 0 as a refresh, so the first response takes the replace branch and creates
        // the adapter.
        getlistdata("refresh");

        //获取备注名列表
        note_names=getApplicationContext().getnote_names();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected boolean onKeyBack() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {

        progressBar = null;
        super.onDestroy();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        super.findView();
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        emptyview = (TextView) findViewById(R.id.emptyview);
    }

    @Override
    protected void getExras() {
        workgroup_id = mIntent.getStringExtra("workgroup_id");
        easemob_groupid = mIntent.getStringExtra("easemob_groupid");
        groupname = mIntent.getStringExtra("groupname");
        groupavatar = mIntent.getStringExtra("groupavatar");
        // Defaults to 0 when absent, and is passed both to the adapter and to the search screen.
        groupusernum = mIntent.getIntExtra("groupusernum", 0);


    }

    @Override
    protected void setListener() {
        title.setText(R.string.gg_history);
        // Left blank so that no empty-list message shows before the first response;
        // callAfterDataBack fills it in.
        emptyview.setText("");
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        right.setImageResource(R.drawable.title_search);
        // The title-bar search icon stays invisible; search is reached through search_lay instead.
        right.setVisibility(View.INVISIBLE);
        search_lay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoSearch();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                current_page = 0;
                getlistdata("refresh");
            }

            @Override
            public void onLoadMore() {
                current_page++;
                getlistdata("loadmore");
            }
        });
        // Load-more starts enabled and is then switched after each response by comparing against
        // the page size.
        mRecyclerView.setLoadingMoreEnabled(true);
    }

    /**
     * 获取全部已发表的公告*
     */
    private void getlistdata(final String loading_type) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", getToken());
        params.put("workgroup_id", workgroup_id);
        params.put("page", String.valueOf(current_page));
        // loading_type is stored as the request description and read back in both callbacks to
        // choose refresh or load-more handling.
        HttpRequest byr = new HttpRequest(168, addSysWebService("system_service.php?action=get_workgroup_notice_list"), params, loading_type) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                MResult<GongGao> result = new MResult<GongGao>(json) {
                    @Override
                    public GongGao parse(JSONObject json)
                            throws RequestException {
                        GongGao ret = new GongGao(json);
                        return ret;
                    }
                };
                return result;
            }
        };
        getDataFromServer(byr);

    }

    /**
     * Request code 1 makes onActivityResult put the returned notice at the top of the list.
     */
    private void gotowrite() {
        Intent mIntent = new Intent(mContext, SendGonggaoActivity.class);
        mIntent.putExtra("workgroup_id", workgroup_id);
        mIntent.putExtra("add_auth_id", gonggao_auth);

        mIntent.putExtra("easemob_groupid", easemob_groupid);
        mIntent.putExtra("groupname", groupname);
        mIntent.putExtra("groupavatar", groupavatar);

        startActivityForResult(mIntent, 1);
    }

    /**
     * Passes only the notices loaded so far, so the search covers only the pages already fetched.
     */
    private void gotoSearch() {

        Intent mIntent = new Intent(mappContext, SearchGonggaoActivity.class);
        mIntent.putParcelableArrayListExtra("gonggaolist", gonggaos);
        mIntent.putExtra("groupusernum", groupusernum);
        startActivity(mIntent);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        // Nothing is shown before any request; loading feedback for 168 is the progressBar, which
        // callAfterDataBack hides.
        switch (request.getId()) {

        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 168:
                // Runs after each 168 response: the spinner is stopped and hidden, and the empty
                // message is built from the empty_rich_content format with the gg_history title,
                // ready in case the list is empty.
                progressBar.setIndeterminateDrawable(null);
                progressBar.setIndeterminate(false);
                progressBar.setVisibility(View.GONE);
                emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.gg_history)));
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(final HttpRequest request, final BaseResult result) {
        switch (request.getId()) {
            case 168:
                MResult<GongGao> uResult = (MResult<GongGao>) result;
                ArrayList<GongGao> tempgonggaos = uResult.getObjects();
                // A refresh replaces the contents in place, so it keeps the same gonggaos object
                // that the adapter already holds.
                if ("refresh".equals(request.getDescription())) {
                    mRecyclerView.refreshSuccess();
                    gonggaos.clear();
                    gonggaos.addAll(tempgonggaos);
                    // The search bar shows only when at least one notice was loaded.
                    SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), gonggaos != null && !gonggaos.isEmpty());
                    if (mAdapter == null) {
                        mAdapter = new GongGaoRecyclerListAdapter(mContext, gonggaos, groupusernum);
                        mAdapter.setitemlistener(itemclicklistener);
                        mAdapter.setnote_names(note_names);
                        mRecyclerView.setAdapter(mAdapter);
                        // The empty view is attached only when a refresh first creates the
                        // adapter.
                        setListEmptyView();
                    } else {
                        mAdapter.setList(gonggaos);
                        mAdapter.setnote_names(note_names);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    //加载更多完成
                    mRecyclerView.loadmoreComplete();
                    // An empty page leaves the list unchanged and shows an end-of-list toast.
                    if (tempgonggaos.size() > 0) {
                        gonggaos.addAll(tempgonggaos);
                    } else {//什么都没加载出来
                        ToastUtils.showLongToast(mContext,"已经到最后拉");
                    }
                    if (mAdapter == null) {
                        mAdapter = new GongGaoRecyclerListAdapter(mContext, gonggaos, groupusernum);
                        mAdapter.setitemlistener(itemclicklistener);
                        mAdapter.setnote_names(note_names);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setList(gonggaos);
                        mAdapter.setnote_names(note_names);
                        mAdapter.notifyDataSetChanged();
                    }
                }

                // A full page means more may follow; with a page size of 10, 10 items keep
                // load-more on and 7 items turn it off.
                if (tempgonggaos.size()>=getSysInitInfo().getSys_pagesize()){
                    mRecyclerView.setLoadingMoreEnabled(true);
                }else {
                    mRecyclerView.setLoadingMoreEnabled(false);
                }

                break;
            case 175:
                MResult<AddAuth> uResult4 = (MResult<AddAuth>) result;
                // Takes the first object's add_auth_id for later use by gotowrite.
                gonggao_auth = uResult4.getObjects().get(0).getadd_auth_id();
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(final HttpRequest request, final BaseResult result) {
        switch (request.getId()) {
            case 168:
                if ("loadmore".equals(request.getDescription())) {
                    // Undoes the increment made in onLoadMore so the same page is requested again
                    // next time; a failed refresh needs no rollback because it always sends page
                    // 0.
                    current_page--;
                    mRecyclerView.loadmoreComplete();
                }
                ToastUtils.showLongToast(mappContext,result.getMsg());
                break;
            default:
                break;
        }
    }

    /**
     * 发送已读的本地广播
     */
    private void send_read_brodcast(GongGao item){
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.gonggao.read");
        intent.putExtra("id",item.getid());
        intent.putExtra("workgroup_id",item.getworkgroup_id());
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // the read notice.
        LocalBroadcastManager.getInstance(GongGaoListActivity.this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // The notice returned by the compose screen goes in at index 0, so it shows
                    // first without a reload.
                    GongGao item = data.getParcelableExtra("retGongGao");
                    if (gonggaos == null) {
                        gonggaos = new ArrayList<GongGao>();
                    }
                    gonggaos.add(0, item);
                    if (mAdapter == null) {
                        mAdapter = new GongGaoRecyclerListAdapter(mContext, gonggaos, groupusernum);
                        mAdapter.setitemlistener(itemclicklistener);
                        mAdapter.setnote_names(note_names);
                        mRecyclerView.setAdapter(mAdapter);
                    } else {
                        mAdapter.setList(gonggaos);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    int id = data.getIntExtra("del_id", 0);
                    // del_id defaults to 0 when absent, so a detail screen that deleted nothing
                    // leaves the list alone.
                    if (id > 0) {//说明在公告内是有删除的
                        // The index stops at the first matching position, or reaches size() when
                        // no id matches, which the check below skips; for example, ids 9, 7, 4
                        // with del_id 7 give index 1.
                        int index = 0;//遍历获取索引
                        for (GongGao gongGao : gonggaos) {
                            if (gongGao.getid()==id) {
                                break;
                            }
                            index++;
                        }
                        if(index<gonggaos.size()){
                            gonggaos.remove(index);
                            // Removing the last notice also hides the search bar.
                            if (gonggaos.isEmpty()){
                                hideSearchlayout();
                            }
                            mAdapter.setList(gonggaos);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // After the base handling, marks the list's refresh as failed.
        mRecyclerView.refreshFail();
    }
}

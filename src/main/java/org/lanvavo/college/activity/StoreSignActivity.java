/*
 * Shows the current user's attendance history as a paged list, loaded from the
 * statistics/team/history service and cached in a local database. getClientList sends request 371
 * with a page number and a "refresh" or "loadmore" description; callBackForServerData passes the
 * response to parseHistoryData, which appends records to allAttendacesList, stores each page in
 * the database and calls filllistdate. filllistdate binds the shared list to one adapter, then
 * after layout isNeedGetMore may ask for the next page, so pages keep loading while the list does
 * not fill the screen and the last page added records. A scroll listener keeps the month label in
 * step with the first visible record.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.StoreSignRecyclerAdapter;
import org.lanvavo.college.attendance.SearchAttendanceActivity;
import org.lanvavo.college.db.AttendanceHistoryDBClient;
import org.lanvavo.college.entity.AttendanceInfo;

import xtom.frame.exception.DataParseException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DateUtils;
import xtom.frame.util.LogUtil;
import xtom.frame.util.ToastUtil;

/**
 * 门店考勤记录
 */

public class StoreSignActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private TextView monthinfo;
    private XRecyclerView mRecyclerView;
    private ProgressBar progressbar;

    private TextView emptyview;
    private View emptyLayoutView;

    private StoreSignRecyclerAdapter mAdapter;

    /**
     * Every record loaded so far, in server order; the adapter is built on this list, so record
     * indexes here match row indexes in the adapter.
     */
    private ArrayList<AttendanceInfo> allAttendacesList=new ArrayList<>();//所有数据包含DB
    /**
     * Page number sent as "pages"; it starts at 0 and only grows, from onLoadMore or
     * isNeedGetMore.
     */
    private int page=0;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Holds only the records parsed from the latest response, so the database insert receives that
     * page and not the whole list.
     */
    private ArrayList<AttendanceInfo> tempArray=new ArrayList<>();
    /**
     * True when the latest successful response had at least one element in its data array;
     * isNeedGetMore only asks for another page while this is true.
     */
    private boolean isDataAdd=false;
    private String entrance;
    private String workgroup_id;
    private View search_lay;
    protected AppBarLayout barLayout;


    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and mRecyclerView from findView is used right
        // after that call, so the views must be bound by the time it returns.
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);
        mFilter = new IntentFilter("org.lanvavo.college.report.deal");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(this.mappContext);
        // The receiver is registered here and removed in onDestroy, so the two must stay paired.
        broadcastManager.registerReceiver(mReceiver, mFilter);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

            //先从网络读取数据
        getClientList(page, "refresh");
    }

    private void getDataFromLocalDatabase(){
        AttendanceHistoryDBClient client=AttendanceHistoryDBClient.get(this,getCurrentUser().getId());
        // Replaces the list with the rows cached for this user id. Nothing is shown when the
        // result is empty.
        allAttendacesList=client.select(getCurrentUser().getId());
        if (!allAttendacesList.isEmpty()){
            //从数据库获取成功⚠️展示对应的数据
            filllistdate();
        }
    }

    private void handleEvent(Intent intent) {
        intent.getAction();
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
    protected void onDestroy() {
        // The null checks let onDestroy run even if onCreate stopped before the receiver was
        // registered.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        this.finish();
        // Returning true marks the back key as handled after closing the screen.
        return true;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.title_text);
        monthinfo = (TextView) findViewById(R.id.data_work_info);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        search_lay = findViewById(R.id.search_lay);
        barLayout=(AppBarLayout) findViewById(R.id.app_bar);

    }

    @Override
    protected void getExras() {
        // "entry" must be present: getClientList calls equals on it and would throw a
        // NullPointerException on null.
        entrance=mIntent.getStringExtra("entry");
        workgroup_id=mIntent.getStringExtra("workgroup_id");

    }

    @Override
    protected void setListener() {
        title.setText(R.string.attendance_history);
        emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),getResources().getString(R.string.attendance_history)));
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        // Pull-to-refresh is off, and onRefresh only ends the refresh animation; new data comes
        // only from load-more.
        mRecyclerView.setPullRefreshEnabled(false);//没有刷新功能
        mRecyclerView.setLoadingMoreEnabled(true);
        search_lay.setOnClickListener(this);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                mRecyclerView.refreshComplete();
            }

            @Override
            public void onLoadMore() {
                // The page number is advanced before the request, so a load-more asks for the page
                // after the last one requested.
                page++;
                getClientList(page, "loadmore");
                LogUtil.verbose("loadmore", "load" + page);
            }
        });
        // The list stays hidden until filllistdate first runs.
        mRecyclerView.setVisibility(View.INVISIBLE);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager=(LinearLayoutManager)layoutManager;
                    int  firstVisibleItem=linearLayoutManager.findFirstVisibleItemPosition();
                    // List positions are one ahead of record indexes. Position 0 and position 1
                    // both map to record 0, and position 4 maps to record 3.
                    if (firstVisibleItem>0){
                        firstVisibleItem=firstVisibleItem-1;
                    }
                    // The bound check skips positions past the data, such as the load-more footer.
                    if (firstVisibleItem<allAttendacesList.size()&&!allAttendacesList.isEmpty()) {
                        AttendanceInfo info=allAttendacesList.get(firstVisibleItem);
                        showTheFirstDate(info);
                    }
                }

            }
        });

        if (allAttendacesList!=null && allAttendacesList.size()>0){
            //显示第一条记录所在的月份
            AttendanceInfo info=allAttendacesList.get(0);
            showTheFirstDate(info);
        }else {
            monthinfo.setVisibility(View.GONE);
        }
        // The search bar stays collapsed to zero size until filllistdate finds records.
        hideSearchlayout();
    }

    private void showTheFirstDate(AttendanceInfo info) {
        String date = info.getDate();
        // Expects a date like yyyy-MM-dd: characters 0–3 are the year, 5–6 the month. A month "03"
        // has '0' at index 5 and becomes year + 年 + "3" + 月; a month "11" keeps both digits.
        if (date.length() > 6) {
            char firstSecondMon = date.charAt(5);
            if (firstSecondMon == '0') {
                date = date.substring(0, 4) + "年" + date.charAt(6) + "月";
            } else {
                date = date.substring(0, 4) + "年" + firstSecondMon + date.charAt(6) + "月";
            }
        } else {
            // Dates with seven characters or fewer fall back to DateUtils.formatDate with the
            // pattern yyyy年MM月.
            date = DateUtils.formatDate("yyyy年MM月");
        }
        monthinfo.setText(date);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
            onKeyBack();
                break;
            case R.id.search_lay:
                // Opens the search screen with the same entry and workgroup_id this screen
                // received.
                Intent intent=new Intent(mappContext, SearchAttendanceActivity.class);
                intent.putExtra("entry", entrance);
                intent.putExtra("workgroup_id",workgroup_id);
                startActivity(intent);
                break;

        }
    }


    /**
     * 填充列表数据
     */
    private void filllistdate() {
        mRecyclerView.setVisibility(View.VISIBLE);
        // An empty list hides the spinner, the search bar and the month label. The empty view set
        // on the list below can then show.
        if (allAttendacesList == null || allAttendacesList.size() == 0) {
            progressbar.setVisibility(View.GONE);
            hideSearchlayout();
            monthinfo.setVisibility(View.GONE);
        } else {
            monthinfo.setVisibility(View.VISIBLE);
            // The search bar is expanded only on the first fill that has records, before the
            // adapter exists.
            if (mAdapter==null){
                showSearchlayout();
            }

        }
        if (mAdapter == null) {
            // The adapter is created once and receives the shared list. Later fills call
            // setListData and notifyDataSetChanged instead.
            mAdapter = new StoreSignRecyclerAdapter(mContext, allAttendacesList,getCurrentUser().getId());
            mAdapter.setEntrance(entrance);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setEmptyView(emptyLayoutView);
        } else {
            mAdapter.setListData(allAttendacesList);
            mAdapter.notifyDataSetChanged();
        }
        // Ends the load-more footer state whether or not new rows arrived.
        mRecyclerView.loadMoreComplete();
        // Posting defers the check until the list has laid out the new rows, so the visible
        // positions include them.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                isNeedGetMore();
            }
        });
        progressbar.setVisibility(View.GONE);

    }

    private void isNeedGetMore() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager=(LinearLayoutManager)layoutManager;
            int lastVisibleItem=manager.findLastVisibleItemPosition();
            // Fires when the last visible position reaches the end of the data, which means the
            // rows do not fill the screen and scrolling cannot trigger onLoadMore. With 5 records
            // the last index is 4; if position 5 is visible, 5 >= 4 and page+1 is requested.
            if (lastVisibleItem>0&&lastVisibleItem>=allAttendacesList.size()-1){
                if (isDataAdd){
                    page++;
                    getClientList(page,"loadmore");
                }
            }
        }
    }


    @Override
    protected void callBeforeDataBack(HttpRequest req) {
        req.getId();
    }

    @Override
    protected void callAfterDataBack(HttpRequest req) {
        req.getId();
    }

    @Override
    public void callBackForServerSucess(HttpRequest req, BaseResult res) {
        req.getId();
    }

    @Override
    public void callBackForServerFailed(HttpRequest req, BaseResult res) {
        req.getId();
    }

    @Override
    public void callBackForServerData(HttpRequest req, String result) {
        // Request 371 is the history request built in getClientList.
        switch (req.getId()) {
            case 371:
                parseHistoryData(result,req);
                break;
        }
    }

    private void parseHistoryData(String result,HttpRequest req) {
        try {
            JSONObject object = new JSONObject(result);
            int errCode = object.getInt("errcode");
            if (errCode == 0) {
                // Reset before parsing, so only an element in this response can set it back to
                // true.
                isDataAdd=false;
                if (object.has("data") && object.get("data") instanceof JSONArray) {
                    String description=req.getDescription();
                    // The description is the one given to getClientList, so "refresh" empties the
                    // list and this user's cache before the new page is added.
                    if (description.equals("refresh")){
                        allAttendacesList.clear();
                        AttendanceHistoryDBClient.get(mappContext, getCurrentUser().getId()).clear(getCurrentUser().getId());

                    }
                    JSONArray messages = object.getJSONArray("data");
                    tempArray.clear();
                    for (int i = 0; i < messages.length(); i++) {
                        try {
                            // Set before the AttendanceInfo constructor runs, so an element that
                            // throws DataParseException still counts as data.
                            isDataAdd=true;
                            AttendanceInfo info = new AttendanceInfo(messages.getJSONObject(i));
                            allAttendacesList.add(info);
                            tempArray.add(info);
                        } catch (DataParseException e) {
                            e.printStackTrace();
                        }
                    }
                    AttendanceHistoryDBClient.get(mappContext, getCurrentUser().getId()).insert(tempArray,getCurrentUser().getId());

                    // An empty data array turns off load-more for good, since nothing re-enables
                    // it.
                    if (!isDataAdd){
                        mRecyclerView.setLoadingMoreEnabled(isDataAdd);
                        LogUtil.debug("loadmore","setLoadingMoreEnabled(false)");
                    }
                }
            } else {
                // On a nonzero errcode the "data" field holds the message text; without it a fixed
                // fallback message is shown.
                String info = object.has("data") ? object.getString("data") : "请求失败";
                ToastUtil.showLongToast(this, info);
            }
            // Runs on both success and error codes, but not when the JSON itself fails to parse.
            filllistdate();
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    public void getClientList(int page, String description) {
        String url = addWebSignService("statistics/team/history");
        HashMap<String, String> maps = setSignCommonData(new HashMap<String, String>(), "statistics/team/history");
        maps.put("user_id", getCurrentUser().getId());
        // Entry "2" adds the team id; other entries send only the user and page.
        if (entrance.equals("2")){
            maps.put("team_id",workgroup_id);
        }
        maps.put("pages", String.valueOf(page));
        // The description is carried with the request and read back in parseHistoryData to decide
        // between replacing and appending.
        getDataFromServer(new HttpRequest(371, url, maps, description) {
            @Override
            public Object parse(JSONObject json) throws DataParseException {
                return new BaseResult(json);
            }
        });

    }
    protected void hideSearchlayout(){
        // New 0×0 CoordinatorLayout parameters collapse the app bar that holds the search bar.
        ViewGroup.LayoutParams layoutparams = new CoordinatorLayout.LayoutParams(0, 0);
        barLayout.setLayoutParams(layoutparams);
    }

    protected void showSearchlayout(){
        // Height comes from the search_lay_h dimension, converted from the resource value to whole
        // pixels.
        int parentHeight = (int) getResources().getDimension(R.dimen.search_lay_h);
        ViewGroup.LayoutParams layoutparams = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, parentHeight);
        barLayout.setLayoutParams(layoutparams);
    }

}

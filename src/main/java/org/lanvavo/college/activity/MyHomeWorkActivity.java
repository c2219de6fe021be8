/*
 * Lists the current user's works not marked deleted, read from the local work database by a
 * background AsyncTask and shown in an XRecyclerView with an empty-state text. A local broadcast
 * with action "org.lanvavo.college.work.change" completes, edits or removes one listed work in
 * place, so a change shows without reloading the list. The receiver lives from onCreate to
 * onDestroy, and the search bar opens SearchTaskActivity.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;

import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AllWorkRecyclerListAdapter;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.SearchDataCollect;

import xtom.frame.http.HttpRequest;

public class MyHomeWorkActivity extends BaseCompatUIContorlActivity {
    private ImageButton back;
    private ImageButton right;
    private TextView emptyview;

    private ProgressBar progressBar;

    private ArrayList<WorkList> workinfos;
    private TextView title;
    private String daytxt;
    private int current_page = 0;// 当前页

    private View search_lay;

    private String homeuserid;
    private String homeusername;

    private WorkDBClient mworklistClient;
    private AllWorkRecyclerListAdapter mAdapter;

    // 修改task数据后, 数据变化
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myhomework);

        // 注册广播接收器
        mFilter = new IntentFilter("org.lanvavo.college.work.change");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        // The receiver is registered with the local broadcast manager and removed again in
        // onDestroy; other code announces task edits with "org.lanvavo.college.work.change".
        broadcastManager.registerReceiver(mReceiver, mFilter);

        // Loading starts after the receiver is registered, so a broadcast can arrive before
        // workinfos is set; handleEvent skips the update while the list is null or empty.
        new LoadWorkListTask().execute();
    }

    /**
     * 广播改变界面数据
     */
    private void handleEvent(Intent intent) {
        // Works are matched by numeric id: changedwork_id must parse as an int, or parseInt throws
        // NumberFormatException; a missing or empty id changes nothing.
        if ("org.lanvavo.college.work.change".equals(intent.getAction())) {
            String changedwork_id = intent.getStringExtra("changedwork_id");
            boolean finish = intent.getBooleanExtra("finish", false);
            boolean delete = intent.getBooleanExtra("delete", false);
            String task_status = intent.getStringExtra("task_status");
            String workcontent = intent.getStringExtra("workcontent");
            if (!isNull(changedwork_id)) {
                int id = Integer.parseInt(changedwork_id);
                int removeindex = -1;
                if (workinfos != null && workinfos.size() > 0) {
                    for (int i = 0; i < workinfos.size(); i++) {
                        if (workinfos.get(i).id == id) {
                            WorkList workList = workinfos.get(i);
                            // Completion sets status "9" first, but when delete is false a
                            // task_status extra overrides it: finish=true with task_status "3"
                            // leaves "3".
                            if (finish) {// 任务完成
                                workList.task_status = "9";
                            }
                            // A deleted work is flagged, then removed from workinfos after the
                            // loop and the list handed to the adapter again; the break means only
                            // the first work with that id is handled.
                            if (delete) {// 任务删除
                                workList.is_delete = "1";
                                removeindex = i;
                            } else {// 编辑任务
                                if (!isNull(workcontent))
                                    workList.content = workcontent;
                                if (!isNull(task_status))
                                    workList.task_status = task_status;
                            }
                            break;
                        }
                    }
                    if (removeindex >= 0) {
                        workinfos.remove(removeindex);
                        mAdapter.setListData(workinfos);
                    }
                    // Refreshes the list for any non-empty list, even when no id matched.
                    mAdapter.notifyDataSetChanged();
                }
            }

        }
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
        // 取消广播
        if (mReceiver != null && broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
        // Finishes and returns true so the back press counts as handled; the title back button
        // reuses this path.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        // super.findView runs before mRecyclerView, an inherited field, is used; attaching the
        // empty view lets the list toggle it.
        super.findView();
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        emptyview = (TextView) findViewById(R.id.emptyview);
        mRecyclerView.setEmptyView(emptyview);

        search_lay = findViewById(R.id.search_lay);
    }

    @Override
    protected void getExras() {
        homeuserid = mIntent.getStringExtra("userid");
        homeusername = mIntent.getStringExtra("username");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.task_history);
        // The empty text starts blank and gets its message only once loading or a request ends, so
        // no empty message shows while data is pending.
        emptyview.setText("");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyBack();
            }
        });

        right.setVisibility(View.GONE);

        /**
         * 搜索功能
         */
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSearch();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Pull-to-refresh resets current_page to 0 and passes "refresh" as the description, which
        // callBeforeDataBack checks to show the progress bar for request 128; load-more would
        // advance current_page but is disabled below.
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                current_page = 0;
                getlistdata("refresh");
            }

            @Override
            public void onLoadMore() {
                current_page += 1;
                getlistdata("loadmore");
            }
        });
        mRecyclerView.setLoadingMoreEnabled(false);// 禁用loadmore

    }

    /**
     * 跳搜索
     */
    private void gotoSearch() {
        // Clears the shared singleton's work list before opening search, so the search screen does
        // not start from a list left by an earlier use.
        SearchDataCollect.getInstance().setWorkinfos(null);
        Intent searchintent = new Intent(this, SearchTaskActivity.class);
        startActivity(searchintent);
    }

    private void getlistdata(String type) {
    }

    /**
     * 填充列表
     */
    private void filllistview() {
        // Ends the pull-to-refresh indicator first; a null or empty list then only shows the empty
        // view.
        mRecyclerView.refreshSuccess();
        if (workinfos == null || workinfos.size() == 0) {
            emptyview.setVisibility(View.VISIBLE);
        } else {
            emptyview.setVisibility(View.INVISIBLE);
            // The adapter is built once, with the current user id and the application's note
            // names; later fills swap in the new list and refresh it.
            if (mAdapter == null) {
                String userid = getCurrentUser().getId();
                mAdapter = new AllWorkRecyclerListAdapter(mContext, workinfos, null, userid);
                ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
                mAdapter.setnote_names(note_names);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setListData(workinfos);
                mAdapter.notifyDataSetChanged();
            }
            progressBar.setVisibility(View.GONE);
            emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),
                    getResources().getString(R.string.task_history)));
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 128:
                String des = request.getDescription();
                if ("refresh".equals(des)) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 128:
                // The progress bar is hidden only when all network tasks have finished, so
                // overlapping requests keep it showing.
                if (isNetTasksFinished()) {
                    progressBar.setVisibility(View.GONE);
                    emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),
                            getResources().getString(R.string.task_history)));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Marks the pending pull-to-refresh as failed when there is no network.
        mRecyclerView.refreshFail();
    }

    /**
     * 从本地工作数据库查询数据
     */
    private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread: opens the work database client for the current user and
            // stores both the client and the result in fields, which onPostExecute then renders on
            // the main thread.
            log_w("LoadWorkListTask  doInBackground");
            String userid = getCurrentUser().getId();
            mworklistClient = WorkDBClient.get(mappContext, userid);
            workinfos = mworklistClient.select_notdel(userid, true);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            filllistview();
        }
    }
}

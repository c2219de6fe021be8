/*
 * Shows the approvals stored on the device for the current user, newest first, with no request to
 * the server. onCreate sets the layout manager and starts LoadApproveListTask, which reads and
 * sorts the records off the main thread. Its onPostExecute calls filllistdate, which shows the
 * month of the newest record, shows the search bar only when there is something to search and
 * makes or refreshes the adapter. The search bar opens SearchWorkActivity with search type 6.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.StoreApproveRecyclerAdapter;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;

/**
 * 本地保存的审批列表
 */
public class StoreApproveActivity extends BaseActivity implements View.OnClickListener {
    private StoreApproveRecyclerAdapter mAdapter;
    private ImageButton back;
    private TextView title, monthinfo, emptyview;
    /**
     * Written by the background task and read by filllistdate after it finishes; never null once
     * the task has run.
     */
    private ArrayList<Approve> myapprovelist;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private View search_lay, emptyLayoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_storelist);
        // The views below were found inside super.onCreate, so the layout is set before it.
        super.onCreate(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        // Started only after the layout manager is set, so the list can take the adapter as soon
        // as the data is ready.
        new LoadApproveListTask().execute();
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        // Closes the screen and returns true; the title's back button calls this too, so both
        // paths behave the same.
        finish();
        return true;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        findViewById(R.id.button_title_right).setVisibility(View.GONE);
        title = (TextView) findViewById(R.id.title_text);
        monthinfo = (TextView) findViewById(R.id.data_work_info);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        search_lay = findViewById(R.id.search_lay);
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        title.setText(R.string.string_approve);
        emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.approve_history)));
        back.setOnClickListener(this);
        search_lay.setOnClickListener(this);
        // Pull to refresh is turned off because the list is only reloaded when the screen is
        // opened again.
        mRecyclerView.setPullRefreshEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                onKeyBack();
                break;
            case R.id.search_lay:
                Intent i = new Intent(mappContext, SearchWorkActivity.class);
                // The key name and the value 6 are what the search screen reads to pick what to
                // search.
                i.putExtra("seatch_type", 6);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    private void filllistdate() {
        // Empty also covers a list that never loaded, so the search bar and month line are both
        // hidden then.
        boolean empty = myapprovelist == null || myapprovelist.isEmpty();
        SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), !empty);
        monthinfo.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (!empty) {
            String tmpstr = myapprovelist.get(0).getcreate_time();
            if (tmpstr != null) {
                // create_time is read as a year in its first four characters and a month in
                // characters five and six; parsing the month drops a leading zero, so a month "07"
                // is shown as year, 年, 7, 月.
                monthinfo.setText(tmpstr.substring(0, 4) + "年" + Integer.parseInt(tmpstr.substring(5, 7)) + "月");
            }
        }
        // The first fill makes the adapter with the current user's id and the note names and
        // attaches the empty layout; a later fill hands over the new list and notifies.
        if (mAdapter == null) {
            mAdapter = new StoreApproveRecyclerAdapter(mContext, myapprovelist, getCurrentUser().getId());
            mAdapter.setnote_names(getApplicationContext().getnote_names());
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setEmptyView(emptyLayoutView);
        } else {
            mAdapter.setListData(myapprovelist);
            mAdapter.notifyDataSetChanged();
        }
        // Hidden only once the list is filled, so it covers the whole database read.
        progressbar.setVisibility(View.GONE);
    }

    private class LoadApproveListTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            String user_id = getCurrentUser().getId();
            // Runs off the main thread; a null from the database becomes an empty list so sorting
            // and filllistdate never see null.
            myapprovelist = ApproveDBClient.get(mappContext, user_id).select(user_id);
            if (myapprovelist == null) {
                myapprovelist = new ArrayList<Approve>();
            }
            // 按创建时间倒序排列
            Collections.sort(myapprovelist, new Comparator<Approve>() {
                @Override
                public int compare(Approve lhs, Approve rhs) {
                    // String.valueOf turns a missing time into the text "null" so the comparison
                    // cannot throw; swapping the two sides gives the descending order, comparing
                    // the times as text.
                    return String.valueOf(rhs.getcreate_time()).compareTo(String.valueOf(lhs.getcreate_time()));
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread after the read and the sort, so the views are only touched
            // there.
            filllistdate();
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest r) {
    }

    @Override
    protected void callAfterDataBack(HttpRequest r) {
    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult res) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest r, BaseResult res) {
    }
}

/*
 * Shows the votes stored on the device for the current user, newest first, with a floating
 * year-and-month label that follows the scroll position. onCreate registers a local broadcast
 * receiver and starts LoadApproveListTask. That task reads the votes from VoteDBClient off the UI
 * thread, sorts them, and hands them to filllistdate. filllistdate builds the adapter on first use
 * and refreshes it afterwards. Broadcasts that change or delete a vote edit the shared myvotelist
 * in place and call filllistdate again. The receiver is unregistered in onDestroy.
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
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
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
import org.lanvavo.college.adapter.StoreVoteRecyclerAdapter;
import org.lanvavo.college.db.VoteDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Vote;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 本地保存的投票列表
 */
public class StoreVoteActivity extends BaseActivity implements View.OnClickListener {
    private StoreVoteRecyclerAdapter mAdapter;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private ImageButton back, right;
    private TextView title, monthinfo, emptyview;
    private ArrayList<Vote> myvotelist;
    private ArrayList<NoteName> note_names;
    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private View search_lay, emptyLayoutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);

        // One receiver covers all listed actions. handleEvent tells them apart by the intent's
        // action string.
        mFilter = new IntentFilter("org.lanvavo.college.approve.deal");
        mFilter.addAction("org.lanvavo.college.changedapproves");
        mFilter.addAction("org.lanvavo.college.approve.delete");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);

            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        note_names = getApplicationContext().getnote_names();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // mRecyclerView must already be assigned by findView at this point, or this line throws.
        mRecyclerView.setLayoutManager(layoutManager);

        // The list is loaded once per creation. Later changes arrive only through the broadcasts
        // registered above.
        new LoadApproveListTask().execute();
    }

    /**
     * 处理消息接收器接收到的广播消息
     */
    private void handleEvent(Intent intent) {

        String action = intent.getAction();
        // The status update carries the id as a string and parses it. A missing or non-numeric
        // extra makes Integer.parseInt throw.
        if ("org.lanvavo.college.approve.deal".equals(action)) {
            String id = intent.getStringExtra("approve_id");
            String status = intent.getStringExtra("approve_status");
            String deal_time = intent.getStringExtra("current_time");
            int approve_id = Integer.parseInt(id);
            if (myvotelist != null && myvotelist.size() > 0) {
                for (Vote total : myvotelist) {
                    if (total.getId() == approve_id) {
                        total.setVote_status(status);
                        // An empty or null deal time keeps the vote's previous value rather than
                        // overwriting it.
                        if (!isNull(deal_time)) {
                            total.deal_time = deal_time;
                        }
                        // Ids are treated as unique, so the loop stops after the first match and
                        // redraws once.
                        filllistdate();
                        break;
                    }
                }
            }
        } else if ("org.lanvavo.college.approve.delete".equals(action)) {
            // Here the id arrives as an int extra. A missing extra reads as 0 and simply matches
            // nothing unless a vote has id 0.
            int id = intent.getIntExtra("approve_id", 0);
            if (myvotelist != null && myvotelist.size() > 0) {
                boolean issuc = false;
                int i = 0;
                // The index is counted during the scan and the removal happens after the loop.
                // Removing inside a for-each would throw ConcurrentModificationException.
                for (Vote total : myvotelist) {
                    if (total.getId() == id) {
                        issuc = true;
                        break;
                    }
                    i++;
                }
                if (issuc) {
                    // Removes by int index, not by object, so i must be the matched position.
                    myvotelist.remove(i);
                    filllistdate();
                }
            }

        }

    }

    @Override
    protected boolean onKeyMenu() {
        return false;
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
        // Both fields are checked because onDestroy can run without onCreate having finished
        // registering.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();

    }

    @Override
    protected boolean onKeyBack() {
        finish();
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


    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        title.setText(R.string.string_vote);

        // The empty message is the empty-content template filled with the vote history label.
        emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.vote_history)));

        back.setOnClickListener(this);
        search_lay.setOnClickListener(this);


        // Pull to refresh is turned off because the list comes only from the local database.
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
                // The extra name and the value 12 are what SearchWorkActivity reads to pick its
                // search type.
                i.putExtra("seatch_type", 12);
                startActivity(i);
                break;
            default:
                break;
        }
    }

    /**
     * With an empty or null list, the progress bar and month label are hidden, and the search bar
     * is shown only when there is at least one vote.
     */
    private void filllistdate() {
        if (myvotelist == null || myvotelist.size() == 0) { //加载空数据
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);
        }
        SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), myvotelist != null && !myvotelist.isEmpty());
        // The first call wires the adapter, empty view, footer and scroll listener. Later calls
        // only swap in the current list, so the listener is attached once.
        if (mAdapter == null) {
            mAdapter = new StoreVoteRecyclerAdapter(mContext, myvotelist, getCurrentUser().getId());
            mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setEmptyView(emptyLayoutView);
            View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
            mRecyclerView.setFootView(view);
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
                        // Any first visible position above 0 is shifted down by one before
                        // indexing the vote list, so positions 0 and 1 both map to the first vote.
                        int pos = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (pos > 0)
                            pos--;
                        // Guards against the footer or an out-of-range position after a deletion
                        // shrinks the list.
                        if (pos < myvotelist.size()) {
                            String tmpstr = myvotelist.get(pos).getCreate_time();
                            String str;
                            // Create times are read as text with the year in the first four
                            // characters and the month at characters 5 and 6. A month "03" has a
                            // leading '0', so only the '3' is kept, giving year + 年 + 3 + 月, while
                            // "11" keeps both digits.
                            if (tmpstr.charAt(5) == '0') {
                                str = tmpstr.substring(0, 4) + "年" + tmpstr.charAt(6) + "月";

                            } else {
                                char c = tmpstr.charAt(5);
                                char c2 = tmpstr.charAt(6);
                                str = tmpstr.substring(0, 4) + "年" + c + c2 + "月";
                            }
                            monthinfo.setText(str);
                        }
                    }
                }
            });
            // Sets the label once for the newest vote so it shows before any scroll happens.
            if (myvotelist != null && myvotelist.size() > 0) {
                String tmpstr = myvotelist.get(0).getCreate_time();
                String str;
                if (tmpstr.charAt(5) == '0') {
                    str = tmpstr.substring(0, 4) + "年" + tmpstr.charAt(6) + "月";

                } else {
                    char c = tmpstr.charAt(5);
                    char c2 = tmpstr.charAt(6);
                    str = tmpstr.substring(0, 4) + "年" + c + c2 + "月";
                }
                monthinfo.setText(str);
            } else {
                monthinfo.setVisibility(View.GONE);
            }
        } else {
            mAdapter.setListData(myvotelist);
            mAdapter.notifyDataSetChanged();
        }
        progressbar.setVisibility(View.GONE);
    }


    /**
     * The task runs the database read in doInBackground and the UI update in onPostExecute, which
     * runs on the main thread.
     */
    private class LoadApproveListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            String user_id = getCurrentUser().getId();
            VoteDBClient voteDBClient = VoteDBClient.get(mappContext, user_id);
            // Assigns the shared field from the background thread. It is only read for display
            // after onPostExecute.
            myvotelist = voteDBClient.select(user_id);
            // Lists of zero or one entry are left as they are.
            if (myvotelist != null && myvotelist.size() > 1) {
                Collections.sort(myvotelist, comparator);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            filllistdate();
        }

        // 按创建时间倒序排列
        private Comparator<Vote> comparator = new Comparator<Vote>() {

            @Override
            public int compare(Vote lhs, Vote rhs) {
                String lhsTime = lhs.getCreate_time();
                String rhsTime = rhs.getCreate_time();
                // Compares the time strings in reverse. When rhs is later, the result is 1 and lhs
                // goes after it, so the newest vote comes first. This works as long as the strings
                // sort lexicographically in time order.
                return rhsTime.compareTo(lhsTime) > 0 ? 1
                        : rhsTime.compareTo(lhsTime) == 0 ? 0 : -1;
            }


        }

        ;

    }

    @Override
    protected void callBeforeDataBack(HttpRequest r) {
        switch (r.getId()) {
            // Request id 147 opens a blocking progress dialog before the call and closes it after,
            // whether the call succeeds or fails.
            case 147: {
                showProgressDialog("请稍后");
            }
            break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest r) {
        switch (r.getId()) {
            case 147: {
                cancelProgressDialog();
            }
            break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult res) {
        switch (r.getId()) {
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest r, BaseResult res) {
        switch (r.getId()) {
            case 147: {
                // On failure, the server's message is shown as a long toast.
                ToastUtils.showLongToast(mappContext, res.getMsg());
            }
            break;
        }
    }
}

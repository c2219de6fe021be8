package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.VoteListRecyclerAdapter;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Vote;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class VoteListActivity extends BaseCompatActivity {
    private ImageButton back;
    private ImageButton right;
    private TextView title, emptyview;
    protected XRecyclerView mRecyclerView;
    private VoteListRecyclerAdapter adapter;
    private String userid, groupid;
    /**
     * Single list instance handed to the adapter; it is cleared and refilled rather than replaced
     * so the adapter keeps seeing the same data.
     */
    private ArrayList<Vote> votelist = new ArrayList<Vote>();
    /**
     * Zero-based page sent with each request; refresh resets it to 0 and load-more adds 1 before
     * asking.
     */
    private int current_page = 0;
    private View emptyLayoutView;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private ArrayList<NoteName> note_names;
    private ProgressBar progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_votelist);
        // The first load uses the refresh label so its result replaces the list.
        getVoteList("刷新");
        mFilter = new IntentFilter("org.lanvavo.college.vote.deal");
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };

        // The receiver is registered on the local manager and is unregistered from the same
        // manager in onDestroy.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);
        note_names = getApplicationContext().getnote_names();
    }

    /**
     * Finds the vote whose id equals approve_id, sets its status from approve_status, redraws and
     * stops at the first match. If approve_id is missing or not a number, temp stays 0, so only a
     * vote with id 0 could match; an empty list does nothing.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.college.vote.deal".equals(intent.getAction())) {
            String vote_id = intent.getStringExtra("approve_id");
            String vote_statuz = intent.getStringExtra("approve_status");
            int temp = 0;
            try {
                temp = Integer.parseInt(vote_id);
            } catch (NumberFormatException e) {
            }
            if (votelist != null && votelist.size() > 0) {
                for (Vote v : votelist) {
                    if (v.getId() == temp) {
                        v.setVote_status(vote_statuz);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }

            }

        }
    }

    @Override
    protected void onResume() {
        // Another screen can set this flag to ask for a reload; it is cleared after the request so
        // later resumes do not reload again.
        String refresh = Prefs.getString(mContext, "refresh");
        if (!isNull(refresh)) {
            current_page = 0;
            getVoteList("刷新");
            Prefs.putString(mContext, "refresh", "");

        }
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        if (mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }

        super.onDestroy();
    }

    private void getVoteList(String action) {
        String url = addSysWebService("system_service.php?action=get_workgroup_vote_list");
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("token", getToken());
        params.put("workgroup_id", groupid);
        params.put("page", String.valueOf(current_page));

        // request 308: workgroup vote list
        getDataFromServer(new HttpRequest(308, url,
                params, action) {

            @Override
            public Object parse(JSONObject result) throws RequestException {
                return new MResult<Vote>(result) {

                    @Override
                    public Vote parse(JSONObject result) throws RequestException {
                        return new Vote(result);
                    }

                };
            }

        });

    }



    @Override
    public void callBackForServerSucess(HttpRequest request,
                                        BaseResult result) {
        switch (request.getId()) {

            case 308:
                MResult<Vote> ps = (MResult<Vote>) result;
                ArrayList<Vote> votelist_new = ps.getObjects();
                // A refresh replaces the whole list and re-enables load-more, which an earlier
                // empty page may have switched off.
                if ("刷新".equals(request.getDescription())) {
                    mRecyclerView.refreshSuccess();
                    mRecyclerView.setLoadingMoreEnabled(true);
                    votelist.clear();
                    votelist.addAll(votelist_new);
                }

                if ("加载更多".equals(request.getDescription())) {
                    mRecyclerView.loadmoreComplete();
                    // An empty page means no more data, so load-more is disabled until the next
                    // refresh.
                    if (votelist_new.size() > 0) {
                        votelist.addAll(votelist_new);
                    } else {
                        mRecyclerView.setLoadingMoreEnabled(false);
                    }
                }
                // The adapter is built on the first successful response and bound to votelist;
                // later responses only notify it, since it already holds the same list.
                if (adapter == null) {
                    adapter = new VoteListRecyclerAdapter(mContext, votelist,
                            groupid);
                    adapter.setnote_names(note_names);
                    mRecyclerView.setAdapter(adapter);
                    mRecyclerView.setEmptyView(emptyLayoutView);
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {

            case 308:
                ToastUtils.showLongToast(mappContext, result.getMsg());
                if ("刷新".equals(request.getDescription())) {
                    mRecyclerView.refreshFail();
                }
                // Undoes the increment from onLoadMore so the next attempt asks for the same page;
                // e.g. page 2 fails, current_page goes back to 1, and the next load-more asks for
                // 2 again.
                if ("加载更多".equals(request.getDescription())) {
                    mRecyclerView.loadmoreComplete();
                    current_page = current_page - 1;
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        // Starts FirstPageActivity when none is on the activity stack, so back from here lands on
        // it; the title back button calls finish directly and skips this check.
        if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
            Intent it1 = new Intent(mContext, FirstPageActivity.class);
            startActivity(it1);
        }
        this.finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (ImageButton) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

    }

    @Override
    protected void getExras() {
        groupid = mIntent.getStringExtra("groupid");
    }

    @Override
    protected void setListener() {
        title.setText(R.string.vote_history);
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                VoteListActivity.this.finish();
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
                current_page = 0;
                getVoteList("刷新");
            }

            @Override
            public void onLoadMore() {
                current_page = current_page + 1;
                getVoteList("加载更多");

            }
        });
        // The empty view stays blank until the first response, when callAfterDataBack fills in the
        // no-content text.
        emptyview.setText("");

    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        switch (request.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        switch (request.getId()) {
            case 308:

                // When request 308 comes back, hides the loading spinner and sets the empty text
                // from a format string filled with the vote history title.
                progressbar.setVisibility(View.GONE);
                emptyview.setText(String.format(
                        getResources().getString(R.string.empty_rich_content),
                        getResources().getString(R.string.vote_history)));
                break;
            default:
                break;
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Stops the pull-to-refresh indicator when there is no network.
        mRecyclerView.refreshFail();
    }
}

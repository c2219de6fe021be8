/*
 * Shows the current user's stored OKR entries as a vertical list, read from the local OKR database
 * on a background task and sorted by create_time, newest first. onCreate registers a local
 * broadcast receiver and starts LoadOKRListTask. The task's onPostExecute calls filllistdate,
 * which builds the adapter, empty view, footer and scroll listener on its first call and
 * afterwards only swaps in the new list. Status-change broadcasts patch the matching in-memory
 * entry and call filllistdate again. A header label shows the year and month of the topmost
 * visible entry, and the receiver is unregistered in onDestroy.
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
import org.lanvavo.college.adapter.StoreOKRRecyclerAdapter;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class StoreOKRActivity extends BaseActivity implements
        View.OnClickListener {

    private ImageButton back;
    private ImageButton right;
    private TextView title;
    private TextView monthinfo;
    private TextView emptyview;
    private ProgressBar progressbar;
    private View emptyLayoutView;
    private XRecyclerView mRecyclerView;

    /**
     * Stays null until the first filllistdate call; filllistdate checks it to decide between
     * building the list views and only refreshing the data.
     */
    private StoreOKRRecyclerAdapter mAdapter;
    /**
     * Each LoadOKRListTask run replaces this list in doInBackground. It is read on the UI thread
     * by filllistdate, handleEvent and the scroll listener, and it is null until the first load
     * returns.
     */
    private ArrayList<OKRInfo> myokrlist;

    private View search_lay;

    private BroadcastReceiver mReceiver;
    private IntentFilter mFilter;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and views bound in findView, such as
        // mRecyclerView, are used as soon as it returns.
        setContentView(R.layout.activity_storelist);
        super.onCreate(savedInstanceState);

        // This is the only action registered, and handleEvent checks for the same string.
        mFilter = new IntentFilter("org.lanvavo.college.okr.deal");

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }

        };
        // The receiver is registered on the local broadcast manager, so only in-process broadcasts
        // reach it; onDestroy undoes the registration.
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The list starts empty and is filled when the task's onPostExecute calls filllistdate.
        new LoadOKRListTask().execute();
    }

    /**
     * Applies an OKR status change sent as string extras. okr_id and okr_status go through
     * Integer.parseInt, and the change is applied only when a status is present and the loaded
     * list holds an entry with that id. For example, okr_id "12" with okr_status "2" sets entry
     * 12's status to 2 and redraws; an id that is not in the list changes nothing.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.college.okr.deal".equals(intent.getAction())) {
            String okr_id_s = intent.getStringExtra("okr_id");
            String okr_status_s = intent.getStringExtra("okr_status");
            String deal_time = intent.getStringExtra("current_time");

            int okr_id = Integer.parseInt(okr_id_s);
            OKRInfo okrinfo = null;
            boolean successchanged = false;
            if (!isNull(okr_status_s)) {
                int okr_status = Integer.parseInt(okr_status_s);
                if (myokrlist != null && myokrlist.size() > 0) {
                    // The first entry with a matching id wins, and the loop stops there.
                    for (OKRInfo okr : myokrlist) {
                        if (okr.id == okr_id) {
                            okrinfo = okr;
                            successchanged = true;
                            break;
                        }
                    }
                }

                if (successchanged) {
                    okrinfo.setOkr_status(okr_status);
                    // At this point the adapter exists, so filllistdate only pushes the list again
                    // and notifies, which redraws the changed row.
                    filllistdate();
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
        // The null checks keep onDestroy from failing if onCreate did not reach the registration.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected boolean onKeyBack() {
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
        title.setText(R.string.string_okr);
        emptyview.setText(String.format(
                getResources().getString(R.string.empty_rich_content),
                getResources().getString(R.string.string_okr)));
        back.setOnClickListener(this);
        search_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The back button finishes the screen. The search bar opens SearchWorkActivity with search
        // type 11, under the extra key as it is spelled.
        switch (v.getId()) {

            case R.id.button_title_left:
                this.onKeyBack();
                break;
            case R.id.search_lay:
                Intent mIntent_Search = new Intent(mappContext, SearchWorkActivity.class);
                mIntent_Search.putExtra("seatch_type", 11);
                startActivity(mIntent_Search);
                break;
        }

    }

    /**
     * Reads and sorts the list off the main thread, then hands control back to filllistdate on the
     * UI thread.
     */
    private class LoadOKRListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            String user_id = getCurrentUser().getId();
            OKRDBClient db = OKRDBClient.get(mappContext, user_id);
            myokrlist = db.select(user_id);

            // Sorting is skipped for null lists and lists with one entry, since there is nothing
            // to order.
            if (myokrlist != null && myokrlist.size() > 1)
                Collections.sort(myokrlist, comparator);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            filllistdate();
        }

        /**
         * The comparator compares the raw create_time strings. Newest-first therefore holds only
         * when those strings sort in the same order as their times. Ties return 0, and
         * Collections.sort is stable, so equal times keep their database order.
         */
        private Comparator<OKRInfo> comparator = new Comparator<OKRInfo>() {
            @Override
            public int compare(OKRInfo lhs, OKRInfo rhs) {
                int result = 0;
                String lcreate_time = lhs.getCreate_time();
                String rcreate_time = rhs.getCreate_time();

                // newest create_time first
                result = rcreate_time.compareTo(lcreate_time) > 0 ? 1
                        : rcreate_time.compareTo(lcreate_time) == 0 ? 0 : -1;

                return result;
            }
        };
    }

    /**
     * On the first call, builds the adapter, empty view, footer row, scroll listener and the
     * initial month label. On later calls it only pushes the current list into the existing
     * adapter. Every call ends with the progress bar hidden.
     */
    private void filllistdate() {

        // With no entries, the progress bar and the month label are both hidden, because no month
        // can be shown.
        if (myokrlist == null || myokrlist.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);
        }

        // The search bar is shown only when there is at least one entry to search.
        SearchLayoutController.getInstance().setSearchLayoutVisibility(
                getWindow(), myokrlist != null && !myokrlist.isEmpty());

        if (mAdapter == null) {
            mAdapter = new StoreOKRRecyclerAdapter(mContext, myokrlist, getCurrentUser().getId());
            mRecyclerView.setAdapter(mAdapter);

            // XRecyclerView shows emptyLayoutView while the adapter has no items.
            mRecyclerView.setEmptyView(emptyLayoutView);
            View item = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
            mRecyclerView.setFootView(item);

            // Keeps the month label in step with the first visible entry as the user scrolls.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                    super.onScrolled(recyclerview, dx, dy);

                    // Returning early with no entries keeps the get call below from failing.
                    if (myokrlist == null || myokrlist.size() == 0)
                        return;
                    RecyclerView.LayoutManager layoutManager = recyclerview.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        int curpos = linearLayoutManager.findFirstVisibleItemPosition();
                        // A visible position greater than 0 is mapped to list index position minus
                        // one, so the row at position 0 is treated as a header. Position 3, for
                        // example, reads myokrlist entry 2.
                        if(curpos > 0) {
                            curpos --;
                        }

                        // Positions past the last entry, such as the footer row, leave the label
                        // unchanged.
                        if(curpos < myokrlist.size()) {
                            String time = myokrlist.get(curpos).getCreate_time();
                            String my_data;
                            // The month is built from characters 5 and 6 of create_time, and a '0'
                            // at index 5 is dropped. Characters "07" give the year plus "年7月";
                            // "11" gives the year plus "年11月".
                            if (time.charAt(5) == '0') {
                                my_data = time.substring(0, 4) + "年"
                                        + time.charAt(6) + "月";
                            } else {
                                my_data = time.substring(0, 4) + "年"
                                        + time.charAt(5) + time.charAt(6) + "月";
                            }

                            monthinfo.setText(my_data);
                        }
                    }
                }
            });

            // Sets the label for the newest entry before any scrolling happens.
            if (myokrlist != null && myokrlist.size() > 0) {
                String time = myokrlist.get(0).getCreate_time();
                String my_data;
                if (time.charAt(5) == '0') {
                    my_data = time.substring(0, 4) + "年" + time.charAt(6) + "月";
                } else {
                    my_data = time.substring(0, 4) + "年" + time.charAt(5)
                            + time.charAt(6) + "月";
                }
                monthinfo.setText(my_data);
            } else {
                monthinfo.setVisibility(View.GONE);
            }

        } else {
            // The adapter gets the new list reference, because a reload replaces myokrlist instead
            // of changing it in place.
            mAdapter.setListData(myokrlist);
            mAdapter.notifyDataSetChanged();
        }
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {
        // A progress dialog is shown only for request id 147 and is closed again in
        // callAfterDataBack.
        if (httpRequest.getId() == 147) {
            showProgressDialog("请稍后");
        }

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        if (httpRequest.getId() == 147) {
            cancelProgressDialog();
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult result) {
        // No request ids have success handling here.
        switch (httpRequest.getId()) {
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult result) {
        switch (httpRequest.getId()) {
            case 147:
                // When request 147 fails, the server's message is shown as a long toast.
                ToastUtils.showLongToast(mappContext, result.getMsg());
                break;

        }
    }
}

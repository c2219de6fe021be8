/*
 * Shows the current user's stored reports as a vertical list, loaded from the local report
 * database on a background task and sorted by start_time, newest first. The list is loaded in
 * onCreate and again on each onResume. A local broadcast receiver keeps it current for four
 * actions: a read-state change, a deletion, a customer-service read flag, and a full reload.
 * filllistdate builds the adapter, footer, empty view and a scroll listener that tracks the month
 * on its first call, and afterwards only swaps in new data. Note names from the application are
 * passed to the adapter once, when it is built. The receiver is unregistered in onDestroy.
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
import org.lanvavo.college.adapter.StoreReportRecyclerAdapter;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class StoreReportActivity extends BaseActivity implements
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
     * Stays null until the first filllistdate call, which is when the list views are set up; later
     * calls only refresh its data.
     */
    private StoreReportRecyclerAdapter mAdapter;
    /**
     * Each LoadReportListTask run replaces this list in doInBackground. handleEvent and the scroll
     * listener read and change the same list on the UI thread.
     */
    private ArrayList<Report> myreportlist;
    /**
     * Fetched once in onCreate and given to the adapter only when the adapter is first built in
     * filllistdate.
     */
    private ArrayList<NoteName> note_names;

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

        // These four actions match the four branches of handleEvent; a broadcast with any other
        // action cannot arrive.
        mFilter = new IntentFilter("org.lanvavo.college.report.deal");
        mFilter.addAction("org.lanvavo.college.changedreports");
        mFilter.addAction("org.lanvavo.college.report.delete");
        mFilter.addAction("org.lanvavo.college.report.cs.read");

        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        broadcastManager.registerReceiver(mReceiver, mFilter);

        note_names = getApplicationContext().getnote_names();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Together with the load in onResume, the first time the screen is shown runs two loads.
        new LoadReportListTask().execute();
    }

    /**
     * Each branch looks up a report by the report_id int extra, and a missing extra reads as 0.
     * Only the read-state and delete branches redraw. The reload branch rebuilds the list from the
     * database, and the cs.read branch changes the entry in memory without redrawing.
     */
    private void handleEvent(Intent intent) {
        if ("org.lanvavo.college.report.deal".equals(intent.getAction())) {
            int report_id = intent.getIntExtra("report_id", 0);
            int is_read = intent.getIntExtra("is_read", 0);
            String deal_time = intent.getStringExtra("current_time");

            Report reportinfo = null;
            boolean successchanged = false;
            if (myreportlist != null && myreportlist.size() > 0) {
                for (Report report : myreportlist) {
                    if (report.id == report_id) {
                        reportinfo = report;
                        successchanged = true;
                        break;
                    }
                }
            }
            // The read state is updated only for entries with is_filed other than 1, and only when
            // the value actually differs, so repeated broadcasts with the same value cause no
            // redraw.
            if (successchanged && reportinfo.is_filed != 1 && reportinfo.is_read != is_read) {
                reportinfo.is_read = is_read;
                filllistdate();
            }
        } else if ("org.lanvavo.college.report.delete".equals(intent.getAction())) {
            int report_id = intent.getIntExtra("report_id", 0);
            boolean successchanged = false;
            // position counts the entries skipped before the match. Because the loop breaks on a
            // match, position ends up as that entry's index; for example, a match on the third
            // entry leaves position at 2.
            int position = 0;
            if (myreportlist != null && myreportlist.size() > 0)
                for (Report report : myreportlist) {
                    if (report.id == report_id) {
                        successchanged = true;
                        break;
                    }
                    position++;
                }

            if (successchanged) {
                // Removing by index drops exactly the matched entry. filllistdate then pushes the
                // shortened list, and the empty view shows if it is now empty.
                myreportlist.remove(position);
                filllistdate();
            }

        } else if ("org.lanvavo.college.changedreports".equals(intent.getAction())) {
            // Reloads the whole list from the database instead of patching it.
            new LoadReportListTask().execute();
        } else if ("org.lanvavo.college.report.cs.read".equals(intent.getAction())) {
            int report_id = intent.getIntExtra("report_id", 0);
            boolean successchanged = false;
            int position = 0;

            if (myreportlist != null && myreportlist.size() > 0)
                for (Report report : myreportlist) {
                    if (report.id == report_id) {
                        successchanged = true;
                        break;
                    }
                    position++;
                }

            if (successchanged) {
                // Sets the status string to "1" in memory only. The row shows it the next time the
                // adapter redraws, or the next load replaces the list.
                myreportlist.get(position).setWorkreport_status("1");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so changes made elsewhere are picked up without a
        // broadcast.
        new LoadReportListTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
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
        title.setText(R.string.string_report);
        emptyview.setText(String.format(
                getResources().getString(R.string.empty_rich_content),
                getResources().getString(R.string.report_history)));
        back.setOnClickListener(this);
        right.setOnClickListener(this);
        // Pull-to-refresh is turned off; reloads come from onResume and broadcasts instead.
        mRecyclerView.setPullRefreshEnabled(false);
        search_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The back button finishes the screen. The search bar opens SearchWorkActivity with search
        // type 7, under the extra key as it is spelled.
        switch (v.getId()) {

            case R.id.button_title_left:
                this.onKeyBack();
                break;
            case R.id.search_lay:
                Intent mIntent_Search = new Intent(mappContext, SearchWorkActivity.class);
                mIntent_Search.putExtra("seatch_type", 7);
                startActivity(mIntent_Search);
                break;
        }

    }

    private class LoadReportListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            String user_id = getCurrentUser().getId();
            ReportDBClient db = ReportDBClient.get(mappContext, user_id);
            // Reads the current user's reports through ReportDBClient.select_nodel.
            myreportlist = db.select_nodel(user_id);

            // Sorting is skipped for null lists and lists with one entry.
            if (myreportlist != null && myreportlist.size() > 1)
                Collections.sort(myreportlist, comparator);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            filllistdate();
        }

        /**
         * Orders by the raw start_time strings, larger first. The month label, though, is built
         * from create_time, so the label follows a different field than the sort order.
         */
        private Comparator<Report> comparator = new Comparator<Report>() {
            @Override
            public int compare(Report lhs, Report rhs) {
                int result = 0;
                String lstart_time = lhs.getstart_time();
                String rstart_time = rhs.getstart_time();
                result = rstart_time.compareTo(lstart_time) > 0 ? 1
                        : rstart_time.compareTo(lstart_time) == 0 ? 0 : -1;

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

        // With no reports, the progress bar and the month label are both hidden.
        if (myreportlist == null || myreportlist.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);
        }

        // The search bar is shown only when there is at least one report.
        SearchLayoutController.getInstance().setSearchLayoutVisibility(
                getWindow(), myreportlist != null && !myreportlist.isEmpty());

        if (mAdapter == null) {
            mAdapter = new StoreReportRecyclerAdapter(mContext, myreportlist, getCurrentUser().getId());
            // Note names must be set on the adapter before it is attached, because this branch
            // runs only once.
            mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);

            mRecyclerView.setEmptyView(emptyLayoutView);
            View item = LayoutInflater.from(mContext).inflate(R.layout.listitem_dowork_empty2, null);
            mRecyclerView.setFootView(item);

            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                    super.onScrolled(recyclerview, dx, dy);

                    RecyclerView.LayoutManager layoutManager = recyclerview.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                        // A visible position greater than 0 is mapped to list index position minus
                        // one, so the row at position 0 is treated as a header. Position 4, for
                        // example, reads report index 3.
                        int curpos = linearLayoutManager.findFirstVisibleItemPosition();
                        if (curpos > 0) {
                            curpos--;
                        }

                        // Positions past the last report, such as the footer row, leave the label
                        // unchanged.
                        if (curpos < myreportlist.size()) {
                            String time = myreportlist.get(curpos).getcreate_time();
                            String my_data;
                            // The month comes from characters 5 and 6 of create_time, and a
                            // leading '0' at index 5 is dropped. "03" gives the year plus "年3月",
                            // and "12" gives the year plus "年12月".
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

            // Sets the label from the first report in sorted order before any scrolling happens.
            if (myreportlist != null && myreportlist.size() > 0) {
                String time = myreportlist.get(0).getcreate_time();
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
            // The adapter gets the new list reference, because a reload replaces myreportlist
            // instead of changing it in place.
            mAdapter.setListData(myreportlist);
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

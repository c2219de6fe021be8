/*
 * Shows a list of report entries that come either from the launching intent or, for
 * multi_wait_report, from the local today-work database. When type is 1, the list is ordered
 * newest first. Before the list is shown, the latest system "task_message" messages are counted
 * per work id into reportMsgArray, which the adapter reads. A local broadcast can later replace
 * the list contents in place or close the screen. The intent extras must be read in getExras
 * before onCreate's body runs, and reportlist and reportMsgArray are shared by reference with the
 * adapter and the receiver.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ReportjlAdapter2;
import org.lanvavo.college.db.TodayWorkDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityStack;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class ReportListActivity2 extends BaseActivity {
    private TextView title, emptyview;
    private ImageButton back;
    private Button right;

    private RefreshLoadmoreLayout layout;
    private XtomListView listview;
    private ProgressBar progressbar;

    /**
     * Handed to the adapter by reference, so the receiver and later refreshes change this same
     * instance rather than reassigning it.
     */
    private ArrayList<WorkList> reportlist;
    private ReportjlAdapter2 adapter;

    private String titlestr;
    private int type;
    /**
     * When true, leaving this screen opens FirstPageActivity if no instance of it is found on the
     * activity stack.
     */
    private boolean from_widget;
	private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mReceiver;
    /**
     * When true, the list from the intent is replaced by the waiting reports loaded from
     * TodayWorkDBClient.
     */
    private boolean  multi_wait_report;
    /**
     * Maps a work id to its number of category "7" system messages; a missing key reads as 0, and
     * the adapter holds this same instance.
     */
    private SparseIntArray reportMsgArray = new SparseIntArray();
    private boolean mylist = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reportlist2);
        super.onCreate(savedInstanceState);
        // Everything below runs only when checkLoginStatus() returns false, and it relies on
        // multi_wait_report, type and reportlist already having been set by getExras.
        if(!checkLoginStatus())
        {
            if(multi_wait_report)
            {
                String user_id=getCurrentUser().getId();
                TodayWorkDBClient todayWorkDBClient= TodayWorkDBClient.get(mappContext, user_id);
                reportlist = todayWorkDBClient.select_today_waitreports(user_id);
            }
            // A non-empty list waits for the asynchronous message count before filling, while an
            // empty or null list is filled at once with no counts.
            if(reportlist!=null&&reportlist.size()>0)
            {
                // Sorting happens before the adapter exists, so the first render already shows the
                // comparator_creat order; for any other type the incoming order is kept.
                if(type==1) {
                    Collections.sort(reportlist, comparator_creat);
                }
                getreportmsgs();
            }
            else
            {
                // A null list becomes empty so that the adapter and the receiver's clear/addAll
                // always have an instance to work on.
                if(reportlist==null)
                    reportlist = new ArrayList<WorkList>();
                fill_list();
            }
            // The receiver is registered only inside the login branch; onDestroy relies on
            // broadcastManager staying null otherwise.
            IntentFilter mFilter = new IntentFilter("org.lanvavo.college.getreportlist.wait");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ArrayList<WorkList> news_list=intent.getParcelableArrayListExtra("waitreportlist");
                    // The contents are swapped inside the existing list so the adapter, which
                    // holds the same reference, only needs notifyDataSetChanged; a missing or
                    // empty list closes the screen.
                    if(news_list!=null&&!news_list.isEmpty())
                    {
                        reportlist.clear();
                        reportlist.addAll(news_list);
                        // The adapter can still be null while the message count started in
                        // onCreate has not returned.
                        if(adapter!=null)
                            adapter.notifyDataSetChanged();
                    }
                    else
                        finish();
                }
            };
            broadcastManager=LocalBroadcastManager.getInstance(this);
            broadcastManager.registerReceiver(mReceiver, mFilter);
        }
    }

    @Override
    protected void onDestroy() {
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
    }


    @Override
    protected boolean onKeyBack() {
        checkfinish();
        finish();
        return true;
    }

    /**
     * Runs before finish() on both the back key and the title back button, so a screen opened from
     * the widget does not leave the user with no FirstPageActivity.
     */
    private void checkfinish()
    {
        if(from_widget){
            if(ActivityStack.getTopActivity(FirstPageActivity.class)==null)
            {
                startActivity(new Intent(mContext,FirstPageActivity.class));
            }
        }
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        right = (Button) findViewById(R.id.button_title_right);
        title = (TextView) findViewById(R.id.text_title);
        emptyview = (TextView) findViewById(R.id.emptyview);
        layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
        listview = (XtomListView) findViewById(R.id.listview);
        listview.setEmptyView(emptyview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

    }

    @Override
    protected void getExras() {
        titlestr = mIntent.getStringExtra("titlestr");
        // May be null when the extra is absent; onCreate replaces null with an empty list.
        reportlist = mIntent.getParcelableArrayListExtra("reportlist");
        multi_wait_report = mIntent.getBooleanExtra("multi_wait_report",false);
        type=mIntent.getIntExtra("type",0);
        from_widget=mIntent.getBooleanExtra("from_widget",false);
    }

    @Override
    protected void setListener() {
        if (!isNull(titlestr)) {
            title.setText(titlestr);
        } else
            title.setText(R.string.string_report);
        right.setVisibility(View.INVISIBLE);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                checkfinish();
                finish();
            }
        });
        layout.setRefreshable(false);
        layout.setLoadmoreable(false);
        // Kept blank until fill_list sets the empty-state text, so no empty message shows while
        // messages are still loading.
        emptyview.setText("");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    /**
     * Orders entries newest first: categories "5" and "6" use create_time and all others use
     * start_time. The strings are compared lexicographically, and a null time throws
     * NullPointerException.
     */
    private Comparator<WorkList> comparator = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList o1, WorkList o2) {
            String create_time2;
            if ("5".equals(o1.category) || "6".equals(o1.category)) {
                create_time2 = o1.create_time;
            } else {
                create_time2 = o1.start_time;
            }
            String create_time1;
            if ("5".equals(o2.category) || "6".equals(o2.category)) {
                create_time1 = o2.create_time;
            } else {
                create_time1 = o2.start_time;
            }
            // Example: if o1's key is "a" and o2's is "b", then "b".compareTo("a") > 0 returns 1,
            // so o1 sorts after o2, giving descending order.
            return create_time1.compareTo(create_time2) > 0 ? 1 : create_time1.compareTo(create_time2) == 0 ? 0 : -1;
        }
    };

    /**
     * Orders entries by multi_task_id from highest to lowest; for example, ids 3 and 7 sort as 7,
     * 3.
     */
    private Comparator<WorkList> comparator2 = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList o1, WorkList o2) {
            return o2.multi_task_id > o1.multi_task_id ? 1 : o2.multi_task_id == o1.multi_task_id ? 0 : -1;
        }
    };

    /**
     * The same descending string ordering as comparator, but category "8" uses deal_time and every
     * other category uses create_time.
     */
    private Comparator<WorkList> comparator_creat = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList o1, WorkList o2) {
            String create_time2;
            if("8".equals(o1.category))
                create_time2 = o1.deal_time;
            else
                create_time2 = o1.create_time;
            String create_time1;
            if("8".equals(o2.category))
                create_time1 = o2.deal_time;
            else
                create_time1 = o2.create_time;
            return create_time1.compareTo(create_time2) > 0 ? 1 : create_time1.compareTo(create_time2) == 0 ? 0 : -1;
        }
    };

    /**
     * Creates the adapter on the first call and only notifies it afterwards, so the note names and
     * the message-count array are attached once and later changes to either list show on refresh.
     */
    private void fill_list() {
        if (adapter == null) {
            adapter = new ReportjlAdapter2(mContext, reportlist);
            // The adapter gets the live array, so counts refilled by getreportmsgs are visible
            // without passing it again.
            adapter.setreportmsgnumarray(reportMsgArray);
            ArrayList<NoteName> list = getApplicationContext()
                    .getnote_names();
            adapter.setnote_names(list);
            listview.setAdapter(adapter);

        } else
            adapter.notifyDataSetChanged();
        listview.refreshSuccess();

        listview.setLoadmoreable(false);
        progressbar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);

        // The empty view text is built by inserting report_history into the empty_rich_content
        // format string.
        String sourcestring = getResources().getString(R.string.empty_rich_content);
        String message = getString(R.string.report_history);
        String html = String.format(sourcestring, message);
        emptyview.setText(html);
    }

    /**
     * Asks RongIM for up to 200 latest SYSTEM messages from target "task_message". Both the
     * success and error callbacks end in fill_list, so the list is always shown, on error with
     * whatever counts the array already holds.
     */
    private void getreportmsgs() {
        RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onError(RongIMClient.ErrorCode arg0) {
                fill_list();
            }

            @Override
            public void onSuccess(List<Message> arg0) {
                // Cleared first so a repeated call recounts from zero instead of adding to earlier
                // totals.
                reportMsgArray.clear();
                if (arg0 != null && arg0.size() > 0) {
                    MessageContent content = null;
                    JSONObject jsonobject;
                    String workid_s;
                    int category_i;
                    String category_s;
                    int workid;
                    for(Message message:arg0)
                    {
                        content = message.getContent();
                        jsonobject=null;
                        try {
                            // Only TextMessage extras are parsed; another content type or
                            // unparsable JSON leaves jsonobject null, and that message is skipped.
                            if (content instanceof TextMessage) {
                                String extra = ((TextMessage) content).getExtra();
                                jsonobject = new JSONObject(extra);
                            }
                        }
                        catch (Exception e){}
                        if (jsonobject == null)
                            continue;
                        workid_s = BaseUtil.jsonget_str(jsonobject, "workid");
                        // A missing or non-numeric workid becomes 0, and such messages are
                        // ignored.
                        workid = 0;
                        if (workid_s != null) {
                            try {
                                workid = Integer.parseInt(workid_s);
                            } catch (NumberFormatException nfe) {
                                workid = 0;
                            }
                        }
                        if (workid == 0)
                            continue;
                        category_i = 0;
                        category_s = null;
                        // The category is read as an int first; when that yields 0, it is read as
                        // a string instead, so both numeric and quoted forms can match "7".
                        category_i = BaseUtil.jsonget_int(jsonobject, "category");
                        if (category_i != 0)
                            category_s = String.valueOf(category_i);
                        else
                            category_s = BaseUtil.jsonget_str(jsonobject, "category");
                        // Only messages whose category is "7" are counted.
                        if (!"7".equals(category_s))
                            continue;
                        // Example: two qualifying messages with workid "12" give get(12) = 0 + 1
                        // and then 1 + 1, storing 2.
                        int work_msg_num=reportMsgArray.get(workid)+1;
                        reportMsgArray.put(workid,work_msg_num);
                    }
                }
                fill_list();
            }
        };
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback);
    }

}

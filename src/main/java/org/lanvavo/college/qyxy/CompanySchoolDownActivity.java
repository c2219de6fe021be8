/*
 * Shows the current user's downloaded lessons from the LitePal store, in-progress ones first, and
 * decorates each with a study status fetched from the server. onCreate loads the lessons, sends
 * one status request with id 410, and registers for a local broadcast sent when a lesson download
 * completes. The server reply, a failed request or an empty lesson list all end in filllist, which
 * hides the progress bar and binds the adapter. A broadcast reloads the store and reuses the last
 * fetched statuses.
 */
package org.lanvavo.college.qyxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.QyxyLesson;
import org.lanvavo.college.util.MD5;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

public class CompanySchoolDownActivity extends BaseCompatActivity {

    /**
     * Lessons from the store, sorted by getLessonData. The list is replaced on each reload and
     * handed to the adapter by filllist.
     */
    private List<QyxyLesson> lessons;
    protected XRecyclerView mRecyclerView;
    private CompanySchoolDownAdapter adapter;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private ProgressBar progressbar;
    private TextView emptyview;
    private Button right;
    private ImageButton back;
    private TextView title;
    /**
     * Statuses from the last 410 reply whose data was an array. Null until then, and reapplied to
     * each reloaded lesson list by setCourseStatus.
     */
    private ArrayList<CourseStatus> courseStatuses;
    /**
     * Orders by downfinish ascending, so lessons with 0 come before those with 1, matching the
     * adapter's "正在下载" then "已完成" headers.
     */
    private Comparator<QyxyLesson> comparator_finish = new Comparator<QyxyLesson>() {
        @Override
        public int compare(QyxyLesson lhs, QyxyLesson rhs) {
            int d1 = lhs.getDownfinish();
            int d2 = rhs.getDownfinish();
            return d1 > d2 ? 1 : d2 == d1 ? 0 : -1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recyclerview);
        // Lessons are loaded before the status request because its course_id list is built from
        // them.
        getLessonData();
        // With no lessons, this calls filllist at once, which touches progressbar and emptyview,
        // so findView must already have found those views.
        getLesson_status();
        mFilter = new IntentFilter("org.lanvavo.college.FilesDown.lesson.completed");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        broadcastManager = LocalBroadcastManager.getInstance(mappContext);
        // Registered on the local broadcast manager; onDestroy unregisters this same receiver.
        broadcastManager.registerReceiver(mReceiver, mFilter);

    }

    /**
     * 更新下载中数据
     */
    private void handleEvent(Intent intent) {
        // Reloading replaces the lesson objects, so statuses are copied onto them again. The list
        // is only refreshed once the progress bar is gone, meaning filllist has already run;
        // before that, the pending 410 reply fills it.
        if ("org.lanvavo.college.FilesDown.lesson.completed".equals(intent.getAction())) {
            getLessonData();
            setCourseStatus();
            if (progressbar.getVisibility() == View.GONE) {
                filllist();
            }
        }

    }

    private void getLessonData() {
        // Matches rows whose uids text contains "m", then the user id, then a comma; for example,
        // id 12 matches uids "m12,m30,".
        lessons = LitePal.where("uids like ?", "%m" + getCurrentUser().getId() + ",%").find(QyxyLesson.class);
        // Collections.sort is stable, so reversing first keeps lessons with equal downfinish in
        // reverse query order. Example: query order A(1), B(0), C(1) becomes C, B, A, then B, C,
        // A.
        Collections.reverse(lessons);
        Collections.sort(lessons, comparator_finish);
    }

    private void getLesson_status() {
        // With nothing to ask the server about, the empty view is shown right away.
        if (lessons == null || lessons.size() == 0) {
            filllist();
            return;
        }
        int lengt = lessons.size();
        String course_id = "";
        int i = 0;
        // Joins the cids with commas and no trailing comma; for example, cids 5, 7 and 9 give
        // "5,7,9".
        for (QyxyLesson lesson : lessons) {
            if (i < lengt - 1) {
                course_id += lesson.getCid() + ",";
            } else {
                course_id += lesson.getCid();
            }
            i++;
        }
        // Seconds since the epoch; the same value is both signed and sent as timestamp.
        long timestamp = System.currentTimeMillis() / 1000L;
        String protocol = "/service/v1/getCourseStatusByID";
        String source = "YOUR_API_SECRET|service/v1/getCourseStatusByID|" + timestamp + "|v1";
        MD5 md5 = new MD5();
        // The sign is an MD5 digest of a pipe-joined string holding the protocol path without its
        // leading slash, the timestamp and the version. These must match the timestamp and version
        // sent below.
        String sign = md5.getMD5Str(source);
        HashMap<String, String> map = new HashMap<>();
        map.put("sign", sign);
        map.put("timestamp", String.valueOf(timestamp));
        map.put("version", "v1");
        map.put("course_id", course_id);
        map.put("user_id", getCurrentUser().getId());
        // This id ties the request to the 410 cases in the callback methods below.
        final int id = 410;
        String SERVER_HOST = "http://school-api.example/m";
        getDataFromServer(new HttpRequest(id, SERVER_HOST + protocol, map) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                // Wraps the reply in MResult, whose per-item parse builds a CourseStatus from each
                // JSON object.
                Object result = new MResult<CourseStatus>(json) {
                    @Override
                    public CourseStatus parse(JSONObject json) throws RequestException {
                        return new CourseStatus(json);
                    }
                };
                return result;

            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guarded so destroy still completes if either was never set.
        if (broadcastManager != null && mReceiver != null) {
            broadcastManager.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private void filllist() {
        // Hiding the progress bar here is what lets handleEvent refresh the list later.
        progressbar.setVisibility(View.GONE);
        if (lessons == null || lessons.size() == 0) {
            emptyview.setVisibility(View.VISIBLE);
        } else {
            emptyview.setVisibility(View.GONE);
            // The first call creates the adapter. Later calls hand it the new list object, because
            // getLessonData replaces lessons instead of updating it.
            if (adapter == null) {
                adapter = new CompanySchoolDownAdapter(mContext, lessons);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.setLessons(lessons);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void callBackForServerData(HttpRequest request, String json) {
        super.callBackForServerData(request, json);
        // The raw JSON is parsed again here, separately from the MResult built in the request's
        // parse.
        switch (request.getId()) {
            case 410:
                try {
                    JSONObject jsonData = new JSONObject(json);
                    int errcode = jsonData.getInt("errcode");
                    if (errcode == 0) {
                        // Statuses are replaced and the list is filled only when data is a JSON
                        // array.
                        if (jsonData.has("data") && jsonData.get("data") instanceof JSONArray) {
                            JSONArray jsonarry = jsonData.getJSONArray("data");
                            courseStatuses = new ArrayList<CourseStatus>();
                            for (int i = 0; i < jsonarry.length(); i++) {
                                // An entry that CourseStatus rejects with RequestException is
                                // skipped, and the remaining entries are still kept.
                                try {
                                    CourseStatus status = new CourseStatus(jsonarry.getJSONObject(i));
                                    courseStatuses.add(status);
                                } catch (RequestException e) {
                                    e.printStackTrace();
                                }
                            }
                            setCourseStatus();
                            filllist();
                        }
                    } else {
                        // A non-zero errcode still shows the lessons, just without fresh statuses.
                        filllist();
                    }
                } catch (JSONException e) {
                }
                break;


        }
    }

    private void setCourseStatus() {
        // Both lists must be non-empty. Each status marks only the first lesson with the same
        // course id; for example, a status for course "7" sets the lesson whose cid is "7".
        // Lessons with no matching status keep their current status.
        if (courseStatuses != null && courseStatuses.size() != 0 && lessons != null && lessons.size() != 0) {
            for (CourseStatus status : courseStatuses) {
                for (QyxyLesson lesson : lessons) {
                    if (status.getCourse_id().equals(lesson.getCid())) {
                        lesson.setStatus(status.getStatus());
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 410:
                // A failed status request still shows the local list without statuses.
                filllist();
                break;
        }
    }

    @Override
    protected void callBackForGetDataFailed(int failType, int typeId) {
        // A typeId of 410 also ends in filllist, so the progress bar does not stay up.
        switch (typeId) {
            case 410:
                filllist();
                break;
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        mRecyclerView.refreshFail();
    }

    @Override
    protected boolean onKeyBack() {
        // Returning true marks the back key as handled after finishing.
        finish();
        return true;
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
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        emptyview = (TextView) findViewById(R.id.emptyview);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        // Shows the empty-state drawable above the text.
        emptyview.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty_down_new, 0, 0);
        emptyview.setText("您还没有下载记录哟~");
        title.setText("下载");
        mRecyclerView.setEmptyView(emptyview);
        right.setVisibility(View.GONE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // The list has neither paging nor pull-to-refresh.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);
    }
}

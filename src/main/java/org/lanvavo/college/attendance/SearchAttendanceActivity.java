/*
 * Searches attendance history by a typed keyword and shows the results in a paged list. Pressing
 * search or done stores the keyword, resets current_page to 0 and sends a "refresh" request, while
 * the list's load-more callback sends "loadmore" requests for the following pages. Replies with id
 * 371 are parsed into the shared allAttendacesList, which a refresh clears and a load-more appends
 * to, and then the adapter is created or notified. After each fill, a posted check asks for the
 * next page if the last row is already on screen and the last reply added items, so a short result
 * set keeps loading until the screen scrolls. A failed load-more steps current_page back so the
 * same page is asked for again.
 */
package org.lanvavo.college.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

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
import org.lanvavo.college.entity.AttendanceInfo;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 搜索页面
 */
public class SearchAttendanceActivity extends BaseActivity implements
        OnEditorActionListener{

    private EditText exittxt;
    private ImageButton cancel_btn;
    protected String keyword;
    private XRecyclerView mRecyclerView;
    private TextView emptyview;
    private ProgressBar progressbar;
    private int current_page = 0;
    private boolean isDataAdd;
    private String entrance, workgroup_id;
    private StoreSignRecyclerAdapter mAdapter;
    private View emptyLayoutView;
    private ArrayList<AttendanceInfo> allAttendacesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and mRecyclerView is only assigned in findView,
        // so the next lines rely on the base class having called findView by then.
        setContentView(R.layout.activity_searchattendance);
        super.onCreate(savedInstanceState);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        boolean flag = false;
        // Either the search key or the done key starts a search; any other action returns false so
        // the field keeps its default handling.
        if ((event == null && actionId == EditorInfo.IME_ACTION_SEARCH)
                || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE) {
            keyword = textView.getText().toString();
            // A blank keyword only hides the keyboard and sends no request, so the current results
            // stay on screen.
            if (isNull(keyword)) {
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                flag = true;
            } else {
                // A new search restarts at page 0 and is tagged "refresh" so parseHistoryData
                // clears the previous results before adding the new ones.
                current_page = 0;
                progressbar.setVisibility(View.VISIBLE);
                getClientList(current_page, "refresh");
                mInputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                flag = true;
            }
        }
        return flag;
    }

    @Override
    protected void findView() {
        exittxt = (EditText) findViewById(R.id.exittxt);
        cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        emptyview = (TextView) findViewById(R.id.emptyview);
        emptyLayoutView = findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {
        Intent intent = mIntent;
        // The intent must carry "entry", because getClientList calls equals on it; the value "2"
        // makes each request carry workgroup_id as team_id.
        entrance = intent.getStringExtra("entry");
        workgroup_id = intent.getStringExtra("workgroup_id");
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest, BaseResult result) {

    }

    @Override
    public void callBackForServerData(HttpRequest httpRequest, String json) {
        // Only replies to requests built by getClientList, which use id 371, are parsed; any other
        // id is ignored.
        switch (httpRequest.getId()) {
            case 371:
                parseHistoryData(json, httpRequest);
                break;

            default:
                break;
        }
    }


    @Override
    public void callBackForServerFailed(HttpRequest httpRequest, BaseResult result) {
        // Only load-more failures are undone: if page 2 fails, current_page goes back to 1, so the
        // next onLoadMore asks for page 2 again; a failed refresh leaves the page at 0.
        if ("loadmore".equals(httpRequest.getDescription())) {
            current_page--;
            mRecyclerView.loadmoreComplete();
        }
    }

    @Override
    protected void callBackForGetDataFailed(int errorCode, HttpRequest httpRequest) {
        super.callBackForGetDataFailed(errorCode, httpRequest);
        // A load-more that fails on the network or the server is rolled back like a failed reply.
        callBackForServerFailed(httpRequest, null);
    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {
        // Runs after every request, so the spinner is hidden on failure too.
        progressbar.setVisibility(View.GONE);
    }

    @Override
    protected void setListener() {
        exittxt.setOnEditorActionListener(this);
        exittxt.setHint("输入工作内容搜索");
        emptyview.setText(R.string.nosearch_content);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
                finish();
            }
        });
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pulling down sends no request; it only ends the refresh animation.
                mRecyclerView.refreshSuccess();
            }

            @Override
            public void onLoadMore() {
                current_page++;
                getClientList(current_page, "loadmore");
            }
        });

        // The spinner stays hidden until the first search is sent.
        progressbar.setVisibility(View.GONE);
    }

    /**
     * 搜索
     */
    public void getClientList(int page_number, String status) {
        String url = addWebSignService("statistics/team/history");
        HashMap<String, String> map = setSignCommonData(new HashMap<String, String>(),
                "statistics/team/history");
        map.put("user_id", getCurrentUser().getId());
        // entrance must not be null here; "2" narrows the history to one team.
        if (entrance.equals("2")) {
            map.put("team_id", workgroup_id);
        }
        // The zero-based current_page is sent as "pages".
        map.put("pages", String.valueOf(page_number));
        map.put("keyword", keyword);
        // The status string becomes the request description, which parseHistoryData and
        // callBackForServerFailed read to tell a refresh from a load-more.
        getDataFromServer(new HttpRequest(371,
                url, map,
                status) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new BaseResult(json);
            }
        });
    }

    private void parseHistoryData(String data, HttpRequest httpRequest) {
        progressbar.setVisibility(View.GONE);
        try {
            JSONObject object = new JSONObject(data);
            // Any errcode other than 0 shows the reply's "data" as the message, or a fallback text
            // when it is absent.
            if (object.getInt("errcode") == 0) {
                // isDataAdd turns true only when the array has at least one element, so a refresh
                // with 0 items clears the list, disables load-more and leaves the empty view
                // showing.
                isDataAdd = false;
                if (object.has("data") && object.get("data") instanceof JSONArray) {
                    if (!httpRequest.getDescription().equals("loadmore")
                            && httpRequest.getDescription().equals("refresh")) {
                        allAttendacesList.clear();
                    }

                    JSONArray array = object.getJSONArray("data");

                    for (int i = 0; i < array.length(); i++) {
                        try {
                            // The flag is set before parsing, so an item that fails to parse is
                            // skipped but still counts as data added.
                            isDataAdd = true;
                            allAttendacesList.add(new AttendanceInfo(array.getJSONObject(i)));
                        } catch (RequestException e) {
                            e.printStackTrace();
                        }
                    }
                    // When "data" is missing or not an array, load-more keeps its previous
                    // setting.
                    mRecyclerView.setLoadingMoreEnabled(isDataAdd);
                }
            } else {
                ToastUtils.showLongToast(SearchAttendanceActivity.this,
                        object.has("data") ? object.getString("data") : "请求失败");
            }

            // The list is redrawn even after an error reply, which also ends any pending load-more
            // indicator.
            filllistdate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void filllistdate() {
        // The adapter is built once around allAttendacesList; later calls pass the same list and
        // only notify it of changes.
        if (mAdapter == null) {
            mAdapter = new StoreSignRecyclerAdapter(mContext, allAttendacesList, getCurrentUser().getId());
            mAdapter.setEntrance(entrance);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setEmptyView(emptyLayoutView);
        } else {
            mAdapter.setListData(allAttendacesList);
            mAdapter.notifyDataSetChanged();
        }
        mRecyclerView.loadmoreComplete();
        // Posting defers the check until the new rows have been laid out, so the last visible
        // position reflects them.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                isNeedGetMore();
            }
        });
    }

    private void isNeedGetMore() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
            // With 5 items, a last visible position of 4 or more counts as the end of the list;
            // position 0 and pages that added nothing never trigger a request, which ends the
            // chain.
            if (lastVisibleItemPosition > 0 && ((lastVisibleItemPosition >= allAttendacesList.size() - 1 && isDataAdd))) {
                current_page++;
                getClientList(current_page, "loadmore");
            }
        }
    }
}

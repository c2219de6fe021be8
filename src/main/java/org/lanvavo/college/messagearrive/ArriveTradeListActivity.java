/*
 * Shows a pull-to-refresh list of usage records fetched from the server for the current user, and
 * opens a detail screen when a record is tapped. getTradeList sends request 465 tagged with a
 * description. The raw response comes back through callBackForServerData into
 * parseTimesAndMoneyData, which fills the shared tradelist and then creates or refreshes the
 * adapter that holds that same list. The description "刷新" tells the parser to clear the list
 * first, so a pull to refresh replaces the rows instead of appending to them. setListener and the
 * callbacks use the views assigned in findView, so findView must run before either of them.
 */
package org.lanvavo.college.messagearrive;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.entity.Trade;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 消息到账交易列表页
 */
public class ArriveTradeListActivity extends
        BaseCompatActivity {
    private ImageButton back;// 标题栏左边按钮
    private Button right;// 标题栏右边按钮
    private TextView title;// 标题栏title

    private ArriveTradeListRecyclerAdapter adapter;
    protected XRecyclerView mRecyclerView;
    private ProgressBar progressbar;
    private TextView emptyview;
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled in place, so
     * notifyDataSetChanged is enough to show changes.
     */
    private ArrayList<EntityArriveLog> tradelist = new ArrayList<EntityArriveLog>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recyclerview);

        // Hides the divider under the title bar for this screen; the first load that follows is
        // tagged "刷新", so the parser starts from an empty list.
        View v = findViewById(R.id.title_bottom_line);
        v.setVisibility(View.GONE);

        // 获取交易列表
        getTradeList("刷新");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取交易列表
     */
    private void getTradeList(String description) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The user id and version string are the only request parameters; the description argument
        // travels with the request and comes back through r.getDescription().
        params.put("uid", getCurrentUser().getId());
        params.put("v", getVersionString());

        // Id 465 is what the callback switches below match on to route this request's data,
        // failure and completion.
        getDataFromServer(new HttpRequest(465, "http://api.example/mustarriveorder/timesrecord", params, description) {
            @Override
            public Object parse(JSONObject jo) throws RequestException {
                // Wraps the response as an MResult whose items are built with the
                // Trade(JSONObject) constructor.
                MResult t = new MResult<Trade>(jo) {
                    @Override
                    public Trade parse(JSONObject jo) throws RequestException {
                        return new Trade(jo);
                    }
                };
                return t;
            }
        });
    }

    @Override
    public void callBackForServerData(HttpRequest r, String result) {
        // Only request 465 is handled; its raw response string is parsed by parseTimesAndMoneyData
        // rather than read from the MResult wrapper.
        switch (r.getId()) {
            case 465:
                parseTimesAndMoneyData(r, result);
                break;
        }
    }

    @Override
    public void callBackForServerSucess(HttpRequest r, BaseResult s) {
        switch (r.getId()) {
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest r, BaseResult s) {
        switch (r.getId()) {
            case 465:
                // Shows the server's message from the failed result as a long toast.
                ToastUtils.showLongToast(mappContext, s.getMsg());
                break;
        }
    }

    @Override
    protected boolean onKeyBack() {
        // When the activity stack lookup finds no FirstPageActivity, one is started so back
        // navigation lands on the first page; returning true marks the back key as handled.
        if (ActivityStack.getTopActivity(FirstPageActivity.class) == null){
            startActivity(new Intent(mContext, FirstPageActivity.class));
        }
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        // Returning false leaves the menu key unhandled here.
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
        title.setText("使用记录");
        // The XRecyclerView shows emptyview itself when the list has no rows.
        mRecyclerView.setEmptyView(emptyview);
        right.setVisibility(View.GONE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Paging is turned off, so only pull-to-refresh triggers a reload, again tagged "刷新" so
        // the old rows are replaced.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                getTradeList("刷新");
            }

            @Override
            public void onLoadMore() {

            }
        });

    }

    @Override
    protected void callBeforeDataBack(HttpRequest r) {
        switch (r.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HttpRequest r) {
        switch (r.getId()) {
            case 465:
                // Hides the loading spinner once the data for request 465 is back.
                progressbar.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void noNetWork() {
        super.noNetWork();
        // Ends the pull-to-refresh indicator in its failed state after the base class has handled
        // the missing network.
        mRecyclerView.refreshFail();
    }

    /**
     * 解析交易记录数据
     */
    private void parseTimesAndMoneyData(HttpRequest r, String s) {
        try {
            JSONObject jo = new JSONObject(s);
            // errcode 0 means success; any other code shows the "data" text, or "请求失败" when that
            // key is absent, as a toast.
            if (jo.getInt("errcode") == 0) {
                // Only a refresh-tagged request stops the refresh indicator and clears the old
                // rows; a request with any other description would append to them.
                if ("刷新".equals(r.getDescription())) {
                    mRecyclerView.refreshSuccess();
                    tradelist.clear();
                }
                if (jo.has("data")) {

                    // Rows are read only when "data" is a JSON array; an object or string leaves
                    // the list as it is.
                    if (jo.get("data") instanceof JSONArray) {
                        try {
                            String json = jo.getString("data");
                            Type listType = new TypeToken<List<EntityArriveLog>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // Gson maps each array element to an EntityArriveLog; any mapping
                            // error is printed and swallowed, keeping whatever rows are already in
                            // tradelist.
                            ArrayList<EntityArriveLog> list = gson.fromJson(json, listType);
                            tradelist.addAll(list);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // With no rows the empty view is shown and an existing adapter is told to redraw,
                // which removes rows left over from before the refresh.
                if (tradelist == null || tradelist.size() == 0) {
                    emptyview.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    emptyview.setVisibility(View.GONE);

                    // The adapter is built once, on the first non-empty result, and keeps a
                    // reference to tradelist; later loads only notify it.
                    if (adapter == null) {
                        adapter = new ArriveTradeListRecyclerAdapter(mContext, tradelist);
                        adapter.setItemOnClickListener(itemonClickListener);
                        mRecyclerView.setAdapter(adapter);

                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                ToastUtils.showLongToast(this, jo.has("data") ? jo.getString("data") : "请求失败");
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; the list and views stay as they were.
            e.printStackTrace();

        }
    }

    /**
     * The adapter sets this listener on each row's status view and tags that view with its
     * EntityArriveLog, which is how the tapped record is read back from v.getTag().
     */
    private View.OnClickListener itemonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EntityArriveLog item = (EntityArriveLog) v.getTag();
            String arriveId = item.getMa_id();

            // Opens the detail screen with the record's ma_id, its sender uid and from_trade set
            // to true.
            Intent inten = new Intent(mContext, ArriveMessageDetailActivity.class);
            inten.putExtra("arrive_id", arriveId);
            inten.putExtra("send_id", item.getUid());
            inten.putExtra("from_trade",true);
            startActivity(inten);
        }

    };

}

/*
 * Shows the company's customers that need follow-up in a list and reloads it whenever a local
 * broadcast with the refresh action arrives. Loading sends request 405 to the CRM lists_all
 * service with the user id and, when known, the company id. The answer is parsed in
 * callBackForServerData, which refills followupDataList in place when errcode is 0.
 * followupDataList is the same list object handed to StoreCRMFollowUPAdapter in setListener, so
 * notifyDataSetChanged is enough to show the new rows. The receiver registered in onCreate is
 * removed in onDestroy.
 */
package org.lanvavo.college.crm;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

/**
 * 企业CRM跟进列表
 */
public class StoreCRMFollowListActivity extends BaseActivity {
    private ImageButton back;

    private TextView title;

    private ProgressBar progressbar;
    private XRecyclerView mRecyclerView;
    private View emptyLayoutView;
    private StoreCRMFollowUPAdapter mAdapter;

    /**
     * Refilled with clear and add, never replaced, because the adapter holds this same instance.
     */
    private ArrayList<CustomerFollowup> followupDataList = new ArrayList<>();
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_customer_follow_list);
        // The layout is set before super.onCreate runs, so any view lookups made during the base
        // class's onCreate find this layout's views.
        super.onCreate(savedInstanceState);

        broadcastManager = LocalBroadcastManager.getInstance(mContext);
        mFilter = new IntentFilter();
        // The same action string is checked again in onReceive before the list is reloaded.
        mFilter.addAction("org.lanvavo.college.crm.followup.fresh");//fresh list
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("org.lanvavo.college.crm.followup.fresh".equals(intent.getAction())) {
                    //可以刷新
                    getCustomerFollowList();
                }
            }
        };
        broadcastManager.registerReceiver(mReceiver, mFilter);
        // Loads the list once on creation; later loads come only from the refresh broadcast.
        getCustomerFollowList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no broadcast reaches this activity after it
        // is destroyed.
        broadcastManager.unregisterReceiver(mReceiver);
    }

    private void getCustomerFollowList() {
        String url = addCRMWebService("enterprise/customer/lists_all");
        HashMap<String, String> params = new HashMap<String, String>();
        // The company comes from the local group database for the current user. When none is
        // found, the request is sent without company_id.
        Group company = GroupListDBClient.get(mappContext).getCompany(getCurrentUser().getId());
        if (company != null) {
            params.put("company_id", company.getGroup_id());
        }
        params.put("user_id", getCurrentUser().getId());
        params.put("httptype", "crm");
        // The request carries the map returned by setCrmSignCommonData, not the raw params map.
        HashMap<String, String> httpParams = BaseUtil.setCrmSignCommonData(mappContext, params);
        // Id 405 is the case matched in callBackForServerData, where the list is read from the raw
        // response string.
        getDataFromServer(new HttpRequest(405, url, httpParams) {
            @Override
            public Object parse(JSONObject object) throws RequestException {
                return new MResult<BaseResult>(object) {
                    @Override
                    public BaseResult parse(JSONObject object) throws RequestException {
                        return new BaseResult(object);
                    }
                };
            }
        });
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        back = (ImageButton) findViewById(R.id.button_title_left);
        title = (TextView) findViewById(R.id.title_text);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
        emptyLayoutView = findViewById(R.id.empty_layout);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        title.setText(R.string.customer_followup_list);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Both paging and pull-to-refresh are turned off, so the list changes only through
        // getCustomerFollowList.
        mRecyclerView.setLoadingMoreEnabled(false);
        mRecyclerView.setPullRefreshEnabled(false);

        mAdapter = new StoreCRMFollowUPAdapter();
        // Hands over the shared list, so later in-place changes to followupDataList reach the
        // adapter.
        mAdapter.setAllDatas(followupDataList);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        // The empty view is attached only after a response arrives, so it does not show while the
        // progress bar is still loading.
        mRecyclerView.setEmptyView(emptyLayoutView);
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        // On failure the spinner is hidden and the previous rows stay as they were.
        mRecyclerView.setEmptyView(emptyLayoutView);
        progressbar.setVisibility(View.GONE);
    }

    @Override
    public void callBackForServerData(HttpRequest request, String data) {
        switch (request.getId()) {
            case 405:
                progressbar.setVisibility(View.GONE);
                mRecyclerView.setEmptyView(emptyLayoutView);
                try {
                    JSONObject object = new JSONObject(data);
                    // A missing errcode throws JSONException, which is caught below and leaves the
                    // list unchanged.
                    int errcode = object.getInt("errcode");
                    if (errcode == 0) {
                        if (object.has("data")) {
                            JSONArray dataArr = object.getJSONArray("data");
                            // The old rows are cleared only when errcode is 0 and a data array is
                            // present. Any other answer keeps what was shown before.
                            followupDataList.clear();
                            if (dataArr.length() > 0) {
                                for (int i = 0; i < dataArr.length(); i++) {
                                    // Catching per item skips one malformed entry and keeps the
                                    // others.
                                    try {
                                        CustomerFollowup customerFollowup = new CustomerFollowup(dataArr.getJSONObject(i));
                                        followupDataList.add(customerFollowup);
                                    } catch (RequestException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Called even for an empty array, so a cleared list is redrawn and the
                            // empty view can appear.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }

    }

}

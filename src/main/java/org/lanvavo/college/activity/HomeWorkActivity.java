/*
 * Lists the interaction tasks for the user passed in the userid extra, fetched from the server as
 * request 203. Each refresh, both the first in onCreate and later pull-to-refresh, replaces the
 * contents of the shared workinfos list. filllistview then either shows the empty view or binds
 * the list to a lazily created adapter. The same list object is handed to SearchDataCollect when
 * the search bar is tapped, so the search screen sees the latest loaded data.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AllWorkRecyclerAdapter;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.SearchDataCollect;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class HomeWorkActivity extends BaseCompatActivity {
    private ImageButton back;
    private ImageButton right;
    private TextView title;
	
    private View search_lay;

    private ProgressBar progressBar;
    private TextView emptyview;
    
	private XRecyclerView mRecyclerView;
	private AllWorkRecyclerAdapter mAdapter;
    /**
     * One list instance is shared by the adapter and SearchDataCollect; it is refilled in place
     * and never replaced.
     */
    private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
    
    private BroadcastReceiver mReceiver;
    private LocalBroadcastManager broadcastManager;
    private IntentFilter mFilter;
    private String daytxt;
    private String homeuserid, homeusername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setElevation(0.0F);
		// Sends the first request with type "refresh", the same type the pull-to-refresh handler
		// uses.
		getlistdata("refresh");
		
        daytxt = BaseUtil.TransData(Calendar.getInstance());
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
		// 注销广播接收器
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		// Returning true reports the key as handled after closing the screen; the title back
		// button calls this too.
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
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		search_lay = findViewById(R.id.search_lay);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		// homeuserid is sent as the uid parameter of every list request.
		homeuserid = mIntent.getStringExtra("userid");
		homeusername = mIntent.getStringExtra("username");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.task_history);
		// The empty view stays blank until the first response arrives, when callAfterDataBack sets
		// its message.
		emptyview.setText("");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
			
		// Pull-to-refresh re-runs the full list request; paging is off (loading more is disabled
		// below), so onLoadMore does nothing.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				getlistdata("refresh");
			}

			@Override
			public void onLoadMore() {
				
			}
		});
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	/**
	 * 搜索
	 * */
	private void gotoSearch() {  
		// The live list reference is stored before the search activity starts.
		SearchDataCollect.getInstance().setWorkinfos(workinfos);
		Intent intent = new Intent(this,SearchTaskActivity.class);
        startActivity(intent);
	}
	
	/**
	 * 获取任务列表
	 * */
	private void getlistdata(String type) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", getToken());
		params.put("uid", homeuserid);
		String url = addSysWebService("system_service.php?action=get_interact_task_list");
		// Id 203 routes the response to the 203 cases in the callbacks below.
		HttpRequest req = new HttpRequest(203, url, params, type) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<WorkList>(jsonObject) {
					@Override
					public WorkList parse(JSONObject json) throws RequestException {
						return new WorkList(json);
					}
				};
			}
		};
		getDataFromServer(req);
	}

	private void filllistview() {
		// Ends the pull-to-refresh header before the empty or non-empty branch runs.
		mRecyclerView.refreshSuccess();
		// On an empty result the previous adapter is notified, so rows from an earlier load are
		// removed under the empty view.
		if(workinfos == null || workinfos.size() == 0){
			emptyview.setVisibility(View.VISIBLE);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			return;
		} else {
			emptyview.setVisibility(View.INVISIBLE);
		}
		// The adapter is built once, on the first non-empty result, with the current user's id;
		// later loads only swap in the list and notify.
		if (mAdapter == null) {
			String id = getCurrentUser().getId();
			mAdapter = new AllWorkRecyclerAdapter(mContext, workinfos, null, id);
		    mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		mRecyclerView.setVisibility(View.VISIBLE);
		mRecyclerView.loadmoreComplete();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		}
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 203:
			// The progress bar is hidden and the empty message set only when isNetTasksFinished
			// reports true.
			if (isNetTasksFinished()) {
				progressBar.setVisibility(View.GONE);
				emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.task_history)));
				mRecyclerView.setVisibility(View.VISIBLE);
			}
			break;
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		switch (request.getId()) {
		case 203:
			MResult<WorkList> result2 = (MResult<WorkList>) baseResult;
			ArrayList<WorkList> objects2 = result2.getObjects();
			// Clearing and refilling in place keeps the adapter and SearchDataCollect pointing at
			// the same current data.
			workinfos.clear();
			workinfos.addAll(objects2);
			filllistview();
			break;
		}
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		switch (request.getId()) {
		case 203:
			ToastUtils.showLongToast(mContext, baseResult.getMsg());
			mRecyclerView.refreshFail();
			// Error code 172 hides the list behind the empty view; other failures show the toast
			// and keep the old rows.
			if (172 == baseResult.getError_code()) {
				emptyview.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);
			}
			break;
		}
	}
	
	@Override
	public void noNetWork() {
		super.noNetWork();
		// Stops the refresh header when no network is available, so the pull indicator does not
		// spin forever.
		mRecyclerView.refreshFail();
	}

}

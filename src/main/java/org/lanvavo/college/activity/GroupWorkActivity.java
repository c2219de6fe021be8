/*
 * Shows the task list of one work group. At creation it sends request 128 for the group's tasks,
 * and the success callback copies the results into one shared list and binds it to the
 * RecyclerView. Pull-to-refresh and a local broadcast about newly sent tasks for the same group
 * both rerun that request. The search entry passes the current list to a shared collector before
 * it opens the search screen.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.util.SparseIntArray;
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
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AllWorkRecyclerListAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.SearchDataCollect;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 工厂得任务列表
 */
public class GroupWorkActivity extends BaseCompatUIContorlActivity {

	/**
	 * This one list instance goes to the adapter and to the search collector. It is cleared and
	 * refilled in place and never replaced.
	 */
	private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
	private SparseIntArray workMsgArray = new SparseIntArray(); // 任务数缓存

	private Group groupinfo;
	/**
	 * usercode is set only when a Group parcel arrives. daytxt is computed once in onCreate, so it
	 * keeps that day's date for as long as the screen stays open.
	 */
	private String usercode, groupidstr, groupnamestr, daytxt;

	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	private AllWorkRecyclerListAdapter mAdapter;// 任务列表apdater

	private ImageButton back, right;
	private TextView title, emptyview;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupwork);
		// This is the same request that pull-to-refresh and matching broadcasts send. The type
		// string "refresh" is passed along with the request.
		getlistdata("refresh");

		// 使用Android提供的一个Calendar类来构建一个日历对象，其中包含了当前的年月日这些信息
		Calendar calendar = Calendar.getInstance();
		daytxt = BaseUtil.TransData(calendar);// 今天的日期

		// 创建广播接收器并处理相应的Action
		// 监听广播
		mFilter = new IntentFilter("org.lanvavo.college.newworksend");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// Registration goes through LocalBroadcastManager, so only in-process local broadcasts
		// arrive here. It is undone in onDestroy.
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * Only the first task in the received batch decides. If its workgroup_id equals this screen's
	 * group id, the whole list is reloaded. For example, a batch whose first item has group "7"
	 * reloads the list when groupidstr is "7". A null or empty batch does nothing.
	 */
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.newworksend".equals(intent.getAction())) {
			ArrayList<WorkList> worklist = intent
					.getParcelableArrayListExtra("sendwork");
			if (worklist != null && worklist.size() > 0) {
				WorkList workinfo = worklist.get(0);
				String recivegroupid = workinfo.workgroup_id;
				if (recivegroupid.equals(groupidstr)) {
					getlistdata("refresh");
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
		// The null check covers the case where onDestroy runs before onCreate reached
		// registration.
		if (broadcastManager != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		progressBar = null;
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		super.findView();
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		right = (ImageButton) this.findViewById(R.id.button_title_right);
		title = (TextView) this.findViewById(R.id.text_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void getExras() {
		// If there is no Group parcel, the id and name come from two plain string extras, and
		// usercode stays null.
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		if (groupinfo != null) {
			groupnamestr = groupinfo.getNickname();
			groupidstr = groupinfo.getGroup_id();
			usercode = groupinfo.getGroup_usercode();
		} else {
			groupidstr = mIntent.getStringExtra("groupidstr");
			groupnamestr = mIntent.getStringExtra("groupnamestr");
		}
	}

	@Override
	protected void setListener() {
		title.setText(R.string.task_history);
		emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),getString(R.string.task_history)));
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		
		right.setImageResource(R.drawable.title_search);
		// The title search icon is hidden; search is opened through search_lay instead.
		right.setVisibility(View.GONE);
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoSearch();
			}
		});

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {// 用于下拉刷新的listener
				getlistdata("refresh");
			}

			@Override
			public void onLoadMore() {// 用于上拉加载更多的listener
			}
		});
		// Load-more stays off because onLoadMore is empty. filllistview turns it off again after
		// every fill.
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	private void gotoSearch() {
		// The collector gets the live list, so search works on the tasks most recently loaded
		// here.
		SearchDataCollect.getInstance().setWorkinfos(workinfos);
		Intent intent = new Intent(mappContext, SearchTaskActivity.class);
		startActivity(intent);
	}

	/**
	 * The request carries the token and the group id. Id 128 links it to the callbacks below.
	 * parse wraps each returned JSON item in a WorkList through MResult.
	 */
	private void getlistdata(String type) {
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", this.getToken());
		paramsMap.put("workgroup_id", groupidstr);

		String url = addSysWebService("system_service.php?action=get_task_workgroup_list");
		HttpRequest httpRequest = new HttpRequest(128, url,
				paramsMap, type) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				MResult<WorkList> result = new MResult<WorkList>(jsonObject) {
					@Override
					public WorkList parse(JSONObject jsonObject)
							throws RequestException {
						return new WorkList(jsonObject);
					}
				};
				return result;
			}
		};
		getDataFromServer(httpRequest);
	}

	private void filllistview() {
		mRecyclerView.refreshSuccess();
		// Despite its name, is_empty_show is true when tasks exist, so the search layout is shown
		// only for a non-empty list.
		boolean is_empty_show = (workinfos != null && !workinfos.isEmpty());
		SearchLayoutController.getInstance().setSearchLayoutVisibility(
				getWindow(), is_empty_show);
		// The adapter is built once, with the current user's id and the application's note names.
		// Later fills hand it the list again and notify it of the change.
		if (mAdapter == null) {
			String uid = getCurrentUser().getId();
			mAdapter = new AllWorkRecyclerListAdapter(mContext, workinfos, null, uid);
			ArrayList<NoteName> noteNames = getApplicationContext()
					.getnote_names();
			mAdapter.setnote_names(noteNames);
			mRecyclerView.setAdapter(mAdapter);
			setListEmptyView();
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
		mRecyclerView.loadmoreComplete();
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 128: // 任务
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 128: // 任务
			// The progress bar is hidden only after every pending network task has finished, not
			// just this one.
			if (isNetTasksFinished()) {
				progressBar.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult baseResults) {
		switch (request.getId()) {
		case 128: // 任务

			ArrayList<WorkList> datas = ((MResult<WorkList>) baseResults)
					.getObjects();
			// Clearing before addAll makes each response replace the list, so repeated refreshes
			// never duplicate tasks.
			workinfos.clear();
			workinfos.addAll(datas);
			filllistview();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResults) {
		switch (request.getId()) {
		case 128: // 任务
			// The server's message is shown as a long toast.
			ToastUtils.showLongToast(mContext, baseResults.getMsg());
			if (172 == baseResults.getError_code()) {

			}
			break;
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// This ends the pull-to-refresh spinner as failed when there is no network.
		mRecyclerView.refreshFail();
	}
}

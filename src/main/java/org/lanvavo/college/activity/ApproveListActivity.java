/*
 * Shows a paged, pull-to-refresh list of approval records, either for a work group when a group id
 * is passed or for a single user. Each page request carries current_page and a tag that tells
 * refresh from load-more. The success callback replaces or extends approvelist, which the lazily
 * built adapter shares. While the screen is open, local broadcasts update one record's status or
 * drop the record the adapter holds for closing. The search entry hands the list to another
 * screen, and back returns to the first page when none is in the stack.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ApprovejlRecyclerAdapter;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.exception.RequestException;
import xtom.frame.ActivityStack;
import xtom.frame.http.HttpRequest;

/**
 * 审批历史记录
 *
 */

public class ApproveListActivity extends BaseCompatUIContorlActivity { 
	
	private ImageButton back,right;
	private TextView title,emptyview;
	private ProgressBar progressbar;
	private ApprovejlRecyclerAdapter adapter;
	private String groupid,userid,myid;
	/**
	 * The adapter is built over this same list object, so any code that changes it must then call
	 * notifyDataSetChanged to redraw.
	 */
	private ArrayList<Approve> approvelist=new ArrayList<Approve>();
	/**
	 * Zero-based page index. Refresh sets it to 0, load-more increments it before the request, and
	 * a failed load-more decrements it again.
	 */
	private int current_page=0;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Becomes true only when the intent's userid equals the logged-in user's id. In that case
	 * search is opened without a list.
	 */
	private boolean mylist=false;
	private int closeApprovePosition=-1;
	private ArrayList<NoteName> note_names;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_approvelist);
		
		myid=getCurrentUser().getId();
		if(myid.equals(userid)){
			mylist=true;
		}
		
		
		//1.获取源数据
		getApprovedata();
		
		//2.刷新数据
		getApproveList("刷新");
		
		mFilter=new IntentFilter("org.lanvavo.college.approve.deal");
		mFilter.addAction("org.lanvavo.college.approve.close");
		mReceiver=new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
				
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		note_names=getApplicationContext().getnote_names();
		
	}
	
	
	/**
	 * Sends request 221 asking for approval data past what is stored locally: the last approve id
	 * kept in preferences for this user and the latest deal time in the local approve table.
	 * Nothing is sent when no user is logged in.
	 */
	private void getApprovedata(){
		if(getCurrentUser()!=null){
			String user_id=getCurrentUser().getId();
			ApproveDBClient aClient=ApproveDBClient.get(this, user_id);
			int mid=Prefs.getInt(this, "maxapprove4_id_"+user_id);
			String deal_time=aClient.getmaxdeal_time(user_id);
			
			String webService = addSysWebService("system_service.php?action=get_approve_data_v2");
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("token", getCurrentUser().getToken());
			map.put("v",getVersionString());
			map.put("page", "0");
			map.put("approve_id", String.valueOf(mid));
			
			// A missing deal time, or one starting with 0, is sent as an empty string instead of
			// the stored value.
			if(deal_time!=null&&!deal_time.startsWith("0")){
				map.put("deal_time", deal_time);
			}else{
				map.put("deal_time", "");
			}
			
			String version="1.0";
			try {
				version=AppInfoUtil.getVersionName(getApplicationContext());
			} catch (PackageManager.NameNotFoundException e) {}
			
			// This second v entry replaces the one put above. If the package lookup fails, the
			// version sent is 1.0.
			map.put("v", version);
			
			getDataFromServer(new HttpRequest(221, webService, map) {
				@Override
				public Object parse(JSONObject jsonObjectm) throws RequestException {
					return new MResult<Approve>(jsonObjectm) {
						@Override
						public Approve parse(JSONObject jsonObject)
								throws RequestException {
							return new Approve(jsonObject);
						}
					};
				}
			});
		}
		
	}
	
	/**
	 * For the deal action, finds the first item whose id matches approve_id, sets its status and
	 * redraws. An approve_id that is not a number becomes 0, which then matches only an item whose
	 * id is 0. For the close action, removes the record the adapter holds for closing.
	 */
	private void handleEvent(Intent intent) {
		final String action = intent.getAction();
		if ("org.lanvavo.college.approve.deal".equals(action)) {
			final String approve_id=intent.getStringExtra("approve_id");
			final String approve_status=intent.getStringExtra("approve_status");
			int id=0;
			try {
				id=Integer.parseInt(approve_id);
			} catch (NumberFormatException e) {}
			
			if(approvelist!=null&&approvelist.size()>0){
				for (final Approve item : approvelist) {
					if(item.id==id){
						item.setapprove_status(approve_status);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}else if("org.lanvavo.college.approve.close".equals(action)){
			
			final Approve myAp=adapter==null?null:adapter.getCloseApprove();
			if(myAp!=null){
				approvelist.remove(myAp);
				adapter.notifyDataSetChanged();
				// Search stays visible only while the list still has items, so removing the last
				// one hides it.
				SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(),approvelist != null&& !approvelist.isEmpty());
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// The receiver was registered on the application-context manager in onCreate, so it must
		// be removed here or it would keep receiving broadcasts after the screen is gone.
		if(mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	
	//刷新数据
	private void getApproveList(final String a) {
		// A non-empty groupid selects the work group list (request 216); otherwise the list for
		// userid is fetched (request 217). The tag a is kept on the request and read back in the
		// callbacks.
		if(!isNull(groupid)){
			getGroupApproveList(a);
		}else{
			getUserApproveList(a);
		}
	}

	//获取部门审批列表 
	private void getGroupApproveList(final String a) {
		final String webService = addSysWebService("system_service.php?action=get_workgroup_approve_list_v2");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", getToken());
		map.put("v",getVersionString());
		map.put("workgroup_id", groupid);
		map.put("page", String.valueOf(current_page));
		// keyword is sent empty, so the request asks for the unfiltered page.
		map.put("keyword", "");
		getDataFromServer(new HttpRequest(216, webService,map,a) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<Approve>(jsonObject) {
					@Override
					public Approve parse(JSONObject jsonObject)
							throws RequestException {
						return new Approve(jsonObject);
					}
				};
			}
		});
	} 
	
	//获取个人审批列表 
	private void getUserApproveList(final String a) {
		final String webService = addSysWebService("system_service.php?action=get_user_approve_list_v2");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", getToken());
		map.put("v",getVersionString());
		map.put("user_id", userid);
		map.put("page", String.valueOf(current_page));
		map.put("keyword", "");
		getDataFromServer(new HttpRequest(217, webService,map,a) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<Approve>(jsonObject) {
					@Override
					public Approve parse(JSONObject jsonObject)
							throws RequestException {
						return new Approve(jsonObject);
					}
				};
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 221:{
				((MResult<Approve>)result).getObjects();
			}
			break;
		case 216:
		case 217: {
			final ArrayList<Approve> datalist=((MResult<Approve>)result).getObjects();
			// Refresh replaces the whole list with page 0. Load-more appends a non-empty page,
			// while an empty page turns further load-more off. Example: pages of 10, 10 and then 0
			// items leave 20 shown and loading disabled.
			if("刷新".equals(request.getDescription())){
				mRecyclerView.refreshSuccess();
				approvelist.clear();
				approvelist.addAll(datalist);
			}
			
			if("加载更多".equals(request.getDescription())){
				mRecyclerView.loadmoreComplete();
				if(datalist.size()>0){
					approvelist.addAll(datalist);
				}else{
					mRecyclerView.setLoadingMoreEnabled(false);
				}
			}
			
			//如果数据为空搜索功能不可用
			SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(),approvelist != null && !approvelist.isEmpty());
			
			// The adapter is created on the first successful page only, with the shared list and
			// note names, and the empty view is attached then. Later pages just notify it.
			if (adapter == null) {
				adapter = new ApprovejlRecyclerAdapter(mContext, approvelist,myid);
				adapter.setnote_names(note_names);
				mRecyclerView.setAdapter(adapter);
				setListEmptyView();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
		break;

		default:
			break;
		}
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 216:
		case 217:
			// Each failure ends its own list animation. A failed load-more steps current_page back
			// so the next attempt asks for the same page: if page 3 fails, the index returns to 2
			// and the next scroll requests 3 again.
			if("刷新".equals(request.getDescription())){
				mRecyclerView.refreshFail();
			}
			if("加载更多".equals(request.getDescription())){
				mRecyclerView.loadmoreComplete();
				current_page--;
			}
			ToastUtils.showLongToast(mappContext,result.getMsg());
			break;

		default:
			break;
		}
	}
	

	@Override
	protected boolean onKeyBack() {
		//back back to forstpage
		if(ActivityStack.getTopActivity(FirstPageActivity.class)==null){	
			startActivity(new Intent(mContext, FirstPageActivity.class));
			finish();
		}else{
			finish();
		}
		return true;
	}
	
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		super.findView();
		
		findViewById(R.id.searchlayall).setBackgroundColor(Color.parseColor("#F8F8F8"));
		
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		emptyview= (TextView) findViewById(R.id.emptyview);
		progressbar= (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// Either extra may be absent. groupid decides which list is loaded, and userid decides
		// mylist and the user list request.
		groupid=mIntent.getStringExtra("groupid");
		userid=mIntent.getStringExtra("userid");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.approve_history);
		right.setVisibility(View.GONE);
		
		// search_lay and mRecyclerView are not declared here; they come from the base activity.
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			
			@Override
			public void onRefresh() {
				current_page=0;
				getApproveList("刷新");
			}
			
			@Override
			public void onLoadMore() {
				current_page++;
				getApproveList("加载更多");
			}
		});
		
		// The empty view starts blank and only gets its message after the first list response, so
		// no empty notice flashes while loading.
		emptyview.setText("");
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 216:
		case 217:
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 216:
		case 217:
			
			progressbar.setVisibility(View.GONE);
			emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),getString(R.string.approve_history)));
			
			break;

		default:
			break;
		}
	}
	
	private void gotoSearch() {
		Intent intent=new Intent(mappContext,SearchApproveActivity.class);
		// For the user's own list a null extra is sent. For another user's list or a group's list,
		// the current items are handed over as parcelables.
		intent.putParcelableArrayListExtra("approvelist", mylist?null:approvelist);
		startActivity(intent);
	}
	
	/**
	 * Reads records for the current user through select_nodel off the main thread and reverses
	 * them when there are two or more. It then builds or refreshes the adapter on the main thread,
	 * calling setnotshowread(true) on a new one.
	 */
	private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			
			log_w("LoadWorkListTask  doInBackground");
			String getUserId = getCurrentUser().getId();
			ApproveDBClient aDBClient = ApproveDBClient.get(mappContext,getUserId);
			// Assigns a new list object to approvelist rather than filling the existing one.
			approvelist=aDBClient.select_nodel(getUserId);
			if(approvelist!=null&&approvelist.size()>1){
				Collections.reverse(approvelist);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content),getString(R.string.approve_history)));
			progressbar.setVisibility(View.GONE);
			if (adapter == null) {
				adapter = new ApprovejlRecyclerAdapter(mContext, approvelist,myid);
				adapter.setnote_names(note_names);
				adapter.setnotshowread(true);
				mRecyclerView.setAdapter(adapter);
				setListEmptyView();
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void noNetWork() {
		super.noNetWork();
		// Without a network the refresh indicator is ended as failed so that it stops.
		mRecyclerView.refreshFail();
	}

}

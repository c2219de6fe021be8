/*
 * Shows the teams near the user's stored position, one page at a time, and lets the user join one
 * of them. onCreate either starts a location fix, whose "org.lanvavo.college.location" broadcast
 * then triggers the search, or searches at once. searchteam sends request 97 tagged "刷新" (refresh)
 * or "加载更多" (load more), and callBackForServerSucess either replaces or appends the teams and
 * decides whether more pages can be loaded. Tapping a team's join control opens a confirm dialog;
 * confirming sends request 81. When that succeeds, joinTeamType is stored as "1", every activity
 * on the stack is finished and the first page opens.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TeamListAdapter;
import org.lanvavo.college.entity.SimpleTeamInfo;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 加入团队
 * */
public class JoinTeamActivity2 extends BaseActivity {

	private TextView title,skip,emptyview;// 头部title，跳过，空视图
	private ImageButton back;// 头部返回按钮
	private Button createteam;// 创建团队
	private ProgressBar progressBar;// 进度条
	private RefreshLoadmoreLayout layout;// 刷新控件
	private XtomListView mListView;// 列表

	private TeamListAdapter mAdapter;// 适配器
	/**
	 * Backing list that the adapter displays: a refresh clears and refills it, and a load-more
	 * appends to it.
	 */
	private ArrayList<SimpleTeamInfo> teamlists = new ArrayList<SimpleTeamInfo>();

	/**
	 * Comes from the "notiaoguo" extra and defaults to false, so the skip bar stays visible unless
	 * the caller passes true.
	 */
	private boolean notiaoguo;// 是否隐藏跳过栏，默认是显示
	private String userId;// 登录用户
	private SimpleTeamInfo sel_team;// 选择的团队

	private AlertDialog dlg;// 对话框
	private boolean mloc_ing;
	private boolean mloc_fail = false;

	private RelativeLayout tiao_rel,// 跳过栏
			search_rel;

	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private String teamId, teamName;
	/**
	 * Set when the location receiver is registered. onDestroy reads it to decide whether to
	 * unregister, and the permission callback reads it to avoid registering twice.
	 */
	private boolean broadcastreg = false;// 是否注册广播
	/**
	 * Page index sent to the server: a refresh resets it to 0 and each load-more adds one before
	 * the request is sent.
	 */
	private int current_page = 0;// 当前页（搜索周边的团队）

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_jointeam2);
		super.onCreate(savedInstanceState);
		// True only when the permission was already granted and nowgetlocation reported that a fix
		// was started.
		boolean flag = false;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Permission is not granted
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 100);
		}else{
			flag = getApplicationContext().nowgetlocation();
		}
		// When permission was just requested, flag stays false, so no receiver is registered here.
		// The receiver for the location fix started in onRequestPermissionsResult is registered
		// there, and the immediate search below runs meanwhile.
		if(flag){
			registerLocationReceiver();
		}else{
			searchteam("刷新");
		}
	}

	/**
	 * The receiver is registered only here, and broadcastreg is set so that the registration
	 * happens once and is undone in onDestroy.
	 */
	private void registerLocationReceiver() {
		mFilter = new IntentFilter("org.lanvavo.college.location");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context content, Intent intent) {
				handleEvent(intent);
			}
		};
		registerReceiver(mReceiver, mFilter);
		broadcastreg = true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
		if(requestCode == 100){
			if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Starts a fix now that access is granted, but registers the receiver only if
				// onCreate has not done so already.
				if (getApplicationContext().nowgetlocation() && !broadcastreg) {
					registerLocationReceiver();
				}
			} else {
				ToastUtils.showToastRes(mappContext, R.string.disable_location);
				mloc_fail = true;
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws IllegalArgumentException, so
		// the flag guards the call.
		if (broadcastreg) {
			unregisterReceiver(mReceiver);
		}
		dlg = null;
		super.onDestroy();
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.location".equals(intent.getAction())) {
			// The page is searched after the fix. On failure mloc_fail is set and the search uses
			// whatever position is already stored.
			mloc_ing = false;
			if (intent.getBooleanExtra("success", false)){
				searchteam("刷新");
			}else{
				mloc_fail = true;
				searchteam("刷新");
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest mHttpRequest,
			BaseResult result) {
		switch (mHttpRequest.getId()) {
		case 81:// 加入团队（回调）
			Prefs.setPref(mContext, "joinTeamType", "1");
			ActivityStack.finishAll();
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
			break;
		case 97://搜索周围团队（回调）
			ArrayList<SimpleTeamInfo> objs = ((MResult<SimpleTeamInfo>) result).getObjects();
			// The description is the searchType given to searchteam, which tells a refresh
			// response apart from a load-more response.
			if ("刷新".equals(mHttpRequest.getDescription())) {
				layout.refreshSuccess();
				// A refresh replaces the whole list. The adapter is created or notified further
				// down.
				teamlists.clear();
				teamlists.addAll(objs);
			}
			if ("加载更多".equals(mHttpRequest.getDescription())) {
				layout.loadmoreSuccess();
				mListView.loadmoreDone();
				// An empty load-more page means the server has run out of teams, so the layout
				// stops offering load-more.
				if (objs.size() > 0) {
					teamlists.addAll(objs);
					mAdapter.notifyDataSetChanged();
				} else {
					layout.setLoadmoreable(false);
				}
			}
			// A full page suggests there may be more. For example, with a system page size of 20,
			// a page of 20 keeps load-more on, while a page of 7 shows "no more".
			if (objs.size() >= getSysInitInfo().getSys_pagesize()) {
				mListView.showLoadmore();
				mListView.setLoadmoreable(true);
			} else {
				mListView.showNoMore();
				mListView.setLoadmoreable(false);
			}
			// The empty view replaces the list whenever no teams are held, whether after a refresh
			// or on the first load.
			if (teamlists.size() == 0) {
				emptyview.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				emptyview.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				// The adapter is created on the first non-empty result and given the join click
				// listener. Later results only notify it.
				if (mAdapter == null) {
					mAdapter = new TeamListAdapter(mContext, teamlists,
							mListView);
					mListView.setAdapter(mAdapter);
					mAdapter.setaddLisener(addlisListener);
				}else{
					mAdapter.notifyDataSetChanged();
				}
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest mHttpRequest,
			BaseResult result) {
		switch (mHttpRequest.getId()) {
		// Both requests report a failure the same way, as a long toast with the server's message.
		case 81:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 97:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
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
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		createteam = (Button) findViewById(R.id.button_title_right);
		skip = (TextView) findViewById(R.id.skip);
		search_rel = (RelativeLayout) findViewById(R.id.search_rel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		tiao_rel = (RelativeLayout) findViewById(R.id.tiao_rel);
	}

	@Override
	protected void getExras() {
		userId = Prefs.getPref(mContext, "userId");
		notiaoguo = mIntent.getBooleanExtra("notiaoguo", false);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.join_team);
		createteam.setText(R.string.create);
		createteam.setTextColor(0xff88d6d9);
		createteam.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CreatTeamNameActivity.class);
				startActivity(intent);
			}
		});
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_rel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,SearchTeamActivity.class);
				startActivity(intent);
			}
		});
		skip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Skip stores joinTeamType "0" and opens the first page without joining any team.
				Prefs.setPref(mContext, "joinTeamType", "0");
				Intent intent = new Intent(JoinTeamActivity2.this,FirstPageActivity.class);
				startActivity(intent);
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout arg0) {
				// A pull refresh starts again from page 0. A load-more asks for the next page, so
				// two load-mores after a refresh send pages 1 and 2.
				current_page = 0;
				searchteam("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout arg0) {
				current_page ++;
				searchteam("加载更多");
			}
		});
		// The layout's own load-more and pull-refresh are switched off. Paging is driven by
		// mListView's load-more listener below and by setLoadmoreable in the result callback.
		layout.setLoadmoreable(false);
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page++;
				searchteam("加载更多");
			}
		});
		layout.setRefreshable(false);
		emptyview.setText(R.string.nofujin_team);
		if (notiaoguo) {
			tiao_rel.setVisibility(View.GONE);
		}
	}

	/**
	 * 加入团队
	 * */
	public void jointeam(SimpleTeamInfo team) {
		teamId = team.getId();
		teamName = team.getTeam_name();
		String url = addSysWebService("system_service.php?action=join_team");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("tid", team.getId());
		// Request id 81 routes the reply to the join branches of the callbacks. Only the plain
		// status and message are parsed.
		HttpRequest mHttpRequest = new HttpRequest(81, url, params) {
			@Override
			public BaseResult parse(JSONObject jsonObj) throws RequestException {
				return new BaseResult(jsonObj);
			}
		};
		getDataFromServer(mHttpRequest);
	}
	
	/**
	 * 搜索周边团队
	 * */
	public void searchteam(String searchType) {
		// Without a stored position no request is sent, and the spinner is hidden so the screen is
		// not left loading.
		if (getPosition() == null){
			progressBar.setVisibility(View.GONE);
		}else{
			String searchurl = addSysWebService("system_service.php?action=get_nearteam_list");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", getToken());
			map.put("lng", getPosition().getLng());
			map.put("lat", getPosition().getLat());
			map.put("page", String.valueOf(current_page));
			// Id 97 and the searchType description are read back in callBackForServerSucess. The
			// reply is parsed into a list of SimpleTeamInfo.
			HttpRequest mHttpRequest = new HttpRequest(97, searchurl, map,searchType) {
				public Object parse(JSONObject jsonObj) throws RequestException {
					return new MResult<SimpleTeamInfo>(jsonObj) {
						public SimpleTeamInfo parse(JSONObject jsonObj)
								throws RequestException {
							return new SimpleTeamInfo(jsonObj);
						}
					};
				}
			};
			getDataFromServer(mHttpRequest);
		}
	}

	/**
	 * The adapter attaches this listener to each row's join control, and the clicked view's tag
	 * must hold that row's SimpleTeamInfo.
	 */
	private OnClickListener addlisListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			sel_team = (SimpleTeamInfo) v.getTag();
			adddialog();
		}
	};

	//确定加入对话框
	protected void adddialog() {
		// The custom layout is set on the window after show(), so it replaces the content the
		// dialog installs when it is shown.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		title.setText("确定加入");
		msg.setText(R.string.dialog_addteam);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// Joins the team that was recorded in sel_team when the row was tapped.
				jointeam(sel_team);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest mHttpRequest) {
		switch (mHttpRequest.getId()) {
		case 81:
			// A blocking progress dialog covers only the join request. callAfterDataBack cancels
			// it whatever the outcome.
			showProgressDialog(R.string.jointeaming);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest mHttpRequest) {
		switch (mHttpRequest.getId()) {
		case 81:
			cancelProgressDialog();
			break;
		case 97:
			// After any team-search response, the spinner gives way to the list layout.
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}
}

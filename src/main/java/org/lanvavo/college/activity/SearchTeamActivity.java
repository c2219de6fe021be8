/*
 * Searches teams on the server by keyword with paged results, and lets the user join one. Request
 * 80 fetches one page of teams for keyword and current_page; the description "刷新" replaces
 * teamlists, and "加载更多" appends to it. Tapping a row's add button stores that team in sel_team and
 * opens a confirm dialog, whose OK sends request 81. A successful join saves joinTeamType,
 * finishes every activity on ActivityStack and opens FirstPageActivity.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TeamListAdapter2;
import org.lanvavo.college.entity.SimpleTeamInfo;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 类名称：SearchTeamActivity 类描述：查询团队activity
 * 
 */
public class SearchTeamActivity extends BaseActivity implements
		TextView.OnEditorActionListener {
	private EditText exittxt;// 搜索框
	private ImageButton search_btn;// 搜索按钮

	private ProgressBar progressBar;

	private RefreshLoadmoreLayout layout;
	private XtomListView mListView;
	private TextView emptyview;
	/**
	 * Zero-based page sent with each list request. It is reset to 0 for a new keyword, raised
	 * before each load-more and lowered again when that load fails, so a retry asks for the same
	 * page.
	 */
	private int current_page = 0;
	private String keyword;

	private TeamListAdapter2 mAdapter;
	private ArrayList<SimpleTeamInfo> teamlists = new ArrayList<SimpleTeamInfo>();

	private AlertDialog dlg;
	private SimpleTeamInfo sel_team;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchteam);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		dlg = null;
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		// Only the join request shows a blocking dialog; the list search uses progressBar instead,
		// which callAfterDataBack hides.
		case 81:
			showProgressDialog(R.string.jointeaming);
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 80:
			progressBar.setVisibility(View.GONE);
			break;
		case 81:
			cancelProgressDialog();
			break;
		}

	}

	@Override
	protected boolean onKeyBack() {
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		search_btn = (ImageButton) findViewById(R.id.search_cancel);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		mListView.setEmptyView(emptyview);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button reuses the keyboard path with a search action; the null event is
				// never read there.
				onEditorAction(exittxt,EditorInfo.IME_ACTION_SEARCH, null);
			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {
				current_page++;
				searchteam("加载更多");
			}
		});
		// The layout's load-more and pull refresh are both switched off, so paging is driven by
		// the list's own footer listener.
		layout.setLoadmoreable(false);
		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page++;
				searchteam("加载更多");
			}
		});
		layout.setRefreshable(false);
		exittxt.setOnEditorActionListener(this);
		emptyview.setText(R.string.nosearch_team);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(
						exittxt.getWindowToken(), 0);
				exittxt.setText("");
				return true;
			} else {
				// A new keyword starts over at page 0, and its result replaces the list.
				current_page = 0;
				progressBar.setVisibility(View.VISIBLE);
				searchteam("刷新");
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				return true;
			}
		}
		return false;
	}

	/**
	 * 方法名称：cancelsearch
	 * 
	 * 方法描述：取消查询
	 */
	private void cancelsearch() {
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		exittxt.setText("");
		if (keyword != null)
			keyword = null;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 80:
			ArrayList<SimpleTeamInfo> objs = ((MResult<SimpleTeamInfo>) result)
					.getObjects();// 一页
			// The request description tells a fresh search from an appended page.
			if ("刷新".equals(request.getDescription())) {
				layout.refreshSuccess();
				teamlists.clear();
				teamlists.addAll(objs);
				if (mAdapter != null)
					mAdapter.notifyDataSetChanged();
			}
			if ("加载更多".equals(request.getDescription())) {
				layout.loadmoreSuccess();
				mListView.finishLoadmore();
				// An empty page turns off further loading on the layout.
				int add_size = objs.size();
				if (add_size > 0) {
					teamlists.addAll(objs);
					mAdapter.notifyDataSetChanged();
				} else
					layout.setLoadmoreable(false);
			}
			// A full page means more may follow. Example: with a system page size of 20, a page of
			// 20 keeps the load-more footer, while a page of 7 hides it.
			if (objs.size() >= getSysInitInfo().getSys_pagesize()) {
				mListView.showLoadmoreFooter();
				mListView.setLoadmoreable(true);
			} else {
				mListView.hideLoadmoreFooter();
				mListView.setLoadmoreable(false);
			}
			if (teamlists.size() != 0) {
				// The adapter is created only once some team has been found, so an empty first
				// search leaves just the empty view visible.
				if (mAdapter == null) {
					mAdapter = new TeamListAdapter2(mContext, teamlists,
							mListView);
					mListView.setAdapter(mAdapter);
					mAdapter.setaddLisener(addlisListener);
				} else {
					mAdapter.notifyDataSetChanged();
				}
			} 
			break;
		case 81:
			Prefs.putString(mContext, "joinTeamType", "1");
			ActivityStack.finishAll();
			startActivity(new Intent(mContext, FirstPageActivity.class));
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 80:
			if ("加载更多".equals(request.getDescription())) {
				// Undo the page step so that the next load-more asks for the same page again.
				current_page--;
				mListView.finishLoadmore();
			}
			ToastUtils.showLongToast(mappContext,
					result.getMsg());
			break;
		case 81:
			ToastUtils.showLongToast(mappContext,
					result.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorCode, HttpRequest request) {
		// Network-level failures get the same page rollback as server-reported ones before the
		// base handling runs.
		if (request.getId() == 80 && "加载更多".equals(request.getDescription())) {
			current_page--;
			mListView.finishLoadmore();
		}
		super.callBackForGetDataFailed(errorCode, request);
	}

	private View.OnClickListener addlisListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each add button carries its team in the view tag; the team is held in sel_team until
			// the dialog's OK is pressed.
			sel_team = (SimpleTeamInfo) v.getTag();
			adddialog();
		}
	};


	public void jointeam(SimpleTeamInfo mteam) {
		String url = addSysWebService("system_service.php?action=join_team");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("tid", mteam.getId());
		// The join result only needs success or failure, so a plain BaseResult is parsed.
		HttpRequest mreq = new HttpRequest(81, url, params) {
			@Override
			public BaseResult parse(JSONObject content)
					throws RequestException {
				return new BaseResult(content);
			}
		};
		getDataFromServer(mreq);
	}

	/**
	 * 方法名称：searchteam
	 * 
	 * 方法描述：查询团队
	 */
	public void searchteam(String description) {
		// Nothing is sent while keyword is blank.
		if (!isNull(keyword)) {
			String url = addSysWebService("system_service.php?action=get_team_list");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getToken());
			params.put("keyword", keyword);
			params.put("page", String.valueOf(current_page));

			HttpRequest mreq = new HttpRequest(80, url, params,
					description) {
				@Override
				public Object parse(JSONObject content)
						throws RequestException {
					// Each JSON object in the returned list becomes a SimpleTeamInfo.
					return new MResult<SimpleTeamInfo>(content) {
						@Override
						public SimpleTeamInfo parse(JSONObject object)
								throws RequestException {
							return new SimpleTeamInfo(object);
						}
					};
				}
			};
			getDataFromServer(mreq);
		}
	}

	/**
	 * 方法名称：adddialog
	 * 
	 * 方法描述：最上层用户点击加入团队
	 */
	protected void adddialog() {
		// A new dialog is built on each tap and kept in dlg so that its buttons can dismiss it.
		dlg = new AlertDialog.Builder(this).create();

		// The dialog is shown before its window content is replaced, so the custom layout takes
		// the place of the default alert layout.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);// 设置窗口弹出动画
		// 设置窗口的内容页面
		window.setContentView(R.layout.dialog_my);
		TextView ldt_title = (TextView) window.findViewById(R.id.title);
		TextView ldt_msg = (TextView) window.findViewById(R.id.msg);
		ldt_title.setText("确定加入");
		ldt_msg.setText(R.string.dialog_addteam);

		TextView cancel_btn = (TextView) window.findViewById(R.id.cancel);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView ok_btn = (TextView) window.findViewById(R.id.ok);
		ok_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jointeam(sel_team);
			}
		});
	}

}

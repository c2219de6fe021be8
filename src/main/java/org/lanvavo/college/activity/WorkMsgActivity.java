/*
 * Lists the user's task messages in pages, with pull-to-refresh, load-more from the list footer,
 * and an empty-state label. When the screen opens, it clears one of two saved unread counters,
 * chosen by the guanmsg intent extra. On its first resume it sends a local broadcast announcing
 * that the messages have been read. getMsgList sends request 161 tagged with a refresh or
 * load-more description. The success and failure callbacks merge each page into noticeList, which
 * the adapter shares, and then decide whether the footer and the empty view are shown. The back
 * key opens FirstPageActivity if no instance of it is on the activity stack.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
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
import org.lanvavo.college.adapter.WorkMsgAdapter;
import org.lanvavo.college.entity.WorkMsg;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class WorkMsgActivity extends BaseActivity {

	private ImageButton back;
	private Button right;
	private ProgressBar progressbar;
	private TextView title;
	private TextView emptyview;
	private RefreshLoadmoreLayout layout;
	private XtomListView listview;
	private WorkMsgAdapter adapter;

	private ArrayList<WorkMsg> noticeList = new ArrayList<WorkMsg>();

	private int current_page = 0;
	/**
	 * Read from the intent, defaulting to false; it picks which unread counter onCreate resets.
	 */
	private boolean guanmsg;
	private LocalBroadcastManager broadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_workmsg);
		super.onCreate(savedInstanceState);
		getMsgList("刷新");
		// true zeroes follow_message_num and false zeroes do_message_num; the other counter is
		// left as it was.
		if (guanmsg) {
			Prefs.saveInt(this, "follow_message_num", 0);
		} else {
			Prefs.saveInt(this, "do_message_num", 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is null only on the first resume, so the read broadcast goes out once per
		// instance, not on every return to the screen.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(this);
			Intent msgintent = new Intent("org.lanvavo.college.workmsg.read");
			broadcastManager.sendBroadcast(msgintent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void getMsgList(String description) {
		getAllMsgList(description);
	}

	// request id 161: task message list
	private void getAllMsgList(String description) {
		String url = addSysWebService("system_service.php?action=get_task_message_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// Only the token and page are sent, so the list covers all of the user's task messages
		// rather than those of a single task.
		params.put("page", String.valueOf(current_page));
		getDataFromServer(new HttpRequest(161, url,
				params, description) {

			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<WorkMsg>(jsonObject) {

					@Override
					public WorkMsg parse(JSONObject jsonObject)
							throws RequestException {
						return new WorkMsg(jsonObject);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 148:
		case 149:
		case 161:
			ArrayList<WorkMsg> tmplist = ((MResult<WorkMsg>) baseResult)
					.getObjects();

			// A refresh replaces the list, and a load-more appends to it; the two description
			// strings must match the ones passed in setListener and onCreate.
			if ("刷新".equals(httpRequest.getDescription())) {
				layout.refreshSuccess();
				noticeList.clear();
				noticeList.addAll(tmplist);
			}
			if ("加载更多".equals(httpRequest.getDescription())) {
				layout.loadmoreSuccess();
				listview.stopLoadmore();
				if (tmplist.size() > 0) {
					noticeList.addAll(tmplist);
				} else {
					// Switches off the layout's load-more, which setListener already disabled, so
					// in practice the list footer decides.
					layout.setLoadmoreable(false);
				}
			}
			// With a page size of 10, a page of 10 messages shows the footer; a page of 4 hides it
			// and stops further load-more.
			if (tmplist.size() >= getSysInitInfo().getSys_pagesize()) {
				listview.showLoadmoreFooter();
				listview.setLoadmoreable(true);
			} else {
				listview.hideLoadmoreFooter();
				listview.setLoadmoreable(false);
			}
			// The empty label shows only when the combined list is empty, not merely when the
			// latest page is.
			if (noticeList.size() == 0) {
				emptyview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			} else {
				emptyview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				if (adapter == null) {
					// The adapter keeps a reference to noticeList, so later pages only need
					// notifyDataSetChanged.
					adapter = new WorkMsgAdapter(mContext, noticeList,listview);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 148:
		case 149:
		case 161:
			if ("刷新".equals(httpRequest.getDescription())) {
				layout.refreshFailed();
			}
			if ("加载更多".equals(httpRequest.getDescription())) {
				layout.loadmoreFailed();
				listview.stopLoadmore();
			}
			ToastUtils.showLongToast(mappContext, baseResult.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		// Keeps a screen behind this one when it was opened on its own: FirstPageActivity is
		// started before finishing if the stack has none.
		if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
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
		emptyview = (TextView) findViewById(R.id.emptyview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		guanmsg = mIntent.getBooleanExtra("guanmsg", false);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.doworkmessage);
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout arg0) {
				current_page = 0;
				getMsgList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout arg0) {
				current_page++;
				getMsgList("加载更多");
			}

		});
		// Load-more is driven by the list view's footer listener, not by the layout.
		layout.setLoadmoreable(false);
		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page++;
				getMsgList("加载更多");
			}
		});
		emptyview.setText(R.string.noteam_notice);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 148:
		case 149:
		case 161:
			// Hides the empty label while a request is in flight; the success callback decides
			// whether to show it again.
			emptyview.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 148:
		case 149:
		case 161:
			progressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Ends the layout's refresh state when there is no network, so the pull indicator does not
		// stay stuck.
		layout.refreshFailed();
	}
}

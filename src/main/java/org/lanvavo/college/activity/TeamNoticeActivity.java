/*
 * Lists the team notices page by page from the server and lets the user agree to or ignore each
 * join request. Two requests share the base class's callbacks and are told apart by id: 270
 * fetches a page, 272 answers a notice. The request's description carries either the mode of the
 * page request ("刷新" replaces the list, "加载更多" appends) or the chosen status of the answer, so the
 * callbacks recover it from the request. current_page is the shared page counter that refresh,
 * load-more and failure handling keep in step, and the protected members let a subclass reuse the
 * screen.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TeamNoticeListAdapter;
import org.lanvavo.college.entity.Notice;
import org.lanvavo.college.entity.NoticeId;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 团队通知: requests to join the user's teams, agreed or ignored here, and other team notices.
 * SystemNoticeActivity reuses this screen with its own list.
 */
public class TeamNoticeActivity extends BaseActivity {
	private TextView title;
	private ImageButton back;
	protected ProgressBar progressbar;
	protected RefreshLoadmoreLayout layout;
	protected XtomListView listview;
	/**
	 * 0-based page sent with each list request; reset to 0 on refresh, raised before each
	 * load-more and lowered again when a load-more fails.
	 */
	protected int current_page = 0;

	private ArrayList<Notice> noticeList = new ArrayList<Notice>();
	private TeamNoticeListAdapter adapter;
	/**
	 * The notice whose answer is in flight; set by dealNotice and updated when request 272
	 * succeeds. A second tap before the reply replaces it.
	 */
	private Notice sel_notice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_teamnotice);
		super.onCreate(savedInstanceState);
		// Opening the screen counts as reading the notices, so the stored badge count and the chat
		// SDK's unread state are cleared before the first page loads.
		clearNoticeCache();
		getNoticeList("刷新");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sent on each resume so receivers of this local action can refresh their unread counts.
		sendNoticeReadBroadcast();
	}

	protected void setActivityTitle(String text) {
		title.setText(text);
	}

	/**
	 * 清除通知缓存
	 */
	protected void clearNoticeCache() {
		Prefs.saveInt(getApplicationContext(), "team_notice_num", 0);
		// Marks the private conversation with the "workmate_notice" account as read in the chat
		// SDK.
		RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.PRIVATE, "workmate_notice", null);
	}

	protected void sendNoticeReadBroadcast() {
		Intent intent = new Intent("org.lanvavo.college.newfriend.freshunread");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * 联系助手, shown only by the system notices.
	 */
	public void turnToAss(View v) {
	}

	protected void getNoticeList(String description) {
		String url = addSysWebService("system_service.php?action=get_workgroup_notice_list_new");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("page", String.valueOf(current_page));
		// The description comes back as r.getDescription() in the callbacks, where it picks
		// between replacing and appending.
		getDataFromServer(new HttpRequest(270, url, params, description) {
			@Override
			public Object parse(JSONObject data) throws RequestException {
				return new MResult<Notice>(data) {
					@Override
					public Notice parse(JSONObject json) throws RequestException {
						return new Notice(json);
					}
				};
			}
		});
	}

	/**
	 * status 1 agrees to the request, 2 ignores it.
	 */
	private void dealNotice(Notice notice, String status) {
		sel_notice = notice;
		String url = addSysWebService("system_service.php?action=deal_workgroup_notice");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("notice_id", notice.getId());
		params.put("status", status);
		// The status rides in the description so the success callback can store it on sel_notice
		// without another field.
		getDataFromServer(new HttpRequest(272, url, params, status) {
			@Override
			public Object parse(JSONObject data) throws RequestException {
				return new MResult<NoticeId>(data) {
					@Override
					public NoticeId parse(JSONObject json) throws RequestException {
						return new NoticeId(json);
					}
				};
			}
		});
	}

	private View.OnClickListener agreeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the button's tag to be the Notice of its row.
			dealNotice((Notice) v.getTag(), "1");
		}
	};

	private View.OnClickListener refuseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dealNotice((Notice) v.getTag(), "2");
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest r) {
		if (r.getId() == 272) {
			// Only the answer request blocks the screen with a dialog; list loading shows the
			// progress bar instead.
			showProgressDialog("请稍后");
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest r) {
		switch (r.getId()) {
			case 270:
				// Runs after every page reply, successful or failed, so the spinner never stays
				// up.
				progressbar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				break;
			case 272:
				cancelProgressDialog();
				break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest r, BaseResult res) {
		switch (r.getId()) {
			case 270: {
				ArrayList<Notice> array = ((MResult<Notice>) res).getObjects();
				// A refresh swaps in the whole new page while noticeList stays the same object, so
				// the adapter's list reference stays valid.
				if ("刷新".equals(r.getDescription())) {
					layout.refreshSuccess();
					noticeList.clear();
					noticeList.addAll(array);
				}
				if ("加载更多".equals(r.getDescription())) {
					layout.loadmoreSuccess();
					listview.loadmoreSuccess();
					// An empty page on load-more means no more pages, so the layout's load-more is
					// turned off.
					if (array.size() > 0) {
						noticeList.addAll(array);
					} else {
						layout.setLoadmoreable(false);
					}
				}
				// A full page means another may follow: with a page size of 20, a reply of 20
				// shows the load-more footer and one of 7 hides it.
				if (array.size() >= getSysInitInfo().getSys_pagesize()) {
					listview.showLoadmoreFooter();
					listview.setLoadmoreable(true);
				} else {
					listview.hideLoadmoreFooter();
					listview.setLoadmoreable(false);
				}
				if (adapter == null) {
					adapter = new TeamNoticeListAdapter(mContext, noticeList, listview);
					adapter.setAgreeListener(agreeListener);
					adapter.setRefuseListener(refuseListener);
					listview.setAdapter(adapter);
				} else {
					adapter.setList(noticeList);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 272:
				// The status sent (1 or 2) is read back from the description and the notice is
				// marked read, so its row redraws without reloading the list.
				sel_notice.setstatus(r.getDescription());
				sel_notice.setis_read("1");
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest r, BaseResult res) {
		if (r.getId() == 270) {
			if ("刷新".equals(r.getDescription())) {
				layout.refreshFailed();
			}
			if ("加载更多".equals(r.getDescription())) {
				// Undoes the increment made before the request, so the next load-more asks for the
				// same page again.
				current_page--;
				layout.loadmoreFailed();
				// Ends the list footer's loading state, as on success.
				listview.loadmoreSuccess();
			}
		}
		// Every failure, of either request, shows the server's message.
		ToastUtils.showLongToast(mappContext, res.getMsg());
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		progressbar = (ProgressBar) findViewById(R.id.progress);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);
		listview.setEmptyView(findViewById(R.id.emptyview));
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("团队通知");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.contact_ass).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToAss(v);
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout l) {
				// A refresh starts again from page 0.
				current_page = 0;
				getNoticeList("刷新");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout l) {
				current_page++;
				getNoticeList("加载更多");
			}
		});
		// The layout's own load-more stays off; paging is driven by the list footer, which is
		// enabled only after a full page arrives.
		layout.setLoadmoreable(false);
		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				current_page++;
				getNoticeList("加载更多");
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
}

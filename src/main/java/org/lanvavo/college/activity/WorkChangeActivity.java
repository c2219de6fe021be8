/*
 * Shows the change history of one task as a paged list that supports pull-to-refresh and
 * load-more. The task id comes from the launching intent. getlistdata sends request 199 for the
 * page held in current_page, tagged "refresh" or "loadmore". The base class then calls
 * callBeforeDataBack, one of the success or failure callbacks, and callAfterDataBack, all of which
 * branch on that id and tag. The changes list is the one shared store: a refresh replaces its
 * contents, a load-more appends to it, and the adapter reads from it.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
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
import org.lanvavo.college.adapter.WorkChangeAdapter;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkChange;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class WorkChangeActivity extends BaseActivity {

	private ImageButton back;
	private Button right;
	private TextView title;
	private XtomListView mListView;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;

	private String work_id;
	private WorkChangeAdapter mAdapter;

	/**
	 * Zero-based page index sent to the server; refresh resets it to 0 and each load-more request
	 * adds 1 before sending.
	 */
	private int current_page = 0;
	/**
	 * Single backing list handed to the adapter, so every refresh or load-more edits it in place
	 * rather than replacing it.
	 */
	private ArrayList<WorkChange> changes = new ArrayList<WorkChange>();

	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_changelist);
		super.onCreate(arg0);
		// The first fetch is tagged "refresh", so it shows the progress bar and fills the list
		// from page 0.
		getlistdata("refresh");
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
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (XtomListView) findViewById(R.id.listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		// Sent to the server as the task_id parameter; if the extra is absent this stays null.
		work_id = mIntent.getStringExtra("work_id");
	}

	@Override
	protected void setListener() {
		title.setText("更新记录");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WorkChangeActivity.this.finish();
			}
		});
		right.setVisibility(View.GONE);

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout arg0) {
				current_page = 0;
				getlistdata("refresh");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout arg0) {
				// Both the layout and the list view's footer can start a load-more, and each
				// advances the page the same way.
				current_page++;
				getlistdata("loadmore");
			}

		});
		layout.setLoadmoreable(true);

		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page++;
				getlistdata("loadmore");
			}
		});

	}

	// request id 199: task content history list
	private void getlistdata(String description) {
		final HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getToken());
		params.put("task_id", work_id);
		params.put("page", String.valueOf(current_page));
		String url;

		url = addSysWebService("system_service.php?action=get_task_content_history_list");

		getDataFromServer(new HttpRequest(199,
				url, params, description) {

			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<WorkChange>(jsonObject) {

					@Override
					public WorkChange parse(JSONObject jsonObject)
							throws RequestException {
						return new WorkChange(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 199:
			// Only a refresh hides the list behind the spinner; a load-more keeps the current rows
			// on screen.
			if ("refresh".equals(httpRequest.getDescription())) {
				progressBar.setVisibility(View.VISIBLE);
				layout.setVisibility(View.GONE);
			}
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 199:
			progressBar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 199:
			ArrayList<WorkChange> list = ((MResult<WorkChange>) baseResult)
					.getObjects();
			if ("refresh".equals(httpRequest.getDescription())) {
				layout.refreshSuccess();
				// A refresh discards every earlier page, so after a pull the list holds page 0
				// alone.
				changes.clear();
				changes.addAll(list);
				// The adapter is built on the first successful response, whichever kind it is, and
				// is given the application's note names; later responses only rebind the same list
				// and redraw.
				if (mAdapter == null) {
					mAdapter = new WorkChangeAdapter(mContext, changes);
					ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
					mAdapter.setnote_names(note_names);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setList(changes);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				layout.loadmoreSuccess();
				mListView.stopLoadmore();
				// An empty load-more page adds nothing and shows an end-of-list toast.
				if (list.size() > 0) {
					changes.addAll(list);
				} else {
					ToastUtils.showLongToast(mContext, "已经到最后拉");
				}
				if (mAdapter == null) {
					mAdapter = new WorkChangeAdapter(mContext, changes);
					ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
					mAdapter.setnote_names(note_names);
					mListView.setAdapter(mAdapter);
				} else {
					mAdapter.setList(changes);
					mAdapter.notifyDataSetChanged();
				}
			}
			// A full page suggests more may follow: with a system page size of 10, a page of 10
			// rows keeps load-more on, while 7 rows turns it off on both the layout and the list.
			if (list.size() >= getSysInitInfo().getSys_pagesize()) {
				layout.setLoadmoreable(true);
				mListView.showLoadmoreFooter();
				mListView.setLoadmoreable(true);
			} else {
				layout.setLoadmoreable(false);
				mListView.hideLoadmoreFooter();
				mListView.setLoadmoreable(false);
			}
			break;

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 199:
			if ("refresh".equals(httpRequest.getDescription())) {
				layout.refreshFailed();
			} else {
				layout.loadmoreFailed();
				mListView.stopLoadmore();
				// Rolls the page back so the next load-more asks again for the page that failed,
				// for example back from 2 to 1.
				current_page--;
			}
			ToastUtils.showLongToast(mappContext, baseResult.getMsg());
			break;
		}
	}

}

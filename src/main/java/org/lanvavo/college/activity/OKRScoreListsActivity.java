/*
 * Shows the individual score entries for one target, fetched from the server page by page, and
 * hands the combined score back to the caller when it closes. getScoresList sends request 302 with
 * the target id and current page, tagged "refresh" or "loadmore". callBackForServerSucess takes
 * the first parsed OKRScoreList and passes it, with that tag, to filllist_task. filllist_task
 * either replaces or extends allScoresList and feeds the adapter. finish puts final_score into the
 * result intent only once a score has been received.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import org.lanvavo.college.adapter.OKRScoreListAdapter;
import org.lanvavo.college.entity.OKRScoreInfo;
import org.lanvavo.college.entity.OKRScoreList;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class OKRScoreListsActivity extends BaseActivity {

	private ImageButton back;
	private TextView title;

	private String okr_id;
	/**
	 * Taken from the latest server response and returned to the caller as the "final_score" result
	 * extra.
	 */
	private String finalScore;	// 综合得分

	private RefreshLoadmoreLayout layout;
	private ProgressBar progressbar;
	private XtomListView listview;
	private TextView emptyText;


	private OKRScoreListAdapter listAdapter;

	/**包含条目信息的数据对象*/
	private OKRScoreList	scoreList;
	/**
	 * Accumulated entries shared with the adapter; created lazily on the first response.
	 */
	private ArrayList<OKRScoreInfo> allScoresList;
	
	/**
	 * Zero-based page index sent as "page"; it is reset to 0 on pull-to-refresh and incremented
	 * before each load-more request.
	 */
	private int page = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_okr_scores_lists);
		super.onCreate(savedInstanceState);
		// The first load uses the "refresh" tag, so filllist_task clears the list and calls
		// refreshSuccess.
		getScoresList("refresh");
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult returnObject) {
		switch (request.getId()) {
		case 302:

			// Only the first object of the result is read; it holds both the entries and the
			// combined score.
			scoreList = (OKRScoreList)((MResult)returnObject).getObjects().get(0);
			// The description is the pattern string given to getScoresList, which tells a refresh
			// apart from a load-more.
			filllist_task(scoreList, request.getDescription());

			break;

		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult returnObject) {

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
		title = (TextView) findViewById(R.id.text_title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		listview = (XtomListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyText = (TextView) findViewById(R.id.emptytext);
	}

	@Override
	protected void getExras() {
		okr_id = mIntent.getStringExtra("okr_id");   // 目标ID
	}

	@Override
	protected void setListener() {
		title.setText("综合得分");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		listview.setEmptyView(emptyText);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				page = 0;
				getScoresList("refresh");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
			}
		});
		// Load-more is switched off here and on the list below, so with these settings requests
		// are only issued as refreshes.
		layout.setLoadmoreable(false);

		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {
			@Override
			public void onStartLoadmore() {
				page++;
				getScoresList("loadmore");
			}
		});
		listview.resetLoadmore();
		listview.setLoadmoreable(false);
	}
	
	// 获取评分列表
	private void getScoresList(String pattern) {
		// With no target id, no request is sent and the list stays as it was.
		if (!isNull(okr_id)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getToken());
			params.put("id", okr_id);
			params.put("page", String.valueOf(page));
			// Id 302 must match the case in callBackForServerSucess, and the pattern becomes the
			// request description.
			getDataFromServer(new HttpRequest(302,
					addSysWebService("system_service.php?action=get_okr_score_list"), params, pattern) {
				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<OKRScoreList>(json) {
						@Override
						public OKRScoreList parse(JSONObject json) throws RequestException {
							return new OKRScoreList(json);
						}
					};
				}
			});
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		progressbar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		progressbar.setVisibility(View.GONE);
	}

	private void filllist_task(OKRScoreList scoreList, String pattern) {

		layout.setVisibility(View.VISIBLE);
		log_w("filllist_task  ");
		// 更新
		if (allScoresList == null) {
			allScoresList = new ArrayList<OKRScoreInfo>();
		}
		// On refresh the old entries are cleared so the new page replaces them; on load-more they
		// are kept and the new ones appended.
		if ("refresh".equals(pattern)) {
			layout.refreshSuccess();
			allScoresList.clear();
		} else {
			layout.loadmoreSuccess();
			listview.loadmoreSuccess();
		}
		allScoresList.addAll(scoreList.getAllScoresList());
		finalScore = scoreList.getFinal_score();
		// The adapter is built once, with the score from the first response; later responses only
		// swap its list and notify it.
		if (listAdapter == null) {
			listAdapter = new OKRScoreListAdapter(this, allScoresList, listview, finalScore);
			listview.setAdapter(listAdapter);


		} else {
			listAdapter.setScoresList(allScoresList);
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void finish() {
		Intent it = new Intent();
		// If no score arrived, no result is set and the caller gets the default result.
		if (!isNull(finalScore)) {
			it.putExtra("final_score", finalScore);
			setResult(RESULT_OK, it);
		}
		super.finish();
	}
}

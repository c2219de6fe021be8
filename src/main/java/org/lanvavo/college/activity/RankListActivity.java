/*
 * Fetches the execution ranking once on creation and shows it under a header line built only from
 * the intent's extras. getRankList sends request 151 with the user's token, and its parser turns
 * every object of the reply into a RankList through MResult. The success callback refills the
 * shared ranklist and makes the adapter the first time, while callAfterDataBack hides the progress
 * bar and fills in the empty text whatever the outcome. Nothing here asks again, so the list is
 * loaded once per visit.
 */
package org.lanvavo.college.activity;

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
import org.lanvavo.college.adapter.RanklListAdapter;
import org.lanvavo.college.entity.RankList;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

/**
 * The execution ranking opened from the centre of the statistics chart: the user's place
 * ("paiming") with the server's comment ("comment_str"), or a note that the user has no tasks
 * ("nome"), above the ranking list of the colleagues.
 */
public class RankListActivity extends BaseActivity {

	private ImageButton back;
	private TextView title;
	private TextView mingci;
	private XtomListView listview;
	private ProgressBar progressbar;
	private TextView emptyview;
	private String comment_str;
	private String paiming;
	private boolean nome;
	/**
	 * The one list the adapter holds; callbacks empty and refill this same object, never swap it,
	 * so the adapter keeps seeing current data.
	 */
	private ArrayList<RankList> ranklist = new ArrayList<RankList>();
	private RanklListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views used by setListener are found inside super.onCreate, so the layout has to be
		// in place before it runs.
		setContentView(R.layout.activity_ranklist);
		super.onCreate(savedInstanceState);
		getRankList();
	}

	private void getRankList() {
		String url = addSysWebService("system_service.php?action=get_power_rank_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// 151 tags this request; every callback below checks it, so other requests that reach the
		// base class are ignored here.
		getDataFromServer(new HttpRequest(151, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				// The outer parse builds the result wrapper, and the inner one is called for each
				// object of the reply to build one RankList.
				return new MResult<RankList>(jsonObject) {
					@Override
					public RankList parse(JSONObject jsonObject) throws RequestException {
						return new RankList(jsonObject);
					}
				};
			}
		});
	}

	@Override
	protected void getExras() {
		comment_str = mIntent.getStringExtra("comment_str");
		paiming = mIntent.getStringExtra("paiming");
		nome = mIntent.getBooleanExtra("nome", false);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		mingci = (TextView) findViewById(R.id.mingci);
		listview = (XtomListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.rank_list);
		// nome wins over paiming: when it is true the place and comment are not shown at all.
		if (nome) {
			mingci.setText(R.string.rank_list_none);
		} else {
			// The place string is formatted with paiming, then comment_str is added on its own
			// line only when isNull does not report it empty; with no comment the header is just
			// the place line.
			mingci.setText(getString(R.string.rank_list_place, paiming) + (isNull(comment_str) ? "" : "\n" + comment_str));
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 151) {
			ranklist.clear();
			ranklist.addAll(((MResult<RankList>) result).getObjects());
			// The first reply makes the adapter and attaches the empty view; a later reply only
			// notifies, because ranklist is the same object the adapter already holds.
			if (adapter == null) {
				adapter = new RanklListAdapter(this, ranklist, listview);
				adapter.setnote_names(getApplicationContext().getnote_names());
				listview.setAdapter(adapter);
				// The empty view is attached only once data has come back, so it cannot show while
				// the first request is still loading.
				listview.setEmptyView(emptyview);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() == 151) {
			ToastUtils.showLongToast(mappContext, result.getMsg());
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 151) {
			progressbar.setVisibility(View.GONE);
			// Runs after success or failure alike, so the empty view's text is ready whether the
			// list came back empty or never came.
			emptyview.setText(String.format(getString(R.string.empty_rich_content), getString(R.string.rank_list)));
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
}

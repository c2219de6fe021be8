/*
 * Searches groups by a keyword and lists the matches, each with an add button. The search key and
 * the search button both go through onEditorAction, which checks the keyword and sends request 99
 * with the token and keyword. Its parser turns each object of the reply into a NearGroup, and the
 * success callback fills the shared groups list, making the adapter the first time with search
 * mode, companyNum and the add listener. The add listener reads the group back from the tapped
 * view and opens VerifyPersionActivity for it.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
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
import org.lanvavo.college.adapter.SeaTeamListAdapter;
import org.lanvavo.college.entity.NearGroup;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

/**
 * 搜索团队: finds teams and companies by name or group code; a row opens the group, its add button
 * asks to join.
 */
public class SearchGroupActivity extends BaseActivity implements TextView.OnEditorActionListener {
	private EditText exittxt;
	private ImageButton search_btn;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private TextView emptyview;
	private String keyword;
	/**
	 * Read from the extras, 0 when absent, and passed to the adapter once when it is made.
	 */
	private int companyNum;
	private SeaTeamListAdapter mAdapter;
	private ArrayList<NearGroup> groups = new ArrayList<NearGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchteam);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Takes both the search and the go action; returning true for them stops the keyboard's
	 * default handling, while any other action is left to the system.
	 */
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
			// Spaces are trimmed, so input of only spaces counts as empty and gets the toast
			// instead of a request.
			keyword = v.getText().toString().trim();
			// The keyboard is hidden whether or not a search follows.
			mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
			if (isNull(keyword)) {
				ToastUtils.showToastRes(mappContext, R.string.pls_group_name);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				searchgroup();
			}
			return true;
		}
		return false;
	}

	private void searchgroup() {
		String url = addSysWebService("system_service.php?action=search_workgroup");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("keyword", keyword);
		getDataFromServer(new HttpRequest(99, url, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<NearGroup>(json) {
					@Override
					public NearGroup parse(JSONObject json) throws RequestException {
						return new NearGroup(json);
					}
				};
			}
		});
	}

	/**
	 * Depends on the adapter tagging each add button with its NearGroup. origin 1 and bgroup true
	 * are passed so the next screen treats the id as a group's.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NearGroup group = (NearGroup) v.getTag();
			Intent intent = new Intent(mContext, VerifyPersionActivity.class);
			intent.putExtra("bgroup", true);
			intent.putExtra("uid", group.getid());
			intent.putExtra("type", group.getGroup_type());
			intent.putExtra("origin", 1);
			startActivity(intent);
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Hides the progress bar after success and failure alike, so a failed search does not
		// leave it spinning.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		groups.clear();
		groups.addAll(((MResult<NearGroup>) result).getObjects());
		// The no-team text is set only once a search has answered, so it describes an empty result
		// and not a screen where nothing has been searched yet.
		emptyview.setText(R.string.nosearch_team);
		if (mAdapter == null) {
			mAdapter = new SeaTeamListAdapter(mContext, groups, mListView);
			mAdapter.setSearch(true);
			mAdapter.setCompanyNum(companyNum);
			mAdapter.setaddlisener(addListener);
			mListView.setAdapter(mAdapter);
		} else {
			// Later searches hand the refilled list to the adapter and notify it; the search mode,
			// company count and listener set at creation stay as they are.
			mAdapter.setList(groups);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		ToastUtils.showLongToast(mappContext, result.getMsg());
	}

	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		search_btn = (ImageButton) findViewById(R.id.search_cancel);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		// The empty view is attached before any adapter exists, so it shows until the first result
		// has rows.
		mListView.setEmptyView(emptyview);
	}

	@Override
	protected void getExras() {
		companyNum = mIntent.getIntExtra("companyNum", 0);
	}

	@Override
	protected void setListener() {
		exittxt.setHint(R.string.pls_group_name);
		exittxt.setOnEditorActionListener(this);
		search_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button sends the same action as the keyboard, with no key event, so both
				// paths check and search the same way.
				onEditorAction(exittxt, EditorInfo.IME_ACTION_SEARCH, null);
			}
		});
		// Hidden at start; it appears only while a search is running.
		progressBar.setVisibility(View.GONE);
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

/*
 * Lists who voted in one vote. onCreate requests the voter list (request id 315) for the vote_id
 * taken from the extras, and the success callback pairs it with the workgroup's members to build a
 * TouPiaoListAdapter. Members are read first from the local AllUserDBClient cache for the current
 * user, and a second request (id 123) is sent only when that lookup yields nothing.
 * voteListDetails carries the 315 reply into the 123 handler, so the 123 reply relies on the 315
 * reply having arrived first. A failed 315 request is treated as an anonymous vote and closes the
 * screen.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.TouPiaoListAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.VoteListDetail;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class TouPiaoListActivity extends BaseActivity{

	private Button right;
	private TextView title;
	private ImageButton back;
	/**
	 * Filled by the 315 reply and read again when the 123 reply builds the adapter.
	 */
	ArrayList<VoteListDetail> voteListDetails;
	/**
	 * Group members from the local database; stays null until the first 315 reply is handled.
	 */
	private ArrayList<SimpleUser> alluserList;
	private AllUserDBClient alluserdb;
	String workgroup_id;
	String vote_id;
	private ListView vote_listview;
	private RefreshLoadmoreLayout vote_refreshLoadmoreLayout;
	@Override
	public void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_toupiaolist);
		super.onCreate(bundle);
		// The database client is opened with the current user's id, so the cached member list
		// belongs to that account.
		alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		// vote_id was set in getExras; the reply comes back to callBackForServerSucess under id
		// 315.
		getVoteDetail(vote_id);
	}
	private void getVoteDetail(String vote_id) {
		String url = addSysWebService("system_service.php?action=get_vote_user_list");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", getCurrentUser().getToken());
		p.put("vote_id", vote_id);
		// Id 315 routes this reply in both server callbacks; each element of the reply becomes a
		// VoteListDetail.
		getDataFromServer(new HttpRequest(315, url, p) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<VoteListDetail>(json) {
					@Override
					public VoteListDetail parse(JSONObject j) throws RequestException {
						return new VoteListDetail(j);
					}
				};
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	private void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", getCurrentUser().getToken());
		p.put("workgroup_id", this.workgroup_id);
		// Id 123 marks the member-list fallback; its reply is parsed into SimpleUser objects.
		getDataFromServer(new HttpRequest(123, url,p) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<SimpleUser>(json) {
					@Override
					public SimpleUser parse(JSONObject json) throws RequestException {
						return new SimpleUser(json);
					}
				};
			}

		});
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
	protected void getExras() {
		vote_id = mIntent.getStringExtra("vote_id");
		workgroup_id = mIntent.getStringExtra("workgroup_id");
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		vote_listview = (ListView) findViewById(R.id.vote_listview);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setListener() {
		title.setText("投票名单");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();

			}
		});

	}

	@Override
	public void callBackForServerSucess(HttpRequest task, BaseResult baseResult) {
		switch (task.getId()) {
		case 315:
			baseResult.getMsg();
			voteListDetails = ((MResult<VoteListDetail>) baseResult).getObjects();
			// The local lookup runs only while alluserList is still null; a null or empty result
			// falls through to the server request for members.
			if (alluserList == null) {
				alluserList = alluserdb.getGroupUers_s(getCurrentUser().getId(),this.workgroup_id);
			if (alluserList != null && alluserList.size() > 0) {
				TouPiaoListAdapter adapter = new TouPiaoListAdapter(voteListDetails, alluserList,TouPiaoListActivity.this);
 				vote_listview.setAdapter(adapter);
			} else {
				getClientList();
			}
			}

			break;
		case 123:
			ArrayList<SimpleUser> alluserList2 = ((MResult<SimpleUser>) baseResult).getObjects();
			// Pairs the server member list with the voteListDetails kept from the earlier 315
			// reply.
			TouPiaoListAdapter adapter = new TouPiaoListAdapter(voteListDetails,alluserList2, this);
			vote_listview.setAdapter(adapter);
			break;
		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest task, BaseResult baseResult) {
		switch (task.getId()) {
		case 315:
			// Tells the user the vote was anonymous and its details cannot be viewed, then closes
			// the screen.
			ToastUtils.showLongToast(mContext,"本次为匿名投票，无法查看投票详情！");
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForGetDataFailed(int errorCode, int errorType) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest task) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest task) {

	}

}

/*
 * Fills a list drawn by AddTeamRecyclerAdapter with nearby groups, fetched once and only when a
 * position is known. The list object is shared with the adapter and refilled in place on success.
 * Three listeners read the NearGroup from the tapped view's tag and route to joining, the group
 * page, or the code scanner. companyNum from the caller limits joining an enterprise and is handed
 * to the adapter and the search screen.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import org.lanvavo.college.adapter.AddTeamRecyclerAdapter;
import org.lanvavo.college.entity.NearGroup;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 加入团队: scan a code, join from the address book, search, or pick one of the groups nearby.
 */
public class AddTeamActivity extends BaseActivity {
	private TextView title;
	private ImageButton back;
	private View search_rel;
	private ProgressBar progressbar;
	private RecyclerView recyclerView;
	private AddTeamRecyclerAdapter adapter;
	/**
	 * The same list object the adapter holds; only its contents are replaced.
	 */
	private ArrayList<NearGroup> groups = new ArrayList<NearGroup>();
	/**
	 * How many enterprises the user is already in; 0 when the caller doesn't say.
	 */
	private int companyNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addteam);
		super.onCreate(savedInstanceState);
		// Called after super.onCreate; it reads progressbar, which findView assigns.
		getNearGroups();
	}

	/**
	 * 附近的团队; without a known position only the header rows show.
	 */
	private void getNearGroups() {
		// With no position the spinner is hidden and no request is made, so the list stays empty.
		if (getPosition() == null) {
			progressbar.setVisibility(View.GONE);
			return;
		}
		String url = addSysWebService("system_service.php?action=get_neargroup_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("lng", getPosition().getLng());
		params.put("lat", getPosition().getLat());
		// Only the first page is ever requested.
		params.put("page", "0");
		// Id 98 is not checked in the callbacks, since this is the screen's only request.
		getDataFromServer(new HttpRequest(98, url, params) {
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

	private View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NearGroup group = (NearGroup) v.getTag();
			// Group type 2 is refused once companyNum is 1 or more, matching the one-enterprise
			// toast; every other type goes on to verification.
			if (group.getGroup_type() == 2 && companyNum >= 1) {
				ToastUtils.showToast(mappContext, "只能加入一家企业哦~");
				return;
			}
			// The extras bgroup, uid, type and origin 5 are passed on as they are.
			Intent intent = new Intent(mContext, VerifyPersionActivity.class);
			intent.putExtra("bgroup", true);
			intent.putExtra("uid", group.getid());
			intent.putExtra("type", group.getGroup_type());
			intent.putExtra("origin", 5);
			startActivity(intent);
		}
	};

	private View.OnClickListener itemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NearGroup group = (NearGroup) v.getTag();
			// Opens the group page with the group's fields, marked as coming from the nearby list
			// (fromtype 2).
			Intent intent = new Intent(mContext, GroupPageActivity2.class);
			intent.putExtra("groupavatorstr", group.getgroup_avatar());
			intent.putExtra("groupnamestr", group.getgroup_name());
			intent.putExtra("groupidstr", group.getid());
			intent.putExtra("groupcode", group.getgroup_code());
			intent.putExtra("grouppositionstr", group.getlocation());
			intent.putExtra("groupavatar_large", group.getgroup_avatar_large());
			intent.putExtra("fromstr", getString(R.string.near_team));
			intent.putExtra("fromtype", 2);
			intent.putExtra("groupAttestation_status", group.getAttestation_status());
			intent.putExtra("type", group.getGroup_type());
			startActivity(intent);
		}
	};

	private View.OnClickListener qrListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(mContext, CaptureActivity.class));
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Runs after success and failure alike, so the spinner goes away either way.
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Clears before refilling, so a repeated response never duplicates rows.
		groups.clear();
		groups.addAll(((MResult<NearGroup>) result).getObjects());
		adapter.setList(groups);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// The server's message is shown as the error.
		ToastUtils.showLongToast(mappContext, result.getMsg());
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		search_rel = findViewById(R.id.search_rel);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
	}

	@Override
	protected void getExras() {
		companyNum = mIntent.getIntExtra("companyNum", 0);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.join_team);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		search_rel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is passed on, so the search screen gets the same companyNum.
				startActivity(new Intent(mContext, SearchGroupActivity.class).putExtra("companyNum", companyNum));
			}
		});
		// The adapter gets companyNum too, and it must exist before the success callback uses it.
		adapter = new AddTeamRecyclerAdapter(mContext, groups, companyNum);
		adapter.setaddlisener(addListener);
		adapter.setitemlisener(itemListener);
		adapter.setqrlisener(qrListener);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		recyclerView.setAdapter(adapter);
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

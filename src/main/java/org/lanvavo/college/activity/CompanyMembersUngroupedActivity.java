/*
 * Shows the company members passed in the "members" extra as the ungrouped list, sorted with
 * admins first and then by letter index, and filters it live as the user types in the search box.
 * This class builds no HttpRequest of its own. A pull-to-refresh calls get_alluser on the
 * application object and then redraws from userList. Users whose admin flag is not 0 see a right
 * button whose popup opens ManageCompanyActivity, either to move members (type 5) or to mark them
 * as having left (type 1). A local "remove.members" broadcast removes matching members from
 * userList and redraws.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.OptionPopupMenu_New;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class CompanyMembersUngroupedActivity extends BaseCompatUIContorlActivity {
	private Group groupinfo;
	private View emptyLayout;
	private TextView emptyView;
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private int myAdminFlag;
	/**
	 * Sorted in place by sortlist and pruned by broadcasts. filterData reads it and, for an empty
	 * query, hands this same object to the adapter.
	 */
	private ArrayList<SimpleUser> userList;
	private ProgressBar progressbar;
	private CompanyMemberRecyclerAdapter adapter;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private OptionPopupMenu_New mPopupMenu;
	private String groupidstr;
	/**
	 * True while a non-empty query has been applied, false when the query is empty or there are no
	 * members.
	 */
	private boolean showfilter = false;
	/**
	 * A new list on each keystroke, or userList itself when the query is empty.
	 */
	private ArrayList<SimpleUser> filterDateList;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyzmember);
		// showright reads myAdminFlag and the right button, so both must already be set when this
		// runs.
		showright();
		filllist();
		mFilter = new IntentFilter("org.lanvavo.college.remove.members");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.remove.members".equals(intent.getAction())) {
			ArrayList<SimpleUser> delid = intent.getParcelableArrayListExtra("delid");
			// The broadcast must carry a "delid" list. Members are matched by client id, and an
			// empty list leaves the view untouched.
			if (!delid.isEmpty()) {
				for (SimpleUser del : delid) {
					for (int m = 0; m < userList.size(); m++) {
						if (userList.get(m).getClient_id().equals(del.getClient_id())) {
							userList.remove(m);
						}
					}
				}
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (broadcastManager != null && mReceiver != null)
			broadcastManager
					.unregisterReceiver(mReceiver);
		super.onDestroy();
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
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		myAdminFlag = getIntent().getIntExtra("admin_flag", 0);
		userList = getIntent().getParcelableArrayListExtra("members");
		groupidstr = getIntent().getStringExtra("companyid");
	}

	/**
	 * Sorts before drawing, so a refresh also re-sorts. The first call builds an adapter over
	 * members only and gives it the application's note names; later calls replace its list and
	 * redraw.
	 */
	private void filllist() {
		log_w("filllist  --");
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		sortlist();

		if (null == adapter) {
			adapter = new CompanyMemberRecyclerAdapter(this, null,
					userList, 0, 0);
			adapter.setnote_names(getApplicationContext().getnote_names());
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}

	// 对list进行排序
	private void sortlist() {
		// Lists with fewer than two members are left as they are. Otherwise each user's letter
		// index is set from the note nickname, or from the nickname when there is none. That index
		// is later used by the search filter.
		if (null != userList && userList.size() >= 2) {
			for (SimpleUser s : userList) {
				String fistchar = s.getnote_nickname();
				if (isNull(fistchar)) {
					fistchar = s.getNickname();
				}
				s.setCharindex(BaseUtil.getLetter(fistchar));
			}
			// Sorts higher admin_flag first, and equal flags by ascending letter index. Two flag-0
			// users with indexes "C" and "A" compare as s1="A" against s2="C", which gives 1, so
			// "A" comes before "C".
			Collections.sort(userList, new Comparator<SimpleUser>() {
				public int compare(SimpleUser a, SimpleUser b) {
					// 按照比较结果进行排序
					if (b.getadmin_flag() > a.getadmin_flag())
						return 1;
					if (b.getadmin_flag() == a.getadmin_flag()) {
						String s1 = b.getCharindex();
						String s2 = a.getCharindex();
						if (s1.compareTo(s2) > 0)
							return -1;
						else if (s1.compareTo(s2) < 0)
							return 1;
						else
							return 0;
					}
					return -1;
				}
			});
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// No request ids are handled on success.
		int id = request.getId();
		switch (id) {
			default:
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		int id = request.getId();
		switch (id) {
			default:
				if (!isNull(result.getMsg())) {
					ToastUtils.showLongToast(mContext, result.getMsg());
				}
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int what, int status) {
		super.callBackForGetDataFailed(what, status);
	}

	@Override
	protected void findView() {
		super.findView();
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);
		mRecyclerView.setEmptyView(emptyLayout);

		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		// Replaces the top title area with the search box exittxt that the watcher listens to.
		hideTopTextShowEdit();
		exittxt.setHint(R.string.hint_search_members);
		title.setText(R.string.ungrouped);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});
		emptyView.setText(R.string.nosearch_content);
		right.setVisibility(View.GONE);
		mRecyclerView.setLoadingMoreEnabled(false);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				mRecyclerView.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				getApplicationContext().get_alluser();
				filllist();
			}

			@Override
			public void onLoadMore() {

			}
		});
		exittxt.addTextChangedListener(watcher);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {

			default:
				break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		int id = request.getId();
		switch (id) {
			default:
				cancelProgressDialog();
				break;
		}
	}

	private void showPopupMenu() {
		showPopupMenu_2();
	}

	/**
	 * 设置右侧按钮图片
	 */
	private void showright() {
		// A flag of 0 hides the button, so non-admins cannot reach the move or remove popup.
		if (myAdminFlag == 0) {
			right.setVisibility(View.GONE);
			return;
		}
		right.setVisibility(View.VISIBLE);
	}

	private void showPopupMenu_2() {
		if (null == mPopupMenu) {
			// Built once with two options and reused on later taps.
			mPopupMenu = new OptionPopupMenu_New(CompanyMembersUngroupedActivity.this, 2);
			mPopupMenu.setoptiontxt_1("移动成员");
			mPopupMenu.setoptiontxt_2("设置离职员工");
			mPopupMenu.setop1lisner(moveMembersListener);
			mPopupMenu.setop2lisner(deleteListener);
		}
		// Shown below the right button, shifted up 20 pixels.
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			deletemember();
		}
	};

	/**
	 * 剔除成员
	 */
	private void deletemember() {
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		intent.putParcelableArrayListExtra("members", userList);
		// Type 1 sends the group and the full member list to ManageCompanyActivity for marking
		// members as having left.
		intent.putExtra("type", 1);
		intent.putExtra("admin_flag", myAdminFlag);
		startActivity(intent);
	}

	private View.OnClickListener moveMembersListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			moveMember();
		}
	};

	/**
	 * 移动成员
	 */
	private void moveMember() {
		//选择移动人员
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putParcelableArrayListExtra("members", userList);
		// Type 5 also passes the company id, which the remove path does not send.
		intent.putExtra("type", 5);
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("companyid",groupidstr);
		intent.putExtra("admin_flag", myAdminFlag);
		startActivity(intent);
	}

	/**
	 * Results are ignored and super is not called, so nothing returns data to this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/***
	 * 过滤器
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			String s_n = charSequence.toString();
			filterData(s_n);
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};


	/**
	 * An empty query restores the whole userList. Otherwise a user is kept if the note nickname,
	 * nickname, usercode or mobile contains the query, or the first letter of its index starts
	 * with the lower-cased query. For example, query "138" keeps a user whose mobile contains
	 * "138". Every test except the letter test is case-sensitive.
	 */
	private void filterData(String filterString) {
		filterDateList = new ArrayList<>();
		filterDateList.clear();
		if (null != userList && userList.size() != 0) {
			if (TextUtils.isEmpty(filterString)) {
				filterDateList = userList;
				showfilter = false;
			} else {
				for (SimpleUser c : userList) {
					String name = c.getNickname();
					String t = c.getCharindex();
					String note_name = c.getnote_nickname();
					String usercode = c.getusercode();
					String mobile=c.getmobile();
					String first = BaseUtil.getfirstLetter(t);
					if ((null != note_name
							&& note_name.contains(filterString))
							|| name.indexOf(filterString.toString()) != -1
							|| first.startsWith(filterString.toString()
							.toLowerCase()) ||
							usercode.contains(filterString)
							|| (!isNull(mobile) && mobile.contains(filterString) )
							) {
						filterDateList.add(c);
					}
				}
				showfilter = true;
			}
			// The adapter may not exist yet. In that case only filterDateList and showfilter
			// change.
			if (null != adapter) {
				adapter.setList(filterDateList);
				adapter.notifyDataSetChanged();
			}
		} else {
			showfilter = false;
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Marks the pull-to-refresh as failed so its spinner stops when there is no network.
		mRecyclerView.refreshFail();
	}

}

/*
 * Shows the member list of a group, department or company, chosen by the integer type read from
 * the launching intent, and lets the user search it and open member-management screens. The list
 * first comes from the intent extras, and filllist decorates, sorts and binds it. onCreate then
 * asks the server for a fresh list; the success callback replaces userList, runs filllist again
 * and broadcasts the new member set. Local broadcasts from other screens (deletions, admin,
 * leader, note-name and ownership changes) patch userList in place through handleEvent. The right
 * toolbar button either opens the invite picker directly or shows a popup menu chosen by
 * myAdminFlag and type; picked users return through onActivityResult and are posted by addMember,
 * whose success reloads the list.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CompanyMemberAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.AddMember;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupAuth;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.OptionPopupMenu_New;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.ToastUtil;

/**
 * 群成员
 */
public class CompanyMemberActivity extends BaseCompatActivity {
	protected Toolbar toolbar;
	protected AppBarLayout barLayout;
	/**
	 * Pull-to-refresh list. findView switches load-more off, and a refresh re-runs getGroupAuth
	 * and getClientList.
	 */
	protected XRecyclerView mRecyclerView;
	private ProgressBar progressbar;
	private TextView emptyView;
	private View emptyLayout;

	/**
	 * Built once by the first filllist call; later loads and searches swap its data through
	 * setList instead of creating a new adapter.
	 */
	private CompanyMemberAdapter adapter;

	private TextView title;
	private View toDepartmentView;
	private ImageButton back, right;
	private EditText exittxt;
	/**
	 * Set by showright when the right button should open the invite picker directly instead of a
	 * popup menu.
	 */
	private boolean right_add = false;
	private RefreshLoadmoreLayout layout;
	/**
	 * Members shown by the adapter. getExras replaces it with the intent extra, each successful
	 * server load replaces it again, and handleEvent changes it in place.
	 */
	private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
	/**
	 * Latest search result; for an empty query it is the same list object as userList.
	 */
	private ArrayList<SimpleUser> filterDateList;

	/**
	 * Sent as workgroup_id in the list requests; comes from the groupid extra, or from groupinfo
	 * when that extra is empty.
	 */
	private String groupidstr;
	/**
	 * Permissions handed to the management screens, rebuilt from groupinfo's admin flag by
	 * getGroupAuth.
	 */
	private GroupAuth groupauth;

	/**
	 * True while a non-empty search query is applied, as set by filterData.
	 */
	private boolean showfilter = false;
	private Group groupinfo;

	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	/**
	 * Current user's admin level from the intent, 0 when absent; showright and showPopupMenu
	 * choose the right-button behaviour from it.
	 */
	private int myAdminFlag;

	public int type; //0 群 1 部门， 2 企业
	/**
	 * Created lazily by whichever showPopupMenu_* variant runs first and reused afterwards, so its
	 * options are fixed from then on.
	 */
	private OptionPopupMenu_New mPopupMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companymember);
		if (userList != null && userList.size() == 0) {
		}
		// Shows the intent-supplied members at once; getClientList then requests a fresh list that
		// replaces them on success.
		filllist();
		getClientList();
		getGroupAuth();
		// Depends on myAdminFlag and type, which decide the button icon and whether a tap invites
		// directly.
		showright();
		// Five actions from other screens are handled locally by handleEvent, without a server
		// round trip.
		mFilter = new IntentFilter("org.lanvavo.college.delgroupuser");
		mFilter.addAction("org.lanvavo.college.setadmin");
		mFilter.addAction("org.lanvavo.college.remisegroup");
		mFilter.addAction("org.lanvavo.college.change.notename");
		mFilter.addAction("org.lanvavo.college.setleader");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Local broadcasts stay inside the app process; onDestroy unregisters this same receiver.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * Applies a change announced by another screen to userList in place and refreshes the adapter.
	 * The setadmin, remisegroup and setleader branches also re-sort, because they change the sort
	 * keys.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		// Removes every member whose client id matches a user in the delid extra; an empty delid
		// list changes nothing.
		if ("org.lanvavo.college.delgroupuser".equals(action)) {
			ArrayList<SimpleUser> delusers = intent.getParcelableArrayListExtra("delid");
			if (!delusers.isEmpty()) {
				for (SimpleUser suser : delusers) {
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getClient_id().equals(suser.getClient_id())) {
							userList.remove(i);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.college.setadmin".equals(action)) {
			// member_uids is a comma-separated id list naming the full admin set. Listed members
			// get admin_flag 1, and the others drop to 0 unless their flag is 2, which is kept.
			// Example: "a,b" over members a, b, c(2), d gives a=1, b=1, c=2, d=0.
			String member_uids = intent.getStringExtra("member_uids");
			String[] ids = null;
			if (!TextUtils.isEmpty(member_uids)) {
				ids = member_uids.split(",");
			}
			for (SimpleUser suser : userList) {
				boolean inids = false;
				if (ids != null) {
					for (String id : ids) {
						if (suser.getClient_id().equals(id)) {
							inids = true;
							break;
						}
					}
				}
				if (inids) {
					suser.setadmin_flag(1);
				} else {
					if (suser.getadmin_flag() != 2) {
						suser.setadmin_flag(0);
					}
				}
			}
			sortlist();
			adapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.remisegroup".equals(action)) {
			// The member at leader_index gets flag 2 and the entry at position 0 is set to 0; the
			// list is then re-sorted and the permissions recomputed.
			int index = intent.getIntExtra("leader_index", 0);
			userList.get(index).setadmin_flag(2);
			userList.get(0).setadmin_flag(0);
			sortlist();
			adapter.notifyDataSetChanged();
			getGroupAuth();
		} else if ("org.lanvavo.college.change.notename".equals(action)) {
			// Updates the note name of the first member whose id matches to_uid. There is no
			// re-sort, so the member keeps its place even if its sort letter would change.
			String touid = intent.getStringExtra("to_uid");
			String note_nickname = intent.getStringExtra("note_nickname");
			if (userList != null && userList.size() > 0) {
				for (SimpleUser user : userList) {
					if (user.getClient_id().equals(touid)) {
						user.setnote_nickname(note_nickname);
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.setleader".equals(action)) {
			// Uses the same comma-separated format as setadmin, but on leader_flag: listed ids
			// become 1 and every other member becomes 0, with no exception.
			String member_uids = intent.getStringExtra("member_uids");
			String[] ids = null;
			if (!TextUtils.isEmpty(member_uids)) {
				ids = member_uids.split(",");
			}
			for (SimpleUser suser : userList) {
				boolean inids = false;
				if (ids != null) {
					for (String id : ids) {
						if (suser.getClient_id().equals(id)) {
							inids = true;
							break;
						}
					}
				}
				if (inids) {
					suser.setLeader_flag(1);
				} else {
					suser.setLeader_flag(0);
				}
			}
			sortlist();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before the superclass teardown stops broadcasts from reaching handleEvent
		// once the screen is going away.
		if (broadcastManager != null && mReceiver != null)
			broadcastManager.unregisterReceiver(mReceiver);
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
		// Reads the launch parameters: group info, the members shown before the first load, the
		// id, the user's admin flag and the list type.
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		userList = mIntent.getParcelableArrayListExtra("members");
		groupidstr = mIntent.getStringExtra("groupid");
		// When isNull reports the groupid extra empty, the id is taken from groupinfo; with no
		// groupinfo either, groupidstr stays as received.
		if (isNull(groupidstr)) {
			if (groupinfo != null) {
				groupidstr = groupinfo.getGroup_id();
			}
		}
		myAdminFlag = mIntent.getIntExtra("admin_flag", 0);
		type = mIntent.getIntExtra("type", 0);
	}

	/**
	 * Picks the list endpoint by type and sends it as request 123 (group), 334 (department) or 320
	 * (company). All three parse each item into a SimpleUser and deliver it to
	 * callBackForServerSucess. Any other type sends nothing.
	 */
	private void getClientList() {
		String url;
		HashMap<String, String> data;
		if (type == 0) {
			url = addSysWebService("system_service.php?action=get_workgroup_member_list");
			data = new HashMap<String, String>();
			data.put("token", getCurrentUser().getToken());
			data.put("workgroup_id", groupidstr);
			HttpRequest request = new HttpRequest(123, url, data) {

				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<SimpleUser>(json) {
						@Override
						public SimpleUser parse(JSONObject json) throws RequestException {
							return new SimpleUser(json);
						}
					};
				}
			};
			getDataFromServer(request);
		} else if (type == 2) {
			url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_member_list");
			data = new HashMap<String, String>();
			data.put("token", getCurrentUser().getToken());
			data.put("workgroup_id", groupidstr);
			// Falls back to "1.0" when the package version can't be read, so the v parameter is
			// always present.
			String versionName = "1.0";
			try {
				versionName = AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e1) {
			}
			data.put("v", versionName);

			HttpRequest request = new HttpRequest(320, url, data) {

				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<SimpleUser>(json) {
						@Override
						public SimpleUser parse(JSONObject json) throws RequestException {
							return new SimpleUser(json);
						}
					};
				}
			};
			getDataFromServer(request);
		} else if (type == 1) {
			url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_member_list");
			data = new HashMap<String, String>();
			data.put("token", getCurrentUser().getToken());
			data.put("workgroup_id", groupidstr);
			// The department request also needs the parent and company ids, so this branch needs a
			// non-null groupinfo.
			data.put("parent_id",groupinfo.getParent_id());
			data.put("company_id", groupinfo.getCompany_id());
			String versionName = "1.0";
			try {
				versionName = AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e1) {
			}
			data.put("v", versionName);
			HttpRequest request = new HttpRequest(334, url, data) {
				@Override
				public Object parse(JSONObject json) throws RequestException {
					return new MResult<SimpleUser>(json) {
						@Override
						public SimpleUser parse(JSONObject json) throws RequestException {
							return new SimpleUser(json);
						}
					};
				}
			};
			getDataFromServer(request);
		}
	}

	/**
	 * Maps groupinfo's admin flag to two permission strings. Flag 0 grants neither, 1 allows
	 * removing members, and 2 also allows setting admins. With no groupinfo both are "0"; any
	 * other flag leaves the previous values in the reused GroupAuth.
	 */
	private void getGroupAuth() {
		if (groupauth == null)
			groupauth = new GroupAuth();
		if(groupinfo == null){
			groupauth.setRemove_member_auth_id("0");
			groupauth.setSet_admin_auth_id("0");
		}else{
			int admin_flag = groupinfo.getAdmin_flag();
			switch (admin_flag) {
				case 0:
					groupauth.setRemove_member_auth_id("0");
					groupauth.setSet_admin_auth_id("0");
					break;
				case 1:
					groupauth.setRemove_member_auth_id("1");
					groupauth.setSet_admin_auth_id("0");
					break;
				case 2:
					groupauth.setRemove_member_auth_id("1");
					groupauth.setSet_admin_auth_id("1");
					break;
			}
		}
	}

	/**
	 * Decorates, sorts and binds userList; it runs for the intent-supplied list and again for
	 * every server result.
	 */
	private void filllist() {
		log_w("filllist  --");
		// For a company, gathers the leaders of every locally stored department of this company
		// and then marks members. A department leader whose leader_flag is 0 becomes 2, and, once
		// any department leader was found, a member with flag 1 becomes 4. Both marks lift the
		// member in the leader sort.
		if (type == 2) {
			ArrayList<SimpleUser> departleaders = new ArrayList<>();
			ArrayList<Group> list = GroupListDBClient.get(this).selectCompany(getCurrentUser().getId(), groupidstr);
			if (list != null) {
				for (Group g : list) {
					ArrayList<SimpleUser> leaders = AllUserDBClient.get(this, getCurrentUser().getId()).getDepartmentLeader(
							getCurrentUser().getId(), g.getGroup_id());
					if (leaders != null && !leaders.isEmpty()) {
						departleaders.addAll(leaders);
					}
				}
			}
			if (userList != null) {
				for (SimpleUser user : departleaders) {
					for (SimpleUser guser : userList) {
						if (guser.getClient_id().equals(user.getClient_id()) && guser.getLeader_flag() == 0) {
							guser.setLeader_flag(2);
						} else if (guser.getLeader_flag() == 1) {
							guser.setLeader_flag(4);
						}
					}
				}
			}
		}
		// Hides the spinner and ends the refresh state before binding.
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		sortlist();
		// For a department (type 1) the adapter is keyed by groupinfo's parent id; groups and
		// companies use groupidstr.
		if (adapter == null) {
			adapter = new CompanyMemberAdapter(this, userList, type);
			if (type == 0)
				adapter.setgroupId(groupidstr);
			else if (type == 1)
				adapter.setgroupId(groupinfo.getParent_id());
			else if (type ==2)
				adapter.setgroupId(groupidstr);
			// Note names are handed over only when the adapter is created.
			ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
			adapter.setnote_names(note_names);
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sorts in two passes. The first orders by admin_flag descending, with ties broken by sort
	 * letter ascending. The second orders by leader_flag descending, and because Collections.sort
	 * is stable it keeps the first order within each leader level. Example with (leader, admin):
	 * A(0,2), B(1,0), C(0,0) ends as B, A, C. Lists with fewer than two entries are left as they
	 * are, sort letters included.
	 */
	private void sortlist() {
		if (userList != null && userList.size() >= 2) {
			for (SimpleUser suser : userList) {
				// A note name wins over the nickname, so members are ordered by the name the user
				// actually sees.
				String nickname = suser.getnote_nickname();
				if (isNull(nickname))
					nickname = suser.getNickname();
				String pinyin = BaseUtil.getLetter(nickname);
				suser.setCharindex(pinyin);

			}
			Collections.sort(userList, new Comparator<SimpleUser>() {
				@Override
				public int compare(SimpleUser user1, SimpleUser user2) {
					// 管理员级别降序，同级按字母升序
					if (user2.getadmin_flag() > user1.getadmin_flag()) {
						return 1;
					} else if (user2.getadmin_flag() == user1.getadmin_flag()) {
						if (user2.getCharindex().compareTo(user1.getCharindex()) > 0) {
							return -1;
						} else if (user2.getCharindex().compareTo(user1.getCharindex()) < 0) {
							return 1;
						} else {
							return 0;
						}
					}
					return -1;
				}
			});
			Collections.sort(userList, new Comparator<SimpleUser>() {
				@Override
				public int compare(SimpleUser user1, SimpleUser user2) {
					// 降序
					if (user2.getLeader_flag() > user1.getLeader_flag()) {
						return 1;
					} else if (user2.getLeader_flag() == user1.getLeader_flag()) {
						return 0;
					}
					return -1;
				}
			});
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 123:
		case 320:
		case 334: {
			// Replaces the list with the server result and rebinds it. It then broadcasts the new
			// members for this groupid to other screens and clears the search box.
			userList = ((MResult<SimpleUser>) result).getObjects();
			filllist();
			Intent intent = new Intent("org.lanvavo.college.groupusers");
			intent.putParcelableArrayListExtra("groupusers", userList);
			intent.putExtra("groupid", groupidstr);
			broadcastManager.sendBroadcast(intent);
			exittxt.setText("");
			break;
		}
		case 126:
		case 321:
		// A successful invite (126 for a group, 321 for a company, 344 for a department) reloads the
		// member list.
		case 344: {
			ToastUtil.showLongToastRes(this, R.string.invite_suc);
			getClientList();
			break;
		}
		default:

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Every list and invite failure shows the server's message as a long toast.
		switch (request.getId()) {
		case 123:
		case 320:
		case 334:
			ToastUtil.showLongToast(mContext, result.getMsg());
			break;
		case 126:
		case 321:
		case 344:
			ToastUtil.showLongToast(mContext, result.getMsg());
			break;
		default:

		}
	}

	@Override
	protected void callBackForGetDataFailed(int a, int b) {
		super.callBackForGetDataFailed(a, b);
	}

	@Override
	protected void findView() {
		// Sets up the toolbar and list views; the empty layout appears whenever the list has no
		// rows.
		barLayout = (AppBarLayout) findViewById(R.id.app_bar);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0.0F);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		mRecyclerView.setLoadingMoreEnabled(false);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);
		mRecyclerView.setEmptyView(emptyLayout);
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);

		exittxt = (EditText) findViewById(R.id.exittxt);
		toDepartmentView = findViewById(R.id.showdepartment);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu();
			}
		});

		emptyView.setText(R.string.no_members);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				progressbar.setVisibility(View.VISIBLE);
				getGroupAuth();
				getClientList();
			}

			@Override
			public void onLoadMore() {
			}
		});
		exittxt.addTextChangedListener(watcher);
		// Hides the department shortcut inside a department and shows it for groups and companies.
		toDepartmentView.setVisibility(type == 1?View.GONE:View.VISIBLE);
	}
	/**
	 * Opens the department screen for this company with the current members and admin flag, then
	 * closes this screen without a transition animation.
	 */
	public void turnToDepartment(View v){
		Intent i = new Intent(mContext,CompanyDepartmentActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		i.putExtra("companyid",groupidstr);
		i.putExtra("groupinfo",groupinfo);
		i.putExtra("admin_flag",myAdminFlag);
		i.putParcelableArrayListExtra("members",userList);
		i.putExtra("type",0);
		startActivity(i);
		finish();
		turnNoAnimation();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		default:

		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Dismisses the progress dialog for requests 123, 320, 126, 321 and 344; other ids do
		// nothing.
		switch (request.getId()) {
		case 123:
		case 320:
			cancelProgressDialog();
			break;
		case 126:
		case 321:
		case 344:
			cancelProgressDialog();
			break;
		}
	}

	/**
	 * Checked in order: a direct invite when right_add is set, a four-option menu for an owner
	 * (flag 2) of a company, a three-option menu for any other admin, and an invite-only menu for
	 * flag 0. Example: flag 1 with type 2 reaches the three-option menu.
	 */
	private void showPopupMenu() {
		if (right_add) {
			add_member();
		} else if (myAdminFlag == 2 && type == 2) {
			showPopupMenu_4();
		} else if (myAdminFlag >= 1) {
			showPopupMenu_3();
		} else if (myAdminFlag == 0) {
			showPopupMenu_1();
		}

	}

	private void showright() {
		// Only company admins get the more-options icon. Every other case shows the add icon and
		// makes a tap invite directly.
		if (myAdminFlag > 0 && type == 2) {
			right.setImageResource(R.drawable.more_option);
		} else {
			right.setImageResource(R.drawable.chat_add);
			right_add = true;
		}
	}

	/**
	 * Each menu listener dismisses the popup before starting its action.
	 */
	private View.OnClickListener addListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			add_member();
		}
	};

	private View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			deletemember();
		}
	};

	private View.OnClickListener setListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			setmember();
		}
	};

	private View.OnClickListener remiseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			remiseGroup();
		}
	};

	private View.OnClickListener leaderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			setleader();
		}
	};

	private void showPopupMenu_4() {

		// In order, the options invite, set admins, set leaders and open the departed-staff screen
		// through deletemember.
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 4);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2("设置管理员");
			mPopupMenu.setoptiontxt_3(type == 1? "设置部门领导" :"设置企业领导");
			mPopupMenu.setoptiontxt_4("设置离职员工");

			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(setListener);
			mPopupMenu.setop3lisner(leaderListener);
			mPopupMenu.setop4lisner(deleteListener);
		}
		// Anchored under the right button and shifted 20 pixels up.
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private void showPopupMenu_1() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 1);
			mPopupMenu.setoptiontxt_1("邀请成员");

			mPopupMenu.setop1lisner(addListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	private void showPopupMenu_3() {
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 3);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2(type == 1? "设置部门领导" :"设置企业领导");
			mPopupMenu.setoptiontxt_3("设置离职员工");

			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(leaderListener);
			mPopupMenu.setop3lisner(deleteListener);
		}
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}

	/**
	 * Opens the member picker with the ids of all current members in haved_ids under request code
	 * 1; onActivityResult passes the picked users to addMember.
	 */
	private void add_member() {
		Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("team_add", true);
		intent.putExtra("type", type);
		intent.putExtra("groupinfo", groupinfo);
		ArrayList<String> usesids = new ArrayList<String>();
		for (SimpleUser su : userList) {
			usesids.add(su.getClient_id());
		}
		intent.putStringArrayListExtra("haved_ids", usesids);
		intent.putExtra("from_path", "GroupMemberActivity");
		startActivityForResult(intent, 1);
	}

	private void remiseGroup() {
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 3);
		intent.putExtra("groupauth", groupauth);
		startActivityForResult(intent, 3);
	}

	private void deletemember() {
		// Management screen in mode 1; this is the only mode that also receives myAdminFlag.
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 1);
		intent.putExtra("admin_flag", myAdminFlag);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}

	private void setmember() {
		// Management screen in mode 2, opened from the admin option.
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 2);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}

	private void setleader() {
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		// The mode is 4 for groups and companies. For a department it is 6 when its parent is the
		// company itself and 9 otherwise; for example, parent_id equal to company_id gives 6.
		// groupinfo must be non-null here in every type, because company_id is read from it.
		int leadertype = 4;
		if(type == 0){
			leadertype=4;
		}else if (type == 2) {
			leadertype=4;
		}else if(type == 1){
			if(groupinfo.getParent_id().equals(groupinfo.getCompany_id())){
				leadertype = 6;
			}else{
				leadertype = 9;
			}
		}
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("companyid", groupinfo.getCompany_id());
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", leadertype);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed result from the member picker (request 1) is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				ArrayList<SimpleUser> users = data.getParcelableArrayListExtra("add_users");
				addMember(users);
				break;
			}
			}
		}
	}

	/**
	 * Builds the invite request. Picked users with client id "0" are phone-only contacts, sent in
	 * phone as name|mobile|letter entries; all others go into uids by id. Both lists are
	 * comma-joined, so ids 5 and 8 give uids "5,8". Nothing is sent when no users were picked.
	 */
	private void addMember(ArrayList<SimpleUser> users) {
		if (users == null || users.size() == 0) {
			return;
		}
		String url = null, users_string ="", phones="";
		HashMap<String, String> params = null;
		int requestId = 0;
		for(SimpleUser user:users){
			if(user.getClient_id().equals("0")){
				phones+=user.getuser_nickname()+"|"+user.getmobile()+"|"+user.getCharindex()+",";
			}else{
				users_string += user.getClient_id() + ",";
			}
		}
		// Drops the trailing comma the loop leaves behind.
		if (users_string.length() > 0 && users_string.endsWith(",")) {
			users_string = users_string.substring(0, users_string.length() - 1);
		}
		
		if (phones.length() > 0 && phones.endsWith(",")) {
			phones = phones.substring(0, phones.length() - 1);
		}
		if (type == 0) {
			url = addSysWebService("system_service.php?action=add_member");
			params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", groupinfo.getGroup_id());
			// An empty list is left out of the request instead of being sent as a blank parameter.
			if (isNull(users_string) == false)
				params.put("uids", users_string);
			if (isNull(phones) == false)
				params.put("phone", phones);
			requestId = 126;
		} else if (type == 1) {
			url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_department_member");
			params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", groupinfo.getGroup_id());
			params.put("company_id", groupinfo.getCompany_id());
			params.put("parent_id", groupinfo.getParent_id());
			if (isNull(users_string) == false)
				params.put("uids", users_string);
			if (isNull(phones) == false)
				params.put("phone", phones);
			requestId = 344;
		} else if (type == 2) {
			url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_company_member");
			params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", groupinfo.getGroup_id());
			if (isNull(users_string) == false)
				params.put("uids", users_string);
			if (isNull(phones) == false)
				params.put("phone", phones);
			String versionName = "1.0";
			try {
				versionName = AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e1) {
			}
			params.put("v", versionName);
			requestId = 321;
		}

		// Invite replies parse into AddMember items; success only shows a toast and reloads the
		// list through getClientList.
		HttpRequest request = new HttpRequest(requestId, url, params) {

			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<AddMember>(json) {
					@Override
					public AddMember parse(JSONObject json) throws RequestException {
						return new AddMember(json);
					}
				};
			}
		};
		getDataFromServer(request);

	}

	/**
	 * Matches the query as a case-sensitive substring of the nickname, note name, mobile or user
	 * code, and shows the hits without changing userList. An empty query restores the full list
	 * and the normal empty text. A non-empty query switches the empty text to the no-results
	 * message. When there are no members, nothing is filtered.
	 */
	private void filterData(CharSequence cs) {
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList != null && userList.size() != 0) {
			if (TextUtils.isEmpty(cs)) {
				filterDateList = userList;
				emptyView.setText(R.string.no_members);
				showfilter = false;
			} else {
				emptyView.setText(R.string.nosearch_content);
				for (SimpleUser suser : userList) {
					String name = suser.getNickname(), charindex = suser.getCharindex();
					String firstletter = BaseUtil.getfirstLetter(charindex);
					String note_nickname = suser.getnote_nickname();
					String mobile = suser.getmobile();
					String no = suser.getusercode();
					if (name.contains(cs.toString()) || note_nickname.contains(cs.toString())
							|| mobile.contains(cs.toString()) || no.contains(cs.toString())) {
						filterDateList.add(suser);
					}
				}
				showfilter = true;
			}
			mRecyclerView.setEmptyView(emptyLayout);
			if (adapter != null) {
				adapter.setList(filterDateList);
				adapter.notifyDataSetChanged();
			}
		} else {
			showfilter = false;
		}

	}

	/**
	 * Search runs from onTextChanged on every edit of the search box.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void afterTextChanged(Editable arg0) {
		}

		@Override
		public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
			filterData(cs.toString());
		}
	};

	@Override
	public void noNetWork() {
		super.noNetWork();
		mRecyclerView.refreshFail();
	}

}

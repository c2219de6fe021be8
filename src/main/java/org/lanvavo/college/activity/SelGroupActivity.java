/*
 * Lets the user pick one of their work groups from a sorted list and then either returns it to the
 * caller or opens the next screen for sign-in, reports, approvals or attendance rules. The list is
 * filled from the local group database on a background task, from a ready-made list passed in the
 * intent, or from local broadcasts carrying the group list and user list. Both broadcast paths and
 * the database path end in filllist, which sorts by pinyin and binds the adapter. The shared
 * getting_group flag, mirrored from the application, keeps a second database load from starting
 * while one is running. The click listener reads the intent extras saved by getExras to pick where
 * the chosen group goes.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupListAdapter;
import org.lanvavo.college.attendance.AttendanceManagementActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.OptionPopupMenu_New;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityStack;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Builds the group picker and sends the picked group on according to its intent extras.
 */
public class SelGroupActivity extends BaseActivity {
	private ArrayList<Group> tempAllGroupList;
	private ArrayList<Group> groupList;
	private XtomListView userListView;
	private GroupListAdapter adapter;
	private View emptyview;
	private ProgressBar progressbar;
	private RefreshLoadmoreLayout layout;
	private ImageButton back, right;
	private TextView title;

	private boolean from_widget_sign;
	private boolean from_widget_report;
	private boolean from_widget;
	/**
	 * Set only from the "comGroups" intent extra; when present, the database load is skipped and
	 * pull-to-refresh is turned off.
	 */
	private ArrayList<Group> comGroups;// ---固定值，不用从数据库或服务器上冲洗去取

	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private GroupListDBClient mGroupClient;
	private AllUserDBClient alluserClient;
	private String fromtype;

	private int approve_type;
	private String approve_title;
	private SimpleUser user;
	private String entry;

	/**
	 * True while a load is in progress; LoadGroupDBTask completion and the mygrouplist broadcast
	 * both clear it.
	 */
	private boolean getting_group;// --保证只有一个线程读取数据

	private OptionPopupMenu_New mPopupMenu;

	private int signRuleType; // 考勤参数
	private boolean fromSetSignRule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The code below reads layout and comGroups, which only findView and getExras assign, so
		// these must have run by the time super.onCreate returns.
		setContentView(R.layout.activity_selgroup);
		super.onCreate(savedInstanceState);

		// Setup, including the receiver registration, runs only when checkLoginStatus() returns
		// false; otherwise broadcastManager stays null, which onDestroy checks for.
		if (!checkLoginStatus()) {
			mGroupClient = GroupListDBClient.get(mappContext);
			// One receiver handles all three actions; handleEvent tells them apart by the action
			// string.
			mFilter = new IntentFilter("org.lanvavo.college.mygrouplist");
			mFilter.addAction("org.lanvavo.college.closelastpage");
			mFilter.addAction("org.lanvavo.college.alluserlist");
			mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
			// 注册本地广播监听器
			broadcastManager = LocalBroadcastManager.getInstance(this);
			broadcastManager.registerReceiver(mReceiver, mFilter);

			// Built before any load starts, because getRealDepartmentFromAllGroups needs it to
			// filter groups.
			alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());

			if (comGroups == null) {// --不是从固定的group得到的
				layout.setRefreshable(true);
				// --从数据库里去取
				getting_group = getApplicationContext().getting_group();

				if (!getting_group) {
					getting_group = true;
					new LoadGroupDBTask().execute();
				}
			} else {
				layout.setRefreshable(false);
				groupList = comGroups;
				// A supplied list needs no loading, so the done step runs at once on the UI
				// thread.
				getGroupDBList_done();
			}

			// ----设置签到规则
			if (fromSetSignRule) {
				layout.setRefreshable(true);
				// --从数据库里去取
				getting_group = getApplicationContext().getting_group();

				if (!getting_group) {
					getting_group = true;
					new LoadGroupDBTask().execute();
				}
			}
		}
	}

	/**
	 * The group list and the user list can arrive in either order; each branch only fills the
	 * screen once the other side is no longer loading.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.mygrouplist".equals(action)) {
			log_w("org.lanvavo.college.mygrouplist  ---");
			// Kept so the later alluserlist broadcast can rebuild the filtered list without
			// another fetch.
			tempAllGroupList = intent.getParcelableArrayListExtra("grouplist");
			if (!getApplicationContext().isGettingUser()) {
				groupList = getRealDepartmentFromAllGroups(tempAllGroupList);
				filllist();
			}

			// Cleared whether or not the list was shown, so a later refresh or load can start.
			getting_group = false;
		}

		if ("org.lanvavo.college.closelastpage".equals(action)) {
			finish();
		}
		if ("org.lanvavo.college.alluserlist".equals(action)) {
			// With no group list received yet, or groups still loading, there is nothing to filter
			// against the new user list.
			if (tempAllGroupList == null || getApplicationContext().isGettingGroup()) {
				return;
			}
			groupList = getRealDepartmentFromAllGroups(tempAllGroupList);
			filllist();
		}
	}

	@Override
	protected boolean onKeyBack() {
		// When opened from a widget, a home screen is started first so leaving this screen does
		// not leave the user with no app screen.
		checkfinish();
		finish();
		return true;
	}

	private void checkfinish() {
		if (from_widget) {
			// No FirstPageActivity in the stack (getTopActivity returns null) means the home page
			// has to be started.
			if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
				Intent intent = new Intent(mContext, FirstPageActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		from_widget_sign = mIntent.getBooleanExtra("from_widget_sign", false);
		from_widget_report = mIntent.getBooleanExtra("from_widget_report", false);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		// Null when the caller passes no list, which selects the database path in onCreate.
		comGroups = mIntent.getParcelableArrayListExtra("comGroups");
		fromtype = mIntent.getStringExtra("fromtype");

		// With no fromtype given, a click returns the group to the caller as an activity result.
		if (fromtype == null) {
			fromtype = "1";
		}

		// Only used when fromtype is "approve"; defaults to 7.
		approve_type = mIntent.getIntExtra("approve_type", 7);
		approve_title = mIntent.getStringExtra("approve_title");

		user = mIntent.getParcelableExtra("user");
		entry = mIntent.getStringExtra("entry");

		fromSetSignRule = mIntent.getBooleanExtra("fromSetSignRule", false);
		signRuleType = mIntent.getIntExtra("SignRuleType", 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both stay null when onCreate skipped setup, so unregistering is only attempted after a
		// registration.
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}

	private void getGroupDBList_done() {
		// Runs on the UI thread after a load, so it can touch views; the flag is cleared before
		// the list is shown.
		getting_group = false;
		log_w("getGroupDBList_done  --");
		// An empty or null result shows the empty view and hides both the list and the spinner.
		if (groupList == null || groupList.isEmpty()) {
			emptyview.setVisibility(View.VISIBLE);
			layout.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
		} else {// ---列表里已经有值了
			filllist();
		}
	}

	private void filllist() {
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		// Sorting happens on every fill, so groups that arrive from a broadcast are ordered too.
		sortgroupsbypinyin();
		// The adapter is created once with the click listener; later fills swap its list and
		// refresh it.
		if (adapter == null) {
			adapter = new GroupListAdapter(this, groupList, 0);
			adapter.setseloneclicklistener(seloneclickListener);
			userListView.setAdapter(adapter);
		} else {
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}
		userListView.setEmptyView(emptyview);
	}

	private void sortgroupsbypinyin() {// --按拼音排序
		// Lists of zero or one group are already in order, so pinyin is neither computed nor
		// sorted.
		if (groupList != null && groupList.size() > 1) {
			for (Group group : groupList) {
				// Pinyin is worked out again from the nickname each time, so a renamed group sorts
				// under its new name.
				group.setPinyin(BaseUtil.getLetter2(group.getNickname()));// --中文转拼音
			}

			Collections.sort(groupList, comparator_pinyin);
		}
	}

	private View.OnClickListener seloneclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Group uinfo = (Group) v.getTag(R.id.TAG);
            // Each picked group is recorded as a recent item for the current user before any
            // navigation.
            RecentDbClient.inserRecent(mappContext, new Recent(uinfo), getCurrentUser().getId());
            if (from_widget_report) {
                check_widget_report(uinfo);
            }
            if (from_widget_sign) {
                check_widget_sign(uinfo);
            }
            if (fromSetSignRule) {
                Intent intent = new Intent(mappContext, AttendanceManagementActivity.class);
                intent.putExtra("groupinfo", uinfo);
                intent.putExtra("sign_type", 0);
                // Passes the caller's count_before plus one; with no extra the default 1 becomes
                // 2.
                intent.putExtra("count_before", getIntent().getIntExtra("count_before", 1) + 1);
                intent.putExtra("rule_type", signRuleType);
                startActivity(intent);
            } else {
                // Only one fromtype branch runs; a value matching none of them leaves the screen
                // open with nothing started.
                if (fromtype.equals("1")) {
                    Intent intent = new Intent();
                    intent.putExtra("selgroup", uinfo);
                    SelGroupActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                } else if (fromtype.equals("report")) {
                    goToReportTypeActivity(uinfo);
                } else if (fromtype.equals("approve")) {// --业务申请发起，传过来的是最底层的申请类型
                    geToSendApproveNewActivity(uinfo, approve_type, approve_title);
                } else if (fromtype.equals("approveHomePage")) {
                    goToApproveTypeActivity(uinfo);
                }
            }
        }
    };

	/**
	 * --使用Comparator*接口进行自定义比较规则
	 */
	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
		@Override
		public int compare(Group o1, Group o2) {
			// Sorts by pinyin in ascending order: for "a" and "b", o2.compareTo(o1) is positive,
			// so -1 is returned and "a" comes first.
			return o2.getPinyin().compareTo(o1.getPinyin()) > 0 ? -1 : (o2.getPinyin().compareTo(o1.getPinyin()) == 0 ? 0
					: 1);
		}

	};

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	protected void callBackForGetDataFailed(int fromwhere, int errcode) {
	}

	@Override
	protected void findView() {
		userListView = (XtomListView) findViewById(R.id.listview);
		emptyview = findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);

		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void setListener() {
		// Pull-to-refresh hides the list and asks the application to fetch the group list; the
		// result comes back as the mygrouplist broadcast, which handleEvent shows.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
            @Override
            public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
                layout.setVisibility(View.GONE);
                progressbar.setVisibility(View.VISIBLE);
                getApplicationContext().get_workgroup_list();
                getting_group = true;
            }

            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLoadmoreLayout) {
            }
        });
		layout.setLoadmoreable(false);

		back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkfinish();
                finish();
            }
        });
		right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });
		// The title-bar menu button is hidden, so showPopupMenu is only reached if something makes
		// the button visible again.
		right.setVisibility(View.GONE);
		title.setText("选择团队");
		userListView.setLoadmoreable(false);
		userListView.setnofootview(true);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	/*********************************** 在不同的线程里执行数据库的操作 *****************************/

	// --在不同的线程里执行数据库的操作
	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Starts false and is checked in doInBackground before the database read.
		 */
		boolean loading;

		public LoadGroupDBTask() {
			loading = false;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				// Runs on a worker thread and assigns groupList directly; the UI only reads it
				// after onPostExecute calls getGroupDBList_done.
				groupList = getRealDepartment();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			// onPostExecute runs on the UI thread, so showing the result here is allowed.
			getGroupDBList_done();
		}
	};

	/**
	 * Same flow as LoadGroupDBTask, but loads only the groups the user manages, through
	 * getRealGroup.
	 */
	private class LoadGroupDBAdminTask extends AsyncTask<Void, Void, Void> {
		boolean loading;

		public LoadGroupDBAdminTask() {
			loading = false;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				groupList = getRealGroup();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getGroupDBList_done();
		}
	};

	/*********************************** 在不同的线程里执行数据库的操作 *****************************/

	/**
	 * @Title: getRealGroup
	 * @return ArrayList<Group> 自己是管理员的组（过滤掉部门主管的部门）
	 */
	private ArrayList<Group> getRealGroup() {
		// Gathers every group the current user manages, looks each up in the group database, then
		// keeps only joined groups.
		ArrayList<Group> tgroupList = new ArrayList<Group>();
		ArrayList<String> gids = alluserClient.getManagerGroupId(getCurrentUser().getId());
		if (gids != null) {
			for (int i = 0; i < gids.size(); i++) {
				String groupid = gids.get(i);
				tgroupList.add(mGroupClient.select(groupid, getCurrentUser().getId()));// --把管理员的组获取出来
			}
		}

		ArrayList<Group> grouplists = getRealDepartmentFromAllGroups(tgroupList);

		// --过滤，如果申请人是部门主管则过滤，否则不过滤
		boolean needremove = false;
		int index = 0;

		// Only the first group with group_type 2 and member_status 3 is removed; the loop stops at
		// that match.
		for (int i = 0; i < grouplists.size(); i++) {
			Group group = grouplists.get(i);
			if (group.getGroup_type() == 2 && group.getMember_status() == 3) {// ---部门主管权限，需要过滤掉
				needremove = true;
				index = i;
				break;
			}
		}

		if (needremove) {
			grouplists.remove(index);// --删除该部门
		}

		return grouplists;
	}

	private void goToReportTypeActivity(Group uinfo) {
		Intent intent = new Intent(mappContext, ReportTypeActivity.class);
		if (user != null) {
			intent.putExtra("user", user);
		}
		intent.putExtra("title", "汇报类型");
		// A caller-supplied entry is passed on; without one "3" is sent.
		if (entry == null) {
			intent.putExtra("entry", "3");
		} else {
			intent.putExtra("entry", entry);
		}
		intent.putExtra("fromgroup", false);
		intent.putExtra("groupinfo", uinfo);
		intent.putExtra("workgroup_id", uinfo.getGroup_id());
		intent.putExtra("workgroup_name", uinfo.getNickname());
		startActivity(intent);
	}

	private void goToApproveTypeActivity(Group uinfo) {
		Intent intent = new Intent(mappContext, ApproveTypeActivity.class);
		if (user != null) {
			intent.putExtra("user", user);
		}
		intent.putExtra("title", "审批类型");
		if (entry == null) {
			intent.putExtra("entry", "3");
		} else {
			intent.putExtra("entry", entry);
		}
		intent.putExtra("fromgroup", false);
		intent.putExtra("groupinfo", uinfo);
		intent.putExtra("workgroup_id", uinfo.getGroup_id());
		intent.putExtra("workgroup_name", uinfo.getNickname());
		startActivity(intent);
	}

	/**
	 * Unlike the report and approve-type screens, entry is always sent as "3" here.
	 */
	private void geToSendApproveNewActivity(Group uinfo, int approve_type, String approve_title) {
		Intent intent = new Intent(mContext, SendApproveNewActivity.class);
		if (user != null) {
			intent.putExtra("user", user);
		}
		intent.putExtra("approve_type", approve_type);
		intent.putExtra("title", approve_title);
		intent.putExtra("entry", "3");
		intent.putExtra("fromgroup", false);
		intent.putExtra("groupinfo", uinfo);
		intent.putExtra("workgroup_id", uinfo.getGroup_id());
		intent.putExtra("workgroup_name", uinfo.getNickname());
		startActivity(intent);
	}

	private void check_widget_sign(Group uinfo) {
		if (from_widget_sign) {
			Intent intent = new Intent(mappContext, QianDaoActivity.class);

			intent.putExtra("groupid", uinfo.getGroup_id());
			String shortname = uinfo.getShort_name();
			// The short name is used as the group name when it is set; otherwise the nickname is
			// used.
			if (isNull(shortname)) {
				intent.putExtra("groupname", uinfo.getNickname());
			} else {
				intent.putExtra("groupname", shortname);
			}
			startActivity(intent);
		}
	}

	private void check_widget_report(Group uinfo) {
		if (from_widget_report) {
			Intent intent = new Intent(mappContext, ReportTypeActivity.class);
			intent.putExtra("title", "汇报类型");
			intent.putExtra("entry", "3");
			intent.putExtra("fromgroup", false);
			intent.putExtra("groupinfo", uinfo);
			intent.putExtra("workgroup_id", uinfo.getGroup_id());
			intent.putExtra("workgroup_name", uinfo.getNickname());
			startActivity(intent);
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 100 is the request code the QR-code option uses when it asks for the camera, so only
		// that answer opens the scanner.
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Intent intent = new Intent(mContext, CaptureActivity.class);

				mContext.startActivity(intent);
			} else {
				ToastUtils.showToast(mappContext, "您现在禁止了瞄瞄应用的拍照权限，请在安全设置中开启!");
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	private void jointeam() {
		Intent intent = new Intent(mappContext, AddTeamActivity.class);
		startActivity(intent);
	}

	public void creatteam() {
		// Counts groups in groupList whose back1 equals the current user's id; counting stops at 3
		// because that is the limit.
		int cannot_creatteam_num = 0;
		String uid = getCurrentUser().getId();

		if (groupList != null && groupList.size() > 0) {
			for (Group mGroup : groupList) {
				if (uid.equals(mGroup.getback1())) {// --创建者
					++cannot_creatteam_num;
					if (cannot_creatteam_num >= 3) {
						break;
					}
				}
			}
		}

		if (cannot_creatteam_num >= 3) {
			ToastUtils.showLongToast(mappContext, "最多只能创建3个团队!");
		} else {
			Intent creatteam_intent = new Intent(mappContext, CreatTeamNameActivity.class);
			// Passes how many more teams may be made: with one counted group, 3 - 1 = 2.
			creatteam_intent.putExtra("cancreatnum", 3 - cannot_creatteam_num);
			startActivity(creatteam_intent);
		}
	}

	private View.OnClickListener jointeamListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// Each menu option dismisses the popup before acting.
			mPopupMenu.dimiss();
			jointeam();
		}
	};

	private View.OnClickListener creatteamListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			creatteam();
		}
	};

	private View.OnClickListener qrcodeListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			// Without camera permission the system is asked for it, and onRequestPermissionsResult
			// opens the scanner once it is granted.
			if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(mContext, new String[] { Manifest.permission.CAMERA }, 100);
			} else {
				Intent qrcode = new Intent(mappContext, CaptureActivity.class);
				startActivity(qrcode);
			}
		}
	};

	private void showPopupMenu() {
		// The menu and its three option listeners are built on first use and reused afterwards.
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 3);
			mPopupMenu.setoptiontxt_1(R.string.join_team);
			mPopupMenu.setoptiontxt_2(R.string.add_team);
			mPopupMenu.setoptiontxt_3(R.string.cap_qrcode2);
			mPopupMenu.setop1lisner(jointeamListener);
			mPopupMenu.setop2lisner(creatteamListener);
			mPopupMenu.setop3lisner(qrcodeListener);
		}
		
		PopupWindow popwindow = mPopupMenu.getpopwindow();
		// Converts 10 dp to pixels with rounding: at density 3.0 this is (int)(30 + 0.5) = 30, so
		// the menu shows 30 px above the button's lower edge.
		int OffsetInPx = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);// 向上偏移10dp
		popwindow.showAsDropDown(right, 0, 0 - OffsetInPx);
	}

	/**
	 * Runs on the LoadGroupDBTask worker thread: reads all of the user's groups from the database,
	 * keeps the joined ones, then drops the first group with type 2 and member status 3.
	 */
	private ArrayList<Group> getRealDepartment() {
		// 2是部门群
		ArrayList<Group> grouplists = getRealDepartmentFromAllGroups(mGroupClient.select(getCurrentUser().getId()));

		// --过滤，如果申请人是部门主管则过滤，否则不过滤
		boolean needremove = false;
		int index = 0;

		for (int i = 0; i < grouplists.size(); i++) {
			Group group = grouplists.get(i);
			if (group.getGroup_type() == 2 && group.getMember_status() == 3) {// ---部门主管权限，需要过滤掉
				needremove = true;
				index = i;
				break;
			}
		}

		if (needremove) {
			grouplists.remove(index);// --删除该部门
		}

		return grouplists;
	}

	@NonNull
	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> tgroupList) {
		// Rebuilt here when null because the broadcast handler and the background task can call
		// this method, and both depend on it.
		if (alluserClient == null) {//--有可能在父类中变成null
			alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		}
		return alluserClient.getJoinedGroups(getCurrentUser().getId(), tgroupList);
	}
}

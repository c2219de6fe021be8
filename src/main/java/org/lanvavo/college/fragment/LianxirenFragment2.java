/*
 * Shows the signed-in user's contacts tab: frequent contacts, the full workmate list and joined
 * groups, taken from local database tables, from the workmate request (id 38), and from group and
 * user broadcasts sent by the application object. Loading runs on two tracks, groups and users,
 * tracked by getting_group and getting_users. filllist builds or refreshes the recycler adapter
 * only once both flags are false, and the completion paths (AsyncTask callbacks, server callbacks
 * and the list broadcasts) check the other flag before calling it. A LocalBroadcastManager
 * receiver, registered in onCreate and removed in onDestroy, sends app-wide change events to
 * handleEvent, which edits groupList, chang_userList and dd_userList in place and redraws. The
 * rest wires the title bar, the add menu, camera-permission QR scanning, team and company limits,
 * the share and exit dialogs, and the onboarding highlight.
 */
package org.lanvavo.college.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.google.zxing.WriterException;
import com.guideview.GuideBuilder;
import com.guideview.GuideView;
import com.guideview.HighlightShape;
import com.guideview.MyHightLightView;
import com.guideview.shape.MyCircleView;
import com.guideview.shape.MyRectangleView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BasePullFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.AddLianxirenActivity;
import org.lanvavo.college.activity.AddTeamActivity;
import org.lanvavo.college.activity.CaptureActivity;
import org.lanvavo.college.activity.CreatTeamNameActivity;
import org.lanvavo.college.activity.CreateCompany1Activity;
import org.lanvavo.college.activity.DdFriendActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.activity.MyNewFriendActivity;
import org.lanvavo.college.activity.SearchLianxirenActivity;
import org.lanvavo.college.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.college.crm.AddCustomerChooseActivity;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.ChangUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.dialog.MyNewDialog;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.interface2.AutoChanageSelectionListener;
import org.lanvavo.college.interface2.IGuideViewShowListener;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.OptionPopupMenu_New;
import org.lanvavo.college.view.PullRefreshView;

import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * pullRefreshView, titleFront, gradientTopView, contentView and pullDownDistance are used without
 * being declared here, so they are inherited from BasePullFragment along with the request and
 * callback hooks overridden below.
 */
public class LianxirenFragment2 extends BasePullFragment {

	/**
	 * Set when a guide listener is registered before the adapter exists. filllist hands the stored
	 * listener to the adapter when it creates it and then clears this flag.
	 */
	private boolean showGuideView;
	/**
	 * Vertical offset, in pixels, for the add popup. onCreate sets it to 10dp rounded, so a
	 * density of 3 gives 30.
	 */
	private int op_y;

	private ImageButton addbtn, qrcode;
	private ImageView addNewImg;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	/**
	 * Each flag stays true while its track is still loading. filllist is called only when both are
	 * false, so the adapter never gets a half-loaded state from these paths.
	 */
	private boolean getting_group, getting_users;
	/**
	 * Set when request 38 fails or returns no users. The next getDBList_done then accepts the
	 * cached list even if it is empty, instead of calling the server again and looping.
	 */
	private boolean users_from_cache_only;
	private ChangUserDBClient mClient;
	private GroupListDBClient mGroupClient;
	private PersionDBClient mDdClient;
	private AllUserDBClient alluserClient;

	private LinearLayoutManager layoutManager;
	private Drawable progressdrawable;
	private ProgressBar progressbar;
	private boolean fromreg;
	private Handler handler;

	private XRecyclerView mrecyclerView;
	private LianxirenRecyclerAdapter adapter;
	private ArrayList<Group> groupList = new ArrayList<Group>();
	/**
	 * dd_userList holds the full workmate list, from request 38 or the PersionDBClient table.
	 * chang_userList holds the frequent contacts from ChangUserDBClient, which the adapter shows
	 * after filllist copies names and avatars onto them from dd_userList.
	 */
	private ArrayList<SimpleUser> dd_userList, chang_userList;
	private OptionPopupMenu_New mPopupMenu;
	public static final int DIRECTIONBOTTOM = 2;
	public static final int DIRECTIONTOP = 1;
	/**
	 * guideType values. The highlight's areaClick uses them to decide which CRM list a tap inside
	 * the highlighted area opens.
	 */
	public static final int INDIVIDUALCSTTYPE = 1;
	public static final int ENTERPRISECSTTYPE = 2;
	public static final int NONETYPE = 0;

	private View mfootview;
	private View mHeaderView;
	/**
	 * Public and static, so it is shared by all instances and can be set from other classes.
	 * Within this class it is only read, and reset to NONETYPE when a tap lands outside the
	 * highlight.
	 */
	public static int guideType = NONETYPE;
	private int adapter_list_type = 0;
	private View app_bar, titleTxt, titleRightLay, titleLay;
	/**
	 * hasCompany is true when groupList holds a company group (type 2) whose member status is not
	 * 3. showCustomerCompany mirrors whether companyGroup is non-null and tells the adapter
	 * whether to show the company customer row.
	 */
	private boolean hasCompany = false;
	private boolean showCustomerCompany = false;
	private boolean showMyCustomer = true;

	/**
	 * The company group used to filter customer groups (type 1) in filllist and passed to the
	 * add-customer chooser. It is filled from the group list or from GroupListDBClient.getCompany.
	 */
	private Group companyGroup;
	private IGuideViewShowListener iGuideViewShowListener;
	private boolean hidden = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. mrecyclerView, progressbar and pullRefreshView,
		// which findView assigns, are used right after super returns.
		setContentView(R.layout.frag_lianxiren2);
		super.onCreate(savedInstanceState);

		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(layoutManager);

		// A pull-to-refresh restarts both tracks. It requests workmates (id 38), asks the
		// application to reload workgroups and all users, and marks groups as loading so filllist
		// waits for the group broadcast.
		pullRefreshView.setOnStartListener(new PullRefreshView.OnStartListener() {
			@Override
			public void onStartRefresh(PullRefreshView view) {
				getClientList();
				getApplicationContext().get_workgroup_list();

				getApplicationContext().get_alluser();

				getting_group = true;
			}
		});

		pullRefreshView.setOnMoveListener(onMoveListener);
		// The XRecyclerView's own pull refresh is off because the surrounding PullRefreshView
		// handles pulling; loading more stays on.
		mrecyclerView.setPullRefreshEnabled(false);// 不启用下拉刷新
		mrecyclerView.setLoadingMoreEnabled(true);

		progressdrawable = getResources().getDrawable(R.anim.progress);
		progressbar.setIndeterminateDrawable(progressdrawable);
		progressbar.setIndeterminate(true);

		mGroupClient = GroupListDBClient.get(mappContext);

		// Every action added here is routed to handleEvent by mReceiver. Adding an action to
		// handleEvent without adding it here means it will never arrive.
		mFilter = new IntentFilter("org.lanvavo.college.mygrouplist");
		mFilter.addAction("org.lanvavo.college.alluserlist");

		mFilter.addAction("org.lanvavo.college.creatgroup");
		mFilter.addAction("org.lanvavo.college.deletecontact");
		mFilter.addAction("org.lanvavo.college.teamchanged");
		mFilter.addAction("org.lanvavo.college.addteam");
		mFilter.addAction("org.lanvavo.college.workmate.changed");
		mFilter.addAction("org.lanvavo.college.workgroup.changed");
		mFilter.addAction("org.lanvavo.college.change.notename");
		mFilter.addAction("org.lanvavo.college.changdb.changed");
		mFilter.addAction("org.lanvavo.college.changemyinfo");
		mFilter.addAction("org.lanvavo.college.removegroup");
		mFilter.addAction("org.lanvavo.college.newfriend.freshunread");
		mFilter.addAction("org.lanvavo.college.companychanged");
		mFilter.addAction("org.lanvavo.college.companycustomeradd");
		mFilter.addAction("org.lanvavo.college.update.company.log");
		mFilter.addAction("org.lanvavo.college.update.personal.log");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Registered on the activity's local broadcast manager. onDestroy unregisters the same
		// receiver from it.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);

		// The group track starts as loading if the application is already fetching groups, so
		// filllist waits for its mygrouplist broadcast.
		getting_group = getApplicationContext().getting_group();
		log_w("getting_group =" + getting_group);
		getting_users = true;

		mDdClient = PersionDBClient.get(mappContext);
		mClient = ChangUserDBClient.get(mappContext, getUser().getId());
		// The stored workmate_time is saved when request 38 succeeds. The user object carries the
		// server's current value, and comparing the two decides whether the cached workmate list
		// is stale.
		int last_gettime = Prefs.getInt(mappContext, "workmate_time");
		int new_login_gettime_n = 0;
		try {
			new_login_gettime_n = Integer.parseInt(getUser().getworkmate_time());
		} catch (NumberFormatException ignored) {
		}

		boolean showSaveInstanc = false;
		if (savedInstanceState != null) {
			showSaveInstanc = savedInstanceState.getBoolean(
					"onSaveInstanceState", false);
		}
		log_w("onSaveInstanceState =" + showSaveInstanc);

		// When not restored from saved state, the list is refetched if either time is zero or the
		// server time is newer. For example, stored 100 and server 120 refetches, while 120 and
		// 120 reads the cache. On refetch, groups and frequent contacts come from the database
		// while workmates come from the server.
		if (!showSaveInstanc) {
			if (new_login_gettime_n == 0 || last_gettime == 0
					|| new_login_gettime_n > last_gettime) {
				log_w("new_login_gettime_n =" + new_login_gettime_n
						+ ", last_gettime=" + last_gettime);
				getClientList();
				getting_group = true;

				new LoadGroupAndChangDBTask().execute();

			} else {
				getDBList();
			}
		} else {
			// On restore, groups are read from the database too. Clearing getting_group first
			// makes LoadDBTask's onPreExecute set loadGroups to true.
			getting_group = false;
			getDBList();
		}

		if (getArguments() != null)
			fromreg = getArguments().getBoolean("fromreg", false);

		// dp values become pixels rounded to nearest. With a density of 2, op_y is 20 and
		// pullDownDistance is 170.
		float d = getResources().getDisplayMetrics().density;
		op_y = (int) (10 * d + 0.5f);
		pullDownDistance = (int) (85 * d + 0.5f);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreate reads this flag to skip the server fetch when the fragment is being recreated.
		outState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(outState);
	}

	/**
	 * 当Fragment的显示状态改变时回调该方法。
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		log_w("onResume   onHiddenChanged");
		this.hidden = hidden;

		// Hiding the tab closes any guide popup so it does not float over another tab.
		if (hidden) {
			if (guide_popwin != null && guide_popwin.isShowing()) {
				guide_popwin.dismiss();
			}
		} else {
			showGuideView();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Updates the add-customer red dot, which may have been cleared while another screen was
		// open.
		freshRedPotin();

		log_w("lianxi -- onResume");
		showGuideView();
		animateUpFromCreat();
	}

	private void showGuideView() {
	}

	private PopupWindow guide_popwin;

	/**
	 * Dims the activity window behind a popup. A value below 1 turns on FLAG_DIM_BEHIND and 1
	 * clears it, so each dimmed popup's dismiss path must call this with 1.
	 */
	private void setwindowalpha(float val) {
		WindowManager.LayoutParams lp = getActivity().getWindow()
				.getAttributes();
		lp.alpha = val;
		getActivity().getWindow().setAttributes(lp);

		if (val < 1) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
	}

	/**
	 * The red dot on the add button and on menu option 5 shows until the "action.addcustomer"
	 * preference is true, which addCustomerListener sets on its first tap.
	 */
	private void freshRedPotin() {
		addNewImg.setVisibility(Prefs.getBoolean(getActivity(),
				"action.addcustomer") ? View.GONE : View.VISIBLE);

		if (mPopupMenu != null) {
			mPopupMenu.freshOption5Redpoint(Prefs.getBoolean(getActivity(),
					"action.addcustomer"));
		}
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		log_w("onDestroy  ---");
		super.onDestroy();
	}

	/**
	 * Dismissing the contacts guide by any route restores the window alpha and records that the
	 * guide was seen. The click listener below does the same before dismissing.
	 */
	private PopupWindow.OnDismissListener mDismissListener_Guide = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setwindowalpha(1);

			Prefs.saveBoolean(mappContext, "guide_lianxiren", true);
		}
	};

	private View.OnClickListener guide_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Prefs.saveBoolean(mappContext, "guide_lianxiren", true);
			setwindowalpha(1);

			if (guide_popwin != null) {
				guide_popwin.dismiss();
			}
		}
	};

	private View.OnClickListener mddgyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoddfriend();
		}
	};

	/**
	 * Same pattern as the contacts guide, recorded under the company-creation guide key.
	 */
	private PopupWindow.OnDismissListener mDismissListener_Guide_Company = new PopupWindow.OnDismissListener() {
		@Override
		public void onDismiss() {
			setwindowalpha(1);

			Prefs.saveBoolean(mappContext, "guide_creatcompany", true);
		}
	};

	private View.OnClickListener guide_company_Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Prefs.saveBoolean(mappContext, "guide_creatcompany", true);
			setwindowalpha(1);

			if (guide_popwin != null) {
				guide_popwin.dismiss();
			}
		}
	};

	/**
	 * Dispatches on the broadcast action. Most branches mutate the cached lists in place and then
	 * push them to the adapter. Several branches dereference adapter directly, so they rely on
	 * filllist having run before those events arrive.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();

		if ("org.lanvavo.college.mygrouplist".equals(action)) {
			log_w("org.lanvavo.college.mygrouplist  ---");
			// The raw group list is kept in tempallgroupList1 so the alluserlist branch can finish
			// the job if users are still being fetched when groups arrive.
			tempallgroupList1 = intent
					.getParcelableArrayListExtra("grouplist");
			// Groups can be filtered to the joined ones only after the application has finished
			// loading users, because getJoinedGroups checks membership in the user table.
			if (!getApplicationContext().isGettingUser()) {
				groupList = getRealDepartmentFromAllGroups(tempallgroupList1);

				getting_group = false;

				companyGroup = GroupListDBClient.get(mappContext).getCompany(
						getUser().getId());
				if (companyGroup == null) {
					showCustomerCompany = false;
				} else {
					showCustomerCompany = true;
				}

				if (!getting_users)
					filllist();
			}

		} else if ("org.lanvavo.college.alluserlist".equals(action)) {

			// The second half of the handshake. When the user list lands after the groups, the
			// groups held in tempallgroupList1 are filtered now. Nothing happens if no group
			// broadcast has arrived yet.
			if (!getApplicationContext().isGettingGroup()
					&& tempallgroupList1 != null) {
				groupList = getRealDepartmentFromAllGroups(tempallgroupList1);

				getting_group = false;
				if (!getting_users)
					filllist();
			}

		} else if ("org.lanvavo.college.creatgroup".equals(action)) {

			Group addedgroup = intent
					.getParcelableExtra("addedgroup");
			if (groupList == null) {
				groupList = new ArrayList<Group>();
			}

			// The new group is prepended only if no group has the same id, so a repeated broadcast
			// does not duplicate it. The following sort then places it by pinyin anyway.
			boolean hasgroup = false;

			if (groupList.size() > 0) {
				for (Group group : groupList) {
					if (addedgroup.getGroup_id()
							.equals(group.getGroup_id())) {
						hasgroup = true;
						break;
					}
				}
			}
			if (!hasgroup) {
				groupList.add(0, addedgroup);
			}
			sortgroupsbypinyin();

			// Before the tab's lists have loaded there is no adapter yet; filllist hands it groupList then.
			if (adapter != null) {
				adapter.setgroupList(groupList);
				adapter.setShowCustomerCompany(hasCompany);
				adapter.notifyDataSetChanged();
			}

			// Kept for the invitation text built by showShare.
			addedteam = addedgroup.getNickname();

			String link_url = getSysInitInfo()
					.getsys_website_url() + "?group_code="
					+ addedgroup.getGroup_usercode();

			// Stores the new group locally and, below, adds the current user as a member with
			// admin_flag 2 under the new group id, unless that row already exists.
			mGroupClient.insert(addedgroup, getUser().getId());

			AllUserDBClient uclient = AllUserDBClient.get(getActivity(),
					getUser().getId());
			OneUser mUser = uclient.getOnesUer(getUser().getId(), getUser()
					.getId());
			// The home page stores the members in the background; once it has, the user's row in the group is there already.
			if (mUser != null && !uclient.isUserInGroup(getUser().getId(), getUser().getId(), addedgroup.getGroup_id())) {
				mUser.setAdmin_flag(2);
				mUser.setWorkgroup_id(addedgroup.getGroup_id());
				uclient.insert(mUser, getUser().getId());
			}

		} else if ("org.lanvavo.college.deletecontact".equals(action)) {
			String delteid = intent.getStringExtra("useridstr");

			// Both lists are searched by client id and only the first match is removed. The index
			// is counted by hand because the loop breaks before incrementing on a match.
			if (chang_userList != null && chang_userList.size() > 0) {

				boolean hasuser = false;
				int hasuser_i = 0;
				for (SimpleUser oneuser : chang_userList) {
					if (oneuser.getClient_id().equals(delteid)) {
						hasuser = true;
						break;
					}
					hasuser_i++;
				}
				if (hasuser) {
					chang_userList.remove(hasuser_i);
					if (adapter != null)
						adapter.setList(chang_userList);
				}
			}
			if (dd_userList != null && dd_userList.size() > 0) {

				boolean hasuser = false;
				int hasuser_i = 0;
				for (SimpleUser oneuser : dd_userList) {
					if (oneuser.getClient_id().equals(delteid)) {
						hasuser = true;
						break;
					}
					hasuser_i++;
				}
				if (hasuser) {
					dd_userList.remove(hasuser_i);
				}
			}
			if (adapter != null)
				adapter.notifyDataSetChanged();

			// The frequent-contacts table is cleaned through the application even when neither
			// list held the id.
			if (delteid.length() > 0)
				getApplicationContext().delete_work_chang_db(delteid);

		} else if ("org.lanvavo.college.teamchanged".equals(action)) {
			boolean teamchanged = intent.getBooleanExtra(
					"teamchanged", false);
			String teamid = intent.getStringExtra("teamid");

			// The changed group is reread from the database by id and handed to the adapter, which
			// updates its own copy. This does nothing unless the sender set teamchanged and a
			// non-empty teamid.
			if (teamchanged && !isNull(teamid)) {

				Group resultgroup = mGroupClient.select(teamid, getUser()
						.getId());

				adapter.setgroupinfo(resultgroup, teamid);
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.college.companychanged".equals(action)) {
			boolean teamchanged = intent.getBooleanExtra(
					"teamchanged", false);
			String teamid = intent.getStringExtra("teamid");

			if (teamchanged && !isNull(teamid)) {

				Group resultgroup = mGroupClient.select(teamid, getUser()
						.getId());

				adapter.setCompanyInfo(resultgroup, teamid);
				adapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.college.addteam".equals(action)) {
			creatteam();
		} else if ("org.lanvavo.college.workmate.changed".equals(action)) {
			// 更新workmate

			if (!getting_users) {
				getClientList();
			}

		} else if ("org.lanvavo.college.workgroup.changed".equals(action)) {
			// 更新workgroup
			if (!getApplicationContext().getting_group())
				getApplicationContext().get_workgroup_list();

		} else if ("org.lanvavo.college.change.notename".equals(action)) {
			String user_id = intent.getStringExtra("to_uid");
			String note_nickname = intent.getStringExtra("note_nickname");

			// The new note name is set on the first matching user in each list. The adapter is
			// then given chang_userList again so it redraws with the change.
			if (chang_userList != null && chang_userList.size() > 0) {
				for (SimpleUser user : chang_userList) {
					if (user.getClient_id().equals(user_id)) {
						user.setnote_nickname(note_nickname);
						break;
					}
				}
			}

			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser user : dd_userList) {
					if (user.getClient_id().equals(user_id)) {
						user.setnote_nickname(note_nickname);
						break;
					}
				}
			}

			adapter.setList(chang_userList);
			adapter.notifyDataSetChanged();

		} else if ("org.lanvavo.college.changdb.changed".equals(action)) {

			// Only the frequent-contacts table is reread. Its completion goes through
			// getDBList_done, which may also trigger a server fetch if dd_userList is empty.
			new LoadChangDBTask().execute();

		} else if ("org.lanvavo.college.changemyinfo".equals(action)) {
			// The current user's own entry in the workmate list is refreshed from the User object.
			// Nothing is redrawn when dd_userList is empty.
			User user = getUser();
			String user_id = user.getId();

			if (dd_userList != null && dd_userList.size() > 0) {
				for (SimpleUser newuser : dd_userList) {
					if (newuser.getClient_id().equals(user_id)) {
						newuser.setNickname(user.getNickname());
						newuser.setAvatar(user.getAvatar());
						newuser.setjob(user.getUserjob());
						newuser.setcompany(user.getcompany());
						break;
					}
				}
				adapter.notifyDataSetChanged();
			}

		} else if ("org.lanvavo.college.removegroup".equals(action)) {
			String group_id = intent.getStringExtra("teamid");
			if (isNull(group_id))
				return;

			boolean has_g = false;
			boolean isCompanyGroup = false;
			Group removed_g = null;
			if (groupList != null && groupList.size() > 0) {
				for (Group onegroup : groupList) {
					if (group_id.equals(onegroup.getGroup_id())) {
						has_g = true;
						removed_g = onegroup;

						// A group of type 2 is the company. Leaving it also removes every customer
						// group (type 1), since filllist ties those to the company.
						if (onegroup.getGroup_type() == 2)
							isCompanyGroup = true;

						break;
					}
				}
			}

			if (isCompanyGroup) {
				showCustomerCompany = false;
				hasCompany = false;
				Iterator<Group> itr = groupList.iterator();

				while (itr.hasNext()) {
					Group g = itr.next();
					if (g.getGroup_type() == 1) {
						itr.remove();
					}
				}

			}

			// The group list is reloaded from the server afterwards whether or not the group was
			// found locally.
			if (has_g) {
				// removed by reference, since customer groups may have been taken out above
				groupList.remove(removed_g);

				adapter.setgroupList(groupList);
				adapter.setShowCustomerCompany(showCustomerCompany);
				adapter.notifyDataSetChanged();
			}

			getApplicationContext().get_workgroup_list();
		} else if ("org.lanvavo.college.newfriend.freshunread".equals(action)) {
			freshLastNewFriend();
		} else if ("org.lanvavo.college.update.personal.log".equals(action)) {

			// The preference key includes the user id, so the flag is kept per account. The
			// adapter redraws to pick it up.
			Prefs.saveBoolean(getActivity(),
					"action.udate.log.personal" + getUser().getId(), true);

			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.update.company.log".equals(action)) {

			Prefs.saveBoolean(getActivity(),
					"action.udate.log.company" + getUser().getId(), true);

			if (adapter != null)
				adapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.companycustomeradd".equals(action)) {
		}
	}

	private ArrayList<Group> tempallgroupList1;
	/**
	 * Reads the unread count and the last requester's nickname, type and avatar from per-user
	 * preferences. A header is shown when there is at least one unread and a nickname. Otherwise
	 * an existing header is removed and the stored contact count reset to 0.
	 */
	private void freshLastNewFriend() {
		int newFriendNumber = Prefs.getInt(mappContext,
				"newfriend_unread_" + getUser().getId());
		freshNewFriendCount(newFriendNumber);
		String lastNickname = Prefs.getString(mappContext,
				"last_friend_nickname_" + getUser().getId());
		String lastType = Prefs.getString(mappContext,
				"last_friend_type_" + getUser().getId());
		if (newFriendNumber > 0 && !isNull(lastNickname)) {
			// A placeholder user with id "0" carries only the nickname and avatar that the header
			// needs.
			final SimpleUser lastFriend = new SimpleUser("0", lastNickname, Prefs.getString(mappContext,
					"last_friend_avatar_" + getUser().getId()),
					false, 0);
			addHeaderView(lastFriend,lastType);
		} else if (mHeaderView != null){
			if(adapter != null){
				adapter.setNewFriendView(null);
			}
			Prefs.saveInt(mappContext,
					"last_friend_contact_number_" + getUser().getId(), 0);
		}
	}

	private void freshNewFriendCount(int newFriendNumber) {

		if (adapter != null) {
			adapter.setUnreadcount(newFriendNumber);
			adapter.notifyDataSetChanged();
		}
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private void saveDBList() {
		new SaveDBTask().execute();
	}

	/**
	 * An empty cached user list falls back to a server fetch, unless the cache was read because
	 * that fetch returned nothing or failed. getting_users stays true until that reply arrives.
	 */
	private void getDBList_done() {
		log_w("getDBList_done  --");
		// Cached users are accepted if any exist or if the cache was read as a fallback. Either
		// way the users track is done, and filllist runs if groups are done too.
		if ((dd_userList != null && dd_userList.size() != 0) || users_from_cache_only) {
			users_from_cache_only = false;
			getting_users = false;
		} else {
			getClientList();
			getting_users = true;
		}
		if (!getting_group && !getting_users) {
			filllist();
		}
	}

	/**
	 * Groups are ready, but filllist waits while request 38 is still pending. Its success callback
	 * calls filllist once getting_group is false.
	 */
	private void getGroupDBList_done() {
		getting_group = false;
		log_w("getGroupDBList_done  --");

		if (!getting_users) {
			filllist();
		}
	}

	/**
	 * Sends request 38. callBeforeDataBack marks users as loading, and the reply is parsed into
	 * SimpleUser objects and handled in the success or failure callbacks.
	 */
	public void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());

		getDataFromServer(new HttpRequest(38, url,
				params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<SimpleUser>(jo) {
					@Override
					public SimpleUser parse(JSONObject jo)
							throws RequestException {
						return new SimpleUser(jo);
					}
				};
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void filllist() {
		log_w("filllist  --");

		// The loading spinner is stopped and hidden the first time data is shown, and it is not
		// restarted by later refreshes.
		progressdrawable = null;
		progressbar.setIndeterminateDrawable(null);
		progressbar.setIndeterminate(false);
		progressbar.setVisibility(View.GONE);

		// Each frequent contact takes nickname, avatar and note name from the workmate with the
		// same client id, so the frequent list shows current details. It costs one scan of
		// dd_userList per frequent contact.
		if (chang_userList != null && chang_userList.size() > 0&&dd_userList != null&&dd_userList.size()>0) {
			for (SimpleUser oneuser : chang_userList) {

				for (SimpleUser dduser : dd_userList) {
					if (oneuser.getClient_id().equals(dduser.getClient_id())) {

						oneuser.setNickname(dduser.getNickname());
						oneuser.setAvatar(dduser.getAvatar());
						oneuser.setnote_nickname(dduser.getnote_nickname());

						break;
					}
				}
			}
		}

		sortgroupsbypinyin();

		// Customer groups (type 1) are kept only if a company is known and their company_id
		// matches its group id. For example, with companyGroup id "B", a customer group with
		// company_id "A" is removed.
		showCustomerCompany = companyGroup != null ? true : false;

		// 判断存在无效公司分组
		if (groupList != null) {
			Iterator<Group> itr = groupList.iterator();

			while (itr.hasNext()) {
				Group g = itr.next();
				if (1 == g.getGroup_type()) {

					if (!showCustomerCompany||!g.getCompany_id().equals(companyGroup.getGroup_id())) {
						itr.remove();
					}
				}
			}
		}

		// The first call builds the adapter and wires every listener. Later calls only push the
		// current flags and lists and redraw.
		if (adapter == null) {
			adapter = new LianxirenRecyclerAdapter(getActivity(), chang_userList,
					adapter_list_type, 2);

			// A guide listener registered before the adapter existed is attached now.
			if (showGuideView) {
				adapter.setGuideViewListener(iGuideViewShowListener);
				showGuideView = false;
			}

			ArrayList<NoteName> List_indb = getApplicationContext()
					.getnote_names();
			adapter.setnote_names(List_indb);
			// Casts to FirstPageActivity, so this fragment must be hosted by that activity.
			FirstPageActivity fpage = (FirstPageActivity) getActivity();
			adapter.setnewcontactimg(fpage.getnewcontact_num());
			adapter.setmycontactlisener(mycontactListener);
			adapter.setuseFragment(this);
			adapter.setgroupList(groupList);
			adapter.setShowCustomerCompany(showCustomerCompany);
			adapter.setShowCustomerMine(showMyCustomer);
			adapter.setddhylisener(mddgyClickListener);
			adapter.setAddclicklistener(addListener);
			adapter.setQrcodelistener(qrcodeListener);
			adapter.setSearchlistener(searchListener);
			adapter.setHidecomtopline(true);
			adapter.setAutoChangeListener(new AutoChanageSelectionListener() {

				@Override
				public void autoChange(int position, View v, View layout, int type) {
					MyHightLightView hightLightView = null;
					// Type 1 highlights the layout with a circle, and any other type with a
					// rectangle.
					switch (type) {
					case 1:
						hightLightView = new MyCircleView(layout);
						break;
					default:
						hightLightView = new MyRectangleView(layout);
						break;
					}
					GuideBuilder builder = new GuideBuilder(getActivity());
					builder.addHighLight(v, hightLightView)
							.setShape(HighlightShape.Rectangle).applyDefaults().build().setOnGuideListener(new GuideView.OnGuideListener() {
								@Override
								public void dismiss() {

								}

								@Override
								public void areaClick(boolean inArea) {
									// A tap inside the highlight opens the personal or company
									// customer list according to the static guideType. A tap
									// outside resets guideType.
									if (inArea) {
										if (guideType == INDIVIDUALCSTTYPE) {
											CRMActivity
													.startAction(
															getActivity(),
															null,
															getActivity()
																	.getResources()
																	.getString(
																			R.string.customer_mine),
															"1",
															"2",
            						"person");
										} else if (guideType == ENTERPRISECSTTYPE) {
											CRMActivity
													.startAction(
															getActivity(),
															null,
															getActivity()
																	.getResources()
																	.getString(
																			R.string.customer_company),
															"1",
															"2",
            											"company");
										}
									} else {
										guideType = NONETYPE;
									}
								}
							}).show();
				}
			});

			adapter.setScrollToSelectionListener(new LianxirenRecyclerAdapter.ScrollToSelectionListener() {
				@Override
				public void setSection(int section) {
					// Scrolls so the section's row ends up at the top. If it is above the first
					// visible row, scrollToPosition brings it into view. If it is on screen,
					// scrolling by its child's top aligns it, for example first 5, section 8 gives
					// child 3. If it is below the last visible row, it is positioned with a zero
					// offset.
					int firstPosition = layoutManager.findFirstVisibleItemPosition();
					int lastPosition = layoutManager.findLastVisibleItemPosition();
					if (section <= firstPosition){
						mrecyclerView.scrollToPosition(section);
					} else if (section <= lastPosition){
						int top = mrecyclerView.getChildAt(section - firstPosition).getTop();
						mrecyclerView.scrollBy(0, top);
					} else {
						LinearLayoutManager manager = (LinearLayoutManager) mrecyclerView.getLayoutManager();
						manager.scrollToPositionWithOffset(section, 0);
					}
				}
			});

			addFootView();
			mrecyclerView.setAdapter(adapter);


		} else {
			adapter.setShowCustomerCompany(showCustomerCompany);
			adapter.setShowCustomerMine(showMyCustomer);
			adapter.setList(chang_userList);
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}

		// Ends any pull-to-refresh animation, then rebuilds the new-friend header and redraws for
		// the guide.
		pullRefreshView.refreshSuccess();

		freshLastNewFriend();

		notifyDataToShowGuideView();
	}

	private View.OnClickListener addListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPopupMenu(v);
		}
	};

	private View.OnClickListener searchListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotosearch();
		}
	};

	private void gotoddfriend() {
		Intent intent = new Intent(getActivity(), DdFriendActivity.class);
		startActivity(intent);
		rightInLeftOut();
	}

	/**
	 * The empty footer is inflated and attached once, before the adapter is set.
	 */
	private void addFootView() {
		if (mfootview == null) {
			mfootview = LayoutInflater.from(mappContext).inflate(
					R.layout.emptyfootview2, null);
			mrecyclerView.setFootView(mfootview);
		}
	}

	private void findHeadView(View view) {
		View friendLayout = view.findViewById(R.id.notify_newfriend_layout);
		// Opening the new-friend screen removes the header and resets the stored contact count
		// that selects the header text.
		friendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mappContext, MyNewFriendActivity.class));
				if(adapter != null){
					adapter.setNewFriendView(null);
				}
				Prefs.saveInt(mappContext,
						"last_friend_contact_number_" + getUser().getId(), 0);
			}
		});
	}

	/**
	 * The header view is inflated once and reused. The adapter shows it through setNewFriendView,
	 * and its text is chosen by the request type read from preferences.
	 */
	private void addHeaderView(SimpleUser user,String type) {
		if (mHeaderView == null) {
			mHeaderView = LayoutInflater.from(mappContext).inflate(
					R.layout.listitem_lianxi_headview, null);
			findHeadView(mHeaderView);
		}
		if(adapter != null){
			adapter.setNewFriendView(mHeaderView);
		}
		TextView textView = (TextView)mHeaderView.findViewById(R.id.tips_msg);
		// For type "10", a category that is empty or "3" shows the requester's name. Names longer
		// than 4 characters are cut to the first 2 plus "...", so a 9-character name becomes its
		// first two letters followed by "...".
		if("10".equals(type)){
			String category = Prefs.getString(mappContext,"last_friend_category_type_" + getUser().getId());
			if(isNull(category) || "3".equals(category)){
				String nickname = user.getNickname();
				if (nickname.length() > 4) {
					nickname = nickname.substring(0, 2) + "...";
				}
				textView.setText(String.format(getString(R.string.new_friend_add_you), nickname));
			}else {
				textView.setText("你有新的请求");
			}
		}else if ("13".equals(type)){
			textView.setText(R.string.new_friend_other_user);
		} else if ("14".equals(type)){
			String nickname = user.getNickname();
			if (nickname.length() > 4) {
				nickname = nickname.substring(0, 2) + "...";
			}
			int newFriendContactNumber = Prefs.getInt(mappContext,
					"last_friend_contact_number_" + getUser().getId());
			// Type "14" uses the plural wording when more than one contact is waiting.
			if (newFriendContactNumber > 1) {
				textView.setText(String.format(
						getString(R.string.new_friend_invite_user_etc),
						nickname));
			} else {
				textView.setText(String.format(
						getString(R.string.new_friend_invite_user),
						nickname));
			}
		}else {
			textView.setText("你有新的请求");
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

		switch (request.getId()) {
		case 38:
			// Request 38 succeeded. An empty list falls back to the cache in cache-only mode.
			// Otherwise the list is sorted, the server time saved, the list written to the
			// database, and the adapter filled if groups are ready.
			MResult<SimpleUser> mresult = (MResult) result;

			dd_userList = mresult.getObjects();

			if (dd_userList == null || dd_userList.size() == 0) {
				users_from_cache_only = true;
				getDBList();
			} else {

				sortddusers();

				try {
					int int_worktime = Integer.parseInt(mresult
							.getWorkmate_time());

					// Saving this time means the next onCreate with the same server value reads
					// the cache instead of fetching.
					Prefs.saveInt(mappContext, "workmate_time", int_worktime);

				} catch (NumberFormatException ignored) {
				}

				getting_users = false;
				saveDBList();

				if (!getting_group) {
					filllist();
				}
				// Pushes each workmate's display name (note name if set, else nickname) and avatar
				// into the RongIM user cache. Users without a client id are skipped.
				for (SimpleUser user : dd_userList) {

					Uri userPortraitUri = null;
					if(!isNull(user.getAvatar())) {
						userPortraitUri = Uri.parse(user.getAvatar());
					}
					String displayName = user.getnote_nickname();
					if (isNull(displayName))
						displayName = user.getNickname();
					if(!isNull(user.getClient_id())) {
						UserInfo userInfo = new UserInfo(user.getClient_id(),
            displayName, userPortraitUri);
						RongIM.getInstance().refreshUserInfoCache(userInfo);
					}
				}
			}

			break;
		case 327:
			// Leaving a company succeeded, so the group list is reloaded to drop it.
			ToastUtils.showLongToastRes(mappContext, R.string.quit_success);

			getApplicationContext().get_workgroup_list();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

		switch (request.getId()) {
		case 38:
			// A failed request 38 falls back to the database. users_from_cache_only stops
			// getDBList_done from retrying the server when the cache is empty.
			users_from_cache_only = true;
			getDBList();
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int msgWhat, int statusCode) {
		super.callBackForGetDataFailed(msgWhat, statusCode);
		switch (statusCode) {
		case 38:
			// Same fallback as callBackForServerFailed for the case number checked here.
			users_from_cache_only = true;
			getDBList();
			break;
		}
	}

	@Override
	public void callBackForServerData(HttpRequest request, String responseData) {
		super.callBackForServerData(request, responseData);

		switch (request.getId()) {
		case 38:
			break;
		}
	}

	/**
	 * Sorts active workmates by the initial of their display name and moves users with
	 * is_activated 0 to the end, in their original order. Indices are pushed to the front of the
	 * list so removal goes from high to low. For indices 1 and 4 the list is [4, 1], and removing
	 * 4 first leaves index 1 valid.
	 */
	private void sortddusers() {
		if (dd_userList != null && dd_userList.size() > 0) {
			ArrayList<SimpleUser> isdeactived_dduserList = new ArrayList<SimpleUser>();
			ArrayList<Integer> deactived_user_index = new ArrayList<Integer>();
			int size = dd_userList.size();
			for (int i = 0; i < size; i++) {
				SimpleUser oneuser = dd_userList.get(i);

				if (oneuser.getis_activated() == 0) {
					// 0 未激活
					deactived_user_index.add(0, i);
					isdeactived_dduserList.add(oneuser);
				}

				// The sort key is set for every user, including deactivated ones, from the note
				// name or else the nickname.
				String displayName = oneuser.getnote_nickname();
				if (isNull(displayName))// 如果昵称备注为空
					displayName = oneuser.getNickname();

				String pinyin = BaseUtil.getLetter(displayName);
				oneuser.setCharindex(pinyin);
			}
			// 循环完后

			if (deactived_user_index.size() > 0)
				for (int m : deactived_user_index)
					dd_userList.remove(m);

			sortusersbypinyin(dd_userList);

			if (isdeactived_dduserList.size() > 0)
				dd_userList.addAll(isdeactived_dduserList);
		}
	}

	/**
	 * Bubble sort by charindex ascending. It swaps only when the left key is strictly greater, so
	 * users with the same key keep their order.
	 */
	private void sortusersbypinyin(List<SimpleUser> dd_userList) {
		if (dd_userList != null) {
			int size = dd_userList.size();

			for (int i = 0; i < size - 1; i++) {
				for (int j = 0; j < size - 1 - i; j++) {
					SimpleUser suser1 = dd_userList.get(j);
					SimpleUser suser2 = dd_userList.get(j + 1);
					String this_char = suser1.getCharindex();
					String next_char = suser2.getCharindex();

					if (this_char.compareTo(next_char) > 0) {
						dd_userList.set(j, suser2);
						dd_userList.set(j + 1, suser1);
					}
				}
			}
		}
	}

	/**
	 * Ascending by pinyin. For example, o1 "a" and o2 "b" gives -1, so o1 comes first.
	 */
	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {
		@Override
		public int compare(Group o1, Group o2) {
			return o2.getPinyin().compareTo(o1.getPinyin()) > 0 ? -1
					: (o2.getPinyin().compareTo(o1.getPinyin()) == 0 ? 0 : 1);
		}
	};

	/**
	 * Runs only for two or more groups, so a single group keeps its pinyin, hasCompany and
	 * companyGroup unchanged. When it runs, companyGroup becomes the last type-2 group whose
	 * member status is not 3.
	 */
	private void sortgroupsbypinyin() {

		if (groupList != null && groupList.size() > 1) {
			hasCompany = false;
			for (Group group : groupList) {
				group.setPinyin(BaseUtil.getLetter2(group.getNickname()));

				if (group.getGroup_type() == 2) {
					if (group.getMember_status() != 3) {
						companyGroup = group;
						hasCompany = true;

					}
				}
			}
			Collections.sort(groupList, comparator_pinyin);
		}
	}

	@Override
	protected void findView() {
		addbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
		qrcode = (ImageButton) rootView.findViewById(R.id.qrcode);
		addNewImg = (ImageView) rootView.findViewById(R.id.newcontactimg);
		pullRefreshView = (PullRefreshView) rootView
				.findViewById(R.id.frag_pull_view);
		// The pull view is tagged with the PullRefreshView so other code can reach it from that
		// view.
		rootView.findViewById(R.id.pullview).setTag(pullRefreshView);
		progressbar = (ProgressBar) rootView
				.findViewById(R.id.teammember_progress);

		mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);

		app_bar = rootView.findViewById(R.id.app_bar);

		titleRightLay = rootView.findViewById(R.id.temp0);
		titleTxt = rootView.findViewById(R.id.title_txt);

		titleLay = rootView.findViewById(R.id.lianxiren_title);
		titleFront = rootView.findViewById(R.id.title_front);
		gradientTopView = rootView.findViewById(R.id.gradientTopView);
		contentView = rootView.findViewById(R.id.contentView);
	}

	@Override
	protected void setListener() {
		handler = new Handler();
		addbtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		qrcode.setOnClickListener(qrcodeListener);
		mrecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (layoutManager == null) {
					layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				}
				// When row 1 is the first visible row, the title bar shows only after that row's
				// top has scrolled more than 58dp above the list. With a density of 2 the
				// threshold is 116, so a top of -120 shows it. Any other first row, including 0,
				// shows the title.
				int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
				if (firstVisibleItem == 1) {
					View myClientView = layoutManager.findViewByPosition(1);
					int top = myClientView.getTop();
					log_w("onScrolled top =" + top);
					// The threshold is converted from dp on first use and cached.
					if (title_move_threshold == 0) {
						title_move_threshold = BaseUtil
								.dip2px(
										mappContext,
										58.0F);
					}
					if (0 - top > title_move_threshold) {
						titleLay.setVisibility(View.VISIBLE);
					} else {
						titleLay.setVisibility(View.GONE);
					}
				} else {
					titleLay.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private int title_move_threshold;

	private View.OnClickListener qrcodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Scanning needs the camera permission. Both branches request it with code 100, and
			// onRequestPermissionsResult opens the scanner once it is granted.
			if (ContextCompat.checkSelfPermission(getActivity(),
					"android.permission.CAMERA")
					!= PackageManager.PERMISSION_GRANTED) {
				// Should we show an explanation?
				if (shouldShowRequestPermissionRationale("android.permission.CAMERA")) {

					log_w("shouldShowRequestPermissionRationale");

					requestPermissions(new String[] { "android.permission.CAMERA" },
							100);
					
				} else {

					// No explanation needed, we can request the permission.

					requestPermissions(new String[] { "android.permission.CAMERA" },
							100);
				}
			} else {

				Intent intent = new Intent(mappContext, CaptureActivity.class);
				startActivity(intent);
			}
		}
	};

	private void gotosearch() {
		Intent intent = new Intent(mappContext, SearchLianxirenActivity.class);
		startActivity(intent);
	}

	public boolean backsearch() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 38:
			// Marks the users track as loading as soon as request 38 is sent, so broadcasts
			// arriving meanwhile do not call filllist early.
			getting_users = true;
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 38:
			break;
		}
	}

	private View.OnClickListener mycontactListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the phone contacts screen and reports an analytics event. Its "recommend"
			// value is "yes" when the host activity reports any new contacts.
			Intent intent = new Intent(mappContext, MyContactsActivity.class);
			startActivity(intent);
			rightInLeftOut();

			FirstPageActivity fpage = (FirstPageActivity) getActivity();

			HashMap<String, String> map = new HashMap<String, String>();

			if (fpage.getnewcontact_num() > 0) {
				map.put("recommend", "yes");
			} else {
				map.put("recommend", "no");
			}
			MobclickAgent.onEvent(mappContext, "view_phone_address_book", map);
		}
	};

	private void filterData(String filterStr) {

	}

	/**
	 * Used for a fresh login fetch. It loads groups and frequent contacts from the database while
	 * workmates come from request 38, so completion goes through getGroupDBList_done.
	 */
	private class LoadGroupAndChangDBTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		private ArrayList<Group> dbGroups;
		private ArrayList<SimpleUser> dbChangUsers;
		private Group dbCompany;

		/**
		 * Runs on a worker thread and reads the tables into the task's own fields. onPostExecute
		 * then sets the list fields on the main thread.
		 */
		@Override
		protected Void doInBackground(Void... params) {

			dbGroups = getRealDepartment();

			dbChangUsers = mClient.select(getUser().getId(), 0);

			dbCompany = GroupListDBClient.get(mappContext).getCompany(
					getUser().getId());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			groupList = dbGroups;
			chang_userList = dbChangUsers;
			// A company already found, for example by a broadcast, is kept. The database company
			// is used only if none is set.
			if (companyGroup == null) {
				companyGroup = dbCompany;
			}
			getGroupDBList_done();
		}
	}

	/**
	 * Rereads only the frequent-contacts table after the changdb.changed broadcast.
	 */
	private class LoadChangDBTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		private ArrayList<SimpleUser> dbChangUsers;

		@Override
		protected Void doInBackground(Void... params) {

			dbChangUsers = mClient.select(getUser().getId(), 0);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			chang_userList = dbChangUsers;
			getDBList_done();
		}
	}

	private class LoadDBTask extends AsyncTask<Void, Void, Void> {

		private boolean loadGroups;
		private ArrayList<SimpleUser> dbUsers, dbChangUsers;
		private ArrayList<Group> dbGroups;
		private Group dbCompany;

		@Override
		protected void onPreExecute() {
			// Read on the main thread before the worker starts. Groups are not loaded from the
			// database while a group fetch is pending, because its broadcast will supply them.
			loadGroups = !getting_group;
		}

		@Override
		protected Void doInBackground(Void... params) {

			dbUsers = mDdClient.select();

			dbChangUsers = mClient.select(getUser().getId(), 0);

			if (loadGroups) {
				dbGroups = getRealDepartment();
			}

			dbCompany = GroupListDBClient.get(mappContext).getCompany(
					getUser().getId());

			return null;
		}

		/**
		 * Results are moved into the fields on the main thread. When groups were loaded, the first
		 * type-2 group whose member status is not 3 becomes the company.
		 */
		@Override
		protected void onPostExecute(Void result) {
			dd_userList = dbUsers;
			chang_userList = dbChangUsers;

			if (dbGroups != null) {
				groupList = dbGroups;

				hasCompany = false;
				for (Group g : groupList) {
					if (g.getGroup_type() == 2) {
						if (g.getMember_status() != 3) {
							companyGroup = g;
							hasCompany = true;
							break;
						}
					}
				}

			}

			if (companyGroup == null) {
				companyGroup = dbCompany;
			}

			// Cached users are sorted like server users before getDBList_done decides whether to
			// fetch.
			sortddusers();

			getDBList_done();
		}
	}

	private class SaveDBTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Replaces the whole workmate table with dd_userList, reading the field on the worker
			// thread when the task runs.
			mDdClient.clear();

			mDdClient.insert(dd_userList);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	/**
	 * Lets the host activity update the new-contacts badge. It does nothing before the adapter
	 * exists.
	 */
	public void showcontact_newimg(int newcont_num) {
		// 设置是否显示通讯录人名图片

		if (adapter != null) {
			adapter.setnewcontactimg(newcont_num);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Counts team groups (type 0) whose back1 equals the current user id, stopping at 3. At 3 a
	 * limit toast is shown. Otherwise the creation screen gets the remaining allowance, so owning
	 * 1 team passes 2.
	 */
	public void creatteam() {

		String myid = getUser().getId();
		int int_i = 0;
		if (groupList != null && groupList.size() > 0) {

			for (Group g : groupList) {
				if (g.getGroup_type() == 0 && myid.equals(g.getback1())) {
					int_i++;
					if (int_i >= 3) {
						break;
					}
				}
			}

		}

		if (int_i >= 3) {
			ToastUtils.showLongToast(mappContext, "最多只能创建3个团队!");
		} else {
			Intent intent = new Intent(mappContext, CreatTeamNameActivity.class);
			intent.putExtra("cancreatnum", 3 - int_i);
			startActivity(intent);
		}
	}

	/**
	 * Any company group (type 2) in groupList blocks creating another one.
	 */
	public void creatCompany() {

		String myid = getUser().getId();
		int flag = 0;
		if (groupList != null && groupList.size() > 0) {

			for (Group g : groupList) {
				if (g.getGroup_type() == 2) {
					flag = 1;

					break;
				}
			}

		}

		if (flag >= 1) {
			ToastUtils.showLongToast(mappContext, "最多只能创建1个企业!");
		} else {

			startActivity(new Intent(mappContext, CreateCompany1Activity.class));

		}
	}

	private View.OnClickListener addpersionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each menu action closes the popup before acting.
			mPopupMenu.dimiss();
			invitemember();
		}
	};

	private View.OnClickListener creatteamListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();

			creatteam();
		}
	};

	private View.OnClickListener jointeamListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			jointeam();

		}
	};

	private View.OnClickListener creatcompanyListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			creatCompany();
		}
	};

	private View.OnClickListener addCustomerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();

			// The first tap clears the red dot for good. The company check goes to the database
			// rather than groupList.
			Prefs.saveBoolean(getActivity(), "action.addcustomer", true);
			freshRedPotin();
			adapter.notifyDataSetChanged();
			BaseUtil.setUmengEvent(mappContext, "crm_linkman_add_customer");
			hasCompany = mGroupClient.getCompany(getUser().getId()) != null ? true
         : false;
			if (hasCompany) {
				// With a company, the chooser opens for that company. Otherwise a dialog offers
				// creating one, and its cancel button opens the join-team screen.
				AddCustomerChooseActivity.startAction(getActivity(),companyGroup,"company",1);
			} else {
				nogroupdialog = new MyNewDialog(getActivity(), "", "还木有企业带你玩儿～",
						"创建企业", "", new MyNewDialog.MySelListener() {

							@Override
							public void confirmmydialog() {
								creatCompany();
							}

							@Override
							public void cancelmydialog() {
								Intent intent = new Intent(mappContext,
          AddTeamActivity.class);
								startActivity(intent);
							}
						});
				nogroupdialog.show();
			}

		}
	};

	private MyNewDialog nogroupdialog;

	private void jointeam() {

		String myid = getUser().getId();
		// This local flag shadows the field and leaves it unchanged. The join screen receives 1
		// when a company group exists and 0 otherwise.
		boolean hasCompany = false;
		if (groupList != null && groupList.size() > 0) {

			for (Group g : groupList) {
				if (g.getGroup_type() == 2) {
					hasCompany = true;
					break;
				}
			}

		}

		Intent intent = new Intent(mappContext, AddTeamActivity.class);
		intent.putExtra("companyNum", hasCompany ? 1 : 0);
		startActivity(intent);
	}

	public void show_exit_dialog(final Group group) {

		// The custom layout is set on the dialog's window after show(), replacing the builder's
		// default content. dlg is shared with creatteamdialog.
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog).create();

		dlg.show();

		dlg.setCanceledOnTouchOutside(true);

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);

		window.setContentView(R.layout.dialog_my2);

		((TextView) window.findViewById(R.id.msg)).setText("你已从"
				+ group.getNickname() + "离职，\n是否退出该公司？");

		TextView cancelv = (TextView) window.findViewById(R.id.cancel);
		cancelv.setText("继续保留");
		cancelv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dlg.dismiss();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("退出");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirming closes the dialog and sends the quit request (id 327). Its success is
				// handled in callBackForServerSucess.
				dlg.dismiss();
				quit_company(group);
			}
		});
	}

	private AlertDialog dlg;
	private String addedteam;
	private View erweimalay;

	/**
	 * Shows a dialog with a QR code of shareurl and the group avatar. erweimalay is stored so
	 * showShare can share that view as the image.
	 */
	private void creatteamdialog(final String shareurl, String group_avatar) {

		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog).create();

		dlg.setCanceledOnTouchOutside(true);

		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);

		window.setContentView(R.layout.dialog_creatteamsuc);

		ImageView iv_qr_image = (ImageView) window
				.findViewById(R.id.iv_qr_image);
		ImageView avatar = (ImageView) window.findViewById(R.id.avatar);

		View sharelay = window.findViewById(R.id.sharelay);
		erweimalay = window.findViewById(R.id.erweimalay);

		// Encoding failures are only logged, which leaves the QR image view empty.
		try {
			Bitmap qrCodeBitmap = com.zxing.encoding.QRCodeEncoder
					.createBitmap(new String(shareurl.getBytes(), "utf-8"),
          165, 37);
			iv_qr_image.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		if (!isNull(group_avatar)) {
			loadRoundImage(group_avatar, R.drawable.small_launcher, avatar);
		}

		sharelay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Passes ishasurl false, so the share uses the invitation text built from the
				// user's nickname and addedteam.
				showShare(false, null, true, false);
			}
		});

	}

	public void quit_company(Group group) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=quit_company");
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("token", getUser().getToken());
		params.put("workgroup_id", group.getGroup_id());
		// "1.0.0" is sent if the installed version name cannot be read.
		String v = "1.0.0";
		try {
			v = AppInfoUtil.getVersionName(getApplicationContext());
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}
		params.put("v", v);

		getDataFromServer(new HttpRequest(327, url,
				params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {

				return new MResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		});
	}

	private void showShare(boolean silent,
			final String platform, boolean imagecan_edit, boolean ishasurl) {
		// Both branches share the erweimalay view in dialog mode with WechatFavorite hidden. The
		// first branch takes its title from the system share content, and the second builds an
		// invitation from the user's nickname and addedteam.
		if (ishasurl) {
			OnekeyShare oks = new OnekeyShare();
			String title = getSysInitInfo().getsys_share_content();
			oks.setTitle(title);

			oks.setTitleUrl("http://www.app-site.example/");

			oks.setText(title);
			oks.setUrl("http://www.app-site.example/");
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");

			oks.setSilent(silent);

			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode(true);
			oks.addHiddenPlatform("WechatFavorite");
			oks.setInstallUrl("http://www.mob.com");

			oks.setExecuteUrl("kakaoTalkTest://starActivity");
			oks.show(getActivity());
		} else {
			OnekeyShare oks = new OnekeyShare();
			String premsg = "青鸟小伙伴";

			String title_p = premsg + " \"" + getUser().getNickname()
					+ "\"邀请你加入团队 \"" + addedteam
					+ "\"，抓紧扫描加入吧~";

			oks.setTitle(title_p);
			oks.setTitleUrl("http://www.app-site.example/");
			oks.setText(title_p);
			oks.setUrl("http://www.app-site.example/");
			oks.setSilent(silent);

			oks.setViewToShare(erweimalay);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			oks.addHiddenPlatform("WechatFavorite");
			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode(true);
			oks.show(getActivity());
		}
	}

	/**
	 * Reads all stored groups and keeps only those the current user has joined.
	 */
	private ArrayList<Group> getRealDepartment() {

		return getRealDepartmentFromAllGroups(mGroupClient.select(getUser()
				.getId()));
	}

	@NonNull
	private ArrayList<Group> getRealDepartmentFromAllGroups(
			ArrayList<Group> allgroups) {
		// The user table client is created on first use for the current user id and reused.
		if (alluserClient == null) {
			alluserClient = AllUserDBClient.get(mappContext, getUser().getId());
		}
		return alluserClient.getJoinedGroups(getUser().getId(), allgroups);
	}

	private void showPopupMenu(View v) {
		// The five-option menu is built once. Later calls only refresh its red dot and show it
		// again.
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(getActivity(), 5);
			mPopupMenu.setoptiontxt_1(R.string.add_persion3);
			mPopupMenu.setoptiontxt_2(R.string.join_team);
			mPopupMenu.setoptiontxt_3(R.string.create_company);
			mPopupMenu.setoptiontxt_4(R.string.add_team);
			mPopupMenu.setoptiontxt_5(R.string.add_customer);

			mPopupMenu.setop1lisner(addpersionListener);
			mPopupMenu.setop2lisner(jointeamListener);
			mPopupMenu.setop3lisner(creatcompanyListener);
			mPopupMenu.setop4lisner(creatteamListener);
			mPopupMenu.setop5lisner(addCustomerListener);
		}
		freshRedPotin();

		PopupWindow popup = mPopupMenu.getpopwindow();

		// After registration, the menu's dismissal is reported once to analytics and fromreg is
		// cleared.
		if (fromreg) {
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					MobclickAgent.onEvent(getActivity(), "lianxi_showpop");
					fromreg = false;
				}
			});

		}

		// Shown just below the anchor and shifted up by op_y, or by 30 px if op_y is still 0.
		if(op_y == 0){
			popup.showAsDropDown(v, 0, -30);
		}else
			popup.showAsDropDown(v, 0, 0 - op_y);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Request code 100 comes from qrcodeListener. An empty result, from a cancelled request,
		// counts as denied.
		case 100:
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// granted
				Intent intent = new Intent(mappContext, CaptureActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.showLongToast(mappContext, "您现在禁止了青鸟应用的拍照权限，请在安全设置中开启!");
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}
	}

	private void invitemember() {
		Intent intent = new Intent(mappContext, AddLianxirenActivity.class);
		startActivity(intent);

	}

	/**
	 * Redraws and asks the adapter to scroll to the row that the guide highlights.
	 */
	public void notifyDataToShowGuideView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			adapter.scrollToShowGuideView();
		}
	}

	/**
	 * If the adapter is not built yet, a non-null listener is stored and attached by filllist. A
	 * null listener in that case is ignored.
	 */
	public void notifyDataToShowGuideView_register(
			IGuideViewShowListener iGuideViewShowListener) {
		if (adapter != null) {
			adapter.setGuideViewListener(iGuideViewShowListener);
			adapter.notifyDataSetChanged();
		} else if (iGuideViewShowListener != null) {
			this.iGuideViewShowListener = iGuideViewShowListener;
			showGuideView = true;
		}
	}

	/**
	 * With an adapter, this clears its guide listener. Without one, it only sets the flag, so
	 * filllist attaches whatever listener was stored earlier.
	 */
	public void notifyDataToShowGuideView_register() {
		if (adapter != null) {
			adapter.setGuideViewListener(null);
			adapter.notifyDataSetChanged();
		} else {
			showGuideView = true;
		}
	}

	private void setPullViewsStatus(int pullDistance){
		setGradientTopView(pullDistance);
	}

	private PullRefreshView.OnMoveListener onMoveListener = new PullRefreshView.OnMoveListener() {
		@Override
		public void onMove(int pullDisatance) {
			((FirstPageActivity) getActivity()).getOnMoveListener().onMove(pullDisatance);
			setPullViewsStatus(pullDisatance);
		}

		@Override
		public void onDown() {
			((FirstPageActivity) getActivity()).getOnMoveListener().onDown();
			titleRightLay.setVisibility(View.VISIBLE);
			titleTxt.setVisibility(View.VISIBLE);
			qrcode.setVisibility(View.VISIBLE);
			titleFront.setVisibility(View.GONE);
			setGradientTopView(0);
			pullRefreshView.maskRefreshView();
			hideMe();
		}

		@Override
		public void onRefreshFinish() {
			// Restores the title views after a refresh if the pull left them hidden.
			if (titleTxt.getVisibility()!= View.VISIBLE){
				titleTxt.setVisibility(View.VISIBLE);
				titleRightLay.setVisibility(View.VISIBLE);
				qrcode.setVisibility(View.VISIBLE);
			}
		}
	};

}

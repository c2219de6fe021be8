/*
 * Hosts a people picker that shows several list fragments in one container, keeps the picks in a
 * horizontal avatar strip, and then acts on them as the intent flags direct. Extras read in
 * getExras set the selection cap, the button labels and which list opens first. Every list
 * fragment receives the same userselList and haved_ids. Changes come back through the
 * MySelListener callback oneUserSel, which enforces maxnum and redraws the strip through
 * fill_list. The confirm button runs confirm_back, which saves the picks as recent contacts and
 * then either returns them or runs one flow: copying an approval, creating a team, starting a
 * task, inviting to a company, or sending location requests. Requests sent through
 * getDataFromServer are told apart by ids 122, 222 and 321 in the callBack methods; the location
 * flows use their own callbacks and send chat messages in timed batches.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;
import com.google.gson.JsonArray;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragmentActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AvatarAdapter;
import org.lanvavo.college.adapter.AvatarAdapter.OnItemClickLitener;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.entity.AddMember;
import org.lanvavo.college.entity.DealApprove;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.fragment.DdFriendFragment;
import org.lanvavo.college.fragment.GroupMemSelFragment;
import org.lanvavo.college.fragment.MyContactsFragment;
import org.lanvavo.college.fragment.SearchFragment;
import org.lanvavo.college.fragment.SelMemberFragment;
import org.lanvavo.college.interface2.MyGroupSelListener;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;
import org.lanvavo.college.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.college.stuffLocation.activity.LocationMemberListActivity;
import org.lanvavo.college.stuffLocation.entity.GroupMessage;
import org.lanvavo.college.stuffLocation.entity.LocationGrouplistinfo;
import org.lanvavo.college.stuffLocation.service.LocationUploadService;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class SelMemberFragmentActivity extends BaseFragmentActivity implements SelMemberFragment.MySelListener, MyGroupSelListener {
	/**
	 * haved_ids holds ids that count toward the cap before anything is picked: onCreate, fill_list
	 * and oneUserSel add its size to their counts. filterUidList is handed to every list fragment,
	 * and for widget calls it starts with the current user.
	 */
	private ArrayList<String> haved_ids,filterUidList;
	private RecyclerView mRecyclerView;
	private ProgressBar progressbar;
	/**
	 * userselList is one list shared by reference with every list fragment and the AvatarAdapter.
	 * Fragments add to it, and this activity removes from it. signGroupUsers is passed only to
	 * GroupMemSelFragment.
	 */
	private ArrayList<SimpleUser> userselList,signGroupUsers;
	private ArrayList<String> canchooselist;
	private MyContactsFragment fragment1;
	private GroupMemSelFragment fragment2;
	private DdFriendFragment fragment3;
	private SelMemberFragment selMemberFragment;
	private SearchFragment searchFragment;
	/**
	 * Cap on selections. A value of 0 or less from the intent is replaced in onCreate by a default
	 * that depends on the flow, and a group's scale can replace it after that.
	 */
	private int maxnum=0;
	/**
	 * creat_team also locks the first avatar, requires at least three picks and registers the
	 * broadcast receiver. csTask and fromtask choose the default cap and skip the group-scale
	 * override.
	 */
	private boolean creat_team=false,csTask,fromtask,cc_approve,fromSetSignRule,groupexport,net_invite_company;
	private String approve_id,group_id;
	private AlertDialog dlg;
	private String titlestr,locationaddtype="";
	/**
	 * list_type 1 means pick one and return at once, with the bottom bar hidden. List_type 2 shows
	 * the avatar strip for multiple picks. Fragments are always started with 2.
	 */
	private int list_type=0;
	/**
	 * Passed unchanged to every list fragment; it falls back to 2 when the extra is missing.
	 */
	private int choiceType=0;
	private String from_path,pos_site,lat,lng,group_name,group_avatar,group_avatar_large;
	private GroupListDBClient mGroupClient;
	private Group groupinfo;
	/**
	 * for_task and for_location choose confirm_back flows, and they are checked only after
	 * cc_approve and creat_team.
	 */
	private boolean for_task,for_location,mloc_fail;
	private boolean hide_noactive, selme,first_me,phonebook_show_dialog,tomycontact;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private boolean from_widget_call,from_widget,bteam_add;
	private View bottom_lay,bottom_lay_top_ty;
	/**
	 * entry, startday and contentstr are only forwarded to the task screen by create_task.
	 * filter_sel_str is given to each list fragment when it is not empty.
	 */
	String entry,startday,contentstr,filter_sel_str;
	
	@Override
	protected void findView() {
		// Looks up the views that onCreate and fill_list use later. confirm_btn and tipsCreate are
		// declared lower in the class.
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		progressbar= (ProgressBar) findViewById(R.id.progressbar);
		confirm_btn= (Button) findViewById(R.id.confirm_btn);
		bottom_lay=findViewById(R.id.bottom_lay);
		bottom_lay_top_ty=findViewById(R.id.bottom_lay_top_ty);
		tipsCreate = (TextView) findViewById(R.id.create_tips);

	}

	/**
	 * Copies the extras into fields. Missing strings stay null and missing booleans stay false. A
	 * missing userselList becomes an empty list, so the size() calls made on it later still work.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void getExras() {
		userselList = mIntent.getParcelableArrayListExtra("userselList");
		if (null == userselList) {
			userselList = new ArrayList<>();
		}
		canchooselist=mIntent.getStringArrayListExtra("canchooselist");
		maxnum=mIntent.getIntExtra("maxnum", 0);
		haved_ids=mIntent.getStringArrayListExtra("haved_ids");
		list_type=mIntent.getIntExtra("list_type", 0);
		// choiceType falls back to 2, while list_type and type fall back to 0.
		choiceType=mIntent.getIntExtra("choiceType", 2);
		from_path=mIntent.getStringExtra("from_path");
		// entrance is passed only to the root picker fragment.
		entrance=mIntent.getStringExtra("entrance");
		groupinfo=mIntent.getParcelableExtra("groupinfo");
		lng=mIntent.getStringExtra("lng");
		lat=mIntent.getStringExtra("lat");
		pos_site=mIntent.getStringExtra("pos_site");
		group_name=mIntent.getStringExtra("group_name");
		group_avatar=mIntent.getStringExtra("group_avatar");
		group_avatar_large=mIntent.getStringExtra("group_avatar_large");
		mloc_fail=mIntent.getBooleanExtra("mloc_fail",false);
		creat_team=mIntent.getBooleanExtra("creat_team",false);
		fromtask=mIntent.getBooleanExtra("fromtask",false);
		csTask = mIntent.getBooleanExtra("cs_task",false);
		filterUidList=mIntent.getStringArrayListExtra("filterUidList");
		hide_noactive=mIntent.getBooleanExtra("hide_noactive",false);
		from_widget_call=mIntent.getBooleanExtra("from_widget_call", false);
		from_widget=mIntent.getBooleanExtra("from_widget", false);
		cc_approve=mIntent.getBooleanExtra("cc_approve",false);
		approve_id=mIntent.getStringExtra("approve_id");
		titlestr=mIntent.getStringExtra("titlestr");
		bteam_add=mIntent.getBooleanExtra("team_add", false);
		selme=mIntent.getBooleanExtra("selme",false);
		first_me=mIntent.getBooleanExtra("first_me",false);
		for_task=mIntent.getBooleanExtra("for_task",false);
		for_location=mIntent.getBooleanExtra("for_location",false);
		locationaddtype=mIntent.getStringExtra("addtype");
		// groupId is the location group used by addMember and sendMessage. group_id, read last, is
		// the workgroup sent by invite_company.
		groupId=mIntent.getStringExtra("groupId");
		startday=mIntent.getStringExtra("startday");
		contentstr=mIntent.getStringExtra("contentstr");
		entry=mIntent.getStringExtra("entry");
		filter_sel_str=mIntent.getStringExtra("filter_sel_str");
		type=mIntent.getIntExtra("type", 0);
		show_number=mIntent.getBooleanExtra("show_number", false);
		confirm_btn_has_state= mIntent.getBooleanExtra("confirm_btn_has_state", false);
		phonebook_show_dialog=mIntent.getBooleanExtra("phonebook_show_dialog", false);
		fromSetSignRule=mIntent.getBooleanExtra("fromSetSignRule", false);
		groupexport=mIntent.getBooleanExtra("groupexport", false);
		signGroupUsers=mIntent.getParcelableArrayListExtra("signGroupUsers");
		tomycontact=mIntent.getBooleanExtra("tomycontact", false);
		net_invite_company=mIntent.getBooleanExtra("net_invite_company",false);
		group_id=mIntent.getStringExtra("group_id");
	}

	private String entrance;
	private Button confirm_btn;
	private String groupId;
	private boolean confirm_btn_has_state;
	/**
	 * msize1 counts the users still to be messaged in the batch loop and can go negative on the
	 * last batch. mPosition is the index of the next recipient.
	 */
	private int type, delay1, msize1;
	private Runnable runnable1=new Runnable() {
		
		@Override
		public void run() {
			
		}
	};
	private boolean show_number;
	private OnItemClickLitener mOnItemClickLitener;
	private AvatarAdapter mAdapter;
	private int mPosition;

	private TextView tipsCreate;
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onCreate(Bundle args) {
		// The layout is set before super.onCreate. Everything below relies on fields from
		// getExras, views from findView and mOnItemClickLitener from setListener already being in
		// place.
		setContentView(R.layout.activity_selmember);
		super.onCreate(args);
		// When checkLoginStatus returns true, the screen is left without fragments, adapter or
		// receiver.
		if(checkLoginStatus()){
			return;
		}
		// For widget calls that bring no filter, the current user is filtered out of the lists.
		if (from_widget_call&&filterUidList==null) {
			filterUidList=new ArrayList<>();
			filterUidList.add(getCurrentUser().getId());
		}
		// Default caps by flow, where the first match wins: csTask gives 100, fromtask 2000,
		// cc_approve 10, type 0 gives 99, and anything else 2000. A positive maxnum extra skips
		// this step.
		if (maxnum<=0) {
			if (csTask) {
				maxnum=100;
			}else if (fromtask) {
				maxnum=2000;
			}else if (cc_approve) {
				maxnum=10;
			}else if (type==0) {
				maxnum=99;
			}else {
				maxnum=2000;
			}
		}
		// Adding to a team whose usercode is in the saved special_groups set raises the cap to
		// 2000. The group-scale check below runs afterwards and can still replace it.
		if (bteam_add&&groupinfo!=null) {
			Set<String> special_groups = Prefs.getStringSet(mContext,"special_groups");
			if (special_groups!=null&&special_groups.size()>0&&special_groups.contains(groupinfo.getGroup_usercode())) {
				maxnum=2000;
			}
		}
		// For a group whose type is not 0, the group's scale string becomes the cap. For type 1,
		// the row GroupListDBClient holds for that company and the current user is used when it
		// exists. Example: a scale of "50" gives maxnum 50, and an empty scale keeps the cap
		// already computed.
		if (groupinfo!=null&&!fromtask&&!csTask) {
			if (groupinfo.getGroup_type()!=0) {
				String group_scale=groupinfo.getGroup_scale();
				if (groupinfo.getGroup_type()==1) {
					mGroupClient=GroupListDBClient.get(this);
					Group g=mGroupClient.select(groupinfo.getCompany_id(), getCurrentUser().getId());
					if (g!=null) {
						group_scale=g.getGroup_scale();
					}
				}
				if (!isNull(group_scale)) {
					maxnum= Integer.parseInt(group_scale);
				}
			}
		}
		// Multi-select setup: the strip, the label and the button state are seeded from the
		// initial picks.
		if (list_type==2) {
			int mycount=0;
			// With no initial picks and both selme and first_me set, the current user becomes the
			// first pick. When creat_team is also set, that first avatar cannot be removed.
			if (userselList.size()==0&&selme&&first_me) {
				User user=getCurrentUser();
				SimpleUser me=new SimpleUser(user.getId(), user.getusercode(), user.getNickname(), "", user.getMobile(),
						user.getAvatar(), user.getAvatarbig());
				userselList=new ArrayList<>();
				userselList.add(me);
			}
			if (userselList!=null) {
				mycount=userselList.size();
			}
			// Label formats: show_number gives 确定(n/max). For type 1 or 2, and for team adds,
			// haved_ids is added to n. Team creation shows 创建(n/max). Example: 2 picks, 3 existing
			// ids and bteam_add give 确定(5).
			if (show_number) {
				confirm_btn.setText("确定("+mycount+"/"+maxnum+")");
			}else {
				if (type==2||type==1) {
					if (haved_ids!=null) {
						mycount+=haved_ids.size();
		         	}
					setConfirm_btnText(mycount);
				}else {
					if (bteam_add) {
						mycount+=haved_ids.size();
						setConfirm_btnText(mycount);
					}else if(creat_team){
						
						confirm_btn.setText("创建("+mycount+"/"+maxnum+")");
					}else{
						setConfirm_btnText(mycount);
					}
				}
			}
			// With confirm_btn_has_state, the button is enabled only while at least one person is
			// counted.
			if (confirm_btn_has_state) {
				if (mycount > 0) {
					confirm_btn.setEnabled(true);
				}else {
					confirm_btn.setEnabled(false);
				}
			}
			// Runs after the state check above, so for team creation a count below three leaves
			// the button disabled whatever was set there.
			checkCreateTeamMembers(mycount);
			// The adapter is built once here with the tap listener. Later changes reach it through
			// the notify calls in fill_list.
			if (mAdapter==null) {
				mAdapter = new AvatarAdapter(this,userselList);
				mAdapter.setOnItemClickLitener(mOnItemClickLitener);
		        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		        mRecyclerView.setAdapter(mAdapter);
		        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			}
		}
		
		// Single-pick mode has no avatar strip and no confirm bar.
		if (list_type==1) {
			bottom_lay.setVisibility(View.GONE);
			bottom_lay_top_ty.setVisibility(View.GONE);
		}
		// Only team creation listens for broadcasts. handleEvent acts on the location action,
		// which refreshes the coordinates creatteaminfo sends; the delete action matches the
		// filter but handleEvent does nothing for it.
		if (creat_team) {
			tipsCreate.setVisibility(View.VISIBLE);
			mGroupClient=GroupListDBClient.get(this);
			mFilter = new IntentFilter("org.lanvavo.college.location");
			mFilter.addAction("com.dingdingwork.selmember.delete");
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context1, Intent intent) {
					handleEvent(intent);	
				}

			};
	        registerReceiver(mReceiver, mFilter);
		}
		
		// Chooses the first screen: the phone contacts list when tomycontact is set, the group
		// member list when hasGroup is true, and otherwise the general picker.
		if (tomycontact) {
			selmycontact();
		}else {
			if(hasGroup()){
				selGroup(groupinfo);
			}else {
				addLianxiFragment();
			}
		}
		
		
	}

	/**
	 * Team creation needs at least three members. For example, a count of 2 disables confirm and a
	 * count of 3 enables it. Other flows leave the button state unchanged.
	 */
	private void checkCreateTeamMembers(int memCount) {
		if (creat_team) {
			confirm_btn.setEnabled(memCount>=3);
		}
	}

	@Override
	protected void setListener() {
		confirm_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirm_back();
			}
		});
		// Tapping an avatar deselects it, except the first avatar while a team is being created.
		// The entry is removed before oneUserSel runs, so the recount and fill_list see the new
		// size. The updated list is then broadcast within this package under the delete action.
		mOnItemClickLitener=new OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				if (position>=0) {
					if (!creat_team||position!=0) {
						userselList.remove(position);
						oneUserSel(false, position);
						sendBroadcast(new Intent("com.dingdingwork.selmember.delete").setPackage(getPackageName()).putParcelableArrayListExtra("add_users", userselList));
					}
				}
			}

			@Override
			public void onItemLongClick(View view, int position) {
			}
		};
		
     
        
        
	}
	/**
	 * Only the location action is handled. It copies the app's cached position into lng, lat and
	 * pos_site; when no position is cached, the old values stay.
	 */
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.location".equals(intent.getAction())) {
			log_w("org.lanvavo.college.location suc ="+intent.getBooleanExtra("success",false));
			Position mposition=getApplicationContext().getPosition();
			if(mposition!=null){
				lng=mposition.getLng();
				lat=mposition.getLat();
				pos_site=mposition.getSitename();
			}
		}
	}
	/**
	 * Redraws the strip after oneUserSel has accepted a change at position, then recomputes the
	 * label, the enabled state and the team hint from the list size. The adapter is created here
	 * only when onCreate did not create it, which happens when list_type is not 2.
	 */
	private void fill_list(boolean add, int position) {
		if (mAdapter==null) {
			mAdapter = new AvatarAdapter(this,userselList);
	        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
	        mRecyclerView.setAdapter(mAdapter);
	        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else {
			// New picks scroll into view, so the latest avatar is visible.
			if (add) {
				mAdapter.notifyItemInserted(position);
				mRecyclerView.smoothScrollToPosition(position);
			}else {
				mAdapter.notifyItemRemoved(position);
			}
		}
		// mysize drives the label. For team adds it includes haved_ids; for example, 2 picks plus
		// 4 existing ids give 确定(6).
		int mysize=userselList.size();
		if (show_number) {
			confirm_btn.setText("确定("+mysize+"/"+maxnum+")");
		}else {
			if (bteam_add) {
				mysize+=haved_ids.size();
				setConfirm_btnText(mysize);
			}else if (creat_team) {
				confirm_btn.setText("创建("+mysize+"/"+maxnum+")");
			}else {
				setConfirm_btnText(mysize);
			}
		}
		if (confirm_btn_has_state) {
			if (mysize > 0) {
				confirm_btn.setEnabled(true);
			}else {
				confirm_btn.setEnabled(false);
			}
		}
		// For type 1 or 2 this runs after the branch above and replaces its label with the plain
		// count form.
		if (type==2||type==1) {
			setConfirm_btnText(mysize);
		}
		// The team hint stays visible until at least three people are picked.
		if (creat_team && mysize > 2) {
			tipsCreate.setVisibility(View.GONE);
		}else if (creat_team && mysize < 3) {
			tipsCreate.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Swaps the shared list reference for a list supplied by the caller and redraws the whole
	 * strip. The label becomes a plain count, with no cap shown.
	 */
	public void fill_list(ArrayList<SimpleUser> lists) {
		this.userselList = lists;
		if (mAdapter == null) {
			mAdapter = new AvatarAdapter(this, userselList);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else {
			mAdapter.setuserList(userselList);
			mAdapter.notifyDataSetChanged();
		}
		int size = userselList.size();
		setConfirm_btnText(size);
	}
	/**
	 * Zero gives the bare 确定 label; any other size gives the count in brackets, for example 确定(4).
	 */
	private void setConfirm_btnText(int size) {
		if(size==0){
			confirm_btn.setText("确定");
		}else {
			confirm_btn.setText("确定("+size+")");
		}
	}
	@Override
	protected void onDestroy() {
		// The receiver exists only in team creation, so it is unregistered only when it is set.
		// Nulling it afterwards keeps a later call from unregistering it a second time.
		if (null!=mReceiver) {
			unregisterReceiver(mReceiver);
			mReceiver=null;
		}
		dlg=null;
		
		super.onDestroy();
	}

	/**
	 * Back is first offered to the open sub-fragments. If none of them consumes it, the whole back
	 * stack is popped, which returns to the root picker. With an empty stack, checkfinish runs and
	 * false is returned, so the normal back handling proceeds.
	 */
	@Override
	protected boolean onKeyBack() {
		boolean consume=true;
		FragmentManager childFragmentManager = getSupportFragmentManager();
		int backStackEntryCount = childFragmentManager.getBackStackEntryCount();
		if (backStackEntryCount>0) {
			log_w("back to list "+backStackEntryCount);
			if (fragment1!=null&&fragment1.onBackPressed()) {
				return true;
			}
			if (fragment2!=null&&fragment2.onBackPressed()) {
				return true;
			}
			if (fragment3!=null&&fragment3.onBackPressed()) {
				return true;
			}
			// Passing null with POP_BACK_STACK_INCLUSIVE pops every entry, not just the top one.
			childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}else {
			checkfinish();
			consume=false;
		}
		return consume;
	}
	/**
	 * Closes the screen from outside; for widget launches the home screen is restored first.
	 */
	public void myfinish(){
		checkfinish();
		finish();
	}

	/**
	 * When the screen was opened from the widget and no FirstPageActivity is on the activity
	 * stack, one is started so that closing this screen leaves the app's home page behind it.
	 */
	private void checkfinish() {
		if (from_widget) {
    		if (ActivityStack.getTopActivity(FirstPageActivity.class)==null) {
        		Intent mindex=new Intent(mContext,FirstPageActivity.class);
        		startActivity(mindex);
        	}
    	}
	}

	/**
	 * Picks are saved as recent contacts for the current user before any branch runs, so this
	 * happens even if the chosen flow later stops or fails. The flows are tried in order:
	 * cc_approve, creat_team, for_task, for_location, net_invite_company. Without any of them, the
	 * list is returned under add_users with RESULT_OK.
	 */
	private void confirm_back() {
		if (userselList!=null&&userselList.size()>0) {
			//add recent
			ArrayList<Recent> recents=new ArrayList<>();
			for (SimpleUser suer:userselList) {
				Recent recent=new Recent(suer);
				recents.add(recent);
			}
			RecentDbClient.inserRecent(mappContext, recents, getCurrentUser().getId());
		}
		
		if (cc_approve) {
			cc_approve_dialog();
		}else if (creat_team) {
			creatteaminfo();
		}else if (for_task) {
			create_task();
		}else if (for_location) {
			showLocationRequestDialog(userselList);
		}else if (net_invite_company) {
			invite_company();
		}else {
			check_call();
			
			Intent result=new Intent();
			result.putParcelableArrayListExtra("add_users", userselList);
			setResult(RESULT_OK, result);
			finish();
		}
	}

	/**
	 * Asks for confirmation before location requests are sent. Addtype "0" creates a new group
	 * from the picks, and "1" adds them to the existing groupId; any other value only closes the
	 * dialog.
	 */
	private void showLocationRequestDialog(final ArrayList<SimpleUser> userselList) {
		// The layout is put on the window after show(), so the custom view replaces the default
		// alert content.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_locationrequeset);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (locationaddtype.equals("0")) {
					addGroup(userselList);
				}else if (locationaddtype.equals("1")){
					addMember(userselList);
				}
				dialog.dismiss();
			}
		});
	}

	/**
	 * Sends the picked client ids as a JSON array string, together with groupId. On success, a
	 * local broadcast announces the changed location groups, and then every picked user is sent a
	 * request message. A failure only shows the server's message.
	 */
	private void addMember(final ArrayList<SimpleUser> userselList) {
		HashMap<String, String> params = new HashMap<>();
		JsonArray arr=new JsonArray();
		for (int i=0;i<userselList.size();i++) {
			arr.add(userselList.get(i).getClient_id());
		}
		params.put("user_id",getCurrentUser().getId());
		params.put("user_ids",arr.toString());
		params.put("group_id",groupId);
		NetWorkBuilder.get().getDataFromServer(
				new HttpRequest(0, "https://api.example/app/user/add", params) {
					@Override
					public Object parse(JSONObject con) throws RequestException {
						return BaseResult_New.fromJsonObject(con.toString());
					}
				}, new AbsNetWorkCallBack() {
					@Override
					public void onSuccess(HttpRequest req, Object object) {
						Intent intent = new Intent("org.lanvavo.college.changestufflocation");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						sendMessage(userselList);
					}

					@Override
					public void onFailure(HttpRequest req, BaseResult_New result) {
						ToastUtils.showLongToast(mContext, result.getMsg());
					}
				});
	}

	/**
	 * The current user is not messaged; picking yourself starts LocationUploadService instead.
	 * Everyone else goes into userlist for batched sending. The activity then returns
	 * RESULTCODE_ADDMEMBER and finishes at once, without waiting for the batches.
	 */
	private void sendMessage(ArrayList<SimpleUser> userselList) {
		final LocationMessageContent mContent=LocationMessageContent.obtain(getResources().getString(R.string.location_Request),GroupMessage.toJson(groupId,""));
		final ArrayList<SimpleUser> userlist=new ArrayList<SimpleUser>();
		for(SimpleUser user:userselList){
			if(!getCurrentUser().getId().equals(user.getClient_id())){
				userlist.add(user);
			}else{
				Intent service=new Intent(this,LocationUploadService.class);
				startService(service);
			}
		}
		final Handler handler = new Handler();
		msize1 = userlist.size();
		mPosition=0;
		// send in batches of five, one batch per second
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The Handler was created in sendMessage, so this runnable runs on the looper of
				// the thread that called sendMessage, not on the new thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Each tick sends up to five messages starting at mPosition, lowers msize1
						// by five and posts itself again. With 12 recipients, the ticks send
						// indices 0-4, 5-9 and 10-11; msize1 ends at -3, and the fourth tick
						// stops.
						if(msize1>0){
							if(msize1>=5){
								for(int i=0;i<5;i++){
									// The send callbacks are empty, so a failed message is neither
									// reported nor retried.
									RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,userlist.get(mPosition).getClient_id(), mContent,getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {
										@Override
										public void onSuccess(Integer integer) {}
										@Override
										public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {}
									});
									mPosition++;
								}
							}else{
								for(int j=0;j<msize1;j++){
									RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,userlist.get(mPosition).getClient_id(), mContent,getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {
										@Override
										public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
										}
										@Override
										public void onSuccess(Integer integer) {
										}
									});
									mPosition++;
								}
							}
							msize1=msize1-5;
							handler.postDelayed(this, 1000L);
						}else{
							handler.removeCallbacks(this);
						}

					}
				}, 0);
			}
		}).start();
		Intent intent=new Intent();
		setResult(LocationMemberListActivity.RESULTCODE_ADDMEMBER, intent);
		finish();
	}

	/**
	 * Creates a new location group from the picked client ids. The response is parsed into
	 * LocationGrouplistinfo, and on success the change is broadcast locally and setRmMessage takes
	 * over. An empty list only shows a toast, and a server failure shows nothing.
	 */
	private void addGroup(ArrayList<SimpleUser> userselList) {
		if(userselList!=null&&userselList.size()>0){
			JsonArray arr=new JsonArray();
			for (int i=0;i<userselList.size();i++) {
				arr.add(userselList.get(i).getClient_id());
			}
			HashMap<String, String> params = new HashMap<>();
			params.put("user_id",getCurrentUser().getId());
			params.put("user_ids",arr.toString());
			NetWorkBuilder.get().getDataFromServer(
					new HttpRequest(0, "https://api.example/app/group/addGroup", params) {
						@Override
						public Object parse(JSONObject con) throws RequestException {
							return BaseResult_New.fromJsonObject(con.toString(), LocationGrouplistinfo.class);
						}
					}, new AbsNetWorkCallBack<LocationGrouplistinfo>() {
						@Override
						public void onSuccess(HttpRequest req, LocationGrouplistinfo info) {
							Intent intent = new Intent("org.lanvavo.college.changestufflocation");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
							setRmMessage(info);
						}

						@Override
						public void onFailure(HttpRequest req, BaseResult_New result) {

						}
					});
		}else{
			ToastUtils.showLongToast(mContext,"请先选择人员!");
		}
	}
	/**
	 * Opens the new group's member list with the picks, then messages every picked user except the
	 * current one with the group's id and name. It uses the same five-per-second batching and the
	 * shared msize1 and mPosition fields, and it finishes without setting a result.
	 */
	private void setRmMessage(LocationGrouplistinfo info) {
		final Handler handler = new Handler();
    	Intent intent=new Intent(mContext,LocationMemberListActivity.class);
    	intent.putParcelableArrayListExtra("exeuserList",userselList);
    	intent.putExtra("groupId",info.getId());
    	intent.putExtra("groupName",info.getName());
    	startActivity(intent);
    	
    	final LocationMessageContent mContent=LocationMessageContent.obtain(getResources().getString(R.string.location_Request),GroupMessage.toJson(info.getId(),info.getName()));
    	final ArrayList<SimpleUser> userlist=new ArrayList<SimpleUser>();
    	for(SimpleUser user: userselList){
    		// Picking yourself starts LocationUploadService instead of sending yourself a request.
    		if(!getCurrentUser().getId().equals(user.getClient_id())){
    			userlist.add(user);
    		}else{
    			Intent service=new Intent(this,LocationUploadService.class);
    			startService(service);
    		}
    	}
		msize1 = userlist.size();
		mPosition=0;
		// send in batches of five, one batch per second
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(msize1>0){
							if(msize1>=5){
								for(int i=0;i<5;i++){
									RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,userlist.get(mPosition).getClient_id(), mContent,getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {
										@Override
										public void onSuccess(Integer integer) {}
										@Override
										public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {}
									});
									mPosition++;
								}
							}else{
								for(int j=0;j<msize1;j++){
									RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,userlist.get(mPosition).getClient_id(), mContent,getString(R.string.location_Request), null, new RongIMClient.SendMessageCallback() {
										@Override
										public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
										}
										@Override
										public void onSuccess(Integer integer) {
										}
									});
									mPosition++;
								}
							}
							msize1=msize1-5;
							handler.postDelayed(this, 1000L);
						}else{
							handler.removeCallbacks(this);
						}

					}
				}, 0);
			}
		}).start();
    	
    	finish();
	}

	/**
	 * Single-pick exit, used by oneUserSel when list_type is 1. It saves recents and returns the
	 * list under add_users with RESULT_OK, skipping every flow in confirm_back.
	 */
	private void selone_back() {
		if (userselList!=null&&userselList.size()>0) {
			//add recent
			ArrayList<Recent> recents=new ArrayList<>();
			for (SimpleUser suer:userselList) {
				Recent recent=new Recent(suer);
				recents.add(recent);
			}
			RecentDbClient.inserRecent(mappContext, recents, getCurrentUser().getId());
		}
		
		check_call();
		
		Intent result=new Intent();
		result.putParcelableArrayListExtra("add_users", userselList);
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Needs at least one pick. It passes the picks as exeuserList, along with from_widget and the
	 * pre-fill extras, to SendTaskActivityNew, then closes this screen.
	 */
	private void create_task() {
		if (userselList==null||userselList.size()==0) {
			ToastUtils.showLongToast(mContext,"请先选择人员!");
			return;
		}else{
			Intent intent=new Intent(mContext,SendTaskActivityNew.class);
			intent.putParcelableArrayListExtra("exeuserList",userselList);
			intent.putExtra("from_widget",from_widget);
			intent.putExtra("entry", entry);
			intent.putExtra("startday",startday);
			intent.putExtra("contentstr",contentstr);
			startActivity(intent);
			finish();
		}
	}

	private void check_call() {
	}

	/**
	 * The general picker is the root screen. It replaces the container without a back-stack entry
	 * and is tagged SelMemberFragment, so the other list screens can find and hide it by that tag.
	 * The optional extras are put only when they are present.
	 */
	private void addLianxiFragment() {
		FragmentManager childFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		selMemberFragment=new SelMemberFragment();
		Bundle args=new Bundle();
		args.putInt("list_type", 2);
		args.putInt("choiceType", choiceType);
		args.putString("entrance", entrance);
		args.putBoolean("creat_team", creat_team);
		args.putBoolean("selme", selme);
		args.putBoolean("first_me", first_me);
		if (!isNull(titlestr)) {
			args.putString("titlestr", titlestr);
		}
		if (filterUidList!=null) {
				args.putStringArrayList("filterUidList", filterUidList);
		}
		args.putBoolean("hide_noactive", hide_noactive);
		args.putInt("maxnum", maxnum);
		if (!isNull(filter_sel_str)) {
			args.putString("filter_sel_str", filter_sel_str);
		}
		selMemberFragment.setArguments(args);
		selMemberFragment.setseled_list(userselList);
		selMemberFragment.sethaved_ids(haved_ids);
		transaction.replace(R.id.fragment_container, selMemberFragment,"SelMemberFragment");
		transaction.commit();
	}

	@Override
	public void selGroup(Group group) {
		FragmentManager childFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		fragment2=new GroupMemSelFragment();
		Bundle args=new Bundle();
		args.putInt("list_type", 2);
		args.putInt("choiceType", choiceType);
		args.putBoolean("creat_team", creat_team);
		args.putParcelable("groupinfo", group);
		args.putBoolean("hide_noactive", hide_noactive);
		args.putBoolean("fromSetSignRule", fromSetSignRule);
		args.putBoolean("groupexport", groupexport);
		if (filterUidList!=null) {
				args.putStringArrayList("filterUidList", filterUidList);
		}
		args.putInt("maxnum", maxnum);
		if (!isNull(filter_sel_str)) {
			args.putString("filter_sel_str", filter_sel_str);
		}
		fragment2.setArguments(args);
		fragment2.setSignGroupLUserist(signGroupUsers);
		fragment2.setseled_list(userselList);
		fragment2.sethaved_ids(haved_ids);
		fragment2.setCanChooseUserlist(canchooselist);
		Fragment sel = childFragmentManager.findFragmentByTag("SelMemberFragment");
		if (sel!=null) {
			transaction.hide(sel);
		}
		transaction.add(R.id.fragment_container, fragment2,"GroupMemSelFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	public void setBottom_layGone() {
		bottom_lay.setVisibility(View.GONE);
		bottom_lay_top_ty.setVisibility(View.GONE);
	}

	@Override
	public void selddcontact() {
		FragmentManager childFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		fragment3=new DdFriendFragment();
		Bundle args=new Bundle();
		args.putInt("list_type", 2);
		args.putInt("choiceType", choiceType);
		args.putBoolean("creat_team", creat_team);
		args.putBoolean("hide_noactive", hide_noactive);
		if (filterUidList!=null) {
				args.putStringArrayList("filterUidList", filterUidList);
		}
		args.putInt("maxnum", maxnum);
		if (!isNull(filter_sel_str)) {
			args.putString("filter_sel_str", filter_sel_str);
		}
		fragment3.setArguments(args);
		fragment3.setseled_list(userselList);
		fragment3.sethaved_ids(haved_ids);
		Fragment sel = childFragmentManager.findFragmentByTag("SelMemberFragment");
		if (sel!=null) {
			transaction.hide(sel);
		}
		transaction.add(R.id.fragment_container, fragment3,"DdFriendFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}
	@Override
	public void selmycontact() {
		FragmentManager childFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		if (!tomycontact) {
			transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		}
		fragment1=new MyContactsFragment();
		Bundle args=new Bundle();
		args.putInt("list_type", 2);
		args.putInt("choiceType", choiceType);
		args.putInt("maxnum", maxnum);
		args.putBoolean("backfinish", true);
		args.putBoolean("phonebook_show_dialog", phonebook_show_dialog);
		if (filterUidList!=null) {
				args.putStringArrayList("filterUidList", filterUidList);
		}
		fragment1.setArguments(args);
		fragment1.setseled_list(userselList);
		fragment1.sethaved_ids(haved_ids);
		if (!isNull(filter_sel_str)) {
			args.putString("filter_sel_str", filter_sel_str);
		}
		Fragment sel = childFragmentManager.findFragmentByTag("SelMemberFragment");
		if (sel!=null) {
			transaction.hide(sel);
		}
		if (tomycontact) {
			transaction.replace(R.id.fragment_container, fragment1,"MyContactsFragment");
		}else {
			transaction.add(R.id.fragment_container, fragment1,"MyContactsFragment");
			transaction.addToBackStack(null);
		}
		transaction.commit();
		if("GroupHomePageSettingActivity".equals(from_path)){
			HashMap<String, String> data=new HashMap<>();
			data.put("entry","setting");
			MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book",data);
		}else if("GroupMemberActivity".equals(from_path)){
			HashMap<String, String> data=new HashMap<>();
			data.put("entry","member_list");
			MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book",data);
		}else if("GroupHomePageActivity".equals(from_path)){
			HashMap<String, String> data=new HashMap<>();
			data.put("entry","member_list");
			MobclickAgent.onEvent(mappContext, "invite_workgroup_member_from_phone_address_book",data);
		}
	}

	@Override
	public void searchPersion() {
		FragmentManager childFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = childFragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_in, R.anim.back_left_in, R.anim.back_right_out);
		searchFragment=new SearchFragment();
		Bundle args=new Bundle();
		args.putInt("list_type", 2);
		args.putInt("choiceType", choiceType);
		args.putBoolean("hide_noactive", hide_noactive);
		if (filterUidList!=null) {
				args.putStringArrayList("filterUidList", filterUidList);
		}
		args.putInt("maxnum", maxnum);
		if (!isNull(filter_sel_str)) {
			args.putString("filter_sel_str", filter_sel_str);
		}
		searchFragment.setArguments(args);
		searchFragment.setseled_list(userselList);
		searchFragment.sethaved_ids(haved_ids);
		Fragment sel = childFragmentManager.findFragmentByTag("SelMemberFragment");
		if (sel!=null) {
			transaction.hide(sel);
		}
		transaction.add(R.id.fragment_container, searchFragment,"SearchFragment");
		transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void oneUserSel(boolean add, int postion) {
		int selCount = userselList.size();
		log_w("sel num ="+selCount+", add="+add);
		if (list_type==1) {
			selone_back();
			return;
		}
		int mycount = 0;
		boolean over_max=true;
		if (haved_ids!=null) {
			mycount=haved_ids.size();
		}
		
		// For company groups (type 1), the base count is the company's member count from the local
		// database rather than haved_ids, and selected users who are already members are not
		// counted. If any selected user is already a member, the cap check is skipped altogether.
		if (groupinfo!=null) {
			if (groupinfo.getGroup_type()==1) {
				AllUserDBClient allUserDBClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
				ArrayList<String> groupUers_uid =  allUserDBClient.getGroupUers_uid(getCurrentUser().getId(), groupinfo.getCompany_id());
				if (groupUers_uid!=null) {
					mycount=groupUers_uid.size();
				}
				boolean ingroup=false;
				for (SimpleUser user:userselList) {
					if (allUserDBClient.isUserInGroup(getCurrentUser().getId(), user.getClient_id(), groupinfo.getCompany_id())) {
						selCount--;
						ingroup=true;
					}
				}
				if (ingroup) {
					over_max=false;
				}
				
			}
		}
		if (over_max) {
			// Example: 3 existing ids, 5 picks and maxnum 7 give 8, which is more than 7, so the
			// entry at the end of the list is removed.
			if (selCount+mycount<=maxnum) {
				over_max=false;
			}else if (userselList.size()>0) {
				userselList.remove(userselList.size()-1);
			}
		}
		checkCreateTeamMembers(selCount+mycount);
		if (over_max) {
			// Team adds of type 1 or 2 use the company cap message. All other cases use the group
			// cap message, and both are filled in with maxnum.
			if (type==2||type==1) {
				if (bteam_add) {
					ToastUtils.showLongToast(mContext, String.format(getResources().getString(R.string.company_menmber_overmax), ""+maxnum));
				}else {
					
					ToastUtils.showLongToast(mContext, String.format(getResources().getString(R.string.group_menmber_overmax), ""+maxnum));
				}
			}else {
				
				ToastUtils.showLongToast(mContext, String.format(getResources().getString(R.string.group_menmber_overmax), ""+maxnum));
			}
			// The fragment had already marked the rejected user, so the visible lists are brought
			// back in line with the trimmed list.
			clearChildFragmentSelectionStatus();
			return;
		}
		fill_list(add,postion);
		
	}
	
	/**
	 * Each visible list fragment redraws its checkmarks from userselList. Hidden fragments are
	 * left as they are.
	 */
	private void clearChildFragmentSelectionStatus() {
		if (fragment2!=null) {
    		if (fragment2.isVisible()) {
    			fragment2.cancelSelectIcoForSelectUser(userselList);
    		}
    	}
		if (fragment1!=null) {
			if (fragment1.isVisible()) {
				fragment1.cancelSelectIcoForSelectUser(userselList);
			}
		}
		if (fragment3!=null) {
			if (fragment3.isVisible()) {
				fragment3.cancelSelectIcoForSelectUser(userselList);
			}
		}
		if (searchFragment!=null) {
			if (searchFragment.isVisible()) {
				searchFragment.cancelSelectIcoForSelectUser(userselList);
			}
		}
		if (selMemberFragment!=null) {
			if (selMemberFragment.isVisible()){
				selMemberFragment.cancelSelectIcoForSelectUser(userselList);
			}
		}
	}

	@Override
	public void onfilllistdone() {
		// Called through the listener once a list has been filled, and hides the loading bar.
		progressbar.setVisibility(View.GONE);
	}
	/**
	 * Needs at least three picks. Picks whose client id is "0" are sent in phone as
	 * name|mobile|charindex entries, and all others go in uids. Example: ids 12 and 34 plus one
	 * such pick give uids "12,34" and one phone entry. Trailing commas are removed. Id 122 routes
	 * the reply through the callBack methods.
	 */
	private void creatteaminfo() {
		String tel_users="";
		String suids="";
		if (userselList.size()<3) {
			ToastUtils.showLongToast(mContext,"最少要选择三个人才能创建团队!");
			return;
		}
		for(SimpleUser seluser:userselList){
			if (seluser.getClient_id().equals("0")) {
				tel_users+=seluser.getNickname()+"|"+seluser.getmobile()+"|"+seluser.getCharindex()+",";
			}else{
				
				suids+=seluser.getClient_id();
				suids+=",";
			}
		}
		if (suids.endsWith(",")) {
			suids=suids.substring(0, suids.length()-1);
		}
		if (tel_users.endsWith(",")) {
			tel_users=tel_users.substring(0, tel_users.length()-1);
		}
		String url=addSysWebService("system_service.php?action=add_workgroup");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getCurrentUser().getToken());
		params.put("uids", suids);
		// A missing or zero longitude falls back to the app's cached position. When no position is
		// cached, it falls back to 0,0 with an empty site name.
		if (isNull(lng)||"0".equals(lng)) {
			Position mposition=getApplicationContext().getPosition();
			if(mposition!=null){
				lng=mposition.getLng();
				lat=mposition.getLat();
				pos_site=mposition.getSitename();
			}else {
				lat = "0";
				lng = "0";
				pos_site = "";
			}
		}
		params.put("lng", lng);
		params.put("lat", lat);
		params.put("location", pos_site);
		// Both avatar sizes are sent only when a small avatar was given.
		if(!isNull(group_avatar)){
			params.put("group_avatar", group_avatar);
			params.put("group_avatar_large", group_avatar_large);
		}
		params.put("group_name",group_name);
		if (!isNull(tel_users)) {
			
			params.put("phone", tel_users);
		}
		HttpRequest req = new HttpRequest(122,url, params){

			@Override
			public Object parse(JSONObject response)
					throws RequestException {
				return new MResult<Group>(response) {

					@Override
					public Group parse(JSONObject rootJson)
							throws RequestException {
						return new Group(rootJson);
					}
				};
			}

		};
		// Allows the team request two attempts.
		req.setTryTimes(2);
		getDataFromServer(req);
		MobclickAgent.onEvent(mappContext, "linkman_add_workgroup_step3");
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		// Requests 122, 222 and 321 each show a wait dialog while they run, and callAfterDataBack
		// hides it again for the same ids.
		switch (req.getId()) {
		case 122:
			showProgressDialog("请稍后");
			break;
		case 222:
			showProgressDialog("请稍后");
			break;
		case 321:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 122:
			cancelProgressDialog();
			break;
		case 222:
			cancelProgressDialog();
			break;
		case 321:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		// Team created: the app records the group and its added members, the group is stored
		// locally and announced by a local broadcast, and its home page opens with fromcreate.
		// This screen and the CreatTeamNameActivity under it both finish.
		case 122:
			Group addedgroup=((MResult<Group>)result).getObjects().get(0);
			getApplicationContext().add_group_after(addedgroup.getGroup_id(), addedgroup.getadd_workmate_uids(),addedgroup.getphone_usernames());
			mGroupClient.insert(addedgroup, getCurrentUser().getId());
			Intent intent = new Intent();
            intent.setAction("org.lanvavo.college.creatgroup");
            intent.putExtra("addedgroup", addedgroup);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			Intent mintent=new Intent(mContext,GroupHomePageActivity.class);
			mintent.putExtra("groupinfo", addedgroup);
			mintent.putExtra("fromcreate", true);
			startActivity(mintent);
			finish();
			ActivityStack.getTopActivity(CreatTeamNameActivity.class).finish();
			break;
		// Approval copied: when a record comes back, the app is told the approval id and its
		// recipient. Then a success toast is shown and the screen closes.
		case 222:
			DealApprove dealApprove=((MResult<DealApprove>)result).getObjects().get(0);
			if (null!=dealApprove) {
				getApplicationContext().cc_approve_after(dealApprove.id,dealApprove.to_uid);
			}
			ToastUtils.showLongToast(mappContext, "抄送成功");
			finish();
			break;
		// Company invite finished: an empty RESULT_OK is returned to the caller.
		case 321:
			setResult(RESULT_OK, new Intent());
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		// For each of the three request ids, the server's message is shown and the screen stays
		// open.
		switch (req.getId()) {
		case 122:
			ToastUtils.showLongToast(mContext, result.getMsg());
			break;
		case 222:
			ToastUtils.showLongToast(mContext, result.getMsg());
			break;
		case 321:
			ToastUtils.showLongToast(mContext, result.getMsg());
			break;
		default:
			break;
		}
	}



	@Override
	public void allselGroup(Group group) {
	}

	/**
	 * True when a group was passed and the screen is neither adding to a team nor picking for a
	 * task. In that case onCreate opens the group list first.
	 */
	public boolean hasGroup() {
		return groupinfo!=null&&!bteam_add&&!fromtask;
	}
	
	/**
	 * Needs at least one copy recipient. Names longer than five characters show their first four
	 * characters plus "...", and at most five names are listed. With three picks the text reads
	 * A,B,C; with five or more it lists five names followed by 等人.
	 */
	private void cc_approve_dialog() {
		int msize=userselList.size();
		if (msize==0) {
			ToastUtils.showLongToast(mContext,"最少要选择一个抄送人!");
			return;
		}
		// The dialog is kept in dlg so the button listeners can dismiss it. onDestroy clears the
		// reference.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_approve);  
		  
		TextView msg= (TextView) window.findViewById(R.id.msg);
		msg.append("确定发送给");
		int i=0;
		boolean omax=false;
		for (SimpleUser suser:userselList) {
			String name=suser.getNickname();
			if (name.length()>5) {
				name=name.substring(0,4)+"...";
			}
			SpannableString spanString = new SpannableString(name);
			msg.append(spanString);
			if (i>=4) {
				omax=true;
				break;
			}
			if (i<msize-1) {
				msg.append(",");
			}
			i++;
		}
		if (omax) {
			msg.append("等人");
		}
		msg.append("吗?");
		
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				cc_approve();
			}
		});
	}

	/**
	 * Sends the picked client ids as copy_uids for approve_id, leaving out picks whose client id
	 * is "0". Id 222 routes the reply through the callBack methods.
	 */
	private void cc_approve() {
		String suids="";
		for(SimpleUser seluser:userselList){
			if (!seluser.getClient_id().equals("0")) {
				
				suids+=seluser.getClient_id();
				suids+=",";
			}
		}
		if (suids.endsWith(",")) {
			suids=suids.substring(0, suids.length()-1);
		}
		
		String url=addSysWebService("system_service.php?action=save_approve_copy_user");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getCurrentUser().getToken());
		params.put("copy_uids",suids);
		params.put("approve_id", approve_id);
		HttpRequest req = new HttpRequest(222,url, params){

			@Override
			public Object parse(JSONObject response)
					throws RequestException {
				return new MResult<DealApprove>(response) {

					@Override
					public DealApprove parse(JSONObject rootJson)
							throws RequestException {
						return new DealApprove(rootJson);
					}
				};
			}

		};
		getDataFromServer(req);
	}
	
	/**
	 * Returns silently when there are no picks or no group_id. Ids and phone entries are split as
	 * in creatteaminfo, but phone entries use getuser_nickname. Each list is sent only when it is
	 * not empty, together with the version string. Id 321 routes the reply.
	 */
	private void invite_company() {
		String tel_users="";
		String suids="";
		if (userselList==null||userselList.size()==0||isNull(group_id)) {
			return;
		}
		for(SimpleUser seluser:userselList){
			if (seluser.getClient_id().equals("0")) {
				tel_users+=seluser.getuser_nickname()+"|"+seluser.getmobile()+"|"+seluser.getCharindex()+",";
			}else{
				
				suids+=seluser.getClient_id();
				suids+=",";
			}
		}
		if (suids.length()>0&&suids.endsWith(",")) {
			suids=suids.substring(0, suids.length()-1);
		}
		if (tel_users.length()>0&&tel_users.endsWith(",")) {
			tel_users=tel_users.substring(0, tel_users.length()-1);
		}
		String url=addSysWebService("webservice.php?m=Webservice&c=Company&a=add_company_member");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", group_id);
		if (!isNull(suids)) {
			params.put("uids", suids);
		}
		if (!isNull(tel_users)) {
			params.put("phone",tel_users);
		}
		params.put("v", getVersionString());
		HttpRequest req = new HttpRequest(321, url, params){
			
			@Override
			public Object parse(JSONObject response)
					throws RequestException {
				return new MResult<AddMember>(response) {
					
					@Override
					public AddMember parse(JSONObject rootJson)
							throws RequestException {
						return new AddMember(rootJson);
					}
				};
			}
			
		};
		getDataFromServer(req);
	}
	
	private void maxnum_dialog() {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_maxnum);  
		TextView msg= (TextView) window.findViewById(R.id.over_max_tips);
		msg.setText(String.format(getResources().getString(R.string.tips_group_overmax),""+maxnum));
		View rootlay= window.findViewById(R.id.rootlay);
		rootlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView sysphone = (TextView) window.findViewById(R.id.telnumber);
		sysphone.setText(getSysInitInfo().getSys_service_phone());
		sysphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+getSysInitInfo().getSys_service_phone()));
				startActivity(intent);
			}
		});
	}
	
}

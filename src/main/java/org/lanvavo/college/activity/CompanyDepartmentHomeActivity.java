/*
 * Shows one company department, or one of its child groups, as a list of members plus the
 * sub-departments directly beneath it. Departments (request 331) and members (request 334) are
 * fetched separately; each reply is stored in departlist or userList and passed to filllist, which
 * sorts the members and hands both lists to CompanyMemberRecyclerAdapter. Menu actions open other
 * screens for results, and onActivityResult turns those results into server requests: add
 * department, add members or move members. Their success callbacks reload or patch the lists. A
 * local broadcast and pull-to-refresh also reload the data, and typing in the search box filters
 * the shown lists.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.AddMember;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.OptionPopupMenu_New;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * Every server call goes through getDataFromServer with a numeric request id, and both callbacks
 * dispatch on that id: 330 add department, 331 department list, 334 member list, 339 move members,
 * 341 join, 342 quit, 344 add members.
 */
public class CompanyDepartmentHomeActivity extends BaseCompatUIContorlActivity  {
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on these four values, so
	 * they must stay distinct from each other.
	 */
	private final int INVITE_MEMBER_RESULT = 0x01;
	private final int MANAMGE_CHILD_RESULT = 0x05;
	private final int ADD_DEPART_RESULT = 0x06;
	private final int MEMBER_CHANGE = 0x07;
	
	private boolean showfilter = false;
	
	
	
	private CompanyMemberRecyclerAdapter adapter;
	private TextView title;
	private ImageButton back;
	private ImageButton right;
	private TextView emptyView;
	private View empty_selmember_Layout;
	private ProgressBar progressbar;
	
	private AlertDialog dlg;
	
	private Button saveBtn;
	
	/**
	 * When true the screen works as a picker for moving selectMembersList into this department:
	 * the save button and top layout appear, and the right button opens the new-department editor
	 * instead of the option menu.
	 */
	private boolean isAddMode = false;
	private ArrayList<SimpleUser> selectMembersList;
	
	private String groupidstr;
	private int my_admin_flag;
	private Group groupinfo;
	
	
	private ArrayList<SimpleUser> seluserss;
	private ArrayList<SimpleUser> companyLeadersList;
	
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	
	private LocalBroadcastManager broadcastManager;	
	
	private OptionPopupMenu_New mPopupMenu;
	
	private ArrayList<SimpleUser> filterDateList;
	private ArrayList<Group>  filterGrouplist;
	
	/**
	 * Whether the current user appears in userList. Each sortlist recomputes it, and join and quit
	 * set or clear it before the server answers; the popup menus read it to choose between the
	 * join and quit labels.
	 */
	private boolean hasJoin = false;
	
	/**
	 * departlist is created once in onCreate and afterwards only cleared and refilled, so the
	 * reference the adapter holds stays current; userList, by contrast, is replaced outright by
	 * each member reply.
	 */
	private ArrayList<Group> departlist;
	private ArrayList<SimpleUser> userList;
	private ArrayList<SimpleUser> companyManagersList;
	
	/**
	 * TYPE_CHILDGROUP hides sub-department rows and their click handler, shrinks the admin menu
	 * and changes the type sent to the leader screen.
	 */
	public final static int TYPE_DEPARTMENT = 0;
	public final static int TYPE_CHILDGROUP = 1;
	private int type = TYPE_DEPARTMENT;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_companyzmember);
		departlist = new ArrayList<Group>();
		
		// groupinfo is dereferenced by these three loading calls, so it must already hold the
		// group from the launch intent when they run.
		getCompanyManagers();
		
		getDepartmentList(groupinfo);
		getClientList();
		
		// The receiver reloads the member list whenever another screen broadcasts this action
		// locally; onDestroy unregisters it.
		mFilter = new IntentFilter("org.lanvavo.college.delgroupuser");
				
		mReceiver  = new BroadcastReceiver() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
	}
	/**
	 * Managers are read from the local user database. The scope is the company id, or the group's
	 * own id when its group type is 2; sortlist later copies admin_flag from this list onto
	 * matching members.
	 */
	private void getCompanyManagers(){
		String scopeid = groupinfo.getCompany_id(); 
		if(groupinfo!=null && groupinfo.getGroup_type()==2){//子群组
			scopeid = groupinfo.getGroup_id();
		}
		companyManagersList = AllUserDBClient.get(this, getCurrentUser().getId())
				.getCompanyManager(getCurrentUser().getId(), scopeid);
	}
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.delgroupuser".equals(intent.getAction())) {
			getClientList();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	

	@Override
	protected void onDestroy() {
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
		
		// members and selmembers may be absent, leaving those lists null; sortlist then falls back
		// to the local database for userList, and doWhenSaveSelectMembers does nothing.
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		
		companyLeadersList = mIntent.getParcelableArrayListExtra("companyleaders");
		userList = mIntent.getParcelableArrayListExtra("members");
		selectMembersList = mIntent.getParcelableArrayListExtra("selmembers");
		
		groupidstr = mIntent.getStringExtra("companyid");
		isAddMode = mIntent.getBooleanExtra("isaddmode", false);
		my_admin_flag = mIntent.getIntExtra("admin_flag", 0);
		type = mIntent.getIntExtra("type", TYPE_DEPARTMENT);
	}
	/**
	 * Sends g's id as parent_id, so the reply holds the direct children of the shown group; it
	 * arrives as request 331 and replaces the contents of departlist.
	 */
	private void getDepartmentList(Group g){
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_list");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getCurrentUser().getToken());
		params.put("parent_id", g.getGroup_id());
		
		params.put("v",getVersionString());
		
		HttpRequest request = new HttpRequest(331, url, params){
			@SuppressWarnings("unchecked")
			public MResult<Group> parse(JSONObject jsonObject)
					throws RequestException {
				return new MResult<Group>(jsonObject){
					@Override
					public Group parse(JSONObject jsonObject)
							throws RequestException {
						return new Group(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	/**
	 * 获取该群组下所有用户
	 */
	private void getClientList() {
		// The reply arrives as request 334 and replaces userList. The same call serves the first
		// load, pull-to-refresh, the broadcast receiver and the reload after each successful
		// membership change.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_member_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("parent_id", groupinfo.getParent_id());
		params.put("company_id", groupinfo.getCompany_id());
		params.put("v",getVersionString());
		HttpRequest request = new HttpRequest(334, url,params) {
			@SuppressWarnings("unchecked")
			public MResult<SimpleUser> parse(JSONObject jsonObject)
					throws RequestException {
				return new MResult<SimpleUser>(jsonObject) {
					@Override
					public SimpleUser parse(JSONObject jsonObject)
							throws RequestException {
						return new SimpleUser(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	/**
	 * Requests 331 and 334 both end here, so this runs once per reply and must cope with the other
	 * list not having arrived yet.
	 */
	private void filllist(){
		
		log_w("filllist  --");
		
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		
		sortlist();
		
		// For a child group the adapter gets no department list and no group click listener, so no
		// sub-department rows can be opened. Later fills only swap in the new lists.
		if(adapter==null){//表示第一次填充数据
			if(type == TYPE_CHILDGROUP){//子群组
				adapter = new CompanyMemberRecyclerAdapter(this,null,userList,0,0);
				adapter.setgroupclicklistener(null);

			}else{
				adapter = new CompanyMemberRecyclerAdapter(this,departlist,userList,0,0);
				adapter.setgroupclicklistener(childGroupClickListener);

			}
			ArrayList<NoteName> notenamelist = getApplicationContext().getnote_names();
			adapter.setnote_names(notenamelist);
			mRecyclerView.setAdapter(adapter);
		}else{
			adapter.setList(userList);
			if(type==TYPE_DEPARTMENT){
				adapter.setgroupList(departlist);
			}
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * Orders members by leader_flag descending, then admin_flag descending, then charindex
	 * ascending, and refreshes hasJoin and each member's admin_flag along the way.
	 */
	private void sortlist(){
		// A null userList means neither the launch extras nor a server reply supplied members yet,
		// so the locally stored members of this group are used.
		if(userList == null){
			userList = new ArrayList<SimpleUser>();
			ArrayList<SimpleUser> list2 = AllUserDBClient.get(mappContext, getCurrentUser().getId())
				.getGroupUers_s(getCurrentUser().getId(), groupinfo.getGroup_id());
			if(list2 != null){
				userList.addAll(list2);
			}
		}
		hasJoin = false;
		//获得拼音首字母
		for(SimpleUser user:userList){
			//设置用户的排序首字母
			String neestr = user.getnote_nickname();
			if(isNull(neestr))
				neestr = user.getNickname();
			user.setCharindex(BaseUtil.getLetter(neestr));
			
			// admin_flag is first reset to 0 so a member no longer in the manager list loses an
			// earlier flag; a matching manager then overwrites it with that manager's flag.
			user.setadmin_flag(0);
			if(user.getClient_id().equals(getCurrentUser().getId()))
				hasJoin = true;
			
			for(SimpleUser leader:companyManagersList){
					if(user.getClient_id().equals(leader.getClient_id())){
						user.setadmin_flag(leader.getadmin_flag());
					}
			}
		}
		
		if(userList!=null && userList.size()>=2){
			// Example with (leader_flag, admin_flag, charindex) entries (0,0,"M"), (1,0,"Z"),
			// (0,2,"A") and (0,0,"C"): the sort gives (1,0,"Z"), (0,2,"A"), (0,0,"C"), (0,0,"M").
			// The leader comes first, then the admin, then the rest alphabetically.
			Collections.sort(userList, new Comparator<SimpleUser>() {
				@Override
				public int compare(SimpleUser lhs, SimpleUser rhs) {
					int ret = 1;
					if(rhs.getLeader_flag()>lhs.getLeader_flag()){
						ret = 1;
					}else if(rhs.getLeader_flag()==lhs.getLeader_flag()){
						
						if(rhs.getadmin_flag()>lhs.getadmin_flag()){
							ret = 1;
						}else if(rhs.getadmin_flag()==lhs.getadmin_flag()){
							String c1 = rhs.getCharindex();
							String c2 = lhs.getCharindex();
							if(c1.compareTo(c2)>0){
								ret = -1;
							}else if(c1.compareTo(c2)<0){
								ret = 1;
							}else
								ret = 0;
						}else
							ret = -1;
					}else
						ret = -1;
					return ret;
				}
			});
		}
	}
	

	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		switch (request.getId()) {
		case 330://添加子群  --父群
			ToastUtils.showLongToastRes(this, R.string.creat_suc);
			
			// A new department was created under this group, so the department list is fetched
			// again to show it.
			workGroupChanged();
			getDepartmentList(groupinfo);
			break;
		case 331:
			// The list is cleared and refilled instead of replaced, because the adapter keeps a
			// reference to this same object.
			departlist.clear();
			MResult<Group> oblist = (MResult<Group>) baseResult;
			departlist.addAll(oblist.getObjects());
			
			filllist();
			break;
		case 334:  //获取部门所有人
			MResult<SimpleUser> sblist = (MResult<SimpleUser>) baseResult;
			userList=sblist.getObjects();				
			filllist();
			
			break;
		case 339:{ //调出部门成功
			// Leaving add mode here matters because the success dialog's runnable calls showRight
			// two seconds later, and that call switches the toolbar back to normal mode. The moved
			// users are appended locally instead of being refetched, then broadcast under "delid".
			if(isAddMode){
				success_dialog("移动成功!");
				isAddMode = false;
			}
			if(selectMembersList!=null){
				userList.addAll(selectMembersList);
				filllist();
				
				Intent intent = new Intent("org.lanvavo.college.remove.members");		    
			    //绑定数据
			    intent.putParcelableArrayListExtra("delid", selectMembersList);
			    broadcastManager.sendBroadcast(intent);
			}
			}
			break;
		case 341: //调加部门成功
			// Admins join directly, while others only file a request. For that reason the cached
			// users and the work group are refreshed only when my_admin_flag is positive.
			ToastUtils.showLongToast(this, my_admin_flag>0?"加入成功":"申请成功");
			
			if(my_admin_flag>0){
				getApplicationContext().get_alluser();
				workGroupChanged();
			}
			
			getClientList();
			break;
		case 342:
			// quit_dialog closes this screen with RESULT_OK after two seconds; the member reload
			// and work group change are started before that happens.
			quit_dialog("退出成功");
			getClientList();
			workGroupChanged(); //改变主菜单通讯录
			break;
		case 344:{//邀请子群组成员
			
			// After inviting, the member list is reloaded and the invited users kept from
			// onActivityResult are broadcast under "delid".
			ToastUtils.showLongToastRes(this, R.string.invite_suc);
			getClientList();
			
			Intent intent = new Intent("org.lanvavo.college.remove.members");	
		    intent.putParcelableArrayListExtra("delid", seluserss);
		    broadcastManager.sendBroadcast(intent);
		}
			break;
		default:
			break;
		}
	}
	/**
	 * Switches the toolbar between add mode, which shows the add icon, the save button and the top
	 * layout, and normal mode, which shows the menu icon and the search layout. In add mode for a
	 * child group the right button is hidden altogether.
	 */
	private void showRight() {
		right.setImageResource(isAddMode?R.drawable.chat_add:R.drawable.more_option);		
		right.setVisibility((isAddMode && type==TYPE_CHILDGROUP)?View.GONE:View.VISIBLE);
		saveBtn.setVisibility(isAddMode?View.VISIBLE:View.GONE);
		if(!isAddMode){
			showSearchlayoutDepartment();
		}
		findViewById(R.id.top_temp_layout).setVisibility(isAddMode?View.VISIBLE:View.GONE);
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {
		// Only the two list-loading requests hide the list during pull-to-refresh, so only they
		// need to reveal it and end the refresh animation.
		if(request.getId()==331 || request.getId()==334){
			mRecyclerView.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			mRecyclerView.refreshFail();
		}
		// For member loading and moving, the server message is shown even when empty; for every
		// other request it is shown only when not empty.
		switch (request.getId()) {
		case 334: //获取部门所有人
		case 339: 
			
			ToastUtils.showLongToast(mContext, baseResult.getMsg());
			break;
		default:
			if(!isNull(baseResult.getMsg()))
				ToastUtils.showLongToast(mContext, baseResult.getMsg());
			break;
		}
	}
	
	@Override
	protected void callBackForGetDataFailed(int statusCode, int httpCode) {
		super.callBackForGetDataFailed(statusCode, httpCode);
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshFail();
	}
	
	
	@Override
	protected void findView() {
		super.findView();
		
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		
		emptyView = (TextView) findViewById(R.id.emptyview);
		empty_selmember_Layout = findViewById(R.id.empty_layout);
		// The empty layout is shown when the list has no rows; filterData attaches it again after
		// every search.
		mRecyclerView.setEmptyView(empty_selmember_Layout);
		
		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		
		saveBtn = (Button) findViewById(R.id.savebtn);
	}
	
	@Override
	protected void setListener() {
		
		// exittxt is the search box; the watcher added at the end of this method runs filterData
		// on every change to its text.
		hideTopTextShowEdit();
		
		exittxt.setHint(R.string.hint_search_members);
		
		title.setText(groupinfo!=null && !isNull(groupinfo.getNickname())?groupinfo.getNickname():"部门");

		 back.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View arg0) {
			  finish();
			 }
			});
		 right.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View arg0) {
				 showPopupMenu();
			 }
			});
		 emptyView.setText(R.string.no_members);
		 
		 right.setVisibility(View.VISIBLE);
		// In add mode searching is hidden, and showRight then reveals the save button and the top
		// layout.
		if(isAddMode){
			hideSearchlayout();
			saveBtn.setText("确定");
		}
		 showRight();
		 saveBtn.setOnClickListener(new View.OnClickListener() {
			 
			 @Override
			 public void onClick(View arg0) {
				 doWhenSaveSelectMembers();
			 }
		 });
		 
		 mRecyclerView.setLoadingMoreEnabled(false);
		 LinearLayoutManager layout = new LinearLayoutManager(this);
		 layout.setOrientation(LinearLayoutManager.VERTICAL);
		 mRecyclerView.setLayoutManager(layout);
		 // Pull-to-refresh hides the list behind the progress bar and reloads both members and
		 // departments. filllist or a failed reply shows the list again. Loading more is disabled.
		 mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {			
				@Override
				public void onRefresh() {
					mRecyclerView.setVisibility(View.GONE);
					progressbar.setVisibility(View.VISIBLE);
					getClientList();
					getDepartmentList(groupinfo);
				}			
				@Override
				public void onLoadMore() {
					
				}
			});
		 
		exittxt.addTextChangedListener(watcher);
		
		 }
	/**
	 * Only a non-empty selection sends the move request 339; otherwise the save button does
	 * nothing.
	 */
	private void doWhenSaveSelectMembers() {
		if(selectMembersList!=null && !selectMembersList.isEmpty()){
			moveMember(selectMembersList);
		}
	}
	/**
	 * show and success_dialog post this runnable. After two seconds it closes the dialog and runs
	 * showRight again, so the toolbar reflects any change to isAddMode made in the meantime.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			if(dlg!=null)
				dlg.dismiss();
			
			showRight();
		}
	};
	protected void show(String msg) {

		// Same dialog as success_dialog, but without setCancelable(false), so the back key can
		// still close it before the runnable fires.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		
		Window window = dlg.getWindow();
	    window.setWindowAnimations(R.style.dialog_style);
	    window.setContentView(R.layout.dialog_delete_success);
	    
	    if (!isNull(msg))
			((TextView) window.findViewById(R.id.title)).setText(msg);		
		
		handler.postDelayed(runnable, 2000);
	}
	
	/**
	 * Asks for confirmation before quitting; OK closes the dialog first and then sends quit
	 * request 342.
	 */
	protected void showExitDepartmentDialog() {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);

		
		((TextView) window.findViewById(R.id.msg)).setText("确定要退出" + groupinfo.getNickname()+"?");

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWhenExitDepartmentClick();
			}
		});
	}
	/**
	 * Shown to non-admins before joining; OK sends the same join request 341, whose success toast
	 * then reads as an application rather than a join.
	 */
	protected void showJoinDepartmentDialog() {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);

		
		((TextView) window.findViewById(R.id.msg)).setText("将向管理员申请加入" + groupinfo.getNickname());

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWhenJoinDepartmentClick();
			}
		});
	}
	/**
	 * hasJoin is set before the server replies so the menu label flips at once. The company id
	 * comes from the companyid extra here, while getClientList takes it from groupinfo.
	 */
	private void doWhenJoinDepartmentClick() {
		hasJoin = true;
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=join_department");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getCurrentUser().getToken());
		params.put("company_id", groupidstr);
		params.put("parent_id", groupinfo.getParent_id());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("origin", "0");
		params.put("attachment", "");
		params.put("v",getVersionString());
		
		HttpRequest request = new HttpRequest(341, url, params) {
			@SuppressWarnings("unchecked")
			public MResult<BaseResult> parse(JSONObject jsonObject)
					throws RequestException {
				return new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws RequestException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	/**
	 * hasJoin is cleared before the reply arrives; success is handled under 342, which closes the
	 * screen.
	 */
	private void doWhenExitDepartmentClick() {
		hasJoin = false;
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=quit_department");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getCurrentUser().getToken());
		params.put("company_id", groupidstr);
		params.put("parent_id", groupinfo.getParent_id());
		params.put("workgroup_id", groupinfo.getGroup_id());
		
		params.put("v",getVersionString());
		
		HttpRequest request = new HttpRequest(342, url, params) {
			@SuppressWarnings("unchecked")
			public MResult<BaseResult> parse(JSONObject jsonObject)
					throws RequestException {
				return new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws RequestException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}
	
	/**
	 * Neither touch nor the back key closes this dialog; only the runnable posted below does, two
	 * seconds later.
	 */
	protected void success_dialog(String msg) {

		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		
		Window window = dlg.getWindow();
	    window.setWindowAnimations(R.style.dialog_style);
	    window.setContentView(R.layout.dialog_delete_success);
	    
	    if (!isNull(msg))
			((TextView) window.findViewById(R.id.title)).setText(msg);		
		
		handler.postDelayed(runnable, 2000);
	}
	
	protected void quit_dialog(String msg) {

		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		
		Window window = dlg.getWindow();
	    window.setWindowAnimations(R.style.dialog_style);
	    window.setContentView(R.layout.dialog_delete_success);
	    
	    if (!isNull(msg))
			((TextView) window.findViewById(R.id.title)).setText(msg);		
		
		handler.postDelayed(runnable1, 2000);
	}
	/**
	 * Runs two seconds after a successful quit and closes the screen with RESULT_OK so the caller
	 * can react to the change.
	 */
	private Runnable runnable1 = new Runnable() {
		
		@Override
		public void run() {
			dlg.dismiss();
			setResult(RESULT_OK);
			finish();
		}
	};
	
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		request.getId();
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
		switch (request.getId()) {
		case 123:
			cancelProgressDialog();
			
			break;

		default:
			break;
		}
	}
    
	/**
	 * Admin flags 1 and 2 both get the full menu; any other value gets the two-option menu. In add
	 * mode the button opens the new-department editor instead.
	 */
	private void showPopupMenu() {
		if(isAddMode){
			add_new_department();
		}else{
			if(my_admin_flag ==2){
				showPopupMenu_3();
			}else if(my_admin_flag==1){
				showPopupMenu_3();
			}else{
				showPopupMenu_2();
			}
		}
	}
	private void showPopupMenu_3() {
		
		// The menu is built once and cached, so its size, 4 entries for a child group and 5
		// otherwise, is fixed for the life of the screen. Only the join or quit label changes
		// between shows, so only that label is refreshed each time.
		if(mPopupMenu==null){
			mPopupMenu = new OptionPopupMenu_New(this, type==TYPE_CHILDGROUP?4:5);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2("移除成员");
			mPopupMenu.setoptiontxt_3(hasJoin?"退出部门":"加入部门");
			mPopupMenu.setoptiontxt_4("设置部门领导");
			mPopupMenu.setoptiontxt_5(R.string.manager_department_child);
			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(deleteListener);
			mPopupMenu.setop3lisner(addExitDepartmentListener);
			mPopupMenu.setop4lisner(setLeaderListener);
			mPopupMenu.setop5lisner(managerChildrenListener);		
			
		}
		
		mPopupMenu.setoptiontxt_3(hasJoin?"退出部门":"加入部门");
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}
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
			// Member removal needs at least one member to choose from; an empty or null list only
			// shows a toast.
			if(userList!=null && !userList.isEmpty()){
				deletemember();
			}
			else
				ToastUtils.showLongToast(mContext,"暂无同事");
		}
	};
	private View.OnClickListener addExitDepartmentListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			// Members get a quit confirmation, admins join immediately without a dialog, and
			// everyone else gets the application dialog.
			if(hasJoin)
				showExitDepartmentDialog();
			else if(my_admin_flag>0)
				doWhenJoinDepartmentClick();
			else
				showJoinDepartmentDialog(); //加入部门
		}
	};
	private View.OnClickListener setLeaderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			if(userList!=null && !userList.isEmpty()){
				setDepartmentLeader();
			}
			else
				ToastUtils.showLongToast(mContext,"暂无同事");
		}
	};
	/**
	 * 管理子部门
	 */
	private View.OnClickListener managerChildrenListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			managerChildGroup();
		}
	};
	/**
	 * ----------------------------- 设置部门领导 start ----------------------------------
	 */
	private void setDepartmentLeader() {
		// The leader screen gets type 6 for a department and 9 for a child group; returning with
		// RESULT_OK through MEMBER_CHANGE reloads the members.
		Intent intent = new Intent(mappContext, ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("companyid", groupidstr);
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", type ==TYPE_DEPARTMENT?6:9);
		intent.putExtra("admin_flag", my_admin_flag);
		startActivityForResult(intent, MEMBER_CHANGE);
	}
	/**
	 * ----------------------------- 设置部门领导 end ----------------------------------
	 */
	
	
	
	/**
	 * ----------------------------- 删除部门成员 start  ----------------------------------
	 */	
	private void deletemember() {
		// Opens the removal screen with type 7. It is started without a result code, so
		// onActivityResult does not reload anything when it returns.
		Intent intent = new Intent(mappContext,
				ManageCompanyActivity.class);
		intent.putExtra("groupinfo", groupinfo);
		intent.putExtra("companyid", groupidstr);
		intent.putParcelableArrayListExtra("members", userList);
		intent.putExtra("type", 7);
		intent.putExtra("admin_flag", my_admin_flag);
		startActivity(intent);
	}
	/**
	 * ----------------------------- 删除部门成员 end ----------------------------------
	 */
	/**
	 * ----------------------------- 管理子部门 start ----------------------------------
	 */	
	private void managerChildGroup() {
		// Opens the sub-department manager for this group; returning with RESULT_OK through
		// MANAMGE_CHILD_RESULT reloads the department list.
		Intent intent = new Intent(mappContext, CompanyDepartmentActivity.class);
		intent.putParcelableArrayListExtra("members", userList);
    	intent.putExtra("admin_flag", my_admin_flag);
    	intent.putExtra("companyid", groupidstr);
    	intent.putExtra("groupinfo", groupinfo);
    	intent.putExtra("type", TYPE_CHILDGROUP);
		startActivityForResult(intent, MANAMGE_CHILD_RESULT);
	}
	/**
	 * ----------------------------- 管理子部门 end ----------------------------------
	 */	
	private void showPopupMenu_2() {
		
		if(mPopupMenu==null){
			// Two-option variant for non-admins: invite, plus a second entry whose join or quit
			// label is refreshed on every show.
			mPopupMenu = new OptionPopupMenu_New(this, 2);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2(hasJoin?"退出部门":"加入部门");
			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(addExitDepartmentListener);
		}
		mPopupMenu.setoptiontxt_2(hasJoin?"退出部门":"加入部门");
		mPopupMenu.getpopwindow().showAsDropDown(right, 0, -20);
	}
	private void add_new_department() {
		// Opens the name editor; on RESULT_OK its "newname" extra becomes the name passed to
		// addNewDepartment.
		Intent intent = new Intent(mappContext, EditNameActivity.class);
		intent.putExtra("titlestr", "设置部门名称");
		intent.putExtra("titlehintstr", "部门名称");
		intent.putExtra("type", 5);
		startActivityForResult(intent,  ADD_DEPART_RESULT);
	}
	
	
	private void add_member() {
		
		Intent intent = new Intent(mappContext,
				SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("team_add", true);
		intent.putExtra("type", 1);
		intent.putExtra("groupinfo", groupinfo);
		// Collects the client ids of the current members and sends them as "haved_ids"; userList
		// must not be null at this point.
		ArrayList<String> haved_ids = new ArrayList<String>();
		for (SimpleUser member : userList) {
			haved_ids.add(member.getClient_id());
		}
		
		intent.putStringArrayListExtra("haved_ids", haved_ids);
		
		intent.putExtra("from_path", "GroupMemberActivity");
		startActivityForResult(intent, INVITE_MEMBER_RESULT);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only RESULT_OK results are acted on; a cancelled return changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INVITE_MEMBER_RESULT: {
				// Kept in a field because the success handler for 344 broadcasts this same list
				// after the server confirms.
				seluserss = data.getParcelableArrayListExtra("add_users");
				addMember(seluserss);
				}
                break; 
                
			case MANAMGE_CHILD_RESULT:{
				getDepartmentList(groupinfo);
			}
				break;
			case ADD_DEPART_RESULT:{
				String name = data.getStringExtra("newname");
				addNewDepartment(name,groupinfo);
				}
				break;
			case MEMBER_CHANGE:{
				getClientList();
			}
				break;	
		}
		}
	}
	/**
	 * Creates a department under parentgroup, copying its longitude, latitude and location;
	 * success comes back as 330 and reloads the departments.
	 */
	private void addNewDepartment(String depname,Group parentgroup) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_department");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("company_id", groupidstr);
		params.put("parent_id",parentgroup.getGroup_id());
		params.put("group_name", depname);
		params.put("lng", parentgroup.getlng());
		params.put("lat", parentgroup.getlat());
		params.put("location", parentgroup.getlocation());
		
		params.put("v",getVersionString());
		
		HttpRequest request = new HttpRequest(330, url, params) {
			@SuppressWarnings("unchecked")
			public MResult<BaseResult> parse(JSONObject jsonObject)
					throws RequestException {
				return new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject jsonObject)
							throws RequestException {
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);	
	}
	
	
	/**
	 * Splits users into a comma-separated id list and a comma-separated phone list. For example,
	 * users with client ids "12" and "0" (nickname "Li", mobile "555", charindex "L") give uids
	 * "12" and phone "Li|555|L".
	 */
	private void moveMember(ArrayList<SimpleUser> users) {
		String ids = "";
		String phones = "";
		
		if(users!=null && users.size()!=0){
			for(SimpleUser userinfo:users){			
					// A client id of "0" marks someone without an account, so that person is sent
					// as a nickname|mobile|charindex entry instead of an id.
					if(userinfo.getClient_id().equals("0")){
						phones += userinfo.getuser_nickname() + "|" + userinfo.getmobile()+"|"+userinfo.getCharindex()+",";
					}else{
						ids +=userinfo.getClient_id() + ",";
					}
				
			}
			// Each entry was appended with a trailing comma, so the last one is cut off before
			// sending.
			if (ids.length() > 0 && ids.endsWith(","))
				ids = ids.substring(0, ids.length() - 1);
			if (phones.length() > 0 && phones.endsWith(","))
				phones = phones.substring(0, phones.length() - 1);

			String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=move_member_to_department");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", groupinfo.getGroup_id());
			params.put("parent_id", groupinfo.getParent_id());
			params.put("company_id", groupidstr);
			// Empty lists are left out, so a selection of only phone entries sends no uids
			// parameter at all.
			if (!isNull(ids))
				params.put("uids", ids);
			if (!isNull(phones))
				params.put("phone", phones);
			params.put("v",getVersionString());

			HttpRequest request = new HttpRequest(339, url, params) {
				@SuppressWarnings("unchecked")
				public MResult<AddMember> parse(JSONObject jsonObject)
						throws RequestException {
					return new MResult<AddMember>(jsonObject) {
						@Override
						public AddMember parse(JSONObject jsonObject)
								throws RequestException {
							return new AddMember(jsonObject);
						}
					};
				}
			};
			getDataFromServer(request);
		}
	}
	/**
	 * Uses the same id and phone encoding as moveMember, but takes the company id from groupinfo
	 * and reports success as request 344.
	 */
	private void addMember(ArrayList<SimpleUser> users) {
		String ids = "";
		String phones = "";
		
		if(users!=null && users.size()!=0){
			for(SimpleUser userinfo:users){			
					if(userinfo.getClient_id().equals("0")){
						phones += userinfo.getuser_nickname() + "|" + userinfo.getmobile()+"|"+userinfo.getCharindex()+",";
					}else{
						ids +=userinfo.getClient_id() + ",";
					}
				
			}
			if (ids.length() > 0 && ids.endsWith(","))
				ids = ids.substring(0, ids.length() - 1);
			if (phones.length() > 0 && phones.endsWith(","))
				phones = phones.substring(0, phones.length() - 1);

			String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_department_member");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", groupinfo.getGroup_id());
			params.put("parent_id", groupinfo.getParent_id());
			params.put("company_id", groupinfo.getCompany_id());
			if (!isNull(ids))
				params.put("uids", ids);
			if (!isNull(phones))
				params.put("phone", phones);
			
			params.put("v",getVersionString());
			
			HttpRequest request = new HttpRequest(344, url, params) {
				@SuppressWarnings("unchecked")
				public MResult<AddMember> parse(JSONObject jsonObject)
						throws RequestException {
					return new MResult<AddMember>(jsonObject) {
						@Override
						public AddMember parse(JSONObject jsonObject)
								throws RequestException {
							return new AddMember(jsonObject);
						}
					};
				}
			};
			getDataFromServer(request);
		}
	}
	
	/**
	 * 打开子部门
	 */
	private View.OnClickListener childGroupClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Reads the tapped group from the view's tag and opens another instance of this screen
			// for it as a child group. The member lists, admin flag and add mode are carried along
			// so a move selection can continue inside the sub-department.
			Group g = (Group) v.getTag(R.id.TAG);
			Intent intent = new Intent(mappContext,
					CompanyDepartmentHomeActivity.class);
			intent.putParcelableArrayListExtra("members", userList);
			intent.putParcelableArrayListExtra("companyleaders", companyLeadersList);
			intent.putParcelableArrayListExtra("selmembers", selectMembersList);
			intent.putExtra("admin_flag", my_admin_flag);
			intent.putExtra("companyid", groupidstr);
			intent.putExtra("type", TYPE_CHILDGROUP);
			intent.putExtra("isaddmode", isAddMode);
			intent.putExtra("groupinfo", g);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
	};
	/**
	 * =====================================   搜索  ======================================<p>
	 * =====================================   搜索  ======================================
	 */	
	private void filterData(String filterStr) {
		// Rebuilds both filtered lists on each call and hands them to the adapter; showfilter
		// records whether a non-empty search is active.
		filterDateList = new ArrayList<>();
		filterDateList.clear();
		
		filterGrouplist = new ArrayList<>();
		filterGrouplist.clear();
		
		// With no members the method returns before touching the adapter, even when departments
		// would have matched.
		if(userList ==null || userList.size()==0){
			showfilter = false;
			return;
		}
		
		// An empty search passes the full lists themselves, not copies, so the adapter shows
		// everything again.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = userList;
			filterGrouplist = departlist;
			emptyView.setText(R.string.no_members);
			showfilter = false;
		} else {
			
			emptyView.setText(R.string.nosearch_content);
			// A member matches on a substring of the note name, nickname, user code or phone, or
			// when the first-letter pinyin starts with the filter. Only the pinyin test lowercases
			// the filter, so "Li" matches a nickname containing "Li" but is compared as "li"
			// against the pinyin.
			for (SimpleUser info : userList) {
				String name = info.getNickname();
				String pingyinName = BaseUtil.getfirstLetter(info.getCharindex());
				String notename = info.getnote_nickname();
				String usercode = info.getusercode();
				String phone = info.getmobile();
				//1.备注 2.名称 3.拼音
				if ((notename!=null && notename.contains(filterStr))  || name.indexOf(filterStr.toString()) != -1
						|| pingyinName.startsWith(filterStr.toString().toLowerCase())
						|| usercode.contains(filterStr)
						|| (!isNull(phone) && phone.contains(filterStr))) {
					filterDateList.add(info);
				}
			}
			if(departlist!=null){
			for (Group info : departlist) {
				String name = info.getNickname();
				String pingyinName = BaseUtil.getfirstLetter(info.getCharindex());
				if ((name.indexOf(filterStr.toString()) != -1
						|| pingyinName.startsWith(filterStr.toString().toLowerCase()))){
					filterGrouplist.add(info);
				}
			}
			}
			showfilter = true;
		}
		mRecyclerView.setEmptyView(empty_selmember_Layout);
		// Before the first fill the adapter is still null, so a search typed then has no visible
		// effect.
		mRecyclerView.reset();
		if (adapter != null) {
			adapter.setList(filterDateList);
			if(type==TYPE_DEPARTMENT)
				adapter.setgroupList(filterGrouplist);
			adapter.notifyDataSetChanged();
		}
	}
	private TextWatcher watcher = new TextWatcher(){

		@Override
		public void beforeTextChanged(
				CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s,
				int start, int before, int count) {
			filterData(s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}};
	/**
	 * =====================================   End 搜索  ======================================<p>
	 * =====================================   End 搜索  ======================================
	 */	
	@Override
	public void noNetWork() {
		// Without a network the pull-to-refresh animation is ended as failed so it does not keep
		// spinning.
		super.noNetWork();
		mRecyclerView.refreshFail();
	}
	
	
}

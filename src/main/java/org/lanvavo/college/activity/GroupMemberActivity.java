/*
 * Shows a workgroup's member list and lets the user manage it according to their permissions.
 * onCreate sends two requests: the member list (id 123) and the caller's permissions for the group
 * (id 179). Both results arrive in callBackForServerSucess, keyed by request id. The member list
 * is sorted and bound to the adapter, and the permissions decide whether the title-bar right
 * button invites members directly or opens a menu that launches ManageGroupActivity with the
 * current userList. Local broadcasts for removals, admin changes, team transfer and note names
 * change userList in place, and the search box narrows what the adapter shows.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupMemberAdapter;
import org.lanvavo.college.entity.AddMember;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupAuth;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.OptionPopupMenu_New;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupMemberActivity extends BaseActivity {
	private XtomListView userListView = null;
	private ProgressBar progressbar = null;
	private TextView emptyView = null;
	private TextView title = null;
	private RefreshLoadmoreLayout layout = null;
	private ImageButton back = null;
	private ImageButton right=null;
	private GroupMemberAdapter adapter=null;
	private OptionPopupMenu_New mPopupMenu;

    private EditText exittxt=null;
	
	/**
	 * Set true only by showright, when both the set-admin and remove-member auth ids are "0"; the
	 * right button then opens the invite picker without a menu.
	 */
	private boolean right_add=false;
	/**
	 * May be null; groupidstr falls back to its id, and the right button is made visible only when
	 * it is present.
	 */
	private Group groupinfo=null;
	private String groupidstr;
	/**
	 * Replaced in getExras by the "members" extra and again by each successful member-list
	 * response; the adapter, sorting, filtering and outgoing intents all read this field.
	 */
	private ArrayList<SimpleUser> userList =  new ArrayList<SimpleUser>();

	/**
	 * Either a fresh list of matches or the very same object as userList when the search text is
	 * empty.
	 */
	private ArrayList<SimpleUser> filterDateList;
	private boolean showfilter=false;
	/**
	 * Stays null until request 179 succeeds; showPopupMenu dereferences it, which is why the right
	 * button is hidden until then.
	 */
	private GroupAuth groupauth=null;
	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				showPopupMenu();		
			}
		});
		emptyView.setText(R.string.nosearch_content);
		// Hidden until the permission response arrives, because the click handler reads groupauth.
		right.setVisibility(View.INVISIBLE);
		userListView.simpleMode();
		userListView.setLoadmoreable(false);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {

			}
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				// Hides the list behind the progress bar; filllist or showListAfterFailure makes
				// it visible again.
				GroupMemberActivity.this.layout.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				// Both requests are sent again, and their responses may come back in either order.
				getGroupAuth();
				getClientList();
			}
		});		
		layout.setLoadmoreable(false);

		exittxt.addTextChangedListener(watcher);
	}

	@Override
	protected void findView() {
		userListView =  (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		emptyView = (TextView) findViewById(R.id.emptyview);
		userListView.setEmptyView(emptyView);
		title=(TextView) findViewById(R.id.title);
		layout=(RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back=(ImageButton) findViewById(R.id.button_title_left);
		right=(ImageButton) findViewById(R.id.button_title_right);
		exittxt=(EditText)findViewById(R.id.exittxt);
	}

	@Override
	protected void getExras() {
		// The intent extra and the activity's mIntent are both read; if no group id string was
		// passed, the id comes from groupinfo, so one of the two must be supplied.
		groupinfo=getIntent().getParcelableExtra("groupinfo");
		userList=mIntent.getParcelableArrayListExtra("members");
		groupidstr=mIntent.getStringExtra("groupidstr");
		if(isNull(groupidstr)){
			groupidstr=groupinfo.getGroup_id();
		}
	}
	/**
	 * Posts the token and workgroup id; request id 123 routes the parsed list of SimpleUser
	 * objects to the 123 branches of the callbacks.
	 */
	private void getClientList(){
		String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String,String>  params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupidstr);	
		HttpRequest request = new HttpRequest(123,url,params){
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<SimpleUser>(jsonObject){
					@Override
					public SimpleUser parse(JSONObject json)
							throws RequestException {
						return new SimpleUser(json);
					}
				};
			}	
		};
		getDataFromServer(request);	
	}

	/**
	 * Request id 179 returns a list of GroupAuth objects, of which only the first is used.
	 */
	private void getGroupAuth(){
		String url = addSysWebService("system_service.php?action=get_workgroup_auth");
		HashMap<String,String>  params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupidstr);		
		HttpRequest request = new HttpRequest(179,url,params){
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<GroupAuth>(jsonObject){

					@Override
					public GroupAuth parse(JSONObject json)
							throws RequestException {
						return new GroupAuth(json);
					}
				};
			}	
		};
		getDataFromServer(request);		
	}
	/**
	 * Reached from both responses, so whichever arrives first builds the adapter from userList as
	 * it then stands; later calls only swap the list. The list is sorted in place before binding,
	 * and the adapter also gets the group id and the note names held by the application.
	 */
	private void filllist(){
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		sortlist();
		if(adapter==null){
			adapter=new GroupMemberAdapter(this, userList, userListView);
			adapter.setgroupId(groupidstr);
			ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
			adapter.setnote_names(note_names);
			userListView.setAdapter(adapter);
		}else{
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}

	private void sortlist() {
		/* 按管理标记从高到低排序，标记相同时按首字母升序 */
		if( userList == null || userList.size() < 2 )return ;
		for( SimpleUser user : userList){
			String name = user.getnote_nickname();
			if(isNull(name)){
				name = user.getNickname();
			}
			// The sort key comes from the note nickname when one is set, otherwise from the
			// nickname.
			user.setCharindex(BaseUtil.getLetter(name));

		}
		Collections.sort(userList, new Comparator<SimpleUser>(){
			@Override
			public int compare(SimpleUser arg0, SimpleUser arg1) {
				int value = 0;
				// Returning 1 puts arg1 first, so higher flags lead; for flags 2, 0 and 1 the
				// order becomes 2, 1, 0.
				if(arg1.getadmin_flag() > arg0.getadmin_flag() ){
					value = 1;
				}else if(arg1.getadmin_flag() == arg0.getadmin_flag() ){	
					String x = arg1.getCharindex(); 
					String y = arg0.getCharindex();
					// Equal flags sort by charindex ascending: for arg0 "a" and arg1 "c", x > y
					// gives -1, so arg0 stays ahead.
					if( x.compareTo(y) > 0 ){
						value = -1;
					}else if( x.compareTo(y) >= 0 ){
						value = 0;
					}else{
						value = 1;
					}
				}else{
					value = -1;
				}
				return value;	
			}

		});	

	}
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
			case 123:	
				// The fresh list replaces userList before it is sorted, then goes out as a local
				// broadcast with the group id.
				userList = ((MResult<SimpleUser>)result).getObjects();
				filllist();

				Intent intent = new Intent("org.lanvavo.college.groupusers");
				intent.putParcelableArrayListExtra("groupusers", userList);
				intent.putExtra("groupid",groupidstr);
				broadcastManager.sendBroadcast(intent);
				// Clearing the search box fires the watcher with an empty string, which points the
				// adapter back at the full userList.
				exittxt.setText("");
		break;
		case 126:
			// Only the first AddMember is used; the application-level data is updated, then the
			// member list is fetched again so the new members appear.
			AddMember addmember = ((MResult<AddMember>) result).getObjects().get(0);
			ToastUtils.showLongToastRes(mContext, R.string.invite_suc);
			getApplicationContext().add_groupmember_after(addmember);
			getClientList();
			break;
		case 179:
			// The adapter is built here only if the member response has not built it yet, so the
			// list still shows when permissions arrive first.
			groupauth = ((MResult<GroupAuth>) result).getObjects().get(0);
			if(groupinfo!=null){
				showright();
				right.setVisibility(View.VISIBLE);
			}
			if(adapter==null){
				filllist();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		
			// A failed member request ends the refresh in its failed state; a failed permission
			// request has no branch and leaves the right button hidden.
			case 123:	
				ToastUtils.showLongToast(mContext,result.getMsg());
				showListAfterFailure();
			break;
			case 126:
				ToastUtils.showLongToast(mContext,result.getMsg());
			break;
		default:
			break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(int id, int code) {
		super.callBackForGetDataFailed(id, code);
		if(code==123){
			showListAfterFailure();
		}
	}
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 123:	
			break;				
			default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {

			case 123:				
				// The progress dialog is dismissed only after the member-list and add-member
				// requests.
				cancelProgressDialog();
				break;
			case 126:
				cancelProgressDialog();
				break;				
			default:
			break;
		}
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

	//右上角图标按钮
	private void showPopupMenu(){
		// Any auth id other than "0" counts as granted. Set-admin permission takes precedence and
		// shows four options; otherwise remove permission shows two, and otherwise only invite is
		// offered.
		if(right_add){
			add_member();
		}else{
			if(!"0".equals(groupauth.getset_admin_auth_id())){//可设置管理员
				showPopupMenu_3();
			}else{
				if(!"0".equals(groupauth.getremove_member_auth_id())){//可以移除成员
					showPopupMenu_2();
				}else{
					showPopupMenu_1();
				}
			}
		}
	}
	
	//判断是邀请成员还是弹出菜单
	private void showright(){
		// The plus icon and direct invite are used only when both auth ids are "0"; in every other
		// case the more-options icon is shown.
		if("0".equals(groupauth.getset_admin_auth_id())){
			if("0".equals(groupauth.getremove_member_auth_id())){
				right.setImageResource(R.drawable.chat_add);
				right_add=true;
				return;
			}
		}
		right.setImageResource(R.drawable.more_option);
	}	

	//显示右上角的   添加 删除 管理
	private void showPopupMenu_3(){
		// The menu is created once and reused, so the options configured by the first call stay
		// for later calls.
		if(mPopupMenu==null){
			mPopupMenu = new OptionPopupMenu_New(this,3);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2("移除成员");
			mPopupMenu.setoptiontxt_3("设置管理员");
			mPopupMenu.setoptiontxt_4("转让团队");
			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(deleteListener);
			mPopupMenu.setop3lisner(setListener);
			mPopupMenu.setop4lisner(remiseListener);
		}
		int xoffon=0;
		// Drops down under the right button, raised by 20 pixels.
		mPopupMenu.getpopwindow().showAsDropDown(right,xoffon,-20);
	}
	
	//显示右上角的添加
	private void showPopupMenu_1(){
		if(mPopupMenu==null){
			mPopupMenu = new OptionPopupMenu_New(this,1);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setop1lisner(addListener);
		}
		int xoffon=0;
		mPopupMenu.getpopwindow().showAsDropDown(right,xoffon,-20);
	}
	//显示右上角的添加 删除
	private void showPopupMenu_2(){
		if(mPopupMenu==null){
			mPopupMenu = new OptionPopupMenu_New(this,2);
			mPopupMenu.setoptiontxt_1("邀请成员");
			mPopupMenu.setoptiontxt_2("移除成员");
			mPopupMenu.setop1lisner(addListener);
			mPopupMenu.setop2lisner(deleteListener);
		}
		int xoffon=0;
		mPopupMenu.getpopwindow().showAsDropDown(right,xoffon,-20);
	}	

	/**
	 * 邀请成员
	 */
	private OnClickListener addListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			add_member();
       	 MobclickAgent.onEvent(mappContext, "member_list_invite_workgroup_member");
			
		}
	};
	/**
	 * 移除成员
	 */
	private OnClickListener deleteListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			deletemember();
      	    MobclickAgent.onEvent(mappContext, "member_list_remove_member");
		}
	};
	/**
	 * 设置管理员
	 */
	private OnClickListener setListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			setmember();
			MobclickAgent.onEvent(mappContext, "member_list_set_workgroup_admin");
		}
	};
	/**
	 * 转让团队
	 */
	private OnClickListener remiseListener=new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			mPopupMenu.dimiss();
			remiseGroup();
			MobclickAgent.onEvent(mappContext, "member_list_remise_workgroup_admin");
		}
	};	
	//转让
	private void remiseGroup(){
		// onActivityResult handles only request code 1, so this result is ignored; the transfer is
		// applied in handleEvent on the remisegroup action.
		Intent intent=new Intent(mappContext,ManageGroupActivity.class);
		intent.putExtra("groupinfo",groupinfo);
		intent.putParcelableArrayListExtra("members",userList);
		// The type extra selects the ManageGroupActivity mode: 1 removes members, 2 sets admins, 3
		// transfers the team.
		intent.putExtra("type", 3);
		intent.putExtra("groupauth", groupauth);
		startActivityForResult(intent, 3);
	}
	//删除成员
	private void deletemember(){
		Intent intent=new Intent(mappContext,ManageGroupActivity.class);
		intent.putExtra("groupinfo",groupinfo);
		intent.putParcelableArrayListExtra("members",userList);
		intent.putExtra("type", 1);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}
	
	//设置管理员
	private void setmember(){
		Intent intent=new Intent(mappContext,ManageGroupActivity.class);
		intent.putExtra("groupinfo",groupinfo);
		intent.putParcelableArrayListExtra("members",userList);
		intent.putExtra("type", 2);
		intent.putExtra("groupauth", groupauth);
		startActivity(intent);
	}
	
	//邀请成员
	private void add_member(){
		Intent intent = new Intent(mappContext, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("team_add", true);
		intent.putExtra("type", 0);
		intent.putExtra("groupinfo", groupinfo);
		// Passes the client ids of current members to the picker; the list is empty when userList
		// is null.
		ArrayList<String> haved_ids = new ArrayList<String>();
		if(userList != null){
			for(SimpleUser user : userList){
				haved_ids.add(user.getClient_id());
			}
		}
		intent.putStringArrayListExtra("haved_ids", haved_ids);
		intent.putExtra("from_path", "GroupMemberActivity");
		startActivityForResult(intent,1);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1, the invite picker, is acted on.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
				case 1:				
					//添加 队员
					ArrayList<SimpleUser> add_users = data.getParcelableArrayListExtra("add_users");
					addMember(add_users);
					break;
			}
		}

	}
	//添加成员
	private void addMember(ArrayList<SimpleUser> myusers){
		// Picked users with client id "0" are sent as phone entries "nickname|mobile|charindex",
		// the rest as client ids, each list comma-joined. For ids 12, 0 and 7 this gives uids
		// "12,7" and one phone entry. The trailing comma is trimmed, and an empty list omits its
		// parameter.
		if(myusers==null || myusers.size()==0){return;}
		String uids = "";
		String phones = "";
		for(SimpleUser user : myusers){
			if(user.getClient_id().equals("0")){
				phones = phones + user.getuser_nickname()+"|"+user.getmobile()+ "|"+ user.getCharindex() + ",";
			}else{
				uids = uids+user.getClient_id()+",";
			}
		}
		if(uids.length() > 0 && uids.endsWith(",")){
			uids = uids.substring(0, uids.length()-1);
		}
		if(phones.length() > 0 && phones.endsWith(",")){
			phones = phones.substring(0, phones.length()-1);
		}
		String url =addSysWebService("system_service.php?action=add_member");
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		// The group id comes from groupinfo here, not from groupidstr.
		params.put("workgroup_id", groupinfo.getGroup_id());
		if(!isNull(uids)){
			params.put("uids", uids);
		}
		if(!isNull(phones)){
			params.put("phone", phones);
		}
		HttpRequest	request=new HttpRequest(126,url,params){

			@Override
			public Object parse(JSONObject object) throws RequestException {
				return new MResult<AddMember>(object){

					@Override
					public AddMember parse(JSONObject jasonArrayObject) throws RequestException {
						return new AddMember(jasonArrayObject);
					}
				};
			}
			
		};
		getDataFromServer(request);

	}

	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupmember);
		super.onCreate(savedInstanceState);		
		if(userList!=null  && userList.size()==0){
		}
		// Both requests start at once; filllist copes with either response arriving first.
		this.getClientList();
		this.getGroupAuth();

		mFilter = new IntentFilter("org.lanvavo.college.delgroupuser");
		mFilter.addAction("org.lanvavo.college.setadmin");
		mFilter.addAction("org.lanvavo.college.remisegroup");
		mFilter.addAction("org.lanvavo.college.change.notename");
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				handleEvent(intent);
			}
		};


		// Registered with the application context and unregistered in onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	/**
	 * Delete removes each member whose client id matches an entry in "delid". Set-admin takes a
	 * comma-separated id list: listed users get flag 1, and unlisted users drop to 0 unless they
	 * hold flag 2. For "5,9", users 5 and 9 become admins and the flag-2 member keeps 2.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if("org.lanvavo.college.delgroupuser".equals(action)){	
			ArrayList<SimpleUser> delusers = intent.getParcelableArrayListExtra("delid");
			if(!delusers.isEmpty()){
				for(SimpleUser user : delusers){
					for(int i = 0; i < userList.size(); i++){
						if(userList.get(i).getClient_id().equals(user.getClient_id())){
							userList.remove(i);
						}
					}
				}
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		}else if("org.lanvavo.college.setadmin".equals(action)){
			String member_uids  = intent.getStringExtra("member_uids");
			String[] member_id_array = null;
			if(!TextUtils.isEmpty(member_uids)){
				member_id_array = member_uids.split(",");
			}
			for(SimpleUser user : userList){
				boolean isadmin = false;
				if(member_id_array != null){
					for(String id : member_id_array){
						if(user.getClient_id().equals(id)){
							isadmin = true;
							break;
						}
					}
				}
				if(isadmin){
					user.setadmin_flag(1);
				}else{
					if(user.getadmin_flag() != 2){
						user.setadmin_flag(0);
					}
				}
			}
			sortlist();
			adapter.notifyDataSetChanged();
		}else if("org.lanvavo.college.remisegroup".equals(action)){
			// Index 0 holds the previous flag-2 member, because sortlist puts the highest flag
			// first; after the swap the list is re-sorted and permissions are fetched again, since
			// the caller's rights may have changed.
			int index = intent.getIntExtra("leader_index", 0);
			userList.get(index).setadmin_flag(2);
			userList.get(0).setadmin_flag(0);
			sortlist();
			adapter.notifyDataSetChanged();
			getGroupAuth();
		}else if("org.lanvavo.college.change.notename".equals(action)){
			// Only the first member with the matching id gets the new note name; the list is not
			// re-sorted, so charindex keeps its old value until the next sortlist.
			String my_id = intent.getStringExtra("to_uid");
			String notename = intent.getStringExtra("note_nickname");
			if(userList != null && userList.size() > 0){
				for(SimpleUser user : userList){
					if(user.getClient_id().equals(my_id)){
						user.setnote_nickname(notename);
						break;
					}
				}
			}
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if(broadcastManager != null && mReceiver != null){
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}
	private TextWatcher watcher=new TextWatcher(){
		@Override
		public void onTextChanged(CharSequence arg0, int start, int before,
				int count) {
			// Filters on every keystroke, using the full text of the field.
			filterData(arg0.toString());	
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			
		}
		@Override
		public void afterTextChanged(Editable arg0) {
			
		}
	};

	/**
	 * Always searches the full userList. A user matches when the note nickname contains the text
	 * (case-sensitive), when the nickname contains it, or when the first letter of charindex
	 * starts with the lowercased text, so "Z" matches charindex "z...". With an empty userList it
	 * returns before touching the adapter.
	 */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList == null || userList.size()==0){
			showfilter = false;
			return;
		}
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = userList;
			showfilter=false;
		} else {
			filterDateList.clear();
			// 始终在完整成员列表中筛选
			for (SimpleUser user : userList) {
				String name = user.getNickname();
			    String    firstletter = BaseUtil.getfirstLetter(user.getCharindex());
				String new_name = user.getnote_nickname();
				if(new_name!=null){
					if(new_name.contains(filterStr)){

						filterDateList.add(user);
						continue;
					}
				}
				if (name.indexOf(filterStr.toString()) != -1|| firstletter.startsWith(
						filterStr.toString().toLowerCase())) {
					filterDateList.add(user);
				}
			}
			showfilter=true;
		}
		
		if(adapter!=null){
			adapter.setList(filterDateList);
			adapter.notifyDataSetChanged();
		}

	}


	@Override
	public void noNetWork() {
		super.noNetWork();
		showListAfterFailure();
	}

	/**
	 * Reverses the hiding done in onStartRefresh and marks the refresh as failed.
	 */
	private void showListAfterFailure(){
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshFailed();
	}
	
}

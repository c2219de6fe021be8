/*
 * Shows the user's colleagues and teams in one searchable list, and doubles as a picker that hands
 * a chosen person or team back to the calling screen. Colleagues come from the "get_workmate_data"
 * request (id 38) or from the local PersionDBClient cache. Teams come from GroupListDBClient or
 * from an "org.lanvavo.college.mygrouplist" broadcast. The flags getting_users and getting_group
 * track which source is still pending, and filllist() runs only once the other one is clear. The
 * search box narrows both lists, and the title-bar menu leads to inviting a member or creating a
 * team, which is limited to five teams per user.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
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
import org.lanvavo.college.adapter.LianxirenListAdapter;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.DDPopupMenu;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyTeamActivity extends BaseActivity{
	private XtomListView userListView;
	private EditText exittxt;
	private RefreshLoadmoreLayout layout;
 	
	private ImageButton back;
	private TextView title;
	private ImageButton addbtn;
	
	/**
	 * Full colleague list, replaced by each server or database load; the search filter reads it
	 * but never changes it.
	 */
	private ArrayList<SimpleUser> userList;
	private LianxirenListAdapter adapter;
	/**
	 * True while colleagues are still loading; the group-loading paths check it so they only fill
	 * the list once users are ready.
	 */
	private boolean getting_users;
	private boolean getting_group;
	private ProgressBar progressbar;
	
	private ArrayList<SimpleUser> filterDateList;
	/**
	 * Set by filterData when a non-empty query is active; it stays false for an empty query or
	 * when there are no users.
	 */
	private boolean showfilter = false;
	
	private PersionDBClient mClient;
	private GroupListDBClient mGroupClient;
	
	private int  list_type = 0;
	/**
	 * Row mode passed to the adapter: list_type 2 is shown in the same mode as 1 (see getExras).
	 */
	private int  adapter_list_type = 0;
	private boolean noData;
	private boolean isAdmin;
	private DDPopupMenu mPopupMenu;
	private ArrayList<Group> groupList;
	private ArrayList<Group> filtergroupList;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_myteam);
		super.onCreate(savedInstanceState);
		
		// Team data is only wanted outside list_type 2, so the group receiver and team database
		// client are only set up in that case.
		if(list_type != 2){
			mGroupClient = GroupListDBClient.get(this);
			mFilter = new IntentFilter("org.lanvavo.college.mygrouplist");
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			registerReceiver(mReceiver, mFilter);
		}
		
		// If the application is already fetching groups, wait for its broadcast rather than
		// filling the list without teams.
		getting_group = list_type != 2 && getApplicationContext().getting_group();
		log_w("getting_group ="+getting_group);
		getting_users = true;
		mClient = PersionDBClient.get(this);
		// The cache is used only when the stored colleague timestamp is at least as new as the
		// user's; for example, stored 100 and user 120 goes to the server, while stored 100 and
		// user 90 reads the database.
		int TIME = Prefs.getInt(mappContext, "workmate_time");
		int user_worktime = 0;
			try {
				// A value that is not a number leaves user_worktime at 0, which forces a server
				// fetch.
				user_worktime = Integer.parseInt(getCurrentUser().getworkmate_time());
			} catch (NumberFormatException e) {
			}
		if((user_worktime==0)||(TIME == 0)||(user_worktime > TIME)){
			 getClientList();
			if(list_type != 2){
				// Marks groups as pending before the background load starts, so a quick server
				// reply does not fill the list without teams.
				getting_group=true;
				new LoadGroupDBTask().execute();
			}
		}
		else{//使用本地数据库
			getDBList();
		}
	}
	
	@Override
	  protected void onDestroy() {
	    if (mReceiver != null) {
	        unregisterReceiver(mReceiver);
	    }
	    super.onDestroy();
	}
	
	/**
	 * Takes the group list pushed by the broadcast and fills the list at once if colleagues have
	 * already arrived.
	 */
	private void handleEvent(Intent intent) {
	    String action = intent.getAction();
	    if ("org.lanvavo.college.mygrouplist".equals(action)) {
	    	log_w( "org.lanvavo.college.mygrouplist  ---");
	    	groupList = intent.getParcelableArrayListExtra("grouplist");
	    	getting_group = false;
	    	if (!getting_users) {
				filllist();
			}

	    }
	}
	
	/**
	 * Reads the current user's teams from the local database off the main thread, then clears
	 * getting_group through getGroupDBList_done.
	 */
	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void>{
		boolean  loading = false;
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				groupList = mGroupClient.select(getCurrentUser().getId());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getGroupDBList_done();
		}
	}
	/**
	 * Loads cached colleagues in the background. It reads teams too only when no group broadcast
	 * is pending, so it does not overwrite data still on its way.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void>{
		boolean  loading = false;
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {
				loading = true;
				userList = mClient.select();
				if(list_type != 2 && !getting_group){
					groupList = mGroupClient.select(getCurrentUser().getId());
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}
	}
	/**
	 * Replaces the whole colleague cache with the newest server list: it clears the table, then
	 * inserts every user.
	 */
	private class SaveDBTask extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			mClient.clear();
			mClient.insert(userList);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
		}
	}
	
	private void  getDBList(){
		new LoadDBTask().execute();
	}
	
	private void  saveDBList(){
		new SaveDBTask().execute();
	}
	
	/**
	 * An empty or missing cache falls back to the server. Otherwise users are marked ready, and
	 * the list is drawn now or when the groups arrive.
	 */
	private void getDBList_done(){
		if(userList==null || userList.size()==0){
		  getClientList();
		}else{
			getting_users=false;
			if (!getting_group) {
				filllist();
			}
		}
	}
	private void getGroupDBList_done(){
		 getting_group = false;
		 if (!getting_users){
			filllist();
		 }
	}
	/**
	 * Sends request id 38; the reply is parsed into an MResult of SimpleUser and handled in
	 * callBackForServerSucess, or in the two failure callbacks.
	 */
	public void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		getDataFromServer(new HttpRequest(38, url, params) {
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
	
	
	private View.OnClickListener addpersionListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			invitemember();
		}
	};
	private View.OnClickListener addteamListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			addteam();
		}
	};
	
	/**
	 * Shows the list and hides the spinner. It builds the adapter on the first call and afterwards
	 * only swaps in the current users and groups.
	 */
	private void filllist(){
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		if(adapter==null){
			adapter = new LianxirenListAdapter(this, userList,userListView,adapter_list_type);
			adapter.setgroupList(groupList);
			userListView.setAdapter(adapter);
		}
		else{
			adapter.setList(userList);
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();
		}
	}
	 
	@Override
	protected boolean onKeyBack() {
		 // Returns true when it closes an open popup, so that press is used up; otherwise back is
		 // handled as usual.
		 if (mPopupMenu != null && mPopupMenu.isShowing()) {
	        	mPopupMenu.dimiss();
	            return true;
		 }
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 38:
			// Keeps the server's workmate_time so later launches can decide between cache and
			// network; a value that is not a number is not saved.
			MResult<SimpleUser> back = (MResult<SimpleUser>) result;
			userList = back.getObjects();
			try {
				int TIME = Integer.parseInt(back.getWorkmate_time());
				Prefs.saveInt(mappContext,"workmate_time",TIME);
			} catch (NumberFormatException e) {
			}
			
			// The fresh list is written to the database in the background while the screen shows
			// it from memory.
			saveDBList();
			if (!getting_group) {
			   filllist();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 38:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			clientListFailed();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorCode, int id) {
		super.callBackForGetDataFailed(errorCode, id);
		if (id == 38) {
			clientListFailed();
		}
	}

	/**
	 * Shared by both failure paths: it shows the list again, hides the spinner and marks the
	 * pull-to-refresh as failed.
	 */
	private void clientListFailed() {
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshFailed();
	}

	@Override
	protected void findView() {
		title = (TextView) this.findViewById(R.id.text_title);
		back = (ImageButton) this.findViewById(R.id.button_title_left);
		addbtn = (ImageButton) this.findViewById(R.id.button_title_right);
		userListView = (XtomListView) this.findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) this.findViewById(R.id.teammember_progress);
		exittxt= (EditText) this.findViewById(R.id.exittxt);
		layout = (RefreshLoadmoreLayout) this.findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void getExras() {
         // list_type 0 is the normal team screen, 1 picks a CC recipient and 2 picks an executor,
         // going by the titles set in setListener.
         list_type = getIntent().getIntExtra("list_type", 0);
         adapter_list_type = list_type;
         if(adapter_list_type == 2)
        	 adapter_list_type = 1;
	}

	@Override
	protected void setListener() {
		if(list_type == 2){
			 title.setText(R.string.write_execute);
			 back.setVisibility(View.INVISIBLE);
		}
		else if(list_type == 1){
			title.setText(R.string.write_cc);
			 back.setVisibility(View.INVISIBLE);
		}
		else
		    title.setText(R.string.team);
		addbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showPopupMenu();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		exittxt.addTextChangedListener(watcher);
		userListView.init();
		userListView.setLoadmoreable(false);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				// A pull-to-refresh fetches colleagues from the server again and asks the
				// application to reload the team list.
				getClientList();
				getApplicationContext().get_workgroup_list();
			}
			
			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
			}
		});
		layout.setLoadmoreable(false);
		// In picker modes, tapping a row returns the person or team through setResult and closes
		// the screen. The row view's tag decides which kind was tapped, and the add button is
		// hidden.
		if(list_type == 1 ||list_type == 2 ){
			userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				public void onItemClick(AdapterView<?> arg0, View v,
						int arg2, long arg3) {
					Object tag = v.getTag();
					if (tag instanceof SimpleUser) {
						SimpleUser user = (SimpleUser) tag;
						mIntent.putExtra("uid",user.getClient_id() );
						mIntent.putExtra("uname",user.getNickname());
						mIntent.putExtra("uavator",user.getAvatar());
						mIntent.putExtra("bgroup", false);//个体
						// Drops any "group" extra left over from before, so a person result never
						// carries team data.
						mIntent.removeExtra("group");//群体
						setResult(RESULT_OK,mIntent);
						finish();
					}
					else if(tag instanceof Group){
						Group group = (Group) tag;
						mIntent.putExtra("uid",group.getGroup_id());
						mIntent.putExtra("uname",group.getNickname());
						mIntent.putExtra("uavator",group.getgroup_avatar());
						mIntent.putExtra("bgroup", true);//群体
						setResult(RESULT_OK,mIntent);
						finish();
					}
				}
			});
			addbtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 38:
			// While request 38 is in flight, the list is hidden and the progress bar is shown
			// instead.
			layout.setVisibility(View.GONE);
			progressbar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 38:
			// Colleague loading counts as finished whether the request succeeded or failed.
			getting_users = false;
			break;
		default:
			break;
		}
	}
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int i, int j, int k) {
			filterData(s.toString());
		}
		@Override
		public void beforeTextChanged(CharSequence s, int i, int j, int k) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * A user or team matches when its nickname contains the query (case-sensitive) or its
	 * lowercased charindex starts with the lowercased query. For example, "zh" matches a charindex
	 * of "ZhangSan". An empty query restores the full lists. When there are no users, it returns
	 * before filtering teams or touching the adapter.
	 */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList == null||userList.size()==0) {
			showfilter = false;
			return;
		}
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = userList;
			showfilter = false;
		} else {
			for (SimpleUser sortModel : userList) {
				String name = sortModel.getNickname();
				String pinyin = sortModel.getCharindex().toLowerCase();
				if ((name.indexOf(filterStr.toString()) != -1)
					||(pinyin.startsWith(filterStr.toString().toLowerCase()))) {
					filterDateList.add(sortModel);
				}
			}
			showfilter =true;
		}
		
		
		filtergroupList = new ArrayList<Group>();
		filtergroupList.clear();
		if (groupList != null && groupList.size() > 0) {
			if (TextUtils.isEmpty(filterStr)) {
				filtergroupList = groupList;
			}
			else{
				for (Group group :groupList) {
					String name = group.getNickname();
					String pinyin = group.getCharindex().toLowerCase();
					if ((name.indexOf(filterStr.toString()) != -1)
							||(pinyin.startsWith(filterStr.toString().toLowerCase()))) {
							filtergroupList.add(group);
						}
				}
			}
		}
		if(adapter!=null){
		adapter.setList(filterDateList);
		adapter.setgroupList(filtergroupList);
		adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	if (resultCode == RESULT_OK) {
		switch (requestCode) {
		case 1://1联系人删除
			String uid = data.getStringExtra("useridstr");
			int index = data.getIntExtra("index", -1);
			// The removal happens only when the row at the returned index still holds the same
			// client id, so a stale index cannot delete the wrong person.
			if(index>=0&&userList.get(index).getClient_id().equals(uid))
			{
				userList.remove(index);
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 2://2 添加新团队
			Group newgroup = data.getParcelableExtra("addedgroup");
			if(groupList==null)
				groupList = new ArrayList<Group>();
			// A newly created team is put at the front of the list.
			groupList.add(0,newgroup);
			adapter.setgroupList(groupList);
		    adapter.notifyDataSetChanged();
			break;
		case 3://3 团队修改了
			boolean changed = data.getBooleanExtra("teamchanged", false);
			String gid = data.getStringExtra("teamid");
			if (changed && !isNull(gid)) {
				// The edited team is read again from the local database and patched into the
				// adapter by its id.
				Group group   =  mGroupClient.select(gid,getCurrentUser().getId());
				adapter.setgroupinfo(group,gid);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	  }
	}
	
	/**
	 * Creates the two-button menu on first use and reuses it after that.
	 */
	private void showPopupMenu() {
		if(mPopupMenu==null)
        {
        	mPopupMenu =  new DDPopupMenu(mContext);
        	mPopupMenu.setbt1text(R.string.add_persion2);
        	mPopupMenu.setbt2text(R.string.add_team);
        	mPopupMenu.setbt1lisner(addpersionListener);
        	mPopupMenu.setbt2lisner(addteamListener);
        }
		mPopupMenu.show();
	}
	private void invitemember(){
		Intent intent = new Intent(this,InviteMemberActivity.class);
		startActivity(intent);
	}

	/**
	 * Counts the teams whose back1 equals the current user's id and stops counting at five. With
	 * five or more, a toast is shown and no creation screen opens; otherwise CreatTeamNameActivity
	 * starts with request code 2.
	 */
	private void addteam() {
		String uid = getCurrentUser().getId();
		int i = 0;
		if (groupList == null || groupList.size() <= 0) {
			i = 0;
		}
		else{
			// count the teams created by the current user
			for (Group group :groupList) {
				
				if(uid.equals(group.getback1())){
					if(++i >= 5)
						break;
				}
			}
		}
		if(i>=5){
			ToastUtils.showLongToast(mappContext,"最多只能创建5个团队!");
			return;
		}
		Intent intent =new Intent(this,CreatTeamNameActivity.class);
		startActivityForResult(intent, 2);
	}
}

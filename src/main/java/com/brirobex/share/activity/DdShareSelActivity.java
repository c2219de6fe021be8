/*
 * Lets the user pick a colleague or group to share or forward a message to, or simply to return
 * the pick to the caller. onCreate reads the extras and starts LoadDBTask, which loads cached
 * users and groups; an empty user cache triggers server request 38, and a group-list broadcast may
 * arrive later, and the list is drawn once neither source is pending. Typing in the search box
 * runs SearchDBTask and swaps the adapter to the results. A confirmed pick reaches sendMsg, which
 * sends the prepared message or returns the pick as a result. If the IM connection is down, the
 * list stays hidden until the connection event arrives.
 */
package com.brirobex.share.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.share.DdShareManager;
import com.brirobex.share.adapter.DdShareSelAdapter;
import com.brirobex.share.linkpreview.LinkPreviewCallback;
import com.brirobex.share.linkpreview.SourceContent;
import com.brirobex.share.linkpreview.TextCrawler;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.rongIM.RongImConnect;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.BaseManager;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class DdShareSelActivity extends BaseCompatActivity  implements View.OnClickListener, TextView.OnEditorActionListener  {
	private RecyclerView mrecyclerView;
	private ImageButton back;
	private PersionDBClient mDdClient;
	private GroupListDBClient mGroupClient;
	private DdShareSelAdapter mAdapter;
	private ArrayList<NoteName> note_names;
	private ArrayList<SimpleUser> dd_userList;
	private ArrayList<SimpleUser> search_dd_userList;
	private ArrayList<Group> groupList;
	private ArrayList<Group> search_groupList;
	private ProgressBar progressbar;

	/**
	 * True while that source is still loading; the list is only drawn when both are false, so
	 * whichever source finishes last draws it.
	 */
	private boolean getting_users,getting_group;
	/**
	 * Keeps request 38 to one attempt per screen, so an empty server reply or a failure falls back
	 * to the local cache instead of looping.
	 */
	private boolean users_requested=false;
	/**
	 * True from the start of an IM reconnect until the CONNECTED event; while set, the fill
	 * methods leave the progress bar showing.
	 */
	private boolean wait_rong=false;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private String share_title;
	private String share_word;//转发、分享
	private boolean fromrecrnt;
	private EditText editText;
	private AlertDialog dlg;
	/**
	 * The row the user confirmed, taken from the clicked view's tag; sendMsg sends to it or
	 * returns it as a Group or SimpleUser result.
	 */
	private BaseManager seled_Object;
	/**
	 * Message to send; null means either it is still being built from a shared link, or the screen
	 * only picks a target and returns it.
	 */
	private MessageContent messageContent;
	/**
	 * Set once a message has been handed off, so that finish can run checkfinish.
	 */
	boolean sended=false;
	private String sharedurl,mhtmlTitle;
	private boolean rightin;
	private boolean fromShareLink;
	private TextView title_txt;
	private ImageView titleline;
	private View search_rootlay;
	private AppBarLayout appBarLayout;
	private boolean mIsPlainNormalText;
	private View emptylay;
	private TextView emptyview;
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; fields such as mrecyclerView, read right after
		// it, are only assigned in findView.
		setContentView(R.layout.ddshare_recent);
		super.onCreate(savedInstanceState);
		if(checkLoginStatus())return;
		LinearLayoutManager ll=new LinearLayoutManager(this);
		ll.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(ll);
		// If the application is still fetching groups, this screen waits for the
		// "org.lanvavo.college.mygrouplist" broadcast instead of reading groups from the database.
		note_names=getApplicationContext().getnote_names();
		getting_group =getApplicationContext().getting_group();
		log_w("getting_group ="+getting_group);
		mDdClient=PersionDBClient.get(mappContext);
		mGroupClient=GroupListDBClient.get(mappContext);
		mFilter = new IntentFilter("org.lanvavo.college.mygrouplist");
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, mFilter);
		
		getDBList();
		//分享网页链接
		if(!fromrecrnt&&messageContent==null&&getIntent().getExtras()!=null){
			if(sharedurl!=null){
				// Clears any application-wide message left from an earlier share, so sendMsg
				// cannot fall back to it while the preview is still loading.
				getApplicationContext().setSharemessageContent(null);
				if(!sharedurl.toLowerCase().contains("http://")&&!sharedurl.toLowerCase().contains("https://") ){
					//纯文字
					mIsPlainNormalText=true;
					description=sharedurl;
					setWebShareMessage();
				}else{
					new TextCrawler().makePreview(callback, sharedurl);
				}
			}
		}
			// When not connected, the list is hidden behind the progress bar and this activity
			// subscribes to connection events until onEventMainThread sees CONNECTED.
			if(!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
				RongContext.getInstance().getEventBus().register(this);
				wait_rong=true;
				RongImConnect.connect_RongIM(this, getCurrentUser().getRc_token());
				appBarLayout.setVisibility(View.INVISIBLE);
				mrecyclerView.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.VISIBLE);
			}
	}
	//连接IM
		@SuppressWarnings("unused")
		public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
			// The progress bar is hidden here only if the adapter already exists; otherwise, the
			// next fill method hides it, now that wait_rong is false.
			if(connectionStatus.equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {//连接成功的时候，显示列表
				wait_rong=false;
				appBarLayout.setVisibility(View.VISIBLE);
				mrecyclerView.setVisibility(View.VISIBLE);
				if(mAdapter!=null){
					progressbar.setVisibility(View.GONE);
				}
			}
		}
	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		try{
			// Removes a pending success-dialog runnable, so that it cannot dismiss the dialog or
			// call finish after the activity is destroyed.
			if(handler!=null&&runnable!=null){
				handler.removeCallbacks(runnable);
			}
		}catch(Exception e){
		}
		RongContext.getInstance().getEventBus().unregister(this);
		dlg=null;
		super.onDestroy();
	}
	private void handleEvent(Intent intent){
		if("org.lanvavo.college.mygrouplist".equals(intent.getAction())){
			log_w("org.lanvavo.college.mygrouplist  ---");
			// The broadcast carries the full group list, which replaces any groups loaded from the
			// database and clears the group wait.
			groupList=intent.getParcelableArrayListExtra("grouplist");
			getting_group =false;
			filllist();
		}
	}
	@SuppressWarnings("unchecked")
	private void filllist() {
		log_w("filllist  --");
		sortgroupsbypinyin(groupList);
		fill_All_List();
	}
	private void fill_All_List(){
		// Counts both sources together; with no groups and no users, the empty layout is shown and
		// the app bar and list are hidden.
		int count=(groupList!=null?groupList.size():0)+
				(dd_userList!=null?dd_userList.size():0);
		if(count==0){
			emptylay.setVisibility(View.VISIBLE);
			((AppBarLayout)findViewById(R.id.app_bar)).setVisibility(View.INVISIBLE);
			mrecyclerView.setVisibility(View.INVISIBLE);
		}else{
			emptylay.setVisibility(View.GONE);
			// One adapter serves both the full list and search results; after it is first created,
			// only its lists are swapped and refreshed.
			if(mAdapter==null){
				mAdapter = new DdShareSelAdapter(mContext,groupList,dd_userList);
				mAdapter.setnote_names(note_names);
				mAdapter.setSeluserClickListener(seluserClickListener );
				mrecyclerView.setAdapter(mAdapter);
			}else{
				mAdapter.setGroupList(groupList);
				mAdapter.setUserList(dd_userList);
				mAdapter.notifyDataSetChanged();
			}
			mrecyclerView.setVisibility(View.VISIBLE);
		}
		if(!wait_rong){
			progressbar.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Draws search results with the same adapter; an empty result shows a "nothing found" message
	 * and icon but keeps the app bar, so the search can be edited.
	 */
	private void fill_Search_List() {
		sortgroupsbypinyin(search_groupList);
		int count=(search_groupList!=null?search_groupList.size():0)+
				(search_dd_userList!=null?search_dd_userList.size():0);
		if(count==0){
			emptyview.setText("未找到结果，换个姿势再来~");
			emptyview.setCompoundDrawablesWithIntrinsicBounds(0, xtom.frame.R.drawable.empty_search, 0, 0);
			emptylay.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.INVISIBLE);
		}else{
			emptylay.setVisibility(View.GONE);
			if(mAdapter==null){
				mAdapter = new DdShareSelAdapter(mContext,search_groupList,search_dd_userList);
				mAdapter.setnote_names(note_names);
				mAdapter.setSeluserClickListener(seluserClickListener );
				mrecyclerView.setAdapter(mAdapter);
			}else{
				mAdapter.setGroupList(search_groupList);
				mAdapter.setUserList(search_dd_userList);
				mAdapter.notifyDataSetChanged();
			}
			mrecyclerView.setVisibility(View.VISIBLE);
		}
		if(!wait_rong){
			progressbar.setVisibility(View.GONE);
		}
	}
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 38:
			MResult<SimpleUser> res=(MResult<SimpleUser>) baseResult;
			dd_userList=res.getObjects();
			// An empty server reply falls back to the local database. If that is also empty,
			// getDBList_done draws the list without asking the server again.
			if(dd_userList==null||dd_userList.size()==0){
				getDBList();
			}else{
				sortddusers(dd_userList);
				try{
					// A non-numeric workmate_time is ignored, and the stored value is left
					// unchanged.
					int workmate_time=Integer.parseInt(res.getWorkmate_time());
					Prefs.putInt(mappContext, "workmate_time", workmate_time);
				}catch(NumberFormatException e){
				}
				getting_users=false;
				// The server list replaces the whole local user table through SaveDBTask.
				saveDBList();
				if(!getting_group) {
					filllist();
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 38:
			ToastUtils.showLongToast(this, baseResult.getMsg());
			// Falls back to cached users; because users_requested is already set, getDBList_done
			// draws whatever the cache holds without asking again.
			getDBList();
			break;

		default:
			break;
		}
	}
	@Override
	protected void callBackForGetDataFailed(int errorCode, int id) {
		super.callBackForGetDataFailed(errorCode, id);
		switch (id) {
		case 38:
			getDBList();
			break;

		default:
			break;
		}
	}
	
	private void getDBList(){
			new LoadDBTask().execute();
	}
	private  class LoadDBTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// The fields are filled on the background thread and read in onPostExecute, which runs
			// after doInBackground on the UI thread.
			dd_userList=mDdClient.select();
			if(!getting_group) {
				groupList=getRealDepartment();
			}
			// Only the first group with type 2 and member status 3 is removed; any later match
			// stays in the list.
			if(groupList!=null&&groupList.size()>0){
				boolean canrm=false;
				int index;
				for(index=0;index<groupList.size();index++){
					Group g=groupList.get(index);
					if(g.getGroup_type()==2&&g.getMember_status()==3){
						canrm=true;
						break;
					}
				}
				if(canrm){
					groupList.remove(index);
				}
			}
			sortddusers(dd_userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			getDBList_done();
		}
	}
	private  class SearchDBTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... strs) {
			// The key is the text passed to execute; users are matched with mDdClient.select(key),
			// and groups with the current user's id and the key.
			String user_id=getCurrentUser().getId();
			String key=strs[0];
			search_dd_userList=mDdClient.select(key);
			
			search_groupList=mGroupClient.select(user_id, key, true);
			if(search_groupList!=null&&search_groupList.size()>0){
				boolean canrm=false;
				int index;
				for(index=0;index<search_groupList.size();index++){
					Group g=search_groupList.get(index);
					if(g.getGroup_type()==2&&g.getMember_status()==3){
						canrm=true;
						break;
					}
				}
				if(canrm){
					search_groupList.remove(index);
				}
			}
			sortddusers(search_dd_userList);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			fill_Search_List();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case xtom.frame.R.id.button_title_left:
			onKeyBack();
			break;

		default:
			break;
		}
	}
	@Override
	protected boolean onKeyBack() {
		// When opened from a shared link and not slid in from the right, leaving also finishes
		// FirstPageActivity and every activity on the stack, if that page exists.
		if(!rightin&&fromShareLink){
			//从链接来的
			//关闭所有activity
			Activity firstActivity=ActivityStack.getTopActivity(FirstPageActivity.class);
			//如果FirstPageActivity存在
			if(firstActivity!=null){
				firstActivity.finish();
				ActivityStack.finishAll();
			}
		}
		finish();
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		mrecyclerView= (RecyclerView) findViewById(R.id.teammember_listview);
		progressbar=(ProgressBar) findViewById(R.id.teammember_progress);
		appBarLayout=(AppBarLayout) findViewById(R.id.app_bar);
		back=(ImageButton) findViewById(xtom.frame.R.id.button_title_left);
		title_txt=(TextView) findViewById(R.id.title_txt);
		titleline=(ImageView) findViewById(R.id.titleline);
		editText = (EditText) findViewById(R.id.exittxt);
		search_rootlay=findViewById(R.id.search_rootlay);
		emptyview=(TextView) findViewById(R.id.emptyview);
		emptylay=findViewById(R.id.emptylay);
	}

	@Override
	protected void getExras() {
		messageContent=getIntent().getParcelableExtra("messageContent");
		share_title=getIntent().getStringExtra("share_title");
		share_word=getIntent().getStringExtra("share_word");//转发、分享
		fromrecrnt=getIntent().getBooleanExtra("fromrecrnt", false);
		sharedurl=getIntent().getStringExtra("sharedurl");
		mhtmlTitle=getIntent().getStringExtra("mhtmlTitle");
		rightin=getIntent().getBooleanExtra("rightin", false);
		fromShareLink=getIntent().getBooleanExtra("fromShareLink", false);
	}

	@Override
	protected void setListener() {
		back.setOnClickListener(this);
		search_rootlay.setOnClickListener(this);
		// With no share_title, the title shows "分享"; the close icon is used only when the screen
		// was opened as a modal, which matches the bottom-out animation in finish.
		if(TextUtils.isEmpty(share_title)){
			title_txt.setText("分享");
		}else{
			title_txt.setText(share_title);
		}
		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(watcher);
		if(fromrecrnt||rightin){
			
		}else{
			back.setImageResource(R.drawable.dd_close);
		}
	}

	protected void callBeforeDataBack(HttpRequest httpRequest) {
	}

	protected void callAfterDataBack(HttpRequest httpRequest) {
	}
	private String keyword;
	private TextWatcher watcher=new TextWatcher(){


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			log_w("afterTextChanged   --");
			// Clearing the text restores the full list; any other change runs a new database
			// search for each edit.
			keyword=s.toString();
			if(isNull(keyword)){
				fill_All_List();
			}else{
				searchDBList();
			}
		}
	};
	private View.OnClickListener seluserClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The confirm text is built from the verb and the row's name tag, e.g. with no
			// share_word and name "Ann" it reads "确定分享给Ann吗?".
			if(isNull(share_word)){
				share_word="分享";
			}
			seled_Object=(BaseManager)v.getTag();
			String name=(String) v.getTag(R.id.name);
			String msg="确定"+share_word+"给"+name+"吗?";
			new ConfirmDialog(mContext, msg,
					null, "取消",
					"确定", 0xff8a8a8a, 0xff2dc4b9, false,
					commonDialogInterface).showDialog();
		}
	};
	private ConfirmDialog.ButtonListener commonDialogInterface =  new ConfirmDialog.ButtonListener() {
		@Override
		public void sel_button_2() {
			log_w("sel_button_2");
			// Only the second button ("确定") sends; the first button does nothing.
			sendMsg();
		}
		@Override
		public void sel_button_1() {
		}
	};
	private void searchDBList() {
		new SearchDBTask().execute(keyword);
	}
	public void getClientList() {

		// Request id 38 posts the user's token; each JSON object in the reply becomes a SimpleUser
		// in an MResult, which is handled by the callbacks above.
		String url=addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		super.getDataFromServer(new HttpRequest(38,url,map) {

			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {

				return new MResult<SimpleUser>(jsonObject) {

					@Override
					public SimpleUser parse(JSONObject obj)
							throws RequestException {
						return new SimpleUser(obj);
					}
				};
			}
		});
	
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean deal=false;
		
		// Only Search and Go are handled and consumed. An empty keyword hides the keyboard and
		// clears the box, which restores the full list through the watcher; otherwise, progress is
		// shown during the search.
		if(actionId==EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_GO){
			keyword=v.getText().toString();
			if(isNull(keyword)){
				mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				editText.setText("");
			}else{
				progressbar.setVisibility(View.VISIBLE);
				searchDBList();
				mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			deal=true;
		}
		return deal;
	}
	private Handler handler=new Handler();
	/**
	 * Posted 1500 ms after the success dialog: it closes the dialog, if it is still there, and
	 * finishes the screen.
	 */
	private Runnable runnable=new Runnable(){
		@Override
		public void run() {
			if(dlg!=null){
            	dlg.dismiss();
            }
            finish();
		}};
	//update显示列表
	private void getDBList_done() {
		// An empty local user cache triggers request 38 once. The list is drawn only once neither users
		// nor groups are still pending, so whichever source finishes last calls filllist.
		if((dd_userList==null||dd_userList.size()==0)&&!users_requested){
				users_requested=true;
				getClientList();
				getting_users=true;
		}else{
			getting_users=false;
		}
		if(!getting_group&&!getting_users) {
			filllist();
		}
	}
	/**
	 * Runs off the UI thread; the clear and the insert use dd_userList as it stands when the task
	 * runs.
	 */
	private void saveDBList() {
			new SaveDBTask().execute();
	}
	private class SaveDBTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void ...unused) {
			mDdClient.clear();
			mDdClient.insert(dd_userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
		}
	}
	/**
	 * Drops inactive users and the current user, and sets each remaining user's index letter from
	 * the note nickname or else the nickname. Indices are inserted at the front, so they are
	 * removed highest first: to drop 1 and 3, mrms is [3, 1], and removing 3 first keeps index 1
	 * valid. intValue() selects remove-by-index, not remove-by-object.
	 */
	private void sortddusers(ArrayList<SimpleUser> users) {
		if(users==null||users.size()<=0)return;
		String user_id=getCurrentUser().getId();
		ArrayList<Integer> mrms=new ArrayList<Integer>();
		for(int i=0,size=users.size();i<size;i++){
			SimpleUser simpleuser=users.get(i);
			if(simpleuser.getis_activated()==0) {
				mrms.add(0,i);
			}
			else if(simpleuser.getClient_id().equals(user_id)){
				mrms.add(0,i);
			}else{
				String name=simpleuser.getnote_nickname();
				if(isNull(name))name=simpleuser.getNickname();
				simpleuser.setCharindex(BaseUtil.getLetter(name));
			}
		}
		if(mrms.size()>0){
			for(Integer i:mrms){
				users.remove(i.intValue());
			}
		}
		sortusersbypinyin(users);
	}
	/**
	 * Bubble sort by index letter, in ascending order; every entry must already have its index
	 * letter set, as sortddusers does before calling it.
	 */
	private void sortusersbypinyin(List<SimpleUser> userlist) {

		if (userlist==null)
			return;
		int size=userlist.size();
		// 按首字母，升序排序
		for (int i = 0; i < size-1; i++) {
			for (int j = 0; j < size - i-1; j++) {
				if(userlist.get(j).getCharindex().compareTo(userlist.get(j+1).getCharindex())>0){
					SimpleUser temdd = userlist.get(j);
					userlist.set(j, userlist.get(j+1));
					userlist.set(j+1, temdd);
				}

			}
		}
	
	}
	/**
	 * Computes each group's pinyin from its nickname, then sorts ascending; lists with fewer than
	 * two groups are left untouched and get no pinyin.
	 */
	private void sortgroupsbypinyin(ArrayList<Group> groups) {
		if(groups==null||groups.size()<=1)return;
		for(Group group: groups){
			group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
		}
		Collections.sort(groups, comparator_pinyin);
		}
	private Comparator<Group> comparator_pinyin=new Comparator<Group>(){
		@Override
		public int compare(Group lhs, Group rhs) {
			// Returns -1 when lhs sorts before rhs, so "a" comes before "b": "b".compareTo("a") is
			// positive, which gives -1.
			return (rhs.getPinyin().compareTo(lhs.getPinyin())>0)?-1:
			((rhs.getPinyin().compareTo(lhs.getPinyin())==0)?0:1);
		}
		
	};
	private ArrayList<Group> getRealDepartment() {
		// Loads the current user's groups from the database and keeps those that AllUserDBClient
		// reports as joined.
		ArrayList<Group> alllist = mGroupClient.select(getCurrentUser().getId());
		return getRealDepartmentFromAllGroups(alllist);
	}

	@NonNull
	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> alllist) {
		ArrayList<Group> templist = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(),alllist);
		return templist;
	}
	
	private String finalUri;
	private String description;
	private String imageString;


	private void sendMsg() {
		// Falls back to the message stored in the application, when this screen did not build one
		// itself.
		if(messageContent==null){
			messageContent=getApplicationContext().getSharemessageContent();
		}
		if(messageContent!=null){
			// Outside the shared-link flow, a success dialog is shown, which finishes the screen
			// after 1500 ms.
			if(!fromShareLink){
				success_dialog("分享成功!");
			}
			if(DdShareManager.getDdShareCallBack()!=null){
				DdShareManager.getDdShareCallBack().onSendMessage();
			}
			ForwardOrShareMessagecontent ofs=new ForwardOrShareMessagecontent(DdShareSelActivity.this);
			ofs.setFromShareLink(fromShareLink);
			// Success leaves through checkfinish and finish; failure leaves through onKeyBack,
			// which also closes the stack in the shared-link case.
			ofs.setSendStatusListener(new ForwardOrShareMessagecontent.onSendStatusListener(){
				@Override
				public void sendStatus(boolean ok) {
					if(ok){
						checkfinish();
						finish();
					}else{
						onKeyBack();
					}
				}

				@Override
				public void errormsg(String msg) {
					ToastUtils.showLongToast(getApplicationContext(), msg);
				}
			});
			ofs.onMessageForwardOrShare(messageContent, seled_Object,getCurrentUser().getNickname());	
			// The recent-share screen is closed too, so the user does not return to it after
			// sending.
			Activity activity=ActivityStack.getTopActivity(DdShareRecentActivity.class);
			if(activity!=null){
				activity.finish();
			}
			sended=true;
		}else{
			// Picker mode: with no message, the chosen group or user is returned as "selgroup" or
			// "seluser" with RESULT_OK.
			if (seled_Object instanceof Group) {
				Intent intent =new Intent();
				intent.putExtra("selgroup", (Group) seled_Object);
				setResult(RESULT_OK, intent);
			} else if (seled_Object instanceof SimpleUser) {
				Intent intent =new Intent();
				intent.putExtra("seluser", (SimpleUser) seled_Object);
				setResult(RESULT_OK, intent);
			}
			finish();
		}
		
	}
	private void checkfinish(){
		// Only in the link flow: this brings up FirstPageActivity if it is absent, and otherwise
		// moves this task to the front.
		if(!TextUtils.isEmpty(sharedurl)){
			//从链接进来的
			Activity firstPageActivity = ActivityStack.getTopActivity(FirstPageActivity.class);
			if(firstPageActivity==null){
				//第一页不在，去第一页
				Intent intent=new Intent(mContext,FirstPageActivity.class);
				startActivity(intent);
			}else{
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManager.moveTaskToFront(this.getTaskId(), 1);
			}
		}
	}
	@Override
	public void finish() {
		if(sended&&!fromShareLink){
			checkfinish();
		}
		// overridePendingTransition must follow super.finish to set the exit animation; modal
		// opens slide out at the bottom.
		super.finish();
		if (fromrecrnt||rightin) {
			
		}else{
			overridePendingTransition(xtom.frame.R.anim.none, xtom.frame.R.anim.bottom_out);
		}
		
	
	}
	protected void success_dialog(String str) {
		dlg=new AlertDialog.Builder(this,xtom.frame.R.style.defdialog)
		.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window=dlg.getWindow();
		window.setWindowAnimations(xtom.frame.R.style.dialog_style); //添加弹出动画
		// The content is set after show(), so it replaces the layout that AlertDialog installs
		// when first shown; the dialog then waits on the delayed runnable.
		window.setContentView(R.layout.dialog_add_success);
		TextView titletxt = (TextView) window.findViewById(xtom.frame.R.id.title);
		titletxt.setText(str);
		handler.postDelayed(runnable, 1500);
	}
	private LinkPreviewCallback callback = new LinkPreviewCallback() {

				@Override
				public void onPre() {
				}

				@Override
				public void onPos(SourceContent sourceContent, boolean isNull) {
					// Takes the first preview image, if there is one, together with the
					// description, title and final URL, and then builds the link message.
					if (sourceContent != null) {
						if (sourceContent.getImages().size() > 0) {
							imageString = sourceContent.getImages().get(0);
						}
		    			fromString=sourceContent.getCannonicalUrl();
						description = sourceContent.getDescription();
						titleString=sourceContent.getTitle();
						finalUri=sourceContent.getFinalUrl();
						setWebShareMessage();
					}
				}
			};
	private String fromString;
	private String titleString;
			/**
			 * Plain text becomes a TextMessage of the description; otherwise a link card is built,
			 * whose title is the passed mhtmlTitle when set and else the crawled page title, with
			 * the final URL and the first image.
			 */
			private void setWebShareMessage() {
		if (mIsPlainNormalText) {
			messageContent = TextMessage.obtain(description);
		} else {
			if(TextUtils.isEmpty(mhtmlTitle)){
				messageContent = ShareMessageContent.obtain(titleString, finalUri, imageString);
			}else{
				messageContent = ShareMessageContent.obtain(mhtmlTitle, finalUri, imageString);
			}
		}
	}
}

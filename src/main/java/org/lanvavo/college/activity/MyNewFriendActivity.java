/*
 * Shows the signed-in user's incoming friend notices in a paged list and handles accepting, adding
 * back, SMS-inviting and opening a notice's sender. Phone contacts are read once at startup into a
 * number-to-name map, which later fills in display names for contact-based notices. Three server
 * calls share one callback set and are told apart by request id: 284 fetches a page, 108 accepts a
 * request, 111 sends an add request. The field sel_notice holds the notice last touched by any row
 * listener, and each accept, add or open result is applied to it.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import org.lanvavo.college.adapter.NewFriendNoticeListAdapter;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.db.QiandaoLastDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Notice;
import org.lanvavo.college.entity.NoticeId;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class MyNewFriendActivity extends BaseActivity implements OnClickListener{
	private TextView title;
	private ImageButton back;
	private Button rightBtn;
	private TextView emptyView;
	private ProgressBar progressbar;
    private XtomListView newfriendlistview;
    private RefreshLoadmoreLayout layout;
	/**
	 * Backing list shared with the adapter: a refresh replaces its contents and a load-more
	 * appends, and the adapter is then told to redraw.
	 */
	private ArrayList<Notice> friendList=new ArrayList<Notice>();
	private NewFriendNoticeListAdapter adapter;
	private View mheadview;
	/**
	 * Zero-based page index sent with each fetch; pull-to-refresh resets it to 0 and each
	 * load-more raises it by one.
	 */
	private int current_page=0;
	/**
	 * Set by whichever row listener fired last; the 108 and 111 success handlers and the
	 * profile-opening code all change this notice.
	 */
	private Notice sel_notice;
	private PersionDBClient mClient;
	/**
	 * Friend records read from the local database by LoadDBTask on a worker thread and compared
	 * against sel_notice once that task finishes.
	 */
	private ArrayList<SimpleUser> userList;
	private ArrayList<NoteName> note_names;
	/**
	 * True when the sender of sel_notice is already in userList; it picks which profile screen
	 * opens.
	 */
	private boolean bfriend=false;
	private String useridstr;
	private HashMap<String,String> mContactsOnlyNumber=new HashMap<String,String>();	//存放除号码无其他字符的电话本中的姓名的map
	private ArrayList<String> mContactsNumber=new ArrayList<String>();		//保存手机中所有的号码及其标识时间戳
	/**
	 * Sets up the database client and fetches the first page; if contact access is not yet
	 * granted, the fetch waits for the permission result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_newfriend);
		super.onCreate(savedInstanceState);
		mClient=PersionDBClient.get(this);
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
		{
			// Request code 100 must match the check in onRequestPermissionsResult, or that
			// callback will not start the first fetch.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},100);
		}else{
			getThisPhoneContacts();
			getNewFriend("刷新");
		}

		// Passed to the adapter when it is built on the first successful page load.
		note_names=getApplicationContext().getnote_names();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,int[] grantResults) {
		if (requestCode == 100) {
			// The first page is fetched whether or not access was granted; on denial the contact
			// map stays empty, so phone names cannot be filled in.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				getThisPhoneContacts();
			}
			getNewFriend("刷新");
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}


	/**
	 * Builds mContactsOnlyNumber and mContactsNumber from the phone book, keeping only numbers
	 * that reduce to 11 digits starting with 1.
	 */
	private void getThisPhoneContacts() {
		final String [] PHONES_PROJECTION = new String[] {
				ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.DATA_VERSION,
				ContactsContract.CommonDataKinds.Phone.CONTACT_LAST_UPDATED_TIMESTAMP,
				ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY };
		ContentResolver resolver = mContext.getContentResolver();
		Cursor phoneCursor=null;
		try {
			// A query failure is swallowed and leaves the cursor null, which skips the loop and
			// leaves both collections empty.
			phoneCursor=resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
					null, null, "sort_key COLLATE LOCALIZED asc");
		}catch(Exception e){
			//电话本数据获取失败
		}
		if (phoneCursor != null && phoneCursor.getCount()>0) {
			phoneCursor.moveToFirst();
			int intflag=0;
			// Stored first-open time; contacts last updated before it get a time derived from it
			// instead of their own.
			long firstopentimelong=Prefs.getLong(mappContext,"firstopentimelong");
			do{
				String pnumstr=phoneCursor.getString(2);
				if(!isNull(pnumstr)) {
					// Normalizes the number: "+86 138-0000-0000" loses the prefix, spaces and
					// dashes and becomes "13800000000", which passes the length check.
					if (pnumstr.startsWith("+86"))
						pnumstr = pnumstr.substring(3);
					pnumstr=pnumstr.replace(" ","").replace("-","");
					if (pnumstr.length() == 11 && pnumstr.startsWith("1")) {
						long intver=phoneCursor.getLong(4);
						// Example: first-open time 1000, contact updated at 500, and three numbers
						// already accepted (intflag 3) gives 997, so older contacts get distinct,
						// descending times.
						if(firstopentimelong>intver)
							intver=firstopentimelong-intflag;
						// Counts every number that passed the format check, even if its name is
						// then dropped, so later offsets keep rising.
						intflag++;
						String contactName = phoneCursor.getString(1);
						if (!isNull(contactName)) {
							// Commas and pipes are removed from names, the same characters
							// listToString2 and the "number|time" entries use as separators.
							contactName = contactName.replace(",", "").replace("|", "");
							if(!isNull(contactName)){
								// A number seen twice keeps the name of its last row in sort
								// order, while mContactsNumber gets one entry per row.
								mContactsOnlyNumber.put(pnumstr, contactName);
								mContactsNumber.add(pnumstr+"|"+intver);
							}
						}
					}
				}
			}while(phoneCursor.moveToNext());
			phoneCursor.close();
		}
	}

	/**
	 * 将所有号码及时间戳以逗号连接成一个字符串
	 */
	private String listToString2() {
		if(mContactsNumber==null||mContactsNumber.size()==0)	return "";
		StringBuilder sb = new StringBuilder();
		// False until the first element is written, so the comma goes between items only:
		// ["a|1","b|2"] gives "a|1,b|2".
		boolean isFirst=false;
		for(String s : mContactsNumber){
			if(isFirst){
				sb.append(",");
			}else{
				isFirst=true;
			}
			sb.append(s);
		}
		return sb.toString();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Runs on every return to this screen, so unread new-friend state is cleared each time the
		// list becomes visible.
		sendNoticeReadBroadcast();	
	}
	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}


	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		rightBtn = (Button)findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		emptyView = (TextView) findViewById(R.id.emptyview2);
		progressbar = (ProgressBar) findViewById(R.id.progress);
		newfriendlistview = (XtomListView) findViewById(R.id.newfriend_listview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}
	
	@Override
	protected void getExras() {
	}
	
	/**
	 * Zeroes the per-user unread counter in preferences, clears stored notices for the user, then
	 * broadcasts locally so other screens refresh their new-friend badge.
	 */
	protected void sendNoticeReadBroadcast() {
		//新好友是否已读
		Prefs.put(this, "newfriend_unread_"+getLoginUser().getId(), 0);
		//清零
		QiandaoLastDBClient.get(mContext, getLoginUser().getId()).clear_notice();
		//发送广播，刷新是否有新好友
		Intent intent = new Intent("org.lanvavo.college.newfriend.freshunread");
    	LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	@Override
	protected void setListener() {
		title.setText("新的好友");
		rightBtn.setText("添加盯友");
		rightBtn.setTextColor(getResources().getColor(R.color.color_green_pressed));
		back.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		newfriendlistview.hideLoadmoreFooter();
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {			//下拉刷新的监听事件
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {
				// Refresh always starts again from page 0; the "刷新" description makes the success
				// handler replace the list instead of appending.
				current_page = 0;
				getNewFriend("刷新");
			}
            @Override
            public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
            	// Ends the layout's own load-more state right away, because paging is driven
            	// through the list view's footer.
            	MyNewFriendActivity.this.layout.refreshSuccess();
    			current_page++;
    			getNewFriend("加载更多");
            }
		});
		// Disables load-more on the outer layout, leaving the list view's footer as the paging
		// trigger.
		layout.setLoadmoreable(false);
		newfriendlistview.setOnStartLoadListener(new XtomListView.OnStartLoadListener()
        {
            public void onStartLoadmore()
            {
    			current_page++;
    			getNewFriend("加载更多");
            }
        });
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.button_title_left:
			finish();
			break;
			case R.id.button_title_right:			//添加好友
			doWhenRightButtonClick();
			break;
		}
		
	}
	
	private void doWhenRightButtonClick() {
		Intent intent=new Intent(mappContext,AddLianxirenActivity.class);
		startActivity(intent);
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch(request.getId())
        {
	        // Only the accept request shows a blocking dialog; it is closed in callAfterDataBack.
	        case 108:	//同意好友请求
	    		showProgressDialog("请稍后");
	    		break;
        }
	}
	
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch(request.getId())
        {
	        case 284:	//获取新的好友
	        	// Swaps the spinner for the list after the first fetch and only then attaches the
	        	// empty view, so "no data" is not shown while loading.
	        	progressbar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
				newfriendlistview.setEmptyView(emptyView);
				break;
        	case 108:	//同意好友请求
        		cancelProgressDialog();
        		break;
        }
				
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch(request.getId())
        {
        	case 284:	//获取新的好友
        		// Consecutive duplicates are dropped before names are filled in or the page is
        		// merged.
        		ArrayList<Notice> new_friend_infors=((MResult<Notice>)result).getObjects();
        		initInfors(new_friend_infors);
        		if(new_friend_infors!=null && new_friend_infors.size()>0){
	        		for(Notice note:new_friend_infors){
	        			String notice_type=note.getnotice_type();
	        			// Types 4 and 5 get a contact-book name when the server sent none; the
	        			// lookup only hits if the mobile number matches a normalized 11-digit key,
	        			// otherwise it yields null.
	        			if(("4".equals(notice_type) || "5".equals(notice_type)) && isNull(note.getPhone_nickname())){
	    					note.setPhone_nickname(getpbname(note.getPhone_mobile()));
	        			}
	        		}
        		}
        		if("刷新".equals(request.getDescription())){
        			layout.refreshSuccess();
        			friendList.clear();
        			friendList.addAll(new_friend_infors);
        		}
        		if("加载更多".equals(request.getDescription())){
        			layout.loadmoreSuccess();
        			newfriendlistview.loadmoreSuccess();
        			// An empty load-more page also turns off load-more on the outer layout.
        			if(new_friend_infors.size()>0){
        				friendList.addAll(new_friend_infors);
        			}else{
        				this.layout.setLoadmoreable(false);
        			}
        		}
        		// A page at least as large as the system page size suggests more may follow, so
        		// the footer is kept; a shorter page hides it and stops paging.
        		if(new_friend_infors.size() >= this.getSysInitInfo().getSys_pagesize()){
	    			newfriendlistview.showLoadmoreFooter();
	    			newfriendlistview.setLoadmoreable(true);
	    		}else{
	    			newfriendlistview.hideLoadmoreFooter();
	    			newfriendlistview.setLoadmoreable(false);
	    		}
        		if(adapter==null){
        			// The header is added before setAdapter, since older ListView versions refuse
        			// headers added after an adapter is set.
        			AddHeadView();
		    		adapter=new NewFriendNoticeListAdapter(mContext,friendList,newfriendlistview);
		    		adapter.setnote_names(note_names);
		    		newfriendlistview.setAdapter(adapter);
		    		adapter.setAgreeListener(agresslistener); //设置监听回掉
		    		adapter.setInvitelistener(invitelistener); //设置监听回掉
		    		adapter.setAddfriendlistener(addFriendlistener); //设置监听回掉
		    		adapter.setItemClickListener(itemClickListener); //设置监听回掉
        		}else{
        			adapter.notifyDataSetChanged();
        		}
        		break;
        	case 108:	//同意好友请求
        		// Accept succeeded: the selected notice is marked accepted ("1") and read, and the
        		// returned id is passed on only when non-empty and not "0".
        		NoticeId idstatus=((MResult<NoticeId>)result).getObjects().get(0);
        		sel_notice.setstatus("1");
        		sel_notice.setis_read("1");
        		adapter.notifyDataSetChanged();
        		String refrendid=idstatus.getId();
        		if(!isNull(refrendid) && !"0".equals(refrendid)){
        			getApplicationContext().agree_request_after(refrendid);
        		}
        		break;
        	case 111:	//添加联系人
        		// Add request succeeded: the returned id goes to the application context and the
        		// selected notice is marked with status "2".
        		NoticeId idstatus2=((MResult<NoticeId>)result).getObjects().get(0);
        		getApplicationContext().add_invite_after(idstatus2.getId());
        		sel_notice.setstatus("2");
        		adapter.notifyDataSetChanged();
        		ToastUtils.showToast(getApplication(),"请求成功!");
        		break;
        	
        }
	}
	
	/**
	 * Removes a notice in place when its sender id, user code, notice type and content are all
	 * present and equal to those of the last kept notice. For A, A, B: at i=1 the second A is
	 * removed, i-- then the loop increment puts i back at 1, which is now B, compared against the
	 * first A.
	 */
	private void initInfors(ArrayList<Notice> new_friend_infors) {
		Notice last_one=null;
		for(int i=0;i<new_friend_infors.size();i++){
			Notice notice=new_friend_infors.get(i);
			if(last_one!=null){
				if(!isNull(notice.getfrom_uid()) && !isNull(last_one.getfrom_uid()) && !isNull(last_one.getnotice_type()) && !isNull(notice.getnotice_type()) && !isNull(last_one.getusercode()) && !isNull(notice.getusercode()) && !isNull(last_one.getcontent()) && !isNull(notice.getcontent())){
					if(notice.getfrom_uid().equals(last_one.getfrom_uid()) && notice.getusercode().equals(last_one.getusercode()) && notice.getnotice_type().equals(last_one.getnotice_type()) && notice.getcontent().equals(last_one.getcontent())){
						new_friend_infors.remove(notice);
						// Stepping back is needed because removal shifts the next item into the
						// current index.
						i--;
						continue;					
						}
					}
				}
			last_one=notice;
			}
	}
	//初始化列表头部视图
	protected void AddHeadView(){
		// Guarded so the header is inflated and added at most once.
		if(mheadview==null){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			mheadview = inflater.inflate(R.layout.emptyheadview_notice, null);
			newfriendlistview.addHeaderView(mheadview);
		}
	}

	/**
	 * Row listeners read the notice from the clicked view's tag, store it in sel_notice, then
	 * start the matching action.
	 */
	private OnClickListener agresslistener=new OnClickListener(){

		@Override
		public void onClick(View view) {
			sel_notice=(Notice)view.getTag();
			Agree_request(sel_notice.getId());
		}};
		
	private OnClickListener addFriendlistener=new OnClickListener(){
		@Override
		public void onClick(View view) {
			sel_notice=(Notice)view.getTag();
			addlianxiren(sel_notice.getfrom_uid());
			return;
		}};
		
	private OnClickListener invitelistener=new OnClickListener(){
			@Override
			public void onClick(View view) {
				sel_notice=(Notice)view.getTag();
				//通过短信邀请
	        	Uri smsToUri = Uri.fromParts("smsto", sel_notice.getPhone_mobile(), null);
	        	Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				mIntent.putExtra("sms_body", String.format(getResources().getString(R.string.share_invite_tile),getLoginUser().getNickname())+getResources().getString(R.string.share_invite_content));
				// Opens the messaging app with the recipient and a filled-in invite text; the user
				// still has to send it.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);
				return;
			}};
	
	private OnClickListener itemClickListener=new OnClickListener(){
		@Override
		public void onClick(View view) {
			// Item clicks read the notice under the R.id.TAG key, unlike the button listeners,
			// which use the plain tag.
			sel_notice=(Notice)view.getTag(R.id.TAG);
			getDBList();
		}};
		
	/**
	 * Opens HomePageActivity2 with contact-oriented extras for non-friends, or HomePageActivity
	 * with the basic profile extras for existing friends, then marks an unread notice read.
	 */
	private void gotofriendinfo() {
		// The notice type must be numeric text, as parseInt throws otherwise.
		int notice_type=Integer.parseInt(sel_notice.getnotice_type());
		int getorigin=sel_notice.getorigin();
		if(!bfriend){
			Intent intent=new Intent(getApplicationContext(),HomePageActivity2.class);
			intent.putExtra("useravatorstr",sel_notice.getavatar());
			if(isNull(sel_notice.getnickname()))
				intent.putExtra("usernamestr",sel_notice.getPhone_nickname());
			else
				intent.putExtra("usernamestr",sel_notice.getnickname());
			intent.putExtra("userphonenamestr",sel_notice.getPhone_nickname());
			intent.putExtra("useridstr",sel_notice.getfrom_uid());
			intent.putExtra("usermobile",sel_notice.getPhone_mobile());
			intent.putExtra("usercode",sel_notice.getusercode());
			intent.putExtra("fromstr",getFromType(getorigin));
			intent.putExtra("origin",getorigin);
			// fromtype is 1 only for type 5 and iscontactsadd true only for type 4; any other type
			// gives 0 and false.
			intent.putExtra("fromtype",notice_type==5?1:0);			//来自于通讯录
			intent.putExtra("ishidemessageinvite",true);		//隐藏消息和邀请
			intent.putExtra("iscontactsadd",notice_type==4);	//来自于添加通讯录
			startActivity(intent);
		}else{
			Intent intent=new Intent(getApplicationContext(),HomePageActivity.class);
			intent.putExtra("useravatorstr",sel_notice.getavatar());
			intent.putExtra("usernamestr",sel_notice.getnickname());
			intent.putExtra("useridstr",sel_notice.getfrom_uid());
			intent.putExtra("usercode",sel_notice.getusercode());
			intent.putExtra("useravatar_large",sel_notice.getavatar_large());
			startActivity(intent);
		}
		
		// The list is redrawn only when the read state actually changes.
		if(sel_notice.getis_read().equals("0")){
			sel_notice.setis_read("1");
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch(request.getId())
        {
			case 284:	//获取新的好友
				ToastUtils.showLongToast(mappContext, result.getMsg());
			case 108:	//同意好友请求
				ToastUtils.showLongToast(mContext, result.getMsg());
				break;
		}
	}
	
	//获取新的好友列表
	protected  void getNewFriend(String description) {
		// Page requests carry the token, device type "2", device id and current_page; the
		// description is handed back in the success callback to choose replace or append.
		String url=addSysWebService("system_service.php?action=get_new_users");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getToken());
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtil.getDeviceId(mContext));
		params.put("page",String.valueOf(current_page ));
	    // Each page's JSON is parsed into Notice objects inside an MResult, which the 284 handler
	    // casts back.
	    HttpRequest request = new HttpRequest(284, url, params,description) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<Notice>(jsonObject) {
                    public Notice parse(JSONObject jsonObject) throws RequestException
	                {
                		return new Notice(jsonObject);
	                }
                };
			}
		};
		getDataFromServer(request);
	}
	
	private void Agree_request(String id) {				//同意好友请求
		String url=addSysWebService("system_service.php?action=agree_request");
		HashMap<String, String> params = new HashMap<String, String>();
	    params.put("token",getToken());
	    params.put("notice_id",id);
	    // Accept and add requests carry no description, since their handlers act on sel_notice
	    // instead of the list.
	    HttpRequest request = new HttpRequest(108, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<NoticeId>(jsonObject) {
                    public NoticeId parse(JSONObject jsonObject) throws RequestException
	                {
                		return new NoticeId(jsonObject);
	                }
                };
			}
		};
		getDataFromServer(request);
	}
	
	//添加联系人  
		private void addlianxiren(String id){
			String url=addSysWebService("system_service.php?action=add_invite");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token",getToken());
			// Sent as origin 3 and marked as a recommendation, addressed to the sender's user id.
			params.put("origin", "3");
			params.put("is_recommend","1");
			params.put("to_uid",id);
		    HttpRequest request = new HttpRequest(111, url, params) {
				@Override
				public Object parse(JSONObject jsonObject) throws RequestException {
					return new MResult<NoticeId>(jsonObject) {
	                    public NoticeId parse(JSONObject jsonObject) throws RequestException
		                {
	                		return new NoticeId(jsonObject);
		                }
	                };
				}
			};
			getDataFromServer(request);
		}
	//查看数据库看是否是朋友
	private void getDBList(){
		// The database read runs off the main thread; getDBList_done continues on the UI thread
		// once it ends.
		LoadDBTask mTask = new LoadDBTask();
		mTask.execute();
	}
	/**
	 * Looks for the sender id among the stored friends' client ids; an empty sender id never
	 * counts as a friend.
	 */
	private void getDBList_done(){
		bfriend=false;
		useridstr=sel_notice.getfrom_uid();
		for(SimpleUser sue:userList){
			if(!isNull(useridstr) && useridstr.equals(sue.getClient_id())){
				bfriend=true;
				break;
			}
		}
		gotofriendinfo();
	}
	private class LoadDBTask extends AsyncTask<Void, Void, Void>
	{

		@Override
		protected void onPreExecute() {}

		@Override
		protected Void doInBackground(Void... params) 
		{
			userList=mClient.select();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) 
		{
			getDBList_done();
		}
	}
	/**
	 * Turns an origin code 1 to 7 into the label passed to the profile screen; any other code
	 * gives an empty string.
	 */
	private String getFromType(int inttype) {
		String typestr="";
		if(inttype==1)
			typestr="搜索";
		if(inttype==2)
			typestr="附近盯友";
		if(inttype==3)
			typestr="手机通讯录";
		if(inttype==4)
			typestr=" 扫一扫";
		if(inttype==5)
			typestr=" 附近团队";
		if(inttype==6)
			typestr=" 好友邀请";
		if(inttype==7)
			typestr="名片分享";
		return typestr;
	}
	private String getpbname(String phonenum) {
		// Returns null for a number not in the phone book, for example when contacts could not be
		// read.
		return mContactsOnlyNumber!=null?mContactsOnlyNumber.get(phonenum):"";
	}
}

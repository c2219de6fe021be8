/*
 * Runs the screen for inviting people to a team, with three paged tabs: share links, phone
 * contacts and nearby users. The nearby tab depends on a location. The screen either waits for a
 * location broadcast or reads a stored position, then pages results from the server into a
 * refresh/load-more list. The contacts tab reads phone numbers on a background task and posts them
 * to the server in one request. The reply lists contacts the user can add or invite by SMS. Server
 * replies come back through the base-class callbacks, keyed by request id. The "refresh" or
 * "loadmore" request description decides whether nearby results replace or extend the list.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.InviteMemberListAdapter;
import org.lanvavo.college.adapter.TeamMemberListAdapter;
import org.lanvavo.college.entity.InviteUser;
import org.lanvavo.college.entity.NoticeId;
import org.lanvavo.college.entity.SimpleTeamInfo;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class InviteMemberActivity extends BaseActivity implements
		OnClickListener
{
	/**
	 * Set when the location permission is refused or the location broadcast reports failure; in
	 * both cases the nearby tab is switched to its empty view.
	 */
	private boolean mloc_fail=false;
	private ImageButton back;
	private TextView title;
	private String userId;
	private String teamId;
	private String teamName;
	private String keyword;
	private boolean fromreg;
	private TextView skip;
	private LinearLayout creatteam_lay;
	private boolean qqflag,contactflag,nearbyflag;
	private RelativeLayout qqlay,wechatlay,wechatmolay;
	private ListView contact_listview;
	private XtomListView nearby_listview;
	private LinearLayout thirdlay,contactlay,nearbylay;
	private ImageView third_img,contact_img,nearby_img;
	private List<View> list;
	private View view1, view2, view3;
	private ViewPager viewPager;
	private RelativeLayout tiao_rel;
	private ProgressBar progress2,progress3;
	private TextView  title_third,title_contact,title_nearby;
	/**
	 * Cleared when a location broadcast arrives.
	 */
	private boolean mloc_ing;
	private View emptyview2,emptyview3;
	private AlertDialog dlg;
	private RefreshLoadmoreLayout refreshLoadmoreLayout;
	/**
	 * Backing list shared with the nearby adapter; a refresh replaces its contents and a load-more
	 * appends to it.
	 */
	private ArrayList<SimpleUser> nearusers=new ArrayList<SimpleUser>();
	private TeamMemberListAdapter nearadapter;
	/**
	 * Zero-based page of nearby users to ask for. Refresh resets it to 0, load-more adds 1, and a
	 * failed load-more takes the 1 back.
	 */
	private int page= 0;
	private ArrayList<InviteUser> contactreplies;
	private InviteMemberListAdapter contactsadapter;
	private List<HashMap<String, Object>> data;
	/**
	 * Contact entries gathered on the background task, each shaped "name|number|spelling", later
	 * joined with commas for the server.
	 */
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	  private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	    private static final int PHONES_NUMBER_INDEX = 1;
	private boolean getcontactd=false;
private ImageButton search_imgbtn;
	private CharacterParser characterParser;
	/**
	 * True when this screen asked for a new location and registered the location receiver;
	 * onDestroy reads it to decide whether to unregister.
	 */
	private boolean regetloc;
	/**
	 * True while the location permission dialog is open. The contacts permission request waits
	 * until that dialog's result arrives, so the two are not requested at the same time.
	 */
	private boolean locpermpending;
	/**
	 * The layout is set before super.onCreate, and viewPager and the tab views are used right
	 * after it, so they must already be bound when super.onCreate returns. The screen opens on the
	 * nearby tab, page index 2.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_invitemember);
		super.onCreate(savedInstanceState);
		viewPager.setCurrentItem(2);
		nearby_selected();
		// When this returns true, a new location is needed: it is requested now or after
		// permission, and its outcome arrives as a broadcast handled by handleEvent. Otherwise the
		// stored position is used directly.
		regetloc=getApplicationContext().maybegetlocation();
		if(regetloc){
			// Without fine-location permission, the request is deferred to
			// onRequestPermissionsResult with code 101, and locpermpending holds back the contacts
			// request.
			if (ContextCompat.checkSelfPermission(InviteMemberActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            {
                locpermpending=true;
                ActivityCompat.requestPermissions(InviteMemberActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        101);
            }
            else
            {
                getApplicationContext().nowgetlocation();
            }
			// The receiver is registered whether or not permission was granted, so a later
			// broadcast is still caught after the user grants it.
			mFilter = new IntentFilter("org.lanvavo.college.location");
			mReceiver = new BroadcastReceiver()
			{
        		public void onReceive(Context context, Intent intent)
        		{
        			handleEvent(intent);
        		}
        	};
        	registerReceiver(mReceiver, mFilter);
		}else{
		      lng=getPosition().getLng();
              lat=getPosition().getLat();
              // A stored longitude that begins with "0", such as "0.0", is treated as no position:
              // no request is sent and the empty view is shown.
              if(lng.startsWith("0")){
            	  refreshLoadmoreLayout.setVisibility(View.GONE);
			      progress3.setVisibility(View.GONE);
			      emptyview3.setVisibility(View.VISIBLE);
              }else{
       		   getNearUser("refresh");
              }
		}
        
        
        // Contacts are read only with READ_CONTACTS; otherwise a request with code 100 is made,
        // unless the location dialog is pending.
        if (ContextCompat.checkSelfPermission(InviteMemberActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            if (!locpermpending)
            ActivityCompat.requestPermissions(InviteMemberActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                    100);
        }
        else
        {
        	new getPhoneContactsTask().execute();
        
        }
	}
	/**
	 * Code 100 handles contacts and code 101 handles location. Refused contacts still reach
	 * getContactInfo, which finds the list empty and shows the contacts empty view. After the
	 * location answer, a deferred contacts request is made if still needed.
	 */
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 100)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
            	new getPhoneContactsTask().execute();
            }
            else
            {
            	// With no contacts read, mContactsNumber is empty, so getContactInfo shows the
            	// empty view without contacting the server.
            	getPhoneContactsDone();
            }
        }
        if (requestCode == 101)
        {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
            	getApplicationContext().nowgetlocation();
            }
            else
            {
            	// Location refused: the nearby list and spinner are hidden and the empty view
            	// shown, as on a failed broadcast.
            	mloc_fail=true;
			    refreshLoadmoreLayout.setVisibility(View.GONE);
			      progress3.setVisibility(View.GONE);
			      emptyview3.setVisibility(View.VISIBLE);
            }
            // Issues the contacts request that onCreate held back while the location dialog was
            // open.
            if (locpermpending)
            {
                locpermpending=false;
                if (ContextCompat.checkSelfPermission(InviteMemberActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
                    ActivityCompat.requestPermissions(InviteMemberActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 100);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	/**
	 * Reached after the background contact scan or after contacts permission is refused; both
	 * paths lead to getContactInfo.
	 */
	private void getPhoneContactsDone(){
		getContactInfo();
	}
	@Override
	protected void onDestroy()
	{
		// The receiver exists only when regetloc was true, so unregistering follows the same test.
		if(regetloc){
		unregisterReceiver(mReceiver);}
		dlg=null;
		super.onDestroy();
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	
	/**
	 * Handles the location broadcast. The "success" extra defaults to false, so a broadcast
	 * without it counts as a failure. On success the position is re-read and a first page of
	 * nearby users is requested.
	 */
	private void handleEvent(Intent data)
	{
		if ("org.lanvavo.college.location".equals(data.getAction()))
		{
			mloc_ing=false;
			boolean success=data.getBooleanExtra("success", false);
            if (success){
            	lng=getPosition().getLng();
                lat=getPosition().getLat();
            	 getNearUser("refresh");
            }else{
            	mloc_fail=true;
			      refreshLoadmoreLayout.setVisibility(View.GONE);
			      progress3.setVisibility(View.GONE);
			      emptyview3.setVisibility(View.VISIBLE);
            }
		}
	}
	
	/**
	 * Dispatches successful replies by request id: 110 is the contact match list from
	 * getContactInfo, and 112 is a page of nearby users from getNearUser.
	 */
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
		
		// The reply's first NoticeId is handed to the application's join_group_after before the
		// toast.
		case 132:
			{
				MResult<NoticeId> lst = (MResult<NoticeId>) result;
				final NoticeId nid = lst.getObjects().get(0);
				getApplicationContext().join_group_after(nid.getId());
				ToastUtils.showToast(mappContext, "\u5df2\u6210\u529f\u53d1\u9001\u7533\u8bf7!");
			}
			break;
		case 111:
		    ToastUtils.showToast(mappContext, "\u5df2\u6210\u529f\u53d1\u9001\u8bf7\u6c42!");
			break;
			
		// The contact adapter is built once, with the add and SMS-invite listeners; later replies
		// swap its list and refresh it.
		case 110:
		{
			MResult<InviteUser> info = (MResult<InviteUser>) result;
			contactreplies=info.getObjects();
			if(contactsadapter==null){
				 contactsadapter = new InviteMemberListAdapter(mContext, contactreplies);
	                contact_listview.setAdapter(contactsadapter);
	                contactsadapter.setaddlisener(addlistener);
	        		contactsadapter.setyaoqlisener(yaoqlistener);
			}else{
				contactsadapter.setList(contactreplies);
				contactsadapter.notifyDataSetChanged();
			}
		}
			break;
		// The request description set in getNearUser chooses the path: "refresh" replaces
		// nearusers, and anything else appends the page and ends the load-more state.
		case 112:
        {
            MResult<SimpleUser> lst = (MResult<SimpleUser>) result;
            ArrayList<SimpleUser> replies=lst.getObjects();
            if ("refresh".equals(request.getDescription()))
            {
            	nearusers.clear();
            	nearusers.addAll(replies);
                refreshLoadmoreLayout.refreshSuccess();
                
            }
            else
            {
                refreshLoadmoreLayout.loadmoreSuccess();
                nearby_listview.stopLoadmore();
                if (replies.size() > 0)
                {
                	nearusers.addAll(replies);
                }
            }
            if(nearadapter==null){
            	nearadapter = new TeamMemberListAdapter(mContext, nearusers, nearby_listview,5);
                nearby_listview.setAdapter(nearadapter);
                nearadapter.setaddlisener(addlistener_2);
            }else{
            	nearadapter.setList(nearusers);
            	nearadapter.notifyDataSetChanged();
            }
            // A full page suggests more rows may follow. With a page size of 20, a reply of 20
            // rows shows the footer and enables load-more, while 7 rows hides it.
            if (replies.size() >= getSysInitInfo().getSys_pagesize())
            {
                nearby_listview.showFooter();
                nearby_listview.setLoadmoreable(true);
            }
            else
            {
                nearby_listview.hideFooter();
                nearby_listview.setLoadmoreable(false);
            }
            // The empty view follows the whole accumulated list, not this page. An empty load-more
            // page after earlier rows keeps the list visible.
            if(nearusers.size()==0){
            	emptyview3.setVisibility(View.VISIBLE);
        		nearby_listview.setVisibility(View.GONE);
            }else{
        		emptyview3.setVisibility(View.GONE);
        		nearby_listview.setVisibility(View.VISIBLE);
            }
        }
			break;
	
		default:
			break;
		}
	}
	
	/**
	 * Failures for each listed id show the server message. Nearby-user failures also roll back the
	 * refresh or load-more state.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
		case 132:
		case 111:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 112:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			nearUserFailed(request);
			break;
		case 110:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Covers requests that got no usable server reply; only the nearby-user request needs its list
	 * state rolled back here.
	 */
	@Override
	protected void callBackForGetDataFailed(int errorCode, HttpRequest request)
	{
		super.callBackForGetDataFailed(errorCode, request);
		if (request.getId() == 112)
			nearUserFailed(request);
	}
	
	/**
	 * A failed load-more lowers page by one so the next attempt asks for the same page again. For
	 * example, page 2 fails, page returns to 1, and the next load-more raises it to 2.
	 */
	private void nearUserFailed(HttpRequest request)
	{
		if ("refresh".equals(request.getDescription()))
			refreshLoadmoreLayout.refreshFailed();
		else
		{
			refreshLoadmoreLayout.loadmoreFailed();
			nearby_listview.stopLoadmore();
			page=page-1;
		}
	}
	
	/**
	 * Back closes this screen. When it was opened from registration, the first page is started in
	 * its place.
	 */
	@Override
	protected boolean onKeyBack()
	{
		finish();
		if(fromreg){
             startActivity(new Intent(this,FirstPageActivity.class));
		}
		return true;
	}
	
	@Override
	protected boolean onKeyMenu()
	{
		return false;
	}
	
	@Override
	protected void findView()
	{
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageButton) findViewById(R.id.button_title_left);
		search_imgbtn = (ImageButton) findViewById(R.id.button_title_right);
		third_img=(ImageView)findViewById(R.id.third_img);
		contact_img=(ImageView)findViewById(R.id.contact_img);
		nearby_img=(ImageView)findViewById(R.id.nearby_img);
		thirdlay=(LinearLayout)findViewById(R.id.thirdlay);
		contactlay=(LinearLayout)findViewById(R.id.contactlay);
		nearbylay=(LinearLayout)findViewById(R.id.nearbylay);
        ivCursor0=(ImageView)findViewById(R.id.cursor0);
        ivCursor1=(ImageView)findViewById(R.id.cursor1);
        ivCursor2=(ImageView)findViewById(R.id.cursor2);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		title_third=(TextView)findViewById(R.id.title_third);
		title_contact=(TextView)findViewById(R.id.contact);
		title_nearby=(TextView)findViewById(R.id.nearby);
		tiao_rel=(RelativeLayout)findViewById(R.id.tiao_rel);
		skip=(TextView)findViewById(R.id.skip);
		creatteam_lay=(LinearLayout)findViewById(R.id.creatteam_lay);
	}
	
	/**
	 * userId comes from stored preferences; fromreg says whether the screen was reached from
	 * registration and controls the skip bar and back behaviour.
	 */
	@Override
	protected void getExras()
	{
		userId = Prefs.getString(mContext, "userId");
		fromreg=mIntent.getBooleanExtra("fromreg", false);
	}
	
	/**
	 * Besides listeners, builds the pager pages and binds the views inside them, so these fields
	 * exist before onCreate switches to the nearby tab.
	 */
	@Override
	protected void setListener()
	{
		title.setText(R.string.add);
		search_imgbtn.setImageResource(R.drawable.search2_item);
		search_imgbtn.setOnClickListener(this);
		back.setOnClickListener(this);
		if(fromreg){
			tiao_rel.setVisibility(View.VISIBLE);
		}
		skip.setOnClickListener(this);
		creatteam_lay.setOnClickListener(this);
		thirdlay.setOnClickListener(this);
		contactlay.setOnClickListener(this);
		nearbylay.setOnClickListener(this);
		
		// Page order is fixed: 0 is share, 1 is contacts, 2 is nearby. MyOnPageChangeListener and
		// the tab clicks rely on these indexes.
		view1 = LayoutInflater.from(this).inflate(R.layout.third_invite, null);
		view2 = LayoutInflater.from(this).inflate(R.layout.contact_team, null);
		view3 = LayoutInflater.from(this).inflate(R.layout.nearby_team, null);
	
		list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		list.add(view3);
		viewPager.setAdapter(new MyAdapter(list));
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		contact_selected();
		
		qqlay=(RelativeLayout)view1.findViewById(R.id.qqlay);
		wechatlay=(RelativeLayout)view1.findViewById(R.id.wechatlay);
		wechatmolay=(RelativeLayout)view1.findViewById(R.id.wechatmolay);
	    contact_listview=(ListView)view2.findViewById(R.id.contact_listview);
	    nearby_listview=(XtomListView)view3.findViewById(R.id.nearby_listview);
	    progress2 = (ProgressBar) view2.findViewById(R.id.progress2);
	    progress3 = (ProgressBar) view3.findViewById(R.id.progress3);
	    emptyview2=view2.findViewById(R.id.emptyview2);
	    emptyview3=view3.findViewById(R.id.emptyview3);
	    refreshLoadmoreLayout = (RefreshLoadmoreLayout) view3.findViewById(R.id.refreshLoadmoreLayout);
	    // Pull-to-refresh restarts from page 0; the layout's load-more callback advances the page
	    // the same way the list footer does.
	    refreshLoadmoreLayout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener()
	    {
	    	@Override
	    	public void onStartRefresh(XtomRefreshLoadmoreLayout mRefreshLoadmoreLayout)
	    	{
	    		page=0;
		       getNearUser("refresh");
	        }
	    	
	    	@Override
	    	public void onStartLoadmore(XtomRefreshLoadmoreLayout mRefreshLoadmoreLayout)
	    	{
	    	   page= page+ 1;
	    	   getNearUser("loadmore");
	    	}
	    });
	    // Load-more on the layout is set off here. Paging for nearby users is driven by the list's
	    // own load-more listener below, which the 112 reply toggles.
	    refreshLoadmoreLayout.setLoadmoreable(false);
	    nearby_listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener()
        {
         @Override
         public void onStartLoadmore()
         {
            page=page+1;
            getNearUser("loadmore");
         }
        });
	    
	    qqlay.setOnClickListener(this);
	    wechatlay.setOnClickListener(this);
	    wechatmolay.setOnClickListener(this);
	}
	
	/**
	 * The user last picked for adding, set by either add listener before InviteToTeam.
	 */
	private InviteUser addclient;
	   /**
	    * Add button in the contacts list; the adapter stores the row's InviteUser as the view tag.
	    */
	   private View.OnClickListener addlistener = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)

			{

				addclient=(InviteUser)view.getTag();
			InviteToTeam(addclient);
			}
		};
		
		/**
		 * Add button in the nearby list. The row's SimpleUser is turned into an InviteUser with
		 * its workgroup id as a string, so both lists share InviteToTeam.
		 */
		private View.OnClickListener addlistener_2 = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)

			{

				SimpleUser uclient=(SimpleUser)view.getTag();
				 String id=String.valueOf(uclient.getworkgroup_id());
				addclient=new InviteUser(uclient.getClient_id(),uclient.getNickname(),uclient.getmobile(),id,uclient.getNickname());
			   InviteToTeam(addclient);
			}
		};
	
		/**
		 * Opens the SMS composer addressed to the contact's mobile number, with the
		 * server-provided invite text as the message body.
		 */
		private View.OnClickListener yaoqlistener = new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				InviteUser used=(InviteUser)arg0.getTag();
				Uri smsToUri = Uri.fromParts("smsto", used.getmobile(), null);
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", getSysInitInfo().getSys_msg_invite());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		};

	/**
	 * Tab clicks move the pager and update the highlight directly. Swipes reach the same highlight
	 * methods through MyOnPageChangeListener.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.button_title_left:
		finish();
		if(fromreg){
             startActivity(new Intent(this,FirstPageActivity.class));
		}
			break;
		case R.id.button_title_right:
			startActivity(new Intent(this, SearchPersionActivity.class));
			break;
		case R.id.contactlay:
			viewPager.setCurrentItem(1);
			contact_selected();
			break;
		case R.id.thirdlay:
			viewPager.setCurrentItem(0);
			third_selected();
			break;
		case R.id.nearbylay:
			viewPager.setCurrentItem(2);
			nearby_selected();
			break;
		// Skip finishes every activity in the stack before opening the first page, so back cannot
		// return to the registration flow.
		case R.id.skip:
			ActivityStack.finishAll();
			startActivity(new Intent(mappContext, FirstPageActivity.class));
			break;
		case R.id.creatteam_lay:
			Intent intent=new Intent(mappContext, CreatTeamNameActivity.class);
			intent.putExtra("fromreg", true);
			startActivity(intent);
			break;
		// QQ shares only to the "QQ" platform without an image. Both WeChat rows open the chooser
		// with no platform fixed and include an image.
		case R.id.qqlay:
			showShare(true, "QQ", false, true,false);
			break;
		case R.id.wechatlay:
			showShare(true, null, false, true,true);
			break;
		case R.id.wechatmolay:
			showShare(true, null, false, true,true);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Stores the team id and name and sends a join request with keytype "1" under request id 81.
	 */
	public void jointeam(SimpleTeamInfo teaminfo)
	{
		teamId = teaminfo.getId();
		teamName = teaminfo.getTeam_name();
		String url = addSysWebService("system_service.php?action=join_team");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("team_id", teaminfo.getId());
		params.put("keytype", "1");
		getDataFromServer(new HttpRequest(81, url, params)
		{
			public Object parse(JSONObject jsonObject) throws RequestException
			{
				return new MResult<SimpleTeamInfo>(jsonObject)
				{
					@Override
					public SimpleTeamInfo parse(JSONObject jsonObject) throws RequestException
					{
						return new SimpleTeamInfo(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * A workgroup id that is set and not "0" sends the group id as "uid" with bgroup true.
	 * Otherwise the user's own uid is sent. For example, id "0" gives bgroup false and uid from
	 * getuid.
	 */
	public void InviteToTeam(InviteUser user){
		String str=user.getworkgroup_id();
		boolean bgroup=false;
		if(!isNull(str)&&!"0".equals(str)){
			bgroup=true;
		}
		Intent intent=new Intent(mappContext, VerifyPersionActivity.class);
		intent.putExtra("bgroup", bgroup);
		if(bgroup){
			intent.putExtra("uid",str);
		}else{
			intent.putExtra("uid",user.getuid());
		}
		startActivity(intent);
    }
	
	/**
	 * action travels as the request description, and the callbacks read it back to choose replace
	 * or append. The current page field and the lng/lat strings are sent as they are.
	 */
	public void getNearUser(String action)
	{
		String url = addSysWebService("system_service.php?action=get_nearuser_list");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("page", String.valueOf(page));
		params.put("lng", lng);
		params.put("lat", lat);
		getDataFromServer(new HttpRequest(112, url, params,action)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException
			{
				return new MResult<SimpleUser>(jsonObject)
				{
					@Override
					public SimpleUser parse(JSONObject jsonObject) throws RequestException
					{
						return new SimpleUser(jsonObject);
					}
				};
			}
		});
	}
	
	
	/**
	 * The three selection methods each mark exactly one tab: they set its flag, title colour, icon
	 * and cursor, and reset the other two.
	 */
	public void third_selected()
	{
		qqflag=true;
		contactflag=false;
		nearbyflag=false;
		title_third.setTextColor(0xff49c3c8);
		title_contact.setTextColor(0xff4f5357);
		title_nearby.setTextColor(0xff4f5357);
		third_img.setImageDrawable(getResources().getDrawable(R.drawable.third_click));
		contact_img.setImageDrawable(getResources().getDrawable(R.drawable.contact));
		nearby_img.setImageDrawable(getResources().getDrawable(R.drawable.nearby));
		ivCursor0.setVisibility(View.VISIBLE);
		ivCursor1.setVisibility(View.INVISIBLE);
        ivCursor2.setVisibility(View.INVISIBLE);
	}
	
	public void contact_selected()
	{
		qqflag=false;
		contactflag=true;
		nearbyflag=false;
		title_third.setTextColor(0xff4f5357);
		title_contact.setTextColor(0xff49c3c8);
		title_nearby.setTextColor(0xff4f5357);
		third_img.setImageDrawable(getResources().getDrawable(R.drawable.third_n));
		contact_img.setImageDrawable(getResources().getDrawable(R.drawable.contact_click));
		nearby_img.setImageDrawable(getResources().getDrawable(R.drawable.nearby));
		ivCursor0.setVisibility(View.INVISIBLE);
		ivCursor1.setVisibility(View.VISIBLE);
        ivCursor2.setVisibility(View.INVISIBLE);
	}
	
	public void nearby_selected()
	{
		qqflag=false;
		contactflag=false;
		nearbyflag=true;
		title_third.setTextColor(0xff4f5357);
		title_contact.setTextColor(0xff4f5357);
		title_nearby.setTextColor(0xff49c3c8);
		third_img.setImageDrawable(getResources().getDrawable(R.drawable.third_n));
		contact_img.setImageDrawable(getResources().getDrawable(R.drawable.contact));
		nearby_img.setImageDrawable(getResources().getDrawable(R.drawable.nearbynew_click));
		ivCursor0.setVisibility(View.INVISIBLE);
		ivCursor1.setVisibility(View.INVISIBLE);
        ivCursor2.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reads contacts off the UI thread; onPostExecute runs on the UI thread, where the server
	 * request and view updates happen.
	 */
	private class getPhoneContactsTask extends AsyncTask<Void, Void, Void>
	{
		
		@Override
		protected void onPreExecute()
		{
		}
		
		@Override
		protected Void doInBackground(Void... arg0)
		{
			// The parser is fetched before getPhoneContacts, which uses it for the spelling field
			// of each entry.
			characterParser = CharacterParser.getInstance();
			getPhoneContacts();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			getPhoneContactsDone();
		}
	}
	
	/**
	 * Columns are requested as name then number, so index 0 is the name and 1 the number. Each
	 * kept contact becomes "name|number|spelling" in mContactsNumber.
	 */
	private void getPhoneContacts(){
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver
				.query(Phone.CONTENT_URI,			new String[]
				{ Phone.DISPLAY_NAME, Phone.NUMBER },null,null,
				null);
		
		if (phoneCursor != null)
		{
			while (phoneCursor.moveToNext())
			{
				String number = phoneCursor.getString(1);
				
				if (!isNull(number))
				{
					// Normalises to 11 digits starting with 1. For example, "+86138-0000-1111"
					// loses "+86" and the hyphens to become "13800001111", which is kept; any
					// other length is skipped.
					if (number.startsWith("+86"))
					{
						number=number.substring(3);
					}
					number = number.replace("-", "");
					if (number.length() != 11 || !number.startsWith("1"))
						continue;
					String username = phoneCursor.getString(0);
					if(!isNull(username)){
					// Commas and pipes are removed from names because entries are later joined by
					// commas and fields split by pipes.
					username=username.replace(",","");
					username=username.replace("|","");
					String tmpstr=username+"|"+number+"|"+characterParser.getSelling(username);
					mContactsNumber.add(tmpstr);
					}
				}
			}
			phoneCursor.close();
		}
	}
	
	/**
	 * Joins with commas and no trailing separator. ["a","b"] gives "a,b", an empty list gives "",
	 * and null gives null.
	 */
	public static String listToString(ArrayList<String> stringList) {   
        if (stringList == null) {   
            return null;   
        }   
        StringBuilder result = new StringBuilder();   
        boolean flag = false;   
           
        for (String string : stringList) {   
            if (flag) {   
                result.append(",");   
            }else {   
                flag = true;   
            }   
            result.append(string);   
        }   
        return result.toString();   
    }
	
	/**
	 * With no usable contacts the spinner is hidden and the empty view shown, and no request is
	 * sent. Otherwise all entries go in one "phone" parameter as request 110.
	 */
	public void getContactInfo(){
		if(mContactsNumber==null||mContactsNumber.size()==0){
		progress2.setVisibility(View.GONE);
		emptyview2.setVisibility(View.VISIBLE);
		contact_listview.setVisibility(View.GONE);
		return;}
		String url = addSysWebService("system_service.php?action=get_phone_list");
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		String data=listToString(mContactsNumber);
		params.put("phone", data);
		getDataFromServer(new HttpRequest(110, url, params)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException
			{
				return new MResult<InviteUser>(jsonObject)
				{
					@Override
					public InviteUser parse(JSONObject jsonObject) throws RequestException
					{
						return new InviteUser(jsonObject);
					}
				};
			}
		});
	}
	
	/**
	 * Only requests 111 and 132 block the screen with a progress dialog; the list requests use
	 * their page spinners instead.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{
		switch (request.getId())
		{
		case 111:
		case 132:
			showProgressDialog("\u8bf7\u7a0d\u540e");
			break;
		default:
			break;
		}
	}
	
	/**
	 * For the list requests, the page spinner is hidden and the list shown once the reply is back;
	 * the empty view is set separately in the success or no-data paths.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest request)
	{
		switch (request.getId())
		{
		case 111:
		case 132:
			cancelProgressDialog();
			break;
			
		case 110:
			progress2.setVisibility(View.GONE);
			contact_listview.setVisibility(View.VISIBLE);
			break;
			
		case 112:
			progress3.setVisibility(View.GONE);
			nearby_listview.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private ImageView ivCursor0,ivCursor1,ivCursor2;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
    private String lng,lat;
	/**
	 * Serves the three prebuilt pages. Count and views come from the outer list field, which is
	 * the same list passed to the constructor.
	 */
	class MyAdapter extends PagerAdapter
	{
		
		/** 界面列表 **/
		public List<View> mListViews;
		
		public MyAdapter(List<View> mListViews)
		{
			this.mListViews = mListViews;
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		/**
		 * instantiateItem returns the page view itself, so identity is the correct match.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return (arg0 == arg1);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView(list.get(position));
		}
		
		@Override
		public CharSequence getPageTitle(int position)
		{
			return super.getPageTitle(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}
	}
	
/**
 * Keeps the tab highlight in step with swipes, using the same page indexes as the tab clicks.
 */
public class MyOnPageChangeListener implements OnPageChangeListener {
		
		@Override
		public void onPageSelected(int index) {
			switch (index) {
			case 0:
				third_selected();
				break;
			case 1:
				contact_selected();
				break;
			case 2:
				nearby_selected();
				break;
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}
	
	/**
	 * When type is true, builds a full share with title, text, link and, when de is true, an
	 * image. It hides the QQ and WechatFavorite entries and shows it in dialog mode. When type is
	 * false, it shares the server share text only. A non-null platform skips the platform choice
	 * in both cases.
	 */
	private void showShare(boolean silent, String platform, boolean b,boolean type,boolean de) {
		if(type){
			  OnekeyShare  oks = new OnekeyShare();
		      String con=getSysInitInfo().getsys_share_content();
				    
		      oks.setTitle(con);
		      oks.setTitleUrl("http://www.invite-app.example/");
			  oks.setText(con);
		      if(de){oks.setImageUrl("http://static.invite-app.example/images/logo.png");
			 }
		      oks.setUrl("http://www.invite-app.example/");
		      oks.setVenueName("ShareSDK");
		      oks.setVenueDescription("This is a beautiful place!");
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setDialogMode(true);
		oks.addHiddenPlatform("QQ");
		oks.addHiddenPlatform("WechatFavorite");
		oks.setInstallUrl("http://www.mob.com");
		oks.setExecuteUrl("kakaoTalkTest://starActivity");
		oks.show(this);
	}else{
		 // Text-only share, shown with mContext instead of this activity.
		 OnekeyShare  oks = new OnekeyShare();
	      String con=getSysInitInfo().getsys_share_content();
	      oks.setText(con);
	oks.setSilent(silent);
  if (platform != null) {
		oks.setPlatform(platform);}
		oks.setDialogMode(true);
		oks.show(mContext);
	}
	}
}

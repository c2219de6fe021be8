/*
 * Lets the user pick a recent chat, or search people and groups, as the target of a share, then
 * either forwards a prepared message to that target or hands the chosen target back to the caller.
 * Intent extras fill the fields first; onCreate then builds the message from a shared URL, as
 * plain text or after a link preview, and loads recent chats off the main thread. If the IM
 * connection is down it connects and waits for a connection event. Two flags, wait_rong and
 * wait_analysis, decide when the progress bar may be hidden. Tapping a row opens a confirm dialog,
 * whose confirm button calls sendMsg.
 */
package com.brirobex.share.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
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
import com.brirobex.share.adapter.DdShareRecentAdapter;
import com.brirobex.share.adapter.DdShareSelAdapter;
import com.brirobex.share.entity.Recent;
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
import java.util.List;

import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.rongIM.RongImConnect;
import org.lanvavo.college.rongIM.widget.provider.ForwardOrShareMessagecontent;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.BaseManager;
import xtom.frame.http.HttpRequest;

public class DdShareRecentActivity extends BaseCompatActivity implements View.OnClickListener,TextView.OnEditorActionListener{
	private MessageContent messageContent;
	private String  share_word,share_title,description,imageString,titleString,finalUri,fromString,
			sharedurl,mhtmlTitle;
	private EditText editText;
	private ImageButton back;
	private RecyclerView mrecyclerView;
	private TextView title_txt,emptyview;
	private ArrayList<NoteName> note_names;
	private View emptylay,search_rootlay;
	private AlertDialog dlg;
	private ProgressBar progressbar;
	private PersionDBClient mpersionClient;
	private GroupListDBClient mGroupClient;
	private DdShareRecentAdapter mAdapter;
	private boolean mIsPlainNormalText;
	/**
	 * wait_rong stays true until the IM connection event arrives and wait_analysis until the link
	 * preview returns; the progress bar is hidden only once both are false.
	 */
	private boolean wait_rong=false,wait_analysis=false,fromShareLink;
	private AppBarLayout appBarLayout;
    /**********************搜索有关**********************/
	private ArrayList<SimpleUser> search_dd_userList ;
	private ArrayList<Group> search_groupList;
	private String keyword;
    private ImageView titleline;
    private boolean rightin;
    /**
     * Written by LoadDbListTask on a background thread and read in filllistdate on the main thread
     * after the task posts its result.
     */
    private ArrayList<Recent> recents;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.ddshare_recent);
		super.onCreate(savedInstanceState);

		// When checkLoginStatus reports true, the rest of the setup is skipped.
		if(checkLoginStatus())
			return;
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(linearLayoutManager);
		
		note_names= getApplicationContext().getnote_names();
	    mGroupClient=GroupListDBClient.get(mappContext);
	    mpersionClient=PersionDBClient.get(mappContext);
	    // A message is built here only when the caller passed no messageContent but did pass a
	    // sharedurl; the shared content held by the application is cleared first.
	    if(messageContent==null&&sharedurl!=null&&getIntent().getExtras()!=null){
	    		 getApplicationContext().setSharemessageContent(null);
	    		 if (!sharedurl.toLowerCase().contains("http://") && !sharedurl.toLowerCase().contains("https://")) {
	    			 mIsPlainNormalText=true;
                     description=sharedurl;
                     setWebShareMessage();
				} else {
				    TextCrawler textCrawler = new TextCrawler();
		            textCrawler.makePreview(callback, sharedurl);
		            wait_analysis=true;
				}
	    		 
	    	}
	    // While a preview is pending, the recent list is loaded from the preview callback instead,
	    // after the message has been built.
	    if(!wait_analysis)
	    new LoadDbListTask().execute();
	    // Until the connection is up, the list and app bar are hidden behind the progress bar;
	    // onEventMainThread shows them again.
	    if(!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
            RongContext.getInstance().getEventBus().register(this);
            wait_rong=true;
			RongImConnect.connect_RongIM(this, getLoginUser().getRc_token());
			appBarLayout.setVisibility(View.INVISIBLE);
			mrecyclerView.setVisibility(View.INVISIBLE);
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Event-bus callback for connection status; only CONNECTED is handled, and the spinner goes
	 * only if the list adapter already exists and no preview is pending.
	 */
	public void onEventMainThread(RongIMClient.ConnectionStatusListener.ConnectionStatus status){
		if(status.equals( RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
			wait_rong=false;
			appBarLayout.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.VISIBLE);
			if(mAdapter!=null&&!wait_rong&&!wait_analysis)
			   progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes the delayed close posted by success_dialog so it cannot dismiss a dialog or
		// finish after destruction.
		try {
			if(handler!=null&&runnable!=null)
		    handler.removeCallbacks(runnable);
		}catch(Exception e){}
        RongContext.getInstance().getEventBus().unregister(this);
		dlg=null;
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult){
		
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult){
		
	}

	/**
	 * Always finishes and consumes the key. After a send, checkfinish may start the home screen
	 * first; otherwise, for a shared-link launch, the home screen found in the stack is closed as
	 * well.
	 */
	@Override
	protected boolean onKeyBack() {
		if(sended)
			checkfinish();
		else if(fromShareLink){
			Activity main2Activity = ActivityStack.getTopActivity(FirstPageActivity.class);
			if (main2Activity != null) {
				main2Activity.finish();
			}
		}
		finish();
		return true;
		
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-out-to-bottom animation is used unless the screen was opened with rightin.
		if (!rightin) {
			overridePendingTransition(
					xtom.frame.R.anim.none,
					xtom.frame.R.anim.bottom_out);
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
		
	}

	@Override
	protected void findView() {
		mrecyclerView = (RecyclerView) findViewById(R.id.teammember_listview);
		progressbar=(ProgressBar)findViewById(R.id.teammember_progress);
        appBarLayout=(AppBarLayout)findViewById(R.id.app_bar);
		back = (ImageButton)findViewById(xtom.frame.R.id.button_title_left);
		title_txt = (TextView)findViewById(R.id.title_txt);
		titleline=(ImageView)findViewById(R.id.titleline);
		editText=(EditText)findViewById(R.id.exittxt);
		emptyview=(TextView)findViewById(R.id.emptyview);
		emptylay=findViewById(R.id.emptylay);
	}
	@Override
	protected void getExras() {
		// These keys match those that toselClickListener passes on to the selection screen.
		messageContent=getIntent().getParcelableExtra("messageContent");
		share_title=getIntent().getStringExtra("share_title");
		share_word=getIntent().getStringExtra("share_word");
		sharedurl=getIntent().getStringExtra("sharedurl");
		mhtmlTitle=getIntent().getStringExtra("mhtmlTitle");
		rightin=getIntent().getBooleanExtra("rightin",false);
		fromShareLink=getIntent().getBooleanExtra("fromShareLink", false);
	}
	@Override
	protected void setListener() {
        // The arrow icon goes with a right-in launch, the close icon with the default bottom
        // launch, matching the exit animation in finish.
        if(rightin){
        	back.setImageResource(xtom.frame.R.drawable.bg_button_arrow);
        }else
        	back.setImageResource(R.drawable.dd_close);
		back.setOnClickListener(this);

		if(TextUtils.isEmpty(share_title)){
			title_txt.setText("分享");
        }else {
			title_txt.setText(share_title);
        }

		editText.setOnEditorActionListener(this);
		editText.addTextChangedListener(watcher);
	}
	
	private void searchDBList(){
		new SearchDBTask().execute(keyword);
	}

	

	
   /**
    * Drops inactive users and the logged-in user, sets each remaining user's index letter from the
    * note nickname (falling back to the nickname), then sorts. Indexes are added at position 0, so
    * the list runs from highest to lowest: with users 1 and 3 flagged it is [3, 1], and removing 3
    * before 1 keeps index 1 valid.
    */
   private void sortddusers(ArrayList<SimpleUser> ddUserList){
	        if(ddUserList!=null && ddUserList.size()>0){
	            ArrayList<Integer> remove_index=new ArrayList<Integer>();
                String my_id=getLoginUser().getId();
	        	int size=ddUserList.size();
	        	for(int i=0;i<size;i++){
	        		SimpleUser simpleUser=ddUserList.get(i);
	        		if(simpleUser.getis_activated()==0){
	        			remove_index.add(0, i);
	        			continue;
	        		}else if(simpleUser.getClient_id().equals(my_id)){
	        			remove_index.add(0, i);
	        			continue;
	        		}
	        		String user_nickname=simpleUser.getnote_nickname();
					if(isNull(user_nickname)){
						user_nickname=simpleUser.getNickname();
					}
					simpleUser.setCharindex(BaseUtil.getLetter(user_nickname));
	        	}
	        	if(remove_index.size()>0){
	        		for(Integer p:remove_index){
	        			// intValue() selects remove(int), removing by position rather than by
	        			// object.
	        			ddUserList.remove(p.intValue());
	        		}
	        	}
        	sortusersbypinyin(ddUserList);
	        }
        }
        
       /**
        * Bubble sort, ascending by index letter; elements swap only when strictly greater, so
        * users with the same letter keep their order.
        */
       private void sortusersbypinyin(List<SimpleUser> mUserList){
		    if(mUserList!=null){
		        int size = mUserList.size();
				for(int i = 0; i < size -1; i++){
					for(int j = 0; j < size - 1 -i; j++){
						if(mUserList.get(j).getCharindex().compareTo(mUserList.get(j+1).getCharindex()) > 0){
							SimpleUser user = mUserList.get(j);
							mUserList.set(j, mUserList.get(j+1));
							mUserList.set(j+1,user);
						}
					}
				}
		    }
        }

    private Comparator<Group> comparator_pinyin=new Comparator<Group>(){
		@Override
		public int compare(Group o1, Group o2) {
			// Returns -1 when o1's pinyin is smaller, 0 when equal, otherwise 1, giving ascending
			// order.
			return (o2.getPinyin().compareTo(o1.getPinyin()) > 0 ? -1 : (o2.getPinyin().compareTo(o1.getPinyin()) == 0 ? 0:1));
		}
	};
    private void sortgroupsbypinyin(ArrayList<Group> groupList) {
		// Pinyin is computed and the list sorted only when it has two or more groups.
		if(groupList!= null && groupList.size()>1){
     		for(Group group:groupList){
    			group.setPinyin(BaseUtil.getLetter2(group.getNickname()));
    			}
     		Collections.sort(groupList,comparator_pinyin);
     	}
	}

	private class LoadDbListTask extends AsyncTask<Void,Void,Void>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
            String my_user_id=getLoginUser().getId();
		    RecentDbClient mClient=RecentDbClient.get(mappContext,my_user_id);
		    recents=mClient.select(my_user_id);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		   filllistdate();
		}

	}

	/**
	 * Posted 1.5 seconds after the success dialog; closes the dialog, may start the home screen,
	 * then finishes.
	 */
	private Runnable runnable=new Runnable(){
		public void run() {
			 if(dlg!=null)
                 dlg.dismiss();
			 checkfinish();
             finish();
		}
	};
	
	private LinkPreviewCallback callback = new LinkPreviewCallback() {

        @Override
        public void onPre() {
        }

        @Override
        public void onPos(SourceContent sourceContent, boolean isNull) {
             if(sourceContent!=null){
				    List<String> images=sourceContent.getImages();
				    if(images.size()>0){
				       imageString=images.get(0);
                    }
            	fromString=sourceContent.getCannonicalUrl();
            	description=sourceContent.getDescription();
            	titleString=sourceContent.getTitle();
            	finalUri=sourceContent.getFinalUrl();
            	setWebShareMessage();
            	wait_analysis=false;
            log_w("LinkPreviewCallback  onPos");
            new LoadDbListTask().execute();
            }
        }
    };

    private void filllistdate(){
			   // With no recent rows, only the empty view is shown and the spinner hidden.
			   if(recents==null || recents.size()==0){
			   emptyview.setVisibility(View.VISIBLE);
               progressbar.setVisibility(View.GONE);
			   return;
			  }else{
				 emptylay.setVisibility(View.GONE);
			     mrecyclerView.setVisibility(View.VISIBLE);
			   }

			   // The adapter is created once and reused afterwards. setAdapter runs again in both
			   // branches because a search may have put mSearchAdapter on the list.
			   if(mAdapter==null){
				   mAdapter=new DdShareRecentAdapter(mContext,recents);
				   mAdapter.setnote_names(note_names);
				   mAdapter.setSeluserClickListener(seluserClickListener);
				   mAdapter.setToselClickListener(toselClickListener);
				   mAdapter.setHas_type0(true);
				   mrecyclerView.setAdapter(mAdapter);
			    }else{
					mAdapter.setHas_type0(true);
					mAdapter.setList(recents);;
					mAdapter.notifyDataSetChanged();
					mrecyclerView.setAdapter(mAdapter);
			    }
			if(!wait_rong&&!wait_analysis)
               progressbar.setVisibility(View.GONE);
		}

    @Override
    protected void callBeforeDataBack(HttpRequest request) {}

    @Override
    protected void callAfterDataBack(HttpRequest request) {}

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case xtom.frame.R.id.button_title_left:
			onKeyBack();
			break;

		default:
			break;
		}
		
	}

	@Override
	public boolean onEditorAction(TextView arg0, int actionId, KeyEvent arg2) {
		// Only the search and go actions are handled. A blank keyword just hides the keyboard and
		// clears the field; any other keyword shows the spinner and starts a search.
		if(actionId==EditorInfo.IME_ACTION_SEARCH||actionId==EditorInfo.IME_ACTION_GO){
			keyword=arg0.getText().toString();
			if(isNull(keyword)){
				mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				editText.setText("");
				return true;
			}
			progressbar.setVisibility(View.VISIBLE);
			searchDBList();
			mInputMethodManager.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
			return true;
		}
		return false;
		
	}
	private class SearchDBTask extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			boolean isfind=false;
			String user_id=getLoginUser().getId();
			String search_content=params[0];
            ArrayList<SimpleUser> copy_dd_list = mpersionClient.select(search_content);//全体
            search_dd_userList = copy_dd_list;
            search_groupList=mGroupClient.select(user_id,search_content,true);//全体
            if(search_groupList!=null&&search_groupList.size()>0){
                int find_group_index=0;
                // Only the first group with type 2 and member status 3 is removed from the
                // results; any later matches stay.
                for(;find_group_index<search_groupList.size();find_group_index++){
                    Group mgroup=search_groupList.get(find_group_index);
                    if(mgroup.getGroup_type()==2&&mgroup.getMember_status()==3) {
                        isfind=true;
                        break;
                    }
                }
                if(isfind)
                    search_groupList.remove(find_group_index);
            }
            // Also removes inactive users and the logged-in user from the search results.
            sortddusers(search_dd_userList);

			return null;
			
		}
		@Override
		protected void onPostExecute(Void result) {
            fill_Search_List();
		}
		
	}

	private DdShareSelAdapter mSearchAdapter;

    private TextWatcher watcher=new TextWatcher(){

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

        // Each edit starts a new SearchDBTask, and earlier tasks are not cancelled. Emptying the
        // field puts the recent list back through filllistdate.
        @Override
		public void afterTextChanged(Editable s) {
        	 log_w("afterTextChanged   --");
        	 keyword=s.toString();
        	 if(isNull(keyword)){
        		 filllistdate();
        		 return;
        	 }
        	 searchDBList();
		}
	};

	private void fill_Search_List(){
        // Groups are sorted by pinyin here, while users were already sorted in the background
        // task.
        sortgroupsbypinyin(search_groupList);
        int size1=search_groupList!=null?search_groupList.size():0;
        int size2=search_dd_userList!=null?search_dd_userList.size():0;
        int es=size1+size2;

        // es counts groups plus users. Zero shows the not-found message and icon; otherwise the
        // search adapter is created or refilled and put on the list.
        if(es==0){
            emptyview.setText("未找到结果，换个姿势再来~");
            emptyview.setCompoundDrawablesWithIntrinsicBounds(0, xtom.frame.R.drawable.empty_search, 0, 0);
            emptylay.setVisibility(View.VISIBLE);
            mrecyclerView.setVisibility(View.INVISIBLE);
        }else{
            emptylay.setVisibility(View.GONE);
            if (mSearchAdapter == null) {
                mSearchAdapter = new DdShareSelAdapter(mContext,search_groupList,search_dd_userList);
                mSearchAdapter.setnote_names(note_names);
                mSearchAdapter.setSeluserClickListener(seluserClickListener);
                mrecyclerView.setAdapter(mSearchAdapter);
            } else {
                mSearchAdapter.setGroupList(search_groupList);
                mSearchAdapter.setUserList(search_dd_userList);
                mSearchAdapter.notifyDataSetChanged();
                mrecyclerView.setAdapter(mSearchAdapter);

            }
            mrecyclerView.setVisibility(View.VISIBLE);
        }

        // Only the IM wait is checked here before hiding the spinner.
        if(!wait_rong)
            progressbar.setVisibility(View.GONE);
    }

    /**
     * Set once a message is sent; onKeyBack reads it to decide whether to start the home screen.
     */
    boolean sended=false;

    /**
     * With a message, marks it sent, shows the success dialog unless launched from a shared link,
     * notifies the registered share callback, then forwards the message to seled_Object; a true
     * send status runs checkfinish and finishes. Without a message, the chosen Group or SimpleUser
     * goes back to the caller as "selgroup" or "seluser". Any other type finishes without setting
     * a result.
     */
    private void sendMsg(){
        if(messageContent!=null){
            sended=true;
            if(!fromShareLink)
                success_dialog("分享成功!");
			if (DdShareManager.getDdShareCallBack() != null) {
				DdShareManager.getDdShareCallBack().onSendMessage();
			}
			ForwardOrShareMessagecontent forwardOrShareMessagecontent = new ForwardOrShareMessagecontent(this);
			forwardOrShareMessagecontent.setFromShareLink(fromShareLink);
			forwardOrShareMessagecontent.setSendStatusListener(new ForwardOrShareMessagecontent.onSendStatusListener() {
				@Override
				public void sendStatus(boolean status) {
					if(status){
						checkfinish();
						finish();
					}
				}

				@Override
				public void errormsg(String errormsg) {

				}
			});
			forwardOrShareMessagecontent.onMessageForwardOrShare(messageContent, seled_Object, getLoginUser().getNickname());
		}else{
        if(seled_Object instanceof Group){
        	Intent i=new Intent();
        	i.putExtra("selgroup", (Group)seled_Object);
        	setResult(Activity.RESULT_OK,i);
        }else if(seled_Object instanceof  SimpleUser){
            Intent i=new Intent();
            i.putExtra("seluser", (SimpleUser)seled_Object);
            setResult(Activity.RESULT_OK,i);
        }
		finish();
	  }
	}
    private BaseManager seled_Object;
	/**
	 * Opens the full selection screen with the same share extras and request code 3;
	 * onActivityResult handles its answer.
	 */
	private View.OnClickListener toselClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent i = new Intent(mappContext, DdShareSelActivity.class);
			if(messageContent!=null)
				i.putExtra("messageContent",messageContent);
			i.putExtra("fromrecrnt",true);
			i.putExtra("sharedurl",sharedurl);
			i.putExtra("share_title",share_title);
			i.putExtra("share_word",share_word);
			i.putExtra("mhtmlTitle",mhtmlTitle);
			i.putExtra("fromShareLink",fromShareLink);
			startActivityForResult(i, 3);
		}
	};
	/**
	 * The row view carries the target in its default tag and the display name under R.id.name. The
	 * dialog opens before a Recent is turned into a Group or SimpleUser, but that change runs in
	 * this same click, so seled_Object is already converted when the user confirms.
	 */
	private	View.OnClickListener seluserClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // With no share word, "分享" is used in the confirm text.
                if(isNull(share_word))
                	share_word="分享";
				seled_Object=(BaseManager)v.getTag();
                 String name=(String)v.getTag(R.id.name);
                 String confirmString="确定"+share_word+"给"+name+"吗?";
                 new ConfirmDialog(mContext, confirmString, null, "取消", "确定", 0xff8a8a8a, 0xff2dc4b9, false,
				     commonDialogInterface).showDialog();
               if(seled_Object instanceof Recent){
                  Recent mrecent=(Recent)seled_Object;
                  // A group recent becomes a Group built from id, nickname, usercode, avatar,
                  // short name and group type; anything else becomes a SimpleUser from id,
                  // usercode and nickname.
                  if(mrecent.isBgroup()){
                	  seled_Object=new Group(mrecent.getId(), mrecent.getNickname(), mrecent.getUsercode(), mrecent.getAvatar(),
                             mrecent.getShort_name(), mrecent.getGroup_type());
                  }else{
                	  seled_Object=new SimpleUser(mrecent.getId(), mrecent.getUsercode(), mrecent.getNickname());
                  }
              }
		   }
		};
	/******************确认分享弹框*******************/
	private ConfirmDialog.ButtonListener commonDialogInterface = new ConfirmDialog.ButtonListener() {
		// First button ("取消"): does nothing, so the screen stays open for another pick.
		@Override
		public void sel_button_1() {

		}

		// Second button ("确定"): sends to the selected target.
		@Override
		public void sel_button_2() {
			log_w("sel_button_2");
			sendMsg();
		}
	};

    /**
     * Shows a dialog that a tap outside it cannot close, then posts runnable to close it and
     * finish after 1500 ms.
     */
    protected void success_dialog(final String message) {
		dlg = new AlertDialog.Builder(this,xtom.frame.R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(xtom.frame.R.style.dialog_style);
		window.setContentView(R.layout.dialog_add_success);
		TextView title = (TextView)window.findViewById(xtom.frame.R.id.title);
		title.setText(message);
		handler.postDelayed(runnable, 1500);
	}

	/**
	 * Created while the activity is constructed on the main thread, so the runnable it posts runs
	 * on the UI thread.
	 */
	private Handler handler =new Handler();
	
    /**
     * Only for URL shares: starts the home screen when ActivityStack finds none in the stack.
     */
    private void checkfinish(){
		if(!TextUtils.isEmpty(sharedurl)){
			Activity main2Activity = ActivityStack.getTopActivity(FirstPageActivity.class);
			if (main2Activity == null) {
				Intent intent = new Intent(mContext, FirstPageActivity.class);
				startActivity(intent);
			}
		}
	}
    private void setWebShareMessage() {
        // A plain-text share becomes a TextMessage of the description. A link becomes a
        // ShareMessageContent that uses mhtmlTitle when given, else the crawled title, with the
        // final URL and first image. Either way it is also stored on the application.
        if(mIsPlainNormalText){
            messageContent = TextMessage.obtain(description);
        }else{
            messageContent = TextUtils.isEmpty(mhtmlTitle) ? ShareMessageContent.obtain(titleString, finalUri, imageString) :
			    ShareMessageContent.obtain(mhtmlTitle, finalUri, imageString);
        }
        getApplicationContext().setSharemessageContent(messageContent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 3 is passed up to this screen's caller before closing; a
        // cancelled pick leaves this screen open.
        if (resultCode == Activity.RESULT_OK&&requestCode==3) {
            setResult(Activity.RESULT_OK,data);
            finish();
        }
    }
}

/*
 * Searches the signed-in user's contacts, groups and chat history as the keyword changes. A tapped
 * contact or group is either returned to the caller or opened in the greeting card screen. Each
 * non-empty keyword starts LoadDBTask, which merges two local contact sources off the UI thread.
 * If the keyword has not changed since, getgroups reads matching groups and calls fill_list to
 * update the adapter. fill_list then starts the chat history search, whose callback chooses
 * between the list and the empty view. Clearing the keyword empties all three result lists.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.SearchListAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.greetingcard.GreetingCardActivity;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchforGreetingCardActivity extends BaseActivity implements
		TextView.OnEditorActionListener {

	private EditText exittxt;
	private ImageButton cancel_btn;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView mListView;
	private LinearLayout emptylayout;

	private SearchListAdapter mAdapter;
	/**
	 * Reset to 0 on every new search and only incremented by the load-more listeners.
	 */
	private int  current_page=0;
	
	/**
	 * Searches replace both lists rather than filling them, and the adapter gets the new objects
	 * through setgroupList and setList.
	 */
	private ArrayList<Group> grouplists=new ArrayList<Group>();
	private ArrayList<OneUser> userlists=new ArrayList<OneUser>();
	/**
	 * Latest text of the search box, written by the watcher and onEditorAction; LoadDBTask
	 * compares against it to drop stale results, and the group and chat searches read it directly.
	 */
	private String keyword="";
	
	private  boolean bsel_result;
	private AlertDialog  dlg;
	private  boolean isLeftin=false;
	private OneUser addclient;

	private AllUserDBClient mClient;
	private String myuid;
	private GroupListDBClient mGroupClient;
	private PersionDBClient mpersionClient;


	/**
	 * 搜索对话列表
	 */
	private List<SearchConversationResult> mSearchConversationResultsList = new ArrayList<SearchConversationResult>();

	/**输入内容变化时重新搜索，清空时清除结果*/
	private TextWatcher watcher=new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			log_w("afterTextChanged   --");
			keyword=s.toString();
			if(isNull(keyword)){
				// getgroups replaces grouplists with whatever the group query returns, so it is
				// null-checked before clearing.
				if(grouplists!=null)
					grouplists.clear();
				if(userlists!=null)
					userlists.clear();
				if(mSearchConversationResultsList!=null)
					mSearchConversationResultsList.clear();
				// If no search has run yet, the adapter is created here on the emptied lists so
				// the list view shows nothing.
				if(mAdapter==null){
					mAdapter=new SearchListAdapter(SearchforGreetingCardActivity.this,userlists, grouplists,mListView);
					mAdapter.setClickListener(selOneClicklistener);
					mListView.setAdapter(mAdapter);
				}else{
					mAdapter.setgroupList(grouplists);
					mAdapter.setList(userlists);
					mAdapter.notifyDataSetChanged();
				}
				showList();
			}else{
				current_page=0;
				// Non-empty text reruns the whole search chain on every edit.
				getDBList();
			}
		}
	};


	/**
	 * Read from the "fromgreetingcard" extra; when true, a tapped result opens
	 * GreetingCardActivity instead of being returned with setResult.
	 */
	private boolean fromgreetincard;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_search);

		super.onCreate(savedInstanceState);
		// The database clients are created after super.onCreate and must exist before the first
		// keystroke reaches getDBList, since LoadDBTask and getgroups use them.
		myuid=getCurrentUser().getId();
		mClient= AllUserDBClient.get(mappContext,myuid);
		mGroupClient=GroupListDBClient.get(mappContext);

		mpersionClient=PersionDBClient.get(mappContext);
	}

	@Override
	protected void onDestroy() {
		dlg = null;
		super.onDestroy();
	}

	
	@Override
	protected boolean onKeyBack() {
		mInputMethodManager
				.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		// Returns false, so the event is not reported as consumed here.
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the search and go keyboard actions are handled; the rest return false and keep
		// their default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(
						exittxt.getWindowToken(), 0);
				// Clearing the text also fires the watcher, which empties the results for the
				// blank keyword.
				exittxt.setText("");
				
			} else {
				current_page=0;
				getDBList();
				// fill_list hides the bar again once results arrive.
				progressBar.setVisibility(View.VISIBLE);
				mInputMethodManager.hideSoftInputFromWindow(
						v.getWindowToken(), 0);
			
			}

			return true;
		}
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {

		// No successful server response is handled; every id falls to the default and returns.
		switch (httpRequest.getId()) {
		default:
			return;
		} 
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {

		switch (httpRequest.getId()) {
		// For these request ids the server's message is shown as a long toast.
		case 111:
		case 132:
			ToastUtils.showLongToast(mappContext, baseResult.getMsg());
			break;
		case 113:
			ToastUtils.showLongToast(mappContext, baseResult.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		cancel_btn = (ImageButton) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptylayout= (LinearLayout) findViewById(R.id.emptylayout);


		exittxt.setHint("搜索联系人/聊天记录");

		exittxt.setFocusable(true);
		exittxt.setFocusableInTouchMode(true);
		exittxt.requestFocus();
		// Posting with a 300 ms delay makes the keyboard request run later on the UI thread
		// instead of during findView.
		exittxt.postDelayed(new Runnable() {
			public void run() {
				InputMethodManager imm = (InputMethodManager) exittxt.getContext(). getSystemService(Service.INPUT_METHOD_SERVICE);
				imm.showSoftInput(exittxt, 0);
			};
		}, 300);
	}

	@Override
	protected void getExras() {
		// Each flag defaults to false when the caller did not set it.
		bsel_result = mIntent.getBooleanExtra("sel_result", false);
		isLeftin=mIntent.getBooleanExtra("leftin", false);
		fromgreetincard=mIntent.getBooleanExtra("fromgreetingcard",false);
	}

	@Override
	protected void setListener() {
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(
					XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
			}

			@Override
			public void onStartLoadmore(
					XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
				// Load-more only advances the page counter, and both load-more sources are
				// switched off with setLoadmoreable(false).
				current_page++;

			}
		});
		layout.setLoadmoreable(false);

		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page++;

			}
		});
		layout.setRefreshable(false);
		exittxt.setOnEditorActionListener(this);

		mListView.resetLoadmore();
		mListView.setLoadmoreable(false);

		// From here on, every edit reaches afterTextChanged, including setText("") in
		// onEditorAction.
		exittxt.addTextChangedListener(watcher);
	}



	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		// A blocking progress dialog brackets requests 111 and 132: it is shown here and cancelled
		// in callAfterDataBack.
		switch (httpRequest.getId()) {
		case 111:
		case 132:
			showProgressDialog("请稍后");
			break;

		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 111:
		case 132:
			cancelProgressDialog();
			break;
		
		case 113:

			// Request 113 uses the inline progress bar instead of the dialog.
			progressBar.setVisibility(View.GONE);
			break;
		}
	}
	
	/**
	 * Called on the UI thread from getgroups once both result lists hold the current keyword's
	 * results; it reuses the adapter when one exists.
	 */
	private void fill_list(){
		layout.refreshSuccess();
		progressBar.setVisibility(View.GONE);
		
		if(mAdapter==null){
			mAdapter=new SearchListAdapter(this,userlists, grouplists,mListView);
			mAdapter.setClickListener(selOneClicklistener);
			mListView.setAdapter(mAdapter);
		}else{
			mAdapter.setgroupList(grouplists);
			mAdapter.setList(userlists);
			mAdapter.notifyDataSetChanged();
			}
		int  countall=0;
		if(userlists!=null)
			countall+=userlists.size();
		if(grouplists!=null)
			countall+=grouplists.size();
		if(countall==0){
				
		}
			
		// The chat history search starts only after the contact and group lists are shown. The
		// empty view is decided in its callback, from the contact and group lists.
		searchConversations();
	}
	
	/**
	 * Each instance runs once for the keyword passed to execute and keeps it in key, so
	 * onPostExecute can tell whether the user has typed since.
	 */
	private class LoadDBTask extends AsyncTask<String, Void, Void> { 

		private String key;
		private ArrayList<OneUser> result;

		@Override
		protected void onPreExecute() {
		} 
		@Override
		protected Void doInBackground(String... params) {
			
			

			 // Runs off the UI thread and builds a new list; userlists is replaced with it on the
			 // UI thread in onPostExecute, and fill_list passes it to the adapter with setList.
			 key=params[0];
			 ArrayList<OneUser> userlists=mClient.select(myuid,params[0]);	
			 ArrayList<OneUser> userlists2=mpersionClient.select_search( params[0],myuid);
			int size=userlists==null?0:userlists.size();
			int mSize2=userlists2!=null?userlists2.size():0;
			// Merge example: first source [A, B] and second [B2, C], where B2 shares B's uid,
			// gives [A, B2, C]; a match takes the existing slot and anything else is appended in
			// order.
			if(size>0&&mSize2>0){
				// 合并两处结果，uid相同的用后者替换
			    for(OneUser oneUser: userlists2){
			       boolean contain=false;
			       // When the loop breaks on a match, idx holds that entry's index.
			       int idx=0;
			       for(OneUser oneUser2:userlists){
			    	   contain =oneUser2.getUid().equals(oneUser.getUid());
			    	   
			    	   if(contain)break;
			    	   idx++;
			       }
			         if(contain)
			    	   userlists.set(idx, oneUser);
			         else
			        	 userlists.add(oneUser); 
			    } 	 	
			}else if(mSize2>0) {
				userlists=userlists2;
				
			}
			
			result=userlists;
			return null; 
		} 

		@Override
		protected void onPostExecute(Void a) {
			// Example: typing "a" then "ab" starts two tasks; if the "a" task finishes after "ab"
			// was typed, key "a" differs from keyword "ab" and its result is dropped.
			if(!key.equals(keyword)) return;
			userlists=result;
			getDBList_done();
		}
		
}

	private  void  getDBList(){
		
		// Each keystroke starts a new task. Tasks for earlier keywords that finish afterwards are
		// discarded; the group and chat searches read the current keyword instead of
		// the one this task was given.
		new LoadDBTask().execute(keyword);
	}
	
	private void getgroups() {
		// The group query runs synchronously on the UI thread with the current keyword; its result
		// may be null, which later null checks allow.
		grouplists = mGroupClient.select(getCurrentUser().getId(),keyword, true);

		fill_list();
	}
	
	private void getDBList_done(){
		getgroups();
	}

	/**
	 * 搜索聊天记录
	 */
	private void searchConversations(){

		// Searches private and group conversations for text, image-text and file messages;
		// mAdapter is already set, because this is only called from fill_list after the adapter
		// exists.
		RongIMClient.getInstance().searchConversations(keyword, new Conversation.ConversationType[]{Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP}, new String[]{"RC:TxtMsg", "RC:ImgTextMsg", "RC:FileMsg"}, new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
			@Override
			public void onSuccess(List<SearchConversationResult> searchConversationResults) {
				// The callback result replaces the list, so this field can become null if the SDK
				// passes null.
				mSearchConversationResultsList = searchConversationResults;
				mAdapter.notifyDataSetChanged();
				isShowEmpty();
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {

				// On failure, as on success, the empty state depends on contacts and groups alone.
				isShowEmpty();
			}
		});
	}

	/**
	 * 显示无数据
	 */
	private void showEmpty(){
		// The list and its refresh container are both hidden so only the empty layout is visible.
		mListView.setVisibility(View.GONE);
		layout.setVisibility(View.GONE);
		emptylayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示有数据
	 */
	private void showList(){
		mListView.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		emptylayout.setVisibility(View.GONE);
	}

	/**
	 * 是否显示空类型
	 */
	private void isShowEmpty(){
		// Only the user and group lists reach the adapter, so the chat results do not count toward
		// a non-empty result.
		if((userlists != null && userlists.size() > 0) || (grouplists != null && grouplists.size() > 0)){
			showList();
		}else{
			showEmpty();
		}
	}
	
	
	private void hideInputMethod() {
		// peekDecorView returns null if the window's decor has not been created, leaving no token
		// to hide the keyboard with.
		View v = getWindow().peekDecorView();
		if (v != null) {
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

		}
	}
	
	@Override
	public void finish() {
		// The animation calls bracket super.finish and run only when the caller passed "leftin".
		if (isLeftin) {
			// 动画
			setoutanimation(1);

		}
		hideInputMethod();
		super.finish();
		if (isLeftin) {
			// 动画
			rightInLeftOut();
		}
	}
	
	
	/**点击搜索列表中的选项*/
	private View.OnClickListener selOneClicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			// Each row view's tag carries the Group or OneUser it shows; a missing tag or any
			// other type does nothing.
			Object obj=v.getTag();
			
			if(obj==null) return ;
			
			 if(obj instanceof Group){
				 //查找群组
				 hideInputMethod();
					 
					 if(fromgreetincard){
						 // A Group goes into the "member" extra directly as a Parcelable; in this
						 // branch the search screen stays open under GreetingCardActivity.
						 startActivity(new Intent(SearchforGreetingCardActivity.this, GreetingCardActivity.class).
								 putExtra("member",(Parcelable)obj).putExtra("weburl","https://web.cardhost.example/greetingCard/v1/#/gcardlist"));
					 }else{
						 // Otherwise the group is returned to the caller under "selgroup" with
						 // RESULT_OK, and this screen closes.
						 Group selgroup=(Group)obj;
							Intent intent=new Intent();
							intent.putExtra("selgroup", selgroup);
							setResult(Activity.RESULT_OK, intent);
							finish();
					 }
					
					 return;
				 
			}else if (obj instanceof  OneUser){
				 //查找好友
						 hideInputMethod();
						
						 if(fromgreetincard){
							 
							 // A OneUser is wrapped in SimpleUser before going into the "member"
							 // extra; this screen also stays open here.
							 startActivity(new Intent(SearchforGreetingCardActivity.this, GreetingCardActivity.class).
									  putExtra("member",new SimpleUser((OneUser)obj)).putExtra("weburl","https://web.cardhost.example/greetingCard/v1/#/gcardlist"));
						 }else{
							 // Otherwise the contact is returned under "seluser" with RESULT_OK,
							 // and this screen closes.
							 OneUser seluser=(OneUser)obj;
								Intent intent=new Intent();
								intent.putExtra("seluser", seluser);
								setResult(Activity.RESULT_OK, intent);
								finish();
						 }
						 return;
				
			}
		}
	};

}

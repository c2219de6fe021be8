/*
 * Implements a people search screen that sends the typed keyword to the server and lists the
 * matching users. Pressing the keyboard's search or go key resets the page to 0 and sends request
 * 113 described as "刷新"; scrolling to the list footer raises current_page and sends the same
 * request described as "加载更多". The success callback uses that description to either replace or
 * extend userlists, which the one lazily built adapter reads directly. Tapping a row opens a
 * profile screen, and the add action opens VerifyPersionActivity. Requests 111 and 132 only get a
 * progress dialog and toasts here.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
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
import org.lanvavo.college.adapter.AddLianxiListAdapter;
import org.lanvavo.college.entity.NoticeId;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchPersionActivity extends BaseActivity implements
		TextWatcher, TextView.OnEditorActionListener {
	
	/**
	 * Pull-to-refresh container; both its refresh and its load-more gestures are switched off in
	 * setListener, so paging runs through mListView's footer.
	 */
	private RefreshLoadmoreLayout layout;
	private String keyword;
	/**
	 * Zero-based page number sent as "page"; reset to 0 for each new search and raised by one
	 * before each load-more request.
	 */
	private int current_page = 0;
	private AddLianxiListAdapter mAdapter;
	private EditText exittxt;
	private ImageButton search_cancel;
	private XtomListView mListView;
	private TextView emptyview;

	/**
	 * Backing list shared with the adapter, which reads it by reference in getView and getCount,
	 * so it is changed in place and then followed by notifyDataSetChanged.
	 */
	private ArrayList<SimpleUser> userlists = new ArrayList<SimpleUser>();
	private ProgressBar progressBar;
	private AlertDialog dlg;

	/**
	 * Last user whose add action was tapped, kept from addclicklisener.
	 */
	private SimpleUser addclient;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_searchteam);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onDestroy() {
		// Drops the dialog reference as the activity is destroyed.
		dlg = null;
		super.onDestroy();
	}
	@Override
	protected void findView() {
		exittxt = (EditText) findViewById(R.id.exittxt);
		search_cancel = (ImageButton) findViewById(R.id.search_cancel);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		mListView = (XtomListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		// Shown by the list whenever the adapter is empty; its text becomes the no-result message
		// after the first search returns.
		mListView.setEmptyView(emptyview);
	}
	@Override
	protected void getExras() {
		
	}
	@Override
	protected void setListener() {
		search_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout layout) {

			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout layout) {
				current_page++;
				searchpersion("加载更多");
			}
		});
		layout.setLoadmoreable(false);

		mListView.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				current_page++;
				searchpersion("加载更多");
			}
		});
		layout.setRefreshable(false);
		
		// 添加键盘搜索监听
		exittxt.setOnEditorActionListener(this);
		exittxt.addTextChangedListener(this);
		exittxt.setHint(R.string.pls_persion_name);

	}
	
	// 邀请加入团队
	public void InviteToTeam(SimpleUser sl) {
		 boolean bgroup = false;
		 String uid="";
		 
		 if (sl.getworkgroup_id() > 0) {
			 bgroup = true;
			 uid = String.valueOf(sl.getworkgroup_id());
		 }
		 
		 Intent intent = new Intent(mappContext, VerifyPersionActivity.class);
		 intent.putExtra("bgroup",bgroup);
		 if(bgroup)
			 intent.putExtra("uid",uid);
		 else
			 intent.putExtra("uid",sl.getClient_id());
		 intent.putExtra("origin",1);
		 startActivity(intent);
	}
	
	/**
	 * Does nothing when keyword is null or empty. The description string is what
	 * callBackForServerSucess later uses to tell a fresh search from a page append.
	 */
	public void searchpersion(String description) {
		if (!isNull(keyword)) {
			String url = addSysWebService("system_service.php?action=get_user_list");
			HashMap<String, String> params = new HashMap<String, String>();

			params.put("token", getToken());
			params.put("keyword", keyword);
			params.put("page", String.valueOf(current_page));
			// Each item of the response is parsed into a SimpleUser through MResult.
			getDataFromServer(new HttpRequest(113,  
					url, params, description) {

				@Override
				public Object parse(JSONObject jsonObject)
						throws RequestException {
					return new MResult<SimpleUser>(jsonObject) {

						@Override
						public SimpleUser parse(JSONObject jsonObject)
								throws RequestException {
							return new SimpleUser(jsonObject);
						}
					};
				}
			});
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 111:
		case 132:
			showProgressDialog("请稍后");
			break;
		// The search shows its own inline progressBar, set visible in onEditorAction, instead of
		// the dialog.
		case 113:
			break;
		}
	}
	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 111:
		case 132:
			cancelProgressDialog();
			break;
		case 113:
			// After any search reply, the inline spinner is hidden and the empty view switches to
			// the no-result text, so an empty result shows that message.
			progressBar.setVisibility(View.GONE);
			emptyview.setText(R.string.nosearch_content);
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult resultMsg) {
		switch (req.getId()) {
		case 132:
			 // Expects the reply to hold at least one NoticeId and passes its id to the
			 // application's join_group_after.
			 NoticeId nid = (NoticeId) ((MResult<?>) resultMsg).getObjects().get(0);
			 getApplicationContext().join_group_after(nid.getId());
			 ToastUtils.showToast(mappContext, "已成功发送申请!");
			break;
			
		case 111:
			 ToastUtils.showToast(mappContext, "已成功发送请求!");
			break;

		case 113:

			ArrayList<SimpleUser> users = ((MResult<SimpleUser>) resultMsg)
					.getObjects();

			// A fresh search replaces the whole list. If it returns nothing, the list is left
			// empty and the adapter is not created here.
			if ("刷新".equals(req.getDescription())) {
				layout.refreshSuccess();
				userlists.clear();
				userlists.addAll(users);
			}

			if ("加载更多".equals(req.getDescription())) {
				layout.loadmoreSuccess();
				mListView.stopLoadmore();
				// An empty page ends paging on the layout. Results are appended in server order,
				// with no duplicate check.
				if (users.size()>0) {
					userlists.addAll(users);
					mAdapter.notifyDataSetChanged();
				}else{
					layout.setLoadmoreable(false);
				}
			}

			// A full page implies more may follow. With a page size of 20, 20 results show the
			// load-more footer, while 7 results hide it and stop further paging.
			if (users.size() >= getSysInitInfo().getSys_pagesize()) {
				mListView.showLoadmoreFooter();
				mListView.setLoadmoreable(true);
			} else {
				mListView.hideLoadmoreFooter();
				mListView.setLoadmoreable(false);
			}
			
			if (userlists.size()!= 0) {
				// The adapter is created only once the list first has items; later replies only
				// notify it, because it already holds userlists.
				if (mAdapter == null) {
					mAdapter = new AddLianxiListAdapter(this.mContext,userlists,
							mListView) {
							
						@Override
						public View getView(int position, View convertView,
								ViewGroup parent) {
						    // Every row reports type 1, so recycled views always come from the
						    // same template.
						    int type = getItemViewType(position);
						    if (convertView == null) {
						      convertView = super.get(type);
						    }
						  
						    
						    convertView.findViewById(R.id.view_emp).setVisibility(View.GONE);
						    TextView tv = (TextView)convertView.findViewById(R.id.list_member_id);
						    SimpleUser mSimpleUser=userlists.get(position);
						    setData_1(type, convertView, mSimpleUser, position);
						    tv.setText("盯盯号："+mSimpleUser.getusercode());
						    // The row's tag holds its SimpleUser; both click listeners below read
						    // the user back from the clicked view's tag.
						    convertView.setTag(mSimpleUser); 
						   
						    return convertView;
						}
						
						@Override
						public int getCount() {
							return userlists == null ? 0 : userlists.size();
						}
						
						@Override
						public int getItemViewType(int position) {
							return 1;
							}
					};
					mAdapter.isShowFirstHead(false);
					mListView.setAdapter(mAdapter);
					mAdapter.setaddlisener(addclicklisener);
					mAdapter.setitemlisener(itemlistener);

				} else {
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult errorMsg) {
		switch (req.getId()) {
		case 111:
		case 132:
			ToastUtils.showLongToast(mappContext, errorMsg.getMsg());
			break;
		case 113:
			ToastUtils.showLongToast(mappContext, errorMsg.getMsg());
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Returning true for these two actions consumes the key; any other action returns false
		// and is left to the default handling.
		if (actionId == EditorInfo.IME_ACTION_SEARCH
				|| actionId == EditorInfo.IME_ACTION_GO) {
			keyword = v.getText().toString();
			// 当输入为空时，此时如果点击搜索，会清空文本内容
			if (isNull(keyword)) {
				mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
				exittxt.setText("");
				return true;
			}
			// 输入的是空格符，提示输入内容
			if (keyword.trim().isEmpty()) {
				ToastUtils.showLongToast(mappContext, "请输入内容");
				return true;
			}
			current_page = 0;
			progressBar.setVisibility(View.VISIBLE);
			searchpersion("刷新");
			// 隐藏键盘
			mInputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected boolean onKeyBack() {
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		return false;
	}
	private void cancelsearch() {
		// 隐藏键盘, 清空文本内容
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		exittxt.setText("");
		if (this.keyword != null) {
			this.keyword = null;
		}
	}
	
	/**
	 * Handles the row's add action: the tag must be a SimpleUser, which is then handed to
	 * InviteToTeam.
	 */
	private OnClickListener addclicklisener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			addclient = (SimpleUser) v.getTag();
			InviteToTeam(addclient);
		}
	};
	private OnClickListener itemlistener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser simpleUser = (SimpleUser) v.getTag();
			
			// Users with is_added equal to 1 open HomePageActivity with only the client id; any
			// other value opens HomePageActivity2 with the profile fields passed as extras and
			// fromtype 8.
			if(simpleUser.getis_added()==1)
			{
				 Intent intentAsk = new Intent(mappContext,HomePageActivity.class);
				 intentAsk.putExtra("useridstr",simpleUser.getClient_id());
				 startActivity(intentAsk);
			}else{
				  Intent intent = new Intent(mappContext,HomePageActivity2.class);
				  intent.putExtra("useravatorstr",simpleUser.getAvatar());
				  intent.putExtra("useravatar_large",simpleUser.getAvatar_large());
				  intent.putExtra("usernamestr",simpleUser.getNickname());
				  intent.putExtra("usernicknamestr",simpleUser.getNickname());
				  
				  intent.putExtra("useridstr",simpleUser.getClient_id());
				  intent.putExtra("usercode",simpleUser.getusercode());
				  intent.putExtra("usermobile",simpleUser.getmobile());
				  intent.putExtra("userposition",simpleUser.getcity_name());
				  intent.putExtra("fromstr","搜索");
				  intent.putExtra("fromtype",8);
				  startActivity(intent);
			}
			
		}
	};
}

/*
 * Lists phone contacts or app colleagues, chosen by the type extra, so the user can add them as
 * customers, with a search overlay over the main list. Inherited getListData and
 * startSearchContent are asked for data, and the overridden doWhenDataCompelet and
 * doWhenSearchCompelete receive the full and searched lists. Tapping an item's add button goes
 * through resultForItemClick. A single pick is added at once or returned to a calling activity. A
 * multi pick toggles the entry in avatarDataList, which drives the bottom avatar strip and the
 * confirm button count.
 */
package org.lanvavo.college.crm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.OnItemClickListener;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.jcodecraeer.xrecyclerview.XRecyclerView.LoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.view.DingAvatarView;
import org.lanvavo.college.view.MyEditWithRightClear;

import xtom.frame.util.ToastUtils;

public class AddPhoneToCustomerActivity extends CustomerCollect {
	/**
	 * Picks the list source given to both adapters and getListData, and also the title and empty
	 * view; a missing type extra falls back to TYPE_DINGWORK.
	 */
	public static final int TYPE_PHONE = 0;
	public static final int TYPE_DINGWORK = 1;
	private View emtpyTxt;
	private LinearLayout searchContainer;
	private PhoneOrFriendsAdapter adapter;
	/**
	 * App bar height captured when search opens, so showSearchBar can restore it after
	 * hideSearchBar collapses the bar; it stays 0 until search is first opened.
	 */
	private int height;
	private XRecyclerView contentlistview;
	private PhoneOrFriendsAdapter searchadapter;
	private MyEditWithRightClear searchEdit;
	private View emtpySearchTxt;
	private XRecyclerView searchlistview;
	
	private ImageButton back;
	private ProgressBar progressbar;
	private TextView title;
	
	private View emtpyPhoneTxt;

	/**
	 * Built in setListener and handed to both adapters in onCreate, so setListener must already
	 * have run by then or the adapters receive null.
	 */
	private OnClickListener addBtnClickListener;
	private TextView cancelText;
	private AppBarLayout barLayout;
	private String titleStr;
	private Group groupinfo;
	private int type;

	/**
	 * Current multi-selection in tap order; this same list instance backs the bottom avatar
	 * adapter, so changing it and notifying mAdapter is enough to redraw the strip.
	 */
	private List<Customer> avatarDataList = new ArrayList<Customer>();
	private View bottom_lay;
	private RecyclerView mRecyclerView;
	private BottomAvatarAdapter mAdapter;
	private Button confirm_btn;
	private boolean canShooseMulti;
 
	/**
	 * Single-pick launch with count_before 0.
	 */
	public static void startAction(Activity aty, int type, Group group, String category) {
		startAction(aty, type,group,category,false,0);
	}

	/**
	 * Multi-pick launch; the type is always TYPE_PHONE here.
	 */
	public static void startAction(Activity aty, Group group, String category, boolean multi,int countBefore) {
		startAction(aty, TYPE_PHONE,group,category,multi,countBefore);
	}
	
	public static void startAction(Activity aty, int type, Group group, String category, boolean multi,int countBefore) {
		Intent it = new Intent(aty, AddPhoneToCustomerActivity.class);
		it.putExtra("type", type);
		it.putExtra("groupinfo", group);
		it.putExtra("category", category);
		it.putExtra("multi", multi);
		it.putExtra("count_before", countBefore);
		aty.startActivity(it);
	}
	
	/**
	 * Single-pick launch for a result; no count_before is sent, and resultForItemClick returns the
	 * tapped contact's fields through setResult.
	 */
	public static void startActionForResult(Activity aty, int type, Group group ,String category, int result) {
		Intent it = new Intent(aty, AddPhoneToCustomerActivity.class);
		it.putExtra("type", type);
		it.putExtra("groupinfo", group);
		it.putExtra("category", category);
		it.putExtra("multi", false);
		aty.startActivityForResult(it, result);
	}

	@Override
	protected boolean onKeyBack() {
		// Back is consumed only while the search overlay is visible, closing it instead of
		// leaving; otherwise false is returned.
		boolean consumed = false;
		if (searchContainer.getVisibility() == View.VISIBLE) {
			consumed = true;
			hideSearchLayout();
		}
		return consumed;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate because findViewById needs a content view to
		// search.
		setContentView(R.layout.activity_phone_customer);
		
		super.onCreate(savedInstanceState);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(OrientationHelper.VERTICAL);
		contentlistview.setLayoutManager(manager);
		// Main and search adapters get the same type, listener and multi flag so items behave the
		// same in both lists.
		adapter = new PhoneOrFriendsAdapter(this,type);
		adapter.setAddButtonClickListener(addBtnClickListener);
		adapter.setCanchooseMulti(canShooseMulti);
		contentlistview.setAdapter(adapter);
		
		LinearLayoutManager searchmanager = new LinearLayoutManager(this);
		searchmanager.setOrientation(OrientationHelper.VERTICAL);
		searchlistview.setLayoutManager(searchmanager);
		searchadapter = new PhoneOrFriendsAdapter(this,type);
		searchadapter.setAddButtonClickListener(addBtnClickListener);
		searchadapter.setCanchooseMulti(canShooseMulti);
		searchlistview.setAdapter(searchadapter);

		// Starts loading; the progress bar stays until a completion callback hides it.
		getListData(type,groupinfo);
	}
	
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		contentlistview = (XRecyclerView) findViewById(R.id.content_list);
		emtpyTxt = findViewById(R.id.emptytxt);
		emtpyPhoneTxt = findViewById(R.id.emptyview);
		
		barLayout = (AppBarLayout)findViewById(R.id.app_bar);
		searchContainer = (LinearLayout) findViewById(R.id.search_container_layout);
		searchlistview = (XRecyclerView)  findViewById(R.id.search_list);
		emtpySearchTxt = findViewById(R.id.empty_search_txt);
		searchEdit = (MyEditWithRightClear) findViewById(R.id.edit_txt);
		cancelText = (TextView) findViewById(R.id.cancel_search);
		
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		bottom_lay = findViewById(R.id.bottom_lay);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
	}
	
	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		category = getIntent().getStringExtra("category");
		// A "title" extra is only a fallback: the next two lines overwrite it whenever type is
		// TYPE_PHONE or TYPE_DINGWORK, so it survives only for other type values.
		titleStr = mIntent != null && mIntent.hasExtra("title") ? mIntent.getStringExtra("title")
				: getResources().getString(R.string.add_customer);
		type = mIntent.getIntExtra("type", TYPE_DINGWORK);
		titleStr = type == TYPE_PHONE ? getResources().getString(R.string.contact) :titleStr;
		titleStr = type == TYPE_DINGWORK ? getResources().getString(R.string.ddhy) :titleStr;
		canShooseMulti = getIntent().getBooleanExtra("multi", false);
	}

	@Override
	protected void setListener() {
		
		title.setText(titleStr);
		contentlistview.setPullRefreshEnabled(false);
		// Both lists stay hidden until their data arrives, so the empty views are not shown early.
		contentlistview.setVisibility(View.GONE);
		searchlistview.setPullRefreshEnabled(false);
		searchlistview.setVisibility(View.GONE);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.search_lay).setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				showSearchLayout();
			}
		});
		
		addBtnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter stores the row's Customer as the view tag; a customer already added
				// gets a warning toast instead of being added twice.
				Customer info = (Customer) v.getTag();
				if(info.isCustomer()){
					ToastUtils.showLongToast(mContext, "不可重复添加哦~");
				}else{
					resultForItemClick((Customer) v.getTag());
				}
			}
		};
		cancelText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSearchLayout();
				
			}
		});
		
		searchEdit.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean ret = false
						;
				// Only the IME Go and Search actions run the search and consume the event; any
				// other action returns false.
				switch (actionId) {
				case EditorInfo.IME_ACTION_GO:
				case EditorInfo.IME_ACTION_SEARCH:
					doWhenTextSearch(v.getText().toString());
					ret = true;
					break;
				}
				return ret;
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the search, so the editor action above repeats the query that
				// is already shown.
				doWhenTextSearch(s.toString());
			}
		});
		
		// Touching the overlay backdrop closes search, and returning true keeps the touch from
		// reaching views beneath.
		searchContainer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				hideSearchLayout();
				return true;
			}
		});
		
		contentlistview.setLoadingMoreEnabled(true);
		contentlistview.setPullRefreshEnabled(false);
		// Load-more is enabled here but onLoadMore does nothing; paging ends through setNoMore in
		// doWhenDataCompelet.
		contentlistview.setLoadingListener(new LoadingListener() {
			
			@Override
			public void onRefresh() {
				contentlistview.refreshComplete();
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		
		searchlistview.setLoadingMoreEnabled(true);
		searchlistview.setPullRefreshEnabled(false);
		searchlistview.setLoadingListener(new LoadingListener() {
			
			@Override
			public void onRefresh() {
				searchlistview.refreshComplete();
			}
			
			@Override
			public void onLoadMore() {
				// Only the search list pages further, through the inherited loadMoreData.
				loadMoreData();
			}
		});
		
		// Confirm starts disabled; setconfirm_btn enables it once something is selected.
		confirm_btn.setClickable(false);
		confirm_btn.setText("确定");
		confirm_btn.setBackgroundResource(R.drawable.file_bg_btn_disable);
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(avatarDataList!=null && avatarDataList.size()>0){
					//创建公司客户且所在部门不止一个时，直接跳到选部门的activity
					if("company".equals(category)&&isInMultiDepartment()){
						JSONArray lst = new JSONArray();
						for(Customer customer :avatarDataList){
							JSONObject o = new JSONObject();
							try {
								o.put("name", customer.getPhone_nickname());
								o.put("mobile",customer.getPhone_mobile());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							lst.put(o);
						}
						
						HashMap<String, String> map = new HashMap<String, String>();
        			map.put("user_id", getCurrentUser().getId());
        			map.put("company_id", GroupListDBClient.get(mContext).getCompany(getCurrentUser().getId()).getGroup_id());
        			map.put("customers", lst.toString());
        			map.put("httptype", "crm");
						AddCustomerChooseDepartmentActivity.startAction(mContext, "import_phones", map, getIntent().getIntExtra("count_before", 1)+1);
					}else{
						// Reached for other categories, or for a single department, in which case
						// groupinfo now holds that department.
						doWhenAddBtnClick(avatarDataList,groupinfo);
					}
				}
			}
		});
	}
	
	/**
	 * Splits the user's joined departments into top-level ones, whose parent is the company, and
	 * sub-departments; more than one in either bucket means multi. For example, one top-level plus
	 * one sub is not multi, and groupinfo becomes the sub-department.
	 */
	private boolean isInMultiDepartment() {
		boolean isMultiDepartment = false;
		ArrayList<Group> allDepartment = GroupListDBClient.get(mContext).selectDepartments(getCurrentUser().getId());
		ArrayList<Group> user_groupInfos = AllUserDBClient.get(mappContext,getCurrentUser().getId()).getJoinedGroups(getCurrentUser().getId(), allDepartment);
		
		ArrayList<Group> subDepartments = new ArrayList<Group>();
		ArrayList<Group> companys = new ArrayList<Group>();
		
		for (Group item : user_groupInfos) {
			if (item.getParent_id().equals(item.getCompany_id())) { // 公司顶层部门
				companys.add(item);
			} else {
				subDepartments.add(item);
			}
			// Once true the flag stays true for the rest of the loop.
			isMultiDepartment = companys.size() > 1 || subDepartments.size() > 1 || isMultiDepartment;
		}
		
		// When not multi, each bucket holds at most one entry, so groupinfo becomes the
		// sub-department if any, else the top-level one, else null.
		if(!isMultiDepartment){
			groupinfo=null;	
			for (Group department :subDepartments) {
				groupinfo = department;
			}
			if(groupinfo == null){
				for (Group company :companys) {
					groupinfo = company;
				}
			}
		}
		
		return isMultiDepartment;
	}
	
	private void doWhenTextSearch(String content) {
		// Empty text hides the results and empty message over a translucent backdrop; non-empty
		// text uses a white backdrop. The search still runs for the empty string.
		searchlistview.setVisibility(content.length() == 0?View.GONE : View.VISIBLE);
		searchContainer.setBackgroundColor(getResources().getColor(content.length() == 0 ? R.color.transhalf : R.color.white));
		if(content.length() == 0){
			emtpySearchTxt.setVisibility(View.GONE);
			searchlistview.setVisibility(View.GONE);
			searchContainer.setBackgroundColor(getResources().getColor(R.color.transhalf));
		}
		startSearchContent(content);
	}
	
	
	private void showSearchLayout() {
		searchContainer.setBackgroundColor(getResources().getColor(R.color.transhalf));
		searchContainer.setVisibility(View.VISIBLE);
		searchlistview.setVisibility(View.GONE);
		emtpySearchTxt.setVisibility(View.GONE);
		// The height is read before hideSearchBar shrinks the bar to zero.
		height = barLayout.getHeight();
		// Clearing the field fires the text watcher, which resets the search results.
		searchEdit.setText("");
		searchEdit.requestFocus();
		mInputMethodManager.showSoftInput(searchEdit, 0);
		hideSearchBar();
	}
	
	private void hideSearchLayout() {
		// Resets the search results with an empty query, but the text in the field is left as it
		// is.
		startSearchContent("");
		searchContainer.setVisibility(View.GONE);
		mInputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		showSearchBar();
	}
	
	
	/**
	 * Draws each selected customer as an avatar in the horizontal bottom strip.
	 */
	class BottomAvatarAdapter extends BaseQuickAdapter<Customer,BaseViewHolder>{

		public BottomAvatarAdapter(@LayoutRes int layoutResId,
				@Nullable List<Customer> data) {
			super(layoutResId, data);
		}

		@Override
		protected void convert(BaseViewHolder helper, Customer item) {
			DingAvatarView dav = (DingAvatarView)helper.getView(R.id.avatar);
			dav.setAvatarInfo(item.getAvatar_small(), item.getPhone_nickname(), item.getPhone_mobile());
		}
		
	}

	@Override
	public void doWhenDataCompelet(ArrayList<Customer> newData,boolean isLastPage) {
		// On the last page, load-more is stopped and disabled so the footer no longer asks for
		// more.
		if(isLastPage){
			contentlistview.setNoMore(true);
			contentlistview.loadmoreComplete();
			contentlistview.setLoadingMoreEnabled(false);
		}
		contentlistview.setVisibility(View.VISIBLE);
		// Phone mode and colleague mode use different empty views.
		contentlistview.setEmptyView(type == TYPE_PHONE?emtpyPhoneTxt:emtpyTxt);
		adapter.setUserList(newData);
		adapter.notifyDataSetChanged();
		progressbar.setVisibility(View.GONE);
		
		if(newData!=null && newData.size()>0){
			// The bottom strip appears only in multi-pick mode and only when the list is
			// non-empty.
			if(canShooseMulti){
				bottom_lay.setVisibility(View.VISIBLE);
			}
			mRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
			// The strip adapter is rebuilt on every completion over the same avatarDataList, so
			// earlier picks survive a reload; oneUserSel needs mAdapter, which exists only after a
			// non-empty load.
			mAdapter = new BottomAvatarAdapter(R.layout.item_bottom_avatar_adapter_crmv3, avatarDataList);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
			mAdapter.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View baseView, int position) {
					if(position>=0){
						Customer info = avatarDataList.get(position);
						// Tapping an avatar in the strip always deselects that customer.
						oneUserSel(false, position, info);
					}
				}
			});
		}else{
			bottom_lay.setVisibility(View.GONE);
			// With no data the whole app bar, including the search entry, is collapsed.
			hideSearchBar();
		}
	}

	@Override
	public void doWhenSearchCompelete(ArrayList<Customer> newData) {
		searchlistview.loadmoreComplete();
		// newData must be non-null here; an empty result shows the empty-search message instead of
		// the list.
		searchlistview.setVisibility(newData.isEmpty()?View.GONE : View.VISIBLE);
		emtpySearchTxt.setVisibility(newData.isEmpty()?View.VISIBLE : View.GONE);
		searchadapter.setUserList(newData);
		searchadapter.notifyDataSetChanged();
		progressbar.setVisibility(View.GONE);
	}
	
	@Override
	protected void addCustomerSuccess() {
		// After a successful add, list pages are told to reload and the selection is emptied.
		success_dialog(getString(R.string.success_add));
		sendReloadUrlBroadcast("customerlist");
		avatarDataList.clear();
	}
	
	protected void sendReloadUrlBroadcast(String url){
		// A local broadcast only reaches receivers registered through LocalBroadcastManager in
		// this app process.
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.college.approve.h5.reload").putExtra("reloadurl", url));
	}
	
	protected void hideSearchBar(){
		// Zero-size layout params collapse the bar without removing it from the layout.
		barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(0, 0));
	}
	
	protected void showSearchBar(){
		// Falls back to the search_lay_h dimension when no height was recorded.
		barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				height == 0?(int) getResources().getDimension(R.dimen.search_lay_h):height));
	}
	
	private void resultForItemClick(Customer info) {
		// Three paths: a single pick without a caller adds the one customer at once, a single pick
		// with a caller returns it as a result, and a multi pick toggles its selection.
		if(!canShooseMulti && getCallingActivity() == null){
			ArrayList<Customer> single = new ArrayList<Customer>();
			single.add(info);
			doWhenAddBtnClick(single, groupinfo);
		}else if(!canShooseMulti){
				Intent it = new Intent();
				it.putExtra("type", "phone");
				it.putExtra("name", info.getPhone_nickname());
				
				JSONArray lst = new JSONArray();
				// Phones and emails are sent as JSON array strings; a null list becomes "[]".
				if (info.getAllphone() != null) for(String phone :info.getAllphone()) lst.put(phone);
				it.putExtra("phone", lst.toString());
				
				lst = new JSONArray();
				if (info.getEmail() != null) for(String email :info.getEmail()) lst.put(email);
				it.putExtra("e_mail", lst.toString());
				
				it.putExtra("company", info.getCompany());
				it.putExtra("job", info.getJob());
				it.putExtra("address", info.getAddress());
				it.putExtra("birthday", info.getBirthday());
				it.putExtra("etc", info.getEtc());
				setResult(RESULT_OK, it);
				finish();
		}else{
			// The index is taken before toggling; it matters only on removal, where it steers the
			// strip's scroll.
			oneUserSel(!info.isSelect(), avatarDataList.indexOf(info), info);
		}
	}
	
	private void setconfirm_btn() {
		// For example, three picks show "确定(3)" on the green background and make the button
		// clickable; zero restores the disabled look.
		int len = avatarDataList!=null?avatarDataList.size():0;
		if(len > 0){
			confirm_btn.setText("确定"+"(" + len + ")");
			confirm_btn.setBackgroundResource(R.drawable.bg_green_sel);
		}else{
			confirm_btn.setText("确定");
			confirm_btn.setBackgroundResource(R.drawable.file_bg_btn_disable);
		}
		confirm_btn.setClickable(len>0 ? true : false);
	}
	
	public void oneUserSel(final boolean add,final int index,Customer selectedUser){
		log_w("sel num ="+avatarDataList.size()+", add="+add);
		// Removal goes by equals, so it drops the first matching entry.
		if(add){
			avatarDataList.add(selectedUser);
		}else{
			avatarDataList.remove(selectedUser);
		}
		
		selectedUser.setSelect(add);
		// All three adapters are refreshed because the same customer may be visible in the strip,
		// the search list and the main list.
		mAdapter.notifyDataSetChanged();
		searchadapter.notifyDataSetChanged();
		adapter.notifyDataSetChanged();
		
		// Posting lets the strip lay out its changed items before scrolling.
		mRecyclerView.post(new Runnable() {
			@Override
			public void run() {
				// Adding scrolls to the new last avatar; removing index 2 scrolls to 1, and
				// removing index 0 stays at 0.
				mRecyclerView.smoothScrollToPosition(add ? (avatarDataList.size() - 1) : (index > 0 ? index - 1: 0));
			}
		});
		
		setconfirm_btn();
	}
}

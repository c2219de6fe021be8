/*
 * Lets the user pick members of one work group from a list with a group header, a horizontal strip
 * of chosen avatars, and a confirm button that counts picks against a limit of 100. Members come
 * from the local user database for the group; when that yields nothing, a server request runs and
 * its success callback fills the same list. The member adapter reports each pick through
 * oneUserSel, which either returns at once in single mode or updates the avatar strip. A search
 * bar filters the loaded members, and confirm hands the picks back to the caller as the activity
 * result. setContentView runs before super.onCreate, and the code after it uses views and extras
 * that findView and getExras fill.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragmentActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AvatarAdapter;
import org.lanvavo.college.adapter.GroupMemselAdapter3;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

/**
 * 群成员选择列表
 */
public class SelGroupMemberActivity extends BaseFragmentActivity implements OnClickListener,MyChangeSelListener{
	private AllUserDBClient alldbClient;
	
	private View mheadview;
	private ImageView groupimg;
	private TextView groupname;

	private ProgressBar progressbar;
	private XtomListView userListView;



	private View bottom_lay;
	private ImageButton back;
	private ImageButton button_title_right;

	private View title_lay_0;
	private View title_lay_search;
	private Button search_cancel;
	private EditText exittxt;
	
	private RecyclerView mRecyclerView;
	private AvatarAdapter mAdapter;
	
	private Button confirm_btn;

	private GroupMemselAdapter3 adapter;

	private TextView text_title;

	private ArrayList<SimpleUser> userList;

	private String group_id;
	private String group_name;
	private String group_avatar;
	private String group_avatar_large;
	
	
	/**
	 * Pick limit shown in the confirm label; onCreate sets it to 100, and the member adapter is
	 * only told the limit when it is above zero.
	 */
	private int maxnum = 0;
	
	/**
	 * The same list object is given to both the avatar strip and the member adapter; fill_sellist
	 * never adds or removes entries itself, it only notifies the strip and reads the size.
	 */
	private ArrayList<SimpleUser> userselList;
	/**
	 * Ids handed to the member adapter; when the caller passes none, this defaults to a list
	 * holding only the current user's id.
	 */
	private ArrayList<String> filterUidList;

	private Group groupinfo;
	
	/**
	 * Mode 0 returns the first pick immediately, mode 1 collects several picks until confirm is
	 * pressed.
	 */
	private int list_type = 1;//单发0群发1
	
	/**
	 * Set to true by filterData while a non-empty search string is applied.
	 */
	private boolean showfilter;
	private ArrayList<SimpleUser> filterDateList;
	private String titlestr;
	private String filterUserid;

	private boolean hide_noactive;//是否隐藏未激活和已删除的人员

	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selgroupmember);
		super.onCreate(savedInstanceState);
		// With three preselected users the label reads 确定(3/100).
		maxnum = 100;
		int nownum = 0;
		if (userselList!=null) {
			nownum = userselList.size();
		}
		confirm_btn.setText("确定("+nownum+"/"+maxnum+")");
		if (mAdapter == null) {
			mAdapter = new AvatarAdapter(this,userselList);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
					false);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}
		
		String mid = getCurrentUser().getId();
		alldbClient = AllUserDBClient.get(mappContext ,mid);
		// A null or empty result from the local database falls through to the server request
		// below.
		userList = alldbClient.getGroupUers_s(mid,group_id);
		
		if (filterUidList==null) {
			filterUidList=new ArrayList<String>();
			filterUidList.add(getCurrentUser().getId());
		}
		
		if (userList==null||userList.size()==0) {
			getClientList();
		}else{
			addHeadView();
			fill_userlist();
		}
		
	    exittxt.addTextChangedListener(watcher);
	}
	/**
	 * haslist true means an avatar was inserted at position, so the strip is notified and scrolled
	 * there; false means it was removed. The count label is refreshed either way.
	 */
	private void fill_sellist(boolean haslist,int position) {
		if (mAdapter == null) {
			mAdapter = new AvatarAdapter(this,userselList);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
					false);
			mRecyclerView.setLayoutManager(linearLayoutManager);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		}else{
			if (haslist) {
				mAdapter.notifyItemInserted(position);     		// 第position个数据被插入时被调用；  
				mRecyclerView.smoothScrollToPosition(position); // 使第position个数据显示在界面上  
			}else{
				mAdapter.notifyItemRemoved(position);      		// 第position个数据被移除时被调用；
			}
		}
		int nownum = userselList.size();
		confirm_btn.setText("确定("+nownum+"/"+maxnum+")");
	}
	/**
	 * The header is inflated and added only once; later calls just refresh its image and name, so
	 * repeated loads never stack extra headers.
	 */
	private void addHeadView() {
		if (mheadview==null) {
			mheadview = LayoutInflater.from(mContext).inflate(R.layout.head_groupsel, null);
			findHeadView(mheadview);
			SetHeadinfo();
			userListView.addHeaderView(mheadview);
		}else{
			SetHeadinfo();
		}
		
	}

	private void findHeadView(View mheadview2) {
		groupimg = (ImageView) mheadview2.findViewById(R.id.groupimg);
		groupname = (TextView) mheadview2.findViewById(R.id.name);
	}


	private void SetHeadinfo() {
		loadImageround(group_avatar,R.drawable.team_image, groupimg);
		groupname.setText(group_name);
	}
	
	
	/**
	 * 填充人员列表
	 */
	private void fill_userlist() {
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE);
		
		// Indices are inserted at the front, so the list ends up in descending order; for inactive
		// members at 1 and 3 it becomes [3, 1], and removing 3 first keeps index 1 pointing at the
		// right entry.
		ArrayList<Integer> removeidlist = new ArrayList<Integer>();
		if (userList!=null&&userList.size()>0) {
			int len = userList.size();
			for (int i = 0; i < len; i++) {
				// Members whose activation flag is 0 are dropped here whatever hide_noactive says.
				if (userList.get(i).getis_activated()==0) {
					removeidlist.add(0,i);
				}
			}
			
			if (removeidlist.size()>0) {
				for (int index:removeidlist) {
					userList.remove(index);
				}
			}
		}
		
		
		// The first fill builds and configures the adapter; later fills swap in the new list and
		// redraw.
		if (adapter == null) {
			adapter = new GroupMemselAdapter3(this,userList,userListView,2);
			if (!isNull(filterUserid)) {
				adapter.setfilterUserid(filterUserid);
			}
			if (maxnum>0) {
				adapter.setMaxNum(maxnum);
			}
			adapter.sethide_noactive(hide_noactive);
			adapter.setSeledList(userselList);
			adapter.setfilterUserids(filterUidList);
			adapter.setmyuserid(getCurrentUser().getId());
			adapter.setSeledListener(this);

			ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
			adapter.setnote_names(note_names);
			userListView.setAdapter(adapter);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}

		// Ends the list view's refresh state once the data is in place.
		userListView.refreshComplete();
	}


	
	/**
	 * Request id 123 is what the success and failure callbacks match on; each returned JSON object
	 * becomes a SimpleUser.
	 */
	public void getClientList() {
		String urlstr = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token",getCurrentUser().getToken());
		params.put("workgroup_id",group_id);
		getDataFromServer(new HttpRequest(123, urlstr, params) {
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
	
	


	@Override
	protected void onDestroy() {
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
	protected void findView() {
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		bottom_lay = findViewById(R.id.bottom_lay);
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		
		back = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (ImageButton) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		
		title_lay_0 = findViewById(R.id.title_lay_0);
		title_lay_search = findViewById(R.id.title_lay_search);
		search_cancel = (Button) findViewById(R.id.search_cancel);
		exittxt = (EditText) findViewById(R.id.exittxt);
	}

	@Override
	protected void getExras() {
		// userselList defaults to an empty list so the count label and both adapters can read its
		// size.
		userselList = mIntent.getParcelableArrayListExtra("userselList");
		filterUidList = mIntent.getStringArrayListExtra("filterUidList");
		if (userselList==null) {
			userselList = new ArrayList<SimpleUser>();
		}
		group_name = mIntent.getStringExtra("group_name");
		group_avatar = mIntent.getStringExtra("group_avatar");
		group_avatar_large = mIntent.getStringExtra("group_avatar_large");
		
		filterUserid = mIntent.getStringExtra("filterUserid");
		hide_noactive = mIntent.getBooleanExtra("hide_noactive", false);
		list_type = mIntent.getIntExtra("choosetype", 1);//单发0群发1
		titlestr = mIntent.getStringExtra("titlestr");
		
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		// A Group extra takes precedence and overrides the name and avatar extras read above;
		// otherwise the id comes from its own extra.
		if (groupinfo!=null) {
			group_id = groupinfo.getGroup_id();
			group_name = groupinfo.getNickname();
			group_avatar = groupinfo.getgroup_avatar();
			group_avatar_large = groupinfo.getgroup_avatar_large();
		}else{
			group_id = mIntent.getStringExtra("group_id");
		}
	}

	@Override
	protected void setListener() {
		
		back.setImageResource(R.drawable.back_white_s);
		back.setOnClickListener(this);

		button_title_right.setImageResource(R.drawable.title_search);
		button_title_right.setOnClickListener(this);

		confirm_btn.setOnClickListener(this);
		search_cancel.setOnClickListener(this);
		
		// Single mode hides the bottom bar, since a pick already returns to the caller.
		bottom_lay.setVisibility(list_type==0?View.GONE:View.VISIBLE);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			onKeyBack();
			break;
		case R.id.button_title_right:
			gotosearch();
			break;
		case R.id.confirm_btn:
			confirm_back();
			break;
		case R.id.search_cancel:
			cancelsearch();
			break;
		default:
			break;
		}
	}

	private void confirm_back() {
		// Mode 0 returns the first picked user under seluser and mode 1 the whole list under
		// add_users; any other mode still returns RESULT_OK with an empty intent.
		Intent intent = new Intent();
		switch (list_type) {
		case 0:
			intent.putExtra("seluser", userselList.get(0));
			break;

		case 1:
			intent.putParcelableArrayListExtra("add_users", userselList);
			break;
		default:
			break;
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	private void gotosearch() {
		title_lay_0.setVisibility(View.GONE);
		title_lay_search.setVisibility(View.VISIBLE);
		
		// Clearing the text fires the watcher, and an empty query makes filterData show the full
		// list again.
		exittxt.setText("");
	}

	private void cancelsearch() {
		title_lay_0.setVisibility(View.VISIBLE);
		title_lay_search.setVisibility(View.GONE);
		mInputMethodManager.hideSoftInputFromWindow(exittxt.getWindowToken(), 0);
		
		// Puts the unfiltered list back in the adapter; the search text itself is left as it was.
		if (adapter!=null) {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest, BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 123: // 获取成员
			// The server list replaces whatever the local lookup returned, then goes through the
			// same header and fill path as local data.
			userList = ((MResult<SimpleUser>) (baseResult)).getObjects();
			addHeadView();
			fill_userlist();
			
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest, BaseResult baseResult) {
		switch (httpRequest.getId()) {
		case 123:
			// On failure only the server's message is shown; the list stays hidden behind the
			// progress bar.
			ToastUtils.showLongToast(mappContext , baseResult.getMsg());
			break;

		default:
			break;
		}
	}

	@Override
	public void allUsersel(Group group) {
		
	}

	@Override
	public void oneUserSel(boolean haslist, int position) {
		// In single mode the first pick ends the screen straight away.
		if (list_type==0) {
			confirm_back();
		}else{
			fill_sellist(haslist,position);
		}
	}
	
	/**
	 * A member matches when the query occurs in the nickname (case-sensitive) or when the
	 * lower-cased index starts with the lower-cased query, so "Zh" matches an index of "zhang". An
	 * empty query shows the whole list, and with no loaded members the adapter is left untouched.
	 */
	private void filterData(String filterStr) {

		filterDateList = new ArrayList<SimpleUser>();

		filterDateList.clear();
		if (userList!=null&&userList.size()!=0) {
			if (TextUtils.isEmpty(filterStr)) {
				// Shares the full list object rather than copying it, so the adapter shows exactly
				// the loaded members.
				filterDateList = userList;
				showfilter = false;
			} else {
				for (SimpleUser user : userList) {
					String name = user.getNickname();
					String index = user.getCharindex().toLowerCase();
					if (name.indexOf(filterStr) != -1 || index.startsWith(filterStr.toString().toLowerCase())) {
						filterDateList.add(user);
					}
				}
				showfilter = true;
			}

			if (adapter!=null) {
				adapter.setList(filterDateList);
				adapter.notifyDataSetChanged();
			}
		}else{
			showfilter = false;
		}
	}
	
	/**
	 * Every edit to the search box refilters at once; the other two callbacks do nothing.
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}

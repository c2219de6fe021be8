/*
 * Lets the user pick members of one group or department. After a short delay it requests the
 * member list from the server; in sign-rule or export mode it first fetches each member's sign-in
 * schedules so rows can be labelled. Members are then filtered, sorted and shown in an
 * XRecyclerView through a selection adapter. Selection lives in userselList, the list handed in by
 * setseled_list, which the select-all label, the delete listener and the adapters all read or
 * change in place. Row picks are forwarded to the host activity through MyGroupSelListener, and a
 * slide-in search overlay filters the loaded members.
 */
package org.lanvavo.college.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SelMemberFragmentActivity;
import org.lanvavo.college.adapter.GroupMemselRecyclerAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SignGroup;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;
import org.lanvavo.college.interface2.MyGroupSelListener;
import org.lanvavo.college.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.LoadAnimationUtils;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class GroupMemSelFragment extends BaseFragment implements MyChangeSelListener {

	private Group groupinfo;
	private ImageButton back, searchbtn;
	private XRecyclerView mrecyclerView;
	private GroupMemselRecyclerAdapter adapter,adapter_search;
	/**
	 * userList holds the members shown in the main list. userselList is the caller's selection
	 * list, shared by reference with both adapters. filterDateList holds the current search
	 * matches, or is the very same object as userList when the query is empty.
	 */
	private ArrayList<SimpleUser> userList,userselList,filterDateList;
	private TextView title, emptyView,text_right;
	/**
	 * choiceType and list_type are passed unchanged to each adapter. maxnum is forwarded only when
	 * it is positive, so 0 leaves the adapter's own setting untouched.
	 */
	private int choiceType = 0, list_type = 0,maxnum;
	/**
	 * Per-member schedule summaries parsed from the request with id 367, used to give rows a
	 * schedule name and count.
	 */
	ArrayList<SignGroup> signGroups;
	private boolean creat_team = false, showfilter = false,fromSetSignRule,hide_noactive,groupexport;
	
	protected InputMethodManager mInputMethodManager;
	private View search_lay, mainLayout,search_layout2,search_cancel;
	private EditText exittxt;
	/**
	 * Client ids removed from the loaded list before it is shown.
	 */
	private ArrayList<String> filterUidList;
	/**
	 * When non-empty, only members whose client id is in this list are kept.
	 */
	private ArrayList<String> canchooselist;
	private ArrayList<String> haved_ids;
	/**
	 * Member list used instead of a server load in export mode.
	 */
	private ArrayList<SimpleUser> signGroupUsers;

	private RecyclerView search_list;

	private CoordinatorLayout coordonator ;
	private MyGroupSelListener myListener;
	private String filter_sel_str;
	private View tiplayout;
	private ImageView tipimg;
	private TextView tiptext;
	private ProgressBar progressbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// title is dereferenced just below and is assigned only in findView, so the view lookup
		// must already have run during super.onCreate, with this layout in place.
		setContentView(R.layout.activity_groupchatsel_sea);
		super.onCreate(savedInstanceState);
		// The load is posted 300 ms later, so it runs after the rest of onCreate, including the
		// creation of userList below, which the export path clears and refills.
		title.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Sign-rule and export modes need the schedule request first. Its handler then
				// loads members in sign-rule mode or uses signGroupUsers in export mode.
				if (fromSetSignRule||groupexport)
					getScheludeList(groupinfo.getGroup_id());
				else
					getClientList();
			}
		}, 300);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(layoutManager);
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity());
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		search_list.setLayoutManager(layoutManager2);
		
		exittxt.clearFocus();
		// Starting empty list. callBackForServerSucess replaces it with the server result, but the
		// export path fills this same instance in place.
		userList = new ArrayList<SimpleUser>();
	}

	public void setCanChooseUserlist(ArrayList<String> canchooselist) {
		this.canchooselist = canchooselist;
	}
	
	public void setseled_list(ArrayList<SimpleUser> seled_list) {
		this.userselList = seled_list;
	}
	
	public void setSignGroupLUserist(ArrayList<SimpleUser> SignGroupLUserist){
		this.signGroupUsers = SignGroupLUserist ;
	}
	
	public void sethaved_ids(ArrayList<String> haved_ids) {
		this.haved_ids = haved_ids;
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The host activity must implement MyGroupSelListener; otherwise this cast throws
		// ClassCastException at attach time.
		myListener = (MyGroupSelListener)activity ;
		mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		initBroadCast();
		// Registers deleteListener, so selection changes made outside this fragment are copied
		// into userselList.
		setDeleteListener(deleteListener);
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onDestroy() {
		log_w("GroupMemSelFragment -- onDestroy");
		super.onDestroy();
		
		
	}

	private void getDBList() {
		LoadDBTask loadDBTask = new LoadDBTask();
		loadDBTask.execute();
	}

	private void saveDBList() {
		SaveDBTask saveDBTask = new SaveDBTask();
		saveDBTask.execute();
	}

	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... p) {
			if (!loading) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			loading = false;
			getDBList_done();
		}

	}

	private class SaveDBTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... p) {
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
		}

	}

	private void getDBList_done() {
	}

	// 向服务器请求签到人群组列表
	private void getScheludeList(String group_id){
		// Responses with id 367 are handled in callBackForServerData, which parses the raw string
		// itself instead of using the BaseResult built below.
		String url = addWebSignService("settings/schedule/participantScheduleList") ;
		HashMap<String, String> params = BaseUtil.setSignCommonData(new HashMap<String, String>(), "settings/schedule/participantScheduleList");
		// The group id is sent as team_id.
		params.put("team_id", group_id);
		HttpRequest schedulHttpRequest = new HttpRequest(367, url, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {

					@Override
					public BaseResult parse(JSONObject json)
							throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		
		getDataFromServer(schedulHttpRequest);
	}
	// 获取群组成员或部门成员
	public void getClientList() {
		// Id 123 routes this response to callBackForServerSucess, callBackForServerFailed or
		// callBackForGetDataFailed. Each element of the result is parsed into a SimpleUser.
		String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		HttpRequest testHttpGetTabRequest = new HttpRequest(123, url, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<SimpleUser>(json) {

					@Override
					public SimpleUser parse(JSONObject json)
							throws RequestException {
						return new SimpleUser(json);
					}
				};
			}
		};
		getDataFromServer(testHttpGetTabRequest);
	}
	
	/**
	 * Shows the current userList. It ends the loading indicators, handles an empty list, reorders
	 * ungrouped members for type-2 groups, then builds the main adapter once or swaps in the new
	 * list.
	 */
	private void filllist() {
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE);
		mrecyclerView.refreshComplete();
		if(this.userList == null || this.userList.size() == 0){
			text_right.setVisibility(View.INVISIBLE);
			// The tip stored under tipofnoperson is used only once: it is cleared right after it
			// is shown, so later empty loads do not show it again.
			String tiptext_user = Prefs.getString(mappContext, "tipofnoperson");
			if(!isNull(tiptext_user)){
				tiplayout.setVisibility(View.VISIBLE);
				coordonator.setVisibility(View.GONE);
				tiptext.setText("没有"+tiptext_user+"可选了");
				Prefs.putString(mappContext, "tipofnoperson", "");
				// 没人可选了，隐藏底部已选成员
				FragmentActivity activity = getActivity();
				if (activity instanceof SelMemberFragmentActivity) {
					SelMemberFragmentActivity mSelMemberFragmentActivity = (SelMemberFragmentActivity) activity;
					mSelMemberFragmentActivity.setBottom_layGone();
				}
			}
		}
		if(groupinfo.getGroup_type()==2){//未分组显示
			setUngroupMembers(userList);
		}
		// All configuration is applied only when the adapter is first created: filters, max count,
		// selection list, listener, note names and total size. Later calls only replace the list,
		// so setAllUserSize keeps the size from the first load.
		if (adapter == null) {
			adapter = new GroupMemselRecyclerAdapter(this, userList, groupinfo, list_type, choiceType);
			
			if(filterUidList != null)
				adapter.setfilterUserid(filterUidList);
			if(!isNull(filter_sel_str))
				adapter.setfilter_sel_str(filter_sel_str);
			if(haved_ids != null)
				adapter.setHavedUserId(haved_ids);
			if(maxnum > 0)
				adapter.setMaxNum(maxnum);
			adapter.sethide_noactive(hide_noactive);
			adapter.setSeledList(userselList);
			adapter.setcreat_team(creat_team);
			adapter.setmyuserid(getUser().getId());
			adapter.setSeledListener(this);
			adapter.setAllUserSize(userList.size());
			ArrayList<NoteName> names = getApplicationContext().getnote_names();
			adapter.setnote_names(names);
			mrecyclerView.setAdapter(adapter);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Puts ungrouped members first. Members with leader_flag 0 whose client id is not among the
	 * database's member ids go to a front block; every other member follows in its original order.
	 */
	private void setUngroupMembers(ArrayList<SimpleUser> userList){
		ArrayList<Group> grouplist = GroupListDBClient.get(mappContext).selectCompanyChildDepartment(getUser().getId(), groupinfo.getGroup_id());
		AllUserDBClient db = AllUserDBClient.get(mappContext,getUser().getId());
		ArrayList<String> groupUsers;
		if(grouplist != null && grouplist.size()>0 ){//公司下面有部门 ：未分组
			groupUsers = db.getCompanyUersList(getUser().getId(),grouplist);
		}else{//直接显示群组成员：都是未分组成员
			groupUsers = db.getGroupUers_uid(getUser().getId(), groupinfo.getGroup_id());
		}
		if(userList != null){ //未分组的成员排在前面
			boolean isfind ;
			ArrayList<SimpleUser> removeuserList = new ArrayList<SimpleUser>() ;
			ArrayList<SimpleUser> leftuserlist = new ArrayList<SimpleUser>() ;
			leftuserlist.addAll(userList);
			// Only members with leader_flag 0 are checked; all others stay in the second block.
			for(SimpleUser user:userList){
				if(user.getLeader_flag() == 0){
					isfind = false ;
					for(String uid: groupUsers){
						if(user.getClient_id().equals(uid)){
							isfind = true;
							// Removing the matched id makes a repeated id match only one member
							// each. The break right after stops the for-each before it goes on
							// over the changed list.
							groupUsers.remove(uid);
							break;
						}
					}
					if(!isfind){
						removeuserList.add(user);
						leftuserlist.remove(user) ;
					}
				}
				
			}
			// Example: members A, B and C all have leader_flag 0, and the database ids contain
			// only B. The front block is A, C, the rest is B, and the result is A, C, B.
			userList.clear();
			userList.addAll(removeuserList);
			userList.addAll(leftuserlist);
			if(!removeuserList.isEmpty())
				userList.get(removeuserList.size()-1).setback("ungroupbottom");
			if(!leftuserlist.isEmpty())
				userList.get(removeuserList.size()).setback("line");
		}
	}
	
	@Override
	public void callBackForServerData(HttpRequest request, String string) {
		// For each data entry, a member with no schedules gets an empty name and count 0.
		// Otherwise it gets the first schedule's name and the total number of schedules.
		if (request.getId() == 367) {
			this.signGroups = new ArrayList<SignGroup>();
			try {
				JSONObject json = new JSONObject(string);
				JSONArray data = json.getJSONArray("data");
				for(int i = 0; i < data.length(); i++){
					JSONObject jsonObject = data.getJSONObject(i);
					String user_id = jsonObject.getString("user_id");
					JSONArray schedules = jsonObject.getJSONArray("schedules");
					if(schedules==null||schedules.length()==0){
						SignGroup signGroup = new SignGroup(user_id, "", 0);
						signGroups.add(signGroup);
					}else {
						String scheduleNmae = (String) schedules.get(0);
						SignGroup signGroup = new SignGroup(user_id, scheduleNmae, schedules.length());
						signGroups.add(signGroup);
					}
				}
			} catch (JSONException e) {
				// On a JSONException, signGroups keeps the entries parsed before the bad one, and
				// the flow below still runs.
				e.printStackTrace();
			}
			if (this.fromSetSignRule) {
				// The member list is requested only now, so that callBackForServerSucess finds
				// signGroups already filled when it labels the rows.
				getClientList();
			}
			if (this.groupexport) {
				// Pull refresh is turned off because the list here comes from signGroupUsers,
				// while the refresh listener calls getClientList.
				mrecyclerView.setPullRefreshEnabled(false);
				//标记标记人所在群组名称
				if (signGroupUsers != null) {
					// If signGroupUsers is null, the list created in onCreate is left as it is.
					userList.clear();
					userList.addAll(signGroupUsers);
				}
				sortlist();
				exittxt.setText("");
				// Example: a sign group for user u7 with 3 schedules sets every row whose client
				// id is u7 to that first schedule name and to att_num 等3个. A count of 1 sets only
				// the name.
				for (int i = 0; i < this.signGroups.size(); i++) {
					SignGroup t = this.signGroups.get(i);
					String user_i = t.getUser_id();
					for (int j = 0; j < this.userList.size(); j++) {
						SimpleUser k = this.userList.get(j);
						if (user_i.equals(k.getClient_id())) {
							k.setAtt_name(t.getSignname());
							if (t.getGroupnum() > 1) {
								k.setAtt_num("等" + t.getGroupnum()
										+ "个");
							}

						}
					}
					// This label update sits inside the loop over sign groups. Its result depends
					// only on the list sizes, so repeating it changes nothing, but with no sign
					// groups the label is not set here.
					this.text_right.setVisibility(View.VISIBLE);
					if (this.userselList != null) {

						// Equal sizes are read as everything selected. For example, 12 members and
						// 12 selected shows 取消全选 (deselect all); any other count shows 全选 (select
						// all).
						if (this.userList.size() == this.userselList.size()) {
							this.text_right.setText("取消全选");
							this.text_right
									.setTextColor(Color.parseColor("#888888"));
						} else {
							this.text_right.setText("全选");
							this.text_right
									.setTextColor(Color.parseColor("#2DC4B9"));
						}
					} else {
						this.text_right.setText("全选");
						this.text_right.setTextColor(Color.parseColor("#2DC4B9"));
					}
					
				}
				filllist();
			}
			
		}
		

	}

			
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult mBaseResult) {
		switch (request.getId()) {

		case 123:
			// Replaces userList with the server result, so the list created in onCreate is no
			// longer used on this path.
			this.userList = ((MResult<SimpleUser>) mBaseResult)
					.getObjects();
			// Order matters: filtered ids are dropped, then the list is narrowed to canchooselist,
			// then sorted, so initials are computed only for members that remain.
			resortUserList();
			if (canchooselist != null && canchooselist.size() != 0)
			{
				resetUserList();
			}
			sortlist();
			// Setting the text fires the watcher, which runs filterData over the new list.
			exittxt.setText("");
			if (this.fromSetSignRule) {
				// 标记标记人所在群组名称
				for (int i = 0; this.signGroups != null && i < this.signGroups.size(); i++) {
					SignGroup t = this.signGroups.get(i);
					String user_i = t.getUser_id();
					for (int j = 0; j < this.userList.size(); j++) {
						SimpleUser k = this.userList.get(j);
						if (user_i.equals(k.getClient_id())) {
							k.setAtt_name(t.getSignname());
							if (t.getGroupnum() > 1) {
								k.setAtt_num("等" + t.getGroupnum()
										+ "个");
							}

						}
					}
				}
				this.text_right.setVisibility(View.VISIBLE);
				if (this.userselList != null) {

					if (this.userList.size() == this.userselList.size()) {
						this.text_right.setText("取消全选");
						this.text_right
								.setTextColor(Color.parseColor("#888888"));
					} else {
						this.text_right.setText("全选");
						this.text_right
								.setTextColor(Color.parseColor("#2DC4B9"));
					}
				} else {
					this.text_right.setText("全选");
					this.text_right.setTextColor(Color.parseColor("#2DC4B9"));
				}
			}
			filllist();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 123:
			// For error code 172 with a stored tip, the tip replaces the list and the host's
			// bottom bar is hidden, as in filllist.
			if(result.getError_code() == 172){
				String tiptext_user = Prefs.getString(mappContext, "tipofnoperson");
				if(!isNull(tiptext_user)){
					tiplayout.setVisibility(View.VISIBLE);
					coordonator.setVisibility(View.GONE);
					tiptext.setText("没有"+tiptext_user+"可选了");
					Prefs.putString(mappContext, "tipofnoperson", "");
				}else{
					ToastUtils.showLongToast(mappContext, result.getMsg());
					// Without a stored tip, the toast is shown and break leaves the switch, so the
					// bottom bar stays visible.
					break;
				}
				
				// 没人可选了，隐藏底部已选成员
				FragmentActivity activity = getActivity();
				if (activity instanceof SelMemberFragmentActivity) {
					SelMemberFragmentActivity mSelMemberFragmentActivity = (SelMemberFragmentActivity) activity;
					mSelMemberFragmentActivity.setBottom_layGone();
				}
			}else{
				ToastUtils.showLongToast(mappContext, result.getMsg());
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorCode, int code) {
		super.callBackForGetDataFailed(errorCode, code);

		switch (code) {
		case 123:
			getDBList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress) ;
		mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
		title = (TextView) rootView.findViewById(R.id.title);
		emptyView = (TextView) rootView.findViewById(R.id.emptytxt);
		search_lay = rootView.findViewById(R.id.search_lay);
		back = (ImageButton) rootView.findViewById(R.id.button_title_left);
		searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
		text_right = (TextView) rootView.findViewById(R.id.text_right);
		mainLayout = rootView.findViewById(R.id.mainLayout);
		search_layout2 = rootView.findViewById(R.id.search_layout2);
		exittxt = (EditText) rootView.findViewById(R.id.exittxt);
		search_list = (RecyclerView) rootView.findViewById(R.id.search_list);
		search_cancel = rootView.findViewById(R.id.search_cancel);
		coordonator = (CoordinatorLayout) rootView.findViewById(R.id.coordonator);
		
		tiplayout = rootView.findViewById(R.id.tiplayout);
		tipimg = (ImageView) rootView.findViewById(R.id.tipimg);
		tiptext = (TextView) rootView.findViewById(R.id.tiptext);
		
	}

	@Override
	protected void setListener() {
		// The arguments must carry groupinfo: the title is read from it below, and every request
		// and adapter uses it.
		if (getArguments() != null) {
			groupinfo = getArguments().getParcelable("groupinfo");
			list_type = getArguments().getInt("list_type", 0);
			// When arguments exist, a missing choiceType becomes 2, while the field itself starts
			// at 0.
			choiceType = getArguments().getInt("choiceType", 2);
			creat_team = getArguments().getBoolean("creat_team", false);
			hide_noactive = getArguments().getBoolean("hide_noactive",false);
			filterUidList = getArguments().getStringArrayList("filterUidList");
			filter_sel_str = getArguments().getString("filter_sel_str") ;
			maxnum = getArguments().getInt("maxnum",0);
			this.fromSetSignRule = getArguments().getBoolean("fromSetSignRule", false);
			this.groupexport = getArguments().getBoolean("groupexport", false);
		}
		text_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text itself is the toggle state. 全选 selects every loaded member; any
				// other text clears the selection. userselList must be non-null and the adapter
				// must exist before this is tapped.
				if (text_right.getText().toString().equals("全选")) {
					text_right.setText("取消全选");
					text_right.setTextColor(Color.parseColor("#888888"));
					// The selection is changed in place, so the host and both adapters, which hold
					// the same list, all see it.
					userselList.clear();
					userselList.addAll(userList);

				} else {
					text_right.setText("全选");
					text_right.setTextColor(Color.parseColor("#2DC4B9"));
					userselList.clear();
				}
				Activity activity = getActivity();
				if (activity instanceof SelMemberFragmentActivity) {
					SelMemberFragmentActivity mSelMemberFragmentActivity = (SelMemberFragmentActivity)activity;
					mSelMemberFragmentActivity.fill_list(userselList);
				}
				adapter.setList(userList);
				adapter.setSeledList(userselList);
				adapter.notifyDataSetChanged();
				
			}
		});
		
		// 用 short_name 作为显示的群组名称
		String short_name = groupinfo.getShort_name();
		if (isNull(short_name)) {
			title.setText(groupinfo.getNickname());
		} else {
			title.setText(short_name);
		}
		search_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Taps are ignored while a transition animation runs, so opening and closing the
				// overlay cannot overlap.
				if (LoadAnimationUtils.isAnimatinFinish()) {
					hideInputMethod();
					// Clearing the text triggers filterData with an empty query, which hides the
					// search results.
					exittxt.setText("");
					Animation LeftOutAnim = LoadAnimationUtils.getInstance(getActivity()).getLeftInAnimation();
					mainLayout.startAnimation(LeftOutAnim);
					search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
					// The overlay is hidden only after 300 ms, so its exit animation can play
					// first.
					search_layout2.postDelayed(new Runnable() {
						@Override
						public void run() {
							search_layout2.setVisibility(View.GONE);
						}
					}, 300);
					if(adapter != null ) adapter.notifyDataSetChanged();
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Activity activity = getActivity();
				if (activity instanceof  SelMemberFragmentActivity) {
					SelMemberFragmentActivity mSelMemberFragmentActivity = (SelMemberFragmentActivity)activity;
					// If the host reports a group, the whole host is finished. Otherwise
					// popBackStack with a null name and POP_BACK_STACK_INCLUSIVE pops every
					// back-stack entry. A host of any other type ignores the tap.
					if (mSelMemberFragmentActivity.hasGroup())
					{
						mSelMemberFragmentActivity.myfinish();
					}
					else
					{
						getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
					}
				}

			}
		});
		mrecyclerView.setLoadingMoreEnabled(false);
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoadAnimationUtils.isAnimatinFinish()) {
					search_layout2.setVisibility(View.VISIBLE);
					Animation LeftOutAnim = LoadAnimationUtils.getInstance(getActivity()).getLeftOutAnimation();
					mainLayout.startAnimation(LeftOutAnim);
					search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_in));
					// Focus and the keyboard wait 300 ms, the same delay used for the other
					// overlay transitions.
					search_lay.postDelayed(new Runnable() {
						@Override
						public void run() {
							exittxt.requestFocus();
							mInputMethodManager.showSoftInput(exittxt, 0) ;
						}
					}, 300);
				}
			}
		});
		
		mrecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Pull refresh always reloads through getClientList, without requesting schedules
				// again.
				progressbar.setVisibility(View.VISIBLE);
				getClientList();
			}

			@Override
			public void onLoadMore() {
			}
		});

		exittxt.setHint("姓名/手机号/瞄瞄号");
		exittxt.addTextChangedListener(this.watcher);
		
		// Returning true consumes every touch on the overlay, so none reach the list beneath it.
		search_layout2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		 });
	}

	/**
	 * status_color must be a string Color.parseColor accepts, such as #888888; otherwise it throws
	 * IllegalArgumentException.
	 */
	public void setTextRightStatus(String status_txt,String status_color){
		text_right.setText(status_txt);
		text_right.setTextColor(Color.parseColor(status_color));
	}
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// The filter runs again on every edit, including programmatic setText calls.
			filterData(s.toString());
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		default:
			break;
		}

	}

	private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {
		@Override
		public void onUserChange(ArrayList<SimpleUser> models) {
			// The list is copied into rather than replaced, which keeps it shared with the
			// adapters and the host. Nothing happens when no selection list was set.
			if (userselList != null) {
				userselList.clear();
				userselList.addAll(models);
			}

			if (adapter != null)
				adapter.notifyDataSetChanged();
			if(adapter_search != null) adapter_search.notifyDataSetChanged();
		}

	};
	@Override
	public void allUsersel(Group group) {
		// Adapter selection callbacks are passed straight to the host activity.
		myListener.allselGroup(group);
	}
	
	@Override
	public void oneUserSel(boolean isAdd, int user_position) {

		myListener.oneUserSel(isAdd, user_position);
	}

	/**
	 * Filters userList for the search overlay. An empty query reuses userList itself and hides the
	 * results. Otherwise a member matches on note name, nickname, initials, mobile or user code.
	 */
	private void filterData(String query) {
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList == null || userList.size() == 0) {
			showfilter = false;
		} else {
			if (TextUtils.isEmpty(query)) {
				filterDateList = userList;
				emptyView.setText("");
				showfilter = false;
				search_list.setVisibility(View.INVISIBLE);

			} else {
				emptyView.setText(R.string.nosearch_content);
				for (SimpleUser user : userList) {
					String name = user.getNickname();
					// Initials are lower-cased, and startsWith lower-cases the query too. So a
					// member with initials Z matches the query Z through startsWith, even though
					// the case-sensitive contains check fails.
					String charindex = user.getCharindex().toLowerCase();
					String note_name = user.getnote_nickname();
					// A note-name match is checked first; the remaining fields are tried only when
					// it fails.
					if (note_name != null && note_name.contains(query)) {
						filterDateList.add(user);
					} else if (name.contains(query) || charindex.contains(query) || name.indexOf(query.toString()) != -1 ||
							charindex.startsWith(query.toString().toLowerCase())
							||(!isNull(user.getmobile()) && user.getmobile().contains(query))
							||(!isNull(user.getusercode()) && user.getusercode().contains(query))) {
						filterDateList.add(user);
					}
				}
				showfilter = true;
				search_list.setVisibility(View.VISIBLE);
			}

			// The empty text and the white background appear only when nothing matches.
			if (filterDateList != null && filterDateList.size() > 0) {
				emptyView.setVisibility(View.GONE);
				search_layout2.setBackgroundResource(R.color.background);
			} else {
				emptyView.setVisibility(View.VISIBLE);
				search_layout2.setBackgroundResource(R.drawable.white);
			}
			// The search adapter is built on the first filter call with the same settings as the
			// main one. Later calls refresh its selection, total size and list.
			if (adapter_search != null) {
				adapter_search.setAllUserSize(userList.size());
				adapter_search.setSeledList(userselList);
				adapter_search.setList(filterDateList);
				adapter_search.notifyDataSetChanged();
			} else {
				
				adapter_search = new GroupMemselRecyclerAdapter(this, filterDateList, groupinfo, list_type,choiceType);
				if(filterUidList != null)
					adapter_search.setfilterUserid(filterUidList);
				if(!isNull(filter_sel_str))
					adapter_search.setfilter_sel_str(filter_sel_str);
				if(haved_ids != null)
					adapter_search.setHavedUserId(haved_ids);
				if(maxnum > 0)
					adapter_search.setMaxNum(maxnum);
				adapter_search.sethide_noactive(hide_noactive);
				adapter_search.setSeledList(userselList);
				adapter_search.setcreat_team(creat_team);
				adapter_search.setmyuserid(getUser().getId());
				adapter_search.setSeledListener(this);
				adapter_search.setAllUserSize(userList.size());
				ArrayList<NoteName> names = getApplicationContext().getnote_names();
				adapter_search.setnote_names(names);
				search_list.setAdapter(adapter_search);
			}

		}
	}

	private void resortUserList() {
		// 过滤 filter_client_id
		if(userList != null){
			ArrayList<SimpleUser> filter_users = new ArrayList<SimpleUser>();
			filter_users.addAll(userList);
			// The loop walks a copy, so removing from userList does not throw
			// ConcurrentModificationException.
			for(SimpleUser user:filter_users){
				if(filterUidList !=null && filterUidList.contains(user.getClient_id())){
					userList.remove(user);
				}
			}
		}
	}
	
	private void resetUserList() {
		if(userList != null){
			// Keeps only members allowed by canchooselist, in their original order.
			ArrayList<SimpleUser> seledList = new ArrayList<SimpleUser>();
			for(SimpleUser mSimpleUser : userList){
				if(canchooselist != null && canchooselist.contains(mSimpleUser.getClient_id())){
					seledList.add(mSimpleUser);
				}
			}
			userList.clear();
			userList.addAll(seledList);
		}
	}

	private void sortlist() {
		// Lists with fewer than two members are neither sorted nor given initials. Initials come
		// from the note name when set, otherwise from the nickname.
		if (userList != null && userList.size() >= 2) {
			String name;
			for(SimpleUser user : userList){
				name = user.getnote_nickname() ;
				if(isNull(name)) {
					name = user.getNickname();
				}
				user.setCharindex(BaseUtil.getLetter(name));
			}
			Collections.sort(userList, new Comparator<SimpleUser>() {
				@Override
				public int compare(SimpleUser arg0, SimpleUser arg1) {
					String cha = arg1.getCharindex();
					String cha0 = arg0.getCharindex();
					if (cha.compareTo(cha0) > 0) {
						return -1;
					} else if (cha.compareTo(cha0) < 0) {
						return 1;
					} else {
						return 0;
					}
				}
			});

		}
	}

	private void hideInputMethod() {
		View view = getActivity().getWindow().peekDecorView();
		// peekDecorView returns null before the window's decor exists, and then there is no
		// keyboard to hide.
		if (view != null) {
			InputMethodManager inputmanger = mInputMethodManager;
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public boolean onBackPressed() {
		// While the search overlay is open, back closes it the same way the cancel button does,
		// but without the animation check.
		if (search_layout2.getVisibility() == View.VISIBLE) {
			hideInputMethod();
			exittxt.setText("");
			Animation LeftOutAnim = LoadAnimationUtils.getInstance(getActivity()).getLeftInAnimation();
			mainLayout.startAnimation(LeftOutAnim);
			search_layout2.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.right_out));
			search_layout2.postDelayed(new Runnable() {
				@Override
				public void run() {
					search_layout2.setVisibility(View.GONE);
				}
			}, 300);
			if (adapter != null)
				adapter.notifyDataSetChanged();
			// True tells the caller the back press is handled.
			return true;
		} else {
			Activity activity = getActivity();
			if (activity instanceof SelMemberFragmentActivity) {
				SelMemberFragmentActivity mSelMemberFragmentActivity= (SelMemberFragmentActivity)activity;
				if (mSelMemberFragmentActivity.hasGroup())
				{
					mSelMemberFragmentActivity.myfinish();
					return true;
				}
			}
		// False lets the caller apply its default back behaviour.
		return false;
		}
	}
	
	/**
	 * Lets the host point both adapters at a new selection list and redraw them.
	 */
	public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userList_sel){
		if (adapter != null) {
			adapter.setSeledList(userList_sel);
			adapter.notifyDataSetChanged();
		}
		if (adapter_search != null) {
			adapter_search.setSeledList(userList_sel);
			adapter_search.notifyDataSetChanged();
		}
	}
}

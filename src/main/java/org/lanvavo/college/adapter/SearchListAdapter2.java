/*
 * Backs a search result list with three bands of rows: up to three matched chat conversations
 * first, then matched groups, then matched contacts. getCount adds three size fields that the
 * setters keep in step with their lists. getItemViewType maps a position to a band, and getView
 * binds a recycled row of that type through a ViewHolder stored under R.id.TAG. setgroupList
 * splits groups into company, department and team lists, which getView walks in that order, with a
 * header on each section's first row. Clicks go to the listener from setClickListener when set,
 * else to built-in handlers that open chats or search details.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.MoreChattingRecordsActivity;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.activity.SealSearchChattingDetailActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SealSearchConversationResult;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.rongIM.utils.CommonUtils;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ShowUserAvatarUtil;
import org.lanvavo.college.view.DingAvatarView;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

/**
 * mContext comes from BaseListAdapter. The constructor casts the passed Context to Activity, so it
 * must be one.
 */
public class SearchListAdapter2 extends BaseListAdapter{
	private ArrayList<OneUser> userList;
	private ArrayList<Group> groupList;
	/**
	 * Sub-lists of groupList split by group type. setgroupList clears and refills them. getView
	 * indexes them in company, department, team order.
	 */
	private ArrayList<Group> teamList=new ArrayList<Group>();
	private ArrayList<Group> departmentList=new ArrayList<Group>();
	private ArrayList<Group> companylist=new ArrayList<Group>();
	/**
	 * Converted conversation matches. Only the first three become rows; the more link passes on
	 * the full list.
	 */
	private List<SealSearchConversationResult> mSearchConversationResultsList = new ArrayList<SealSearchConversationResult>();
	private Activity mActivity;
	private XtomListView mListView;
	/**
	 * options is used for contact avatars and options2 for non-company group avatars. The two
	 * differ only in their placeholder drawable.
	 */
	DisplayImageOptions options;
	DisplayImageOptions options2;
	/**
	 * Row counts of the three bands; getCount is their sum. conversationResultssize is capped at 3
	 * by setConversationList.
	 */
	private int lianxisize = 0;
	private int groupsize = 0;
	private int conversationResultssize = 0;

	/**
	 * Expects the clicked view's tag to be a OneUser. Opens the dialer prefilled with its mobile
	 * number through ACTION_DIAL, which shows the number without placing the call.
	 */
	private View.OnClickListener callclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser userInfo = (OneUser) v.getTag();
			String phoneNum = userInfo.getmobile();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
			mContext.startActivity(intent);
		}
	};

	private View.OnClickListener chatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser userInfo = (OneUser)v.getTag();
			String userId = userInfo.getUid();
			Conversation.ConversationType conversationType=Conversation.ConversationType.PRIVATE;
			Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
					.appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
					.appendQueryParameter("targetId", userId).appendQueryParameter("title", userInfo.getNickname())
					.build();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Same URI scheme as chatclicklistener, but with the group path segment and the Group's id and
	 * nickname. getView tags group rows with their Group, so the cast holds.
	 */
	private View.OnClickListener groupchatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Group groupInfo = (Group)v.getTag();
			String groupId = groupInfo.getGroup_id();
			Conversation.ConversationType conversationType=Conversation.ConversationType.GROUP;
			Uri uri = Uri.parse("rong://" + mContext.getApplicationInfo().packageName).buildUpon()
					.appendPath("conversation").appendPath(conversationType.getName().toLowerCase())
					.appendQueryParameter("targetId", groupId).appendQueryParameter("title", groupInfo.getNickname())
					.build();
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	};

	public void setzhuanlisener(View.OnClickListener zhuanlisener) {
	}

	public void setaddlisener(View.OnClickListener addlisener) {
	}

	public void setdellisener(View.OnClickListener dellisener) {
	}

	/**
	 * View type ids. getViewTypeCount returns 3, so the list recycles each type separately: 0 is a
	 * group row, 1 a contact row, 2 a conversation row.
	 */
	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;
	private static final int VIEWTYPE_2 = 2;

	/**
	 * Stores the contacts and their count, then splits the groups. All three image option sets
	 * cache in memory and on disk, decode as RGB_565 and round corners with radius 6.
	 */
	public SearchListAdapter2(Context _context, ArrayList<OneUser> list, ArrayList<Group> grouplist,
							  XtomListView listView) {
		super(_context);
		userList = list;
		mActivity = (Activity) _context;
		mListView = listView;
		if(list==null){
			lianxisize=0;
		}else{
			lianxisize=list.size();
		}
		// Runs after super so mContext is set, because the department branch reads the group
		// database through it.
		setgroupList(grouplist);

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		// Company groups get their own placeholder. options_company is declared near the end of
		// the class.
		options_company=new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company).showImageOnFail(R.drawable.creat_company)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}
	private BaseFragment fragment;
	public void setuseFragment(BaseFragment fragm){
		fragment=fragm;
	}

	/**
	 * A non-null listener replaces the built-in handlers on every row type. It receives the row
	 * view, whose plain tag holds the Group, OneUser or SealSearchConversationResult.
	 */
	public void setClickListener(View.OnClickListener onclicklistener){
		this.mclickListener=onclicklistener;
	}

	private String mFilterString;

	/**
	 * Converts the IM search results and caps the visible rows at three. For example, 5 matches
	 * give conversationResultssize 3 and a more link on row 2. The list is not refreshed here.
	 */
	public void setConversationList(List<SearchConversationResult> mList) {
		mSearchConversationResultsList = CommonUtils.convertSearchResult(mList);
		conversationResultssize = Math.min(3, mSearchConversationResultsList.size());
	}

	/**
	 * Highlighted in names and messages of every row type, and passed to the more and detail
	 * screens.
	 */
	public void setFilterString(String filterString) {
		this.mFilterString = filterString;
	}

	/**
	 * Replaces groupList and sorts its entries into the three type lists in one pass, keeping
	 * input order within each. groupsize counts every group in the list. A null list only sets
	 * groupsize to 0.
	 */
	public void setgroupList(ArrayList<Group> list) {
		this.groupList = list;
		if (list != null) {
			groupsize=list.size();
			// Cleared first so repeated calls, for example from setgroupinfo, do not add entries
			// twice.
			teamList.clear();
			companylist.clear();
			departmentList.clear();
	        for(int i=0;i<groupList.size();i++){
	        	// Type 0 goes to teamList, type 2 to companylist and type 1 to departmentList.
	        	if(groupList.get(i).getGroup_type()==0){
	        		teamList.add(groupList.get(i));
	        	
	        	}else if(groupList.get(i).getGroup_type()==2){
	        		companylist.add(groupList.get(i));
	        		
	        	}else if(groupList.get(i).getGroup_type()==1){
	        		// Each department looks up its company by company_id for the current user. The
	        		// label uses the short name first, then the nickname, else an empty string.
	        		// A missing lookup result leaves the label empty.
	        		Group mgroup=GroupListDBClient.get(mContext).select(groupList.get(i).getCompany_id(), getUser().getId());
	        		String company_name = "";
						if (mgroup != null && !TextUtils.isEmpty(mgroup.getShort_name())) {
							company_name = mgroup.getShort_name();
						} else {
							if (mgroup != null && !TextUtils.isEmpty(mgroup.getNickname())) {
								company_name = mgroup.getNickname();
							}

						}
	        		// The label is written onto the Group object itself, so the caller's list
	        		// holds it as well.
	        		groupList.get(i).setCompany_name(company_name);
	        		departmentList.add(groupList.get(i));
	        	}

	        }
		
		}else{
			groupsize=0;
		}

	}


	/**
	 * @param info  更新的节点对象
	 * @param groupid  更新依据
	 */
	public void setgroupinfo(Group info,String groupid){
		// Counts positions up to the first group whose id equals groupid. groupList must be set
		// and must contain that id.
		int item=0;
		for(Group g:groupList){
			if(g.getGroup_id().equals(groupid)){
				break;
			}else{
				item++;
			}
		}
		// A null info removes the matched group; otherwise info takes its place at the same index.
		if(info==null){
			groupList.remove(item);
		}else{
			groupList.set(item, info);
		}

		// groupsize, teamList, departmentList and companylist are all rebuilt from groupList.
		setgroupList(groupList);

	}



	/**
	 * Swaps the contact list and its count. Like setConversationList, it does not refresh the
	 * list.
	 */
	public void setList(ArrayList<OneUser> list) {
		this.userList = list;
		if(list==null){
			lianxisize=0;
		}else{
			lianxisize=list.size();
		}
	}

	@Override
	public int getCount() {
		// For example, 2 conversation matches, 3 groups and 4 contacts give 9 rows: 0-1 are
		// conversations, 2-4 groups and 5-8 contacts.
		return lianxisize+groupsize+conversationResultssize;
	}

	@Override
	public Object getItem(int position) {
		// Rows carry their data in view tags instead of through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		// Bands run conversations, groups, then contacts. With sizes 2, 3 and 4, position 4 is
		// VIEWTYPE_0 and position 5 is VIEWTYPE_1. A position outside all bands stays at type 0.
		if (position < conversationResultssize) {
			type = VIEWTYPE_2;
		} else if ((position >= conversationResultssize) && (position < groupsize + conversationResultssize)) {
			type = VIEWTYPE_0;
		} else if ((position >= conversationResultssize + groupsize) && (position < (groupsize + lianxisize + conversationResultssize))) {
			type = VIEWTYPE_1;
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public View getView(int position, View cv, ViewGroup parent) {
		int type = getItemViewType(position);
		// A recycled view is reused as given. Because there are three view types, the list only
		// hands back a view inflated for the same type, so the holder casts below match.
		if (cv == null) {
			cv = get(type);
		}
		if (type == VIEWTYPE_1) {
			// The contact index is the position minus the two bands above it. For example,
			// position 5 with 2 conversations and 3 groups gives userList index 0.
			OneUser info = userList.get(position-groupsize-conversationResultssize);
			setData_1(type, cv, info, position);
			// The OneUser tag is set after binding so the chat and dial listeners can read it
			// back.
			cv.setTag(info);
		}else if (type == VIEWTYPE_0) {
			ViewHolder0 holder = (ViewHolder0) cv.getTag(R.id.TAG);
			Group info=null;
			MyType mytype=new MyType();

			// Walks companies, then departments, then teams. The first row of each non-empty list
			// gets isShowTop. With 2 conversations, 1 company and 2 departments: position 2 is the
			// company header, position 3 the department header (index 0), position 4 a plain
			// department row (index 1).
			if(companylist.size()>0&&position==conversationResultssize){   //公司组
				info=companylist.get(position-conversationResultssize);
				mytype.type=0; //公司
				mytype.isShowTop=true;
			}else if(position<companylist.size()+conversationResultssize){
				info=companylist.get(position-conversationResultssize);
				mytype.type=0; //公司
				mytype.isShowTop=false;
			}else if(departmentList.size()>0&&position==companylist.size()+conversationResultssize){  //部门组
				info=departmentList.get(position-companylist.size()-conversationResultssize); //部门组array
				mytype.type=2;  //部门
				mytype.isShowTop=true;
			}else if(position<companylist.size()+departmentList.size()+conversationResultssize){
				info=departmentList.get(position-companylist.size()-conversationResultssize); //部门组array
				mytype.type=2;  //部门
				mytype.isShowTop=false;
			}else if(teamList.size()>0&&position==companylist.size()+departmentList.size()+conversationResultssize){ //团队组
				info=teamList.get(position-companylist.size()-departmentList.size()-conversationResultssize);
				mytype.type=1;  //团队
				mytype.isShowTop=true;
			}else if(position<companylist.size()+teamList.size()+departmentList.size()+conversationResultssize){
				info=teamList.get(position-companylist.size()-departmentList.size()-conversationResultssize);
				mytype.type=1;  //团队
				mytype.isShowTop=false;
			}
			setData_0(holder, info, type, position,mytype);
			// The Group in the plain tag is what groupchatclicklistener or an outside listener
			// reads. R.id.index holds the absolute list position.
			cv.setTag(info);
			cv.setTag(R.id.index, position);
			if (mclickListener != null) {
				cv.setOnClickListener(mclickListener);
			}else{
				cv.setOnClickListener(groupchatclicklistener);
			}
		}else if (type == VIEWTYPE_2) {
			ViewHolder2 holder = (ViewHolder2) cv.getTag(R.id.TAG);
			setdata2(cv,holder,position);
			// The result in the tag is what conversationListener casts back on click.
			cv.setTag(mSearchConversationResultsList.get(position));
			if (mclickListener != null) {
				cv.setOnClickListener(mclickListener);
			} else {
				cv.setOnClickListener(conversationListener);
			}
		}

		return cv;
	}

	/**
	 * @see 加载VIEWTYPE
	 * @param type
	 * @return
	 */
	private View get(int type) {
		// Inflates the row layout for the type with no parent and caches its ViewHolder under
		// R.id.TAG, which leaves the plain tag free for row data. An unknown type returns null.
		View v = null;
		ViewHolder0 item0=null;
		ViewHolder1 item1=null;
		ViewHolder2 item2 = null;

		switch (type) {
			case VIEWTYPE_0:
				v = LayoutInflater.from(mContext).inflate(R.layout.listitem_sea_team2, null);
				item0=new ViewHolder0();
				findViewText0(item0,v);
				v.setTag(R.id.TAG, item0);
				break;
			case VIEWTYPE_1:
				v = LayoutInflater.from(mContext).inflate(R.layout.listitem_sea_lianxi2, null);
				item1=new ViewHolder1();
				findViewText1(item1,v);
				v.setTag(R.id.TAG, item1);
				break;
			case VIEWTYPE_2:
				v = LayoutInflater.from(mContext).inflate(R.layout.listitem_sea_conversation, null);
				item2 = new ViewHolder2();
				findViewText2(item2, v);
				v.setTag(R.id.TAG, item2);
				break;
		}
		return v;
	}

	/**
	 * Binds the texts, stores position minus groupsize under R.id.index, and picks the outside
	 * listener or the private chat handler.
	 */
	private void setData_1(int type, View v, OneUser userInfo,int position) {
		ViewHolder1 holder = (ViewHolder1) v.getTag(R.id.TAG);
		setDataText(holder, userInfo, type,position);
		v.setTag(R.id.index, position-groupsize);
		if (mclickListener != null) {
			v.setOnClickListener(mclickListener);
		}else{
			v.setOnClickListener(chatclicklistener);
		}

	}

	private void setDataText(ViewHolder1 item, OneUser info, int type,int position) {
		String name = info.getNickname();
		String remarkname = info.getnote_nickname();
		String tempname;
		// A non-empty note name wins over the nickname. The chosen name is shown with the filter
		// highlighted.
		if (isNull(remarkname))
			tempname = name;
		else
			tempname = remarkname;

		SpannableStringBuilder temp = CharacterParser.getInstance().getOmitColored(mFilterString,tempname, 0);
		item.name.setText(temp);
		// Only the first contact row shows the section header. If that row is also row 0, the line
		// above it is hidden.
		if(position==conversationResultssize+groupsize){
			item.view_top.setVisibility(View.VISIBLE);
			if(position==0){
				item.view_line.setVisibility(View.GONE);
			}
		}else{
			item.view_top.setVisibility(View.GONE);

		}
		// The final list row shows the end image instead of the regular divider.
		if(position==getCount()-1){
			item.lastimg.setVisibility(View.VISIBLE);
			item.lineimg.setVisibility(View.GONE);
		}else{
			item.lastimg.setVisibility(View.GONE);
			item.lineimg.setVisibility(View.VISIBLE);
		}
		String usercode=info.getusercode();
		String is_activated=info.getis_activated();
		// A contact with no usercode, or with is_activated equal to "0", shows the fixed label in
		// user_id; all others hide that field.
		if(isNull(usercode)||"0".equals(is_activated)){
			item.user_id.setVisibility(View.VISIBLE);
			item.user_id.setText("未激活 ");
		}else{
			item.user_id.setVisibility(View.GONE);
		}
		// The plain tag holds the avatar URL and R.id.TAG the OneUser, which imgclicklistener
		// reads.
		item.avator.setTag(info.getAvatar());
		item.avator.setTag(R.id.TAG, info);
		// A contact with an avatar URL loads it through ImageLoader. Otherwise a coloured oval
		// with name text is shown in its place.
		if(!isNull(info.getAvatar())){
			// 显示头像
			ImageLoader.getInstance().displayImage(info.getAvatar(), item.avator, options, null);
			item.avator.setVisibility(View.VISIBLE);
			item.color_avatar.setVisibility(View.GONE);
		}else{
			item.avator.setVisibility(View.INVISIBLE);
			item.color_avatar.setVisibility(View.VISIBLE);
			// The colour seed falls back from usercode to mobile to uid. Its last character picks
			// the colour, a non-digit none. Example: "1037" gives 7 and picks bg_oval_7.
			if(isNull(usercode)){
				usercode = info.getmobile();
			}
			if(isNull(usercode)){
				usercode=info.getUid();
			}
			int sum=Character.digit(usercode.charAt(usercode.length()-1), 10);
			switch(sum){
				case 0:
					item.color_img.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					item.color_img.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					item.color_img.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					item.color_img.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					item.color_img.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					item.color_img.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					item.color_img.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					item.color_img.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					item.color_img.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					item.color_img.setImageResource(R.drawable.bg_oval_9);
					break;


			}

			// The generated avatar shows the last two characters of the nickname. For example, a
			// four-character name shows characters 3 and 4, and names of two characters or fewer
			// show in full.
			String temp2=info.getNickname();
			int count=temp2.length();
			String temp1 ;
			if(count>2){
				count=count-2;
				temp1=	temp2.substring(count);
				temp2=temp1;
			}
			item.avatar_name.setText(temp2);
		}
	}

	/**
	 * Companies (type 2) show their short name when set, else the nickname; other types use the
	 * nickname. If highlighting returns empty text, the plain name is shown.
	 */
	private void setData_0(ViewHolder0 item, Group info, int type, int position,MyType mytype) {

		String name = info.getNickname();

		String groupremarkname="";
		if(info.getGroup_type()==2){
			groupremarkname=isNull(info.getShort_name())?name:info.getShort_name();

		}else{
			groupremarkname = name;
		}
		SpannableStringBuilder temp = CharacterParser.getInstance().getOmitColored(mFilterString,groupremarkname, 0);;
		if ("".equals(temp.toString())) {
			item.name.setText(groupremarkname);
		}else {
			item.name.setText(temp);
		}
		// The header text follows mytype.type as set in getView: 0 for the company section, 1 for
		// teams, 2 for departments.
		if(mytype.isShowTop){
			item.view_top.setVisibility(View.VISIBLE);
			if(position==0){
				item.view_line.setVisibility(View.GONE);
			}
			if(mytype.type==0){
				item.tv_top.setText("企业");
				// Company and team rows hide their subtitle. Department
				// rows always set their subtitle below.
				item.subtitle.setVisibility(View.GONE);
			}else if(mytype.type==1){
				item.tv_top.setText("团队");
				item.subtitle.setVisibility(View.GONE);
			}else if(mytype.type==2){
				item.tv_top.setText("部门");
			}
		}else{
			item.view_top.setVisibility(View.GONE);
		}
		// Hidden by default so a recycled row keeps no department text. Only the department branch
		// below shows it again.
		item.subtitle.setVisibility(View.GONE);
		// The last row of each section hides its divider, unless it is also the final list row,
		// where the divider stays.
		if(mytype.type==0){
			if(position==conversationResultssize+companylist.size()-1){
				if(position==getCount()-1){
					item.lineimg.setVisibility(View.VISIBLE);
				}else{
					item.lineimg.setVisibility(View.GONE);
				}
			}else{
				item.lineimg.setVisibility(View.VISIBLE);
			}
		}else if(mytype.type==2){
			if(position==conversationResultssize+companylist.size()+departmentList.size()-1){
				if(position==getCount()-1){
					item.lineimg.setVisibility(View.VISIBLE);
				}else{
					item.lineimg.setVisibility(View.GONE);
				}
			}else{
				item.lineimg.setVisibility(View.VISIBLE);
			}
			item.subtitle.setVisibility(View.VISIBLE);
			// The department subtitle is the company name resolved in setgroupList, or the
			// department's own nickname if that name is empty.
			item.subtitle.setText(TextUtils.isEmpty(info.getCompany_name())?info.getNickname():info.getCompany_name());
		}else if(mytype.type==1){
			if(position==conversationResultssize+companylist.size()+departmentList.size()+teamList.size()-1){
				if(position==getCount()-1){
					item.lineimg.setVisibility(View.VISIBLE);
				}else{
					item.lineimg.setVisibility(View.GONE);
				}
			}else{
				item.lineimg.setVisibility(View.VISIBLE);
			}
		}
		// Departments get a generated colour avatar seeded by group id and labelled with short
		// name or nickname. Other groups load group_avatar with a placeholder chosen by type.
		if(info.getGroup_type()==1){
			item.group_avatar.setVisibility(View.INVISIBLE);
			item.color_avatar.setVisibility(View.VISIBLE);
			String groupid=info.getGroup_id();
			String temp2=info.getShort_name();
			String temp1 =isNull(temp2)?info.getNickname():temp2;
			ShowUserAvatarUtil.getInstance();
			ShowUserAvatarUtil.setAutoAvatarFromUid(groupid, item.color_img, item.avatar_name,temp1, true);
		}else{
			item.group_avatar.setVisibility(View.VISIBLE);
			item.color_avatar.setVisibility(View.GONE);
			DisplayImageOptions op=null;
			if(info.getGroup_type()==2){
				op=options_company;
			}else{
				op=options2;
			}

			ImageLoader.getInstance().displayImage(info.getgroup_avatar(), item.group_avatar, op, null); // 显示头像
		}
	}

	/**
	 * Binds a conversation match. It sets the header and more link by position, resolves the title
	 * and avatar by conversation type, then writes the subtitle from the match count.
	 */
	private void setdata2(View cv, ViewHolder2 holder, int position) {
		if (position == 0) {
			holder.view_top.setVisibility(View.VISIBLE);
		} else {
			holder.view_top.setVisibility(View.GONE);
		}
		// For example, 5 matches cap the band at 3 rows, so row 2 shows the more link.
		if(position==2&&(mSearchConversationResultsList.size()>3)){
			holder.tvmore.setVisibility(View.VISIBLE);
		}else{
			holder.tvmore.setVisibility(View.GONE);
		}
		holder.subtitle.setVisibility(View.VISIBLE);
		// The last shown conversation row hides its divider, unless it is also the final row of
		// the whole list.
		if(position==mSearchConversationResultsList.size()-1&&position<=2){
			if(position==getCount()-1){
				holder.lineimg.setVisibility(View.VISIBLE);
			}else{
				holder.lineimg.setVisibility(View.GONE);
			}
		}else
			holder.lineimg.setVisibility(View.VISIBLE);
		// A new listener is set on each bind. It sends the whole result list, not only the three
		// shown, together with the filter.
		holder.tvmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(mContext,MoreChattingRecordsActivity.class);
				intent.putExtra("list",(Serializable) mSearchConversationResultsList);
				intent.putExtra("filterString", mFilterString);
				mContext.startActivity(intent);
			}
		});
		// Title, id and portrait are written onto the result object here. conversationListener and
		// the detail screen read them later, so a row must be bound before it is clicked.
		SealSearchConversationResult conversationResult = mSearchConversationResultsList.get(position);
		Conversation mCon = conversationResult.getConversation();
		int count = conversationResult.getMatchCount();
		// Private chats take the name from the local contact database first, then the current
		// user's own data for a chat with themselves, then the IM library's user cache. If all of
		// these fail, the raw target id is shown.
		if(mCon.getConversationType()== Conversation.ConversationType.PRIVATE) {
			//用户
			AllUserDBClient dbClient=AllUserDBClient.get(mContext,getUser().getId());
			OneUser mOneUser = dbClient.getOnesUer(getUser().getId(),mCon.getTargetId());
			String my_uid=getUser().getId();
			String my_username=getUser().getUsername();
			String my_avatar=getUser().getAvatar();
			if(mOneUser!=null){
				SimpleUser user=new SimpleUser(mOneUser);
				conversationResult.setId(user.getClient_id());
				String url=user.getAvatar();
				conversationResult.setPortraitUri(url);
				holder.avatar_view.setAvatarInfo(url, user.getNickname(), user.getClient_id(), 40, 40);
				if(!TextUtils.isEmpty(user.getNickname())) {
					conversationResult.setTitle(user.getNickname());
					holder.name.setText(user.getNickname());
				}else{
					conversationResult.setTitle(user.getuser_nickname());
					holder.name.setText(user.getuser_nickname());
				}

			}else if(mCon.getTargetId().equals(my_uid)){
				conversationResult.setId(my_uid);
				UserInfo userInfo=new UserInfo(my_uid,my_username,Uri.parse(my_avatar));
				String url=getUser().getAvatar();
				conversationResult.setPortraitUri(url);
				holder.avatar_view.setAvatarInfo(url, userInfo.getName(), userInfo.getUserId(), 40, 40);
				if(!TextUtils.isEmpty(my_username)) {
					conversationResult.setTitle(my_username);
					holder.name.setText(my_username);
				}else{
					conversationResult.setTitle(my_uid);
					holder.name.setText(my_uid);
				}
			}else{
				UserInfo mUserInfo=RongUserInfoManager.getInstance().getUserInfo(mCon.getTargetId());
				if(mUserInfo!=null) {
					Uri url = mUserInfo.getPortraitUri();
					String portrait = url != null ? url.toString() : null;
					conversationResult.setPortraitUri(portrait);
					conversationResult.setId(mCon.getTargetId());
					holder.avatar_view.setAvatarInfo(portrait, mUserInfo.getName(), mUserInfo.getUserId(), 40, 40);
					if (!TextUtils.isEmpty(mUserInfo.getName())) {
						conversationResult.setTitle(mUserInfo.getName());
						// The filter is highlighted in the name; a name without it shows plain.
						SpannableStringBuilder colored = CharacterParser.getInstance().getOmitColored(mFilterString,mUserInfo.getName(),0);
						holder.name.setText(colored.length() > 0 ? colored : mUserInfo.getName());
					} else {
						conversationResult.setTitle(mUserInfo.getUserId());
						holder.name.setText(mUserInfo.getUserId());
					}
				}else{
					conversationResult.setTitle(mCon.getTargetId());
					holder.name.setText(mCon.getTargetId());
				}
			}
		}
		// Group chats take the name from the local group table, short name first. The avatar label
		// is its first two characters, so "Alpha" gives "Al". An unknown group falls back to its
		// target id for both.
		if(mCon.getConversationType()== Conversation.ConversationType.GROUP) {
			GroupListDBClient dbClient = GroupListDBClient.get(mContext);
			Group mGroup=dbClient.select(mCon.getTargetId(),getUser().getId());

			if(mGroup!=null){
				String url=mGroup.getgroup_avatar();
				conversationResult.setId(mGroup.getGroup_id());
				conversationResult.setPortraitUri(url);
				String title="";
				if(!TextUtils.isEmpty(mGroup.getShort_name())){
					conversationResult.setTitle(mGroup.getShort_name());
					holder.name.setText(mGroup.getShort_name());
					title = mGroup.getShort_name().length() > 2 ? mGroup.getShort_name().substring(0,2) : mGroup.getShort_name();
				}else{
					conversationResult.setTitle(mGroup.getNickname());
					holder.name.setText(mGroup.getNickname());
					title = mGroup.getNickname().length() > 2 ? mGroup.getNickname().substring(0,2) : mGroup.getNickname();
				}

				holder.avatar_view.setAvatarInfo(url, title, mGroup.getGroup_id(), 40, 40);
			}else{
				String targetId = mCon.getTargetId();
				conversationResult.setTitle(targetId);
				holder.name.setText(targetId);
				holder.avatar_view.setAvatarInfo(null, targetId.length() > 2 ? targetId.substring(0,2) : targetId, targetId, 40, 40);
			}
		}
        // A single match shows the latest message highlighted, with its send time. Several matches
        // show a count from search_item_chat_records and hide the time.
        if( count == 1) {
			holder.subtitle.setText(CharacterParser.getInstance().getColoredChattingRecord( mFilterString,conversationResult.getConversation().getLatestMessage()));
			holder.tv_time.setVisibility(View.VISIBLE);
			holder.tv_time.setText(BaseUtil.TransTime(mCon.getSentTime()));
		}else{
			holder.subtitle.setText(mContext.getResources().getString(R.string.search_item_chat_records, count) );
			holder.tv_time.setVisibility(View.GONE);
		}
	}

	private User getUser() {
		// Current user from the application object, used for the per-user database lookups and the
		// chat-with-self case.
		return ((DingdingApplication) mContext.getApplicationContext()).getCurrentUser();
	}

	private DisplayImageOptions options_company;
	private View.OnClickListener mclickListener;

	/**
	 * Section info that getView builds for each group row: type 0 is company, 1 team, 2
	 * department, and whether the row starts its section.
	 */
	private class MyType {
		int type;
		boolean isShowTop;
	}

	/**
	 * One match opens the conversation through RongIM at that message's sent time, titled by the
	 * result. More matches open the detail screen with the result and filter.
	 */
	private View.OnClickListener conversationListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			SealSearchConversationResult result = (SealSearchConversationResult) view.getTag();
			if(result.getMatchCount() == 1) {
				Conversation conversation = result.getConversation();
				RongIM.getInstance().startConversation(mActivity, conversation.getConversationType(), conversation.getTargetId(), result.getTitle(), result.getConversation().getSentTime());
			}else {
				Intent intent = new Intent(mActivity, SealSearchChattingDetailActivity.class);
				intent.putExtra("searchConversationResult", (SealSearchConversationResult) view.getTag());
				intent.putExtra("filterString", mFilterString);
				mContext.startActivity(intent);
			}
		}
	};
	//----------------------------------ViewHolder
	private static class ViewHolder0 {
		ImageView group_avatar;// 头像
		ImageView lineimg;
		ImageView lastimg;
		TextView name; // 圈子名称
		TextView tv_top;// 团队部门显示
		TextView subtitle;
		View view_top;
		View view_line;
		TextView avatar_name;
		ImageView color_img;
		View color_avatar;
	}
	/**
	 * Views of a contact row, filled once per inflated view by findViewText1.
	 */
	private static class ViewHolder1 {
		TextView avatar_name;
		ImageView color_img;
		View color_avatar;
		ImageView avator; // 头像
		TextView name; // 名字
		TextView user_id;
		ImageView lineimg;
		ImageView lastimg;
		TextView tv_top;// 团队部门显示
		View view_top;
		View view_line;
	}

	/**
	 * Views of a conversation row, filled once per inflated view by findViewText2.
	 */
	private static class ViewHolder2 {
		TextView avatar_name;
		View color_avatar;
		ImageView color_img;
		TextView name;
		TextView view_top;
		ImageView lineimg;
		ImageView lastimg;
		ImageView group_avatar;
		TextView subtitle;
		TextView tvmore;
		TextView tv_time;
		DingAvatarView avatar_view;
	}
	/**
	 * Looks up each view of the contact layout and hides its selection image, so contact rows show
	 * no selection mark.
	 */
	private void findViewText1(ViewHolder1 item, View view){
		item.name = (TextView) view.findViewById(R.id.list_member_name); // 名字
		item.user_id = (TextView) view.findViewById(R.id.list_member_id);
		item.avator = (ImageView) view.findViewById(R.id.list_member_img); // 头像
		item.view_top=view.findViewById(R.id.view_top);
		item.tv_top=(TextView)view.findViewById(R.id.tv_top);
		item.view_line=view.findViewById(R.id.view_line);
		item.lineimg=(ImageView) view.findViewById(R.id.lineimg);
		item.lastimg=(ImageView) view.findViewById(R.id.lastimg);
		item.color_avatar= view.findViewById(R.id.color_avatar);
		item.color_img=(ImageView) view.findViewById(R.id.color_img);
		item.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
		((ImageView) view.findViewById(R.id.sel_img)).setVisibility(View.GONE);
	}

	/**
	 * Looks up each view of the group layout. A missing id would leave that field null and fail
	 * later in setData_0.
	 */
	private void findViewText0(ViewHolder0 item, View view){
		item.name = (TextView) view.findViewById(R.id.list_member_name); // 名字
		item.group_avatar = (ImageView) view.findViewById(R.id.group_avatar); // 头像
		item.lineimg=(ImageView) view.findViewById(R.id.lineimg);
		item.lastimg=(ImageView) view.findViewById(R.id.lastimg);
		item.view_top=view.findViewById(R.id.view_top);
		item.tv_top=(TextView)view.findViewById(R.id.tv_top);
		item.view_line=view.findViewById(R.id.view_line);
		item.color_avatar= view.findViewById(R.id.color_avatar);
		item.color_img=(ImageView) view.findViewById(R.id.color_img);
		item.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
		item.subtitle=(TextView) view.findViewById(R.id.subtitle);

	}
	/**
	 * Looks up each view of the conversation layout, including the avatar view that setdata2
	 * fills.
	 */
	private void findViewText2(ViewHolder2 item, View view){
		item.name = (TextView) view.findViewById(R.id.list_member_name); // 名字
		item.view_top=(TextView)view.findViewById(R.id.view_top);
		item.lineimg=(ImageView) view.findViewById(R.id.lineimg);
		item.lastimg=(ImageView) view.findViewById(R.id.lastimg);
		item.group_avatar=(ImageView) view.findViewById(R.id.group_avatar);
		item.color_avatar= view.findViewById(R.id.color_avatar);
		item.color_img=(ImageView) view.findViewById(R.id.color_img);
		item.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		item.subtitle=(TextView) view.findViewById(R.id.subtitle);
		item.tvmore=(TextView) view.findViewById(R.id.tv_more);
		item.tv_time=view.findViewById(R.id.tv_time);
		item.avatar_view = (DingAvatarView) view.findViewById(R.id.avatar_view);
	}
	/**
	 * Opens the large picture viewer at index 0 with a one-item list holding the user's large
	 * avatar. It reads the OneUser that setDataText stores under R.id.TAG.
	 */
	private View.OnClickListener imgclicklistener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OneUser user= (OneUser) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> userTempList=new ArrayList<String>();
			userTempList.add(user.getAvatar_large());
			intent.putStringArrayListExtra("imagelist", userTempList);
			intent.putExtra("position",0);
			mContext.startActivity(intent);
		}
	};
	/**
	 * Opens the contacts screen.
	 */
	private View.OnClickListener mycontactconclicklistener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent=new Intent(mContext, MyContactsActivity.class);
			mContext.startActivity(intent);
		}

	};
}

/*
 * Lists share targets in one RecyclerView, all with the same row layout: first the company-side
 * groups, then private groups, then individual users. setGroupList rebuilds the group list in that
 * order, sorts the company side, and counts the two sections into company_number and group_number.
 * onBindViewHolder and the separator logic rely on those counts matching groupList. Group rows and
 * user rows each fill a name and a picture or colored circle, then put the Group or SimpleUser as
 * the tag on userinfolay for seluserClickListener. Setters only store values, so the RecyclerView
 * has to be refreshed for changes to show.
 */
package com.brirobex.share.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.R;

/**
 * 显示部门或个人的RecyclerView　Adapert
 *
 *
 */
public class DdShareSelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	//按照拼音排序
	private Comparator<Group> comparator_company_pin_order = new Comparator<Group>() {

		// Sorts ascending by a string key: a company uses its pinyin alone, and any other group
		// uses its pinyin followed by order_num. setGroupList first gives each subgroup its
		// company's pinyin plus the company id. So a company with pinyin "abc" and id "7" keys as
		// "abc", its subgroup with order_num 3 keys as "abc73", and the company sorts just before
		// its own subgroups.
		@Override
		public int compare(Group bean_1, Group bean_2) {
			String tem_pinyin_1="";
			if (bean_1.getGroup_type() == 2) {//是公司
				tem_pinyin_1=bean_1.getPinyin();
			}else{
				tem_pinyin_1= bean_1.getPinyin()+bean_1.getOrder_num();
			}

			String tem_pinyin_2="";
			if (bean_2.getGroup_type() == 2) {//是公司
				tem_pinyin_2=bean_2.getPinyin();

			}else{
				tem_pinyin_2= bean_2.getPinyin()+bean_2.getOrder_num();
			}
			// A negative result when key 2 is greater puts key 1 first, which gives ascending
			// order.
			return tem_pinyin_2.compareTo(tem_pinyin_1) > 0 ? -1 : (tem_pinyin_2.compareTo(tem_pinyin_1) == 0 ? 0 : 1);
		}
	};
	//按照顺序号排序
	private Comparator<Group> comparator_company_order = new Comparator<Group>() {

		// Ascending by order_num; equal numbers keep their relative order because Collections.sort
		// is stable.
		@Override
		public int compare(Group bean_1, Group bean_2) {
			return bean_2.getOrder_num() > bean_1.getOrder_num() ? -1 : (bean_2.getOrder_num() == bean_1.getOrder_num() ? 0 : 1);
		}
	};
	
	private ArrayList<SimpleUser> dd_userList;
	private ArrayList<Group> groupList;//公司部门群组
	/**
	 * company_number is the count of leading rows with group_type above 0, and group_number is the
	 * count of private rows after them; users start at their sum.
	 */
	private int company_number;
	private int group_number;
	private int dduser_number;
	
	protected Context mContext;
	private LayoutInflater mInflater;
	
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options_company;
	private View.OnClickListener seluserClickListener;
	private ArrayList<NoteName> note_names;

	public DdShareSelAdapter(Context context, ArrayList<Group> groupList,ArrayList<SimpleUser> dd_userList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		setGroupList(groupList);
		this.dd_userList = dd_userList;
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		options_company = new DisplayImageOptions.Builder().showImageOnLoading(org.lanvavo.college.R.drawable.creat_company)
				.showImageForEmptyUri(org.lanvavo.college.R.drawable.creat_company)
		.showImageOnFail(org.lanvavo.college.R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}
	
	public void setSeluserClickListener(View.OnClickListener seluserClickListener){
		this.seluserClickListener=seluserClickListener;
	}
	
	/**
	 * A null list clears the groups and both counts. Otherwise the result is a new list, so the
	 * caller's list keeps its order, but subgroup Group objects may have their pinyin overwritten
	 * in place.
	 */
	public void setGroupList(ArrayList<Group> groupList){
		if (groupList != null) {
			ArrayList<Group> temp_group_List = new ArrayList<Group>();
			ArrayList<Group> temp_company_List = new ArrayList<Group>();

			int company_num = 0;
			Iterator<Group> it = groupList.iterator();
			while (it.hasNext()) {
				Group group_temp = it.next();
				// Type 0 is a private group; every other type goes to the company side, and only
				// type 2 counts as a company.
				if (group_temp.getGroup_type() == 0/*私人群*/) {
					temp_group_List.add(group_temp);
				} else {
					temp_company_List.add(group_temp);
					if (group_temp.getGroup_type() == 2) {//是公司
						company_num++;
					}
				}
			}

			// With two or more companies, rows are grouped under their company through pinyin;
			// with one company or none, order_num alone decides.
			if (company_num > 1) {
				for (Group group : temp_company_List) {
					if (group.getGroup_type() == 1) {//子群

						// If no type-2 group has a matching group_id, the pinyin is set to null
						// and the sort key becomes "null" followed by order_num.
						group.setPinyin(getCompanyPinYin(temp_company_List, group.getCompany_id()));
					}
				}
				if (temp_company_List.size() > 1)
					Collections.sort(temp_company_List, comparator_company_pin_order);
			} else {
				if (temp_company_List.size() > 1)
					Collections.sort(temp_company_List, comparator_company_order);
			}

			// Private groups keep their incoming order and follow the sorted company side.
			temp_company_List.addAll(temp_group_List);
			this.groupList = temp_company_List;
		}else{
			this.groupList=null;
		}

		// The counts are taken on the final list so that they line up with the positions
		// onBindViewHolder uses.
		if (this.groupList!=null&&this.groupList.size()>0) {
			company_number = 0;
			group_number = 0;
			for (Group group : this.groupList) {
				if (group.getGroup_type() > 0/*公司群*/) {
					company_number++;
				} else {
					group_number++;
				}
			}
		}else{
			company_number = 0;
			group_number = 0;
		}
	}
	
	public void setUserList(ArrayList<SimpleUser> dd_userList){
		this.dd_userList=dd_userList;
	}
	
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;
		// One layout serves every row, so getItemViewType is left at its default.
		View v = mInflater.inflate(org.lanvavo.college.R.layout.ddshare_item_user, parent, false);
		vh=new ViewHolder1(v);
		return vh;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ViewHolder1 viewHolder=(ViewHolder1) holder;
		// Example: with 3 company rows and 2 private groups, positions 0 to 4 are groups and
		// position 5 binds dd_userList index 0.
		if(position<company_number+group_number){
			setData_0(viewHolder, groupList.get(position),position);
		}else{
			setData_1(viewHolder, dd_userList.get(position-company_number-group_number),position);
		}
	}
	
	protected void setData_0(ViewHolder1 holder, Group group,int position) {
		// topview is shown only on the first private group, at position company_number; when
		// company_number is 0 that position is 0, and the first branch hides it.
		if(position==0){
			holder.topview.setVisibility(	View.GONE);
		}else if(position==company_number){
			holder.topview.setVisibility(	View.VISIBLE);
		}else{
			holder.topview.setVisibility(	View.GONE);
		}
		String nickname;
		if(group.getGroup_type()==0){
				nickname = group.getNickname();
		}else{
			//是部门
			if(isNull(group.getShort_name())){
				nickname = group.getNickname();
			}else{
				nickname = group.getShort_name();
			}

		}

		holder.name.setText(nickname);

		// The separator is hidden under the last row of each section: with 3 company rows and 2
		// private groups, rows 2 and 4 lose it.
		if(position==company_number-1){
			holder.lineimg.setVisibility(	View.GONE);
		}else if (position==company_number+group_number-1) {
			holder.lineimg.setVisibility(	View.GONE);
		}else{
			holder.lineimg.setVisibility(View.VISIBLE);
		}

		// Company groups use the company placeholder and every other group uses the team one;
		// group rows never get the colored circle.
		if(group.getGroup_type()==2){
			//是公司
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.avator, options_company, null); // 加载图片;
		}else {
			holder.avator.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder.avator, options2, null); // 加载图片;
			holder.color_avatar.setVisibility(View.GONE);
		}
		holder.userinfolay.setOnClickListener(seluserClickListener);
		holder.userinfolay.setTag(group);
		// This keyed tag is kept apart from the plain Group tag, so a click handler can read both.
		holder.userinfolay.setTag(org.lanvavo.college.R.id.name, nickname);
	}
	
	
	protected void setData_1(ViewHolder1 holder, SimpleUser user,int position) {
		// topview marks the first user row only when groups come before it.
		if(position==company_number+group_number&&position>0){
			holder.topview.setVisibility(	View.VISIBLE);
		}else{
			holder.topview.setVisibility(	View.GONE);
		}
		holder.lineimg.setVisibility(View.VISIBLE);


			String nickname = user.getNickname();
			String client_id=user.getClient_id();
			// Note names match on client_id, and the first match wins.
			if (note_names != null && note_names.size() > 0) {
				for (NoteName noteName : note_names) {
					if (noteName.getuid().equals(client_id)) {
						nickname = noteName.getnote_name();
						break;
					}
				}
			}
			holder.name.setText(nickname);

		holder.userinfolay.setTag(org.lanvavo.college.R.id.name, nickname);


			// Without an avatar URL the row shows the colored circle, whose key falls back from
			// usercode to mobile to client id.
			if (!isNull(user.getAvatar())) {
				ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null); // 加载图片;
				holder.avator.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
			} else {
				holder.avator.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);
				String usercode=user.getusercode();
				if(isNull(usercode)){
					usercode=user.getmobile();
				}

				if(isNull(usercode))
					usercode=user.getClient_id();

				// The last character of usercode, mobile or client id chooses bg_oval_0..9; a
				// character that is not a digit, or an empty value, picks none.
				String lastnum=isNull(usercode)?"":usercode.substring(usercode.length()-1);

				int bg_num=lastnum.length()==1?Character.digit(lastnum.charAt(0),10):-1;
				switch (bg_num){
					case 0:
						holder.color_img.setImageResource(R.drawable.bg_oval_0);
						break;
					case 1:
						holder.color_img.setImageResource(R.drawable.bg_oval_1);
						break;
					case 2:
						holder.color_img.setImageResource(R.drawable.bg_oval_2);
						break;
					case 3:
						holder.color_img.setImageResource(R.drawable.bg_oval_3);
						break;
					case 4:
						holder.color_img.setImageResource(R.drawable.bg_oval_4);
						break;
					case 5:
						holder.color_img.setImageResource(R.drawable.bg_oval_5);
						break;
					case 6:
						holder.color_img.setImageResource(R.drawable.bg_oval_6);
						break;
					case 7:
						holder.color_img.setImageResource(R.drawable.bg_oval_7);
						break;
					case 8:
						holder.color_img.setImageResource(R.drawable.bg_oval_8);
						break;
					case 9:
						holder.color_img.setImageResource(R.drawable.bg_oval_9);
						break;
				}

				// Shows at most the last two characters of the nickname, so "abcd" gives "cd".
				String username=user.getNickname();
				int username_len=username.length();
				if(username_len>2){
					username=username.substring(username_len-2);
				}

				holder.avatar_name.setText(username);
			}


		holder.userinfolay.setOnClickListener(seluserClickListener);
		holder.userinfolay.setTag(user);
	}
	
	@Override
	public int getItemCount() {
		// A null list on either side counts as zero.
		int couunt=0;
		int company_count=groupList==null?0:groupList.size();
		int user_count=dd_userList==null?0:dd_userList.size();
		couunt=company_count+user_count;
		return couunt ;
	}
	
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}
	
	
	/**
	 * The same row views serve groups and users; lineimg and topview are set on every bind so
	 * recycled rows do not keep an old visibility.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {

		TextView name;
		ImageView avator;

		View userinfolay;
		
		View color_avatar;//显示颜色
		ImageView color_img;//显示颜色的img
		TextView avatar_name;//显示颜色的文字

		View lineimg;
		View topview;

		public ViewHolder1(View view) {
			super(view);
			name = (TextView) view.findViewById(org.lanvavo.college.R.id.list_member_name);
			avator = (ImageView) view.findViewById(org.lanvavo.college.R.id.list_member_img);
			color_avatar = view.findViewById(org.lanvavo.college.R.id.color_avatar);
			color_img = (ImageView) view.findViewById(org.lanvavo.college.R.id.color_img);
			avatar_name = (TextView) view.findViewById(org.lanvavo.college.R.id.avatar_name);
			topview = view.findViewById(org.lanvavo.college.R.id.topview);
			userinfolay = view.findViewById(org.lanvavo.college.R.id.userinfolay);
			lineimg=view.findViewById(org.lanvavo.college.R.id.lineimg);
		}
	}

	/**
	 * Returns the pinyin of the first type-2 group whose group_id equals comid, with comid
	 * appended, so subgroups of two companies with equal pinyin still get distinct keys. It
	 * returns null for a null or empty list or when nothing matches.
	 */
	private String getCompanyPinYin(ArrayList<Group> all_list, String comid) {
		if (all_list != null && all_list.size() > 0) {
			for (Group bean : all_list) {
				if (bean.getGroup_type() == 2 && bean.getGroup_id().equals(comid)) {
					return bean.getPinyin() + comid;
				}
			}
		}
		return null;
	}
	
}

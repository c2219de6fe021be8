/*
 * Renders a member list in which the current user picks one other member to receive their role,
 * and keeps that choice as a row index. The constructor finds the current user's row by client id
 * and makes it both the creator row and the starting selection. getView inflates or reuses a row,
 * fills it through setDataText and tags it with its position. The shared click listener reads that
 * position and calls clickindex, which rewrites the is_added flags on the old and new rows and
 * redraws the list. Each row's badge comes from is_added when that is non-zero, else from
 * admin_flag.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class RemiseCompanyAdapter extends XtomAdapter{

	/**
	 * Rows in display order; getView, setDataText and clickindex all index into it with the
	 * positions the list view passes to getView.
	 */
	private ArrayList<SimpleUser> userList;
	private XtomListView mListView;
	private BaseActivity mActivity;
	/**
	 * Selected row. While it equals creater_index nothing is chosen, so comparing getselindex with
	 * getCreater_index tells whether a choice was made.
	 */
	private int sel_index = 0;
	/**
	 * Index of the current user's row; if no client id matches it stays 0, and row 0 is then
	 * treated as the creator row.
	 */
	private int creater_index = 0;
	/**
	 * Optional; when set, a note whose uid matches a member's client id replaces the nickname
	 * shown for that member.
	 */
	private ArrayList<NoteName> note_names;//备注好友
	
	/**
	 * Current user's client id, read once here; used to find the creator row and to refuse
	 * self-selection in clickindex.
	 */
	String myId;
	public RemiseCompanyAdapter(Context context, ArrayList<SimpleUser> list,
			XtomListView mListView) {
		super(context);
		this.userList = list;
		this.mActivity = (BaseActivity)context;
		this.mListView = mListView;
		myId = mActivity.getCurrentUser().getId();
		
		// The first matching row wins, so the loop needs a non-null list and a non-null client id
		// on every row it reaches.
		for(int i=0;i<list.size();i++){
			if(list.get(i).getClient_id().equals(myId)){
				creater_index = i;
				sel_index = creater_index;
				break;
			}
		}
		
		
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// One options object shared by every row: the head placeholder while loading, for an empty
		// URI and on failure, RGB_565 bitmaps, memory and disk caching, and 6-pixel rounded
		// corners.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
	}
	
	/**
	 * Swaps the data without touching sel_index or creater_index, which then index the new list;
	 * notifyDataSetChanged is needed to redraw.
	 */
	public void setList(ArrayList<SimpleUser> list){
		this.userList = list;
	}
	/**
	 * 获取选中的下标
	 */
	public int getselindex() {
		return sel_index;
	}
	
	public int getCreater_index() {
		return creater_index;
	}

	/**
	 * Sets the index directly and changes no row's is_added flag, unlike clickindex.
	 */
	public void setselindex(int selIndex) {
		this.sel_index = selIndex;
	}
	/***
	 * 设置备注名
	 * @param note_names
	 */
	public void setnote_names(ArrayList<NoteName> note_names){
		// Read per row in setDataText, so it takes effect on the next redraw.
		this.note_names = note_names;
	}
	
	
	
	@Override
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	DisplayImageOptions options ;
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {
		// A recycled row already carries its ViewHolder2 under R.id.TAG, so only a null view is
		// inflated.
		if(view == null){
			view = get();
		}
		SimpleUser item = userList.get(i);
		setItemData(view, item, i);
		// The item sits on the default tag, apart from the keyed R.id.TAG holder and R.id.index
		// position.
		view.setTag(item);
		return view;
	}
	
	private View get() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_companymember_sel, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		// The holder goes under a key so the default tag stays free for the item set in getView.
		view.setTag(R.id.TAG, holder);
		return view;
	}
	private void setItemData(View v, SimpleUser item, int index) {
		ViewHolder2 holder = (ViewHolder2)v.getTag(R.id.TAG);
		setDataText(holder, item, index);
		// The position is rewritten on every bind because a recycled view may have shown another
		// row; the click listener reads it back.
		v.setTag(R.id.index, index);
		v.setOnClickListener(clicklistener);
	}
	/***
	 * 填充列表项，有备注名时优先显示备注名
	 */
	private void setDataText(ViewHolder2 holder, SimpleUser item, int index) {
		String username = item.getNickname();
		// The first note whose uid matches the client id wins; its name is also stored on the item
		// as note_nickname and the same item is put back at its index.
		if(note_names != null&&note_names.size()>0){
			for(NoteName name:note_names){
				if(name.getuid().equals(item.getClient_id())){
					username = name.getnote_name();
					item.setnote_nickname(username);
					userList.set(index, item);
					break;
				}
				
			}
		}
		holder.name.setText(username);
		// Row 0 shows the top spacer; the last row swaps the divider for the end image and bottom
		// view, so a one-row list gets both.
		if(index == 0)
			holder.view_emp.setVisibility(View.VISIBLE);
		else
			holder.view_emp.setVisibility(View.GONE);
		
		if(index == getCount()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}

		//领导关系
		if(item.getLeader_flag() == 0){
			holder.leader_img.setVisibility(View.GONE);
		}else{
			holder.leader_img.setVisibility(View.VISIBLE);
			holder.leader_img.setImageResource(R.drawable.company_lead);
		}

		//设置管理员标识
		int admin_flag = item.getadmin_flag();
		int is_add = item.getis_added();
		// A non-zero is_added set by clickindex overrides admin_flag: 2 shows the creator badge
		// and 3 hides any badge.
		if(is_add ==0){
			is_add = admin_flag;
		}
		freshAdminFlag(holder, is_add);
		
		//设置状态
		String usercode = item.getusercode();
		int is_activated = item.getis_activated();
		// Only the not-activated label is ever visible; with a user code and activation the code
		// text is filled in but the field stays hidden.
		if(isNull(usercode)||is_activated == 0){
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
		}else{
			String id = "盯盯号: "+usercode;
			holder.user_id.setText(id);
			holder.user_id.setVisibility(View.GONE);
		}
		// The creator row never gets a tick, so while sel_index equals creater_index no row shows
		// one.
		if(sel_index == index&&sel_index != creater_index){
			holder.sel_img.setVisibility(View.VISIBLE);
		}else{
			holder.sel_img.setVisibility(View.INVISIBLE);
		}
		
		//头像
		holder.avator.setTag(item.getAvatar());
		// The avatar URL is also on the image view's default tag, and the item goes under R.id.TAG
		// at the end of this method.
		if(!isNull(item.getAvatar())){
			ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			
			// Avatar colour comes from the last character of user code, else mobile, else client
			// id; "13800001234" gives 4. A non-digit last character picks no colour, and a
			// null or empty fallback fails.
			String name = usercode;
			if(isNull(name))
				name = item.getmobile();
			if(isNull(name))
				name = item.getClient_id();
			int end= Character.digit(name.charAt(name.length() - 1), 10);
			switch(end){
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
			
			// The coloured circle shows the last two characters of the nickname, e.g. "Alice"
			// becomes "ce"; names of two or fewer characters are shown whole.
			String nickname = item.getNickname();
			int len_name = nickname.length();
			if(len_name>2)
				nickname = nickname.substring(len_name-2);
			holder.avatar_name.setText(nickname);
		}
		holder.avator.setTag(R.id.TAG, item);
	}
	/**
	 * 管理员标志
	 * @param holder
	 * @param flag
	 */
	private void freshAdminFlag(ViewHolder2 holder, int flag) {
		// Flag 2 gives the creator badge and 1 the admin badge; any other value, including 0 and
		// the 3 set by clickindex, hides it.
		if(flag == 2){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		}else
		if(flag == 1){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_gunali);
		}else{
			holder.guanli_img.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 单击
	 */
	private View.OnClickListener clicklistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Set by setItemData on each bind, so it always matches the row's current position.
			int index = (Integer) arg0.getTag(R.id.index);
			clickindex(index);
		}
	};
	/**
	 * 绑定控件(常规用户)
	 * @param holder
	 * @param v
	 */
	private void findViewText2(ViewHolder2 holder, View v) {
		// Runs once per inflated view; every later bind reuses these references through the
		// holder.
		holder.name = (TextView) v.findViewById(R.id.list_member_name);
		holder.user_id= (TextView) v.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) v.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) v.findViewById(R.id.sel_img);
		holder.view_emp = v.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) v.findViewById(R.id.lastimg);
		holder.leader_img = (ImageView) v.findViewById(R.id.leader_img);
		holder.guanli_img =(ImageView) v.findViewById(R.id.guanli_img);
		holder.bottomview = v.findViewById(R.id.bottomview);
		holder.color_avatar = v.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) v.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}
	
	private static class ViewHolder2 {
		View bottomview;
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		ImageView guanli_img;//管理员标识
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		ImageView leader_img;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	
	
	/**
	 * 点击事件响应
	 */
	public void clickindex(int index) {
		// Clicking the current user's own row only shows a dialog and leaves the selection and
		// flags unchanged.
		String _uid= userList.get(index).getClient_id();
		if(myId.equals(_uid)){
			mActivity.showAskDialog("不能选择自己！");
			return;
		}
		
		// Clicking the selected row again clears its flag and the creator's, so both fall back to
		// admin_flag, and the selection returns to the creator row.
		if(sel_index == index){
			//不选创建者 和取消原来的选择人
			userList.get(creater_index).setis_added(0);
			userList.get(sel_index).setis_added(0);
			sel_index = creater_index;
		}else{
			
			// Example: creator at 0 and selected; clicking row 4 sets row 0 to 3 (badge hidden)
			// and row 4 to 2 (creator badge). Clicking row 6 next sets row 4 back to 0 and row 6
			// to 2.
			userList.get(sel_index).setis_added(sel_index == creater_index?3:0);//非选者 之前选择的人清除标志
			userList.get(index).setis_added(2);//选者设置标志
			sel_index = index;
		}
		// Redraws every visible row so ticks and badges match the new flags.
		notifyDataSetChanged();

	}
	
	
	private void freshViewHolderGuanliImg(ViewHolder2 holder) {
		SimpleUser item = (SimpleUser) holder.avator.getTag(R.id.TAG);
		if(item.getadmin_flag()==1){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_gunali);
		}else{
			holder.guanli_img.setVisibility(View.GONE);
		}
	}
	
}

/*
 * Renders a group member list for handing the owner role to another member, keeping the choice as
 * a row index. Index 0 means nothing is chosen, and row 0 stands for the current owner. getView
 * inflates or reuses a row, fills it through setDataText and tags it with its position. The shared
 * click listener passes that position to clickindex, which rewrites the is_added flags on the
 * previous and new rows and redraws. Each row's badge comes from is_added when that is non-zero,
 * else from admin_flag.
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
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * 群移交转让群主权限
 */
public class RemiseGroupAdapter extends XtomAdapter{

	
	private ArrayList<SimpleUser> userList;
	private XtomListView mListView;
	private BaseActivity mActivity;
	/**
	 * 0 means no choice, since row 0 is taken as the current owner and never shows a tick.
	 */
	private int sel_index = 0;
	
	public RemiseGroupAdapter(Context context, ArrayList<SimpleUser> list,
			XtomListView mListView) {
		super(context);
		this.userList = list;
		this.mActivity = (BaseActivity)context;
		this.mListView = mListView;
		
		
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// Every row shares the head placeholder for loading, empty URI and failure, RGB_565
		// bitmaps, memory and disk caching, and 6-pixel rounded corners.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
	}
	
	/**
	 * The selection index is kept across list swaps; notifyDataSetChanged is needed to redraw.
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

	/**
	 * Sets the index directly and changes no row's is_added flag, unlike clickindex.
	 */
	public void setselindex(int selIndex) {
		this.sel_index = selIndex;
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
		// The item sits on the default tag, apart from the keyed holder and position tags.
		view.setTag(item);
		return view;
	}
	
	private View get() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_groupmember_sel, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		// The holder goes under a key so the default tag stays free for the item.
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
	
	private void setDataText(ViewHolder2 holder, SimpleUser item, int index) {
		// The nickname is shown as it is; this list takes no note names.
		String username = item.getNickname();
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
		int is_active = item.getis_activated();
		// Only the not-activated label is ever visible; otherwise the code text is filled in but
		// the field stays hidden.
		if(isNull(usercode)||is_active ==0){
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
		}else{
			String id = "盯盯号: "+usercode;
			holder.user_id.setText(id);
			holder.user_id.setVisibility(View.GONE);
		}
		// Row 0 never gets a tick, so sel_index 0 shows none.
		if(sel_index == index&&sel_index != 0){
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
			
			// Colour comes from the last character of user code, else mobile, else client id;
			// "13800001234" gives 4. No id or a non-digit last character gives 0, as in
			// ShowUserAvatarUtil.
			String name = usercode;
			if(isNull(name))
				name = item.getmobile();
			if(isNull(name))
				name = item.getClient_id();
			int end= isNull(name) ? 0 : Math.max(0, Character.digit(name.charAt(name.length() - 1), 10));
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
			// becomes "ce"; shorter names are shown whole.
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
			// Set by setItemData on each bind, so it matches the row's current position.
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
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	
	
	/**
	 * 点击事件响应
	 */
	private void clickindex(int index) {
		
		
		int first = mListView.getFirstVisiblePosition();
		int last  = mListView.getLastVisiblePosition();
		
		// Clicking the selected row again clears its flag and row 0's, so both fall back to
		// admin_flag, and the selection resets to 0. Clicking row 0 while sel_index is 0 takes
		// this branch too and only clears row 0's flag.
		if(sel_index == index){
			userList.get(0).setis_added(0);
			userList.get(sel_index).setis_added(0);
			sel_index = 0;
		}else{
			//不选创建者 和取消原来的选择人
			userList.get(sel_index).setis_added(sel_index==0?3:0);//非选者
			userList.get(index).setis_added(2);//选者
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
	//判断是否在部门内
		private boolean isdepartment = false;
		public void setIsDepartment(boolean isdepartment){
			this.isdepartment = isdepartment;
		}
}

/*
 * Renders a list of group members and keeps a list of the users picked for removal. Rows show the
 * nickname, an admin or creator badge, activation text, and either an avatar or a colored oval
 * with the last two characters of the nickname. Tapping a row reaches clickindex, which always
 * refuses the first row. It also refuses admin rows while myGroupAuth's set_admin_auth_id is "0".
 * Otherwise it flips the check mark directly on the visible child view and adds the user to or
 * removes it from selIndexList. setGroupAuth must have been called before a tap on any later row
 * whose admin_flag is 1.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.GroupAuth;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

public class DelGroupMemberAdapter extends BaseListAdapter {
	/**
	 * The context must be a BaseActivity, which supplies the current user and the dialogs.
	 */
	public DelGroupMemberAdapter(Context mContext,
			ArrayList<SimpleUser> userList,XtomListView mListView) {
		super(mContext);
		this.userList = userList;
		this.mActivity = (BaseActivity) mContext;
		this.mListView = mListView;
		DisplayMetrics dm=new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder()
	     .showImageOnLoading(R.drawable.headtest)
	     .showImageForEmptyUri(R.drawable.headtest)
	     .showImageOnFail(R.drawable.headtest)
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .cacheInMemory(true)
	     .cacheOnDisk(true)
	     .displayer(new RoundedBitmapDisplayer(6))
	     .build();
	}
	
	private ArrayList<SimpleUser> userList;

	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	/**
	 * A single selected index. A row whose index equals it shows its check mark; the value -1
	 * matches no row.
	 */
	private int sel_index = -1;
	public int getselindex() {
		return sel_index;
	}
	public void setselindex(int sel_index) {
		this.sel_index = sel_index;
	}
	private XtomListView mListView;
	private BaseActivity mActivity;
	DisplayImageOptions options;
	@Override
	public int getCount() {

		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		if (view == null) {
			view = get();
		}
		SimpleUser info = userList.get(index);
		setData_2(view, info,index);
		view.setTag(info);
		return view;
	}

	private static class ViewHolder2 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView lineimg;
		ImageView lastimg;
		ImageView guanli_img;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	private View get() {
		View view = null;
		view = LayoutInflater.from(mContext).inflate(R.layout.listitem_groupmember_sel,
				null);
		ViewHolder2 holder2 = new ViewHolder2();
		findViewText2(holder2, view);
		
		view.setTag(R.id.TAG, holder2);
		return view;
	}

	private void setData_2(View view, SimpleUser info,int index) {
		ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
		setDataText(holder,info,index);	
		view.setTag(R.id.index,index);
		view.setOnClickListener(clicklistener);
	}

	private void setDataText(ViewHolder2 holder, SimpleUser user,int index) {
		String name = user.getNickname();
		holder.name.setText(name);
		
		// Only the first row shows view_emp.
		if(index==0){
			holder.view_emp.setVisibility(View.VISIBLE);
		}else{
			holder.view_emp.setVisibility(View.GONE);
		}
		if(index==getCount()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		int admin = user.getadmin_flag();
		if (admin == 1) {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_gunali);
		} else if (admin == 2) {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			holder.guanli_img.setVisibility(View.GONE);
		}
		String user_code = user.getusercode();
		int is_activated = user.getis_activated();
		if (isNull(user_code) || is_activated ==0) {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setText("盯盯号: " + user_code);
			holder.user_id.setVisibility(View.GONE);
		}
		// The check mark shows if the index equals sel_index or if the client id matches any user
		// in selIndexList, so both selection sources are combined.
		if (sel_index == index) {
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			holder.sel_img.setVisibility(View.INVISIBLE);
		}
		for (SimpleUser simpleUser : selIndexList) {
			if(user.getClient_id().equals(simpleUser.getClient_id())){
				holder.sel_img.setVisibility(View.VISIBLE);
				break;
			}
		}
		
		holder.avator.setTag(user.getAvatar());
		if (!isNull(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			if (isNull(user_code)) {
				user_code = user.getmobile();
			}
			if (isNull(user_code)) {
				user_code = user.getClient_id();
			}
			// 按号码末位数字选择头像底色
			int parseInt = isNull(user_code) ? 0 : Math.max(0, Character.digit(user_code.charAt(user_code.length() - 1), 10));
			switch (parseInt) {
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
			default:
				break;
			}
			String name2 = user.getNickname();
			int length = name2.length();
			if (length > 2) {
				name2 = name2.substring(length - 2);
			}
			holder.avatar_name.setText(name2);
		}
		holder.avator.setTag(R.id.TAG, user);
	}

	private void findViewText2(ViewHolder2 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp = view.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}

	

	private View.OnClickListener clicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag(R.id.index);
			clickindex(index);
		}
	};

	
	private void clickindex(int pos) {
		// Row 0 can never be toggled. It shows one of two refusal dialogs, depending on whether it
		// belongs to the current user.
		if (pos == 0) {
			if ((userList.get(pos).getClient_id()).equals(mActivity.getCurrentUser().getId())) {
				mActivity.showAskDialog("不能移除自己！");
			}else{
				mActivity.showAskDialog("不能移除队长或其他管理员!");
			}
		} else {
			// An admin_flag of 1 is protected only while set_admin_auth_id equals "0"; otherwise
			// admins toggle like anyone else.
			if (userList.get(pos).getadmin_flag() == 1
					&& myGroupAuth.getset_admin_auth_id().equals(
							"0")) {
				if ((userList.get(pos).getClient_id()).equals(mActivity.getCurrentUser().getId())) {
					mActivity.showAskDialog("不能移除自己!");
				}else{
					mActivity.showAskDialog("不能移除队长或其他管理员!");
				}
			} else {
				int endItem = mListView.getFirstVisiblePosition();
				int lastItem = mListView.getLastVisiblePosition();
				// The child offset is the position minus the first visible position, so pos 12
				// with 10 first visible is child 2. This holds because taps come only from visible
				// rows.
				View view = mListView.getChildAt(pos - endItem);
				ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
				SimpleUser info = userList.get(pos);
				// The visible check mark is the toggle state, so the row's view and selIndexList
				// change together without a data refresh.
				if (holder.sel_img.getVisibility() == View.VISIBLE) {
					holder.sel_img.setVisibility(View.GONE);
					selIndexList.remove(info);
				} else {
					selIndexList.add(info);
					holder.sel_img.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private GroupAuth myGroupAuth;
	public void setGroupAuth(GroupAuth myGroupAuth) {
		this.myGroupAuth = myGroupAuth;
	}
	
	
	/**
	 * Rows match against this list by client id, while remove matches with SimpleUser's equals.
	 */
	private ArrayList<SimpleUser> selIndexList = new ArrayList<SimpleUser>();
	 public ArrayList<SimpleUser> getSelIndexList() {
		return selIndexList;
	}
	 
	 public void clearSelIndexList() {
		 selIndexList.clear();
	}
}

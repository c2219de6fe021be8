/*
 * Binds group members to rows with a name, activation label, photo or coloured circle, and an
 * admin badge, and lets taps pick administrators. Row 0 is treated as the creator: it gets the
 * creator badge and a tap on it is refused. Picks are list positions kept in the caller's
 * selindexs array, where -1 marks a free slot, so the array's length caps the number of
 * administrators. A tap goes through the shared listener to clickindex, which edits the array and
 * redraws the tapped row in place; setselindex must be called before any row other than 0 binds or
 * any tap arrives.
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

public class SetGroupMemberAdapter extends XtomAdapter{
	private XtomListView mListView;
	private ArrayList<SimpleUser> userList;
	/**
	 * Slots of picked positions, -1 when free; getView reads this array, clickindex edits it in
	 * place, and getselindex returns the same object.
	 */
	private int[] selindexs;
	private BaseActivity mActivity;
	/**
	 * headtest is shown while loading, for an empty URL and on failure; bitmaps use RGB_565, are
	 * cached in memory and on disk, and are drawn with corners rounded by 6 pixels.
	 */
	DisplayImageOptions options;
	public SetGroupMemberAdapter(Context context, ArrayList<SimpleUser> userList,XtomListView mListView) {
		super(context);
		this.userList = userList;
		// Throws ClassCastException unless the context is a BaseActivity, whose dialogs clickindex
		// shows.
		this.mActivity=(BaseActivity) context;
		this.mListView = mListView;

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest)
		.showImageOnFail(R.drawable.headtest)
		.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}
	/**
	 * Only swaps the reference; positions already in selindexs still point at the old indexes.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	public int[] getselindex(){
		return selindexs;
	}
	public void setselindex(int[] value){
		selindexs=value;
	}
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	/**
	 * Always null; rows reach their user through view tags instead.
	 */
	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = get();
		}
		SimpleUser user = userList.get(position);
		setData(convertView, user, position);
		// The plain tag carries the SimpleUser, apart from the holder and position kept under the
		// R.id.TAG and R.id.index keys.
		convertView.setTag(user);
		return convertView;
	}

	/**
	 * Inflates with no parent and keeps the holder under the R.id.TAG key, leaving the plain tag
	 * free for the user.
	 */
	private View get(){
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_groupmember_sel, null);
	    ViewHolder holder = new ViewHolder();
	    findViewText(holder, convertView);
		convertView.setTag(R.id.TAG,holder);
		return convertView;
	}
	
	private void setData(View convertView,SimpleUser user,int position){
		ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG);
		setDataText(holder,user,position);
		// The shared listener reads this position back, so it is rewritten on every bind of a
		// recycled row.
		convertView.setTag(R.id.index, position);
		convertView.setOnClickListener(clicklistener);
	}
	
	private void setDataText(ViewHolder holder,SimpleUser user,int position){
	    holder.name.setText(user.getNickname());
		// Row 0 shows the top spacer and the last row swaps the divider for the end image and
		// bottom view; a one-row list gets both.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		}else {
			holder.view_emp.setVisibility(View.GONE);
		}
		if (position == getCount()-1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		// Rows other than 0 get the tick and company_gunali badge only when their position is in
		// selindexs, e.g. {2,5} marks rows 2 and 5; row 0 gets company_creater.
		if (position != 0) {
			boolean falg = false;
			for (int key : selindexs) {
				if(key==position){
					falg = true;
					break;
				}
			}
			if (falg) {
				holder.sel_img.setVisibility(View.VISIBLE);
				
				holder.guanli_img.setImageResource(R.drawable.company_gunali);
				holder.guanli_img.setVisibility(View.VISIBLE);
			}else {
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.guanli_img.setVisibility(View.GONE);
			}
		}else {
			holder.guanli_img.setVisibility(View.VISIBLE);
        	holder.guanli_img.setImageResource(R.drawable.company_creater);
		}
		
		String code=user.getusercode();
		int is_activated = user.getis_activated();
		// An empty user code or is_activated 0 shows the unactivated label; otherwise the code
		// text is set but the label is hidden.
		if (isNull(code) || is_activated == 0) {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
		}
		else {
			code="盯盯号: "+code;
			holder.user_id.setText(code);
			holder.user_id.setVisibility(View.GONE);
		}
    	
    	String url = user.getAvatar();
		holder.avator.setTag(url);
		if (!isNull(url)) {
			ImageLoader.getInstance().displayImage(url,holder.avator,options,null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			// With no URL the photo is hidden and the coloured circle shown; its colour key falls
			// back from user code to mobile to client id.
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String phone_num = user.getusercode();
			if(isNull(phone_num))
				phone_num = user.getmobile();
			if(isNull(phone_num))
				phone_num = user.getClient_id();
			
			// The last character picks one of ten colours, e.g. "...7" gives bg_oval_7. No id or a
			// non-digit last character gives bg_oval_0, as in ShowUserAvatarUtil.
			int num = isNull(phone_num) ? 0 : Math.max(0, Character.digit(phone_num.charAt(phone_num.length() - 1), 10));
			switch (num) {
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
			// Names longer than two characters are cut to their last two, e.g. "abcd" gives "cd".
			String nickname = user.getNickname();
			if(nickname.length() > 2)
				nickname = nickname.substring(nickname.length()-2);
			holder.avatar_name.setText(nickname);
		}
    	// The keyed tag holds the user on the avatar view, separate from the URL kept in its plain
    	// tag.
    	holder.avator.setTag(R.id.TAG, user);
	}
	
	private void findViewText(ViewHolder holder,View convertView){
		holder.name = (TextView)convertView.findViewById(R.id.list_member_name);
		holder.user_id = (TextView)convertView.findViewById(R.id.list_member_id);
		holder.avator = (ImageView)convertView.findViewById(R.id.list_member_img);
		holder.sel_img = (ImageView)convertView.findViewById(R.id.sel_img);
		holder.view_emp = convertView.findViewById(R.id.view_emp);
		holder.lineimg = (ImageView)convertView.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView)convertView.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView)convertView.findViewById(R.id.guanli_img);
		holder.bottomview = convertView.findViewById(R.id.bottomview);
		holder.color_avatar = convertView.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView)convertView.findViewById(R.id.color_img);
		holder.avatar_name = (TextView)convertView.findViewById(R.id.avatar_name);
	}
	private static class ViewHolder {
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
	
	View.OnClickListener clicklistener = new View.OnClickListener() {

		// The row's R.id.index tag tells this shared listener which position was tapped.
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.index);
			clickindex(position);
		}
		
	};
	
	/**
	 * Toggles a position: if found, its slot goes back to -1; otherwise the first -1 slot takes
	 * it, and with none free a dialog shows and nothing changes. E.g. with {3,-1}, tapping 5 gives
	 * {3,5}, tapping 3 gives {-1,5}, and tapping 7 before that would show the limit dialog.
	 */
	private void clickindex(int position){
		if (position == 0) {
			mActivity.showAskDialog("不能选择自己！");
		}else {
			int selindex_value = 0;
			// Visible children are indexed from the first visible position, so position 8 with 6
			// first visible is child 2.
			int firstphoton_id = mListView.getFirstVisiblePosition();
			boolean sel_flag = false;
			if(selindexs != null)
			{
				// When a match is found, selindex_value is the index of its slot.
				for (int key : selindexs) {
					if (key == position) {
						sel_flag = true;
						break;
					}
					selindex_value ++;
				}
			}
			if (sel_flag == false) {
				// look for a free slot (-1)
				int i=0;
				for (int key : selindexs) {
					if (key==-1) {
						sel_flag = true;
						break;
					}
					i++;
				}
				if (sel_flag) {
					View convertView = mListView.getChildAt(
							position - firstphoton_id);
					ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG);
					holder.sel_img.setVisibility(View.VISIBLE);
					holder.guanli_img.setImageResource(R.drawable.company_gunali);
					holder.guanli_img.setVisibility(View.VISIBLE);
					// Storing the position makes later binds of this row show it ticked too.
					selindexs[i]=position;
				}else{
					mActivity.showAskDialog("管理员人数达到上限！");
					return;
				}
			} else {
				View convertView = mListView.getChildAt(
						position - firstphoton_id);
				ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG);
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.guanli_img.setVisibility(View.GONE);
				// The freed slot can take the next pick.
				selindexs[selindex_value]=-1;
			}
		}
	}
	
}

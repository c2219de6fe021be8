/*
 * Binds a list of users to rows showing a name or remark name, an admin badge, a leader badge, an
 * activation label and either a photo or a coloured circle with the nickname's last two
 * characters, and lets taps pick leaders. Picks are list positions kept in the caller's selindexs
 * array, where -1 marks a free slot, so the array's length caps how many users can be picked. A
 * tap goes through the shared listener to clickindex, which finds or frees a slot, redraws the
 * tapped row in place through the list view, and sets or clears bits of the user's leader_flag
 * according to selType. setselindex and setType must be called before rows bind or taps arrive,
 * since both values are read there.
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
import android.widget.Toast;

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

public class SetCompanyleaderAdapter extends XtomAdapter{
	private XtomListView mListView;
	private ArrayList<SimpleUser> userList;
	/**
	 * Slots of selected list positions, -1 when free; getView reads this array, clickindex edits
	 * it in place, and getselindex returns the same object.
	 */
	private int[] selindexs;
	private BaseActivity mActivity;
	private ArrayList<NoteName> note_names;
	/**
	 * Mode read on every bind and tap: 4 marks company leaders from selindexs, while 6 and 9 draw
	 * badges from each user's leader_flag and set bit 2 or bit 1 on a pick.
	 */
	private int selType = 4;
	/**
	 * Bit values tested in leader_flag; a flag of 6 has both the 4 and the 2 bit set.
	 */
	private final int LEADER_COM = 4;
	private final int LEADER_DEP = 2;
	private final int LEADER_CHILD = 1;
	/**
	 * headtest is shown while loading, for an empty URL and on failure; bitmaps use RGB_565 (2
	 * bytes per pixel against 4 for ARGB_8888), are cached in memory and on disk, and are drawn
	 * with corners rounded by 6 pixels.
	 */
	DisplayImageOptions options;
	public SetCompanyleaderAdapter(Context context, ArrayList<SimpleUser> userList,XtomListView mListView) {
		super(context);
		this.userList = userList;
		// Throws ClassCastException unless the context is a BaseActivity, whose window manager is
		// used here and whose dialog clickindex shows.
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
	 * Only stores the list; remark names matched by uid replace nicknames on the next bind.
	 */
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}
	/**
	 * Only swaps the reference; positions already in selindexs are not remapped to the new list.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	/**
	 * Returns the live array, so it reflects every pick and removal made by clickindex.
	 */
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
	 * free for the user set in getView.
	 */
	private View get(){
		View convertView = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_companymember_sel, null);
	    ViewHolder holder = new ViewHolder();
	    findViewText(holder, convertView);
		convertView.setTag(R.id.TAG,holder);
		return convertView;
	}
	
	private void setData(View convertView,SimpleUser user,int position){
		ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG);
		setDataText(holder,user,position);
		// The shared clicklistener reads this position back, so it must be rewritten each time a
		// recycled row is bound.
		convertView.setTag(R.id.index, position);
		convertView.setOnClickListener(clicklistener);
	}
	
	private void setDataText(ViewHolder holder,SimpleUser user,int position){
		String show_name = user.getNickname();
		// The first remark whose uid equals the user's client id wins; it is also written into the
		// user as note_nickname and stored back at the same list index.
		if (note_names != null && note_names.size()>0) {
			for (NoteName note_name : note_names) {
				if (note_name.getuid().equals(user.getClient_id())) {
					show_name = note_name.getnote_name();
					user.setnote_nickname(show_name);
					userList.set(position, user);
					break;
				}
			}
		}
		
	    holder.name.setText(show_name);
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
		// admin_flag 1 shows company_gunali, 2 shows company_creater, and any other value hides
		// the badge.
		int admin_flag = user.getadmin_flag();
		if (admin_flag == 1) {
			holder.guanli_img.setVisibility(View.VISIBLE);
	    	holder.guanli_img.setImageResource(R.drawable.company_gunali);
		}
		else if(admin_flag == 2)
		{
			holder.guanli_img.setVisibility(View.VISIBLE);
	    	holder.guanli_img.setImageResource(R.drawable.company_creater);
		}
		else {
			holder.guanli_img.setVisibility(View.GONE);
		}
		
		// In mode 4 a row is ticked and badged only when its position is in selindexs, so the
		// array must be set before rows bind; e.g. {2,-1} ticks only row 2.
		if (selType == LEADER_COM) {
			boolean falg = false;
			for (int key : selindexs) {
				if(key==position){
					falg = true;
					break;
				}
			}
			if (falg) {
				holder.sel_img.setVisibility(View.VISIBLE);
				holder.leader_img.setImageResource(R.drawable.company_lead);
				holder.leader_img.setVisibility(View.VISIBLE);
			}else {
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.leader_img.setVisibility(View.GONE);
			}
		}else if(selType == 6 || selType == 9) {
			int leader_flag = user.getLeader_flag();
			holder.leader_img.setVisibility(View.VISIBLE);
			holder.sel_img.setVisibility(View.GONE);
			if ((leader_flag & LEADER_COM) == LEADER_COM) {//=4
				holder.leader_img.setImageResource(R.drawable.company_lead);
			} else if((leader_flag & LEADER_DEP) == LEADER_DEP || (leader_flag & LEADER_CHILD) == LEADER_CHILD) {
				holder.leader_img.setImageResource(R.drawable.department_leader);
				holder.sel_img.setVisibility(View.VISIBLE);
			}else{
				holder.leader_img.setVisibility(View.GONE);
			}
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
			
			// The last character picks one of ten colours, e.g. "13800001234" gives 4 and
			// bg_oval_4. A non-digit last character picks none, and an empty string throws.
			int num = Character.digit(phone_num.charAt(phone_num.length()-1), 10);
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
		holder.leader_img = (ImageView)convertView.findViewById(R.id.leader_img);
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
		ImageView leader_img;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	
	View.OnClickListener clicklistener = new View.OnClickListener() {

		// Every row shares this listener; the row's R.id.index tag tells which position was
		// tapped.
		public void onClick(View v) {
			int position = (Integer) v.getTag(R.id.index);
			clickindex(position);
		}
		
	};
	
	/**
	 * Toggles a position: if it is already in selindexs its slot goes back to -1, otherwise it
	 * takes the first -1 slot, and with none free a dialog shows and nothing changes. E.g. with
	 * {4,-1}, tapping 7 gives {4,7}, tapping 4 then gives {-1,7}, and tapping 9 next gives {9,7}.
	 */
	public void clickindex(int position) {
		SimpleUser user = userList.get(position);
		// Modes 6 and 9 refuse users whose leader_flag is 4 or more with a toast; e.g. 5 is
		// refused and 3 goes on.
		if ((selType == 6 || selType == 9) && user.getLeader_flag() >= LEADER_COM) {
			Toast.makeText(mContext, "企业领导不能设置成部门领导", Toast.LENGTH_SHORT).show();
		} else {
			int selindex_value = 0;
			// Visible children are indexed from the first visible position, so position 12 with 10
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
			
			// Read before the change so the bit edits below build on the user's current flags.
			int leader_flag = user.getLeader_flag();
			
			if (sel_flag == false) {
				// look for a free slot (-1)
				int i=0;
				for (int key : selindexs) {
					if (key == -1) {
						sel_flag = true;
						break;
					}
					i++;
				}
				if (sel_flag) {
					View convertView = mListView.getChildAt(
							position - firstphoton_id);
					
					// A row scrolled off screen has no child; then only the array and flag change,
					// and the next bind draws the row from them.
					if(convertView != null)
					{
						ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG);
						holder.sel_img.setVisibility(View.VISIBLE);
						holder.leader_img.setImageResource(selType == 4?R.drawable.company_lead:R.drawable.department_leader);
						holder.leader_img.setVisibility(View.VISIBLE);
					}
					selindexs[i]=position;
					// Mode 6 ORs in bit 2 and mode 9 bit 1, keeping other bits, e.g. 1 becomes 3
					// in mode 6; mode 4 overwrites the whole flag.
					if (selType == 6) {
						user.setLeader_flag(leader_flag | 2);
					} else if (selType == 9) {
						user.setLeader_flag(leader_flag | 1);
					} else if (selType == 4) {
						user.setLeader_flag(1);
					}
				}else{
					mActivity.showAskDialog("领导人数达到上限！");
					return;
				}
			} else {
				View convertView = mListView.getChildAt(
						position - firstphoton_id);
				
				ViewHolder holder = (ViewHolder)convertView.getTag(R.id.TAG);
				holder.sel_img.setVisibility(View.INVISIBLE);
				holder.leader_img.setVisibility(View.GONE);
				// The freed slot can take the next pick.
				selindexs[selindex_value]=-1;
				if (selType == 6) {
					// Removing in mode 6 keeps only the child bit; mode 9 keeps only the department bit.
					user.setLeader_flag(leader_flag & 1);
				} else if (selType == 9) {
					user.setLeader_flag(leader_flag & 2);
				} else if (selType == 4) {
					user.setLeader_flag(0);
				}
			}
		}
	}
	
	/**
	 * Only stores the mode; rows already shown change on their next bind.
	 */
	public void setType(int type) {
		this.selType = type;
	}
}

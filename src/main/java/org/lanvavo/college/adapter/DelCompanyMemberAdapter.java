/*
 * Renders a list of company members, one row per SimpleUser, and lets the user mark or unmark
 * members for removal. Each row shows a display name, where a matching note name replaces the
 * nickname, plus admin and leader badges and activation text. It also shows either a loaded avatar
 * or a colored oval picked from the last digit of the user's code. Tapping a row goes through one
 * shared click listener to clickindex. When type is 1, clickindex first checks for the current
 * user and for admins against myAdminFlag, then asks the hosting ManageCompanyActivity to add or
 * remove the client id. Each row's check mark is drawn from dismissionUsers whenever that row is
 * bound.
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

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ManageCompanyActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

public class DelCompanyMemberAdapter extends BaseListAdapter {
	/**
	 * The context must be a ManageCompanyActivity, or the cast throws ClassCastException.
	 * dismissionUsers is held by reference and read on every bind, so changes made to that list
	 * appear once rows are redrawn.
	 */
	public DelCompanyMemberAdapter(Context mContext,
			ArrayList<SimpleUser> userList,XtomListView mListView,ArrayList<String> dismissionUsers) {
		super(mContext);
		this.userList = userList;
		this.mActivity = (ManageCompanyActivity) mContext;
		this.mListView = mListView;
		this.dismissionUsers = dismissionUsers;
		DisplayMetrics dm=new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Every avatar load shows the same placeholder while loading, for an empty URI and on
		// failure. It decodes as RGB_565, is cached in memory and on disk, and is drawn with
		// 6-pixel rounded corners.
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
	
	/**
	 * Type 1 turns on the self and admin checks in clickindex. Type 7 reads leader_flag as bits.
	 * Any other value shows the leader badge for any nonzero flag.
	 */
	public void setType(int type){
		this.type=type;
	}
	private int type;
	private ArrayList<SimpleUser> userList;
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	private int sel_index = -1;
	public int getselindex() {
		return sel_index;
	}
	public void setselindex(int sel_index) {
		this.sel_index = sel_index;
	}
	private XtomListView mListView;
	private ManageCompanyActivity mActivity;
	DisplayImageOptions options;
	@Override
	public int getCount() {

		// A null list gives zero rows, so the adapter can exist before data is set.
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
		// Recycled views already carry their ViewHolder2 under R.id.TAG, so only new rows are
		// inflated.
		if (view == null) {
			view = get();
		}
		SimpleUser info = userList.get(index);
		setData_2(view, info,index);
		// The plain tag holds the bound user, kept apart from the keyed holder and index tags.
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
		ImageView leader_img;
		View bottomview;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}
	/**
	 * Inflates with no parent and stores the holder under R.id.TAG, which setData_2 reads back on
	 * every bind.
	 */
	private View get() {
		View view = null;
		view = LayoutInflater.from(mContext).inflate(R.layout.listitem_companymember_sel,
				null);
		ViewHolder2 holder2 = new ViewHolder2();
		findViewText2(holder2, view);
		
		view.setTag(R.id.TAG, holder2);
		return view;
	}

	private void setData_2(View view, SimpleUser info,int index) {
		ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
		setDataText(holder,info,index);	
		// The click listener reads this index tag to find the tapped row. It is reset on each bind
		// because a recycled view moves to a new position.
		view.setTag(R.id.index,index);
		view.setOnClickListener(clicklistener);
	}

	/**
	 * Each branch below sets visibility both ways because views are recycled and would otherwise
	 * keep the previous user's state.
	 */
	private void setDataText(ViewHolder2 holder, SimpleUser user,int index) {
		String name = user.getNickname();
		ArrayList<NoteName> note_name_list = note_names;
		// The first note name whose uid equals the user's client id replaces the nickname. It is
		// also written back into the user and into userList at the same index.
		if (note_name_list != null && note_name_list.size() > 0) {
			for (NoteName noteName : note_name_list) {
				if( noteName.getuid().equals(user.getClient_id())){
					name = noteName.getnote_name();
					user.setnote_nickname(name);
					userList.set(index, user);
					break;
				}
			}
		}
		holder.name.setText(name);
		
		if(index==0){
			holder.view_emp.setVisibility(View.GONE);
		}else{
			holder.view_emp.setVisibility(View.GONE);
		}
		// Only the last row shows lastimg and bottomview. Every other row shows the lineimg
		// divider instead.
		if(index==getCount()-1){
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		}else{
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		// An admin_flag of 1 shows the admin badge and 2 shows the creator badge; any other value
		// hides the badge.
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
		
				int leader = user.getLeader_flag();
		// With type 7, leader is tested as bits: 4 gives the company badge, and 2 or 1 gives the
		// department badge. For example, leader 6 has bit 4 and gets the company badge, while
		// leader 3 gets the department badge.
		if (type == 7) {
				if ((leader & LEADER_COM) == LEADER_COM) {
					holder.leader_img.setVisibility(View.VISIBLE);
					holder.leader_img.setImageResource(R.drawable.company_lead);
				} else if((leader & LEADER_DEP) == LEADER_DEP || (leader & LEADER_CHILD) == LEADER_CHILD) {
					holder.leader_img.setVisibility(View.VISIBLE);
					holder.leader_img.setImageResource(R.drawable.department_leader);
				} else {
					holder.leader_img.setVisibility(View.GONE);
				}
		} else {
			if (leader == 0) {
				holder.leader_img.setVisibility(View.GONE);
			} else {
				holder.leader_img.setVisibility(View.VISIBLE);
				holder.leader_img.setImageResource(R.drawable.company_lead);
			}
		}
		
		
		
		String user_code = user.getusercode();
		int is_activated = user.getis_activated();
		// A missing code or is_activated of 0 shows the not-activated text. For activated users
		// the code text is set but the view is hidden.
		if (isNull(user_code) || is_activated ==0) {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
		} else {
			holder.user_id.setText("盯盯号: " + user_code);
			holder.user_id.setVisibility(View.GONE);
		}
		
		// The loop stops at the first matching client id, so a later mismatch cannot hide the mark
		// again. An empty list hides it outright.
		if(dismissionUsers.size()!= 0){
			for (int i = 0; i < dismissionUsers.size(); i++) {
				String clientId = user.getClient_id();
				if(clientId.equals(dismissionUsers.get(i))){
					holder.sel_img.setVisibility(View.VISIBLE);
					break;
				}else{
					holder.sel_img.setVisibility(View.INVISIBLE);
				}
			}
		}else {
			holder.sel_img.setVisibility(View.INVISIBLE);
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
			// The color key falls back from the user code to the mobile number, then to the client
			// id.
			if (isNull(user_code)) {
				user_code = user.getmobile();
			}
			if (isNull(user_code)) {
				user_code = user.getClient_id();
			}
			// 按号码末位数字选择头像底色
			user_code = user_code.substring(user_code.length()-1);
			int parseInt = Integer.parseInt(user_code);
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
			// The oval shows the last two characters of the nickname; names of two characters or
			// fewer are shown whole.
			String name2 = user.getNickname();
			int length = name2.length();
			if (length > 2) {
				name2 = name2.substring(length - 2);
			}
			holder.avatar_name.setText(name2);
		}
		// The user is also stored on the avatar view under R.id.TAG, separate from the avatar URL
		// in its plain tag.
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
		holder.leader_img = (ImageView) view.findViewById(R.id.leader_img);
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

	
	
	//切换成员的移除选中状态
	public void clickindex(int pos) {
		// With type 1, a tap on the current user's own row shows a dialog and changes nothing. So
		// does a tap on any row with admin_flag above 0 while myAdminFlag is below 2.
		if (type == 1) {
			if ((userList.get(pos).getClient_id()).equals(mActivity.getCurrentUser().getId())) {
				mActivity.showAskDialog("不能移除自己!");
				return;
			}else {
				if (userList.get(pos).getadmin_flag() > 0 && myAdminFlag < 2) {
					mActivity.showAskDialog("不能移除创建者或其他管理员!");
					return;
				}
			}
		}
		int endItem = mListView.getFirstVisiblePosition();
		int lastItem = mListView.getLastVisiblePosition();
		boolean isCheck = false;
		SimpleUser info = userList.get(pos);
		String clientId = info.getClient_id();
		// Selection is decided by the client id in dismissionUsers, not by the row's visible check
		// mark. The activity is then asked to add or remove that id, and selIndexList mirrors the
		// change by user object.
		for (int i = 0; i < dismissionUsers.size(); i++) {
			if(clientId.equals(dismissionUsers.get(i))){
				isCheck = true;
				break;
			}
		}
		if(isCheck == true){
			mActivity.removeDismissionUsers(clientId);
			selIndexList.remove(info);
		}else{
			mActivity.addDismissionUsers(clientId);
			selIndexList.add(info);
		}
	}
	
	/**
	 * Set through setGroupAuth. Values below 2 block removing admins when type is 1.
	 */
	private int myAdminFlag;
	public void setGroupAuth(int myAdminFlag) {
		this.myAdminFlag = myAdminFlag;
	}
	
	
	ArrayList<String> dismissionUsers;
	
	/**
	 * Users toggled through clickindex; ArrayList.remove finds the entry with SimpleUser's equals.
	 */
	private ArrayList<SimpleUser> selIndexList = new ArrayList<SimpleUser>();
	 private ArrayList<NoteName>note_names;
	 public ArrayList<SimpleUser> getSelIndexList() {
		return selIndexList;
	}
	 public void clearSelIndexList() {
		 selIndexList.clear();
	}
	 
	 public void setnote_names(ArrayList<NoteName> note_names) {
			this.note_names = note_names;
		}
	 /**
	  * Bit masks tested against leader_flag when type is 7.
	  */
	 private final int LEADER_COM = 4;
		private final int LEADER_DEP = 2;
		private final int LEADER_CHILD = 1;
}

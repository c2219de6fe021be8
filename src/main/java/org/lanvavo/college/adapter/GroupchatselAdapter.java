/*
 * Shows one group row followed by one row per member and opens chats on tap. The group row opens a
 * RongIM group chat, and each member row opens a private chat through DingdingApplication. getView
 * takes the row type from getItemViewType, so recycled views keep the layout of their type. Each
 * inflated view keeps its view holder in its plain tag, and the bound Group or SimpleUser under
 * R.id.TAG, where the click listeners read it back. Member names are replaced by aliases passed in
 * through setnote_names. Members without an avatar URL get a coloured oval with the last two
 * characters of their nickname.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class GroupchatselAdapter extends XtomAdapter {
	/**
	 * Cast from the constructor's context, so the adapter must be built with an Activity.
	 */
	private Activity mActivity;
	private ArrayList<SimpleUser> userList;
	/**
	 * Member avatars use the headtest placeholder for loading, empty and failed loads, with
	 * corners rounded by 6.
	 */
	DisplayImageOptions options;
	private Group group;
	/**
	 * Same settings as options but with the team_image placeholder, used for the group avatar.
	 */
	DisplayImageOptions options2;
	private XtomListView mListView;

	/**
	 * Optional aliases, matched to a member when getuid equals the member's client id.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * VIEWTYPE_0 is the group header row and VIEWTYPE_1 a member row.
	 */
	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;

	private int size;
	/**
	 * Header rows placed before the members, which shifts member indexes: list position 3 maps to
	 * userList index 2.
	 */
	private int groupsize = 1;

	private View.OnClickListener chatclicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View mview) {
					// Reads the SimpleUser that getView stored under R.id.TAG during binding.
					SimpleUser user=(SimpleUser) mview.getTag(R.id.TAG);
					DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());
		}
	};
	
	//普通用户
	private View.OnClickListener callclicklistener = new View.OnClickListener() {

		// ACTION_DIAL opens the dialer with the number filled in, and the user still has to press
		// call.
		@Override
		public void onClick(View view) {
			SimpleUser user = (SimpleUser) view.getTag(R.id.TAG);
			String phnum = user.getmobile();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ phnum));
			mContext.startActivity(intent);
		}
	};

	public GroupchatselAdapter(Context context,
			ArrayList<SimpleUser> list, Group group,
			XtomListView mListView) {
		super(context);
		this.userList = list;
		this.mActivity = (Activity) context;
     	this.mListView = mListView;
     	this.group = group;
		
		// A null list counts as empty.
		if (null == this.userList)
			this.size = 0;
		else {
			this.size = this.userList.size();
		}

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		this.options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so the caller must refresh the view.
	 */
	public void setList(ArrayList<SimpleUser> list) {
		this.userList = list;
		if (null == this.userList)
			this.size = 0;
		else {
			this.size = this.userList.size();
		}
	}
	
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}


	/**
	 * Members plus the header row, so the group row shows even for a null list; 5 members give 6
	 * rows.
	 */
	@Override
	public int getCount() {
		if (null == userList) {
			return 0+groupsize;
		} else {
			return userList.size() + 
					groupsize;
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Only position 0 is the group row while groupsize is 1.
		boolean flag = (position < groupsize);

		return flag ? VIEWTYPE_0 : VIEWTYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View mview, ViewGroup parent) {
		int type = this.getItemViewType(position);

		View view = null;
		// A non-null convertView comes from the same view type, so its holder tag has the expected
		// class.
		if (null == mview) {
			view = get(type);
		} else {
			view = mview;
		}

		if (type == VIEWTYPE_1) {
			// Member rows start after the header: position 1 reads userList.get(0).
			SimpleUser user = this.userList.get(position - groupsize);
			this.setData_2(type, view, user, position);
			// Re-tagged on every bind so a recycled row's click opens the current member, not an
			// earlier one.
			view.setTag(R.id.TAG, user);
		} else if (type == VIEWTYPE_0) {
			// The header's plain tag holds the ViewHolder0 set in get().
			Object tag = view.getTag();
			this.setData_0((ViewHolder0) tag, group, type, position);
			view.setTag(R.id.TAG, group);
			view.setTag(R.id.index, position);
			view.setOnClickListener(groupchatlistener);
		}
		return view;
	}


	/**
	 * 群组
	 */
	private View.OnClickListener groupchatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Group group = (Group) view.getTag(R.id.TAG);
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startGroupChat(mContext,
						group.getGroup_id(), group.getNickname());
		}
	};
	
	/**
	 * 普通
	 */
	private View.OnClickListener groupchatlistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Group group = (Group) view.getTag(R.id.TAG);
			// The tap does nothing when RongIM has no instance.
			if (RongIM.getInstance() != null)
				RongIM.getInstance().startGroupChat(mContext,
						group.getGroup_id(), group.getNickname());
		}
	};

	/**
	 * Inflates the layout for the row type and finds its child views once, storing them in the
	 * view's plain tag. R.id.TAG and R.id.index are separate keyed tags.
	 */
	private View get(int type) {
		View view = null;
		switch (type) {
		case VIEWTYPE_0:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_group, null);
			ViewHolder0 vh0 = new ViewHolder0();
			this.findViewText0(vh0, view);
			view.setTag(vh0);
			break;
		case VIEWTYPE_1:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_lianxi_groupchat, null);
			ViewHolder2 vh2 = new ViewHolder2();
			this.findViewText2(vh2, view);
			view.setTag(vh2);
			break;
		default:
			break;
		}

		return view;
	}


	private void setData_2(int type, View view, final SimpleUser user, int position) {
		Object tag = view.getTag();

		this.setDataText((ViewHolder2) tag, user, type, position);
		// Stores the member's index in userList rather than the list position.
		view.setTag(R.id.index, position - groupsize);
		view.setOnClickListener(chatclicklistener);
	}

	private static class ViewHolder2 {
		/**
		 * 联系人姓名
		 */
		TextView name;
		/**
		 * 联系人ID
		 */
		TextView user_id;

		/**
		 * 联系人图像
		 */
		ImageView avator;

		ImageButton call_btn;
		ImageButton chat_btn;
		ImageView sel_img;
		View view_emp;

		LinearLayout callandmsglay;
		/**
		 * 拨打电话和发送信息之间的分割线
		 */
		ImageView mid_line;
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;
		
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

	}
	private void setDataText(ViewHolder2 vh, final SimpleUser user, int type,
			int position) {
		
		String name = user.getNickname();
		// The first alias whose uid matches wins; with no aliases the nickname stays.
		if(note_names != null && note_names.size()>0){
			for(NoteName note_name:note_names){
				if(note_name.getuid().equals(user.getClient_id())){
					name = note_name.getnote_name();
					break;
				}
			}
		}
		
		
		vh.name.setText(name); // 联系人姓名

		// Position 1 is the first member row, directly under the group row, and only it shows the
		// view_emp spacer.
		if (position == 1) {
			vh.view_emp.setVisibility(View.VISIBLE);
		} else {
			vh.view_emp.setVisibility(View.GONE);
		}

		// The final row swaps the divider for lastimg and bottomview: 3 members give 4 rows, so
		// position 3 is last.
		if (position == getCount() - 1) {
			vh.lastimg.setVisibility(View.VISIBLE);
			vh.lineimg.setVisibility(View.GONE);
			vh.bottomview.setVisibility(View.VISIBLE);
		} else {
			vh.lastimg.setVisibility(View.GONE);
			vh.lineimg.setVisibility(View.VISIBLE);
			vh.bottomview.setVisibility(View.GONE);
		}
		
		String user_id = user.getusercode();
		int is_activated = user.getis_activated();
		// A missing user code or an is_activated of 0 shows the "未激活" label and hides the chat
		// button and its divider. Activated users get the id text set but hidden.
		if (isNull(user_id) || is_activated == 0) {
			vh.user_id.setText("未激活 ");
			vh.user_id.setVisibility(View.VISIBLE); 
			vh.chat_btn.setVisibility(View.GONE);
			vh.mid_line.setVisibility(View.GONE);
		} else {
			vh.user_id.setText("盯盯号: " + user_id); // 联系人ID
			vh.user_id.setVisibility(View.GONE); 
			vh.chat_btn.setVisibility(View.VISIBLE);
			vh.mid_line.setVisibility(View.VISIBLE);
		}

		String headurl = user.getAvatar();
		// The plain tag holds the URL and R.id.TAG holds the user, both on the avatar view.
		vh.avator.setTag(user.getAvatar());
		vh.avator.setTag(R.id.TAG, user);
		// With an avatar URL the image is loaded; otherwise the avatar stays in the layout as
		// INVISIBLE and the coloured oval is shown in its place.
		if (!isNull(headurl)) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), vh.avator, options, null);
			vh.avator.setVisibility(View.VISIBLE);
			vh.color_avatar.setVisibility(View.GONE);
		}else{
			vh.avator.setVisibility(View.INVISIBLE);
			vh.color_avatar.setVisibility(View.VISIBLE);
			// Without a user code the mobile number chooses the colour.
			if(isNull(user_id)){
				user_id = user.getmobile();
			}
			// The last character picks the colour; a user code ending in 7 picks bg_oval_7. An
			// empty or non-numeric id picks no colour.
			int imgBackId = -1;
			if (!isNull(user_id)
					&& Character.isDigit(user_id.charAt(user_id.length() - 1))) {
				imgBackId = Integer
						.parseInt(user_id
								.substring(user_id.length() - 1));
			}

			switch (imgBackId) {
			case 0:
				vh.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				vh.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				vh.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				vh.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				vh.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				vh.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				vh.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				vh.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				vh.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				vh.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			}
			
			// Keeps the last two characters: a nickname of 5 characters shows characters 4 and 5.
			String ntext = user.getNickname();
			int nsize = ntext.length();
			if (nsize > 2) {
				ntext = ntext.substring(nsize - 2);
			}
			vh.avatar_name.setText(ntext);
		}
		// The call and message bar is hidden for every member row.
		vh.callandmsglay.setVisibility(View.GONE);

	}

	private void findViewText2(ViewHolder2 vh, View view) {
		vh.name = (TextView) view.findViewById(R.id.list_member_name);
		vh.user_id = (TextView) view.findViewById(R.id.list_member_id);

		vh.avator = (ImageView) view.findViewById(R.id.list_member_img);

		vh.call_btn = (ImageButton) view.findViewById(R.id.call_btn);

		vh.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		vh.view_emp = view.findViewById(R.id.view_emp);

		vh.callandmsglay = (LinearLayout) view
				.findViewById(R.id.callandmsglay);
		vh.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);

	
		vh.mid_line = (ImageView) view.findViewById(R.id.mid_line);

		vh.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		vh.lastimg = (ImageView) view.findViewById(R.id.lastimg);

		vh.bottomview = view.findViewById(R.id.bottomview);
		
		vh.color_avatar=view.findViewById(R.id.color_avatar);
		vh.color_img=(ImageView)view.findViewById(R.id.color_img);
		vh.avatar_name=(TextView)view.findViewById(R.id.avatar_name);

	}

	private static class ViewHolder0 {
		/**
		 * 群组头像
		 */
		ImageView group_avatar;

		/**
		 * 群组名称
		 */
		TextView name;

		ImageView sel_img;
		ImageButton chat_btn;

		ImageView lineimg;
		ImageView lastimg;
	}
	
	private void setData_0(ViewHolder0 vh, Group group,
			int type, int position) {
		String nickname = group.getNickname();
		String name = nickname;

		// Group type 2 shows its short name, falling back to the nickname when that is empty.
		if (group.getGroup_type() == 2) {
			name = group.getShort_name();
			if (isNull(name))
				name = nickname;
		}

		vh.name.setText(name); // 群组名

		// The header is always styled as a closing row: lastimg shown, divider hidden.
		vh.lastimg.setVisibility(View.VISIBLE);
		vh.lineimg.setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(group.getgroup_avatar(), vh.group_avatar,
				options2, null);
		
		vh.chat_btn.setVisibility(View.GONE);
	}

	private void findViewText0(ViewHolder0 vh, View view) {
		vh.name = (TextView) view.findViewById(R.id.list_member_name);
		vh.group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
		
		vh.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		vh.lastimg = (ImageView) view.findViewById(R.id.lastimg);

		vh.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		vh.sel_img = (ImageView) view.findViewById(R.id.sel_img);
	}

	public void setaddlisener(View.OnClickListener addlistener) {
	}

	public void setdellisener(View.OnClickListener deletelistener) {
	}

	public void setzhuanlisener(View.OnClickListener zhuanlistener) {
	}
	
	private View.OnClickListener homeclicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View mview) {
				SimpleUser user=(SimpleUser) mview.getTag(R.id.TAG);
				// Index is the userList index that setData_2 wrote under R.id.index.
				int index = Integer.valueOf(((Integer)mview.getTag(R.id.index)));
		 		Intent intent = new Intent(mContext, HomePageActivity.class);
		 		intent.putExtra("useravatorstr", user.getAvatar());
		 		intent.putExtra("useravatar_large", user.getAvatar_large());
		 		intent.putExtra("usernamestr", user.getNickname());
		 		intent.putExtra("useridstr", user.getClient_id());
		 		intent.putExtra("usercode", user.getusercode());
		 		intent.putExtra("userjob", user.getjob());
		 		intent.putExtra("usercompany", user.getcompany());
		 		intent.putExtra("index", index);				
		 		// Request code 1 sends HomePageActivity's result back to mActivity.
		 		mActivity.startActivityForResult(intent,1);
		}
	};
	
	private View.OnClickListener imgclicklistener=new View.OnClickListener() {
		
		@Override
		public void onClick(View mview) {
			SimpleUser user=(SimpleUser) mview.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, ShowLargePicActivity.class);
	        ArrayList<String> listUrls = new ArrayList<String>();
	        // A list with one large avatar, shown from position 0.
	        listUrls.add(user.getAvatar_large());
	        intent.putStringArrayListExtra("imagelist", listUrls);
	        intent.putExtra("position", 0);
	        mContext.startActivity(intent);
		}
	};

}

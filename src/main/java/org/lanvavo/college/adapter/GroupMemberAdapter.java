/*
 * Backs a group member list. getView reuses or inflates a row, fills it from the SimpleUser at
 * that position, and wires the row, chat and call buttons to click handlers. A row shows a remark
 * name when a note matches the user's client id, a role badge from admin_flag, and either the
 * remote avatar or a colored oval holding the end of the nickname. Tapping a row opens
 * HomePageActivity for a result, passing the row index and the group id. setnote_names and
 * setgroupId only take effect for rows drawn or clicked after they are called.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class GroupMemberAdapter extends XtomAdapter {
	private Activity mActivity;
	private ArrayList<SimpleUser> userList;
	/**
	 * Remarks are matched to users by uid against client id; a null or empty list leaves every
	 * nickname shown as is.
	 */
	private ArrayList<NoteName> note_names;
	private XtomListView mListView;
	/**
	 * Shared image options: headtest shows while loading, for an empty URL and on failure; RGB_565
	 * decoding, memory and disk caching, and corners rounded by 6 pixels.
	 */
	DisplayImageOptions options;
	/**
	 * Sent to HomePageActivity on a row click; it is null until setgroupId is called.
	 */
	String groupid;

	public GroupMemberAdapter(Context context,
			ArrayList<SimpleUser> userList, XtomListView mListView) {
		super(context);
		this.userList = userList;
		// The cast requires an Activity context, because row clicks call startActivityForResult on
		// it.
		mActivity = (Activity) context;
		this.mListView = mListView;

		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

	}

	/**
	 * Only swaps the reference; nothing here asks the list to redraw.
	 */
	public void setList(ArrayList<SimpleUser> userList) {
		this.userList = userList;
	}
	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}
	public void setgroupId(String gid) {
		this.groupid = gid;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are drawn.
		return userList == null ? 0 : userList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0; row data travels through view tags
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled row already holds its holder under R.id.TAG, so only new rows are inflated.
		if (convertView != null) {
			view = convertView;
		} else {
			view = get();
		}
		SimpleUser user = userList.get(position);
		setData_2(view, user, position);
		// The untagged slot holds the user for homeclicklistener, apart from the holder kept under
		// R.id.TAG.
		view.setTag(user);
		return view;
	}

	// 单行
	private View get() {
		// The row is inflated without a parent, and its holder caches each child lookup once per
		// row.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_groupmember, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData_2(View view, SimpleUser user, int position) {
		ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
		setDataText(holder, user, position);
		// The position is stored under R.id.index so the row click can send it as the index extra.
		view.setTag(R.id.index, position);
		view.setOnClickListener(homeclicklistener);
	}

	private void setDataText(ViewHolder2 holder, SimpleUser user, int position) {
	
		// The first note whose uid equals the client id replaces the nickname. That remark is also
		// stored on the user as note_nickname and set back into userList at this position.
		String group_note =user.getNickname();
		if(note_names!=null&&note_names.size()>0){
			for(NoteName noti :note_names){
				if(noti.getuid().equals(user.getClient_id())){
					group_note = noti.getnote_name();
					user.setnote_nickname(group_note);
					userList.set(position, user);
					break;
				}
			}
		}
		holder.name.setText(group_note);

		// view_emp shows only on the first row; both branches run because rows are recycled.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}

		// The last row swaps the lineimg divider for lastimg and shows bottomview. With 5 members,
		// only position 4 does this.
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		// admin_flag 1 shows the company_gunali badge, 2 shows company_creater, and any other
		// value hides the badge.
		int admin_flag = user.getadmin_flag();
		if(admin_flag==1){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_gunali);
		
		}else if(admin_flag==2){
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		}else{
			holder.guanli_img.setVisibility(View.GONE);
		}

		String uid = user.getusercode();
		int is_activated = user.getis_activated();
		// An activated user with a non-empty code gets the labelled code text, but it stays
		// hidden; otherwise the fallback label is shown. The chat button is hidden in both
		// branches.
		if (!isNull(uid) && is_activated != 0) {
			String uidstr = "盯盯号: " + uid;
			holder.user_id.setText(uidstr);
			holder.user_id.setVisibility(View.GONE);
			holder.chat_btn.setVisibility(View.GONE);
		} else {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
			holder.chat_btn.setVisibility(View.GONE);
		}

		// R.id.TAG on the avatar holds the user, which is the form imgclicklistener reads.
		holder.avator.setTag(user.getAvatar());
		holder.avator.setTag(R.id.TAG, user);

		// With an avatar URL the image loader fills the view. Otherwise the avatar turns
		// INVISIBLE, keeping its space, and the colored placeholder shows.
		if (!isNull(user.getAvatar())) {
			ImageLoader.getInstance().displayImage(user.getAvatar(),
					holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The color key falls back from user code to mobile to client id.
			if (isNull(uid)) {
				uid = user.getmobile();
			}
			if (isNull(uid)) {
				uid = user.getClient_id();
			}
			// The last character picks one of ten oval colors, e.g. "10387" gives 7. A non-digit
			// ending picks a color from its character code, and an empty or null key fails before that.
			char lastch = uid.charAt(uid.length() - 1);
			int endidx = Character.digit(lastch, 10) >= 0 ? Character.digit(lastch, 10) : lastch % 10;

			switch (endidx) {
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

			// The placeholder shows the last two nickname characters: a four-character nickname
			// keeps its third and fourth, and one of two or fewer is shown whole.
			String username = user.getNickname();
			int nkramelen = username.length();
			if (nkramelen > 2) {
				username = username.substring(nkramelen - 2);
			}

			holder.avatar_name.setText(username);

		}

		// Each button carries the user as its plain tag, which its listener casts back.
		holder.chat_btn.setTag(user);
		holder.chat_btn.setOnClickListener(chatclicklistener);
		holder.call_btn.setTag(user);
		holder.call_btn.setOnClickListener(callclicklistener);

	}

	/**
	 * Opens the dialer prefilled with the user's mobile number without placing the call, then logs
	 * a member_list_phone analytics event.
	 */
	private OnClickListener callclicklistener = new OnClickListener() {
		public void onClick(View v) {
			SimpleUser mi = (SimpleUser) v.getTag();
			String phonestr = mi.getmobile();

			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + phonestr));
			mContext.startActivity(phoneIntent);
			MobclickAgent.onEvent(mContext, "member_list_phone");

		}
	};
	/**
	 * Starts a private chat using the user's client id and nickname, then logs member_list_chat.
	 */
	private OnClickListener chatclicklistener = new OnClickListener() {
		public void onClick(View v) {
			SimpleUser mi = (SimpleUser) v.getTag();
			DingdingApplication.startPrivateChat(mContext, mi.getClient_id(),
					mi.getNickname());
			MobclickAgent.onEvent(mContext, "member_list_chat");
		}
	};

	/**
	 * Reads the user from the row's plain tag and the position from R.id.index, then starts
	 * HomePageActivity with request code 1 and from set to 0.
	 */
	private OnClickListener homeclicklistener = new OnClickListener() {
		public void onClick(View v) {
			SimpleUser mi = (SimpleUser) v.getTag();
			int index = (Integer) v.getTag(R.id.index);
			
			Intent usermsg = new Intent(mContext, HomePageActivity.class);
			usermsg.putExtra("useravatorstr", mi.getAvatar());
			usermsg.putExtra("useravatar_large", mi.getAvatar_large());
			usermsg.putExtra("usernamestr", mi.getNickname());
			usermsg.putExtra("useridstr", mi.getClient_id());
			usermsg.putExtra("usercode", mi.getusercode());
			usermsg.putExtra("userjob", mi.getjob());
			usermsg.putExtra("usercompany", mi.getcompany());
			usermsg.putExtra("index", index);
			usermsg.putExtra("from", 0);
			usermsg.putExtra("group_id", groupid);
			
			mActivity.startActivityForResult(usermsg, 1);// 跳转并返回传值
		}
	};

	/**
	 * Shows the large avatar as a one-image list opened at position 0.
	 */
	private OnClickListener imgclicklistener = new OnClickListener() {
		public void onClick(View v) {
			SimpleUser mi = (SimpleUser) v.getTag(R.id.TAG);

			Intent showlargepic = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> imglist = new ArrayList<String>();
			imglist.add(mi.getAvatar_large());
			showlargepic.putStringArrayListExtra("imagelist", imglist);
			showlargepic.putExtra("position", 0);
			mContext.startActivity(showlargepic);

		}
	};

	public void setzhuanlisener(OnClickListener qbqdlistener) {

	}

	public void setaddlisener(OnClickListener qbqdlistener) {

	}

	public void setdellisener(OnClickListener qbqdlistener) {

	}

	/**
	 * Returns the live list, including any note_nickname values set while rows were drawn.
	 */
	public ArrayList<SimpleUser> getUserList() {

		return this.userList;
	}

	/**
	 * Each child is looked up once per inflated row; the layout must supply these widget types, or
	 * the casts fail.
	 */
	private void findViewText2(ViewHolder2 holder, View view) {

		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
		holder.call_btn = (ImageButton) view.findViewById(R.id.call_btn);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.view_emp = view.findViewById(R.id.view_emp);
		holder.callandmsglay = (LinearLayout) view
				.findViewById(R.id.callandmsglay);
		holder.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}

	/**
	 * Static so that holders keep no reference to the adapter; one instance lives on each inflated
	 * row.
	 */
	private static class ViewHolder2 {
		TextView name, user_id;
		TextView avatar_name;
		ImageView avator;
		ImageView sel_img;
		View view_emp;
		ImageView guanli_img;
		LinearLayout callandmsglay;
		ImageButton call_btn, chat_btn;
		ImageView lineimg, lastimg;
		View bottomview;
		View color_avatar;
		ImageView color_img;

	}

}

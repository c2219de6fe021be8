/*
 * Binds SimpleUser members into rows inflated from listitem_groupmember, with a ViewHolder2 under
 * the R.id.TAG key and the member itself as the plain tag. setDataText applies any matching note
 * name and shows admin badges. It switches between a not-activated label and a chat button, then
 * draws the photo or a coloured oval picked from the last digit of the usercode, mobile or client
 * id. Row taps open HomePageActivity for a result, and the call and chat buttons open the dialer
 * or a private chat and log analytics events, while getUserList exposes note names written back
 * during binding.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

public class RecyclerMemberAdapter extends BaseListAdapter {

	private ArrayList<SimpleUser> userList;
	private XtomListView mListView;
	private Activity mActivity;
	private ArrayList<NoteName> note_names;

	public RecyclerMemberAdapter(Context context, ArrayList<SimpleUser> viewList,
			XtomListView listView) {
		super(context);
		this.userList = viewList;
		mActivity = (Activity) context;
		this.mListView = listView;

		DisplayMetrics metrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Options shared by every row: headtest while loading, for an empty URI and on failure,
		// RGB_565 bitmaps, memory and disk caching, and corner radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();
	}

	/**
	 * Replaces the backing list; getCount and getView read this field, so the new members appear
	 * from the next bind.
	 */
	public void setList(ArrayList<SimpleUser> member) {
		this.userList = member;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = get();
		}
		// The member becomes the plain tag only after binding, and homeclicklistener reads it from
		// there.
		SimpleUser data = userList.get(position);
		setData_2(convertView, data, position);
		convertView.setTag(data);
		return convertView;
	}

	private View get() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_groupmember, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData_2(View convertView, SimpleUser data, int position) {
		setDataText((ViewHolder2) convertView.getTag(R.id.TAG), data, position);
		// Stores the position under R.id.index so the row-click listener can send it to
		// HomePageActivity as index.
		convertView.setTag(R.id.index, Integer.valueOf(position));
		convertView.setOnClickListener(homeclicklistener);
	}

	private void setDataText(ViewHolder2 holder, SimpleUser data, int position) {
		String nickname = data.getNickname();
		
		// On a client-id match the note name is shown and stored on the member through
		// setnote_nickname; the list slot is set to that same object, so getUserList reflects the
		// change.
		if (note_names != null && note_names.size() > 0) {

			for (NoteName mode : note_names) {
				if (mode.getuid().equals(data.getClient_id())) {
					nickname = mode.getnote_name();// 备注名
					data.setnote_nickname(nickname);
					userList.set(position, data);
					break;
				}
			}
		}
		holder.name.setText(nickname);

		// Only the first row shows view_emp; only the last row, e.g. position 7 of 8 members,
		// shows lastimg and bottomview in place of lineimg.
		if (position == 0) {
			holder.view_emp.setVisibility(View.VISIBLE);
		} else {
			holder.view_emp.setVisibility(View.GONE);
		}

		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
			holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
			holder.bottomview.setVisibility(View.GONE);
		}
		
		// admin_flag 1 shows the company_gunali badge and 2 shows company_creater; any other value
		// hides the badge.
		int ad_flag = data.getadmin_flag();
		if (ad_flag == 1) {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_gunali);
		} else if (ad_flag == 2) {
			holder.guanli_img.setVisibility(View.VISIBLE);
			holder.guanli_img.setImageResource(R.drawable.company_creater);
		} else {
			holder.guanli_img.setVisibility(View.GONE);
		}

		String uid = data.getusercode();
		int active = data.getis_activated();
		// 是否已经激活
		if (isNull(uid) || active == 0) {
			holder.user_id.setText("未激活 ");
			holder.user_id.setVisibility(View.VISIBLE);
			holder.chat_btn.setVisibility(View.GONE);
		} else {
			uid = "盯盯号: " + uid;
			holder.user_id.setText(uid);
			holder.user_id.setVisibility(View.GONE);
			holder.chat_btn.setVisibility(View.VISIBLE);
		}

		holder.avator.setTag(data.getAvatar());
		holder.avator.setTag(R.id.TAG, data);

		if (!isNull(data.getAvatar())) {
			ImageLoader.getInstance().displayImage(data.getAvatar(),
					holder.avator, options, null);

			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			// Without an avatar URL the oval replaces the photo, which stays INVISIBLE so it keeps
			// its space.
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);

			// For the colour digit uid falls back from usercode to mobile to client id; an
			// activated member's uid already has the prefix added above, so its last character is
			// still the usercode's: 4821 gives 1 and bg_oval_1.
			if (isNull(uid)) {
				uid = data.getmobile();
			}
			if (isNull(uid)) {
				uid = data.getClient_id();
			}

			// 按末位数字选择头像底色
			String endusercode = uid.substring(uid.length() - 1);
			int lastindex = Integer.parseInt(endusercode);
			switch (lastindex) {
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

			// Placeholder text uses the server nickname even when a note name was applied, keeping
			// its last two characters.
			String shownamex = data.getNickname();
			int xx = shownamex.length();
			if (xx > 2) {
				shownamex = shownamex.substring(xx - 2);
			}
			holder.avatar_name.setText(shownamex);
		}

		// Both buttons carry the member as their tag for the listeners; call_btn is wired on every
		// row.
		holder.chat_btn.setTag(data);
		holder.chat_btn.setOnClickListener(chatclicklistener);
		holder.call_btn.setTag(data);
		holder.call_btn.setOnClickListener(callclicklistener);

	}

	private void findViewText2(ViewHolder2 h, View view) {
		h.name = (TextView) view.findViewById(R.id.list_member_name);
		h.user_id = (TextView) view.findViewById(R.id.list_member_id);
		h.avator = (ImageView) view.findViewById(R.id.list_member_img);
		h.call_btn = (ImageButton) view.findViewById(R.id.call_btn);
		h.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		h.view_emp = view.findViewById(R.id.view_emp);

		h.callandmsglay = (LinearLayout) view.findViewById(R.id.callandmsglay);

		h.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		h.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		h.lastimg = (ImageView) view.findViewById(R.id.lastimg);

		h.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
		h.bottomview = view.findViewById(R.id.bottomview);

		h.color_avatar = view.findViewById(R.id.color_avatar);
		h.color_img = (ImageView) view.findViewById(R.id.color_img);
		h.avatar_name = (TextView) view.findViewById(R.id.avatar_name);

	}

	// ===============ViewHolder =====================

	private static class ViewHolder2 {
		TextView name;
		TextView user_id;
		ImageView avator;
		ImageView sel_img;
		LinearLayout callandmsglay;

		ImageButton call_btn;
		ImageButton chat_btn;
		ImageView lineimg;
		ImageView lastimg;
		ImageView guanli_img;
		View bottomview;
		View view_emp;

		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	public void setzhuanlisener(View.OnClickListener l) {
	}

	public void setaddlisener(View.OnClickListener l) {
	}

	public void setdellisener(View.OnClickListener l) {
	}

	DisplayImageOptions options;

	/**
	 * ACTION_DIAL opens the dialer with the member's mobile filled in and leaves the user to place
	 * the call, then logs member_list_phone.
	 */
	private View.OnClickListener callclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser u = (SimpleUser) v.getTag();
			// 拨打电话
			String phone = u.getmobile();
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri
					.parse("tel:" + phone));
			mContext.startActivity(intent);
			MobclickAgent.onEvent(mContext, "member_list_phone");
		}
	};

	/**
	 * Opens a private chat for the member's client id, passing the server nickname, then logs
	 * member_list_chat.
	 */
	private View.OnClickListener chatclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser u = (SimpleUser) v.getTag();

			DingdingApplication.startPrivateChat(mContext, u.getClient_id(),
					u.getNickname());
			MobclickAgent.onEvent(mContext, "member_list_chat");
		}
	};

	/**
	 * Sends the member's profile fields plus the row index; it starts with request code 1, so the
	 * result returns to the hosting activity.
	 */
	private View.OnClickListener homeclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser u = (SimpleUser) v.getTag();
			int index = Integer.valueOf((Integer) (v
					.getTag(R.id.index)));

			Intent go2home = new Intent(mContext, HomePageActivity.class);
			go2home.putExtra("useravatorstr", u.getAvatar());
			go2home.putExtra("useravatar_large", u.getAvatar_large());
			go2home.putExtra("usernamestr", u.getNickname());
			go2home.putExtra("useridstr", u.getClient_id());
			go2home.putExtra("usercode", u.getusercode());
			go2home.putExtra("userjob", u.getjob());
			go2home.putExtra("usercompany", u.getcompany());
			go2home.putExtra("index", index);
			mActivity.startActivityForResult(go2home, 1);
		}
	};

	private View.OnClickListener imgclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			SimpleUser info = (SimpleUser) v
					.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> i = new ArrayList<String>();
			i.add(info.getAvatar_large());
			intent.putStringArrayListExtra("imagelist", i);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);

		}
	};

	/**
	 * Returns the live list, not a copy, including note nicknames written during binding.
	 */
	public ArrayList<SimpleUser> getUserList() {
		return userList;
	}

}

/*
 * Feeds one list that shows matching groups first and then matching contacts, each kind with its
 * own row layout. The adapter keeps both lists and their cached sizes: getCount adds the sizes,
 * getItemViewType splits a position at the group count, and getView builds or reuses a row.
 * getView fills the row through a holder stored under R.id.TAG, then stores the Group or OneUser
 * in the row's plain tag. The row's click listener reads that tag back to open the entry's home
 * page. Callers replace data through setList, setgroupList or setgroupinfo, which refresh the
 * cached sizes, and may swap in their own row listener with setClickListener.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.util.ShowUserAvatarUtil;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

/**
 * Rows are found by position alone; getItem and getItemId return no data, so a handler gets the
 * entry from the clicked row's tag.
 */
public class SearchListAdapter extends BaseListAdapter {
	private Activity mActivity;
	private XtomListView mListView;
	/**
	 * Cached size of groupList. It decides where group rows end, so it must be refreshed through
	 * setgroupList or setgroupinfo whenever the list changes, or getCount and the type split go
	 * stale.
	 */
	private int groupsize = 0;// 群组列表size
	private ArrayList<Group> groupList;
	private ArrayList<OneUser> userList;// 联系人列表
	/**
	 * Cached size of userList, kept in step by the constructor and setList.
	 */
	private int lianxisize = 0;// 联系人列表size
	private BaseFragment fragment;

	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;
	private static final int VIEWTYPE_2 = 2;

	private View.OnClickListener callclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser lianxiinfo = (OneUser) v.getTag();
			String mobilesstr = lianxiinfo.getmobile();
			Intent phoneintent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + mobilesstr));
			mContext.startActivity(phoneintent);
		}
	};
	
	/**
	 * Default click for a contact row when no custom listener is set. It reads the OneUser that
	 * getView stored as the row's plain tag and opens that user's home page by uid.
	 */
	private View.OnClickListener chatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser lianxiinfo = (OneUser) v.getTag();
			Intent phoneintent = new Intent(mContext, HomePageActivity.class);
			phoneintent.putExtra("useridstr", lianxiinfo.getUid());
			mContext.startActivity(phoneintent);
		}
	};

	/**
	 * Default click for a group row. It reads the Group from the row's tag and passes its id,
	 * nickname and type to the group home page.
	 */
	private View.OnClickListener groupchatclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Group groupinfo = (Group) v.getTag();
			Intent phoneintent = new Intent(mContext,
					GroupHomePageActivity.class);
			phoneintent.putExtra("groupidstr", groupinfo.getGroup_id());
			phoneintent.putExtra("groupnamestr", groupinfo.getNickname());
			phoneintent.putExtra("type", groupinfo.getGroup_type());
			mContext.startActivity(phoneintent);
		}
	};

	private View.OnClickListener homeclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser info = (OneUser) v.getTag();
			int index = Integer.valueOf((Integer) v.getTag(R.id.index));

			Intent intent = new Intent(mContext, HomePageActivity.class);
			intent.putExtra("useravatorstr", info.getAvatar());
			intent.putExtra("useravatar_large", info.getAvatar_large());
			intent.putExtra("usernamestr", info.getNickname());
			intent.putExtra("useridstr", info.getUid());
			intent.putExtra("usercode", info.getusercode());
			intent.putExtra("userjob", info.getjob());
			intent.putExtra("usercompany", info.getcompany());
			intent.putExtra("index", index);
			if (fragment != null) {
				fragment.startActivity(intent);
			} else
				mActivity.startActivityForResult(intent, 1);
		}
	};

	private View.OnClickListener grouphomeclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Group info = (Group) v.getTag();
			Intent intent = new Intent(mContext, GroupHomePageActivity.class);
			intent.putExtra("groupinfo", info);
			if (fragment != null) {
				fragment.startActivity(intent);
			} else
				mActivity.startActivityForResult(intent, 3);
		}
	};

	/**
	 * Custom row listener. When non-null it replaces the default listener on both group and
	 * contact rows, and it receives the row view whose tag holds the Group or OneUser.
	 */
	private View.OnClickListener mclickListener;

	public void setClickListener(View.OnClickListener listener) {
		mclickListener = listener;
	}

	private View.OnClickListener groupchatlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Group groupinfo = (Group) v.getTag();
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().startGroupChat(mContext,
						groupinfo.getGroup_id(), groupinfo.getNickname());
			}
		}
	};

	public void setzhuanlisener(View.OnClickListener listener) {
	}

	public void setaddlisener(View.OnClickListener listener) {
	}

	public void setdellisener(View.OnClickListener listener) {
	}

	private View.OnClickListener imgclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			OneUser info = (OneUser) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext, ShowLargePicActivity.class);
			ArrayList<String> idString = new ArrayList<String>();
			idString.add(info.getAvatar_large());
			intent.putStringArrayListExtra("imagelist", idString);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}
	};

	private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, MyContactsActivity.class);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Rounded placeholders for contact avatars (options), ordinary group avatars (options2) and
	 * type 2 groups (options_company). RGB_565 stores 2 bytes per pixel instead of 4, and memory
	 * and disc caching are both on.
	 */
	DisplayImageOptions options;
	DisplayImageOptions options2;
	private DisplayImageOptions options_company;

	/**
	 * The context must be an Activity, because it is cast for mActivity. A null searchList or
	 * groupList counts as an empty section.
	 */
	public SearchListAdapter(Context context, ArrayList<OneUser> searchList,
			ArrayList<Group> groupList, XtomListView mListView) {
		super(context);
		this.userList = searchList;
		mActivity = (Activity) context;
		this.mListView = mListView;
		if (searchList == null) {
			lianxisize = 0;
		} else {
			lianxisize = searchList.size();
		}
		setgroupList(groupList);
		DisplayMetrics metric1 = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric1);

		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.headtest) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.headtest) // 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(
						new RoundedBitmapDisplayer(6)).build(); // 创建配置过得DisplayImageOption对象

		// 使用DisplayImageOptions.Builder()创建DisplayImageOptions
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.team_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.team_image) // 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(
						new RoundedBitmapDisplayer(6)).build(); // 创建配置过得DisplayImageOption对象

		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(
						new RoundedBitmapDisplayer(6)).build();
	}

	public void setuseFragment(BaseFragment f) {
		fragment = f;
	}

	/**
	 * Replaces the group section and recomputes its size; a null list yields zero group rows.
	 */
	public void setgroupList(ArrayList<Group> groupList) {
		this.groupList = groupList;
		if (groupList != null)
			groupsize = groupList.size();
		else
			groupsize = 0;
	}

	/**
	 * Finds the group whose id equals groupidstr, then removes it when info is null or replaces it
	 * in place otherwise. Example: with ids [a, b, c] and groupidstr b, the loop stops at position
	 * 1. If no id matches, position ends at the list size and remove or set throws
	 * IndexOutOfBoundsException. groupList must be non-null.
	 */
	public void setgroupinfo(Group info, String groupidstr) {
		int position = 0;
		for (Group groupinfo : groupList) {
			if (groupinfo.getGroup_id().equals(groupidstr))
				break;
			position++;
		}
		if (info == null)
			groupList.remove(position);
		else
			groupList.set(position, info);
		// Resync the cached size so that a removal shrinks getCount by one.
		groupsize = groupList.size();
	}

	/**
	 * Replaces the contact section; a null list yields zero contact rows.
	 */
	public void setList(ArrayList<OneUser> searchList) {
		this.userList = searchList;
		if (searchList == null) {
			lianxisize = 0;
		} else {
			lianxisize = searchList.size();
		}
	}

	@Override
	public int getCount() {
		// Groups take positions 0 to groupsize-1 and contacts follow. For example, 2 groups and 3
		// contacts give 5 rows, with contacts at positions 2 to 4.
		return groupsize + lianxisize;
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
		// Positions below groupsize are group rows, and the next lianxisize positions are contact
		// rows.
		int type = VIEWTYPE_0;
		if (position < groupsize)
			type = VIEWTYPE_0;
		else if (position < groupsize + lianxisize)
			type = VIEWTYPE_1;
		else
			type = VIEWTYPE_2;
		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The list hands back only a convertView of the same view type, so the holder under
		// R.id.TAG matches the inflated layout.
		int type = getItemViewType(position);
		if (convertView == null)
			convertView = get(type);
		if (type == VIEWTYPE_1) {
			// The contact index is offset by the group count. For example, position 3 with 2
			// groups reads userList[1].
			OneUser info = userList.get(position - groupsize);
			setData_1(type, convertView, info, position);
			// The plain tag is set after filling so the row listener can read the OneUser. The
			// holder lives under the separate R.id.TAG key and is not overwritten.
			convertView.setTag(info);
		} else if (type == VIEWTYPE_0) {
			Group info = groupList.get(position);
			ViewHolder0 holder = (ViewHolder0) convertView.getTag(R.id.TAG);
			setData_0(holder, info, type, position);
			convertView.setTag(info);
			// Group rows store their absolute position, which equals their index in groupList.
			convertView.setTag(R.id.index, position);
			if (mclickListener != null)
				convertView.setOnClickListener(mclickListener);
			else
				convertView.setOnClickListener(groupchatclicklistener);
		}
		return convertView;
	}

	/**
	 * Inflates the layout for a row type and attaches a holder of its views under R.id.TAG, so
	 * later fills skip findViewById.
	 */
	private View get(int type) {
		View view = null;
		switch (type) {
		case VIEWTYPE_0:// 群组
		{
			// Inflating with a null parent drops the root element's layout_* attributes.
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_sea_team, null);
			ViewHolder0 holder = new ViewHolder0();
			findViewText0(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		}
		case VIEWTYPE_1:// 联系人
		{
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_sea_lianxi, null);
			ViewHolder1 holder = new ViewHolder1();
			findViewText1(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		}
		case VIEWTYPE_2:
		{
			break;
		}
		default:
			break;
		}
		return view;
	}

	/**
	 * Fills a contact row and tags it with its index inside userList, not with its list position.
	 */
	private void setData_1(int type, View view, OneUser info, int position) {
		ViewHolder1 holder = (ViewHolder1) view.getTag(R.id.TAG);
		setDataText(holder, info, type, position);
		view.setTag(R.id.index, position - groupsize);
		if (mclickListener != null)
			view.setOnClickListener(mclickListener);
		else
			view.setOnClickListener(chatclicklistener);
	}

	private void setDataText(ViewHolder1 holder, OneUser info, int type,
			int position) {
		// A non-empty note_nickname replaces the nickname as the shown name.
		String namestr = info.getNickname();
		if (!isNull(info.getnote_nickname()))
			namestr = info.getnote_nickname();
		holder.name.setText(namestr);
		// The top header view shows only on the first contact row, which sits right after the
		// groups.
		if (position == groupsize)
			holder.view_top.setVisibility(View.VISIBLE);
		else
			holder.view_top.setVisibility(View.GONE);

		// The last row overall shows lastimg instead of the separator line. Since contacts come
		// after groups, this is the last contact.
		if (position == getCount() - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		String usercode = info.getusercode();
		String is_activated = info.getis_activated();
		// A contact counts as unactivated when it has no user code or when is_activated is "0".
		// Only then is the label shown.
		if (isNull(usercode) || "0".equals(is_activated)) {// 没有激活
			holder.user_id.setVisibility(View.VISIBLE);
			holder.user_id.setText("未激活 ");
		} else {
			holder.user_id.setVisibility(View.GONE);
		}

		// The avatar view carries the URL as its plain tag and the OneUser under R.id.TAG.
		holder.avator.setTag(info.getAvatar());
		holder.avator.setTag(R.id.TAG, info);
		// With an avatar URL the loaded image is shown; otherwise a colored circle with text takes
		// its place. INVISIBLE keeps the avatar's space in the layout.
		if (!isNull(info.getAvatar())) {
			ImageLoader.getInstance().displayImage(info.getAvatar(),
					holder.avator, options, null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The color seed falls back from user code to mobile to uid. A last character that is
			// not a decimal digit picks no color. An empty fallback string makes charAt throw.
			if (isNull(usercode))
				usercode = info.getmobile();
			if (isNull(usercode))
				usercode = info.getUid();
			// Example: the user code u1047 ends in '7', so Character.digit gives 7 and bg_oval_7
			// is used.
			int num = Character.digit(usercode.charAt(usercode.length() - 1), 10);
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

			// The circle shows the last two characters of the nickname, so ABCDE becomes DE, and
			// names of one or two characters show whole. A null nickname makes length throw.
			String name = info.getNickname();
			int len = name.length();
			if (len > 2) {
				name = name.substring(len - 2);
			}
			holder.avatar_name.setText(name);
		}
	}

	/**
	 * Fills a group row. Type 2 groups show short_name when it is set, type 1 groups get a
	 * generated avatar, and other types load group_avatar.
	 */
	private void setData_0(ViewHolder0 holder, Group info, int type,
			int position) {
		String namestr = info.getNickname();
		if (info.getGroup_type() == 2) {
			String short_name = info.getShort_name();
			if (isNull(short_name))
				short_name = namestr;
			namestr = short_name;
		}

		holder.name.setText(namestr);
		// Group rows start the list, so only position 0 shows the top header.
		if (position == 0)
			holder.view_top.setVisibility(View.VISIBLE);
		else
			holder.view_top.setVisibility(View.GONE);

		// The last group row shows lastimg in place of the separator line.
		if (position == groupsize - 1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		// Type 1 groups get an avatar generated by ShowUserAvatarUtil from the group id and the
		// short name, falling back to the nickname, instead of a loaded image.
		if (info.getGroup_type() == 1) {
			holder.group_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String groupid = info.getGroup_id();
			String short_name = info.getShort_name();
			if (isNull(short_name))
				short_name = info.getNickname();
			ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(groupid,
					holder.color_img, holder.avatar_name, short_name, true);
		} else {
			holder.group_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			// Type 2 groups use the company placeholder while loading or on failure; all other
			// types use the team image.
			ImageLoader.getInstance().displayImage(
					info.getgroup_avatar(),
					holder.group_avatar,
					info.getGroup_type() == 2 ? options_company
							: options2, null);
		}
	}

	/**
	 * Views of a group row, looked up once in findViewText0.
	 */
	private static class ViewHolder0 {
		TextView name;
		ImageView lineimg;
		ImageView lastimg;
		ImageView group_avatar;
		View view_top;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	/**
	 * Views of a contact row, looked up once in findViewText1; user_id carries the unactivated
	 * label.
	 */
	private static class ViewHolder1 {
		TextView name;
		ImageView lineimg;
		ImageView lastimg;
		ImageView avator;
		View view_top;
		TextView user_id;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

	/**
	 * Binds the holder fields to the contact layout and hides that layout's sel_img view once, at
	 * inflation.
	 */
	private void findViewText1(ViewHolder1 holder, View linearLayout) {
		holder.name = (TextView) linearLayout
				.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) linearLayout
				.findViewById(R.id.list_member_id);
		holder.avator = (ImageView) linearLayout
				.findViewById(R.id.list_member_img);
		holder.view_top = linearLayout.findViewById(R.id.view_top);

		holder.lineimg = (ImageView) linearLayout.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) linearLayout.findViewById(R.id.lastimg);

		holder.color_avatar = linearLayout.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) linearLayout.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) linearLayout
				.findViewById(R.id.avatar_name);
		((ImageView) linearLayout.findViewById(R.id.sel_img)).setVisibility(View.GONE);
	}

	/**
	 * Binds the holder fields to the group layout. The layout must contain every id looked up
	 * here, or those fields stay null.
	 */
	private void findViewText0(ViewHolder0 holder, View linearLayout) {
		holder.name = (TextView) linearLayout
				.findViewById(R.id.list_member_name);

		holder.group_avatar = (ImageView) linearLayout
				.findViewById(R.id.group_avatar);

		holder.lineimg = (ImageView) linearLayout.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) linearLayout.findViewById(R.id.lastimg);
		holder.view_top = linearLayout.findViewById(R.id.view_top);

		holder.color_avatar = linearLayout.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) linearLayout.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) linearLayout
				.findViewById(R.id.avatar_name);
	}

}

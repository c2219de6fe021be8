/*
 * Shows one ListView with companies first and plain groups after, both taken from the single list
 * given to setgroupList. That method splits entries by group type: type 0 goes to the group
 * section and every other type to the company section. Company entries are sorted before display,
 * by a pinyin key when there are at least two type-2 entries and by order number otherwise.
 * getCount and setData use the cached section sizes, mapping a position below companysize to a
 * company and the rest to a group. Each row shows either an image avatar or, for type 1, a
 * generated colour avatar.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.util.ShowUserAvatarUtil;

import xtom.frame.BaseAdapter;

/**
 * 公司列表
 *
 */
public class GroupListAdapter extends BaseAdapter {

	/**
	 * 创建ListView适配器
	 * @param context 上下文
	 */
	public GroupListAdapter(Context context, ArrayList<Group> grouplist,
			int list_type) {
		// The context is cast to Activity, so the adapter must be built from an Activity.
		super();
		this.mContext = context;
		inflater = LayoutInflater.from(context);
		setgroupList(grouplist);
		this.mActivity=(Activity)context;
		this.list_type=list_type;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// 群组头像图片配置
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		// 公司头像图片配置
		options_company = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.creat_company)
				.showImageForEmptyUri(R.drawable.creat_company)
				.showImageOnFail(R.drawable.creat_company)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
	}
	
	private int list_type;
	
	private Activity mActivity;

	/**
	 * 设置列表项点击事件监听
	 * @param seloneclicklistener 列表点击项监听
	 */
	public void setseloneclicklistener(View.OnClickListener seloneclicklistener) {
		this.seloneclicklistener = seloneclicklistener;
	}

	/**
	 * 设置列表数据
	 * @param grouplist ArrayList 列表数据
	 */
	public void setgroupList(ArrayList<Group> grouplist) {
		// A null list leaves the previous groups and companies in place; only the sizes
		// are recomputed below.
		if (grouplist != null) {
			// Fresh lists are built on each non-null call, so both sections are rebuilt from
			// scratch rather than merged with earlier data.
			groupList = new ArrayList<Group>();
			companies = new ArrayList<Group>();
			int company_num = 0;//公司个数

			// Only type 0 counts as a plain group; types 1, 2 and any other nonzero value go to
			// companies, and only type 2 is counted when choosing how to sort.
			for (Group group : grouplist) {
				if (group.getGroup_type() == 0) {
					groupList.add(group);
				} else {
					companies.add(group);
					if (group.getGroup_type() == 2)
						company_num++;
				}

			}

			// With two or more type-2 entries, each type-1 entry gets its company's pinyin
			// followed by its company id; for example, pinyin "abc" and id "12" give "abc12". That
			// key starts with the company's own key, so the pin-order sort places it after that
			// company. The companies list must already be filled here because getCompanyPinYin
			// searches it.
			if (company_num > 1) {
				for (Group company : companies) {
					if (company.getGroup_type() == 1) {
						company.setPinyin(getCompanyPinYin(company.getCompany_id()));
					}
				}
				if (companies.size() > 1)
					Collections.sort(companies, comparator_company_pin_order);
			} else {
				if (companies.size() > 1)
					Collections.sort(companies, comparator_company_order);
			}
		}

		// The sizes are refreshed even for a null argument, so getCount follows whatever lists are
		// held; both stay 0 until a non-null list arrives.
		if (groupList != null) {
			groupsize = groupList.size();
		} else {
			groupsize = 0;
		}
		if (companies != null) {
			companysize = companies.size();
		} else {
			companysize = 0;
		}


	}

	/**
	 * Returns the pinyin of the type-2 entry whose group id equals company_id, with the id
	 * appended, or null when the company list is empty or has no such entry.
	 */
	private String getCompanyPinYin(String company_id) {
		if (companies != null && companies.size() > 0) {
			for (Group group : companies) {
				if (group.getGroup_type() == 2 && group.getGroup_id().equals(company_id)) {
					return group.getPinyin() + company_id;
				}
			}
			return null;
		} else {
			return null;
		}
	}

	private ArrayList<Group> groupList;//群组列表

	private ArrayList<Group> companies;//公司列表


	/**
	 * Type-2 entries sort by their pinyin alone and other entries by their pinyin followed by
	 * their order number; for example, "abc12" with order 3 becomes "abc123". The ternary gives
	 * ascending string order.
	 */
	private Comparator<Group> comparator_company_pin_order = new Comparator<Group>() {
		@Override
		public int compare(Group c0, Group c1) {
			String c0_pinyin, c1_pinyin;
			if (c0.getGroup_type() == 2) {
				c0_pinyin = c0.getPinyin();
			} else {
				c0_pinyin = c0.getPinyin() + c0.getOrder_num();
			}
			if (c1.getGroup_type() == 2) {
				c1_pinyin = c1.getPinyin();
			} else {
				c1_pinyin = c1.getPinyin() + c1.getOrder_num();
			}

			return c1_pinyin.compareTo(c0_pinyin) > 0 ? -1
					: (c1_pinyin.compareTo(c0_pinyin) == 0 ? 0 : 1);
		}
	};

	/**
	 * Sorts ascending by order number and returns 0 on ties, so the stable Collections.sort keeps
	 * equal entries in their input order.
	 */
	private Comparator<Group> comparator_company_order = new Comparator<Group>() {
		@Override
		public int compare(Group c0, Group c1) {


			return c1.getOrder_num() > c0.getOrder_num() ? -1
					: (c1.getOrder_num() == c0.getOrder_num() ? 0 : 1);
		}
	};

	private View.OnClickListener seloneclicklistener;// 列表点击监听


	/**
	 * These are cached by setgroupList and relied on by getCount and setData, so they must change
	 * together with the lists.
	 */
	private int groupsize=0,companysize=0;

	@Override
	protected boolean isNull(String string) {
		return string == null || "".equals(string);
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public int getCount() {
		// Companies come first, then groups: 2 companies and 3 groups give 5 rows, with rows 0–1
		// being companies and rows 2–4 groups.
		return companysize+groupsize;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		View get_view;
		// Every row uses the same layout, so the view type is fixed at 0.
		int view_type = 0;

		if (convertView == null)
			get_view = get(view_type);
		else
			get_view = convertView;

		setData(get_view, position);
		return get_view;
	}

	DisplayImageOptions options2;
	DisplayImageOptions options_company;

	/**
	 * 返回列表项View
	 * @param view_type 列表项类型
	 * @return view 项View
	 */
	private View get(int view_type) {
		View view;
		ViewHolder0 holder;
		view = inflater.inflate(R.layout.listitem_group, null);
		holder = new ViewHolder0();

		findViewText0(holder, view);

		// The holder takes the plain tag while setData keeps the bound Group under R.id.TAG, so
		// the two never overwrite each other.
		view.setTag(holder);

		return view;
	}

	private LayoutInflater inflater;

	private Context mContext;

	/**
	 * 设置列表项数据
	 * @param view 列表项View
	 * @param position 列表项位置
	 */
	private void setData(View view, int position) {
		ViewHolder0  holder;
		holder = (ViewHolder0) view.getTag();
		Group group;
		// Example with companysize 2: position 1 is companies.get(1) and position 3 is
		// groupList.get(1). Companies show their short name when it is non-empty; groups always
		// show their nickname.
		if (position < companysize) {
			group = companies.get(position);

			if(isNull(group.getShort_name())){
				holder.name.setText(group.getNickname());
			}else{
				holder.name.setText(group.getShort_name());
			}

		} else {
			int g_position = position - companysize;
			group = groupList.get(g_position);
			holder.name.setText(group.getNickname());
		}

		// A section header shows at the first row and at the first group row after companies;
		// both header views are hidden on other rows.
		if (position == 0 || (position == companysize && companysize > 0)) {
			holder.topview.setVisibility(View.VISIBLE);
			holder.topemptyview.setVisibility(View.VISIBLE);
		} else {
			holder.topview.setVisibility(View.GONE);
			holder.topemptyview.setVisibility(View.GONE);
		}
		// The divider is hidden on the last company row and on the last row overall, so no line
		// separates the sections or trails the list; lastimg is hidden on every row.
		if (position == companysize +groupsize - 1 || position == companysize - 1) {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}

		// Both avatar views are reset on every bind because rows are recycled; type-1 rows then
		// switch to the colour avatar.
		holder.color_avatar.setVisibility(View.GONE);
		holder.group_avatar.setVisibility(View.VISIBLE);

		// Type 2 loads the group avatar image with the company placeholders. Type 1 draws a
		// generated avatar from its group id and short name, falling back to the nickname when the
		// short name is empty. All other types load the image with the team placeholders.
		if (group.getGroup_type() == 2) {
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(),
					holder.group_avatar, options_company, null);
		} else if (group.getGroup_type() == 1) {
			holder.group_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String uid = group.getGroup_id();
			String short_name = group.getShort_name();
			if (isNull(short_name))
				short_name = group.getNickname();
			ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(uid, holder.color_img, holder.avatar_name, short_name, true);


		} else {
			ImageLoader.getInstance().displayImage(group.getgroup_avatar(),
					holder.group_avatar, options2, null);
		}

		// The chat button is hidden on every row.
		holder.chat_btn.setVisibility(View.GONE);

		view.setOnClickListener(seloneclicklistener);

		// The click listener reads the Group back from this key on the clicked view.
		view.setTag(R.id.TAG, group);

	}

	private static class ViewHolder0 {
		View topview, topemptyview, color_avatar;
		ImageView group_avatar, color_img;
		ImageView lineimg, lastimg;
		ImageView sel_img;
		TextView name,avatar_name;
		ImageButton chat_btn;
	}

	private void findViewText0(ViewHolder0 holder, View view){
		holder.name = (TextView) view.findViewById(R.id.list_member_name);
		holder.group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
		holder.chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.topview = view.findViewById(R.id.topview);
		holder.topemptyview = view.findViewById(R.id.topemptyview);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
	}
	
}

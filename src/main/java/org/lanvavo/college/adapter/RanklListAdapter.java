/*
 * Binds RankList entries into ranking rows inflated from listitem_powerchart. Recycled rows keep a
 * ViewHolder under the R.id.TAG key, while the plain tag carries the row's RankList. setData puts
 * a matching note name in place of the nickname. It then shows either the loaded photo or a
 * coloured oval holding the last two nickname characters, and marks the first three rows with the
 * power_1 to power_3 images and later rows with a rank number. Tapping the visible avatar opens
 * HomePageActivity for that uid, and setnote_names only affects rows bound after the call.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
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
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.RankList;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

public class RanklListAdapter extends BaseListAdapter {

	/**
	 * Offset added to each position before indexing rankinfos and computing the shown rank; at 0,
	 * row position p shows entry p with rank p + 1.
	 */
	private static final int First_item_index = 0;
	private List<RankList> rankinfos;
	private XtomListView listView;
	private BaseActivity activity;
	private ArrayList<NoteName> note_names;
	/**
	 * Current user's id, read once in the constructor; a numbered row whose uid equals it gets a
	 * separate text colour.
	 */
	private String myuserid;
	private int avator_size = 0;

	/***
	 * 初始化
	 * 
	 * @param context
	 * @param viewList
	 * @param listView
	 */
	public RanklListAdapter(Context context, List<RankList> viewList,
			XtomListView listView) {
		super(context);
		this.activity = (BaseActivity) context;
		this.rankinfos = viewList;
		this.listView = listView;
		this.myuserid = activity.getCurrentUser().getId();
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// Converts 58 dp to whole pixels: at density 1.5 this is 87 + 0.5, truncated to 87;
			// any failure while reading the metrics leaves the fixed 72.
			avator_size = (int) (metrics.density * 58 + 0.5f);
		} catch (Exception e) {
			avator_size = 72;
		}

		// Options shared by every row: headtest is shown while loading, for an empty URI and on
		// failure, and images are cached in memory and on disk and drawn with corner radius 6.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6))
				.build();

	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	public int getCount() {
		return rankinfos == null ? 0 : rankinfos.size();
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
			// Only a fresh row is inflated; a recycled row keeps its ViewHolder and setData
			// rebinds all of it.
			convertView = get(0);
		}
		setData(convertView, position);

		return convertView;
	}

	private void setData(View convertView, int position) {
		log_w("setData  position =" + position);

		// The holder uses the R.id.TAG key because setData overwrites the plain tag with the
		// RankList at its end.
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);
		RankList rankList = rankinfos.get(First_item_index + position);
		String nickname = rankList.nickname;
		String uid = rankList.uid;
		// A note name with a matching uid replaces the server nickname, and the first match wins;
		// with no note list the nickname stands.
		if (note_names != null && note_names.size() > 0) {

			for (NoteName mode : note_names) {
				if (mode.getuid().equals(uid)) {
					nickname = mode.getnote_name();// 备注名
					break;
				}
			}
		}
		holder.name.setText(nickname);
		holder.rank.setText(rankList.executive_power);
		// Without a usercode the row is labelled not activated and always uses the photo view, so
		// an empty avatar URL falls back to the headtest placeholder.
		if (isNull(rankList.usercode)) {
			holder.usercode.setText("未激活");
			holder.usercode.setTextColor(0xFFFF6B6B);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(rankList.avatar,
					holder.avatar, options, null);
		} else {
			holder.usercode.setText(rankList.usercode);
			holder.usercode.setTextColor(0xFF7D7D7D);

			// Activated users with an avatar URL get the photo; otherwise the coloured oval takes
			// its place, and the photo is set INVISIBLE so it keeps its layout space.
			if (!isNull(rankList.avatar)) {
				ImageLoader.getInstance().displayImage(rankList.avatar,
						holder.avatar, options, null);
				holder.avatar.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
			} else {
				holder.avatar.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);

				// 按盯盯号末位数字选择头像底色
				String usercode = rankList.usercode;
				// The last usercode character picks one of ten oval backgrounds, e.g. usercode
				// 40517 gives 7 and bg_oval_7.
				String myendusercode = usercode.substring(usercode.length() - 1);
				int lastindex = Integer.parseInt(myendusercode);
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

				// Uses the server nickname rather than the note name and keeps its last two
				// characters: Alexander becomes er, and a name of two or fewer characters shows
				// whole.
				String shownamex = rankList.nickname;
				int xx = shownamex.length();
				if (xx > 2) {
					shownamex = shownamex.substring(xx - 2);
				}
				holder.avatar_name.setText(shownamex);
			}

		}

		// The click target is whichever avatar view was made visible above, and its tag carries
		// the RankList that the listener reads.
		if (holder.avatar.getVisibility() == View.VISIBLE) {
			holder.avatar.setTag(rankList);
			holder.avatar.setOnClickListener(avatarclicklistener);
		} else {
			holder.color_avatar.setTag(rankList);
			holder.color_avatar.setOnClickListener(avatarclicklistener);
		}

		// The first three entries show an image instead of a number; from the fourth entry on the
		// rank is printed, e.g. position 3 shows 4.
		if ((First_item_index + position) == 0) {
			holder.plimg.setImageResource(R.drawable.power_1);
			holder.plimg.setVisibility(View.VISIBLE);
			holder.no_index.setVisibility(View.INVISIBLE);
			holder.notxt.setVisibility(View.INVISIBLE);
		} else if ((First_item_index + position) == 1) {
			holder.plimg.setImageResource(R.drawable.power_2);
			holder.plimg.setVisibility(View.VISIBLE);
			holder.no_index.setVisibility(View.INVISIBLE);
			holder.notxt.setVisibility(View.INVISIBLE);
		} else if ((First_item_index + position) == 2) {
			holder.plimg.setImageResource(R.drawable.power_3);
			holder.plimg.setVisibility(View.VISIBLE);
			holder.no_index.setVisibility(View.INVISIBLE);
			holder.notxt.setVisibility(View.INVISIBLE);
		} else {
			holder.plimg.setVisibility(View.GONE);
			holder.no_index.setVisibility(View.VISIBLE);
			holder.notxt.setVisibility(View.VISIBLE);
			holder.no_index.setText(String.valueOf(First_item_index + position + 1));

			if (myuserid.equals(rankList.uid)) {
				holder.no_index.setTextColor(0xFF71BCDF);
				holder.notxt.setTextColor(0xFF71BCDF);
			} else {
				holder.no_index.setTextColor(0xFFA4A5A5);
				holder.notxt.setTextColor(0xFFA4A5A5);
			}

		}
		// The plain tag holds the bound RankList, so code holding the row view can read its entry.
		convertView.setTag(rankList);
	}

	private View get(int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_powerchart, null);
		ViewHolder h = new ViewHolder();
		findView(h, view);
		view.setTag(R.id.TAG, h);
		return view;
	}

	private void findView(ViewHolder h, View view) {
		h.name = (TextView) view.findViewById(R.id.name);
		h.usercode = (TextView) view.findViewById(R.id.usercode);
		h.rank = (TextView) view.findViewById(R.id.rank);
		h.no_index = (TextView) view.findViewById(R.id.no_index);
		h.notxt = (TextView) view.findViewById(R.id.notxt);
		h.avatar = (ImageView) view.findViewById(R.id.avatar);
		h.plimg = (ImageView) view.findViewById(R.id.plimg);

		h.color_avatar = view.findViewById(R.id.color_avatar);
		h.color_img = (ImageView) view.findViewById(R.id.color_img);
		h.avatar_name = (TextView) view.findViewById(R.id.avatar_name);

	}

	private static class ViewHolder {
		TextView name;
		TextView usercode;
		TextView rank;
		TextView no_index;
		TextView notxt;

		ImageView avatar;
		ImageView plimg;

		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

	}

	DisplayImageOptions options;

	/**
	 * Shared by both avatar views; it takes the RankList from the clicked view's tag and passes
	 * its uid to HomePageActivity as useridstr.
	 */
	private View.OnClickListener avatarclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			RankList info = (RankList) v.getTag();
			// 查看用户信息：
			Intent go2home = new Intent(mContext, HomePageActivity.class);
			go2home.putExtra("useridstr", info.uid);
			mContext.startActivity(go2home);

		}
	};


}

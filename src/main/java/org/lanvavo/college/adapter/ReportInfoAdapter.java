/*
 * Turns a list of replies to a report into list rows, or into one empty-state row when there are
 * no replies. setListData stores the list and its size, and getCount, getItemViewType and getView
 * use them to choose between the reply layout and the empty layout. get inflates the layout and
 * stores a view holder under R.id.TAG, and setData or setData_Empty then fills it. The first reply
 * row also carries the reply header with the total count and the comment button, whose listener is
 * applied as rows are drawn, so setplimgClickListener has to be called before then. Note names,
 * when given, replace reply nicknames.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.ReplyInfo;

import xtom.frame.XtomAdapter;

public class ReportInfoAdapter extends XtomAdapter {

	/**
	 * Offset added to a row position to get the reply index; at 0 the row position and the index
	 * in replyinfos are the same.
	 */
	private static final int First_item_index = 0;

	private List<ReplyInfo> replyinfos;
	private View.OnClickListener pinglunClickListener;

	private static final int VIEWTYPE_NORMAL = 1;
	private static final int VIEWTYPE_EMPTY = 0;
	/**
	 * Reply count captured by setListData; getItemViewType reads this instead of the list, so the
	 * view type changes only when setListData is called.
	 */
	private int real_num = 0;

	private ArrayList<NoteName> note_names;

	public void setplimgClickListener(View.OnClickListener l) {
		pinglunClickListener = l;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	public ReportInfoAdapter(Context context, List<ReplyInfo> replyinfos) {
		super(context);
		setListData(replyinfos);

		// Avatars show the headtest drawable while loading, for an empty address and on failure,
		// are cached in memory and on disk, and are drawn with corners rounded by 6 pixels.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();

	}

	public void setListData(List<ReplyInfo> list) {
		replyinfos = list;
		if (list != null) {
			real_num = list.size();
		} else {
			real_num = 0;
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (replyinfos != null) {
			count = replyinfos.size();
		}
		// With no replies the count is raised to 1 so the list still has a row to hold the empty
		// layout: 0 replies give 1 row, 3 replies give 3.
		if (count == 0) {
			count = count + 1;
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		// Every position gets the same type: with real_num 0 the single row is the empty layout,
		// otherwise every row is a reply.
		return real_num == 0 ? VIEWTYPE_EMPTY : VIEWTYPE_NORMAL;
	}

	@Override
	public int getViewTypeCount() {
		// Two types, 0 and 1, make the list recycle each layout only into rows of the same type,
		// so getView can cast the stored holder without checking which layout it came from.
		return 2;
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
		int type = getItemViewType(position);
		// A recycled view already carries its holder under R.id.TAG, so only new rows are
		// inflated.
		if (convertView == null) {
			convertView = get(type);
		}

		if (type == VIEWTYPE_EMPTY) {
			setData_Empty(convertView);
		} else {
			setData(convertView, position);
		}
		return convertView;
	}

	DisplayImageOptions options;

	private void setData_Empty(View view) {
		ViewHolder_Empty holder = (ViewHolder_Empty) view
				.getTag(R.id.TAG);
		// 设置评论监听器
		holder.pinglunimg.setOnClickListener(pinglunClickListener);
	}

	private void setData(View view, int position) {
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);

		int thisID = position + First_item_index;
		// count is the real number of replies, used both for the header text and to find the last
		// row.
		int count = replyinfos.size();
		ReplyInfo replyinfo = replyinfos.get(thisID);

		// Only the first reply shows the header; with 3 replies it reads 评论 (3).
		if (thisID == 0) {
			holder.pinglunlay.setVisibility(View.VISIBLE);
			holder.topview.setVisibility(View.VISIBLE);
			String pinglun_title_str = "评论 (" + count + ")";
			holder.pinglunnum.setText(pinglun_title_str);
			// 设置评论监听器
			holder.pinglunimg.setOnClickListener(pinglunClickListener);
		} else {
			holder.pinglunlay.setVisibility(View.GONE);
			holder.topview.setVisibility(View.VISIBLE);
		}

		// 评论者头像
		String source = replyinfo.avatar;
		if (!isNull(source)) {
			ImageLoader.getInstance().displayImage(source, holder.mem_avatar, options,
					null);
			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			// INVISIBLE keeps the photo's space in the layout while the colored circle shows in
			// its place.
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);

			// 按uid末位数字选择背景色
			String uid = replyinfo.uid;
			// Needs a non-empty uid that ends in a digit: a uid ending in 7 picks bg_oval_7, and
			// Integer.parseInt throws on any other last character.
			uid = uid.substring(uid.length() - 1);
			int uid_num = Integer.parseInt(uid);
			switch (uid_num) {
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
			String showname = replyinfo.nickname;
			int length = showname.length();
			// Keeps the last two characters for the circle: a four-character nickname shows its
			// characters at indexes 2 and 3, and names of one or two characters are shown whole.
			if (length > 2) {
				showname = showname.substring(length - 2, length);
			}

			holder.avatar_name.setText(showname);
		}

		// 评论者昵称
		String res = replyinfo.nickname;
		if (note_names != null && note_names.size() > 0) {
			for (NoteName note : note_names) {
				// The first note with a matching uid wins; with no match or no notes the nickname
				// stays.
				if (note.getuid().equals(replyinfo.uid)) {
					res = note.getnote_name();
					break;
				}
			}
		}

		holder.sendername.setText(res);

		// 发布时间
		String post_time = replyinfo.create_time;

		// Expects create_time laid out as yyyy-MM-dd HH:mm:ss, with at least 16 characters, and
		// rewrites it as yyyy.MM.dd HH:mm without the seconds.
		String yearstr = post_time.substring(0, 4);
		String monthstr = post_time.substring(5, 7);
		String daystr = post_time.substring(8, 10);
		String timestr = post_time.substring(11, 16);

		String fianlstr = yearstr + "." + monthstr + "." + daystr + " "
				+ timestr;
		holder.sendtime.setText(fianlstr);

		// 评论内容
		holder.sendcontent.setText(replyinfo.content_reply);

		// 最后一项设置分隔条，且单独做样式
		if (thisID == count - 1) {
			// Rows are recycled, so both branches set all three views to keep a former last row
			// from showing its closing style elsewhere.
			holder.lineimg.setVisibility(View.GONE);
			 holder.lastimg.setVisibility(View.VISIBLE);
			 holder.bottomview.setVisibility(View.VISIBLE);
		} else {
			holder.lineimg.setVisibility(View.VISIBLE);
			 holder.lastimg.setVisibility(View.GONE);
			 holder.bottomview.setVisibility(View.GONE);
		}

		// This plain tag is a separate slot from R.id.TAG, so the holder stays in place for reuse
		// while the row also carries its reply.
		view.setTag(replyinfo);
	}

	private View get(int type) {
		View view = null;
		switch (type) {
		case VIEWTYPE_NORMAL:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.listitem_report_reply, null);
			ViewHolder holder = new ViewHolder();
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_EMPTY:
			view = LayoutInflater.from(mContext).inflate(
					R.layout.report_empty, null);
			ViewHolder_Empty holder_empty = new ViewHolder_Empty();
			findView_Empty(holder_empty, view);
			view.setTag(R.id.TAG, holder_empty);
			break;
		default:
			break;
		}
		return view;
	}

	private void findView(ViewHolder holder, View view) {

		holder.pinglunlay = view.findViewById(R.id.pinglunlay);
		holder.pinglunnum = ((TextView) view.findViewById(R.id.pinglunnum));
		holder.pinglunimg = ((ImageView) view.findViewById(R.id.pinglunimg));

		holder.topview = view.findViewById(R.id.topview);

		holder.mem_avatar = ((ImageView) view.findViewById(R.id.mem_avatar));
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = ((ImageView) view.findViewById(R.id.color_img));
		holder.avatar_name = ((TextView) view.findViewById(R.id.avatar_name));

		holder.sendtime = (TextView) view.findViewById(R.id.sendtime);
		holder.sendername = (TextView) view.findViewById(R.id.sendername);
		holder.sendcontent = ((TextView) view.findViewById(R.id.sendcontent));
		holder.lineimg = ((ImageView) view.findViewById(R.id.lineimg));
		holder.lastimg = ((ImageView) view.findViewById(R.id.lastimg));
		holder.bottomview = view.findViewById(R.id.bottomview);
	}

	private void findView_Empty(ViewHolder_Empty holder, View view) {
		holder.pinglunimg = ((ImageView) view.findViewById(R.id.pinglunimg));
	}

	private static class ViewHolder {

		View pinglunlay;
		TextView pinglunnum;
		ImageView pinglunimg;

		View topview;

		ImageView mem_avatar;
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;

		TextView sendtime;
		TextView sendername;
		TextView sendcontent;
		ImageView lineimg;
		ImageView lastimg;
		View bottomview;

	}

	private static class ViewHolder_Empty {

		ImageView pinglunimg;

	}
}

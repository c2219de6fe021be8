/*
 * Backs a RecyclerView of a group's OKR items. Each row shows the sender's avatar, or a coloured
 * oval with the last two characters of the name. It also shows the sender's name (replaced by a
 * matching note name), a status badge, the objective, a month range and the creation date. Tapping
 * a row removes its id from the shared SparseIntArray and opens OKRInfoActivity with the item's
 * id, local creation time, display name and uid. The three setters only swap references and never
 * notify the RecyclerView, so callers decide when the list redraws.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.util.ShowUserAvatarUtil;

public class GroupOKRRecyclerAdapter extends
		RecyclerView.Adapter<GroupOKRRecyclerAdapter.MyViewHolder> {

	private LayoutInflater mInflater;

	private Context mContext;

	private ArrayList<OKRInfo> allokrs;

	private DisplayImageOptions options;

	/**
	 * Keyed by OKR id. It starts empty so the click listener can delete from it even if
	 * setOKRMsgArray is never called.
	 */
	private SparseIntArray OKRMsgArray = new SparseIntArray();

	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// setData_Report stores the bound OKRInfo under R.id.TAG on every bind, so a recycled
			// row always opens the item it currently shows.
			OKRInfo info = (OKRInfo) v.getTag(R.id.TAG);
			if (OKRMsgArray != null) {
				OKRMsgArray.delete(info.id);
			}
			String name = info.getPost_nickname();
			String uid = info.getPost_uid();
			// 处理备注的人名
			if (note_names != null && note_names.size() > 0) {
				// The first note name whose uid matches wins. With no match, or no note names, the
				// nickname is kept.
				for (NoteName noteName : note_names) {
					if (noteName.getuid().equals(uid)) {
						name = noteName.getnote_name();
						break;
					}
				}
			}

			Intent intent = new Intent(mContext, OKRInfoActivity.class);
			// The id is sent as a String even though info.id is numeric.
			intent.putExtra("okr_id", String.valueOf(info.id));
			intent.putExtra("work_creattime", info.local_create_time);
			intent.putExtra("okr_postname", name);
			intent.putExtra("okr_postuid", uid);
			mContext.startActivity(intent);
		}
	};
	private ArrayList<NoteName> note_names;

	public GroupOKRRecyclerAdapter(Context context,
			ArrayList<OKRInfo> allokrs, String group_id) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		this.allokrs = allokrs;
		// headtest stands in while loading, for an empty URI and on failure. Bitmaps use RGB_565,
		// are cached in memory and on disk, and get rounded corners of radius 3.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.headtest)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.headtest) // 设置图片加载/解码过程中错误时候显示的图片
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(3)).build();// 设置img即可
	}

	public void setListData(ArrayList<OKRInfo> allokrs2) {
		this.allokrs = allokrs2;
	}

	public void setOKRMsgArray(SparseIntArray okrMsgArray) {
		OKRMsgArray = okrMsgArray;
	}

	public void setnote_names(ArrayList<NoteName> note_names2) {
		this.note_names = note_names2;
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows instead of throwing.
		return allokrs != null ? allokrs.size() : 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		setData_Report(holder, position, 0);
	}

	private void setData_Report(MyViewHolder holder, int position, int viewtype) {

		OKRInfo info = allokrs.get(position);
		// Only the first row shows topview, so the header appears once at the top.
		if (position == 0) {
			holder.topview.setVisibility(View.VISIBLE);
		} else {
			holder.topview.setVisibility(View.GONE);
		}
		// 无头像时显示背景色图片和文字
		if (!ShowUserAvatarUtil.isNull(info.getSender_avatar())) {
			holder.avatar_name.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(info.getSender_avatar(), holder.avatar,
					options, null);
		} else {
			holder.avatar_name.setVisibility(View.VISIBLE);
			// Cancelling any pending load on this recycled ImageView stops an earlier download
			// from painting over the coloured oval.
			ImageLoader.getInstance().cancelDisplayTask(holder.avatar);

			String inviter_uid = info.getPost_uid();
			// The uid's last character picks one of ten ovals, e.g. a uid ending in 7 gives
			// bg_oval_7. The uid must end in a digit, or parseInt throws.
			String last_one = inviter_uid.substring(inviter_uid.length() - 1,
					inviter_uid.length());
			switch (Integer.parseInt(last_one)) {
			case 0:
				holder.avatar.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				holder.avatar.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				holder.avatar.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				holder.avatar.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				holder.avatar.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				holder.avatar.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				holder.avatar.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				holder.avatar.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				holder.avatar.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				holder.avatar.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
			}
			// 文字显示，姓名不超多两个字
			String name = info.getPost_nickname();
			// Only the last two characters are kept, e.g. a three-character name loses its first
			// character.
			int length = name.length();
			if (length > 2)
				name = name.substring(length - 2);
			holder.avatar_name.setText(name);
		}

		// 处理发项目人名
		String name = info.getPost_nickname();
		String uid = info.getPost_uid();
		// 处理备注的人名
		if (note_names != null && note_names.size() > 0) {
			for (NoteName noteName : note_names) {
				if (noteName.getuid().equals(uid)) {
					name = noteName.getnote_name();
					break;
				}
			}
		}
		holder.sender.setText(name);

		// 显示状态
		if (9 == info.getOkr_status()) {
			holder.status.setText("已结束");
			holder.status.setTextColor(0xff8b8888);
			holder.status.setBackgroundResource(R.drawable.bg_okr_finish);
			holder.objectimg.setBackgroundColor(0xff888888);
		} else {
			holder.status.setText("进行中");
			holder.status.setTextColor(0xff19ba65);
			holder.status.setBackgroundResource(R.drawable.bg_okr_going);
			holder.objectimg.setBackgroundColor(0xff45d4b0);
		}

		holder.objecttxt.setText(info.getObjective());
		String monthstr = getOkrMonthStr(info);
		holder.okrmonth.setText(monthstr);

		String alltime = info.getCreate_time();
		// This takes the first 11 characters, the date part plus the following separator.
		// create_time shorter than 11 characters makes substring throw.
		String datetxt = alltime.substring(0, 11);
		holder.datetxt.setText(datetxt);

		// One shared listener serves every row, and the per-row item travels in the tag set next.
		holder.work_lay.setOnClickListener(itemclicklistener);
		holder.work_lay.setTag(R.id.TAG, info);
	}

	/**
	 * 筛选出年月时间
	 */
	private String getOkrMonthStr(OKRInfo info) {
		String fy, ey;
		int fm, em;
		String sdate = info.getStart_date();
		fy = sdate.substring(0, 4);
		// This expects a yyyy-MM-dd layout. The year is characters 0-3, and the month is built
		// from the digits at 5 and 6, so "05" becomes 5 with no leading zero.
		fm = (sdate.charAt(5) - '0') * 10 + (sdate.charAt(6) - '0');
		String edate = info.getEnd_date();
		ey = edate.substring(0, 4);
		em = (edate.charAt(5) - '0') * 10 + (edate.charAt(6) - '0');

		String str = " ";
		// Same year and month gives "Y年M月". Same year only gives "Y年M月至N月". Otherwise both years
		// are written, e.g. "Y1年11月至Y2年2月".
		if (fy.equals(ey)) {
			if (fm == em) {
				str = fy + "年" + fm + "月";
			} else {
				str = fy + "年" + fm + "月至" + em + "月";
			}
		} else {
			str = fy + "年" + fm + "月至" + ey + "年" + em + "月";
		}

		return str;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup arg0, int viewtype) {
		View viewa = null;
		// attachToRoot is false because the RecyclerView attaches the row itself. The parent is
		// passed only to resolve layout params.
		viewa = mInflater.inflate(R.layout.listview_okr, arg0, false);

		MyViewHolder viewHolder = new MyViewHolder(viewa);

		return viewHolder;

	}

	/**
	 * Caches the row's views once per inflation. objectimg is the view with id temp1 and is only
	 * recoloured.
	 */
	class MyViewHolder extends RecyclerView.ViewHolder {
		public MyViewHolder(View itemView) {
			super(itemView);

			datetxt = (TextView) itemView.findViewById(R.id.datetxt);
			avatar = (ImageView) itemView.findViewById(R.id.avatar);
			avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
			sender = (TextView) itemView.findViewById(R.id.sender);
			status = (TextView) itemView.findViewById(R.id.status);
			objectimg = itemView.findViewById(R.id.temp1);
			okrmonth = (TextView) itemView.findViewById(R.id.okrmonth);
			objecttxt = (TextView) itemView.findViewById(R.id.objecttxt);
			work_lay = itemView.findViewById(R.id.work_lay);
			topview = itemView.findViewById(R.id.topview);

		}

		TextView datetxt;
		ImageView avatar;
		TextView avatar_name;
		TextView sender;
		TextView status;
		View objectimg;
		TextView okrmonth;
		TextView objecttxt;
		View work_lay;
		View topview;

	}

}

/*
 * Shows a fixed array of labels as a list in which the user can mark rows, keeping the marks in an
 * int array parallel to the labels. getView inflates or reuses a row and hands it to setData,
 * which draws the label, the top and separator decorations and the mark from that array. The
 * shared click listener toggles a row's entry and redraws only that row's image. Row 0 always
 * shows its own mark and ignores clicks, and callers read the result through getSel_indexs.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.FrameAdapter;

public class MergeSelAdapter extends FrameAdapter {
	private String[] dataList;
	/**
	 * Entry i is 1 when row i is marked and 0 otherwise; Java starts every entry at 0 and clicks
	 * never change entry 0.
	 */
	private int[] sel_indexs;

	public MergeSelAdapter(Context context, String[] datalist) {
		super(context);
		this.dataList = datalist;
		sel_indexs = new int[datalist.length];
	}

	/**
	 * Returns the adapter's own array, so callers see every later toggle.
	 */
	public int[] getSel_indexs() {
		return sel_indexs;
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.length;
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
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = get();
		}
		setData(view, position);
		return view;
	}

	private View get() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_mergesel, null);
		ViewHolder2 holder = new ViewHolder2();
		findViewText2(holder, view);
		// The holder is kept under R.id.TAG so setData can reach the child views without looking
		// them up again.
		view.setTag(R.id.TAG, holder);
		return view;
	}

	private void setData(View view, int i) {
		ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
		holder.name.setText(dataList[i]);
		if (i == 0) {
			holder.topview.setVisibility(View.VISIBLE);
		} else {
			holder.topview.setVisibility(View.GONE);
		}
		// With three items, row 2 gets lastimg and rows 0 and 1 get the separator lineimg.
		if (i == getCount()-1) {
			holder.lastimg.setVisibility(View.VISIBLE);
			holder.lineimg.setVisibility(View.GONE);
		} else {
			holder.lastimg.setVisibility(View.GONE);
			holder.lineimg.setVisibility(View.VISIBLE);
		}
		// Row 0 shows the sel_have image whatever sel_indexs[0] holds.
		if (i == 0) {
			holder.sel_img.setImageResource(R.drawable.sel_have);
			holder.sel_img.setVisibility(View.VISIBLE);
		} else {
			if (sel_indexs[i] == 1) {
				holder.sel_img.setImageResource(R.drawable.sel_yes);
				holder.sel_img.setVisibility(View.VISIBLE);
			} else {
				holder.sel_img.setVisibility(View.INVISIBLE);
			}
		}
		// The position is stored on the view because a reused row changes position; the click
		// listener reads it back from here.
		view.setTag(R.id.index, i);
		view.setOnClickListener(itemclicklistener);
	}

	// The first item is always selected and cannot be toggled
	private View.OnClickListener itemclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int index = (Integer) view.getTag(R.id.index);
			if (index == 0) {
				return;
			}
			// Only the clicked row's image is changed; when the row is bound again, setData draws
			// the same state from sel_indexs.
			ImageView sel_img = (ImageView) view.findViewById(R.id.sel_img);
			if (sel_indexs[index] == 1) {
				sel_indexs[index] = 0;
				sel_img.setVisibility(View.INVISIBLE);
			} else {
				sel_indexs[index] = 1;
				sel_img.setVisibility(View.VISIBLE);
				sel_img.setImageResource(R.drawable.sel_yes);
			}
		}
	};

	private void findViewText2(ViewHolder2 holder, View view) {
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
		holder.topview = view.findViewById(R.id.topview);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
	}

	private static class ViewHolder2 {
		TextView name;
		ImageView sel_img;
		View topview;
		ImageView lineimg;
		ImageView lastimg;
	}
}

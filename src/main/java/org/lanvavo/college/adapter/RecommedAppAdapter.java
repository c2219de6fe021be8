/*
 * Shows Apps entries as rows inflated from listitem_app, each with an icon, name and introduction,
 * and reuses recycled rows through a ViewHolder kept under the R.id.TAG key. Divider views depend
 * on position: the first row gets a top line, and the last row swaps the regular bottom line for
 * its closing line. setListData replaces the backing list, which is then read on the next bind.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Apps;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

public class RecommedAppAdapter extends BaseListAdapter {

	private List<Apps> apps;
	private XtomListView listView;
	private BaseActivity mActivity;

	public RecommedAppAdapter(Context context, List<Apps> viewList,
			XtomListView listView) {
		super(context);
		apps = viewList;
		this.mActivity = (BaseActivity) context;
		this.listView = listView;
		// No memory cache, and RGB_565 bitmaps take two bytes per pixel instead of four; icons are
		// still cached on disk and drawn with corner radius 6.
		options = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(6)).build();
	}

	public void setListData(List<Apps> infos) {
		this.apps = infos;
	}

	@Override
	public int getCount() {
		return apps == null ? 0 : apps.size();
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
			convertView = get(0);

		}
		setData(convertView, position);

		return convertView;
	}

	private void setData(View convertView, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag(R.id.TAG);

		// Position 0 gets the top divider, so a one-item list shows both it and the closing line.
		if (position == 0) {
			holder.topline.setVisibility(View.VISIBLE);
		} else {
			holder.topline.setVisibility(View.GONE);
		}

		// With five apps only position 4 takes the closing line; every other row keeps the regular
		// bottom line.
		if (position == (apps.size() - 1)) {
			holder.bottomline.setVisibility(View.GONE);
			holder.lastline.setVisibility(View.VISIBLE);
		} else {
			holder.bottomline.setVisibility(View.VISIBLE);
			holder.lastline.setVisibility(View.GONE);
		}

		Apps item = apps.get(position);
		holder.appname.setText(item.getappname());

		holder.appcontent.setText(item.getintroduction());
		ImageLoader.getInstance().displayImage(item.getimage(), holder.appimg,
				options, null);

		// The plain tag carries the bound Apps item and leaves the holder under R.id.TAG
		// untouched.
		convertView.setTag(item);
	}

	private View get(int position) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_app, null);
		ViewHolder h = new ViewHolder();
		findView(h, view);
		view.setTag(R.id.TAG, h);
		return view;
	}

	private void findView(ViewHolder h, View view) {

		h.topline = (ImageView) view.findViewById(R.id.topline);

		h.bottomline = (LinearLayout) view.findViewById(R.id.bottomline);
		h.lastline = (ImageView) view.findViewById(R.id.lastline);
		h.appimg = (ImageView) view.findViewById(R.id.appimg);
		h.appname = (TextView) view.findViewById(R.id.appname);
		h.appcontent = (TextView) view.findViewById(R.id.appcontent);
	}

	private static class ViewHolder {
		ImageView topline;

		LinearLayout bottomline;
		ImageView lastline;
		ImageView appimg;

		TextView appname;
		TextView appcontent;
	}

	DisplayImageOptions options;

}

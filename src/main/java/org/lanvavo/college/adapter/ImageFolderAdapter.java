/*
 * Lists image folders, each row showing a cover picture, the folder name and its image count.
 * setListData records the list and its size, getView inflates a row once through get and findView,
 * and setData binds one Folder. The cover is loaded from local storage with Universal Image
 * Loader.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.Folder;

import xtom.frame.BaseAdapter;

public class ImageFolderAdapter extends BaseAdapter {
	/**
	 * pictures_no is shown while loading, for an empty URI and when loading fails.
	 */
	DisplayImageOptions options;
	private List<Folder> folders;
	private int First_item_index = 0;
	/**
	 * The row count is cached when the list is set; changing the list in place without calling
	 * setListData leaves this count stale.
	 */
	private int allnum = 0;

	public ImageFolderAdapter(Context context, List<Folder> folders) {
		super(context);
		setListData(folders);
		this.options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pictures_no).showImageForEmptyUri(R.drawable.pictures_no)
				.showImageOnFail(R.drawable.pictures_no).build();
	}
	
	public void setListData(List<Folder> folders){
		if (folders!=null) {
			allnum = folders.size();
		}
		else{
			allnum = 0;
		}
		this.folders = folders;
	}
	
	@Override
	public int getCount() {
		return allnum;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = get();
		}
		setData(convertView, position);
		return convertView;
	}

	private void setData(View cnvert, int position) {
		ViewHolder holder = (ViewHolder) cnvert.getTag();
		// First_item_index is 0, so realposition equals position; a nonzero value would shift
		// every row by that offset.
		int realposition = position - First_item_index;

		Folder dt = folders.get(realposition);
		int cnt = dt.getcount();
		// The count is shown with the "张" suffix, e.g. 12 shows "12张".
		holder.count.setText(cnt + "张");
		holder.name.setText(dt.name);
		String str = "file://" + dt.cover;
		ImageLoader.getInstance().displayImage(str, holder.dirimageview, options);
	}

	private View get() {
		ViewHolder holder = new ViewHolder();
		// mContext is not declared here; it comes from the base adapter and is set by
		// super(context).
		View view = LayoutInflater.from(mContext).inflate(R.layout.list_dir_item, null);
		findView(holder, view);
		view.setTag(holder);
		return view;
	}

	private void findView(ViewHolder holder, View view) {
		holder.dirimageview = (ImageView) view.findViewById(R.id.id_dir_item_image);
		holder.selimg = (ImageView) view.findViewById(R.id.id_dir_sel_img);
		holder.name = (TextView) view.findViewById(R.id.id_dir_item_name);
		holder.count = (TextView) view.findViewById(R.id.id_dir_item_count);
	}

	private static class ViewHolder {
		ImageView dirimageview;
		TextView name;
		TextView count;
		ImageView selimg;
	}
}

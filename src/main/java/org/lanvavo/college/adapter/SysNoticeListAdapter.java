/*
 * Feeds a ListView of system notices, each row showing a time, title, content and a remotely
 * loaded image. getView reuses convertView when one is given; otherwise it inflates a row and
 * stores a TextHolder of its child views under R.id.TAG. The row's plain tag holds the notice so
 * the listener from setaddLisener can read it. Images load through the hosting BaseActivity.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.SysNotice;

import xtom.frame.BaseListAdapter;

public class SysNoticeListAdapter extends BaseListAdapter {

	private int size;
	private BaseActivity mActivity;
	private ListView mListView;
	private String myid=null;
	private View.OnClickListener addlisener;
	private ArrayList<SysNotice> teamlist;

	/**
	 * The cast fails with ClassCastException unless the context is a BaseActivity, and users must
	 * not be null because size() is read here.
	 */
	public SysNoticeListAdapter(Context context, ArrayList<SysNotice> users,
								ListView mListView) {
		super(context);
		this.teamlist = users;
		this.mListView = mListView;
		size = users.size();
		mActivity = (BaseActivity) context;
	}

	public void setList(ArrayList<SysNotice> users) {
		teamlist = users;
		size = users.size();
	}

	public void setaddLisener(View.OnClickListener onClickListener) {
		addlisener = onClickListener;
	}

	@Override
	public int getCount() {
		return teamlist == null ? 0 : teamlist.size();
	}

	@Override
	public Object getItem(int position) {
		return teamlist == null ? null : teamlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so item ids never tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int ty = getItemViewType(position);

		if(convertView == null)
			convertView = get(ty);

		SysNotice bean = teamlist.get(position);

		setData(ty, convertView, bean);

		// Two tags live side by side on the row: the R.id.TAG key holds the holder, and the plain
		// tag holds the notice for the click listener.
		convertView.setTag(bean);
		convertView.setOnClickListener(addlisener);

		return convertView;
	}


	private View get(int ty) {
		View view = null;

			// Inflated without a parent, so the root layout parameters from the XML are not
			// applied.
			view = LayoutInflater.from(mContext).inflate(R.layout.listitem_notice_system, null);

			TextHolder holder = new TextHolder();

			findViewText(holder, view);

			view.setTag(R.id.TAG, holder);

		return view;
	}


	private void setData(int ty, View view, SysNotice bean) {

            TextHolder holder = (TextHolder) view.getTag(R.id.TAG);
            setDataText(holder, bean, ty);
	}



	private void setDataText(final TextHolder holder, SysNotice bean, int ty) {

		String time = bean.getCreate_time();
		holder.timeNotice.setText(time);

		// hide a recycled image until the new one has loaded
		if(holder.image.getTag() != null && !((String) holder.image.getTag()).equals(bean.getImage_large())) {
			holder.image.setVisibility(View.INVISIBLE);
		}

		// The image view's tag remembers the URL it last requested. A recycled view with a
		// different URL is hidden above and becomes visible again only in onLoadingComplete, so a
		// failed or cancelled load leaves it hidden. A fresh view has no tag and is never hidden.
		mActivity.loadImage(bean.getImage_large(),
				holder.image, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						view.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// Stored after the load starts, so the next bind of this view compares against this
		// notice's URL.
		holder.image.setTag(bean.getImage_large());

		holder.titleTx.setText(bean.getTitle());

		holder.contentTx.setText(bean.getContent());
	}


	private void findViewText(TextHolder holder, View view) {

		holder.timeNotice = (TextView) view.findViewById(R.id.notice_time);

		holder.image = (ImageView) view.findViewById(R.id.image_notice);

		holder.titleTx = (TextView) view.findViewById(R.id.notice_title);

		holder.contentTx = (TextView) view.findViewById(R.id.notice_content);
	}






	private static class TextHolder {
		TextView timeNotice;
		ImageView image;
		TextView titleTx;
		TextView contentTx;
	}

}

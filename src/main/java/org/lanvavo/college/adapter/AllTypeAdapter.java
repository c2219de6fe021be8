/*
 * Lists AllType entries for picking one, marking the chosen row with a highlight colour and a
 * visible check image. The constructor preselects the first entry whose type_key equals the given
 * name. Tapping a row records it as chosen, returns its type_key and type_value to the hosting
 * activity as RESULT_OK and finishes that activity. The context passed in must be an Activity,
 * since it is cast and used for setResult and finish.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.AllType;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

public class AllTypeAdapter extends XtomAdapter {

	private static class ViewHolder {
		public TextView tv_name;
		public ImageView im_sel;
		public View alllay;
	}

	private XtomListView mListView;
	private Activity mActivity;

	private ArrayList<AllType> userList;
	/**
	 * Index of the chosen entry in userList, or -1 when none matches, in which case getAllType
	 * returns null.
	 */
	private int choosePosition = -1;
	private String chooseName;
	public AllTypeAdapter(Context context, String chooseName,ArrayList<AllType> items) {
		super(context);
		mActivity = (Activity) context;
		userList = items;
		this.chooseName = chooseName;
		// items must be non-null here; the scan stops at the first match, so with duplicate keys
		// the earliest entry is selected.
		for (int i = 0; i < items.size(); i++) {
			AllType app = items.get(i);
			if (app.getType_key().equals(chooseName)) {
				choosePosition = i;// 设置初始选择项
				break;
			}
		}
	}
	public void setChooseName(String chooseName) {
		this.chooseName = chooseName;
	}
	public int getCount() {
		return userList == null ? 0 : userList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		int count = 0;
		count = 2;
		return count;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// A recycled row already holds its ViewHolder in its tag, so the view lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.listitem_alltype, null);
			holder = new ViewHolder();
			holder.alllay = convertView.findViewById(R.id.alllay);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.im_sel = (ImageView) convertView.findViewById(R.id.im_sel);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		final AllType allType = userList.get(position);
		String type_value = allType.getType_value();
		holder.tv_name.setText(type_value);

		// Every bind sets both the colour and the check visibility, as a recycled row may still
		// show the previous selection.
		if (this.choosePosition == position) {
			holder.tv_name.setTextColor(0xff27c2b6);
			holder.im_sel.setVisibility(View.VISIBLE);
		} else {
			holder.tv_name.setTextColor(0xff444444);
			holder.im_sel.setVisibility(View.INVISIBLE);
		}
		holder.alllay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result intent carries the tapped entry's key and value; choosePosition is
				// updated and the rows refreshed before the activity closes.
				Intent intent = new Intent();
				intent.putExtra("type_key", allType.getType_key());
				intent.putExtra("type_value", allType.getType_value());
				
				choosePosition = position;
				mActivity.setResult(Activity.RESULT_OK, intent);
				notifyDataSetChanged();
				mActivity.finish();
			}
		});

		return convertView;
	}

	public AllType getAllType(){
		return choosePosition == -1 ? null : userList.get(choosePosition);
	}
}

/*
 * Shows members in a horizontal row where each cell has an avatar, a nickname and a manager marker
 * that is visible only on the first cell. getView builds or reuses a cell through a ViewHolder tag
 * and loads the avatar through the hosting BaseActivity. It also stores the user under R.id.TAG on
 * the image. Tapping an avatar opens HomePageActivity with that user's profile fields as intent
 * extras. The scroll callbacks only write log lines.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.BaseAdapter;

public class HorizontalListViewAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<SimpleUser> users;
	private BaseActivity mActivity;

	public HorizontalListViewAdapter(Context context, List<SimpleUser> cm) {
		mContext = context;
		users = cm;
		// The context must be a BaseActivity; both image loading and starting HomePageActivity go
		// through it.
		mActivity = (BaseActivity) mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUsers(List<SimpleUser> cm) {
		users = cm;
	}

	@Override
	public int getCount() {
		// There is no null check here, so users must be non-null whenever the list asks for its
		// count.
		return users.size();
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.horizontal_list_item, null);
			holder.mImage = (ImageView) convertView.findViewById(R.id.img_list_item);
			holder.team_manager = (ImageView) convertView.findViewById(R.id.team_manager);
			holder.mTitle = (TextView) convertView.findViewById(R.id.text_list_item);
			convertView.setTag(holder);
			// Logs whether the cell was freshly inflated or reused, with its position.
			log_w("getView newview  position=" + position);

		} else {
			holder = (ViewHolder) convertView.getTag();
			log_w("getView oldview position=" + position);
		}
		SimpleUser dt = users.get(position);
		holder.mTitle.setText(dt.getNickname()); // 显示昵称

		// Users not yet activated (is_activated 0) get an empty URL and the noactive_mem drawable,
		// so their stored avatar is never loaded.
		if (dt.getis_activated() == 0) {
			mActivity.loadImageOval2("", R.drawable.noactive_mem, holder.mImage); // 显示头像
		} else {
			mActivity.loadImageOval2(dt.getAvatar(), R.drawable.headtest, holder.mImage); // 显示头像
		}
		// Visibility is set in both branches because cells are recycled; a cell that once showed
		// position 0 would otherwise keep its marker. INVISIBLE keeps the marker's space, so cells
		// stay the same size.
		if (position == 0) {
			holder.team_manager.setVisibility(View.VISIBLE);
		} else {
			holder.team_manager.setVisibility(View.INVISIBLE);
		}

		// One listener serves every cell and reads the user from this keyed tag, so the tag must
		// be refreshed on every bind.
		holder.mImage.setTag(R.id.TAG, dt);
		holder.mImage.setOnClickListener(homeclicklistener);
		return convertView;
	}

	private View.OnClickListener homeclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The user comes from the tag set in getView; the opened page receives its fields as
			// extras under fixed String keys.
			SimpleUser dt = (SimpleUser) view.getTag(R.id.TAG);
			Intent intent_C = new Intent();
			intent_C.setClass(mContext, HomePageActivity.class);

			intent_C.putExtra("useravatorstr", dt.getAvatar());
			intent_C.putExtra("usernamestr", dt.getNickname());
			intent_C.putExtra("useridstr", dt.getClient_id());
			intent_C.putExtra("usercode", dt.getusercode());
			intent_C.putExtra("userpinyin", dt.getCharindex());
			intent_C.putExtra("usermobile", dt.getmobile());
			intent_C.putExtra("useravatar_large", dt.getAvatar_large());
			intent_C.putExtra("userjob", dt.getjob());
			intent_C.putExtra("usercompany", dt.getcompany());
			mActivity.startActivity(intent_C);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		log_w("firstVisibleItem =" + firstVisibleItem + ", visibleItemCount=" + visibleItemCount + ",totalItemCount="
				+ totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each of the three known states logs its name; any other value matches no case and does
		// nothing.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// 当不滚动时
			log_w("OnScrollListener.SCROLL_STATE_IDLE");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动时
			log_w("OnScrollListener.SCROLL_STATE_TOUCH_SCROLL");
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滑动时
			log_w("OnScrollListener.SCROLL_STATE_FLING");
			break;
		}
	}

	private static class ViewHolder {
		private ImageView mImage;
		private TextView mTitle;
		private ImageView team_manager;
	}
}

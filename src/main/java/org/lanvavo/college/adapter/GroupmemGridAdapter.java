/*
 * Fills a grid whose first cell is an add button and whose other cells are group members, with the
 * total capped at maxnum. Each member cell shows the avatar through ImageLoader, or a coloured
 * oval with the last two characters of the nickname. The oval colour comes from the last digit of
 * the user code, mobile number or client id, whichever is first non-empty. Both click listeners
 * come from the host. setAddListener must be called before the add cell is inflated, because get()
 * attaches it only at inflation. The image listener is reattached on every bind.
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

import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomAdapter;

public class GroupmemGridAdapter extends XtomAdapter {

	private LayoutInflater mInflater;
	private List<SimpleUser> users;
	private Context mContext;
	/**
	 * Cast from the constructor's context, so the adapter needs a BaseActivity.
	 */
	private BaseActivity mActivity;
	private View.OnClickListener addlistener;
	private View.OnClickListener imglistener;
	private boolean bmanager;
	/**
	 * Total cell limit, the add cell included.
	 */
	private int maxnum = 0;

	private static final int VIEWTYPE_NORAML = 0;
	private static final int VIEWTYPE_ADD = 1;

	public GroupmemGridAdapter(Context context, List<SimpleUser> users,
			int maxnum) {
		this.mContext = context;
		this.users = users;
		this.maxnum = maxnum;
		this.mActivity = (BaseActivity) context;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	

	/**
	 * Swaps the list without notifying; the host has to refresh the grid.
	 */
	public void setUsers(List<SimpleUser> users) {
		this.users = users;
	}

	public void setImgListener(View.OnClickListener listener) {
		this.imglistener = listener;
	}

	public void setAddListener(View.OnClickListener listener) {
		this.addlistener = listener;
	}


	@Override
	public int getCount() {
		// one extra cell for the add button, capped at maxnum cells
		int size = users.size();
		if (size >= maxnum) {
			size = maxnum - 1;
		}
		size++;

		return size;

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
	public int getItemViewType(int position) {
		int type = VIEWTYPE_NORAML;
		// Cell 0 is always the add button.
		if (position == 0)
			type = VIEWTYPE_ADD;

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View mview, ViewGroup parent) {
		int type = this.getItemViewType(position);
		View view = null;
		if (null == mview) {
			view = get(type);
		} else {
			view = mview;
		}

		SimpleUser user = null;
		if (type == VIEWTYPE_NORAML) {
			// The add cell takes position 0, so position 1 shows users.get(0).
			user = users.get(position - 1);
		}
		setData(position, type, view, user);

		return view;
	}

	private View get(int type) {
		View view = null;
		switch (type) {
		case VIEWTYPE_NORAML:
			view = mInflater.inflate(
					R.layout.listitem_gallery_team2, null);
			ViewHolder vh = new ViewHolder();
			vh.mImage = (ImageView) view.findViewById(R.id.imageview);

			vh.color_avatar = view.findViewById(R.id.color_avatar);
			vh.color_img = (ImageView) view.findViewById(R.id.color_img);
			vh.avatar_name = (TextView) view.findViewById(R.id.avatar_name);

			view.setTag(vh);
			break;
		case VIEWTYPE_ADD:
			view = mInflater.inflate(
					R.layout.listitem_gallery_add2, null);
			ImageView img_addbtn = (ImageView) view.findViewById(R.id.imageview);
			// Bound once here, so a listener set after this cell exists is not applied to it.
			img_addbtn.setOnClickListener(addlistener);
			break;
		default:
			break;
		}

		return view;
	}

	private void setData(int position, int type, View view, SimpleUser user) {
		switch (type) {
		case VIEWTYPE_NORAML:
			ViewHolder vh = (ViewHolder) view.getTag();

			if (!isNull(user.getAvatar())) {
				vh.mImage.setVisibility(View.VISIBLE);
				vh.color_avatar.setVisibility(View.GONE);
		         DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(true).cacheOnDisk(true)
				.build();
		       ImageLoader.getInstance().displayImage(user.getAvatar(),  vh.mImage, options, null);
			}else{
				vh.mImage.setVisibility(View.INVISIBLE);
				vh.color_avatar.setVisibility(View.VISIBLE);
				
				// Falls back from user code to mobile to client id; a value ending in "3" picks
				// bg_oval_3.
				String telnum = user.getusercode();
				if(isNull(telnum))telnum = user.getmobile();
				if(isNull(telnum))telnum = user.getClient_id();
				
				int imgBackId = Integer.parseInt(telnum
						.substring(telnum.length() - 1));

				switch (imgBackId) {
				case 0:
					vh.color_img.setImageResource(R.drawable.bg_oval_0);
					break;
				case 1:
					vh.color_img.setImageResource(R.drawable.bg_oval_1);
					break;
				case 2:
					vh.color_img.setImageResource(R.drawable.bg_oval_2);
					break;
				case 3:
					vh.color_img.setImageResource(R.drawable.bg_oval_3);
					break;
				case 4:
					vh.color_img.setImageResource(R.drawable.bg_oval_4);
					break;
				case 5:
					vh.color_img.setImageResource(R.drawable.bg_oval_5);
					break;
				case 6:
					vh.color_img.setImageResource(R.drawable.bg_oval_6);
					break;
				case 7:
					vh.color_img.setImageResource(R.drawable.bg_oval_7);
					break;
				case 8:
					vh.color_img.setImageResource(R.drawable.bg_oval_8);
					break;
				case 9:
					vh.color_img.setImageResource(R.drawable.bg_oval_9);
					break;
				}
				
				String ptext = user.getNickname();
				// A null nickname gives an empty label.
				if (ptext == null) ptext = "";
				int psize = ptext.length();
				if (psize > 2) {
					ptext = ptext.substring(psize - 2);
				}
				vh.avatar_name.setText(ptext);
				
			}
			
			// The host's image listener reads the member from R.id.TAG; reattaching it on each
			// bind picks up a listener set later.
			view.setTag(R.id.TAG, user);
			view.setOnClickListener(imglistener);

			break;
		default:
			break;
		}

	}

	private static class ViewHolder {
		private ImageView mImage;
		
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

}

/*
 * Shows the users of one vote option in a grid, each cell with a round avatar or, lacking one, a
 * colored disc holding the last two characters of the nickname. The cell label uses a matching
 * note name from setnote_names when one exists, else the nickname. getView inflates a cell only
 * when no recycled view is offered, and setData rebinds it and installs a click listener that
 * opens HomePageActivity for the user tagged on the cell. The context must be a BaseActivity,
 * since it is cast and used to load images and start activities.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.FrameAdapter;

public class TouPiaoGridAdapter extends FrameAdapter {

	private List<SimpleUser> users;

	private Context mContext;

	private BaseActivity mActivity;

	private View.OnClickListener imglistener;

	private LayoutInflater mInflater;

	private ArrayList<NoteName> note_names;
	
	public TouPiaoGridAdapter(Context context, List<SimpleUser> users) {
		super();
		this.mContext = context;
		this.users = users;
		mActivity = (BaseActivity) context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the users without notifying the grid; the caller refreshes it.
	 */
	public void setUsers(List<SimpleUser> users) {
		this.users = users;
	}

	public void setImgListener(View.OnClickListener imglistener) {
		this.imglistener = imglistener;
	}

	public void setnote_names(ArrayList<NoteName> note_names) {
		this.note_names = note_names;
	}

	@Override
	public int getCount() {
		return users == null ? 0 : users.size();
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
		// type is passed on, but get and setData build and fill every cell the same way.
		int type = getItemViewType(position);
		View view = convertView;
		if (view == null) {
			view = get(type);
		}

		setData(position, type, view, users.get(position));

		return view;
	}

	private View get(int type) {
		View view = mInflater.inflate(R.layout.listitem_vote_grid, null);
		ViewHolder holder = new ViewHolder();
		holder.mImage = (ImageView) view.findViewById(R.id.imageview);
		holder.name = (TextView) view.findViewById(R.id.name);
		
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		// The holder goes under the plain tag and the bound user under R.id.TAG, so the two do not
		// clash.
		view.setTag(holder);
		return view;
	}

	private void setData(int position, int type, View view, SimpleUser user) {
		ViewHolder holder = (ViewHolder) view.getTag();

		if (!isNull(user.getAvatar())) {

			holder.mImage.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			String headimgstr = user.getAvatar();
			mActivity.loadImageround(headimgstr,
					R.drawable.headtest, holder.mImage);

		} else {

			holder.mImage.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// Users not yet activated are keyed by mobile number, others by usercode; an empty id
			// picks bg_oval_0 and a null id leaves the disc image unchanged.
			String id = "";
			if (user.getis_activated() == 0) {
				id = user.getmobile();
			} else {
				id = user.getusercode();
			}
			if(id!=null){
				// background color chosen by the last digit of the id
				int endnum = id.length() > 0 ? Integer.parseInt(id.substring(id
						.length() - 1)) : 0;
				// Example: mobile "5551234" ends in 4 and picks bg_oval_4.
				switch (endnum) {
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
			}
					
			// A null or empty nickname clears the initials, so a recycled cell does not keep
			// another user's.
			String strname = user.getNickname();
			if (!isNull(strname)) {
				int start = 0;
				int length = strname.length();
				if (length > 2) {
					start = length - 2;
				}

				strname = strname.substring(start);
				holder.avatar_name.setText(strname);
			} else {
				holder.avatar_name.setText("");
			}
		}
		
		String printname = user.getNickname();

		// The first note name whose uid equals the user's client id wins; with no match, or no
		// note names, the nickname stays.
		if (note_names != null && note_names.size() > 0) {
			for (NoteName notename : note_names) {
				String match_id = notename.getuid();
				if (match_id.equals(user.getClient_id())) {
					printname = notename.getnote_name();
					break;
				}
			}
		}
		
		holder.name.setText(printname);
		view.setTag(R.id.TAG, user);
		// A new listener is set on every bind; it reads the user from R.id.TAG at click time, so
		// it follows whichever user the cell currently shows.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SimpleUser info = (SimpleUser) v.getTag(R.id.TAG);

				Intent intent = new Intent(mContext, HomePageActivity.class);
				intent.putExtra("useravatorstr", info.getAvatar());
				intent.putExtra("useravatar_large", info.getAvatar_large());
				intent.putExtra("usernamestr", info.getNickname());
				intent.putExtra("useridstr", info.getClient_id());
				intent.putExtra("usercode", info.getusercode());
				intent.putExtra("userjob", info.getjob());
				intent.putExtra("usercompany", info.getcompany());
				// index carries the R.id.index resource id value, not a row position.
				intent.putExtra("index", R.id.index);
				mActivity.startActivity(intent);
			}
		});
	}

	private static class ViewHolder {
		private ImageView mImage;

		private TextView name;
		
		View color_avatar;
		ImageView color_img;
		TextView avatar_name;
	}

}

/*
 * Backs a four-column team grid: member cells come first, then an add cell, then a delete cell
 * when the manager flag is set, then blank filler cells that pad the last row to four. getCount
 * and getItemViewType use the same slot arithmetic, so they must change together. getView asks for
 * the type, inflates through get when no view is recycled, and binds through setData. The delimg
 * flag turns on member-removal mode, which hides the add and delete slots and shows a delete
 * button on member cells.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.NButton;

import xtom.frame.BaseListAdapter;

public class TeamGridViewAdapter extends BaseListAdapter{
	private List<SimpleUser> users;
	private Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener imglistener;
	private View.OnClickListener deluserlistener;
	private View.OnClickListener addlistener;
	private View.OnClickListener dellistener;
	private View.OnClickListener emptylistener;
	private BaseActivity mActivity;
	/**
	 * When true, a delete slot follows the add slot.
	 */
	private boolean bmanager;
	/**
	 * Removal-mode flag, read again on every bind, so a change shows only once the cells are
	 * rebound.
	 */
	private boolean delimg;
	/**
	 * The four values double as recycling keys and must stay within the 0 to 3 range that
	 * getViewTypeCount allows.
	 */
	private final static int VIEWTYPE_NORAML = 0;
	private final static int VIEWTYPE_EMPTY = 1;
	private final static int VIEWTYPE_ADD = 2;
	private final static int VIEWTYPE_DEL = 3;

	public TeamGridViewAdapter(Context context,List<SimpleUser>users,boolean bmanager){
		mContext = context;
		this.users = users;
		this.bmanager = bmanager;
		// The context must be a BaseActivity, because it is cast here and later used to load
		// avatars.
		mActivity = (BaseActivity) mContext;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Only the list reference is swapped; visible cells change on their next bind.
	 */
	public void setUsers(List<SimpleUser>users){
		this.users = users;
	}
	public void setDelimg(boolean bdel){
		this.delimg = bdel;
	}
	public void setImgListener(View.OnClickListener imgListener){
		imglistener = imgListener;
	}
	public void setDelUserListener(View.OnClickListener imgListener){
		deluserlistener = imgListener;
	}
	
	/**
	 * Listeners for the add, delete and empty cells are attached only when get inflates those
	 * cells, so set them before the grid first draws.
	 */
	public void setAddListener(View.OnClickListener imgListener){
		addlistener = imgListener;
	}
	public void setDelListener(View.OnClickListener imgListener){
		dellistener = imgListener;
	}
	public void setEmptyListener(View.OnClickListener imgListener){
		emptylistener = imgListener;
	}

	/**
	 * Slot count is the users plus one add slot, plus one delete slot for a manager, rounded up to
	 * a multiple of four; for example, 5 users with the manager flag give 7, and 7 % 4 = 3, so 7 +
	 * 4 - 3 = 8 cells.
	 */
	@Override
	public int getCount(){
		int count = users.size();
		count ++;
		if(bmanager){
			count ++;
		}
		// 判断是否能刚好组成4个一行，若不能，则补齐
		int append = count % 4;
		if(append != 0){
			count = count + 4 - append;
		}
		return count;
	}
	
	/**
	 * With 5 users and the manager flag, positions 0 to 4 are members, 5 is add, 6 is delete and 7
	 * is empty. In removal mode, 5, 6 and 7 are all empty. Position 0 is always a member.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = VIEWTYPE_NORAML;
		if(position==0){
			type = VIEWTYPE_NORAML;
		}else{
			int count = users.size();
			count++;
			if(bmanager){
				count++;
			}
			if(position>=count){
				type = VIEWTYPE_EMPTY;
			}else if(delimg && position>=users.size()){
				type = VIEWTYPE_EMPTY;
			}else if(bmanager){
				if(position == count-1){
					type = VIEWTYPE_DEL;
				}else if(position == count-2){
					type = VIEWTYPE_ADD;
				}
			}else if(position == count-1){
				type = VIEWTYPE_ADD;
			}
		}
		return type;
	}
	@Override
	public int getViewTypeCount(){
		return 4;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * A recycled view is reused as is, since the framework hands back only views of the same type;
	 * only member cells look up a user.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		log_w("getView  position="+position);
		int viewtype = getItemViewType(position);
		View view = convertView;
		if(view==null){
			view = get(viewtype);
		}
		SimpleUser user = null;
		if(viewtype==VIEWTYPE_NORAML){
			user = users.get(position);
		}
		setData(position,viewtype,view,user);
		return view;
	}

	/**
	 * Inflates one layout per type. Member cells keep their holder under the R.id.TAG key, which
	 * leaves the plain tag free for the user.
	 */
	private View get(int viewtype) {
		View view = null;
		switch (viewtype) {
		case VIEWTYPE_EMPTY:
			view = mInflater.inflate(R.layout.listitem_gallery_empty, null);
			view.setOnClickListener(emptylistener);
			break;
		case VIEWTYPE_ADD:
			view = mInflater.inflate(R.layout.listitem_gallery_add, null);
			ImageView add = (ImageView)view.findViewById(R.id.imageview);
			add.setOnClickListener(addlistener);
			break;
		case VIEWTYPE_DEL:
			view = mInflater.inflate(R.layout.listitem_gallery_del, null);
			ImageView del = (ImageView)view.findViewById(R.id.imageview);
			del.setOnClickListener(dellistener);
			break;
		case VIEWTYPE_NORAML:
			view = mInflater.inflate(R.layout.listitem_gallery_team, null);
			ViewHolder holder = new ViewHolder();
			holder.mImage = (ImageView) view.findViewById(R.id.imageview);
			holder.delete = (NButton)view.findViewById(R.id.delete);
			holder.name = (TextView)view.findViewById(R.id.name);
			view.setTag(R.id.TAG,holder);
			break;
		}
		return view;
	}
	/**
	 * Runs on every bind. A member cell shows its delete button only in removal mode and never at
	 * position 0, and gets a placeholder avatar when the user is not activated. The user is set as
	 * the tag of both the cell and its delete button, so the click listeners can read it back.
	 */
	private void setData(int position,int vtype,View view,SimpleUser user){
		switch (vtype) {
		case VIEWTYPE_EMPTY:
			break;
		case VIEWTYPE_ADD:
			if(delimg){
				view.setVisibility(View.INVISIBLE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
			break;
		case VIEWTYPE_DEL:
			if(delimg){
				view.setVisibility(View.INVISIBLE);
			}else{
				view.setVisibility(View.VISIBLE);
			}
			break;
		case VIEWTYPE_NORAML:
			ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
			if(position!=0 && delimg){
				holder.delete.setVisibility(View.VISIBLE);
			}else{
				holder.delete.setVisibility(View.GONE);
			}
			if(user.getis_activated()==0){
				mActivity.loadImageOval("", R.drawable.noactive_mem, holder.mImage);
			}else{
				mActivity.loadImageOval(user.getAvatar(), R.drawable.headtest, holder.mImage);
			}
			holder.name.setText(user.getNickname());
			holder.delete.setTag(user);
			holder.delete.setOnClickListener(deluserlistener);
			view.setTag(user);
			view.setOnClickListener(imglistener);
			break;
		}
	}
	private static class ViewHolder {
		private ImageView mImage;
		private NButton delete;
		private TextView name;
	}
}

/*
 * Lays out a fixed strip of 7 cells for a list of members, filled in reverse: trans_position maps
 * adapter position p to logical slot 6 - p, and both the cell type and the user come from that
 * slot. In manager mode, the slot after the last user holds an add button and the rest are blank;
 * otherwise only users and blanks appear. With more than 6 users, the last six are shown. Each
 * user cell shows either a loaded avatar or a coloured oval with two trailing name characters,
 * plus a name that a matching note name can replace.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.FrameBaseAdapter;

public class CcGridViewAdapter extends FrameBaseAdapter {

	private Context mContext;
	private List<SimpleUser> users;
	private boolean delimg;
	private boolean bmanager;
	private LayoutInflater mInflater;

	private View.OnClickListener imglistener;
	private View.OnClickListener deluserlistener;
	/**
	 * Attached only when an add cell is inflated, so it must be set before the grid first builds
	 * that cell.
	 */
	private View.OnClickListener addlistener;
	private View.OnClickListener dellistener;
	private View.OnClickListener emptylistener;


	private static final  int VIEWTYPE_NORAML=0;
	private static final  int VIEWTYPE_EMPTY=1;
	private static final  int VIEWTYPE_ADD=2;

	/**
	 * RGB_565 uses 2 bytes per pixel instead of 4, and images are cached on disk only, not in
	 * memory; headtest stands in while loading, on failure and for empty URLs.
	 */
	DisplayImageOptions options_oval;			//设置图片下载时的显示及缓存
	private ArrayList<NoteName> note_names;

	private static class ViewHolder
	{
		private ImageView mImage;			//头像
		private TextView name;				//名字
		private TextView avatar_name;
	}

	public CcGridViewAdapter(Context context, List<SimpleUser> lots, boolean bmanager)
	{
		mContext = context;
		users=lots;
		this.bmanager=bmanager;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//图像下载设置
		options_oval = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(6))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();                          //构建完成

		//7个，前6为头像，最后一个为加号。
		count=7;
	}

	public void setnote_names(ArrayList<NoteName> names)
	{
		note_names=names;
	}

	public void setUsers(List<SimpleUser> lots){
		users = lots;
	}

	public void setDelimg(boolean is){
		delimg = is;
	}

	public void setImgListener(View.OnClickListener imglistener)
	{
		this.imglistener=imglistener;
	}

	public void setDelUserListener(View.OnClickListener deluserlistener){
		this.deluserlistener = deluserlistener;
	}

	public void setAddListener(View.OnClickListener addlistener){
		this.addlistener = addlistener;
	}

	public void setDelListener(View.OnClickListener dellistener){
		this.dellistener = dellistener;
	}

	public void setEmptyListener(View.OnClickListener emptylistener)
	{
		this.emptylistener=emptylistener;
	}

	/**
	 * Declared as 0, but the constructor's assignment of 7 runs after field initializers, so
	 * getCount reports 7.
	 */
	private int count=0;

	@Override
	public int getCount()
	{
		return count;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int pos)
	{
		// The grid asks with adapter positions, so they are reversed before classifying; getView
		// calls getItemViewType_My directly because it has already reversed its position.
		int postions = trans_position(pos);
		return getItemViewType_My(postions);
	}

	//postions
	private int getItemViewType_My(int pos)
	{
		int result=VIEWTYPE_EMPTY;
		int len = users.size();
		int last_pos = count - 1;

		if(bmanager)
		{
			// With 6 or more users, slot 6 is the add cell; with 3 users, slots 0-2 are users,
			// slot 3 is the add cell and slots 4-6 are blank.
			if(pos == last_pos && len >= last_pos)
			{
				//用户不少于6人时，最后一个放add
				result=VIEWTYPE_ADD;
			}
			else if(pos > len)
			{
				result=VIEWTYPE_EMPTY;
			}
			else if(pos == len)
			{
				result=VIEWTYPE_ADD;
			}
			else
			{
				result=VIEWTYPE_NORAML;
			}
		}
		else
		{
			// Without manager rights, slot 6 stays blank once 6 or more users exist, so at most
			// six users show.
			if(pos == last_pos && len >= last_pos)
			{
				result=VIEWTYPE_EMPTY;
			}
			else
			{
				if(pos >= len)
				{
					result=VIEWTYPE_EMPTY;
				}
				else
				{
					result=VIEWTYPE_NORAML;
				}
			}
		}

		return result;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	/**
	 * 位置左右转换，位置从小到大为右到左。
	 * */
	private int trans_position(int pos)
	{
		// With count 7, adapter position 0 becomes slot 6 and position 6 becomes slot 0.
		int len = count - 1;
		return len - pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int l_pos = trans_position(position);
		log_w("getView  position="+position+", newpos="+l_pos);

		View view;
		int type=getItemViewType_My(l_pos);

		if(convertView==null)
		{
			view=get(type);
		}
		else
		{
			view=convertView;
		}

		//the user.
		SimpleUser user = null;
		int len = count - 1;
		if(type == VIEWTYPE_NORAML){
			int ulen = users.size();
			// Up to 6 users map slot to index directly; beyond that the window shifts to the tail,
			// so with 8 users, slots 0-5 show indices 2-7.
			if(ulen <= len)
				user = users.get(l_pos);
			else
				user = users.get(ulen + l_pos - len);
		}

		setData(l_pos,type,view,user);

		return view;
	}

	private View get(int type)
	{
		View view=null;
		switch (type)
		{
			case VIEWTYPE_NORAML:
			{
				view=mInflater.inflate(R.layout.listitem_gallery_exe, null);

				ViewHolder holder = new ViewHolder();

				holder.mImage = (ImageView) view.findViewById(R.id.avator);
				holder.name = (TextView) view.findViewById(R.id.name);
				holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);

				view.setTag(R.id.TAG, holder);
			}break;
			case VIEWTYPE_EMPTY:
			{
				view=mInflater.inflate(R.layout.listitem_gallery_exeempty, null);
			}break;
			case VIEWTYPE_ADD:
			{
				view=mInflater.inflate(R.layout.listitem_gallery_exeadd, null);

				ImageView img = (ImageView)view.findViewById(R.id.imageview);
				img.setOnClickListener(addlistener);
			}break;
		}

		return view;
	}

	private void setData(int pos, int type, View view, SimpleUser user)
	{
		switch (type)
		{
			case VIEWTYPE_NORAML:
			{
				ViewHolder holder=(ViewHolder) view.getTag(R.id.TAG);

				// Group and workgroup entries show their avatar and raw nickname, skipping the
				// placeholder and the note-name lookup.
				if (user.getisgroup() || user.getworkgroup_id() > 0) {
					//也是头像
					loadImageOval(user.getAvatar(),holder.mImage,R.drawable.team_image);

					holder.name.setText(user.getNickname());
					holder.avatar_name.setVisibility(View.GONE);
				} else {
					String nickname;

					if (!isNull(user.getAvatar())) {
						loadImageOval(user.getAvatar(),holder.mImage,R.drawable.headtest);

						holder.avatar_name.setVisibility(View.GONE);
					} else {
						//如果无头像，则显示昵称后两个字。

						//使用code
						String code = user.getusercode();
						if (isNull(code)) {
							code = user.getmobile();
						}
						if (isNull(code)) {
							code = user.getClient_id();
						}

						// Character.digit returns -1 for a non-digit last character, which matches
						// no case, so no oval is set for it.
						switch (Character.digit(code.charAt(code.length() - 1), 10)) {
							case 0:
								holder.mImage.setImageResource(R.drawable.bg_oval_0);
								break;
							case 1:
								holder.mImage.setImageResource(R.drawable.bg_oval_1);
								break;
							case 2:
								holder.mImage.setImageResource(R.drawable.bg_oval_2);
								break;
							case 3:
								holder.mImage.setImageResource(R.drawable.bg_oval_3);
								break;
							case 4:
								holder.mImage.setImageResource(R.drawable.bg_oval_4);
								break;
							case 5:
								holder.mImage.setImageResource(R.drawable.bg_oval_5);
								break;
							case 6:
								holder.mImage.setImageResource(R.drawable.bg_oval_6);
								break;
							case 7:
								holder.mImage.setImageResource(R.drawable.bg_oval_7);
								break;
							case 8:
								holder.mImage.setImageResource(R.drawable.bg_oval_8);
								break;
							case 9:
								holder.mImage.setImageResource(R.drawable.bg_oval_9);
								break;
						}

						//名称显示nickname最后2个字符
						nickname = user.getNickname();
						// Trims to the last two characters, so "abcde" becomes "de".
						int len = nickname.length();
						if(len > 2){
							nickname = nickname.substring(len - 2);
						}
						holder.avatar_name.setText(nickname);
						holder.avatar_name.setVisibility(View.VISIBLE);
					}

					//查找备注名
					nickname = user.getNickname();
					if(note_names != null && note_names.size() > 0){
						for(NoteName nn: note_names){
							if(nn.getuid().equals(user.getClient_id())){
								nickname = nn.getnote_name();
								break;
							}
						}
					}

					holder.name.setText(nickname);
				}
			}break;
			case VIEWTYPE_ADD:{
				if (delimg){
					// INVISIBLE rather than GONE keeps the add cell's space in the strip.
					view.setVisibility(View.INVISIBLE);
				}
				else{
					view.setVisibility(View.VISIBLE);
				}
			}break;
		}
	}

	/**
	 * 加载网络图片，并显示
	 * @param imgurl
	 * @param imageview
	 */
	private void loadImageOval(String imgurl, ImageView imageview,int rid)
	{
		ImageLoader.getInstance().displayImage(imgurl, imageview, options_oval, null);
	}
}

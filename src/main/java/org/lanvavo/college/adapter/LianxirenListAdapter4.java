/*
 * Binds contacts to RecyclerView rows that show a display name, either a remote avatar or a
 * coloured circle holding the last two characters of a nickname, and an optional delete button.
 * The display name is, in order: a note name from note_names matched by client id, else the user's
 * note nickname, else the nickname. Users whose getis_added() is 100 skip this order and use the
 * user nickname. The first row shows a spacer, and the last row swaps its divider for a closing
 * image. Delete buttons appear only when the adapter was built editable, each tagged with its
 * SimpleUser for the listener set through setdel_listener.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

public class LianxirenListAdapter4 extends RecyclerView.Adapter<LianxirenListAdapter4.MyViewHolder>{
	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	private View.OnClickListener del_listener;
	/**
	 * Fixed at construction; no setter changes it.
	 */
	private boolean can_edit = false;
	DisplayImageOptions options;
	private ArrayList<NoteName> note_names;

    public LianxirenListAdapter4(Context context, ArrayList<SimpleUser> users, boolean edit) {
    	mInflater = LayoutInflater.from(context);
    	userList = users;
    	can_edit = edit;
        // Avatars are cached in memory and on disk and drawn with rounded corners of radius 6 px.
        // One drawable stands in while loading, for empty URIs and on failure.
        options = new DisplayImageOptions.Builder() 
		.showImageOnLoading(R.drawable.headtest)
		.showImageForEmptyUri(R.drawable.headtest) 
		.showImageOnFail(R.drawable.headtest) 
		.cacheInMemory(true) 
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
    }
    
    /**
     * Stored by reference and read on each bind. Changing it does not refresh rows already shown.
     */
    public void setnote_names(ArrayList<NoteName> list){
    	note_names = list;
    }
    
    public void setdel_listener(View.OnClickListener l){
    	del_listener = l;
    }


//    在这里把数据绑定到MyViewHolder
    @Override
    public void onBindViewHolder(MyViewHolder holder,int position){
    	
    	// Visibility is set in both branches because rows are recycled and may carry the other
    	// state.
    	if(position == 0){
    		holder.view_emp.setVisibility(View.VISIBLE);
    	}else{
    		holder.view_emp.setVisibility(View.GONE);
    	}
    	
    	// Example: with 5 users, only position 4 hides lineimg and shows lastimg.
    	if(position == userList.size()-1){
    		holder.lineimg.setVisibility(View.GONE);
    		holder.lastimg.setVisibility(View.VISIBLE);
    	}else{
    		holder.lineimg.setVisibility(View.VISIBLE);
    		holder.lastimg.setVisibility(View.GONE);
    	}
    	
    	SimpleUser user = userList.get(position);
		String name = user.getnote_nickname();
		if (user.getis_added() == 100) {
			// 陌生人,直接显示用户昵称
			name = user.getuser_nickname();
		} else {
			// A linear scan that stops at the first NoteName whose uid equals the client id. A
			// match replaces the note nickname even when its note name is empty, and then the
			// nickname fallback below applies.
			if (note_names != null && note_names.size() > 0) {
				for (NoteName n : note_names) {
					if (n.getuid().equals(user.getClient_id())) {
						name = n.getnote_name();
						break;
					}
				}
			}
			if (isNull(name)) {// 没有联系人备注,直接显示昵称
				name = user.getNickname();
			}
		}
		holder.mem_name.setText(name);
    	// The avatar view carries its user under R.id.TAG on every row, even when it is hidden.
    	holder.mem_avatar.setTag(R.id.TAG, user);
		if(!isNull(user.getAvatar()) && user.getis_added() != 100){//有头像且非陌生人
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.mem_avatar, options, null);
			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{//没有头像或是陌生人
			// INVISIBLE rather than GONE keeps the avatar's space in the layout.
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The code falls back from usercode to mobile to client id; if all are empty,
			// no colour is chosen.
			String getcode = user.getusercode();
			if(isNull(getcode)){
				getcode = user.getmobile();
			}
			if(isNull(getcode)){
				getcode = user.getClient_id();
			}
			//按编号的最后一位选择背景颜色
    		int code = isNull(getcode) ? -1 : Character.digit(getcode.charAt(getcode.length()-1), 10);
    		switch (code) {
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
			default:
				break;
			}
    		String nickname = user.getNickname();
			if (user.getis_added() == 100) {
				nickname = user.getuser_nickname();
			}
    		// Keeps only the last two characters: a four-character nickname becomes its final two,
    		// and a nickname of two or fewer characters stays whole.
    		int namelen = nickname.length();
    		if(namelen > 2){
    			int len = namelen -2;
    			nickname = nickname.substring(len);
    		}
    		holder.avatar_name.setText(nickname);
		}
		// The button is hidden when editing is off, so del_listener is attached only in edit mode.
		if (can_edit) {
			holder.del_btn.setVisibility(View.VISIBLE);
			holder.del_btn.setTag(user);
			holder.del_btn.setOnClickListener(del_listener);
		}else{
			holder.del_btn.setVisibility(View.GONE);
		}
    }

//    这里面是去创建ViewHolder，里面指定需要创建的布局
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // adding the view, as RecyclerView requires.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.listitem_lianxi_del, parent, false));
    	
        return holder;
    }

    @Override
    public int getItemCount()
    {
        // Requires a non-null userList. Each position maps directly to one user.
        return userList.size();
    }

    // 空字符串判断
  	protected boolean isNull(String str)
  	{
  		// Treats null and the empty string alike. A string of spaces counts as non-empty.
  		return (str == null || "".equals(str)) ? true : false;
  	}

    /**
     * Caches the row's child views once per inflated row. The fields are package-private and read
     * by onBindViewHolder.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView mem_avatar;
		ImageView color_img;
		View color_avatar;
		TextView avatar_name;
		TextView mem_name;
		View view_emp;
		View lineimg;
		View lastimg;
		ImageButton del_btn;
		
        public MyViewHolder(View view){
            super(view);
            mem_avatar = (ImageView) view.findViewById(R.id.mem_avatar);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
            del_btn = (ImageButton) view.findViewById(R.id.del_btn);
            mem_name = (TextView)view.findViewById(R.id.list_member_name);
            view_emp = view.findViewById(R.id.view_emp);
            lineimg = view.findViewById(R.id.lineimg);
            lastimg = view.findViewById(R.id.lastimg);
            
        }
    }
}

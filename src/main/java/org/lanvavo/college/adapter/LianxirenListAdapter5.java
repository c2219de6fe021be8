/*
 * Binds a read-only contact list to RecyclerView rows. Each row shows a display name and either a
 * remote avatar or a coloured circle holding the last two characters of the nickname. The name is
 * a matching note_names entry by client id, else the note nickname, else the nickname. Users whose
 * getis_added() is 100 use the user nickname directly. Position alone decides the row decorations:
 * a spacer above the first row and, on the last row, bottomview in place of the divider.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

public class LianxirenListAdapter5 extends RecyclerView.Adapter<LianxirenListAdapter5.MyViewHolder>{
	private LayoutInflater mInflater;
	private ArrayList<SimpleUser> userList;
	/**
	 * Shared by every bind: corners rounded at radius 6 px, memory and disk caching, and one
	 * placeholder drawable for loading, an empty URI and failure.
	 */
	DisplayImageOptions options;
	private ArrayList<NoteName> note_names;

    public LianxirenListAdapter5(Context context, ArrayList<SimpleUser> users) {
    	mInflater = LayoutInflater.from(context);
    	userList = users;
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
     * Read on every bind. Replacing it does not redraw rows already shown.
     */
    public void setnote_names(ArrayList<NoteName> list){
    	note_names = list;
    }

//    在这里把数据绑定到MyViewHolder
    @Override
    public void onBindViewHolder(MyViewHolder holder,int position){
    	
    	// Both branches set visibility, since a recycled holder may come from another position.
    	if(position == 0){
    		holder.view_emp.setVisibility(View.VISIBLE);
    	}else{
    		holder.view_emp.setVisibility(View.GONE);
    	}
    	
    	// Example: in a list of 3, position 2 shows bottomview and hides lineimg, and positions 0
    	// and 1 do the reverse.
    	if(position == userList.size()-1){
    		holder.lineimg.setVisibility(View.GONE);
    		holder.bottomview.setVisibility(View.VISIBLE);
    	}else{
    		holder.lineimg.setVisibility(View.VISIBLE);
    		holder.bottomview.setVisibility(View.GONE);
    	}
    	
    	SimpleUser user = userList.get(position);
		String name = user.getnote_nickname();
		if (user.getis_added() == 100) {
			// 陌生人,直接显示用户昵称
			name = user.getuser_nickname();
		} else {
			// Stops at the first NoteName whose uid equals the user's client id. Its note name
			// then replaces the note nickname.
			if (note_names != null && note_names.size() > 0) {
				for (NoteName n : note_names) {
					if (n.getuid().equals(user.getClient_id())) {
						name = n.getnote_name();
						break;
					}
				}
			}
			// This also catches an empty note name from a match.
			if (isNull(name)) {// 没有联系人备注,直接显示昵称
				name = user.getNickname();
			}
		}
		holder.mem_name.setText(name);
    	holder.mem_avatar.setTag(R.id.TAG, user);
		// Users whose getis_added() is 100 always get the coloured circle, even when they have an
		// avatar URL.
		if(!isNull(user.getAvatar()) && user.getis_added() != 100){//有头像且非陌生人
			ImageLoader.getInstance().displayImage(user.getAvatar(), holder.mem_avatar, options, null);
			holder.mem_avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{//没有头像或是陌生人
			holder.mem_avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			// The code falls back from usercode to mobile to client id; if all are empty,
			// charAt throws.
			String getcode = user.getusercode();
			if(isNull(getcode)){
				getcode = user.getmobile();
			}
			if(isNull(getcode)){
				getcode = user.getClient_id();
			}
			//按编号的最后一位选择背景颜色
    		int code = Character.digit(getcode.charAt(getcode.length() - 1), 10);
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
    		// Trims to the last two characters, so a five-character nickname keeps its 4th and 5th
    		// characters. The nickname must be non-null here.
    		int namelen = nickname.length();
    		if(namelen > 2){
    			int len = namelen -2;
    			nickname = nickname.substring(len);
    		}
    		holder.avatar_name.setText(nickname);
		}
    }

//    这里面是去创建ViewHolder，里面指定需要创建的布局
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType){
        // Every row uses the same layout, so viewType is ignored.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.listitem_lainxi_5, parent, false));
    	
        return holder;
    }

    @Override
    public int getItemCount()
    {
        // Assumes userList is non-null. The count follows the list directly.
        return userList.size();
    }

    // 空字符串判断
  	protected boolean isNull(String str)
  	{
  		// Null and "" count as empty; a string of spaces does not.
  		return (str == null || "".equals(str)) ? true : false;
  	}

    /**
     * Holds the row's child views, found once when the row is inflated.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

		ImageView mem_avatar;
		ImageView color_img;
		View color_avatar;
		TextView avatar_name;
		TextView mem_name;
		View view_emp;
		View lineimg;
		View bottomview;
		
        public MyViewHolder(View view){
            super(view);
            mem_avatar = (ImageView) view.findViewById(R.id.mem_avatar);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
            mem_name = (TextView)view.findViewById(R.id.list_member_name);
            view_emp = view.findViewById(R.id.view_emp);
            lineimg = view.findViewById(R.id.lineimg);
            bottomview = view.findViewById(R.id.bottomview);
        }
    }
}

/*
 * Binds a list of users to avatar cells in a RecyclerView, optionally followed by one extra add
 * cell at the end. A user cell either loads the avatar URL through ImageLoader with rounded
 * corners, or shows a coloured oval with two trailing name characters. The oval is used when there
 * is no avatar or is_added is 100, and its colour comes from the last character of an identifying
 * code. The setters only store new values and none calls a notify method, so the caller must
 * refresh the adapter after changing the list, size or add flag.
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
import org.lanvavo.college.entity.SimpleUser;

public class AvatarAddAdapter extends RecyclerView.Adapter<AvatarAddAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<SimpleUser> userList;

    /**
     * Selects the item layout in onCreateViewHolder: 55 and 36 pick the sized layouts, and any
     * other value, including the default 0, picks the plain one.
     */
    private int avatar_size = 0;
    /**
     * When true, getItemCount adds one position and the last index becomes the add cell instead of
     * a user.
     */
    private boolean hasaddimg = false;

    /**
     * Shared by every avatar load: the headtest drawable stands in while loading, for an empty URL
     * and on failure, with memory and disk caching and a corner radius of 6.
     */
    DisplayImageOptions options;

    //点击事件
    private OnItemClickLitener mOnItemClickLitener;

    /**
     * Keeps the caller's list reference as is, so later edits to that list show up once the
     * adapter is notified.
     */
    public AvatarAddAdapter(Context context, ArrayList<SimpleUser> userList) {
        mInflater = LayoutInflater.from(context);
        this.userList = userList;

        //图像下载设置
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
    }
    //点击
    /**
     * 接口
     */
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position);
        /**
         * Long clicks are wired only on user cells, never on the add cell.
         */
        void onItemLongClick(View view , int position);
    }

    /**
     * Listeners are attached during binding only when this is non-null, so it should be set before
     * cells are bound; cells bound earlier get no listener.
     */
    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public void setavatar_size(int avatar_size) {
        this.avatar_size = avatar_size;
    }

    public void sethasaddimg(boolean hasaddimg) {
        this.hasaddimg = hasaddimg;
    }

    public void setuserList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutID = R.layout.item_avatar;
        if (avatar_size == 55) {
            layoutID = R.layout.item_avatar_55;
        } else if (avatar_size == 36) {
            layoutID = R.layout.item_avatar_36;
        }

        return new MyViewHolder(mInflater.inflate(layoutID, parent,
                false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int i) {
        int itemCount = getItemCount();

        //最后一个是否添加
        if(hasaddimg && (i == --itemCount)){
            //显示+号图片
            holder.mem_avatar.setImageResource(R.drawable.add_persion);
            // Visibility is set in both branches because holders are recycled and may last have
            // shown the other kind of cell.
            holder.mem_avatar.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);

            if (mOnItemClickLitener != null){
                holder.mem_avatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time rather than captured from i, so it
                        // stays correct after items move.
                        int pos=holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView,pos);
                    }
                });
            }
        } else {
            // User indices line up with adapter positions because the add cell, when present, is
            // always last.
            SimpleUser user = userList.get(i);
            // Stores the bound user on the image view under R.id.TAG so code holding that view can
            // get back to the user.
            holder.mem_avatar.setTag(R.id.TAG, user);
            // An is_added value of 100 forces the coloured placeholder even when an avatar URL
            // exists.
            if(isNull(user.getAvatar()) || user.getis_added() == 100){
                //无图片，显示颜色和昵称后两个字符
                holder.mem_avatar.setVisibility(View.INVISIBLE);
                holder.color_avatar.setVisibility(View.VISIBLE);

                String code;
                //使用code
                code = user.getusercode();
                if(isNull(code)){
                    code = user.getmobile();
                }
                if(isNull(code)){
                    code = user.getClient_id();
                }
                char last = code.charAt(code.length() - 1);
                // A digit selects its own value and any other character selects its char code
                // modulo 10; for example, a final '7' gives bg_oval_7, and a final 'a' (97) also
                // gives 7.
                switch (Character.isDigit(last) ? Character.digit(last, 10) : last % 10){
                    case 0: holder.color_img.setImageResource(R.drawable.bg_oval_0); break;
                    case 1: holder.color_img.setImageResource(R.drawable.bg_oval_1); break;
                    case 2: holder.color_img.setImageResource(R.drawable.bg_oval_2); break;
                    case 3: holder.color_img.setImageResource(R.drawable.bg_oval_3); break;
                    case 4: holder.color_img.setImageResource(R.drawable.bg_oval_4); break;
                    case 5: holder.color_img.setImageResource(R.drawable.bg_oval_5); break;
                    case 6: holder.color_img.setImageResource(R.drawable.bg_oval_6); break;
                    case 7: holder.color_img.setImageResource(R.drawable.bg_oval_7); break;
                    case 8: holder.color_img.setImageResource(R.drawable.bg_oval_8); break;
                    case 9: holder.color_img.setImageResource(R.drawable.bg_oval_9); break;
                }

                String nickname = user.getNickname();
                // Entries with is_added 100 are labelled with user_nickname instead of the
                // nickname.
                if (user.getis_added() == 100) {
                    nickname = user.getuser_nickname();
                }
                if(!isNull(nickname))
                {
                    int strlen = nickname.length();
                    // Only the last two characters fit in the oval, so a name like "abcde" shows
                    // "de".
                    if(strlen > 2){
                        nickname = nickname.substring(strlen - 2);
                    }
                }else{
                    //使用code
                    nickname = code;
                    if (nickname.length() > 2) {
                        nickname = nickname.substring(nickname.length() - 2);
                    }
                }

                holder.avatar_name.setText(nickname);
            }else{
                //显示头像
                ImageLoader.getInstance().displayImage(user.getAvatar(), holder.mem_avatar, options, null);

                holder.mem_avatar.setVisibility(View.VISIBLE);
                holder.color_avatar.setVisibility(View.GONE);
            }

            // Unlike the add cell, user cells take clicks on the whole item view.
            if (mOnItemClickLitener != null)
            {
                holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        int pos=holder.getLayoutPosition();
                        mOnItemClickLitener.onItemClick(holder.itemView,pos);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View v)
                    {
                        int pos=holder.getLayoutPosition();
                        mOnItemClickLitener.onItemLongClick(holder.itemView,pos);
                        // Returning false leaves the long press unconsumed, so the framework may
                        // also deliver the normal click when the press ends.
                        return false;
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list with the add cell on still yields one cell, the add button.
        if(hasaddimg) {
            return userList == null ? 1 : userList.size() + 1;
        }
        return userList == null ? 0 : userList.size();
    }

    //可复用的viewholder
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView mem_avatar;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public MyViewHolder(View view) {
            super(view);
            mem_avatar = (ImageView) view.findViewById(R.id.mem_avatar);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Treats null and the empty string alike as missing.
     */
    protected boolean isNull(String str)
    {
        boolean rlt=false;
        if(str==null||"".equals(str))
        {
            rlt=true;
        }

        return rlt;
    }
}

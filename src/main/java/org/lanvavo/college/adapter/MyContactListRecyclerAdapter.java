/*
 * Binds PbUser contacts to RecyclerView rows using the listitem_mycontact3 layout, with a
 * first-letter pinyin header above each new group. onCreateViewHolder inflates a row, and
 * MyViewHolder looks up its child views once. onBindViewHolder takes the user at the position,
 * setData fills the views, and the row is tagged with the user and its position. The avatar is
 * either an image loaded by ImageLoader with the shared options or a colored oval with the
 * nickname's last two characters, picked from the uid or the last phone digit.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import org.lanvavo.college.entity.PbUser;

public class MyContactListRecyclerAdapter extends RecyclerView.Adapter<MyContactListRecyclerAdapter.MyViewHolder> {

    /**
     * Read directly on each bind and count, so rows must be sorted by pinyin for each letter to
     * get a single header.
     */
    private ArrayList<PbUser> userList;
    private View.OnClickListener itemlistener;

    /**
     * 上下文
     */
    protected Context mContext;
    private LayoutInflater mInflater;

    /**
     * Placeholder headtest while loading, for an empty URI and on failure; RGB_565, memory and
     * disk cache, corners rounded by 6 pixels.
     */
    DisplayImageOptions options;// 头像option


    public void setList(ArrayList<PbUser> list) {
        userList = list;
    }

    public void setItemLisener(View.OnClickListener itemlistener) {
        this.itemlistener = itemlistener;
    }

    public MyContactListRecyclerAdapter(Context context, ArrayList<PbUser> userList) {
        mContext = context;
        // One inflater is made here and reused for every row created.
        mInflater = LayoutInflater.from(mContext);
        this.userList = userList;

        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent with attachToRoot false applies the layout's root parameters and
        // leaves attaching the view to RecyclerView.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(
                R.layout.listitem_mycontact3, parent,false));

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The position must be below the list size; getItemCount gives 0 for a null list, so no
        // bind happens then.
        PbUser user = userList.get(position);
        setData(holder,user, position);
        holder.itemView.setTag(user);
        // Both tags are rewritten on each bind, because a holder is rebound to other positions as
        // rows scroll.
        holder.itemView.setTag(R.id.index, position);
    }

    private void setData(MyViewHolder viewHolder, PbUser user, int position) {

        viewHolder.name.setText(user.getPhone_nickname());
        // Visibilities are set in both branches since a rebound holder keeps the previous user's
        // state.
        if (position == getItemCount() - 1) {
            viewHolder.bottom_view.setVisibility(View.VISIBLE);
        } else {
            viewHolder.bottom_view.setVisibility(View.GONE);
        }

        // uid大于0时显示标示图标
        int isChance = Integer.parseInt(user.getUid());
        if (isChance > 0) {
            viewHolder.ddicon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ddicon.setVisibility(View.GONE);
        }
        boolean isshowimg = false;
        // 根据uid来判断是否有头像
        if (isChance > 0 && !isNull(user.getAvatar())) {
            isshowimg = true;// 有图像
            // 显示图片
            viewHolder.avator.setVisibility(View.VISIBLE);
            viewHolder.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(user.getAvatar(), viewHolder.avator, options,
                    null);

        }
        if (!isshowimg) {// 设置成颜色
            viewHolder.avator.setVisibility(View.INVISIBLE);
            viewHolder.color_avatar.setVisibility(View.VISIBLE);

            // 对uid或电话号码取余,来获取图片背景
            int modint = 1;
            if (isChance > 0) {
                // Example: uid 1234 gives 4, so bg_oval_4; uid 0 with a phone ending in 9 gives
                // bg_oval_9. That phone must be non-empty and end in a digit.
                modint = isChance % 10;
            } else {
                String phone = user.getPhone_mobile();
                int strlen = phone.length();
                modint = Integer.parseInt(phone.substring(strlen - 1));
            }

            switch (modint) {
                case 0:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    viewHolder.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }

            // 设置名称
            String nickname = user.getPhone_nickname();
            // Keeps the last two characters: length 5 gives substring(3), so ABCDE becomes DE;
            // shorter names stay whole.
            int len = nickname.length();
            if (len > 2) {
                len = len - 2;
                nickname = nickname.substring(len);
            }
            viewHolder.avatar_name.setText(nickname);

        }

        // 要跟踪的对象
        viewHolder.avator.setTag(R.id.TAG, user);
        // The shared listener finds the tapped user from this tag, and the keyed infolay flag
        // starts at false on every bind.
        viewHolder.infolay.setTag(user);
        viewHolder.infolay.setOnClickListener(itemlistener);
        viewHolder.infolay.setTag(R.id.infolay, false);

        String firstword = null;
        // Compares first pinyin letters with the previous row; position 0 always shows the header.
        // Example: wang then wu both start with w, so the header is hidden for wu. Each pinyin
        // must be non-empty.
        if (position > 0) {
            firstword = userList.get(position - 1).getPinyin().substring(0, 1);
        }
        String firstword2 = user.getPinyin().substring(0, 1);
        if (firstword != null && firstword.equals(firstword2)) {
            viewHolder.first_word_layout.setVisibility(View.GONE);
        } else {
            viewHolder.first_word_layout.setVisibility(View.VISIBLE);
            viewHolder.first_word.setText(firstword2);
        }


    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }

    /**
     * 判断字符串是否为空 如果字符串为空 或""
     *
     * @param str 字符串
     * @return 如果字符串为空 true;否则false
     */
    protected boolean isNull(String str) {
        // True for null or the empty string only; a string of spaces counts as present.
        return (str == null || "".equals(str));
    }

    /**
     * Looks up every child view once in the constructor, so each bind uses the stored fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView name;
        ImageView avator;
        ImageView ddicon;
        ImageView lineimg;
        ImageView lastimg;

        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        View bottom_view;// 下方线

        View infolay;

        View first_word_layout;
        TextView first_word;

        /**
         * The casts require these ids to be ImageViews and TextViews in listitem_mycontact3.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            name = ((TextView) itemView
                    .findViewById(R.id.list_member_name));
            avator = ((ImageView) itemView
                    .findViewById(R.id.list_member_img));
            ddicon = ((ImageView) itemView.findViewById(R.id.ddicon));

            lineimg = ((ImageView) itemView.findViewById(R.id.lineimg));
            lastimg = ((ImageView) itemView.findViewById(R.id.lastimg));

            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = ((ImageView) itemView.findViewById(R.id.color_img));
            avatar_name = ((TextView) itemView.findViewById(R.id.avatar_name));

            bottom_view = itemView
                    .findViewById(R.id.bottom_view);

            infolay = itemView.findViewById(R.id.infolay);

            first_word_layout = itemView.findViewById(R.id.pinyin_first_word);
            first_word = (TextView) itemView.findViewById(R.id.first_word_tx);

        }
    }

}

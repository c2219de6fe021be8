/*
 * Binds a list of SimpleUser rows for picking people into a company. Each row shows a name,
 * badges, activation status, an avatar and a check mark. getView inflates a row through get() the
 * first time, and setData_2 then fills it from the holder kept under tag R.id.TAG and attaches
 * clicklistener. A tap reads the row index stored under R.id.index and passes that user's client
 * id to the owning ManageCompanyActivity through addToAdapter. The check mark comes from
 * chooseIds, a list shared with the caller, so changing which rows look selected means updating
 * that list and refreshing.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ManageCompanyActivity;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomBaseAdapter;
import xtom.frame.view.XtomListView;

/**
 * 添加人员
 */
public class CompanySearchUserAdapter extends XtomBaseAdapter {
    /**
     * Selected indexes kept for callers; only setselindex writes them and getselindex reads them.
     */
    private int[] selindexs;
    private ArrayList<SimpleUser> userList;
    private XtomListView mListView;
    private ManageCompanyActivity mActivity;
    /**
     * Client ids currently chosen. The caller's list is held by reference, so rows reflect the
     * caller's changes on the next refresh.
     */
    ArrayList<String> chooseIds;
    /**
     * Avatar loading settings: one placeholder for loading, an empty URI and failure, RGB_565
     * bitmaps, memory and disk caching, and corners rounded with radius 6.
     */
    DisplayImageOptions options;

    /**
     * Swaps the backing list without redrawing, so the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public int[] getselindex() {
        return selindexs;
    }

    /**
     * 设置已经选择好的选项
     */
    public void setselindex(int[] selindexs) {
        this.selindexs = selindexs;
    }

    public CompanySearchUserAdapter(Context mContext,
                                    ArrayList<SimpleUser> userList, XtomListView mListView, ArrayList<String> chooseIds) {
        super(mContext);
        this.userList = userList;
        // The context must be a ManageCompanyActivity, because clicks call its addToAdapter; any
        // other context fails this cast.
        this.mActivity = (ManageCompanyActivity) mContext;
        this.mListView = mListView;
        this.chooseIds = chooseIds;
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).
                        bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).
                        displayer(new RoundedBitmapDisplayer(6))
                .build();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return userList == null ? 0 : userList.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Rows are read directly from userList, so getItem and getItemId return fixed values.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup arg2) {

        // A recycled row already carries its holder under R.id.TAG, so only new rows are inflated.
        if (view == null) {
            view = get();
        }

        SimpleUser user = userList.get(index);
        setData_2(view, user, index);

        // The user goes in the unkeyed tag while the holder and index use keyed tags, so the three
        // don't overwrite each other.
        view.setTag(user);
        return view;
    }

    /**
     * Inflates one row with no parent and stores a freshly filled holder under R.id.TAG for reuse.
     */
    private View get() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.listitem_companymember_sel, null);
        ViewHolder2 holder = new ViewHolder2();
        findViewText2(holder, view);
        view.setTag(R.id.TAG, holder);
        return view;
    }

    /**
     * 显示数据
     */
    private void setData_2(View view, SimpleUser user, int index) {
        ViewHolder2 holder = (ViewHolder2) view.getTag(R.id.TAG);
        setDataText(holder, user, index);
        // The index is rewritten on every bind because a recycled view may now show a different
        // row, and the click listener reads it back.
        view.setTag(R.id.index, index);
        view.setOnClickListener(clicklistener);
    }

    /**
     * 显示文字内容
     */
    private void setDataText(ViewHolder2 holder, SimpleUser user, int index) {
        holder.name.setText(user.getNickname());

        // Only the first row gets the leading spacer.
        if (index == 0) {
            holder.view_emp.setVisibility(View.VISIBLE);
        } else {
            holder.view_emp.setVisibility(View.GONE);
        }
        // The last row swaps the separator line for the end image and shows the bottom spacer;
        // with 5 users, index 4 takes this branch.
        if (index == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);

        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);

        }
        /**
         * 显示员工的等级
         */
        int getadmin_flag = user.getadmin_flag();
        // A flag of 1 also shows the leader mark; a flag of 2 shows only the badge set further
        // down.
        if (getadmin_flag == 1) {
            holder.leader_img.setImageResource(R.drawable.company_lead);
            holder.leader_img.setVisibility(View.VISIBLE);

        } else {
            holder.leader_img.setVisibility(View.GONE);
        }
        /**
         * 处理选中状态
         **/
        holder.sel_img.setVisibility(View.INVISIBLE);
        for (int j = 0; j < chooseIds.size(); j++) {
            if (user.getClient_id().equals(chooseIds.get(j))) {
                holder.sel_img.setVisibility(View.VISIBLE);
                break;
            } else {
                holder.sel_img.setVisibility(View.INVISIBLE);
                continue;
            }
        }
        /**
         * 管理员或者创建者 的标志
         **/
        if (getadmin_flag == 1) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_gunali);
        } else if (getadmin_flag == 2) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_creater);
        } else {
            holder.guanli_img.setVisibility(View.GONE);
        }

        String s = user.getusercode();

        int is_activated = user.getis_activated();
        //如果用户号为空  或者未激活
        if (isNull(s) || is_activated == 0) {
            holder.user_id.setText("未激活 ");
            holder.user_id.setVisibility(View.VISIBLE);
        } else {
            String showId = "盯盯号: " + s;
            holder.user_id.setText(showId);
            holder.user_id.setVisibility(View.GONE);
        }
        // Tags the avatar view with its URL here, and at the end with the user under R.id.TAG.
        holder.avator.setTag(user.getAvatar());
        /**
         * 头像显示为颜色
         **/
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(),
                    holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);

        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // The color key falls back from the user code to the mobile number and then to the
            // client id.
            if (isNull(s)) {
                s = user.getmobile();
            }
            if (isNull(s)) {
                s = user.getClient_id();
            }
            // The key's last digit picks one of ten oval backgrounds; a mobile number ending in 7
            // gives bg_oval_7.
            String num = s.substring(s.length() - 1);
            switch (Integer.parseInt(num)) {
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
            // Only the last two characters of the nickname are shown, so "Alice" becomes "ce".
            // Names of two characters or fewer are kept whole.
            String avatarName = user.getNickname();

            int length = avatarName.length();
            if (length > 2) {
                avatarName = avatarName.substring(length - 2);
            }
            holder.avatar_name.setText(avatarName);
        }
        holder.avator.setTag(R.id.TAG, user);
    }

    /**
     * Looks up each child view once, so later binds don't repeat findViewById.
     */
    private void findViewText2(ViewHolder2 holder, View view) {
        holder.name = (TextView) view.findViewById(R.id.list_member_name);
        holder.user_id = (TextView) view.findViewById(R.id.list_member_id);
        holder.avator = (ImageView) view.findViewById(R.id.list_member_img);
        holder.sel_img = (ImageView) view.findViewById(R.id.sel_img);
        holder.view_emp = view.findViewById(R.id.view_emp);
        holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) view.findViewById(R.id.lastimg);
        holder.guanli_img = (ImageView) view.findViewById(R.id.guanli_img);
        holder.leader_img = (ImageView) view.findViewById(R.id.leader_img);
        holder.bottomview = view.findViewById(R.id.bottomview);
        holder.color_avatar = view.findViewById(R.id.color_avatar);
        holder.color_img = (ImageView) view.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);

    }

    /**
     * Holds one row's child views and is stored on that row under R.id.TAG.
     */
    private static class ViewHolder2 {
        public TextView name;
        public TextView user_id;
        public ImageView avator, lineimg, lastimg, guanli_img, leader_img,
                color_img;
        public ImageView sel_img;
        public View view_emp, bottomview, color_avatar;
        public TextView avatar_name;

    }

    /**
     * 添加到成员表中
     */
    private View.OnClickListener clicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int index = (Integer) view.getTag(R.id.index);
            String clientid = userList.get(index).getClient_id();
            mActivity.addToAdapter(clientid);
        }
    };
}

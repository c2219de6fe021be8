/*
 * Feeds a list view whose first row is a fixed header of four shortcuts (third-party invite, phone
 * contacts, QR scan and search) and whose remaining rows each show one SimpleUser. Row n of the
 * list is user n−1, so getCount, getItemViewType and getView all offset by one. get inflates each
 * row once per view type and stores a holder under the R.id.TAG key; the row is then refilled on
 * every bind. User rows show a distance, an avatar or a coloured initials badge, and an add
 * button. The add-button and row click handlers come from outside through setaddlisener and
 * setitemlisener. The header shortcuts open other screens and log an analytics event.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.CaptureActivity;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.activity.SearchPersionActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.activity.ThirdInviteActivity;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.XtomBaseAdapter;
import xtom.frame.view.XtomListView;

public class AddLianxiListAdapter extends XtomBaseAdapter {

    private ArrayList<SimpleUser> userList;
    private Activity mActivity;
    /**
     * The headtest drawable is shown while loading, for an empty URL and on failure; bitmaps are
     * RGB_565, cached in memory and on disk, and drawn with rounded corners of radius 6.
     */
    private DisplayImageOptions options;
    private XtomListView mListView;
    private View.OnClickListener addclicklistener;
    private View.OnClickListener itemclicklistener;

    private int size;

    private static final int VIEWTYPE_0 = 0;
    public static final int VIEWTYPE_1 = 1;

    /**
     * mContext must be an Activity, because it is cast to one.
     */
    public AddLianxiListAdapter(Context mContext, ArrayList<SimpleUser> list,XtomListView mListView) {
        super(mContext);
        this.userList = list;
        mActivity = (Activity) mContext;
        this.mListView = mListView;
        if (list == null) {
            size = 0;

        } else {
            size = list.size();
        }

        DisplayImageOptions.Builder cache = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6));
        options = cache.build();
    }

    /**
     * Only swaps the list; nothing here notifies the list view, so the caller must do that for the
     * rows to change.
     */
    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
        if (userList == null) {
            size = 0;

        } else {
            size = userList.size();
        }
    }

    @Override
    public int getCount() {
        // One extra row for the header; with a null list only the header shows.
        return userList == null ? 1 : 1 + userList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Position 0 is the header; every other position is a user row.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return AddLianxiListAdapter.VIEWTYPE_0;
        } else {
            return AddLianxiListAdapter.VIEWTYPE_1;

        }
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list view recycle header rows and user rows separately, which keeps
        // the holder cast in getView matching the recycled convertView.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        View view = convertView;
        if (view == null) {
            // A new row is built only when nothing is recycled; a recycled row still carries its
            // holder under R.id.TAG.
            view = get(type);
        }
        if (type == VIEWTYPE_1) {
            // Offset by one because the header takes position 0; for example, position 3 shows
            // userList.get(2).
            SimpleUser user = userList.get(position - 1);
            setData_1(type, view, user, position);
            // The plain tag holds the user, while the holder stays under R.id.TAG.
            view.setTag(user);
        } else {
            ViewHolder0 holder0 = (ViewHolder0) view.getTag(R.id.TAG);
            setData_1(holder0, position);
        }

        return view;
    }

    /**
     * Inflates the layout for the given type and attaches a fresh holder whose views are already
     * looked up; an unknown type returns null.
     */
    protected View get(int viewType) {
        View view = null;
        Object holder = null;
        switch (viewType) {
            case VIEWTYPE_0:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_addlianxi_0, null);
                holder = new ViewHolder0();
                findViewText0((ViewHolder0) holder, view);
                view.setTag(R.id.TAG, holder);
                break;
            case VIEWTYPE_1:
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.listitem_addlianxi, null);
                holder = new ViewHolder1();
                findViewText1((ViewHolder1) holder, view);
                view.setTag(R.id.TAG, holder);
                break;
        }
        return view;
    }

    private static class ViewHolder0 {

        View list_third_lay, // 第三方邀请
                list_contact_lay, // 手机通讯录
                list_qrcode_lay, // 扫描二维码
                list_search_lay;
    }

    private static class ViewHolder1 {

        TextView name, // 姓名
                user_id; // 距离
        ImageView avator; // 头像
        ImageButton addbtn;

        TextView havetxt;

        View view_emp, lineimg, color_avatar;

        ImageView lastimg, color_img;

        TextView avatar_name;

        View userinfolay;
    }

    /**
     * The header row carries no data, so binding only reattaches the four shortcut handlers.
     */
    private void setData_1(ViewHolder0 holder, int position) {
        holder.list_third_lay.setOnClickListener(thirdclicklistener);
        holder.list_qrcode_lay.setOnClickListener(qrcodeclicklistener);
        holder.list_search_lay.setOnClickListener(searchlayoutclicklistener);
        holder.list_contact_lay.setOnClickListener(mycontactconclicklistener);
    }

    protected void setData_1(int type, View view, SimpleUser obj, int position) {
        setDataText((ViewHolder1) view.getTag(R.id.TAG), obj, type, position);
        // Stores the user's index in userList, not the list position.
        view.setTag(R.id.index, position - 1);
    }

    /**
     * When true, the first user row (position 1) shows view_emp.
     */
    private boolean isShowNearby = true;

    public void isShowFirstHead(boolean bool) {
        this.isShowNearby = bool;
    }

    /**
     * 设置布局内容
     *
     * @param holder
     * @param bean
     * @param type
     * @param position
     */
    private void setDataText(ViewHolder1 holder, SimpleUser bean, int type,
                             int position) {
        holder.name.setText(bean.getNickname());
        try {
            // The distance arrives as a string in metres; for example, "2345" becomes 2.345 and is
            // shown as "2.3 千米".
            double distance = Double.parseDouble(bean.getDistance()) / 1000.0;

            DecimalFormat showFloatFormat = new DecimalFormat("#.0");

            String show = showFloatFormat.format(distance);

            show = show + " 千米";
            // Under one kilometre the metre value is shown instead; for example, "500" gives 0.5
            // and then "500 米".
            if (distance < 1) {
                show = String.valueOf((int) (distance * 1000)) + " 米";

            }
            holder.user_id.setText(show);
        } catch (NumberFormatException ex) {
            // A distance that does not parse as a number shows the nolocation string instead.
            holder.user_id.setText(R.string.nolocation);

        }

        // Each visibility is set in both branches because a recycled row keeps whatever the
        // previous user left on it.
        if (position == 1 && isShowNearby) {
            holder.view_emp.setVisibility(View.VISIBLE);
        } else {
            holder.view_emp.setVisibility(View.GONE);
        }
        // Only the last row of the whole list, at getCount() − 1, swaps the divider line for
        // lastimg.
        if (position == getCount() - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);

        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);

        }
        // An already-added user gets the havetxt label instead of the add button; otherwise the
        // button carries the user as its tag, so the outside add handler can tell which user was
        // tapped.
        if (bean.getis_added() == 1) {

            holder.havetxt.setVisibility(View.VISIBLE);
            holder.addbtn.setVisibility(View.GONE);
        } else {
            holder.havetxt.setVisibility(View.GONE);
            holder.addbtn.setVisibility(View.VISIBLE);
            holder.addbtn.setOnClickListener(addclicklistener);
            holder.addbtn.setTag(bean);

        }
        // The second call stores the user under R.id.TAG and leaves the URL as the plain tag.
        holder.avator.setTag(bean.getAvatar());
        holder.avator.setTag(R.id.TAG, bean);
        if (!isNull(bean.getAvatar())) {
            ImageLoader.getInstance().displayImage(bean.getAvatar(), holder.avator, options,
                    null);

            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            // Without an avatar URL, a coloured badge replaces the image; INVISIBLE rather than
            // GONE keeps the avatar's space in the layout.
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            // The badge colour key falls back from usercode to mobile to client id, each used only
            // when the one before is empty.
            String letter = bean.getusercode();
            if (isNull(letter)) {
                letter = bean.getmobile();
            }
            if (isNull(letter)) {
                letter = bean.getClient_id();
            }
            // The last character picks one of ten oval backgrounds; for example, a mobile number
            // ending in 7 gives bg_oval_7.
            letter = letter.substring(letter.length() - 1);
            int lastnum = Integer.parseInt(letter);
            switch (lastnum) {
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
            String name = bean.getNickname();
            int len = name.length();
            // Names longer than two characters keep only their last two, so "abcd" shows "cd".
            if (len > 2) {
                name = name.substring(len - 2);
            }
            holder.avatar_name.setText(name);

        }
        // A click anywhere on the user area goes to the outside item handler, with the user as the
        // tag.
        holder.userinfolay.setOnClickListener(itemclicklistener);
        holder.userinfolay.setTag(bean);

    }

    /**
     * 初始化列表项的布局view
     *
     * @param holder
     * @param convertView
     */
    private void findViewText1(ViewHolder1 holder, View convertView) {

        holder.name = (TextView) convertView
                .findViewById(R.id.list_member_name);
        holder.user_id = (TextView) convertView.findViewById(R.id.list_member_id);
        holder.avator = (ImageView) convertView.findViewById(R.id.list_member_img);
        holder.addbtn = (ImageButton) convertView.findViewById(R.id.addbtn);
        holder.havetxt = (TextView) convertView.findViewById(R.id.havetxt);
        holder.view_emp = convertView.findViewById(R.id.view_emp);
        holder.lineimg = convertView.findViewById(R.id.lineimg);
        holder.lastimg = (ImageView) convertView.findViewById(R.id.lastimg);
        holder.color_avatar = convertView.findViewById(R.id.color_avatar);

        holder.color_img = (ImageView) convertView.findViewById(R.id.color_img);
        holder.avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
        holder.userinfolay = convertView.findViewById(R.id.userinfolay);

    }

    private void findViewText0(ViewHolder0 holder, View convertView) {
        holder.list_third_lay = convertView.findViewById(R.id.list_third_lay);
        holder.list_contact_lay = convertView
                .findViewById(R.id.list_contact_lay);
        holder.list_qrcode_lay = convertView.findViewById(R.id.list_qrcode_lay);
        // The search shortcut is found by R.id.search_rel, not by a list_*_lay id like the other
        // three.
        holder.list_search_lay = convertView.findViewById(R.id.search_rel);
    }

    /**
     * Must be set before rows are bound, because setDataText copies the current handler into each
     * add button as it binds.
     */
    public void setaddlisener(OnClickListener onClickListener) {
        this.addclicklistener = onClickListener;
    }

    /**
     * Must be set before rows are bound, because setDataText copies it onto each row's userinfolay
     * as it binds.
     */
    public void setitemlisener(OnClickListener onClickListener) {
        this.itemclicklistener = onClickListener;
    }

    private OnClickListener imgclicklistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            SimpleUser bean = (SimpleUser) arg0.getTag(R.id.TAG);

            Intent intent = new Intent(mContext, ShowLargePicActivity.class);
            ArrayList<String> list2 = new ArrayList<String>();
            list2.add(bean.getAvatar_large());
            intent.putStringArrayListExtra("imagelist", list2);
            intent.putExtra("position", 0);
            mContext.startActivity(intent);
        }
    };

    /**
     * Each shortcut handler starts its screen and then logs the same "linkman_add_dfriend" event,
     * with an "entry" value naming the shortcut used.
     */
    private OnClickListener thirdclicklistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, ThirdInviteActivity.class);
            mContext.startActivity(intent);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry", "third_party");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);

        }
    };

    private OnClickListener mycontactconclicklistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, MyContactsActivity.class);
            mContext.startActivity(intent);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry", "phone_address_book");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);

        }
    };

    private OnClickListener qrcodeclicklistener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent(mContext, CaptureActivity.class);
            mContext.startActivity(intent);

            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry", "scan");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);

        }
    };
    private OnClickListener searchlayoutclicklistener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, SearchPersionActivity.class);
            mContext.startActivity(intent);
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("entry", "search");
            MobclickAgent.onEvent(mContext, "linkman_add_dfriend", map);
        }
    };

}

/*
 * A RecyclerView adapter that shows one flat list with up to three sections: an optional "未分组"
 * header row when nosortnum is positive, then one row per Group, then one row per SimpleUser. Rows
 * are assigned to sections purely by arithmetic on nosortnum and groupsize, so getItemViewType,
 * onBindViewHolder, the setData methods and getItemCount all rely on the same offsets. Group rows
 * always get a coloured circle with initials. User rows show a remote avatar or, without one, a
 * coloured circle whose colour comes from the last digit of an identifier. Listeners, hideArrow,
 * itemCanClick and list_type decide what a tap does; setter changes show up only on the next bind.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

public class CompanyMemberRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Built once in the constructor and reused for every user avatar load.
     */
    private DisplayImageOptions options ;
    private ArrayList<Group> groupList;
    private ArrayList<SimpleUser> bottomuserList;
    /**
     * Shown as the count in the header text; any positive value adds exactly one header row at
     * position 0, while zero or a negative value removes it.
     */
    private int nosortnum = 0;
    /**
     * Holds groupList.size() as of the last setgroupList call; if the list is changed in place
     * without calling setgroupList again, positions and the item count drift from the list.
     */
    private int groupsize = 0;

    /**
     * When 0, user rows open the home page on tap, and group rows get grouphomeclicklistener
     * unless hideArrow is set.
     */
    private int list_type;
    private boolean hideArrow = false;// 是否隐藏箭头，默认是显示

    private SimpleUser userme;
    private ArrayList<NoteName> note_names;
    private BaseFragment fragment;
    private View.OnClickListener itemClickListener;
    private View.OnClickListener grouphomeclicklistener;
    /**
     * When true, group and user rows both get grouphomeclicklistener, applied after any list_type
     * listener so it replaces it.
     */
    private boolean itemCanClick = false;

    private static final int VIEWTYPE_0 = 0;
    private static final int VIEWTYPE_1 = 1;
    private static final int VIEWTYPE_2 = 2;

    /**
     * Bit flags tested in leader_flag; the company bit is checked first, so it wins over the
     * department and child bits.
     */
    private final static int LEADER_CHILD = 1;
    private final static int LEADER_DEP = 2;
    private final static int LEADER_COM = 4;

    public void setuseFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setgroupclicklistener(View.OnClickListener grouphomeclicklistener) {
        this.grouphomeclicklistener = grouphomeclicklistener;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * A null list counts as empty. Nothing is notified here, so the caller must refresh the
     * RecyclerView.
     */
    public void setgroupList(ArrayList<Group> groupList) {
        this.groupList = groupList;
        if (this.groupList != null) {
            groupsize = groupList.size();
        } else {
            groupsize = 0;
        }
    }

    public void setNosortnum(int nosortnum) {
        this.nosortnum = nosortnum;
    }

    public void setList(ArrayList<SimpleUser> list) {
        this.bottomuserList = list;
    }

    /**
     * The group list goes through setgroupList so that groupsize is set; the user list is stored
     * as given.
     */
    public CompanyMemberRecyclerAdapter(Context context, ArrayList<Group> gruoplist, ArrayList<SimpleUser> userlist, int nosortnum, int list_type) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.setgroupList(gruoplist);
        this.bottomuserList = userlist;
        this.nosortnum = nosortnum;
        this.list_type = list_type;
        // Loading, empty and failed avatars all show the headtest drawable; images are cached in
        // memory and on disk and drawn with corners of radius 6.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case VIEWTYPE_0:
                holder = new ViewHolder0(mInflater.inflate(R.layout.listitem_nodepartment, viewGroup, false));
                break;
            case VIEWTYPE_1:
                holder = new ViewHolder1(mInflater.inflate(R.layout.listitem_department, viewGroup, false));
                break;
            case VIEWTYPE_2:
                holder = new ViewHolder2(mInflater.inflate(R.layout.listitem_departuser, viewGroup, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int viewtype = VIEWTYPE_0;
        // Only position 0 with a positive nosortnum is the header; every other position is a group
        // or a user, depending on whether it falls before the header-plus-groups boundary.
        if (position != 0 || nosortnum <= 0) {
            viewtype = (position < (nosortnum > 0 ? 1 : 0) + groupsize) ? VIEWTYPE_1 : VIEWTYPE_2;
        }
        return viewtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolder0) {
            ViewHolder0 viewHolder0 = (ViewHolder0) holder;
            viewHolder0.name.setText("未分组" + "(" + nosortnum + ")");
            // The header row only receives a listener if one was set through setItemClickListener.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(itemClickListener);
            }
        } else if (holder instanceof ViewHolder1) {
            ViewHolder1 holder1 = (ViewHolder1) holder;
            int index = (nosortnum > 0 ? 1 : 0);
            // Removes the header offset from the position to get the group's index; with a header,
            // position 1 is groupList index 0.
            Group group = groupList.get(position - (nosortnum > 0 ? 1 : 0));
            setData_1(holder1, group, position);
            // The Group tag lets the shared listener find which group was tapped.
            holder.itemView.setTag(R.id.TAG, group);
            if (list_type == 0 && !hideArrow) {
                holder.itemView.setTag(R.id.index, position - index);
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            }
            // Applies whatever the list_type and hideArrow settings are.
            if (itemCanClick) {
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            }
        } else if (holder instanceof ViewHolder2) {
            ViewHolder2 holder2 = (ViewHolder2) holder;
            int index = (nosortnum > 0 ? 1 : 0);
            // Removes both the header and the group rows from the position; with nosortnum 3 and
            // two groups, position 3 is bottomuserList index 0.
            SimpleUser user = bottomuserList.get(position - index - groupsize);
            setData_2(holder2, user, position);
            holder2.itemView.setTag(R.id.TAG, user);
            // Runs after setData_2, so it replaces homeclicklistener on user rows.
            if (itemCanClick) {
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            }
        }
    }

    /**
     * 设置部门数据
     *
     * @param holder
     * @param group
     */
    private void setData_1(ViewHolder1 holder, Group group, int position) {
        int index = (nosortnum > 0 ? 1 : 0);
        holder.topline.setVisibility(View.GONE);
        holder.arrow_next.setVisibility(hideArrow ? View.GONE : View.VISIBLE);
        holder.name.setText(group.getNickname());
        // The final group row shows lastimg instead of the separator line; with a header and two
        // groups, that is position 2.
        if (position == groupsize + index - 1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        } else {
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }

        // Needs a non-empty group_id that ends in a digit; Integer.parseInt turns that digit 0–9
        // into one of ten oval backgrounds.
        String id_str = group.getGroup_id();
        int id = Integer.parseInt(id_str.substring(id_str.length() - 1));
        switch (id) {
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

        // The circle shows the first two characters of the group nickname, unlike user rows, which
        // use the last two.
        String nickname = group.getNickname();
        if (nickname.length() > 2) {
            nickname = nickname.substring(0, 2);
        }
        holder.avatar_name.setText(nickname);
    }

    /**
     * 设置成员数据
     *
     * @param holder2
     * @param user
     * @param position
     */
    private void setData_2(ViewHolder2 holder2, SimpleUser user, int position) {
        setDataText(holder2, user, position);
        // The user's index in bottomuserList, stored as a tag so homeclicklistener can pass it on
        // as the "index" extra.
        int index = position - (nosortnum > 0 ? 1 : 0) - groupsize;
        holder2.itemView.setTag(R.id.index, index);
        holder2.itemView.setTag(R.id.TAG, user);
        int admin_flag = user.getadmin_flag();

        // admin_flag 2 shows the creator badge and 1 the admin badge; any other value hides the
        // badge.
        if (admin_flag == 2) {
            holder2.manager_layout.setVisibility(View.VISIBLE);
            holder2.manager_layout.setImageResource(R.drawable.company_creater);
        } else if (admin_flag == 1) {
            holder2.manager_layout.setVisibility(View.VISIBLE);
            holder2.manager_layout.setImageResource(R.drawable.company_gunali);
        } else {
            holder2.manager_layout.setVisibility(View.GONE);
        }

        int leadflag = user.getLeader_flag();

        // Made visible first and hidden only when no leader bit is set; leadflag 6 shows the
        // company badge, and 3 shows the department badge.
        holder2.leader_layout.setVisibility(View.VISIBLE);
        if ((leadflag & LEADER_COM) == LEADER_COM) {
            holder2.leader_layout.setImageResource(R.drawable.company_lead);
        } else if (((leadflag & LEADER_DEP) == LEADER_DEP) || ((leadflag & LEADER_CHILD) == LEADER_CHILD)) {
            holder2.leader_layout.setImageResource(R.drawable.department_leader);
        } else {
            holder2.leader_layout.setVisibility(View.GONE);
        }

        // The home-page listener is attached only for list_type 0; onBindViewHolder may override
        // it afterwards.
        if (list_type == 0) {// 跳转页面
            holder2.itemView.setOnClickListener(homeclicklistener);
        }
    }

    /**
     * 设置成员文本数据
     *
     * @param holder2
     * @param user
     * @param position
     */
    private void setDataText(ViewHolder2 holder2, SimpleUser user, int position) {
        int index = (nosortnum > 0 ? 1 : 0);
        // The top line appears only on the first user row, and only when a header or group rows
        // come before it; with no header and no groups it stays hidden.
        if (position - index - groupsize == 0 && (index > 0 || groupsize > 0)) {
            holder2.topline.setVisibility(View.VISIBLE);
        } else {
            holder2.topline.setVisibility(View.GONE);
        }

        // name keeps the nickname for the initials, while realusername may be replaced by a note
        // name.
        String name = user.getNickname();
        String realusername = user.getNickname();
        String uid = user.getClient_id();

        if (note_names != null && note_names.size() > 0) {
            // The first NoteName whose uid equals the user's client id supplies the displayed
            // name.
            for (NoteName note_name : note_names) {
                if (note_name.getuid().equals(uid)) {
                    realusername = note_name.getnote_name();
                    break;
                }
            }
        }
        holder2.name.setText(realusername);
        // Compared with the total count, so only the very last row of the whole list gets lastimg.
        if (position == getItemCount() - 1) {
            holder2.lastimg.setVisibility(View.VISIBLE);
            holder2.lineimg.setVisibility(View.GONE);
        } else {
            holder2.lastimg.setVisibility(View.GONE);
            holder2.lineimg.setVisibility(View.VISIBLE);
        }

        String usercode = user.getusercode();
        int isactive = user.getis_activated();

        if (isNull(usercode) || isactive != 0) {
        } else {
        }
        // The view carries both the avatar URL as its plain tag and the user under R.id.TAG.
        holder2.avator.setTag(user.getAvatar());
        holder2.avator.setTag(R.id.TAG, user);
        // A non-empty avatar URL is loaded into the image view; otherwise the coloured initials
        // circle takes its place.
        if (!(isNull(user.getAvatar()))) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder2.avator, options, null);
            holder2.avator.setVisibility(View.VISIBLE);
            holder2.color_avatar.setVisibility(View.GONE);
        } else {
            holder2.avator.setVisibility(View.GONE);
            holder2.color_avatar.setVisibility(View.VISIBLE);
            String avatar = usercode;
            if (isNull(avatar)) {
                avatar = user.getmobile();
            }
            if (isNull(avatar)) {
                avatar = user.getClient_id();
            }
            // The fallback chain is usercode, then mobile, then client id. The first non-empty one
            // supplies its last character as a digit. If all three are null or empty, this throws;
            // a character that is not a digit picks no colour.
            int id = Character.digit(avatar.charAt(avatar.length() - 1), 10);
            switch (id) {
                case 0:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holder2.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
            }
            // Keeps the last two characters for the circle, so a three-character name such as
            // "张三丰" becomes "三丰"; names of two characters or fewer are used whole.
            int length = name.length();
            if (length > 2) {
                length = length - 2;
                name = name.substring(length);
            }
            holder2.avatar_name.setText(name);
        }
    }

    /**
     * Looks up the views of listitem_departuser once, so binding does not have to call
     * findViewById again; it is an inner class, so each holder refers to the adapter.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {
        public ViewHolder2(View itemView) {
            super(itemView);
            topline = (ImageView) itemView.findViewById(R.id.topline);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            manager_layout = (ImageView) itemView.findViewById(R.id.manager_layout);
            leader_layout = (ImageView) itemView.findViewById(R.id.leader_layout);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);

            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
        }

        ImageView topline;
        TextView name;
        ImageView avator;
        ImageView sel_img;
        ImageView manager_layout;
        ImageView leader_layout;
        ImageView lineimg;
        ImageView lastimg;

        View color_avatar;
        ImageView color_img;
        TextView avatar_name;
    }

    /**
     * Caches the views of a listitem_department group row.
     */
    private static class ViewHolder1 extends RecyclerView.ViewHolder {
        public ViewHolder1(View itemView) {
            super(itemView);
            topline = (ImageView) itemView.findViewById(R.id.topline);
            avatar_name = (TextView) itemView.findViewById(R.id.avatar_name);
            color_img = (ImageView) itemView.findViewById(R.id.color_img);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            arrow_next = (ImageView) itemView.findViewById(R.id.arrow_next);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            bottomview = itemView.findViewById(R.id.bottomview);
        }

        ImageView topline;
        TextView avatar_name;
        ImageView color_img;
        TextView name;
        ImageView arrow_next;
        ImageView sel_img;
        ImageView lineimg;
        ImageView lastimg;
        View bottomview;
    }

    /**
     * Caches the text view of the listitem_nodepartment header row.
     */
    private static class ViewHolder0 extends RecyclerView.ViewHolder {
        public ViewHolder0(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
        }

        TextView name;
    }

    /**
     * Treats null and the empty string the same; every avatar, usercode and mobile check goes
     * through it.
     */
    protected boolean isNull(String text) {
        return text == null || "".equals(text);
    }

    /**
     * 跳转到用户主页
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
            int idx = Integer.valueOf((Integer) v.getTag(R.id.index));
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", user.getAvatar());
            intent.putExtra("useravatar_large", user.getAvatar_large());
            intent.putExtra("usernamestr", user.getNickname());
            intent.putExtra("useridstr", user.getClient_id());
            intent.putExtra("usercode", user.getusercode());
            intent.putExtra("usermobile", user.getmobile());
            intent.putExtra("userjob", user.getjob());
            intent.putExtra("usercompany", user.getcompany());
            intent.putExtra("index", idx);
            intent.putExtra("from", 1);
            // Concatenation turns the workgroup id into a String extra whatever its type.
            intent.putExtra("group_id", "" + user.getworkgroup_id());
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * 发起私聊
     */
    private View.OnClickListener chatclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
            DingdingApplication.startPrivateChat(mContext, user.getClient_id(), user.getNickname());
            MobclickAgent.onEvent(mContext, "linkman_user_chat");
        }
    };

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Header (0 or 1) plus groups plus users; with nosortnum 3, two groups and four users, the
     * count is 7. A null user list counts as zero.
     */
    @Override
    public int getItemCount() {
        int cnt = 0;
        int m = nosortnum > 0 ? 1 : 0;
        cnt += m;
        int n = bottomuserList != null ? bottomuserList.size() : 0;
        cnt += groupsize + n;
        return cnt;
    }

    /**
     * Takes effect on the next bind: it hides the group arrow and stops group rows from getting
     * the list_type 0 listener.
     */
    public void setHideArrow(boolean hideArrow) {
        this.hideArrow = hideArrow;
    }

    /**
     * Read in onBindViewHolder, so rows that are already bound keep their old listeners until they
     * are bound again.
     */
    public void setItemCanClick(boolean itemCanClick) {
        this.itemCanClick = itemCanClick;
    }
}

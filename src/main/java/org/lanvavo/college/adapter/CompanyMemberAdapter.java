/*
 * Shows a RecyclerView list of organisation members, one inflated row per SimpleUser, with a name,
 * role badges and either a photo or a coloured initials avatar. onBindViewHolder hands each row to
 * setData_2, which fills the views through setDataText and then stores the position and user as
 * tags on the row. A single shared click listener reads those tags back and opens HomePageActivity
 * with the user's details. The user list, optional note names, group id and type flag are adapter
 * state. The setters only swap references and send no change notification, so the list is not
 * redrawn by them. The type value decides how leader flags are read and is forwarded to the opened
 * screen.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;

public class CompanyMemberAdapter extends RecyclerView.Adapter<CompanyMemberAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private Context mContext;
    private DisplayImageOptions options;

    /**
     * Optional alias list; when it has entries, the first one whose uid equals a user's client id
     * supplies the displayed name, otherwise the nickname is shown.
     */
    private ArrayList<NoteName> note_names;

    /**
     * Finds every child view once when the row is created, so binding a recycled row reuses these
     * references instead of searching the view tree again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.list_member_name);
            user_id = (TextView) itemView.findViewById(R.id.list_member_id);
            avator = (ImageView) itemView.findViewById(R.id.list_member_img);
            call_btn = (ImageButton) itemView.findViewById(R.id.call_btn);
            sel_img = (ImageView) itemView.findViewById(R.id.sel_img);
            view_emp = itemView.findViewById(R.id.view_emp);
            callandmsglay = (LinearLayout) itemView.findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) itemView.findViewById(R.id.chat_btn);
            lineimg = (ImageView) itemView.findViewById(R.id.lineimg);
            lastimg = (ImageView) itemView.findViewById(R.id.lastimg);
            leader_img = (ImageView) itemView.findViewById(R.id.laeder_img);
            guanli_img = (ImageView)itemView.findViewById(R.id.guanli_img);
            bottomview = itemView.findViewById(R.id.bottomview);
            color_avatar = itemView.findViewById(R.id.color_avatar);
            color_img = (ImageView)itemView.findViewById(R.id.color_img);
            avatar_name = (TextView)itemView.findViewById(R.id.avatar_name);

        }

        TextView name;
        TextView user_id;
        ImageView avator;
        ImageButton call_btn;
        ImageButton chat_btn;
        ImageView sel_img;
        View view_emp;
        LinearLayout callandmsglay;
        ImageView lineimg;
        ImageView lastimg;
        ImageView leader_img;
        ImageView guanli_img;
        View bottomview;
        View color_avatar;
        ImageView color_img;
        TextView  avatar_name;
    }



    /**
     * Replaces the reference read by getItemCount and onBindViewHolder.
     */
    public void setList(ArrayList<SimpleUser> list) {
        this.userList = list;
    }
    public void setnote_names(ArrayList<NoteName> note_names){
        this.note_names = note_names;
    }
    public void setgroupId(String groupId){
       this.groupid = groupId;
    }
    private ArrayList<SimpleUser> userList;
    /**
     * type 1 makes setDataText treat leader_flag as a bit mask; any other value compares it as a
     * whole number.
     */
    public CompanyMemberAdapter(Context context, ArrayList<SimpleUser> lists,int type) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        userList = lists;
        this.type = type;
        // Shared by every row: the headtest drawable shows while loading, for an empty URI and on
        // failure, bitmaps use RGB_565, are cached in memory and on disk, and are drawn with
        // corner radius 6.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6)).build();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(mInflater.inflate(R.layout.listitem_companymember, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        SimpleUser user = userList.get(i);
        setData_2(viewHolder, user, i);
        viewHolder.itemView.setTag(R.id.TAG,user);
    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before the data is loaded.
        return userList == null ? 0 : userList.size();
    }



    
    private void setData_2(ViewHolder holder, SimpleUser user, int index){

        setDataText(holder, user, index);
        holder.itemView.setTag(R.id.index,index);
        holder.itemView.setTag(R.id.TAG,user);
        // The listener is one instance for all rows and tells them apart only through the index
        // and user tags set just above.
        holder.itemView.setOnClickListener(homeclicklistener);

    }

    private void setDataText(ViewHolder holder, SimpleUser user, int index){

        if (index ==0) {
            holder.view_emp.setVisibility(View.GONE);
        }else{
            holder.view_emp.setVisibility(View.GONE);
        }
        // Both views are set in each branch because holders are recycled and would otherwise keep
        // the state of the row they showed before.
        if (index== getItemCount()-1) {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        }else{
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
        }
        // name stays the nickname and later feeds the avatar initials, while remark_name may be
        // replaced by a note name and is the text shown as the row title.
        String name = user.getNickname();
        String remark_name = user.getNickname();
        String userid = user.getClient_id();

        if (note_names != null && note_names.size() > 0){
            for (NoteName nn:note_names){
                // Each NoteName must have a non-null uid, because equals is called on it.
                if (nn.getuid().equals(userid)){
                    remark_name = nn.getnote_name();
                    break;
                }
            }
        }

        holder.name.setText(remark_name);

        // admin_flag 2 shows the creator badge, 1 the manager badge, and any other value hides the
        // badge.
        int isadmin = user.getadmin_flag();
        if (isadmin == 2) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_creater);
        }else if (isadmin == 1) {
            holder.guanli_img.setVisibility(View.VISIBLE);
            holder.guanli_img.setImageResource(R.drawable.company_gunali);
        }else{
            holder.guanli_img.setVisibility(View.GONE);
        }
        int leader_flag = user.getLeader_flag();
        // The leader badge is made visible and sel_img hidden before the checks so that a recycled
        // row starts from a known state.
        holder.leader_img.setVisibility(View.VISIBLE);
        holder.sel_img.setVisibility(View.GONE);
        // With type 1 the bits are tested in order and bit 4 wins, so a flag of 6 shows the
        // company badge. A flag of 3 has bit 2 or 1 set and shows the department badge plus
        // sel_img, while 0 hides the badge. Other types compare whole values: 4 or 1 gives the
        // company badge and 2 the department badge, so a flag of 6 hides it.
        if ( type == 1 ) {
            if ((leader_flag & 4) == 4 ) {
                holder.leader_img.setImageResource(R.drawable.company_lead);
            }else if ((leader_flag & LEADER_DEP) == LEADER_DEP  || (leader_flag & LEADER_CHILD) == LEADER_CHILD) {
                holder.leader_img.setImageResource(R.drawable.department_leader);
                holder.sel_img.setVisibility(View.VISIBLE);
            }else
                holder.leader_img.setVisibility(View.GONE);
        }else{
            if ( leader_flag == 4 || leader_flag == 1) {
                holder.leader_img.setImageResource(R.drawable.company_lead);
            }else if ( leader_flag == 2) {
                holder.leader_img.setImageResource(R.drawable.department_leader);
            } else
                holder.leader_img.setVisibility(View.GONE);
        }
        String user_code = user.getusercode();
        int is_activated = user.getis_activated();
        if (!isNull(user_code) && is_activated == 0) {
        }
        holder.avator.setTag(user.getAvatar());
        holder.avator.setTag(R.id.TAG,user);

        // With an avatar URL the image loader fills the view asynchronously using options. Without
        // one, the coloured oval with initials replaces it. Visibility of both views is set in
        // each branch for recycled rows.
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);

        }else{
            holder.avator.setVisibility(View.GONE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            String ln = user_code;
            if (isNull(ln)){
                ln = user.getmobile();
            }
            if (isNull(ln)){
                ln = user.getClient_id();
            }
            // The fallback key is the user code, then the mobile, then the client id, and its last
            // character picks the oval colour, so the same user always gets the same colour. If
            // all three are empty or that last character is not a digit, the first colour is used.
            int colorKey = isNull(ln) ? 0 : Character.digit(ln.charAt(ln.length()-1), 10);
            switch (colorKey < 0 ? 0 : colorKey){
                case 0:holder.color_img.setImageResource(R.drawable.bg_oval_0); break;
                case 1:holder.color_img.setImageResource(R.drawable.bg_oval_1); break;
                case 2:holder.color_img.setImageResource(R.drawable.bg_oval_2); break;
                case 3:holder.color_img.setImageResource(R.drawable.bg_oval_3); break;
                case 4:holder.color_img.setImageResource(R.drawable.bg_oval_4); break;
                case 5:holder.color_img.setImageResource(R.drawable.bg_oval_5); break;
                case 6:holder.color_img.setImageResource(R.drawable.bg_oval_6); break;
                case 7:holder.color_img.setImageResource(R.drawable.bg_oval_7); break;
                case 8:holder.color_img.setImageResource(R.drawable.bg_oval_8); break;
                case 9:holder.color_img.setImageResource(R.drawable.bg_oval_9); break;
            }
            // The initials are the last two characters of the nickname, so "Zhang Wei" shows "ei",
            // while a name of two characters or fewer is shown whole.
            int ssLe = name.length();
            if (ssLe > 2) {
                int start = ssLe - 2;
                name = name.substring(start);
            }
            holder.avatar_name.setText(name);
        }
    }
    /**
     * Only null or the empty string count as missing; a string of spaces counts as a value.
     */
    protected boolean isNull(String value) {
        return value == null || "".equals(value);
    }
     String groupid;
    /**
     * Defaults to 2, but the constructor always overwrites it with its argument.
     */
    int type =2;
    /**
     * Bit values for leader_flag: company, department and child.
     */
    private final int LEADER_COM=4,LEADER_DEP=2,LEADER_CHILD=1;
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // v is a row view, so these tags hold the user and position stored by setData_2 when
            // the row was last bound.
            SimpleUser siu = (SimpleUser)v.getTag(R.id.TAG);
            int index = Integer.valueOf((Integer) v.getTag(R.id.index));
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", siu.getAvatar());
            intent.putExtra("useravatar_large", siu.getAvatar_large());
            intent.putExtra("usernamestr", siu.getNickname());
            intent.putExtra("useridstr", siu.getClient_id());
            intent.putExtra("usercode", siu.getusercode());
            intent.putExtra("usermobile", siu.getmobile());
            intent.putExtra("userjob", siu.getjob());
            intent.putExtra("usercompany", siu.getcompany());
            intent.putExtra("index",index);
            // "from" carries the adapter type, and "group_id" carries the value from setgroupId,
            // which stays null if it was never called.
            intent.putExtra("from", type);
            intent.putExtra("group_id", groupid);
            mContext.startActivity(intent);
        }
    };

    private View.OnClickListener chatclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击聊天
            SimpleUser simpleUser = (SimpleUser) v.getTag(R.id.TAG);
            DingdingApplication.startPrivateChat(mContext, simpleUser.getClient_id(), simpleUser.getNickname());
            MobclickAgent.onEvent(mContext, "linkman_user_chat");
        }
    };

}

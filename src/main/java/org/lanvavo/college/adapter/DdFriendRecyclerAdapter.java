/*
 * Shows users in a RecyclerView with a name or note name, an activation line, an avatar and a
 * selection mark. The avatar is either a loaded image or a coloured oval holding the last two
 * characters of the nickname. list_type decides what a tap on a row does: 0 opens HomePageActivity
 * with the user's details, 2 adds or removes the user in the shared userselList and reports it to
 * MyChangeSelListener, 3 starts a private chat, and 4 calls a listener supplied from outside.
 * Selection state lives in lists handed over by setters (userselList, haved_ids, filterUidList).
 * These lists are read again at every bind, so the caller and the adapter see the same changes.
 * onBindViewHolder tags each row with its SimpleUser under R.id.TAG and with its index under
 * R.id.index, and the listeners read these tags back.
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

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class DdFriendRecyclerAdapter extends RecyclerView.Adapter<DdFriendRecyclerAdapter.ViewHolder1> {
    private ArrayList<SimpleUser> userList;
    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * 0-个人主页，2-多选，3-聊天，4-单选
     */
    private int list_type = 0;
    /**
     * 选择过的用户
     */
    private ArrayList<SimpleUser> userselList;
    /**
     * Called after each toggle in mode 2 with (selected, pos), where pos is the index in
     * userselList of the entry that was removed or appended.
     */
    private MyChangeSelListener mylistener;
    private String myuserid;
    /**
     * Together with myuserid: while true, tapping the row whose client id equals myuserid does
     * nothing in mode 2.
     */
    private boolean creat_team = false;
    /**
     * 为2时显示选择框
     */
    private int choiceType;

    private ArrayList<NoteName> note_names;
    private View.OnClickListener seloneclicklistener;
    /**
     * Read from the "userId" preference in the constructor; it is used only to choose the "cannot
     * select yourself" toast for filtered users.
     */
    private String myuid;
    /**
     * Toast text for a filtered user other than yourself; when it is null or empty, such a tap
     * shows nothing.
     */
    private String filter_sel_str;

    /**
     * When true, taps in mode 2 on users whose is_activated is 0 are ignored.
     */
    private boolean hide_noactive;

    /**
     * User avatar options: the headtest drawable while loading, for an empty address and on
     * failure, RGB_565 bitmaps, memory and disk caching, and corners rounded with a radius of 6.
     * options2 has the same settings with the team_image drawable.
     */
    DisplayImageOptions options;
    DisplayImageOptions options2;

    /**
     * Client ids that cannot be selected; tapping one only shows a toast.
     */
    private ArrayList<String> filterUidList;
    // 已经选过的好友
    private ArrayList<String> haved_ids;

    /**
     * Mode 3: takes the user from the row tag and starts a private chat with that user's client id
     * and nickname.
     */
    private View.OnClickListener chatclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            SimpleUser cinfo = (SimpleUser) arg0.getTag(R.id.TAG);
            Context context = mContext;
            DingdingApplication.startPrivateChat(context, cinfo.getClient_id(), cinfo.getNickname());
        }
    };
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            SimpleUser sinfo = (SimpleUser) arg0.getTag(R.id.TAG);
            // This is the adapter position recorded at bind time by setData_2; it is sent as the
            // "index" extra together with the user's fields.
            int pos = Integer.valueOf((int) arg0.getTag(R.id.index));
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", sinfo.getAvatar());
            intent.putExtra("useravatar_large", sinfo.getAvatar_large());
            intent.putExtra("usernamestr", sinfo.getNickname());
            intent.putExtra("useridstr", sinfo.getClient_id());
            intent.putExtra("usercode", sinfo.getusercode());
            intent.putExtra("usermobile", sinfo.getmobile());
            intent.putExtra("userjob", sinfo.getjob());
            intent.putExtra("usercompany", sinfo.getcompany());
            intent.putExtra("index", pos);
            mContext.startActivity(intent);
        }
    };
    private View.OnClickListener mulsellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser user = (SimpleUser) (v
                    .getTag(R.id.TAG));
            String userClientId = user.getClient_id();
            // 是否需要过滤
            boolean gl = false;
            // A linear scan by client id; a null or empty filter list means no one is filtered.
            if (filterUidList != null && filterUidList.size() > 0) {
                for (String uid : filterUidList) {
                    if (userClientId.equals(uid)) {
                        gl = true;
                        break;
                    }
                }
            }
            // A filtered user never changes the selection state: the tap only shows a toast.
            if (gl) {
                if (userClientId.equals(myuid)) {
                    ToastUtils.showLongToast(mContext, "不能选择自己!");
                } else {
                    if (!isNull(filter_sel_str)) {
                        ToastUtils.showLongToast(mContext, filter_sel_str);
                    }
                }
            } else {
                // Users in haved_ids were chosen earlier and cannot be toggled; such taps are
                // silently ignored.
                boolean have = false;
                if (haved_ids != null && haved_ids.size() > 0) {
                    for (String uid : haved_ids) {
                        if (userClientId.equals(uid)) {
                            have = true;
                            break;
                        }
                    }
                }
                if (!have) {
                    boolean disnow = false;
                    // An inactive user is deliberately ignored while hide_noactive is set, so this
                    // branch does nothing.
                    if (hide_noactive
                            && user.getis_activated() == 0) {
                    } else if (!creat_team || (creat_team && !userClientId
                            .equals(myuserid))) {
                        // pos counts the entries before the match, so when disnow becomes true it
                        // is that user's index in userselList. For example, a match at the third
                        // entry leaves pos at 2.
                        int pos = 0;
                        // 是否已经在选择列表当中
                        if (userselList != null
                                && userselList.size() > 0) {
                            for (SimpleUser ttt : userselList) {
                                if (userClientId.equals(ttt.getClient_id())) {
                                    disnow = true;
                                    break;
                                }
                                pos++;
                            }
                        }
                        ImageView img = (ImageView) v
                                .findViewById(R.id.sel_img);
                        // Deselecting sets the mark back to the unselected image and removes the
                        // entry at the index found above.
                        if (disnow) {
                            img.setImageResource(R.drawable.sel_no_new);
                            userselList.remove(pos);
                        } else {
                            // The total is the earlier choices plus the current selection. For
                            // example, 2 in haved_ids and 97 selected gives 99, which is below the
                            // default maxnum of 100, so the mark switches to selected.
                            int selsize = 0;
                            if (haved_ids != null) {
                                selsize = haved_ids.size();
                            }
                            selsize = selsize + userselList.size();
                            if (selsize < maxnum) {
                                img.setImageResource(R.drawable.sel_yes_new);
                            }
                            userselList.add(user);
                            // For an addition, the reported position is the index of the entry
                            // just appended.
                            pos = userselList.size() - 1;
                        }
                        // The listener is optional; without one the selection still changes but
                        // nothing is notified.
                        if (mylistener != null) {
                            mylistener.oneUserSel(!disnow, pos);
                        }
                    }
                }
            }
        }
    };
    /**
     * 最大选择人数
     */
    private int maxnum;

    public DdFriendRecyclerAdapter(Context context,
                                   ArrayList<SimpleUser> userList, int list_type, int choice_type) {
        super();
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        this.userList = userList;
        this.list_type = list_type;
        this.choiceType = choice_type;
        // Read once here, so a later change to the stored user id does not reach this adapter.
        myuid = Prefs.getString(mContext, "userId");
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        // Default limit; setMaxNum can only replace it with a positive value.
        maxnum = 100;
    }

    public void setfilterUserid(ArrayList<String> uidList) {
        this.filterUidList = uidList;
    }

    public void setfilter_sel_str(String t) {
        this.filter_sel_str = t;
    }

    public void setHavedUserId(ArrayList<String> uids) {
        this.haved_ids = uids;
    }

    public void sethide_noactive(boolean flag) {
        this.hide_noactive = flag;
    }

    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
    }

    public void setSeledList(ArrayList<SimpleUser> sel) {
        this.userselList = sel;
    }

    public void setSeledListener(MyChangeSelListener listener) {
        this.mylistener = listener;
    }

    public void setmyuserid(String uid) {
        this.myuserid = uid;
    }

    public void setcreat_team(boolean do_it) {
        this.creat_team = do_it;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    public void setseloneclicklistener(View.OnClickListener seloneclicklistener) {
        this.seloneclicklistener = seloneclicklistener;
    }

    /**
     * 设置最大选择 人数
     */
    public void setMaxNum(int num) {
        // Zero or negative values are ignored, so the limit in force stays as it was.
        if (num > 0) {
            this.maxnum = num;
        }
    }

    @Override
    public ViewHolder1 onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.listitem_lianxi_ddfriend, viewGroup,
                false);
        return new ViewHolder1(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder1 viewHolder, int i) {
        // The user is taken by index from the current list, so the list must not shrink without
        // the adapter being notified.
        SimpleUser cont_user = userList.get(i);
        setData_2(viewHolder, cont_user, i);
        // This tag is how mulsellistener, homeclicklistener and chatclicklistener find the tapped
        // user.
        viewHolder.itemView.setTag(R.id.TAG, cont_user);
    }

    /**
     * 设置视图数据
     */
    private void setData_2(ViewHolder1 viewHolder, SimpleUser cont_user, int index) {
        setDataText(viewHolder, cont_user, index);
        viewHolder.itemView.setTag(R.id.index, index);
        // Each bind sets the click behaviour for the current list_type; any value other than 0, 2,
        // 3 or 4 sets no listener here.
        if (list_type == 0) {
            viewHolder.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            viewHolder.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            viewHolder.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            // The listener comes from setseloneclicklistener and receives the row view, whose tags
            // hold the user and the index.
            viewHolder.itemView.setOnClickListener(seloneclicklistener);
        }
    }

    /**
     * 设置姓名、头像及选择状态等信息
     */
    private void setDataText(ViewHolder1 text, SimpleUser user_cont, int pos) {
        // The first NoteName whose uid equals the client id replaces the nickname on screen. It is
        // also stored on the user with setnote_nickname and written back to the same list index,
        // so the nickname field itself is not changed.
        String show_name = user_cont.getNickname();
        if (note_names != null && note_names.size() > 0) {
            for (NoteName touser : note_names) {
                if (touser.getuid().equals(
                        user_cont.getClient_id())) {
                    show_name = touser.getnote_name();
                    user_cont.setnote_nickname(show_name);
                    userList.set(pos, user_cont);
                    break;
                }
            }
        }
        text.name.setText(show_name);
        text.view_emp.setVisibility(View.GONE);
        // Only the last row shows lastimg and bottomview; every other row shows the lineimg
        // divider instead.
        if (pos == getItemCount() - 1) {
            text.lastimg.setVisibility(View.VISIBLE);
            text.lineimg.setVisibility(View.GONE);
            text.bottomview.setVisibility(View.VISIBLE);
        } else {
            text.lastimg.setVisibility(View.GONE);
            text.lineimg.setVisibility(View.VISIBLE);
            text.bottomview.setVisibility(View.GONE);
        }
        String dd_no = user_cont.getusercode();
        int isactive = user_cont.getis_activated();
        // A missing code or an is_activated of 0 shows the inactive label and hides the chat
        // button and middle line. Otherwise the code text is set but kept hidden, and the chat
        // button is shown.
        if (isNull(dd_no) || isactive == 0) {
            text.user_id.setText("未激活 ");
            text.user_id.setVisibility(View.VISIBLE);
            text.chat_btn.setVisibility(View.GONE);
            text.mid_line.setVisibility(View.GONE);
        } else {
            String showstr = "盯盯号: " + dd_no;
            text.user_id.setText(showstr);
            text.user_id.setVisibility(View.GONE);
            text.chat_btn.setVisibility(View.VISIBLE);
            text.mid_line.setVisibility(View.VISIBLE);
        }
        // The avatar view carries the address as its plain tag and the user under R.id.TAG.
        text.avator.setTag(user_cont.getAvatar());
        text.avator.setTag(R.id.TAG, user_cont);
        String u_avt = user_cont.getAvatar();
        // With an address, ImageLoader draws the image using options; with a null or empty
        // address, a coloured oval with text is shown instead.
        if (!isNull(u_avt)) {
            ImageLoader.getInstance()
                    .displayImage(u_avt, text.avator,
                            options, null);
            text.avator.setVisibility(View.VISIBLE);
            text.color_avatar.setVisibility(View.GONE);
        } else {
            text.avator.setVisibility(View.INVISIBLE);
            text.color_avatar.setVisibility(View.VISIBLE);
            String t_str;
            // Colour source falls back from code to mobile to client id; a last character that
            // is not a digit picks no colour, and an empty string makes charAt throw.
            if (!isNull(dd_no)) {
                t_str = dd_no;
            } else {
                String u_mobi = user_cont.getmobile();
                if (!isNull(u_mobi)) {
                    t_str = u_mobi;
                } else {
                    t_str = user_cont.getClient_id();
                }
            }
            String str = t_str;
            // For example, the code "10237" ends in '7', which gives digit 7 and the bg_oval_7
            // drawable.
            switch (Character.digit(str.charAt(str.length() - 1), 10)) {
                case 0:
                    text.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    text.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    text.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    text.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    text.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    text.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    text.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    text.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    text.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    text.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;

                default:
                    break;
            }
            // Keeps the last two characters: "ABCD" becomes "CD", while names of one or two
            // characters are shown as they are.
            String user_show = user_cont.getNickname();
            int len = user_show.length();
            if (len > 2) {
                user_show = user_show.substring(len - 2);
            }
            text.avatar_name.setText(user_show);
        }
        // The call and message bar is always hidden in this list, whatever the mode.
        text.callandmsglay.setVisibility(View.GONE);
        // This is only the starting visibility; the branch below can still hide the mark when the
        // user is neither chosen nor selected and list_type is not 2.
        if (choiceType == 2) {
            text.sel_img.setVisibility(View.VISIBLE);
        } else {
            text.sel_img.setVisibility(View.GONE);
        }
        boolean disnow = false;
        String user_id = user_cont.getClient_id();

        // Matches by client id rather than by object, so a different SimpleUser instance with the
        // same id still counts as selected.
        if (userselList != null && userselList.size() > 0) {
            for (SimpleUser su : userselList) {
                String usid = su.getClient_id();
                if (user_id.equals(usid)) {
                    disnow = true;
                    break;
                }
            }
        }
        boolean have = false;
        if (haved_ids != null && haved_ids.size() > 0) {
            for (String uuu : haved_ids) {
                if (user_id.equals(uuu)) {
                    have = true;
                    break;
                }
            }

        }
        // Order of precedence: earlier-chosen users get the "have" mark, then selected users get
        // the selected mark, then in mode 2 the empty mark is shown, and in any other mode the
        // mark is hidden.
        if (have) {
            text.sel_img.setImageResource(R.drawable.sel_have_new);
        } else {
            if (disnow) {
                text.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                if (list_type == 2) {
                    text.sel_img.setImageResource(R.drawable.sel_no_new);
                } else {
                    text.sel_img.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return userList == null ? 0 : userList.size();
    }


    /**
     * Looks up each child view once when a row is inflated, so binding only sets values on fields
     * that are already found.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView name;
        TextView user_id;
        ImageView avator;
        /**
         * 打电话按钮
         */
        ImageButton call_btn;
        ImageButton chat_btn;
        /**
         * 是否选择
         */
        ImageView sel_img;
        View view_emp;
        LinearLayout callandmsglay;
        ImageView mid_line;
        ImageView lineimg;
        ImageView lastimg;
        View bottomview;

        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder1(View convertView) {
            super(convertView);
            name = (TextView) convertView.findViewById(R.id.list_member_name);
            user_id = (TextView) convertView
                    .findViewById(R.id.list_member_id);
            avator = (ImageView) convertView
                    .findViewById(R.id.list_member_img);
            call_btn = (ImageButton) convertView
                    .findViewById(R.id.call_btn);
            sel_img = (ImageView) convertView
                    .findViewById(R.id.sel_img);
            view_emp = convertView
                    .findViewById(R.id.view_emp);
            callandmsglay = (LinearLayout) convertView
                    .findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) convertView
                    .findViewById(R.id.chat_btn);
            mid_line = (ImageView) convertView
                    .findViewById(R.id.mid_line);
            lineimg = (ImageView) convertView
                    .findViewById(R.id.lineimg);
            lastimg = (ImageView) convertView
                    .findViewById(R.id.lastimg);
            bottomview = convertView.findViewById(R.id.bottomview);

            color_avatar = convertView.findViewById(R.id.color_avatar);
            color_img = (ImageView) convertView.findViewById(R.id.color_img);
            avatar_name = (TextView) convertView.findViewById(R.id.avatar_name);
        }
    }

    /**
     * 判断是否为空
     *
     * @param content 内容字符串
     * @return 是否为空
     */
    protected boolean isNull(String content) {
        // Only null and "" count as empty; a string of spaces does not.
        if (content == null || "".equals(content)) {
            return true;
        } else {
            return false;
        }
    }
}

/*
 * Feeds a RecyclerView one flat list made of sections: a me row or title row, companies or a
 * create-company entry, a company-customer row, groups, a fixed entry row, my-customer, contacts
 * and new-friend entries, then users. No row list is stored. Instead, getItemViewType and
 * onBindViewHolder map each position to a section and an index by subtracting the sizes of the
 * sections above it, and they share customercount, which getItemViewType refreshes. Callers
 * configure the adapter through setters before drawing, calling setFirst_me before setgroupList
 * because setgroupList reads first_me. list_type decides which sections exist and what a click
 * does: open a home page, toggle a shared selection, pick a chat, or hand off to a caller's
 * listener.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.guideview.GuideView;
import com.guideview.GuideBuilder;
import com.guideview.HighlightShape;
import com.guideview.HighlightRect;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CreateCompany1Activity;
import org.lanvavo.college.activity.GroupChatSelActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.MyContactsActivity;
import org.lanvavo.college.activity.MyNewFriendActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.fragment.LianxirenFragment2;
import org.lanvavo.college.interface2.AutoChanageSelectionListener;
import org.lanvavo.college.interface2.IGuideViewShowListener;
import org.lanvavo.college.interface2.MyChangeSelListener;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ShowUserAvatarUtil;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * Every position is derived from the section sizes held in the fields below. Example with
 * list_type 0, no me row, two companies, company customers shown, three groups, the my-customer,
 * contacts and new-friend entries shown, and five users: 0 is the title, 1-2 are companies, 3 is
 * company customers, 4-6 are groups, 7 is the VIEWTYPE_1 entry, 8 is my customers, 9 is contacts,
 * 10 is new friends and 11-15 are users. getItemCount then returns 16.
 */
public class LianxirenRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType. onCreateViewHolder gives each code its own
     * layout and holder, except that VIEWTYPE_3 and VIEWTYPE_4 both use ViewHolder3 with different
     * layouts, so binding must ask getItemViewType again to tell them apart.
     */
    private static final int VIEWTYPE_0 = 0;
    private static final int VIEWTYPE_1 = 1;
    private static final int VIEWTYPE_2 = 2;
    private static final int VIEWTYPE_3 = 3;
    private static final int VIEWTYPE_4 = 4;
    private static final int VIEWTYPE_5 = 5;
    private static final int VIEWTYPE_DD = 6;
    private static final int VIEWTYPE_CREATE_COMPANY = 7;
    private static final int VIEWTYPE_COMPANY = 8;
    private static final int VIEWTYPE_CUSTOMER_MY = 9;
    private static final int VIEWTYPE_CUSTOMER_COMPANY = 10;
    private static final int VIEWTYPE_TITLE = 11;
    /**
     * Row count of the group section. setgroupList, setgroupinfo and setCompanyInfo keep it in
     * step with groupList.
     */
    private int groupsize = 0;
    /**
     * 1 when a me row occupies position 0 (set by setFirst_me), otherwise 0.
     */
    private int mesize = 0;
    /**
     * Number of rows given to the company section. setgroupList may set it to 1 with no companies,
     * reserving the create-company row, and the hide item in the long-press dialog sets it back to
     * 0.
     */
    private int companysize = 0;
    private int shownExtraCount = 0;
    /**
     * When true, getItemViewType tests for VIEWTYPE_DD after the entry row. setddexpand and
     * changeddexpand change it.
     */
    private boolean ddexpand = false;
    /**
     * Whether the contacts entry row (VIEWTYPE_3) exists. It adds one row to getItemCount, and the
     * constructor turns it off only for list_type 4.
     */
    private boolean showcontact = true;
    /**
     * Whether the new-friend entry row (VIEWTYPE_4) exists. The constructor enables it only for
     * list_type 0.
     */
    private boolean shownewfriend = true;
    /**
     * Count shown on the contacts entry badge by setData_3. It is also reported to analytics as
     * recommend yes or no when that entry is tapped.
     */
    private int shownewcontactnum;
    /**
     * Unread count for the new-friend entry badge. setData_4 caps the text at 99+.
     */
    private int unreadcount = 0;
    private Context mContext;
    /**
     * Users shown after all the entry rows. A null list yields no user rows in getItemCount.
     */
    private ArrayList<SimpleUser> userList;
    /**
     * Selection list held by the caller. setuserselList stores the same list object, so additions
     * and removals made by mulsellistener show up in the caller's list. It is iterated without a
     * null check, so it must be set before any list_type 2 row is bound or clicked.
     */
    private ArrayList<SimpleUser> userselList;
    private LayoutInflater mInflater;
    /**
     * Type 0 groups split off by setgroupList. companies holds every other group type, sorted
     * there.
     */
    private ArrayList<Group> groupList;
    private ArrayList<Group> companies;
    /**
     * When true in multi-select mode, taps on users whose is_activated is 0 do nothing.
     */
    private boolean hide_noactive;
    /**
     * Hides the top separator block on the first company row.
     */
    private boolean hidecomtopline;
    private View.OnClickListener groupclicklistener;
    /**
     * Opens the page of the tapped group or company, taken from the R.id.TAG tag set in
     * onBindViewHolder. A member_status of 3 instead asks LianxirenFragment2 to show its exit
     * dialog, and does nothing when the host fragment is some other type.
     */
    private View.OnClickListener grouphomeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Group groupinfo = (Group) v.getTag(R.id.TAG);
            if (groupinfo.getMember_status() == 3) {
                if (fragment instanceof LianxirenFragment2) {
                    ((LianxirenFragment2) fragment).show_exit_dialog(groupinfo);
                }
            } else {
                Intent intent = new Intent(mContext, GroupHomePageActivity.class);
                intent.putExtra("groupinfo", groupinfo);
                // With a fragment attached, the page is started without a result. Otherwise the
                // host activity starts it for a result under request code 3.
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else {
                    mActivity.startActivityForResult(intent, 3);
                }
            }
        }
    };
    /**
     * Used by list_type 3: opens GroupChatSelActivity for the tapped group or company.
     */
    private View.OnClickListener groupchatsellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Group groupinfo = (Group) v.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, GroupChatSelActivity.class);
            intent.putExtra("groupinfo", groupinfo);
            mContext.startActivity(intent);
        }
    };
    /**
     * Current user's id, read once from Prefs under "userId". It is used to refuse selecting
     * oneself and to key the per-user customer red-dot preferences.
     */
    private String myuid;
    /**
     * Ids already in the target set. Taps on them are ignored, and their rows draw the
     * sel_have_new icon.
     */
    private ArrayList<String> haved_ids;
    /**
     * Remark names. A NoteName whose uid equals a user's client id replaces the nickname shown in
     * setDataText.
     */
    private ArrayList<NoteName> note_names;
    /**
     * Toast text for a tapped filtered user. Nothing is shown when it is null or empty.
     */
    private String filter_sel_str;
    /**
     * Ids that cannot be selected. Tapping one shows filter_sel_str, or a fixed refusal when it is
     * the current user's id.
     */
    private ArrayList<String> filterUidList;
    /**
     * When true, position 0 is the me row, and it takes precedence over the title row.
     */
    private boolean first_me;
    private View.OnClickListener ddhyclicklistener;
    private SimpleUser userme;
    private View.OnClickListener callclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };
    /**
     * Optional override for the contacts entry click. When it is null, setData_3 falls back to
     * mycontactconclicklistener.
     */
    private View.OnClickListener mycontactclicklistener;
    /**
     * Screen mode from the constructor. 0 opens home pages, 2 multi-selects users, 3 picks a group
     * or user for chat, and 4 hands row clicks to seloneclicklistener. 1 only hides the call and
     * chat block and sets no row click.
     */
    private int list_type;
    private ScrollToSelectionListener scrollToSelectionListener;
    private View.OnClickListener addclicklistener;
    private View.OnClickListener qrcodelistener;
    private View.OnClickListener searchlistener;
    /**
     * 1 when list_type is 0, which puts the title row at position 0 unless a me row is there.
     * Every index calculation subtracts it.
     */
    private int titlesize = 0;
    /**
     * View supplied by setNewFriendView and moved into the title row's friendTipsLayout on each
     * bind.
     */
    private View mNewFriendView;
    /**
     * Told by mulsellistener whether a user was added or removed and which index in userselList
     * changed.
     */
    private MyChangeSelListener mylistener;
    /**
     * Default contacts entry action: opens MyContactsActivity and logs view_phone_address_book,
     * with recommend "yes" when shownewcontactnum is positive and "no" otherwise.
     */
    private View.OnClickListener mycontactconclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MyContactsActivity.class);
            mContext.startActivity(intent);
            HashMap<String, String> map = new HashMap<String, String>();
            if (shownewcontactnum > 0) {
                map.put("recommend", "yes");
            } else {
                map.put("recommend", "no");
            }
            MobclickAgent.onEvent(mContext, "view_phone_address_book", map);
        }
    };
    /**
     * Multi-select toggle for list_type 2 rows. The checks run in order and each can end the tap:
     * haved ids first, then filtered ids (with a toast), then inactive users when hide_noactive is
     * set. Only after all three does the selection change.
     */
    private View.OnClickListener mulsellistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser userinfo = (SimpleUser) v.getTag(R.id.TAG);
            String uid = userinfo.getClient_id();
            // parseInt throws NumberFormatException for a non-numeric client id. A value of 0
            // switches the match below from id to mobile number.
            int uidnum = Integer.parseInt(uid);
            // members that were already added cannot be toggled
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String id : haved_ids) {
                    if (uid.equals(id)) {
                        return;
                    }
                }
            }
            if (filterUidList != null && filterUidList.size() > 0) {
                for (String id : filterUidList) {
                    if (uid.equals(id)) {
                        // A filtered id that equals myuid gets the fixed refusal toast instead of
                        // filter_sel_str.
                        if (uid.equals(myuid)) {
                            ToastUtils.show(mContext, "不能选择自己!");
                            return;
                        }
                        if (!isNull(filter_sel_str)) {
                            ToastUtils.show(mContext, filter_sel_str);
                        }
                        return;
                    }
                }
            }
            if (hide_noactive && userinfo.getis_activated() == 0) {
                return;
            }
            String mobile = userinfo.getmobile();
            boolean hassel = false;
            // Counts the entries passed, so on a match it holds the index to remove. It is also
            // the index reported to mylistener.
            int position = 0;
            for (SimpleUser user : userselList) {
                // registered users match by id, unregistered ones by mobile
                if (uidnum > 0 && uid.equals(user.getClient_id())) {
                    hassel = true;
                    break;
                }
                if (uidnum == 0 && mobile.equals(user.getmobile())) {
                    hassel = true;
                    break;
                }
                position++;
            }
            ImageView sel_img = (ImageView) v.findViewById(R.id.sel_img);
            // A match is removed from the selection and its tick cleared.
            if (hassel) {
                sel_img.setImageResource(R.drawable.sel_no_new);
                userselList.remove(position);
            } else {
                // On add, the tick is drawn only while haved plus selected is below maxnum,
                // checked before appending, but the user is appended either way. Example with
                // maxnum 100 and 3 haved ids: with 96 selected, 99 < 100 and the tick shows; with
                // 97 selected, 100 is not below 100 and no tick is drawn.
                int havedsize = haved_ids != null ? haved_ids.size() : 0;
                if (havedsize + userselList.size() < maxnum) {
                    sel_img.setImageResource(R.drawable.sel_yes_new);
                }
                userselList.add(userinfo);
                // Reports the new last index so the listener can find the entry just added.
                position = userselList.size() - 1;
            }
            if (mylistener != null) {
                // The first argument is true for an add and false for a removal.
                mylistener.oneUserSel(!hassel, position);
            }
        }
    };
    /**
     * When 1, the selection icon is hidden on list_type 2 user rows.
     */
    private int choiceType = 0;
    /**
     * The constructor's context cast to Activity, so the adapter must be built with an Activity.
     * It is used for results, windows, dialogs and Prefs.
     */
    private Activity mActivity;
    private BaseFragment fragment;
    private com.guideview.GuideViewHelper guideViewHelper;
    /**
     * Created with the adapter and used to post the first guide, so that guide runs later, once
     * the current bind has returned.
     */
    private Handler handler = new Handler();
    private AutoChanageSelectionListener autoChanageSelectionListener;
    /**
     * Set by setGuideViewListener and cleared when the create-company guide starts, so that guide
     * shows at most once per arming.
     */
    private boolean isShowGuide;
    private IGuideViewShowListener guideViewListener;
    /**
     * Opens TaskInfoActivity for the WorkList stored as the clicked view's plain tag, passing its
     * id.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkList workinfo = (WorkList) v.getTag();
            Intent intent = new Intent(mContext, TaskInfoActivity.class);
            intent.putExtra("work_id", workinfo.id);
            mContext.startActivity(intent);
        }
    };
    /**
     * Item view of the most recently bound VIEWTYPE_1 row. showGuideView2 measures it, so that row
     * must have been bound first.
     */
    private View guideView2;
    /**
     * Set when the create-company guide has been started, and checked together with isShowGuide
     * before starting it.
     */
    private boolean hasShow1;
    private boolean hasShow2;
    /**
     * Selection cap: 100 unless setMaxNum gives a positive value. It is compared with the sizes of
     * haved_ids and userselList combined.
     */
    private int maxnum;
    /**
     * Whether the create-company row may appear. It is on for list_type 0 and can be changed with
     * setShowCreateCompany.
     */
    private boolean isShowCreateCompany;
    private boolean showCustomerMine = true; //显示我的客户
    /**
     * Recomputed by setgroupList: true only when some type 2 group has member_status 1 and
     * list_type is 0. This overwrites any earlier setShowCustomerCompany call.
     */
    private boolean showCustomerCompany = false; //显示公司客户
    /**
     * Starts a private chat with the tapped user's client id and nickname, taken from the R.id.TAG
     * tag, and logs linkman_user_chat.
     */
    private View.OnClickListener chatclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser userinfo = (SimpleUser) v.getTag(R.id.TAG);
            DingdingApplication.startPrivateChat(mContext, userinfo.getClient_id(), userinfo.getNickname());
            MobclickAgent.onEvent(mContext, "linkman_user_chat");
        }
    };
    /**
     * Opens HomePageActivity with the tapped user's fields as extras. The clicked view must carry
     * both the R.id.TAG user and an Integer under R.id.index, since the index is unboxed to int.
     */
    private View.OnClickListener homeclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SimpleUser userinfo = (SimpleUser) v.getTag(R.id.TAG);
            int index = (Integer) v.getTag(R.id.index);
            Intent intent = new Intent(mContext, HomePageActivity.class);
            intent.putExtra("useravatorstr", userinfo.getAvatar());
            intent.putExtra("useravatar_large", userinfo.getAvatar_large());
            intent.putExtra("usernamestr", userinfo.getNickname());
            intent.putExtra("useridstr", userinfo.getClient_id());
            intent.putExtra("usercode", userinfo.getusercode());
            intent.putExtra("usermobile", userinfo.getmobile());
            intent.putExtra("userjob", userinfo.getjob());
            intent.putExtra("usercompany", userinfo.getcompany());
            intent.putExtra("index", index);
            // Request code 1 applies only when no fragment is attached.
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                mActivity.startActivityForResult(intent, 1);
            }
        }
    };
    private boolean showCustomerMineRedpoint = false;
    private boolean showCustomerCompanyRedpoint = false;
    /**
     * Image options for companies, users and groups respectively, built in the constructor.
     */
    private DisplayImageOptions options_company;
    private DisplayImageOptions options;
    private DisplayImageOptions options2;
    /**
     * Long-press dialog for hiding the create-company row. It is nulled once its item is tapped.
     */
    private Dialog dlg;
    /**
     * Orders WorkList items newest first by comparing create_time strings lexicographically. This
     * follows time order only when all values share one fixed-width format; a time string that
     * compares greater sorts earlier.
     */
    private Comparator<WorkList> comparator = new Comparator<WorkList>() {
        @Override
        public int compare(WorkList lhs, WorkList rhs) {
            String lhstime = lhs.create_time;
            String rhstime = rhs.create_time;
            // newest first
            if (rhstime.compareTo(lhstime) > 0) {
                return 1;
            } else if (rhstime.compareTo(lhstime) == 0) {
                return 0;
            } else {
                return -1;
            }
        }
    };
    /**
     * Ascending order on a string key: type 2 groups use their pinyin alone, other types use
     * pinyin followed by order_num. setgroupList first gives each type 1 entry the pinyin of the
     * type 2 group named by its company_id, plus that id, so it sorts after that group. Example: a
     * type 2 group with pinyin "abc" and id "12" has key "abc"; a type 1 entry under it with
     * order_num 3 has key "abc123", which sorts right after "abc".
     */
    private Comparator<Group> comparator_company_pin_order = new Comparator<Group>() {
        @Override
        /**
         * 返回负数是当前的比别人小。
         */
        public int compare(Group lhs, Group rhs) {
            String lhsvalue;
            if (lhs.getGroup_type() == 2) {
                lhsvalue = lhs.getPinyin();
            } else {
                lhsvalue = lhs.getPinyin() + lhs.getOrder_num();
            }

            String rhsvalue;
            if (rhs.getGroup_type() == 2) {
                rhsvalue = rhs.getPinyin();
            } else {
                rhsvalue = rhs.getPinyin() + rhs.getOrder_num();
            }

            //将获取的各自拼音的字符拼接之后开始对比，符合返回负数。
            if (rhsvalue.compareTo(lhsvalue) > 0) {
                return -1;
            } else if (rhsvalue.compareTo(lhsvalue) == 0) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    /**
     * Ascending by order_num alone, with ties comparing equal. setgroupList uses it when at most
     * one type 2 group is present.
     */
    private Comparator<Group> comparator_company_order = new Comparator<Group>() {
        @Override
        /**
         * 返回负数是当前的比别人小。
         */
        public int compare(Group lhs, Group rhs) {
            if (rhs.getOrder_num() > lhs.getOrder_num()) {
                return -1;
            } else if (rhs.getOrder_num() == lhs.getOrder_num()) {
                return 0;
            } else {
                return 1;
            }
        }
    };
    /**
     * 1 when the company-customer row exists, otherwise 0. getItemViewType rewrites it for every
     * non-zero position, and onBindViewHolder and the setData methods read it, so binding depends
     * on getItemViewType having run against the current state.
     */
    private int customercount = 0;
    //这里的context有风险
    public LianxirenRecyclerAdapter(Context context, ArrayList<SimpleUser> userList, int list_type, int choiceType) {
        // Derives the section flags from list_type. Only 0 gets the title row, new-friend entry
        // and create-company slot; any non-zero type drops both customer rows; type 4 drops the
        // contacts entry. Example: list_type 2 ends with showcontact true, titlesize 0 and every
        // other section flag off.
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Read once here, so later changes to the stored id are not seen by this adapter.
        myuid = Prefs.getString(mContext, "userId");
        this.userList = userList;
        // Throws ClassCastException when the context is not an Activity.
        mActivity = (Activity) mContext;
        this.list_type = list_type;
        this.choiceType = choiceType;
        if (list_type == 4) {
            showcontact = false;
        } else {
            showcontact = true;
        }
        if (list_type != 0) {
            showCustomerMine = false;
            showCustomerCompany = false;
        }
        if (list_type == 0) {
            shownewfriend = true;
        } else {
            shownewfriend = false;
        }
        if (list_type == 0) {
            isShowCreateCompany = true;
        } else {
            isShowCreateCompany = false;
        }

        guideViewHelper = new com.guideview.GuideViewHelper((Activity) context);

        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each option set shows its own placeholder while loading, for an empty URI and on
        // failure. Each caches in memory and on disk, decodes to RGB_565 (two bytes per pixel) and
        // rounds corners with a radius of 6.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image).showImageForEmptyUri(R.drawable.team_image).showImageOnFail(R.drawable.team_image).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        options_company = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.creat_company).showImageForEmptyUri(R.drawable.creat_company).showImageOnFail(R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
        // Default cap, which setMaxNum can replace with any positive value.
        maxnum = 100;
        if (list_type == 0) {
            titlesize = 1;
        }
    }

    public void setshowcontact(boolean showcontact) {
        this.showcontact = showcontact;
    }

    public void setShownewfriend(boolean shownewfriend) {
        this.shownewfriend = shownewfriend;
    }

    public void setuseFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Click action for group and company rows when list_type is 2.
     */
    public void setgrouplisener(View.OnClickListener lisener) {
        groupclicklistener = lisener;
    }

    /**
     * Click action for the VIEWTYPE_1 entry row, applied in setData_1 in every mode.
     */
    public void setddhylisener(View.OnClickListener lisener) {
        ddhyclicklistener = lisener;
    }

    public void setShowCustomerMine(boolean showCustomerMine) {
        this.showCustomerMine = showCustomerMine;
    }

    public void setHidecomtopline(boolean hidecomtopline) {
        this.hidecomtopline = hidecomtopline;
    }

    public void setmycontactlisener(View.OnClickListener mycontactclicklistener) {
        this.mycontactclicklistener = mycontactclicklistener;
    }

    /**
     * Click action for group, company, user and me rows when list_type is 4.
     */
    public void setseloneclicklistener(View.OnClickListener seloneclicklistener) {
        this.seloneclicklistener = seloneclicklistener;
    }

    /**
     * Any call, even with null, arms the create-company guide. A null argument keeps the listener
     * set earlier.
     */
    public void setGuideViewListener(IGuideViewShowListener guideViewListener) {
        if (guideViewListener != null) {
            this.guideViewListener = guideViewListener;
        }
        isShowGuide = true;

    }

    public void setnewcontactimg(int shownewcontactnum) {
        this.shownewcontactnum = shownewcontactnum;
    }

    public void setuserselList(ArrayList<SimpleUser> userselList) {
        this.userselList = userselList;
    }

    /**
     * Receives a customer row's adapter position, item view and inflated overlay when
     * LianxirenFragment2.guideType asks for that row's guide.
     */
    public void setAutoChangeListener(AutoChanageSelectionListener autoChangeListener) {
        this.autoChanageSelectionListener = autoChangeListener;
    }

    public void setScrollToSelectionListener(ScrollToSelectionListener listener) {
        this.scrollToSelectionListener = listener;
    }

    public void setAddclicklistener(View.OnClickListener lisener) {
        addclicklistener = lisener;
    }

    public void setQrcodelistener(View.OnClickListener lisener) {
        qrcodelistener = lisener;
    }

    public void setSearchlistener(View.OnClickListener lisener) {
        searchlistener = lisener;
    }

    public void setSeledListener(MyChangeSelListener listener) {
        mylistener = listener;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * Passing true reserves position 0 for the me row bound from userme. Passing false leaves
     * mesize as it was. Call this before setgroupList, which reads first_me when deciding the
     * create-company slot.
     */
    public void setFirst_me(boolean first_me, SimpleUser userme) {
        this.first_me = first_me;
        this.userme = userme;
        if (first_me) {
            mesize = 1;
        }
    }

    /**
     * Rebuilds groupList and companies from the mixed list and recomputes the section sizes. A
     * null argument keeps the previous lists and only recomputes sizes and the create-company
     * slot. It does not notify the RecyclerView.
     */
    public void setgroupList(ArrayList<Group> groupList) {
        if (groupList != null) {
            this.groupList = new ArrayList<Group>();
            this.companies = new ArrayList<Group>();
            // Counts type 2 groups. More than one selects the pinyin ordering below.
            int comsize = 0;
            // Reset first so the flag reflects only the new data.
            showCustomerCompany = false;
            for (Group info : groupList) {
                if (info.getGroup_type() == 0) {
                    this.groupList.add(info);
                } else {
                    this.companies.add(info);
                    if (info.getGroup_type() == 2) {
                        comsize++;
                        if (info.getMember_status() == 1) {
                            showCustomerCompany = true;
                        }
                    }
                }
            }
            if (list_type != 0) {
                showCustomerCompany = false;
            }
            // With two or more type 2 groups, type 1 entries are re-keyed under their company's
            // pinyin so the pinyin sort places them after it. Otherwise order_num alone decides.
            if (comsize > 1) {

                for (Group info : companies) {
                    if (info.getGroup_type() == 1) {
                        info.setPinyin(getCompanyPinYin(info.getCompany_id())); //使用拼音排序
                    }
                }
                if (this.companies.size() > 1) {
                    Collections.sort(this.companies, comparator_company_pin_order);
                }
            } else {
                if (this.companies.size() > 1) {
                    Collections.sort(this.companies, comparator_company_order);
                }
            }
        }
        if (this.groupList != null) {
            groupsize = this.groupList.size();
        } else {
            groupsize = 0;
        }
        if (this.companies != null) {
            companysize = this.companies.size();
        } else {
            companysize = 0;
        }
        // The create-company slot needs no companies, no me row, isShowCreateCompany, and the
        // "creatCompany" preference equal to "1" or absent. Example: no companies, first_me false,
        // preference missing, list_type 0 gives companysize 1.
        String creatCompany = Prefs.getString(mActivity, "creatCompany");
        if (creatCompany == null) {
            creatCompany = "1";
        }
        if (companysize == 0 && !first_me) {
            if (creatCompany.equals("1") && isShowCreateCompany) {
                companysize = 1;
            } else {
                companysize = 0;
            }
        }
    }

    /**
     * Returns the pinyin of the type 2 group whose group id equals id, with the id appended, or
     * null when none matches. Type 1 entries use this as their sort prefix.
     */
    private String getCompanyPinYin(String id) {
        if (companies != null && companies.size() > 0) {
            for (Group info : companies) {
                if (info.getGroup_type() != 2) {
                    continue;
                }
                if (info.getGroup_id().equals(id)) {
                    return info.getPinyin() + id;
                }
            }
        }
        return null;
    }

    /**
     * Replaces the group with group_id, or removes it when group is null. group_id must be
     * present; otherwise position ends at the list size and set or remove throws
     * IndexOutOfBoundsException. The caller must notify the adapter afterwards.
     */
    public void setgroupinfo(Group group, String group_id) {
        int position = 0;
        for (Group info : groupList) {
            if (info.getGroup_id().equals(group_id)) {
                break;
            }
            position++;
        }
        if (group == null) {
            groupList.remove(position);
        } else {
            groupList.set(position, group);
        }
        groupsize = groupList.size();
    }

    /**
     * Same lookup and precondition as setgroupinfo, but on companies. companysize becomes the real
     * count, so a reserved create-company slot is not kept here.
     */
    public void setCompanyInfo(Group group, String group_id) {
        int position = 0;
        for (Group info : companies) {
            if (info.getGroup_id().equals(group_id)) {
                break;
            }
            position++;
        }
        if (group == null) {
            companies.remove(position);
        } else {
            companies.set(position, group);
        }
        companysize = companies.size();
    }

    public void setList(ArrayList<SimpleUser> list) {
        userList = list;
    }

    public void setFilterUserId(ArrayList<String> ids) {
        filterUidList = ids;
    }

    public void setfilter_sel_str(String str) {
        this.filter_sel_str = str;
    }

    public void setHavedUserId(ArrayList<String> ids) {
        haved_ids = ids;
    }

    /**
     * Non-positive values are ignored, keeping the previous cap.
     */
    public void setMaxNum(int maxNum) {
        if (maxNum > 0)
            this.maxnum = maxNum;
    }

    public void sethide_noactive(boolean hide_noactive) {
        this.hide_noactive = hide_noactive;
    }

    public void setUnreadcount(int unreadcount) {
        this.unreadcount = unreadcount;
    }

    public void setddexpand(boolean ddexpand) {
        this.ddexpand = ddexpand;
    }

    public void changeddexpand() {
        ddexpand = !ddexpand;
    }

    public boolean getddexpand() {
        return ddexpand;
    }

    /**
     * Inflates one layout per view type and returns null for an unknown type. VIEWTYPE_0 and
     * VIEWTYPE_COMPANY share listitem_group_re but get different holder classes.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEWTYPE_0) {
            View arg1 = mInflater.inflate(R.layout.listitem_group_re, parent, false);
            holder = new ViewHolder0(arg1);
        } else if (viewType == VIEWTYPE_COMPANY) {
            View arg1 = mInflater.inflate(R.layout.listitem_group_re, parent, false);
            holder = new ViewHolder_Company(arg1);
        } else if (viewType == VIEWTYPE_1) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi_n, parent, false);
            holder = new ViewHolder1(arg1);
        } else if (viewType == VIEWTYPE_2) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi, parent, false);
            holder = new ViewHolder2(arg1);
        } else if (viewType == VIEWTYPE_3) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi_c, parent, false);
            holder = new ViewHolder3(arg1);
        } else if (viewType == VIEWTYPE_4) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi_newfriend, parent, false);
            holder = new ViewHolder3(arg1);
        } else if (viewType == VIEWTYPE_5) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi_me, parent, false);
            holder = new ViewHolder5(arg1);
        } else if (viewType == VIEWTYPE_DD) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi_dd, parent, false);
            holder = new ViewHolderDD(arg1);
        } else if (viewType == VIEWTYPE_CUSTOMER_MY) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi_customer_mine, parent, false);
            holder = new ViewHolderCustomer(arg1);
        } else if (viewType == VIEWTYPE_CUSTOMER_COMPANY) {
            View arg1 = mInflater.inflate(R.layout.listitem_lianxi_customer_company, parent, false);
            holder = new ViewHolderCustomerCompany(arg1);
        } else if (viewType == VIEWTYPE_CREATE_COMPANY) {
            View arg1 = mInflater.inflate(R.layout.listitem_creat_company, parent, false);
            holder = new ViewHolder_CreatCom(arg1);
        } else if (viewType == VIEWTYPE_TITLE) {
            View arg1 = mInflater.inflate(R.layout.lianxiren_frag_title, parent, false);
            holder = new ViewHolder_Title(arg1);
        }
        return holder;
    }

    /**
     * Walks the sections top-down, comparing the position with running totals of section sizes;
     * each later test assumes all earlier ones failed. It also writes customercount, which binding
     * reads, and reads the "creatCompany" preference on each call.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0 && first_me) {
            return VIEWTYPE_5;
        } else if (position == 0 && titlesize > 0) {
            return VIEWTYPE_TITLE;
        } else {
            customercount = showCustomerCompany ? 1 : 0;
            String creatCompany = Prefs.getString(mActivity, "creatCompany");
            if (creatCompany == null) {
                creatCompany = "1";
            }
            if (companies == null || companies.size() == 0) {
                // With no companies, the first slot after the title is the create-company row
                // instead of a company.
                if (position == titlesize && creatCompany.equals("1") && isShowCreateCompany) {
                    return VIEWTYPE_CREATE_COMPANY;
                }
            }
            // Company rows. With a title row, no me row and 2 companies, these are positions 1 and
            // 2.
            if (position < companysize  + mesize + titlesize) {
                return VIEWTYPE_COMPANY;
            } else {
                if (showCustomerCompany) {
                    customercount = 1;
                    if (position == companysize + mesize + titlesize) {//客户企业
                        return VIEWTYPE_CUSTOMER_COMPANY;
                    }
                } else {
                    customercount = 0;
                }
                // isfirst is true for group rows. In the class example these are positions 4 to 6,
                // since 2+3+0+1+1 = 7.
                boolean isfirst = position < companysize + groupsize + mesize + customercount + titlesize;
                if (!isfirst) {
                    // The entry row directly follows the groups: position 7 in the class example.
                    if (position == companysize + groupsize + mesize + customercount + titlesize) {
                        return VIEWTYPE_1;
                    }
                    if (ddexpand && position < companysize + groupsize + mesize + customercount + 1 + 0 + titlesize) {
                        return VIEWTYPE_DD;
                    }
                    // mcustomer moves the contacts and new-friend entries down by one when the
                    // my-customer row is present.
                    int mcustomer = 0;
                    if (showCustomerMine) { //个人客户
                        mcustomer = 1;
                        // Position 8 in the class example.
                        if (position == companysize + groupsize + mesize + customercount + 0 + 1 + 0 + titlesize) { //我的客户
                            return VIEWTYPE_CUSTOMER_MY;
                        }
                    }

                    // Contacts at 9 and new friends at 10 in the class example: 2+3+0+1 plus 1 or
                    // 2, plus 1 for mcustomer and 1 for the title.
                    if (showcontact && position == companysize + groupsize + mesize + customercount + 1 + mcustomer + 0 + titlesize) {
                        return VIEWTYPE_3;
                    } else if (shownewfriend && position == companysize + groupsize + mesize + customercount + 2 + mcustomer + 0 + titlesize) {
                        return VIEWTYPE_4;
                    }
                    // Every remaining position is a user row.
                    return VIEWTYPE_2;
                } else {
                    return VIEWTYPE_0;
                }
            }
        }
    }

    /**
     * Holds the title row's add, QR code and search controls, the new-marker image and the
     * container for the new-friend view.
     */
    private static class ViewHolder_Title extends RecyclerView.ViewHolder {
        View addView;
        View qrcode;
        View newimg;
        View searchLay;
        LinearLayout friendTipsLayout;

        public ViewHolder_Title(View view) {
            super(view);
            addView = view.findViewById(R.id.addview);
            qrcode = view.findViewById(R.id.qrcode);
            newimg = view.findViewById(R.id.newimg);
            searchLay = view.findViewById(R.id.search_lay2);
            friendTipsLayout = (LinearLayout) view.findViewById(R.id.new_friend_layout);
        }
    }

    /**
     * Dispatches on the holder class and turns the position into an index in the backing list by
     * subtracting the sections above it. It relies on customercount as last set by
     * getItemViewType.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder0) {
            ViewHolder0 holderOne = (ViewHolder0) holder;
            // Groups start after the me, company, company-customer and title rows: position 4 maps
            // to groupList index 0 in the class example.
            Group groupinfo = groupList.get(position - mesize - companysize - customercount - titlesize);
            setData_0(holderOne, groupinfo, position);
            holder.itemView.setTag(R.id.TAG, groupinfo);
            if (list_type == 0) {
                // The index tag subtracts only the me and title rows, so position 4 gets index 3
                // in the class example.
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (list_type == 2) {
                holder.itemView.setOnClickListener(groupclicklistener);
            } else if (list_type == 3) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(groupchatsellistener);
            } else if (list_type == 4) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(seloneclicklistener);
            }
        } else if (holder instanceof ViewHolder_Company) {
            ViewHolder_Company holderOne = (ViewHolder_Company) holder;
            // Companies start right after the me and title rows, so with a title row position 1
            // maps to index 0.
            Group companyinfo = companies.get(position - mesize - titlesize);
            setData_Company(holderOne, companyinfo, position);
            holder.itemView.setTag(R.id.TAG, companyinfo);
            if (list_type == 0) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(grouphomeclicklistener);
            } else if (list_type == 2) {
                holder.itemView.setOnClickListener(groupclicklistener);
            } else if (list_type == 3) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(groupchatsellistener);
            } else if (list_type == 4) {
                holder.itemView.setTag(R.id.index, position - mesize - titlesize);
                holder.itemView.setOnClickListener(seloneclicklistener);
            }
        } else if (holder instanceof ViewHolder1) {
            ViewHolder1 holderTwo = (ViewHolder1) holder;
            setData_1(holderTwo, position);
            // Remembered for the second guide overlay.
            guideView2 = holderTwo.itemView;

        } else if (holder instanceof ViewHolder2) {
            ViewHolder2 holderThree = (ViewHolder2) holder;
            if (userList != null) {
                SimpleUser userinfo;
                // The subtracted constant counts the fixed rows between groups and users: the
                // entry row, contacts, new friends and my customers. In the class example,
                // position 11 minus 2, 3, 0, 1, 1 and 4 gives userList index 0.
                if (showCustomerMine) {
                    userinfo = userList.get(position - companysize - groupsize - mesize - titlesize - customercount - 0 - 4);
                } else if (shownewfriend) {
                    userinfo = userList.get(position - companysize - groupsize - mesize - titlesize - customercount - 0 - 3);
                } else if (showcontact) {
                    userinfo = userList.get(position - companysize - groupsize - mesize - titlesize - customercount - 0 - 2);
                } else {
                    int extra_size;
                    if (shownewfriend) {
                        extra_size = 2;
                    } else {
                        extra_size = 1;
                    }
                    userinfo = userList.get(position - companysize - groupsize - mesize - titlesize - customercount - 0 - extra_size);
                }
                setData_2(holderThree, userinfo, position);
                holder.itemView.setTag(R.id.TAG, userinfo);
            }
        } else if (holder instanceof ViewHolder3) {
            ViewHolder3 holderFour = (ViewHolder3) holder;
            // Both entry rows share ViewHolder3, so the view type is looked up again to pick the
            // binder.
            int type = getItemViewType(position);
            if (type == VIEWTYPE_3) {
                setData_3(holderFour, position);
            } else if (type == VIEWTYPE_4) {
                setData_4(holderFour, position);
            }
        } else if (holder instanceof ViewHolderDD) {
            // The index is 0 for the row right after the entry row.
            setData_DD((ViewHolderDD) holder, null, position - companysize - groupsize - mesize - titlesize - customercount - 1, position);

        } else if (holder instanceof ViewHolder5) {
            ViewHolder5 holderSix = (ViewHolder5) holder;
            setData_5(holderSix, userme);
            holder.itemView.setTag(R.id.TAG, userme);
        } else if (holder instanceof ViewHolder_CreatCom) {
            ViewHolder_CreatCom holder2 = (ViewHolder_CreatCom) holder;
            setData_CreateCompany(holder2);
            // Starts the create-company guide once, and only after setGuideViewListener has armed
            // it.
            if (!hasShow1 && isShowGuide) {
                //显示企业引导图
                isShowGuide = false;
                hasShow1 = true;
                showGuideView1(holder2.itemView);
            }
        } else if (holder instanceof ViewHolderCustomer) {
            ViewHolderCustomer holderThree = (ViewHolderCustomer) holder;
            holderThree.mycustomer.setText(String.format("客户（%s）", ((DingdingApplication) (DingdingApplication.getmAppContext())).getCurrentUser().getNickname()));
            // The red dot follows a per-user preference keyed by myuid.
            holderThree.msg_bg.setVisibility(Prefs.getBoolean(mContext, "action.udate.log.personal" + myuid) ? View.VISIBLE : View.GONE);
            if (autoChanageSelectionListener != null) {
                // Posted so it runs after this bind returns, and it only acts while guideType is
                // 1. The overlay is inflated against the window's decor view for layout parameters
                // but not attached.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (LianxirenFragment2.guideType == 1) {
                            View overlay = LayoutInflater.from(mContext).inflate(R.layout.guideview_personal, (ViewGroup) mActivity.getWindow()
                                    .getDecorView(), false);

                            autoChanageSelectionListener.autoChange(holder.getAdapterPosition(), holder.itemView, overlay, 1);
                        }
                    }
                });
            }
            // Tapping clears the red-dot preference and redraws before opening the personal
            // customer list in CRMActivity.
            holderThree.list_contact_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCustomerMineRedpoint = false;
                    Prefs.putBoolean(mContext, "action.udate.log.personal" + myuid, false);
                    notifyDataSetChanged();
                    CRMActivity.startAction(mActivity, null,
                            mActivity.getResources().getString(R.string.customer_mine), "1", "2",
                            "person");
                }
            });
        } else if (holder instanceof ViewHolderCustomerCompany) {
            ViewHolderCustomerCompany holderOne = (ViewHolderCustomerCompany) holder;
            holderOne.msg_bg.setVisibility(Prefs.getBoolean(mContext, "action.udate.log.company" + myuid) ? View.VISIBLE : View.GONE);
            // This row always names and opens the first entry of companies after sorting.
            Group companyinfo = companies.get(0);
            holderOne.companycustomer.setText(String.format("客户 （%s）", companyinfo.getNickname()));
            holderOne.list_contact_lay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCustomerCompanyRedpoint = false;
                    Prefs.putBoolean(mContext, "action.udate.log.company" + myuid, false);
                    notifyDataSetChanged();
                    CRMActivity.startAction(mActivity, companies.get(0),
                            mActivity.getResources().getString(R.string.customer_company), "1", "2",
                            "company");
                }
            });
            // Same deferred guide hand-off as the my-customer row, for guideType 2 with the
            // enterprise overlay.
            if (autoChanageSelectionListener != null) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (LianxirenFragment2.guideType == 2) {
                            View overlay = LayoutInflater.from(mContext).inflate(R.layout.guideview_enterprise, (ViewGroup) mActivity.getWindow()
                                    .getDecorView(), false);

                            autoChanageSelectionListener.autoChange(holder.getAdapterPosition(), holder.itemView, overlay, 2);
                        }
                    }
                });
            }
        } else if (holder instanceof ViewHolder_Title) {
            ViewHolder_Title holder2 = (ViewHolder_Title) holder;
            // Any of these listeners may be null, which leaves that control without a click
            // action.
            holder2.addView.setOnClickListener(addclicklistener);
            holder2.qrcode.setOnClickListener(qrcodelistener);
            holder2.searchLay.setOnClickListener(searchlistener);
            // The new marker stays visible until the "action.addcustomer" preference is true.
            holder2.newimg.setVisibility(Prefs.getBoolean(mContext, "action.addcustomer") ? View.GONE : View.VISIBLE);
            // A View can have only one parent, so mNewFriendView is taken out of its former parent
            // before it is added here. removeAllViews also empties that former parent.
            holder2.friendTipsLayout.removeAllViews();
            if (mNewFriendView != null) {
                ViewGroup vg = (ViewGroup) mNewFriendView.getParent();
                if (vg != null) {
                    vg.removeAllViews();
                }
                holder2.friendTipsLayout.addView(mNewFriendView);
            }
        }
    }

    /**
     * Posts the first guide overlay, highlighting the create-company row, and chains
     * showGuideView2 when the overlay is dismissed.
     */
    private void showGuideView1(final View view) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                View overlay = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow()
                        .getDecorView(), false);

                ImageView img_guide = (ImageView) overlay.findViewById(R.id.img_guide);
                img_guide.setImageResource(R.drawable.guide_2);
                com.guideview.style.BottomStyle presenter = new com.guideview.style.BottomStyle(overlay);

                // With groups, the highlight is a full-width rectangle from the row's window
                // position, twice the row height plus BaseUtil.dip2px(mContext, 15) tall. Example:
                // a 150 px row with dip2px giving 45 yields 345 px. Without groups, only the view
                // itself is highlighted.
                if (groupsize > 0) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    HighlightRect options = new HighlightRect();
                    options.x = location[0];
                    options.y = location[1];
                    options.height = view.getHeight() * 2 + BaseUtil.dip2px(mContext, 15);
                    options.width = BaseUtil.getScreenSize((Activity) mContext)[0];
                    new GuideBuilder((Activity) mContext).addHighLight(options, presenter).setShape(HighlightShape.Rectangle)
                            .build().setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {
                            showGuideView2();
                        }

                        @Override
                        public void areaClick(boolean isInBounds) {

                        }
                    }).show();
                } else {
                    new GuideBuilder((Activity) mContext).addHighLight(view, presenter).setShape(HighlightShape.Rectangle)
                            .build().setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {
                            showGuideView2();
                        }

                        @Override
                        public void areaClick(boolean isInBounds) {

                        }
                    }).show();
                }
            }
        });
    }

    /**
     * Highlights a full-width block starting BaseUtil.dip2px(mActivity, 15) below guideView2's top
     * and four times (row height minus that offset) tall. Example: a 150 px row and a 45 px offset
     * give 420 px. Dismissing it calls finishShow on guideViewListener when one is set.
     */
    private void showGuideView2() {
        View overlay = LayoutInflater.from(mContext).inflate(R.layout.guideview, (ViewGroup) ((Activity) mContext).getWindow()
                .getDecorView(), false);

        ImageView img_guide = (ImageView) overlay.findViewById(R.id.img_guide);
        img_guide.setImageResource(R.drawable.guide_3);
        int[] location2 = new int[2];
        guideView2.getLocationInWindow(location2);
        HighlightRect options = new HighlightRect();
        options.x = location2[0];
        options.y = location2[1] + BaseUtil.dip2px(mActivity, 15);
        options.height = (guideView2.getHeight() - BaseUtil.dip2px(mActivity, 15)) * 4;
        options.width = BaseUtil.getScreenSize((Activity) mContext)[0];
        new GuideBuilder((Activity) mContext).addHighLight(options, new com.guideview.style.CenterStyle(overlay, 20)).setShape(HighlightShape.Rectangle)
                .build().setOnGuideListener(new GuideView.OnGuideListener() {
            @Override
            public void dismiss() {
                if (guideViewListener != null) {
                    guideViewListener.finishShow();
                }
            }

            @Override
            public void areaClick(boolean isInBounds) {

            }
        }).show();

    }

    /**
     * Draws a group row. The top separator block shows only on the first group row, and its spacer
     * hides when only the title sits above the groups. On the final group the last-row image
     * replaces the divider. In the class example position 4 is first and 6 (2+3+0+1+1-1) is last.
     */
    private void setData_0(ViewHolder0 holderOne, Group groupinfo, int position) {
        if (position == mesize + companysize + customercount + titlesize) {
            holderOne.topview.setVisibility(View.VISIBLE);
            if (mesize + companysize + customercount == 0) {
                holderOne.topemptyview.setVisibility(View.GONE);
            } else {
                holderOne.topemptyview.setVisibility(View.VISIBLE);
            }
        } else {
            holderOne.topview.setVisibility(View.GONE);
        }
        holderOne.name.setText(groupinfo.getNickname());
        if (position == companysize + groupsize  + mesize + titlesize + customercount - 1) {
            holderOne.lastimg.setVisibility(View.VISIBLE);
            holderOne.lineimg.setVisibility(View.GONE);
        } else {
            holderOne.lastimg.setVisibility(View.GONE);
            holderOne.lineimg.setVisibility(View.VISIBLE);
        }
        // Group avatars use the team placeholder options.
        ImageLoader.getInstance().displayImage(groupinfo.getgroup_avatar(), holderOne.group_avatar, options2, null);
        holderOne.chat_btn.setVisibility(View.GONE);
    }

    /**
     * Draws a company row with its short name when set, else its nickname. Type 2 entries load
     * their avatar image; other types get a generated colour avatar from ShowUserAvatarUtil, keyed
     * on the group id and labelled with the same name choice.
     */
    private void setData_Company(ViewHolder_Company holderOne, Group groupinfo, int position) {
        if (hidecomtopline) {
            holderOne.topview.setVisibility(View.GONE);
        } else {
            // A position equal to mesize + titlesize is the first company row.
            if (position == mesize + titlesize) {
                holderOne.topview.setVisibility(View.VISIBLE);
                if (mesize == 0) {
                    holderOne.topemptyview.setVisibility(View.GONE);
                } else {
                    holderOne.topemptyview.setVisibility(View.VISIBLE);
                }
            } else {
                holderOne.topview.setVisibility(View.GONE);
            }
        }
        if (isNull(groupinfo.getShort_name())) {
            holderOne.name.setText(groupinfo.getNickname());
        } else {
            holderOne.name.setText(groupinfo.getShort_name());
        }
        // Last-image test. With a title row, no me row, 2 companies and customercount 0, position
        // 2 qualifies.
        if (position == companysize + mesize + titlesize + customercount - 1) {
            holderOne.lastimg.setVisibility(View.VISIBLE);
            holderOne.lineimg.setVisibility(View.GONE);
        } else {
            holderOne.lastimg.setVisibility(View.GONE);
            holderOne.lineimg.setVisibility(View.VISIBLE);
        }
        if (groupinfo.getGroup_type() == 2) {
            //如果是企业，使用头像
            holderOne.group_avatar.setVisibility(View.VISIBLE);
            holderOne.color_avatar.setVisibility(View.GONE);
            ImageLoader.getInstance().displayImage(groupinfo.getgroup_avatar(), holderOne.group_avatar, options_company, null);
        } else {
            holderOne.group_avatar.setVisibility(View.INVISIBLE);
            holderOne.color_avatar.setVisibility(View.VISIBLE);
            String company_id = groupinfo.getGroup_id();
            String user_nickName = groupinfo.getShort_name();
            if (isNull(user_nickName)) {
                user_nickName = groupinfo.getNickname();
            }
            ShowUserAvatarUtil.getInstance().setAutoAvatarFromUid(company_id, holderOne.color_img, holderOne.avatar_name, user_nickName, true);
        }
        holderOne.chat_btn.setVisibility(View.GONE);
    }

    /**
     * Holder for the create-company row: the tappable area, its red dot and its image.
     */
    private static class ViewHolder_CreatCom extends RecyclerView.ViewHolder {
        View work_lay;
        View msg_bg;
        ImageView creat_img;

        public ViewHolder_CreatCom(View view) {
            super(view);
            work_lay = view.findViewById(R.id.work_lay);
            msg_bg = view.findViewById(R.id.msg_bg);
            creat_img = (ImageView) view.findViewById(R.id.creat_img);
        }
    }

    /**
     * The red dot stays until the "creatCompanyShow" preference is set, which the click handler
     * does. The holder is stored on work_lay so the click handler can hide the dot at once.
     */
    private void setData_CreateCompany(ViewHolder_CreatCom holderOne) {
        if (!Prefs.getBoolean(mActivity, "creatCompanyShow")) {
            holderOne.msg_bg.setVisibility(View.VISIBLE);
        } else {
            holderOne.msg_bg.setVisibility(View.GONE);
        }
        holderOne.work_lay.setTag(R.id.TAG, holderOne);
        holderOne.work_lay.setOnClickListener(creatcompanyclicklistener);
        holderOne.work_lay.setOnLongClickListener(hidecreatcompanyclicklistener);
    }

    /**
     * Binds the entry row after the groups. Its left bottom line shows only when the contacts
     * entry follows.
     */
    private void setData_1(ViewHolder1 holderTwo, int position) {
        holderTwo.view_emp.setVisibility(View.VISIBLE);
        holderTwo.itemView.setOnClickListener(ddhyclicklistener);
        if (showcontact) {
            holderTwo.bottomline_left.setVisibility(View.VISIBLE);
        } else {
            holderTwo.bottomline_left.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a user row through setDataText, then tags it and picks the click action by list_type.
     */
    private void setData_2(ViewHolder2 holderThree, SimpleUser userinfo, int position) {
        setDataText(holderThree, userinfo, position);
        // The index tag subtracts the new-friend and my-customer rows on top of the sections. In
        // the class example, position 11 is tagged 2 (11-2-3-0-1-1-2), which homeclicklistener
        // passes on as the index extra.
        int plus = 0;
        if (shownewfriend) {
            plus = 1;
        }
        if (showCustomerMine) {
            plus += 1;
        }
        int index = position - companysize - groupsize - mesize - titlesize - customercount - plus;
        holderThree.itemView.setTag(R.id.index, index);
        holderThree.itemView.setTag(R.id.TAG, userinfo);
        if (list_type == 0) {
            holderThree.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holderThree.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holderThree.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holderThree.itemView.setOnClickListener(seloneclicklistener);
        }
    }

    /**
     * Click action used in list_type 4, set through setseloneclicklistener.
     */
    private View.OnClickListener seloneclicklistener;
    /**
     * Opens MultiworkListActivity with the ArrayList stored as the clicked view's plain tag.
     */
    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList worklist = (ArrayList) v.getTag();
            Intent intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist", worklist);
            mContext.startActivity(intent);
        }
    };

    /**
     * Binds the new-friend entry. The badge is hidden at 0, shows the number up to 99, and shows
     * "99+" with another background above that; for example 7 shows "7" and 150 shows "99+". A tap
     * opens MyNewFriendActivity.
     */
    private void setData_4(ViewHolder3 holderFour, int position) {
        if (unreadcount > 0) {
            holderFour.newcontactnum.setVisibility(View.VISIBLE);
            if (unreadcount > 99) {
                holderFour.newcontactnum.setText("99+");
                holderFour.newcontactnum.setBackgroundResource(R.drawable.msgbackground3);
            } else {
                holderFour.newcontactnum.setText(String.valueOf(unreadcount));
                holderFour.newcontactnum.setBackgroundResource(R.drawable.msgbackground2);
            }
        } else {
            holderFour.newcontactnum.setVisibility(View.GONE);
        }
        holderFour.list_contact_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent friendIntent = new Intent(mContext, MyNewFriendActivity.class);
                mContext.startActivity(friendIntent);
            }
        });
    }

    /**
     * Binds the contacts entry: the caller's listener wins over the default one, and the badge
     * shows shownewcontactnum only when it is positive. The left bottom line is hidden when no
     * new-friend entry follows, and this method never makes it visible again.
     */
    private void setData_3(ViewHolder3 holderFour, int position) {
        if (mycontactclicklistener != null) {
            holderFour.list_contact_lay.setOnClickListener(mycontactclicklistener);
        } else {
            holderFour.list_contact_lay.setOnClickListener(mycontactconclicklistener);
        }
        if (shownewcontactnum > 0) {
            holderFour.newcontactnum.setText("新好友 " + shownewcontactnum);
            holderFour.newcontactnum.setVisibility(View.VISIBLE);
        } else {
            holderFour.newcontactnum.setVisibility(View.GONE);
        }
        if (!shownewfriend) {
            holderFour.bottomline_left.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the parts of a user row shared by all modes: display name, spacer above the first
     * user, last-row image, activation state, avatar, and the per-mode buttons or selection icon.
     */
    private void setDataText(ViewHolder2 holderThree, SimpleUser userinfo, int position) {
        String nickname = userinfo.getNickname();
        String uname = userinfo.getNickname();
        String uid = userinfo.getClient_id();
        // The first NoteName matching the client id supplies the shown name.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName note_name : note_names) {
                if (note_name.getuid().equals(uid)) {
                    uname = note_name.getnote_name();
                    break;
                }
            }
        }
        holderThree.name.setText(uname);

        // view_emp marks the first user row, found by adding the fixed entry rows to the section
        // sizes. In the class example this is 2+3+0+1+1+2+1+1 = 11.
        if (showcontact) {
            int index = companysize + groupsize + mesize + titlesize + customercount + 2;
            if (shownewfriend) {
                index = index + 1;
            }
            if (showCustomerMine) {
                index += 1;
            }
            if (position == index) {
                holderThree.view_emp.setVisibility(View.VISIBLE);
            } else {
                holderThree.view_emp.setVisibility(View.GONE);
            }
        } else {
            int index = companysize + groupsize + mesize + titlesize + customercount + 1;
            if (shownewfriend) {
                index = index + 1;
            }
            if (showCustomerMine) {
                index += 1;
            }
            if (position == index) {
                holderThree.view_emp.setVisibility(View.VISIBLE);
            } else {
                holderThree.view_emp.setVisibility(View.GONE);
            }
        }

        // Only the last row of the whole list shows lastimg instead of the divider.
        if (position == getGroupCount() - 1) {
            holderThree.lastimg.setVisibility(View.VISIBLE);
            holderThree.lineimg.setVisibility(View.GONE);
        } else {
            holderThree.lastimg.setVisibility(View.GONE);
            holderThree.lineimg.setVisibility(View.VISIBLE);
        }
        boolean noactive = false;
        String usercode = userinfo.getusercode();
        int is_activated = userinfo.getis_activated();
        // Users without a usercode, or with is_activated 0, lose the chat button and show the
        // inactive label.
        if (isNull(usercode) || is_activated == 0) {
            holderThree.chat_btn.setVisibility(View.GONE);
            noactive = true;
        } else {
            holderThree.chat_btn.setVisibility(View.VISIBLE);
            noactive = false;
        }
        // The plain tag keeps the avatar URL and the R.id.TAG tag keeps the user.
        holderThree.avator.setTag(userinfo.getAvatar());
        holderThree.avator.setTag(R.id.TAG, userinfo);
        if (noactive) {
            holderThree.noactive.setVisibility(View.VISIBLE);
        } else {
            holderThree.noactive.setVisibility(View.GONE);
        }
        if (!isNull(userinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holderThree.avator, options, null);
            holderThree.avator.setVisibility(View.VISIBLE);
            holderThree.color_avatar.setVisibility(View.GONE);
        } else {
            holderThree.avator.setVisibility(View.INVISIBLE);
            holderThree.color_avatar.setVisibility(View.VISIBLE);
            if (isNull(usercode)) {
                usercode = userinfo.getmobile();
            }
            if (isNull(usercode)) {
                usercode = userinfo.getClient_id();
            }
            // The avatar color comes from the last character of usercode, falling back to mobile
            // and then to client id. For example, a value ending in "4" selects bg_oval_4. A
            // non-digit last character picks no colour, and an empty value fails the charAt call.
            switch (Character.digit(usercode.charAt(usercode.length() - 1), 10)) {
                case 0:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holderThree.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }
            // The initials are the last two characters of the nickname, or of the mobile when the
            // nickname is null and the mobile is longer than two characters; for example "abcd"
            // shows "cd". Otherwise the text stays empty.
            String name = "";
            if (nickname != null) {
                name = nickname;
                int len = nickname.length();
                if (len > 2) {
                    name = nickname.substring(len - 2);
                }
            } else {
                if (userinfo.getmobile() != null && userinfo.getmobile().length() > 2) {
                    name = userinfo.getmobile().substring(userinfo.getmobile().length() - 2);
                }
            }
            holderThree.avatar_name.setText(name);
        }
        // Only list_type 0 wires the call and chat buttons. Other modes hide that block, and
        // list_type 2 shows the selection state instead.
        if (list_type == 0) {
            holderThree.call_btn.setTag(userinfo);
            holderThree.call_btn.setOnClickListener(callclicklistener);
            holderThree.chat_btn.setTag(R.id.TAG, userinfo);
            holderThree.chat_btn.setOnClickListener(chatclicklistener);
        } else if (list_type == 1) {
            holderThree.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 2) {
            holderThree.callandmsglay.setVisibility(View.GONE);
            if (choiceType == 1) {
                holderThree.sel_img.setVisibility(View.GONE);
            } else {
                holderThree.sel_img.setVisibility(View.VISIBLE);
            }
            // Here the selection is matched by client id only.
            String uuid = userinfo.getClient_id();
            boolean hassel = false;
            for (SimpleUser user : userselList) {
                String useruuid = user.getClient_id();
                if (uuid.equals(useruuid)) {
                    hassel = true;
                    break;
                }
            }
            boolean isHave = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String id : haved_ids) {
                    if (uuid.equals(id)) {
                        isHave = true;
                        break;
                    }
                }
            }
            // Already-added ids take precedence over the current selection when choosing the icon.
            if (isHave) {
                holderThree.sel_img.setImageResource(R.drawable.sel_have_new);
            } else {
                if (hassel) {
                    holderThree.sel_img.setImageResource(R.drawable.sel_yes_new);
                } else {
                    holderThree.sel_img.setImageResource(R.drawable.sel_no_new);
                }
            }
        } else if (list_type == 3) {
            holderThree.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 4) {
            holderThree.callandmsglay.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 for every position.
     */
    private int getRealChildrenCount(int position) {
        int ret = 0;
        return ret;
    }

    /**
     * Holder for the listitem_lianxi_dd row, with the same member fields as ViewHolder2 except the
     * spacer.
     */
    private static class ViewHolderDD extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avator;
        ImageButton call_btn;
        ImageView sel_img;
        TextView noactive;
        LinearLayout callandmsglay;
        ImageButton chat_btn;
        ImageView lineimg;
        ImageView lastimg;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolderDD(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            avator = (ImageView) view.findViewById(R.id.list_member_img);
            call_btn = (ImageButton) view.findViewById(R.id.call_btn);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            noactive = (TextView) view.findViewById(R.id.list_member_noactive);
            callandmsglay = (LinearLayout) view.findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Opens CreateCompany1Activity, using request code 10 when no fragment is attached. It then
     * hides the row's red dot and records "creatCompanyShow" so later binds keep it hidden; the
     * holder comes from the R.id.TAG tag set in setData_CreateCompany.
     */
    private View.OnClickListener creatcompanyclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, CreateCompany1Activity.class);
            if (fragment != null) {
                fragment.startActivity(intent);
            } else {
                mActivity.startActivityForResult(intent, 10);
            }
            ViewHolder_CreatCom holder = (ViewHolder_CreatCom) v.getTag(R.id.TAG);
            holder.msg_bg.setVisibility(View.GONE);
            Prefs.putBoolean(mActivity, "creatCompanyShow", true);
        }
    };

    /**
     * A long press opens a one-item dialog. Its item stores "0" under "creatCompany", which
     * getItemViewType and setgroupList read, sets companysize to 0 and redraws, removing the
     * create-company row. Returning true consumes the long press, so no click follows it.
     */
    private View.OnLongClickListener hidecreatcompanyclicklistener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            dlg = new AlertDialog.Builder(mActivity, R.style.defdialog).create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            Window window = dlg.getWindow();
            window.setWindowAnimations(R.style.dialog_style);
            window.setContentView(R.layout.dialog_list1);
            TextView item1 = (TextView) window.findViewById(R.id.item1);
            item1.setText("隐藏创建入口");
            item1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                    dlg = null;
                    Prefs.putString(mActivity, "creatCompany", "0");
                    companysize = 0;
                    notifyDataSetChanged();
                }
            });
            return true;
        }
    };

    /**
     * Holder for the company-customer row, including its title text and red dot.
     */
    private static class ViewHolderCustomerCompany extends RecyclerView.ViewHolder {
        View list_contact_lay;
        TextView newcontactnum;
        TextView companycustomer;
        View msg_bg;
        ImageView bottomline_left;

        public ViewHolderCustomerCompany(View view) {
            super(view);
            list_contact_lay = view.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) view.findViewById(R.id.newcontactnum);
            companycustomer = (TextView) view.findViewById(R.id.company_customer);
            msg_bg = view.findViewById(R.id.msg_bg);
            bottomline_left = (ImageView) view.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Holder for the my-customer row, including its title text and red dot.
     */
    private static class ViewHolderCustomer extends RecyclerView.ViewHolder {
        View list_contact_lay;
        TextView newcontactnum;
        TextView mycustomer;
        View msg_bg;
        ImageView bottomline_left;

        public ViewHolderCustomer(View view) {
            super(view);
            list_contact_lay = view.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) view.findViewById(R.id.newcontactnum);
            mycustomer = (TextView) view.findViewById(R.id.minie_customer);
            msg_bg = view.findViewById(R.id.msg_bg);
            bottomline_left = (ImageView) view.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Same tagging and click choice as setData_2, with the index supplied by the caller.
     */
    private void setData_DD(ViewHolderDD holderFive, SimpleUser userinfo, int index, int position) {
        setDataText_DD(holderFive, userinfo, index, position);
        holderFive.itemView.setTag(R.id.index, index);
        holderFive.itemView.setTag(R.id.TAG, userinfo);
        if (list_type == 0) {
            holderFive.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holderFive.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holderFive.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holderFive.itemView.setOnClickListener(seloneclicklistener);
        }
    }

    /**
     * Like setDataText, but it prefers the user's own note_nickname, hides both call and chat for
     * inactive users, and picks the last-row image by comparing index with getRealChildrenCount.
     */
    private void setDataText_DD(ViewHolderDD holderFive, SimpleUser userinfo, int index, int position) {
        String nickname = userinfo.getnote_nickname();
        if (isNull(nickname)) {
            nickname = userinfo.getNickname();
        }
        holderFive.name.setText(nickname);
        boolean noactive = false;
        // getRealChildrenCount returns 0, so lastimg shows only when index is -1.
        int cpos = getRealChildrenCount(position);
        if (index == cpos - 1) {
            holderFive.lastimg.setVisibility(View.VISIBLE);
            holderFive.lineimg.setVisibility(View.GONE);
        } else {
            holderFive.lastimg.setVisibility(View.GONE);
            holderFive.lineimg.setVisibility(View.VISIBLE);
        }
        String usercode = userinfo.getusercode();
        int is_activated = userinfo.getis_activated();
        if (isNull(usercode) || is_activated == 0) {
            holderFive.chat_btn.setVisibility(View.GONE);
            holderFive.call_btn.setVisibility(View.GONE);
            noactive = true;
        } else {
            holderFive.chat_btn.setVisibility(View.VISIBLE);
            holderFive.call_btn.setVisibility(View.VISIBLE);
            noactive = false;
        }
        holderFive.avator.setTag(userinfo.getAvatar());
        if (noactive) {
            holderFive.noactive.setVisibility(View.VISIBLE);
        } else {
            holderFive.noactive.setVisibility(View.GONE);
        }
        if (!isNull(userinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holderFive.avator, options, null);
            holderFive.avator.setVisibility(View.VISIBLE);
            holderFive.color_avatar.setVisibility(View.GONE);
        } else {
            holderFive.avator.setVisibility(View.INVISIBLE);
            holderFive.color_avatar.setVisibility(View.VISIBLE);
            if (isNull(usercode)) {
                usercode = userinfo.getmobile();
            }
            if (isNull(usercode)) {
                usercode = userinfo.getClient_id();
            }
            // Same last-digit colour choice as setDataText.
            switch (Character.digit(usercode.charAt(usercode.length() - 1), 10)) {
                case 0:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holderFive.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }
            // The initials are the last two characters of the chosen name.
            String s = nickname;
            int length = s.length();
            if (length > 2) {
                s = s.substring(length - 2);
            }
            holderFive.avatar_name.setText(s);
        }
        if (list_type == 0) {
            holderFive.call_btn.setTag(userinfo);
            holderFive.call_btn.setOnClickListener(callclicklistener);
            holderFive.chat_btn.setTag(R.id.TAG, userinfo);
            holderFive.chat_btn.setOnClickListener(chatclicklistener);
        } else if (list_type == 1) {
            holderFive.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 2) {
            holderFive.callandmsglay.setVisibility(View.GONE);
            // Unlike setDataText, choiceType is not consulted, so the icon shows in every
            // list_type 2 row of this kind.
            holderFive.sel_img.setVisibility(View.VISIBLE);
            String uuid = userinfo.getClient_id();
            boolean hassel = false;
            for (SimpleUser user : userselList) {
                String useruuid = user.getClient_id();
                if (uuid.equals(useruuid)) {
                    hassel = true;
                    break;
                }
            }
            boolean isHave = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String id : haved_ids) {
                    if (uuid.equals(id)) {
                        isHave = true;
                        break;
                    }
                }
            }
            if (isHave) {
                holderFive.sel_img.setImageResource(R.drawable.sel_have_new);
            } else {
                if (hassel) {
                    holderFive.sel_img.setImageResource(R.drawable.sel_yes_new);
                } else {
                    holderFive.sel_img.setImageResource(R.drawable.sel_no_new);
                }
            }
        } else if (list_type == 3) {
            holderFive.callandmsglay.setVisibility(View.GONE);
        } else if (list_type == 4) {
            holderFive.callandmsglay.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the me row: a fixed label, an avatar with the same colour fallback, the selection icon
     * in list_type 2, and the click action by list_type. The initials come from userme's nickname,
     * so userme must be set.
     */
    private void setData_5(ViewHolder5 holderSix, SimpleUser userinfo) {
        String nickname = userme.getNickname();
        holderSix.name.setText("我");
        String usercode = userinfo.getusercode();
        userinfo.getis_activated();
        holderSix.avator.setTag(userinfo.getAvatar());
        holderSix.avator.setTag(R.id.TAG, userinfo);
        if (!isNull(userinfo.getAvatar())) {
            ImageLoader.getInstance().displayImage(userinfo.getAvatar(), holderSix.avator, options, null);
            holderSix.avator.setVisibility(View.VISIBLE);
            holderSix.color_avatar.setVisibility(View.GONE);
        } else {
            holderSix.avator.setVisibility(View.INVISIBLE);
            holderSix.color_avatar.setVisibility(View.VISIBLE);
            if (isNull(usercode)) {
                usercode = userinfo.getmobile();
            }
            if (isNull(usercode)) {
                usercode = userinfo.getClient_id();
            }
            switch (Character.digit(usercode.charAt(usercode.length() - 1), 10)) {
                case 0:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_0);
                    break;
                case 1:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_1);
                    break;
                case 2:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_2);
                    break;
                case 3:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_3);
                    break;
                case 4:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_4);
                    break;
                case 5:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_5);
                    break;
                case 6:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_6);
                    break;
                case 7:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_7);
                    break;
                case 8:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_8);
                    break;
                case 9:
                    holderSix.color_img.setImageResource(R.drawable.bg_oval_9);
                    break;
                default:
                    break;
            }
            int length = nickname.length();
            if (length > 2) {
                nickname = nickname.substring(length - 2);
            }
            holderSix.avatar_name.setText(nickname);
        }
        if (list_type == 2) {
            holderSix.sel_img.setVisibility(View.VISIBLE);
            String uuid = userinfo.getClient_id();
            boolean hassel = false;
            for (SimpleUser user : userselList) {
                String useruuid = user.getClient_id();
                if (uuid.equals(useruuid)) {
                    hassel = true;
                    break;
                }
            }
            boolean isHave = false;
            if (haved_ids != null && haved_ids.size() > 0) {
                for (String id : haved_ids) {
                    if (uuid.equals(id)) {
                        isHave = true;
                        break;
                    }
                }
            }
            if (isHave) {
                holderSix.sel_img.setImageResource(R.drawable.sel_have_new);
            } else {
                if (hassel) {
                    holderSix.sel_img.setImageResource(R.drawable.sel_yes_new);
                } else {
                    holderSix.sel_img.setImageResource(R.drawable.sel_no_new);
                }
            }
        }
        if (list_type == 0) {
            holderSix.itemView.setOnClickListener(homeclicklistener);
        } else if (list_type == 2) {
            holderSix.itemView.setOnClickListener(mulsellistener);
        } else if (list_type == 3) {
            holderSix.itemView.setOnClickListener(chatclicklistener);
        } else if (list_type == 4) {
            holderSix.itemView.setOnClickListener(seloneclicklistener);
        }
    }

    /**
     * Holder for group rows in listitem_group_re.
     */
    private static class ViewHolder0 extends RecyclerView.ViewHolder {
        TextView name;
        ImageView group_avatar;
        ImageView lineimg;
        ImageView lastimg;
        ImageButton chat_btn;
        ImageView sel_img;
        View topview;
        View topemptyview;

        public ViewHolder0(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);
            chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            topview = view.findViewById(R.id.topview);
            topemptyview = view.findViewById(R.id.topemptyview);
        }
    }

    /**
     * Same layout as ViewHolder0, plus the generated colour avatar views used for non-type-2
     * entries.
     */
    private static class ViewHolder_Company extends RecyclerView.ViewHolder {
        TextView name;
        ImageView group_avatar;
        ImageView lineimg;
        ImageView lastimg;
        ImageButton chat_btn;
        ImageView sel_img;
        View topview;
        View topemptyview;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder_Company(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);
            chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            topview = view.findViewById(R.id.topview);
            topemptyview = view.findViewById(R.id.topemptyview);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Holder for the entry row after the groups: spacer, arrow and two bottom lines.
     */
    private static class ViewHolder1 extends RecyclerView.ViewHolder {
        View view_emp;
        ImageView right_arrow;
        View bottomline;
        View bottomline_left;

        public ViewHolder1(View view) {
            super(view);
            view_emp = view.findViewById(R.id.view_emp);
            right_arrow = (ImageView) view.findViewById(R.id.right_arrow);
            bottomline = view.findViewById(R.id.bottomline);
            bottomline_left = view.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Holder for user rows in listitem_lianxi: name, photo or generated colour avatar, inactive
     * label, call and chat block, selection icon, dividers, and the spacer shown above the first
     * user.
     */
    class ViewHolder2 extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avator;
        ImageButton call_btn;
        ImageView sel_img;
        View view_emp;
        TextView noactive;
        LinearLayout callandmsglay;
        ImageButton chat_btn;
        ImageView lineimg;
        ImageView lastimg;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder2(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            avator = (ImageView) view.findViewById(R.id.list_member_img);
            call_btn = (ImageButton) view.findViewById(R.id.call_btn);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            view_emp = view.findViewById(R.id.view_emp);
            noactive = (TextView) view.findViewById(R.id.list_member_noactive);
            callandmsglay = (LinearLayout) view.findViewById(R.id.callandmsglay);
            chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
            lineimg = (ImageView) view.findViewById(R.id.lineimg);
            lastimg = (ImageView) view.findViewById(R.id.lastimg);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Holder for the me row: name, avatar views and selection icon.
     */
    private static class ViewHolder5 extends RecyclerView.ViewHolder {
        TextView name;
        ImageView avator;
        ImageView sel_img;
        View color_avatar;
        ImageView color_img;
        TextView avatar_name;

        public ViewHolder5(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.list_member_name);
            avator = (ImageView) view.findViewById(R.id.list_member_img);
            sel_img = (ImageView) view.findViewById(R.id.sel_img);
            color_avatar = view.findViewById(R.id.color_avatar);
            color_img = (ImageView) view.findViewById(R.id.color_img);
            avatar_name = (TextView) view.findViewById(R.id.avatar_name);
        }
    }

    /**
     * Shared by the contacts and new-friend entries, which inflate different layouts but expose
     * the same three views.
     */
    private static class ViewHolder3 extends RecyclerView.ViewHolder {
        View list_contact_lay;
        TextView newcontactnum;
        ImageView bottomline_left;

        public ViewHolder3(View view) {
            super(view);
            list_contact_lay = view.findViewById(R.id.list_contact_lay);
            newcontactnum = (TextView) view.findViewById(R.id.newcontactnum);
            bottomline_left = (ImageView) view.findViewById(R.id.bottomline_left);
        }
    }

    /**
     * Sum of every section: users, companies (including a reserved create-company slot), groups,
     * the entry row (the constant 1), the me and title rows, and one row for each optional entry.
     * In the class example 5+2+3+1+0+1+1+1+1+1 = 16.
     */
    @Override
    public int getItemCount() {
        int size = 0;
        if (userList == null) {
            size = companysize + groupsize + 1 + mesize + titlesize;
        } else {
            size = userList.size() + companysize + groupsize + 1 + mesize + titlesize;
        }
        if (showcontact) {
            size += 1;
        }
        if (shownewfriend) {
            size += 1;
        }
        if (showCustomerCompany) {
            size += 1;
        }
        if (showCustomerMine) {
            size += 1;
        }
        return size;
    }

    /**
     * Computes the same total as getItemCount. setDataText uses it to find the final row.
     */
    public int getGroupCount() {
        int size = 0;
        if (userList == null) {
            size = companysize + groupsize + 1 + mesize + titlesize;
        } else {
            size = userList.size() + companysize + groupsize + 1 + mesize + titlesize;
        }
        if (showcontact) {
            size += 1;
        }
        if (shownewfriend) {
            size += 1;
        }
        if (showCustomerCompany) {
            size += 1;
        }
        if (showCustomerMine) {
            size += 1;
        }
        return size;
    }

    /**
     * True for null or the empty string only, so whitespace counts as a value.
     */
    protected boolean isNull(String str) {
        return (null == str || "".equals(str));
    }

    /**
     * Callback through which scrollToShowGuideView asks the host to scroll to a position.
     */
    public static interface ScrollToSelectionListener {

        public void setSection(int section);
    }

    //设置是否显示公司客户
    public void setShowCustomerCompany(boolean showCustomerCompany) {
        this.showCustomerCompany = showCustomerCompany;
    }

    public void setShowCreateCompany(boolean show) {
        this.isShowCreateCompany = show;
    }

    /**
     * Redraws at once so the title row picks up the new view.
     */
    public void setNewFriendView(View view) {
        mNewFriendView = view;
        notifyDataSetChanged();
    }

    /**
     * Asks the host to scroll to a customer row. For guideType 2, with company customers shown,
     * the value is companysize + mesize. For guideType 1, with my customers shown, it is
     * companysize twice plus groupsize, mesize, customercount and 1. Nothing happens without a
     * listener or when the matching row is hidden.
     */
    public void scrollToShowGuideView() {
        if (LianxirenFragment2.guideType == 2) {
            if (showCustomerCompany) {
                int section = companysize + mesize;
                if (scrollToSelectionListener != null) {
                    scrollToSelectionListener.setSection(section);
                }
            }
        } else if (LianxirenFragment2.guideType == 1) {
            if (showCustomerMine) {
                int section = companysize + companysize + groupsize + mesize + customercount + 1;
                if (scrollToSelectionListener != null) {
                    scrollToSelectionListener.setSection(section);
                }
            }

        }
    }
}

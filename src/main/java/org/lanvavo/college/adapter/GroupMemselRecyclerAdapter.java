/*
 * Binds a RecyclerView that shows one optional group header row followed by user rows, for picking
 * group members. getItemViewType compares each position with groupsize. Positions below it use the
 * header layout, and every user row reads userList at position minus groupsize. User rows show a
 * note name if one is set, attribute text, either an avatar image or coloured initials, and a
 * selection icon worked out from userselList and haved_ids. With list_type 2, tapping a user row
 * adds it to or removes it from the shared userselList, updates the fragment's select-all label
 * and notifies the listener; with other types the tap opens a private chat. setSeledList must be
 * called before any user row binds, because binding loops over userselList without a null check.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.fragment.GroupMemSelFragment;
import org.lanvavo.college.interface2.MyChangeSelListener;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

public class GroupMemselRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
 
	/**
	 * VIEWTYPE_0 marks header rows, at positions below groupsize; VIEWTYPE_1 marks user rows.
	 */
	private final static int VIEWTYPE_0 = 0;
	private final static int VIEWTYPE_1 = 1;
    private LayoutInflater mInflater;
    protected Context mContext;
    /**
     * Compared with the selection size after each toggle, to switch the fragment's right label
     * between 全选 and 取消全选.
     */
    int allUserSize;
    private ArrayList<SimpleUser> userList;
    DisplayImageOptions options;
    DisplayImageOptions options2;
    /**
     * Set through setmyuserid and checked only when creat_team is on; myuid comes from prefs and
     * is checked only among filtered ids.
     */
    private String myuserid;
    private String myuid;
	GroupMemSelFragment fragment;
	private MyChangeSelListener mylistener;
	private ArrayList<NoteName> note_names;
    /**
     * Selection cap, 100 unless setMaxNum gives a positive value; haved_ids count toward it along
     * with userselList.
     */
    private int maxnum;

    /**
     * Number of header rows before the users: 1 by default, 0 when list_type is 2. With a header,
     * position 3 maps to userList index 2.
     */
    private int groupsize = 1;
	private int size ;
    private Group group;
	/**
	 * 2 makes taps toggle selection and drops the header; 3 and the other values keep the
	 * chat-on-tap listener.
	 */
	private int list_type = 0;
	private ArrayList<SimpleUser> userselList;//已选联系人
    /**
     * Ids that are already members: they get the sel_have_new icon, taps on them are ignored, and
     * they count toward maxnum.
     */
    private ArrayList<String> haved_ids;

	/**
	 * 1 hides the selection icon on user rows.
	 */
	private int choiceType = 0;
	/**
	 * When true, a tap on the row whose id equals myuserid does nothing, so the user's own entry
	 * stays as it is.
	 */
	private boolean creat_team = false;
	//是否隐藏未激活用户
	private boolean hide_noactive = false;
	//多选用户时，传过来的不能再选的用户id
	private ArrayList<String> filterUidList;
    /**
     * Toast text for a tap on a filtered id other than one's own; no toast when it is null or
     * empty.
     */
    private String filter_sel_str;
    private XtomListView mListView;

    public void setAllUserSize(int allUserSize) {
        this.allUserSize = allUserSize;
    }

    public void setfilterUserid(ArrayList<String> filteruserids)
	{
		this.filterUidList = filteruserids;
	}
    public void setfilter_sel_str(String filter_sel_str)
	{
		this.filter_sel_str = filter_sel_str;
	}
    public void setHavedUserId(ArrayList<String> haved_ids)
    {
        this.haved_ids = haved_ids;
    }

    public void sethide_noactive(boolean hide_noactive)
	{
		this.hide_noactive = hide_noactive;
	}

    /**
     * Only swaps the list and recomputes size; no notify call is made here, so the caller must
     * refresh the view.
     */
    public void setList(ArrayList<SimpleUser> userList) {
        this.userList = userList;
        if(userList == null){
			size = 0;
		}else{
			size = userList.size();
		}
    }
    /**
     *已选中的联系人
     */
    public void setSeledList(ArrayList<SimpleUser> userselList) {
        this.userselList = userselList;
    }
	/**
	 * 已选改变的监听器
	 */
	public void setSeledListener(MyChangeSelListener listener) {
		this.mylistener = listener;
	}
	public void setmyuserid(String myuid) {
		this.myuserid = myuid;
	}
	public void setcreat_team(boolean creat_team) {
		this.creat_team = creat_team;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}

    /**
     * 设置选择的上限
     */
    public void setMaxNum(int num) {

        // Zero or negative values are ignored, so the previous cap stays.
        if (num > 0) {
            maxnum = num;
        }
    }

    public GroupMemselRecyclerAdapter(GroupMemSelFragment fragment, ArrayList<SimpleUser> userList,
            Group group, int list_type, int choiceType) {
		this.fragment = fragment;
		// The context comes from the fragment's activity, so the fragment must be attached when
		// the adapter is built.
		mContext = fragment.getActivity();

        mInflater = LayoutInflater.from(mContext);
		this.userList = userList;
        this.group = group;
		this.list_type = list_type;
		this.choiceType = choiceType;
		if(this.list_type == 2){
			groupsize = 0;
		}
		if(userList == null){
			size = 0;
		}else{
			size = userList.size();
		}
		myuid = Prefs.getString(mContext, "userId");
        // Avatar options: headtest shows while loading, for an empty URI and on failure, with 6px
        // rounded corners; RGB_565 takes 2 bytes per pixel instead of ARGB_8888's 4. options2
        // below does the same for the group image, using team_image.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.headtest)
                .showImageForEmptyUri(R.drawable.headtest)
                .showImageOnFail(R.drawable.headtest)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();

        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.team_image)
                .showImageForEmptyUri(R.drawable.team_image)
                .showImageOnFail(R.drawable.team_image)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(6))
                .build();
        maxnum = 100;
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        // Only the two known types are inflated; any other type leaves the holder null.
        if (viewType == VIEWTYPE_0) {
			view = mInflater.inflate(R.layout.listitem_group, viewGroup, false);
			holder = new ViewHolder0(view);
		} else if (viewType == VIEWTYPE_1) {
			view = mInflater.inflate(R.layout.listitem_lianxi_group, viewGroup, false);
			holder = new ViewHolder1(view);
		}
        return holder;
    }
    @Override
    public int getItemViewType(int position) {
		// With groupsize 1, position 0 is the header and every later position is a user; with
		// groupsize 0, all positions are users.
		boolean isgroup = (position < groupsize ? true : false);
        int type = VIEWTYPE_1;
		if (isgroup) {
			type = VIEWTYPE_0;
		}
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ViewHolder0)
            {
                ViewHolder0 holder0 = (ViewHolder0) holder;
                setData_0(holder0,group, position);
                // The header's tag holds the Group that groupchatlistener reads at tap time.
                holder.itemView.setTag(R.id.TAG, group);
                holder.itemView.setTag(R.id.index, position);
                holder.itemView.setOnClickListener(groupchatlistener);
            }
            else if(holder instanceof ViewHolder1)
            {
                ViewHolder1 holder2 = (ViewHolder1) holder;
                SimpleUser user = userList.get(position - groupsize);

                setData_2(holder2, user, position);
                // The user is tagged on every bind, so a recycled view's click listener reads the
                // user now shown in the row, not an earlier one.
                holder.itemView.setTag(R.id.TAG, user);
            }
    }

    /**
     * The header always shows lastimg, hides the divider and chat button, and loads the group
     * avatar through options2.
     */
    private void setData_0(ViewHolder0 holder0, Group group, int position) {


        holder0.name.setText(group.getNickname());
        holder0.lastimg.setVisibility(View.VISIBLE);
        holder0.lineimg.setVisibility(View.GONE);

        ImageLoader.getInstance().displayImage(group.getgroup_avatar(), holder0.group_avatar, options2, null);

        holder0.chat_btn.setVisibility(View.GONE);
    }
    /**
     * 通讯录里的各个用户
     */
    private void setData_2(final ViewHolder1 holder, final SimpleUser user, final int position)
    {
        setDataText(holder, user, position);

        final int tempindex = position - groupsize;
        holder.itemView.setTag(R.id.index, tempindex);
        // The chat listener is the default; list_type 2 replaces it with mulsellistener, and
        // list_type 3 sets the same chat listener again.
        holder.itemView.setOnClickListener(chatclicklistener);
        if (list_type != 0) {
            if(list_type == 2)
            {
                holder.itemView.setOnClickListener(mulsellistener);
            }
            else if(list_type == 3)
            {
                holder.itemView.setOnClickListener(chatclicklistener);
            }
        }
    }

    private void setDataText(ViewHolder1 holder, SimpleUser user, int position) {

        String nick_name = user.getNickname();

        // The first NoteName whose uid matches the client id replaces the shown name. It is
        // written back into the user and into userList at the same index, so later readers see
        // note_nickname.
        if (note_names != null && note_names.size() > 0) {
            for (NoteName note : note_names) {
                if (note.getuid().equals(user.getClient_id())) {
                    nick_name = note.getnote_name();
                    user.setnote_nickname(nick_name);
                    userList.set(position - groupsize, user);
                    break;
                }
            }
        }
        holder.name.setText(nick_name);

        // Empty values are set to "" rather than skipped, so a recycled view doesn't keep text
        // from another user.
        String signname = user.getAtt_name();
        if(!isNull(signname))
        {
            holder.signgroupname.setText(signname);
        }
        else
        {
            holder.signgroupname.setText("");
        }

        String signnum = user.getAtt_num();
        if(!isNull(signnum))
        {
            holder.signgroupnum.setText(signnum);
            holder.signgroupnum.setVisibility(View.VISIBLE);
        }
        else {
            holder.signgroupnum.setVisibility(View.GONE);
        }
        // The spacer shows on the first user row after a header, or when city_name holds the
        // marker value "line".
        if ((position == groupsize && groupsize > 0) || (!isNull(user.getcity_name()) && "line".equals(user.getcity_name()))) {
            holder.view_emp.setVisibility(View.VISIBLE);
        } else {
            holder.view_emp.setVisibility(View.GONE);
        }

        // The last row shows lastimg and bottomview in place of the divider. The next block
        // repeats this, except that the "ungroupbottom" marker forces lastimg over the divider and
        // leaves bottomview as it is.
        if(position == getItemCount()-1){
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        }else{
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }
        if(!isNull(user.getcity_name()) && "ungroupbottom".equals(user.getcity_name()))
        {
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
        }
        else if(position == getItemCount()-1){
            holder.lastimg.setVisibility(View.VISIBLE);
            holder.lineimg.setVisibility(View.GONE);
            holder.bottomview.setVisibility(View.VISIBLE);
        }else{
            holder.lastimg.setVisibility(View.GONE);
            holder.lineimg.setVisibility(View.VISIBLE);
            holder.bottomview.setVisibility(View.GONE);
        }
        String usercode = user.getusercode();
        int is_activate = user.getis_activated();

        // The plain tag holds the avatar URL, and the R.id.TAG slot holds the user.
        holder.avator.setTag(user.getAvatar());
        holder.avator.setTag(R.id.TAG, user);
        if (!isNull(user.getAvatar())) {
            ImageLoader.getInstance().displayImage(user.getAvatar(), holder.avator, options, null);
            holder.avator.setVisibility(View.VISIBLE);
            holder.color_avatar.setVisibility(View.GONE);
        } else {
            holder.avator.setVisibility(View.INVISIBLE);
            holder.color_avatar.setVisibility(View.VISIBLE);
            if (isNull(usercode)) {
                usercode = user.getmobile();
            }
            if (isNull(usercode)) {
                usercode = user.getClient_id();
            }
            // Picks one of ten oval backgrounds from the last character of the code. With no
            // avatar, the code falls back from usercode to mobile to client id. That last
            // character is a digit 0-9; a letter picks no background, and an empty code makes
            // charAt throw.
            int index = Character.digit(usercode.charAt(usercode.length() - 1), 10);
            switch (index) {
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
            // Initials are the last two characters of the nickname, so "abcdef" shows "ef"; names
            // of two characters or fewer show whole. The nickname must not be null.
            String company = user.getNickname();
            int cname_length = company.length();
            if (cname_length > 2) {
                company = company.substring(cname_length - 2);
            }
            holder.avatar_name.setText(company);
        }

        if (choiceType == 1) {
            holder.sel_img.setVisibility(View.GONE);
        } else {
            holder.sel_img.setVisibility(View.VISIBLE);
        }

        // Icon choice: a haved id wins over a selected one, so an id in both lists shows
        // sel_have_new; otherwise a selected id shows sel_yes_new and anything else sel_no_new.
        String tempid = user.getClient_id();
        boolean _issel = false;//是否已经选中
        boolean _isHaved = false;//是否已经有了
        for (SimpleUser simUser : userselList) {
            String suid = simUser.getClient_id();
            if (tempid.equals(suid)) {
                _issel = true;
                break;
            }
        }
        if(haved_ids != null && haved_ids.size() > 0)
        {
            for (String uid : haved_ids) {
                if (tempid.equals(uid)) {
                    _isHaved = true;
                    break;
                }
            }
        }
        if (_isHaved) {
            holder.sel_img.setImageResource(R.drawable.sel_have_new);
        } else {
            if (_issel) {
                holder.sel_img.setImageResource(R.drawable.sel_yes_new);
            } else {
                holder.sel_img.setImageResource(R.drawable.sel_no_new);
            }
        }

    }

	@Override
	public int getItemCount() {
        // Users plus header rows: 5 users with a header give 6 items.
        return (userList == null ? 0 : userList.size()) + groupsize;
	}
	/**
	 * Reads the user tagged on the row and opens a private chat through DingdingApplication using
	 * its client id and nickname.
	 */
	private View.OnClickListener chatclicklistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			final SimpleUser user  = (SimpleUser) v.getTag(R.id.TAG);
			DingdingApplication.startPrivateChat(mContext, user.getClient_id(),
					user.getNickname());
		}
	};
    private View.OnClickListener groupchatlistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final Group group  = (Group) v.getTag(R.id.TAG);

            // With no RongIM instance, the tap does nothing.
            if (RongIM.getInstance() != null) {
                RongIM.getInstance()
                        .startGroupChat(mContext, group.getGroup_id(),
                                group.getNickname());
            }

        }
    };
	/**
	 * 多选用户的单击事件
	 */
	private View.OnClickListener mulsellistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks run in order: filtered ids (with a toast), haved ids, inactive users when
			// hide_noactive is on, and one's own id when creat_team is on. Any match returns
			// before the selection is touched.
			SimpleUser clickSelUser = (SimpleUser) v.getTag(R.id.TAG);
			String clickuid = clickSelUser.getClient_id();

			boolean constbool = false;
			if(filterUidList != null && filterUidList.size() > 0)
			{
				for(String filuid : filterUidList)
				{
					if(clickuid.equals(filuid))
					{
						constbool = true;
						break;
					}
				}
			}

			if (constbool)
			{
				// A filtered id equal to one's own gets a fixed toast; other filtered ids get
				// filter_sel_str.
				if(clickuid.equals(myuid))
				{
					ToastUtils.showLongToast(mContext, "不能选择自己!");
					return;
				}
				if(!isNull(filter_sel_str))
				{
					ToastUtils.showLongToast(mContext, filter_sel_str);
				}
				return;

			}

			constbool = false;
			if(haved_ids != null && haved_ids.size() > 0)
			{
				for(String haved_id : haved_ids)
				{
					if(clickuid.equals(haved_id))
					{
						constbool = true;
						break;
					}
				}
			}

			if (constbool)
			{
				return;
			}
			if (hide_noactive && clickSelUser.getis_activated() == 0)
			{
				//未激活用户，直接返回
				return;
			}
			if (creat_team && clickuid.equals(myuserid))//创建讨论组时，自己不能变化
			{
				return;
			}
			// Counts selections before this tap: 2 haved ids plus 97 selected give 99, which is
			// below the default 100.
			int seledsize = 0;
            if(haved_ids != null)
            {
                seledsize = haved_ids.size();
            }
            seledsize = seledsize + userselList.size();
            // After the loop, i holds the matching index, or the list size if there was no match.
            int i = 0;
            boolean has = false;
			for (SimpleUser simpleUser : userselList)
			{
				String cuid = simpleUser.getClient_id();
				if (clickuid.equals(cuid))
				{
					has = true;
					break;
				}
				i++;
			}
			ImageView iv = (ImageView) v.findViewById(R.id.sel_img);
            if (has)
            {
                iv.setImageResource(R.drawable.sel_no_new);
                // Removes by the index found above, so i stays valid to pass to the listener.
                userselList.remove(i);
                // For example, with allUserSize 10 and all 10 selected, removing one leaves 9, so
                // the label goes back to 全选.
                if (userselList.size() != allUserSize)
                {
                    fragment.setTextRightStatus("全选", "#2DC4B9");
                }
            }
            else
            {

                // The checked icon is set only while seledsize is below maxnum.
                if(seledsize < maxnum)
                {
                    iv.setImageResource(R.drawable.sel_yes_new);
                }
                userselList.add(clickSelUser);
                // i now points at the user just appended, for the listener call.
                i = userselList.size()-1;
                if (userselList.size() == allUserSize)
                {
                    fragment.setTextRightStatus("取消全选", "#888888");
                }

            }
            if(mylistener != null)
            {
                // Passes true for an add and false for a removal, with the user's index in
                // userselList; for a removal that is the index it had before being removed.
                mylistener.oneUserSel(!has, i);
            }
		}
	};
	/**
	 * Holds the views of the listitem_group header row.
	 */
	class ViewHolder0 extends RecyclerView.ViewHolder{

		TextView name;
		ImageView group_avatar, lineimg, lastimg;
		ImageButton chat_btn;
		ImageView sel_img;
		public ViewHolder0(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.list_member_name);
			group_avatar = (ImageView) view.findViewById(R.id.group_avatar);
			lineimg = (ImageView) view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
			chat_btn = (ImageButton) view.findViewById(R.id.chat_btn);
			sel_img = (ImageView) view.findViewById(R.id.sel_img);

		}

	}

	/**
	 * Holds the views of a user row; color_avatar, with color_img and avatar_name, stands in for
	 * avator when the user has no avatar URL.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder
	{

		TextView name,signgroupnum;
		TextView signgroupname;
		ImageView avator,sel_img;
		View color_avatar;
		ImageView color_img,lineimg, lastimg;
		TextView avatar_name;
		View view_emp,bottomview;

		public ViewHolder1(View view)
		{
			super(view);
			name = (TextView) view.findViewById(R.id.list_member_name);
			avator = (ImageView) view.findViewById(R.id.list_member_img);
			sel_img = (ImageView) view.findViewById(R.id.sel_img);
			view_emp = view.findViewById(R.id.view_emp);
			lineimg = (ImageView) view.findViewById(R.id.lineimg);
			lastimg = (ImageView) view.findViewById(R.id.lastimg);
			bottomview = view.findViewById(R.id.bottomview);

			color_avatar = view.findViewById(R.id.color_avatar);
			color_img = (ImageView) view.findViewById(R.id.color_img);
			avatar_name = (TextView) view.findViewById(R.id.avatar_name);
			signgroupnum = (TextView) view.findViewById(R.id.signgroupnum);
			signgroupname = (TextView) view.findViewById(R.id.signgroupname);
		}

	}
    /**
     * 判断字符串是否为空
     */
    protected boolean isNull(String str) {
        // Null and "" both count as empty; a string of only spaces does not.
        if (str == null || "".equals(str)) {
            return true;
        }
        return false;
    }
}

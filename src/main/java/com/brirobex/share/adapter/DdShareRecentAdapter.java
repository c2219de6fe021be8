/*
 * Lists recent share targets in a RecyclerView, optionally led by one header row whose tap goes to
 * toselClickListener, followed by one row per Recent entry. has_type0 decides whether the header
 * exists: getItemCount adds one for it and onBindViewHolder subtracts one from the position, so
 * both must read the same flag value. Each entry row shows a display name and either a loaded
 * picture or a colored circle with text. It hands the Recent to seluserClickListener through the
 * tag on userinfolay. The setters only store new values, so the RecyclerView has to be refreshed
 * before rows change.
 */
package com.brirobex.share.adapter;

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
import com.brirobex.share.entity.Recent;

import java.util.ArrayList;

import org.lanvavo.college.entity.NoteName;

import xtom.frame.R;

/**
 * 显示部门或个人的RecyclerView　Adapert
 *
 *
 */
public class DdShareRecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View type 0 is the header row and 1 is an entry row; getItemViewType returns only these two.
	 */
	private static final int VIEWTYPE_0 = 0;
	private static final int VIEWTYPE_1 = 1;
	
	private ArrayList<Recent> userList;
	
	protected Context mContext;
	private LayoutInflater mInflater;
	
	/**
	 * The three option sets differ only in their placeholder: a person head, a team picture or a
	 * company picture. All decode as RGB_565, cache in memory and on disk, and round corners with
	 * radius 6.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	private DisplayImageOptions options_company;
	private View.OnClickListener seluserClickListener;//个人群组
	private View.OnClickListener toselClickListener;//选择选择联系人
	/**
	 * True by default, so position 0 is the header until setHas_type0(false) is called.
	 */
	private boolean has_type0 = true;
	/**
	 * Optional note names; a matching uid replaces a person's nickname when rows are bound.
	 */
	private ArrayList<NoteName> note_names;

	public DdShareRecentAdapter(Context context, ArrayList<Recent> userList) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.userList = userList;
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6))
				.build();
		options2 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.team_image)
				.showImageForEmptyUri(R.drawable.team_image)
				.showImageOnFail(R.drawable.team_image).bitmapConfig(android.graphics.Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		options_company = new DisplayImageOptions.Builder().showImageOnLoading(org.lanvavo.college.R.drawable.creat_company)
				.showImageForEmptyUri(org.lanvavo.college.R.drawable.creat_company)
		.showImageOnFail(org.lanvavo.college.R.drawable.creat_company).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}
	
	public void setSeluserClickListener(View.OnClickListener seluserClickListener){
		this.seluserClickListener=seluserClickListener;
	}
	
	public void setToselClickListener(View.OnClickListener toselClickListener){
		this.toselClickListener=toselClickListener;
	}

	public void setHas_type0(boolean has_type0){
		this.has_type0=has_type0;
	}
	
	public void setList(ArrayList<Recent> userList){
		this.userList=userList;
	}
	
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names=note_names;
	}
	
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// vh stays null only for a type other than 0 or 1, which getItemViewType never returns.
		RecyclerView.ViewHolder vh = null;
		if(viewType==VIEWTYPE_0){
			View v = mInflater.inflate(org.lanvavo.college.R.layout.ddshare_item_selall, parent, false);
			vh=new ViewHolder0(v);
		}else if(viewType==VIEWTYPE_1){
			View v = mInflater.inflate(org.lanvavo.college.R.layout.ddshare_item_user, parent, false);
			vh=new ViewHolder1(v);
		}
		return vh;
	}

	@Override
	public int getItemViewType(int position) { //修要是这里改变类型
		// Only position 0 can be the header, and only while has_type0 is set.
		if(has_type0&&position==0)
			return VIEWTYPE_0;
		else
			return VIEWTYPE_1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		
		if (holder instanceof ViewHolder0) {
			setData_0((ViewHolder0) holder, position);
		} else if (holder instanceof ViewHolder1) {
			ViewHolder1 viewHolder = (ViewHolder1) holder;
			// With the header present, position 3 reads userList index 2.
			int tempposition=position;
			if(has_type0){
				tempposition=position-1;
			}
			Recent recent = userList.get(tempposition);
			setData_1(viewHolder, recent);
			// itemView carries the same Recent that setData_1 puts as the plain tag on
			// userinfolay.
			viewHolder.itemView.setTag(recent);
		}
	}
	
	private void setData_0(ViewHolder0 holder, int position) {
		holder.sel_lay1.setOnClickListener(toselClickListener);
	}
	
	protected void setData_1(ViewHolder1 holder, Recent recent) {
		String nickname;

		// A person may be renamed by a note name; a group uses short_name when it is neither null
		// nor empty, and otherwise its nickname.
		if (!recent.isBgroup()) {
			nickname = recent.getNickname();
			String client_id=recent.getId();
			if (note_names!=null&&note_names.size()>0) {
				// The first NoteName whose uid equals the entry's id wins; a null or empty
				// note_names leaves the nickname as it is.
				for (NoteName noteName : note_names) {
					if (noteName.getuid().equals(client_id)) {
						nickname = noteName.getnote_name();
						break;
					}
				}
			}
			holder.name.setText(nickname);
		} else {
			//是部门
			if(isNull(recent.getShort_name())){
				nickname = recent.getNickname();
				holder.name.setText(nickname);
			}else{
				nickname = recent.getShort_name();
				holder.name.setText(nickname);
			}

		}

		// This keyed tag is stored apart from the plain tag set at the end, so a click handler can
		// read both the display name and the Recent.
		holder.userinfolay.setTag(org.lanvavo.college.R.id.name, nickname);
		// The company check comes first, so a company entry uses the company placeholder even when
		// it is also a group.
		if(recent.getGroup_type()==2){
			//是公司
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(recent.getAvatar(), holder.avator,
					options_company, null); // 加载图片;
		}else{
			if (recent.isBgroup()) {
				holder.avator.setVisibility(View.VISIBLE);

				ImageLoader.getInstance().displayImage(recent.getAvatar(), holder.avator,
						options2, null); // 加载图片;
				holder.color_avatar.setVisibility(View.GONE);
			}else {
				// A person with no avatar URL gets the colored circle instead; the picture view is
				// made INVISIBLE, not GONE, so it still keeps its layout space.
				if (!isNull(recent.getAvatar())) {
					ImageLoader.getInstance().displayImage(recent.getAvatar(), holder.avator,
							options, null); // 加载图片;
					holder.avator.setVisibility(View.VISIBLE);
					holder.color_avatar.setVisibility(View.GONE);
				} else {
					holder.avator.setVisibility(View.INVISIBLE);
					holder.color_avatar.setVisibility(View.VISIBLE);
					// Fallback order for the color key is usercode, then mobile, then id. If all
					// three are null or empty, no color is picked.
					String usercode=recent.getUsercode();
					if(isNull(usercode)){
						usercode=recent.getMobile();
					}

					if(isNull(usercode))
						usercode=recent.getId();

					// Only the last character picks the color; a character that is not a digit
					// picks none, so "138…5" gives bg_oval_5.
					String lastnum=isNull(usercode)?"":usercode.substring(usercode.length()-1);

					int bg_num=lastnum.length()==1?Character.digit(lastnum.charAt(0),10):-1;
					switch (bg_num){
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

					// Only the last two characters of the nickname are drawn in the circle, so
					// "abcd" shows "cd", and names of two or fewer characters show whole.
					String username=recent.getNickname();
					int username_len=username.length();
					if(username_len>2){
						username=username.substring(username_len-2);
					}

					holder.avatar_name.setText(username);
				}
			}
		}


		// Both the listener and the tag are set on each bind, so a recycled row reports the Recent
		// it now shows.
		holder.userinfolay.setOnClickListener(seluserClickListener);
		holder.userinfolay.setTag(recent);
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty, so the count is 1 with the header and 0 without it.
		int len =userList==null?0:userList.size();
		if(has_type0){
			len=len+1;
		}
		return len;
	}
	/**
	 * Only null and "" count as empty; a string of spaces does not.
	 */
	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}
	
	
	/**
	 * Holds the header row's sel_lay1, the only view that setData_0 touches.
	 */
	class ViewHolder0 extends RecyclerView.ViewHolder {
		View sel_lay1;
		public ViewHolder0(View view) {
			super(view);
			sel_lay1=view.findViewById(org.lanvavo.college.R.id.sel_lay1);

		}
	}
	
	/**
	 * Holds the entry row's views; avator and color_avatar are alternatives, so each bind shows
	 * one and hides the other.
	 */
	class ViewHolder1 extends RecyclerView.ViewHolder {

		TextView name;
		ImageView avator;

		View userinfolay;
		
		View color_avatar;//显示颜色
		ImageView color_img;//显示颜色的img
		TextView avatar_name;//显示颜色的文字

		public ViewHolder1(View view) {
			super(view);
			name = (TextView) view.findViewById(org.lanvavo.college.R.id.list_member_name);
			avator = (ImageView) view.findViewById(org.lanvavo.college.R.id.list_member_img);
			color_avatar = view.findViewById(org.lanvavo.college.R.id.color_avatar);
			color_img = (ImageView) view.findViewById(org.lanvavo.college.R.id.color_img);
			avatar_name = (TextView) view.findViewById(org.lanvavo.college.R.id.avatar_name);
			userinfolay = view.findViewById(org.lanvavo.college.R.id.userinfolay);
		}
	}
}

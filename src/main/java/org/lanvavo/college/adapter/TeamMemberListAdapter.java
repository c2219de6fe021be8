/*
 * Binds a list of SimpleUser records to rows of a list view, as people rows or team rows.
 * getItemViewType picks one of five layouts from each user's workgroup id and its place in the
 * list. getView inflates that layout once per recycled row through get, which stores a holder
 * under R.id.TAG. setData then fills the holder and attaches click handlers chosen by the
 * list_type mode fixed at construction. The click listeners find their user again through the view
 * tags set during binding.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

/**
 * Each recycled row carries two tags: the holder under R.id.TAG and the bound SimpleUser as its
 * plain tag.
 */
public class TeamMemberListAdapter extends BaseListAdapter {
	
	/**
	 * Backing data read by position on every bind and view-type query; replaced by setList.
	 */
	private ArrayList<SimpleUser> userList;
	private BaseActivity mActivity ;
	private XtomListView mListView ;
	/**
	 * Outside handlers supplied through the setter methods and attached to row buttons at bind
	 * time, so each must be set before the rows it should serve are bound.
	 */
	private OnClickListener zhuanclicklistener,addclicklistener,delclicklistener;
	/**
	 * Mode chosen by the creator; values 0 to 5 decide which row buttons show and whether rows
	 * open a profile.
	 */
	private int list_type;
	/**
	 * Layout kinds: first, last, middle and only-one person rows, and a team row; get and
	 * getViewTypeCount must match these values.
	 */
	private final static int VIEWTYPE1 = 0;
	private final static int VIEWTYPE2 = 1;
	private final static int VIEWTYPE3 = 2;
	private final static int VIEWTYPE4 = 3;
	private final static int VIEWTYPE5 = 4;
	private int size;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	public TeamMemberListAdapter(Context context , ArrayList<SimpleUser> userList ,XtomListView listView,int type) {
		super(context);
		this.userList = userList;
		// The context must be a BaseActivity, because it is used for display metrics and for
		// startActivityForResult.
		mActivity = (BaseActivity) context ;
		mListView = listView ;
		list_type = type ;
		size = userList.size();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Converts 29 dp to pixels, rounding to nearest; at density 2.0 this gives 58.
		int  avatarSize = (int) (29 * dm.density + 0.5f);
		// Person avatars show the headtest drawable while loading, when the URL is empty, or on
		// failure; RGB_565 uses two bytes per pixel, and corners are rounded by 6 px.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.headtest) // resource or drawable
		.showImageForEmptyUri(R.drawable.headtest) // resource or drawable
		.showImageOnFail(R.drawable.headtest) // resource or drawable
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true) 
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
		
		// Team avatars use the same settings with team_image as the placeholder.
		options2 = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.team_image) // resource or drawable
		.showImageForEmptyUri(R.drawable.team_image) // resource or drawable
		.showImageOnFail(R.drawable.team_image) // resource or drawable
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(true) 
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(6))
		.build();
	}
	

	/**
	 * Swaps the data list but does not refresh the list view itself.
	 */
	public void setList(ArrayList<SimpleUser> list){
		userList = list;
		size = userList.size();
	}

	@Override
	public int getCount() {
		return userList == null ? 0: userList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public int getItemViewType(int position)
	{
		
		// Team rows (workgroup id above 0) always take type 4; otherwise a one-item list gives 3,
		// position 0 gives 0, the last position gives 1 and the rest give 2. For three plain
		// users, positions 0, 1, 2 map to 0, 2, 1.
		return userList.get(position).getworkgroup_id()>0?VIEWTYPE5:userList.size()==1?VIEWTYPE4:position==0?VIEWTYPE1:position==userList.size()-1?VIEWTYPE2:VIEWTYPE3;
	}
	
	@Override
	public int getViewTypeCount(){
		// Must equal the number of distinct values getItemViewType can return, so the list view
		// recycles rows only within one layout kind.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled convertView always has the same type as this position, so its stored holder
		// class matches the cast in setData.
		final int type = getItemViewType(position);
		if(convertView == null){
			convertView = get(type);
		}
		final SimpleUser user = userList.get(position);
		setData(type, convertView,user,position);
		// Set after binding; homeclicklistener reads this plain tag to know which user a clicked
		// row shows.
		convertView.setTag(user);
		return convertView;
	}
	
	/**
	 * Inflates the layout for a type, looks up its child views once, and keeps the holder under
	 * R.id.TAG so later binds skip findViewById.
	 */
	private View get(int type){
		View convertView = null;
		switch (type) {
		case 0:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teammeb_first, null);
			TextHolder holder0 = new TextHolder();
			findViewText(holder0, convertView);
			convertView.setTag(R.id.TAG, holder0);
			break;
		case 1:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teammeb_last, null);
			TextHolder holder1 = new TextHolder();
			findViewText(holder1, convertView);
			convertView.setTag(R.id.TAG, holder1);
			break;
		case 2:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teammeb_center, null);
			TextHolder holder2 = new TextHolder();
			findViewText(holder2, convertView);
			convertView.setTag(R.id.TAG, holder2);
			break;
		case 3:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teammeb_onlyone, null);
			TextHolder holder3 = new TextHolder();
			findViewText(holder3, convertView);
			convertView.setTag(R.id.TAG, holder3);
			break;
		case 4:
			convertView = LayoutInflater.from(mContext).inflate(R.layout.listitem_teaminfo, null);
			GroupHolder holder5 = new GroupHolder();
			findViewText2(holder5, convertView);
			convertView.setTag(R.id.TAG, holder5);
			break;
		default:
			break;
		}
		return convertView;
	}

	private void setData(int type , View view,SimpleUser user,int position){
		switch (type) {
		case VIEWTYPE1:
			setDataText((TextHolder) view.getTag(R.id.TAG), user,type,position);
			// Only mode 0 makes person rows open a profile, and it stores the position for the
			// click handler to pass on.
			if(list_type == 0){
				view.setTag(R.id.index, Integer.valueOf(position));
				view.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE2:
			setDataText((TextHolder) view.getTag(R.id.TAG), user,type,position);
			if(list_type == 0){
				view.setTag(R.id.index, Integer.valueOf(position));
				view.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE3:
			setDataText((TextHolder) view.getTag(R.id.TAG), user,type,position);
			if(list_type == 0){
				view.setTag(R.id.index, Integer.valueOf(position));
				view.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE4:
			setDataText((TextHolder) view.getTag(R.id.TAG), user,type,position);
			if(list_type == 0){
				view.setTag(R.id.index, Integer.valueOf(position));
				view.setOnClickListener(homeclicklistener);
			}
			break;
		case VIEWTYPE5:
			// Team rows get no row click handler; only their add button reacts.
			setDataText2((GroupHolder) view.getTag(R.id.TAG), user,type,position);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Fills a person row: name, user code, distance, then either the loaded avatar or a coloured
	 * circle with initials, then the buttons for the current mode.
	 */
	private void setDataText(TextHolder holder, SimpleUser user,int type,int position) {
		holder.name.setText(user.getNickname());
		String id = "盯盯号: "+user.getusercode();
		holder.user_id.setText(id);
		holder.avator.setTag(user.getAvatar());
		
		try {
			// Distance arrives as metres in a string. "500" gives k = 0.5 and shows "500 米";
			// "2360" gives 2.36, formatted to one decimal as "2.4 千米". Text that does not parse,
			// such as "", shows the nolocation string.
			double k = Double.parseDouble(user.getDistance()) / 1000;
			DecimalFormat df = new DecimalFormat("#.0");
			String mm = df.format(k);
			mm = mm + "";
			String ss = "";
			if (k < 1) {
				
				ss = (int)((k*1000))+" 米" ;
			} else {
				ss = mm + " 千米";
			}

			holder.location.setText(ss);
		} catch (NumberFormatException ex) {
			holder.location.setText(R.string.nolocation);
		}
						
		if(!isNull(user.getAvatar())){
			ImageLoader.getInstance().displayImage(user.getAvatar(),holder.avator,options,null);
			holder.avator.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		}else{
			holder.avator.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			
			// Picks the code used for the circle colour: the user code first, then the mobile
			// number, then the client id.
			String mobile = user.getusercode();
			if(isNull(mobile)){
				mobile = user.getmobile();
			}
			if(isNull(mobile)){
				mobile = user.getClient_id();
			}
			// Uses the last character of the chosen code as the colour digit, e.g. "10457" gives
			// 7. If that character is not a digit, or every fallback is empty, no colour is picked.
			int str = isNull(mobile) ? -1 : Character.digit(mobile.charAt(mobile.length()-1), 10);
			setcircle(holder,str);
			// Names longer than two characters keep only their last two, so "abcde" becomes "de";
			// shorter names are shown whole.
			String nickname = user.getNickname();
			int nicklength = nickname.length();
			if(nicklength>2){
				nicklength = nicklength -2;
				nickname = nickname.substring(nicklength);
			}
			holder.avatar_name.setText(nickname);
		}
		// imgclicklistener reads the user back from this tag on the avatar view.
		holder.avator.setTag(R.id.TAG,user);
		
		// Mode 0 dials the user; 1 shows no action button; 2 and 3 show the zhuanbtn wired to the
		// add or zhuan handler; 4 shows delete; 5 shows add, or the havein label once is_added is
		// 1.
		if(list_type == 0){
			holder.call_btn.setTag(user);
			holder.call_btn.setOnClickListener(callclicklistener);
		}else if(list_type == 1){
			holder.call_btn.setVisibility(View.GONE);
		}else if(list_type == 2){
			holder.call_btn.setVisibility(View.GONE);
			holder.zhuanbtn.setVisibility(View.VISIBLE);
			holder.zhuanbtn.setOnClickListener(addclicklistener);
			holder.zhuanbtn.setTag(user);
		}else if(list_type == 3){
			holder.call_btn.setVisibility(View.GONE);
			holder.zhuanbtn.setVisibility(View.VISIBLE);
			holder.zhuanbtn.setText(R.string.zhuan);
			holder.zhuanbtn.setOnClickListener(zhuanclicklistener);
			holder.zhuanbtn.setTag(user);
		}else if(list_type == 4){
			holder.call_btn.setVisibility(View.GONE);
			holder.del_btn.setVisibility(View.VISIBLE);	
			holder.del_btn.setOnClickListener(delclicklistener);
			holder.del_btn.setTag(user);
		}
		else if(list_type == 5){
			holder.call_btn.setVisibility(View.GONE);
			if(user.getis_added()==1){
				holder.havein.setVisibility(View.VISIBLE);
				holder.add_btn.setVisibility(View.GONE);
			}else{
				holder.havein.setVisibility(View.GONE);
				holder.add_btn.setVisibility(View.VISIBLE);
				holder.add_btn.setOnClickListener(addclicklistener);
				holder.add_btn.setTag(user);
			}
			
		}
	}
	
	// picks the placeholder circle colour from a single digit
	private void setcircle(TextHolder holder,int index){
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
		default:
			break;
		}
	}
	
	/**
	 * Fills a team row: name, team code, distance worked out as in setDataText, team avatar, and
	 * the add button or havein label.
	 */
	private void setDataText2(GroupHolder holder, SimpleUser user,int type,int position) {
		holder.name.setText(user.getNickname());
		String id = "团队号: "+user.getusercode();
		holder.user_id.setText(id);
		
		try {
			double k = Double.parseDouble(user.getDistance()) / 1000;
			DecimalFormat df = new DecimalFormat("#.0");
			String mm = df.format(k);
			mm = mm + "";
			String ss = "";
			if (k < 1) {
				
				ss = (int)((k*1000))+" 米" ;
			} else {
				ss = mm + " 千米";
			}

			holder.location.setText(ss);
		} catch (NumberFormatException ex) {
			holder.location.setText(R.string.nolocation);
		}
		// The img1 image shows only on the last row and the top line only on the first, so the
		// group is framed top and bottom.
		if(position == userList.size()-1){
			holder.img1.setVisibility(View.VISIBLE);
		}else{
			holder.img1.setVisibility(View.INVISIBLE);
		}
		ImageLoader.getInstance().displayImage(user.getAvatar(),holder.group_avatar,options2,null);
		if(user.getis_added()==1){
			holder.havein.setVisibility(View.VISIBLE);
			holder.add_btn.setVisibility(View.GONE);
		}else{
			holder.havein.setVisibility(View.GONE);
			holder.add_btn.setVisibility(View.VISIBLE);
			holder.add_btn.setOnClickListener(addclicklistener);
			holder.add_btn.setTag(user);
		}
		if(position == 0){
			holder.topimgline.setVisibility(View.VISIBLE);
		}else{
			holder.topimgline.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Holds the child views of the four person layouts so a recycled row can be refilled without
	 * new lookups.
	 */
	private static class TextHolder {
		TextView name ;
		TextView user_id ;
		TextView location ;
		TextView havein;
		ImageView avator;
		RelativeLayout rlay_move;
		ImageButton call_btn;
		ImageButton del_btn;
		Button zhuanbtn;
		ImageButton add_btn;
		TextView avatar_name;
		ImageView color_img;
		View color_avatar;
	}
	
	/**
	 * Holds the child views of the team row layout.
	 */
	private static class GroupHolder {
		TextView name ;
		TextView user_id ;
		TextView location ;
		TextView havein;
		ImageButton add_btn;
		ImageView group_avatar;
		ImageView img1,topimgline;
	}
	/**
	 * Looks up every person-row view once per inflated row; all four person layouts are read
	 * through these same ids.
	 */
	private void findViewText(TextHolder holder,View v){
		holder.name = (TextView) v.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) v.findViewById(R.id.list_member_id);
		holder.location = (TextView) v.findViewById(R.id.list_member_location);
		holder.avator = (ImageView) v.findViewById(R.id.list_member_img);
		holder.rlay_move = (RelativeLayout) v.findViewById(R.id.rlay_move);
		holder.call_btn = (ImageButton) v.findViewById(R.id.call_btn);
		holder.zhuanbtn = (Button) v.findViewById(R.id.zhuanbtn);
		holder.del_btn = (ImageButton) v.findViewById(R.id.del_btn);
		holder.add_btn = (ImageButton) v.findViewById(R.id.add_btn);
		holder.havein = (TextView) v.findViewById(R.id.havein);
		holder.color_avatar = v.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) v.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) v.findViewById(R.id.avatar_name);
	}
	
	private void findViewText2(GroupHolder holder,View v){
		holder.name = (TextView) v.findViewById(R.id.list_member_name);
		holder.user_id = (TextView) v.findViewById(R.id.list_member_id);
		holder.location = (TextView) v.findViewById(R.id.list_member_location);
		holder.group_avatar = (ImageView) v.findViewById(R.id.group_avatar);
		holder.img1 = (ImageView) v.findViewById(R.id.img1);
		holder.topimgline = (ImageView) v.findViewById(R.id.topimgline);
		holder.add_btn = (ImageButton) v.findViewById(R.id.add_btn);
		holder.havein = (TextView) v.findViewById(R.id.havein);
	}

	/**
	 * Opens the dialer with the user's mobile number filled in. ACTION_DIAL does not place the
	 * call itself.
	 */
	private OnClickListener callclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser) v.getTag();
			String phone = user.getmobile();
			Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+phone));
			mContext.startActivity(intent);
		}
	};
	
	private OnClickListener homeclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser) v.getTag();
			// Reads the row position that setData stored under R.id.index.
			int postition = Integer.valueOf((Integer) v.getTag(R.id.index));
			// Passes the user's profile fields and the row index to HomePageActivity, started for
			// a result with request code 1.
			Intent intent = new Intent(mContext,HomePageActivity.class);			
			intent.putExtra("useravatorstr", user.getAvatar());
			intent.putExtra("useravatar_large", user.getAvatar_large());
			intent.putExtra("usernamestr", user.getNickname());
			intent.putExtra("useridstr", user.getClient_id());
			intent.putExtra("usercode", user.getusercode());
			intent.putExtra("userjob", user.getjob());
			intent.putExtra("usercompany", user.getcompany());
			intent.putExtra("index", postition);
			mActivity.startActivityForResult(intent, 1);
		}
	};
	public void setzhuanlisener(OnClickListener lisener){
		zhuanclicklistener =  lisener;
	}
	public void setaddlisener(OnClickListener lisener){
		addclicklistener =  lisener;
	}
	public void setdellisener(OnClickListener lisener){
		delclicklistener =  lisener;
	}
	
	/**
	 * Shows the user's large avatar in ShowLargePicActivity as a one-image list that opens at
	 * position 0.
	 */
	private OnClickListener imgclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser user = (SimpleUser) v.getTag(R.id.TAG);
			Intent intent = new Intent(mContext,ShowLargePicActivity.class);
			ArrayList<String> list = new ArrayList<String>();
			list.add(user.getAvatar_large());
			intent.putStringArrayListExtra("imagelist",list);
			intent.putExtra("position", 0);
			mContext.startActivity(intent);
		}
	};
	
}

/*
 * Binds a list of SimpleUser contacts to rows of listitem_mycontact, one row per entry. getView
 * inflates or reuses a row and setDataText fills it from the user. Each row keeps its ViewHolder
 * as its plain tag and the user under R.id.TAG. A row shows an add button, an invite label or an
 * already-added text, chosen by the client id and the workmate flag. When list_type is 2 the list
 * becomes multi-select: mulsellistener toggles users in the shared userselList, ignores ids in
 * haved_ids or filterUidList, and reports each change to the MyChangeSelListener.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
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

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

public class MyContactListAdapter extends BaseListAdapter{
	private ArrayList<SimpleUser> userList;
	private Activity mActivity;
	private XtomListView mListView;
	private int list_type;
	DisplayImageOptions options;
	/**
	 * Ids already in the group; their rows show the sel_have_new icon, and clicks on them are
	 * ignored.
	 */
	private ArrayList<String> haved_ids;
	/**
	 * The caller's own list: clicks add entries to it and remove them. It must be set before rows
	 * are bound when list_type is 2, because it is iterated without a null check.
	 */
	private ArrayList<SimpleUser> userselList;
	/**
	 * Keys that cannot be picked, compared with the client id, or with the mobile when the id is
	 * empty or "0".
	 */
	private ArrayList<String> filterUidList;
	private MyChangeSelListener mylistener;
	private int choiceType=0; //为1时隐藏选择图标
	public void setuserselList(ArrayList<SimpleUser> userList){
		userselList=userList;
	}
	
	public void setSeledListener(MyChangeSelListener mylistener){
		this.mylistener=mylistener;
	}
	
	public MyContactListAdapter(Context c,ArrayList<SimpleUser> list,XtomListView listView,int list_type_nomal,int choiceType){
		super(c);
		this.userList=list;
		this.mActivity=(Activity)c;
		this.mListView=listView;
		this.list_type=list_type_nomal;
		this.choiceType=choiceType;
		//process default display image
		DisplayMetrics dm = new DisplayMetrics();
	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Shows headtest while loading, for an empty URI and on failure; bitmaps are RGB_565,
		// cached in memory and on disk, and drawn with rounded corners of radius 6.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}
	
	public void setList(ArrayList<SimpleUser> list){
		this.userList=list;
	}

	public void setHavedUserId(ArrayList<String> ids){
		this.haved_ids=ids;
	}
	
	private OnClickListener yaoqclicklistener;
	private OnClickListener addclicklistener;
	public void setyaoqlisener(OnClickListener llistener){
		yaoqclicklistener=llistener;
	}
	
	public void setaddlisener(OnClickListener alistener){
		addclicklistener=alistener;
	}
	
	//不能选择的人
	public void setfilterUserid(ArrayList<String> ids){
		this.filterUidList=ids;
	}
	
	
	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is bound until setList supplies one.
		return (userList==null?0:userList.size());
	}

	@Override
	public Object getItem(int arg0) {
		// Callers read a row's user from its view tag R.id.TAG, not from getItem.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	public View getView(int position, View converView, ViewGroup parent) {
		View v=converView;
		final int TYPE=getItemViewType(position);
		if(v==null){
			// Only a fresh row is inflated; a recycled row already carries its ViewHolder.
			v=get(TYPE);
		}
		SimpleUser user=userList.get(position);
		setData(TYPE,v, user,position);
		// The keyed tag does not replace the plain tag that holds the ViewHolder, which setData
		// reads back through getTag().
		v.setTag(R.id.TAG, user);//点击Item时取出对应用户
		return v;
	}

	private View get(int type){
		View v=LayoutInflater.from(mContext).inflate(R.layout.listitem_mycontact, null);
		ViewHolder vh=new ViewHolder();
		findViewText(vh,v);
		v.setTag(vh);
		return v;
	}
	private void setData(int type,View converView,SimpleUser user,int position){
		setDataText((ViewHolder) converView.getTag(), user,type,position);
		converView.setTag(R.id.index, position);//记录该项位置
		// Row clicks are wired only in multi-select mode; in other modes only the buttons react.
		if (list_type==2) {
			converView.setOnClickListener(mulsellistener);
		}
	}
	
	private void setDataText(ViewHolder vh,SimpleUser info,int type,int position){
		String user_nickname=info.getuser_nickname();
		vh.name.setText(user_nickname);
		vh.user_id.setText(info.getmobile());
			
		
		// Only the final row gets the closing image instead of the divider line.
		if (position==(getCount()-1)) {
			vh.lastimg.setVisibility(View.VISIBLE);
			vh.lineimg.setVisibility(View.GONE);
		}else {
			vh.lastimg.setVisibility(View.GONE);
			vh.lineimg.setVisibility(View.VISIBLE);
		}
		
		String uid=info.getClient_id();
		// The client id must be a numeric string, or parseInt throws NumberFormatException. A
		// positive id takes the add or already-added path; zero or less takes the invite path.
		int intuid=Integer.parseInt(uid);
		boolean havehead=false;
		if (intuid>0) {
			// An is_workmate value of "1" shows the already-added text; any other value, null
			// included, shows the add button.
			if ("1".equals(info.getis_workmate())) {
				vh.havetxt.setVisibility(View.VISIBLE);
				vh.addbtn.setVisibility(View.GONE);
				vh.yaoqingbtn.setVisibility(View.GONE);
			}else {
				vh.havetxt.setVisibility(View.GONE);
				vh.addbtn.setVisibility(View.VISIBLE);
				vh.yaoqingbtn.setVisibility(View.GONE);
			}
			
			
			// Only a positive id with a non-empty avatar URL loads a picture; every other row
			// falls through to the coloured oval below.
			if (!isNull(info.getAvatar())) {
				vh.avator.setVisibility(View.VISIBLE);
				vh.color_avatar.setVisibility(View.GONE);
				havehead=true;
				ImageLoader.getInstance().displayImage(info.getAvatar(), vh.avator, options, null);
			}
		}else {
			vh.havetxt.setVisibility(View.GONE);
			vh.addbtn.setVisibility(View.GONE);
			vh.yaoqingbtn.setVisibility(View.VISIBLE);
		}
		
		// With no avatar, a coloured oval is shown. It is picked by the last digit of a positive
		// id, for example id 1234 gives bg_oval_4. Otherwise it is picked by the last character of
		// the mobile; a non-digit picks none. An empty mobile throws.
		if (!havehead) {
			vh.avator.setVisibility(View.INVISIBLE);
			vh.color_avatar.setVisibility(View.VISIBLE);
			int last=0;
			if (intuid>0) {
				last=intuid%10;
			}else {
				String usermobile=info.getmobile();
				last=Character.digit(usermobile.charAt(usermobile.length()-1), 10);
			}
			switch (last) {
			case 0:
				vh.color_img.setImageResource(R.drawable.bg_oval_0);
				break;
			case 1:
				vh.color_img.setImageResource(R.drawable.bg_oval_1);
				break;
			case 2:
				vh.color_img.setImageResource(R.drawable.bg_oval_2);
				break;
			case 3:
				vh.color_img.setImageResource(R.drawable.bg_oval_3);
				break;
			case 4:
				vh.color_img.setImageResource(R.drawable.bg_oval_4);
				break;
			case 5:
				vh.color_img.setImageResource(R.drawable.bg_oval_5);
				break;
			case 6:
				vh.color_img.setImageResource(R.drawable.bg_oval_6);
				break;
			case 7:
				vh.color_img.setImageResource(R.drawable.bg_oval_7);
				break;
			case 8:
				vh.color_img.setImageResource(R.drawable.bg_oval_8);
				break;
			case 9:
				vh.color_img.setImageResource(R.drawable.bg_oval_9);
				break;
			default:
				break;
			}
			// Only the last two characters of the nickname go on the oval, so "Alexander" shows
			// "er".
			int namelenth=user_nickname.length();
			if (namelenth>2) {
				user_nickname=user_nickname.substring(namelenth-2);
			}
			vh.avatar_name.setText(user_nickname);
		}
		
		vh.avator.setTag(R.id.TAG, info);
		// Both buttons carry the user as their plain tag, so the shared click listeners know which
		// row was tapped.
		vh.addbtn.setTag(info);
		vh.yaoqingbtn.setTag(info);
		vh.addbtn.setOnClickListener(addclicklistener);
		vh.yaoqingbtn.setOnClickListener(yaoqclicklistener);
		
		
		
		// Multi-select mode overrides the button choices made above and shows the selection icon
		// instead.
		if (list_type==2) {
			vh.addbtn.setVisibility(View.GONE);
			vh.yaoqingbtn.setVisibility(View.GONE);
			vh.havetxt.setVisibility(View.GONE);
			vh.sel_img.setVisibility(View.VISIBLE);
			boolean sel=false;
			
			String mobile=info.getmobile();
			// A user counts as selected when a picked entry has the same client id (positive ids)
			// or the same mobile (id exactly 0); a negative id matches nothing.
			for (SimpleUser tmp : userselList) {
				if(intuid>0){
					if (uid.equals(tmp.getClient_id())) {
						sel=true;
						break;
					}
				}else if(intuid==0){
					String tmpmobile=tmp.getmobile();
					if (mobile.equals(tmpmobile)) {
						sel=true;
						break;
					}
				}
				
			}
			
			boolean havedoneed=false;
			if(haved_ids!=null && haved_ids.size()>0){
				for (String haveid : haved_ids) {
					if(uid.equals(haveid)){
						havedoneed=true;
						break;
					}
				}
			}
			
			
			if (choiceType==1) {
				vh.sel_img.setVisibility(View.GONE);
			}else {
				vh.sel_img.setVisibility(View.VISIBLE);
			}
			
			
			// Already-present takes precedence over selected: such a row shows sel_have_new even
			// if it is also in userselList.
			if(havedoneed){
				vh.sel_img.setImageResource(R.drawable.sel_have_new);
			}else if (sel) {
				vh.sel_img.setImageResource(R.drawable.sel_yes_new);
			}else {
				vh.sel_img.setImageResource(R.drawable.sel_no_new);
			}
			
		}
		
	}
	/**
	 * 多选监听
	 */
	private OnClickListener mulsellistener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the user that getView stored under R.id.TAG; its client id must parse as an
			// integer.
			SimpleUser user=(SimpleUser) v.getTag(R.id.TAG);
			String client_id=user.getClient_id();
			int intuid=Integer.parseInt(client_id);
			
			// Rows already present cannot be toggled; the click returns with no change and no
			// callback.
			if(haved_ids!=null&&haved_ids.size()>0){
				for (String haveid : haved_ids) {
					if(client_id.equals(haveid)){
						return;
					}
				}
			}
			
			
			
			if(filterUidList!=null&&filterUidList.size()>0){
				//不能选择的人
				for (String filuserid : filterUidList) {
					String gui=client_id;
					// Entries without a usable id are matched by mobile instead; with id "0", the
					// mobile is compared against each filter key.
					if (isNull(client_id) ||"0".equals(client_id)) {
						String tmgui=user.getmobile();
						gui=tmgui;
					}
					if(gui.equals(filuserid)){
						return;
					}
				}
			}
			
			
			
			boolean sel=false;
			int index=0;
			String mobile=user.getmobile();
			// index counts the entries passed before a match, so after a hit it is the match's
			// position: a match at the third entry leaves index 2. With no match the add branch
			// below overwrites it.
			for (SimpleUser tmp : userselList) {
				if(intuid>0){
					if (client_id.equals(tmp.getClient_id())) {
						sel=true;
						break;
					}
				}else if(intuid==0){
					String tmpmobile=tmp.getmobile();
					if (mobile.equals(tmpmobile)) {
						sel=true;
						break;
					}
				}
				
				index++;
			}
			
			ImageView sel_img=(ImageView) v.findViewById(R.id.sel_img);
			if (sel) {
				sel_img.setImageResource(R.drawable.sel_no_new);
				userselList.remove(index);
			}else{
				int havednum=0;
				if (haved_ids!=null) {
					havednum=haved_ids.size();
				}
				
				int newnum=userselList.size();
				
				
				// The tick is drawn only while already-present plus picked stays under 99: 90
				// present and 8 picked gives 98 and draws it. The user is appended in either case.
				if ((newnum+havednum)<99) {
					sel_img.setImageResource(R.drawable.sel_yes_new);
				}
				
				userselList.add(user);
				index=userselList.size()-1;
			}
			
			// Reports true with the new last index after an add, or false with the index just
			// removed.
			if(mylistener!=null){
				mylistener.oneUserSel(!sel, index);
			}
			
		}
	};

	private void findViewText(ViewHolder vh,View view){
		vh.name=(TextView) view.findViewById(R.id.list_member_name);
		vh.user_id=(TextView) view.findViewById(R.id.list_member_id);
		vh.avator=(ImageView) view.findViewById(R.id.list_member_img);
		vh.sel_img=(ImageView) view.findViewById(R.id.sel_img);
		vh.addbtn=(ImageButton) view.findViewById(R.id.addbtn);
		vh.yaoqingbtn=(TextView) view.findViewById(R.id.yaoqingbtn);
		vh.havetxt=(TextView) view.findViewById(R.id.havetxt);
		vh.lineimg=(ImageView) view.findViewById(R.id.lineimg);
		vh.lastimg=(ImageView) view.findViewById(R.id.lastimg);
		vh.color_avatar=view.findViewById(R.id.color_avatar);
		vh.color_img=(ImageView) view.findViewById(R.id.color_img);
		vh.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
    }


	/**
	 * Caches a row's child views, so rebinding a recycled row needs no repeated findViewById
	 * lookups.
	 */
	private static class ViewHolder{
		TextView name;
		TextView user_id;
		ImageView avator,color_img;
		View color_avatar;
		ImageView lineimg,lastimg;
		TextView yaoqingbtn,havetxt,avatar_name;
		ImageView sel_img;
		ImageButton addbtn;
	}
	
	
}

/*
 * Binds a list of InviteUser contacts to rows of listitem_mycontact2, grouped into sections.
 * setList counts the rows that need an add button and the rows that need an invite. setDataText
 * uses those counts to place section headers and closing lines, so the list is expected in the
 * order add rows, invite rows, then workmates. Each row keeps the user as its plain tag and its
 * ViewHolder under R.id.TAG, the reverse of MyContactListAdapter. The add button, the invite
 * button and the info area forward taps to caller-set listeners, tagged with the user and with
 * whether the row is marked new.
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
import org.lanvavo.college.entity.InviteUser;

import xtom.frame.BaseListAdapter;
import xtom.frame.view.XtomListView;

public class MyContactListAdapter2 extends BaseListAdapter{
	private ArrayList<InviteUser> userList;
	private Activity mActivity;
	private XtomListView mListView;
	private int list_type;
	DisplayImageOptions options;
	private ArrayList<Userselinfo> userselList;
	public void setuserselList(ArrayList<Userselinfo> userList){
		userselList=userList;
	}
	
	
	public MyContactListAdapter2(Context c,ArrayList<InviteUser> list,XtomListView listView,int list_type_nomal){
		super(c);
		mActivity = (Activity) c;
		this.mListView=listView;
		this.list_type=list_type_nomal;
		
		// Goes through setList so the section counts exist before any row is bound.
		setList(list);
		//process default display image
		DisplayMetrics dm = new DisplayMetrics();
	    mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
	}
	
	private int size;
	private int addsize;
	private int yaoqingsize;
	/**
	 * Recomputes the section sizes whenever the list is replaced, starting from zero so a new list
	 * never adds to old counts. For example, rows (not activated), (activated, uid 5, not
	 * workmate) and (activated, uid 0) give addsize 1 and yaoqingsize 2.
	 */
	public void setList(ArrayList<InviteUser> list){
		addsize=0;
		yaoqingsize=0;
		this.userList=list;
		if(list==null){
			size=0;
		}else{
			size=list.size();
			if (size>0) {
				for (InviteUser tmp : list) {
					// Each uid must be numeric, or parseInt throws NumberFormatException.
					int uid=Integer.parseInt(tmp.getuid());
					
					boolean sel="1".equals(tmp.getis_activated());
					if (!sel) {//未激活
						yaoqingsize++;
					}else {
						if (uid>0) {
							if (!"1".equals(tmp.getis_workmate())) {
								addsize++;
							}
						}else {
							yaoqingsize++;
						}
					}
					
				}
			}
		}
	}
	
	private int newaddnum;
	/**
	 * The number of leading rows to flag as new. A value of 2 puts the red dot on positions 0 and
	 * 1, but only where those are add rows.
	 */
	public void setnewaddnum(int anum){
		this.newaddnum=anum;
	}
	
	private OnClickListener yaoqclicklistener;
	private OnClickListener addclicklistener;
	private OnClickListener itemlistener;
	public void setyaoqlisener(OnClickListener llistener){
		yaoqclicklistener=llistener;
	}
	
	public void setaddlisener(OnClickListener alistener){
		addclicklistener=alistener;
	}
	public void setItemLisener(OnClickListener alistener){
		itemlistener=alistener;
	}
	
	@Override
	public int getCount() {
		return (userList==null?0:userList.size());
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
	public View getView(int position, View converView, ViewGroup parent) {
		View v=converView;
		final int TYPE=getItemViewType(position);
		if(v==null){
			v=get(TYPE);
		}
		InviteUser user=userList.get(position);
		setData(TYPE,v, user,position);
		// setData reads the holder from R.id.TAG, which leaves the plain tag free for the user.
		v.setTag(user);//点击Item时取出对应用户
		return v;
	}

	private View get(int type){
		View v=LayoutInflater.from(mContext).inflate(R.layout.listitem_mycontact2, null);
		ViewHolder vh=new ViewHolder();
		findViewText(vh,v);
		v.setTag(R.id.TAG, vh);
		return v;
	}
	private void setData(int type,View converView,InviteUser user,int position){
		setDataText((ViewHolder) converView.getTag(R.id.TAG), user,type,position);
		converView.setTag(R.id.index, position);//记录该项位置
		
	}

	
	private void setDataText(ViewHolder vh,InviteUser info,int type,int position){
		vh.name.setText(info.getuser_nickname());
		vh.user_id.setText(info.getmobile());
		
		int alen=getCount();
		// bottom_view appears only after the very last row of the whole list.
		if (position==(alen-1)) {
			vh.bottom_view.setVisibility(View.VISIBLE);
		}else {
			vh.bottom_view.setVisibility(View.GONE);
		}
		
		String guid=info.getuid();
		int uid=Integer.parseInt(guid);
		boolean havehead=false;
		boolean sel="1".equals(info.getis_activated());
		boolean isnew=false;
		// Only activated users with a positive uid get the add or already-added paths; all other
		// rows are invite rows.
		if (uid>0&&sel) {
			if ("1".equals(info.getis_workmate())) {
				vh.havetxt.setVisibility(View.VISIBLE);
				vh.addbtn.setVisibility(View.GONE);
				vh.yaoqingbtn.setVisibility(View.GONE);
				vh.redimg.setVisibility(View.GONE);
				// Workmates follow both other sections, so their header sits on the first workmate
				// row: with addsize 3 and yaoqingsize 2 it is position 5.
				if (position==(addsize+yaoqingsize)) {
					vh.top_2.setVisibility(View.VISIBLE);
				}else {
					vh.top_2.setVisibility(View.GONE);
				}
				vh.top_1.setVisibility(View.GONE);
				
				if (position==(alen-1)) {
					vh.lastimg.setVisibility(View.VISIBLE);
					vh.lineimg.setVisibility(View.GONE);
				}else {
					vh.lastimg.setVisibility(View.GONE);
					vh.lineimg.setVisibility(View.VISIBLE);
				}
			}else {
				vh.havetxt.setVisibility(View.GONE);
				vh.addbtn.setVisibility(View.VISIBLE);
				vh.yaoqingbtn.setVisibility(View.GONE);
				if (position<newaddnum) {
					vh.redimg.setVisibility(View.VISIBLE);
					isnew=true;
				}else {
					vh.redimg.setVisibility(View.GONE);
				}
				
				// The add section starts at position 0, so top_1 heads it there.
				if (position==0) {
					vh.top_1.setVisibility(View.VISIBLE);
				}else {
					vh.top_1.setVisibility(View.GONE);
				}
				vh.top_2.setVisibility(View.GONE);
				
				// The closing image marks the last add row: with addsize 3 it goes on position 2.
				if (position==(addsize-1)) {
					vh.lastimg.setVisibility(View.VISIBLE);
					vh.lineimg.setVisibility(View.GONE);
				}else {
					vh.lastimg.setVisibility(View.GONE);
					vh.lineimg.setVisibility(View.VISIBLE);
					
				}
			}
			
			// Avatar pictures load only on the activated, positive-uid path; invite rows always
			// use the coloured oval.
			if (!isNull(info.getavatar())) {
				vh.avator.setVisibility(View.VISIBLE);
				vh.color_avatar.setVisibility(View.GONE);
				havehead=true;
				ImageLoader.getInstance().displayImage(info.getavatar(), vh.avator, options, null);
			}
		}else {
			vh.havetxt.setVisibility(View.GONE);
			vh.addbtn.setVisibility(View.GONE);
			vh.yaoqingbtn.setVisibility(View.VISIBLE);
			vh.redimg.setVisibility(View.GONE);
			// The invite header goes on the first invite row (position 3 when addsize is 3). Its
			// closing image goes at addsize+yaoqingsize-1, which is 4 when yaoqingsize is 2.
			if (position==addsize) {
				vh.top_2.setVisibility(View.VISIBLE);
			}else {
				vh.top_2.setVisibility(View.GONE);
			}
			vh.top_1.setVisibility(View.GONE);
			
			if (position==(addsize+yaoqingsize-1)) {
				vh.lastimg.setVisibility(View.VISIBLE);
				vh.lineimg.setVisibility(View.GONE);
			}else {
				vh.lastimg.setVisibility(View.GONE);
				vh.lineimg.setVisibility(View.VISIBLE);
			}
		}
		
		if (!havehead) {
			vh.avator.setVisibility(View.INVISIBLE);
			vh.color_avatar.setVisibility(View.VISIBLE);
			int last=0;
			// The oval colour follows the last digit of the uid, or the last character of the
			// mobile when the uid is not positive; a non-digit picks none.
			if (uid>0) {
				last=uid%10;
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
			String user_nickname=info.getuser_nickname();
			int namelenth=user_nickname.length();
			// Keeps only the last two characters of the nickname for the oval, as in the first
			// adapter.
			if (namelenth>2) {
				user_nickname=user_nickname.substring(namelenth-2);
			}
			vh.avatar_name.setText(user_nickname);
		}
		
		vh.avator.setTag(R.id.TAG, info);
		vh.addbtn.setTag(info);
		vh.yaoqingbtn.setTag(info);
		vh.infolay.setTag(info);
		vh.addbtn.setOnClickListener(addclicklistener);
		// The new flag is stored under its own key on both the add button and the info area, so
		// their click listeners can tell new rows from old ones without the holder.
		if (isnew) {
			vh.addbtn.setTag(R.id.add_btn, true);
		}else {
			vh.addbtn.setTag(R.id.add_btn, false);
		}
		
		vh.yaoqingbtn.setOnClickListener(yaoqclicklistener);
		vh.infolay.setOnClickListener(itemlistener);
		if (isnew) {
			vh.infolay.setTag(R.id.infolay, true);
		}else {
			vh.infolay.setTag(R.id.infolay, false);
		}
		
		
	}

	
	private void findViewText(ViewHolder vh,View view){
		vh.name=(TextView) view.findViewById(R.id.list_member_name);
		vh.user_id=(TextView) view.findViewById(R.id.list_member_id);
		vh.avator=(ImageView) view.findViewById(R.id.list_member_img);
		vh.sel_img=(ImageView) view.findViewById(R.id.sel_img);
		vh.addbtn=(ImageButton) view.findViewById(R.id.addbtn);
		vh.yaoqingbtn=(TextView) view.findViewById(R.id.yaoqingbtn);
		vh.havetxt=(TextView) view.findViewById(R.id.havetxt);
		vh.redimg=(ImageView) view.findViewById(R.id.redimg);
		vh.lineimg=(ImageView) view.findViewById(R.id.lineimg);
		vh.lastimg=(ImageView) view.findViewById(R.id.lastimg);
		vh.color_avatar=view.findViewById(R.id.color_avatar);
		vh.color_img=(ImageView) view.findViewById(R.id.color_img);
		vh.avatar_name=(TextView) view.findViewById(R.id.avatar_name);
		
		vh.top_1=view.findViewById(R.id.top_1);
		vh.top_2=view.findViewById(R.id.top_2);
		vh.bottom_view=view.findViewById(R.id.bottom_view);
		vh.infolay=view.findViewById(R.id.infolay);
		
    }


	private static class ViewHolder{
		TextView name;
		TextView user_id;
		ImageView avator,color_img;
		View color_avatar;
		ImageView lineimg,lastimg,redimg;
		TextView yaoqingbtn,havetxt,avatar_name;
		ImageView sel_img;
		ImageButton addbtn;
		View top_1,top_2,bottom_view,infolay;
	}
	
	/**
	 * Pairs a client id with a selected flag, both set by the constructor.
	 */
	public static class Userselinfo {
		public String client_id;
		public boolean sel;
		
		public Userselinfo(String uid,boolean issel) {
			client_id=uid;
			sel=issel;
		}
	}
	
	
}

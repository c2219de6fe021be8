/*
 * Binds a list of WorkReply entries to rows of a task's reply list, with one of five layouts
 * chosen by each reply's face_type. getView picks or recycles a row, get inflates it and caches
 * its child views in a ViewHolder, and setData fills in name, time, avatar, text, picture, voice
 * clip and location. The click listeners open other screens or call back into TaskInfoActivity.
 * Voice playback is tracked in recodeplay_view: recodeimgListener sets it and calls
 * mactivity.recode_down, recode_play then starts that row, and the completion listener clears it.
 */
package org.lanvavo.college.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.LocationActivity;
import org.lanvavo.college.activity.MultiworkListActivity2;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.WorkChangeActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Warning;
import org.lanvavo.college.entity.WorkReply;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.RecodePlayView2;
import org.lanvavo.college.view.WarnsDialog;

import xtom.frame.XtomAdapter;

/**
 * Row adapter whose rows are built by get and filled by setData; the setters below must be called
 * before the list next redraws for their values to show.
 */
public class TaskInfoAdapter extends XtomAdapter{
	private List<WorkReply> workreplys;
	private ArrayList<NoteName> note_names;
	/**
	 * Row view whose voice clip is loading or playing, or null. getView hands this exact view back
	 * for its reply so that recycling never rebinds a row that is playing.
	 */
	private View recodeplay_view;
	private int replynum = 0;
	/**
	 * Pixel sizes worked out once from the screen density in the constructor; they stay 0 if
	 * reading the metrics fails.
	 */
	private int avator_size = 0;
	private int img_max = 0;
	private int pading_w = 0;
	private int pading_h = 0;
	private int default_img_h = 0;
	private String workcontent;
	private String multi_task_id;
	private String do_nickname = "";
	/**
	 * When true getCount returns 0, so the list shows no rows at all, not even the empty
	 * placeholder.
	 */
	private boolean hideall = false;
	/**
	 * View type codes returned by getItemViewType; getViewTypeCount returns 5 to match these five
	 * values 0 to 4.
	 */
	private final static int VIEWTYPE_EMPTY = 1;
	private final static int VIEWTYPE_WARN_MORE = 2;
	private final static int VIEWTYPE_CHANGE = 3;
	private final static int VIEWTYPE_WORK_NORMAL = 0;
	private final static int VIEWTYPE_MULTIWORKS = 4;	
	/**
	 * Offset added to position when reading workreplys in setData; at 0 the row position is the
	 * list index.
	 */
	private final static int First_item_index = 0;
	private TaskInfoActivity mactivity;
	DisplayImageOptions options;
	DisplayImageOptions options2;
	DisplayImageOptions options3;
	public void setreplynums(int num){
		this.replynum = num;
	}
	public void setnote_names(ArrayList<NoteName> note_names){
		this.note_names = note_names;
	}
	public void setmulti_task_id(String multi_task_id){
		this.multi_task_id = multi_task_id;
	}
	public void setworkcontent(String workcontent){
		this.workcontent = workcontent;
	}
	public void setListData(List<WorkReply> workreplys){
		this.workreplys = workreplys;
	}
	
	public void setdo_nickname(String do_nickname){
		this.do_nickname = do_nickname;
	}
	
	public void setHideall(boolean hideall){
		this.hideall = hideall;
	}
	
	/**
	 * Converts dp sizes to pixels with rounding, for example at density 3.0 the avatar is 36*3+0.5
	 * = 108 px and img_max is widthPixels - 114, so 966 on a 1080 px wide screen.
	 */
	public TaskInfoAdapter(TaskInfoActivity mactivity , List<WorkReply> workreplys) {
		super(mactivity);
		this.workreplys = workreplys;
		this.mactivity = mactivity;
		try{
			DisplayMetrics metrics = new DisplayMetrics();
			mactivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);  
			avator_size = (int) (36*metrics.density+0.5f);				
			
			int tempsize = (int) (38*metrics.density + 0.5f);
			img_max = metrics.widthPixels - tempsize;
			
			pading_w = (int) (24*metrics.density + 0.5f);
			pading_h = (int) (15*metrics.density + 0.5f);
			default_img_h = (int) (139*metrics.density + 0.5f);
		}catch(Exception e){
			// Only the avatar size gets a fallback; the picture sizes and paddings keep 0 here.
			avator_size = 72;
		}
		// options is for avatars with a placeholder and rounded corners, options2 for reply
		// pictures with disk cache only, and options3 for the location map with its own
		// placeholder.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest).showImageForEmptyUri(R.drawable.headtest)
				.showImageOnFail(R.drawable.headtest)			
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();
		
		options2 = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false)
				.cacheOnDisk(true).build();
		
		options3 = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ease_location_msg).showImageForEmptyUri(R.drawable.ease_location_msg)
				.showImageOnFail(R.drawable.ease_location_msg)			
				.displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true).build();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	

	/**
	 * With no replies the list still has one row, which getItemViewType marks VIEWTYPE_EMPTY so a
	 * placeholder is shown.
	 */
	@Override
	public int getCount() {
		int replycount = 0;
		if(hideall){		
			replycount = 0;
		}else{
			if (workreplys == null || workreplys.size() == 0) {
				replycount = 1;
			} else {		
				replycount = workreplys.size();
			}
		}	    	     	    	
		return replycount;
	}

	/**
	 * face_type "5", "6" and "7" select the warning, change and multi-task layouts; any other
	 * value, including null, gives the normal reply layout.
	 */
	@Override
	public int getItemViewType(int position) {
		int itemtype = VIEWTYPE_EMPTY;
		if (workreplys != null && workreplys.size() != 0) {			
			WorkReply warn = workreplys.get(position);
			if("5".equals(warn.getFace_type())){
				itemtype = VIEWTYPE_WARN_MORE;
			}else if("6".equals(warn.getFace_type())){
				itemtype = VIEWTYPE_CHANGE;
			}else if("7".equals(warn.getFace_type()))
			{
				itemtype = VIEWTYPE_MULTIWORKS;
			}else{
				itemtype = VIEWTYPE_WORK_NORMAL;
			}
		}
		return itemtype;
	}

	@Override
	public int getViewTypeCount() {
		return 5;
	}
	
	/**
	 * A recycled view is reused only if the type stored under R.id.type matches; otherwise a new
	 * one is inflated for this type.
	 */
	@Override
	public View getView(int position , View base_convertView , ViewGroup parent) {
		int itemtype = getItemViewType(position);
		View convertView = null;
		if(base_convertView != null && ((Integer)base_convertView.getTag(R.id.type))!= itemtype){
			convertView = get(itemtype);
		}else{
			convertView = base_convertView;
		}
		
		if (convertView == null) {		
			log_w("getView new position="+position); 
			convertView = get(itemtype);			
		}else{
			// Only normal rows can hold a voice clip, so only they take part in the playback check
			// below.
			if(itemtype == VIEWTYPE_WORK_NORMAL){
				WorkReply warn1 = workreplys.get(position);
				//处于播放中
				if(recodeplay_view != null){
					// The playing row keeps its reply under the plain tag, set at the end of
					// setData, so its id can be compared with this position's reply.
					String newreplyid = ((WorkReply)recodeplay_view.getTag()).getId();
					if(newreplyid.equals(warn1.getId())){
						log_w("get recodeplay_view newposition= "+position);
						return recodeplay_view;
					}else{
						// If the recycled view is the one now playing, it is left alone and a
						// fresh view is inflated, so playback goes on in the view kept in
						// recodeplay_view.
						WorkReply warn2 = (WorkReply) convertView.getTag();
						if(warn2.getId().equals(newreplyid)){
							convertView = get(itemtype);							
							log_w("creat  newposition= "+position);
						}
					}
				}			
			}							
		}
		setData(convertView, position,itemtype);
		return convertView;
	}
	
	/**
	 * Inflates the layout for a view type and stores its ViewHolder under R.id.TAG and the type
	 * under R.id.type, which getView reads to decide on reuse. The change and multi-task types
	 * share one layout.
	 */
	private View get(int vtype) {
		ViewHolder holder;
		View view = null;
		switch (vtype) {
		case VIEWTYPE_EMPTY:
			view =  LayoutInflater.from(mContext).inflate(R.layout.listitem_reply_empty, null);				
			break;
		case VIEWTYPE_WORK_NORMAL:
			view =   LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo2, null);			
			holder = new ViewHolder();
			findView(holder , view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_WARN_MORE:					
			view =   LayoutInflater.from(mContext).inflate(R.layout.listitem_replywarn, null);	
			holder = new ViewHolder();
			findView(holder , view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_CHANGE:
			view =   LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo_change, null);	
			holder = new ViewHolder();
			findView(holder , view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_MULTIWORKS:
			view =   LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo_change, null);	
			holder = new ViewHolder();
			findView(holder , view);
			view.setTag(R.id.TAG, holder);
			break;
		default:
			break;
		}
		view.setTag(R.id.type, vtype);
		return view;
	}
	
	/**
	 * Fills a row from workreplys; the empty type has nothing to fill. msgtype records the last
	 * kind of content found, 1 for text, 2 for a picture and 3 for voice, and the location block
	 * is shown only when it stays 0.
	 */
	private void setData(View view, int position , int vtype) {
		switch (vtype) {
		case VIEWTYPE_EMPTY:						
			break;
		case VIEWTYPE_WARN_MORE:
		case VIEWTYPE_WORK_NORMAL:
		case VIEWTYPE_CHANGE:
		case VIEWTYPE_MULTIWORKS:
			ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
			WorkReply mreply = workreplys.get(First_item_index + position);	
			holder.mreply = mreply;
			//名称
			String nickname = mreply.getNickname();		
			// A note name whose uid matches the reply's client id replaces the nickname; the first
			// match wins.
			if(this.note_names != null && note_names.size() > 0){
				for(NoteName notename : note_names){
					if(notename.getuid().equals(mreply.getClient_id())){
						nickname = notename.getnote_name();
						break;
					}
				}
			}
			holder.owener_name.setText(nickname);
			//创建时间	
			String sendtime = BaseUtil.TransTime(mreply.getRegdate());				
			holder.send_time.setText(sendtime);
			
			//判断是否有头像
			if (!isNull(mreply.getAvatar())) {
				//显示图片
				ImageLoader.getInstance().displayImage(mreply.getAvatar(), holder.avator, options, null);
				holder.avator.setVisibility(View.VISIBLE);	
				holder.color_avatar.setVisibility(View.GONE);
			}else {
				//显示颜色
				holder.avator.setVisibility(View.INVISIBLE);						
				holder.color_avatar.setVisibility(View.VISIBLE);						
				String usercode = mreply.getUsercode();
				// The last character of usercode picks one of ten oval colours. One that is not
				// a decimal digit picks none. A null or empty usercode fails here.
				int lastcode = Character.digit(usercode.charAt(usercode.length() - 1), 10);
				switch (lastcode) {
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
				
				// The colour avatar shows the last two characters of the nickname, for example
				// "ABCD" gives "CD"; names of one or two characters show whole, and a null
				// nickname fails on length().
				String avatarname = mreply.getNickname();
				int len = avatarname.length();
				if(len > 2)
					avatarname= avatarname.substring(len - 2);
				holder.avatar_name.setText(avatarname);
			}
			
			
			String face_type = mreply.getFace_type();
			int msgtype = 0;
			// findView leaves fields null for ids missing from a layout, hence the null checks on
			// reply_loc and location_layout.
			if(holder.reply_loc != null)
				holder.reply_loc.setVisibility(View.GONE);
			
			//处理类型
			if(isNull(mreply.getContent())){				
				holder.content_txt.setVisibility(View.GONE);				
			}else{
				// The content here is a day count put between a fixed prefix and suffix. The
				// prefix length is its six fixed characters plus do_nickname, so with a two-letter
				// nickname and content "12" the red span covers characters 8 to 10.
				if("5".equals(face_type)){	
					holder.content_txt.setVisibility(View.VISIBLE);	
					String note = "执行人" + do_nickname + "已累计";
					String note2 = mreply.getContent() + "天没有写工作日志了~";
					int end = note.length();				
					int len = mreply.getContent().length();
					SpannableString spanStr = new SpannableString(note + note2);	
					spanStr.setSpan(new ForegroundColorSpan(0xffff7b7b), end, end + len,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt.setText(spanStr);
				}else if("6".equals(face_type)){//变更过一条任务						
					holder.content_txt.setVisibility(View.VISIBLE);	
					SpannableString spanStr = new SpannableString(mreply.getContent());		
					int len = mreply.getContent().length();
					spanStr.setSpan(new ForegroundColorSpan(0xff1cb49d), 0, len ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new UnderlineSpan(), 0, len ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt.setText(spanStr);
					holder.content_txt.setTag(mreply.getWork_id());
					holder.content_txt.setOnClickListener(changelistlistener);
				}else if("7".equals(face_type)){//查看多条任务						
					holder.content_txt.setVisibility(View.VISIBLE);	
					holder.content_txt.setText(mreply.getContent());					
					SpannableString spanStr = new SpannableString("点击查看任务集");		
					// 7 is the length of the appended link text, so the colour and underline cover
					// all of it and nothing of the content before it.
					int len = 7;
					spanStr.setSpan(new ForegroundColorSpan(0xff1cb49d), 0, len ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					spanStr.setSpan(new UnderlineSpan(), 0, len ,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt.append(spanStr);
					holder.content_txt.setOnClickListener(multilistlistener);
				}
				else{
					holder.content_txt.setVisibility(View.VISIBLE);
					holder.content_txt.setText(mreply.getContent());
				}
				msgtype = 1;
			}
							
			// Pictures and voice clips are read only for the normal layout; the other layouts
			// never reach msgtype 2 or 3.
			if(vtype == VIEWTYPE_WORK_NORMAL){
				if(!isNull(mreply.getImgurlbig())){
					int w = mreply.getimage_w();
					int h = mreply.getimage_h();
					int w1 ;
					int h1 ;
					// The longer side is fitted to img_max and the other scaled to keep the ratio,
					// then padding is added. With img_max 966, a 400 by 200 picture and density
					// 3.0, this gives 966 by 483, then 1038 by 528.
					if(w != 0 && h != 0){		
						//适应宽高 ， 长边适应 画框
						if(w >= h){
							w1 = img_max;
							h1 = w1 * h / w;
						}else {
							h1 = img_max;
							w1 = h1 * w / h;
						}
						w1 = w1 + pading_w;
						h1 = h1 + pading_h ;
					}else{
						w1 = img_max + pading_w;
						h1 = default_img_h;
					}
							
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.image_frame.getLayoutParams();
					layoutParams.weight = w1;
					layoutParams.height = h1;	
					holder.image_frame.setLayoutParams(layoutParams);
					holder.image_frame.setVisibility(View.VISIBLE);
					
					holder.viewbigimg.setVisibility(View.VISIBLE);
					//防止错误的加载
					holder.viewbigimg.setTag(R.id.img_url, mreply.getImgurlbig());
					ImageLoader.getInstance().displayImage(mreply.getImgurlbig(), holder.viewbigimg, options2, null);								
					holder.viewbigimg.setTag(R.id.TAG, mreply);
					holder.viewbigimg.setOnClickListener(imgclicklistener);
					msgtype = 2;
				}else{
					holder.image_frame.setVisibility(View.GONE);
					holder.viewbigimg.setVisibility(View.GONE);
					//防止错误的加载
					holder.viewbigimg.setTag(R.id.img_url, null);
					holder.viewbigimg.setImageBitmap(null);
				}
				
				
				if(isNull(mreply.getAudiourl())){
					holder.recodeplayrel.setVisibility(View.GONE);
				}else{
					holder.recodeplayrel.setVisibility(View.VISIBLE);
					// Every bind resets the player to state 1. The holder and the row view are
					// stored on the player because recodeimgListener reads both to find the row
					// and its reply.
					holder.recodeplayview.initview(mreply.getDuration()+"''");
					holder.recodeplayview.setstate(1);
					holder.recodeplayview.setOnClickListener(recodeimgListener);
					holder.recodeplayview.setTag(holder);
					holder.recodeplayview.setTag(R.id.TAG, view);
					msgtype = 3;
				}
				
			}
			
			if(msgtype == 0){				//处理地理位置
				String loc_name = mreply.getDistrict_name();
				String lat = mreply.getLat();
				// The location is hidden when the name or latitude is empty or the latitude starts
				// with "0", so a value like "0.0" counts as no position.
				if(isNull(loc_name) || isNull(lat) || lat.startsWith("0")){
					holder.location_layout.setVisibility(View.GONE);	
				}else{
					holder.tv_location.setText(loc_name);
					holder.location_layout.setVisibility(View.VISIBLE);
					// The map image is fetched from a static map address built from longitude and
					// latitude; the row keeps the reply so locclicklistener can read the same
					// coordinates.
					String url = "http://restapi.amap.com/v3/staticmap?zoom=13&size=480*150&markers=-1,http://static.example/images/pin.png,0:"+
							mreply.getLng()+","+ mreply.getLat()+"&key=YOUR_AMAP_KEY";
					ImageLoader.getInstance().displayImage(url, holder.location_img, options3, null);
					holder.location_layout.setTag(mreply);
					holder.location_layout.setOnClickListener(locclicklistener);					
				}
			}else{
				if(holder.location_layout != null)	
					holder.location_layout.setVisibility(View.GONE);
			}			
		
			if(vtype == VIEWTYPE_WARN_MORE){
				holder.view_allrecode.setOnClickListener(warnclicklistener);						
			}
			
			holder.userinfolay.setOnClickListener(topclicklistener);
			holder.userinfolay.setTag(R.id.TAG, mreply);
			// The reply stored as the plain tag is what getView compares against the playing row.
			view.setTag(mreply);						    
			break;
		default:
			break;
		}
	
	}

	/**
	 * Caches the child views of one row so setData skips lookups; mreply is the reply last bound,
	 * read by the voice click listener.
	 */
	private static class ViewHolder {
		ImageView  avator;
		ImageView  viewbigimg;
		LinearLayout linearview;
		TextView   owener_name;
		TextView   send_time;
		TextView   content_txt;
		TextView   reply_loc;		
		FrameLayout image_frame;
		boolean    mavatorloaded;
		boolean    mbigimgloaded;			
		Button view_allrecode;
		RelativeLayout recodeplayrel;
		RecodePlayView2 recodeplayview;	
		RelativeLayout userinfolay;
		TextView   tv_location;
		View color_avatar;
		ImageView color_img;
		TextView     avatar_name;	
		ImageView  location_img;		
		FrameLayout location_layout;	
		WorkReply  mreply;
	}
	
	/**
	 * Looks up every field for any layout; ids a layout lacks leave null fields, so setData must
	 * check the ones not in all layouts.
	 */
	private void findView(ViewHolder holder , View view){		
		holder.avator = (ImageView) view.findViewById(R.id.avator);
		holder.owener_name = (TextView) view.findViewById(R.id.owener_name);
		holder.send_time = (TextView) view.findViewById(R.id.send_time);
		holder.content_txt = (TextView) view.findViewById(R.id.content_txt);
		holder.reply_loc  = (TextView) view.findViewById(R.id.reply_loc);
		holder.image_frame  = (FrameLayout) view.findViewById(R.id.image_frame);
		holder.viewbigimg = (ImageView) view.findViewById(R.id.viewbigimg);
		holder.recodeplayrel  = (RelativeLayout) view.findViewById(R.id.recodeplayrel);
		holder.recodeplayview  = (RecodePlayView2) view.findViewById(R.id.recodeplayview);
		
		holder.userinfolay = (RelativeLayout) view.findViewById(R.id.userinfolay);
		holder.linearview = (LinearLayout) view.findViewById(R.id.linearview);
		holder.view_allrecode = (Button) view.findViewById(R.id.view_allrecode);
		holder.tv_location = (TextView) view.findViewById(R.id.tv_location);		
		holder.color_avatar = view.findViewById(R.id.color_avatar);		
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);	
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);		
		holder.location_img = (ImageView) view.findViewById(R.id.tv_location_image);		
		holder.location_layout = (FrameLayout) view.findViewById(R.id.tv_location_layout);	
		holder.mreply = null;
	}
	
	//大图
	private View.OnClickListener imgclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			WorkReply warn = (WorkReply) v.getTag(R.id.TAG);
			ArrayList pic_infos = new ArrayList();
			pic_infos.add(mactivity.getImageInfos((ImageView)v, warn.getImgurlbig() , warn.getImgurl()));
			mactivity.startToShowPicAnimationActivity(0, pic_infos);
		}
	};
	//个人资料
	private View.OnClickListener topclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			WorkReply warn = (WorkReply) v.getTag(R.id.TAG);
			// Client id "1" opens no profile; any other id starts HomePageActivity with the
			// avatar, name, id and usercode.
			if(!"1".equals(warn.getClient_id())){
				Intent intent = new Intent(mactivity, HomePageActivity.class);
				intent.putExtra("useravatorstr", warn.getAvatar());
				intent.putExtra("usernamestr", warn.getNickname());
				intent.putExtra("useridstr", warn.getClient_id());
				intent.putExtra("usercode", warn.getUsercode());
				mactivity.startActivity(intent);
			}		
		}
	};
	//报警详情
	private View.OnClickListener warnclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			mactivity.getwarnlist();
		}
	};
	//地理位置
	private View.OnClickListener locclicklistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			WorkReply warn = (WorkReply) v.getTag();

			// Coordinates that do not parse as doubles leave the click with no effect.
			if (warn != null) {
				try {
					Intent intent = new Intent(mactivity, LocationActivity.class);
					double la  = Double.parseDouble(warn.getLat());
					double lo = Double.parseDouble(warn.getLng());
					intent.putExtra("lat", la);
					intent.putExtra("lng", lo);
					intent.putExtra("location", warn.getDistrict_name());
					intent.putExtra("getloc",false);
					mactivity.startActivity(intent);
				} catch (NumberFormatException e) {
				}
			}		
		}
	};
	//变更事件
	private View.OnClickListener changelistlistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			String work_id = (String) v.getTag();
			if(!isNull(work_id)){
				Intent intent = new Intent(mactivity	, WorkChangeActivity.class);					
				intent.putExtra("work_id", work_id);
				mactivity.startActivity(intent);
			}
		}
	};
	//多任务列表
	private View.OnClickListener multilistlistener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The multi-task list opens only when multi_task_id is set and not "0"; it uses the
			// adapter's fields, not the clicked row.
			if(!isNull(multi_task_id) && !"0".equals(multi_task_id)){	
				Intent intent = new Intent(mactivity, MultiworkListActivity2.class);
				intent.putExtra("multi_work_id", multi_task_id);
				intent.putExtra("workcontent", workcontent);
				mactivity.startActivity(intent);
			}
		}
	};
	//播放完成监听
	private RecodePlayView2.OnCompletePlayListener recodecompltelisener = new RecodePlayView2.OnCompletePlayListener(){
		@Override
		public void onComplete() {
			// Clearing the playing view lets getView recycle that row again.
			recodeplay_view = null;
		}		
	};
	//录音按钮
	private View.OnClickListener recodeimgListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Three cases: nothing playing starts loading this row; a tap on the playing row
			// toggles it by state; a tap on another row stops the playing one first. Each start
			// sets recodeplay_view before recode_down, which recode_play depends on.
			if(recodeplay_view != null){
				View nowrecodeplay_view = (View) v.getTag(R.id.TAG);//当前录音的view
				// State 1 ignores the tap, 2 stops and clears the playing view, 4 restarts
				// playback, and any other state reloads this row's clip.
				if(recodeplay_view == nowrecodeplay_view){
					ViewHolder viewholder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
					int state = viewholder.recodeplayview.getstate();
					if(state == 1){
						log_w("state == RecodePlayView2.STATE_WAIT");
					}else if(state == 2){
						log_w("state == RecodePlayView2.STATE_PLAY");
						viewholder.recodeplayview.stopplay();
						recodeplay_view = null;
					}else if(state == 4){
						log_w("state == RecodePlayView2.STATE_PLAY_STOP");
						viewholder.recodeplayview.startplay();
					}else{
						viewholder.recodeplayview.stopplay();
						
						ViewHolder viewholder2 = (ViewHolder) v.getTag();
						recodeplay_view = (View) v.getTag(R.id.TAG);
						viewholder2.recodeplayview.setstate(1);
						WorkReply warn = viewholder2.mreply;
						mactivity.recode_down(warn.getAudiourl());
					}
				}else{
					ViewHolder viewholder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
					viewholder.recodeplayview.stopplay();
					
					ViewHolder viewholder2 = (ViewHolder) v.getTag();
					recodeplay_view = (View) v.getTag(R.id.TAG);
					viewholder2.recodeplayview.setstate(1);
					WorkReply warn = viewholder2.mreply;
					mactivity.recode_down(warn.getAudiourl());
				}							
			}else{
				ViewHolder viewholder = (ViewHolder) v.getTag();
				recodeplay_view = (View) v.getTag(R.id.TAG);
				viewholder.recodeplayview.setstate(1);
				WorkReply warn = viewholder.mreply;
				mactivity.recode_down(warn.getAudiourl());
			}
		}
	};
	
	
	
	/**
	 * Plays the downloaded clip in the row held in recodeplay_view; it must be non-null, which the
	 * click listener sees to before it calls recode_down.
	 */
	public void recode_play(String path){
		ViewHolder viewholder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
		viewholder.recodeplayrel.setVisibility(View.VISIBLE);
		viewholder.recodeplayview.setpath(path);
		viewholder.recodeplayview.startplay();
		viewholder.recodeplayview.setcompltelisener(recodecompltelisener);
	}
	
	/**
	 * Stops the playing clip, if any, but keeps recodeplay_view set.
	 */
	public void onpause_recode_stop(){
		if(recodeplay_view != null){
			ViewHolder viewholder = (ViewHolder) recodeplay_view.getTag(R.id.TAG);
			if(viewholder != null)
				viewholder.recodeplayview.onpause_stop();
		}
	}
	
	
	public void showwarndialog(ArrayList<Warning> warnings){
		new WarnsDialog(mactivity, warnings).show();
	}
}

/*
 * Binds a task's reply feed (a list of WorkReply) to rows of a list in
 * TaskInfoMessageListsActivity, choosing among a normal reply row, a warning row, and a change or
 * multi-task row by the reply's face_type. getView picks or reuses a row view, then setData fills
 * in the author name (a note name overrides the nickname), time, avatar or coloured initials,
 * content styled by type, and for normal rows a screen-sized image, an audio player, or a static
 * map preview. Audio playback is shared state: recodeplay_view points at the one row whose
 * recording is downloading or playing. Tapping a player asks the activity to download the file,
 * recode_play then starts it, and the completion listener clears the pointer. Screen-derived sizes
 * are computed once in the constructor, and the setters feed nicknames, the multi-task id and a
 * hide flag into later binding.
 */
package org.lanvavo.college.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.HomePageActivity;
import org.lanvavo.college.activity.LocationActivity;
import org.lanvavo.college.activity.MultiworkListActivity2;
import org.lanvavo.college.activity.TaskInfoMessageListsActivity;
import org.lanvavo.college.activity.WorkChangeActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Warning;
import org.lanvavo.college.entity.WorkReply;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.RecodePlayView2;
import org.lanvavo.college.view.WarnsDialog;

import xtom.frame.BaseListAdapter;

public class TaskInfoMessageAdapter extends BaseListAdapter {
	private List<WorkReply> workreplys;
	private TaskInfoMessageListsActivity mactivity;
	private int replynum=0;
	private ArrayList<NoteName> note_names;
	private int avator_size=0;
	private boolean from_message_list;//是否从消息列表转入
	/**
	 * Longest side in pixels a reply image may take: screen width minus 38dp, computed in the
	 * constructor.
	 */
	private int img_max=0;
	/**
	 * Horizontal and vertical padding in pixels that is added around a sized image frame.
	 */
	private int pading_w=0;
	private int pading_h=0;
	/**
	 * Frame height used when the reply does not report the image's width or height.
	 */
	private int default_img_h=0;
	/**
	 * Executor name placed into the accumulated-days text of face_type "5" rows; stays empty until
	 * setdo_nickname is called.
	 */
	private String do_nickname="";
	/**
	 * When true, getCount reports 0 so the list shows no rows while workreplys is kept.
	 */
	private boolean hideall=false;
	/**
	 * Offset added to a list position before indexing workreplys; at 0 positions map one to one.
	 */
	private static final int First_item_index=0;
	/**
	 * Reads the reply that setData stored under R.id.TAG, wraps the tapped ImageView's image info
	 * (big and small URLs) in a one-element list, and opens the picture viewer at index 0.
	 */
	private View.OnClickListener imgclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkReply work=(WorkReply)v.getTag(R.id.TAG);
			ArrayList listinfo=new ArrayList();
			listinfo.add(mactivity.getImageInfos((ImageView)v, work.getImgurlbig(), work.getImgurl()));
			mactivity.startToShowPicAnimationActivity(0, listinfo);
		}
	};
	/**
	 * Values must stay within 0..getViewTypeCount()-1, because the list uses them as recycling
	 * buckets.
	 */
	private static final int VIEWTYPE_WORK_NORMAL = 0;//正常汇报
	private static final int VIEWTYPE_EMPTY = 1;
	private static final int VIEWTYPE_WARN_MORE = 2;//查看所有的动态
	private static final int VIEWTYPE_CHANGE = 3;//改动或移交给别人
	private static final int VIEWTYPE_MULTIWORKS=4;
	/**
	 * Opens the poster's home page with avatar, name, id and user code, except when the reply's
	 * client id is "1".
	 */
	private View.OnClickListener topclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkReply reply=(WorkReply)v.getTag(R.id.TAG);
			
			if(!"1".equals(reply.getClient_id())){
			
			Intent userinfointent=new Intent(mactivity, HomePageActivity.class);
			userinfointent.putExtra("useravatorstr", reply.getAvatar());
			userinfointent.putExtra("usernamestr", reply.getNickname());
			userinfointent.putExtra("useridstr", reply.getClient_id());
			userinfointent.putExtra("usercode", reply.getUsercode());
			mactivity.startActivity(userinfointent);
			}
			
		}
	};
	/**
	 * Asks the activity to fetch the warning list for the "view all" button on face_type "5" rows.
	 */
	private View.OnClickListener warnclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mactivity.getwarnlist();
		}
	};
	/**
	 * The tag is the WorkReply set by setData. If lat or lng is not a number, the
	 * NumberFormatException is caught and no map page opens.
	 */
	private View.OnClickListener locclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WorkReply reply=(WorkReply)v.getTag();
			if(reply!=null){
			try {
			Intent intent=new Intent(mactivity,LocationActivity.class);
			double lat=Double.parseDouble(reply.getLat());
			double lng=Double.parseDouble(reply.getLng());
			intent.putExtra("lat", lat);
			intent.putExtra("lng", lng);
			intent.putExtra("location", reply.getDistrict_name());
			intent.putExtra("getloc", false);
			mactivity.startActivity(intent);
			}catch (NumberFormatException e) {
			}
			}
			}
		};
	/**
	 * The tag is the work id that setData puts on content_txt for face_type "6" rows; a null or
	 * empty id opens nothing.
	 */
	private View.OnClickListener changelistlistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String work_id=(String)v.getTag();
			if(!isNull(work_id)){
			Intent intent=new Intent(mactivity, WorkChangeActivity.class);
			intent.putExtra("work_id", work_id);
			mactivity.startActivity(intent);
			}
		}
	};
	/**
	 * Multi-task id from setmulti_task_id; multilistlistener does nothing while it is null, empty
	 * or "0".
	 */
	private String multi_task_id;
	/**
	 * Besides the setter, setData overwrites this for each face_type "7" row it binds, so it holds
	 * the content of the last such row.
	 */
	private String workcontent;
	private View.OnClickListener multilistlistener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(isNull(multi_task_id)||"0".equals(multi_task_id)){
			}else{
				Intent multi_task_intent=new Intent(mactivity,MultiworkListActivity2.class);
				multi_task_intent.putExtra("multi_work_id", multi_task_id);
				multi_task_intent.putExtra("workcontent", workcontent);
				multi_task_intent.putExtra("from_message_list", true);
				mactivity.startActivity(multi_task_intent);
			}
			
		}
	};
	/**
	 * Clearing the pointer lets getView bind and recycle the finished row like any other.
	 */
	private RecodePlayView2.OnCompletePlayListener recodecompltelisener = new RecodePlayView2.OnCompletePlayListener() {
		@Override
		public void onComplete() {
			recodeplay_view = null;
		}
	};
	/**
	 * The player view carries two tags: its plain tag is the row's ViewHolder and R.id.TAG is the
	 * row view itself.
	 */
	private View.OnClickListener recodeimgListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Same row as the current recording: state 1 (waiting for download) is ignored, state
			// 2 stops playback and clears the pointer, and state 4 resumes. Any other state falls
			// through and starts a fresh download.
			if(recodeplay_view!=null&&recodeplay_view==(View 
					)v.getTag(R.id.TAG)){
				ViewHolder holder_click=(ViewHolder)recodeplay_view.getTag(R.id.TAG);
				int state=holder_click.recodeplayview.getstate();
				if(state==1){
					log_w("state == RecodePlayView2.STATE_WAIT") ;
					
						return;
				}else if(state==2){//还未播放完毕，将该录音停止
					log_w("state == RecodePlayView2.STATE_PLAY") ;
					holder_click.recodeplayview.stopplay();
					recodeplay_view=null;
					return;
				}else if(state==4){
					log_w("state == RecodePlayView2.STATE_PLAY_STOP") ;
					holder_click.recodeplayview.startplay();
					return ;
				}
			}
			// A different row was tapped, so the recording in the old row is stopped before this
			// row takes over.
			if(recodeplay_view!=null){//将老的录音停止
				ViewHolder holder_click=(ViewHolder)recodeplay_view.getTag(R.id.TAG);
				holder_click.recodeplayview.stopplay();
			}
			// The new row enters state 1 and becomes recodeplay_view; the activity then downloads
			// the audio for its reply.
			ViewHolder holder=(ViewHolder)v.getTag();
			recodeplay_view=(View)v.getTag(R.id.TAG);
			holder.recodeplayview.setstate(1);
			mactivity.recode_down(holder.mreply);
		}
	};
	/**
	 * Row view whose audio is downloading or playing. Its R.id.TAG holds the ViewHolder and its
	 * plain tag holds the bound WorkReply.
	 */
	private View recodeplay_view;
	/**
	 * Cached child views of one row. Layouts that lack a view leave that field null, which is why
	 * setData checks reply_loc and location_layout for null.
	 */
	private static class ViewHolder{
		boolean mavatorloaded;
		boolean mbigimgloaded;
		ImageView avator;
		TextView avatar_name;
		TextView owener_name;
		TextView send_time;
		TextView content_txt;
		TextView reply_loc;
		ImageView color_img;
		FrameLayout image_frame;
		ImageView  	viewbigimg;
		RelativeLayout  recodeplayrel;
		RecodePlayView2  recodeplayview;
		RelativeLayout userinfolay;
		LinearLayout linearview;
		Button view_allrecode;
		FrameLayout location_layout;
		ImageView location_img;
		TextView  tv_location;
		View color_avatar;
		WorkReply mreply;
		View top_view;
		View bottom_view;
		View bottom_line;
	}
	public void setreplynums(int replynum){
		this.replynum=replynum;
	}
	public void setnote_names(ArrayList<NoteName> names){
		note_names=names;
	}
	DisplayImageOptions options;
	DisplayImageOptions options2;
	DisplayImageOptions options3;
	/**
	 * Turns dp sizes into pixels by density plus 0.5 before truncating. For density 2 and a width
	 * of 720 this gives avatar 72, img_max 720-76=644, pading_w 48, pading_h 30, and default_img_h
	 * 278. If reading the metrics throws, only avator_size is set (to 72) and the other sizes stay
	 * 0.
	 */
	public TaskInfoMessageAdapter(TaskInfoMessageListsActivity activity,
			List<WorkReply> workreplys) {
		super(activity);
		this.workreplys = workreplys;
		this.mactivity=activity;
		try {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float avator_sizefloat = 36*metrics.density  +0.5f;
		avator_size=(int) avator_sizefloat;
		float img_min=38*metrics.density+0.5f;
		int  m=(int)img_min;
		img_max=metrics.widthPixels-m;
		float padingw=24*metrics.density+0.5f;
		pading_w=(int) padingw;
		float padingh=15*metrics.density+0.5f;
		pading_h=(int) padingh;
		
		float default_img_hfloat=(139*metrics.density+0.5f);
		default_img_h=(int) default_img_hfloat;
		}catch (Exception e) {
			avator_size=72;
		}
		// Avatars show the headtest drawable while loading, when empty or on failure, and get
		// corners rounded to 6. options2 (reply images) skips the memory cache, and options3 (map
		// previews) shows the location drawable as its placeholder.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(6)).build();
		 options2= new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(false).cacheOnDisk(true).build();
		 options3= new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ease_location_msg)
					.showImageForEmptyUri(R.drawable.ease_location_msg).showImageOnFail(R.drawable.ease_location_msg)
					.displayer(new RoundedBitmapDisplayer(6)).cacheInMemory(false).cacheOnDisk(true).build();
	}
	
	public void setmulti_task_id(String task_id){
		multi_task_id=task_id;
	}
	public void setworkcontent(String workcontent){
		this.workcontent=workcontent;
	}
	/**
	 * Replaces the backing list; the list only redraws once notifyDataSetChanged is called.
	 */
	public void setListData(List<WorkReply>workreplys){
		this.workreplys=workreplys;
	}
	public void setdo_nickname(String name){
		do_nickname=name;
	}
	public void setHideall(boolean pam){
		hideall=pam;
	}
	@Override
	public int getCount() {
		 return hideall?0:workreplys.size();
	}
	@Override
	public int getItemViewType(int position) {
			WorkReply reply=workreplys.get(position);
			if ("5".equals(reply.getFace_type())) {
				return VIEWTYPE_WARN_MORE;
			}else if ("6".equals(reply.getFace_type())) {
				return VIEWTYPE_CHANGE;
			}else if ("7".equals(reply.getFace_type())) {
				return VIEWTYPE_MULTIWORKS;
			}
			return VIEWTYPE_WORK_NORMAL;
	}
	@Override
	public int getViewTypeCount() {
		return 5;
	}
	@Override
	public Object getItem(int position) {
		// No item object is exposed; row data is read straight from workreplys by position.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view whose R.id.type tag differs from the needed type is discarded and a new
		// row is inflated by get.
		final int type=getItemViewType(position);
		View view=convertView;
		if(convertView!=null&&((Integer)convertView.getTag(R.id.type))!=type){
			view=get(type);
		}
			if(view==null){
				log_w("getView new position="+position);
				view=get(type);
			}else if(type==VIEWTYPE_WORK_NORMAL){
				
				WorkReply reply=workreplys.get(position);
				if(recodeplay_view!=null){
					String workid=((WorkReply)recodeplay_view.getTag()).getId();
					if(workid.equals(reply.getId())){
						log_w("get recodeplay_view newposition= "+position) ;
						return recodeplay_view;
					}else{
						// If the recycled view is the playing row but another reply is wanted, a
						// fresh row is inflated so the playing row is never rebound.
						WorkReply recodeReply=(WorkReply)view.getTag();
						if(recodeReply.getId().equals(workid)){
							view=get(type);
							log_w("creat  newposition= "+position) ;
						}
					}
				}
			}
			setData(view, position, type);
			return view;
	}
	private void setData(View convertView, int position, int type){
		switch (type) {
		case VIEWTYPE_WORK_NORMAL:
		case VIEWTYPE_WARN_MORE:
		case VIEWTYPE_CHANGE:
		case VIEWTYPE_MULTIWORKS:
			ViewHolder holder=(ViewHolder)convertView.getTag(R.id.TAG);
			WorkReply reply=workreplys.get(position+First_item_index);
			holder.mreply=reply;
			String owener_name=reply.getNickname();
			// A note name whose uid matches the reply's client id replaces the nickname; the first
			// match wins.
			if(note_names!=null&&note_names.size()>0){
				for(NoteName temp:note_names){
					if(temp.getuid().equals(reply.getClient_id())){
						owener_name=temp.getnote_name();
						break;
					}
				}
			}
			holder.owener_name.setText(owener_name);
			String send_time=BaseUtil.TransTime(reply.getRegdate());
			holder.send_time.setText(send_time);
			if(!isNull(reply.getAvatar())){
				ImageLoader.getInstance().displayImage(reply.getAvatar(),
						holder.avator,options,null);
				holder.avator.setVisibility(View.VISIBLE);
				holder.color_avatar.setVisibility(View.GONE);
			}else{
				// Without an avatar URL, a coloured oval is chosen by the last digit of the user
				// code. For example, "10237" ends in 7 and selects bg_oval_7; the last character
				// must be a digit for parseInt to succeed.
				holder.avator.setVisibility(View.INVISIBLE);
				holder.color_avatar.setVisibility(View.VISIBLE);
				String usercode=reply.getUsercode();
				String tail=usercode.substring(usercode.length()-1);
				int t=Integer.parseInt(tail);
				switch (t) {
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
				
				// Initials keep the last two characters of longer nicknames. For example, a
				// three-character name shows its last two, while a name of one or two characters
				// is shown whole.
				String nickname=reply.getNickname();
				int namelength=nickname.length();
				if(namelength>2){
					String lastTwoName=nickname.substring(namelength-2);
					holder.avatar_name.setText(lastTwoName);
				}else{
					holder.avatar_name.setText(nickname);
				}
				
				
			}
			String face_type=reply.getFace_type();
			if(holder.reply_loc!=null){
				holder.reply_loc.setVisibility(View.GONE);
			}
			// Records the richest content shown: 0 is none, 1 is text, 2 is an image and 3 is
			// audio. The map preview appears only when this stays 0.
			int visibility=0;
			if(isNull(reply.getContent())){
				holder.content_txt.setVisibility(View.GONE);
			}else{
				// Only the day count is coloured. For example, with do_nickname "AB" the prefix
				// "执行人AB已累计" has 8 characters, so content "5" is coloured over the range 8..9.
				if("5".equals(face_type)){//如果是那种累计
					holder.content_txt.setVisibility(View.VISIBLE);
					String nocountstr="执行人"+do_nickname+"已累计";
					String content="天没有写工作日志了~";
					int start=nocountstr.length();
					int color = 0xffff7b7b;
					final String textContent = nocountstr +  reply.getContent()+content;
					int lastindex=start+reply.getContent().length();
					Spannable note_color = new SpannableString(textContent);
					note_color.setSpan(new ForegroundColorSpan(color), start,
							lastindex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt
					.setText(note_color);
				}else if("6".equals(face_type)){//是否因为转交或改动引起的汇报列表更新
					holder.content_txt.setVisibility(View.VISIBLE);
					final String content = reply.getContent() ;
					Spannable note_color = new SpannableString(content);
					int color = 0xff1cb49d;
					int start=0 ;
					int lastindex=start+reply.getContent().length();
					note_color.setSpan(new ForegroundColorSpan(color), start,
							lastindex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					note_color.setSpan(new UnderlineSpan(), 0, note_color.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt
					.setText(note_color);
					holder.content_txt.setTag(reply.getWork_id());
					holder.content_txt.setOnClickListener(changelistlistener);
				}else if("7".equals(face_type)){
					holder.content_txt.setVisibility(View.VISIBLE);
					workcontent=reply.getContent();
					holder.content_txt.setText("");
					
					final String content = "点击查看任务集";
					int color = 0xff1cb49d;
					int start=0 ;
					Spannable note_color = new SpannableString(content);
					int lastindex=start+content.length();
					
					note_color.setSpan(new ForegroundColorSpan(color), start,
							lastindex,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					note_color.setSpan(new UnderlineSpan(), 0, note_color.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.content_txt
					.append(note_color);
					
					holder.content_txt.setOnClickListener(multilistlistener);
					holder.bottom_line.setVisibility(View.INVISIBLE);
					
				}else{
					holder.content_txt.setVisibility(View.VISIBLE);
					holder.content_txt.setText(reply.getContent());
				}
				visibility=1;
				}
			if(type==VIEWTYPE_WORK_NORMAL){
				
				// Top and bottom spacers appear only on the first and the last row.
				holder.top_view.setVisibility(position+First_item_index==0?View.VISIBLE:View.GONE);
				holder.bottom_view.setVisibility(position+First_item_index==getCount()-1?View.VISIBLE:View.GONE);
				
			// Fits the image to img_max by its longer side. For example, with img_max 644, a
			// 1000x500 image gives 644x322 and, after padding, 692x352. A 500x1000 image gives
			// 322x644 before padding. The width value goes into the layout weight and the height
			// into the layout height.
			if(!isNull(reply.getImgurlbig())){
				int frame_with=0;
				int frame_height=0;
				int img_w=reply.getimage_w();
				int img_h=reply.getimage_h();
				if(img_w==0||img_h==0){
					frame_with=img_max+pading_w;
					frame_height=default_img_h;
				}else{
					if(img_w>=img_h){
						frame_with=img_max;
						frame_height=(img_max*img_h)/img_w;
					}else{
						frame_with=(img_max*img_w)/img_h;;
						frame_height=img_max;
					}
					frame_with=frame_with+pading_w;
					frame_height=frame_height+pading_h;
				}
				LinearLayout.LayoutParams frame_layout=(LinearLayout.LayoutParams)holder.image_frame.getLayoutParams();
				frame_layout.weight=frame_with;
				frame_layout.height=frame_height;
				holder.image_frame.setLayoutParams(frame_layout);
				holder.image_frame.setVisibility(View.VISIBLE);
				holder.viewbigimg.setVisibility(View.VISIBLE);
				holder.viewbigimg.setTag(R.id.img_url,reply.getImgurl());
					ImageLoader.getInstance().displayImage(reply.getImgurl(),
							holder.viewbigimg, options2, null);
					holder.viewbigimg.setTag(R.id.TAG, reply);
					holder.viewbigimg.setOnClickListener(imgclicklistener);
				
				visibility=2;
			}else{
				// Clearing the URL tag and bitmap keeps a recycled row from showing the previous
				// reply's image.
				holder.image_frame.setVisibility(View.GONE);
				holder.viewbigimg.setVisibility(View.GONE);
				holder.viewbigimg.setTag(R.id.img_url,null);
				holder.viewbigimg.setImageBitmap(null);
			}
			if(!isNull(reply.getAudiourl())){
				// The duration is shown as, for example, "12''". The player is reset to state 1
				// and tagged with the holder and the row view that recodeimgListener reads.
				holder.recodeplayrel.setVisibility(View.VISIBLE);
				holder.recodeplayview.initview(reply.getDuration()+"''");
				holder.recodeplayview.setstate(1);
				holder.recodeplayview.setOnClickListener(recodeimgListener);
				holder.recodeplayview.setTag(holder);
				holder.recodeplayview.setTag(R.id.TAG, convertView);
				visibility=3;
			}else{
				holder.recodeplayrel.setVisibility(View.GONE);
			}
			}
			
			if(visibility==0){
				String district_name=reply.getDistrict_name();
				String lat=reply.getLat();
				// Skipped when the district or latitude is missing, or when the latitude starts
				// with "0". The static map URL puts longitude before latitude in the marker.
				if(isNull(district_name)||isNull(lat)||lat.startsWith("0")){
					holder.location_layout.setVisibility(View.GONE);
				}else{
					holder.tv_location.setText(district_name);
					holder.location_layout.setVisibility(View.VISIBLE);
					String loc="http://restapi.amap.com/v3/staticmap?zoom=13&size=480*150&markers=-1,http://static.example/images/pin.png,0:"
							+reply.getLng()+","+reply.getLat()
							+"&key=YOUR_AMAP_KEY";
					ImageLoader.getInstance().displayImage(loc,
							holder.location_img, options3, null);
					holder.location_layout.setTag(reply);
					holder.location_layout.setOnClickListener(locclicklistener);
				}
			}else {
				if(holder.location_layout!=null){
					holder.location_layout.setVisibility(View.GONE);
				}
			}
			
			if(type==VIEWTYPE_WARN_MORE){
				holder.view_allrecode.setOnClickListener(warnclicklistener);
			}
			// The header tap reads the reply from R.id.TAG, and the row's plain tag lets getView
			// and the audio code identify which reply a row shows.
			holder.userinfolay.setOnClickListener(topclicklistener);
			holder.userinfolay.setTag(R.id.TAG, reply);
			convertView.setTag(reply);
			break;
		}
	}
	/**
	 * Inflates the layout for a type and attaches a ViewHolder under R.id.TAG; the empty layout
	 * gets no holder. The type goes under R.id.type so that getView can check recycled views.
	 */
	private View get(int type){
		View view=null;
		ViewHolder holder=null;
		switch (type) {
		case VIEWTYPE_WORK_NORMAL:
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo3, null);
			holder =new ViewHolder();
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_WARN_MORE:
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_replywarn, null);
			holder =new ViewHolder();
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_CHANGE:
		case VIEWTYPE_MULTIWORKS:
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_replyinfo_change, null);
			holder =new ViewHolder();
			findView(holder, view);
			view.setTag(R.id.TAG, holder);
			break;
		case VIEWTYPE_EMPTY:
			view=LayoutInflater.from(mContext).inflate(R.layout.listitem_reply_empty, null);
			break;
		default:
			break;
		}
		view.setTag(R.id.type,type);
		return view;
	}
	
	/**
	 * findViewById returns null for ids missing from the inflated layout, so such holder fields
	 * stay null. mreply is reset until setData binds a reply.
	 */
	private void findView(ViewHolder holder,View convertView){
		holder.avator=(ImageView)convertView.findViewById(R.id.avator);
		holder.owener_name=(TextView)convertView.findViewById(R.id.owener_name);
		holder.send_time=(TextView)convertView.findViewById(R.id.send_time);
		holder.content_txt=(TextView)convertView.findViewById(R.id.content_txt);
		holder.reply_loc=(TextView)convertView.findViewById(R.id.reply_loc);
		holder.image_frame=(FrameLayout)convertView.findViewById(R.id.image_frame);
		holder.viewbigimg=(ImageView)convertView.findViewById(R.id.viewbigimg);
		holder.recodeplayrel=(RelativeLayout)convertView.findViewById(R.id.recodeplayrel);
		holder.recodeplayview=(RecodePlayView2)convertView.findViewById(R.id.recodeplayview);
		holder.userinfolay=(RelativeLayout)convertView.findViewById(R.id.userinfolay);
		holder.linearview=(LinearLayout)convertView.findViewById(R.id.linearview);
		holder.view_allrecode=(Button)convertView.findViewById(R.id.view_allrecode);
		holder.tv_location=(TextView)convertView.findViewById(R.id.tv_location);
		holder.color_avatar= convertView.findViewById(R.id.color_avatar);
		holder.color_img=(ImageView)convertView.findViewById(R.id.color_img);
		holder.avatar_name=(TextView)convertView.findViewById(R.id.avatar_name);
		holder.location_img= (ImageView)convertView.findViewById(R.id.tv_location_image);
		holder.location_layout=(FrameLayout)convertView.findViewById(R.id.tv_location_layout);
		holder.top_view=convertView.findViewById(R.id.top_view);
		holder.bottom_view=convertView.findViewById(R.id.bottom_view);
		holder.bottom_line=convertView.findViewById(R.id.bottom_line_1);
		holder.mreply=null;
	}
/**
 * Needs recodeplay_view to be set, as recodeimgListener does before the download. Plays the given
 * file in that row and registers the listener that clears the pointer when playback ends.
 */
public void recode_play(String mp3url){//选好文件下完成时播放录音
	ViewHolder holder=(ViewHolder)recodeplay_view.getTag(R.id.TAG);
	holder.recodeplayrel.setVisibility(View.VISIBLE);
	holder.recodeplayview.setpath(mp3url);
	holder.recodeplayview.startplay();
	holder.recodeplayview.setcompltelisener(recodecompltelisener);
}
/**
 * Stops the recording in the active row, if there is one, through the player's pause handling.
 */
public void onpause_recode_stop(){
	if(recodeplay_view!=null){
		ViewHolder holder=(ViewHolder)recodeplay_view.getTag(R.id.TAG);
		if(holder!=null){
			holder.recodeplayview.onpause_stop();
		}
	}
}
/**
 * Shows the given warnings in a dialog on top of the activity.
 */
public void showwarndialog(ArrayList<Warning> warns){
	WarnsDialog dialog=new WarnsDialog(mactivity, warns);
	dialog.show();
}
public void setFromMessageList(boolean pambus){
		from_message_list=pambus;
} 
}

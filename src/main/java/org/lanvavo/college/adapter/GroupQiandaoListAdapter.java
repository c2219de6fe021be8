/*
 * Fills a ListView with a group's sign-in records. Each row shows the time, an underlined location
 * that opens LocationActivity, a name (replaced by a matching note name), the avatar or a coloured
 * oval, and a more button when the user signed in more than once. It also shows the remark, or
 * "无", and up to four thumbnails that open the activity's picture viewer. An empty list still
 * yields one row, with its content made invisible, and the first row can carry a "已签到 (has/all)"
 * header unless setNo_top(true) was called. The context must be a BaseActivity, because it is cast
 * and used to start activities. Setters only swap fields, so the caller refreshes the list.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.entity.ImageInfos;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.LocationActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;
import xtom.frame.view.XtomListView;

/**
 * 群签到页ListAdapter
 */
public class GroupQiandaoListAdapter extends XtomAdapter{

	private ArrayList<QianDao> qianList;
	private BaseActivity mActivity;
	//listview背景色图片
	DisplayImageOptions options;
	//头像点击事件
	private View.OnClickListener imgclicllistener;
	//头像下更多点击事件
	private View.OnClickListener moreclicklistener; 
	private XtomListView mListView;
	private boolean no_top;
	private int hasnum,allnum;
	private ArrayList<NoteName> note_names;
	private int qd_list_pic_jg;
	private int qd_list_pic_size;
	private int qd_list_pic_left;

	public GroupQiandaoListAdapter(Context context, ArrayList<QianDao> qianList,
			XtomListView listView) {
		super(context);
		this.qianList = qianList;
		// A context that is not a BaseActivity throws ClassCastException here.
		mActivity = (BaseActivity)context;
		mListView = listView;
		
		options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.headtest) //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.headtest)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.headtest)  //设置图片加载/解码过程中错误时候显示的图片
        .bitmapConfig(Bitmap.Config.RGB_565)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .displayer(new RoundedBitmapDisplayer(6))
        .build();//设置img即可
        // These are pixel sizes for the thumbnail gap and size, plus a 70dp left offset.
        // picclicklistener uses them to compute each thumbnail's horizontal position.
        qd_list_pic_jg = Math.round(mContext.getResources().getDimension(R.dimen.qd_list_pic_jg));
        qd_list_pic_size = Math.round(mContext.getResources().getDimension(R.dimen.qd_list_pic_size));
        qd_list_pic_left = BaseUtil.dip2px(mContext, 70);
	}
	public void setnote_names(ArrayList<NoteName> note_names2) {
		this.note_names = note_names2;
	}
	
	public void setHasAndAllnum(int hasnum, int allnum) {
		this.hasnum = hasnum;
		this.allnum = allnum;
	}
	
	public void setNo_top(boolean no_top){
		this.no_top = no_top;
	}
	
	public void setList(ArrayList<QianDao> qianList) {
		this.qianList = qianList;
	}

	/**
	 * 设置头像点击事件
	 */
	public void setimgListener(View.OnClickListener clicllistener) {
		this.imgclicllistener = clicllistener;
	}

	/**
	 * 设置更多点击事件
	 */
	public void setmoreListener(View.OnClickListener clicllistener) {
		this.moreclicklistener = clicllistener;
	}
	
	@Override
	public int getCount() {
		// A null list gives 0 rows, an empty list gives 1 placeholder row, and otherwise there is
		// one row per record.
		return qianList == null ? 0 : qianList.isEmpty() ? 1: qianList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	// 处理位置点击
		private View.OnClickListener locclicklistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
					// 启动定位页
				QianDao info = (QianDao) v.getTag();
					Intent intent = new Intent(mContext, LocationActivity.class);
					String lat_None = info.lat;
					String lng_None = info.lng;
					
					// Both coordinates must parse as doubles. If either fails, the exception is
					// caught and no page opens.
					try{
						double lat = Double.parseDouble(lat_None);
						double lng = Double.parseDouble(lng_None);
						intent.putExtra("lat", lat);
						intent.putExtra("lng", lng);
						intent.putExtra("location", info.location);
						intent.putExtra("qiandao_loc", true);
						mActivity.startActivity(intent);
					}catch(NumberFormatException e){
						
					}
				
			}

		};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get() inflates the row and stores its ViewHolder under R.id.TAG, so recycled views keep
		// their holder.
		if (convertView == null)
			convertView = get();
		QianDao info = null;
		// In the placeholder case info stays null, and setData_2 never reads it on that path.
		if(qianList.isEmpty()){//列表为空
			setData_2(convertView, info, position);
		}else{
			info = qianList.get(position);
			setData_2(convertView, info, position);
			// The untagged slot holds the record, separate from the holder kept under R.id.TAG.
			convertView.setTag(info);
		}
		
		return convertView;
	}

	/**
	 * 获取view
	 */
	private View get() {
		View view = null;
		view = LayoutInflater.from(mContext).inflate(R.layout.listitem_group_qiandao, null);
		ViewHolder holder = new ViewHolder();
		findViewText2(holder, view);
		view.setTag(R.id.TAG, holder);
		
		return view;
	}

	/**
	 * 页面显示文字信息
	 */
	private void setData_2(View view, QianDao info, int position) {
		ViewHolder holder = (ViewHolder) view.getTag(R.id.TAG);
		if(qianList.isEmpty()){
			// INVISIBLE rather than GONE keeps the placeholder row at full height.
			holder.qiandaoLayout.setVisibility(View.INVISIBLE);
		}else{
			holder.qiandaoLayout.setVisibility(View.VISIBLE);
			setDataText(holder, info, position);
			view.setTag(R.id.index, position);
		}
	}

	private void setDataText(ViewHolder holder, QianDao info, int position) {

		// Example: hasnum 3 and allnum 10 give "已签到 (3/10)" above the first row.
		if(!no_top&&position == 0){
			holder.topview.setVisibility(View.VISIBLE);
			holder.topview.setText("已签到 ("+hasnum+"/"+allnum+")");
		}else{
			holder.topview.setVisibility(View.GONE);
		}
		// Characters 11-15 are the HH:mm part of a "yyyy-MM-dd HH:mm..." string, so create_time
		// needs at least 16 characters.
		holder.timetxt.setText(info.create_time.subSequence(11, 16));
		// The location wins unless it is empty or the "暂无位置" placeholder, in which case the
		// address is shown.
		if(!isNull(info.location)&&!"暂无位置".equals(info.location)){
			holder.locationtxt.setText(info.location);
		}else{
			holder.locationtxt.setText(info.address);
		}
		// setFlags replaces all paint flags with underline only, so anti-aliasing is switched back
		// on right after.
		holder.locationtxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
	    holder.locationtxt.getPaint().setAntiAlias(true);
	    
	    // The last row shows the bottom spacer in place of the divider line.
	    if(position == qianList.size() -1){
	    	holder.bottomview.setVisibility(View.VISIBLE);
	    	holder.lineimg.setVisibility(View.GONE);
	    }else{
	    	holder.lineimg.setVisibility(View.VISIBLE);
	    	holder.bottomview.setVisibility(View.GONE);
	    }
	    String name = info.nickname;
	    String uid = info.uid;
	    //处理备注的人名
		if(note_names != null&& note_names.size()>0){
			for (NoteName noteName : note_names) {
				if(noteName.getuid().equals(uid)){
					name = noteName.getnote_name();
					break;
				}
			}
		}
	    holder.nametxt.setText(name);

		// The avatar is hidden with INVISIBLE, not GONE, so the coloured oval sits in the same
		// space.
		if (!isNull(info.avatar)) {
			ImageLoader.getInstance().displayImage(info.avatar, holder.avatar, options, null);
			holder.avatar.setVisibility(View.VISIBLE);
			holder.color_avatar.setVisibility(View.GONE);
		} else {
			holder.avatar.setVisibility(View.INVISIBLE);
			holder.color_avatar.setVisibility(View.VISIBLE);
			String clrid = info.uid;
			// The uid's last digit picks the oval, e.g. a uid ending in 4 gives bg_oval_4. A
			// non-digit last character makes parseInt throw.
			String last_one = clrid.substring(clrid.length() - 1, clrid.length());
			switch (Integer.parseInt(last_one)) {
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
			// 文字显示，姓名不超多两个字
			String uname = info.nickname;
			int length = uname.length();
			if (length > 2)
				uname = uname.substring(length - 2);
			holder.avatar_name.setText(uname);
		}
		//头像点击事件
		if(imgclicllistener!=null){
			holder.avatar.setTag(info);
			holder.avatar.setOnClickListener(imgclicllistener);
		}
		//签到多于一次时显示更多按钮
		if(info.sign_num>1){
			holder.more.setTag(info);
			holder.more.setOnClickListener(moreclicklistener);
			holder.more.setVisibility(View.VISIBLE);
		}else{
			holder.more.setVisibility(View.INVISIBLE);
		}
		
		if (!isNull(info.remark)) {
			holder.remarktxt.setText(info.remark);
		} else {
			holder.remarktxt.setText("无");
		}
		
		holder.locationtxt.setTag(info);
		holder.locationtxt.setOnClickListener(locclicklistener);
		
		// qdpics is a shared scratch list holding this holder's four thumbnails so they can be
		// indexed by position. It is cleared at the end so no row's views are kept.
		qdpics.clear();
		qdpics.add(holder.qdpic0);
		qdpics.add(holder.qdpic1);
		qdpics.add(holder.qdpic2);
		qdpics.add(holder.qdpic3);
		
		if(info.image_str==null || info.image_str.equals("")){
			holder.qdpiclayout.setVisibility(View.GONE);
		}else{//显示图片
			holder.qdpiclayout.setVisibility(View.VISIBLE);
			
			// Thumbnail i pairs with original i, split on '|'. Only four views exist, so
			// image_thumb_str must hold at most four entries and image_str at least as many.
			String[] imgthums = info.image_thumb_str.split("\\|");
    		String[] imgorigins = info.image_str.split("\\|");
    		
    		ArrayList<UpImages> showimgs = new ArrayList<UpImages>();
    		
    		for (int i=0; i<imgthums.length; i++) {
    			showimgs.add(new UpImages(imgthums[i], imgorigins[i], "",""));
    			ImageView view = qdpics.get(i);
    			view.setVisibility(View.VISIBLE);
    			ImageLoader.getInstance().displayImage(imgthums[i], view,
    					options, null);
			}
    		
    		// Unused slots are hidden, e.g. two thumbnails leave qdpic2 and qdpic3 invisible.
    		for (int j=imgthums.length; j<4; j++) {
    			qdpics.get(j).setVisibility(View.INVISIBLE);
			}
    		
    		
		}
		// Each thumbnail carries its record under R.id.type and its slot under R.id.index for
		// picclicklistener. This happens even when the slot is hidden.
		holder.qdpic0.setTag(R.id.type, info);
		holder.qdpic0.setTag(R.id.index, 0);
		holder.qdpic0.setOnClickListener(picclicklistener);
		holder.qdpic1.setTag(R.id.type, info);
		holder.qdpic1.setTag(R.id.index, 1);
		holder.qdpic1.setOnClickListener(picclicklistener);
		holder.qdpic2.setTag(R.id.type, info);
		holder.qdpic2.setTag(R.id.index, 2);
		holder.qdpic2.setOnClickListener(picclicklistener);
		holder.qdpic3.setTag(R.id.type, info);
		holder.qdpic3.setTag(R.id.index, 3);
		holder.qdpic3.setOnClickListener(picclicklistener);
		qdpics.clear();
	}
	
	ArrayList<ImageView> qdpics = new ArrayList<ImageView>();
	
	//大图界面中转监听
		private View.OnClickListener picclicklistener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tapped thumbnail's on-screen bounds supply the top and bottom for each
				// computed Rect.
				Rect bounds = new Rect();
				v.getGlobalVisibleRect(bounds);
				
				QianDao qiandao = (QianDao)v.getTag(R.id.type);
				
				// The image list is rebuilt from the tagged record on every tap rather than from
				// the row's earlier split.
				String[] imgthums = qiandao.image_thumb_str.split("\\|");
	    		String[] imgorigins = qiandao.image_str.split("\\|");
	    		
	    		ArrayList<UpImages> allimgs = new ArrayList<UpImages>();
	    		
	    		for (int i=0; i<imgthums.length; i++) {
	    			allimgs.add(new UpImages(imgthums[i], imgorigins[i], "",""));
				}
	    		
	    		// The slot index tells the viewer which image to start on.
	    		int clickpos =  (Integer)v.getTag(R.id.index);
				final ArrayList<ImageInfos> imgs = new ArrayList<ImageInfos> ();
				if(allimgs != null && allimgs.size() > 0){
					for (int i = 0; i < allimgs.size(); i++) {
						UpImages temp = allimgs.get(i);
						String uri = temp.getimgurl();
						String uri_big = temp.getimgurlbig();
						//判断是否存储本地
						if(!BaseActivity.isUploadedOssFile(uri) && !uri.startsWith("file")&& !uri.startsWith("http:")){
							uri = "file://"+uri;
						}
						if(!BaseActivity.isUploadedOssFile(uri_big) && !uri_big.startsWith("file")&& !uri_big.startsWith("http:")){
							uri_big = "file://"+uri_big;
						}
						Rect temp1 = new Rect();
						// This is the x of thumbnail i's right edge: left + i*(size+gap) + size.
						// For example, left 140, size 100, gap 10 and i 1 give 350.
						int pox = qd_list_pic_left+i*(qd_list_pic_size+qd_list_pic_jg)+qd_list_pic_size;
						temp1.left = pox;
						temp1.right = pox;
						temp1.top = bounds.top;
						temp1.bottom = bounds.bottom;
						// The full-size URI comes first, then the thumbnail.
						imgs.add(new ImageInfos(uri_big, uri));
					}
					mActivity.startToShowPicAnimationActivity(clickpos, imgs, true);
				}
			}
		};
	
	/**
	 * 加载页面控件
	 */
	private void findViewText2(ViewHolder holder, View view) {
		// These look-ups run once per inflated row. The results live in the holder stored under
		// R.id.TAG.
		holder.timetxt = (TextView) view.findViewById(R.id.timetxt);
		holder.locationtxt = (TextView) view.findViewById(R.id.locationtxt);
		holder.nametxt = (TextView) view.findViewById(R.id.nametxt);
		holder.avatar = (ImageView) view.findViewById(R.id.avatar);
		holder.infolay = view.findViewById(R.id.infolay);
		holder.lineimg = (ImageView) view.findViewById(R.id.lineimg);
		holder.more = (ImageView) view.findViewById(R.id.more);
		holder.topview = (TextView) view.findViewById(R.id.topview);
		holder.bottomview = view.findViewById(R.id.bottomview);
		holder.color_avatar = view.findViewById(R.id.color_avatar);
		holder.color_img = (ImageView) view.findViewById(R.id.color_img);
		holder.avatar_name = (TextView) view.findViewById(R.id.avatar_name);
		holder.qiandaoLayout = (LinearLayout) view.findViewById(R.id.qiandao_layout);
		holder.remarktxt = (TextView) view.findViewById(R.id.remarktxt);
		holder.qdpiclayout = (LinearLayout) view.findViewById(R.id.qdpiclayout);
		holder.qdpic0 = (ImageView) view.findViewById(R.id.qdpic0);
		holder.qdpic1 = (ImageView) view.findViewById(R.id.qdpic1);
		holder.qdpic2 = (ImageView) view.findViewById(R.id.qdpic2);
		holder.qdpic3 = (ImageView) view.findViewById(R.id.qdpic3);
	}

	/**
	 * One holder per inflated row, reached through R.id.TAG so the plain tag stays free for the
	 * record.
	 */
	private static class ViewHolder {
		/**时间**/
		TextView timetxt;
		/**地点**/
		TextView locationtxt;
		/**备注**/
		TextView remarktxt;
		/**人名**/
		TextView nametxt;
		ImageView avatar;
		ImageView lineimg;
		View infolay;
		
		ImageView more;
		/**时间上方分割**/
		TextView topview;
		/**尾部间隔**/
		View bottomview;
		/**背景色图片**/
		ImageView color_img;
		/**背景色名字**/
		TextView avatar_name;
		/**背景色图片布局**/
		View color_avatar;
		/**signin_layout**/
		LinearLayout qiandaoLayout;
		
		//图片们
		LinearLayout qdpiclayout;
		ImageView qdpic0;
		ImageView qdpic1;
		ImageView qdpic2;
		ImageView qdpic3;
	}
	

}

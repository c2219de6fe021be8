/*
 * Lists a user's check-in records; each row shows the time, place, remark and up to four photo
 * thumbnails. An empty list still counts as one row, which getView and setData_2 bind with its
 * content hidden, so the list shows a blank row instead of nothing. Rows are inflated in get with
 * a ViewHolder under R.id.TAG, and the bound QianDao is attached to the place text and to each
 * thumbnail. Two shared click listeners read those tags back: tapping the place opens
 * LocationActivity with parsed coordinates, and tapping a thumbnail rebuilds the photo list from
 * the record and opens the picture viewer at that photo.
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
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.BaseAdapter;

public class QdUserAdapter extends BaseAdapter {
	private BaseActivity mActivity;
	private ArrayList<QianDao> qianList;
	/**
	 * Thumbnails show a placeholder drawable while loading, for empty URLs and on failure; they
	 * are cached in memory and on disk and drawn with corner radius 6.
	 */
	DisplayImageOptions options;
	/**
	 * Scratch list that setDataText uses to reach a row's four thumbnail views by slot number; it
	 * is cleared before and after each bind.
	 */
	ArrayList<ImageView> qdpics = new ArrayList<ImageView>();
	/**
	 * Pixel values read once from dimension resources, plus a 15dp inset converted with dip2px;
	 * picclicklistener uses them for a horizontal offset.
	 */
	private int qd_list_pic_jg,qd_list_pic_size,qd_list_pic_left;
	
	public QdUserAdapter(Context con, ArrayList<QianDao> qian) {
		super(con);
		qianList = qian;
		mActivity = (BaseActivity) con;
		options=new DisplayImageOptions.Builder() 
        .showImageOnLoading(R.drawable.headtest) 
        .showImageForEmptyUri(R.drawable.headtest) 
        .showImageOnFail(R.drawable.headtest) 
        .bitmapConfig(Bitmap.Config.RGB_565) 
        .cacheInMemory(true) 
        .cacheOnDisk(true)  
        .displayer(new RoundedBitmapDisplayer(6)) 
        .build();
		
		qd_list_pic_jg=Math.round(mContext.getResources().getDimension(R.dimen.qd_list_pic_jg));
		qd_list_pic_size=Math.round(mContext.getResources().getDimension(R.dimen.qd_list_pic_size));
		qd_list_pic_left=BaseUtil.dip2px(mContext, 15);
	}

	public void setList(ArrayList<QianDao> qian) {
		qianList = qian;
	}
	
	@Override
	public int getCount() {
		// Example: null gives 0 rows, an empty list gives 1 blank row, and 3 records give 3 rows.
		return qianList==null?0:qianList.isEmpty()?1:qianList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = get();
		}
		QianDao item=null;
		// Only real records become the row's plain tag; the blank row passes a null item, which
		// setData_2 never reads because it checks for an empty list first.
		if (!qianList.isEmpty()) {
			item = qianList.get(position);
			setData_2(v, item,position);
			v.setTag(item);
		}else{
			setData_2(v, item,position);
		}
		
		return v;
	}

	private View get() {
		View v = LayoutInflater.from(mContext).inflate(
				R.layout.listitem_oneuser_qiandao, null);
		ViewHolder holder_1 = new ViewHolder();
		findViewText2(holder_1, v);
		v.setTag(R.id.TAG, holder_1);
		return v;
	}
	
	private void setData_2(View v, QianDao item,int pos) {
		ViewHolder h = (ViewHolder) v.getTag(R.id.TAG);
		if (qianList.isEmpty()) {
			h.qiandaoLayout.setVisibility(View.INVISIBLE);
		}else{
			h.qiandaoLayout.setVisibility(View.VISIBLE);
			setDataText(h, item,pos);
			// Stores the row position under R.id.index on the row view.
			v.setTag(R.id.index,pos);
		}
	}

	private void setDataText(ViewHolder h, QianDao item,int pos) {
		// create_time must be at least 16 characters; characters 11 to 15 are shown, which in a
		// "yyyy-MM-dd HH:mm:ss" string is the HH:mm part.
		h.timetxt.setText(item.create_time.subSequence(11, 16));
		// Falls back to the address when location is empty or equals the fixed placeholder text.
		if (isNull(item.location)||"暂无位置".equals(item.location)) {
			h.locationtxt.setText(item.address);
		}else{
			h.locationtxt.setText(item.location);
		}
		// setFlags replaces all paint flags with the underline flag, so anti-aliasing is switched
		// back on right after.
		h.locationtxt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		h.locationtxt.getPaint().setAntiAlias(true);
		// The last row shows the bottom spacer instead of the divider line.
		if (pos==qianList.size()-1) {
			h.bottomview.setVisibility(View.VISIBLE);
			h.lineimg.setVisibility(View.GONE);
		}else{
			h.lineimg.setVisibility(View.VISIBLE);
			h.bottomview.setVisibility(View.GONE);
		}
		if (isNull(item.remark)) {
			h.remarktxt.setText("无");
		}else{
			h.remarktxt.setText(item.remark);
		}
		
		// locclicklistener reads the record back from this plain tag.
		h.locationtxt.setTag(item);
		h.locationtxt.setOnClickListener(locclicklistener);
		//照片墙
		qdpics.clear();
		qdpics.add(h.qdpic0);
		qdpics.add(h.qdpic1);
		qdpics.add(h.qdpic2);
		qdpics.add(h.qdpic3);
		ImageView imageview;
		// image_thumb_str and image_str are '|'-separated lists read side by side, and the
		// thumbnail list decides how many slots fill. Example: thumbnails "a|b" fill slots 0 and
		// 1, and slots 2 and 3 become INVISIBLE so the layout keeps its spacing.
		if (item.image_str != null&&!item.image_str.equals("")) {
			h.qdpiclayout	.setVisibility(View.VISIBLE);
			String[] tarr = item.image_thumb_str.split("\\|");
			String[] arr = item.image_str.split("\\|");
			ArrayList<UpImages> templist = new ArrayList<>();
			for (int i=0;i < tarr.length;i++) {
				templist.add(new UpImages(tarr[i], arr[i], "", ""));
				imageview=qdpics.get(i);
				imageview.setVisibility(View.VISIBLE);
				// Loads asynchronously through the shared ImageLoader into a view that may be a
				// reused one.
				ImageLoader.getInstance().displayImage(tarr[i],imageview,options,null);
			}
			for (int i = tarr.length; i < 4; i++) {
				imageview=qdpics.get(i);
				imageview.setVisibility(View.INVISIBLE);
			}
		} else {
			h.qdpiclayout.setVisibility(View.GONE);
		}

		// Each thumbnail holds the record under R.id.type and its slot number under R.id.index,
		// even when hidden; picclicklistener opens the viewer at that slot.
		h.qdpic0.setTag(R.id.type,item);  //签到
		h.qdpic0.setTag(R.id.index,0);
		h.qdpic0.setOnClickListener(picclicklistener);
		h.qdpic1.setTag(R.id.type,item);  //签到
		h.qdpic1.setTag(R.id.index,1);
		h.qdpic1.setOnClickListener(picclicklistener);
		h.qdpic2.setTag(R.id.type,item);  //签到
		h.qdpic2.setTag(R.id.index,2);
		h.qdpic2.setOnClickListener(picclicklistener);
		h.qdpic3.setTag(R.id.type,item);  //签到
		h.qdpic3.setTag(R.id.index,3);
		h.qdpic3.setOnClickListener(picclicklistener);
		qdpics.clear();
	}
	
	private View.OnClickListener locclicklistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The record set as the plain tag in setDataText.
			QianDao q=(QianDao) v.getTag();
			Intent intent=new Intent(mContext, LocationActivity.class);
			String lat = q.lat;
			 String lng = q.lng;
			 // If either coordinate string does not parse, the exception is caught and the tap
			 // opens nothing.
			 try {
			 double dlat=Double.parseDouble(lat);
			 double dlng=Double.parseDouble(lng);
			 
			intent.putExtra("lat", dlat);
			intent.putExtra("lng", dlng);
			intent.putExtra("location", q.location);
			intent.putExtra("qiandao_loc", true);
			mActivity.startActivity(intent);
			} catch (NumberFormatException e) {
			
			}
		}
	};
	
	private View.OnClickListener picclicklistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Rect frame = new Rect();
			v.getGlobalVisibleRect(frame);
			QianDao q=(QianDao) v.getTag(R.id.type);
			// The photo list is rebuilt from the record on each tap, so no list is kept from bind
			// time.
			String[] tarr = q.image_thumb_str.split("\\|");
			String[] arr = q.image_str.split("\\|");
			ArrayList<UpImages> templist = new ArrayList<>();
			for (int i = 0; i <tarr.length; i++) {
				templist.add(new UpImages(tarr[i], arr[i], "", ""));
			}
			
			int index=(Integer)v.getTag(R.id.index);
			ArrayList<ImageInfos> pics = new ArrayList<>();
			if (null != templist && templist.size() > 0) {
				for (int i = 0; i < templist.size(); i++) {
					UpImages bitmap = templist.get(i);
					String mCompressPath = bitmap.getimgurl();
					String mOriginalPath = bitmap.getimgurlbig();

					if (!BaseActivity.isUploadedOssFile(mCompressPath) && !mCompressPath.startsWith("file") && !mCompressPath.startsWith("http:"))
						mCompressPath = "file://" + mCompressPath;

					if (!BaseActivity.isUploadedOssFile(mOriginalPath) && !mOriginalPath.startsWith("file") && !mOriginalPath.startsWith("http:"))
						mOriginalPath = "file://" + mOriginalPath;

					int offset_x=(qd_list_pic_size+qd_list_pic_jg)*i+qd_list_pic_left+qd_list_pic_size;
					int offset_y=frame.top;
					int height=frame.bottom;
					ImageInfos infos = new ImageInfos(mOriginalPath,mCompressPath);
					pics.add(infos);
				}
				 // index is the slot tapped, which matches the photo's place in pics because both
				 // follow the thumbnail order.
				 mActivity.startToShowPicAnimationActivity(index, pics, true);
			}
		}
	};
	
	/**
	 * Looks up every row view once when the row is inflated, so binds never search the tree.
	 */
	private void findViewText2(ViewHolder h, View v) {
		h.timetxt = (TextView) v.findViewById(R.id.timetxt);
		h.locationtxt = (TextView) v.findViewById(R.id.locationtxt);
		h.infolay = v.findViewById(R.id.infolay);
		h.lineimg = (ImageView) v.findViewById(R.id.lineimg);
		h.bottomview = v.findViewById(R.id.bottomview);
		h.qiandaoLayout = (LinearLayout) v.findViewById(R.id.qiandao_layout);
		
		h.remarktxt = (TextView) v.findViewById(R.id.remarktxt);
		h.qdpiclayout=(LinearLayout) v.findViewById(R.id.qdpiclayout);
		h.qdpic0=(ImageView) v.findViewById(R.id.qdpic0);
		h.qdpic1=(ImageView) v.findViewById(R.id.qdpic1);
		h.qdpic2=(ImageView) v.findViewById(R.id.qdpic2);
		h.qdpic3=(ImageView) v.findViewById(R.id.qdpic3);
	}
	private static class ViewHolder {
		TextView timetxt,locationtxt,remarktxt;
		LinearLayout qiandaoLayout,qdpiclayout;
		ImageView lineimg,qdpic0,qdpic1,qdpic2,qdpic3;
		View infolay,bottomview;
	}
}

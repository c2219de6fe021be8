/*
 * Shows the photos picked for a check-in as thumbnails in a RecyclerView, each loaded from a local
 * file path. Every bound ImageView is appended to allView, and showBigPics pairs the i-th path
 * with the i-th entry of that list so getImageInfos can build the viewer's start state. Deletion
 * does not happen here: the delete button posts a JSON event with the position on the default
 * EventBus, and whoever handles that event changes the list.
 */
package org.lanvavo.college.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;

public class QianDaoPicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private LayoutInflater mInflater;
	ArrayList<String> waterPicsAddress;
	private boolean showDelete=true;
	/**
	 * One entry is appended on every bind, rebinds included, and the list is never cleared here,
	 * so its entries follow bind order.
	 */
	private ArrayList<ImageView> allView = new ArrayList<>();
	private BaseActivity mActivity;
	DisplayImageOptions options;
	public QianDaoPicAdapter(ArrayList<String> picsaddress,Context con){
		waterPicsAddress=picsaddress;
		mActivity=(BaseActivity) con;
		mInflater=LayoutInflater.from(con);
		// Caching is off in memory and on disk; corners are drawn with RoundCenterDisplayer at
		// radius 6.
		options=new DisplayImageOptions.Builder()  
         .cacheInMemory(false)  
         .cacheOnDisk(false)  
         .displayer(new RoundCenterDisplayer(6)) 
         .build(); 
	}

	@Override
	public int getItemCount() {
		return waterPicsAddress.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		ViewHolder0 holder = new ViewHolder0(mInflater.inflate(R.layout.item_qd_img, arg0, false));
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, final int arg1) {
		ViewHolder0 holder=(ViewHolder0) arg0;
		// The delete button follows showDelete on each bind.
		holder.delete.setVisibility(isShowDelete()?View.VISIBLE:View.GONE);
		final String imgurl="file://"+waterPicsAddress.get(arg1);
		ImageLoader.getInstance().displayImage(imgurl, holder.pictureimg,options);
		getAllView().add(holder.pictureimg);
		// The position is stored at bind time and read back by the click listener.
		holder.pictureimg.setTag(R.id.TAG, arg1);
		holder.pictureimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 int p = (Integer) arg0.getTag(R.id.TAG);
				 showBigPics(p);
			}
		});
		
		holder.delete.setTag(R.id.TAG,arg1);
		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 int p = (Integer) arg0.getTag(R.id.TAG);
				 // Example: tapping delete on the third photo posts
				 // {"type":"deletephoto","position":2}.
				 JSONObject json=new JSONObject();
				 try {
					json.put("type", "deletephoto");
					json.put("position", p);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        	 EventBus.getDefault().post(json);
			}
		});
	}
	
	class ViewHolder0 extends RecyclerView.ViewHolder{
		ImageView pictureimg,delete;
		public ViewHolder0(View itemView) {
			super(itemView);
			pictureimg=(ImageView) itemView.findViewById(R.id.pictureimg);
			delete=(ImageView) itemView.findViewById(R.id.delete);
		}
	}

	public ArrayList<ImageView> getAllView() {
		return allView;
	}
	
	public boolean isShowDelete() {
		return showDelete;
	}

	public void setShowDelete(boolean showDelete) {
		this.showDelete = showDelete;
	}
	
	/**
	 * Builds a name from the current time on the pattern IMG_yyyyMMdd_HHmmss with ".jpg" added;
	 * the quotes keep IMG literal.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * touchPosition picks the entry the viewer opens first; the list follows the order of
	 * waterPicsAddress.
	 */
	public void showBigPics(int touchPosition){
		ArrayList<ImageView> allView = getAllView();
		ArrayList<ImageInfos> list=new ArrayList<>();
		int i=0;
		for (final String path: waterPicsAddress) {
			// allView must hold at least as many entries as there are paths, or get(i) throws.
			ImageInfos info=mActivity.getImageInfos(allView.get(i), "file://"+path, "");
			list.add(info);
			i++;
		}
		ShowPicAnimationActivity.startAcvity(mActivity, touchPosition, list);
	}

}

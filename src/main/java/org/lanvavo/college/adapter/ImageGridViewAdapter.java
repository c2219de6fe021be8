package org.lanvavo.college.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;

import xtom.frame.BaseFrameAdapter;

/**
 * 图片选择 GridView
 */
public class ImageGridViewAdapter extends BaseFrameAdapter
{

	private List<String> images;   // 显示的图片
	/**
	 * setData calls contains on this list for every cell, so it must be set through
	 * setSeledImageList before the grid first draws.
	 */
	public List<String> mSelectedImage;  //已选中的图片
	private LayoutInflater mInflater;
	DisplayImageOptions options;
	private View.OnClickListener imglistener;
	private View.OnClickListener selimglistener;
    private Context mContext;

	public ImageGridViewAdapter(Context context, List<String> images)
	{
		this.mContext = context;
		this.images = images;
		mInflater = (LayoutInflater) mContext.getSystemService  
        (Context.LAYOUT_INFLATER_SERVICE);
		
		// RGB_565 uses half the memory per pixel of ARGB_8888. Both caches are off, so every bind
		// reloads the file from disk. One drawable serves for loading, an empty URI and failure.
		options = new DisplayImageOptions.Builder()
		
		.showImageOnLoading(R.drawable.pictures_no)
		.showImageForEmptyUri(R.drawable.pictures_no)
		.showImageOnFail(R.drawable.pictures_no)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.cacheInMemory(false)
		.cacheOnDisk(false)
		.build();
	}
	
	/**
	 * Only swaps the list and does not notify the grid, so a redraw must be triggered separately.
	 */
	public void setImgData(List<String> images)
	{
		this.images = images;
	}
	
	public void setImgListener(View.OnClickListener ms)
	{
		imglistener = ms;
	}
	
	public void setselImgListener(View.OnClickListener ms)
	{
		selimglistener = ms;
	}
	
	/**
	 * Keeps the caller's list by reference, so later changes to it show up on the next bind.
	 */
	public void setSeledImageList(ArrayList<String> list){
		mSelectedImage = list;
	}
	
	@Override
	public int getCount()
	{
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled cell already carries its ViewHolder tag from get(), so only new cells are
		// inflated.
		if(convertView==null){
			convertView=get();
		}
		setData(position,convertView);
		return convertView;
	}
	
	private View get()
	{
		View convertView = mInflater.inflate(R.layout.imagegrid, null);
		ViewHolder holder = new ViewHolder();
		holder.image = (ImageView) convertView.findViewById(R.id.id_item_image);
        holder.selimgbtn = (ImageButton) convertView.findViewById(R.id.id_item_select);
		convertView.setTag(holder);
		return convertView;
	}
	
	private void setData(int position,View view)
	{
		final ViewHolder holder = (ViewHolder) (view.getTag());
		final String item = images.get(position);
        String url = "file://" + item;
		
		ImageLoader.getInstance().displayImage(url,holder.image, options);
		
		// Selected cells get the checked icon and a translucent dark filter. Unselected cells
		// clear the filter, which a recycled cell could otherwise keep.
		if (mSelectedImage.contains(item)) {
			holder.selimgbtn.setImageResource(R.drawable.pictures_selected);
			holder.image.setColorFilter(Color.parseColor("#77000000"));
		} else {
			holder.selimgbtn.setImageResource(R.drawable.picture_unselected);
			holder.image.setColorFilter(null);
		}
		
		// The select button keeps the path under R.id.TAG and the ViewHolder as its plain tag, so
		// its listener can read the path and restyle the same cell.
		holder.selimgbtn.setTag(R.id.TAG, item);
		holder.selimgbtn.setTag(holder);
		holder.selimgbtn.setOnClickListener(selimglistener);
		
		holder.image.setTag(R.id.TAG, item);
		holder.image.setOnClickListener(imglistener);
		
	}

    /**
     * Holds the cell's two child views and is stored as the cell's tag to avoid findViewById on
     * reuse. It is public so listeners can cast the button's tag to it.
     */
    public static class ViewHolder
    {
    	public ImageView image;
  		public ImageButton selimgbtn;
    	
    }

	
	
	
}

package org.lanvavo.college.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> mPics;
    /**
     * Grows on every bind, including rebinds of recycled holders, so it can hold repeats and more
     * entries than there are pictures.
     */
    private ArrayList<ImageView> allPics=new ArrayList<>();
    DisplayImageOptions options;
    private View.OnClickListener mOnItemDelLitener;
    private View.OnClickListener mOnItemDelLitener2;

    public ArrayList<ImageView> getAllPics() {
        return allPics;
    }

    /**
     * Listeners are only attached during binding and never cleared, so they must be set before
     * rows are bound to apply to them.
     */
    public void setOnItemDelLitener(View.OnClickListener mOnItemDelLitener) {
        this.mOnItemDelLitener = mOnItemDelLitener;
    }

    public void setOnItemDelLitener2(View.OnClickListener mOnItemDelLitener2) {
        this.mOnItemDelLitener2 = mOnItemDelLitener2;
    }

    public PictureAdapter(Context context, ArrayList<String> mPics){
        mInflater = LayoutInflater.from(context);
        this.mPics = mPics;
        // Disk caching only; decoded bitmaps are not kept in memory.
        options= new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.item_picture,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Each entry is expected to be an absolute local path; the scheme is prepended with no
        // check.
        String uri="file://"+ mPics.get(position);
        ImageLoader.getInstance().displayImage(uri,holder.pictureimg,options,null);
        // The path tag is what the delete listener receives through the clicked view.
        holder.del_img.setTag(mPics.get(position));
        if (mOnItemDelLitener!=null) {
            holder.del_img.setOnClickListener(mOnItemDelLitener);
        }
        if (mOnItemDelLitener2!=null) {
            // The picture view is tagged only when its listener is present.
            holder.pictureimg.setTag(mPics.get(position));
            holder.pictureimg.setOnClickListener(mOnItemDelLitener2);
        }
        allPics.add(holder.pictureimg);
    }

    @Override
    public int getItemCount() {
        // The list is read directly, so it must not be null.
        return mPics.size();
    }
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureimg;
        ImageView del_img;
        public MyViewHolder(View view) {
            super(view);
            pictureimg = (ImageView) view.findViewById(R.id.pictureimg);
            del_img = (ImageView) view.findViewById(R.id.delete);
        }
    }
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }
}

/*
 * Lists pictures in a RecyclerView for viewing only, with no delete icon, loading them with the
 * same remote/key/local URI rule and memory plus disk caching. The row layout is chosen when
 * holders are created, by the padding flag. When a click listener is set, each picture carries
 * several tags: its path, its position, the owning item index and the live list of bound picture
 * views. With those, one listener can tell what was tapped and reach the sibling pictures.
 */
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

public class PictureAdapter4 extends RecyclerView.Adapter<PictureAdapter4.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> mPics;
    DisplayImageOptions options;
    private ArrayList<ImageView> allshowImage=new ArrayList<ImageView>();
    private View.OnClickListener mOnItemLitener;
    /**
     * Primitive, so it defaults to 0 when setitem_index is never called, and that 0 is tagged onto
     * rows.
     */
    private int approve_item_index;
    private boolean haspad;

    public void setOnItemLitener(View.OnClickListener mOnItemLitener) {
        this.mOnItemLitener = mOnItemLitener;
    }

    public PictureAdapter4(Context context, ArrayList<String> mPics){
        mInflater = LayoutInflater.from(context);
        this.mPics = mPics;
        options= new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Swaps the backing list without notifying the RecyclerView; the caller must trigger a
     * refresh.
     */
    public void setpics(ArrayList<String> mPics){
        this.mPics= mPics;
    }

    public void setitem_index(int approve_item_index){
        this.approve_item_index= approve_item_index;
    }
    /**
     * Read only in onCreateViewHolder, so it must be set before holders are created; existing
     * holders keep their layout.
     */
    public void sethas_pad(boolean haspad){
        this.haspad=haspad;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = null;
        if(haspad)
            holder = new MyViewHolder(mInflater.inflate(R.layout.item_picture5,
                    parent, false));
        else
            holder = new MyViewHolder(mInflater.inflate(R.layout.item_picture4,
                    parent, false));

        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String imgurl = mPics.get(position);
        String url;

        // Keys and "http" URLs load as given; other entries, including null, are treated as local
        // files.
        if((imgurl!= null && isUploadedOssFile(imgurl)) || (imgurl!= null && imgurl.startsWith("http")) )
            url = imgurl;
        else
            url="file://"+ imgurl ;

        ImageLoader.getInstance().displayImage(url,holder.pictureimg,options,null);

        if (mOnItemLitener!=null) {
            holder.pictureimg.setTag(mPics.get(position));
            // Keyed tags sit beside the plain path tag, so a listener can read position, item
            // index and the view list separately.
            holder.pictureimg.setTag(R.id.position, position);
            holder.pictureimg.setTag(R.id.TAG, approve_item_index );
            // Passes the live list, so the listener sees every view added since, recycled repeats
            // included.
            holder.pictureimg.setTag(R.id.view, allshowImage);
            holder.pictureimg.setOnClickListener(mOnItemLitener);
        }
        allshowImage.add(holder.pictureimg);
    }

    @Override
    public int getItemCount() {
        return mPics.size();
    }

    public ArrayList getAllImageView(){
        return allshowImage;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView pictureimg;
        public MyViewHolder(View view) {
            super(view);
            pictureimg = (ImageView) view.findViewById(R.id.pictureimg);
        }
    }
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }


    /**
     * A string passes when it has at least 5 characters and starts with none of "/", "file:" or
     * "http:"; callers rule out null first.
     */
    protected boolean isUploadedOssFile(String path){
        return path.length() >= 5
                && !path.startsWith("/")
                && !path.startsWith("file:")
                && !path.startsWith("http:");
    }
}

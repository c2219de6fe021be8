/*
 * Shows a RecyclerView list of pictures that can be remote URLs, storage keys or local file paths,
 * picking a load URI for each before handing it to Universal Image Loader. The delete icon, and
 * the picture when a second listener is set, carry the path as their plain tag. When
 * setDeal_item_index was called they also carry that index under R.id.TAG, so one listener shared
 * by several lists can tell which item owns the picture. Every bound picture view is collected
 * into allView.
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

public class PictureAdapter2 extends RecyclerView.Adapter<PictureAdapter2.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> mPics;
    private ArrayList<ImageView> allView=new ArrayList<ImageView>();
    DisplayImageOptions options;
    private View.OnClickListener mOnItemDelLitener;
    /**
     * Optional owner index; while it is null no keyed tag is written.
     */
    private Integer deal_item_index;
    private Context mContext;

    private View.OnClickListener mOnItemDelLitener2;

    public void setOnItemDelLitener(View.OnClickListener mOnItemDelLitener) {
        this.mOnItemDelLitener = mOnItemDelLitener;
    }
    /**
     * Takes effect for rows bound afterwards, since tags are only written in onBindViewHolder.
     */
    public void setDeal_item_index(Integer deal_item_index){
        this.deal_item_index=deal_item_index;
    }

    public void setOnItemDelLitener2(View.OnClickListener mOnItemDelLitener2) {
        this.mOnItemDelLitener2 = mOnItemDelLitener2;
    }

    public PictureAdapter2(Context context, ArrayList<String> mPics){
        mInflater = LayoutInflater.from(context);
        this.mPics = mPics;
        this.mContext = context;
        options= new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.item_picture2,
                parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        String imgurl = mPics.get(position);
        String url;

        if(imgurl!=null &&(imgurl.startsWith("http") || this.isUploadedOssFile(imgurl)))
            url = imgurl;
        else
            url="file://"+ imgurl ;

        ImageLoader.getInstance().displayImage(url, holder.pictureimg, options, null);
        holder.del_img.setTag(mPics.get(position));



        if(deal_item_index != null){
            // The keyed tag sits beside the path tag; reading the plain tag still returns the
            // path.
            holder.del_img.setTag(R.id.TAG, deal_item_index);
        }


        if (mOnItemDelLitener!=null) {
            holder.del_img.setOnClickListener(mOnItemDelLitener);
        }


        // Appended on every bind, recycled holders included, so entries can repeat.
        allView.add(holder.pictureimg);
        if (mOnItemDelLitener2!=null) {
            holder.pictureimg.setTag(mPics.get(position));

            if(deal_item_index != null){
                holder.pictureimg.setTag(R.id.TAG, deal_item_index);
            }
            holder.pictureimg.setOnClickListener(mOnItemDelLitener2);
        }
    }

    public ArrayList<ImageView> getAllView(){
        return allView;
    }
    @Override
    public int getItemCount() {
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

    /**
     * Accepts strings of at least 5 characters that do not start with "/", "file:" or "http:". For
     * example "ab.jpg" passes but "a.jp" does not. A null path throws, which is why callers check
     * for null first.
     */
    protected boolean isUploadedOssFile(String path){
        return path.length() >= 5
                && !path.startsWith("/")
                && !path.startsWith("file:")
                && !path.startsWith("http:");
    }
}

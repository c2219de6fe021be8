/*
 * Displays a RecyclerView list of pictures, choosing the load URI the same way as PictureAdapter2,
 * but caching in memory as well as on disk. The picture view, when a second listener is set,
 * carries its path as the plain tag. It also carries the whole JSON photo array under R.id.TAG, so
 * a listener can open the full set. A flag decides whether each row's delete icon is visible.
 * Bound picture views are gathered into allshowImage.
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

import org.json.JSONArray;
import org.lanvavo.college.R;

public class PictureAdapter3 extends RecyclerView.Adapter<PictureAdapter3.MyViewHolder> {

    private LayoutInflater mInflater;
    private ArrayList<String> mPics;
    DisplayImageOptions options;
    private ArrayList<ImageView> allshowImage=new ArrayList<ImageView>();
    private View.OnClickListener mOnItemDelLitener;
    private View.OnClickListener mOnItemDelLitener2;
    /**
     * Stays null until setAllPictures is called, and then each tagged picture carries null under
     * R.id.TAG.
     */
    private JSONArray photoJsonArray;
    private boolean bdel_able;

    public void setOnItemDelLitener(View.OnClickListener mOnItemDelLitener) {
        this.mOnItemDelLitener = mOnItemDelLitener;
    }

    public void setOnItemDelLitener2(View.OnClickListener mOnItemDelLitener2) {
        this.mOnItemDelLitener2 = mOnItemDelLitener2;
    }

    /**
     * Read only in onBindViewHolder, so existing rows change only after they are rebound.
     */
    public void setdel_able(boolean bdel_able){
        this.bdel_able=bdel_able;
    }

    public PictureAdapter3(Context context, ArrayList<String> mPics,boolean bdel_able){
        mInflater = LayoutInflater.from(context);
        this.mPics = mPics;
        this.bdel_able=bdel_able;
        options= new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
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

        if((imgurl!= null && isUploadedOssFile(imgurl)) || (imgurl!= null && imgurl.startsWith("http")) )
            url = imgurl;
        else
            url="file://"+ imgurl ;

        ImageLoader.getInstance().displayImage(url,holder.pictureimg,options,null);
        holder.del_img.setTag(mPics.get(position));
        if (mOnItemDelLitener!=null) {
            holder.del_img.setOnClickListener(mOnItemDelLitener);
        }
        if (mOnItemDelLitener2!=null) {
            holder.pictureimg.setTag(mPics.get(position));
            // Stores the array reference held at bind time, so rows bound before setAllPictures
            // keep the old value.
            holder.pictureimg.setTag(R.id.TAG, photoJsonArray);
            holder.pictureimg.setOnClickListener(mOnItemDelLitener2);

        }
        // Appended on every bind, so recycled holders can appear more than once.
        allshowImage.add(holder.pictureimg);

        // INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout either
        // way.
        if(bdel_able){
            holder.del_img.setVisibility(View.VISIBLE);
        }else{
            holder.del_img.setVisibility(View.INVISIBLE);
        }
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
     * Same rule as in PictureAdapter2: at least 5 characters and not starting with "/", "file:" or
     * "http:".
     */
    protected boolean isUploadedOssFile(String path){
        return path.length() >= 5
                && !path.startsWith("/")
                && !path.startsWith("file:")
                && !path.startsWith("http:");
    }

    public void setAllPictures(JSONArray photoJsonArray){
        this.photoJsonArray= photoJsonArray;
    }
}

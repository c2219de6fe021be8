/*
 * Feeds at most six CollegeContentBean items into a grid. Each cell shows the item's description,
 * a cover image loaded by Universal Image Loader and a purchased badge. Cells are recycled through
 * a ViewHolder kept in the view's tag, and each getView call sets the text, the image and the
 * badge visibility again.
 */
package org.lanvavo.college.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.college.schoolCollege.view.RoundImageView;

import xtom.frame.BaseAdapter;

/**
 * @Description:课程网格，最多显示6项
 */
public class College3_2GvAdapter extends BaseAdapter {
    /**
     * Held by reference. getCount treats null as empty, while getItem and getView index it
     * directly.
     */
    ArrayList<CollegeContentBean> datas;
    DisplayImageOptions options;
    Context context;

    public College3_2GvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        // 16-bit RGB_565 decoding and memory-plus-disk caching, shared by every cell.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        int count;
        if (datas == null) {
            count = 0;
        } else {
            // Seven items give 6 cells and four items give 4. Positions passed to getView and
            // getItem therefore stay below both the cap and the list size.
            if (datas.size() < 6) {
                count = datas.size();
            }else{
                count = 6;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        CollegeContentBean bean = datas.get(position);
        if (view == null) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.item_college_gv_3_2, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The cell text comes from titledesc rather than title.
        holder.collegeTitle.setText(bean.getTitledesc());
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.collegePic, options, null);
        // Only is_bought == 1 shows the badge. The else branch clears a badge that a recycled cell
        // may still carry.
        if(1 == bean.getIs_bought()){
            holder.collegeLabel.setVisibility(View.VISIBLE);
        }else{
            holder.collegeLabel.setVisibility(View.GONE);
        }
        return view;
    }

    public static class ViewHolder {

        public View rootView;
        public RoundImageView collegePic;
        public ImageView collegeLabel;
        public TextView collegeTitle;

        /**
         * Runs once per inflated cell, so recycled cells reuse these references instead of
         * searching the view tree again.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.collegePic = (RoundImageView) rootView.findViewById(R.id.collegePic);
            this.collegeLabel = (ImageView) rootView.findViewById(R.id.collegeLabel);
            this.collegeTitle = (TextView) rootView.findViewById(R.id.collegeTitle);
        }

    }

}

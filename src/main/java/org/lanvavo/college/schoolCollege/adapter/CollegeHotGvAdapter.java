/*
 * Binds up to four CollegeContentBean items into grid cells. Each cell shows a cover image, a
 * purchased badge, a price and a buyer or subscriber count. It also switches between a collegeBuy
 * image and a collegeNoBuy layout according to bought_area. Views are recycled through a
 * ViewHolder held in the view's tag, and getView sets both sides of every toggle on each call so
 * no state carries over between items.
 */
package org.lanvavo.college.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.lanvavo.college.schoolCollege.util.UIUtil;

import xtom.frame.BaseAdapter;

/**
 * @Description:课程网格，最多显示4项
 */
public class CollegeHotGvAdapter extends BaseAdapter {
    /**
     * Held by reference. getCount maps null to zero cells, while getItem and getView read from it
     * directly.
     */
    ArrayList<CollegeContentBean> datas;
    DisplayImageOptions options;
    Context context;

    public CollegeHotGvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        // Bitmaps are decoded as RGB_565 (2 bytes per pixel) and cached in memory and on disk for
        // all cells.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        int count;
        if (datas == null) {
            count = 0;
        } else {
            // The cap is four: two items give 2 cells, and ten items give 4.
            if (datas.size() < 4) {
                count = datas.size();
            } else {
                count = 4;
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
                    .inflate(R.layout.item_college_hot_gv, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //购买的课【订阅】隐藏
        if(1 == bean.getBought_area()){
            // A bought_area of 1 shows the collegeBuy image in place of the collegeNoBuy layout,
            // and any other value does the reverse. Each branch sets both views so a recycled cell
            // never shows both or neither.
            holder.collegeNoBuy.setVisibility(View.GONE);
            holder.collegeBuy.setVisibility(View.VISIBLE);
        } else{
            holder.collegeBuy.setVisibility(View.GONE);
            holder.collegeNoBuy.setVisibility(View.VISIBLE);
        }
        // is_bought is checked separately from bought_area, so the badge follows its own flag.
        if(1 == bean.getIs_bought()){
            holder.collegeLabel.setVisibility(View.VISIBLE);
        }else{
            holder.collegeLabel.setVisibility(View.GONE);
        }
        // Keytype "2" gives a price followed by "/年" and a "人订阅" count. Everything else, null
        // included, gives a bare price and a "人购买" count.
        if("2".equals(bean.getKeytype())){
            holder.collegePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice()) + "/年");
            holder.collegeSubscribe.setText(bean.getCount() + "人订阅");
        }else{
            holder.collegePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice()));
            holder.collegeSubscribe.setText(bean.getCount() + "人购买");
        }
        // No listener is passed, so loading completes or fails without a callback here.
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.collegeHotPic, options, null);
        return view;
    }

    public static class ViewHolder {

        public View rootView;
        public ImageView collegeBuy;
        public ImageView collegeHotPic;
        public TextView collegeSubscribe;
        public TextView collegePrice;
        public ImageView collegeLabel;
        public RelativeLayout collegeNoBuy;

        /**
         * Collects the six children once per inflated cell for reuse on every later bind.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.collegeBuy = (ImageView) rootView.findViewById(R.id.collegeBuy);
            this.collegeHotPic = (ImageView) rootView.findViewById(R.id.collegeHotPic);
            this.collegeSubscribe = (TextView) rootView.findViewById(R.id.collegeSubscribe);
            this.collegePrice = (TextView) rootView.findViewById(R.id.collegePrice);
            this.collegeLabel = (ImageView) rootView.findViewById(R.id.collegeLabel);
            this.collegeNoBuy = (RelativeLayout) rootView.findViewById(R.id.collegeNoBuy);
        }

    }

}

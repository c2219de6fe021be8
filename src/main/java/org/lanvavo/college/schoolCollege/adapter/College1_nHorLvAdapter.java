/*
 * Adapts a list of CollegeContentBean items into at most six rows for a list widget. Each row
 * shows a title, a cover image loaded through Universal Image Loader, a purchased badge, a price,
 * and a buyer or subscriber count. The widget asks getCount for the capped size and then calls
 * getView for positions below it. getView reuses convertView through a ViewHolder stored as the
 * view's tag, so it sets every text and visibility on each call to overwrite what the previous row
 * left behind.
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
import org.lanvavo.college.schoolCollege.util.UIUtil;
import org.lanvavo.college.schoolCollege.view.RoundImageView;

import xtom.frame.BaseAdapter;

/**
 * @Description:横向课程列表，最多显示6项
 */
public class College1_nHorLvAdapter extends BaseAdapter {
    /**
     * Held by reference. A null list becomes zero rows in getCount, while getItem and getView
     * index it directly.
     */
    ArrayList<CollegeContentBean> datas;
    DisplayImageOptions options;
    Context context;

    public College1_nHorLvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        // One options object is shared by every row: RGB_565 decodes at 2 bytes per pixel with no
        // alpha, and loaded images are kept in both the memory and disk caches.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        int count;
        if (datas == null) {
            count = 0;
        } else {
            // Caps the row count at six: a null list gives 0, three items give 3, and nine items
            // give 6. As a result, getView only ever sees positions 0 to 5.
            if (datas.size() < 6) {
                count = datas.size();
            } else {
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
                    .inflate(R.layout.item_college_1_n_hor_lv, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the first row hides its line view. Both branches are needed because a recycled view
        // may arrive in either state.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        holder.courseTitle.setText(bean.getTitle());
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.coursePic, options, null);
        // An is_bought of exactly 1 shows the badge, and any other value hides it.
        if (1 == bean.getIs_bought()) {
            holder.courseLabel.setVisibility(View.VISIBLE);
        } else {
            holder.courseLabel.setVisibility(View.GONE);
        }
        // Keytype "2" adds "/年" (per year) to the price and labels the count "人订阅" (subscribed).
        // Any other keytype, including null, gets a plain price and "人购买" (bought); calling
        // "2".equals keeps a null keytype from throwing.
        if ("2".equals(bean.getKeytype())) {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice()) + "/年");
            holder.courseSubscribe.setText(bean.getCount() + "人订阅");
        } else {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice()));
            holder.courseSubscribe.setText(bean.getCount() + "人购买");
        }
        return view;
    }

    public static class ViewHolder {

        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseTitle;
        public TextView courseSubscribe;
        public TextView coursePrice;

        /**
         * Looks up each child once, when the row is first inflated, so later getView calls on the
         * recycled row skip findViewById.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.line = rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            this.courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            this.courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            this.courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            this.coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
        }

    }

}

/*
 * Turns a list of course search results into list rows; CollegeSearchResultAdapter uses it for its
 * course section. Each row shows a cover image, a purchased badge, the description, a play count,
 * the sname in 《》 marks and up to two tags. There is no cap on the number of rows. getView
 * inflates only when convertView is null, keeps children in a ViewHolder attached as the view's
 * tag, and rewrites every field on each call so recycled rows show only the current item.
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
 * @Description:搜索结果：课程
 */
public class CollegeSearchCourseLvAdapter extends BaseAdapter {
    /**
     * Held by reference. getCount, getItem and getView all call it directly, so it must be
     * non-null whenever the list widget queries the adapter.
     */
    ArrayList<CollegeContentBean> datas;
    DisplayImageOptions options;
    Context context;

    public CollegeSearchCourseLvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        // One set of options for all rows: RGB_565 decoding with memory and disk caching.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    @Override
    public int getCount() {
        // Every result gets a row; unlike the grid adapters, no maximum is applied.
        return datas.size();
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
                    .inflate(R.layout.item_college_search_course_lv, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The first row hides its line view and all others show it. Setting both states keeps
        // recycled rows correct.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        ImageLoader.getInstance().displayImage(bean.getImg(), holder.coursePic, options, null);
        // Only 1 shows the badge; any other is_bought value hides it.
        if(1 == bean.getIs_bought()){
            holder.courseLabel.setVisibility(View.VISIBLE);
        }else{
            holder.courseLabel.setVisibility(View.GONE);
        }

        holder.courseTitle.setText(bean.getTitledesc());
        // Concatenating with "" hands setText a String, so the play count is shown as text.
        holder.courseListenNum.setText(bean.getPlay_num() + "");
        // For example, an sname of "Intro" appears as 《Intro》.
        holder.courseTypeName.setText("《" + bean.getSname() + "》");

        // At most two tags are shown. Zero hides both labels, one shows courseType1 only, and
        // three or more show just the first two. getTags() has to return a non-null list.
        if (bean.getTags().size() == 0) {
            holder.courseType1.setVisibility(View.GONE);
            holder.courseType2.setVisibility(View.GONE);
        } else if (bean.getTags().size() >= 1) {
            holder.courseType1.setVisibility(View.VISIBLE);
            holder.courseType1.setText(bean.getTags().get(0));

            if (bean.getTags().size() >= 2) {
                holder.courseType2.setVisibility(View.VISIBLE);
                holder.courseType2.setText(bean.getTags().get(1));
            } else {
                holder.courseType2.setVisibility(View.GONE);
            }
        }

        return view;
    }

    public static class ViewHolder {

        public View rootView;
        public View line;
        public RoundImageView coursePic;
        public ImageView courseLabel;
        public TextView courseType1;
        public TextView courseType2;
        public TextView courseTitle;
        public TextView courseListenNum;
        public TextView courseTypeName;

        /**
         * Runs only for newly inflated rows, so recycled rows reuse these lookups.
         */
        public ViewHolder(View rootView) {
            this.rootView = rootView;
            this.line = rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            this.courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            this.courseType1 = (TextView) rootView.findViewById(R.id.courseType1);
            this.courseType2 = (TextView) rootView.findViewById(R.id.courseType2);
            this.courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            this.courseListenNum = (TextView) rootView.findViewById(R.id.courseListenNum);
            this.courseTypeName = (TextView) rootView.findViewById(R.id.courseTypeName);
        }

    }

}

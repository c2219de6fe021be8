/*
 * Lists the courses of one category in a RecyclerView, building each row from a
 * CollegeSubjectBean. Rows show a title, a cover image loaded through the ImageLoader singleton, a
 * purchased label, and a price and count whose wording depends on keytype. setDatas swaps the
 * whole list and rebinds everything. A tap on a row passes that course's id and title to the
 * registered listener.
 */
package org.lanvavo.college.schoolCollege.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.schoolCollege.entity.CollegeSubjectBean;
import org.lanvavo.college.schoolCollege.util.UIUtil;
import org.lanvavo.college.schoolCollege.view.RoundImageView;

public class TypeCourseRvAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * May be null; getItemCount then reports zero, so no bind reads it.
     */
    ArrayList<CollegeSubjectBean> datas;

    DisplayImageOptions options;

    public TypeCourseRvAdapter(Context context, ArrayList<CollegeSubjectBean> datas) {
        this.context = context;
        this.datas = datas;
        // 2-byte RGB_565 bitmaps with memory and disk caching, so rebinding a row reuses the
        // loaded image.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Stores the given reference as is, and null is accepted. notifyDataSetChanged then rebinds
     * every row from the new list.
     */
    public void setDatas(ArrayList<CollegeSubjectBean> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_type_course_rv, parent, false);
        TypeCourseRvAdapter.ViewHolder holder = new TypeCourseRvAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final TypeCourseRvAdapter.ViewHolder viewHolder = (TypeCourseRvAdapter.ViewHolder) holder;
        final CollegeSubjectBean collegeSubjectBean = datas.get(position);

        // Both visibilities are set explicitly because recycled holders keep the last bound state.
        // Only the top row drops its divider.
        if (position == 0) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        viewHolder.courseTitle.setText(collegeSubjectBean.getTitle());
        ImageLoader.getInstance().displayImage(collegeSubjectBean.getImg(), viewHolder.coursePic, options, null);
        // The label shows only when is_bought is exactly 1.
        if (1 == collegeSubjectBean.getIs_bought()) {
            viewHolder.courseLabel.setVisibility(View.VISIBLE);
        } else {
            viewHolder.courseLabel.setVisibility(View.GONE);
        }
        // keytype 为 "2" 的课程价格后加“/年”，显示XX人订阅；其余课程显示XX人购买
        if ("2".equals(collegeSubjectBean.getKeytype())) {
            viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(collegeSubjectBean.getPrice()) + "/年");
            viewHolder.courseSubscribe.setText(collegeSubjectBean.getCount() + "人订阅");
        } else {
            viewHolder.coursePrice.setText("¥" + UIUtil.getPriceNo0(collegeSubjectBean.getPrice()));
            viewHolder.courseSubscribe.setText(collegeSubjectBean.getCount() + "人购买");
        }

        // The listener field is read when the tap happens, not at bind time, so a listener
        // registered after binding still receives taps.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickSubjectListener != null) {
                    onItemClickSubjectListener.clickTitleSubjectListener(collegeSubjectBean.getId(), collegeSubjectBean.getTitle());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The null check lets the adapter be created or reset with no list.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public View line;//分割线
        public RoundImageView coursePic;//项目图
        public ImageView courseLabel;//已购标签
        public TextView courseTitle;//项目标题
        public TextView courseSubscribe;//订阅量
        public TextView coursePrice;//价格


        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            this.line = rootView.findViewById(R.id.line);
            this.coursePic = (RoundImageView) rootView.findViewById(R.id.coursePic);
            this.courseLabel = (ImageView) rootView.findViewById(R.id.courseLabel);
            this.courseTitle = (TextView) rootView.findViewById(R.id.courseTitle);
            this.courseSubscribe = (TextView) rootView.findViewById(R.id.courseSubscribe);
            this.coursePrice = (TextView) rootView.findViewById(R.id.coursePrice);
        }
    }

    //定义接口
    public interface OnItemClickSubjectListener {
        /**
         * Receives the bean's id and title exactly as getId() and getTitle() return them.
         */
        void clickTitleSubjectListener(String id, String title);
    }

    //声明监听对象
    TypeCourseRvAdapter.OnItemClickSubjectListener onItemClickSubjectListener;

    //注册监听的方法
    public void setOnItemClickSubjectListener(TypeCourseRvAdapter.OnItemClickSubjectListener onItemClickSubjectListener) {
        // Replaces any earlier listener; with null, row taps are ignored.
        this.onItemClickSubjectListener = onItemClickSubjectListener;
    }
}

/*
 * Fills a ListView with course search results, one row per CollegeContentBean in the list given to
 * the constructor. getView reuses recycled rows through a ViewHolder kept in the row's tag and
 * rebinds every field on each call. It loads the cover image through the shared ImageLoader
 * singleton with one options object built once. The adapter reads the caller's list directly, and
 * no method here replaces it.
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

import xtom.frame.BaseListAdapter;

public class CollegeSearchSubjectLvAdapter extends BaseListAdapter {

    /**
     * Held by reference and read by getCount, getItem and getView, so a null list makes getCount
     * throw.
     */
    ArrayList<CollegeContentBean> datas;
    Context context;
    DisplayImageOptions options;

    public CollegeSearchSubjectLvAdapter(Context context, ArrayList<CollegeContentBean> datas) {
        super(context);
        this.context = context;
        this.datas = datas;
        // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. Memory and disk caching
        // let rows that scroll back into view reuse the downloaded image.
        options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
                .cacheInMemory(true).cacheOnDisk(true).build();

    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CollegeContentBean bean = datas.get(position);

        CollegeSearchSubjectLvAdapter.ViewHolder holder = null;
        if (convertView == null) {
            // With a null parent the root's own layout parameters from the XML are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_college_search_subject_lv, null);
            holder = new CollegeSearchSubjectLvAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CollegeSearchSubjectLvAdapter.ViewHolder) convertView.getTag();
        }
        // Both branches are needed because a recycled row keeps whatever visibility its previous
        // position set. Only the top row hides the divider.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        holder.courseTitle.setText(bean.getTitle());
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.coursePic, options, null);
        // Only an is_bought value of exactly 1 shows the purchased label.
        if (1 == bean.getIs_bought()) {
            holder.courseLabel.setVisibility(View.VISIBLE);
        } else {
            holder.courseLabel.setVisibility(View.GONE);
        }
        // Putting the literal first keeps a null keytype from throwing; null falls into the
        // plain-price branch.
        if ("2".equals(bean.getKeytype())) {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice()) + "/年");
        } else {
            holder.coursePrice.setText("¥" + UIUtil.getPriceNo0(bean.getPrice()));
        }
        // Unlike TypeCourseRvAdapter, the same subscriber suffix is shown whatever the keytype.
        holder.courseSubscribe.setText(bean.getCount() + "人订阅");
        return convertView;
    }

    /**
     * Looks up the row's child views once per inflated row, so rebinding avoids repeated
     * findViewById calls.
     */
    public static class ViewHolder {
        public View rootView;
        public View line;//分割线
        public RoundImageView coursePic;//项目图
        public ImageView courseLabel;//已购标签
        public TextView courseTitle;//项目标题
        public TextView courseSubscribe;//订阅量
        public TextView coursePrice;//价格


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

/*
 * Binds the download list's lessons to rows that show the lesson's name, author, book, duration, a
 * study-status flag and a color tab. A section header appears where downfinish changes. Listed
 * color values map to prepared drawables, and any other value gets a drawable built from that
 * color with rounded left corners. Tapping a row opens the completed-files screen when downfinish
 * is 1 and the in-progress screen otherwise, passing the lesson's cid and name.
 */
package org.lanvavo.college.qyxy;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.entity.QyxyLesson;
import org.lanvavo.college.util.BaseUtil;

public class CompanySchoolDownAdapter extends RecyclerView.Adapter<CompanySchoolDownAdapter.MyViewHolder> {


    QyxyLesson closeQyxyLesson;
    private static final int First_item_index = 0;
    private LayoutInflater mInflater;
    private Context mContext;
    private List<QyxyLesson> lessons;
    /**
     * Eight radii in GradientDrawable order: x and y for top-left, top-right, bottom-right and
     * bottom-left. Only the two left corners are rounded.
     */
    private float[] cornres;

    public CompanySchoolDownAdapter(Context mContext, List<QyxyLesson> lessons) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);
        this.lessons = lessons;
        // 3dp converted to pixels for the current screen density.
        float floatvalue = BaseUtil.dp2px(mContext.getResources(), 3f);
        cornres = new float[]{floatvalue, floatvalue, 0, 0, 0, 0, floatvalue, floatvalue};
    }

    /**
     * Replaces the list reference only; the caller must then call notifyDataSetChanged, as
     * filllist does.
     */
    public void setLessons(List<QyxyLesson> lessons) {
        this.lessons = lessons;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return lessons == null ? 0 : lessons.size();
    }

    @Override
    public long getItemId(int position) {
        return First_item_index;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // First_item_index is 0, so position indexes the list directly.
        final QyxyLesson lesson = lessons.get(position + First_item_index);
        boolean showtitle = true;
        // A header appears only on the first row or where downfinish differs from the row above,
        // so the list must be grouped by downfinish, as the activity's sort does. Example:
        // downfinish 0, 0, 1 shows headers on rows 0 and 2 only.
        if (position > 0) {
            QyxyLesson previousLesson = lessons.get(position - 1 + First_item_index);
            if (previousLesson.getDownfinish() == lesson.getDownfinish()) {
                showtitle = false;
            } else {
                showtitle = true;
            }
        }
        // showtitle 开头应该为true
        if (showtitle) {
            // Any downfinish other than 0 is labeled "已完成".
            if (lesson.getDownfinish() == 0) {
                holder.downtitle.setText("正在下载");
            } else {
                holder.downtitle.setText("已完成");
            }
            // Visibility is set on every bind because holders are reused for other positions.
            holder.downtitle.setVisibility(View.VISIBLE);
        } else {
            holder.downtitle.setVisibility(View.GONE);
        }


        holder.lesson_name.setText(lesson.getLesson_name());
        holder.lesson_author.setText(lesson.getAuthor());
        holder.lesson_book.setText("《" + lesson.getLesson_book_name() + "》");
        String status = lesson.getStatus();
        if ("已学".equals(status)) {
            holder.lesson_flag.setImageResource(R.drawable.qyxy_yx);
        } else if ("未学".equals(status)) {
            holder.lesson_flag.setImageResource(R.drawable.qyxy_wx);
        } else if ("未完".equals(status)) {
            holder.lesson_flag.setImageResource(R.drawable.qyxy_wj);
        } else {
            // Any other status clears the flag, so a recycled row does not keep the previous
            // lesson's icon.
            holder.lesson_flag.setImageDrawable(null);
        }

        // The length is cast to int before formatting, and a formatted "0秒" is shown as "未知".
        String duration = BaseUtil.getDuration((int) lesson.getLength());
        if ("0秒".equals(duration)) {
            duration = "未知";
        }
        CharSequence length = "时长: " + duration;
        holder.lesson_length.setText(length);

        int color = lesson.getType_color_rgb();
        // Only these exact values pick prepared drawables. Any other value, including 0, gets a
        // GradientDrawable filled with that color and the corners from cornres.
        switch (color) { // -10058604 -8287070  -7568493  -7497084  -6450043 -6317667 -5272433 -5263697  -4347240  -3492166
            case -10058604:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_9);
                break;
            case -8287070:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_3);
                break;
            case -7568493:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_6);
                break;
            case -7497084:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_5);
                break;
            case -6450043:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_7);
                break;
            case -6317667:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_4);
                break;
            case -5272433:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_2);
                break;
            case -5263697:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_1);
                break;
            case -4347240:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_8);
                break;
            case -3492166:
                holder.lesson_color.setImageResource(R.drawable.cornerbg_qyxy_10);
                break;
            default:
                GradientDrawable drawable = new GradientDrawable();
                drawable.setColor(lesson.getType_color_rgb());
                drawable.setCornerRadii(cornres);
                holder.lesson_color.setImageDrawable(drawable);
                break;

        }

        // The lesson is stored on the row's tag, so one shared listener serves every row.
        holder.lesson_item.setTag(lesson);
        holder.lesson_item.setOnClickListener(itemclicklistener);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, because the
        // RecyclerView attaches it itself.
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.listitem_lessondown, parent, false));
        return holder;
    }

    private View.OnClickListener itemclicklistener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            QyxyLesson lesson = (QyxyLesson) v.getTag();
            // Only a downfinish of exactly 1 opens the completed screen; any other value opens the
            // in-progress screen.
            if(lesson.getDownfinish() == 1){
                //已下载完成
                Intent intent = new Intent(mContext,FilesDownedActivity.class);
                intent.putExtra("parentId", lesson.getCid());
                intent.putExtra("titlestr", lesson.getLesson_name());
                mContext.startActivity(intent);
            }else{
                //未下载完成
                Intent intent = new Intent(mContext, FilesDowningActivity.class);
                intent.putExtra("parentId", lesson.getCid());
                intent.putExtra("titlestr", lesson.getLesson_name());
                mContext.startActivity(intent);
            }
        }
    };

    /**
     * Holds the row's views, looked up once per inflated row so binding does not search the view
     * tree again.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {


        TextView downtitle;
        TextView lesson_name, lesson_author, lesson_book, lesson_length;
        ImageView lesson_color, lesson_flag;
        View lesson_item;

        public MyViewHolder(View itemView) {
            super(itemView);
            downtitle = (TextView) itemView.findViewById(R.id.downtitle);
            lesson_name = (TextView) itemView.findViewById(R.id.lesson_name);
            lesson_author = (TextView) itemView.findViewById(R.id.lesson_author);
            lesson_book = (TextView) itemView.findViewById(R.id.lesson_book);
            lesson_length = (TextView) itemView.findViewById(R.id.lesson_length);
            lesson_color = (ImageView) itemView.findViewById(R.id.lesson_color);
            lesson_flag = (ImageView) itemView.findViewById(R.id.lesson_flag);
            lesson_item = itemView.findViewById(R.id.lesson_item);

        }
    }


}

/*
 * Builds the rows of an announcement list grouped by day. setData_Approve fills each row from a
 * GongGao: the creator's note name if one matches, the title, read or unread styling, and a short
 * create time with an icon when ma_id is set. It then shows a date header and bottom divider
 * chosen by comparing create times with the neighbouring items. A tap opens GongGaoInfoActivity
 * with the announcement's id, work group and local create time, read back from the GongGao tagged
 * on the row.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.BaseUtil;

/**
 * 公告Adapter
 *
 */
public class StoreGonggaoRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<GongGao> allggs;
    private String myuid;
    private ArrayList<NoteName> note_names;
    /**
     * Set once in the constructor, so the today check uses the day the adapter was created.
     */
    private String todaystr;

    public StoreGonggaoRecyclerAdapter(Context context, ArrayList<GongGao> ggs, String myuid) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.myuid = myuid;
        this.allggs = ggs;
        todaystr = BaseUtil.getnowdaytimestr();
    }

    /**
     * Only swaps the reference; the RecyclerView shows the new data after the caller notifies the
     * adapter.
     */
    public void setListData(ArrayList<GongGao> ggs) {
        this.allggs = ggs;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout and one holder type serve every row.
        return new ViewHolder1(mInflater.inflate(R.layout.daywork_vote_store, parent, false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder1) {
            setData_Approve((ViewHolder1) holder, position);
        }
    }

    /**
     * 公告
     *
     * @param position
     */
    private void setData_Approve(ViewHolder1 viewholder, int position) {
        int view_type = getItemViewType(position);
        GongGao gonggao = allggs.get(position);
        String post_name = gonggao.getcreate_nickname();
        // The first note name whose uid matches the creator overrides the nickname; otherwise the
        // nickname shows.
        if (note_names != null) {
            if (note_names.size() > 0) {
                for (NoteName notename : note_names) {
                    if (notename.getuid().equals(gonggao.getcreate_uid())) {
                        String notename_str = notename.getnote_name();
                        post_name = notename_str;
                        break;
                    }
                }
            }
        }
        viewholder.doname.setText(post_name);
        String title = gonggao.gettitle();
        viewholder.workcontent.setText(title);
        // Only an is_read of "0" counts as unread. Any other value, null included, gets
        // icon_gonggao_n, a grey title and the read label.
        if ("0".equals(gonggao.getis_read())) {
            viewholder.icon_type.setImageResource(R.drawable.icon_gonggao_s);
            viewholder.workcontent.setTextColor(0xff585858);
            viewholder.task_status2.setText("未阅");
            viewholder.task_status2.setTextColor(0xffff6b6b);
        } else {
            viewholder.icon_type.setImageResource(R.drawable.icon_gonggao_n);
            viewholder.workcontent.setTextColor(0xff999999);
            viewholder.task_status2.setText("已阅");
            viewholder.task_status2.setTextColor(0xffB0B0B0);
        }
        String t0 = gonggao.getcreate_time();
        String time_str = t0;
        // For a time laid out as yyyy-MM-dd HH:mm:ss this yields "MM.dd HH:mm", and a null time
        // leaves the text null. Unlike the approval list, the full short form is always shown.
        if (t0 != null)
            time_str = t0.substring(5, 11).replace('-', '.') + t0.substring(11, 16);
        viewholder.time.setText(time_str);
        // The unread image is hidden on every row, including reused holders.
        viewholder.unread_msg_img.setVisibility(View.GONE);
        //Ma_id不为空  定位
        String ma_id = gonggao.getMa_id();

        int n = 0;
        // A non-empty ma_id other than "0" adds the arrive_office_tips drawable beside the time.
        // Otherwise 0 clears one left by a reused holder.
        if (!isNull(ma_id) && !"0".equals(ma_id)) {
            n = R.drawable.arrive_office_tips;
        }
        viewholder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, n, 0);

        boolean showdate = false;
        // The first row always starts a day group. Later rows show the header only when equal_str
        // with length 10 says their time differs from the previous row's, and the header text is
        // built only in that case.
        if (position == 0) {
            showdate = true;
        } else {
            GongGao gonggao_last = allggs.get(position - 1);
            String create_time = gonggao.getcreate_time();
            String last_create_time = gonggao_last.getcreate_time();
            boolean isequal = BaseUtil.equal_str(create_time, last_create_time, 10);
            if (!isequal) {
                showdate = true;
            }
        }
        if (showdate) {
            String startTime = gonggao.getcreate_time();
            String datetxt = startTime;
            boolean isToday = BaseUtil.equal_str(startTime, todaystr, 10);
            // A header for today reads as today plus the weekday, in green. Other days get the
            // month-day form in grey.
            if (isToday) {
                datetxt = "今日 " + BaseUtil.TransWeek(startTime.substring(0, 10));
                viewholder.datetxt.setTextColor(0xff1CB49D);
            } else {
                String day = BaseUtil.TransMothAndDay(datetxt);
                datetxt = day;
                viewholder.datetxt.setTextColor(0xffA3A3A3);
            }
            viewholder.datetxt.setText(datetxt);
            viewholder.datetxt.setVisibility(View.VISIBLE);
        } else {
            viewholder.datetxt.setVisibility(View.GONE);
        }

        boolean showbottomline = false;
        // The divider shows when the next item falls on the same day by equal_str; the last row
        // never has one.
        if (position < allggs.size() - 1) {
            GongGao gong_next = allggs.get(position + 1);
            String create_time = gonggao.getcreate_time();
            String last_create_time = gong_next.getcreate_time();
            boolean isequal = BaseUtil.equal_str(create_time, last_create_time, 10);
            if (isequal) {
                showbottomline = true;
            }
        }
        if (showbottomline) {
            viewholder.work_devide.setVisibility(View.VISIBLE);
        } else {
            viewholder.work_devide.setVisibility(View.GONE);
        }
        // The tag is reset on each bind so the shared listener gets this row's GongGao, not one
        // from an earlier use of the holder.
        viewholder.work_lay.setOnClickListener(itemclicklistener);
        viewholder.work_lay.setTag(R.id.TAG, gonggao);
    }

    /**
     * One listener serves every row. It reads the GongGao from R.id.TAG and passes its id,
     * workgroup_id and local_create_time.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GongGao gonggao = (GongGao) v.getTag(R.id.TAG);
            Intent solintent = new Intent(mContext, GongGaoInfoActivity.class);
            solintent.putExtra("id", gonggao.id);
            solintent.putExtra("groupid", gonggao.getworkgroup_id());
            solintent.putExtra("work_creattime", gonggao.local_create_time);
            mContext.startActivity(solintent);
        }
    };

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return allggs != null ? allggs.size() : 0;
    }

    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        ImageView toppost;
        ImageView icon_type;
        View msg_bg;
        TextView unread_msg_number;
        ImageView unread_msg_img;
        TextView wran_txt;
        TextView workcontent;
        TextView time;
        TextView doname;
        ImageView failimg;
        TextView task_status2;
        TextView datetxt;
        ImageView work_devide;
        public View work_lay;

        public ViewHolder1(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);
            msg_bg = view.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
            unread_msg_img = (ImageView) view.findViewById(R.id.unread_msg_img);
            wran_txt = (TextView) view.findViewById(R.id.wran_txt);
            workcontent = (TextView) view.findViewById(R.id.workcontent);
            time = (TextView) view.findViewById(R.id.time);
            doname = (TextView) view.findViewById(R.id.doname);
            failimg = (ImageView) view.findViewById(R.id.failimg);
            task_status2 = (TextView) view.findViewById(R.id.task_status2);
            datetxt = (TextView) view.findViewById(R.id.datetxt);
            work_devide = (ImageView) view.findViewById(R.id.work_devide);
            work_lay = view.findViewById(R.id.work_lay);
        }
    }


}

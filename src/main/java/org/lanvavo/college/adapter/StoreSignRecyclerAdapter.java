/*
 * Binds AttendanceInfo records to RecyclerView rows that all use one layout, and groups
 * consecutive records by date. A row shows its date header only when its date differs from the
 * previous record's date. It shows its divider only when the next record has the same date. Each
 * row stores its record as a view tag under R.id.TAG, and one shared click listener reads it back
 * to open AttendanceSignActionActivity.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.attendance.AttendanceSignActionActivity;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.AttendanceInfo;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.TimeUtil;

public class StoreSignRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String todaystr, yestodaystr, nowtime;

    protected Context mContext;
    private String entrance;
    private static final int VIEWTYPE_WORK_TWO = 0;
    private static final int VIEWTYPE_WORK_THREE = 1;
    private LayoutInflater mInflater;
    private ArrayList<AttendanceInfo> allAttendancesList;
    private ArrayList<NoteName> note_names;
    private String myuid;
    private SimpleDateFormat dateFormat;
    private ReportDBClient mreportClient;


    /**
     * The list is kept by reference, not copied; a null list is allowed and counts as empty in
     * getItemCount.
     */
    public StoreSignRecyclerAdapter(Context context, ArrayList<AttendanceInfo> allAttendancesList, String myuid) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.myuid = myuid;
        this.allAttendancesList = allAttendancesList;
        // Captured once, so an adapter that stays alive past midnight still treats the earlier day
        // as today.
        todaystr = TimeUtil.getCurrentTime("yyyy年MM月dd日");
        yestodaystr = BaseUtil.getYestodaystr();
        nowtime = BaseUtil.getnowdaytimestr();

        mreportClient = ReportDBClient.get(mContext, myuid);

    }

    /**
     * Only replaces the reference; the RecyclerView does not redraw until the caller notifies the
     * adapter.
     */
    public void setListData(ArrayList<AttendanceInfo> allAttendancesList) {
        this.allAttendancesList = allAttendancesList;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder1(mInflater.inflate(R.layout.listitem_daywork_approve, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder1) {
            setData_Report((ViewHolder1) holder, position);
        }
    }

    /**
     * The header and divider depend on the previous and next records, so a neighbour being
     * inserted or removed can change how this row looks.
     */
    private void setData_Report(final ViewHolder1 holder, final int position) {

        final AttendanceInfo attendanceInfo = allAttendancesList.get(position);


            AttendanceInfo todayinfo = null;
            boolean isshowtitle = false;
            // The first row always opens a date group. Any other row opens one only when
            // BaseUtil.equal_str with length 10 reports that its date differs from the previous
            // record's date.
            if (position == 0) {
                isshowtitle = true;

            } else {// 判断是否与上条记录相同，不同则在该条记录上显示时间
                todayinfo = allAttendancesList.get(position - 1);

                if (!BaseUtil.equal_str(attendanceInfo.getDate(),
                        todayinfo.getDate(), 10)) {
                    isshowtitle = true;
                }

            }

                // Both branches set visibility because a recycled holder keeps whatever state its
                // previous row left.
                if (isshowtitle == true) {
                    holder.datetxt.setVisibility(View.VISIBLE);
                } else {
                    holder.datetxt.setVisibility(View.GONE);
                }
            String datastr = attendanceInfo.getDate();
            // A record dated today gets "今日 " plus the weekday form of its first ten characters,
            // in the accent colour; that needs a date of at least ten characters. Other records
            // get the month-and-day form in grey.
            if (BaseUtil.equal_str(datastr, todaystr, 10)) {
                datastr = "今日 "
                        + BaseUtil.TransWeekFormat(datastr.substring(0, 10),"yyyy年MM月dd");
                holder.datetxt.setTextColor(0xff1cb49d);// 蓝色
            } else {
                datastr = BaseUtil.TransMothAndDay(datastr);
                holder.datetxt.setTextColor(0xffa3a3a3);// 灰色
            }
            holder.datetxt.setText(datastr);

        // Both branches set the same widgets so a recycled row never keeps the other state.
        // Enabled rows hide task_status with INVISIBLE, which keeps its space in the layout, while
        // disabled rows show txt2 there.
        if (attendanceInfo.isEnabled()){
            holder.icon_type.setImageResource(R.drawable.icon_attendance);
            holder.workcontent.setTextColor(0xff222222);
            holder.workcontent.setText(attendanceInfo.getSchedule());

            holder.time.setTextColor(mContext.getResources().getColor(
                    R.color.grayC3));
            holder.time.setText(attendanceInfo.getTxt1());
            holder.secondcontent.setVisibility(View.GONE);
            holder.task_status.setVisibility(View.INVISIBLE);
            holder.task_status.setTextColor(mContext.getResources().getColor(
                    R.color.grayC3));
            holder.task_status.setText(attendanceInfo.getTxt2());

        }else{
            holder.icon_type.setImageResource(R.drawable.icon_attendance2);
            holder.workcontent.setTextColor(0xff999999);
            holder.workcontent.setText(attendanceInfo.getSchedule());
            holder.time.setTextColor(mContext.getResources().getColor(
                    R.color.grayC3));
            holder.time.setText(attendanceInfo.getTxt1());
            holder.secondcontent.setVisibility(View.GONE);
            holder.task_status.setVisibility(View.VISIBLE);
            holder.task_status.setTextColor(mContext.getResources().getColor(
                    R.color.grayC3));
            holder.task_status.setText(attendanceInfo.getTxt2());
        }

            boolean isshowdevide = false;
            // The last record never gets a divider. Any other record gets one only when the next
            // record has the same date, so dividers fall inside a date group, not between groups.
            if (position < allAttendancesList.size() - 1) {
                AttendanceInfo nextinfo = allAttendancesList
                        .get(position + 1);
                if (BaseUtil.equal_str(attendanceInfo.getDate(),
                        nextinfo.getDate(), 10)) {
                    isshowdevide = true;
                }

            }
            if (isshowdevide == true) {
                holder.work_devide.setVisibility(View.VISIBLE);

            } else {
                holder.work_devide.setVisibility(View.GONE);
            }

        // The record has to be tagged here because the shared listener reads it from the clicked
        // view, not from a position.
        holder.work_lay.setTag(R.id.TAG, attendanceInfo);
        holder.work_lay.setOnClickListener(itemclicklistener);
        }

    /**
     * One listener serves every row: the record id goes out as "team_id", the schedule as
     * "team_name", the team id as "group_id", and "from" is always 1.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AttendanceInfo attendanceInfo = (AttendanceInfo) v.getTag(R.id.TAG);

            Intent intent=new Intent(mContext, AttendanceSignActionActivity.class);
            intent.putExtra("team_id",attendanceInfo.getId());
            intent.putExtra("team_name",attendanceInfo.getSchedule());
            intent.putExtra("group_id",attendanceInfo.getTeam_id());
            intent.putExtra("from",1);
            mContext.startActivity(intent);

        }
    };

    @Override
    public int getItemCount() {

        // A null list counts as empty so the RecyclerView can be attached before any data arrives.
        return allAttendancesList == null ? 0 : allAttendancesList.size();
    }

    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Looks up each child view once per inflated row so binding needs no findViewById calls.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {


        ImageView icon_type,work_devide;
        View work_lay;

        TextView workcontent, secondcontent, time;
        TextView task_status;
        TextView datetxt;


        public ViewHolder1(View rootView) {
            super(rootView);
            icon_type = (ImageView) rootView.findViewById(R.id.icon_type);
            workcontent = (TextView) rootView.findViewById(R.id.workcontent);
            secondcontent = (TextView) rootView.findViewById(R.id.secondcontent);
            time = (TextView) rootView.findViewById(R.id.time);
            task_status = (TextView) rootView.findViewById(R.id.task_status);
            datetxt = (TextView) rootView.findViewById(R.id.datetxt);
            work_devide = (ImageView) rootView.findViewById(R.id.work_devide);
            work_lay = rootView.findViewById(R.id.work_lay);

        }

    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }


}

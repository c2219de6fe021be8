/*
 * Binds a list of reports to RecyclerView rows and groups them under day headers: the first row of
 * each run of reports sharing a day prints the date, and later rows show a spacer instead. Each
 * row shows the title, optional content, the sender label and a coloured read status, and a tap
 * opens the detail screen for that report. The sender is replaced by a caller-supplied note name
 * when one matches the poster's uid. The report list and note names are kept by reference, so the
 * caller's later changes appear after the next rebind.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.util.ShowUserAvatarUtil;

public class ReportjlRecyderAdapter extends RecyclerView.Adapter<ReportjlRecyderAdapter.MyViewHolder> {
    /**
     * May be null, in which case getItemCount reports 0 rows and setData is never reached.
     */
    private List<Report> workinfos;
    /**
     * Offset subtracted from the adapter position to get the list index; nothing shown changes it
     * from 0, so positions map straight to list indexes.
     */
    private int First_item_index = 0;
    private LayoutInflater mInflater;
    private Context activity;
    private boolean notshowread = false;
    private boolean showDate = true;


    public ReportjlRecyderAdapter(Context context, List<Report> reports) {
        this.activity = context;
        this.mInflater = LayoutInflater.from(context);
        this.workinfos = reports;
    }

    public void setnotshowread(boolean notShow) {
        this.notshowread = notShow;
    }

    private ArrayList<NoteName> note_names;

    public void setnote_names(ArrayList<NoteName> names) {
        this.note_names = names;
    }

    @Override
    public int getItemCount() {
        if (this.workinfos == null) {
            return 0;
        }
        return this.workinfos.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an id follows the slot and not the report when items are
        // inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(ReportjlRecyderAdapter.MyViewHolder holder, int position) {
        setData(holder, position);
    }

    public void isShowDate(boolean show) {
        this.showDate = show;
    }

    private void setData(ReportjlRecyderAdapter.MyViewHolder holder, int position) {
        Report report = this.workinfos.get(position - this.First_item_index);

        // The first 10 characters serve as the day key for grouping; a create_time shorter than 10
        // characters throws StringIndexOutOfBoundsException.
        String create_time = report.getcreate_time().substring(0, 10);

        // Row 0 always gets a header, and any other row gets one only when its day differs from
        // the previous row's. For days A, A, B, rows 0 and 2 show headers and row 1 a spacer. The
        // list must keep same-day reports adjacent, or a day gets several headers.
        if (position == 0) {
            holder.topview.setVisibility(View.GONE);
            holder.creat_time.setVisibility(View.VISIBLE);
            holder.creat_time.setText(create_time);
        } else if (this.workinfos
                .get(position - 1)
                .getcreate_time().substring(0, 10).equals(create_time)) {
            holder.topview.setVisibility(View.VISIBLE);
            holder.creat_time.setVisibility(View.GONE);
        } else {
            holder.topview.setVisibility(View.GONE);
            holder.creat_time.setVisibility(View.VISIBLE);
            holder.creat_time.setText(create_time);
        }

        String title = report.getTitle();
        holder.approve_title.setText(title);

        String content = report.getcontent();
        // Both branches set visibility because holders are recycled and may still carry the
        // previous row's state.
        if (ShowUserAvatarUtil.isNull(content)) {
            holder.approve_content.setVisibility(View.GONE);
        } else {
            holder.approve_content.setVisibility(View.VISIBLE);
            holder.approve_content.setText(content);
        }

        String post_nickname = report.getpost_nickname();
        // The first NoteName whose uid equals the poster's uid wins; with no match or no note
        // names the server nickname is kept.
        if ((this.note_names != null) && (this.note_names.size() > 0)) {
            Iterator<NoteName> iterator = this.note_names.iterator();
            while (iterator.hasNext()) {
                NoteName notename = iterator.next();
                if (notename.getuid().equals(report.getpost_uid())) {
                    post_nickname = notename.getnote_name();//记住备注
                    break;
                }
            }

        }
        String workgroup_name = report.getWorkgroup_name();//记住真实群名称
        // The label becomes "nick@team" when the report carries a group name, and just "nick"
        // otherwise.
        if (ShowUserAvatarUtil.isNull(workgroup_name)) {
            holder.sendername.setText(post_nickname);
        } else {
            holder.sendername.setText(post_nickname + "@" + workgroup_name);
        }


        // The status is matched by suffix, and "-1" must be tested before "1" because "-1" also
        // ends with "1"; swapping the order would label unread reports as read.
        String status = report.getWorkreport_status();
        if (status.endsWith("-1")) {
            holder.status.setText("未阅");
            holder.status.setTextColor(0xFFFF6767);
        } else if (status.endsWith("0")) {
            holder.status.setText("等待阅读");
            holder.status.setTextColor(0xFFA3A3A3);
        } else if (status.endsWith("1")) {
            holder.status.setText("已阅");
            holder.status.setTextColor(0xFFA3A3A3);
        } else if (status.endsWith("3")) {
            holder.status.setText("已撤销");
            holder.status.setTextColor(0xFFA3A3A3);
        }

        String isshare = report.getCopy_from_uid();
        // The status label shows only for "0" or an empty copy_from_uid; INVISIBLE rather than
        // GONE keeps its space so the row layout doesn't shift.
        if(isshare.equals("0") || isshare.equals("")){
            holder.status.setVisibility(View.VISIBLE);
        }else{
            holder.status.setVisibility(View.INVISIBLE);
        }

        // One listener is shared by all rows; the report stored as the tag is how it knows which
        // row was tapped.
        holder.work_lay.setOnClickListener(this.itemclicklistener);
        holder.work_lay.setTag(report);
    }

    @Override
    public ReportjlRecyderAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // applies its layout params.
        return new ReportjlRecyderAdapter.MyViewHolder(this.mInflater.inflate(R.layout.listitem_approve_jl, parent, false));
    }

    /**
     * Reads the Report back from the clicked view's tag and passes its id and copy_from_uid to the
     * detail screen.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Report report = (Report) v.getTag();
            Intent intent = new Intent(activity.getApplicationContext(), ReportInfoNewActivity.class);
            intent.putExtra("report_id", report.getId());
            intent.putExtra("copy_from_uid", report.getCopy_from_uid());
            activity.startActivity(intent);

        }
    };


    /**
     * Looks each child view up once per inflated row so rebinding does no findViewById work.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        View topview;
        TextView creat_time;
        TextView approve_title;
        TextView approve_content;
        TextView status;
        TextView sendername;
        View work_lay;

        public MyViewHolder(View ItemView) {
            super(ItemView);
            topview = ItemView.findViewById(R.id.topview);
            creat_time = (TextView) ItemView.findViewById(R.id.creat_time);
            approve_title = (TextView) ItemView.findViewById(R.id.approve_title);
            approve_content = (TextView) ItemView.findViewById(R.id.approve_content);
            status = (TextView) ItemView.findViewById(R.id.status);
            sendername = (TextView) ItemView.findViewById(R.id.sendername);
            work_lay = ItemView.findViewById(R.id.work_lay);

        }
    }
}

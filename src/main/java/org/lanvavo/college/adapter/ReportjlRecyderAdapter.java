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

/**
 * Binds a list of reports into cards grouped by day. The list is held by reference, so callers
 * must call the usual notify methods after changing it.
 */
public class ReportjlRecyderAdapter extends RecyclerView.Adapter<ReportjlRecyderAdapter.MyViewHolder> {
    private List<Report> workinfos;
    private int First_item_index = 0;
    private LayoutInflater mInflater;
    private Context activity;
    private boolean notshowread = false;
    private boolean showDate = true;


    public ReportjlRecyderAdapter(Context paramActivity, List<Report> paramArrayList) {
        this.activity = paramActivity;
        this.mInflater = LayoutInflater.from(paramActivity);
        this.workinfos = paramArrayList;
    }

    public void setnotshowread(boolean paramBoolean) {
        this.notshowread = paramBoolean;
    }

    private ArrayList<NoteName> note_names;

    public void setnote_names(ArrayList<NoteName> paramArrayList) {
        this.note_names = paramArrayList;
    }

    @Override
    public int getItemCount() {
        if (this.workinfos == null) {
            return 0;
        }
        return this.workinfos.size();
    }

    @Override
    public long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public void onBindViewHolder(ReportjlRecyderAdapter.MyViewHolder paramViewHolder, int paramInt) {
        setData(paramViewHolder, paramInt);
    }

    public void isShowDate(boolean paramBoolean) {
        this.showDate = paramBoolean;
    }

    private void setData(ReportjlRecyderAdapter.MyViewHolder paramViewHolder, int paramInt) {
        // First_item_index is always 0, so the adapter position indexes the list directly. If a
        // header row is ever added, the previous-item lookup below must use the same offset.
        Report localWorkInfo = (Report) this.workinfos.get(paramInt - this.First_item_index);

        // Takes the first 10 characters of create_time as the day key, for example "2016-05-12
        // 09:30" gives "2016-05-12". A shorter or null time throws here.
        String str2 = localWorkInfo.getcreate_time().substring(0, 10);

        // The first row always shows the date header. A later row hides the header when the row
        // above falls on the same day, which only groups correctly if the list is sorted by time.
        if (paramInt == 0) {
            paramViewHolder.topview.setVisibility(8);
            paramViewHolder.creat_time.setVisibility(0);
            paramViewHolder.creat_time.setText(str2);
        } else if (((Report) this.workinfos
                .get(paramInt - 1))
                .getcreate_time().substring(0, 10).equals(str2)) {
            // Both branches set visibility and text explicitly because recycled holders keep
            // whatever state the previous binding left.
            paramViewHolder.topview.setVisibility(0);
            paramViewHolder.creat_time.setVisibility(8);
        } else {
            paramViewHolder.topview.setVisibility(8);
            paramViewHolder.creat_time.setVisibility(0);
            paramViewHolder.creat_time.setText(str2);
        }

        String str1 = localWorkInfo.getTitle();
        paramViewHolder.approve_title.setText(str1);

        String str3 = localWorkInfo.getcontent();
        if (ShowUserAvatarUtil.isNull(str3)) {
            paramViewHolder.approve_content.setVisibility(8);
        } else {
            paramViewHolder.approve_content.setVisibility(0);
            paramViewHolder.approve_content.setText(str3);
        }

        String str4 = localWorkInfo.getpost_nickname();
        // A note name set for the poster's uid replaces the nickname. The first match wins, and an
        // empty or null list leaves the nickname unchanged.
        if ((this.note_names != null) && (this.note_names.size() > 0)) {
            Iterator<NoteName> iterator = this.note_names.iterator();
            while (iterator.hasNext()) {
                NoteName notename = iterator.next();
                if (notename.getuid().equals(localWorkInfo.getpost_uid())) {
                    str4 = notename.getnote_name();//记住备注
                    break;
                }
            }

        }
        String str6 = localWorkInfo.getWorkgroup_name();//记住真实群名称
        if (ShowUserAvatarUtil.isNull(str6)) {
            paramViewHolder.sendername.setText(str4);
        } else {
            paramViewHolder.sendername.setText(str4 + "@" + str6);
        }


        String status = localWorkInfo.getWorkreport_status();
        // The order matters because "-1" also ends in "1", so the "-1" check must come first. Any
        // other ending leaves the text and colour from the recycled view.
        if (status.endsWith("-1")) {
            paramViewHolder.status.setText("未阅");
            paramViewHolder.status.setTextColor(0xFFFF6767);
        } else if (status.endsWith("0")) {
            paramViewHolder.status.setText("等待阅读");
            paramViewHolder.status.setTextColor(0xFFA3A3A3);
        } else if (status.endsWith("1")) {
            paramViewHolder.status.setText("已阅");
            paramViewHolder.status.setTextColor(0xFFA3A3A3);
        } else if (status.endsWith("3")) {
            paramViewHolder.status.setText("已撤销");
            paramViewHolder.status.setTextColor(0xFFA3A3A3);
        }

        String isshare = localWorkInfo.getCopy_from_uid();
        // Only reports with no copy source ("0" or empty) show a read status. Copied reports keep
        // the space with INVISIBLE, so the layout does not shift. A null value throws.
        if(isshare.equals("0") || isshare.equals("")){
            paramViewHolder.status.setVisibility(View.VISIBLE);
        }else{
            paramViewHolder.status.setVisibility(View.INVISIBLE);
        }

        // One shared listener is used for every row, and the report is carried in the tag so the
        // click opens that exact item.
        paramViewHolder.work_lay.setOnClickListener(this.itemclicklistener);
        paramViewHolder.work_lay.setTag(localWorkInfo);
    }

    @Override
    public ReportjlRecyderAdapter.MyViewHolder onCreateViewHolder(ViewGroup paramViewGroup, int paramInt) {
        return new ReportjlRecyderAdapter.MyViewHolder(this.mInflater.inflate(R.layout.listitem_approve_jl, paramViewGroup, false));
    }

    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
            Report localWorkInfo = (Report) paramView.getTag();
            // Uses the application context for the intent but starts it from the adapter's
            // context, so that context must be able to launch activities.
            Intent intent = new Intent(activity.getApplicationContext(), ReportInfoNewActivity.class);
            intent.putExtra("report_id", localWorkInfo.getId());
            intent.putExtra("copy_from_uid", localWorkInfo.getCopy_from_uid());
            activity.startActivity(intent);

        }
    };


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

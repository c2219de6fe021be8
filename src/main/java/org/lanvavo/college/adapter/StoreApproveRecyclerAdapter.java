/*
 * Builds the rows of an approval list grouped by day. For each Approve, setData_Approve replaces
 * the poster and copy-sender nicknames with matching note names and shows a date header or bottom
 * divider by comparing create times with the neighbouring items. It then sets the status label and
 * colours, and writes the row text according to whether the current user posted the approve, must
 * approve it, or was copied on it. Tapping a row opens ApproveDetailNewActivity, using the Approve
 * stored on the row as a tag. The list, the note names and the today string are shared state read
 * on each bind.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.BaseUtil;

/**
 * 申请Adapter
 *
 */
public class StoreApproveRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEWTYPE_WORK_TWO = 0;
    private static final int VIEWTYPE_WORK_THREE = 1;
    protected Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Approve> allapproves;
    private AllUserDBClient userDBClient;
    private String myuid;
    private SparseIntArray approveMsgArray;
    private ArrayList<NoteName> note_names;
    /**
     * Captured once in the constructor, so "today" means the day the adapter was created.
     */
    private String todaystr;

    public StoreApproveRecyclerAdapter(Context context, ArrayList<Approve> approves, String myuid) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.myuid = myuid;
        this.allapproves = approves;
        todaystr = BaseUtil.getnowdaytimestr();
        this.userDBClient = AllUserDBClient.get(mContext, myuid);
    }

    /**
     * Only swaps the reference; the RecyclerView shows the new data after the caller notifies the
     * adapter.
     */
    public void setListData(ArrayList<Approve> approves) {
        this.allapproves = approves;
    }

    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    public void setapprovemsgnumarray(SparseIntArray approveMsgArray) {
        this.approveMsgArray = approveMsgArray;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout, so every row uses ViewHolder1.
        return new ViewHolder1(mInflater.inflate(R.layout.listitem_daywork_approve, parent, false));
    }

    /**
     * True when the current user's uid equals the approve's post uid.
     */
    private boolean isMyapprove(int postion) {
        Approve approve = allapproves.get(postion);
        String post_uid = approve.getpost_uid();
        boolean ismine = false;
        if (myuid.equals(post_uid)) {
            ismine = true;
        }
        return ismine;
    }

    @Override
    public int getItemViewType(int position) {
        int viewtype = VIEWTYPE_WORK_TWO;
        if (isMyapprove(position)) {
            viewtype = VIEWTYPE_WORK_THREE;
        }
        return viewtype;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolder1) {
            setData_Approve((ViewHolder1) holder, position);
        }
    }

    /**
     * 审批
     *
     * @param position
     */
    private void setData_Approve(ViewHolder1 viewholder, int position) {
        Approve approve = allapproves.get(position);

        String post_uid = approve.getpost_uid();
        String postname = approve.getpost_nickname();
        // The first note name whose uid matches the poster replaces the nickname; with no match,
        // or no note names, the nickname stays.
        if (note_names != null) {
            if (note_names.size() > 0) {
                for (NoteName notename : note_names) {
                    if (notename.getuid().equals(approve.getpost_uid())) {
                        String notename_str = notename.getnote_name();
                        postname = notename_str;
                        break;
                    }
                }
            }
        }
        // The same lookup for the user who copied the approve, keyed by copy_from_uid.
        String copy_nickname = approve.getCopy_nickname();
        if (note_names != null) {
            if (note_names.size() > 0) {
                for (NoteName notename : note_names) {
                    if (notename.getuid().equals(approve.getCopy_from_uid())) {
                        String notename_str = notename.getnote_name();
                        copy_nickname = notename_str;
                        break;
                    }
                }
            }
        }
        boolean showdate = false;
        // The first row always opens a day group. Later rows show the header only when equal_str
        // with length 10 reports that their create time differs from the previous row's.
        if (position == 0) {
            showdate = true;
        } else {
            Approve approve_last = allapproves.get(position - 1);
            String create_time = approve.getcreate_time();
            String last_create_time = approve_last.getcreate_time();
            boolean isequal = BaseUtil.equal_str(create_time, last_create_time, 10);
            if (!isequal) {
                showdate = true;
            }
        }
        if (showdate) {
            viewholder.datetxt.setVisibility(View.VISIBLE);
        } else {
            viewholder.datetxt.setVisibility(View.GONE);
        }

        String time_str1 = approve.getcreate_time();
        // For a time laid out as yyyy-MM-dd HH:mm:ss, characters 5 to 10 give "MM-dd ", which
        // becomes "MM.dd ", and characters 11 to 15 add "HH:mm", so the result is "MM.dd HH:mm".
        if (time_str1 != null)
            time_str1 = time_str1.substring(5, 11).replace('-', '.') + time_str1.substring(11, 16);

        String startTime = approve.getcreate_time();
        String datetxt = startTime;
        // Today's rows get a weekday header in green and show only the last five characters of the
        // short time, HH:mm. Older rows get a month-day header in grey and show the first five,
        // MM.dd.
        boolean isToday = BaseUtil.equal_str(startTime, todaystr, 10);
        if (isToday) {
            datetxt = "今日 " + BaseUtil.TransWeek(startTime.substring(0, 10));
            viewholder.datetxt.setTextColor(0xff1CB49D);
            String shorttimestr = time_str1.substring(time_str1.length() - 5, time_str1.length());
            viewholder.time.setText(shorttimestr);
        } else {
            String day = BaseUtil.TransMothAndDay(datetxt);
            datetxt = day;
            viewholder.datetxt.setTextColor(0xffA3A3A3);
            String shorttimestr = time_str1 == null ? null : time_str1.substring(0, 5);
            viewholder.time.setText(shorttimestr);
        }
        viewholder.datetxt.setText(datetxt);

        // Codes -1 and 0 are still pending and keep dark text with icon_approve; every other code
        // uses icon_approve2 and greyed text. A code outside 1 to 5 sets no label, so task_status
        // keeps whatever text the reused holder had.
        String view_type = approve.getapprove_status();
        if ("-1".equals(view_type)) {
            viewholder.task_status.setText("未审批");
            viewholder.task_status.setTextColor(0xffFF6767);
            viewholder.icon_type.setImageResource(R.drawable.icon_approve);
            viewholder.workcontent.setTextColor(0xff222222);
            viewholder.secondcontent.setTextColor(0xff8A8A8A);
            viewholder.time.setTextColor(0xffC3C3C3);
        } else if ("0".equals(view_type)) {
            viewholder.task_status.setText("等待审批");
            viewholder.task_status.setTextColor(0xffC3C3C3);
            viewholder.icon_type.setImageResource(R.drawable.icon_approve);
            viewholder.workcontent.setTextColor(0xff222222);
            viewholder.secondcontent.setTextColor(0xff8A8A8A);
            viewholder.time.setTextColor(0xffC3C3C3);
        } else {
            if ("1".equals(view_type)) {
                viewholder.task_status.setText("已批准");
                viewholder.task_status.setTextColor(0xffC3C3C3);
            } else if ("2".equals(view_type)) {
                viewholder.task_status.setText("已驳回");
                viewholder.task_status.setTextColor(0xffC3C3C3);
            } else if ("3".equals(view_type) || "5".equals(view_type)) {
                viewholder.task_status.setText("已撤销");
                viewholder.task_status.setTextColor(0xffC3C3C3);
            } else if ("4".equals(view_type)) {
                viewholder.task_status.setText("已转呈");
                viewholder.task_status.setTextColor(0xffC3C3C3);
            }
            viewholder.icon_type.setImageResource(R.drawable.icon_approve2);
            viewholder.workcontent.setTextColor(0xff999999);
            viewholder.secondcontent.setTextColor(0xffC3C3C3);
            viewholder.time.setTextColor(0xffC3C3C3);
        }
        // The text depends on the user's role. As poster, the row names the approver and puts the
        // title below. As approver, it shows poster and title on one line. Otherwise the user was
        // copied, and the row names the copy sender. This runs after the status block so that the
        // copied case can override the icon and colour set there.
        if (myuid.equals(post_uid)) {
            String dotxt = "需要" + approve.getdo_nickname() + "审批";
            viewholder.workcontent.setText(dotxt);
            String txt = approve.gettitle();
            String txt2 = approve.getcontent();
            viewholder.secondcontent.setText(txt);
            viewholder.secondcontent.setVisibility(View.VISIBLE);
        } else if (myuid.equals(approve.getdo_uid())) {
            String txt = postname + "：" + approve.gettitle();
            viewholder.workcontent.setText(txt);
            viewholder.secondcontent.setVisibility(View.GONE);
        } else {
            String txt = "由" + copy_nickname + "抄送";
            viewholder.workcontent.setText(txt);
            txt = postname + "：" + approve.gettitle();
            viewholder.secondcontent.setText(txt);
            viewholder.secondcontent.setVisibility(View.VISIBLE);
            // A copied approve always gets the finished icon and grey content, whatever its
            // status.
            viewholder.icon_type.setImageResource(R.drawable.icon_approve2);
            viewholder.workcontent.setTextColor(0xff999999);
        }

        boolean showbottomline = false;
        // The divider joins this row to the next when equal_str reports the same day for both; the
        // last row never gets one.
        if (position < allapproves.size() - 1) {
            Approve approve_next = allapproves.get(position + 1);
            String create_time = approve.getcreate_time();
            String last_create_time = approve_next.getcreate_time();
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
        // The shared listener finds the approve through this tag, which is reset on each bind
        // because holders are reused.
        viewholder.work_lay.setOnClickListener(itemclicklistener);
        viewholder.work_lay.setTag(R.id.TAG, approve);

        String ma_id = approve.getMa_id();
        int n = 0;
        // A non-empty ma_id other than "0" puts the arrive_office_tips drawable to the right of
        // the time. Otherwise 0 clears any drawable left by a reused holder.
        if (!isNull(ma_id) && !"0".equals(ma_id)) {
            n = R.drawable.arrive_office_tips;
        }
        viewholder.time.setCompoundDrawablesWithIntrinsicBounds(0, 0, n, 0);
    }

    /**
     * One listener serves every row. It reads the Approve from the clicked view's R.id.TAG and
     * passes its id, copy sender uid and status to ApproveDetailNewActivity.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Approve approve = (Approve) v.getTag(R.id.TAG);
            Intent solintent = new Intent(mContext, ApproveDetailNewActivity.class);
            solintent.putExtra("approve_id", approve.getId());
            solintent.putExtra("copy_from_uid", approve.getCopy_from_uid());
            solintent.putExtra("approve_status", approve.getapprove_status());
            mContext.startActivity(solintent);
        }
    };

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return allapproves != null ? allapproves.size() : 0;
    }

    /**
     * Null and empty count the same, so either means no ma_id.
     */
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }

    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    class ViewHolder1 extends RecyclerView.ViewHolder {
        TextView datetxt;
        ImageView icon_type;
        TextView workcontent;
        TextView time;
        TextView task_status;
        TextView secondcontent;
        ImageView work_devide;
        View work_lay;

        public ViewHolder1(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);
            workcontent = (TextView) view.findViewById(R.id.workcontent);
            secondcontent = (TextView) view.findViewById(R.id.secondcontent);
            time = (TextView) view.findViewById(R.id.time);
            task_status = (TextView) view.findViewById(R.id.task_status);
            datetxt = (TextView) view.findViewById(R.id.datetxt);
            work_devide = (ImageView) view.findViewById(R.id.work_devide);
            work_lay = view.findViewById(R.id.work_lay);
        }
    }


}

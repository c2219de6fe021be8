/*
 * Shows a list of WorkList notes in a RecyclerView, giving every position the daywork_twoline_new
 * row layout. onCreateViewHolder inflates a row and MyViewHolder looks up its children once;
 * onBindViewHolder passes each position to setData_note, which resets and fills every child for
 * that note. A date header marks the first row and each row whose day differs from the row above
 * or that follows a pinned row, labelled today when it matches nowdatastr. Each row carries its
 * WorkList as a tag so the click listener can open NoteActivity and the fail button can queue a
 * resend. setListData swaps the backing list and refreshes nowdatastr but makes no notify call.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.litepal.LitePal;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.NoteAttachmentUtils;
import org.lanvavo.college.util.ShowUserAvatarUtil;

public class NoteListTodayRecyclerAdapter extends RecyclerView.Adapter<NoteListTodayRecyclerAdapter.MyViewHolder> {
    /**
     * Today's string from BaseUtil.getnowdaystr, taken in the constructor and again on each
     * setListData call; header rows whose deal_time matches it get the today label.
     */
    private String nowdatastr;

    private Context mContext;
    /**
     * Created once from the constructor's context and reused by onCreateViewHolder for every row.
     */
    private LayoutInflater mInflater;
    private static final int VIEWTYPE_DO_WORK_TWO = 0;
    private static final int VIEWTYPE_DO_WORK_THREE = 1;
    /**
     * Memory and disk caching plus RoundCenterDisplayer, applied to each attachment image load in
     * setData_note.
     */
    private DisplayImageOptions options;
    /**
     * Set on each row's work_lay, whose tag is the bound WorkList, so the caller's listener can
     * tell which note was long-pressed.
     */
    private View.OnLongClickListener longlistener;
    private ArrayList<WorkList> noteinfos;

    public NoteListTodayRecyclerAdapter(Context context, ArrayList<WorkList> noteinfos,
                                        View.OnLongClickListener longlistener) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        this.longlistener = longlistener;
        // Overwritten right away by setListData, which may store null; getItemCount treats that as
        // an empty list.
        this.noteinfos = new ArrayList<WorkList>();
        this.setListData(noteinfos);
        First_item_index = 0;

        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
        nowdatastr = BaseUtil.getnowdaystr();
    }

    /**
     * Stores the caller's list by reference, so edits the caller makes to it appear at the next
     * bind.
     */
    public void setListData(ArrayList<WorkList> noteinfos) {
        this.noteinfos = noteinfos;
        nowdatastr = BaseUtil.getnowdaystr();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the RecyclerView shows no rows rather than failing.
        return noteinfos == null ? 0 : noteinfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports the two-line type, matching the single layout onCreateViewHolder
        // inflates.
        return VIEWTYPE_DO_WORK_TWO;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Bound holders are recycled across notes, so setData_note has to set every child's
        // visibility and content on each call.
        setData_note( holder, position);
    }

    private void setData_note( MyViewHolder holder, int position) {
        // First_item_index is 0 throughout this class, so listpos equals the adapter position.
        int listpos = position - First_item_index;
        WorkList notelist = noteinfos.get(listpos);
        // A null entry returns before any child of the holder is changed.
        if (notelist == null) {
            return;
        }
        holder.icon_type.setImageResource(R.drawable.icon_note);
        holder.workcontent.setTextColor(0xFF585858);// 设置字体颜色，深灰色
        holder.msg_bg.setVisibility(View.GONE);
        holder.unread_msg_number.setVisibility(View.GONE);
        holder.wran_txt.setVisibility(View.GONE);
        // Cancels any image still loading for this holder's earlier note and clears the bitmap so
        // it cannot appear on the newly bound note.
        ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
        holder.workimg.setImageBitmap(null);
        boolean setAttachmentImageSuccess = false;
        String attachmentUrl = notelist.attachment_url;
        // A non-empty URL makes the thumbnail visible whatever attachment_type holds; a type other
        // than 1, 2 or 3 leaves the bitmap cleared.
        if (attachmentUrl != null && !attachmentUrl.isEmpty()) {
            if (notelist.attachment_type == 1) {
                // 图片的附件
                ImageLoader.getInstance().displayImage(attachmentUrl, holder.workimg, options, null);
                setAttachmentImageSuccess = true;
            } else if (notelist.attachment_type == 2) {
                // 语音的附件
                holder.workimg.setImageResource(R.drawable.voice_list_img);
                setAttachmentImageSuccess = true;
            } else if (notelist.attachment_type == 3) {
                // 文件附件
                int rid = BaseUtil.fileTypeImageId_round(BaseUtil.getFileName(attachmentUrl));
                // 如果是imgID, 直接显示图片
                if (rid == R.drawable.rc_file_icon_picture) {
                    // A file name that BaseUtil maps to the picture icon is loaded as the image
                    // itself instead of showing the icon.
                    ImageLoader.getInstance().displayImage(attachmentUrl, holder.workimg, options, null);
                } else {// 把不同文件的图标显示出来
                    holder.workimg.setImageResource(rid);
                }
                setAttachmentImageSuccess = true;
            } else {
                setAttachmentImageSuccess = true;
            }
        }
        if (setAttachmentImageSuccess) {
            holder.workimg.setVisibility(View.VISIBLE);
        } else {
            holder.workimg.setVisibility(View.GONE);
        }
        // 设置便签的内容
        holder.workcontent.setText(getNoteContent(notelist));
        // Needs deal_time to be 16 characters or longer or subSequence throws; a deal_time shaped
        // yyyy-MM-dd HH:mm:ss shows as MM-dd HH:mm.
        holder.time.setText(notelist.deal_time.subSequence(5, 16));
        // The shared layout has these children but this adapter hides them on every bind.
        holder.alarmimg.setVisibility(View.GONE);
        holder.repeatimg.setVisibility(View.GONE);
        holder.doname.setVisibility(View.GONE);
        holder.multiimg.setVisibility(View.GONE);
        holder.multi_acceptnum.setVisibility(View.GONE);
        holder.task_status2.setVisibility(View.GONE);
        //判断是否是第一个item
        if (listpos == 0) {
            //是否需要顶部分割线
            holder.topline.setVisibility(View.VISIBLE);
        } else {
            holder.topline.setVisibility(View.GONE);
        }
        // 第一个item  或者 和 上天不是一天 显示日期
        if (listpos == 0 || !isSameDay(listpos)) {
            // On the first row this hides the topline set just above; only the pinned branch below
            // can show it again.
            holder.guantoplay.setVisibility(View.VISIBLE);
            holder.topline.setVisibility(View.GONE);
            holder.moreguantxt.setVisibility(View.GONE);
            holder.guantxt.setTextColor(mContext.getResources().getColor(R.color.grayAF));
            String localtime = notelist.deal_time;
            //我还要判断一下这是否是今天
            if (BaseUtil.equal_str(localtime, nowdatastr, 10)) {
                holder.guantxt.setText(R.string.today2);
                // Drops the first localtime.length() characters of TransADDWeek's result and
                // appends the rest after the today label.
                String week = BaseUtil.TransADDWeek(localtime).substring(localtime.length());
                holder.guantxt.append(" " + week);
            } else {
                // Takes MM-dd from a yyyy-MM-dd deal_time, drops a leading month zero and turns
                // the dash into 月, so 0M-0d becomes M月0d日.
                String temp = localtime.substring(5, 10);
                if (temp.startsWith("0")) {
                    temp = temp.substring(1);
                }
                temp = temp.replace("-", "月");
                holder.guantxt.setText(temp + "日");
            }
        } else {
            holder.guantoplay.setVisibility(View.GONE);
        }
        // A pinned note hides its date header, and isSameDay returns false for the row after it,
        // which then shows its own header.
        if (notelist.gettoptime() > 0) {// 这是一条置顶的便签
            holder.toppost.setVisibility(View.VISIBLE);
            holder.guantoplay.setVisibility(View.GONE);//置顶item不显示时间条目
            if (listpos == 0) {
                holder.topline.setVisibility(View.VISIBLE);
            }
        } else {
            holder.toppost.setVisibility(View.GONE);
        }
        // 判断是否有发送失败的便签
        if ("fail".equals(notelist.sendsuccess)) {
            // The resend listener reads the note from this tag; the other branch clears the tag so
            // a recycled button keeps no earlier note.
            holder.failimg.setVisibility(View.VISIBLE);
            holder.failimg.setOnClickListener(item_resend_clicklistener);
            holder.failimg.setTag(notelist);
        } else {
            holder.failimg.setVisibility(View.GONE);
            holder.failimg.setTag(null);
        }
        // Compares the raw position with the count, so bottomview shows only on the last row.
        if (position == getItemCount() - 1) {
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomview.setVisibility(View.GONE);
        }
        // The tag is read back by both the click listener and the caller's long-click listener.
        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setOnLongClickListener(longlistener);
        holder.work_lay.setTag(notelist);
    }


    /**
     * Gives false for listpos 0, and otherwise true only when BaseUtil.compare_str with length 10
     * returns 0 for the two deal_time values and the row above has gettoptime() of 0. So an
     * unpinned A then B on the same day gives true and B has no header, while a pinned A gives
     * false.
     */
    private boolean isSameDay(int listpos) {
        boolean issame = false;
        if (listpos > 0) {
            WorkList tem_notelist = noteinfos.get(listpos);
            WorkList tem_notelist2 = noteinfos.get(listpos - 1);
            issame = (BaseUtil.compare_str(tem_notelist.deal_time, tem_notelist2.deal_time, 10) == 0) && tem_notelist2.gettoptime() == 0;
        }
        return issame;
    }

    /**
     * Removes attachment markers from the content; if the result is blank after trimming,
     * getFormateNoteContent of the raw content is shown instead.
     */
    private String getNoteContent(WorkList notelist) {
        String content = NoteAttachmentUtils.clearAttachmentsNoteContent(notelist.content);
        if (ShowUserAvatarUtil.isNull(content.trim())) {
            return NoteAttachmentUtils.getFormateNoteContent(notelist.content);
        }
        return content;
    }


    /**
     * Every viewType gets the two-line layout; inflating against the parent with attachToRoot
     * false gives the row the parent's layout params and leaves attaching it to the RecyclerView.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder holder = new MyViewHolder(mInflater.inflate(R.layout.daywork_twoline_new, parent,
                false));
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_type;
        ImageView toppost;
        View msg_bg;
        TextView unread_msg_number;
        TextView wran_txt;
        ImageView workimg;

        TextView workcontent;
        TextView time;
        ImageView alarmimg;
        ImageView repeatimg;
        TextView doname;
        ImageView multiimg;
        TextView multi_acceptnum;
        TextView task_status2;
        View bottomview;
        View topline;
        View guantoplay;
        TextView moreguantxt;
        TextView guantxt;
        View work_lay;
        ImageButton failimg;

        /**
         * Looks each child up once per inflated row so that binding reuses the references; an id
         * missing from the layout leaves its field null and makes setData_note fail.
         */
        public MyViewHolder(View view) {
            super(view);
            icon_type = (ImageView) view.findViewById(R.id.icon_type);
            toppost = (ImageView) view.findViewById(R.id.toppost);
            msg_bg = view.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) view.findViewById(R.id.unread_msg_number);
            wran_txt = (TextView) view.findViewById(R.id.wran_txt);
            workimg = (ImageView) view.findViewById(R.id.workimg);
            workcontent = (TextView) view.findViewById(R.id.workcontent);
            time = (TextView) view.findViewById(R.id.time);
            alarmimg = (ImageView) view.findViewById(R.id.alarmimg);
            repeatimg = (ImageView) view.findViewById(R.id.repeatimg);
            doname = (TextView) view.findViewById(R.id.doname);
            multiimg = (ImageView) view.findViewById(R.id.multiimg);
            multi_acceptnum = (TextView) view.findViewById(R.id.multi_acceptnum);
            task_status2 = (TextView) view.findViewById(R.id.task_status2);
            bottomview = view.findViewById(R.id.bottomview);
            topline = view.findViewById(R.id.topline);
            guantoplay = view.findViewById(R.id.guantoplay);
            moreguantxt = (TextView) view.findViewById(R.id.moreguantxt);
            guantxt = (TextView) view.findViewById(R.id.guantxt);
            work_lay = view.findViewById(R.id.work_lay);
            failimg = (ImageButton) view.findViewById(R.id.failimg);
        }
    }

    /**
     * Subtracted from the adapter position to index noteinfos and kept at 0 here.
     */
    private int First_item_index = 0;//在此之前，还有其它内容的个数

    /**
     * Starts NoteActivity for the tagged note with its id as the nId string, local_create_time as
     * work_creattime, and fixed entry and type values.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkList notelist = (WorkList) v.getTag();
            Intent i = new Intent(mContext, NoteActivity.class);
            i.putExtra("entry", "1");
            i.putExtra("nId", String.valueOf(notelist.id));
            i.putExtra("type", "3");
            i.putExtra("work_creattime", notelist.local_create_time);
            mContext.startActivity(i);
        }
    };

    /**
     * Looks up the NewWorkParam sharing the note's local_create_time, sets stopped to 0, saves it
     * and asks DingBackgroundNetter to process requests, then marks the note sending and hides the
     * button. Later binds keep the button hidden because sendsuccess is no longer fail, and
     * nothing happens if no record matches.
     */
    private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkList notelist = (WorkList) v.getTag();
            NewWorkParam param = LitePal.where("local_create_time = ?", String.valueOf(notelist.local_create_time)).findFirst(NewWorkParam.class);
            if (param != null) {
                param.setStopped(0);
                param.save();
                DingBackgroundNetter.getInstance().addNetRequest();
                notelist.sendsuccess = "sending";
                v.setVisibility(View.GONE);
            }
        }
    };
}

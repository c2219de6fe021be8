/*
 * Turns a list of WorkList notes into ListView rows, each note getting the two-line row layout.
 * getView reuses a recycled row or builds one through get and findView, which cache the child
 * views in a ViewHolder stored as the row's tag. setData_note then resets and fills every child
 * for the note at that position. A date header marks the first row and every row whose day differs
 * from the row above, labelled "today" when it matches nowdatastr. Each row carries its WorkList
 * as a tag, which the click listener uses to open NoteActivity and the fail button uses to queue a
 * resend. setListData swaps the backing list and refreshes nowdatastr but makes no notify call
 * itself.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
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

import xtom.frame.BaseAdapter;

public class NoteListTodayAdapter extends BaseAdapter {

    /**
     * Today's date string from BaseUtil.getnowdaystr, refreshed in the constructor and on every
     * setListData call; setData_note checks each header row's deal_time against it to choose the
     * today label.
     */
    private String nowdatastr;

    private static final int VIEWTYPE_DO_WORK_TWO = 0;
    private static final int VIEWTYPE_DO_WORK_THREE = 1;
    /**
     * Shared by every image load in setData_note: results are cached in memory and on disk and
     * drawn through RoundCenterDisplayer.
     */
    private DisplayImageOptions options;
    /**
     * Comes from the caller and is set on each row's work_lay, whose tag is the bound WorkList, so
     * the listener can read the long-pressed note through getTag.
     */
    private View.OnLongClickListener longlistener;
    private ArrayList<WorkList> noteinfos;

    public NoteListTodayAdapter(Context context, ArrayList<WorkList> noteinfos,
                                View.OnLongClickListener longlistener) {
        super(context);
        this.longlistener = longlistener;
        // Replaced at once by setListData below; the caller's list may be null, which getCount
        // reports as zero rows.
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
     * Keeps the caller's list itself rather than a copy, so later changes to that list show at the
     * next bind.
     */
    public void setListData(ArrayList<WorkList> noteinfos) {
        this.noteinfos = noteinfos;
        nowdatastr = BaseUtil.getnowdaystr();
    }

    @Override
    public int getCount() {
        return noteinfos == null ? 0 : noteinfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the two-line row type, so get always inflates daywork_twoline_new.
        return VIEWTYPE_DO_WORK_TWO;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewtype = getItemViewType(position);
        // A recycled convertView already carries its ViewHolder tag from get, so only a fresh row
        // is inflated.
        if (convertView == null) {
            convertView = get(viewtype);
        }
        // Runs for recycled rows too, which is why setData_note sets every child's state instead
        // of assuming defaults.
        setData_note(convertView, position, viewtype);
        return convertView;
    }

    /**
     * Reads the note at position minus First_item_index; since First_item_index stays 0 in this
     * class, that index equals position. Every child that some note may show is explicitly shown
     * or hidden here, because the row may last have displayed a different note.
     */
    private void setData_note(View v, int position, int viewtype) {
        ViewHolder holder;
        holder = (ViewHolder) v.getTag();

        int listpos = position - First_item_index;
        WorkList notelist = noteinfos.get(listpos);
        // A null entry returns before any child is touched.
        if (notelist == null) {
            return;
        }
        holder.icon_type.setImageResource(R.drawable.icon_note);
        holder.workcontent.setTextColor(0xFF585858);// 设置字体颜色，深灰色
        holder.msg_bg.setVisibility(View.GONE);
        holder.unread_msg_number.setVisibility(View.GONE);
        holder.wran_txt.setVisibility(View.GONE);
        // Cancelling the pending load and clearing the bitmap keeps an image requested for the
        // row's earlier note from landing here after recycling.
        ImageLoader.getInstance().cancelDisplayTask(holder.workimg);
        holder.workimg.setImageBitmap(null);
        // Any non-empty attachment_url makes the thumbnail visible, even for a type other than 1,
        // 2 or 3, which leaves the cleared bitmap in place.
        boolean setAttachmentImageSuccess = false;
        String attachmentUrl = notelist.attachment_url;
        if (!isNull(attachmentUrl)) {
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
                    // A file whose name BaseUtil maps to the picture icon is loaded as the image
                    // itself instead of showing that icon.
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
        if (isNull(notelist.second_line)) {
            holder.workcontent.setText(getNoteContent(notelist));
        } else { // 如果有 second_line， 则直接设置，因为second_line 已经是格式化之后的内容，即去掉附件标记
            holder.workcontent.setText(notelist.second_line);
        }
        // deal_time must be at least 16 characters or subSequence throws; for a deal_time shaped
        // yyyy-MM-dd HH:mm:ss the row shows MM-dd HH:mm.
        holder.time.setText(notelist.deal_time.subSequence(5, 16));
        // These children belong to the shared row layout; this adapter hides them on every bind.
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
            // For the first row this undoes the topline set just above, so it shows the header
            // alone; the pinned branch below switches back to topline when that first note is
            // pinned.
            holder.guantoplay.setVisibility(View.VISIBLE);
            holder.topline.setVisibility(View.GONE);
            holder.moreguantxt.setVisibility(View.GONE);
            holder.guantxt.setTextColor(mContext.getResources().getColor(R.color.grayAF));
            String localtime = notelist.deal_time;
            //我还要判断一下这是否是今天
            if (BaseUtil.equal_str(localtime, nowdatastr, 10)) {
                holder.guantxt.setText(R.string.today2);
                // Keeps only the text TransADDWeek returns past the length of localtime, which
                // follows the today label after a space.
                String week = BaseUtil.TransADDWeek(localtime).substring(localtime.length());
                holder.guantxt.append(" " + week);
            } else {
                // Characters 5 to 10 of a yyyy-MM-dd deal_time are MM-dd; only a leading month
                // zero is dropped and the dash becomes 月, so 0M-0d turns into M月0d日 with the day's
                // zero kept.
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
        // Pinned rows never show the date header, and isSameDay gives the row after a pinned one
        // its own header.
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
            // The tag lets the resend listener find the failed note; other states clear it so a
            // recycled button holds no note from an earlier bind.
            holder.failimg.setVisibility(View.VISIBLE);
            holder.failimg.setOnClickListener(item_resend_clicklistener);
            holder.failimg.setTag(notelist);
        } else {
            holder.failimg.setVisibility(View.GONE);
            holder.failimg.setTag(null);
        }
        // Uses the raw adapter position, so bottomview appears only on the last row.
        if (position == getCount() - 1) {
            holder.bottomview.setVisibility(View.VISIBLE);
        } else {
            holder.bottomview.setVisibility(View.GONE);
        }
        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setOnLongClickListener(longlistener);
        holder.work_lay.setTag(notelist);
    }


    /**
     * True only when the note at listpos and the one above have the same day according to
     * BaseUtil.compare_str with length 10 and the one above is not pinned; listpos 0 gives false.
     * Example: a pinned note A followed by note B on the same day gives false for B, so B shows a
     * header; if A is unpinned the result is true and B shows none.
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
     * Strips attachment markers from the content; if only whitespace remains, the row shows
     * getFormateNoteContent of the raw content instead.
     */
    private String getNoteContent(WorkList notelist) {
        String content = NoteAttachmentUtils.clearAttachmentsNoteContent(notelist.content);
        if (isNull(content.trim())) {
            return NoteAttachmentUtils.getFormateNoteContent(notelist.content);
        }
        return content;
    }


    /**
     * Inflates the layout for the view type with no parent, wires its children into a new
     * ViewHolder and stores the holder as the view's tag for getView and setData_note to read
     * back; any other type returns null.
     */
    private View get(int viewtype) {
        ViewHolder holder;
        View layout_v = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewtype) {
            case VIEWTYPE_DO_WORK_TWO:
                holder = new ViewHolder();
                layout_v = inflater.inflate(R.layout.daywork_twoline_new, null);
                findView(holder, layout_v);
                layout_v.setTag(holder);
                break;
            case VIEWTYPE_DO_WORK_THREE:
                holder = new ViewHolder();
                layout_v = inflater.inflate(R.layout.daywork_threeline_new, null);
                findView(holder, layout_v);
                layout_v.setTag(holder);
                break;
        }
        return layout_v;
    }

    /**
     * Looks up each child once so binding avoids repeated findViewById; an id missing from the
     * inflated layout leaves its field null, and setData_note then fails when it touches that
     * field.
     */
    private void findView(ViewHolder holder, View layout_v) {
        holder.icon_type = (ImageView) layout_v.findViewById(R.id.icon_type);
        holder.toppost = (ImageView) layout_v.findViewById(R.id.toppost);
        holder.msg_bg = layout_v.findViewById(R.id.msg_bg);
        holder.unread_msg_number = (TextView) layout_v.findViewById(R.id.unread_msg_number);
        holder.wran_txt = (TextView) layout_v.findViewById(R.id.wran_txt);
        holder.workimg = (ImageView) layout_v.findViewById(R.id.workimg);
        holder.workcontent = (TextView) layout_v.findViewById(R.id.workcontent);
        holder.time = (TextView) layout_v.findViewById(R.id.time);
        holder.alarmimg = (ImageView) layout_v.findViewById(R.id.alarmimg);
        holder.repeatimg = (ImageView) layout_v.findViewById(R.id.repeatimg);
        holder.doname = (TextView) layout_v.findViewById(R.id.doname);
        holder.multiimg = (ImageView) layout_v.findViewById(R.id.multiimg);
        holder.multi_acceptnum = (TextView) layout_v.findViewById(R.id.multi_acceptnum);
        holder.task_status2 = (TextView) layout_v.findViewById(R.id.task_status2);
        holder.bottomview = layout_v.findViewById(R.id.bottomview);
        holder.topline = layout_v.findViewById(R.id.topline);
        holder.guantoplay = layout_v.findViewById(R.id.guantoplay);
        holder.moreguantxt = (TextView) layout_v.findViewById(R.id.moreguantxt);
        holder.guantxt = (TextView) layout_v.findViewById(R.id.guantxt);
        holder.work_lay = layout_v.findViewById(R.id.work_lay);
        holder.failimg = (ImageButton) layout_v.findViewById(R.id.failimg);
    }

    private static class ViewHolder {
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
    }

    /**
     * Subtracted from the adapter position to index noteinfos; nothing in this class sets it to
     * anything but 0.
     */
    private int First_item_index = 0;//在此之前，还有其它内容的个数

    /**
     * Opens NoteActivity for the row's WorkList tag, passing its id as the nId string and
     * local_create_time as work_creattime, along with fixed entry and type values.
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
     * Finds the queued NewWorkParam with the same local_create_time, sets stopped to 0, saves it
     * and asks DingBackgroundNetter to process requests. The note is then marked sending and the
     * button hidden, and later binds keep it hidden because sendsuccess is no longer fail. With no
     * matching record the click does nothing.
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

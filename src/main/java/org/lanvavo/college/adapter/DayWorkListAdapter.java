/*
 * Builds the home "day work" list for a RecyclerView as one flat sequence of rows: a top header,
 * up to three notes, one "sent" summary row, one course row, the user's to-dos, then up to three
 * copied/followed items. The hosting fragment pushes data through the setters, chiefly
 * setDoListData, setCcListData and setNoteworkinfos, and then refreshes the list. Those setters
 * also recompute the row counts (notenum, donum, guannums) that getItemCount, getItemViewType and
 * every setData_* method use to turn an adapter position into an index into the matching list.
 * Multi-person tasks are folded into one row per group, and the group lists are kept in sparse
 * maps that the bind code and click listeners read. A one-time guide overlay is chained across
 * three highlighted views after the header is laid out.
 */
package org.lanvavo.college.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.guideview.GuideView;
import com.guideview.style.BottomStyle;
import com.guideview.LayoutStyle;
import com.guideview.HighlightShape;
import com.guideview.HighlightRect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.MyNoteWorkActivity;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.activity.ReportListActivity2;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.attendance.AttendanceManagementActivity;
import org.lanvavo.college.attendance.AttendanceSignActionActivity;
import org.lanvavo.college.entity.AcCourseFirst;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.interface2.IGuideViewShowListener;
import org.lanvavo.college.interface2.ILocationGroupDeleteListener;
import org.lanvavo.college.service.PunchSignService;
import org.lanvavo.college.stuffLocation.activity.LocationMemberListActivity;
import org.lanvavo.college.stuffLocation.entity.LocationGrouplistinfo;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.NoteAttachmentUtils;
import org.lanvavo.college.widget.TodayWorksProvider;
import org.lanvavo.college.widget.WorksRemoteViews;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class DayWorkListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Fragment mFragment;
    protected Context mContext;
    private DisplayImageOptions options;
    private LayoutInflater mInflater;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder. Notes, two-line to-dos and two-line copied items share the same layout and
     * ViewHolder; only the bind method differs.
     */
    private static final int VIEWTYPE_TOP_NEW = 0;
    private static final int VIEWTYPE_DO_WORK_TWO = 1;
    private static final int VIEWTYPE_DO_WORK_THREE = 2;
    private static final int VIEWTYPE_TOP_FUTURE_NEW = 4;
    private static final int VIEWTYPE_EMPTY = 5;
    private static final int VIEWTYPE_OKR = 6;
    private static final int VIEWTYPE_SCHOOL = 7;
    private static final int VIEWTYPE_SEND = 8;
    private static final int VIEWTYPE_NOTE = 9;
    private static final int VIEWTYPE_STUFFLOCATION = 10;

    /**
     * Location groups handed in by setLocationGroupList. Only their count (stufflocationnum) feeds
     * getItemCount; no row in this class reads the list entries.
     */
    private ArrayList<LocationGrouplistinfo> locationGrouplistinfos = new ArrayList<>();

    /**
     * When true, row 0 uses the "future" header layout instead of the normal header with the
     * new-work buttons.
     */
    private boolean futurenew;
    private AcCourseFirst acCourseFirst;
    private ArrayList<NoteInfo> noteworkinfos;
    private WorkList sendWork;
    private View.OnLongClickListener longlistener_multi;
    private View.OnLongClickListener longlistener_multi_cc;//抄送事件的长按
    private View.OnClickListener newworklisener;
    private View.OnClickListener indexCustomerListener; //客户管理仪表盘点击事件
    private View.OnClickListener guanworklisener;
    private View.OnClickListener phone_msgsetlistener;
    private View.OnClickListener set_close_lisener;
    private View.OnClickListener chulilisener;
    private View.OnClickListener newworklisener_voice;
    private View.OnClickListener itemClickListener_School;
    private View.OnClickListener itemClickListener_Send;
    private boolean btoday;//是否是今日列表
    private View.OnLongClickListener longlistener;
    private boolean phone_set_vis;
    /**
     * Date string parsed by setData_New by fixed character offsets. It must be set through
     * setNowdatastr before the header row is bound, or the substring calls fail on null.
     */
    private String nowdatastr;
    private String myuid;
    private int send_msg_num = 0;
    /**
     * Number of header rows at the top of the list. It starts at 1, and nothing in this class
     * changes it, so every position offset subtracts exactly one header row.
     */
    private int newn = 1;
    /**
     * Row count for the single course row. Like sendNum it starts at 1 and is only read here, so
     * the course row always takes one slot.
     */
    private int schoolNum = 1;
    /**
     * Row count for the single "last sent work" row that follows the notes.
     */
    private int sendNum = 1;
    private int cc_msg_num = 0;
    private int First_item_index = 0;
    private SparseArray<ArrayList<WorkList>> multi_doworks_map;//多人参与的待办数组,接收的
    private SparseArray<ArrayList<WorkList>> multi_ccworks_map;//多人参与的抄送数组
    private LongSparseArray<ArrayList<WorkList>> multi_sending_doworks_map; //还在发送中(id为负)的多人待办
    private LongSparseArray<ArrayList<WorkList>> multi_sending_ccworks_map;//还在发送中(id为负)的多人抄送
    /**
     * Size of the raw to-do input given to setDoListData, before multi-person groups are folded
     * into one row each.
     */
    private int allnum = 0;
    /**
     * Number of note rows actually shown, capped at 3 by setNoteworkinfos; it shifts every later
     * block of rows.
     */
    private int notenum = 0;
    private int real_num = 0;
    /**
     * Full note count before the cap, used to decide whether the third note row shows a "see more"
     * link.
     */
    private int allNoteNumber = 0;
    /**
     * Number of to-do rows after grouping, which is the size of doworkinfos. It is recomputed at
     * the end of every setDoListData call.
     */
    private int donum;
    /**
     * Number of copied/followed items after grouping. getItemCount shows at most three of them,
     * but the section header displays this full count.
     */
    private int guannums;
    /**
     * Extra rows added to getItemCount for location groups; set only by setLocationGroupList.
     */
    private int stufflocationnum;
    private ArrayList<WorkList> sendworkinfos;
    private ArrayList<WorkList> doworkinfos;
    private ArrayList<NoteName> note_names;
    private ArrayList<WorkList> ccworkinfos;
    private ArrayList<WorkList> waitreportlist;
    private boolean hasnew;
    /**
     * Unread reply counts for ordinary tasks, keyed by work id. A missing key reads as 0 through
     * SparseIntArray.get.
     */
    private SparseIntArray workMsgArray;
    /**
     * Unread counts for approvals, keyed by the approval id in the upper 32 bits plus
     * multi_task_id (see setData_Cc).
     */
    private LongSparseArray<Integer> approveMsgArray;
    private SparseIntArray voteMsgArray;
    private SparseIntArray OKRScoreMsgArray;
    private SparseIntArray OKRReplyMsgArray;
    private SparseIntArray reportMsgArray;
    private String todaystr;
    private String yestodaystr;
    /**
     * Current time string used to compare against repeat end times, reminder times and due times.
     * Those comparisons are plain String.compareTo, so they order correctly only when both strings
     * share the same layout.
     */
    private String nowtime;
    private SimpleDateFormat dateFormat;
    /**
     * Request flag for the guide overlay. It is set by showGuideView() and consumed once by the
     * header row's posted runnable, which also sets hasShowGuideView so the overlay appears at
     * most once per adapter.
     */
    private boolean showGuideView;
    private boolean hasShowGuideView;
    private int recodePadding = 0;

    private boolean showSchoolRedPoint;//学校模块是否显示小红点

    /**
     * Targets of the three-step guide. highlightView1 is the row of a task posted by the system
     * service account; the other two are header controls captured in setData_New. Each stays null
     * until a matching row has been bound.
     */
    private View highlightView1;
    private View highlightView2;
    private View highlightView3;

    private IGuideViewShowListener iGuideViewShowListener;

    private ILocationGroupDeleteListener locationGroupDeleteListener;

    public void setLocationGroupDeleteListener(ILocationGroupDeleteListener locationGroupDeleteListener) {
        this.locationGroupDeleteListener = locationGroupDeleteListener;
    }

    /**
     * Arms the guide overlay for the next bind of the header row. A null listener keeps any
     * earlier one, so the finishing callback is only replaced, never cleared, here.
     */
    public void showGuideView(IGuideViewShowListener iGuideViewShowListener) {
        if(null != iGuideViewShowListener){
            this.iGuideViewShowListener = iGuideViewShowListener;
        }
        showGuideView = true;
    }

    /**
     * Inflates the layout for the requested view type. A note row reuses the two-line to-do layout
     * and ViewHolder, so setData_Note must reset every sub-view it does not use.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == VIEWTYPE_TOP_NEW) {
            holder = new ViewHolder_New(mInflater.inflate(R.layout.newwork_viewpage, parent, false));
        } else if (viewType == VIEWTYPE_DO_WORK_TWO) {
            holder = new ViewHolder(mInflater.inflate(R.layout.daywork_twoline_new, parent, false));
        } else if (viewType == VIEWTYPE_DO_WORK_THREE) {
            holder = new ViewHolder(mInflater.inflate(R.layout.daywork_threeline_new, parent, false));
        } else if (viewType == VIEWTYPE_TOP_FUTURE_NEW) {
            holder = new ViewHolder_Future(mInflater.inflate(R.layout.futurework, parent, false));
        } else if (viewType == VIEWTYPE_EMPTY) {
            holder = new ViewHolder_Empty(mInflater.inflate(R.layout.emptywork, parent, false));
        } else if (viewType == VIEWTYPE_OKR) {
            holder = new ViewHolder_OKR(mInflater.inflate(R.layout.daywork_okr, parent, false));
        } else if (viewType == VIEWTYPE_SCHOOL) {
            holder = new ViewHolder_School(mInflater.inflate(R.layout.daywork_school, parent, false));
        } else if (viewType == VIEWTYPE_SEND) {
            holder = new ViewHolder_Send(mInflater.inflate(R.layout.daywork_send, parent, false));
        } else if (viewType == VIEWTYPE_NOTE) {
            holder = new ViewHolder(mInflater.inflate(R.layout.daywork_twoline_new, parent, false));
        }
        return holder;
    }

    /**
     * Maps a position to a view type by walking the fixed block order: header, optional empty row,
     * notes, send row, course row, to-dos, copied items. Example with notenum 2, donum 3 and 5
     * copied items: position 0 is the header, 1–2 are notes, 3 is send, 4 is the course row, 5–7
     * are to-dos (doposition 0–2) and 8–10 are copied items (guanposition 0–2).
     */
    @Override
    public int getItemViewType(int position) {
        int viewtype = VIEWTYPE_DO_WORK_TWO;
        if (position == 0) {
            if (futurenew) {
                viewtype = VIEWTYPE_TOP_FUTURE_NEW;//未来最新
            } else {
                viewtype = VIEWTYPE_TOP_NEW;
            }
        } else if (donum + sendNum + schoolNum + guannums == 0 && btoday && position == 1) {
            viewtype = VIEWTYPE_EMPTY;//空白
        } else if (position < newn + notenum) {
            viewtype = VIEWTYPE_NOTE;
        } else if (position == newn + notenum) {
            viewtype = VIEWTYPE_SEND;
        } else if (position == sendNum + newn + notenum) {
            viewtype = VIEWTYPE_SCHOOL;
        } else if (donum > 0 && position <= (donum-1 + newn + sendNum + schoolNum+ notenum)) {
            int doposition = position - newn - sendNum - schoolNum - notenum;
            WorkList info = doworkinfos.get(doposition);
            // Categories "7", "8", "12", "6" and "18" always use the two-line layout, whatever
            // their attachments. Category "11" gets its own OKR layout; any other category falls
            // through to the attachment checks below.
            if ("7".equals(info.category) || "8".equals(info.category) || "12".equals(info.category)) {
                viewtype = VIEWTYPE_DO_WORK_TWO;
            } else if ("6".equals(info.category)) {
                viewtype = VIEWTYPE_DO_WORK_TWO;
            } else if ("11".equals(info.category)) {
                viewtype = VIEWTYPE_OKR;
            } else if ("18".equals(info.category)) {
                viewtype = VIEWTYPE_DO_WORK_TWO;
            } else if (info.attachment_type == 2) {
                viewtype = VIEWTYPE_DO_WORK_THREE;
            } else if ("250".equals(info.category)) {
                viewtype = VIEWTYPE_DO_WORK_TWO;//地理围栏用这个item_type
            } else {
                boolean hasimg = false;
                if (isNull(info.second_line)) {
                    if (info.attachment_type == 1 || info.attachment_type == 2) { //带图(URL不为空）或者带语音
                        String url = info.attachment_url;
                        if (!isNull(url)) {
                            hasimg = true;
                        }
                    }
                    if (hasimg == true) {
                        viewtype = VIEWTYPE_DO_WORK_THREE;
                    } else {
                        viewtype = VIEWTYPE_DO_WORK_TWO;
                    }
                } else {
                    viewtype = VIEWTYPE_DO_WORK_THREE;
                }
            }

        } else if (guannums > 0 && position <= (guannums-1 + newn + donum + sendNum+ notenum + schoolNum)) {
            // Copied items follow the to-dos, and guanposition indexes ccworkinfos. Category "6"
            // uses two lines only when period_summary_val is "3"; items the current user posted
            // always use three, so that the "assigned to" line and the content both fit.
            int guanposition = position - newn - sendNum - donum - notenum - schoolNum;
            WorkList info = ccworkinfos.get(guanposition);//guanposition表示这个item在抄送中排第几
            if ("6".equals(info.category)) {
                if ("3".equals(info.period_summary_val)) {
                    viewtype = VIEWTYPE_DO_WORK_TWO;
                } else {
                    viewtype = VIEWTYPE_DO_WORK_THREE;
                }
            } else if (info.post_uid.equals(myuid)) {
                viewtype = VIEWTYPE_DO_WORK_THREE;//是我发的单子，用三行
            } else {
                // For other copied items, only attachment type 1 with a non-empty URL counts as an
                // image here, unlike the to-do branch, which also accepts type 2 in this check.
                if (info.attachment_type == 2) {
                    viewtype = VIEWTYPE_DO_WORK_THREE;
                } else {
                    boolean hasimg = false;
                    if (isNull(info.second_line)) {
                        if (info.attachment_type == 1) {
                            String url = info.attachment_url;
                            if (!isNull(url)) {
                                hasimg = true;
                            }
                        }
                        if (hasimg == true) {
                            viewtype = VIEWTYPE_DO_WORK_THREE;
                        } else {
                            viewtype = VIEWTYPE_DO_WORK_TWO;
                        }
                    } else {
                        viewtype = VIEWTYPE_DO_WORK_THREE;
                    }
                }
            }
        }
        return viewtype;
    }

    /**
     * Recomputes the view type for the position and dispatches to the matching setData_* method.
     * The empty row has no bind branch, so its inflated layout is shown as is.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final int itemtype = getItemViewType(position);
        if (itemtype == VIEWTYPE_DO_WORK_THREE || itemtype == VIEWTYPE_DO_WORK_TWO) {
            setData_Do_or_Cc((ViewHolder) holder, position, itemtype);
        } else if (itemtype == VIEWTYPE_TOP_NEW) {
            setData_New((ViewHolder_New) holder, position, itemtype);
        } else if (itemtype == VIEWTYPE_TOP_FUTURE_NEW) {
            setData_Future((ViewHolder_Future) holder, position, itemtype);
        } else if (itemtype == VIEWTYPE_OKR) {
            setData_OKR((ViewHolder_OKR) holder, position, itemtype);
        } else if (itemtype == VIEWTYPE_SCHOOL) {
            setData_School((ViewHolder_School) holder, position, itemtype);
        } else if (itemtype == VIEWTYPE_SEND) {
            setData_Send((ViewHolder_Send) holder, position, itemtype);
        } else if (itemtype == VIEWTYPE_NOTE) {
            setData_Note((ViewHolder) holder, position, itemtype);
        }
    }

    //对抄送和我待办对判断,都是不同的viewholder
    private void setData_Do_or_Cc(final ViewHolder holder, final int position, final int itemtype) {
        // Uses the same to-do boundary as getItemViewType, so a two- or three-line row is bound as
        // a to-do exactly when it falls in the to-do block; everything past it is treated as a
        // copied item.
        boolean isdo = false;
        if (donum > 0 && position <= (donum - 1 + newn + sendNum + schoolNum + notenum)) {
            isdo = true;
        }
        if (isdo) {//我的待办
            setData_Do(holder, position, itemtype);
        } else {//抄送给我的
            setData_Cc(holder, position, itemtype);
        }
    }

    //查看更多笔记
    private View.OnClickListener more_noteclicklistener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, MyNoteWorkActivity.class);
            mContext.startActivity(intent);
        }
    };

    /**
     * Binds a note into the shared two-line layout, hiding every badge, alarm, repeat and status
     * view that the same ViewHolder may have shown while bound as a task.
     */
    private void setData_Note(final ViewHolder holder, final int position, final int itemtype) {
        holder.workcontent.setMaxLines(1);
        int index = position - newn;
        // index counts from the first note row. With 5 notes, notenum is 3 and allNoteNumber is 5,
        // so the row with index 2 shows the "see more" layout, which opens MyNoteWorkActivity.
        final NoteInfo item = noteworkinfos.get(index);
        //第三条笔记显示查看更多
        if(index == 2 && allNoteNumber > 3){
            holder.moreguanlayout.setVisibility(View.VISIBLE);
            if(more_noteclicklistener !=  null){
                holder.moreguanlayout.setOnClickListener(more_noteclicklistener);
            }
        } else {
            holder.moreguanlayout.setVisibility(View.GONE);
        }
        // A note whose send status is "fail" shows the retry icon, tagged with the note so the
        // resend listener can read it. Clearing the tag otherwise keeps a recycled view from
        // carrying an old item.
        if ("fail".equals(item.getSendstatus())) {
            holder.failimg.setVisibility(View.VISIBLE);
            holder.failimg.setImageResource(R.drawable.send_fail_note_icon);
            holder.failimg.setOnClickListener(item_resend_clicklistener);
            holder.failimg.setTag(item);
        } else {
            holder.failimg.setVisibility(View.GONE);
            holder.failimg.setTag(null);
        }
        holder.icon_type.setImageResource(R.drawable.icon_note);//笔记
        holder.msg_bg.setVisibility(View.GONE);
        holder.unread_msg_number.setVisibility(View.GONE);
        holder.wran_txt.setVisibility(View.GONE);
        holder.topline.setVisibility(View.GONE);
        boolean hasimg = false;
        // The attachment kind picks the thumbnail: type 1 loads the image, type 2 shows a voice
        // placeholder, and type 3 shows a file-type icon chosen from the file name. Any other
        // non-empty attachment keeps the image view visible without setting a new image.
        String imgurl = item.getAttachmentUrl();
        if (!isNull(imgurl)) {
            if (item.getAttachmentType() == 1) {//图片
                hasimg = true;
                loadimg(imgurl, holder.workimg, options);
            } else if (item.getAttachmentType() == 2) {//语音
                hasimg = true;
                holder.workimg.setImageResource(R.drawable.voice_list_img);
            } else if (item.getAttachmentType() == 3) {//文件
                hasimg = true;
                String file_type_name = BaseUtil.getFileName(imgurl);
                int type_img_default = BaseUtil.fileTypeImageId_round(file_type_name);
                if (type_img_default == R.drawable.rc_file_icon_picture) {
                    if (!imgurl.startsWith("note")) {
                        imgurl = "file://" + imgurl;
                    }
                    ImageLoader.getInstance().displayImage(imgurl,
                            holder.workimg, options, null);
                } else {
                    holder.workimg.setImageResource(type_img_default);
                }

            } else {
                hasimg = true;
            }
        }
        if (hasimg) {
            holder.workimg.setVisibility(View.VISIBLE);
        } else {
            holder.workimg.setVisibility(View.GONE);
        }
        // With no title, the body text is shown with img, audio and attach tags, spaces and
        // newlines removed. For example, an img tag followed by "hi there" becomes "hithere". If
        // nothing is left, a label for the first attachment kind from NoteAttachmentUtils is shown
        // instead.
        if (isNull(item.getTitle())) {
            //去掉图片、语音、附件标签，只留文字
            String Hc_text = item.getContent().replaceAll("<img src.*?/>", "").replaceAll("<audio src.*?</audio>", "")
                    .replaceAll("<attach src.*?</attach>", "").replace(" ", "").replace("\n", "");
            holder.workcontent.setText(Hc_text);
            holder.workcontent.setTextColor(0xff222222);
            holder.workcontent.getPaint().setStrikeThruText(false);
            if(isNull(Hc_text.trim())){
                holder.workcontent.setText(NoteAttachmentUtils.getInstance().getContentFirstTypeString(item.getContent()));
            }
        } else {
            holder.workcontent.setText(item.getTitle());
            holder.workcontent.setTextColor(0xff222222);
        }
        // BaseUtil.TransTime formats the deal time against the precomputed today and yesterday
        // strings, which the constructor and setSendListData refresh.
        String time = item.getDealTime();
        time = BaseUtil.TransTime(time, todaystr, yestodaystr);
        holder.time.setText(time);
        holder.alarmimg.setVisibility(View.GONE);
        holder.repeatimg.setVisibility(View.GONE);
        holder.doname.setVisibility(View.GONE);
        holder.multiimg.setVisibility(View.GONE);
        holder.multi_acceptnum.setVisibility(View.GONE);
        holder.task_status2.setVisibility(View.GONE);
        // The bottom spacer is shown on the row at position donum - 1 + newn + sendNum +
        // schoolNum, and only when there are no copied items after the to-dos.
        if (position == donum - 1 + newn + sendNum + schoolNum) {//我的待办的最后一个item,之后是抄送或空白
            if (guannums == 0) {
                holder.bottomview.setVisibility(View.VISIBLE);
            } else {
                holder.bottomview.setVisibility(View.GONE);
            }
        } else {
            holder.bottomview.setVisibility(View.GONE);
        }
        holder.unread_msg_img.setVisibility(View.GONE);
        holder.work_lay.setOnClickListener(itemclicklistener);
        holder.work_lay.setOnLongClickListener(longlistener);
        holder.work_lay.setTag(R.id.TAG, item);
    }

    //我的待办
    private void setData_Do(final ViewHolder holder, final int position, final int itemtype) {
        // Binds one to-do row. The category decides the icon, text, status label and click target,
        // and each branch resets the views it does not use because ViewHolders are recycled across
        // categories.
        holder.workcontent.setMaxLines(1);
        int doposition = position - newn - sendNum - notenum- schoolNum;//doposition表示这个item在待办中排第几
        // doposition is the index in doworkinfos. With notenum 2, the first to-do sits at position
        // 5 and maps to 5 - 1 - 1 - 2 - 1 = 0.
        final WorkList info = doworkinfos.get(doposition);
        if (info != null) {
            holder.moreguanlayout.setVisibility(View.GONE);
            holder.guantoplay.setVisibility(View.GONE);
            if(holder.punch_sign != null)
                holder.punch_sign.setVisibility(View.GONE);
            holder.moreguanlayout.setVisibility(View.GONE);
            holder.topline.setVisibility(View.GONE);
            // A positive top time marks a pinned item and shows the pin icon.
            if (info.gettoptime() > 0) {
                holder.toppost.setVisibility(View.VISIBLE);
            } else {
                holder.toppost.setVisibility(View.GONE);
            }
            holder.work_ignore.setVisibility(View.GONE);
            // Failed sends show a retry icon. Category "8" uses the note variant of the icon; the
            // tag carries the work for item_resend_clicklistener.
            if ("fail".equals(info.sendsuccess)) {
                //说明是发送失败的
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setImageResource(info.category.equals("8")?R.drawable.send_fail_note_icon:R.drawable.send_fail_icon);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(info);
            } else {
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }
            // Category "250" shows a location group: the first line is the group name and the time
            // slot shows the member names.
            if("250".equals(info.category)){
                holder.icon_type.setImageResource(R.drawable.icon_location_index);//地理围栏
                String boxName = info.getName();
                // Names longer than 15 characters are cut to 15 and followed by "..."; a
                // 20-character name shows its first 15 characters plus the ellipsis.
                if(boxName.length() > 15){
                    boxName = boxName.substring(0,15) + "...";
                }
                holder.workcontent.setText("定位（" + boxName + ")");
                String membernames = info.getMember_name();
                holder.time.setText(membernames);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);
                holder.work_lay.setTag(R.id.TAG,info);
                holder.unread_msg_img.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.guantoplay.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.doname.setVisibility(View.GONE);
                holder.task_status2.setVisibility(View.GONE);
            }else if ("7".equals(info.category)) {
                holder.icon_type.setImageResource(R.drawable.icon_report);//报告
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                //发送者昵称
                String nickname = info.post_nickname;
                // A user-defined note name for the poster replaces the server nickname when one
                // exists; the first entry with a matching uid wins.
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName name : note_names) {
                        if (name.getuid().equals(info.post_uid)) {
                            nickname = name.getnote_name();
                            break;
                        }
                    }
                }
                holder.doname.setVisibility(View.GONE);
                holder.workcontent.setText(nickname + "：" + info.period_summary_name);
                holder.workcontent.setTextColor(0xff222222);
                holder.workcontent.getPaint().setStrikeThruText(false);
                String time = info.create_time;
                time = BaseUtil.TransTime(time, todaystr, yestodaystr);
                holder.time.setText(time);
                String status = info.task_status;
                holder.unread_msg_img.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.task_status2.setVisibility(View.VISIBLE);
                holder.task_status2.setTextColor(0xffff6b6b);
                holder.task_status2.setText("未阅");
                holder.guantoplay.setVisibility(View.GONE);
                if (position == donum - 1 + newn + sendNum+ schoolNum) {//我的待办的最后一个item,之后是抄送或空白
                    if (guannums == 0) {
                        holder.bottomview.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomview.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomview.setVisibility(View.GONE);
                }
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);
                holder.work_lay.setTag(R.id.TAG, info);

            } else if ("6".equals(info.category)) {
                String nickname = info.post_nickname;
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName name : note_names) {
                        if (name.getuid().equals(info.post_uid)) {
                            nickname = name.getnote_name();
                            break;
                        }
                    }
                }
                holder.doname.setVisibility(View.GONE);
                holder.icon_type.setImageResource(R.drawable.icon_approve);//审批
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.unread_msg_img.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                holder.workcontent.setText(nickname + "：" + info.period_summary_name);
                holder.workcontent.setTextColor(0xff222222);
                holder.workcontent.getPaint().setStrikeThruText(false);
                String time = info.create_time;
                time = BaseUtil.TransTime(time, todaystr, yestodaystr);
                holder.time.setText(time);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.task_status2.setVisibility(View.VISIBLE);
                // The status label text comes from getApproveStatusString. Only task_status "-1"
                // is drawn in the alert red; every other state is grey.
                holder.task_status2.setText(getApproveStatusString(info));
                if ("-1".equals(info.task_status)) {//未审批
                    holder.task_status2.setTextColor(0xffff6b6b);
                } else {
                    holder.task_status2.setTextColor(0xffc3c3c3);
                }
                holder.guantoplay.setVisibility(View.GONE);
                if (position == donum - 1 + newn + sendNum+ schoolNum) {//我的待办的最后一个item,之后是抄送或空白
                    if (guannums == 0) {
                        holder.bottomview.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomview.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomview.setVisibility(View.GONE);
                }
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);
                holder.work_lay.setTag(R.id.TAG, info);
            } else if ("12".equals(info.category)) { //投票
                // For votes, task_status "0" picks the active icon and "待投票"; "1", "8" and "9"
                // grey the text with their own labels; any other status hides the label.
                if ("0".equals(info.task_status)) {
                    holder.icon_type.setImageResource(R.drawable.icon_vote_s);//投票
                } else {
                    holder.icon_type.setImageResource(R.drawable.icon_vote_n);//投票
                }
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                // The poster's name is shown only when someone else posted the item; the user's
                // own items leave the name slot hidden.
                if (!info.post_uid.equals(myuid)) {
                    //发送者昵称
                    String nickname = info.post_nickname;
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(info.post_uid)) {
                                nickname = name.getnote_name();
                                break;
                            }
                        }
                    }
                    holder.doname.setVisibility(View.VISIBLE);
                    holder.doname.setText(nickname);
                } else {
                    holder.doname.setVisibility(View.GONE);
                }
                holder.workcontent.setText(info.content);
                String time = info.create_time;
                time = BaseUtil.TransTime(time, todaystr, yestodaystr);
                holder.time.setText(time);
                holder.unread_msg_img.setVisibility(View.GONE);
                String ts = info.task_status;
                if ("0".equals(ts)) {
                    holder.task_status2.setTextColor(0xffff6b6b);
                    holder.task_status2.setText("待投票");
                    holder.task_status2.setVisibility(View.VISIBLE);
                    holder.workcontent.setTextColor(0xff222222);
                    holder.icon_type.setImageResource(R.drawable.icon_vote_s);
                } else if ("1".equals(ts)) {
                    holder.task_status2.setTextColor(0xffb5b5b5);
                    holder.task_status2.setText("已投票");
                    holder.task_status2.setVisibility(View.VISIBLE);
                    holder.workcontent.setTextColor(0xff999999);
                } else if ("8".equals(ts)) {
                    holder.task_status2.setTextColor(0xffb5b5b5);
                    holder.task_status2.setText("已截止");
                    holder.task_status2.setVisibility(View.VISIBLE);
                    holder.workcontent.setTextColor(0xff999999);
                } else if ("9".equals(ts)) {
                    holder.task_status2.setTextColor(0xffb5b5b5);
                    holder.task_status2.setText("已完成");
                    holder.task_status2.setVisibility(View.VISIBLE);
                    holder.workcontent.setTextColor(0xff999999);
                } else {
                    holder.task_status2.setVisibility(View.GONE);
                    holder.workcontent.setTextColor(0xff999999);
                }
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.guantoplay.setVisibility(View.GONE);
                if (position == donum - 1 + newn + sendNum+ schoolNum) {//我的待办的最后一个item,之后是抄送或空白
                    if (guannums == 0) {
                        holder.bottomview.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomview.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomview.setVisibility(View.GONE);
                }
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);
                holder.work_lay.setTag(R.id.TAG, info);
            } else if("17".equals(info.category)){//考勤打卡
                // Category "17" is an attendance punch row. period_schedule_val fills the first
                // line, content fills the time slot, and the punch button is shown only in this
                // branch.
                holder.icon_type.setImageResource(R.drawable.icon_attendance);//考勤
                holder.workcontent.setText(info.period_schedule_val);
                holder.workcontent.setTextColor(0xff222222);
                holder.time.setText(info.content);
                holder.punch_sign.setVisibility(View.VISIBLE);
                holder.punch_sign.setTag(info);//打卡对应的任务
                // The button's TAG slot holds the time of the last accepted punch. It is reset to
                // 0 on every bind, so the first tap after a bind always goes through.
                holder.punch_sign.setTag(R.id.TAG,0L);//最后一次点击打卡的时间
                holder.punch_sign.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps within 10 000 ms of the last accepted punch only show a toast. For
                        // example, a tap 4 s after a punch is refused, while one 12 s after it
                        // records the new time and starts PunchSignService with the current user
                        // id and the work id.
                        long lasttime = (long) v.getTag(R.id.TAG);
                        long current = System.currentTimeMillis();
                        if((current-lasttime) <= 1000*10){
                            ToastUtils.showLongToast(DingdingApplication.getmAppContext(),"10秒内不可连续打卡哟~");
                        }else{
                            v.setTag(R.id.TAG,current);
                            //请求接口打卡
                            WorkList w = (WorkList) v.getTag();
                            DingdingApplication globApp = (DingdingApplication) mContext.getApplicationContext();
                            PunchSignService.startPunch(mContext,globApp.getCurrentUser().getId(),String.valueOf(w.id));
                            BaseUtil.setUmengEvent(mContext,"480_kaoqin_homeindex_click");
                        }
                    }
                });
                if (position == donum - 1 + newn + sendNum+ schoolNum) {//我的待办的最后一个item,之后是抄送或空白
                    if (guannums == 0) {
                        holder.bottomview.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomview.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomview.setVisibility(View.GONE);
                }
                //以下对不需要设置的内容做初始化
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.unread_msg_img.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.doname.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.task_status2.setVisibility(View.GONE);
                holder.failimg.setVisibility(View.GONE);
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setTag(R.id.TAG, info);
            } else if ("18".equals(info.category)) {
                //客户管理仪表盘
                holder.icon_type.setImageResource(R.drawable.crm_index_schedule);//仪表盘
                // For "18" rows, a summary name of "customer_manager" shows period_schedule_val as
                // the second text. Any other value shows a fixed prompt plus a red dot until the
                // "customer_manager_v3_red" preference becomes true.
                if(info.period_summary_name.equals("customer_manager")){
                    holder.workcontent.setText(info.period_summary_val);
                    holder.workcontent.setTextColor(mContext.getResources().getColor(R.color.gray22));
                    holder.time.setTextColor(mContext.getResources().getColor(R.color.gray8A));
                    holder.time.setText(info.period_schedule_val);
                } else {
                    holder.workcontent.setText(info.period_summary_val);
                    holder.workcontent.setTextColor(mContext.getResources().getColor(R.color.gray22));
                    holder.time.setTextColor(mContext.getResources().getColor(R.color.gray8A));
                    holder.time.setText("查看您的客户信息");
                    if(!Prefs.getBoolean(mContext, "customer_manager_v3_red")){
                        holder.unread_msg_img.setVisibility(View.VISIBLE);
                    } else {
                        holder.unread_msg_img.setVisibility(View.GONE);
                    }
                }
                holder.task_status2.setVisibility(View.GONE);
                holder.task_status2.setText("已阅");
                holder.task_status2.setTextColor(mContext.getResources().getColor(R.color.grayC3));
                //以下对不需要设置的内容做初始化
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.doname.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.failimg.setVisibility(View.GONE);
                // These rows use indexCustomerListener instead of the shared item listener, and
                // the tag and listeners are assigned only when that listener has been set.
                if (indexCustomerListener != null) {
                    holder.work_lay.setOnClickListener(indexCustomerListener);
                    holder.work_lay.setTag(R.id.TAG, info);
                    holder.work_lay.setOnLongClickListener(longlistener);
                }
                if (position == donum - 1 + newn + sendNum+ schoolNum) {//我的待办的最后一个item,之后是抄送或空白
                    if (guannums == 0) {
                        holder.bottomview.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomview.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomview.setVisibility(View.GONE);
                }
            } else if ("9".equals(info.category)) {
                holder.icon_type.setImageResource(R.drawable.icon_gonggao_s);//公告
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                // Category "9" rows always show the red "未阅" label, and the poster's name only
                // when the poster is not the current user.
                if (!info.post_uid.equals(myuid)) {
                    //发送者昵称
                    String nickname = info.post_nickname;
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(info.post_uid)) {
                                nickname = name.getnote_name();
                                break;
                            }
                        }
                    }
                    holder.doname.setVisibility(View.VISIBLE);
                    holder.doname.setText(nickname);
                } else {
                    holder.doname.setVisibility(View.GONE);
                }
                holder.workcontent.setText(info.content);
                String time = info.create_time;
                time = BaseUtil.TransTime(time, todaystr, yestodaystr);
                holder.time.setText(time);
                holder.unread_msg_img.setVisibility(View.GONE);
                holder.task_status2.setTextColor(0xffff6b6b);
                holder.task_status2.setText("未阅");
                holder.task_status2.setVisibility(View.VISIBLE);
                holder.workcontent.setTextColor(0xff222222);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.guantoplay.setVisibility(View.GONE);
                if (position == donum - 1 + newn + sendNum+ schoolNum) {//我的待办的最后一个item,之后是抄送或空白
                    if (guannums == 0) {
                        holder.bottomview.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomview.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomview.setVisibility(View.GONE);
                }
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);
                holder.work_lay.setTag(R.id.TAG, info);
            } else {
                // Generic task row. task_status "2" marks it unread, and the row may stand for a
                // whole multi-person group built by setDoListData.
                boolean unread = false;
                if ("2".equals(info.task_status)) {//未读待办
                    unread = true;
                }
                String time = info.create_time;
                time = BaseUtil.TransTime(time, todaystr, yestodaystr);
                holder.time.setText(time);
                //判断是否是多人参与的任务
                boolean ismulti = false;
                boolean isfiniss = false;
                boolean ignore = false;
                int multi_task_id = info.multi_task_id;
                int indexofmap_do = -1;
                // Sent tasks (positive id) are looked up in multi_doworks_map by multi_task_id,
                // while tasks still sending (id not positive) are looked up in
                // multi_sending_doworks_map by local_create_time. A missing map leaves the index
                // at -1, so the row is treated as a single task.
                if (info.id > 0) {
                    if (multi_doworks_map != null) {
                        indexofmap_do = multi_doworks_map.indexOfKey(multi_task_id);
                    }
                } else {
                    if (multi_sending_doworks_map != null) {
                        indexofmap_do = multi_sending_doworks_map.indexOfKey(info.local_create_time);
                    }
                }
                if (indexofmap_do >= 0) {
                    ismulti = true;
                }
                if (ismulti) {
                    holder.multiimg.setVisibility(View.VISIBLE);
                    holder.multi_acceptnum.setVisibility(View.GONE);
                    int accept_num = 0;
                    int finnum = 0;
                    int ignorenum = 0;
                    ArrayList<WorkList> multi_works = null;
                    if (info.id > 0) {
                        multi_works = multi_doworks_map.get(multi_task_id);
                    } else {
                        multi_works = multi_sending_doworks_map.get(info.local_create_time);
                    }
                    // Group members are tallied by status: "1" counts as accepted, "9" as accepted
                    // and finished, "3" as ignored. With statuses 9, 9 and 3 in a group of 3,
                    // finished + ignored equals 3, so the group is drawn as finished but not as
                    // fully ignored.
                    int index = multi_works.size();
                    for (WorkList multi_work : multi_works) {
                        if (multi_work.task_status.equals("1")) {
                            accept_num++;
                        } else if (multi_work.task_status.equals("9")) {
                            accept_num++;
                            finnum++;
                        } else if (multi_work.task_status.equals("3")) {
                            ignorenum++;
                        }
                    }
                    if (finnum + ignorenum == index) {
                        isfiniss = true;
                    }
                    if (ignorenum == index) {
                        ignore = true;
                    }

                    // For a group, the row's tag holds the member list rather than the single
                    // work, which is what itemclicklistener_multi expects.
                    holder.work_lay.setTag(R.id.TAG, multi_works);
                } else {
                    holder.multiimg.setVisibility(View.GONE);
                    holder.multi_acceptnum.setVisibility(View.GONE);
                    if ("9".equals(info.task_status)) {
                        isfiniss = true;
                    } else if ("3".equals(info.task_status)) {
                        ignore = true;
                    }
                }
                // Only the first line of the content is shown when a newline sits after the first
                // character and before the last. "Buy milk\nat 5" shows "Buy milk", while a
                // trailing newline keeps the whole string.
                String main = info.content;
                int command_index = main.indexOf("\n");
                int length = main.length();
                if (command_index > 0 && command_index < length - 1) {
                    main = main.substring(0, command_index);
                }
                holder.workcontent.setText(main);
                if (info.post_uid.equals(myuid)) {
                    holder.doname.setVisibility(View.GONE);
                } else {
                    String nick = info.post_nickname;//发布人
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(info.post_uid)) {
                                nick = name.getnote_name();
                                break;
                            }
                        }
                    }
                    holder.doname.setText(nick);
                    holder.doname.setVisibility(View.VISIBLE);
                }
                holder.task_status2.setVisibility(View.GONE);
                // A task posted by the uid stored under "sys_service_uid" becomes the first guide
                // target; the last such row bound wins.
                String service_uid = Prefs.getString(mContext, "sys_service_uid");
                if (info.post_uid.equals(service_uid)) {//系统服务号发的任务作为引导的高亮项
                    highlightView1 = holder.itemView;
                }
                // Finished and ignored tasks get grey text and the muted icon; anything else gets
                // dark text and the normal icon. Strike-through is switched off in both cases so a
                // recycled view does not keep it.
                if (isfiniss) {
                    holder.workcontent.setTextColor(0xff999999);
                    if (holder.secondcontent != null) {
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                    }
                    holder.icon_type.setImageResource(R.drawable.icon_task2);
                } else if (ignore) {
                    holder.workcontent.setTextColor(0xff999999);
                    holder.workcontent.getPaint().setStrikeThruText(false);
                    if (holder.secondcontent != null) {
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                        holder.secondcontent.getPaint().setStrikeThruText(false);
                    }
                    holder.icon_type.setImageResource(R.drawable.icon_task2);
                } else {
                    holder.workcontent.getPaint().setStrikeThruText(false);
                    holder.workcontent.setTextColor(0xff222222);
                    if (holder.secondcontent != null) {
                        holder.secondcontent.getPaint().setStrikeThruText(false);
                        holder.secondcontent.setTextColor(0xff222222);
                    }
                    holder.icon_type.setImageResource(R.drawable.icon_task);
                }
                boolean hasimg = false;
                boolean hasvoice = false;
                // Type 1 with a URL loads the picture through loadimg; type 2 always shows the
                // voice placeholder, with or without a URL.
                if (info.attachment_type == 1) { //带图
                    String url = info.attachment_url;
                    if (!isNull(url)) {
                        hasimg = true;
                        loadimg(url, holder.workimg, options);
                    }
                } else if (info.attachment_type == 2) {//语音
                    hasvoice = true;
                    holder.workimg.setImageResource(R.drawable.voice_list_img);
                }
                if (hasimg || hasvoice) {
                    holder.workimg.setVisibility(View.VISIBLE);
                } else {
                    holder.workimg.setVisibility(View.GONE);
                }
                // The second line prefers second_line, then falls back to placeholder labels for
                // image, voice or file attachments. It is skipped when the two-line layout has no
                // such view.
                if (holder.secondcontent != null) {
                    if (!isNull(info.second_line)) {
                        holder.secondcontent.setText(info.second_line);
                    } else if (hasimg) {
                        holder.secondcontent.setText("[图片]");
                    } else if (hasvoice) {
                        holder.secondcontent.setText("[声音]");
                    } else if (info.attachment_type == 3) {
                        holder.secondcontent.setText("[附件]");
                    } else {
                        holder.secondcontent.setText("");
                    }
                }
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.msg_bg.setVisibility(View.GONE);
                if (unread) {
                    holder.unread_msg_img.setVisibility(View.VISIBLE);
                } else {
                    holder.unread_msg_img.setVisibility(View.GONE);
                }
                //判断是否循环和提醒
                String repeat_name = info.repeat_name;
                // A repeat rule other than "不重复" shows the repeat icon. It uses the expired
                // variant only when a real end time exists (not empty and not starting with "0")
                // and the current time string sorts after it.
                if (!isNull(repeat_name) && !"不重复".equals(repeat_name)) {//选择了循环
                    String repeat_end_time = info.repeat_end_time;
                    if (isNull(nowtime)) {
                        nowtime = BaseUtil.getnowdaytimestr();
                    }
                    if (isNull(repeat_end_time) || repeat_end_time.startsWith("0")) {//没有结束时间
                        holder.repeatimg.setVisibility(View.VISIBLE);
                        holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
                    } else {
                        if (nowtime.compareTo(repeat_end_time) > 0) {
                            holder.repeatimg.setVisibility(View.VISIBLE);
                            holder.repeatimg.setImageResource(R.drawable.repeat_list_yu);
                        } else {
                            holder.repeatimg.setVisibility(View.VISIBLE);
                            holder.repeatimg.setImageResource(R.drawable.repeat_list_n);
                        }
                    }
                } else {
                    holder.repeatimg.setVisibility(View.GONE);
                }
                String remind_time = info.remind_time;
                // Group rows and rows without a real remind time hide the alarm. Otherwise the
                // expired alarm icon appears only once the remind time has passed and the
                // preference "alarm_status_<id>" equals 1.
                if (ismulti || isNull(remind_time) || remind_time.startsWith("0")) {
                    holder.alarmimg.setVisibility(View.GONE);
                } else {
                    boolean isalarm = false;
                    if (isNull(nowtime)) {
                        nowtime = BaseUtil.getnowdaytimestr();
                    }
                    if (nowtime.compareTo(remind_time) > 0) {
                        int local_alarm_status = Prefs.getInt(mContext, "alarm_status_" + info.id);
                        if (local_alarm_status == 1) {
                            isalarm = true;
                        }
                    }
                    if (isalarm) {//过期了
                        holder.alarmimg.setVisibility(View.VISIBLE);
                        holder.alarmimg.setImageResource(R.drawable.alarm_list_yu);

                    } else {
                        holder.alarmimg.setVisibility(View.VISIBLE);
                        holder.alarmimg.setImageResource(R.drawable.alarm_list_n);
                    }
                }
                holder.guantoplay.setVisibility(View.GONE);
                if (position == donum - 1 + newn + sendNum+ schoolNum) {//我的待办的最后一个item,之后是抄送或空白
                    if (guannums == 0) {
                        holder.bottomview.setVisibility(View.VISIBLE);
                    } else {
                        holder.bottomview.setVisibility(View.GONE);
                    }
                } else {
                    holder.bottomview.setVisibility(View.GONE);
                }

                // A group opens the member list on click, and its long-click action is enabled
                // only once the whole group is finished. Single tasks use the shared click and
                // long-click listeners with the work as tag.
                if (ismulti) {
                    holder.work_lay.setOnClickListener(itemclicklistener_multi);
                    if (isfiniss) {
                        holder.work_lay.setOnLongClickListener(longlistener_multi);
                    } else {
                        holder.work_lay.setOnLongClickListener(null);
                    }
                } else {
                    holder.work_lay.setOnClickListener(itemclicklistener);
                    holder.work_lay.setOnLongClickListener(longlistener);
                    holder.work_lay.setTag(R.id.TAG, info);
                }
                // Status labels are shown only for single tasks. "8", "9", "7", "3" and "2" have
                // fixed labels; for any other status, "逾期" appears when a real end_time is not
                // after the current time.
                if (!ismulti) {
                    String tasksta = info.task_status;
                    if ("8".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待验收");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("9".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已结束");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("7".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待审核");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("3".equals(tasksta)) {//忽略
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已忽略");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("2".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("待接受");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else {
                        String end_time = info.end_time;
                        holder.wran_txt.setVisibility(View.GONE);
                        if (!isNull(end_time) && !end_time.startsWith("0") && nowtime.compareTo(end_time) >= 0) {
                            holder.task_status2.setTextColor(0xffff6b6b);
                            holder.task_status2.setText("逾期");
                            holder.task_status2.setVisibility(View.VISIBLE);
                        } else {
                            holder.task_status2.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    //抄送给我的构造器
    private void setData_Cc(final ViewHolder holder, final int position, final int itemtype) {
        // guanposition is the index in ccworkinfos. Only the first three copied items get rows,
        // because getItemCount caps the block at three.
        int guanposition = position - newn - sendNum - donum - schoolNum - notenum;//guanposition表示这个item在抄送中排第几
        final WorkList info = ccworkinfos.get(guanposition);
        boolean isguan = false;
        boolean hasimg = false;
        boolean hasvoice = false;
        boolean isignore = false;
        // The first copied row carries the section header, which shows the full copied count in
        // guannums even when only three rows follow.
        if (guanposition == 0) {//抄送的开始
            isguan = true;
        }
        if (info != null) {
            holder.topline.setVisibility(View.GONE);
            if(holder.punch_sign != null)
                holder.punch_sign.setVisibility(View.GONE);
            if ("fail".equals(info.sendsuccess)) {
                //说明是发送失败的
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(info);
            } else {
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }
            // The attachment flags set here can be overridden below: approval and report rows
            // clear hasimg, and ignored items clear both flags.
            if (info.attachment_type == 1) {
                String url = info.attachment_url;
                if (!isNull(url)) {
                    hasimg = true;
                }
            } else if (info.attachment_type == 2) {//语音
                hasvoice = true;
            }
            // Long-click is disabled by default through this tag. Only approval rows turn it on,
            // and only while they are not finished; the long-click listener is expected to read
            // the tag.
            holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, false);
            String time = info.create_time;
            time = BaseUtil.TransTime(time, todaystr, yestodaystr);
            holder.time.setText(time);
            int msgnum = 0;
            boolean multi_done = false;
            boolean ismulti = false;
            boolean mine = false;//本条抄送是否为我发送的
            // Category "6" is an approval copied to the user. The handler's name (do_uid, mapped
            // through note names when possible) is what the three-line layout shows.
            if ("6".equals(info.category)) {//审批消息
                if (approveMsgArray != null) {
                    // The lookup key packs the approval id into the upper 32 bits and adds
                    // multi_task_id. For id 5 and multi_task_id 7, the key is 5 × 4294967296 + 7 =
                    // 21474836487.
                    long findid = ((long) info.id << 32) + info.multi_task_id;
                    Integer inte = approveMsgArray.get(findid);
                    if (inte != null) {
                        msgnum = inte;
                    }
                }
                holder.multiimg.setVisibility(View.GONE);
                boolean isfinish = false;
                String nickname = info.do_nickname;//处理人
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName name : note_names) {
                        if (name.getuid().equals(info.do_uid)) {
                            nickname = name.getnote_name();
                            break;
                        }
                    }
                }
                // An approval counts as unfinished while its status is "0" or while it has unread
                // messages; otherwise it is drawn with the muted icon and grey text.
                if ("0".equals(info.task_status) || msgnum > 0) {
                    isfinish = false;
                    holder.icon_type.setImageResource(R.drawable.icon_approve);//审批
                    holder.workcontent.setTextColor(0xff222222);
                    // itemtype 1 is the two-line layout, so second-line styling and text are
                    // applied only to three-line rows.
                    if (itemtype != 1) {
                        holder.secondcontent.setTextColor(0xff8a8a8a);
                    }
                } else {
                    isfinish = true;
                    holder.icon_type.setImageResource(R.drawable.icon_approve2);//审批
                    holder.workcontent.setTextColor(0xff999999);
                    if (itemtype != 1) {
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                    }
                }
                holder.work_lay.setTag(R.id.ISLONGCLICKENABLE, !isfinish);
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                // Three-line rows say who needs to approve and put the summary name on the second
                // line. Two-line rows put the summary name first and show the poster's name
                // instead.
                if (itemtype == 2) {//三行
                    String name = "需要" + nickname + "审批";
                    holder.workcontent.setText(name);
                    holder.doname.setVisibility(View.GONE);
                } else {//两行的，直接全部显示
                    String nickname2 = info.post_nickname;
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(info.post_uid)) {
                                nickname2 = name.getnote_name();
                                break;
                            }
                        }
                    }
                    holder.workcontent.setText(info.period_summary_name);
                    holder.doname.setText(nickname2);
                    holder.doname.setVisibility(View.VISIBLE);
                }
                holder.workcontent.getPaint().setStrikeThruText(false);
                if (itemtype != 1) {
                    holder.secondcontent.setText(info.period_summary_name);
                    holder.secondcontent.getPaint().setStrikeThruText(false);
                }
                holder.time.setText(time);
                holder.unread_msg_img.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.task_status2.setVisibility(View.VISIBLE);
                holder.task_status2.setText(getApproveStatusString(info));
                holder.task_status2.setTextColor(0xffc3c3c3);
                hasimg = false;
            } else if ("7".equals(info.category)) {//汇报消息
                // Report rows take their unread count from reportMsgArray by work id; an absent
                // key gives 0.
                if (reportMsgArray != null) {
                    msgnum = reportMsgArray.get(info.id);
                }
                holder.multiimg.setVisibility(View.GONE);
                int do_user_num = info.multi_do_user_num;
                int categorynum = info.multi_finish_num;
                String tasksta = info.task_status;
                int left = do_user_num - categorynum;
                // A period_summary_val of "3" hides the status label and, further down, switches
                // the row to show the poster's nickname with the time and the summary name as the
                // main text.
                if ("3".equals(info.period_summary_val)) {
                    holder.task_status2.setVisibility(View.GONE);
                } else {
                    holder.task_status2.setVisibility(View.VISIBLE);
                }
                // task_status "-1" is drawn as unread in red, and "0" as waiting in grey. For "1",
                // the active icon is used only while there are unread messages and
                // period_summary_val is "0"; "3" shows a revoked state. Any other value leaves the
                // previous styling.
                if (tasksta.equals("-1")) { //未读
                    holder.icon_type.setImageResource(R.drawable.icon_report);
                    holder.workcontent.setTextColor(0xff222222);
                    if (itemtype != 1) {
                        holder.secondcontent.setTextColor(0xff8a8a8a);
                    }
                    holder.time.setTextColor(0xffcccccc);
                    holder.task_status2.setTextColor(0xfffc686a);
                    holder.task_status2.setText("未阅");
                } else if (tasksta.equals("0")) {//待处理
                    holder.icon_type.setImageResource(R.drawable.icon_report);
                    holder.workcontent.setTextColor(0xff222222);
                    if (itemtype != 1) {
                        holder.secondcontent.setTextColor(0xff8a8a8a);
                    }
                    holder.time.setTextColor(0xffc3c3c3);
                    holder.task_status2.setTextColor(0xffc3c3c3);
                    holder.task_status2.setText("等待阅读");
                } else if (tasksta.equals("1")) { //已阅
                    if (msgnum > 0 && "0".equals(info.period_summary_val)) {
                        holder.icon_type.setImageResource(R.drawable.icon_report);
                        holder.workcontent.setTextColor(0xff222222);
                        if (itemtype != 1) {
                            holder.secondcontent.setTextColor(0xff8a8a8a);
                        }
                        holder.time.setTextColor(0xffc3c3c3);
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已阅");
                    } else {
                        holder.icon_type.setImageResource(R.drawable.icon_report2);
                        holder.workcontent.setTextColor(0xff999999);
                        if (itemtype != 1) {
                            holder.secondcontent.setTextColor(0xffc3c3c3);
                        }
                        holder.time.setTextColor(0xffc3c3c3);
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已阅");
                    }
                } else if (tasksta.equals("3")) { //已撤销
                    holder.icon_type.setImageResource(R.drawable.icon_report2);
                    holder.workcontent.setTextColor(0xff999999);
                    if (itemtype != 1) {
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                    }
                    holder.time.setTextColor(0xffc3c3c3);
                    holder.task_status2.setTextColor(0xffc3c3c3);
                    holder.task_status2.setText("已撤销");
                }
                if (itemtype != 1) {
                    holder.secondcontent.getPaint().setStrikeThruText(false);
                }
                //接收者昵称
                String nickname2 = info.do_nickname;
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName name : note_names) {
                        if (name.getuid().equals(info.do_uid)) {
                            nickname2 = name.getnote_name();
                            break;
                        }
                    }
                }
                String fromname = null;
                // The receiver's name (note name if any) follows "汇报给", with "等" appended when the
                // report went to more than one person.
                if (info.multi_do_user_num > 1) {
                    fromname = "汇报给" + nickname2 + "等";
                } else {
                    fromname = "汇报给" + nickname2;
                }

                String css_remark = info.period_summary_val;
                if (css_remark.equals("3")) {
                    holder.time.setText(info.post_nickname + " " + time);
                    holder.workcontent.setText(info.period_summary_name);
                } else {
                    holder.time.setText(time);
                    holder.workcontent.setText(fromname);
                }
                if (itemtype != 1) {
                    holder.secondcontent.setText(info.period_summary_name);
                }
                holder.workcontent.getPaint().setStrikeThruText(false);
                holder.doname.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                hasimg = false;
            } else if ("8".equals(info.category)) {//综合笔记类型
                // Category "8" only clears the unread count here; the common code after the
                // branches sets the image, badge and header views.
                msgnum = 0;
            } else {
                // Remaining categories are tasks. Their unread count comes from workMsgArray, and
                // multi-person groups are found in the copied-item maps the same way setData_Do
                // does for to-dos.
                if (workMsgArray != null) {
                    msgnum = workMsgArray.get(info.id);
                }
                int multi_task_id = info.multi_task_id;
                int indexofmap_cc = -1;
                if (info.id > 0) {
                    if (multi_ccworks_map != null) {
                        indexofmap_cc = multi_ccworks_map.indexOfKey(multi_task_id);
                    }
                } else {
                    if (multi_sending_ccworks_map != null) {
                        indexofmap_cc = multi_sending_ccworks_map.indexOfKey(info.local_create_time);
                    }
                }
                if (indexofmap_cc >= 0) {
                    ismulti = true;
                }
                boolean ignoremulti = false;
                if (ismulti) {
                    holder.multiimg.setVisibility(View.VISIBLE);
                    holder.multi_acceptnum.setVisibility(View.GONE);
                    int index = 0;
                    int accept = 0;
                    int ignore = 0;
                    int finish = 0;
                    ArrayList<WorkList> indexofmap_ccworks = null;
                    if (info.id > 0) {
                        indexofmap_ccworks = multi_ccworks_map.get(multi_task_id);
                    } else {
                        indexofmap_ccworks = multi_sending_ccworks_map.get(info.local_create_time);
                    }
                    index = indexofmap_ccworks.size();
                    msgnum = 0;
                    // For a group, the badge is the sum of every member's unread count, and the
                    // group is done only when every member has status "9" (all ignored when every
                    // member has "3").
                    for (WorkList multi : indexofmap_ccworks) {
                        if (multi.task_status.equals("1")) {
                            accept++;
                        } else if (multi.task_status.equals("9")) {
                            accept++;
                            finish++;
                        } else if (multi.task_status.equals("3")) {
                            ignore++;
                        }
                        msgnum += workMsgArray.get(multi.id);
                    }
                    if (ignore == index) {
                        ignoremulti = true;
                    }
                    if (finish == index) {
                        multi_done = true;
                    }
                    holder.work_lay.setTag(R.id.TAG, indexofmap_ccworks);
                } else {
                    holder.multiimg.setVisibility(View.GONE);
                    holder.multi_acceptnum.setVisibility(View.GONE);
                    String tasksta = info.task_status;
                    if ("9".equals(tasksta)) {
                        multi_done = true;
                    }
                    if ("3".equals(tasksta)) {
                        ignoremulti = true;
                    }
                }
                if (info.post_uid.equals(myuid)) {
                    mine = true;
                }
                String main = info.content;
                // Items the current user posted show "安排给" plus the performer. For a group this is
                // the first member's server nickname followed by "等", while a single item maps the
                // performer through note names. The task content moves to the second line.
                if (mine) {
                    if (ismulti) {
                        ArrayList<WorkList> worklist = null;
                        if (info.id > 0) {
                            worklist = multi_ccworks_map.get(multi_task_id);
                        } else {
                            worklist = multi_sending_ccworks_map.get(info.local_create_time);
                        }
                        String repotxt = null;
                        WorkList w = worklist.get(0);
                        repotxt = w.do_nickname + "等";
                        String show = "安排给" + repotxt;
                        holder.workcontent.setText(show);
                        holder.work_lay.setTag(R.id.TAG, worklist);
                    } else {
                        String nickname = info.do_nickname;
                        if (note_names != null && note_names.size() > 0) {
                            for (NoteName name : note_names) {
                                if (name.getuid().equals(info.do_uid)) {
                                    nickname = name.getnote_name();
                                    break;
                                }
                            }
                        }
                        String show = "安排给" + nickname;
                        holder.workcontent.setText(show);
                    }
                    if (holder.secondcontent != null) {
                        int command_index = main.indexOf("\n");
                        int length = main.length();
                        if (command_index > 0 && command_index < length - 1) {
                            main = main.substring(0, command_index);
                        }
                        holder.secondcontent.setText(main);
                    }
                    holder.doname.setVisibility(View.GONE);
                } else {
                    int command_index = main.indexOf("\n");
                    int length = main.length();
                    if (command_index > 0 && command_index < length - 1) {
                        main = main.substring(0, command_index);
                    }
                    holder.workcontent.setText(main);
                    if (holder.secondcontent != null) {
                        if (!isNull(info.second_line)) {
                            holder.secondcontent.setText(info.second_line);
                        } else {
                            if (hasimg) {
                                holder.secondcontent.setText("[图片]");
                            } else if (hasvoice) {
                                holder.secondcontent.setText("[声音]");
                            } else {
                                holder.secondcontent.setText("");
                            }
                        }
                    }
                    //发布人
                    String nickname2 = info.post_nickname;
                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName name : note_names) {
                            if (name.getuid().equals(info.post_uid)) {
                                nickname2 = name.getnote_name();
                                break;
                            }
                        }
                    }
                    holder.doname.setText(nickname2);
                    holder.doname.setVisibility(View.VISIBLE);
                    // An item with is_ignore "1" drops its attachment thumbnail and shows the
                    // ignore mark instead.
                    if ("1".equals(info.is_ignore)) {
                        hasimg = false;
                        hasvoice = false;
                        isignore = true;
                    }
                }
                // Done or fully ignored items get grey text and the muted icon, and everything
                // else dark text. Group rows hide the status label; single rows use the same
                // status table as to-dos.
                if (multi_done) {
                    holder.workcontent.setTextColor(0xff999999);
                    if (holder.secondcontent != null) {
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                    }
                    holder.icon_type.setImageResource(R.drawable.icon_task2);
                } else if (ignoremulti) {
                    holder.workcontent.setTextColor(0xff999999);
                    if (holder.secondcontent != null) {
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                    }
                    holder.icon_type.setImageResource(R.drawable.icon_task2);
                } else {
                    holder.workcontent.setTextColor(0xff222222);
                    if (holder.secondcontent != null) {
                        holder.secondcontent.setTextColor(0xff222222);
                    }
                    holder.icon_type.setImageResource(R.drawable.icon_task);
                }
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                if (ismulti) {
                    holder.task_status2.setVisibility(View.GONE);
                } else {
                    String tasksta = info.task_status;
                    if ("9".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已结束");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("8".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待验收");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("7".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待审核");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("3".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已忽略");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("2".equals(tasksta)) {
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("待接受");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else {
                        String end_time = info.end_time;
                        if (!isNull(end_time) && !end_time.startsWith("0") && nowtime.compareTo(end_time) >= 0) {
                            holder.task_status2.setTextColor(0xffff6b6b);
                            holder.task_status2.setText("逾期");
                            holder.task_status2.setVisibility(View.VISIBLE);
                        } else {
                            holder.task_status2.setVisibility(View.GONE);
                        }
                    }
                }
            }
            // A single place applies the attachment result for every copied category, so any
            // branch that cleared hasimg also hides the thumbnail.
            if (hasimg) {
                loadimg(info.attachment_url, holder.workimg, options);
                holder.workimg.setVisibility(View.VISIBLE);
            } else if (hasvoice) {
                holder.workimg.setImageResource(R.drawable.voice_list_img);
                holder.workimg.setVisibility(View.VISIBLE);
            } else {
                holder.workimg.setVisibility(View.GONE);
            }
            if (isignore) {
                holder.work_ignore.setVisibility(View.VISIBLE);
            } else {
                holder.work_ignore.setVisibility(View.GONE);
            }
            // Approvals and reports show only an unread dot; other categories show the numeric
            // badge with the count.
            if ("7".equals(info.category) || "6".equals(info.category)) {
                if (msgnum == 0) {
                    holder.unread_msg_img.setVisibility(View.GONE);
                } else {
                    holder.unread_msg_img.setVisibility(View.VISIBLE);
                }
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
            } else {
                if (msgnum == 0) {
                    holder.msg_bg.setVisibility(View.GONE);
                    holder.unread_msg_number.setVisibility(View.GONE);
                } else {
                    holder.msg_bg.setVisibility(View.VISIBLE);
                    holder.unread_msg_number.setVisibility(View.VISIBLE);
                    holder.unread_msg_number.setText(msgnum + "");
                }
                holder.unread_msg_img.setVisibility(View.GONE);
            }

            // The first copied row shows the section title and total count, and tags the count
            // view with the index sendNum + donum + newn and with its holder for whatever click
            // handling reads those tags.
            if(isguan)//设置关注和抄送
            {
                holder.guantoplay.setVisibility(View.VISIBLE);
                if(holder.guantxt!=null)
                {
                    holder.guantxt.setText("关注/抄送");
                }
                holder.moreguantxt.setText(guannums + "");
                holder.moreguantxt.setTag(R.id.index, (sendNum + donum + newn));
                holder.moreguantxt.setTag(R.id.item_view, holder);
                holder.cc_unreadnum.setVisibility(View.GONE);
            }
            else
            {
                holder.guantoplay.setVisibility(View.GONE);
            }
            // The row at the last adapter position gets the bottom spacer and, when more than
            // three items were copied, the "more" layout wired to guanworklisener.
            if (position == getItemCount() - 1) {
                if (guannums > 3) {
                    holder.moreguanlayout.setVisibility(View.VISIBLE);
                    if (guanworklisener != null) {
                        holder.moreguanlayout.setOnClickListener(guanworklisener);
                    }
                } else {
                    holder.moreguanlayout.setVisibility(View.GONE);
                }
                holder.bottomview.setVisibility(View.VISIBLE);
            } else {
                holder.bottomview.setVisibility(View.GONE);
                holder.moreguanlayout.setVisibility(View.GONE);
            }

            // For groups, a copied item posted by someone else uses longlistener_multi_cc, one the
            // user posted uses longlistener_multi only once every member is done, and otherwise
            // long-click is removed.
            if(ismulti){
                holder.work_lay.setOnClickListener(itemclicklistener_multi);
                if(!mine) {
                    holder.work_lay.setOnLongClickListener(longlistener_multi_cc);
                }
                else if(multi_done){
                    holder.work_lay.setOnLongClickListener(longlistener_multi);
                }
                else {
                    holder.work_lay.setOnLongClickListener(null);
                }
            }else{
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);
                holder.work_lay.setTag(R.id.TAG, info);
            }
        }
    }

    /**
     * Binds the top header: the mask layer follows hasnew, the date label comes from nowdatastr,
     * and every button shares newworklisener, so that listener must tell the buttons apart by
     * view.
     */
    private void setData_New(ViewHolder_New holder, int position, int itemtype) {
        if (hasnew) { //显示蒙层
            holder.note_ground_layout.setVisibility(View.VISIBLE);
        } else{
            holder.note_ground_layout.setVisibility(View.GONE);
        }
        // nowdatastr must have the month at characters 5–6, the day at 8–9 and a weekday character
        // at index 12. A leading zero is dropped, so a month of "03" is shown as "3".
        String month = nowdatastr.substring(5, 7);
        if (month.startsWith("0")) {
            month = month.substring(1, 2);
        }
        String day = nowdatastr.substring(8, 10);
        if (day.startsWith("0")) {
            day = day.substring(1, 2);
        }
        String todaytxt = month + "月" + day + "日 星期" + nowdatastr.subSequence(12, 13);
        holder.todaydata.setText(todaytxt);
        holder.voiceimg.setOnClickListener(newworklisener);
        holder.cameraimg.setOnClickListener(newworklisener);
        holder.notelay.setOnClickListener(newworklisener);
        holder.addview.setOnClickListener(newworklisener);
        holder.allappimg.setOnClickListener(newworklisener);
        holder.historyimg.setOnClickListener(newworklisener);
        // The note button and the history button become guide targets two and three; they are
        // replaced each time the header is rebound.
        highlightView2 = holder.notelay;
        highlightView3 = holder.historyimg;

        // Posting to the history button delays the guide until the header has been laid out. The
        // two flags make it run once per request and only once per adapter.
        holder.historyimg.post(new Runnable() {
            @Override
            public void run() {
                if(!hasShowGuideView && showGuideView) {
                    showHighLightView1();
                    showGuideView = false;
                    hasShowGuideView = true;
                }
            }
        });
    }

    /**
     * First guide step: highlights the system-service task row with the first guide image below
     * it. When no such row has been bound, nothing is shown, so the later steps and the finish
     * callback do not run.
     */
    private void showHighLightView1() {
        if(highlightView1 != null){
            View customView = LayoutInflater.from(mContext).inflate(R.layout.guideview,(ViewGroup)((Activity)mContext).getWindow()
                    .getDecorView(),false);
            ImageView img_guideView = (ImageView)customView.findViewById(R.id.img_guide);
            img_guideView.setImageResource(R.drawable.guide_1);
            LayoutStyle layoutStyle = new BottomStyle(customView);
            // The overlay is built in a further posted runnable, after the current layout pass.
            // mContext must be an Activity, because the decor view and GuideBuilder need one.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    new com.guideview.GuideBuilder((Activity) mContext)
                            .addHighLight(highlightView1,layoutStyle)
                            .setShape(HighlightShape.Rectangle)
                            .build()
                            .setOnGuideListener(new GuideView.OnGuideListener() {
                                @Override
                                public void dismiss() {
                                      // Closing the first step opens the second, so the three
                                      // steps always appear in order.
                                      showHighLightView2();
                                }

                                @Override
                                public void areaClick(boolean isButtonClick) {

                                }

                            })
                            .show();
                }
            });
        }
    }

    /**
     * Second guide step on the note button, with the image offset 10 dp by the layout style. The
     * highlight is shifted left 10 dp and up 12 dp.
     */
    private void showHighLightView2() {
        if(highlightView2 != null){
            View customView = LayoutInflater.from(mContext).inflate(R.layout.guideview,(ViewGroup)((Activity)mContext).getWindow()
                    .getDecorView(),false);
            ImageView img_guideView = (ImageView)customView.findViewById(R.id.img_guide);
            img_guideView.setImageResource(R.drawable.guide_4);
            LayoutStyle layoutStyle = new BottomStyle(customView,10);
            new com.guideview.GuideBuilder((Activity) mContext)
                    .addHighLight(highlightView2,layoutStyle)
                    .setShape(HighlightShape.Rectangle)
                    .setOffsetX(-BaseUtil.dip2px(mContext,10))
                    .setOffsetY(-BaseUtil.dip2px(mContext,12))
                    .build()
                    .setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {
                            showHighLightView3();
                        }

                        @Override
                        public void areaClick(boolean isButtonClick) {

                        }

                    })
                    .show();
        }
    }

    /**
     * Last guide step: a rounded rectangle built from the history button's window position, with a
     * guide image pushed down by a 30-pixel top margin.
     */
    private void showHighLightView3() {
        if(highlightView3 != null){
            View customView = LayoutInflater.from(mContext).inflate(R.layout.guideview,(ViewGroup)((Activity)mContext).getWindow()
                    .getDecorView(),false);
            ImageView img_guideView = (ImageView)customView.findViewById(R.id.img_guide);
            img_guideView.setImageResource(R.drawable.guide_5);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)img_guideView.getLayoutParams();
            params.topMargin = 30;
            img_guideView.setLayoutParams(params);
            LayoutStyle layoutStyle = new BottomStyle(customView);
            // The rectangle starts at the button's window coordinates, so the button must already
            // be laid out, which the earlier posted runnable ensures.
            int[] location = new int[2];
            highlightView3.getLocationInWindow(location);
            HighlightRect circleView = new HighlightRect();
            circleView.x = location[0];
            circleView.y = location[1];
            circleView.height = highlightView3.getHeight();
            // The highlight is twice the button width minus 7 dp and has a corner radius of 20, so
            // it also covers the area to the right of the button.
            circleView.width = highlightView3.getWidth() * 2 - BaseUtil.dip2px(mContext,7);
            circleView.rx = 20;
            circleView.ry = 20;
            new com.guideview.GuideBuilder((Activity) mContext)
                    .addHighLight(circleView,layoutStyle)
                    .setShape(HighlightShape.RoundRect)
                    .build()
                    .setOnGuideListener(new GuideView.OnGuideListener() {
                        @Override
                        public void dismiss() {
                            // Closing the last step tells the listener passed to showGuideView
                            // that the guide has finished, if one was given.
                            if(iGuideViewShowListener != null){
                                iGuideViewShowListener.finishShow();
                            }
                        }

                        @Override
                        public void areaClick(boolean isButtonClick) {

                        }

                    })
                    .show();
        }
    }

    /**
     * The future header shows its placeholder only when it is the sole row, that is, when nothing
     * else is counted by getItemCount.
     */
    private void setData_Future(ViewHolder_Future holder, int position, int itemtype) {
        if (getItemCount() == 1) {
            holder.futurelay.setVisibility(View.VISIBLE);
        } else {
            holder.futurelay.setVisibility(View.GONE);
        }
    }


    /**
     * Binds an OKR to-do: content, finished icon and colour when status is "9", the month span of
     * its period, unread badges, the pin icon, the retry icon and the shared click listeners.
     */
    private void setData_OKR(ViewHolder_OKR holder, int position, int itemtype) {
        // This offset subtracts every row before the to-do block, including notenum. The topline
        // check below marks the first to-do.
        int doposition = position - newn - sendNum - schoolNum - notenum; //doposition表示这个item在待办中排第几
        final WorkList info = doworkinfos.get(doposition);
        if (info != null) {
            String content = info.content;
            holder.workcontent.setText(content);
            if ("9".equals(info.task_status)) {
                holder.icon_type.setImageResource(R.drawable.okr_finish_img);//okr图标
                holder.workcontent.setTextColor(0xff999999);
            } else {
                holder.icon_type.setImageResource(R.drawable.okr_img);//okr图标
                holder.workcontent.setTextColor(0xff222222);
            }

            String starttime = info.start_time;
            String endtime = info.end_time;
            // Months are read from characters 5 and 6 of start_time and end_time by subtracting
            // '0' (48), so both strings must hold two month digits there.
            int startmonth = (starttime.charAt(5) - 48) * 10 + (starttime.charAt(6) - 48);
            int endmonth = (endtime.charAt(5) - 48) * 10 + (endtime.charAt(6) - 48);
            int liantotal = 0;
            // The span counts months inclusively and wraps across a year end. Start 3 and end 5
            // give 3; start 11 and end 2 give 13 + 2 - 11 = 4.
            if (endmonth >= startmonth) {
                liantotal = endmonth - startmonth + 1;
            } else {
                liantotal = 13 + endmonth - startmonth;
            }
            // Periods of six months or more show only the first and last months with their years;
            // shorter ones list every month.
            if (liantotal >= 6) {//超过6个月
                String binstr = "(" + starttime.substring(0, 4) + "年) " + startmonth + " －";
                String finstr = " (" + endtime.substring(0, 4) + "年) " + endmonth;
                String allstr = binstr + finstr;
                holder.okrmonth.setText(allstr);
            } else {
                String allstr = "";
                // The loop walks the months and wraps them past 12. For start 11 and end 2 it
                // builds the start year with 11, then 12, then the end year with 1 (startmonth was
                // 13), then 2 (14 minus 12).
                for (int i = 0; i < liantotal; i++) {
                    if (i == 0) {//起始月份
                        allstr = "(" + starttime.substring(0, 4) + "年) " + startmonth;
                    } else {
                        if (startmonth == 13) {
                            String str = "　(" + endtime.substring(0, 4) + "年) 1";
                            allstr += str;
                        } else {
                            startmonth = startmonth > 12 ? (startmonth - 12) : startmonth;
                            String str = "　" + startmonth + "";
                            allstr += str;
                        }
                    }
                    startmonth++;
                }
                holder.okrmonth.setText(allstr);
            }
            // An unread score count shows a numeric badge and takes priority. Otherwise an unread
            // reply count shows only the dot, and with neither both are hidden.
            int msgnum = 0;
            if (OKRScoreMsgArray != null) {
                msgnum = OKRScoreMsgArray.get(info.id);
            }
            if (msgnum > 0) {
                holder.unread_msg_number.setText(String.valueOf(msgnum));
                holder.unread_msg_number.setVisibility(View.VISIBLE);
                holder.unread_msg_img.setVisibility(View.GONE);
            } else {
                if (OKRReplyMsgArray != null) {
                    msgnum = OKRReplyMsgArray.get(info.id);
                }
                if (msgnum > 0) {
                    holder.unread_msg_number.setVisibility(View.GONE);
                    holder.unread_msg_img.setVisibility(View.VISIBLE);
                } else {
                    holder.unread_msg_number.setVisibility(View.GONE);
                    holder.unread_msg_img.setVisibility(View.GONE);
                }
            }

            String create_time = info.create_time;
            create_time = BaseUtil.TransTime(create_time, todaystr, yestodaystr);
            holder.time.setText(create_time);
            if (info.gettoptime() > 0) {
                holder.toppost.setVisibility(View.VISIBLE);
            } else {
                holder.toppost.setVisibility(View.GONE);
            }
            if (doposition == 0) {
                holder.topline.setVisibility(View.VISIBLE);
            } else {
                holder.topline.setVisibility(View.GONE);
            }
            if ("fail".equals(info.sendsuccess)) {//说明是发送失败的
                holder.failimg.setVisibility(View.VISIBLE);
                holder.failimg.setOnClickListener(item_resend_clicklistener);
                holder.failimg.setTag(info);
            } else {
                holder.failimg.setVisibility(View.GONE);
                holder.failimg.setTag(null);
            }
            holder.work_lay.setOnClickListener(itemclicklistener);
            holder.work_lay.setTag(R.id.TAG, info);
            holder.work_lay.setOnLongClickListener(longlistener);
        }
    }

    /**
     * The course row shows the latest course update title and time, or a placeholder when there is
     * no course or its title is empty. The red dot follows setShowSchoolRedPoint.
     */
    private void setData_School(ViewHolder_School holder, int position, int itemtype) {
        holder.school_lay.setOnClickListener(itemClickListener_School);
        if (acCourseFirst != null) {
            String title = acCourseFirst.getTitle();
            if (isNull(title)) {
                holder.schoolcontent.setText("购买过的课程会出现在这里哦");
                holder.timetxt.setText("");
            } else {
                holder.schoolcontent.setText("课程更新: " + title);
                String time = BaseUtil.TransTime(acCourseFirst.getUpdate_time());
                holder.timetxt.setText(time);
            }
        } else {
            holder.schoolcontent.setText("购买过的课程会出现在这里哦");
            holder.timetxt.setText("");
        }
        if(showSchoolRedPoint){
            holder.unread_msg_img.setVisibility(View.VISIBLE);
        } else {
            holder.unread_msg_img.setVisibility(View.GONE);
        }
    }

    /**
     * The send row summarises the most recent work the user sent, prefixed by its category, with
     * the performer mapped through note names. Without one it shows a placeholder text.
     */
    private void setData_Send(ViewHolder_Send holder, int position, int itemtype) {
        holder.work_lay.setOnClickListener(itemClickListener_Send);
        if (sendWork != null) {
            //执行人
            String nickname = sendWork.do_nickname;
            if (note_names != null && note_names.size() > 0) {
                for (NoteName name : note_names) {
                    if (name.getuid().equals(sendWork.do_uid)) {
                        nickname = name.getnote_name();
                        break;
                    }
                }
            }
            if ("6".equals(sendWork.category)) {//审批
                holder.work_content.setText("审批：" + sendWork.period_summary_name);
            } else if ("7".equals(sendWork.category)) {//汇报
                holder.work_content.setText("汇报：" + sendWork.period_summary_name + "-汇报给" + nickname);
            } else if ("2".equals(sendWork.category)) {//任务
                // A single-performer task sent to oneself shows its content; one sent to another
                // person shows that performer; a multi-person task adds "等" after the first
                // performer.
                if (sendWork.multi_do_user_num <= 1) {
                    if (sendWork.do_uid.equals(myuid)) {//工作给自己
                        holder.work_content.setText("任务：" + sendWork.content);
                    } else {
                        holder.work_content.setText("任务：安排给" + nickname);
                    }
                } else {
                    holder.work_content.setText("任务：安排给" + nickname + "等");
                }
            } else if ("12".equals(sendWork.category)) {//投票
                holder.work_content.setText("投票：" + sendWork.content);
            } else if ("11".equals(sendWork.category)) {//OKR(目标)
                holder.work_content.setText("OKR：" + sendWork.content);
            } else if ("9".equals(sendWork.category)) {//公告
                holder.work_content.setText("公告：" + sendWork.content);
            }

            // The unread badge shows send_msg_num, set through setSend_msg_num. A category outside
            // the listed ones keeps whatever text the recycled view had.
            if (send_msg_num > 0) {
                holder.msg_bg.setVisibility(View.VISIBLE);
                holder.unread_msg_number.setVisibility(View.VISIBLE);
                holder.unread_msg_number.setText(String.valueOf(send_msg_num));
            } else {
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
            }
        } else {
            holder.work_content.setText("暂未发起任何工作");
        }
    }

    /**
     * Adds the header, notes, send, course, to-do, copied and location-group rows. With 2 notes, 3
     * to-dos and 5 copied items that is 1 + 2 + 1 + 1 + 3 + 3 + 0 = 11 rows.
     */
    @Override
    public int getItemCount() {
        int allalways = 0;
        int guanworks = this.guannums;
        // Copied items are capped at three rows; the rest are reached through the "more" layout on
        // the last row.
        guanworks = guannums > 3 ? 3 : guannums;//抄送最多展示三条
        // An empty today list collapses to the header plus the empty row, and notes and location
        // groups are not counted in that case.
        if ((donum + sendNum + guanworks + schoolNum == 0) && btoday) {
            allalways = newn + 1;
        } else {
            allalways = guanworks + (sendNum + donum) + newn + schoolNum + notenum + stufflocationnum;
        }
        return allalways;
    }

    /**
     * Holds the header row's views. notelay and historyimg also serve as guide targets, and
     * note_ground_layout is the mask toggled by hasnew.
     */
    public class ViewHolder_New extends RecyclerView.ViewHolder {
        public View notelay;
        public ImageView voiceimg;
        public ImageView cameraimg;
        public ImageView noteimg;
        public TextView notetxt;
        public TextView todaydata;
        public View allappimg;
        public View maskView;
        View note_ground_layout;
        public View historyimg;
        public View addview;

        public ViewHolder_New(View v) {
            super(v);
            notelay = v.findViewById(R.id.notelay);
            note_ground_layout = v.findViewById(R.id.note_ground_layout);
            maskView = v.findViewById(R.id.maskView);
            voiceimg = (ImageView) v.findViewById(R.id.voiceimg);
            cameraimg = (ImageView) v.findViewById(R.id.cameraimg);
            noteimg = (ImageView) v.findViewById(R.id.noteimg);
            notetxt = (TextView) v.findViewById(R.id.notetxt);
            todaydata = (TextView) v.findViewById(R.id.todaydata);
            allappimg = v.findViewById(R.id.allappimg);
            historyimg = v.findViewById(R.id.historyimg);
            addview = v.findViewById(R.id.addview);
        }
    }

    /**
     * Looks up icon, badge, text and layout views by id for a row with a type label and a sender
     * name.
     */
    class ViewHolder_Wait extends RecyclerView.ViewHolder {
        ImageView icon_type;//图标（任务和报告、审批）
        View msg_bg;//未读回复背景框
        TextView unread_msg_number;//未读回复数量
        ImageView unread_msg_img;//未读图标
        TextView typetxt, work_content, fromname, time, status;
        View topline;
        View work_lay;

        public ViewHolder_Wait(View v) {
            super(v);
            icon_type = (ImageView) v.findViewById(R.id.icon_type);
            msg_bg = v.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) v.findViewById(R.id.unread_msg_number);
            unread_msg_img = (ImageView) v.findViewById(R.id.unread_msg_img);
            typetxt = (TextView) v.findViewById(R.id.typetxt);
            fromname = (TextView) v.findViewById(R.id.fromname);
            work_content = (TextView) v.findViewById(R.id.workcontent);
            time = (TextView) v.findViewById(R.id.time);
            status = (TextView) v.findViewById(R.id.status);
            topline = v.findViewById(R.id.topline);
            work_lay = v.findViewById(R.id.work_lay);
        }
    }

    /**
     * Looks up the title, member, name, icon, right-side container and red-point views for a
     * location-group row.
     */
    class ViewHolder_stufflocation extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_member;
        TextView tv_name;
        ImageView iv_icon;
        LinearLayout rightview;
        View content;
        ImageView redpoint;

        public ViewHolder_stufflocation(View v) {
            super(v);
            redpoint = (ImageView) v.findViewById(R.id.red_point);
            iv_icon = (ImageView) v.findViewById(R.id.redpoint);
            tv_title = (TextView) v.findViewById(R.id.tv_title);
            tv_name = (TextView) v.findViewById(R.id.tv_name);
            tv_member = (TextView) v.findViewById(R.id.tv_member);
            rightview = (LinearLayout) v.findViewById(R.id.right);
            content = v.findViewById(R.id.content);
        }
    }

    /**
     * Shared holder for two-line and three-line tasks, copied items and notes. secondcontent and
     * punch_sign are looked up by id and can be null in layouts that lack them, which is why the
     * bind code checks them before use.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_type;//图标（任务和报告、审批）
        ImageView toppost;//置顶帖子
        View msg_bg;//未读回复背景框
        TextView unread_msg_number;//未读回复数量
        ImageView unread_msg_img;//未读图标
        TextView wran_txt;//已逾期等文字
        ImageView workimg;
        ImageView work_ignore;
        TextView workcontent, secondcontent, time;
        ImageView alarmimg;
        ImageView repeatimg;
        TextView doname;
        ImageView multiimg;
        TextView multi_acceptnum;
        ImageView failimg;
        TextView task_status2;
        View bottomview;
        View topline;
        View guantoplay;//关注布局
        TextView guantxt;
        TextView moreguantxt;
        View moreguanlayout;
        TextView cc_unreadnum;//关注未读
        public View work_lay;
        public View punch_sign;

        public ViewHolder(View v) {
            super(v);
            icon_type = (ImageView) v.findViewById(R.id.icon_type);
            toppost = (ImageView) v.findViewById(R.id.toppost);
            msg_bg = v.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) v.findViewById(R.id.unread_msg_number);
            unread_msg_img = (ImageView) v.findViewById(R.id.unread_msg_img);
            wran_txt = (TextView) v.findViewById(R.id.wran_txt);
            workimg = (ImageView) v.findViewById(R.id.workimg);
            work_ignore = (ImageView) v.findViewById(R.id.work_ignore);
            workcontent = (TextView) v.findViewById(R.id.workcontent);//第一行全部内容
            secondcontent = (TextView) v.findViewById(R.id.secondcontent);//第二行内容
            time = (TextView) v.findViewById(R.id.time);
            alarmimg = (ImageView) v.findViewById(R.id.alarmimg);
            repeatimg = (ImageView) v.findViewById(R.id.repeatimg);
            doname = (TextView) v.findViewById(R.id.doname);
            multiimg = (ImageView) v.findViewById(R.id.multiimg);
            multi_acceptnum = (TextView) v.findViewById(R.id.multi_acceptnum);
            failimg = (ImageView) v.findViewById(R.id.failimg);
            task_status2 = (TextView) v.findViewById(R.id.task_status2);
            bottomview = v.findViewById(R.id.bottomview);
            topline = v.findViewById(R.id.topline);
            guantoplay = v.findViewById(R.id.guantoplay);
            moreguantxt = (TextView) v.findViewById(R.id.moreguantxt);
            moreguanlayout = v.findViewById(R.id.moreguanlayout);
            cc_unreadnum = (TextView) v.findViewById(R.id.cc_unreadnum);
            work_lay = v.findViewById(R.id.work_lay);
            punch_sign = v.findViewById(R.id.punch_sign);//打卡签到
        }
    }

    /**
     * Holds the send row's text, badge and clickable container.
     */
    class ViewHolder_Send extends RecyclerView.ViewHolder {
        View msg_bg;//未读回复背景框
        TextView unread_msg_number;//未读回复数量
        ImageView unread_msg_img;//未读图标
        TextView work_content;
        View work_lay;

        public ViewHolder_Send(View v) {
            super(v);
            msg_bg = v.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView) v.findViewById(R.id.unread_msg_number);
            unread_msg_img = (ImageView) v.findViewById(R.id.unread_msg_img);
            work_content = (TextView) v.findViewById(R.id.workcontent);
            work_lay = v.findViewById(R.id.work_lay);
        }
    }

    /**
     * Holds the OKR row's views, including okrmonth, which shows the month span.
     */
    class ViewHolder_OKR extends RecyclerView.ViewHolder {
        ImageView icon_type;//图标
        ImageView toppost;//置顶帖子
        TextView unread_msg_number;//未读回复数量
        ImageView unread_msg_img;//未读图标
        TextView workcontent, okrmonth, time;
        ImageView failimg;
        View bottomview;
        View topline;
        public View work_lay;

        public ViewHolder_OKR(View v) {
            super(v);
            icon_type = (ImageView) v.findViewById(R.id.icon_type);
            toppost = (ImageView) v.findViewById(R.id.toppost);
            unread_msg_number = (TextView) v.findViewById(R.id.unread_msg_number);
            unread_msg_img = (ImageView) v.findViewById(R.id.unread_msg_img);
            workcontent = (TextView) v.findViewById(R.id.workcontent);
            okrmonth = (TextView) v.findViewById(R.id.okrmonth);
            time = (TextView) v.findViewById(R.id.time);
            failimg = (ImageView) v.findViewById(R.id.failimg);
            bottomview = v.findViewById(R.id.bottomview);
            topline = v.findViewById(R.id.topline);
            work_lay = v.findViewById(R.id.work_lay);
        }
    }

    /**
     * Holds the course row's content, time and red-dot views; school_lay receives the course click
     * listener.
     */
    class ViewHolder_School extends RecyclerView.ViewHolder {
        View school_lay;
        TextView schoolcontent;
        TextView timetxt;
        View unread_msg_img;

        public ViewHolder_School(View v) {
            super(v);
            school_lay = v.findViewById(R.id.school_lay);
            timetxt = (TextView) v.findViewById(R.id.timetxt);
            schoolcontent = (TextView) v.findViewById(R.id.schoolcontent);
            unread_msg_img = v.findViewById(R.id.unread_msg_img);
        }
    }

    /**
     * Holds the placeholder container of the empty-today row.
     */
    class ViewHolder_Empty extends RecyclerView.ViewHolder {
        View futurelay;

        public ViewHolder_Empty(View v) {
            super(v);
            futurelay = v.findViewById(R.id.futurelay);
        }
    }

    /**
     * Holds the placeholder container that setData_Future shows only when the list has a single
     * row.
     */
    class ViewHolder_Future extends RecyclerView.ViewHolder {
        View futurelay;

        public ViewHolder_Future(View v) {
            super(v);
            futurelay = v.findViewById(R.id.futurelay);
        }
    }

    /**
     * Takes its context from the fragment's activity, so the fragment must already be attached.
     * The guide code also casts that context to Activity.
     */
    public DayWorkListAdapter(Fragment fragment, ArrayList<WorkList> doworkinfos, ArrayList<WorkList> sendworkinfos, ArrayList<WorkList> ccworkinfos, String myuid, boolean hasnew) {
        this.mContext = fragment.getActivity();
        this.mFragment = fragment;
        mInflater = LayoutInflater.from(mContext);
        this.myuid = myuid;
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
        // The to-do and copied lists are created here before setDoListData and setCcListData run,
        // because both setters clear these lists and fill them in place instead of keeping the
        // caller's lists.
        this.doworkinfos = new ArrayList<WorkList>();
        this.ccworkinfos = new ArrayList<WorkList>();
        this.hasnew = hasnew;
        setDoListData(doworkinfos);
        setCcListData(ccworkinfos);
        this.sendworkinfos = sendworkinfos;
        nowtime = BaseUtil.getnowdaytimestr();
        // Thumbnails are cached on disk but not in memory, and are drawn with RoundCenterDisplayer
        // using 10 as its argument.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }

    /**
     * Replaces the sent list and refreshes the today and yesterday strings, so later rows format
     * their times against the new day.
     */
    public void setSendListData(ArrayList<WorkList> sendworkinfos) {
        this.sendworkinfos = sendworkinfos;
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
    }

    /**
     * Stores the notes and caps the shown rows at three. For 5 notes, notenum becomes 3 and
     * allNoteNumber 5; a later setAllNoteNumber call overrides allNoteNumber.
     */
    public void setNoteworkinfos(ArrayList<NoteInfo> noteworkinfos) {
        this.noteworkinfos = noteworkinfos;
        notenum = noteworkinfos == null ? 0 : noteworkinfos.size();
        allNoteNumber = notenum;
        notenum = notenum > 3 ? 3 : notenum;
    }

    /**
     * The pending-report list is passed on by waitreport_itemclicklistener and
     * setTodayWorksProviderInfos.
     */
    public void setReportListData(ArrayList<WorkList> waitreportlist) {
        this.waitreportlist = waitreportlist;
    }

    public void setUnreadGuanNum(int num) {
        cc_msg_num = num;
    }

    public void setShowSchoolRedPoint(boolean mshowSchoolRedPoint){
        showSchoolRedPoint = mshowSchoolRedPoint;
    }

    public void setItemClickListener_School(View.OnClickListener itemclicklistener_school) {
        itemClickListener_School = itemclicklistener_school;
    }

    public void setItemClickListener_Send(View.OnClickListener itemclicklistener_send) {
        itemClickListener_Send = itemclicklistener_send;
    }

    /**
     * Toggles the mask layer on the header; the change appears when the header is next bound.
     */
    public void setHasnew(boolean hasnew) {
        this.hasnew = hasnew;
    }

    public void setFuturenew(boolean futurenew) {
        this.futurenew = futurenew;
    }

    public void setAcCourseFirst(AcCourseFirst acCourseFirst) {
        this.acCourseFirst = acCourseFirst;
    }

    /**
     * Must be set before the header row binds, because setData_New slices this string by fixed
     * offsets.
     */
    public void setNowdatastr(String datastr) {
        nowdatastr = datastr;
    }

    public void setSendWork(WorkList w) {
        sendWork = w;
    }

    public void setSend_msg_num(int send_msg_num) {
        this.send_msg_num = send_msg_num;
    }


    //不问愿意与否，全部放到一个列表中
    public void setDoListData(List<WorkList> dolistdatas) {
        // Rebuilds doworkinfos and the to-do group maps from the raw list. Each multi-person group
        // appears in the list as one row, while its members are kept in the maps that setData_Do
        // reads.
        allnum = dolistdatas == null ? 0 : dolistdatas.size();
        doworkinfos.clear();
        if (multi_doworks_map != null) {
            multi_doworks_map.clear();
        }
        if (multi_sending_doworks_map != null) {
            multi_sending_doworks_map.clear();
        }
        if (allnum > 0) {
            for (WorkList info : dolistdatas) {
                WorkList w = info;
                // A work still being sent (negative id) with more than one performer is grouped by
                // local_create_time. Only the first member of each group enters the visible list.
                if (w.id < 0) {//发送中的待办(id为负)
                    if (w.multi_do_user_num <= 1) {
                        doworkinfos.add(w);
                    } else {
                        if (multi_sending_doworks_map == null) {
                            multi_sending_doworks_map = new LongSparseArray<>(3);
                        }
                        ArrayList<WorkList> doworks = multi_sending_doworks_map.get(w.local_create_time);
                        if (doworks == null) {
                            doworks = new ArrayList<WorkList>();
                            doworks.add(w);
                            multi_sending_doworks_map.put(w.local_create_time, doworks);
                            doworkinfos.add(w);//同一组只有一个list放在总list中
                        } else {
                            doworks.add(w);
                        }
                    }
                } else if (w.id != w.multi_task_id && w.multi_task_id != 0) {
                    // A sent sub-task (multi_task_id is non-zero and differs from its own id) is
                    // shown on its own row when someone else posted it. When the user posted it,
                    // it goes only into its group in multi_doworks_map.
                    if (!w.post_uid.equals(myuid)) {
                        doworkinfos.add(w);
                    } else {
                        if (multi_doworks_map == null) {
                            multi_doworks_map = new SparseArray<ArrayList<WorkList>>(3);
                        }
                        ArrayList<WorkList> doworks = multi_doworks_map.get(w.multi_task_id);
                        if (doworks == null) {
                            doworks = new ArrayList<WorkList>();
                            doworks.add(w);
                            multi_doworks_map.put(w.multi_task_id, doworks);
                        } else {
                            doworks.add(w);
                        }
                    }
                } else {
                    // Everything else is listed directly, including a parent task whose id equals
                    // its multi_task_id, which later represents its group.
                    doworkinfos.add(w);
                }
            }
        }
        // Second pass: each group receives the listed parent whose id equals the group key. For
        // example, with a parent 100 and own sub-tasks 101 and 102 under task 100, the list holds
        // 100 and group 100 holds 101, 102 and 100.
        int su = multi_doworks_map == null ? 0 : multi_doworks_map.size();
        if (su > 0) {
            for (int k = 0; k < su; k++) {
                int multi_task_id = multi_doworks_map.keyAt(k);
                for (WorkList doworkinfo : doworkinfos) {//添加完待办列表再看有没有多人任务是多条组成的
                    if (doworkinfo.id == multi_task_id) {
                        multi_doworks_map.get(multi_task_id).add(doworkinfo);
                        break;
                    }
                }
            }
        }
        // donum counts rows after grouping, and nowtime is refreshed so the due, repeat and alarm
        // checks use the time of this update.
        donum = doworkinfos == null ? 0 : doworkinfos.size();
        nowtime = BaseUtil.getnowdaytimestr();
    }

    /**
     * Rebuilds ccworkinfos and the copied-item group maps, folding multi-person tasks into one row
     * each. The result depends on input order, because a member is folded into a group only once
     * that group exists.
     */
    public void setCcListData(List<WorkList> cclistinfos) {
        int ccnum = cclistinfos == null ? 0 : cclistinfos.size();
        ccworkinfos.clear();
        if (multi_ccworks_map != null) {
            multi_ccworks_map.clear();
        }
        if (multi_sending_ccworks_map != null) {
            multi_sending_ccworks_map.clear();
        }
        if (ccnum > 0) {
            for (WorkList info : cclistinfos) {
                WorkList w = info;
                // Items still being sent with a performer count other than 1 are grouped by
                // local_create_time, and the first one of each group enters the list.
                if (w.id < 0) {//发送中的抄送(id为负)
                    if (w.multi_do_user_num != 1) {
                        if (multi_sending_ccworks_map == null) {
                            multi_sending_ccworks_map = new LongSparseArray<ArrayList<WorkList>>(3);
                        }
                        ArrayList<WorkList> ccworks = multi_sending_ccworks_map.get(w.local_create_time);
                        if (ccworks == null) {
                            ccworks = new ArrayList<WorkList>();
                            ccworks.add(w);
                            multi_sending_ccworks_map.put(w.local_create_time, ccworks);
                            ccworkinfos.add(w);//同一组只有一个list放在总list中
                        } else {
                            ccworks.add(w);
                        }
                    } else {
                        ccworkinfos.add(w);
                    }
                } else {
                    // A sent category "2" task with several performers starts or joins a group
                    // keyed by multi_task_id. When a group is created, its first item enters the
                    // list unless a row with the same multi_task_id is already listed.
                    if ("2".equals(w.category) && w.multi_do_user_num > 1) {//多人任务
                        if (multi_ccworks_map == null) {
                            multi_ccworks_map = new SparseArray<ArrayList<WorkList>>(3);
                        }
                        ArrayList<WorkList> ccworks = multi_ccworks_map.get(w.multi_task_id);
                        if (ccworks == null) {
                            ccworks = new ArrayList<WorkList>();
                            ccworks.add(w);
                            multi_ccworks_map.put(w.multi_task_id, ccworks);
                            boolean already = false;
                            for (WorkList cw : ccworkinfos) {
                                if (cw.multi_task_id == w.multi_task_id) {
                                    already = true;
                                    break;
                                }
                            }
                            if (!already) {
                                ccworkinfos.add(w);//同一组只有一个list放在总list中
                            }
                        } else {
                            ccworks.add(w);
                        }
                    } else {
                        // Other items join an existing group for their multi_task_id when there is
                        // one, and are otherwise listed. An item seen before its group was created
                        // therefore keeps its own row.
                        int multi_task_id = w.multi_task_id;
                        if (multi_ccworks_map == null) {
                            ccworkinfos.add(w);
                        } else {
                            ArrayList<WorkList> ccworks = multi_ccworks_map.get(multi_task_id);
                            if (ccworks == null) {
                                ccworkinfos.add(w);
                            } else {
                                ccworks.add(w);
                            }
                        }
                    }
                }
            }
            // Groups left with a single member are removed so that their item is drawn as an
            // ordinary row. Walking from the end keeps removeAt from shifting entries not yet
            // visited.
            if (multi_ccworks_map != null && multi_ccworks_map.size() > 0) {//把只有一个的多人分组移除掉
                for (int index = multi_ccworks_map.size()-1; index>=0; index--) {
                    ArrayList<WorkList> multiworks = multi_ccworks_map.valueAt(index);
                    if (multiworks != null && multiworks.size() == 1) {
                        multi_ccworks_map.removeAt(index);
                    }
                }
            }
        }
        // guannums counts the rows after grouping and feeds getItemCount and the section header.
        guannums = ccworkinfos == null ? 0 : ccworkinfos.size();
    }

    /**
     * Note names replace server nicknames wherever a row shows a poster or performer; a null list
     * keeps the server names.
     */
    public void setnote_names(ArrayList<NoteName> note_names) {
        this.note_names = note_names;
    }

    /**
     * The unread-count arrays set here are read during binding, so the list must be refreshed
     * after they change.
     */
    public void setmsgnumarray(SparseIntArray array) {
        workMsgArray = array;
    }

    public void setapprovemsgnumarray(LongSparseArray<Integer> array) {
        approveMsgArray = array;
    }

    public void setvotemsgnumarray(SparseIntArray array) {
        voteMsgArray = array;
    }

    public void setOKRScoreMsgArray(SparseIntArray array) {
        OKRScoreMsgArray = array;
    }

    public void setOKRReplyMsgArray(SparseIntArray array) {
        OKRReplyMsgArray = array;
    }

    public void setreportmsgnumarray(SparseIntArray array) {
        reportMsgArray = array;
    }

    public void setlongclicklistener(View.OnLongClickListener listener) {
        longlistener = listener;
    }

    /**
     * The first listener is for multi-person groups once they are done; the second is for groups
     * copied to the user by someone else.
     */
    public void setlongclicklistener_multi(View.OnLongClickListener listener,View.OnLongClickListener listener_multi_cc) {
        longlistener_multi = listener;
        longlistener_multi_cc = listener_multi_cc;
    }

    public void setnewworklisener(View.OnClickListener listener) {
        newworklisener = listener;
    }

    public void setguanworklisener(View.OnClickListener listener) {
        guanworklisener = listener;
    }

    public void setphone_msgsetlistener(View.OnClickListener listener) {
        phone_msgsetlistener = listener;
    }

    public void setcloselisener(View.OnClickListener listener) {
        set_close_lisener = listener;
    }

    public void setvoiceworklisener(View.OnClickListener listener) {
        newworklisener_voice = listener;
    }

    public void setchulilisener(View.OnClickListener listener) {
        chulilisener = listener;
    }

    /**
     * Marks this adapter as showing today. It enables the empty-row case and the widget refresh in
     * setTodayWorksProviderInfos.
     */
    public void setbtoday(boolean btoday) {
        this.btoday = btoday;
    }

    public void setphonevis(boolean phone_vis) {
        phone_set_vis = phone_vis;
    }

    /**
     * Overrides the total note count used for the "see more" check; calling setNoteworkinfos
     * afterwards resets it to the list size.
     */
    public void setAllNoteNumber(int number){
        allNoteNumber = number;
    }

    public void setIndexCustomerListener(View.OnClickListener indexCustomerListener) {
        this.indexCustomerListener = indexCustomerListener;
    }

    /**
     * The list must not be null, because its size is read right away; the location-group count
     * then adds to getItemCount.
     */
    public void setLocationGroupList(ArrayList<LocationGrouplistinfo> mlocationGrouplistinfos) {
        this.locationGrouplistinfos = mlocationGrouplistinfos;
        stufflocationnum = locationGrouplistinfos.size();
    }

    /**
     * True for null or "", and false for whitespace-only strings.
     */
    protected boolean isNull(String string) {
        if(string == null || "".equals(string)) {
            return true;
        }

        return false;
    }

    /**
     * Maps an approval's task_status to its label. "3" and "5" both give the revoked text, and an
     * unknown or null status gives an empty label.
     */
    private String getApproveStatusString(WorkList info) {
        String status = "";
        String curr = info.task_status;
        if ("-1".equals(curr))
            status = "未审批";
        else if ("0".equals(curr))
            status = "等待审批";
        else if ("1".equals(curr))
            status = "已批准";
        else if ("2".equals(curr))
            status = "已驳回";
        else if ("3".equals(curr))
            status = "已撤销";
        else if ("4".equals(curr))
            status = "已转呈";
        else if ("5".equals(curr))
            status = "已撤销";
        return status;
    }


    /**
     * Shared row click. It records the "action.item_click" preference, then opens the screen for
     * the tagged item: a note goes to NoteActivity, and a WorkList is routed by category.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Prefs.putBoolean(mContext, "action.item_click", true);

            Object o = v.getTag(R.id.TAG);

            // Note rows and category "8" works open the same note screen, with entry "1" and type
            // "3" marking that it came from this list.
            if (o instanceof NoteInfo) {
                NoteInfo item = (NoteInfo) o;
                Intent intent = new Intent(mContext, NoteActivity.class);
                //标识来自待办列表点击
                intent.putExtra("entry", "1");
                intent.putExtra("nId", String.valueOf(item.id));
                intent.putExtra("type", "3");
                intent.putExtra("work_creattime", item.local_create_time);
                mContext.startActivity(intent);
            } else {
                WorkList item = null;
                if (o instanceof WorkList) {
                    item = (WorkList) o;
                }
                // Category "250" opens the location member list with the group ids and name.
                // Approval and report screens also receive multi_task_id as copy_from_uid when it
                // is positive.
                if("250".equals(item.category)){
                    LocationMemberListActivity.startLocationMemberActivity((Activity)mContext,item.getIds(),item.getName());
                } else if ("6".equals(item.category)) {//审批
                    Intent intent = new Intent(mContext, ApproveDetailNewActivity.class);
                    intent.putExtra("approve_id", item.id);
                    if (item.multi_task_id > 0) {
                        intent.putExtra("copy_from_uid", String.valueOf(item.multi_task_id));
                    }
                    intent.putExtra("work_creattime", item.local_create_time);
                    intent.putExtra("approve_status", item.task_status);
                    intent.putExtra("from_todo", true);
                    mContext.startActivity(intent);
                } else if ("7".equals(item.category)) {//汇报
                    Intent intent = new Intent(mContext, ReportInfoNewActivity.class);
                    intent.putExtra("report_id", item.id);
                    if (item.multi_task_id > 0) {
                        intent.putExtra("copy_from_uid", String.valueOf(item.multi_task_id));
                    }
                    // A non-empty period_summary_val marks the report as opened from the copied
                    // section.
                    if(!isNull(item.period_summary_val)){
                        intent.putExtra("from_cs", true);
                    }
                    intent.putExtra("from_today", true);
                    intent.putExtra("work_creattime", item.local_create_time);

                    mContext.startActivity(intent);
                } else if ("8".equals(item.category)) {//笔记类型，综合笔记
                    Intent intent = new Intent(mContext, NoteActivity.class);
                    //标识来自待办列表点击
                    intent.putExtra("entry", "1");
                    intent.putExtra("nId", String.valueOf(item.id));
                    intent.putExtra("type", "3");
                    intent.putExtra("work_creattime", item.local_create_time);
                    mContext.startActivity(intent);
                } else if ("11".equals(item.category)) {//OKR(目标)
                    Intent intent = new Intent(mContext, OKRInfoActivity.class);
                    intent.putExtra("okr_id", String.valueOf(item.id));
                    intent.putExtra("work_creattime", item.local_create_time);
                    mContext.startActivity(intent);
                } else if ("12".equals(item.category)) {//投票
                    Intent intent = new Intent(mContext, TouPiaoActivity.class);
                    intent.putExtra("vote_id", String.valueOf(item.id));
                    intent.putExtra("work_creattime", item.local_create_time);
                    intent.putExtra("from_today", true);
                    mContext.startActivity(intent);
                } else if ("16".equals(item.category)) {//考勤的跳转
                    Intent intent = new Intent(mContext, AttendanceManagementActivity.class);
                    intent.putExtra("id",String.valueOf(item.id));
                    intent.putExtra("sign_type",10);
                    mContext.startActivity(intent);
                }  else if ("17".equals(item.category)) {//考勤打卡的跳转
                    BaseUtil.setUmengEvent(mContext,"480_kaoqin_jinru");
                    Intent intent = new Intent(mContext, AttendanceSignActionActivity.class);
                    intent.putExtra("team_id",String.valueOf(item.id));
                    intent.putExtra("group_id",item.do_uid);
                    intent.putExtra("schedule_id",item.workgroup_id);
                    intent.putExtra("team_name",item.do_nickname);
                    intent.putExtra("from",0);
                    mContext.startActivity(intent);
                } else if ("9".equals(item.category)) {//公告
                    Intent intent = new Intent(mContext, GongGaoInfoActivity.class);
                    intent.putExtra("id", item.id);
                    intent.putExtra("groupid", item.workgroup_id);
                    intent.putExtra("work_creattime", item.local_create_time);
                    intent.putExtra("from_today", true);
                    mContext.startActivity(intent);

                } else {
                    // Any category not listed above opens the task detail screen.
                    Intent intent = new Intent(mContext, TaskInfoActivity.class);
                    intent.putExtra("work_id", item.id);
                    intent.putExtra("work_creattime", item.local_create_time);
                    intent.putExtra("from_today", true);
                    mContext.startActivity(intent);
                }
            }
        }
    };


    /**
     * Retry for a failed send. It finds the queued NewWorkParam with the same local_create_time,
     * clears its stopped flag, saves it and asks the background netter to process its queue.
     */
    private View.OnClickListener item_resend_clicklistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //重新发送
            WorkList work = (WorkList) v.getTag();
            long createtime = work.local_create_time;
            //先把数据库的置成0，然后调用start
            NewWorkParam newworkentity = LitePal.where("local_create_time = ?", String.valueOf(createtime)).findFirst(NewWorkParam.class);
            // When no queued record matches, nothing changes and the retry icon stays visible.
            if (newworkentity != null) {
                newworkentity.setStopped(0);
                newworkentity.save();
                DingBackgroundNetter.getInstance().addNetRequest();
                // Marking the work as "sending" means the next bind no longer sees "fail", and
                // hiding the icon stops a repeated tap from re-queuing the work.
                work.sendsuccess = "sending";//置success的字段起作用显示转圈布局
                v.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Opens the multi-person list with the group stored in the row's TAG by setData_Do or
     * setData_Cc.
     */
    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ArrayList<WorkList> m_worklist = (ArrayList<WorkList>) v.getTag(R.id.TAG);
            Intent intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist", m_worklist);
            mContext.startActivity(intent);
        }
    };


    /**
     * Opens the report list titled "新的汇报" with the pending reports from setReportListData, using
     * type 1.
     */
    private View.OnClickListener waitreport_itemclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //汇报列表界面
            Intent intent = null;
            intent = new Intent(mContext, ReportListActivity2.class);
            String titlestr = "新的汇报";
            intent.putExtra("titlestr", titlestr);
            intent.putParcelableArrayListExtra("reportlist", waitreportlist);
            intent.putExtra("type", 1);
            mContext.startActivity(intent);
        }
    };

    /**
     * For today's list only, hands the grouped lists, unread arrays and group maps to the widget
     * provider, sets the "memory_first" preference and asks the home-screen widget to reload its
     * data. It should be called after the data setters so the widget sees the same grouping.
     */
    public void setTodayWorksProviderInfos() {
        if (btoday) {
            Context mContext_final = mContext.getApplicationContext();
            TodayWorksProvider workprovider = TodayWorksProvider.get(mContext_final);
            workprovider.setDoworklist(this.doworkinfos);
            workprovider.setCcworklist(this.ccworkinfos);
            workprovider.setWaitreportlist(this.waitreportlist);
            workprovider.setWorkMsgArray(workMsgArray);
            workprovider.setApproveMsgArray(approveMsgArray);
            workprovider.setReportMsgArray(reportMsgArray);
            workprovider.setOKRScoreMsgArray(OKRScoreMsgArray);
            workprovider.setOKRReplyMsgArray(OKRReplyMsgArray);
            workprovider.setMulti_works_map(multi_doworks_map, multi_ccworks_map);
            workprovider.setMulti_sendingworks_map(multi_sending_doworks_map, multi_sending_ccworks_map);
            Prefs.putBoolean(mContext_final, "memory_first", true);
            WorksRemoteViews workremoteviews = new WorksRemoteViews(mContext_final);
            workremoteviews.loadComplete();
            workremoteviews.notifyAppWidgetViewDataChanged();
        }
    }


    private void loadimg(String path, ImageView imgview, DisplayImageOptions mOptions) {
        if (!isNull(path)) {
            if (!isUploadedOssFile(path) && !path.startsWith("file") && !path.startsWith("http:")) {//以"file://"开头不重复加
                path = "file://" + path;
            }
        }
        ImageLoader.getInstance().displayImage(path, imgview, mOptions, null);
    }

    /**
     * 是否是OSS上的文件
     *
     * @param url
     * @return
     */
    protected boolean isUploadedOssFile(String url) {
        // url长度小于5的不是ossFile
        if (url.length() < 5) {
            return false;
        }
        // 以"/"开头的不是OssFile
        if (url.startsWith("/")) {
            return false;
        }
        // 以"file:"开头的不是OssFile
        if (url.startsWith("file:")) {
            return false;
        }
        // 以"http:"开头的不是OssFile
        if (url.startsWith("http:")) {
            return false;
        }

        // Anything else of five or more characters counts as an uploaded object, including a URL
        // that starts with "https:", so loadimg leaves it unprefixed.
        return true;
    }
}

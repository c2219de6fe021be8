/*
 * Builds the rows of a home-screen widget's list view from today's work items. When the host asks
 * for a refresh, onDataSetChanged captures date strings and asks TodayWorksProvider to compute the
 * lists. It then blocks in one-second steps until the provider calls getdone or about five seconds
 * pass, and takes every list and unread-count table from the provider into fields. getCount and
 * getViewAt treat the waiting list and the doing list as one sequence, waiting items first, and
 * applyNewsView picks a filler by which part a position falls in. Each filler switches on the
 * item's category string to set icons, texts, colors, badges and status labels, and applyNewsView
 * attaches a fill-in intent carrying the item's identifiers for the row click.
 */
package org.lanvavo.college.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.db.UserDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

/**
 * 桌面小部件任务列表的UI装配类
 */
class WorksListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory, GetWorkDoneListener {
    private static final String TAG = "WorksListRemoteViewsFactory";

    /**
     * Context given by the service; used for the package name of each RemoteViews, the provider
     * and user lookups, preferences and string resources.
     */
    private Context mContext;
    private WorkDBClient mWorkDBClient;

    /**
     * Waiting items, shown first in the list; replaced on each refresh from the provider and null
     * until the first refresh.
     */
    private List<WorkList> mwaitworklist;
    /**
     * Doing items, shown after the waiting ones; positions from the waiting list's size up to the
     * combined size map here.
     */
    private List<WorkList> mdoworklist;
    /**
     * Waiting reports; when it holds more than one entry, a waiting report row sums unread counts
     * over all of them and its badge shows this list's size.
     */
    private ArrayList<WorkList> waitreportlist;
    /**
     * Child tasks of multi-person tasks keyed by the parent's local_create_time; consulted for
     * tasks whose id is zero or negative.
     */
    private LongSparseArray<ArrayList<WorkList>> multi_sendingworks_map;
    /**
     * Child tasks keyed by multi_task_id; consulted for tasks with a positive id.
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map;
    /**
     * Unread approval message counts, keyed by the combined long built from id and multi_task_id;
     * a missing key yields null, so lookups check for it before unboxing.
     */
    private LongSparseArray<Integer> approveMsgArray;
    /**
     * Unread message counts for tasks, keyed by work id; SparseIntArray.get returns 0 for a
     * missing key, so absent tasks read as having no unread messages.
     */
    private SparseIntArray workMsgArray;
    /**
     * Unread counts for reports, keyed by report id, with the same missing-key-reads-as-0
     * behavior.
     */
    private SparseIntArray reportMsgArray;
    /**
     * Today and yesterday strings handed to BaseUtil.TransTime and TransTimeCrm; captured once per
     * refresh so every row formats against the same day.
     */
    private String todaystr;
    private String yestodaystr;
    /**
     * Current time string compared lexicographically against end_time, repeat_end_time and
     * remind_time; refilled on demand if it is empty.
     */
    private String nowtime;
    /**
     * Current user's id from the provider; compared with post_uid to decide whether the user
     * posted an item.
     */
    private String myuid;
    /**
     * Created on first need and then reused for every row that parses an end_time.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Raised before the provider starts computing and cleared by getdone; getTodayWorks polls it
     * between sleeps.
     */
    private boolean waiting = false;
    /**
     * Every row inflates the same layout, so one view type suffices.
     */
    private final static int VIEW_TYPE_COUNT = 1;

    /**
     * Only keeps the context; no data is loaded until the host calls onDataSetChanged.
     */
    public WorksListRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
    }

    /**
     * Nothing is prepared here; the lists stay null until the first onDataSetChanged, and getCount
     * treats null lists as empty, so the widget shows no rows before that.
     */
    @Override
    public void onCreate() {
    }

    /**
     * Sums both list sizes, counting a null list as 0; for example 3 waiting and 4 doing items
     * give 7 rows.
     */
    @Override
    public int getCount() {
        int cancount = 0;
        if (mwaitworklist != null) {
            cancount += mwaitworklist.size();
        }
        if (mdoworklist != null) {
            cancount += mdoworklist.size();
        }

        return cancount;
    }

    /**
     * The row id is the position itself.
     */
    @Override
    public long getItemId(int cur_id) {
        return cur_id;
    }

    /**
     * Maps a flat position onto the two lists, waiting first. With 3 waiting and 4 doing items,
     * position 2 is waiting index 2, position 5 is doing index 2, and position 7 or higher yields
     * null.
     */
    private WorkList getWork(int position) {
        int wait_worklistSize = 0;
        if (mwaitworklist != null) {
            wait_worklistSize = mwaitworklist.size();
        }
        int do_worklistSize = 0;
        if (mdoworklist != null) {
            do_worklistSize = mdoworklist.size();
        }
        WorkList work = null;
        if (position < wait_worklistSize) {
            work = mwaitworklist.get(position);
        } else if (position < wait_worklistSize+do_worklistSize) {
            work = mdoworklist.get(position - wait_worklistSize);
        } else {
            return null;
        }
        return work;
    }

    /**
     * Returning null lets the widget host show its default loading view while rows are built.
     */
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    /**
     * Returns null when both lists are empty; otherwise resolves the item and builds its row,
     * which is also null for a position past the end.
     */
    @SuppressLint("NewApi")
    @Override
    public RemoteViews getViewAt(int position) {
        if (getCount() == 0) {
            return null;
        }
        WorkList work = getWork(position);
        return applyNewsView(work, position);
    }

    /**
     * Sets a size in sp equal to half the passed value with integer division, so 29 becomes 14.
     */
    @SuppressLint("NewApi")
    private void setRemoteViewsTextSize(RemoteViews rv, int res, int sp) {
        // setTextViewTextSize exists only from API 16, so on older platforms nothing happens and
        // the layout's own size stays.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            rv.setTextViewTextSize(res, TypedValue.COMPLEX_UNIT_SP, sp / 2);
        }
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public boolean hasStableIds() {
        // Tells the host that ids stay with their rows; the ids are the positions from getItemId.
        return true;
    }

    /**
     * Runs when the host asks for fresh data; the date strings and the current time are captured
     * first so every row built afterwards formats against the same moment, then getTodayWorks
     * blocks until the provider answers or times out.
     */
    @Override
    public void onDataSetChanged() {
        // 重新获取今日要做任务列表
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
        nowtime = BaseUtil.getnowdaytimestr();
        getTodayWorks();
    }

    /**
     * Starts the provider computation with this factory as the completion listener, then blocks
     * the calling thread. waiting is raised before the call, so a getdone that arrives during
     * cal_TodayWorks itself is not overwritten afterwards.
     */
    private void getTodayWorks() {
        waiting = true;
        TodayWorksProvider provider = TodayWorksProvider.get(mContext);
        provider.cal_TodayWorks(this);
        // 等待计算完成（getdone回调），最多约5秒
        SystemClock.sleep(1000);
        // The first second is always slept; each further one-second sleep happens only while
        // waiting is still set. A result that arrives after 2.3 s is noticed at the 3 s check, and
        // after the fifth second the lists are read whether or not the provider finished.
        if (waiting) {
            SystemClock.sleep(1000);
        }
        if (waiting) {
            SystemClock.sleep(1000);
        }
        if (waiting) {
            SystemClock.sleep(1000);
        }
        if (waiting) {
            SystemClock.sleep(1000);
        }

        // Takes every list, map, count table and the user id from the provider; these are what
        // getCount, getViewAt and the fillers read until the next refresh.
        mdoworklist = provider.get_dolist();
        mwaitworklist = provider.get_waitlist();
        waitreportlist = provider.get_waitreportlist();
        workMsgArray = provider.getWorkMsgArray();
        approveMsgArray = provider.getApproveMsgArray();
        reportMsgArray = provider.getReportMsgArray();
        multi_works_map = provider.getmulti_works_map();
        multi_sendingworks_map = provider.getmulti_sendingworks_map();
        myuid = provider.getMyuid();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Builds one row: returns null for a null item, otherwise inflates the shared row layout,
     * fills it according to the list the position belongs to, and attaches a click fill-in intent.
     * The filler's boolean says whether the row is an aggregated multi item and decides which
     * extras are added.
     */
    private RemoteViews applyNewsView(WorkList work, int position) {
        if (work == null) {
            return null;
        }
        // A new RemoteViews per call, so every setting a row needs has to be made here or in the
        // filler.
        final RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.layout_widget_works_list_item);

        int do_worklistSize = 0;
        if (mdoworklist != null) {
            do_worklistSize = mdoworklist.size();
        }
        int wait_worklistSize = 0;
        if (mwaitworklist != null) {
            wait_worklistSize = mwaitworklist.size();
        }
        boolean isMultiReport = false;
        boolean isMultiWork = false;
        // 根据列表位置信息填充控件

        views.setTextColor(R.id.workcontent, 0xff222222);
        // Dark text and a hidden strike-through line are the defaults; only the doing-list filler
        // shows delete_line, for a finished task, and the fillers recolor the text for read, done
        // or cancelled items.
        views.setViewVisibility(R.id.delete_line, View.GONE);
        // Waiting rows report multi when several reports are waiting; the other fillers report
        // multi for a task aggregated over child tasks.
        if (position < wait_worklistSize) {
            isMultiReport = setData_Wait(views, work);
        } else if (position < wait_worklistSize+do_worklistSize) {
            isMultiWork = setData_Do(views, work);
        } else {
            // Any position beyond the waiting and doing lists is filled by setData_Cc.
            isMultiWork = setData_Cc(views, work);
        }

        // The extras are merged into the click template set on the collection view, so the click
        // handler receives this row's id, local creation time, category and multi flags.
        Intent fillInIntent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("id", work.id);
        extras.putLong("work_creattime", work.local_create_time);
        extras.putString("category", work.category);
        extras.putBoolean("bmultiwork", isMultiWork);
        // Parent task id and content are sent only for aggregated multi tasks.
        if (isMultiWork) {
            extras.putInt("multi_task_id", work.multi_task_id);
            extras.putString("workcontent", work.content);
        }
        extras.putBoolean("bmultireport", isMultiReport);

        // Optional strings are added only when non-empty, so the receiver sees the key absent
        // rather than empty; team_id carries the item's do_uid.
        if (!TextUtils.isEmpty(work.workgroup_id)) {
            extras.putString("workgroup_id", work.workgroup_id);
        }
        if (!TextUtils.isEmpty(work.do_uid)) {
            extras.putString("team_id", work.do_uid);
        }

        if (!TextUtils.isEmpty(work.deal_time)) {
            extras.putString("deal_time", work.deal_time);
        }
        if (!TextUtils.isEmpty(work.period_summary_name)) {
            extras.putString("period_summary_name", work.period_summary_name);
        }
        fillInIntent.putExtras(extras);
        views.setOnClickFillInIntent(R.id.news_container, fillInIntent);

        return views;
    }

    /**
     * Fills a waiting-list row: picks the icon, a title prefixed to the poster's nickname and a
     * status label by category, and computes an unread count. It then hides every indicator
     * waiting rows never use and shows the creation time in wait_time. Returns true only for a
     * report row while more than one report is waiting.
     */
    private boolean setData_Wait(RemoteViews views, WorkList work) {
        boolean isMulti = false;
        int unread_cnt = 0;

        String post_nickname = work.post_nickname;

        // multi_acceptnum serves here as the status label text, such as 未审批 or 待接受, rather than a
        // count.
        views.setViewVisibility(R.id.multi_acceptnum, View.VISIBLE);
        views.setViewVisibility(R.id.toppost, View.GONE);

        // Categories by their titles: 6 approval, 7 report, 12 vote, 9 notice, 16 correction
        // request, and any other value is treated as a task.
        if ("6".equals(work.category)) {
            if (approveMsgArray != null) {
                // The key is (id << 32) + multi_task_id in long, as TodayWorksProvider builds the
                // keys it stores into approveMsgArray; otherwise the lookup misses.
                long id_type = ((long) work.id << 32) + work.multi_task_id;
                // Casting to long before the shift matters, since an int shifted by 32 in Java is
                // left unchanged. With id 3 and multi_task_id 5 the key is 3 × 2^32 + 5 =
                // 12884901893; a null result leaves unread_cnt at 0.
                Integer msgcount = approveMsgArray.get(id_type);
                if (msgcount != null) {
                    unread_cnt = msgcount;
                }
            }
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_approve);
            views.setTextViewText(R.id.workcontent, "新的审批 : " + post_nickname);
            views.setTextViewText(R.id.time, work.period_summary_name);
            views.setTextViewText(R.id.multi_acceptnum, "未审批");
        } else if ("7".equals(work.category)) {
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_report);

            views.setTextViewText(R.id.multi_acceptnum, "未阅");

            // With more than one waiting report the row stands for all of them: unread counts are
            // summed over the whole list, so report ids holding 2 and 0 give 2, and the row is
            // flagged multi for the click extras. With one report or none, only this report's own
            // count is read.
            if (waitreportlist != null && waitreportlist.size() > 1) {
                isMulti = true;
                if (reportMsgArray != null) {
                    for (WorkList item : waitreportlist) {
                        unread_cnt += reportMsgArray.get(item.id);
                    }
                }
            } else {
                if (reportMsgArray != null) {
                    unread_cnt = reportMsgArray.get(work.id);
                }
            }

            views.setTextViewText(R.id.workcontent, "新的汇报 : " + post_nickname);
            views.setTextViewText(R.id.time, work.period_summary_name);
        } else if ("12".equals(work.category)) {
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_vote_s);

            views.setTextViewText(R.id.workcontent, "新的投票 : " + post_nickname);
            // Votes and notices show their content as the secondary line instead of a period name.
            views.setTextViewText(R.id.time, work.content);
            views.setTextViewText(R.id.multi_acceptnum, "待投票");
        } else if ("9".equals(work.category)) {
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_gonggao_s);

            views.setTextViewText(R.id.workcontent, "新的公告 : " + post_nickname);
            views.setTextViewText(R.id.time, work.content);
            views.setTextViewText(R.id.multi_acceptnum, "未阅");
        } else if ("16".equals(work.category)) {
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_attendance);
            views.setTextViewText(R.id.workcontent, "纠正申请 : " + post_nickname);
            // Shows period_summary_val and deal_time separated by two spaces.
            views.setTextViewText(R.id.time, work.period_summary_val + "  " + work.deal_time);
            views.setTextViewText(R.id.multi_acceptnum, "待处理");
        } else {
            // Tasks read their count by id; a missing id yields 0.
            if (workMsgArray != null) {
                unread_cnt = workMsgArray.get(work.id);
            }
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_task);
            views.setTextViewText(R.id.workcontent, "新的任务 : " + post_nickname);
            views.setTextViewText(R.id.time, work.content);
            views.setTextViewText(R.id.multi_acceptnum, "待接受");
        }

        // Report rows badge the number of waiting reports rather than the summed unread count:
        // three waiting reports show 3, and an empty list hides the badge. Other categories badge
        // unread_cnt, hidden at zero, which stays 0 for votes, notices and correction requests
        // because their branches never set it.
        if ("7".equals(work.category)) {
            if (waitreportlist.size() == 0) {
                views.setViewVisibility(R.id.msg_bg, View.GONE);
                views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            } else {
                views.setViewVisibility(R.id.msg_bg, View.VISIBLE);
                views.setViewVisibility(R.id.unread_msg_number, View.VISIBLE);
                views.setTextViewText(R.id.unread_msg_number, String.valueOf(waitreportlist.size()));
            }
            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
        } else {
            if (unread_cnt == 0) {
                views.setViewVisibility(R.id.msg_bg, View.GONE);
                views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            } else {
                views.setViewVisibility(R.id.msg_bg, View.VISIBLE);
                views.setViewVisibility(R.id.unread_msg_number, View.VISIBLE);
                views.setTextViewText(R.id.unread_msg_number, String.valueOf(unread_cnt));
            }
            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
        }

        // Waiting rows never show these task indicators, so all are hidden whatever the category.
        views.setViewVisibility(R.id.multiimg, View.GONE);
        views.setViewVisibility(R.id.doname, View.GONE);
        views.setViewVisibility(R.id.alarmimg, View.GONE);
        views.setViewVisibility(R.id.repeatimg, View.GONE);
        views.setViewVisibility(R.id.task_status2, View.GONE);
        views.setViewVisibility(R.id.failimg, View.GONE);

        // Waiting rows show the creation time in wait_time, formatted by BaseUtil.TransTime
        // against the day strings captured at refresh; the other fillers hide wait_time.
        views.setTextViewText(R.id.wait_time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));
        views.setViewVisibility(R.id.wait_time, View.VISIBLE);
        return isMulti;
    }

    /**
     * Fills a doing-list row by category: notes 8, reports 7, approvals 6, okr 11, votes 12,
     * notices 9, attendance 17, crm schedule 18, and anything else as a task. Each branch sets its
     * icon, text, color and time and hides the indicators it does not use. Returns true only for a
     * task aggregated over child tasks that the logged-in user posted.
     */
    private boolean setData_Do(RemoteViews views, WorkList work) {
        boolean isMultiwork = false;
        if (work == null) {
            return isMultiwork;
        }

        int unread_cnt = 0;
        // Doing rows put their time in the time field, so wait_time is hidden.
        views.setViewVisibility(R.id.wait_time, View.GONE);

        // toppost appears for items with a positive top time.
        if (work.gettoptime() > 0) {
            views.setViewVisibility(R.id.toppost, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.toppost, View.GONE);
        }
        views.setViewVisibility(R.id.work_ignore, View.GONE);// 待处理类型，隐藏

        // A sendsuccess of "fail" shows the failure icon.
        if ("fail".equals(work.sendsuccess)) {
            views.setViewVisibility(R.id.failimg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.failimg, View.GONE);
        }
        // Note rows never show an unread badge.
        if ("8".equals(work.category)) { // 便签
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_note);
            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            // A non-empty second_line is shown as it is; otherwise the content is reduced to plain
            // text.
            if (work.second_line != null && !work.second_line.isEmpty()) {
                views.setTextViewText(R.id.workcontent, work.second_line);
            } else {
                // The lazy patterns remove each embedded image, audio or attachment tag only up to
                // its nearest end, so text between two tags survives.
                String re = work.content.replaceAll("<img src.*?/>", "");
                re = re.replaceAll("<audio src.*?</audio>", "");
                re = re.replaceAll("<attach src.*?</attach>", "");

                // Keeps only the first line when a newline sits after the first character and
                // before the last: "buy milk\ncall" becomes "buy milk", while "\nabc" and "abc\n"
                // are kept whole.
                int i = re.indexOf("\n");
                int len = re.length();
                len--;
                if (i > 0 && i < len) {
                    re = re.substring(0, i);
                }

                // If only spaces and newlines remain, a placeholder chosen by attachment_type is
                // shown: 1 image, 2 sound, 3 attachment; any other type sets no text.
                if (TextUtils.isEmpty(re.replace(" ", "").replace("\n", ""))) {
                    if (work.attachment_type == 1) {
                        views.setTextViewText(R.id.workcontent, "[图片]");
                    } else if (work.attachment_type == 2) {
                        views.setTextViewText(R.id.workcontent, "[声音]");
                    } else if (work.attachment_type == 3) {
                        views.setTextViewText(R.id.workcontent, "[附件]");
                    }
                } else {
                    views.setTextViewText(R.id.workcontent, re);
                }

            }

            // Notes show deal_time rather than create_time.
            views.setTextViewText(R.id.time, BaseUtil.TransTime(work.deal_time, todaystr, yestodaystr));

            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
            views.setViewVisibility(R.id.doname, View.GONE);
            views.setViewVisibility(R.id.multiimg, View.GONE);
            views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.GONE);
            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
        } else if ("7".equals(work.category)) {// 日报周报月报
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_report2);
            // Reports in the doing list use icon_report2 and grey text, in contrast to the waiting
            // list's icon_report.
            views.setTextColor(R.id.workcontent, 0xff999999);

            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            // Text is the poster's nickname, a colon, two spaces and the content.
            views.setTextViewText(R.id.workcontent, work.post_nickname + ":  " + work.content);
            views.setTextViewText(R.id.time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));

            // Unread report messages show only as a dot image here, not as a number.
            if (reportMsgArray != null) {
                unread_cnt = reportMsgArray.get(work.id);
            }
            if (unread_cnt == 0) {
                views.setViewVisibility(R.id.unread_msg_img, View.GONE);
            } else {
                views.setViewVisibility(R.id.unread_msg_img, View.VISIBLE);
            }

            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
            views.setViewVisibility(R.id.doname, View.GONE);
            views.setViewVisibility(R.id.multiimg, View.GONE);
            views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.GONE);
        } else if ("6".equals(work.category)) {// 审批
            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_approve2);
            views.setTextColor(R.id.workcontent, 0xff999999);

            views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.VISIBLE);
            // Status label comes from getApproveStatusString, which gives an empty string for
            // unknown statuses.
            views.setTextViewText(R.id.task_status2, getApproveStatusString(work));
            views.setTextColor(R.id.task_status2, 0xffc3c3c3);

            views.setTextViewText(R.id.workcontent, work.post_nickname + ":  " + work.period_summary_name);// 审批title
            views.setTextViewText(R.id.time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));

            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
            views.setViewVisibility(R.id.doname, View.GONE);
            views.setViewVisibility(R.id.multiimg, View.GONE);
        } else if ("11".equals(work.category)) {// okr
            // OKR status "9" switches to the finished icon and grey text; any other status keeps
            // the active icon and dark text.
            if ("9".equals(work.task_status)) {
                views.setImageViewResource(R.id.icon_type, R.drawable.okr_finish_img);
                views.setTextColor(R.id.workcontent, 0xff999999);
            } else {
                views.setImageViewResource(R.id.icon_type, R.drawable.okr_img);
                views.setTextColor(R.id.workcontent, 0xff222222);
            }
            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);

            views.setTextViewText(R.id.workcontent, work.content);
            views.setTextViewText(R.id.time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));

            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
            views.setViewVisibility(R.id.doname, View.GONE);
            views.setViewVisibility(R.id.multiimg, View.GONE);
            views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.GONE);

        } else if ("12".equals(work.category)) {// 投票
            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            String nickname = work.post_nickname;
            views.setTextViewText(R.id.workcontent, work.content);
            // The poster's name is shown only when someone else posted the vote; for the current
            // user's own votes doname is hidden.
            if (myuid.equals(work.post_uid)) {
                views.setViewVisibility(R.id.doname, View.GONE);
            } else {
                views.setTextViewText(R.id.doname, nickname);
                views.setViewVisibility(R.id.doname, View.VISIBLE);
            }
            // Vote status 0 shows the red 待投票 label in multi_acceptnum with the active icon; 1, 8
            // and 9 show a grey status text instead; any other value shows neither label. Every
            // status but 0 uses the inactive icon and grey text.
            String post_status = work.task_status;

            if ("0".equals(post_status)) {
                views.setTextViewText(R.id.multi_acceptnum, "待投票");
                views.setViewVisibility(R.id.multi_acceptnum, View.VISIBLE);
                views.setViewVisibility(R.id.task_status2, View.GONE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_vote_s);
                views.setTextColor(R.id.workcontent, 0xff222222);
            } else if ("1".equals(post_status)) {
                views.setTextViewText(R.id.task_status2, "已投票");
                views.setViewVisibility(R.id.task_status2, View.VISIBLE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_vote_n);
                views.setTextColor(R.id.workcontent, 0xff999999);
            } else if ("8".equals(post_status)) {
                views.setTextViewText(R.id.task_status2, "已截止");
                views.setViewVisibility(R.id.task_status2, View.VISIBLE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_vote_n);
                views.setTextColor(R.id.workcontent, 0xff999999);
            } else if ("9".equals(post_status)) {
                views.setTextViewText(R.id.task_status2, "已完成");
                views.setViewVisibility(R.id.task_status2, View.VISIBLE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_vote_n);
                views.setTextColor(R.id.workcontent, 0xff999999);
            } else {
                views.setViewVisibility(R.id.task_status2, View.GONE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_vote_n);
                views.setTextColor(R.id.workcontent, 0xff999999);
            }
            // These colors are set after the branch so they apply whichever status was chosen.
            views.setTextColor(R.id.task_status2, 0xffbbbbbb);
            views.setTextColor(R.id.multi_acceptnum, 0xffff6b6b);

            views.setTextViewText(R.id.time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));
            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
            views.setViewVisibility(R.id.multiimg, View.GONE);
        } else if ("9".equals(work.category)) {// 公告
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_gonggao_n);
            views.setTextColor(R.id.workcontent, 0xff999999);

            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);

            String nickname = work.post_nickname;
            views.setTextViewText(R.id.workcontent, work.content);
            // Notices in the doing list always carry the grey 已阅 label.
            views.setTextViewText(R.id.task_status2, "已阅");
            views.setTextColor(R.id.task_status2, 0xffbbbbbb);
            if (myuid.equals(work.post_uid)) {
                views.setViewVisibility(R.id.doname, View.GONE);
            } else {
                views.setTextViewText(R.id.doname, nickname);
                views.setViewVisibility(R.id.doname, View.VISIBLE);
            }

            views.setTextViewText(R.id.time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));
            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
            views.setViewVisibility(R.id.doname, View.VISIBLE);
            views.setViewVisibility(R.id.multiimg, View.GONE);
            views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.VISIBLE);
        } else if ("17".equals(work.category)) {// 考勤
            views.setImageViewResource(R.id.icon_type, R.drawable.icon_attendance);
            views.setTextColor(R.id.workcontent, 0xff222222);
            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            // Attendance rows show period_schedule_val as the title and content as the time text.
            views.setTextViewText(R.id.workcontent, work.period_schedule_val);
            views.setTextViewText(R.id.time, work.content);
            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
            views.setViewVisibility(R.id.doname, View.GONE);
            views.setViewVisibility(R.id.multiimg, View.GONE);
            views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.GONE);
        } else if ("18".equals(work.category)) {// crm日程提醒
            // The "customer_manager" kind shows period_summary_val with period_schedule_val as its
            // time text; any other kind builds a sentence from the span TransTimeCrm returns.
            if (work.period_summary_name.equals("customer_manager")) {

                views.setImageViewResource(R.id.icon_type, R.drawable.crm_index_schedule);
                views.setViewVisibility(R.id.msg_bg, View.GONE);
                views.setViewVisibility(R.id.unread_msg_number, View.GONE);
                views.setTextViewText(R.id.workcontent, work.period_summary_val);
                views.setTextColor(R.id.workcontent, 0xff222222);

                views.setTextViewText(R.id.time, work.period_schedule_val);
                views.setTextColor(R.id.time, 0xff8a8a8a);

                views.setTextColor(R.id.wait_time, 0xff8a8a8a);
                views.setViewVisibility(R.id.wait_time, View.GONE);
                views.setViewVisibility(R.id.unread_msg_img, View.GONE);
                views.setViewVisibility(R.id.alarmimg, View.GONE);
                views.setViewVisibility(R.id.repeatimg, View.GONE);
                views.setViewVisibility(R.id.doname, View.GONE);
                views.setViewVisibility(R.id.multiimg, View.GONE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
                views.setTextViewText(R.id.task_status2, "未阅");
                views.setTextColor(R.id.task_status2, 0xffef5355);
                views.setViewVisibility(R.id.task_status2, View.GONE);

            } else {
                String time = BaseUtil.TransTimeCrm(work.create_time, todaystr, yestodaystr);
                String content = "";
                // When the formatted span contains "0000", a string resource replaces the
                // sentence; otherwise the span is inserted at the start of the follow-up sentence.
                if (time.contains("0000")) {
                    // 显示今日暂无安排
                    content = mContext.getResources().getString(R.string.customer_followup_none_caldar);
                } else {
                    content = String.format("%s内,您有新的客户跟进", time);
                }
                views.setImageViewResource(R.id.icon_type, R.drawable.crm_index_schedule);
                views.setViewVisibility(R.id.msg_bg, View.GONE);
                views.setViewVisibility(R.id.unread_msg_number, View.GONE);
                views.setTextViewText(R.id.workcontent, work.period_summary_val);
                views.setTextColor(R.id.workcontent, 0xff222222);

                views.setTextViewText(R.id.time, content);
                views.setTextColor(R.id.time, 0xff8a8a8a);

                views.setTextViewText(R.id.wait_time, content);
                views.setTextColor(R.id.wait_time, 0xffc3c3c3);

                views.setViewVisibility(R.id.wait_time, View.GONE);
                views.setViewVisibility(R.id.unread_msg_img, View.GONE);
                views.setViewVisibility(R.id.alarmimg, View.GONE);
                views.setViewVisibility(R.id.repeatimg, View.GONE);
                views.setViewVisibility(R.id.doname, View.GONE);
                views.setViewVisibility(R.id.multiimg, View.GONE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
                views.setTextViewText(R.id.task_status2, "已阅");
                views.setTextColor(R.id.task_status2, 0xffc3c3c3);
                views.setViewVisibility(R.id.task_status2, View.GONE);
            }
        } else {// 任务
            // Task rows start from this task's own unread count, then decide whether the row
            // stands for a multi-person task.
            boolean isFinish = false;
            boolean isCancel = false;
            if (workMsgArray != null) {
                unread_cnt = workMsgArray.get(work.id);
            }

            // Task rows show create_time as their time text.
            views.setTextViewText(R.id.time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));

            int multiindex = -1;
            int multi_task_id = work.multi_task_id;

            // Positive ids look up children by multi_task_id; other ids look up the sending map by
            // local_create_time. indexOfKey returns a negative index when the key is absent, so a
            // missing map or key leaves the row single.
            if (work.id > 0) {
                if (multi_works_map != null) {
                    multiindex = multi_works_map.indexOfKey(multi_task_id);
                }
            } else {
                if (multi_sendingworks_map != null) {
                    long multi_work_local_create_time = work.local_create_time;
                    multiindex = multi_sendingworks_map.indexOfKey(multi_work_local_create_time);
                }
            }
            isMultiwork = (multiindex >= 0);

            // A found entry makes the row multi only when the current user posted it: the mobile
            // stored under "automaticlogin" selects the user record, whose id must equal post_uid.
            // Otherwise the row is drawn as a single task.
            if (isMultiwork) {
                isMultiwork = false;
                String mobile = Prefs.getString(mContext, "automaticlogin");
                User user = UserDBClient.get(mContext).selectByMobile(mobile);
                if (user != null) {
                    if (work.post_uid != null && work.post_uid.equals(user.getId())) {
                        isMultiwork = true;
                    }
                }
            }
            if (isMultiwork) {

                // For a multi row the badge counts unread messages across all children instead of
                // this task's own count.
                unread_cnt = 0;
                views.setViewVisibility(R.id.multiimg, View.VISIBLE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                ArrayList<WorkList> children = null;
                int canceledworkcount = 0;
                int closedworkcount = 0;
                int worknum = 0;
                if (work.id > 0) {
                    children = multi_works_map.get(multi_task_id);
                } else {
                    long multi_work_local_create_time = work.local_create_time;
                    children = multi_sendingworks_map.get(multi_work_local_create_time);
                }

                // 每次重新布局多任务（比如回复，或者被取消了），确定取消与完成的任务数
                worknum = children.size();
                // Status 9 counts as closed and 3 as cancelled. With children 9, 3, 9: closed 2,
                // cancelled 1, so isFinish is true because 2 + 1 equals 3 and isCancel is false;
                // with all three cancelled both flags are true and the finished style below wins.
                int on_to_nine = 0;
                for (WorkList item : children) {
                    if (item.task_status.equals("1")) {// 1已接受
                        on_to_nine++;
                    } else if (item.task_status.equals("9")) {// 9已完成
                        on_to_nine++;
                        closedworkcount++;
                    } else if (item.task_status.equals("3")) {// 取消
                        canceledworkcount++;
                    }
                    // A child missing from workMsgArray adds 0.
                    unread_cnt += workMsgArray.get(item.id);
                }

                isFinish = ((closedworkcount + canceledworkcount) == worknum);
                isCancel = canceledworkcount == worknum;

            } else {
                views.setViewVisibility(R.id.multiimg, View.GONE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                // A single task is finished on status 9 and cancelled on status 3.
                String delte_status = work.task_status;
                if ("9".equals(delte_status)) {
                    isFinish = true;
                } else if ("3".equals(delte_status)) {
                    isCancel = true;
                }
            }

            // 内容显示第一行
            String work_content = work.content;
            // Same first-line rule as for notes: the cut happens only for a newline after index 0
            // and before the last character.
            int i = work_content.indexOf("\n");
            int len = work_content.length();
            len--;
            if (i > 0 && i < len) {
                work_content = work_content.substring(0, i);
            }
            views.setTextViewText(R.id.workcontent, work_content);
            // Tasks show no poster name, and task_status2 is cleared before the deadline check
            // decides it.
            views.setViewVisibility(R.id.doname, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.GONE);

            // 删除线
            if (isFinish) {
                // Finished tasks get grey text, the strike line and icon_task2; cancelled ones get
                // grey text and icon_task2 without the line.
                views.setTextColor(R.id.workcontent, 0xff999999);
                views.setViewVisibility(R.id.delete_line, View.VISIBLE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_task2);
            } else if (isCancel) {
                views.setTextColor(R.id.workcontent, 0xff999999);
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_task2);
            } else {
                views.setTextColor(R.id.workcontent, 0xff222222);
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_task);
            }

            // 是否逾期
            String endtime = work.end_time;
            // No deadline label for finished tasks or an end_time that is empty or starts with
            // "0". Otherwise the string comparison marks the task overdue once now reaches
            // end_time, which orders dates correctly when both strings use the same zero-padded
            // layout.
            if (isFinish) {
                views.setViewVisibility(R.id.task_status2, View.GONE);
            } else if (!TextUtils.isEmpty(endtime) && !endtime.startsWith("0")) {
                if (nowtime.compareTo(endtime) >= 0) {
                    views.setViewVisibility(R.id.task_status2, View.VISIBLE);
                    views.setTextViewText(R.id.task_status2, "已逾期");
                    views.setTextColor(R.id.task_status2, 0xffff6b6b);// red
                } else {
                    if (dateFormat == null) {
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }
                    try {
                        // Not yet overdue: end_time is parsed as yyyy-MM-dd HH:mm:ss and 将到期 is
                        // shown if less than 86,400,000 ms, that is 24 hours, remain; 5 hours left
                        // is 18,000,000 ms and gets the label. An unparsable end_time hides it.
                        long l = dateFormat.parse(endtime).getTime() - System.currentTimeMillis();
                        if (l < 86400000) {
                            views.setViewVisibility(R.id.task_status2, View.VISIBLE);
                            views.setTextViewText(R.id.task_status2, "将到期");
                            views.setTextColor(R.id.task_status2, 0xffffab08);// yellow
                        } else {
                            views.setViewVisibility(R.id.task_status2, View.GONE);
                        }
                    } catch (ParseException e) {
                        views.setViewVisibility(R.id.task_status2, View.GONE);
                    }
                }
            } else {
                views.setViewVisibility(R.id.task_status2, View.GONE);
            }

            // 消息数
            if (unread_cnt == 0) {
                views.setViewVisibility(R.id.msg_bg, View.GONE);
                views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            } else {
                views.setViewVisibility(R.id.msg_bg, View.VISIBLE);
                views.setViewVisibility(R.id.unread_msg_number, View.VISIBLE);
                views.setTextViewText(R.id.unread_msg_number, String.valueOf(unread_cnt));
            }

            // 是否重复
            String repeat_name = work.repeat_name;
            // No repeat icon when repeat_name is empty or 不重复. Otherwise repeat_list_yu appears
            // once now is past a set repeat_end_time, and repeat_list_n when that end has not
            // passed or is unset, meaning empty or starting with "0".
            if (TextUtils.isEmpty(repeat_name) || "不重复".equals(repeat_name)) {
                views.setViewVisibility(R.id.repeatimg, View.GONE);
            } else {
                String repeatendtime = work.repeat_end_time;
                // nowtime is refilled here if empty so the comparisons below have a value.
                if (TextUtils.isEmpty(nowtime)) {
                    nowtime = BaseUtil.getnowdaytimestr();
                }

                if (!TextUtils.isEmpty(repeatendtime) && !repeatendtime.startsWith("0")) {
                    if (nowtime.compareTo(repeatendtime) > 0) {
                        views.setViewVisibility(R.id.repeatimg, View.VISIBLE);
                        views.setImageViewResource(R.id.repeatimg, R.drawable.repeat_list_yu);
                    } else {
                        views.setViewVisibility(R.id.repeatimg, View.VISIBLE);
                        views.setImageViewResource(R.id.repeatimg, R.drawable.repeat_list_n);
                    }
                } else {
                    views.setViewVisibility(R.id.repeatimg, View.VISIBLE);
                    views.setImageViewResource(R.id.repeatimg, R.drawable.repeat_list_n);
                }
            }

            // 是否有提醒
            String remind_time = work.remind_time;
            // The alarm icon is hidden without a remind_time. Past the remind time, the preference
            // named "alarm_status_" plus the id, for example alarm_status_42, must equal 1 to show
            // alarm_list_yu; otherwise alarm_list_n is shown.
            if (TextUtils.isEmpty(remind_time) || remind_time.startsWith("0")) {
                views.setViewVisibility(R.id.alarmimg, View.GONE);
            } else {
                boolean find = false;
                if (TextUtils.isEmpty(nowtime)) {
                    nowtime = BaseUtil.getnowdaytimestr();
                }
                if (nowtime.compareTo(remind_time) > 0) {
                    String id = "alarm_status_" + work.id;
                    int state = Prefs.getInt(mContext, id);
                    if (state == 1) {
                        find = true;
                    }
                }
                if (find) {
                    views.setViewVisibility(R.id.alarmimg, View.VISIBLE);
                    views.setImageViewResource(R.id.alarmimg, R.drawable.alarm_list_yu);
                } else {
                    views.setViewVisibility(R.id.alarmimg, View.VISIBLE);
                    views.setImageViewResource(R.id.alarmimg, R.drawable.alarm_list_n);
                }
            }

            views.setViewVisibility(R.id.unread_msg_img, View.GONE);

        }
        return isMultiwork;
    }

    /**
     * Fills a row that describes whom an item goes to. Approvals show whose approval is needed and
     * the status, reports show whom they went to and how many have not read, and notes set nothing
     * of their own. Tasks show recipients or the poster with deadline state. A shared tail then
     * sets the ignore marker, the creation time and the unread badge; returns true for a task
     * aggregated over child tasks.
     */
    private boolean setData_Cc(RemoteViews views, WorkList work) {
        boolean isMultiwork = false;
        if (work == null) {
            return isMultiwork;
        }

        int unread_cnt = 0;
        boolean ignore = false;
        views.setViewVisibility(R.id.wait_time, View.GONE);
        views.setViewVisibility(R.id.toppost, View.GONE);

        if ("fail".equals(work.sendsuccess)) {
            views.setViewVisibility(R.id.failimg, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.failimg, View.GONE);
        }
        if ("6".equals(work.category)) { // 审批
            if (approveMsgArray != null) {
                // Same key as in the waiting list: (id << 32) + multi_task_id in long.
                long id_type = ((long) work.id << 32) + work.multi_task_id;
                Integer msgcount = approveMsgArray.get(id_type);
                if (msgcount != null) {
                    unread_cnt = msgcount;
                }
            }

            views.setViewVisibility(R.id.multiimg, View.GONE);
            // An approval counts as unread when its status is 0 or it has unread messages; unread
            // rows use the bright icon and dark text.
            boolean isUnread = "0".equals(work.task_status) || unread_cnt > 0;
            if (isUnread) {
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_approve);
                views.setTextColor(R.id.workcontent, 0xff222222);
            } else {
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_approve2);
                views.setTextColor(R.id.workcontent, 0xff999999);
            }

            views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
            views.setViewVisibility(R.id.task_status2, View.VISIBLE);
            views.setTextViewText(R.id.task_status2, getApproveStatusString(work));
            views.setTextColor(R.id.task_status2, 0xffc3c3c3);

            String nickname = work.do_nickname;
            String content;
            // More than one handler adds 等 after the handler's nickname.
            if (work.multi_do_user_num > 1) {
                content = "需要" + nickname + "等审批";
            } else {
                content = "需要" + nickname + "审批";
            }
            views.setTextViewText(R.id.workcontent, content);
            views.setViewVisibility(R.id.doname, View.GONE);

            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
        } else if ("7".equals(work.category)) {// 日报周报月报
            if (reportMsgArray != null) {
                unread_cnt = reportMsgArray.get(work.id);
            }

            views.setViewVisibility(R.id.multiimg, View.GONE);
            int worknum = work.multi_do_user_num;
            // Recipients who have not read are multi_do_user_num minus multi_finish_num: 5 and 3
            // give 未阅2人, 1 and 0 give 未阅, equal numbers give 已阅 or 全部已阅, and a negative result
            // shows neither label.
            int unreportnum = worknum - work.multi_finish_num;
            if (unreportnum > 0) {
                if (worknum > 1) {
                    views.setTextViewText(R.id.multi_acceptnum, "未阅" + unreportnum + "人");
                } else {
                    views.setTextViewText(R.id.multi_acceptnum, "未阅");
                }
                views.setViewVisibility(R.id.multi_acceptnum, View.VISIBLE);
                views.setViewVisibility(R.id.task_status2, View.GONE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_report);
                views.setTextColor(R.id.workcontent, 0xff222222);
            } else if (unreportnum == 0) {
                if (worknum > 1) {
                    views.setTextViewText(R.id.task_status2, "全部已阅");
                } else {
                    views.setTextViewText(R.id.task_status2, "已阅");
                }
                views.setTextColor(R.id.task_status2, 0xffbbbbbb);

                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
                views.setViewVisibility(R.id.task_status2, View.VISIBLE);

                views.setImageViewResource(R.id.icon_type, R.drawable.icon_report2);
                views.setTextColor(R.id.workcontent, 0xff999999);
            } else {
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);
                views.setViewVisibility(R.id.task_status2, View.GONE);

                views.setTextColor(R.id.workcontent, 0xff999999);
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_report2);
            }

            String nickname = work.do_nickname;
            String content;
            if (work.multi_do_user_num > 1) {
                content = "汇报给" + nickname + "等";
            } else {
                content = "汇报给" + nickname;
            }
            views.setTextViewText(R.id.workcontent, content);
            views.setViewVisibility(R.id.doname, View.GONE);

            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);

        } else if ("8".equals(work.category)) { // 便签
        } else {// 任务
            // Notes never reach this branch; their empty branch above leaves only the shared tail
            // to fill them.
            boolean isFinish = false;
            boolean is_sendbyme = false;
            boolean isCancel = false;
            if (workMsgArray != null) {
                unread_cnt = workMsgArray.get(work.id);
            }

            int multiindex = -1;
            int multi_task_id = work.multi_task_id;
            if (work.id > 0) {
                if (multi_works_map != null) {
                    multiindex = multi_works_map.indexOfKey(multi_task_id);
                }
            } else {
                if (multi_sendingworks_map != null) {
                    long multi_work_local_create_time = work.local_create_time;
                    multiindex = multi_sendingworks_map.indexOfKey(multi_work_local_create_time);
                }
            }
            // Unlike the doing list, a found child entry makes the row multi whoever posted it.
            isMultiwork = (multiindex >= 0);

            if (isMultiwork) {
                unread_cnt = 0;
                views.setViewVisibility(R.id.multiimg, View.VISIBLE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                ArrayList<WorkList> children = null;
                int canceledworkcount = 0;
                int closedworkcount = 0;
                int worknum = 0;
                if (work.id > 0) {
                    children = multi_works_map.get(multi_task_id);
                } else {
                    long multi_work_local_create_time = work.local_create_time;
                    children = multi_sendingworks_map.get(multi_work_local_create_time);
                }

                // 每次重新布局多任务（比如回复，或者被取消了），确定取消与完成的任务数
                worknum = children.size();
                int on_to_nine = 0;
                for (WorkList item : children) {
                    if (item.task_status.equals("1")) {// 1已接受
                        on_to_nine++;
                    } else if (item.task_status.equals("9")) {// 9已完成
                        on_to_nine++;
                        closedworkcount++;
                    } else if (item.task_status.equals("3")) {// 取消
                        canceledworkcount++;
                    }
                    unread_cnt += workMsgArray.get(item.id);
                }

                // Here finished means every child has status 9: children 9, 3, 9 set neither flag,
                // all 9 sets isFinish and all 3 sets isCancel.
                isCancel = canceledworkcount == worknum;
                isFinish = closedworkcount == worknum;
            } else {
                views.setViewVisibility(R.id.multiimg, View.GONE);
                views.setViewVisibility(R.id.multi_acceptnum, View.GONE);

                String delte_status = work.task_status;
                // The two checks run separately, though one status can set only one flag.
                if ("9".equals(delte_status)) {
                    isFinish = true;
                }
                if ("3".equals(delte_status)) {
                    isCancel = true;
                }
            }

            // Items the user posted show 安排给 with the recipient, or for multi tasks the first
            // child's nickname plus 等; others show the content's first line, the poster's name and
            // the ignore marker when is_ignore is "1".
            is_sendbyme = work.post_uid.equals(myuid);
            if (is_sendbyme) {
                String content;
                if (isMultiwork) {
                    ArrayList<WorkList> children;
                    if (work.id > 0) {
                        children = multi_works_map.get(multi_task_id);
                    } else {
                        long multi_local_createtime = work.local_create_time;
                        children = multi_sendingworks_map.get(multi_local_createtime);
                    }
                    // The first child's nickname stands for all recipients.
                    content = children.get(0).do_nickname + "等";
                    views.setTextViewText(R.id.workcontent, "安排给" + content);
                } else {
                    views.setTextViewText(R.id.workcontent, "安排给" + work.do_nickname);
                }
                views.setViewVisibility(R.id.doname, View.GONE);
            } else {
                // 内容显示第一行
                String work_content = work.content;
                int i = work_content.indexOf("\n");
                int len = work_content.length();
                len--;
                if (i > 0 && i < len) {
                    work_content = work_content.substring(0, i);
                }
                views.setTextViewText(R.id.workcontent, work_content);

                String nickname = work.post_nickname;
                views.setTextViewText(R.id.doname, nickname);
                views.setViewVisibility(R.id.doname, View.VISIBLE);

                ignore = "1".equals(work.is_ignore);
            }

            String is_proper_cc = work.period_summary_val;
            boolean isShowProper = !"0".equals(is_proper_cc);
            // Same coloring as the doing list, but finished tasks get no strike line here.
            if (isFinish) {
                views.setTextColor(R.id.workcontent, 0xff999999);
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_task2);
            } else if (isCancel) {
                views.setTextColor(R.id.workcontent, 0xff999999);
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_task2);
            } else {
                views.setTextColor(R.id.workcontent, 0xff222222);
                views.setImageViewResource(R.id.icon_type, R.drawable.icon_task);
            }

            // 是否逾期
            String endtime = work.end_time;
            // Deadline labels follow the doing-list rules: overdue once now reaches end_time, 将到期
            // under 24 hours, hidden when finished, unset or unparsable.
            if (isFinish) {
                views.setViewVisibility(R.id.task_status2, View.GONE);
            } else if (!TextUtils.isEmpty(endtime) && !endtime.startsWith("0")) {
                if (nowtime.compareTo(endtime) >= 0) {
                    views.setViewVisibility(R.id.task_status2, View.VISIBLE);
                    views.setTextViewText(R.id.task_status2, "已逾期");
                    views.setTextColor(R.id.task_status2, 0xffff6b6b);// red
                } else {
                    if (dateFormat == null) {
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    }
                    try {
                        long l = dateFormat.parse(endtime).getTime() - System.currentTimeMillis();
                        if (l < 86400000) {
                            views.setViewVisibility(R.id.task_status2, View.VISIBLE);
                            views.setTextViewText(R.id.task_status2, "将到期");
                            views.setTextColor(R.id.task_status2, 0xffffab08);// yellow
                        } else {
                            views.setViewVisibility(R.id.task_status2, View.GONE);
                        }
                    } catch (ParseException e) {
                        views.setViewVisibility(R.id.task_status2, View.GONE);
                    }
                }
            } else {
                views.setViewVisibility(R.id.task_status2, View.GONE);
            }

            views.setViewVisibility(R.id.alarmimg, View.GONE);
            views.setViewVisibility(R.id.repeatimg, View.GONE);
        }

        // ignore stays false except for tasks posted by someone else with is_ignore "1".
        if (ignore) {
            views.setViewVisibility(R.id.work_ignore, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.work_ignore, View.GONE);
        }

        // A null create_time is written back into the item as an empty string before it is
        // formatted into the time text.
        if (TextUtils.isEmpty(work.create_time)) {
            work.create_time = "";
        }
        views.setTextViewText(R.id.time, BaseUtil.TransTime(work.create_time, todaystr, yestodaystr));

        // 消息数，未阅图标
        if ("7".equals(work.category)) {
            // Reports show only the unread dot image; all other categories show a numeric badge
            // that is hidden at zero.
            if (unread_cnt == 0) {
                views.setViewVisibility(R.id.unread_msg_img, View.GONE);
            } else {
                views.setViewVisibility(R.id.unread_msg_img, View.VISIBLE);
            }
            views.setViewVisibility(R.id.msg_bg, View.GONE);
            views.setViewVisibility(R.id.unread_msg_number, View.GONE);
        } else {
            if (unread_cnt == 0) {
                views.setViewVisibility(R.id.msg_bg, View.GONE);
                views.setViewVisibility(R.id.unread_msg_number, View.GONE);
            } else {
                views.setViewVisibility(R.id.msg_bg, View.VISIBLE);
                views.setViewVisibility(R.id.unread_msg_number, View.VISIBLE);
                views.setTextViewText(R.id.unread_msg_number, String.valueOf(unread_cnt));
            }
            views.setViewVisibility(R.id.unread_msg_img, View.GONE);
        }

        return isMultiwork;
    }

    /**
     * Maps approval task_status to a label: -1 未审批, 0 等待审批, 1 已批准, 2 已驳回, 3 and 5 已撤销, 4 已转呈. Any
     * other value, null included, gives an empty string, since equals is called on the literal.
     */
    private String getApproveStatusString(WorkList work) {
        if ("-1".equals(work.task_status))
            return "未审批";
        else if ("0".equals(work.task_status))
            return "等待审批";
        else if ("1".equals(work.task_status))
            return "已批准";
        else if ("2".equals(work.task_status))
            return "已驳回";
        else if ("3".equals(work.task_status))
            return "已撤销";
        else if ("4".equals(work.task_status))
            return "已转呈";
        else if ("5".equals(work.task_status))
            return "已撤销";
        else
            return "";
    }

    /**
     * Completion callback from the provider: clearing the flag ends the wait in getTodayWorks at
     * its next one-second check.
     */
    @Override
    public void getdone() {
        waiting = false;
    }
}

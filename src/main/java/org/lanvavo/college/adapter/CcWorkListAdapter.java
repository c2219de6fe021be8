package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.activity.GuanListActivity;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.XtomAdapter;

public class CcWorkListAdapter extends XtomAdapter {

    private List<WorkList> workinfos;
    private String nowtime;
    private String myuid;

    private View.OnLongClickListener longlistener;//长按事件
    private View.OnLongClickListener longlistener_multi;//长按事件 多人工作
    private View.OnLongClickListener longlistener_multi_cc;//长按事件 多人工作(抄送)

    /**
     * 多人工作按multi_task_id分组的MAP
     */
    private SparseArray<ArrayList<WorkList>> multi_works_map;
    /**
     * 多人工作临时按本地创建时间分组的MAP
     */
    private LongSparseArray<ArrayList<WorkList>> multi_sending_ccworks_map;

    /**
     * 工作未读信息数量列表
     */
    private SparseIntArray workMsgArray;

    /**
     * 当前日期
     */
    private String todaystr;
    private String yestodaystr;
    private ArrayList<NoteName> note_names;
    private int First_item_index = 0;

    /**
     * 汇报未读信息数量列表
     */
    private SparseIntArray reportMsgArray;

    /**
     * 审批未读信息数量列表
     */
    private LongSparseArray<Integer> approveMsgArray;

    private SimpleDateFormat dateFormat;
    private DisplayImageOptions options;
    private boolean devide_send = false;
    private int send_num = 0;

    private final static class ViewHolder {
        ImageView alarmimg, repeatimg; // 响铃, 重复设置 提醒图标
        TextView workcontent, secondcontent, time, wran_txt, unread_msg_number, moreguantxt, doname, multi_acceptnum, task_status2;
        ImageView workimg, multiimg, work_ignore, icon_type, unread_msg_img, failimg;
        View topline, bottomview, guantoplay, work_lay, msg_bg;
    }


    public CcWorkListAdapter(Context context,
                             List<WorkList> list, View.OnLongClickListener longlistener,
                             boolean is_manager, boolean devide, String current_uid) {
        super(context);
        this.longlistener = longlistener;

        devide_send = devide;
        myuid = current_uid;

        workinfos = new ArrayList<>();

        setListData(list);
        First_item_index = 0;
        nowtime = BaseUtil.getnowdaytimestr();

        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }


    public void setnote_names(ArrayList<NoteName> note_arrlist) {
        note_names = note_arrlist;
    }


    public void setmsgnumarray(SparseIntArray array) {
        this.workMsgArray = array;
    }

    public void setapprovemsgnumarray(LongSparseArray<Integer> approve_array) {
        this.approveMsgArray = approve_array;
    }

    public void setreportmsgnumarray(SparseIntArray array) {
        this.reportMsgArray = array;
    }

    /**
     * 设置多人工作的长按事件
     */
    public void setlonglistener_multi(View.OnLongClickListener longCreateContextMenuListener, View.OnLongClickListener longClickListener2) {
        longlistener_multi = longCreateContextMenuListener;
        longlistener_multi_cc = longClickListener2;
    }

    public void setListData(List<WorkList> works) {
        int length = works != null ? works.size() : 0;
        workinfos.clear();
        if (multi_works_map != null) {
            multi_works_map.clear();
        }
        if (multi_sending_ccworks_map != null) {
            multi_sending_ccworks_map.clear();
        }

        if (length > 0) {
            ArrayList<WorkList> mylist;
            for (WorkList new_work : works) {

                if (new_work.id < 0) {
                    if (new_work.multi_do_user_num == 1) {
                        workinfos.add(new_work);
                        continue;
                    }
                    //多人工作在本地临时按创建时间分组
                    if (multi_sending_ccworks_map == null) {
                        multi_sending_ccworks_map = new LongSparseArray<>(3);
                    }
                    mylist = multi_sending_ccworks_map.get(new_work.local_create_time);
                    if (mylist == null) {
                        mylist = new ArrayList<>();
                        mylist.add(new_work);
                        multi_sending_ccworks_map.put(new_work.local_create_time, mylist);
                        workinfos.add(new_work);
                    } else {
                        mylist.add(new_work);
                    }

                } else {
                    //常规工作list仅包含单人工作和多人工作发起的首条工作信息
                    //多人工作在本地按 task_id 分组
                    if ("2".equals(new_work.category) && new_work.multi_do_user_num > 1) {
                        if (multi_works_map == null) {
                            multi_works_map = new SparseArray<>(3);
                        }
                        mylist = multi_works_map.get(new_work.multi_task_id);
                        if (mylist == null) {
                            mylist = new ArrayList<>();
                            mylist.add(new_work);
                            multi_works_map.put(new_work.multi_task_id, mylist);

                            boolean is_exist = false;
                            for (WorkList local_work : workinfos) {
                                if (local_work.multi_task_id == new_work.multi_task_id) {
                                    is_exist = true;
                                    break;
                                }
                            }
                            if (!is_exist) {
                                workinfos.add(new_work);
                            }

                        } else {
                            mylist.add(new_work);
                        }
                    } else {
                        if (new_work.multi_task_id == 0) {
                            int test_id = new_work.id;
                        }
                        if (multi_works_map == null) {
                            workinfos.add(new_work);
                        } else {
                            mylist = multi_works_map.get(new_work.multi_task_id);
                            if (mylist == null) {
                                workinfos.add(new_work);
                            } else {
                                mylist.add(new_work);
                            }
                        }
                    }
                }
            }

            if (multi_works_map != null && multi_works_map.size() > 0) {
                int key;
                for (int i = multi_works_map.size() - 1; i >= 0; i--) {
                    key = multi_works_map.keyAt(i);
                    mylist = multi_works_map.get(key);
                    if (mylist != null && mylist.size() == 1) {
                        multi_works_map.removeAt(i);
                    }
                }
            }
        }

        if (devide_send) {
            send_num = 0;
            for (WorkList w : workinfos) {
                if (w.post_uid.equals(myuid)) {
                    send_num++;
                } else {
                    break;
                }
            }
        }
        nowtime = BaseUtil.getnowdaytimestr();
        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
    }

    @Override
    public int getCount() {
        return workinfos == null ? 0 : workinfos.size();
    }

    /**
     * 审批：period_summary_val为3时显示两行，否则三行<br/>
     * 其余：我发出的、有第二行内容或有图片的显示三行，否则两行
     */
    @Override
    public int getItemViewType(int position) {

        position = position - First_item_index;

        int v_type = -1;
        WorkList myinfo = workinfos.get(position);

        if ("6".equals(myinfo.category)) {
            if ("3".equals(myinfo.period_summary_val)) {
                v_type = VIEWTYPE_DO_WORK_TWO;
            } else {
                v_type = VIEWTYPE_DO_WORK_THREE;
            }
        } else {
            boolean isSent = myinfo.post_uid.equals(myuid);
            boolean isContent = isNull(myinfo.second_line);
            boolean isImg = myinfo.attachment_type == 1 && !isNull(myinfo.attachment_url);
            v_type = isSent || !isContent || isImg ? VIEWTYPE_DO_WORK_THREE : VIEWTYPE_DO_WORK_TWO;
        }
        return v_type;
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
    public View getView(final int position, View convertview, ViewGroup parent) {
        final int viewtype = getItemViewType(position);
        if (convertview == null) {
            convertview = createView(viewtype);
        }
        setData_Cc(convertview, position, viewtype);
        return convertview;
    }

    private void setData_Cc(View convertview, final int position, final int type) {

        ViewHolder holder = (ViewHolder) convertview.getTag();

        int pos = position - First_item_index;

        WorkList myinfo = workinfos.get(pos);

        boolean isfirst = pos == 0;

        if (myinfo != null) {
            int msg_num = 0;
            boolean hasimg = myinfo.attachment_type == 1
                    && !isNull(myinfo.attachment_url);

            if ("fail".equals(myinfo.sendsuccess)) {
                holder.failimg.setVisibility(View.VISIBLE);
            } else {
                holder.failimg.setVisibility(View.GONE);
            }

            boolean isfinish = false;
            boolean iscancel = false;
            String time_str = BaseUtil.TransTime(myinfo.create_time, todaystr, yestodaystr);
            holder.time.setText(time_str);

            boolean ismulti = false;
            boolean issent = false;
            int multi_task_id = 0;

            //审批
            if ("6".equals(myinfo.category)) {
                msg_num = 0;

                if (approveMsgArray != null) {
                    long temp = ((long) myinfo.id << 32) + myinfo.multi_task_id;
                    Integer msg = approveMsgArray.get(temp);
                    if (msg != null) {
                        msg_num = msg;
                    }
                }

                holder.multiimg.setVisibility(View.GONE);

                String username = myinfo.do_nickname;

                if (note_names != null && note_names.size() > 0) {
                    for (NoteName notename : note_names) {
                        if (notename.getuid().equals(myinfo.do_uid)) {
                            username = notename.getnote_name();
                            break;
                        }
                    }
                }

                boolean unread = "0".equals(myinfo.task_status) || msg_num > 0;

                if (unread) {
                    holder.icon_type.setImageResource(R.drawable.icon_approve);
                    holder.workcontent.setTextColor(0xff222222);

                    if (type != VIEWTYPE_DO_WORK_TWO) holder.secondcontent.setTextColor(0xff8a8a8a);
                } else {
                    holder.icon_type.setImageResource(R.drawable.icon_approve2);
                    holder.workcontent.setTextColor(0xff999999);

                    if (type != VIEWTYPE_DO_WORK_TWO) holder.secondcontent.setTextColor(0xffc3c3c3);
                }

                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                holder.workimg.setVisibility(View.GONE);
                if (type == VIEWTYPE_DO_WORK_THREE) {      //三行显示
                    String nameString = "需要" + username + "审批";
                    holder.workcontent.setText(nameString);
                    holder.doname.setVisibility(View.GONE);
                } else {                                 //二行显示
                    username = myinfo.post_nickname;

                    if (note_names != null && note_names.size() > 0) {
                        for (NoteName note_name : note_names) {
                            if (note_name.getuid().equals(myinfo.post_uid)) {
                                username = note_name.getnote_name();
                                break;
                            }
                        }
                    }

                    holder.workcontent.setText(myinfo.period_summary_name);
                    holder.doname.setText(username);
                    holder.doname.setVisibility(View.VISIBLE);
                }

                if (type != VIEWTYPE_DO_WORK_TWO) {         //二行显示没有第二行内容
                    holder.secondcontent.setText(myinfo.period_summary_name);
                }

                holder.time.setText(time_str);

                holder.unread_msg_img.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.multiimg.setVisibility(View.GONE);
                holder.multi_acceptnum.setVisibility(View.GONE);
                holder.task_status2.setVisibility(View.VISIBLE);

                holder.task_status2.setText(getApproveStatusString(myinfo));
                holder.task_status2.setTextColor(0xffc3c3c3);
                hasimg = false;
            } else if ("7".equals(myinfo.category)) {                //汇报
                holder.multiimg.setVisibility(View.GONE);

                int uncompleted_num = myinfo.multi_do_user_num - myinfo.multi_finish_num;
                String temp_status = myinfo.task_status;

                if (reportMsgArray != null) {
                    msg_num = reportMsgArray.get(myinfo.id);
                } else {
                    msg_num = 0;
                }

                boolean showStatusView = !"3".equals(myinfo.period_summary_val);
                holder.task_status2.setVisibility(showStatusView ? View.VISIBLE : View.GONE);

                if (temp_status.equals("-1")) {                     //未阅
                    holder.icon_type.setImageResource(R.drawable.icon_report);
                    holder.workcontent.setTextColor(0xff222222);

                    if (type != VIEWTYPE_DO_WORK_TWO)
                        holder.secondcontent.setTextColor(0xff8a8a8a);

                    holder.time.setTextColor(0xffcccccc);
                    holder.task_status2.setTextColor(0xfffc686a);
                    holder.task_status2.setText("未阅");
                } else if (temp_status.equals("0")) {                     //等待阅读
                    holder.icon_type.setImageResource(R.drawable.icon_report);
                    holder.workcontent.setTextColor(0xff222222);

                    if (type != VIEWTYPE_DO_WORK_TWO)
                        holder.secondcontent.setTextColor(0xff8a8a8a);

                    holder.time.setTextColor(0xffc3c3c3);
                    holder.task_status2.setTextColor(0xffc3c3c3);
                    holder.task_status2.setText("等待阅读");
                } else if (temp_status.equals("1")) {                     //已阅
                    if (msg_num > 0) {                           //有未读消息
                        holder.icon_type.setImageResource(R.drawable.icon_report);
                        holder.workcontent.setTextColor(0xff222222);

                        if (type != VIEWTYPE_DO_WORK_TWO)
                            holder.secondcontent.setTextColor(0xff8a8a8a);
                        holder.time.setTextColor(0xffc3c3c3);
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已阅");
                    } else {                                        //已读
                        holder.icon_type.setImageResource(R.drawable.icon_report2);
                        holder.workcontent.setTextColor(0xff999999);

                        if (type != VIEWTYPE_DO_WORK_TWO)
                            holder.secondcontent.setTextColor(0xffc3c3c3);
                        holder.time.setTextColor(0xffc3c3c3);
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已阅");
                    }
                } else if (temp_status.equals("3")) {                    //已撤销
                    holder.icon_type.setImageResource(R.drawable.icon_report2);
                    holder.workcontent.setTextColor(0xff999999);

                    if (type != VIEWTYPE_DO_WORK_TWO)
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                    holder.time.setTextColor(0xffc3c3c3);
                    holder.task_status2.setTextColor(0xffc3c3c3);
                    holder.task_status2.setText("已撤销");
                }

                time_str = myinfo.post_nickname + " " + time_str;
                holder.time.setText(time_str);

                String username = myinfo.do_nickname;
                if (note_names != null && note_names.size() > 0) {
                    for (NoteName notename : note_names) {
                        if (notename.getuid().equals(myinfo.do_uid)) {
                            username = notename.getnote_name();
                            break;
                        }
                    }
                }

                time_str = "汇报给" + username;
                if (myinfo.multi_do_user_num > 1) {
                    time_str = time_str + "等";
                }
                if (myinfo.period_summary_val.equals("3")) {
                    holder.workcontent.setText(myinfo.period_summary_name);

                } else {
                    holder.workcontent.setText(time_str);
                }

                if (type != VIEWTYPE_DO_WORK_TWO) {         //二行显示没有第二行内容
                    holder.secondcontent.setText(myinfo.period_summary_name);
                }
                holder.doname.setVisibility(View.GONE);
                holder.alarmimg.setVisibility(View.GONE);
                holder.repeatimg.setVisibility(View.GONE);
                holder.wran_txt.setVisibility(View.GONE);
                hasimg = false;
            } else if ("8".equals(myinfo.category)) {
            } else {

                if (workMsgArray != null) {
                    msg_num = workMsgArray.get(myinfo.id);
                } else {
                    msg_num = 0;
                }

                int group_index = -1;
                multi_task_id = myinfo.multi_task_id;
                if (myinfo.id > 0) {
                    if (multi_works_map != null) {
                        group_index = multi_works_map.indexOfKey(multi_task_id);
                    }
                } else {
                    if (multi_sending_ccworks_map != null) {
                        group_index = multi_sending_ccworks_map.indexOfKey(myinfo.local_create_time);
                    }
                }

                ismulti = group_index >= 0;

                if (ismulti) {                                      //多人工作显示多条工作信息采用的格式
                    holder.multiimg.setVisibility(View.VISIBLE);
                    holder.multi_acceptnum.setVisibility(View.GONE);

                    ArrayList<WorkList> multi_works;

                    if (myinfo.id > 0) {
                        multi_works = multi_works_map.get(multi_task_id);
                    } else {
                        multi_works = multi_sending_ccworks_map.get(myinfo.local_create_time);
                    }
                    int size = multi_works.size();
                    int accepted = 0;

                    msg_num = 0;
                    int message;
                    int cancel_num = 0;
                    int finish_num = 0;
                    for (WorkList work : multi_works) {
                        if (work.task_status.equals("1")) {
                            accepted = accepted + 1;
                        } else if (work.task_status.equals("9")) {
                            accepted = accepted + 1;
                            finish_num = finish_num + 1;
                        } else if (work.task_status.equals("3")) {
                            cancel_num = cancel_num + 1;
                        }
                        if (workMsgArray != null) {
                            message = workMsgArray.get(work.id);
                            msg_num += message;
                        }
                    }

                    iscancel = cancel_num == size;
                    isfinish = cancel_num + finish_num == size;   //cancel+finish=size则表示所有工作已结束

                    holder.work_lay.setTag(R.id.TAG, multi_works);

                } else {
                    holder.multiimg.setVisibility(View.GONE);
                    holder.multi_acceptnum.setVisibility(View.GONE);

                    if ("9".equals(myinfo.task_status)) {
                        isfinish = true;
                    }
                    if ("3".equals(myinfo.task_status)) {
                        iscancel = true;
                    }
                }

                issent = myinfo.post_uid.equals(myuid);

                if (issent) {                                  //我下达的工作
                    if (ismulti) {
                        ArrayList<WorkList> multi_works;
                        if (myinfo.id > 0) {
                            multi_works = multi_works_map.get(multi_task_id);
                        } else {
                            multi_works = multi_sending_ccworks_map.get(myinfo.local_create_time);
                        }

                        WorkList first_work = multi_works.get(0);
                        String first_name = first_work.do_nickname + "等";
                        holder.workcontent.setText("安排给" + first_name);

                        holder.work_lay.setTag(R.id.TAG, multi_works);
                    } else {
                        String username = myinfo.do_nickname;

                        if (note_names != null && note_names.size() > 0) {
                            for (NoteName notename : note_names) {
                                if (notename.getuid().equals(myinfo.do_uid)) {
                                    username = notename.getnote_name();
                                    break;
                                }
                            }
                        }
                        holder.workcontent.setText("安排给" + username);
                    }
                    if (holder.secondcontent != null) {
                        String firstLine = getFirstLine(myinfo.content);
                        holder.secondcontent.setText(firstLine);
                    }
                    holder.doname.setVisibility(View.GONE);
                } else {                       //我收到的工作
                    String firstLine = getFirstLine(myinfo.content);
                    holder.workcontent.setText(firstLine);
                    if (holder.secondcontent != null) {
                        //第二行显示信息
                        if (!isNull(myinfo.second_line)) {
                            holder.secondcontent.setText(myinfo.second_line);
                        } else {
                            if (hasimg) {
                                holder.secondcontent.setText("[图片]");
                            } else {
                                holder.secondcontent.setText("");
                            }
                        }
                    }
                    String username = myinfo.post_nickname;
                    if (null != note_names && note_names.size() > 0) {
                        for (NoteName notename : note_names) {
                            if (notename.getuid().equals(myinfo.post_uid)) {
                                username = notename.getnote_name();
                                break;
                            }
                        }
                    }
                    holder.doname.setText(username);
                    holder.doname.setVisibility(View.VISIBLE);


                    if ("1".equals(myinfo.is_ignore)) {
                        hasimg = false;
                    }
                }

                if (isfinish || iscancel) {
                    holder.workcontent.setTextColor(0xff999999);

                    if (holder.secondcontent != null)
                        holder.secondcontent.setTextColor(0xffc3c3c3);
                    holder.icon_type.setImageResource(R.drawable.icon_task2);
                } else {
                    holder.workcontent.setTextColor(0xff222222);

                    if (holder.secondcontent != null)
                        holder.secondcontent.setTextColor(0xff222222);
                    holder.icon_type.setImageResource(R.drawable.icon_task);
                }

                if (ismulti) {
                    holder.task_status2.setVisibility(View.GONE);
                } else {
                    String task_status = myinfo.task_status;

                    if ("9".equals(task_status)) {
                        //已结束
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已结束");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("8".equals(task_status)) {
                        //等待验收
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待验收");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("7".equals(task_status)) {
                        //等待审核
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("等待审核");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("3".equals(task_status)) {
                        //已忽略
                        holder.task_status2.setTextColor(0xffc3c3c3);
                        holder.task_status2.setText("已忽略");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else if ("2".equals(task_status)) {
                        //待接受
                        holder.task_status2.setTextColor(0xffff6b6b);
                        holder.task_status2.setText("待接受");
                        holder.task_status2.setVisibility(View.VISIBLE);
                    } else {
                        //是否逾期
                        String end_time = myinfo.end_time;
                        if (isNull(nowtime)) {
                            nowtime = BaseUtil.getnowdaytimestr();
                        }
                        boolean yuqi = (!isNull(end_time) && !end_time.startsWith("0")
                                && nowtime.compareTo(end_time) >= 0);
                        if (yuqi) {
                            holder.task_status2.setTextColor(0xffff6b6b);
                            holder.task_status2.setText("逾期");
                            holder.task_status2.setVisibility(View.VISIBLE);
                        } else {
                            holder.task_status2.setVisibility(View.GONE);
                        }
                    }
                }
            }

            if (hasimg) {
                String imgurl = myinfo.attachment_url;
                if (!isUploadedOssFile(myinfo.attachment_url)
                        && !myinfo.attachment_url.startsWith("file")
                        && !myinfo.attachment_url.startsWith("http:")) {
                    imgurl = "file://" + myinfo.attachment_url;
                }
                ImageLoader.getInstance().displayImage(imgurl, holder.workimg, options, null);
                holder.workimg.setVisibility(View.VISIBLE);
            } else {
                holder.workimg.setVisibility(View.GONE);
            }

            holder.alarmimg.setVisibility(View.GONE);
            holder.repeatimg.setVisibility(View.GONE);

            //工作消息和汇报工作消息显示方式不一样
            if ("7".equals(myinfo.category) || "6".equals(myinfo.category)) {
                if (msg_num == 0) {
                    holder.unread_msg_img.setVisibility(View.GONE);
                } else {
                    holder.unread_msg_img.setVisibility(View.VISIBLE);
                }
                holder.msg_bg.setVisibility(View.GONE);
                holder.unread_msg_number.setVisibility(View.GONE);
            } else {
                if (msg_num == 0) {
                    holder.msg_bg.setVisibility(View.GONE);
                    holder.unread_msg_number.setVisibility(View.GONE);
                } else {
                    holder.msg_bg.setVisibility(View.VISIBLE);
                    holder.unread_msg_number.setVisibility(View.VISIBLE);
                    holder.unread_msg_number.setText(String.valueOf(msg_num));
                }
                holder.unread_msg_img.setVisibility(View.GONE);
            }
            if (isfirst) {
                holder.topline.setVisibility(View.VISIBLE);
            } else {
                holder.topline.setVisibility(View.GONE);
            }

            boolean divide_line_visible = devide_send && position == send_num;

            if (divide_line_visible) {
                holder.topline.setVisibility(View.VISIBLE);
            } else {
                holder.topline.setVisibility(View.GONE);
            }

            if (position == getCount() - 1) {
                holder.bottomview.setVisibility(View.VISIBLE);
            } else {
                holder.bottomview.setVisibility(View.GONE);
            }

            if (ismulti) {
                holder.work_lay.setOnClickListener(itemclicklistener_multi);
                if (issent) {
                    if (isfinish) {
                        holder.work_lay.setOnLongClickListener(longlistener_multi);
                    } else {
                        holder.work_lay.setOnLongClickListener(null);
                    }
                } else {
                    holder.work_lay.setOnLongClickListener(longlistener_multi_cc);
                }

                if (myinfo.id > 0) {
                    holder.work_lay.setTag(multi_works_map.get(multi_task_id));
                } else {
                    holder.work_lay.setTag(multi_sending_ccworks_map.get(myinfo.local_create_time));
                }
            } else {
                holder.work_lay.setOnClickListener(itemclicklistener);
                holder.work_lay.setOnLongClickListener(longlistener);

                holder.work_lay.setTag(myinfo);
            }
        }
    }

    /**
     * 返回字符串的第一行
     */
    @NonNull
    private String getFirstLine(String content) {
        int index = content.indexOf("\n");
        int length = content.length();
        if (index > 0 && index < length - 1) {
            return content.substring(0, index);
        }
        return content;
    }

    /**
     * 根据视图类型创建视图
     */
    private View createView(int viewType) {
        View convertview = null;
        ViewHolder holder;
        switch (viewType) {
            case VIEWTYPE_DO_WORK_TWO:                 //二行显示
                holder = new ViewHolder();
                convertview = LayoutInflater.from(mContext).inflate(
                        R.layout.daywork_twoline_new, null);
                findView(holder, convertview);
                convertview.setTag(holder);
                break;
            case VIEWTYPE_DO_WORK_THREE:                 //三行显示
                holder = new ViewHolder();
                convertview = LayoutInflater.from(mContext).inflate(
                        R.layout.daywork_threeline_new, null);
                findView(holder, convertview);
                convertview.setTag(holder);
                break;
        }
        return convertview;
    }

    private void findView(ViewHolder holder, View convertview) {

        View line = convertview;
        holder.icon_type = (ImageView) line.findViewById(R.id.icon_type);
        holder.msg_bg = line.findViewById(R.id.msg_bg);
        holder.unread_msg_number = (TextView) line.findViewById(R.id.unread_msg_number);
        holder.unread_msg_img = (ImageView) line.findViewById(R.id.unread_msg_img);
        holder.wran_txt = (TextView) line.findViewById(R.id.wran_txt);
        holder.workimg = (ImageView) line.findViewById(R.id.workimg);
        holder.work_ignore = (ImageView) line.findViewById(R.id.work_ignore);
        holder.workcontent = (TextView) line.findViewById(R.id.workcontent);
        holder.secondcontent = (TextView) line.findViewById(R.id.secondcontent);

        holder.time = (TextView) line.findViewById(R.id.time);

        holder.alarmimg = (ImageView) line.findViewById(R.id.alarmimg);
        holder.repeatimg = (ImageView) line.findViewById(R.id.repeatimg);
        holder.doname = (TextView) line.findViewById(R.id.doname);
        holder.multiimg = (ImageView) line.findViewById(R.id.multiimg);
        holder.multi_acceptnum = (TextView) line.findViewById(R.id.multi_acceptnum);
        holder.failimg = (ImageView) line.findViewById(R.id.failimg);
        holder.task_status2 = (TextView) line.findViewById(R.id.task_status2);
        holder.bottomview = line.findViewById(R.id.bottomview);
        holder.topline = line.findViewById(R.id.topline);
        holder.guantoplay = line.findViewById(R.id.guantoplay);
        holder.moreguantxt = (TextView) line.findViewById(R.id.moreguantxt);
        holder.work_lay = line.findViewById(R.id.work_lay);
    }

    protected boolean isUploadedOssFile(String imagepath) {
        if (imagepath.length() >= 5) {
            if (!imagepath.startsWith("/")
                    && !imagepath.startsWith("file:")
                    && !imagepath.startsWith("http:")) {
                return true;
            }
        }
        return false;
    }

    private static final int VIEWTYPE_DO_WORK_TWO = 0;
    private static final int VIEWTYPE_DO_WORK_THREE = 1;

    private String getApproveStatusString(WorkList work) {
        if ("-1".equals(work.task_status)) {
            //未审批
            return "未审批";
        } else if ("0".equals(work.task_status)) {
            //待审批
            return "等待审批";
        } else if ("1".equals(work.task_status)) {
            //已审批
            return "已批准";
        } else if ("2".equals(work.task_status)) {
            return "已驳回";
        } else if ("3".equals(work.task_status)) {
            return "已撤销";
        } else if ("4".equals(work.task_status)) {
            return "已转呈";
        } else if ("5".equals(work.task_status)) {
            return "已撤销";
        }
        return "";
    }

    /**
     * 页面点击监听器
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            WorkList work = (WorkList) arg0.getTag();

            GuanListActivity activity = (GuanListActivity) mContext;

            Intent intent = null;
            if ("6".equals(work.category)) {
                intent = new Intent(activity, ApproveDetailNewActivity.class);
                intent.putExtra("approve_id", work.id);
                intent.putExtra("approve_status", work.task_status);
                if (work.multi_task_id > 0) {
                    intent.putExtra("copy_from_uid", String.valueOf(work.multi_task_id));
                }
            } else if ("7".equals(work.category)) {
                intent = new Intent(mContext, ReportInfoNewActivity.class);
                intent.putExtra("report_id", work.id);
                if (work.multi_task_id > 0) {
                    intent.putExtra("copy_from_uid", String.valueOf(work.multi_task_id));
                }
                if (work.period_summary_val.equals("3")) {
                    work.task_status = "1";
                }
            } else {
                intent = new Intent(activity, TaskInfoActivity.class);
                intent.putExtra("work_id", work.id);
            }
            intent.putExtra("work_creattime", work.local_create_time);

            activity.startActivity(intent);
            activity.rightInLeftOut();
        }
    };

    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArrayList<WorkList> multi_works = (ArrayList<WorkList>) v.getTag();
            GuanListActivity activity = (GuanListActivity) mContext;
            Intent it = new Intent(activity, MultiworkListActivity.class);
            it.putExtra("worklist", multi_works);
            activity.startActivity(it);
            activity.rightInLeftOut();
        }
    };
}

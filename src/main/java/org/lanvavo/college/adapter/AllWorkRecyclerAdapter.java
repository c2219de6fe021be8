/*
 * Turns a flat list of tasks into RecyclerView rows, folding tasks that share a multi_task_id into
 * one group row. setListData builds both the visible row list and the group map, and
 * getItemViewType and onBindViewHolder read both of them by position. The constructor calls
 * setListData, and it must be called again whenever the data changes. Each row's layout, text and
 * colors depend on whether the current user posted the task, is assigned to it, or whether it
 * heads a group. Tapping a row opens either the single task's detail screen or a list screen for
 * the whole group.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.RoundCenterDisplayer;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

public class AllWorkRecyclerAdapter extends
        RecyclerView.Adapter<AllWorkRecyclerAdapter.MyViewHolder> {
    protected Context mContext;
    private LayoutInflater mInflater;
    /**
     * Rows actually shown: one per standalone task plus one representative (the first member) per
     * group, sorted newest first.
     */
    private List<WorkList> workinfos;//原始数据
    private View.OnLongClickListener longlistener;

    DisplayImageOptions options;
    /**
     * Current time string, used only for the overdue check; refreshed on every setListData call.
     */
    private String nowtime;
    /**
     * Passed to BaseUtil.TransTime to format each row's create_time label.
     */
    private String todaystr, yestodaystr;
    private SimpleDateFormat dateFormat;

    private boolean can_edit = false;

    /**
     * Subtracted from adapter positions to get workinfos indices; it is only ever set to 0, so
     * positions and indices match.
     */
    private int First_item_index = 0;//当前第一条项目的索引

    private static final int VIEWTYPE_DO_WORK_TWO = 0;
    private static final int VIEWTYPE_DO_WORK_THREE = 1;

    /**
     * Current user's uid, compared with post_uid and do_uid to choose layout, text and colors.
     */
    private String myuid;

    private ArrayList<NoteName> note_names; //备注名列表

    /**
     * Keyed by multi_task_id. After setListData it holds only groups with two or more members, and
     * a row is treated as a group row in onBindViewHolder exactly when its multi_task_id is a key
     * here.
     */
    private SparseArray<ArrayList<WorkList> > multi_works_map; //多人任务map

    private View.OnClickListener del_listener;

    /**
     * The list is kept by reference, not copied; each bind scans it and replaces a nickname with
     * the note name of the first entry whose uid matches.
     */
    public void setnote_names(ArrayList<NoteName> input){
        note_names = input;
    }

    public void setdel_listener(View.OnClickListener input){
        del_listener = input;
    }

    public AllWorkRecyclerAdapter(Context context, List<WorkList> input, View.OnLongClickListener inputlong, String uid) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        longlistener = inputlong;
        myuid = uid;

        // Must exist before setListData runs, since that method clears it.
        workinfos = new ArrayList<WorkList>();
        setListData(input);

        First_item_index = 0;

        nowtime = BaseUtil.getnowdaytimestr();

        // Images are cached on disk but not in memory, and drawn through RoundCenterDisplayer(10).
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .displayer(new RoundCenterDisplayer(10))
                .build();
    }

    /**
     * Rebuilds workinfos and multi_works_map from input; null or empty input leaves both empty, so
     * the list shows no rows.
     */
    public void setListData(List<WorkList> input){
        int input_size = 0;
        if(input != null) {
            input_size = input.size();
        }

        // Clearing both structures first makes each call replace the earlier data instead of
        // appending to it.
        workinfos.clear();
        if(multi_works_map != null){
            multi_works_map.clear();
        }else{
            multi_works_map = new SparseArray<ArrayList<WorkList>>(3);
        }

        if(input_size > 0){

            for(WorkList info:input){

                // A task with more than one assignee starts or joins the group for its
                // multi_task_id.
                if(info.multi_do_user_num > 1){
                    ArrayList<WorkList> multi_works = multi_works_map.get(info.multi_task_id);
                    if(multi_works == null) {
                        multi_works = new ArrayList<WorkList>();
                        multi_works.add(info);
                        multi_works_map.put(info.multi_task_id, multi_works);
                    }else{
                        multi_works.add(info);
                    }
                }else{
                    if(info.multi_task_id == 0){
                        int _work_id = info.id;
                    }

                    if(multi_works_map == null) {
                        workinfos.add(info);
                    }else{
                        // A single-assignee task joins a group only if an earlier input item has
                        // already created that group; otherwise it becomes its own row, so the
                        // order of the input affects grouping.
                        ArrayList<WorkList> multi_works = multi_works_map.get(info.multi_task_id);
                        if(multi_works == null) {
                            workinfos.add(info);
                        }else {
                            multi_works.add(info);
                        }
                    }
                }

            }

        }

        // Each group contributes its first member to workinfos as the row that represents it.
        int size = multi_works_map.size();
        List<Integer> removeItems = new ArrayList<Integer>();
        if(size > 0){
            ArrayList<WorkList> tmp_multi_works = null;
            WorkList tmp_work = null;
            for(int i=0; i < size; i++) {
                tmp_multi_works = multi_works_map.valueAt(i);
                if (tmp_multi_works.size() >= 1) {
                    tmp_work = tmp_multi_works.get(0);
                    workinfos.add(tmp_work);
                }
                // Groups with only one member are marked for removal, so that member's row is
                // drawn as a plain task.
                if(tmp_multi_works.size() == 1){
                    removeItems.add(i);
                }
            }
        }

        if(removeItems.size() > 0){
            // Removing from the highest index down keeps the other saved indices valid, because
            // removeAt shifts later entries left. Example: keys 5 -> [a, b] and 7 -> [c] add a and
            // c to workinfos, then index 1 (key 7) is removed and c shows as a single task.
            for(int i=removeItems.size()-1; i>=0; i--){
                int mykey = removeItems.get(i);
                multi_works_map.removeAt(mykey);
            }
        }

        // Sorting runs after the group representatives are added, so they are placed by date along
        // with the standalone tasks.
        Collections.sort(workinfos, comparator);

        nowtime = BaseUtil.getnowdaytimestr();

        todaystr = BaseUtil.getnowdaytimestr();
        yestodaystr = BaseUtil.getYestodaystr();
    }


    /**
     * Orders by create_time, newest first: it returns 1 when rhs is later, which puts lhs after
     * it. Plain String.compareTo matches time order only when all timestamps share one fixed-width
     * format, and a null create_time throws NullPointerException.
     */
    private Comparator<WorkList> comparator = new Comparator<WorkList>() {
        @Override
        public int compare(final WorkList lhs, final WorkList rhs) {
            String lDate = lhs.create_time;
            String rDate = rhs.create_time;
            return rDate.compareTo(lDate) > 0 ? 1 : (rDate.compareTo(lDate) == 0 ? 0 : -1);
        }
    };

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup,
                                           int viewType) {
        MyViewHolder holder = null;
        // getItemViewType returns only these two values, so one of the branches always inflates a
        // layout.
        if(viewType == VIEWTYPE_DO_WORK_TWO){
            holder = new MyViewHolder(mInflater.inflate(R.layout.daywork_twoline_new, viewGroup, false));
        }else if(viewType == VIEWTYPE_DO_WORK_THREE){
            holder = new MyViewHolder(mInflater.inflate(R.layout.daywork_threeline_new, viewGroup, false));
        }

        return holder;
    }

    /**
     * Picks the layout before binding, so it must classify a row with the same data that
     * onBindViewHolder will later draw into it.
     */
    @Override
    public int getItemViewType(int position) {
        int viewtype = VIEWTYPE_DO_WORK_THREE;
        position = position - First_item_index;
        WorkList item = workinfos.get(position);

        //是否为我创建
        boolean is_me_create = item.post_uid.equals(myuid);
        //是否为我被分配到的
        boolean is_me_do = myuid.equals(item.do_uid);

        // 我创建的多人任务或安排给别人的任务
        boolean is_multi = false;
        if(is_me_create){
            int multi_id = item.multi_task_id;
            int _ind = -1;
            if(multi_works_map != null) {
                _ind = multi_works_map.indexOfKey(multi_id);
            }
            is_multi = (_ind >= 0);
            if(!is_multi) { //没有匹配的多人任务
                if (is_me_do) { //是我被分配的,显示两行
                    is_multi = false;
                }else{
                    is_multi = true;
                }
            }
        }

        // The three-line layout has room for a second text line or an attachment. It is chosen for
        // group or sent-out rows, voice attachments, a non-empty second_line, or an image type
        // with a URL; every other row gets the two-line layout.
        if(is_multi || (item.attachment_type == 2)
                || (!isNull(item.second_line))
                || (item.attachment_type == 1 && (!isNull(item.attachment_url))) ){
            viewtype = VIEWTYPE_DO_WORK_THREE;
        }else{
            viewtype = VIEWTYPE_DO_WORK_TWO;
        }
        return viewtype;
    }

    /**
     * Fills a recycled holder from the row's task. Every visibility, text, color and listener is
     * set on both branches, because the holder keeps whatever an earlier row left in it.
     */
    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder,
                                 int position) {
        int real_position = position - First_item_index;
        WorkList item = workinfos.get(real_position);

        boolean is_first = (real_position == 0);

        if(item != null) {
            boolean is_have_img = ((item.attachment_type == 1) && (!isNull(item.attachment_url)) ); //是否有图片
            boolean is_voice = (item.attachment_type == 2); //是否有声音
            //是否为我创建
            boolean is_me_create = item.post_uid.equals(myuid);
            //是否为我被分配到的
            boolean is_me_do = myuid.equals(item.do_uid);
            // 是否为多人任务
            boolean is_multi = false;
            int multi_id = item.multi_task_id;
            {
                int _ind = -1;
                if(multi_works_map != null) {
                    _ind = multi_works_map.indexOfKey(multi_id);
                }
                // Unlike getItemViewType, this checks group membership regardless of who posted
                // the task.
                is_multi = (_ind >= 0);
            }

            boolean is_work_finish = false; //任务是否结束

            boolean is_multi_user_finish = false; //任务是否都被忽略了

            //多人任务处理逻辑
            if(is_multi){
                // Group rows show the group marker; the acceptance count stays hidden on both
                // branches.
                myViewHolder. multiimg.setVisibility(View.VISIBLE);
                myViewHolder. multi_acceptnum.setVisibility(View.GONE);

                ArrayList<WorkList> multi_works = multi_works_map.get(multi_id);
                int multi_works_size = multi_works.size();

                int ignore_finish_num = 0;
                int finish_num = 0;
                int accept_num = 0;
                // Counts member statuses: "1" counts as accepted, "9" as accepted and finished,
                // "3" as ignored, and any other code counts toward nothing. Each member's
                // task_status must be non-null, since equals is called on it.
                for(WorkList info:multi_works){
                    if(info.task_status.equals("1") ) {
                        accept_num++;
                    }else if(info.task_status.equals("9") ) {
                        accept_num++;
                        finish_num++;
                    }else if(info.task_status.equals("3")) { //被忽略了
                        ignore_finish_num++;
                    }
                }

                // Example: three members with statuses 9, 9, 3 give finish_num 2 and
                // ignore_finish_num 1, so neither flag is set and the row keeps its normal colors.
                is_multi_user_finish = (ignore_finish_num == multi_works_size);
                is_work_finish = (finish_num == multi_works_size);

                // Stored under the R.id.TAG key, which is kept apart from the plain tag set
                // further down; the click listener reads the plain tag.
                myViewHolder. work_lay.setTag(R.id.TAG, multi_works); //保存多人任务列表
            }else{
                myViewHolder. multiimg.setVisibility(View.GONE);
                myViewHolder. multi_acceptnum.setVisibility(View.GONE);

                // Constant-first comparisons tolerate a null task_status on single rows.
                if("9".equals(item.task_status)){
                    is_work_finish = true;
                }
                if("3".equals(item.task_status)){
                    is_multi_user_finish = true;
                }
            }

            if(is_multi){
                myViewHolder.task_status2.setVisibility(View.GONE);
            }else {
                String tmp_task_status = item.task_status;
            /*
            1：进行中；2：待接受；3：不接受(忽略);7:待审核;8:待验收；9：完成(结束);
             */
                if ("9".equals(tmp_task_status)) { //完成(结束)
                    myViewHolder.task_status2.setTextColor(0xffbbbbbb);
                    myViewHolder.task_status2.setText("已结束");
                    myViewHolder.task_status2.setVisibility(View.VISIBLE);
                } else if ("8".equals(tmp_task_status)) { //待验收
                    myViewHolder.task_status2.setTextColor(0xffff6b6b);
                    myViewHolder.task_status2.setText("等待验收");
                    myViewHolder.task_status2.setVisibility(View.VISIBLE);
                } else if ("7".equals(tmp_task_status)) { //待审核
                    myViewHolder.task_status2.setTextColor(0xffff6b6b);
                    myViewHolder.task_status2.setText("等待审核");
                    myViewHolder.task_status2.setVisibility(View.VISIBLE);
                } else if ("3".equals(tmp_task_status)) {
                    myViewHolder.task_status2.setTextColor(0xffbbbbbb);
                    myViewHolder.task_status2.setText("已忽略");
                    myViewHolder.task_status2.setVisibility(View.VISIBLE);
                } else if ("2".equals(tmp_task_status)) {
                    myViewHolder.task_status2.setTextColor(0xffff6b6b);
                    myViewHolder.task_status2.setText("待接受");
                    myViewHolder.task_status2.setVisibility(View.VISIBLE);
                } else {
                    // Any other status is shown as overdue when end_time is non-empty, does not
                    // start with "0", and nowtime compares at or past it as a string; otherwise
                    // the label is hidden.
                    String _end_time = item.end_time;
                    boolean is_longqi = false;
                    if (!isNull(_end_time)) {
                        if (!_end_time.startsWith("0")) {
                            int _retime = nowtime.compareTo(_end_time);
                            is_longqi = (_retime >= 0);
                        }
                    }
                    if (is_longqi) {
                        myViewHolder.task_status2.setTextColor(0xffff6b6b);
                        myViewHolder.task_status2.setText("逾期");
                        myViewHolder.task_status2.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolder.task_status2.setVisibility(View.GONE);
                    }
                }
            }

            {
                if(is_me_create){ // 我创建
                    boolean is_send_others = (is_multi || (!is_me_do)); //是否安排给别人
                    if(is_send_others) { //是的
                        String _show_name = "";
                        if(is_multi){ //多人共享
                            // A group row names the first member's assignee, followed by "等".
                            String name = multi_works_map.get(multi_id).get(0).do_nickname + "等";
                            _show_name = name;
                        }else{
                            _show_name = item.do_nickname;
                            //查询备注名
                            if(note_names != null && note_names.size() > 0) {
                                for (NoteName note : note_names) {
                                    if (note.getuid().equals(item.do_uid)) {
                                        _show_name = note.getnote_name();
                                        break;
                                    }
                                }
                            }
                        }

                        // The task content then moves to the second line when the layout has one;
                        // the two-line layout may have no secondcontent, hence the null checks.
                        myViewHolder.workcontent.setText("安排给" + _show_name);
                        if(myViewHolder.secondcontent != null) {
                            myViewHolder.secondcontent.setText(item.content);
                        }
                    }else{
                        String tmp_content = item.content;
                        String _show_content = tmp_content;
                        // Only the first line is shown when the content has a newline that is
                        // neither its first nor its last character. Example: "Buy\nmilk" gives ind
                        // 3 and end_index 7, so the row shows "Buy"; "abc\n" gives ind 3 equal to
                        // end_index, so it is kept whole.
                        int ind = tmp_content.indexOf("\n");
                        int end_index = (tmp_content.length()) - 1;
                        if (ind > 0 && ind < end_index) {
                            _show_content = tmp_content.substring(0, ind);
                        }

                        myViewHolder.workcontent.setText(_show_content);
                        if(myViewHolder.secondcontent != null) {
                            // The second line prefers second_line, then a marker text for an image
                            // or a voice attachment, and is otherwise cleared.
                            if (!isNull(item.second_line)) {
                                myViewHolder.secondcontent.setText(item.second_line);
                            } else if (is_have_img) {
                                myViewHolder.secondcontent.setText("[图片]");
                            } else if (is_voice) {
                                myViewHolder.secondcontent.setText("[声音]");
                            } else {
                                myViewHolder.secondcontent.setText("");
                            }
                        }
                    }
                }else { // 别人创建
                    // Tasks posted by others use the same first-line rule; content must be
                    // non-null here because indexOf is called on it.
                    String tmp_content = item.content;
                    String _show_content = tmp_content;
                    int ind = tmp_content.indexOf("\n");
                    int end_index = (tmp_content.length()) - 1;
                    if (ind > 0 && ind < end_index) {
                        _show_content = tmp_content.substring(0, ind);
                    }

                    myViewHolder.workcontent.setText(_show_content);
                    if(myViewHolder.secondcontent != null) {
                        if (!isNull(item.second_line)) {
                            myViewHolder.secondcontent.setText(item.second_line);
                        } else if (is_have_img) {
                            myViewHolder.secondcontent.setText("[图片]");
                        } else if (is_voice) {
                            myViewHolder.secondcontent.setText("[声音]");
                        } else {
                            myViewHolder.secondcontent.setText("");
                        }
                    }
                }//如果别人创建的

            }

            // 创建人
            boolean _show_doname = false;
            // 只有别人创建且不是分配给我的任务才显示
            if(!is_me_create && !is_me_do){
                _show_doname = true;
            }

            if(_show_doname){
                String _show_name = item.post_nickname;
                //查询备名
                if(note_names != null && note_names.size() > 0) {
                    for (NoteName note : note_names) {
                        if (note.getuid().equals(item.post_uid)) {
                            _show_name = note.getnote_name();
                            break;
                        }
                    }
                }
                myViewHolder. doname.setText(_show_name);
                myViewHolder. doname.setVisibility(View.VISIBLE);
            }else{
                myViewHolder. doname.setVisibility(View.GONE);
            }

            // Finished tasks and groups whose members all ignored the task are drawn in grey with
            // the alternate icon. Every branch sets both the color and the icon so that a recycled
            // holder does not keep an earlier row's look.
            if(is_work_finish) { //我的任务是否结束
                myViewHolder.workcontent.setTextColor(0xff999999);
                if(myViewHolder.secondcontent != null) {
                }
                myViewHolder.icon_type.setImageResource( R.drawable.icon_task2);
            }else if(is_multi_user_finish){ //任务是否都被"忽略"了
                myViewHolder.workcontent.setTextColor(0xff999999);
                if(myViewHolder.secondcontent != null) {
                }
                myViewHolder.icon_type.setImageResource( R.drawable.icon_task2);
            }else{
                myViewHolder.workcontent.setTextColor(0xff585858);
                if(myViewHolder.secondcontent != null) {
                }
                myViewHolder.icon_type.setImageResource( R.drawable.icon_task);
            }

            //是否被忽略了
            boolean is_ignore = false;
            if( (!is_me_create) && (!is_me_do) ){
                if("1".equals(item.is_ignore)){
                    is_ignore = true;
                    // 被忽略的任务不显示附件
                    is_have_img = false;
                    is_voice = false;
                }
            }

            if(is_have_img){
                // Universal Image Loader loads the image asynchronously into the recycled
                // ImageView with the rounded, disk-cached options.
                ImageLoader.getInstance().displayImage(item.attachment_url, myViewHolder.workimg, options, null);
                myViewHolder.workimg.setVisibility(View.VISIBLE);
            }else{
                if(is_voice){
                    myViewHolder.workimg.setImageResource(R.drawable.voice_list_img);
                    myViewHolder.workimg.setVisibility(View.VISIBLE);
                }else{
                    myViewHolder.workimg.setVisibility(View.GONE);
                }
            }

            if(is_ignore){
                myViewHolder.work_ignore.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.work_ignore.setVisibility(View.GONE);
            }

            // TransTime receives the today and yesterday strings captured at the last data load,
            // not at bind time.
            String tmp_time_str = BaseUtil.TransTime(item.create_time, todaystr, yestodaystr);
            myViewHolder.time.setText(tmp_time_str);
            // These indicators are hidden on every row of this list.
            myViewHolder.alarmimg.setVisibility(View.GONE);
            myViewHolder.repeatimg.setVisibility(View.GONE);
            myViewHolder.msg_bg.setVisibility(View.GONE);
            myViewHolder.unread_msg_number.setVisibility(View.GONE);
            // The top divider appears only on the first row and the bottom view only on the last;
            // both are reset on every bind.
            if(is_first){
                myViewHolder.topline.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.topline.setVisibility(View.GONE);
            }

            if(position == (getItemCount() - 1)){ //是最后一个
                myViewHolder.bottomview.setVisibility(View.VISIBLE);
            }else{
                myViewHolder.bottomview.setVisibility(View.GONE);
            }

            // Group rows get the member list as their tag and no long-click action; single rows
            // get the task itself and the caller's long-click listener. Each click listener casts
            // the tag to exactly the type set here.
            if(is_multi){ //多人任务逻辑
                myViewHolder.work_lay.setOnClickListener(itemclicklistener_multi);
                myViewHolder.work_lay.setOnLongClickListener(null);

                myViewHolder.work_lay.setTag(multi_works_map.get(multi_id));
            }else{ //单个任务逻辑
                myViewHolder.work_lay.setOnClickListener(itemclicklistener);
                myViewHolder.work_lay.setOnLongClickListener(longlistener);

                myViewHolder.work_lay.setTag(item);
            }

        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 while workinfos is null, before the constructor has created it.
        int size = 0;
        if(workinfos == null){
            size = 0;
        }else{
            size = workinfos.size();
        }

        return size;
    }

    /**
     * Views are looked up once per inflated row. findViewById returns null for ids missing from
     * the inflated layout, and only secondcontent is null-checked before use.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_type;
        View msg_bg;
        TextView unread_msg_number;
        ImageView workimg;

        ImageView work_ignore;

        TextView workcontent; //显示的内容
        TextView secondcontent;

        TextView time; //创建时间

        ImageView alarmimg;
        ImageView repeatimg;
        TextView doname; //创建人昵称
        ImageView multiimg;
        TextView multi_acceptnum;

        TextView task_status2; //任务状态

        View bottomview;
        View topline;

        View guantoplay;
        TextView moreguantxt;

        View work_lay;

        public MyViewHolder(View view) {
            super(view);
            icon_type = (ImageView)view.findViewById(R.id.icon_type);
            msg_bg = view.findViewById(R.id.msg_bg);
            unread_msg_number = (TextView)view.findViewById(R.id.unread_msg_number);
            workimg = (ImageView)view.findViewById(R.id.workimg);

            work_ignore = (ImageView)view.findViewById(R.id.work_ignore);

            workcontent = (TextView)view.findViewById(R.id.workcontent);
            secondcontent = (TextView)view.findViewById(R.id.secondcontent);

            time = (TextView)view.findViewById(R.id.time);

            alarmimg = (ImageView)view.findViewById(R.id.alarmimg);
            repeatimg = (ImageView)view.findViewById(R.id.repeatimg);
            doname = (TextView)view.findViewById(R.id.doname);
            multiimg = (ImageView)view.findViewById(R.id.multiimg);
            multi_acceptnum = (TextView)view.findViewById(R.id.multi_acceptnum);

            task_status2 = (TextView)view.findViewById(R.id.task_status2);

            bottomview = view.findViewById(R.id.bottomview);
            topline = view.findViewById(R.id.topline);

            guantoplay = view.findViewById(R.id.guantoplay);
            moreguantxt = (TextView)view.findViewById(R.id.moreguantxt);

            work_lay = view.findViewById(R.id.work_lay);
        }
    }

    /**
     * Opens TaskInfoActivity for the tapped task, passing its id as "work_id"; it relies on the
     * WorkList tag set in onBindViewHolder.
     */
    private View.OnClickListener itemclicklistener = new View.OnClickListener() { //任务事件
        @Override
        public void onClick(View v) {
            WorkList info = (WorkList)v.getTag();

            Intent intent = new Intent(mContext, TaskInfoActivity.class);
            intent.putExtra("work_id", info.id);
            mContext.startActivity(intent);
        }
    };

    /**
     * Opens MultiworkListActivity, passing the group's member list as the "worklist" extra taken
     * from the view's plain tag.
     */
    private View.OnClickListener itemclicklistener_multi = new View.OnClickListener() { //多人任务事件
        @Override
        public void onClick(View v) {
            ArrayList<WorkList> worklist = (ArrayList<WorkList>) v.getTag();

            Intent intent = new Intent(mContext, MultiworkListActivity.class);
            intent.putExtra("worklist", worklist);
            mContext.startActivity(intent);
        }
    };


    /**
     * True for null or the empty string; a whitespace-only string counts as content.
     */
    protected boolean isNull(String result) {
        return (result == null || "".equals(result));
    }
}

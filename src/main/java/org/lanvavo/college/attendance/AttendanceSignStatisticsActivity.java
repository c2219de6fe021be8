/*
 * Shows attendance statistics in one of three modes chosen by the launch extra "entry": team-wide
 * totals, one attendance group's member list, or one member's sign records with status filters.
 * The date bar triggers setContentType, which sends the request for that mode and sizes the list
 * once layout is done. callBackForServerData routes each response by request id (424, 425, 426) to
 * a parser. Each parser fills the shared entity lists and binds them to the adapter that suits the
 * mode, creating it on first use. In member mode the radio group and signStatus choose which of
 * the six lists the adapter shows.
 */
package org.lanvavo.college.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ExportSignActivity;
import org.lanvavo.college.activity.QianDaoTraceActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 统计
 */
public class AttendanceSignStatisticsActivity extends BaseActivity {

    /**
     * Launcher without a date range: "datetype", "date_start_str", "date_end_str" and "teamname"
     * stay unset, so getExras reads type 0 and null strings, and each request later fills empty
     * dates with today's date.
     */
    public static void startAction(Context context, int entry, int userId, int groupId, int signTeamId, String title, int signstatus, int userStatus, String userAvatar) {
        Intent intent = new Intent(context, AttendanceSignStatisticsActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("id", userId);
        intent.putExtra("groupid", groupId);
        intent.putExtra("teamid", signTeamId);
        intent.putExtra("title", title);
        intent.putExtra("signstatus", signstatus);
        intent.putExtra("userstatus", userStatus);
        intent.putExtra("user_avatar", userAvatar);
        context.startActivity(intent);
    }

    /**
     * Launcher that also passes the date type and range, so the date bar opens on the caller's
     * range. The extra keys must match the ones read in getExras.
     */
    public static void startAction(Context context, int entry, int userId, int groupId, int signTeamId, String title, int signstatus, int datetype, String dateStartStr, String dateEndStr, String userAvatar, int userStatus, String teamName) {
        Intent intent = new Intent(context, AttendanceSignStatisticsActivity.class);
        intent.putExtra("entry", entry);
        intent.putExtra("id", userId);
        intent.putExtra("groupid", groupId);
        intent.putExtra("teamid", signTeamId);
        intent.putExtra("teamname", teamName);
        intent.putExtra("title", title);
        intent.putExtra("signstatus", signstatus);
        intent.putExtra("userstatus", userStatus);
        intent.putExtra("datetype", datetype);
        intent.putExtra("date_start_str", dateStartStr);
        intent.putExtra("date_end_str", dateEndStr);
        intent.putExtra("user_avatar", userAvatar);
        context.startActivity(intent);
    }

    /**
     * Read once in getExras and never changed afterwards, so each instance stays in a single mode
     * and uses at most one of the three adapters.
     */
    private int entry;//入口 团队汇总0  组员或部门考勤一览1  我的考勤2
    private int id;//用户id
    private int groupid;//企业id
    private int teamid;//考勤组id
    private String teamNameStr;
    private String titleStr;
    private String userAvatar;

    /**
     * Defaults to 4 when the extra is missing, which sends the export button down its first
     * branch.
     */
    private int userStatus;//用户状态  当前用户的身份 2 普通成员 3管理员 4创建人

    /**
     * Also sent as the "type" parameter in group mode. In member mode it remembers the selected
     * filter, so a date change reloads and reselects the same filter.
     */
    private int signStatus = 0;//签到状态 迟到=1 早退=2 缺卡=3  请假=4 外出=5
    /**
     * Updated by the date bar listener and passed on to the adapters, so rows they open can reuse
     * the range.
     */
    private int topDateType;
    private String topDateStartStr, topDateEndStr;

    private ImageButton back;
    private TextView title;
    private TextView guiji, export;
    private MyNestedScrollView scrollViewLayout;
    private RecyclerView dataListView;
    private View titleLayout;
    private View headerViewLayout;
    private RadioGroup headerRadioGroup;
    private RadioButton lateRadioButton, earlyRadioButton, emptyRadioButton, breakRadioButton, outgoingRadioButton;

    private AttendanceSignStatisticsTopDateLayout topdateLayout;
    private AttendanceSignStatisticsAllGroupsAdapter allGroupsAdapter;//团队统计adapter
    private AttendanceSignStatisticsSelGroupAdapter selGroupAdapter;//组统计adapter
    private AttendanceSignStatisticsMyLogsAdapter myLogsAdapter;
    /**
     * Shared by all three modes. Each parser clears it before refilling, and in member mode it
     * backs the "all" (no filter) view.
     */
    private List<AttendanceSignStatisticsEntity> statisticsData = new ArrayList<AttendanceSignStatisticsEntity>();//总显示 数据
    /**
     * This and the next four lists are used only in member mode. Each is refilled from its own key
     * of the response, and its size is shown on the matching radio button.
     */
    private List<AttendanceSignStatisticsEntity> breakStatisticsDataList = new ArrayList<AttendanceSignStatisticsEntity>();  //请假 数据
    private List<AttendanceSignStatisticsEntity> emptyStatisticsDataList = new ArrayList<AttendanceSignStatisticsEntity>();//缺卡 数据
    private List<AttendanceSignStatisticsEntity> outgingStatisticsDataList = new ArrayList<AttendanceSignStatisticsEntity>();//外出 数据
    private List<AttendanceSignStatisticsEntity> lateStatisticsDataList = new ArrayList<AttendanceSignStatisticsEntity>();//迟到 数据
    private List<AttendanceSignStatisticsEntity> earlyStatisticsDataList = new ArrayList<AttendanceSignStatisticsEntity>();//早退 数据

    @Override
    protected void onCreate(Bundle bundle) {
        // The layout is set before super.onCreate, so any view lookups the base class makes during
        // its own onCreate can already find these views.
        setContentView(R.layout.activity_attsign_statistics);

        super.onCreate(bundle);
    }

    @Override
    protected boolean onKeyBack() {
        return false;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        /** 返回*/
        back = (ImageButton) findViewById(R.id.button_title_left);
        /** 标题*/
        title = (TextView) findViewById(R.id.title);
        guiji = (TextView) findViewById(R.id.button_title_guiji);
        export = (TextView) findViewById(R.id.button_title_export);

        topdateLayout = (AttendanceSignStatisticsTopDateLayout) findViewById(R.id.top_date);
        titleLayout = findViewById(R.id.title_layout);
        dataListView = (RecyclerView) findViewById(R.id.statistics_log_listview);

        scrollViewLayout = (MyNestedScrollView) findViewById(R.id.scrollview_layout);
        headerViewLayout = findViewById(R.id.headerview_layout);
        headerRadioGroup = (RadioGroup) findViewById(R.id.head_log_status_layout);
        lateRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_late);
        earlyRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_early);
        emptyRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_empty);
        breakRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_break);
        outgoingRadioButton = (RadioButton) headerRadioGroup.findViewById(R.id.status_outgoing);
    }

    @Override
    protected void getExras() {
        entry = mIntent.getIntExtra("entry", 0);
        id = mIntent.getIntExtra("id", 0);
        groupid = mIntent.getIntExtra("groupid", 0);
        teamid = mIntent.getIntExtra("teamid", 0);
        teamNameStr = mIntent.getStringExtra("teamname");
        titleStr = mIntent.getStringExtra("title");
        userAvatar = mIntent.getStringExtra("user_avatar");
        signStatus = mIntent.getIntExtra("signstatus", 0);
        // A missing "userstatus" counts as 4 here.
        userStatus = mIntent.getIntExtra("userstatus", 4);
        topDateType = mIntent.getIntExtra("datetype", 0);
        topDateStartStr = mIntent.getStringExtra("date_start_str");
        topDateEndStr = mIntent.getStringExtra("date_end_str");
    }

    @Override
    protected void setListener() {
        // The title from the intent, or the default, may be overwritten again by setContentType
        // for modes 0 and 2.
        if (isNull(titleStr)) {
            title.setText("统计");
        } else {
            title.setText(titleStr);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guiji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AttendanceSignStatisticsActivity.this, QianDaoTraceActivity.class);
                // Only the personal view (entry 2) sets the "bshowme" flag. The ids are passed as
                // strings, not ints.
                intent.putExtra("bshowme", (entry == 2));
                intent.putExtra("type", entry);
                intent.putExtra("user_id", String.valueOf(id));
                intent.putExtra("signteam_id", String.valueOf(teamid));
                intent.putExtra("workgroup_id", String.valueOf(groupid));
                startActivity(intent);
            }
        });
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExportSignActivity.class);
                // Status 4, which is also the default when no status was passed, opens the export
                // in personal mode. Every other status opens it in group mode, and each branch
                // logs its own event value, "1" or "2".
                if (4 == userStatus) {//创建人
                    intent.putExtra("persionexport", true);
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "1");
                } else {
                    intent.putExtra("groupexport", true);
                    BaseUtil.setUmengEvent(mappContext, "480_kaoqin_wode", "entry", "2");
                }
                intent.putExtra("groupname", teamNameStr);
                intent.putExtra("groupid", String.valueOf(groupid));
                intent.putExtra("schedule_id", teamid);
                intent.putExtra("userid", id);
                startActivity(intent);
            }
        });

        // The date bar gets the activity and its starting range before the listener is attached.
        topdateLayout.setmActivity(this);
        topdateLayout.setDateTypeAndRange(topDateType, topDateStartStr, topDateEndStr);
        topdateLayout.setSelectListener(new AttendanceSignStatisticsTopDateLayout.OnDateSelectListener() {
            @Override
            public void onDateSelect(String startDateStr, String endDateStr, int mDateType) {
                topDateType = mDateType;
                topDateStartStr = startDateStr;
                topDateEndStr = endDateStr;
                // Any date change reruns the whole mode setup: it sends a new request and
                // registers another one-shot layout listener.
                setContentType();
            }
        });

        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        dataListView.setLayoutManager(ll);

        // The first load runs here, after the list has its layout manager.
        setContentType();
        // Fills a missing avatar from the local user store for id. Any failure, such as no
        // matching row making get(0) throw, is swallowed and leaves the avatar null.
        if (isNull(userAvatar)) {
            try {
                AllUserDBClient client = AllUserDBClient.get(this, getCurrentUser().getId());
                List<OneUser> userList = client.select(String.valueOf(id));
                userAvatar = userList.get(0).getAvatar();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Sets up views for the mode, fires that mode's request, and then resizes the list after the
     * next layout pass. It runs on start and again after every date selection.
     */
    private void setContentType() {
        switch (entry) {
            case 0://团队统计
                title.setText("统计");
                export.setVisibility(View.INVISIBLE);//无导出按钮
                // Team mode has no header, which is also why its header height is counted as 0
                // further down.
                headerViewLayout.setVisibility(View.GONE);//无header
                getAllSignTeamData();

                break;
            case 1://一个组 数据
                if (isNull(titleStr)) {
                    title.setText("示例团队考勤组");//默认
                }
                // Group mode shows the header but hides the status filters.
                headerViewLayout.setVisibility(View.VISIBLE);
                headerRadioGroup.setVisibility(View.GONE);
                getSingleSignTeamData();

                break;
            case 2:
                if (isNull(titleStr)) {
                    title.setText("韩梅梅的考勤");
                } else {
                    title.setText(titleStr + "的考勤");
                }
                headerViewLayout.setVisibility(View.VISIBLE);
                headerRadioGroup.setVisibility(View.VISIBLE);
                // A new listener replaces the old one on each call. If the adapter does not exist
                // yet, or the button is not checked, every branch falls back to the unfiltered
                // list, which also resets signStatus to 0.
                headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.status_late://迟到 选择
                                if (isChecked(checkedId) && myLogsAdapter != null) {
                                    setLateData();
                                } else {
                                    singleMemberInitData();
                                }
                                break;
                            case R.id.status_early://早退
                                if (isChecked(checkedId) && myLogsAdapter != null) {
                                    setEarlyData();
                                } else {
                                    singleMemberInitData();
                                }
                                break;
                            case R.id.status_empty://缺卡
                                if (isChecked(checkedId) && myLogsAdapter != null) {
                                    setEmptyData();
                                } else {
                                    singleMemberInitData();
                                }
                                break;
                            case R.id.status_break://请假
                                if (isChecked(checkedId) && myLogsAdapter != null) {
                                    setBreakData();
                                } else {
                                    singleMemberInitData();
                                }
                                break;
                            case R.id.status_outgoing://外出
                                if (isChecked(checkedId) && myLogsAdapter != null) {
                                    setOutgoingData();
                                } else {
                                    singleMemberInitData();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The response arrives later. freshMemberDataListTopLayout then applies the
                // current signStatus.
                getMemberSignData();
                // Focusing a view at the top of the list keeps the scroll view from jumping to
                // some other focused child when the data loads.
                findViewById(R.id.head_item_tip).setFocusableInTouchMode(true);//将焦点放在列表顶部的提示上
                findViewById(R.id.head_item_tip).requestFocus();

                break;
            default:
                break;
        }
        // The scroll view has nested scrolling turned off.
        scrollViewLayout.setNestedScrollingEnabled(false);
        final View rootView = findViewById(android.R.id.content);
        // Sizes are read only after layout, because getHeight returns 0 before the views are
        // measured.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself on its first call, so each setContentType call measures exactly
                // once.
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int headerHeight = 0;
                // The scroll view is given the header's height as its scroll height. In team mode
                // this stays 0, because the header is GONE there.
                if (entry != 0) {
                    headerHeight = headerViewLayout.getHeight();
                }
                scrollViewLayout.setMyScrollHeight(headerHeight);
                // The list fills the space below the title bar and date bar. For example, a root
                // of 1920 px minus a 120 px date bar and a 144 px title gives a 1656 px list.
                int listheight = rootView.getHeight() - topdateLayout.getHeight() - titleLayout.getHeight();
                dataListView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listheight));
            }
        });
    }

    /**
     * Runs after each member response. It writes the five counts on the radio buttons, then
     * reapplies the filter saved in signStatus.
     */
    private void freshMemberDataListTopLayout() {//刷新 次数
        lateRadioButton.setText("迟到 " + lateStatisticsDataList.size());
        earlyRadioButton.setText("早退 " + earlyStatisticsDataList.size());
        emptyRadioButton.setText("缺卡 " + emptyStatisticsDataList.size());
        breakRadioButton.setText("请假 " + breakStatisticsDataList.size());
        outgoingRadioButton.setText("外出 " + outgingStatisticsDataList.size());

        // Calling setChecked also fires the group listener. That listener runs the same setter
        // again, since the button is checked and the adapter exists, so the data is set twice with
        // the same result.
        switch (signStatus) {
            case 0:
                headerRadioGroup.clearCheck();
                singleMemberInitData();
                break;
            case 1:
                setLateData();
                lateRadioButton.setChecked(true);
                break;
            case 2:
                setEarlyData();
                earlyRadioButton.setChecked(true);
                break;
            case 3:
                setEmptyData();
                emptyRadioButton.setChecked(true);
                break;
            case 4:
                breakRadioButton.setChecked(true);
                setBreakData();
                break;
            case 5:
                outgoingRadioButton.setChecked(true);
                setOutgoingData();
                break;
            default:
                headerRadioGroup.clearCheck();
                break;
        }
    }

    /**
     * This setter and the four below it record their filter code in signStatus and point the
     * member adapter at the matching list. They only refresh the view once the adapter exists;
     * before that, they only change signStatus.
     */
    private void setOutgoingData() {//外出
        signStatus = 5;
        if (myLogsAdapter != null) {
            myLogsAdapter.setDataList(outgingStatisticsDataList);
            myLogsAdapter.setDataType(5);
            myLogsAdapter.notifyDataSetChanged();
        }
    }

    private void setBreakData() {//请假
        signStatus = 4;
        if (myLogsAdapter != null) {
            myLogsAdapter.setDataList(breakStatisticsDataList);
            myLogsAdapter.setDataType(4);
            myLogsAdapter.notifyDataSetChanged();
        }
    }

    private void setEmptyData() {//缺卡
        signStatus = 3;
        if (myLogsAdapter != null) {
            myLogsAdapter.setDataList(emptyStatisticsDataList);
            myLogsAdapter.setDataType(3);
            myLogsAdapter.notifyDataSetChanged();
        }
    }

    private void setEarlyData() {//早退
        signStatus = 2;
        if (myLogsAdapter != null) {
            myLogsAdapter.setDataList(earlyStatisticsDataList);
            myLogsAdapter.setDataType(2);
            myLogsAdapter.notifyDataSetChanged();
        }
    }

    private void setLateData() {//迟到
        signStatus = 1;
        if (myLogsAdapter != null) {
            myLogsAdapter.setDataList(lateStatisticsDataList);
            myLogsAdapter.setDataType(1);
            myLogsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Code 0 shows the combined "all" list held in statisticsData.
     */
    private void singleMemberInitData() {//全部，取消筛选
        signStatus = 0;
        if (myLogsAdapter != null) {
            myLogsAdapter.setDataList(statisticsData);
            myLogsAdapter.setDataType(0);
            myLogsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Looks up the button by id inside the radio group. The cast assumes every id passed in
     * belongs to a RadioButton there.
     */
    private boolean isChecked(int id) {
        RadioButton button = (RadioButton) headerRadioGroup.findViewById(id);
        return button.isChecked();
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    /**
     * Each handled response arrives here as raw text and is parsed by hand. The BaseResult objects
     * built in each request's parse method go unused in this class.
     */
    @Override
    public void callBackForServerData(HttpRequest request, String response) {
        switch (request.getId()) {
            case 424:
                parseStatisticsTeamData(response);
                break;
            case 425:
                parseStatisticsSingGroupData(response);
                break;
            case 426:
                parseStatisticsSingMemberData(response);
                break;
            default:
                break;
        }
    }

    /**
     * Team mode request (id 424). It uses the signed-in user's id rather than the id extra, and
     * sends the user status so the server can scope the totals.
     */
    private void getAllSignTeamData() {
        final String path = "statistics/statistics/teamAttendance";
        String url = addWebSignService(path);
        HashMap<String, String> params = new HashMap<String, String>();
        params = setSignCommonData(params, path);
        params.put("user_id", getCurrentUser().getId());
        params.put("tid", String.valueOf(groupid));
        // An empty start or end date is replaced with today's date and stored in the field, so the
        // adapters and later requests get the same dates that were sent.
        if (isNull(topDateStartStr)) {
            topDateStartStr = BaseUtil.getnowdaystr();
        }
        params.put("start_time", topDateStartStr);
        if (isNull(topDateEndStr)) {
            topDateEndStr = BaseUtil.getnowdaystr();
        }
        params.put("end_time", topDateEndStr);
        params.put("user_status", String.valueOf(userStatus));

        // The id 424 must match the case in callBackForServerData, or the response is ignored.
        getDataFromServer(new HttpRequest(424, url, params) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws RequestException {
                        return new BaseResult(json);
                    }

                };
            }
        });
    }

    /**
     * The rows are replaced only when "data" is an array. A success response with any other "data"
     * changes nothing, and nothing is rebound.
     */
    private void parseStatisticsTeamData(String response) {//解析团队的统计 数据
        try {
            JSONObject json = new JSONObject(response);
            // A missing errcode counts as failure. The toast then shows the server's "data" text
            // or the default message.
            if (json.has("errcode") && json.getInt("errcode") == 0) {
                if (json.has("data") && json.get("data") instanceof JSONArray) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    statisticsData.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataJson = jsonArray.getJSONObject(i);
                        AttendanceSignStatisticsEntity entity = new AttendanceSignStatisticsEntity(dataJson);
                        statisticsData.add(entity);
                    }
                    // The adapter is created and attached only once. Later responses reuse it and
                    // just swap in the refreshed list and date range.
                    if (allGroupsAdapter == null) {
                        allGroupsAdapter = new AttendanceSignStatisticsAllGroupsAdapter(this);
                        dataListView.setAdapter(allGroupsAdapter);
                    }
                    allGroupsAdapter.setTopDateType(topDateType, topDateStartStr, topDateEndStr, groupid, teamid);
                    allGroupsAdapter.setUserStatus(userStatus);
                    allGroupsAdapter.setDataList(statisticsData);
                    allGroupsAdapter.notifyDataSetChanged();
                }
            } else {
                String data = "请求失败";
                if (json.has("data")) {
                    data = json.getString("data");
                }
                ToastUtils.showLongToast(this, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Group mode request (id 425). Besides the company and group ids it sends signStatus as
     * "type".
     */
    private void getSingleSignTeamData() {
        final String path = "statistics/statistics/groupAttendance";
        String url = addWebSignService(path);
        HashMap<String, String> params = new HashMap<String, String>();
        params = setSignCommonData(params, path);
        params.put("user_id", getCurrentUser().getId());
        params.put("tid", String.valueOf(groupid));
        params.put("schedule_id", String.valueOf(teamid));
        if (isNull(topDateStartStr)) {
            topDateStartStr = BaseUtil.getnowdaystr();
        }
        params.put("start_time", topDateStartStr);
        if (isNull(topDateEndStr)) {
            topDateEndStr = BaseUtil.getnowdaystr();
        }
        params.put("end_time", topDateEndStr);
        // The value comes from the launch extra or the last filter code. Group mode has no filter
        // buttons of its own to change it.
        params.put("type", String.valueOf(signStatus));
        getDataFromServer(new HttpRequest(425, url, params) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws RequestException {
                        return new BaseResult(json);
                    }

                };
            }
        });
    }

    /**
     * Accepts two shapes of "data": a plain array of rows, or an object whose "list" array holds
     * the rows. If neither matches, statisticsData keeps its previous rows, but the adapter is
     * still bound and refreshed.
     */
    private void parseStatisticsSingGroupData(String response) {//解析 组名单 数据
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("errcode") && json.getInt("errcode") == 0) {
                if (json.has("data") && json.get("data") instanceof JSONArray) {
                    JSONArray jsonArray = json.getJSONArray("data");
                    statisticsData.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject dataJson = jsonArray.getJSONObject(i);
                        AttendanceSignStatisticsEntity entity = new AttendanceSignStatisticsEntity(dataJson);
                        statisticsData.add(entity);
                    }
                }

                // If the object has no "list" array, the exception is swallowed after the clear,
                // so the list shows empty.
                if (json.has("data") && json.get("data") instanceof JSONObject) {
                    try {
                        JSONObject jsonObj = json.getJSONObject("data");
                        JSONArray jsonArray = jsonObj.getJSONArray("list");
                        statisticsData.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataJson = jsonArray.getJSONObject(i);
                            AttendanceSignStatisticsEntity entity = new AttendanceSignStatisticsEntity(dataJson);
                            statisticsData.add(entity);
                        }
                    } catch (Exception e) {

                    }
                }


                if (selGroupAdapter == null) {
                    selGroupAdapter = new AttendanceSignStatisticsSelGroupAdapter(this);
                    dataListView.setAdapter(selGroupAdapter);
                }
                selGroupAdapter.setTopDateType(topDateType, topDateStartStr, topDateEndStr, groupid, teamid);
                selGroupAdapter.setUserStatus(userStatus);
                selGroupAdapter.setTeamname(teamNameStr);
                selGroupAdapter.setDataList(statisticsData);
                selGroupAdapter.notifyDataSetChanged();

                // When "data" is an array, getJSONObject throws and the trace button keeps its
                // current visibility. Otherwise a set_address of 0 shows it, and any other value
                // hides it.
                try {
                    JSONObject jsdata = json.getJSONObject("data");
                    if (jsdata.has("set_address")) {
                        int set_address = jsdata.getInt("set_address");
                        guiji.setVisibility(set_address == 0 ? View.VISIBLE : View.INVISIBLE);
                    }
                } catch (Exception e) {
                }

            } else {
                String data = "请求失败";
                if (json.has("data")) {
                    data = json.getString("data");
                }
                ToastUtils.showLongToast(this, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Member mode request (id 426). Unlike the other two requests, it sends the viewed member's id
     * as user_id.
     */
    private void getMemberSignData() {
        final String path = "statistics/statistics/personalAttendance";
        String url = addWebSignService(path);
        HashMap<String, String> params = new HashMap<String, String>();
        params = setSignCommonData(params, path);
        params.put("user_id", String.valueOf(id));
        params.put("tid", String.valueOf(groupid));
        params.put("schedule_id", String.valueOf(teamid));
        if (isNull(topDateStartStr)) {
            topDateStartStr = BaseUtil.getnowdaystr();
        }
        params.put("start_time", topDateStartStr);
        if (isNull(topDateEndStr)) {
            topDateEndStr = BaseUtil.getnowdaystr();
        }
        params.put("end_time", topDateEndStr);

        getDataFromServer(new HttpRequest(426, url, params) {

            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<BaseResult>(json) {
                    @Override
                    public BaseResult parse(JSONObject json)
                            throws RequestException {
                        return new BaseResult(json);
                    }

                };
            }
        });
    }

    /**
     * Needs "data" to be an object. Each category key fills its own list, and a missing key leaves
     * that list empty, so its count reads 0.
     */
    private void parseStatisticsSingMemberData(String response) {//解析 考勤一览 数据
        Log.d("huoqu", response);
        try {
            JSONObject json = new JSONObject(response);
            if (json.has("errcode") && json.getInt("errcode") == 0) {
                // If "data" is not an object, nothing is refreshed, and the lists and counts keep
                // their previous values.
                if (json.has("data") && json.get("data") instanceof JSONObject) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    getMemberSignDataList(jsonObject, "all", statisticsData);
                    getMemberSignDataList(jsonObject, "absence", emptyStatisticsDataList);
                    getMemberSignDataList(jsonObject, "late", lateStatisticsDataList);
                    getMemberSignDataList(jsonObject, "early", earlyStatisticsDataList);
                    getMemberSignDataList(jsonObject, "leave", breakStatisticsDataList);
                    getMemberSignDataList(jsonObject, "away", outgingStatisticsDataList);

                    // setUserData is called only when the adapter is created, so the name and
                    // avatar it gets are those known at the first response.
                    if (myLogsAdapter == null) {
                        myLogsAdapter = new AttendanceSignStatisticsMyLogsAdapter(this);
                        myLogsAdapter.setUserData(id, titleStr, userAvatar);
                        dataListView.setAdapter(myLogsAdapter);
                    }

                    // As in group mode, a set_address of 0 shows the trace button and any other
                    // value hides it. A missing key leaves it unchanged.
                    try {
                        if (jsonObject.has("set_address")) {
                            int set_address = jsonObject.getInt("set_address");
                            guiji.setVisibility(jsonObject.getInt("set_address") == 0 ? View.VISIBLE : View.INVISIBLE);
                        }

                    } catch (Exception e) {

                    }
                    // Runs after the adapter exists, so the filter setters it calls always refresh
                    // the view.
                    freshMemberDataListTopLayout();
                }
            } else {
                String data = "请求失败";
                if (json.has("data")) {
                    data = json.getString("data");
                }
                ToastUtils.showLongToast(this, data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the target list first, so a missing key, or a value that is not an array, leaves it
     * empty instead of stale. A malformed row throws JSONException, which the caller's catch
     * handles.
     */
    private void getMemberSignDataList(JSONObject jsonObject, String key, List<AttendanceSignStatisticsEntity> entityList) throws JSONException {
        entityList.clear();
        if (jsonObject.has(key) && jsonObject.get(key) instanceof JSONArray) {
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject dataJson = jsonArray.getJSONObject(i);
                entityList.add(new AttendanceSignStatisticsEntity(dataJson));
            }
        }
    }

    /**
     * Falls back to the nickname when the short name is empty. It may still return null or empty
     * if both are empty.
     */
    public String getCompanyShortName(Group group) {//默认企业名字
        String shortNameEntName = group.getShort_name();
        if (isNull(shortNameEntName)) {
            shortNameEntName = group.getNickname();
        }
        return shortNameEntName;
    }

}

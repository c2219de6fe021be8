/*
 * Short-lived service that turns widget clicks into app screens. It reads an "action" string
 * extra, starts a matching activity in a new task, records an "android_widget" analytics event
 * with an "entry" key, and then stops itself. Most of the create actions first check the
 * "automaticlogin" preference; when it is empty or "off", they open the app's launcher entry
 * instead of the target screen. The list-item action branches on a "category" extra to open
 * approval, report, note, OKR, vote, notice, attendance, CRM or task screens. The manual refresh
 * action puts the works widget into its loading state and asks the application to fetch today's
 * work.
 */
package org.lanvavo.college.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.activity.GongGaoInfoActivity;
import org.lanvavo.college.activity.MultiworkListActivity;
import org.lanvavo.college.activity.MultiworkListActivity2;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.activity.ReportListActivity2;
import org.lanvavo.college.activity.SelGroupActivity;
import org.lanvavo.college.activity.SelMemberFragmentActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.attendance.AttendanceManagementActivity;
import org.lanvavo.college.attendance.AttendanceSignActionActivity;
import org.lanvavo.college.crm.AddCustomerActivity;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.crm.StoreCRMFollowListActivity;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class TempService extends Service {

    @Override
    public void onCreate() {
        Log.i("service", "onCreate");
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        Log.w("service", "onDestroy");
        super.onDestroy();
    }


    /**
     * Handles one widget command per start. The two early returns in the list-item branch leave
     * without calling stopSelf and without recording an event.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A missing extra gives null, which matches no branch and goes straight to stopSelf.
        String action = intent.getStringExtra("action");
        Log.i("service", "onStartCommand  action ="+action);
        // Each branch that records an event puts one "entry" value into this map. The manual
        // refresh branch and unknown actions leave it unused.
        HashMap<String,String> umengMap = new HashMap<>();

        if ("org.lanvavo.college.action.APPWIDGET_CREATE_CALL".equals(action)) {
            // Login counts as absent when the preference is empty or "off"; any other value opens
            // the target screen. The same check is repeated in each create branch.
            String autoLogin = Prefs.getString(this,"automaticlogin");
            final boolean bfirstLogin = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(bfirstLogin){
                gotoApp();
            }else{
                // Quick-call flow: the member picker opens with list type 1, choice type 1,
                // inactive members hidden, and both widget flags set.
                Intent insertIntent2 = new Intent(this, SelMemberFragmentActivity.class);
                insertIntent2.putExtra("list_type", 1);
                insertIntent2.putExtra("choiceType", 1);
                insertIntent2.putExtra("titlestr", "选择轻呼对象");
                insertIntent2.putExtra("hide_noactive", true);
                insertIntent2.putExtra("from_widget_call", true);
                insertIntent2.putExtra("from_widget", true);
                // A service has no activity task of its own, so NEW_TASK is required; CLEAR_TOP
                // removes any activities above an existing instance of the target.
                insertIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                insertIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(insertIntent2);
            }
            // The event is recorded whether the user was sent to the picker or to the launcher.
            umengMap.put("entry", "light_call");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",umengMap);
        }else if ("org.lanvavo.college.action.APPWIDGET_CREATE_REPORT".equals(action)) {
            String autoLogin = Prefs.getString(this,"automaticlogin");
            final boolean bfirstLogin = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(bfirstLogin){
                gotoApp();
            }else{
                // The report flow starts at group selection, with fromtype "report".
                Intent repostIntent = new Intent(this, SelGroupActivity.class);
                repostIntent.putExtra("fromtype", "report");
                repostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                repostIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(repostIntent);
            }
            umengMap.put("entry", "workreport");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",umengMap);
        }else if ("org.lanvavo.college.action.APPWIDGET_CREATE_TASK".equals(action)) {
            String autoLogin = Prefs.getString(this,"automaticlogin");
            final boolean bfirstLogin = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(bfirstLogin){
                gotoApp();
            }else{
                // The task flow opens the member picker with list type 2, the for_task flag and
                // the executor title.
                Intent insertIntent1 = new Intent(this, SelMemberFragmentActivity.class);
                insertIntent1.putExtra("list_type", 2);
                insertIntent1.putExtra("selme", true);
                insertIntent1.putExtra("first_me", false);
                insertIntent1.putExtra("for_task", true);
                insertIntent1.putExtra("titlestr", "执行人");
                insertIntent1.putExtra("entry", "1");
                insertIntent1.putExtra("from_widget", true);
                insertIntent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                insertIntent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(insertIntent1);
            }
            umengMap.put("entry", "task");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",umengMap);
        }else if ("org.lanvavo.college.action.APPWIDGET_CREATE_SIGN".equals(action)) {
            String autoLogin = Prefs.getString(this,"automaticlogin");
            final boolean bfirstLogin = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            if(bfirstLogin){
                gotoApp();
            }else{
                // The sign-in flow goes through group selection, flagged with from_widget_sign.
                Intent insertIntent2 = new Intent(this, org.lanvavo.college.activity.SelGroupActivity.class);
                insertIntent2.putExtra("from_widget_sign", true);
                insertIntent2.putExtra("from_widget", true);
                insertIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                insertIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(insertIntent2);
            }
            umengMap.put("entry", "workgroup_sign");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",umengMap);
        }else if ("org.lanvavo.college.action.APPWIDGET_JUMP_LOGO".equals(action)){

            // A click on the logo opens the app with no login check.
            gotoApp();
            umengMap.put("entry", "others");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",umengMap);
        }else if ("org.lanvavo.college.action.APPWIDGET_REFRESH_MANUAL".equals(action)){
            String autoLogin = Prefs.getString(this,"automaticlogin");
            final boolean bfirstLogin = TextUtils.isEmpty(autoLogin) || "off".equals(autoLogin);
            // Without login, only a toast is shown and no analytics event is recorded for this
            // action.
            if(bfirstLogin){
                ToastUtils.showLongToast(this,"登陆后，才可同步数据");
            }else{
                // The cast below assumes the application context is a DingdingApplication, which
                // performs the reload of today's work.
                WorksRemoteViews mViews = new WorksRemoteViews(this);
                mViews.loading();
                ((DingdingApplication) getApplicationContext()).getTodayWork();
            }

        }else if("org.lanvavo.college.action.APPWIDGET_JUMP_LISTITEM".equals(action)){

            // Without extras there is no item to open.
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return START_STICKY_COMPATIBILITY;
            }
            String category = bundle.getString("category");
            // Missing numbers default to 0; the check below relies on this to detect an item with
            // no identity.
            int id = bundle.getInt("id", 0);
            long answer_creattime = bundle.getLong("work_creattime",0);
            boolean isMultiWork = bundle.getBoolean("bmultiwork");
            int multiTaskId = bundle.getInt("multi_task_id", 0);
            String workcontent = bundle.getString("workcontent");
            String workGroupId = bundle.getString("workgroup_id");
            String teamId = bundle.getString("team_id");
            boolean isMultiReport = bundle.getBoolean("bmultireport");
            String periodSummaryName = bundle.getString("period_summary_name");
            // An item with neither an id nor a creation time is ignored, except category "18",
            // which needs neither. For example, with id 0 and time 0, category "7" returns here
            // while "18" continues.
            if (id == 0 && answer_creattime == 0&&!"18".equals(category)) {
               return START_STICKY_COMPATIBILITY;
            }
            // Categories are string codes compared by value. Any code not listed here, including
            // null, falls through to the task branch at the end.
            if("6".equals(category)){
                Intent answerIntent = new Intent(this, ApproveDetailNewActivity.class);
                answerIntent.putExtra("approve_id", id);
                answerIntent.putExtra("work_creattime", answer_creattime);
                // copy_from_uid is passed only for a positive multi_task_id, and it is passed as a
                // string.
                if (multiTaskId > 0) {
                    answerIntent.putExtra("copy_from_uid", String.valueOf(multiTaskId));
                }
                answerIntent.putExtra("from_widget", true);
                answerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answerIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(answerIntent);
            }else if("7".equals(category)){
                // A multi-report item opens the list of pending reports instead of a single
                // report.
                if(isMultiReport){
                    Intent newReport = new Intent(this, ReportListActivity2.class);
                    newReport.putExtra("titlestr", "新的汇报");
                    newReport.putExtra("multi_wait_report", true);
                    newReport.putExtra("type", 1);
                    newReport.putExtra("from_widget", true);
                    newReport.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newReport.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newReport);
                }else {
                    Intent reportIntent = new Intent(this, ReportInfoNewActivity.class);
                    reportIntent.putExtra("report_id", id);
                    reportIntent.putExtra("work_creattime", answer_creattime);
                    if (multiTaskId > 0) {
                        reportIntent.putExtra("copy_from_uid", String.valueOf(multiTaskId));
                    }
                    reportIntent.putExtra("from_widget", true);
                    reportIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    reportIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(reportIntent);
                }
            }else if("8".equals(category)){
                Intent noteIntent=new Intent(this,NoteActivity.class);
                noteIntent.putExtra("entry", "1");
                // Notes, OKRs and votes take the id as a string, while approvals, reports, notices
                // and tasks take it as an int.
                noteIntent.putExtra("nId", String.valueOf(id));
                noteIntent.putExtra("type", "3");
                noteIntent.putExtra("work_creattime", answer_creattime);
                noteIntent.putExtra("from_widget", true);
                noteIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                noteIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(noteIntent);
            }else if("11".equals(category)){
                Intent okrIntent=new Intent(this,OKRInfoActivity.class);
                okrIntent.putExtra("entry", "1");
                okrIntent.putExtra("okr_id", String.valueOf(id));
                okrIntent.putExtra("work_creattime", answer_creattime);
                okrIntent.putExtra("from_widget", true);
                okrIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                okrIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(okrIntent);
            }else if("12".equals(category)){
                Intent vote=new Intent(this,TouPiaoActivity.class);
                vote.putExtra("vote_id", String.valueOf(id));
                vote.putExtra("work_creattime", answer_creattime);
                vote.putExtra("from_widget", true);
                vote.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                vote.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(vote);
            }else if("9".equals(category)){
                Intent ggIntent = new Intent(this, GongGaoInfoActivity.class);
                ggIntent.putExtra("id", id);
                ggIntent.putExtra("groupid", workGroupId);
                ggIntent.putExtra("work_creattime", answer_creattime);
                ggIntent.putExtra("from_widget", true);
                ggIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ggIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(ggIntent);
            }else if ("16".equals(category)) {
                // Attendance management opens with sign_type 10 and, unlike most branches, sets
                // neither from_widget nor the creation time.
                Intent gotoIntent3 = new Intent(this,
                        AttendanceManagementActivity.class);
                gotoIntent3.putExtra("id", String.valueOf(id));
                gotoIntent3.putExtra("sign_type", 10);
                gotoIntent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gotoIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoIntent3);
            } else if("17".equals(category)){

                BaseUtil.setUmengEvent(this,"480_kaoqin_jinru");
                Intent gotoIntent4 = new Intent(this,
                        AttendanceSignActionActivity.class);
                // The item id is passed as team_id, and the bundle's team_id is passed as
                // group_id.
                gotoIntent4.putExtra("team_id", String.valueOf(id));
                gotoIntent4.putExtra("group_id", teamId);
                gotoIntent4.putExtra("from", 0);
                gotoIntent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gotoIntent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(gotoIntent4);
            }else if("18".equals(category)){
                // For the customer_manager summary, the customer_manager_v3_red preference is set
                // first. Users whose "<userId>hascompany" preference is true go straight to adding
                // a customer; the others get the CRM screen with the add-customer title.
                if(periodSummaryName!=null&&periodSummaryName.equals("customer_manager")){
                    Prefs.putBoolean(this, "customer_manager_v3_red", true);
                    if(Prefs.getBoolean(this,Prefs.getString(this,"userId")+"hascompany"))
                        AddCustomerActivity.startActionFromService(this, null, "today");
                    else
                        CRMActivity.startActionFromservie(this, null, getResources().getString(R.string.add_customer), "today", "1", "person", "");
                }else{
                    // This intent sets only NEW_TASK, without CLEAR_TOP.
                    Intent crmIntent = new Intent(this, StoreCRMFollowListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(crmIntent);
                }
            }else{
                // Every remaining category is treated as a task. A multi-work item with a positive
                // id opens its list by multi_task_id; otherwise the list opens by creation time
                // with load_db set. A single task opens its detail screen by work_id.
                if(isMultiWork){

                    if (id > 0) {
                        Intent multiIntent = new Intent(this, org.lanvavo.college.activity.MultiworkListActivity2.class);
                        multiIntent.putExtra("multi_work_id",String.valueOf(multiTaskId));
                        multiIntent.putExtra("workcontent", workcontent);
                        multiIntent.putExtra("from_widget", true);
                        multiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        multiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(multiIntent);
                    }else {
                        Intent newMulti = new Intent(this, MultiworkListActivity.class);
                        newMulti.putExtra("work_creattime", answer_creattime);
                        newMulti.putExtra("load_db", true);
                        newMulti.putExtra("from_widget", true);
                        newMulti.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        newMulti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(newMulti);
                    }

                }else{
                    Intent gotoIntent2 = new Intent(this, TaskInfoActivity.class);
                    gotoIntent2.putExtra("work_id", id);
                    gotoIntent2.putExtra("work_creattime", answer_creattime);
                    gotoIntent2.putExtra("from_widget", true);
                    gotoIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    gotoIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(gotoIntent2);
                }
            }
            // All list-item clicks share the entry value "others", the same value the logo click
            // uses.
            umengMap.put("entry", "others");
            MobclickAgent.onEvent(getApplicationContext(), "android_widget",umengMap);
        }

        // Reached by every path except the two early returns, so each command is handled once and
        // the service ends right after starting its target.
        stopSelf();
        return START_STICKY_COMPATIBILITY;

    }

    /**
     * Opens the app through its launcher intent, as if it were started from the home screen,
     * reusing the app's existing task if there is one. A null launch intent or a failed start
     * throws, and the exception is swallowed, so the click then does nothing.
     */
    private void gotoApp(){
        try {
            Intent it = getPackageManager().getLaunchIntentForPackage("org.lanvavo.college");
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            it.setAction(Intent.ACTION_MAIN);
            it.addCategory(Intent.CATEGORY_LAUNCHER);
            startActivity(it);
        } catch (Exception e) {
        }
    }

    /**
     * The service is only ever started, so binding returns no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("service", "onBind");
        return null;
    }
    
}

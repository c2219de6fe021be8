/*
 * Turns broadcasts into behaviour for a home-screen widget that lists the day's work items and
 * offers quick-create buttons. onReceive matches the intent action against the ACTION_ constants.
 * Before any action that needs a signed-in user, it checks the stored "automaticlogin" preference.
 * It then starts an activity, shows a loading state and asks the application to fetch today's
 * work, or just logs. onUpdate builds a WorksRemoteViews, wires its click targets and list
 * adapter, picks the empty-list message by login state and pushes the views to the widgets.
 * onEnabled and onDisabled only report analytics events.
 */
package org.lanvavo.college.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import org.lanvavo.college.crm.AddCustomerActivity;
import org.lanvavo.college.crm.CRMActivity;
import org.lanvavo.college.crm.StoreCRMFollowListActivity;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class WorksAppWidgetProvider extends AppWidgetProvider {

	private static final String TAG = "WorksAppWidgetProvider";

	public static final String EXT_DATA = "ext_data";

	// 跳至应用
	public static final String ACTION_JUMP_LOGO = "org.lanvavo.college.action.APPWIDGET_JUMP_LOGO";

	// 手动刷新
	public static final String ACTION_REFRESH_MANUAL = "org.lanvavo.college.action.APPWIDGET_REFRESH_MANUAL";

	// 轻呼
	public static final String ACTION_CREATE_CALL = "org.lanvavo.college.action.APPWIDGET_CREATE_CALL";

	// 写汇报
	public static final String ACTION_CREATE_REPORT = "org.lanvavo.college.action.APPWIDGET_CREATE_REPORT";

	// 新建任务
	public static final String ACTION_CREATE_TASK = "org.lanvavo.college.action.APPWIDGET_CREATE_TASK";

	// 签到
	public static final String ACTION_CREATE_SIGN = "org.lanvavo.college.action.APPWIDGET_CREATE_SIGN";

	// 自动刷新
	public static final String ACTION_REFRESH_AUTO = "org.lanvavo.college.action.APPWIDGET_REFRESH_AUTO";

	// 点击列表子项
	public static final String ACTION_JUMP_LISTITEM = "org.lanvavo.college.action.APPWIDGET_JUMP_LISTITEM";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this action is matched ignoring case; every other branch needs an exact match. A
		// null action fails every comparison and reaches the final else.
		if (ACTION_JUMP_LOGO.equalsIgnoreCase(intent.getAction())) { 
			gotoApp(context);
		} else if (ACTION_REFRESH_MANUAL.equals(intent.getAction())) { 
			// The user counts as signed out when "automaticlogin" is missing, empty or exactly
			// "off"; any other value counts as signed in. The same test is repeated in each branch
			// below and in onUpdate.
			String autoLogin = Prefs.get(context, "automaticlogin");
			boolean isnotlogin = TextUtils.isEmpty(autoLogin)||autoLogin.equals("off");
			if(isnotlogin){
				ToastUtils.showLongToast(context, "登陆后，才可同步数据");
				// Returning here skips super.onReceive. For these custom actions that changes
				// nothing, because the base class only handles the standard widget broadcasts.
				return;
			}else{
				// Shows the spinner in place of the refresh button on the widget instances before
				// the fetch begins; loadComplete is the counterpart that swaps them back.
				new WorksRemoteViews(context).loading();
				DingdingApplication mApp = ((DingdingApplication) context.getApplicationContext());
				mApp.getTodayWork();
			}
		} else if (ACTION_CREATE_CALL.equals(intent.getAction())) { 
			String autoLogin = Prefs.get(context, "automaticlogin");
			boolean isnotlogin = TextUtils.isEmpty(autoLogin)||autoLogin.equals("off");
			if(isnotlogin){
				// When signed out, a tap on a create button only opens the app's launcher screen,
				// not the picker.
				gotoApp(context);
				return;
			}else{
				Intent toIntent = new Intent(context, SelMemberFragmentActivity.class);
				toIntent.putExtra("list_type", 1);
				toIntent.putExtra("choiceType", 1);
				toIntent.putExtra("titlestr", "选择轻呼对象");
				toIntent.putExtra("hide_noactive", true);
				toIntent.putExtra("from_widget_call", true);
				toIntent.putExtra("from_widget", true);
				// NEW_TASK is required because a receiver's context has no activity task to start
				// into. CLEAR_TOP drops any activities sitting above an existing instance of the
				// target in that task.
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			}
		} else if (ACTION_CREATE_REPORT.equals(intent.getAction())) { 
			String autoLogin = Prefs.get(context, "automaticlogin");
			boolean isnotlogin = TextUtils.isEmpty(autoLogin)||autoLogin.equals("off");
			if(isnotlogin){
				gotoApp(context);
				return;
			}else{
				Intent toIntent = new Intent(context, SelGroupActivity.class);
				toIntent.putExtra("fromtype", "report");
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			}
		} else if (ACTION_CREATE_TASK.equals(intent.getAction())) { 
			String autoLogin = Prefs.get(context, "automaticlogin");
			boolean isnotlogin = TextUtils.isEmpty(autoLogin)||autoLogin.equals("off");
			if(isnotlogin){
				gotoApp(context);
				return;
			}else{
				Intent toIntent = new Intent(context, SelMemberFragmentActivity.class);
				toIntent.putExtra("list_type", 2);
				toIntent.putExtra("selme", true);
				toIntent.putExtra("first_me", false);
				toIntent.putExtra("for_task", true);
				toIntent.putExtra("entry", "1");
				toIntent.putExtra("titlestr", "执行人");
				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			}
		}  else if (ACTION_CREATE_SIGN.equals(intent.getAction())) { 
			String autoLogin = Prefs.get(context, "automaticlogin");
			boolean isnotlogin = TextUtils.isEmpty(autoLogin)||autoLogin.equals("off");
			if(isnotlogin){
				gotoApp(context);
				return;
			}else{
				Intent toIntent = new Intent(context, SelGroupActivity.class);
				toIntent.putExtra("from_widget_sign", true);
				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			}
		} else if (ACTION_REFRESH_AUTO.equals(intent.getAction())) {
			Log.d(TAG, "-- APPWIDGET_REFRESH_AUTO --");
			
		} else if (ACTION_JUMP_LISTITEM.equals(intent.getAction())) {
			Log.d(TAG, "-- ACTION_JUMP_LISTITEM --");
			// All values below come from the tapped row's extras; missing keys fall back to 0,
			// false or null.
			Bundle bundle = intent.getExtras();
			if(bundle == null) {
				return;
			}
			
			String category = bundle.getString("category");
			int work_id = bundle.getInt("id", 0); 
			long workcreatetime = bundle.getLong("work_creattime", 0);
			boolean bm = bundle.getBoolean("bmultiwork");
			int task_id = bundle.getInt("multi_task_id", 0);
			String workcontent = bundle.getString("workcontent");
			String workgroupid = bundle.getString("workgroup_id");
			String teamid = bundle.getString("team_id");
			String period_summary_name = bundle.getString("period_summary_name");
			boolean bmultireport = bundle.getBoolean("bmultireport");
			
			// A row with neither an id nor a creation time is ignored. Either one alone is enough
			// to continue: id 0 with creation time 1500 still opens a screen.
			if(work_id == 0 && workcreatetime == 0) {
				return;
			}
			// The category string chooses the target screen. A null or unmatched category falls
			// through to the bmultiwork check and then to TaskInfoActivity.
			if("6".equals(category)) {
				Intent toIntent = new Intent(context, ApproveDetailNewActivity.class);
				toIntent.putExtra("approve_id", work_id);
				toIntent.putExtra("work_creattime",  workcreatetime);
				// multi_task_id is forwarded as a string only when it is positive, so a row with 0
				// opens the detail screen without copy_from_uid.
				if(task_id > 0) {
					toIntent.putExtra("copy_from_uid", String.valueOf(task_id));
				}

				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			} else if("7".equals(category)) {
				// When bmultireport is set, a report list opens instead of a single report, and
				// the row's id and creation time are not passed.
				if(bmultireport) {
					Intent gointent =  new Intent(context, ReportListActivity2.class);
					gointent.putExtra("titlestr", "新的汇报");
					gointent.putExtra("multi_wait_report", true);
					gointent.putExtra("type", 1);
					gointent.putExtra("from_widget", true);
					gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					gointent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(gointent);
				} else {
					Intent toIntent = new Intent(context, ReportInfoNewActivity.class);
					toIntent.putExtra("report_id", work_id);
					toIntent.putExtra("work_creattime",  workcreatetime);
					if(task_id > 0) {
						toIntent.putExtra("copy_from_uid", String.valueOf(task_id));
					}
					toIntent.putExtra("from_widget", true);
					toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(toIntent);
				}
				
			} else if("8".equals(category)) {
				Intent toIntent = new Intent(context, NoteActivity.class);
				toIntent.putExtra("entry", "1");
				toIntent.putExtra("nId", String.valueOf(work_id));
				toIntent.putExtra("type", "3");
				toIntent.putExtra("work_creattime",  workcreatetime);
				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			} else if("11".equals(category)) {
				Intent toIntent = new Intent(context, OKRInfoActivity.class);
				toIntent.putExtra("entry", "1");
				toIntent.putExtra("okr_id", String.valueOf(work_id));
				toIntent.putExtra("work_creattime",  workcreatetime);
				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			}   else if ("12".equals(category)) {
				Intent toIntent = new Intent(context, TouPiaoActivity.class);
				toIntent.putExtra("vote_id", String.valueOf(work_id));
				toIntent.putExtra("work_creattime",  workcreatetime);
				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			} else if("9".equals(category)) {
				Intent toIntent = new Intent(context, GongGaoInfoActivity.class);
				toIntent.putExtra("id", work_id);
				toIntent.putExtra("groupid", workgroupid);
				toIntent.putExtra("work_creattime",  workcreatetime);
				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			}  else if("16".equals(category)) {
				// Categories 16 and 17 both open AttendanceManagementActivity. They differ by
				// sign_type (10 versus 9) and by the team, bottom-line and entrance extras that 17
				// adds; neither sets from_widget.
				Intent toIntent = new Intent(context, AttendanceManagementActivity.class);
				toIntent.putExtra("id", String.valueOf(work_id));
				toIntent.putExtra("sign_type", 10);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
				
			} else if("17".equals(category)) {
				BaseUtil.setUmengEvent(context, "480_kaoqin_jinru");
				Intent toIntent = new Intent(context, AttendanceManagementActivity.class);
				toIntent.putExtra("id", String.valueOf(work_id));
				toIntent.putExtra("team_id", teamid);
				toIntent.putExtra("has_bottom_line", true);
				toIntent.putExtra("sign_type", 9);
				toIntent.putExtra("entrance", "0");
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
				
			} else if("18".equals(category)) {
				// For a customer_manager row, the customer_manager_v3_red flag is saved first. The
				// per-user "<userId>hascompany" flag then picks between the company and the
				// personal add-customer flow. Any other row in this category opens the follow-up
				// list with NEW_TASK only, so CLEAR_TOP is not applied.
				if(period_summary_name!=null && period_summary_name.equals("customer_manager")){//添加客户
					Prefs.save(context, "customer_manager_v3_red",true);
					String uid = Prefs.get(context, "userId");
					boolean isCompany = Prefs.getBoolean(context, uid+"hascompany");
					if(isCompany){
						AddCustomerActivity.startActionFromService(context, null,"today");
					}else{
						CRMActivity.startActionFromservie(context, null,context.getResources().getString(R.string.add_customer),"today","1","person","");
					}
				}else{
					Intent toIntent = new Intent(context, StoreCRMFollowListActivity.class);
					toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(toIntent);
				} 
			} else if(bm) {
				// A positive id opens the multi-work list keyed by multi_task_id, not by the row
				// id. Otherwise the list is loaded from the local database by creation time. The
				// guard above lets that path run only when the id is negative or the creation time
				// is nonzero.
				if(work_id > 0) {
					Intent toIntent = new Intent(context, MultiworkListActivity2.class);
					toIntent.putExtra("multi_work_id", String.valueOf(task_id));
					toIntent.putExtra("workcontent", workcontent);
					toIntent.putExtra("from_widget", true);
					toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(toIntent);
				} else {
					Intent gointent =  new Intent(context, MultiworkListActivity.class);
					gointent.putExtra("work_creattime",  workcreatetime);
					gointent.putExtra("load_db",  true);
					gointent.putExtra("from_widget", true);
					gointent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					gointent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					context.startActivity(gointent);
				}
				
			} else {
				// Default for every other row: the task detail screen, keyed by the row id.
				Intent toIntent = new Intent(context, TaskInfoActivity.class);
				toIntent.putExtra("work_id", work_id);
				toIntent.putExtra("work_creattime",  workcreatetime);
				toIntent.putExtra("from_widget", true);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				toIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(toIntent);
			}
		} else {
			// Standard widget broadcasts such as update, enable and disable also land here, since
			// no custom action matches them. super.onReceive below then routes them to onUpdate,
			// onEnabled, onDisabled and onDeleted.
			System.out.println("Unknown Recevicer: " + intent.getAction());
		}
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Log.d(TAG, "onUpdate()");

		// setRemoteAdapter(int, Intent), which bindListViewAdapter uses, needs API 14. Older
		// devices therefore get no views at all.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Log.e(TAG, "Not support version less than 14!!!");
			return;
		}
		
		// A new instance captures the widget ids that exist at this moment.
		WorksRemoteViews remoteViews = new WorksRemoteViews(context);
		
		remoteViews.setOnLogoClickPendingIntent();
		remoteViews.setOnRefreshClickPendingIntent();
		remoteViews.setOnWorkTypeClickPendingIntent();
		
		remoteViews.bindListViewAdapter(); 
		
		String autoLogin = Prefs.get(context, "automaticlogin");
		boolean isnotlogin = TextUtils.isEmpty(autoLogin)||autoLogin.equals("off");
		// Each set_empty_ call already pushes the views to the ids captured at construction. The
		// updateAppWidget below then sends them again, this time to the ids passed to onUpdate.
		if(isnotlogin){
			remoteViews.set_empty_notlogin();
		}else{
			remoteViews.set_empty_nowork();
		}

		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	// 每当 widget 第一次放置到 Home Screen，本回调函数被调用。
	// 表示用户创建了 widget 的一个或多个实例。
	// 也就是说，第一个 widget 实例被创建的时候，本回调方法被调用，
	// 而后增加 widget 实例的时候，本函数不会被调用。
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		
		// Both callbacks log the same event name and tell adding from removing only by the
		// "action" value.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "widget_add");
		MobclickAgent.onEvent(context, "add_android_widget", map);
	}

	
	// 每当 widget 的最后一个实例被 Home Screen 删掉时，本回调函数被调用。
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("action", "widget_delete");
		MobclickAgent.onEvent(context, "add_android_widget", map);
	}

	// 跳至应用
	private void gotoApp(Context context) {
		// getLaunchIntentForPackage returns null when the package has no launcher activity. The
		// resulting NullPointerException, like a failing startActivity, is caught and only logged.
		try {
			String packageName = "org.lanvavo.college";
			PackageManager packageManager = context.getPackageManager();
			Intent appintent = packageManager.getLaunchIntentForPackage(packageName);
			// NEW_TASK is needed outside an activity. RESET_TASK_IF_NEEDED with MAIN and LAUNCHER
			// makes the start act like a launcher tap, resuming the app's existing task if there
			// is one.
			appintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			appintent.setAction(Intent.ACTION_MAIN);
			appintent.addCategory(Intent.CATEGORY_LAUNCHER);
			context.startActivity(appintent);
		} catch (Exception e) {
			Log.e(TAG, "Exception e =" + e);
		}
	}
}

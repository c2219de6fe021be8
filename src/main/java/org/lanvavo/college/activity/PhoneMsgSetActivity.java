/*
 * Shows a per-vendor guide that tells the user how to keep the app receiving messages in the
 * background, and opens the matching system settings screens. onCreate picks a vendor from ROM
 * checks or Build.MANUFACTURER, fills the numbered title, content and button rows, and records the
 * choice in phonetag. The click handlers later read phonetag to decide which system activity to
 * launch. A fourth row, for notification permission, is shown only on API 19+ when an
 * AppOpsManager check does not report notifications as allowed. Any launch that throws falls back
 * to a dialog that points at the manual-help entry, which opens a web guide for the same vendor.
 */
package org.lanvavo.college.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.util.UICheckMethod;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;

public class PhoneMsgSetActivity extends BaseActivity implements OnClickListener{
	
	private ImageButton back;
	private Button right;
	private TextView title;
	private TextView phone_info;
	private View set_lay_2;
	private View set_lay_3;
	private View set_lay_4;
	private TextView set_title_1;
	private TextView set_title_2;
	private TextView set_title_3;
	private TextView set_title_4;
	private TextView set_content_1;
	private TextView set_content_2;
	private TextView set_content_3;
	private TextView set_content_4;
	private Button set_btn_1;
	private Button set_btn_2;
	private Button set_btn_3;
	private Button set_btn_4;
	/**
	 * Manual-help entry; its click opens ShouceActivity with a vendor-specific web guide URL.
	 */
	private View shoudong;
	
	/**
	 * Vendor key set by at most one set_* method in onCreate: mi, le, meizu, huawei, smartos, oppo
	 * or vivo, or null when no vendor matched. btn_1, btn_2, btn_3 and shoudong branch on it, and
	 * a null value leaves their intents without a component.
	 */
	private String phonetag;
	/**
	 * Most recently created help dialog; show_dialog replaces it on every call.
	 */
	private AlertDialog dlg;
	
	/**
	 * Member names that isNotificationEnabled looks up on AppOpsManager by reflection.
	 */
	private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. The set_* calls below dereference view fields
		// assigned in findView, so findView must have run by the time super.onCreate returns.
		setContentView(R.layout.activity_phoneset);
		super.onCreate(savedInstanceState);
		// ROM checks run before the manufacturer checks, so a device detected as MIUI is tagged mi
		// whatever Build.MANUFACTURER says. LeMobile is matched case-sensitively, while oppo and
		// vivo are matched ignoring case.
		if(UICheckMethod.isMIUI()){
			set_mi();
		}else if(UICheckMethod.isMeizuFlymeOS()){
			set_meizu();
		}else if(UICheckMethod.isEMUI()){
			set_huawei();
		}else if(UICheckMethod.isSmartisan()){
			set_smartos();
		}else{
			String brand = Build.MANUFACTURER;
			if("LeMobile".equals(brand)){
				set_lemobile();
			}else if("oppo".equalsIgnoreCase(brand)){
				set_oppo();
			}else if("vivo".equalsIgnoreCase(brand)){
				set_vivo();
			}
		}
		// AppOpsManager exists only from API 19, so older devices never get the notification row.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT){
			if(!isNotificationEnabled(this)){
				set_notification();
			}
		}
	}
	
	private void set_mi(){
		phone_info.setText("由于小米手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决");
		
		set_title_1.setText("开启盯盯自启动权限");
		set_content_1.setText("进入自启动管理，找到盯盯，点击开启");
		set_btn_1.setText("立即开启");
		
		set_title_2.setText("允许盯盯后台运行");
		set_content_2.setText("进入应用列表, 找到盯盯，配置为无限制");
		set_btn_2.setText("立即开启");
		
		// Xiaomi has two steps, so row 3 is hidden. No set_* method hides row 2.
		set_lay_3.setVisibility(View.GONE);
		
		phonetag = "mi";
	}
	
	private void set_lemobile(){
		phone_info.setText("由于乐视手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决");
		
		set_title_1.setText("开启盯盯应用保护");
		set_content_1.setText("进入自启动管理，找到盯盯，点击开启");
		set_btn_1.setText("立即开启");
		
		set_title_2.setText("允许盯盯自启动运行");
		set_content_2.setText("进入应用列表, 找到盯盯，配置为允许自启动");
		set_btn_2.setText("立即设置");
		
		set_lay_3.setVisibility(View.GONE);
		
		phonetag = "le";
	}
	
	private void set_meizu(){
		phone_info.setText("由于魅族手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决");
		
		set_title_1.setText("允许自启动及通知栏消息");
		set_content_1.setText("进入应用管理，找到 盯盯，设置允许自启动及通知栏消息");
		set_btn_1.setText("立即设置");
		
		set_title_2.setText("允许盯盯后台运行");
		set_content_2.setText("进入待机耗电管理, 找到盯盯，配置为允许");
		set_btn_2.setText("立即设置");
		
		set_title_3.setText("设置盯盯为加速白名单");
		set_content_3.setText("进入手机管家，手机加速，设置盯盯为加速白名单");
		set_btn_3.setText("立即设置");
		
		// Meizu and vivo are the only vendors that make row 3 visible, which matches the two cases
		// btn_3 handles.
		set_lay_3.setVisibility(View.VISIBLE);
		
		phonetag = "meizu";
	}
	
	private void set_huawei(){
		phone_info.setText("由于华为手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决");
		
		set_title_1.setText("允许自启动");
		set_content_1.setText("进入自启动管理，找到 盯盯，设置允许");
		set_btn_1.setText("立即设置");
		
		set_title_2.setText("允许盯盯后台运行");
		set_content_2.setText("进入受保护应用列表, 找到盯盯，配置为允许");
		set_btn_2.setText("立即设置");
		
		set_lay_3.setVisibility(View.GONE);
		
		phonetag = "huawei";
	}
	
	private void set_smartos(){
		phone_info.setText("由于锤子手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决");
		
		set_title_1.setText("允许内存常驻");
		set_content_1.setText("进入内存清理列表，点击 盯盯，选择内存常驻");
		set_btn_1.setText("立即设置");
		
		set_title_2.setText("允许盯盯自启动");
		set_content_2.setText("进入应用耗电优化列表, 找到盯盯，关闭后台运行智能控制，设置允许被系统启动，允许被第三方应用启动");
		set_btn_2.setText("立即设置");
		
		set_lay_3.setVisibility(View.GONE);
		
		phonetag = "smartos";
	}
	
	private void set_oppo(){
		phone_info.setText("由于OPPO手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决");
		
		set_title_1.setText("允许盯盯自启动");
		set_content_1.setText("进入自启动管理，找到 盯盯，设置允许自启动");
		set_btn_1.setText("立即设置");
		
		set_title_2.setText("允许盯盯后台运行");
		set_content_2.setText("进入纯净后台名单设置，找到 盯盯，设置允许");
		set_btn_2.setText("立即设置");
		
		set_lay_3.setVisibility(View.GONE);
		
		phonetag = "oppo";
	}
	
	private void set_vivo(){
		phone_info.setText("由于VIVO手机系统的限制，可能导致盯盯在后台无法收到消息或提醒，通过以下设置可以解决");
		
		set_title_1.setText("设置盯盯为加速白名单");
		set_content_1.setText("进入加速白名单，找到 盯盯，设置开启");
		set_btn_1.setText("立即设置");
		
		set_title_2.setText("允许盯盯后台运行");
		set_content_2.setText("进入后台高耗电名单，找到 盯盯，设置允许");
		set_btn_2.setText("立即设置");
		
		set_title_3.setText("允许盯盯自启动");
		set_content_3.setText("进入自启动名单，找到 盯盯，设置允许");
		set_btn_3.setText("立即设置");
		
		set_lay_3.setVisibility(View.VISIBLE);
		
		phonetag = "vivo";
	}
	
	private void set_notification(){
		set_title_4.setText("允许盯盯显示通知");
		// The wording follows the API split in btn_4: the app notification screen on 21+ and the
		// app details screen below that. btn_4 also sends smartos to the details screen, which
		// this text does not reflect.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
			set_content_4.setText("进入应用通知界面，关闭屏蔽或阻止，以允许消息通知");
		}else{
			set_content_4.setText("进入应用详情界面，设置允许消息通知");
		}
		set_btn_4.setText("立即设置");
		
		set_lay_4.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void callBackForServerFailed(HttpRequest requestLoader,
			BaseResult mBaseResult) {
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
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		phone_info = (TextView) findViewById(R.id.phone_info);
		set_lay_2 = findViewById(R.id.set_lay_2);
		set_lay_3 = findViewById(R.id.set_lay_3);
		set_lay_4 = findViewById(R.id.set_lay_4);
		set_title_1 = (TextView) findViewById(R.id.set_title_1);
		set_title_2 = (TextView) findViewById(R.id.set_title_2);
		set_title_3 = (TextView) findViewById(R.id.set_title_3);
		set_title_4 = (TextView) findViewById(R.id.set_title_4);
		set_content_1 = (TextView) findViewById(R.id.set_content_1);
		set_content_2 = (TextView) findViewById(R.id.set_content_2);
		set_content_3 = (TextView) findViewById(R.id.set_content_3);
		set_content_4 = (TextView) findViewById(R.id.set_content_4);
		set_btn_1 = (Button) findViewById(R.id.set_btn_1);
		set_btn_2 = (Button) findViewById(R.id.set_btn_2);
		set_btn_3 = (Button) findViewById(R.id.set_btn_3);
		set_btn_4 = (Button) findViewById(R.id.set_btn_4);
		shoudong = findViewById(R.id.shoudong);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("开启通知权限");
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		set_btn_1.setOnClickListener(this);
		set_btn_2.setOnClickListener(this);
		set_btn_3.setOnClickListener(this);
		set_btn_4.setOnClickListener(this);
		shoudong.setOnClickListener(this);
	}

	@Override
	public void callBackForServerSucess(HttpRequest requestLoader,
			BaseResult mBaseResult) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest requestLoader) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest requestLoader) {
	}

	/**
	 * Routes each of the six click targets registered in setListener. The back arrow just finishes
	 * the activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.set_btn_1:
			btn_1();
			break;
		case R.id.set_btn_2:
			btn_2();
			break;
		case R.id.set_btn_3:
			btn_3();
			break;
		case R.id.set_btn_4:
			btn_4();
			break;
		case R.id.shoudong:
			shoudong();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the vendor's first-step settings activity by explicit component. If phonetag is null,
	 * the intent has neither a component nor an action, so startActivity throws and the catch
	 * shows the help dialog. The same fallback happens when the named activity is missing or
	 * cannot be started on this device.
	 */
	private void btn_1(){
		Intent intent = new Intent();
		if("mi".equals(phonetag)){
			intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
		}else if("le".equals(phonetag)){
			intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.BackgroundAppManageActivity"));
		}else if("meizu".equals(phonetag)){
			intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.permission.ApplicationActivity"));
		}else if("oppo".equals(phonetag)){
			intent.setComponent(new ComponentName("com.color.safecenter", "com.color.safecenter.permission.startup.StartupAppListActivity"));
		}else if("vivo".equals(phonetag)){
			intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"));
		}else if("huawei".equals(phonetag)){
			intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"));
		}else if("smartos".equals(phonetag)){
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.applications.ManagerApplicationsRunningActivity"));
		}
		try {
			startActivity(intent);
		}catch (Exception e1) {
			show_dialog();
		}
	}

	/**
	 * Same pattern as btn_1, using each vendor's second-step component and the same dialog
	 * fallback.
	 */
	private void btn_2(){
		Intent intent = new Intent();
		if("mi".equals(phonetag)){
			intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsContainerManagementActivity"));
		}else if("le".equals(phonetag)){
			intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
		}else if("meizu".equals(phonetag)){
			intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.powerui.PowerAppPermissionActivity"));
		}else if("oppo".equals(phonetag)){
			intent.setComponent(new ComponentName("com.color.safecenter", "com.color.purebackground.PureBackgroundSettingActivity"));
		}else if("vivo".equals(phonetag)){
			intent.setComponent(new ComponentName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity"));
		}else if("huawei".equals(phonetag)){
			intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
		}else if("smartos".equals(phonetag)){
			intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.fuelgauge.appBatteryUseOptimization.AppBatteryUseOptimizationActivity"));
		}
		try {
			startActivity(intent);
		}catch (Exception e1) {
			show_dialog();
		}
	}
	
	/**
	 * Only meizu and vivo have a third component. For any other tag the intent stays empty,
	 * startActivity throws, and show_dialog runs.
	 */
	private void btn_3(){
		Intent intent = new Intent();
		if("meizu".equals(phonetag)){
			intent.setComponent(new ComponentName("com.meizu.safe", "com.meizu.safe.ramcleaner.RAMCleanerWhiteList"));
		}else if("vivo".equals(phonetag)){
			intent.setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"));
		}
		try {
			startActivity(intent);
		}catch (Exception e1) {
			show_dialog();
		}
	}
	
	/**
	 * Opens the system notification settings for this app, choosing the screen by API level and
	 * vendor.
	 */
	private void btn_4(){
		ApplicationInfo appInfo = getApplicationInfo();
		Intent intent = new Intent();
		// smartos is sent to the app details screen even on API 21+.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && !"smartos".equals(phonetag)){
			// android 5.0以上
			intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
			intent.putExtra("app_package", getPackageName());
			// The notification screen is addressed by both the package name and the uid taken from
			// this app's ApplicationInfo.
			intent.putExtra("app_uid", appInfo.uid);
		}else{
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			// Uri.fromParts yields package:<this app's package name>, which tells the details
			// screen which app to show.
			intent.setData(Uri.fromParts("package", getPackageName(), null));
		}
		try {
			startActivity(intent);
		}catch (Exception e1) {
			show_dialog();
		}
	}
	
	/**
	 * Builds a new dialog on each failed launch, telling the user to use the manual-help entry
	 * instead.
	 */
	private void show_dialog(){
		dlg = new AlertDialog.Builder(mContext).create();
		dlg.setCanceledOnTouchOutside(true);
		// show() comes before getWindow().setContentView so that the custom dialog_ok layout
		// replaces the AlertDialog's own content, which is installed when the dialog is first
		// shown.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("因手机系统原因，无法直接进入到设置页面，请点击屏幕下方的 ‘手动开启’，按照操作指引手动开启。");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道了");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whatever dialog dlg points to at click time, which is the latest one
				// if several were opened.
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Opens ShouceActivity on a web help page chosen by phonetag. The tags mi and smartos are
	 * renamed to xiaomi and smartisan, and the other tags pass through unchanged.
	 */
	private void shoudong(){
		Intent intent = new Intent(mappContext, ShouceActivity.class);
		// Stays empty when phonetag is null, so the URL then carries an empty device parameter.
		String device = "";
		if("mi".equals(phonetag)){
			device = "xiaomi";
		}else if("le".equals(phonetag)){
			device = "le";
		}else if("meizu".equals(phonetag)){
			device = "meizu";
		}else if("oppo".equals(phonetag)){
			device = "oppo";
		}else if("vivo".equals(phonetag)){
			device = "vivo";
		}else if("huawei".equals(phonetag)){
			device = "huawei";
		}else if("smartos".equals(phonetag)){
			device = "smartisan";
		}
		try {
			String version = AppInfoUtil.getAppVersion(mContext);
			// Example: tag mi and app version 2.1 append
			// taste.php?m=Mobilesetting&a=help&device=xiaomi&v=2.1 to the system web root from
			// getSysInitInfo.
			String weburl = getSysInitInfo().getSys_web_root() + "taste.php?m=Mobilesetting&a=help&device=" +device +"&v=" + version;
			intent.putExtra("urlpath", weburl);
			intent.putExtra("type", 18);
			startActivity(intent);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}
	
	@SuppressLint("NewApi")
    private boolean isNotificationEnabled(Context context){
        AppOpsManager mAppOps = (AppOpsManager)context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class<?> appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow(int, int, String) and the OP_POST_NOTIFICATION constant are reached
            // by reflection rather than called directly.
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            // OP_POST_NOTIFICATION is read as a static field, so the object passed to get is
            // ignored.
            int value = (int)opPostNotificationValue.get(Integer.class);
            // A mode of 0 is AppOpsManager.MODE_ALLOWED; any other mode counts as notifications
            // being disabled.
            return (int)(checkOpNoThrowMethod.invoke(mAppOps,value, uid, pkg)) == 0;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Any of the caught reflection failures also ends here as false, so onCreate then shows
        // the notification row.
        return false;
    }
}

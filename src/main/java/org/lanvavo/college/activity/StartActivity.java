/*
 * Runs the launch screen. It decides where the app goes next: login, the main page, profile
 * completion, a MobLink web page, or the service-paused screen. onCreate starts a 1.5 second
 * splash timer and the info-channel request, and onResume sends the system-init request.
 * Navigation happens only once several conditions hold: the splash has ended (mAnimationEnd), init
 * succeeded (mDataright) and the channel list has been handled (getted_infochannel). Whichever
 * asynchronous event finishes last triggers the move. gotoLoginPage and gotoMyFirstPage park
 * themselves in the wait_to_* flags until the channel callback releases them.
 */
package org.lanvavo.college.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.moblink.Scene;
import com.mob.moblink.SceneRestorable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.UpGrade;
import org.lanvavo.college.entity.InfoTab;
import org.lanvavo.college.entity.PeriodInfo;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * Implements SceneRestorable so MobLink can deliver an incoming link's path and params through
 * onReturnSceneData, possibly after onCreate has run.
 */
public class StartActivity extends BaseActivity implements SceneRestorable {
	private TextView merrortxt;

	private Button retrybtn;

	/**
	 * Set only by the delayed runnable in onCreate. Server callbacks navigate right away only if
	 * this is already true; otherwise callAfterAnimation navigates when the delay ends.
	 */
	private boolean mAnimationEnd = false;

	private boolean mDataGetted = false;

	/**
	 * True once init succeeded and the user should leave the splash, or once a login response
	 * arrived. callAfterAnimation navigates only when this is set.
	 */
	private boolean mDataright = false;

	/**
	 * Set by checkupgrade. When true, the init success path stops before routing, so the user
	 * stays here with the mandatory update dialog.
	 */
	private boolean mustupdate = false;

	private boolean needup = false;

	private boolean isAutomaticLogin;

	private boolean isShowed;

	private boolean notifyac = false;

	private boolean mbroadcastshow = false;

	/**
	 * Makes onResume issue getSysInit only on the first resume after a full onCreate, not on every
	 * return to the foreground.
	 */
	private boolean firstshow;

	/**
	 * 是否已经得到资讯频道列表
	 */
	private boolean getted_infochannel = false;

	/**
	 * 得到频道列表后才能进入登录界面
	 */
	private boolean wait_to_loginactivity = false;
	/**
	 * 得到频道列表后才能进入主界面
	 */
	private boolean wait_to_firstpage = false;

	private View school_tab_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Auto-login counts as enabled only when the stored string is exactly "on"; a missing
		// value counts as off.
		isAutomaticLogin = "on".equals(Prefs.getString(mContext, "automaticlogin"));
		// 如果自动登录
		if (isAutomaticLogin && 0 != (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {

			// When the app is brought to the front with auto-login on, this instance stays alive
			// only for an mlink params link. Any other intent just finishes, leaving the existing
			// task on screen.
			Uri intentdata = getIntent().getData();
			Log.w("mlp", "StartActivity data=" + intentdata);
			if (intentdata != null) {
				String datastr = intentdata.toString();
				Log.w("mlp", "StartActivity datastr=" + datastr);
				if (isNull(datastr)) {

				} else if (datastr.startsWith("mlink://org.lanvavo.college/?params=")) {
					setContentView(R.layout.activity_start);
					getExras2();
					findView2();
					// Marks this instance as link-only, so onReturnSceneData, which may arrive
					// after onCreate, opens the web page itself.
					inactive = true;
					if (toDDOpenWebView) {
						gotoDDOpenWebView();
					}
					return;
				}
			}
			finish();
		} else {
			// If FirstPageActivity is already running, an mlink link is handled the same way. A
			// plain NEW_TASK launch is dropped so the running app is shown instead of a second
			// splash.
			if (ActivityStack.getTopActivity(FirstPageActivity.class) != null) {
				Uri intentdata = getIntent().getData();
				Log.w("mlp", "StartActivity 121 data=" + intentdata);
				if (intentdata != null) {
					String datastr = intentdata.toString();
					Log.w("mlp", "StartActivity 125 datastr=" + datastr);
					if (isNull(datastr)) {

					} else if (datastr.startsWith("mlink://org.lanvavo.college/?params=")) {
						setContentView(R.layout.activity_start);
						getExras2();
						findView2();
						inactive = true;
						if (toDDOpenWebView) {
							gotoDDOpenWebView();
						}
						return;
					}
				}
				if (0 != (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK)) {
					finish();
					return;
				}
			}
			setContentView(R.layout.activity_start);
			getExras2();
			findView2();

			/**
			 * 第一次运行时关闭自动登录
			 */
			if (!Prefs.getBoolean(mContext, "first_481_autologin0ff")) {
				// Until gotoLoginPage records the first_481_autologin0ff flag, the stored password
				// is cleared and auto-login is forced off. This makes the first launch go through
				// the login screen.
				Prefs.putString(mContext, "password", "");
				Prefs.putString(mContext, "automaticlogin", "off");
			}

			isShowed = "true".equals(Prefs.getString(mContext, "isShowed"));
			log_w("onCreate ");
			ImageView bottom = findViewById(R.id.start_bottom);
			ImageView imageview = findViewById(R.id.imageview);
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
				// memory taken by the splash logo. A failed asset read only logs the error and
				// leaves the view empty.
				Bitmap bitmap = BitmapFactory.decodeStream(mContext.getAssets().open("logo_start.png"), null, opt);
				imageview.setImageBitmap(bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// After 1500 ms the splash is treated as finished. If init already succeeded,
			// callAfterAnimation navigates now; if not, the later server callback navigates
			// because it sees mAnimationEnd.
			imageview.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAnimationEnd = true;
					MobclickAgent.openActivityDurationTrack(false);
					callAfterAnimation();
					log_w("mAnimationEnd info_tab_lay_height = ");
				}
			}, 1500);
			firstshow = true;
			donotgetloc = true;
			// Retry resends only the init request. The button is hidden while the new request
			// runs.
			retrybtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					merrortxt.setText("重新连接中...");
					retrybtn.setVisibility(View.GONE);
					getSysInit();
				}
			});
			Prefs.putBoolean(this, "audio_isPlaying", false);
			Prefs.putBoolean(this, "show_school_play_float", false);
			InfoTab infoTab = new InfoTab();
			// Runs alongside the init request. Neither login nor the main page can open until its
			// response or its failure arrives.
			getInfoStreamChannel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstshow) {
			firstshow = false;
			getSysInit();
			getApplicationContext().startgetreports();
		}
		// Measures school_tab_lay 200 ms after resume, when layout has normally completed, and
		// caches its height. A zero height overwrites nothing unless no height was ever stored, in
		// which case 21 dp converted to pixels is saved.
		school_tab_lay.postDelayed(new Runnable() {
			@Override
			public void run() {
				int info_tab_lay_height = school_tab_lay.getHeight();
				log_w("info_tab_lay_height =" + info_tab_lay_height);
				if (info_tab_lay_height > 0) {
					Prefs.putInt(mappContext, "info_tab_lay_height", info_tab_lay_height);
				} else if (Prefs.getInt(mappContext, "info_tab_lay_height") == 0) {
					int height = BaseUtil.dip2px(mappContext, 21);
					Prefs.putInt(mappContext, "info_tab_lay_height", height);
				}
			}
		}, 200);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}


	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected void findView() {

	}

	/**
	 * Separate from the findView override so the lookup runs only in the branches that have
	 * already called setContentView.
	 */
	private void findView2() {
		merrortxt = (TextView) findViewById(R.id.errortxt);
		retrybtn = (Button) findViewById(R.id.retrybtn);
		school_tab_lay = findViewById(R.id.school_tab_lay);
	}

	// 获取上一个界面所传过来的值

	@Override
	protected void getExras() {
	}

	private void getExras2() {
		notifyac = mIntent.getBooleanExtra("notifyac", false);
		mbroadcastshow = mIntent.getBooleanExtra("broadcast", false);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	/**
	 * Called when the splash delay ends. It does nothing unless init already succeeded; in that
	 * case it tries auto-login routing or the login page, both still gated on the channel list.
	 */
	protected void callAfterAnimation() {
		if (mDataright) {
			if (isAutomaticLogin) {
				gotoMyFirstPage();
			} else {
				gotoLoginPage();
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Request 1 is system init. It stores the SysInitInfo and its period lists and tips in the
		// application context before the upgrade check.
		switch (request.getId()) {
			case 1:
				SysInitInfo sysInitInfo = (SysInitInfo) ((MResult) result).getObjects().get(0);
				if (sysInitInfo != null) {
					getApplicationContext().setSysInitInfo(sysInitInfo);
				}
				PeriodInfo info = sysInitInfo.getsys_period_list();
				getApplicationContext().setPeriodlist(info.getdo_period_list());
				getApplicationContext().setSumPeriodlist(info.getsummary_period_list());
				getApplicationContext().setPeriodop(info.getdo_period_op());
				getApplicationContext().setsumPeriodop(info.getsummary_period_op());
				getApplicationContext().setdoPeriotip(info.getdo_period_tip());
				getApplicationContext().setsumPeriotip(info.getsummary_period_tip());
				checkupgrade();//检测是否需要更新！
				if (!mustupdate) {// 不需要更新的话，可以下一步操作
					String stsurl = addSysWebService("system_service.php?action=get_sts_detail");
					Prefs.putString(mContext, "sts_url", stsurl);
					// A pause flag of "1" replaces all routing with PauseServiceActivity and skips
					// the preference writes below.
					if ("1".equals(sysInitInfo.getsys_pause_service())) { //暂停系统服务了
						startActivity(new Intent(mContext, PauseServiceActivity.class));
						finish();
						break;
					}
					String today = BaseUtil.TransData(Calendar.getInstance());
					Prefs.putString(mContext, "lastinitday", today);
					// With auto-login, login() only sends a request; routing then waits for the
					// user response (ids 5, 275, 276). If no credentials were stored, it falls
					// back to the login page.
					if (isAutomaticLogin) {// 自动登陆
						boolean loginresult = login();
						if (!loginresult) {// 登陆失败，就不自动登陆了
							isAutomaticLogin = false;
							mDataGetted = true;
							mDataright = true;
							if (mAnimationEnd) { // 不自动登陆就直接退到登陆界面
								gotoLoginPage();
							}
						}
					} else {
						mDataGetted = true;
						mDataright = true;
						if (mAnimationEnd) { // 不自动登陆就直接退到登陆界面
							gotoLoginPage();
						}
					}
					// These URLs and activity settings are stored even when navigation has already
					// started above, because finish() does not end this method.
					String weburl1 = addSysWebService("system_service.php?action=upload_callback");
					Prefs.putString(mappContext, "upload_callbackstr", weburl1);
					Prefs.putString(mappContext, "yy_activity_url", sysInitInfo.getActivity_url());
					String attendance_card_activity = sysInitInfo.getAttendance_card_activity();
					Prefs.putString(mappContext, "attendance_card_activity", attendance_card_activity);
					String dd_yearreport_show = sysInitInfo.getDd_yearreport_show();
					Prefs.putString(mappContext, "dd_yearreport_show", dd_yearreport_show);
					String dd_yearreport_url = sysInitInfo.getDd_yearreport_url();
					Prefs.putString(mappContext, "dd_yearreport_url", dd_yearreport_url);
				}
				break;
			case 5:
			case 275:
			case 276:
				// Ids 5, 275 and 276 all return a User. Its profile, team, temporary password and
				// secret are saved to preferences before going to the main page.
				User user = (User) ((MResult) result).getObjects().get(0);
				Prefs.putString(mContext, "userId", user.getId());
				Prefs.putString(mContext, "userAvatar", user.getAvatar());
				Prefs.putString(mContext, "nickName", user.getNickname());
				Prefs.putString(mContext, "userJob", user.getUserjob());
				Prefs.putString(mContext, "teamName", user.getTeamname());
				Prefs.putString(mContext, "teamId", user.getTeamid());
				Prefs.putString(mContext, "temppwd", user.getRand_password());
				String user_secret = user.getUser_secret();
				Prefs.putString(mContext, "user_secret", user_secret);
				mDataGetted = true;
				mDataright = true;
				if (mAnimationEnd) {
					gotoMyFirstPage();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errorCode, HttpRequest request) {
		switch (request.getId()) {
			case 1:
				mDataGetted = true;
				mDataright = false;
				merrortxt.setText(R.string.failed_get_init);
				break;
			case 5:
			case 275:
			case 276:
				mDataGetted = true;
				mDataright = false;
				gotoLoginPage();
				break;
			// A failed channel-list request still releases routing, so a network error there never
			// blocks launch; the previously cached InfoTab rows remain.
			case 414:
					getted_infochannel = true;
					if(wait_to_loginactivity){
						gotoLoginPage();
					}else if(wait_to_firstpage){
						gotoMyFirstPage();
					}
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 1:
				mDataGetted = true;
				mDataright = false;
				merrortxt.setText(R.string.failed_get_init);
				break;
			case 5:
			case 275:
			case 276:
				mDataGetted = true;
				mDataright = false;
				// Shows the server's message, then drops back to manual login.
				ToastUtils.showLongToast(mappContext, result.getMsg());
				gotoLoginPage();
				break;
			default:
				break;
		}
	}

	@Override
	protected void noNetWork(HttpRequest request) {
		// Only the init request gets its own handling here. The error text stays on screen, and
		// the base class still gets its turn.
		switch (request.getId()) {
			case 1:
				mDataGetted = true;
				mDataright = false;
				merrortxt.setText(R.string.failed_get_init);
				break;
			default:
				break;
		}
		super.noNetWork(request);
	}

	// 登陆
	private boolean login() {
		// Returns true only when a login request was sent, so the caller knows whether to wait for
		// a response or go straight to the login page.
		boolean authnow = false;
		// 是否第三方登录
		if (!Prefs.getBoolean(mContext, "isthirdtypelogin")) {
			String userName = Prefs.getString(mContext, "username");
			String password = Prefs.getString(mContext, "password");
			String last_edit_username = Prefs.getString(mContext, "last_edit_username");
			// The last username typed on the login screen takes priority over the saved username.
			if (isNull(last_edit_username)) {
				last_edit_username = userName;
			}
			// 判断用户名和密码是否为空
			if (!isNull(last_edit_username) && !isNull(password)) {
				login(last_edit_username, password);
				authnow = true;
			}
		} else {
			// A stored dinglogintype of 360 signs in with the temporary password saved from an
			// earlier user response (the temppwd written in the success callback).
			if (Prefs.getInt(this,"dinglogintype")==360){
				String userName = Prefs.getString(mContext, "username");
				String temppwd = Prefs.getString(mContext, "temppwd");
				login(userName, temppwd);
				authnow = true;
			}else {
				String lastTypeLogin = Prefs.getString(mContext, "lastlogintype");
				String openId = Prefs.getString(mContext, "openid");
				String wx_unionid = Prefs.getString(mContext, "wx_unionid");
				// Third-party login needs both the last provider name and an openid. WeChat also
				// sends the stored unionid.
				if (!isNull(lastTypeLogin) && !isNull(openId)) {
					if (lastTypeLogin.equals(QQ.NAME)) {
						login(openId, "", LoginType.QQLOGIN, null);
					} else if (lastTypeLogin.equals(Wechat.NAME)) {
						login(openId, "", LoginType.WECHATLOGIN, wx_unionid);
					}
					authnow = true;
				}
			}
		}
		return authnow;
	}

	/**
	 * If the channel list is not ready, this records the intent in wait_to_firstpage and returns;
	 * parseInfoChannelData or the 414 failure callback calls it again.
	 */
	private void gotoMyFirstPage() {
		if(!getted_infochannel){
			wait_to_firstpage=true;
			return;
		}
		Log.w("mlp","gotoMyFirstPage toDDOpenWebView="+toDDOpenWebView);
		if(toDDOpenWebView){
			gotoDDOpenWebView();
			return;
		}
		User user=getCurrentUser();
		// An empty nickname means the profile is incomplete, so the user is sent to
		// PersonalInfoActivity instead of the main page.
		if (isNull(user.getNickname())) {  //  前端判断下 nickname是否为空，如果是空的话转到完善页。
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(mContext, FirstPageActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}
	}

	/**
	 * Deferred through wait_to_loginactivity like gotoMyFirstPage. Reaching the login screen sets
	 * the flag that stops onCreate from clearing the password again.
	 */
	private void gotoLoginPage() {
		if(!getted_infochannel){
			wait_to_loginactivity=true;
			return;
		}
		Intent intent = new Intent(mContext, LoginActivity.class);
		startActivity(intent);
		finish();
		Prefs.putBoolean(mContext, "first_481_autologin0ff", true);
	}

	@Override
	public void onReturnSceneData(Scene scene) {
		if (scene == null) {
			return;
		}
		if (isNull(scene.toString())) {
			Log.w("mlp", "onReturnSceneData isNull");
			return;
		}
		//得到要打开的界面：
		if ("/DDOpenWebView".contains(scene.getPath())) {
			toDDOpenWebView = true;
		}

		HashMap<String, Object> params = scene.getParams();
		if (params != null && params.containsKey("url")) {
			Object url = params.get("url");
			if (url instanceof String) {
				openWebUrl = (String) url;
			}
		}
		Log.w("mlp", "onReturnSceneData path=" + scene.getPath() + ", openWebUrl=" + openWebUrl);
		// Without a url the link cannot open anything, so the web-page request is cancelled.
		if (openWebUrl == null) {
			toDDOpenWebView = false;
			return;
		}
		try {
			//拼接参数
			JSONObject object = new JSONObject();
			// Every scene param, including url, is copied into one JSON string that is passed to
			// the web activity as mobLinkParams.
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				object.put(entry.getKey(), entry.getValue());
			}
			paramsjosn = object.toString();
		} catch (JSONException e) {
		}
		// In link-only mode nothing else will navigate, so the page opens here. Otherwise
		// gotoMyFirstPage checks toDDOpenWebView after login.
		if (inactive && toDDOpenWebView) {
			gotoDDOpenWebView();
		}
	}

	private boolean toDDOpenWebView = false;
	private String openWebUrl = null;
	private String paramsjosn = null;
	private boolean inactive = false;

	/**
	 * Opens CommonWebActivity with the link's url and JSON params, replacing this screen.
	 */
	private void gotoDDOpenWebView() {
		Intent intent = new Intent(mContext, CommonWebActivity.class);
		intent.putExtra("weburl", openWebUrl);
		intent.putExtra("mobLinkParams", paramsjosn);
		startActivity(intent);
		finish();
	}


	private void getInfoStreamChannel() {
		String finalyUrl = "flow/index/channelLists";
		final String url = addWebInfoService(finalyUrl);
		HashMap<String, String> map = new HashMap<String, String>();
		// Request 414 is sent with no parameters. Its raw body is handled in callBackForServerData
		// rather than through the parsed BaseResult.
		getDataFromServer(new HttpRequest(414, url, map) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new BaseResult(jsonObject);
			}
		});
	}

	@Override
	public void callBackForServerData(HttpRequest request, String result) {
		switch (request.getId()){
			case 414:
				parseInfoChannelData(result,request);
		}
	}

	private void parseInfoChannelData(String result,HttpRequest request){
		try {
			JSONObject jsonObject = new JSONObject(result);
			// The cache is replaced only when errcode is 0 and data is an array. Entries that fail
			// to build an InfoTab are skipped without aborting the rest.
			if(jsonObject.getInt("errcode") == 0){
				if(jsonObject.has("data")&& jsonObject.get("data") instanceof JSONArray){
					JSONArray array = jsonObject.getJSONArray("data");
					List<InfoTab> list_infotab = new ArrayList<>();
					for (int i=0; i<array.length(); i++){
						try {
							InfoTab tab = new InfoTab(array.getJSONObject(i));
							list_infotab.add(tab);
						} catch (RequestException e) {
							e.printStackTrace();
						}
					}
					// The old rows are deleted before the new ones are saved, so the table mirrors
					// the latest list. An empty array leaves the table empty.
					if(LitePal.count(InfoTab.class) > 0)
						LitePal.deleteAll(InfoTab.class);
					LitePal.saveAll(list_infotab);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set even after a parse error, so a bad response releases a waiting navigation instead of
		// stalling on the splash.
		getted_infochannel=true;
		if(wait_to_loginactivity){
			gotoLoginPage();
		}else if(wait_to_firstpage){
			gotoMyFirstPage();
		}
	}



	// 检测版本更新
	private DialogInterface.OnClickListener installisener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			String savedir = Prefs.getString(mappContext, "saveappdir");
			String savename = Prefs.getString(mappContext, "saveappname");
			Intent myIntent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(savedir, savename));
			myIntent.setDataAndType(uri, "application/vnd.android.package-archive");
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(myIntent);
		}
	};
	private DialogInterface.OnClickListener finishlisener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	/**
	 * Compares the installed version name with the server's latest version. If the name lookup
	 * fails, "1.0" is used instead.
	 */
	private void checkupgrade() {
		SysInitInfo sysInitInfo = getSysInitInfo();
		String version = sysInitInfo.getSys_last_version();
		String curVersionName = "1.0";
		try {
			curVersionName = AppInfoUtil.getVersionName(mappContext);
		} catch (PackageManager.NameNotFoundException e) {

		}
		needup = BaseUtil.isNeedUpDate(curVersionName, version);
		mustupdate = false;
		if (needup) {
			// The update is mandatory only when a newer version exists and the must-update flag is
			// "1".
			if ("1".equals(sysInitInfo.getSys_must_update()) && needup) {
				mustupdate = true;
			}
			if (!mustupdate) {
			} else{
				UpGrade upgrade = new UpGrade(this);
				// If this version's package was already recorded and the file still exists, the
				// install dialog is shown. Otherwise loadversion is reset to "1.0.0" so it no
				// longer matches, and the download dialog is shown.
				if (version.equals(Prefs.getString(mappContext, "loadversion"))) {
					// 如果软件包正在下载中，或者下载已完成
					String savedir = Prefs.getString(mappContext, "saveappdir");
					String savename = Prefs.getString(mappContext, "saveappname");
					if (isNull(savedir) || isNull(savename)) {
						Prefs.putString(mappContext, "loadversion", "1.0.0");
					} else {
						File file = new File(savedir, savename);
						if (file.exists()) {
							upgrade.alertmust_2(sysInitInfo.getupdate_log(), sysInitInfo.getpackage_filesize());
							return;
						} else {
							Prefs.putString(mappContext, "loadversion", "1.0.0");
						}
					}
				}
				upgrade.alertmust(sysInitInfo.getupdate_log(), sysInitInfo.getpackage_filesize(), sysInitInfo.getandroid_update_url());
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println(getResources().getString(R.string.dpi));
		println(DeviceUtil.getDeviceModel(mContext));
		println(DeviceUtil.getDeviceId(mContext));
		System.gc();
		super.onDestroy();
	}
}

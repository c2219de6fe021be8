package org.lanvavo.college;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.entity.Periodlist;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.Token;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.TokenManager;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;

/**
 * 应用: 启动时初始化图片加载、崩溃日志和统计; 保存登录用户、系统设置和全局状态, 后台刷新 token
 */
public class DingdingApplication extends Application {
	private static final String TAG = "DingdingApplication";
	private static DingdingApplication mAppContext;

	private User user;
	private SysInitInfo sysInitInfo;
	private boolean isonforground = true;
	private ArrayList<Report> dbreports;
	private ArrayList<Periodlist> periodlist;
	private ArrayList<Periodlist> sumPeriodlist;
	private int periodop;
	private int sumPeriodop;
	private String doPeriotip;
	private String sumPeriotip;

	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = this;
		CrashHandler.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static Context getmAppContext() {
		return mAppContext;
	}

	/** 当前进程名 */
	public static String getCurProcessName(Context context) {
		if (Build.VERSION.SDK_INT >= 28) {
			return Application.getProcessName();
		}
		int pid = android.os.Process.myPid();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return info.processName;
			}
		}
		return null;
	}

	/** 登录用户, 未登录时为 null (Context 已有 getUser(), 故名 getUser_2) */
	public User getUser_2() {
		return user;
	}

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
		if (user != null) {
			Prefs.putString(this, "userId", user.getId());
			TokenManager.getInstance().setTokenTime(System.currentTimeMillis());
		}
	}

	public SysInitInfo getSysInitInfo() {
		return sysInitInfo;
	}

	public void setSysInitInfo(SysInitInfo sysInitInfo) {
		this.sysInitInfo = sysInitInfo;
	}

	public boolean getisonforground() {
		return isonforground;
	}

	/**
	 * @param flg    是否在前台
	 * @param notify 变化时是否广播
	 */
	public void setisonforground(boolean flg, boolean notify) {
		boolean changed = isonforground != flg;
		isonforground = flg;
		if (changed && notify) {
			sendBroadcast(new Intent("org.lanvavo.college.foreground").putExtra("foreground", flg));
		}
	}

	public void setPeriodlist(ArrayList<Periodlist> periodlist) {
		this.periodlist = periodlist;
	}

	public void setSumPeriodlist(ArrayList<Periodlist> sumPeriodlist) {
		this.sumPeriodlist = sumPeriodlist;
	}

	public void setPeriodop(int periodop) {
		this.periodop = periodop;
	}

	public void setsumPeriodop(int sumPeriodop) {
		this.sumPeriodop = sumPeriodop;
	}

	public void setdoPeriotip(String doPeriotip) {
		this.doPeriotip = doPeriotip;
	}

	public void setsumPeriotip(String sumPeriotip) {
		this.sumPeriotip = sumPeriotip;
	}

	/** 后台读出本地日报 (getdbreports 取用) */
	public void startgetreports() {
		final String uid = Prefs.getString(this, "userId");
		if (uid == null || uid.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				dbreports = ReportDBClient.get(DingdingApplication.this, uid).select(uid);
			}
		}).start();
	}

	public ArrayList<Report> getdbreports() {
		return dbreports;
	}

	/**
	 * token 过期时用保存的账号密码重新取 token; 取到后更新用户的 token 并通知等待的页面重发请求
	 */
	public void getMyToken(String username, String password) {
		String loginType = "";
		if (username == null || username.length() == 0) {
			username = Prefs.getString(this, "username");
			password = Prefs.getString(this, "password");
			if (password == null || password.length() == 0) {
				// 短信登录的用户用登录时得到的临时密码
				password = Prefs.getString(this, "temppwd");
				loginType = "4";
			}
		}
		String root = sysInitInfo == null || sysInitInfo.getSys_web_root() == null ? "http://app.example/" : sysInitInfo.getSys_web_root();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtils.getDeviceSn(this));
		params.put("mobile_type", Build.MODEL);
		params.put("login_type", loginType);
		params.put("channel_name", BaseUtil.getMetaValue(this, "UMENG_CHANNEL"));
		TaskExecutor executor = new TaskExecutor(this);
		executor.setCallback(new TaskExecutor.TaskCallback() {
			@Override
			public void onPreExecute(TaskExecutor task, HttpRequest request) {
			}

			@Override
			public void onPostExecute(TaskExecutor task, HttpRequest request) {
			}

			@Override
			public void onExecuteSuccess(TaskExecutor task, HttpRequest request, Object result) {
				TokenManager manager = TokenManager.getInstance();
				MResult<Token> mresult = (MResult<Token>) result;
				if (mresult.getStatus() == 1 && mresult.getObjects().size() > 0 && user != null) {
					user.setToken(mresult.getObjects().get(0).getToken());
					manager.setTokenTime(System.currentTimeMillis());
				}
				manager.setTokenValid(false);
				manager.setRequesting(false);
				manager.notifyTokenListeners(null);
			}

			@Override
			public void onExecuteFailed(TaskExecutor task, HttpRequest request, int errorCode) {
				Logger.debug(TAG, "getMyToken failed " + errorCode);
				TokenManager.getInstance().setTokenValid(false);
				TokenManager.getInstance().setRequesting(false);
			}
		});
		executor.execute2(new HttpRequest(166, root + "webservice.php?m=Webservice&c=Public&a=get_token", params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Token>(json) {
					@Override
					public Token parse(JSONObject json) throws RequestException {
						return new Token(json);
					}
				};
			}
		});
	}
}

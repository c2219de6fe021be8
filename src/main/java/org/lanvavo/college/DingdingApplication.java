package org.lanvavo.college;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.Periodlist;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.Token;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkNotice;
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

	/** 发出任务后: 新加的同事或按手机号邀请的人让同事列表变了 */
	public void send_work_after(String work_id, String add_workmate_uids, String do_phone_usernames, String hear_phone_usernames) {
		workmatesChanged(add_workmate_uids, do_phone_usernames, hear_phone_usernames);
		loadandsetAlarm();
	}

	/** 发出汇报后 */
	public void add_report_after(int report_id, String add_workmate_uids, String phone_usernames) {
		workmatesChanged(add_workmate_uids, phone_usernames);
	}

	/** 发出审批后 */
	public void add_approve_after(int approve_id, String do_uid, String add_workmate_uids, String approve_phone_usernames, String copy_phone_usernames) {
		workmatesChanged(add_workmate_uids, approve_phone_usernames, copy_phone_usernames);
	}

	/** 有新同事时让同事列表下次重新取, 并通知联系人页 */
	private void workmatesChanged(String... uidsOrPhones) {
		for (String one : uidsOrPhones) {
			if (one != null && one.length() > 0 && !"null".equals(one)) {
				Prefs.putInt(this, "workmate_time", 0);
				LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.college.workmate.changed"));
				return;
			}
		}
	}

	/** 从本地提醒表中找出最近的一个未到的提醒, 用 AlarmManager 在那时叫醒 AlarmReceiver */
	public void loadandsetAlarm() {
		if (user == null) {
			return;
		}
		ArrayList<WorkNotice> notices = WorkNoticeDBClient.get(this, user.getId()).select(user.getId());
		Intent intent = new Intent().setClassName(this, "org.lanvavo.college.receiver.AlarmReceiver");
		long next = Long.MAX_VALUE;
		long now = System.currentTimeMillis();
		if (notices != null) {
			for (WorkNotice notice : notices) {
				long time = noticeTime(notice.summary_notice_time);
				if (time <= 0) {
					time = noticeTime(notice.start_time);
				}
				if (time > now && time < next) {
					next = time;
					intent.putExtra("workinfo_id", notice.id);
					intent.putExtra("workinfo_content", notice.content);
					intent.putExtra("notice_type", notice.notice_type);
					intent.putExtra("post_nickname", notice.post_nickname);
					intent.putExtra("post_uid", notice.post_uid);
				}
			}
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (next == Long.MAX_VALUE) {
			alarmManager.cancel(pending);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, next, pending);
		}
	}

	/** 提醒时间 (yyyy-MM-dd HH:mm[:ss]) 的毫秒数, 不是日期时为 0 */
	private static long noticeTime(String time) {
		if (time == null) {
			return 0;
		}
		for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
			} catch (ParseException e) {
				// 换下一种格式
			}
		}
		return 0;
	}
}

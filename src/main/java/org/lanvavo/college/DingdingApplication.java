/*
 * Application singleton that holds the session state other screens read: current user, system
 * settings, foreground flag, last location and several handed-over lists. It also runs the
 * background actions screens trigger after they change data. Most network actions go through
 * fetchList, which posts the user's token to webService() plus an action and gives the parsed
 * MResult items to a ListCallback. Results are written to per-user local tables and announced by
 * broadcast. Reminders live in local tables, and only the nearest future one is scheduled with
 * AlarmManager (request code 0 for work, 1 for attendance). Nearly every action returns silently
 * when no user is logged in.
 */
package org.lanvavo.college;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.brirobex.filemanager.OssManager;
import com.brirobex.share.entity.Recent;
import com.danikula.videocache.HttpProxyCacheServer;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.MessageContent;

import org.litepal.LitePal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.AttendanceClockDBClient;
import org.lanvavo.college.db.ChangUserDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.AddMember;
import org.lanvavo.college.entity.AttendanceInfo;
import org.lanvavo.college.entity.Avatarpath;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.NoteNameInfo;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.PbAllUser;
import org.lanvavo.college.entity.TaskChange;
import org.lanvavo.college.entity.Periodlist;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.Token;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkNotice;
import org.lanvavo.college.rongIM.RongImConnect;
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
	/**
	 * Set at the start of onCreate; null before the application has been created.
	 */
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
	/** 要转发的消息, 选择转发对象的页面取用 */
	private MessageContent sharemessageContent;
	/** 抄送给我的工作, 列表页取走后置空 */
	private ArrayList<WorkList> ccworklist;
	private PbAllUser pbAllUser;
	/**
	 * gettingUser and gettingGroup are set when their fetch starts and cleared when it completes;
	 * any fetchList failure clears both, whichever list was being fetched.
	 */
	private boolean gettingUser;
	private boolean gettingGroup;
	/** 最近一次定位的结果和时间 */
	private Position position;
	private long positionTime;
	/**
	 * Created on the first nowgetlocation and reused by later calls.
	 */
	private AMapLocationClient locationClient;
	/** 整个应用共用的音频缓存代理 */
	private static HttpProxyCacheServer proxy;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getmAppContext already works while the rest of onCreate runs.
		mAppContext = this;
		LitePal.initialize(this);
		// The crash handler is installed early, so a failure in the later setup steps is logged.
		CrashHandler.getInstance().init(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		org.litepal.LitePal.initialize(this);
		initIM();
		// the background sender of work queued on the send screens (tasks, reports, approvals, notes)
		DingBackgroundNetter.init(this);
	}

	/** 即时通讯: 自定义的消息类型, 以及各类消息在会话中的样子 */
	private void initIM() {
		// RongIM must be initialized before custom message types and templates are registered. The
		// content classes let incoming messages of those types be decoded, and the providers
		// decide how each type is drawn in a conversation.
		RongIM.init(this);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.ExMessageContent.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.ArriveMessageContentEx.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.GreetingCardMessageContent.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.LocationMessageContent.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.OKRMessageContent.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.OKRNewMessageContent.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.ShareMessageContent.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.SignRemindMessageContent.class);
		RongIM.registerMessageType(org.lanvavo.college.rongIM.widget.provider.TransmitMessageContent.class);
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.FileMessageProviderEx());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.InfoNotificationMsgItemProviderEx(this));
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.RecallMessageItemProviderEx(this));
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.LocationMessageProvider());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.ExMessageProvider());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.ArriveMessageProviderEx());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.GreetingCardMessageProvider());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.OKRMessageProvider());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.OKRNewMessageProvider());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.ShareMessageProvider());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.SignRemindMessageProvider());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.TextMessageProviderEx());
		RongIM.registerMessageTemplate(new org.lanvavo.college.rongIM.widget.provider.TransmitMessageProvider());
		org.lanvavo.college.rongIM.RongCloudEvent.init(this);
	}

	public static Context getmAppContext() {
		return mAppContext;
	}

	/** 当前进程名 */
	public static String getCurProcessName(Context context) {
		// From API 28 the platform returns the name directly. Older systems scan the running
		// processes for this pid and give null when it is not listed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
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

	public User getCurrentUser() {
		return user;
	}

	public void setUser(User user) {
		// The id saved in prefs is what startgetreports and the do-not-disturb keys read. Setting
		// a null user only clears the field and keeps the previous saved id.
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
		// A broadcast goes out only on a real change with notify true: true then true sends
		// nothing, and true then false sends foreground=false.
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
		// Reads the saved userId rather than user, so it works before setUser runs in this
		// process.
		final String uid = Prefs.getString(this, "userId");
		if (uid == null || uid.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result is written from the worker thread; getdbreports returns null until
				// the read has finished.
				dbreports = ReportDBClient.get(DingdingApplication.this, uid).select(uid);
			}
		}).start();
	}

	public ArrayList<Report> getdbreports() {
		return dbreports;
	}

	/** 即时通讯中某人的名字 (有备注时用备注) 和头像, 取自本地同事表; 不在表中时为 null */
	public io.rong.imlib.model.UserInfo findUserById(String uid) {
		if (user == null || uid == null) {
			return null;
		}
		OneUser one = AllUserDBClient.get(this, user.getId()).getOnesUer(user.getId(), uid);
		if (one == null) {
			return null;
		}
		// A non-empty note name wins over the nickname.
		String name = one.getnote_nickname() == null || one.getnote_nickname().isEmpty() ? one.getNickname() : one.getnote_nickname();
		return new io.rong.imlib.model.UserInfo(uid, name, one.getAvatar() == null ? null : android.net.Uri.parse(one.getAvatar()));
	}

	/** 不在本地表中的人 (未开过聊天): 向服务器取他的名字和头像, 存入即时通讯的缓存, 然后 done */
	public void get_user_info(final String uid, final Runnable done) {
		if (user == null) {
			return;
		}
		// The uid is sent, URL-encoded, as both keyword and uid. done runs once for each returned
		// entry whose client id equals uid, so it never runs when no entry matches.
		fetchList("system_service.php?action=get_user_list&keyword=" + Uri.encode(uid) + "&uid=" + Uri.encode(uid), new ListCallback() {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new org.lanvavo.college.entity.SimpleUser(json);
			}

			@Override
			public void done(ArrayList<Object> objects) {
				for (Object one : objects) {
					org.lanvavo.college.entity.SimpleUser u = (org.lanvavo.college.entity.SimpleUser) one;
					if (uid.equals(u.getClient_id())) {
						RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(uid, u.getNickname(),
								u.getAvatar() == null || u.getAvatar().isEmpty() ? null : Uri.parse(u.getAvatar())));
						done.run();
					}
				}
			}
		});
	}

	/** 即时通讯中某群的名字和头像, 取自本地群组表; 不在表中时为 null */
	public io.rong.imlib.model.Group findGroupById(String groupid) {
		// Null user, null id or a group missing from the local table all give null.
		Group group = user == null || groupid == null ? null : GroupListDBClient.get(this).select(groupid, user.getId());
		if (group == null) {
			return null;
		}
		return new io.rong.imlib.model.Group(groupid, group.getNickname(),
				group.getgroup_avatar() == null ? null : android.net.Uri.parse(group.getgroup_avatar()));
	}

	/** 给某人发消息后, 此人记入最近联系 (分享时的最近列表) */
	public void save_recent_db(String uid) {
		OneUser one = user == null ? null : AllUserDBClient.get(this, user.getId()).getOnesUer(user.getId(), uid);
		if (one != null) {
			org.lanvavo.college.db.RecentDbClient.inserRecent(this, new com.brirobex.share.entity.Recent(one), user.getId());
		}
	}

	/** 在群里发消息后, 此群记入最近联系 */
	public void save_recent_db_group(String groupid) {
		Group group = user == null ? null : GroupListDBClient.get(this).select(groupid, user.getId());
		if (group != null) {
			org.lanvavo.college.db.RecentDbClient.inserRecent(this, new com.brirobex.share.entity.Recent(group), user.getId());
		}
	}

	/** 同事有变 (即时通讯的 update_workmate 命令) 时重取同事列表, 存入本地, 并更新即时通讯里的名字和头像 */
	public void get_workmate_data() {
		if (user == null) {
			return;
		}
		// Replaces the whole local colleague table with the fresh list. Only entries with a client
		// id are pushed to the IM name and avatar cache, and those too prefer the note name.
		fetchList("system_service.php?action=get_workmate_data", new ListCallback() {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new org.lanvavo.college.entity.SimpleUser(json);
			}

			@Override
			public void done(ArrayList<Object> objects) {
				ArrayList<org.lanvavo.college.entity.SimpleUser> users = new ArrayList<org.lanvavo.college.entity.SimpleUser>();
				for (Object one : objects) {
					org.lanvavo.college.entity.SimpleUser u = (org.lanvavo.college.entity.SimpleUser) one;
					users.add(u);
					String name = u.getnote_nickname() == null || u.getnote_nickname().isEmpty() ? u.getNickname() : u.getnote_nickname();
					if (u.getClient_id() != null && !u.getClient_id().isEmpty()) {
						RongIM.getInstance().refreshUserInfoCache(new io.rong.imlib.model.UserInfo(u.getClient_id(), name,
								u.getAvatar() == null || u.getAvatar().isEmpty() ? null : android.net.Uri.parse(u.getAvatar())));
					}
				}
				org.lanvavo.college.db.PersionDBClient.get(DingdingApplication.this).clear();
				org.lanvavo.college.db.PersionDBClient.get(DingdingApplication.this).insert(users);
			}
		});
	}

	/** 有新通知 (new_notice 命令): 重取各类新消息数, 记下并告知消息页 */
	public void getnewsnum() {
		if (user == null) {
			return;
		}
		fetchList("system_service.php?action=get_newsnum", new ListCallback() {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new org.lanvavo.college.entity.Newsnum(json);
			}

			@Override
			public void done(ArrayList<Object> objects) {
				// If several counts come back, the last one's values stay in prefs.
				for (Object one : objects) {
					org.lanvavo.college.entity.Newsnum num = (org.lanvavo.college.entity.Newsnum) one;
					Prefs.saveInt(DingdingApplication.this, "task_message_num", num.gettask_message_num());
					Prefs.saveInt(DingdingApplication.this, "team_notice_num", num.getteam_notice_num());
				}
				// The change broadcast is sent even when the list is empty.
				broadcast(new Intent("org.lanvavo.college.newschanged"));
			}
		});
	}

	/** 系统消息带来 callback_action 时, 用它取新的系统通知, 以广播 org.lanvavo.college.systemnotice 告知 */
	public void getSystemNotice(String callbackaction) {
		if (user == null) {
			return;
		}
		// The action text from the system message is put into the URL unchanged; only the number
		// of notices is broadcast.
		fetchList("system_service.php?action=" + callbackaction, new ListCallback() {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new org.lanvavo.college.entity.SysNotice(json);
			}

			@Override
			public void done(ArrayList<Object> objects) {
				broadcast(new Intent("org.lanvavo.college.systemnotice").putExtra("count", objects.size()));
			}
		});
	}

	/** 单聊中收下对方的文件后, 文件记入我的文件 */
	public void receive_file_after(String target, String filename) {
		if (user != null && filename != null) {
			com.brirobex.filemanager.FileIndexer.getInstance(this).addFile(filename, user.getId(), true);
		}
	}

	/**
	 * token 过期时用保存的账号密码重新取 token; 取到后更新用户的 token 并通知等待的页面重发请求
	 */
	public void getMyToken(String username, String password) {
		// With no username, the saved credentials are used. If the saved password is empty, the
		// saved temporary password is used with login_type "4"; an explicit username keeps
		// login_type "".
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
		String root = webRoot();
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
				// The token and its timestamp change only when the status is 1, at least one Token
				// came back and a user is logged in. In every success case the expired and
				// requesting flags are cleared and the listeners are told, so requests waiting on
				// the token go ahead.
				if (mresult.getStatus() == 1 && mresult.getObjects().size() > 0 && user != null) {
					user.setToken(mresult.getObjects().get(0).getToken());
					manager.setTokenTime(System.currentTimeMillis());
				}
				manager.setTokenExpired(false);
				manager.setRequesting(false);
				manager.notifyTokenListeners(null);
			}

			@Override
			public void onExecuteFailed(TaskExecutor task, HttpRequest request, int errorCode) {
				Logger.debug(TAG, "getMyToken failed " + errorCode);
				// On failure both flags are cleared but the listeners are not notified.
				TokenManager.getInstance().setTokenExpired(false);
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
		// Sending work can add reminders, so the next alarm is chosen again.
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
		// The first value that is non-empty and not the text "null" causes a single reset and
		// broadcast. For example, ("", "null", "12") sends one broadcast. workmate_time 0 makes
		// the next colleague-list check fetch again.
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
				// summary_notice_time is preferred; start_time is used only when the summary time
				// is missing or not a date.
				long time = noticeTime(notice.summary_notice_time);
				if (time <= 0) {
					time = noticeTime(notice.start_time);
				}
				// Only a notice later than now and earlier than the best so far replaces the
				// extras. All five keys are overwritten each time, so the intent ends up carrying
				// the nearest notice.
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
		// Every call uses the same receiver and request code 0, so this PendingIntent replaces the
		// earlier one. FLAG_UPDATE_CURRENT swaps in the new extras, and cancel matches it even
		// though the extras differ.
		PendingIntent pending = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (next == Long.MAX_VALUE) {
			alarmManager.cancel(pending);
		} else {
			// AlarmManager.set may be delivered somewhat late on newer Android versions, which
			// batch inexact alarms.
			alarmManager.set(AlarmManager.RTC_WAKEUP, next, pending);
		}
	}

	/** 提醒时间 (yyyy-MM-dd HH:mm[:ss]) 的毫秒数, 不是日期时为 0 */
	private static long noticeTime(String time) {
		if (time == null) {
			return 0;
		}
		// The pattern with seconds is tried first. A value that stops at minutes fails it and is
		// read by the second pattern in the device's time zone.
		for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
			try {
				return new SimpleDateFormat(pattern, Locale.CHINA).parse(time).getTime();
			} catch (ParseException e) {
				// 换下一种格式
			}
		}
		return 0;
	}

	public MessageContent getSharemessageContent() {
		return sharemessageContent;
	}

	public void setSharemessageContent(MessageContent content) {
		sharemessageContent = content;
	}

	public ArrayList<WorkList> getCcworklist() {
		return ccworklist;
	}

	public void setCcworklist(ArrayList<WorkList> ccworklist) {
		this.ccworklist = ccworklist;
	}

	/** 通讯录备份 (上传前的全部联系人) */
	public void setpbAllUser(PbAllUser pbAllUser) {
		this.pbAllUser = pbAllUser;
	}

	/** 是否正在后台取全部同事 */
	public boolean isGettingUser() {
		return gettingUser;
	}

	/** 是否正在后台取全部群组 */
	public boolean isGettingGroup() {
		return gettingGroup;
	}

	/**
	 * Returns the same flag as isGettingGroup.
	 */
	public boolean getting_group() {
		return gettingGroup;
	}

	/** 与某人单聊 */
	public static void startPrivateChat(Context context, String userid, String title) {
		RongIM.getInstance().startPrivateChat(context, userid, title);
	}

	/** 退出登录时断开即时通讯 */
	public void logout_RongIm() {
		RongIM.getInstance().logout();
	}

	/** 消息免打扰的群 (本机按用户保存) */
	public String[] getHxDisabledGroups() {
		return disabledIds("hx_disabled_groups");
	}

	public void addHxDisabledGroups(String groupid) {
		changeDisabledIds("hx_disabled_groups", groupid, true);
	}

	public void removeHxDisabledGroup(String groupid) {
		changeDisabledIds("hx_disabled_groups", groupid, false);
	}

	/** 消息免打扰的人 */
	public String[] getHxDisabledIds() {
		return disabledIds("hx_disabled_ids");
	}

	public void addHxDisabledId(String userid) {
		changeDisabledIds("hx_disabled_ids", userid, true);
	}

	public void removeHxDisabledId(String userid) {
		changeDisabledIds("hx_disabled_ids", userid, false);
	}

	private String[] disabledIds(String key) {
		// The key is the list name plus the saved userId, so each account on the device has its
		// own set.
		Set<String> ids = Prefs.getStringSet(this, key + Prefs.getString(this, "userId"));
		return ids == null ? new String[0] : ids.toArray(new String[ids.size()]);
	}

	private void changeDisabledIds(String key, String id, boolean add) {
		// The set is rebuilt from a copy and written back. Adding an id already present, or
		// removing one that is absent, leaves the stored set unchanged.
		Set<String> ids = new LinkedHashSet<String>();
		for (String one : disabledIds(key)) {
			ids.add(one);
		}
		if (add) {
			ids.add(id);
		} else {
			ids.remove(id);
		}
		Prefs.putStringSet(this, key + Prefs.getString(this, "userId"), ids);
	}

	/** 我给别人设的备注名 */
	public ArrayList<NoteName> getnote_names() {
		ArrayList<NoteName> names = new ArrayList<NoteName>();
		if (user == null) {
			return names;
		}
		// Only rows owned by the current user are read.
		List<NoteNameInfo> infos = LitePal.where("myid = ?", user.getId()).find(NoteNameInfo.class);
		for (NoteNameInfo info : infos) {
			names.add(new NoteName(info.getNote_id(), info.getNickname(), info.getNotekname()));
		}
		return names;
	}

	/** 保存给 uid 设的备注名 */
	public void setnote_name(String note_name, String uid) {
		if (user == null) {
			return;
		}
		// Updates the row for this owner and person if it exists; otherwise a new row is created
		// with both keys, so each pair keeps at most one note name.
		NoteNameInfo info = LitePal.where("myid = ? and note_id = ?", user.getId(), uid).findFirst(NoteNameInfo.class);
		if (info == null) {
			info = new NoteNameInfo();
			info.setMyid(user.getId());
			info.setNote_id(uid);
		}
		info.setNotekname(note_name);
		info.save();
	}

	/** 取消某项工作的某类提醒 */
	public void canceloneAlarm(String id, String type) {
		if (user != null) {
			WorkNoticeDBClient.get(this, user.getId()).delete(id, user.getId(), type);
		}
		// The next alarm is rechosen even when no row was deleted; with no user, loadandsetAlarm
		// returns at once.
		loadandsetAlarm();
	}

	/** 接受工作后按它的提醒设闹钟 */
	public void accept_setAlarm(WorkNotice notice, String work_id) {
		if (user != null && notice != null) {
			WorkNoticeDBClient.get(this, user.getId()).insert_accept(notice, user.getId());
		}
		loadandsetAlarm();
	}

	/** 删除工作后去掉它的提醒 */
	public void removetaskafter(String work_id) {
		if (user != null) {
			WorkNoticeDBClient.get(this, user.getId()).delete(work_id, user.getId());
		}
		loadandsetAlarm();
	}

	/** 改了任务的设置 (内容、提醒时间等) 后更新本地存的这些任务, 再重排提醒 */
	public void save_task_after(TaskChange taskchange) {
		if (user != null) {
			// The changed tasks replace their stored copies before the reminders are recomputed.
			WorkDBClient.get(this, user.getId()).replace(taskchange.getTask_list(), user.getId());
		}
		loadandsetAlarm();
	}

	/** 回复了任务后: 回复者成为这条任务的参与者, 本地无须改动 */
	public void add_reply_after(String work_id, String reply_id) {
		Logger.debug(TAG, "reply " + reply_id + " added to work " + work_id);
	}

	/** 完成工作后去掉它的提醒 */
	public void finish_work_after(String work_id) {
		removetaskafter(work_id);
	}

	/** 登录后连上即时通讯 */
	public void Logineasemob() {
		if (user != null) {
			RongImConnect.connect_RongIM(this, user.getRc_token());
		}
	}

	/**
	 * 后台上传图片: type 1 是第三方登录新用户的头像, 传到云存储后保存为用户的大头像
	 */
	public void sendImg(String type, String path) {
		if (user == null || !"1".equals(type)) {
			return;
		}
		// The key is "avatar/", a time string, 18 random characters, "_" and the user id, then the
		// file extension. "/sd/pic.png" ends in ".png", and a path with no dot after the first
		// character gets no extension.
		int point = path.lastIndexOf(".");
		String key = "avatar/" + BaseUtil.getnowdaytimestrForOss() + BaseUtil.getRandomString(18) + "_" + user.getId()
				+ (point > 0 ? path.substring(point) : "");
		OssManager.getInstance(this).putObjectAsync(path, key, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {
				// The uploaded object's key, not a full address, is what the server stores as
				// avatar_large.
				saveAvatar(request.getObjectKey());
			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
				Logger.debug(TAG, "sendImg failed " + request.getObjectKey());
			}
		});
	}

	private void saveAvatar(String avatar_large) {
		String root = webRoot();
		HashMap<String, String> params = new HashMap<String, String>();
		// Depends on sendImg having checked that a user exists.
		params.put("token", user.getToken());
		params.put("avatar_large", avatar_large);
		params.put("is_reg", "1");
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
			}

			@Override
			public void onExecuteFailed(TaskExecutor task, HttpRequest request, int errorCode) {
				Logger.debug(TAG, "save avatar failed " + errorCode);
			}
		});
		executor.execute2(new HttpRequest(96, root + "webservice.php?m=Webservice&c=User&a=save_user", params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Avatarpath>(json) {
					@Override
					public Avatarpath parse(JSONObject json) throws RequestException {
						return new Avatarpath(json);
					}
				};
			}
		});
	}

	/** 最近一次定位到的位置, 没有时为 null */
	public Position getPosition() {
		return position;
	}

	/** 没有位置或位置已过 5 分钟时要重新定位 (调用方随后 nowgetlocation) */
	public boolean maybegetlocation() {
		// 5 * 60 * 1000 is 300000 ms, so a fix older than five minutes counts as stale.
		return position == null || System.currentTimeMillis() - positionTime > 5 * 60 * 1000;
	}

	/** 定位一次: 成功时记下位置; 结果以广播 org.lanvavo.college.location (success) 告知. 返回 true: 已开始定位, 等广播 */
	public boolean nowgetlocation() {
		if (locationClient == null) {
			locationClient = new AMapLocationClient(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			// Once-location mode gives one fix per startLocation; the listener is attached once,
			// when the client is created.
			option.setOnceLocation(true);
			option.setNeedAddress(true);
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {
					// Error code 0 means a valid fix. On failure the previous position and time
					// are kept, and a broadcast with success=false is still sent.
					boolean success = location != null && location.getErrorCode() == 0;
					if (success) {
						// Longitude comes before latitude, and both are stored as strings.
						position = new Position(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()),
								location.getProvince(), location.getCity(), location.getCityCode(), location.getDistrict(),
								location.getPoiName(), location.getAccuracy(), location.getAddress());
						positionTime = System.currentTimeMillis();
					}
					sendBroadcast(new Intent("org.lanvavo.college.location").putExtra("success", success));
				}
			});
		}
		locationClient.startLocation();
		return true;
	}

	/** 我给 uid 设的备注名, 没有时为 "" */
	public String getnote_name(String uid) {
		if (user == null) {
			return "";
		}
		NoteNameInfo info = LitePal.where("myid = ? and note_id = ?", user.getId(), uid).findFirst(NoteNameInfo.class);
		return info == null || info.getNotekname() == null ? "" : info.getNotekname();
	}

	/** 后台取我所在的全部群组, 存入本地, 以广播 org.lanvavo.college.mygrouplist (grouplist) 告知 */
	public void get_workgroup_list() {
		if (user == null) {
			return;
		}
		// The flag is raised before the request, so isGettingGroup is true while it is in flight.
		gettingGroup = true;
		final String uid = user.getId();
		fetchList("system_service.php?action=get_workgroup_list", new ListCallback() {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new Group(json);
			}

			@Override
			public void done(ArrayList<Object> objects) {
				ArrayList<Group> groups = new ArrayList<Group>();
				for (Object one : objects) {
					groups.add((Group) one);
				}
				// The user's group rows are cleared and then replaced, and the broadcast carries
				// the same list.
				GroupListDBClient.get(DingdingApplication.this).clear(uid);
				GroupListDBClient.get(DingdingApplication.this).insert(groups, uid);
				gettingGroup = false;
				broadcast(new Intent("org.lanvavo.college.mygrouplist").putParcelableArrayListExtra("grouplist", groups));
			}
		});
	}

	/** 后台取我各群组的全部成员, 存入本地, 以广播 org.lanvavo.college.alluserlist 告知 */
	public void get_alluser() {
		if (user == null) {
			return;
		}
		gettingUser = true;
		final String uid = user.getId();
		fetchList("system_service.php?action=get_alluser", new ListCallback() {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new OneUser(json);
			}

			@Override
			public void done(ArrayList<Object> objects) {
				ArrayList<OneUser> users = new ArrayList<OneUser>();
				for (Object one : objects) {
					users.add((OneUser) one);
				}
				// The user's colleague rows are replaced wholesale, like the group list.
				AllUserDBClient.get(DingdingApplication.this, uid).clear(uid);
				AllUserDBClient.get(DingdingApplication.this, uid).insert(users, uid);
				gettingUser = false;
				broadcast(new Intent("org.lanvavo.college.alluserlist"));
			}
		});
	}

	/** 群组变了 (建立、加入、退出、解散、转让) 后重取群组和成员 */
	public void add_group_after(String group_id, String add_workmate_uids, String phone_usernames) {
		workmatesChanged(add_workmate_uids, phone_usernames);
		groupsChanged();
	}

	public void join_group_after(String group_id) {
		groupsChanged();
	}

	public void removegroupafter(String group_id) {
		groupsChanged();
	}

	public void remiseGroupAfter(String group_id) {
		groupsChanged();
	}

	private void groupsChanged() {
		// Two independent requests that run side by side; their broadcasts can arrive in either
		// order.
		get_workgroup_list();
		get_alluser();
	}

	/** 页面用本地广播或全局广播收听, 两处都发 */
	private void broadcast(Intent intent) {
		// Receivers may be registered either locally or globally, so each event is sent both ways.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		sendBroadcast(intent);
	}

	private interface ListCallback {
		Object parse(JSONObject json) throws RequestException;

		void done(ArrayList<Object> objects);
	}

	/** 系统设置给的接口根地址, 未取到设置时用默认的 */
	private String webRoot() {
		return sysInitInfo == null || sysInitInfo.getSys_web_root() == null ? "http://app.example/" : sysInitInfo.getSys_web_root();
	}

	private String webService() {
		return sysInitInfo == null || sysInitInfo.getSys_web_service() == null ? "http://app.example/web/webservice/" : sysInitInfo.getSys_web_service();
	}

	/** 带 token 取一个列表接口; 失败时各项照旧, 只清掉进行中的标志 */
	private void fetchList(String method, final ListCallback callback) {
		String service = webService();
		HashMap<String, String> params = new HashMap<String, String>();
		// Dereferences user, which is why every caller checks for a logged-in user first.
		params.put("token", user.getToken());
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
				MResult<Object> mresult = (MResult<Object>) result;
				// A status other than 1 skips done and clears both fetching flags, whichever list
				// was asked for.
				if (mresult.getStatus() == 1) {
					callback.done(mresult.getObjects());
				} else {
					gettingUser = gettingGroup = false;
				}
			}

			@Override
			public void onExecuteFailed(TaskExecutor task, HttpRequest request, int errorCode) {
				Logger.debug(TAG, request.getPath() + " failed " + errorCode);
				gettingUser = gettingGroup = false;
			}
		});
		executor.execute2(new HttpRequest(0, service + method, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Object>(json) {
					@Override
					public Object parse(JSONObject json) throws RequestException {
						// Each list item is parsed by the caller's parse, so done receives objects
						// of the caller's chosen type.
						return callback.parse(json);
					}
				};
			}
		});
	}

	/** 播放网络音频用的缓存代理 */
	public static synchronized HttpProxyCacheServer getProxy(Context context) {
		// One proxy for the whole process, built on the application context.
		if (proxy == null) {
			proxy = new HttpProxyCacheServer(context.getApplicationContext());
		}
		return proxy;
	}

	/** 把刚选过的人 (逗号分隔的 id) 记为常用联系人 */
	public void save_work_chang_db(String uids) {
		if (user == null || uids == null) {
			return;
		}
		ArrayList<OneUser> users = new ArrayList<OneUser>();
		// Ids are split on commas and empty pieces are skipped: "12,,34" gives 12 and 34. Ids not
		// in the local colleague table are ignored.
		for (String uid : uids.split(",")) {
			OneUser one = uid.length() == 0 ? null : AllUserDBClient.get(this, user.getId()).getOnesUer(user.getId(), uid);
			if (one != null) {
				// Each person is deleted before being inserted again, so picking someone again
				// does not add a second row.
				ChangUserDBClient.get(this, user.getId()).delete(uid, user.getId());
				users.add(one);
			}
		}
		if (users.size() > 0) {
			ChangUserDBClient.get(this, user.getId()).insert(users, user.getId());
		}
	}

	/** 从常用联系人中去掉 */
	public void delete_work_chang_db(String uid) {
		if (user != null) {
			ChangUserDBClient.get(this, user.getId()).delete(uid, user.getId());
		}
	}

	/** 审批抄送给某人后, 他成为常用联系人 */
	public void cc_approve_after(String approve_id, String to_uid) {
		save_work_chang_db(to_uid);
	}

	/** 审批被撤销或退回后, 本地的这条审批记为已撤销 (3) */
	public void cancel_approve_after(String approve_id, String to_uid) {
		if (user != null) {
			try {
				// Marks the stored approval with status "3"; an id that is not an integer is only
				// logged.
				ApproveDBClient.get(this, user.getId()).set_approve_status(Integer.parseInt(approve_id), "3", user.getId());
			} catch (NumberFormatException e) {
				Logger.debug(TAG, "cancel_approve_after: " + approve_id);
			}
		}
	}

	/** 回复了汇报后: 本地无须改动 */
	public void sendreplyafter(String report_id, String reply_id) {
		Logger.debug(TAG, "reply " + reply_id + " added to report " + report_id);
	}

	/** 在更多功能里选中一项: 告诉服务器 (entry 为系统入口) */
	public void sel_more_func(String function_id, String entry) {
		if (user == null) {
			return;
		}
		String root = webService();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("function_id", function_id);
		params.put("entry", entry);
		new TaskExecutor(this).execute2(new HttpRequest(0, root + "system_service.php?action=sel_more_func", params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new BaseResult(json);
			}
		});
	}

	/** 桌面小部件要的今日工作: 从本地重算, 算完后刷新小部件 */
	public void getTodayWork() {
		if (user == null) {
			// With no user, the widget is recomputed from whatever is already stored.
			showTodayWork();
			return;
		}
		// 从服务器同步今日待办, 存入今日工作表 (桌面小部件的列表从它算出), 再刷新小部件
		fetchList("system_service.php?action=get_task_todo_data", new ListCallback() {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new WorkList(json);
			}

			@Override
			public void done(ArrayList<Object> objects) {
				ArrayList<WorkList> works = new ArrayList<WorkList>();
				for (Object one : objects) {
					works.add((WorkList) one);
				}
				if (user != null) {
					// The user is checked again because the reply may arrive after logout.
					org.lanvavo.college.db.TodayWorkDBClient.get(DingdingApplication.this, user.getId()).insert_today(works, user.getId());
				}
				showTodayWork();
			}
		});
	}

	private void showTodayWork() {
		org.lanvavo.college.widget.TodayWorksProvider.get(this).cal_TodayWorks(new org.lanvavo.college.widget.GetWorkDoneListener() {
			@Override
			public void getdone() {
				// After the list is recomputed, the widget's views are marked loaded and told
				// their data changed.
				org.lanvavo.college.widget.WorksRemoteViews views = new org.lanvavo.college.widget.WorksRemoteViews(DingdingApplication.this);
				views.loadComplete();
				views.notifyAppWidgetViewDataChanged();
			}
		});
	}

	/** 同意好友请求、发出邀请后, 同事列表变了 */
	public void agree_request_after(String friend_id) {
		workmatesChanged(friend_id);
	}

	public void add_invite_after(String invite_id) {
		workmatesChanged(invite_id);
	}

	/** 群组加了成员后重取群组和成员 */
	public void add_groupmember_after(AddMember member) {
		groupsChanged();
	}

	/** 本地工作列表中的工作状态随之更新 */
	public void saveworkstatus(String work_id, String status) {
		if (user != null) {
			try {
				WorkDBClient.get(this, user.getId()).update_status(Integer.parseInt(work_id), status, user.getId());
			} catch (NumberFormatException e) {
				Logger.debug(TAG, "saveworkstatus: " + work_id);
			}
		}
	}

	/** 服务端推来的打卡提醒表 (数组, 或 infor 为数组的对象): 存入本地, 并定下最近的一个未到的提醒 */
	public void setAttendanceAlarms(String clocks) {
		if (user == null || clocks == null) {
			return;
		}
		try {
			String text = clocks.trim();
			// Accepts either a bare array or an object whose "infor" holds the array; leading
			// spaces are trimmed before checking for "[".
			JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).getJSONArray("infor");
			ArrayList<AttendanceInfo> infos = new ArrayList<AttendanceInfo>();
			AttendanceInfo next = null;
			for (int i = 0; i < array.length(); i++) {
				AttendanceInfo info = new AttendanceInfo(array.getJSONObject(i));
				infos.add(info);
				long time = noticeTime(info.getDate());
				// A reminder that has passed, or whose date cannot be read (time 0), is disabled.
				if (time <= System.currentTimeMillis()) {
					info.setEnabled(false); // 已过的提醒不再响
				}
				// Picks the earliest enabled reminder; on a tie the first in the array is kept.
				if (info.isEnabled() && (next == null || time < noticeTime(next.getDate()))) {
					next = info;
				}
			}
			if (next != null) {
				next.setEnabled(false); // 定下的提醒就此用掉: 它响时 AttendanceReceiver 取 (并用掉) 下一个
			}
			AttendanceClockDBClient db = AttendanceClockDBClient.get(this, user.getId());
			// The user's stored reminders are cleared and replaced by this list, which includes
			// the disabled entries.
			db.clear(user.getId());
			db.insert(infos, user.getId(), true);
			setnextAttendanceAlarms(next);
		} catch (JSONException | RequestException e) {
			Logger.debug(TAG, "setAttendanceAlarms: " + e.getMessage());
		}
	}

	/** 在 info 的时间叫醒 AttendanceReceiver 提醒打卡 (通知打开该考勤的打卡页, 同小部件里的考勤打卡); 没有时取消 */
	public void setnextAttendanceAlarms(AttendanceInfo info) {
		Intent intent = new Intent().setClassName(this, "org.lanvavo.college.receiver.AttendanceReceiver");
		// A null info or an unreadable date gives time 0, which cancels the alarm instead of
		// setting one.
		long time = info == null ? 0 : noticeTime(info.getDate());
		if (time > 0) {
			intent.putExtra("id", info.getId()).putExtra("team_id", info.getTeam_id()).putExtra("sign_type", 9).putExtra("entrance", "0")
					.putExtra("min", String.valueOf(minutesBeforeWork(info)));
		}
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Request code 1 and a different receiver keep this alarm apart from the work reminder,
		// which uses 0.
		PendingIntent pending = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		if (time > 0) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time, pending);
		} else {
			alarmManager.cancel(pending);
		}
	}

	/** 提醒时到它提醒的打卡 (schedule 里提醒后的头一个 HH:mm: 上班, 或下班的结束时间; 提醒的那天) 还有的分钟数 */
	private static long minutesBeforeWork(AttendanceInfo info) {
		long time = noticeTime(info.getDate());
		// The schedule is split on every run of characters other than digits and colons. With a
		// reminder at 08:50 and schedule "09:00-18:00", the pieces are 09:00 and 18:00; the first
		// not before 08:50 is 09:00, which gives 10 minutes.
		for (String hhmm : (info.getSchedule() == null ? "" : info.getSchedule()).split("[^0-9:]+")) {
			// Pieces shorter than five characters count as 0 and never match. The substring is
			// safe because the caller sets an alarm only when the date parsed, so it has at least
			// sixteen characters.
			long work = hhmm.length() < 5 ? 0 : noticeTime(info.getDate().substring(0, 10) + " " + hhmm.substring(0, 5));
			if (work >= time) {
				return (work - time) / 60000;
			}
		}
		return 0;
	}

	/** 会话的消息免打扰 (disable 为 true 时不提醒), 记在即时通讯的会话上, 还没有消息的会话也记下 */
	public static void setConverstionNotif(io.rong.imlib.model.Conversation.ConversationType type, String targetId, boolean disable) {
		// No result callback is passed, so a failure to save the status goes unreported.
		io.rong.imlib.RongIMClient.getInstance().setConversationNotificationStatus(type, targetId,
				disable ? io.rong.imlib.model.Conversation.ConversationNotificationStatus.DO_NOT_DISTURB
						: io.rong.imlib.model.Conversation.ConversationNotificationStatus.NOTIFY, null);
	}

	/** 客服 (系统服务号) 的本地同事信息, 不在表中时为 null */
	public OneUser getkefuUser() {
		if (user == null || sysInitInfo == null || sysInitInfo.getsys_service_uid() == null) {
			return null;
		}
		// Needs both a user and a configured service uid.
		return AllUserDBClient.get(this, user.getId()).getOnesUer(user.getId(), sysInitInfo.getsys_service_uid());
	}

	public PbAllUser getpbAllUser() {
		return pbAllUser;
	}

	/** 把通讯录备份的失败记录 (pb_fail_log.txt) 发给服务器, 发出后删掉 */
	public void sendpblog() {
		final java.io.File file = new java.io.File(xtom.frame.util.FileUtil.getFileDir(this), "pb_fail_log.txt");
		if (user == null || !file.exists()) {
			return;
		}
		String log;
		try {
			log = new String(java.nio.file.Files.readAllBytes(file.toPath()), "utf-8");
		} catch (Exception e) {
			return;
		}
		String root = webService();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", user.getToken());
		params.put("content", log);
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
				// The log is deleted whenever the request succeeds at the transport level,
				// whatever status the server reports; on failure it is kept for the next try.
				file.delete();
			}

			@Override
			public void onExecuteFailed(TaskExecutor task, HttpRequest request, int errorCode) {
				Logger.debug(TAG, "send pb log failed " + errorCode);
			}
		});
		executor.execute2(new HttpRequest(0, root + "system_service.php?action=save_pblog", params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new BaseResult(json);
			}
		});
	}
}

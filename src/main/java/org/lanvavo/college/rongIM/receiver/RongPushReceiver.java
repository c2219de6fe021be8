/*
 * Turns broadcasts with action "org.lanvavo.college.rong.push" into status bar notifications that
 * the app builds itself. The push data JSON decides the flow. Category 20 only sets attendance
 * alarms and posts nothing, and is_hidden_notify equal to 1 suppresses the notification. The
 * remaining fields choose the screen opened on tap. For non-system conversations, an unread count
 * per target is kept in the LitePal RongPushInfo table and shown in the text. The notification ID,
 * which is also the PendingIntent request code, comes from a stored counter for system messages
 * and from the target id otherwise. A static helper looks up the name of the calling process.
 */
package org.lanvavo.college.rongIM.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.Timer;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ApproveDetailNewActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.GroupHomePageActivity;
import org.lanvavo.college.activity.OKRInfoActivity;
import org.lanvavo.college.activity.ReportInfoNewActivity;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.activity.TaskInfoActivity;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.RongPushInfo;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.qyxy.QyxyWebActivity;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;

import xtom.frame.util.Prefs;

public class RongPushReceiver extends BroadcastReceiver {

	/**
	 * 通知的忽略时间
	 */
	private static final int NEGLECT_TIME = 1000;

	/** 消息推送的STATUS_BAR_NOTIFICATION_ID */
	private static int NOTIFICATION_ID = 1000;
	/** PushService前台STATUS_BAR_NOTIFICATION_ID */
	private static int PUSH_SERVICE_NOTIFICATION_ID = 2000;
	/** VOIP的STATUS_BAR_NOTIFICATION_ID */
	private static int VOIP_NOTIFICATION_ID = 3000;
	private static boolean isInNeglectTime = false;
	private static Timer timer = new Timer();

	private static final int PUSH_REQUEST_CODE = 200;
	private static final int NEW_NOTIFICATION_LEVEL = 11;

	static int notifyID = 341;
	static int foregroundNotifyID=342;

	@Override
	public void onReceive(Context context, Intent intent) {
		// These stay null or false when the data is empty or not JSON, which sends a tap to
		// FirstPageActivity.
		Integer notificationID = 0;
		String title = null;
		PendingIntent pendingIntent = null;
		boolean needGroupHome = false;
		boolean needOkrInfo = false;
		boolean needOKRInfoActivityFiveId = false;
		String workGroupId = null;
		boolean is_hidden_notify = false;
		String category = null;
		String workid = null;
		String copy_from_uid = null;
		String type = null;
		String info_id = null;
		String info_type = null;
		String weburl = null;
		String broadcast_id = null;

			// Any other action is ignored; the message comes from the "pushmsg" parcelable extra.
			if ("org.lanvavo.college.rong.push".equals(intent.getAction())) {
				// 接受自定义推送通知
				PushNotificationMessage data = intent.getParcelableExtra("pushmsg");	

				String targetId = data.getTargetId();
				int conversationType = data.getConversationType().getValue();

				String pushdata = data.getPushData();
				Log.w("Pushclick", "onReceive pushdata =" + pushdata + ", taggetId =" + targetId);

				JSONObject push_datajobj = null;
				if (!TextUtils.isEmpty(pushdata)) {
					try {
						push_datajobj = new JSONObject(pushdata);
					} catch (Exception e) {
						
					}
					
					if (push_datajobj != null) {
						title = BaseUtil.jsonget_str(push_datajobj, "notify_title");
						// Only the value 1 hides the notification; every other value shows it.
						int _is_hidden_notify = BaseUtil.jsonget_int(push_datajobj, "is_hidden_notify");
						is_hidden_notify = (_is_hidden_notify == 1);
						
						category = BaseUtil.jsonget_str(push_datajobj, "category");
						String task_news_type = BaseUtil.jsonget_str(push_datajobj, "task_news_type");
						workid = BaseUtil.jsonget_str(push_datajobj, "workid");
						 copy_from_uid = BaseUtil.jsonget_str(push_datajobj, "copy_from_uid");
						 weburl = BaseUtil.jsonget_str(push_datajobj, "target_url");
						 broadcast_id = BaseUtil.jsonget_str(push_datajobj, "broadcast_id");
						 info_id = BaseUtil.jsonget_str(push_datajobj, "info_id");
						 type = BaseUtil.jsonget_str(push_datajobj, "type");
						 info_type = BaseUtil.jsonget_str(push_datajobj, "info_type");
						 // For category 11, task_news_type 5 or 6 routes the tap to the OKR
						 // screen, and 7 routes it to the group home page of workgroup_id.
						 if("11".equals(category)) {
							 workGroupId = BaseUtil.jsonget_str(push_datajobj, "workgroup_id");
							 if("5".equals(task_news_type)) {
								 needOKRInfoActivityFiveId = true;
							 } else if("6".equals(task_news_type)) {
								 needOkrInfo = true;
							 }else if ("7".equals(task_news_type)){
								 needGroupHome = true;
							 }
						 } else if ("20".equals(category)) {
							 //签到闹钟
							 String attendanceJsonStr = BaseUtil.jsonget_str(push_datajobj, "notify_content");
							 ((DingdingApplication) context.getApplicationContext()).setAttendanceAlarms(attendanceJsonStr);
							 // Returning here posts nothing and leaves the stored unread count
							 // untouched.
							 return;
						 }
					}
				}

				// 创建Notification的实例
				if (!is_hidden_notify) {
					Notification notification = null;
					boolean isSystem = conversationType == RongPushClient.ConversationType.SYSTEM.getValue();
					boolean isWorkmateNotice = false;
					int num = 0;
					if (isSystem) {
						isWorkmateNotice = "workmate_notice".equals(targetId);
					} else {
						// Each non-system push raises the stored count for its targetId, or
						// creates the row with 1; for example, a row at 2 becomes 3 and num is 3.
						RongPushInfo rongPushInfo = null;
						if (!isSystem) {
							rongPushInfo = LitePal.where("targetId = ?", targetId).findFirst(RongPushInfo.class);
							if (null != rongPushInfo) {
								rongPushInfo.setLastcontent(data.getPushContent());
								num = rongPushInfo.getNum() + 1;
								rongPushInfo.setNum(num);
								rongPushInfo.save();
							} else {
								rongPushInfo = new RongPushInfo();
								rongPushInfo.setLastcontent(data.getPushContent());//消息内容
			                    rongPushInfo.setPushdata(data.getPushData());//通知参数
			                    rongPushInfo.setConverType(data.getConversationType().getValue());
			                    rongPushInfo.setTargetId(data.getTargetId());//目标id
			                    rongPushInfo.setTargetUserName(data.getTargetUserName());
			                    rongPushInfo.setSenderId(data.getTargetId());
			                    rongPushInfo.setSenderUserName(data.getSenderName());
			                    rongPushInfo.setObjectName(data.getObjectName());
			                    rongPushInfo.setPushFlag(false);
			                    rongPushInfo.setNum(1);
			                    rongPushInfo.save();
			                    num = 1;
							}
						}
					}
					
					if(isSystem) {
						// The counter in preferences grows by one per system push, so each system
						// message gets its own slot: a stored 4 becomes 5, giving ID 5 +
						// 1073741824 = 1073741829.
						int rong_push_noti_id = Prefs.getInt(context, "rong_push_noti_id");
						rong_push_noti_id++;
						Prefs.putInt(context, "rong_push_noti_id", rong_push_noti_id);
						notificationID = rong_push_noti_id + 1073741824;
					}else {
						// The numeric targetId becomes the ID, or 1000 when it is not a number.
						// Groups get the negated value, so private chat "25" gives 25 and group
						// "25" gives -25. Later messages from the same target reuse that ID.
						notificationID = 1000;
						try {
							notificationID = Integer.parseInt(data.getTargetId());
						} catch(NumberFormatException e) {
							
						}
						if (conversationType == RongPushClient.ConversationType.GROUP.getValue()) {
							notificationID = 0 - notificationID;
						}
					}
					
					Intent intent_t = null;
					
					boolean isAppOnForeground = BaseUtil.isAppOnForeground(context);
					String smartAppName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
					int icon = BaseUtil.getSmallIcon();

					NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context)
						.setSmallIcon(icon)	// 设置小图标
						.setWhen(System.currentTimeMillis())	// 设置显示的时间 
						.setAutoCancel(true);	// 设置通知被点击之后是否取消
					// API 21 到 25 不设置大图标
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						notiBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_appicon_128));
					}
			        // Without notify_title, system messages take a fixed app title and others the
			        // target user name. A group uses its cached short name only when its row
			        // exists, has group_type 2 and a non-empty short_name.
			        if(TextUtils.isEmpty(title)) {
			        	title = (isSystem ? "盯盯大学" : data.getTargetUserName());
			        	if (conversationType == RongPushClient.ConversationType.GROUP.getValue()) {
		
							String userId = Prefs.getString(context, "userId");
							GroupListDBClient groupDao = GroupListDBClient.get(context);
							Group group_s = groupDao.select(data.getTargetId(), userId);
							if (null == group_s || group_s.getGroup_type() != 2 || TextUtils.isEmpty(group_s.getShort_name())) 
								;
							else
								title = group_s.getShort_name();				
							
						}
			        }
		            notiBuilder.setContentTitle(title);
		            String smartcontent=null;
		            if (isSystem) {
		            	smartcontent = data.getPushContent();
					} else {
			        	boolean isGroupType = conversationType == RongPushClient.ConversationType.GROUP.getValue();
		        		// The first message shows the bare content. Later ones add the count:
		        		// "[3条]" before the content in a group, and before "sender:content" in
		        		// other chats.
		        		if(num == 1) {
		        			smartcontent = data.getPushContent();
		        		} else if (isGroupType) {
		        			smartcontent = "[" + num + "条]" + data.getPushContent();
		        		}else {
		        			smartcontent = "[" + num + "条]" + data.getSenderName() + ":"  + data.getPushContent();
		        		}
					}
		            notiBuilder.setContentText(smartcontent);	//必选
		            notiBuilder.setTicker(smartcontent);

					boolean disable_msg_sound = Prefs.getBoolean(context ,"disable_msg_sound");
					boolean disable_msg_vibrate = Prefs.getBoolean(context ,"disable_msg_vibrate");

					// -1 equals Notification.DEFAULT_ALL and is kept when neither setting is on.
					// Both on gives 0, sound off keeps vibrate and lights, and vibrate off keeps
					// sound and lights.
					int defalt_sound_vibrate = -1;
					if(disable_msg_sound && disable_msg_vibrate)
						defalt_sound_vibrate = 0;
					else if(disable_msg_sound)
						defalt_sound_vibrate = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
					else if(disable_msg_vibrate)
						defalt_sound_vibrate = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;

					// 提示音另行通过 setSound 指定
		            notiBuilder.setDefaults(defalt_sound_vibrate & (~Notification.DEFAULT_SOUND));
		        	// With vibration off, for example, the mask above leaves only DEFAULT_LIGHTS,
		        	// and the sound comes from this android.resource URI to the raw alermvoice
		        	// resource.
		        	if (!disable_msg_sound) {
		        		notiBuilder.setSound(Uri.parse("" + ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.raw.alermvoice));
			        }
					
					// The OKR and group home branches bypass the else block, so their intents get
					// neither the FirstPageActivity fallback nor the commom_msg and newfriend_msg
					// extras. An OKR push with an empty workid and no group flag goes to the else
					// block.
					if((needOkrInfo || needOKRInfoActivityFiveId) && !TextUtils.isEmpty(workid)) {
						intent_t = new Intent(context, OKRInfoActivity.class);
						intent_t.putExtra("okr_id", workid);
						intent_t.putExtra("from_notification", true);
					} else if(needGroupHome) {
						intent_t = new Intent(context, GroupHomePageActivity.class);
						intent_t.putExtra("groupidstr", workGroupId);
					} else {
						//添加任务
						if("2".equals(category) && !TextUtils.isEmpty(workid)) {
							// A workid that does not parse to a positive int, such as "abc" or
							// "0", leaves intent_t null. The other categories are not tried after
							// this, so the tap opens FirstPageActivity.
							int _work_id = 0;
							try {
								_work_id = Integer.parseInt(workid);
							}catch(NumberFormatException e) {
								
							}
							if(_work_id > 0) {
								intent_t = new Intent(context, TaskInfoActivity.class);
								intent_t.putExtra("work_id", _work_id);
								intent_t.putExtra("from_notification", true);
							}
						}
						//添加审批
						else if("6".equals(category) && !TextUtils.isEmpty(workid)) {
							intent_t = new Intent(context, ApproveDetailNewActivity.class);
							intent_t.putExtra("approve_id", workid);
							if(!TextUtils.isEmpty(copy_from_uid))
								intent_t.putExtra("copy_from_uid", copy_from_uid);
							intent_t.putExtra("from_notification", true);
						}
						//添加汇报
						else if("7".equals(category) && !TextUtils.isEmpty(workid)) {
							int reportid_int = 0;
							try {
								reportid_int = Integer.parseInt(workid);
							}catch(NumberFormatException e) {
								
							}
							intent_t = new Intent(context, ReportInfoNewActivity.class);
							intent_t.putExtra("report_id", workid);
							if(!TextUtils.isEmpty(copy_from_uid))
								intent_t.putExtra("copy_from_uid", copy_from_uid);
							intent_t.putExtra("from_notification", true);
		
							// This broadcast goes out when the push arrives, not when the
							// notification is tapped.
							Intent newreportIntent = new Intent();
							newreportIntent.setAction("org.lanvavo.college.easemob.newreport");
							context.sendBroadcast(newreportIntent);
						} else if("12".equals(category) && !TextUtils.isEmpty(workid)) {
							// The id is parsed and turned back into a string, so "007" is passed
							// as "7" and a non-numeric id as "0".
							int vote_id = 0;
							try {
								vote_id = Integer.parseInt(workid);
							} catch(NumberFormatException e) {
								
							}
							intent_t = new Intent(context, TouPiaoActivity.class);
							intent_t.putExtra("vote_id", String.valueOf(vote_id));
							intent_t.putExtra("from_notification", true);
						}else if("18".equals(category)) {
							intent_t = new Intent(context, QyxyWebActivity.class);
							intent_t.putExtra("weburl", H5UrlFactory.getH5QyxyFullHttpUrl("index/index.html"));
							intent_t.putExtra("from_notify", true);
						}else if (!TextUtils.isEmpty(weburl)) {
							intent_t = new Intent(context, SchoolWebActivity.class);
							intent_t.putExtra("weburl", weburl);
							intent_t.putExtra("broadcast_id", broadcast_id);
						} else if ("2".equals(type) && !TextUtils.isEmpty(info_id)) {
							if ("2".equals(info_type)) {
		                        intent_t = new Intent(context, InfoStreamVideoActivity.class);
		                        intent_t.putExtra("weburl", InfoStreamVideoActivity.getUrlFormId(info_id));
		                        intent_t.putExtra("frompush", true);
		                        intent_t.putExtra("broadcast_id", broadcast_id);
		                    } else {
		                    	intent_t = new Intent(context, InfoStreamWebActivity.class);
		                    	intent_t.putExtra("weburl", InfoStreamWebActivity.getUrlFormId(info_id));
		                    	intent_t.putExtra("frompush", true);
		                    	intent_t.putExtra("broadcast_id", broadcast_id);
		                    }
						}
						
						if(null == intent_t)
							intent_t = new Intent(context, FirstPageActivity.class);
						
						// Non-system pushes mark the intent with commom_msg; system ones get
						// newfriend_msg only when the target is workmate_notice.
						if(!isSystem) {
							intent_t.putExtra("commom_msg", true);
						} else {
							if(isWorkmateNotice)
								intent_t.putExtra("newfriend_msg", true);
						}
					}
					// Each setFlags call replaces the one before, so only the last value,
					// FLAG_ACTIVITY_CLEAR_TOP, is kept on the intent.
					intent_t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent_t.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent_t.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					intent_t.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent_t.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
					// notificationID doubles as the request code, so pushes from one target ask
					// for the same request code each time.
					pendingIntent = PendingIntent.getActivity(context, notificationID, intent_t, 0);
					
					notiBuilder.setContentIntent(pendingIntent);
	                notification = notiBuilder.build();
		              
		            // Posting with an ID that is already shown replaces that notification, so one
		            // chat keeps a single entry whose text carries the latest count.
		            NotificationManager mManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		            if (isAppOnForeground) {
		            	mManager.notify(notificationID, notification);
		            } else {
		            	mManager.notify(notificationID, notification);
					}
				}
			}
	}
	/**
	 * Walks the running app processes for the entry whose pid is this process's pid and returns
	 * its name, or null when none matches.
	 */
	public static String getCurProcessName(Context context) {

	    int pid = android.os.Process.myPid();

	    ActivityManager activityManager = (ActivityManager) context
	            .getSystemService(Context.ACTIVITY_SERVICE);

	    for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
	            .getRunningAppProcesses()) {

	        if (appProcess.pid == pid) {
	            return appProcess.processName;
	        }
	    }

	    return null;
	}
}

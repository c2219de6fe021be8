/*
 * Handles taps on push notifications from the Rong push library by reading the push data as JSON
 * and starting the screen it points to. The click handler tries these in order: info stream
 * entries by type and info_type, then a target_url web page, then category 18, then three fixed
 * notification titles. The first match starts an activity and returns true. Data that is empty,
 * not JSON, or matches none of these falls through to the attendance handler. That handler reads a
 * nested extra object, checks whether any listed check-in time is still ahead, stores the first
 * time in preferences and asks the application to set alarms.
 */
package org.lanvavo.college.rongIM.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.infostream.activity.InfoStreamVideoActivity;
import org.lanvavo.college.infostream.activity.InfoStreamWebActivity;
import org.lanvavo.college.qyxy.QyxyWebActivity;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.util.ShowUserAvatarUtil;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class RongNotificationReceiver extends PushMessageReceiver {
    protected static int notifyID = 341;
    /**
     * Returns false for every arrival, reporting it as not handled by this receiver.
     */
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Log.w("Pushclick", "extra =" + pushNotificationMessage.getPushData() + ", pushcontent =" + pushNotificationMessage.getPushContent());
        String pushdata = pushNotificationMessage.getPushData();
        if (!TextUtils.isEmpty(pushdata)) {
            JSONObject push_datajobj = null;

            try {
                // A parse failure is swallowed and leaves push_datajobj null, which skips all
                // routing below and goes straight to the attendance handler.
                push_datajobj = new JSONObject(pushdata);
            } catch (Exception e) {

            }

            if (push_datajobj != null) {
                // The branches compare these strings with equals called on the literal or with
                // TextUtils.isEmpty, so a missing or null value simply fails the test.
                String weburl = BaseUtil.jsonget_str(push_datajobj, "target_url");
                String broadcast_id = BaseUtil.jsonget_str(push_datajobj, "broadcast_id");
                String info_id = BaseUtil.jsonget_str(push_datajobj, "info_id");
                String infotype = BaseUtil.jsonget_str(push_datajobj, "type");
                String info_type = BaseUtil.jsonget_str(push_datajobj, "info_type");
                String notify_title = BaseUtil.jsonget_str(push_datajobj, "notify_title");

                // Type "2" with an info id opens the info stream screen and returns, so the
                // target_url below is not used on the same click.
                if ("2".equals(infotype) && !TextUtils.isEmpty(info_id)) {
                    if ("2".equals(info_type)) {
                        InfoStreamVideoActivity.startActivityFromPush(context, info_id, broadcast_id);
                    } else {
                        InfoStreamWebActivity.startActivityFromPush(context, info_id, broadcast_id);
                    }
                    return true;
                } else if ("3".equals(infotype)   && !TextUtils.isEmpty(info_id)) {
                    if ("2".equals(info_type)) {
                        InfoStreamVideoActivity.startMediaActivityFromPush(context, info_id, broadcast_id);
                        return true;
                    } else {
                        InfoStreamWebActivity.startMediaActivityFromPush(context, info_id, broadcast_id);
                        return true;
                    }
                }

                // FLAG_ACTIVITY_NEW_TASK is needed because this context is not an Activity.
                if (!TextUtils.isEmpty(weburl)) {
                    Intent approve_intent = new Intent(context, SchoolWebActivity.class);
                    approve_intent.putExtra("weburl", weburl);
                    approve_intent.putExtra("broadcast_id", broadcast_id);
                    approve_intent.putExtra("from_notify", true);
                    approve_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(approve_intent);
                    return true;
                } else {
                    // category is read only when there is no target_url, so a push carrying both
                    // opens the web page.
                    String category = BaseUtil.jsonget_str(push_datajobj, "category");
                    if ("18".equals(category)) {
                        Intent approve_intent = new Intent(context, QyxyWebActivity.class);
                        approve_intent.putExtra("weburl", H5UrlFactory.getH5QyxyFullHttpUrl("index/index.html"));
                        approve_intent.putExtra("from_notify", true);
                        approve_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(approve_intent);
                        return true;
                    } else if (("新审批").equals(notify_title) || ("新汇报").equals(notify_title) || ("新任务").equals(notify_title))  {
                        Intent mainIntent = new Intent(context, FirstPageActivity.class);
                        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mainIntent);
                        return true;
                    }
                }


            }
        }

        // Reached for every push not routed above, including pushes without data; the attendance
        // handler parses again on its own and exits when there is no usable extra.
        pareseAttendancePushClick(context, pushNotificationMessage);

        return false;
    }

    /**
     * 处理签到setAlarm
     * @param context
     * @param pushNotificationMessage
     */
    private void pareseAttendancePushClick(Context context, PushNotificationMessage pushNotificationMessage) {
        JSONObject push_datajobj = null;
        String pushdata = pushNotificationMessage.getPushData();
        // Unlike the arrival path in RongPushReceiver, which reads category at the top level, this
        // path reads category and notify_content from inside extra.
        if (!ShowUserAvatarUtil.isNull(pushdata)) {
            try {
                push_datajobj = new JSONObject(pushdata);
            } catch (Exception e) {

            }

            // 签到数据在 extra 中，可能是对象也可能是字符串
            if (push_datajobj != null && push_datajobj.has("extra")) {
                try {
                    Object extra = push_datajobj.get("extra");
                    if (extra instanceof JSONObject) {
                        push_datajobj = push_datajobj.getJSONObject("extra");
                    } else if (extra instanceof String) {
                        push_datajobj = new JSONObject(push_datajobj.getString("extra"));
                    } else {
                        // An extra of any other type, or a string that is not valid JSON, ends the
                        // handling with no alarm and no toast.
                        push_datajobj = null;
                    }
                } catch (JSONException e) {
                    push_datajobj = null;
                    e.printStackTrace();
                }
            } else {
                push_datajobj = null;
            }

            if (push_datajobj == null) {
                return;
            }

            String category = BaseUtil.jsonget_str(push_datajobj, "category");
            // Only category "20" is acted on: alarms are set when a future time remains, otherwise
            // a toast says the task has expired.
            if ("20".equals(category)) {
                String notify_content = BaseUtil.jsonget_str(push_datajobj, "notify_content");
                //判断该任务是否过期
                if (isNeedSetAlarm(context, notify_content)) {
                    getApplicationContext(context).setAttendanceAlarms(notify_content);
                } else {
                    ToastUtils.showToast(context, "任务已过期");
                }
            }
        }
    }

    /**
     * 判断是否需要设置闹钟
     * @return true:需要
     */
    private boolean isNeedSetAlarm(Context context, String attendanceJsonStr) {
        // Times are compared as strings, character by character, so the check only works when now
        // and each listed time share the same layout with zero-padded fields.
        String currentTime = BaseUtil.getnowdaytimestr();
        // right becomes true once any time in any entry sorts after now; the break leaves only the
        // inner loop, and right is never reset.
        boolean right = false;
        String dateTime = "";
        try {
            // notify_content must be a JSON array of objects, each holding a "times" array of
            // strings; a parse error is caught and keeps right as found so far.
            JSONArray jsonArray = new JSONArray(attendanceJsonStr);
            List<String> dateList = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray timeJsonArray = jsonArray.getJSONObject(i).getJSONArray("times");
                if (null != timeJsonArray) {
                    for (int j = 0; j < timeJsonArray.length(); j++) {
                        String date = timeJsonArray.getString(j);//2015-08-18 09:00 or 08-18 09:00
                        // Only the first time of the first entry is kept: "2015-08-18 09:00" (16
                        // chars) becomes " 09:00", leading space included, while "08-18 09:00" (11
                        // chars) is kept whole.
                        if(0 == i && 0 == j){
                            if(date.length() > 11){//2015-08-18 09:00
                                dateTime = date.substring(10);
                            }else {
                                dateTime = date;
                            }
                        }
                        if (currentTime.compareTo(date) < 0) {
                            right = true;
                            break;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no future time, an empty string is stored, replacing any value from an earlier
        // click.
        if(!right){
            dateTime = "";
        }
        Prefs.putString(context, "push_attendance_click_data", dateTime);
        return right;
    }

    /**
     * Throws ClassCastException unless the application object is a DingdingApplication.
     */
    private DingdingApplication getApplicationContext(Context context) {
        return(DingdingApplication) context.getApplicationContext();
    }
}

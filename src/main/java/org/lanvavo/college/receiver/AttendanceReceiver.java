/*
 * Turns an attendance alarm into a clock-in reminder notification and then schedules the next
 * reminder. The broadcast's extras are read into locals, posted as one notification that opens
 * AttendanceManagementActivity with those values and a from value of 1, and the application then
 * sets the next attendance alarms from the current user's early-tip settings in
 * AttendanceClockDBClient.
 */
package org.lanvavo.college.receiver;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Random;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.attendance.AttendanceManagementActivity;
import org.lanvavo.college.db.AttendanceClockDBClient;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class AttendanceReceiver extends BroadcastReceiver {

    private static final Random random = new Random(System.currentTimeMillis());
    private NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.w("AlarmReceiver", "onReceive ---isonforeground =" + false);
        boolean isonforeground = false;
        // A failed cast is swallowed and the flag stays false; in this receiver it is only logged.
        try {
            DingdingApplication application = (DingdingApplication) context.getApplicationContext();
            isonforeground = application.getisonforground();
        } catch (Exception e) {

        }
        Log.w("AlarmReceiver", "onReceive 222 isonforeground =" + isonforeground);

        // The local names do not match the keys: workinfo_content holds "team_id", post_nickname
        // holds "entrance", and post_uid holds the "min" value shown in the text.
        String workinfo_id = intent.getStringExtra("id");
        String workinfo_content = intent.getStringExtra("team_id");
        // sign_type is read as an int defaulting to 0 and then turned into a string, so the later
        // Integer.parseInt always succeeds.
        String notice_type = intent.getIntExtra("sign_type", 0) + "";
        String post_nickname = intent.getStringExtra("entrance");
        String post_uid = intent.getStringExtra("min");

        {
            String appname = (String) context.getPackageManager().getApplicationLabel(
                    context.getApplicationInfo());
            int smallResId = BaseUtil.getSmallIcon();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallResId)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_appicon_128));
            mBuilder.setContentTitle("\u76ef\u76ef\u5927\u5b66");
            // The minutes value replaces %s; a missing "min" extra shows as "null".
            String workContent = String.format("\u8fd8\u6709%s\u5206\u949f\u5c31\u8981\u4e0a\u73ed\u5566\uff0c\u8bf7\u8bb0\u5f97\u6253\u5361\u54df~", post_uid);
            mBuilder.setContentText(workContent);
            mBuilder.setTicker(workContent);
            //set notify attribute.
            boolean disable_sound = Prefs.getBoolean(context, "disable_msg_sound");
            boolean disable_vibrate = Prefs.getBoolean(context, "disable_msg_vibrate");
            int sign_type = Integer.parseInt(notice_type);
            // The defaults are always vibrate and lights, whatever the sound and vibrate
            // preferences say; the sound comes only from the resource set next.
            int defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            mBuilder.setDefaults(defaults);
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alermvoice));

            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(context, AttendanceManagementActivity.class);
            // The reminder's values are forwarded to the attendance screen, with from set to 1.
            notifyIntent.putExtra("sign_type", sign_type);
            notifyIntent.putExtra("id", workinfo_id);
            notifyIntent.putExtra("team_id", workinfo_content);
            notifyIntent.putExtra("entrance", post_nickname);
            notifyIntent.putExtra("from", 1);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The fixed request code and notify id, with FLAG_UPDATE_CURRENT, mean a newer
            // reminder replaces the previous notification and updates its extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, new Integer("1107296256"), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(new Integer("1107296256"), notification);
        }
        // schedule the next attendance reminder
        DingdingApplication application = (DingdingApplication) context.getApplicationContext();
        // The next alarms come from the current user's early-tip settings; the user id selects
        // both the database client and the getEarlyTips query.
        application.setnextAttendanceAlarms(AttendanceClockDBClient.get(context.getApplicationContext(), application.getCurrentUser().getId()).getEarlyTips(application.getCurrentUser().getId()));


    }

    @TargetApi(11)
    @SuppressWarnings("deprecation")
    public void mynotify(Context ctx, String title, String content, String typeNotify, String param) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent intent = null;
        PendingIntent pendingIntent = null;
        intent = new Intent(ctx, FirstPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        try {
            pendingIntent = PendingIntent.getActivity(ctx, Integer.parseInt(typeNotify), intent, 0);
        } catch (NumberFormatException e) {

        }
        Notification notify = new Notification.Builder(ctx)
                .setContentTitle(content)
                .setContentText(title)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.small_launcher)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .getNotification();
        notificationManager.notify(random.nextInt(), notify);
    }
}

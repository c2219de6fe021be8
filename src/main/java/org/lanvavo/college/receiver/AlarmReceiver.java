/*
 * Handles alarm broadcasts that carry work-reminder extras and decides how to show them. A
 * notice_type of "12" while the app is in the background becomes a status-bar notification that
 * opens TouPiaoActivity. Otherwise an id of "0" posts a plain notification through mynotify, and
 * any other id, a missing id included, starts AlarmLockActivity when the keyguard restricts input
 * or AlarmActivity when it does not. Whatever branch runs, the receiver ends by asking
 * DingdingApplication to load and set the next alarm.
 */
package org.lanvavo.college.receiver;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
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
import org.lanvavo.college.activity.AlarmActivity;
import org.lanvavo.college.activity.AlarmLockActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.TouPiaoActivity;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Static and seeded with the time, it supplies the notification ids in mynotify, so each call
     * posts a separate notification instead of replacing the previous one.
     */
    private static final Random random = new Random(System.currentTimeMillis());
    /**
     * Fetched on the first mynotify call and kept for the life of this receiver instance.
     */
    private NotificationManager notificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.w("AlarmReceiver", "onReceive ---isonforeground =" + false);
        boolean isonforeground = false;
        // If the application context is not a DingdingApplication, the exception is swallowed and
        // the flag stays false. The flag is only passed to AlarmActivity; the vote branch uses
        // BaseUtil.isAppOnForeground instead.
        try {
            DingdingApplication application = (DingdingApplication) context.getApplicationContext();
            isonforeground = application.getisonforground();
        } catch (Exception e) {

        }
        Log.w("AlarmReceiver", "onReceive 222 isonforeground =" + isonforeground);


        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        String workinfo_id = intent.getStringExtra("workinfo_id");
        String workinfo_content = intent.getStringExtra("workinfo_content");
        String notice_type = intent.getStringExtra("notice_type");
        String post_nickname = intent.getStringExtra("post_nickname");
        String post_uid = intent.getStringExtra("post_uid");
        boolean isShown = false;
        // vote deadline reminder, shown only while the app is in the background
        if ("12".equals(notice_type) && !BaseUtil.isAppOnForeground(context)) {
            String appname = (String) context.getPackageManager().getApplicationLabel(
                    context.getApplicationInfo());
            int smallResId = BaseUtil.getSmallIcon();
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(smallResId)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);
            // The large icon is set only below Lollipop or from O upward.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.small_appicon_128));
            mBuilder.setContentTitle("\u76ef\u76ef\u5927\u5b66");
            mBuilder.setContentText("\u4f60\u6709\u6295\u7968\u5373\u5c06\u622a\u6b62\uff0c\u5feb\u53bb\u6295\u4e0a\u4e00\u7968\u5427");
            mBuilder.setTicker("\u4f60\u6709\u6295\u7968\u5373\u5c06\u622a\u6b62\uff0c\u5feb\u53bb\u6295\u4e0a\u4e00\u7968\u5427");
            //set notify attribute.
            int defaults = Notification.DEFAULT_ALL;
            boolean disable_sound = Prefs.getBoolean(context, "disable_msg_sound");
            boolean disable_vibrate = Prefs.getBoolean(context, "disable_msg_vibrate");
            // Maps the two preferences to default bits: both off gives 0, sound off gives vibrate
            // and lights, vibrate off gives sound and lights, and neither off gives DEFAULT_ALL.
            // For example, vibrate off yields SOUND|LIGHTS, which becomes LIGHTS alone once the
            // sound bit is cleared below.
            if (disable_sound && disable_vibrate) {
                defaults = 0;
            } else if (disable_sound) {
                defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
            } else if (disable_vibrate) {
                defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
            }
            // the sound is set explicitly below
            defaults &= ~Notification.DEFAULT_SOUND;
            mBuilder.setDefaults(defaults);
            mBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alermvoice));

            // Creates an Intent for the Activity
            Intent notifyIntent = new Intent(context, TouPiaoActivity.class);
            notifyIntent.putExtra("vote_id", workinfo_id);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A fixed request code with FLAG_UPDATE_CURRENT, plus the same fixed notify id, means
            // a later vote reminder replaces the earlier one and its vote_id extra overwrites the
            // old value.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, new Integer("1090519040"), notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            Notification notification = mBuilder.build();
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Marking the reminder as shown keeps the alarm-screen branches below from also
            // running for this broadcast.
            isShown = true;
            mNotificationManager.notify(new Integer("1090519040"), notification);
        }
        if (!isShown) {
            // An id of "0" only posts a notification, and only when busetxmsg is on and
            // disable_msg_remind is off; no alarm screen is started.
            if ("0".equals(workinfo_id)) {
                //notify.
                if (Prefs.getBoolean(context, "busetxmsg")) {
                    if (!Prefs.getBoolean(context, "disable_msg_remind")) {
                        // mynotify shows its content argument as the title and its title argument
                        // as the text, so the fixed string here becomes the title and
                        // workinfo_content becomes the body.
                        mynotify(context, workinfo_content, "\u76ef\u76ef\u5927\u5b66", "0", "0");
                    }
                }
            } else {
                // While the keyguard restricts input, the lock-screen activity is used. Both
                // activities get the same extras, and only AlarmActivity also receives
                // isonforeground.
                if (km.inKeyguardRestrictedInputMode()) {
                    Intent i = new Intent(context, AlarmLockActivity.class);
                    i.putExtra("workinfo_id", workinfo_id);
                    i.putExtra("workinfo_content", workinfo_content);
                    i.putExtra("notice_type", notice_type);
                    i.putExtra("post_nickname", post_nickname);
                    i.putExtra("post_uid", post_uid);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(context, AlarmActivity.class);
                    i.putExtra("workinfo_id", workinfo_id);
                    i.putExtra("workinfo_content", workinfo_content);
                    i.putExtra("notice_type", notice_type);
                    i.putExtra("post_nickname", post_nickname);
                    i.putExtra("post_uid", post_uid);
                    i.putExtra("isonforeground", isonforeground);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        }
        // Rescheduling runs on every path, and a failure here is swallowed so the broadcast still
        // completes.
        try {
            DingdingApplication application = (DingdingApplication) context.getApplicationContext();
            application.loadandsetAlarm();
        } catch (Exception e) {

        }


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
        // Sound and lights come from the system defaults; vibration is not requested.
        Notification notify = new Notification.Builder(ctx)
                .setContentTitle(content)
                .setContentText(title)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setSmallIcon(R.drawable.small_launcher)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .getNotification();
        // A random id makes notifications from repeated calls stack rather than replace each
        // other, unless the same int happens to come up twice.
        notificationManager.notify(random.nextInt(), notify);
    }
}

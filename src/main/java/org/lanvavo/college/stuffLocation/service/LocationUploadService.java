/*
 * Runs as a foreground service that asks the application for a fresh location every 60 seconds. It
 * then uploads the position once per request, when a success broadcast arrives on
 * "org.lanvavo.college.location". `isSend` links the two paths: the timed runnable arms it, and
 * the first successful broadcast consumes it and starts the upload. Start, failure, upload results
 * and shutdown are appended with a timestamp to the static `mStringBuider`. On destroy the service
 * stops its loop and broadcasts a restart action.
 */
package org.lanvavo.college.stuffLocation.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

public class LocationUploadService extends Service {
    private DingdingApplication dingdingApplication;
    private String userid;
    /**
     * Created in the service, so the polling runnable runs on the thread that created the service.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver mReceiver;
    /**
     * Armed each cycle by the runnable and cleared by the first successful location broadcast, so
     * extra success broadcasts in the same cycle do not upload again.
     */
    private boolean isSend;
    private Timer timer;
    private TimerTask task;
    /**
     * Static, so the log text is shared by every instance of the service in the process and
     * survives its restarts.
     */
    public static StringBuilder mStringBuider = new StringBuilder();
    public NotificationCompat.Builder mBuilder;
    /**
     * The same id is used for `startForeground` and for later `notify` calls, so updates replace
     * the ongoing notification.
     */
    private int notifyID = 1000;
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            isSend = true;
            dingdingApplication.nowgetlocation();
            // The runnable reschedules itself, which keeps the 60-second cycle going until
            // `onDestroy` removes it.
            handler.postDelayed(this, 60000);// 打开定时器，60秒后执行
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dingdingApplication = (DingdingApplication) getApplication();
        // Registered before the first location request is posted, so the result broadcast of that
        // request can be received.
        registerReceiver();
        // A delay of 0 starts the first cycle immediately; later cycles come from the runnable's
        // own repost.
        handler.postDelayed(runnable, 0);
        mStringBuider.append(getTime() + "定位服务开启\n");
        showNotifyStatus();
    }

    /**
     * 接收发起定位广播
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter(
                "org.lanvavo.college.location");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleEvent(intent);
            }
        };
        // Dynamically registered, so it must be unregistered in `onDestroy`.
        registerReceiver(mReceiver, filter);
    }
    /**
     * 显示定位中的常驻通知,首次显示时转为前台服务
     */
    private void showNotifyStatus() {
        int icon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.small_launcher
                : R.drawable.small_appicon;
        // The first call builds the notification and promotes the service to the foreground; any
        // later call just reposts the existing builder under the same id.
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(
                    getApplicationContext())
                    .setSmallIcon(icon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(
                        getApplicationContext().getResources(),
                        R.drawable.small_appicon_128));
            }
            mBuilder.setContentTitle("盯盯大学正在定位");
            mBuilder.setOngoing(true);
            Notification notification = mBuilder.build();
            startForeground(notifyID,notification);
        } else {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            nm.notify(notifyID,notification);
        }

    }

    /**
     * 处理定位事件
     */
    private void handleEvent(Intent intent) {
        // Ignores any other action that reaches the receiver.
        if ("org.lanvavo.college.location".equals(intent.getAction())) {
            boolean success = intent.getBooleanExtra("success", false);
            if (!success)
                mStringBuider.append(getTime() + "定位失败\n");
            // Example: the runnable sets `isSend` true. A failure broadcast only logs and leaves
            // it armed. The next success uploads and disarms it, and a further success before the
            // next tick is ignored.
            if (success && isSend) {
                isSend = false;
                uploadLocation();
            }

        }
    }

    /**
     * 上传位置信息到服务器
     */
    private void uploadLocation() {
        mStringBuider.append(getTime() + "开始上传信息\n");
        String url = "https://location.example/app/location/add";
        HashMap<String, String> params = new HashMap<String, String>();
        // All values are read from the application at upload time, not taken from the broadcast.
        params.put("user_id", dingdingApplication.getCurrentUser().getId());
        params.put("lat", dingdingApplication.getPosition().getLat());
        params.put("lng", dingdingApplication.getPosition().getLng());
        params.put("address", dingdingApplication.getPosition().getSitename());
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(0, url, params) {
            @Override
            public Object parse(JSONObject jsonObject) throws RequestException {
                // The raw response is wrapped as a `BaseResult_New` and passed on to the callback.
                BaseResult_New result = BaseResult_New.fromJsonObject(jsonObject.toString());
                return result;
            }
        }, new AbsNetWorkCallBack() {

            @Override
            public void onSuccess(HttpRequest request, Object result) {
                // The site name is read again when the callback runs, so it shows the position
                // current then, not necessarily the one uploaded.
                Date nowTime = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm:ss");
                String nowtime = sdf.format(nowTime);
                mStringBuider.append(nowtime
                        + "上传位置信息成功    位置:"
                        + dingdingApplication.getPosition().getSitename()
                        + "\n");
            }

            @Override
            public void onFailure(HttpRequest request, BaseResult_New data) {
                Date nowTime = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat(
                        "yyyy/MM/dd HH:mm:ss");
                String nowtime = sdf.format(nowTime);
                mStringBuider.append(nowtime
                        + "上传位置信息失败        位置:"
                        + dingdingApplication.getPosition().getSitename()
                        + "\n");

            }
        });
    }

    /**
     * 获取当前时间
     */
    private String getTime() {
        // A new formatter is built on each call, which avoids sharing a `SimpleDateFormat` across
        // threads.
        Date nowTime = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        String nowtime = sdf.format(nowTime);
        return nowtime;
    }

    @Override
    public void onDestroy() {
        // The receiver is removed and the loop stopped before the restart broadcast, so this
        // instance sends no further uploads or requests.
        unregisterReceiver(mReceiver);
        handler.removeCallbacks(runnable);
        mStringBuider.append(getTime() + "定位服务关闭\n");
        Intent restartService = new Intent(
                "org.lanvavo.college.stufflocation.restart");
        sendBroadcast(restartService);
        super.onDestroy();
    }

    private void sendPosition() {
        // Sends the "stufflocaton" action with no extras.
        Intent intent = new Intent("stufflocaton");
        sendBroadcast(intent);
    }

}

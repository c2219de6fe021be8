/*
 * Starts third-party libraries off the main thread. As an IntentService it runs onHandleIntent on
 * a worker thread and stops itself once its queue is empty. It first initialises MobSDK with an
 * app key and secret, then starts the QbSdk X5 environment. When the view part of that finishes,
 * the callback logs the result and applies the use_speedy_classloader TBS setting.
 */
package org.lanvavo.college.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mob.MobSDK;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;

public class AppPreLoadService extends IntentService{

    private static final String TAG = AppPreLoadService.class.getSimpleName();

    public AppPreLoadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        initMobSDK();
        initX5();
    }

    private void initMobSDK() {
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
    }

    private void initX5(){
        // Runs after initX5Environment has started; only the view-finished callback does any work.
        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) {
                //x5内核初始化完成的回调，为true表示x5内核加载成功
                Log.d("app", " onViewInitFinished is " + b);

                HashMap<String, Object> map = new HashMap<>();
                map.put("use_speedy_classloader", true);
                QbSdk.initTbsSettings(map);
            }
        };
        // Uses the application context, so the callback holds no reference to this short-lived
        // service.
        QbSdk.initX5Environment(getApplicationContext(), preInitCallback);
    }
}

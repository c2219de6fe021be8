/*
 * Bound service that records voice to a file and plays local or remote audio on one shared
 * MediaPlayer. Clients bind, receive a MyBinder and call its start and stop methods; getService
 * lets them set callbacks. While recording, a worker thread ticks every 100 ms into recordHandler,
 * which passes each tick to the callback and, when enabled, refreshes a foreground notification
 * once per second. A recording stops through the binder, on unbind, through the notification's
 * stop button or through a local broadcast. A full wake lock is held from onCreate until
 * onDestroy.
 */
package org.lanvavo.college.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.brirobex.audio.AudioRecorder;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.UICheckMethod;

import xtom.frame.util.FileUtil;
import xtom.frame.util.Logger;

public class AudioService extends Service implements CacheListener{
    /**
     * time counts recorded milliseconds in 100 ms steps; audiodDration is the last whole second
     * shown in the notification.
     */
    private int time = 0, audiodDration = 0;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private MediaPlayer mPlayer;
    private MyBinder mBinder;
    /**
     * Receives recording ticks, playback position and completion; every call site checks it for
     * null first.
     */
    private AudioRecordCallback callback;
    /**
     * The recorder thread loops while this is true, so clearing it in stop_record ends the ticks
     * and sends the final message 1.
     */
    private boolean isRecording;
    private AudioManager mAudioManager;
    private String voiceFilePath;
    private AudioRecorder voaac;
    /**
     * Static, so it is shared by every instance; onDestroy releases it and sets it back to null.
     */
    static PowerManager.WakeLock sCpuWakeLock;
    /**
     * This and the next three fields are stored by MyBinder.startRecord only after the recorder
     * has started.
     */
    private String noteID;
    private long work_creattime;
    private String entry;
    private int type;
    private OnCacheListener onCacheListener;
    private BroadcastReceiver mReceiver;
    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug("audioservice", "oncreate");
        mPlayer = new MediaPlayer();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on, and ON_AFTER_RELEASE restarts the
        // user-activity timer on release, so the screen stays on a little longer.
        sCpuWakeLock = pm.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ON_AFTER_RELEASE,
                "mediaservice");
        // Acquire a wakelock straight away, released in onDestroy
        sCpuWakeLock.acquire();
        mBinder = new MyBinder();
        // Local broadcast "org.lanvavo.college.stopaudio" stops an active recording and toasts
        // the user.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mBinder.isRecording()) {
                    mBinder.stopRecord();
                    Toast.makeText(getApplicationContext(), "后台录音已经停止！", Toast.LENGTH_SHORT).show();
                }
            }
        };
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, new IntentFilter("org.lanvavo.college.stopaudio"));
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the encoder so the file is finished when the last client leaves; errors are only
        // logged.
        if (isRecording) {
            try {
                stop_record();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.debug("audioservice", "onDestroy");
        // The service registers itself with the shared proxy for each remote URL in startPlayer,
        // so it unregisters here.
        HttpProxyCacheServer proxy = DingdingApplication.getProxy(this);
        proxy.unregisterCacheListener(this);
        if (voaac != null)
            voaac.stop();
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroy();
        if (sCpuWakeLock != null) {
            sCpuWakeLock.release();
            sCpuWakeLock = null;
        }
    }

    /**
     * reset returns the player to idle so the next startPlayer can set a new source, then focus is
     * given up and the client told.
     */
    private MediaPlayer.OnCompletionListener listener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.reset();
            if (mAudioManager != null)
                mAudioManager.abandonAudioFocus(focusChangeListener);
            if (callback != null) {
                callback.onMediaPlayComplete();
            }
        }
    };
    private NotificationCompat.Builder mBuilder;
    private RemoteViews contentView;
    /**
     * Starts at 100 and is incremented by stopNotifyStatus, so each recording posts under a new
     * id.
     */
    private int notifyID = 100;
    private boolean isShowNotify = false;

    /**
     * Every method works on the enclosing service, so any MyBinder instance controls the same
     * player and recorder.
     */
    public class MyBinder extends Binder {
        public AudioService getService() {
            return AudioService.this;
        }

        public MediaPlayer getMediaPlayer() {
            return mPlayer;
        }

        /**
         * Returns the new file path, or null if a recording is already running or starting fails.
         * On failure the handler gets what 1000, which still reaches callback.recordProgress.
         */
        public String startRecord(String noteID, long work_creattime, String entry, int type) {
            try {
                if (!isRecording()) {
                    start_record();
                    AudioService.this.noteID = noteID;
                    AudioService.this.work_creattime = work_creattime;
                    AudioService.this.entry = entry;
                    AudioService.this.type = type;
                    return voiceFilePath;
                }

            } catch (Exception e) {
                e.printStackTrace();
                recordHandler.sendEmptyMessage(1000);
            }
            return null;
        }

        /**
         * Returns the file's byte length, or 0 if stopping throws for any reason.
         */
        public long stopRecord() {
            long length = 0;
            try {
                length = stop_record();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return length;
        }

        public void startPlayMedia(String path) {
            startPlayer(path);
        }

        public void stopPlayMedia() {
            stop_audio_player();
        }

        /**
         * progress is in seconds; e.g. 75 seeks to 75000 ms. It is ignored unless the player is
         * playing.
         */
        public void seekMediaPlayer(int progress) {
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.seekTo(progress * 1000);
            }
        }

        public boolean isRecording() {
            return isRecording;
        }

        public void setOnCacheListener(OnCacheListener onCacheListener) {
            AudioService.this.onCacheListener = onCacheListener;
        }
    }

    /**
     * Asks for lasting focus on the music stream; true only when the request is granted.
     */
    public boolean requestAudioFocus() {
        int result = mAudioManager.requestAudioFocus(focusChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return true;
        }
        return false;
    }

    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a lasting loss stops playback; transient losses, even those that allow ducking,
            // leave it playing unchanged.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    //get audio focus on
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    //loss of audio focus for a long time
                    stop_audio_player();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    //this is the temporary loss of audio focus, but can reduce the volume playback
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // this is a temporary loss of audio focus
                    break;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The notification's stop button starts this service with stop_record set to true; a null
        // intent, as on a restart, does nothing.
        if (intent != null) {
            boolean stop_record = intent.getBooleanExtra("stop_record", false);
            if (stop_record) {
                try {
                    stop_record();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // MyBinder holds no state of its own, so a new instance behaves just like mBinder.
        MyBinder binder = new MyBinder();
        return binder;
    }

    @Override
    public void onCacheAvailable(File cacheFile, String url, int percentsAvailable) {
        if (onCacheListener != null)
            onCacheListener.getCacheProgress(percentsAvailable);
        Logger.warn("hint", "onCacheAvailable percentsAvailable= " + percentsAvailable);
    }

    /**
     * recordProgress gets every handler message: what 0 per tick, 1 when the loop ends and 1000
     * when starting fails.
     */
    public interface AudioRecordCallback {
        void recordProgress(Message msg, String filePath);

        void updateMediaPlayTime(int time);

        void onMediaPlayComplete();
    }

    public interface OnCacheListener {
        void getCacheProgress(int percent);
    }

    /**
     * If the recorder cannot be built or started, the exception escapes before isRecording is set,
     * so no ticker thread starts.
     */
    private void start_record() throws Exception {
        voiceFilePath = FileUtil.getVoiceFile(getApplicationContext()).getAbsolutePath();
        voaac = new AudioRecorder(voiceFilePath);
        voaac.start();
        isRecording = true;
        time = 0;
        new Thread(recoderRunnable).start();
    }

    private Runnable recoderRunnable = new Runnable() {
        @Override
        public void run() {
            // The message is sent before the sleep, so the first tick carries time 100 and arg1 0.
            while (isRecording) {
                time += 100;
                sendMsg(0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            sendMsg(1);
        }
    };

    /**
     * Swaps the notification and clears the flag that ends the ticker. File.length returns 0 if
     * the file does not exist.
     */
    private long stop_record() throws IOException {
        //关闭编码器
        voaac.stop();
        stopNotifyStatus();
        isRecording = false;
        File file = new File(voiceFilePath);
        long length = file.length();
        Logger.warn("AudioService", "length = " + length);
        return length;
    }

    private void startPlayer(String path) {
        try {
            // The player is reset first; setDataSource fails on a player that is not idle.
            if (mPlayer.isPlaying()) {
                stop_audio_player();
            }
            mPlayer.reset();
            requestAudioFocus();
            mPlayer.setOnCompletionListener(listener);
            // Any http or https URL is streamed through the local caching proxy, so the data is
            // saved while it plays. prepareAsync keeps the network off this thread, and onPrepared
            // starts playback and the timer.
            if (path.startsWith("http")) {
                //网络上的音频
                checkCachedState(path);
                HttpProxyCacheServer proxy = DingdingApplication.getProxy(this);
                proxy.registerCacheListener(this, path);
                String proxyUrl = proxy.getProxyUrl(path);
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(proxyUrl);
                mPlayer.prepareAsync();
                mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        Logger.debug("hint", "onPrepared mp.start()");
                        mPlayer.start();
                        initPlayerTimer();
                    }
                });
            } else {
                // Local files are prepared at once on the calling thread.
                mPlayer.setDataSource(path);
                mPlayer.prepare();
                mPlayer.start();
                initPlayerTimer();
            }
        } catch (IOException e) {
            Logger.logError("hint", "onPrepared mp.error()");
            if (callback != null) {
                callback.onMediaPlayComplete();
            }
        }
    }

    /**
     * Reports 100 percent up front when the proxy already holds the whole file.
     */
    private void checkCachedState(String path) {
        HttpProxyCacheServer proxy = DingdingApplication.getProxy(this);
        boolean fullyCached = proxy.isCached(path);
        if (fullyCached && onCacheListener != null) {
            onCacheListener.getCacheProgress(100);
        }
        if (fullyCached)
            Logger.warn("hint", "fullyCached");
    }

    /**
     * Fires at once and then every 1000 ms on the Timer's own thread, not the main thread. It
     * reports the position in whole seconds only while playing; e.g. 12500 ms gives 12.
     */
    private void initPlayerTimer() {
        // A new Timer is created on each play and the earlier one is cancelled.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (mPlayer != null && mPlayer.isPlaying()) {
                    if (callback != null)
                        callback.updateMediaPlayTime(mPlayer.getCurrentPosition() / 1000);
                }
            }
        };
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * reset rather than stop leaves the player idle and ready for a new source.
     */
    private void stop_audio_player() {
        if (mPlayer != null)
            mPlayer.reset();
        if (mAudioManager != null)
            mAudioManager.abandonAudioFocus(focusChangeListener);
    }

    /**
     * The first call after each recording starts builds a RemoteViews notification. Its stop
     * button starts this service with stop_record, and tapping its body opens NoteActivity. The
     * call then moves the service to the foreground. Later calls only change the time text and
     * post again under the same id. The two request codes are just distinct ints.
     */
    private void showNotifyStatus(String duration) {
        int smallIcon = BaseUtil.getSmallIcon();
        if (mBuilder == null) {
            mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(smallIcon)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(false);
            // The large icon is set only below Lollipop or from Oreo on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_appicon_128));
            }
            contentView = new RemoteViews(getPackageName(),
                    UICheckMethod.isMIUI() ? R.layout.notification_always_show_miui_record_layout : R.layout.notification_always_show_record_layout);
            contentView.setTextViewText(R.id.time_status, duration);
            mBuilder.setContent(contentView);
            Intent stopRecordIntent = new Intent(getApplicationContext(), AudioService.class);
            stopRecordIntent.putExtra("stop_record", true);
            PendingIntent stopRecordPendingIntent = PendingIntent.getService(this, R.drawable.icon_report,
                    stopRecordIntent, 0);
            contentView.setOnClickPendingIntent(R.id.end_record, stopRecordPendingIntent);
            Intent jumpIntent = new Intent(getApplicationContext(), NoteActivity.class);
            jumpIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            PendingIntent jumpPendingIntent = PendingIntent.getActivity(this, R.drawable.icon_approve2,
                    jumpIntent, 0);
            contentView.setOnClickPendingIntent(R.id.content_layout, jumpPendingIntent);
            mBuilder.setOngoing(true);
            Notification notification = mBuilder.build();
            startForeground(notifyID, notification);
        } else {
            contentView.setTextViewText(R.id.time_status, duration);
            NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            Notification notification = mBuilder.build();
            nManager.notify(notifyID, notification);
        }
    }

    /**
     * Auto-cancels and opens NoteActivity when tapped.
     */
    public Notification getFinishNotification() {
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, new Intent(this, NoteActivity.class), 0);
        Notification notification = new NotificationCompat.Builder(this)
                .setContentTitle("盯盯正在后台录音")
                .setContentText("录音完成")
                .setSmallIcon(R.drawable.small_appicon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.small_appicon_128))
                .setContentIntent(pIntent)
                .setAutoCancel(true)
                .build();
        return notification;
    }
    /**
     * Posts the finish notice and then cancels that id, leaves the foreground and moves to a new
     * id. Clearing mBuilder makes the next recording's first tick build a fresh notification, and
     * audiodDration restarts at 0.
     */
    private void stopNotifyStatus() {
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nManager.notify(notifyID, getFinishNotification());
        nManager.cancel(notifyID);
        stopForeground(true);
        notifyID++;
        mBuilder = null;
        audiodDration = 0;
    }

    public void setAudioRecordCallBack(AudioRecordCallback callBack) {
        this.callback = callBack;
    }

    /**
     * Built with no Looper while the service is constructed, so it runs on the main thread and
     * recording callbacks arrive there.
     */
    private Handler recordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (callback != null) {
                callback.recordProgress(msg, voiceFilePath);
            }
            switch (msg.what) {
                case 0:
                    // Ticks come every 100 ms, so arg1 rises by at most 1 between messages, and
                    // the notification changes once per second; e.g. at time 1000, arg1 becomes 1
                    // and the text shows 1 second.
                    if (msg.arg1 - audiodDration == 1) {
                        audiodDration = msg.arg1;
                        if (isRecording && isShowNotify) {
                            showNotifyStatus(BaseUtil.getTimeString(audiodDration));
                        }
                    }
                    break;
                case 1:

                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * arg1 is whole seconds; e.g. time 2300 gives 2.
     */
    private void sendMsg(int what) {
        Message msg = recordHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = time / 1000;
        recordHandler.sendMessage(msg);
    }

    /**
     * Turns the per-second notification on or off; it is read on every tick.
     */
    public void setShowNotify(boolean isShowNotify) {
        this.isShowNotify = isShowNotify;
    }
}

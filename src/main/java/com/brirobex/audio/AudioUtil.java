/*
 * Wraps a bound AudioService so callers can record and play audio without handling the binding
 * themselves. Each public action checks the binder first. When the binder is set, the call goes
 * straight to the service. When it is not, the action and its arguments are stored in fields,
 * bindService is called, and onServiceConnected replays them through runPendingAction. Progress,
 * completion and recorder messages come back through a PlaybackCallback, which updates the views,
 * steps through a play list and forwards events to the caller's callbacks. Bits in playState mark
 * recording and playback, and the service is only unbound and stopped once both bits are clear.
 */
package com.brirobex.audio;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 音乐工具
 *
 *         使用方法：
 *         1. 构造函数初始化
 *         2. 调用bindService 初始化服务
 *         3. 录制 播放 暂停 等 方法调用
 */
public class AudioUtil {

    /**
     * Shared object returned by getInstance; release sets it back to null so the next getInstance
     * builds a new one.
     */
    private static AudioUtil instance;

    /**
     * Application context, set to null by release; after that, the steps guarded by a null check
     * skip their preference and broadcast work.
     */
    private Context context;
    private RecordCallback recordCallback;
    private PlayStatusCallback playStatusCallback;
    /**
     * Set only between onServiceConnected and onServiceDisconnected or stopService; every public
     * method chooses between its direct path and its pending path on this field.
     */
    private AudioService.PlayerBinder binder;
    /**
     * When left null, onServiceConnected installs a new AudioCallback in its place.
     */
    private AudioService.PlaybackCallback serviceCallback;
    /**
     * These two are passed to the service only when a connection is made, so setNotification
     * affects the next binding, not one already open.
     */
    private boolean notificationEnabled = false;
    private PendingIntent pendingIntent;
    private AudioRecorderView recorderView;
    private AudioPlayerView playerView;
    /**
     * Upper limit compared with the elapsed recording time in message 1; zero or less turns the
     * limit off.
     */
    private int maxRecordTime;

    //Playback parameter
    private String playPath;
    /**
     * These playback arguments are kept so runPendingAction can replay showPlayer or playList with
     * the same values once the service connects.
     */
    private String playName;
    private int playMaxTime;
    private float playRate;
    private String playSource;
    /**
     * Start position given to binder.play; onProgress and onIndexChanged also overwrite it while
     * playback runs.
     */
    private int playPosition;

    //等待任务
    private int pendingAction = 0;
    /**
     * Percent stored by setVolume while a play is pending; runPendingAction hands it to
     * setWaitSeekPercent before starting that play, and then clears it.
     */
    private float pendingSeek;  //准备设置进度
    /**
     * Value kept for a pending ACTION_VOLUME until the service connects.
     */
    float pendingVolume;  //准备设置音量

    /**
     * Codes held in pendingAction, where 0 means nothing is waiting; only one code is held at a
     * time.
     */
    private final int ACTION_PLAY = 1;
    private final int ACTION_PLAY_LIST = 2;
    private final int ACTION_STOP = 3;
    private final int ACTION_SEEK_TO = 4; //显示位置
    private final int ACTION_RESUME = 5; //继续播放
    private final int ACTION_PREVIOUS = 6; //前一首
    private final int ACTION_NEXT = 7; //下一首
    private final int ACTION_SEEK = 8;
    private final int ACTION_VOLUME = 9;
    /**
     * Besides being replayed, this code makes bindService add the recording extra to the bind
     * intent.
     */
    private final int ACTION_RECORD = 100;

    //播放音乐, 服务是否bind
    private boolean bound = false;

    //播放音乐, 是否已完成
    private boolean finished = false;

    /**
     * 保存录音音频的路径
     */
    private String recordPath;

    /**
     * 保存录音音频的时长
     */
    private String recordDuration;

    /**
     * 播放或录音状态
     */
    private int playState = 0;
    /**
     * Bits in playState; stopService returns early while either one is set.
     */
    private final int FLAG_RECORDING = 0x01;
    private final int FLAG_PLAYING = 0x02;

    /**
     * 播放列表
     */
    private ArrayList<AudioInfo2> playList;

    /**
     * 正在播放的音频index
     */
    private int playIndex;

    /**
     * 上一次播放的位置
     */
    private long lastPosition;

    /**
     * 当前播放的时长
     */
    private long duration;

    /**
     * Last seek percent, kept so a pending ACTION_SEEK can be replayed after binding.
     */
    private float seekProgress;

    /**
     * 服务连接回调
     */
    private ServiceConnection connection = new ServiceConnection() {
        // The callback and notification options are set before the pending action runs, so a
        // replayed play or record already reports back to this object.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            binder = (AudioService.PlayerBinder) service;

            AudioService audioService = binder.getService();
            audioService.setCallback(serviceCallback == null ? new AudioCallback() : serviceCallback);
            audioService.setNotifyOptions(notificationEnabled, pendingIntent);

            runPendingAction();

            Logger.debug("AudioUtil", "onServiceConnected");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The bound flag is not reset here, so later calls bind again through their pending
            // paths, not through the isServiceRunning checks.
            binder = null;
        }
    };

    /**
     * 构造函数
     */
    public AudioUtil(Context context) {
        // Holding the application context means this object, which can outlive a screen, does not
        // keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * 设置 录音 过程回调
     */
    public void setRecordCallback(RecordCallback callback) {
        this.recordCallback = callback;
    }


    /**
     * 设置 播放 过程回调
     */
    public void setPlayStatusCallback(PlayStatusCallback callback) {
        this.playStatusCallback = callback;
    }

    /**
     * 获取单例
     */
    public static AudioUtil getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored until release clears
        // the instance.
        if (instance == null) {
            instance = new AudioUtil(context);
        }
        return instance;
    }

    /**
     * 绑定 音频服务 AudioService
     */
    public void bindService(Context context) {
        // The recording extra is added only when a record action is waiting, which is the case
        // when startRecord triggered this bind.
        Intent intent = new Intent(context, AudioService.class);
        if (pendingAction == ACTION_RECORD) {
            intent.putExtra("forrecording", true);
        }
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

        Logger.debug("AudioUtil", "bindService");

        // Set as soon as binding is requested, before any connection; getCurrentAudio, getDuration
        // and getPosition read it so they do not bind a second time.
        bound = true;
    }

    /**
     * 释放使用的对象
     */
    public void release() {
        // Both player and recorder are stopped and playState is cleared first, since stopService
        // returns early while any flag is set. Any exception is swallowed, and instance is cleared
        // in every case.
        if (context != null) {
            try {
                if(binder!=null) {
                    binder.stopPlayer();
                    binder.stopRecord();
                }
                playState = 0;
                stopService();
                context = null;
            } catch (Exception e) {
            }
        }

        instance = null;
    }

    /**
     * 停止音频服务 AudioService
     */
    private void stopService() {
        // While a flag is still set, nothing is stopped, so finishing a recording does not end
        // playback that runs at the same time, or the reverse.
        if (playState != 0) {
            return;
        }
        if (context != null) {
            context.unbindService(connection);
            Intent intent = new Intent(context, AudioService.class);
            context.stopService(intent);

            binder = null;

            Prefs.save(context, "audio_isPlaying", false);

            broadcastPlayStatus(false);
        }

        // This second broadcast carries no extras and uses a different action from
        // broadcastPlayStatus.
        sendPlayBroadcast();
    }

    /**
     * 发送 广播 通知 播报 状态改变
     */
    public void broadcastPlayStatus(boolean isPlaying) {
        // Sends the playing state as a boolean extra through LocalBroadcastManager, so only
        // receivers inside this app get it.
        if (context == null) {
            return;
        }
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);

        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.school.play.status");
        intent.putExtra("playing", isPlaying);
        lm.sendBroadcast(intent);
    }

    /**
     * 开始 录制操作
     * note: 按住 录音 开始
     */
    public void startRecord(AudioRecorderView recorderView) {

        //设置录音标志
        playState |= FLAG_RECORDING;

        // The recording flag has already been set, so it stays set while binding. If the given
        // view is already visible, a recording is taken to be shown and the call returns.
        if (binder != null) {
            if (null != recorderView && View.VISIBLE == recorderView.getVisibility())
                return;

            this.recorderView = recorderView;

            if (null != playStatusCallback) {
                playStatusCallback.updatePlayStatus("stop");
            }

            // The service returns the file path, or null when recording could not start; null
            // hides the bar below.
            recordPath = binder.startRecord("", 0L, "", 0);

            // With no view given there is no bar to show; the caller stops through stopRecord.
            if (recorderView == null)
                return;

            if (recordPath == null) {
                recorderView.setVisibility(View.GONE);
            } else {
                recorderView.setVisibility(View.VISIBLE);
            }

            // The stop button only asks the service to stop; the recording result comes back later
            // as message 2 in handleRecordMessage.
            recorderView.setOnStopClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopRecord();
                }
            });

        } else {
            // The view is saved so runPendingAction can pass it back to startRecord once the
            // service connects.
            this.recorderView = recorderView;

            //设定等待执行任务
            pendingAction = ACTION_RECORD;

            //绑定 音频服务
            bindService(context);
        }
    }

    /**
     * 停止录制
     * note: 按住 录音 停止
     */
    public void stopRecord() {
        // Does nothing while unbound; when bound, completion is reported asynchronously through
        // handleRecordMessage.
        if (binder != null) {
            binder.stopRecord();
        }
    }

    /**
     * 判断 录制事件是否正在 执行
     */
    public boolean isRecording() {
        // Reports false whenever the service is not bound.
        return binder == null ? false : binder.isRecording();
    }

    /**
     * 处理录制消息
     */
    private void handleRecordMessage(Message msg, String path) {
        // Message codes: 1 carries the elapsed time in arg1, 2 means the recording finished, 1000
        // means it failed.
        switch (msg.what) {
            case 1: //录音时间更新
                recordPath = path;
                if (recorderView != null)
                    recorderView.setTime(formatTime(msg.arg1));
                // With maxRecordTime 60, the update that carries arg1 60 calls stopRecord, and the
                // finished recording arrives as message 2.
                if (maxRecordTime > 0 && msg.arg1 >= maxRecordTime) {
                    stopRecord();
                }
                break;
            case 2: //录音完成
                if (binder == null) {
                    return;
                }
                // The length is measured by preparing a MediaPlayer on the file; an IOException
                // leaves it at 0, which counts as too short.
                int duration = 0;
                MediaPlayer mp = new MediaPlayer();
                if (mp != null) {
                    try {
                        mp.setDataSource(path);
                        mp.prepare();
                        // getDuration is in milliseconds and integer division drops the rest, so a
                        // 900 ms file gives 0 and is rejected.
                        duration = mp.getDuration() / 1000;
                        mp.reset();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    duration = 1;
                }

                // A recording is rejected when either the service's time or the measured length is
                // zero; the callback then receives a null path and "0".
                if (msg.arg1 == 0 || duration == 0) {
                    ToastUtils.showLongToast(context, "录音时间太短");
                    recordPath = null;
                    recordDuration = "0";
                } else {
                    recordPath = path;
                    recordDuration = String.valueOf(msg.arg1);
                }

                if (recordCallback != null) {
                    recordCallback.onRecordComplete(recordPath, recordDuration);
                }

                if (recorderView != null) {
                    recorderView.setVisibility(View.GONE);
                }

                //恢复录音标志
                playState &= ~FLAG_RECORDING;

                //停止服务
                stopService();
                break;
            // On failure the view is reset and hidden and the flag is cleared, so stopService can
            // release the service unless playback still holds it.
            case 1000: //录音失败
                if (recorderView != null)
                    recorderView.reset();

                if (recorderView != null && recorderView.getVisibility() == View.VISIBLE) {
                    recorderView.setVisibility(View.GONE);
                }
                ToastUtils.showLongToast(context, "录音失败，请检查录音权限");

                //恢复录音标志
                playState &= ~FLAG_RECORDING;

                //停止服务
                stopService();
                break;
        }

    }

    /**
     * 停止播放音频(音频断开连接，清空播放列表,恢复初始化状态)
     */
    public void stopPlayback() {
        // The "stop" status is reported before the service is asked to do anything. When unbound,
        // the service is bound only so the stop can run on connection.
        if (null != playStatusCallback) {
            playStatusCallback.updatePlayStatus("stop");
        }
        if (binder != null) {
            binder.stopPlayer();
            //恢复播放标志
            playState &= ~FLAG_PLAYING;

            //停止服务
            stopService();

        } else {
            //设定待执行标志
            pendingAction = ACTION_STOP;

            //绑定 音频服务
            bindService(context);
        }
    }

    /**
     * 停止 播放
     */
    public void closePlayer() {
        // Same steps as stopPlayback, except that the status reported to the callback is "close".
        if (null != playStatusCallback) {
            playStatusCallback.updatePlayStatus("close");
        }
        if (binder != null) {
            binder.stopPlayer();

            //恢复播放标志
            playState &= ~FLAG_PLAYING;

            //停止服务
            stopService();
        } else {
            //设定待执行标志
            pendingAction = ACTION_STOP;

            //绑定 音频服务
            bindService(context);
        }
    }

    /**
     * 执行等待任务
     */
    public void runPendingAction() {
        // Called from onServiceConnected with the binder set, so each replayed public method now
        // takes its direct path. The seek percent is only applied when above 0.
        if (pendingAction == ACTION_PLAY) {
            if(pendingSeek > 0)
                binder.setWaitSeekPercent(pendingSeek);
            showPlayer(playerView, playPath, playName, playPosition, playMaxTime, playSource);
        } else if (pendingAction == ACTION_PLAY_LIST) {
            if(pendingSeek > 0)
                binder.setWaitSeekPercent(pendingSeek);
            playList(playList, playIndex, playRate, playSource);
        } else if (pendingAction == ACTION_STOP) {
            stopPlayback();
        } else if (pendingAction == ACTION_SEEK_TO) {
            playAt(playPosition);
        } else if (pendingAction == ACTION_RESUME) {
            resume();
        } else if (pendingAction == ACTION_PREVIOUS) {
            playPrevious();
        } else if (pendingAction == ACTION_NEXT) {
            playNext();
        } else if (pendingAction == ACTION_SEEK) {
            seek(seekProgress);
        }else if (pendingAction == ACTION_VOLUME) {
            setVolume(pendingVolume);
        } else if (pendingAction == ACTION_RECORD) {
            startRecord(recorderView);
        }
        // Both fields are cleared after the dispatch, so each stored action runs once per
        // connection.
        pendingAction = 0;
        pendingSeek = 0;
    }

    /**
     * 音频时间转换函数
     * @param time 秒数
     */
    private String formatTime(int time) {
        // Takes seconds: 3725 gives "1:02:05", while anything under an hour keeps a zero hour
        // field, so 125 gives "00:02:05".
        if (time >= 3600) {
            return String.format("%d:%02d:%02d", time / 3600, (time % 3600) / 60, (time % 60));
        } else {
            return String.format("00:%02d:%02d", (time % 3600) / 60, (time % 60));
        }
    }

    /**
     * 设置是否有通知
     */
    public void setNotification(boolean enabled, PendingIntent pendingIntent) {
        // Stored only; the options reach the service at the next onServiceConnected.
        notificationEnabled = enabled;
        this.pendingIntent = pendingIntent;
    }

    /**
     * 播放音频
     */
    public void showPlayer(AudioPlayerView playerView, String path, String name, int showTime, int playMaxTime, String source) {
        // showTime is shown on the view and used as the start position. If the service is bound
        // but playerView is null, only the source and the playing flag are recorded.
        if(playerView != null)
            playerView.setNowTime(showTime);

        this.playSource = source;

        // The source is saved to preferences, with an empty string when it is null or empty.
        if (context != null) {
            if (!TextUtils.isEmpty(source))
                Prefs.save(context, "playaudioSource", source);
            else
                Prefs.save(context, "playaudioSource", "");
        }

        //设置播放判断标识
        playState |= FLAG_PLAYING;

        if (binder != null) { //服务已绑定
            if (playerView != null) {

                this.playerView = playerView;
                this.playPath = path;
                this.playName = name;
                this.playPosition = showTime;
                this.playMaxTime = playMaxTime;
                // Single-file playback always resets the rate to 1, and drops any earlier list so
                // that its end does not advance that list.
                this.playRate = 1;
                this.playList = null;

                playerView.reset();
                playerView.setVisibility(View.VISIBLE);
                playerView.setMaxTime(playMaxTime);
                playerView.setOnCloseClickListener(closeListener);
                playerView.settooglelisner(checkedListener);
                playerView.setSeekBarChangedCallback(seekListener);

                //播放
                binder.play(playPath, playPosition);

                if (null != playStatusCallback) {
                    playStatusCallback.updatePlayStatus("start");
                }
            }

        } else { //没有绑定
            // Unlike the bound path, the list is not cleared here.
            this.playerView = playerView;
            this.playPath = path;
            this.playName = name;
            this.playMaxTime = playMaxTime;
            this.playPosition = showTime;
            this.playRate = 1;

            this.pendingAction = ACTION_PLAY;

            //绑定 音频服务
            bindService(context);
        }
    }

    /**
     * 播放音频列表
     */
    public void playList(ArrayList<AudioInfo2> showTime, int nowIndex, float rate, String source) {
        // The list arrives in the parameter named showTime; a null or empty list returns before
        // the playing flag is set.
        if (showTime == null || showTime.size() == 0) {
            return;
        }

        //设置播放判断标识
        playState |= FLAG_PLAYING;

        if (context != null) {
            if (!TextUtils.isEmpty(source))
                Prefs.save(context, "playaudioSource", source);
            else
                Prefs.save(context, "playaudioSource", "");
        }
        this.playSource = source;
        // A new list starts from a clean state: not finished, position 0 and no cached duration.
        finished = false;
        playPosition = 0;
        duration = 0;

        if (binder != null) { //服务已绑定
            this.playList = showTime;
            this.playIndex = nowIndex;
            this.playRate = rate;
            // nowIndex must lie within the list, or get throws IndexOutOfBoundsException.
            playPath = playList.get(playIndex).getPath();
            playName = playList.get(playIndex).getName();

            //设置要播放的文件
            binder.setPlayList(playList, playIndex, playPosition, playRate);
        } else {
            // Path and name are not set here; they are filled in when runPendingAction calls
            // playList again with the binder set.
            this.playList = showTime;
            this.playIndex = nowIndex;
            this.playRate = rate;

            this.pendingAction = ACTION_PLAY_LIST;

            //绑定 音频服务
            bindService(context);
        }
    }

    /**
     * Stops the service and rewinds the list state, so a later replay starts at the first track
     * from 0.
     */
    public void resetPlay() {
        stopPlayback();

        playIndex = 0;
        playPosition = 0;
    }
    /**
     * 设置播放进度
     */
    public void seek(float seekTime) {
        // The percent is kept in seekProgress on both paths so a pending seek can be replayed.
        if (binder != null) {
            seekProgress = seekTime;

            //设置播放进度
            binder.seekByPercent(seekTime);
        } else {
            pendingAction = ACTION_SEEK;
            seekProgress = seekTime;
            //绑定 音频服务
            bindService(context);
        }

    }

    /** Sets the playback speed of the list being played. */
    public void setPlayRate(float rate) {
        // The rate is stored even when unbound, and a later pending playList replays with it;
        // showPlayer resets it to 1.
        playRate = rate;
        if (binder != null) {
            binder.setRate(rate);
        }
    }

    /** Moves the playback to a share (0-100) of the track's length. */
    public void seekTo(float percent) {
        // Unlike seek, this does nothing while the service is unbound.
        if (binder != null) {
            binder.seekByPercent(percent);
        }
    }

    /**
     * 暂停播放
     */
    public void pause() {
        // The "pause" status is reported even when no service is bound.
        if (binder != null) {
            binder.pause();
        }
        if (null != playStatusCallback) {
            playStatusCallback.updatePlayStatus("pause");
        }
    }

    /**
     * 继续播放
     */
    public void resume() {

        // When unbound and the list has already finished, the method returns without binding and
        // without reporting "play".
        if (binder != null) {
            binder.togglePlay();
        } else if (binder == null) { //服务没有绑定
            if (finished)
                return;

            this.pendingAction = ACTION_RESUME;

            //绑定 音频服务
            bindService(context);
        }
        if (null != playStatusCallback) {
            playStatusCallback.updatePlayStatus("play");
        }
    }

    /**
     * 播放位置改变
     */
    public void playAt(int position) {
        // Stops the current track, then plays the track at playIndex from the given position;
        // playList must be set, since it is indexed directly.
        if (binder != null) {
            if (binder != null) {
                binder.stopPlayer();
            }
            playPath = playList.get(playIndex).getPath();
            playName = playList.get(playIndex).getName();
            this.playPosition = position;

            //播放
            binder.play(playPath, playPosition);
        } else if (binder == null) {
            this.pendingAction = ACTION_SEEK_TO;
            this.playPosition = position;
            //绑定 音频服务
            bindService(context);
        }
    }

    /**
     * While unbound, a pending play or play list is kept and the value goes to pendingSeek for
     * setWaitSeekPercent; otherwise the value becomes a pending ACTION_VOLUME.
     */
    public void setVolume(float volume) {
        if (binder != null) {
            binder.seekByPercent(volume);
        } else if (pendingAction != ACTION_PLAY && pendingAction != ACTION_PLAY_LIST) {

            if (binder == null) {
                this.pendingAction = ACTION_VOLUME;
                this.pendingVolume = volume;
                //绑定 音频服务
                bindService(context);
            }
        } else {
            pendingSeek = volume;
        }

    }


    /**
     * 获取当前音频
     */
    public AudioInfo2 getCurrentAudio() {
        // Returns null while unbound. If no bind has been requested and the service is still
        // running, it binds so that a later call can return the info.
        if (binder != null) {
            return binder.getCurrentInfo();
        } else {
            if (!bound && isServiceRunning(context, "com.brirobex.audio.AudioService"))
                bindService(context);
        }
        return null;
    }


    /**
     * 播放前一首
     */
    public boolean playPrevious() {
        // Returns false on every path. When bound without a list, nothing happens.
        if (binder != null) {
            if (playList != null) {
                binder.previous();
            }
        } else if (binder == null) {
            this.pendingAction = ACTION_PREVIOUS;
            //绑定 音频服务
            bindService(context);
        }
        return false;
    }

    /**
     * 播放后一首
     */
    public boolean playNext() {
        if (binder != null) {
            if (playList != null) {
                binder.next();
            }
        } else if (binder == null) {
            this.pendingAction = ACTION_NEXT;
            //绑定 音频服务
            bindService(context);
        }
        return false;
    }

    /**
     * 获取MediaPlayer 是否正在播放
     */
    public boolean isPlaying() {
        // Reports playing when either of the two players exposed by the binder is playing.
        if (binder != null) {
            MediaPlayer player = binder.getPlayer();
            if (player != null && player.isPlaying()) {
                return true;
            }

            /***** video **********/
            com.devbrackets.android.exomedia.AudioPlayer exoMediaPlayer = binder.getExoPlayer();
            if (exoMediaPlayer != null && exoMediaPlayer.isPlaying()) {
                return true;
            }
            /***** video **********/
        }
        return false;
    }

    /**
     * 获取音频长度
     */
    public long getDuration() {
        // The result is cached in duration and lastPosition, so once the list has finished and the
        // service is gone, both getters return the last known length.
        if (binder != null) {
            duration = binder.getDuration();
            lastPosition = duration;
            return duration;
        } else {
            if (finished) {
                return lastPosition;
            }
            if (!bound && isServiceRunning(context, "com.brirobex.audio.AudioService")) {
                bindService(context);
                // Right after binding starts, the cached duration from the last bound call is
                // returned.
                return duration;
            }
        }
        return 0;
    }

    /**
     * 获取当前播放的音频进度
     */
    public long getPosition() {
        // After a list finishes, this returns lastPosition, which getDuration set to the length,
        // so position and length then match.
        if (binder != null) {
            return binder.getPosition();
        } else {
            if (finished) {
                return lastPosition;
            }

            if (!bound && isServiceRunning(context, "com.brirobex.audio.AudioService")) {
                bindService(context);
            }
        }

        return 0;
    }

    private void sendPlayBroadcast() {
        LocalBroadcastManager lm = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.play.status");
        lm.sendBroadcast(intent);
    }

    /**
     * 判断音频服务是否运行
     */
    public static boolean isServiceRunning(Context context, String className) {
        // Looks for the class name among at most 100 running services; an empty list returns false
        // at once.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(100);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(className) == true) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 播放相关事件回调
     */
    public interface RecordCallback {
        /**
         * Called by AudioCallback.onComplete each time a track finishes playing.
         */
        public void onPlayComplete();

        /**
         * Receives a null path and "0" when the recording was too short.
         */
        public void onRecordComplete(String path, String duration);
    }

    /**
     * 播放时相关事件回调
     */
    public interface PlayStatusCallback {
        //音频播放进度
        public void updateMediaPlayTime(int time);

        //是否正在播放中
        public void updatePlayStatus(String status);

        //播报结束时调用此方法，刷新界面展现状态
        public void onPlayComplete();
    }

    /**
     * 监听播报服务事件
     */
    private class AudioCallback implements AudioService.PlaybackCallback {

        /**
         * Recorder messages from the service all go to handleRecordMessage.
         */
        @Override
        public void onMessage(Message msg, String path) {
            handleRecordMessage(msg, path);
        }

        @Override
        public void onComplete() {
            if (recordCallback != null) {
                recordCallback.onPlayComplete();
            }

            if (playStatusCallback != null) {
                playStatusCallback.onPlayComplete();
                playStatusCallback.updatePlayStatus("finish");
            }

            if (recorderView != null)
                recorderView.setVisibility(View.GONE); //语音消息
            if (playerView != null)
                playerView.setVisibility(View.GONE); //播放控件


            // The list advances one track per completion: with 3 tracks and playIndex 2, the index
            // becomes 3, finished is set and the service stops.
            if (playList != null) {//音频列表播放
                playIndex++;
                Log.w("AudioUtil", "nowindex =" + playIndex);
                if (playIndex >= playList.size()) {
                    finished = true;

                    //恢复播放标志
                    playState &= ~FLAG_PLAYING;

                    //停止服务
                    stopService();
                } else {
                    playPosition = 0;
                    playPath = playList.get(playIndex).getPath();
                    playName = playList.get(playIndex).getName();
                    duration = 0;

                    // The next track starts from position 0 with its cached duration cleared.
                    binder.play(playPath, playPosition);
                }
            } else {
                //恢复播放标志
                playState &= ~FLAG_PLAYING;

                //停止服务
                stopService();
            }

        }

        @Override
        public void onProgress(long timeMillisec) {
            // The progress value is passed to the view and the callback as an int.
            if (playerView != null) { //播放控件显示
                playerView.updateProgress((int) timeMillisec);
            }

            if (null != playStatusCallback) {
                playStatusCallback.updateMediaPlayTime((int) timeMillisec);
            }

            // A track with a positive end time stops the whole list through resetPlay once
            // progress passes that time; an end time of 0 means no limit.
            if (playList != null && playIndex < playList.size()) {
                int endTime = playList.get(playIndex).getEndTime();
                if (timeMillisec > endTime && endTime > 0) {
                    resetPlay();
                }
            }

            playPosition = (int) timeMillisec * 1000;

        }

        @Override
        public void onIndexChanged(int index, long duration) {
            // The service reports a track change here, and the index is stored so later calls such
            // as playAt use the right track.
            playIndex = index;
            playPosition = (int) duration;
        }
    }

    ///////////////////////////////////////////////////////////////////事件监听类/////////////////////////////////////////////////////////////////
    /**
     * 音频播放进度条拖拽事件
     */
    private AudioPlayerView.PlayerSeekListener seekListener = new AudioPlayerView.PlayerSeekListener() {
        // Registered only by showPlayer's bound path, so the binder is set whenever this listener
        // is attached.
        @Override
        public void onSeek(int progress) {
            binder.seekTo(progress);
        }
    };

    /**
     * 音频播放关闭按钮事件监听
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {
        // The view is hidden and reset before closePlayer reports "close" and stops the service.
        @Override
        public void onClick(View v) {
            playerView.setVisibility(View.GONE);
            playerView.reset();
            closePlayer();
        }
    };

    /**
     * 音频播放暂停按钮事件监听
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checked resumes through resume and unchecked pauses, so both paths report their
            // status to the play callback.
            if (isChecked)
                resume();
            else
                pause();

        }
    };
}

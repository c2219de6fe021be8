/*
 * Records audio through a bound AudioService, shows a recording popup and routes the service's
 * progress messages into popup updates, completion callbacks and toasts. The constructor starts an
 * asynchronous bind, and once it connects the binder is stored and a callback is registered: the
 * caller's callback if one was set, otherwise the internal progressCallback. startRecord shows an
 * AudioRecordWindowView and starts the service recording, and dismissing that window stops the
 * recording and restores the status bar. Playback also goes through the binder, and destroy closes
 * the window and unbinds the service.
 */
package org.lanvavo.college.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.PopupWindow;

import java.io.IOException;

import org.lanvavo.college.AppendPutFileTask;
import org.lanvavo.college.entity.AudioInfo;
import org.lanvavo.college.service.AudioService;
import org.lanvavo.college.view.AudioRecordWindowView;

import xtom.frame.util.ToastUtils;

/**
 * 录音工具
 */

public class AudioRecordUtil {

    /**
     * Path returned by the service when recording starts; progress messages for states 0 and 1
     * overwrite it.
     */
    private String voiceFilePath;
    private String voiceLength;

    /**
     * Time in milliseconds taken when an upload begins; it becomes part of the uploaded file name.
     */
    private long maac_start_time;

    /**
     * Together with pre_type, forms the uploaded file name; both are null until their setters are
     * called.
     */
    private String myuid;
    private String pre_type;

    private Context mContext;
    private Activity mActivity;

    /**
     * Read only once, in onServiceConnected, so setAudioRecordCallback must be called before the
     * bind completes to take effect.
     */
    private AudioService.AudioRecordCallback mCallback;

    public void setCompleteListener(AudioRecordComplete completeListener) {
        this.completeListener = completeListener;
    }

    /**
     * May be null; every notification checks for null first.
     */
    private AudioRecordComplete completeListener;

    //AudioService
    private AudioService.MyBinder mRecordAudioBinder;
    /**
     * Binding is asynchronous, so mRecordAudioBinder stays null until onServiceConnected runs, and
     * methods that check it do nothing before then.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mRecordAudioBinder = (AudioService.MyBinder) service;
            // A caller-supplied callback replaces progressCallback entirely, so
            // handlerProgressMessage and the popup updates only run when none was set.
            mRecordAudioBinder.getService().setAudioRecordCallBack(mCallback == null ? new progressCallback() : mCallback);
            // Hook called after the binder and callback are in place.
            doWhenServiceBind();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * 构造方法
     *
     * @param context:上下文
     */
    public AudioRecordUtil(Context context) {
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(new Intent(context, AudioService.class), conn, Context.BIND_AUTO_CREATE);

        mContext = context;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
    }

    //登出时销毁
    public void destroy(){

        //界面失效
        if(mPlayWindow != null && mPlayWindow.isShowing()){
            mPlayWindow.interDissmiss();
        }

        //解绑service
        if(mContext != null)
            mContext.unbindService(conn);

        // Clearing mContext makes a second destroy skip unbindService, which throws
        // IllegalArgumentException for a connection that is no longer bound.
        mContext = null;
    }

    /**
     * 关闭录音界面
     */
    public void stopRecord() {
        // Recording is stopped by the dismiss listener registered in startRecord, not here.
        if (mPlayWindow != null && mPlayWindow.isShowing())
            mPlayWindow.dimiss();
    }

    /**
     * 意外停止
     */
    public void stopIntermain() {

        // Stops the service recording directly before closing the window, rather than relying on
        // the dismiss listener.
        stop_record();
        if (mPlayWindow != null && mPlayWindow.isShowing())
            mPlayWindow.interDissmiss();
    }


    /**
     * 开始录音
     */
    public void startRecord(final Activity activity, View anchor) {

        // Does nothing until the service is bound or while a recording window is still showing, so
        // only one window exists at a time.
        if(mRecordAudioBinder != null && (mPlayWindow == null || !mPlayWindow.isShowing())){

            mPlayWindow = new AudioRecordWindowView(activity, anchor);
            // The listener stops recording whenever the window goes away and puts the status bar
            // back to white on the UI thread.
            mPlayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    stop_record();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setStatusBarWhite(activity);
                        }
                    });
                }
            });

            //start recording
            voiceFilePath = mRecordAudioBinder.startRecord("", 0L, "", 0);
            // A null path means the service did not start recording, so the window is closed
            // without being shown.
            if (voiceFilePath == null) {
                mPlayWindow.dimiss();
            } else {
                mPlayWindow.show();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setStatusBarGray(activity);
                    }
                });
            }
        }
    }

    /**
     * Only on API 23 (M) and above, where status bar colour and font flags are applied; this
     * passes false as the last argument, while setStatusBarWhite passes true.
     */
    protected void setStatusBarGray(Activity activity) {
        if(activity == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(0x80000000);
            int option = BaseUtil.setStatusBarDarkFont(activity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, false);
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }

    /**
     * Restores the status bar after the recording window closes; below API 23 nothing changes.
     */
    protected void setStatusBarWhite(Activity activity) {
        if(activity == null){
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().setStatusBarColor(Color.WHITE);
            int option = BaseUtil.setStatusBarDarkFont(activity, View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
            activity.getWindow().getDecorView().setSystemUiVisibility(option);
        }
    }


    /**
     * 上传录音文件
     */
    private AppendPutFileTask appendPutFileTask;

    /**
     * Requires voiceFilePath to contain a '.', since lastIndexOf returns -1 otherwise and
     * substring(-1) throws. It also requires setAppendPutFileTask to have been called first.
     */
    private void uploadAudioFile() {

        maac_start_time = System.currentTimeMillis();
        int startpos = voiceFilePath.lastIndexOf('.');
        String suffix = voiceFilePath.substring(startpos);

        // For a path ending in "a.amr" the suffix is ".amr", so the name is pre_type, the
        // millisecond time, an 18-character random string, "_", myuid, then ".amr".
        String voiceName = pre_type + maac_start_time + BaseUtil.getRandomString(18)
                + "_" + myuid + suffix;


        // The task is driven in the order init, setVoiceInfo, start.
        appendPutFileTask.init();
        appendPutFileTask.setVoiceInfo(voiceName, voiceFilePath);
        appendPutFileTask.start();
    }


    /**
     * 停止录音
     */
    private void stop_record() {

        if (mRecordAudioBinder != null) {

            // The duration returned by the service is forwarded to the upload task, if one is set,
            // when recording ends.
            long audioDuration = mRecordAudioBinder.stopRecord();
            if (appendPutFileTask != null) {
                appendPutFileTask.stop(audioDuration);
            }
        }

    }

    /**
     * Replaced on each new recording and set to null after playback completes, so startRecord
     * builds a fresh window.
     */
    private AudioRecordWindowView mPlayWindow;

    public View getRecordView() {
        return mPlayWindow != null ? mPlayWindow.getContentView() : null;
    }

    /**
     * Default callback used when no AudioRecordCallback was supplied.
     */
    private class progressCallback implements AudioService.AudioRecordCallback {

        @Override
        public void recordProgress(Message msg, String voiceFilePath) {
            handlerProgressMessage(msg, voiceFilePath);
        }

        @Override
        public void onMediaPlayComplete() {

            //播放完毕
            if(completeListener != null)
                completeListener.onPlayComplete();

            //关闭窗口
            if(mPlayWindow != null){
                // Dropping the reference lets the next startRecord call create a new window.
                mPlayWindow.dimiss();
                mPlayWindow = null;
            }
        }

        @Override
        public void updateMediaPlayTime(int current) {
            if (mPlayWindow != null) {
            }
        }
    }

    /**
     * msg.what selects the state: 0 while recording, 1 when recording ends normally, 1000 on
     * failure; any other value is ignored.
     */
    private void handlerProgressMessage(Message msg, String voiceFilePath) {

        MediaPlayer mediaPlayer;
        int duration;

        switch (msg.what) {
            case 0://正在录音
                this.voiceFilePath = voiceFilePath;
                // msg.arg1 carries the elapsed recording time, which is formatted for the popup.
                mPlayWindow.onRecording(BaseUtil.getTimeString(msg.arg1));
                break;


            case 1://录音正常结束

                // Probes the recorded file's real length: getDuration gives milliseconds, so a
                // file of 800 ms gives 0 seconds and counts as too short.
                mediaPlayer = mRecordAudioBinder.getMediaPlayer();
                if (mediaPlayer != null) {
                    duration = 0;
                    try {
                        mediaPlayer.setDataSource(voiceFilePath);
                        mediaPlayer.prepare();
                        duration = mediaPlayer.getDuration() / 1000;
                        // Resetting returns the shared player to its idle state so it can be given
                        // a new data source later.
                        mediaPlayer.reset();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Without a player the probe is skipped and only msg.arg1 decides whether the
                    // recording is too short.
                    duration = 1;
                }

                // An IOException during the probe leaves duration at 0, which also takes this
                // too-short branch.
                if (msg.arg1 == 0 || duration == 0) {
                    ToastUtils.showLongToast(mContext, "录音时间太短!");
                    break;
                }

                this.voiceFilePath = voiceFilePath;
                // The length reported to the listener is msg.arg1 as a decimal string.
                voiceLength = String.valueOf(msg.arg1);

                if (completeListener != null) {
                    completeListener.onRecordComplete(this.voiceFilePath, voiceLength);
                }

                AudioInfo audioInfo = new AudioInfo(voiceLength, voiceFilePath);

                break;


            // Closes the window and shows the permission toast when recording fails.
            case 1000://录音失败

                mPlayWindow.onStop();
                if (mPlayWindow.isShowing()) {
                    mPlayWindow.dimiss();
                }

                ToastUtils.showLongToast(mContext, "录音失败，请检查录音权限");
                break;
        }
    }

    public void setAppendPutFileTask(AppendPutFileTask task) {
        this.appendPutFileTask = task;
    }

    public void setMyuid(String myuid) {
        this.myuid = myuid;
    }

    public void setPre_type(String pre_type) {
        this.pre_type = pre_type;
    }

    /**
     * Empty by default; override it to act once the service is bound.
     */
    public void doWhenServiceBind() {
    }

    public void setAudioRecordCallback(AudioService.AudioRecordCallback callback) {
        mCallback = callback;
    }

    /**
     * 播放音频
     * @param current_select_audio
     * @param play_url
     */
    public void start_audio_player(int current_select_audio, String play_url) {
        // Requires the service to be bound already, since the binder is not null-checked. Playback
        // starts first and then seeks to the value passed.
        mRecordAudioBinder.startPlayMedia(play_url);
        mRecordAudioBinder.seekMediaPlayer(current_select_audio);
    }

    /**
     * onRecordComplete receives the file path and the length string; onPlayComplete fires when
     * media playback ends.
     */
    public interface AudioRecordComplete {
        void onRecordComplete(String result, String length);

        void onPlayComplete();
    }

    public void stop_audio_player() {
        if (mRecordAudioBinder != null)
            mRecordAudioBinder.stopPlayMedia();

    }
}

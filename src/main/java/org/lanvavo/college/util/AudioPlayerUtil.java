/*
 * Plays an audio file through a bound AudioService and shows a popup with a seek bar and a play
 * toggle. Binding starts in the constructor. When it connects, the service gets the caller's
 * callback, or a default one that moves the seek bar and closes the popup when playback ends, and
 * the service's MediaPlayer is stored. The popup's toggle, seek bar and dismissal are wired to the
 * binder's start, seek and stop calls. destroyService unbinds.
 */
package org.lanvavo.college.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import org.lanvavo.college.service.AudioService;
import org.lanvavo.college.view.AudioPlayPopupWindow;

/**
 * 播放音频封装类
 *
 */
public class AudioPlayerUtil {

	/**
	 * 服务连接
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mRecordAudioBinder = (AudioService.MyBinder) service;
			// The callback is chosen once, at connection, so setAudioRecordCallback only takes
			// effect if called before the service connects.
			mRecordAudioBinder.getService()
					.setAudioRecordCallBack(
							mCallback == null ? new progressCallback()
									: mCallback);
			mPlayer = mRecordAudioBinder.getMediaPlayer();
		}

	};

	/**
	 * 音频播放Binder服务
	 */
	private AudioService.MyBinder mRecordAudioBinder;

	/**
	 * 播放弹出浮层
	 */
	private AudioPlayPopupWindow mPlayWindow;
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 自定义录音回调
	 */
	private AudioService.AudioRecordCallback mCallback;

	private MediaPlayer mPlayer;

	public AudioPlayerUtil(Context context) {
		// Binding is asynchronous, so mRecordAudioBinder stays null until onServiceConnected runs,
		// and startAudioPlayer does nothing before then.
		context.bindService(new Intent(context, AudioService.class), conn,
				Context.BIND_AUTO_CREATE);
		mContext = context;
	}

	/**
	 * 开始播放音频
	 */
	public void startAudioPlayer(View v, final String audiopath,
			final int maxTime) {
		if (mRecordAudioBinder != null) {
			mPlayWindow = new AudioPlayPopupWindow(mContext, v);
			mPlayWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// Any dismissal, by the user or by stopall, also stops playback.
					stop_audio_player();
				}
			});
			mPlayWindow.setSeekBarChangedCallback(new SeekbarDragCallback());
			mPlayWindow.setMaxTime(maxTime);
			mPlayWindow.settooglelisner(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						// Turning the toggle back on restarts from the seek bar position; at
						// progress 30 it calls startPlayMedia and then seekMediaPlayer(30).
						start_audio_player(mPlayWindow.getSeekProgress(),
								audiopath);
					} else {
						stop_audio_player();
					}
				}
			});
			mPlayWindow.show();
			start_audio_player(0, audiopath);
		}
	}

	private void start_audio_player(int playpos, String audiopath) {
		mRecordAudioBinder.startPlayMedia(audiopath);
		// The seek comes after the start so the position applies to the media just started.
		mRecordAudioBinder.seekMediaPlayer(playpos);
	}

	private void stop_audio_player() {
		if (mRecordAudioBinder != null) {
			mRecordAudioBinder.stopPlayMedia();
		}
	}

	/**
	 * 停止所有播放
	 * 
	 * @return 是否有播放任务被停止
	 */
	public boolean stopall() {
		boolean exec = false;
		// Returns true only when a popup was showing; dismissing it also stops playback through
		// the dismiss listener.
		if (mPlayWindow != null && mPlayWindow.isShowing()) {
			mPlayWindow.dimiss();
			exec = true;
		}
		return exec;
	}

	/**
	 * 销毁服务
	 */
	public void destroyService() {
		if (conn != null) {
			mContext.unbindService(conn);
		}
	}

	/**
	 * 设置自定义录音回调
	 * 
	 * @param callback
	 */
	public void setAudioRecordCallback(AudioService.AudioRecordCallback callback) {
		mCallback = callback;
	}

	/**
	 * 录音回调
	 * 
	 */
	private class progressCallback implements AudioService.AudioRecordCallback {

		@Override
		public void recordProgress(Message msg, String path) {
			// do nothing
		}

		@Override
		public void updateMediaPlayTime(int time) {
			if (mPlayWindow != null)
				mPlayWindow.updateSeekbar(time);
		}

		@Override
		public void onMediaPlayComplete() {
			if (mPlayWindow != null) {
				mPlayWindow.dimiss();
				// Clearing the field makes later progress updates skip the closed popup.
				mPlayWindow = null;
			}
		}

	}

	private class SeekbarDragCallback implements AudioPlayPopupWindow.SeekBarChangedCallback {

		@Override
		public void onPlayerTimeSeek(int playpos) {
			// Seeks are ignored until the service is connected.
			if (mRecordAudioBinder != null) {
				mRecordAudioBinder.seekMediaPlayer(playpos);
			}
		}

	}

	public void UpdateProgress(int progress) {
		if (mPlayWindow != null) {
			mPlayWindow.updateSeekbar(progress); // 更新进度
		}
	}

	/**
	 * Null until the service has connected.
	 */
	public MediaPlayer getmPlayer() {
		return mPlayer;
	}

}

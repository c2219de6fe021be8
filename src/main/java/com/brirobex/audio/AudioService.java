/*
 * Plays audio and records it from a long-lived Android service that clients drive through
 * PlayerBinder, the notification's start/pause and close buttons, and local broadcasts from the
 * floating player view. URL playlists and explicit play() calls use the ExoMedia AudioPlayer,
 * while .aac, .m4a and .amr paths go to a platform MediaPlayer; usingExoPlayer records which one
 * is active, so isPlaying, pause, resume, seek and progress all act on that player. Playback state
 * (list, index, position, rate) is saved to Prefs on stop and restored by togglePlay. Recording
 * runs a ticker thread that posts messages to a main-thread Handler, which forwards them to the
 * PlaybackCallback and refreshes a foreground notification.
 */
package com.brirobex.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import org.lanvavo.college.R;
import com.danikula.videocache.CacheListener;
import com.danikula.videocache.HttpProxyCacheServer;
import com.devbrackets.android.exomedia.AudioPlayer;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.FloatPlayManager;

import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.DeviceInfo;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;

/**
 * Also acts as the proxy cache's listener, so buffering progress for proxied HTTP streams reaches
 * the CacheProgressListener.
 */
public class AudioService extends Service implements CacheListener {
	private AudioPlayer exoPlayer;
	/**
	 * True after playWithExoPlayer and false after playWithMediaPlayer; every player-specific
	 * method branches on it.
	 */
	private boolean usingExoPlayer;
	private MediaPlayer mediaPlayer;
	private AudioRecorder recorder;
	private boolean forRecording;
	private boolean recording;
	private String recordPath;
	/**
	 * Holds elapsed recording time in milliseconds: timeTicker adds 100 every 100 ms and
	 * sendProgress divides by 1000 to get whole seconds.
	 */
	private int recordSeconds = 0;
	/**
	 * Last whole second shown in the recording notification, so the text changes only once per
	 * second even though ticks arrive ten times per second.
	 */
	private int lastSecond = 0;
	private PlayerBinder binder;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Recording notification id; it is kept apart from foregroundId (the playback notification),
	 * so cancelling one leaves the other.
	 */
	private int notifyId = 100;
	private int foregroundId = 200;
	private PlaybackCallback callback;
	static PowerManager.WakeLock wakeLock;
	private String sourceId, sourceTitle;
	private NetworkChecker networkChecker;
	private long sourceStartTime;
	private int sourceType;
	private NotificationCompat.Builder notificationBuilder;
	private boolean notifyEnabled = true;
	private PendingIntent contentIntent;
	private boolean autoStartEnabled = true;
	/**
	 * Position in milliseconds; getPosition refreshes it only while playing, so it otherwise keeps
	 * the restored or last-read value.
	 */
	private long playPosition;
	private ArrayList<AudioInfo2> audioInfos;
	private int playIndex;
	private float playRate;
	/**
	 * Percent (0-100) to seek to once the player has a duration; 0 means no seek is pending, and
	 * onPrepared clears it after use.
	 */
	private float waitSeekPercent;
	private DisplayImageOptions displayOptions;
	private CacheProgressListener progressListener;

	public interface CacheProgressListener {
		void onCacheProgress(int percent);
	}

	@Override
	public void onCacheAvailable(File file, String url, int percentsAvailable) {
		if (progressListener != null)
			progressListener.onCacheProgress(percentsAvailable);
		Logger.warn("hint", "onCacheAvailable percentsAvailable= " + percentsAvailable);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.debug("audioservice", "oncreate forrecording =" + forRecording);
		exoPlayer = new AudioPlayer(this);
		mediaPlayer = new MediaPlayer();
		PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);
		if (forRecording) {
			wakeLock = powerMgr.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "mediaservice");
			wakeLock.acquire();
		}

		binder = new PlayerBinder();
		networkChecker = new NetworkChecker(this);

		filter = new IntentFilter("org.lanvavo.college.float.close");
		filter.addAction("org.lanvavo.college.float.pause");
		filter.addAction("org.lanvavo.college.float.play");
		
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleBroadcast(intent);
			}

		};
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.registerReceiver(receiver, filter);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (recording)
			try {
				stopRecording();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		Logger.debug("audioservice", "onDestroy");
		if (recorder != null)
			recorder.stop();
		networkChecker.release();
		super.onDestroy();
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		Prefs.putBoolean(this, "audio_isPlaying", false);
		sendSchoolPlayStatus(false);
		stopForeground(true);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(foregroundId);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
		lbm.unregisterReceiver(receiver);
		FloatPlayManager.getInstance().closeFloatView(this);
		Prefs.putBoolean(this, "show_school_play_float", false);
	}

	/**
	 * Starts the service with an action string; onStartCommand maps "TYPE_NEXT",
	 * "TYPE_START_PAUSE" and "TYPE_CLOSE" to player operations.
	 */
	public static void sendAction(Context context, String action) {
		Intent intent = new Intent(context, AudioService.class);
		intent.setAction(action);
		context.startService(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			forRecording = intent.getBooleanExtra("forrecording", false);
			Logger.debug("audioservice", "onStartCommand forrecording =" + forRecording);

			if (intent != null && intent.getBooleanExtra("stop_record", false))
				try {
					stopRecording();
				} catch (IOException e) {
					e.printStackTrace();
				}

			if (intent != null && intent.getAction() != null) {
				String action = intent.getAction();
				int type = -1;
				switch (action) {
				case "TYPE_NEXT":
					type = 1;
					break;
				case "TYPE_PRE":
					type = 0;
					break;
				case "TYPE_START_PAUSE":
					type = 2;
					break;
				case "TYPE_CLOSE":
					type = 3;
					break;
				}
				// Case 2 toggles: a player that is playing or still preparing (seeking is true) is
				// paused, otherwise it is resumed, and the matching status broadcast follows.
				switch (type) {
				case 0:
					break;
				case 1:
					playNext();
					break;
				case 2:
					if (isPlaying() || isSeeking()) {
						pausePlayer();
						sendPauseStatus();
					} else {
						resumePlayer();
						sendResumeStatus();
					}
					break;
				case 3:
					stopPlayback();
					break;
				}
			}
			return super.onStartCommand(intent, flags, startId);
		}
	}

	private BroadcastReceiver receiver;
	private IntentFilter filter;

	/**
	 * Float view controls map directly: close stops everything, pause and play behave like the
	 * notification toggle.
	 */
	private void handleBroadcast(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.float.close".equals(action)) {
			stopPlayback();
		} else if ("org.lanvavo.college.float.pause".equals(action)) {
			pausePlayer();
			sendPauseStatus();
		} else if ("org.lanvavo.college.float.play".equals(action)) {
			resumePlayer();
			sendResumeStatus();
		}
	}

	/**
	 * saveState must run before stopPlayer, because stopPlayer resets the ExoPlayer and the
	 * current position read by saveState would be lost. Clearing audioInfos afterwards makes
	 * togglePlay reload the saved list from Prefs.
	 */
	private void stopPlayback() {
		sendStopStatus();
		saveState();
		Prefs.putBoolean(this, "audio_isPlaying", false);
		stopPlayer();
		stopForeground(true);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(foregroundId);
		sendSchoolPlayStatus(false);
		stopSelf();
		audioInfos = null;
		FloatPlayManager.getInstance().closeFloatView(this);
		Prefs.putBoolean(this, "show_school_play_float", false);
	}

	/**
	 * Nothing is written when no playlist is loaded. The list is stored as a JSON array of each
	 * item's toJson(), together with index, position in milliseconds and rate.
	 */
	private void saveState() {
		if (audioInfos != null) {
			JSONArray array = new JSONArray();
			for (AudioInfo2 info : audioInfos) {
				array.put(info.toJson());
			}
			Prefs.putString(this, "audio_nowplayinfos", array.toString());
			Prefs.putInt(this, "audio_nowplayindex", playIndex);
			if (exoPlayer != null) {
				playPosition = exoPlayer.getCurrentPosition();
				Prefs.putLong(this, "audio_nowplaytime", playPosition);
			} else {
				Prefs.putLong(this, "audio_nowplaytime", 0);
			}
			Prefs.putFloat(this, "audio_nowrate", playRate);
		}
	}

	/**
	 * audioInfos is replaced by an empty list first, so an empty saved value leaves an empty
	 * (non-null) list. A JSONException stops parsing and keeps only the items read so far.
	 */
	private void restoreState() {
		try {
			audioInfos = new ArrayList<AudioInfo2>();
			String value = Prefs.getString(this, "audio_nowplayinfos");
			if (TextUtils.isEmpty(value))
				return;
			JSONArray array = new JSONArray(value);
			if (array != null && array.length() > 0) {
				int length = array.length();
				for (int i = 0; i < length; i++) {
					JSONObject item = array.getJSONObject(i);
					AudioInfo2 info = new AudioInfo2(item);
					audioInfos.add(info);
				}
			}

			playIndex = Prefs.getInt(this, "audio_nowplayindex");
			playPosition = Prefs.getLong(this, "audio_nowplaytime");
			playRate = Prefs.getFloat(this, "audio_nowrate");
			// A missing rate reads as 0, which would be treated as a playback speed, so it falls
			// back to normal speed 1.
			if (playRate == 0)
				playRate = 1;
		} catch (JSONException e) {
		}
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {

		return new PlayerBinder();
	}

	/**
	 * Returns false at the last item without stopping playback. Otherwise it advances the index,
	 * tells the callback about the new index with position 0, and starts the next item from the
	 * beginning on the ExoPlayer.
	 */
	public boolean playNext() {
		if (playIndex + 1 >= audioInfos.size())
			return false;
		stopPlayer();
		playIndex++;
		playPosition = 0;
		if (callback != null)
			callback.onIndexChanged(playIndex, playPosition);
		playWithExoPlayer(audioInfos.get(playIndex).getSourcePath(), 0);
		return true;
	}

	/**
	 * Resets both counters before launching timeTicker so the first notification shows second 1;
	 * recording must be true before the thread starts or its loop exits at once.
	 */
	private void startRecording() throws Exception {

		recordPath = FileUtil.getRecordDirectory(getApplicationContext()).getAbsolutePath();
		recorder = new AudioRecorder(recordPath);
		recorder.start();
		recording = true;
		recordSeconds = 0;
		lastSecond = 0;
		new Thread(timeTicker).start();
	}

	/**
	 * Nulling notificationBuilder makes the next recording's first showNotification call build a
	 * new notification and enter the foreground again. The returned value is the length of the
	 * file at recordPath.
	 */
	private long stopRecording() throws IOException {
		recorder.stop();
		releaseRecorder();
		recording = false;
		stopForeground(true);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(notifyId);
		notificationBuilder = null;
		File file = new File(recordPath);
		long length = file.length();
		Logger.warn("AudioService", "length = " + length);
		return length;
	}

	/**
	 * Used only for local files prepared synchronously with a start offset: playback starts once
	 * the seek has finished.
	 */
	private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

		@Override
		public void onSeekComplete(MediaPlayer mp) {
			Logger.warn("hint", "onSeekCompleteListener");
			mediaPlayer.start();
			startProgressTimer();
			sendPlayStatus();
		}
	};

	/**
	 * Plays a single clip without the playlist notification, so the playback notification and
	 * float view are removed first. Playback only starts when networkChecker reports a connection.
	 * HTTP paths are routed through the proxy cache, and local paths are prepared synchronously.
	 */
	private void playWithMediaPlayer(final String path, final long seekTime) {

		usingExoPlayer = false;
		if (exoPlayer.isPlaying() || mediaPlayer.isPlaying())
			stopPlayer();
		mediaPlayer.reset();

		stopForeground(true);
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		manager.cancel(foregroundId);
		FloatPlayManager.getInstance().closeFloatView(this);
		Prefs.putBoolean(this, "show_school_play_float", false);

		if (networkChecker.isAvailable())
			try {
				mediaPlayer.setOnCompletionListener(completionListener);
				if (path.startsWith("http")) {
					// A fully cached URL gets an immediate 100% report, since onCacheAvailable may
					// not fire again for it.
					checkCache(path);

					HttpProxyCacheServer proxy = DingdingApplication.getProxy(getApplicationContext());
					proxy.registerCacheListener(this, path);
					String proxyUrl = proxy.getProxyUrl(path);
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					mediaPlayer.setDataSource(proxyUrl);
					mediaPlayer.prepareAsync();
					mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							seeking = false;
							long dur = mediaPlayer.getDuration();
							Logger.debug("hint", "mlp_0524 onPrepared dur=" + dur + ",wait_seek_percent=" + waitSeekPercent + ",seektime=" + seekTime);
							if (seekTime > 0) {
								mediaPlayer.seekTo((int) seekTime);
								mediaPlayer.start();
								startProgressTimer();
								sendPlayStatus();
							} else if (waitSeekPercent > 0) {
								// Duration is in milliseconds, so for dur 200000 and
								// waitSeekPercent 25 the seek goes to 200000 * 25 / 100 = 50000.
								long seekPosition = (long) ((dur * waitSeekPercent) / 100);
								waitSeekPercent = 0;
								mediaPlayer.seekTo((int) seekPosition);
								mediaPlayer.start();
								startProgressTimer();
								sendPlayStatus();
							} else {
								mediaPlayer.start();
								startProgressTimer();
								sendPlayStatus();
							}
						}
					});
				} else {
					mediaPlayer.setDataSource(path);
					mediaPlayer.prepare();
					Logger.debug("hint", "mlp_0524 701 prepare");
					if (seekTime > 0) {
						mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
						mediaPlayer.seekTo((int) seekTime);
					} else {
						mediaPlayer.start();
						startProgressTimer();
						sendPlayStatus();
					}
				}
			} catch (IOException e) {
				Logger.logError("hint", "onPrepared mp.error()");
				if (callback != null)
					callback.onComplete();
			}
	}

	private void checkCache(String path) {
		boolean isCached = DingdingApplication.getProxy(getApplicationContext()).isCached(path);
		if (isCached && progressListener != null) {
			progressListener.onCacheProgress(100);
		}
		if (isCached)
			Logger.warn("hint", "fullyCached");
	}

	/**
	 * Starts asynchronous preparation with the saved rate. seeking stays true until onPrepared or
	 * onError, so callers treat a preparing player as active. The notification is shown as playing
	 * right away, before preparation finishes.
	 */
	private void playWithExoPlayer(final String path, final long seekTime) {
		usingExoPlayer = true;
		if (exoPlayer.isPlaying() || mediaPlayer.isPlaying())
			stopPlayer();
		exoPlayer.reset();

		if (networkChecker.isAvailable()) {
			Logger.debug("hint", "mlp_0524 startPlayer path=" + path + ",nowrate=" + playRate);
			exoPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			Uri uri = Uri.parse(path);
			exoPlayer.setDataSource(uri);
			exoPlayer.setPlaybackSpeed(playRate);
			seeking = true;
			exoPlayer.prepareAsync();
			exoPlayer.setOnCompletionListener(exoPlaybackListener);
			exoPlayer.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(Exception e) {
					Logger.debug("hint", "mlp_0524 onError e=" + e);
					seeking = false;
					return false;
				}
			});
			exoPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared() {
					seeking = false;
					long dur = exoPlayer.getDuration();
					Logger.debug("hint", "mlp_0524 onPrepared dur=" + dur + ",wait_seek_percent=" + waitSeekPercent + ",seektime=" + seekTime);
					// An explicit seekTime wins over a pending percent; in that case
					// waitSeekPercent is left set.
					if (seekTime > 0) {
						exoPlayer.seekTo(seekTime);
						exoPlayer.start();
						startProgressTimer();
						sendPlayStatus();
					} else if (waitSeekPercent > 0) {
						long seekPosition = (long) ((dur * waitSeekPercent) / 100);
						waitSeekPercent = 0;
						exoPlayer.seekTo(seekPosition);
						exoPlayer.start();
						startProgressTimer();
						sendPlayStatus();
					} else {
						exoPlayer.start();
						startProgressTimer();
						sendPlayStatus();
					}
				}
			});
			updateNotification(true);
		}
	}

	/**
	 * Cancels any earlier timer so only one ticks at a time. The new timer fires immediately and
	 * then every 1000 ms on java.util.Timer's background thread, reporting the position in whole
	 * seconds while the active player is playing.
	 */
	private void startProgressTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				if (usingExoPlayer) {
					if (exoPlayer != null && exoPlayer.isPlaying() && callback != null)
						callback.onProgress(exoPlayer.getCurrentPosition() / 1000);
				} else {
					if (mediaPlayer != null && mediaPlayer.isPlaying() && callback != null)
						callback.onProgress(mediaPlayer.getCurrentPosition() / 1000);
				}
			}
		};
		timer.schedule(timerTask, 0, 1000);
	}

	public boolean isPlaying() {
		if (usingExoPlayer) {
			return exoPlayer != null && exoPlayer.isPlaying();
		} else {
			return mediaPlayer != null && mediaPlayer.isPlaying();
		}
	}
	boolean seeking = false;
	public boolean isSeeking() {
		return seeking;
	}

	/**
	 * Stops and resets both players whatever usingExoPlayer says, and stops progress reports; the
	 * notification and prefs are left as they are.
	 */
	public void stopPlayer() {
		if (exoPlayer != null) {
			exoPlayer.stopPlayback();
			exoPlayer.reset();
		}
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Besides pausing, updateNotification(false) switches the button to "start" and saves the
	 * current item's listening progress.
	 */
	public void pausePlayer() {
		if (usingExoPlayer) {
			if (exoPlayer != null)
				exoPlayer.pause();
		} else {
			if (mediaPlayer != null)
				mediaPlayer.pause();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		updateNotification(false);
	}

	/**
	 * Does nothing without a connection. The ExoPlayer rate is reapplied on every resume so a rate
	 * changed while paused takes effect.
	 */
	public void resumePlayer() {
		if (networkChecker.isAvailable()) {
			if (usingExoPlayer) {
				if (exoPlayer != null) {
					exoPlayer.setPlaybackSpeed(playRate);
					exoPlayer.start();
				}
			} else {
				if (mediaPlayer != null)
					mediaPlayer.start();
			}
			startProgressTimer();
			sendPlayStatus();
			updateNotification(true);
		}
	}

	/**
	 * The first call builds the recording notification and calls startForeground. Later calls only
	 * replace the elapsed-time text through NotificationManager.notify with the same id.
	 */
	private void showNotification(String info) {
		int appicon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.statusbar_icon_new : R.drawable.small_appicon;
		if (notificationBuilder == null) {
			notificationBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(appicon).setWhen(System.currentTimeMillis()).setAutoCancel(false);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
				notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.small_appicon_128));
			notificationBuilder.setContentTitle("盯盯正在后台录音");

			notificationBuilder.setContentText(info);
			notificationBuilder.setOngoing(true);
			notificationBuilder.setContentIntent(contentIntent);
			Notification notification = notificationBuilder.build();
			startForeground(notifyId, notification);
		} else {
			notificationBuilder.setContentText(info);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Notification notification = notificationBuilder.build();
			manager.notify(notifyId, notification);
		}
	}

	private void releaseRecorder() {

	}

	/**
	 * Created during field initialization on the service's main thread, so ticker messages posted
	 * from the background thread are handled there. Every message goes to callback.onMessage; what
	 * 1 is a tick, 2 the end of recording, 1000 a failed start.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (callback != null) {
				callback.onMessage(msg, recordPath);
			}
			switch (msg.what) {
			case 1:
				// Ten ticks arrive per second, but only the tick that moves to a new second
				// passes, e.g. arg1 3 after lastSecond 2.
				if (msg.arg1 - lastSecond == 1) {
					lastSecond = msg.arg1;
					if (recording && notifyEnabled)
						showNotification(AppInfoUtil.formatDuration(lastSecond));
				}
				break;
			case 2:
				break;
			}

			super.handleMessage(msg);
		}
	};

	private OnCompletionListener exoPlaybackListener = new OnCompletionListener() {
		@Override
		public void onCompletion() {
			if (callback != null)
				callback.onComplete();
		}
	};

	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			// The MediaPlayer is reset before the callback so it can be given a new data source.
			mp.reset();
			if (callback != null)
				callback.onComplete();
		}
	};

	/**
	 * Ticks every 100 ms until recording turns false, then posts a final what=2 message.
	 */
	private Runnable timeTicker = new Runnable() {

		@Override
		public void run() {
			while (recording) {
				recordSeconds += 100;
				sendProgress(1);
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			sendProgress(2);
		}
	};

	/**
	 * Client-facing API returned from onBind; it reads and changes the service's fields directly.
	 */
	public class PlayerBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}

		public MediaPlayer getPlayer() {
			return mediaPlayer;
		}

		public AudioPlayer getExoPlayer() {
			return exoPlayer;
		}

		/**
		 * Returns the active player's duration in milliseconds, or 0 when that player is null.
		 */
		public long getDuration() {
			if (usingExoPlayer) {
				if (exoPlayer != null)
					return exoPlayer.getDuration();
			} else {
				if (mediaPlayer != null)
					return mediaPlayer.getDuration();
			}
			return 0;
		}

		/**
		 * Removes the playback notification and float view, then starts a new recording only when
		 * none is running. It returns the record path, or null if already recording or if starting
		 * failed; a failure also posts message 1000.
		 */
		public String startRecord(String sourceId, long sourceStartTime, String sourceTitle, int sourceType) {
			stopForeground(true);
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(foregroundId);
			FloatPlayManager.getInstance().closeFloatView(AudioService.this);
			Prefs.putBoolean(AudioService.this, "show_school_play_float", false);
			try {
				if (!this.isRecording()) {
					stopPlayer();
					startRecording();
					AudioService.this.sourceId = sourceId;
					AudioService.this.sourceStartTime = sourceStartTime;
					AudioService.this.sourceTitle = sourceTitle;
					AudioService.this.sourceType = sourceType;
					return recordPath;
				}
			} catch (Exception e) {
				e.printStackTrace();
				AudioService.this.handler.sendEmptyMessage(1000);
			}
			return null;
		}

		public long stopRecord() {
			try {
				return stopRecording();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 0;
		}

		/**
		 * Resets the rate to 1 and picks the player by file extension; an empty path does nothing.
		 * seekTime is in milliseconds.
		 */
		public void play(String path, int seekTime) {
			if (recording)
				stopRecord();
			playRate = 1;
			if (!TextUtils.isEmpty(path)) {
				if (path.endsWith(".aac") || path.endsWith(".m4a") || path.endsWith(".amr"))
					playWithMediaPlayer(path, seekTime);
				else
					playWithExoPlayer(path, seekTime);
			}
		}

		/**
		 * Before replacing the list, the previously current item's progress is saved under its cid
		 * so switching lists keeps where the user left off. position is in milliseconds and starts
		 * the new item at that offset.
		 */
		public void setPlayList(ArrayList<AudioInfo2> audioInfos, int index, long position, float rate) {
			//先保存之前播放的音频的进度
			if (AudioService.this.audioInfos != null && AudioService.this.audioInfos.size() > 0 &&
			playIndex >= 0 && playIndex < AudioService.this.audioInfos.size()) {
				AudioInfo2 preInfo = AudioService.this.audioInfos.get(playIndex);
				JSONObject preJsonInfo = preInfo.getJsonInfo();
				String preCid = null;
				try {
					preCid = preJsonInfo.getString("cid");
				} catch (JSONException e) {
				}
				if (!TextUtils.isEmpty(preCid))
					saveListenProgress(preCid);
			}

			AudioService.this.audioInfos = audioInfos;
			playIndex = index;
			playPosition = position;
			playRate = rate;
			if (recording)
				stopRecord();
			if (AudioService.this.audioInfos != null && AudioService.this.audioInfos.size() > 0)
				playWithExoPlayer(AudioService.this.audioInfos.get(playIndex).getSourcePath(), position);
		}

		public boolean next() {
			playNext();
			return true;
		}

		/**
		 * Mirrors playNext but returns false at the first item.
		 */
		public boolean previous() {
			if (playIndex <= 0)
				return false;
			stopPlayer();
			playIndex--;
			playPosition = 0;
			if (callback != null)
				callback.onIndexChanged(playIndex, playPosition);
			if (AudioService.this.audioInfos != null && AudioService.this.audioInfos.size() > 0)
				playWithExoPlayer(AudioService.this.audioInfos.get(playIndex).getSourcePath(), 0);
			return true;
		}

		public void stopPlayer() {
			AudioService.this.stopPlayer();
		}

		public void pause() {
			AudioService.this.pausePlayer();
		}

		/**
		 * For the MediaPlayer this only resumes. For the ExoPlayer, a null list means stopPlayback
		 * cleared it, so the saved playlist is restored and restarted at the saved index, position
		 * and rate.
		 */
		public void togglePlay() {
			if (!usingExoPlayer) {// media player
				AudioService.this.resumePlayer();
			} else {//exo player
				if (AudioService.this.audioInfos == null) {
					AudioService.this.restoreState();
					if (AudioService.this.audioInfos != null)
						setPlayList(audioInfos, playIndex, playPosition, playRate);
				} else {
					AudioService.this.resumePlayer();
				}
			}
		}

		/**
		 * position is in seconds (the unit of onProgress), e.g. 90 becomes 90000 ms. The seek
		 * applies only while playing or preparing.
		 */
		public void seekTo(int position) {
			if (usingExoPlayer) {
				if (exoPlayer != null && (exoPlayer.isPlaying() || AudioService.this.isSeeking())) {
					long pos = position * 1000;
					exoPlayer.seekTo(pos);
				}
			} else {
				if (mediaPlayer != null && (mediaPlayer.isPlaying() || AudioService.this.isSeeking())) {
					mediaPlayer.seekTo(position * 1000);
				}
			}
		}

		/**
		 * Stored until the next onPrepared, which converts it to milliseconds using the duration.
		 */
		public void setWaitSeekPercent(float percent) {
			waitSeekPercent = percent;
		}

		public boolean isRecording() {
			return recording;
		}

		public long getPosition() {
			if (usingExoPlayer) {
				if (exoPlayer != null && exoPlayer.isPlaying()) {
					playPosition = exoPlayer.getCurrentPosition();
				}
			} else {
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					playPosition = mediaPlayer.getCurrentPosition();
				}
			}
			return playPosition;
		}

		public void setRate(float rate) {
			if (usingExoPlayer && exoPlayer != null) {
				playRate = rate;
				exoPlayer.setPlaybackSpeed(rate);
			}
		}
		/**
		 * @param percent 0-100
		 */
		public void seekByPercent(float percent) {
			if (usingExoPlayer && exoPlayer != null) {
				long total = exoPlayer.getDuration();
				if (total > 0) {
					int position = (int) ((total * percent) / 100);
					exoPlayer.seekTo(position);
					playPosition = position;
				} else
					setWaitSeekPercent(percent);
			}
		}

		/**
		 * Returns null for a missing or empty list, otherwise the item at playIndex.
		 */
		public AudioInfo2 getCurrentInfo() {
			if (audioInfos == null || audioInfos.size() == 0) {
				return null;
			} else {
				AudioInfo2 currentInfo = audioInfos.get(playIndex);
				return currentInfo;
			}
		}
	}

	/**
	 * Last state passed to updateNotification, reused when an asynchronously loaded cover arrives.
	 */
	private boolean lastPlaying = false;

	private ImageLoadingListener coverLoadListener = new ImageLoadingListener() {
		@Override public void onLoadingStarted(String s, View view) {}
		@Override public void onLoadingFailed(String s, View view, FailReason failReason) {}
		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			updateNotification(lastPlaying);
		}
		@Override public void onLoadingCancelled(String s, View view) {}
	};

	public void setCallback(PlaybackCallback callback) {
		this.callback = callback;
	}

	public interface PlaybackCallback {
		void onProgress(long position);

		void onComplete();

		void onIndexChanged(int index, long position);

		void onMessage(Message msg, String recordPath);
	}

	/**
	 * Sends elapsed whole seconds in arg1, e.g. recordSeconds 2300 gives 2.
	 */
	private void sendProgress(int what) {
		Message msg = handler.obtainMessage();
		msg.what = what;
		msg.arg1 = recordSeconds / 1000;
		handler.sendMessage(msg);
	}

	public void setNotifyOptions(boolean notifyEnabled, PendingIntent contentIntent) {
		this.notifyEnabled = notifyEnabled;
		this.contentIntent = contentIntent;
	}

	private void sendPlayStatus() {
		LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.play.status");
		lbManager.sendBroadcast(intent);
	}

	public void sendPauseStatus() {
		LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.play.Pause");
		lbManager.sendBroadcast(intent);
	}

	public void sendResumeStatus() {
		LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.play.Resume");
		lbManager.sendBroadcast(intent);
	}

	public void sendStopStatus() {
		LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.play.Stop");
		lbManager.sendBroadcast(intent);
	}

	public void sendSchoolPlayStatus(boolean isplaying) {
		LocalBroadcastManager lbManager = LocalBroadcastManager.getInstance(this);
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.school.play.status");
		intent.putExtra("playing", isplaying);
		lbManager.sendBroadcast(intent);
	}

	/**
	 * Only runs when a playlist is loaded. It records the play state in Prefs and a broadcast,
	 * builds the custom layout (an alternate one when DeviceInfo.isMiui() is true), fills the
	 * title, cover and button icons for playIndex, and enters the foreground with foregroundId.
	 */
	public void updateNotification(boolean isPlaying) {
		if (audioInfos != null && audioInfos.size() != 0) {

			Logger.debug("hint", "mlp_0524 showPalyNotify isPlaying  = " + isPlaying);
			Prefs.putBoolean(this, "audio_isPlaying", isPlaying);
			sendSchoolPlayStatus(isPlaying);
			NotificationCompat.Builder builder;
			builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.statusbar_icon_new).setWhen(System.currentTimeMillis()).setAutoCancel(false);

			RemoteViews contentView = new RemoteViews(getPackageName(), DeviceInfo.isMiui() ? R.layout.audio_notification_play_mi : R.layout.audio_notification_play);
			builder.setContent(contentView);
			lastPlaying = isPlaying;
			AudioInfo2 info = null;
			JSONObject infojson;
			String cid = null;
			Bitmap cover = null;
			if (playIndex >= 0 && playIndex < audioInfos.size()) {
				info = audioInfos.get(playIndex);
				infojson = info.getJsonInfo();
				contentView.setTextViewText(R.id.music_notification_title, info.getTitle());
				String url = null;
				// cid is only read when img is present
				try {
					url = infojson.getString("img");
					cid = infojson.getString("cid");
				} catch (JSONException e) {
				}
				if (!TextUtils.isEmpty(url)) {
					// A cover already in memory is loaded synchronously. Otherwise an asynchronous
					// load starts and the default image is shown until coverLoadListener rebuilds
					// the notification.
					if (MemoryCacheUtils.findCachedBitmapsForImageUri(url, ImageLoader.getInstance().getMemoryCache()) != null)
						cover = ImageLoader.getInstance().loadImageSync(url);
					else {
						if (displayOptions == null)
							displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
						ImageLoader.getInstance().loadImage(url, displayOptions, coverLoadListener);
					}
				}
				Prefs.putString(this, "school_play_covepath", url);
				Prefs.putString(this, "school_play_weburl", info.getWebUrl());
				// Each switch to the paused state also stores listening progress for the current
				// item.
				if (!isPlaying && !TextUtils.isEmpty(cid))
					saveListenProgress(cid);
			}

			if (cover != null) {
				contentView.setImageViewBitmap(R.id.musicimg, cover);
			} else {
				contentView.setImageViewResource(R.id.musicimg, R.drawable.audio_niti_default);
			}

			if (isPlaying) {
				contentView.setImageViewResource(R.id.pauseimg, R.drawable.audio_status_pause);
			} else {
				contentView.setImageViewResource(R.id.pauseimg, R.drawable.audio_status_start);
			}

			// The request codes 1 and 3 keep these two PendingIntents separate even though they
			// share one action, so FLAG_UPDATE_CURRENT does not overwrite one with the other.
			contentView.setOnClickPendingIntent(R.id.pauseimg, buildActionIntent(this, "TYPE_START_PAUSE", 1));
			contentView.setOnClickPendingIntent(R.id.closeimg, buildActionIntent(this, "TYPE_CLOSE", 3));

			// 标题栏跳转。
			Intent intent = new Intent("com.brirobex.audio.lay");
			intent.putExtra("weburl", info.getWebUrl());
			builder.setContentIntent(PendingIntent.getBroadcast(this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			builder.setOngoing(true);
			Notification n = builder.build();
			startForeground(foregroundId, n);
			FloatPlayManager.getInstance().setStatusImg(this);
			Prefs.putBoolean(this, "show_school_play_float", true);
		} else {
			Logger.debug("hint", "mlp_0524 showPalyNotify audioInfos == null ");
		}
	}

	/**
	 * Stores progress as a percent, e.g. 30000 ms of 120000 gives 25.0, under a key built from the
	 * stored userId and cid. A zero duration yields NaN or infinity, which the range check
	 * rejects, as it does for positions under one second.
	 */
	private void saveListenProgress(String cid) {
		long currentPosition = 0, duration = 0;
		if (usingExoPlayer) {
			if (exoPlayer != null) {
				currentPosition = exoPlayer.getCurrentPosition();
				duration = exoPlayer.getDuration();
			}
		} else {
			if (mediaPlayer != null) {
				currentPosition = mediaPlayer.getCurrentPosition();
				duration = mediaPlayer.getDuration();
			}
		}

		int currentSec = (int) (currentPosition / 1000);
		float currentProgressF = currentPosition * 100.0F / duration;
		if (currentSec > 0 && currentProgressF <= 100 && currentProgressF > 0) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("cid", cid);
				jsonObject.put("progress", String.valueOf(currentProgressF));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			String result = jsonObject.toString();
			Prefs.putString(this, "haveplay_" + Prefs.getString(this, "userId") + "_" + cid, result);
		}
	}

	/**
	 * Builds a broadcast carrying the action type in "extra"; requestCode must differ per button
	 * so each button keeps its own intent.
	 */
	private static PendingIntent buildActionIntent(Context context, String type, int requestCode) {
		Intent intent = new Intent("com.brirobex.audio.statusbar");
		intent.putExtra("extra", type);
		return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}

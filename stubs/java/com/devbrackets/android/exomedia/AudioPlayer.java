package com.devbrackets.android.exomedia;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

/**
 * Replacement for ExoMedia's audio player (the served ExoMedia needs AndroidX Media3): the same
 * calls, played through Android's MediaPlayer.
 */
public class AudioPlayer {
	private final Context context;
	private MediaPlayer player;
	private OnCompletionListener completionListener;
	private OnErrorListener errorListener;
	private OnPreparedListener preparedListener;
	private int streamType = -1;
	private float speed = 1f;
	private boolean prepared;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		completionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		preparedListener = listener;
	}

	public void setAudioStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setDataSource(Uri uri) {
		reset();
		player = new MediaPlayer();
		if (streamType >= 0) {
			player.setAudioStreamType(streamType);
		}
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				applySpeed();
				if (preparedListener != null) {
					preparedListener.onPrepared();
				}
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (completionListener != null) {
					completionListener.onCompletion();
				}
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return fail(new Exception("media error " + what + "/" + extra));
			}
		});
		try {
			player.setDataSource(context, uri);
		} catch (Exception e) {
			fail(e);
		}
	}

	private boolean fail(Exception e) {
		prepared = false;
		return errorListener != null && errorListener.onError(e);
	}

	public void prepareAsync() {
		if (player == null) {
			return;
		}
		try {
			player.prepareAsync();
		} catch (RuntimeException e) {
			fail(e);
		}
	}

	public boolean setPlaybackSpeed(float speed) {
		this.speed = speed;
		return applySpeed();
	}

	private boolean applySpeed() {
		if (player == null || !prepared) {
			return false;
		}
		try {
			boolean playing = player.isPlaying();
			player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
			if (!playing) {
				player.pause();
			}
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void start() {
		if (player != null && prepared) {
			player.start();
		}
	}

	public void pause() {
		if (player != null && prepared && player.isPlaying()) {
			player.pause();
		}
	}

	public void seekTo(long position) {
		if (player != null && prepared) {
			player.seekTo((int) position);
		}
	}

	public boolean isPlaying() {
		return player != null && prepared && player.isPlaying();
	}

	public long getCurrentPosition() {
		return player != null && prepared ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return player != null && prepared ? player.getDuration() : 0;
	}

	public void stopPlayback() {
		if (player != null && prepared) {
			player.stop();
			prepared = false;
		}
	}

	public void reset() {
		release();
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}
}

package com.czt.mp3recorder;

import android.media.MediaPlayer;

import java.io.IOException;

/** The recorder library's MP3 player: plays one file through Android's MediaPlayer. */
public class MP3Player {
	public interface OnCompleteListener {
		void onComplete(MediaPlayer mp);
	}

	private final String path;
	private final OnCompleteListener listener;
	private MediaPlayer player;

	public MP3Player(String path, OnCompleteListener listener) {
		this.path = path;
		this.listener = listener;
	}

	public void play() throws IOException {
		open();
		player.start();
	}

	/** Creates and prepares the player for the file, once. */
	private void open() throws IOException {
		if (player != null) {
			return;
		}
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				if (listener != null) {
					listener.onComplete(mp);
				}
			}
		});
		try {
			player.setDataSource(path);
			player.prepare();
		} catch (RuntimeException e) {
			stop();
			throw new IOException("can't play " + path, e);
		}
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	/** Length in milliseconds; 0 for a file that can't be played. */
	public int getDuration() {
		try {
			open();
			return player.getDuration();
		} catch (IOException e) {
			return 0;
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}

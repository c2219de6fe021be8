package com.czt.mp3recorder;

import android.os.Handler;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder (a microphone, which this machine lacks). Starting it reports the
 * recorder's failure message (what = 1000) to the handler, as a phone whose microphone can't be
 * opened does; nothing is recorded.
 */
public class MP3Recorder {
	public static final int MSG_REC_ERROR = 1000;

	private final File dir;
	private final Handler handler;
	private String filePath;

	public MP3Recorder(String dir, Handler handler) {
		this(new File(dir), handler);
	}

	public MP3Recorder(File dir, Handler handler) {
		this.dir = dir;
		this.handler = handler;
	}

	public void start() {
		filePath = null;
		if (handler != null) {
			handler.sendEmptyMessage(MSG_REC_ERROR);
		}
	}

	public void stop() throws IOException {
	}

	public boolean isRecording() {
		return false;
	}

	public String getFilePath() {
		return filePath;
	}
}

/*
 * Records the microphone into an AMR narrowband file at a fixed path. start creates and configures
 * a new MediaRecorder each time, in the order MediaRecorder requires: source, format, encoder,
 * file, prepare, start. stop ends the recording and frees it.
 */
package com.brirobex.audio;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * 把麦克风的声音录成 AMR 文件, 写到给定路径。
 */
public class AudioRecorder {
	private final String path;
	private MediaRecorder recorder;

	public AudioRecorder(String path) {
		this.path = path;
	}

	public void start() throws IOException {
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	/** 停止并释放; 没在录或已停时什么也不做。 */
	public void stop() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped before any data was recorded
			}
			// release runs even when stop threw. Setting the field to null then makes further stop
			// calls do nothing.
			recorder.release();
			recorder = null;
		}
	}
}

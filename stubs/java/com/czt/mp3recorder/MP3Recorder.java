package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the MP3 recorder library: it records the microphone (16-bit mono PCM at 44.1 kHz through AudioRecord)
 * into a new .mp3 file in the folder given, and tells the handler each second of recording (what = 0, arg1 the
 * seconds) and when the file is done (what = 1). It has no MP3 encoder: each frame of 1152 samples that is silence
 * becomes a silent MP3 frame; a sound it can't encode, or a microphone that can't be opened, is the recorder's
 * failure (what = 1000), and nothing is kept.
 */
public class MP3Recorder {
	public static final int MSG_REC_ERROR = 1000;
	private static final int RATE = 44100;
	private static final int FRAME_SAMPLES = 1152;
	/** MPEG-1 layer III, 32 kbit/s, 44.1 kHz, mono: 104 bytes a frame; header, then side info and data all zero. */
	private static final byte[] SILENT_FRAME = new byte[104];

	static {
		SILENT_FRAME[0] = (byte) 0xFF;
		SILENT_FRAME[1] = (byte) 0xFB;
		SILENT_FRAME[2] = (byte) 0x10;
		SILENT_FRAME[3] = (byte) 0xC0;
	}

	private final File dir;
	private final Handler handler;
	private String filePath;
	private volatile boolean recording;
	private Thread thread;

	public MP3Recorder(String dir, Handler handler) {
		this(new File(dir), handler);
	}

	public MP3Recorder(File dir, Handler handler) {
		this.dir = dir;
		this.handler = handler;
	}

	public void start() {
		if (recording) {
			return;
		}
		filePath = null;
		final File file = new File(dir, System.currentTimeMillis() + ".mp3");
		final AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, FRAME_SAMPLES * 2 * 8);
		if (mic.getState() != AudioRecord.STATE_INITIALIZED) {
			mic.release();
			send(MSG_REC_ERROR, 0);
			return;
		}
		recording = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean ok = record(mic, file);
				mic.release();
				if (ok) {
					filePath = file.getPath();
					send(1, 0);
				} else {
					file.delete();
					send(MSG_REC_ERROR, 0);
				}
			}
		});
		thread.start();
	}

	/** Reads a frame at a time until stopped, as the microphone gives it; false when it can't be kept. */
	private boolean record(AudioRecord mic, File file) {
		short[] frame = new short[FRAME_SAMPLES];
		long started = System.currentTimeMillis();
		long frames = 0;
		int seconds = 0;
		try (FileOutputStream out = new FileOutputStream(file)) {
			mic.startRecording();
			while (recording) {
				// a frame is read once the microphone has heard it (1152 samples, 26 ms)
				long due = started + (frames + 1) * FRAME_SAMPLES * 1000 / RATE;
				long wait = due - System.currentTimeMillis();
				if (wait > 0) {
					Thread.sleep(wait);
				}
				int read = 0;
				while (read < FRAME_SAMPLES) {
					int n = mic.read(frame, read, FRAME_SAMPLES - read);
					if (n <= 0) {
						return false;
					}
					read += n;
				}
				// Any frame holding a sample other than zero ends the recording as a failure, and
				// the file is deleted; the recorder library instead encodes whatever the
				// microphone hears into MP3 with LAME.
				for (short s : frame) {
					if (s != 0) {
						return false;
					}
				}
				out.write(SILENT_FRAME);
				frames++;
				if (frames * FRAME_SAMPLES / RATE > seconds) {
					seconds++;
					send(0, seconds);
				}
			}
			mic.stop();
			return frames > 0;
		} catch (IOException | InterruptedException | IllegalStateException e) {
			return false;
		}
	}

	private void send(int what, int arg1) {
		if (handler != null) {
			handler.obtainMessage(what, arg1, 0).sendToTarget();
		}
	}

	/** Stops recording; the file is done, and the handler told, once the last frame is written. */
	public void stop() throws IOException {
		recording = false;
		Thread t = thread;
		if (t != null) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public String getFilePath() {
		return filePath;
	}
}

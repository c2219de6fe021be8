package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

/**
 * Stand-in for iFlytek's speech recognizer dialog (a microphone and a recognition server, neither
 * of which can be had here). Showing it hears what the person said into the microphone (hear), as the
 * recognizer's JSON of one word; when nothing was said, the listener gets the recognizer's error that
 * it heard no speech.
 */
public class RecognizerDialog {
	private RecognizerDialogListener listener;
	private static String heard;

	/** The person says WORDS into the microphone: the next dialog shown hears them. */
	public static void hear(String words) {
		heard = words;
	}

	public RecognizerDialog(Context context, InitListener initListener) {
	}

	public void setParameter(String key, String value) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * This calls the listener at once, before returning, and every parameter is ignored; iFlytek's
	 * dialog opens on screen, records, and reports later.
	 */
	public void show() {
		String words = heard;
		heard = null;
		if (listener != null && words != null) {
			listener.onResult(new com.iflytek.cloud.RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":" + org.json.JSONObject.quote(words) + "}]}]}"), true);
		} else if (listener != null) {
			listener.onError(new SpeechError(SpeechError.ERROR_NO_SPEECH, "您好像没有说话哦"));
		}
	}

	public void dismiss() {
	}
}

package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;

/**
 * Stand-in for iFlytek's speech recognizer dialog (a microphone and a recognition server, neither
 * of which can be had here). Showing it hears nothing: the listener gets the error that no speech
 * component is installed.
 */
public class RecognizerDialog {
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, InitListener initListener) {
	}

	public void setParameter(String key, String value) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (listener != null) {
			listener.onError(new SpeechError(SpeechError.ERROR_COMPONENT_NOT_INSTALLED,
					"speech recognition is not installed on this device"));
		}
	}

	public void dismiss() {
	}
}

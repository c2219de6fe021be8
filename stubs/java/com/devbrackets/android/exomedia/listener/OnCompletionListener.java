package com.devbrackets.android.exomedia.listener;

/** ExoMedia's player callback (see com.devbrackets.android.exomedia.AudioPlayer). */
public interface OnCompletionListener {
	void onCompletion();
}

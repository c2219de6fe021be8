package io.rong.imkit;

import android.view.View;
import android.view.ViewGroup;

/** Part of the IM cloud replacement (io.rong is not served): told of taps on the conversation input's buttons. */
public interface IExtensionClickListener {
	void onSendToggleClick(View v, String text);

	void onSwitchToggleClick(View v, ViewGroup container);

	void onPluginToggleClick(View v, ViewGroup extensionBoard);
}

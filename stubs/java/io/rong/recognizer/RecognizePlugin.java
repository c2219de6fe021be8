package io.rong.recognizer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/** Stand-in for the IM kit's speech input entry (speech recognition is a device and a cloud service): it recognises nothing. */
public class RecognizePlugin implements IPluginModule {

	@Override
	public Drawable obtainDrawable(Context context) {
		return new ColorDrawable(Color.rgb(234, 67, 53));
	}

	@Override
	public String obtainTitle(Context context) {
		return "Voice input";
	}

	/**
	 * Empty here, so a tap does nothing; the IM kit's plugin opens a speech input panel.
	 */
	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}

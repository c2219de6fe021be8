package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/** Part of the IM cloud replacement (io.rong is not served): an entry of the conversation input's "+" panel. */
public interface IPluginModule {
	Drawable obtainDrawable(Context context);

	String obtainTitle(Context context);

	void onClick(Fragment currentFragment, RongExtension extension);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}

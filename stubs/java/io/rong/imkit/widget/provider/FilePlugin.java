package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

/** Part of the IM cloud replacement (io.rong is not served): the "+" panel's file entry; a picked file is sent. */
public class FilePlugin implements IPluginModule {

	private RongExtension extension;

	@Override
	public Drawable obtainDrawable(Context context) {
		return new ColorDrawable(Color.rgb(251, 188, 5));
	}

	@Override
	public String obtainTitle(Context context) {
		return "File";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		this.extension = extension;
		// The system content chooser is used and the file is sent with no upload, unlike the SDK's
		// plugin, which opens its own file browser.
		extension.startActivityForPluginResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*"), 24, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && extension != null) {
			FileMessage file = FileMessage.obtain(data.getData());
			if (file != null) {
				RongIM.getInstance().sendMessage(
						Message.obtain(extension.getTargetId(), extension.getConversationType(), file), null, null,
						null);
			}
		}
	}
}

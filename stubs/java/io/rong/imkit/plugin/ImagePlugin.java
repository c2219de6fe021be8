package io.rong.imkit.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import java.util.Collections;

import io.rong.imkit.RongExtension;
import io.rong.imkit.manager.SendImageManager;

/** Part of the IM cloud replacement (io.rong is not served): the "+" panel's picture entry; a picked picture is sent. */
public class ImagePlugin implements IPluginModule {

	private RongExtension extension;

	public ImagePlugin() {
	}

	@Override
	public Drawable obtainDrawable(Context context) {
		return new ColorDrawable(Color.rgb(66, 133, 244));
	}

	@Override
	public String obtainTitle(Context context) {
		return "Picture";
	}

	@Override
	public void onClick(Fragment currentFragment, RongExtension extension) {
		this.extension = extension;
		// This stub picks a single picture with the system picker and never sends it at full size.
		// RongCloud's IM kit opens its own picture selector, which allows several pictures and a
		// full-size choice.
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
		extension.startActivityForPluginResult(pick, 23, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null && extension != null) {
			SendImageManager.getInstance().sendImages(extension.getConversationType(), extension.getTargetId(),
					Collections.singletonList(data.getData()), false);
		}
	}
}

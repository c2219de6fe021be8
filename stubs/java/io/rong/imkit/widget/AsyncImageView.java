package io.rong.imkit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/** Part of the IM cloud replacement (io.rong is not served): an image view that loads a picture by address, with a default. */
public class AsyncImageView extends ImageView {

	public AsyncImageView(Context context) {
		super(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAvatar(String url, int defaultResId) {
		setImageResource(defaultResId);
		if (url != null && !url.isEmpty() && ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
					.showImageOnFail(defaultResId).showImageForEmptyUri(defaultResId).build();
			ImageLoader.getInstance().displayImage(url, this, options);
		}
	}
}

/*
 * Glide transformation that centre-crops an image to the requested size and then rounds its
 * corners with a fixed radius. The radius is also the cache identity, so equals, hashCode and the
 * disk cache key all agree on it.
 */
package org.lanvavo.college.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Glide 圆角变换, 半径以 dp 给出
 */
public class GlideRoundTransform extends BitmapTransformation {
	private static final String ID = "org.lanvavo.college.util.GlideRoundTransform";
	private final int radius;

	public GlideRoundTransform(Context context, int dp) {
		// The radius is fixed at construction as BaseUtil.dip2px of dp, so two instances with the
		// same converted value count as equal and share cache entries.
		this.radius = BaseUtil.dip2px(context, dp);
	}

	@Override
	protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		return TransformationUtils.roundedCorners(pool, TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight), radius);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof GlideRoundTransform && ((GlideRoundTransform) o).radius == radius;
	}

	@Override
	public int hashCode() {
		return (ID + radius).hashCode();
	}

	@Override
	public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
		messageDigest.update((ID + radius).getBytes(CHARSET));
	}
}

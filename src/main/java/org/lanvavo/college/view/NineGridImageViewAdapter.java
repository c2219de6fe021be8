/*
 * Subclasses supply how an item of type T is shown in an ImageView; generateImageView creates the
 * default center-cropped view and can be overridden.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.widget.ImageView;

/**
 * 图片的gridView适配器
 */
public abstract class NineGridImageViewAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);

    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }
}

/*
 * An ImageView that feeds every touch to a GestureDetector. A confirmed single tap goes to the
 * listener. A double tap toggles between the fitted image and a two-fold zoom around the tapped
 * point.
 */
package com.brirobex.photopicker.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可放大的图片: 双击在原大小和两倍之间切换 (以点的位置为中心), 单击交给 OnViewTapListener。
 */
public class PhotoView extends ImageView {
	private PhotoViewCallbacks.OnViewTapListener tapListener;
	private boolean zoomed;
	private final GestureDetector detector;

	public PhotoView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector see the rest of the gesture
				// and report taps.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (tapListener != null) {
					tapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoomed = !zoomed;
				if (zoomed) {
					// Starts from the matrix FIT_CENTER is drawing with, so the zoom is relative
					// to the fitted image. Scaling about the tap keeps that point still: a point
					// 50 px right of it moves to 100 px right.
					Matrix m = new Matrix(getImageMatrix());
					m.postScale(2f, 2f, e.getX(), e.getY());
					setScaleType(ScaleType.MATRIX);
					setImageMatrix(m);
				} else {
					// Going back to FIT_CENTER makes ImageView recompute its fitted matrix, which
					// drops the zoom.
					setScaleType(ScaleType.FIT_CENTER);
				}
				return true;
			}
		});
	}

	public void setOnViewTapListener(PhotoViewCallbacks.OnViewTapListener listener) {
		tapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}
}

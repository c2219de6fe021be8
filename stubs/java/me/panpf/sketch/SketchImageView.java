package me.panpf.sketch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Replacement for Sketch's image view: an ImageView (the code fills it through its image loader)
 * that, with zoom enabled, pinches between 1x and 4x.
 */
public class SketchImageView extends ImageView {
	private static final float MAX_ZOOM = 4f;
	private boolean zoomEnabled;
	private float zoom = 1f;
	private ScaleGestureDetector scaleDetector;

	public SketchImageView(Context context) {
		super(context);
	}

	public SketchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
		if (enabled && scaleDetector == null) {
			scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					zoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
					setScaleX(zoom);
					setScaleY(zoom);
					return true;
				}
			});
		}
		if (!enabled) {
			zoom = 1f;
			setScaleX(1f);
			setScaleY(1f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (zoomEnabled) {
			scaleDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
}

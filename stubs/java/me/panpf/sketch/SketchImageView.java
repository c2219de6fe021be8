package me.panpf.sketch;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Small working replacement for the Sketch image view (not served): an ImageView that shows the picture
 * at a file path or file:// URI (or what the code's image loader puts in it) and, with zoom enabled,
 * pinches between 1x and 4x.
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

	/** Decodes the picture at the path (or file:// URI) and shows it. */
	public boolean displayImage(String uri) {
		String path = uri.startsWith("file://") ? uri.substring(7) : uri;
		android.graphics.Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null) {
			setImageBitmap(bitmap);
		}
		return bitmap != null;
	}
}

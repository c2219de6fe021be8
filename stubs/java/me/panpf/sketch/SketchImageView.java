package me.panpf.sketch;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Small working replacement for the Sketch image view (not served): an ImageView that shows the picture
 * at a file path or file:// URI; zooming is only recorded (no gesture handling here).
 */
public class SketchImageView extends ImageView {

	private boolean zoomEnabled;

	public SketchImageView(Context context) {
		super(context);
	}

	public SketchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setZoomEnabled(boolean enabled) {
		zoomEnabled = enabled;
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

package com.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Stand-in for the QR scanner's camera manager (a device). The camera opens on the preview's surface;
 * no code is ever in front of it, so its frames hold nothing to decode.
 */
public class CameraManager {
	private static CameraManager cameraManager;
	private final Context context;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
	}

	public void startPreview() {
	}

	public void stopPreview() {
	}

	public void closeDriver() {
	}

	/** The square scanning frame, centred on the screen, 3/5 of its width. */
	public Rect getFramingRect() {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		int side = width * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}
}

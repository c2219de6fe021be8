package com.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;

import java.util.Vector;

/**
 * Stand-in for the QR scanner's live decode handler. It decodes camera preview frames; no code is
 * ever in front of the camera here (see com.zxing.camera.CameraManager), so it decodes nothing.
 */
public class CaptureActivityHandler extends Handler {
	public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
	}

	public void quitSynchronously() {
		removeCallbacksAndMessages(null);
	}
}

/*
 * Launches the camera on first creation only and finishes as soon as the result returns. The
 * target file's path is saved across re-creation, so the result can still be checked if the system
 * destroys the activity while the camera is open.
 */
package org.lanvavo.college.rongIM.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;

/**
 * Takes one picture with the device's camera app into a file of the app's cache and hands that
 * file back (file URI as the result's data) to the chat, which sends it as an image message.
 */
public class TakingPicturesActivity extends Activity {
	private static final int REQUEST_CAPTURE = 1;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored state means the camera was already started. It returns without launching a
		// second capture and only recovers the file to check in onActivityResult.
		if (savedInstanceState != null && savedInstanceState.getString("photo") != null) {
			photo = new File(savedInstanceState.getString("photo"));
			return;
		}
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used then. The time-stamped name stops one shot from overwriting another.
		photo = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
		Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
		startActivityForResult(capture, REQUEST_CAPTURE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("photo", photo.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The file must exist as well as the result being OK, so a capture that wrote nothing is
		// reported as cancelled; the activity finishes either way.
		if (resultCode == RESULT_OK && photo.exists()) {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}

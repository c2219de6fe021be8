/*
 * Serves an 8×8 PNG from the Backend at a large avatar path and opens ShowLargePicActivity on its
 * URL. The test waits until the save button shows, clicks it, and checks the toast that names the
 * saved path and that the saved file is not empty. idleUntil alternates 20 ms of main-looper time
 * with 20 ms of sleep for at most 250 rounds, about 5 s of each.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.ShowLargePicActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.Backend;
import xtom.frame.util.FileUtil;

/** A large picture, as the member lists open it: once it has loaded it can be saved, into the app's save folder. */
@RunWith(RobolectricTestRunner.class)
public class ShowLargePicTest {
	private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int t = 0; t < 250 && !done.getAsBoolean(); t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	@Test
	public void aLoadedPictureIsSaved() throws Exception {
		Backend.start();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real compressed PNG, so the picture decodes; quality 100 has no effect on PNG.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		// The served path must match the path in the imagelist URL below.
		Backend.on("/avatar/large/761.png", r -> png.toByteArray());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowLargePicActivity.class)
				.putStringArrayListExtra("imagelist", new ArrayList<>(Arrays.asList("http://api.example/avatar/large/761.png")))
				.putExtra("position", 0);
		ShowLargePicActivity activity = Robolectric.buildActivity(ShowLargePicActivity.class, intent).setup().get();
		View save = activity.findViewById(R.id.save_btn);
		// The save button shows only after the picture has loaded.
		idleUntil(() -> save.getVisibility() == View.VISIBLE);
		save.performClick();
		// The expected file is getSaveDir with the URL's last segment, 761.png, appended directly.
		File saved = new File(FileUtil.getSaveDir(activity) + "761.png");
		idleUntil(() -> ShadowToast.showedToast("图片已保存至如下路径: " + saved.getPath()));
		assertTrue(ShadowToast.showedToast("图片已保存至如下路径: " + saved.getPath()));
		assertTrue(saved.length() > 0);
	}
}

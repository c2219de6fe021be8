/*
 * Checks how a share from another app is resolved and handled, with automatic login on. An
 * ACTION_SEND for a PDF stream resolves within this package to FileDealActivity, which starts
 * FileDdDealActivity with the file's path. A text/plain share of an empty file starts nothing.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.activity.FileDdDealActivity;
import org.lanvavo.college.activity.FileDealActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import xtom.frame.util.Prefs;

/** A file another app shares reaches the app (its manifest takes the share) and goes on to the screen that saves or sends it. */
@RunWith(RobolectricTestRunner.class)
public class SharedFileTest {
	@Test
	public void aSharedFileIsTakenAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Both tests build FileDealActivity with automaticlogin set to "on".
		Prefs.putString(app, "automaticlogin", "on");
		File file = new File(Environment.getExternalStorageDirectory(), "plan.pdf");
		new FileOutputStream(file).close();
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
				.setPackage(app.getPackageName());
		// Resolving through the package manager tests the manifest's intent filter and not just
		// the class; setPackage keeps the resolution within this app.
		ResolveInfo taker = app.getPackageManager().resolveActivity(send, 0);
		assertEquals(FileDealActivity.class.getName(), taker.activityInfo.name);

		// setClassName puts the resolved activity into the same intent, so the screen sees the
		// type and stream that were resolved.
		FileDealActivity deal = Robolectric.buildActivity(FileDealActivity.class, send.setClassName(app, taker.activityInfo.name)).setup().get();
		Intent next = shadowOf(deal).getNextStartedActivity();
		assertEquals(FileDdDealActivity.class.getName(), next.getComponent().getClassName());
		// The stream's file URI arrives at the next screen as a plain path.
		assertEquals(file.getPath(), next.getStringExtra("file_path"));
	}

	@Test
	public void aSharedTextFileWithoutTextOpensNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.putString(app, "automaticlogin", "on");
		File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		// The file is left empty, so this text share carries no text.
		new FileOutputStream(file).close();
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
				.setClassName(app, FileDealActivity.class.getName());
		FileDealActivity deal = Robolectric.buildActivity(FileDealActivity.class, send).setup().get();
		// A null next activity means nothing was started for this share.
		assertNull(shadowOf(deal).getNextStartedActivity());
	}
}

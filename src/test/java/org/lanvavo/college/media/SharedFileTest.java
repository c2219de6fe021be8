/*
 * Robolectric tests hand FileDealActivity intents from outside the app: a PDF shared with
 * ACTION_SEND, resolved through the package manager from the manifest; a text/plain share carrying
 * only a stream; and an ACTION_VIEW of a content URI served by the nested Documents provider. Each
 * test sets the automaticlogin preference to "on" before building the screen. The outcome is read
 * from the next started activity, the shown toast and whether the screen is finishing.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.activity.FileDdDealActivity;
import org.lanvavo.college.activity.FileDealActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import xtom.frame.util.Prefs;

/**
 * A file another app shares reaches the app (its manifest takes the share) and goes on to the screen that saves or sends it;
 * one it cannot find a path for is told.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedFileTest {
	@Test
	public void aSharedFileIsTakenAndHandedOn() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.putString(app, "automaticlogin", "on");
		File file = new File(Environment.getExternalStorageDirectory(), "plan.pdf");
		// Creates an empty file so a file with that path exists when the screen looks it up.
		new FileOutputStream(file).close();
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
				.setPackage(app.getPackageName());
		ResolveInfo taker = app.getPackageManager().resolveActivity(send, 0);
		assertEquals(FileDealActivity.class.getName(), taker.activityInfo.name);

		// The same intent, now aimed at the resolved class, so the screen sees the stream extra
		// just as the share sent it.
		FileDealActivity deal = Robolectric.buildActivity(FileDealActivity.class, send.setClassName(app, taker.activityInfo.name)).setup().get();
		Intent next = shadowOf(deal).getNextStartedActivity();
		assertEquals(FileDdDealActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(file.getPath(), next.getStringExtra("file_path"));
	}

	@Test
	public void aSharedTextFileWithoutTextOpensNothing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.putString(app, "automaticlogin", "on");
		File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		new FileOutputStream(file).close();
		// text/plain with only EXTRA_STREAM and no EXTRA_TEXT: the screen must start nothing.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
				.setClassName(app, FileDealActivity.class.getName());
		FileDealActivity deal = Robolectric.buildActivity(FileDealActivity.class, send).setup().get();
		assertNull(shadowOf(deal).getNextStartedActivity());
	}

	@Test
	public void aFileOpenedFromAProviderWithoutAPathIsToldAndTheScreenCloses() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Prefs.putString(app, "automaticlogin", "on");
		// Registers Documents under the authority used in the URI below, so resolving it reaches
		// that provider.
		Robolectric.setupContentProvider(Documents.class, "com.example.documents");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://com.example.documents/document/7"), "application/pdf")
				.setClassName(app, FileDealActivity.class.getName());
		FileDealActivity deal = Robolectric.buildActivity(FileDealActivity.class, view).setup().get();
		assertNull(shadowOf(deal).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast("文件读取错误，请退出重试!"));
		assertTrue(deal.isFinishing());
	}

	/** A documents provider as phones have them now: a file's name and size, and no column with a local path. */
	public static class Documents extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Only the display name and size columns, with size 0, so no column gives a local
			// path.
			MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			// The same single row is returned for every URI, projection and selection.
			c.addRow(new Object[] {"plan.pdf", 0});
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports the PDF type, matching the type set on the view intent.
			return "application/pdf";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}

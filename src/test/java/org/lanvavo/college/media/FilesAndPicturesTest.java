/*
 * Exercises the file manager picker and the picture preview. setUp grants storage permissions and
 * sets the dd_file_guide pref before any picker opens. userFile writes files straight into user
 * 7's file folder, and the tests register them with the FileIndexer singleton. openPicker starts
 * DdFileManagerActivity for user 7 on its local tab, and clickRow taps a row in whichever fragment
 * is visible. Results are read from the activity's result intent, the RecentFileStore and the
 * toasts shown.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.brirobex.filemanager.DdFileInfo;
import com.brirobex.filemanager.FileIndexer;
import com.brirobex.filemanager.FileRecord;
import com.brirobex.filemanager.FileUtils2;
import com.brirobex.filemanager.R;
import com.brirobex.filemanager.activity.DdFileManagerActivity;
import com.brirobex.filemanager.data.RecentFileStore;
import com.brirobex.photopicker.activity.PicturePreviewActivity;
import com.brirobex.photopicker.activity.PictureSelActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import xtom.frame.util.Prefs;

/** The file picker (local and recent files, limits) and the picture preview's select and send. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilesAndPicturesTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		Prefs.put(app, "dd_file_guide", true);
	}

	/**
	 * Always writes under user "7", the id that openPicker and the FileIndexer calls also use. The
	 * content is that many zero bytes, so the file's size equals bytes.
	 */
	private File userFile(String name, int bytes) throws Exception {
		File f = new File(FileUtils2.getUserFileDir(app, "7"), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[bytes]);
		out.close();
		return f;
	}

	private DdFileManagerActivity openPicker(int maxNum) {
		// maxfilesize is 20 MiB (20 × 1024 × 1024 = 20971520 bytes), far above the test files, so
		// only the count limit can refuse a pick.
		Intent intent = new Intent(app, DdFileManagerActivity.class).putExtra("myid", "7").putExtra("maxfilenum", maxNum)
				.putExtra("maxfilesize", 20L * 1024 * 1024);
		DdFileManagerActivity activity = Robolectric.buildActivity(DdFileManagerActivity.class, intent).setup().get();
		// Switches to the local tab and drains the main looper, so the tab's fragment is attached
		// and visible before clickRow looks for it.
		activity.findViewById(R.id.files_local).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void clickRow(Activity activity, int row) {
		ListView list = null;
		// Keeps the list of the last visible fragment. If no fragment is visible, list stays null
		// and the click below throws.
		for (android.support.v4.app.Fragment f : ((DdFileManagerActivity) activity).getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				list = (ListView) f.getView().findViewById(R.id.listview);
			}
		}
		// Gets the row's view from the adapter, so the click goes through the list's item listener
		// with both position and id set to row.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	@Test
	public void pickedLocalFileIsReturnedAndRemembered() throws Exception {
		File a = userFile("plan.pdf", 3000);
		FileIndexer.getInstance(app).addFiles(new ArrayList<String>(Arrays.asList(a.getAbsolutePath())), "7");
		DdFileManagerActivity activity = openPicker(2);
		clickRow(activity, 0);
		// The send label shows selected/allowed, here 1 of the 2 that openPicker(2) allows.
		assertEquals("发送(1/2)", ((android.widget.Button) activity.findViewById(R.id.send_btn)).getText().toString());
		activity.findViewById(R.id.send_btn).performClick();

		Intent result = shadowOf(activity).getResultIntent();
		ArrayList<DdFileInfo> files = result.getParcelableArrayListExtra("sendSelectedFiles");
		assertEquals(a.getAbsolutePath(), files.get(0).getFilePath());
		assertEquals(3000, files.get(0).getFileSize());
		// Sending also adds the file to user 7's recent list, which stores it by name (plan.pdf)
		// rather than by absolute path.
		List<FileRecord> recent = RecentFileStore.getInstance(app, "7").getRecords("7");
		assertEquals("plan.pdf", recent.get(0).getPath());
	}

	@Test
	public void pickerRefusesMoreFilesThanAllowed() throws Exception {
		File a = userFile("a.txt", 10);
		File b = userFile("b.txt", 10);
		FileIndexer.getInstance(app).addFiles(new ArrayList<String>(Arrays.asList(a.getPath(), b.getPath())), "7");
		DdFileManagerActivity activity = openPicker(1);
		clickRow(activity, 0);
		// The second tap exceeds maxfilenum 1: it is refused with a toast and the selected count
		// stays at 1.
		clickRow(activity, 1);
		assertTrue(ShadowToast.showedToast("只能选择1个文件"));
		assertEquals(1, activity.getSeledNum());
	}

	@Test
	public void savingASharedFileCopiesItIntoTheUsersFiles() throws Exception {
		File outside = new File(app.getCacheDir(), "shared.doc");
		new FileOutputStream(outside).close();
		// An existing shared.doc in the user's folder makes the copy take the next name,
		// shared(1).doc.
		userFile("shared.doc", 1);
		FileIndexer.getInstance(app).addFile(outside.getPath(), "7", false);
		// The index fills after addFile returns, so this polls up to 50 × 20 ms, about 1 s, until
		// the copy is listed.
		for (int i = 0; i < 50 && FileIndexer.getInstance(app).getFiles("7").isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals("shared(1).doc", FileIndexer.getInstance(app).getFiles("7").get(0).getName());
	}

	@Test
	public void previewSendsTheSelectedPictureUpToTheLimit() {
		// The preview reads its pictures and its selection from PictureSelActivity's static
		// holders, so both are set fresh here. With index 1 the preview opens on b.jpg.
		PictureSelActivity.PicItemHolder.itemList = new ArrayList<PictureSelActivity.PicItem>();
		for (String p : new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}) {
			PictureSelActivity.PicItem item = new PictureSelActivity.PicItem();
			item.path = p;
			PictureSelActivity.PicItemHolder.itemList.add(item);
		}
		PictureSelActivity.SelItemHolder.itemList = new ArrayList<String>();
		Intent intent = new Intent(app, PicturePreviewActivity.class).putExtra("maxselnum", 1).putExtra("index", 1);
		ActivityController<PicturePreviewActivity> c = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup();
		PicturePreviewActivity activity = c.get();
		// Send stays disabled until a picture is selected.
		assertFalse(activity.findViewById(org.lanvavo.college.R.id.send).isEnabled());
		activity.findViewById(org.lanvavo.college.R.id.select_check).performClick();
		assertTrue(activity.findViewById(org.lanvavo.college.R.id.send).isEnabled());
		activity.findViewById(org.lanvavo.college.R.id.send).performClick();

		// The selection comes back as file URIs built from the holder paths, under
		// EXTRA_RETURN_RESULT.
		assertEquals(PicturePreviewActivity.RESULT_SEND, shadowOf(activity).getResultCode());
		ArrayList<Uri> uris = shadowOf(activity).getResultIntent().getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
		assertEquals(Arrays.asList(Uri.parse("file:///sdcard/b.jpg")), uris);
	}
}

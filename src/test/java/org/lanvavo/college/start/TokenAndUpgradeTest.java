/*
 * Covers renewing the token through DingdingApplication.getMyToken and the UpGrade download. The
 * token tests set TokenManager's requesting flag first. getMyToken then signs in again with the
 * username and password kept in Prefs, and must clear the flag and tell registered listeners
 * whether or not sign-in works. The upgrade test serves a package through StartActions.packages,
 * then follows UpGrade's two dialogs and checks the saved file and the Prefs it records.
 */
package org.lanvavo.college.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.UpGrade;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;
import backend.StartActions;
import xtom.frame.TokenListener;
import xtom.frame.TokenManager;
import xtom.frame.util.Prefs;

/** Token refresh through the application, and the upgrade check's download through xtom.frame.download. */
@RunWith(RobolectricTestRunner.class)
public class TokenAndUpgradeTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	/**
	 * Up to 200 rounds of a 25 ms sleep and 25 ms of looper time, returning without failure on
	 * timeout.
	 */
	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
		}
	}

	@Test
	public void expiredTokenIsRenewedWithTheSavedPasswordAndWaitingPagesAreTold() throws Exception {
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", "901");
		u.put("username", "13900000901");
		u.put("mobile", "13900000901");
		u.put("password", "pw901");
		u.put("token", "old-token");
		// The Prefs below hold the same username and password, so signing in again succeeds
		// against this record.
		AccountActions.users().put("901", u);
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "901").put("username", "13900000901").put("token", "old-token")));
		Prefs.putString(app, "username", "13900000901");
		Prefs.putString(app, "password", "pw901");
		boolean[] told = {false};
		TokenListener listener = () -> told[0] = true;
		TokenManager.getInstance().addListener(listener);
		// The flag marks a renewal as already running. getMyToken must end it and tell the
		// listener.
		TokenManager.getInstance().setRequesting(true);

		app.getMyToken("", "");
		waitFor(() -> told[0]);

		// The listener is removed before the asserts, so a failing assert can't leave it
		// registered with the shared TokenManager.
		TokenManager.getInstance().removeListener(listener);
		assertTrue(told[0]);
		assertNotEquals("old-token", app.getCurrentUser().getToken());
		// u is read after the renewal, so this passes only if the server wrote the new token into
		// the same record the test put in.
		assertEquals(u.get("token"), app.getCurrentUser().getToken());
		assertFalse(TokenManager.getInstance().isRequesting());
	}

	@Test
	public void wrongPasswordKeepsTheOldTokenAndEndsTheRequest() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// No server user is called "nobody", so signing in fails. The flag must still end and the
		// old token stay.
		app.setUser(new User(new JSONObject().put("id", "902").put("username", "nobody").put("token", "t902")));
		Prefs.putString(app, "username", "nobody");
		Prefs.putString(app, "password", "wrong");
		TokenManager.getInstance().setRequesting(true);
		app.getMyToken("", "");
		waitFor(() -> !TokenManager.getInstance().isRequesting());
		assertFalse(TokenManager.getInstance().isRequesting());
		assertEquals("t902", app.getCurrentUser().getToken());
	}

	@Test
	public void upgradeDownloadsThePackageAndOffersToInstallIt() throws Exception {
		byte[] apk = "package 2.0".getBytes(StandardCharsets.UTF_8);
		// The file parameter of the download URL below names this entry, so the download returns
		// these exact bytes.
		StartActions.packages().put("college.apk", apk);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		new UpGrade(activity).alert2(null, "新功能", "1M", "http://app.example/download?file=college.apk", "2.0");
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// The positive button starts the download. The wait ends when a newer dialog replaces the
		// offer.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != offer);

		// The version and the saved file's path are kept in Prefs, and the file must hold the
		// served bytes unchanged.
		assertEquals("2.0", Prefs.getString(activity, "loadversion"));
		File saved = new File(Prefs.getString(activity, "loadnewversionpath"));
		assertTrue(saved.exists());
		assertEquals("package 2.0", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		// The second dialog is the install offer and must have a positive button.
		AlertDialog downloaded = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(downloaded.getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(String.valueOf(shadowOf(downloaded).getMessage()).endsWith("安装包大小: 1M")); // the size offered, still told
	}
}

/*
 * Checks the QR code screens against the Backend server started in the test process. The first
 * test signs a user in and loads init settings from get_init, with the website URL overridden. It
 * then decodes the bitmap MyErweimaActivity shows with ZXing and compares the text. The second
 * test opens LoginQRActivity for two codes, one as scanned and one as coming from a server
 * command. It answers the page's H5 confirm call with one button each and reads the resulting
 * login status from Backend.state.
 */
package org.lanvavo.college.media;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.MyErweimaActivity;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.Scanner;

import backend.Backend;

/** My QR code: the picture shown reads back as the site's address with the user's code. QR sign-in: confirmed or cancelled on the server. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
	@Test
	public void myQrCodeReadsAsTheSiteWithMyUserCode() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		// QN751 is the usercode the decoded URL must carry.
		app.setUser(new User(new JSONObject().put("id", "751").put("username", "13900000751").put("token", "t751").put("usercode", "QN751")));
		Backend.start();
		// With \A as the delimiter, next() returns the whole response body at once.
		try (Scanner in = new Scanner(new URL("http://app.example/web/webservice/system.php?action=get_init").openStream(), "UTF-8")) {
			JSONObject init = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("infor");
			// Sets sys_website_url, so the expected text does not depend on what the server
			// returned for it.
			app.setSysInitInfo(new SysInitInfo(init.put("sys_website_url", "http://www.app.example/")));
		}
		MyErweimaActivity activity = Robolectric.buildActivity(MyErweimaActivity.class).setup().get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		// getPixels fills ARGB ints row by row. RGBLuminanceSource turns them into luminance, and
		// HybridBinarizer turns that into black and white for the QR reader.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals("http://www.app.example/?usercode=QN751", new QRCodeReader().decode(image).getText());
	}

	/** A code scanned (its scan recorded, then the page shown) and confirmed signs the other device in; one the server's login_qrcode command opens is cancelled. */
	@Test
	@SuppressWarnings("unchecked")
	public void aQrSignInIsConfirmedOrCancelledOnTheServer() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "752").put("username", "13900000752").put("token", "t752")));
		Backend.start();
		((java.util.Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new java.util.concurrent.ConcurrentHashMap<>())).put("t752", "752");
		// Each row holds the qrcode, the button text sent to h5ConfirmLogin, the status expected
		// afterwards, and whether the page comes from a scan or a command (from_cmd).
		String[][] asked = {{"QR-PC-1", "确认登录", "confirmed", "scanned"}, {"QR-PC-2", "取消", "cancelled", "command"}};
		for (String[] a : asked) {
			android.content.Intent command = new android.content.Intent(app, org.lanvavo.college.activity.LoginQRActivity.class).putExtra("qrcode", a[0])
					.putExtra("type", "1").putExtra("from_cmd", "command".equals(a[3])).putExtra("weburl", "http://h5.campus.example/author/loginconfirm.html");
			org.lanvavo.college.activity.LoginQRActivity page = Robolectric.buildActivity(org.lanvavo.college.activity.LoginQRActivity.class, command).setup().get();
			android.view.View shown = page.findViewById(R.id.container_layout);
			for (int t = 0; t < 200 && shown.getVisibility() != android.view.View.VISIBLE; t++) { // the scan's answer shows the page
				Thread.sleep(20);
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			}
			// The recorded scan is checked only for the scanned row, before any answer is given.
			if ("scanned".equals(a[3])) {
				assertEquals("scanned", ((java.util.Map<String, JSONObject>) Backend.state.get("media.qrlogins")).get(a[0]).getString("status"));
			}
			page.otherMothdForH5("h5ConfirmLogin", new JSONObject().put("whichBtn", a[1]));
			// The page finishes after the server takes the confirm or the cancel; 200 × 20 ms caps
			// the wait at about 4 s.
			for (int t = 0; t < 200 && !page.isFinishing(); t++) {
				Thread.sleep(20);
				org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			}
			JSONObject login = ((java.util.Map<String, JSONObject>) Backend.state.get("media.qrlogins")).get(a[0]);
			// Status and uid are joined so one assertion checks both, e.g. "confirmed by 752" for
			// QR-PC-1.
			assertEquals(a[2] + " by 752", login.getString("status") + " by " + login.getString("uid"));
		}
		// Checked once after both rows; only the confirmed row's login can show this toast.
		org.junit.Assert.assertTrue(org.robolectric.shadows.ShadowToast.showedToast("已在电脑上登录"));
	}
}

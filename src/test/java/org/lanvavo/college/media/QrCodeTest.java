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

/** My QR code: the picture shown reads back as the site's address with the user's code. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
	@Test
	public void myQrCodeReadsAsTheSiteWithMyUserCode() throws Exception {
		DingdingApplication app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(new JSONObject().put("id", "751").put("username", "13900000751").put("token", "t751").put("usercode", "QN751")));
		Backend.start();
		try (Scanner in = new Scanner(new URL("http://app.example/web/webservice/system.php?action=get_init").openStream(), "UTF-8")) {
			JSONObject init = new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("infor");
			app.setSysInitInfo(new SysInitInfo(init.put("sys_website_url", "http://www.app.example/")));
		}
		MyErweimaActivity activity = Robolectric.buildActivity(MyErweimaActivity.class).setup().get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_qr_image)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
		assertEquals("http://www.app.example/?usercode=QN751", new QRCodeReader().decode(image).getText());
	}
}

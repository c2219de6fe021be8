/*
 * Takes a photo on the check-in camera screen and checks the picture it hands back. The screen is
 * opened with a name extra, the shutter is pressed, and the test waits until the stamp field shows
 * that name. Confirming then finishes the activity with a file path in its result. The saved file
 * must be non-empty, and its decoded height must equal the shooting layout's height.
 */
package org.lanvavo.college.approve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CustomActivity;
import org.lanvavo.college.entity.User;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The check-in's camera: the shot is stamped with the time, date and name, and handed back as one picture. */
@RunWith(RobolectricTestRunner.class)
public class CustomCameraTest {

	@Test
	public void shotIsStampedAndHandedBack() throws Exception {
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "891").put("nickname", "user891").put("token", "t891")));
		// setup() runs create, start, resume and visible, so the views are measured and have a
		// height for the final comparison.
		Activity a = Robolectric.buildActivity(CustomActivity.class, new Intent().putExtra("nickName", "Li Lei")).setup().get();
		a.findViewById(R.id.takephoto).performClick();
		// The name is filled in only after the shot is handled, which may happen in a posted task,
		// so the test polls until the field has text.
		OkrTest.waitFor(() -> ((TextView) a.findViewById(R.id.qd_name2)).length() > 0);
		assertEquals("Li Lei", ((TextView) a.findViewById(R.id.qd_name2)).getText().toString());

		a.findViewById(R.id.okb).performClick();
		assertTrue(a.isFinishing());
		// The result carries the picture as a file path string; a length of 0 would mean nothing
		// was written to it.
		File picture = new File(shadowOf(a).getResultIntent().getStringExtra("picPath"));
		assertTrue(picture.length() > 0);
		// the picture is the framed area, stamp and all
		assertEquals(a.findViewById(R.id.shootlayout).getHeight(), BitmapFactory.decodeFile(picture.getPath()).getHeight());
	}
}

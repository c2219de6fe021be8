/*
 * Answers every Camera.takePicture in tests by firing the shutter callback, then painting one
 * colour over a bitmap of the camera's set picture size and handing it as JPEG bytes to the jpeg
 * callback. The raw callback is never called.
 */
package driver;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the phone's camera (a device): a picture taken is a JPEG of what is in front of it, one colour, of the
 * picture size set (Robolectric's camera hands over no bytes).
 */
@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	@Implementation
	@Override
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (shutter != null) {
			shutter.onShutter();
		}
		// The size is read from the real Camera's current parameters, so a picture size the app
		// set first decides the image: 640x480 gives a 640x480 JPEG.
		Camera.Size size = ((Camera) ReflectionHelpers.getField(this, "realCamera")).getParameters().getPictureSize();
		Bitmap b = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.rgb(240, 235, 220));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		if (jpeg != null) {
			// The same real Camera object is passed as the callback's camera argument.
			jpeg.onPictureTaken(out.toByteArray(), (Camera) ReflectionHelpers.getField(this, "realCamera"));
		}
	}
}

/*
 * Reads the image message passed in the intent and shows its picture large. It prefers the copy on
 * the device and falls back to loading the remote address.
 */
package org.lanvavo.college.rongIM.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import org.lanvavo.college.R;

/**
 * Shows the picture of an image message ("message") large; a tap closes it.
 */
public class PicturePagerMyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_pager_my);
		Message message = getIntent().getParcelableExtra("message");
		// The caller must pass a message whose content is an ImageMessage; any other content
		// throws ClassCastException here.
		ImageMessage image = (ImageMessage) message.getContent();
		ImageView view = (ImageView) findViewById(R.id.image);
		Uri local = image.getLocalUri();
		// Only a file: URI is decoded from its path; a local URI with another scheme, such as
		// content:, falls through to the remote branch. If neither applies, the view stays empty
		// but still closes on tap.
		if (local != null && "file".equals(local.getScheme())) {
			view.setImageBitmap(BitmapFactory.decodeFile(local.getPath()));
		} else if (image.getRemoteUri() != null) {
			ImageLoader.getInstance().displayImage(image.getRemoteUri().toString(), view);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

/*
 * Shows a dialog-styled screen with the text from the "message" extra and a single acknowledge
 * button that closes it. Closing goes through the overridden finish, so the screen leaves with the
 * bottom_out animation.
 */
package org.lanvavo.college.attendance;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.college.R;

public class AttErrorDialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_ok_title);	
		
		String message = getIntent().getStringExtra("message");
		
		TextView msgView  = (TextView) findViewById(R.id.msg);
		// Text size is set here in code, so it replaces any size the layout gives for msg.
		msgView.setTextSize(16);
		msgView.setText(message);
		
		TextView okView = (TextView) findViewById(R.id.ok);
		okView.setText("好的，我知道了");
		
		okView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
		
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void finish() {
		super.finish();
		// R.anim.none is the enter animation for the screen underneath.
		this.overridePendingTransition(R.anim.none,
				R.anim.bottom_out);
	}
}

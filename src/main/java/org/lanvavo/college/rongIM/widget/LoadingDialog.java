/*
 * Builds its content in code, a spinner and then a text label in one row, without a layout file.
 */
package org.lanvavo.college.rongIM.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The "connecting" dialog the chat screen shows while it connects to the IM server.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// The back key can dismiss it, so the chat screen cannot assume it stays up until the
		// connection finishes.
		setCancelable(true);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		// These paddings are raw pixels, not dp, so the spacing looks smaller on denser screens.
		layout.setPadding(40, 40, 40, 40);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在连接…");
		text.setPadding(30, 0, 0, 0);
		layout.addView(text);
		setContentView(layout);
	}
}

/*
 * Shows a service agreement page in a WebView under a fixed title, with the left title button
 * switched to a close icon. That button and the back key both finish the screen with a
 * slide-to-bottom exit, and the right title button is hidden.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;

public class DeclareActivity extends BaseActivity {

	private Button right;
	private ImageButton left;
	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pauseservice);
		super.onCreate(savedInstanceState);
		// The icon is changed after super.onCreate because left is only assigned in findView.
		left.setImageResource(R.drawable.close_window);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		// The exit animation is set right after finish so the screen leaves by sliding to the
		// bottom. Returning true marks the key as handled.
		overridePendingTransition(R.anim.none, R.anim.bottom_out);
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		webView = (WebView) findViewById(R.id.webview);
		webView.loadUrl("http://www.app.example/college/agreement.html");
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("盯盯大学服务协议");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This goes through onKeyBack so the close button and the back key share the same
				// exit animation.
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest reqid) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest reqid) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

}

/*
 * Shows a web page in a WebView under a fixed title, with a back button that closes the screen and
 * the right title button hidden. The page address is the system web root from getSysInitInfo plus
 * a fixed relative path, and loading starts as soon as the views are looked up.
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

public class MijiActivity extends BaseActivity {

	private ImageButton left;
	private Button right;
	private TextView title;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pauseservice);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected boolean onKeyBack() {
		// The hardware back key closes the screen directly, the same as the title-bar back button.
		finish();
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
		// The relative part has no leading slash, so the web root must end with a separator for
		// the joined string to be a valid address.
		webView.loadUrl(getSysInitInfo().getSys_web_root() + "web/weblinks/webview/cheats.html");
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("盯盯秘籍");
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

}

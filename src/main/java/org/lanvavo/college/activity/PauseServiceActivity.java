/*
 * Shows a paused-service notice in a WebView that loads notice.html under the system web root. It
 * titles the page with the announcement text and hides the right title button. The left title
 * button and the back key both finish the page, and no server callbacks do any work.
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

//暂停服务通知
public class PauseServiceActivity extends BaseActivity {
	private TextView title;
	private ImageButton left;
	private Button right;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views exist if the base class looks them
		// up during its own onCreate.
		setContentView(R.layout.activity_pauseservice);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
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

		// The root and the relative path are joined with no separator, so the root must end with a
		// slash for the URL to resolve.
		String sys_web_root = getSysInitInfo().getSys_web_root();
		webView.loadUrl(sys_web_root + "web/weblinks/webview/notice.html");
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("公告");
		
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		right.setVisibility(View.GONE);

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

}

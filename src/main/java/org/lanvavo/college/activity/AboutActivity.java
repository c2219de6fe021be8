/*
 * Shows static information only: the version name is read from the package and the service phone
 * from the system init info. No request is made, so the server callbacks are left empty.
 */
package org.lanvavo.college.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;

/**
 * 关于: the app's name, its version and the service phone that the system settings name.
 */
public class AboutActivity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private TextView version;
	private TextView phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		// The back button and title are the shared title-bar views these screens all look up by
		// the same ids.
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		version = (TextView) findViewById(R.id.about_version);
		phone = (TextView) findViewById(R.id.about_phone);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("关于");
		// If the package can't be found, the version line is left blank instead of failing the
		// screen.
		try {
			version.setText("版本 " + AppInfoUtil.getVersionName(mappContext));
		} catch (PackageManager.NameNotFoundException e) {
			version.setText("");
		}
		// The phone comes from the init info held by the base class; this screen never fetches it.
		phone.setText("客服电话：" + getSysInitInfo().getSys_service_phone());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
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

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}

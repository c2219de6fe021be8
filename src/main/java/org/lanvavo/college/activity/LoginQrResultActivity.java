/*
 * Shows a QR login confirmation layout for the code and type taken from the intent extras. The
 * login button sends a request only when both values are non-empty, and shows an invalid-code
 * toast otherwise. When request 273 succeeds, a success toast is shown and the screen closes. No
 * other server result has any effect.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class LoginQrResultActivity extends BaseActivity {

	private String loginCode;// 二维码字符串

	private String type;// 类型

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qr_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
	}

	@Override
	protected void getExras() {
		loginCode = mIntent.getStringExtra("qrcode");
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult aresult) {
		switch (request.getId()) {
		case 273:
			ToastUtils
					.showLongToast(this, getResources()
							.getString(R.string.login_qr_success));
			finish();
			break;

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult aresult) {
	}

	/**
	 * 关闭当前Activity
	 * @param view
	 */
	public void closeActivity(View view) {
		finish();
	}

	/**
	 * 点击登录按钮响应的方法
	 * @param view
	 */
	public void loginBtnClick(View view) {
		// Both extras must be present; a null or empty value for either one blocks the request.
		if (!isNull(loginCode) && !isNull(type)) {
			getQrLogin(loginCode, type);
		} else {
			ToastUtils.showLongToast(this,
					getResources().getString(R.string.login_qr_invalid));
		}
	}

}

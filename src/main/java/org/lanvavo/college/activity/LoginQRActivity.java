/*
 * Runs the scanned QR login flow. Unless started with from_cmd, onCreate sends a scan request (id
 * 273) with the code and type and hides the page until the answer arrives. Buttons on the web page
 * then send a confirm or cancel request (id 379), or restart scanning. Server failures go to the
 * page's "loginShowError" handler, and they are held until the page finishes loading if it has
 * not. Every exit goes through finishall, which closes all LoginQRActivity instances at once.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class LoginQRActivity extends CommonWebActivity {

	private String qrcode;

	private String type;

	private boolean from_cmd;
	
	/**
	 * Failure message kept while isFinish() is false; onWebPageFinished passes it to the page, and
	 * null means nothing is pending.
	 */
	private String wait_loginShowError = null;

	/**
	 * Posted on title with a 1000 ms delay after a failed scan of type "2", and removed in
	 * onDestroy so it cannot run on a destroyed screen.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			finishall();
		}
	};

	@Override
	protected void getExras() {
		super.getExras();
		qrcode = getIntent().getStringExtra("qrcode");
		type = getIntent().getStringExtra("type");
		// A missing from_cmd extra reads as false, which makes onCreate send the scan request.
		from_cmd = getIntent().getBooleanExtra("from_cmd", false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the later getIntent calls read the new extras; the fields are refreshed
		// here, but no new scan request is sent.
		setIntent(intent);
		qrcode = getIntent().getStringExtra("qrcode");
		type = getIntent().getStringExtra("type");
		from_cmd = getIntent().getBooleanExtra("from_cmd", false);
		log_w("LoginQRActivity   onNewIntent");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With from_cmd false the page stays invisible until the 273 callback, success or non-"2"
		// failure, makes container and title visible.
		if (!from_cmd) {
			Scan_qrcode();
			container.setVisibility(View.INVISIBLE);
			title.setVisibility(View.INVISIBLE);
		}
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishall();
			}
		});

		log_w("LoginQRActivity   onCreate");

	}

	@Override
	protected boolean onKeyBack() {
		finishall();
		return true;
	}

	private void finishall() {
		// Closes every LoginQRActivity in the ActivityStack, not only this instance, so back, the
		// left button and each result path leave no earlier copy behind.
		ActivityStack.finishActivitiesOf(LoginQRActivity.class);
	}

	@Override
	public void otherMothdForH5(String title, JSONObject jsonObj) {
		super.otherMothdForH5(title, jsonObj);
		if ("h5ConfirmLogin".equals(title)) {
			try {
				// getString throws JSONException on a missing "whichBtn", which is caught below,
				// so such a message does nothing.
				String whichBtn = jsonObj.getString("whichBtn");
				if ("确认登录".equals(whichBtn)) {// 确认登录
					getQrLogin("2");
				} else if ("取消".equals(whichBtn)) {// 取消
					// Both branches send operate "3", so cancel acts the same for every type.
					if ("3".equals(type)) {
						getQrLogin("3");
					} else {
						getQrLogin("3");
					}
				} else if ("重新扫描".equals(whichBtn)) {
					finishall();
					Intent intent = new Intent(mappContext,
							CaptureActivity.class);
					// NO_HISTORY keeps the scanner out of the back stack once the user leaves it.
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * 扫描二维码
	 */
	public void Scan_qrcode() {
		String url = addSysWebService("system_service.php?action=scan_qrcode_v2");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("qrcode", qrcode);
		map.put("type", type);
		map.put("v", getVersionString());
		map.put("token", getToken());
		// The id 273 is what the callbacks below switch on to tell this request from the login
		// request.
		getDataFromServer(new HttpRequest(273, url, map) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new BaseResult(jobj);
			}
		});
	}

	/*
	 * 扫码登录操作，operate: 2 确认登录，3 取消
	 */
	public void getQrLogin(String operate) {
		String url = addSysWebService("system_service.php?action=login_qrcode_v2");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("qrcode", qrcode);
		map.put("type", type);
		map.put("v", getVersionString());
		map.put("token", getToken());
		// The operate value rides in the params map; the success callback reads it back from
		// request.getParams() to decide whether to toast.
		map.put("operate", operate);
		getDataFromServer(new HttpRequest(379, url, map) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new BaseResult(jobj);
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		super.callBeforeDataBack(request);
		switch (request.getId()) {
		case 379:
			// Only the login request shows a progress dialog; the scan request runs without one.
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		super.callAfterDataBack(request);
		switch (request.getId()) {
		case 379:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult aresult) {
		super.callBackForServerSucess(request, aresult);
		switch (request.getId()) {
		case 379:
			Map<String, String> params = request.getParams();
			String operate = params.get("operate");
			// Only a confirmed login ("2") shows the success toast, but both confirm and cancel
			// close the screen.
			if ("2".equals(operate)) {
				ToastUtils
						.showLongToast(this, getResources()
								.getString(R.string.login_qr_success));
			}
			finishall();
			break;
		case 273:
			container.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			break;

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult aresult) {
		super.callBackForServerFailed(request, aresult);
		switch (request.getId()) {
		case 379:
		if (isFinish()){
			webView.callHandler("loginShowError", new Object[] { aresult.getMsg() });
		} else {
			wait_loginShowError = aresult.getMsg();
		}
			break;
		case 273:
			// For type "2" a failed scan shows a toast and closes after one second; other types
			// reveal the page and hand it the error.
			if ("2".equals(type)) {
				ToastUtils.showToast(getApplication(), aresult.getMsg());
				title.postDelayed(runnable, 1000);
			} else {
				container.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				if (isFinish()){
					webView.callHandler("loginShowError", new Object[] { aresult.getMsg() });
				} else {
					wait_loginShowError = aresult.getMsg();
				}
			}
			break;
		}
	}
	
	@Override
    protected void onWebPageFinished(WebView view, String url) {
	    super.onWebPageFinished(view, url);
	    // The held message is not cleared after it is sent, so each later page finish sends it
	    // again.
	    if (!isNull(wait_loginShowError)){
	        webView.callHandler("loginShowError", new Object[] { wait_loginShowError });
	    }
	}

	@Override
	public void onDestroy() {
		// Pending callbacks are removed before super.onDestroy so the delayed finishall cannot
		// fire afterwards.
		title.removeCallbacks(runnable);
		super.onDestroy();
	}
}

/*
 * A settings menu: setListener points every row and the back button at onClick, which switches on
 * the view id. Most rows start another activity, and clearing the cache runs on a worker thread
 * under a progress dialog. Signing out first checks the saved password: with none it opens
 * QuitSetPassWordActivity, and with one it sends request 357, whose success clears the saved
 * session, closes every activity, opens the login screen and sets the widget to its signed-out
 * state.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.widget.WorksRemoteViews;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/**
 * 设置: account and security, message settings, clearing the cache, feedback, recommended apps, about,
 * and signing out (a user who signed in by SMS code sets a password first).
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_settings);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		title.setText("设置");
		back.setOnClickListener(this);
		// Every id here must exist in the layout and have a case in onClick, or the tap does
		// nothing.
		for (int id : new int[]{R.id.manage_accountmang, R.id.manage_msgsetting, R.id.manage_cleancache,
				R.id.manage_feedback, R.id.manage_recommend, R.id.manage_about, R.id.logout}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.manage_accountmang:
				startActivity(new Intent(mContext, AccountManageActivity.class));
				break;
			case R.id.manage_msgsetting:
				startActivity(new Intent(mContext, MsgSettingActivity.class));
				break;
			case R.id.manage_cleancache:
				clearCache();
				break;
			case R.id.manage_feedback:
				startActivity(new Intent(mContext, AdviceActivity.class));
				break;
			case R.id.manage_recommend:
				startActivity(new Intent(mContext, RecommedAppsActivity.class));
				break;
			case R.id.manage_about:
				startActivity(new Intent(mContext, AboutActivity.class));
				break;
			case R.id.logout:
				// An empty saved password sends the user to set one before signing out; only with
				// a password saved is the request sent straight away.
				if (isNull(Prefs.getString(mContext, "password"))) {
					startActivity(new Intent(mContext, QuitSetPassWordActivity.class));
				} else {
					logout();
				}
				break;
		}
	}

	private void clearCache() {
		showProgressDialog("请稍后");
		// Bound to the main looper so the dialog and the toast are touched from the main thread,
		// not the worker.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both caches are cleared on the worker thread, so clearing the disk cache does
				// not block the screen.
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiskCache();
				// Posted only after both clears return, so the dialog stays up for the whole
				// clean.
				handler.post(new Runnable() {
					@Override
					public void run() {
						cancelProgressDialog();
						ToastUtils.showLongToast(mappContext, "清除完成。");
					}
				});
			}
		}).start();
	}

	private void logout() {
		String url = addSysWebService("webservice.php?m=Webservice&c=User&a=login_out");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		// 357 tags this request; the success callback acts only on it.
		getDataFromServer(new HttpRequest(357, url, params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new BaseResult(jo);
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 357) { // as QuitSetPassWordActivity signs out
			getApplicationContext().logout_RongIm();
			// The password and automatic login are reset before the activities close, so the login
			// screen that opens next does not sign straight back in.
			Prefs.saveString(mContext, "password", "");
			Prefs.saveString(mContext, "automaticlogin", "off");
			// Every open activity is finished first, then the login screen starts, leaving it as
			// the only screen.
			ActivityStack.finishAll();
			startActivity(new Intent(mContext, LoginActivity.class));
			// The home screen widget is switched to its signed-out content and told to redraw.
			WorksRemoteViews wr = new WorksRemoteViews(this);
			wr.set_empty_notlogin();
			wr.notifyAppWidgetViewDataChanged();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// Failures of any request are shown as the server's message.
		ToastUtils.showLongToast(mContext, result.getMsg());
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

/*
 * Screen for setting a new password, followed by a forced logout. The save button checks the
 * input, then calls the inherited setPassword with only the new password filled in. When request
 * 358 succeeds, quit sends logout request 357. When 357 succeeds, the saved password is cleared,
 * automatic login is turned off, every activity is finished, the login screen is opened, and the
 * home widget is reset to its not-logged-in state.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.widget.WorksRemoteViews;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 设置密码
 * 
 */
public class QuitSetPassWordActivity extends BaseActivity{
	
	private ImageButton back;
	private TextView title;
	private EditText oldpsw;
	private Button save;
	/**
	 * Holds the input text captured at the moment save is tapped; it is read from the field named
	 * oldpsw.
	 */
	private String newpassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_quitsetpassword);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		case 357:
			getApplicationContext().logout_RongIm();
			// Clearing the stored password and switching "automaticlogin" to "off" means the next
			// launch asks for credentials.
			Prefs.saveString(mContext, "password", "");
			Prefs.saveString(mContext, "automaticlogin", "off");

			// Finishing the whole stack before starting LoginActivity leaves the login screen as
			// the only activity.
			ActivityStack.finishAll();

			Intent i = new Intent(mContext, LoginActivity.class);
			startActivity(i);

			// The widget is reset to its not-logged-in content and told its data changed, so it
			// stops showing the logged-out user's data.
			WorksRemoteViews wr = new WorksRemoteViews(QuitSetPassWordActivity.this);
			wr.set_empty_notlogin();

			wr.notifyAppWidgetViewDataChanged();
			break;
		// A successful 358 reply chains straight into the logout request instead of returning to a
		// screen.
		case 358:
			quit();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		switch (req.getId()) {
		case 357:
			ToastUtils.showLongToast(mContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		oldpsw = (EditText) findViewById(R.id.oldpassword);
		save=(Button) findViewById(R.id.next);
		
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText("设置密码");
		save.setText("完成");
		
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newpassword = oldpsw.getText().toString();// 新密码由输入框输入

				// Checks run in order, and only the first failure is reported. Empty input asks
				// for a password. Under 6 characters, such as "abc12", is too short. Input that
				// trims to empty, or whose trimmed form is shorter (" abcdef" is 7 long, but trims
				// to 6), is rejected as containing spaces.
				if (isNull(newpassword)) {
					ToastUtils.showLongToast(mappContext, "请输入密码");
				} else if (newpassword.length() < 6) {
					ToastUtils.showLongToast(mappContext, "密码最少6位");
				} else if (isNull(newpassword.trim())||newpassword.length()>newpassword.trim().length()) {
					ToastUtils.showLongToast(mappContext, "密码不能包含空格！");
				} else {
					// Only the middle argument carries the new password; the other two are passed
					// as empty strings.
					setPassword("", newpassword, ""); // 修改密码
				}
			}
		});
		
		
		
	}
	private void quit() {
		// The logout call sends the token and the app version string; its reply is parsed as a
		// plain BaseResult.
		final String url = addSysWebService("webservice.php?m=Webservice&c=User&a=login_out");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		this.getDataFromServer(new HttpRequest(357, url,
				params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {
					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		});
	}
	 @Override
	    protected boolean onKeyBack() {
	        return false;
	    }

	    @Override
	    protected boolean onKeyMenu() {
	        return false;
	    }

	/**
	 * No request id has a pre-request action here, so no progress dialog is shown around these
	 * calls.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		default:
			break;
		}
	}
}

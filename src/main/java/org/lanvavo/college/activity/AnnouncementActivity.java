/*
 * Lets the user type an announcement and post it for the team stored in preferences and the
 * department passed in the intent. The confirm button trims the text, rejects empty input, and
 * sends request 94. A progress dialog shows before the reply and is dismissed after it. Success
 * closes the screen and failure shows the server message as a toast.
 */
package org.lanvavo.college.activity;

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

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

public class AnnouncementActivity extends BaseActivity {

	private EditText announce_edit;
	/**
	 * announce_content holds the trimmed text from the last confirm click, and announceAdd sends
	 * it. teamId and deptId are filled in getExras.
	 */
	private String announce_content, teamId, deptId;
	private TextView title;
	private ImageButton back;
	private Button ensure;
	private boolean isAdmin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_announcement);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		// Request 94 is the announcement post, so a successful reply simply closes the screen and
		// returns the user to the previous page.
		case 94:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 94:
			// A failed post leaves the screen open with the typed text intact, so the user can
			// retry after reading the message.
			ToastUtils.showLongToast(this, result.getMsg());
			break;

		default:
			break;
		}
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
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		ensure = (Button) findViewById(R.id.button_title_right);
		announce_edit = (EditText) findViewById(R.id.announce_edit);
	}

	@Override
	protected void getExras() {
		// The team comes from stored preferences, while the department comes from the launching
		// intent, so deptId is null if the caller omits that extra.
		isAdmin = Prefs.getBoolean(mContext, "isAdmin");
		teamId = Prefs.getString(mContext, "teamId");
		deptId = getIntent().getStringExtra("deptId");
		
	}

	@Override
	protected void setListener() {
		title.setText(getResources().getString(R.string.annoucement));
		ensure.setText(getResources().getString(R.string.ensure));
		ensure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				announce_content = announce_edit.getText().toString().trim();
				// Because the text is trimmed first, input made only of spaces counts as empty and
				// is rejected here without any request.
				if (isNull(announce_content)) {
					ToastUtils.showLongToastRes(AnnouncementActivity.this, R.string.no_announce);
					return;
				}
				announceAdd();
			}

			
		});
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/********************************** get data from server *********************************/

	private void announceAdd() {
		String addWebService = addSysWebService("profession_service.php?action=announce_add");
		// The body carries the session token, team, department and trimmed text. The parser wraps
		// the reply in a plain BaseResult, because the callbacks only use success or the message.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("token", getToken());
		map.put("team_id", teamId);
		map.put("dept_id", deptId);
		map.put("announce_con", announce_content);
		getDataFromServer(new HttpRequest(94,
				addWebService, map) {

			@Override
			public Object parse(JSONObject object) throws RequestException {
				return new MResult<BaseResult>(object) {
					@Override
					public BaseResult parse(JSONObject object)
							throws RequestException {
						return new BaseResult(object);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 94:
			showProgressDialog(R.string.send_announce);
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 94:
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}
}

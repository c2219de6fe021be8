package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.exception.RequestException;

public class EditNoteNameActivity extends BaseActivity {
	private Button okbtn;
	private ImageButton back;
	private Button right;
	private EditText name;
	private TextView title;
	private String notenamestr;
	private String to_uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, and name and notenamestr are used right after
		// it, so the views and extras must already be in place by then.
		setContentView(R.layout.activity_changename);
		super.onCreate(savedInstanceState);
		// This runs after setListener has shown the "name" extra, so a non-empty "notename" extra
		// replaces it. The cursor goes to the end of the text, which the watcher has rid of spaces.
		if (!isNull(notenamestr)) {
			name.setText(notenamestr);
			name.setSelection(name.length());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void setnote(String notename_str) {
		// Request id 183 is the key that every server callback below switches on. A new request
		// needs its own id.
		String url = addSysWebService("system_service.php?action=add_note_nickname");
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", getToken());
		map.put("to_uid", to_uid);
		map.put("note_nickname",notename_str);
		HttpRequest thread_req = new HttpRequest(183,
				url, map) {

			@Override
			public Object parse(JSONObject jObject) throws RequestException {
				return new MResult<SimpleUser>(jObject) {
					@Override
					public SimpleUser parse(JSONObject jObject)
							throws RequestException {
						return new SimpleUser(jObject);
					}
				};
			}
		};

		getDataFromServer(thread_req);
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
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		name = (EditText) findViewById(R.id.name);
		okbtn = (Button) findViewById(R.id.okbtn);
	}

	@Override
	protected void getExras() {
		to_uid = mIntent.getStringExtra("to_uid");
		notenamestr = mIntent.getStringExtra("notename");
		// notenamestr is never null after this, so editdone can compare against it directly.
		if (isNull(notenamestr)) {
			notenamestr = "";
		}
	}

	@Override
	protected void setListener() {
		title.setText("设置备注名");
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Clicking OK sends a request only when the trimmed text differs from notenamestr.
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editdone();
			}
		});
		String name_str = mIntent.getStringExtra("name");
		if (!isNull(name_str)) {
			name.setText(name_str);
			name.setSelection(name_str.length());
		}
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// strip any spaces the user types
				if (s.toString().contains(" ")) {
					// setText below fires this watcher again. On that second pass the text has no
					// spaces, so the recursion stops after one round. The cursor stays after the
					// changed text, less the spaces removed before it: "a b" becomes "ab".
					String[] parts = s.toString().split(" ");
					String joined = "";
					for (int i = 0; i < parts.length; i++) {
						joined += parts[i];
					}
					name.setText(joined);
					name.setSelection(s.toString().substring(0, start + count).replace(" ", "").length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private void editdone() {
		// notenamestr takes the new value once the server has saved it, so after a failed request
		// the same text is sent again. An unchanged name leaves the screen open.
		String name_str = name.getText().toString().trim();
		if(!name_str.equals(notenamestr)){
			setnote(name_str);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 183:
			// The name is read again from the field, not taken from the value that was sent.
			String name_str = name.getText().toString().trim();
			notenamestr=name_str;
			// Listeners of this action, the application cache and the calling activity all receive
			// the same to_uid and nickname.
			LocalBroadcastManager lbc = LocalBroadcastManager
			.getInstance(mappContext);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.college.change.notename");
			intent.putExtra("to_uid", to_uid);
			intent.putExtra("note_nickname", name_str);
			lbc.sendBroadcast(intent);
			getApplicationContext().setnote_name(name_str, to_uid);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 183:
			// On failure the screen stays open and shows the server message.
			ToastUtils.showLongToast(getApplication(), result.getMsg());
			break;

		default:
			break;
		}

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 183:
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 183:
			cancelProgressDialog();
			break;

		default:
			break;
		}

	}
}

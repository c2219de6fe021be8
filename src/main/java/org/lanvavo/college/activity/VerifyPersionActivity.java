/*
 * Sends either a join request for a group (company, department or workgroup) or a contact invite,
 * with a short message the user types. getExras reads the target id, the bgroup and type switches
 * and the extra ids; setListener uses them to pick the title and wires the send button to
 * addtogroup or addtome. Each request carries an id (111, 132, 341 or 345) that the callbacks
 * switch on to show and hide a progress dialog and to show the server message on failure. On
 * success they notify the application, then finish or move on to the guide screen.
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
import org.lanvavo.college.entity.NoticeId;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class VerifyPersionActivity extends BaseActivity {
	private ImageButton back;
	private TextView title;
	private Button right;
	private EditText edittxt;

	/**
	 * When true the target uid is a group and type picks which kind; when false the uid is a user
	 * to invite.
	 */
	private boolean bgroup = false;
	private String uid, company_id;
	private int origin, type;
	private boolean in_newguide;
	private String parent_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_addpersion_edit);
		super.onCreate(savedInstanceState);
		// Read once at creation; when set, successful group joins continue to the guide screen
		// instead of finishing with a toast.
		in_newguide = Prefs.getBoolean(mContext, "in_newguide");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		this.finish();
		return true;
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
		edittxt = (EditText) findViewById(R.id.edittxt);
	}

	@Override
	protected void getExras() {
		bgroup = mIntent.getBooleanExtra("bgroup", false);
		uid = mIntent.getStringExtra("uid");
		origin = mIntent.getIntExtra("origin", 0);
		type = mIntent.getIntExtra("type", 0);
		company_id = mIntent.getStringExtra("company_id");
		parent_id = mIntent.getStringExtra("parent_id");
	}

	@Override
	protected void setListener() {
		// Title choice: bgroup with type 1 gives the department title, type 2 the company title,
		// any other type the team title, and bgroup false the contact title.
		if (bgroup) {
			if (type == 1) {
				title.setText("部门验证");
			} else {
				if (type == 2) {
					title.setText("企业验证");
				} else {
					title.setText("团队验证");
				}
			}

		} else {
			title.setText("联系人验证");
		}
		right.setText("发送");
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = edittxt.getText().toString();
				if (bgroup) {
					addtogroup(uid, content);
				} else {
					addtome(uid, content);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});

		// Prefills the box with a greeting ending in the user's nickname and puts the cursor after
		// it; any exception here is swallowed and leaves the box as the layout set it.
		try {
			String myname = getCurrentUser().getNickname();
			String hello = "我是" + myname;
			edittxt.setText(hello);
			edittxt.setSelection(hello.length());
		} catch (Exception e) {
		}
	}

	// type 2 joins a company (request 345), type 1 a department (341), otherwise a workgroup (132)
	private void addtogroup(String wid, String content) {
		String url = "";
		int reqid = 0;
		if (type == 2) {
			reqid = 345;
			url = addSysWebService("webservice.php?m=Webservice&c=Company&a=join_company");
		} else {
			if (type == 1) {
				reqid = 341;
				url = addSysWebService("webservice.php?m=Webservice&c=Company&a=join_department");
			} else {
				reqid = 132;
				url = addSysWebService("system_service.php?action=join_workgroup");
			}
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// The target id goes under workgroup_id for all three group kinds.
		params.put("workgroup_id", wid);
		params.put("attachment", content);
		params.put("origin", String.valueOf(origin));

		// Only a department join (type 1) carries company_id and parent_id; e.g. type 1 sends
		// token, workgroup_id, attachment, origin, company_id, parent_id and v to request 341,
		// while type 0 sends only the first four to request 132.
		if (type == 1) {
			params.put("company_id", company_id);

			params.put("parent_id", parent_id);

		}
		if (type > 0) {
			params.put("v", getVersionString());
		}

		getDataFromServer(new HttpRequest(reqid, url, params) {

			@Override
			public Object parse(JSONObject result) throws RequestException {
				// The response is parsed into an MResult whose items are NoticeId objects, which
				// callBackForServerSucess casts back.
				return new MResult<NoticeId>(result) {

					@Override
					public NoticeId parse(JSONObject result)
							throws RequestException {
						return new NoticeId(result);
					}

				};
			}

		});
	}

	private void addtome(String toid, String content) {
		String url = addSysWebService("system_service.php?action=add_invite");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("to_uid", toid);
		params.put("attachment", content);
		params.put("origin", String.valueOf(origin));
		getDataFromServer(new HttpRequest(111, url, params) {

			@Override
			public Object parse(JSONObject result) throws RequestException {
				return new MResult<NoticeId>(result) {

					@Override
					public NoticeId parse(JSONObject result)
							throws RequestException {
						return new NoticeId(result);
					}

				};
			}

		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 132:
		case 345:
		case 341:
		case 111:

			// All four request ids share one progress dialog, shown here and removed in
			// callAfterDataBack.
			showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 132:
		case 345:
		case 341:
		case 111:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		// Invites and workgroup joins hand the id of the first returned NoticeId to the
		// application; department and company joins skip that step.
		case 111:
			MResult<NoticeId> ps = (MResult<NoticeId>) result;
			NoticeId ps_ = ps.getObjects().get(0);
			getApplicationContext().add_invite_after(ps_.getId());
			ToastUtils.showToast(mappContext,"已成功发送申请!");
			finish();
			break;
		case 132:
			MResult<NoticeId> ps2 = (MResult<NoticeId>) result;
			NoticeId ps_2 = ps2.getObjects().get(0);
			getApplicationContext().join_group_after(ps_2.getId());
			// The break leaves the switch before the toast, since gotoGuideAdd has already
			// finished this screen.
			if (in_newguide) {
				gotoGuideAdd();
				break;
			}
			ToastUtils.showToast(mappContext,"已成功发送申请!");
			finish();
			break;
		case 341:
		case 345:
			if (in_newguide) {
				gotoGuideAdd();
				break;
			}
			ToastUtils.showToast(mappContext,"已成功发送申请!");
			finish();
			break;

		default:
			break;
		}
	}

	private void gotoGuideAdd() {
		// Opens the guide's add-group screen and closes this one so back does not return here.
		Intent next=new Intent(mContext,NewGuideAddGroupActivity.class);
		startActivity(next);
		finish();
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 132:
		case 345:
		case 341:
		case 111:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

}

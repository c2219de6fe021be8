/*
 * Loads the child departments of the group passed in the "groupinfo" extra and lets the user pick
 * one and dissolve it. onCreate sends request 331. On success the list comes from the server; on
 * failure it is read from the local group database instead. The relabelled save button asks for
 * confirmation and then sends request 338 for the selected department. On success that department
 * is removed from the list and from the local database, and a self-closing dialog is shown.
 * choosed and pendingGroup carry the selection across these steps, and finish returns the current
 * list to the caller.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.DeleteDepartmentAdapter;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

public class DeleteDeparmentActivity extends BaseActivity {
	private TextView emptyView;
	private ProgressBar progressbar;
	private ImageButton left;
	private ImageButton right;
	private Group groupinfo;
	private Button savebtn;

	private XtomListView deparment_listview;
	private DeleteDepartmentAdapter deleteAdapter;
	/**
	 * This is an index into departlist for the selected row. -1 means no row is selected, which
	 * blocks both the save button and the confirm action.
	 */
	private int choosed = -1;
	/**
	 * Holds the department sent in the last dissolve request, so the 338 success callback knows
	 * which one to remove.
	 */
	private Group pendingGroup;
	private ArrayList<Group> departlist = new ArrayList<Group>();
	private String groupidstr;
	private AlertDialog dlg;
	/**
	 * Dismisses whatever dialog dlg refers to when it runs. The confirm and success dialogs share
	 * dlg, and success_dialog posts this task 2000 ms after showing.
	 */
	private final Runnable dismissTask = new Runnable() {

		@Override
		public void run() {
			if (dlg != null)
				dlg.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_deletedeparment);
		super.onCreate(savedInstanceState);
		// getExras must have set groupinfo before this call, because its group id is sent as
		// parent_id.
		getDepartmentList(groupinfo);
	}

	private void getLocalCompanyDepartment() {
		// Fallback used when request 331 fails. It reads the locally stored companies for the
		// current user and groupidstr and skips any group whose nickname isNull flags.
		ArrayList<Group> _list = GroupListDBClient.get(mappContext)
				.selectCompany(getCurrentUser().getId(), groupidstr);
		departlist = new ArrayList<Group>();
		int in = 0;
		for (Group group : _list) {
			if (!isNull(group.getNickname())) {
				departlist.add(group);
			}
			in++;
		}
		filllist();
	}

	private void filllist() {
		progressbar.setVisibility(View.GONE);
		// A new adapter is built on every refresh so it picks up the current departlist and
		// choosed index.
		deleteAdapter = new DeleteDepartmentAdapter(
				DeleteDeparmentActivity.this, departlist, choosed);
		deparment_listview.setAdapter(deleteAdapter);
	}

	private void getDepartmentList(Group _group) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_list");
		HashMap<String, String> paramsPost = new HashMap<String, String>();
		paramsPost.put("token", getCurrentUser().getToken());
		paramsPost.put("parent_id", _group.getGroup_id());
		paramsPost.put("v", getVersionString());
		getDataFromServer(new HttpRequest(331,
				url, paramsPost) {

			@Override
			public Object parse(JSONObject jobject) throws RequestException {
				return new MResult<Group>(jobject) {

					@Override
					public Group parse(JSONObject object)
							throws RequestException {
						return new Group(object);
					}
				};
			}
		});
	}

	/**
	 * Records the selected row index, which the save button and the confirm button read when
	 * tapped.
	 */
	public void addChoosed(int index) {
		choosed = index;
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
		emptyView = (TextView) findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		deparment_listview = (XtomListView) findViewById(R.id.deparment_listview);
		deparment_listview.init();
		savebtn = (Button) findViewById(R.id.savebtn);
		savebtn.setText("解散部门");
	}

	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		groupidstr = mIntent.getStringExtra("groupid");
	}

	@Override
	protected void setListener() {
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		savebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (choosed != -1)
					showDelPop();
				else

					ToastUtils.showLongToast(mContext, "请选择部门");
			}
		});
		deparment_listview.setEmptyView(emptyView);

	}

	private void showDelPop() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();

		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		((TextView) window.findViewById(R.id.msg)).setText("确定解散此部门吗？");

		((TextView) window.findViewById(R.id.cancel))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});

		((TextView) window.findViewById(R.id.ok))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dlg.dismiss();
						// The index is checked again here, and the department is looked up from
						// departlist at confirm time.
						if (choosed != -1)
							dismissDepartment(departlist.get(choosed));

					}
				});

	};

	@Override
	protected void callBeforeDataBack(HttpRequest reqid) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest reqid) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 331:
			MResult<Group> mResult = (MResult<Group>) result;
			departlist.clear();
			// The server list replaces the contents in place, so departlist stays the same list
			// object.
			departlist.addAll(mResult.getObjects());
			filllist();
			break;
		case 338:
			// The department that was sent in the request is removed. choosed is
			// cleared so nothing stays selected.
			Group removedGroup = departlist.remove(pendingGroup) ? pendingGroup : null;
			choosed = -1;
			filllist();

			success_dialog("解散部门成功");
			GroupListDBClient groupListDBClient = GroupListDBClient
					.get(mContext);
			if (removedGroup != null)
				groupListDBClient.delete(removedGroup, getCurrentUser()
						.getId());
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

		switch (request.getId()) {
		case 331:
			getLocalCompanyDepartment();
			break;
		case 338:
			// A failed dissolve leaves the list and the selection unchanged and only shows the
			// server message.
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}

	private void dismissDepartment(Group group) {
		// pendingGroup is set before the request is sent so the 338 success callback can remove
		// it.
		pendingGroup = group;
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=dismiss_department");
		HashMap<String, String> paramsPost = new HashMap<String, String>();
		paramsPost.put("token", getCurrentUser().getToken());
		paramsPost.put("workgroup_id", group.getGroup_id());
		paramsPost.put("v", getVersionString());
		getDataFromServer(new HttpRequest(
				338, url, paramsPost) {

			@Override
			public Object parse(JSONObject jobject) throws RequestException {
				return new MResult<BaseResult>(jobject) {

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
	public void finish() {
		// Every exit, including the left title button, returns the current department list with
		// RESULT_OK, so the caller sees a dissolved department already gone.
		mIntent.putExtra("departlist", departlist);
		setResult(RESULT_OK, mIntent);
		super.finish();
	}

	protected void success_dialog(String string) {
		// The user cannot cancel the success dialog. It closes only through dismissTask, which
		// runs 2000 ms after the dialog is shown.
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		((TextView) window.findViewById(R.id.title)).setText(string);
		new Handler().postDelayed(dismissTask, 2000);
	};
}

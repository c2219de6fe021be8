/*
 * Runs the info screen for one work group, where the current user can leave a department, leave a
 * team or dismiss a team, and hands the outcome back to the calling screen. setListener opens the
 * local group and user databases, then asks the server for the user's permissions on the group.
 * listdialog_2 picks quit_department, quit_group or remove_group from type and isTeamLeader. Each
 * request carries a numeric id, and the shared callbacks switch on that id to show or hide a
 * progress dialog and, on success, broadcast the removal, delete the local group row, set
 * RESULT_OK and finish. groupid and groupinfo are read but never assigned here, so they must be
 * set before these paths run.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupAuth;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class GroupInfoBaseActivity extends BaseActivity {

	/**
	 * Holds the first object of the id-179 reply and stays null until that reply arrives.
	 */
	protected GroupAuth groupauth;

	protected String groupid;
	protected Group groupinfo;
	protected ArrayList<SimpleUser> userList;
	/**
	 * Decides between dismissing and quitting when type is not 1; nothing in this class sets it to
	 * true.
	 */
	protected boolean isTeamLeader = false;
	protected AlertDialog dlg;
	/**
	 * A value of 1 means the group is a department, so confirming quits the department; any other
	 * value treats it as a team.
	 */
	public int type;
	protected GroupListDBClient mGroupClient;
	protected AllUserDBClient alluserdb;

	private LocalBroadcastManager broadcastManager;

	@Override
	protected void findView() {

	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		/**
		 * 初始化数据库
		 */
		mGroupClient = GroupListDBClient.get(mappContext);
		// The user database is opened per user id, so getCurrentUser() must already return the
		// logged-in user here.
		alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		// Sends groupid, so groupid must already hold the group's id when setListener runs.
		getGroupAuth();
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
		// Only the write requests 242 (dismiss), 127 (quit team) and 342 (quit department) get a
		// blocking dialog; the permission lookup 179 runs without one.
		switch (request.getId()) {
		case 242:
		case 127:
		case 342:
			showProgressDialog("请稍候");
			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 242:
		case 127:
		case 342:
			// Closes the dialog opened for exactly the same ids in callBeforeDataBack, so the two
			// id lists must be changed together.
			cancelProgressDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 179:

			// The unchecked cast holds because getGroupAuth's parser builds an MResult of
			// GroupAuth for id 179; an empty object list would make get(0) throw.
			MResult<GroupAuth> gAuth = (MResult<GroupAuth>) result;

			groupauth = gAuth.getObjects().get(0);
			break;

		case 342:
		case 327:
		case 127:

			// Request 127 shows quit_team_ok, while 342 and 327 show quit_success; all three then
			// drop the local row and return "quit_team" to the caller.
			send_del_broadcast();

			ToastUtils.showLongToastRes(mappContext,
					(request.getId() == 127) ? R.string.quit_team_ok
							: R.string.quit_success);

			// Both the delete and the caller's result depend on groupinfo, which must be non-null
			// here.
			mGroupClient.delete(groupinfo, getCurrentUser().getId());
			Bundle bundle = new Bundle();
			// The caller tells the outcomes apart by the "type" extra: "quit_team" here and
			// "remove_team" for a dismissal, with quit_team set true in both.
			bundle.putString("type", "quit_team");
			mIntent.putExtras(bundle);
			mIntent.putExtra("quit_team", true);
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		case 326:
		case 242:

			// Only a dismissal also tells the application to drop the group by id, before the
			// broadcast goes out.
			getApplicationContext().removegroupafter(groupinfo.getGroup_id());

			send_del_broadcast();

			ToastUtils.showLongToast(mappContext, "解散成功");

			mGroupClient.delete(groupinfo, getCurrentUser().getId());
			Bundle bundle2 = new Bundle();
			bundle2.putString("type", "remove_team");
			mIntent.putExtras(bundle2);
			mIntent.putExtra("quit_team", true);
			setResult(RESULT_OK, mIntent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	/**
	 * 确认对话框：type == 1 退出部门，否则团队负责人解散团队，其他成员退出团队
	 */
	protected void listdialog_2() {
		// The dialog is shown first and its window content is then replaced with dialog_my2, whose
		// msg, cancel and ok views are looked up below.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_my2);

		TextView msg_tv = (TextView) window.findViewById(R.id.msg);

		// Uses the same type and isTeamLeader tests as the ok handler, so the text always names
		// the action that confirming will run.
		if (type == 1) {
			msg_tv.setText("确定要退出部门 ？");
		} else {
			if (isTeamLeader) {
				msg_tv.setText("确定要解散团队 ？");
			} else {
				msg_tv.setText("确定要退出团队 ？");
			}
		}

		TextView textView1 = (TextView) window.findViewById(R.id.cancel);
		textView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		TextView textView = (TextView) window.findViewById(R.id.ok);
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// type 1 is checked before isTeamLeader, so a department page quits even for a
				// team leader.
				if (type == 1) {
					quit_department();
				} else {
					if (isTeamLeader) {
						remove_group();
					} else {
						quit_group();
					}
				}

			}
		});
	}

	public void quit_group() {

		String url = addSysWebService("system_service.php?action=quit_workgroup");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("workgroup_id", groupinfo.getGroup_id());

		// Id 127 routes the reply to the quit branch of callBackForServerSucess; the parser only
		// wraps it as a BaseResult.
		getDataFromServer(new HttpRequest(127,
				url, param) {

			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				MResult<BaseResult> mresult = new MResult<BaseResult>(jobj) {

					@Override
					public BaseResult parse(JSONObject jobj)
							throws RequestException {
						return new BaseResult(jobj);
					}
				};
				return mresult;
			}
		});
	}

	public void quit_department() {

		// Leaving a department also sends the company id, parent id and app version, all taken
		// from groupinfo or the app.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=quit_department");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("company_id", groupinfo.getCompany_id());
		param.put("workgroup_id", groupinfo.getGroup_id());
		param.put("v", getVersionString());
		param.put("parent_id", groupinfo.getParent_id());

		// Id 342 shares the quit branch but gets the quit_success toast.
		getDataFromServer(new HttpRequest(342,
				url, param) {

			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				MResult<BaseResult> mresult = new MResult<BaseResult>(jobj) {

					@Override
					public BaseResult parse(JSONObject jobj)
							throws RequestException {
						return new BaseResult(jobj);
					}
				};
				return mresult;
			}
		});
	}

	public void remove_group() {

		String url = addSysWebService("system_service.php?action=dismiss_workgroup");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("workgroup_id", groupinfo.getGroup_id());

		// Id 242 routes the reply to the dismiss branch, which also removes the group from the
		// application.
		getDataFromServer(new HttpRequest(242,
				url, param) {

			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				MResult<BaseResult> mresult = new MResult<BaseResult>(jobj) {

					@Override
					public BaseResult parse(JSONObject jobj)
							throws RequestException {
						return new BaseResult(jobj);
					}
				};
				return mresult;
			}
		});
	}


	/**
	 * Keeps the application's disabled-group list and the GROUP conversation's notify setting for
	 * groupid in step by passing the same flag to both calls.
	 */
	protected void addorremove_hxdisable(boolean add) {
		final DingdingApplication appliction = getApplicationContext();
		if (add) {
			appliction.addHxDisabledGroups(groupid);
		} else {
			appliction.removeHxDisabledGroup(groupid);
		}
		DingdingApplication.setConverstionNotif(
				Conversation.ConversationType.GROUP, groupid, add);
	}

	/**
	 * Its reply is stored in groupauth under id 179 without a progress dialog.
	 */
	private void getGroupAuth() {

		String url = addSysWebService("system_service.php?action=get_workgroup_auth");
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("token", getCurrentUser().getToken());
		param.put("workgroup_id", groupid);

		getDataFromServer(new HttpRequest(179,
				url, param) {

			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				MResult<GroupAuth> mresult = new MResult<GroupAuth>(jobj) {

					@Override
					public GroupAuth parse(JSONObject jobj)
							throws RequestException {
						return new GroupAuth(jobj);
					}
				};
				return mresult;
			}
		});
	}

	/**
	 * 告知群更新
	 */
	private void send_del_broadcast() {
		// The manager is fetched once and reused for later broadcasts.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		}
		// Receivers must register this exact action and read the group id from the "teamid" extra.
		Intent intent = new Intent("org.lanvavo.college.removegroup");
		intent.putExtra("teamid", groupid);
		broadcastManager.sendBroadcast(intent);
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful child results are forwarded: request 3 returns "remisegroup" and request
		// 1 returns "addmember", each passing the child's intent on and closing this screen; since
		// extras are written into data, a child returning RESULT_OK must supply an intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 3:
				Bundle bundle = new Bundle();
				bundle.putString("type", "remisegroup");
				data.putExtras(bundle);
				setResult(RESULT_OK, data);
				finish();
				break;
			case 1:
				Bundle bundle1 = new Bundle();
				bundle1.putString("type", "addmember");
				data.putExtras(bundle1);
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
			
		}
	}
}

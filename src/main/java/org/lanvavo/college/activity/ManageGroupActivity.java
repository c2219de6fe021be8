/*
 * Manages a group's members in one of three modes chosen by the "type" extra: 1 removes members, 2
 * sets admins, 3 hands over the group, or the department leader when isdepartment is set. The
 * member list comes from the intent and is shown through the adapter for that mode. Save opens a
 * confirm dialog whose OK sends the request. The four request ids decide progress dialogs and
 * results, and successes are broadcast through LocalBroadcastManager so other screens can update
 * their copies.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.DelGroupMemberAdapter;
import org.lanvavo.college.adapter.RemiseGroupAdapter;
import org.lanvavo.college.adapter.SetGroupMemberAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.GroupAuth;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class ManageGroupActivity extends BaseActivity {
	/**
	 * Comma-joined client ids built by set_admin_member; the success callback for 180 reuses it in
	 * its broadcast.
	 */
	private String member_uids;

	private GroupAuth groupauth;

	private Group groupinfo;

	private boolean isdepartment;

	/**
	 * Read once from the intent; filllist, setListener and operation all branch on it, and any
	 * other value shows an empty screen with no action.
	 */
	private int type = 0;// 1:删除 2:设置管理员 3:转让团队

	private XtomListView userListView;

	private DelGroupMemberAdapter adapter;

	private SetGroupMemberAdapter adapter_set;

	private RemiseGroupAdapter adapter_remise;

	private RefreshLoadmoreLayout layout;

	private ProgressBar progressbar;

	private TextView title;

	private ImageButton back;

	private ImageButton right;

	private Button savebtn;

	private LocalBroadcastManager broadcastManager;

	private AlertDialog dlg;

	private ArrayList<SimpleUser> userList;

	/**
	 * Copy of the members chosen for removal, kept from the request until its success so
	 * onPostExecute can remove them from userList.
	 */
	private ArrayList<SimpleUser> delIndexs = new ArrayList<SimpleUser>();

	/**
	 * Up to five list positions of admins, with -1 marking an empty slot.
	 */
	private int[] selindexs;

	/**
	 * Position in userList of the new leader, used for the request and sent as leader_index in the
	 * broadcast.
	 */
	private int remiseIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupmember_m);
		super.onCreate(savedInstanceState);
		filllist();
		// The broadcast manager is only used in the server callbacks and the update task, so
		// getting it after filllist is enough.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		dlg = null;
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
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		title = (TextView) findViewById(R.id.title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		savebtn = (Button) findViewById(R.id.savebtn);
	}

	@Override
	protected void getExras() {
		type = mIntent.getIntExtra("type", 0);
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		groupauth = mIntent.getParcelableExtra("groupauth");
		userList = mIntent.getParcelableArrayListExtra("members");
		isdepartment = mIntent.getBooleanExtra("isdepartment", false);
	}

	/*
	 * 删除指定成员
	 */
	public void delete_member(String ids) {
		String url = addSysWebService("system_service.php?action=remove_member");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getLoginUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		// member_id is a comma-separated list, such as "7,9", built by
		// doWhenDeleteMembersOptionClick.
		map.put("member_id", ids);
		map.put("remove_member_auth_id", groupauth.getremove_member_auth_id());
		getDataFromServer(new HttpRequest(124, url,
				map) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<BaseResult>(jobj) {
					public BaseResult parse(JSONObject jobj)
							throws RequestException {
						return new BaseResult(jobj);
					}
				};
			}
		});
	}

	/*
	 * 设置管理员
	 */
	public void set_admin_member() {
		String url = addSysWebService("system_service.php?action=set_workgroup_admin");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getLoginUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		map.put("set_admin_auth_id", groupauth.getset_admin_auth_id());
		int size = selindexs.length;
		member_uids = "";
		// Empty slots are skipped, and the trailing comma is cut below. For example, {2, 0, -1,
		// -1, -1} with ids "a" at 2 and "b" at 0 gives "a,b," and then "a,b". With no selection
		// the value stays "".
		for (int i = 0; i < size; i++) {
			int index = selindexs[i];
			if (index >= 0) {
				String client_id = userList.get(index).getClient_id();
				member_uids += client_id + ",";
			}
		}
		if (member_uids.endsWith(",")) {
			int len = member_uids.length();
			member_uids = member_uids.substring(0, len - 1);
		}
		map.put("member_uids", member_uids);
		getDataFromServer(new HttpRequest(180, url, map) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<BaseResult>(jobj) {
					public BaseResult parse(JSONObject jobj)
							throws RequestException {
						return new BaseResult(jobj);
					}
				};
			}
		});
	}

	private void filllist() {
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		if (type == 1) {// 移除成员
			if (adapter == null) {
				adapter = new DelGroupMemberAdapter(this, userList, userListView);
				adapter.setGroupAuth(groupauth);
				userListView.setAdapter(adapter);
			} else {
				adapter.setGroupAuth(groupauth);
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		} else if (type == 2) {// 设置管理员
			if (adapter_set == null) {
				adapter_set = new SetGroupMemberAdapter(this, userList,
						userListView);
				// Seeds the selection from the current admin flags. Admins at positions 1 and 4
				// give {1, 4, -1, -1, -1}, and admins after the fifth are ignored.
				selindexs = new int[5];
				for (int i = 0; i < 5; i++) {
					selindexs[i] = -1;
				}
				int index = 0;
				int j = 0;
				for (SimpleUser user : userList) {
					if (user.getadmin_flag() == 1) {
						selindexs[j] = index;
						j++;
						if (j >= 5) {
							break;
						}
					}
					index++;
				}
				adapter_set.setselindex(selindexs);
				userListView.setAdapter(adapter_set);
			} else {
				adapter_set.setList(userList);
				adapter_set.notifyDataSetChanged();
			}
		} else if (type == 3) {
			if (adapter == null) {
				adapter_remise = new RemiseGroupAdapter(this, userList,
						userListView);
				adapter_remise.setIsDepartment(isdepartment);
				userListView.setAdapter(adapter_remise);
			} else {
				adapter_remise.setList(userList);
				adapter_remise.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult aresult) {
		switch (request.getId()) {
		case 124:
			// The list update runs only when members were recorded for removal; the task itself
			// does no background work.
			if (!delIndexs.isEmpty()) {
				UpdateGroupUserListTask task = new UpdateGroupUserListTask();
				task.execute();
			}
			break;
		case 180:
			ToastUtils.showLongToast(mappContext, "设置成功");
			// Tells other screens which members are now admins, then closes.
			Intent i = new Intent("org.lanvavo.college.setadmin");
			i.putExtra("member_uids", member_uids);
			broadcastManager.sendBroadcast(i);
			this.finish();
			break;
		case 286:
		// Group and department handovers share this success handling.
		case 336:
			ToastUtils.showLongToast(mappContext, "转让成功");
			getApplicationContext().remiseGroupAfter(groupinfo.getGroup_id());
			Intent intent = new Intent("org.lanvavo.college.remisegroup");
			intent.putExtra("leader_index", remiseIndex);
			broadcastManager.sendBroadcast(intent);
			// The result intent tells the caller the group was handed over.
			Intent ii = new Intent();
			ii.putExtra("remise_group", true);
			setResult(RESULT_OK, ii);
			this.finish();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult aresult) {
		switch (request.getId()) {
		case 124:
		case 180:
			ToastUtils.showLongToast(mappContext, aresult.getMsg());
			break;
		case 286:
		case 336:
			ToastUtils.showLongToast(mappContext, aresult.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int requestId, int errorcode) {
		super.callBackForGetDataFailed(requestId, errorcode);
	}

	@Override
	protected void setListener() {
		// A department handover keeps the button text but overrides the title.
		if (type == 1) {
			title.setText("移除成员");
			savebtn.setText("移除");
		} else if (type == 2) {
			title.setText("设置管理员");
			savebtn.setText("保存设置");
		} else if (type == 3) {
			title.setText("转让团队");
			savebtn.setText("保存设置");
			if (isdepartment) {
				title.setText("转让队长");
			}
		}
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManageGroupActivity.this.finish();
			}
		});
		savebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				operation();
			}
		});
		right.setVisibility(View.GONE);

		// The list is fixed from the intent, so refresh and load-more are turned off.
		userListView.prepare();
		userListView.setLoadmoreable(false);
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);

	}

	private void operation() {
		if (type == 1) {
			dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(true);
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style); // 添加动画
			window.setContentView(R.layout.dialog_my2);
			TextView msg = (TextView) window.findViewById(R.id.msg);
			msg.setText("确定将选中成员移除吗 ？");
			TextView cancel = (TextView) window.findViewById(R.id.cancel);
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			TextView ok = (TextView) window.findViewById(R.id.ok);
			ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					doWhenDeleteMembersOptionClick();
				}
			});
		} else if (type == 2) {
			listdialog();
		} else if (type == 3) {
			int index = adapter_remise.getselindex();
			// Only a selected index above 0 leads to the confirmation dialog; any other value does
			// nothing.
			if (index > 0) {
				remiseIndex = index;
				remiseGroupMakeshureDialog();
			}
		}
	}

	private void doWhenDeleteMembersOptionClick() {
		// This local list shadows the field. Its members are copied into the field, and the
		// adapter selection is cleared before the request. Client ids "7" and "9" become "7,9",
		// with no comma after the last one.
		ArrayList<SimpleUser> delIndexs = adapter.getSelIndexList();
		if (!delIndexs.isEmpty()) {
			this.delIndexs.clear();
			Iterator<SimpleUser> iterator = delIndexs.iterator();
			while (iterator.hasNext()) {
				this.delIndexs.add(iterator.next());
			}
			adapter.clearSelIndexList();
			String id = "";
			iterator = this.delIndexs.iterator();
			int count = 0;
			while (iterator.hasNext()) {
				SimpleUser next = iterator.next();
				id += next.getClient_id();
				count++;
				if (count != this.delIndexs.size()) {
					id += ",";
				}
			}
			delete_member(id);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 124:
		case 180:
		case 286:
		case 336:
			// All four requests share one progress dialog, which callAfterDataBack cancels.
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 124:
		case 180:
		case 286:
		case 336:
			cancelProgressDialog();
			break;
		}
	}

	private class UpdateGroupUserListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("请稍后");
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// userList is changed on the UI thread, where the adapter reads it.
			Iterator<SimpleUser> iterator = delIndexs.iterator();
			while (iterator.hasNext()) {
				SimpleUser next = iterator.next();
				// Each removed member is taken out of the list that the adapter shows, and the
				// adapter is refreshed below.
				userList.remove(next);
			}
			cancelProgressDialog();
			adapter.notifyDataSetChanged();
			Intent intent = new Intent("org.lanvavo.college.delgroupuser");
			// Sends the removed members so other screens can drop them too.
			intent.putParcelableArrayListExtra("delid", delIndexs);
			broadcastManager.sendBroadcast(intent);
		}

	}

	protected void listdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The selection is read from the adapter only at confirm time, replacing the
				// seeded one.
				selindexs = adapter_set.getselindex();
				set_admin_member();
			}
		});
	}

	private void remiseGroupMakeshureDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style); // 添加动画
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		if (isdepartment) {
			msg.setText("确定转让队长?");
		} else {
			msg.setText("确定转让团队?");
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				remiseGroupToUser(userList.get(remiseIndex));
			}
		});
	}

	private void remiseGroupToUser(SimpleUser user) {
		String user_id = user.getClient_id();
		int commodId = 286;
		String url = addSysWebService("system_service.php?action=remise_workgroup");
		// A department handover uses another endpoint and id 336, and it also sends v; the
		// callbacks rely on that id to treat it as a handover.
		if (isdepartment) {
			commodId = 336;
			url = addSysWebService("webservice.php?m=Webservice&c=Company&a=remise_department");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getLoginUser().getToken());
		map.put("workgroup_id", groupinfo.getGroup_id());
		map.put("user_id", user_id);
		if (isdepartment) {
			map.put("v", getVersionString());
		}
		getDataFromServer(new HttpRequest(commodId, url, map) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<BaseResult>(jobj) {
					public BaseResult parse(JSONObject jobj)
							throws RequestException {
						return new BaseResult(jobj);
					}
				};
			}
		});
	}
}

/*
 * Lists the child departments of a company group and lets the user open one of them or create a
 * new one. The launching intent supplies the parent group, company id, member lists and admin
 * flag. onCreate sends request 331 through getDepartmentList, and the reply fills departlist,
 * which filllist passes to the adapter. Creating a department goes from the right title button to
 * EditNameActivity, back through onActivityResult into addNewDepartment (request 330), and a
 * successful reply fetches the list again. A local "delgroupuser" broadcast removes members from
 * userList, and that list is passed on to the department screen when a row is tapped.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatUIContorlActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CompanyMemberRecyclerAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class CompanyDepartmentChooseActivity extends BaseCompatUIContorlActivity {
	/**
	 * Parent department. Its id is the parent_id for both listing and adding, and its lng, lat and
	 * location are copied onto each new department.
	 */
	private Group groupinfo;
	private View emptyLayout;
	private TextView emptyView;
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	/**
	 * Admin flag of the current user. It is 0 when the "admin_flag" extra is absent and is passed
	 * unchanged to the department screen.
	 */
	private int myAdminFlag;
	/**
	 * Company members from the "members" extra. Broadcasts remove entries from it, and it is
	 * passed on when a department row is tapped.
	 */
	private ArrayList<SimpleUser> userList;
	private ProgressBar progressbar;
	/**
	 * Created here so filllist always has a list to give the adapter. Each 331 reply clears and
	 * refills this same object, so the adapter keeps pointing at it.
	 */
	private ArrayList<Group> departlist = new ArrayList<Group>();
	private CompanyMemberRecyclerAdapter adapter;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	/**
	 * Company id from the "companyid" extra. It is sent as company_id when adding and is passed on
	 * to the department screen.
	 */
	private String groupidstr;
	private ArrayList<SimpleUser> selectMemberList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_companyzmember);
		// getDepartmentList dereferences the group, so groupinfo must already be set from the
		// intent when this runs.
		getDepartmentList(groupinfo);
		mFilter = new IntentFilter("org.lanvavo.college.delgroupuser");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// The receiver is registered with LocalBroadcastManager, so it only gets broadcasts sent
		// inside this app process.
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	private void handleEvent(Intent i) {
		if ("org.lanvavo.college.delgroupuser".equals(i.getAction())) {
			ArrayList<SimpleUser> delid = i.getParcelableArrayListExtra("delid");
			// The broadcast must carry a "delid" list. An empty list changes nothing and does not
			// redraw.
			if (!delid.isEmpty()) {
				// userList is null when the screen was started without "members". In that case
				// nothing is removed or redrawn.
				if (null != userList) {
					for (SimpleUser del : delid) {
						for (int m = 0; m < userList.size(); m++) {
							// Members are matched by client id, not by object identity. A delid
							// entry with client id "7" removes the userList entry whose client id
							// is "7".
							if (userList.get(m).getClient_id().equals(del.getClient_id())) {
								userList.remove(m);
							}
						}
					}
					adapter.setList(userList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in onCreate, so the receiver does not outlive the screen.
		if (broadcastManager != null && mReceiver != null)
			broadcastManager
					.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		// Returning true tells the base class the back key was handled.
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		myAdminFlag = getIntent().getIntExtra("admin_flag", 0);
		userList = mIntent.getParcelableArrayListExtra("members");
		selectMemberList = mIntent.getParcelableArrayListExtra("selmembers");
		groupidstr = mIntent.getStringExtra("companyid");
	}

	private void getDepartmentList(Group g) {
		// Request 331 asks for the children of g, sending g's group id as parent_id along with the
		// token and version string.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_list");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", getCurrentUser().getToken());
		params.put("parent_id", g.getGroup_id());
		params.put("v", getVersionString());
		// The id 331 routes the parsed MResult to the matching case in callBackForServerSucess,
		// and each JSON object becomes a Group.
		HttpRequest request = new HttpRequest(331, url, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Group>(json) {
					@Override
					public Group parse(JSONObject json_1) throws RequestException {
						return new Group(json_1);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/***
	 * 获取群组成员列表
	 */
	private void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupidstr);
		HttpRequest request = new HttpRequest(123, url, params) {
			@Override
			public Object parse(JSONObject json)
					throws RequestException {
				return new MResult<SimpleUser>(json) {
					@Override
					public SimpleUser parse(JSONObject json)
							throws RequestException {
						return new SimpleUser(json);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Ends the pull-to-refresh state and swaps the progress bar back for the list that onRefresh
	 * hid. The adapter is built on the first call with departments only and no member list; later
	 * calls replace its group list and redraw.
	 */
	private void filllist() {
		mRecyclerView.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		mRecyclerView.refreshSuccess();
		if (null == adapter) {
			adapter = new CompanyMemberRecyclerAdapter(this,
					departlist, null, 0, 0);
			adapter.setgroupclicklistener(onItemClickListener);
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.setgroupList(departlist);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 123://获取群组成员列表
				// The member list replaces userList and is sent out as
				// "org.lanvavo.college.groupusers" so other screens can see it. Nothing on this
				// screen sends request 123, so this case is only reached if the base class does.
				userList = ((MResult<SimpleUser>) result).getObjects();
				filllist();
				Intent intent = new Intent("org.lanvavo.college.groupusers");
				intent.putParcelableArrayListExtra("groupusers", userList);
				intent.putExtra("groupid", groupidstr);
				broadcastManager.sendBroadcast(intent);
				exittxt.setText("");
				break;
			// Department created: shows a toast, calls workGroupChanged, then reloads the children
			// of groupinfo so the new department appears.
			case 330:
				ToastUtils.showLongToastRes(this,R.string.creat_suc);
				workGroupChanged();
				getDepartmentList(groupinfo);
				break;
			case 331:
				MResult<Group> r = (MResult<Group>) result;
				// Clearing and refilling keeps the same list object the adapter already holds.
				departlist.clear();
				departlist.addAll(r.getObjects());
				filllist();
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 123:
				ToastUtils.showLongToast(mContext, result.getMsg());
				break;

			default:
				// Failures other than 123 only show a toast when the server sent a non-empty
				// message.
				if (!isNull(result.getMsg())) {
					ToastUtils.showLongToast(mContext, result.getMsg());
				}
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int what, int status) {
		super.callBackForGetDataFailed(what, status);
	}

	@Override
	protected void findView() {
		super.findView();
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		emptyView = (TextView) findViewById(R.id.emptyview);
		emptyLayout = findViewById(R.id.empty_layout);

		// The empty layout is shown in place of the list whenever the adapter has no rows.
		mRecyclerView.setEmptyView(emptyLayout);

		title = (TextView) findViewById(R.id.title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		hideSearchlayout();
		View temp_layout = findViewById(R.id.top_temp_layout);
		temp_layout.setVisibility(View.VISIBLE);
		title.setText("选择部门");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPopupMenu();
			}
		});
		emptyView.setText(R.string.nosearch_content);
		// The add icon is set by showright, which also sets right_add, so tapping this button
		// opens add_member.
		right.setVisibility(View.VISIBLE);
		showright();
		// Only pull-to-refresh is active. onRefresh hides the list and shows progress, and the
		// next 331 reply reverses that through filllist.
		mRecyclerView.setLoadingMoreEnabled(false);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				mRecyclerView.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				getDepartmentList(groupinfo);
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
			default:
				break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Both branches dismiss the progress dialog, so every request id ends with the dialog
		// cancelled.
		int id = request.getId();
		switch (id) {
			case 123://获取群组成员列表
				cancelProgressDialog();
				break;
			default:
				cancelProgressDialog();
				break;
		}
	}

	private void showPopupMenu() {
		if (right_add)
			add_member();
	}

	/**
	 * Stays false until showright runs. While false, tapping the right button does nothing.
	 */
	private boolean right_add = false;

	/**
	 * 设置右侧按钮图片
	 */
	private void showright() {
		right.setImageResource(R.drawable.chat_add);
		right_add = true;
	}

	/**
	 * 新建部门
	 */
	private void add_member() {
		// EditNameActivity is started with type 5 and two prompt strings. Its result comes back in
		// onActivityResult under ADD_DEPARTMENT_RESULT.
		Intent intent = new Intent(mappContext, EditNameActivity.class);
		intent.putExtra("titlestr", "设置部门名称");
		intent.putExtra("titlehintstr", "部门名称");
		intent.putExtra("type", 5);
		startActivityForResult(intent,ADD_DEPARTMENT_RESULT);
	}

	/**
	 * The name-entry screen and the department screen are both started with this code, so a
	 * RESULT_OK from either one reaches the add branch below.
	 */
	private final int ADD_DEPARTMENT_RESULT=1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case ADD_DEPARTMENT_RESULT:
					// Reads the entered name from "newname" and creates the department under
					// groupinfo.
					String nameStr = data.getStringExtra("newname");
					addNewDepartment(nameStr,groupinfo);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Marks the pull-to-refresh as failed so its spinner stops when there is no network.
		mRecyclerView.refreshFail();
	}

	/**
	 * 点击部门
	 */
	private View.OnClickListener onItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's tag under R.id.TAG is expected to hold the Group for that row.
			Group g = (Group) v.getTag(R.id.TAG);
			Intent intent1 = new Intent(mappContext, CompanyDepartmentHomeActivity.class);
			// 记录部门的成员列表
			intent1.putParcelableArrayListExtra("members", userList);
			intent1.putParcelableArrayListExtra("selmembers", selectMemberList);
			intent1.putExtra("companyid", groupidstr);
			intent1.putExtra("admin_flag", myAdminFlag);
			intent1.putExtra("groupinfo", g);
			// Opens the department screen in add mode, passing along the member lists, company id
			// and admin flag.
			intent1.putExtra("isaddmode", true);
			startActivityForResult(intent1,ADD_DEPARTMENT_RESULT);
		}
	};

	/***
	 * 新增部门
	 * @param namestr
	 */
	private void addNewDepartment(String namestr,Group parentGroup) {
		// Request 330 creates a department named namestr in company groupidstr under parentGroup,
		// copying the parent's location fields. The success case does not read the reply body.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=add_department");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", getCurrentUser().getToken());
		params.put("company_id", groupidstr);
		params.put("parent_id", parentGroup.getGroup_id());
		params.put("group_name", namestr);
		params.put("lng", parentGroup.getlng());
		params.put("lat", parentGroup.getlat());
		params.put("location", parentGroup.getlocation());
		params.put("v", getVersionString());
		HttpRequest request = new HttpRequest(330, url, params) {
			@Override
			public Object parse(JSONObject secondResult) throws RequestException {
				return new MResult<BaseResult>(secondResult) {
					@Override
					public BaseResult parse(JSONObject secondResult) throws RequestException {
						return new BaseResult(secondResult);
					}
				};
			}
		};
		getDataFromServer(request);
	}
}

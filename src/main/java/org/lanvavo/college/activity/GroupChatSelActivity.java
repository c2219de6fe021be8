/*
 * Loads the members of one work group from the server and shows them in a selectable list. The
 * request sends the current user's token and the group's id, and it is tagged with id 123 so the
 * success and failure callbacks can match it. On success, filllist removes members whose
 * activation flag is 0. The rest go into a GroupchatselAdapter that also gets the app's note
 * names. On a server or fetch failure, the cache-loading task runs instead. Pull-to-refresh hides
 * the list, shows the progress bar and sends the same request again.
 */
package org.lanvavo.college.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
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
import org.lanvavo.college.adapter.GroupchatselAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class GroupChatSelActivity extends BaseActivity {
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressbar;
	private XtomListView userListView;
	private GroupchatselAdapter adapter;
	private ArrayList<SimpleUser> userList;
	private TextView title;
private ImageButton back;
	private Group groupinfo;
	private int list_type = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupchatsel);
		super.onCreate(savedInstanceState);
		// getClientList reads groupinfo, so the activity relies on getExras having set it before
		// this point.
		getClientList();
	}

	@Override
	public void onResume() {
		super.onResume();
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
	protected void getExras() {
		// The "groupinfo" extra is required, because getClientList and setListener both call
		// methods on this object without a null check.
		groupinfo = (Group) getIntent().getParcelableExtra("groupinfo");
	}

	private void getDBList() {
		LoadDBTask task = new LoadDBTask();
		task.execute();
	}

	private void saveDBList() {
		SaveDBTask task = new SaveDBTask();
		task.execute();
	}

	/**
	 * This runs after the cache task. An empty or null list ends the loading state so the user can
	 * refresh again; otherwise the cached list is shown.
	 */
	private void getDBList_done() {
		if (userList == null || userList.size() == 0) {
			// 缓存为空，结束加载状态，可下拉刷新重试
			layout.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
			layout.refreshSuccess();
		} else {
			log_w("getDBList_done  --");
			filllist();
		}
	}

	public void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		// Id 123 is the key that callBackForServerSucess, callBackForServerFailed and
		// callBackForGetDataFailed switch on to recognise this request.
		HttpRequest request = new HttpRequest(123, url, params) {
			@Override
			public Object parse(JSONObject data) throws RequestException {
				return new MResult<SimpleUser>(data) {

					@Override
					public SimpleUser parse(JSONObject data) throws RequestException {
						return new SimpleUser(data);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	private void filllist() {
		log_w("filllist  --");
		// The list is shown and the refresh finished before filtering, so the loading state ends
		// even when the server returned no members.
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		// 未激活成员的下标，倒序存放以便逐个删除
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		if (userList != null) {
			if (userList.size() > 0) {
				int size = userList.size();
				for (int i = 0; i < size; i++) {
					if (userList.get(i).getis_activated() == 0) {
						indexs.add(0, Integer.valueOf(i));
					}
				}
				if (indexs.size() > 0) {
					for (Integer tem : indexs) {
						// intValue() selects remove(int index); passing the Integer itself would
						// call remove(Object) and look for an equal element instead. The indices
						// are in descending order, so each removal leaves the lower ones valid.
						// For example, inactive members at 1 and 3 give [3, 1]: removing 3 first
						// keeps index 1 on the same member.
						userList.remove(tem.intValue());
					}
				}
			}
		}
		if (adapter == null) {
			// The adapter is built only on the first fill, and note names are attached only then.
			// Later fills hand the new list to the existing adapter.
			adapter = new GroupchatselAdapter(this, userList, groupinfo, userListView);// 别名列表
			ArrayList<NoteName> notenames=getApplicationContext().getnote_names();
			adapter.setnote_names(notenames);
			userListView.setAdapter(adapter);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();// 通知修改
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		MResult<SimpleUser> mResult;
		switch (request.getId()) {
		case 123:
			// The cast holds because the parse override in getClientList wraps every response for
			// this request id in an MResult of SimpleUser.
			mResult = (MResult<SimpleUser>) result;
			userList = mResult.getObjects();
			filllist();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 123:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			// After a server error, a load from the local cache is tried. That task always
			// finishes by calling getDBList_done, which ends the loading state if userList is
			// still empty.
			getDBList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		userListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		title = (TextView) findViewById(R.id.title);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back = (ImageButton) findViewById(R.id.button_title_left);
	}

	@Override
	protected void setListener() {
		title.setText(groupinfo.getNickname());
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		userListView.init();
		userListView.setLoadmoreable(false);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
				// Hiding the layout and showing the progress bar reverses what filllist and
				// getDBList_done do when a load finishes.
				layout.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
				getClientList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout xtomRefreshLoadmoreLayout) {
			}
		});
		// Load-more is turned off on both the list view and the layout, so the whole member list
		// comes from a single request.
		layout.setLoadmoreable(false);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 123:

			break;

		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 123:
			break;

		default:
			break;
		}
	}

	/**
	 * onPostExecute runs on the UI thread and calls getDBList_done. That method then decides from
	 * the current userList whether to show the list or only end the loading state.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (loading)
				return null;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}

	}

	private class SaveDBTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}

	@Override
	protected void callBackForGetDataFailed(int errcode, int typeid) {
		super.callBackForGetDataFailed(errcode, typeid);
		switch (typeid) {
		case 123:
			// A failure to get data also falls back to the cache task after the base class has
			// handled the error, as the server-failure callback does.
			getDBList();
			break;
		default:
			break;
		}
	}

}

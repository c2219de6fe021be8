/*
 * Lets the user pick one coworker or one group and hands the choice back to the calling screen,
 * or, in greeting-card mode, opens the card page for it. The coworker list comes either from the
 * server (request id 38) or from the local database cache. The group list always comes from the
 * database. The two loads run at the same time. The getting_users and getting_group flags gate
 * filllist, so the list is built only once both loads have finished. A click on a row may show a
 * confirmation dialog first, and then sendresult records the pick as recent and finishes with
 * RESULT_OK.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirobex.share.entity.Recent;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.LianxirenRecyclerAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.ChangUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.db.RecentDbClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.greetingcard.GreetingCardActivity;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class SelOneActivity extends BaseActivity {
	private LianxirenRecyclerAdapter adapter;
	private XRecyclerView mrecyclerView;
	private View mfootview;
	private ProgressBar progressbar;

	/**
	 * Full coworker list, from the server or the cache; filllist copies each entry's nickname,
	 * avatar and note nickname into the matching chang_userList entries.
	 */
	private ArrayList<SimpleUser> dd_userList;
	/**
	 * List the adapter shows, read from ChangUserDBClient with arguments (current user id, 0).
	 */
	private ArrayList<SimpleUser> chang_userList;
	private GroupListDBClient mGroupClient;
	private ArrayList<Group> groupList;
	private PersionDBClient mDdClient;
	private ChangUserDBClient mClient;
	/**
	 * Each flag is true while its source is still loading; filllist is reached only when both are
	 * false.
	 */
	private boolean getting_group, getting_users;
	/**
	 * Set when the server returns an empty list, so getDBList_done stops asking the server again
	 * once the cache is also empty.
	 */
	private boolean server_empty;
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private String titlestr;

	private View search_lay;

	private SimpleUser seluser;
	private Group selgroup;
	private AlertDialog dlg;
	/**
	 * Intent flags that decide what a selection does; cc_approve is checked first, then cc_report,
	 * then fromgreetingcard.
	 */
	private boolean cc_approve, cc_report, fromgreetingcard;

	private MessageContent messageItem;
	private AllUserDBClient alluserClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selone);
		super.onCreate(savedInstanceState);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(mLayoutManager);
		mGroupClient = GroupListDBClient.get(mappContext);
		getting_group = getApplicationContext().getting_group();
		log_w("getting_group =" + getting_group);
		// Starts true so that a group load which finishes first does not call filllist before any
		// users exist.
		getting_users = true;
		mDdClient = PersionDBClient.get(mappContext);
		mClient = ChangUserDBClient.get(mappContext, getCurrentUser().getId());
		int last_gettime = Prefs.getInt(mappContext, "workmate_time");
		int new_login_gettime_n = 0;
		// If the login value cannot be parsed it stays 0, and a 0 forces a server fetch below.
		try {
			new_login_gettime_n = Integer.parseInt(getCurrentUser().getworkmate_time());
		} catch (NumberFormatException e) {

		}
		boolean onSaveInstanceState = false;
		if (savedInstanceState != null) {
			onSaveInstanceState = savedInstanceState.getBoolean("onSaveInstanceState", false);
		}
		log_w("onSaveInstanceState =" + onSaveInstanceState);
		// After a restore, both lists are reloaded from the database; getDBList_done still fetches
		// from the server if the user cache is empty.
		if (onSaveInstanceState) {
			getting_group = true;
			new LoadGroupDBTask().execute();
			getDBList();
		} else if (new_login_gettime_n == 0 || last_gettime == 0 || new_login_gettime_n > last_gettime) {
			log_w("new_login_gettime_n =" + new_login_gettime_n + ", last_gettime=" + last_gettime);
			getClientList();
			getting_group = true;
			new LoadGroupDBTask().execute();
		} else {
			getDBList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Marker read back in onCreate to pick the restore path.
		savedInstanceState.putBoolean("onSaveInstanceState", true);
		log_w("onSaveInstanceState ");
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		titlestr = this.mIntent.getStringExtra("titlestr");
		cc_approve = this.mIntent.getBooleanExtra("cc_approve", false);
		cc_report = this.mIntent.getBooleanExtra("cc_report", false);
		messageItem = this.mIntent.getParcelableExtra("forward_msg");
		fromgreetingcard=this.mIntent.getBooleanExtra("fromgreetingcard", false);
		
	}

	@Override
	public void onDestroy() {
		dlg = null;
		super.onDestroy();
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private void saveDBList() {
		new SaveDBTask().execute();
	}

	/**
	 * Runs after a database load. With no cached users and no earlier empty server reply, it
	 * starts a server fetch and leaves getting_users true, so the list waits for that reply.
	 */
	private void getDBList_done() {
		log_w("getDBList_done  --");
		if ((dd_userList == null || dd_userList.size() == 0) && !server_empty) {
			getClientList();
			getting_users = true;
		} else {
			getting_users = false;
		}

		if (!getting_group && !getting_users)
			filllist();
		else
			return;
	}
	
	/**
	 * Group load finished; the list is built now only if users are not still loading.
	 */
	private void getGroupDBList_done() {
		getting_group = false;
		log_w("getGroupDBList_done  --");
		if (!getting_users)
			filllist();
		else
			return;
	}
	public void getClientList() {
		String url = addSysWebService("system_service.php?action=get_workmate_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		// Id 38 ties this request to the cases in the callbacks below; each JSON object becomes
		// one SimpleUser inside an MResult.
		getDataFromServer(new HttpRequest(38, url, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<SimpleUser>(json) {

					@Override
					public SimpleUser parse(JSONObject json) throws RequestException {
						return new SimpleUser(json);
					}

				};
			}
		});
	}

	/**
	 * Merges the display fields, sorts the groups, then creates the adapter on the first call or
	 * refreshes the existing one on later calls.
	 */
	private void filllist() {
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE);

		// 更新昵称 和头像
		if (chang_userList != null && chang_userList.size() > 0 && dd_userList != null && dd_userList.size() > 0) {
			// The nested match is by client_id and the first match wins; entries with no match
			// keep their own values.
			for (SimpleUser item : chang_userList) {
				for (SimpleUser item2 : dd_userList) {
					if (item.getClient_id().equals(item2.getClient_id())) {
						item.setNickname(item2.getNickname());
						item.setAvatar(item2.getAvatar());
						item.setnote_nickname(item2.getnote_nickname());
						break;
					}
				}
			}
		}
		sortgroupsbypinyin();

		if (adapter == null) {
			adapter = new LianxirenRecyclerAdapter(this, chang_userList, 4, 2);
			Prefs.saveFlag(getApplicationContext(), "setnewcontact_img");
			adapter.setseloneclicklistener(seloneclickListener);
			adapter.setShowCreateCompany(false);
			adapter.setgroupList(groupList);
			adapter.setddhylisener(mddgyClickListener);
			addFootView();
			mrecyclerView.setAdapter(adapter);
		} else {

			adapter.setList(chang_userList);
			adapter.setgroupList(groupList);
			adapter.notifyDataSetChanged();

		}
	}

	private void addFootView() {
		// The footer is inflated and attached only once, even though filllist can run many times.
		if (mfootview == null) {
			mfootview = LayoutInflater.from(mContext).inflate(R.layout.emptyfootview2, null);
			mrecyclerView.setFootView(mfootview);
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 38:
			MResult<SimpleUser> mresult = (MResult<SimpleUser>) result;
			dd_userList = mresult.getObjects();
			// An empty server answer falls back to the local cache. If the cache is also empty,
			// getDBList_done does not ask the server again.
			if (dd_userList == null || dd_userList.size() == 0) {
				server_empty = true;
				getDBList();
				break;
			}
			// Inactive users are moved to the end before the list is cached and shown.
			sortddusers();
			try {
				// The server's time is stored only if it parses, so the next onCreate can compare
				// against it.
				int new_login_gettime_n = Integer.parseInt(mresult.getWorkmate_time());
				Prefs.saveInt(mappContext, "workmate_time", new_login_gettime_n);
			} catch (NumberFormatException e) {

			}
			getting_users = false;
			// Caches the new list in the background; filllist below reads the same dd_userList
			// field.
			saveDBList();
			if (!getting_group && !getting_users)
				filllist();
			else
				return;
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 38:
			// Shows the server's message, then falls back to the cached lists.
			ToastUtils.showLongToast(mappContext, result.getMsg());
			getDBList();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int resultCode, int id) {
		super.callBackForGetDataFailed(resultCode, id);
		switch (id) {
		case 38:
			// A request that failed without a server result also falls back to the cache.
			getDBList();
			break;
		default:
			break;
		}
	}

	/**
	 * Users with is_activated 0 are split off in their original order. The rest are sorted by
	 * charindex, and the inactive users are appended after them.
	 */
	private void sortddusers() {
		if (dd_userList != null && dd_userList.size() > 0) {
			ArrayList<SimpleUser> need_sort_list = new ArrayList<SimpleUser>();
			ArrayList<Integer> remove_list = new ArrayList<Integer>();
			int size = dd_userList.size();
			for (int i = 0; i < size; i++) {
				SimpleUser user = dd_userList.get(i);
				if (user.getis_activated() == 0) {
					// Inserting at the front keeps the indices in descending order. Example:
					// inactive users at 1 and 3 give [3, 1], so removing 3 first leaves index 1
					// still valid.
					remove_list.add(0, i);
					need_sort_list.add(user);
				}
			}
			if (remove_list.size() > 0) {
				for (int m : remove_list) {
					// m is a primitive int, so this is remove(int index), not remove(Object).
					dd_userList.remove(m);
				}

			}

			sortusersbypinyin(dd_userList);
			if (need_sort_list.size() > 0) {
				dd_userList.addAll(need_sort_list);
			}

		}

	}

	/**
	 * Bubble sort in ascending charindex order; swapping only on a strictly greater value keeps
	 * equal keys in their input order.
	 */
	private void sortusersbypinyin(List<SimpleUser> dd_userList) {
		if (dd_userList != null) {
			int size = dd_userList.size();

			for (int i = 0; i < size - 1; i++) {
				for (int j = 0; j < size - 1 - i; j++) {
					if (dd_userList.get(j).getCharindex().compareTo(dd_userList.get(j + 1).getCharindex()) > 0)
					// 交换位置
					{
						SimpleUser t = dd_userList.get(j);
						dd_userList.set(j, dd_userList.get(j + 1));
						dd_userList.set(j + 1, t);
					}
				}
			}
		}
	}

	@Override
	protected void findView() {
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		mrecyclerView = (XRecyclerView) findViewById(R.id.teammember_listview);
		search_lay = findViewById(R.id.search_lay);

		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

	}

	@Override
	protected void setListener() {
		// 下剧刷新
		mrecyclerView.setPullRefreshEnabled(false);
		// 上拉加载够多
		mrecyclerView.setLoadingMoreEnabled(false);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		// In greeting-card mode the search screen is opened without expecting a result; otherwise
		// the answer comes back to onActivityResult as request 1.
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(fromgreetingcard) {
					Intent intent=new Intent(mappContext,SearchforGreetingCardActivity.class);
					intent.putExtra("fromgreetingcard", fromgreetingcard);
					startActivity(intent);
				}else {
					Intent mintent = new Intent(mappContext, SearchActivity.class);
					mintent.putExtra("sel_result", true);
					startActivityForResult(mintent, 1);
				}
				
			}
		});

		if (isNull(titlestr)) {
			title.setText("联系人");
		} else {
			title.setText(titlestr);
		}
	}

	/**
	 * The row's R.id.TAG tag holds either a Group or a SimpleUser. The other selection is cleared
	 * so that sendresult and cc_dialog see a single target.
	 */
	private View.OnClickListener seloneclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object item = v.getTag(R.id.TAG);
			if (item instanceof Group) {
				Group myitem = (Group) item;
				selgroup = myitem;
				seluser = null;
				if (cc_approve) {
					{
						cc_dialog(6);
					}
				} else if (cc_report) {
					{
						cc_dialog(7);
					}
				}else if(fromgreetingcard) {
					Intent mintent = new Intent(SelOneActivity.this, GreetingCardActivity.class);
					mintent.putExtra("member", (Parcelable) item);
					mintent.putExtra("weburl", "https://web.greetings.example/greetingCard/v1/#/gcardlist");
					startActivity(mintent);
				} else {
					sendresult();
				}
			} else if (item instanceof SimpleUser) {
				SimpleUser teamitem = (SimpleUser) item;
				seluser = teamitem;
				// The current user cannot be chosen; seluser is still set, but nothing else
				// happens.
				if (getCurrentUser().getId().equals(seluser.getClient_id())) {
					ToastUtils.showLongToast(mappContext, "不能选择自己!");
				} else {
					selgroup = null;
					if (cc_approve) {
						{
							cc_dialog(6);
						}
					} else if (cc_report) {
						{
							cc_dialog(7);
						}
					}else if(fromgreetingcard) {

						Intent mintent = new Intent(SelOneActivity.this, GreetingCardActivity.class);
						mintent.putExtra("member", (Parcelable) item);
						mintent.putExtra("weburl", "https://web.greetings.example/greetingCard/v1/#/gcardlist");
						startActivity(mintent);
						
					} else {
						sendresult();
					}
				}
			}
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 38:
			// Marks users as loading as soon as request 38 is sent.
			this.getting_users = true;
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 38:
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces the whole user cache with dd_userList as it is when the task runs.
	 */
	private class SaveDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			mDdClient.clear();
			mDdClient.insert(dd_userList);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (loading)
				return null;
			loading = true;
			// Both lists are written on a background thread and read in onPostExecute on the UI
			// thread.
			dd_userList = mDdClient.select();
			chang_userList = mClient.select(getCurrentUser().getId(), 0);
			// Groups are read here only when no separate group load is pending; otherwise
			// LoadGroupDBTask provides them.
			if (!getting_group) {
			    groupList = getRealDepartment();
			}
			sortddusers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}
	}

	/**
	 * Reloads only chang_userList and then goes through the same getDBList_done gate.
	 */
	private class LoadChangDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			chang_userList = mClient.select(getCurrentUser().getId(), 0);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDBList_done();
		}
	}

	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (loading)
				return null;
			// Fills groupList in the background; getGroupDBList_done then clears getting_group.
			groupList = getRealDepartment();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getGroupDBList_done();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are ignored completely, including the super call.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {
			case 1:
				// Search can return a group, a user, or both; a OneUser is converted to a
				// SimpleUser before use.
				selgroup = data.getParcelableExtra("selgroup");
				OneUser seluser2 = data.getParcelableExtra("seluser");
				if (seluser2 != null)
					seluser = new SimpleUser(seluser2);
				else
					seluser = null;
				if (cc_approve) {
					{
						cc_dialog(6);
					}
				} else if (cc_report) {
					{
						cc_dialog(7);
					}
				} else {
					sendresult();
				}
				break;
			case 10:
				// The friend screen (request 10) returns a SimpleUser directly, and it is sent
				// without a dialog.
				seluser = data.getParcelableExtra("seluser");
				sendresult();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A group wins over a user. The pick is saved as recent, the forwarded message passes through
	 * unchanged, and nothing happens if both are null.
	 */
	private void sendresult() {
		if (selgroup != null) {
			RecentDbClient.inserRecent(mappContext, new Recent(selgroup), getCurrentUser().getId());
			Intent intent = new Intent();
			intent.putExtra("selgroup", selgroup);
			intent.putExtra("messageItem", messageItem);
			setResult(RESULT_OK, intent);
			finish();
		} else if (seluser != null) {
			RecentDbClient.inserRecent(mappContext, new Recent(seluser), getCurrentUser().getId());
			Intent intent = new Intent();
			intent.putExtra("seluser", seluser);
			intent.putExtra("messageItem", messageItem);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private Comparator<Group> comparator_pinyin = new Comparator<Group>() {

		@Override
		public int compare(Group s1, Group s2) {
			// Returns -1 when s1's pinyin sorts before s2's, so groups end up in ascending pinyin
			// order.
			return s2.getPinyin().compareTo(s1.getPinyin()) > 0 ? -1 : (s2.getPinyin().compareTo(s1.getPinyin()) == 0 ? 0 : 1);
		}
	};

	/**
	 * Pinyin is recomputed from each nickname on every call; lists of 0 or 1 groups are left as
	 * they are.
	 */
	private void sortgroupsbypinyin() {
		if (groupList != null && groupList.size() > 1) {
			for (Group item : groupList) {
				item.setPinyin(BaseUtil.getLetter2(item.getNickname()));
			}
			Collections.sort(groupList, comparator_pinyin);
		}
	}

	/**
	 * Builds the text "确定发送给<name>吗?". A type-2 group with a short name uses that short name, and
	 * a user with a note name uses the note name. OK dismisses the dialog and sends.
	 */
	private void cc_dialog(int mtype) {
		if (selgroup == null && seluser == null) {
			ToastUtils.showLongToast(mContext, "最少要选择一个转发对象!");
		} else {
			dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_approve);
			TextView msg = (TextView) window.findViewById(R.id.msg);
			msg.append("确定发送给");
			if (selgroup != null) {
				String name = selgroup.getNickname();
				if (selgroup.getGroup_type() == 2 && !isNull(selgroup.getShort_name())) {
					name = selgroup.getShort_name();
				}
				SpannableString mlabel = new SpannableString(name);
				msg.append(mlabel);
			} else if (seluser != null) {
				String name = seluser.getNickname();
				String note_name = getApplicationContext().getnote_name(seluser.getClient_id());
				if (!isNull(note_name)) {
					name = note_name;
				}
				SpannableString mlabel = new SpannableString(name);
				msg.append(mlabel);
			}
			msg.append("吗?");
			TextView cancel = (TextView) window.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
			TextView ok = (TextView) window.findViewById(R.id.ok);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
					sendresult();
				}
			});
		}
	}

	/**
	 * Passes the current mode flags on; the pick comes back as request 10.
	 */
	private void gotoddfriend() {
		Intent intent = new Intent(mContext, DdFriendActivity.class);
		intent.putExtra("list_type", 4);
		intent.putExtra("cc_approve", cc_approve);
		intent.putExtra("cc_report", cc_report);
		intent.putExtra("fromgreetingcard", fromgreetingcard);
		startActivityForResult(intent, 10);
	}

	private View.OnClickListener mddgyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			gotoddfriend();
		}

	};

	/**
	 * Joined groups minus the first one with type 2 and member status 3. Example: if entries 1 and
	 * 4 both match, only entry 1 is removed.
	 */
	private ArrayList<Group> getRealDepartment() {
		ArrayList<Group> groups = getRealDepartmentFromAllGroups(mGroupClient.select(getCurrentUser().getId()));
		boolean containlocal = false;
		int localIndex = 0;
		for (int i = 0; i < groups.size(); i++) {
			Group group = groups.get(i);
			if (group.getGroup_type() == 2 && group.getMember_status() == 3) {
				containlocal = true;
				localIndex = i;
				break;
			}
		}
		if (containlocal) {
			groups.remove(localIndex);
		}
		return groups;
	}

	@NonNull
	private ArrayList<Group> getRealDepartmentFromAllGroups(ArrayList<Group> groups) {
		if (alluserClient == null) {
			alluserClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		}
		return alluserClient.getJoinedGroups(getCurrentUser().getId(), groups);
	}

}

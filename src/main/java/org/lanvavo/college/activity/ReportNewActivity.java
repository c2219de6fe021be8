/*
 * Hosts the H5 report editor in the inherited web view and lets that page pick report recipients
 * through native screens. getExras sets up the page: it resolves the group record from the local
 * database and picks the page URL from the report type. onH5StartGiveParams and the
 * "h5GetDefaultPeople" call then send the page a default recipient. That recipient is either the
 * user passed in the intent or one read back from DefaultChoosedUserDBClient and Prefs.
 * otherMothdForH5 sends H5 calls to person pickers or a dialog, and onActivityResult returns each
 * pick through the matching jsApi completion handler. A recipient picked under request 12 is saved
 * under the current user id, the "Report" tag, the group and the report type, so the next report
 * can reuse it.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.selectuser.SelUserDataCache;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.DefaultChoosedUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.DefaultChoosedUser;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.util.Prefs;

public class ReportNewActivity extends CommonWebActivity {
	/**
	 * Category tag used in two places: inside the Prefs keys (myId + BIGTYPE, and myId + BIGTYPE +
	 * group id), and as the type argument to DefaultChoosedUserDBClient.
	 */
	private final static String BIGTYPE = "Report";
	private Group groupinfo;
	private TextView title;
	private ImageButton left;
	/**
	 * Report type from the intent, defaulting to 0. Values 0 to 4 pick a page and a fallback
	 * title; any other value gets the common page and the title "汇报".
	 */
	private int report_type;
	private String titleStr;
	private GroupListDBClient mGroupClient ;
	/**
	 * Set only when the recipient picker (request 12) returns. It is then left out of the copy-to
	 * candidates and of preselected copy-to users.
	 */
	private DdUser acceptUser;// 接收人
	private AllUserDBClient allUserDBClient;

	private boolean from_widget;
	private boolean from_notification;
	private AlertDialog dlg;
	private String entry;
	private SimpleUser user;
	/**
	 * Remark names. Wherever a person's name is sent to H5, a matching remark name replaces the
	 * nickname or stored name.
	 */
	private ArrayList<NoteName> note_names;
	private String myId;
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	/** 默认接收人 */
	private DefaultChoosedUserDBClient dbClient;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		uploadFileCategory = "7";
		// The receiver registered here is unregistered in onDestroy.
		registerReloadRecevier();
		allUserDBClient = AllUserDBClient.get(mContext, getCurrentUser().getId()) ;
		note_names = getApplicationContext().getnote_names();
		myId = getCurrentUser().getId();
		isRecordEnable = BaseUtil.isHasRecordPermission(this);
	}

	// 注册广播，用户接受来自H5的关闭指令
	private void registerReloadRecevier() {
		mFilter = new IntentFilter("org.lanvavo.college.approve.h5.reload");
		mFilter.addAction("org.lanvavo.college.closelastpage");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String ACTION = intent.getAction();
				// Goes through the overridden finish(), so closing may be deferred while the H5
				// draft cache is handled.
				if ("org.lanvavo.college.closelastpage".equals(ACTION)) {
					finish();
				} else if ("org.lanvavo.college.approve.h5.reload".equals(ACTION)) {
					String reloadurl = intent.getStringExtra("reloadurl");
					// Reloads only if this page's url contains the broadcast fragment. For
					// example, reloadurl "day.html" matches a url ending in day.html, and requests
					// meant for other pages are ignored.
					if (!isNull(reloadurl) && url.contains(reloadurl)) {
						reloadUrl();
					}
				}

			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	// 不传地址，就是点新建的情况，通过类型获取相应的地址
	private String getH5FulHttpUrlFromtype(int report_type) {
		String tailUrl = "";
		switch (report_type) {
		case 0:// 通用汇报
			tailUrl = "common.html";
			break;
		case 1:// 日报
			tailUrl = "day.html";
			break;
		case 2:// 周报
			tailUrl = "week.html";
			break;
		case 3:// 月报
			tailUrl = "month.html";
			break;
		case 4:// 进度汇报
			tailUrl = "plan.html";
			break;
		default:
			tailUrl = "common.html";
			break;
		}
		return H5UrlFactory.getH5ReportFullHttpUrl(tailUrl);
	}

	/**
	 * 父类回调此方法，通知子类进行不同页面的跳转
	 * 
	 * @param datagetfromH5
	 *            返回父类处理过h5返回值的集合数据
	 */
	@Override
	protected void h5openWebView(JSONObject datagetfromH5) {
		String h5toUrl;
		try {
			// If "url" is missing, getString throws and the catch skips the whole navigation.
			h5toUrl = datagetfromH5.getString("url");
			// isfinish "0" opens the detail page and keeps this one, "1" opens it and closes this
			// one, and "2" closes without opening anything; any other value does nothing.
			String isFinish = "1";// 是否关闭此页面，默认是关闭此页。
			if (datagetfromH5.has("isfinish")) {
				isFinish = datagetfromH5.getString("isfinish");
			}
			String urlStr = H5UrlFactory.getH5ReportDetailFullHttpUrl(h5toUrl);
			// 1条件判断，属于哪种跳转
			if (isFinish.equals("0")) {// 不关闭此页面，打开新页面
				startActivity(new Intent(this, ReportInfoNewActivity.class).putExtra("weburl", urlStr).putExtra("from", "ReportNewActivity"));

			} else if (isFinish.equals("1")) {// 关闭此页面，打开新页面
				startActivity(new Intent(this, ReportInfoNewActivity.class).putExtra("weburl", urlStr).putExtra("from", "ReportNewActivity"));
				finish();
				overridePendingTransition(R.anim.right_in, R.anim.left_out);
			} else if (isFinish.equals("2")) {// 返回时关闭此页面
				// Broadcasts the target url so that the open page whose url contains it reloads,
				// then finishes this page 500 ms later. The delay is posted on the title view, so
				// findView must already have run.
				sendReloadUrlBroadcast(h5toUrl);
				title.postDelayed(new Runnable() {
					public void run() {
						ReportNewActivity.this.finish();
					}
				}, 500);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	@Override
	public void closeCurrentActivity() {
		finish();
	}

	@Override
	protected boolean onKeyBack() {
		checkfinish();
		return true;
	}

	private void checkfinish() {
		finish();
	}

	@Override
	protected void getExras() {
		// The group from the intent is swapped for the stored record. If that record has a company
		// id that is neither empty nor "0", the company's record replaces it. If the result has no
		// nickname, it is read again by its own group id. Any select may return null, which leaves
		// groupinfo null.
		mGroupClient = GroupListDBClient.get(this) ;
		titleStr = getIntent().getStringExtra("title");
		entry = getIntent().getStringExtra("entry");
		report_type = getIntent().getIntExtra("report_type", 0);
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		if (null != groupinfo) {
			groupinfo = mGroupClient.select(groupinfo.getGroup_id(),
					getCurrentUser().getId());
			if (null != groupinfo) {
				String cagrouId = groupinfo.getCompany_id();
				if (!isNull(cagrouId)) {
					if (!cagrouId.equals("0")) {
						groupinfo = mGroupClient.select(cagrouId,getCurrentUser().getId());
					}
				}
				if (null != groupinfo && isNull(groupinfo.getNickname()))
					groupinfo = mGroupClient.select(groupinfo.getGroup_id(),getCurrentUser().getId());
			}
		}
		user = getIntent().getParcelableExtra("user");
		// The type-based page is used only when the caller passed no weburl.
		url = getIntent().getStringExtra("weburl");
		titleStr = getIntent().getStringExtra("title");
		if (isNull(url)) {
			url = getH5FulHttpUrlFromtype(report_type);
		}
		from_widget = getIntent().getBooleanExtra("from_widget", false);
		from_notification = getIntent().getBooleanExtra("from_notification",
				false);
	}

	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
	}

	@Override
	protected void setTitleFromH5(String h5title) {
		// The title sent by H5 is shown only when the intent supplied no title.
		if (true == isNull(titleStr)) {
			title.setText(h5title);
		}	
	}
	
	/**
	 * 传递参数给h5
	 */
	@Override
	protected void onH5StartGiveParams() {
		JSONObject data = new JSONObject();
		try {
			data.put("workgroup_id", groupinfo.getGroup_id());
			data.put("entry", entry);
			data.put("userId", getCurrentUser().getId());
			// Entries "1" and "4" use the intent's user and group as the default recipient; every
			// other entry looks up a stored default.
			if (entry.equals("1") || entry.equals("4")) {
				JSONArray mJsonArray = new JSONArray();
				JSONObject jsPersonObj = new JSONObject();
				JSONObject jsTeamObj = new JSONObject();
				try {
					String shareId = user.getClient_id();
					String shareName = user.getNickname();
					if (note_names !=null && note_names.size() >0) {
						for (NoteName note_name : note_names) {
							if (note_name.getuid().equals(shareId)) {
								shareName = note_name.getnote_name();
								break;
							}
						}	
					}
					jsPersonObj.put("personName", shareName);
					jsPersonObj.put("personId", shareId);
					// The team name prefers the short name and falls back to the nickname.
					String shareGroupId = groupinfo.getShort_name();
					if (isNull(shareGroupId)) {
						shareGroupId = groupinfo.getNickname();
						jsTeamObj.put("teamName", shareGroupId);
					} else {
						jsTeamObj.put("teamName", shareGroupId);
					}
					jsTeamObj.put("workgroup_id", groupinfo.getGroup_id());
					mJsonArray.put(jsPersonObj);
					mJsonArray.put(jsTeamObj);
					// defaultUser is sent as a string holding a two-element JSON array: the person
					// object, then the team object.
					data.put("defaultUser", mJsonArray.toString());
				} catch (JSONException e3) {
					e3.printStackTrace();
				}
			} else {
				// The key myId + "Report" stays -1 until a recipient is first saved (request 12
				// then stores 0), so -1 means no stored default exists at all.
				int reportCount = Prefs.getInt(mContext,
						myId + BIGTYPE, -1);
				if (reportCount == -1) {
					data.put("defaultUser", "");
				} else {
					// Looks first for a default saved for this group and report type. If none is
					// found, it reads the last report type used in this group and takes that
					// type's record. Example: a day report (1) picked in group G stores 1 under
					// myId + "Report" + G, so a later week report in G with no record of its own
					// reuses the day report's recipient.
					List<DefaultChoosedUser> reportData = DefaultChoosedUserDBClient
							.select(myId, BIGTYPE,
									groupinfo.getGroup_id(),
									String.valueOf(report_type));
					if (reportData == null || reportData.size() == 0) {
						reportCount = Prefs.getInt(mContext,
								myId + BIGTYPE
										+ groupinfo.getGroup_id(), -1);
						if (reportCount == -1) {
							data.put("defaultUser", "");
						} else {
							reportData = DefaultChoosedUserDBClient
									.select(
											myId,
											BIGTYPE,
											groupinfo
													.getGroup_id(),
											String.valueOf(reportCount));
							String rep = setDefaultUser(reportData);
							data.put("defaultUser", rep);
						}

					} else {
						data.put("defaultUser",
								setDefaultUser(reportData));
					}
				}
			}
			setH5StartParams(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	/** 根据当前报告类型设置默认接收人 */
	private String setDefaultUser(List<DefaultChoosedUser> reportData) {
		String defaultUser = "";
		if (reportData != null && reportData.size() != 0) {
			DefaultChoosedUser model = reportData.get(reportData.size() - 1);
			String accept_uid = model.getUserId();
			ArrayList<SimpleUser> list = allUserDBClient
					.getGroupUers_s(getCurrentUser()
							.getId(), model.getGroupId());
			if (list == null || list.size() == 0) {
				defaultUser = "";
			} else {
				defaultUser = groupHasCurrentUser(list, accept_uid, model);
				if (defaultUser.equals("")) {
					int reportCount = Prefs.getInt(mContext,
							myId + BIGTYPE
									+ model.getGroupId(), -1);
					if (reportCount == -1) {
						defaultUser = "";
					} else {
						reportData = DefaultChoosedUserDBClient
								.select(
										myId,
										BIGTYPE,
										groupinfo
												.getGroup_id(),
										String.valueOf(reportCount));
						if (reportData != null
								&& reportData.size() != 0) {
							model = reportData
									.get(reportData.size() - 1);
							defaultUser = groupHasCurrentUser(list,
									accept_uid, model);
						} else {
							defaultUser = "";
						}
					}
				}
			}
		} else {
			defaultUser = "";
		}
		return defaultUser;
	}
	
	/**  判断群成员中是否有默认人，有则返回默认人的JSON字符串*/
	private String groupHasCurrentUser(ArrayList<SimpleUser> list,
			String accept_uid, DefaultChoosedUser defaultUser) {
		// Scans the members by client id. On a match it builds the [person, team] JSON from the
		// stored record, with a remark name taking priority; otherwise it returns "".
		String defaultUserStr = "";
		boolean hasDefa = false;
		for (int j = 0; j < list.size(); j++) {
			if (list.get(j).getClient_id().equals(accept_uid)) {
				hasDefa = true;
				break;
			}
		}
		if (hasDefa) {
			JSONArray mJsonArray = new JSONArray();
			JSONObject jsPersonObj = new JSONObject();
			JSONObject jsTeamObj = new JSONObject();
			try {
				String acceptName = defaultUser.getUserName();
				if (note_names != null && note_names.size() > 0) {
					for (NoteName note_name : note_names) {
						if (note_name.getuid().equals(accept_uid)) {
							acceptName = note_name.getnote_name();
							break;
						}
					}
				}
				jsPersonObj.put("personName", acceptName);
				jsPersonObj.put("personId", accept_uid);
				jsTeamObj.put("teamName", defaultUser.getGroupName());
				jsTeamObj.put("workgroup_id", defaultUser.getGroupId());
				mJsonArray.put(jsPersonObj);
				mJsonArray.put(jsTeamObj);
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			defaultUserStr = mJsonArray.toString();
		} else {
			defaultUserStr = "";
		}
		return defaultUserStr;
	}

	/**
	 * 父类回调，触发本activity的单独方法
	 * 
	 * @param method
	 *            h5发送的方法名
	 * @param data
	 *            h5发送的数据
	 */
	@Override
	public void otherMothdForH5(String method, JSONObject data) {
		// "groupid" is required, since getString throws and the catch then skips the picker.
		// "selones" and "choosed" are both optional and are read only when they are JSON arrays.
		if ("chooseManyPersons".equals(method)) {
			try {
				String groupId = data.getString("groupid");
				ArrayList<String> userUid = new ArrayList<String>();
				if (data.has("selones")) {
					Object jsonObj1 = data.get("selones");
					if (jsonObj1 instanceof JSONArray) {
						JSONArray jsonArr1 = (JSONArray) jsonObj1;
						for (int i = 0; i < jsonArr1.length(); i++) {
							JSONObject js = jsonArr1.getJSONObject(i);
							String uidstr = js.getString("uid");
							userUid.add(uidstr);
						}
					}
				}
				ArrayList<DdUser> choosedUsers = new ArrayList<DdUser>();
				if (data.has("choosed")) {
					Object jsonObj = data.get("choosed");
					if (jsonObj instanceof JSONArray) {
						JSONArray jsonArr = (JSONArray) jsonObj;
						for (int i = 0; i < jsonArr.length(); i++) {
							JSONObject js = jsonArr.getJSONObject(i);
							String uidstr = get(js, "personId");
							// A person already picked as the recipient is not preselected as a
							// copy-to user.
							if (acceptUser != null) {
								if (uidstr.equals(acceptUser.getUid()))
									continue;
							}
							OneUser user = allUserDBClient.getOnesUer(getCurrentUser().getId(), uidstr);
							choosedUsers.add(new DdUser(user.getUid(), user.getNickname(), user.getAvatar()));
						}
					}
				}
				selMany(groupId, userUid, choosedUsers);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("chooseSomeone".equals(method)) {
			// 选择接收人
			String groupId = "";
			String post_uid = "";
			try {
				if (data.has("groupid")) {
					groupId = data.getString("groupid");
				}
				if (data.has("post_uid")) {
					post_uid = data.getString("post_uid");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			selOne(groupId, post_uid);
		} else if ("h5RevocationTransferDialog".equals(method)) {
			revocationTransferDialog(data);
		} else if ("h5GetDefaultPeople".equals(method)) {
			// Builds the same default-recipient data as onH5StartGiveParams, but returns it
			// through the pending completion handler; if no handler is waiting, no reply is sent.
			JSONObject data1 = new JSONObject();
			try {
				if (entry.equals("1") || entry.equals("4")) {
					JSONArray mJsonArray = new JSONArray();
					JSONObject jsPersonObj = new JSONObject();
					JSONObject jsTeamObj = new JSONObject();
					try {
						String shareId = user.getClient_id();
						String shareName = user.getNickname();
						if (note_names != null && note_names.size() > 0) {
							for (NoteName note_name : note_names) {
								if (note_name.getuid().equals(shareId)) {
									shareName = note_name.getnote_name();
									break;
								}
							}
						}
						jsPersonObj.put("personName", shareName);
						jsPersonObj.put("personId", shareId);

						String shareGroupId = groupinfo.getShort_name();
						if (isNull(shareGroupId)) {
							shareGroupId = groupinfo.getNickname();
							jsTeamObj.put("teamName", shareGroupId);
						} else {
							jsTeamObj.put("teamName", shareGroupId);
						}
						jsTeamObj.put("workgroup_id", groupinfo.getGroup_id());
						mJsonArray.put(jsPersonObj);
						mJsonArray.put(jsTeamObj);
						data1.put("defaultUser", mJsonArray.toString());
					} catch (JSONException e3) {
						e3.printStackTrace();
					}
				} else {
					int reportCount = Prefs.getInt(mContext, myId + BIGTYPE, -1);
					if (reportCount == -1) {
						data1.put("defaultUser", "");
					} else {
						List<DefaultChoosedUser> reportData = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(report_type));
						if (reportData == null || reportData.size() == 0) {
							reportCount = Prefs.getInt(mContext, myId + BIGTYPE + groupinfo.getGroup_id(), -1);
							if (reportCount == -1) {
								data1.put("defaultUser", "");
							} else {
								reportData = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(reportCount));
								String rep = setDefaultUser(reportData);
								data1.put("defaultUser", rep);
							}

						} else {
							data1.put("defaultUser", setDefaultUser(reportData));
						}
					}
				}

				CompletionHandler<String> mData = jsApi.getCompleteHandler_h5GetDefaultPeople();
				if (mData != null)
					mData.complete(data1.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Loads the group's members off the main thread, drops the current user and the chosen
	 * recipient, and hands the list to SelUserDataCache with an empty group list.
	 */
	private class getAllUserTask extends AsyncTask<String, Void, Void> {
		private ArrayList<DdUser> dduserList = new ArrayList<DdUser>();
		private String myuid;
		private String groupid;

		@Override
		protected void onPreExecute() {
			// The user id is read once on the main thread before the background step uses it.
			myuid = getCurrentUser().getId();
		}

		@Override
		protected Void doInBackground(String... params) {
			groupid = params[0];
			dduserList = AllUserDBClient.get(mContext, myuid).getGroupUers_dd(myuid, groupid);
			if (dduserList != null) {
				Iterator<DdUser> it = dduserList.iterator();
				// Removal goes through the iterator, because removing from the list during the
				// loop would throw ConcurrentModificationException.
				while (it.hasNext()) {
					DdUser x = it.next();
					if (x.getUid().equals(getCurrentUser().getId())) {
						it.remove();
						continue;
					} else if (acceptUser != null) {
						if (x.getUid().equals(acceptUser.getUid())) {// 删除已经选择的接收人
							it.remove();
						}
					}

				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ArrayList<DdGroup> ddgroup = new ArrayList<DdGroup>();
			SelUserDataCache.getInstance().setData(ddgroup, dduserList);
		}

	}

	// 完成选人
	private void selMany(String groupid, ArrayList<String> userUids, ArrayList<DdUser> choosedusers) {
		// Stores the label "抄送人" under "tipofnoperson"; selOne stores "接收人" there, so the value
		// always comes from the last picker opened.
		Prefs.putString(mContext, "tipofnoperson", "抄送人");
		Intent intent = new Intent(mContext, SelUserActivity.class);
		// Multi-select is forced, with up to 2000 people and no group selection.
		intent.putExtra("maxnum", 2000);
		intent.putExtra("sel_group", false);
		intent.putExtra("force_multisel", true);
		intent.putExtra("bottom_in_out", false);
		if (choosedusers != null && choosedusers.size() > 0) {
			intent.putParcelableArrayListExtra("userselList", choosedusers);
		}
		String groupName = groupinfo.getShort_nameOrNick_name();
		intent.putExtra("titlestr", groupName);
		startActivityForResult(intent, 11);
		rightInLeftOut();
		// The member-loading task starts only after the picker has been launched.
		new getAllUserTask().execute(groupid);
	}

	/**
	 * 11：多选人返回，12：选择接收人返回，结果以JSON字符串回传给h5
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data1) {
		super.onActivityResult(requestCode, resultCode, data1);
		// Request 11 comes back from the copy-to picker. A null intent returns with no reply to
		// H5, an empty selection replies "[]", and otherwise each user becomes {personName,
		// personId}.
		if (requestCode == 11) {
			if (data1 == null) {
				return;
			}
			JSONArray jsPersonArr = new JSONArray();
			@SuppressWarnings("unchecked")
			ArrayList<DdUser> appUsers = data1
					.getParcelableArrayListExtra("sel_users");
			if (appUsers == null || appUsers.size() <= 0) {
				jsApi.getCompleteHandler_chooseManyPersons().complete("[]");
			} else {
				for (int n = 0; n < appUsers.size(); n++) {
					DdUser x = appUsers.get(n);
					String uidstr = x.getUid();
					String shareName = x.getName();
					if (note_names != null && note_names.size() > 0) {
						for (NoteName note_name : note_names) {
							if (note_name.getuid().equals(uidstr)) {
								shareName = note_name.getnote_name();
								break;
							}
						}
					}
					JSONObject jsPersonObj = new JSONObject();
					try {
						jsPersonObj.put("personName", shareName);
						jsPersonObj.put("personId", uidstr);
						jsPersonArr.put(jsPersonObj);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String groupNames = jsPersonArr.toString();// 数组转化成json字符串
				jsApi.getCompleteHandler_chooseManyPersons().complete(groupNames);
			}

		}
		// Request 12 comes back from the recipient picker. Only the first returned user is used,
		// and a null or empty result returns with no reply to H5.
		if (requestCode == 12) {
			// 接收人
			if (data1 == null) {
				return;
			}
			ArrayList<SimpleUser> appUsers = data1.getParcelableArrayListExtra("add_users");
			if (appUsers == null || appUsers.size() <= 0) {
				return;
			} else {
				SimpleUser singalUser = appUsers
						.get(0);
				String uidstr = singalUser.getClient_id();
				String shareName = singalUser.getNickname();
				String shareGroupId;
				if (singalUser != null){
					acceptUser = new DdUser(singalUser.getClient_id(), singalUser.getNickname(), singalUser.getAvatar());
				}
				if (note_names != null && note_names.size() > 0) {
					for (NoteName note_name : note_names) {
						if (note_name.getuid().equals(uidstr)) {
							shareName = note_name.getnote_name();
							break;
						}
					}
				}
				shareGroupId = groupinfo.getGroup_id();
				String group_name = groupinfo.getShort_name();
				if (isNull(group_name)) {
					group_name = groupinfo.getNickname();
				}
				// On the first save the record is inserted and the "ever chosen" key is set to 0.
				// Later saves delete any record for this group and type before inserting, which
				// replaces the previous default.
				int reportCount = Prefs.getInt(mContext, myId + BIGTYPE, -1);
				if (reportCount == -1) {
					DefaultChoosedUserDBClient.insert(new DefaultChoosedUser(uidstr, shareName, shareGroupId, group_name, BIGTYPE, String.valueOf(report_type), myId));
					Prefs.putInt(mContext, myId + BIGTYPE, 0);
				} else {
					List<DefaultChoosedUser> reportData = DefaultChoosedUserDBClient.select(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(report_type));
					if (reportData != null && reportData.size() != 0) {
						DefaultChoosedUserDBClient.delete(myId, BIGTYPE, groupinfo.getGroup_id(), String.valueOf(report_type));
					}
					DefaultChoosedUserDBClient.insert(new DefaultChoosedUser(uidstr, shareName, shareGroupId, group_name, BIGTYPE, String.valueOf(report_type), myId));
				}
				// Records this type as the group's last-used type. For example, a monthly report
				// (3) in group G stores 3 under myId + "Report" + G, which the default lookup
				// later falls back to.
				Prefs.putInt(mContext, myId + BIGTYPE + shareGroupId, report_type);
				JSONArray jsPersonArr = new JSONArray();
				JSONObject jsPersonObj = new JSONObject();
				JSONObject jsTeamObj = new JSONObject();
				try {
					jsPersonObj.put("personName", shareName);
					jsPersonObj.put("personId", uidstr);
					if (groupinfo != null) {
						jsTeamObj.put("teamName", group_name);
						jsTeamObj.put("workgroup_id", shareGroupId);
					}
					jsPersonArr.put(jsPersonObj);
					jsPersonArr.put(jsTeamObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String groupNames = jsPersonArr.toString();// 数组转化成json字符串
				// Replies with the [person, team] array that the default-recipient lookup also
				// builds.
				jsApi.getCompleteHandler_chooseSomeone().complete(groupNames);
			}

		}
	}

	/**
	 * Shows a two-button dialog using the message H5 supplied and a blank title, and replies
	 * "cancel" or "ok" to the waiting H5 handler. If "message" is missing, the message text is
	 * left unset.
	 */
	private void revocationTransferDialog(JSONObject data) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my);
		TextView dia_title = (TextView) window.findViewById(R.id.title);
		TextView dia_msg = (TextView) window.findViewById(R.id.msg);
		dia_title.setText("");
		try {
			dia_msg.setText(data.getString("message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TextView cancel = ((TextView) window.findViewById(R.id.cancel));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("cancel");
			}
		});
		TextView ok = ((TextView) window.findViewById(R.id.ok));
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				jsApi.getCompleteHandler_h5RevocationTransferDialog().complete("ok");
			}
		});
	}

	@Override
	protected void setListener() {
		// A title from the intent is set here, and setTitleFromH5 will not overwrite it.
		if (!isNull(titleStr)) {
			title.setText(titleStr);
		}
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
	}

	@Override
	protected void loadUrlFailed() {
		super.loadUrlFailed();
		// When loading fails, the title falls back to the type name; for example, type 1 shows
		// "日报".
		title.setText(getTitleStr());
	}

	private String getTitleStr() {
		String tempTitle = "汇报";
		switch (report_type) {
		case 0:
			tempTitle = "通用汇报";
			break;
		case 1:
			tempTitle = "日报";
			break;
		case 2:
			tempTitle = "周报";
			break;
		case 3:
			tempTitle = "月报";
			break;
		case 4:
			tempTitle = "进度汇报";
			break;
		}
		return tempTitle;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastManager != null)
			broadcastManager.unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void reloadUrl() {
		// A null url is loaded as an empty string.
		loadUrl(url == null ? "" :url);
	}



	@Override
	public void finish() {
		// When callH5DraftCache returns true, closing waits and isNeedFinish records that a finish
		// is still pending. All close paths shown here, including back, the title button and
		// broadcasts, pass through this check.
		if (!callH5DraftCache()) {
			super.finish();
		} else {
			isNeedFinish = true;
		}
	}
	
	// 单选人
	private void selOne(String groupId, String post_uid) {
		// Opens the single-choice member screen for the group, filtering out the current user and
		// any post_uid given by H5; the result comes back as request 12.
		Prefs.putString(mContext, "tipofnoperson", "接收人");
		Intent intent = new Intent(this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);
		ArrayList<String> filterList = new ArrayList<String>(1);
		filterList.add(getCurrentUser().getId());
		if (!isNull(post_uid)) {
			filterList.add(post_uid);
		}
		intent.putStringArrayListExtra("filterUidList", filterList);
		intent.putExtra("groupinfo", groupinfo);
		startActivityForResult(intent, 12);
	}
}

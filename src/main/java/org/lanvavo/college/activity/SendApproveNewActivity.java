/*
 * Hosts the web form for composing an approval request and answers the page's bridge calls with
 * data from local databases and member pickers. getExras reads the intent, resolves the working
 * group from the group database and picks the form URL from the approval type. onH5StartGiveParams
 * and the "h5GetDefaultPeople" action both build the same default-approver JSON, from the saved
 * approver table or the current user; the sign-rule flag then swaps in the group creator. Picker,
 * location and subtype screens are started with request codes that onActivityResult matches, and
 * their results go back through the matching jsApi completion handlers. A local broadcast receiver
 * lets other screens close this one.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.R;
import org.lanvavo.college.attendance.AttendanceLocationActivity;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.ApproveUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.ApproveSaveUser;
import org.lanvavo.college.entity.Ccpersion;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.OnReturnValue;

import xtom.frame.ActivityStack;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;

public class SendApproveNewActivity extends CommonWebActivity {
	/**
	 * uid-to-note-name pairs from the application; every person name sent to the page is replaced
	 * by the matching note name when one exists.
	 */
	private ArrayList<NoteName> note_names;
	/**
	 * Resolved in getExras, possibly to the parent group, and filled later by the "chooseSomeone"
	 * and "chooseManyPersons" actions when still null.
	 */
	private Group groupinfo = null;
	private SimpleUser user;
	private String entry, titleStr;
	private TextView title;
	private ImageButton left;
	/**
	 * Selects the form URL and the key for saved approvers; it defaults to 7 when the intent has
	 * no "approve_type".
	 */
	private int approve_type;
	/**
	 * Request code shared by chooseAttendanceLocation and the location branch of onActivityResult.
	 */
	private static int CODE_LOCATION = 236;
	/**
	 * Used only when approve_type is 10, to prefill the page with the task and its end time,
	 * approver and copies.
	 */
	private String task_id, end_time,approve_uid,approve_name;
	private GroupListDBClient mGroupClient;
	private AllUserDBClient allUserDBClient;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private boolean fromSign;// 是否来自于添加指定人员可见
	private ApproveUserDBClient approveUserDBClient;
	private ArrayList<Ccpersion> ccpersions;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init_filetype("approve/", getCurrentUser().getId());
		uploadFileCategory = "6";
		allUserDBClient = AllUserDBClient.get(mContext,getCurrentUser().getId());
		// Opened here and closed in onDestroy; onH5StartGiveParams, h5GetDefaultPeople and the
		// approver picker result all read or write through it.
		approveUserDBClient =new ApproveUserDBClient(mContext);
		note_names = getApplicationContext().getnote_names();
		// 安装广播
		mFilter = new IntentFilter("org.lanvavo.college.closelastpage");
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
	}
	
	private void handleEvent(Intent intent) {
		final String action = intent.getAction();
		if ("org.lanvavo.college.closelastpage".equals(action)) {
			finish();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		approveUserDBClient.close();
		// The null checks cover the case where the manager or receiver was never set up.
		if (broadcastManager != null && null != mReceiver) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}

	/**
	 * @param approveType
	 *            0常用表单，1请假单，2报销单，3外出单，4采购单，5出差单，6加班单，7申请单，8其他单，10延期单
	 */
	private String getH5FulHttpUrlFromtype(int approveType) {
		String endh5Url = null;
		switch (approveType) {
		case 0:
			endh5Url = "common.html ";
			break;
		case 1:
			endh5Url = "leave.html";
			break;
		case 2:
			endh5Url = "apply_for_reimbursement.html";
			break;
		case 3:
			endh5Url = "business_out.html";
			break;
		case 4:
			endh5Url = "purchase.html";
			break;
		case 5:
			endh5Url = "evection.html";
			break;
		case 6:
			endh5Url = "overtime_work.html";
			break;
		case 7:
			endh5Url = "apply_for.html";
			break;
		case 8:
			endh5Url = "common.html";
			break;
		case 10:
			endh5Url = "delay.html";
			break;
		default:
			endh5Url = "common.html";
			break;
		}
		return H5UrlFactory.getH5ApproveFullHttpUrl(endh5Url);
	}

	@Override
	protected void onH5StartGiveParams() {
		JSONObject params = new JSONObject();
		try {
			// Type 10 prefills from the task: the end time is sent raw as require_time1 and
			// converted through BaseUtil as require_time2. Copies become a list of {copy_to_name,
			// copy_to_uid}, and the approver fields come straight from the intent. The
			// saved-approver lookup and the sign-rule override are skipped for this type.
			if (approve_type == 10) {
				params.put("entry", 7);
				params.put("relation_id", task_id);
				params.put("require_time1", end_time);
				params.put("require_time2", BaseUtil.TransDataForApprove(BaseUtil.TransCalendar(end_time)));
				params.put("approve_uid", approve_uid);
				params.put("approve_name", approve_name);
				if (ccpersions != null && ccpersions.size() > 0) {
					JSONArray copyArray = new JSONArray();
					for (Ccpersion temp : ccpersions) {
						JSONObject ob = new JSONObject();
						// Prefers the note name and falls back to the copy person's nickname when
						// none exists.
						String username = getApplicationContext().getnote_name(temp.getId());
						if (isNull(username))
							username = temp.getNickname();
						ob.put("copy_to_name", username);
						ob.put("copy_to_uid", temp.getId());
						copyArray.put(ob);
					}
					params.put("copies", copyArray);
				}
				setH5StartParams(params);
			} else {
				params.put("workgroup_id", groupinfo == null ? "" : groupinfo.getGroup_id());
				params.put("entry", entry);
				params.put("userId", getCurrentUser().getId());

				// For entries "1" and "4", the default person is the intent's user, not a saved
				// approver. This branch needs the "user" extra, because getClient_id is called on
				// it directly.
				if (entry != null && (entry.equals("1") || entry.equals("4"))) { // 邀请同事加入云端和校友云端获取我的信息
					JSONArray array = new JSONArray();
					JSONObject ob = new JSONObject();
					JSONObject groupOb = new JSONObject();
					try {
						String uid = user.getClient_id();
						String username = user.getNickname();
						if (note_names != null && note_names.size() > 0) {
							for (NoteName temp : note_names) {
								if (temp.getuid().equals(uid)) {
									username = temp.getnote_name();
									break;
								}
							}
						}
						ob.put("personName", username);
						ob.put("personId", uid);
						if (groupinfo != null) {
							String shortName = groupinfo.getShort_name();
							if (isNull(shortName))
								groupOb.put("teamName", groupinfo.getNickname());
							else
								groupOb.put("teamName", shortName);
							groupOb.put("workgroup_id", groupinfo.getGroup_id());
						}
						array.put(ob);
						array.put(groupOb);
						// defaultUser is a JSON array stored as a string with two objects, person
						// first, then group, for example
						// [{"personName":"Ann","personId":"u1"},{"teamName":"Sales","workgroup_id":"g1"}].
						// The group object stays empty when groupinfo is null.
						params.put("defaultUser", array.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					List<ApproveSaveUser> queryData = null;
					if (groupinfo != null) {
						// Looks up the approver saved for this group and type. If there is none,
						// it retries with the type last saved for the group in Prefs, 0 if unset.
						// Example: type 1 has no row but Prefs holds 2 for "g1", so the approver
						// picked for type 2 is offered.
						queryData = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(approve_type));
						if (queryData == null || queryData.size() == 0) {
							int preType = Prefs.getInt(mContext, groupinfo.getGroup_id(), 0);
							queryData = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(preType));
						}
					}
					if (queryData == null || queryData.size() == 0) {
						params.put("defaultUser", "");
					} else {
						// Takes the last row when the query returns several.
						ApproveSaveUser user = queryData.get(queryData.size() - 1);
						JSONArray array = new JSONArray();
						JSONObject ob = new JSONObject();
						JSONObject groupOb = new JSONObject();
						try {
							String uid = user.getUid();
							String username = user.getUname();
							if (note_names != null && note_names.size() > 0) {
								for (NoteName temp : note_names) {
									if (temp.getuid().equals(uid)) {
										username = temp.getnote_name();
										break;
									}
								}
							}
							ob.put("personName", username);
							ob.put("personId", user.getUid());
							groupOb.put("teamName", user.getGroupname());
							groupOb.put("workgroup_id", user.getGroupid());
							array.put(ob);
							array.put(groupOb);
							params.put("defaultUser", array.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				// Runs after defaultUser is set, so in sign-rule mode the group creator replaces
				// whatever was chosen above.
				getSignGroupCreator(params);
				setH5StartParams(params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	public void finish() {
		// Closes only when callH5DraftCache returns false. Otherwise it sets isNeedFinish and
		// leaves the activity open.
		boolean iscalled = callH5DraftCache();
		if (!iscalled)
			super.finish();
		else {
			isNeedFinish = true;
		}
	}

	@Override
	protected void getExras() {
		mGroupClient = GroupListDBClient.get(this);
		titleStr = getIntent().getStringExtra("title");
		entry = getIntent().getStringExtra("entry");
		approve_type = getIntent().getIntExtra("approve_type", 7);
		task_id = getIntent().getStringExtra("task_id");
		end_time = getIntent().getStringExtra("end_time");
		approve_uid = getIntent().getStringExtra("approve_uid");
		approve_name = getIntent().getStringExtra("approve_name");
		ccpersions = getIntent().getParcelableArrayListExtra("ccpersions");
		
		
		// The parcel's group is only used for its id; the stored row from the group database
		// replaces it.
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		if (groupinfo != null) {
			groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
		}
		if (groupinfo != null) {
			String parentID = groupinfo.getCompany_id();
			// A group with a company_id other than empty or "0" is replaced by that parent group.
			// For example, "g5" with company_id "g1" becomes g1's row. Either lookup can return
			// null, which later code handles as "no group".
			if (!isNull(parentID) && !parentID.equals("0")) {
				groupinfo = mGroupClient.select(parentID, getCurrentUser().getId());
			}
			// A row without a nickname is read again by its own group id.
			if (groupinfo != null && isNull(groupinfo.getNickname())) {
				groupinfo = mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
			}
		}

		user = getIntent().getParcelableExtra("user");
		url = getIntent().getStringExtra("weburl");
		// An explicit "weburl" extra wins over the type-based form URL; reloadUrl applies the same
		// fallback.
		if (isNull(url))
			url = getH5FulHttpUrlFromtype(approve_type);
		fromSign = getIntent().getBooleanExtra("fromsign", false);
	}

	@Override
	protected void findView() {
		super.findView();
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
	}

	@Override
	protected void setTitleFromH5(String newTitle) {
		// A title passed in the intent takes priority over titles sent by the page.
		if (isNull(titleStr)) {
			title.setText(newTitle);
		}
	}

	@Override
	public void otherMothdForH5(String action, JSONObject data) {
		// Builds the same defaultUser payload as onH5StartGiveParams, but for a page request: it
		// answers through the stored completion handler and is skipped if none is registered. The
		// type-10 branch has no counterpart here.
		if ("h5GetDefaultPeople".equals(action)) {
			JSONObject params = new JSONObject();
			try {
				if (entry != null && (entry.equals("1") || entry.equals("4"))) { // 邀请同事加入云端和校友云端获取我的信息
					JSONArray array = new JSONArray();
					JSONObject ob = new JSONObject();
					JSONObject groupOb = new JSONObject();
					try {
						String uid = user.getClient_id();
						String username = user.getNickname();
						if (note_names != null && note_names.size() > 0) {
							for (NoteName temp : note_names) {
								if (temp.getuid().equals(uid)) {
									username = temp.getnote_name();
									break;
								}
							}
						}
						ob.put("personName", username);
						ob.put("personId", uid);

						if (groupinfo != null) {
							String shortName = groupinfo.getShort_name();
							if (isNull(shortName))
								groupOb.put("teamName", groupinfo.getNickname());
							else
								groupOb.put("teamName", shortName);

							groupOb.put("workgroup_id", groupinfo.getGroup_id());
						}

						array.put(ob);
						array.put(groupOb);
						params.put("defaultUser", array.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					List<ApproveSaveUser> queryData = null;
					if (groupinfo != null) {
						queryData = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(approve_type));
						if (queryData == null || queryData.size() == 0) {
							int preType = Prefs.getInt(mContext, groupinfo.getGroup_id(), 0);
							queryData = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(preType));
						}
					}
					if (queryData == null || queryData.size() == 0) {
						params.put("defaultUser", "");
					} else {
						ApproveSaveUser user = queryData.get(queryData.size() - 1);
						JSONArray array = new JSONArray();
						JSONObject ob = new JSONObject();
						JSONObject groupOb = new JSONObject();
						try {
							String uid = user.getUid();
							String username = user.getUname();
							if (note_names != null && note_names.size() > 0) {
								for (NoteName temp : note_names) {
									if (temp.getuid().equals(uid)) {
										username = temp.getnote_name();
										break;
									}
								}
							}
							ob.put("personName", username);
							ob.put("personId", user.getUid());
							groupOb.put("teamName", user.getGroupname());
							groupOb.put("workgroup_id", user.getGroupid());
							array.put(ob);
							array.put(groupOb);
							params.put("defaultUser", array.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				getSignGroupCreator(params);
				CompletionHandler mCompleteHandler = jsApi.getCompleteHandler_h5GetDefaultPeople();
				if (mCompleteHandler != null)
					mCompleteHandler.complete(params.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if ("info".equals(action)) {// 页面名字改变
			try {
				title.setText(data.getString("title"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		if ("chooseSomeone".equals(action)) {
			// Lookup failures are swallowed so the picker still opens, possibly with a null group.
			try {
				if (groupinfo == null) {
					final String groupid = data.getString("groupid");
					groupinfo = mGroupClient.select(groupid, getCurrentUser().getId());
				}
			} catch (JSONException e1) {
			} catch (Exception e) {
			}
			selOne();
		}
		// From here on the actions form an else-if chain, while the three checks above are
		// independent ifs.
		if ("chooseManyPersons".equals(action)) {// 多选
			try {
				String groupid = null;
				if (data.has("groupid"))
					groupid = data.getString("groupid");
				ArrayList<String> haved_ids = new ArrayList<String>();
				// uids already selected on the page are passed to the picker as haved_ids.
				if (data.has("selones")) {
					Object selonesOB = data.get("selones");
					if (selonesOB instanceof JSONArray) {
						JSONArray selonearry = (JSONArray) selonesOB;
						for (int j = 0; j < selonearry.length(); j++) {
							JSONObject item = selonearry.getJSONObject(j);
							String uid = item.getString("uid");
							haved_ids.add(uid);
						}
					}
				}
				ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
				if (data.has("choosed")) {
					Object choosedOB = data.get("choosed");
					if (choosedOB instanceof JSONArray) {
						JSONArray choosedarry = (JSONArray) choosedOB;
						for (int j = 0; j < choosedarry.length(); j++) {
							JSONObject item = choosedarry.getJSONObject(j);
							// Each chosen personId is resolved to a full user from the all-users
							// database before being wrapped for the picker.
							String uid = get(item, "personId");
							OneUser onesuser = allUserDBClient.getOnesUer(getCurrentUser().getId(), uid);
							SimpleUser user = new SimpleUser(onesuser);
							userList.add(user);
						}
					}
				}
				selMany(groupid, haved_ids, userList);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if ("checkManyPersons".equals(action)) {// 查看抄送人
			// Shows the copy list from the intent in a read-only list screen; with no copies the
			// action does nothing.
			if(ccpersions!=null&&ccpersions.size()>0){
				final ArrayList<SimpleUser>  selectUsers=new ArrayList<SimpleUser>();
				for(Ccpersion temp:ccpersions){
					SimpleUser user=new SimpleUser(temp);
					selectUsers.add(user);
				}
				Intent intent = new Intent(mappContext, DdUserListActivity.class);
				intent.putParcelableArrayListExtra("userselList", selectUsers);
				intent.putExtra("titlestr", "抄送人");
				startActivity(intent);
			}
		} else if ("h5GetTeamCreater".equals(action)) {// 获取群主信息
			h5GetTeamCreater(data);
		} else if ("h5workAttendanceLocation".equals(action)) {
			chooseAttendanceLocation(data);
		} else if("h5SendTaskDelayApprove".equals(action)){
			try {
				String work_id=null;
				if(data.has("task_id")){
					work_id=data.getString("task_id");
				}
				// Sends two local broadcasts carrying the task id, one for the delay request and
				// one for the work-change event with task_status "7". Nothing is sent when task_id
				// is missing or empty.
				if(!isNull(work_id)){
					Intent refreshIntent = new Intent();
					refreshIntent.setAction("org.lanvavo.college.h5SendTaskDelayApprove");
					refreshIntent.putExtra("task_id", work_id);
					// The manager is fetched again if it is still null.
					if (broadcastManager == null) {
						broadcastManager = LocalBroadcastManager.getInstance(this);
					}
					broadcastManager.sendBroadcast(refreshIntent);
					
					Intent workrefresh = new Intent();
					workrefresh.setAction("org.lanvavo.college.work.change");
					workrefresh.putExtra("changedwork_id", work_id);
					workrefresh.putExtra("task_status", "7");
					broadcastManager.sendBroadcast(workrefresh);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Puts the group creator as the default person when opened from the sign rule page
	private void getSignGroupCreator(JSONObject params) throws JSONException {
		if (fromSign) { // 来自于添加指定人员可见
			// Takes the first creator from the users database; an empty result clears defaultUser.
			// Sends the same two-object shape as onH5StartGiveParams, naming the group by short
			// name or nickname. groupinfo is dereferenced directly here.
			ArrayList<SimpleUser> users = AllUserDBClient.get(mContext, getCurrentUser().getId())
					.getGroupCreater(getCurrentUser().getId(), groupinfo.getGroup_id());
			if (users == null || users.isEmpty())
				params.put("defaultUser", "");
			else {
				SimpleUser user = users.get(0);
				JSONArray array = new JSONArray();
				JSONObject ob = new JSONObject();
				JSONObject groupOb = new JSONObject();
				try {
					String username = user.getNickname();
					String uid = user.getClient_id();
					if (note_names != null && note_names.size() > 0) {
						for (NoteName temp : note_names) {
							if (temp.getuid().equals(uid)) {
								username = temp.getnote_name();
								break;
							}
						}
					}
					ob.put("personName", username);
					ob.put("personId", user.getClient_id());
					groupOb.put("teamName", groupinfo.getShort_nameOrNick_name());
					groupOb.put("workgroup_id", groupinfo.getGroup_id());
					array.put(ob);
					array.put(groupOb);
					params.put("defaultUser", array.toString());
				} catch (Exception e) {
				}
			}
		}
	}

	protected void h5openWebView(JSONObject data) {
		// The page's relative "url" is expanded with the approval URL base. isfinish defaults to
		// "1". With "0" a type chooser opens for result 110 and this page stays. With "2" any open
		// detail screens close first, then the detail screen opens. Any other value opens the
		// detail screen directly. The last two cases then call finish(), which is still subject to
		// the draft cache.
		try {
			String subpage = data.getString("url");
			subpage = H5UrlFactory.getH5ApproveFullHttpUrl(subpage);
			String  isfinish="1";
			String title="";
			if (data.has("isfinish")) {
				isfinish = data.getString("isfinish");
			}
			if (data.has("title")) {
				title = data.getString("title");
			}
			if(isfinish.equals("0")){
				Intent intent = new Intent(SendApproveNewActivity.this, ApproveTypeChooseActivity.class);
				intent.putExtra("weburl", subpage);
				intent.putExtra("title", title);
				startActivityForResult(intent, 110);
			}else if(isfinish.equals("2")){
				ActivityStack.finishActivitiesOf(ApproveDetailNewActivity.class);
				Intent intent = new Intent(SendApproveNewActivity.this, ApproveDetailNewActivity.class);
				intent.putExtra("weburl", subpage);
				intent.putExtra("title", title);
				intent.putExtra("from", "SendApproveNewActivity");
				startActivity(intent);
				finish();
			}else {
				Intent intent = new Intent(SendApproveNewActivity.this, ApproveDetailNewActivity.class);
				intent.putExtra("weburl", subpage);
				intent.putExtra("title", title);
				intent.putExtra("from", "SendApproveNewActivity");
				startActivity(intent);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void selMany(String groupId, ArrayList<String> uids, ArrayList<SimpleUser> users) {
		// The group from the page is only used when none is known yet.
		if (!isNull(groupId)) {
			try {
				if (groupinfo == null) {
					groupinfo = mGroupClient.select(groupId, getCurrentUser().getId());
				}
			} catch (Exception e) {

			}
		}
		// Stores the empty-list label that the picker is expected to read.
		Prefs.putString(mContext, "tipofnoperson", "抄送人");
		Intent intent = new Intent(SendApproveNewActivity.this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 2);
		intent.putExtra("choiceType", 2);
		if (groupinfo != null)
			intent.putExtra("groupinfo", groupinfo);

		// The current user is always filtered out of the picker. The result returns under request
		// code 11.
		ArrayList<String> filterUids = new ArrayList<String>(1);
		filterUids.add(getCurrentUser().getId());
		intent.putStringArrayListExtra("filterUidList", filterUids);
		intent.putStringArrayListExtra("haved_ids", uids);
		intent.putExtra("userselList", users);
		intent.putExtra("fromSetSignRule", false);
		startActivityForResult(intent, 11);
	}

	public void selOne() {
		// Single-choice picker for the approver; the result comes back as request code 12 and
		// passes groupinfo even when it is null.
		Prefs.putString(mContext, "tipofnoperson", "审批人");
		Intent intent = new Intent(SendApproveNewActivity.this, SelMemberFragmentActivity.class);
		intent.putExtra("list_type", 1);
		intent.putExtra("choiceType", 1);
		ArrayList<String> filterUids = new ArrayList<String>(1);
		filterUids.add(getCurrentUser().getId());
		intent.putStringArrayListExtra("filterUidList", filterUids);
		intent.putExtra("groupinfo", groupinfo);
		startActivityForResult(intent, 12);
	}

	@Override
	protected void setListener() {
		// The intent title is set once here; setTitleFromH5 only overrides it when this title is
		// empty.
		if (!isNull(titleStr)) {
			title.setText(titleStr);
		}
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the first picked user is used. It replaces the stored approver for this group and
		// type, and the type is saved in Prefs as the group's last-used fallback. Without a
		// groupinfo nothing is saved and the page gets the person with an empty group.
		if (requestCode == 12) {
			if (data == null)
				return;
			List<SimpleUser> addUsers = data.getParcelableArrayListExtra("add_users");
			if (addUsers != null && addUsers.size() > 0) {
				SimpleUser temp = addUsers.get(0);
				String uid = temp.getClient_id();
				String username = temp.getNickname();
				if (note_names != null && note_names.size() > 0) {
					for (NoteName temp1 : note_names) {
						if (temp1.getuid().equals(uid)) {
							username = temp1.getnote_name();
							break;
						}
					}
				}
				String groupid = groupinfo == null ? "" : groupinfo.getGroup_id();
				String groupnamestr = groupinfo == null ? "" : groupinfo.getShort_name();
				if (groupinfo != null && isNull(groupnamestr)){
					groupnamestr = groupinfo.getNickname();
				}
				if (groupinfo != null) {
				List<ApproveSaveUser> queryData = approveUserDBClient.queryData(groupinfo.getGroup_id(), String.valueOf(approve_type));
				// Deletes before inserting, so each group and type keeps at most one saved
				// approver.
				if(queryData!=null && queryData.size()!=0){
					approveUserDBClient.delete(groupinfo.getGroup_id(), String.valueOf(approve_type));
				}
				ContentValues values = new ContentValues();
				values.put("uid", uid);
				values.put("uname", username);
				values.put("groupid", groupid);
				values.put("groupname", groupnamestr);
				values.put("approvetype", String.valueOf(approve_type));
				approveUserDBClient.insert(values);
				Prefs.putInt(mContext, groupid, approve_type);
				}
				String jsonStr = null;
				JSONArray array = new JSONArray();
				JSONObject ob = new JSONObject();
				JSONObject groupOb = new JSONObject();
				try {
					ob.put("personName", username);
					ob.put("personId", uid);
					groupOb.put("teamName", groupnamestr);
					groupOb.put("workgroup_id", groupid);
					array.put(ob);
					array.put(groupOb);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonStr = array.toString();
				// The picked person and group go back to the page in the same two-object shape
				// used for defaultUser.
				jsApi.getCompleteHandler_chooseSomeone().complete(jsonStr);
			}
		}
		// Every picked user becomes {personName, personId}; an empty or missing pick list still
		// completes the request, with "[]", so the page is always answered as long as data is not
		// null.
		if (requestCode == 11) {
			if (data == null)
				return;
			JSONArray array = new JSONArray();
			List<SimpleUser> addUsers = data.getParcelableArrayListExtra("add_users");
			if (addUsers != null && addUsers.size() > 0) {
				for (int i = 0; i < addUsers.size(); i++) {
					SimpleUser temp = addUsers.get(i);
					String uid = temp.getClient_id();
					String username = temp.getNickname();
					if (note_names != null && note_names.size() > 0) {
						for (NoteName temp1 : note_names) {
							if (temp1.getuid().equals(uid)) {
								username = temp1.getnote_name();
								break;
							}
						}
					}
					JSONObject ob = new JSONObject();
					try {
						ob.put("personName", username);
						ob.put("personId", uid);
						array.put(ob);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				String jsonStr = array.toString();
				jsApi.getCompleteHandler_chooseManyPersons().complete(jsonStr);
			} else {
				jsApi.getCompleteHandler_chooseManyPersons().complete("[]");
			}
		}
		// The subtype from the type chooser is forwarded to the page through the "sendSubtypeToH5"
		// handler; the return value is only logged.
		if (requestCode == 110 && resultCode == Activity.RESULT_OK) {
			String subtype = data.getStringExtra("subtypeinfo");
			webView.callHandler("sendSubtypeToH5", new Object[] { subtype }, new OnReturnValue() {

				@Override
				public void onValue(String v) {
					Logger.debug("jsbridge", "sendSubtypeToH5 call succeed,return value is " + v);
				}
			});
		}
		if (requestCode == CODE_LOCATION && resultCode == Activity.RESULT_OK) {
			String locationname = data.getStringExtra("location");
			String locationadress = data.getStringExtra("address");
			String lat = data.getStringExtra("save_lat");
			String lng = data.getStringExtra("save_lng");
			String type = data.getStringExtra("type");
			getLocationDone(locationname, locationadress, lat, lng, type);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void reloadUrl() {
		// Falls back to the type-based URL when no URL is set.
		String httpurl = url == null ? getH5FulHttpUrlFromtype(approve_type) : url;
		loadUrl(httpurl);
	}

	private void chooseAttendanceLocation(JSONObject params) {
		String isOpen = this.getJsonString(params, "isOpen");
		// Acts only when isOpen is "1". The current location fields from the page are passed
		// through so the location screen can show them, and the result returns as CODE_LOCATION.
		if (!isNull(isOpen) && isOpen.equals("1")) {
			String category = this.getJsonString(params, "category");
			JSONObject locObjet = this.getJSONObject(params, "workAttendanceLocation");
			Intent intent = new Intent(this, AttendanceLocationActivity.class);
			intent.putExtra("lat", this.getJsonString(locObjet, "latitude"));
			intent.putExtra("lng", this.getJsonString(locObjet, "longitude"));
			intent.putExtra("location_name", this.getJsonString(locObjet, "name"));
			intent.putExtra("location_address", this.getJsonString(locObjet, "location"));
			category = isNull(category) ? "6" : category;// 默认自由选址
			intent.putExtra("category", category);
			startActivityForResult(intent, CODE_LOCATION);
		}
	}

	private void getLocationDone(String locationname, String locationadress, String lat, String lng, String type) {
		try {
			// workAttendanceLocation is sent as a JSON string nested inside the outer JSON, next
			// to the type returned by the location screen.
			JSONObject lObject = new JSONObject();
			lObject.put("name", locationname);
			lObject.put("location", locationadress);
			lObject.put("latitude", lat);
			lObject.put("longitude", lng);
			JSONObject params = new JSONObject();
			params.put("workAttendanceLocation", lObject.toString());
			params.put("type", type);
			CompletionHandler mCompleteHandler = jsApi.getCompleteHandler_h5workAttendanceLocation();
			if (mCompleteHandler != null) {
				mCompleteHandler.complete(params.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void h5GetTeamCreater(JSONObject data) {
		// Replies only when a group is known and it has a creator; otherwise the page gets no
		// completion call. The team name is the group's nickname, not its short name.
		if (groupinfo != null) {
			ArrayList<SimpleUser> users = AllUserDBClient.get(mContext, getCurrentUser().getId())
					.getGroupCreater(getCurrentUser().getId(), groupinfo.getGroup_id());
			if (users != null && !users.isEmpty()) {
				SimpleUser user = users.get(0);
				try {
					JSONObject resultParams = new JSONObject();
					resultParams.put("uid", user.getClient_id());
					resultParams.put("name", user.getNickname());
					resultParams.put("teamname", groupinfo.getNickname());
					CompletionHandler mCompleteHandler = jsApi.getCompleteHandler_h5GetTeamCreater();
					if (mCompleteHandler != null)
						mCompleteHandler.complete(resultParams.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

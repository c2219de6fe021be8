/*
 * Lets the user manage a company's or department's members from a list passed in by the caller, in
 * a mode set by the "type" extra. getExras reads the mode, group, company id and members. filllist
 * picks one of five adapters for that mode, and setListener sets the title, the save button and a
 * search box that filters the same userList. On save, operation checks the selection, shows a
 * confirmation dialog and sends one server request. callBackForServerSucess matches the request
 * id, then broadcasts, sets a result or shows a timed dialog, and finishes. The work shares
 * userList, selindexs, member_uids and delIndexs.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import org.lanvavo.college.adapter.CompanySearchUserAdapter;
import org.lanvavo.college.adapter.DelCompanyMemberAdapter;
import org.lanvavo.college.adapter.RemiseCompanyAdapter;
import org.lanvavo.college.adapter.SetCompanyMemberAdapter;
import org.lanvavo.college.adapter.SetCompanyleaderAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.DataParseException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

/**
 * 管理企业界面
 * 
 */
public class ManageCompanyActivity extends BaseActivity {
	private XtomListView userListView;
	private ProgressBar progressbar;
	private TextView title; // 标题文字
	EditText edittext;  //搜索框
	private RefreshLoadmoreLayout layout;
	private ImageButton back;//返回键
	private ImageButton right;
	private Button savebtn;//保存按钮
	/**
	 * Mode of the screen, matching the titles in setListener: 1 departing staff, 2 admins, 3
	 * transfer, 4 company leaders, 5 move, 6 and 9 department leaders, 7 remove from department.
	 */
	private int type = 0;
	CompanySearchUserAdapter searchUserAdapter;
	private DelCompanyMemberAdapter adapter;
	private SetCompanyMemberAdapter adapter_set;
	private RemiseCompanyAdapter adapter_remise;//转让企业的界面
	private SetCompanyleaderAdapter adapter_setleader;//设置企业领导的界面
	
	/**
	 * Position in userList of the member the company is transferred to; request 325's success
	 * handler sends it in the broadcast.
	 */
	private int remiseIndex = 0; // 要转让的数据的索引
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private Group groupinfo;
	private int myAdminFlag;
	private String companyid;
	private AlertDialog dlg;
	private ArrayList<SimpleUser> userList;
	/**
	 * Positions in userList of the selected members, with -1 marking an empty slot; the admin,
	 * company-leader and department-leader requests read it.
	 */
	private int[] selindexs;
	/**
	 * Comma-joined client ids built just before requests 323, 321 and 340; the 323 and 321 success
	 * branches broadcast it.
	 */
	private String member_uids;//选中的成员id集合
	/**
	 * Copy of the members chosen for the departing-staff or remove request; the 343 success check
	 * and UpdateGroupUserListTask read it after the request returns.
	 */
	private ArrayList<SimpleUser> delIndexs = new ArrayList<SimpleUser>();
	
	/**
	 * Members matching the current search text; the watcher in setListener rebuilds it on every
	 * text change.
	 */
	ArrayList<SimpleUser> searchUsers;
	/**
	 * Client ids already selected in the active adapter, passed to the search adapter alongside
	 * the matches.
	 */
	ArrayList<String> chooseIds;
	XtomListView search_listview;
	View search_lay;
	TextView emptyview;
	View showdatalay;
	
	ArrayList<NoteName> note_names;
	/**
	 * Ids of departing users; this list goes to DelCompanyMemberAdapter's constructor, and the add
	 * and remove methods below redraw it.
	 */
	ArrayList<String> dismissionUsers = new ArrayList<String>(); // 离职用户
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// filllist below reads the list views, layout and userList, so findView and getExras must
		// already have run by this point.
		setContentView(R.layout.activity_managecompany);
		super.onCreate(savedInstanceState);
		note_names = getApplicationContext().getnote_names();//获取备注名称集合
		filllist();
		mFilter = new IntentFilter();
		// The only action handleEvent accepts; the receiver is registered on the local manager, so
		// it gets only in-process broadcasts.
		mFilter.addAction("org.lanvavo.college.remove.members"); 
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		// Paired with unregisterReceiver in onDestroy.
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}

	
	/**
	 * For each user in the "delid" extra, drops the member of userList with the same client id,
	 * then rebuilds the list through filllist. Nothing happens for an empty extra list.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.remove.members".equals(action)) { // 删除成员
			ArrayList<SimpleUser> delSimpleUser = intent.getParcelableArrayListExtra("delid");
			if (!delSimpleUser.isEmpty()) {
				for (SimpleUser d : delSimpleUser) {
					for (int i = 0; i < userList.size(); i++) {
						if (userList.get(i).getClient_id().equals(d.getClient_id())) {
							userList.remove(i);
						}
					}
				}
				filllist();
			}
		}
	}

	@Override
	protected void onDestroy() {
		dlg = null;
		// Unregisters the receiver that onCreate registered on the same manager.
		broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes an open search layer and clears its text; it leaves the screen only
		// when the main list is showing. Returning true marks the key as handled.
		if (search_lay.getVisibility() == View.VISIBLE) {
			edittext.setText("");
			
			search_lay.setVisibility(View.GONE);
			showdatalay.setVisibility(View.VISIBLE);
		}else {
			ManageCompanyActivity.this.finish();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void getExras() {
		// A missing type gives 0, which matches no branch in filllist, setListener or operation.
		type = mIntent.getIntExtra("type", 0);
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		myAdminFlag = mIntent.getIntExtra("admin_flag", 0);
		companyid = mIntent.getStringExtra("companyid");
		userList = mIntent.getParcelableArrayListExtra("members");
	}


	/**
	 * Sends request 343 with uids as a comma-joined id string; callBackForServerSucess handles the
	 * result under the same id.
	 */
	public void RemoveDepartmentMembers(final String uids) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=remove_department_member");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("parent_id", groupinfo.getParent_id());
		params.put("company_id", companyid);
		params.put("member_uids", uids);
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(
				343, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	/**
	 * 设置离职员工
	 */
	public void delete_member(String member_uids) {
		// Request 322 carries the departing members' ids; on success UpdateGroupUserListTask
		// prunes userList.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=set_company_departing_staff");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("member_uids", member_uids);
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(322, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	//设置管理员
	public void set_admin_member() {
		// Builds member_uids from selindexs, skipping -1 slots. For example, {3,-1,0,-1,-1} gives
		// the ids of userList[3] and userList[0] as "a,b,", and the trailing comma is then cut
		// off. The result is stored in the field because the 323 success branch broadcasts it.
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=set_company_admin");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		
		int length = selindexs.length;
		member_uids="";
		int index;
		for (int i = 0; i < length; i++) {
			index = selindexs[i];
			if (index < 0) {
				continue;
			}
			member_uids+=userList.get(index).getClient_id()+",";
		}
		if (member_uids.endsWith(",")) {
			member_uids = member_uids.substring(0,member_uids.length()-1);
		}
		params.put("member_uids", member_uids);
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(323, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	public void addDismissionUsers(String uid) {
		dismissionUsers.add(uid);
		// Redraws the list so the adapter shows the change to dismissionUsers.
		adapter.notifyDataSetChanged();
	}
	public void removeDismissionUsers(String uid) {
		dismissionUsers.remove(uid);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the list and hides the progress bar, then creates the adapter for the current type on
	 * the first call. Later calls only hand it the current userList and notify it, so the preset
	 * selection is computed once.
	 */
	private void filllist() {
		log_w("filllist  --");
		layout.setVisibility(View.VISIBLE);
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();
		// Types 1, 5 and 7 share the multi-select adapter; setType lets it tell the modes apart.
		if (type==1 || type == 5 || type == 7) {
			if (adapter == null) {
				adapter = new DelCompanyMemberAdapter(this, userList, userListView, dismissionUsers);
				adapter.setGroupAuth(myAdminFlag);
				adapter.setnote_names(note_names);
				adapter.setType(type);
				userListView.setAdapter(adapter);
			} else {
				adapter.setGroupAuth(myAdminFlag);
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		}else if (type == 2) {
			if (adapter_set == null) {
				adapter_set = new SetCompanyMemberAdapter(this, userList, userListView);
				// Admin mode keeps at most five selection slots, preset from members whose
				// admin_flag is 1. For example, admins at positions 2 and 7 give {2,7,-1,-1,-1}. A
				// sixth admin is not preselected.
				selindexs = new int[5];
				for (int i = 0; i < 5; i++) {
					selindexs[i] = -1;
				}
				int index=0;
				int i=0;
				for (SimpleUser su : userList) {
					if (su.getadmin_flag()==1) {
						selindexs[index]=i;
						index++;
						if (index>=5) {
							break;
						}
					}
					i++;
				}
				adapter_set.setselindex(selindexs);
				userListView.setAdapter(adapter_set);
			} else {
				adapter_set.setList(userList);
				adapter_set.notifyDataSetChanged();
			}
		}else if (type == 3) {
			if (adapter_remise == null) {
				adapter_remise = new RemiseCompanyAdapter(this, userList,
						userListView);
				adapter_remise.setnote_names(note_names);
				userListView.setAdapter(adapter_remise);
			} else {
				adapter_remise.setList(userList);
				adapter_remise.notifyDataSetChanged();
			}
		} else if (type==4) {
			if (adapter_setleader==null) {
				adapter_setleader = new SetCompanyleaderAdapter(this, userList,
						userListView);
				// Company-leader mode presets from leader_flag == 1 through setSelindexs.
				setSelindexs();
				adapter_setleader.setnote_names(note_names);
				adapter_setleader.setselindex(selindexs);
				adapter_setleader.setType(type);
				userListView.setAdapter(adapter_setleader);
			}else {
				adapter_setleader.setList(userList);
				adapter_setleader.notifyDataSetChanged();
			}
		}else if (type==6 || type == 9) {
			if (adapter_setleader==null) {
				adapter_setleader = new SetCompanyleaderAdapter(this, userList,
						userListView);
				// Department-leader modes use ten slots and count leader_flag values 1 to 3. For
				// example, flags {0,2,0,1} give {1,3,-1,...}.
				selindexs = new int[10];
				for (int i = 0; i < 10; i++) {
					selindexs[i] = -1;
				}
				if (userList!=null) {
					int index=0;
					int i = 0;
					for (SimpleUser su : userList) {
						if (su.getLeader_flag()>0 && su.getLeader_flag()<4) {
							selindexs[index]=i;
							index++;
							if (index>=10) {
								break;
							}
						}
						i++;
					}
				}
				adapter_setleader.setnote_names(note_names);
				adapter_setleader.setselindex(selindexs);
				adapter_setleader.setType(type);
				userListView.setAdapter(adapter_setleader);
			}else {
				adapter_setleader.setList(userList);
				adapter_setleader.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult mDate) {
		// Dispatches on the id given to each HttpRequest when it was built.
		switch (request.getId()) {
		case 322: // 设置离职员工
			 // Prunes the list and broadcasts the removal; the success dialog then finishes the
			 // screen after two seconds.
			 new UpdateGroupUserListTask().execute();// 更新组成员列表UI
			success_dialog("设置离职成功");
			break;
		case 343: // 从部门移除成员
			// delIndexs is filled in doWhenDeleteMembersOptionClick before request 343 is sent.
			if (!delIndexs.isEmpty()) {
				success_dialog("移除成功");
				new UpdateGroupUserListTask().execute();// 更新组成员列表UI
			}
			break;
		case 323: // 设置企业的管理员
			ToastUtils.showLongToast(mappContext, "设置成功");
			// Tells listeners which ids are now admins, then closes the screen.
			Intent intent4 = new Intent("org.lanvavo.college.setadmin");
			intent4.putExtra("member_uids", member_uids);
			broadcastManager.sendBroadcast(intent4);
			finish();
			break;
		case 325: // 转让企业
			ToastUtils.showLongToast(mappContext, "转让成功");
			Intent intent0 = new Intent("org.lanvavo.college.remisegroup");
			intent0.putExtra("leader_index", remiseIndex);
			broadcastManager.sendBroadcast(intent0);
			// The REMISE_COMPANY flag in the result tells the caller that ownership moved.
			Intent intent5 = new Intent();
			intent5.putExtra("REMISE_COMPANY", true);
			setResult(RESULT_OK, intent5);
			finish();
			break;
		case 321: // 设置企业领导
			ToastUtils.showLongToast(mappContext, "设置成功");
			Intent intent6 = new Intent("org.lanvavo.college.setleader");
			intent6.putExtra("member_uids", member_uids);
			broadcastManager.sendBroadcast(intent6);
			finish();
			break;
		case 340:  // 设置部门领导
			// The success dialog's runnable also sets RESULT_OK and finishes the screen.
			success_dialog("设置成功！");
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult mDate) {
		// Every branch shows the server's message as a toast.
		switch (request.getId()) {
		case 322: // 设置员工离职
		case 323:
		case 343:
			ToastUtils.showLongToast(mappContext, mDate.getMsg());
			break;
		case 325: // 转让企业
			ToastUtils.showLongToast(mappContext, mDate.getMsg());
			break;
		default:
			ToastUtils.showLongToast(mappContext, mDate.getMsg());
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int requestId, int errorcode) {
		// Only the base handling runs; no error code is acted on here.
		super.callBackForGetDataFailed(requestId, errorcode);
		switch (errorcode) {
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
		right = (ImageButton) findViewById(R.id.button_title_right);
		savebtn = (Button) findViewById(R.id.savebtn);
		edittext = (EditText) findViewById(R.id.edittext);
		search_listview = (XtomListView) findViewById(R.id.search_listview);
		// The search results list neither refreshes nor loads more.
		search_listview.disableRefresh();//取消顶部刷新
		search_listview.setLoadmoreable(false);//设置不能加载更多
		search_lay = findViewById(R.id.search_lay);
		showdatalay = findViewById(R.id.showdatalay);
		emptyview = (TextView) findViewById(R.id.emptyview);
	}
	
	/**
	 * 把选中的ID添加到列表中
	 * @param chooseid
	 */
	public void addToAdapter(String chooseid){
		// Selects the member with the given client id in the active adapter and returns to the
		// main list. Clearing the text fires the search watcher with empty content, which calls
		// filllist. For any type but 4 the text is cleared up front. Type 4 clears it only on a
		// match, or at the end when no member has that id.
		boolean hidden = false;
		//清空搜索框
		if (type!=4) {
			edittext.setText("");
			hidden = true;
		}
		for (int i = 0; i < userList.size(); i++) {
			SimpleUser info = userList.get(i);
			if (!info.getClient_id().equals(chooseid)) {
				continue;
			}
			showdatalay.setVisibility(View.VISIBLE);
			search_lay.setVisibility(View.GONE);
			if (type==1 || type == 5 || type == 7) {
				// clickindex takes the position in userList, not in the search results.
				adapter.clickindex(i);
			}else if (type == 2) {
				adapter_set.clickindex(i);
			}else if (type==3) {
				adapter_remise.clickindex(i);
			}else if (type==4 || type == 6 || type==9) {
				if (type==4) {
					// Company-leader mode marks the member's leader_flag and rebuilds the
					// selection from the flags, instead of toggling it.
					info.setLeader_flag(1);
					setSelindexs();
					adapter_setleader.setselindex(selindexs);
					hidden = true;
					edittext.setText("");
				}else{
					adapter_setleader.clickindex(i);
				}
			}
			break;
		}
		if (!hidden) {
			edittext.setText("");
		}
	}

	/**
	 * 设置相应事件
	 */
	protected void setListener() {
		// Sets the title and the save button's label for each mode. Any other type keeps the
		// layout's defaults.
		if (type == 1) {
			title.setText("设置离职员工");
			savebtn.setText("确定离职");
		} else if (type==2) {
			title.setText("设置管理员");
			savebtn.setText("保存设置");
		} else if (type==3) {
			title.setText("转让企业");
			savebtn.setText("保存设置");
		}else if (type==4) {
			title.setText("设置企业领导");
			savebtn.setText("保存设置");
		}else if (type==5) {
			title.setText("移动成员");
			savebtn.setText("移动到部门");
		}else if (type==6 || type == 9) {
			title.setText("设置部门领导");
			savebtn.setText("保存设置");
		}else if (type==7) {
			title.setText("移除成员");
			savebtn.setText("确认移除");
		}
		// 返回键点击事件
		back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (search_lay.getVisibility() == View.VISIBLE) {
					edittext.setText("");
					search_lay.setVisibility(View.GONE);
					showdatalay.setVisibility(View.VISIBLE);
				}else {
					ManageCompanyActivity.this.finish();
				}
			}
		});
		savebtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				operation();
			}
		});

		// 右键--主要是控制右箭头的显示消失
		right.setVisibility(View.GONE);
		// 内部滚动列表不加载更多
		userListView.disableRefresh();
		// Neither the member list nor its wrapping layout offers pull-to-refresh or load-more.
		userListView.setLoadmoreable(false);
		// 内部刷新布局不能看到刷新头部
		layout.setLoadmoreable(false);
		layout.setRefreshable(false);
		searchUsers = new ArrayList<SimpleUser>();
		chooseIds = new ArrayList<String>();
		
		edittext.addTextChangedListener(new TextWatcher() {
			// Runs on every edit. Empty text restores the main list through filllist. Other text
			// keeps members whose nickname, mobile or usercode contains it (String.contains, so
			// case-sensitive), then collects the ids already selected so the search adapter can
			// show them.
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// 改变后面从新查询
				searchUsers.clear();
				chooseIds.clear();
				String content = arg0.toString();
				if (ManageCompanyActivity.this.isNull(content)) {
					showdatalay.setVisibility(View.VISIBLE);
					search_lay.setVisibility(View.GONE);
					filllist();
				}else {
					showdatalay.setVisibility(View.GONE);
					search_lay.setVisibility(View.VISIBLE);
					SimpleUser info;
					//先筛选
					for (int i = 0; i < userList.size(); i++) {
						info = userList.get(i);
						String nickname = info.getNickname();
						String mobile = info.getmobile();
						String usercode = info.getusercode();
						if (nickname.contains(content) || mobile.contains(content) || usercode.contains(content)) {
							searchUsers.add(info);
						}
					}
					//在把已经选中的选出
					if (type ==1 || type==5) {
						ArrayList<SimpleUser> selindexinfos = adapter.getSelIndexList();
						for (int i = 0; i < selindexinfos.size(); i++) {
							info = selindexinfos.get(i);
							chooseIds.add(info.getClient_id());
						}
					}else if (type == 2) {
						int[] selindexs = adapter_set.getselindex();
						int length = selindexs.length;
						int index;
						for (int i = 0; i < length; i++) {
							index = selindexs[i];
							if (index < 0) {
								continue;
							}
							info = userList.get(index);
							chooseIds.add(info.getClient_id());
						}
					}else if (type==3) {
						// Transfer mode holds a single selected position instead of an array.
						int index = adapter_remise.getselindex();
						info = userList.get(index);
						chooseIds.add(info.getClient_id());
					}else if (type==4 || type == 6 || type==9) {
						int[] selindexs = adapter_setleader.getselindex();
						int length = selindexs.length;
						int index;
						for (int i = 0; i < length; i++) {
							index = selindexs[i];
							if (index < 0) {
								continue;
							}
							info = userList.get(index);
							chooseIds.add(info.getClient_id());
						}
					}
					
					// With no matches, the main layer comes back, the empty view shows and the
					// list layout is hidden.
					if (searchUsers.size() == 0) {// 没有查询结果
						search_lay.setVisibility(View.GONE);
						showdatalay.setVisibility(View.VISIBLE);
						emptyview.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
					} else {
						// 更新适配器
						searchUserAdapter = new CompanySearchUserAdapter(
								ManageCompanyActivity.this, searchUsers,
								search_listview, chooseIds);
						search_listview.setAdapter(searchUserAdapter);
					}
				}
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
			}
		});
	}

	// 根据类型执行保存操作
	private void operation() {
		// Each type checks its selection and opens a confirmation dialog, except type 5, which
		// goes straight to the department picker.
		if (type == 1) { // 离职员工
			ArrayList<SimpleUser> delIndexs = null;
			delIndexs = adapter.getSelIndexList();
			if (delIndexs == null || delIndexs.size() == 0) {
				ToastUtils.showLongToast(mContext, "请选择离职员工！");
			} else {
				dlg = new AlertDialog.Builder(this).create();
				dlg.show();
				dlg.setCanceledOnTouchOutside(true);
				Window window = dlg.getWindow();
				window.setWindowAnimations(R.style.dialog_style);
				window.setContentView(R.layout.dialog_my2);
				TextView msg = (TextView) window.findViewById(R.id.msg);
				// The message names the first selected member and adds a plural marker when more
				// than one is selected.
				String nickname = delIndexs.get(0).getNickname();
				if (delIndexs.size() > 1) {
					msg.setText("确定" + nickname + "等\n不在本企业任职了？");
				} else {
					msg.setText("确定" + nickname + "\n不在本企业任职了？");
				}
				((TextView) window.findViewById(R.id.cancel))
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
							}
						});
				((TextView) window.findViewById(R.id.ok))
						.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dlg.dismiss();
								// Mode 1 sends the departing-staff request.
								doWhenDeleteMembersOptionClick(1);
							}
						});
			}
		} else if (type==2) {
			listdialog();
		}else if (type==3) {
			int index = adapter_remise.getselindex();
			// Choosing the creator's own position prompts for a new owner. A position above 0 asks
			// for confirmation, and position 0, when it is not the creator's, does nothing.
			if (index == adapter_remise.getCreater_index()) {
				ToastUtils.showLongToast(mContext, "请选择转让企业人选！");
			} else if (index > 0) {
				remiseIndex = index;
				remiseGroupMakeshureDialog();
			}
		}else if (type==4) {
			setCompanyLeaderdialog();
		}else if (type==5) {
			doWhenMoveMembersOptionClick();
		}else if (type==6 || type == 9) {
			setDepartmentLeaderdialog();
		}else if (type==7) {
			if (adapter.getSelIndexList().isEmpty()) {
				ToastUtils.showLongToast(mappContext, "请选择成员");
			} else {
				// Removal needs at least one selected member before the dialog opens.
				removeDepartmentMemberDialog();
			}
		}
	}

	private void removeDepartmentMemberDialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		ArrayList<SimpleUser> mdelIndexs = adapter.getSelIndexList();
		// The first selected member's nickname is shown together with the group's nickname.
		String nickname = mdelIndexs.get(0).getNickname();
		if (mdelIndexs.size() > 1) {
			msg.setText("确定将" + nickname + "等\n从" + groupinfo.getNickname() + "移除吗？");
		} else {
			msg.setText("确定将" + nickname + "\n从" + groupinfo.getNickname() + "移除吗？");
		}
		((TextView) window.findViewById(R.id.cancel))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		((TextView) window.findViewById(R.id.ok))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						doWhenDeleteMembersOptionClick(7);
					}
				});
	}
	
	private void doWhenMoveMembersOptionClick() {
		ArrayList<SimpleUser> selIndexList = adapter.getSelIndexList();
		if (selIndexList.isEmpty()) {
			ToastUtils.showLongToast(mappContext, "请选择成员");
		} else {
			// Passes the group, the company and the selection on to the department picker in its
			// mode 1. This screen stays open.
			Intent intent = new Intent(mappContext, CompanyDepartmentChooseActivity.class);
			intent.putExtra("groupinfo", groupinfo);
			intent.putExtra("companyid", companyid);
			intent.putExtra("admin_flag", myAdminFlag);
			intent.putParcelableArrayListExtra("selmembers", selIndexList);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
	}
	
	/**
	 * 删除群成员时做些事情
	 * @param stafftype : 
	 * 						1：设置离职员工
	 * 						7：从部门移除成员
	 */
	private void doWhenDeleteMembersOptionClick(int stafftype) {
		// Copies the selection into delIndexs before clearing the adapter's selection, because the
		// success callback and UpdateGroupUserListTask read delIndexs later. The ids are joined
		// with a counter so no comma follows the last one. For example, three members give
		// "a,b,c".
		ArrayList<SimpleUser> delIndexList = adapter.getSelIndexList();
		
		if (!delIndexList.isEmpty()) {
			//把选择的复制到delIndexs里面去
			delIndexs.clear();
			for (SimpleUser simpleUser : delIndexList) {
				delIndexs.add(simpleUser);
			}
			adapter.clearSelIndexList();//清空adapter中的选中列表
			int length = delIndexs.size();
			String ids = "";
			int i = 0;
			for (Iterator<SimpleUser> iter = delIndexs.iterator(); iter
					.hasNext();) {
				SimpleUser delUser = iter.next();
				ids = ids + delUser.getClient_id();
				i++;
				if (i!=length) {
					ids = ids + ",";
				}
			}
			switch (stafftype) {
			case 1:
				delete_member(ids);
				break;
			case 7:
				RemoveDepartmentMembers(ids);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Requests 322, 343, 325 and 323 show a blocking progress dialog while they run; 321 and
		// 340 do not.
		switch (request.getId()) {
		case 322: // 设置离职员工
		case 343: // 从部门移除成员
		case 325: // 转让企业
		case 323:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Cancels the progress dialog for the same ids that callBeforeDataBack opened it for.
		switch (request.getId()) {
		case 322: // 设置离职员工
		case 343: // 从部门移除成员
		case 325: // 转让企业
		case 323:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置企业领导对话框
	 */
	protected void setCompanyLeaderdialog() {
		// On confirm, reads the leader adapter's current selection into selindexs and sends
		// request 321.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		((TextView) window.findViewById(R.id.cancel))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		((TextView) window.findViewById(R.id.ok))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						selindexs = adapter_setleader.getselindex();
						setCompanyLeader();//设置企业领导
					}
				});
	}
	
	private void setCompanyLeader() {
		// Joins the selected ids the same way set_admin_member does, skipping -1 slots and cutting
		// the trailing comma.
		int length = selindexs.length;
		member_uids="";
		int index;
		for (int i = 0; i < length; i++) {
			index = selindexs[i];
			if (index < 0) {
				continue;
			}
			member_uids+=userList.get(index).getClient_id()+",";
		}
		if (member_uids.endsWith(",")) {
			member_uids = member_uids.substring(0,member_uids.length()-1);
		}
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=set_company_leader");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("member_uids", member_uids);
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(321, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	
	/**
	 * 管理员设置对话框
	 */
	protected void listdialog() {
		// On confirm, copies the admin adapter's selection into the field that set_admin_member
		// reads, then sends request 323.
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		((TextView) window.findViewById(R.id.cancel))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		((TextView) window.findViewById(R.id.ok))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						int[] selindexs = adapter_set.getselindex();
						ManageCompanyActivity.this.selindexs = selindexs;
						set_admin_member();
					}
				});
	}
	
	/**
	 * 转让群
	 */
	private void remiseGroupMakeshureDialog() {
		// Uses the second dialog layout and sets the button labels itself.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		((TextView) window.findViewById(R.id.msg)).setText("确定转让企业?");
		TextView bt1 = (TextView) window.findViewById(R.id.cancel);
		bt1.setText("取消");
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView bt2 = (TextView) window.findViewById(R.id.ok);
		bt2.setText("确定");
		bt2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				// remiseIndex was set in operation just before this dialog opened.
				SimpleUser remiseSimpleUser = userList.get(remiseIndex);
				remiseGroupToUser(remiseSimpleUser); // 转让群
			}
		});
	}

	/**
	 * Request 325 sends the new owner's client id as user_id.
	 */
	private void remiseGroupToUser(final SimpleUser remiseUser) {
		final String uid = remiseUser.getClient_id();
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=remise_company");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("user_id", uid);
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(325, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	/**
	 * Does no background work; it only shows a progress dialog, then on the UI thread removes the
	 * delIndexs objects from userList, redraws the list and broadcasts "delid" so other screens
	 * drop the same members.
	 */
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
			cancelProgressDialog();
			for (SimpleUser delIndex : delIndexs) {
				// remove(Object) depends on SimpleUser equality, unlike handleEvent, which
				// compares client ids.
				userList.remove(delIndex);
			}
			adapter.notifyDataSetChanged();
			//发广播移除成员
			Intent i = new Intent("org.lanvavo.college.delgroupuser");
			i.putParcelableArrayListExtra("delid", delIndexs);
			broadcastManager.sendBroadcast(i);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	/**
	 * 设置部门领导对话框
	 */
	protected void setDepartmentLeaderdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		dlg.setCanceledOnTouchOutside(true);
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my2);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定保存该设置 ？");
		((TextView) window.findViewById(R.id.cancel))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
		((TextView) window.findViewById(R.id.ok))
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						dlg.dismiss();
						selindexs = adapter_setleader.getselindex();
						ManageCompanyActivity.this.doWhenSetDepartmentLeaderOptionClick();
					}
				});
	}
	
	/**
	 * Builds member_uids from selindexs as setCompanyLeader does, then sends request 340. Here the
	 * company id comes from groupinfo, not from the companyid extra.
	 */
	private void doWhenSetDepartmentLeaderOptionClick() {
		int length = selindexs.length;
		member_uids="";
		int index;
		for (int i = 0; i < length; i++) {
			index = selindexs[i];
			if (index < 0) {
				continue;
			}
			member_uids+=userList.get(index).getClient_id()+",";
		}
		if (member_uids.endsWith(",")) {
			member_uids = member_uids.substring(0,member_uids.length()-1);
		}
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=set_department_leader");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("workgroup_id", groupinfo.getGroup_id());
		params.put("company_id", groupinfo.getCompany_id());
		params.put("member_uids", member_uids);
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(340, url, params) {
			@Override
			public Object parse(JSONObject json) throws DataParseException {
				return new MResult<BaseResult>(json) {
					public BaseResult parse(JSONObject json)
							throws DataParseException {
						return new BaseResult(json);
					}
				};
			}
		});
	}
	
	//设置成功对话框
	protected void success_dialog(final String msg) {
		// Shows a dialog that can't be dismissed, then after 2000 ms runnable2 closes it, sets
		// RESULT_OK and finishes the screen.
		dlg = new AlertDialog.Builder(ManageCompanyActivity.this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView msgdlg = (TextView) window.findViewById(R.id.title);
		msgdlg.setText(msg);
		new Handler().postDelayed(runnable2, 2000);
	}

	private Runnable runnable2 = new Runnable() {
		public void run() {
			// dlg is nulled in onDestroy, so this guards a run that comes after the screen is
			// destroyed.
			if (dlg != null) {
				dlg.dismiss();
			}
			ManageCompanyActivity.this.setResult(RESULT_OK);  //通知上一界面刷新
			ManageCompanyActivity.this.finish();// 关闭Activity
		}
	};
	
	/**
	 * Resets selindexs to ten -1 slots and fills it with the positions of members whose
	 * leader_flag is exactly 1. For example, flags {1,0,1} give {0,2,-1,...}. A null userList
	 * leaves every slot at -1.
	 */
	private void setSelindexs() {
		selindexs = new int[10];
		for (int i = 0; i < 10; i++) {
			selindexs[i] = -1;
		}
		
		if (userList!=null) {
			int index=0;
			int i = 0;
			for (SimpleUser su : userList) {
				if (su.getLeader_flag()==1) {
					selindexs[index]=i;
					index++;
					if (index>=10) {
						break;
					}
				}
				i++;
			}
		}
	}
}

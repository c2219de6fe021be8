/*
 * Test screen that drives the shared team, user and option pickers and shows what each one
 * returns. Buttons one, two, three and six each start a picker with their own request code. For
 * team and user picks, a background task reads groups and users from the local database clients
 * and stores them in SelectDataManager instead of putting them in the intent. onActivityResult
 * matches the request code back to the button and writes a summary into the label with the same
 * number. The option picker gets its fixed list through the intent.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brirobex.selectuser.SelectDataManager;
import com.brirobex.selectuser.activity.SelCommenListActivity;
import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdCommonOption;
import com.brirobex.selectuser.entity.DdGroup;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class TestSelUserActivity extends BaseActivity{
	private ImageButton back;
	private Button sel_1;
	private Button sel_2;
	private Button sel_3;
	private Button sel_4;
	private Button sel_5;
	private Button sel_6;
	private TextView txt_1;
	private TextView txt_2;
	private TextView txt_3;
	private TextView txt_4;
	private TextView txt_5;
	private TextView txt_6;
	
	private PersionDBClient mDdClient;
	private GroupListDBClient mGroupClient;
	/**
	 * Last option returned for request code 4. selops6 sends it back as the preselected option
	 * when called with isSingle false.
	 */
	private DdCommonOption selop;
	/**
	 * Bound to the current user's id in onCreate, so it is null before then.
	 */
	private AllUserDBClient alluserClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_test_sel_user);
		super.onCreate(savedInstanceState);
		mGroupClient = GroupListDBClient.get(mappContext);
		mDdClient = PersionDBClient.get(mappContext);
		// The same user id is later passed as myuid to every per-group member query on this
		// client.
		alluserClient = AllUserDBClient.get(mappContext,getCurrentUser().getId());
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
		back = (ImageButton) findViewById(R.id.button_title_left);
		sel_1 = (Button) findViewById(R.id.sel_1);
		sel_2 = (Button) findViewById(R.id.sel_2);
		sel_3 = (Button) findViewById(R.id.sel_3);
		sel_4 = (Button) findViewById(R.id.sel_4);
		sel_5 = (Button) findViewById(R.id.sel_5);
		sel_6 = (Button) findViewById(R.id.sel_6);
		txt_1 = (TextView) findViewById(R.id.txt_1);
		txt_2 = (TextView) findViewById(R.id.txt_2);
		txt_3 = (TextView) findViewById(R.id.txt_3);
		txt_4 = (TextView) findViewById(R.id.txt_4);
		txt_5 = (TextView) findViewById(R.id.txt_5);
		txt_6 = (TextView) findViewById(R.id.txt_6);
	}

	@Override
	protected void getExras() {
	}
	@Override
	protected void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TestSelUserActivity.this.finish();
			}
		});
		
		sel_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The team picker is started from the task's onPostExecute only after the groups
				// are loaded, unlike the user pickers below.
				new getAllGroupTask().execute();
			}
		});
		
		sel_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user pickers stay blocked until the person table has rows; until then a
				// toast asks the user to wait.
				if(mDdClient.isEmpty()) {
					ToastUtils.showLongToast(mContext, "请稍候");
					return;
				}
				// Single pick (max 1) under request code 2. The picker starts first, and
				// getAllUserTask stores groups, users and the preselection in SelectDataManager
				// when it finishes.
				startSelAcvity(1, null, null, "选择人员", false, 2);
				new getAllUserTask().execute();
			}
		});
		
		sel_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mDdClient.isEmpty()) {
					ToastUtils.showLongToast(mContext, "请稍候");
					return;
				}
				String uid = getCurrentUser().getId();
				alluserClient.getUers_dd(uid, uid);
				
				ArrayList<String> filterUidList = new ArrayList<String>();
				filterUidList.add(uid);
				filterUidList.add("3");
				
				// A max of 1000 lets the user pick many people. The result for request code 3
				// shows only the count.
				startSelAcvity(1000, null, null, "选择人员", false, 3);
				new getAllUserTask().execute();
			}
		});
		
		sel_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selops(false, 4);
			}
		});
		
		sel_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selops(true, 5);
			}
		});
		
		sel_6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because isSingle true is passed through as multi_sel, request code 6 gets a
				// multi-pick list and no preselected option or text colour.
				selops6(true, 6);
			}
		});
	}
	
	/**
	 * Passes group and user lists in the intent itself, each one only when non-empty, and always
	 * uses request code 1. filterUidList is put even when it is null.
	 */
	public void startSelAcvity(ArrayList<DdGroup> mddgroups,ArrayList<DdUser> mddusers,ArrayList<DdUser> selUseList
			,int maxnum/**可选人数，1为单选**/,ArrayList<String> filterUidList,String txtstr){
		Intent intent = new Intent(mContext, SelUserActivity.class);
		if(mddgroups != null && mddgroups.size() > 0)
			intent.putParcelableArrayListExtra("ddGroups", mddgroups);
		if(mddusers!=null && mddusers.size() > 0)
			intent.putParcelableArrayListExtra("ddUsers", mddusers);
		if(selUseList!=null && selUseList.size() > 0)
			intent.putParcelableArrayListExtra("userselList", selUseList);
		intent.putExtra("maxnum", maxnum);//可选上限
		intent.putStringArrayListExtra("filterUidList", filterUidList);//需要过滤掉的uid集合
		intent.putExtra("titlestr", txtstr);//标题
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Carries no group or user lists, only the limit, the mode flag, the filter and the
	 * preselection; the tasks store the lists in SelectDataManager. requestcode is what
	 * onActivityResult switches on.
	 */
	public void startSelAcvity(int maxnum/**可选人数，1为单选**/,ArrayList<String> filterUidList/**需要过滤掉的uid集合**/
			,ArrayList<DdUser> selUseList,/**已选人员集合**/String txtstr/**标题**/,boolean seltype/**true=选择群聊;false=选择人**/,int requestcode){
		Intent intent = new Intent(mContext, SelUserActivity.class);
		intent.putExtra("maxnum", maxnum);//可选人的上限
		intent.putExtra("sel_group", seltype);//true=选择群聊;false=选择人
		intent.putStringArrayListExtra("filterUidList", filterUidList);//需要过滤掉的uid集合
		if(selUseList!=null && selUseList.size() > 0)
			intent.putParcelableArrayListExtra("userselList", selUseList);//已选人员集合
		intent.putExtra("titlestr", txtstr);//标题
		startActivityForResult(intent, requestcode);
	}
	
	private static final int COMPARE_RULE = 1;// 排序反转规则
	/**群组比较器，按类型降序**/
	private Comparator<DdGroup> comparator_type = new Comparator<DdGroup>() {
		// Returns COMPARE_RULE (1) when first has the smaller type, so higher types sort first.
		// For example, types 1, 3, 2 sort to 3, 2, 1. Setting COMPARE_RULE to -1 would give
		// ascending order.
		public int compare(DdGroup first, DdGroup second) {
			if (first.getType() < second.getType()) {
				return COMPARE_RULE;
			} else if (first.getType() == second.getType()) {
				return 0;
			} else {
				return -1 * COMPARE_RULE;
			}
		}
	};
	
	/**
	 * Loads the current user's groups off the UI thread and keeps only the top-level ones. It
	 * sorts them by type, then on the UI thread stores them in SelectDataManager and opens the
	 * team picker.
	 */
	private class getAllGroupTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<DdGroup> ddGroups;
		private ArrayList<Group> tempgroupList;
		@Override
		protected void onPreExecute() {}
		@Override
		protected Void doInBackground(Void... params) {
			tempgroupList = mGroupClient.select(getCurrentUser().getId());
			if(tempgroupList != null && tempgroupList.size() > 0){
				DdGroup mDdGroup;
				ddGroups = new ArrayList<DdGroup>();
				for(Group group:tempgroupList){
					mDdGroup = new DdGroup(group.getGroup_id(), group.getNickname(), group.getgroup_avatar(), group.getPinyin(), 
							group.getGroup_type(), group.getGroup_type(), group.getShort_name(), 
							group.getParent_id(), group.getCompany_id(),null);
					String parent_id = group.getParent_id();
					// Child groups are built but dropped, so only root groups reach the picker.
					// For example, a group with parent_id "12" is skipped.
					if (TextUtils.isEmpty(parent_id) || "0".equals(parent_id) ) {
						ddGroups.add(mDdGroup);
					}
				}
				// ddGroups stays null when the query returns nothing, and onPostExecute turns that
				// into the "no team" toast.
				if(ddGroups != null && ddGroups.size() > 1)
					Collections.sort(ddGroups, comparator_type);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Called even when ddGroups is null, before the empty check below.
			com.brirobex.selectuser.SelectDataManager.getInstance().setGroupData(ddGroups, null);
			// Team mode, single pick, request code 1.
			if(ddGroups!=null && ddGroups.size()>0) startSelAcvity(1, null, null,"选择团队" , true, 1);
			else ToastUtils.showLongToast(mContext, "没有团队");
		}
	}
	
	/**
	 * Builds the data for the user pickers: the flat user list, groups each carrying their
	 * members, and a preselection of users.
	 */
	private class getAllUserTask extends AsyncTask<Void, Void, Void> {
		private ArrayList<DdGroup> ddGroups;
		private ArrayList<Group> tempgroupList;
		private ArrayList<DdUser> dduserList;
		private String myuid;
		
		@Override
		protected void onPreExecute() {
			// Read on the UI thread before doInBackground starts, then reused for every per-group
			// member query.
			myuid = getCurrentUser().getId();
		}
		@Override
		protected Void doInBackground(Void... params) {
			dduserList = mDdClient.select_dduser();
			tempgroupList = mGroupClient.select(getCurrentUser().getId());
			// The note on the third user (index 2) needs more than three users, while the
			// preselection below needs only three.
			if(dduserList!=null && dduserList.size()>3){
				dduserList.get(2).setNote("third item");
			}
			if(tempgroupList != null && tempgroupList.size() > 0){
				DdGroup mDdGroup;
				ddGroups = new ArrayList<DdGroup>();
				for(Group group:tempgroupList){
					mDdGroup = new DdGroup(group.getGroup_id(), group.getNickname(), group.getgroup_avatar(), group.getPinyin(), 
							group.getGroup_type(), group.getGroup_type(), group.getShort_name(), 
							group.getParent_id(), group.getCompany_id(),null);
					//根据群组获取相应的用户
					ArrayList<DdUser> tempusers = alluserClient.getGroupUers_dd(myuid, group.getGroup_id());
					// Groups whose member query returns null or empty are left out. Unlike
					// getAllGroupTask, child groups are kept.
					if(tempusers!=null && tempusers.size() > 0){
						mDdGroup.setUsers(tempusers);
						ddGroups.add(mDdGroup);
					}
				}
				if(ddGroups != null && ddGroups.size() > 1)
					Collections.sort(ddGroups, comparator_type);
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			SelectDataManager allmanager = SelectDataManager.getInstance();
			ArrayList<DdUser> selusers = new ArrayList<DdUser>();
			// The first and third users are preselected only when at least three users exist.
			if(dduserList!=null && dduserList.size()>2){
				selusers.add(dduserList.get(0));
				selusers.add(dduserList.get(2));
			}
			// ddGroups is still null here when the user has no groups, and it is passed on as is.
			allmanager.setUserData(ddGroups, dduserList,selusers);
		}
	}
	
	private void selops(boolean isSingle,int requestcode){
	}
	
	private void selops6(boolean isSingle,int requestcode){
		DdCommonOption op1 = new DdCommonOption(1, "事假", "", 0, 1);
		DdCommonOption op2 = new DdCommonOption(2, "病假", "", 0, 1);
		DdCommonOption op3 = new DdCommonOption(3, "调休", "", 0, 1);
		DdCommonOption op4 = new DdCommonOption(4, "类型4", "", 0, 2);
		DdCommonOption op5 = new DdCommonOption(5, "类型5,哈哈航哈航海行行号航航航行行号航航航行行号航航航行行号", "", 0, 2);
		DdCommonOption op6 = new DdCommonOption(6, "类型6", "", 0, 2);
		DdCommonOption op7 = new DdCommonOption(7, "类型7", "", 0, 2);
		ArrayList<DdCommonOption> ops = new ArrayList<DdCommonOption>();
		ops.add(op1);
		ops.add(op2);
		ops.add(op3);
		ops.add(op4);
		ops.add(op5);
		ops.add(op6);
		ops.add(op7);
		Intent intent_qjlx = new Intent(mContext, SelCommenListActivity.class);
		intent_qjlx.putExtra("titlestr", "请假类型");
		intent_qjlx.putParcelableArrayListExtra("ddCommonOptions", ops);
		if(!isSingle){//单选
			if(selop!=null) intent_qjlx.putExtra("seled_commonOption", selop);//选中的数据
			intent_qjlx.putExtra("seltxtcolor", 0xff2dc4b9);
		}
		intent_qjlx.putExtra("multi_sel", isSingle);//是否多选
		startActivityForResult(intent_qjlx, requestcode);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
	}
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
	}
	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
	}
	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel leaves every label as it was.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 1://选择团队
				// Reads the sel_group extra without a null check. The short name, when set,
				// replaces the full name in the label.
				DdGroup selDdGroup = data.getParcelableExtra("sel_group");
				String g_name = selDdGroup.getName();
				if(!isNull(selDdGroup.getShortName())) g_name = selDdGroup.getShortName();
				txt_1.setText("选择团队："+g_name);
				break;
			case 2://选择联系人
				ArrayList<DdUser> userList = data.getParcelableArrayListExtra("sel_users");
				if(userList!=null && userList.size()>0){
					DdUser selUser = userList.get(0);//只取第一个
					String nickname = selUser.getNickname();
					// The remark name, when set, replaces the nickname in the label.
					if(!isNull(selUser.getRemarkName())) nickname = selUser.getRemarkName();
					txt_2.setText("选择人员："+nickname);
				}
				else txt_2.setText("没有选择人员");
				break;
			case 3://选择多个联系人
				ArrayList<DdUser> userList3 = data.getParcelableArrayListExtra("sel_users");
				if(userList3!=null && userList3.size()>0){
					DdUser selUser = userList3.get(0);//只取第一个
					String nickname = selUser.getNickname();
					if(!isNull(selUser.getRemarkName())) nickname = selUser.getRemarkName();
					// Only the count is shown; for example, three picks give "选择3人".
					txt_3.setText("选择"+userList3.size()+"人");
				}
				else txt_3.setText("没有选择人员");
				break;
			case 4:
				// Kept in the field so that a later selops6 call with isSingle false can send it
				// back as the preselected option.
				selop = data.getParcelableExtra("sel_option");
				if(selop!=null) {
					txt_4.setText("选择 :"+selop.getName());
				}
				break;
			case 5:
				ArrayList<DdCommonOption> seledopList = data.getParcelableArrayListExtra("sel_options");
				if(seledopList!=null && seledopList.size()>0){
					StringBuilder sBuilder = new StringBuilder();
					// This local hides the selop field, so request code 5 leaves the stored option
					// unchanged.
					DdCommonOption selop;
					selop = seledopList.get(0);
					sBuilder.append(selop.getName());
					// Shows the count and the first name. For example, two picks with 病假 first
					// give "共选择 :2项，第一项：病假".
					txt_5.setText("共选择 :"+seledopList.size()+"项，"+"第一项："+sBuilder.toString());
				}else txt_5.setText("选择空");
				break;
			case 6:
				ArrayList<DdCommonOption> seledopList6 = data.getParcelableArrayListExtra("sel_options");
				if(seledopList6!=null && seledopList6.size()>0){
					StringBuilder sBuilder = new StringBuilder();
					DdCommonOption selop;
					selop = seledopList6.get(0);
					sBuilder.append(selop.getName());
					txt_6.setText("共选择 :"+seledopList6.size()+"项，"+"第一项："+sBuilder.toString());
				}else txt_6.setText("选择空");
				break;
			default:
				break;
			}
		}
	}
}

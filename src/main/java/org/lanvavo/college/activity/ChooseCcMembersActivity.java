/*
 * Shows the members of a group so the user can pick people to copy on something: one of three
 * server endpoints is chosen by the group type, the reply is parsed into SimpleUser objects, the
 * current user is dropped, saved note names are attached and the result is shown through
 * ChooseCcMemberAdapter. Picked users live in ccuserselList, which the horizontal AvatarAdapter
 * strip renders and the confirm button counts. getClientList dereferences groupinfo, which only
 * getExras assigns, so getExras must have run before onCreate calls it. The success callback reads
 * myid and note_names, which are assigned just after the request is issued.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.AvatarAdapter;
import org.lanvavo.college.adapter.ChooseCcMemberAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.MyEditWithRightClear;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;

public class ChooseCcMembersActivity extends BaseActivity{
	private Group groupinfo;
	private TextView title;
	private ImageButton back;
	private XRecyclerView mRecyclerView;
	private ArrayList<SimpleUser> userList = new ArrayList<SimpleUser>();
	public int type;
	private ProgressBar progress;
	private ChooseCcMemberAdapter adapter;
	private TextView emptyView;
	private TextView right;
	private View bottom_lay;
	private RecyclerView mRecycler;
	private Button confirm_btn;
	private String workgroup_id;
	private View searchtip;//搜索提示
	private MyEditWithRightClear exittxt1;//显示搜索的内容
	ArrayList<NoteName> note_names;
	/**
	 * Users picked for copying; the same list object is handed to AvatarAdapter, so every add or
	 * remove here must be followed by a matching notify call on mAdapter.
	 */
	private ArrayList<SimpleUser> ccuserselList = new ArrayList<SimpleUser>();
	private AvatarAdapter mAdapter;
	String myid;
	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.activity_selccmember);
		super.onCreate(bundle);
		getClientList();
		myid = getCurrentUser().getId();
		note_names = getApplicationContext().getnote_names();
	}
	
	private void getClientList(){
		// Group type 0 uses the workgroup endpoint, 2 the company one and 1 the department one;
		// any other type sends no request. The ids 123, 320 and 334 only tell the replies apart,
		// and callBackForServerSucess treats all three the same.
		if(groupinfo.getGroup_type() == 0){
			String urlQuerySelfInfo = addSysWebService("system_service.php?action=get_workgroup_member_list");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", workgroup_id);
			getDataFromServer(new HttpRequest(123, urlQuerySelfInfo , params){
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<SimpleUser>(jo){
						@Override
						public SimpleUser parse(JSONObject jo) throws RequestException {
							return new SimpleUser(jo);
						}
					};
				}
			});
		}else if(groupinfo.getGroup_type() == 2){//公司
			String urlQuerySelfInfo = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_company_member_list");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", workgroup_id);
			// The version string stays "1.0" when the package lookup throws.
			String v = "1.0";
			try {
				v = AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e) {}
			params.put("v", v);
			getDataFromServer(new HttpRequest(320, urlQuerySelfInfo , params){
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<SimpleUser>(jo){
						@Override
						public SimpleUser parse(JSONObject jo) throws RequestException {
							return new SimpleUser(jo);
						}
					};
				}
			});
		}else if(groupinfo.getGroup_type() == 1){//部门
			String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_department_member_list");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workgroup_id", workgroup_id);
			// Only the department request also sends parent_id and company_id.
			params.put("parent_id", groupinfo.getParent_id());
			params.put("company_id", groupinfo.getCompany_id());
			String v = "1.0";
			try {
				v = AppInfoUtil.getVersionName(mappContext);
			} catch (PackageManager.NameNotFoundException e) {}
			params.put("v", v);
			getDataFromServer(new HttpRequest(334, url , params){
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<SimpleUser>(jo){
						@Override
						public SimpleUser parse(JSONObject jo) throws RequestException {
							return new SimpleUser(jo);
						}
					};
				}
			});
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	@Override
	protected boolean onKeyBack() {
		// Back always closes the screen and consumes the key.
		finish();
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (TextView) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.title);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.emptyview);
		progress = (ProgressBar) findViewById(R.id.teammember_progress);
		bottom_lay = findViewById(R.id.bottom_lay);
		mRecycler = (RecyclerView)findViewById(R.id.id_recyclerview);
		confirm_btn = (Button)findViewById(R.id.confirm_btn);
		searchtip = findViewById(R.id.searchtip);
		exittxt1 = (MyEditWithRightClear) findViewById(R.id.exittxt);
	}

	@Override
	protected void getExras() {
		groupinfo = getIntent().getParcelableExtra("groupinfo");
		userList = this.mIntent.getParcelableArrayListExtra("members");
		// When the "groupid" extra is empty and groupinfo is present, the id falls back to the
		// group id and then to the company id.
		workgroup_id = this.mIntent.getStringExtra("groupid");
		if (isNull(workgroup_id)&& groupinfo != null) {
			workgroup_id = groupinfo.getGroup_id();
			if(workgroup_id == null || workgroup_id.equals(""))
				workgroup_id = groupinfo.getCompany_id();
		}
		// Defaults to 0 when the extra is absent.
		type = mIntent.getIntExtra("type", 0);
	}
	public void changeCcUsers(SimpleUser send_usr,boolean flag)
	{	
		// While mAdapter is still null, this call only builds the avatar strip; send_usr is
		// neither added nor removed.
		if(mAdapter == null)
		{
			mAdapter = new AvatarAdapter(ChooseCcMembersActivity.this, ccuserselList);
			mRecycler.setLayoutManager(new LinearLayoutManager(ChooseCcMembersActivity.this, LinearLayoutManager.HORIZONTAL, false));
			mRecycler.setAdapter(mAdapter);
			mRecycler.setItemAnimator(new DefaultItemAnimator());
		}else {
			if(flag){
				ccuserselList.add(send_usr);
				// The new item sits at index size-1, which is the position reported.
				mAdapter.notifyItemInserted(ccuserselList.size() - 1);
				mRecycler.smoothScrollToPosition(ccuserselList.size() - 1);
			}else {
				// send_usr must already be in the list: indexOf finds the first equal element, and
				// a missing one gives -1, which remove rejects.
				int pos = (ccuserselList.indexOf(send_usr));
				ccuserselList.remove(pos);
				mAdapter.notifyItemRemoved(pos);
			}
		}
		// The button label carries the count, e.g. three picked users give "确定(3)".
		if(ccuserselList.size() == 0){
			confirm_btn.setText("确定");
		}else{
			confirm_btn.setText("确定("+ccuserselList.size()+")");
		}
	}

	@Override
	protected void setListener() {
		String short_name = groupinfo.getShort_name();
		// The title uses the short name and falls back to the nickname when isNull reports the
		// short name empty.
		if (isNull(short_name)) {
			String title_str = groupinfo.getNickname();
			title.setText(title_str);
		} else {
			title.setText(short_name);
		}
		LinearLayoutManager layoutCoupon = new LinearLayoutManager(this);
		layoutCoupon.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutCoupon);
		// Pull-to-refresh shows the progress bar and fetches the whole list again; loading more
		// pages does nothing.
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				progress.setVisibility(View.VISIBLE);
				getClientList();
			}
			@Override
			public void onLoadMore() {}
		});
		if (mAdapter == null) {
			mAdapter = new AvatarAdapter(ChooseCcMembersActivity.this, ccuserselList);
			mRecycler.setLayoutManager(new LinearLayoutManager(ChooseCcMembersActivity.this, LinearLayoutManager.HORIZONTAL, false));
			mRecycler.setAdapter(mAdapter);
			mRecycler.setItemAnimator(new DefaultItemAnimator());
		}
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			// The button label flips between two modes, and the new label is passed to the new
			// adapter as its mode. For example, "单选" becomes "多选" and hides bottom_lay. The new
			// adapter is built from the full userList, so any search filter is no longer applied
			// to the list.
			if(right.getText().toString().equals("单选")) { 
					right.setText("多选");
					bottom_lay.setVisibility(View.GONE);
				}else {
					right.setText("单选");
					bottom_lay.setVisibility(View.VISIBLE);
				}
				adapter = new ChooseCcMemberAdapter(ChooseCcMembersActivity.this,
						userList, right.getText().toString());
				ArrayList<NoteName> note_names = getApplicationContext()
						.getnote_names();
				adapter.setnote_names(note_names);
				mRecyclerView.setAdapter(adapter);

			}
		});
		searchtip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchtip.setVisibility(View.GONE);
				exittxt1.setVisibility(View.VISIBLE);
				exittxt1.setFocusable(true);
			    exittxt1.setFocusableInTouchMode(true);
			    exittxt1.requestFocus();
			    // The keyboard is requested 300 ms later, after the field has been made visible
			    // and given focus.
			    exittxt1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInputMethodManager.showSoftInput(exittxt1, 0);
                }
            }, 300);
			}
		});
		exittxt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 根据输入的内容模糊搜索群成员
            	filterData(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
	}
	
	  /**
     * 对群成员数据进行过滤：昵称、备注名、手机号或用户编号包含搜索内容的群成员符合过滤
     */
    private void filterData(String str) {
    	// Blank input shows userList itself. Otherwise a member matches when the nickname, note
    	// nickname, mobile or user code contains the text, case-sensitively: "Li" matches "Li
    	// Ming" but not "li ming".
    	ArrayList<SimpleUser> filterDataList = new ArrayList<>();
        filterDataList.clear();
        if (TextUtils.isEmpty(str)) {
            filterDataList = userList;
        } else {
            // The no-result text is set before the loop so that it is ready if the empty view gets
            // attached below.
            emptyView.setText(R.string.nosearch_content);
            for (SimpleUser u : userList) {
                String name = u.getNickname();
                BaseUtil.getfirstLetter(u.getCharindex());
                String nickname = u.getnote_nickname();
                String mobile = u.getmobile();
                String usercode = u.getusercode();
                if (name.contains(str) || nickname.contains(str) || mobile
                        .contains(str) || usercode.contains(str)) {
                    filterDataList.add(u);
                }
            }
            if (filterDataList.size() == 0) {
            	mRecyclerView.setEmptyView(emptyView);
            }
        }
        // Until the first server reply has created the adapter, filtering changes nothing on
        // screen.
        if (adapter != null) {
            adapter.setList(filterDataList);
            adapter.notifyDataSetChanged();
        }

    }

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		request.getId();
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		request.getId();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult baseResult) {

		int id = request.getId();
		switch(id){
		case 123:
		case 320:
		case 334:
			progress.setVisibility(View.GONE);
			// The parsed list replaces userList outright, and a null result becomes an empty list.
			userList = ((MResult<SimpleUser>)baseResult).getObjects();
			if(userList == null){
				userList = new ArrayList<SimpleUser>();
			}
			if(userList != null){
				// Each member's admin flag is reset to 0, and the current user is removed. After a
				// removal, i-- makes the element shifted into slot i get checked: in [A, me, B],
				// removing me at i=1 moves B to index 1, and the next pass checks it there.
				for (int i = 0; i < userList.size(); i++) {
					SimpleUser user = userList.get(i);
					user.setadmin_flag(0);
					String client_id = user.getClient_id();
					if(client_id.equals(myid)){	
						userList.remove(i);
						i--;
					}
				}
			}
			// A null result has already been replaced by an empty list above.
			for (int i = 0; i < userList.size(); i++) {
				SimpleUser user = userList.get(i);
				String client_id = user.getClient_id();
				for (int j = 0; j < note_names.size(); j++) {
					NoteName note_name = note_names.get(j);
					if (client_id.equals(note_names.get(j).getuid())) {
						// 有备注名
						user.setnote_nickname(note_name.getnote_name());
					}
				}
			}
			filllist();
			break;
		}
	}
	/**
	 * Ends the refresh animation. The first reply creates the adapter with the current mode label;
	 * later replies swap the list into the existing adapter.
	 */
	private void filllist() {
		 mRecyclerView.refreshSuccess();
		if (adapter == null) {
			adapter = new ChooseCcMemberAdapter(ChooseCcMembersActivity.this,
					userList, right.getText().toString());
			adapter.setnote_names(note_names);
			mRecyclerView.setAdapter(adapter);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}
	

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {
		// On failure only the request id is read, so the list and the progress bar stay as they
		// were.
		request.getId();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent payintent) {

	}
}

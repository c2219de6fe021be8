/*
 * Shows, for one work group and one sign date, which members have signed in (a list) and which
 * have not (a grid in the list header). On first resume the member list is read from the local
 * user DB, or fetched from the server (request 123) when the cache is empty. The sign list is then
 * fetched (request 182). callBackForServerSucess routes each reply by its request id, and filllist
 * merges members with sign records and redraws. Picking a date in the header, pulling to refresh,
 * or returning successfully from the sign-in screen sets off a new sign list request for the
 * current sign_date.
 */
package org.lanvavo.college.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.GroupQiandaoListAdapter;
import org.lanvavo.college.adapter.GroupmemGridAdapter2;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.QianDao;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.MyGridView;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * Request ids 182 (sign list) and 123 (member list) tie each getDataFromServer call to its branch
 * in the success, failure and after-data callbacks.
 */
public class GroupQianDaoListActivity extends BaseActivity {

	private XtomListView mListView;
	private TextView title;
	private TextView emptyview;

	private GroupQiandaoListAdapter adapter;
	private View mheadview;
	private TextView daytxt;
	private TextView qiannum;

	private MyGridView gridview;
	private GroupmemGridAdapter2 gridadapter;
	private int column_num;
	/**
	 * Shared with both adapters so they can show note names for members.
	 */
	private ArrayList<NoteName> note_names;

	private ProgressBar progressbar;

	private RefreshLoadmoreLayout layout;
	private TextView noqianTx;

	private ImageButton back;
	private ImageButton right;
	private ImageView selday;

	private Group groupinfo;

	private int qian_num;
	private int all_num;

	/**
	 * All group members; null until first loaded, which is how onResume knows to load it only
	 * once.
	 */
	private ArrayList<SimpleUser> alluserList;
	/**
	 * Members with no sign record for sign_date, shown in the header grid; the grid adapter keeps
	 * this same list instance.
	 */
	private ArrayList<SimpleUser> userList;
	private ArrayList<QianDao> qianList;

	private String workgroup_id;
	/**
	 * Date in yyyy-MM-dd form (as built by Datelistener), sent as the sign_date request parameter.
	 */
	private String sign_date;
	private Button qdbtn;
	
	private AllUserDBClient alluserdb;
	private TextView exportQdList;
	private TextView guiji;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupqianlist);

		super.onCreate(savedInstanceState);
		note_names = getApplicationContext().getnote_names();
		// Falls back to today's date when no date has been set, so the first request always has a
		// sign_date.
		if (isNull(sign_date)) {
			sign_date = BaseUtil.TransData(Calendar.getInstance());
		}
		calculatenum();
		// 初始化DB客户端
		alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs only on the first resume; later resumes keep the loaded members, and sign data is
		// refreshed through the other triggers instead.
		if (alluserList == null) {
			alluserList = alluserdb.getGroupUers_s(getCurrentUser().getId(), workgroup_id);
			// An empty cache is treated like a missing one, and the members are fetched from the
			// server; the member reply then chains into getSignList.
			if (alluserList != null && alluserList.size() > 0) {
				getSignList();
			} else {
				getClientList();
			}
		}
	}

	@Override
	protected void onDestroy() {
		progressbar = null;
		super.onDestroy();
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
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		workgroup_id = groupinfo.getGroup_id();
		sign_date = mIntent.getStringExtra("sign_date");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request code 1 matches the startActivityForResult call made by the sign-in button,
			// so a successful sign-in reloads the list for the shown date.
			case 1:
				getSignList();
				break;
			}
		}
	}

	/***
	 * 获取签到列表
	 */
	private void getSignList() {

		// Parses each entry of the reply into a QianDao; the parsed list reaches
		// callBackForServerSucess under id 182.
		String url = addSysWebService("system_service.php?action=get_workgroup_sign_list");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", workgroup_id);
		map.put("sign_date", sign_date);
		Log.d("qiandao_111", "workgroup_id:" + workgroup_id + ",sign_date:" + sign_date);
		getDataFromServer(new HttpRequest(182, url, map) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				Log.d("qiandao_jsonObject", jsonObject.toString());
				return new MResult<QianDao>(jsonObject) {
					@Override
					public QianDao parse(JSONObject jsonObject) throws RequestException {
						return new QianDao(jsonObject);
					}
				};
			}
		});

	}

	/***
	 * 获取成员列表
	 */
	private void getClientList() {
		// On success, callBackForServerSucess stores the parsed members as alluserList and then
		// calls getSignList, so sign records are always merged against a loaded member list.
		String url = addSysWebService("system_service.php?action=get_workgroup_member_list");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token", getCurrentUser().getToken());
		map.put("workgroup_id", workgroup_id);
		getDataFromServer(new HttpRequest(123, url, map) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<SimpleUser>(jsonObject) {
					@Override
					public SimpleUser parse(JSONObject jsonObject) throws RequestException {
						return new SimpleUser(jsonObject);
					}
				};
			}
		});
	}

	private void addHeadView() {
		// The header is inflated and attached only once; later refreshes just rebind its contents.
		if (mheadview == null) {
			mheadview = LayoutInflater.from(mContext).inflate(R.layout.head_group_qiandao, null);
			findHeadView(mheadview);
			SetHeadinfo();
			mListView.addHeaderView(mheadview);
		} else {
			SetHeadinfo();
		}
	}

	private void findHeadView(View view) {
		daytxt = (TextView) view.findViewById(R.id.daytxt);
		qiannum = (TextView) view.findViewById(R.id.qiannum);
		noqianTx = (TextView) view.findViewById(R.id.noqian);
		gridview = (MyGridView) view.findViewById(R.id.gridview);
		selday = (ImageView) view.findViewById(R.id.selday);
	}

	private void SetHeadinfo() {
		// Clearing instead of replacing keeps the list object the grid adapter already holds, so
		// notifyDataSetChanged in fillgridview shows the new contents.
		if (userList == null) {
			userList = new ArrayList<SimpleUser>();
		} else {
			userList.clear();
		}
		// For each member, the first sign record with a matching uid gets the member's nickname
		// and avatar and marks the member as signed. Members with no match go to userList.
		for (SimpleUser u : alluserList) {
			boolean is = false;
			for (QianDao qiandao : qianList) {
				if (qiandao.uid.equals(u.getClient_id())) {
					is = true;
					qiandao.nickname = u.getNickname();
					qiandao.avatar = u.getAvatar();
					break;
				}
			}
			if (!is) {
				userList.add(u);
			}
		}
		// 去除nickname为空值的item
		ArrayList<Integer> nullpositions = new ArrayList<Integer>();
		int position = 0;
		for (QianDao qiandao : qianList) {
			if (isNull(qiandao.nickname)) {
				nullpositions.add(position);
			}
			position++;
		}
		int size = nullpositions.size();
		if (size > 0) {
			// Removes from the highest index down so earlier indices stay valid. With positions
			// [1, 3], index 3 goes first; removing 1 first would shift the old index 3 to 2.
			// Because p is an int, remove(int) removes by index, not by value.
			for (int i = size - 1; i >= 0; i--) {
				int p = nullpositions.get(i);
				qianList.remove(p);
			}
		}

		daytxt.setText(sign_date);
		all_num = alluserList.size();
		qian_num = qianList.size();
		// With 10 members and 7 kept records, this shows "(7/10)", and the label below shows "未签到
		// (3/10)".
		String num = "(" + String.valueOf(qian_num) + "/" + String.valueOf(all_num) + ")";
		qiannum.setText(num);
		int no_num = all_num - qian_num;
		// The not-signed label and grid are hidden only when the counts are equal.
		if (qian_num == all_num) {
			noqianTx.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
		} else {
			noqianTx.setText("未签到 ("+no_num+"/"+all_num+")");
			noqianTx.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.VISIBLE);
		}
		selday.setOnClickListener(dataclick);
		fillgridview();
	}

	/**
	 * 计算
	 * */
	private void calculatenum() {
		// 计算numcolumn
		DisplayMetrics metric = getResources().getDisplayMetrics();
		// Converts dp to pixels, rounding by adding 0.5 before truncation. At density 2 on a 1080
		// px screen: margin 40, usable width 1040, item width 104, so 10 columns.
		int horizontalspace = (int) (20 * metric.density + 0.5);
		int width = metric.widthPixels - horizontalspace;
		int itemwidth = (int) (52 * metric.density + 0.5);
		column_num = width / itemwidth;
	}

	private void fillgridview() {
		gridview.setNumColumns(column_num);
		// The adapter is built once around userList; later calls only notify it, which depends on
		// SetHeadinfo reusing that list.
		if (gridadapter == null) {
			gridadapter = new GroupmemGridAdapter2(this, userList);
			gridadapter.setnote_names(note_names);
			gridadapter.setImgListener(imglisener);
			gridview.setAdapter(gridadapter);
		} else {
			gridadapter.notifyDataSetChanged();
		}
	}

	private void filllist() {
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE);
		layout.refreshSuccess();

		// Header contents and counts are refreshed first, so qian_num and all_num are current when
		// they are passed to the list adapter.
		addHeadView();
		if (adapter == null) {
			adapter = new GroupQiandaoListAdapter(this, qianList, mListView);
			adapter.setnote_names(note_names);
			adapter.setimgListener(imgclicklistener2);
			adapter.setmoreListener(imgclicklistener2);
			adapter.setHasAndAllnum(qian_num, all_num);
			mListView.setAdapter(adapter);
		} else {
			adapter.setHasAndAllnum(qian_num, all_num);
			// qianList is a new object after each sign list reply, so it must be handed to the
			// existing adapter again before notifying it.
			adapter.setList(qianList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

		switch (request.getId()) {
		case 182:
			qianList = ((MResult<QianDao>) result).getObjects();
			filllist();
			break;
		case 123:
			alluserList = ((MResult<SimpleUser>) result).getObjects();
			getSignList();
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 123:
		case 182:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			progressbar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int key, int id) {
		super.callBackForGetDataFailed(key, id);
		// Network-level failure for either request shows a generic toast and stops the spinner.
		switch (id) {
		case 123:
		case 182:
			ToastUtils.showLongToast(mappContext, "网络异常");
			progressbar.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void findView() {
		mListView = (XtomListView) findViewById(R.id.teammember_listview);
		progressbar = (ProgressBar) findViewById(R.id.teammember_progress);
		title = (TextView) findViewById(R.id.title);
		emptyview = (TextView) findViewById(R.id.emptyview);
		// The empty text view shows when the list has no rows.
		mListView.setEmptyView(emptyview);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		qdbtn = (Button) findViewById(R.id.qdbtn);
		exportQdList = (TextView) findViewById(R.id.button_title_export);
		guiji = (TextView) findViewById(R.id.button_title_guiji);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.sigin_history);
		emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.sigin_history)));

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The search button is hidden but still wired to open search.
		right.setVisibility(View.INVISIBLE);
		right.setImageResource(R.drawable.title_search);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});
		qdbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, QianDaoActivity.class);
				// The group name prefers the short name and falls back to the nickname when the
				// short name is empty.
				intent.putExtra("groupid", groupinfo.getGroup_id());
				String groupname = groupinfo.getShort_name();
				if (isNull(groupname)) {
					groupname = groupinfo.getNickname();
				}
				intent.putExtra("groupname", groupname);
				// Request code 1 is what onActivityResult checks to reload the sign list.
				startActivityForResult(intent, 1);
			}
		});

		mListView.init();
		// Load-more is turned off on both the list and the layout; only pull-to-refresh is used,
		// and it refetches the sign list.
		mListView.setLoadmoreable(false);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout arg0) {
				getSignList();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout arg0) {
			}
		});
		layout.setLoadmoreable(false);
		
		// 为导出签到列表按钮添加事件
		exportQdList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenExportQdBtnClick();
			}
		});
		
		// 轨迹按钮
		guiji.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doWhenGuijiBtnClick();
			}
		});
	}

	/**
	 * 点击导出签到列表按钮处理事件
	 */
	private void doWhenExportQdBtnClick() {
		// 组装导出
		Intent intent;
		intent = new Intent(this, ExportActivity.class);
		// Export item type 8, together with group_fixed, asks the export screen for this group's
		// sign records with type and id locked.
		intent.putExtra("export_item_type", 8);
		// Uses the nickname by default; only for group type 2 is the short name preferred, again
		// falling back to the nickname when it is empty.
		String groupname = groupinfo.getNickname();
		if (groupinfo.getGroup_type() == 2) {
			groupname = groupinfo.getShort_name();
			if (isNull(groupname)) {
				groupname = groupinfo.getNickname();
			}
		}
		intent.putExtra("groupname", groupname);
		intent.putExtra("groupid", workgroup_id);
		// 不允许修改类型、id
		intent.putExtra("group_fixed", true);
		startActivity(intent);
		
		// umeng,event
		MobclickAgent.onEvent(mappContext, "workgroup_homepage_sign_export_excel");
	}
	
	/**
	 * 点击轨迹按钮事件
	 */
	private void doWhenGuijiBtnClick() {
		Intent intent = new Intent(GroupQianDaoListActivity.this, QianDaoTraceActivity.class);
		// Opens the trace screen for the whole work group rather than for the current user.
		intent.putExtra("bshowme", false);
		intent.putExtra("workgroup_id", workgroup_id);
		startActivity(intent);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {

		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		// Hides the spinner after a sign list reply, whether it succeeded or failed.
		case 182:
			progressbar.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Used by the grid of members who have not signed; the member is read from the view tag
	 * R.id.TAG.
	 */
	public void gotohistory(View v) {
		SimpleUser s = (SimpleUser) v.getTag(R.id.TAG);
		Intent intent = new Intent(mContext, QianDaoHisActivity.class);
		intent.putExtra("workgroup_id", workgroup_id);
		intent.putExtra("member_id", s.getClient_id());
		intent.putExtra("nickname", s.getNickname());
		startActivity(intent);
	}

	private View.OnClickListener imglisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotohistory(v);
		}
	};

	/**
	 * Set as both the image and the "more" listener of the list adapter; each row view carries its
	 * QianDao as the plain tag.
	 */
	private View.OnClickListener imgclicklistener2 = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QianDao s = (QianDao) v.getTag();
			Intent intent = new Intent(mContext, QianDaoHisActivity.class);
			intent.putExtra("workgroup_id", workgroup_id);
			intent.putExtra("member_id", s.uid);
			intent.putExtra("nickname", s.nickname);
			startActivity(intent);
		}
	};

	/**
	 * Same as imgclicklistener2, but it also passes the date now being shown.
	 */
	private View.OnClickListener moreclicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QianDao s = (QianDao) v.getTag();
			Intent intent = new Intent(mContext, QianDaoHisActivity.class);
			intent.putExtra("workgroup_id", workgroup_id);
			intent.putExtra("member_id", s.uid);
			intent.putExtra("nickname", s.nickname);
			intent.putExtra("sign_date", sign_date);
			startActivity(intent);
		}
	};
	private View.OnClickListener dataclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showdatadialog();
		}
	};

	private void showdatadialog() {
		Calendar calendar;
		// Opens the picker on the currently shown date; Calendar.MONTH is zero-based, which is the
		// form DatePickerDialog expects.
		calendar = BaseUtil.TransCalendar2(sign_date);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		new DatePickerDialog(GroupQianDaoListActivity.this, Datelistener, year, month, day).show();
	}

	private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String mon;
			// The picker's month is zero-based, so it is incremented before formatting. Month
			// index 2 and day 5 become "03" and "05", giving year-03-05.
			monthOfYear++;
			if (monthOfYear < 10) {
				mon = "0" + String.valueOf(monthOfYear);
			} else {
				mon = String.valueOf(monthOfYear);
			}
			String da;
			if (dayOfMonth < 10) {
				da = "0" + String.valueOf(dayOfMonth);
			} else {
				da = String.valueOf(dayOfMonth);
			}

			sign_date = String.valueOf(year) + "-" + mon + "-" + da;
			progressbar.setVisibility(View.VISIBLE);
			// The sign-in button is hidden once another date is picked.
			qdbtn.setVisibility(View.INVISIBLE);
			getSignList();
		}

		private void updateDate() {
		}
	};
	
	private void gotoSearch() {
		Intent intent = new Intent(mappContext, SearchActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Ends the pull-to-refresh in its failed state when there is no network.
		layout.refreshFailed();
	}
}

package org.lanvavo.college.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseCompatActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MyContactTeamRecyderAdapter;
import org.lanvavo.college.entity.InviteGroup;
import org.lanvavo.college.util.LoadAnimationUtils;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class MyContactsTeamActivity extends BaseCompatActivity {

	private ArrayList<InviteGroup> userList;
	private ImageButton back;
	private TextView title_text;
	private MyContactTeamRecyderAdapter adapter,adapter_search;
	/** 搜索 */
	private EditText exittxt;
	private boolean showfilter = false;
	private int list_type = 0;// 当前列表类型
	private int adapter_list_type = 0;
	private boolean getcontactd = false;
	private CharacterParser characterParser;
	private ArrayList<InviteGroup> filterDateList;
	private InviteGroup addclient;
	private ProgressBar progressbar;
	private View search_lay;
	private View emptyview;
	private TextView emptyview2;
	private View mainLayout;
	private View search_layout2;
	private RecyclerView search_list;
	private View search_cancel;
	private XRecyclerView mrecyclerView;
	private ArrayList<String> mContactsNumber = new ArrayList<String>();
	// watcher -> onTextChanged
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			filterData(s.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void getExras() {

	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycontact_team);

		LinearLayoutManager mLayoutManager  = new LinearLayoutManager(this);
		mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(mLayoutManager);
		LinearLayoutManager search_mLayoutManager  = new LinearLayoutManager(this);
		search_mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		search_list.setLayoutManager(search_mLayoutManager);
		// 获取本地通讯录
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.READ_CONTACTS }, 100);
		} else {
			new getPhoneContactsTask().execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new getPhoneContactsTask().execute();
			} else {
				getPhoneContactsDone();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// 获取联系人完成
	private void getPhoneContactsDone() {
		getContactInfo();
	}

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;

	// 获取通讯录
	private void getPhoneContacts() { // 得到手机通讯录联系人信息
		// Each kept entry has the form "name|phone|pinyin". Commas and pipes are removed from the
		// name because listToString joins entries with "," and the fields are separated by "|".
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		Cursor phoneCursor = resolver.query(
				Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				null);
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				// 得到手机号码
				String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
				// 纠正手机号码
				if (!isNull(phoneNumber)) {
					// Example: "+86 138-0000-0000" becomes "13800000000", which has 11 digits and
					// starts with "1", so it is kept.
					if (phoneNumber.startsWith("+86"))
						phoneNumber = phoneNumber.substring(3);
					phoneNumber = phoneNumber.replace(" ", "").replace("-", "");
					// 判断手机号码是否合法
					if ((phoneNumber.length() != 11)
							|| (!phoneNumber.startsWith("1"))) {
						continue;
					}
					// 得到联系人名称
					String contactName = phoneCursor
							.getString(PHONES_DISPLAY_NAME_INDEX);
					// Contacts with no name are dropped even when their number is valid.
					if (!isNull(contactName)) {
						contactName = contactName.replace(",", "");
						contactName = contactName.replace("|", "");
						contactName += "|"
								+ phoneNumber
								+ "|"
								+ characterParser.getSelling(contactName);
						mContactsNumber.add(contactName);
					}
				}
			}
			phoneCursor.close();
		}
	}

	// 获取相关通讯录信息，提交到服务器
	public void getContactInfo() {
		// An empty list sends no request and goes straight to the empty view. This is also the
		// path taken when the contacts permission is denied.
		if (mContactsNumber == null || mContactsNumber.size() == 0) {
			progressbar.setVisibility(View.GONE);
			emptyview.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
		} else {
			String url = addSysWebService("system_service.php?action=get_phoneworkgroup_list");
			HashMap<String, Object> post = new HashMap<String, Object>();
			post.put("token", getToken());
			post.put("phone", listToString(mContactsNumber));
			// Request id 171 ties this call to the 171 branches in the callbacks below.
			getDataFromServer(new HttpRequest(171, url, post) {
				@Override
				public Object parse(JSONObject jsonObject)
						throws RequestException {
					return new MResult<InviteGroup>(jsonObject) {
						@Override
						public InviteGroup parse(JSONObject jsonObject)
								throws RequestException {
							return new InviteGroup(jsonObject);
						}
					};
				}
			});
		}
	}

	// 将集合形式通讯录转换成String
	public String listToString(ArrayList<String> list) {
		// A null list returns null. An empty list returns "".
		String st = null;
		if (list == null)
			return null;
		StringBuilder result = new StringBuilder();
		// A comma goes before every element except the first, so ["a","b"] becomes "a,b".
		boolean first = false;
		// 下面的循环将list里的元素拼接起来
		for (String string : list) {
			if (first)
				result.append(",");
			else
				first = true;
			result.append(string);
		}
		st = result.toString();
		return st;
	}

	private View.OnClickListener addlistener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// The clicked view's tag must hold the InviteGroup of its row.
			addclient = (InviteGroup) arg0.getTag();
			InviteToTeam(addclient);
		}
	};

	public void InviteToTeam(InviteGroup addclient2) {
		String id = addclient2.getid();
		Intent invite = new Intent(mappContext, VerifyPersionActivity.class);
		invite.putExtra("bgroup", true);
		invite.putExtra("uid", id);
		invite.putExtra("origin", 3);
		startActivity(invite);
	}
	private View.OnClickListener itemListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			addclient = (InviteGroup) v.getTag();
			// A group marked "1" opens its home page. Any other value opens the group preview,
			// with the source marked as the phone contacts.
			if ("1".equals(addclient.getis_added())) {
				Intent intent = new Intent(mappContext,GroupHomePageActivity.class);
				intent.putExtra("groupidstr", addclient.getid());
				startActivity(intent);
			} else {
				Intent intent = new Intent(mappContext,
						GroupPageActivity2.class);
				intent.putExtra("groupavatorstr", addclient.getgroup_avatar()); // 小图
				intent.putExtra("groupnamestr", addclient.getgroup_name());
				intent.putExtra("groupidstr", addclient.getid());
				intent.putExtra("groupcode", addclient.getgroup_code());
				intent.putExtra("grouppositionstr", // 城市名
						addclient.getcity_name());
				intent.putExtra("groupavatar_large", // 大图
						addclient.getgroup_avatar_large());
				intent.putExtra("creaternamestr", addclient.getcreate_nickname());
				intent.putExtra("fromstr", "手机通讯录");
				intent.putExtra("fromtype", 1);
				startActivity(intent);
			}
		}
	};
	/**
	 * 返回事件，关闭Activity
	 *
	 */
	@Override
	protected boolean onKeyBack() {
		// While the search layer is shown, back closes the search layer instead of the activity.
		// It always returns true, so the key counts as handled.
		if (search_layout2.getVisibility() == View.VISIBLE) {
			// Ignored while an animation is still running, so slide animations do not overlap.
			if (LoadAnimationUtils.getInstance(this)
					.isAnimatinFinish()) {
				hideInputMethod();
				// Clearing the text fires the watcher, which runs filterData with an empty string
				// and hides the search list.
				exittxt.setText("");
				mainLayout.startAnimation(LoadAnimationUtils.getInstance(this)
						.getLeftInAnimation());
				search_layout2.startAnimation(AnimationUtils.loadAnimation( mappContext,
						R.anim.right_out));
				// The 300 ms delay lets the right_out animation play before the layer is hidden.
				search_layout2.postDelayed(new Runnable() {
					public void run() {
						search_layout2.setVisibility(View.GONE);
					}
				}, 300);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult bResult) {
		switch (request.getId()) {
		case 171: {
			// The first result creates the adapter and wires its listeners. Later results reuse
			// the same adapter with the new list.
			userList = ((MResult<InviteGroup>) bResult).getObjects();
			if (userList == null || userList.size() == 0) {
				emptyview2.setVisibility(View.VISIBLE);
			} else {
				emptyview2.setVisibility(View.GONE);
			}
			if(adapter == null){
				adapter = new MyContactTeamRecyderAdapter(mContext,userList,0);
				mrecyclerView.setAdapter(adapter);
				adapter.setaddlisener(addlistener);
				adapter.setitemlisener(itemListener);
			}else{
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult bResult) {
		switch (request.getId()) {
		case 171: {
			// Shows the server's own message, unlike the fixed text used for transport failures.
			ToastUtils.showLongToast(mappContext, bResult.getMsg());
		}
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int error, int requestCode) {
		super.callBackForGetDataFailed(error, requestCode);
		switch (requestCode) {
		case 171: {
			ToastUtils.showLongToast(mappContext, "获取通讯录信息失败");
		}
			break;
		}
	}

	@Override
	protected void findView() {
		mrecyclerView = (XRecyclerView) findViewById(R.id.contact_listview);
		progressbar = (ProgressBar) findViewById(R.id.progress);
		exittxt = (EditText) findViewById(R.id.exittxt);
		back = (ImageButton) findViewById(R.id.button_title_left);
		title_text = (TextView) findViewById(R.id.title_text);
		search_lay = findViewById(R.id.search_lay);
		emptyview = findViewById(R.id.emptyview);
		emptyview2 = (TextView) findViewById(R.id.emptytxt);
		mainLayout = findViewById(R.id.mainLayout);
		search_layout2 = findViewById(R.id.search_layout2);
		search_list = (RecyclerView) findViewById(R.id.search_list);
		search_cancel = findViewById(R.id.search_cancel);
		search_lay = findViewById(R.id.search_lay);
	}

	/**
	 * 初始化事件
	 *
	 */
	@Override
	protected void setListener() {
		// The title back button goes through the same logic as the back key.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onKeyBack();
			}
		});
		// 添加自定义的监听器
		exittxt.addTextChangedListener(watcher);
		emptyview2.setText("暂无相关团队");
		search_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (LoadAnimationUtils.getInstance(MyContactsTeamActivity.this)
						.isAnimatinFinish()) {
					// The layer is made visible before its slide-in starts, so the animation has
					// something to draw.
					search_layout2.setVisibility(View.VISIBLE);
					mainLayout.startAnimation(LoadAnimationUtils.getInstance(MyContactsTeamActivity.this)
							.getLeftOutAnimation());
					search_layout2.startAnimation(AnimationUtils.loadAnimation(
							mappContext, R.anim.right_in));
					// Focus and the keyboard wait 300 ms, until the slide-in is done.
					search_lay.postDelayed(new Runnable() {
						public void run() {
							exittxt.requestFocus();
							mInputMethodManager.showSoftInput(exittxt, 0);
						}
					}, 300);
				}

			}
		});
		search_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (LoadAnimationUtils.getInstance(MyContactsTeamActivity.this)
						.isAnimatinFinish()) {
					hideInputMethod();
					exittxt.setText("");
					mainLayout.startAnimation(LoadAnimationUtils.getInstance(MyContactsTeamActivity.this)
							.getLeftInAnimation());
					search_layout2.startAnimation(AnimationUtils.loadAnimation(
							mappContext, R.anim.right_out));
					search_layout2.postDelayed(new Runnable() {
						public void run() {
							search_layout2.setVisibility(View.GONE);
						}
					}, 300);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		});
		// 拦截搜索层上的触摸事件
		search_layout2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The list is loaded in one request, so pull-to-refresh and load-more are turned off.
		mrecyclerView.setLoadingMoreEnabled(false);
		mrecyclerView.setPullRefreshEnabled(false);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 171:
			// The progress bar replaces the list while request 171 is in flight. callAfterDataBack
			// restores it.
			progressbar.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 171:
			progressbar.setVisibility(View.GONE);
			mrecyclerView.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 后台读取通讯录联系人
	private class getPhoneContactsTask extends AsyncTask<Void, Void, Void> {

		// 开始执行前调用
		@Override
		protected void onPreExecute() {
		}

		// 运行在子线程中
		@Override
		protected Void doInBackground(Void... params) {
			// CharacterParser is obtained here because getPhoneContacts needs it for the pinyin
			// field.
			characterParser = CharacterParser.getInstance();
			getPhoneContacts();
			return null;
		}

		// 执行完成后调用
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, where getContactInfo may change views.
			getPhoneContactsDone();
		}
	}

	/**
	 * Matching rule: the group name must contain the query (case-sensitive), or the group pinyin
	 * must start with the query (case-insensitive).
	 */
	private void filterData(String filterStr) {
		// 用集合来获取筛选后的数据
		filterDateList = new ArrayList<InviteGroup>();
		filterDateList.clear();
		// With no server results there is nothing to filter. The search adapter is left untouched.
		if (userList == null || userList.size() == 0) {
			showfilter = false;
			return;
		}

		if (TextUtils.isEmpty(filterStr)) {
			// An empty query points the filter result at userList itself and hides the search
			// list.
			filterDateList = userList;
			showfilter = false;
			search_list.setVisibility(View.INVISIBLE);
		} else {
			for (InviteGroup s : userList) {
				String name = s.getgroup_name();
				String slon = s.getgroup_pinyin();
				slon = slon.toLowerCase();
				// indexOf(x) -> x代表要查找的元素
				if ((name.indexOf(filterStr.toString()) != -1)
						|| (slon.startsWith(filterStr.toString()
								.toLowerCase()))) {
					filterDateList.add(s);
				}
			}
			showfilter = true;
			search_list.setVisibility(View.VISIBLE);
		}
		// The search adapter is created on the first filter only. Later calls just swap its list.
		if (adapter_search != null) {
			adapter_search.setList(filterDateList);
			adapter_search.notifyDataSetChanged();
		} else {
			adapter_search = new MyContactTeamRecyderAdapter(mContext,filterDateList,0);
			search_list.setAdapter(adapter_search);
			adapter_search.setaddlisener(addlistener);
			adapter_search.setitemlisener(itemListener);
		}
	}

	/**
	 * 隐藏输入法键盘
	 * void
	 */
	private void hideInputMethod() {
		// peekDecorView may return null before the window has a decor view, so the keyboard is
		// only hidden when one exists.
		View view = getWindow().peekDecorView();
		if (view != null) {
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}

}

package org.lanvavo.college.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.CharacterParser;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MyContactListRecyderAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.interface2.MyChangeSelListener;
import org.lanvavo.college.interface2.MyGroupSelListener;
import org.lanvavo.college.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.college.util.LoadAnimationUtils;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/*
 * 我的通讯录 
 */
public class MyContactsFragment extends BaseFragment implements MyChangeSelListener {
	private View mainLayout, search_lay, search_layout2, search_cancel;
	private XRecyclerView mrecyclerView;
	private EditText exittxt;
	private ProgressBar progressbar;
	private TextView title_text, emptyview2;
	private RecyclerView search_list;

	private ImageButton back;
	private View emptyview;
	private ArrayList<SimpleUser> userList;
	private MyContactListRecyderAdapter adapter, adapter_search;
	private CharacterParser characterParser;
	private ArrayList<SimpleUser> filterDateList;
	private ArrayList<String> filterUidList;
	private String filter_sel_str;
	private int maxnum;
	private boolean showfilter = false, backfinish, phonebook_show_dialog;
	private int list_type = 0, choiceType = 0, adapter_list_type = 0;
	private boolean getcontactd = false;
	protected InputMethodManager mInputMethodManager;
	private ArrayList<String> haved_ids;
	private ArrayList<SimpleUser> userselList;
	private AlertDialog dlg;
	private MyGroupSelListener myListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base class can inflate it and run
		// findView; the recycler views used just below are null until then.
		setContentView(R.layout.frag_mycontact);
		super.onCreate(savedInstanceState);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(layoutManager);
		LinearLayoutManager layoutManager2 = new LinearLayoutManager(
				getActivity());
		layoutManager2.setOrientation(LinearLayoutManager.VERTICAL);
		search_list.setLayoutManager(layoutManager2);
		// The contact read runs only once READ_CONTACTS is granted; otherwise
		// onRequestPermissionsResult picks up from request code 100.
		if (ContextCompat.checkSelfPermission(getActivity(),
				Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			// 返回当前应用是否被用户允许访问这个权限。
			requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 100);
			// 弹出对话框提示用户授权之后会走onRequestPermissionResult方法来
			// 授予权限，在这个方法中走需要授权之后运行功能的代码。
		} else

		{
			new getPhoneContactsTask().execute();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {

		if (requestCode == 100) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				new getPhoneContactsTask().execute();
			} else {

				// On denial the local number list is still empty, so getContactInfo shows the
				// empty view without sending a request.
				getPhoneContactsDone();
			}
		} else {

			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}

	}

	public void setseled_list(ArrayList<SimpleUser> selusers) {
		userselList = selusers;
	}

	public void sethaved_ids(ArrayList<String> haved_ids) {
		this.haved_ids = haved_ids;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MyGroupSelListener or this cast throws
		// ClassCastException on attach.
		myListener = (MyGroupSelListener) activity;
		mInputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initBroadCast();
		setDeleteListener(deleteListener);
	}

	@Override
	public void onDestroy() {
		log_w("onDestroy  MyContactsFragment");
		dlg = null;
		super.onDestroy();
	}

	private void getPhoneContactsDone() {
		getContactInfo();
	}

	// 联系人显示名称
	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	// 电话号码
	private static final int PHONES_NUMBER_INDEX = 1;
	private ArrayList<String> mContactsNumber = new ArrayList<String>();// 存放手机通讯录中取出的号码

	private void getPhoneContacts() {
		String[] PHONES_PROJECTION = new String[] { Phone._ID,
				Phone.DISPLAY_NAME, Phone.NUMBER };

		Cursor phoneCursor = getActivity()
				.getContentResolver()
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						PHONES_PROJECTION, null,
						null,
						"sort_key COLLATE LOCALIZED asc");
		if (phoneCursor != null && phoneCursor.getCount() > 0) {
			phoneCursor.moveToFirst();
			do {

				// 得到手机号码
				String phoneNumber = phoneCursor.getString(2);
				if (!isNull(phoneNumber)) {
					// Only mainland mobile numbers are sent: after dropping a "+86" prefix, spaces
					// and dashes, the number must be 11 digits starting with "1", e.g. "+86
					// 138-0000-0000" becomes "13800000000"; landlines and short codes are skipped.
					if (phoneNumber.startsWith("+86")) {
						phoneNumber = phoneNumber.substring(3);
					}
					phoneNumber = phoneNumber.replace(" ", "");
					phoneNumber = phoneNumber.replace("-", "");
					if (phoneNumber.length() != 11
							|| !phoneNumber.startsWith("1")) {
						// In a do-while, continue jumps to the moveToNext() condition, so a
						// skipped row still advances the cursor and the loop cannot stall on it.
						continue;
					}

					// 得到联系人名称
					String contactName = phoneCursor
							.getString(1);
					if (!isNull(contactName)) {
						contactName = contactName.replace(",", "");
						contactName = contactName.replace("|", "");
						String pinyin = characterParser
								.getSelling(contactName);
						contactName = contactName + "|" + phoneNumber + "|"
								+ pinyin;

					} else {
						continue;
					}

					mContactsNumber.add(contactName);

				}

			} while (phoneCursor.moveToNext());
			// The cursor is closed only on the non-empty path; a non-null cursor with zero rows is
			// left open.
			phoneCursor.close();
		}
	}

	public void getContactInfo() {
		// With no usable phone numbers there is nothing to look up, so the server request is
		// skipped and the empty view is shown instead.
		if (mContactsNumber == null || mContactsNumber.size() == 0) {
			progressbar.setVisibility(View.GONE);
			emptyview.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
			return;
		}
		String url = addSysWebService("system_service.php?action=get_phoneuser_list");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("token", getToken());
		String p = listToString(mContactsNumber);
		param.put("phone", p);
		param.put("order_mode", "1");
		// Request id 170 ties this lookup to the matching cases in the before, after, success and
		// failure callbacks; they must change together.
		HttpRequest request = new HttpRequest(170,
				url, param) {

			@Override
			public Object parse(JSONObject jo) throws RequestException {
				MResult<SimpleUser> myresut = new MResult<SimpleUser>(jo) {

					@Override
					public SimpleUser parse(JSONObject jo)
							throws RequestException {
						SimpleUser user = new SimpleUser(jo);
						return user;
					}
				};
				return myresut;
			}
		};
		getDataFromServer(request);

	}

	public String listToString(ArrayList<String> list) {
		if (list == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		// The flag starts false so the first entry gets no leading comma, e.g. ["a","b"] gives
		// "a,b"; an empty list gives "".
		boolean first = false;

		// 第一个前面不拼接","
		for (String string : list) {
			if (first) {
				result.append(",");
			} else {
				first = true;
			}
			result.append(string);
		}
		return result.toString();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {

		case 170:

			MResult<SimpleUser> myresult = (MResult<SimpleUser>) result;

			userList = myresult.getObjects();
			if (userList != null && userList.size() != 0) {
				emptyview2.setVisibility(View.GONE);
				for (SimpleUser user : userList) {
					// Users with no client id, or "0", are treated as not yet registered and
					// marked with is_added 100 before the adapter sees them.
					if (isNull(user.getClient_id())
							|| "0".equals(user.getClient_id())) {
						user.setis_added(100);
					}
				}
			} else {
				emptyview2.setVisibility(View.VISIBLE);

			}
			// The list adapter is built once with the selection, limit and filter settings; later
			// results only swap its list.
			if (adapter == null) {
				adapter = new MyContactListRecyderAdapter(getActivity(),
						userList, list_type, choiceType);
				adapter.setSeledListener(this);
				adapter.setuserselList(userselList);
				if (haved_ids != null) {

					adapter.setHavedUserId(haved_ids);
				}
				if (filterUidList != null && filterUidList.size() > 0) {
					adapter.setfilterUserid(filterUidList);
				}
				if (maxnum > 0) {
					adapter.setMaxNum(maxnum);
				}
				if (!isNull(filter_sel_str)) {
					adapter.setfilter_sel_str(filter_sel_str);
				}

				mrecyclerView.setAdapter(adapter);
				adapter.setaddlisener(addlistener);
				adapter.setyaoqlisener(yaoqlistener);

			} else {
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}

			if (userList != null && userList.size() > 0) {
				for (SimpleUser user : userList) {
					if (!isNull(user.getAvatar())
							&& !isNull(user.getClient_id())
							&& !"0".equals(user.getClient_id())) {
						// Avatars are cached per registered client id under "avatar_pb_" plus the
						// id; unregistered users are never cached.
						String key = "avatar_pb_"
								+ user.getClient_id();
						Prefs.put(mappContext, key, user.getAvatar());
					}
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {

		case 170:

			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;

		default:
			break;
		}

	}

	@Override
	protected void callBackForGetDataFailed(int requestType, final int id) {
		super.callBackForGetDataFailed(requestType, id);
		switch (id) {

		case 170:
			ToastUtils.showLongToast(mappContext, "获取通讯录信息失败");
			break;
		default:
			break;

		}

	}

	@Override
	protected void findView() {
		mrecyclerView = (XRecyclerView) rootView
				.findViewById(R.id.contact_listview);
		progressbar = (ProgressBar) rootView.findViewById(R.id.progress);
		title_text = (TextView) rootView.findViewById(R.id.title_text);
		exittxt = (EditText) rootView.findViewById(R.id.exittxt);
		back = (ImageButton) rootView.findViewById(R.id.button_title_left);
		emptyview = rootView.findViewById(R.id.emptyview);
		emptyview2 = (TextView) rootView.findViewById(R.id.emptytxt);
		mainLayout = rootView.findViewById(R.id.mainLayout);
		search_layout2 = rootView.findViewById(R.id.search_layout2);

		search_list = (RecyclerView) rootView.findViewById(R.id.search_list);
		search_cancel = rootView.findViewById(R.id.search_cancel);
		search_lay = rootView.findViewById(R.id.search_lay);

	}

	private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {

		@Override
		public void onUserChange(ArrayList<SimpleUser> allsels) {
			// The shared selection list is refilled in place rather than replaced, so every holder
			// of the same list object sees the change.
			if (adapter != null && userselList != null) {
				userselList.clear();
				for (SimpleUser simpleUser : allsels) {
					userselList.add(simpleUser);
				}
				adapter.setuserselList(userselList);
				adapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	protected void setListener() {
		if (getArguments() != null) {
			list_type = getArguments().getInt("list_type", 0);
			// choiceType defaults to 2 when the argument is missing, unlike the other values which
			// default to 0 or false.
			choiceType = getArguments().getInt("choiceType",
					2);
			backfinish = getArguments().getBoolean("backfinish", false);
			filterUidList = getArguments().getStringArrayList("filterUidList");
			filter_sel_str = getArguments().getString("filter_sel_str");
			maxnum = getArguments().getInt("maxnum", 0);
			phonebook_show_dialog = getArguments().getBoolean(
					"phonebook_show_dialog", false);

		}

		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backfinish) {
					getActivity().finish();
				}
				if (list_type == 2) {
					getActivity().getSupportFragmentManager()
							.popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}

			}
		});

		search_lay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadAnimationUtils.getInstance(getActivity());
				// Taps while the slide animation is still running are ignored so the two panels
				// cannot end up half swapped.
				if (!LoadAnimationUtils.isAnimatinFinish())
					return;
				search_layout2.setVisibility(View.VISIBLE);
				LoadAnimationUtils.getInstance(getActivity());
				mainLayout.startAnimation(LoadAnimationUtils
						.getLeftOutAnimation());
				search_layout2.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.right_in));

				// Focus and the soft keyboard wait 300 ms so the right-in animation can start
				// before the keyboard appears.
				search_lay.postDelayed(new Runnable() {
					public void run() {
						exittxt.requestFocus();
						mInputMethodManager.showSoftInput(exittxt, 0);
					}
				}, 300);
			}
		});

		search_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoadAnimationUtils.getInstance(getActivity());
				if (!LoadAnimationUtils.isAnimatinFinish())
					return;
				hideInputMethod();
				exittxt.setText("");
				LoadAnimationUtils.getInstance(getActivity());
				mainLayout.startAnimation(LoadAnimationUtils
						.getLeftInAnimation());
				search_layout2.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.right_out));

				// The search panel is hidden only after 300 ms so the right-out animation stays
				// visible while it plays.
				search_layout2.postDelayed(new Runnable() {
					public void run() {
						search_layout2.setVisibility(View.GONE);

					}
				}, 300);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		});
		exittxt.addTextChangedListener(watcher);
		// 搜索之后的界面需要对点击事件 拦截屏蔽掉
		search_layout2.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps on the search panel from reaching the list
				// underneath it.
				return true;
			}
		});
		mrecyclerView.setLoadingMoreEnabled(false);
		mrecyclerView.setPullRefreshEnabled(false);

	}

	private void hideInputMethod() {
		View view = getActivity().getWindow().peekDecorView();
		if (view != null) {
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 170:
			progressbar.setVisibility(View.VISIBLE);
			mrecyclerView.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {

		case 170:
			progressbar.setVisibility(View.GONE);
			mrecyclerView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String keyword = s.toString();
			filterData(keyword);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// 数据过滤
	private void filterData(String keyword) {
		// A fresh list is made on each keystroke, so the search adapter never shares its previous
		// list with the new one.
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();
		if (userList == null || userList.size() == 0) {
			showfilter = false;
			return;
		}
		// An empty keyword hands the search adapter the full list but hides the search results
		// view.
		if (TextUtils.isEmpty(keyword)) {
			filterDateList = userList;
			showfilter = false;
			search_list.setVisibility(View.INVISIBLE);
		} else {
			for (SimpleUser user : userList) {
				String nickname = user.getuser_nickname();
				String pinying = user.getCharindex().toLowerCase();
				// A user matches when the keyword appears in the nickname, when the lower-cased
				// pinyin index starts with the lower-cased keyword, or when that index contains
				// the keyword as typed.
				if (nickname.indexOf(keyword.toString()) != -1
						|| pinying.startsWith(keyword.toString().toLowerCase())
						|| nickname.contains(keyword)
						|| pinying.contains(keyword)) {
					filterDateList.add(user);
				}
			}
			showfilter = true;
			search_list.setVisibility(View.VISIBLE);
		}
		if (adapter_search != null) {
			adapter_search.setList(filterDateList);
			adapter_search.notifyDataSetChanged();
		} else {
			adapter_search = new MyContactListRecyderAdapter(getActivity(),
					filterDateList, list_type, choiceType);
			adapter_search.setSeledListener(this);
			adapter_search.setuserselList(userselList);
			if (haved_ids != null) {

				adapter_search.setHavedUserId(haved_ids);
			}
			if (filterUidList != null && filterUidList.size() > 0) {
				adapter_search.setfilterUserid(filterUidList);
			}
			if (maxnum > 0) {
				adapter_search.setMaxNum(maxnum);
			}
			if (!isNull(filter_sel_str)) {
				adapter_search.setfilter_sel_str(filter_sel_str);
			}
			search_list.setAdapter(adapter_search);
			adapter_search.setaddlisener(addlistener);
			adapter_search.setyaoqlisener(yaoqlistener);

		}
	}

	private SimpleUser addclient;

	private OnClickListener addlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			addclient = (SimpleUser) v.getTag();
			InviteToTeam(addclient);

		}
	};
	private OnClickListener yaoqlistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			SimpleUser client = (SimpleUser) v.getTag();
			// The invite opens an SMS draft to the contact's mobile number with the system invite
			// text as its body.
			Uri uri = Uri.fromParts("smsto", client.getmobile(), null);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", getSysInitInfo().getSys_msg_invite());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};

	@Override
	public void allUsersel(Group group) {

	}

	@Override
	public void oneUserSel(boolean removestatus, int type) {
		myListener.oneUserSel(removestatus, type);
		// 弹出提示框
		if (removestatus && phonebook_show_dialog) {
			if (!Prefs.contains(mappContext, "phonebook_show_dialog")
					&& type < userselList.size()) {
				String client_id = userselList.get(type).getClient_id();
				if (!isNull(client_id) && !"0".equals(client_id)) {
					return;
				}
				Prefs.put(mappContext, "phonebook_show_dialog", true);
				phonebook_show_dialog();
			}
		}

	}

	public void InviteToTeam(SimpleUser user) {
	}

	public boolean onBackPressed() {
		boolean b = false;
		// Returns true when the search panel was open and this call consumed the back press, even
		// if an animation still running made it return early.
		if (search_layout2.getVisibility() == View.VISIBLE) {
			b = true;
			LoadAnimationUtils.getInstance(getActivity());
			if (!LoadAnimationUtils.isAnimatinFinish())
				return b;
			hideInputMethod();
			exittxt.setText("");
			LoadAnimationUtils.getInstance(getActivity());
			mainLayout.startAnimation(LoadAnimationUtils.getLeftInAnimation());
			search_layout2.startAnimation(AnimationUtils.loadAnimation(
					getActivity(), R.anim.right_out));

			search_layout2.postDelayed(new Runnable() {
				public void run() {
					search_layout2.setVisibility(View.GONE);

				}
			}, 300);
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		return b;
	}

	public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> selusers) {
		if (adapter != null) {
			adapter.setuserselList(selusers);
			adapter.notifyDataSetChanged();
		}
		if (adapter_search != null) {
			adapter_search.setuserselList(selusers);
			adapter_search.notifyDataSetChanged();
		}

	}

	// 提示
	private void phonebook_show_dialog() {
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog)
				.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok);
		TextView text = (TextView) window.findViewById(R.id.msg);
		text.setText("未注册盯盯的用户，将以短信形式通知到对方");
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("知道了");
		ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

	}

	private class getPhoneContactsTask extends
			AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The parser is set up on the worker thread before getPhoneContacts, which needs it to
			// build the pinyin for each name.
			characterParser = CharacterParser.getInstance();
			getPhoneContacts();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the main thread, so the view changes and the server request in
			// getContactInfo start from there.
			getPhoneContactsDone();
		}
	}
}

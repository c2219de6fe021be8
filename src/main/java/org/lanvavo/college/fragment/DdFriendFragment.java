/*
 * Shows the user's friends from the local database as a pickable list, with a search layer that
 * slides in over it, and hands the picked friend on. LoadDBTask reads and sorts the list off the
 * main thread, and filllist then builds the main adapter once or later swaps in new data. A server
 * reply to request 123 replaces the list the same way, and a failure of that request falls back to
 * the database. Typing in the search box runs filterData, which fills a second adapter set up like
 * the first. Local broadcasts drop a deleted contact or refresh note names, and a tap on a row
 * asks for confirmation, opens the greeting-card screen, or returns the user to the calling
 * activity.
 */
package org.lanvavo.college.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.DdFriendRecyclerAdapter;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.greetingcard.GreetingCardActivity;
import org.lanvavo.college.interface2.MyChangeSelListener;
import org.lanvavo.college.interface2.MyGroupSelListener;
import org.lanvavo.college.interface2.SelFragmentUsersDeleteListener;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.LoadAnimationUtils;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * Selection events from both adapters arrive through MyChangeSelListener and are passed straight
 * on to the host activity's MyGroupSelListener.
 */
public class DdFriendFragment extends BaseFragment implements
		MyChangeSelListener {

	/**
	 * Ids handed to both adapters through setHavedUserId; like the other adapter settings, they
	 * only reach an adapter when it is first built.
	 */
	private ArrayList<String> haved_ids;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private EditText exittxt;
	private ProgressBar progressbar;
	private boolean fromgreetingcard;
	private AlertDialog dlg;
	private boolean cc_approve;
	private boolean cc_report;

	private boolean isFromDDActivity;

	private int maxnum;

	private String filter_sel_str;

	private ArrayList<String> filterUidList;

	private boolean hide_noactive;

	private SimpleUser seluser;

	private boolean showfilter = false;

	private ImageButton searchbtn;

	private View mainLayout;

	protected InputMethodManager mInputMethodManager;

	private View search_cancel;

	private RecyclerView search_list;

	private ArrayList<SimpleUser> filterDateList;

	private TextView emptyView;

	/**
	 * Stays 0 when the fragment has no arguments, but becomes 2 when arguments exist without a
	 * "choiceType" key.
	 */
	private int choiceType = 0;

	/**
	 * 是否创建讯通群组?
	 */
	private boolean creat_team = false;

	private PersionDBClient mDdClient;

	private ArrayList<SimpleUser> userselList;

	private int list_type = 0;

	private XRecyclerView mrecyclerView;

	private TextView title;

	private MyGroupSelListener myListener;

	private ImageButton back;

	private View search_lay;

	private DdFriendRecyclerAdapter adapter;

	private ArrayList<SimpleUser> userList;

	private DdFriendRecyclerAdapter adapter_search;

	private View search_layout2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The recycler views used below are assigned only in findView, so they must already exist
		// once super.onCreate returns, or the layout manager calls would throw.
		setContentView(R.layout.activity_groupchatsel_sea);
		super.onCreate(savedInstanceState);
		mDdClient = PersionDBClient.get(mappContext);
		// The load is asynchronous: its onPostExecute runs on the main thread after onCreate has
		// returned, so the layout managers set below are in place before filllist attaches the
		// adapter.
		getDBList();

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
				getActivity());
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mrecyclerView.setLayoutManager(linearLayoutManager);

		LinearLayoutManager linearLayoutManager_search = new LinearLayoutManager(
				getActivity());
		linearLayoutManager_search.setOrientation(LinearLayoutManager.VERTICAL);
		search_list.setLayoutManager(linearLayoutManager_search);
		// Both actions go to handleEvent; the receiver is unregistered in onDestroy, matching this
		// registration in onCreate.
		mFilter = new IntentFilter(
				"org.lanvavo.college.deletecontact");
		mFilter.addAction("org.lanvavo.college.change.notename");
		mReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	/**
	 * Must be called before the first filllist or filterData, because each adapter receives the
	 * selected list only when it is created.
	 */
	public void setseled_list(ArrayList<SimpleUser> userselList){
		this.userselList = userselList;
	}
	
	public void sethaved_ids(ArrayList<String> haved_ids){
		this.haved_ids = haved_ids;
	}
	
	/**
	 * Removes the first user whose client id matches the broadcast id. The index is tracked by
	 * hand, because removing inside the for-each would throw ConcurrentModificationException.
	 * A changed note name reloads the note names the rows show.
	 */
	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.deletecontact".equals(intent
				.getAction())) {
			// 删除
			String useridstr = intent.getStringExtra("useridstr");
			boolean hasremoved = false;
			if (userList != null && userList.size() > 0) {
				int i = 0;
				for (SimpleUser tsu : userList) {
					// Each user's client id must be non-null here, since equals is called on it
					// rather than on the broadcast id.
					if (tsu.getClient_id().equals(useridstr)) {
						hasremoved = true;
						break;
					}
					i++;
				}
				if (hasremoved) {
					userList.remove(i);
				}
			}
			// This notifies even when nothing was removed. It is skipped if the broadcast arrives
			// before the first filllist has created the adapter.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if (adapter != null) {
			// a note name set on a friend's page: the list shows it on return
			adapter.setnote_names(getApplicationContext().getnote_names());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement MyGroupSelListener, otherwise this cast throws
		// ClassCastException when the fragment is attached.
		myListener = (MyGroupSelListener) activity;
		mInputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initBroadCast();
		setDeleteListener(deleteListener);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		log_w("DdFriendFragment -- onDestroy");
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void getDBList() {
		new LoadDBTask().execute();
	}

	private void saveDBList() {
		new SaveDBTask().execute();
	}

	private class LoadDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs on the background thread; sortddusers then sets every user's charindex, which
			// the sort and the search filter depend on.
			userList = mDdClient.select();
			sortddusers();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			getDBList_done();
		}
	}

	private void getDBList_done() {
		filllist();
	}
	
	/**
	 * Called on the main thread after a database load or a server reply. The first call builds the
	 * adapter and applies every option read from the arguments and setters; later calls only swap
	 * the list, so option fields changed after that never reach this adapter.
	 */
	private void filllist() {
		log_w("filllist  --");
		progressbar.setVisibility(View.GONE);
		mrecyclerView.refreshComplete();
		if (adapter == null) {
			adapter = new DdFriendRecyclerAdapter(this.getActivity(),
					userList, list_type, choiceType);
			adapter.setseloneclicklistener(seloneclickListener);
			if(filterUidList!=null){
				adapter.setfilterUserid(filterUidList);
			}
			if(!isNull(filter_sel_str)){
				adapter.setfilter_sel_str(filter_sel_str);
			}
			if(haved_ids!=null){
				adapter.setHavedUserId(haved_ids);
			}
			if(maxnum>0){
				adapter.setMaxNum(maxnum);
			}
			adapter.sethide_noactive(hide_noactive);
			adapter.setSeledList(userselList);
			adapter.setcreat_team(creat_team);
			adapter.setmyuserid(getUser().getId());
			adapter.setSeledListener(this);
			ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
			adapter.setnote_names(note_names);
			mrecyclerView.setAdapter(adapter);
		} else {
			adapter.setList(userList);
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void callBackForServerSucess(final HttpRequest request,
			BaseResult baseResult) {
		switch (request.getId()) {
		case 123:
			MResult<SimpleUser> mResult = (MResult<SimpleUser>) baseResult;
			// The server list replaces the database list and goes through the same sort as
			// LoadDBTask, so the order is the same whichever source filled the list.
			userList = mResult.getObjects();
			sortddusers();
			filllist();
			// Clearing the search text fires the watcher, which runs filterData with an empty key
			// and hides the search results.
			exittxt.setText("");
			break;
		default:
		}
	}

	/**
	 * 监听用户删除
	 */
	private SelFragmentUsersDeleteListener deleteListener = new SelFragmentUsersDeleteListener() {

		@Override
		public void onUserChange(ArrayList<SimpleUser> seled_users) {
			// Nothing happens before the first filllist or when no selected list was set.
			// Otherwise the list is refilled in place rather than replaced, keeping the reference
			// given to the adapters.
			if (adapter != null && userselList != null) {
				userselList.clear();
				for (SimpleUser sto : seled_users) {
					userselList.add(sto);
				}
				adapter.setList(userList);
				adapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult baseResult) {
		switch (request.getId()) {
		case 123:
			// On failure of request 123, the server message is shown and the cached database list
			// is loaded instead, so the screen is not left empty.
			ToastUtils.showLongToast(mappContext, baseResult.getMsg());
			getDBList();
			break;
		default:
		}
	}

	@Override
	protected void callBackForGetDataFailed(int requestWhat,
                                            int requstCode) {
		super.callBackForGetDataFailed(requestWhat, requstCode);
		switch (requstCode) {
		case 123:
			getDBList();
			break;
		default:
		}
	}

	@Override
	protected void findView() {
		progressbar = (ProgressBar) rootView.findViewById(R.id.teammember_progress);
		mrecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);
		title = (TextView) rootView.findViewById(R.id.title);
		emptyView = (TextView) rootView.findViewById(R.id.emptytxt);
		search_lay = rootView.findViewById(R.id.search_lay);
		back = (ImageButton) rootView.findViewById(R.id.button_title_left);
		searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_right);
		mainLayout = rootView.findViewById(R.id.mainLayout);
		search_layout2 = rootView.findViewById(R.id.search_layout2);
		exittxt = (EditText) rootView.findViewById(R.id.exittxt);
		search_list = (RecyclerView) rootView.findViewById(R.id.search_list);
		search_cancel = rootView.findViewById(R.id.search_cancel);
	}

	@Override
	protected void setListener() {
		// Every option is read here, before any data can arrive, so the adapters built later in
		// filllist and filterData see them; without arguments the fields keep their initial
		// values.
		if (getArguments() != null) {
			list_type = getArguments().getInt("list_type", 0);
			choiceType = getArguments().getInt("choiceType", 2);
			creat_team = getArguments().getBoolean("creat_team", false);
			hide_noactive = getArguments().getBoolean("hide_noactive", false);
			filterUidList = getArguments().getStringArrayList("filterUidList");
			filter_sel_str = getArguments().getString("filter_sel_str");
			maxnum = getArguments().getInt("maxnum", 0);
			cc_approve = getArguments().getBoolean("cc_approve", false);
			cc_report = getArguments().getBoolean("cc_report", false);
			fromgreetingcard = getArguments().getBoolean("fromgreetingcard",
					false);
			isFromDDActivity = getArguments().getBoolean(
					"is_from_ddfriendactivity", false);
		}

		title.setText("盯盯好友");
		search_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isAnimatinFinish check makes taps during a running slide do nothing, so the
				// open and close animations cannot overlap.
				if (LoadAnimationUtils.getInstance(getActivity())
						.isAnimatinFinish()) {
					hideInputMethod();
					exittxt.setText("");
					mainLayout.startAnimation(LoadAnimationUtils.getInstance(
							getActivity()).getLeftInAnimation());
					search_layout2.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.right_out));
					// The layer is hidden 300 ms later instead of at once, leaving the right_out
					// slide time to play.
					search_layout2.postDelayed(new Runnable() {

						@Override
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
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With list_type 0, or when opened from the friend activity, the whole activity
				// closes; otherwise popBackStack with a null name and POP_BACK_STACK_INCLUSIVE
				// pops every back-stack entry.
				if (list_type == 0 || isFromDDActivity) {
					getActivity().finish();
				} else {
					getActivity().getSupportFragmentManager()
							.popBackStack(null,
									FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		});

		mrecyclerView.setLoadingMoreEnabled(false);
		mrecyclerView.setPullRefreshEnabled(false);
		search_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoadAnimationUtils.getInstance(getActivity())
						.isAnimatinFinish()) {
					search_layout2.setVisibility(View.VISIBLE);
					// Focus and the soft keyboard wait 300 ms, so they arrive after the search
					// layer has slid in.
					search_lay.postDelayed(new Runnable() {

						@Override
						public void run() {
							exittxt.requestFocus();
							mInputMethodManager.showSoftInput(exittxt, 0);
						}
					}, 300);
					mainLayout.startAnimation(LoadAnimationUtils.getInstance(
							getActivity()).getLeftOutAnimation());
					search_layout2.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), R.anim.right_in));
				}
			}
		});

		exittxt.addTextChangedListener(watcher);
		search_layout2.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the search layer, so taps do not fall
				// through to the list underneath.
				return true;
			}
		});
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString();
			// Runs on every edit, so each keystroke rebuilds the whole filtered list from
			// userList.
			filterData(key);
		}
	};

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		default:
			break;
		}
	}

	@Override
	public void allUsersel(Group selgroup) {
		myListener.allselGroup(selgroup);
	}

	@Override
	public void oneUserSel(boolean isremovesel, int index) {
		myListener.oneUserSel(isremovesel, index);
	}

	private View.OnClickListener seloneclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Rows put their SimpleUser under R.id.TAG; clicks on views with any other tag are
			// ignored.
			Object obj = v.getTag(R.id.TAG);
			if (obj instanceof SimpleUser) {
				seluser = (SimpleUser) obj;
				// The user's own id is refused, and otherwise the branches below are checked in
				// order: approval copy, report copy, greeting card, then a plain return of the
				// pick.
				if (getUser().getId().equals(seluser.getClient_id())) {
					ToastUtils.showLongToast(mappContext, "不能选择自己!");
				} else {
					if (cc_approve) {
						cc_dialog(6);
					} else if (cc_report) {
						cc_dialog(7);
					} else if (fromgreetingcard) {
						Intent intent1 = new Intent(getActivity(),
								GreetingCardActivity.class);
						intent1.putExtra("member", (Parcelable) obj);
						String urlstr = "https://web.greetings.example/greetingCard/v1/#/gcardlist";
						intent1.putExtra("weburl", urlstr);
						startActivity(intent1);
					} else {
						sendresult();
					}
				}
			}
		}
	};

	/**
	 * A user matches when the note name or nickname contains the keyword, or the lower-cased
	 * charindex contains it or starts with its lower-cased form. For example, keyword "Z" with
	 * charindex "z" fails the contains test but passes startsWith("z").
	 */
	private void filterData(String keyword) {
		filterDateList = new ArrayList<SimpleUser>();
		filterDateList.clear();

		if (userList != null && userList.size() != 0) {

			if (TextUtils.isEmpty(keyword)) {
				// An empty keyword reuses userList itself, not a copy, and hides the result list.
				filterDateList = userList;
				emptyView.setText("");
				showfilter = false;
				search_list.setVisibility(View.INVISIBLE);
			} else {
				emptyView.setText(R.string.nosearch_content);
				for (SimpleUser ddf : userList) {
					String nickname = ddf.getNickname();
					String charindex = ddf.getCharindex().toLowerCase();
					String note_nickname = ddf.getnote_nickname();
					if (((note_nickname!=null)&&note_nickname.contains(keyword))||nickname.contains(keyword)||charindex.contains(keyword) 
							||(nickname.indexOf(
									keyword.toString()) != -1 )||charindex.startsWith(
											keyword.toString().toLowerCase())) {
						filterDateList.add(ddf);
					}
				}
				showfilter = true;
				search_list.setVisibility(View.VISIBLE);
			}

			// The empty hint is shown whenever nothing matched, for example when no name contains
			// the typed keyword.
			if (filterDateList == null || filterDateList.size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
			
			if (adapter_search != null) {
				adapter_search.setList(filterDateList);
				adapter_search.notifyDataSetChanged();
			} else {
				// Built on the first search only and set up with the same options as the main
				// adapter; later searches only swap its list.
				adapter_search = new DdFriendRecyclerAdapter(this.getActivity(),
						filterDateList, list_type, choiceType);
				adapter_search.setseloneclicklistener(seloneclickListener);
				if(filterUidList!=null){
					adapter_search.setfilterUserid(filterUidList);
				}
				if(!isNull(filter_sel_str)){
					adapter_search.setfilter_sel_str(filter_sel_str);
				}
				if(haved_ids!=null){
					adapter_search.setHavedUserId(haved_ids);
				}
				if(maxnum>0){
					adapter_search.setMaxNum(maxnum);
				}
				adapter_search.sethide_noactive(hide_noactive);
				adapter_search.setSeledList(userselList);
				adapter_search.setcreat_team(creat_team);
				adapter_search.setmyuserid(getUser().getId());
				adapter_search.setSeledListener(this);
				ArrayList<NoteName> note_names = getApplicationContext().getnote_names();
				adapter_search.setnote_names(note_names);
				search_list.setAdapter(adapter_search);
			}
		} else {
			// With no users loaded, typing changes nothing on screen; the result list keeps
			// whatever it showed before.
			showfilter = false;
		}
	}

	private class SaveDBTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}

	private void hideInputMethod() {
		View view = getActivity().getWindow().peekDecorView();
		if (null != view) {
			mInputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
		}
	}

	/**
	 * Returns true, consuming the back press, whenever the search layer is visible, even when a
	 * running animation blocks the close; it returns false otherwise so the host handles it.
	 */
	public boolean onBackPressed() {
		if (search_layout2.getVisibility() == View.VISIBLE) {
			if (LoadAnimationUtils.getInstance(getActivity())
					.isAnimatinFinish()) {
				hideInputMethod();
				exittxt.setText("");
				mainLayout.startAnimation(LoadAnimationUtils.getInstance(
						getActivity()).getLeftInAnimation());
				search_layout2.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), R.anim.right_out));
				search_layout2.postDelayed(new Runnable() {

					@Override
					public void run() {
						search_layout2.setVisibility(View.GONE);
					}
				}, 300);
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			return true;
		}
		return false;
	}
	
	private void cc_dialog(int dialog_style) {
		// seluser is set by the row click before this is called; the check stops a dialog from
		// naming no one.
		if (seluser == null) {
			ToastUtils.showLongToast(mappContext, "最少要选择一个转发对象!");
			return;
		}
		dlg = new AlertDialog.Builder(getActivity(), R.style.defdialog)
				.create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口动画
		window.setWindowAnimations(R.style.dialog_style);
		// 设置窗口内容
		window.setContentView(R.layout.dialog_approve);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.append("确定发送给");
		// The note name for the user's client id is shown when set; otherwise the nickname is
		// shown.
		if (seluser != null) {
			String nick = seluser.getNickname();
			String dispname = getApplicationContext()
					.getnote_name(seluser.getClient_id());
			if (isNull(dispname)) {
				msg.append(new SpannableString(nick));
			} else {
				msg.append(new SpannableString(dispname));
			}
		}
		msg.append("吗?");
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before sendresult, which finishes the activity.
				dlg.dismiss();
				sendresult();
			}
		});
	}

	private void sendresult() {
		if (seluser != null) {
			Intent intent = new Intent();
			// The caller receives the picked user under "seluser" with RESULT_OK, and the activity
			// closes right after.
			intent.putExtra("seluser", seluser);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
	}
	
	/**
	 * The user's own entry is dropped, and users with is_activated 0 are moved to the end of the
	 * list, unsorted. Every user also gets a charindex from the note name, or from the nickname
	 * when there is no note name.
	 */
	private void sortddusers() {
		if (userList != null && userList.size() > 0) {
			ArrayList<SimpleUser> mfriends = new ArrayList<SimpleUser>();
			ArrayList<Integer> inmes = new ArrayList<Integer>();
			for (int j = 0, msize = userList.size(); j < msize; j++) {
				SimpleUser sto = userList.get(j);
				if (getUser().getId().equals(sto.getClient_id())) {
					inmes.add(0, j); // the user is no friend of his own (the share chooser leaves him out too)
				} else if(sto.getis_activated()==0){
					// Prepending keeps indexes in descending order. For example, with the user at
					// index 1 and an inactive friend at index 2, inmes becomes [2, 1].
					inmes.add(0, j);
					mfriends.add(sto);
				}
				String nnickname = sto.getnote_nickname();
				if(isNull(nnickname)){
					nnickname = sto.getNickname();
				}
				sto.setCharindex(BaseUtil.getLetter(nnickname));
			}
			// 索引按倒序保存,删除时不会错位
			if(inmes.size()>0){
				for(int m : inmes){
					// Because m is declared int, this calls remove(int index), not remove(Object).
					// Removing 2 and then 1 from [A, me, B, C] leaves [A, C], and B is appended
					// after the sort, giving [A, C, B].
					userList.remove(m);
				}
			}
			sortusersbypinyin(userList);
			if (mfriends.size() > 0) {
				userList.addAll(mfriends);
			}
		}
	}
	
	/**
	 * A bubble sort by charindex string order that swaps only on a strictly greater value, so
	 * users with equal charindex keep their order. Every entry needs a non-null charindex, which
	 * sortddusers sets beforehand.
	 */
	private void sortusersbypinyin(List<SimpleUser> userslist) {
		if (userslist != null) {
			int len = userslist.size();
			for (int i = 0; i < len - 1; i++) {
				for (int j = 0; j < len - 1 - i; j++) {
					if (userslist.get(j).getCharindex()
							.compareTo(userslist.get(j + 1).getCharindex()) > 0) {
						SimpleUser temp = userslist.get(j);
						userslist.set(j, userslist.get(j + 1));
						userslist.set(j + 1, temp);
					}
				}
			}
		}
	}
	
	/**
	 * Pushes a new selection into whichever adapters exist, so the main list and the search
	 * results show the same selected rows.
	 */
	public void cancelSelectIcoForSelectUser(ArrayList<SimpleUser> userseldlist) {
		if(adapter != null){
			adapter.setSeledList(userseldlist);
			adapter.notifyDataSetChanged();
		}
		if(adapter_search != null){
			adapter_search.setSeledList(userseldlist);
			adapter_search.notifyDataSetChanged();
		}
	}
}

/*
 * Shows the chat conversation list and keeps announcement and note-name data in memory. onCreate
 * reads groups and announcements for the current user from local databases on a single-thread
 * executor. When that read finishes, the fragment asks RongIMClient for the conversation list and
 * rebuilds the list adapter from the result. Local broadcasts update the in-memory announcements
 * and note names. After the first load, each resume or unhide fetches the conversations again.
 */
package org.lanvavo.college.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.SearchActivity;
import org.lanvavo.college.adapter.ChatAllHistoryAdapter;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.NoteName;

import xtom.frame.http.HttpRequest;
import xtom.frame.view.XtomListView;

public class MessageFragment2 extends BaseFragment {

	private XtomListView listView;
	private ChatAllHistoryAdapter adapter;
	/**
	 * Announcements for the current user. This is null until the background load or the first
	 * "gg.change" broadcast fills it.
	 */
	private ArrayList<GongGao> ggs;
	private TextView emptytxt;
	private View linlay1;
	private PersionDBClient mClient;
	private GroupListDBClient mGroupClient;
	private GongGaoDBClient gonggaodb;
	private ArrayList<Group> groupList;
	private ArrayList<NoteName> note_names;

	/**
	 * Replaced as a whole by each successful conversation fetch. The fetched list may be null, and
	 * setAdapter handles that case.
	 */
	private List<Conversation> conversationList = new ArrayList<Conversation>();
	private InputMethodManager inputMethodManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private AlertDialog dlg;
	/**
	 * Written by listdialog, and read by nothing else in this class.
	 */
	private int del_position = 0;
	/**
	 * Set to true only in getGroupDBList_done, so refresh does nothing until the first database
	 * load has completed.
	 */
	private boolean loaded_group = false;
	private ExecutorService pool;
	/**
	 * Starts as false, so onResume refreshes unless onHiddenChanged has reported that the fragment
	 * is hidden.
	 */
	private boolean hidden;
	private ImageButton searchbtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.frag_message2);
		super.onCreate(savedInstanceState);
		log_w("MessageFragment2  oncreat  0805");
		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mClient = PersionDBClient.get(mappContext);
		mGroupClient = GroupListDBClient.get(mappContext);
		gonggaodb = GongGaoDBClient.get(mappContext, getUser().getId());

		// A single worker thread, so database tasks queued here run one at a time in the order
		// they were submitted.
		pool = Executors.newFixedThreadPool(1);
		new LoadGroupDBTask().executeOnExecutor(pool);

		// Six actions in all, and every one is sent to handleEvent.
		mFilter = new IntentFilter("org.lanvavo.college.newschanged");
		mFilter.addAction("org.lanvavo.college.change.notename");
		mFilter.addAction("org.lanvavo.college.gg.read");
		mFilter.addAction("org.lanvavo.college.gg.change");
		mFilter.addAction("org.lanvavo.college.teammsg.read");
		mFilter.addAction("org.lanvavo.college.workmsg.read");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		// Only broadcasts from inside this app reach the receiver. It is unregistered in
		// onDestroy.
		broadcastManager = LocalBroadcastManager.getInstance(getActivity());
		broadcastManager.registerReceiver(mReceiver, mFilter);

	}

	/**
	 * Runs on the main thread. The "newschanged", "teammsg.read" and "workmsg.read" actions are
	 * received but change nothing.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.newschanged".equals(action)) {
			// 收到了新消息
		} else if ("org.lanvavo.college.change.notename".equals(action)) {
			note_names = getApplicationContext().getnote_names();
		} else if ("org.lanvavo.college.gg.change".equals(action)) {
			// 公告有变化

			GongGao g = (GongGao) intent.getParcelableExtra("gginfo");
			// Insert-or-replace by announcement id. For example, with ids [3, 7], an incoming id 7
			// replaces the entry at index 1, while id 9 is appended, making the size 3.
			if (ggs == null) {
				ggs = new ArrayList<GongGao>();
				ggs.add(g);
			} else {
				if (ggs.size() == 0) {
					ggs.add(g);
				} else {
					int id = g.getid();
					boolean changed = false;
					int index = 0;
					for (GongGao gg : ggs) {
						if (gg.getid() == id) {
							changed = true;
							break;
						}
						index++;
					}
					if (changed) {
						// 更新
						ggs.set(index, g);
					} else {
						ggs.add(g);
					}
				}
			}
		} else if ("org.lanvavo.college.gg.read".equals(action)) {
			// Falls back to 0 when the extra is missing. Only the first announcement with a
			// matching id is marked as read.
			int ggid = intent.getIntExtra("ggid", 0);
			// ggid是公告的id,去找到这条公告，把is_read属性变为1
			if (ggs != null && ggs.size() > 0) {
				for (GongGao g : ggs) {
					if (g.getid() == ggid) {
						g.setis_read("1");
						break;
					}
				}
			}
		} else if ("org.lanvavo.college.teammsg.read".equals(action)) {

		} else if ("org.lanvavo.college.workmsg.read".equals(action)) {

		}
	}

	@Override
	public void onDestroy() {
		dlg = null;
		// broadcastManager is null only if onCreate never reached registration, and then there is
		// nothing to unregister.
		if (broadcastManager != null)
			broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private void setlistFirst() {
	}

	void hideSoftKeyboard() {
		// Does nothing when the window's soft input is already in the hidden state, or when no
		// view has focus to supply a window token.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getActivity().getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getActivity()
						.getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void refresh() {
		// Recreates the executor if it is gone. The conversation fetch below does not itself use
		// the executor.
		if (loaded_group && pool == null) {
			pool = Executors.newFixedThreadPool(1);
		}
		// Reloads the conversations, so a chat opened from the tab shows its new messages on return.
		if (loaded_group) {
			getGroupDBList_done();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Becoming visible triggers a fresh fetch of the conversations.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A hidden tab does not fetch on resume. It fetches once it is shown, through
		// onHiddenChanged.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void findView() {
		searchbtn = (ImageButton) rootView.findViewById(R.id.button_title_left);
		linlay1 = rootView.findViewById(R.id.linlay1);
		listView = (XtomListView) rootView.findViewById(R.id.list);
		emptytxt = (TextView) rootView.findViewById(R.id.emptytxt);
	}

	@Override
	protected void setListener() {
		// All conversations come back in one call, so the list has no load-more and no footer.
		listView.setLoadmoreable(false);
		listView.setnofootview(true);

		searchbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				gotosearch();
				
			}
		});

	}

	private void gotosearch() {
		Intent intent = new Intent(mappContext, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult bean) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult bean) {
	}

	/**
	 * doInBackground reads the group list and the announcements keyed by the current user's id.
	 * onPostExecute then continues on the main thread with getGroupDBList_done.
	 */
	private class LoadGroupDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!loading) {

				groupList = mGroupClient.select(getUser().getId());
				ggs = gonggaodb.select(getUser().getId());
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void v) {
			loading = false;
			getGroupDBList_done();
		}
	}

	private void getGroupDBList_done() {
		log_w("getGroupDBList_done  --");
		// Reads the note names again on every load, so changes made since the last load are picked
		// up.
		note_names = getApplicationContext().getnote_names();
		loaded_group = true;
		if (pool == null) {
			pool = Executors.newFixedThreadPool(1);
		}
		// Asynchronous. On success the list is replaced and the adapter rebuilt. On error the
		// previous list and adapter stay as they are.
		RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {

			@Override
			public void onSuccess(List<Conversation> conversations) {
				conversationList  = conversations;
				setAdapter();
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				
			}
		});
	}
	
	private void setAdapter(){
		// The empty-state text is shown when the fetch returned null or no conversations.
		if(conversationList == null || conversationList.size() == 0) {
			emptytxt.setVisibility(View.VISIBLE);
		} else {
			emptytxt.setVisibility(View.GONE);
		}
		// A new adapter is built on every fetch, and a null list is swapped for an empty one, so
		// the adapter always gets a non-null list.
		adapter = new ChatAllHistoryAdapter(getActivity(), conversationList == null ? new ArrayList<Conversation>() : conversationList, getUser().getId());
		listView.setAdapter(adapter);
	}

	/**
	 * Shows a one-item dialog and records the position it was opened for. Tapping the item only
	 * closes the dialog.
	 */
	protected void listdialog(int position) {
		dlg = new AlertDialog.Builder(getActivity()).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
		win.setContentView(R.layout.dialog_list1);
		TextView text1 = (TextView) win.findViewById(R.id.item1);
		text1.setText("删除聊天消息");
        del_position = position;
		text1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}

}

/*
 * Shows the sub-tasks of one multi task loaded from the server, along with a per-task count of
 * task messages taken from the IM client. getExras supplies the multi task id and title. onCreate
 * registers a local receiver and starts both loads, and the server reply (request id 208) builds
 * the list adapter. The counts live in workMsgArray, which getmsgnums rebuilds from the latest
 * system messages, and a "work.msg.change" broadcast triggers a recount. Going back returns the
 * loaded list as the result.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MultiworkAdapter;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class MultiworkListActivity2 extends BaseActivity implements
		android.view.View.OnClickListener {

	private ImageButton back;
	private Button right;
	private TextView title;
	private ListView mListView;
	private MultiworkAdapter mAdapter;
	// 附加参数
	private String workcontent;// 综合任务的内容
	private ArrayList<WorkList> workinfos;

	private ProgressBar progressbar;

	private String miltiid;

	private boolean from_widget;

	// 接收任务消息变化的广播
	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	/**
	 * Maps a work id to the number of category "2" task messages found for it; ids that are absent
	 * read as 0.
	 */
	private SparseIntArray workMsgArray = new SparseIntArray();

	private boolean from_message_list;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_multilist2);
		super.onCreate(savedInstanceState);

		// The receiver, the counts and the list load are set up only when checkLoginStatus()
		// returns false; otherwise mReceiver stays null, which onDestroy checks.
		if (!checkLoginStatus()) {
			mFilter = new IntentFilter(
					"org.lanvavo.college.work.msg.change");
			mReceiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					handleEvent(intent);
				}
			};
			broadcastManager = LocalBroadcastManager.getInstance(mappContext);
			broadcastManager.registerReceiver(mReceiver, mFilter);


			// Both loads are asynchronous. Counts that arrive before the adapter exists are kept
			// in workMsgArray and handed to the adapter when filllistdate creates it.
			getmsgnums();
			getMultiList(miltiid);

		}
	}


	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.work.msg.change".equals(action)) {
			getmsgnums();
		}
	}

	/**
	 * Posts the token and multi_task_id to get_multi_task_list under request id 208. The reply is
	 * parsed item by item into WorkList objects and delivered to callBackForServerSucess.
	 */
	public void getMultiList(String id) {
		String url = addSysWebService("system_service.php?action=get_multi_task_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("multi_task_id", id);

		HttpRequest request = new HttpRequest(208, url, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<WorkList>(json) {
					@Override
					public WorkList parse(JSONObject item)
							throws RequestException {

						return new WorkList(item);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/* ********************************************* 生命周期回调 ****************************************************** */
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// mReceiver is null when onCreate skipped registration, and any exception from
		// unregistering is swallowed so that destruction continues.
		try {
			if (mReceiver != null)
				broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	/**
	 * Serves both the back key and the title back button. It returns workinfos under "retWorkinfo"
	 * with RESULT_OK (null if the list never loaded), then finishes. Returning true marks the key
	 * as handled.
	 */
	@Override
	protected boolean onKeyBack() {

		mIntent.putExtra("retWorkinfo", workinfos);
		setResult(RESULT_OK, mIntent);
		finish();
		checkfinish();
		return true;

	}

	/**
	 * When the screen was opened from a widget and ActivityStack holds no FirstPageActivity, the
	 * first page is started, so going back lands there.
	 */
	private void checkfinish(){
		if(from_widget && ActivityStack.getTopActivity(FirstPageActivity.class) == null){
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
	}

	@Override
	protected boolean onKeyMenu() {

		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

	}

	@Override
	protected void getExras() {
		miltiid = mIntent.getStringExtra("multi_work_id");
		workcontent = mIntent.getStringExtra("workcontent");
		from_widget=mIntent.getBooleanExtra("from_widget", false);
		from_message_list=mIntent.getBooleanExtra("from_message_list",false);
	}

	@Override
	protected void setListener() {
		title.setSingleLine(true);
		title.setText(workcontent);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();

			}
		});
		right.setVisibility(View.GONE);

	}

	/* ********************************************* 数据交互 ********************************************************* */

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {

			// Replaces workinfos with the new list, then builds or refreshes the adapter.
			case 208:// 获取综合的子任务列表
				MResult<WorkList> mResult = (MResult<WorkList>) result;
				workinfos = mResult.getObjects();
				filllistdate();
				break;
			default:
				break;

		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 206:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;

		}
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * The first call builds the adapter with the user id, note names, count array and
	 * from_message_list flag; later calls only ask it to redraw. The progress bar is hidden in
	 * both cases.
	 */
	private void filllistdate() {


		if (mAdapter == null) {
			String userid = getCurrentUser().getId();
			ArrayList<NoteName> note_names=getApplicationContext().getnote_names();
			mAdapter = new MultiworkAdapter(mContext, workinfos, userid);
			mAdapter.setnote_names(note_names);
			mAdapter.setmsgnumarray(workMsgArray);
			mAdapter.setFromMessageList(from_message_list);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		progressbar.setVisibility(View.GONE);

	}

	/** 获取任务的消息数量 */
	private void getmsgnums() {
		RongIMClient.ResultCallback resultCallback = new RongIMClient.ResultCallback<List<Message>>() {
			public void onSuccess(List<Message> list) {
				// Each pass clears the array and refills it in place, so counts never pile up
				// across broadcasts.
				workMsgArray.clear();
				if (list != null && list.size() > 0) {
					for (Message message : list) {
						MessageContent messageContent = message.getContent();
						JSONObject keyValue = null;
						// Only TextMessage extras are read. An extra that is not valid JSON leaves
						// keyValue null, and the message is skipped.
						if (messageContent instanceof TextMessage) {
							String value = ((TextMessage) messageContent).getExtra();

							try {
								keyValue = new JSONObject (value);
							} catch (Exception e) {

							}
						}
						if(keyValue!=null) {
							String workid = BaseUtil.jsonget_str(keyValue, "workid");
							// A missing or non-numeric workid stays 0 and is skipped, so 0 is
							// never a counted key.
							int workidint = 0;
							if (workid != null)
								try {
									workidint = Integer.parseInt(workid);
								} catch (NumberFormatException e) {
								}
							if (workidint != 0) {
								int category_int = BaseUtil.jsonget_int(keyValue, "category");
								// The category may arrive as a number or a string. When the int
								// read gives 0, the string form is used instead, so both 2 and "2"
								// count. Example: two messages with workid "15" and category 2
								// leave workMsgArray[15] = 2.
								String category;
								if (category_int != 0)
									category = String.valueOf(category_int);
								else
									category = BaseUtil.jsonget_str(keyValue, "category");
								if ("2".equals(category)) {
									int num = workMsgArray.get(workidint);
									num++;
									workMsgArray.put(workidint, num);
								}
							}
						}

					}
				}
				// Runs even for an empty list, so cleared counts reach the adapter; before the
				// adapter exists this does nothing.
				refresh_adapter();
			}

			public void onError(RongIMClient.ErrorCode error) {

			}
		};
		// Reads at most the latest 200 messages of the SYSTEM conversation "task_message", so
		// older messages are not counted; an error leaves the previous counts unchanged.
		RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, resultCallback);
	}

	private void refresh_adapter(){
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
}

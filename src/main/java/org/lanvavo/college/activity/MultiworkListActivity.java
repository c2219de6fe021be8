/*
 * Shows a list of task records (WorkList) that come either from the "worklist" intent extra or
 * from the local database by creation time. The poster can long-press a task to remind, finish or
 * delete it through numbered server requests. Each long-pressed item is kept in longclickwork, and
 * dialogs, server callbacks and the database task all read that field when they run. Local
 * broadcasts keep the list in sync, and a per-task count of system messages from RongIM is passed
 * to the adapter; that count callback is also what first builds the adapter.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MultiworkAdapter;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.TaskId;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class MultiworkListActivity extends BaseActivity implements View.OnClickListener{

	private TextView title;
	private ListView mListView;
	private ImageButton back;
	private Button right;
	private TextView emptyview;
	/**
	 * When true, the list is read from the database by work_creattime; otherwise getExras takes it
	 * from the "worklist" extra.
	 */
	private boolean load_db;
	private long work_creattime;
	private String myuid ;
	/**
	 * The displayed list. Some paths edit items in place, while others replace the whole reference
	 * (the send-success broadcast, or a non-empty database re-read).
	 */
	private ArrayList<WorkList> workinfos;
	private LocalBroadcastManager broadcastManager;
    /**
     * When true, backing out also starts FirstPageActivity if none is on the activity stack.
     */
    private boolean from_widget;
    private IntentFilter mFilter;
    private BroadcastReceiver mReceiver;
    /**
     * Maps task id to the number of category-2 system messages for it. getmsgnums rebuilds it from
     * scratch on each call, and the same instance is handed to the adapter.
     */
    private SparseIntArray workMsgArray = new SparseIntArray();
    /**
     * True only when the first item's post_uid equals the current user; the long-click listener
     * does nothing unless it is set.
     */
    private boolean mysend = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_chulilist);
		super.onCreate(savedInstanceState);
        // Everything below runs only when checkLoginStatus returns false. The receiver is
        // registered here and unregistered in onDestroy.
        if(!checkLoginStatus()) {
            // 注册广播接收器
            mFilter = new IntentFilter("org.lanvavo.college.work.change");
            mFilter.addAction("org.lanvavo.college.work.msg.change");
            mFilter.addAction("org.lanvavo.college.changedworks");
            mFilter.addAction("org.lanvavo.college.work.send.fail");
            mFilter.addAction("org.lanvavo.college.work.send.sucess");
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleEvent(intent);
                }
            };
            // The receiver is registered on the application context's manager, and onDestroy
            // unregisters it from the same instance.
            broadcastManager = LocalBroadcastManager.getInstance(mappContext);
            broadcastManager.registerReceiver(mReceiver, mFilter);
            // Cached user id. It stays unset when the login check fails, which is why the
            // long-click listener re-reads it when it is empty.
            myuid = getCurrentUser().getId();
            // load_db and work_creattime are assigned only in getExras, so this database read
            // happens only if that ran first with load_db true and a positive time.
            if (load_db && work_creattime > 0) {
                workinfos = WorkDBClient.get(mappContext, myuid).select_multi_sending(work_creattime, myuid);
            }
            if (workinfos != null && workinfos.size() > 0) {
                // Only the first item is checked to decide whether the current user posted this
                // list.
                String post_uid = workinfos.get(0).post_uid;
                if (post_uid.equals(myuid)) {
                    mysend = true;
                }
            }
            log_w("onCreate ---");
            boolean refresh = false;
            if (workinfos != null && workinfos.size() > 0) {
                WorkList workList = workinfos.get(0);
                // A first item with a negative id and a positive local_create_time is treated as
                // locally created, and its send state is looked up in the database.
                if (workList.id < 0 && workList.local_create_time > 0) {
                    // 数据库中记录为发送失败时，列表中的任务都标记为失败；否则按创建时间重新读取
                    String uid = getCurrentUser().getId();
                    WorkDBClient workDBClient = WorkDBClient.get(this, uid);
                    WorkList w = workDBClient.select_sending(workList.local_create_time, uid);
                    boolean isfail = false;
                    if (w != null && "fail".equals(w.sendsuccess)) {
                        isfail = true;
                    } else {
                        // When the stored state is not "fail", the list is re-read by that
                        // creation time and replaced only if the read returns items.
                        ArrayList<WorkList> mailiststime = workDBClient.select_bymul_time(String
                                .valueOf(workList.local_create_time), uid);
                        if (mailiststime != null && mailiststime.size() > 0) {
                            workinfos = mailiststime;
                        }
                    }
                    if (isfail) {
                        // On failure every item in the list is marked "fail", not just the first.
                        int len = workinfos.size();
                        for (int i = 0; i < len; i++) {
                            WorkList mail = workinfos.get(i);
                            mail.sendsuccess = "fail";
                            refresh = true;
                        }
                    }
                }
                if (refresh) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                }
                // The title uses workList, the first item taken before any database re-read, so it
                // reflects the original list even when workinfos was replaced.
                title.setText(getFirstLine(workList.content));
            }
            // The adapter is normally created through this call, because both callbacks end in
            // refresh_adapter, which falls back to filllistdate.
            getmsgnums();
        }

	}
	protected void onResume() {
		super.onResume();
	};
	protected void onStop() 
	{
		super.onStop();
	};
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	@Override
	protected void onDestroy() 
	{
		try {
			// Removes a pending auto-dismiss from success_dialog so it cannot run against a dialog
			// after the activity is gone.
			if(mHandler!=null && runnable2!=null){
				mHandler.removeCallbacks(runnable2);
			}
		} catch (Exception e) {
		}
		// Both are null when onCreate skipped registration, so the guard avoids unregistering a
		// receiver that was never registered.
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}

		super.onDestroy();
	}
	@Override
	protected boolean onKeyBack() 
	{
		// Returns the current list to the caller under "retWorkinfo"; the result must be set
		// before finish for the caller to receive it.
		mIntent.putExtra("retWorkinfo", workinfos);
		setResult(RESULT_OK, mIntent);
		finish();
		checkfinish();
		return true;
	}
	private void checkfinish() {
		if (from_widget) {
			// If no FirstPageActivity is found (null), one is started so that leaving a
			// widget-launched screen does not leave the app without it.
			ArrayList<Activity> activitys = ActivityStack.findActivity(FirstPageActivity.class);
			if (activitys == null) {
				Intent mainIntent = new Intent(mContext, FirstPageActivity.class);
				startActivity(mainIntent);
			}
		}
	}
	@Override
	protected boolean onKeyMenu() 
	{
		return false;
	}
	@Override
	protected void findView() 
	{
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		
	}
	
	
	@Override
	protected void getExras() 
	{
		// Both extras are read before load_db is tested, because onCreate uses them for the
		// database path.
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		load_db = mIntent.getBooleanExtra("load_db", false);
		if (!load_db) 
		{
			// Removes duplicate positive ids and keeps the first occurrence; items with id of zero
			// or less are always kept. For example, ids [5,7,5,-1,7] give duplicate indices [2,4],
			// and the list becomes [5,7,-1].
			workinfos = mIntent.getParcelableArrayListExtra("worklist");
			Set<Integer> set = new HashSet<Integer>();
			List<Integer> mlist = new ArrayList<Integer>();
			if(workinfos != null && workinfos.size() > 1)
			{
				int index = 0 ;
				for(WorkList m : workinfos)
				{
					if(m.id > 0)
					{
						if (set.contains(m.id)) 
						{
							mlist.add(index);
						}
						else
						{
							set.add(m.id);
						}
					}
					index++;
				}
			}
			if(mlist.size() > 0)
			{
				// Removing from the highest index down keeps the lower stored indices valid;
				// removing index 2 first would shift the item at 4 to 3.
				for(int i = (mlist.size() - 1); i >= 0; i--)
				{
					// Unboxing to int selects List.remove(int index) rather than remove(Object),
					// so positions are removed, not matching values.
					int workindex = mlist.get(i);
					workinfos.remove(workindex);
				}
			
			}
		}
		from_widget = mIntent.getBooleanExtra("from_widget", false);
	}

	@Override
	protected void setListener() 
	{
		emptyview.setText(R.string.no_xg_work);
		back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				onKeyBack();
			}
		});
		// The right title button is always hidden on this screen.
		right.setVisibility(View.GONE);

	}
	/**
	 * Reads the pressed item from the view's tag, falling back to the R.id.TAG keyed tag, and acts
	 * only on positive ids. The doer gets the finish/delete menu, with finish offered only when
	 * task_status is "1". Anyone else gets the remind/delete menu, with remind offered only when
	 * task_status is "2". Returning true consumes the long click even when nothing opens.
	 */
	View.OnLongClickListener longlistener =new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			if(mysend)
			{
			longclickwork = (WorkList) v.getTag();
			if(longclickwork==null){
				longclickwork = (WorkList) v.getTag(R.id.TAG);
			}
			if(longclickwork != null && longclickwork.id > 0)
			{
			if(isNull(myuid))
			{
				myuid = getCurrentUser().getId();
			}
			if(myuid.equals(longclickwork.do_uid))
			{
			boolean canfinish =   longclickwork.task_status.equals("1") ? true : false ;
			listdialog_me(canfinish);
			
			}
			else
			{
			    if("2".equals(longclickwork.task_status))
			    {
			    	listdialog(true);
			    }
			    else
			    {
			    	listdialog(false);
			    }
			}
			}
			}
			return true;
		}
	} ;
	/**
	 * Target of every dialog action, server callback and UpdateWorkListTask; each reads it when it
	 * runs, so a later long-press changes which task they act on.
	 */
	private WorkList longclickwork;
	
	/**
	 * Handles the two items of listdialog: item1 sends a reminder request (195), and item2 opens
	 * the delete confirmation.
	 */
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.item1:
			confirmtx(String.valueOf(longclickwork.id));
			dlg.dismiss();
			break;
		case R.id.item2:
			dlg.dismiss();
			deletedialog();
			break;
		}
		
	}
	/**
	 * The first call builds the adapter with note names, the long-click listener and the
	 * message-count array; later calls only notify it of data changes.
	 */
	private void filllistdate() 
	{
		if (mAdapter == null) 
		{
			String myuid = getCurrentUser().getId();
			ArrayList<NoteName> names = getApplicationContext().getnote_names();
			mAdapter = new MultiworkAdapter(mContext, workinfos, myuid);
			mAdapter.setnote_names(names);
			mAdapter.setLongClickListener(longlistener);
			mAdapter.setmsgnumarray(workMsgArray);
			mListView.setAdapter(mAdapter);
		}
		else 
		{
			mAdapter.notifyDataSetChanged();
		}
		
	}

	private MultiworkAdapter mAdapter;
	/**
	 * Shows a progress dialog for these request ids; 131, 136, 154 and 195 are the ones built in
	 * this class.
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request) 
	{
		switch (request.getId())
		{
		case 131:
		case 136:
		case 146:
		case 154:
		case 162:
		case 195:
				showProgressDialog("请稍后");
			break;

		default:
			break;
		}
	}
	
	/**
	 * Uses the same id set as callBeforeDataBack, so each progress dialog shown there is cancelled
	 * here.
	 */
	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId())
		{
		case 131:
		case 136:
		case 146:
		case 154:
		case 162:
		case 195:
				cancelProgressDialog();
			break;
		
		default:
			break;
		}
	}
	/**
	 * On server failure for these ids, the server's message is shown as a long toast and the list
	 * is left unchanged.
	 */
	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) 
	{
		
		switch(request.getId())
		{
		case 131:
		case 136:
		case 154:
		case 146:
		case 162:
		case 195:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		switch (request.getId()) 
	    {
		case 131:
		{
			final String time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			// Setting is_ignore to "1" makes sortnocc drop this task from the list before the
			// adapter is refreshed.
			longclickwork.is_ignore = "1";
			sortnocc();
			filllistdate();
			// This activity is itself registered for this broadcast's action, so handleEvent also
			// receives it; for an ignored task the id is no longer in the list and nothing further
			// happens.
			send_change_brodcast(longclickwork);
			// Persists the updated longclickwork to the database off the main thread.
			new UpdateWorkListTask().execute();
		}
		break;
		case 195:
		{
			success_dialog("提醒发送成功");
		}
		break;
		case 136:
		{
		   String time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
		   // The application-level hook runs before the local fields change; task_status "9" is
		   // what send_change_brodcast turns into the finish extra.
		   getApplicationContext().finish_work_after(String.valueOf(longclickwork.id ));
		   longclickwork.finish_time = time ;
		   longclickwork.task_status = "9";
		   filllistdate();
		   send_change_brodcast(longclickwork);
		}
		break;
		case 154:
		{
			String time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			this.longclickwork.deal_time  = time;
			// The item stays in the list here; the broadcast carries delete=true, and this
			// activity's own handleEvent removes it when it receives that broadcast.
			longclickwork.is_delete = "1";
			filllistdate();
			send_change_brodcast(longclickwork);
			getApplicationContext().removetaskafter(String.valueOf(longclickwork.id ));
		}
		break;
	}
	}
	
	private void donotguan_work(String todoid) 
	{
	String url = addSysWebService("system_service.php?action=save_notice_setting");
	HashMap<String, String> params = new HashMap<String, String>();
	params.put("token", getToken());
	params.put("task_id", todoid);
	params.put("is_ignore", "1");
	// Wraps the response in an MResult of BaseResult; success and failure then arrive through the
	// callbacks keyed by 131.
	HttpRequest request = new HttpRequest(131, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				MResult<BaseResult> result = new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}

				};

				return result;
			}
		};
	getDataFromServer(request);
	}
	/**
	 * Does nothing without a current user, so no request, progress dialog or callback follows.
	 */
	private void deletework(String todoid) {
		if(getCurrentUser()!=null){
			String url = addSysWebService("system_service.php?action=remove_task");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", todoid);
			HttpRequest request = new HttpRequest(154, url, params) {
				@Override
				public Object parse(JSONObject jsonObject) throws RequestException {
					MResult<BaseResult> result = new MResult<BaseResult>(jsonObject) {
						@Override
						public BaseResult parse(JSONObject json) throws RequestException {
							return new BaseResult(json);
						}

					};

					return result;
				}
			};
			getDataFromServer(request);
		}
	}

	
	/**
	 * Sends a task reminder request (195) with entry "1"; on success a self-dismissing dialog is
	 * shown.
	 */
	public void confirmtx(String task_id){
		if(getCurrentUser()!=null){
			String url = addSysWebService("system_service.php?action=do_task_remind");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", task_id);
			params.put("entry", "1");
			HttpRequest request = new HttpRequest(195, url, params) {
				@Override
				public Object parse(JSONObject jsonObject) throws RequestException {
					MResult<BaseResult> result = new MResult<BaseResult>(jsonObject) {
						@Override
						public BaseResult parse(JSONObject json) throws RequestException {
							return new BaseResult(json);
						}

					};

					return result;
				}
			};
			getDataFromServer(request);
		}
	}
	/**
	 * Unlike the other requests, the response body here is parsed into a TaskId.
	 */
	private void finish_work(String todoid) {
		String url = addSysWebService("system_service.php?action=finish_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", todoid);
		HttpRequest request = new HttpRequest(136, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				MResult<TaskId> result = new MResult<TaskId>(jsonObject) {
					@Override
					public TaskId parse(JSONObject json) throws RequestException {
						return new TaskId(json);
					}

				};

				return result;
			}
		};
		getDataFromServer(request);
	}
	
	
	/**
	 * A single field shared by every dialog in this class; each new dialog overwrites it, so
	 * dismiss calls and runnable2 act on the most recent one.
	 */
	private AlertDialog dlg ;
	/**
	 * Finish action of listdialog_me; it reads longclickwork's id at click time.
	 */
	private View.OnClickListener diaglistclicklistener_finish = new View.OnClickListener() {
		@Override
		public void onClick(View v) 
		{
			finish_work(String.valueOf(longclickwork.id ));
			dlg.dismiss();
		}
	};
	private View.OnClickListener diaglistclicklistener_delete = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		dlg.dismiss();
			deletedialog();
		}
	};
	/**
	 * Its items route to this activity's onClick; when canwrite is false, the remind item and its
	 * divider are hidden, leaving only delete.
	 */
	private void listdialog(boolean canwrite) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
			Window win = dlg.getWindow();
			win.setWindowAnimations(R.style.dialog_style); 
			win.setContentView(R.layout.dialog_list);
			TextView item2 = (TextView) win.findViewById(R.id.item2);
			TextView item1 = (TextView) win.findViewById(R.id.item1);
			ImageView item2_devide = (ImageView) win.findViewById(R.id.item2_devide);
			TextView title = (TextView) win.findViewById(R.id.title);
			item2.setOnClickListener(this);
			item1.setOnClickListener(this);
			
			item1.setText("提醒接受");
			item2.setText("删除");
			title.setText("任务");
			if(!canwrite){
				item1.setVisibility(View.GONE);
				item2_devide.setVisibility(View.GONE);
			}else{
				item1.setVisibility(View.VISIBLE);
				item2_devide.setVisibility(View.VISIBLE);
			}
	}
	/**
	 * Uses the same layout as listdialog but its own listeners, so onClick is not involved; the
	 * finish item and divider are hidden when finishing is not allowed.
	 */
	protected void listdialog_me(boolean canfiniish) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
			win.setWindowAnimations(R.style.dialog_style);
			win.setContentView(R.layout.dialog_list);
			TextView title = (TextView) win.findViewById(R.id.title);
			TextView item1 = (TextView) win.findViewById(R.id.item1);
			TextView item2 = (TextView) win.findViewById(R.id.item2);
			ImageView item2_devide = (ImageView) win.findViewById(R.id.item2_devide);
			if (canfiniish) {
			item1.setText(R.string.chuli_finish);
			}else {
			item1.setVisibility(View.GONE);
			item2_devide.setVisibility(View.GONE);
			}
			item2.setText("删除");
			title.setText("任务");
			item1.setOnClickListener(diaglistclicklistener_finish);
			item2.setOnClickListener(diaglistclicklistener_delete);
			
	}
	/**
	 * The confirm button dismisses first, then sends the delete request (154) for longclickwork's
	 * current id.
	 */
	private void deletedialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
			win.setWindowAnimations(R.style.dialog_style);
			win.setContentView(R.layout.dialog_my4);

			TextView msg = (TextView) win.findViewById(R.id.msg);
			msg.setText("确定删除任务 ？");
			TextView cancel = (TextView) win.findViewById(R.id.cancel);
			cancel.setText("取消");
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});

			TextView ok = (TextView) win.findViewById(R.id.ok);
			ok.setText("确定");
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					deletework(String.valueOf(longclickwork.id ) );
				}
			});

	}
	/**
	 * Created only in success_dialog, so onDestroy checks for null before removing callbacks.
	 */
	private Handler mHandler;
	private Runnable runnable2 = new Runnable()
	{

		@Override
		public void run() {
			if(dlg!=null){
				dlg.dismiss();
			}

		}
	};
	/**
	 * Removes every item whose is_ignore passes the isNull check and is not "0", working through
	 * the indices from the end. For example, values [null,"0","1","2"] remove indices 3 and then
	 * 2, leaving two items.
	 */
	private void sortnocc() 
{
	if(workinfos.size() > 0)
	{
	ArrayList<Integer> mlist = new ArrayList<Integer>();
	int mark = 0;
	for (WorkList work : workinfos)
	{
		String is_ignore = work.is_ignore;
		if(!isNull(is_ignore))
		{
			if(!"0".equals(is_ignore))
			{
				mlist.add(mark);
			}
		}
		mark++;
	}
	if(mlist.size() >0)
	{
		for(int i = (mlist.size() - 1); i >= 0; i--)
		{
			int workindex = mlist.get(i);
			workinfos.remove(workindex);
		}
	
	}
	}
}

	/**
	 * The delete and finish extras are added only when true; receivers read them with a false
	 * default, so leaving them out means false.
	 */
	private void send_change_brodcast(WorkList work) 
{
		Intent m =new Intent();
		m.setAction("org.lanvavo.college.work.change");
		m.putExtra("changedwork_id", String.valueOf(work.id));
		m.putExtra("ignore", work.is_ignore);
		if("1".equals(work.is_delete))
		{
		  m.putExtra("delete", true);
		}
		if("9".equals(work.task_status))
		{
		  m.putExtra("finish", true);
		}
		// broadcastManager is still null when onCreate skipped its setup, so it is fetched here
		// before sending.
		if (broadcastManager==null) {
			broadcastManager = LocalBroadcastManager.getInstance(this);
		}
		broadcastManager.sendBroadcast(m);
}

	/**
	 * Dispatches on the broadcast action. Each branch either edits matching items in place,
	 * replaces items, or replaces the whole list, and then refreshes the adapter.
	 */
	private void handleEvent(Intent m) 
{
	String action = m.getAction();
	if ("org.lanvavo.college.work.change".equals(action)) 
	{
		// When a whole WorkList is sent, it is only matched by id to trigger a refresh; the list
		// item itself is not replaced.
		WorkList changedwork = m.getParcelableExtra("changedwork");
		String changedwork_id = m.getStringExtra("changedwork_id");
		String deal_time = m.getStringExtra("deal_time");
		String start_time = m.getStringExtra("start_time");
		boolean isfinish = m.getBooleanExtra("finish", false);
		boolean isdelete = m.getBooleanExtra("delete", false);
		if (changedwork != null) 
		{
		int index = 0;
		int sindex = workinfos.size();
		for (WorkList work : workinfos) 
		{
			if (work.id == changedwork.id)
		    break;
			index++;
		}
		if (index < sindex) 
		{
		   mAdapter.notifyDataSetChanged();
		}
		} 
		else if (!isNull(changedwork_id)) 
		{
			// The id arrives as a string and is compared as an int; a loop with no match leaves
			// index equal to size, so nothing changes.
			int mId = Integer.parseInt(changedwork_id);
			int index = 0;
			int size = workinfos.size();
			for (WorkList work : workinfos)
			{
				if (work.id == mId)
					break;
			    index++;
			}
			if (index < size) 
			{
				WorkList work = workinfos.get(index);
				if (deal_time != null)
				{
					work.deal_time = deal_time;
				}
				if (isfinish) 
				{
					work.task_status = "9";
				}
				if (isdelete) 
				{
					// Removal comes after the field updates, so a task flagged both finished and
					// deleted simply disappears.
					workinfos.remove(index);
				}
				mAdapter.notifyDataSetChanged();

			}
		}
	}
	else if ("org.lanvavo.college.work.msg.change".equals(action))
        getmsgnums();
    else if ("org.lanvavo.college.changedworks".equals(action))
    {
    	// Each broadcast item replaces the first list item with the same id, and one refresh
    	// covers all replacements.
    	boolean refresh = false;
    	ArrayList<WorkList> mlist = m.getParcelableArrayListExtra("changedworks");
        if(mlist != null && mlist.size() > 0)
        {
        for(WorkList work : mlist)
        {
           boolean is_show = change_myworklist(work);
           if(is_show)
           {
           refresh = true;
           }
        }
        }
        if(refresh)
        {
        	mAdapter.notifyDataSetChanged();
        }
    }
    else if ("org.lanvavo.college.work.send.sucess".equals(action)) {
        // Matching is by the first item's local_create_time. Matched items are flagged "success",
        // but the list is then replaced by the broadcast's list, so the flag mainly decides
        // whether the replacement happens.
        ArrayList<WorkList> mailiststime = m.getParcelableArrayListExtra("changedworks");
        if (mailiststime != null && mailiststime.size() > 0) {
            long local_create_time = mailiststime.get(0).local_create_time;
            if (local_create_time > 0) {
                if (workinfos != null && workinfos.size() > 0) {
                    boolean refresh = false;
                    for (WorkList mail : workinfos) {
                        if (mail.local_create_time == local_create_time) {
                            mail.sendsuccess = "success";
                            refresh = true;

                        }
                    }
                    if (refresh) {
                        workinfos = mailiststime;

                        // Builds the adapter the same way filllistdate does when none exists yet;
                        // otherwise hands it the new list reference before notifying.
                        if (mAdapter == null) {
                            String myuid = getCurrentUser().getId();
                            ArrayList<NoteName> names = getApplicationContext().getnote_names();
                            mAdapter = new MultiworkAdapter(mContext, workinfos, myuid);
                            mAdapter.setnote_names(names);
                            mAdapter.setLongClickListener(longlistener);
                            mAdapter.setmsgnumarray(workMsgArray);
                            mListView.setAdapter(mAdapter);
                        } else {
                            mAdapter.setWorkinfos(workinfos);
                            mAdapter.notifyDataSetChanged();

                        }
                    }

                }
            }
        }
       
    } else if ("org.lanvavo.college.work.send.fail".equals(action)) {
        // A time of 0, meaning absent, is ignored; otherwise every item created at that local time
        // is marked "fail".
        long local_create_time = m.getLongExtra("local_create_time", 0);
        log_w("local_create_time =" + local_create_time);
        if (local_create_time > 0) {
            if (workinfos != null && workinfos.size() > 0) {
                boolean refresh = false;
                for (WorkList mail : workinfos) {

                    if (mail.local_create_time == local_create_time) {

                        mail.sendsuccess = "fail";
                        refresh = true;

                    }
                }
                if (refresh) {
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
        }

    }

}

	/**
	 * Replaces the first item whose id matches and returns true; returns false when the list is
	 * empty or has no match.
	 */
	private boolean change_myworklist(WorkList mailupdated) 
{
	
	boolean is_show = false;
	if(workinfos != null && workinfos.size() > 0)
	{
	boolean finder = false;
	int index = 0;
	for (WorkList m : workinfos) 
	    {
		if (m.id==mailupdated.id) 
		{
			finder = true;
			break;
		}
		index++;
	    }
	  int size =workinfos.size();
	  if(finder&&index<size)
	  {
		workinfos.set(index,mailupdated);
		is_show = true;
	  }
	}
  return is_show;
}
		/**
		 * Requests up to 200 of the latest SYSTEM-type messages for the "task_message" target and
		 * recounts category-2 messages per task id.
		 */
		private void getmsgnums() {
			RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>()
			{
				@Override
				public void onSuccess(List<Message> messages) {
					// Clearing first makes each callback a full recount rather than adding to
					// earlier totals.
					workMsgArray.clear();
					if(messages != null && messages.size() > 0)
					{
					for(Message message : messages)
					{
					    MessageContent content = message.getContent();
					    JSONObject extrajson = null;
					    if(content instanceof TextMessage)
					    {
					        TextMessage textMessage = (TextMessage) content;
					        String extra = textMessage.getExtra();
					        // Extras that are not valid JSON are skipped silently, and the message
					        // is not counted.
					        try {
						extrajson = new JSONObject(extra);
					        } catch (Exception e) {
						}
					    }
					    // 统计每个任务 category 为 2 的系统消息数
					    if(extrajson != null)
					    {
					    	String workid = BaseUtil.jsonget_str(extrajson, "workid");
							int wid = 0;
							// A missing, unparsable or zero workid leaves wid at 0, and such
							// messages are not counted.
							if(workid != null)
							{
								try {
									wid = Integer.parseInt(workid);
								} catch (NumberFormatException e) {
								}
							}
							if(wid != 0)
							{
									// When the integer read gives 0, the field is read again as a
									// string, so a category of 2 counts in either form. For
									// example, three such messages with workid "15" leave
									// workMsgArray.get(15) at 3, since SparseIntArray.get gives 0
									// for a new key.
									int category = BaseUtil.jsonget_int(extrajson, "category");
									if (category != 0) {
										String category_str = String.valueOf(category);
										if ("2".equals(category_str)) {
											int nums = workMsgArray.get(wid);
											nums++;
											workMsgArray.put(wid, nums);
										}

									} else {
										String category_str = BaseUtil.jsonget_str(extrajson, "category");
										if ("2".equals(category_str)) {
											int nums = workMsgArray.get(wid);
											nums++;
											workMsgArray.put(wid, nums);
										}
									}
							}
					    }
					}	
					}
					// Called on both success and error, so the list is shown even when the message
					// query fails.
					refresh_adapter();
				}

				@Override
				public void onError(RongIMClient.ErrorCode e) {
					refresh_adapter();
				}
			};
			RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM,"task_message", 200, callback);
		}
	   /**
	    * Notifies an existing adapter; otherwise filllistdate builds it.
	    */
	   private void refresh_adapter() {
	   if (mAdapter != null)
	    {
		mAdapter.notifyDataSetChanged();
	    } 
	   else 
	    {
		filllistdate();
	    }
	}
	/**
	 * Writes longclickwork to the database in the background, using the value of that field when
	 * the task runs rather than when it was started.
	 */
	private class UpdateWorkListTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			String uid = getCurrentUser().getId();
			WorkDBClient.get(mappContext, uid).update(longclickwork, uid);

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			
		}
		
	}
	/**
	 * The dialog cannot be dismissed by touching outside; runnable2 dismisses it after 2000 ms,
	 * and onDestroy cancels that if the activity is destroyed first.
	 */
	protected void success_dialog(String content) {
		dlg = new AlertDialog.Builder(this,R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
			Window win = dlg.getWindow();
			win.setWindowAnimations(R.style.dialog_style); // 添加动画
			win.setContentView(R.layout.dialog_delete_success);
			TextView title = (TextView) win.findViewById(R.id.title);
			title.setText(content);
			mHandler = new Handler();
			mHandler.postDelayed(runnable2, 2000);

	}
}

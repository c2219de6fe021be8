/*
 * Shows the current user's removed tasks from the local WorkDBClient store and lets a long press
 * restore one through the server. A background AsyncTask loads and sorts the list, broadcasts a
 * message-clear action, then fills the ListView on the UI thread. Restoring goes through the
 * dialog's single item and request 147; on success the task is updated in memory, dropped from the
 * list and broadcast locally as changed. Results from a child screen under request code
 * ITEM_RESULT remove a deleted task by id. The longclickwork field links the long press, the
 * dialog click and the server callback.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.RemovedWorkListAdapter;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

//已取消列表
public class RemovedListActivity extends BaseActivity implements OnClickListener{
	private ListView mListView;
	private TextView title,emptyview;
	private ImageButton back;
	private ProgressBar progressbar;
	private Button right;
	
	/**
	 * Assigned by the background task, afterwards changed only on the UI thread; null or empty
	 * shows the empty view.
	 */
	private ArrayList<WorkList> workinfos;
	private RemovedWorkListAdapter mAdapter;
	/**
	 * Request code matched in onActivityResult; results under any other code are ignored.
	 */
	final int ITEM_RESULT = 3;
	
	private AlertDialog dlg;
	
	/**
	 * Task last long-pressed; it is read again when the restore item is clicked and when the
	 * server answers, so a second long press before the answer replaces it.
	 */
	private WorkList longclickwork;
	private LocalBroadcastManager broadcastManager;
	
	//长按弹出还原菜单
	View.OnLongClickListener longlistener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Rows are expected to carry their WorkList as the view tag.
			longclickwork = (WorkList) v.getTag();
			listdialog();
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_removedlist);
		super.onCreate(savedInstanceState);
		
		// Loading runs once per creation; onResume does not reload, so later changes reach the
		// list only through onActivityResult or the restore callback.
		new RemovedWorkListTask().execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dlg = null;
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
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
		title=(TextView)findViewById(R.id.text_title);
		
		mListView = (ListView) findViewById(R.id.listview);
		emptyview = (TextView) findViewById(R.id.emptyview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		title.setText(R.string.removedplace);
		emptyview.setText(R.string.noremovedworks);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		

		right.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.item1:
			// The task id goes out as a string, and the dialog closes at once, before the server
			// answers.
			undo_task_guan(String.valueOf(longclickwork.id));
			dlg.dismiss();
			break;
		}
	}
	
	private void undo_task_guan(final String workid){
		HashMap<String, String> params=new HashMap<String, String>();
		// Sends the session token and the task id; the reply is parsed only as a plain BaseResult.
		params.put("token",getToken());
		params.put("task_id", workid);
		HttpRequest req=new HttpRequest(147,addSysWebService("system_service.php?action=undo_task_follow"),params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json){
					@Override
					public BaseResult parse(JSONObject jsonObject) throws RequestException {
						return new BaseResult(jsonObject);
					}					
				};
			}
		};
		getDataFromServer(req);
	}
	
	
	//填充列表数据
	private void filllistdate() {
		// Empty data shows the placeholder text and hides both the list and the spinner; this
		// branch is also reached when the last task is restored or removed.
		if (workinfos == null || workinfos.size() == 0) {
			emptyview.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
		}
		else {
			View empytview= LayoutInflater.from(this).inflate(R.layout.listitem_dowork_empty2, null);
			
			// Header and adapter are set up on the first non-empty fill only; later calls just
			// swap the data, so the header is never added twice.
			if (mAdapter == null) {
				mListView.addHeaderView(empytview);
				mAdapter = new RemovedWorkListAdapter(mContext, workinfos,null);
				mListView.setAdapter(mAdapter);
			} 
			else {
				mAdapter.setListData(workinfos);
				mAdapter.notifyDataSetChanged();
			}
			
			progressbar.setVisibility(View.GONE);
		}
	}
	
	//删除消息通知
	private void clearrmmsgs() {
		// Broadcasts the clear action only when there are removed tasks; it runs on the background
		// thread right after loading.
		if (workinfos == null || workinfos.size() == 0) {
		}
		else {
			send_clear_msg_brodcast();
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	//数据获取
	private class RemovedWorkListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			String userid = getLoginUser().getId();
			WorkDBClient dbclient = WorkDBClient.get(mappContext,userid);
			
			// The result replaces the field directly, so filllistdate in onPostExecute sees the
			// freshly loaded list.
			workinfos = dbclient.getremovedlist(userid);
			
			if (workinfos != null && workinfos.size() > 0) {
				Collections.sort(workinfos, comparator);
			}
			
			clearrmmsgs();
			return null;
		}
		
		private Comparator<WorkList> comparator = new Comparator<WorkList>() {
			@Override
			public int compare(WorkList object1, WorkList object2) {
				//类型5按创建时间, 其他按开始时间, 倒序排列
				String time1 = "5".equals(object1.category) ? object1.create_time : object1.start_time;
				String time2 = "5".equals(object2.category) ? object2.create_time : object2.start_time;
				// Compares the chosen strings lexically with the second one first: object1 at
				// 10:30 against object2 at 09:00 gives a negative compareTo, so the result is -1
				// and object1 sorts ahead. Neither chosen time may be null.
				return time2.compareTo(time1) > 0 ? 1 : (time2.compareTo(time1) == 0 ? 0 : -1);
			}
		};

		@Override
		protected void onPostExecute(Void result) {
			filllistdate();
		}
	};
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 147:
			showProgressDialog("请稍后");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 147:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 147:
			String currenttime = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			
			// Before removal the task is marked with deal_time 0 and is_read holding the current
			// time text, and this updated object is what the change broadcast carries.
			longclickwork.deal_time = "0";
			longclickwork.is_read = currenttime;
			workinfos.remove(longclickwork);
			
			filllistdate();
			
			// Sent after the list refresh and still refers to the task object that has just left
			// the list.
			send_change_brodcast(longclickwork);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 147:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
		}
	}
	
	//--------------------------------------------------------------------------------------------------
	
	/*
	 * 发送操作广播
	 */
	private void send_change_brodcast(WorkList work) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.work.change");
		intent.putExtra("changedwork", work);
		
		// The local manager is created on first use; receivers registered with
		// LocalBroadcastManager get this change, unlike the clear action, which goes through the
		// global sendBroadcast.
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(this);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	/*
	 * 发送删除广播
	 */
	private void send_clear_msg_brodcast() {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.rmwork.msg.clear");
		sendBroadcast(intent);
	}
	
	
	/*
	 * 长按事件
	 */
	protected void listdialog() {
		// A new dialog is built on each long press and kept in dlg so onClick can dismiss it.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);  //添加动画
		window.setContentView(R.layout.dialog_list);
		
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		
		// Only item1, the restore entry, stays visible; item2 and its divider are hidden, and
		// onClick handles item1 alone.
		item2.setVisibility(View.GONE);
		item2_devide.setVisibility(View.GONE);
		item1.setText(R.string.huanyuan);
	}
	
  @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
     if (resultCode == RESULT_OK) {
         switch (requestCode) {
         case ITEM_RESULT:
         		String workid = data.getStringExtra("workid");
         		// workid must be a numeric string, as Integer.parseInt throws otherwise.
         		int id = Integer.parseInt(workid);
         		
         		boolean issend = data.getBooleanExtra("delete", false);
         		if (issend) {//删除, 从列表中删除
         			// itemat counts the rows passed before the match, so a hit on the third task
         			// gives index 2; no match leaves the list untouched.
         			boolean isexist = false;
         			int itemat = 0;
					for (WorkList w :workinfos) {
						if (w.id == id) {
							isexist = true;
							break;
						}
						itemat++;
					}
					//删除点击的事件
					if (isexist) {
						workinfos.remove(itemat);
						mAdapter.setListData(workinfos);
						mAdapter.notifyDataSetChanged();
					}
         		}
             break;
         default:
             break;
         }
         super.onActivityResult(requestCode, resultCode, data);
     }
  }
}

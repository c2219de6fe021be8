package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CcWorkListAdapter;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.Approve;
import org.lanvavo.college.entity.DealApprove;
import org.lanvavo.college.entity.FiledApprove;
import org.lanvavo.college.entity.FiledReport;
import org.lanvavo.college.entity.FiledTask;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.Report;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.RefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 关注工作列表
 */
public class GuanListActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private Button right;
	private ImageButton back;
	private ListView mListView;
	private TextView emptyview;
	private RefreshLoadmoreLayout layout;
	private boolean todayguan;
	private ArrayList<WorkList> workinfos = new ArrayList<WorkList>();
	private ArrayList<WorkList> today_list;
	private String nowdatastr, todaystr;
	private Calendar nowcalendar;
	private CcWorkListAdapter mAdapter;
	private AlertDialog dlg;
	public static final String TASK_FILED = "task_filed";
	public static final String REPORT_FILED = "report_filed";
	public static final String APPROVE_FILED = "approve_filed";
	public static final String SET_TOP = "set_top";
	public static final String CANCEL_TOP = "cancel_top";
	public static final String REPORT_READ = "report_read";
	public static final String REPORT_DELETE = "report_delete";
	public static final String TASK_DELETE = "task_delete";
	public static final String APPROVE_DELETE = "approve_delete";
	public static final String REPORT_READALL = "report_readall";
	public static final String TASK_IGNORE = "task_ignore";
	public static final String TASK_FILED_MULTI = "task_filed_multi";
	public static final String TASK_IGNORE_MULTI = "task_ignore_multi";
	public static final String TASK_REMIND = "task_remind";
	public static final String TASK_FINISH = "task_finish";
	public static final String TASK_AGREE = "task_agree";
	public static final String TASK_REJECT = "task_reject";
	public static final String APPROVE_AGREE = "approve_agree";
	public static final String APPROVE_REJECT = "approve_reject";
	public static final String APPROVE_CANCEL = "approve_cancel";
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private SparseIntArray workMsgArray = new SparseIntArray();
	private SparseIntArray workMsgTimeArray = new SparseIntArray();//存放 广播形式 毫秒/1024 时间
	private LongSparseArray<Integer> approveMsgArray = new LongSparseArray<Integer>();
	private SparseIntArray reportMsgArray = new SparseIntArray();
	private SparseIntArray reportMsgTimeArray = new SparseIntArray();//存放 广播形式 毫秒/1024 时间
	private WorkList longclickwork;
	private WorkDBClient mworklistClient;
	private ArrayList<WorkList> longmultiworks;

	private boolean firstresume =true;
	private ArrayList<WorkList> sendding_list;
	Handler mHandler;
	final int ITEM_RESULT = 3;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, presumably because the base class looks up
		// views in findView during its own onCreate.
		setContentView(R.layout.activity_guanlist);
		super.onCreate(savedInstanceState);
		mFilter = new IntentFilter("org.lanvavo.college.work.change");
		mFilter.addAction("org.lanvavo.college.changedworks");
		mFilter.addAction("org.lanvavo.college.newtasks");//异步改变了 任务/多人任务 增加了
		mFilter.addAction("org.lanvavo.college.approve.deal");//异步处理了审批
		mFilter.addAction("org.lanvavo.college.approve.delete");//异步删除了审批
		mFilter.addAction("org.lanvavo.college.changedapproves");//异步改变了 审批多个
		mFilter.addAction("org.lanvavo.college.work.msg.change");//异步改变了 未读数目
		mFilter.addAction("org.lanvavo.college.work.msg.read");//工作/审批消息已读
		mFilter.addAction("org.lanvavo.college.report.change");
		mFilter.addAction("org.lanvavo.college.report.delete");//异步删除了汇报
		mFilter.addAction("org.lanvavo.college.report.cs.read");//已读了抄送
		mFilter.addAction("org.lanvavo.college.guanlist.fresh");//fragment 刷新
		mFilter.addAction("org.lanvavo.college.todaylist.fresh");//刷新
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		// The receiver is unregistered in onDestroy. Registration here covers the whole lifetime
		// of the activity.
		broadcastManager.registerReceiver(mReceiver, mFilter);
		nowcalendar = Calendar.getInstance();
		// todaystr keeps the first 10 characters of the formatted date, which is the day part, and
		// then appends midnight.
		nowdatastr = BaseUtil.TransData3(nowcalendar);
		todaystr = nowdatastr.substring(0, 10);
		todaystr = todaystr + " 00:00:00";
		// The shared list is taken once and then cleared in the application, so it is not reused
		// by a later screen. The loop below assumes it is not null.
		today_list = getApplicationContext().getCcworklist();
		getApplicationContext().setCcworklist(null);// 既然取到了 就立即置空
		getmsgnums();
		
		// Items with negative ids are the ones not yet sent. They are collected here apart from
		// the rest.
		for (WorkList work : today_list) {
			if (work.id < 0) {
				if (sendding_list ==null) {
					sendding_list = new ArrayList<WorkList>();
				}
				sendding_list.add(work);
			}
		}
		
		// The first onResume skips the unread fetch because onCreate already started one.
		firstresume = true;
	}

	private void handleEvent(Intent intent) {
		boolean changed = false;
		String action = intent.getAction();
		if ("org.lanvavo.college.work.change".equals(action)) {
			// ---------工作改变了
			WorkList changedwork = (WorkList) intent
					.getParcelableExtra("changedwork");
			String changedworkid = intent.getStringExtra("changedwork_id");
			String dealtime = intent.getStringExtra("deal_time");
			boolean delete = intent.getBooleanExtra("finish", false);
			boolean isdelete = intent.getBooleanExtra("delete", false);
			String is_ignore = intent.getStringExtra("ignore");
			String workcontent = intent.getStringExtra("workcontent");
			if (changedwork != null) {// 一个 工作任务 整个替换
				int workid = changedwork.id;
				int temp = 0;
				// The loop finds the index of the matching id. temp equals the size when there is
				// no match, and then nothing is replaced.
				for (WorkList info : workinfos) {
					if (info.id == workid) {
						break;
					}
					temp++;
				}
				if (temp < workinfos.size()) {
					workinfos.set(temp, changedwork);
					mAdapter.setListData(workinfos);
					mAdapter.notifyDataSetChanged();
				}
			} else if (!isNull(changedworkid)) {// 一个 工作任务 只通知了id 按附带的字段更新
				int workid = Integer.parseInt(changedworkid);
				int temp = 0;
				for (WorkList info : workinfos) {
					if (info.id == workid) {
						break;
					}
					temp++;
				}
				if (temp < workinfos.size()) {
					WorkList info = workinfos.get(temp);
					if (dealtime != null) {
						info.deal_time = dealtime;
					}
					// The "finish" extra sets status "9" on the entry, but that alone does not
					// remove it from the list.
					if (delete) {
						info.task_status = "9";
					}
					// Both the delete branch and the ignore branch below can remove the same
					// index. After the first removal, temp may point at the following item.
					if (isdelete) {
						info.is_delete = "1";
						//要从列表中去掉
						workinfos.remove(temp);
					}
					// Only a non-"0" ignore value removes the item. "0" just stores the flag.
					if (!isNull(is_ignore)) {
						info.is_ignore = is_ignore;
						if (!"0".equals(is_ignore)) {// 要从列表中去掉
							workinfos.remove(temp);
						}
					}
					if (!isNull(workcontent)) {
						info.content = workcontent;
					}
					mAdapter.setListData(workinfos);
					mAdapter.notifyDataSetChanged();
				}
			}
		} else if ("org.lanvavo.college.changedworks"
				.equals(action)) {
			ArrayList<WorkList> works = intent
					.getParcelableArrayListExtra("changedworks");
			if (works != null && works.size() > 0) {
				for (WorkList work : works) {
					change_myworklist(work);
				}
				// The replaced works are merged into today_list, then the visible list is rebuilt
				// from it, so filtering rules apply again.
				gettodayworks(today_list);
				filllistdate();
			}
		} else if ("org.lanvavo.college.newtasks".equals(action)) {// 一批 新的任务
			ArrayList<WorkList> works = intent
					.getParcelableArrayListExtra("newtasks");
			if (works != null && works.size() > 0) {
				for (WorkList work : works) {
					// insert_todaylist returns false for ids already present. The list is rebuilt
					// only when at least one work was actually inserted.
					if (insert_todaylist(work)) {
						changed = true;
					}
				}
				if (changed) {
					gettodayworks(today_list);
					filllistdate();
				}
			}
		} else if ("org.lanvavo.college.knoweddingcall".equals(action)) {
			int callid = intent.getIntExtra("callid", 0);
			String myid = getCurrentUser().getId();
			if (workinfos != null && workinfos.size() > 0) {
				for (WorkList work : workinfos) {
					if (work.id == callid && "5".equals(work.category)) {
						// Only the poster's own multi-person call lowers the pending count, and
						// never below 0.
						if (work.post_uid.equals(myid) && work.multi_do_user_num > 0) {//只管我自己的
							work.multi_do_user_num--;
						}
						break;
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.delete.dingcall".equals(action)) {// 删除了多人任务
			int callid = intent.getIntExtra("callid", 0);
			int temp = 0;
			boolean find = false;
			// temp counts every item, not just category 5, so it stays a valid index into
			// workinfos.
			for (WorkList work : workinfos) {
				if ("5".equals(work.category)) {
					if (work.id == callid) {
						find = true;
						break;
					}
				}
				temp++;
			}
			if (find) {
				workinfos.remove(temp);
				mAdapter.setListData(workinfos);
				mAdapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.college.approve.deal".equals(action)) {// 
			String approveid = intent.getStringExtra("approve_id");
			String dealstatus = intent.getStringExtra("approve_status");
			boolean delete = intent.getBooleanExtra("delete", false);
			// approve_id must be a numeric string here. A missing or non-numeric extra throws.
			int appid = Integer.parseInt(approveid);
			boolean find = false;
			int temp = 0;
			if (workinfos != null && workinfos.size() > 0) {
				for (WorkList work : workinfos) {
					if (work.id == appid && "6".equals(work.category)) {
						// Without delete the status is updated in place. With delete the matched
						// entry is removed after the loop.
						if (!delete) {
							work.task_status = dealstatus;
						}
						find = true;
						break;
					}
					temp ++;
				}
			}
			if (delete && find) {
				workinfos.remove(temp);
			}
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.changedapproves".equals(action)) {// 多个变化审批
			ArrayList<Approve> approves = intent.getParcelableArrayListExtra("changedapproves");
			
			if (approves != null && approves.size() > 0) {
				for(Approve approve:approves){
					for (WorkList work : workinfos) {
						if (work.id == approve.id && "6".equals(work.category)){
							work.task_status = approve.getapprove_status();
							changed = true;
							break;
						}
					}
				}
			}
			if (changed) {
				mAdapter.notifyDataSetChanged();
			}
		} else if ("org.lanvavo.college.work.msg.change".equals(action)) {//新消息 通知的 会有 工作 审批 和 汇报的消息 更新未读数目 
			getmsgnums();
		} else if ("org.lanvavo.college.work.msg.read".equals(action)) {//审批消息已读 去掉未读数目
			String approve_id = intent.getStringExtra("approve_id");
			// The unread count for this approve is dropped locally without fetching messages
			// again.
			if (!isNull(approve_id) && approveMsgArray != null) {
				String copy_from_uid  = intent.getStringExtra("copy_from_uid");
				
				try {
					int appid = Integer.parseInt(approve_id);
					int copyfrom = 0;
					if (!isNull(copy_from_uid)) {
						copyfrom = Integer.parseInt(copy_from_uid);
					}
					// This key must match the one built in getmsgnums and listdialog_approve from
					// the same id and copy_from_uid. Otherwise the unread count for this approve
					// is never removed.
					long bian_id = ((long) appid << 32) + copyfrom;
					Integer count = approveMsgArray.get(bian_id);
					if (count !=null) {
						approveMsgArray.remove(bian_id);
					}
					
				} catch (NumberFormatException e) {
				}
			}
		} else if ("org.lanvavo.college.report.change".equals(action)) {
			// ---------汇报改变了
			String reportid = intent.getStringExtra("report_id");
			boolean delete = intent.getBooleanExtra("delete", false);
			// report_id must be a numeric string. Only a delete removes the matching report,
			// otherwise the list is just redrawn.
			int appid = Integer.parseInt(reportid);
			int temp = 0;
			boolean find = false;
			if (workinfos != null && workinfos.size() > 0) {
				for (WorkList work : workinfos) {
					if (work.id == appid && "7".equals(work.category)) {
						find = true;
						break;
					}
					temp ++;
				}
			}
			if (delete && find) {
				workinfos.remove(temp);
			}
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}  else if ("org.lanvavo.college.approve.delete".equals(action)) {//
			int appid = intent.getIntExtra("approve_id",0);
			boolean find = false;
			int temp = 0;
			if (workinfos != null && workinfos.size() > 0) {
				for (WorkList work : workinfos) {
					if (work.id == appid &&  "6".equals(work.category)) {
						find = true;
						break;
					}
					temp ++;
				}
			}
			if (find) {
				workinfos.remove(temp);
			}
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.report.delete".equals(action)) {//
			int appid = intent.getIntExtra("report_id",0);
			boolean find = false;
			int temp = 0;
			if (workinfos != null && workinfos.size()>0) {
				for (WorkList work : workinfos) {
					if (work.id == appid && "7".equals(work.category)) {
						find = true;
						break;
					}
					temp ++;
				}
			}
			if (find) {
				workinfos.remove(temp);
			}
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.guanlist.fresh".equals(action)) {// fragment 刷了新的 worklist
			// The fragment hands over its fresh worklist, which replaces today_list before
			// filtering.
			today_list = intent.getParcelableArrayListExtra("worklist");
			gettodayworks(today_list);
			filllistdate();
		} else if ("org.lanvavo.college.report.cs.read".equals(action)) {//抄送已读了
			int report_id = intent.getIntExtra("report_id", 0);
			if (reportMsgArray != null) {
				// The report's unread count is dropped, and the array is handed to the adapter
				// again so that the badge clears.
				reportMsgArray.delete(report_id);
			}
			mAdapter.setreportmsgnumarray(reportMsgArray);
			mAdapter.notifyDataSetChanged();
		} else if ("org.lanvavo.college.todaylist.fresh".equals(action)) {// 
			gettodayworks(today_list);
			filllistdate();
		}
	}

	private void change_myworklist(WorkList target) {
		if (today_list != null && today_list.size() > 0) {
			int temp = 0;
			for (WorkList info : today_list) {
				if (info.id == target.id) {
					break;
				}
				temp++;
			}
			if (temp < today_list.size()) {
				today_list.set(temp, target);
			}
		}
	}

	/**把 target 插入到列表中... 考虑是否插入重了 */
	private boolean insert_todaylist(WorkList target) {
		if (today_list != null && today_list.size() > 0) {
			int temp = 0;
			boolean sortbig = false;
			// The list is assumed to be ordered by descending start_time. The insert point is the
			// count of items before the first one that target sorts after. The whole list is still
			// scanned, so a duplicate id anywhere returns false and nothing is added.
			for (WorkList info : today_list) {
				if (target.start_time.compareTo(info.start_time) > 0) {
					sortbig = true;
				}
				if (!sortbig) {
					temp++;
				}
				if (info.id == target.id) {
					return false;//已经包含了
				}
			}
			// If target sorts after none of the items, temp equals the size and target is appended
			// at the end.
			if (temp < today_list.size()) {
				today_list.add(temp,target);
			} else {
				today_list.add(target);
			}
		} else {
			// An empty or null list simply receives target, with no duplicate check needed.
			if (today_list == null) {
				today_list = new ArrayList<WorkList>();
			}
			today_list.add(target);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstresume) {
			firstresume = false;
			
		} else {
			// Later resumes fetch the unread counts again, since messages may have been read
			// elsewhere.
			getmsgnums();
		}
	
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
		dlg = null;
		try {
			// The pending dismiss of the success dialog is also removed, so it cannot run after
			// destroy.
			broadcastManager.unregisterReceiver(mReceiver);
			if (mHandler!=null&&runnable2 != null) {
				mHandler.removeCallbacks(runnable2);
			}
		} catch (Exception e) {
		}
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
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		mListView = (ListView) findViewById(R.id.listview);
		emptyview = (TextView)findViewById(R.id.emptyview);
		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void getExras() {
		todayguan = mIntent.getBooleanExtra("todayguan", false);// fragment 调用的
	}

	@Override
	protected void setListener() {
		title.setText(R.string.guanzhu);
		emptyview.setText(R.string.no_xg_work);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout view) {
				getTodayWorks();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout view) {

			}
		});
		// Pull-to-refresh is only enabled when the screen is opened from the fragment. Load-more
		// is always off.
		if (todayguan) {
			layout.setRefreshable(true);
		} else {
			layout.setRefreshable(false);
		}
		layout.setLoadmoreable(false);
	}

	/**
	 * 从 服务器刷待办列表
	 * */
	private void getTodayWorks() {
		final String url = addSysWebService("system_service.php?action=get_task_todo_data");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		// Request id 162 is handled in callBackForServerSucess, which replaces today_list and
		// broadcasts the result.
		getDataFromServer(new HttpRequest(162, url,
				params) {

			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<WorkList>(jo) {
					@Override
					public WorkList parse(JSONObject jo)
							throws RequestException {
						return new WorkList(jo);
					}
				};
			}
		});
	}

	/** 列表 点击不再关注 */
	private void donotguan_work(String work_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", work_id);
		// is_ignore "1" marks the task as no longer followed. Success (131) hides it locally and
		// saves it in the background.
		params.put("is_ignore", "1");
		getDataFromServer(new HttpRequest(131,
				addSysWebService("system_service.php?action=save_notice_setting"),
				params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {

					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		});
	}

	/** 提醒执行人 */
	public void confirmtx(String work_id) {
		if (getCurrentUser() != null) {
			String url = addSysWebService("system_service.php?action=do_task_remind");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", work_id);
			// Request id 195 shows a success dialog that closes itself after 2 seconds.
			params.put("entry","1");
			getDataFromServer(new HttpRequest(195, url, params) {
				
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<BaseResult>(jo) {
						
						@Override
						public BaseResult parse(JSONObject jo) throws RequestException {
							return new BaseResult(jo);
						}
					};
					
				}
			});
		}
	}

	/**
	 * 请求 取消已发送的审批
	 * */
	private void cancelApprove(String action_id) {
		String url = addSysWebService("system_service.php?action=cancel_approve");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("approve_id", action_id);
		getDataFromServer(new HttpRequest(219, url,
				params) {
			
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<DealApprove>(jo) {
					
					@Override
					public DealApprove parse(JSONObject jo)
							throws RequestException {
						return new DealApprove(jo);
					}
				};
			}
		});
	}

	private void deletework(String task_id) {
		if (getCurrentUser() != null) {
			String url = addSysWebService("system_service.php?action=remove_task");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", task_id);
			getDataFromServer(new HttpRequest(154, url, params) {

				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<BaseResult>(jo) {

						@Override
						public BaseResult parse(JSONObject jo)
								throws RequestException {
							return new BaseResult(jo);
						}
					};
				}
			});
		}
	}

	private void deleteapprove(String appid) {
		if (getCurrentUser() != null) {
			String url = addSysWebService("system_service.php?action=remove_approve");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("approve_id", appid);
			getDataFromServer(new HttpRequest(262, url, params) {
				
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<BaseResult>(jo) {
						
						@Override
						public BaseResult parse(JSONObject jo) throws RequestException {
							return new BaseResult(jo);
						}
					};
				}
			});
		}
	}

	private void deletereport(String appid) {
		if (getCurrentUser() != null) {
			String url = addSysWebService("system_service.php?action=remove_workreport");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("workreport_id", appid);
			getDataFromServer(new HttpRequest(263, url,params) {
				
				@Override
				public Object parse(JSONObject jo) throws RequestException {
					return new MResult<BaseResult>(jo) {
						
						@Override
						public BaseResult parse(JSONObject jo) throws RequestException{
							return new BaseResult(jo);
						}
					};
				}
			});
		}
	}

	private void filed_task(String task_id) {
		String url = addSysWebService("system_service.php?action=filed_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", task_id);
		getDataFromServer(new HttpRequest(264, url, params) {
		
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<FiledTask>(jo) {
		
					@Override
					public FiledTask parse(JSONObject jo)
							throws RequestException {
						return new FiledTask(jo);
					}
				};
			}
		});
		// The local unread messages are cleared at once, without waiting for the server to confirm
		// the filing.
		clearunreadnum_filded();
	}

	private void filed_task_multi(String task_id) {
		String url = addSysWebService("system_service.php?action=filed_task");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", task_id);
		getDataFromServer(new HttpRequest(268, url, params) {

			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<FiledTask>(jo) {

					@Override
					public FiledTask parse(JSONObject jo)
							throws RequestException {
						return new FiledTask(jo);
					}
				};
			}
		});
		// Both the multi-task filing and ignoring clear the unread messages of every work in
		// longmultiworks.
		clearunreadnum_filded_multitask();
	}

	private void donotguan_work_multi(String task_id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", task_id);
		params.put("is_ignore", "1");
		getDataFromServer(new HttpRequest(269,
				addSysWebService("system_service.php?action=save_notice_setting"),
				params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<BaseResult>(jo) {

					@Override
					public BaseResult parse(JSONObject jo)
							throws RequestException {
						return new BaseResult(jo);
					}
				};
			}
		});
		clearunreadnum_filded_multitask();
	}

	private void filed_approve(String approve_id,int copy_from_uid) {
		String url = addSysWebService("system_service.php?action=filed_approve_v2");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("approve_id", approve_id);
		params.put("v", getVersionString());
		// copy_from_uid is read back from the request params on success (266) to pick the right
		// database row and list entry.
		params.put("copy_from_uid", String.valueOf(copy_from_uid));
		getDataFromServer(new HttpRequest(266, url,
				params) {

			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<FiledApprove>(jo) {

					@Override
					public FiledApprove parse(JSONObject jo)
							throws RequestException {
						return new FiledApprove(jo);
					}
				};
			}
		});
		clearunreadnum_filded();
	}

	private void filed_report(String report_id,int copy_from_uid) {
		String url = addSysWebService("system_service.php?action=filed_workreport_v2");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("workreport_id", report_id);
		params.put("v", getVersionString());
		params.put("copy_from_uid", String.valueOf(copy_from_uid));
		getDataFromServer(new HttpRequest(265, url, params) {

			@Override
			public Object parse(JSONObject jo) throws RequestException {
				return new MResult<FiledReport>(jo) {

					@Override
					public FiledReport parse(JSONObject jo)
							throws RequestException {
						return new FiledReport(jo);
					}
				};
			}
		});
		clearunreadnum_filded();
	}

	private void filedtask_done(int work_id,String filed_time) {
		// The database and the list are both updated. The broadcast that follows uses
		// longclickwork, so longclickwork must still be the filed task.
		WorkDBClient.get(mappContext, getCurrentUser().getId()).set_filed_status(work_id, 1,filed_time,getCurrentUser().getId());
		// Category "2" is passed, so only a work of category "2" with this id is removed from the
		// list.
		filed_onework(work_id,"2","");
		String now = BaseUtil.getnowdaytimestr();
		longclickwork.deal_time = now;
		longclickwork.is_filed = 1;
		Intent i = new Intent("org.lanvavo.college.task.filed");
		i.putExtra("task_id", longclickwork.id);
		i.putExtra("is_filed",1);
		i.putExtra("filed_time", filed_time);
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i);
	}
	
	private void filedtask_multi_done(FiledTask fileMultiTask,String filed_time) {
		WorkDBClient.get(mappContext, getCurrentUser().getId()).set_filed_status_multi(fileMultiTask.getMulti_task_id(),1,filed_time,getCurrentUser().getId());
		filed_multiwork(fileMultiTask.getMulti_task_id());
		Intent i = new Intent("org.lanvavo.college.multitask.filed");
		i.putExtra("filedTask", fileMultiTask);
		i.putExtra("is_filed",1);
		i.putExtra("filed_time", filed_time);
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i);
	}

	private void filedapprove_done(int appid,String filed_time,String copy_from_uid) {
		ApproveDBClient.get(mappContext, getCurrentUser().getId()).set_filed_status(
				appid,1,filed_time,getCurrentUser().getId(),copy_from_uid);
		filed_onework(appid,"6",copy_from_uid);
		Intent i = new Intent("org.lanvavo.college.approve.filed");
		i.putExtra("approve_id",longclickwork.id);
		// copy_from_uid is sent as multi_task_id, which is the same value filed_approve used.
		i.putExtra("copy_from_uid",longclickwork.multi_task_id);
		i.putExtra("is_filed", 1);
		i.putExtra("filed_time", filed_time);
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i);
	}
	
	private void filedreport_done(int appid,String filed_time,String copy_from_uid) {
		ReportDBClient.get(mappContext, getCurrentUser().getId()).set_filed_status(
				appid, 1,filed_time,getCurrentUser().getId(),copy_from_uid);
		filed_onework(appid,"7",copy_from_uid);
		Intent i = new Intent("org.lanvavo.college.report.filed");
		i.putExtra("report_id",longclickwork.id);
		i.putExtra("copy_from_uid",longclickwork.multi_task_id);
		i.putExtra("is_filed", 1);
		i.putExtra("filed_time", filed_time);
		LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i);
	}

	/**
	 * 归档了任务/汇报/审批  从列表中去掉*/
	private void filed_onework(int work_id,String category,String copy_from_uid) {
		int temp = 0;
		boolean rundong = false;
		int copy_from = 0;
		// An empty or non-numeric copy_from_uid counts as 0.
		if(!isNull(copy_from_uid)){
			try {
				copy_from = Integer.parseInt(copy_from_uid);
			} catch (NumberFormatException e) {
			}
		}
		// Approves (6) and reports (7) must also match copy_from_uid against multi_task_id,
		// because the same id can appear once per copy source. Other categories match on id and
		// category alone.
		for (WorkList info : workinfos) {
			if (info.id == work_id && info.category.equals(category)) {
				if ("6".equals(category)) {
					if (info.multi_task_id == copy_from) {
						rundong = true;
						break;
					}
				} else if ("7".equals(category)) {
					if (info.multi_task_id == copy_from) {
						rundong = true;
						break;
					}
				} else {
					rundong = true;
					break;
				}
			}
			temp++;
		}
		if (rundong) {
			workinfos.remove(temp);
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
	}
	private void filed_multiwork(int multitask_id) {
		int delete_index = 0;
		ArrayList<Integer> indexs = new ArrayList<Integer>();
		for (WorkList info : workinfos) {
			if (info.multi_task_id == multitask_id) {
				indexs.add(delete_index);
			}
			delete_index++;
		}
		if (indexs.size() > 0) {
			int del = 0;
			// Removing from the highest index down keeps the stored indexes valid. For example,
			// removing [1,3] from the front first would delete the wrong item at the old index 3.
			for (int i = indexs.size() -1 ;i >= 0 ; i--) {
				del = indexs.get(i);
				workinfos.remove(del);
			}
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item1: {
			donotguan_work(String.valueOf(longclickwork.id));
			dlg.dismiss();
			break;
		}
		case R.id.item2: {
			confirmtx(String.valueOf(longclickwork.id));
			dlg.dismiss();
			break;
		}
		}
	}

	View.OnLongClickListener longlistener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// Item views carry the WorkList either as their plain tag or under R.id.TAG.
			longclickwork = (WorkList) v.getTag();
			if (longclickwork ==null) {
				longclickwork = (WorkList) v.getTag(R.id.TAG);
			}
			// A null item or a non-positive id (not yet sent) consumes the long press without
			// showing a menu.
			if(longclickwork == null || longclickwork.id <= 0 ){
				return true;//为空 或者还未发送
			}
			String category =  longclickwork.category;
			if ("6".equals(category)) {//审批工作
				listdialog_approve();
				return true;
			} 
			if ("7".equals(category)) {
				listdialog_report();
				return true;
			}
			String user_id = getCurrentUser().getId();
			// Plain tasks posted by me get the send menu. Everyone else's tasks get only the "no
			// longer follow" menu.
			boolean send = longclickwork.post_uid.equals(user_id);
			if (send) {
				listdialog_cc_send();
			} else {
				listdialog_cc_notsend(false);
			}
			return true;
		}
	};

	View.OnLongClickListener longlistener_multi = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			longmultiworks = (ArrayList<WorkList>) v.getTag(R.id.TAG);
			if (longmultiworks != null && longmultiworks.size() != 0) {
				longclickwork = longmultiworks.get(0);
				// The first member stands in for the whole group. A non-positive id means the task
				// is not yet sent.
				if (longclickwork.id <= 0) {// 还没发出去 不能操作
					return true;
				}
				listdialog_task_multi();
			}
			return true;
		}
	};
	View.OnLongClickListener longlistener_multi_cc = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			longmultiworks = (ArrayList<WorkList>) v.getTag(R.id.TAG);
			if (longmultiworks != null && longmultiworks.size() != 0) {
				longclickwork = longmultiworks.get(0);
				listdialog_cc_notsend(true);
			}
			return true;
		}
	};

	private void filllistdate() {
		if (mAdapter == null) {
			String my_id = getCurrentUser().getId();
			// The long-press handler for single items is attached only in fragment mode.
			if (todayguan) {//关注
				mAdapter = new CcWorkListAdapter(mContext, workinfos,longlistener, false,true,my_id);
			} else {
				mAdapter = new CcWorkListAdapter(mContext, workinfos, null,false,true,my_id);
			}
			ArrayList<NoteName> arrs = getApplicationContext().getnote_names();
			mAdapter.setnote_names(arrs);
			// The adapter holds these array instances, so later clearing and filling in getmsgnums
			// shows up after notifyDataSetChanged.
			mAdapter.setmsgnumarray(workMsgArray);
			mAdapter.setapprovemsgnumarray(approveMsgArray);
			mAdapter.setreportmsgnumarray(reportMsgArray);
			mAdapter.setlonglistener_multi(longlistener_multi,longlistener_multi_cc);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setListData(workinfos);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Every request id listed here shows the progress dialog, and callAfterDataBack must list
		// the same ids to cancel it.
		switch (request.getId()) {
		case 131:
		case 146:
		case 154:
		case 162:
		case 195:
		case 219:
		case 262:
		case 263:
		case 264:
		case 265:
		case 266:
		case 268:
		case 269:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 131:
		case 146:
		case 154:
		case 162:
		case 195:
		case 219:
		case 262:
		case 263:
		case 264:
		case 265:
		case 266:
		case 268:
		case 269:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult br) {
		switch (request.getId()) {
		case 162: {
			today_list = ((MResult<WorkList>) br).getObjects();
			gettodayworks(today_list);
			filllistdate();
			layout.setVisibility(View.VISIBLE);
			layout.refreshSuccess();
			Intent i = new Intent();
			i.setAction("org.lanvavo.college.work.todayworks");
			i.putExtra("todayworks", today_list);
			if (broadcastManager == null) {
				broadcastManager = LocalBroadcastManager.getInstance(this);
			}
			broadcastManager.sendBroadcast(i);
			break;
		}
		case 219: {// 
			ArrayList<DealApprove> backapprove = ((MResult<DealApprove>) br).getObjects();
			// The first returned object carries the uid the approve was sent back to.
			DealApprove dealapprove = backapprove.get(0);
			String sendBackUid = dealapprove.to_uid;//被退回的人  被撤销的人
			String approveid =  request.getParams().get("approve_id");
			getApplicationContext().cancel_approve_after(approveid,sendBackUid);
			Intent i = new Intent();
			i.setAction("org.lanvavo.college.approve.deal");
			i.putExtra("approve_id",approveid);
			// Status "3" marks the approve as cancelled. The same broadcast reaches this
			// activity's own receiver and updates the list.
			i.putExtra("approve_status", "3");//被撤销了
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i);
			break;
			}
		case 262: {
			Intent i = new Intent();
			i.setAction("org.lanvavo.college.approve.delete");
			// The delete broadcast is also received here, which removes the approve from the list.
			i.putExtra("approve_id",longclickwork.id);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i);
			break;
		}
		case 264: {
			ArrayList<FiledTask> backtask = ((MResult<FiledTask>) br).getObjects();
			FiledTask fileTask = backtask.get(0);
			filedtask_done(fileTask.gettask_id(),fileTask.gettfiled_time());
			break;
		}
		case 268: {
			ArrayList<FiledTask> backtask = ((MResult<FiledTask>) br)
					.getObjects();
			FiledTask fileTask = backtask.get(0);
			filedtask_multi_done(fileTask,fileTask.gettfiled_time());
			break;
		}
		case 266: {
			String approee_id = request.getParams().get("approve_id");
			String copy_from_uid = request.getParams().get("copy_from_uid");
			if (copy_from_uid == null) {
				copy_from_uid = "0";
			}
			// The server's current time serves as the filing time.
			filedapprove_done(Integer.parseInt(approee_id), br.getCurrent_time(),copy_from_uid);
			break;
		}
		case 265: {
			String approee_id = request.getParams().get("workreport_id");
			String copy_from_uid = request.getParams().get("copy_from_uid");
			// An empty copy_from_uid is treated as "0", the same as when it is absent.
			if (isNull(copy_from_uid)) {
				copy_from_uid = "0";
			}
			filedreport_done(Integer.parseInt(approee_id),br.getCurrent_time(),copy_from_uid);
			break;
		}
		case 263:
			Intent i = new Intent();
			i.setAction("org.lanvavo.college.report.delete");
			i.putExtra("report_id", longclickwork.id);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i);
			break;
		case 131:
			String current_time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			// The flag is set on the shared object, so sortnocc removes it from workinfos before
			// the list is redrawn.
			longclickwork.is_ignore = "1";
			sortnocc();
			filllistdate();
			Intent i1 = new Intent();
			i1.setAction("org.lanvavo.college.task.ignore");
			i1.putExtra("task_id",longclickwork.id);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i1);
			new UpdateWorkListTask().execute();
			break;
		case 269:
			current_time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			// Every member of the long-pressed group is marked ignored, so all of them leave the
			// list.
			for (WorkList work : longmultiworks) {
				work.is_ignore = "1";
			}
			sortnocc();
			filllistdate();
			Intent i2 = new Intent();
			i2.setAction("org.lanvavo.college.multitask.ignore");
			i2.putExtra("multi_task_id",longclickwork.multi_task_id);
			i2.putExtra("current_time", current_time);
			LocalBroadcastManager.getInstance(mappContext).sendBroadcast(i2);
			break;
		case 146:
			current_time = BaseUtil.TransTimeAndDate(Calendar.getInstance());
			longclickwork.deal_time = current_time;
			longclickwork.is_read = current_time;
			filllistdate();
			send_change_brodcast(longclickwork);
			new UpdateWorkListTask().execute();
			break;
		case 154:
			/*广播 删除掉的这个工作 并从数据库删除*/
			current_time = BaseUtil.getnowdaytimestr();
			longclickwork.deal_time = current_time;
			longclickwork.is_delete = "1";
			send_change_brodcast(longclickwork);
			// The task is removed from the application cache and from the database once the server
			// confirms.
			getApplicationContext().removetaskafter(String.valueOf(longclickwork.id));
			if (mworklistClient ==null) {
				mworklistClient = WorkDBClient.get(mappContext, getCurrentUser().getId());
			}
			mworklistClient.delete(longclickwork, getCurrentUser().getId());
			break;
		case 195: {
			success_dialog("提醒发送成功");
			break;
		}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult br) {
		switch (request.getId()) {
		case 131:
		case 146:
		case 154:
		case 162:
		case 195:
		case 219:
		case 262:
		case 263:
		case 264:
		case 265:
		case 266:
		case 268:
		case 269:
			ToastUtils.showLongToast(mappContext, br.getMsg());
			break;
		}
	}

	/** 刷新列表 */
	private void refresh_adapter() {
		// If the adapter already exists it only redraws. Otherwise the list is built for the first
		// time from today_list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			gettodayworks(today_list);
			filllistdate();
		}
	}

	private class UpdateWorkListTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... unused) {
			// This runs off the UI thread and writes longclickwork as it stands at that moment.
			String my_id = getCurrentUser().getId();
			mworklistClient = WorkDBClient.get(mappContext, my_id);
			mworklistClient.update(longclickwork, my_id);
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {

		}
	}
	/** 获取 我的消息列表 的新数*/
	private void getmsgnums() {
		RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {
			@Override
			public void onSuccess(List<Message> messages) {
				// Every count and time map is rebuilt from scratch on each fetch. Messages that
				// are gone from the latest 200 therefore stop counting as unread.
				workMsgArray.clear();
				approveMsgArray.clear();
				reportMsgArray.clear();
				workMsgTimeArray.clear();
				reportMsgTimeArray.clear();
				if (messages != null && messages.size() > 0) {
					int workid = 0;
					int copy_from_uid = 0;
					int temp = 0;
					JSONObject json = null;
					for (Message message : messages) {
						MessageContent content = message.getContent();
						if (content instanceof TextMessage) {
							TextMessage textMessage = (TextMessage) content;
							String json_extra = textMessage.getExtra();
							json = null;
							try {
								json = new JSONObject(json_extra);
							} catch (Exception e) {
							}
						} else {
							json = null;
						}
						if (json != null) {
							String work_str = BaseUtil.jsonget_str(json, "workid");
							String copy_from_uid_str = BaseUtil.jsonget_str(json, "copy_from_uid");
							workid = 0;
							if (work_str != null) {
								try {
									workid = Integer.parseInt(work_str);
								} catch (NumberFormatException e) {
								}
							}
							copy_from_uid = 0;
							if (!isNull(copy_from_uid_str)) {
								try {
									copy_from_uid = Integer.parseInt(copy_from_uid_str);
								} catch (NumberFormatException e) {
								}
							}
							
							// A message whose workid is missing, not numeric or zero adds no
							// count. A category of 6 goes to the approve map, 7 to the report map,
							// and anything else to the work map.
							if (workid != 0) {
								String category;
								// The category may arrive as a number or as a string. A numeric 0
								// falls back to reading it as a string, so both forms end up as
								// the same text, such as "6".
								temp = BaseUtil.jsonget_int(json, "category");
								if (temp != 0) {
									category = String.valueOf(temp);
								} else {
									category = BaseUtil.jsonget_str(json, "category");
								}
								if ("6".equals(category)) {//审批
									// The approve key must be built exactly as in the msg.read
									// handler and in listdialog_approve. Otherwise a lookup there
									// misses the count stored here.
									long bian_id = ((long) workid << 32) + copy_from_uid;
									Integer count = approveMsgArray.get(bian_id);
									int n ;
									if (count !=null) {
										n= count;
									} else {
										n= 0;
									}
									n++;
									approveMsgArray.put(bian_id, n);	
								} else if ("7".equals(category)) {//汇报
									int n = reportMsgArray.get(workid) +1;
									reportMsgArray.put(workid, n);
									// The received time in milliseconds is shifted right by 10,
									// which divides it by 1024, so the value fits in an int for
									// the SparseIntArray. For example, 1,048,576 ms becomes 1024.
									// Ordering is kept, so comparator_msg can still compare these
									// values.
									int receive_time_15m = (int) (message.getReceivedTime()>>10);
									reportMsgTimeArray.put(workid, receive_time_15m);
								} else {
									int n = workMsgArray.get(workid) + 1;
									workMsgArray.put(workid, n);
									// Same scaling as for reports: milliseconds divided by 1024 by
									// a 10-bit right shift, so each work id keeps the time of the
									// last message seen for it.
									int receive_time_15m = (int) (message.getReceivedTime()>>10);
									workMsgTimeArray.put(workid, receive_time_15m);
								}
							}
						}
					}
				}
				refresh_adapter();
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {}
		};
		// Only the latest 200 system messages of the "task_message" conversation are scanned.
		// Older unread messages add nothing to the counts.
		RongIM.getInstance().getLatestMessages(
				Conversation.ConversationType.SYSTEM, "task_message", 200 ,callback);
	}
	/** 筛选出要显示的关注工作 */
	private void gettodayworks(ArrayList<WorkList> today_list) {
		// Copies are taken so that removing ids while filtering does not disturb the counts the
		// adapter shows.
		SparseIntArray workMsgArray_temp  = workMsgArray.clone();
		SparseIntArray reportMsgArray_temp =reportMsgArray.clone();
		String my_id = getCurrentUser().getId();
		workinfos.clear();
		ArrayList<WorkList> temporlist = new ArrayList<WorkList>();
		SparseArray<ArrayList<WorkList>> multiworks = new SparseArray<ArrayList<WorkList>>(3);
		LongSparseArray<ArrayList<WorkList>>  appworks = new LongSparseArray<ArrayList<WorkList>>(3);
		HashSet<Integer> hash_works = new HashSet<Integer>();
		HashSet<Integer> hash_reports = new HashSet<Integer>();
		String nowdaystr = nowdatastr.substring(0,10);
		String taskdaystr ;
		// Unsent items (negative id) and deleted items are skipped. Approves and reports enter
		// only when period_summary_val is "3". Works and reports are deduplicated by id through
		// the hash sets.
		for (WorkList work : today_list) {
			if (!(work.id < 0 || "1".equals(work.is_delete))) {//已发送的 非删除的
				if ("6".equals(work.category)) {//审批
					if (work.period_summary_val.equals("3")) {
						temporlist.add(work);
					}
				} else if ("7".equals(work.category)) {//汇报
					if (!hash_reports.contains(work.id)) {
						hash_reports.add(work.id);
						if (work.period_summary_val.equals("3")) {
							temporlist.add(work);
						}
						reportMsgArray_temp.delete(work.id);
					}
				} else {//工作
					if (!hash_works.contains(work.id)) {
						hash_works.add(work.id);
						// In the fragment-opened mode, works whose start day (the first 10
						// characters, "yyyy-MM-dd") sorts after today are left out. A null or
						// empty start_time is kept.
						if (todayguan) {//fragment 
							taskdaystr = work.start_time;
							if (!isNull(taskdaystr)) {
								if (taskdaystr.length()>10) {
									taskdaystr = taskdaystr.substring(0,10);
								}
								if (taskdaystr.compareTo(nowdaystr)>0) {
									continue;//再次排除 明天任务
								}
							}
						}
						if (work.multi_do_user_num <= 1) {
							if (work.do_uid.equals(my_id)) {//我自己负责的
							} else {
								boolean sended = my_id.equals(work.post_uid);
								if (!sended) {
									temporlist.add(work);
								}
							}
						} else {//多人,排除 已经负责的 与 留待以后处理
							ArrayList<WorkList> list = multiworks.get(work.multi_task_id);
							if (list == null) {
								ArrayList<WorkList> list2 = new ArrayList<WorkList>();
								list2.add(work);
								multiworks.put(work.multi_task_id, list2);
							} else {
								list.add(work);
							}
						}
					}
				}
			}
		}
		hash_works.clear();
		int size = multiworks.size();
		ArrayList<WorkList> temp_multi ;
		if (size > 0) {
			for (int i=0;i<size;i++) {
				temp_multi = multiworks.valueAt(i);
				// A group holding only one member is judged like a single-person work.
				if (temp_multi.size() == 1) {//只有一个 按单人处理
					WorkList info = temp_multi.get(0);
					if (info.do_uid.equals(my_id)) {
					} else {
						boolean sended = my_id.equals(info.post_uid);
						if (!sended) {
							temporlist.add(info);
						}
					}
				} else {//多人的
					boolean sended = false;
					boolean joined = false;
					for (WorkList work : temp_multi) {
						if (work.do_uid.equals(my_id)) {
							joined = true;
						}
						if (my_id.equals(work.post_uid)) {
							sended = true;
						}
					}
					// A multi-person group is shown only when no member is mine to do and none was
					// posted by me. It is then added whole.
					if (!joined && !sended) {//非我 加入的
						temporlist.addAll(temp_multi);//一并加入
					}
				}
			}	
		}
		multiworks.clear();
		// In fragment mode, items that have unread messages but fell outside the list are pulled
		// back from the local database and added if they qualify.
		if (todayguan) {//fragment 就是说 关注 与 抄送
			WorkList temp_work;
			size =reportMsgArray_temp.size();
			ArrayList<WorkList> reportsbackup = null;
			if (size >0 ) {
				reportsbackup = new ArrayList<WorkList>();
			}
			for (int i=0;i < size;i++) {//未读 在今天范围外的 汇报
				temp_work = getreportbyid(reportMsgArray_temp.keyAt(i));
				if (temp_work!=null && !"1".equals(temp_work.is_delete) && temp_work.post_uid.equals(my_id)) {
					reportsbackup.add(temp_work);
				}
			}
			// Ids already in the list are dropped from the unread copy, so only works missing from
			// the list are looked up.
			for (WorkList cinfo : temporlist) {//未读在这个范围内的删除
				workMsgArray_temp.delete(cinfo.id);
			}
			size = workMsgArray_temp.size();
			// reportsbackup is replaced here whenever unread works remain, so any reports gathered
			// above are not carried over. It is only a holding list and never joins workinfos.
			if (size > 0) {
				reportsbackup = new ArrayList<WorkList>();
			}
			for (int i=0;i< size;i++) {//未读 在mylist外 的 取出并过滤
				temp_work = getworkbyid(workMsgArray_temp.keyAt(i));
				if (temp_work != null && !"1".equals(temp_work.is_delete)) {
					if (temp_work.multi_do_user_num > 1) {
						ArrayList<WorkList> workslist =  getworksbyid(temp_work.multi_task_id);
						if (workslist != null && workslist.size() > 0) {
							boolean sended = false;
							boolean joined = false;
							for (WorkList work : workslist) {
								if (work.do_uid.equals(my_id)) {
									joined = true;
								}
								if (my_id.equals(work.post_uid)) {
									sended = true;
								}
							}
							if (!joined) {
								if (sended) {
									reportsbackup.addAll(workslist);
								} else {
									temporlist.addAll(workslist);
								}
							}
						}
					} else {
						if ("1".equals(temp_work.is_delete)) {
						} else {
							if (temp_work.do_uid.equals(my_id)) {//我已接的
							} else {//未删的别人的 按发送/单接的 再按已忽略来
								boolean sended = my_id.equals(temp_work.post_uid);
								if (sended) {
									reportsbackup.add(temp_work);
								} else {
									// A single work from someone else is shown only when it is not
									// ignored ("1").
									if (!"1".equals(temp_work.is_ignore)) {
										temporlist.add(temp_work);
									}
								}
							}
						}
					} 
				}
			}
		}
		if (temporlist.size() > 0) {
			// The list is sorted newest first by create_time as a string. This relies on a
			// fixed-width timestamp format so that text order matches time order.
			Collections.sort(temporlist,comparator);
		}
		workinfos.addAll(temporlist);
		temporlist.clear();
		// Ignored entries are removed last, so items pulled from the database can never bring an
		// ignored work back.
		sortnocc();
	}

	/** 从列表中去掉已忽略的 */
	private void sortnocc() {
		// Any is_ignore value other than null, empty or "0" removes the entry. Indexes are removed
		// from the highest down, so earlier removals do not shift later ones.
		if (workinfos.size() > 0) {
			ArrayList<Integer> indexs = new ArrayList<Integer>();
			int index = 0;
			for (WorkList work : workinfos) {
				String is_ignore = work.is_ignore;
				if (!isNull(is_ignore) && !"0".equals(is_ignore)) {
					indexs.add(index);
				}
				index++;
			}
			if (indexs.size() > 0) {
				int del = 0;
				for (int i = indexs.size() - 1; i >= 0; i--) {
					del = indexs.get(i);
					workinfos.remove(del);
				}
			}
		}
	}

	/** 广播 通知工作变化*/
	private void send_change_brodcast(WorkList work) {
		Intent i = new Intent();
		i.setAction("org.lanvavo.college.work.change");
		i.putExtra("changedwork_id",String.valueOf(work.id));
		i.putExtra("deal_time",work.deal_time);
		i.putExtra("ignore",work.is_ignore);
		if ("1".equals(work.is_delete)) {
			i.putExtra("delete",true);
		}
		if (broadcastManager == null) {
			broadcastManager = LocalBroadcastManager.getInstance(this);
		}
		broadcastManager.sendBroadcast(i);
	}

	protected void listdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		ImageView item2_devide = (ImageView) window
				.findViewById(R.id.item2_devide);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		item1.setOnClickListener(this);
		item2.setOnClickListener(this);
		item1.setText(R.string.chuli_noguan);
		item2.setText("提醒执行");
		String my_id = getCurrentUser().getId();
		boolean sended = my_id.equals(longclickwork.post_uid);
		if (!sended) {
			item2.setVisibility(View.GONE);
			item2_devide.setVisibility(View.GONE);
		}
	}

	/** 再呼 菜单 */
	protected void listdialog_call() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_calllist);
		TextView call = (TextView) window.findViewById(R.id.recall);
		call.setOnClickListener(this);
		call.setText("再呼");
	}

	private void listdialog_cc_send() {// 发送过的普通任务
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		if ("2".equals(longclickwork.task_status)) {
			item1.setText("提醒接受");
			item1.setTag("task_remind");
			item2.setText("删除");
			item2.setTag("task_delete");
		} else if ("8".equals(longclickwork.task_status)) {
			item2.setText("删除");
			item2.setTag("task_delete");
			item1.setVisibility(View.GONE);
			ImageView item2_devide = (ImageView) window
					.findViewById(R.id.item2_devide);
			item2_devide.setVisibility(View.GONE);
		} else if ("1".equals(longclickwork.task_status)) {
			item2.setText("删除");
			item2.setTag("task_delete");
			item1.setVisibility(View.GONE);
			ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
			item2_devide.setVisibility(View.GONE);
		} else {
			item1.setText("归档");
			item1.setTag("task_filed");
			item2.setText("删除");
			item2.setTag("task_delete");
		}
		title.setText("任务");
		item1.setOnClickListener(diaglistclicklistener_menu);
		item2.setOnClickListener(diaglistclicklistener_menu);
	}

	/** 抄送/关注  非我发出的任务 */
	private void listdialog_cc_notsend(boolean multi) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
		item2_devide.setVisibility(View.GONE);
		item2.setVisibility(View.GONE);
		item1.setText("不再关注");
		if (multi) {
			item1.setTag("task_ignore_multi");
		} else {
			item1.setTag("task_ignore");
		}
		title.setText("任务");
		item1.setOnClickListener(diaglistclicklistener_menu);
		item2.setOnClickListener(diaglistclicklistener_menu);
	}

	/** 审批的 抄送的 */
	private void listdialog_approve() {
		boolean next_ok;
		// With period_summary_val "0", only statuses 1, 2 or 3 allow the menu. Otherwise the menu
		// is allowed unless the value is "1" with status "0".
		if (longclickwork.period_summary_val.equals("0")) {
			String status = longclickwork.task_status;
			next_ok = "1".equals(status) || "2".equals(status) || "3".equals(status);
		} else {
			next_ok = !longclickwork.period_summary_val.equals("1") || !"0".equals(longclickwork.task_status);
		}
		if (next_ok) {
			if (approveMsgArray!=null) {//
				// The key uses the list item's multi_task_id in the copy_from_uid position,
				// because filed_approve sends multi_task_id as copy_from_uid. A non-zero count
				// here blocks the menu.
				long bian_id = ((long) longclickwork.id << 32) + longclickwork.multi_task_id;
				Integer count = approveMsgArray.get(bian_id);
				int n ;
				if (count !=null) {
					n= count;
				} else {
					n= 0;
				}
				if (n >0) {//有未读消息 不能归档等操作
					return;
				}
			}
			dlg = new AlertDialog.Builder(this).create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.show();
			Window window = dlg.getWindow();
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_list);
			TextView title = (TextView) window.findViewById(R.id.title);
			TextView item1 = (TextView) window.findViewById(R.id.item1);
			TextView item2 = (TextView) window.findViewById(R.id.item2);
			ImageView item1_div = (ImageView) window.findViewById(R.id.item2_devide);
			item1.setText("归档");
			item1.setTag("approve_filed");
			item1_div.setVisibility(View.GONE);
			item2.setVisibility(View.GONE);
			item1.setOnClickListener(diaglistclicklistener_menu);
			item2.setOnClickListener(diaglistclicklistener_menu);
			title.setText("审批");
		}
	}


	/** 汇报的抄送 */
	private void listdialog_report() {
		String poster_uid = longclickwork.post_uid;
		String my_id = getCurrentUser().getId();
		boolean msg_outrange = true;
		if (reportMsgArray != null ) {
			Integer count = reportMsgArray.get(longclickwork.id);
			if ( count != null && count != 0){//有未读消息 不显示
				msg_outrange = false;
			}
		}
		if ("0".equals(longclickwork.task_status)) {
			msg_outrange = false;
		}
		boolean nosend = false;
		if (my_id.equals(poster_uid)) {
			nosend = true;
		} else {
			if (longclickwork.period_summary_val != null && longclickwork.period_summary_val.equals("3")) {
				nosend = true;
			}
		}
		if (!nosend) {
			return;
		}
		if (!msg_outrange) {
			return;
		}
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		int unread = longclickwork.multi_do_user_num - longclickwork.multi_finish_num;
		// Status "-1" hides the filing item, and deletion is hidden in every case, so the dialog
		// can end up with no visible items.
		if ("-1".equals(longclickwork.task_status)) {
			ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
			item2_devide.setVisibility(View.GONE);
			item1.setVisibility(View.GONE);
		} else {
			item1.setText("归档");
			item1.setTag(REPORT_FILED);
		}
		ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
		item2_devide.setVisibility(View.GONE);
		item2.setText("删除");
		item2.setTag("report_delete");
		item2.setVisibility(View.GONE);
		item1.setOnClickListener(diaglistclicklistener_menu);
		item2.setOnClickListener(diaglistclicklistener_menu);
		title.setText("汇报");
	}

	/** 多人任务 点击某一个时 */
	private void listdialog_task_multi() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);
		TextView title = (TextView) window.findViewById(R.id.title);
		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);
		ImageView item2_devide = (ImageView) window.findViewById(R.id.item2_devide);
		item2_devide.setVisibility(View.GONE);
		item2.setVisibility(View.GONE);
		item1.setText("归档");
		item1.setTag("task_filed_multi");
		title.setText("任务");
		item1.setOnClickListener(diaglistclicklistener_menu);
	}

	/** 长按菜单 按条目的 tag 执行操作 */
	private View.OnClickListener diaglistclicklistener_menu = new View.OnClickListener() {

		@Override
		public void onClick(View vClicked) {
			switch (vClicked.getId()) {
			case R.id.item1:
			case R.id.item2:
			case R.id.item3:
				dlg.dismiss();
				// The tag set by each menu builder chooses the action. Any other tag only closes
				// the dialog.
				String workcategory = (String) vClicked.getTag();
				if (APPROVE_CANCEL.equals(workcategory)) {
					cancelApprove(String.valueOf(longclickwork.id));
				} else if (APPROVE_DELETE.equals(workcategory)) {
					deletedialog(APPROVE_DELETE);
				} else if (APPROVE_FILED.equals(workcategory)) {
					filed_approve(String.valueOf(longclickwork.id),longclickwork.multi_task_id);
				} else if (REPORT_DELETE.equals(workcategory)) {
					deletedialog(REPORT_DELETE);
				} else if (REPORT_FILED.equals(workcategory)) {
					filed_report(String.valueOf(longclickwork.id),longclickwork.multi_task_id);
				} else if (TASK_FILED.equals(workcategory)) {
					filed_task(String.valueOf(longclickwork.id));
				}
				 else if (TASK_DELETE.equals(workcategory)) {
					deletedialog(TASK_DELETE);
				} else if (TASK_IGNORE.equals(workcategory)) {
					donotguan_work(String.valueOf(longclickwork.id));
				} else if (TASK_IGNORE_MULTI.equals(workcategory)) {
					donotguan_work_multi(String.valueOf(longclickwork.id));
				} else if (TASK_REMIND.equals(workcategory)) {
					confirmtx(String.valueOf(longclickwork.id));
				} else if (TASK_FILED_MULTI.equals(workcategory)){
					filed_task_multi(String.valueOf(longclickwork.id));
				}
			}
		}
	};

	private void deletedialog(final String deltype) {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		if (APPROVE_DELETE.equals(deltype)) {
			msg.setText("确定删除审批 ？");
		} else if (REPORT_DELETE.equals(deltype)) {
			msg.setText("确定删除汇报 ？");
		} else if (TASK_DELETE.equals(deltype)) {
			msg.setText("确定删除任务 ？");
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The delete request is sent only after confirmation, and uses longclickwork as it
				// is at that moment.
				if (APPROVE_DELETE.equals(deltype)) {
					deleteapprove(String.valueOf(longclickwork.id));
				} else if (REPORT_DELETE.equals(deltype)) {
					deletereport(String.valueOf(longclickwork.id));
				} else if (TASK_DELETE.equals(deltype)) {
					deletework(String.valueOf(longclickwork.id));
				}

			}
		});
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int temp = 0;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case ITEM_RESULT:
				// workid must be a numeric string extra. Only a delete result removes the matching
				// entry.
				int resultid = Integer.parseInt(data.getStringExtra("workid"));
				boolean isdelete = data.getBooleanExtra("delete", false);
				if (isdelete) {
					boolean findsend = false;
					for (WorkList action : workinfos) {
						if (action.id == resultid) {
							findsend = true;
							break;
						}
						temp++;
					}

					if (findsend) {
						workinfos.remove(temp);
						mAdapter.setListData(workinfos);
						mAdapter.notifyDataSetChanged();
					}
				}
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private WorkList getworkbyid(int work_id) {
		String my_id = getCurrentUser().getId();
		if (mworklistClient == null) {
			mworklistClient = WorkDBClient.get(mappContext, my_id);
		}
		return mworklistClient.select(String.valueOf(work_id), my_id);
	}
	private ArrayList<WorkList> getworksbyid(int multitaskid) {
		String my_id = getCurrentUser().getId();
		if (mworklistClient ==null) {
			mworklistClient = WorkDBClient.get(mappContext, my_id);
		}
		return mworklistClient.select_bymulid(String.valueOf(multitaskid),my_id);
	}

	private Comparator<WorkList> comparator = new Comparator<WorkList>() {

		@Override
		public int compare(WorkList lhs, WorkList rhs) {
			String time1 = lhs.create_time;
			String time2 = rhs.create_time;
			int check = 0;
			// Arguments are compared as rhs against lhs, which gives descending create_time, so
			// the newest comes first. The result is clamped to -1, 0 or 1.
			check = time2.compareTo(time1);
			if (check > 0) {
				check = 1;
			} else if (check == 0) {
				check = 0;
			} else {
				check = -1;
			}
			return check;
		}
	};
	private Comparator<WorkList> comparator_msg = new Comparator<WorkList>() {

		@Override
		public int compare(WorkList lhs, WorkList rhs) {
			int time1 = 0;
			int time2 = 0;
			if ("7".equals(lhs.category)) {
				time1 = reportMsgTimeArray.get(lhs.id);
			} else if("2".equals(lhs.category)) {
				time1 = workMsgTimeArray.get(lhs.id);
			}
			if ("7".equals(rhs.category)) {
				time2 = reportMsgTimeArray.get(rhs.id);
			} else if("2".equals(rhs.category)) {
				time2 = workMsgTimeArray.get(rhs.id);
			}
			int check = 0;
			// Scaled receive times are compared newest first. Categories other than "7" and "2"
			// count as time 0 and sort last.
			check = time2 - time1;
			if (check > 0) {
				check = 1;
			} else if (check == 0) {
				check = 0;
			} else {
				check = -1;
			}
			return check;
		}
	};

	protected void success_dialog(String msg) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window error = dlg.getWindow();
		error.setWindowAnimations(R.style.dialog_style);
		error.setContentView(R.layout.dialog_delete_success);
		TextView title = (TextView) error.findViewById(R.id.title);
		title.setText(msg);
		// A new Handler is created on each call. onDestroy removes only the runnable from the
		// latest one.
		mHandler = new Handler();
		mHandler.postDelayed(runnable2, 2000);
	}
	private Runnable runnable2 = new Runnable() {
		
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};

	private WorkList getreportbyid(int work_id) {
		// Reports are looked up in the application's cached list, not in the database. A missing
		// id returns null.
		ArrayList<Report> reports = getApplicationContext().getdbreports();
		if (reports!=null && reports.size() > 0) {
			for (Report report : reports) {
				if (report.id == work_id) {
					return new WorkList(report);
				}
			}
		}
		return null;
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		layout.refreshFailed();
	}

	private void clearunreadnum_filded() {
		RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> messages) {
				if (messages != null && messages.size() > 0) {
					ArrayList<Integer> msgids = new ArrayList<Integer>();
					// Messages match when both the category and the workid string equal the
					// long-pressed item.
					String compare_str = String.valueOf(longclickwork.id);
					for (Message message : messages) {
						MessageContent content = message.getContent();
						String json_extra ;
						JSONObject json = null;
						if (content instanceof TextMessage) {
							TextMessage textMessage = (TextMessage) content;
							json_extra = textMessage.getExtra();
							try {
								json = new JSONObject(json_extra);
							} catch (Exception e1) {
							}
						} 
						String category;
						if (json != null) {
							String work;
							int temp = BaseUtil.jsonget_int(json, "category");
							if (temp != 0) {
								category = String.valueOf(temp);
							} else {
								category = BaseUtil.jsonget_str(json, "category");
							}
							if (longclickwork.category.equals(category)) {
								work = BaseUtil.jsonget_str(json, "workid");
								if (compare_str.equals(work)) {
									msgids.add(message.getMessageId());
								}
							}
						}
					}
					if (msgids.size()>0) {
						int[] ids = new int[msgids.size()];
						int temp = 0;
						for (Integer id : msgids) {
							ids[temp] = id;
							temp++;
						}
						del_msgs(ids);
					}
				}
			}
			@Override
			public void onError(RongIMClient.ErrorCode e) {}
		};
	RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM,
			"task_message",200,callback);
	}
	private void clearunreadnum_filded_multitask() {
		RongIMClient.ResultCallback<List<Message>> callback = new RongIMClient.ResultCallback<List<Message>>() {

			@Override
			public void onSuccess(List<Message> messages) {
				if (messages != null && messages.size() > 0) {
					ArrayList<Integer> msgids = new ArrayList<Integer>();
					for (Message message : messages) {
						MessageContent content = message.getContent();
						String json_extra ;
						JSONObject json = null;
						if (content instanceof TextMessage) {
							TextMessage textMessage = (TextMessage) content;
							json_extra = textMessage.getExtra();
							try {
								json = new JSONObject(json_extra);
							} catch (Exception e1) {
							}
						} 
						String category;
						if (json != null) {
							int work_id,temp;
							temp = BaseUtil.jsonget_int(json, "category");
							if (temp != 0) {
								category = String.valueOf(temp);
							} else {
								category = BaseUtil.jsonget_str(json, "category");
							}
							// Only category "2" messages are matched, by numeric workid against
							// every member of the group.
							if ("2".equals(category)) {
								work_id = BaseUtil.jsonget_int(json, "workid");
								if (longmultiworks !=null && longmultiworks.size()>0) {
									for (WorkList work : longmultiworks) {
										if (work.id == work_id) {
											msgids.add(message.getMessageId());
										}
									}
								}
								
							}
						}
					}
					if (msgids.size()>0) {
						int[] ids = new int[msgids.size()];
						int temp = 0;
						for (Integer id : msgids) {
							ids[temp] = id;
							temp++;
						}
						del_msgs(ids);
					}
					if (longmultiworks != null && longmultiworks.size() > 0) {
						for(WorkList work : longmultiworks){
							// The counts are dropped right away so the badges clear without a new
							// fetch. This happens only when some messages came back.
							workMsgArray.delete(work.id);
						}
					}
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
			}
		};
	RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM,
			"task_message",200,callback);
	}
	private void del_msgs(int[] ids) {
		RongIM.getInstance().deleteMessages(ids,null);
		log_w("del_msgs"+ids);
	}
}

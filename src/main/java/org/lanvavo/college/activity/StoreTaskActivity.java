/*
 * Shows the current user's stored tasks in a scrolling list with a month label. The rows are
 * loaded from the local work database on a background task, then patched in place as local
 * broadcasts report new or changed tasks. LoadWorkListTask reads, sorts and groups the rows,
 * setting allworkinfos, today_index and the two multi-member maps. Its onPostExecute then hands
 * them to filllistdate, which builds or refreshes the adapter. handleEvent edits the same fields
 * on the main thread and calls filllistdate again, except that a delete reruns the whole load.
 * Every later ordering, insertion and month label reads the sort_time that the comparator writes
 * as a side effect.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.StoreTaskRecyclerAdapter;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * The receiver is registered in onCreate and removed in onDestroy, so broadcasts reach handleEvent
 * only while the activity exists.
 */
public class StoreTaskActivity extends BaseActivity
		implements View.OnClickListener {

	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private ProgressBar progressbar;

	private TextView emptyview;

	private TextView monthinfo;

	/**
	 * Set true right after the first adapter setup, so the next onScrolled call, caused by the
	 * initial scrollToPosition, is skipped and the label computed from today_index is kept.
	 */
	private boolean firstsetmonth = false;

	private View emptyLayoutView;
	
	private View search_lay;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;

	/**
	 * Today's date plus " 00:00:00". The comparator measures start_time and deal_time against it,
	 * so it must be set before any load or insert runs.
	 */
	private String nowdatastr;


	private ArrayList<NoteName> note_names;

	/**
	 * The rows the adapter shows, ordered by sort_time. resortworks replaces it wholesale on each
	 * load, and handleEvent edits it in place.
	 */
	private ArrayList<WorkList> allworkinfos;
	private XRecyclerView mRecyclerView;
	private StoreTaskRecyclerAdapter mAdapter;

	/**
	 * Index in allworkinfos of the first item dated today or later, or the last index if none is.
	 * It picks the starting scroll position and the first month label.
	 */
	private int today_index;


	/**
	 * Member rows of a multi-member task posted by this user, keyed by multi_task_id, or by the
	 * first row's id for groups added in handleEvent.
	 */
	private SparseArray<ArrayList<WorkList>> multi_works_map;
	/**
	 * Groups of rows with a negative id sent to several members, keyed by local_create_time. The
	 * first row of each group stands for it in the list.
	 */
	private LongSparseArray<ArrayList<WorkList>> multi_sending_works_map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_storelist);
		super.onCreate(savedInstanceState);
		
		
		
		
		
		// Four local actions are handled: a newly sent task, a changed task, and send success or
		// failure. LocalBroadcastManager delivers them to handleEvent on the main thread.
		mFilter = new IntentFilter("org.lanvavo.college.newworksend");
		mFilter.addAction("org.lanvavo.college.work.change");
		mFilter.addAction("org.lanvavo.college.work.send.sucess");
		mFilter.addAction("org.lanvavo.college.work.send.fail");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		
		
		note_names=getApplicationContext().getnote_names();
		
		LinearLayoutManager mLinearLayoutManager=new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // Must be set before the load below, because the comparator that load uses reads it.
        nowdatastr = BaseUtil.getnowdaystr()+" 00:00:00";

		new LoadWorkListTask().execute();
	}
	
	
	/**
	 * Applies one broadcast to the in-memory list without rereading the database, except for a
	 * delete, which reloads everything.
	 */
	private void handleEvent(Intent intent){
		String action=intent.getAction();
		if("org.lanvavo.college.newworksend".equals(action)){//新发送的任务有数据更新

			ArrayList<WorkList> sendworks = intent.getParcelableArrayListExtra("sendwork");
			if (sendworks == null) {
				return;
			}
			if(sendworks.size()>0){
				// Only category "2" sends are inserted, and the first item stands for the whole
				// send.
				if("2".equals(sendworks.get(0).category)) {
					//根据start_time查找插入位置
					WorkList sw = sendworks.get(0);
					// A fresh LoadWorkListTask is built only to reach its comparator and is never
					// executed. Comparing the item with itself just sets its sort_time.
					new LoadWorkListTask().comparator.compare(sw, sw);
					// Walks backward to the last item whose sort_time is earlier than the new
					// start_time, so the new item goes after it. If every item is later, i ends at
					// -1 and the item goes first.
					int i = allworkinfos.size() - 1;
					for (; i >= 0; i--) {
						WorkList wl = allworkinfos.get(i);
						if (sw.start_time.compareTo(wl.sort_time) > 0) {
							break;
						}
					}
					// If the walk stops at index 2 of a five-item list, the item goes in at 3. If
					// it stops at the last index, i equals size and the item is appended.
					i += 1;
					if (i >= allworkinfos.size()) {
						allworkinfos.add(sw);
					} else {
						allworkinfos.add(i, sw);
					}
					// A send to several members keeps the whole list as a group. The group is
					// keyed by the server id once one exists (positive) and otherwise by
					// local_create_time, matching how LoadWorkListTask keys its groups.
					if (sendworks.size() > 1) {
						if (sw.id > 0) {
							if (null == multi_works_map) {
								multi_works_map = new SparseArray<>(3);
							}
							multi_works_map.put(sw.id, sendworks);
						} else {
							if (null == multi_sending_works_map) {
								multi_sending_works_map = new LongSparseArray<>(3);
							}
							multi_sending_works_map.put(sw.local_create_time, sendworks);
						}
					}
					filllistdate();
				}
			}
		}else if("org.lanvavo.college.work.change".equals(action)){
			String changed_work_id=intent.getStringExtra("changedwork_id");
			String multi_task_id=intent.getStringExtra("multi_task_id");
			String deal_time=intent.getStringExtra("deal_time");
			String create_time=intent.getStringExtra("create_time");
			boolean finish=intent.getBooleanExtra("finish",false);
			boolean delete=intent.getBooleanExtra("delete",false);
			String is_ignore=intent.getStringExtra("ignore");
			String task_status=intent.getStringExtra("task_status");

			String work_content=intent.getStringExtra("workcontent");
			String end_time=intent.getStringExtra("end_time");
			String remind_time=intent.getStringExtra("remind_time");
			String repeat_name=intent.getStringExtra("repeat_name");


			if(delete){//如果类型为修改且是删除操作，则从db重新获取数据
				new LoadWorkListTask().execute();
			}else {

				// The search covers the visible list first and then each member group, so an edit
				// can reach a member row that is hidden behind its group's representative.
				if (!isNull(changed_work_id)) {
					// parseInt throws NumberFormatException on a non-numeric id.
					int workid = Integer.parseInt(changed_work_id);
					WorkList changedwork = null;
					boolean findit=false;
					int listindex=0;
					if(allworkinfos!=null&&allworkinfos.size()>0){
						for (WorkList wl:allworkinfos){
							if(wl.id == workid){
								findit=true;
								break;
							}
							listindex++;
						}
					}
					// listindex counts the items passed before the match, so it is the match's
					// index only when findit is set.
					if (findit) {
						changedwork = allworkinfos.get(listindex);
					}else if(multi_works_map!=null&&multi_works_map.size()>0){//在多人任务中查找
						int array_size=multi_works_map.size();
						int tmpindex=0;
						for(int i=0;i<array_size;i++){
							int key=multi_works_map.keyAt(tmpindex);
							ArrayList<WorkList> singlework_list=multi_works_map.get(key);
							for (WorkList wl : singlework_list) {
								if(wl.id == workid){
									changedwork = wl;
									break;
								}
							}
							tmpindex++;
						}
					}
					// Each extra overwrites its field only when present, so a broadcast can carry
					// just what changed. finish forces task_status to "9", but a non-empty
					// task_status extra is applied later and wins.
					if (null!=changedwork) {
						if(deal_time!=null)
							changedwork.deal_time=deal_time;
						if(finish) {
							changedwork.task_status = "9";
						}
						if(delete) {
							changedwork.is_delete="1";
						}
						if(!isNull(work_content)){
							changedwork.content=work_content;
						}
						if(!isNull(is_ignore)){
							changedwork.is_ignore=is_ignore;
						}
						if(!isNull(task_status)){
							changedwork.task_status=task_status;
						}
						if(!isNull(end_time)){
							changedwork.end_time=end_time;
						}
						if(!isNull(remind_time)){
							changedwork.remind_time=remind_time;
						}
						if(!isNull(repeat_name)){
							changedwork.repeat_name=repeat_name;
						}
						// Only refreshes the adapter; the item keeps its current position in
						// allworkinfos.
						filllistdate();
					}
				}
			}

		}else if("org.lanvavo.college.work.send.sucess".equals(action)){
			// 正在发送的新项目发送成功
			intent.getParcelableArrayListExtra("changedworks");
		} else if ("org.lanvavo.college.work.send.fail".equals(action)) {

		}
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
		// Unregisters before super.onDestroy, so no broadcast is handled after teardown begins.
		if (broadcastManager != null) {
			if (mReceiver != null)
				broadcastManager.unregisterReceiver(mReceiver);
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
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.title_text);
		monthinfo = (TextView) findViewById(R.id.data_work_info);
		emptyview = (TextView) findViewById(R.id.emptyview);
		emptyLayoutView=findViewById(R.id.empty_layout);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		mRecyclerView = (XRecyclerView) findViewById(R.id.listview);
		search_lay=findViewById(R.id.search_lay);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {

		title.setText(R.string.string_task);
		emptyview.setText(String.format(getResources()
				.getString(R.string.empty_rich_content), getResources().getString(R.string.task_history)));

		back.setOnClickListener(this);

		search_lay.setOnClickListener(this);
		// The list has no paging: new data arrives only through reloads and broadcasts.
		mRecyclerView.setPullRefreshEnabled(false);
		mRecyclerView.setLoadingMoreEnabled(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_title_left:
			onKeyBack();
			break;
		case R.id.search_lay:{
				Intent myapp_layout_intent=new Intent(mappContext,SearchWorkActivity.class);
				myapp_layout_intent.putExtra("seatch_type",2);
				startActivity(myapp_layout_intent);
			}
			break;
		case R.id.day_lay:
			// The view's tag must hold the day as a String, or the cast throws ClassCastException.
			String startday=(String) view.getTag();

			Intent intent=new Intent(mappContext,SelMemberFragmentActivity.class);
			intent.putExtra("list_type", 2);
			intent.putExtra("selme", true);
			intent.putExtra("first_me", true);
			intent.putExtra("for_task", true);
			intent.putExtra("startday", startday);
			intent.putExtra("entry","1");
			intent.putExtra("forresult",true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

    /**
     * Runs on the main thread after each load and each broadcast edit. The first call builds the
     * adapter around the current list and maps, scrolls to today and installs the month-label
     * listener. Later calls hand over the current references again, because a reload replaces
     * allworkinfos and may create the maps.
     */
    private void filllistdate() {
        if (allworkinfos == null || allworkinfos.size() == 0) {
            progressbar.setVisibility(View.GONE);
            monthinfo.setVisibility(View.GONE);
        }
        // The search bar is shown only when at least one task exists.
        SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(),allworkinfos!=null && !allworkinfos.isEmpty());
        if (mAdapter == null) {
            mAdapter = new StoreTaskRecyclerAdapter(mContext, allworkinfos, multi_works_map, multi_sending_works_map, getCurrentUser().getId());
            mAdapter.setfutureworklisener(this);
			mAdapter.setnote_names(note_names);
            mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setEmptyView(emptyLayoutView);
            // The +1 offset pairs with onScrolled, which subtracts one from the first visible
            // position before indexing allworkinfos.
            mRecyclerView.scrollToPosition(today_index+1);
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        int FirstItemPostion = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                        if (firstsetmonth) {
                            firstsetmonth = false;
                        } else {
                            // Positions 0 and 1 both map to index 0.
                            if (FirstItemPostion > 0) {
                                FirstItemPostion--;
                            }
                            if (FirstItemPostion < allworkinfos.size()) {
                                String datetime = allworkinfos.get(FirstItemPostion).sort_time;
                                String sub_m = "00";
                                // Characters 0-3 are the year and 5-6 the month, with a leading
                                // zero dropped: month characters "03" give 3月, "11" give 11月.
                                // sort_time must be at least seven characters long.
                                if (datetime.charAt(5) == '0') {
                                    sub_m = datetime.charAt(6) + "";
                                } else {
                                    sub_m = datetime.charAt(5) + "" + datetime.charAt(6);
                                }
                                String monthstr = datetime.substring(0, 4) + "年" + sub_m + "月";
                                monthinfo.setText(monthstr);
                            }
                        }
                    }
                }
            });
            if (allworkinfos != null && allworkinfos.size() > 0) {
                // A load keeps today_index between 0 and count-1 whenever the list is non-empty.
                String datetime = allworkinfos.get(today_index).sort_time;
                String sub_m = "00";
                if (datetime.charAt(5) == '0') {
                    sub_m = datetime.charAt(6) + "";
                } else {
                    sub_m = datetime.charAt(5) + "" + datetime.charAt(6);
                }
                String monthstr = datetime.substring(0, 4) + "年" + sub_m + "月";
                monthinfo.setText(monthstr);
            } else {
                monthinfo.setVisibility(View.GONE);
            }
            firstsetmonth = true;
        } else {
            mAdapter.setListData(allworkinfos, multi_works_map, multi_sending_works_map);
            mAdapter.notifyDataSetChanged();

        }
        progressbar.setVisibility(View.GONE);

    }

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Request id 147 shows a progress dialog before the request and closes it after; on
		// failure the server message is toasted.
		switch (request.getId()) {
		case 147:
			showProgressDialog("请稍后");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 147:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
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
		}
	}

	/**
	 * Loads and arranges the list off the main thread. doInBackground writes the activity's list,
	 * maps and today_index, and onPostExecute renders them.
	 */
	private class LoadWorkListTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			String uid=getCurrentUser().getId();

			WorkDBClient dbclient = WorkDBClient.get(mappContext,uid);
			// A null or empty result leads to an empty list.
			ArrayList<WorkList> worklist = dbclient.select_for_store(uid);
			if(worklist!=null&&worklist.size()>0) {
				// The comparator also fills in each item's sort_time, so the list must be sorted
				// before any code reads sort_time; a lone item is never compared, so it is here.
				comparator.compare(worklist.get(0), worklist.get(0));
				Collections.sort(worklist, comparator);

				ArrayList<WorkList> finalworks=new ArrayList<>();

				// The maps are reused across reloads, so they are emptied before regrouping;
				// otherwise rows from an earlier load would be added to them again.
				if(multi_works_map!=null)
					multi_works_map.clear();
				if(multi_sending_works_map!=null)
					multi_sending_works_map.clear();
                for (WorkList w:worklist){
					// A negative id marks a row with no server id. Such rows with several members
					// are grouped by local_create_time, and only the first of each group enters
					// the list. For example, three rows sharing one local_create_time give one
					// list row and a group of three.
					if(w.id<0){
						if(w.multi_do_user_num<=1){
							finalworks.add(w);
						}else{
							if(null==multi_sending_works_map)
								multi_sending_works_map=new LongSparseArray<>(3);
							ArrayList<WorkList> tmp_multi=multi_sending_works_map.get(w.local_create_time);
							if(null==tmp_multi){
								tmp_multi=new ArrayList<>();
								tmp_multi.add(w);
								multi_sending_works_map.put(w.local_create_time,tmp_multi);
								finalworks.add(w);
							}
							else
								tmp_multi.add(w);
						}
					}else {
						// Rows whose multi_task_id is their own id or 0 stand alone. Member rows
						// of a multi task posted by this user go into multi_works_map and stay out
						// of the list. Member rows posted by others are listed singly.
						if(w.id==w.multi_task_id || w.multi_task_id==0){//单独发送的
                            finalworks.add(w);
                        }else{
                            if(w.post_uid.equals(uid)){
								if(null==multi_works_map)
									multi_works_map=new SparseArray<>(3);
								ArrayList<WorkList> tmp_multi=multi_works_map.get(w.multi_task_id);
								if(null==tmp_multi){
									tmp_multi=new ArrayList<>();
									tmp_multi.add(w);
									multi_works_map.put(w.multi_task_id,tmp_multi);
								}else{
									tmp_multi.add(w);
								}
                            }else {//不是我发布的其他任务，直接作为一个单独项目
                                finalworks.add(w);
                            }
                        }


					}
                }

				// Each group is then tied to a list row. If a list row's id equals the group key,
				// that row is appended to the group. Otherwise the group's first member joins the
				// list, which can break the sort order, so a resort follows.
				int needreadjust_updatetime=0;
				{
					if (multi_works_map != null) {
						int size = multi_works_map.size();
						if (size > 0) {
                            for(int i=0;i<size;i++) {
								int key = multi_works_map.keyAt(i);
								boolean other_member_finished=false;
                                for (WorkList w : finalworks) {
									if(w.id==key){
										other_member_finished=true;
										multi_works_map.get(key).add(w);
										break;
									}
                                }
                                if(!other_member_finished){
                                    WorkList tmp_w=multi_works_map.get(key).get(0);
									if(null==finalworks)
										finalworks=new ArrayList<>();
									finalworks.add(tmp_w);
									needreadjust_updatetime=1;
                                }
                            }
						}
					}
				}
				if(needreadjust_updatetime==1){
					Collections.sort(finalworks, comparator);
				}
				resortworks(finalworks);
				// Safe to clear because resortworks copied the items into a new list.
				finalworks.clear();
				// Finds today_index by walking back while sort_time is today or later. With five
				// items where items 3 and 4 qualify, i stops at 2 and becomes 3. If all qualify, i
				// ends at -1 and becomes 0. If none does, i stays at 4, the last index.
				int count = allworkinfos.size();
                String nowdateStr=BaseUtil.getnowdaystr();
				int i = count - 1;
				while (i >= 0) {
					String sort_time = allworkinfos.get(i).sort_time;
                    if (BaseUtil.compare_str(sort_time,nowdateStr,10)>=0) {
                        i--;
                    }else{
                        break;
                    }

				}

				today_index = i;
                if(today_index<count-1)
                    today_index++;

			}else
			{
				// With nothing in the database, the list becomes empty, and filllistdate shows the
				// empty state.
				allworkinfos = new ArrayList<WorkList>();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			filllistdate();
		}

        /**
         * Writes sort_time on both arguments before comparing. A start_time after nowdatastr keeps
         * start_time. An unfiled task dated today or earlier uses deal_time when it matches today,
         * and otherwise nowdatastr followed by deal_time. A filed task uses filed_time. Items
         * order by sort_time strings ascending, and because Collections.sort is stable, equal
         * strings keep their order.
         */
        private Comparator<WorkList> comparator = new Comparator<WorkList>() {
            @Override
            public int compare(WorkList lhs, WorkList rhs) {
                if (BaseUtil.compare_str((lhs.start_time),
						nowdatastr,10) > 0) {
					lhs.sort_time=lhs.start_time;
				} else {//当天或者已经过去的任务，按照截止时间排序
                    if(lhs.is_filed==0) {//任务没有归档
                        if (BaseUtil.equal_str(nowdatastr, lhs.deal_time,10))//如果截止时间是今天
							lhs.sort_time=lhs.deal_time;
                        else
							lhs.sort_time=nowdatastr+lhs.deal_time;
                    }else {
						lhs.sort_time=lhs.filed_time;
					}
                }
                if (BaseUtil.compare_str((rhs.start_time),
						nowdatastr,10) > 0) {
					rhs.sort_time=rhs.start_time;
				} else {//当天或者已经过去的任务，按照截止时间排序
					if(rhs.is_filed==0) {//任务没有归档
						if (BaseUtil.equal_str(nowdatastr, rhs.deal_time,10))//如果截止时间是今天
							rhs.sort_time=rhs.deal_time;
						else
							rhs.sort_time=nowdatastr+rhs.deal_time;
					}else {
						rhs.sort_time=rhs.filed_time;
					}
				}
				if (rhs.sort_time.compareTo(lhs.sort_time)>0)
					return -1;
				else if (rhs.sort_time.compareTo(lhs.sort_time)==0)
					return 0;
				else
					return 1;
            }
        };

        /**
         * Walks the sorted list in runs of neighbours whose sort_time matches by
         * BaseUtil.equal_str with length 10, and reverses each run of two or more. For example,
         * items a, b, c, d where a, b and c form one run give c, b, a, d. The result becomes
         * allworkinfos; the argument list is not changed.
         */
        private void resortworks(ArrayList<WorkList> haslocalworks) {
			if (haslocalworks == null || haslocalworks.size() == 0)
				return;

			ArrayList<WorkList> sortedworks = new ArrayList<WorkList>();

			ArrayList<WorkList> tmplist = new ArrayList<WorkList>();
			WorkList tmpowork;
			int count = haslocalworks.size();
			for (int i = 0; i < count; i++) {
				WorkList work = haslocalworks.get(i);
				if (i == 0) {
					tmplist.add(work);
				} else {
					tmpowork = haslocalworks.get(i - 1);
					if (BaseUtil.equal_str(work.sort_time,tmpowork.sort_time,10)) {
						tmplist.add(work);
					} else {
						if (tmplist.size() > 1)
							Collections.reverse(tmplist);
						sortedworks.addAll(tmplist);
						tmplist.clear();
						tmplist.add(work);
					}
					// Flushes the final run.
					if (i == count - 1) {
						if (tmplist.size() > 1)
							Collections.reverse(tmplist);
						sortedworks.addAll(tmplist);
					}
				}
			}
			// With one item the loop only fills tmplist at i == 0 and never reaches the flush, so
			// the item is added here.
			if (count == 1) {
				sortedworks.addAll(tmplist);
			}
			allworkinfos = sortedworks;

		}
	}

}

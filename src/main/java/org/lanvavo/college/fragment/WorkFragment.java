/*
 * Shows today's work list. onCreate asks the server for the to-do list, the answer is written into
 * the local work and today tables, and filllist rebuilds the adapter's lists from the database.
 * onResume also calls filllist, so the screen shows local changes each time it comes back to the
 * front, while a pull to refresh repeats the server request. The adapter is built once and
 * afterwards only receives new data, and one click listener routes the header's taps to the note,
 * history, saved-work and new-task screens.
 */
package org.lanvavo.college.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.activity.GuanListActivity;
import org.lanvavo.college.activity.MyHomeWorkActivity;
import org.lanvavo.college.activity.NoteActivity;
import org.lanvavo.college.activity.SearchSendActivity;
import org.lanvavo.college.activity.SearchWorkActivity;
import org.lanvavo.college.activity.SendTaskActivityNew;
import org.lanvavo.college.activity.WorkStoreActivity;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.DayWorkListAdapter;
import org.lanvavo.college.db.ApproveDBClient;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.db.ReportDBClient;
import org.lanvavo.college.db.VoteDBClient;
import org.lanvavo.college.db.TodayWorkDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.WorkList;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * The work tab of the main screen: today's work in DayWorkListAdapter (the to-do tasks I do, the ones
 * I follow, my last sent task and my notes), refreshed from the server's to-do list into the local
 * work database. The header row starts a task or a note and opens all work and saved work.
 */
public class WorkFragment extends RecyclerViewFragment {
	/**
	 * Created by the first call to filllist and reused by every later call.
	 */
	private DayWorkListAdapter mAdapter;
	/**
	 * filllist clears and refills these same list objects each time and then hands them to the
	 * adapter.
	 */
	private ArrayList<WorkList> doworkinfos = new ArrayList<WorkList>();
	private ArrayList<WorkList> ccworkinfos = new ArrayList<WorkList>();
	private ArrayList<WorkList> sendworkinfos = new ArrayList<WorkList>();

	@Override
	public void onCreate(Bundle isSave) {
		super.onCreate(isSave);
		// The server fetch here runs once per fragment creation; after that, only pull to refresh
		// fetches again.
		getTodayWorks();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds from the local database without a network call, so edits made on other screens
		// appear on return.
		filllist();
	}

	@Override
	protected void setListener() {
		search_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchWorkActivity.class));
			}
		});
		// Loading more is turned off, which is why onLoadMore is empty: the whole to-do list
		// arrives in one request.
		mRecyclerView.setLoadingMoreEnabled(false);
		mRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				getTodayWorks();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	/** Splits the open tasks of the local database into mine to do and the ones I follow. */
	private void filllist() {
		String myuid = getUser().getId();
		WorkDBClient client = WorkDBClient.get(getActivity(), myuid);
		doworkinfos.clear();
		ccworkinfos.clear();
		ArrayList<WorkList> all = client.select_notdel(myuid, true);
		if (all != null) {
			for (WorkList w : all) {
				// Tasks with status 9 or 3, and tasks whose is_ignore is "1", are left out; every
				// other task is split by who does it.
				if ("9".equals(w.task_status) || "3".equals(w.task_status) || "1".equals(w.is_ignore)) {
					continue;
				}
				// Comparing from myuid means a null do_uid lands in the followed list instead of
				// throwing; a do_uid equal to myuid goes into doworkinfos.
				if (myuid.equals(w.do_uid)) {
					doworkinfos.add(w);
				} else {
					ccworkinfos.add(w);
				}
			}
		}
		ArrayList<WorkList> sending = client.select_sending(myuid);
		if (sending != null) {
			// Tasks still being sent go to the front of my list, ahead of the stored tasks, in the
			// order select_sending returned them.
			doworkinfos.addAll(0, sending);
		}
		WorkList lastsent = client.get_last_sent(myuid);
		// The adapter and its listeners are set up only once; later calls only swap the data, so
		// no listener is attached twice.
		if (mAdapter == null) {
			mAdapter = new DayWorkListAdapter(this, doworkinfos, sendworkinfos, ccworkinfos, myuid, false);
			mAdapter.setbtoday(true);
			mAdapter.setmsgnumarray(new android.util.SparseIntArray()); // a task set's row adds up its tasks' unread messages
			mAdapter.setnewworklisener(newworklisener);
			mAdapter.setguanworklisener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), GuanListActivity.class));
				}
			});
			mAdapter.setItemClickListener_Send(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), SearchSendActivity.class));
				}
			});
			mRecyclerView.setAdapter(mAdapter);
		} else {
			mAdapter.setDoListData(doworkinfos);
			mAdapter.setCcListData(ccworkinfos);
		}
		// 2026-12-14 周一: the header reads the month, the day and the weekday's last character from it
		mAdapter.setNowdatastr(new SimpleDateFormat("yyyy-MM-dd E", Locale.CHINA).format(new Date()));
		mAdapter.setnote_names(getApplicationContext().getnote_names());
		// lastsent is passed unchanged, including null when nothing has been sent.
		mAdapter.setSendWork(lastsent);
		mAdapter.setNoteworkinfos(NoteDBClient.get(getActivity(), myuid).select_sorttime(myuid));
		// A single full refresh after all setters, so the header and every list redraw together.
		mAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener newworklisener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The id tells which header view was tapped; any id not listed opens
			// SendTaskActivityNew.
			switch (v.getId()) {
			case R.id.notelay:
				startActivity(new Intent(getActivity(), NoteActivity.class));
				break;
			case R.id.historyimg:
				startActivity(new Intent(getActivity(), MyHomeWorkActivity.class));
				break;
			case R.id.allappimg:
				// the saved-work screen reads its counts and newest lines from the caller (WorkStoreActivity.getExras)
				String uid = getUser().getId();
				ArrayList<NoteInfo> notes = NoteDBClient.get(getActivity(), uid).select_sorttime(uid);
				// Counts and lines are read from each database at tap time, so the extras match
				// the data at that moment; a null last task sends a null string extra.
				WorkList last = WorkDBClient.get(getActivity(), uid).get_last_sent(uid);
				// A null note list counts as 0 and an empty one gives a null last line, so a user
				// with no notes still opens the screen.
				startActivity(new Intent(getActivity(), WorkStoreActivity.class)
						.putExtra("mtask_num", WorkDBClient.get(getActivity(), uid).getnum(uid)).putExtra("mlast_task_str", last == null ? null : last.content)
						.putExtra("mnote_num", notes == null ? 0 : notes.size())
						.putExtra("mlast_note_str", notes == null || notes.isEmpty() ? null : notes.get(0).getContent())
						.putExtra("mapprove_num", ApproveDBClient.get(getActivity(), uid).getnum_nodel(uid))
						.putExtra("mreport_num", ReportDBClient.get(getActivity(), uid).getnum_nodel(uid))
						.putExtra("mvote_num", VoteDBClient.get(getActivity(), uid).getnum_nodel(uid))
						.putExtra("mgg_num", GongGaoDBClient.get(getActivity(), uid).getnum(uid)));
				break;
			default:
				startActivity(new Intent(getActivity(), SendTaskActivityNew.class));
				break;
			}
		}
	};

	/** 从服务器刷待办列表 */
	private void getTodayWorks() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the session token is sent with this request.
		params.put("token", getToken());
		// Request id 162 is checked again in callBackForServerSucess to pick out this answer from
		// others.
		getDataFromServer(new HttpRequest(162, addSysWebService("system_service.php?action=get_task_todo_data"), params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				// MResult parses each item of the answer into a WorkList through the inner parse.
				return new MResult<WorkList>(jo) {
					@Override
					public WorkList parse(JSONObject jo) throws RequestException {
						return new WorkList(jo);
					}
				};
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Stops the refresh indicator once the request is over.
		mRecyclerView.refreshComplete();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 162) {
			String myuid = getUser().getId();
			// replace runs before insert_today and filllist, so the list is rebuilt from the rows
			// just written.
			WorkDBClient.get(getActivity(), myuid).replace(((MResult<WorkList>) result).getObjects(), myuid);
			// the today table is what the home-screen widget lists
			TodayWorkDBClient.get(getActivity(), myuid).insert_today(((MResult<WorkList>) result).getObjects(), myuid);
			filllist();
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		// On failure the server's message is shown, and the list keeps its previous local contents
		// because filllist is not called.
		ToastUtils.showLongToast(getActivity(), result.getMsg());
	}
}

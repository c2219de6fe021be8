/*
 * Shows the current user's locally stored notes as a list with pinned notes first, and lets a long
 * press pin, unpin or delete one. LoadWorkListTask reads notes and pin records from the local
 * databases on a worker thread, turns each note into a WorkList carrying its pin time, sorts them
 * with comparator_top and refills allnoteinfos for the adapter. Pinning edits the database and the
 * cached topworks list, then reloads. Deleting asks the server first (request 245) and removes the
 * local row and list entry only in the success callback. Local broadcasts either trigger a full
 * reload or update one entry's id and send status.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.NoteListRecyclerAdapter;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.db.WorkTopDBClient;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkTop;
import org.lanvavo.college.util.SearchLayoutController;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

/**
 * 全部我的作业/笔记 页面
 */
public class MyNoteWorkActivity extends BaseActivity
{
	private ImageButton back, right;
	private TextView title,emptyview;
	private ProgressBar progressBar;
	private NoteListRecyclerAdapter mAdapter;
	private XRecyclerView mRecyclerView;
	private NoteDBClient mnoteClient;
	private ArrayList<NoteInfo> noteinfos;
	/**
	 * Shared with the adapter and refilled on the UI thread after each background load. Every load clears and refills
	 * this same list object rather than replacing it.
	 */
	private ArrayList<WorkList> allnoteinfos = new ArrayList<WorkList>();
	/**
	 * Cache of pin records for this user. LoadWorkListTask queries the database only while this is
	 * null, so settop must keep it in step with the database edits it makes.
	 */
	private ArrayList<WorkTop> topworks;
	/**
	 * Scratch list of pin records with category 8, rebuilt on every load. Matched entries are
	 * removed so each pin is applied to at most one note.
	 */
	private ArrayList<WorkTop> topNotes = new ArrayList<WorkTop>();
	/**
	 * The entry the user last long-pressed; the dialog handlers, settop and deletedialog all act
	 * on it.
	 */
	private WorkList longclickwork;
	/**
	 * Most recently started load; only this one is cancelled in onDestroy.
	 */
	private LoadWorkListTask task;
	/**
	 * Holds whichever dialog is showing, either the action list or the delete confirmation, so
	 * their click handlers can dismiss it.
	 */
	private AlertDialog dlg;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private LocalBroadcastManager broadcastManager;
	private View search_lay,emptyLayoutView;//search
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_myhomework);
		super.onCreate(savedInstanceState);
		// The first load starts at once; later loads are started by the change broadcast and by
		// settop.
		task = new LoadWorkListTask();
		task.execute();

		   // One receiver serves three actions: a note change, a successful send and a failed
		   // send; handleEvent tells them apart.
		   mFilter = new IntentFilter("org.lanvavo.college.changednote");
		    mFilter.addAction("org.lanvavo.college.note.send.sucess");
			mFilter.addAction("org.lanvavo.college.note.send.fail");

			mReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{

					handleEvent(intent);
				}
			};
			broadcastManager = LocalBroadcastManager.getInstance(this);
			// Registered here and unregistered in onDestroy, so events arrive for the whole life
			// of the activity, not only while it is in front.
			broadcastManager.registerReceiver(mReceiver, mFilter);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// cancel(true) makes isCancelled() true, so the build loop in doInBackground stops early,
		// and AsyncTask then skips onPostExecute, so filllistview is not run on a destroyed
		// activity.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
		{
			task.cancel(true); 
		}
		broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}
	
	 private void handleEvent(Intent intent) {
			String action = intent.getAction();
			
			// Any change to a note rebuilds the whole list from the databases.
			if ("org.lanvavo.college.changednote".equals(action))
			{
				NoteInfo send_note = intent.getParcelableExtra("sendnote");
				task = new LoadWorkListTask();
				task.execute();
			}else if("org.lanvavo.college.note.send.sucess".equals(action)){
				NoteInfo send_note = intent.getParcelableExtra("sendnote");
				// Entries are matched by local_create_time rather than by id; the first match
				// takes over the id and send status carried by the sent note.
				if(send_note!=null&&allnoteinfos!=null&&allnoteinfos.size()>0){
					for(WorkList add_noteinfo:allnoteinfos){
						if(add_noteinfo.local_create_time==send_note.local_create_time){
							add_noteinfo.id=send_note.id;
							add_noteinfo.sendsuccess=(send_note.getSendstatus());
							break;
						}
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}else if("org.lanvavo.college.note.send.fail".equals(action)){
				// A missing extra yields 0, and any value of 0 or below ends handling without
				// touching the list or the adapter.
				long local_create_time = intent.getLongExtra("local_create_time", 0);
				if(local_create_time<=0)return;
				if(allnoteinfos!=null&&allnoteinfos.size()>0){
					for(WorkList add_noteinfo:allnoteinfos){
						if(add_noteinfo.local_create_time==local_create_time){
							add_noteinfo.sendsuccess="fail";
							break;
						}
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	@Override
	protected boolean onKeyBack()
	{
		finish();
		return true;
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
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		emptyview=(TextView)findViewById(R.id.emptyview);
		emptyLayoutView=findViewById(R.id.empty_layout);
		mRecyclerView = (XRecyclerView) findViewById(R.id.list);

		search_lay=findViewById(R.id.search_lay);
	}

	@Override
	protected void getExras()
	{

	}

	@Override
	protected void setListener()
	{
		title.setText(R.string.string_note);
		emptyview.setText(String.format(getResources().getString(R.string.empty_rich_content), getResources().getString(R.string.string_note)));
		back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
		search_lay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoSearch();
			}
		});

		// Pull-to-refresh and load-more are off; the list changes only through LoadWorkListTask,
		// handleEvent and delnote.
		mRecyclerView.setPullRefreshEnabled(false);
		mRecyclerView.setLoadingMoreEnabled(false);

	}

	private void filllistview()
	{
		
		// The search bar is shown only when there is at least one entry.
		SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), allnoteinfos==null||allnoteinfos.isEmpty()?false:true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// The adapter is built once around allnoteinfos and later calls hand it the same list and
		// redraw it. The empty view is attached at creation, so it appears whenever the list has
		// no entries.
		if (mAdapter == null)
		{
			mAdapter = new NoteListRecyclerAdapter(mContext, allnoteinfos, longlistener);
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setEmptyView(emptyLayoutView);
		}
		else
		{
			mAdapter.setListData(allnoteinfos);
			mAdapter.notifyDataSetChanged();
		}
		mRecyclerView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}
	
	/**
	 * 可以展示进度条
	 */
	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{
		  progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{
		 progressBar.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
		// 245 is the id given to the delete request in remove_note. The note id is read back from
		// the request parameters; if it does not parse, noteid stays 0 and the local removal is
		// skipped, but the delete_note_after broadcast is still sent with the raw string.
		case 245:
			int noteid=0;
			String note_id_id = request.getParams().get("note_id");
			try{
				 noteid = Integer.parseInt(note_id_id);
			}catch (Exception e) {
			}
			if(noteid>0)delnote(noteid);
			LocalBroadcastManager.getInstance(MyNoteWorkActivity.this).sendBroadcast(new Intent("org.lanvavo.college.delete_note_after").putExtra("noteid", note_id_id));

			break;
		default:
			break;
		}
	
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{

	}

	/**
	 * Builds the sorted list in loaded on a worker thread, then copies it into allnoteinfos in
	 * onPostExecute, so the list the adapter holds changes only on the UI thread.
	 */
	private class LoadWorkListTask extends AsyncTask<Void, Void, Void>
	{
		private ArrayList<WorkList> loaded;

		@Override
		protected void onPreExecute()
		{
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... voids)
		{
			log_w("LoadWorkListTask  doInBackground");
			// mnoteClient, noteinfos, topworks and topNotes are activity fields and are written
			// here on the worker thread.
			String userid = getCurrentUser().getId();

			if (mnoteClient == null)
				mnoteClient = NoteDBClient.get(mappContext, userid);

			noteinfos = mnoteClient.select_sorttime(userid);

			// With no notes, loaded stays null, so onPostExecute leaves allnoteinfos as it was and
			// only calls filllistview.
			if ((noteinfos == null || noteinfos.size() == 0))
				return null;

			log_w("LoadWorkListTask  select all");

			WorkTopDBClient mWorkTopDBClient = WorkTopDBClient.get(mappContext, userid);
			// Pin records are read from the database only on the first load; after that the cached
			// list, as edited by settop and listdialog_note, is used.
			if (topworks == null)
			{
				topworks = mWorkTopDBClient.select(userid);
			}

			topNotes.clear();
			if (topworks != null)
			{
				// every pinned note entry is taken
				for (WorkTop topwork : topworks)
				{
					if (topwork.category == 8)
					{
						topNotes.add(topwork);
					}
				}
			}
			log_w("LoadWorkListTask  allnoteinfos all");
			loaded = new ArrayList<WorkList>();
			for (NoteInfo noteinfo : noteinfos)
			{
				// Checked per note so a cancel from onDestroy ends the loop; the partial list is
				// then dropped because onPostExecute does not run.
				if (isCancelled()) break;
				WorkList work = new WorkList(noteinfo);
				// The first pin record with the same id sets the note's top time and is removed
				// from topNotes. The break right after remove means the for-each iterator is never
				// advanced after the list changes.
				if (topNotes != null)
				{
					for (WorkTop topwork : topNotes)
					{
						if (isCancelled()) break;
						if (topwork.id == work.id && topwork.category == 8)
						{
							work.settoptime(topwork.time);
							topNotes.remove(topwork);
							break;
						}
					}
				}

				loaded.add(work);
			}
			log_w("LoadWorkListTask  Collections.sort all");
			// Sorts pinned notes first, newest pin first, then the rest by deal_time; see
			// comparator_top.
			Collections.sort(loaded, comparator_top);

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			if (loaded != null)
			{
				allnoteinfos.clear();
				allnoteinfos.addAll(loaded);
			}
			filllistview();
		}
	}
	
	OnLongClickListener longlistener = new OnLongClickListener()
	{
		@Override
		public boolean onLongClick(View v)
		{
			// Each row view's tag holds its WorkList. Untagged views open no dialog, and returning
			// true consumes the long press either way.
			if (v.getTag() != null)
			{
				longclickwork = (WorkList) v.getTag();
				{
					listdialog_note();
				}
			}

			return true;
		}
	};

	private void gotoSearch(){
		Intent intent = new Intent(mappContext, SearchWorkActivity.class);
		// The search screen gets type 8, the same category number this screen uses for note pin
		// records.
		intent.putExtra("seatch_type", 8);
		startActivity(intent);
	}
	
	
	
	private void listdialog_note()
	{

		dlg = new AlertDialog.Builder(MyNoteWorkActivity.this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		// The custom layout is put into the window after show(), replacing the dialog's default
		// content.
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_list);

		TextView title = (TextView) window.findViewById(R.id.title);

		TextView item1 = (TextView) window.findViewById(R.id.item1);
		TextView item2 = (TextView) window.findViewById(R.id.item2);

		int workid = longclickwork.id;

		//使用 topworks
		boolean iswording = false;
		// Pin state is re-read from the database here and replaces the cached topworks, so the
		// label follows the stored state.
		topworks = WorkTopDBClient.get(mappContext, getCurrentUser().getId()).select(getCurrentUser().getId());
		if (topworks != null && topworks.size() > 0)
		{
			for (WorkTop topwork : topworks)
			{
				if (workid == topwork.id && 8 == topwork.category)
				{
					iswording = true;
					break;
				}
			}
		}

		// The tag records what item1 will do: 1 means the note is pinned and item1 unpins it, 0
		// means it is not and item1 pins it.
		if (iswording)
		{
			item1.setText("取消置顶");
			item1.setTag(1);
		}
		else
		{
			item1.setText("置顶");
			item1.setTag(0);
		}

		item2.setText("删除");

		title.setText(R.string.string_note);
		item1.setOnClickListener(diaglistclicklistener_note);
		item2.setOnClickListener(diaglistclicklistener_note);

	}

	private View.OnClickListener diaglistclicklistener_note = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				
			case R.id.item1:
				if ((Integer) v.getTag() == 0)
				{
					settop(longclickwork.id, longclickwork.category , true);
				}
				else
				{
					settop(longclickwork.id, longclickwork.category , false);
				}

				dlg.dismiss();
				break;
			case R.id.item2:
				dlg.dismiss();
				deletedialog();
				break;
			}
		}
	};

	private void settop(int workid, String category, boolean istop)
	{
		String userid=getCurrentUser().getId();
		// A category that does not parse as an integer is stored as type 0.
		int typeFlag=0;
		try{
			typeFlag=Integer.parseInt(category);
		}catch (Exception e) {
		}
		// Pin time is whole seconds since the epoch; comparator_top puts larger values first, so
		// the most recently pinned note leads the list.
		int totime = (int) (System.currentTimeMillis() / 1000);
		WorkTopDBClient workTopDBClient = WorkTopDBClient.get(mappContext, userid);
		if (istop)
		{

			workTopDBClient.insert(workid, typeFlag, totime , userid);
			longclickwork.settoptime(totime);
			// The cache gets the same record as the database, because the reload below reads the
			// cache rather than the database.
			if (topworks == null)
			{
				topworks = new ArrayList<WorkTop>();
			}
			WorkTop topwork=new WorkTop(workid, typeFlag, totime);
			topworks.add(topwork);
		}
		else
		{
			workTopDBClient.delete(workid, typeFlag, userid);

			longclickwork.settoptime(0);
			
			// n counts the records before the first match, so remove(n) drops exactly that record
			// by index; with no match nothing is removed.
			boolean find = false;
			int n = 0;
			if (topworks != null && topworks.size() > 0)
			{
				for (WorkTop topwork : topworks)
				{
					if (workid == topwork.id && typeFlag == topwork.category)
					{
						find = true;
						break;
					}
					n++;
				}
			}
			if (find)
			{
				topworks.remove(n);
			}
			
		}
		// The reload re-sorts the list so the changed note moves to its new place.
		task = new LoadWorkListTask();
		task.execute();
	}

	private Comparator<WorkList> comparator_top = new Comparator<WorkList>()
	{
		@Override
		public int compare(WorkList lhs, WorkList rhs)
		{
			// The initial -1 covers the case where the left item has the larger top time. Example:
			// top times 0 and 1200 give compare(0-item, 1200-item) = 1, so the pinned item sorts
			// first. When both are equal, the entry whose deal_time string is greater comes first,
			// and equal strings give 0.
			int result = -1;

			int toptime_left = lhs.gettoptime();
			int toptime_right = rhs.gettoptime();
			String dealtime_left = lhs.deal_time;
			String dealtime_right = rhs.deal_time;
			if (toptime_right > toptime_left)
			{
				result = 1;
			}
			else if (toptime_right == toptime_left)
			{
				if (dealtime_right.compareTo(dealtime_left) > 0)
				{
					result = 1;
				}
				else if (dealtime_right.compareTo(dealtime_left) == 0)
				{
					result = 0;
				}
				else
				{
					result = -1;
				}

			}
			return result;
		}
	};

	//以下为删除操作
	private void deletedialog()
	{

		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定删除记事 ？");

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Only the server request is made here; the local row and list entry are removed
				// in callBackForServerSucess after the server answers.
				dlg.dismiss();
				remove_note(String.valueOf(longclickwork.id));
			}
		});

	}

	private void remove_note(String delnoteid)
	{
		String url = addSysWebService("system_service.php?action=remove_note");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getToken());
		params.put("note_id", delnoteid);
		
		// Id 245 routes the reply to the delete case of callBackForServerSucess; the body is
		// parsed only into a BaseResult.
		HttpRequest request = new HttpRequest(245, url, params)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException
			{
				return new MResult<BaseResult>(jsonObject)
				{
					@Override
					public BaseResult parse(JSONObject jsonObject) throws RequestException
					{
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);

	}
	private void delnote(int delnoteid){
		// Removes the local database row, then the first list entry with that id; the loop breaks
		// right after remove, so the shifted indexes are never used.
		NoteDBClient.get(mappContext, getCurrentUser().getId()).delete(String.valueOf(delnoteid), getCurrentUser().getId());
		for(int i=0;i<allnoteinfos.size();++i){
			WorkList work = allnoteinfos.get(i);
			if (work.id == delnoteid){
				allnoteinfos.remove(work);
				break;
			}
		}
		// Hides the search bar once the last entry is deleted.
		SearchLayoutController.getInstance().setSearchLayoutVisibility(getWindow(), allnoteinfos==null||allnoteinfos.isEmpty()?false:true);

		mAdapter.setListData(allnoteinfos);
		mAdapter.notifyDataSetChanged();
	}
}

/*
 * Shows the detail screen for one task and keeps it in step with the rest of the app through local
 * broadcasts. The task is loaded in one of two ways: from the server by id, or, while a new task
 * is still being sent, from the local work database and the LitePal send record. Once the detail
 * arrives, check_filllist builds two list headers and the progress list from the shared
 * WorkDetail. SetHeadinfo and set_bottom_status_view turn the viewer's role and the task status
 * into the visible buttons, and onClick and bottom_func turn taps into server requests or other
 * screens. Each HTTP reply is routed by its request id through callBeforeDataBack, the success or
 * failure callback, and then callAfterDataBack.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.brirobex.audio.AudioPlayerView;
import com.brirobex.audio.AudioUtil;
import com.brirobex.commonview.dialog.ConfirmDialog;
import com.brirobex.photopicker.entity.ImageInfos;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.OKRProgressAdapter;
import org.lanvavo.college.adapter.PictureAdapter3;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.db.WorkNoticeDBClient;
import org.lanvavo.college.entity.Ccpersion;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.entity.OKRInfoProgress;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.TaskId;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.Warning;
import org.lanvavo.college.entity.WorkDetail;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkNotice;
import org.lanvavo.college.entity.WorkReply;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.util.AudioPlayerUtil;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.DDPopupMenu_Accept;
import org.lanvavo.college.view.OptionPopupMenu_New;
import org.lanvavo.college.view.RefreshLoadmoreLayout;
import org.lanvavo.college.view.SpanablePopupMenu;
import org.lanvavo.college.view.SpannableTextView;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class TaskInfoActivity extends BaseActivity implements OnClickListener {
	private ImageButton back;
	private TextView title;
	private Button finishbtn;
	private ImageButton right;

	private View sendstatuslay;
	private ImageView sendstatusimg;
	private TextView sendstatustxt;

	private XtomListView listview;
	private RefreshLoadmoreLayout layout;
	private ProgressBar progressbar;
	private AlertDialog dlg;

	private View input_bottom;
	private View input_bottom2;
	private View devideline_1;
	private View devideline_2;
	private Button bittom_btn_1;
	private Button bittom_btn_2;
	private View messagebtn;
	private TextView message_number;

	/**
	 * Both flags are set in SetHeadinfo from the viewer's role and the task status, and
	 * can_changeother is also set to true after an accept reply.
	 */
	boolean can_changeexe;
	boolean can_changeother;

	/**
	 * Passed to PictureAdapter3 when it is created and on every full refresh, as its deletable
	 * flag.
	 */
	private boolean bedit_status = false;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;
	private View topView;
	private LocalBroadcastManager broadcastManager;
	private boolean expand = false;

	private View mheadview;
	private View mheadview_0;

	private View topHeadView;
	private TextView topStatusTips;
	private View newredlay;

	// header1
	private SpannableTextView contentText;
	private TextView owerNameText;
	private TextView moreSettingText;
	private EditText contentedit;
	private ImageButton statusimg;

	// header2
	private ImageView addpicimg;

	private RecyclerView picRecyclerView;
	private PictureAdapter3 mpicAdapter;
	private View posterlay;
	private TextView postname;
	private TextView postdate;
	private TextView posttime;

	private boolean sended_broadcast = false;

	
	private View iv_voice_lay;
	private Button toggle_play;
	private ImageView audio_play_icon;
	private ImageView audio_play_img;
	private TextView audio_duration;

	private View delaylay;
	
	private View delaylay2;
	private TextView yqjlnum;

	/**
	 * Holds the image URLs or local paths shown in the picture grid. Once created, SetHeadinfo
	 * clears and refills this same list instead of replacing it.
	 */
	private ArrayList<String> mPics;
	/**
	 * Server image records whose small URL showpiclistener matches in order to open the large
	 * version.
	 */
	private ArrayList<UpImages> upimgs;

	private ArrayList<String> dataList;

	private ArrayList<SimpleUser> exeuserList;
	private ArrayList<SimpleUser> ccuserList;

	/**
	 * Both camera paths are written to the saved state in onSaveInstanceState and read back in
	 * onCreate, so they survive recreation of the activity.
	 */
	private String imagePathByCamera;
	private String tempPath;

	private Timer mTimer;
	private TimerTask mTimerTask;

	private ArrayList<OKRInfoProgress> scheduleArrayList = new ArrayList<OKRInfoProgress>();
	private OKRProgressAdapter mScheduleAdapter;

	private ArrayList<WorkReply> workreplys = new ArrayList<WorkReply>();

	private OptionPopupMenu_New mPopupMenu;
	private DDPopupMenu_Accept mPopupMenuAccept;
	private SpanablePopupMenu mSpanPopupMenu;
	/**
	 * Vertical offset in pixels used when the title-bar menu drops down; onCreate computes it from
	 * 10dp.
	 */
	private int op_y;

	/**
	 * Server id of the task as a string. It is null while the task exists only as a local send
	 * record; onClick treats null or "-1" as not yet actionable.
	 */
	private String work_id;
	/**
	 * Local creation timestamp of the task, or 0 when the intent did not supply one. It is the key
	 * for local send records and for matching send-success broadcasts.
	 */
	private long work_creattime;

	/**
	 * Set once chat messages about this task have been deleted, so that onStop tells the work list
	 * to refresh.
	 */
	private boolean msgcleaned;

	private int right_type;// 0-无 1右上菜单 2完成按钮 4删除按钮
	private boolean bposter = false; // 发布人
	private boolean bdoer = false; // 工作人
	private int sendindex;
	/**
	 * Display name of the doer, with the note name preferred; txacceptdialog shows it in colour.
	 */
	private String dousername;

	/**
	 * Poster nickname passed as targetname to the summary screen. It is set only from a server
	 * detail reply, so it stays null for a task loaded locally.
	 */
	String post_nickname;

	/**
	 * Null until the first load completes. SetHeadinfo and most action handlers dereference it, so
	 * they depend on gettaskinfo having filled it first.
	 */
	private WorkDetail work_detail;
	private boolean from_widget;
	private boolean from_notification;
	private boolean from_message_list;
	private boolean from_today;

	/**
	 * Gate for check_filllist: the list is built only when both flags are true. breply_geted is
	 * set to true before every detail fetch, so in practice only the detail gates the list.
	 */
	private boolean bdetail_geted;
	private boolean breply_geted;

	private boolean bfirstload = true;
	private String do_uid;
	private String do_nickname;
	private String myuid;
	private ArrayList<NoteName> note_names;

	final int REPAET_RESULT = 20;
	/**
	 * Request code for the message list screen; its result carries the updated reply count.
	 */
	final int REPLAY_RESULT = 21;
	/**
	 * Request code for the summary screen; any OK result reloads the whole task.
	 */
	final int ADD_SCHEDULE_RESULT = 22;

	/**
	 * One-shot flag consumed in onResume. It is set only on a fresh start, not when the activity
	 * is restored from saved state.
	 */
	private boolean needget_taskinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_taskinfo);
		super.onCreate(savedInstanceState);

		// Setup stops here when checkLoginStatus returns true, so none of the later fields are
		// initialised.
		if (checkLoginStatus())
			return;

		note_names = getApplicationContext().getnote_names();

		// Seven actions, all dispatched through handleEvent. LocalBroadcastManager delivers only
		// in-process broadcasts, and the receiver is unregistered in onDestroy.
		mFilter = new IntentFilter("org.lanvavo.college.work.send.sucess");
		mFilter.addAction("org.lanvavo.college.work.msg.change");
		mFilter.addAction("org.lanvavo.college.easemob.newtask");
		mFilter.addAction("org.lanvavo.college.work.change");
		mFilter.addAction("org.lanvavo.college.newworksend");
		mFilter.addAction("org.lanvavo.college.changedworks");
		mFilter.addAction("org.lanvavo.college.h5SendTaskDelayApprove");

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};

		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);

		// newoptions caches on disk only. options shows the same placeholder for loading, empty
		// and failed images, caches in memory and on disk, and rounds corners with radius 6.
		newoptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).build();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.headtest)
				.showImageForEmptyUri(R.drawable.headtest).showImageOnFail(R.drawable.headtest).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(6)).build();

		// The detail is marked outstanding and the replies as already received, so the list fills
		// as soon as the detail reply arrives.
		bdetail_geted = false;
		breply_geted = true;
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState
					.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			log_w("onCreate  imagePathByCamera = " + imagePathByCamera);

			String mSessionId = savedInstanceState.getString("sessionID");
			// A non-empty saved session id is written back into HttpUtil.sessionCookie, so
			// requests after recreation carry the same session.
			if (!isNull(mSessionId)) {
				xtom.frame.http.HttpUtil.sessionCookie = mSessionId;
			}
		}else{
			needget_taskinfo = true;
		}

		// Repeat-option labels in menu order, from no repeat through to the custom option.
		dataList = new ArrayList<String>();
		dataList.add("不重复");
		dataList.add("每天");
		dataList.add("工作日");
		dataList.add("每周");
		dataList.add("每两周");
		dataList.add("每月");
		dataList.add("每年");
		dataList.add("自定义");

		myuid = getCurrentUser().getId();
		mHandler = new Handler();

		// Clears the remind-unread flag stored under this task's key, which is built from work_id
		// as it stands at this point.
		String key = "remindnoread_"+work_id;
		Prefs.saveBoolean(getApplicationContext(), key, false);
		// Converts 10dp to pixels and rounds: at density 3.0 this gives 30.5, truncated to 30.
		int operation_width = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		op_y = operation_width;
	}


	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		log_w("onSaveInstanceState  imagePathByCamera = " + imagePathByCamera);
		// Only non-empty camera paths are saved; the session cookie is saved every time.
		if (!isNull(imagePathByCamera)) {
			savedInstanceState.putString("imagePathByCamera", imagePathByCamera);
		}
		if (!isNull(tempPath)) {
			savedInstanceState.putString("tempPath", tempPath);
		}

		savedInstanceState.putString("sessionID",
				xtom.frame.http.HttpUtil.sessionCookie);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Dispatches each registered broadcast action. Most branches act only when the broadcast names
	 * this task, either by server id or, for send success, by local creation time; matching events
	 * call gettaskinfo again.
	 */
	private void handleEvent(Intent intent) {
		String action = intent.getAction();
		if ("org.lanvavo.college.easemob.newtask".equals(action)) {
			gettaskinfo();
		} else if ("org.lanvavo.college.work.msg.change".equals(action)) {
			// When this activity sent the msg.change broadcast itself (see onStop), the first echo
			// is skipped and the flag reset, so the task is not reloaded for its own change.
			if (mysendworkbroadcast) {
				mysendworkbroadcast = false;
			} else {
				String changedwork_id = intent.getStringExtra("work_id");
				if (!isNull(changedwork_id) && changedwork_id.equals(work_id)) {
					gettaskinfo();
				}
			}
		}else if ("org.lanvavo.college.work.send.sucess".equals(action)) {
			log_w("taskinfo org.lanvavo.college.work.send.sucess work_creattime ");
			// A work_creattime of 0 means the screen was opened for a task that was already on the
			// server, so send-success broadcasts are ignored.
			if(work_creattime!=0){
				ArrayList<WorkList> changed_list = intent.getParcelableArrayListExtra("changedworks");
				if(changed_list!=null&&changed_list.size()>0){
					for(WorkList worklist:changed_list){
						log_w("taskinfo work_creattime = "+work_creattime+", local_create_time ="+worklist.local_create_time);
						if(work_creattime==worklist.local_create_time){
							// If the broadcast carries a single changed work with the same
							// creation time, it is taken to be this task. With several works
							// sharing that time, the doer is compared as well: by uid, or by
							// nickname when the uid is empty or "0".
							if(changed_list.size()==1){
								onSendSuccess(worklist);
								return;
							}
							String mdouid = worklist.do_uid;
							if(isNull(mdouid)||"0".equals(mdouid)){
								String mdounickname = worklist.do_nickname;
								if(mdounickname.equals(work_detail.getdo_nickname())){
									onSendSuccess(worklist);
									return;
								}
							}else{
								if(mdouid.equals(work_detail.getdo_uid())){
									onSendSuccess(worklist);
									return;
								}
							}
						}
					}
				}
			}
		}else if ("org.lanvavo.college.work.change".equals(action)) {
			WorkDetail mwork_detail = intent.getParcelableExtra("work_detail");
			// A task without a server id ignores this event, as in the h5 branch below.
			if (mwork_detail!=null&&!isNull(work_id)&&work_id.equals(mwork_detail.getId())) {
				// Resetting both flags and the page makes this refetch behave like a
				// pull-to-refresh, and the progress bar shows until the reply arrives.
				bdetail_geted = false;
				breply_geted = true;
				page = 0;
				gettaskinfo();
				progressbar.setVisibility(View.VISIBLE);
			}
		}else if ("org.lanvavo.college.newworksend".equals(action)||"org.lanvavo.college.changedworks".equals(action)) {
			String mtask_id = intent.getStringExtra("task_id");
			if (!isNull(work_id)&&work_id.equals(mtask_id)) {
				bdetail_geted = false;
				breply_geted = true;
				page = 0;
				gettaskinfo();
				progressbar.setVisibility(View.VISIBLE);
			}
		}else if ("org.lanvavo.college.h5SendTaskDelayApprove".equals(action)) {
			String mtask_id = intent.getStringExtra("task_id");
			if (!isNull(work_id)&&work_id.equals(mtask_id)) {
				gettaskinfo();
			}
		}
	}

	/**
	 * Adopting the server id switches gettaskinfo from the local lookup to the server request. The
	 * success banner then hides itself after 1500 ms through runnable4.
	 */
	private void onSendSuccess(WorkList worklist) {
		work_id = String.valueOf(worklist.id);
		gettaskinfo();
		setSendingStatus("success");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches only once per fresh start. A restored activity does not fetch here, and later
		// reloads come from broadcasts, refresh and results instead.
		if(needget_taskinfo){
			needget_taskinfo = false;
			gettaskinfo();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected boolean onKeyBack() {
		if (mSpanPopupMenu != null && mSpanPopupMenu.isShowing()) {
			mSpanPopupMenu.dimiss();
		} else if (playerUtil != null && playerUtil.stopall()) {

		} else if (mPopupMenuAccept != null && mPopupMenuAccept.isShowing()) {
			mPopupMenuAccept.dimiss();
		} else {
			checkfinish();
			finish();
		}
		return true;
	}

	/**
	 * When the screen was opened from a widget or a notification and no FirstPageActivity is on
	 * the activity stack, that page is started so that closing this screen does not leave the app.
	 */
	private void checkfinish() {
		if (from_widget || from_notification) {
			boolean inFirstPage = ActivityStack
					.getTopActivity(FirstPageActivity.class) != null;
			if (!inFirstPage) {
				Intent fi = new Intent(mContext, FirstPageActivity.class);
				startActivity(fi);
			}
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onStop() {
		// 如果正在播放,关闭
		if (audioplayerview.getVisibility() == View.VISIBLE) {
			if (audioRecordUtil == null) {
				audioRecordUtil = AudioUtil.getInstance(this);
			}
			audioRecordUtil.stopPlayback();
			audioplayerview.setVisibility(View.GONE);
		}
		super.onStop();

		// mysendworkbroadcast is set before sending, so this activity's own receiver skips the
		// echo. Note that the id travels under the key "changedwork_id".
		if (msgcleaned) { // 清除消息后，回到列表
			mysendworkbroadcast = true;
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.college.work.msg.change");
			intent.putExtra("changedwork_id", work_id);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	@Override
	protected void onDestroy() {
		progressbar = null;
		try {
			if (playerUtil != null) {
				playerUtil.stopall();
				playerUtil.destroyService();
			}
			// 移除延时线程
			if (mHandler != null && runnable2 != null) {
				mHandler.removeCallbacks(runnable2);
			}
			if (mHandler != null && runnable3 != null) {
				mHandler.removeCallbacks(runnable3);
			}
			if (mHandler != null && runnable4 != null) {
				mHandler.removeCallbacks(runnable4);
			}
			mHandler = null;
			runnable2 = null;
			runnable3 = null;
			runnable4 = null;
			broadcastManager.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}

		dlg = null;
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		finishbtn = (Button) findViewById(R.id.button_finish);
		sendstatuslay = findViewById(R.id.sendstatuslay);
		sendstatusimg = (ImageView) findViewById(R.id.sendstatusimg);
		sendstatustxt = (TextView) findViewById(R.id.sendstatustxt);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		input_bottom = findViewById(R.id.input_bottom);
		input_bottom2 = findViewById(R.id.input_bottom2);
		devideline_1 = findViewById(R.id.devideline_1);
		devideline_2 = findViewById(R.id.devideline_2);
		bittom_btn_1 = (Button) findViewById(R.id.bittom_btn_1);
		bittom_btn_2 = (Button) findViewById(R.id.bittom_btn_2);
		messagebtn = findViewById(R.id.add_message);
		message_number = (TextView) findViewById(R.id.message_number);

		layout = (RefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout); 
		listview = (XtomListView) findViewById(R.id.listview);

		topView = findViewById(R.id.topview);
		audioplayerview = (AudioPlayerView) findViewById(R.id.audioplayerview);
	}

	@Override
	protected void getExras() {

		// A positive int extra wins and is converted to a string, so an int 42 becomes "42".
		// Otherwise the string extra is used, and it may be null for a task that is still being
		// sent.
		int work_id_int = mIntent.getIntExtra("work_id", 0);
		if (work_id_int > 0) {
			work_id = String.valueOf(work_id_int);
		} else {
			work_id = mIntent.getStringExtra("work_id");
		}

		do_uid = mIntent.getStringExtra("do_uid");
		do_nickname = mIntent.getStringExtra("do_nickname");
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		from_notification = mIntent.getBooleanExtra("from_notification", false);
		from_message_list = mIntent.getBooleanExtra("from_message_list", false);
		from_today = mIntent.getBooleanExtra("from_today", false);
	}

	@Override
	protected void setListener() {
		title.setText("详情");
		back.setOnClickListener(this);
		right.setOnClickListener(this);
		right.setVisibility(View.GONE);

		finishbtn.setOnClickListener(this);
		bittom_btn_1.setOnClickListener(this);
		bittom_btn_2.setOnClickListener(this);

		messagebtn.setOnClickListener(this);

		// Pull-to-refresh resets the flags and the page and reloads the detail. Layout-level
		// load-more is switched off just below.
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout refreshLayout) {
				bdetail_geted = false;
				breply_geted = true;
				page = 0;
				gettaskinfo();
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout refreshLayout) {

			}
		});
		layout.setLoadmoreable(false);

		listview.setOnStartLoadListener(new XtomListView.OnStartLoadListener() {

			@Override
			public void onStartLoadmore() {
				// Only advances the page counter that getreplylist sends; no request starts here.
				page++;
			}
		});
	}

	
	/**
	 * Inflates the content header once. check_filllist calls this before addHeadView, so the
	 * content header sits above the picture and poster header.
	 */
	private void addHeadView_0() {

		if (null == mheadview_0) {
			mheadview_0 = LayoutInflater.from(mContext).inflate(R.layout.head_taskinfo_0, null);

			findHeadView_0(mheadview_0);
			listview.addHeaderView(mheadview_0);
		}
	}

	/**
	 * The first call inflates, binds, fills and attaches the header; every later call only refills
	 * it from work_detail.
	 */
	private void addHeadView() {

		if (null == mheadview) {
			mheadview = LayoutInflater.from(mContext).inflate(R.layout.head_taskinfo, null);

			findHeadView(mheadview);
			SetHeadinfo();
			listview.addHeaderView(mheadview);
		} else {
			SetHeadinfo();
		}

	}

	/**
	 * The edit field mirrors every change into the spannable view, so setting its text in
	 * SetHeadinfo also updates the read-only text. Taps on spans in that text go to
	 * handlerSpanable.
	 */
	private void findHeadView_0(View headview) {
		contentText = (SpannableTextView) headview.findViewById(R.id.contenttext);
		contentText.setmSpannableListener(new SpannableTextView.MySpannableListener() {
			@Override
			public void onSpannableClick(CharSequence text) {
				String target_text = text.toString();
				handlerSpanable(target_text);
			}
		});

		contentedit = (EditText) headview.findViewById(R.id.contentedit);
		contentedit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				contentText.setText(s);
			}
		});

		statusimg = (ImageButton) headview.findViewById(R.id.statusimg);
		owerNameText = (TextView) headview.findViewById(R.id.task_owner_title);
		moreSettingText = (TextView) headview.findViewById(R.id.task_setting_more);
		topStatusTips  = (TextView) headview.findViewById(R.id.task_status_tips);
		topHeadView = headview.findViewById(R.id.top_status_layout);
	}


	private void findHeadView(View headview) {
		// The delay-record row gets its click listener later, in SetHeadinfo, and only when the
		// delay count is above zero.
		addpicimg = (ImageView) headview.findViewById(R.id.addpicimg);
		picRecyclerView = (RecyclerView) headview.findViewById(R.id.id_recyclerview);
		posterlay = headview.findViewById(R.id.posterlay);
		postname = (TextView) headview.findViewById(R.id.postname);
		postdate = (TextView) headview.findViewById(R.id.postdate);
		posttime = (TextView) headview.findViewById(R.id.posttime);

		iv_voice_lay=headview.findViewById(R.id.iv_voice_lay);
		toggle_play = (Button) headview.findViewById(R.id.toggle_play);
		audio_play_icon = (ImageView) headview.findViewById(R.id.audio_play_icon);
		audio_play_img = (ImageView) headview.findViewById(R.id.audio_play_img);
		audio_duration = (TextView) headview.findViewById(R.id.audio_duration);

		delaylay = headview.findViewById(R.id.delaylay);
		
		delaylay2 = headview.findViewById(R.id.delaylay2);
		newredlay = headview.findViewById(R.id.newredlay);
		yqjlnum  = (TextView) headview.findViewById(R.id.yqjlnum);
		
		addpicimg.setOnClickListener(this);
		toggle_play.setOnClickListener(this);
	}

	/**
	 * Requires work_detail to be loaded and both headers to be bound. It derives the role flags,
	 * the title-bar and finish buttons, the bottom bar and every header field from the detail.
	 */
	private void SetHeadinfo() {
		String post_uid = work_detail.getpost_uid();
		String do_uid = work_detail.getdo_uid();
		String task_status = work_detail.gettask_status();

		if(isNull(myuid)){
			myuid = getCurrentUser().getId();
		}
		bposter = myuid.equals(post_uid);
		bdoer = myuid.equals(do_uid);
		
		// When the viewer both posted the task and must do it, a pending-acceptance status "2" is
		// rewritten to "1" in the local detail, so the task is treated as already accepted.
		if (bposter && bdoer&&"2".equals(task_status)) { 
			task_status = "1";
			work_detail.settask_status("1");
		}
		
		// Example: a poster who is not the doer, on status "1", skips the "2" and "9" branches and
		// the doer branch, so right_type becomes 4 and the finish button is relabelled to delete.
		// A doer who is not the poster gets 2 only on status "1".
		right_type = 0;
		if (bposter) {
			right.setImageResource(R.drawable.more_option);
			right.setVisibility(View.VISIBLE);
			if ("2".equals(task_status)) {
				right_type = 1;
			} else if ("9".equals(task_status)) {
				right_type = 1; 
			} else if (bdoer) {
				right_type = 2; 
			} else if ("1".equals(task_status)) { 
				right_type = 4;
			}
		} else if (bdoer && "1".equals(task_status)) {
			right_type = 2;
		}

		if (right_type == 1) {
			right.setVisibility(View.VISIBLE);
			finishbtn.setVisibility(View.GONE);
		} else if (right_type == 2) {
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.VISIBLE);
		} else if (right_type == 4) {
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.VISIBLE);
			finishbtn.setText("删除");
		} else {
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.GONE);
		}

		// A poster may change everything except on statuses "3", "9" and "8". A doer may change
		// the other fields only on status "1" and never the executor. Anyone else may change
		// nothing.
		if (bposter) {
			if ("3".equals(task_status) || "9".equals(task_status) || "8".equals(task_status)) {
				can_changeexe = false;
				can_changeother = false;
			} else {
				can_changeexe = true;
				can_changeother = true;
			}
		} else if (bdoer) {
			can_changeexe = false;
			if ("1".equals(task_status)) {
				can_changeother = true;
			} else {
				can_changeother = false;
			}
		} else {
			can_changeexe = false;
			can_changeother = false;
		}

		// 清空执行人待接受任务列表数据库
		if (!bposter && bdoer && !"2".equals(task_status)) {
			// delete_accept reports whether a pending-accept entry existed, and alarms are
			// reloaded only in that case.
			boolean has = WorkNoticeDBClient.get(mContext, myuid).delete_accept(myuid, work_id);
			log_w("has= " + has);
			if (has) {
				getApplicationContext().loadandsetAlarm();
			}
		}
		
		topStatusTips.setVisibility(View.GONE);
		set_bottom_status_view(task_status);

		// header_0
		contentedit.setText(work_detail.getContent());
		// The content is shown read-only: the edit field is disabled and hidden, and the spannable
		// text is shown instead.
		contentedit.setEnabled(false);
		freshEditTextStauts(false);

		// header_img
		upimgs = work_detail.getimages_list();
		// With no images mPics is emptied, or stays null, so fill_piclist hides the grid.
		if (upimgs != null && upimgs.size() > 0) {
			if (mPics == null) {
				mPics = new ArrayList<String>();
			} else {
				mPics.clear();
			}
			for (UpImages imgone : upimgs) {
				mPics.add(imgone.getimgurl());
			}
		} else if (mPics != null) {
			mPics.clear();
		}
		// A position of -1 selects the full-refresh path of fill_piclist, or adapter creation on
		// the first call.
		fill_piclist(false, -1);
		addpicimg.setVisibility(View.GONE);

		// header_status
		String local_post_nickname = getApplicationContext().getnote_name(post_uid);
		// A local note name for the poster takes precedence over the server nickname; the same
		// rule applies to the doer below.
		String post_showname = isNull(local_post_nickname)?work_detail.getpost_nickname():local_post_nickname;
		
		posterlay.setVisibility(View.VISIBLE);
		postname.setText(post_showname);
		String create_time = work_detail.getcreate_time();
		// Requires create_time to be at least 16 characters long. With a layout like yyyy-MM-dd
		// HH:mm:ss, characters 0 to 9 give the date and 11 to 15 give hour:minute.
		postdate.setText(create_time.subSequence(0, 10));
		posttime.setText(create_time.subSequence(11, 16));

		String localdo_nickname = getApplicationContext().getnote_name(do_uid);
		String do_nickname = (isNull(localdo_nickname)) ? work_detail.getdo_nickname() : localdo_nickname;
		dousername = do_nickname; 
		owerNameText.setText("执行人：" + do_nickname);
		
		if(exeuserList==null){
			exeuserList = new ArrayList<SimpleUser>();
		}else{
			exeuserList.clear();
		}
		// Holds exactly one entry, the doer, built from the server fields rather than from the
		// note name.
		SimpleUser  exeuser = new SimpleUser(work_detail.getdo_uid(), 
				work_detail.getdo_usercode(), work_detail.getdo_nickname(), work_detail.getdo_avatar(), work_detail.getdo_avatar_large(), work_detail.getdo_is_activated());
		exeuserList.add(exeuser);

		ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
		if (cc_arr != null && cc_arr.size() > 0) {
			Ccpersion cc_one = cc_arr.get(0);
			String cc_name = cc_one.getId();
			String localcc_nickname = getApplicationContext().getnote_name(cc_name);
			String cc_nickname = (isNull(localcc_nickname)) ? cc_one.getNickname(): localcc_nickname;
			
			if(ccuserList==null){
				ccuserList = new ArrayList<SimpleUser> ();
			}else{
				ccuserList.clear();
			}
			for(Ccpersion ccpersion:cc_arr){
				SimpleUser simpleuser = new SimpleUser(ccpersion);
				ccuserList.add(simpleuser);
			}
		}

		String end_time = work_detail.getend_time();
		// An end time that is empty or starts with "0" means there is no deadline, so no deadline
		// text is shown.
		if (isNull(end_time) || end_time.startsWith("0")) {
			moreSettingText.setText("");
		} else {
			moreSettingText.setText(BaseUtil.TransDateTime2(end_time)+" 截止");
		}

		showmessage_number();

		moreSettingText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenMoreSettingClick();
			}
		});
		
		// voiceFilePath first holds the remote audio value. recode_down replaces it with the local
		// cached path once the file is on disk.
		voiceFilePath = work_detail.getAudio();
		if(!isNull(work_detail.getAudio())){
			iv_voice_lay.setVisibility(View.VISIBLE);
			toggle_play.setVisibility(View.VISIBLE);
			// The duration in seconds is formatted as m:ss, so 125 becomes "2:05". It must be
			// numeric, or parseInt throws.
			int duration = Integer.parseInt(work_detail.getDuration());
			audio_duration.setText(String.format("%d:%02d", duration / 60, duration % 60));
			recode_down(work_detail.getAudio());
		}else{
			iv_voice_lay.setVisibility(View.GONE);
		}
		int mdelay_num = work_detail.getDelay_num();
		// The delay row and its count appear only when at least one delay exists.
		if(mdelay_num>0){
			delaylay.setVisibility(View.VISIBLE);
			yqjlnum.setText("("+mdelay_num+")");
			delaylay2.setOnClickListener(this);
		}else{
			delaylay.setVisibility(View.GONE);
		}
		if(work_detail.getDelay_notice_num()>0){
			newredlay.setVisibility(View.VISIBLE);
		}else{
			newredlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Overdue flag, computed only for status "1" in set_bottom_status_view.
	 */
	private boolean yuqitask;

	/**
	 * Maps status and role to the status icon and the bottom bar, and stores action keys in
	 * bittom_btn_1_func and bittom_btn_2_func for bottom_func. An empty label paired with an empty
	 * key makes a button that does nothing. A status outside the handled set leaves the bar as it
	 * was.
	 */
	private void set_bottom_status_view(String task_status) {
		input_bottom.setVisibility(View.VISIBLE);
		if ("2".equals(task_status)) {
			statusimg.setImageResource(R.drawable.task_waitaccept_n);
			statusimg.setVisibility(View.VISIBLE);
			if (bposter) {
				bittom_btn_1.setText("提醒接受任务");
				bittom_btn_1_func = "tx_accept";
				bittom_btn_1.setVisibility(View.VISIBLE);
				devideline_1.setVisibility(View.GONE);
				devideline_2.setVisibility(View.GONE);
				bittom_btn_2.setVisibility(View.GONE);
				messagebtn.setVisibility(View.GONE);
			} else if (bdoer) {
				bittom_btn_1.setText("忽略");
				bittom_btn_1_func = "reject_task";
				bittom_btn_1.setVisibility(View.VISIBLE);

				bittom_btn_2.setText("接受任务");
				bittom_btn_2_func = "accept_task";
				bittom_btn_2.setVisibility(View.VISIBLE);
				devideline_1.setVisibility(View.VISIBLE);
				devideline_2.setVisibility(View.GONE);
				messagebtn.setVisibility(View.GONE);
			} else {
				// On status "2", a viewer who is neither poster nor doer gets no bottom bar.
				input_bottom.setVisibility(View.GONE);
			}
		} else if ("3".equals(task_status)) {
			statusimg.setImageResource(R.drawable.task_rejected);
			statusimg.setVisibility(View.VISIBLE);
			input_bottom.setVisibility(View.GONE);
		} else if ("9".equals(task_status)) {
			statusimg.setImageResource(R.drawable.task_finished);
			statusimg.setVisibility(View.VISIBLE);
			bittom_btn_1.setVisibility(View.GONE);
			devideline_1.setVisibility(View.GONE);

			bittom_btn_2.setText("");
			bittom_btn_2_func = "";
			bittom_btn_2.setVisibility(View.VISIBLE);
			devideline_2.setVisibility(View.VISIBLE);
			messagebtn.setVisibility(View.VISIBLE);
		}else if ("8".equals(task_status)) {
			statusimg.setImageResource(R.drawable.task_status_waitcheck);
			statusimg.setVisibility(View.VISIBLE);
			bittom_btn_1.setVisibility(View.GONE);
			devideline_1.setVisibility(View.GONE);
			if(bposter){
				bittom_btn_2.setText("验收");
				bittom_btn_2_func = "checktask";
				bittom_btn_2.setVisibility(View.VISIBLE);
			}else{
				bittom_btn_2.setText("");
				bittom_btn_2_func = "";
				bittom_btn_2.setVisibility(View.VISIBLE);
			}
			
			devideline_2.setVisibility(View.VISIBLE);
			messagebtn.setVisibility(View.VISIBLE);
		} else if ("1".equals(task_status)) {
			String end_time = work_detail.getend_time();
			// Overdue is decided by string comparison, so it requires the current-time string and
			// end_time to share one zero-padded layout, in which text order equals time order. An
			// equal time already counts as overdue.
			String current_time = BaseUtil.getnowdaytimestr();;
			if (isNull(end_time) || end_time.startsWith("0")) {
				yuqitask = false;
			}else{
				if (current_time.compareTo(end_time) >= 0) {
					yuqitask = true;
				}else{
					yuqitask = false;
				}
			}
			if (yuqitask) {
				statusimg.setImageResource(R.drawable.task_status_yuqi);
				statusimg.setVisibility(View.VISIBLE);
				if (bposter) {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					bittom_btn_2.setText("延期");
					bittom_btn_2_func = "delaytask";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				} else if (bdoer) {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					bittom_btn_2.setText("申请延期");
					bittom_btn_2_func = "apply_delaytask";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				} else {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);

					bittom_btn_2.setText("");
					bittom_btn_2_func = "";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				}

			} else {
				statusimg.setImageResource(R.drawable.task_status_goingon);
				statusimg.setVisibility(View.VISIBLE);
				if (bdoer) {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);
					// The report button's label comes from getPeriod_schedule_name, and a tap on
					// it opens the summary screen.
					bittom_btn_2.setText(getPeriod_schedule_name());
					bittom_btn_2_func = "add_summery";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				} else {
					bittom_btn_1.setVisibility(View.GONE);
					devideline_1.setVisibility(View.GONE);

					bittom_btn_2.setText("");
					bittom_btn_2_func = "";
					bittom_btn_2.setVisibility(View.VISIBLE);
					devideline_2.setVisibility(View.VISIBLE);
					messagebtn.setVisibility(View.VISIBLE);
				}
			}

		} else if ("7".equals(task_status)) {
			statusimg.setImageResource(R.drawable.task_wait_approve);
			statusimg.setVisibility(View.VISIBLE);

			bittom_btn_1.setVisibility(View.GONE);
			devideline_1.setVisibility(View.GONE);

			bittom_btn_2.setText("");
			bittom_btn_2_func = "";
			bittom_btn_2.setVisibility(View.VISIBLE);
			devideline_2.setVisibility(View.VISIBLE);
			messagebtn.setVisibility(View.VISIBLE);
		}

		// The second input bar stays hidden in every status.
		input_bottom2.setVisibility(View.GONE);
	}

	private void freshEditTextStauts(boolean isedit) {
		contentText.setVisibility(isedit ? View.GONE : View.VISIBLE);
		contentedit.setVisibility(isedit ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null list hides the grid. The first call with a list builds the adapter and its 4-column
	 * grid. Later calls refresh fully when position < 0, or otherwise animate one insert (animate
	 * true) or one removal at position. An empty list also hides the grid.
	 */
	private void fill_piclist(boolean animate, int position) {
		if (mPics == null) {
			picRecyclerView.setVisibility(View.GONE);
		} else {
			picRecyclerView.setVisibility(View.VISIBLE);
			if (mpicAdapter == null) {
				mpicAdapter = new PictureAdapter3(this, mPics, bedit_status);
				mpicAdapter.setOnItemDelLitener(delpiclistener);
				mpicAdapter.setOnItemDelLitener2(showpiclistener);
				GridLayoutManager manager = new GridLayoutManager(this, 4);
				picRecyclerView.setLayoutManager(manager);
				picRecyclerView.setAdapter(mpicAdapter);
				picRecyclerView.setItemAnimator(new DefaultItemAnimator());
			} else {
				if (position < 0) {
					mpicAdapter.setdel_able(bedit_status);
					mpicAdapter.notifyDataSetChanged();
				} else {
					if (animate) {
						mpicAdapter.notifyItemInserted(position);
						picRecyclerView.smoothScrollToPosition(position);
					} else {
						mpicAdapter.notifyItemRemoved(position);
					}
				}
			}
			if (mPics.size() == 0) {
				picRecyclerView.setVisibility(View.GONE);
			}
		}
	}

	public void recode_down(String url) {
		// The cache file name is the last path segment of the URL, so a path ending in /x/clip.amr
		// is cached as clip.amr. A file already in the cache is reused without downloading.
		mloadrecode = true;
		String file_name = url.substring(url.lastIndexOf("/") +1);
		String mpath = FileUtil.getCacheDirPath(mappContext);
		File file = new File(mpath);
		 if (!file.exists()) {
		 file.mkdir();
		 } 
		final File audiofile = new File(mpath, file_name);
		if (audiofile.exists()) {
			// mloadrecode was set to true just above, so a cached file always takes this branch.
			if (mloadrecode) {
				mloadrecode = false;
				voiceFilePath = audiofile.getPath();
				toggle_play.setVisibility(View.VISIBLE);
			}
		} else {
			getFileFromOss(url,
					new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
						@Override
						public void onSuccess(GetObjectRequest request,
								GetObjectResult result) {
							InputStream inputStream = result
									.getObjectContent();
							// Copies the object stream to the cache file in 4 KB chunks.
							byte[] buffer = new byte[4096];
							FileOutputStream fileOutputStream;
							try {
								fileOutputStream = new FileOutputStream(
										audiofile);
								int len = 0;
								while ((len = inputStream.read(buffer)) != -1) {
									// 处理下载的数据
									fileOutputStream.write(buffer, 0, len);
								}
								// The stream and file are closed only on the success path; an
								// IOException mid-copy leaves them open, and the partial file is
								// deleted in the catch below.
								if (fileOutputStream != null) {
									fileOutputStream.flush();
									fileOutputStream.close();
								}
								if (inputStream != null) {
									inputStream.close();
								}
								// Once the file is complete, the local path replaces the remote
								// value for playback.
								voiceFilePath = audiofile.getAbsolutePath();
								mloadrecode = false;

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 刷新界面
										if (mloadrecode) {
											mloadrecode = false;
											voiceFilePath = audiofile.getPath();
											toggle_play.setVisibility(View.VISIBLE);
										}
									}
								});

							} catch (IOException e) {
								e.printStackTrace();
								audiofile.delete();
							}
						}

						@Override
						public void onFailure(GetObjectRequest request,
								ClientException clientExcepion,
								ServiceException serviceException) {
							if (clientExcepion != null) {
								// 本地异常如网络异常等
								clientExcepion.printStackTrace();
							}
							if (serviceException != null) {
								// 服务异常
								Log.e("ErrorCode",
										serviceException.getErrorCode());
								Log.e("RequestId",
										serviceException.getRequestId());
								Log.e("HostId", serviceException.getHostId());
								Log.e("RawMessage",
										serviceException.getRawMessage());
							}
							// A failed download clears the loading flag and shows a toast;
							// voiceFilePath keeps its remote value.
							if (mloadrecode) {
								mloadrecode = false;
							}
							ToastUtils.showLongToastRes(mappContext,
									R.string.downloaderr);
						}
					});
		}
	}

	/**
	 * Without a server id, the task is rebuilt from local send records: a banner shows the send
	 * state, the images and cc list are restored, and the list fills at once. With an id, request
	 * 55 asks the server, and callBackForServerSucess fills the list.
	 */
	private void gettaskinfo() {

		if (isNull(work_id)) {

			String uid_n = getCurrentUser().getId();
			WorkDBClient workdbclient = WorkDBClient.get(this, uid_n);

			// A record still in the sending table drives the banner: a record marked "fail" shows
			// the failure state, and any other record shows the sending state. When there is no
			// such record, the sent work is looked up by creation time and doer instead.
			WorkList work_sending = workdbclient.select_sending(work_creattime, uid_n);
			if(work_sending!=null){
				if("fail".equals(work_sending.sendsuccess)){
					setSendingStatus("fail");
				}else{
					setSendingStatus("sending");
				}
			}
			if(work_sending==null){
				work_sending = workdbclient.select_bytime(uid_n, work_creattime, do_uid, do_nickname);
			}
			
			if(work_sending!=null){
				work_detail = trans_detail(work_sending);

				// The LitePal send record, matched by local creation time, supplies the cc users
				// and image paths that the work record lacks.
				WorkSendingInfo sendingInfo = LitePal.where("local_create_time = ?", String.valueOf(work_creattime))
						.findFirst(WorkSendingInfo.class);

				if (sendingInfo != null) {
					log_w("TaskInfo gettaskinfo  sendingInfo !=null");
					String ccUsers = sendingInfo.getCcUsers();
					ArrayList<Ccpersion> cc_arr = changeJsonToArray(ccUsers);
					work_detail.setcc_arr(cc_arr);

					String oldlocalPath = sendingInfo.getLocalpath();
					String upimages = sendingInfo.getUpimages();
					// upimages is preferred over the older local path field. Each piece becomes an
					// UpImages whose small and large paths are the same and whose size strings are
					// "100", so a value holding two paths joined by the separator gives two
					// entries.
					if (!isNull(upimages)) {
						ArrayList<UpImages> uplist = new ArrayList<UpImages>();
						String[] localpaths = upimages.split("a12b@");
						for (int i = 0; i < localpaths.length; ++i) {
							String ospath = localpaths[i];
							uplist.add(new UpImages(ospath, ospath, "100", "100"));
						}
						if (uplist.size() > 0) {
							work_detail.setimages_list(uplist);
						}
					} else if (!isNull(oldlocalPath)) {
						ArrayList<UpImages> uplist = new ArrayList<UpImages>();
						String[] localpaths = oldlocalPath.split("a12b@");
						for (int i = 0; i < localpaths.length; ++i) {
							String ospath = localpaths[i];
							uplist.add(new UpImages(ospath, ospath, "100", "100"));
						}
						if (uplist.size() > 0) {
							work_detail.setimages_list(uplist);
						}
					}
				}
				// If the local record already carries a server id, it is adopted, so later actions
				// and reloads use the server.
				if (!isNull(work_detail.getId())) {
					work_id = work_detail.getId();
				}

				replynum_n = work_detail.getreply_num();

				// Both flags are set, so check_filllist builds the list immediately. The local
				// path has no paging, so load-more is switched off.
				bdetail_geted = true;
				breply_geted = true;
				check_filllist();
				listview.stopLoadmore();
				listview.setLoadmoreable(false);
				progressbar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			}
		} else {
			// The reply is parsed into an MResult of WorkDetail and handled in case 55 of
			// callBackForServerSucess.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getToken());
			params.put("task_id", work_id);

			HttpRequest req = new HttpRequest(
					55, addSysWebService("system_service.php?action=get_task_detail"),
					params) {
	
				@Override
				public Object parse(JSONObject jobject)
						throws RequestException {
					return new MResult<WorkDetail>(jobject) {
						@Override
						public WorkDetail parse(JSONObject jobject)
								throws RequestException {
							return new WorkDetail(jobject);
						}
					};
				}
			};

			getDataFromServer(req);
		}
	}

	/**
	 * A record with a positive id keeps its id and status. Otherwise the id is empty and the
	 * status is forced to "2", so an unsent task shows as pending acceptance and work_id stays
	 * unset.
	 */
	private WorkDetail trans_detail(WorkList changed_work) {
		WorkDetail tempdetail;
		if (changed_work.id > 0) {
			tempdetail = new WorkDetail(
					String.valueOf(changed_work.id),
					changed_work.task_status, 2, changed_work.do_uid, "",
					changed_work.do_nickname, changed_work.do_uid, "", 1,
					changed_work.workgroup_id, changed_work.start_time,
					changed_work.end_time, changed_work.content,
					changed_work.post_nickname, changed_work.create_time,
					changed_work.post_uid, "", changed_work.repeat_name,
					changed_work.remind_time, 0, changed_work.ccnum,
					changed_work.ccname, changed_work.audio, changed_work.duration,
					changed_work.period_schedule_val, changed_work.period_schedule_name,
					changed_work.repeat_stop_time);
		} else {
			tempdetail = new WorkDetail(
					"",
					"2", 2, changed_work.do_uid, "",
					changed_work.do_nickname, changed_work.do_uid, "", 1,
					changed_work.workgroup_id, changed_work.start_time,
					changed_work.end_time, changed_work.content,
					changed_work.post_nickname, changed_work.create_time,
					changed_work.post_uid, "", changed_work.repeat_name,
					changed_work.remind_time, 0, changed_work.ccnum,
					changed_work.ccname, changed_work.audio, changed_work.duration,
					changed_work.period_schedule_val, changed_work.period_schedule_name,
					changed_work.repeat_stop_time);
		}
		return tempdetail;
	}

	public void getreplylist(final String description) {
		// Does nothing without a server id. The description is passed through the request so that
		// case 57 can tell a "refresh" from an append.
		if (!isNull(work_id)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getToken());
			params.put("task_id", work_id);
			params.put("page", page + "");

			HttpRequest req = new HttpRequest(
					57,
					addSysWebService("system_service.php?action=get_task_news_list"),
					params, description) {

				@Override
				public Object parse(JSONObject jobject)
						throws RequestException {
					return new MResult<WorkReply>(jobject) {
						@Override
						public WorkReply parse(JSONObject jobject)
								throws RequestException {
							return new WorkReply(jobject);
						}
					};
				}
			};

			getDataFromServer(req);
		}
	}
	
	public void getwarnlist() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("task_id", work_id);

		HttpRequest req = new HttpRequest(
				137,
				addSysWebService("system_service.php?action=get_task_warning_list"),
				params) {
 
			@Override
			public Object parse(JSONObject jobject)
					throws RequestException {
				return new MResult<Warning>(jobject) {
					@Override
					public Warning parse(JSONObject jobject)
							throws RequestException {
						return new Warning(jobject);
					}
				};
			}
		};

		getDataFromServer(req);
	}

	/**
	 * Sends is_receipt "1" as request 201. On success the task becomes status "1" locally.
	 */
	public void confirm_accept() {
		if (getCurrentUser() != null) {

			String url = addSysWebService("system_service.php?action=receipt_task");

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", this.work_id);
			params.put("is_receipt", "1");

			HttpRequest req = new HttpRequest(
					201, url, params) {
				@Override
				public Object parse(JSONObject jobject)
						throws RequestException {
					return new MResult<BaseResult>(jobject) {
						@Override
						public BaseResult parse(JSONObject jobject)
								throws RequestException {
							return new BaseResult(jobject);
						}
					};
				}
			};
			getDataFromServer(req);
		}
	}

	/**
	 * Sends is_receipt "3" as request 202. On success the task becomes status "3" locally.
	 */
	public void reject_accept() {
		if (getCurrentUser() != null) {

			String url = addSysWebService("system_service.php?action=receipt_task");

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", this.work_id);
			params.put("is_receipt", "3");

			HttpRequest req = new HttpRequest(
					202, url, params) {
				@Override
				public Object parse(JSONObject jobject)
						throws RequestException {
					return new MResult<BaseResult>(jobject) {
						@Override
						public BaseResult parse(JSONObject jobject)
								throws RequestException {
							return new BaseResult(jobject);
						}
					};
				}
			};
			getDataFromServer(req);
		}
	}

	/**
	 * Request 136. Its reply carries a TaskId that is passed to finish_work_after.
	 */
	private void finishwork() {
		if (getCurrentUser() != null) {

			String url = addSysWebService("system_service.php?action=finish_task");

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", this.work_id);
			HttpRequest req = new HttpRequest(
					136, url, params) {

				@Override
				public Object parse(JSONObject jobject)
						throws RequestException {
					return new MResult<TaskId>(jobject) {
						@Override
						public TaskId parse(JSONObject jobject)
								throws RequestException {
							return new TaskId(jobject);
						}
					};
				}
			};
			getDataFromServer(req);
		}
	}

	/**
	 * Request 195, sent with entry "2". On success a short confirmation dialog is shown.
	 */
	public void confirmtx() {
		if (getCurrentUser() != null) {

			String url = addSysWebService("system_service.php?action=do_task_remind");

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", this.work_id);
			params.put("entry", "2");

			HttpRequest req = new HttpRequest(
					195, url, params) {
				@Override
				public Object parse(JSONObject jobject)
						throws RequestException {
					return new MResult<BaseResult>(jobject) {
						@Override
						public BaseResult parse(JSONObject jobject)
								throws RequestException {
							return new BaseResult(jobject);
						}
					};
				}
			};
			getDataFromServer(req);
		}
	}

	/**
	 * Request 154. On success local records are removed and the screen closes.
	 */
	private void deletework() {
		if (getCurrentUser() != null) {

			String url = addSysWebService("system_service.php?action=remove_task");
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", getCurrentUser().getToken());
			params.put("task_id", this.work_id);
			HttpRequest req = new HttpRequest(154,
					url, params) {
				@Override
				public Object parse(JSONObject jobject)
						throws RequestException {
					return new MResult<BaseResult>(jobject) {
						@Override
						public BaseResult parse(JSONObject jobject)
								throws RequestException {
							return new BaseResult(jobject);
						}
					};
				}
			};
			getDataFromServer(req);
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 55:
		case 57:

			break;
		case 201:
		case 202:
		case 136:
		case 195:
		case 154:
		case 56:
		case 197:
			showProgressDialog("请稍后");
			break;
		case 249:
		case 137:
			showProgressDialog("请稍后");
			break;
		case 9:
			showProgressDialog("正在上传...");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		switch (req.getId()) {
		case 55:
		case 57:

			if (isNetTasksFinished()) {
				progressbar.setVisibility(View.GONE);
				layout.setVisibility(View.VISIBLE);
			}

			break;
		case 201:
		case 202:
		case 136:
		case 195:
		case 154:
		case 56:
		case 197:
			cancelProgressDialog();
			break;
		case 249:
		case 137:
			cancelProgressDialog();
			break;
		case 9:
			cancelProgressDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult task) {
		switch (req.getId()) {
		case 53:
			ToastUtils.showLongToast(mappContext, task.getMsg());
			break;
		case 55:
			// Only the first object is used. A period value of "0" is given the fixed end-of-task
			// report name before any view reads it.
			work_detail = (WorkDetail) ((MResult<?>) task).getObjects()
					.get(0);
			if("0".equals(work_detail.getPeriod_schedule_val())){
				work_detail.setPeriod_schedule_name("结束时汇报");
			}
			replynum_n = work_detail.getreply_num();
			bdetail_geted = true;
			check_filllist();
			listview.stopLoadmore();
			listview.setLoadmoreable(false);
			post_nickname = work_detail.getpost_nickname();
			break;
		case 57:
			ArrayList<WorkReply> replylist = ((MResult<WorkReply>) task)
					.getObjects();

			// A "refresh" reply replaces the cached replies, and any other reply appends to them.
			if ("refresh".equals(req.getDescription())) {
				workreplys.clear();
				workreplys.addAll(replylist);
			} else {
				if (replylist.size() > 0) {
					workreplys.addAll(replylist);
				}
			}
			breply_geted = true;
			check_filllist();

			// A page shorter than the system page size ends paging: with a page size of 20, a
			// reply of 12 items turns load-more off, while 20 items keep it on.
			if (replylist.size() < getSysInitInfo().getSys_pagesize()) {
				listview.stopLoadmore();
				listview.setLoadmoreable(false);
			} else {
				listview.loadmoreSuccess();
				listview.setLoadmoreable(true);
			}
			break;
		case 201:
			// Accepting moves the task to "1", shows the in-progress icon and the finish button,
			// and counts the accept as one more reply.
			String current_time = task.getCurrent_time();

			String task_status = "1";
			send_change_brodcast2(work_id, current_time, task_status);
			statusimg.setVisibility(View.VISIBLE);
			statusimg.setImageResource(R.drawable.task_status_goingon);
			work_detail.settask_status("1");
			set_bottom_status_view("1");
			right.setVisibility(View.GONE);
			finishbtn.setVisibility(View.VISIBLE);
			right_type = 2;

			replynum_n = replynum_n + 1;
			showmessage_number();
			getApplicationContext().saveworkstatus(work_id, task_status); 
			success_dialog("接受成功", false);
			
			can_changeother = true;
			String remindtime = work_detail.getremind_time();
			// A remind time that is present and does not start with "0" schedules this user's
			// alarm; otherwise any alarm of type "10" for the task is cancelled.
			if(!isNull(remindtime)&&!remindtime.startsWith("0")){
				WorkNotice worknotice = new WorkNotice(work_detail.getId(), remindtime, work_detail.getContent());
				getApplicationContext().accept_setAlarm(worknotice, work_detail.getId());
			}else{
				getApplicationContext().canceloneAlarm(work_id, "10"); //remind_type=10 执行人提醒
			}
			
			break;
		case 202:
			current_time = task.getCurrent_time();
			task_status = "3";
			send_change_brodcast2(work_id, current_time, task_status);

			// The explanatory tip is shown while the preference key is false; otherwise a short
			// confirmation is shown.
			if (!Prefs.getBoolean(this, "action.ignore_task")) {
				String tips = "忽略后，该条工作将和你无关，可以在【历史】中查看哦！！";
				showTextDialog(tips, "action.ignore_task");
			} else {
				success_dialog("已忽略", false);
			}
			work_detail.settask_status(task_status);
			set_bottom_status_view(task_status);
			statusimg.setImageResource(R.drawable.task_rejected);
			statusimg.setVisibility(View.VISIBLE);
			
			replynum_n = replynum_n + 1;
			showmessage_number();
			getApplicationContext().saveworkstatus(work_id, task_status);
			getApplicationContext().canceloneAlarm(work_id, "-1");
			
			break;
		case 136:
			Prefs.saveBoolean(mContext, "taskFinish" + getVersionString(), true);
			TaskId finishTaskId = ((MResult<TaskId>) task).getObjects().get(0);
			if (finishTaskId != null) {
				getApplicationContext().finish_work_after(finishTaskId.task_id); 
			}
			
			// A poster broadcasts a finish flag, while a pure doer broadcasts status "8" with the
			// server time.
			if (bposter) {
				send_change_brodcast(work_id, null, true, false, null);
			} else {
				current_time = task.getCurrent_time();
				send_change_brodcast2(work_id, current_time, "8");
			}
			if (!bposter && bdoer) {
				ToastUtils.showLongToast(getApplicationContext(),
						"成功提交任务，等待验收!");
			}

			// The stored status is "8", awaiting check, unless the viewer is both poster and doer,
			// in which case the task ends directly as "9".
			task_status = "8"; 
			if (bposter && bdoer) {
				task_status = "9";
			}
			getApplicationContext().saveworkstatus(work_id, task_status); 

			// New users see a one-time explanation, guarded by the action.end_task preference key.
			if(getCurrentUser().isNewUser()){ 
				String action_type = "action.end_task";
				boolean action = Prefs.getBoolean(this, action_type);
				if (!action) {
					String msg = "恭喜您！“任务”已提交至发布者验收\n验收通过即可结束任务";
					if (bposter && bdoer) {
						msg = "恭喜您！“任务”结束成功啦您可以在【历史】中查看哦！！！";
					}
					showTextDialog(msg, action_type);
				}
			}
			if(bposter&&bdoer){
				work_detail.settask_status("9");
				statusimg.setImageResource(R.drawable.task_finished);
				statusimg.setVisibility(View.VISIBLE);
			}else{
				work_detail.settask_status("8");
				statusimg.setImageResource(R.drawable.task_status_waitcheck);
				statusimg.setVisibility(View.VISIBLE);
				topStatusTips.setVisibility(View.VISIBLE);
			}
			finishbtn.setVisibility(View.GONE);
			if (right_type == 2) {
				right.setVisibility(View.GONE);
			}
			replynum_n = replynum_n + 1;
			showmessage_number();
			if (bposter) {
				set_bottom_status_view("9");
			} else {
				set_bottom_status_view("8");
			}
			break;
		case 195:
			success_dialog("提醒发送成功", false);
			break;
		case 154:
			String delete_time = task.getCurrent_time();

			WorkDBClient workdbclient = WorkDBClient.get(this, getCurrentUser().getId());
			workdbclient.delete(work_id, getCurrentUser().getId());
			// Requires a numeric work_id, or parseInt throws. Only a positive id also removes the
			// sent-table entry.
			int work_id_int = Integer.parseInt(work_id);
			if (work_id_int > 0) {
				workdbclient.delete_sent(work_id_int, "2", myuid);
			}

			boolean delete_finish = true;
			send_change_brodcast(work_id, delete_time, false,
					delete_finish, null);

			// The caller receives the delete flag and the id, and runnable2 closes the screen
			// after the 2 s confirmation.
			mIntent.putExtra("delete", true);
			mIntent.putExtra("workid", work_id);
			setResult(RESULT_OK, mIntent);
			
			getApplicationContext().removetaskafter(work_id);
			getApplicationContext().canceloneAlarm(work_id, "-1"); 
			success_dialog("删除成功!", true);
			break;
		case 137:
			ArrayList<Warning> warninglist = ((MResult<Warning>) task)
					.getObjects();

			break;
		default:
			break;
		}
	}

	/**
	 * A known period value overrides the stored name. For example, "7" always yields the weekly
	 * report label, while an unknown value keeps the stored name, or "" if there is none.
	 */
	private String getPeriod_schedule_name() {
		String mname = "";
		if (!isNull(work_detail.getPeriod_schedule_name())) {
			mname = work_detail.getPeriod_schedule_name();
		} 
		if(!isNull(work_detail.getPeriod_schedule_val())){
			switch (work_detail.getPeriod_schedule_val()) {
			case "0":
				mname = "添加小结";
				break;
			case "1":
				mname = "日汇报";
				break;
			case "7":
				mname = "周汇报";
				break;
			case "30":
				mname = "月汇报";
				break;
			default:
				break;
			}
		}
		return mname;
	}
	
	
	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult task) {

		switch (req.getId()) {
		case 55:
		case 57:
			if (task.getError_code() == 175 || task.getError_code() == 124) {
				Toast toast = Toast.makeText(getApplication(), "任务不存在或已删除!",
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

				getApplicationContext().canceloneAlarm(work_id, "-1");

				Intent intent = new Intent("org.lanvavo.college.work.deleted");
				intent.putExtra("workid", work_id);
				LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				finish();
			} else {
				Toast.makeText(this, task.getMsg(), Toast.LENGTH_SHORT).show();
				finish();
			}

			break;
		case 9:
		case 56:
		case 201:
		case 202:
		case 136:
		case 195:
		case 154:
		case 197:
		case 249:
		case 137:
			ToastUtils.showLongToast(mappContext, task.getMsg());
			break;
		case 53:
			ToastUtils.showLongToast(mappContext, task.getMsg());
			break;
		default:
			break;
		}
	}

	/**
	 * Runs only when both the detail and the replies are marked received. It then ends the refresh
	 * animations, attaches or refreshes the headers, rebuilds the progress list and clears this
	 * task's chat notices.
	 */
	private void check_filllist() {
		if (bdetail_geted && breply_geted) {
			layout.refreshSuccess();
			listview.refreshSuccess();
			addHeadView_0();
			addHeadView();

			filllist_task();
			clearunreadnum_all();
		}
	}

	/**
	 * The adapter is created once with the list view and the detail. Later loads swap in the new
	 * schedule list and notify it.
	 */
	private void filllist_task() {
		log_w("filllist_task  ");
		if (mScheduleAdapter == null) {
			mScheduleAdapter = new OKRProgressAdapter(this,work_detail.getAllScheduleLists(),listview,work_detail); 
			mScheduleAdapter.setnote_names(note_names);
			listview.setAdapter(mScheduleAdapter);
		} else {
			mScheduleAdapter.setOrkList(work_detail.getAllScheduleLists());
			mScheduleAdapter.notifyDataSetChanged();
		}
	}

	private void showPopupMenu() { // 点击右上菜单
		// The menu is built only on first open, so its first label reflects the status at that
		// moment; onClick checks the status again when that option is tapped.
		if (mPopupMenu == null) {
			mPopupMenu = new OptionPopupMenu_New(this, 2);

			if (work_detail.gettask_status().equals("2")) {
				mPopupMenu.setoptiontxt_1("编辑");
			} else {
				mPopupMenu.setoptiontxt_1("重发");
			}
			mPopupMenu.setoptiontxt_2("删除");

			mPopupMenu.setop1lisner(this);
			mPopupMenu.setop2lisner(this);
		}

		PopupWindow popwindow = mPopupMenu.getpopwindow();

		// An op_y of 0 falls back to a fixed 30-pixel lift.
		if (op_y == 0) {
			popwindow.showAsDropDown(right, 0, -30);
		} else {
			popwindow.showAsDropDown(right, 0, 0 - op_y);
		}
	}

	@Override
	public void onClick(View v) {
		// While the task has no usable server id, only back, the arrow row and audio playback
		// respond to taps.
		boolean canclick = (!isNull(work_id) && !"-1".equals(work_id));
		if (!canclick && v.getId() != R.id.button_title_left
				&& v.getId() != R.id.arrowlay 
				&& v.getId() != R.id.toggle_play) {
			return;
		}
		switch (v.getId()) {
		case R.id.button_title_left:
			checkfinish();
			finish();
			break;
		case R.id.arrowlay:

			break;
		case R.id.button_title_right:
			showPopupMenu();
			break;
		case R.id.add_message:
			Intent intent_replay = new Intent(this,TaskInfoMessageListsActivity.class); 
			intent_replay.putExtra("work_id", work_id);
			intent_replay.putExtra("work_detail", work_detail);
			intent_replay.putExtra("do_uid", do_uid); 
			intent_replay.putExtra("do_nickname", do_nickname); 
			intent_replay.putExtra("from_message_list", from_message_list);
			startActivityForResult(intent_replay, REPLAY_RESULT);
			break;
		case R.id.toggle_play:
			setAudioPlayImg("play");
			onAudioImageSpanClick();
			break;
		case R.id.delaylay2:
			Intent intent = new Intent(mContext,ApproveDetailNewActivity.class);
			String weburl = H5UrlFactory.getH5ApproveFullHttpUrl("delay_record.html") + "?relation_id=" + work_id;
			intent.putExtra("weburl", weburl); 
			startActivity(intent);
			
			// Opening the delay records clears the unread-delay count locally and hides the red
			// dot.
			work_detail.setDelay_notice_num("0");
			newredlay.setVisibility(View.GONE);
			break;
		case R.id.bittom_btn_1:
			bottom_func(bittom_btn_1_func);
			break;

		case R.id.bittom_btn_2:
			bottom_func(bittom_btn_2_func);
			break;
		case R.id.option1_1:
			if (mPopupMenu != null) {
				mPopupMenu.dimiss();
			}
			
			if (work_detail.gettask_status().equals("2")) {
				change_or_resendtask(1);
				MobclickAgent.onEvent(mappContext, "task_edit_content"); 
			} else {
				change_or_resendtask(2);
				MobclickAgent.onEvent(mappContext, "task_copy_and_repeat"); 
			}

			break;
		case R.id.option1_2: 
			if (mPopupMenu != null) {
				mPopupMenu.dimiss();
			}
			deletedialog();
			break;
		// There is no break here: after closing the menu, control falls through into the
		// finish-button logic.
		case R.id.option1_4: 
			if (mPopupMenu != null) {
				mPopupMenu.dimiss();
			}
		case R.id.button_finish: 

			// right_type 2 finishes the task, but a non-poster must first add a summary when the
			// task reports only at the end and has none yet. right_type 4 asks to delete.
			if (right_type == 2) {
				boolean need_add_schedule = need_add_schedule_dialog();
				if(need_add_schedule){
					add_schedule_dialog();
				}else{
					finishdialog();
				}
			} else if (right_type == 4) {
				deletedialog();
			}
			break;
		case R.id.accept_win:
			if (mPopupMenuAccept != null) {
				mPopupMenuAccept.dimiss();
			}
			confirm_accept();
			break;
		case R.id.reject_win:
			if (mPopupMenuAccept != null) {
				mPopupMenuAccept.dimiss();
			}
			reject_accept();
			break;
		default:
			break;
		}
	}

	private String bittom_btn_1_func;
	private String bittom_btn_2_func;

	/**
	 * The argument is an action key set by set_bottom_status_view, not a status. The summary
	 * screen opens as type 100 to report to the poster, or as type 200 to check the doer's work.
	 * An empty or unknown key does nothing.
	 */
	private void bottom_func(String task_status) {
		if ("tx_accept".equals(task_status)) {
			txacceptdialog();
		} else if ("reject_task".equals(task_status)) {
			reject_accept();
		} else if ("accept_task".equals(task_status)) {
			confirm_accept();
		} else if ("add_summery".equals(task_status)) {
			Intent intent = new Intent(TaskInfoActivity.this,TaskInfoSummaryActivity.class);
			intent.putExtra("work_id", work_id);
			intent.putExtra("type", 100);
			intent.putExtra("targetname", post_nickname);
			startActivityForResult(intent, ADD_SCHEDULE_RESULT);
		}else if ("apply_delaytask".equals(task_status)) {
			apply_delaytask();
		}else if ("delaytask".equals(task_status)) {
			delayTask();
		}else if ("checktask".equals(task_status)) {
			Intent intent = new Intent(TaskInfoActivity.this,TaskInfoSummaryActivity.class);
			intent.putExtra("work_id", work_id);
			intent.putExtra("type", 200);
			intent.putExtra("targetname", do_nickname);
			startActivityForResult(intent, ADD_SCHEDULE_RESULT);
		}
	}

	/**
	 * mode 1 edits the task and mode 2 resends it as a copy; the images and any cc persons travel
	 * with the detail.
	 */
	private void change_or_resendtask(int mode) {
		Intent intent = new Intent(this, SendTaskActivityNew.class);
		if(work_detail != null){
			ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
			if(cc_arr!=null&&cc_arr.size()>0){
				intent.putParcelableArrayListExtra("ccpersions", cc_arr);
			}
		}
		intent.putExtra("work_detail", work_detail);
		intent.putStringArrayListExtra("mPics", mPics);
		intent.putExtra("mode", mode);
		startActivity(intent);
	}

	private boolean mloadrecode;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled. A returned reply count of 0 hides the badge.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REPLAY_RESULT:
				replynum_n = data.getIntExtra("replay_num", 0);
				showmessage_number();
				break;
			case ADD_SCHEDULE_RESULT:
				gettaskinfo();
				break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	private int replynum_n = 0;
	private int page = 0;

	private void showmessage_number() {
		if (replynum_n > 0) {
			message_number.setText(String.valueOf(replynum_n));
			message_number.setVisibility(View.VISIBLE);
		} else {
			message_number.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * True only for a viewer who did not post the task, whose period value is "0", and whose
	 * schedule list is null or empty.
	 */
	private boolean need_add_schedule_dialog() {
		boolean need_add_schedule = false;
		if(!bposter&&"0".equals(work_detail.getPeriod_schedule_val())){
			ArrayList<OKRInfoProgress> scheduleLists = work_detail.getAllScheduleLists();
			if(scheduleLists==null||scheduleLists.size()==0){
				need_add_schedule = true;
			}
		}
		return need_add_schedule;
	}
	
	private void add_schedule_dialog() {
		new ConfirmDialog(TaskInfoActivity.this, "请先添加小结",
				null, "取消", "确定", 0xff8a8a8a, 0xff2dc4b9, false,
				commonDialogInterface).showDialog();
	}
	
	private ConfirmDialog.ButtonListener commonDialogInterface = new ConfirmDialog.ButtonListener() {

		// Confirming opens the summary screen as type 100, with the same request code as the
		// bottom report button.
		@Override
		public void sel_button_2() {
			Intent intent = new Intent(mContext,TaskInfoSummaryActivity.class);
			intent.putExtra("work_id", work_id);
			intent.putExtra("type", 100);
			intent.putExtra("targetname", post_nickname);
			startActivityForResult(intent, ADD_SCHEDULE_RESULT);
		}

		@Override
		public void sel_button_1() {

		}
	};
	
	
	private void finishdialog() {
		// The shared dlg field always holds the most recent dialog, and runnable2 and runnable3
		// dismiss that one.
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style_top);
		window.setContentView(R.layout.dialog_my4);

		TextView msg = (TextView) window.findViewById(R.id.msg);
		TextView msgtips = (TextView) window.findViewById(R.id.msg_tips);

		msg.setText("确定结束任务 ？");

		// The extra tip is shown only when someone other than the viewer must still check the
		// result.
		if (bposter && bdoer) {
			msgtips.setVisibility(View.GONE);
		} else {
			msgtips.setVisibility(View.VISIBLE);
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				finishwork();
			}
		});
	}

	private void deletedialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);

		TextView msg = (TextView) window.findViewById(R.id.msg);
		msg.setText("确定删除任务 ？");

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				deletework();
			}
		});
	}

	private void txacceptdialog() {
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);

		TextView msg = (TextView) window.findViewById(R.id.msg);

		TextView msgtv = (TextView) window.findViewById(R.id.msg);
		msgtv.setText("确定提醒该执行人");
		msgtv.append("\n");
		String nickname = this.dousername;
		// The doer's name is coloured as one span between the two fixed parts of the message.
		SpannableString spannableString = new SpannableString(nickname);
		int length = spannableString.length();
		spannableString.setSpan(new ForegroundColorSpan(0xff1cb49d), 0,
				length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msgtv.append(spannableString);
		msgtv.append("去接受任务吗？");

		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dlg.dismiss();
				confirmtx();
			}
		});
	}

	/**
	 * Tells the work lists that this task changed. The start time falls back to the create time
	 * when the begin time is empty, and optional fields are added only when they are non-null.
	 */
	private void send_change_brodcast(String changedwork_id, String deal_time,
			boolean finish, boolean delete, String content) {
		// 通知工作页刷新
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.work.change");
		intent.putExtra("changedwork_id", changedwork_id);
		if (deal_time != null) {
			intent.putExtra("deal_time", deal_time);
		}
		intent.putExtra("finish", finish);
		intent.putExtra("delete", delete);
		intent.putExtra("multi_task_id", work_detail.getmulti_task_id());
		intent.putExtra("from_today", from_today);
		if (content != null) {
			intent.putExtra("workcontent", content);
		}

		String start_time = work_detail.getBegin_time();
		String create_time = work_detail.getcreate_time();
		if (!isNull(start_time)) {
			intent.putExtra("start_time", start_time);
		} else {
			intent.putExtra("start_time", create_time);
		}

		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * A lighter change broadcast that carries the new status and the server time.
	 */
	private void send_change_brodcast2(String changedwork_id, String deal_time,
			String task_status) {
		// 通知工作页刷新
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.work.change");
		intent.putExtra("changedwork_id", changedwork_id);
		intent.putExtra("deal_time", deal_time);
		intent.putExtra("task_status", task_status);
		intent.putExtra("from_today", from_today);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * The dialog ignores outside touches and dismisses itself after 2 s; with finish set to true,
	 * the activity closes at the same moment through runnable2.
	 */
	protected void success_dialog(String tip, boolean finish) {
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);

		dlg.show();

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);

		window.setContentView(R.layout.dialog_delete_success);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView cancel = (TextView) window.findViewById(R.id.title);
		cancel.setText(tip);

		if (finish) {
			mHandler.postDelayed(runnable2, 2000);
		} else {
			mHandler.postDelayed(runnable3, 2000);
		}
	}
	
	/**
	 * Scans up to the 200 latest system messages of the task_message conversation. It deletes the
	 * text messages whose JSON extra has category "2" and a workid equal to this task, then
	 * broadcasts that the task was read.
	 */
	private void clearunreadnum_all() {
		if (!isNull(work_id)) {
			io.rong.imlib.RongIMClient.ResultCallback callback_s = new io.rong.imlib.RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
				@Override
				public void onSuccess(List<io.rong.imlib.model.Message> data) {
					if (data != null && data.size() > 0) {
						ArrayList<Integer> clearids = new ArrayList<Integer>();
						for (Message msg : data) {
							MessageContent msgcontent = msg.getContent();
							JSONObject jobject = null;
							if (msgcontent instanceof TextMessage) {
								String textmessage_str = ((TextMessage) msgcontent).getExtra();
								try {
									jobject = new JSONObject(textmessage_str);
								} catch (Exception e) {
								}
							}
							if (jobject != null) {
								// The category may arrive as a number or as a string: a numeric
								// value of 0 makes the code re-read the field as a string.
								int category = BaseUtil.jsonget_int(jobject,"category");
								String category_str = "";
								if (category != 0) {
									category_str = String.valueOf(category);
								} else {
									category_str = BaseUtil.jsonget_str(jobject,"category");
								}
								boolean filted = ("2".equals(category_str));
								if (filted) {
									String work_id_do = BaseUtil.jsonget_str(jobject, "workid");

									if (work_id.equals(work_id_do)) {
										clearids.add(Integer.valueOf(msg.getMessageId()));
									}
								}
							}
						}
						if (clearids.size() > 0) {
							// Copies the boxed ids into the int array that deleteMessages takes.
							int[] clearidsA = new int[clearids.size()];
							int cclaer = 0;
							for (Integer clearid_one : clearids) {
								clearidsA[cclaer] = clearid_one.intValue();
								cclaer++;
							}
							del_msgs(clearidsA);
							if(clearids.size()>0){ 
								send_change_brodcast3();
							}
						}
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {

				}
			};
			RongIM.getInstance().getLatestMessages(Conversation.ConversationType.SYSTEM, "task_message", 200, callback_s);
		}
	}

	private void del_msgs(int[] messageids) {
		// There is no callback, so the flag is set as soon as deletion is requested, whatever its
		// outcome.
		RongIM.getInstance().deleteMessages(messageids, null);
		msgcleaned = true;
	}

	private void send_change_brodcast3() {
		// 通知工作页刷新
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.work.read");
		// The read broadcast carries the id as an int, so work_id must be numeric here.
		intent.putExtra("work_id", Integer.parseInt(work_id)); 
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private DisplayImageOptions options;
	private DisplayImageOptions newoptions;
	private View.OnClickListener showpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPics == null || mPics.size() == 0) {
				return;
			}
			String o_path = (String) v.getTag();
			boolean bfound = false;
			int clickindex = 0;
			for (String cskpath : mPics) {
				if (cskpath.equals(o_path)) {
					bfound = true;
					break;
				}
				clickindex++;
			}
			if (bfound) {
				ArrayList<String> brows_path = new ArrayList<String>();

				ArrayList<ImageInfos> small_img_infos = new ArrayList<ImageInfos>();
				ArrayList<ImageView> smallimgviews = mpicAdapter.getAllImageView();

				int systeminfo_i = 0;
				for (String pic : mPics) {
					String path = "";
					if (isUploadedOssFile(o_path) || o_path.startsWith("http")) {
						path = pic;
						if (upimgs != null && upimgs.size() > 0) {
							for (UpImages upimageone : upimgs) {
								if (upimageone.getimgurl().equals(pic)) {
									path = upimageone.getimgurlbig();
								}
							}
						}
					} else {
						path = "file://" + pic;
					}
					ImageInfos img = getImageInfos(
							smallimgviews.get(systeminfo_i), path, pic);
					small_img_infos.add(img);
					brows_path.add(path);
					systeminfo_i++;
				}
				startToShowPicAnimationActivity(clickindex, small_img_infos);
			}
		}
	};

	/**
	 * Removes the first image whose path equals the view's tag and animates its removal; a tag
	 * with no match changes nothing.
	 */
	private View.OnClickListener delpiclistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String o_path = (String) v.getTag();
			boolean bfound = false;
			int clickindex = 0;
			for (String cskpath : mPics) {
				if (cskpath.equals(o_path)) {
					bfound = true;
					break;
				}
				clickindex++;
			}
			if (bfound) {
				mPics.remove(clickindex);
				fill_piclist(false, clickindex);
			}
		}
	};

	private void onAudioImageSpanClick() {
		startplayvoice();
	} 
	
	private AnimationDrawable audioanimationdrawable;
	/**
	 * Dismisses the current dialog and closes the screen; it is posted after deletion.
	 */
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
			finish();
		}
	};
	private Runnable runnable3 = new Runnable() {
		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};
	private AudioPlayerUtil playerUtil;
	private Handler mHandler;
	/**
	 * Hides the send-status banner; it is posted 1500 ms after a success state.
	 */
	private Runnable runnable4 = new Runnable() {
		@Override
		public void run() {
			setSendingStatus("");
		}
	};

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Stops the pull-to-refresh spinner when there is no network.
		layout.refreshFailed();
	}

	private void handlerSpanable(String target_text) {
		if (target_text.matches("[1-9][0-9]{4,}")) {
			showSpanPopupMenu(target_text, 1);
		} else if (target_text.matches("0[1-9][0-9]{1,2}-[0-9]{3,}")) {
			showSpanPopupMenu(target_text, 2);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (target_text.startsWith("http:") || target_text.startsWith("https:")) {
				intent.setData(Uri.parse(target_text));
			} else {
				intent.setData(Uri.parse("http://" + target_text));
			}
			startActivity(intent);
		}
	}

	private void showSpanPopupMenu(String target_text, int options) {
		if (mSpanPopupMenu == null) {
			mSpanPopupMenu = new SpanablePopupMenu(this);
		}
		if (options == 1) { // 电话号码
			mSpanPopupMenu.setSpantext(target_text);
			// A number starting with 1 and longer than ten characters gets the wording that
			// includes mobile numbers.
			if (target_text.startsWith("1") && target_text.length() > 10) {
				mSpanPopupMenu.setMaybetext("可能是一个手机号或盯盯号，您可以:");
			} else {
				mSpanPopupMenu.setMaybetext("可能是一个电话号码或盯盯号，您可以:");
			}
			mSpanPopupMenu.setbt1visable(View.VISIBLE);
			mSpanPopupMenu.setbt2visable(View.VISIBLE);
			mSpanPopupMenu.setbt1type(1);
			mSpanPopupMenu.setbt2type(2);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		} else if (options == 2) {
			mSpanPopupMenu.setSpantext(target_text);
			mSpanPopupMenu.setMaybetext("可能是一个电话号码，您可以:");
			// Area-code numbers hide the first two actions and keep actions 3 to 5.
			mSpanPopupMenu.setbt1visable(View.GONE);
			mSpanPopupMenu.setbt2visable(View.GONE);
			mSpanPopupMenu.setbt3type(3);
			mSpanPopupMenu.setbt4type(4);
			mSpanPopupMenu.setbt5type(5);
		}

		mSpanPopupMenu.show();
	}
	
	
	/**
	 * Opens the settings screen in mode 1 with the detail, any images and any cc persons.
	 */
	private void doWhenMoreSettingClick() {
		Intent intent = new Intent(this, TaskSettingActivity.class);
		intent.putExtra("work_detail", work_detail);
		if (mPics != null && mPics.size() > 0) {
			intent.putStringArrayListExtra("mPics", mPics);
		}
		ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
		if (cc_arr != null && cc_arr.size() > 0) {
			intent.putParcelableArrayListExtra("ccpersions", cc_arr);
		}
		intent.putExtra("mode", 1);
		startActivity(intent);
	}

	private void delayTask() {
		Intent intent = new Intent(this, TaskSettingActivity.class);
		intent.putExtra("work_detail", work_detail);
		if (mPics != null && mPics.size() > 0) {
			intent.putStringArrayListExtra("mPics", mPics);
		}
		ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
		if (cc_arr != null && cc_arr.size() > 0) {
			intent.putParcelableArrayListExtra("ccpersions", cc_arr);
		}
		intent.putExtra("mode", 3);
		startActivity(intent);//mode=3 延期
	}
	
	/**
	 * Opens a delay-approval request addressed to the poster. The first cc entry whose id equals
	 * the poster is removed from the list returned by getcc_arr, so the approver is not also
	 * listed as cc.
	 */
	private void apply_delaytask() {
		Intent intent = new Intent(mContext, SendApproveNewActivity.class);
		intent.putExtra("approve_type",  10);
		intent.putExtra("title", "延期申请");
		intent.putExtra("task_id", work_id);
		intent.putExtra("end_time", work_detail.getend_time());
		
		String post_uid = work_detail.getpost_uid();
		String local_post_nickname = getApplicationContext().getnote_name(post_uid);
		String approve_name = isNull(local_post_nickname)?work_detail.getpost_nickname():local_post_nickname;
		intent.putExtra("approve_uid", post_uid);
		intent.putExtra("approve_name", approve_name);
		
		ArrayList<Ccpersion> cc_arr = work_detail.getcc_arr();
		int index = 0;
		boolean isIn_cc_arr = false;
		
		if(cc_arr!=null&&cc_arr.size()>0){
			for(Ccpersion ccpersion:cc_arr){
				if(post_uid.equals(ccpersion.getId())){
					isIn_cc_arr = true;
					break;
				}
				index+=1;
			}
		}
		if(isIn_cc_arr){
			cc_arr.remove(index);
		}
		if (cc_arr != null && cc_arr.size() > 0) {
			intent.putParcelableArrayListExtra("ccpersions", cc_arr);
		}
		startActivity(intent);
	}

	/**
	 * Requires a numeric duration. Playback uses voiceFilePath, which is the cached local file
	 * once recode_down has stored it.
	 */
	private void startplayvoice() {
		if (audioRecordUtil == null) {
			audioRecordUtil = AudioUtil.getInstance(this);
		}
		int duration = Integer.parseInt(work_detail.getDuration());
		audioRecordUtil.setPlayStatusCallback(audioPlayListener);
		audioRecordUtil.showPlayer(audioplayerview, voiceFilePath,"", 0, duration,"task");
	}
	
	/**
	 * Maps each player status to an icon state: "play" and "pause" keep their own states, while
	 * finish, stop, close and completion all return to idle.
	 */
	private AudioUtil.PlayStatusCallback audioPlayListener = new AudioUtil.PlayStatusCallback() {
		@Override
		public void updatePlayStatus(String status) {
			if(status.equals("play")){
				setAudioPlayImg("play");
			}else if(status.equals("pause")){
				setAudioPlayImg("pause");
			}else if(status.equals("finish")){
				setAudioPlayImg("idle");
			}else if(status.equals("stop")){
				setAudioPlayImg("idle");
			}else if(status.equals("close")){
				setAudioPlayImg("idle");
			}
		}
		@Override
		public void updateMediaPlayTime(int position) {
		}
		@Override
		public void onPlayComplete() {
			setAudioPlayImg("idle");
		}
	};

	private static final String IMAGE_TYPE = ".jpg";

	/**
	 * Returns null for empty input. Otherwise it returns a list that is empty when the JSON lacks
	 * ccUsers or fails to parse, and partial when parsing stops partway through the array.
	 */
	public ArrayList<Ccpersion> changeJsonToArray(String oldjsonstr) {
		log_w("TaskInfo changeJsonToArray  Json = "+oldjsonstr);
		ArrayList<Ccpersion> cc_arr = null;
		if(TextUtils.isEmpty(oldjsonstr)){
			return cc_arr;
		}
		cc_arr = new ArrayList<Ccpersion>();
		try {
			JSONObject jsonObject = new JSONObject(oldjsonstr);

			if (!jsonObject.isNull("ccUsers")) {
				String ccUserArrayString = jsonObject.getString("ccUsers");
				JSONArray jsonArray = null;
				jsonArray = new JSONArray(ccUserArrayString);

				if (jsonArray != null) {
					int arrsize = jsonArray.length();
					for (int i = 0; i < arrsize; i++) {
						JSONObject jobone = jsonArray.getJSONObject(i);
						Ccpersion ccper = new Ccpersion(jobone);
						cc_arr.add(ccper);
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cc_arr;
	}

	/**
	 * "play" restarts the looping animation from its first frame. "pause" shows a still frame, and
	 * "idle" also brings back the play icon; both drop the animation reference.
	 */
	private void setAudioPlayImg(String status) {
		switch (status) {
		case "play"://播放状态
			audio_play_icon.setVisibility(View.GONE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing);
			audioanimationdrawable = (AnimationDrawable) audio_play_img.getBackground();
			audioanimationdrawable.setOneShot(false);
			audioanimationdrawable.stop();
			audioanimationdrawable.start();
			break;
		case "pause":
			audio_play_icon.setVisibility(View.GONE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
			if(audioanimationdrawable!=null){
				audioanimationdrawable.stop();
				audioanimationdrawable = null;
			}
			break;
		case "idle"://第一次显示
			audio_play_icon.setVisibility(View.VISIBLE);
			audio_play_img.setBackgroundResource(R.drawable.audio_playing_1);
			if(audioanimationdrawable!=null){
				audioanimationdrawable.stop();
				audioanimationdrawable = null;
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Set just before this activity broadcasts msg.change, so that handleEvent skips that echo
	 * once.
	 */
	private boolean mysendworkbroadcast;
	private String voiceFilePath = "";
	private static final int RECODE_STATE_INIT = 1;
	private static final int RECODE_STATE_RECING = 2;
	private static final int RECODE_STATE_STOPED = 3;
	private static final int RECODE_STATE_PLAY = 4;
	private int recode_state = RECODE_STATE_INIT;
	private AudioUtil audioRecordUtil;
	private MediaPlayer mPlayer = new MediaPlayer();
	private AudioPlayerView audioplayerview;

	/**
	 * "fail", "sending" and "success" each show the banner with its own colour and text. Any other
	 * value, including "", hides it.
	 */
	private void setSendingStatus(String sendingsuccess) {
		if("fail".equals(sendingsuccess)){
			sendstatuslay.setBackgroundColor(0xffffadad);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_fail_smallicon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布失败");
		}else if("sending".equals(sendingsuccess)){
			sendstatuslay.setBackgroundColor(0xffff9310);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setVisibility(View.GONE);
			sendstatustxt.setText("发布中...");
			
		}else if ("success".equals(sendingsuccess)) {
			sendstatuslay.setBackgroundColor(0xff12b594);
			sendstatuslay.setVisibility(View.VISIBLE);
			sendstatusimg.setImageResource(R.drawable.send_sccucess_icon);
			sendstatusimg.setVisibility(View.VISIBLE);
			sendstatustxt.setText("发布成功");
			mHandler.postDelayed(runnable4, 1500);
		}else{
			sendstatuslay.setVisibility(View.GONE);
		}
	}

}

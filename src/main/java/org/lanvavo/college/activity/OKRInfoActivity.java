package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.OKRProgressAdapter;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.entity.OKRDetail;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.OKRInfoProgress;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;
import xtom.frame.view.XtomListView;

/**
 * One OKR: its objective, key results, period, poster, status and score, the progress reported
 * on it, and the ways on from here (add progress, score it, its messages, its scores). Opened with
 * "okr_id", or with "work_creattime" for one just sent that the server has not numbered yet: the
 * local copy shows at once, and the server's detail replaces it once the OKR has its id.
 */
public class OKRInfoActivity extends BaseActivity implements View.OnClickListener {

	private static final int REQUEST_PROGRESS = 1;
	private static final int REQUEST_SCORE = 2;
	private static final int REQUEST_MESSAGES = 3;
	private static final int REQUEST_SCORES = 4;

	private ImageButton back;
	private TextView title;
	private TextView objective;
	private TextView keyresult;
	private TextView period;
	private TextView sender;
	private TextView status;
	private TextView score;
	private TextView addprogress;
	private TextView addscore;
	private TextView messages;
	private TextView scores;
	private XtomListView listview;
	private ProgressBar progressbar;

	private String okr_id;
	private long work_creattime;
	private boolean from_widget;
	private boolean from_notification;
	private OKRDetail detail;
	private ArrayList<OKRInfoProgress> progressList = new ArrayList<OKRInfoProgress>();
	private OKRProgressAdapter adapter;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			OKRInfo info = intent.getParcelableExtra("okrinfo");
			if (info != null && isNull(okr_id) && info.getLocal_create_time() == work_creattime) {
				okr_id = String.valueOf(info.getId());
				getOKRDetail();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_okrinfo);
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, new IntentFilter("org.lanvavo.college.okr.send.sucess"));
		showLocal();
		getOKRDetail();
	}

	@Override
	protected void onDestroy() {
		broadcastManager.unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/** Shows the OKR as this device stored it, and takes its id from there when it has one. */
	private void showLocal() {
		String uid = getCurrentUser().getId();
		OKRDBClient client = OKRDBClient.get(mappContext, uid);
		OKRInfo info = null;
		if (!isNull(okr_id)) {
			try {
				info = client.selectone(Integer.parseInt(okr_id), uid);
			} catch (NumberFormatException e) {
			}
		} else if (work_creattime != 0) {
			info = client.select_bytime(uid, work_creattime);
			if (info != null && info.getId() > 0) {
				okr_id = String.valueOf(info.getId());
			}
		}
		if (info != null) {
			detail = new OKRDetail(info);
			if (!"success".equals(info.getSendstatus()) && info.getId() <= 0) {
				status.setText("fail".equals(info.getSendstatus()) ? R.string.okr_send_failed : R.string.okr_sending);
			}
			showDetail();
		}
	}

	private void getOKRDetail() {
		if (isNull(okr_id) || "0".equals(okr_id)) {
			return;
		}
		String url = addSysWebService("system_service.php?action=get_okr_detail");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("id", okr_id);
		getDataFromServer(new HttpRequest(297, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<OKRDetail>(jsonObject) {
					@Override
					public OKRDetail parse(JSONObject jsonObject) throws RequestException {
						return new OKRDetail(jsonObject);
					}
				};
			}
		});
	}

	private void showDetail() {
		objective.setText(detail.getObjective());
		keyresult.setText(detail.getKey_result());
		period.setText(detail.getStart_date() + " ~ " + detail.getEnd_date());
		sender.setText(detail.getPost_nickname());
		if (!isNull(detail.getFinal_score())) {
			score.setText(getString(R.string.okr_final_score, detail.getFinal_score()));
		}
		messages.setText(getString(R.string.okr_messages, isNull(detail.getReply_num()) ? "0" : detail.getReply_num()));
		boolean sent = !isNull(okr_id) && !"0".equals(okr_id);
		addprogress.setEnabled(sent);
		addscore.setEnabled(sent);
		messages.setEnabled(sent);
		scores.setEnabled(sent);
		progressList.clear();
		if (detail.getAllProgressLists() != null) {
			progressList.addAll(detail.getAllProgressLists());
		}
		if (adapter == null) {
			adapter = new OKRProgressAdapter(this, progressList, listview);
			adapter.setnote_names(getApplicationContext().getnote_names());
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		if (request.getId() == 297) {
			ArrayList<OKRDetail> list = ((MResult<OKRDetail>) result).getObjects();
			if (list != null && !list.isEmpty()) {
				detail = list.get(0);
				status.setText(getResources().getStringArray(R.array.okr_status)["1".equals(detail.getOkr_status()) ? 1 : 0]);
				showDetail();
			}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		if (request.getId() == 297) {
			ToastUtils.showLongToast(mappContext, result.getMsg());
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		if (request.getId() == 297) {
			progressbar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		if (request.getId() == 297) {
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		int request;
		switch (v.getId()) {
		case R.id.add_progress:
			target = OKRAddProgressActivity.class;
			request = REQUEST_PROGRESS;
			break;
		case R.id.add_score:
			target = OKRAddScoreActivity.class;
			request = REQUEST_SCORE;
			break;
		case R.id.okr_messages:
			target = OKRMessageListsActivity.class;
			request = REQUEST_MESSAGES;
			break;
		case R.id.okr_scores:
			target = OKRScoreListsActivity.class;
			request = REQUEST_SCORES;
			break;
		default:
			return;
		}
		Intent intent = new Intent(mContext, target);
		intent.putExtra("okr_id", okr_id);
		startActivityForResult(intent, request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			getOKRDetail();
		}
	}

	@Override
	protected void getExras() {
		okr_id = mIntent.getStringExtra("okr_id");
		work_creattime = mIntent.getLongExtra("work_creattime", 0);
		from_widget = mIntent.getBooleanExtra("from_widget", false);
		from_notification = mIntent.getBooleanExtra("from_notification", false);
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title = (TextView) findViewById(R.id.text_title);
		objective = (TextView) findViewById(R.id.objecttxt);
		keyresult = (TextView) findViewById(R.id.content);
		period = (TextView) findViewById(R.id.okrmonth);
		sender = (TextView) findViewById(R.id.sender);
		status = (TextView) findViewById(R.id.status);
		score = (TextView) findViewById(R.id.score);
		addprogress = (TextView) findViewById(R.id.add_progress);
		addscore = (TextView) findViewById(R.id.add_score);
		messages = (TextView) findViewById(R.id.okr_messages);
		scores = (TextView) findViewById(R.id.okr_scores);
		listview = (XtomListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.string_okr);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onKeyBack();
			}
		});
		addprogress.setOnClickListener(this);
		addscore.setOnClickListener(this);
		messages.setOnClickListener(this);
		scores.setOnClickListener(this);
	}

	@Override
	protected boolean onKeyBack() {
		// Opened from a widget or a notification, this may be the only screen: the main screen comes
		// up behind it.
		if ((from_widget || from_notification) && ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
			startActivity(new Intent(mContext, FirstPageActivity.class));
		}
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
}

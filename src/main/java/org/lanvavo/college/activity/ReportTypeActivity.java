/*
 * Lets the user choose a report type and then opens ReportNewActivity for it. Tapping one of five
 * rows maps to report_type 1, 2, 3, 4 or 0. Before launching, the group is looked up again in the
 * local group database, and the user only sees a toast if they are no longer a member. If the
 * intent carries no groupinfo, the group id stored under "approve_group_id" in Prefs is used. A
 * "closelastpage" local broadcast finishes this screen.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class ReportTypeActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ImageButton back;
	private Button right;

	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	private Group groupinfo;
	private SimpleUser user;
	private String entry;
	private int chat_type;
	private String chat_targetId;
	private boolean fromgroup=false;
	private int from;
	/**
	 * Row views whose ids onClick maps to report types.
	 */
	private View day_lay,week_lay,month_lay,pro_lay,nor_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_reporttype);
		super.onCreate(savedInstanceState);
		// Falls back to the stored approval group id when getExras found no groupinfo extra.
		if(groupinfo==null) {
			String group_id= Prefs.getString(mContext,"approve_group_id");
			groupinfo=GroupListDBClient.get(mappContext).select(group_id,getCurrentUser().getId());
		}

		mFilter = new IntentFilter("org.lanvavo.college.closelastpage");
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleEvent(intent);
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(this);
		broadcastManager.registerReceiver(mReceiver, mFilter);
		// Must be set before any row click, because gotoSendapprove queries through it.
		mGroupClient = GroupListDBClient.get(mappContext);
	}

	private void handleEvent(Intent intent) {
		if ("org.lanvavo.college.closelastpage".equals(intent.getAction())) {
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both checks keep unregistering from failing if onCreate did not reach registration.
		if (broadcastManager != null && mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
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
		day_lay=findViewById(R.id.day_lay);
		week_lay=findViewById(R.id.week_lay);
		month_lay=findViewById(R.id.month_lay);
		pro_lay=findViewById(R.id.pro_lay);
		nor_lay=findViewById(R.id.nor_lay);
	}

	@Override
	protected void getExras() {
		entry=mIntent.getStringExtra("entry");
		fromgroup=mIntent.getBooleanExtra("fromgroup",false);
		groupinfo = mIntent.getParcelableExtra("groupinfo");
		user=(SimpleUser)mIntent.getParcelableExtra("user");
		chat_type=mIntent.getIntExtra("chat_type",0);
		chat_targetId=mIntent.getStringExtra("chat_targetId");
		// Defaults to 3 when absent; together with fromgroup it decides whether group extras are
		// sent.
		from=mIntent.getIntExtra("from",3);
	}

	@Override
	protected void setListener() {
		right.setVisibility(View.GONE);
		back.setOnClickListener(this);
		title.setText("汇报类型");
		day_lay.setOnClickListener(this);
		week_lay.setOnClickListener(this);
		month_lay.setOnClickListener(this);
		pro_lay.setOnClickListener(this);
		nor_lay.setOnClickListener(this);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			// Mapping: day 1, week 2, month 3, pro 4, nor 0.
			case R.id.day_lay:
				gotoSendapprove(1);
				break;
			case R.id.week_lay:
				gotoSendapprove(2);
				break;
			case R.id.month_lay:
				gotoSendapprove(3);
				break;
			case R.id.pro_lay:
				gotoSendapprove(4);
				break;
			case R.id.nor_lay:
				gotoSendapprove(0);
				break;

			default:
				break;
		}
	}

	private GroupListDBClient mGroupClient;

	private void gotoSendapprove(int reportType) {
		// The membership is checked against the database at click time, so leaving the group after
		// the screen opened is caught here.
		Group group = mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
		if (group == null) {
			ToastUtils.showLongToast(mContext, "你已不在" + groupinfo.getNickname());
		}else {
			Intent intent = new Intent(this, ReportNewActivity.class);
			intent.putExtra("report_type", reportType);
			if (entry != null)
				intent.putExtra("entry", entry);

			// When the screen is not opened from a group and from is 3, the fromgroup,
			// workgroup_id and workgroup_name extras are left out.
			if(!fromgroup&&from == 3)
			{

			} else {
				intent.putExtra("fromgroup", fromgroup);
				intent.putExtra("groupinfo", groupinfo);
				intent.putExtra("workgroup_id", groupinfo.getGroup_id());
				intent.putExtra("workgroup_name", groupinfo.getNickname());
			}
			if(chat_type>0)
			{
				intent.putExtra("chat_type",chat_type);
				intent.putExtra("chat_targetId",chat_targetId);
			}
			if(user!=null)
				intent.putExtra("user",user);
			// Added in every case, so ReportNewActivity receives groupinfo even when the branch
			// above skipped the other group extras.
			intent.putExtra("groupinfo",groupinfo);
			startActivity(intent);
		}
	}
}

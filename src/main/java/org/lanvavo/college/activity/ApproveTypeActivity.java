/*
 * Shows the approval types as tappable rows and opens the approval form for the chosen type,
 * forwarding the group, chat target, user and entry that came in the intent. When no group arrives
 * in the intent, one is looked up in the local group table using the group id stored in
 * preferences. Membership is rechecked in that table before the form opens. A local close
 * broadcast finishes this screen when another page sends it.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.GroupListDBClient;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class ApproveTypeActivity extends BaseActivity implements View.OnClickListener{

	private ImageButton back,right;
	private TextView title;
	private Group groupinfo;
	private boolean fromgroup=false;
	private View qingjia_lay,jiaban_lay,gongchu_lay,chuchai_lay,baoxiao_lay,caigou_lay,qingkuan_lay,normal_lay;
	private GroupListDBClient mGroupClient;
	private BroadcastReceiver mReceiver;
	private IntentFilter mFilter;
	private LocalBroadcastManager broadcastManager;
	private String entry,chat_targetId;
	/**
	 * from defaults to 3 when absent. Any other value, like fromgroup, lets the group details be
	 * passed to the form.
	 */
	private int from,chat_type;
	private SimpleUser user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_approvetype);
		super.onCreate(savedInstanceState);
		// Falls back to the group saved under approve_group_id, read for the current user from the
		// local table. The result stays null if that group is not stored.
		if(groupinfo==null){
			String approve_group_id=Prefs.getString(mContext,"approve_group_id");
			groupinfo=GroupListDBClient.get(mappContext).select(approve_group_id,getCurrentUser().getId());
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
		
		// Used only by gotoSendapprove, which runs from row clicks after this setup.
		mGroupClient=GroupListDBClient.get(mappContext);
	}
	
	private void handleEvent(Intent intent) {
		final String action = intent.getAction();
		if ("org.lanvavo.college.closelastpage".equals(action)) {
			finish();
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (broadcastManager != null) {
			// Unregistering stops the close broadcast from reaching a destroyed screen.
			if (mReceiver != null) {
				broadcastManager.unregisterReceiver(mReceiver);
			}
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
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		
		qingjia_lay=findViewById(R.id.qingjia_lay);
		jiaban_lay=findViewById(R.id.jiaban_lay);
		gongchu_lay=findViewById(R.id.gongchu_lay);
		chuchai_lay=findViewById(R.id.chuchai_lay);
		baoxiao_lay=findViewById(R.id.baoxiao_lay);
		caigou_lay=findViewById(R.id.caigou_lay);
		qingkuan_lay=findViewById(R.id.qingkuan_lay);
		normal_lay=findViewById(R.id.normal_lay);
	}

	@Override
	protected void getExras() {
		entry=mIntent.getStringExtra("entry");
		fromgroup = mIntent.getBooleanExtra("fromgroup", false);
		groupinfo=mIntent.getParcelableExtra("groupinfo");
		user=mIntent.getParcelableExtra("user");
		chat_type=mIntent.getIntExtra("chat_type", 0);
		chat_targetId=mIntent.getStringExtra("chat_targetId");
		from=mIntent.getIntExtra("from", 3);
	}

	@Override
	protected void setListener() {
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.ico_approve_type_ask);
		right.setOnClickListener(this);
		back.setOnClickListener(this);
		title.setText("审批类型");
		
		qingjia_lay.setOnClickListener(this);
		jiaban_lay.setOnClickListener(this);
		gongchu_lay.setOnClickListener(this);
		chuchai_lay.setOnClickListener(this);
		baoxiao_lay.setOnClickListener(this);
		caigou_lay.setOnClickListener(this);
		qingkuan_lay.setOnClickListener(this);
		normal_lay.setOnClickListener(this);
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
		case R.id.button_title_right:{
			// The right title button opens the tip screen with type 1.
			Intent intent=new Intent(ApproveTypeActivity.this,ShowTipActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		}
			break;
		// Each row passes its own numeric approve_type and title to the form. The codes do not
		// follow the row order; for example, jiaban_lay sends 6.
		case R.id.qingjia_lay:
			gotoSendapprove(1,"请假");
			break;
		case R.id.jiaban_lay:
			gotoSendapprove(6,"加班");
			break;
		case R.id.gongchu_lay:
			gotoSendapprove(3,"公出");
			break;
		case R.id.chuchai_lay:
			gotoSendapprove(5,"出差");
			break;
		case R.id.baoxiao_lay:
			gotoSendapprove(2,"报销");
			break;
		case R.id.caigou_lay:
			gotoSendapprove(4,"采购");
			break;
		case R.id.qingkuan_lay:
			gotoSendapprove(7,"请款");
			break;
		case R.id.normal_lay:	
			gotoSendapprove(0,"通用审批");
			break;

		default:
			break;
		}
	}
	
	private void gotoSendapprove(int type,String title){
		// The membership check uses the local group table; a null result means the user has left
		// the group and nothing is started. Without a group the form opens with none.
		Group g=groupinfo==null?null:mGroupClient.select(groupinfo.getGroup_id(), getCurrentUser().getId());
		if(groupinfo!=null&&g==null){
			ToastUtils.showLongToast(mContext,"你已不在"+groupinfo.getNickname());
		}else{
			Intent intent=new Intent(ApproveTypeActivity.this,SendApproveNewActivity.class);
			intent.putExtra("approve_type", type);
			intent.putExtra("title", title);
			if(entry!=null){
				intent.putExtra("entry", entry);
			}
			// Group details are added only when a group is known and the caller came from a group
			// or passed a from value other than the default 3.
			if((fromgroup||from!=3)&&groupinfo!=null){
				intent.putExtra("fromgroup", fromgroup);
				intent.putExtra("groupinfo", groupinfo);
				intent.putExtra("workgroup_id", groupinfo.getGroup_id());
				intent.putExtra("workgroup_name", groupinfo.getNickname());
			}
			// Chat extras are forwarded only when chat_type is positive.
			if(chat_type>0){
				intent.putExtra("chat_type", chat_type);
				intent.putExtra("chat_targetId", chat_targetId);
			}
			if(user!=null){
				intent.putExtra("user", user);
			}
			// groupinfo is put again unconditionally, so the form receives it, possibly null, even
			// when the group block above was skipped.
			intent.putExtra("groupinfo", groupinfo);
			startActivity(intent);
		}
	}
	
	
}

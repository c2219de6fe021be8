/*
 * Runs a security-question check for the account in uidInfo. onCreate requests the answer options
 * (request 352), the adapter lists them, and tapping one submits its group id as the answer
 * (request 353). A correct answer returns RESULT_OK to the caller and finishes. A failed one shows
 * either a plain warning or, for error code 184, a dialog offering a complaint. An error count
 * stored under "verify_error_time" decides, on entry and on each tap, whether an answer may be
 * sent or a dialog is shown instead. The footer link leads to phone verification, and the title
 * button leads to ComplainAccountActivity, whose RESULT_OK also closes this screen.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.VerifyAccountTeamGroupRecyclerAdapter;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.view.FooterRegisterView;

import xtom.frame.exception.RequestException;
import xtom.frame.util.DeviceUtil;
import xtom.frame.util.Prefs;
import xtom.frame.http.HttpRequest;

public class VerifyAccountActivity extends BaseActivity{
	private XRecyclerView mRecyclerView;

	private VerifyAccountTeamGroupRecyclerAdapter mAdapter;
	private TextView register;
	private View mFootView;
	private Button right;
	/**
	 * Request code for the complaint screen; onActivityResult finishes on RESULT_OK without
	 * checking which request returned.
	 */
	private final int COMPLAINRESULT = 100;
	private ImageButton back;
	private TextView title;
	private String userMobile;
	private UidInfo uidInfo;
	/**
	 * Holds the most recently built dialog so its button listeners can dismiss it.
	 */
	private AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_verify_account);
		super.onCreate(savedInstanceState);
		// getSecurityQuestion reads uidInfo.getUid(), and uidInfo is only assigned in getExras, so
		// the extras must already have been read here. The error-count check runs right after, so
		// a stored count of 1 or 2 shows its dialog over the list as soon as the screen opens.
		getSecurityQuestion();
		checkErrorcountMethod();
	}


	/**
	 * Asks the server for the answer options; the reply is parsed into a list of Group and handled
	 * under id 352 in callBackForServerSucess.
	 */
	private void getSecurityQuestion(){
		String murl = addSysWebService("webservice.php?m=Webservice&c=Public&a=get_security_question");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uidInfo.getUid());
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtil.getDeviceSn(mContext));
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(352, murl, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Group>(json) {
					@Override
					public Group parse(JSONObject json) throws RequestException {
						return new Group(json);
					}
				};
			}
		});
	}

	/**
	 * The id 353 ties the reply to both callbacks: success closes the screen, failure picks a
	 * dialog by error code.
	 */
	private void checkSecurityQuestion(String answer){
		String murl = addSysWebService("webservice.php?m=Webservice&c=Public&a=check_security_question");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", uidInfo.getUid());
		params.put("answer", answer);
		params.put("v", getVersionString());
		getDataFromServer(new HttpRequest(353, murl, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<BaseResult>(json) {
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		});
	}

	private ArrayList<Group> groupArrayList;

	/**
	 * Pushes groupArrayList into the adapter; nothing happens if setListener has not yet created
	 * the adapter.
	 */
	private void fillArrayList() {
		if(mAdapter!=null){
			mAdapter.setListData(groupArrayList);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected boolean onKeyBack() {
		return false;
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
		mFootView=new FooterRegisterView(this);
		register= (TextView) mFootView.findViewById(R.id.goto_register);
		mRecyclerView = (XRecyclerView)findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		userMobile = mIntent.getStringExtra("user_mobile");
		uidInfo = mIntent.getParcelableExtra("uidInfo");
	}

	@Override
	protected void setListener() {

		title.setText(R.string.safe_verify);
		right.setVisibility(View.VISIBLE);
		right.setText(R.string.complain);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenRightBtnClick();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		register.setClickable(true);
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes on the temp_token this screen was started with, together with the mobile
				// number and uidInfo, so the phone route continues the same verification.
				startActivity(new Intent(mappContext,	CheckUserActivity.class)
						.putExtra("type", "verifyphone")
						.putExtra("username", userMobile)
						.putExtra("temp_token", mIntent.getStringExtra("temp_token"))
						.putExtra("uidInfo", uidInfo)
				);
				overridePendingTransition(R.anim.bottom_in, R.anim.none);
			}
		});
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(manager);
		mRecyclerView.setFootView(mFootView);
		mRecyclerView .setPullRefreshEnabled(false);
		mRecyclerView .setLoadingMoreEnabled(true);
		mAdapter= new VerifyAccountTeamGroupRecyclerAdapter(this);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setGrouphomeclicklistener(mGroupClickListener);
	}
	private View.OnClickListener mGroupClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			@SuppressWarnings("UnusedDeclaration") int position = (Integer)v.getTag(R.id.index);
			Group group = (Group)v.getTag(R.id.TAG);
			// Answers go out only while fewer than two errors are stored. For example, with 1
			// stored the answer is sent, and with 2 stored checkErrorcountMethod shows the
			// complaint dialog instead. The group id is what is sent as the answer.
			int times = Prefs.getInt(mappContext, "verify_error_time", 0);
				//回答问题
				if((times < 2)){
					checkSecurityQuestion(group.getGroup_id());
				}else {
					//错误次数过多
					checkErrorcountMethod();
				}


		}
	};


	private void doWhenRightBtnClick() {
		gotoComplainActivity();
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 352: {
			MResult<Group> res = (MResult<Group>) result;
			if (res.getObjects() != null) {
				// A null list keeps whatever list was held before; fillArrayList still runs and
				// re-applies it.
				groupArrayList = res.getObjects();
			}
			fillArrayList();
			break;

		}
		case 353: {


			setResult(RESULT_OK);
			finish();
			break;

		}
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 353: {
			// Error 184 gets the dialog offering a complaint or leaving; any other error gets the
			// warning with only an OK button. Failures of request 352 match no case and show
			// nothing.
			if(result.getError_code()==184){
				verify_dialog1();
			}else{
				verify_dialog();
			}
			break;

		}
		}
	}
	private void checkErrorcountMethod() {
		// Maps the stored count to a dialog: 1 shows the warning, 2 shows the complaint offer, and
		// 0 or any other value shows nothing.
		switch (Prefs.getInt(mappContext, "verify_error_time", 0)) {
			case 1:
				verify_dialog();
				break;
			case 2:
				verify_dialog1();
				break;
			default:
				break;
		}
	}

	protected void verify_dialog(){
		// Touches outside don't close it, so only OK dismisses it. The layout is set on the window
		// after show(), once the dialog has installed its own content, so the custom layout
		// replaces it.
		dlg=new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window=dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_ok);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView msg=(TextView) window.findViewById(R.id.msg);//提示内容
		msg.setText(R.string.dialog_complain_warning);
		TextView ok=(TextView) window.findViewById(R.id.ok);//确定
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
	}
	/**
	 * Cancel closes both the dialog and this screen, while the complaint button dismisses it and
	 * opens ComplainAccountActivity.
	 */
	protected void verify_dialog1(){
		dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		window.setGravity(Gravity.CENTER_HORIZONTAL);
		TextView tips = (TextView) window.findViewById(R.id.msg);//提示内容
		tips.setText(R.string.dialog_complain_tips);
		TextView cancel = (TextView) window.findViewById(R.id.cancel);//取消
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				finish();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);//申诉

		ok.setText("申诉");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				doWhenComplainBtnClick();
			}
		});
	}
	private void doWhenComplainBtnClick() {
		gotoComplainActivity();
	}
	/**
	 * Started for a result so the complaint screen's RESULT_OK can close this one too; the mobile
	 * number is the only extra.
	 */
	private void gotoComplainActivity() {
		startActivityForResult(new Intent(this,
						ComplainAccountActivity.class)
						.putExtra("user_mobile", userMobile),
				COMPLAINRESULT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code alone, so RESULT_OK from any screen started for a result
		// ends this activity.
		switch(resultCode) {
		case RESULT_OK: {
			finish();
			break;
		}
		}
	}
}

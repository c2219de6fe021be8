/*
 * Drives the first step of signing up, changing the bound phone or binding a phone: the user
 * enters a mobile number, the Next button validates it and calls getUserByPhone, and the server
 * callbacks route on request id to CheckUserActivity or VerifyCodeActivity. Results from those
 * screens come back through onActivityResult, where the mode in type decides whether to clear the
 * field, pass the result up and finish, or open verification for a new account. Request id 4
 * completes registration by storing the user, saving login preferences and opening
 * PersonalInfoActivity. A local broadcast with the changephone action closes this screen from
 * elsewhere.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.umeng.analytics.MobclickAgent;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.entity.User;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/*
 * 注册界面或修改绑定手机
 * */
public class RegisterActivity extends BaseActivity {
	private View e_layout;
	/**
	 * Phone number last read from the input, trimmed when focus is lost or raw when Next is
	 * pressed; it is forwarded to the check and verification screens and saved as the login name
	 * once registration completes.
	 */
	private String username;
	private ImageButton back;
	private EditText loginname;
	private String password1;
	private Button next;
	private TextView title;
	/**
	 * Mode of the screen; getExras replaces it with the intent's type extra and falls back to
	 * register when that is missing, and the values changephone, bind and register steer
	 * setListener and onActivityResult.
	 */
	private String type="register";
	/**
	 * Name of the launching screen taken from the intent; FirstPageActivity hides the back button
	 * and changes what onKeyBack returns.
	 */
	private String from="";
	private TextView mTextView;
	private LocalBroadcastManager broadcastManager;
	private IntentFilter mFilter;
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
		mFilter = new IntentFilter("org.lanvavo.college.changephone");
		// Finishes this screen when another component sends the phone-change action through
		// LocalBroadcastManager; the receiver is removed again in onDestroy.
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if ("org.lanvavo.college.changephone".equals(intent.getAction())) {
					finish();
				}
			}
		};
		broadcastManager = LocalBroadcastManager.getInstance(mappContext);
		broadcastManager.registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		if (mReceiver != null) {
			broadcastManager.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// Dispatches on the id each request was created with; ids 351, 2 and 4 each lead to a
		// different next step.
		switch (request.getId()) {
			case 351:
				if (result.getStatus() == 1) {
					// Only the first parsed object is used, so a status of 1 must come with at
					// least one UidInfo.
					UidInfo uidInfo = ((MResult<UidInfo>) result).getObjects()
						.get(0);
					Intent intent = new Intent(mContext, CheckUserActivity.class);
					intent.putExtra("uidInfo", uidInfo);
					intent.putExtra("username", username);
					intent.putExtra("type", type);
					intent.putExtra("lastlogintype", mIntent.getStringExtra("lastlogintype"));
					intent.putExtra("openid", mIntent.getStringExtra("openid"));
					intent.putExtra("unionid", mIntent.getStringExtra("unionid"));
					// Request code 2 brings the check screen's result back into the case 2 branch
					// of onActivityResult.
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.bottom_in, R.anim.none);
				}
				else {
					ToastUtils.showLongToastRes(mappContext,R.string.username_exits);
				}
				break;
			// Request code 1 returns to onActivityResult, where only bind mode reacts to it.
			case 2:
				Intent intent = new Intent(mContext, VerifyCodeActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("type", type);
				startActivityForResult(intent, 1);
				break;
			// Registration finished: the user goes into the application object, the
			// PersionDBClient store is cleared, the entered name and password are saved for
			// automatic login, and the profile screen opens before Logineasemob is called.
			case 4:
				User user = ((MResult<User>) result).getObjects().get(0);
				if(user!=null){
				    getApplicationContext().setUser(user);
				}
				PersionDBClient.get(RegisterActivity.this).clear();
	            Prefs.save(mContext, "automaticlogin", "on");//注册自动登陆
	            Prefs.save(mContext, "password", password1);
	            Prefs.save(mContext, "username", username);
	            Intent intent1 = new Intent(mContext, PersonalInfoActivity.class);
	            startActivity(intent1);
	            getApplicationContext().Logineasemob();

	    		String user_secret =user.getUser_secret();
	    		Prefs.save(mContext, "user_secret", user_secret);
				break;
			default:
				break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
			case 351:
				int errorcode = result.getError_code();
				// For 107 and 176 the verification screen opens instead of an error, carrying the
				// third-party login details from the launching intent; any other code only shows
				// the server message.
				if (errorcode == 107||errorcode == 176){//被限制,验证码
					Intent intent = new Intent(mContext, VerifyCodeActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("type", type);
					String lastlogintype=mIntent.getStringExtra("lastlogintype");
					intent.putExtra("lastlogintype", lastlogintype);
					intent.putExtra("openid", mIntent.getStringExtra("openid"));
					intent.putExtra("unionid", mIntent.getStringExtra("unionid"));
					// validate_type and validate_scene are added only when the last login type
					// equals the QQ or Wechat platform name; other login types send neither extra.
					if(!isNull(lastlogintype)&&lastlogintype.equals(QQ.NAME)){
						intent.putExtra("validate_type", 1);
						intent.putExtra("validate_scene", 104);
					}else if(!isNull(lastlogintype)&&lastlogintype.equals(Wechat.NAME)){
						intent.putExtra("validate_type", 1);
						intent.putExtra("validate_scene", 103);
					}
					startActivityForResult(intent, 1);
				}else{
					ToastUtils.showLongToast(mappContext, result.getMsg());
				}
				break;
			// Ids 2, 4 and 5 only show the server message on failure.
			case 2:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;

			case 4:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			case 5:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		if(!isNull(from)&&from.equals("FirstPageActivity")){
			return false;//屏蔽返回键
		}
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		title=(TextView) findViewById(R.id.text_title);
		loginname = (EditText) findViewById(R.id.loginname);
		next = (Button) findViewById(R.id.next);
		mTextView=(TextView) findViewById(R.id.e_textview2);
		e_layout=findViewById(R.id.e_layout);
	}

	@Override
	protected void getExras() {
		type = mIntent.getStringExtra("type");
		if(isNull(type)){
			type="register";
		}
		from=mIntent.getStringExtra("from");

	}

	@Override
	protected void setListener() {
		// Only changephone and bind switch to the phone-binding title and hide e_layout; register
		// and any other value keep the registration title.
		if(isNull(type)){
			title.setText(R.string.register_title);
			e_layout.setVisibility(View.VISIBLE);
		}else if(type.equals("changephone")||type.equals("bind")){
			title.setText("绑定手机号");
			loginname.setHint(type.equals("bind")?"输入手机号":"输入新手机号");
			e_layout.setVisibility(View.INVISIBLE);
		}else{
			title.setText(R.string.register_title);
			e_layout.setVisibility(View.VISIBLE);
		}
		// Coming from FirstPageActivity hides back and resets the hint to 输入手机号, overriding the
		// changephone hint chosen above.
		if(!isNull(from)){
			if(from.equals("FirstPageActivity")){
				back.setVisibility(View.INVISIBLE);
				loginname.setHint("输入手机号");
			}else{
				back.setVisibility(View.VISIBLE);
			}
		}else{
			back.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loginname.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The focus check only warns: it stores the trimmed text in username but blocks
				// nothing.
				if (!hasFocus) {
					username = loginname.getText().toString().trim();
					// Accepts exactly 11 digits whose first digit is 1 and second is 3 to 9, so a
					// 10-digit entry or one starting with 12 fails.
					String reg="^[1][3-9]\\d{9}$";
					if (!username.matches(reg)) {
						ToastUtils.showLongToastRes(mappContext, R.string.reg_email_error);
					}

				}
			}
		});
		mTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(mContext,DeclareActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.none);
			}
		});
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the focus check this text is not trimmed, so a trailing space makes the
				// pattern fail and no request is sent.
				username = loginname.getText().toString();
				if (isNull(username)) {
					ToastUtils.showLongToastRes(mappContext, R.string.error_empty_phone);
					return;
				}
				String reg="^[1][3-9]\\d{9}$";
				if (!username.matches(reg)) {
					ToastUtils.showLongToastRes(mappContext, R.string.error_username);
					return;
				}
				// The analytics event is logged only after both checks pass and the lookup has
				// been issued.
				getUserByPhone(username);
				MobclickAgent.onEvent(mContext, "reg_fast_step1");

			}
		});

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Request id 2 shows the coding string while 351, 4 and 5 show a generic wait message;
		// callAfterDataBack dismisses the dialog for the same four ids.
		switch (request.getId()) {
			case 351:
				showProgressDialog("请稍后");
				break;
			case 2:
				showProgressDialog(R.string.coding);
				break;
			case 4:
				showProgressDialog("请稍后");
				break;
			case 5:
				showProgressDialog("请稍后");
				break;
			default:
				break;
		}

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
			case 351:
				cancelProgressDialog();
				break;
			case 2:
				cancelProgressDialog();
				break;
			case 4:
				cancelProgressDialog();
				break;
			case 5:
				cancelProgressDialog();
		    break;
			default:
				break;
		}

	}
	
	 @Override
	  public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Cancelled child screens are ignored, leaving this screen as it was.
	        if (resultCode == RESULT_OK) {
	            switch (requestCode) {
	            // Back from verification: in bind mode the child's result intent is passed up
	            // unchanged and the screen closes; other modes stay here.
	            case 1:
	            	if(type.equals("bind")){
	        			setResult(RESULT_OK,data);
	        			finish();
	            	}
	                break;
	            case 2:
	            	// needFinish decides whether the check result goes on to the new-account
	            	// branch below: changephone clears the field for another number, bind passes
	            	// the result up and leaves, register keeps it true and unknown modes stop
	            	// here.
	            	boolean needFinish=true;
	            	if(!isNull(type)){//更改手机号或注册;绑定手机号就直接退出不做下一步操作
	    				if(type.equals("changephone")){
	    					loginname.setText("");
	    					needFinish=false;
	    				}else if(type.equals("register")){
	    				}else if(type.equals("bind")){
	    					setResult(RESULT_OK,data);
	    					finish();
	    					break;
	    				}else{
	    					needFinish=false;
	    				}
	    			}
	            	if(needFinish){
		                // A false or missing regnew ends the flow here; true opens verification
		                // with the exist_uid returned by the check screen.
		                final boolean regnew = data.getBooleanExtra("regnew", false);
		                final String uid = data.getStringExtra("exist_uid");
		                if(regnew){//注册新用户
		                	// Back, Next and the declaration link are made unclickable for the 500
		                	// ms delay so no second action starts before verification opens, and
		                	// the delayed task enables them again.
		                	back.setClickable(false);
							next.setClickable(false);
							mTextView.setClickable(false);
		                	back.postDelayed(new Runnable() {
		    					@Override
		    					public void run() {
				                	Intent intent = new Intent(mContext, VerifyCodeActivity.class);
									intent.putExtra("username", username);
									intent.putExtra("exist_uid", uid);
									intent.putExtra("type", type);
							        startActivityForResult(intent, 1);
							        back.setClickable(true);
									next.setClickable(true);
									mTextView.setClickable(true);
		    					}
		    				}, 500);
			        
		                }
	            	}
	                break;
	
	            default:
	                break;
	            }
	        }
	  }
}

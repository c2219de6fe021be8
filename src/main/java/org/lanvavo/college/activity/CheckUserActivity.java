/*
 * Shows the account a phone number already belongs to, with avatar and nickname, and asks whether
 * it is the user's. The type extra, one of changephone, bind, register or verifyphone, sets the
 * button texts in setListener and where each button leads in onClick. Some answers return a result
 * to the caller; others open login, password, binding or verification screens. setUserInfo runs
 * after super.onCreate and needs the extras from getExras and the views from findView. The bind
 * verification result returns through onActivityResult and is passed on with the existing uid.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brirobex.filemanager.OssManager;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.UidInfo;

import xtom.frame.ActivityStack;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class CheckUserActivity extends  BaseActivity implements View.OnClickListener{

	private TextView cancel;
	private TextView hinttxt;
	private ImageView avatarimg;
	private TextView nametxt;
	private Button mybtn;
	private Button notmybtn;
	/**
	 * Owner of the number, from the uidInfo extra; the register and verifyphone buttons and the
	 * bind result read its uid.
	 */
	private UidInfo uidInfo;
	private String type;// 从哪个界面过来的  changephone  bind  register  verifyphone
	/**
	 * Number being checked; most paths pass it on, and it is masked into the name when there is no
	 * nickname.
	 */
	private String username;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_checkuser);
		super.onCreate(savedInstanceState);
		setUserInfo();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request,
			BaseResult bsResult) {
		switch (request.getId()) {
		default:
			break;
		}
	}


	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult bsResult) {
		// Requests 2 and 274 show the server message as a long toast; other failures are ignored
		// here.
		switch (request.getId()) {
		case 2:
		case 274:
			ToastUtils.showLongToast(mappContext, bsResult.getMsg());
			break;
		}
	}

	@Override
	protected boolean onKeyBack() {
		finish();
		// Closes with the slide-down exit, the same as the cancel button.
		overridePendingTransition(R.anim.none,R.anim.bottom_out);
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	
	@Override
	protected void findView() {
		cancel=(TextView) findViewById(R.id.cancel);
		avatarimg=(ImageView) findViewById(R.id.avatarimg);
		nametxt=(TextView) findViewById(R.id.nametxt);
		hinttxt=(TextView) findViewById(R.id.hinttxt);
		mybtn=(Button) findViewById(R.id.mybtn);
		notmybtn=(Button) findViewById(R.id.notmybtn);
	}

	@Override
	protected void getExras() {
		uidInfo = mIntent.getParcelableExtra("uidInfo");
		type=mIntent.getStringExtra("type");
		username=mIntent.getStringExtra("username");
	}

	@Override
	protected void setListener() {
		cancel.setOnClickListener(this);
		mybtn.setOnClickListener(this);
		notmybtn.setOnClickListener(this);
		// A null or empty type keeps the layout's button texts, and register keeps them too.
		if (!isNull(type)) {
			if (type.equals("changephone")) {
				mybtn.setText("是我的，换个号试试");
				notmybtn.setText("不是我的，继续绑定");
			}
			if (type.equals("bind")) {
				mybtn.setText("是我的，绑定到上面账号");
				notmybtn.setText("不是我的，继续绑定");
			}
			if (type.equals("verifyphone")) { // 忘记密码界面
				// Only one button remains for this type.
				notmybtn.setVisibility(View.GONE);
				mybtn.setText("不是我的，继续注册");
			}
		}

	}
	

	private void setUserInfo() {
		if (uidInfo!=null) {
			//头像
			if (!isNull(uidInfo.getAvatar())) {
				// An avatar not starting with http is treated as a stored file path and turned
				// into a full URL; an empty avatar leaves the image view untouched.
				if (!uidInfo.getAvatar().startsWith("http")) {
					loadImageround_all(OssManager.buildFileUrl(uidInfo.getAvatar()),R.drawable.no_avatar,avatarimg);
				}else {
					loadImageround_all(uidInfo.getAvatar(),R.drawable.no_avatar,avatarimg);	
				}
			}
			//昵称
			String nickname = uidInfo.getNickname();
			// When there is no nickname, the username is masked except its last character, for
			// example "13800001234" becomes "**********4". This assumes a non-empty username
			// for every type except verifyphone, including a null type.
			if (!"verifyphone".equals(type) && isNull(nickname)) {
				StringBuilder builder = new StringBuilder();
				int len = username.length();
				String last = username.substring(len-1);
				for (int i = 0; i < len-1; i++) {
					builder.append("*");
				}
				builder.append(last);
				nickname = builder.toString();
			}
			nametxt.setText(nickname);
		}
	}
	

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		// Request 2 gets a progress dialog, which callAfterDataBack removes.
		switch (request.getId()) {
		case 2:
			showProgressDialog(R.string.coding);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 2:
			cancelProgressDialog();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			overridePendingTransition(R.anim.none,R.anim.bottom_out);
			break;
		case R.id.mybtn:
			// Each type value runs at most one branch, and an unknown type does nothing; a null or
			// empty type takes the same path as register.
			if (!isNull(type)) {

				if (type.equals("changephone")) {
					Intent resultdata = new Intent();
					setResult(RESULT_OK, resultdata);
					finish();
				}

				if (type.equals("bind")) {
					startActivity(new Intent(this,BindThirdLoginAccountActivity.class)
										.putExtra("openid",mIntent.getStringExtra("openid"))
										.putExtra("unionid",mIntent.getStringExtra("unionid"))
									.putExtra("lastlogintype",mIntent.getStringExtra("lastlogintype"))
									.putExtra("username",username));
				}

				if (type.equals("register")) {
					// Finishes every activity on the stack, then opens LoginActivity with the
					// number as hasphone.
					ActivityStack.finishAll();
					Intent intent = new Intent(mContext,LoginActivity.class);
					intent.putExtra("hasphone", username);
					startActivity(intent);
					overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);

				}

				if (type.equals("verifyphone")) {
					Intent intent = new Intent(mContext,SetPasswordActivity.class);
					intent.putExtra("temp_token", mIntent.getStringExtra("temp_token"));
					// exist_uid is sent only when the uid is non-empty.
					if (!isNull(uidInfo.getUid())) {
						intent.putExtra("exist_uid", uidInfo.getUid());
					}
					intent.putExtra("username", username);
					startActivity(intent);
				}

			}else {
				ActivityStack.finishAll();
				Intent intent = new Intent(mContext,LoginActivity.class);
				intent.putExtra("hasphone", username);
				startActivity(intent);
				overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);

			}
			
			break;
		case R.id.notmybtn:
			if (!isNull(type)) {
				if (type.equals("changephone")) {
					Intent intent = new Intent(mContext,VerifyCodeActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("type", type);
					intent.putExtra("validate_scene", 105);  //  手机换绑
					startActivity(intent);
					finish();
				}

				// Tells the caller to register a new account, with the existing uid attached.
				if (type.equals("register")){
					Intent resultdata = new Intent();
					resultdata.putExtra("regnew",true);
					resultdata.putExtra("exist_uid",uidInfo.getUid());
					setResult(RESULT_OK, resultdata);
					finish();
					overridePendingTransition(R.anim.none,R.anim.bottom_out);
				}


				if (type.equals("bind")) {
					Intent intent = new Intent(mContext,VerifyCodeActivity.class);
					intent.putExtra("username", username);
					intent.putExtra("type", type);
					String lastlogintype = mIntent.getStringExtra("lastlogintype");
					intent.putExtra("lastlogintype", lastlogintype);
					intent.putExtra("openid", mIntent.getStringExtra("openid"));
					intent.putExtra("unionid", mIntent.getStringExtra("unionid"));
					// Validation type 1 goes with scene 104 for QQ and 103 for WeChat; any other
					// last login type sends neither.
					if (!isNull(lastlogintype) && lastlogintype.equals(QQ.NAME)) {
						intent.putExtra("validate_type", 1);
						intent.putExtra("validate_scene", 104);
					} else if(!isNull(lastlogintype) && lastlogintype.equals(Wechat.NAME)) {
						intent.putExtra("validate_type", 1);
						intent.putExtra("validate_scene", 103);
					}
					// Request code 2 brings the verification result back to onActivityResult.
					startActivityForResult(intent,2);
				}

			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2:
			if (resultCode == RESULT_OK) {
				// Adds the existing uid to the verification result, returns it to this screen's
				// caller and closes.
				data.putExtra("exist_uid",uidInfo.getUid());
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}


}

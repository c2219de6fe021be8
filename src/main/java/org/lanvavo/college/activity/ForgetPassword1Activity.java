/*
 * The phone-number step of the password reset and phone-binding flows. The number entered is
 * checked locally, then either sent straight to a code request (change phone) or first verified
 * with getUserByPhone. Server replies are routed by request id: after verification (351) succeeds
 * a code is requested, and once the code is sent (2) ForgetPassword2Activity opens with request
 * code 1. For start types 275 and 276 the number returns to the caller through setResult, with
 * phonehasexist false when verification fails, or true plus the temptoken when the next screen
 * returns RESULT_OK.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 忘记密码-输入手机号验证页
 */
public class ForgetPassword1Activity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forgetpassword1);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 2:///获取验证码成功
			// The number, start type and type extra are passed on so the next screen continues the
			// same flow; its result arrives in onActivityResult as request 1.
			Intent intent=new Intent(mContext,ForgetPassword2Activity.class);
			intent.putExtra("username", phonenumber);
			intent.putExtra("logintype", startType);
			intent.putExtra("type",mIntent.getStringExtra("type"));
			startActivityForResult(intent,1);
			break;
		case 351:///手机号码验证 
			// A code is only requested once verification succeeds; the change-phone path skips
			// verification and uses "105" instead of "106".
			getCode(phonenumber, "1", "106");
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 2:///获取验证码
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 351:///手机号码验证
            // For start types 275 and 276 a failed verification returns the number to the caller
            // instead of showing the server message.
            switch (startType) {
			case 275:
			case 276:
				backToThirdLoginPhoneNumber(false);
				break;
			default:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
			}
			break;
		}
	}
	
	
	/**
	 * Used when verification fails; the two-argument form below is used after the next screen
	 * returns RESULT_OK and also passes its temptoken back.
	 */
	private void backToThirdLoginPhoneNumber(boolean hasSend){
		Intent intent=new Intent();
		intent.putExtra("phonenumber", phonenumber);
		intent.putExtra("phonehasexist", hasSend);
        setResult(RESULT_OK, intent);
        finish();
	}
	
	private void backToThirdLoginPhoneNumber(boolean hasSend,Intent data){
		Intent intent=new Intent();
		intent.putExtra("phonenumber", phonenumber);
		intent.putExtra("phonehasexist", hasSend);
		intent.putExtra("temptoken", data.getStringExtra("temptoken"));
        setResult(RESULT_OK, intent);
        finish();
	}


	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	private ImageButton back;
	private TextView title;
	private EditText inputphonenumber;
	private Button next;
	@Override
	protected void findView() {
		back=(ImageButton)findViewById(R.id.button_title_left);
		title=(TextView)findViewById(R.id.text_title);
		inputphonenumber=(EditText)findViewById(R.id.phonenumber);
		next=(Button)findViewById(R.id.phonum_next);		
	}
	
	private String phonenumber;
	/**
	 * Defaults to 0 when the caller sends no logintype, which selects the default title and error
	 * handling.
	 */
	private int startType=0;
	private String type;

	@Override
	protected void getExras() {
		startType=mIntent.getIntExtra("logintype", 0);
		type=mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		switch (startType) {
		case 275:
		case 276:
			title.setText(R.string.bind_phone);
			break;
		default:
			title.setText(R.string.hint_input_phonum);
			break;
		}
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		next.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				///校验电话
				phonenumber=inputphonenumber.getText().toString().trim();
				// An invalid number stops here and no request is sent.
				if(BaseUtil.isPhoneMobile(mContext, phonenumber)){
					if(type!=null&&type.equals("changephone")){
						getCode(phonenumber, "1", "105"); 
					}else{
						getUserByPhone(phonenumber);
					}
				}
			}
		});
		// This runs after the switch above, so the change-phone title replaces whichever title the
		// start type set.
		if(type!=null&&type.equals("changephone")){
			title.setText(R.string.change_phone);
			inputphonenumber.setHint(R.string.change_phone_hint);
		}
		 
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		// Each dialog shown here is cancelled in callAfterDataBack for the same request id.
		switch (httpRequest.getId()) {
		case 2:///短信
			showProgressDialog(R.string.coding);
			break;
		case 351:///手机号码验证
			showProgressDialog(R.string.verify_username);
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {
		case 2:///短信
			cancelProgressDialog();
			break;
		case 351:///手机号码验证
			cancelProgressDialog();
			break;
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1:
            // Any other result code leaves this screen open so the number can be edited.
            if (resultCode == RESULT_OK) {
                backToThirdLoginPhoneNumber(true,data);
            }
            break;
        default:
            break;
        }
    }
	
}

/*
 * Runs the verification-code step of account binding: the bound name and key type arrive as intent
 * extras, a Time runnable is started on its own thread with the resend views, and the save button
 * sends either a code check or an email bind request. Server replies come back through the
 * callback hooks keyed by request id (2, 3, 88, 103), which open and cancel a progress dialog
 * around each call and route each success. A successful bind shows a toast, closes any
 * Bind1Activity on the stack and then this screen.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.TempToken;
import org.lanvavo.college.util.Time;

import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 绑定账号  
 * 验证码输入界面
 *
 */
public class Bind2Activity extends BaseActivity {
	private TextView second,send,timeunit;
	private ImageButton back;
	private View again;
	private TextView title;
	private EditText code;
	private Button vertify_next;
	private TempToken mToken;
	private String bindUserName;
	/**
	 * Key type from the intent: "1" drives the phone path and "2" the email path, as the
	 * bind_phone and bind_email dialogs show. Any other value gets no resend and falls through to
	 * the email bind on save.
	 */
	private String keytype; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forgetpassword2);
		super.onCreate(savedInstanceState);
		showCode();
	}
	public void showCode() {
		// Each call starts a fresh thread, so a Time runnable is started once on create and again
		// after every successful resend reply (id 2).
		new Thread(new Time(this,second,send,timeunit,again)).start();
	}
	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult result) {
		switch(req.getId()) {
		case 2:
			showCode();
			break;
		// A verified code yields a TempToken as the first parsed object. Only when it is present
		// is the bind saved via request 88, and both screens are closed right after that request
		// is sent rather than on its reply.
		case 3:
			MResult result2=(MResult)result;
			mToken=(TempToken) result2.getObjects().get(0);
			if(mToken==null) {
				ToastUtils.showLongToast(mappContext, "temp_token为空");
			}else {
				saveBind();
				ToastUtils.showLongToastRes(mappContext, R.string.bindsuc);
				finishbind1();
				finish();
			}
			break;
		case 88:
			MResult result4=(MResult)result;
			// The cached user's email is updated only for key type "2"; for type "1" the user
			// object is left untouched.
			if("2".equals(keytype)) {
				getCurrentUser().setEmail(bindUserName);
			}
			ToastUtils.showLongToastRes(mappContext,R.string.bindsuc);
			finishbind1();
			finish();
			break;
		case 103:
			MResult result3 = (MResult)result;
			// The email is set unconditionally here because request 103 always carries
			// bindUserName as its email parameter.
			getCurrentUser().setEmail(bindUserName);
			ToastUtils.showLongToastRes(mappContext,R.string.bindsuc);
			finishbind1();
			finish();
			break;			
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult result) {
		switch(req.getId()) {
		case 2:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 3:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 88:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		case 103:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;			
		}
	}
	private void finishbind1() {
		// A null result means the first binding step is no longer on the stack, and then only this
		// screen closes.
		Activity it = ActivityStack.getTopActivity(Bind1Activity.class);
		if(it!=null) {
			it.finish();
		}
	}
	private void saveBind(){
		// Request 88 posts the session token, key type and bound name as keyid. The reply is
		// wrapped in a plain BaseResult, and the success branch reads nothing from it.
		String url=addSysWebService("system_service.php?action=save_bind");
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", getToken());
		params.put("keytype", keytype);
		params.put("keyid", bindUserName);
		getDataFromServer(new HttpRequest(88, url, params) {
			@Override
			public Object parse(JSONObject obj) throws RequestException {

				return new MResult<BaseResult>(obj) {
					@Override
					public BaseResult parse(JSONObject obj)
							throws RequestException {
						return new BaseResult(obj);
					}
				};
			}
		});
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
		back=(ImageButton)findViewById(R.id.button_title_left);
		title=(TextView)findViewById(R.id.text_title);
		code=(EditText)findViewById(R.id.vertifycode);
		timeunit=(TextView)findViewById(R.id.timeunit);
		again=findViewById(R.id.again);
		send=(TextView)findViewById(R.id.send);
		second=(TextView)findViewById(R.id.second);
		vertify_next=(Button)findViewById(R.id.vertify_next);
	}

	@Override
	protected void getExras() {
		bindUserName=getIntent().getStringExtra("bindUserName");
		keytype=getIntent().getStringExtra("keytype");
	}

	@Override
	protected void setListener() {
		title.setText(R.string.input_vertifycode);
		again.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Resend picks the third getCode argument by key type: "105" for "1" and "201" for
				// "2". Any other key type sends nothing.
				if("1".equals(keytype)) {
					getCode(bindUserName,keytype,"105");
				} else if("2".equals(keytype)) {
					getCode(bindUserName,keytype,"201");
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vertify_next.setText(R.string.save);
		vertify_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str=code.getText().toString();
				// An empty code is rejected locally. Key type "1" goes through verifyCode, and
				// every other type, null included, goes straight to the email bind request.
				if(isNull(str)) {
					ToastUtils.showLongToastRes(mappContext, R.string.please_input_verify);
				} else if("1".equals(keytype)) {
					verifyCode(bindUserName, str);
				} else {
					bindemail(str);
				}
			}
		});
	}

	private void bindemail(String str) {
		String url=addSysWebService("webservice.php?m=Webservice&c=User&a=bind_email");
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("token", getToken());
		params.put("email",bindUserName);
		params.put("code", str);
		getDataFromServer(new HttpRequest(103,url,params) {
			@Override
			public Object parse(JSONObject obj) throws RequestException {
				return new MResult<BaseResult>(obj) {
					@Override
					public BaseResult parse(JSONObject obj) throws RequestException {
						return new BaseResult(obj);
					}
				};
			}
		});		
	}
	@Override
	protected void callBeforeDataBack(HttpRequest req) {
		switch(req.getId()) {
		case 2:
			showProgressDialog(R.string.coding);
			break;
		case 3:
			showProgressDialog(R.string.verifying_code);
			break;
		case 88:
			// With a key type other than "1" or "2" no dialog is shown here, yet callAfterDataBack
			// still cancels one for id 88.
			if("1".equals(keytype)) {
				showProgressDialog(R.string.bind_phone);
			} else if("2".equals(keytype)) {
				showProgressDialog(R.string.bind_email);
			}
			break;
		case 103:
			showProgressDialog("请稍后");	
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {
		// Each of the four ids cancels the dialog that callBeforeDataBack opened for it; any other
		// id gets neither.
		switch(req.getId()) {
		case 2:
			cancelProgressDialog();
			break;
		case 3:
			cancelProgressDialog();
			break;
		case 88:
			cancelProgressDialog();
			break;
		case 103:
			cancelProgressDialog();
			break;			
		}
	}

}

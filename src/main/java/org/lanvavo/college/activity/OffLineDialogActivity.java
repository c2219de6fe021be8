/*
 * Shows the single sign-on forced-offline notice with two choices. Exit logs out of RongIM, sets
 * automaticlogin to "off", starts LoginActivity and finishes every stacked activity that is not a
 * LoginActivity. Re-login hides the dialog, shows a progress bar and reconnects RongIM with the
 * current user's token. On success or error the activity broadcasts a local "rong.finish" action,
 * and every outcome ends with the activity finishing. The bconnecting_Rong flag is shared between
 * the button handler and the connect callbacks so that only one connection runs at a time.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;

import xtom.frame.ActivityStack;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

//单点登录  下线通知
public class OffLineDialogActivity extends BaseActivity {
	
	/**
	 * Set while a RongIM.connect call is pending and cleared in each callback, so repeated taps on
	 * the re-login button start at most one connection.
	 */
	private boolean bconnecting_Rong = false;// RongIM是否正在新的连接
	private boolean bconnect_finish_Rong = false;//RongIM连接已结束
	private ProgressBar progressbar;
	private View dialog_view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offlinedialog);
		((TextView)findViewById(R.id.title)).setText("下线通知");
		((TextView)findViewById(R.id.msg)).setText("您的账号在另一设备登录，您已被强制下线。如非本人操作，请及时修改密码");
		TextView button_1 = (TextView)findViewById(R.id.button_1);
		button_1.setText("退出");
		button_1.setTextColor(0xff8a8a8a);
		TextView button_2 = (TextView)findViewById(R.id.button_2);
		button_2.setText("重新登录");
		button_2.setTextColor(0xff2dc4b9);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		dialog_view = findViewById(R.id.dialog_view);
		button_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OffLineDialogActivity.this.getApplicationContext().logout_RongIm();//退出融云
				// Records automatic login as off before the login page is opened.
				Prefs.put(OffLineDialogActivity.this, "automaticlogin", "off");
				Intent intent = new Intent(OffLineDialogActivity.this, LoginActivity.class);
				startActivity(intent);
				
		        // Finishes the stacked activities except LoginActivity instances, so a login page
		        // survives while the rest of the app closes.
		        for(Activity mitem : ActivityStack.getActivities()){
		        	if(!(mitem instanceof LoginActivity)){//非登录页
		        		mitem.finish();
		        	}
		        }
				finish();
			}
		});
		button_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the dim and hides the dialog so that only the progress bar shows while
				// reconnecting; the error callback checks this visibility before it shows its
				// toast.
				OffLineDialogActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				dialog_view.setVisibility(View.INVISIBLE);
				progressbar.setVisibility(View.VISIBLE);
				String rong_token = OffLineDialogActivity.this.getCurrentUser().getRc_token();
				OffLineDialogActivity.this.connect_RongIM(rong_token);
			}
		});
		
		setoutanimation(1);
		
	}
	
	//连接rong云
	private void connect_RongIM(String token){
		if(!bconnecting_Rong) {//不在连接中
			bconnecting_Rong = true;
			// Connects only when the current process name equals the package name, meaning the
			// call runs in the app's main process.
			if (getApplicationInfo().packageName.equals(DingdingApplication.getCurProcessName(getApplicationContext()))) {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onTokenIncorrect() {
						Log.d("OffLineDialogActivity", "-onTokenIncorrect");
						bconnecting_Rong = false;
						finish();
					}

					@Override
					public void onSuccess(String userId) {
						// Stores the connect time in milliseconds under rong_connect_time.
						long curmilin = System.currentTimeMillis();
						Prefs.put(mappContext, "rong_connect_time", curmilin);
						Log.d("OffLineDialogActivity", "--onSuccess---" + userId);
						bconnecting_Rong = false;
						bconnect_finish_Rong = true;

						//connect广播
						Intent intent = new Intent();
						// Success and error both send this local action, so listeners learn that
						// the reconnect attempt has ended whatever its result.
						intent.setAction("org.lanvavo.college.rong.finish");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						finish();
					}
					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {
						bconnecting_Rong = false;
						bconnect_finish_Rong = true;
						Log.d("OffLineDialogActivity", "--onError" + errorCode);

						//connect广播
						Intent intent = new Intent();
						intent.setAction("org.lanvavo.college.rong.finish");
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

						if(progressbar.getVisibility() == View.VISIBLE){
							ToastUtils.showLongToast(mContext, "登录失败!");
						}

						finish();
					}
				});
			}
		}
	}
	
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		
	}

	/**
	 * Returns true without finishing, so the user leaves the dialog through its two buttons.
	 */
	@Override
	protected boolean onKeyBack() {
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}
	
}

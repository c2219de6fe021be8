/*
 * Shows and changes the phonebook backup switch for the current user and caches the choice in
 * Prefs under a per-user key, with 100 for on and 200 for off. onCreate applies a cached value
 * directly; otherwise it fetches the setting from the server with request 283. Switch changes
 * store the new value and save it with request 282. Both requests show the progress bar while they
 * run and toast the server message on failure. A successful 283 updates the switch and the cache
 * and stamps autosettime, so the switch change it causes is not sent back as a save.
 */
package org.lanvavo.college.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.PbBackUpSetting;
import org.lanvavo.college.view.SwitchView;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

/** 盯盯通讯录备份状态 
 * 
 */
public class PbBackupSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,SwitchView.OnStateChangedListener{
	private TextView title;
	private ImageButton back;
	private Button right;
	private SwitchView pbsetting_box;
	private ProgressBar progressbar;
	private View content_layout;
	
	/**
	 * Time in milliseconds of the last server-driven switch update; onCheckStatus ignores changes
	 * that come within 200 ms of it.
	 */
	private long autosettime;
	private String myuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pbbackupsetting);
		super.onCreate(savedInstanceState);
		
		myuid = getCurrentUser().getId();
		// Because the key includes the user id, each account on the device keeps its own cached
		// choice.
		String strkey = "pbsetting_backup_"+myuid;
		int tempval = Prefs.getInt(mappContext, strkey);
		// Any value other than 100 or 200, including 0, is treated as unknown and read from the
		// server.
		if(tempval == 0){
			//判断远程数据
			getpbbackup();
		}else if(tempval == 100){//开启
			pbsetting_box.setOpened(true);
			content_layout.setVisibility(View.VISIBLE);
		}else if(tempval == 200){//关闭
			pbsetting_box.setOpened(false);
			content_layout.setVisibility(View.VISIBLE);
		}else{
			//判断远程数据
			getpbbackup();
		}
		
		// The listener is attached only after the initial state is applied, so setting the switch
		// from the cache cannot trigger a save.
		pbsetting_box.setOnStateChangedListener(this);
	}
	
	
	private void getpbbackup(){
		String url = this.addSysWebService("system_service.php?action=get_is_backup");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getToken());
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtils.getDeviceSn(mContext));
		params.put("mobile_type", android.os.Build.MODEL);
		// The callbacks switch on id 283. The response parses into an MResult whose first object
		// carries is_backup.
		HttpRequest request = new HttpRequest(283, url, params){
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				MResult m = new MResult<PbBackUpSetting>(jsonObject) {
					@Override
					public PbBackUpSetting parse(JSONObject json) throws RequestException {
						return new PbBackUpSetting(json);
					}
				};
				return m;
			}
		};
		getDataFromServer(request);
	}
	
	private void setpbbackup(int mis_backup){
		String url = this.addSysWebService("system_service.php?action=save_is_backup");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", this.getToken());
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtils.getDeviceSn(mContext));
		params.put("mobile_type", android.os.Build.MODEL);
		// Sent as "1" for on and "0" for off.
		params.put("is_backup", mis_backup+"");
		// Id 282 returns only a BaseResult. Success needs no handling because the cache was
		// written before the request.
		HttpRequest request = new HttpRequest(282, url, params){
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				MResult m = new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
				return m;
			}
		};
		getDataFromServer(request);
	}
	
	@Override 
    public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) { 
		onCheckStatus(checkBox,isChecked); 
    }
	
	private void onCheckStatus(View checkBox, boolean isChecked){
		switch (checkBox.getId()) {
		case R.id.pbsetting_box:
			// Example: a server result applied at t=5000 causes a change at t=5010; 10 ms is not
			// over 200, so no save is sent. A later tap at t=6000 passes the check and is saved.
			if(System.currentTimeMillis()-autosettime > 200){//过滤按服务器结果设置开关造成的变化
				String strkey = "pbsetting_backup_"+myuid;
				if(isChecked){
					Prefs.put(mappContext, strkey, 100);
					setpbbackup(1);
				}else{
					Prefs.put(mappContext, strkey, 200);
					setpbbackup(0);
				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 283:
			// Takes the first parsed object, so a successful 283 response must contain at least
			// one.
			PbBackUpSetting pbbackupsetting = ((MResult<PbBackUpSetting>)result).getObjects().get(0);
			String strkey = "pbsetting_backup_"+myuid;
			autosettime = System.currentTimeMillis();
			if(pbbackupsetting.getis_backup() == 1){
				Prefs.put(mappContext, strkey, 100);
				pbsetting_box.setOpened(true);
				content_layout.setVisibility(View.VISIBLE);
			}else{
				Prefs.put(mappContext, strkey, 200);
				pbsetting_box.setOpened(false);
				content_layout.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
		case 282:
		case 283:
			ToastUtils.showLongToast(mappContext, result.getMsg());
			break;
		default:
			break;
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
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		pbsetting_box = (SwitchView) findViewById(R.id.pbsetting_box);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		content_layout = findViewById(R.id.content_layout);
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void setListener() {
		title.setText(R.string.pb_backup);
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 282:
		case 283:
			progressbar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 282:
		case 283:
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * SwitchView reports its changes through these two callbacks, and both feed onCheckStatus, the
	 * same path the CompoundButton listener uses.
	 */
	@Override
	public void toggleToOn(View v) {
		onCheckStatus(v,true);
	}

	@Override
	public void toggleToOff(View v) {
		onCheckStatus(v,false);
	}
	
	
	
}

/*
 * A settings screen with a "设置" title, a back button and a checkbox that starts checked, with its
 * title-bar right button hidden. Its one server call, getClientList, posts the user's token to the
 * user sign list action under request id 174 and parses each entry into a QianDao. On success the
 * parsed result is left unused; a server-reported failure is shown as a long toast with the
 * server's message.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.QianDao;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class GroupQianSetActivity extends BaseActivity{
	private CheckBox checkbox;
	private ImageButton back;
	private Button right;
	private TextView title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_groupqianset);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume(){
		super.onResume();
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
	protected void getExras() {

	}

	/**
	 * Sends only the token; the reply is matched to the callbacks by id 174.
	 */
	public void getClientList(){
		String url = addSysWebService("system_service.php?action=get_user_sign_list");
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("token",getCurrentUser().getToken());

		getDataFromServer(new HttpRequest(
				174,url,map) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<QianDao>(jsonObject){
					@Override
					public QianDao parse(JSONObject jsonObject) throws RequestException {
						return new QianDao(jsonObject);
					}
				};
			}
		});
	}
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

		// A successful reply for 174 takes no action.
		switch (request.getId()){
			case 174:
				break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		switch (request.getId()){
			case 174:
				ToastUtils.showLongToast(mappContext, result.getMsg());
				break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(int key, int id) {
		super.callBackForGetDataFailed(key,id);
	}

	@Override
	protected void findView() {
		checkbox=(CheckBox)findViewById(R.id.checkbox);
		title=(TextView)findViewById(R.id.text_title);
		back=(ImageButton)findViewById(R.id.button_title_left);
		right=(Button)findViewById(R.id.button_title_right);
	}

	@Override
	protected void setListener() {
		title.setText("设置");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		// The checkbox always starts checked, and its change listener does nothing, so toggling it
		// has no effect beyond the view.
		checkbox.setChecked(true);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

			}
		});
	}
	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {

		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
		switch (httpRequest.getId()) {

		}
	}
}

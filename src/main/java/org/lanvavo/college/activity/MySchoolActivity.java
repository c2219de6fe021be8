/*
 * Settings screen that loads the user's push-notification flag from the server on creation and
 * keeps it in step with a switch. getpush sends request 409; its success case sets the switch from
 * the first PushFlag's is_open value and then shows the scroll view, while the after-callback
 * hides the progress bar. Turning the switch goes through onCheckStatus to setpush, which sends
 * request 408 with is_open 1 or 0. onClick opens SchoolWebActivity with a page address from
 * H5UrlFactory for four item ids.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.PushFlag;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.SwitchView;
import org.lanvavo.college.view.SwitchView.OnStateChangedListener;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;

/**
 * 我的大学
 */
public class MySchoolActivity extends BaseActivity implements OnClickListener, OnCheckedChangeListener, OnStateChangedListener
{

	private TextView title;
	private ImageButton left;
	private Button right;
	private ScrollView scrollview;
	private ProgressBar progressbar;
	private SwitchView push_box;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_myschool);
		super.onCreate(savedInstanceState);
		// The push flag is requested at once, before the user can act on the switch.
		getpush();
	}

	@Override
	protected boolean onKeyBack()
	{
		finish();

		return true;
	}

	@Override
	protected boolean onKeyMenu()
	{

		return false;
	}

	@Override
	protected void findView()
	{
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		push_box =  (SwitchView) findViewById(R.id.push_box);
		
		scrollview = (ScrollView) findViewById(R.id.scrollview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras()
	{

	}

	@Override
	protected void setListener()
	{
		title.setText("我的大学");
		left.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();

			}
		});
		right.setVisibility(View.GONE);
		push_box.setOnStateChangedListener(this);
	
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request)
	{

	}

	@Override
	protected void callAfterDataBack(HttpRequest request)
	{

		switch (request.getId())
		{
		// Only the push query hides the progress bar; request 408 leaves it as it is.
		case 409:
			progressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result)
	{
		switch (request.getId())
		{
		case 409:
			// Only the first object is read; any is_open other than "1", null included, turns the
			// switch off.
			PushFlag pushSet = ((MResult<PushFlag>) result).getObjects().get(0);

			if ("1".equals(pushSet.getIs_open()))
			{
				push_box.setOpened(true);
			}
			else
			{
				push_box.setOpened(false);
			}

			// The content is made visible here, after the switch already holds the server value.
			scrollview.setVisibility(View.VISIBLE);

			break;
		
		default:
			break;
		}

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result)
	{

	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		// Each id opens the same web activity with a different page path; other ids do nothing.
		switch (v.getId())
		{
		case R.id.ljjl:
			intent = new Intent(MySchoolActivity.this, SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("lljl/lljl.html"));
			startActivity(intent);
			break;
		case R.id.wdgz:
			intent = new Intent(MySchoolActivity.this, SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("againtags/againtags.html"));
			startActivity(intent);
			break;
		case R.id.hzkc:
			intent = new Intent(MySchoolActivity.this, SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("hzkc/hzkc.html"));
			startActivity(intent);
			break;

		case R.id.dhm:
			intent = new Intent(MySchoolActivity.this, SchoolWebActivity.class);
			intent.putExtra("weburl", H5UrlFactory.getH5SchoolFullHttpUrl("code/code.html"));
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	/**
	 * The CompoundButton callback and both SwitchView toggles all go through onCheckStatus, so
	 * either kind of control sends the same request.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		onCheckStatus(buttonView, isChecked);
	}
	@Override
	public void toggleToOn(View view) {
		
		onCheckStatus(view, true);
	}
	@Override
	public void toggleToOff(View view) {
		
		onCheckStatus(view, false);
	}
	private void onCheckStatus(View view,boolean status){
		switch (view.getId())
		{
		// Only push_box is acted on; true sends is_open 1 and false sends 0.
		case R.id.push_box:
			if(status){
				setpush(1);
			}else{
				setpush(0);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Request id 408 has no case in callBackForServerSucess or callAfterDataBack, so its reply
	 * does not change the screen and the switch keeps the state the user set.
	 */
	private void setpush(final int open)
	{
		String url = addSysWebService("system_service.php?action=ac_set_push");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getToken());
		params.put("is_open", String.valueOf(open));
		params.put("v", getVersionString());
		HttpRequest request = new HttpRequest(408, url, params)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException
			{
				return new MResult<BaseResult>(jsonObject)
				{
					@Override
					public BaseResult parse(JSONObject jsonObject) throws RequestException
					{
						return new BaseResult(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}

	/**
	 * Sends the token and app version; the reply is parsed into PushFlag objects for the 409 case.
	 */
	private void getpush()
	{
		String url = addSysWebService("system_service.php?action=ac_get_push");
		HashMap<String, String> params = new HashMap<>();
		params.put("token", getToken());
		params.put("v", getVersionString());
		HttpRequest request = new HttpRequest(409, url, params)
		{
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException
			{
				return new MResult<PushFlag>(jsonObject)
				{
					@Override
					public PushFlag parse(JSONObject jsonObject) throws RequestException
					{
						return new PushFlag(jsonObject);
					}
				};
			}
		};
		getDataFromServer(request);
	}

}

/*
 * Loads one level of industries from the server and lists them with the current choice marked. The
 * subclass reuses the request, the list and the result hand-off, overriding only which parent is
 * asked for and how rows are shown. A choice made on the second level travels back through
 * onActivityResult and closes both screens with the same result.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CompanyTypeOneAdapter;
import org.lanvavo.college.entity.Industry;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 企业行业 第一级: the first-level industries; a tap opens the second level, whose choice comes
 * back as indutryone/indutrytwo.
 */
public class CompanyTypeActivity extends BaseActivity {
	protected TextView title;
	protected ImageButton back;
	protected TextView right;
	protected ListView listview;
	protected ProgressBar progressbar;
	/**
	 * The current choice from the caller, never null after getExras: a missing extra becomes an
	 * empty string.
	 */
	protected String indutryone, indutrytwo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_companytype);
		super.onCreate(savedInstanceState);
		// Parent "0" asks for the top level.
		getIndustryList("0");
	}

	protected void getIndustryList(String parentid) {
		String url = addSysWebService("webservice.php?m=Webservice&c=Company&a=get_industry_list");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("parent_id", parentid);
		// Id 346 is not checked by the callbacks; this is the only request.
		getDataFromServer(new HttpRequest(346, url, params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<Industry>(json) {
					@Override
					public Industry parse(JSONObject json) throws RequestException {
						return new Industry(json);
					}
				};
			}
		});
	}

	/**
	 * A hook the second level overrides to use its own adapter.
	 */
	protected void showTypes(ArrayList<Industry> types) {
		listview.setAdapter(new CompanyTypeOneAdapter(this, types, indutryone, indutrytwo));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A confirmed result for request code 1 is passed up unchanged and this screen closes too;
		// anything else goes to the base class.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		// Hides the spinner whether the request succeeded or failed.
		progressbar.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		// The result is the Industry list built by getIndustryList's parse.
		showTypes(((MResult<Industry>) result).getObjects());
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
		ToastUtils.showLongToast(mappContext, result.getMsg());
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (TextView) findViewById(R.id.button_title_right);
		listview = (ListView) findViewById(R.id.listview);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void getExras() {
		indutryone = mIntent.getStringExtra("indutryone");
		indutrytwo = mIntent.getStringExtra("indutrytwo");
		if (indutryone == null) {
			indutryone = "";
		}
		if (indutrytwo == null) {
			indutrytwo = "";
		}
	}

	@Override
	protected void setListener() {
		title.setText("选择行业");
		// No confirm button on the first level; the second level shows it.
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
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
}

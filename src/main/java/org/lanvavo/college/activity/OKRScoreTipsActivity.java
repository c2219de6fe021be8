/*
 * A static explanation screen whose layout carries the content: it only sets the title to "说明" and
 * closes on the back button. It sends no server requests, so its data callbacks do nothing.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;

public class OKRScoreTipsActivity extends BaseActivity {

	private ImageButton back;
	private TextView title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_okr_score_tips);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult returnObject) {
		
	}

	@Override
	public void callBackForServerFailed(HttpRequest request,
			BaseResult returnObject) {
		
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
		title = (TextView) findViewById(R.id.text_title);
		
	}

	@Override
	protected void setListener() {
		// The back button finishes without setting a result, so the caller learns nothing from
		// this screen.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title.setText("说明");
		
	}

	@Override
	protected void getExras() {
		
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		
	}

}

/*
 * Shows a plain tip screen. The text from the "msg" extra is laid out as full-width, left-aligned,
 * selectable text with no line cap, and the title comes from the "title" extra or a fixed default.
 * The layout tweaks in onCreate rely on findView having filled the view fields by the time
 * super.onCreate returns, and setListener wires the back button to finish and hides the tip image.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;

public class TipActivity extends BaseActivity {
	private ImageButton button_left;
	private TextView text_title;
	private View tipImg;
	private TextView tipText;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate. tipText is assigned only in findView and
		// is used as soon as that call returns, so the view lookups need this layout in place.
		setContentView(R.layout.pop_nochoosetip);
		super.onCreate(savedInstanceState);
		// Removes any line cap so that a long message shows in full instead of being cut.
		tipText.setMaxLines(Integer.MAX_VALUE);
		LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams) tipText.getLayoutParams();
		tp.setMargins(15, 20, 15, 20);
		tp.gravity = Gravity.LEFT;
		tp.width = LinearLayout.LayoutParams.MATCH_PARENT;
		tipText.setLayoutParams(tp);
		tipText.setGravity(Gravity.LEFT);
		tipText.setTextSize(12);
		String msg = getIntent().getStringExtra("msg");
		tipText.setText(msg);
		tipText.setTextIsSelectable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	protected void getExras() {
	}

	@Override
	protected void findView() {
		button_left = (ImageButton) findViewById(R.id.button_title_left);
		text_title = (TextView) findViewById(R.id.text_title);
		tipImg = findViewById(R.id.tipimg);
		tipText = (TextView) findViewById(R.id.tiptext);
	}

	@Override
	protected void setListener() {
		String title = mIntent.getStringExtra("title");
		// isNull also covers a missing extra, so a caller that passes no title gets the fixed
		// default heading.
		text_title.setText(isNull(title)?"选择团队":title);
		button_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		tipImg.setVisibility(View.GONE);
	}

	@Override
	public void callBackForServerSucess(HttpRequest task, BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest task, BaseResult baseResult) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest task) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest task) {
	}


}

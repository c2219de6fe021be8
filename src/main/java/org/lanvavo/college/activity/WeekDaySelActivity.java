/*
 * Lets the user pick which of the seven weekdays something repeats on and hands the choice back to
 * the caller. getExras takes the caller's seven-entry boolean array, and setselimg shows a check
 * mark for each true entry. Each day row click flips one entry and its mark, and onKeyBack returns
 * the array as the activity result.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;

public class WeekDaySelActivity extends BaseActivity implements
		android.view.View.OnClickListener {
	private ImageButton back;
	private TextView title;
	private Button right;
	private View daylay_1, daylay_2, daylay_3, daylay_4, daylay_5, daylay_6,
			daylay_7;
	private ImageView sel_1, sel_2, sel_3, sel_4, sel_5, sel_6, sel_7;
	/**
	 * Index 0 to 6 matches day rows daylay_1 to daylay_7 and marks sel_1 to sel_7; true means the
	 * day is picked.
	 */
	private boolean[] dayselinfo = new boolean[7];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_weeksel);
		super.onCreate(savedInstanceState);
		// setselimg reads the sel_ views and the array, so it must run after findView and getExras
		// have assigned them.
		setselimg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			onKeyBack();
			break;
		case R.id.daylay_1:
			// Each day case toggles its own entry and then shows or hides that day's mark; e.g.
			// clicking daylay_3 when dayselinfo[2] is false sets it true and shows sel_3.
			// INVISIBLE rather than GONE keeps the mark's space in the row.
			dayselinfo[0] = !dayselinfo[0];
			if (dayselinfo[0]) {
				sel_1.setVisibility(View.VISIBLE);
			} else {
				sel_1.setVisibility(View.INVISIBLE);
			}

			break;
		case R.id.daylay_2:
			dayselinfo[1] = !dayselinfo[1];
			if (dayselinfo[1]) {
				sel_2.setVisibility(View.VISIBLE);
			} else {
				sel_2.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_3:
			dayselinfo[2] = !dayselinfo[2];
			if (dayselinfo[2]) {
				sel_3.setVisibility(View.VISIBLE);
			} else {
				sel_3.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_4:
			dayselinfo[3] = !dayselinfo[3];
			if (dayselinfo[3]) {
				sel_4.setVisibility(View.VISIBLE);
			} else {
				sel_4.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_5:
			dayselinfo[4] = !dayselinfo[4];
			if (dayselinfo[4]) {
				sel_5.setVisibility(View.VISIBLE);
			} else {
				sel_5.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_6:
			dayselinfo[5] = !dayselinfo[5];
			if (dayselinfo[5]) {
				sel_6.setVisibility(View.VISIBLE);
			} else {
				sel_6.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.daylay_7:
			dayselinfo[6] = !dayselinfo[6];
			if (dayselinfo[6]) {
				sel_7.setVisibility(View.VISIBLE);
			} else {
				sel_7.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Brings all seven marks in line with the array at once for the initial state; later clicks
	 * update one mark each.
	 */
	private void setselimg() {
		if (dayselinfo[0]) {
			sel_1.setVisibility(View.VISIBLE);
		} else {
			sel_1.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[1]) {
			sel_2.setVisibility(View.VISIBLE);
		} else {
			sel_2.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[2]) {
			sel_3.setVisibility(View.VISIBLE);
		} else {
			sel_3.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[3]) {
			sel_4.setVisibility(View.VISIBLE);
		} else {
			sel_4.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[4]) {
			sel_5.setVisibility(View.VISIBLE);
		} else {
			sel_5.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[5]) {
			sel_6.setVisibility(View.VISIBLE);
		} else {
			sel_6.setVisibility(View.INVISIBLE);
		}
		if (dayselinfo[6]) {
			sel_7.setVisibility(View.VISIBLE);
		} else {
			sel_7.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	protected boolean onKeyBack() {
		// The title back button reaches here through onClick; the current array goes back under
		// sel_dayselinfo with RESULT_OK.
		Intent it1 = new Intent();
		it1.putExtra("sel_dayselinfo", dayselinfo);
		setResult(Activity.RESULT_OK, it1);
		finish();
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);

		daylay_1 = findViewById(R.id.daylay_1);
		daylay_2 = findViewById(R.id.daylay_2);
		daylay_3 = findViewById(R.id.daylay_3);
		daylay_4 = findViewById(R.id.daylay_4);
		daylay_5 = findViewById(R.id.daylay_5);
		daylay_6 = findViewById(R.id.daylay_6);
		daylay_7 = findViewById(R.id.daylay_7);
		sel_1 = (ImageView) findViewById(R.id.sel_1);
		sel_2 = (ImageView) findViewById(R.id.sel_2);
		sel_3 = (ImageView) findViewById(R.id.sel_3);
		sel_4 = (ImageView) findViewById(R.id.sel_4);
		sel_5 = (ImageView) findViewById(R.id.sel_5);
		sel_6 = (ImageView) findViewById(R.id.sel_6);
		sel_7 = (ImageView) findViewById(R.id.sel_7);
	}

	@Override
	protected void getExras() {
		// Replaces the default all-false array with the one the caller passed as repeat_value.
		dayselinfo = mIntent.getBooleanArrayExtra("repeat_value");
	}

	@Override
	protected void setListener() {
		title.setText("重复");
		// INVISIBLE keeps the right button's space in the title bar while this screen offers no
		// right-hand action.
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(this);
		daylay_1.setOnClickListener(this);
		daylay_2.setOnClickListener(this);
		daylay_3.setOnClickListener(this);
		daylay_4.setOnClickListener(this);
		daylay_5.setOnClickListener(this);
		daylay_6.setOnClickListener(this);
		daylay_7.setOnClickListener(this);
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

}

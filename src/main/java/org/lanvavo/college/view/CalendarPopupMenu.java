/*
 * Shows a full-screen popup with a month calendar: a grid filled by CalendarGridViewAdapter, a
 * year-month label, and previous/next buttons. The constructor copies the given date into its own
 * Calendar. The buttons shift that Calendar one month at a time, rewrite the label, and hand the
 * same Calendar back to the adapter to redraw. Tapping downview closes the window.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;

import org.lanvavo.college.R;
import org.lanvavo.college.adapter.CalendarGridViewAdapter;

import xtom.frame.BaseManager;

public class CalendarPopupMenu extends BaseManager {

	private Context mContext;
	private ViewGroup mViewGroup;
	private PopupWindow mWindow;
	private View downview;
	private ImageButton prebtn;
	private ImageButton nextbtn;
	private TextView monthtxt;
	private LinearLayout linerlay;
	private GridView gridview;
	private CalendarGridViewAdapter adapter;
	private Calendar showcalendar;

	public CalendarPopupMenu(Context context, Calendar calendar) {
		this.mContext = context;
		mWindow = new PopupWindow(this.mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable with a background drawable set, so the back key closes the popup.
		mWindow.setFocusable(true);
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.calendarpop, null);
		this.downview = mViewGroup.findViewById(R.id.downview);
		this.prebtn = (ImageButton) this.mViewGroup.findViewById(R.id.prebtn);
		this.nextbtn = (ImageButton) this.mViewGroup.findViewById(R.id.nextbtn);
		this.monthtxt = (TextView) this.mViewGroup.findViewById(R.id.monthtxt);
		this.gridview = (GridView) this.mViewGroup.findViewById(R.id.gridview);
		// A separate instance, so month navigation never changes the caller's Calendar.
		showcalendar = Calendar.getInstance();
		showcalendar.setTime(calendar.getTime());
		adapter = new CalendarGridViewAdapter(this.mContext, null, showcalendar);
		gridview.setAdapter(adapter);
		showmonthtxt();
		this.downview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		prebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				premonth();
			}
		});

		nextbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nextmonth();
			}
		});

		mWindow.setContentView(mViewGroup);
	}

	public void initlay() {
	}

	public void show() {
		this.mWindow.showAtLocation(this.mViewGroup, Gravity.CENTER, 0, 0);
	}

	public void showAsDropDown(View view) {
		this.mWindow.showAsDropDown(view);
	}

	public void setondismisslisener(PopupWindow.OnDismissListener listener) {
		this.mWindow.setOnDismissListener(listener);
	}

	public void dimiss() {
		mWindow.dismiss();
	}

	/**
	 * Calendar.add carries across years: from the first month it moves to the twelfth month of the
	 * previous year, and a day such as 31 is clamped to the last day of a shorter month. The
	 * adapter gets the instance it already holds, so notifyDataSetChanged is what triggers the
	 * redraw.
	 */
	private void premonth() {
		showcalendar.add(Calendar.MONTH, -1);
		showmonthtxt();
		this.adapter.setCalendar(showcalendar);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * Mirror of premonth: from the twelfth month it moves to the first month of the next year.
	 */
	private void nextmonth() {
		showcalendar.add(Calendar.MONTH, 1);
		showmonthtxt();
		this.adapter.setCalendar(showcalendar);
		this.adapter.notifyDataSetChanged();
	}

	/**
	 * MONTH is zero-based, hence the +1; there is no zero padding, so month index 2 appears as the
	 * year followed by -3.
	 */
	private void showmonthtxt() {
		int year = showcalendar.get(Calendar.YEAR);
		int month = showcalendar.get(Calendar.MONTH) + 1;
		this.monthtxt.setText(String.valueOf(year) + "-" + String.valueOf(month));
	}

}

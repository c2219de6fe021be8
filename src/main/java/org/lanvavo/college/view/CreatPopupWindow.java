/*
 * Shows a focusable popup of six text entries and turns a tap on any of them into the matching
 * call on a caller-supplied listener. The constructor inflates the layout, registers this object
 * as the click handler of all six entries, and builds the window. After that, show, dimiss and
 * getpopwindow all act on that one window. Tapping an entry does not close the window, so the
 * listener or the caller must call dimiss.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class CreatPopupWindow extends BaseManager implements OnClickListener {

	private PopupWindow mWindow;
	private Context mContext;

	private ViewGroup mViewGroup;

	private TextView newwork, newgg, newqiandao, newmore, newapprove,newreport;
	private CreatPopListener selclicklistener;

	/**
	 * One callback per entry. The instance passed to the constructor must be non-null, because
	 * onClick calls it without a check.
	 */
	public interface CreatPopListener {
		void new_work();

		void new_gg();

		void new_qiandao();

		void new_more();

		void new_approve();
		
		void new_report();
	}

	public CreatPopupWindow(Context context, int width, int height, CreatPopListener selclicklistener) {
		mContext = context;

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.dialog_creatwork, null);

		newwork = (TextView) mViewGroup.findViewById(R.id.newwork);
		newgg = (TextView) mViewGroup.findViewById(R.id.newgg);
		newqiandao = (TextView) mViewGroup.findViewById(R.id.newqiandao);
		newmore = (TextView) mViewGroup.findViewById(R.id.newmore);
		newapprove = (TextView) mViewGroup.findViewById(R.id.newapprove);
		newreport = (TextView) mViewGroup.findViewById(R.id.newreport);
		
		newwork.setOnClickListener(this);
		newgg.setOnClickListener(this);
		newqiandao.setOnClickListener(this);
		newmore.setOnClickListener(this);
		newapprove.setOnClickListener(this);
		newreport.setOnClickListener(this);

		// Width and height are passed straight through, so callers may give pixel sizes or
		// LayoutParams constants such as MATCH_PARENT.
		mWindow = new PopupWindow(mViewGroup, width, height);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		// Being focusable lets the window take key events, such as back, while it is shown.
		mWindow.setFocusable(true);
		this.selclicklistener = selclicklistener;
	}

	@Override
	public void onClick(View v) {

		// Dispatches on the clicked view's id; a view with any other id falls through and no
		// callback runs.
		switch (v.getId()) {

		case R.id.newgg:
			selclicklistener.new_gg();
			break;

		case R.id.newwork:
			selclicklistener.new_work();
			break;

		case R.id.newqiandao:
			selclicklistener.new_qiandao();
			break;
			
		case R.id.newapprove:
			selclicklistener.new_approve();
			break;
			
		case R.id.newreport:
			selclicklistener.new_report();
			break;

		case R.id.newmore:
			selclicklistener.new_more();
			break;
		}

	}

	public void show() {
		// Placed at the top right corner of the screen with zero x and y offsets.
		mWindow.showAtLocation(mViewGroup, Gravity.RIGHT | Gravity.TOP, 0, 0);

	}

	public PopupWindow getpopwindow() {
		return mWindow;

	}

	public void dimiss() {
		mWindow.dismiss();
	}
}

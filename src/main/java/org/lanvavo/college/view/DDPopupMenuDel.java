/*
 * Shows a full-screen, focusable popup holding a delete entry whose action the caller supplies,
 * with open and close transitions taken from the PopupAnimation window style. Tapping the upper
 * area or the first button closes the window. The delete entry does not close it by itself, so its
 * listener has to call dimiss if the popup should go away.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class DDPopupMenuDel extends BaseManager {

	private PopupWindow mWindow;
	private Context mContext;
	private ViewGroup mViewGroup;
	private LinearLayout dellay;
	private Button bt1;

	public DDPopupMenuDel(Context context) {
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		// Because the window style runs the enter and exit animations, dimiss can close the window
		// directly, with no animation listener or in-progress flag.
		mWindow.setAnimationStyle(R.style.PopupAnimation);

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.delpopupmenu, null);
		mViewGroup.findViewById(R.id.upview).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dimiss();
			}
		});
		bt1 = (Button) mViewGroup.findViewById(R.id.popbt1);
		bt1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dimiss();
			}
		});
		dellay = (LinearLayout) mViewGroup.findViewById(R.id.dellay);
		
		mWindow.setContentView(mViewGroup);

	}

	public void show() {

		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);

	}

	/**
	 * Replaces any earlier listener on dellay, since a view keeps only one click listener.
	 */
	public void setdellisner(OnClickListener lisener) {
		dellay.setOnClickListener(lisener);
	}

	public void dimiss() {
		mWindow.dismiss();
	}

}

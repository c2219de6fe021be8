/*
 * Builds a focusable, full-width popup around one inflated layout that holds a single image
 * button, and lets the caller attach that button's click handler and a dismiss listener. The views
 * are inflated and wired once in the constructor, so every later show() or showAsDropDown() reuses
 * the same instances and listeners. A tap on the frame container closes the popup through
 * dimiss().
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class WorkCopyPopupMenu extends BaseManager {

	private PopupWindow mWindow;

	private ViewGroup mViewGroup;
	
	private ImageButton copybtn; //抄送人
	
	private Context mContext;
	
	private FrameLayout framlay;

	public WorkCopyPopupMenu(Context context) {
		mContext = context;

		mWindow = new PopupWindow(mContext);

		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(LayoutParams.WRAP_CONTENT);
		
		// 点击屏幕其他部分及Back键时弹窗会消失
		mWindow.setBackgroundDrawable(new BitmapDrawable()); 
		
		// 获取焦点
		mWindow.setFocusable(true);

		// With a null parent, the root layout's own size attributes are not applied, so the width
		// and height set on the window decide the popup's size.
		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.workcopy_popup, null);
		
		copybtn = (ImageButton)mViewGroup.findViewById(R.id.copybtn);
		
		framlay = (FrameLayout)mViewGroup.findViewById(R.id.framlay);
		
		// The frame acts as a tap-to-close area; the button's own handler does not dismiss, so
		// callers must call dimiss() themselves if they need that.
		framlay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});

		mWindow.setContentView(mViewGroup);
		}


	public void show() {
		
		
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);

	}
	
	public void showAsDropDown(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	/**
	 * Each call replaces the previous button handler rather than adding one.
	 */
	public void settxt_lisner(OnClickListener onClick) {
		copybtn.setOnClickListener(onClick);
	}

	public void setondismisslisener(OnDismissListener onDismiss) {
		mWindow.setOnDismissListener(onDismiss);
	}

	public void dimiss(){
		mWindow.dismiss();
	}
	
}

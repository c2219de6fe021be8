/*
 * Shows a full-screen popup whose dimmed background fades in while a bottom panel slides up, and
 * plays the reverse animations before it closes the window. show() undoes what the last dismissal
 * changed (the blank area's clickability and the background colour) and then animates in. dimiss()
 * and a tap on the blank upper area both go through dissmissAnimation(), which calls
 * PopupWindow.dismiss() only when the fade-out ends. Callers attach their own click handlers to
 * the two buttons through the setter methods.
 */
package org.lanvavo.college.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class DDPopupMenu_Accept extends BaseManager {

	private Context mContext;
	private LinearLayout viewBackground, bottomView;// 遮罩view 与底部屏幕部分
	private ViewGroup mViewGroup;// 底部菜单的整个View
	private View bt1,upview;// 接受按钮与上方空白区域
	private Button bt2;
	private PopupWindow mWindow;// 实现底部菜单的类
	/**
	 * True only between the start and the end of the fade-out, so it covers the whole time the
	 * exit animation is running.
	 */
	private boolean isDissmissing = false;// 防止狂点多次调用消失动画

	public DDPopupMenu_Accept(Context context) {

		this.mContext = context;

		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.popupmenu_accept, null);

		upview = mViewGroup.findViewById(R.id.upview);
		upview.setOnClickListener(new View.OnClickListener() {
			// 点击后禁用，防止重复触发消失动画
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				dissmissAnimation();
			}
		});
		bt1 = mViewGroup.findViewById(R.id.accept_win);
		bt2 = (Button)mViewGroup.findViewById(R.id.reject_win);
		viewBackground = (LinearLayout) mViewGroup.findViewById(R.id.popwindow_layout);
		bottomView = (LinearLayout) mViewGroup.findViewById(R.id.bottom_view_layout);
		mWindow.setContentView(mViewGroup);
	}

	/**
	 * Both views are hidden before their animations are attached, so they stay hidden once the
	 * animations finish; the window closes in the fade-out end callback, after the background is
	 * reset to transparent for the next show().
	 */
	private void dissmissAnimation() {
		Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isDissmissing = false;
				viewBackground.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				mWindow.dismiss();
			}
		});
		viewBackground.setVisibility(View.INVISIBLE);
		viewBackground.setAnimation(fadeOut);
		bottomView.setVisibility(View.INVISIBLE);
		Animation bottomOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_out);
		bottomView.setAnimation(bottomOutAnimation);
	}

	public void show() {

		
		// The blank area's click handler disabled it during the last dismissal, so it is turned
		// back on here.
		upview.setClickable(true);
		viewBackground.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);

		viewBackground.setVisibility(View.VISIBLE);
		Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_in);
		viewBackground.setAnimation(fadeInAnimation);

		bottomView.setVisibility(View.VISIBLE);
		Animation bottomInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
		bottomInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// After the slide-in ends, moves the panel from 4 pixels above its place back down
				// over 500 ms.
				ObjectAnimator.ofFloat(bottomView, "translationY", -4, 0).setDuration(500).start();
				Log.d("tag", "move five");
			}
		});
		bottomView.setAnimation(bottomInAnimation);
	}


	public void setbt1lisner(View.OnClickListener listener) {
		bt1.setOnClickListener(listener);
	}

	// 为拒绝按钮设置监听
	public void setbt2lisner(View.OnClickListener listener) {
		bt2.setOnClickListener(listener);
	}

	/**
	 * Stays true until the fade-out has ended and the window is dismissed.
	 */
	public boolean isShowing() {
		return mWindow.isShowing();
	}

	/**
	 * Does nothing while an exit animation is already running; the blank-area handler relies on
	 * disabling its own clicks instead.
	 */
	public void dimiss() {
		if (!isDissmissing) {
			dissmissAnimation();
		}
	}

}

/*
 * Runs a full-screen popup in which a button panel slides up from the bottom over a
 * half-transparent backdrop, then slides and fades away before the window closes. The constructor
 * inflates the layout and wires the upper area and the third button to dismiss the menu. It keeps
 * the first, second and fourth buttons for listeners that callers attach through the setters. show
 * plays the slide-in and fade-in. dimiss hands off to popdissmissanimation, which closes the
 * window only when the backdrop fade ends and uses isDissmissing to ignore repeat calls meanwhile.
 */
package org.lanvavo.college.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class DDPopupMenu extends BaseManager {

	private PopupWindow mWindow;
	private Context mContext;
	private ViewGroup mViewGroup;
	private LinearLayout layoutcontainer, popview, dellay, firstlay;
	private View upview;
	private Button bt1, bt2, bt3, bt4;
	// set while the dismiss animation runs so it is not started twice
	private Boolean isDissmissing = false;

	public DDPopupMenu(Context context) {
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		mWindow.setHeight(LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.popupmenu, null);
		upview = mViewGroup.findViewById(R.id.upview);

		upview.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Disabled at once so that a second tap during the fade-out cannot start another
				// dismissal; show makes it clickable again.
				v.setClickable(false);
				dimiss();
			}
		});
		bt1 = (Button) mViewGroup.findViewById(R.id.popbt1);
		bt2 = (Button) mViewGroup.findViewById(R.id.popbt2);

		bt3 = (Button) mViewGroup.findViewById(R.id.popbt3);
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setClickable(false);
				DDPopupMenu.this.dimiss();

			}
		});

		bt4 = (Button) mViewGroup.findViewById(R.id.popbt4);
		dellay = (LinearLayout) mViewGroup.findViewById(R.id.dellay);
		layoutcontainer = (LinearLayout) mViewGroup.findViewById(R.id.pop_container);
		popview = (LinearLayout) mViewGroup.findViewById(R.id.pop_view);
		firstlay = (LinearLayout) mViewGroup.findViewById(R.id.firstlay);
		mWindow.setContentView(mViewGroup);

	}

	public void show() {
		// Re-enables the two dismiss triggers that were made unclickable when the menu last
		// closed.
		upview.setClickable(true);
		bt3.setClickable(true);
		// The dismiss path turns the backdrop transparent, so the half-transparent tint is
		// restored before every show.
		layoutcontainer.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));

		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);

		// 从底部滑入
		popview.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Once the slide-in ends, nudges the panel from 4 pixels above its resting place
				// back to 0 over 500 ms.
				ObjectAnimator move = ObjectAnimator.ofFloat(popview, "translationY", -4.0f, 0.0f);

				move.setDuration(500);

				move.start();

				Log.d("tag", "move five");
			}
		});
		popview.setAnimation(anim);

		// 背景淡入
		layoutcontainer.setVisibility(View.VISIBLE);
		layoutcontainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));

	}

	public void setbt1lisner(OnClickListener lisener) {
		bt1.setOnClickListener(lisener);

	}

	public void setbt2lisner(OnClickListener lisener) {
		bt2.setOnClickListener(lisener);

	}

	public void setbt4lisner(OnClickListener lisener) {
		bt4.setOnClickListener(lisener);

	}

	/**
	 * Changes the visibility of the dellay layout rather than of bt4 itself; takes a View constant
	 * such as View.VISIBLE or View.GONE.
	 */
	public void setbt4visable(int visability) {
		dellay.setVisibility(visability);
	}

	public void setbt1visable(int visability) {
		firstlay.setVisibility(visability);
	}

	/**
	 * Takes a string resource id, not literal text, because setText(int) looks the string up in
	 * resources.
	 */
	public void setbt1text(int txt) {
		bt1.setText(txt);
	}

	public void setbt2text(int txt) {
		bt2.setText(txt);
	}

	public void dimiss() {
		// Skips the request while a fade-out is running, so the window is dismissed and the flag
		// reset only once per close.
		if (!isDissmissing) {
			this.popdissmissanimation();
		}
	}

	public boolean isShowing() {

		return mWindow.isShowing();
	}

	private void popdissmissanimation() {

		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// The flag is raised when the fade actually starts, not when dimiss is called, and
				// it stays up until the end callback below.
				isDissmissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The tint is cleared, the window closed and the flag released only after the fade
				// finishes, so the exit animations are seen before the window disappears.
				layoutcontainer.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
				mWindow.dismiss();
				isDissmissing = false;

			}
		});
		// Each view is set to its hidden state first and then given an exit animation that plays
		// the change. Only the backdrop animation carries the listener, so its end alone decides
		// when the window closes.
		popview.setVisibility(View.INVISIBLE);
		Animation pop_anim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_out);
		popview.setAnimation(pop_anim);

		layoutcontainer.setVisibility(View.INVISIBLE);
		layoutcontainer.setAnimation(anim);

	}

}

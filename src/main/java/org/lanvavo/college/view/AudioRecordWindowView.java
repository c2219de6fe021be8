/*
 * Wraps a bottom-anchored PopupWindow for recording audio, with a tap target that plays a frame
 * animation, a duration label, a tip text and an OK button. show places it at the bottom of
 * topView's root window and slides the record area up. It closes through a fade-out whose end
 * dismisses the window, triggered by OK, a tap on upview, or a tap on the record image once
 * RECORD_AUDIO is granted. The owner drives the display with onRecording and onStop and can close
 * the window without animation through interDissmiss. All three go through myHandler, which is
 * bound to the looper of the constructing thread, so they can be called from another thread.
 */
package org.lanvavo.college.view;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class AudioRecordWindowView extends BaseManager {

	private Activity mContext;
	private ViewGroup mViewGroup;
	private PopupWindow mWindow;
	private View topView;
	private int threadid;
	private View upview;
	private Button okbtn;
	private ImageButton hideLayout;
	private AnimationDrawable animationdrawable; // 录音动画
	private TextView durationTimeView;
	private TextView recordTipsText; // 描述文字
	private LinearLayout popContainer;
	private RelativeLayout recordLayout;
	private ImageView recode_ani;
	private int startTime;
	private int totalTime;
	private int progress;
	private boolean isDissmissing = false; // 是否正在收起
	/**
	 * Built with the no-argument Handler constructor, so it runs on the constructing thread's
	 * looper; a message with arg1 equal to 1 closes the window at once, skipping the fade.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1)
				mWindow.dismiss();
		}
	};

	public AudioRecordWindowView(Activity context, View topView) {
		this.mContext = context;
		this.topView = topView;
		mWindow = new PopupWindow(this.mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(false);
		mWindow.setAnimationStyle(R.style.PopdownAnimation);
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.record_audio_view_layout, null);
		mViewGroup.setFocusable(true);

		this.upview = mViewGroup.findViewById(R.id.upview);
		upview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before animating so repeated taps cannot start more dismissals; show
				// makes it clickable again.
				v.setClickable(false);
				popdissmissanimation();
			}
		});
		threadid = android.os.Process.myTid();

		okbtn = (Button) mViewGroup.findViewById(R.id.record_ok);
		hideLayout = (ImageButton) mViewGroup.findViewById(R.id.change_to_softinput);
		durationTimeView = (TextView) mViewGroup.findViewById(R.id.time_duration);
		recordTipsText = (TextView) mViewGroup.findViewById(R.id.record_tips);
		recode_ani = (ImageView) mViewGroup.findViewById(R.id.record_voice);

		popContainer = (LinearLayout) mViewGroup.findViewById(R.id.popup_layout);
		recordLayout = (RelativeLayout) mViewGroup.findViewById(R.id.firstlay);

		// 点击确定
		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		// Without RECORD_AUDIO permission it requests it with request code 101, whose result goes
		// to the Activity, and leaves the popup open; with permission it closes the popup.
		recode_ani.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ContextCompat.checkSelfPermission(AudioRecordWindowView.this.mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					// 被禁止了
					ActivityCompat.requestPermissions(AudioRecordWindowView.this.mContext, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
				} else {
					popdissmissanimation();
				}
			}
		});

		hideLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mWindow.dismiss();
			}
		});

		// While GONE this button takes no taps, so its immediate-dismiss listener does not run.
		hideLayout.setVisibility(View.GONE);// 隐藏

		mWindow.setContentView(mViewGroup);
	}

	/**
	 * Posts rather than calls, so the window is closed on the handler's thread even when invoked
	 * from another one; no animation runs.
	 */
	public void interDissmiss() {
		Message msg = myHandler.obtainMessage();
		msg.arg1 = 1;
		myHandler.sendMessage(msg);
	}

	/**
	 * Guarded by isDissmissing, so it does nothing while a fade is in progress. Both views are
	 * hidden at once and carry out-animations. When the container fade ends, the dim background is
	 * reset and the window is dismissed, which fires any OnDismissListener.
	 */
	private void popdissmissanimation() {
		if (!isDissmissing) {
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
			animation.setAnimationListener(new Animation.AnimationListener() {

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
					popContainer.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
					mWindow.dismiss();
				}
			});

			recordLayout.setVisibility(View.INVISIBLE);
			recordLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));
			popContainer.setVisibility(View.INVISIBLE);
			popContainer.setAnimation(animation);
		}
	}

	public void show() {
		this.upview.setClickable(true);
		this.popContainer.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
		// Does nothing if the window is already showing, so a repeated call does not restart the
		// slide-in; the root view serves as the parent for placement at the bottom edge.
		if (topView.getRootView() != null && !mWindow.isShowing()) {
			this.mWindow.showAtLocation(topView.getRootView(), Gravity.BOTTOM, 0, 0);
			recordLayout.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.bottom_in);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// Settles the layout by animating translationY from 3 to 0 over 500 ms after
					// the slide-in.
					ObjectAnimator.ofFloat(recordLayout, "translationY", 3, 0).setDuration(500).start();
				}
			});
			recordLayout.setAnimation(animation);
			popContainer.setVisibility(View.VISIBLE);
			popContainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
		}

	}

	public View getContentView() {
		return mViewGroup;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.mWindow.setOnDismissListener(listener);
	}

	public void dimiss() {
		if (!isDissmissing)
			popdissmissanimation();
	}

	public boolean isShowing() {
		return this.mWindow.isShowing();
	}

	/**
	 * Callable from any thread: the UI work is posted to myHandler and true is returned at once,
	 * before the labels change. time is shown verbatim.
	 */
	public boolean onRecording(final String time) {
		myHandler.post(new Runnable() {
			@Override
			public void run() {
				// The first call loads the animation background and caches its drawable; later
				// calls put the cached drawable back, because onStop swaps in the idle image.
				if (animationdrawable == null) {
					recode_ani.setBackgroundResource(R.drawable.rec_new_ani); // 设置播放动画
					animationdrawable = (AnimationDrawable) recode_ani.getBackground();
				} else {
					recode_ani.setBackgroundDrawable(animationdrawable);
				}

				// Only a stopped animation is restarted, so calling this on every tick leaves a
				// running loop alone; setOneShot(false) makes it loop, and stop before start
				// rewinds it to the first frame.
				if (!animationdrawable.isRunning()) {
					animationdrawable.setOneShot(false);
					animationdrawable.stop();
					animationdrawable.start(); // 开始播放
				}
				durationTimeView.setText(time);
				recordTipsText.setText("点击停止录音");
			}
		});
		return true;
	}

	/**
	 * Posted like onRecording so it can come from any thread; stops the cached animation if one
	 * exists, then restores the idle image and the start tip.
	 */
	public void onStop() {
		myHandler.post(new Runnable() {

			@Override
			public void run() {
				if (animationdrawable != null)
					animationdrawable.stop();
				recode_ani.setBackgroundResource(R.drawable.recode_idle);
				recordTipsText.setText("点击开始录音");
			}
		});
	}
}

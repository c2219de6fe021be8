/*
 * Wraps a full-screen PopupWindow holding an audio player bar with a seek bar, a play toggle,
 * elapsed and total time labels, and a close button. The owner calls setMaxTime to set the range,
 * feeds the playback position through updateSeekbar, and receives the user's chosen position
 * through SeekBarChangedCallback when a drag ends. show drops the window below topView and slides
 * the player in. Dismissal runs through a fade-out animation, and the window only closes when that
 * animation ends. The isSeekBarDrag flag is shared between the seek bar listener and
 * updateSeekbar, so updateSeekbar does not move the thumb while the user holds it.
 */
package org.lanvavo.college.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.BaseManager;

public class AudioPlayPopupWindow extends BaseManager {

	private Context mContext;
	private ViewGroup mViewGroup;
	private PopupWindow mWindow;
	private View topView;
	private View upview;
	private ImageButton cancel;
	private SeekBar mSeekbar;
	private CheckBox play;
	private TextView startTimeView;
	private TextView totalTimeView;
	private LinearLayout popContainer;
	private LinearLayout playerLayout;
	private int startTime;
	private int totalTime;
	/**
	 * Set when the fade-out starts and cleared when it ends; dimiss checks it so a second request
	 * during the animation does not start another one.
	 */
	private boolean isDissmissing = false; // 是否正在收起

	/**
	 * Last value seen by onProgressChanged, reported to the callback when a drag stops.
	 */
	private int progress;
	/**
	 * True between the start and the stop of a user drag on the seek bar.
	 */
	private boolean isSeekBarDrag = false;
	private SeekBarChangedCallback seekBarChangedCallback;

	public AudioPlayPopupWindow(Context context, View topView) {
		this.mContext = context;
		this.topView = topView;
		mWindow = new PopupWindow(this.mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(false);
		mWindow.setAnimationStyle(R.style.PopdownAnimation);
		LayoutInflater inflater = LayoutInflater.from(this.mContext);
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.popvideoplay, null);
		mViewGroup.setFocusable(true);

		this.upview = mViewGroup.findViewById(R.id.upview);
		// Even an empty listener makes upview clickable, so taps on it are consumed and do
		// nothing; show sets it clickable again each time.
		upview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		cancel = (ImageButton) mViewGroup.findViewById(R.id.button2);
		mSeekbar = (SeekBar) mViewGroup.findViewById(R.id.seekBar1);
		play = (CheckBox) mViewGroup.findViewById(R.id.toggle_play);
		startTimeView = (TextView) mViewGroup.findViewById(R.id.textView1);
		totalTimeView = (TextView) mViewGroup.findViewById(R.id.textView2);
		popContainer = (LinearLayout) mViewGroup.findViewById(R.id.popup_layout);
		playerLayout = (LinearLayout) mViewGroup.findViewById(R.id.firstlay);
		play.setChecked(true);
		mSeekbar.setProgress(0);
		// Returning false leaves every touch to the SeekBar's own handling.
		mSeekbar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dimiss();
			}
		});

		// This listener carries all the seek logic; setseekbarlisner replaces it entirely.
		mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				// The flag is cleared before the callback, so updateSeekbar resumes following
				// playback as soon as the seek is reported.
				isSeekBarDrag = false;
				if (seekBarChangedCallback != null) {
					seekBarChangedCallback.onPlayerTimeSeek(progress);
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				isSeekBarDrag = true;
			}

			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
				// Fires for user drags and for updateSeekbar alike, so the elapsed label follows
				// both; the field keeps the last value for onStopTrackingTouch.
				AudioPlayPopupWindow.this.progress = progress;
				startTimeView.setText(BaseUtil.getTimeString(progress));
			}

		});

		mWindow.setContentView(mViewGroup);
	}

	/**
	 * Hides both views at once and attaches out-animations, so they end hidden; a parent still
	 * draws a child that carries an animation, which lets the slide and fade play. When the
	 * popContainer fade ends, the dim background is cleared and the window is closed, which fires
	 * any OnDismissListener.
	 */
	private void popdissmissanimation() {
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

		playerLayout.setVisibility(View.INVISIBLE);
		playerLayout.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.top_out2));
		popContainer.setVisibility(View.INVISIBLE);
		popContainer.setAnimation(animation);
	}

	/**
	 * Restores the half-transparent background that the last dismissal cleared, shows the window
	 * below topView, then slides the player layout in and fades the container in. After the slide
	 * ends, translationY is animated from 3 to 0 over 500 ms as a small settle.
	 */
	public void show() {
		this.upview.setClickable(true);
		this.popContainer.setBackgroundColor(mContext.getResources().getColor(R.color.transhalf));
		this.mWindow.showAsDropDown(this.topView);

		playerLayout.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.top_in2);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				ObjectAnimator.ofFloat(playerLayout, "translationY", 3, 0).setDuration(500).start();
			}
		});
		playerLayout.setAnimation(animation);
		popContainer.setVisibility(View.VISIBLE);
		popContainer.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_in));
	}

	/**
	 * Replaces the constructor's listener, so after this call drags no longer update the elapsed
	 * label, the drag flag or SeekBarChangedCallback.
	 */
	public void setseekbarlisner(SeekBar.OnSeekBarChangeListener listener) {
		this.mSeekbar.setOnSeekBarChangeListener(listener);
	}

	public void settooglelisner(CompoundButton.OnCheckedChangeListener listener) {
		this.play.setOnCheckedChangeListener(listener);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		this.mWindow.setOnDismissListener(listener);
	}

	/**
	 * Sets the seek bar range to 0..max and the total label; values passed to updateSeekbar and
	 * reported by the callback use the same unit.
	 */
	public void setMaxTime(int max) {
		totalTime = max;
		this.mSeekbar.setMax(max);
		this.totalTimeView.setText(BaseUtil.getTimeString(max));
	}

	/**
	 * Requests the animated close; ignored while a close animation is running.
	 */
	public void dimiss() {
		if (!isDissmissing)
			popdissmissanimation();
	}

	public boolean isShowing() {
		return this.mWindow.isShowing();
	}

	/**
	 * Ignored while the user is dragging, so playback ticks do not pull the thumb away from the
	 * finger.
	 */
	public void updateSeekbar(int p) {
		if (!isSeekBarDrag) {
			this.mSeekbar.setProgress(p);
		}
	}

	/**
	 * May return a position the user is still dragging to, since drags update the bar directly.
	 */
	public int getSeekProgress() {
		return this.mSeekbar.getProgress();
	}

	public void setSeekBarChangedCallback(SeekBarChangedCallback seekBarChangedCallback) {
		this.seekBarChangedCallback = seekBarChangedCallback;
	}

	/**
	 * Receives the progress value once per drag, when the finger lifts.
	 */
	public interface SeekBarChangedCallback {
		void onPlayerTimeSeek(int paramtime);
	}

}

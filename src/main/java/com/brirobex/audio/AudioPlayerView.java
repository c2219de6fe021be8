/*
 * Builds a horizontal audio control row in code: a play/pause toggle, a seek bar that takes the
 * remaining width, a time label and a close label. The owner pushes the duration with setMaxTime
 * and the position with setNowTime or updateProgress. Each push moves the bar and redraws the
 * label from the nowTime and maxTime fields, which use the bar's unit of seconds. The owner's
 * toggle and close listeners are attached straight to those views, and a seek is reported only
 * when the user lets go of the bar.
 */
package com.brirobex.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Locale;

/**
 * 音频播放条: 播放/暂停开关, 进度条, "已播/总长" 时间, 关闭按钮。时间都以秒计。
 */
public class AudioPlayerView extends LinearLayout {
	/** 拖动进度条后, 以秒给出新位置。 */
	public interface PlayerSeekListener {
		void onSeek(int progress);
	}

	private final ToggleButton toggle;
	private final SeekBar seekBar;
	private final TextView timeText;
	private final TextView closeButton;
	private int maxTime;
	private int nowTime;
	private PlayerSeekListener seekListener;

	public AudioPlayerView(Context context) {
		this(context, null);
	}

	public AudioPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		toggle = new ToggleButton(context);
		toggle.setTextOn("暂停");
		toggle.setTextOff("播放");
		seekBar = new SeekBar(context);
		timeText = new TextView(context);
		closeButton = new TextView(context);
		closeButton.setText("关闭");
		closeButton.setPadding(16, 0, 16, 0);
		addView(toggle);
		// Width 0 with weight 1 lets the bar fill whatever space the toggle, time and close views
		// leave.
		addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(timeText);
		addView(closeButton);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				if (seekListener != null) {
					seekListener.onSeek(bar.getProgress());
				}
			}
		});
		reset();
	}

	/** 回到未播放: 进度 0, 开关为播放中。 */
	public void reset() {
		nowTime = 0;
		seekBar.setProgress(0);
		toggle.setChecked(true);
		showTime();
	}

	public void setMaxTime(int maxTime) {
		this.maxTime = maxTime;
		seekBar.setMax(maxTime);
		showTime();
	}

	public void setNowTime(int nowTime) {
		updateProgress(nowTime);
	}

	public void updateProgress(int nowTime) {
		this.nowTime = nowTime;
		seekBar.setProgress(nowTime);
		showTime();
	}

	public void setOnCloseClickListener(View.OnClickListener listener) {
		closeButton.setOnClickListener(listener);
	}

	public void setSeekBarChangedCallback(PlayerSeekListener listener) {
		seekListener = listener;
	}

	public void settooglelisner(CompoundButton.OnCheckedChangeListener listener) {
		toggle.setOnCheckedChangeListener(listener);
	}

	private void showTime() {
		timeText.setText(format(nowTime) + "/" + format(maxTime));
	}

	/**
	 * Negative input is shown as zero. For example, 125 gives 02:05, and 3725 gives 62:05 because
	 * minutes are never split into hours.
	 */
	static String format(int seconds) {
		seconds = Math.max(seconds, 0);
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}

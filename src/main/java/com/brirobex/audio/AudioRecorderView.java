/*
 * Horizontal recording bar: a fixed label, an elapsed-time text that takes the spare width, and a
 * finish button. The caller formats the time and pushes it in through setTime; reset shows zero
 * time again.
 */
package com.brirobex.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.lanvavo.college.R;

/**
 * 录音条: 已录时间和 "完成" 按钮。
 */
public class AudioRecorderView extends LinearLayout {
	private final TextView timeText;
	private final Button stopButton;

	public AudioRecorderView(Context context) {
		this(context, null);
	}

	public AudioRecorderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TextView label = new TextView(context);
		label.setText("正在录音 ");
		timeText = new TextView(context);
		stopButton = new Button(context);
		stopButton.setText("完成");
		// With a resource id, the button can be found with findViewById from the containing
		// layout.
		stopButton.setId(R.id.record_stop);
		addView(label);
		// Width 0 with weight 1 lets the time text fill the space between the label and the
		// button.
		addView(timeText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(stopButton);
		reset();
	}

	public void reset() {
		timeText.setText("00:00");
	}

	/**
	 * The text is shown exactly as given; nothing here formats or checks it.
	 */
	public void setTime(String time) {
		timeText.setText(time);
	}

	public void setOnStopClickListener(View.OnClickListener listener) {
		stopButton.setOnClickListener(listener);
	}
}

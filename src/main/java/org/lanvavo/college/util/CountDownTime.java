/*
 * Runs a 60-second countdown in 1-second ticks. While it runs, it shows the remaining seconds and
 * the unit, hides the send label and makes the again view unclickable. When it finishes, it
 * reverses these changes and sets the send label to the send-again text. Each startTime call
 * starts a new, independent timer.
 */
package org.lanvavo.college.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

//倒计时按钮点击提示
public class CountDownTime extends BaseManager {
    private static final int size = 60;
    private Context mContext;
    private TextView second;
    private TextView send;
    private TextView timeunit;
    private View again;

    public CountDownTime(Context context, TextView second, TextView send, TextView timeunit, View again) {
        this.again = again;
        this.second = second;
        this.send = send;
        this.timeunit = timeunit;
        this.again = again;
        this.mContext = context;
    }

    public void startTime() {
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                second.setVisibility(View.VISIBLE);
                timeunit.setVisibility(View.VISIBLE);
                // Integer division truncates, so 59400 ms remaining shows as 59.
                second.setText(String.valueOf(millisUntilFinished / 1000));
                send.setVisibility(View.GONE);
                again.setClickable(false);
            }

            public void onFinish() {
                second.setVisibility(View.GONE);
                timeunit.setVisibility(View.GONE);
                send.setVisibility(View.VISIBLE);
                send.setText(R.string.send_again);
                again.setClickable(true);
            }
        }.start();
    }
}

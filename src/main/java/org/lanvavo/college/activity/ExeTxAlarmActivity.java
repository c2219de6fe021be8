/*
 * Shows a full-screen alert for a work item, even over the lock screen. onCreate turns the screen
 * on and holds a wake lock, reads the sender, content and message from the intent extras, and
 * starts a looping alarm ringtone, or a repeating vibration when the alarm volume is zero. A
 * handler calls stopall after 30 seconds to end the sound, the vibration and the wake lock. onStop
 * does the same and cancels that timer. The cancel button only closes the screen; the other button
 * opens the first page when the work id is "0" and the task details otherwise.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.college.R;

/**
 * 告警
 * 
 */

public class ExeTxAlarmActivity extends Activity {

	private TextView btn_cancel, btn_go;
	private String workinfo_id, workinfo_content;
	private String fromninkname, msgstr;
	private TextView sendername, content, msg;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate releases a lock still
	 * held by an earlier alarm before it makes a new one.
	 */
	static PowerManager.WakeLock sCpuWakeLock;
	private Vibrator mVibrator;
	/**
	 * With repeat index 0 the pattern loops: wait 500 ms, vibrate 500 ms, and so on until cancel.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };
	private RelativeLayout rootlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = this.getWindow();
		win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			sCpuWakeLock.release();
		}
		sCpuWakeLock = pm.newWakeLock(
				PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
						| PowerManager.ON_AFTER_RELEASE, "myalarm");
		sCpuWakeLock.acquire();
		// The extras are read first because setListener, run after findView, writes them into the
		// views.
		getExras();
		setContentView(R.layout.activity_exetx_alarm);
		findView();
		setListener();
		final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		try {
			final AudioManager audioManager = (AudioManager) 
	                getSystemService(Context.AUDIO_SERVICE);
			// A muted alarm stream would make the ringtone silent, so the phone vibrates instead.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, uri);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}else{
				mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				mVibrator.vibrate(sVibratePattern, 0);
			}
		} catch (Exception e) {
			Log.w("myalarm", "Exception  e="+e);
		}
		handler = new Handler();
		// 30000 ms, so the alarm sounds for at most 30 seconds unless the screen is left earlier.
		handler.postDelayed(runnable, 30000);

	}

	private Handler handler;
	private Runnable runnable =new Runnable() {
		
		@Override
		public void run() {
			stopall();
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		stopall();
		// Removes the pending timer so it does not fire after the activity has stopped.
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	private MediaPlayer mMediaPlayer;

	/**
	 * Each resource is set to null once stopped, so a second call, from the timer and then from
	 * onStop, does nothing.
	 */
	private void stopall() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
			mVibrator = null;
		}
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}

	protected void findView() {
		sendername = (TextView) findViewById(R.id.sendername);
		content = (TextView) findViewById(R.id.workcontent);
		msg = (TextView) findViewById(R.id.huibaotxt);
		btn_cancel = (TextView) findViewById(R.id.cancel);
		btn_go = (TextView) findViewById(R.id.ok);
		rootlay=(RelativeLayout) findViewById(R.id.rootlay);
	}

	protected void getExras() {
		workinfo_id = getIntent().getStringExtra("workinfo_id");
		workinfo_content = getIntent().getStringExtra("workinfo_content");
		fromninkname = getIntent().getStringExtra("fromninkname");
		msgstr = getIntent().getStringExtra("msg");
	}

	protected void setListener() {
		if (workinfo_content != null) {
			content.setText(workinfo_content);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gotoworkdetail();
			}
		});
		sendername.setText(fromninkname);
		msg.setText(msgstr);
	}

	private void gotoworkdetail() {
		// A null id is not equal to "0", so it takes the task branch.
		if ("0".equals(workinfo_id)) {
			Intent it = new Intent(this, FirstPageActivity.class);
			startActivity(it);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		} else {
			Intent it = new Intent(this, TaskInfoActivity.class);
			it.putExtra("work_id", workinfo_id);
			startActivity(it);
			finish();
		}
		Log.w("ExeTxAlarmActivity", "gotoworkdetail");
	}
}

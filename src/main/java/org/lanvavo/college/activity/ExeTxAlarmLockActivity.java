/*
 * Shows the same work-item alert as the unlocked variant, but it starts the ringtone or vibration
 * in onStart, so the alert and its 30-second timer begin again each time the activity becomes
 * visible. onStop and both buttons call stopall and remove the timer, ending the sound, the
 * vibration and the wake lock. Opening the work item disables the keyguard first, and onDestroy
 * enables it again. The cancel button only closes the screen; the other button opens the first
 * page for work id "0" and the task details otherwise.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.KeyguardManager;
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

public class ExeTxAlarmLockActivity extends Activity {

	private TextView btn_cancel, btn_go;
	private String workinfo_id, workinfo_content;
	private String fromninkname, msgstr;
	private TextView sendername, content, msg;
	static PowerManager.WakeLock sCpuWakeLock;
	private Vibrator mVibrator;
	private static final long[] sVibratePattern = new long[] { 500, 500 };
	private RelativeLayout rootlay;
	/**
	 * Fetched before super.onCreate; used only by gotoworkdetail.
	 */
	private KeyguardManager km;
	/**
	 * Null until gotoworkdetail runs, which is how onDestroy knows whether to re-enable the
	 * keyguard.
	 */
	private KeyguardManager.KeyguardLock kl;
	/**
	 * Only ever set to true, so gotoworkdetail disables the keyguard on every call.
	 */
	private boolean inkeyguard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		inkeyguard=true;
		super.onCreate(savedInstanceState);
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
		getExras();
		setContentView(R.layout.activity_exetx_alarm);
		findView();
		setListener();

		handler = new Handler();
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
	protected void onStart() {
		super.onStart();
		// onCreate has already posted a timer, so removing it first leaves exactly one pending;
		// the same holds when the activity is started again.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 30000);
		final Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		try {
			final AudioManager audioManager = (AudioManager) 
	                getSystemService(Context.AUDIO_SERVICE);
			// Each onStart makes a new MediaPlayer. The previous one was stopped and set to null
			// by onStop, so only one plays at a time.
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
	}

	
	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		// Stopping here means the alert goes quiet when the screen is left or hidden, and onStart
		// restarts it if it comes back.
		stopall();
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Undoes the disableKeyguard from gotoworkdetail, so the lock screen returns once this
		// activity is gone.
		if (kl != null) {
			kl.reenableKeyguard();
		}
		super.onDestroy();
	}

	private MediaPlayer mMediaPlayer;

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
				// The alert is stopped before finish; the stopall that onStop runs afterwards then
				// finds every resource null and does nothing.
				stopall();
				handler.removeCallbacks(runnable);
				finish();
			}
		});
		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopall();
				handler.removeCallbacks(runnable);
				gotoworkdetail();
			}
		});
		sendername.setText(fromninkname);
		msg.setText(msgstr);
	}

	private void gotoworkdetail() {
		if(inkeyguard){
			// The keyguard is dismissed before the next activity starts, so it opens without the
			// lock screen in front; onDestroy enables it again.
			kl = km.newKeyguardLock("");
			kl.disableKeyguard();
		}
		// A null id is not equal to "0", so it goes to the task details.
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
		Log.w("ExeTxAlarmLockActivity", "gotoworkdetail");
	}
}

/*
 * Lock-screen alarm that wakes the device, shows over the keyguard and, when the user chooses to
 * open the reminder, disables the keyguard so the next screen is visible. notice_type maps to one
 * notice flag, with "12" always the near-deadline vote notice. The sound or vibration starts in
 * onStart, and the 30-second stop timer is re-armed there, so the alarm rings again whenever the
 * screen returns to the front. Both buttons stop the alarm and cancel the timer themselves and
 * always store a reminder status. onDestroy re-enables any keyguard disabled here.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class AlarmLockActivity extends Activity {

	private TextView content;
	private TextView tv_title;
	private TextView tv_title_content;
	private Button btn_cancel;
	private Button btn_go;
	private String workinfo_id;
	private String workinfo_content;
	private String notice_type;
	/**
	 * Shared by every instance; a new alarm releases any lock still held, and stopall releases and
	 * clears it.
	 */
	static PowerManager.WakeLock sCpuWakeLock;
	private Handler handler;
	private KeyguardManager km;
	private KeyguardManager.KeyguardLock kl;
	private RelativeLayout rootlay;
	/**
	 * Set to true in onCreate and never changed, so gotoworkdetail always disables the keyguard.
	 */
	private boolean inkeyguard;

	/**
	 * A 500 ms pause then 500 ms of vibration, repeated from index 0 until cancelled.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;

	private String post_uid, post_nickname;

	private boolean srartnotice = false, endnotice = false,
			acceptnotice = false, onetimenotice = false;
	private boolean vote_near_notice=false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Kept because gotoworkdetail later creates the keyguard lock from this service.
		km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		inkeyguard = true;
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// Releases a lock left held by a previous alarm before the static field is replaced.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			sCpuWakeLock.release();
		}
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on now; ON_AFTER_RELEASE
		// keeps it lit briefly after release.
		sCpuWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock((PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
						"myalarm");
		sCpuWakeLock.acquire();
		getExras();

		// Any other type, null included, becomes the one-time task reminder.
		if ("2".equals(notice_type)) {
			srartnotice = true;
		} else if ("5".equals(notice_type)) {
			endnotice = true;
		} else if ("10".equals(notice_type)) {
			acceptnotice = true;
		} else if("12".equals(notice_type)){
			vote_near_notice=true;
		} else {
			onetimenotice = true;
		}
		this.setContentView(R.layout.activity_alarm_accept);
		findView();
		setListener();

		// stop ringing automatically after 30 seconds
		handler = new Handler();
		// onStart runs right after this and replaces this posting with its own, so only one stop
		// is pending.
		handler.postDelayed(runnable, 30000);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// stop ringing automatically after 30 seconds
		handler.removeCallbacks(runnable);
		// The removal above cancels the timer from onCreate or an earlier onStart, so at most one
		// stop is pending; handler is created in onCreate, which always runs before this.
		handler.postDelayed(runnable, 30000);
		final Uri soundURI = Uri.parse("android.resource://"
				+ getPackageName() + "/" + R.raw.alermvoice);
		try {
			// Rings on the alarm stream when its volume is above zero, otherwise vibrates; the
			// wake lock is taken only in onCreate, so a replay after onStop runs without it.
			if (((AudioManager) getSystemService(Context.AUDIO_SERVICE))
					.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setDataSource(this, soundURI);
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.setLooping(true);
				mMediaPlayer.prepare();
				mMediaPlayer.start();

			} else {
				mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				mVibrator.vibrate(sVibratePattern, 0);
			}
		} catch (Exception e) {
			// Setup failures are only logged; the screen still shows, silently.
			Log.w("myalarm", "Exception  e=" + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		// Ends sound, vibration and wake lock and drops the pending timer, so a later onStart
		// starts from a clean state.
		stopall();
		handler.removeCallbacks(runnable);
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		// kl is set only when the go button disabled the keyguard, so the lock screen returns once
		// this activity is destroyed.
		if (kl != null) {
			kl.reenableKeyguard();
		}
		super.onDestroy();
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			stopall();
		}
	};

	/**
	 * Player and vibrator are cleared so a second call skips them and onStart builds fresh ones;
	 * the static lock is cleared so later calls and instances skip it.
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
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_content = (TextView) findViewById(R.id.tv_title_content);
		content = (TextView) findViewById(R.id.tv_content);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_go = (Button) findViewById(R.id.btn_go);
		rootlay = (RelativeLayout) findViewById(R.id.rootlay);
	}

	protected void getExras() {
		workinfo_id = this.getIntent().getStringExtra("workinfo_id");
		workinfo_content = this.getIntent().getStringExtra("workinfo_content");
		notice_type = this.getIntent().getStringExtra("notice_type");
		post_uid = this.getIntent().getStringExtra("post_uid");
		post_nickname = this.getIntent().getStringExtra("post_nickname");

	}

	protected void setListener() {
		if (workinfo_content != null) {
			content.setText(workinfo_content);
		}

		if (acceptnotice) {

			ArrayList<NoteName> alllist = ((DingdingApplication) getApplicationContext())
					.getnote_names();
			if (alllist != null && alllist.size() > 0) {
				for (NoteName note : alllist) {
					// The first saved note whose uid matches post_uid replaces the nickname from
					// the extras; with no match the extra's nickname is shown.
					if (note.getuid().equals(post_uid)) {
						post_nickname = note.getnote_name();
						break;
					}
				}
			}
			tv_title.setText(post_nickname);
		} else if (onetimenotice) {
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);

			// Compared lexically, so "11:59" is morning, "12:30" is noon, and "14:05" becomes hour
			// 2 plus ":05" with the afternoon prefix.
			String nowhour = BaseUtil.getnowtimestr();
			String gettime;
			if (nowhour.compareTo("12:00") < 0) {
				gettime = "上午" + nowhour + "了, 快去跟进任务吧～";
			} else if (nowhour.compareTo("13:00") < 0) {
				gettime = "中午" + nowhour + "了, 快去跟进任务吧～";
			} else {
				String hourstr = nowhour.substring(0, 2);
				int dd = Integer.parseInt(hourstr);
				gettime = "下午" + (dd - 12) + nowhour.substring(2) + "了, 快去跟进任务吧～";
			}
			tv_title_content.setText(gettime);
		} else if (endnotice) {
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			tv_title_content.setText("截至日期到了，任务该结束了～");
			btn_go.setText("去看看");
		}else if(vote_near_notice){
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			tv_title_content.setText("投票即将截止，快去投上一票吧～");
			btn_go.setText("去看看");
		}

		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops the alarm and cancels the timer right away instead of waiting for onStop.
				setremindlist();
				stopall();
				handler.removeCallbacks(runnable);
				finish();

			}
		});
		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setremindlist();
				stopall();
				handler.removeCallbacks(runnable);
				gotoworkdetail();

			}
		});

	}

	private void gotoworkdetail() {
		if (inkeyguard) {
			// Drops the lock screen so the detail screen opened next is visible without unlocking;
			// onDestroy() enables it again.
			kl = km.newKeyguardLock("");
			kl.disableKeyguard();
		}
		// Id "0" opens the first page with a fade; a vote notice passes the id as vote_id, any
		// other as work_id, and the log below runs after every branch.
		if ("0".equals(workinfo_id)) {
			Intent startads = new Intent(AlarmLockActivity.this,
					FirstPageActivity.class);
			startActivity(startads);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		} else if (vote_near_notice) {
			Intent intent = new Intent(AlarmLockActivity.this,
					TouPiaoActivity.class);
			intent.putExtra("vote_id", workinfo_id);
			startActivity(intent);
			finish();
		} else {
			Intent intent = new Intent(AlarmLockActivity.this,
					TaskInfoActivity.class);
			intent.putExtra("work_id", workinfo_id);
			startActivity(intent);
			finish();
		}
		Log.w("AlarmLockActivity", "gotoworkdetail");

	}

	private void setremindlist() {

		// Every notice type stores 2 here; a missing workinfo_id makes the key "alarm_status_null"
		// by string concatenation.
		String key = "alarm_status_" + workinfo_id;
		Prefs.saveInt(getApplicationContext(), key, 2);

	}

}

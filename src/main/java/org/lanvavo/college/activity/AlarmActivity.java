/*
 * Full-screen alarm that wakes the device, shows over the lock screen and rings or vibrates for a
 * reminder described by its launch Intent extras. onCreate reads the extras and turns notice_type
 * (and vote_status for type "12") into exactly one notice flag. setListener and gotoworkdetail
 * branch on that flag to pick the text, icon, button label and target screen. Ringing stops after
 * 30 seconds or when the screen stops, and the static wake lock is shared by every instance of
 * this class.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.NoteName;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.util.Prefs;

public class AlarmActivity extends Activity {

	private TextView content;
	private TextView tv_title;
	private TextView tv_title_content;
	private Button btn_cancel;
	private Button btn_go;
	private String workinfo_id;
	private String workinfo_content;
	private String notice_type;
	private ImageView img_type;
	private String vote_status;
	/**
	 * Static so a new alarm can release a lock still held by an earlier instance; stopall releases
	 * it and sets it to null so later calls skip it.
	 */
	static PowerManager.WakeLock sCpuWakeLock;
	private Handler handler;
	private RelativeLayout rootlay;
	private View mid_lay;
	/**
	 * Vibration pattern of a 500 ms pause then 500 ms on, repeated from index 0 until cancelled.
	 */
	private static final long[] sVibratePattern = new long[] { 500, 500 };
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;

	private String post_uid, post_nickname;
	private boolean isonforeground;

	/**
	 * onCreate sets exactly one of these flags; the others stay false for the life of the screen.
	 */
	private boolean srartnotice = false, endnotice = false, acceptnotice = false, onetimenotice = false,vote_near_notice=false;
	private boolean vote_finish_notice=false,vote_end_notice=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Window window = getWindow();
		// These flags let the alarm appear above the keyguard, light the screen and keep it on
		// while shown.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		// Releases a lock left held by a previous alarm before the static field is overwritten, so
		// that lock is not left acquired with no reference to it.
		if (sCpuWakeLock != null && sCpuWakeLock.isHeld()) {
			sCpuWakeLock.release();
		}
		// FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on at once; ON_AFTER_RELEASE
		// keeps it lit briefly after stopall releases the lock.
		sCpuWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock((PowerManager.FULL_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE),
						"myalarm");
		sCpuWakeLock.acquire();
		getExras();

		// Types not listed, including null and "4", become onetimenotice; for "12", vote_status
		// "8" and "9" pick the end and finish vote notices, and any other value, null included,
		// picks the near-deadline one.
		if ("2".equals(notice_type)) {
			srartnotice = true;
		} else if ("5".equals(notice_type)) {
			endnotice = true;
		} else if ("10".equals(notice_type)) {
			acceptnotice = true;
		} else if("12".equals(notice_type)){
			if("8".equals(vote_status)){
				vote_end_notice=true;
			}else if("9".equals(vote_status)){
				vote_finish_notice=true;
			}else{
				vote_near_notice=true;
			}
		}else {
			onetimenotice = true;
		}
		// findView and setListener look up views in this layout, so it must be set before them.
		this.setContentView(R.layout.activity_alarm_accept);
		findView();
		setListener();

		final Uri soundURI = Uri.parse("android.resource://"
				+ getPackageName() + "/" + R.raw.alermvoice);
		try {
			// Rings only when the alarm stream volume is above zero; a muted alarm stream vibrates
			// instead so the reminder is still noticed.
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
			// Any failure while setting up sound or vibration is only logged, so the screen still
			// shows without ringing.
			Log.w("myalarm", "Exception  e=" + e);
		}

		// stop ringing automatically after 30 seconds
		handler = new Handler();
		// onStop removes this callback, so it cannot fire after the screen has stopped.
		handler.postDelayed(runnable, 30000);
		// With id "0" and the alarm raised while the app was in front, the go button and middle
		// section are hidden, leaving only cancel.
		if ("0".equals(workinfo_id) && isonforeground) {
			btn_go.setVisibility(View.GONE);
			mid_lay.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onStop() {
		stopall();
		handler.removeCallbacks(runnable);
		super.onStop();
	}

	private Runnable runnable = new Runnable() {
		public void run() {
			stopall();
		}
	};

	/**
	 * Each resource is null-checked because only one of player or vibrator is created, neither if
	 * setup threw, and the lock may already be released by the timer or another instance.
	 */
	private void stopall() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		if (mVibrator != null) {
			mVibrator.cancel();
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
		img_type = (ImageView) findViewById(R.id.img_type);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_go = (Button) findViewById(R.id.btn_go);
		mid_lay = findViewById(R.id.mid_lay);
		rootlay = (RelativeLayout) findViewById(R.id.rootlay);
	}

	protected void getExras() {
		workinfo_id = this.getIntent().getStringExtra("workinfo_id");
		workinfo_content = this.getIntent().getStringExtra("workinfo_content");
		notice_type = this.getIntent().getStringExtra("notice_type");
		vote_status=this.getIntent().getStringExtra("vote_status");
		post_uid = this.getIntent().getStringExtra("post_uid");
		post_nickname = this.getIntent().getStringExtra("post_nickname");
		isonforeground = this.getIntent().getBooleanExtra("isonforeground",
				false);

	}

	protected void setListener() {

		if (workinfo_content != null) {
			content.setText(workinfo_content);
		}

		if (acceptnotice) {
			// The first saved note whose uid matches post_uid replaces the nickname from the
			// extras; with no match or an empty list the extra's nickname is shown.
			ArrayList<NoteName> alllist = ((DingdingApplication) getApplicationContext())
					.getnote_names();
			if (alllist != null && alllist.size() > 0) {
				for (NoteName note : alllist) {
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
			// The time string is compared lexically and its first two characters are parsed as the
			// hour, so it must be a zero-padded hour:minute string; "09:15" gets the morning
			// prefix, "12:40" the noon one, and "15:30" gives hour 15, shown as 3 plus ":30" with
			// the afternoon prefix.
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
			// The three vote notices share the vote icon and button label and differ only in the
			// message.
			img_type.setImageResource(R.drawable.vote_icon_2);
			tv_title_content.setText("投票即将截止，快去投上一票吧～");
			btn_go.setText("去看看");
		}
		else if(vote_end_notice){
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			img_type.setImageResource(R.drawable.vote_icon_2);
			tv_title_content.setText("投票已截止，快去看看结果吧～");
			btn_go.setText("去看看");
		}else if(vote_finish_notice){
			tv_title.setText("");
			tv_title.setVisibility(View.INVISIBLE);
			img_type.setImageResource(R.drawable.vote_icon_2);
			tv_title_content.setText("投票已完成，快去看看结果吧～");
			btn_go.setText("去看看");
		}

		// Cancel records the status and closes; the following onStop stops sound, vibration and
		// the wake lock.
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setremindlist();
				finish();

			}
		});
		btn_go.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setremindlist();
				gotoworkdetail();

			}
		});

	}

	private void gotoworkdetail() {
		// The "0" check runs first, so even a vote notice with id "0" opens the first page, with a
		// fade transition applied after finish.
		if ("0".equals(workinfo_id)) {
			Intent startads = new Intent(AlarmActivity.this,
					FirstPageActivity.class);
			startActivity(startads);
			finish();
			overridePendingTransition(R.anim.alpah_in_2, R.anim.alpha_out_2);
		}else if(vote_near_notice||vote_finish_notice||vote_end_notice){
			Intent intent = new Intent(AlarmActivity.this,
					TouPiaoActivity.class);
			intent.putExtra("vote_id", workinfo_id);
			startActivity(intent);
			Log.w("AlarmLockActivity", "gotoworkdetail");
			finish();
		}
		else {
			Intent intent = new Intent(AlarmActivity.this,
					TaskInfoActivity.class);
			intent.putExtra("work_id", workinfo_id);
			startActivity(intent);
			Log.w("AlarmLockActivity", "gotoworkdetail");
			finish();
		}
	}

	private void setremindlist() {
		// Only type "4" notices, which reach the onetimenotice branch, store 2 under
		// "alarm_status_" plus the id; other types leave preferences untouched.
		if ("4".equals(notice_type)) {

			String key = "alarm_status_" + workinfo_id;
			Prefs.saveInt(getApplicationContext(), key, 2);
		}

	}

}

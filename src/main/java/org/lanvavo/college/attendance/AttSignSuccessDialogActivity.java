/*
 * Shows a confirmation after a punch is recorded. startAction packs time, group name, status and
 * type into extras and launches the activity. onCreate reads those extras, finds the views, fills
 * them in, and schedules stopall to run after 30 seconds. stopall stops any media player and
 * vibrator and releases the shared wake lock. onStop also calls stopall and cancels the pending
 * timed call, so only one of the two paths does the cleanup work.
 */
package org.lanvavo.college.attendance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import org.lanvavo.college.R;

public class AttSignSuccessDialogActivity extends Activity{
	
	/**
	 * Static, so every instance shares it; stopall sets it to null after release so a later call
	 * skips the release.
	 */
	static PowerManager.WakeLock sCpuWakeLock;
	
	private TextView content;
	private TextView punchGroupNameTx;
	private TextView punchStatusTx;
	private TextView btn_cancel;
	
	private Handler handler;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			stopall();
		}
	};
	
	
	
	private String punchTime;
	private String punchGroupName;
	private int punchStatus;
	private String punchType;
	
	private TextView tipsText;
	
	private MediaPlayer mMediaPlayer;
	private Vibrator mVibrator;
	
	private static final long[] sVibratePattern = new long[] { 500, 500};
	  
	public static void startAction(Context context, String punchTime, String punchGroupName, int punchStatus, String punchType){
		Intent intent = new Intent(context,AttSignSuccessDialogActivity.class);
		intent.putExtra("punch_time", punchTime);
		intent.putExtra("punch_group_name", punchGroupName);
		intent.putExtra("punch_status", punchStatus);
		intent.putExtra("punch_type", punchType);
		// NEW_TASK lets callers without an Activity, such as a service or receiver, start this
		// screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Order matters: setListener reads the extras loaded here and the views found by findView,
		// so neither call can move after it.
		getExras();
		setContentView(R.layout.activity_attsign_puch_dialog);
		
		
		findView();
		
		setListener();
		
		handler = new Handler();
		// The 30 * 1000 ms delay ends sound, vibration and the wake lock even if the user never
		// dismisses the screen.
		handler.postDelayed(runnable, 30 * 1000);
	}
	

	
	@Override
	protected void onStop() {
		stopall();
		// Removing the runnable keeps the delayed stopall from firing after the activity has
		// stopped.
		handler.removeCallbacks(runnable);
		super.onStop();
	}
	
	
	private void stopall(){
		if (mMediaPlayer != null)
			mMediaPlayer.stop();
		if (mVibrator != null)
			mVibrator.cancel();
		if (sCpuWakeLock != null) {
			sCpuWakeLock.release();
			sCpuWakeLock = null;
		}
	}
	
	
	
	protected void findView() {
		content = (TextView)findViewById(R.id.punch_time);
		punchGroupNameTx = (TextView)findViewById(R.id.punch_group_name);
		punchStatusTx = (TextView)findViewById(R.id.punch_status);
		btn_cancel = (TextView)findViewById(R.id.punch_ok);
		tipsText = (TextView)findViewById(R.id.tips);
	}

	
	protected void getExras(){

		punchTime = getIntent().getStringExtra("punch_time");
		punchGroupName = getIntent().getStringExtra("punch_group_name");
		// A missing punch_status becomes 0 before it is passed to setSignStatusView.
		punchStatus = getIntent().getIntExtra("punch_status", 0);
		punchType = getIntent().getStringExtra("punch_type");
	}

	
	protected void setListener(){
		if (punchTime != null) {
			content.setText(punchTime);
		}
		if(punchGroupName != null)
		{
			punchGroupNameTx.setText(punchGroupName);
		}
		// The shared AttendanceSignViewControl instance decides how the status view shows
		// punchStatus.
		AttendanceSignViewControl.getInstance().setSignStatusView(punchStatusTx,punchStatus);
		
		// punchType "0" and "1" pick the start-of-shift and end-of-shift success text. "2" picks a
		// generic success text and hides the status. Null or any other value leaves the tips text
		// as the layout set it.
		if("0".equals(punchType))
		{
			tipsText.setText("上班打卡成功");
		}
		
		if("1".equals(punchType))
		{
			tipsText.setText("下班打卡成功");
		}
		if("2".equals(punchType))
		{
			tipsText.setText("打卡成功");
			punchStatusTx.setVisibility(View.GONE);
		}
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					finish();
			}
		});
	}

	public void finish() {
		super.finish();
		// Passing none for both animations closes the screen with no transition.
		this.overridePendingTransition(R.anim.none, R.anim.none);
	}
}

/*
 * Shows the message-reminder switches and stores each one in Prefs as the user toggles it.
 * onCreate reads the saved values into the SwitchViews before it attaches any listener, so
 * restoring the saved state does not reach the save logic. Every toggle, whether from a SwitchView
 * or a CompoundButton, goes through onSwitchViewChange, which picks the action by view id. Three
 * keys are stored inverted as "disable_..." flags, and secondlay is shown only while the
 * new-message switch is on.
 */
package org.lanvavo.college.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.view.SwitchView;

import xtom.frame.util.Prefs;
import xtom.frame.http.HttpRequest;

/**
 * 消息开关Activity
 */
public class MsgSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
		SwitchView.OnStateChangedListener {

	private TextView title;
	private ImageButton back;
	private Button right;
	private SwitchView newmsg_box;
	private SwitchView sound_box;
	private SwitchView viberte_box;
	private SwitchView usetx_box;
	private SwitchView notifytx_box;

	private int NOTIFICATION_ID_ICON = 100002;
	private Notification notification;
	private View secondlay;

	/**
	 * The switches are used right after super.onCreate and are only assigned in findView, so the
	 * layout must be set first for those lookups to find them.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_msgsetting);
		super.onCreate(savedInstanceState);
		boolean busetx = Prefs.getBoolean(mappContext, "busetxmsg");
		usetx_box.setOpened(busetx);

		boolean bnotifytx = Prefs.getBoolean(mappContext, "bnotifytxmsg");
		notifytx_box.setOpened(bnotifytx);

		// The key records disabling, so a saved true shows the switch off and hides the secondary
		// options; disable_msg_remind = true gives setOpened(false) and secondlay GONE.
		boolean notification = Prefs.getBoolean(mappContext, "disable_msg_remind");
		newmsg_box.setOpened(!notification);
		if(!notification){
			secondlay.setVisibility(View.VISIBLE);
		}else{
			secondlay.setVisibility(View.GONE);
		}

		boolean sound = Prefs.getBoolean(mappContext, "disable_msg_sound");
		sound_box.setOpened(!sound);
		boolean vibrate = Prefs.getBoolean(mappContext, "disable_msg_vibrate");
		// Same inversion as the sound switch: a saved true means vibration is disabled, so the
		// switch shows off.
		viberte_box.setOpened(vibrate?false:true);
		// Listeners are attached only after every switch holds its saved state.
		newmsg_box.setOnStateChangedListener(this);
		sound_box.setOnStateChangedListener(this);
		viberte_box.setOnStateChangedListener(this);
		usetx_box.setOnStateChangedListener(this);
		notifytx_box.setOnStateChangedListener(this);
	}



	/**
	 * Routes CompoundButton changes into the same handler as the SwitchView callbacks, keyed by
	 * the button's id.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		onSwitchViewChange(buttonView,isChecked);
	}


	/**
	 * Saves the inverse because the key records disabling; passing true stores disable_msg_remind
	 * = false.
	 */
	private void setNotificationnable(boolean bval) {
		Prefs.saveBoolean(mappContext, "disable_msg_remind", !bval);
	}

	private void setSoundenable(boolean bval) {
		Prefs.saveBoolean(mappContext, "disable_msg_sound", !bval);
	}

	private void setVibrateenable(boolean bval) {
		Prefs.saveBoolean(mappContext, "disable_msg_vibrate", !bval);
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {

	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		newmsg_box = (SwitchView) findViewById(R.id.newmsg_box);
		sound_box = (SwitchView) findViewById(R.id.sound_box);
		viberte_box = (SwitchView) findViewById(R.id.viberte_box);
		usetx_box = (SwitchView) findViewById(R.id.usetx_box);
		notifytx_box = (SwitchView) findViewById(R.id.notifytx_box);
		secondlay=findViewById(R.id.secondlay);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		title.setText(R.string.msgseting);
		right.setVisibility(View.GONE);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	@Override
	public void toggleToOn(View view) {
		onSwitchViewChange(view,true);
	}

	@Override
	public void toggleToOff(View view) {
		onSwitchViewChange(view,false);
	}

	/**
	 * Dispatches on the view id, and an id not listed here is ignored; bval is the new on/off
	 * state.
	 */
	private void onSwitchViewChange(View view, boolean bval) {
		switch (view.getId()) {
			// Saves the new state plus a change flag set to true, which is never reset here.
			// Turning on sends a local broadcast with the create action, and turning off cancels
			// the status-bar notification. Either way an analytics event records open or close.
			case R.id.notifytx_box:
				Prefs.saveBoolean(mappContext, "bnotifytxmsg", bval);
				Prefs.saveBoolean(mappContext, "bnotifytxmsg_change", true);
				HashMap<String,String> notifycationMap = new HashMap<>();
				if(bval){
					LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("org.lanvavo.college.customnotify.create"));
					notifycationMap.put("action","open");
				}else {
					deleteIconToStatusbar();
					notifycationMap.put("action","close");
				}
				MobclickAgent.onEvent(this, "notifcation_startapp", notifycationMap);
				break;
			case R.id.usetx_box:
				Prefs.saveBoolean(mappContext, "busetxmsg", bval);
				break;
			// Keeps the secondary options visible only while new-message reminders are on,
			// matching what onCreate does at start.
			case R.id.newmsg_box:
				setNotificationnable(bval);
				if (bval) {
					secondlay.setVisibility(View.VISIBLE);
				} else {
					secondlay.setVisibility(View.GONE);
				}
				break;
			case R.id.sound_box:
				setSoundenable(bval);
				break;
			case R.id.viberte_box:
				setVibrateenable(bval);
				break;
		}
	}

	/**
	 * Cancels the notification whose id is the icon_note drawable id, so it removes only a
	 * notification posted under that same id.
	 */
	private void deleteIconToStatusbar(){
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.drawable.icon_note);
	}
}

/*
 * Shows per-contact settings for the user passed in as to_uid: a note name, a notification switch,
 * and a button that either deletes the contact or opens a friend request. A background task reads
 * the local contact table, and whether to_uid is in it decides what the button does. Note-name
 * edits come back through onActivityResult and are saved with LitePal. A delete goes to the server
 * as request 119 and, on success, removes the local row and broadcasts the removal. finish() hands
 * mIntent back as the result, carrying a setting_type extra that says what changed.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.db.PersionDBClient;
import org.lanvavo.college.entity.NoteNameInfo;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.view.SwitchView;

import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

/**
 * 设置备注、消息提醒等
 * 
 */
public class HomePageSetting extends BaseActivity implements View.OnClickListener {
	private ImageButton back;
	private ImageButton right;
	private TextView title;
	private TextView delView;
	private TextView nameBeizhu;

	/**
	 * useridstr comes from the to_uid extra; note_nickname is never null after getExras, because a
	 * missing extra becomes "".
	 */
	private String useridstr, note_nickname;
	/**
	 * Set by getDBList_done: true when the contact is in the local table, so delView asks to
	 * delete; false sends the click to addmember.
	 */
	private boolean bmyddhy;
	/**
	 * Assigned on the AsyncTask worker thread and read in onPostExecute on the main thread.
	 */
	private ArrayList<SimpleUser> userList;
	private PersionDBClient mClient;
	private AllUserDBClient mAllClient;

	private AlertDialog dlg;

	private SwitchView usetx_box;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_homepage_setting);
		super.onCreate(savedInstanceState);
		mClient = PersionDBClient.get(mappContext);
        mAllClient = AllUserDBClient.get(mappContext, getCurrentUser().getId());
        // nameBeizhu and note_nickname are read right after super.onCreate, so both must be set by
        // then.
        if(isNull(note_nickname)){
        	nameBeizhu.setText("请输入备注");
        } else {
        	nameBeizhu.setText(note_nickname);
        }
		// Asynchronous: delView's text and bmyddhy are only set once LoadDBTask finishes.
		getDBList();
		set_hx_box();
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
		switch (request.getId()) {
		// 119 is the id given to the remove_user request in dellianxiren.
		case 119:
			ToastUtils.showToast(getApplication(), "删除成功!");
			// The local row is removed only after the server confirms, and other screens learn of
			// it through the local deletecontact broadcast keyed by useridstr.
			mClient.delete(useridstr);
			LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mappContext);
			Intent intent = new Intent();
			intent.setAction("org.lanvavo.college.deletecontact");
			intent.putExtra("useridstr", useridstr);
			broadcastManager.sendBroadcast(intent);
			// finish() returns mIntent, so the caller sees remove_friend as the setting type.
			mIntent.putExtra("setting_type", "remove_friend");
			finish();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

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
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		nameBeizhu = (TextView) findViewById(R.id.name_beizhu);
		delView = (TextView) findViewById(R.id.delview);
		usetx_box = (SwitchView) findViewById(R.id.usetx_box);
	}

	@Override
	protected void getExras() {
		// Both extras are read into fields here and used by every later step.
		useridstr = mIntent.getStringExtra("to_uid");
        note_nickname = mIntent.getStringExtra("notename");
        if(isNull(note_nickname)){
        	note_nickname = "";
        }
	}

	@Override
	protected void setListener() {
		title.setText(R.string.setting);
		back.setOnClickListener(this);
		right.setVisibility(View.GONE);
		delView.setOnClickListener(this);
		findViewById(R.id.beizhu_layout).setOnClickListener(this);
	}
	

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	/**
	 * 设置是否接受通知
	 * */
	private void set_hx_box() {
		boolean hx_disable = false;
		DingdingApplication application = getApplicationContext();
		// 判断当前会话是否已经设置过不显示通知
		String[] hxDisabledIds = application.getHxDisabledIds();
		// The notification switch starts on unless useridstr appears in the application's list of
		// disabled ids; a null or empty list leaves it on.
		if (hxDisabledIds != null && hxDisabledIds.length > 0) {
			for (String curr_id : hxDisabledIds) {
				if (curr_id.equals(useridstr)) {
					hx_disable = true;
					break;
				}
			}
		}
		usetx_box.setSwitch(hx_disable ? false : true);
		// Turning the switch on re-enables notifications (disable=false); turning it off disables
		// them.
		usetx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View v) {
				addorremove_hxdisable(false);
			}

			@Override
			public void toggleToOff(View v) {
				addorremove_hxdisable(true);
			}
		});
	}

	/**
	 * 增加或移除消息提醒
	 * 
	 * */
	private void addorremove_hxdisable(boolean disable) {
		DingdingApplication application = getApplicationContext();
		// The application's id list and the conversation's notification setting are both updated,
		// so the switch shows the same state next time this screen opens.
		if (disable) {
			application.addHxDisabledId(useridstr);
		} else {
			application.removeHxDisabledId(useridstr);
		}
		DingdingApplication.setConverstionNotif(Conversation.ConversationType.PRIVATE, useridstr, disable);
	}

	/**
	 * 从本地数据库加载联系人
	 * */
	private void getDBList() {
		new LoadDBTask().execute();
	}

	/**
	 * On a null or empty list it returns before touching delView, so bmyddhy stays false and a
	 * click opens the friend request screen.
	 */
	private void getDBList_done() {
		if (null == userList || userList.size() == 0)
			return;
		boolean bis_yd = false;
		for (SimpleUser user : userList) {
			// useridstr must be non-null here, since equals is called on it.
			if (useridstr.equals(user.getClient_id())) {
				bis_yd = true;
				break;
			}
		}
		if (bis_yd) {
			getSysInitInfo().getsys_service_uid();
			delView.setText("删除好友");
			bmyddhy = true;
		} else {
			delView.setText("加为好友");
			bmyddhy = false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request code 1, sent from the beizhu_layout click, is handled.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:// 修改备注
				// data is assumed non-null when resultCode is RESULT_OK.
				note_nickname = data.getStringExtra("note_nickname");
				if(isNull(note_nickname)){
		        	nameBeizhu.setText("请输入备注");
		        } else {
		        	nameBeizhu.setText(note_nickname);
		        }
				String mID = getCurrentUser().getId();
				// Upsert: findFirst looks up the row for this (myid, note_id) pair; if none exists
				// a new one is saved, otherwise its note name is overwritten.
				NoteNameInfo nameInfo = LitePal.where("myid = ? and note_id = ?", mID, useridstr).findFirst(NoteNameInfo.class);
				if(nameInfo == null){
					NoteNameInfo info = new NoteNameInfo();
					info.setMyid(mID);
					info.setNote_id(useridstr);
					info.setNotekname(note_nickname);
					info.save();
				} else {
					nameInfo.setNotekname(note_nickname);
					nameInfo.save();
				}
				// These extras reach the caller through finish(), which returns mIntent.
				mIntent.putExtra("note_nickname", note_nickname);
				mIntent.putExtra("setting_type", "edit_nickname");
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.delview:
			// bmyddhy is false until LoadDBTask has finished, so an early tap goes to addmember.
			if (bmyddhy) {
				deldialog();// 好友删除提示
			} else {
				addmember();
			}
			break;
		case R.id.beizhu_layout:
			Intent intent = new Intent(mContext, EditNoteNameActivity.class);
			intent.putExtra("to_uid", useridstr);
			intent.putExtra("notename", note_nickname);
			// Request code 1 must match the case in onActivityResult.
			startActivityForResult(intent, 1);
			break;

		default:
			break;
		}
	}

	private void addmember() {
		Intent intent = new Intent(mContext, VerifyPersionActivity.class);
		// bgroup=false with the target uid opens a person request, not a group one.
		intent.putExtra("bgroup", false);
		intent.putExtra("uid", useridstr);
		startActivity(intent);
	}

	/**
	 * Loads the local contact list off the main thread, then calls getDBList_done on the main
	 * thread.
	 */
	private class LoadDBTask extends AsyncTask<Void, Void, Void> {
		boolean loading = false;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(Void... params) {
			// loading belongs to this task instance, and getDBList makes a new one each time, so
			// the guard only covers a single run.
			if (!loading) {
				loading = true;
				userList = mClient.select();
			}
			return null;
		};

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			getDBList_done();
		}
	}

	@Override
	public void finish() {
		// Every finish, including the back button, sets RESULT_OK with mIntent, so callers must
		// check setting_type to see whether anything changed.
		setResult(RESULT_OK, mIntent);
		super.finish();
	}

	/**
	 * 删除好友
	 * */
	protected void deldialog() {
		// The custom layout is set on the dialog's window after show().
		dlg = new AlertDialog.Builder(this).create();
		dlg.setCanceledOnTouchOutside(true);
		dlg.show();
		Window win = dlg.getWindow();
		win.setWindowAnimations(R.style.dialog_style);
		win.setContentView(R.layout.dialog_del);
		TextView canceltv = (TextView) win.findViewById(R.id.cancel);
		canceltv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		TextView oktv = (TextView) win.findViewById(R.id.ok);
		oktv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				// The server request is sent only after the user confirms; cancel just closes the
				// dialog.
				dellianxiren();
			}
		});
	}

	private void dellianxiren() {
		Map<String, Object> params = new HashMap<String, Object>();
		// The result is parsed as MResult<BaseResult>, and success is handled under id 119 in
		// callBackForServerSucess.
		params.put("token", getToken());
		params.put("remove_uid", useridstr);
		String url = addSysWebService("system_service.php?action=remove_user");
		HttpRequest req = new HttpRequest(119, url, params) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<BaseResult>(jsonObject) {
					@Override
					public BaseResult parse(JSONObject json) throws RequestException {
						return new BaseResult(json);
					}
				};
			}
		};
		getDataFromServer(req);
	}
}

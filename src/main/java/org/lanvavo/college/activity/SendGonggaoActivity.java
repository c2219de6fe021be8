/*
 * Screen for composing a group notice with a title, body text, up to four pictures and voice
 * dictation into whichever field has focus. Pressing send stores a local pending record, tells
 * in-process listeners by local broadcast, opens the notice detail screen and finishes; unfinished
 * drafts are kept in Prefs and restored on the next open. A second path posts the notice straight
 * to the server as request 176, then sends a group message over RongIM and shows a timed success
 * dialog before opening the detail screen. The picture list mPics is shared by the adapter, the
 * delete and preview listeners and the send logic.
 */
package org.lanvavo.college.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirobex.photopicker.activity.PictureSelActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.PictureAdapter;
import org.lanvavo.college.db.GongGaoDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.GongGao;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.UpImages;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.entity.WorkSendingInfo;
import org.lanvavo.college.rongIM.widget.provider.ExMessageContent;
import org.lanvavo.college.speechutil.JsonParser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.DDPopupMenu;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;

/**
 * Activity that builds and submits a group notice; view fields are filled by findView, intent
 * extras by getExras, listeners by setListener.
 */
public class SendGonggaoActivity extends BaseActivity implements
		OnClickListener {
	private static final String IMAGE_TYPE = ".jpg";
	private Button back, sendbtn;
	private TextView title;
	private ImageView helpimg;
	private ImageButton picbtn;
	private EditText titleedit;
	private EditText contentedit;
	private String contentstr, titlestr;
	private String workgroup_id, add_auth_id, easemob_groupid, groupname,
			groupavatar;
	private int from;
	private DDPopupMenu mPopupMenu;
	private String imagePathByCamera;
	private String tempPath;
	/**
	 * Request codes matched by the literal cases 1 and 2 in onActivityResult.
	 */
	private int albumRequestCode = 1;
	private int cameraRequestCode = 2;
	/**
	 * Server-side image records collected one by one from request 9 results, later flattened into
	 * the images[n] parameters of the notice request.
	 */
	private ArrayList<UpImages> mUpPics;
	/**
	 * Tap-versus-drag state for the scroll view: the start point of the touch and whether it has
	 * moved more than 10 px.
	 */
	private boolean isEventMove = false;
	private int scrollStartTouchX = 0;
	private int scrollStartTouchY = 0;
	private RecyclerView mRecyclerView; // 图片列表
	/**
	 * Local file paths of the chosen pictures, at most four; the same list object is handed to
	 * PictureAdapter and edited in place.
	 */
	private ArrayList<String> mPics;
	private PictureAdapter mAdapter;
	private ImageButton voicebtn;
	private final int PIC_SEL_REQUEST_CODE = 100;
	private GongGao repliesinfo;
	/**
	 * Set once a local send succeeds so onDestroy does not write the draft back to Prefs.
	 */
	private boolean bhas_send;
	private Handler mHandler;
	/**
	 * Success dialog; while it is non-null, Back dismisses it and finishes with RESULT_OK.
	 */
	private AlertDialog dlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, and titleedit and contentedit are used right
		// after it, so they are expected to be bound by then.
		setContentView(R.layout.activity_sendgonggao);
		super.onCreate(savedInstanceState);
		initRecognizer();
		// Restore after the process was killed: camera path, last picture path, typed text,
		// pictures and the HTTP session cookie.
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState
					.getString("imagePathByCamera");
			tempPath = savedInstanceState.getString("tempPath");
			titlestr = savedInstanceState.getString("titlestr");
			contentstr = savedInstanceState.getString("contentstr");
			if (!isNull(titlestr)) {
				titleedit.setText(titlestr);
			}
			if (!isNull(contentstr)) {
				contentedit.setText(contentstr);
			}
			mPics = savedInstanceState.getStringArrayList("mPics");
			if (mPics != null && mPics.size() > 0) {
				// mAdapter is still null here, so fill_list builds the adapter around the restored
				// list instead of notifying an insert.
				fill_list(true, mPics.size() - 1);
			}
			String sessionId = savedInstanceState.getString("sessionID");
			if (!isNull(sessionId)) {
				HttpUtil.sessionCookie = sessionId;
			}
		}
		// The Prefs draft is applied after the saved state, so a non-empty draft replaces the
		// restored text; the caret is moved to the end.
		String lsttxt = Prefs.get(getApplicationContext(),
				"lastsendgonggao_txt");
		if (!isNull(lsttxt)) {
			contentedit.setText(lsttxt);
			contentedit.setSelection(lsttxt.length());
		}
		String lsttitle = Prefs.get(getApplicationContext(),
				"lastsendgonggao_title");
		if (!isNull(lsttitle)) {
			titleedit.setText(lsttitle);
			titleedit.setSelection(lsttitle.length());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}
		if (!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}
		// Text is read from the fields at save time, not from the possibly stale
		// titlestr/contentstr fields.
		titlestr = titleedit.getText().toString();
		contentstr = contentedit.getText().toString();
		outState.putString("titlestr", titlestr);
		outState.putString("contentstr", contentstr);
		if (mPics != null && mPics.size() > 0) {
			outState.putStringArrayList("mPics", mPics);
		}
		// Saving the session cookie lets onCreate put it back into HttpUtil when the process is
		// recreated.
		outState.putString("sessionID", HttpUtil.sessionCookie);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes the popup menu, then a showing success dialog (returning RESULT_OK
		// with the notice in mIntent), otherwise falls through to default handling.
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		} else if (dlg != null) {
			dlg.dismiss();
			dlg = null;
			setResult(Activity.RESULT_OK, mIntent);
			finish();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void onDestroy() {
		try {
			// Removing runnable2 stops the delayed callback from opening the detail screen after
			// this activity is gone.
			if (mHandler != null && runnable2 != null) {
				mHandler.removeCallbacks(runnable2);
			}
		} catch (Exception e) {
		}
		// Draft is saved only when nothing was sent; a blank or whitespace-only field saves "",
		// which onCreate treats as no draft.
		if (!bhas_send) {
			String txt = contentedit.getText().toString();
			if (txt != null && !txt.trim().isEmpty()) {
				Prefs.save(getApplicationContext(), "lastsendgonggao_txt", txt);
			} else {
				Prefs.save(getApplicationContext(), "lastsendgonggao_txt", "");
			}
			String ftxt = titleedit.getText().toString();
			if (ftxt != null && !ftxt.trim().isEmpty()) {
				Prefs.save(getApplicationContext(), "lastsendgonggao_title", ftxt);
			} else {
				Prefs.save(getApplicationContext(), "lastsendgonggao_title", "");
			}
		}
		dlg = null;
		super.onDestroy();
	}

	@Override
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		sendbtn = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		picbtn = (ImageButton) findViewById(R.id.picbtn);
		titleedit = (EditText) findViewById(R.id.titleedit);
		contentedit = (EditText) findViewById(R.id.contentedit);
		voicebtn = (ImageButton) findViewById(R.id.voicebtn);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);
		helpimg = (ImageView) findViewById(R.id.helpimg);
	}

	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		add_auth_id = mIntent.getStringExtra("add_auth_id");
		easemob_groupid = mIntent.getStringExtra("easemob_groupid");
		groupname = mIntent.getStringExtra("groupname");
		groupavatar = mIntent.getStringExtra("groupavatar");
		from = mIntent.getIntExtra("from", 0);
	}

	@Override
	protected void setListener() {
		title.setText("新建公告");
		back.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		picbtn.setOnClickListener(this);
		helpimg.setVisibility(View.GONE);
		ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
		// A touch that ends within 10 px of where it started counts as a click on the empty scroll
		// area and focuses the body field; returning false leaves scrolling untouched.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isEventMove = false;
					scrollStartTouchX = (int) ev.getRawX();
					scrollStartTouchY = (int) ev.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					int movex = (int) ev.getRawX();
					int movey = (int) ev.getRawY();
					if (Math.abs(movex - scrollStartTouchX) > 10
							|| Math.abs(movey - scrollStartTouchY) > 10) {
						isEventMove = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!isEventMove) {
						doWithScrollViewClick();
					}
					break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right: // 发送
			View view = getWindow().peekDecorView();
			if (view != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(), 0);
			}
			send();
			break;
		case R.id.picbtn: // 图片
			View v1 = getWindow().peekDecorView();
			if (v1 != null) {
				mInputMethodManager.hideSoftInputFromWindow(v1.getWindowToken(),
						0);
			}
			// Four is the picture limit; with four already chosen no picker is opened.
			if (mPics != null && mPics.size() >= 4) {
				ToastUtils.showLongToast(mappContext, "只能添加4张图片!");
				return;
			}
			showPopupMenu();
			break;
		case R.id.voicebtn: // 语音
			// Without the recording permission the request is made with code 101 and the dialog is
			// opened later from onRequestPermissionsResult.
			if (ContextCompat.checkSelfPermission(SendGonggaoActivity.this,
					Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
				// 请求录音权限
				ActivityCompat.requestPermissions(SendGonggaoActivity.this,
						new String[] { Manifest.permission.RECORD_AUDIO }, 101);
				break;
			}
			if (null != iatDialog) {
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}
			break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Only request 101 is handled here; other codes go to the base class.
		if (requestCode == 101) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (null != iatDialog) {
					iatDialog.setListener(recognizerDialogListener);
					iatDialog.show();
				}
			} else {
				// 权限被拒绝
				ToastUtils.showLongToast(mappContext,
						"您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
			}
			return;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	private void showPopupMenu() {
		Intent intent = new Intent(mappContext, PictureSelActivity.class);
		// The picker is limited to the free slots, e.g. with one picture already chosen maxselnum
		// is 3.
		intent.putExtra("maxselnum", 4 - (mPics != null ? mPics.size() : 0));
		startActivityForResult(intent, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results, such as a cancelled picker, are ignored entirely, including the base
		// call.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case PIC_SEL_REQUEST_CODE:
				// The picker returns a list of Uris and a flag saying whether originals should be
				// sent unscaled.
				boolean sendOrigin = data
						.getBooleanExtra("sendOrigin", false);
				dealImages(data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT"), sendOrigin);
				break;
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void camera() {
		editImage(imagePathByCamera, 3);
	}

	private void album(Intent data) {
		if (data != null) {
			ArrayList<String> fileList = data.getStringArrayListExtra("selimgs");
			if (fileList != null && fileList.size() > 0) {
				for (String filepath : fileList) {
					editImage(filepath, 3);
				}
			}
		}
	}

	private void dealImages(List<Uri> uris, boolean sendOrigin) {
		if (uris == null || uris.size() == 0) {
			return;
		}
		for (Uri uri : uris) {
			// File Uris carry the path directly; other Uris are resolved through the MediaStore
			// DATA column to a file path.
			if (uri.getScheme().startsWith("file")) {
				editImage(uri.getPath(), sendOrigin);
				continue;
			}
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
					null, null);
			int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
			cursor.moveToFirst();
			String imagePath = cursor.getString(columnIndex);
			cursor.close();
			editImage(imagePath, sendOrigin);
		}
	}
	
	/**
	 * Delegates with sendOrigin false, so the image is always replaced by a scaled copy.
	 */
	private void editImage(String imagepath, int isneedcompressed) {
		editImage(imagepath, false);
	}

	/**
	 * tempPath records the path of the last added picture so it can be saved in the instance
	 * state.
	 */
	private void editImage(String imagepath, boolean sendOrigin) {
		if (sendOrigin) {
			tempPath = imagepath;
		} else {
			tempPath = ImageUtils.getScaledImage(mappContext, imagepath);
		}
		addPic(tempPath);
	}

	private void addPic(String filepath) {
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(filepath);
		// The new picture is always last, so its index is size - 1, e.g. 3 after adding a third
		// picture.
		fill_list(true, mPics.size() - 1);
	}

	// 填充列表
	private void fill_list(boolean bappend, int index) {
		// The grid is hidden when no pictures remain.
		if (mPics != null && mPics.size() != 0) {
			mRecyclerView.setVisibility(View.VISIBLE);
		} else {
			mRecyclerView.setVisibility(View.GONE);
		}
		// First call creates a four-column grid adapter over mPics; later calls only notify the
		// single inserted or removed position, so mPics must already hold the change.
		if (mAdapter == null) {
			mAdapter = new PictureAdapter(this, mPics);
			mAdapter.setOnItemDelLitener(dellistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		} else {
			if (bappend) {
				mAdapter.notifyItemInserted(index);
				mRecyclerView.smoothScrollToPosition(index);
			} else {
				mAdapter.notifyItemRemoved(index);
			}
		}
	}

	private void send() {
		String title = titleedit.getText().toString();
		String content = contentedit.getText().toString();
		// Both title and content are required; the title is checked first.
		if (isNull(title)) {
			ToastUtils.showLongToast(mappContext, "请输入公告标题");
			return;
		} else if (isNull(content)) {
			ToastUtils.showLongToast(mappContext, "请输入公告内容");
			return;
		}
		String eaid = getCurrentUser().getId();
		String nickname = getCurrentUser().getNickname();
		// Only a user id that parses to a non-zero int continues; with no id the method returns
		// without any message.
		int uid = !isNull(eaid) ? Integer.parseInt(eaid) : 0;
		if (uid != 0) {
			NewWorkParam param = new NewWorkParam();
			param.setMyuid(uid);
			// The parameter record is saved locally with the text, group, creation time and joined
			// image paths.
			param.setCategory(9);
			param.setWorkgroup_id(workgroup_id);
			param.setContent(content);
			param.setTitle(title);
			String imgs = "";
			if (mPics != null && mPics.size() > 0) {
				int total = mPics.size();
				// 用pic-index分隔:a12b@
				int in = 0;
				// Paths are joined with the a12b@ separator, none after the last, e.g. three paths
				// give p1a12b@p2a12b@p3.
				for (String spic : mPics) {
					imgs += spic;
					if (in < total - 1) {
						imgs += "a12b@";
					}
					in++;
				}
				param.setImages(imgs);
			}
			// One timestamp ties together the parameter record, the sending info, the local notice
			// and the detail screen extra.
			long cltmillis = System.currentTimeMillis();
			param.setLocal_create_time(cltmillis);
			param.setStopped(0);
			param.save();
			WorkSendingInfo wi = new WorkSendingInfo();
			wi.setLocal_create_time(cltmillis);
			boolean bsave = false;
			// Sending info is saved only when there are images to upload.
			if (!isNull(imgs)) {
				wi.setLocalpath(imgs);
				bsave = true;
			}
			if (bsave) {
				wi.save();
			}
			DingBackgroundNetter.getInstance().addNetRequest();
			String ymd = BaseUtil.TransLongTimeAndDate(cltmillis);
			// 本地临时公告使用非正数id
			GongGao info = new GongGao(
					(int) cltmillis > 0 ? 0 - (int) cltmillis : (int) cltmillis,
					workgroup_id, eaid, title, content, nickname, ymd, "1",
					"sending", cltmillis);
			GongGaoDBClient.get(mappContext, eaid).insert(info, eaid);
			sendnewwork_broadcast(info);
			WorkDBClient.get(mappContext, eaid).insert_sent(
					new WorkList(info, eaid), eaid);
			Intent i1 = new Intent(mContext, GongGaoInfoActivity.class);
			i1.putExtra("work_creattime", cltmillis);
			i1.putExtra("groupid", workgroup_id);
			log_w("sendgg work_creattime = " + cltmillis);
			startActivity(i1);
			// The flag is set and the draft keys cleared before finish so onDestroy does not store
			// the sent text again.
			bhas_send = true;
			Prefs.save(getApplicationContext(), "lastsendgonggao_txt", "");
			Prefs.save(getApplicationContext(), "lastsendgonggao_title", "");
			finish();
		}
	}

	private void sendnewwork_broadcast(GongGao geginfo) {
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.gonggao.send");
		intent.putExtra("gonggao", geginfo);
		// Only receivers registered with LocalBroadcastManager in this process get the pending
		// notice.
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendgonggao() {
		String title = titleedit.getText().toString();
		String content = contentedit.getText().toString();
		if (isNull(title)) {
			ToastUtils.showLongToast(mappContext, "请输入公告标题");
			return;
		} else if (isNull(content)) {
			ToastUtils.showLongToast(mappContext, "请输入公告内容");
			return;
		}
		// Posts the notice straight to the server as request 176, using the same title and content
		// checks as send.
		String cmd = addSysWebService("system_service.php?action=add_workgroup_notice");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("workgroup_id", workgroup_id);
		params.put("title", title);
		params.put("content", content);
		params.put("create_nickname", getCurrentUser().getNickname());
		if (mUpPics != null && mUpPics.size() > 0) {
			int in = 0;
			for (UpImages sinfo : mUpPics) {
				// Each uploaded image becomes one images[n] value of the form
				// url|bigurl|width|height, numbered from 0 in upload order.
				String simg = sinfo.getimgurl() + "|" + sinfo.getimgurlbig()
						+ "|" + sinfo.getwidth() + "|" + sinfo.getheight();
				params.put("images[" + in + "]", simg);
				in++;
			}
		}
		getDataFromServer(new HttpRequest(176, cmd, params) {
			@Override
			public Object parse(JSONObject jo) throws RequestException {
				// The reply is parsed as a result list of GongGao; the success callback reads its
				// first element.
				return new MResult<GongGao>(jo) {
					@Override
					public GongGao parse(JSONObject jo)
							throws RequestException {
						return new GongGao(jo);
					}
				};
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult t) {
		switch (request.getId()) {
		case 176:
			// The server's notice is sent to the group chat, stored in mIntent as the result and
			// confirmed with a dialog that later opens its detail screen.
			repliesinfo = ((MResult<GongGao>) t).getObjects().get(0);
			sendText_GongGao(repliesinfo);
			mIntent.putExtra("retGongGao", repliesinfo);
			success_dialog("发布成功");
			break;
		case 9:
			// Each upload result is added to mUpPics; while more than one local path remains the
			// first is dropped and send runs again, and after the last upload the notice request
			// is made.
			UpImages upimg = ((MResult<UpImages>) t).getObjects().get(0);
			if (mUpPics == null) {
				mUpPics = new ArrayList<UpImages>();
			}
			mUpPics.add(upimg);
			if (mPics.size() > 1) {
				mPics.remove(0);
				send();
			} else {
				sendgonggao();
			}
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult t) {
		switch (request.getId()) {
		case 176:
			ToastUtils.showLongToast(mappContext, t.getMsg());
			break;
		case 9:
			ToastUtils.showLongToast(mappContext, t.getMsg());
			break;
		}
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 176:
			showProgressDialog("请稍后");
			break;
		case 9:
			showProgressDialog("正在上传...");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
		switch (request.getId()) {
		case 176:
			cancelProgressDialog();
			break;
		case 9:
			cancelProgressDialog();
			break;
		}
	}

	// 发融云消息
	private void sendText_GongGao(GongGao geginfo) {
		ExMessageContent ctx = null;
		// The visible message text is the notice string resource in square brackets; the details
		// travel in the JSON extra.
		String contenttxt = "["
				+ mContext.getResources().getString(R.string.string_gonggao)
				+ "]";
		ctx = ExMessageContent.obtain(contenttxt, getExtraGongGao(geginfo));
		// The group conversation id is the workgroup id, so the message goes to the same group as
		// the notice.
		RongIM.getInstance().sendMessage(Conversation.ConversationType.GROUP, workgroup_id,
				ctx, null, null, null, null);
	}

	private String getExtraGongGao(GongGao geginfo) {
		// All values are strings except what the GongGao getters return; on a JSONException the
		// fields added so far are still returned.
		JSONObject json = new JSONObject();
		try {
			json.put("category", "1");
			json.put("notice_id", String.valueOf(geginfo.getid()));
			json.put("workgroup_id", workgroup_id);
			json.put("create_uid", geginfo.getcreate_uid());
			json.put("title", geginfo.gettitle());
			json.put("content", geginfo.getcontent());
			json.put("create_nickname", geginfo.getcreate_nickname());
			json.put("create_time", geginfo.getcreate_time());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	// 显示发布成功提示，稍后打开公告详情
	private void success_dialog(String msg) {
		// The dialog is shown before its window content is replaced, since an AlertDialog builds
		// its own layout when first shown.
		this.dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
		this.dlg.setCanceledOnTouchOutside(false);
		this.dlg.show();
		Window window = this.dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);
		TextView title = (TextView) window.findViewById(R.id.title);
		title.setText(msg);
		mHandler = new Handler();
		// After 2.5 seconds runnable2 closes the dialog and opens the detail screen; onDestroy
		// cancels it if the activity goes first.
		mHandler.postDelayed(runnable2, 2500);
	}

	// 图片删除事件
	private View.OnClickListener dellistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The clicked view's tag holds its picture path; only the first equal entry is
			// removed, so duplicate paths go one per click.
			String ts = (String) v.getTag();
			boolean bfound = false;
			int foundi = 0;
			for (String mp : mPics) {
				if (mp.equals(ts)) {
					bfound = true;
					break;
				}
				foundi++;
			}
			if (bfound) {
				mPics.remove(foundi);
				fill_list(false, foundi);
			}
		}
	};
	// 点击图片方法
	private View.OnClickListener showpiclistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPics != null && mPics.size() != 0) {
				String p = (String) v.getTag();
				boolean ffound = false;
				int i1 = 0;
				// The position of the first matching path becomes the start index of the preview.
				for (String tp : mPics) {
					if (tp.equals(p)) {
						ffound = true;
						break;
					}
					i1++;
				}
				if (ffound) {
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList infos = new ArrayList();
                    int imageIndex = 0;
                    // Adapter image views are paired with mPics by position, so the adapter must
                    // hold at least as many views as there are paths.
                    ArrayList<ImageView> imageViews = mAdapter.getAllPics();
					for (String img : mPics) {
						urls.add("file://" + img);
						infos.add(getImageInfos(imageViews.get(imageIndex),
								"file://" + img, ""));
                        imageIndex++;
					}
					startToShowPicAnimationActivity(i1, infos, false);
				}
			}
		}
	};
	// 关闭成功提示并打开公告详情
	private Runnable runnable2 = new Runnable() {
		@Override
		public void run() {
			// Relies on repliesinfo, which is set before success_dialog schedules this runnable.
			if (dlg != null) {
				dlg.dismiss();
				dlg = null;
			}
			setResult(Activity.RESULT_OK, mIntent);
			Intent i1 = new Intent(mContext, GongGaoInfoActivity.class);
			// The detail screen is opened by the server notice id, unlike send, which passes the
			// local creation time.
			i1.putExtra("id", repliesinfo.getid());
			i1.putExtra("groupid", repliesinfo.getworkgroup_id());
			startActivity(i1);
			finish();
			rightInLeftOut();
		}
	};

	private void doWithScrollViewClick() {
		// Focuses the body field, puts the caret at the end and opens the keyboard.
		contentedit.requestFocus();
		contentedit.setSelection(contentedit.getText().length());
		mInputMethodManager.showSoftInput(contentedit, 0);
	}
	
	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = JsonParser.parseIatResult(results.getResultString());
			// 添加到当前输入框
			if (titleedit.isFocused()) {
				titleedit.append(text);
				titleedit.setSelection(titleedit.length());
			} else if (contentedit.isFocused()) {
				contentedit.append(text);
				contentedit.setSelection(contentedit.length());
			}
		}
		
		@Override
		public void onError(SpeechError err) {
			iatDialog.dismiss();
			if (err.getErrorCode() == 20006) {
				ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
	        } else if (err.getErrorCode() == 20001) {
				ToastUtils.showToast(mappContext, "无网络连接，请检查网络设置");
	        } else {
	        	ToastUtils.showToast(mappContext, err.getPlainDescription(true));
	        }
		}
	};
}

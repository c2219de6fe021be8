/*
 * Screen for composing a vote before preview: a title, a description, between two and thirty
 * choice fields, up to eight pictures, a vote type, a deadline and an anonymity switch. A draft
 * goes to SharedPreferences in onPause and is read back in onCreate, while the Bundle keeps the
 * camera path, the text, the picture list and the session cookie across recreation. Pictures come
 * back from the picker or camera as paths, are scaled unless the original is asked for, are
 * appended to mPics, and are shown in a four-column grid. send checks the form and hands every
 * value to TouPiaoActivity with request code 5, and an OK result for that code closes this screen.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brirobex.photopicker.activity.PictureSelActivity;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ChoiceAdapte;
import org.lanvavo.college.adapter.PictureAdapter;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.speechutil.JsonParser;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.ImageUtils;
import org.lanvavo.college.view.DDPopupMenu;
import org.lanvavo.college.view.DateTimePickDialogUtil;
import org.lanvavo.college.view.SwitchView;

import xtom.frame.http.HttpRequest;
import xtom.frame.http.HttpUtil;
import xtom.frame.util.DirUtil;
import xtom.frame.util.FileNameUtil;
import xtom.frame.util.SharedPreferencesUtil;
import xtom.frame.util.ToastUtil;

/**
 * 编辑投票
 */
public class SendTouPiaoActivity extends BaseActivity implements OnClickListener {
	/**
	 * Suffix of the file name handed to the camera as its output target.
	 */
	private static final String IMAGE_TYPE = ".jpg";

	private Button back;
	private Button sendbtn;
	private TextView title;
	private ImageButton picbtn;
	private EditText titleedit;
	private EditText contentedit;

	private RecyclerView mRecyclerView;
	private PictureAdapter mAdapter;

	private DDPopupMenu mPopupMenu;
	private String imagePathByCamera;
	private AlertDialog dlg;

	private ImageButton voicebtn;

	private SwitchView settx_box;// 匿名
	/**
	 * Anonymity state set by the switch listener: 1 when turned on, -1 when turned off.
	 */
	private int settx_on = -1;

	// 拍摄照片后返回码
	private int albumRequestCode = 1, cameraRequestCode = 2;
	/**
	 * Set once a touch on the scroll view moves more than 10 pixels, so that lifting the finger is
	 * not treated as a tap.
	 */
	private boolean isEventMove = false;
	private int scrollStartTouchX = 0, scrollStartTouchY = 0;

	private String tempPath;

	/**
	 * Local paths of the attached pictures, in display order. The grid, the delete and preview
	 * listeners, and the Bundle all work on this list.
	 */
	private ArrayList<String> mPics;
	private String entry, easemob_groupid;
	private String groupname, groupavatar;
	private int from;

	// 表示跳转至选择照片Activity所传值
	private final int PIC_SEL_REQUEST_CODE = 100;

	private String workgroup_id, timeAndDate, add_auth_id;
	private int chat_type;
	private String chat_targetId;

	private AllUserDBClient alluserdb;
	private ArrayList<SimpleUser> alluserList;

	// 投票选项
	private LinearLayout choicecontainer;
	private View addchoice, tptype, tpstoptime;
	private TextView tptypetxt, tpstoptimetxt;
	/**
	 * Trimmed choice texts, rebuilt by send just before they are put into the intent.
	 */
	private ArrayList<String> chioces;
	private ImageView helpimg;
	private ListView choicelistview;
	ChoiceAdapte choiceAdapte;
	/**
	 * Number of choice rows that exist. It is raised in addChoiceView and lowered on delete, and
	 * it numbers new hints and clamps the vote type.
	 */
	private int choiceNum = 0;
	/**
	 * One EditText per choice row, in screen order. Draft restore, hint renumbering, validation
	 * and onPause all index into this list.
	 */
	private ArrayList<EditText> editTexts;

	// 日期
	private DateTimePickDialogUtil mdatetimePickDialog;
	/**
	 * startcalendar holds the chosen deadline and is sent as endtime. endcalendar is the dialog's
	 * working value, and currcalendar is the lower bound set the first time the dialog opens.
	 */
	private Calendar startcalendar, endcalendar, currcalendar;

	// 下次打开再读取
	private String contentstr, titlestr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The code below uses views from findView and workgroup_id from getExras, so both must be
		// filled by the end of super.onCreate. The layout is set first so those lookups can find
		// the views.
		setContentView(R.layout.activity_sendtoupiao);

		super.onCreate(savedInstanceState);
		chioces = new ArrayList<String>();
		editTexts = new ArrayList<EditText>();

		// 初始化语音识别
		initRecognizer();

		// Restores state kept in onSaveInstanceState, including the camera output path. That path
		// is needed if the process is recreated while the camera is open.
		if (savedInstanceState != null) {
			imagePathByCamera = savedInstanceState.getString("imagePathByCamera");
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
				// Passing the last index while mAdapter is still null makes fill_list build the
				// grid for the whole restored list.
				fill_list(true, mPics.size() - 1);
			}

			String sessionId = savedInstanceState.getString("sessionID");
			if (!isNull(sessionId)) {
				// Puts back the HTTP session cookie saved with the state, so requests after
				// recreation keep the same session.
				HttpUtil.sessionCookie = sessionId;
			}
		}

		if (settx_on == 1 || settx_on == 0) {
			settx_box.setOpened(true);
		} else {
			if (settx_on == -1)
				settx_box.setOpened(false);
		}

		settx_box.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				settx_on = 1;
			}

			@Override
			public void toggleToOff(View view) {
				settx_on = -1;
			}
		});

		// 读取草稿箱
		String txt = SharedPreferencesUtil.getString(getApplicationContext(), "lastsendtoupiao_txt");
		// The draft is applied after the Bundle values, so a non-empty draft text replaces the
		// restored one. The cursor is moved to the end.
		if (!isNull(txt)) {
			contentedit.setText(txt);
			contentedit.setSelection(txt.length());
		}
		txt = SharedPreferencesUtil.getString(getApplicationContext(), "lastsendtoupiao_title");
		if (!isNull(txt)) {
			titleedit.setText(txt);
			titleedit.setSelection(txt.length());
		}

		txt = SharedPreferencesUtil.getString(getApplicationContext(), "lastsendtoupiao_choice");
		// The draft holds the choices joined by commas. For example, "A,B,C" creates three rows
		// and then fills them in order. Rows are created first so that editTexts has an entry for
		// each index.
		if (!isNull(txt)) {
			List<String> list = Arrays.asList(txt.split(","));
			for (int i = 0; i < list.size(); i++) {
				addChoiceView();
			}

			for (int i = 0; i < list.size(); i++) {
				editTexts.get(i).setText(list.get(i));
			}
		} else {
			// With no saved choices the form starts with two empty rows, the fixed minimum.
			addChoiceView();
			addChoiceView();
		}

		txt = SharedPreferencesUtil.getString(getApplicationContext(), "lastsendtoupiao_type");
		if (!isNull(txt)) {
			tptypetxt.setText(txt);
		} else {
			tptypetxt.setText("单选");
		}

		SharedPreferencesUtil.getString(getApplicationContext(), "lastsendtoupiao_stoptime");
		// The default deadline is this moment plus one day, formatted for display by BaseUtil.
		startcalendar = Calendar.getInstance();
		startcalendar.add(Calendar.DATE, 1);
		String datestr = BaseUtil.TransDataForApprove(startcalendar);
		tpstoptimetxt.setText(datestr);

		// The saved anonymity flag decides the switch's final state, whatever settx_on set above.
		if (SharedPreferencesUtil.getBoolean(getApplicationContext(), "lastsendtoupiao_niming")) {
			settx_box.setOpened(true);
		} else {
			settx_box.setOpened(false);
		}

		alluserdb = AllUserDBClient.get(mappContext, getCurrentUser().getId());
		// The member list of this work group comes from the local user database. Its size is sent
		// as groupNmbs.
		alluserList = alluserdb.getGroupUers_s(getCurrentUser().getId(), workgroup_id);
	}

	/**
	 * Inflates one choice row, numbers its hint from choiceNum and adds it to both the container
	 * and editTexts.
	 */
	private void addChoiceView() {
		View choiceView = LayoutInflater.from(this).inflate(R.layout.listitem_choice_tp, null);
		EditText choiceet = (EditText) choiceView.findViewById(R.id.choiceet);
		choiceNum++;
		choiceet.setHint("选项" + choiceNum);
		editTexts.add(choiceet);

		// Thirty rows is the limit, so the add button is hidden once the list reaches it. Delete
		// shows it again.
		if (editTexts.size() >= 30) {
			addchoice.setVisibility(View.GONE);
		}

		ImageView delet = (ImageView) choiceView.findViewById(R.id.delchoice);
		// Rows created as number 1 or 2 get no delete icon, so the first two choices always stay
		// on the form.
		if (choiceNum == 2 || choiceNum == 1) {
			delet.setVisibility(View.GONE);
		}

		// The icon carries its whole row as the tag, so the shared onClick can remove the row and
		// find its EditText.
		delet.setTag(choiceView);
		delet.setOnClickListener(this);

		choicecontainer.addView(choiceView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 存草稿
		String s = "";
		SharedPreferencesUtil.saveString(mContext, "lastsendtoupiao_txt", contentedit.getText().toString());
		SharedPreferencesUtil.saveString(mContext, "lastsendtoupiao_title", titleedit.getText().toString());
		for (int i = 0; i < editTexts.size(); i++) {
			String edittext = editTexts.get(i).getText().toString().trim();
			if (!isNull(edittext)) {
				if (i == 0) {
				} else {
					s += ",";
				}
				s += edittext;

			}
		}

		// A blank first field leaves a leading comma. For example, fields "", "A", "B" give
		// ",A,B", which is cut to "A,B".
		if (s.startsWith(",")) {
			s = s.substring(1, s.length());
		}
		SharedPreferencesUtil.saveString(mContext, "lastsendtoupiao_choice", s);
		SharedPreferencesUtil.saveString(mContext, "lastsendtoupiao_type", tptypetxt.getText().toString());
		long lona = startcalendar.getTimeInMillis();
		// The deadline is stored as epoch milliseconds written as a string.
		SharedPreferencesUtil.saveString(mContext, "lastsendtoupiao_stoptime", "" + lona);
		boolean niming = settx_box.isOpened();
		SharedPreferencesUtil.saveBoolean(mContext, "lastsendtoupiao_niming", niming);
	}

	public void showSoftInput(final EditText contentedit) {
		// The request to show the keyboard is posted on the field's own queue and runs 200 ms
		// later, not at once.
		contentedit.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(contentedit, 0);
			}
		}, 200);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (!isNull(imagePathByCamera)) {
			outState.putString("imagePathByCamera", imagePathByCamera);
		}

		if (!isNull(tempPath)) {
			outState.putString("tempPath", tempPath);
		}

		titlestr = titleedit.getText().toString();
		contentstr = contentedit.getText().toString();
		outState.putString("titlestr", titlestr);
		outState.putString("contentstr", contentstr);

		if (mPics != null && mPics.size() > 0) {
			outState.putStringArrayList("mPics", mPics);
		}

		// The session cookie is always written, even when null. onCreate restores it only if it is
		// non-empty.
		outState.putString("sessionID", HttpUtil.sessionCookie);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected boolean onKeyBack() {
		// Back first closes an open picture menu. If dlg is set, it is dismissed and the screen
		// returns RESULT_OK with its starting intent. Returning false leaves the key to the base
		// class.
		if (mPopupMenu != null && mPopupMenu.isShowing()) {
			mPopupMenu.dimiss();
			return true;
		} else if (dlg != null) {
			dlg.dismiss();
			dlg = null;
			setResult(RESULT_OK, mIntent);
			finish();
			return true;
		}
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void findView() {
		back = (Button) findViewById(R.id.button_title_left);
		sendbtn = (Button) findViewById(R.id.button_title_right);
		sendbtn.setText("预览");
		title = (TextView) findViewById(R.id.text_title);
		picbtn = (ImageButton) findViewById(R.id.picbtn);

		titleedit = (EditText) findViewById(R.id.titleedit);
		contentedit = (EditText) findViewById(R.id.contentedit);
		voicebtn = (ImageButton) findViewById(R.id.voicebtn);
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview);

		helpimg = (ImageView) findViewById(R.id.helpimg);
		choicelistview = (ListView) findViewById(R.id.choicelistview);
		choicecontainer = (LinearLayout) findViewById(R.id.choicecontainer);

		addchoice = findViewById(R.id.addchoice);
		tptype = findViewById(R.id.tptype);
		tptypetxt = (TextView) findViewById(R.id.tptypetxt);
		tpstoptime = findViewById(R.id.tpstoptime);
		tpstoptimetxt = (TextView) findViewById(R.id.tpstoptimetxt);

		settx_box = (SwitchView) findViewById(R.id.settx_box);
	}

	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		entry = mIntent.getStringExtra("entry");
		add_auth_id = mIntent.getStringExtra("add_auth_id");

		easemob_groupid = mIntent.getStringExtra("easemob_groupid");
		groupname = mIntent.getStringExtra("groupname");
		groupavatar = mIntent.getStringExtra("groupavatar");
		from = mIntent.getIntExtra("from", 0);

		// Chat type is fixed to 2, and the chat target is the work group taken from the extras.
		chat_type = 2;
		chat_targetId = workgroup_id;
	}

	@Override
	protected void setListener() {
		title.setText("投票");
		back.setOnClickListener(this);
		voicebtn.setOnClickListener(this);
		sendbtn.setOnClickListener(this);
		picbtn.setOnClickListener(this);
		helpimg.setVisibility(View.GONE);

		tptype.setOnClickListener(this);
		tpstoptime.setOnClickListener(this);

		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
		// Tells a tap from a drag on the form. If neither axis moves more than 10 pixels between
		// down and up, the touch counts as a tap and focuses the description. Returning false lets
		// the ScrollView still scroll.
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isEventMove = false;
					scrollStartTouchX = (int) event.getRawX();
					scrollStartTouchY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					int curTouchX = (int) event.getRawX();
					int curTouchY = (int) event.getRawY();
					int distanceX = Math.abs(curTouchX - scrollStartTouchX);
					int distanceY = Math.abs(curTouchY - scrollStartTouchY);
					if (distanceX > 10 || distanceY > 10) {
						isEventMove = true;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (!isEventMove) {
						doWithScrollViewClick();
					}
					break;
				default:
					break;
				}
				return false;
			}
		});

		addchoice.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addChoiceView();
			}
		});
	}

	@Override
	public void callBackForServerSucess(HttpRequest req, BaseResult data) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest req, BaseResult data) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest req) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest req) {

	}

	public void deleteChoiceHint(int position) {
		choiceAdapte.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_title_left:
			finish();
			break;
		case R.id.button_title_right:
			// 隐藏软键盘
			View view = this.getWindow().peekDecorView();
			if (view != null) {
				mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
			// The keyboard is hidden before moving to the preview screen.
			send();
			break;
		case R.id.voicebtn:
			if (iatDialog != null) {
				iatDialog.setListener(recognizerDialogListener);
				iatDialog.show();
			}
			break;
		case R.id.picbtn:
			// 隐藏软键盘
			View view1 = this.getWindow().peekDecorView();
			if (view1 != null) {
				mInputMethodManager.hideSoftInputFromWindow(view1.getWindowToken(), 0);
			}
			// Eight pictures is the cap checked here before the picker opens.
			if (mPics != null && mPics.size() >= 8) {
				ToastUtil.showShortToast(mappContext, "只能添加8张图片!");
			} else {
				// 弹出选择图片方式
				showPopupMenu();
			}
			break;
		case R.id.tptype:
			// Opens the type chooser with the current type, mode 2 and the row count. Its answer
			// comes back under request code 4 and replaces the type text.
			Intent intent = new Intent(mappContext, SingelSelActivity.class);
			intent.putExtra("pl_str", tptypetxt.getText().toString());
			intent.putExtra("type", 2);
			intent.putExtra("choiceNum", choiceNum);
			startActivityForResult(intent, 4);
			break;
		case R.id.tpstoptime:
			hideInputMethod();
			showEndTimeDialog();
			break;
		case R.id.delchoice:
			// Removes the tapped row and its EditText, then renumbers the hints from 1 so they
			// match the new order.
			View choiceview = (View) v.getTag();
			choicecontainer.removeView(choiceview);
			EditText tempedit = (EditText) choiceview.findViewById(R.id.choiceet);
			editTexts.remove(tempedit);

			for (int i = 0; i < editTexts.size(); i++) {
				editTexts.get(i).setHint("选项" + (i + 1));
			}

			choiceNum--;
			if (editTexts.size() < 30) {
				addchoice.setVisibility(View.VISIBLE);
			}

			// Keeps the vote type within the new row count, for counts 2 to 4 only. For example,
			// "多选，最多3项" with 2 rows left becomes "多选，最多2项". Single choice and unlimited are always
			// kept.
			String type = tptypetxt.getText().toString();
			if (choiceNum == 4) {
				if (type.equals("单选") || type.equals("多选，最多2项") || type.equals("多选，最多3项")
						|| type.equals("多选，最多4项") || type.equals("多选，无限制")) {
				} else {
					tptypetxt.setText("多选，最多4项");
				}
			} else if (choiceNum == 3) {
				if (type.equals("单选") || type.equals("多选，最多2项") || type.equals("多选，最多3项")
						|| type.equals("多选，无限制")) {
				} else {
					tptypetxt.setText("多选，最多3项");
				}
			} else if (choiceNum == 2) {
				if (type.equals("单选") || type.equals("多选，最多2项") || type.equals("多选，无限制")) {
				} else {
					tptypetxt.setText("多选，最多2项");
				}
			}

			break;
		default:
			break;
		}
	}

	private void hideInputMethod() {
		View view = this.getWindow().peekDecorView();
		if (view != null) {
			mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	DateTimePickDialogUtil.OnDateCompleteListener end_compltelisener = new DateTimePickDialogUtil.OnDateCompleteListener() {
		// Seconds are zeroed. The time is accepted only if it is later than currcalendar, and only
		// then is it copied into startcalendar and shown. Otherwise endcalendar is cleared and a
		// toast explains the rule.
		@Override
		public void onComplete(Calendar calendar) {
			calendar.set(Calendar.SECOND, 0);
			endcalendar.setTimeInMillis(calendar.getTimeInMillis());

			if (endcalendar.compareTo(currcalendar) > 0) {
				startcalendar.setTimeInMillis(endcalendar.getTimeInMillis());
				setTimeInfo();
			} else {
				endcalendar = null;
				ToastUtil.showShortToast(mappContext, "结束时间必须大于当前时间!");
			}
		}
	};

	/**
	 * currcalendar is created on the first open and then kept, so later checks compare against
	 * that moment. Each open resets endcalendar to it as the dialog's starting value.
	 */
	private void showEndTimeDialog() {
		if (currcalendar == null) {
			currcalendar = Calendar.getInstance();
		}

		if (endcalendar == null) {
			endcalendar = Calendar.getInstance();
		}

		if (currcalendar != null) {
			endcalendar.setTimeInMillis(currcalendar.getTimeInMillis());
		} else {
			endcalendar = Calendar.getInstance();
		}

		// min is midnight of the day in currcalendar.
		Calendar min = Calendar.getInstance();
		min.setTimeInMillis(currcalendar.getTimeInMillis());
		min.set(Calendar.HOUR_OF_DAY, 0);
		min.set(Calendar.MINUTE, 0);
		min.set(Calendar.SECOND, 0);

		// The dialog object is created once and reused later through setInittime.
		if (mdatetimePickDialog == null) {
			mdatetimePickDialog = new DateTimePickDialogUtil(this, endcalendar,
					currcalendar.getTimeInMillis(), 2);
		} else {
			mdatetimePickDialog.setInittime(endcalendar, min.getTimeInMillis(), 2);
		}
		mdatetimePickDialog.dateTimePicKDialog(end_compltelisener);
	}

	private void setTimeInfo() {
		String datestr = BaseUtil.TransDataForApprove(startcalendar);
		tpstoptimetxt.setText(datestr);
	}

	private OnClickListener dellistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Finds the first path in mPics equal to the icon's tag, removes it, and tells the
			// grid which position went away.
			String path = (String) v.getTag();
			boolean ismacth = false;
			int mathindex = 0;
			for (String temp : mPics) {
				if (temp.equals(path)) {
					ismacth = true;
					break;
				}
				mathindex++;
			}
			if (ismacth) {
				mPics.remove(mathindex);
				fill_list(false, mathindex);
			}
		}
	};

	private OnClickListener cameraListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mPopupMenu.dimiss();
			gotocamera();
		}
	};

	private OnClickListener albumListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoalbum();
			mPopupMenu.dimiss();
		}
	};

	private OnClickListener showpiclistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPics == null || mPics.size() == 0) {
				return;
			}

			String path = (String) v.getTag();
			boolean ismacth = false;
			int mathindex = 0;
			for (String temp : mPics) {
				if (temp.equals(path)) {
					ismacth = true;
					break;
				}
				mathindex++;
			}

			if (ismacth) {
				ArrayList<String> imglist = new ArrayList<String>();
				ArrayList detailimglist = new ArrayList();
				int index = 0;
				ArrayList<ImageView> images_t = mAdapter.getAllPics();
				for (String temp : mPics) {
					imglist.add("file://" + temp);
					ImageView bimg = images_t.get(index);
					detailimglist.add(getImageInfos(bimg, "file://" + temp, ""));
					index++;
				}
				startToShowPicAnimationActivity(mathindex, detailimglist, true);
			}
		}
	};

	/**
	 * Opens the multi-picker, allowing only the free slots. For example, with 3 pictures attached
	 * it may return at most 5.
	 */
	private void showPopupMenu() {
		Intent i = new Intent(mappContext, PictureSelActivity.class);
		i.putExtra("maxselnum", 8 - (mPics != null ? mPics.size() : 0));
		startActivityForResult(i, PIC_SEL_REQUEST_CODE);
		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private void gotoalbum() {
		Intent intentpic = new Intent(mappContext, ImageSelActivity.class);
		intentpic.putExtra("maxnum", 4 - (mPics != null ? mPics.size() : 0));
		startActivityForResult(intentpic, albumRequestCode);

		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private void gotocamera() {
		// Makes a new file name in the save directory and asks the camera to write there. The full
		// path is kept in imagePathByCamera so camera() can read the file on return.
		String name = FileNameUtil.createFileName() + IMAGE_TYPE;
		Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String dir = DirUtil.getSaveDir(mContext);
		imagePathByCamera = dir + name;
		File dirfile = new File(dir);
		if (!dirfile.exists()) {
			dirfile.mkdir();
		}
		intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dirfile,
				name)));

		mContext.startActivityForResult(intent2, cameraRequestCode);

		overridePendingTransition(R.anim.bottom_in, R.anim.none);
	}

	private void doWithScrollViewClick() {
		contentedit.requestFocus();
		contentedit.setSelection(contentedit.getText().length());
		mInputMethodManager.showSoftInput(contentedit, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled, and only those reach the base class. Code 5 means the
		// preview finished, so this screen closes too.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PIC_SEL_REQUEST_CODE: {
				// The picker returns Uris in the standard result extra, plus a flag asking for the
				// original files.
				boolean isOrigin = data.getBooleanExtra("sendOrigin", false);
				ArrayList<Uri> imgs = data
						.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
				dealImages(imgs, isOrigin);
			}
				break;
			case 1:
				album(data);
				break;
			case 2:
				camera();
				break;
			case 4:
				String pl_type = data.getStringExtra("pl_str");
				tptypetxt.setText(pl_type);
				break;
			case 5:
				finish();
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
			ArrayList<String> tempPic = data.getStringArrayListExtra("selimgs");
			if (tempPic != null && tempPic.size() > 0) {
				for (String temp : tempPic) {
					editImage(temp, 3);
				}
			}
		}
	}

	/**
	 * File Uris give their path directly. Any other Uri is looked up in MediaStore, and the DATA
	 * column of its first row is used as the path.
	 */
	private void dealImages(List<Uri> imgs, boolean isOrigin) {
		if (imgs == null || imgs.size() == 0) {
			return;
		}

		for (Uri uri : imgs) {
			if (uri.getScheme().startsWith("file")) {
				editImage(uri.getPath(), isOrigin);
			} else {
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor actualimagecursor = getContentResolver().query(uri, proj, null,
						null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(
						MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String path = actualimagecursor.getString(actual_image_column_index);
				editImage(path, isOrigin);
			}
		}
	}

	/**
	 * The int is not used: these pictures are always scaled.
	 */
	private void editImage(String path, int onlyEdit) {

		editImage(path, false);
	}

	/**
	 * Original pictures are kept as they are; others are replaced by the scaled copy from
	 * ImageUtils. tempPath holds the latest result and is saved with the state.
	 */
	private void editImage(String path, boolean orgPic) {
		if (orgPic) {
			tempPath = path;
		} else {
			tempPath = ImageUtils.getScaledImage(mappContext, path);
		}
		addPic(tempPath);
	}

	private void addPic(String path) {
		if (mPics == null) {
			mPics = new ArrayList<String>();
		}
		mPics.add(path);
		fill_list(true, mPics.size() - 1);
	}

	/**
	 * Shows the grid only when there are pictures. Its height is one row for up to 4 pictures and
	 * two rows for 5 to 8, matching the 4 columns; for example, 5 pictures give 2*h.
	 */
	private void fill_list(boolean fromAddOrDel, int position) {
		if (mPics == null || mPics.size() == 0) {
			mRecyclerView.setVisibility(View.GONE);
		} else {
			mRecyclerView.setVisibility(View.VISIBLE);
		}

		float f = mContext.getResources().getDimension(R.dimen.approve_pic_h);
		int h = Math.round(f);
		LayoutParams lp = mRecyclerView.getLayoutParams();
		if ((mPics != null ? mPics.size() : 0) > 4) {
			lp.height = 2 * h;
		} else {
			lp.height = h;
		}
		mRecyclerView.setLayoutParams(lp);

		// The adapter and grid are set up the first time. After that only the insert or remove at
		// position is signalled, so mPics must already hold the change.
		if (mAdapter == null) {
			mAdapter = new PictureAdapter(this, mPics);
			mAdapter.setOnItemDelLitener(dellistener);
			mAdapter.setOnItemDelLitener2(showpiclistener);
			mRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			mRecyclerView.setAdapter(mAdapter);
			mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		} else {
			if (fromAddOrDel) {
				mAdapter.notifyItemInserted(position);
				mRecyclerView.smoothScrollToPosition(position);
			} else {
				mAdapter.notifyItemRemoved(position);
			}
		}
	}

	private void send() {
		// Checks run in order, and the first failure shows a toast and stops: the trimmed title,
		// then each choice in turn, where an empty second field reports "请填写选项2", then the
		// deadline text.
		String title = titleedit.getText().toString().trim();
		String content = contentedit.getText().toString();
		if (isNull(title)) {
			ToastUtil.showShortToast(mappContext, "请输入投票标题");
			return;
		}

		for (int i = 0; i < editTexts.size(); i++) {
			String tempr = editTexts.get(i).getText().toString().trim();
			if (tempr == null || tempr.equals("")) {
				ToastUtil.showShortToast(this, "请填写选项" + (i + 1));
				return;
			}
		}

		if (isNull(tpstoptimetxt.getText().toString())) {
			ToastUtil.showShortToast(mappContext, "请选择截止时间");
			return;
		}

		chioces.clear();
		for (int i = 0; i < editTexts.size(); i++) {
			String tempr = editTexts.get(i).getText().toString().trim();
			chioces.add(tempr);
		}

		Intent intent = new Intent(mappContext, TouPiaoActivity.class);
		intent.putExtra("titlestr", title);
		intent.putExtra("contentstr", content);

		if (mPics != null && mPics.size() > 0) {
			intent.putStringArrayListExtra("mPics", mPics);
		}

		// Everything the preview needs goes in the intent. endtime is the deadline in epoch
		// milliseconds, and is_anonymous is "1" or "0" from the switch.
		intent.putExtra("groupNmbs", "" + alluserList.size());
		intent.putExtra("chioces", chioces);
		intent.putExtra("votetype", tptypetxt.getText().toString());
		intent.putExtra("endtime", startcalendar.getTimeInMillis());
		intent.putExtra("workgroup_id", workgroup_id);
		intent.putExtra("entry", entry);
		intent.putExtra("timeAndDate", timeAndDate);
		intent.putExtra("chat_type", chat_type);
		intent.putExtra("chat_targetId", chat_targetId);

		if (settx_box.isOpened()) {
			intent.putExtra("is_anonymous", "1");
		} else {
			intent.putExtra("is_anonymous", "0");
		}

		intent.putExtra("type", "0");
		// Request code 5 lets onActivityResult close this screen once the preview returns OK.
		startActivityForResult(intent, 5);
	}

	private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {
		@Override
		public void onResult(RecognizerResult recognizerResult, boolean b) {
			// The recognized text is added to whichever of title or description has focus, and the
			// cursor moves to the end. If neither has focus the text is dropped.
			String text = JsonParser.parseIatResult(recognizerResult.getResultString());
			if (titleedit.isFocused()) {
				titleedit.append(text);
				titleedit.setSelection(titleedit.length());
			} else if (contentedit.isFocused()) {
				contentedit.append(text);
				contentedit.setSelection(contentedit.length());
			}
		}

		@Override
		public void onError(SpeechError speechError) {
			// Two specific error codes get fixed messages. Any other error shows the library's
			// plain description.
			iatDialog.dismiss();
			if (speechError.getErrorCode() == 20006) {
				ToastUtil.showLongToast(mappContext, "您现在禁止了囧囧应用的录音权限，请在安全设置中开启!");
			} else if (speechError.getErrorCode() == 20001) {
				ToastUtil.showLongToast(mappContext, "无网络连接，请检查网络设置");
			} else {
				ToastUtil.showLongToast(mappContext, speechError.getPlainDescription(true));
			}
		}
	};
}

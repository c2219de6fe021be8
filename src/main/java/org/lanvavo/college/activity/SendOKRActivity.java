/*
 * An Android screen for composing an OKR: an objective, a key-results text where each line starts
 * with a marker character drawn as an image, and a period chosen from a grid. The content field's
 * key listener and text watcher keep one marker at the start of the text and after each Enter, and
 * insertImgSpan redraws each marker through VerticalImageSpan. On Done, the input is checked,
 * saved to the local OKR and work databases, broadcast locally and queued for upload, and then the
 * detail screen opens. finish either clears or saves the draft in Prefs, and freshCacheData reads
 * that draft back when the screen opens.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.OKRTimeSelectorGridAdapter;
import org.lanvavo.college.db.OKRDBClient;
import org.lanvavo.college.db.WorkDBClient;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.OKRInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.WorkList;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.view.DrawableRightClickTextView;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class SendOKRActivity extends BaseActivity {
	private Button back;
	private Button right;
	private TextView title;
	private DrawableRightClickTextView titleTipsTxt;
	private DrawableRightClickTextView contentTipsTxt;
	private DrawableRightClickTextView timeTipsTxt;
	private ImageView helpimg;
	private ScrollView mScrollView;

	private EditText contentEdit;
	private EditText titleEdit;
	private GridView timeSelectorView;
	private String workgroup_id;
	private String entry;
	private String startTime;
	private String endTime;
	private OKRTimeSelectorGridAdapter mAdapter;
	private AlertDialog tipsDlg;
	/**
	 * Marker character that starts each key-result line; the key listener, the text watcher, the
	 * span code and both text-cleaning helpers all compare against it.
	 */
	private int spChar = 30;
	/**
	 * Set only once Done has passed validation and a user id was found; finish() reads it to
	 * decide between clearing the draft and saving it.
	 */
	private boolean isOKRpush = false;
	/**
	 * True when the last key seen by the content field was Delete; afterTextChanged uses it to
	 * decide where the cursor goes after it restores a missing leading marker.
	 */
	private boolean isKeyBackClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_okr_send);
		super.onCreate(savedInstanceState);
		// Restores the draft that finish() saved; mAdapter is null-checked inside, so the saved
		// dates are applied only if the adapter already exists at this point.
		freshCacheData();
	}

	@Override
	protected void findView() {
		this.timeSelectorView = (GridView) findViewById(R.id.time_set);
		this.timeTipsTxt = (DrawableRightClickTextView) findViewById(R.id.time_tips_tx);
		titleTipsTxt = (DrawableRightClickTextView) findViewById(R.id.setting_object_tips);
		this.contentTipsTxt = (DrawableRightClickTextView) findViewById(R.id.key_result_tips);
		this.back = ((Button) findViewById(R.id.button_title_left));
		this.right = ((Button) findViewById(R.id.button_title_right));
		this.title = ((TextView) findViewById(R.id.text_title));
		this.contentEdit = ((EditText) findViewById(R.id.key_result_edit));
		this.titleEdit = ((EditText) findViewById(R.id.object_edit));
		helpimg = ((ImageView) findViewById(R.id.helpimg));
		this.mScrollView = (ScrollView) findViewById(R.id.scrollViewLayout);
	}

	@Override
	protected void getExras() {
		workgroup_id = mIntent.getStringExtra("workgroup_id");
		entry = mIntent.getStringExtra("entry");
	}

	@Override
	protected void setListener() {
		title.setText("设置OKR");
		mAdapter = new OKRTimeSelectorGridAdapter(this);
		timeSelectorView.setAdapter(mAdapter);
		timeSelectorView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Records the tapped cell in the adapter; the chosen period is later read back
				// through getStartDate/getEndDate.
				mAdapter.setClickPosition(position);
				mAdapter.notifyDataSetChanged();
			}
		});

		contentTipsTxt
				.setOnRightDrawbelClickListener(new DrawableRightClickTextView.OnRightDrawableClickListener() {
					@Override
					public void onClick(View v) {
						doWhenContentTipsClick();
					}
				});

		this.titleTipsTxt
				.setOnRightDrawbelClickListener(new DrawableRightClickTextView.OnRightDrawableClickListener() {
					@Override
					public void onClick(View v) {
						doWhenTitleTipsClick();
					}
				});

		timeTipsTxt
				.setOnRightDrawbelClickListener(new DrawableRightClickTextView.OnRightDrawableClickListener() {
					@Override
					public void onClick(View v) {
						doWhenTimeTipsClick();
					}
				});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenDoneBtnClick();
			}
		});
		helpimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doWhenHelpClickListener();
			}
		});

		contentEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter is handled here and consumed (returns true), so the default newline is
				// never inserted; every other key falls through to the default handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					int startSelection = contentEdit.getSelectionStart();
					Editable curEditalbe = contentEdit.getText();
					// With the cursor at the very start there is no previous character to check,
					// so "\n" plus a marker is inserted and freshContentSpan re-attaches image
					// spans to every marker.
					if (startSelection == 0) {
						curEditalbe.insert(startSelection, "\n" + (char) spChar);
						freshContentSpan();
						return true;
					}
					// Enter right after a marker or a space is ignored, so a new bullet cannot be
					// opened from an empty one.
					if (curEditalbe.charAt(startSelection - 1) == spChar
							|| curEditalbe.charAt(startSelection - 1) == ' ') {
						return true;
					}
					// Inserts "\n" plus a marker only if those two characters do not already
					// follow the cursor; if they do, the cursor just jumps past them. Example:
					// text "Mabc" (M = marker), cursor 4 gives "Mabc\nM", a span at 5 and the
					// cursor at 6.
					if (startSelection + 2 > curEditalbe.length()
							|| !curEditalbe
									.subSequence(startSelection,
											startSelection + 2).toString()
									.equals("\n" + (char) spChar)) {
						curEditalbe.insert(startSelection, "\n" + (char) spChar);
						insertImgSpan(startSelection + 1);
					}
					contentEdit.setSelection(startSelection + 2);
					return true;
				} else {
					// Delete returns false so the field still deletes; the flag only changes where
					// afterTextChanged puts the cursor.
					if (keyCode == KeyEvent.KEYCODE_DEL) {
						isKeyBackClick = true;
					} else {
						isKeyBackClick = false;
					}
					return false;
				}
			}
		});

		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// An emptied field gets a fresh marker. Changing s here runs the watcher again,
				// but then the first character is the marker, so it stops.
				if (s.length() == 0) {
					s.append((char) spChar);
					insertImgSpan(0);
					contentEdit.setSelection(contentEdit.length());
					return;
				}
				char c = s.charAt(0);
				// If a deletion removed the leading marker, it is put back at index 0. After
				// Delete the cursor stays just after it, at index 1; otherwise it moves to the
				// end.
				if (c != spChar) {
					s.insert(0, (char) spChar + "");
					insertImgSpan(0);
					// 按了删除键时光标停在开头的点点后面
					if (isKeyBackClick) {
						contentEdit.setSelection(1);
					} else {
						contentEdit.setSelection(contentEdit.length());
					}
				}
			}
		});

	}

	/**
	 * Walks a copy of the text and adds a span at each marker index. Each insertImgSpan call
	 * resets the field to the same characters, so the indices found on the copy stay valid.
	 */
	private synchronized void freshContentSpan() {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				contentEdit.getText());
		// 此处相当于重新排列一下已有的点点
		for (int i = 0; i < builder.length(); i++) {
			if (builder.charAt(i) == (char) spChar) {
				insertImgSpan(i);
			}
		}
	}

	/**
	 * Copies the current text, attaches an image span over the single character at start, writes
	 * it back with setText and puts the cursor after it. setText runs the text watcher, which
	 * returns at once because the first character is already a marker.
	 */
	private synchronized void insertImgSpan(int start) {
		SpannableStringBuilder builder = new SpannableStringBuilder(
				contentEdit.getText());
		Drawable d = getResources().getDrawable(R.drawable.okr_point);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());// 设置边界
		ImageSpan span = new VerticalImageSpan(d);
		builder.setSpan(span, start, start + 1,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		contentEdit.setText(builder);
		contentEdit.setSelection(start + 1);
	}

	/**
	 * Draws the marker drawable centred on the text line instead of sitting on the baseline.
	 */
	public class VerticalImageSpan extends ImageSpan {
		VerticalImageSpan(Drawable d) {
			super(d);
		}

		@Override
		public int getSize(Paint paint, CharSequence text, int start, int end,
				Paint.FontMetricsInt fm) {

			Drawable d = getDrawable();
			Rect rect = d.getBounds();

			// Rewrites the line metrics around the drawable's middle. Example: font height 40,
			// drawable height 20 gives centerY = 10 + 10 = 20, so ascent and top are -20 and
			// bottom and descent are 10 - 10 = 0. The returned width is the drawable's right
			// bound.
			if (fm != null) {
				Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
				int fontHeight = fmPaint.bottom - fmPaint.top;
				int drHeight = rect.bottom - rect.top;

				int centerY = fontHeight / 4 + drHeight / 2;
				fm.ascent = -centerY;
				fm.top = -centerY;
				fm.bottom = drHeight / 2 - fontHeight / 4;
				fm.descent = drHeight / 2 - fontHeight / 4;
			}

			return rect.right;
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			Drawable d = getDrawable();
			canvas.save();
			// Centres the drawable in the line box. Example: top 0, bottom 40, drawable bottom 20
			// gives transY = (40 - 20) / 2 + 0 = 10.
			int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
			canvas.translate(x, transY);
			d.draw(canvas);
			canvas.restore();
		}
	}

	/**
	 * Checks run in this order: period, objective, key results, then user id; the first failure
	 * shows a toast or returns. On the user-id return isOKRpush stays false, so the draft is still
	 * saved.
	 */
	private void doWhenDoneBtnClick() {
		this.startTime = mAdapter.getStartDate();
		this.endTime = mAdapter.getEndDate();
		if (isNull(startTime) || isNull(endTime)) {
			ToastUtils.showLongToast(this.mappContext, "请选择OKR周期");
			return;
		}
		String objective = titleEdit.getText().toString();
		if (objective == null || objective.trim().isEmpty()) {
			ToastUtils.showLongToast(this.mappContext, "请输入目标");
			return;
		}
		String keyResults = contentEdit.getText().toString();
		if (keyResults.trim().isEmpty()) {
			ToastUtils.showLongToast(this.mappContext, "请输入关键成果");
			return;
		}
		// Drops a trailing marker that has no text after it.
		keyResults = freshKeyContent(keyResults);

		User user = getCurrentUser();
		String uid_2 = getCurrentUser().getId();
		int uid = 0;
		if (!isNull(uid_2)) {
			uid = Integer.parseInt(uid_2);
		}
		if (uid == 0) {
			return;
		}

		// Must be set before this.finish() below, so finish() clears the saved draft instead of
		// saving it again.
		isOKRpush = true;
		NewWorkParam param = new NewWorkParam();
		param.setMyuid(uid);
		param.setCategory(11);
		param.setChat_type(Conversation.ConversationType.GROUP.getValue());
		param.setChat_targetId(workgroup_id);
		if (isNull(entry)) {
			param.setEntry("1");
		} else {
			param.setEntry(entry);
		}
		if (!isNull(workgroup_id)) {
			param.setWorkgroup_id(workgroup_id);
		} else {
			param.setWorkgroup_id("0");
		}
		param.setContent(keyResults);
		param.setTitle(objective);

		param.setStart_time(startTime);
		param.setEnd_time(endTime);

		// This one timestamp is the local creation time, the key the detail screen uses to find
		// the OKR, and the source of the formatted create_time.
		long currrenttime = System.currentTimeMillis();
		param.setLocal_create_time(currrenttime);
		param.setStopped(0);

		String create_time = BaseUtil.TransLongTimeAndDate(currrenttime);
		OKRInfo info = new OKRInfo(param, user, create_time, currrenttime);
		// The OKR is written to the local OKR database and announced before the parameter record
		// is saved and the network request is queued.
		OKRDBClient.get(mappContext, uid_2).insert(info, uid_2);
		sendnewwork_broadcast(info);

		param.save();
		DingBackgroundNetter.getInstance().addNetRequest();
		WorkDBClient dbClient = WorkDBClient.get(mappContext, uid_2);
		ArrayList<WorkList> slist = new ArrayList<WorkList>();
		slist.add(new WorkList(info));
		// Also lists the OKR in the work database as a sending item.
		dbClient.insert_sending(slist, uid_2);

		// 跳转
		Intent intent = new Intent(mContext, OKRInfoActivity.class);
		// 这个work用的id是创建时间
		intent.putExtra("work_creattime", currrenttime);
		log_w("sendtask work_creattime = " + currrenttime);
		startActivity(intent);
		Prefs.saveString(this.getApplicationContext(), "lastsendokr_txt", "");
		this.finish();
	}

	/**
	 * Example: "Ma\nM" has its last marker at the final index, so "Ma\n" is returned. If only
	 * whitespace follows the last marker, the text is cut before that marker; otherwise it is
	 * returned unchanged. The text watcher keeps a marker at index 0, so lastIndexOf finds one.
	 */
	private String freshKeyContent(String content) {
		char c = (char) spChar;
		int index = content.lastIndexOf(c + "");
		if (index == content.length() - 1) {
			return content.substring(0, index);
		}
		if (content.substring(index).trim().isEmpty()) {
			return content.substring(0, index);
		}
		return content;
	}

	/**
	 * 发送新建OKR广播
	 */
	private void sendnewwork_broadcast(OKRInfo info) {
		// Sent through LocalBroadcastManager, so only receivers in this app registered for this
		// action get the new OKRInfo.
		Intent intent = new Intent();
		intent.setAction("org.lanvavo.college.newokr.sending");
		intent.putExtra("sendokr", info);
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.sendBroadcast(intent);
	}

	private void doWhenContentTipsClick() {
		createTipsDialog(R.drawable.tips_okr_key_result);
	}

	private void doWhenTitleTipsClick() {
		createTipsDialog(R.drawable.tips_okr_object);
	}

	private void doWhenTimeTipsClick() {
		createTipsDialog(R.drawable.tips_okr_time);
	}

	/**
	 * Each call builds a new dialog and replaces tipsDlg. The window content is set after show()
	 * because AlertDialog installs its own layout while it is being shown, and that layout would
	 * replace content set earlier.
	 */
	private void createTipsDialog(int resId) {
		tipsDlg = new AlertDialog.Builder(this).create();
		tipsDlg.show();
		tipsDlg.setCanceledOnTouchOutside(true);
		Window window = tipsDlg.getWindow();
		if (window != null) {
			window.setWindowAnimations(R.style.dialog_style);
			window.setContentView(R.layout.dialog_tips_okr);
			ImageView contentView = (ImageView) window
					.findViewById(R.id.msg);
			contentView.setImageResource(resId);
			TextView okView = (TextView) window
					.findViewById(R.id.ok);
			okView.setText("知道了");
			okView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tipsDlg.dismiss();
				}
			});
		}
	}

	private void doWhenHelpClickListener() {
		Intent intent = new Intent(this.mappContext, ShouceActivity.class);
		intent.putExtra("type", 17);
		this.startActivity(intent);
	}

	/**
	 * Reads the four draft keys that finish() writes; an empty stored value leaves the matching
	 * field as it is.
	 */
	private void freshCacheData() {
		String object = Prefs.getString(this, "create_okr_object");
		if (!isNull(object)) {
			titleEdit.setText(object);
		}
		String keyResults = Prefs.getString(this, "create_okr_keyresults");
		if (!isNull(keyResults)) {
			contentEdit.setText(keyResults);
			freshContentSpan();
		}
		String startDate = Prefs.getString(this, "create_okr_startdate");
		if (!isNull(startDate) && mAdapter != null) {
			mAdapter.setStartTime(startDate);
		}
		String endDate = Prefs.getString(this, "create_okr_enddate");
		if (!isNull(endDate) && mAdapter != null) {
			mAdapter.setEndTime(endDate);
		}
	}

	@Override
	public void finish() {
		// After a successful send the draft keys are emptied; otherwise the current input is
		// stored so the next visit starts from it.
		if (isOKRpush) {
			Prefs.saveString(this, "create_okr_object", "");
			Prefs.saveString(this, "create_okr_keyresults", "");
			Prefs.saveString(this, "create_okr_startdate", "");
			Prefs.saveString(this, "create_okr_enddate", "");
		} else {
			Prefs.saveString(this, "create_okr_object", titleEdit.getText().toString());
			String keyResults = contentEdit.getText().toString();
			// Key results made only of markers, spaces and newlines are stored as an empty string,
			// so no empty bullet is restored.
			keyResults = getKeyResultsString(keyResults);
			Prefs.saveString(this, "create_okr_keyresults", keyResults);
			String startDate = isNull(mAdapter.getStartDate()) ? "" : mAdapter
					.getStartDate();
			Prefs.saveString(this, "create_okr_startdate", startDate);
			String endDate = isNull(mAdapter.getEndDate()) ? "" : mAdapter
					.getEndDate();
			Prefs.saveString(this, "create_okr_enddate", endDate);
		}
		super.finish();
	}

	/**
	 * Example: "M \nM" becomes "" once spaces, newlines and markers are removed, so "" is
	 * returned; any other character keeps the original string, markers and all.
	 */
	private String getKeyResultsString(String string) {
		// 删除空格 换行 和点点后判断是否为空
		String stripped = string.replace(" ", "");
		stripped = stripped.replace("\n", "");
		stripped = stripped.replace((char) this.spChar + "", "");
		if (stripped.isEmpty()) {
			return "";
		} else {
			return string;
		}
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
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	/**
	 * Combines two bytes into one char, with b[0] as the high byte and b[1] as the low byte, so b
	 * must hold at least two elements. Example: {0x4E, 0x2D} gives 0x4E2D.
	 */
	public char byteToChar(byte[] b) {
		char c = (char) (((b[0] & 0xFF) << 8) | (b[1] & 0xFF));
		return c;
	}
}

/*
 * Shows a dialog-styled screen for writing a quick note with an optional title, and saves the note
 * twice: as a queued work request and as a local note row. onCreate picks a theme and sends the
 * user to StartActivity through checkLoginStatus when auto-login is off; otherwise it installs a
 * key listener that continues numbered lists on Enter. The save button builds a NewWorkParam
 * (category 8) and a NoteInfo marked "sending" from the same text, with getSummery supplying the
 * second line for both. The note is inserted through NoteDBClient, and only a successful insert
 * refreshes the widget, broadcasts the note locally and closes the screen.
 */
package org.lanvavo.college.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.umeng.analytics.MobclickAgent;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lanvavo.college.DingBackgroundNetter;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.db.NoteDBClient;
import org.lanvavo.college.entity.NewWorkParam;
import org.lanvavo.college.entity.NoteInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;
import org.lanvavo.college.util.UICheckMethod;
import org.lanvavo.college.widget.WorksRemoteViews;

import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class NoteDialogActivity extends Activity {
    private EditText titleEdit;
	private EditText tempEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog window do not close it, so a stray tap does not discard typed
        // text.
        setFinishOnTouchOutside(false);
        // The theme is set before setContentView so the inflated layout uses it; if either
        // UICheckMethod check is true, the alarm_alert style is chosen.
        if (UICheckMethod.isFlyme() || UICheckMethod.isMeizuFlymeOS()) {
            setTheme(R.style.alarm_alert);
        } else {
            setTheme(R.style.NoteDialogStyle);
        }

        setContentView(R.layout.activity_dialog_note);
        
        // When login is required the activity is already finishing, so returning here skips the
        // view lookup and listener setup.
        if (checkLoginStatus()) {
        	return;
        }
        
        tempEdit = (EditText) this.findViewById(R.id.tempedit);
        
        titleEdit =  (EditText) this.findViewById(R.id.titleedit);
        
        setEditHint("记录这一刻的想法...");
        MobclickAgent.onEvent(this, "note_shortcut_icon");

        // 回车时若当前行以编号开头，自动续写下一个编号
        tempEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Only the text from the start of the caret's line up to the caret is tested,
                    // so text after the caret does not affect the match.
                    int sel = tempEdit.getSelectionStart();
                    String sub = tempEdit.getText().toString().substring(0, sel);
                    int index = sub.lastIndexOf("\n");
                    int currIndex = 0;
                    // lastIndexOf returns -1 when the caret is on the first line, so the line then
                    // starts at 0.
                    if (index >= 0) {
                        currIndex = index+1;
                    }
                    String subNew = tempEdit.getText().toString().substring(
                            currIndex, sel);
                    Pattern p = Pattern.compile(STARTINFO);
                    Matcher m = p.matcher(subNew);
                    // Example: with the caret at the end of "12. buy milk", the group is "12.",
                    // regChar is "." and regNum is 12, so "\n13." is inserted at the caret; "3
                    // item" continues as "\n4 " because whitespace is an allowed separator.
                    if (m.find()) {
                        String regStr = m.group();
                        String regChar = regStr.substring(regStr.length() - 1);

                        // BigInteger keeps the increment exact however many digits the number has,
                        // where int parsing would fail past its range.
                        BigInteger regNum = new BigInteger(regStr.substring(0,
                                regStr.length() - 1));
                        tempEdit.getText().insert(sel, "\n" + regNum.add(BigInteger.ONE) + regChar);
                        // Returning true consumes the Enter press so no second plain newline is
                        // added; returning false lets the default newline through.
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    private void setEditHint(String hintStr) {
        SpannableString ss = new SpannableString(hintStr);
        // 这个方法第一个参数是dp尺寸,第二个参数则是是否乘以系统字体大小
        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span covers the whole hint string, so only the hint is drawn at 14dp and typed text
        // keeps the layout's size.
        tempEdit.setHint(new SpannedString(ss));
    }
    /**
     * Matches one or more digits at the line start followed by exactly one separator: period,
     * comma, enumeration comma, ideographic full stop, ASCII or full-width colon, full-width
     * comma, slash or whitespace.
     */
    private final String STARTINFO = "^(\\d+)[\\.,、。:：，/\\s]";

	public void onCancelBtnClick(View view) {
		finish();
		// overridePendingTransition must follow finish() directly to replace the default exit
		// animation.
		this.overridePendingTransition(R.anim.none, R.anim.dialog_bottom_out);
	}

	public void onSaveBtnClick(View view) {

		String temp = tempEdit.getText().toString();
        String title = titleEdit.getText().toString();
        if(isNull(temp)) {
            ToastUtils.showLongToast(this, "内容不能为空");
        } else {
            // uid stays 0 when the user has no id; in that case nothing is saved and the dialog
            // stays open with no message.
            int uid = 0;
            if (!isNull(getCurrentUser().getId())) {
                uid = Integer.parseInt(getCurrentUser().getId());
            }
            if (uid != 0) {
                NewWorkParam wp = new NewWorkParam();
                wp.setMyuid(uid);
                wp.setCategory(8);
                wp.setEntry("1");
                wp.setContent(temp);
                wp.setSecond_line(getSummery(temp));
                wp.setTitle(title);
                wp.setRepeat_name("0");
                wp.setRepeat_custom_name("0");
                wp.setStart_time("0");
                // The same timestamp goes on the request and on the local note, and is also
                // formatted into create_Date, so both records share one creation time.
                long time = System.currentTimeMillis();
                wp.setLocal_create_time(time);
                wp.setStopped(0);
                wp.save();
                DingBackgroundNetter.getInstance().addNetRequest();
                String create_Date = BaseUtil.TransLongTimeAndDate(time);
                NoteDBClient dbClient = NoteDBClient.get(this, getCurrentUser().getId());
                // The local row is written with id -1 and status "sending", and its summary comes
                // from getSummery just like the request's second_line.
                NoteInfo info = new NoteInfo(-1, getCurrentUser().getId(), 0, 0,
                        tempEdit.getText().toString(), "", "",
                        getCurrentUser().getNickname(), create_Date, "", "0", 0, getSummery(tempEdit.getText().toString()), "", time, "sending", "", "", "", title);
                boolean success = dbClient.insert(info,
                         getCurrentUser().getId());
                // The widget refresh, the "org.lanvavo.college.SendNote" broadcast carrying the
                // NoteInfo, and closing happen only after a successful insert; on failure the
                // dialog stays open, although wp.save() has already run.
                if (success) {
                    Prefs.save(this, "memory_first", false);
                    WorksRemoteViews wr = new WorksRemoteViews(this);
                    wr.notifyAppWidgetViewDataChanged();
                    Intent intent = new Intent();
                    intent.setAction("org.lanvavo.college.SendNote");
                    intent.putExtra("sendnote", info);
                    LocalBroadcastManager mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                    mLocalBroadcastManager.sendBroadcast(intent);

                    finish();
                    this.overridePendingTransition(R.anim.none, R.anim.bottom_out);
                }
            }
        }
		
	}

    /**
     * Returns the second line of the text, cut to 50 characters, because "." does not match a
     * newline; "Title\nBody text\nMore" yields "Body text", and text without a newline yields "".
     */
    private String getSummery(String detail) {
        String summery = "";
        Pattern p = Pattern.compile("\n.*");
        Matcher m = p.matcher(detail);
        if (m.find()) {
            summery = m.group().replace("\n", "");
            if (summery.length() > 50) summery = summery.substring(0, 50);
        }
        return summery;
    }

    private User getCurrentUser() {
        return ((DingdingApplication) getApplication()).getCurrentUser();
    }

    public boolean isNull(String s) {
        return s == null || "".equals(s);
    }

    /**
     * Auto-login counts as off when the "automaticlogin" preference is missing, empty or "off";
     * then this activity finishes and StartActivity opens as the root of a fresh task, and true is
     * returned so onCreate stops.
     */
    protected boolean checkLoginStatus() {
        String automaticLogin = Prefs.get(this, "automaticlogin");
        boolean needToLogin = (isNull(automaticLogin) || "off"
                .equals(automaticLogin));
        if (needToLogin) {
            finish();
            Intent intent = new Intent(this, StartActivity.class);
            // The two flags are separate bits, so adding them gives the same value as combining
            // them with |.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            this.overridePendingTransition(R.anim.top_out, R.anim.bottom_in);
        }
        return needToLogin;
    }
}

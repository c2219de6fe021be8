/*
 * An editor for a single text field of the media account, chosen by the editType extra: "1" is the
 * name, "2" the brief and "3" the certification note. getExras reads the extras, onCreate sets the
 * labels and schedules the soft keyboard, and the save button checks the trimmed text against
 * limits for that type before calling saveEditText. On a successful reply the new text is
 * broadcast locally under an action for that field, an Event with refreshHead set is posted on
 * EventBus, and the screen closes 800 ms later. The certification note is locked and cannot be
 * saved when fillApprove is "1"; otherwise it is saved only after a confirmation dialog.
 */
package org.lanvavo.college.mediaaccount.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.mediaaccount.entity.Event;
import org.lanvavo.college.network.AbsNetWorkCallBack;
import org.lanvavo.college.network.BaseResult_New;
import org.lanvavo.college.network.NetWorkBuilder;

import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class MyMediaAccountEditActivity extends BaseActivity implements View.OnClickListener  {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private TextView mediaAccountEditTv;
    private EditText mediaAccountEditEt;
    private TextView mediaAccountEditHintTv;
    /**
     * Overwritten in getExras and may become null there; every comparison uses
     * "1".equals(editType) style, so null simply matches no branch.
     */
    String editType = "";
    /**
     * getExras can set this to null when the extra is absent, which is why onCreate resets it to
     * "" before using its length.
     */
    String oldText = "";
    /**
     * Trimmed input captured on save; the confirmation dialog's OK listener reads it later.
     */
    private String editText;
    /**
     * Kept as a field so the dialog's own cancel and OK listeners can dismiss it.
     */
    private AlertDialog dialog;
    /**
     * "1" means the certification note has already been filled; the field is then locked and
     * saving is refused.
     */
    private String fillApprove;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the title and edit views are used right
        // after it even though only findView assigns them.
        setContentView(R.layout.activity_my_mediaaccount_edit);
        super.onCreate(savedInstanceState);
        button_title_right.setText("保存");
        if (oldText == null) {
            oldText = "";
        }
        mediaAccountEditEt.setText(oldText);
        // The cursor is placed after the old text but hidden; the delayed runnable shows it, gives
        // the field focus and opens the keyboard.
        mediaAccountEditEt.setSelection(oldText.length());
        mediaAccountEditEt.setCursorVisible(false);
        if ("1".equals(editType)) {//媒体号名称
            text_title.setText("媒体号名称");
            mediaAccountEditTv.setText("媒体号名称");
            mediaAccountEditHintTv.setText("2-10个字，请勿使用含特殊符号或含有敏感词汇的媒体名");
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 0.1秒后键盘出现
            mediaAccountEditEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaAccountEditEt.setCursorVisible(true);
                    mediaAccountEditEt.requestFocus();
                    mInputMethodManager.showSoftInput(mediaAccountEditEt, 0);
                    // The selection is moved to the end again once the field has focus, so typing
                    // continues after the old text.
                    mediaAccountEditEt.setSelection(oldText.length());
                }
            }, 100);
        } else if ("2".equals(editType)) {//账号简介
            // With no previous brief, a hint is shown in place of text.
            if (!TextUtils.isEmpty(oldText)) {
                mediaAccountEditEt.setText(oldText);
            } else {
                mediaAccountEditEt.setHint("暂无简介");
            }
            text_title.setText("账号简介");
            mediaAccountEditTv.setText("账号简介");
            mediaAccountEditHintTv.setText("10-20个字，用以描述您的媒体号");
            mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // 0.1秒后键盘出现
            mediaAccountEditEt.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mediaAccountEditEt.setCursorVisible(true);
                    mediaAccountEditEt.requestFocus();
                    mInputMethodManager.showSoftInput(mediaAccountEditEt, 0);
                    mediaAccountEditEt.setSelection(oldText.length());
                }
            }, 100);
        } else if ("3".equals(editType)) {//认证说明
            text_title.setText("认证说明");
            mediaAccountEditTv.setText("认证说明");
            mediaAccountEditHintTv.setText("2-20个字，用以说明您的身份或兴趣，认证说明仅可修改一次");
            // When locked, the field cannot be clicked or focused and no keyboard is scheduled, so
            // the cursor stays hidden as set earlier.
            if ("1".equals(fillApprove)) {
                mediaAccountEditEt.setClickable(false);
                mediaAccountEditEt.setFocusable(false);
                mediaAccountEditEt.setFocusableInTouchMode(false);
            } else {
                mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // 0.1秒后键盘出现
                mediaAccountEditEt.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mediaAccountEditEt.setCursorVisible(true);
                        mediaAccountEditEt.requestFocus();
                        mInputMethodManager.showSoftInput(mediaAccountEditEt, 0);
                        mediaAccountEditEt.setSelection(oldText.length());
                    }
                }, 100);
            }

        }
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
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        mediaAccountEditTv = (TextView) findViewById(R.id.mediaAccountEditTv);
        mediaAccountEditEt = (EditText) findViewById(R.id.mediaAccountEditEt);
        mediaAccountEditHintTv = (TextView) findViewById(R.id.mediaAccountEditHintTv);
    }

    @Override
    protected void getExras() {
        editType = mIntent.getStringExtra("editType");
        oldText = mIntent.getStringExtra("oldText");
        fillApprove = mIntent.getStringExtra("fillApprove");
    }

    @Override
    protected void setListener() {
        button_title_left.setOnClickListener(this);
        button_title_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_title_left:
                finish();
                break;
            case R.id.button_title_right:
                // The text is trimmed before the checks, so surrounding spaces do not count: "  ab
                // " becomes "ab", length 2, which passes the name check.
                editText = mediaAccountEditEt.getText().toString().trim();
                if ("1".equals(editType)) {
                    // The name must be 2 to 10 characters inclusive; 11 characters gets the
                    // too-long message and nothing is sent.
                    if (isNull(editText) || editText.length() < 2) {
                        ToastUtils.showLongToast(mappContext, "名称不可少于2个字");
                    } else if (editText.length() > 10) {
                        ToastUtils.showLongToast(mappContext, "名称不可多于10个字");
                    } else {
                        saveEditText("org.lanvavo.college.mediaaccount.edit.name", editText);
                    }
                } else if ("2".equals(editType)) {
                    // The brief must be 10 to 20 characters inclusive.
                    if (isNull(editText) || editText.length() < 10) {
                        ToastUtils.showLongToast(mappContext, "简介不可少于10个字");
                    } else if (editText.length() > 20) {
                        ToastUtils.showLongToast(mappContext, "简介不可多于20个字");
                    } else {
                        saveEditText("org.lanvavo.college.mediaaccount.edit.brief", editText);
                    }
                } else if ("3".equals(editType)) {
                    // An already-filled certification note is refused before any length check
                    // runs.
                    if ("1".equals(fillApprove)) {
                        ToastUtils.showLongToast(mappContext, "认证说明仅可修改一次！");
                        return;
                    }
                    // The certification note must be 2 to 20 characters inclusive, and it is saved
                    // only when OK is tapped in the dialog.
                    if (isNull(editText) || editText.length() < 2) {
                        ToastUtils.showLongToast(mappContext, "认证说明不可少于2个字");
                    } else if (editText.length() > 20) {
                        ToastUtils.showLongToast(mappContext, "认证说明不可多于20个字");
                    } else {
                        // The custom layout is installed on the window after show(), because
                        // AlertDialog builds its own content when it is first shown and would
                        // replace an earlier one.
                        dialog = new AlertDialog.Builder(this).create();
                        dialog.show();
                        dialog.setCanceledOnTouchOutside(true);
                        Window window = dialog.getWindow();
                        window.setWindowAnimations(R.style.dialog_style);
                        window.setContentView(R.layout.dialog_mediaaccount_certification);

                        TextView msg = (TextView) window.findViewById(R.id.msg);
                        // The message quotes the trimmed text the user is about to commit.
                        msg.setText("认证说明仅可修改一次，\n确认将认证说明修改为\n" + "\"" + editText + "\"" + "吗？");
                        (window.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        (window.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                saveEditText("org.lanvavo.college.mediaaccount.edit.certification", editText);
                            }
                        });

                    }
                }
                break;
        }
    }

    /**
     * action is the local broadcast action for the edited field. The editText parameter shadows
     * the field of the same name, so callbacks use the value captured at the time of the call.
     */
    private void saveEditText(final String action, final String editText) {
        // Without a network, only a toast is shown and no request is made.
        if (!hasNetWork()) {
            ToastUtils.showLongToast(mappContext, "无网络连接，请检查网络设置");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", getCurrentUser().getId());
        // Each type sends its text under a different key: "3" sends approve, "2" sends abstract
        // and "1" sends user_name, always together with user_id.
        if ("3".equals(editType)) {
            params.put("approve", editText);
        } else if ("2".equals(editType)) {
            params.put("abstract", editText);
        } else if ("1".equals(editType)) {
            params.put("user_name", editText);
        }

        // Request code 444; the progress dialog opens in onBefore and closes in onAfter whatever
        // the outcome.
        NetWorkBuilder.get().getDataFromServer(new HttpRequest(444, "http://api.example/app/user/edit", params) {
            @Override
            public Object parse(JSONObject json) {
                return BaseResult_New.fromJsonObject(json.toString());
            }
        }, new AbsNetWorkCallBack() {
            @Override
            public void onBefore(HttpRequest request) {
                super.onBefore(request);
                showProgressDialog("请稍后");
            }

            @Override
            public void onAfter(HttpRequest request) {
                super.onAfter(request);
                cancelProgressDialog();
            }

            @Override
            public void onResultData(HttpRequest operation, BaseResult_New response) {
                // On errcode 0, listeners registered for the action receive the new value in the
                // "editText" extra, and the Event with refreshHead set tells EventBus subscribers
                // to refresh.
                if (response.getErrcode() == 0) {
                    ToastUtils.showToast(mContext, "保存成功");
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mappContext);
                    Intent intent = new Intent();
                    intent.setAction(action);
                    intent.putExtra("editText", editText);
                    localBroadcastManager.sendBroadcast(intent);
                    Event event = new Event();
                    event.setRefreshHead(true);
                    EventBus.getDefault().post(event);
                    // The screen closes 800 ms after success instead of at once, so the success
                    // toast is shown while the screen is still open.
                    button_title_right.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 800);
                } else {
                    // Any other errcode shows the server's msg and keeps the screen open so the
                    // user can try again.
                    ToastUtils.showToast(mContext, response.getMsg());
                }
            }

            // Left empty; the outcome is handled only in onResultData.
            @Override
            public void onFailure(HttpRequest operation, BaseResult_New response) {

            }

            @Override
            public void onSuccess(HttpRequest httpRequest, Object o) {

            }
        });
    }

    /**
     * Left empty; this activity's request reports through its own AbsNetWorkCallBack.
     */
    @Override
    protected void callBeforeDataBack(HttpRequest operation) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest operation) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest operation, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest operation, BaseResult result) {

    }
}

/*
 * Collects a score and an optional message for one OKR item, whose id arrives as the "okr_id"
 * intent extra, and submits them as request 300. The score field is cleaned on every edit, and the
 * confirm button is enabled only while it holds text. A successful reply shows a dialog that
 * closes itself after 2.5 seconds, returns RESULT_OK and finishes the screen. A failed reply shows
 * the server's message in a toast.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.exception.RequestException;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

public class OKRAddScoreActivity extends BaseActivity {

    private AlertDialog  dlg;
    private ImageButton  back;
    private ImageButton  right;
    private TextView     title;
    private EditText     scoreInput;
    private EditText     messageInput;

    private String okr_id;

    /**
     * The layout is set before super.onCreate runs, so the views already exist when the base
     * class's own creation step runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_okr_add_score);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {
        // Request id 300 is the one built in doWhenDoneBtnClick, which ties these callbacks to the
        // score submission.
        switch (request.getId()) {
            case 300:
                success_dialog("打分成功");
                break;
            default:
                break;
        }
    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {
        switch (request.getId()) {
            case 300:
                ToastUtils.showLongToast(mContext, result.getMsg());
                break;
            default:
                break;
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
        back         = (ImageButton) findViewById(R.id.button_title_left);
        right        = (ImageButton) findViewById(R.id.button_title_right);
        title        = (TextView)    findViewById(R.id.text_title);
        scoreInput   = (EditText) findViewById(R.id.score_input);
        messageInput = (EditText) findViewById(R.id.message_input);
    }

    @Override
    protected void getExras() {
        okr_id = mIntent.getStringExtra("okr_id");
    }

    @Override
    protected void setListener() {
        title.setText("打分");
        right.setImageResource(R.drawable.write_ok);
        // The confirm button starts disabled, and afterTextChanged turns it on once the score
        // field is non-empty.
        right.setEnabled(false);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doWhenDoneBtnClick();
            }
        });

        scoreInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point. For "12.345" the point sits at index 2
                // and 6 - 1 - 2 = 3 > 2, so the text is cut to index 2 + 3 and becomes "12.34".
                if (s.toString().contains(".")) {
                    // 如果点后面的数字超过2，去掉多余的
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        scoreInput.setText(s);
                        scoreInput.setSelection(s.length());
                    }
                }
                // 判断首位字符
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    scoreInput.setText(s);
                    scoreInput.setSelection(2);
                }
                // 判断是不是0开头多个0
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        scoreInput.setText(s.subSequence(0, 1));
                        scoreInput.setSelection(1);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                right.setEnabled(s.length() > 0);
                // 不能超过100
                if (!s.toString().equals("100")) {
                        if (!s.toString().contains(".")) { // 排除小数
                            if (s.length() > 2) {
                                String maxStr = "";
                                maxStr += s.subSequence(0, s.length() - 1);

                                if (!maxStr.equals("100")) {
                                    maxStr = s.subSequence(0, 2).toString();
                                }
                                scoreInput.setText(maxStr);
                                // Resetting the text moves the cursor, so it is put back at the
                                // end.
                                scoreInput.setSelection(scoreInput.getText().length());
                            }
                        }
                    }
                }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {
        showProgressDialog("请稍后...");
    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {
        cancelProgressDialog();
    }

    private void doWhenDoneBtnClick() {
        // 屏蔽输入法
        View view = getWindow().peekDecorView();
        if (null != view) {
            mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The score and message are sent exactly as typed; only the input filters above shape the
        // score.
        String addUrl = addSysWebService("system_service.php?action=add_okr_score");
        HashMap map = new HashMap<String, String>();
        map.put("token",   getCurrentUser().getToken());
        map.put("id",      okr_id);
        map.put("score",   scoreInput.getText().toString());
        map.put("content", messageInput.getText().toString());
        // Id 300 routes the parsed BaseResult to the success and failure callbacks above.
        getDataFromServer(new HttpRequest(300, addUrl, map) {
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new BaseResult(json);
            }
        });
    }

    // 保存后的提示框
    private void success_dialog(String title_ok) {
        // The dialog cannot be dismissed by touching outside it, so the delayed runnable is what
        // closes it.
        dlg = new AlertDialog.Builder(this, R.style.defdialog).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_delete_success);
        TextView text = (TextView) window.findViewById(R.id.title);
        text.setText(title_ok);
        Handler handler = new Handler();
        // After 2500 ms runnable2 dismisses the dialog and ends the activity.
        handler.postDelayed(runnable2, 2500);
    }

    //提交成功
    private Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            // The dlg null check and reset keep a second run from dismissing a dialog that is
            // already gone.
            if (dlg != null) {
                dlg.dismiss();
                dlg = null;
            }
            // mIntent is passed back with RESULT_OK so the caller learns that a score was saved.
            setResult(RESULT_OK, mIntent);
            finish();
        }
    };
}

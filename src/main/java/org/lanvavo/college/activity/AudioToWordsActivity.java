/*
 * Runs speech dictation through the iFlytek recognizer dialog and shows the recognized text. The
 * screen starts with the text and the cancel button hidden behind a progress dialog. Each result
 * from the dialog listener is parsed from JSON and appended to the text, which reveals the text
 * and the button. An error closes the dialog and shows a toast chosen by its error code. The HTTP
 * callbacks are empty because this screen sends no server request.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.speechutil.JsonParser;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.ToastUtils;

public class AudioToWordsActivity extends BaseActivity {

    private TextView mTextView;
    private Button cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the views are looked up in findView rather
        // than here, so keep this order.
        setContentView(R.layout.activity_audio_to_words);
        super.onCreate(savedInstanceState);

        initRecognizer();
        // Registers the listener below, so that recognition results and errors from iatDialog
        // reach its handlers.
        iatDialog.setListener(recognizerDialogListener);//注册回调

    }


    /**
     * Created when the field is initialized, so it already exists when onCreate registers it.
     */
    private RecognizerDialogListener recognizerDialogListener = new RecognizerDialogListener() {

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Appends rather than replaces, so text from several calls builds up into one string.
            // isLast is not checked, so every call also reveals the views and cancels the progress
            // dialog.
            String text = JsonParser.parseIatResult(results.getResultString());
            mTextView.append(text);
            mTextView.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelProgressDialog();
        }

        /**
         * 识别回调错误.
         */
        @Override
        public void onError(SpeechError error) {
            iatDialog.dismiss();
            // Code 20006 gets the recording-permission message and 20001 the no-network message.
            // Any other code shows the SDK's own plain description.
            if (error.getErrorCode() == 20006) {
                ToastUtils.showToast(mappContext, "您现在禁止了盯盯应用的录音权限，请在安全设置中开启!");
            } else if (error.getErrorCode() == 20001) {
                ToastUtils.showToast(mappContext, "无网络连接，请检查网络设置");
            } else {
                ToastUtils.showToast(mappContext, error.getPlainDescription(true));
            }
            cancelProgressDialog();
        }
    };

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

    @Override
    protected void findView() {
        mTextView = (TextView) findViewById(R.id.textView);
        cancelBtn = (Button) findViewById(R.id.cancel);
    }

    @Override
    protected void getExras() {

    }


    @Override
    protected void setListener() {

        // INVISIBLE keeps both views' space in the layout until the first result makes them
        // visible.
        mTextView.setVisibility(View.INVISIBLE);
        cancelBtn.setVisibility(View.INVISIBLE);

        // The progress dialog stays up until onResult or onError cancels it.
        showProgressDialog("转化中请稍后...");
    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

    }
}

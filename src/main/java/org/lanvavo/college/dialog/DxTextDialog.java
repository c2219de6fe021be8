/*
 * Shows a tip dialog that cannot be cancelled, as soon as it is built; only its cancel text closes
 * it. That click dismisses the dialog, saves true under the tipsType key in Prefs to mark the tip
 * as read, and then calls the optional listener. setText(String, String) supplies that key, so
 * call it before the user can click.
 */
package org.lanvavo.college.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;
import xtom.frame.util.Prefs;

public class DxTextDialog extends BaseManager {
    private Context mContext;
    private AlertDialog mDialog;
    private TextView mTextView;
    private OnCancelBtnClickListener cancelBtnClickLister;
    private String tipsType;

    /**
     * Calls cancel(), which closes the dialog without recording read status or calling the
     * listener.
     */
    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            cancel();
        }
    };

    public DxTextDialog(Context context) {
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        // Neither an outside tap nor the back key closes the dialog.
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        // show() runs before window.setContentView so that the alert's own content is installed
        // first and then replaced by the custom layout.
        mDialog.show();

        Window window = mDialog.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        window.setContentView(R.layout.dialog_text);
        window.setGravity(Gravity.CENTER);
        mTextView = (TextView) window.findViewById(R.id.textview);

        TextView tvCancel = (TextView) window.findViewById(R.id.cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                recordReadStatus();//记录阅读状态
                if (cancelBtnClickLister != null) {
                    cancelBtnClickLister.onCancel();
                }
            }
        });
    }

    /**
     * Marks the tip as read under the key last passed to setText(String, String).
     */
    protected void recordReadStatus() {
        Prefs.saveBoolean(mContext, tipsType, true);
    }

    public void setText(String text, String tipsType) {
        mTextView.setText(text);
        this.tipsType = tipsType;
    }

    /**
     * Leaves tipsType as it was, so the key stays whatever was given before.
     */
    public void setText(int resid) {
        mTextView.setText(resid);
    }

    public void show() {
    }

    /**
     * Unlike the cancel button, this neither records read status nor calls the listener.
     */
    public void cancel() {
        mDialog.cancel();
    }

    public void SetOnCancelBtnClickLister(OnCancelBtnClickListener onCancelBtnClickLister) {
        this.cancelBtnClickLister = onCancelBtnClickLister;
    }

    public interface OnCancelBtnClickListener {
        void onCancel();
    }
}

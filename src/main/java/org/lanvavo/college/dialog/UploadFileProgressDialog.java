/*
 * Shows a full-screen dialog whose DonutProgress ring reports upload progress as a whole
 * percentage. The constructor shows the dialog at once, stretches its window to the display, then
 * installs the layout and makes a click on the root content view cancel the dialog and call the
 * listener stored by setDissmissListener, if any. Callers push byte counts through updateProgress
 * and close the dialog with cancel.
 */
package org.lanvavo.college.dialog;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.lanvavo.college.R;
import org.lanvavo.college.view.DonutProgress;

import xtom.frame.BaseManager;
import xtom.frame.util.Logger;

/**
 * 上传文件进度弹出框
 */
public class UploadFileProgressDialog extends BaseManager{

    private AlertDialog dlg;
    private View mView;
    private DonutProgress progressbar;

    private OnCancelBtnClickListener cancelBtnListener;

    public UploadFileProgressDialog(Activity context) {
        dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(true);
        // Set after setCanceledOnTouchOutside(true), so false is the value that stays in effect.
        dlg.setCancelable(false);
        // Shown first so the size and layout set below apply to the window the dialog has already
        // created.
        dlg.show();

        /** 设置为全屏尺寸 */
        Display display = context.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dlg.getWindow().setAttributes(lp);

        Window window = dlg.getWindow();
        window.setWindowAnimations(R.style.dialog_style);
        // An empty BitmapDrawable draws nothing, so the window background is transparent around
        // the layout.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setContentView(R.layout.dialog_progress);
        mView = window.findViewById(R.id.root_content);
        progressbar = (DonutProgress) window.findViewById(R.id.progressbar);
        progressbar.setMax(100);
        mView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (dlg.isShowing()) {
                    dlg.cancel();
                }
                if(cancelBtnListener != null) {
                    cancelBtnListener.onCancelBtnClick();
                }
            }
        });
    }

    public void setCancelable(boolean flag){
        dlg.setCancelable(flag);
    }

    public void show() {
        if(!dlg.isShowing()) {
            dlg.show();
        }
    }

    public void setDissmissListener(OnCancelBtnClickListener li) {
        cancelBtnListener = li;
    }

    public void cancel() {
        if (dlg.isShowing()) {
            dlg.cancel();
        }
    }

    /**
     * The 1.0d factor makes the division floating-point: 512 of 2048 bytes gives 0.25 × 100 = 25,
     * not an integer 0.
     */
    public void updateProgress(long progress, long totalsize){
        Logger.debug("progress", "" + (int)((1.0d * progress/totalsize) * 100));
        progressbar.setProgress((int) ((1.0d * progress/totalsize) * 100));
    }

    public DonutProgress getProgressbar(){
        return progressbar;
    }

    public interface OnCancelBtnClickListener{
        void onCancelBtnClick();
    }

}

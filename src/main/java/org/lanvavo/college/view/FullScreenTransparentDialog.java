/*
 * Wraps an AlertDialog that fills the whole display and shows the given layout on a transparent
 * background. The constructor shows the dialog straight away. The wrapper methods then change how
 * it can be cancelled, show it again, hide it, or attach a dismiss listener.
 */
package org.lanvavo.college.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class FullScreenTransparentDialog extends BaseManager {
	private AlertDialog dlg;
	private DialogInterface.OnDismissListener dismissListener;

	public FullScreenTransparentDialog(Activity activity, int layoutResID, boolean touchOutsideCancel){

		dlg = new AlertDialog.Builder(activity).create();
		// Neither the back button nor a touch outside closes it, unless touchOutsideCancel is true:
		// a touch outside only cancels a cancelable dialog, so then the back button closes it too.
		dlg.setCancelable(false);
		dlg.setCanceledOnTouchOutside(touchOutsideCancel);
		// Shown before the window is set up: AlertDialog installs its own layout when first shown,
		// which would replace content set before that point.
		dlg.show();
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		// Sizes the window to the display's full pixel height and width.
		lp.height = display.getHeight();
		lp.width = display.getWidth();
		dlg.getWindow().setAttributes(lp);

		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		// An empty BitmapDrawable makes the window background transparent.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setContentView(layoutResID);

		if(dismissListener != null){
			dlg.setOnDismissListener(dismissListener);
		}
	}

	public Window getContentWindow(){
		return dlg.getWindow();
	}
	
	public void setCancelable(boolean cancelable){
		dlg.setCancelable(cancelable);
	}

	public void show(){
		if(!dlg.isShowing()){
			dlg.show();
		}
	}

	/**
	 * Also applies the listener to the live dialog, so it works even though the dialog was built
	 * earlier.
	 */
	public void setDissmissListener(DialogInterface.OnDismissListener dismissListener) {
		this.dismissListener = dismissListener;
		dlg.setOnDismissListener(dismissListener);
	}

	public void cancel(){
		// cancel() also dismisses, so any dismiss listener set runs too.
		if(dlg.isShowing()){
			dlg.cancel();
		}
	}
}

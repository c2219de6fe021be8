/*
 * Wraps a styled Dialog that holds a progress bar and an optional message. The constructor builds
 * the dialog non-cancelable and shows it at once, so creating an instance puts it on screen. show
 * re-displays it only while hidden. cancel checks visibility first, but cancelImmediately does
 * not. Any pending cancelRunnable callback on mTextView is removed when show runs or the dialog is
 * cancelled.
 */
package org.lanvavo.college.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

/**
 * 对话框
 */

public class DxProgressDialog extends BaseManager {
	private Dialog mDialog;
	private TextView mTextView;
	private LinearLayout containLayout;
	/**
	 * Closes the dialog only if it is still showing, so running it late has no effect.
	 */
	private Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			if (mDialog.isShowing()) {
				mDialog.cancel();
			}
		}
	};

	public DxProgressDialog(Context context) {
		mDialog = new Dialog(context, R.style.dialog);

		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View containView = layoutInflater.inflate(R.layout.dialog, null);
		mTextView = (TextView) containView.findViewById(R.id.textview);
		containLayout = (LinearLayout) containView.findViewById(R.id.containlayout);

		// Back presses do not close the dialog unless a caller later calls setCancelable(true).
		setCancelable(false);
		mDialog.setContentView(containView);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Any cancel, whether from code or the back key, drops the pending delayed cancel.
				mTextView.removeCallbacks(cancelRunnable);
			}
		});
		mDialog.show();
	}

	public void setCancelable(boolean flag) {
		mDialog.setCancelable(flag);
	}

	public void setText(String text) {
		// The text must not be null. An empty string hides the label and uses a transparent
		// background, leaving only the spinner.
		if (text.isEmpty()) {
			mTextView.setVisibility(View.GONE);
			containLayout.setBackground(mTextView.getContext().getResources().getDrawable(R.drawable.transparent));
		} else {
			mTextView.setVisibility(View.VISIBLE);
			containLayout.setBackground(mTextView.getContext().getResources().getDrawable(R.drawable.img_bg_dialog));
			mTextView.setText(text);
		}
	}

	public void setText(int resid) {
		// Sets only the text. The visibility and background chosen by the last setText(String)
		// stay as they are.
		mTextView.setText(resid);
	}

	public void setProgressResource(Context context, int resid) {
		if (mDialog != null) {
			ProgressBar progressBar = (ProgressBar) mDialog.getWindow().findViewById(R.id.progressbar);
			Drawable drawable = context.getResources().getDrawable(resid);
			// Bounds are set to the drawable's minimum size so it has a size before the bar uses
			// it.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			progressBar.setIndeterminateDrawable(drawable);
		}
	}

	/**
	 * Removes the pending delayed cancel first, so a dialog that is shown again stays open.
	 */
	public void show() {
		mTextView.removeCallbacks(cancelRunnable);
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void cancelImmediately() {
		mDialog.cancel();
	}

	public void cancel() {
		if (mDialog.isShowing()) {
			mDialog.cancel();
		}
	}
}

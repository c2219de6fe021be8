/*
 * Shows a dialog with one text field and cancel and ok buttons. Either button passes the current
 * text to the YanShouSelListener, with true for ok and false for cancel, and then dismisses the
 * dialog. The constructor shows the dialog immediately, so show is only needed to display it
 * again.
 */
package org.lanvavo.college.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class YanShouDialog extends BaseManager implements View.OnClickListener{

	private AlertDialog mDialog;
	private EditText edittext;
	private TextView cancel, ok;

	private YanShouSelListener selclicklistener;

	public YanShouDialog(Context context, YanShouSelListener selclicklistener) {
		mDialog = new AlertDialog.Builder(context).create();
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
		
		Window window = mDialog.getWindow();
		
		window.setContentView(R.layout.dialog_yanshou);
		
		edittext = (EditText) window.findViewById(R.id.edittext);
		cancel = (TextView) window.findViewById(R.id.cancel);
		ok = (TextView) window.findViewById(R.id.ok);
		
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
		
		this.selclicklistener = selclicklistener;
	}
	
	public void show() {
		mDialog.show();
	}
	
	public void cancel() {
		mDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		
		// Read before the switch so both buttons report the same text. The listener is called
		// without a null check, so the constructor must receive a non-null one.
		String finalstr = edittext.getEditableText().toString();
		
		switch (viewId) {
		case R.id.cancel:
			selclicklistener.yanshousel(false, finalstr);
			cancel();
			break;
		case R.id.ok:
			selclicklistener.yanshousel(true, finalstr);
			cancel();
			break;
		}
		
	}

	public interface YanShouSelListener {
		void yanshousel(boolean isok, String str);
	}
}

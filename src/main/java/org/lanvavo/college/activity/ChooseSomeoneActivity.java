/*
 * Puts a confirmation dialog in front of the single-selection action of SelUserActivity and lets
 * the back key close that dialog before the usual back handling runs. The dialog asks whether to
 * assign the item to the first selected user; cancel empties the selection and ok passes it on to
 * the parent implementation.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brirobex.selectuser.activity.SelUserActivity;
import com.brirobex.selectuser.entity.DdUser;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class ChooseSomeoneActivity extends SelUserActivity{
	
	private AlertDialog dlg;

	@Override
	protected boolean onKeyBack() {
		boolean result;
		// Back first closes the open dialog and consumes the key; only when no dialog is showing
		// does the parent handle it.
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
			result = true;
		}
		else {
			result = super.onKeyBack();
		}
		return result;
	}

	@Override
	protected void selone_tipsmsg(final ArrayList<DdUser> userselList,
			final String msg) {
		dlg = new AlertDialog.Builder(ChooseSomeoneActivity.this, R.style.defdialog).create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_my4);
		TextView top_tip = (TextView) window.findViewById(R.id.msg);
		// The prompt uses only the first user's name, so userselList must not be empty.
		String msg4 = msg + "分配给" + userselList.get(0).getName() + "吗？";
		if (!isNull(msg4)) {
			top_tip.setText(msg4);
		}
		TextView cancel = (TextView) window.findViewById(R.id.cancel);
		cancel.setText("取消");
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel empties the caller's own selection list before closing the dialog.
				userselList.clear();
				dlg.dismiss();
			}
		});
		TextView ok = (TextView) window.findViewById(R.id.ok);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ok runs the parent's handling with the same list and message; the dialog is not
				// dismissed here.
				ChooseSomeoneActivity.super.selone_tipsmsg(userselList, msg);
			}
		});
	}
}

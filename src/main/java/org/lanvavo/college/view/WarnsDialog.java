/*
 * Builds an alert once, in the constructor, listing each warning's content, with an OK button that
 * only dismisses it.
 */
package org.lanvavo.college.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import org.lanvavo.college.entity.Warning;

/**
 * 显示任务提醒列表的对话框
 */
public class WarnsDialog {

	private final AlertDialog dialog;

	public WarnsDialog(Activity activity, ArrayList<Warning> warnings) {
		// A null list gives zero items, so the dialog shows only its title and button.
		String[] items = new String[warnings == null ? 0 : warnings.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = warnings.get(i).getcontent();
		}
		dialog = new AlertDialog.Builder(activity).setTitle("提醒").setItems(items, null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.dismiss();
					}
				}).create();
	}

	public void show() {
		dialog.show();
	}
}

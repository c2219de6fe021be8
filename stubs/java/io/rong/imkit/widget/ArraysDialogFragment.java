package io.rong.imkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/** Part of the IM cloud replacement (io.rong is not served): a dialog listing choices. */
public class ArraysDialogFragment extends DialogFragment {

	public interface OnArraysDialogItemListener {
		void OnArraysDialogItemClick(DialogInterface dialog, int which);
	}

	private OnArraysDialogItemListener listener;

	public static ArraysDialogFragment newInstance(String title, String[] items) {
		ArraysDialogFragment f = new ArraysDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putStringArray("items", items);
		f.setArguments(args);
		return f;
	}

	public ArraysDialogFragment setArraysDialogItemListener(OnArraysDialogItemListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString("title");
		AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		if (title != null && !title.isEmpty()) {
			b.setTitle(title);
		}
		return b.setItems(getArguments().getStringArray("items"), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.OnArraysDialogItemClick(dialog, which);
				}
			}
		}).create();
	}

	public void show(FragmentManager manager) {
		show(manager, "ArraysDialogFragment");
	}
}

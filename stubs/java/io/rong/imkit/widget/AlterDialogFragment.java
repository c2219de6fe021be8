package io.rong.imkit.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/** Part of the IM cloud replacement (io.rong is not served): a dialog with a message and two buttons. */
public class AlterDialogFragment extends DialogFragment {

	public interface AlterDialogBtnListener {
		void onDialogPositiveClick(AlterDialogFragment dialog);

		void onDialogNegativeClick(AlterDialogFragment dialog);
	}

	private AlterDialogBtnListener listener;

	public static AlterDialogFragment newInstance(String title, String message, String cancel, String ok) {
		AlterDialogFragment f = new AlterDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putString("cancel", cancel);
		args.putString("ok", ok);
		f.setArguments(args);
		return f;
	}

	public void setOnAlterDialogBtnListener(AlterDialogBtnListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle a = getArguments();
		return new AlertDialog.Builder(getActivity()).setTitle(a.getString("title")).setMessage(a.getString("message"))
				.setPositiveButton(a.getString("ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onDialogPositiveClick(AlterDialogFragment.this);
						}
					}
				}).setNegativeButton(a.getString("cancel"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.onDialogNegativeClick(AlterDialogFragment.this);
						}
					}
				}).create();
	}

	public void show(FragmentManager manager) {
		show(manager, "AlterDialogFragment");
	}
}

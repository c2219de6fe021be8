/*
 * Shows a fixed-size dialog where the user types an amount to pay. A TextWatcher on the input
 * copies each edit into two text views and enables the pay button only for a positive number.
 * After each edit it also trims any value above 10000 and any digits past the second decimal
 * place. Pressing pay parses the field, passes the number to the PayListener given through
 * setPaylistener, and then dismisses. The close icon hides the keyboard and dismisses. With no
 * listener set, pay only closes the dialog.
 */
package org.lanvavo.college.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

public class BuyIconDialogFragment extends DialogFragment implements View.OnClickListener {
	private ImageView close_img;
	private TextView pricetxt;
	private EditText edittext;
	private Button paybtn;

	private PayListener paylistener;

	private TextView text1;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getDialog().getWindow();
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		// The width is the screen width less 40dp, which leaves a margin at the sides. The height
		// is fixed at 234dp whatever the content.
		lp.width = getActivity().getResources().getDisplayMetrics().widthPixels - BaseUtil.dip2px(getActivity(), 40);
		lp.height = BaseUtil.dip2px(getActivity(), 234);
		window.setAttributes(lp);
		// An empty ColorDrawable is transparent, so it replaces the default window frame and only
		// the layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable());
		View view = inflater.inflate(R.layout.dialog_buy, null);
		close_img = (ImageView) view.findViewById(R.id.close_img);
		pricetxt = (TextView) view.findViewById(R.id.pricetxt);
		edittext = (EditText) view.findViewById(R.id.edittext);
		paybtn = (Button) view.findViewById(R.id.paybtn);
		text1 = (TextView) view.findViewById(R.id.text1);

		//edittext请求焦点
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		//弹出框弹出后弹出键盘
		pricetxt.postDelayed(new Runnable() {
			@Override
			public void run() {
				//显示键盘
				InputMethodManager inputManager = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext, 0);
			}
		}, 160);

		edittext.addTextChangedListener(new TextWatcher() {
			// Holds the start index of the latest change, so afterTextChanged can remove the
			// character that was just typed.
			int now_pos = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				text1.setText(s);
				now_pos = start;
				if (s.length() > 0) {
					pricetxt.setText(s + "元");
					pricetxt.setTextColor(0xff2dc4b9);

					// Text that is not a number, such as a lone ".", counts as 0 and leaves the
					// button disabled.
					double price;
					try {
						price = Double.parseDouble(s.toString());
					} catch (NumberFormatException e) {
						price = 0;
					}
					// Example: "0.00" parses to 0 and keeps the button disabled, while "0.5"
					// enables it.
					if (price > 0) {
						paybtn.setEnabled(true);
					} else {
						paybtn.setEnabled(false);
					}
				} else {
					pricetxt.setText("元");
					pricetxt.setTextColor(0xffAAAAAA);
					paybtn.setEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tempalltext = s.toString();

				// Text of four characters or fewer is never parsed here. Example: typing "10001"
				// parses to more than 10000, so the character at now_pos is removed, leaving
				// "1000". "10000" itself stays.
				if (tempalltext != null && tempalltext.length() > 4 && Double.parseDouble(tempalltext) > 10000) {//判断当前输入是否大于10000
					//删除当前输入的字符
					s.delete(now_pos, now_pos + 1);
				} else {//未超过10000时
					//判断小数点后只能输入两位
					int posDot = tempalltext.indexOf(".");
					// posDot > 0 skips a leading dot. Example: for "12.345", posDot is 2 and 6 - 2
					// - 1 = 3 is more than 2, so index 5 is deleted, giving "12.34". The delete
					// fires this watcher again.
					if (posDot > 0) {
						if (tempalltext.length() - posDot - 1 > 2) {
							s.delete(posDot + 3, posDot + 4);
						}
					}
				}
			}
		});
		paybtn.setOnClickListener(this);
		close_img.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		edittext.getEditableText().toString();
		switch (id) {
			case R.id.paybtn:
				if (paylistener != null) {
					// The button is enabled only while the field parsed to a positive number.
					double price = Double.parseDouble(edittext.getText().toString());
					paylistener.pay(price);
				}
				dismiss();
				break;

			case R.id.close_img: {
				// The keyboard is hidden before dismissing because the dialog opened it on show.
				InputMethodManager inputManager = (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
				dismiss();
			}

			default:
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	/**
	 * The listener must be set before pay is pressed, or the amount is dropped.
	 */
	public void setPaylistener(PayListener payListener) {
		this.paylistener = payListener;
	}

	public interface PayListener {
		public void pay(double price);
	}
}

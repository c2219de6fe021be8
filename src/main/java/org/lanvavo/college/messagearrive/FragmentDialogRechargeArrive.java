/*
 * Dialog for entering a number of coins to buy; it shows the price at 0.2 yuan per coin as the
 * user types and passes the price and the whole-coin count to PayListener on confirm. A
 * TextWatcher keeps the price, the mirror text and the pay button in step with the input, and
 * trims values above 10000 or with more than two decimals. The keyboard opens shortly after the
 * view is created and is hidden when the close icon is tapped.
 */
package org.lanvavo.college.messagearrive;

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

public class FragmentDialogRechargeArrive extends DialogFragment implements View.OnClickListener {

    /**
     * Price per coin in yuan; price = coins * 0.2, so 15 coins cost 3.0.
     */
    private final float PRICEONE = (float) 0.2;
    private ImageView close_img;
    private TextView pricetxt;
    private EditText edittext;
    private Button paybtn;
    private TextView text1;
    private PayListener paylistener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Width is the screen width minus 40dp; height is a fixed 234dp.
        lp.width = getActivity().getResources().getDisplayMetrics().widthPixels - BaseUtil.dip2px(getActivity(), 40);
        lp.height = BaseUtil.dip2px(getActivity(), 234);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        View layout = inflater.inflate(R.layout.dialog_arrive_message_recharge_buy, null);
        close_img = layout.findViewById(R.id.close_img);
        pricetxt = layout.findViewById(R.id.pricetxt);
        edittext = layout.findViewById(R.id.edittext);
        paybtn = layout.findViewById(R.id.paybtn);
        text1 = layout.findViewById(R.id.text1);
        edittext.setFocusableInTouchMode(true);
        edittext.requestFocus();
        // The keyboard request is delayed by 160 ms so that it comes after the focus request made
        // just above.
        pricetxt.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager =
                        (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(edittext, 0);
            }
        }, 160);
        edittext.addTextChangedListener(new TextWatcher() {
            int now_pos = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text1.setText(s);
                // now_pos records where the edit began; afterTextChanged uses it to remove the
                // character just typed.
                now_pos = start;
                // A lone "." is treated as empty so it is never parsed; the pay button is enabled
                // only for a value above zero.
                if (s.length() > 0 && !".".equals(s.toString())) {
                    //定点豆兑换人民币比例为1：0.2
                    double dintcoin_num = Double.parseDouble(s.toString());
                    // Shown to one decimal place, e.g. input "7" shows "1.4 元".
                    pricetxt.setText(String.format("%.1f ", dintcoin_num * PRICEONE) + "元");
                    pricetxt.setTextColor(0xff2dc4b9);
                    if (dintcoin_num > 0) {
                        paybtn.setEnabled(true);
                    } else {
                        paybtn.setEnabled(false);
                    }
                } else {
                    pricetxt.setText("元");
                    pricetxt.setTextColor(0xffaaaaaa);
                    paybtn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = s.toString();
                // Values over 10000 lose the character typed at now_pos: typing "1" after "1000"
                // gives "10001", which is cut back to "1000". Each deletion runs the watcher again
                // on the shorter text.
                if (editable != null && editable.length() > 4 && Double.parseDouble(editable) > 10000) {
                    s.delete(now_pos, now_pos + 1);
                } else {

                    int posDot = editable.indexOf(".");
                    // Keeps at most two decimals: "1.234" has three digits after the dot at index
                    // 1, so index 4 is removed, leaving "1.23".
                    if (posDot > 0) {
                        if (editable.length() - posDot - 1 > 2) {
                            s.delete(posDot + 3, posDot + 4);
                        }
                    }
                }
            }
        });

        paybtn.setOnClickListener(this);
        close_img.setOnClickListener(this);

        return layout;

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        String nums = edittext.getEditableText().toString();
        switch (id) {
            case R.id.paybtn:
                if (paylistener != null) {
                    double coinnum = Double.parseDouble(edittext.getText().toString());
                    // The price uses the full decimal value but the count is truncated, e.g.
                    // "12.5" pays 2.5 with num "12".
                    paylistener.pay(PRICEONE * coinnum, String.valueOf((int) coinnum));
                }
                dismiss();
                break;
            case R.id.close_img:
                // Hides the keyboard before dismissing so it does not stay open over the screen
                // below.
                InputMethodManager inputManager =
                        (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                dismiss();
                break;

        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    public void setPaylistener(PayListener paylistener) {
        this.paylistener = paylistener;
    }

    public interface PayListener {
        public void pay(double price, String num);
    }
}

/*
 * Opens a bottom sheet with two payment rows and a cancel row, and reports the tapped row to the
 * host as PAY_TYPE_ALI or PAY_TYPE_WECHAT through PaySelListener. onCreateView removes the title,
 * stretches the window to full width at the bottom with the BottomDialogAnimation style, and
 * routes all three rows to the fragment's own onClick. The host must call setPaySelListener before
 * a payment row is tapped. With no listener, a payment tap does nothing and the sheet stays open;
 * only cancel closes it.
 */
package org.lanvavo.college.dialog;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.lanvavo.college.R;

public class PaySelTypeDialogFragment  extends DialogFragment implements View.OnClickListener{
   private  TextView cancel;
   private  View alipaylay,wechatpaylay;
   /**
    * Value passed to PaySelListener.pay: 1 comes from the alipaylay row and 2 from the
    * wechatpaylay row.
    */
   public static final int PAY_TYPE_ALI=1;
   public static final int PAY_TYPE_WECHAT=2;
      public interface PaySelListener{
          void pay(int paytype);
      }
  /**
   * Host callback, read at click time, so it can be set before or after the view is created.
   */
  private PaySelListener paySelListener;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Removes the dialog title bar so that the inflated layout fills the window.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; //设置横向全屏
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;//设置纵向自适应
        lp.gravity = Gravity.BOTTOM;//可以根据需要改变显示的位置
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        // A ColorDrawable made with no color is transparent, which replaces the default dialog
        // frame so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
        // Inflated with no parent, so the size comes from the window attributes set above rather
        // than from the root's XML layout params.
        View view = inflater.inflate(R.layout.paysel_dialogfragment, null);

         cancel=(TextView)view.findViewById(R.id.cancel);
         alipaylay=view.findViewById(R.id.alipaylay);
         wechatpaylay=view.findViewById(R.id.wechatpaylay);

         cancel.setOnClickListener(this);
        alipaylay.setOnClickListener(this);
        wechatpaylay.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the three rows wired in onCreateView send clicks here.
        switch (v.getId()){
            case R.id.cancel:
                this.dismiss();
                break;
            // The listener is notified before the dismiss, so the host receives the pay type while
            // the fragment is still shown.
            case R.id.alipaylay:
                if(paySelListener!=null){
                    paySelListener.pay(PAY_TYPE_ALI);
                    this.dismiss();
                }

                break;
            case R.id.wechatpaylay:
                if(paySelListener!=null){
                    paySelListener.pay(PAY_TYPE_WECHAT);
                    this.dismiss();
                }
                break;
        }

    }

    public void setPaySelListener(PaySelListener paySelListener) {
        this.paySelListener = paySelListener;
    }
}

/*
 * Bottom sheet that lets the user pick WeChat, Alipay or 盯点 to pay the amount passed in the
 * "money" argument. Every selection goes through setSelPayMethod, which moves the check mark in
 * PaySelAdapter and, for 盯点, compares the amount with the coin balance stored in Prefs under
 * "coin_num_" plus the user id. The confirm button then either reports the checked pay type to
 * PaySelListener or, when the balance is short, opens WalletActivity to recharge. The "money"
 * argument must be set before the dialog is shown.
 */
package org.lanvavo.college.messagearrive;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.lanvavo.college.R;
import org.lanvavo.college.activity.WalletActivity;

import xtom.frame.util.Prefs;

public class FragmentDialogArrivePaySelType extends DialogFragment implements View.OnClickListener {
    public static final int PAY_TYPE_ALI = 1;//支付宝支付
    public static final int PAY_TYPE_WECHAT = 2;//微信支付
    public static final int PAY_TYPE_DING = 3;//盯点支付

    private View cancel;
    private TextView okbtn;
    private TextView moneyView;

    private PaySelAdapter paySelAdapter;
    private PaySelListener paySelListener;
    /**
     * False only while 盯点 is selected and the stored balance is below the amount; it decides which
     * branch the confirm button takes.
     */
    private boolean isDingcoinEnougn=true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        // Full width, wrapping height, docked to the bottom with a slide animation; the blank
        // ColorDrawable replaces the default dialog background.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable());

        View layout = inflater.inflate(R.layout.dialog_arrive_message_recharge_paysel, null);
        cancel = layout.findViewById(R.id.cancel);
        okbtn = (TextView) layout.findViewById(R.id.ok_btn);
        moneyView=(TextView)layout.findViewById(R.id.money);
        moneyView.setText("￥"+getArguments().getString("money"));

        RecyclerView rv = (RecyclerView) layout.findViewById(R.id.pay_list);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // List order fixes the indexes used by selIndex: 0 is WeChat, 1 is Alipay, 2 is 盯点.
        List<PayMode> payMethods = new ArrayList<>();
        payMethods.add(new PayMode(PAY_TYPE_WECHAT,R.drawable.icon_pay_wechat, "微信"));
        payMethods.add(new PayMode(PAY_TYPE_ALI, R.drawable.icon_pay_ali, "支付宝"));
        payMethods.add(new PayMode(PAY_TYPE_DING, R.drawable.icon_pay_ding, "盯点"));

        paySelAdapter = new PaySelAdapter(R.layout.item_arrive_message_paysel, payMethods);
        rv.setAdapter(paySelAdapter);
        paySelAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                setSelPayMethod(adapter, position);
            }
        });

        cancel.setOnClickListener(this);
        okbtn.setOnClickListener(this);
        // Preselects index 2, so 盯点 is checked and its balance check runs before the dialog first
        // appears.
        setSelPayMethod(paySelAdapter, 2);
        return layout;
    }

    private void setSelPayMethod(BaseQuickAdapter adapter, int position) {
        paySelAdapter.setSelIndex(position);

        PayMode payMode = (PayMode) adapter.getItem(position);
        // The button is reset to its confirm state first, so moving away from a short 盯点 selection
        // restores it.
        isDingcoinEnougn=true;
        okbtn.setText("确认支付");
        okbtn.setTextColor(getResources().getColor(R.color.white));
        okbtn.setBackgroundResource(R.drawable.bg_green_solid_48);
        if (PAY_TYPE_DING == payMode.getPayType()){
            String userId = Prefs.getString(getActivity(), "userId");
            // The balance is stored per user; a missing or empty value counts as 0.
            String key = "coin_num_"+userId;
            String coinNum = Prefs.getString(getActivity(),key );
            if (coinNum==null||coinNum.isEmpty()){
                coinNum="0";
            }
            // If either amount fails to parse, the NumberFormatException is swallowed and the
            // button keeps its confirm state.
            try {
                Float money = Float.parseFloat(getArguments().getString("money"));
                Float coins = Float.parseFloat(coinNum);
                // Example: money "5" with a stored balance of "3" gives 2.0, which is above zero,
                // so the button turns into a recharge link; an equal balance counts as enough.
                float subNum = money - coins;
                if (Float.valueOf(subNum)>0){
                    isDingcoinEnougn=false;
                    okbtn.setText("余额不足，去充值");
                    okbtn.setTextColor(getResources().getColor(R.color.dwork_green4));
                    okbtn.setBackgroundResource(R.drawable.bg_green_strok_48);
                }
            }
            catch (NumberFormatException e){
                
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.ok_btn:
                // The dialog closes first in both branches; the listener receives the pay type of
                // the checked row.
                dismiss();
                if (isDingcoinEnougn) {
                    if (paySelListener != null) {
                        paySelListener.pay(paySelAdapter.getSelItem().getPayType());
                    }
                }else {
                    try {
                        // Passes the needed amount to the wallet screen as price_icon, with
                        // from_arrive_cz set to true; any exception while starting it is
                        // swallowed.
                        Intent intent = new Intent(getActivity(), WalletActivity.class);
                        intent.putExtra("from_arrive_cz",true);
                        intent.putExtra("price_icon", getArguments().getString("money"));
                        startActivity(intent);
                    }catch (Exception e){
                        
                    }
                }
                break;
        }
    }

    class PaySelAdapter extends BaseQuickAdapter<PayMode, BaseViewHolder> {
        //"[0，pay_methods.size()-1]整数"
        private int selIndex = 0;

        public PaySelAdapter(int layoutResId, @Nullable List<PayMode> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PayMode item) {
            TextView txt = helper.getView(R.id.title);
            txt.setCompoundDrawablesWithIntrinsicBounds(item.getResid(), 0, 0, 0);
            txt.setText(item.getTitle());

            ImageView selbtn=(ImageView) helper.getView(R.id.sel_btn);
            // A row is checked when its layout position equals selIndex; setSelIndex redraws every
            // row, so only one row stays checked.
            int sel = selIndex;
            boolean isSelected =  (sel==helper.getLayoutPosition());
            selbtn.setImageResource(isSelected?R.drawable.arrive_check_checked:R.drawable.arrive_check_normal);
        }

        public void setSelIndex(int sel) {
            this.selIndex = sel;
            notifyDataSetChanged();
        }

        public int getSelIndex() {
            return selIndex;
        }

        /**
         * Returns the PayMode at selIndex from the adapter's data.
         */
        public PayMode getSelItem(){
            return getData().get(selIndex);
        }
    }

    class PayMode {
        int payType;
        int resid;
        String title;

        public PayMode(int payType,int resid, String title) {
            this.payType=payType;
            this.resid = resid;
            this.title = title;
        }

        public PayMode(int resid, String title) {
            this.resid = resid;
            this.title = title;
        }

        public int getResid() {
            return resid;
        }

        public void setResid(int resid) {
            this.resid = resid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }
    }

    public void setPaySelListener(PaySelListener paySelListener) {
        this.paySelListener = paySelListener;
    }

    public interface PaySelListener {
        public void pay(int type); //1为支付宝支付，2为微信支付，3为盯点支付
    }
}

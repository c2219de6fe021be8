/*
 * Runs an Alipay payment on a worker thread and reports the outcome to a PayListener through a
 * Handler. pay() starts an AlipayThread, which blocks in PayTask.payV2 and then sends the result
 * map to AlipayHandler. The handler maps the result status to one of four listener callbacks.
 * onDestroy() clears the activity, handler and listener, so a result that arrives later is
 * dropped.
 */
package org.lanvavo.college;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.lanvavo.college.alipay.PayResult;
import org.lanvavo.college.interface2.PayListener;

public class Alipay {
    private Activity activity;
    private AlipayHandler alipayHandler;
    private PayListener payListener;

    public Alipay(Activity activity, PayListener payListener) {
        this.activity = activity;
        // The Handler is created with Context only, so it binds to the looper of the thread that
        // constructs Alipay, and the listener callbacks run there.
        alipayHandler = new AlipayHandler(activity);
        this.payListener = payListener;
    }

    public void pay(String orderInfo) {
        new AlipayThread(orderInfo).start();
    }


    public void onDestroy() {
        alipayHandler = null;
        activity = null;
        payListener = null;
    }

    private class AlipayThread extends Thread {
        /**
         * Must stay equal to AlipayHandler.SDK_PAY_FLAG, because the handler matches msg.what
         * against its own copy.
         */
        private static final int SDK_PAY_FLAG = 1;
        private String orderInfo;

        private AlipayThread(String orderInfo) {
            this.orderInfo = orderInfo;
        }

        @Override
        public void run() {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow returns its result map, which is why this runs
            // off the caller's thread.
            Map<String, String> result = alipay.payV2(orderInfo, true);
            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // onDestroy() may have run while the payment was in progress
            AlipayHandler handler = alipayHandler;
            if (handler != null) {
                handler.sendMessage(msg);
            }
        }
    }

    private class AlipayHandler extends Handler {
        private static final int SDK_PAY_FLAG = 1;
        private Context context;

        public AlipayHandler(Context context) {
            this.context = context;

        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    // The unchecked cast holds because AlipayThread is the only sender of this
                    // what value, and it always puts a Map in obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {

                        // The listener is null after onDestroy(), so each branch checks it before
                        // calling.
                        if (payListener != null) {
                            payListener.doWhenPaySuccess();
                        }

                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        if (payListener != null) {
                            payListener.dealWithLogoutClick();
                        }
                        // "用户取消"
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "支付结果确认中"
                        if (TextUtils.equals(resultStatus, "8000")) {

                            if (payListener != null) {
                                payListener.doWhenPaying();
                            }

                        } else {
                            // 其他值就可以判断为支付失败
                            if (payListener != null) {
                                payListener.doWhenPayFailed();
                            }


                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

}

/*
 * Sends a WeChat Pay request built from a server-supplied order and passes the outcome to a
 * PayListener. The constructor registers a receiver for the result broadcast, and the receiver
 * turns its "arrcode" extra into listener callbacks. onDestroy must be called to unregister that
 * receiver, and it leaves the object unusable, so a new WxPay is needed for another payment.
 */
package org.lanvavo.college;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.lanvavo.college.entity.WxPayOrderInfo;
import org.lanvavo.college.interface2.PayListener;

import xtom.frame.BaseManager;

public class WxPay extends BaseManager{
	private IWXAPI msgApi;

	private Context context;
	private PayListener payListener;

	public WxPay(Context context,PayListener payListener) {
		this.context = context;
		this.payListener=payListener;
		msgApi = WXAPIFactory.createWXAPI(context, null);
		context.registerReceiver(resultReceiver, new IntentFilter("org.lanvavo.college.wxpay.result"));
	}

	/**
	 * Unregisters before nulling resultReceiver, because unregistering needs the same receiver
	 * object that was registered.
	 */
	public void onDestroy(){
		context.unregisterReceiver(resultReceiver);
		resultReceiver=null;
		context=null;
		payListener=null;
		msgApi=null;
	}

	public void pay(WxPayOrderInfo payOrderInfo) {
		// The order's appid must be registered with the SDK before sendReq. On failure the method
		// returns before the progress dialog opens, so no dialog is left waiting for a result.
		if (!msgApi.registerApp(payOrderInfo.getAppid())) {
			log_w("--registerApp失败");
			return;
		}
		PayReq request = new PayReq();
		if(payListener!=null)
			payListener.showPayProgressDialog("等待支付");
		request.appId = payOrderInfo.getAppid();
		request.partnerId = payOrderInfo.getPartid();
		request.prepayId = payOrderInfo.getPrepayid();
		request.packageValue = payOrderInfo.getPackageName();
		request.nonceStr = payOrderInfo.getNoncestr();
		request.timeStamp = payOrderInfo.getTimestamp();
		request.sign = payOrderInfo.getSign();
		System.out.println(request.appId + "," + request.partnerId + "," + request.prepayId + "," + request.packageValue
				+ "," + request.nonceStr + "," + request.timeStamp + "," + request.sign);
		msgApi.sendReq(request);
	}

	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter already limits delivery to this action; this check repeats that
			// condition.
			if (!action.equals("org.lanvavo.college.wxpay.result"))
				return;
			if(payListener!=null)
				payListener.cancelPayProgressDialog();
			// A missing extra defaults to -2, so it is handled like code -2 and calls
			// dealWithLogoutClick. Any other code only closes the progress dialog, with no success
			// or failure callback.
			int arrCode = intent.getIntExtra("arrcode", -2);
			switch (arrCode) {
			case 0://成功
				if(payListener!=null)
					payListener.doWhenPaySuccess();
				break;
			case -1://失败
				if(payListener!=null)
					payListener.doWhenPayFailed();
				break;
			case -2:
				if(payListener!=null)
					payListener.dealWithLogoutClick();
				break;
			}
		}
	};
}

/*
 * Callbacks for payment success, failure and in-progress states, for showing a progress dialog
 * with a message or cancelling it, and for a logout click.
 */
package org.lanvavo.college.interface2;

/**
 * 这是一个支付的回调接口
 */
public interface PayListener
{
	/**
	 * 支付成功后的操作
	 */
	void doWhenPaySuccess();
	/**
	 * 支付失败的操作
	 */
	void doWhenPayFailed();
	/**
	 * 支付中的操作
	 */
	void doWhenPaying();

	void cancelPayProgressDialog();

	void showPayProgressDialog(String msg);
	/**
	 * 处理退出登录点击
	 */
	void dealWithLogoutClick();
}

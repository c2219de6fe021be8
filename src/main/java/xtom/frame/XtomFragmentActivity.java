/*
 * Abstract FragmentActivity base with the same shared wiring as the compat variant: registration
 * in ActivityStack, a lazily created TaskExecutor for HTTP requests, forwarding of request
 * callbacks to subclass hooks, and logging helpers. Unlike that variant, onCreate runs getExras,
 * findView and setListener itself, before it calls super.onCreate, and there is no download
 * manager or flow flag. getHashParams and getHashFiles hand out two reusable maps for building
 * request parameters.
 */
package xtom.frame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import java.util.HashMap;

import org.lanvavo.college.FloatPlayManager;

import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtils;

public abstract class XtomFragmentActivity extends FragmentActivity {
	protected Activity mContext;
	protected Context mappContext;
	protected boolean isDestroyed = false;
	/* 拿数据的共用变量 */
	protected static final String NO_NETWORK = "无网络连接，请检查网络设置";
	/**
	 * Both failure messages repeat the NO_NETWORK text.
	 */
	protected static final String FAILED_GETDATA_HTTP = "无网络连接，请检查网络设置";
	protected static final String FAILED_GETDATA_DATAPARSE = "无网络连接，请检查网络设置";
	private TaskExecutor netWorker;
	protected InputMethodManager mInputMethodManager;
	protected Intent mIntent;
	/**
	 * Reused across calls: each call to getHashParams or getHashFiles clears the map it returns.
	 */
	private HashMap<String, String> params;
	private HashMap<String, String> files;
	/**
	 * Set during construction to the runtime subclass's simple name.
	 */
	private String TAG = getLogTag();
	private LayoutInflater mLayoutInflater;

	protected XtomFragmentActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All of this, including the hooks that init calls, runs before super.onCreate and before
		// any code a subclass puts after its own super.onCreate call, so a layout set there is not
		// yet present when findView runs.
		ActivityStack.addActivity(this);
		mContext = XtomFragmentActivity.this;
		mappContext = this.getApplicationContext();
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		addTokenManager();
		init();
		super.onCreate(savedInstanceState);
	}

	protected abstract void getExras();

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void addTokenManager();

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
		ActivityStack.removeActivity(this);
		// There is no download worker to cancel here; only the executor is reset, if one exists.
		stopNetThread();
	}

	@Override
	public void finish() {
		// Set before super.finish so that isDestroyed() turns true as soon as finishing starts,
		// not only after onDestroy.
		isDestroyed = true;
		super.finish();
	}

	/**
	 * 返回键和菜单键先交给onKeyBack/onKeyMenu处理，未处理时交给系统
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true result from onKeyBack or onKeyMenu consumes the key and skips the default
		// handling, and the method returns true.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: // 返回键keyCode“4”
			if (!onKeyBack()) {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU: // 菜单键 keyCode 82
			if (!onKeyMenu()) {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;

	}

	/**
	 * 充实控件
	 */
	private void init() {
		getExras();
		findView();
		setListener();
	}

	/**
	 * onKeyBack子类实现，处理了返回键时返回true
	 */
	protected abstract boolean onKeyBack();

	/**
	 * onKeyMenu子类实现，处理了菜单键时返回true
	 */
	protected abstract boolean onKeyMenu();

	/**
	 * 获取数据的方法，统一封装起来
	 * 
	 * @param request
	 *            要执行的请求
	 */
	public void getDataFromServer(HttpRequest request) {
		if (netWorker == null) {
			// Created on the first request and reused after that; the callback is attached only
			// once.
			netWorker = new TaskExecutor(mContext);
			netWorker.setCallback(new DataCallback());
		}
		netWorker.execute2(request);
	}

	private class DataCallback implements TaskExecutor.TaskCallback {

		@Override
		public void onPreExecute(TaskExecutor executor, HttpRequest request) {
			callBeforeDataBack(request);
		}

		@Override
		public void onPostExecute(TaskExecutor executor, HttpRequest request) {
			callAfterDataBack(request);
		}

		@Override
		public void onExecuteSuccess(TaskExecutor executor,
				HttpRequest request, Object response) {
			callBackForGetDataSuccess(request, response);

		}

		@Override
		public void onExecuteFailed(TaskExecutor executor,
				HttpRequest request, int failedcode) {
			// Failures other than -2, -3 and -4 never reach callBackForGetDataFailed.
			switch (failedcode) {
			case -4:
				callBackForGetDataFailed(failedcode, request);
				break;
			case -3:
				callBackForGetDataFailed(failedcode, request);
				break;
			case -2:
				callBackForGetDataFailed(failedcode, request);
				break;
			}
		}
	}

	/**
	 * 获取数据成功的回调，子类实现
	 */
	protected abstract void callBackForGetDataSuccess(HttpRequest request,
			Object data);

	protected abstract void callBeforeDataBack(HttpRequest request);

	protected abstract void callAfterDataBack(HttpRequest request);

	/**
	 * 没有无有网络的时候回调并提示用户
	 * 
	 * @param request
	 */
	protected void noNetWork(HttpRequest request) {
		noNetWork(request.getId());
	}

	/**
	 * 没有无有网络的时候回调并提示用户
	 * 
	 * @param mId
	 */
	protected void noNetWork(int mId) {
		noNetWork();
	}

	/**
	 * 没有无有网络的时候回调并提示用户
	 */
	protected void noNetWork() {
		// Shows the toast with the application context rather than the activity.
		ToastUtils.showToast(mappContext, NO_NETWORK);
	}

	public void fresh() {

	}

	/**
	 * 获取数据失败时回调，failedcode为-2、-3、-4时提示无网络连接
	 * 
	 * @param failedcode
	 *            请求失败返回的code值
	 * @param request
	 */
	protected void callBackForGetDataFailed(int failedcode, HttpRequest request) {
		callBackForGetDataFailed(failedcode, request.getId());
	}

	protected void callBackForGetDataFailed(int failedcode, int mId) {

		// By default this shows the no-network toast for each of -2, -3 and -4 and does nothing
		// for other codes; override it to handle failures per request id.
		switch (failedcode) {
		case -4:
			ToastUtils.showToast(mContext, NO_NETWORK);
			break;
		case -3:
			ToastUtils.showToast(mContext, NO_NETWORK);
			break;
		case -2:
			ToastUtils.showToast(mContext, NO_NETWORK);
			break;
		}

	}

	/**
	 * 打印详细日志
	 * 
	 * @param msg
	 */
	protected void log_v(String msg) {
		Logger.verbose(TAG, msg);
	}

	/**
	 * 打印调试日志
	 * 
	 * @param msg
	 */
	protected void log_d(String msg) {
		Logger.debug(TAG, msg);
	}

	/**
	 * 打印正常日志信息
	 * 
	 * @param msg
	 */
	protected void log_i(String msg) {
		Logger.info(TAG, msg);
	}

	/**
	 * 打印错误警告日志
	 * 
	 * @param msg
	 */
	protected void log_w(String msg) {
		Logger.warn(TAG, msg);
	}

	/**
	 * 打印错误日志
	 * 
	 * @param msg
	 */
	protected void log_e(String msg) {
		Logger.logError(TAG, msg);
	}

	/**
	 * 封装的简单打印
	 * 
	 * @param msg
	 */
	protected void println(Object msg) {
		Logger.print(msg);
	}

	/**
	 * 判断一个字符是否为空
	 * 
	 * @param str
	 */
	protected boolean isNull(String str) {
		// True only for null or ""; a string of spaces is not treated as empty.
		return str == null || "".equals(str) ? true : false;
	}

	/**
	 * 判断是否NetTasks任务是否全部完成。 null 或者 idle 返回true ; 否则返回false
	 */
	protected boolean isNetTasksFinished() {
		// Also true before any request has been made, since netWorker is created on demand.
		return netWorker == null || netWorker.isIdle();
	}

	/**
	 * 返回post请求参数key缓存的Map
	 */
	public HashMap<String, String> getHashParams() {
		// Returns the same map every time, emptied first, so a map obtained earlier loses its
		// entries on the next call.
		if (params == null) {
			params = new HashMap<String, String>();
		} else {
			params.clear();
		}
		return params;
	}

	/**
	 * 该Activity是否已经销毁
	 * 
	 * @return true为已经销毁
	 */
	@Override
	public boolean isDestroyed() {
		return isDestroyed;
	}

	/**
	 * 返回post请求参数value缓存的Map
	 */
	public HashMap<String, String> getHashFiles() {
		// Follows the same reuse rule as getHashParams: the previous contents are cleared on every
		// call.
		if (files == null) {
			files = new HashMap<String, String>();
		} else {
			files.clear();
		}
		return files;
	}

	@Override
	public LayoutInflater getLayoutInflater() {
		// The inflater is created once from this activity and then cached.
		return mLayoutInflater == null ? (mLayoutInflater = LayoutInflater
				.from(this)) : mLayoutInflater;
	}

	/**
	 * 关闭耗时操作的线程
	 */
	private void stopNetThread() {
		if (netWorker != null) {
			netWorker.reset();
		}
	}

	private String getLogTag() {
		return getClass().getSimpleName();
	}

	/**
	 * 子类判断是否有网络 true -- 有网络 false -- 无网络
	 */
	public boolean hasNetWork() {
		ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo net = conn.getActiveNetworkInfo();
		// False when no network is active or the active one reports that it is unavailable.
		return net != null && net.isAvailable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The floating player view is requested both on each resume and when the window attaches.
		FloatPlayManager.getInstance().addFloatPlayView(XtomFragmentActivity.this);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		FloatPlayManager.getInstance().addFloatPlayView(XtomFragmentActivity.this);
	}
}

/*
 * Abstract base activity that ties each screen into the shared ActivityStack, a lazily created
 * TaskExecutor for HTTP requests, and a DownloadManager. onCreate registers the activity and calls
 * addTokenManager; setContentView(int) then runs getExras, findView and setListener in that order.
 * Requests go through getDataFromServer, whose callback forwards start, finish, success and the
 * failure codes -2, -3 and -4 to abstract or overridable hooks. onDestroy unregisters the
 * activity, resets the executor and cancels downloads, and the floating player view is re-added
 * whenever the activity resumes or attaches to a window.
 */
package xtom.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import org.lanvavo.college.FloatPlayManager;

import xtom.frame.download.DownloadManager;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtils;

@SuppressLint("Override")
public abstract class XtomCompatActivity extends AppCompatActivity {
	protected Activity mContext;
	protected Context mappContext;
	protected boolean isDestroyed = false;
	/**
	 * Read only when netWorker is first created, so setNewst has no effect after the first
	 * request.
	 */
	private boolean isRunNewst = false;
	/* 拿数据的共用变量 */
	protected static final String NO_NETWORK = "无网络连接，请检查网络设置";
	/**
	 * All three messages hold the same no-network text.
	 */
	protected static final String FAILED_GETDATA_HTTP = "无网络连接，请检查网络设置";
	protected static final String FAILED_GETDATA_DATAPARSE = "无网络连接，请检查网络设置";
	private TaskExecutor netWorker;
	public DownloadManager fileWorker;
	protected InputMethodManager mInputMethodManager;
	protected Intent mIntent;
	/**
	 * Set during construction from the runtime class, so each subclass logs under its own simple
	 * name.
	 */
	public String TAG = getLogTag();
	private LayoutInflater mLayoutInflater;

	protected XtomCompatActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.addActivity(this);
		mContext = XtomCompatActivity.this;
		mappContext = this.getApplicationContext();
		mIntent = getIntent();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		fileWorker = new DownloadManager(mContext);
		// Runs after the context and service fields above are set, so subclasses can use them in
		// addTokenManager.
		addTokenManager();
	}

	protected abstract void getExras();

	protected abstract void findView();

	protected abstract void setListener();

	protected abstract void addTokenManager();

	@Override
	public void setContentView(@LayoutRes int layout) {
		super.setContentView(layout);
		// Only this layout-id overload runs the hooks; setContentView(View) does not, so a
		// subclass that uses it must wire up its views itself.
		init();
	}

	@Override
	protected void onDestroy() {
		isDestroyed = true;
		super.onDestroy();
		// Unregistering here is what removes activities that ActivityStack.finishActivitiesOf
		// finished, since that method only calls finish.
		ActivityStack.removeActivity(this);
		stopNetThread();
		fileWorker.cancel();
	}

	@Override
	public void finish() {
		// Set before super.finish so that isDestroyed() reports true from the moment finishing
		// starts, ahead of onDestroy.
		isDestroyed = true;
		super.finish();
	}

	/**
	 * 返回键和菜单键先交给onKeyBack/onKeyMenu处理，未处理时交给系统
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// When onKeyBack or onKeyMenu returns true, the key counts as consumed and true is
		// returned without the default handling.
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
			netWorker = new TaskExecutor(mContext);
			// The flow flag and the callback are set once here; later requests reuse the same
			// executor.
			netWorker.setFlowEnabled(isRunNewst);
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
			// Only -2, -3 and -4 reach the failure hook; any other failure code is dropped.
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
	 * 设置isRunNewst，在首次创建netWorker时传给它
	 * 
	 * @param isRunNewst
	 */
	public void setNewst(boolean isRunNewst) {
		this.isRunNewst = isRunNewst;
	}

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
		// Uses the application context, unlike callBackForGetDataFailed, which shows its toast
		// with the activity.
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

	/**
	 * By default this shows the no-network toast for -2, -3 and -4 and ignores other codes;
	 * subclasses can override either overload.
	 */
	protected void callBackForGetDataFailed(int failedcode, int mId) {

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
		// True only for null or the empty string; a string of whitespace counts as non-empty.
		return str == null || "".equals(str) ? true : false;
	}

	/**
	 * 判断是否NetTasks任务是否全部完成。 null 或者 idle 返回true ; 否则返回false
	 */
	protected boolean isNetTasksFinished() {
		// Also true before the first request, since the executor is created only on demand.
		return netWorker == null || netWorker.isIdle();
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

	@Override
	public LayoutInflater getLayoutInflater() {
		// Caches one inflater, built from this activity's context, on first use.
		return mLayoutInflater == null ? (mLayoutInflater = LayoutInflater
				.from(this)) : mLayoutInflater;
	}

	/**
	 * 关闭耗时操作的线程
	 */
	@SuppressLint("Override")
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
		// False when there is no active network or the active one reports that it is unavailable.
		return net != null && net.isAvailable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called both here and in onAttachedToWindow, so the floating player view is requested on
		// every resume as well as on first attach.
		addFloatPlayView();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		addFloatPlayView();
	}

	/**
	 * 添加小窗口播放器的view
	 */
	protected void addFloatPlayView() {
		FloatPlayManager.getInstance().addFloatPlayView(this);
	}
}

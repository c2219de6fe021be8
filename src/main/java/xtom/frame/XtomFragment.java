/*
 * Builds a fragment's view once through setContentView and keeps it across onCreateView calls,
 * detaching it from any old parent. onCreate sets up the application context, a DownloadManager
 * and the subclass's token handling, then calls getExras, findView and setListener. Network
 * requests go through one lazily made TaskExecutor whose callbacks route to the abstract before,
 * after and success hooks and to the failure hooks. onDestroy resets that executor and cancels
 * downloads.
 */
package xtom.frame;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import xtom.frame.download.DownloadManager;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtils;

/**
 * Fragment的基类: the fragment form of XtomActivity. A subclass calls setContentView in onCreate,
 * which makes its view at once, so fields can be found in onCreate; onCreateView hands the view to
 * the activity.
 */
public abstract class XtomFragment extends Fragment {

	protected static final String NO_NETWORK = "无网络连接，请检查网络设置";

	/**
	 * The runtime subclass's simple name, used as the tag by all the log_ methods here.
	 */
	protected String TAG = getClass().getSimpleName();

	/**
	 * Set in onCreate; hasNetWork and the failure toast read it, so hasNetWork throws
	 * NullPointerException if called before onCreate.
	 */
	protected Context mappContext;

	/**
	 * Null until setContentView runs; onCreateView then returns null, giving a fragment without a
	 * view.
	 */
	protected View rootView;

	/**
	 * Made on the first getDataFromServer call and reused for every later request.
	 */
	private TaskExecutor netWorker;

	/** 文件下载管理 */
	public DownloadManager fileWorker;

	/** Inflates the layout that is this fragment's view, once: a fragment created again (a pager's page) keeps it. */
	public void setContentView(int layoutId) {
		// A second call, with any layout, keeps the first view.
		if (rootView == null) {
			rootView = LayoutInflater.from(getActivity()).inflate(layoutId, null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mappContext = getActivity().getApplicationContext();
		fileWorker = new DownloadManager(getActivity());
		// Runs before super.onCreate and before getExras reads the arguments.
		addTokenManager();
		super.onCreate(savedInstanceState);
		// As in XtomActivity: extras, then the views of the layout set before this call, then listeners.
		getExras();
		// findView and setListener run only if setContentView came before this method, so a
		// subclass must call it before super.onCreate.
		if (rootView != null) {
			findView();
			setListener();
		}
	}

	/** 取传入的参数 */
	protected void getExras() {
	}

	/** 找到布局中的控件 */
	protected void findView() {
	}

	/** 设置控件的监听 */
	protected void setListener() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view that already has a parent can't be added to another, so a kept view is first
		// removed from its old container.
		if (rootView != null && rootView.getParent() instanceof ViewGroup) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (netWorker != null) {
			netWorker.reset();
		}
		// fileWorker is made in onCreate, so this line relies on onCreate having run.
		fileWorker.cancel();
	}

	/** 初始化Token处理机制 */
	protected abstract void addTokenManager();

	/** 准备界面数据(联网取数据) */
	public void getDataFromServer(HttpRequest request) {
		if (netWorker == null) {
			// The callback is set only once, here; all four outcomes are routed to this fragment's
			// hooks.
			netWorker = new TaskExecutor(getActivity());
			netWorker.setCallback(new TaskExecutor.TaskCallback() {
				@Override
				public void onPreExecute(TaskExecutor executor, HttpRequest task) {
					callBeforeDataBack(task);
				}

				@Override
				public void onPostExecute(TaskExecutor executor, HttpRequest task) {
					callAfterDataBack(task);
				}

				@Override
				public void onExecuteSuccess(TaskExecutor executor, HttpRequest task, Object result) {
					callBackForGetDataSuccess(task, result);
				}

				@Override
				public void onExecuteFailed(TaskExecutor executor, HttpRequest task, int cause) {
					callBackForGetDataFailed(cause, task);
				}
			});
		}
		netWorker.execute2(request);
	}

	protected abstract void callBeforeDataBack(HttpRequest request);

	protected abstract void callAfterDataBack(HttpRequest request);

	protected abstract void callBackForGetDataSuccess(HttpRequest request, Object result);

	/** 数据获取失败; 默认交给按请求 id 的那一个 */
	protected void callBackForGetDataFailed(int errorCode, HttpRequest request) {
		// Subclasses can override either form; this one passes the request's id on.
		callBackForGetDataFailed(errorCode, request.getId());
	}

	/** 数据获取失败: -4 no network, -2 and -3 a failed request or answer. */
	protected void callBackForGetDataFailed(int errorCode, int id) {
		// Other error codes get no message by default.
		if (errorCode == -4 || errorCode == -3 || errorCode == -2) {
			ToastUtils.showToast(mappContext, NO_NETWORK);
		}
	}

	protected boolean isNetTasksFinished() {
		// Also true before any request has been made.
		return netWorker == null || netWorker.isIdle();
	}

	public boolean hasNetWork() {
		ConnectivityManager manager = (ConnectivityManager) mappContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which counts as no
		// network.
		return info != null && info.isAvailable();
	}

	protected boolean isNull(String str) {
		return str == null || "".equals(str);
	}

	protected void log_d(String msg) {
		Logger.debug(TAG, msg);
	}

	protected void log_i(String msg) {
		Logger.info(TAG, msg);
	}

	protected void log_w(String msg) {
		Logger.warn(TAG, msg);
	}

	protected void log_e(String msg) {
		Logger.logError(TAG, msg);
	}
}

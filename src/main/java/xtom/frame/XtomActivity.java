/*
 * Abstract base for the app's plain, non-compat activities with the same lifecycle wiring as the
 * compat base. onCreate registers with ActivityStack, caches the context, intent and input
 * service, and builds the download manager. It then runs addTokenManager and the getExras,
 * findView and setListener hooks in that order. Network requests share one lazily created
 * TaskExecutor whose DataCallback relays events into the abstract hooks. It adds no status-bar
 * styling or exit transition, and it routes the floating play view through the overridable
 * addFloatPlayView.
 */
package xtom.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import org.lanvavo.college.FloatPlayManager;

import xtom.frame.download.DownloadManager;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.Logger;
import xtom.frame.util.ToastUtils;

/**
 * Activity的基类
 */
@SuppressLint("Override")
@SuppressWarnings("deprecation")
public abstract class XtomActivity extends Activity{

    /**
     * Becomes true in finish as well as in onDestroy, so isDestroyed can return true while the
     * activity is still finishing.
     */
    protected boolean isDestroyed = false;

    protected Activity mContext;

    protected Context mappContext;

    private TaskExecutor netWorker;//数据相关

    protected static final String NO_NETWORK = "无网络连接，请检查网络设置";
    protected static final String FAILED_GETDATA_HTTP = "无网络连接，请检查网络设置";
    protected static final String FAILED_GETDATA_DATAPARSE = "无网络连接，请检查网络设置";

    protected Intent mIntent;

    protected InputMethodManager mInputMethodManager;

    /**
     * Read only when netWorker is created; call setNewst before the first getDataFromServer for it
     * to apply.
     */
    private boolean isRunNewst = false;
     
    /**
     * 文件下载管理
     */
    public DownloadManager fileWorker;

    /**
     * log TAG
     */
    public String TAG = getLogTag();

    private LayoutInflater mLayoutInflater;

    protected XtomActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.addActivity(this);
        mContext = this;
        mappContext = this.getApplicationContext();
        mIntent = getIntent();
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        fileWorker = new DownloadManager(this);
        
        // Token setup precedes init, so the subclass hooks called there can rely on it.
        addTokenManager();

        init();
    }
    
    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
        ActivityStack.removeActivity(this);
        // netWorker may still be null here if no request was sent; stopNetThread checks for that.
        stopNetThread();
        fileWorker.cancel();
    }
    
    @Override
    public void finish() {
    	isDestroyed = true;
    	// Unlike the compat base, no custom transition is set here, so the default exit animation
    	// plays.
    	super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A hook that returns false hands the key back to Activity.onKeyDown; returning true
        // swallows it.
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            if (!onKeyBack()) {
                return super.onKeyDown(keyCode, event);
            }
            break;
        case KeyEvent.KEYCODE_MENU:
            if (!onKeyMenu()) {
                return super.onKeyDown(keyCode, event);
            }
            break;
        default:
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }
    
    private void init() {
        getExras();
        findView();
        setListener();
    }
    
    /**
     * 准备界面数据(联网取数据)
     * @param request 网络请求信息数据类
     */
    public void getDataFromServer(HttpRequest request) {
        
        // The first call builds the executor with the current isRunNewst and a DataCallback; later
        // calls reuse it unchanged.
        if (netWorker == null) {
            netWorker = new TaskExecutor(mContext);
            netWorker.setFlowEnabled(isRunNewst);
            netWorker.setCallback(new DataCallback());
        }
        
        netWorker.execute2(request);
    }
    
    public void setNewst(boolean isRunNewst) {
        this.isRunNewst = isRunNewst;
    }
    
    /**
     * 数据获取前的加载回调
     */
    protected abstract void callBeforeDataBack(HttpRequest request);
    
    /**
     * 数据获取后的回调
     */
    protected abstract void callAfterDataBack(HttpRequest request);

    /**
     * 数据获取成功，回调
     * @param request
     * @param resultObject
     */
    protected abstract void callBackForGetDataSuccess(HttpRequest request, Object resultObject);
    
    /**
     * 没有网络
     */
    protected void noNetWork(HttpRequest request) {
        
       //invoked when no network
       
       noNetWork(request.getId());
    }
    
    /**
     * 没有网络
     */
    protected void noNetWork(int id) {
        
       //invoked when no network
       
        noNetWork();
    }
    
    /**
     * 没有网络
     */
    protected void noNetWork() {
        // Reached through noNetWork(HttpRequest) and then noNetWork(int); overriding either
        // overload stops the toast for that path.
        ToastUtils.showToast(mappContext, NO_NETWORK);
    }
    
    /**
     * 获取intent传值数据
     */
    protected abstract void getExras();
    
    /**
     * 实例化控件
     */
    protected abstract void findView();
    
    /**
     * 控件的事件监听
     */
    protected abstract void setListener();
    
    /**
     * 数据获取失败，回调
     */
    protected void callBackForGetDataFailed(int errorCode, HttpRequest request) {
        callBackForGetDataFailed(errorCode, request.getId());
    }
    
    /**
     * 数据获取失败，回调
     * @param errorCode
     * @param id
     */
    protected void callBackForGetDataFailed(int errorCode, int id) {
        
        //invoked after getting data from server failed
        
        switch (errorCode) {
            // Any code outside -4, -3 and -2 shows no toast; for example, 0 passes through the
            // switch with no effect.
            case -4:
                ToastUtils.showToast(mContext, NO_NETWORK);
                break;
            case -3:
                ToastUtils.showToast(mContext, FAILED_GETDATA_HTTP);
                break;
            case -2:
                ToastUtils.showToast(mContext, FAILED_GETDATA_DATAPARSE);
                break;
        }
    }
    
    /**
     * 重新加载界面数据
     */
    public void fresh() {
        
    }
    
    /**
     * KeyDown监听
     */
    protected abstract boolean onKeyBack();
    
    /**
     * KeyDown监听
     */
    protected abstract boolean onKeyMenu();
    
    /**
     * 初始化Token处理机制
     */
    protected abstract void addTokenManager();
    
    protected void log_v(String msg) {
        Logger.verbose(TAG, msg);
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
    
    protected void println(Object msg) {
        Logger.print(msg);
    }
    
    protected boolean isNull(String str) {
        return str == null || "".equals(str);
    }
    
    protected boolean isNetTasksFinished() {
        // A null executor means nothing was ever sent, which counts as finished.
        return netWorker == null || netWorker.isIdle();
    }
    
    /**
     * 判断这个Activity是否destroyed，比如当Activity finish时，会用到
     */
    @Override
    public boolean isDestroyed() {
    	return isDestroyed;
    }
    
    @Override
    public LayoutInflater getLayoutInflater() {
    	// Lazily creates and caches the inflater; every later call returns the cached one.
    	return mLayoutInflater == null ? mLayoutInflater = LayoutInflater.from(this) : mLayoutInflater;
    }
    
    /**
     * 停止网络请求(在onDestroy()中调用)
     */
    @SuppressLint("Override")
    private void stopNetThread() {
        if (netWorker != null) {
            netWorker.reset();
        }
    }

    /**
     * 网络数据返回处理
     */
    private class DataCallback implements TaskExecutor.TaskCallback {
        
        @Override
        public void onPreExecute(TaskExecutor task, HttpRequest request) {
            callBeforeDataBack(request);
        }
        
        @Override
        public void onPostExecute(TaskExecutor task, HttpRequest request) {
            callAfterDataBack(request);
        }
        
        @Override
        public void onExecuteSuccess(TaskExecutor task, HttpRequest request, Object result) {
            callBackForGetDataSuccess(request, result);
        }
        
        @Override
        public void onExecuteFailed(TaskExecutor task, HttpRequest request,
        		                    int errorCode) {
            // Failure codes other than -4, -3 and -2 stop here and never reach
            // callBackForGetDataFailed.
            switch (errorCode) {
                case -4:
                    callBackForGetDataFailed(errorCode, request);
                    break;
                case -3:
                case -2:
                    callBackForGetDataFailed(errorCode, request);
                    break;
            }
        }
    }
    
    /**
     * 获取log tag
     */
    private String getLogTag() {
        // Runs as the TAG field initializer, so TAG carries the concrete subclass name rather than
        // XtomActivity.
        return this.getClass().getSimpleName();
    }
    
    /**
     * 判断网络是否可用
     * @return
     */
    public boolean hasNetWork() {
        ConnectivityManager mgrConn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgrConn.getActiveNetworkInfo();
        // No active network, or one that is not available, gives false.
        return (info == null || !info.isAvailable()) ? false : true;
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Goes through addFloatPlayView so subclasses can override or suppress it; it runs on
        // every resume and again on window attach.
        addFloatPlayView();
    }

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
        addFloatPlayView();
	}

	protected void addFloatPlayView() {
		FloatPlayManager.getInstance().addFloatPlayView(this);
	}

}

/*
 * Abstract base for the app's compat activities that fixes the setup order and routes network
 * results into subclass hooks. onCreate registers the activity with ActivityStack, caches the
 * context, intent and input service, and creates the download manager. It then calls
 * addTokenManager, followed by getExras, findView and setListener. Requests go through one lazily
 * built TaskExecutor whose DataCallback forwards before, after, success and failure events to
 * abstract or overridable methods. onDestroy unregisters the activity and stops the executor and
 * downloads, while setContentView also applies a light status bar with dark icons.
 */
package xtom.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.lanvavo.college.FloatPlayManager;

import xtom.frame.download.DownloadManager;
import xtom.frame.http.HttpRequest;
import xtom.frame.http.TaskExecutor;
import xtom.frame.util.Logger;
import xtom.frame.util.RomUtils;
import xtom.frame.util.ToastUtils;

/**
 * Activity的基类
 */
@SuppressWarnings("deprecation")
public abstract class BaseCompatActivity extends AppCompatActivity {

    /**
     * Set in both finish and onDestroy, so isDestroyed reports true from the moment finish is
     * called, before the system destroys the activity.
     */
    protected boolean isDestroyed = false;

    protected Activity mContext;

    protected Context mappContext;

    /**
     * Created on the first getDataFromServer call and reused for every later request; it stays
     * null if no request is ever made.
     */
    private TaskExecutor netWorker;//数据相关

    /**
     * Toast texts used by callBackForGetDataFailed for codes -4, -3 and -2; the no-argument
     * noNetWork also shows NO_NETWORK.
     */
    protected static final String NO_NETWORK = "无网络连接，请检查网络设置";
    protected static final String FAILED_GETDATA_HTTP = "无网络连接，请检查网络设置";
    protected static final String FAILED_GETDATA_DATAPARSE = "无网络连接，请检查网络设置";

    protected Intent mIntent;

    protected InputMethodManager mInputMethodManager;

    /**
     * Copied into the executor only when it is first built, so changing it through setNewst after
     * the first request has no effect.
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

    /**
     * Filled by getLayoutInflater on first use and reused afterwards.
     */
    private LayoutInflater mLayoutInflater;

    protected BaseCompatActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any subclass hook runs; onDestroy removes it again.
        ActivityStack.addActivity(this);
        mContext = this;
        mappContext = this.getApplicationContext();
        mIntent = getIntent();
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        fileWorker = new DownloadManager(this);

        // Runs before init, so token handling is in place before getExras, findView and
        // setListener execute.
        addTokenManager();

        init();
    }

    @Override
    protected void onDestroy() {
        // Flagged before super.onDestroy so isDestroyed already answers true while teardown runs.
        isDestroyed = true;
        super.onDestroy();
        ActivityStack.removeActivity(this);
        // Resets the executor only if a request was ever made; fileWorker was built in onCreate.
        stopNetThread();
        fileWorker.cancel();
    }

    @Override
    public void finish() {
        isDestroyed = true;
        super.finish();
        // The transition is set right after super.finish so it replaces the default exit animation
        // for this finish.
        leftInRightOut();
    }

    /**
     * 设置进入退出动画效果
     */
    public void leftInRightOut() {
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu go to subclass hooks: a hook returning true consumes the key and this
        // method returns true, while false falls back to the default handling, such as normal back
        // navigation.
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
        // Order matters to subclasses: extras are read first, then views are bound, then listeners
        // are attached to those views.
        getExras();
        findView();
        setListener();
    }

    /**
     * 准备界面数据(联网取数据)
     * @param request 网络请求信息数据类
     */
    public void getDataFromServer(HttpRequest request) {

        // Built once; the flow flag and DataCallback are fixed at this point, so all requests
        // share one callback and one isRunNewst value.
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
     * @param data
     */
    protected abstract void callBackForGetDataSuccess(HttpRequest request, Object data);

    /**
     * 没有网络
     * @param request
     */
    protected void noNetWork(HttpRequest request) {

        // invoked when no network

        noNetWork(request.getId());
    }

    /**
     * 没有网络
     * @param requestId
     */
    protected void noNetWork(int requestId) {

        // invoked when no network

        noNetWork();
    }

    /**
     * 没有网络
     */
    protected void noNetWork() {
        // End of the noNetWork chain: the HttpRequest overload passes the id to the int overload,
        // which calls this one, so overriding any level intercepts the levels below it. It uses
        // the application context, unlike the failure toasts, which use the activity.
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
     * @param requestId
     */
    protected void callBackForGetDataFailed(int errorCode, int requestId) {

        // invoked after getting data from server failed

        switch (errorCode) {
            // Codes other than -4, -3 and -2 show nothing; for example, an error code of -1 falls
            // through the switch silently.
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
        // True when no request has been made yet, since the executor is created lazily.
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
        // Builds the inflater on the first call and returns the same instance afterwards.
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
            // Only -4, -3 and -2 are forwarded to callBackForGetDataFailed; any other code is
            // dropped here without reaching the subclass.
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
        // Evaluated during construction through the TAG initializer and uses the runtime class, so
        // a subclass named LoginActivity logs under LoginActivity.
        return this.getClass().getSimpleName();
    }

    /**
     * 判断网络是否可用
     * @return
     */
    public boolean hasNetWork() {
        ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // A null active network, for example with all radios off, counts as unavailable.
        return info != null && info.isAvailable();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Applied after every setContentView call, so each layout change reapplies the status-bar
        // style.
        setStatusBar();
    }

    /**
     * 自定义实现设置StatusBar的风格 浅色状态栏 深色文字：黑色
     */
    protected void setStatusBar() {
        // Below API level 23 nothing is changed and the system default status bar stays.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Starts from the layout-stable flag and lets setStatusBarDarkFont add the font bit on
            // top of it.
            int flag1 = setStatusBarDarkFont(flag, true);
            getWindow().getDecorView().setSystemUiVisibility(flag1);
        }

    }

    /**
     * 设置状态栏深色浅色切换
     */
    public int setStatusBarDarkFont(int flag, boolean dardfont) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dardfont) {
                //获取miui版本号
                String miuiVersion = RomUtils.getMiuiVersion();
                if (!miuiVersion.isEmpty()){
                    // Drops the first character and parses the rest, so a value such as V9 yields
                    // 9 and passes the check below; a non-numeric remainder throws
                    // NumberFormatException.
                    int num = Integer.valueOf(miuiVersion.substring(1));
                    if (num >= 6) {
                        //MIUI6
                        MIUISetStatusBarLightMode(dardfont);
                    }
                }
                // The dark-font bit is added whether or not the reflective call ran, and that
                // call's boolean result is ignored.
                flag |= 0x2000;
            } else {
                flag |= 0x100;
            }
        } else {
            // Below API level 23, or when light font is requested, the other bit is ORed in
            // instead.
            flag |= 0x100;
        }
        return flag;
    }

    /**
     * 针对MIUI系统状态栏风格的适配
     * MIUI6之前系统只有深色风格
     * @param dark 是否把状态栏文字及图标颜色设置为深色
     * @return 是否操作成功
     */
    private boolean MIUISetStatusBarLightMode(boolean dark) {
        boolean result = false;
        Window window = getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            int darkModeFlag;
            try {
                // The class and field are looked up by name at runtime; on systems without them
                // the lookup throws, the catch prints it, and the method returns false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object argument passed to getInt is not used.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (dark) {
                    // The second argument is the mask: passing the flag as both value and mask
                    // sets that bit, while value 0 with the same mask clears it.
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

	@Override
	protected void onResume() {
		super.onResume();
        // Both onResume and onAttachedToWindow add the float play view, so it is requested on
        // every return to the foreground as well as on the first attach.
        FloatPlayManager.getInstance().addFloatPlayView(this);
    }

	@Override
	public void onAttachedToWindow() {
        super.onAttachedToWindow();
		FloatPlayManager.getInstance().addFloatPlayView(this);
	}
}

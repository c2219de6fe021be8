/*
 * Base activity that sends every server request through a token-expiry gate, then routes each
 * reply by its status before handing it to subclasses. getDataFromServer checks requests that
 * carry a "token" param against the shared TokenManager. Expired requests are parked in
 * failedTasks and a single refresh is started. Afterwards onGetToken, or the id 5 and id 166
 * branches of callBackForGetDataSuccess, replay them with the new token. Replies arrive as
 * BaseResult: new-format replies go to callBackForServerData, and old-format ones go to
 * callBackForServerFailed or callBackForServerSucess. It also reports resume and pause to the
 * analytics agent, keeps the app's foreground flag in the application object, and supplies shared
 * dialogs, image loading, transition animations and status-bar styling.
 */
package org.lanvavo.college;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.activity.StartActivity;
import org.lanvavo.college.dialog.DxProgressDialog;
import org.lanvavo.college.dialog.DxTextDialog;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.Token;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.TokenListener;
import xtom.frame.TokenManager;
import xtom.frame.XtomFragmentActivity;
import xtom.frame.exception.RequestException;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 所有Activity的基类
 */
public abstract class BaseFragmentActivity extends XtomFragmentActivity implements TokenListener {
	
	private static final String TAG = "BaseFragmentActivity";
	private DxProgressDialog progressDialog;
	private DxTextDialog textDialog;
	private TokenManager mtokenmanager;
	/**
	 * Requests that failed or were held back because the token had expired. The list is created
	 * lazily in token_expired, and both onGetToken and the id 5 branch empty it after replaying
	 * its contents.
	 */
	private ArrayList<HttpRequest> failedTasks ;//token过期时请求失败的HttpRequest
	/**
	 * Set through setoutanimation. The value 1 makes startActivityForResult use no transition; any
	 * other value, including the default 0, uses right-in/left-out.
	 */
	private int animation_type = 0;
	
	public User getCurrentUser(){
		return getApplicationContext().getCurrentUser();
	}
	@Override
	public DingdingApplication getApplicationContext() {
		return (DingdingApplication) super.getApplicationContext();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "onCreate: "+this.getClass().getSimpleName());
		
	}
	
	@Override
	protected void addTokenManager() {
		// Registers this activity as a TokenListener so that onGetToken can run when a refreshed
		// token arrives; onDestroy removes the registration again.
		mtokenmanager = TokenManager.getInstance();
		mtokenmanager.addListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is flipped only when it was false, so setisonforground(true) runs once per
		// return from the background and not on every resume.
		if (!getisonforground()) {
			setisonforground(true);//应用从后台重新回到前台时执行
		}
		
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The flag is cleared only when BaseUtil reports the whole app has left the foreground, so
		// moving to another activity of this app does not clear it.
		if (!BaseUtil.isAppOnForeground(this)) {
			setisonforground(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog before the window goes away, so it does not outlive the
		// activity.
		cancelProgressDialog();
		ToastUtils.cancelToast();
		// mtokenmanager is still null if addTokenManager was never called, so the singleton is
		// fetched here before unregistering.
		if (mtokenmanager==null) {
			mtokenmanager = TokenManager.getInstance();
		}
		mtokenmanager.removeListener(this);
		super.onDestroy();

	}
	
	@Override
	public void getDataFromServer(HttpRequest request) {
		HashMap<String, String> params = request.getParams();
		// The gate applies when the "token" key is present at all, whatever its value; requests
		// without the key, such as the token login built in getMyToken, always go straight
		// through.
		if (params.containsKey("token")) {//如果请求需要传token
			//请求前   先检查本地记录的token过期时间
			if (mtokenmanager==null) {
				mtokenmanager = TokenManager.getInstance();
			}
			// checkTokenExpiry refreshes the expired flag from the stored expiry time, so
			// isTokenExpired on the next line reflects it.
			mtokenmanager.checkTokenExpiry();
			boolean wait_token = mtokenmanager.isTokenExpired();
			log_d("getDataFromServer   wait_token="+wait_token);
			if (wait_token) {//当前token已过期
				// The request is not sent; token_expired queues it and starts a refresh, and it is
				// sent later with the new token.
				token_expired(request);
				return;
			}
			
		}
		super.getDataFromServer(request);
	}
	
	/**
     * 获取用户token
     * @return    如果有用户登录 返回 user的token   否则 返回null
     */
    public String getToken(){
    	// Returns null when no user is logged in, which token_expired treats as "no newer token
    	// available".
    	String token = null;
    	User user = getApplicationContext().getCurrentUser();
    	if (user==null) {
    		
		}else {
			token = user.getToken();
		}
		return token;
    }
    
    /**
     * 获取ws_main的url 并将接口method等参数加到url后面
     */
    public String addSysWebService(String methods){
    	String url = "";
    	// The init endpoint always uses the built-in host, because its reply is what supplies
    	// SysInitInfo and the other base URLs.
    	if (methods.equals("system.php?action=get_init")) {//如果是获取域名
    		url = "http://app.example/web/webservice/" + methods;
		}else{
			SysInitInfo sysInitInfo = getApplicationContext().getSysInitInfo();
			// Paths starting with "webservice.php?" are prefixed with sys_web_root, and all other
			// paths with sys_web_service. Either falls back to the built-in base when SysInitInfo
			// or the field is null. Example: with sys_web_root "R/",
			// "webservice.php?m=Webservice&c=Public&a=get_token" becomes
			// "R/webservice.php?m=Webservice&c=Public&a=get_token".
			if (methods.startsWith("webservice.php?")) {//如果是域名接口
				if (sysInitInfo==null) {
					url = "http://app.example/" + methods;//默认
				}else{
					String sys_web_root = sysInitInfo.getSys_web_root();
					if (sys_web_root==null) {
						url = "http://app.example/" + methods;//默认
					}else {
						url = sys_web_root + methods;
					}
				}
			}else {//默认接口
				if (sysInitInfo==null) {
					url = "http://app.example/web/webservice/" + methods;//默认
				}else{
					String sys_web_service = sysInitInfo.getSys_web_service();
					if (sys_web_service==null) {
						url = "http://app.example/web/webservice/" + methods;//默认
					}else {
						url = sys_web_service + methods;
					}
				}
			}
			
		}
        return url;
    }
    
    /**
	 * 获取版本号
	 * @return	String
	 */
	protected String getVersionString() {
		return "7.2.0";
	}
	
	//获得token
	private void getMyToken(String username, String pwdMd5,String login_type){
        // Posts the credentials plus device, model, login type, version and channel. The params
        // carry no "token" key, so getDataFromServer sends the request even while the token is
        // expired.
        String url = addSysWebService("webservice.php?m=Webservice&c=Public&a=get_token");
        HashMap<String,String > post_param = new HashMap<String, String>();
        post_param.put("username", username);
        post_param.put("password", pwdMd5);

        post_param.put("device_type", "2");
        post_param.put("device_sn", DeviceUtils.getDeviceSn(mContext));
        post_param.put("mobile_type", Build.MODEL);
        post_param.put("login_type",login_type);
        post_param.put("v", getVersionString());
        
        //友盟统计添加渠道
        String channel = BaseUtil.getMetaValue(mContext, "UMENG_CHANNEL");
        
		post_param.put("channel_name", channel);
		
        // The id 166 is what callBackForGetDataSuccess and callBackForGetDataFailed match to
        // recognise the token reply, which is parsed into an MResult holding one Token.
        getDataFromServer(new HttpRequest(166, url,post_param){
            @Override
            public Object parse(JSONObject json) throws RequestException {
                return new MResult<Token>(json){
                    @Override
                    public Token parse(JSONObject json) throws RequestException {
                        return new Token(json);
                    }
                };
            }
        });
    }
	
	/**
     * 新接口取到服务器返回的数据后回调
     * @param request	请求
     * @param result	服务器返回的JSON字符串
     */
	public void callBackForServerData(HttpRequest request,String result){
	}
	
	
	/**
     * 取到服务器返回的业务数据后回调
     * 新接口交给 callBackForServerData 处理,老接口按状态码分发
     * @param request	请求
     * @param result	BaseResult 及子类的子类
     */
	@Override
	protected void callBackForGetDataSuccess(HttpRequest request,Object result) {
		// isDestroyed is checked first, so a reply that arrives after teardown does not reach
		// subclass callbacks or dialogs.
		if (isDestroyed) {//页面已销毁时不再处理返回结果
			return;
		}
		
		// Every request's parser must return a BaseResult or a subclass of it; any other type
		// fails this cast.
		BaseResult baseResult = (BaseResult) result;
		
		// New-format replies have no status field. They skip the status dispatch and the
		// token-expiry handling below, and only the raw JSON string is passed on.
		if (baseResult.isNewApi()) {//新接口   数据格式： {infor:{xxx=xxx,xxx=xxx},current_time:xxx}
			callBackForServerData(request,baseResult.getJsonString());
			return;
		}
		//老接口   数据格式： {status:1,msg:"成功！",error_code:0,infor:{xxx=xxx,xxx=xxx},current_time:xxx}或  {status:0,msg:"错误",error_code:0}
		switch (baseResult.getStatus()) {
		case 0:
			// A status of 0 with error_code 200 is handled as an expired token: the request is
			// queued and a refresh starts, and the subclass failure callback is not called.
			if(baseResult.getError_code()==200){
				//视为token过期
				token_expired(request);
				return;
			}
			callBackForServerFailed(request, baseResult);
			break;
		case 1:
			// Id 5 is the user fetched by token. The user is saved first so that getToken returns
			// the new token before the queue is replayed. When queued requests exist, the subclass
			// does not receive this result.
			if(request.getId()==5){
				//通过token获得个人信息
				saveUser(((MResult<User>) baseResult).getObjects().get(0));
				if (failedTasks!=null&&failedTasks.size()>0) {
					// The queue is copied and cleared before replaying, because getDataFromServer
					// can call token_expired again and add to failedTasks while the loop runs.
					ArrayList<HttpRequest> tasks = new ArrayList<HttpRequest>(failedTasks);
					failedTasks.clear();
					for(HttpRequest request_tmp:tasks){
						HashMap<String , String> params = request_tmp.getParams();
						// Only requests that already carried a non-null token get the new one;
						// requests where the key maps to null keep that value.
						if (params.get("token")!=null) {
							params.put("token", getToken());
						}
						getDataFromServer(request_tmp);
					}
				}else{
					callBackForServerSucess(request, baseResult);
				}
			}else if(request.getId()==166){//获取token成功
				// The token reply is consumed here and never reaches subclasses. It stores the
				// token on the current user, clears both TokenManager flags, and notifies the
				// manager's listeners, whose onGetToken replays their queued requests.
				MResult<Token> mresult = (MResult<Token>) baseResult;
				
				
				Token token = mresult.getObjects().get(0);
				saveUserToken(token.getToken());
				
				//修改等待token的flag
				if (mtokenmanager==null) {
					mtokenmanager = TokenManager.getInstance();
				}
				mtokenmanager.setTokenExpired(false);
				mtokenmanager.setRequesting(false);
				log_d("mtokenmanager.setwaittokenflag(false)");
				mtokenmanager.notifyTokenListeners(this);
			}else{
				callBackForServerSucess(request, baseResult);
			}
			break;
		}
    }
	
	
	/**
	 * token过期
	 * @param request
	 */
	private void token_expired(HttpRequest request){
		// The request is always queued first, so both branches below end with it waiting for
		// replay.
		if (failedTasks==null) {
			failedTasks = new ArrayList<HttpRequest>();
		}
		failedTasks.add(request);
		
		//修改等待token的flag
		String tmptoken = request.getParams().get("token");
		String token2 = getToken();
		// If the logged-in user's token differs from the one this request carried, a refresh has
		// already finished, so the queue is replayed immediately instead of starting a new
		// refresh.
		if (token2!=null&&!token2.equals(tmptoken)) {
			onGetToken();//token已更新过
		}else {
			if (mtokenmanager==null) {
				mtokenmanager = TokenManager.getInstance();
			}
			mtokenmanager.setTokenExpired(true);
			log_d("mtokenmanager.setwaittokenflag(true)");
			// The isRequesting flag is shared through the TokenManager singleton, so several
			// expirations, even from different activities, start only one refresh.
			if (!mtokenmanager.isRequesting()) {  //没有标记正在请求
				mtokenmanager.setRequesting(true);//标记正在请求
				getApplicationContext().getMyToken("","");
			}
		}
		
		
	}
	
	/**
     * 取到服务器数据时,但状态为0时候回调
     * @param request		请求
     * @param result		BaseResult 及子类的子类
     */
    public abstract void callBackForServerFailed(HttpRequest request, BaseResult result);

    /**
     * 取到服务器数据时,但状态为1时候回调
     * @param request		请求
     * @param result		BaseResult 及子类的子类
     */
    public abstract void callBackForServerSucess(HttpRequest request, BaseResult result);

    @Override
    protected void callBackForGetDataFailed(int error, int id) {
    	cancelProgressDialog();
    	super.callBackForGetDataFailed(error, id);
    	// When the token request (id 166) fails, both flags are reset so a later expiry can start
    	// a new refresh; requests already in failedTasks stay queued.
    	switch (id) {
        case 166:
        	if (mtokenmanager==null) {
				mtokenmanager = TokenManager.getInstance();
			}
        	mtokenmanager.setTokenExpired(false);
        	mtokenmanager.setRequesting(false);
        	break;
        }
    }
    
    
	private void saveUser(User user) {
		// A null user is ignored, so the stored user is never cleared through this method.
		if (user!=null) {
			getApplicationContext().setUser(user);
		}
	}

	protected void saveUserToken(String token) {
		// Does nothing when nobody is logged in; otherwise the updated user is written back
		// through setUser.
		User user = getCurrentUser();
		if (user!=null) {
			user.setToken(token);
			getApplicationContext().setUser(user);
		}
	}
	
	
	/**
	 * 获取系统设置信息
	 * @return	SysInitInfo
	 */
	public SysInitInfo getSysInitInfo() {
		return getApplicationContext().getSysInitInfo();
	}
	
	 /**
     * 圆形显示
     * @param url			网络图片地址
     * @param imageView		ImageView
     */
    public void loadImageOval(String url, ImageView imageView) {
        // Images are cached on disk only, not in memory, and OvalBitmapDisplayer draws them as an
        // oval; no placeholder is set for loading or failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .displayer(new OvalBitmapDisplayer())
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, null);
    }
    
    /**
     * 圆形显示
     * @param url			网络图片地址
     * @param resId			显示默认图片资源ID
     * @param imageView		ImageView
     */
    public void loadImageOval(String url,int resId ,ImageView imageView) {
        // The resId image is shown while loading, when the url is null or empty, and when loading
        // fails.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(resId)
            .showImageForEmptyUri(resId)
            .showImageOnFail(resId)
            .displayer(new OvalBitmapDisplayer())//圆形
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .build();
        ImageLoader.getInstance().displayImage(url, imageView, options, null);
    }
    
    /**
     * 是否处于前台
     * @return
     */
    public boolean getisonforground(){
    	return getApplicationContext().getisonforground();
    }
    
    public void setisonforground(boolean flg){
    	getApplicationContext().setisonforground(flg,true);
    }
    
    protected void resumeforground(){
    	
    }
    
    /**
     * 展示默认进度条
     * @param msg 展示的文字
     */
    public void showProgressDialog(String msg){
        // One progress dialog per activity is created lazily and reused. This overload and the int
        // one without a flag make it non-cancelable.
        if(progressDialog == null){
            progressDialog = new DxProgressDialog(this);
        }
        progressDialog.setText(msg);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * 展示默认进度条
     * @param msg 展示的文字
     * @param isAllowCancal 是否允许手动取消进度条
     */
    public void showProgressDialog(String msg,boolean isAllowCancal){
        if(progressDialog == null){
            progressDialog = new DxProgressDialog(this);
        }
        progressDialog.setText(msg);
        progressDialog.setCancelable(isAllowCancal);
        progressDialog.show();
    }
    
    /**
     * 展示默认进度条
     * @param res	展示文字 resId
     */
    public void showProgressDialog(int res){
        if(progressDialog == null){
            progressDialog = new DxProgressDialog(this);
        }
        progressDialog.setText(res);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    
    /**
     * 展示默认进度条
     * @param res	展示文字 resId
     * @param isAllowCancal 是否允许手动取消进度条
     */
    public void showProgressDialog(int res,boolean isAllowCancal){
        if(progressDialog == null){
            progressDialog = new DxProgressDialog(this);
        }
        progressDialog.setText(res);
        progressDialog.setCancelable(isAllowCancal);
        progressDialog.show();
    }
    
    /**
     * 取消默认进度条
     */
    public void cancelProgressDialog(){
        if(progressDialog != null){
            // Does nothing if no progress dialog was ever shown; onDestroy and
            // callBackForGetDataFailed rely on that.
            progressDialog.setCancelable(false);
            progressDialog.cancel();
        }
    }
    
    /**
     * 展示默认文字框
     * @param title	展示框标题
     * @param text	展示框内容
     */
    public void showTextDialog(String title,String text){
        // The text dialog is also created once and reused, so each call only replaces its text.
        if(textDialog == null){
            textDialog = new DxTextDialog(this);
        }
        textDialog.setText(title,text);
        textDialog.show();
    }
    
    /**
     * 展示默认文字框
     * @param text	展示框内容resId
     */
    public void showTextDialog(int text){
        if(textDialog == null){
            textDialog = new DxTextDialog(this);
        }
        textDialog.setText(text);
        textDialog.show();
    }
    
    /**
     * 取消默认文字框
     */
    public void cancelTextDialog(){
        if(textDialog != null){
            textDialog.cancel();
        }
    }

	/**
	 * Called through TokenManager when a new token is available, and directly from token_expired.
	 * Replays go through super.getDataFromServer, skipping this class's expiry gate so they are
	 * not parked again. The list is cleared only after the whole loop.
	 */
	@Override
	public void onGetToken() {
		//token过期时请求失败的HttpRequest   重新更新token参数后再重新执行一次
		if (failedTasks!=null&&failedTasks.size()>0) {
			for(HttpRequest request:failedTasks){
				HashMap<String , String> params = request.getParams();
				if (params.get("token")!=null) {
					params.put("token", getToken());
				}
				super.getDataFromServer(request);
			}
			failedTasks.clear();
		}
		
	}
	
	/**
	 * 设置圆角图片
	 */
	public void  loadImageround (String url, int resId, ImageView imageView) {
	        // Same placeholders as the resId overload of loadImageOval, but with a 6-pixel corner
	        // radius instead of an oval.
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	                .showImageOnLoading(resId)
	                .showImageForEmptyUri(resId)
	                .showImageOnFail(resId)
	                .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))//圆角
	                .cacheInMemory(false)
	                .cacheOnDisk(true)
	                .build();
	        ImageLoader.getInstance().displayImage(url, imageView, options, null);
	    }
	
	
	   /**
     * 检查登录状态，判断是否自动登录，若未自动登录，则跳转至启动页
     * @return    boolean 是否需要跳转至启动页
     */
    protected boolean checkLoginStatus() {
		// "islogin" is true when a redirect is needed, which happens when isNull(am) holds or the
		// pref equals "off". In that case the activity finishes, StartActivity opens in a cleared
		// new task, and true is returned.
		String am = Prefs.getString(mContext, "automaticlogin");
		boolean islogin = false;
		if(!isNull(am)&&!"off".equals(am)){
			
			islogin = false;//自动登录
		}else{
			islogin = true;//不自动登录
		}
    	if (islogin) {
			//进入启动页
			super.finish();
			Intent intent = new Intent(this, StartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(R.anim.left_in, R.anim.right_out); // 退出动画
		}
    	return islogin;
	}
    /**
     * 关闭页面时隐藏软键盘并设置退出动画
     */
    @Override
    public void finish(){
        super.finish();
        // Hiding the keyboard is best effort: any exception, such as a missing decor view, is
        // swallowed so closing the page never fails.
        try {
        	View view = getWindow().peekDecorView();
        	mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);  
		} catch (Exception e) {
		}
        leftInRightOut();
    }
    
    public void leftInRightOut() {
    	overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
    
    public void rightInLeftOut() {
    	overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}
    
    /**
     * 设置启动页面时的动画
     * @param type 1 无动画  其他 右进左出
     */
    public void setoutanimation(int type){
    	animation_type = type;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
    	// The transition is chosen by animation_type and applied right after the launch, so it
    	// affects the activity being opened.
    	super.startActivityForResult(intent, requestCode);
    	
    	if (animation_type==1) {
    		overridePendingTransition(R.anim.none, R.anim.none);
		}else{
			rightInLeftOut();
    	}
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Status-bar styling is reapplied every time a layout resource is set.
        setStatusBar();
    }

    protected void setStatusBar(){
         // On API 23 and above the status bar turns white with dark icons; on older versions
         // nothing changes.
         if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().setStatusBarColor(Color.WHITE);
             int flag = setStatusBarDarkFont(View.SYSTEM_UI_FLAG_LAYOUT_STABLE,true);
             getWindow().getDecorView().setSystemUiVisibility(flag);

         }
    }

    /**
     * 设置状态栏字体黑色显示, MIUI6以上额外设置MIUI的深色模式
     * @param  oldFlags : 这里采用追加的方式进行添加
     * @return 返回设置好的flags
     */
    public int setStatusBarDarkFont(int oldFlags, boolean isDarkFont) {
        // When API is 23+ and isDarkFont is true, LIGHT_STATUS_BAR is added to oldFlags. A
        // non-empty OSUtils.MIUIVersion also has its first character dropped and the rest parsed
        // as an integer; versions of 6 or more call MIUISetStatusBarLightMode. In every other case
        // only LAYOUT_STABLE is added.
        int flags = oldFlags;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDarkFont) {

            String MIUIVersion = OSUtils.MIUIVersion();
            if(!MIUIVersion.isEmpty()){
                int version = Integer.valueOf(MIUIVersion.substring(1));
                if(version >= 6){
                    MIUISetStatusBarLightMode(isDarkFont);
                }
            }
            flags = oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags = oldFlags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        return flags;
    }

    /**
     * Reflectively looks up a window extra-flag constant and the window's setExtraFlags method.
     * Dark font sets that bit, and otherwise it passes 0 with the same mask to clear it. Returns
     * false if any reflective step throws.
     */
    private boolean MIUISetStatusBarLightMode(boolean isDarkFont) {
        boolean result = false;
        Window window = getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                //开启MIUI6的状态字体颜色修改
                if (isDarkFont) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                }else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                result = true;

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Reflectively reads a private flag bit and a flags field on the window's LayoutParams, sets
     * or clears the bit, and reapplies the attributes. Returns false if either field is absent or
     * access fails.
     */
    private boolean FlymeSetStatusBarLightMode(boolean isDarkFont) {
        boolean result = false;
        Window window = getWindow();
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isDarkFont) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
}

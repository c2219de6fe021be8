/*
 * Shared base for the app's screens, layered on XtomActivity. Every request passes through
 * getDataFromServer, which holds back a request carrying a token param while the TokenManager
 * reports expiry. Held requests collect in failedTasks. token_expired either resends them at once,
 * when the user's token has already changed, or asks the application for a new token; the success
 * of request 166 clears the expiry flags and notifies token listeners, and a successful login
 * resends the held requests with the fresh token. Server replies reach callBackForGetDataSuccess,
 * which passes new-format replies to callBackForServerData and splits old-format ones by status
 * into callBackForServerFailed and callBackForServerSucess.
 */
package org.lanvavo.college;

import com.brirobex.audio.AudioUtil;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.sharesdk.wechat.friends.Wechat;

import com.iflytek.cloud.ui.RecognizerDialog;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.ShowPicAnimationActivity;
import com.brirobex.photopicker.entity.ImageInfos;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.dialog.DxProgressDialog;
import org.lanvavo.college.dialog.DxTextDialog;
import org.lanvavo.college.db.AllUserDBClient;
import org.lanvavo.college.entity.OneUser;
import org.lanvavo.college.entity.Position;
import org.lanvavo.college.entity.SysInitInfo;
import org.lanvavo.college.entity.TempToken;
import org.lanvavo.college.entity.Token;
import org.lanvavo.college.entity.UidInfo;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.TokenListener;
import xtom.frame.TokenManager;
import xtom.frame.XtomActivity;
import xtom.frame.exception.RequestException;
import xtom.frame.util.DeviceUtils;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/**
 * 所有Activity的基类 (XtomActivity 之上: token 过期重试、进度框、状态栏、动画)
 */
public abstract class BaseActivity extends XtomActivity implements TokenListener {
	
	/**
	 * Created on the first showProgressDialog call and reused by every later one; only its text
	 * and cancelability change.
	 */
	private DxProgressDialog progressDialog;
	private DxTextDialog textDialog;
	private TokenManager mtokenmanager;
	/**
	 * Created on the first expiry in token_expired and emptied once its requests have been resent.
	 */
	private ArrayList<HttpRequest> failedTasks ;//token过期时请求失败的HttpRequest
	/**
	 * Read by startActivityForResult: 1 means no transition, any other value the right-in-left-out
	 * slide. It stays in force for every later launch until setoutanimation changes it.
	 */
	private int animation_type = 0;
	/** 为 true 时页面不自动定位 */
	public boolean donotgetloc = false;

	/** 第三方或短信登录方式 */
	public enum LoginType {
		/**
		 * SMS, like any value other than the first two, falls to the default branch of login(id,
		 * password, type, unionid).
		 */
		QQLOGIN, WECHATLOGIN, SMS
	}

	/**
	 * Same lookup as getCurrentUser. The result can be null when nobody is logged in, as getToken
	 * allows.
	 */
	public User getLoginUser(){
		return getApplicationContext().getCurrentUser();
	}

	public User getCurrentUser(){
		return getApplicationContext().getCurrentUser();
	}

	/** 最近一次定位到的位置 */
	public Position getPosition(){
		return getApplicationContext().getPosition();
	}
	/**
	 * The cast gives access to the DingdingApplication that holds the user, position, system
	 * settings and foreground flag read by the helpers here.
	 */
	@Override
	public DingdingApplication getApplicationContext() {
		return (DingdingApplication) super.getApplicationContext();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug("BaseActivity", "onCreate: "+this.getClass().getSimpleName());
		
	}
	
	@Override
	protected void addTokenManager() {
		// Keeps the instance from getInstance and registers this screen as a TokenListener;
		// onDestroy removes it again.
		mtokenmanager = TokenManager.getInstance();
		mtokenmanager.addListener(this);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports the resume to the analytics agent, paired with the onPause call below.
		MobclickAgent.onResume(this);
		// The flag lives on the application, so only the first screen resumed after the app went
		// to the background sets it.
		if (!getisonforground()) {
			setisonforground(true);//应用从后台重新回到前台时执行
		}
		
		
	}
	
	/** Whether leaving this screen stops a recording in progress; a screen that records across pauses sets false. */
	protected boolean isNeedStopRecorder = true;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// A recording is stopped only while one is active and the screen has not opted out through
		// isNeedStopRecorder.
		if (isNeedStopRecorder && AudioUtil.getInstance(this).isRecording()) {
			AudioUtil.getInstance(this).stopRecord();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Checks the whole app rather than this screen, so moving between the app's own screens
		// leaves the flag set; it is cleared only when the app is no longer in front.
		if (!BaseUtil.isAppOnForeground(this)) {
			setisonforground(false);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Closes this screen's dialog and toast before teardown so neither outlives the window.
		cancelProgressDialog();
		ToastUtils.cancelToast();
		// The field is still null if addTokenManager never ran. It is fetched here so the listener
		// is always removed and the manager keeps no reference to a destroyed screen.
		if (mtokenmanager==null) {
			mtokenmanager = TokenManager.getInstance();
		}
		mtokenmanager.removeListener(this);
		super.onDestroy();

	}
	
	@Override
	public void getDataFromServer(HttpRequest request) {
		// Only the presence of the token key matters, not its value: a request built while logged
		// out carries a null token and is still checked.
		HashMap<String, String> params = request.getParams();
		if (params.containsKey("token")) {//如果请求需要传token
			//请求前   先检查本地记录的token过期时间
			if (mtokenmanager==null) {
				mtokenmanager = TokenManager.getInstance();
			}
			// checkTokenExpiry is called before isTokenExpired is read, so the flag reflects the
			// locally recorded expiry time.
			mtokenmanager.checkTokenExpiry();
			boolean wait_token = mtokenmanager.isTokenExpired();
			log_d("getDataFromServer   wait_token="+wait_token);
			// An expired token diverts the request into failedTasks instead of sending it, and it
			// is resent later with the new token.
			if (wait_token) {//当前token已过期
				token_expired(request);
				return;
			}
			
		}
		// Requests without a token key, and those whose token is still valid, go straight to
		// XtomActivity.
		super.getDataFromServer(request);
	}
	
	/**
     * 获取用户token
     * @return    如果有用户登录 返回 user的token   否则 返回null
     */
    public String getToken(){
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
    	// An exact match only. The init call always goes to the fixed default host, because its
    	// reply is the SysInitInfo that supplies the configured roots.
    	if (methods.equals("system.php?action=get_init")) {//如果是获取域名
    		url = "http://app.example/web/webservice/" + methods;
		}else{
			SysInitInfo sysInitInfo = getApplicationContext().getSysInitInfo();
			// Example: with settings loaded and a sys_web_root of R, a method starting with
			// webservice.php? becomes R followed by the method. With no settings, or a null root,
			// the default host is used.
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
				// Any other method is appended to sys_web_service, falling back to the default
				// web-service path under the same rules.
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
		// Sent as the v parameter of the token, login and QR requests and as lastloginversion in
		// getSysInit; a subclass may override it.
		return "7.2.0";
	}
	
	//获得token
	private void getMyToken(String username, String pwdMd5,String login_type){
        // Builds request 166. Its success is handled in callBackForGetDataSuccess, which saves the
        // token and clears the TokenManager flags, and its failure in callBackForGetDataFailed.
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
		
        // These params have no token key, so getDataFromServer never holds this request back for
        // expiry.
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
	
	/** 返回用户信息的请求: 5 账号密码登录(或凭token取用户), 275/276 QQ/微信登录, 277/278 第三方注册, 360/362 短信登录/注册 */
	private boolean isLoginRequest(int id) {
		// A success with any of these ids is cast to MResult<User> and saved as the current user.
		// 363 and 364 from bindThirdLogin are not listed, so their replies go to
		// callBackForServerSucess without being saved here.
		return id == 5 || id == 275 || id == 276 || id == 277 || id == 278 || id == 360 || id == 362;
	}

	/**
	 * 获取系统设置 (请求 1, 结果为 MResult&lt;SysInitInfo&gt;)
	 */
	public void getSysInit() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appfrom", "dingxueyuan");
		params.put("lastloginversion", getVersionString());
		// No token is sent, so this request is never held back, and its URL comes from the fixed
		// default host in addSysWebService.
		getDataFromServer(new HttpRequest(1, addSysWebService("system.php?action=get_init"), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<SysInitInfo>(json) {
					@Override
					public SysInitInfo parse(JSONObject json) throws RequestException {
						return new SysInitInfo(json);
					}
				};
			}
		});
	}

	/**
	 * 账号密码登录 (请求 5)
	 */
	public void login(String username, String password) {
		// The device, channel and version fields come from loginParams. No token is included, so a
		// login is never queued behind an expired token.
		HashMap<String, String> params = loginParams();
		params.put("username", username);
		params.put("password", password);
		loginRequest(5, "webservice.php?m=Webservice&c=Public&a=login", params);
	}

	/**
	 * 第三方登录 (QQ 275, 微信 276) 或短信临时凭证登录 (360)
	 * @param id		openid 或 temp_token
	 * @param unionid	微信 unionid
	 */
	public void login(String id, String password, LoginType type, String unionid) {
		HashMap<String, String> params = loginParams();
		// The QQLOGIN and WECHATLOGIN cases send only the openid, plus the unionid for the second,
		// and ignore password. Every other type is treated as SMS login and sends id as temp_token
		// along with the password.
		switch (type) {
		case QQLOGIN:
			params.put("openid", id);
			loginRequest(275, "webservice.php?m=Webservice&c=Public&a=login_qq", params);
			break;
		case WECHATLOGIN:
			params.put("openid", id);
			params.put("unionid", unionid);
			loginRequest(276, "webservice.php?m=Webservice&c=Public&a=login_weixin", params);
			break;
		default:
			params.put("temp_token", id);
			params.put("password", password);
			loginRequest(360, "webservice.php?m=Webservice&c=Public&a=login", params);
			break;
		}
	}

	/**
	 * 第三方账号绑定到用户名 (或手机号) 和密码登录的账号并登录: QQ 为请求 363, 微信为 364
	 */
	public void bindThirdLogin(String openid, String username, String password, String type, String unionid) {
		HashMap<String, String> params = loginParams();
		params.put("openid", openid);
		params.put("username", username);
		params.put("password", password);
		params.put("login_type", type);
		params.put("unionid", unionid);
		// Chooses 364 when type equals Wechat.NAME and 363 for any other value.
		loginRequest(Wechat.NAME.equals(type) ? 364 : 363, "webservice.php?m=Webservice&c=Public&a=bind_login", params);
	}

	/**
	 * 设置新密码 (请求 358): 修改时带原密码, 找回密码时带验证码校验后所得的 temp_token
	 */
	public void setPassword(String old_password, String new_password, String temp_token) {
		HashMap<String, String> params = new HashMap<String, String>();
		// getToken may return null here, but the token key is still present, so getDataFromServer
		// checks expiry before sending.
		params.put("token", getToken());
		params.put("old_password", old_password);
		params.put("new_password", new_password);
		params.put("temp_token", temp_token);
		getDataFromServer(new HttpRequest(358, addSysWebService("webservice.php?m=Webservice&c=Public&a=set_password"), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new BaseResult(json);
			}
		});
	}

	/**
	 * Common fields for every login request: the device type, the serial from DeviceUtils,
	 * Build.MODEL, the UMENG_CHANNEL meta value and the app version.
	 */
	private HashMap<String, String> loginParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_type", "2");
		params.put("device_sn", DeviceUtils.getDeviceSn(mContext));
		params.put("mobile_type", Build.MODEL);
		params.put("channel_name", BaseUtil.getMetaValue(mContext, "UMENG_CHANNEL"));
		params.put("v", getVersionString());
		return params;
	}

	private void loginRequest(int id, String method, HashMap<String, String> params) {
		// Every login path shares this parser, so every login reply is an MResult<User> and can be
		// cast that way in callBackForGetDataSuccess.
		getDataFromServer(new HttpRequest(id, addSysWebService(method), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<User>(json) {
					@Override
					public User parse(JSONObject json) throws RequestException {
						return new User(json);
					}
				};
			}
		});
	}

	/**
	 * 获取验证码 (请求 2)
	 * @param username	手机号或邮箱
	 * @param type		1 手机 2 邮箱
	 * @param scene		用途, 如 102 登录、105 绑定、106 找回密码
	 */
	public void getCode(String username, String type, String scene) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("type", type);
		params.put("scene", scene);
		getDataFromServer(new HttpRequest(2, addSysWebService("webservice.php?m=Webservice&c=Public&a=get_code"), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new BaseResult(json);
			}
		});
	}

	/**
	 * 校验验证码 (请求 3), 成功时得到 temp_token
	 */
	public void verifyCode(String username, String code) {
		// The TempToken parsed from this reply carries the temp_token that SMS login, setPassword
		// and changeMobileNumber expect.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("code", code);
		getDataFromServer(new HttpRequest(3, addSysWebService("webservice.php?m=Webservice&c=Public&a=verify_code"), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<TempToken>(json) {
					@Override
					public TempToken parse(JSONObject json) throws RequestException {
						return new TempToken(json);
					}
				};
			}
		});
	}

	/**
	 * 通过手机号获取用户 (请求 351), 没有该用户时失败
	 */
	public void getUserByPhone(String username) {
		getUserByPhone(username, "1");
	}

	public void getUserByPhone(String username, String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("type", type);
		getDataFromServer(new HttpRequest(351, addSysWebService("webservice.php?m=Webservice&c=Public&a=get_user_by_phone"), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new MResult<UidInfo>(json) {
					@Override
					public UidInfo parse(JSONObject json) throws RequestException {
						return new UidInfo(json);
					}
				};
			}
		});
	}

	/**
	 * 更换手机号 (请求 274), temp_token 为新手机号验证码校验后所得
	 */
	public void changeMobileNumber(String temp_token) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getToken());
		params.put("temp_token", temp_token);
		getDataFromServer(new HttpRequest(274, addSysWebService("webservice.php?m=Webservice&c=User&a=change_mobile"), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new BaseResult(json);
			}
		});
	}

	/**
	 * 扫码登录网页端 (请求 273)
	 */
	public void getQrLogin(String qrcode, String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("qrcode", qrcode);
		params.put("type", type);
		params.put("operate", "2");
		params.put("v", getVersionString());
		params.put("token", getToken());
		getDataFromServer(new HttpRequest(273, addSysWebService("system_service.php?action=login_qrcode_v2"), params) {
			@Override
			public Object parse(JSONObject json) throws RequestException {
				return new BaseResult(json);
			}
		});
	}

	/**
	 * Unlike addSysWebService, these three prefixes ignore the server-supplied settings and always
	 * use fixed hosts.
	 */
	public String addWebInfoService(String method) {
		return "http://flow.example/" + method;
	}

	public String addWebSignService(String method) {
		return "http://sign.example/" + method;
	}

	public String addCRMWebService(String method) {
		return "https://crm.example/" + method;
	}

	/**
	 * Delegates to BaseUtil.setSignCommonData and returns the map it gives back.
	 */
	public HashMap<String, String> setSignCommonData(HashMap<String, String> params, String path) {
		return BaseUtil.setSignCommonData(params, path);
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
		if (isDestroyed) {//页面已销毁时不再处理返回结果
			return;
		}
		
		// Every parser built in this class returns a BaseResult or an MResult, so this cast holds
		// for them.
		BaseResult baseResult = (BaseResult) result;
		
		if (baseResult.isNewApi()) {//新接口   数据格式： {infor:{xxx=xxx,xxx=xxx},current_time:xxx}
			callBackForServerData(request,baseResult.getJsonString());
			return;
		}
		//老接口   数据格式： {status:1,msg:"成功！",error_code:0,infor:{xxx=xxx,xxx=xxx},current_time:xxx}或  {status:0,msg:"错误",error_code:0}
		switch (baseResult.getStatus()) {
		// Status 0 with error_code 200 queues the request for a retry instead of reporting it; any
		// other status 0 goes to callBackForServerFailed. Statuses other than 0 and 1 match no
		// case and reach neither callback.
		case 0:
			if(baseResult.getError_code()==200){
				//视为token过期
				token_expired(request);
				return;
			}
			callBackForServerFailed(request, baseResult);
			break;
		case 1:
			if(isLoginRequest(request.getId())){
				//登录 或 通过token获得个人信息
				saveUser(((MResult<User>) baseResult).getObjects().get(0));
				// If requests were waiting on the token, they are resent with the new user's token
				// and this login reply is not passed on to callBackForServerSucess; otherwise the
				// reply is delivered as usual.
				if (failedTasks!=null&&failedTasks.size()>0) {
					// Copied and cleared first, because a resent request can reach token_expired
					// again and add to failedTasks during the loop, which would throw
					// ConcurrentModificationException on the live list.
					ArrayList<HttpRequest> tasks = new ArrayList<HttpRequest>(failedTasks);
					failedTasks.clear();
					for(HttpRequest request_tmp:tasks){
						HashMap<String , String> params = request_tmp.getParams();
						// Only requests that carried a non-null token get the fresh one; a key
						// with a null value is left as it is.
						if (params.get("token")!=null) {
							params.put("token", getToken());
						}
						// Goes through this class's getDataFromServer, so the expiry check runs
						// again for each request.
						getDataFromServer(request_tmp);
					}
				}else{
					callBackForServerSucess(request, baseResult);
				}
			}else if(request.getId()==166){//获取token成功
				MResult<Token> mresult = (MResult<Token>) baseResult;
				
				
				// Only the first parsed Token is used. saveUserToken does nothing when no user is
				// logged in, yet the flags below are cleared regardless.
				Token token = mresult.getObjects().get(0);
				saveUserToken(token.getToken());
				
				//修改等待token的flag
				if (mtokenmanager==null) {
					mtokenmanager = TokenManager.getInstance();
				}
				mtokenmanager.setTokenExpired(false);
				mtokenmanager.setRequesting(false);
				log_d("mtokenmanager.setwaittokenflag(false)");
				// Called after both flags are reset, so listeners run against a state that is no
				// longer waiting for a token.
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
		// The same list also feeds onGetToken and the replay after a successful login.
		if (failedTasks==null) {
			failedTasks = new ArrayList<HttpRequest>();
		}
		failedTasks.add(request);
		
		//修改等待token的flag
		String tmptoken = request.getParams().get("token");
		String token2 = getToken();
		// Example: the request went out with token A but the user now holds B, so the token was
		// already refreshed and every queued request is resent at once. If the two match, or no
		// user is logged in, a refresh is needed.
		if (token2!=null&&!token2.equals(tmptoken)) {
			onGetToken();//token已更新过
		}else {
			if (mtokenmanager==null) {
				mtokenmanager = TokenManager.getInstance();
			}
			mtokenmanager.setTokenExpired(true);
			log_d("mtokenmanager.setwaittokenflag(true)");
			// isRequesting makes the fetch start only once when several requests expire together;
			// later ones only join failedTasks. The flag is reset in both callbacks for request
			// 166.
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
    	// Any network failure closes the progress dialog before XtomActivity handles the error.
    	cancelProgressDialog();
    	super.callBackForGetDataFailed(error, id);
    	switch (id) {
        // A failed token fetch resets the flags so the next expired request can start a new one;
        // requests already in failedTasks stay queued.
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
		// A null user is ignored and the stored user is left unchanged.
		if (user!=null) {
			getApplicationContext().setUser(user);
		}
	}

	/**
	 * Updates the token inside the current user and stores that user again; with nobody logged in
	 * the token is dropped.
	 */
	protected void saveUserToken(String token) {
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
        // Caches on disk but not in memory and sets no placeholder image; loadImageOval2 differs
        // by also caching in memory.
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
        // resId stands in while loading, for an empty URL and on failure.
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
     * 圆形显示, 存在内存中 (列表里反复显示的头像)
     * @param url			网络图片地址
     * @param resId			显示默认图片资源ID
     * @param imageView		ImageView
     */
    public void loadImageOval2(String url, int resId, ImageView imageView) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(resId)
            .showImageForEmptyUri(resId)
            .showImageOnFail(resId)
            .displayer(new OvalBitmapDisplayer())
            .cacheInMemory(true)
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
        // Lazily creates the single dialog. A second call while it is showing only changes its
        // text. These String and int overloads without a flag make it non-cancelable.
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
            // Called from onDestroy and after any request failure, so it must tolerate a dialog
            // that was never created; the null check covers that case.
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
        // Reuses one text dialog in the same way as the progress dialog.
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
    /** 提示框关闭时要做的事 (在 showTextDialog 之后调用) */
    public void setTextLister(DxTextDialog.OnCancelBtnClickListener listener) {
        // Does nothing until showTextDialog has created the dialog.
        if (textDialog != null) {
            textDialog.SetOnCancelBtnClickLister(listener);
        }
    }

    /** 语音输入框: 页面 show 它, 结果交给页面的 RecognizerDialogListener */
    protected RecognizerDialog iatDialog;

    /**
     * Must run before a page shows iatDialog, which stays null until then; the two parameters ask
     * for Mandarin Chinese recognition.
     */
    protected void initRecognizer() {
        iatDialog = new RecognizerDialog(this, null);
        iatDialog.setParameter("language", "zh_cn");
        iatDialog.setParameter("accent", "mandarin");
    }

    public void cancelTextDialog(){
        if(textDialog != null){
            textDialog.cancel();
        }
    }

	@Override
	public void onGetToken() {
		//token过期时请求失败的HttpRequest   重新更新token参数后再重新执行一次
		if (failedTasks!=null&&failedTasks.size()>0) {
			// Resends through super.getDataFromServer, which skips this class's expiry check,
			// because the token has just been refreshed.
			for(HttpRequest request:failedTasks){
				HashMap<String , String> params = request.getParams();
				if (params.get("token")!=null) {
					params.put("token", getToken());
				}
				super.getDataFromServer(request);
			}
			// Cleared after the loop, so each queued request is retried once.
			failedTasks.clear();
		}
		
	}
	
	/**
	 * 设置圆角图片
	 */
	public void  loadImageround (String url, int resId, ImageView imageView) {
		loadImageround(url, resId, imageView, null);
	}
	
	
	/** 圆角图片, 加载中、无地址和失败时显示 resId */
	public void loadImageround_all(String url, int resId, ImageView imageView) {
		loadImageround(url, resId, imageView);
	}

	public void loadImage(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView);
	}

	/** 上传到云存储, 对象名为 类型目录 + 时间 + 随机串 + _用户id + 扩展名 */
	public OSSAsyncTask sendFileToOss(String filetype, String filename, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
		// The object name comes from getOSSFileName, which needs a logged-in user; the returned
		// task is what a caller keeps to cancel or wait on the upload.
		return OssManager.getInstance(mappContext).putObjectAsync(filename, getOSSFileName(filetype, filename), completedCallback);
	}

	public OSSAsyncTask sendFileToOss(String filetype, String filename, OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback, OSSProgressCallback<PutObjectRequest> progressCallback) {
		// The same upload, also reporting progress to progressCallback.
		return OssManager.getInstance(mappContext).putObjectAsyncWithOptions(filename, getOSSFileName(filetype, filename), null, null, completedCallback, progressCallback, null);
	}

	public String getOSSFileName(String mediatype, String filePath) {
		String extendname = "";
		// Example: for /sdcard/DCIM/a.jpg the extension is .jpg. A path with no dot, or whose only
		// dot is its first character, gets none.
		int pointindex = filePath.lastIndexOf(".");
		if (pointindex > 0) {
			extendname = filePath.substring(pointindex);
		}
		// Example: mediatype image/ gives image/ + time string + 18 random characters + _ + user
		// id + .jpg. It throws NullPointerException when nobody is logged in.
		return mediatype + BaseUtil.getnowdaytimestrForOss() + BaseUtil.getRandomString(18) + "_" + getCurrentUser().getId() + extendname;
	}

	/** 已在云存储上的文件 (对象名, 不是本地路径或网址) */
	public static boolean isUploadedOssFile(String file_path) {
		// Examples: a/b.jpg counts as uploaded, but /sdcard/x.jpg, a file: or http(s) link, or any
		// string shorter than five characters does not. A null argument throws.
		return file_path.length() >= 5 && !file_path.startsWith("/") && !file_path.startsWith("file:") && !file_path.startsWith("http:") && !file_path.startsWith("https:");
	}

	/** 从云存储取回对象 */
	public OSSAsyncTask getFileFromOss(String key, OSSCompletedCallback<GetObjectRequest, GetObjectResult> completedCallback) {
		return OssManager.getInstance(mappContext).getObjectAsync(key, completedCallback);
	}

	/** 大图浏览的一张图 */
	public ImageInfos getImageInfos(ImageView imgview, String url, String describe) {
		return new ImageInfos(url, describe);
	}

	public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> imginfos) {
		startToShowPicAnimationActivity(index, imginfos, true);
	}

	public void startToShowPicAnimationActivity(int index, ArrayList<ImageInfos> imginfos, boolean isanimation) {
		ShowPicAnimationActivity.startAcvity(this, index, imginfos);
	}

	/** 内容的第一行 */
	public String getFirstLine(String content) {
		// Example: "a\nb" returns "a". A newline at index 0 or as the last character returns the
		// whole content, and text without one comes back unchanged.
		int index = content.indexOf("\n");
		if (index > 0 && index < content.length() - 1) {
			return content.substring(0, index);
		}
		return content;
	}

	/** 打电话给某人: 用本地同事表里他的手机号打开拨号盘 */
	public void gotocall(String userid, String type, String groupid) {
		// Looks up userid in the local colleague table opened for the current user; a missing row,
		// or a number that isNull rejects, shows a toast instead of dialing.
		OneUser one = AllUserDBClient.get(mappContext, getCurrentUser().getId()).getOnesUer(getCurrentUser().getId(), userid);
		if (one == null || isNull(one.getmobile())) {
			ToastUtils.showToast(mappContext, "没有对方的手机号");
			return;
		}
		// ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
		// needed.
		startActivity(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + one.getmobile())));
	}

	/** 关闭页面, 不播放退出动画 */
	public void finishonly() {
		// Calls Activity.finish directly, so the keyboard hiding and exit slide of this class's
		// finish are skipped.
		super.finish();
	}

	   /**
     * 检查登录状态，判断是否自动登录，若未自动登录，则跳转至启动页
     * @return    boolean 是否需要跳转至启动页
     */
    protected boolean checkLoginStatus() {
		// Example: any stored value other than off keeps the screen. off, or a value isNull
		// rejects, sends the user to the start page and returns true, so callers should stop
		// setting up.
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
			// 启动页按名字打开: StartActivity 本身是这个类的子类
			Intent intent = new Intent().setClassName(this, "org.lanvavo.college.activity.StartActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// NEW_TASK with CLEAR_TASK removes every screen in the task, so back cannot return to
			// the screens left behind.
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
        // Any exception while hiding the keyboard is swallowed, such as when peekDecorView returns
        // null before a decor view exists, so the exit animation still runs.
        super.finish();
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
    	super.startActivityForResult(intent, requestCode);
    	
    	// overridePendingTransition must follow the launch to apply to it; animation_type is not
    	// reset here.
    	if (animation_type==1) {
    		overridePendingTransition(R.anim.none, R.anim.none);
		}else{
			rightInLeftOut();
    	}
    }
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Only this layout-resource overload applies the status-bar style.
        setStatusBar();
    }

    protected void setStatusBar(){
         // Below API 23 nothing changes. From 23 on, the bar turns white and asks for dark icons,
         // which are needed to be visible on white.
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
        int flags = oldFlags;
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDarkFont) {

            String MIUIVersion = OSUtils.MIUIVersion();
            if(!MIUIVersion.isEmpty()){
                // Drops the first character of the version string and parses the rest as an
                // integer; a value of 6 or more also enables the vendor dark-mode flag.
                int version = Integer.valueOf(MIUIVersion.substring(1));
                if(version >= 6){
                    MIUISetStatusBarLightMode(isDarkFont);
                }
            }
            // The standard light-status-bar flag is added on top of the vendor call, so other API
            // 23+ devices get dark icons too.
            flags = oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            // When isDarkFont is false or the API is below 23, only LAYOUT_STABLE is added; a
            // light-status-bar flag already in oldFlags is not removed.
            flags = oldFlags | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }

        return flags;
    }

    private boolean MIUISetStatusBarLightMode(boolean isDarkFont) {
        boolean result = false;
        Window window = getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                // Looked up by reflection because the class exists only on that vendor's builds.
                // Elsewhere Class.forName throws, the exception is logged and false is returned.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                //开启MIUI6的状态字体颜色修改
                if (isDarkFont) {
                    // setExtraFlags takes a value and then a mask: passing the flag as both sets
                    // it, and passing 0 with the flag as the mask clears it.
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
                // The flag constant is static, hence getInt(null). The per-window field is read
                // from the current attributes, one bit is changed, and it is written back with
                // setAttributes to take effect.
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
    

	/** 圆角图片, 加载结果交给 listener */
	public void loadImageround(String url, int resId, ImageView imageView, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		// Rounds the corners with a 6-pixel radius; resId covers loading, an empty URL and
		// failure; memory caching is off and disk caching on.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(resId)
				.showImageForEmptyUri(resId)
				.showImageOnFail(resId)
				.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(6))
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options, listener);
	}

	public void loadImage(String url, ImageView imageView, com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(url, imageView, listener);
	}

	/** 系统提示框: 一条消息和确定 */
	public void showAskDialog(String msg) {
		final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
		// show() comes before setContentView on the window, because AlertDialog installs its own
		// layout when first shown and would replace content set earlier.
		dialog.show();
		dialog.setCanceledOnTouchOutside(true);
		android.view.Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_ok);
		((android.widget.TextView) window.findViewById(R.id.msg)).setText(msg);
		window.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 团队/公司二维码对话框: qrcode_url 的二维码, 头像和名称; 先关掉 lastDialog */
	public void creatteamdialog(String qrcode_url, String avatar, String name, View erweimalay, android.app.AlertDialog lastDialog, org.lanvavo.college.entity.Group group) {
		// Dismisses the previous dialog first, so only one QR dialog is open at a time.
		if (lastDialog != null) {
			lastDialog.dismiss();
		}
		android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		android.view.Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_teamqrcode);
		((android.widget.TextView) window.findViewById(R.id.temptxt)).setText(name);
		// A failure while making the QR image is logged, and the dialog stays open without it.
		try {
			((ImageView) window.findViewById(R.id.iv_qr_image)).setImageBitmap(
					com.zxing.encoding.QRCodeEncoder.createBitmap(new String(qrcode_url.getBytes(), "utf-8"), 165, 37));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With no avatar, the layout's own image stays; otherwise the avatar loads with rounded
		// corners and team_image as its placeholder.
		if (!isNull(avatar)) {
			loadImageround(avatar, R.drawable.team_image, (ImageView) window.findViewById(R.id.avatar));
		}
	}

	/** 分享链接参数的签名, 与服务器请求的 sign 同法 */
	public String getUrlParamSignature(String param) {
		// JniUtils.a is called with the application context before the digest is taken, and the
		// digest is then lower-cased.
		com.brirobex.ddjni.JniUtils.a(mappContext);
		return com.brirobex.ddjni.JniUtils.getJniMd5String2(param, 1).toLowerCase();
	}

	/** 学院服务接口的公共参数: token、uid, 以及 setSignCommonData 的时间戳和签名 */
	public HashMap<String, String> setAcademyCommData(String path) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Reads the token and id straight from the current user, so a call while logged out throws
		// NullPointerException instead of sending a null token.
		params.put("token", getCurrentUser().getToken());
		params.put("uid", getCurrentUser().getId());
		return setSignCommonData(params, path);
	}

	/** 进度条对话框 (动画 animRes 由对话框自带的进度动画代替) */
	public void showProgressDialogNew(String msg, int animRes) {
		showProgressDialog(msg);
	}

	/** 圆角头像, 加载中、无地址和失败时显示默认头像 */
	public void loadImageround(String url, ImageView imageView) {
		loadImageround(url, R.drawable.headtest, imageView);
	}
}

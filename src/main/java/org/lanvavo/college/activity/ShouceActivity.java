/*
 * Shows server-hosted help and guide pages in a JavaScript bridge web view. The start URL is
 * picked from the "type" extra or from the action of the launching intent. getExras stores type
 * and urlpath, and findView relies on them to build and load the first URL and record it in
 * url_list with its title. Pages can call the "openNewPage" bridge handler to load another URL and
 * push it onto url_list, or "closeview" to close the screen. onKeyBack, also run by the title's
 * left button, pops url_list to go back one page, and a broadcast receiver swaps in the failure
 * layout until reloadWebview is pressed.
 */
package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.CSCustomServiceInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.OneUser;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.AppInfoUtil;
import xtom.frame.util.Prefs;

public class ShouceActivity extends BaseActivity{
	/**
	 * 标题
	 */
	private TextView title;
	/**
	 * 标题  左边按钮
	 */
	private ImageButton left;
	/**
	 * 标题  右边按钮
	 */
	private Button right;
    // 用于展现内容的webview控件
    private BridgeWebView webView;
	
	/**
	 * 页面类型
	 */
	private int type = 0;
	/**
	 * 加载失败显示
	 */
	private RelativeLayout loadFailedLayout;

	/**
	 * Created in onCreate and unregistered in onDestroy; it only reacts to the load-failed action.
	 */
	private BroadcastReceiver webloadStatusReceiver;
	@Override
	protected void getExras() {
		// Defaults to 0 when the extra is absent. Unless the intent carries one of the handled
		// actions, findView then loads the manual index page and onKeyBack always closes the
		// screen.
		type = getIntent().getIntExtra("type", 0);
		// Only used when type is 18.
		urlpath = getIntent().getStringExtra("urlpath");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. webView is used right after that call without
		// being assigned here, so findView must already have bound it.
		setContentView(R.layout.activity_shouce);
		super.onCreate(savedInstanceState);
		webView.setDefaultHandler(new DefaultHandler());
		// Called from page script with a JSON string holding "page_url" and "page_title"; missing
		// or null keys read as null through get.
		webView.registerHandler("openNewPage",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                log_d("handler = submitFromWeb, data from web = " + data);
                try {
                	JSONObject o = new JSONObject(data);
    				String page_url=get(o,"page_url");
    				String page_title=get(o,"page_title");
    				if(!isNull(page_url))
    				{
    			    	// Stored in a field that the posted Runnable reads, so the load runs later
    			    	// on the view's message queue rather than inside this handler.
    			    	npage_url=page_url;
    			    	left.post(new Runnable() {
							@Override
							public void run() {
								webView.loadUrl(npage_url); 
							}
						});
    			    	
    		            Url_Info url_info=new Url_Info(page_url, page_title);
    		            // Each pushed entry becomes one back step for onKeyBack, holding the URL
    		            // to reload and the title to restore.
    		            url_list.add(url_info);
    				}
    				
    				// The title only changes when one is given, so a page without a title keeps
    				// the previous heading.
    				if(!isNull(page_title))
    				{
    					title.setText(page_title);
    				}

				} catch (JSONException e) {

				}
                // 返回参数
                function.onCallBack("submitFromWeb exe, response data ok from Java");
            }

        });
		
		// Replies to the page first, then closes the activity; onDestroy then unregisters the
		// receiver.
		webView.registerHandler("closeview",new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // 返回参数
                function.onCallBack("submitFromWeb exe, response data ok from Java");
                finish();
            }
        });
		
		webloadStatusReceiver=new BroadcastReceiver(){
			
			@Override
			public void onReceive(Context context, Intent intent) {
				// The success action is also in the filter, but it falls through here without any
				// change.
				if (intent.getAction().equals("com.lanvavo.ding.webview.loadfailed")) {
					// The failure view stays shown until reloadWebview hides it again.
					loadFailedLayout.setVisibility(View.VISIBLE);
					webView.setVisibility(View.INVISIBLE);
				} 
			}
			
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanvavo.ding.webview.loadfailed");
		filter.addAction("com.lanvavo.ding.webview.success");
		// Paired with unregisterReceiver in onDestroy.
		this.registerReceiver(webloadStatusReceiver, filter);
	}
	
	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}


	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {

	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

	}

	@Override
	protected void findView() {
		title = (TextView) findViewById(R.id.text_title);
		left = (ImageButton) findViewById(R.id.button_title_left);
		right=(Button) findViewById(R.id.button_title_right);
		webView = (BridgeWebView) findViewById(R.id.webview);
		loadFailedLayout=(RelativeLayout)findViewById(R.id.load_failed_layout);

		// Enabled before any loadUrl below, so the first page can run the script that talks to the
		// bridge.
		webView.getSettings().setJavaScriptEnabled(true);

		// Types are tested in this order, with the two intent-action checks placed between 201 and
		// 14, so an intent with either action never reaches types 13 to 18.
		if (type == 1) {// 审批
			try {
				// Each branch builds getSys_web_root() +
				// "taste.php?m=<module>&a=<action>&v=<versionName>". With versionName "2.0" this
				// branch gives "<root>taste.php?m=Approve&a=guide&v=2.0". If the version lookup
				// throws NameNotFoundException, nothing is loaded and url_list stays empty.
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Approve&a=guide&v=" + versionName;
				
				webView.loadUrl(url);
				// The first url_list entry is the bottom of the back stack; onKeyBack finishes
				// instead of popping it.
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 2) {// 审批的常见问题
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Approve&a=faq&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验与常见问题");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 3) {// 日志
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Workreport&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 4) {// 日志的常见问题
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Workreport&a=faq&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验与常见问题");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 9) {// 笔记
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Note&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 10) {// 笔记
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Note&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验与常见问题");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 11) {// 任务
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Task&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 12) {// 任务
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Task&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验与常见问题");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 100) {// 提醒帮助
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				// This branch records no history entry, so url_list starts empty here.
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Mobilesetting&a=index&v=" + versionName;
				webView.loadUrl(url);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 200) {// 手册
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Index&a=index&v=" + versionName;				
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "使用手册");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 19) {// 邮箱帮助
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Index&a=emailHelp&v=" + versionName;
				webView.loadUrl(url);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 201) {// 传入的url
			// Loaded as given from the "url" extra and not recorded in url_list.
			String  url = mIntent.getExtras().getString(
					"url");
			webView.loadUrl(url);
		} else if(mIntent.getAction() != null && mIntent.getAction().equals("io.rong.imkit.intent.action.webview")) {
			String url = mIntent.getExtras().getString("url");
			webView.loadUrl(url);
		}else if(mIntent.getAction() != null && mIntent.getAction().equals(Intent.ACTION_VIEW)){
			String url = mIntent.getStringExtra("url");
			Uri zuri = mIntent.getData();
			if(url != null){
				webView.loadUrl(url);
				
			}else if(zuri != null){				
				
				webView.loadUrl(zuri.toString());
			}
		} else if (type == 14) {// 说说的常见问题
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=LightCall&a=faq&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验与常见问题");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 13) {// 说说
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=LightCall&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 15) {// 插件
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Plugin&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		}else if (type == 16) {// OKR
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Okr&a=guide&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 17) {// OKR的常见问题
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Okr&a=faq&v=" + versionName;
				webView.loadUrl(url);
				Url_Info url_info=new Url_Info(url, "学习体验");
				url_list.add(url_info);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		} else if (type == 18) {// 传入的路径
			
			// Loads the urlpath extra read in getExras.
			webView.loadUrl(urlpath);
		}  else {
			// Any other type, including the default 0, loads the manual index page without a
			// history entry.
			try {
				String versionName = AppInfoUtil.getVersionName(mContext);
				String url = getSysInitInfo().getSys_web_root() + "taste.php?"
						+ "m=Index&a=index&v=" + versionName;
				webView.loadUrl(url);
			} catch (PackageManager.NameNotFoundException e1) {

			}
		}

	}

    /**
     * One back-stack entry, pairing a page URL with the title shown for it.
     */
    private class Url_Info{
    	String page_url;
    	String page_title;
    	public 	Url_Info(String page_url,String page_title)
    	{
    		this.page_url=page_url;
    		this.page_title=page_title;
    	}
    }
    
    /**
     * Filled by findView and openNewPage, and emptied from the end by onKeyBack.
     */
    private ArrayList<Url_Info> url_list = new ArrayList<Url_Info>();
    private String npage_url;
    private String urlpath;
	@Override
	protected boolean onKeyBack() {
		// For a positive type, back pops one page. With entries [A, B, C] the size is 3, so C at
		// index 2 is removed and B at index 1 is reloaded with its title. With one entry or none
		// the activity finishes.
		if(type>0)
	    {
			int url_list_len=url_list.size();
			if(url_list_len>1)
		    {
				url_list.remove(url_list_len-1);
				Url_Info url_info=url_list.get(url_list_len-2);
				 webView.loadUrl(url_info.page_url); 	
				 title.setText(url_info.page_title);
		    } 
            else
            {
			   finish();
		    }
	     }
         else
        {
		    finish();
        }
		// Always reports the key as handled.
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void setListener() {
		// Titles here follow type only; pages reached through openNewPage set their own title
		// later.
		switch(type){ //根据url类型确定标题
			case 1:
			case 3:
			case 9:
			case 11:
			case 13:
			case 16:
				title.setText("学习体验");
				break;
			case 2:
			case 4:
			case 10:
			case 12:
			case 14:
				title.setText("学习体验与常见问题");
				break;
			case 15:
			case 200:
				title.setText(R.string.shouce);
				break;
			case 100:
			case 18:
				title.setText("提醒帮助");
				break;
			default:
				title.setText("");
				break;
		}

		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title's left button behaves the same as the back key.
				onKeyBack();
			}
		});
		right.setVisibility(View.GONE);
	}
	
	
	/**
	 * Returns null when the key is missing or holds JSON null, and otherwise returns the value as
	 * a string.
	 */
	protected String get(JSONObject jo, String name) throws JSONException
	{
		String result=null;
		if(!jo.isNull(name))
			result = jo.getString(name);
		return result;
	}

	public void turnToAss(View v){
		// Uses the customer-service user's nickname when one is available, and otherwise a fixed
		// fallback nickname.
		OneUser mkefuinfo=getApplicationContext().getkefuUser();
		String kefu_name=null;
		if(mkefuinfo==null){

			kefu_name="小助萌萌哒";
		}
		else{
			kefu_name=mkefuinfo.getNickname();
		}
		CSCustomServiceInfo ci = new CSCustomServiceInfo.Builder().nickName(kefu_name).build();
		// The conversation target is the id stored under "sys_service_rongId" in preferences.
		String kefu=Prefs.getString(this,"sys_service_rongId");
		// When RongIM has no instance, the tap does nothing.
		if (RongIM.getInstance() != null)
        RongIM.getInstance().startCustomerServiceChat(mContext, kefu, kefu_name, ci);
	}
	
	/**
	 * Reverses the load-failed broadcast: reloads the current page, hides the tapped failure view
	 * and shows the web view again.
	 */
	public void reloadWebview(View v){
		webView.reload();
		v.setVisibility(View.GONE);//隐藏
		webView.setVisibility(View.VISIBLE);//显示
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Null when onCreate never reached the receiver's creation.
		if(webloadStatusReceiver!=null){
			unregisterReceiver(webloadStatusReceiver);
		}

	}
}

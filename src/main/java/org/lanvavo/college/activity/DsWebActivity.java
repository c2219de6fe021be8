/*
 * Shows a web page in a DSBridge DWebView, loading the URL stored in preferences under
 * "yy_activity_url", and lets that page call native code through JsApi. When the page calls
 * "goAnswer" or "zwx", the bridge callback asks the WeChat OpenSDK to show a subscribe-message
 * request, but only after checking that WeChat is installed and recent enough. regToWx creates the
 * WeChat API object at the end of onCreate, and startWechatAssistant depends on it. The loading
 * spinner gives way to the content layout once the page finishes. The HTTP callbacks are empty
 * because this screen makes no requests.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.JsApi;
import org.lanvavo.college.R;

import wendu.dsbridge.DWebView;

import xtom.frame.NetConfig;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class DsWebActivity extends BaseActivity {

    private TextView title;
    private ImageButton left;
    private DWebView webView;

      private IWXAPI api;

    private JsApi jsApi;


    /**
     * Method names other than the two checked here are ignored.
     */
    private JsApi.JsAndroidBridge jsAndroidBridge = new JsApi.JsAndroidBridge() {

        @Override
        public void handler(String method, JSONObject jsonObject) {
            if ("goAnswer".equals(method)||"zwx".equals(method)) {
                startWechatAssistant();
            }
        }
    };

    private  void regToWx(){
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because webView, used just below, is only
        // assigned in findView from this layout.
        setContentView(R.layout.activity_dswebview);
        super.onCreate(savedInstanceState);

        jsApi = new JsApi(this);
        jsApi.setJsAndroidBridge(jsAndroidBridge);

        // The bridge object is registered before the first load so page script can reach it from
        // the start; the cache is cleared so the page is fetched again instead of being served
        // from cache.
        webView.setJavascriptInterface(jsApi);
        webView.clearCache(true);
        loadUrl();

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                // The spinner is hidden and the content shown only after a page has finished
                // loading.
                findViewById(R.id.progressbar).setVisibility(View.GONE);
                findViewById(R.id.refreshLoadmoreLayout).setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console output is logged only when NetConfig.enabled; returning false leaves the
                // message to the default handling.
                if (NetConfig.enabled) {
                    Log.d("ddjsbridge", consoleMessage.message() + " ,line:" + consoleMessage.lineNumber());
                }
                return false;
            }
        });

        regToWx();

    }

    /**
     * Protected so a subclass can load a different address; setWebUrl does the actual loading.
     */
    protected  void loadUrl(){
       setWebUrl(Prefs.getString(mappContext,"yy_activity_url"));
    }

    public void setWebUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    protected boolean onKeyBack() {
        this.finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        title = (TextView) findViewById(R.id.text_title);
        left = (ImageButton) findViewById(R.id.button_title_left);
        webView = (DWebView) findViewById(R.id.webview);


    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        // setTitle passes empty words, so the title text view ends up hidden.
        setTitle();
        findViewById(R.id.layout_include).setBackgroundColor(getResources().getColor(R.color.white));
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    protected void setTitle() {
        left.setImageResource(R.drawable.close_window);
        setTitleWords("");
    }

    protected void setTitleWords(String titleWords) {
        // Whenever isNull holds for the words, the TextView is hidden instead of being left blank.
        if (isNull(titleWords)) {
            title.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.VISIBLE);
            title.setText(titleWords);
        }
    }

    @Override
    protected void callBeforeDataBack(HttpRequest request) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest request) {

    }

    @Override
    public void callBackForServerSucess(HttpRequest request, BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest request, BaseResult result) {

    }

    private void startWechatAssistant() {
        // Checks run in order: installed, then a supported API level at or above a fixed minimum,
        // then the send. Each failed check shows its own toast.
        boolean wxInstalled =api.isWXAppInstalled();
        if(wxInstalled) {
            int wxever = api.getWXAppSupportAPI();
            if (wxever >= 620756998) {

                SubscribeMessage.Req dpRec = new SubscribeMessage.Req();
                dpRec.scene = 1;
                dpRec.templateID = "YOUR_TEMPLATE_ID";
                // The boolean returned by sendReq is only logged and does not change what the
                // screen does.
                boolean b = api.sendReq(dpRec);
                Log.w("mlp", "api.sendReq  b =" + b + ",wxver=" + wxever);



            } else {
                ToastUtils.showLongToast(mContext, "需要升级微信到最新版本才能查看!");
            }
        }else{
            ToastUtils.showLongToast(mContext,"请先安装微信再查看!");
        }

    }

}

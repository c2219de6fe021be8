/*
 * Shows one info-stream article in the shared web-view activity and links native header, reply-bar
 * and share controls to the page's JavaScript bridge. Static start helpers build a detail URL from
 * an article id and put the extras that onCreate reads back, from which it derives infoid. The
 * page calls otherMothdForH5 to fill the author header, open the reply input or report an empty
 * article. Native buttons call page handlers, and reply and share outcomes go back as JSON through
 * the bridge's stored completion handlers. Reading time per channel is summed between onResume and
 * onPause into a per-day JSON map in preferences.
 */
package org.lanvavo.college.infostream.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.share.DdShareCallBack;
import com.brirobex.share.DdShareManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.CommonWebActivity;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.college.rongIM.widget.provider.ShareMessageContent;
import org.lanvavo.college.util.CountInfoUtil;
import org.lanvavo.college.util.H5UrlFactory;
import org.lanvavo.college.view.DingAvatarView;

import wendu.dsbridge.CompletionHandler;
import wendu.dsbridge.OnReturnValue;
import xtom.frame.ActivityStack;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.Logger;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;

public class InfoStreamWebActivity extends CommonWebActivity {
	private ImageView moreImg,searchImg;
	private DingAvatarView sourceImg;
	private TextView sourceName,sourceFans;
	private Button careBtn;
	/**
	 * Article id parsed from weburl in onCreate; sent as item_id in share click reports and as the
	 * extra of the empty-article broadcast.
	 */
	private String infoid;
	private String channelId;
	/**
	 * Payload of the page's latest input request; udpUIRunnable reads replyName from it on the
	 * main thread.
	 */
	private JSONObject jo;
	private View view_bottom,input_bottom;
	private ViewStub viewStub_input;
	private EditText et_sendmessage;
	private TextView btn_send;
	private boolean frompush;
	/**
	 * Read from the intent only; none of the start helpers here sets it.
	 */
	private boolean fromPushBackground;
	private String broadcast_id;
	/**
	 * "0" from the info-stream start helpers, "1" from the media ones, null from the push and
	 * channel helpers; forwarded in the in-app share payload.
	 */
	private String source_type;

	@Override
	protected void setTitleFromH5(String title) {
		/** 详情页面不使用h5传来的标题 */ 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Both fields are set, and url possibly replaced below, before super.onCreate so the
		// values are already in place when it runs.
		layoutResID = R.layout.infostream_web_activity;
		url = getIntent().getStringExtra("weburl");

		String contentId=null;
		// Both prefixes end in "?id=", so the id follows at once: startActivity(ctx, "42", true)
		// yields the info-stream prefix + "42&media=1", and the first branch gives infoid "42".
		String baseUrl = H5UrlFactory.getH5InfoStreamFullHttpUrl("articleDetail/articleDetail.html")+"?id=";
		String mediaBaseUrl = H5UrlFactory.getH5MediaHttpUrl("articleDetail/articleDetail.html")+"?id=";
		if(url.startsWith(baseUrl)){
			// The id is everything after "?id=" up to the first "&", so a query suffix appended by
			// the start helpers (for example "&media=1") is not part of infoid.
			int i = baseUrl.length();
			contentId = url.substring(i);
			infoid = contentId.split("&")[0];
		}else if(url.startsWith(mediaBaseUrl)){
			contentId = url.substring(mediaBaseUrl.length());
			infoid = contentId.split("&")[0];
		}else{
			// Any weburl that does not begin with either article-detail prefix is discarded and
			// replaced by a detail URL built from this fixed id, so infoid is never null after
			// this branch.
			contentId="111111111111111111111111111111111";
			infoid=contentId;
			url=getUrlFormId(contentId);
		}

		super.onCreate(savedInstanceState);
		// Needs viewStub_input, which findView assigns, so it has to come after super.onCreate.
		init_bottom_view();
		channelId = getIntent().getStringExtra("channelId");
		initMplatformActionListener();
		frompush = getIntent().getBooleanExtra("frompush", false);
		fromPushBackground = getIntent().getBooleanExtra("fromPushBackground", false);
		broadcast_id = getIntent().getStringExtra("broadcast_id");
		// Only push launches carry a broadcast id, so only they report a message click.
		if (!isNull(broadcast_id)) {
			saveBdMsgClickNum();
		}
		source_type = getIntent().getStringExtra("source_type");
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Timing runs only for launches that carried a channel id; addTime also skips while
		// startTime is still zero.
		if (!isNull(channelId)) {
			startTime = System.currentTimeMillis();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Each pause stores the time since the last resume, so a page shown several times adds up
		// its visible spans.
		addTime();
	}
	/**
	 * The url argument is the bare article id, not a full URL; the media flag becomes "&media=1"
	 * or "&media=0" after the id. FLAG_ACTIVITY_NEW_TASK lets this start from a context that is
	 * not an Activity.
	 */
	public static void startActivity(Context context, String url ,boolean fromMedia) {
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		if (fromMedia) {
			intent.putExtra("weburl", getUrlFormId(url)+"&media=1");
		}else {
			intent.putExtra("weburl", getUrlFormId(url)+"&media=0");
		}
		intent.putExtra("source_type", "0");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * Same as startActivity but with the media page prefix and source_type "1".
	 */
	public static void startMediaActivity(Context context, String url ,boolean fromMedia) {
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		if (fromMedia) {
			intent.putExtra("weburl", getUrlFormId_Media(url)+"&media=1");
		}else {
			intent.putExtra("weburl", getUrlFormId_Media(url)+"&media=0");
		}
		intent.putExtra("source_type", "1");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	/**
	 * Always appends type=comment and media=1; with no NEW_TASK flag, the caller must pass an
	 * Activity context.
	 */
	public static void startActivityForComment(Context context, String url) {
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		intent.putExtra("weburl", getUrlFormId(url)+"&type=comment&media=1");
		intent.putExtra("source_type", "0");
		context.startActivity(intent);
	}
	public static void startActivityForMediaComment(Context context, String url) {
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		intent.putExtra("weburl", getUrlFormId_Media(url)+"&type=comment&media=1");
		intent.putExtra("source_type", "1");
		context.startActivity(intent);
	}
	
	/**
	 * Sets frompush so finish can bring up the first page; no media flag or source_type is added.
	 */
	public static void startActivityFromPush(Context context, String url ,String broadcast_id) {
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		intent.putExtra("weburl", getUrlFormId(url));
		intent.putExtra("frompush", true);
		intent.putExtra("broadcast_id", broadcast_id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	public static void startMediaActivityFromPush(Context context, String url ,String broadcast_id) {
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		intent.putExtra("weburl", getUrlFormId_Media(url));
		intent.putExtra("frompush", true);
		intent.putExtra("broadcast_id", broadcast_id);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * The channel id turns on the per-channel reading-time tracking in onResume and addTime.
	 */
	public static void startActivity(Context context, String url,String channelId) {
		Intent intent = new Intent(context, InfoStreamWebActivity.class);
		intent.putExtra("weburl", getUrlFormId(url));
		intent.putExtra("channelId", channelId);
		context.startActivity(intent);
	}
	/**
	 * A null or empty id returns the bare prefix ending in "?id=", which onCreate then parses to
	 * an empty infoid.
	 */
	public static String getUrlFormId(String url){
		String baseUrl=H5UrlFactory.getH5InfoStreamFullHttpUrl("articleDetail/articleDetail.html")+"?id=";
		if(!TextUtils.isEmpty(url)){
			baseUrl = baseUrl+url;
		}
		return baseUrl;
	}
	public static String getUrlFormId_Media(String url){
		String baseUrl=H5UrlFactory.getH5MediaHttpUrl("articleDetail/articleDetail.html")+"?id=";
		if(!TextUtils.isEmpty(url)){
			baseUrl = baseUrl+url;
		}
		return baseUrl;
	}

	/**
	 * Reports that a push broadcast was opened; the reply is parsed into a BaseResult and not used
	 * further here.
	 */
	private void saveBdMsgClickNum() {
		String url = addSysWebService("system_service.php?action=click_message_broadcast");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
		params.put("broadcast_id", broadcast_id);
		getDataFromServer(new HttpRequest(404, url, params) {
			@Override
			public Object parse(JSONObject jobj) throws RequestException {
				return new MResult<BaseResult>(jobj) {
					@Override
					public BaseResult parse(JSONObject jobj) throws RequestException {
						return new BaseResult(jobj);
					}
				};
			}
		});
	} 
	@Override
	public void finish() {
		// With no FirstPageActivity in ActivityStack, that page is launched with toInfo and this
		// one finishes at once; otherwise a local broadcast asks the existing page to go to
		// recommended info.
		if (frompush) {
			if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
				Intent intent = new Intent(mContext, FirstPageActivity.class);
				intent.putExtra("toInfo", true);
				startActivity(intent);	
				super.finish();
				return;
			}else {
				Intent intent1 = new Intent("org.lanvavo.college.school.h5goRecommendInfo");
				LocalBroadcastManager.getInstance(mappContext).sendBroadcast(intent1);  
			}
		} else if (fromPushBackground) {
			// Background-push launches only make sure FirstPageActivity exists, with no toInfo
			// extra and no broadcast.
			if (ActivityStack.getTopActivity(FirstPageActivity.class) == null) {
				Intent intent = new Intent(mContext, FirstPageActivity.class);
				startActivity(intent);	
				super.finish();
				return;
			}
		}
		
		super.finish();
		
	}
	@Override
	protected void findView() {
		super.findView();
		sourceImg = (DingAvatarView) findViewById(R.id.sourceimg);
		sourceName = (TextView) findViewById(R.id.sourcename);
		sourceFans = (TextView) findViewById(R.id.sourcefans);
		// The search icon is the second right title button and the share icon the first.
		searchImg =	(ImageView) findViewById(R.id.button_title_right2);
		moreImg = (ImageView) findViewById(R.id.button_title_right1);
		careBtn = (Button) findViewById(R.id.carebtn);
		viewStub_input = (ViewStub) findViewById(R.id.viewstub_input);
	}
	@Override
	protected void setListener() {
		super.setListener();
		// Opens search with a 50-character limit and the current channel id, with both transitions
		// set to the none animation.
		searchImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mappContext, SearchInfoActivity.class);
				String search_url = H5UrlFactory.getH5SchoolFullHttpUrl("sousuo/sousuo.html?keyword=");
				intent.putExtra("search_url", search_url);
				intent.putExtra("max_searchlength", 50);
				intent.putExtra("channelId", channelId);
				startActivity(intent);
				overridePendingTransition(R.anim.none, R.anim.none);
			}
		});
		careBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only logs the page's return value; in this class the button's look changes only
				// when the page calls h5ShowAttentionButton again.
				webView.callHandler("h5AttentionButtonPressed", null, new OnReturnValue() {
					@Override
					public void onValue(String returnValue) {
						Logger.debug("jsbridge", "call succeed,return value is " + returnValue);
					}
				});
			}
		});
		moreImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.callHandler("h5ShareButtonPressed", null, new OnReturnValue() {
					@Override
					public void onValue(String returnValue) {
						Logger.debug("jsbridge", "call succeed,return value is " + returnValue);
					}
				});
			}
		});
	}
	/**
	 * Routes page calls by method name; any name not matched here falls through to the parent's
	 * handling.
	 */
	@Override
	public void otherMothdForH5(String methodName, JSONObject jo) {
		if ("h5ShowAttentionButton".equals(methodName)) {
			h5ShowAttentionButton(jo);
		}else if ("h5GetInputMessage".endsWith(methodName)) {
			this.jo = jo;
            // The thread only posts udpUIRunnable to the handler, so the view work runs on the
            // main thread.
            new Thread() {
                public void run() {
                   handler.post(udpUIRunnable);
                }
            }.start();
		}else if ("h5InforFlowDetailEmpty".equals(methodName)) {
			h5InforFlowDetailEmpty();
		}else if ("h5MediaOpenPersonVC".equals(methodName)) {
			h5MediaOpenPersonVC(jo);
		}else super.otherMothdForH5(methodName, jo);
	}
	//打开自媒体用户主页
	private void h5MediaOpenPersonVC(JSONObject jo) {
		
		// Without detailid nothing opens; the profile opens as TYPE_OWN when the id equals the
		// current user's id, else as TYPE_OTHWERS.
		if (jo.has("detailid")) {
			try {
				String userId = jo.getString("detailid");
				Intent intent = new Intent(InfoStreamWebActivity.this,PersonalMediaActivity.class);
				if (userId.equals(getCurrentUser().getId())) {
					InfoStreamWebActivity.this.startActivity(intent.putExtra("userid", userId).putExtra("type", PersonalMediaActivity.TYPE_OWN));
				} else {
					InfoStreamWebActivity.this.startActivity(intent.putExtra("userid", userId).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * With show 0 the author header is hidden and search shown; otherwise avatar, name, fans and
	 * follow button show and search is hidden. The share icon is shown in both cases.
	 */
	private void h5ShowAttentionButton(JSONObject jo) {
		final String avatar = getJsonString(jo, "avatar");
		final String name = getJsonString(jo, "name");
		final String uid = getJsonString(jo, "uid");
		final int fansNumber = getJsonInt(jo, "fansnumber");
		final int show = getJsonInt(jo, "show");
		final int attention = getJsonInt(jo, "attention");
		
		moreImg.setVisibility(View.VISIBLE);
		searchImg.setVisibility(View.VISIBLE);
		if (show==0) {
			sourceImg.setVisibility(View.INVISIBLE);
			sourceName.setVisibility(View.INVISIBLE);
			sourceFans.setVisibility(View.INVISIBLE);
			careBtn.setVisibility(View.GONE);
			searchImg.setVisibility(View.VISIBLE);
		}else {
			
			sourceImg.setAvatarInfoNoDef(avatar, name, uid, 36, 36);
			sourceName.setText(name);
			// Counts of 10000 and up are shown in units of ten thousand by integer division, e.g.
			// 25800 gives "2万粉丝".
			if (fansNumber < 10000) {
				sourceFans.setText(fansNumber+"粉丝");
			}else {
				int i = fansNumber/10000;
				sourceFans.setText(i+"万粉丝");
			}
			// attention 1 and 2 share the grey followed style with different labels; any other
			// value shows the white-text follow style.
			if (attention == 1) {
				careBtn.setBackgroundResource(R.drawable.infostream_hascare_bg);
				careBtn.setText("已关注");
				careBtn.setTextColor(0xffaaaaaa);
			}else if (attention == 2) {
				careBtn.setBackgroundResource(R.drawable.infostream_hascare_bg);
				careBtn.setText("相互关注");
				careBtn.setTextColor(0xffaaaaaa);
			}else {
				careBtn.setBackgroundResource(R.drawable.infostream_care_bg);
				careBtn.setText("关注");
				careBtn.setTextColor(0xffffffff);
			}
			sourceImg.setVisibility(View.VISIBLE);
			sourceName.setVisibility(View.VISIBLE);
			sourceFans.setVisibility(View.VISIBLE);
			careBtn.setVisibility(View.VISIBLE);
			searchImg.setVisibility(View.INVISIBLE);
			
			// Each call replaces the avatar's listener, and the uid it captures is the one from
			// that call.
			sourceImg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InfoStreamWebActivity.this, PersonalMediaActivity.class);
					if(uid.equals(getCurrentUser().getId())){
						InfoStreamWebActivity.this.startActivity(intent.putExtra("userid", uid).putExtra("type", PersonalMediaActivity.TYPE_OWN));
					}else{
						InfoStreamWebActivity.this.startActivity(intent.putExtra("userid", uid).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
					}
				}
			});
			
			
			
			
		}
				
	}
	private void init_bottom_view() {
		// A ViewStub can be inflated only once, so this must run exactly once per activity.
		input_bottom = viewStub_input.inflate();
		view_bottom = input_bottom.findViewById(R.id.view_bottom);
		et_sendmessage = (EditText) input_bottom.findViewById(R.id.et_sendmessage);
		btn_send = (TextView) input_bottom.findViewById(R.id.btn_send);
		et_sendmessage.addTextChangedListener(watcher);
		// Tapping the bottom view closes the reply bar and answers the page's pending input
		// request with send "0".
		view_bottom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				View decorView = getWindow().peekDecorView();
				if (decorView != null) {
					mInputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
				}
				input_bottom.setVisibility(View.GONE);
				et_sendmessage.setText("");
				JSONObject jo = new JSONObject();
				try {
					jo.put("send", "0");
					jo.put("inputMsg", et_sendmessage.getText().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Completes the handler the bridge kept from the page's input request.
				jsApi.getCompleteHandler_h5GetInputMessage().complete(jo.toString());
			}
		});
		
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text only decides emptiness; the untrimmed text is what is sent.
				String s = et_sendmessage.getText().toString().trim();
				if(isNull(s)){
					ToastUtils.showLongToast(mContext, "回复不能为空");
				}else{
					JSONObject jo = new JSONObject();
					try {
						jo.put("inputMsg", et_sendmessage.getText().toString());
						jo.put("send", "1");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Completes before the field is cleared, so inputMsg still holds the typed
					// text.
					jsApi.getCompleteHandler_h5GetInputMessage().complete(jo.toString());
					
					View decorView = getWindow().peekDecorView();
					if (decorView != null) {
						mInputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
					}
					input_bottom.setVisibility(View.GONE);
					et_sendmessage.setText("");
				}
				
			}
		});
	}
	/**
	 * Created with the activity on the main thread, so posted runnables run there.
	 */
	private Handler handler = new Handler();

	// 更新UI操作
	Runnable udpUIRunnable = new Runnable() {
		public void run() {
			try {
				// A missing replyName throws JSONException, and the bar is then not shown.
				final String replyName = get(jo, "replyName");
				//显示回复框
				if (input_bottom.getVisibility()==View.GONE) {
					input_bottom.postDelayed(new Runnable() {
						@Override
						public void run() {
							input_bottom.setVisibility(View.VISIBLE);
							et_sendmessage.setFocusable(true);
							et_sendmessage.setFocusableInTouchMode(true);
							et_sendmessage.requestFocus();
							et_sendmessage.setHint(replyName);
						}
					}, 200);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * 文字输入改变监听
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Empty text disables send; at 200 characters or more a toast warns, but send stays
			// enabled and the text is not cut.
			int i = s.length();
			if (i == 0) {
				btn_send.setEnabled(false);
			} else {
				if (i >= 200) {
					ToastUtils.showLongToast(mContext, "评论不能超过200字");
				}
				btn_send.setEnabled(true);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * In-app share callback: reports channel 1, result 1 to the page and posts a click with
	 * share_type "1", only when the page left a share handler.
	 */
	private DdShareCallBack ddShareCallBack = new DdShareCallBack() {

		@Override
		public void onSendMessage() {
			CompletionHandler completeHandler_h5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
			if (completeHandler_h5ShowShareView != null) {
				JSONObject jo = new JSONObject();
				try {
					jo.put("share_type", 1);  // 分享渠道
					jo.put("share_result", 1); // 分享结果
				} catch (JSONException e) {
					e.printStackTrace();
				}
				completeHandler_h5ShowShareView.complete(jo.toString());
				//点击分享接口:
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "2");
                params.put("item_id", infoid);
                params.put("share_type", "1");
                getDataFromServer(new HttpRequest(420, "http://flow.infoapp.example/flow/system/click", params) {
					@Override
                    public Object parse(JSONObject jobj) throws RequestException {
                        return new MResult<BaseResult>(jobj) {
                            @Override
                            public BaseResult parse(JSONObject jobj) throws RequestException {
                                return new BaseResult(jobj);
                            }
                        };
                    }
                });
			}
		}
	};
	//站内分享
	@Override
	protected void shareToDd() {
		// Builds the message from the parent's share fields; infoid is added only when shareId is
		// set.
		ShareMessageContent obtain = ShareMessageContent.obtain(shareTitle, shareUrl, shareImageurl);
		try {
			JSONObject info = new JSONObject();  
			info.put("infocategory", 1);  // 1表示 资讯
			if (shareId!=null) { 
				info.put("infoid", shareId);
			}
			// org.json drops the key when the value is null, so push and channel launches send no
			// source_type.
			info.put("source_type", source_type);
			obtain.setDdsendinfo(info.toString());
		} catch (JSONException e) {
			
		}
		DdShareManager.startShare2(mContext, obtain, getCurrentUser().getId(), 39, "分享", "分享", false ,ddShareCallBack);
	}

	private void h5InforFlowDetailEmpty() {
		// Tells local listeners this article is empty, with infoid as the extra.
		Intent intent = new Intent("org.lanvavo.college.infoflow.empty");
		intent.putExtra("infoid", infoid);
		LocalBroadcastManager.getInstance(InfoStreamWebActivity.this).sendBroadcast(intent);  
	}
	private void initMplatformActionListener() {
		mplatformActionListener = new PlatformActionListener() {
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
				// Three platform names map to codes 4, 3 and 2; any other platform reports an
				// empty share_type.
				String shareType = "";
				String pName = platform.getName();
				if ("QQ".equals(pName)) {
					shareType = "4";
				}else if ("Wechat".equals(pName)) {
					shareType = "3";
				}else if ("WechatMoments".equals(pName)) {
					shareType = "2";
				}
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("type", "2");
                params.put("item_id", infoid);
                params.put("share_type", shareType);
                getDataFromServer(new HttpRequest(420, "http://flow.infoapp.example/flow/system/click", params) {
					@Override
                    public Object parse(JSONObject jobj) throws RequestException {
                        return new MResult<BaseResult>(jobj) {
                            @Override
                            public BaseResult parse(JSONObject jobj) throws RequestException {
                                return new BaseResult(jobj);
                            }
                        };
                    }
                });
				
				// Success posts the click report first, then returns result 1; error and cancel
				// return result 0 with no report.
				shareResult(platform, true);
			}
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				shareResult(platform, false);
			}
			@Override
			public void onCancel(Platform platform, int action) {
				shareResult(platform, false);
			}
			private void shareResult(Platform platform, boolean b) {
				CompletionHandler completeHandler_h5ShowShareView = jsApi.getCompleteHandler_h5ShowShareView();
				if (completeHandler_h5ShowShareView != null) {
					// Uses the same 4, 3, 2 mapping as onComplete, but as an int with 0 for any
					// other platform.
					int share_type = 0;
					String pName = platform.getName();
					if ("QQ".equals(pName)) {
						share_type = 4;
					}else if ("Wechat".equals(pName)) {
						share_type = 3;
					}else if ("WechatMoments".equals(pName)) {
						share_type = 2;
					}
					int share_result = 0;
					if (b) share_result = 1;
					JSONObject jo = new JSONObject();
					try {
						jo.put("share_type", share_type);  // 分享渠道
						jo.put("share_result", share_result); // 分享结果
					} catch (JSONException e) {
						e.printStackTrace();
					}
					completeHandler_h5ShowShareView.complete(jo.toString());
				} 
			}
		};
	}
	/**
	 * Wall-clock start of the current visible span; 0 means none is pending.
	 */
	private long startTime = 0;
	private void addTime() {
		if (!isNull(channelId) && startTime != 0) {
			long currentTimeMillis = System.currentTimeMillis();
			long timelong = currentTimeMillis - startTime;
			//时长小于100ms，忽略此条数据
			if (timelong < 100) {
				startTime = currentTimeMillis;
				return;
			}
			String todayStr = CountInfoUtil.getTodayStr();
			String infoTimeJsonStr = Prefs.getString(mappContext, "infoTimeJsonStr");
			try {
				if (!isNull(infoTimeJsonStr)) {
					//{todaystr:{channelId :time}}
					JSONObject jo = new JSONObject(infoTimeJsonStr);
					if (jo != null && jo.has(todayStr)) {
						JSONObject channeljo = jo.getJSONObject(todayStr);
						if (channeljo.has(channelId)) {
							// Adds to today's total for the channel: stored 5000 ms plus a 3000 ms
							// span gives 8000.
							long long1 = channeljo.getLong(channelId);
							long1+=timelong;
							channeljo.put(channelId, long1);
						}else{
							channeljo.put(channelId, timelong);
						}
						String toString = jo.toString();
						Prefs.putString(mappContext, "infoTimeJsonStr", toString);
						return;
					}
				}
				// With no stored map or no entry for today, the map is replaced by one holding
				// only today's entry, so totals for earlier days are dropped.
				JSONObject jo = new JSONObject();
				JSONObject channeljo = new JSONObject();
				channeljo.put(channelId, timelong);
				jo.put(todayStr,channeljo);
				String toString = jo.toString();
				Prefs.putString(mappContext, "infoTimeJsonStr", toString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Moves the start to now, so a later pause counts only the time after this save.
			startTime = currentTimeMillis;
		}
	}

}

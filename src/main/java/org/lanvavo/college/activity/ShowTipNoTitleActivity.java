/*
 * Hosts a survey web page with no title bar and answers the page's bridge calls through
 * otherMothdForH5. A share request opens SharePopupMenu; either button path turns a full snapshot
 * of the web view into a JPEG via saveImage. That image goes to a social platform, or, after
 * SelOneActivity returns, to a chat group and/or a single user as an in-app image message.
 * Submitted answers are saved, and when the page passes a url the survey result is fetched
 * (request 366). If it carries target_url, a new instance of this activity opens on answer_url and
 * this one finishes. answerimgurl, the share menu and the success dialog are shared state across
 * these paths.
 */
package org.lanvavo.college.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.brirobex.filemanager.OssManager;
import com.umeng.analytics.MobclickAgent;

import io.rong.imkit.manager.SendImageManager;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.Group;
import org.lanvavo.college.entity.SimpleUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.view.SharePopupMenu;

import wendu.dsbridge.CompletionHandler;
import xtom.frame.exception.RequestException;
import xtom.frame.http.HttpRequest;
import xtom.frame.util.FileUtil;

/**
 * 无标题网页
 *
 */
public class ShowTipNoTitleActivity extends CommonWebActivity{
    
    /**
     * Moment of the last back press that showed the exit hint; onKeyBack compares the next press
     * against it.
     */
    private long time;//返回键按下时间
    /**
     * Answer image address: taken from the intent in getExras, replaced by target_url when a
     * survey result arrives, and returned to the page in h5GetUserInfo.
     */
    private String answerimgurl = "";
    private SharePopupMenu mShareMenu;//分享菜单
    private PlatformActionListener mplatformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		
		}
		// Records an analytics event whose value depends on the platform (QQ, Wechat or
		// WechatMoments); any other platform logs nothing but still gets the success dialog.
		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
			String platform_name = plat.getName();
			if("QQ".equals(platform_name)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "qq");
				MobclickAgent.onEvent(mappContext,"451_share_survey",map);
			}else if("Wechat".equals(platform_name)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "weixin");
				MobclickAgent.onEvent(mappContext,"451_share_survey",map);
			}else if("WechatMoments".equals(platform_name)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext,"451_share_survey",map);
			}
			String shareok = getResources().getString(R.string.ssdk_oks_share_completed);
			success_dialog(shareok);
			
		}
		@Override
		public void onCancel(Platform arg0, int arg1) {
		
		}
	};
	
	@Override
    protected void setTitleFromH5(String pagetitle) {
    }
	
	private Handler handler = new Handler();
	/**
	 * Closes whatever dialog dlg refers to when it runs; success_dialog posts it 2500 ms after
	 * showing a dialog.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (dlg != null) {
				dlg.dismiss();
			}
		}
	};
    
    @Override
    protected void onH5StartGiveParams() {
    	
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate so the extra is already in the intent while the base class's
    	// creation runs.
    	getIntent().putExtra("notitlelay", true);
    	super.onCreate(savedInstanceState);
    }

    /**
     * 重新网址
     */
    @Override
    protected void reloadUrl() {
        
    }
    
    @Override
    protected void h5openWebView(JSONObject target) {
    	
    }
    
    @Override
    protected boolean onKeyBack() {
        // Two presses within 3500 ms close the page. Example: time 0, press at 10000 shows the
        // hint and stores 10000; a press at 12000 gives 2000 < 3500 and finishes. Returning true
        // marks the key as handled either way.
        long now = System.currentTimeMillis();
        if ((now - time) >= 3500) {
            time = now;
            String message = "再按一次返回键退出问卷";
            Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
        } else {
        	finish();
        }
        return true;
    }
    
    @Override
    protected void getExras() {
        // May be null when the launching intent has no such extra.
        answerimgurl = getIntent().getStringExtra("answerimgurl");
    	
    }

    /**
     * 获取控件
     */
    @Override
    protected void findView() {
        
        super.findView();
       
    }

    @Override
    protected void setListener() {
       
    }

    @Override
    protected void loadUrlFailed() {
        super.loadUrlFailed();
    }

    /**
     * 分享菜单
     */
    private void showInviteMenu() {
        // The menu and its listeners are built once and reused on later share requests.
        if(mShareMenu==null){
			mShareMenu = new SharePopupMenu(this, webView);
			mShareMenu.setActionListener(mplatformActionListener);
			mShareMenu.setOnShareBtnClickListener(new SharePopupMenu.OnShareBtnClickListener() {
				@Override
				public void onShareBtnCLick(String platform) {
					// Takes a fresh snapshot on each platform click so the shared picture matches
					// the page as it is now.
					String shareimage = saveImage();
					mShareMenu.sharePicture("", "", "", shareimage, webView);
				}
			});
			mShareMenu.setOnOtherBtnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The extra button closes the menu and lets the user pick a chat group or
					// person instead of an external platform.
					mShareMenu.dissmiss();
					selonemember();
					}
			});
			mShareMenu.setOtherShareView("知行学苑", R.drawable.share_dd_bg);
        }
		mShareMenu.show();
    }

    /**
     * Returns true only when it actually closed a visible menu, and false when there is no menu or
     * it was already hidden.
     */
    public boolean hideInviteMenu() {
        boolean hide = false;
        if (mShareMenu != null){
            if (mShareMenu.isShowing()) {
            	mShareMenu.dissmiss();
                hide = true;
            }
        }
        return hide;
    }
    
    private void selonemember(){
    	// Request code 2 is the one onActivityResult handles to send the snapshot into a chat.
    	Intent intent = new Intent(mContext, SelOneActivity.class);
		startActivityForResult(intent, 2);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Group group = null;
    	SimpleUser mSimpleUser = null;
    	switch (requestCode) {
        case 2: {
                // Either or both of group and user may come back. Each non-null one receives the
                // same snapshot as a file URI and its own analytics event. The success dialog
                // shows even if neither was set.
                if (resultCode == RESULT_OK) {
                	group = data.getParcelableExtra("selgroup");
                	mSimpleUser = data.getParcelableExtra("seluser");
                	ArrayList<Uri> listurl = new ArrayList<Uri>();
                	String shareImage_file = saveImage();
                	listurl.add(Uri.parse("file://" + shareImage_file));
                	if(group != null){
                		SendImageManager.getInstance().sendImages(Conversation.ConversationType.GROUP,group.getGroup_id(), listurl, true);
                		HashMap<String, String> map = new HashMap<String, String>();
        				map.put("success", "dfriend_workgroup");
        				MobclickAgent.onEvent(mappContext,"451_share_survey",map);
                	}
                	if(mSimpleUser != null){
                		SendImageManager.getInstance().sendImages(Conversation.ConversationType.PRIVATE,mSimpleUser.getClient_id(), listurl, true);
                		HashMap<String, String> map = new HashMap<String, String>();
        				map.put("success", "dfriend_single");
        				MobclickAgent.onEvent(mappContext,"451_share_survey",map);
                	}
                	String shareok = getResources().getString(R.string.ssdk_oks_share_completed);
                	success_dialog(shareok);
                 } 
            }
            break;
        }
    	
    }

	/**
	 * Most recent success dialog; each call to success_dialog replaces it, so the delayed runnable
	 * dismisses the newest one.
	 */
	private AlertDialog dlg;
	
	@Override
	protected void success_dialog(String str){
		// Built from an empty styled dialog whose window then gets a custom layout; the content
		// can only be set after show(), because the window is set up then.
		dlg = new AlertDialog.Builder(this, R.style.defdialog)
				.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
		
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.dialog_style);
		window.setContentView(R.layout.dialog_delete_success);

		TextView quit_dialog_message = (TextView) window
				.findViewById(R.id.title);
		quit_dialog_message.setText(str);
		//销毁对话框
		handler.postDelayed(runnable, 2500);
	}
    
    /**
     * 保存图片
     */
    public String saveImage() {
        boolean result = false;
        // Draws the web view's whole captured picture, not only the visible part, into a bitmap of
        // the picture's size.
        Picture picture = webView.capturePicture();
        Bitmap b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        picture.draw(c);
        // One share file per current user; any old file is deleted first, then the bitmap is
        // written as JPEG at quality 90, and the method returns the file's absolute path.
        File f = FileUtil.getShareImageFile(getApplicationContext(), getCurrentUser().getId());
        if (f.exists()) {
        	f.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f.getAbsoluteFile());
            if (fos != null) {
                b.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.close();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f == null && !result) {
            return "";
        } else {
            String absolutePath = f.getAbsolutePath();
            return absolutePath;
        }
    }
	
	private void getSurveyResult() {
		// Asks the server for the result of survey "1" with the user's token and app version. The
		// id 366 ties the reply to the branch in callBackForServerSucess.
		String url = addSysWebService("system_service.php?action=get_survey_result");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", getCurrentUser().getToken());
        params.put("v", getVersionString());
        params.put("survey_id", "1");
        HttpRequest request = new HttpRequest(366, url, params) {
            @Override
            public Object parse(JSONObject obj) throws RequestException {
                Object result = new MResult<BaseResult>(obj) {
                    @Override
                    public BaseResult parse(JSONObject obj) throws RequestException {
                        return new BaseResult(obj);
                    }
                };
                return result;
            }
        };
        getDataFromServer(request);
	}
	
	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
		switch (request.getId()) {
            case 366:
                // The parser built in getSurveyResult wraps the reply in an MResult, so the first
                // object is a BaseResult holding the raw JSON.
                String json = ((BaseResult)((MResult<?>)result).getObjects().get(0)).getJsonString();
                try {
                	JSONObject obj = new JSONObject(json);
                	// With no target_url the reply is ignored. A missing answer_url throws after
                	// answerimgurl has already been updated, and the exception is only printed.
                	if (obj.has("target_url")) {
                		answerimgurl = obj.getString("target_url");
                		String url = obj.getString("answer_url");
                		Intent intent = new Intent(ShowTipNoTitleActivity.this, ShowTipNoTitleActivity.class);
                		intent.putExtra("weburl", url);
                    	intent.putExtra("answerimgurl", answerimgurl);
                    	startActivity(intent);
                    	finish();
                	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
                break;
		}
	}

	@Override
	public void otherMothdForH5(String type, JSONObject tparams) {
		// Showing the menu is a view operation, so runOnUiThread makes sure it runs on the main
		// thread.
		if ("h5ClickToShare".equals(type)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showInviteMenu();
				}
			});
		} else if ("getAnswerFromH5".equals(type)) {
			// The first answer is always saved. The second is saved only when isNull is false for
			// question_id2, and the result is fetched only when isNull is false for url.
			String question_id1 = getJsonString(tparams, "question_id1");
			String answer1 = getJsonString(tparams, "answer1");
			String question_id2 = getJsonString(tparams, "question_id2");
			String answer2 = getJsonString(tparams, "answer2");
			String url = getJsonString(tparams, "url");
			saveSurveyAnswer(question_id1, answer1);
			if (!isNull(question_id2)) {
				saveSurveyAnswer(question_id2, answer2);
			}
			if (!isNull(url)) {
				getSurveyResult();
			}
		} else if ("h5GetUserInfo".equals(type)) {
			// Without a pending completion handler the page gets no reply.
			CompletionHandler<String> handler = jsApi.getCompleteHandler_h5GetUserInfo();
			if (handler != null) {
				JSONObject obj = new JSONObject();
				User user = getCurrentUser();
				String userid = user.getId();
				String username = user.getNickname();
				String useravatar = user.getAvatar();
				// An empty avatar falls back to a fixed default image address; otherwise the
				// stored key is turned into a full file URL by OssManager.
				if (isNull(useravatar)) {
					useravatar = "http://cdn.example/survey/default_avatar.png";
				} else {
					useravatar = OssManager.buildFileUrl(useravatar);
				}
				try {
					obj.put("userid", userid);
					obj.put("username", username);
					obj.put("useravatar", useravatar);
					obj.put("answerimgurl", answerimgurl);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Put failures are only printed, so the page still receives whatever fields were
				// added before the failure.
				handler.complete(obj.toString());
			}
		} else if ("h5CloseQuestionnaire".equals(type)) {
			finish();
		} 
	}
	
}

/*
 * Invite screen that opens a share panel when the user taps the QQ or WeChat row. Both rows go
 * through onClick to showShare, which builds an OnekeyShare invite and shows it as a dialog. The
 * invite has a title formatted with the current user's nickname, a link, text from resources and,
 * if asked for, a logo. The QQ row names QQ as the target platform, while the WeChat row passes no
 * platform.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;

import xtom.frame.http.HttpRequest;

public class ThirdInviteActivity extends BaseActivity implements View.OnClickListener{

	private Button right;
	private ImageButton back;
	private TextView title;
	
	private View qqlay;
	private View wechatlay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_third);
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}
	@Override
	protected void findView() {
		back = (ImageButton) findViewById(R.id.button_title_left);
		right = (Button) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		qqlay = findViewById(R.id.qqlay);
		wechatlay = findViewById(R.id.wechatlay);
	}

	@Override
	protected void getExras() {
	}
	@Override
	protected void setListener() {
		title.setText("第三方");
		// INVISIBLE keeps the button's space in the title bar, unlike GONE.
		right.setVisibility(View.INVISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThirdInviteActivity.this.finish();
			}
		});
		// Both rows share this activity as their listener, and onClick tells them apart by view
		// id.
		qqlay.setOnClickListener(this);
		wechatlay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qqlay:
			showShare(true, "QQ", false, true,true);
			break;
		case R.id.wechatlay:
			showShare(true, null, false, true, true);
			break;
		case R.id.wechatmolay:
			showShare(true, null, false, true, true);
			break;
		}
	}

	@Override
	public void callBackForServerSucess(HttpRequest httpRequest,
			BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest httpRequest,
			BaseResult baseResult) {
	}

	@Override
	protected void callBeforeDataBack(HttpRequest httpRequest) {
	}
	@Override
	protected void callAfterDataBack(HttpRequest httpRequest) {
	}
	
	
	/**
	 * silent and platform go straight to OnekeyShare. isurl chooses between the full invite with a
	 * link and a text-only share, and showlogo adds the logo image to the link share.
	 */
	private void showShare(boolean silent, String platform, boolean queenflag,boolean isurl,boolean showlogo) {
		if(isurl){
			final OnekeyShare oks = new OnekeyShare();
			String g_nickname = getCurrentUser().getNickname();
			String mShareurl = "http://www.app.example/";
			String mShareContent = getResources().getString(R.string.share_invite_content);
			String mShareTitle = getResources().getString(R.string.share_invite_tile);
			
			// The title resource is used as a format pattern, and the current user's nickname
			// fills its first placeholder.
			oks.setTitle(String.format(mShareTitle,g_nickname));
			oks.setTitleUrl(mShareurl);
			oks.setText(mShareContent);
			if (showlogo) oks.setImageUrl("http://images.example/images/logo.png");
			oks.setUrl(mShareurl);
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			// A platform is set only when it is non-null; the WeChat rows pass null.
			if (platform != null)  oks.setPlatform(platform);
			// 令编辑页面显示为Dialog模式
			oks.setDialogMode(true);
			oks.addHiddenPlatform("QQ");// 隐藏QQ分享
			oks.addHiddenPlatform("WechatFavorite");// 隐藏微信收藏
			oks.setInstallUrl("http://www.mob.com");
			oks.setExecuteUrl("kakaoTalkTest://starActivity");
			// 启动分享GUI
			oks.show(this);
		}else {
			final OnekeyShare oks = new OnekeyShare();
			// The text-only share takes its content from the system init info rather than from
			// resources.
			String mShareContent = getSysInitInfo().getsys_share_content();
			oks.setText(mShareContent);
			oks.setSilent(silent);
			if (platform != null)  oks.setPlatform(platform);
			// 令编辑页面显示为Dialog模式
			oks.setDialogMode(true);
			// 启动分享GUI
			oks.show(this);
		}
	}
}

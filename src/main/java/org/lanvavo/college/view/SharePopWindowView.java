/*
 * Share menu shown as a full-width dialog at the bottom of the screen, built from the
 * popupshare_h5 layout. The constructor shows it at once. Each of the three platform buttons
 * stores a ShareSDK platform name in type, reports it to OnShareBtnClickListener and dismisses the
 * dialog. A later share call then runs a silent one-key share to that stored platform. The fourth
 * button dismisses the dialog unless setOtherShareView installs the other-button listener, and
 * tapping upview also dismisses it.
 */
package org.lanvavo.college.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class SharePopWindowView extends BaseManager {

	private Context mContext;
	private AlertDialog dlg = null;
	private View topView;
	private ViewGroup mViewGroup;// 显示的view
	private View upview;
	private LinearLayout bgContainerLayout;
	private LinearLayout shareContentLayout;
	private String type = "";
	private PlatformActionListener mplatformActionListener;
	private OnShareBtnClickListener shareBtnClickListener;
	private boolean isShareMenumDissing = false;
	private TextView titleView;
	private View.OnClickListener otherBtnClicklistener;

	public SharePopWindowView(Activity mContext, View topView) {
		this.mContext = mContext;
		this.topView = topView;
		if (dlg == null) {
			dlg = new AlertDialog.Builder(this.mContext, R.style.defdialog).create();
			dlg.setCanceledOnTouchOutside(true);
			dlg.setCustomTitle(null);
			// Shown here first, so constructing the object puts the menu on screen. The window
			// gravity, width, animation and content are applied afterward to the showing dialog.
			dlg.show();
			Window window = dlg.getWindow();
			window.setGravity(Gravity.BOTTOM); // dialog显示在底部
			// 获取屏幕的宽和高
			Display d = mContext.getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams p = dlg.getWindow().getAttributes();
			// Stretches the dialog to the full display width.
			p.width = d.getWidth(); // 宽度设置为屏幕宽度
			dlg.getWindow().setAttributes(p); // 设置生效
			window.setWindowAnimations(R.style.dialog_style);
			mViewGroup = (ViewGroup) LayoutInflater.from(this.mContext).inflate(R.layout.popupshare_h5, null);
			titleView = (TextView) mViewGroup.findViewById(R.id.textView4);
			View button1 = mViewGroup.findViewById(R.id.temp1);
			button1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each platform button records its name in type for later share calls,
					// notifies the listener and then closes the dialog.
					if (!isShareMenumDissing) {
						type = "WechatMoments";
						if (shareBtnClickListener != null) {
							shareBtnClickListener.onShareBtnCLick(type);
						}
						dissmiss();
					}
				}
			});
			View button2 = mViewGroup.findViewById(R.id.temp2);
			button2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!isShareMenumDissing) {
						type = "Wechat";
						if (shareBtnClickListener != null) {
							shareBtnClickListener.onShareBtnCLick(type);
						}
						dissmiss();
					}
				}
			});
			View button3 = mViewGroup.findViewById(R.id.temp3);
			button3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (!isShareMenumDissing) {
						type = "QQ";
						if (shareBtnClickListener != null) {
							shareBtnClickListener.onShareBtnCLick(type);
						}
						dissmiss();
					}
				}
			});
			View button4 = mViewGroup.findViewById(R.id.temp4);
			// Read during construction; a listener set later through setOnOtherBtnClickListener
			// takes effect only through setOtherShareView.
			if (otherBtnClicklistener != null) {

				button4.setOnClickListener(otherBtnClicklistener);
			} else {
				button4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (!isShareMenumDissing) {

							dissmiss();
						}
					}
				});
			}
			bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);
			upview = mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disables the tapped view first, so further taps during dismissal do nothing.
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});
			window.setContentView(mViewGroup);

		}
	}

	/**
	 * Swaps the fourth button's icon and, if an other-button listener was set, replaces its
	 * dismiss handler with that listener.
	 */
	public void setOtherShareView(String title, int resourseId) {
		ImageView button4 = (ImageView) mViewGroup.findViewById(R.id.temp4);
		button4.setImageResource(resourseId);
		if (otherBtnClicklistener != null) {

			button4.setOnClickListener(otherBtnClicklistener);
		}

	}

	public void setActionListener(PlatformActionListener mplatformActionListener) {
		this.mplatformActionListener = mplatformActionListener;
	}

	public void show() {
		if (dlg != null) {
			// Shows again the dialog created in the constructor, for example after a dismiss.
			dlg.show();
		} else {
			Animation anim2 = AnimationUtils.loadAnimation(mContext, R.anim.top_in2);
			anim2.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					ObjectAnimator animator = ObjectAnimator.ofFloat(shareContentLayout, "translationY", 5f, 0f).setDuration(500);
					animator.start();
				}
			});
			shareContentLayout.setAnimation(anim2);

		}
	}

	public void dissmiss() {
		popmenuAnimationDissmiss();
	}

	private void popmenuAnimationDissmiss() {
		dlg.dismiss();

	}

	public void share(String title, String titleUrl, String text) {

		// Shares to the platform last chosen by a button. type starts empty, so calling this
		// before any choice passes an empty platform name. With no image address, the fixed logo
		// image is used.
		showShare(true, type, title, titleUrl, text, null);

	}

	public void share(String title, String titleUrl, String text, String imageUrl) {
		showShare(true, type, title, titleUrl, text, imageUrl);
	}

	/**
	 * 调用ShareSDK执行分享
	 * 
	 * @param silent
	 *            是否静默分享（不显示编辑页）
	 * @param platformToShare
	 *            指定直接分享平台名称，一旦设置了平台名称，则九宫格不会显示
	 */
	@SuppressWarnings("unused")
	private void showShare(boolean silent, String platformToShare, String title, String titleUrl, String text, String imageUrl) {
		OnekeyShare oks = new OnekeyShare();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(title);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本，所有平台都需要这个字段
		if (TextUtils.isEmpty(text)) {
			// An empty share text falls back to the title link.
			oks.setText(titleUrl);
		} else {
			oks.setText(text);
		}

		if (TextUtils.isEmpty(imageUrl)) {
			// An empty or null image address falls back to a fixed logo address.
			oks.setImageUrl("http://app.example/images/logo.png");

		} else {
			oks.setImageUrl(imageUrl);

		}
		// The shared page link is always the title link.
		oks.setUrl(titleUrl);

		oks.setVenueName("ShareSDK");
		oks.setVenueDescription("This is a beautiful place!");
		// Both share overloads pass true, so no edit page is shown.
		oks.setSilent(silent);
		if (mplatformActionListener != null) {
			oks.setCallback(mplatformActionListener);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// type is initialized to an empty string and only ever assigned literals, so both share
		// overloads always set a platform.
		if (platformToShare != null) {
			oks.setPlatform(platformToShare);
		}
		oks.show(mContext);
	}

	public void setOnShareBtnClickListener(OnShareBtnClickListener shareBtnClickListener) {
		this.shareBtnClickListener = shareBtnClickListener;
	}

	public void setOnOtherBtnClickListener(View.OnClickListener otherBtnClicklistener) {
		this.otherBtnClicklistener = otherBtnClicklistener;
	}

	public interface OnShareBtnClickListener {
		public void onShareBtnCLick(String sharetype);
	}

	public boolean isShowing() {
		// Reflects the dialog created in the constructor.
		return dlg.isShowing();

	}

	public void setTitle(String title) {
		// titleView comes from the inflated layout; if it was not found, the title stays
		// unchanged.
		if (titleView != null) {
			titleView.setText(title);
		}

	}

}

/*
 * Builds a full-screen popup with three sharing-platform buttons, one configurable extra button
 * and a tap-to-close backdrop, and hands the chosen platform to ShareSDK's OnekeyShare. Tapping a
 * platform button stores its name in type, reports it through OnShareBtnClickListener and starts
 * the fade-out; the caller then calls share or sharePicture, which read type as the target
 * platform. show and popmenuAnimationDissmiss are a pair: show tints the backdrop and slides the
 * content in, and the dismiss path reverses that, closing the window only when the fade-out ends.
 * isShareMenumDissing is shared by the button handlers so that taps during the fade-out are
 * ignored.
 */
package org.lanvavo.college.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class SharePopupMenu extends BaseManager {
	private Context mContext;
	private PopupWindow sharepopmenmnu;
	/**
	 * Platform name passed to OnekeyShare; set by a platform button or by setType, and read by
	 * share and sharePicture.
	 */
	private String type = "";
	private ViewGroup mViewGroup;
	private OnShareBtnClickListener shareBtnClickListener;
	private LinearLayout bgContainerLayout;
	private LinearLayout shareContentLayout;
	/**
	 * True from the first frame of the fade-out until it ends; the button handlers check it so a
	 * second tap cannot report another platform or restart the dismissal.
	 */
	private boolean isShareMenumDissing = false;
	private View upview;
	private PlatformActionListener mplatformActionListener;
	private android.view.View.OnClickListener otherBtnClicklistener;
	private View topView;

	public SharePopupMenu(Context mContext, View topView) {
		this.mContext = mContext;
		this.topView = topView;
		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(this.mContext);
			sharepopmenmnu.setWidth(LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());
			sharepopmenmnu.setFocusable(false);
			LayoutInflater mLayoutInflater = LayoutInflater
					.from(this.mContext);
			mViewGroup = (ViewGroup) mLayoutInflater.inflate(
					R.layout.popupshare, null);
			View temp1 = mViewGroup.findViewById(R.id.temp1);
			View temp2 = mViewGroup.findViewById(R.id.temp2);
			View temp3 = mViewGroup.findViewById(R.id.temp3);
			View temp4 = mViewGroup.findViewById(R.id.temp4);
			temp1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignored while the fade-out runs; otherwise record the platform, notify the
					// caller and close the menu.
					if (!isShareMenumDissing) {
						// This name is later passed to OnekeyShare.setPlatform by share or
						// sharePicture.
						type = "WechatMoments";
						if (shareBtnClickListener != null) {
							shareBtnClickListener.onShareBtnCLick(type);
						}
						dissmiss();
					}
				}
			});
			temp2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isShareMenumDissing) {
						type = "Wechat";
						if (shareBtnClickListener != null) {
							shareBtnClickListener.onShareBtnCLick(type);
						}
						dissmiss();
					}
				}
			});
			temp3.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isShareMenumDissing) {
						type = "QQ";
						if (shareBtnClickListener != null) {
							shareBtnClickListener.onShareBtnCLick(type);
						}
						dissmiss();
					}
				}
			});

			// otherBtnClicklistener is only set by setOnOtherBtnClickListener, which cannot run
			// before the constructor, so here the fourth button gets the dismiss-only handler;
			// setOtherShareView attaches a custom listener afterwards.
			if (otherBtnClicklistener != null) {
				temp4.setOnClickListener(otherBtnClicklistener);
			} else {
				temp4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isShareMenumDissing) {
							dissmiss();
						}
					}

				});
			}
			bgContainerLayout = (LinearLayout) mViewGroup
					.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup
					.findViewById(R.id.share_content_layout);
			upview = mViewGroup.findViewById(R.id.upview);
			upview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The backdrop disables itself on tap so repeated taps cannot start several
					// fade-outs; show makes it clickable again.
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setContentView(mViewGroup);
		}
	}

	/**
	 * Replaces the fourth button's icon; call setOnOtherBtnClickListener first, because the custom
	 * listener is only attached here if it is already set.
	 */
	public void setOtherShareView(String name, int imageId) {
		ImageView temp4 = (ImageView) mViewGroup.findViewById(R.id.temp4);
		temp4.setImageResource(imageId);
		if (otherBtnClicklistener != null) {
			temp4.setOnClickListener(otherBtnClicklistener);
		}
	}

	public void setActionListener(PlatformActionListener plerform) {
		this.mplatformActionListener = plerform;
	}

	/**
	 * Same as setActionListener, but returns this so it can be chained with setType.
	 */
	public SharePopupMenu setActionResultListener(PlatformActionListener plerform) {
		this.mplatformActionListener = plerform;
		return this;
	}

	/**
	 * Dims the backdrop, opens the popup and animates the content in; the backdrop goes back to
	 * transparent only at the end of the dismiss animation.
	 */
	public void show() {
		float y = topView.getTranslationY();
		int translationY = (int) y;
		int[] location = new int[2];
		topView.getLocationOnScreen(location);
		int locY = location[1];
		bgContainerLayout.setBackgroundColor(mContext.getResources().getColor(
				R.color.transhalf));
		// showAsDropDown places the popup just below topView, so an offset of minus its height
		// moves the popup's top up to topView's top edge.
		sharepopmenmnu.showAsDropDown(topView, 0, 0 - topView.getHeight());
		bgContainerLayout.setVisibility(View.VISIBLE);
		bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_in));
		shareContentLayout.setVisibility(View.VISIBLE);
		upview.setClickable(true);
		Animation in2 = AnimationUtils.loadAnimation(mContext, R.anim.top_in2);
		in2.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide-in finishes, the content is moved from 5 px down back to 0 over
				// 500 ms, giving a small settling motion.
				ObjectAnimator.ofFloat(shareContentLayout, "translationY",
						new float[] { 5, 0 }).setDuration(500).start();
			}
		});
		shareContentLayout.setAnimation(in2);
	}

	// 隐藏ShareMenu
	public void dissmiss() {
		// Does not check isShareMenumDissing itself; the button handlers do that before calling
		// it.
		popmenuAnimationDissmiss();
	}

	// 隐藏ShareMenu动画
	private void popmenuAnimationDissmiss() {
		// Both views are made INVISIBLE at once and given their out animations; an animating child
		// is still drawn, so the animations play and the views stay hidden afterwards. The window
		// itself closes only when alpha_out ends.
		Animation alpha_out = AnimationUtils.loadAnimation(mContext,
				R.anim.alpha_out);
		alpha_out.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isShareMenumDissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clears the flag, restores the transparent backdrop and closes the window once
				// the fade-out is complete.
				isShareMenumDissing = false;
				bgContainerLayout.setBackgroundColor(mContext.getResources()
						.getColor(R.color.transparent));
				sharepopmenmnu.dismiss();
			}
		});
		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.top_out2));
		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(alpha_out);
	}

	/**
	 * Lets the caller pick the platform without a button tap; returns this for chaining.
	 */
	public SharePopupMenu setType(String type) {
		this.type = type;
		return this;
	}

	/**
	 * Shares silently to whatever platform is currently in type.
	 */
	public void share(String title, String titleUrl, String text) {
		showShare(true, type, title, titleUrl, text);
	}

	/**
	 * Like share, but passes a local image file at path and a View to OnekeyShare.
	 */
	public void sharePicture(String title, String titleUrl, String text,
			String path, View view) {
		showSharePicture(true, type, title, titleUrl, text, path, view);
	}

	/**
	 * Builds a new OnekeyShare on each call; the result callback is attached only when one was
	 * set, and the platform only when it is non-null.
	 */
	private void showShare(boolean silent, String platform, String title,
			String titleUrl, String text) {
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(title);
		// titleUrl 标题跳转链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(text);
		oks.setImageUrl("http://share.example/images/logo.png");
		oks.setUrl(titleUrl);
		oks.setVenueName("ShareSDK");
		oks.setVenueDescription("This is a beautiful place!");
		// 设置静默分享
		oks.setSilent(silent);
		if (mplatformActionListener != null) {
			oks.setCallback(mplatformActionListener);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 指定分享平台
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.show(mContext);
	}

	private void showSharePicture(boolean silent, String platform,
			String title, String titleUrl, String text, String path, View view) {
		// Same steps as showShare, except the image comes from a local path and a View instead of
		// a fixed image URL, and no venue fields are set.
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		// titleUrl 标题跳转链接
		oks.setTitleUrl(titleUrl);
		// text是分享文本
		oks.setText(text);
		// imagePath是本地的图片路径
		oks.setImagePath(path);
		oks.setUrl(titleUrl);
		oks.setViewToShare(view);
		// 设置静默分享
		oks.setSilent(silent);
		if (mplatformActionListener != null) {
			oks.setCallback(mplatformActionListener);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		// 指定分享平台
		if (platform != null) {
			oks.setPlatform(platform);
		}

		oks.show(mContext);
	}

	/** 点击分享平台按钮时回调 **/
	public interface OnShareBtnClickListener {
		/**
		 * Receives the tapped button's platform name: "WechatMoments", "Wechat" or "QQ".
		 */
		public void onShareBtnCLick(String type);
	}

	/** 点击分享平台按钮时的监听器 **/
	public void setOnShareBtnClickListener(
			OnShareBtnClickListener shareBtnClickListener) {
		this.shareBtnClickListener = shareBtnClickListener;
	}

	/**
	 * Takes effect on the fourth button only when setOtherShareView is called afterwards; the
	 * constructor has already attached its own handler.
	 */
	public void setOnOtherBtnClickListener(OnClickListener clickListener) {
		otherBtnClicklistener = clickListener;
	}

	public boolean isShowing() {
		return sharepopmenmnu.isShowing();
	}
}

/*
 * Shows guide overlays that highlight a target view on several CRM screens, each with a hint image
 * placed below the highlighted area. Most entry points go through showGuideView, which builds a
 * GuideViewHelper with a BottomStyle decoration and keeps it in viewHelper. The five-argument
 * showCrmGuideApplication builds a GuideView by hand inside a given container and keeps it in
 * guideView instead. Each dismiss listener clears its own field, and onKeyBack closes whichever
 * overlay is still showing. A tap on the highlighted area is passed on to the anchor view, or for
 * the web view variant to a JavaScript handler.
 */
package org.lanvavo.college.crm;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.guideview.GuideView;
import com.guideview.GuideViewHelper;
import com.guideview.LayoutStyle;
import com.guideview.LightType;
import com.guideview.ViewInfo;
import com.guideview.style.BottomStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.User;

import wendu.dsbridge.DWebView;

public class CRMGuideLianxirenUtil {

	/**
	 * Overlay built by the hand-made showCrmGuideApplication. It is null before first use and is
	 * set back to null by its dismiss callback.
	 */
	private GuideView guideView;
	/**
	 * Helper from the last showGuideView call that built one. Its dismiss callback sets it back to
	 * null.
	 */
	private GuideViewHelper viewHelper = null;

	/**
	 * volatile makes the double-checked locking in getInstance see a fully built instance.
	 */
	private volatile static CRMGuideLianxirenUtil singleton = null;

	public static CRMGuideLianxirenUtil getInstance() {
		if (singleton == null) {
			synchronized (CRMGuideLianxirenUtil.class) {
				if (singleton == null) {
					singleton = new CRMGuideLianxirenUtil();
				}
			}
		}
		return singleton;
	}

	/**
	 * 通讯录页面 公司指导
	 */
	public GuideViewHelper showCrmGuideLianxiren(Activity mContext,
			User user, View addbtn) {
		return showGuideView(mContext, user, addbtn,
				R.drawable.crm_guid_add_customer_company);
	}

	/**
	 * 个人页面 个人指导
	 */
	public GuideViewHelper showCrmGuidePersonal(Activity mContext,
			User user, View addbtn) {
		return showGuideView(mContext, user, addbtn,
				R.drawable.crm_guid_add_customer_person);
	}

	/**
	 * 部门页面 部门指导
	 */
	public GuideViewHelper showCrmGuideDepartment(Activity mContext,
			User user, View addbtn) {
		return showGuideView(mContext, user, addbtn,
				R.drawable.crm_guid_add_customer_department);
	}

	/**
	 * Web view variant: the anchor comes from the caller as a ViewInfo instead of a View, and a
	 * tap goes to the page's JavaScript instead of a native click.
	 */
	public GuideViewHelper showCrmGuideDepartment(Activity mContext,
			User user, ViewInfo viewinfo, DWebView mWebView) {
		return showGuideView(mContext, user, viewinfo,
				R.drawable.crm_guid_add_customer_department, mWebView);
	}

	/**
	 * 应用页面 公司指导
	 */
	public GuideViewHelper showCrmGuideApplication(Activity mContext,
			User user, View addbtn, ViewGroup container,
			FrameLayout.LayoutParams layoutParams, int containerwidth) {
		return showGuideView(mContext, user, addbtn,
				R.drawable.crm_guid_add_customer_company);
	}

	/**
	 * Builds the overlay by hand so it sits inside container rather than over the whole window.
	 * The anchor position is made relative to container: a button at screen (300, 500) in a
	 * container at (0, 200) gives offsetX 300 and offsetY 300. Both views must already be laid
	 * out, because before that getLocationOnScreen and getHeight return zeros.
	 */
	public void showCrmGuideApplication(final Activity mContext,
			User user, final View addbtn, ViewGroup container,
			FrameLayout.LayoutParams layoutParams) {
		//更换自定义锚点
		int[] location = new int[2];
		addbtn.getLocationOnScreen(location);
		int[] location2 = new int[2];
		container.getLocationOnScreen(location2);

		ViewInfo viewinfo = new ViewInfo();
		viewinfo.height = addbtn.getHeight();
		viewinfo.width = addbtn.getWidth();
		viewinfo.offsetX = location[0] - location2[0];
		viewinfo.offsetY = location[1] - location2[1];
		viewinfo.radiusX = 5;
		viewinfo.radiusY = 5;
		guideView = new GuideView(mContext);
		List<ViewInfo> viewInfos = new ArrayList<ViewInfo>();
		viewInfos.add(viewinfo);
		guideView.setViewInfos(viewInfos);

		// 显示
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.guide_mode_layout,
				(ViewGroup) mContext.getWindow().getDecorView(),
				false);
		ImageView img = (ImageView) view.findViewById(R.id.img);
		img.setImageResource(R.drawable.crm_guid_add_customer_company_app);
		LayoutStyle decoration = new BottomStyle(
				view) {
			@Override
			public void showDecorationOnScreen(final ViewInfo viewInfo,
											   final ViewGroup guideParent) {

				// Reuses a decoration view left from an earlier call and only inflates layoutRes
				// when there is none.
				if (decoView == null) {
					decoView = LayoutInflater.from(guideParent.getContext())
							.inflate(layoutRes, guideParent, false);
				}
				guideParent.addView(decoView);

				// Kept invisible until it has been moved, so it never shows at its default
				// position.
				decoView.setVisibility(View.INVISIBLE);
				// Two layout passes are used. The first, once the view is measured, sets the
				// margins and asks for a new layout. The second, after that layout, makes the view
				// visible. Each listener removes itself first, so each runs only once.
				decoView.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// removeOnGlobalLayoutListener exists only from API 16
								// (JELLY_BEAN), so older devices need the deprecated
								// removeGlobalOnLayoutListener.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									decoView.getViewTreeObserver()
											.removeGlobalOnLayoutListener(this);
								} else {
									decoView.getViewTreeObserver()
											.removeOnGlobalLayoutListener(this);
								}
								// 将提示放在目标视图下方
								FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decoView
										.getLayoutParams();
								// Example: a 90 px wide anchor gives a 30 px right margin. With
								// offsetY 300 and height 60, the top margin is 360 plus offset,
								// which puts the hint below the anchor's bottom edge.
								layoutParams.rightMargin = viewInfo.width / 3;
								layoutParams.topMargin = viewInfo.offsetY
										+ viewInfo.height + offset;
								decoView.requestLayout();
								decoView.getViewTreeObserver()
										.addOnGlobalLayoutListener(
												new ViewTreeObserver.OnGlobalLayoutListener() {
													@Override
													public void onGlobalLayout() {
														if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
															decoView.getViewTreeObserver()
																	.removeGlobalOnLayoutListener(
																			this);
														} else {
															decoView.getViewTreeObserver()
																	.removeOnGlobalLayoutListener(
																			this);
														}
														decoView.setVisibility(View.VISIBLE);
													}
												});
							}
						});
			}
		};
		List<LayoutStyle> decorations = new ArrayList<LayoutStyle>();
		decorations.add(decoration);
		// The decoration is added to the GuideView right away, before the GuideView itself is
		// added to the container.
		decoration.showDecorationOnScreen(viewinfo, guideView);
		guideView.setLayoutStyles(decorations);
		guideView.setLightType(LightType.RoundRect);//设置图片所在圆角
		guideView.setAlpha(128);
		// Gives the GuideView the container's screen position, the same origin used to work out
		// offsetX and offsetY.
		guideView.setPointCorrect(location2);
		guideView.setOnClickListener(guideView);
		guideView.setOnDismissListener(new GuideView.OnDismissListener() {

			@Override
			public void dismiss() {
				// Clearing the field lets onKeyBack see that this overlay is no longer showing.
				guideView = null;
			}

			@Override
			public void areaClick(boolean isClick) {
				// A tap inside the highlighted area runs the anchor button's own click handler.
				if (isClick) {
					addbtn.performClick();
				}
			}
		});
		// The overlay takes the container's current height. The caller's layoutParams object is
		// changed in place.
		layoutParams.height = container.getHeight();
		container.addView(guideView, layoutParams);
	}

	/**
	 * A null user falls back to the application's current user. The guide is built only when
	 * isNewUser() returns false; otherwise nothing is shown and the current viewHelper is
	 * returned, which may be null or an earlier helper.
	 */
	private GuideViewHelper showGuideView(final Activity mContext,
													User user, final View addbtn, int resource) {

		User mUser = user;
		if (mUser == null) {
			mUser = ((DingdingApplication) mContext.getApplication()).getCurrentUser();
		}
		if (!mUser.isNewUser()) {
			// Closes a guide that is still on screen, so only one helper shows at a time.
			if (viewHelper != null && viewHelper.isShowing()) {
				viewHelper.dismiss();
			}

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.guide_mode_layout,
					(ViewGroup) mContext.getWindow()
							.getDecorView(), false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setImageResource(resource);

			viewHelper = new GuideViewHelper(
					mContext).addView(addbtn,
					new BottomStyle(view) {
						@Override
						public void showDecorationOnScreen(
								final ViewInfo viewInfo,
								final ViewGroup guideParent) {

							if (decoView == null) {
								decoView = LayoutInflater.from(
										guideParent.getContext()).inflate(
										layoutRes, guideParent, false);
							}
							guideParent.addView(decoView);

							decoView.setVisibility(View.INVISIBLE);
							decoView.getViewTreeObserver()
									.addOnGlobalLayoutListener(
											new ViewTreeObserver.OnGlobalLayoutListener() {
												@Override
												public void onGlobalLayout() {
													if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
														decoView.getViewTreeObserver()
																.removeGlobalOnLayoutListener(
																		this);
													} else {
														decoView.getViewTreeObserver()
																.removeOnGlobalLayoutListener(
																		this);
													}
													// 将提示放在目标视图下方
													FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decoView
															.getLayoutParams();
													// Only the top margin is set here, with no right
													// margin, so the hint sits offset pixels below the
													// anchor's bottom edge.
													layoutParams.topMargin = viewInfo.offsetY
															+ viewInfo.height
															+ offset;
													decoView.requestLayout();
													decoView.getViewTreeObserver()
															.addOnGlobalLayoutListener(
																	new ViewTreeObserver.OnGlobalLayoutListener() {
																		@Override
																		public void onGlobalLayout() {
																			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
																				decoView.getViewTreeObserver()
																						.removeGlobalOnLayoutListener(
																								this);
																			} else {
																				decoView.getViewTreeObserver()
																						.removeOnGlobalLayoutListener(
																								this);
																			}
																			decoView.setVisibility(View.VISIBLE);
																		}
																	});
												}
											});
						}
					}).type(LightType.RoundRect).autoNext()
					.onDismiss(new GuideView.OnDismissListener() {

						@Override
						public void dismiss() {
							viewHelper = null;
						}

						@Override
						public void areaClick(boolean isClick) {
							// A tap inside the highlighted area runs the anchor's own click
							// handler.
							if (isClick) {
								addbtn.performClick();
							}
						}
					});
			viewHelper.show();

		}
		return viewHelper;
	}

	/**
	 * Same flow as the View overload, but anchored at a ViewInfo supplied by the caller rather
	 * than a View, with taps reported to mWebView.
	 */
	private GuideViewHelper showGuideView(final Activity mContext,
			User user, ViewInfo viewinfo, int resource,
			final DWebView mWebView) {

		User mUser = user;
		if (mUser == null) {
			mUser = ((DingdingApplication) mContext.getApplication()).getCurrentUser();
		}
		if (!mUser.isNewUser()) {
			if (viewHelper != null && viewHelper.isShowing()) {
				viewHelper.dismiss();
			}

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.guide_mode_layout,
					(ViewGroup) mContext.getWindow()
							.getDecorView(), false);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			img.setImageResource(resource);

			viewHelper = new GuideViewHelper(
					mContext).addView(viewinfo,
					new BottomStyle(view) {
						@Override
						public void showDecorationOnScreen(
								final ViewInfo viewInfo,
								final ViewGroup guideParent) {

							if (decoView == null) {
								decoView = LayoutInflater.from(
										guideParent.getContext()).inflate(
										layoutRes, guideParent, false);
							}
							guideParent.addView(decoView);

							decoView.setVisibility(View.INVISIBLE);
							decoView.getViewTreeObserver()
									.addOnGlobalLayoutListener(
											new ViewTreeObserver.OnGlobalLayoutListener() {
												@Override
												public void onGlobalLayout() {
													if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
														decoView.getViewTreeObserver()
																.removeGlobalOnLayoutListener(
																		this);
													} else {
														decoView.getViewTreeObserver()
																.removeOnGlobalLayoutListener(
																		this);
													}
													// 将提示放在目标视图下方
													FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) decoView
															.getLayoutParams();
													layoutParams.topMargin = viewInfo.offsetY
															+ viewInfo.height
															+ offset;
													decoView.requestLayout();
													decoView.getViewTreeObserver()
															.addOnGlobalLayoutListener(
																	new ViewTreeObserver.OnGlobalLayoutListener() {
																		@Override
																		public void onGlobalLayout() {
																			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
																				decoView.getViewTreeObserver()
																						.removeGlobalOnLayoutListener(
																								this);
																			} else {
																				decoView.getViewTreeObserver()
																						.removeOnGlobalLayoutListener(
																								this);
																			}
																			decoView.setVisibility(View.VISIBLE);
																		}
																	});
												}
											});
						}
					}).type(LightType.RoundRect).autoNext()
					.onDismiss(new GuideView.OnDismissListener() {

						@Override
						public void dismiss() {
							viewHelper = null;
						}

						@Override
						public void areaClick(boolean isClick) {
							if (isClick) {
								// Sends the JSON text {"type":"department"} to the page's
								// customerListGuideClicked handler through dsbridge.
								JSONObject mJson = new JSONObject();
								try {
									mJson = mJson.put("type", "department");
								} catch (JSONException e) {
									e.printStackTrace();
								}
								String param = mJson.toString();
								mWebView.callHandler(
										"customerListGuideClicked",
										new Object[] { param });
							}

						}
					});
			viewHelper.show();

		}
		return viewHelper;
	}

	/**
	 * Closes the showing helper and the hand-built overlay if either is on screen, and returns
	 * true if at least one of them was closed.
	 */
	public boolean onKeyBack() {
		boolean isViewHelper = false;
		if (viewHelper != null && viewHelper.isShowing()) {
			viewHelper.dismiss();
			isViewHelper = true;
		}
		boolean isGuideView = false;
		if ((guideView != null && guideView.isShown())) {
			guideView.dismiss();
			isGuideView = true;
		}
		return isViewHelper || isGuideView;
	}
}

/*
 * Holds one pair of slide-in and slide-out animations loaded from resources, plus a shared flag
 * telling whether a slide is running. Only the constructor loads the animations, so getInstance
 * must run before the static getters return anything. Taking either animation clears the flag, and
 * each animation's end listener sets it again.
 */
package org.lanvavo.college.util;

import android.app.Activity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.lanvavo.college.R;

public class LoadAnimationUtils {
	private static LoadAnimationUtils instance = null;
	private static Animation leftoutAnimation = null; // 页面左出动画
	private static Animation leftinAnimation = null; // 页面左入动画
	/**
	 * Starts true, meaning no slide is running.
	 */
	private static boolean isAnimationFinish = true;

	private LoadAnimationUtils(Activity activity) {
		leftinAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.left_in);
		leftoutAnimation = AnimationUtils.loadAnimation(activity,
				R.anim.left_out);
		// 动画效果
		leftoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationFinish = true;
			}
		});
		leftinAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isAnimationFinish = true;
			}
		});

	}

	public static LoadAnimationUtils getInstance(Activity activity) {
		// The activity passed on the first call loads the animations, and later arguments are
		// ignored.
		if (null == instance) {
			instance = new LoadAnimationUtils(activity);
		}
		return instance;
	}

	public static Animation getLeftOutAnimation() {
		// Cleared on handout and set back only by an end listener, so the flag stays false until
		// one of the two animations ends.
		isAnimationFinish = false;
		return leftoutAnimation;
	}

	public static Animation getLeftInAnimation() {
		isAnimationFinish = false;
		return leftinAnimation;
	}

	public static boolean isAnimatinFinish() {
		return isAnimationFinish;
	}
}

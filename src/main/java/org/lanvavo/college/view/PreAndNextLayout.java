/*
 * Sets up the library refresh/load-more layout with a pull-down header and a pull-up footer whose
 * labels name the previous or next item to load. Callers set pretextstr and nexttextstr, and each
 * listener reads them on every callback, falling back to fixed text when they are null or empty.
 * The base layout calls the listeners through pulling, loading, success, failure and reset. Each
 * listener finds its views in the view it is passed and caches them.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class PreAndNextLayout extends XtomRefreshLoadmoreLayout {

	public PreAndNextLayout(Context context) {
		// The one-argument form delegates to the two-argument one, so init runs exactly once per
		// construction.
		this(context,null);
	}

	public PreAndNextLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PreAndNextLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		init();
	}

	/**
	 * Read at each callback rather than copied, so a new value appears the next time the header or
	 * footer is pulled or reset.
	 */
	public String pretextstr;
	public String nexttextstr;

	/**
	 * Registers the header and footer layouts with their listeners and passes 300 to the base
	 * class as its animation duration.
	 */
	private void init() {
		setRefreshView(R.layout.refresh_normal, new RefeshListener());
		setLoadmoreView(R.layout.loadmore_normal, new LoadmoreListener());
		setAnimationDuration(300);
	}

	/**
	 *  加载更多视图的加载监听
	 *
	 */
	private class LoadmoreListener implements
			XtomRefreshLoadmoreLayout.LoadmoreViewListener {
		private TextView textView;
		private ProgressBar progressBar;

		@Override
		public void onPulling(View loadmoreView, float order) {
			// An order below 1 shows the pull text, and 1 or more shows the release text. The
			// footer rewrites its text on every call and has no arrow.
			findView(loadmoreView);
			if (order < 1) {
				if (!isNull(nexttextstr)) {
					textView.setText("上拉加载  " +  nexttextstr);
				}else{
					textView.setText("上拉加载后一天的工作");
				}
			} else {
				if (!isNull(nexttextstr)) {
					textView.setText("松开加载  " +  nexttextstr);
				}else{
					textView.setText("松开加载");
				}
			}
		}

		@Override
		public void onReset(View loadmoreView) {
			findView(loadmoreView);
			progressBar.setVisibility(View.GONE);
			if (!isNull(nexttextstr)) {
				textView.setText("上拉加载  " +  nexttextstr);
			}else{
				textView.setText("上拉加载后一天的工作");
			}
		}

		@Override
		public void onLoadmore(View loadmoreView) {
			findView(loadmoreView);
			progressBar.setVisibility(View.VISIBLE);
			textView.setText("正在加载");
		}

		@Override
		public void onSuccess(View loadmoreView) {
			findView(loadmoreView);
			progressBar.setVisibility(View.GONE);
			textView.setText("加载成功");
		}

		@Override
		public void onFailed(View loadmoreView) {
			findView(loadmoreView);
			progressBar.setVisibility(View.GONE);
			textView.setText("加载失败");
		}
		
		private void findView(View loadmoreView) {
			// Views are looked up only while a cached reference is null, so later callbacks reuse
			// the first lookup.
			if (null == textView || null == progressBar) {
				textView = (TextView) loadmoreView.findViewById(R.id.loadmore_textview);
				progressBar = (ProgressBar) loadmoreView.findViewById(R.id.loadmore_progressbar);
			}
		}
	}

	/**
	 * 下拉刷新视图的刷新监听
	 *
	 */
	private class RefeshListener implements XtomRefreshLoadmoreLayout.RefreshViewListener {
		private ImageView arrowView;
		private TextView textView;
		private ProgressBar progressBar;

		@Override
		public void onPulling(View refreshView, float order) {
			findView(refreshView);
			// pull_min1 and pull_max1 remember which side of 1 the last callback was on, so the
			// text and the arrow change only when order crosses 1. Orders 0.4, 0.8 and 1.1 flip
			// the arrow once, at 1.1, and leave the reset text in place before that.
			if (order < 1) {
				if(pull_max1){
					if(!isNull(pretextstr)){
						textView.setText("下拉加载  " +  pretextstr);
					}else{
						textView.setText("下拉加载前一天的工作");
					}
				arrowView.startAnimation(mRotateDownAnim);
				}
				pull_min1 = true;
				pull_max1 = false;

			} else {
				if(pull_min1){
					if(!isNull(pretextstr)){
						textView.setText("松开加载  " +  pretextstr);
					}else{
						textView.setText("松开加载");
					}
					
				arrowView.startAnimation(mRotateUpAnim);
				}
				pull_min1 = false;
				pull_max1 = true;
			}
		}

		@Override
		public void onReset(View refreshView) {
			findView(refreshView);
			// Clearing drops the rotation that fillAfter kept, so the arrow is shown again
			// unrotated.
			arrowView.clearAnimation();
			arrowView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			if (!isNull(pretextstr)) {
				textView.setText("下拉加载  " +  pretextstr);
			}else{
				textView.setText("下拉加载前一天的工作");
			}
		}

		@Override
		public void onRefresh(View refreshView) {
			findView(refreshView);
			arrowView.clearAnimation();
			// While loading, the arrow is hidden but still takes its space, and the spinner takes
			// its place.
			arrowView.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			textView.setText("正在加载");
		}

		@Override
		public void onSuccess(View refreshView) {
			findView(refreshView);
			// After success or failure, the arrow and spinner are GONE until onReset makes the
			// arrow visible again.
			arrowView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			textView.setText("加载成功");
		}

		@Override
		public void onFailed(View refreshView) {
			findView(refreshView);
			arrowView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			textView.setText("加载失败");
		}
		
		private void findView(View refreshView) {
			if (null == arrowView || null == textView || null == progressBar) {
				arrowView = (ImageView) refreshView.findViewById(R.id.refresh_arrow);
				textView = (TextView) refreshView.findViewById(R.id.refresh_textview);
				progressBar = (ProgressBar) refreshView.findViewById(R.id.refresh_progressbar);
			}
		}
		
		/**
		 * The flags start on the pull side, so the first crossing past 1 is the first pulling
		 * callback that changes anything.
		 */
		private boolean pull_min1 =true;
		private boolean pull_max1 = false;
		/***
		 * RotateAnimation四参数 float fromDegrees 动画开始时的角度 float toDegrees
		 * 动画结束时的角度 int pivotXType 旋转坐标X轴的伸缩模式 float pivotXValue
		 * 旋转坐标 X的伸缩值。0.5为图片的中心 int pivotYType 旋转坐标Y轴的伸缩模式 float pivotYValue
		 * 旋转坐标 Y的伸缩值。0.5为图片的中心
		 */
		private final int ROTATE_ANIM_DURATION = 180;
		/**
		 * Turns the arrow half a turn about its centre over 180 ms; fillAfter holds that pose
		 * until mRotateDownAnim turns it back or onReset clears it.
		 */
		private Animation mRotateUpAnim = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		{
			// Instance initializers run in source order with the field initializers, so each block
			// runs after the animation above it has been created.
			mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateUpAnim.setFillAfter(true);
		}
		private Animation mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		{
			mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
			mRotateDownAnim.setFillAfter(true);
		}
	}
	/**
	 * Treats null and the empty string alike; both listeners use it to choose between the caller's
	 * label and the default text.
	 */
	protected boolean isNull(String nulltxt) {
		if(nulltxt == null||"".equals(nulltxt)){
			return true;
		}
		return false;
	}
}

/*
 * Fragment base that links a PullRefreshView with a top gradient view and a content view, all
 * assigned by subclasses. setGradientTopView turns scroll distance divided by pullDownDistance
 * into one of eight background drawables. The animate and go methods forward to pullRefreshView
 * only when it is set. animateUpFromCreat reads the "info_tab_expended" argument once and then
 * resets it, choosing between animating up and simply showing contentView.
 */
package org.lanvavo.college;

import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import org.lanvavo.college.view.PullRefreshView;

/**
 * 框架类: 基类Fragment 带父类- 下拉刷新
 */
public abstract class BasePullFragment extends BaseFragment {

	protected int pullDownDistance;
	protected View gradientTopView;
	protected View contentView;
	protected View titleFront;
	protected PullRefreshView pullRefreshView;
	

	
	protected void setGradientTopView(int scrollDistance){
		// Float division by pullDownDistance: 0 scroll with a 0 distance gives NaN, which fails
		// every comparison and lands on pull_7. Example: 150 over 400 is 0.375, which is not below
		// 0.375 but is below 0.5, so it selects pull_3.
		float degree = (float)scrollDistance/pullDownDistance;
		if (degree>1) {
			degree = 1;
		}
		if(degree<0.1){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_0);
			log_w("setGradientTopView   jbshape_frag_pull_0");
		}else if(degree<0.25){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_1);
			log_w("setGradientTopView   jbshape_frag_pull_1");
		}else if(degree<0.375){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_2);
			log_w("setGradientTopView   jbshape_frag_pull_2");
		}else if(degree<0.5){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_3);
			log_w("setGradientTopView   jbshape_frag_pull_3");
		}else if(degree<0.625){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_4);
			log_w("setGradientTopView   jbshape_frag_pull_4");
		}else if(degree<0.75){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_5);
			log_w("setGradientTopView   jbshape_frag_pull_5");
		}else if(degree<0.875){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_6);
			log_w("setGradientTopView   jbshape_frag_pull_6");
		}else if(degree<1){
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_7);
			log_w("setGradientTopView   jbshape_frag_pull_7");
		}else{
			gradientTopView.setBackgroundResource(R.drawable.jbshape_frag_pull_7);
			log_w("setGradientTopView   jbshape_frag_pull_7");
		}
	}
	
	protected int getMaskColor(float degree){
		// Alpha rises linearly from 112 at degree 0 to 255 at degree 1 over white; for example,
		// 0.5 gives 112 + (int)71.5 = 183.
		return Color.argb(112+(int)(143*degree), 255, 255, 255);
	}
	
	public void animateUp(){
		if (pullRefreshView!=null) {
			pullRefreshView.animateToPositionForUp();
		}
	}
	
	public void animateDown(){
		if (pullRefreshView!=null) {
			pullRefreshView.animateToPositionForDown();
		}
	}
	
	/**
	 * 设置滚动条到页面顶端
	 */
	public void goTop(){
		if (pullRefreshView!=null) {
			pullRefreshView.goTop();
		}
		
	}
	
	/**
	 * 设置滚动条到页面底部
	 */
	public void goDown(){
		if (pullRefreshView!=null) {
			pullRefreshView.goDowm();
		}
		
	}
	
	/**
	 * 创建时根据参数 info_tab_expended 决定是否执行上移动画
	 */
	public void animateUpFromCreat(){
		if (getArguments()!=null) {
			boolean info_tab_expended = getArguments().getBoolean("info_tab_expended", false);
			if (info_tab_expended) {
				// Posting defers animateUp to the view's message queue, so it runs after the
				// current creation work instead of during it.
				contentView.post(new Runnable() {
					
					@Override
					public void run() {
						animateUp();
					}
				});
				// Fragment arguments persist across recreation, so the flag is cleared here to
				// keep the up-animation from repeating.
				getArguments().putBoolean("info_tab_expended", false);
			}else {
				contentView.setVisibility(View.VISIBLE);	
			}
			
			log_w("animateUpFromCreat  info_tab_expended."+"="+info_tab_expended);
		}else{
			contentView.setVisibility(View.VISIBLE);
			log_w("animateUpFromCreat  contentView.setVisibility(View.VISIBLE)");
		}
	}
	
	public void hideContentView(){
		if (contentView!=null) {
			// INVISIBLE keeps the view's layout space, unlike GONE.
			contentView.setVisibility(View.INVISIBLE);
		}
	}
	protected void hideMe(){
    	FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // The fragment is hidden rather than removed, so its views and state survive for a later
        // show.
        ft.hide(this);
        ft.commit();    
    }
	
 
}

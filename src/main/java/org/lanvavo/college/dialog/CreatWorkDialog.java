/*
 * Offers four create actions in a drop-down menu dialog, and each item click forwards to the
 * matching CreatSelListener method. onCreate only sets the layout. show() positions the window,
 * looks up and wires the items, and animates the panel open, so every show call redoes that setup
 * and replays the animation. cancel closes the dialog through dismiss.
 */
package org.lanvavo.college.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.lanvavo.college.R;

/**
 * 创建工作菜单弹窗
 */

public class CreatWorkDialog extends Dialog implements View.OnClickListener{
    /**
     * Must not be null, because onClick calls it without checking.
     */
    private CreatSelListener selclicklistener;
    private TextView newwork,newgg,newqiandao,newmore;
    private View downlay;

    /**
     * Uses the default dialog theme; the other constructor takes an explicit theme resource.
     */
    public CreatWorkDialog(Context context,CreatSelListener selclicklistener) {
        super(context);
        this.selclicklistener=selclicklistener;
    }

    public CreatWorkDialog(Context context,int theme,CreatSelListener selclicklistener) {
        super(context,theme);
        this.selclicklistener=selclicklistener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceStace) {
        super.onCreate(savedInstanceStace);
        // The content view is set here, and show() relies on it for every findViewById.
        setContentView(R.layout.dialog_creatwork);
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show(){
    	// super.show() comes first because the first show triggers onCreate, and so
    	// setContentView. Looking the views up before it would return null.
    	super.show();
    	 //设置window属性
        Window window = getWindow();
        WindowManager.LayoutParams a = window.getAttributes();
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner. Like the 780 width,
        // they are raw pixels and not dp, so the placement differs between screen densities.
        window.setGravity(Gravity.LEFT | Gravity.TOP);   //可以自己定义位置
        a.x = 200;
        a.y = 100;
        a.width = 780;
        window.setAttributes(a);

        newwork=(TextView)findViewById(R.id.newwork);
        newgg=(TextView)findViewById(R.id.newgg);
        newqiandao=(TextView)findViewById(R.id.newqiandao);
        newmore=(TextView)findViewById(R.id.newmore);
        
        newwork.setOnClickListener(this);
        newgg.setOnClickListener(this);
        newqiandao.setOnClickListener(this);
        newmore.setOnClickListener(this);
        
        
        downlay=findViewById(R.id.downlay);
		ValueAnimator valueAnimator = null;
		// Grows the panel's height from 0 to 450 px over 250 ms at a steady rate. For example,
		// about 125 ms in, the height is about 225.
		valueAnimator = ValueAnimator.ofInt(new int[] {0, 450});
		valueAnimator.setDuration(250);
		valueAnimator.setInterpolator(new LinearInterpolator());
		//animator的事件监听
		valueAnimator.addListener(new Animator.AnimatorListener() {
		    @Override
		    public void onAnimationStart(Animator arg0) {
		        //动画开始时调用
		    }
		     
		    @Override
		    public void onAnimationRepeat(Animator arg0) {
		    }
		     
		    @Override
		    public void onAnimationEnd(Animator arg0) {
		        //动画结束时调用
		    }
		     
		    @Override
		    public void onAnimationCancel(Animator arg0) {
		    }
		});
		
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		    @Override
		    public void onAnimationUpdate(ValueAnimator animation) {
		        //获取当前动画的进度值，整型，0-450之间
		        Integer value = (Integer) animation.getAnimatedValue();
		        // Each frame writes the new height into downlay's layout params and sets them
		        // back, which triggers a re-layout.
		        ViewGroup.LayoutParams layoutParams=downlay.getLayoutParams();
		        layoutParams.height=value;
		        downlay.setLayoutParams(layoutParams);
		        Log.w("StretchAnimation", "h="+value);
		    }
		});
		//开始动画
		valueAnimator.start();
    }
    
    @Override
    public void cancel(){
    	// Calls dismiss rather than Dialog.cancel, so an OnCancelListener on this dialog is not
    	// told.
    	super.dismiss();
    	
    }
    
    
    /**
     * A view Animation that sets the target view's height in step with the animation's
     * interpolated progress.
     */
    private class StretchAnimation extends Animation {
    	private View mStretchView;
    	private int startHeight;
    	private int deltaHeight; // 高度变化
    	public StretchAnimation(View stretchView, int startHeight, int endHeight) {
    		this.startHeight = startHeight;
    		deltaHeight = endHeight - startHeight;
    		mStretchView = stretchView;
    	}
    	
    	
    	@Override
    	protected void applyTransformation(float interpolatedTime, Transformation t) {
    		if (mStretchView != null) {
    			ViewGroup.LayoutParams params = mStretchView.getLayoutParams();
				// Example: with start 0, end 450 and interpolatedTime 0.5, h = 0 + 450 * 0.5 =
				// 225.
				int h=(int)(startHeight + deltaHeight * interpolatedTime);
    			params.height = h;
    			mStretchView.setLayoutParams(params);
    			Log.w("StretchAnimation", "h="+params.height);
    		}
    	}
    }

	@Override
	public void onClick(View v) {
		// Maps each menu item's id to one listener callback; other ids are ignored.
		switch (v.getId()) {
		case R.id.newwork:
			selclicklistener.new_work();
		break;
		case R.id.newgg:
			selclicklistener.new_gg();
		break;
		case R.id.newqiandao:
			selclicklistener.new_qiandao();
			break;
		case R.id.newmore:
			selclicklistener.new_more();
		break;
		default:
			break;
		}
	}
    
	public interface CreatSelListener{
		public void new_work();
		public void new_gg();
		public void new_qiandao();
		public void new_more();
	}
}

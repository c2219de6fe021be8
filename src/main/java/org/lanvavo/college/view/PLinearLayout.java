/*
 * Never intercepts, so children receive touches first, and takes every touch that reaches the
 * layout itself, logging raw screen coordinates under the tag "mlp".
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * 消费自身的触摸事件并输出日志
 */
public class PLinearLayout extends LinearLayout {
		public PLinearLayout(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public PLinearLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			//false: 不拦截, 事件继续向子View传递
	        return false;
		}
		
		

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// getAction is compared without masking, so multi-touch pointer actions fall to the
			// default branch. Returning true, including on ACTION_DOWN, keeps the following move
			// and up events coming to this view.
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN://按下事件
	                int lastX = (int) event.getRawX();
	                int lastY = (int) event.getRawY();
	                Log.w("mlp", "onTouchEvent ACTION_DOWN lastX="+lastX+",lastY = "+lastY);
	                break;
	            case MotionEvent.ACTION_MOVE:
	                int currentX = (int) event.getRawX();
	                int currentY = (int) event.getRawY();
	                Log.w("mlp", "onTouchEvent ACTION_MOVE lastX="+currentX+",lastY = "+currentY);
	                break;
	            default:
	            	Log.w("mlp", "onTouchEvent default");
	            	break;
			}
			return true;
		}

}

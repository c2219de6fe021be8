/*
 * Wraps a focusable PopupWindow, sized to its content, that holds either a two-option or a
 * one-option layout. Callers construct it, set the option texts and click listeners, and then call
 * show. dimiss closes it, and getpopwindow gives direct access to the window for further setup.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class OptionPopupMenu  extends BaseManager {
	
	private Context mContext;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	
	private TextView option1_1;
	private TextView option1_2;

	public OptionPopupMenu(Context context,int optionsnum) {
		super();
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable is set so that the focusable popup can be closed by a touch
		// outside it or by the back key.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		// Exactly 2 selects the two-option layout; every other count falls back to options_1.
		if(optionsnum==2){
			mViewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.options, null);
		}else {
			mViewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.options_1, null);
		}
		// Both labels are looked up whatever layout was inflated; the text and listener setters
		// assume the inflated layout holds that id.
		option1_1 = (TextView)mViewGroup.findViewById(R.id.option1_1);
		option1_2 = (TextView)mViewGroup.findViewById(R.id.option1_2);
		mWindow.setContentView(mViewGroup);

	}

	/**
	 * Places the window at the top-right corner of the screen with zero offset in both directions.
	 */
	public void show(){
		/**
		 * xgravity - 这个参数是 Gravity 中的一个常量，作用定位，如 Gravity.CENTER。 
		 * x - 这个参数是 int 类型，指定原点位置的 x 的偏移值，即水平偏移值。 
		 * y - 这个参数是 int 类型，指定原点位置的 y 的偏移值，即竖直偏移值。
		 */
		mWindow.showAtLocation(mViewGroup, Gravity.RIGHT|Gravity.TOP, 0, 0);//使用相对于屏幕的绝对位置
	}

	public PopupWindow getpopwindow(){
		return mWindow;
	}
	
	public void setoptiontxt_1(String text){
		option1_1.setText(text);
	}
	
	public void setoptiontxt_2(String text){
		option1_2.setText(text);
	}
	
	public void setop1lisner(android.view.View.OnClickListener r){
		option1_1.setOnClickListener(r);
	}
	
	public void setop2lisner(android.view.View.OnClickListener r){
		option1_2.setOnClickListener(r);
	}
	
	public void dimiss(){
		mWindow.dismiss();
	}
}

/*
 * Builds a focusable PopupWindow, sized to its content, and picks one of three option layouts by
 * count. It offers per-option text setters, click-listener setters, show and dimiss. Text can be
 * given as a String or as a string resource ID. All four labels are looked up at construction, and
 * each setter relies on the inflated layout having the matching id.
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

public class OptionPopupMenu_3  extends BaseManager {
	
	private Context mContext;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	
	private TextView option1_1;
	private TextView option1_2;
	private TextView option1_3;
	private TextView option1_4;

	public OptionPopupMenu_3(Context context,int optionsnum) {
		super();
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the focusable popup close on an outside touch or the back
		// key.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		
		// 3 selects options_3 and 2 selects options; any other count, including 4, falls back to
		// options_1.
		if(optionsnum==3){
			mViewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.options_3, null);
		}else if(optionsnum==2){
			mViewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.options, null);
		}else {
			mViewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.options_1, null);
		}
		
		
		// All four ids are queried for every layout choice, before the content view is attached to
		// the window.
		option1_1 = (TextView)mViewGroup.findViewById(R.id.option1_1);
		option1_2 = (TextView)mViewGroup.findViewById(R.id.option1_2);
		option1_3 = (TextView)mViewGroup.findViewById(R.id.option1_3);
		option1_4 = (TextView)mViewGroup.findViewById(R.id.option1_4);
		
		mWindow.setContentView(mViewGroup);

	}

	/**
	 * Shows the window at the screen's top-right corner with no offset.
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
	
	public void setoptiontxt_3(String text){
		option1_3.setText(text);
	}
	public void setoptiontxt_4(String text){
		option1_4.setText(text);
	}
	
	/**
	 * The int overloads pass a string resource ID to TextView.setText(int), so a plain number that
	 * is not a resource ID makes the resource lookup throw. An int argument always selects these
	 * overloads rather than the String ones.
	 */
	public void setoptiontxt_1(int text){
		option1_1.setText(text);
	}
	
	public void setoptiontxt_2(int text){
		option1_2.setText(text);
	}
	
	public void setoptiontxt_3(int text){
		option1_3.setText(text);
	}
	public void setoptiontxt_4(int text){
		option1_4.setText(text);
	}
	
	public void setop1lisner(android.view.View.OnClickListener r){
		option1_1.setOnClickListener(r);
	}
	
	public void setop2lisner(android.view.View.OnClickListener r){
		option1_2.setOnClickListener(r);
	}
	
	public void setop3lisner(android.view.View.OnClickListener r){
		option1_3.setOnClickListener(r);
	}
	
	public void setop4lisner(android.view.View.OnClickListener r){
		option1_4.setOnClickListener(r);
	}
	
	public void dimiss(){
		mWindow.dismiss();
	}
}

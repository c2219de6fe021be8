/*
 * Builds a focusable, content-sized PopupWindow from a single six-option layout, and uses the
 * constructor's count to decide which options are visible. Callers then set texts, as Strings or
 * string resource IDs, set click listeners, toggle the red dot on the fifth option, and call show
 * or dimiss. After construction, only option four's visibility has a setter.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.lanvavo.college.R;
import org.lanvavo.college.util.BaseUtil;

import xtom.frame.BaseManager;

public class OptionPopupMenu_New  extends BaseManager {
	
	private Context mContext;
	private PopupWindow mWindow;
	private ViewGroup mViewGroup;
	
	private TextView option1_1;
	private TextView option1_2;
	private TextView option1_3;
	private TextView option1_4;
	private TextView option1_5;
	private TextView option1_6;

		public OptionPopupMenu_New(Context context,int optionscount) {
		super();
		mContext = context;
		mWindow = new PopupWindow(mContext);
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable lets the focusable popup close on an outside touch or the back
		// key.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setFocusable(true);
		

			// The same layout is used for every count; the count only affects visibility below.
			mViewGroup = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.options_new, null);
		

	

		// All six labels are looked up before visibility is set, and each setter relies on the
		// matching id being in options_new.
		option1_1 = (TextView)mViewGroup.findViewById(R.id.option1_1);
		option1_2 = (TextView)mViewGroup.findViewById(R.id.option1_2);
		option1_3 = (TextView)mViewGroup.findViewById(R.id.option1_3);
		option1_4 = (TextView)mViewGroup.findViewById(R.id.option1_4);
		option1_5 = (TextView)mViewGroup.findViewById(R.id.option1_5);
		option1_6 = (TextView)mViewGroup.findViewById(R.id.option1_6);

			// Branches are tried from the highest count down, so the first match wins: count 3
			// shows options 1–3 and sets 4 and 5 to GONE, freeing their space. Option six is
			// changed only for counts of 6 or more, and counts below 1 change nothing, so in those
			// cases the layout's own visibility stays.
			if(optionscount>=6){
				option1_1.setVisibility(View.VISIBLE);
				option1_2.setVisibility(View.VISIBLE);
				option1_3.setVisibility(View.VISIBLE);
				option1_4.setVisibility(View.VISIBLE);
				option1_5.setVisibility(View.VISIBLE);
				option1_6.setVisibility(View.VISIBLE);
			}
		else if(optionscount>=5){
			option1_1.setVisibility(View.VISIBLE);
			option1_2.setVisibility(View.VISIBLE);
			option1_3.setVisibility(View.VISIBLE);
			option1_4.setVisibility(View.VISIBLE);
			option1_5.setVisibility(View.VISIBLE);
		}else if(optionscount>=4){
			option1_1.setVisibility(View.VISIBLE);
			option1_2.setVisibility(View.VISIBLE);
			option1_3.setVisibility(View.VISIBLE);
			option1_4.setVisibility(View.VISIBLE);
			option1_5.setVisibility(View.GONE);
		}else if (optionscount>=3){
			option1_1.setVisibility(View.VISIBLE);
			option1_2.setVisibility(View.VISIBLE);
			option1_3.setVisibility(View.VISIBLE);
			option1_4.setVisibility(View.GONE);
			option1_5.setVisibility(View.GONE);
		}else if (optionscount>=2){
			option1_1.setVisibility(View.VISIBLE);
			option1_2.setVisibility(View.VISIBLE);
			option1_3.setVisibility(View.GONE);
			option1_4.setVisibility(View.GONE);
			option1_5.setVisibility(View.GONE);
		} else if (optionscount>=1){
			option1_1.setVisibility(View.VISIBLE);
			option1_2.setVisibility(View.GONE);
			option1_3.setVisibility(View.GONE);
			option1_4.setVisibility(View.GONE);
			option1_5.setVisibility(View.GONE);
		}
		
		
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
	public void setoptiontxt_6(String text){
		option1_6.setText(text);
	}
	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE, and overrides whatever the constructor chose for
	 * option four.
	 */
	public void setoptiontxt_4_show_hide(int vv){
		option1_4.setVisibility(vv);
	}

	/**
	 * The int overloads hand a string resource ID to TextView.setText(int); a number that is not a
	 * resource ID makes the lookup throw.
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

	public void setoptiontxt_5(int text){
		option1_5.setText(text);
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

	public void setop5lisner(android.view.View.OnClickListener r){
		option1_5.setOnClickListener(r);
	}
	public void setop6lisner(android.view.View.OnClickListener r){
		option1_6.setOnClickListener(r);
	}
	//第五项右侧红点：true 隐藏，false 显示
	public void freshOption5Redpoint(boolean visibility){

		// Clearing passes null for all four sides, so any other compound drawable on option five
		// is removed as well.
		if(visibility){
			option1_5.setCompoundDrawables(null, null,null,null);

		}else{
			Drawable drawable=mContext.getResources().getDrawable(R.drawable.bg_oval_red);
			// setCompoundDrawables draws with the drawable's current bounds rather than its
			// intrinsic size, so the bounds are set to an 8 dp square first; without them the dot
			// would have empty bounds.
			drawable.setBounds(0, 0, BaseUtil.dip2px(mContext, 8), BaseUtil.dip2px(mContext, 8));
			option1_5.setCompoundDrawables(null, null,drawable,null);

		}


	}

	public void dimiss(){
		mWindow.dismiss();
	}
}

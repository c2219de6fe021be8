/*
 * Custom RelativeLayout that hosts a paged function grid. It reads padding attributes and inflates
 * a layout with a ViewPager and five indicator dots, which it keeps in a list. getCount computes
 * the number of pages as items divided by columns × 4, rounded up. setpoint uses that count to
 * show one dot per page, at most five, with the current page highlighted, and hides the row when
 * there is exactly one page.
 */
package com.brirobex.commonview.functionlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class FunctionsView extends RelativeLayout
{
	private Context context;
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private ImageView point1, point2,point3,point4,point5;

	private ArrayList<FunctionItem> items;
	private ArrayList<ImageView> pointViews;

	private int columns;
	private int paddingLeft;
	private int paddingTop;
	private int paddingRight;
	private int paddingBottom;
	private int textMargin;
	
	public FunctionsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context, attrs);
	}

	public FunctionsView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs)
	{
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.FunctionsView);
		paddingLeft = (int) a.getDimension(R.styleable.FunctionsView_funcPaddingLeft, 0);
		paddingTop = (int) a.getDimension(R.styleable.FunctionsView_funcPaddingTop, 0);
		paddingRight = (int) a.getDimension(R.styleable.FunctionsView_funcPaddingRight, 0);
		paddingBottom = (int) a.getDimension(R.styleable.FunctionsView_funcPaddingBottom, 0);
		// 18 dp converted to pixels for the current screen density.
		textMargin=dpToPx(context, 18f);

		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.commom_function_groupview, this,true);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointLayout = (LinearLayout) findViewById(R.id.pointlay);
		point1 = (ImageView) findViewById(R.id.point_1);
		point2 = (ImageView) findViewById(R.id.point_2);
		point3 = (ImageView) findViewById(R.id.point_3);
		point4 = (ImageView) findViewById(R.id.point_4);
		point5 = (ImageView) findViewById(R.id.point_5);
		
		 // The list order matches the dot order, so index i in setpoint addresses the dot for page
		 // i.
		 pointViews=new ArrayList<ImageView>();
		 pointViews.add(point1);
		 pointViews.add(point2);
		 pointViews.add(point3);
		 pointViews.add(point4);
		 pointViews.add(point5);
	}

	private void setpoint(int pagernum)
	{
		int count=getCount();
		// A single page hides the row; zero pages leave the row visible, with every dot hidden by
		// the loop below.
		if(count==1) 
			pointLayout.setVisibility(GONE);
		else
		{
			pointLayout.setVisibility(VISIBLE);
			
			// Only five dots exist, so pages after the fifth get no dot, and dots at or beyond
			// count are hidden.
			for (int i = 0; i < 5; i++)
			{
				if(i<count)
				{
					ImageView iv=pointViews.get(i);
					iv.setVisibility(VISIBLE);
					if (i == pagernum) 
						iv.setImageResource(R.drawable.bg_view_oval_sel);
					else
						iv.setImageResource(R.drawable.bg_view_oval_nosel);
				}
				else
					pointViews.get(i).setVisibility(GONE);
			}
		}
	}
	public int dpToPx(Context context,float dpValue) 
	{
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before truncating rounds to the nearest pixel: 18 dp at density 2.625 gives
		// 47.25 + 0.5 = 47.75, which becomes 47.
		return (int) (dpValue * scale + 0.5f); 
	}
	public int getCount()
	{
		// Uses the same rounding as FuncPagerAdapter.getCount, so for the same items and columns
		// the dot count equals the page count.
		return (int) Math.ceil((double)(items!=null?items.size():0)/(columns*4));
	}
	
}

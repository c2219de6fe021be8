/*
 * PagerAdapter that splits a list of function items into pages of columns × 4 cells. Each page is
 * a GridView backed by a FunctionGridAdapter that is told its page index. Pages are inflated on
 * demand, added to the container, and removed again when the ViewPager drops them.
 */
package com.brirobex.commonview.functionlist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.ArrayList;

import org.lanvavo.college.R;

public class FuncPagerAdapter extends PagerAdapter
{
	private View.OnClickListener itemClickListener;
	private int columns;
	private Context context;
	private ArrayList<FunctionItem> items;
	private int paddingLeft;
	private int paddingTop;
	private int paddingBottom;
	private int verticalSpacing;
	private int iconSize;
	
	@Override
	public int getCount()
	{
		// Rounds up so a partial last page still counts: with 3 columns, 10 items give ceil(10/12)
		// = 1 page and 13 give 2; a null list gives 0.
		return (int) Math.ceil((double)(items!=null?items.size():0)/(columns*4));
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View groupview = LayoutInflater.from(context).inflate(R.layout.commom_function_pager, null);
		GridView gridview =(GridView) groupview.findViewById(R.id.gridview);
		gridview.setPadding(paddingLeft, paddingTop, paddingLeft, paddingBottom);
		gridview.setVerticalSpacing(verticalSpacing);
		FunctionGridAdapter adapter=new FunctionGridAdapter(context, items, columns,position, itemClickListener);
		adapter.setIconSize(iconSize);
		gridview.setAdapter(adapter);
		// Taps are handled by the listener each cell sets on its own layout, not through the
		// GridView.
		gridview.setOnItemClickListener(null);
		container.addView(groupview); 
		return groupview;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		Log.i("PagerAdapter", "method destroyItem be calling");
		container.removeView((View) object);
	}
	@Override
	public boolean isViewFromObject(View arg0, Object arg1)
	{
		// instantiateItem returns the page view itself as its key, so an identity check is enough.
		return arg0 == arg1;
	}
}

/*
 * Pages a list of fragments in a ViewPager; the page count and titles come from the titles array,
 * so fragments needs at least as many entries as titles. setFragments removes the old fragments
 * and runs that removal at once before swapping both lists in. getItemPosition returns
 * POSITION_NONE, so the pager rebuilds every page when the adapter is notified.
 */
package org.lanvavo.college.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.lanvavo.college.R;

public class TabFragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments;
	private String[] titles;
	private Context context;

	private int tab_type = 0;
	private FragmentManager fm;
	public TabFragmentAdapter(List<Fragment> fragments, String[] titles,FragmentManager fm,Context context) {
		super(fm);
		this.context = context;
		this.fragments = fragments;
		this.titles = titles;
		this.fm = fm;
	}

	public void setTab_type(int tab_type){
		this.tab_type=tab_type;
	}

	/**
	 * Iterates the old list, so it has to run before the new lists are stored; after it, the pager
	 * picks up the new pages only once notifyDataSetChanged is called.
	 */
	public void setFragments(List<Fragment> fragments, String[] titles) {
		FragmentTransaction ft = fm.beginTransaction();
		for(Fragment f:this.fragments){
			ft.remove(f);
		}
		ft.commit();
		fm.executePendingTransactions();
		
		this.fragments = fragments;
		this.titles = titles;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	/**
	 * tab_type 1 picks tab_okritem and any other value picks tab_pbitem; the selection image
	 * starts out invisible.
	 */
	public View getTabView(int position) {
		View v;
		if(tab_type==1){
			 v  = LayoutInflater.from(context).inflate(
					R.layout.tab_okritem, null);
		}else{
			v  = LayoutInflater.from(context).inflate(
					R.layout.tab_pbitem, null);
		}


		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(titles[position]);
		ImageView selimg=(ImageView)v.findViewById(R.id.selimg);
		selimg.setVisibility(View.INVISIBLE);

		return v;
	}

}

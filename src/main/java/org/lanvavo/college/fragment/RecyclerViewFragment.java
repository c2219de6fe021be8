/*
 * Abstract base for list screens that share one layout: an app bar with a toolbar, a search area,
 * and an XRecyclerView given a vertical linear layout. Subclasses reach these views through the
 * protected fields and can collapse the app bar.
 */
package org.lanvavo.college.fragment;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.lanvavo.college.BaseFragment;
import org.lanvavo.college.R;

public abstract class RecyclerViewFragment extends BaseFragment {
	protected View search_lay;
	protected XRecyclerView mRecyclerView;
	protected ProgressBar progressbar;
	protected AppBarLayout barLayout;
	protected Toolbar toolbar;

	@Override
	public void onCreate(Bundle isSave) {
		// The layout is set before super.onCreate, and findView later binds its views from
		// rootView.
		setContentView(R.layout.frag_recyclerview_coordinatorlayout);
		super.onCreate(isSave);
	}

	@Override
	protected void findView() {
		barLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
		toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		search_lay = rootView.findViewById(R.id.search_lay);
		mRecyclerView = (XRecyclerView) rootView.findViewById(R.id.list);

		LinearLayoutManager llm = new LinearLayoutManager(mappContext);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(llm);
	}

	/**
	 * 隐藏搜索栏
	 */
	protected void hideSearchLayout() {
		// Giving the app bar a 0 by 0 size collapses the whole bar and what it holds. The new
		// params carry no CoordinatorLayout behavior that earlier params may have set.
		barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(0, 0));
	}

}

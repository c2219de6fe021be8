/*
 * An abstract activity base that binds a shared list-and-search layout by fixed view ids in
 * findView and installs the toolbar as the action bar. It then offers helpers that expand or
 * collapse the search bar, swap the search label for an edit box, attach an empty-data view and
 * send a local work-group-changed broadcast. findView must run before any helper, and the layout
 * must contain each id the helper it uses touches.
 */
package org.lanvavo.college;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

import org.lanvavo.college.util.BaseUtil;

/**
 * 主要增加对Layout的初始化
 */
public abstract class BaseCompatUIContorlActivity extends BaseCompatActivity {
    protected View search_lay;
    protected XRecyclerView mRecyclerView;
    protected EditText exittxt;
    protected TextView searchTextView;

    protected View emptyLayoutView;//空数据展示view
    protected AppBarLayout barLayout;

    protected ImageButton functionBtn;

    protected Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        barLayout = (AppBarLayout) findViewById(R.id.app_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar() is non-null only after a toolbar has been set here, so this order
        // matters.
        setSupportActionBar(toolbar);

        // Zero elevation removes the action bar shadow above the search bar.
        getSupportActionBar().setElevation(0);

        search_lay = findViewById(R.id.search_lay);
        mRecyclerView = (XRecyclerView) findViewById(R.id.list);
        functionBtn = (ImageButton) findViewById(R.id.function_btn);
        emptyLayoutView = findViewById(R.id.empty_layout);
        exittxt = (EditText) findViewById(R.id.exittxt1);
        searchTextView = (TextView) findViewById(R.id.search_text);
    }

    protected void setListEmptyView() {
        // Only the empty view is optional; the list id must exist in the layout.
        if (emptyLayoutView != null) {
            mRecyclerView.setEmptyView(emptyLayoutView);
        }
    }

    /**
     * 使TextView消失,使EditText出现
     */
    protected void hideTopTextShowEdit() {
        searchTextView.setVisibility(View.GONE);
        exittxt.setVisibility(View.VISIBLE);
    }

    /**
     * 设置搜索栏隐藏
     */
    protected void hideSearchlayout() {
        // The bar is collapsed by sizing it 0x0 instead of changing its visibility.
        barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(0,0));
    }

    /**
     * 设置搜索栏显示
     */
    protected void showSearchlayout() {
        // The height comes from the search_lay_h dimension resource, already in pixels.
        barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.search_lay_h)));
    }
    /**
     * 设置搜索栏显示
     */
    protected void showSearchlayoutDepartment() {
        // Uses a fixed 64dp height converted to pixels by BaseUtil.dip2px.
        barLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, BaseUtil.dip2px(this, 64)));
    }
    protected void workGroupChanged(){
        // Only receivers registered with LocalBroadcastManager in this process for this exact
        // action string get it.
        Intent intent = new Intent();
        intent.setAction("org.lanvavo.college.workgroup.changed");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}

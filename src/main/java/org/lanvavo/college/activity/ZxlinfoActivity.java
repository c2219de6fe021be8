/*
 * Shows a two-page screen in which both pages are ZxlWorkFragment instances, switched by swiping
 * or by tapping one of two header tabs. It reads a PowerChart, a type and a starting page index
 * from the launching intent. It passes these, with the current user id, into each fragment's
 * arguments, and recolours the tabs to match whichever page is selected. The back button and the
 * back key both close the screen, and the server callbacks do nothing.
 */
package org.lanvavo.college.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.lanvavo.college.BaseFragmentActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.MyFragmentPagerAdapter;
import org.lanvavo.college.entity.PowerChart;
import org.lanvavo.college.fragment.ZxlWorkFragment;

import xtom.frame.http.HttpRequest;

public class ZxlinfoActivity extends BaseFragmentActivity {

    private ViewPager viewpager;
    private ImageButton backbtn;
    private TextView sendtxt, anpaitxt;
    /**
     * Filled from the intent extras and handed unchanged to both fragments.
     */
    private PowerChart powerchartdata;
    /**
     * type is forwarded to both fragments; index is only the page to open first, and defaults to 0
     * when the extra is absent.
     */
    private int type, index;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle arg0) {
        // The layout is set before super.onCreate so that findViewById in findView can resolve the
        // views whenever the base class calls it.
        setContentView(R.layout.activity_zxlinfo);
        super.onCreate(arg0);
        // Runs last because it reads viewpager, type, index and powerchartdata, which findView and
        // getExras must already have set.
        initFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void callBackForServerSucess(HttpRequest httpRequest,
                                        BaseResult result) {

    }

    @Override
    public void callBackForServerFailed(HttpRequest httpRequest,
                                        BaseResult result) {

    }

    @Override
    protected boolean onKeyBack() {
        // Returning true marks the back key as handled once the screen is closing.
        finish();
        return true;
    }

    @Override
    protected boolean onKeyMenu() {
        return false;
    }

    @Override
    protected void findView() {
        backbtn = (ImageButton) findViewById(R.id.backbtn);
        sendtxt = (TextView) findViewById(R.id.sendtxt);
        anpaitxt = (TextView) findViewById(R.id.anpaitxt);
        viewpager = (ViewPager) findViewById(R.id.viewpager);

    }

    @Override
    protected void getExras() {
        powerchartdata = mIntent.getParcelableExtra("powerchartdata");
        type = mIntent.getIntExtra("type", 0);
        index = mIntent.getIntExtra("index", 0);
    }

    @Override
    protected void setListener() {
        backbtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendtxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tab jumps to its matching pager page, and the page listener then recolours
                // the tabs.
                viewpager.setCurrentItem(0);
            }
        });

        anpaitxt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                viewpager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HttpRequest httpRequest) {

    }

    @Override
    protected void callAfterDataBack(HttpRequest httpRequest) {

    }

    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // Cleared first so that a second call does not leave four pages in the list.
        fragments.clear();// 清空
        Bundle bundle11 = new Bundle();
        bundle11.putString("type1", getCurrentUser().getId());
        bundle11.putInt("type", type);
        // Both fragments get the same user id, type and chart; only this index, 0 here and 1
        // below, tells them apart.
        bundle11.putInt("index", 0);
        bundle11.putParcelable("powerchartdata", powerchartdata);
        Fragment fragment11 = new ZxlWorkFragment();
        fragment11.setArguments(bundle11);
        fragments.add(fragment11);

        Bundle bundle2 = new Bundle();
        bundle2.putString("type1", getCurrentUser().getId());
        bundle2.putInt("type", type);
        bundle2.putInt("index", 1);
        bundle2.putParcelable("powerchartdata", powerchartdata);
        Fragment fragment2 = new ZxlWorkFragment();
        fragment2.setArguments(bundle2);
        fragments.add(fragment2);

        // 创建MyFragmentPagerAdapter对象
        MyFragmentPagerAdapter mAdapter = new MyFragmentPagerAdapter(
                getSupportFragmentManager(), fragments);
        viewpager.setAdapter(mAdapter);// 绑定适配器
        viewpager.setOnPageChangeListener(pageListener);
        viewpager.setCurrentItem(index);
    }

    /**
     * Keeps the two tabs in step with the pager: the selected tab gets opaque white text and the
     * zxl_2 background, and the other gets grey text and no background.
     */
    public OnPageChangeListener pageListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {

            // Only positions 0 and 1 exist, matching the two fragments added in initFragment.
            switch (position) {
                case 0:
                    sendtxt.setTextColor(0xffffffff);
                    sendtxt.setBackgroundResource(R.drawable.zxl_2);
                    anpaitxt.setTextColor(0xff8f8f8f);
                    anpaitxt.setBackgroundDrawable(null);
                    break;
                case 1:
                    anpaitxt.setTextColor(0xffffffff);
                    anpaitxt.setBackgroundResource(R.drawable.zxl_2);
                    sendtxt.setTextColor(0xff8f8f8f);
                    sendtxt.setBackgroundDrawable(null);
                    break;
            }

        }

    };
}

/*
 * Shows a four-page intro slideshow built from bundled image names, advancing one page every
 * interval through delayed Handler messages that are restarted on each resume. Leaving the last
 * page, either by the timer or by the user dragging it, calls finish. finish cancels the pending
 * message, opens LoginActivity with "firstset" set to true and closes this screen. onDestroy
 * records "isShowed" in Prefs.
 */
package org.lanvavo.college.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.adapter.ShowAdapter;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

public class ShowActivity extends BaseActivity{

	/**
	 * 翻页的ViewPager
	 */
	private ViewPager mViewPager;
	/**
	 * 翻页的Adapter
	 */
	private ShowAdapter mAdapter;
	/**
	 * 当前位置
	 */
	private int currentPosition = 0;
	/**
	 * 自动滚动的消息
	 */
	private final int SCROLL_WHAT = 100;
	/**
	 * 滚动间歇时间 
	 */
	private int interval = 10000;
	/**
	 * Last state reported by onPageScrollStateChanged, read in onPageScrolled to tell a user drag
	 * from a settling or idle pager.
	 */
	private int curstate;
	@Override
	protected void getExras() {

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show);
		super.onCreate(savedInstanceState);
		String imageUrls[] = {
				"show_1.png",
				"show_2.png",
				"show_3.png",
				"show_4.png"
		};
		mAdapter = new ShowAdapter(mContext,imageUrls);
		// 初始化mViewPager
		mViewPager.setAdapter(mAdapter);
	}

	@Override
	protected void addTokenManager(){

	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult baseResult) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult baseResult) {

	}

	@Override
	protected void findView() {
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	@Override
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	/**
	 * 设置监听
	 */
	@Override
	protected void setListener() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {


			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int posi, float positionOffset, int positionOffsetPixels) {
				// Index 3 is the last of the four pages. A scroll there with state 1 (ViewPager's
				// dragging state) means the user is swiping past it, so the screen closes. Other
				// pages update currentPosition so the timer carries on from where the user left
				// it.
				if(posi == 3 )
				{
					if(curstate==1&&!isFinishing())
					   finish();
				}
				else
					currentPosition = posi;	
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				curstate=state;
			}
		});
	}

	@Override
	protected void callBackForGetDataSuccess(HttpRequest request,
			Object baseResult) {

	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {

	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {

	}

	/***
	 * Handler:跳转至不同页面
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCROLL_WHAT:
				// Starting on page 0 with interval 10000, the timer shows page 1 at 10 s, 2 at 20
				// s and 3 at 30 s, then finishes at 40 s.
				if(currentPosition == 3)
				{
					finish();
					break;
				}
				mViewPager.setCurrentItem(++currentPosition);
				// Each message schedules the next one, which keeps the auto-advance chain going.
				sendScrollMessage(interval);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 开始自动滚动
	 */
	public void startAutoScroll() {
		sendScrollMessage(interval);
	}

	/**
	 * 发送scroll消息
	 * @param delayTimeInMills
	 */
	private void sendScrollMessage(long delayTimeInMills) {
		// Clearing any queued message first leaves at most one pending, so repeated onResume calls
		// do not stack timers.
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}
	@Override
	public void onResume() {
		super.onResume();
		startAutoScroll();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		Prefs.putString(mContext, "isShowed", "true");
		mAdapter.destroyAllItem();
		super.onDestroy();
	}

	@Override
	public void finish(){
		// The null check lets finish run twice, from the timer and from a drag, without touching a
		// cleared handler.
		if (handler != null) {
			handler.removeMessages(SCROLL_WHAT);
			handler = null;
		}
		Intent intent = new Intent(mContext,LoginActivity.class);
		intent.putExtra("firstset", true);
		startActivity(intent);
		super.finish();
	}
	@Override
	protected void setStatusBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Window window = getWindow();
			window.setStatusBarColor(0xFFE8F0F0);
			/// 设置状态栏底色颜色
			int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
			boolean isSucess = true;
			// Switches the status bar text to dark so it can be read against the light bar colour.
			option = setStatusBarDarkFont(option, isSucess);/// 将文字颜色更改成 深色-- 因为默认就是浅色文字-不易看清
			View decorView = getWindow().getDecorView();
			decorView.setSystemUiVisibility(option);
		}
	}
}

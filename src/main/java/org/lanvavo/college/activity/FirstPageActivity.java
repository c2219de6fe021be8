package org.lanvavo.college.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.litepal.LitePal;
import org.lanvavo.college.BaseFragmentActivity;
import org.lanvavo.college.BasePullFragment;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.R;
import org.lanvavo.college.dialog.ShareDialogFragment;
import org.lanvavo.college.entity.InfoTab;
import org.lanvavo.college.infostream.fragment.InfoStreamFragment;
import org.lanvavo.college.view.PullRefreshView;

import java.util.List;

import xtom.frame.http.HttpRequest;
import xtom.frame.util.Prefs;

/**
 * 主界面: 底部五个页签 (消息、工作、联系人、学院、我的)。消息、联系人、学院、我的是各自的 Fragment, 在第一次选中时建立;
 * 工作页签是今日工作, 上方是进入任务、审批、汇报、笔记的入口。
 * 页签页面后面是信息流 (启动页存下的频道, 上方是频道条): 联系人、学院、我的下拉到底时页面隐藏, 露出信息流; 再点页签回到页面。
 */
public class FirstPageActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 各页签的 Fragment 类名 (工作页签上方另有本页的入口) */
	private static final String[] TAB_FRAGMENTS = {"org.lanvavo.college.fragment.MessageFragment2", "org.lanvavo.college.fragment.WorkFragment",
			"org.lanvavo.college.fragment.LianxirenFragment2", "org.lanvavo.college.schoolCollege.fragment.CollegeFragment",
			"org.lanvavo.college.fragment.SettingsFragment"};
	private static final int TAB_WORK = 1;
	private static final int TAB_COLLEGE = 3;

	private View[] tabs;
	private View workLay, missingView, loadingView, tabsLay;
	private TextView settingsNum;
	private int current = -1;
	private int moreimg_num;
	private int newcontact_num;
	/** 信息流及其频道条 (启动页取到后存下的频道) */
	private View infoLay;
	private ViewGroup infoTabsLay;
	private List<InfoTab> infoTabs;
	private InfoStreamFragment infoStream;
	private boolean infoShown;
	/** 下拉到底离开的页签页面, 下次显示时从下方滑上来 */
	private boolean[] pulledAway = new boolean[TAB_FRAGMENTS.length];
	private int infoChannel;
	/** 网页、推送打开的资讯关闭时回到信息流的推荐频道 */
	private BroadcastReceiver recommendReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showInfo(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_firstpage);
		super.onCreate(savedInstanceState);
		selectTab(0);
		initInfoStream();
		LocalBroadcastManager.getInstance(mappContext).registerReceiver(recommendReceiver,
				new IntentFilter("org.lanvavo.college.school.h5goRecommendInfo"));
		if (mIntent.getBooleanExtra("toInfo", false)) {
			showInfo(true);
		}
		// 进入主界面时取一次群组和全部成员 (联系人等页签读本地库, 取到后收 mygrouplist 广播)
		getApplicationContext().get_workgroup_list();
		getApplicationContext().get_alluser();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(mappContext).unregisterReceiver(recommendReceiver);
		super.onDestroy();
	}

	/** 信息流: 各频道一页, 频道条的高度是启动页量下的 info_tab_lay_height */
	private void initInfoStream() {
		infoTabs = LitePal.findAll(InfoTab.class);
		infoTabsLay.getLayoutParams().height = Prefs.getInt(mappContext, "info_tab_lay_height");
		for (int i = 0; i < infoTabs.size(); i++) {
			TextView channel = (TextView) getLayoutInflater().inflate(R.layout.firstpage_channel, infoTabsLay, false);
			channel.setText(infoTabs.get(i).getName());
			final int index = i;
			channel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点当前频道时列表回到顶部并刷新, 点别的频道时翻到那一页
					infoStream.setCurrentItem(index);
				}
			});
			infoTabsLay.addView(channel);
		}
		infoStream = new InfoStreamFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.firstpage_info_content, infoStream, "info").commitNow();
		infoStream.setInfoTabs(infoTabs, 0);
		selectChannel(0);
	}

	/** 露出信息流; recommend 时翻到推荐频道, 并隐藏当前页签的页面 */
	private void showInfo(boolean recommend) {
		if (recommend) {
			getSupportFragmentManager().executePendingTransactions();
			Fragment page = getSupportFragmentManager().findFragmentByTag("tab" + current);
			if (page != null) {
				getSupportFragmentManager().beginTransaction().hide(page).commitAllowingStateLoss();
			}
			for (int i = 0; i < infoTabs.size(); i++) {
				if ("推荐".equals(infoTabs.get(i).getName())) {
					if (i != infoChannel) {
						infoStream.setCurrentItem(i);
						selectChannel(i);
					}
					break;
				}
			}
		}
		workLay.setVisibility(View.GONE);
		infoLay.setVisibility(View.VISIBLE);
		if (!infoShown) {
			infoShown = true;
			infoStream.onShow();
		}
	}

	private void selectChannel(int index) {
		infoChannel = index;
		for (int i = 0; i < infoTabsLay.getChildCount(); i++) {
			infoTabsLay.getChildAt(i).setSelected(i == index);
		}
	}

	@Override
	protected void getExras() {
		newcontact_num = Prefs.getInt(mappContext, "newcontact_num");
	}

	@Override
	protected void findView() {
		tabs = new View[]{findViewById(R.id.firstpage_tab_message), findViewById(R.id.firstpage_tab_work),
				findViewById(R.id.firstpage_tab_contacts), findViewById(R.id.firstpage_tab_college),
				findViewById(R.id.firstpage_tab_settings)};
		workLay = findViewById(R.id.firstpage_work);
		missingView = findViewById(R.id.firstpage_missing);
		loadingView = findViewById(R.id.firstpage_loading);
		tabsLay = findViewById(R.id.firstpage_tabs);
		infoLay = findViewById(R.id.firstpage_info);
		infoTabsLay = (ViewGroup) findViewById(R.id.firstpage_info_tabs);
		settingsNum = (TextView) findViewById(R.id.firstpage_settings_num);
	}

	@Override
	protected void setListener() {
		for (View tab : tabs) {
			tab.setOnClickListener(this);
		}
		findViewById(R.id.firstpage_work_task).setOnClickListener(this);
		findViewById(R.id.firstpage_work_approve).setOnClickListener(this);
		findViewById(R.id.firstpage_work_report).setOnClickListener(this);
		findViewById(R.id.firstpage_work_note).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < tabs.length; i++) {
			if (v == tabs[i]) {
				selectTab(i);
				return;
			}
		}
		String userid = getCurrentUser() == null ? "" : getCurrentUser().getId();
		switch (v.getId()) {
		case R.id.firstpage_work_task:
			openWork("org.lanvavo.college.activity.HomeWorkActivity", userid);
			break;
		case R.id.firstpage_work_approve:
			openWork("org.lanvavo.college.activity.ApproveListActivity", userid);
			break;
		case R.id.firstpage_work_report:
			openWork("org.lanvavo.college.activity.ReportListActivity", userid);
			break;
		case R.id.firstpage_work_note:
			openWork("org.lanvavo.college.activity.MyNoteWorkActivity", userid);
			break;
		default:
			break;
		}
	}

	private void openWork(String activity, String userid) {
		Intent intent = new Intent().setClassName(this, activity);
		intent.putExtra("userid", userid);
		intent.putExtra("username", getCurrentUser() == null ? "" : getCurrentUser().getNickname());
		startActivity(intent);
	}

	/** 切换页签: 隐藏当前的, 显示 (第一次时建立) 选中的; 露出信息流时再点当前页签, 页面回来 */
	private void selectTab(int index) {
		if (index == current && !infoShown) {
			return;
		}
		boolean fromInfo = infoShown;
		if (infoShown) {
			infoShown = false;
			infoLay.setVisibility(View.GONE);
			infoStream.onMyHide();
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		if (current >= 0 && current != index) {
			tabs[current].setSelected(false);
			Fragment old = fm.findFragmentByTag("tab" + current);
			if (old != null) {
				ft.hide(old);
			}
		}
		current = index;
		tabs[index].setSelected(true);
		workLay.setVisibility(index == TAB_WORK ? View.VISIBLE : View.GONE);
		missingView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		if (TAB_FRAGMENTS[index] != null) {
			Fragment fragment = fm.findFragmentByTag("tab" + index);
			if (fragment != null) {
				ft.show(fragment);
				if ((fromInfo || pulledAway[index]) && fragment instanceof BasePullFragment) {
					// 从下方滑上来
					pulledAway[index] = false;
					((BasePullFragment) fragment).animateUp();
				}
			} else {
				Bundle args = mIntent.getExtras() == null ? new Bundle() : mIntent.getExtras();
				args.putBoolean("info_tab_expended", fromInfo);
				try {
					ft.add(R.id.firstpage_content, Fragment.instantiate(this, TAB_FRAGMENTS[index], args), "tab" + index);
					loadingView.setVisibility(index == TAB_COLLEGE ? View.VISIBLE : View.GONE);
				} catch (Fragment.InstantiationException e) {
					// 该页签的 Fragment 不在这次构建中
					log_w("tab " + index + ": " + e.getMessage());
					missingView.setVisibility(View.VISIBLE);
				}
			}
		}
		ft.commitAllowingStateLoss();
	}

	/** 学院页加载完成 */
	public void onFragmentLoaded() {
		loadingView.setVisibility(View.GONE);
	}

	/** 页面下拉时底部页签随之移出, 松手时复位; 下拉到底 (onDown, 页面随后隐藏) 时露出信息流 */
	public PullRefreshView.OnMoveListener getOnMoveListener() {
		return new PullRefreshView.OnMoveListener() {
			@Override
			public void onMove(int pullDistance) {
				tabsLay.setTranslationY(Math.min(pullDistance, tabsLay.getHeight()));
			}

			@Override
			public void onDown() {
				tabsLay.setTranslationY(0);
				pulledAway[current] = true;
				showInfo(false);
			}

			@Override
			public void onRefreshFinish() {
				tabsLay.setTranslationY(0);
			}
		};
	}

	/** 信息流左右翻页时, 下拉时移出的底部页签复位, 频道条标出翻到的频道 */
	public void onInfoPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		tabsLay.setTranslationY(0);
		selectChannel(Math.round(position + positionOffset));
	}

	/** 联系人页的新联系人推荐数 */
	public int getnewcontact_num() {
		return newcontact_num;
	}

	public int getmoreimg_num() {
		return moreimg_num;
	}

	/** "我的" 页签上的提示数, 0 时隐藏 */
	public void setmoreimg_num(int num) {
		moreimg_num = num;
		settingsNum.setText(String.valueOf(num));
		settingsNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}

	/** 网页分享课程 */
	public void showShareDialog(JSONObject object) {
		ShareDialogFragment dialog = new ShareDialogFragment();
		Bundle args = new Bundle();
		for (String key : new String[]{"lesson_name", "lesson_subtitle", "lesson_img", "lesson_id", "lesson_buyed", "lesson_type"}) {
			args.putString(key, object.optString(key));
		}
		args.putString("myname", getCurrentUser() == null ? "" : getCurrentUser().getNickname());
		args.putString("myuid", getCurrentUser() == null ? "" : getCurrentUser().getId());
		dialog.setArguments(args);
		dialog.show(getSupportFragmentManager(), "ShareDialogFragment");
	}

	@Override
	protected boolean onKeyBack() {
		// 回到桌面, 主界面留在后台
		moveTaskToBack(true);
		return true;
	}

	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected void callBeforeDataBack(HttpRequest request) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest request) {
	}

	@Override
	public void callBackForServerFailed(HttpRequest request, BaseResult result) {
	}

	@Override
	public void callBackForServerSucess(HttpRequest request, BaseResult result) {
	}
}

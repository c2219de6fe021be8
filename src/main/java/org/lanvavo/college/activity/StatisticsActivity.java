/*
 * Shows the user's execution-power statistics as a pie chart of finished, in-progress and overdue
 * task counts, with a ranking overlay, a per-category breakdown and a share menu. The PowerChart
 * comes from saved instance state or from request 150, whose success callback stores it and calls
 * showchart, which configures the chart and fills it through setData. When the intro animation
 * ends, onAnimationEnd places the centre overlay, records the slice angles and spins to the first
 * non-empty category. onSpinAnimationEnd then highlights that slice and showinfos fills the detail
 * texts from sel_index. Slice taps change sel_index and spin again, a centre tap opens the ranking
 * list, and isShareMenuDissing blocks share actions while the popup closes.
 */
package org.lanvavo.college.activity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.listener.OnAnimationListener;
import com.github.mikephil.charting.listener.OnChartTapUpListener;
import com.github.mikephil.charting.charts.PieChart;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import org.lanvavo.college.BaseActivity;
import org.lanvavo.college.BaseResult;
import org.lanvavo.college.MResult;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.PowerChart;
import org.lanvavo.college.view.MyRefreshLoadmoreLayout;

import xtom.frame.exception.RequestException;
import xtom.frame.util.Prefs;
import xtom.frame.util.ToastUtils;
import xtom.frame.http.HttpRequest;

/*
 * 执行力排行
 */
public class StatisticsActivity extends BaseActivity implements OnChartValueSelectedListener,OnAnimationListener,OnChartTapUpListener{

	private ImageButton back;
	private TextView title,anpaitxt,jinggao2txt,
	mingci,chaoshi2txt,sendwork,jinggaotxt,chaoshitxt,fabutxt,type_txt;
	private LinearLayout bgContainerLayout,shareContentLayout;
	private PopupWindow sharepopmenmnu;

	private ViewGroup mViewGroup;
	private LinearLayout lin_0,lin_1,linearlayout,workinfolay;
	private RelativeLayout nowork_rel;
	private ImageView type_img;
	private MyRefreshLoadmoreLayout layout;
	private PieChart mChart;
	private ProgressBar preogressbar;
	private ImageButton share;
	private PowerChart powerchartdata;
	private boolean isShareMenuDissing = false;
	private int pie_num = 0;
	@Override
	public void onCreate(Bundle bundle) {
		// The layout is set before super.onCreate because the view fields read just below are only
		// assigned in findView, so they must be bound by the time super.onCreate returns.
		setContentView(R.layout.activity_statistics);
		super.onCreate(bundle);
		
		// On recreation the saved PowerChart redraws the chart at once without a network round
		// trip; when nothing was saved, or the request had not returned before saving, the data is
		// fetched again.
		if(bundle!=null){
			powerchartdata = bundle.getParcelable("powerchartdata");
		}
		if(powerchartdata!=null){
			preogressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			showchart();
		}else{
			getDoMsgList();
		}
		MobclickAgent.onEvent(this, "view_user_power");
	}

	@Override
	public void onStart() {
		log_w(" onStart ---");
		super.onStart();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// May store null if the request has not finished yet, in which case onCreate falls back to
		// getDoMsgList.
		outState.putParcelable("powerchartdata", powerchartdata);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected boolean onKeyMenu() {
		return false;
	}

	@Override
	protected boolean onKeyBack() {
		// While the share popup is open and not already closing, back starts the close animation
		// instead of leaving; a back press during the close animation finishes the activity.
		// Returning true consumes the key.
		if (sharepopmenmnu != null && sharepopmenmnu.isShowing() && !isShareMenuDissing) {
			popmenuAnimationDissmiss();
		} else {
			finish();
		}
		return true;
	}

	@Override
	protected void getExras() {
	}

	@Override
	public void onBackPressed() {
		// Unlike onKeyBack this does not check isShareMenuDissing, so a press during the close
		// animation starts the dismiss animation again.
		if (sharepopmenmnu != null && sharepopmenmnu.isShowing()) {
			popmenuAnimationDissmiss();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * 获取执行力统计数据
	 */
	private void getDoMsgList() {
		// Request id 150 links this call to the case 150 branches of callAfterDataBack and the
		// success and failure callbacks. Each JSON object becomes a PowerChart, and the success
		// handler uses only the first.
		String url = addSysWebService("system_service.php?action=get_power_chart");
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("token", getToken());
		HttpRequest hr = new HttpRequest(150, url, paramsMap) {
			@Override
			public Object parse(JSONObject jsonObject) throws RequestException {
				return new MResult<PowerChart>(jsonObject) {
					@Override
					public PowerChart parse(JSONObject jsonObject)
							throws RequestException {
						PowerChart powerchart = new PowerChart(jsonObject);
						return powerchart;
					}
				};
			}
		};
		getDataFromServer(hr);
	}


	private void showchart(){

		// Rotation is turned off below, so the chart only turns through setspin; the initial 90°
		// rotation is the same reference angle setspin centres slices on.
		mChart.setHoleColorTransparent(true);
		mChart.setHoleRadius(60);
		mChart.setTransparentCircleRadius(64);
		
		mChart.setDescription("");
		mChart.setDrawYValues(true);
		mChart.setDrawCenterText(true);
		mChart.setDrawHoleEnabled(true);

		mChart.setRotationAngle(90);
		mChart.setDrawXValues(true);
		mChart.setRotationEnabled(false);
		mChart.setUsePercentValues(true);

		// The activity itself receives selection, animation-end and tap callbacks, which drive the
		// layout, spin and detail steps that follow.
		mChart.setOnChartValueSelectedListener(this);
		mChart.setOnAnimationListener(this);
		mChart.setOnChartTapUpListener(this);

		mChart.setCenterText("MPAndroidChart\nLibrary");

		// count 2 yields the three x labels "0", "1", "2", one per category entry.
		setData(2, 100);

		// The end of this animation calls onAnimationEnd, so every redraw, including one after a
		// refresh, reruns the overlay layout and spin sequence.
		mChart.animateXY(1000, 1000);
	}
	
	private void setData(int count, float range) {
		int index = 0;
		ArrayList<Entry> entries = new ArrayList<Entry>();

		// The counts are copied into fields because onAnimationEnd, the tap handlers and
		// onChartCenterTapUp read them later.
		finish_num = powerchartdata.finish_nums;
		doing_num = powerchartdata.doing_nums;
		yuqi_num = powerchartdata.overdue_nums;

		if (finish_num + doing_num + yuqi_num > 0) {

			// pie_num counts non-zero categories and decides whether spinning is worthwhile; for
			// finished 3, in progress 0, overdue 2 it becomes 2.
			pie_num = 0;
			if (finish_num > 0.0f) {
				pie_num++;
			}
			if (doing_num > 0.0f) {
				pie_num++;
			}
			if (yuqi_num > 0.0f) {
				pie_num++;
			}
			
			log_w("finish_num =" + finish_num + ", doing_num=" + doing_num
					+ ", yuqi_num=" + yuqi_num);
			// All three entries are added even when a count is zero, so x index 0, 1, 2 keeps
			// meaning finished, in progress, overdue, which setspin, showinfos and the colors
			// below rely on.
			entries.add(new Entry(finish_num, index++));
			entries.add(new Entry(doing_num, index++));
			entries.add(new Entry(yuqi_num, index++));
			ArrayList<String> xVals = new ArrayList<String>();

			for (int i = 0; i < count + 1; i++) {
				xVals.add((i) + "");
			}

			// 饼状图数据集合
			PieDataSet dataSet = new PieDataSet(entries,
					"Election Results");
			// 饼状图Item间距
			dataSet.setSliceSpace(0f);
			// 饼状颜色集合
			ArrayList<Integer> colors = new ArrayList<Integer>();
			// Color i is applied to entry i, so the order must match the entries above.
			colors.add(Color.rgb(205, 205, 205));
			colors.add(Color.rgb(161, 219, 83));
			colors.add(Color.rgb(255, 123, 124));
			dataSet.setColors(colors);
			// densityDpi / 160 converts dp to pixels; on a 480 dpi screen scale is 3 and the
			// selection shift is 15 px, i.e. 5 dp.
			float scale = getResources().getDisplayMetrics().densityDpi / 160f;
			dataSet.setSelectionShift(5 * scale);

			PieData pieData = new PieData(xVals, dataSet);
			mChart.setData(pieData);

		} else {

			// With no tasks at all a single placeholder slice of value 1 in light grey draws a
			// full ring, and pie_num 0 keeps later taps from spinning.
			pie_num = 0;
			
			entries.add(new Entry(1.0f, 0));
			ArrayList<String> xVals = new ArrayList<String>();
			xVals.add("0");
			
			PieDataSet dataSet = new PieDataSet(entries,
					"Election Results");
			// 饼状图Item间距
			dataSet.setSliceSpace(0f);
			// 饼状颜色集合
			ArrayList<Integer> colors = new ArrayList<Integer>();
			colors.add(Color.rgb(223, 223, 223));
			dataSet.setColors(colors);
			float scale = getResources().getDisplayMetrics().densityDpi / 160f;
			dataSet.setSelectionShift(5 * scale);

			PieData pieData = new PieData(xVals, dataSet);
			mChart.setData(pieData);

		}
		    
		// undo all highlights
		mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
		mChart.invalidate();
	}

	/**
	 * Selection is handled in onChartTapUp, so these callbacks stay empty.
	 */
	@Override
	public void onValueSelected(Entry entry, int dataSetIndex) {
	}

	@Override
	public void onNothingSelected() {
	}

	/**
	 * sel_index is the category shown in the detail panel (0 finished, 1 in progress, 2 overdue);
	 * mDrawAngles holds each slice's sweep in degrees, captured in onAnimationEnd.
	 */
	private float finish_num,yuqi_num,doing_num;
	private int sel_index;
	private float[] mDrawAngles;
	
	/**
	 * Spins so the chosen slice's middle lands on the 90° direction, and does nothing before
	 * mDrawAngles is captured or for an index outside 0 to 2.
	 */
	public void setspin(int index){
		if(mDrawAngles==null){
			return;
		}
		if(index==0){
		// Slice 0 starts at the rotation angle, so rotation 90 - a0/2 centres it; a0 = 120 gives
		// 30, and a0 = 300 gives -60, wrapped to 300.
		float f1 = 90f-mDrawAngles[0]/2f;
		float f2 = (f1 + 360f) % 360f;
		mChart.spin(800, mChart.getRotationAngle(),f2); 
		}else if(index==1){
		// Slice 1 starts after slice 0; with a0 = 120 and a1 = 100 the target is 90 - 170 = -80.
		float f1 = 90f-(mDrawAngles[0]+mDrawAngles[1]/2f);
		float f2 = f1;
		mChart.spin(800, mChart.getRotationAngle(),f2); 
		}else if(index==2){
		// Slice 2 ends a full turn after the start, so its middle is rotation + 360 - a2/2;
		// setting that to 450 gives 90 + a2/2, e.g. 160 for a2 = 140.
		float f1 = mDrawAngles[2]/2f+90f;
		float f2 = f1;
		mChart.spin(800, mChart.getRotationAngle(),f2); 
		}
	}

	@Override
	public void onAnimationEnd() {
		Log.i("PieChart", "onAnimationEnd ");
		int top;
		mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);

		// Overlays are centred on the chart's hole: top = centre y minus half the overlay height,
		// e.g. centre 400 and height 120 give 340.
		float sum = finish_num + doing_num + yuqi_num;
		int height;
		int topy;
		if (sum > 0) {

			height = lin_1.getHeight();
			topy = (int) mChart.getCenterOffsets().y;
			// For the non-empty case the first positive top is cached under "statistics_top"; a
			// stored 0 means nothing cached, so later screens reuse the cached offset instead of
			// recomputing it.
			top = Prefs.getInt(getApplicationContext(), "statistics_top");
			if (top == 0) {
				top = topy - height / 2;
				if (top > 0)
					Prefs.putInt(getApplicationContext(), "statistics_top", top);
			}
			FrameLayout.LayoutParams para2 = (FrameLayout.LayoutParams) lin_1
					.getLayoutParams();
			para2.setMargins(0, top, 0, 0);
			lin_1.setLayoutParams(para2);
			lin_1.setVisibility(View.VISIBLE);

			mingci.setText(String.valueOf(powerchartdata.ranking));

			lin_0.setVisibility(View.GONE);
			nowork_rel.setVisibility(View.GONE);
			workinfolay.setVisibility(View.VISIBLE);
		} else {
			// The empty-state overlay is recomputed every time and never cached.
			height = lin_0.getHeight();
			topy = (int) mChart.getCenterOffsets().y;
			top = topy - height / 2;
				
			FrameLayout.LayoutParams para2 = (FrameLayout.LayoutParams) lin_0
					.getLayoutParams();
			para2.setMargins(0, top, 0, 0);
			lin_0.setLayoutParams(para2);
			lin_0.setVisibility(View.VISIBLE);

			lin_1.setVisibility(View.GONE);
			nowork_rel.setVisibility(View.VISIBLE);
			workinfolay.setVisibility(View.GONE);
		}

		// Read only after the data has been drawn, so the angles reflect the current counts;
		// setspin and onSpinAnimationEnd index into it.
		mDrawAngles = mChart.getDrawAngles();

		// With two or more non-empty slices, spin to the first non-zero category in order
		// finished, in progress, overdue, and let onSpinAnimationEnd show its details.
		if (pie_num > 1) {
			if(finish_num!=0){
				sel_index = 0;
				setspin(0);
			}else
			if(doing_num!=0){
				sel_index=1;
				setspin(1);
			}else
			if(yuqi_num!=0){
				sel_index = 2;
				setspin(2);
			}
		} else {
			// With a single non-empty slice no spin is needed, so that category is selected and
			// shown at once; with no tasks nothing is selected and sel_index keeps its previous
			// value.
			if (sum > 0) {
				if(finish_num!=0){
					sel_index = 0;
				}else
				if(doing_num!=0){
					sel_index = 1;
				}else
				if(yuqi_num!=0){
					sel_index = 2;
				}
				showinfos();
			}

		}

	}


	@Override
	public void onSpinAnimationEnd() {
		Log.i("PieChart", "onSpinAnimationEnd ");
		// Only slices sweeping between 0° and 180° are highlighted, so a 250° slice is shown in
		// the panel without the selection shift.
		float v = mDrawAngles[sel_index];
		if (v < 180 && v > 0) {
			mChart.highlightValue(sel_index, 0);

		}
		showinfos();

	}


	@Override
	public void onChartTapUp(com.github.mikephil.charting.highlight.Highlight h) {
		// nowh is the chart's currently highlighted index; the tap only acts when it selects a
		// different category than sel_index.
		int nowh = mChart.getNowHighlight();
		int index = h.getXIndex();

		if (index != sel_index || sel_index<0) {
			sel_index = index;
			Log.i("PieChart", "onChartTapUp index=" + sel_index + ",nowh ="
					+ nowh);
			if (nowh != sel_index) {

				mChart.highlightValues((com.github.mikephil.charting.highlight.Highlight[]) null);
				// With one non-empty slice or none, sel_index changes but no spin runs, so the
				// detail panel is not refreshed by the tap.
				if (pie_num > 1) {
					setspin(sel_index);
				}
			}
		}
	}

	@Override
	public void onChartCenterTapUp() {
		Log.i("PieChart", "onChartCenterTapUp ");
		// "nome" is true when all three counts are zero; the ranking is passed as a string
		// together with the comment template from the PowerChart.
		float sum = finish_num + doing_num + yuqi_num;
		Intent i = new Intent(StatisticsActivity.this,
				RankListActivity.class);
	
		i.putExtra("comment_str", powerchartdata.comment_tpl);
		i.putExtra("paiming", String.valueOf(powerchartdata.ranking));
		if(sum<=0){
			i.putExtra("nome", true);
		}else{
			i.putExtra("nome", false);
		}
			
		startActivity(i);
	}

	
	@Override
	protected void findView() {
		mChart = (PieChart) findViewById(R.id.chart1);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		lin_0 = (LinearLayout) findViewById(R.id.lin_0);
		lin_1 = (LinearLayout) findViewById(R.id.lin_1);
		mingci = (TextView) findViewById(R.id.mingci);
		
		nowork_rel = (RelativeLayout) findViewById(R.id.nowork_rel);
		workinfolay = (LinearLayout) findViewById(R.id.workinfolay);
		sendwork = (TextView) findViewById(R.id.sendwork);
		type_img = (ImageView) findViewById(R.id.type_img);
		type_txt = (TextView) findViewById(R.id.type_txt);
		fabutxt = (TextView) findViewById(R.id.fabutxt);
		chaoshitxt  = (TextView) findViewById(R.id.chaoshitxt);
		jinggaotxt = (TextView) findViewById(R.id.jinggaotxt);
		anpaitxt = (TextView) findViewById(R.id.anpaitxt);
		chaoshi2txt = (TextView) findViewById(R.id.chaoshi2txt);
		jinggao2txt = (TextView) findViewById(R.id.jinggao2txt);
		preogressbar = (ProgressBar) findViewById(R.id.preogressbar);
		share = (ImageButton) findViewById(R.id.button_title_right);
		title = (TextView) findViewById(R.id.text_title);
		back = (ImageButton) findViewById(R.id.button_title_left);
		layout = (MyRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
	}

	@Override
	protected void setListener() {
		title.setText(R.string.zhixingli);
		// The share button stays hidden until callBackForServerSucess makes it visible.
		share.setVisibility(View.GONE);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showshareMenu(v);
			}
		});
		sendwork.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//新建计划
				Intent intent2 = new Intent(mappContext, SelMemberFragmentActivity.class);
				intent2.putExtra("list_type", 2);
				intent2.putExtra("first_me", true);
				intent2.putExtra("selme", true);
				intent2.putExtra("for_task", true);
				intent2.putExtra("entry", "9");
				
				startActivity(intent2);
			}

		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Pull-to-refresh re-requests the statistics; load-more is switched off because there is
		// only one result.
		layout.setOnStartListener(new MyRefreshLoadmoreLayout.OnStartListener() {

			@Override
			public void onStartRefresh(MyRefreshLoadmoreLayout refreshLoadmoreLayout) {
				refresh();
			}

			@Override
			public void onStartLoadmore(MyRefreshLoadmoreLayout refreshLoadmoreLayout) {

			}
		});
		layout.setLoadmoreable(false);
	}

	private void gotoworklistactivity(int i) {
		// Passes the full PowerChart, the current sel_index as "type" and the caller's index i.
		Intent intent = new Intent(StatisticsActivity.this, ZxlinfoActivity.class);
		intent.putExtra("powerchartdata", powerchartdata);
		intent.putExtra("type",sel_index);
		intent.putExtra("index",i);
		startActivity(intent);
	}

	
	private void refresh() {
		getDoMsgList();
	}
	
	/**
	 * For category 0 all six counters are shown; for 1 and 2, chaoshitxt and chaoshi2txt are
	 * reused to show warning counts and the jinggao views are hidden, since those categories
	 * report no overdue counts.
	 */
	private void showinfos(){
		if(sel_index == 0){

			type_img.setImageResource(R.color.chart_0);
			type_txt.setText("已完成");
			fabutxt.setText("我发布  "+powerchartdata.finish_my_sum);
			jinggaotxt.setText("被警告  "+powerchartdata.finish_my_warning_sum);
			jinggaotxt.setVisibility(View.VISIBLE);
			chaoshitxt.setText("超时  "+powerchartdata.finish_my_overdue_sum);
			chaoshitxt.setVisibility(View.VISIBLE);
			
			anpaitxt.setText("被安排  "+powerchartdata.finish_been_sum);
			jinggao2txt.setText("被警告  "+powerchartdata.finish_been_warning_sum);
			jinggao2txt.setVisibility(View.VISIBLE);
			chaoshi2txt.setText("超时  "+powerchartdata.finish_been_overdue_sum);
			chaoshi2txt.setVisibility(View.VISIBLE);
		}else
		if(sel_index ==1){
		
			type_img.setImageResource(R.color.chart_1);
			type_txt.setText("进行中");
			fabutxt.setText("我发布  "+powerchartdata.doing_my_sum);
			chaoshitxt.setText("被警告  "+powerchartdata.doing_my_warning_sum);
			jinggaotxt.setVisibility(View.GONE);
			anpaitxt.setText("被安排  "+powerchartdata.doing_been_sum);
			chaoshi2txt.setText("被警告  "+powerchartdata.doing_been_warning_sum);
			jinggao2txt.setVisibility(View.GONE);
		}else
		if(sel_index == 2){
		
			type_img.setImageResource(R.color.chart_2);
			type_txt.setText("超期进行");
			fabutxt.setText("我发布  "+powerchartdata.overdue_my_sum);
			chaoshitxt.setText("被警告  "+powerchartdata.overdue_my_warning_sum);
			jinggaotxt.setVisibility(View.GONE);
			anpaitxt.setText("被安排  "+powerchartdata.overdue_been_sum);
			chaoshi2txt.setText("被警告  "+powerchartdata.overdue_been_warning_sum);
			jinggao2txt.setVisibility(View.GONE);
		}
		 
	}


	@Override
	protected void callBeforeDataBack(HttpRequest hr) {
	}

	@Override
	protected void callAfterDataBack(HttpRequest hr) {
		switch (hr.getId()) {
		case 150:
			// Hides the progress bar for request 150 whether the request succeeded or failed.
			preogressbar.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	@Override
	public void callBackForServerSucess(HttpRequest hr, BaseResult ret) {
		switch (hr.getId()) {
		case 150:
			MResult<PowerChart> mret = (MResult<PowerChart>) ret;
			// Replaces the data, ends the refresh indicator and redraws the chart, which restarts
			// the animation, overlay and spin sequence.
			powerchartdata = mret.getObjects().get(0);
			preogressbar.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			layout.refreshSuccess();
			share.setVisibility(View.VISIBLE);
			showchart();
			break;
		}
	}

	@Override
	public void callBackForServerFailed(HttpRequest hr, BaseResult ret) {
		switch (hr.getId()) {
		case 150:
			// Shows the server's message and ends the refresh indicator, leaving the previous
			// chart in place.
			ToastUtils.showLongToast(mappContext, ret.getMsg());
			layout.refreshFailed();
			break;
		}
	}

	private View upview;

	/** 显示分享 */
	private void showshareMenu(View v) {

		// The popup is built once and reused; later calls only replay the show animations.
		if (sharepopmenmnu == null) {
			sharepopmenmnu = new PopupWindow(this);

			sharepopmenmnu.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			sharepopmenmnu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

			sharepopmenmnu.setBackgroundDrawable(new BitmapDrawable());

			// A non-focusable popup leaves key events with the activity, which is how onKeyBack
			// and onBackPressed can close it.
			sharepopmenmnu.setFocusable(false);

			mViewGroup = (ViewGroup) LayoutInflater.from(mappContext).inflate(R.layout.popupshare2, null);

			mViewGroup.setFocusable(true);

			View temp1 = mViewGroup.findViewById(R.id.temp1);
					
			View temp2 = mViewGroup.findViewById(R.id.temp2);
		
			View temp3 = mViewGroup.findViewById(R.id.temp3);

			temp1.setOnClickListener(shareviewListener);
			temp2.setOnClickListener(shareviewListener);
			temp3.setOnClickListener(shareviewListener);

			bgContainerLayout = (LinearLayout) mViewGroup.findViewById(R.id.pop_layout_bg);
			shareContentLayout = (LinearLayout) mViewGroup.findViewById(R.id.share_content_layout);

			upview = mViewGroup.findViewById(R.id.upview);

			upview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					v.setClickable(false);
					popmenuAnimationDissmiss();
				}
			});
			// 指定窗口显示的动画效果
			sharepopmenmnu.setAnimationStyle(R.style.PopdownAnimation);
			sharepopmenmnu.setOnDismissListener(mDismissListener);

			sharepopmenmnu.setContentView(mViewGroup);

		}
		int top1 = (int) v.getTranslationY();
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int top = location[1];
		bgContainerLayout.setBackgroundColor(getResources().getColor(R.color.transhalf));
		// A y offset of minus the anchor height puts the full-screen popup's top at the anchor's
		// top instead of below it.
		sharepopmenmnu.showAsDropDown(v, 0, 0 - v.getHeight());

		bgContainerLayout.setVisibility(View.VISIBLE);
		bgContainerLayout.setAnimation(AnimationUtils.loadAnimation(this,
				R.anim.alpha_in));

		shareContentLayout.setVisibility(View.VISIBLE);
		// upview disables itself on click to prevent repeated dismiss requests, so it is
		// re-enabled each time the menu opens.
		upview.setClickable(true);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.top_in2);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// After the slide-in ends, a short 5 px settle runs over 500 ms.
				ObjectAnimator animator = ObjectAnimator.ofFloat(
						shareContentLayout, "translationY", 5f, 0f);
				animator.setDuration(500);
				animator.start();

			}
		});
		shareContentLayout.setAnimation(animation);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("entry", "button");
		MobclickAgent.onEvent(this, "share_power",map);
	}
	
	//收起菜单
	private void popmenuAnimationDissmiss() {
		// isShareMenuDissing stays true from the start of the fade-out until its end, when the
		// popup is dismissed; meanwhile share buttons are ignored and back finishes the activity.
		Animation ani2 = AnimationUtils.loadAnimation(mContext, R.anim.alpha_out);
		ani2.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isShareMenuDissing = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				isShareMenuDissing = false;
				bgContainerLayout.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				sharepopmenmnu.dismiss();
			}
		});

		// The content and background become invisible at once while their out animations play; the
		// popup is only dismissed when the background animation ends.
		shareContentLayout.setVisibility(View.INVISIBLE);
		shareContentLayout.setAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.top_out2));

		bgContainerLayout.setVisibility(View.INVISIBLE);
		bgContainerLayout.setAnimation(ani2);

		
	}

	// 菜单侦听
	private View.OnClickListener shareviewListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps during the close animation are dropped so a share is not started twice.
			if (isShareMenuDissing) {
				return;
			}
			switch (v.getId()) {
			// Each target closes the menu, opens the share dialog for its platform and logs which
			// entry was chosen.
			case R.id.temp1:
				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				showShare(true, "WechatMoments", true, true);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("entry", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_power",map);
				break;
			case R.id.temp2:
				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				showShare(true, "Wechat", true, true);
				HashMap<String, String> map2 = new HashMap<String, String>();
				map2.put("entry", "weixin");
				MobclickAgent.onEvent(mappContext, "share_power",map2);
				break;
			case R.id.temp3:
				if (sharepopmenmnu != null) {
					popmenuAnimationDissmiss();
				}
				showShare(true, "QQ", true, true);
				HashMap<String, String> map3 = new HashMap<String, String>();
				map3.put("entry", "qq");
				MobclickAgent.onEvent(mappContext, "share_power",map3);
				break;
      
			}
		}
	};

	// 弹出菜单的侦听
	private PopupWindow.OnDismissListener mDismissListener = new PopupWindow.OnDismissListener() {

		@Override
		public void onDismiss() {

		}
	};

	/** 分享 */
	@SuppressWarnings("deprecation")
	private void showShare(boolean silent, String platform, boolean camera,
			boolean hasshareback) {

		if (hasshareback == true) {

			OnekeyShare oks = new OnekeyShare();
			String share_content = getSysInitInfo().getsys_share_content();
			// Moments uses the configured share text as its title; other platforms get the fixed
			// app title.
			if("WechatMoments".equals(platform)){
			oks.setTitle(share_content);
			}else{
			oks.setTitle("示例学院");
			}
			oks.setTitleUrl("http://www.share-site.example/");
			oks.setText(share_content);
			oks.setUrl("http://www.share-site.example/");
			oks.setVenueName("ShareSDK");
			oks.setVenueDescription("This is a beautiful place!");
			oks.setSilent(silent);
			// The screenshot shared is of linearlayout, the statistics content, not the whole
			// window.
			oks.setViewToShare(linearlayout);
			oks.setTheme(OnekeyShareTheme.CLASSIC);

			if (platform != null) {
				oks.setPlatform(platform);
			}
			oks.setDialogMode(true);

			// 隐藏微信收藏
			oks.addHiddenPlatform("WechatFavorite");
			oks.setInstallUrl("http://www.mob.com");
			oks.setExecuteUrl("kakaoTalkTest://starActivity");

			oks.setCallback(mplatformActionListener);
			oks.show(this);
		} else {
			// This branch shares only the view image, with no title, text or links.
			OnekeyShare oks = new OnekeyShare();
			oks.setSilent(silent);
			oks.setViewToShare(linearlayout);
			oks.setTheme(OnekeyShareTheme.CLASSIC);
			// 隐藏微信收藏
			oks.addHiddenPlatform("WechatFavorite");
			if (platform != null) {
				oks.setPlatform(platform);
			}

			oks.setCallback(mplatformActionListener);

			 oks.setDialogMode(true);
			oks.show(this);
		}

	}

	/**
	 * 执行分享之后返回的回调侦听
	 */
	private PlatformActionListener mplatformActionListener = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
		}
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {

			// Logs a success event per platform name; other platforms, errors and cancels are not
			// recorded.
			String name = platform.getName();
			if ("QQ".equals(name)) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "qq");
				MobclickAgent.onEvent(mappContext, "share_power",map);
			}else if("Wechat".equals(name)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "weixin");
				MobclickAgent.onEvent(mappContext, "share_power",map);
			}else if("WechatMoments".equals(name)){
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("success", "wechatcircle");
				MobclickAgent.onEvent(mappContext, "share_power",map);
			}
		}

		@Override
		public void onCancel(Platform platform, int action) {

		}

	};

	@Override
	public void onResume() {
		log_w("vis =" + linearlayout.getVisibility() + ", vis2 ="
				+ mChart.getVisibility());
		super.onResume();
	}

	@Override
	public void noNetWork() {
		super.noNetWork();
		// Without a network the pull-to-refresh indicator is stopped so it does not spin forever.
		layout.refreshFailed();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}

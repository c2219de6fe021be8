/*
 * Shows a focusable popup that fills the screen and holds a multi-level filter menu: four
 * top-level rows, several sub-option texts and two arrow buttons. The constructor inflates the
 * layout once, looks up every view and wires downview to close the window. Callers then register
 * one click listener per row or option through the setter methods and show the popup centred or
 * below an anchor. initlay() puts both arrow buttons back to the down icon, and setteamvisble()
 * adds or removes the teamwork_t option. Listeners, icon changes and visibility all act on the
 * same view instances, so they carry over between shows.
 */
package org.lanvavo.college.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.lanvavo.college.R;

import xtom.frame.BaseManager;

public class WorkTypePopupMenu extends BaseManager {

	private PopupWindow mWindow;

	private ViewGroup mViewGroup;

	private RelativeLayout jingxing_rel; // 进行中的
	private RelativeLayout dongtai_rel; // 动态
	private RelativeLayout bytime_rel; // 按时间
	private RelativeLayout done_rel; // 已完成

	private LinearLayout linerlay;
	private LinearLayout jinxing_all_lin;

	private TextView mywork_t; // 进行中的-->我的工作
	private TextView report_me_t; // 进行中的-->向我汇报的
	private TextView work_warning_t; // 动态-->工作警报
	private ImageButton jinxing_next_btn;
	private ImageButton dongtai_next_btn;
	
	private ImageView jinxinglefeline;
	private ImageView dongtaolefeline;
	private TextView teamwork_t;
	 
	private TextView novisablework_t;//不可见的工作
	private Context mContext;

	private View downview;

	public WorkTypePopupMenu(Context context) {
		mContext = context;

		mWindow = new PopupWindow(mContext);

		mWindow.setWidth(LayoutParams.MATCH_PARENT);
		// Unlike the copy popup, the height also matches the parent, so the whole content,
		// including downview, covers the screen and can receive taps.
		mWindow.setHeight(LayoutParams.MATCH_PARENT);
		// 点击屏幕其他部分及Back键时弹窗会消失
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		// 获取焦点
		mWindow.setFocusable(true);

		mViewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.fenlei_popup7, null);

		// In this class downview is used only as the area that closes the popup when tapped.
		downview = mViewGroup.findViewById(R.id.downview);
		
		jingxing_rel = (RelativeLayout) mViewGroup
				.findViewById(R.id.jingxing_rel);
		dongtai_rel = (RelativeLayout) mViewGroup.findViewById(R.id.dongtai_rel);
		bytime_rel = (RelativeLayout) mViewGroup.findViewById(R.id.bytime_rel);
		done_rel = (RelativeLayout) mViewGroup.findViewById(R.id.done_rel);

		linerlay = (LinearLayout) mViewGroup.findViewById(R.id.linerlay);
		jinxing_all_lin = (LinearLayout) mViewGroup
				.findViewById(R.id.jinxing_all_lin);

		mywork_t = (TextView) mViewGroup.findViewById(R.id.mywork_t);
		report_me_t = (TextView) mViewGroup.findViewById(R.id.report_me_t);
		work_warning_t = (TextView) mViewGroup.findViewById(R.id.work_warning_t);
		jinxing_next_btn = (ImageButton) mViewGroup
				.findViewById(R.id.jinxing_next_btn);
		dongtai_next_btn = (ImageButton) mViewGroup
				.findViewById(R.id.dongtai_next_btn);
		
		jinxinglefeline = (ImageView) mViewGroup.findViewById(R.id.jinxinglefeline); 
		dongtaolefeline = (ImageView) mViewGroup.findViewById(R.id.dongtaolefeline);
		teamwork_t = (TextView) mViewGroup.findViewById(R.id.teamwork_t);
		novisablework_t = (TextView) mViewGroup.findViewById(R.id.novisablework_t);
	
		// Tapping downview closes the window through dimiss(), which also fires any listener set
		// with setondismisslisener().
		downview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dimiss();
			}
		});
		mWindow.setContentView(mViewGroup);

	}

	/** 初始化布局 **/
	public void initlay() {
		// Only this method changes the arrow icons here, so a caller that swaps them to another
		// state must call it to bring both back to the down icon.
		jinxing_next_btn.setImageResource(R.drawable.workfen_down);
		dongtai_next_btn.setImageResource(R.drawable.workfen_down);
	}

	public void show() {

		// The popup is placed at the centre of the screen with no x or y offset.
		mWindow.showAtLocation(mViewGroup, Gravity.CENTER, 0, 0);

	}

	public void showAsDropDown(View anchor) {
		mWindow.showAsDropDown(anchor);
	}

	/**
	 * setbt1 to setbt4 each bind one top-level row. A later call on the same setter replaces the
	 * earlier listener.
	 */
	public void setbt1_lisner(OnClickListener onClick) {
		jingxing_rel.setOnClickListener(onClick);
	}

	public void setbt2_lisner(OnClickListener onClick) {
		dongtai_rel.setOnClickListener(onClick);
	}

	public void setbt3_lisner(OnClickListener onClick) {
		bytime_rel.setOnClickListener(onClick);
	}

	public void setbt4_lisner(OnClickListener onClick) {
		done_rel.setOnClickListener(onClick);
	}

	/**
	 * setbt1_1 and setbt1_2 bind the two sub-option texts listed under jingxing_rel in the field
	 * comments, and setbt2_1 binds the one under dongtai_rel.
	 */
	public void setbt1_1_lisner(OnClickListener onClick) {
		mywork_t.setOnClickListener(onClick);
	}

	public void setbt1_2_lisner(OnClickListener onClick) {
		report_me_t.setOnClickListener(onClick);
	}

	public void setbt1_3_lisner(OnClickListener onClick) {

	}

	public void setbt2_1_lisner(OnClickListener onClick) {
		work_warning_t.setOnClickListener(onClick);
	}
	
	public void setteam_lisner(OnClickListener onClick) {
		teamwork_t.setOnClickListener(onClick);
	}
	
	public void setnovis_lisner(OnClickListener onClick) {
		novisablework_t.setOnClickListener(onClick);
	}
	
	public void setondismisslisener(OnDismissListener onDismiss) {
		mWindow.setOnDismissListener(onDismiss);
	}

	public void dimiss() {
		mWindow.dismiss();
	}

	/**
	 * GONE, unlike INVISIBLE, also takes teamwork_t out of the layout, so the items around it
	 * close up the space it used.
	 */
	public void setteamvisble(boolean visble){
		if(visble){
			teamwork_t.setVisibility(View.VISIBLE);
		}else{
			teamwork_t.setVisibility(View.GONE);
		}
	}
	
}

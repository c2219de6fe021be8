/*
 * Custom RelativeLayout that inflates a banner layout holding a ViewPager and a row of indicator
 * dots, reads its options from XML attributes, and advances pages on a timer. initView reads the
 * styled attributes, inflates the layout and places the dot row. The window visibility callback
 * starts or stops the scroll task on the shared Handler. Dot placement depends on pointPosition
 * and is applied by updatePoints, which reads the dot row's layout params and so only works once
 * the layout is inflated.
 */
package com.brirobex.commonview.bannerviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.lanvavo.college.R;

public class BannerViewPager extends RelativeLayout {
	private Context context;

	/**
	 * Created on the constructing thread, normally the UI thread, so the posted scroll steps run
	 * there and may touch the ViewPager.
	 */
	private Handler handler = new Handler();
	private OnItemClickListener itemClickListener;
	private ViewPager viewPager;
	private LinearLayout pointLayout;
	private ImageView point1;
	private ImageView point2;

	private PointPosition pointPosition;
	private boolean autoScroll;
	private int scrollInterval;
	private boolean showPoints;
	private int pointMargin;

	/**
	 * Within this class only the scroll task changes it, so a page reached by swiping is not
	 * reflected here.
	 */
	private int currentPage;

	private OnClickListener pointClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the page index stored as an Integer tag on the clicked dot and passes it on;
			// with no listener set the click is ignored.
			int pagernum = (Integer) v.getTag();
			if (itemClickListener != null)
				itemClickListener.onItemClick(pagernum);
		}
	};

	/**
	 * Each run advances exactly one page. The task reposts itself while auto-scroll is on, until
	 * the window stops being visible. currentPage keeps growing, and pages are mapped back
	 * through the modulo in setpoint.
	 */
	private Runnable autoScrollTask = new Runnable() {
		public void run() {
			currentPage++;
			viewPager.setCurrentItem(currentPage);
			if (autoScroll)
				handler.postDelayed(this, scrollInterval);
		}
	};

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	public BannerViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
	}

	public void setPoint_Position(PointPosition pointPosition) {
		this.pointPosition = pointPosition;
		updatePoints();
	}

	/**
	 * Neither posts nor cancels the task itself: true takes effect the next time the window
	 * becomes visible, and false stops reposting after the current step.
	 */
	public void setAuto_scrool(boolean autoScroll) {
		this.autoScroll = autoScroll;
	}

	/**
	 * Read on each repost, so a new value applies from the next scheduled step; it is in
	 * milliseconds, as postDelayed expects.
	 */
	public void setScrool_interval(int scrollInterval) {
		this.scrollInterval = scrollInterval;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		Log.w("BannerViewPager", "onWindowVisibilityChanged  visibility="	+ visibility);
		// Removing before posting keeps a single pending task when the window becomes visible more
		// than once, which would otherwise double the scroll rate.
		if (visibility == View.VISIBLE) {
			if (autoScroll) {
				handler.removeCallbacks(autoScrollTask);
				handler.postDelayed(autoScrollTask, scrollInterval);
			}
		} else if (visibility == View.INVISIBLE || visibility == View.GONE) {
			// Stops pending steps while hidden, so the Handler does not keep advancing pages
			// nobody sees.
			handler.removeCallbacks(autoScrollTask);
		}
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.bannerViewPager);

		// The attribute holds an enum ordinal in declaration order (0 NO, 1 LEFT, 2 MIDDLE, 3
		// RIGHT), defaulting to MIDDLE; a value outside 0..3 throws from the array lookup below.
		int ppos = a.getInt(R.styleable.bannerViewPager_pointPosition, PointPosition.MIDDLE.ordinal());
		pointPosition = PointPosition.values()[ppos];
		autoScroll = a.getBoolean(R.styleable.bannerViewPager_autoScroll, true);
		showPoints = a.getBoolean(R.styleable.bannerViewPager_showPoints, true);
		// Default gap between automatic page steps is 5000 ms.
		scrollInterval = a.getInt(R.styleable.bannerViewPager_scrollInterval, 5000);
		pointMargin = (int) a.getDimension(R.styleable.bannerViewPager_pointMargin, 0);

		this.context = context;
		// attachToRoot is true, so the children become part of this view and the findViewById
		// calls below must come after this.
		LayoutInflater.from(context)
				.inflate(R.layout.commom_banner_pager, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointLayout = (LinearLayout) findViewById(R.id.pointlay);
		point1 = (ImageView) findViewById(R.id.point_1);
		point2 = (ImageView) findViewById(R.id.point_2);

		// Has to follow the lookups, because it changes pointLayout's params and visibility.
		updatePoints();
	}

	private void updatePoints() {
		if (pointPosition == PointPosition.NO) {
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			pointLayout.setVisibility(View.INVISIBLE);
		} else if (pointPosition == PointPosition.LEFT) {
			// The cast requires pointLayout's parent in the inflated layout to be a FrameLayout;
			// every branch pins the dots to the bottom and changes only the horizontal gravity.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointLayout
					.getLayoutParams();
			params.gravity = Gravity.BOTTOM| Gravity.LEFT;
			pointLayout.setLayoutParams(params);
			pointLayout.setVisibility(View.VISIBLE);
		} else if (pointPosition == PointPosition.MIDDLE) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointLayout
					.getLayoutParams();
			params.gravity = Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL;
			pointLayout.setLayoutParams(params);
			pointLayout.setVisibility(View.VISIBLE);
		} else if (pointPosition == PointPosition.RIGHT) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) pointLayout
					.getLayoutParams();
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT	;
			pointLayout.setLayoutParams(params);
			pointLayout.setVisibility(View.VISIBLE);
		}
	}

	private void setpoint(int pagernum) {
		if (pointPosition != PointPosition.NO) {
			// Example: with 2 dots, page 5 gives 5 % 2 = 1, so the second dot is selected and the
			// first is not.
			int realPage = pagernum % pointLayout.getChildCount();

			pointLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < pointLayout.getChildCount(); i++) {
				ImageView iv = ((ImageView) pointLayout.getChildAt(i));
				if (i == realPage) {
					iv.setImageResource(R.drawable.common_pagger_sel);
				} else {
					iv.setImageResource(R.drawable.common_pagger_nosel);
				}
			}
		}
	}

	public interface OnItemClickListener {
		void onItemClick(int position);
	}

	public static enum PointPosition {
		NO, LEFT, MIDDLE, RIGHT
	}
}

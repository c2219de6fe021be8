/*
 * Hosts each custom widget as the activity's content, feeds it synthetic touch streams, and
 * advances the main looper's clock so animations and delayed posts finish, then checks callbacks
 * and laid-out positions. Listener calls are recorded in events and compared as a whole at the end
 * of a test. Each widget is hosted before it is touched, because the coordinates passed to swipe
 * and the side-bar arithmetic only mean something once the view has a laid-out size.
 */
package org.lanvavo.college.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.lanvavo.college.view.ContactsSideBar;
import org.lanvavo.college.view.DrawableRightClickTextView;
import org.lanvavo.college.view.GroupAvatarImage;
import org.lanvavo.college.view.NineGridImageViewAdapter;
import org.lanvavo.college.view.RefreshLoadmoreLayout;
import org.lanvavo.college.view.RefreshLoadmoreLayout_infostream;
import org.lanvavo.college.view.PullRefreshView;
import org.lanvavo.college.view.SwitchView;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Widgets with rules of their own, driven by touch: refresh and load-more, the pull view, switch, side bar. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WidgetTest {

	private Activity activity;
	/**
	 * A new test instance per method means this list starts empty in every test.
	 */
	private final List<String> events = new ArrayList<>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Both layout params are -1, which is MATCH_PARENT, so the child fills the widget and the
	 * widget fills the window. The cast throws unless the view is a ViewGroup, so callers pass
	 * null for leaf widgets. The idle lets measure and layout run, so sizes and positions are real
	 * when the view is returned.
	 */
	private <T extends View> T host(T view, View child) {
		if (child != null) {
			((ViewGroup) view).addView(child, new ViewGroup.LayoutParams(-1, -1));
		}
		activity.setContentView(view, new ViewGroup.LayoutParams(-1, -1));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	/**
	 * Sends one vertical gesture at x = 50: a DOWN at fromY, ten MOVEs evenly spaced 10 ms apart,
	 * then an UP at 200 ms. For example, 100 to 900 moves 80 px per step. All events share the
	 * same down time, as a real gesture does, and go to the view itself, so its own intercept
	 * logic sees them.
	 */
	private static void swipe(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/**
	 * Moves the looper's fake clock forward and runs everything due in that span; no wall time
	 * passes.
	 */
	private static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void refreshLayoutStartsRefreshOnAPullDownAndLoadmoreOnAPullUp() {
		RefreshLoadmoreLayout layout = host(new RefreshLoadmoreLayout(activity), new View(activity));
		layout.setRefreshable(true);
		layout.setLoadmoreable(true);
		layout.setOnStartListener(new XtomRefreshLoadmoreLayout.OnStartListener() {
			@Override
			public void onStartRefresh(XtomRefreshLoadmoreLayout l) {
				events.add("refresh");
			}

			@Override
			public void onStartLoadmore(XtomRefreshLoadmoreLayout l) {
				events.add("loadmore");
			}
		});
		swipe(layout, 100, 130); // too short: springs back without starting
		// Waiting lets the spring-back finish, so the next gesture starts from rest.
		later(1000);
		// An 800 px pull down should start a refresh.
		swipe(layout, 100, 900);
		later(1000);
		TextView refreshText = (TextView) layout.findViewById(R.id.refresh_textview);
		// The refresh header's text is what shows the refresh is running.
		assertEquals("正在刷新", refreshText.getText().toString());
		layout.refreshSuccess();
		later(2000);
		// After success and two seconds, the layout's last child is back at top 0, so the header
		// has closed again.
		assertEquals(0, layout.getChildAt(layout.getChildCount() - 1).getTop());
		// The reverse 800 px pull, upwards, should start load-more.
		swipe(layout, 900, 100);
		later(1000);
		layout.loadmoreSuccess();
		later(2000);
		// Exactly two events prove that the short first swipe started nothing.
		assertEquals(Arrays.asList("refresh", "loadmore"), events);
	}

	@Test
	public void infoStreamRefreshShowsItsMessageAtTheBackDistance() {
		View content = new View(activity);
		RefreshLoadmoreLayout_infostream layout = host(new RefreshLoadmoreLayout_infostream(activity), content);
		layout.setRefreshable(true);
		swipe(layout, 100, 900);
		later(1000);
		// The message is set before the success call, matching the order in which the widget shows
		// it.
		layout.setMessage("为您推荐了10条");
		layout.refreshSuccess4InfoStream();
		later(400);
		assertEquals("为您推荐了10条", ((TextView) layout.findViewById(R.id.tv_success)).getText().toString());
		// 400 ms after success, the content should sit 30 dp down while the message shows. At
		// density 1.5 that is 45 px, and the delta of 1 allows for rounding.
		assertEquals(Math.round(30 * activity.getResources().getDisplayMetrics().density), content.getTop(), 1);
		later(2000);
		// Two seconds later the content is back at 0.
		assertEquals(0, content.getTop());
	}

	@Test
	public void pullViewRefreshesWhenPulledAndHandsOnTheLongPull() {
		PullRefreshView pull = host(new PullRefreshView(activity), new FrameLayout(activity));
		// A pull whose travel passes 600 px is handed on as onDown instead of starting a refresh,
		// as the final swipe checks.
		pull.setPullDownDistance(600);
		pull.setOnStartListener(new PullRefreshView.OnStartListener() {
			@Override
			public void onStartRefresh(PullRefreshView view) {
				events.add("refresh");
			}
		});
		pull.setOnMoveListener(new PullRefreshView.OnMoveListener() {
			@Override
			public void onMove(int distance) {
			}

			@Override
			public void onDown() {
				events.add("down");
			}

			@Override
			public void onRefreshFinish() {
				events.add("finish");
			}
		});
		swipe(pull, 100, 500); // half of 400px: past the refresh distance, short of the pull-down distance
		later(500);
		// The shorter pull must leave the view in its refreshing state.
		assertTrue(pull.isRefreshing());
		// Ending the refresh should call onRefreshFinish, the second entry.
		pull.refreshSuccess();
		later(500);
		swipe(pull, 100, 1900); // half of 1800px: past the pull-down distance
		later(500);
		// The long pull adds only "down", with no second "refresh".
		assertEquals(Arrays.asList("refresh", "finish", "down"), events);
	}

	@Test
	public void switchTogglesOnATapAndTellsItsListener() {
		SwitchView switchView = host(new SwitchView(activity), null);
		// The switch starts opened, so the first toggle should report off.
		switchView.setOpened(true);
		switchView.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
			@Override
			public void toggleToOn(View view) {
				events.add("on");
			}

			@Override
			public void toggleToOff(View view) {
				events.add("off");
			}
		});
		// A swipe from 10 to 10 is a DOWN, ten MOVEs on the same spot and an UP, which amounts to
		// a tap with no movement.
		swipe(switchView, 10, 10);
		assertFalse(switchView.isOpened());
		switchView.performClick(); // a click from the keyboard or accessibility toggles it too
		assertTrue(switchView.isOpened());
		assertEquals(Arrays.asList("off", "on"), events);
	}

	@Test
	public void sideBarReportsTheLetterUnderTheFinger() {
		ContactsSideBar sideBar = host(new ContactsSideBar(activity), null);
		sideBar.setOnTouchingLetterChangedListener(new ContactsSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				events.add(s);
			}
		});
		// The test treats the bar's height as 27 equal rows. With a height of 540, a row is 20 px,
		// and the swipe runs from 10 to 50 in 4 px steps, crossing from the first row through the
		// second to the third.
		float item = sideBar.getHeight() / 27f;
		swipe(sideBar, item * 0.5f, item * 2.5f);
		// Each letter appears once even though several MOVEs land in the same row, so the listener
		// must be called only when the letter under the finger changes.
		assertEquals(Arrays.asList("A", "B", "C"), events);
	}

	@Test
	public void aTapOnTheRightDrawableGoesToItsListenerOnlyWhileTheDrawableShows() {
		// The null second argument is the AttributeSet, as an inflater would pass one.
		DrawableRightClickTextView text = host(new DrawableRightClickTextView(activity, null), null);
		text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_approve_type_ask, 0);
		text.setOnRightDrawbelClickListener(new DrawableRightClickTextView.OnRightDrawableClickListener() {
			@Override
			public void onClick(View v) {
				events.add("tips");
			}
		});
		text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				events.add("click");
			}
		});
		// The first pass taps while the right drawable is set, so "tips" is expected and not
		// "click". The drawables are then cleared, so the same tap on the second pass falls
		// through to the ordinary click listener.
		for (int i = 0; i < 2; i++) {
			long t = SystemClock.uptimeMillis();
			// Two pixels from the right edge lies over the right drawable while it is shown.
			text.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, text.getWidth() - 2, 10, 0));
			text.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, text.getWidth() - 2, 10, 0));
			// View posts its click after the UP, so the clock must advance for the listener to
			// run.
			later(100);
			text.setCompoundDrawables(null, null, null, null);
		}
		assertEquals(Arrays.asList("tips", "click"), events);
	}

	@Test
	public void groupAvatarCentresTheShortRowFirstAndExportsAPicture() {
		GroupAvatarImage<String> avatar = new GroupAvatarImage<>(activity);
		FrameLayout frame = host(new FrameLayout(activity), null);
		// A fixed 300 x 300 size gives the layout assertions known bounds.
		frame.addView(avatar, new FrameLayout.LayoutParams(300, 300));
		avatar.setAdapter(new NineGridImageViewAdapter<String>() {
			@Override
			protected void onDisplayImage(Context context, ImageView imageView, String name) {
				imageView.setContentDescription(name);
			}
		});
		// With five images the first row holds two, and the rows after it are fuller.
		avatar.setImagesData(Arrays.asList("a", "b", "c", "d", "e"));
		shadowOf(Looper.getMainLooper()).idle();
		View a = avatar.getChildAt(0), b = avatar.getChildAt(1), c = avatar.getChildAt(2);
		assertEquals(a.getTop(), b.getTop());
		assertTrue(c.getTop() > a.getTop());
		// The left gap equals the right gap, so the two-image row is centred in the 300 px width.
		assertEquals(300 - b.getRight(), a.getLeft()); // two in the first row, centred
		// The image below starts further left, so the fuller row begins nearer the edge.
		assertTrue(c.getLeft() < a.getLeft());
		// The returned path must name a file that exists and is not empty.
		assertTrue(new File(avatar.createShareFile("g1")).length() > 0);
	}
}

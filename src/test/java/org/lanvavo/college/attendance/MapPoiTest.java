/*
 * Tests the map place picker. With the location properties set and the location permissions
 * granted, the picker locates the user and lists the places around. The confirm button returns the
 * picked place as the selpoi extra. A second test resets the location helper's static instance and
 * closes the picker once its poi query has been set. It then keeps the looper running for a while,
 * so late search answers reach a destroyed screen; that test passes simply by not throwing.
 * runUntil is the shared wait for both tests.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.brirobex.map.activity.MapPoiActivity;
import com.brirobex.map.entity.MapPoi;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.R;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * The map place picker (MapPoiActivity) as the check-in screens open it: the user is located, the
 * places around are listed under the address found there, and the one picked is handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class MapPoiTest {

	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@After
	public void clearLocation() {
		System.clearProperty(AMapLocationClient.LATITUDE);
		System.clearProperty(AMapLocationClient.LONGITUDE);
	}

	/**
	 * Checks the condition before each idle, up to 500 rounds of 10 ms. It asserts the condition
	 * once more at the end, so a condition that never holds fails the test instead of passing
	 * silently.
	 */
	private static void runUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 500 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.call());
	}

	@Test
	public void listsThePlacesAroundAndHandsBackThePickedOne() throws Exception {
		System.setProperty(AMapLocationClient.LATITUDE, "30.27415");
		System.setProperty(AMapLocationClient.LONGITUDE, "120.15505");
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		final MapPoiActivity activity = Robolectric.buildActivity(MapPoiActivity.class).setup().get();
		final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview);
		// More than two rows means the centre address row plus at least two places around it.
		runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 2);

		// row 0 is the address at the centre; the places around follow, homes ranked first
		// (the picker's own order), so the estate 260 m away comes before the office park at the centre
		RecyclerView.ViewHolder nearest = list.getAdapter().createViewHolder(list, 0);
		// Binding position 1 on a fresh holder gives the first place row without depending on how
		// the list has laid itself out.
		list.getAdapter().bindViewHolder(nearest, 1);
		nearest.itemView.performClick();
		// The title's right button confirms the pick and sets the result intent read below.
		activity.findViewById(R.id.txt_title_right).performClick();

		Intent result = shadowOf(activity).getResultIntent();
		MapPoi picked = result.getParcelableExtra("selpoi");
		assertEquals("Riverside Residences", picked.getName());
		// The latitude is a double, so it is compared within 1e-6.
		assertEquals(30.2752, picked.getLat(), 1e-6);
		// Drains main-thread work the confirm left pending before the test ends.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves while the address and the places around are still being searched: their late answers are dropped. */
	@Test
	public void leavingBeforeTheSearchesAnswerIsQuiet() throws Exception {
		System.setProperty(AMapLocationClient.LATITUDE, "30.27415");
		System.setProperty(AMapLocationClient.LONGITUDE, "120.15505");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// the location helper is a singleton kept on the application it was first asked on: this test's own
		java.lang.reflect.Field helper = com.brirobex.map.LocationHelper.class.getDeclaredField("instance");
		helper.setAccessible(true);
		// Nulling the singleton before the screen is built makes it attach to this test's
		// application.
		helper.set(null, null);
		try {
			org.robolectric.android.controller.ActivityController<MapPoiActivity> screen = Robolectric.buildActivity(MapPoiActivity.class).setup();
			java.lang.reflect.Field asked = MapPoiActivity.class.getDeclaredField("poiQuery");
			asked.setAccessible(true);
			// Waiting for poiQuery to be set means the nearby search has been asked, so destroying
			// the screen now leaves it unanswered.
			runUntil(() -> asked.get(screen.get()) != null);
			screen.pause().stop().destroy();
			// About a second of sleeps and looper runs gives the late answers time to arrive. Any
			// exception while handling them fails the test.
			for (int i = 0; i < 100; i++) {
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
		} finally {
			// Nulled again in finally, so later tests never get the helper built for this one,
			// even when this test fails.
			helper.set(null, null);
		}
	}
}

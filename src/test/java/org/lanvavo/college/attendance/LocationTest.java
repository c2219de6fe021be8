/*
 * Checks the location helper from start to answer. A test sets latitude and longitude as system
 * properties under AMapLocationClient's keys, starts the helper, and runs the main looper until
 * the helper's location broadcast arrives. The position kept in preferences under last_position is
 * then parsed back with Position. With a location, it carries the coordinates and the names of the
 * nearest place the backend holds. Without one, the helper reports failure and the kept position
 * has zero coordinates.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.brirobex.map.LocationHelper;
import com.brirobex.map.entity.Position;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.Backend;
import xtom.frame.util.Prefs;

/**
 * Locating the user as the attendance and map screens do (LocationHelper): the location the run
 * sets, its address from the map service's reverse geocoding over the places the backend holds,
 * kept as the last position the map picker reads back; and the failure when no location is had.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationTest {

	/**
	 * The backend has to be running before the helper asks it for the address of the location.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Backend.start();
	}

	@After
	public void clearLocation() {
		// Both properties are cleared after every test, so the no-location test really has none,
		// whichever order the tests run in.
		System.clearProperty(AMapLocationClient.LATITUDE);
		System.clearProperty(AMapLocationClient.LONGITUDE);
	}

	/** Runs the main looper until the helper broadcasts its answer, and returns it. */
	private Intent located(Application app) throws InterruptedException {
		// At most 500 rounds of 10 ms, about five seconds, before giving up with an assertion
		// error.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			// Sent broadcasts accumulate, so each round rescans the whole list for the location
			// action.
			for (Intent intent : sent) {
				if ("org.lanvavo.college.location".equals(intent.getAction())) {
					return intent;
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no location answer");
	}

	@Test
	public void locatesAndKeepsTheAddressOfTheNearestPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		System.setProperty(AMapLocationClient.LATITUDE, "30.27415");
		System.setProperty(AMapLocationClient.LONGITUDE, "120.15505");
		new LocationHelper(app).startLocation(5000);

		assertTrue(located(app).getBooleanExtra("success", false));
		Position last = new Position(Prefs.getString(app, "last_position"));
		assertEquals("30.27415", last.getLatitude());
		assertEquals("Hangzhou", last.getCity());
		assertEquals("Lakeside Office Park", last.getLocationName());
		assertTrue(last.getSitename().endsWith("1 Lakeside Road"));
	}

	@Test
	public void withoutALocationTheHelperReportsFailureAndKeepsTheEmptyPosition() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// No properties are set here, so the helper gets no location.
		new LocationHelper(app).startLocation(5000);

		// The default of true makes a missing success extra fail the check, just as a wrong answer
		// would.
		assertFalse(located(app).getBooleanExtra("success", true));
		Position last = new Position(Prefs.getString(app, "last_position"));
		assertEquals("0", last.getLatitude());
		assertEquals("0", last.getLongitude());
	}
}

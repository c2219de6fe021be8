/*
 * Checks the college tab end to end against the in-process Backend, then checks a course bean's
 * parsing. The first test signs a user in and opens the home screen. It taps the college tab and
 * polls until the wanted course row is on screen, then clicks the row and checks the started
 * activity and its URL. The second test builds CollegeContentBean directly from JSON and checks
 * the tag, count and bought fields, including the failure on tag text that is not an array.
 */
package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.activity.FirstPageActivity;
import org.lanvavo.college.activity.SchoolWebActivity;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import backend.Backend;
import xtom.frame.exception.RequestException;

/** The college tab lists the server's courses; a course opens its play page. A course's tags come as text holding an array. */
@RunWith(RobolectricTestRunner.class)
public class CollegeCoursesTest {
	@Test
	public void theCollegeTabListsCoursesAndOpensOne() throws Exception {
		// Starts the server the app's requests reach. It has to be running before the home screen
		// begins fetching.
		Backend.start();
		((DingdingApplication) RuntimeEnvironment.getApplication())
				.setUser(new User(new JSONObject().put("id", "731").put("username", "13900000731").put("token", "t731")));
		FirstPageActivity home = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		home.findViewById(R.id.firstpage_tab_college).performClick();
		View course = null;
		// Polls for up to 250 rounds of 20 ms, about 10 seconds. Each round idles the main looper
		// and sleeps the test thread, so responses from other threads can post back.
		for (int t = 0; t < 250 && course == null; t++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
			// Looked up again each round through the fragment tag the college tab uses.
			RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("tab3").getView().findViewById(R.id.list);
			list.scrollToPosition(3); // the title row, the section's header, the first course, then this one
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView title = list.getChildAt(i).findViewById(R.id.courseTitle);
				if (title != null && "管理学院第2课".equals(title.getText().toString())) {
					course = list.getChildAt(i);
				}
			}
		}
		// If polling timed out, course is still null and this line throws. Otherwise the row shows
		// the type name wrapped in 《》.
		assertEquals("《管理学院》", ((TextView) course.findViewById(R.id.courseTypeName)).getText().toString());
		course.performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(SchoolWebActivity.class.getName(), opened.getComponent().getClassName());
		// The play URL carries the course id, an empty sid and the course title.
		assertEquals("http://h5.campus.example/dingdinghtml/academy/v15/playAudio/playAudio.html?id=102&sid=&title=管理学院第2课",
				opened.getStringExtra("weburl"));
	}

	@Test
	public void tagsAreReadFromTheirTextAndABadOneFailsTheCourse() throws Exception {
		CollegeContentBean course = new CollegeContentBean(new JSONObject()
				.put("id", "101").put("title", "管理学院第1课").put("price", "99.50").put("count", 12).put("tags", "[\"免费\",3]"));
		// The array text is parsed and each element turned to a string, so the number 3 becomes
		// "3".
		assertEquals(Arrays.asList("免费", "3"), course.getTags());
		assertEquals(12, course.getCount());
		// is_bought is absent from the JSON, so it reads as 0.
		assertEquals(0, course.getIs_bought());
		try {
			// Plain text that is not a JSON array makes the constructor throw RequestException.
			new CollegeContentBean(new JSONObject().put("id", "102").put("tags", "免费"));
			fail("a tag text that is no array is refused");
		} catch (RequestException expected) {
		}
	}
}

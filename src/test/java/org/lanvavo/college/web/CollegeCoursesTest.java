package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.schoolCollege.entity.CollegeContentBean;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import xtom.frame.exception.RequestException;

/** A college course as the server lists it: its tags come as text holding an array, and a bad one fails the entry. */
@RunWith(RobolectricTestRunner.class)
public class CollegeCoursesTest {
	@Test
	public void tagsAreReadFromTheirTextAndABadOneFailsTheCourse() throws Exception {
		CollegeContentBean course = new CollegeContentBean(new JSONObject()
				.put("id", "101").put("title", "管理学院第1课").put("price", "99.50").put("count", 12).put("tags", "[\"免费\",3]"));
		assertEquals(Arrays.asList("免费", "3"), course.getTags());
		assertEquals(12, course.getCount());
		assertEquals(0, course.getIs_bought());
		try {
			new CollegeContentBean(new JSONObject().put("id", "102").put("tags", "免费"));
			fail("a tag text that is no array is refused");
		} catch (RequestException expected) {
		}
	}
}

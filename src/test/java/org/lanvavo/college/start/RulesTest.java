/*
 * Checks the plain rules the start's jobs build on: how MResult turns a server answer into a list
 * and error fields, how BaseUtil compares version strings, and how BaseUtil formats and compares
 * date-time strings relative to today.
 */
package org.lanvavo.college.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.MResult;
import org.lanvavo.college.util.BaseUtil;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import xtom.frame.exception.RequestException;

/** Rules the start's jobs rest on: parsing the server's answers, the version comparison, the date display. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The anonymous subclass maps each infor object to its "name". MResult's constructor does the
	 * reading, so every field is ready as soon as parse returns.
	 */
	private static MResult<String> parse(String json) throws Exception {
		return new MResult<String>(new JSONObject(json)) {
			@Override
			public String parse(JSONObject o) throws RequestException {
				return o.optString("name");
			}
		};
	}

	@Test
	public void inforMayBeOneObjectAListOrMissing() throws Exception {
		// A lone infor object still comes back as a one-element list.
		assertEquals("a", parse("{\"status\":1,\"infor\":{\"name\":\"a\"}}").getObjects().get(0));
		MResult<String> list = parse("{\"status\":1,\"infor\":[{\"name\":\"a\"},{\"name\":\"b\"}]}");
		assertEquals(2, list.getObjects().size());
		assertEquals("b", list.getObjects().get(1));
		// A status of 0 with no infor yields an empty list, and error_code is read from the
		// answer. Only the errcode and data keys mark the newer API.
		MResult<String> failed = parse("{\"status\":0,\"msg\":\"错误\",\"error_code\":200}");
		assertTrue(failed.getObjects().isEmpty());
		assertEquals(200, failed.getError_code());
		assertFalse(failed.isNewApi());
		assertTrue(parse("{\"errcode\":0,\"data\":[]}").isNewApi());
	}

	@Test
	public void onlyAHigherServerVersionNeedsAnUpdate() {
		// The parts are compared as numbers: 2 is less than 10, so 7.10 is newer than 7.2.0. "1.0"
		// and "1.0.0" count as equal, and a null server version never asks for an update.
		assertTrue(BaseUtil.isNeedUpDate("7.2.0", "7.10"));
		assertFalse(BaseUtil.isNeedUpDate("7.10", "7.2.0"));
		assertFalse(BaseUtil.isNeedUpDate("1.0", "1.0.0"));
		assertFalse(BaseUtil.isNeedUpDate("1.0", null));
	}

	@Test
	public void timesShowTodayYesterdayAndOlderDays() {
		Calendar now = Calendar.getInstance();
		String today = BaseUtil.TransData(now);
		String yesterday = BaseUtil.getYestodaystr();
		// Today shows only the time, yesterday gets a prefix, and older days show month-day plus
		// time.
		assertEquals("09:30", BaseUtil.TransTime(today + " 09:30:00", today, yesterday));
		assertEquals("昨天 09:30", BaseUtil.TransTime(yesterday + " 09:30:00", today, yesterday));
		assertEquals("03-05 09:30", BaseUtil.TransTime("2001-03-05 09:30:00", today, yesterday));
		// Different times on the same day count as equal when comparing 10 characters, the length
		// of the date part.
		assertTrue(BaseUtil.equal_str(today + " 10:00", today + " 23:59", 10));
		assertTrue(BaseUtil.compare_str("2020-01-02", "2020-01-10", 10) < 0);
	}
}

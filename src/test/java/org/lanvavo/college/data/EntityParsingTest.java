/*
 * Builds entities straight from JSON literals in org.json's lenient syntax (unquoted keys, single
 * quotes) and checks the fields they expose. It also sends a User through a Parcel and back, and
 * reads an AudioInfo back from its own text form and from an audio tag. No server or database is
 * involved.
 */
package org.lanvavo.college.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.entity.AudioInfo;
import org.lanvavo.college.entity.DevicePb;
import org.lanvavo.college.entity.PbAllUser;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.entity.VoteDetail;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Entities built from the server's JSON, and handed on in intents or in a note's text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EntityParsingTest {

	@Test
	public void voteReadsItsOptionsInOrderAndEachResult() throws Exception {
		// The options are an object keyed "1" and "2", and the choices are expected in that order.
		// Each vote_result entry keeps its numbers as strings, such as "3" and "75%".
		VoteDetail vote = new VoteDetail(new JSONObject("{title:'Lunch',options:{'1':'Rice','2':'Noodles'},"
				+ "vote_result:[{option_id:'2',option_name:'Noodles',vote_num:'3',proportion:'75%'}]}"));
		assertEquals("Rice", vote.getChoices().get(0));
		assertEquals("Noodles", vote.getChoices().get(1));
		assertEquals("3", vote.getVoteResults().get(0).getVote_num());
		assertEquals("75%", vote.getVoteResults().get(0).getProportion());
		// With no vote_result key, the result list is empty rather than null.
		assertTrue(new VoteDetail(new JSONObject("{options:{}}")).getVoteResults().isEmpty());
	}

	@Test
	public void phoneBookBackupGroupsContactsUnderTheirDevice() throws Exception {
		// device_list names the devices, and a device's contacts sit under a key equal to its id.
		// Only d1 has contacts here, yet d2 still yields an entry, which gives a size of 2.
		PbAllUser all = new PbAllUser(new JSONObject("{device_list:[{id:'d1',device_sn:'SN1',device_name:'Phone'},{id:'d2',device_sn:'SN2'}],"
				+ "d1:[{uid:'5',phone_mobile:'135',phone_nickname:'Bo'}]}"));
		DevicePb first = all.getDevicepb_list().get(0);
		assertEquals("SN1", first.getDevice_my().getDevice_sn());
		assertEquals("Bo", first.getPbUsers().get(0).getPhone_nickname());
		assertEquals(2, all.getDevicepb_list().size());
	}

	@Test
	public void userTravelsWholeAsParcelable() throws Exception {
		User user = new User(new JSONObject("{id:'7',nickname:'Ann',token:'t1',is_novice:'1',mobile:'138'}"));
		Parcel parcel = Parcel.obtain();
		user.writeToParcel(parcel, 0);
		// The parcel must be rewound to position 0 after writing; otherwise createFromParcel would
		// start reading at the end of the data.
		parcel.setDataPosition(0);
		User back = User.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		assertEquals("7", back.getId());
		assertEquals("t1", back.getToken());
		assertEquals("138", back.getMobile());
		// is_novice '1' comes back as isNewUser true, so the flag survives the parcel.
		assertTrue(back.isNewUser());
	}

	@Test
	public void audioTagOfANoteIsReadBack() {
		AudioInfo recorded = new AudioInfo("5", "/data/note/a.mp3");
		// The text from getFullPath, passed to the one-argument constructor, recovers both the
		// path and the duration "5", but no web path.
		AudioInfo read = new AudioInfo(recorded.getFullPath());
		assertEquals("/data/note/a.mp3", read.getPath());
		assertEquals("5", read.getDuration());
		assertNull(read.getWebPath());

		// An audio tag yields only the src as a web path; it carries no duration.
		AudioInfo uploaded = new AudioInfo("<audio src='note/7/a.mp3'></audio>");
		assertEquals("note/7/a.mp3", uploaded.getWebPath());
		assertNull(uploaded.getDuration());
	}
}

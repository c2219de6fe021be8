/*
 * Covers two location-sharing flows against Backend. The first is the owner's member list, built
 * from forms posted as the other member. The second is a location request received in a chat and
 * agreed to from its detail screen. Each test signs in the other member first and the viewer last,
 * because the application keeps only the latest user set. Activities are started through the app's
 * own static starter or provider from a bare Activity, and the captured intent is rebuilt into the
 * screen under test.
 */
package org.lanvavo.college.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.stuffLocation.activity.GroupNameChangeActivity;
import org.lanvavo.college.stuffLocation.activity.LocationMemberListActivity;
import org.lanvavo.college.stuffLocation.activity.LocationStatusDetail;
import org.lanvavo.college.stuffLocation.entity.GroupMessage;
import org.lanvavo.college.stuffLocation.service.LocationUploadService;
import org.lanvavo.college.rongIM.widget.provider.LocationMessageContent;
import org.lanvavo.college.rongIM.widget.provider.LocationMessageProvider;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A location-sharing group as its owner opens it from its work item (LocationMemberListActivity.startLocationMemberActivity):
 * a member who agreed and sent a location is listed first with the place and the distance from the owner, the owner
 * without one after the separator; renaming the group refuses an empty name. And a request for one's location,
 * come in a chat: its row opens the detail, where an answer is kept and sent back.
 */
@RunWith(RobolectricTestRunner.class)
public class StaffLocationTest {

	@After
	public void away() {
		Signed.nowhere();
	}

	/**
	 * Walks the view tree depth first and records each TextView's text in layout order. The
	 * indexOf and offset checks below depend on that order matching how rows and their children
	 * appear.
	 */
	private static void texts(View v, List<String> into) {
		if (v instanceof TextView) {
			into.add(((TextView) v).getText().toString());
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				texts(((android.view.ViewGroup) v).getChildAt(i), into);
			}
		}
	}

	@Test
	public void membersSharingTheirLocationComeFirstWithTheirDistance() throws Exception {
		Signed.in("7310", "Gao Fei");
		DingdingApplication app = Signed.in("7309", "Ma Lin");
		// The owner creates the group with the other user as its only member. The returned id ties
		// the agree and location posts to this group.
		String group = Signed.post("http://api.example/app/group/addGroup", "user_id=7309&user_ids=[\"7310\"]")
				.getJSONObject("data").getString("id");
		Signed.post("http://location.example/app/message/agree", "user_id=7310&group_id=" + group + "&status=1");
		// This point is about 0.001 degrees of latitude and 0.002 of longitude from the owner's
		// signed-in position, so the row's distance from the owner is non-zero.
		Signed.post("http://location.example/app/location/add", "user_id=7310&lat=30.2752&lng=120.1573&address=8 Riverside Street");

		Activity work = Robolectric.buildActivity(Activity.class).setup().get();
		LocationMemberListActivity.startLocationMemberActivity(work, group, "外勤组");
		Intent open = shadowOf(work).getNextStartedActivity();
		LocationMemberListActivity a = Robolectric.buildActivity(LocationMemberListActivity.class, open).setup().get();
		RecyclerView rows = a.findViewById(R.id.rv);
		List<String> seen = new ArrayList<>();
		// The texts are gathered afresh each round because rows rebind while data loads. The
		// member's name only appears once the server's list has been shown.
		Signed.waitFor(() -> {
			seen.clear();
			texts(rows, seen);
			return seen.contains("Gao Fei");
		});
		// the group's name, the member sharing at the top with where and how far, the separator, then the owner
		assertEquals("外勤组", seen.get(0));
		assertTrue(seen.toString(), seen.indexOf("当前位置:8 Riverside Street") > seen.indexOf("Gao Fei"));
		// Three texts after the member's name comes the distance, so this relies on the member
		// row's children staying in their current order.
		assertTrue(seen.toString(), seen.get(seen.indexOf("Gao Fei") + 3).startsWith("(距我"));
		assertTrue(seen.toString(), seen.indexOf("未共享位置的成员") < seen.indexOf("Ma Lin"));
		// The four items are the name row, the sharing member, the separator and the owner.
		assertEquals(4, rows.getAdapter().getItemCount());

		// the name row opens the rename screen; an empty name is refused there
		a.findViewById(R.id.rv_groupname).performClick();
		GroupNameChangeActivity rename = Robolectric.buildActivity(GroupNameChangeActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		((EditText) rename.findViewById(R.id.edittext)).setText("");
		rename.findViewById(R.id.button_title_right).performClick();
		assertTrue(ShadowToast.showedToast("名称不能为空"));
		// After the refusal the rename screen stays open, so an empty name is never saved or
		// returned.
		assertTrue(!rename.isFinishing());
	}

	@Test
	public void aLocationRequestInTheChatOpensItsDetailWhereTheAnswerIsSentBack() throws Exception {
		Signed.in("7321", "Wang Fang");
		DingdingApplication app = Signed.in("7320", "Li Ping");
		String group = Signed.post("http://api.example/app/group/addGroup", "user_id=7321&user_ids=[\"7320\"]")
				.getJSONObject("data").getString("id");
		// The message carries the group id in its extra. The detail screen reads the group from
		// there, so the extra must come from GroupMessage.toJson.
		LocationMessageContent asked = LocationMessageContent.obtain(app.getString(R.string.location_Request), GroupMessage.toJson(group, "Wang Fang的位置共享"));
		asked.setUserInfo(new UserInfo("7321", "Wang Fang", null));
		Message m = RongIMClient.getInstance().receiveMessage(Conversation.ConversationType.PRIVATE, "7320", "7321", asked);

		// the request's row in the chat opens its detail, where the asked one agrees
		Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
		LocationMessageProvider provider = new LocationMessageProvider();
		// The provider's click handler is called directly with a new row view, and it starts the
		// detail from the chat activity. That started intent is then built into the detail screen.
		provider.onItemClick(provider.newView(chat, null), 0, asked, UIMessage.obtain(m));
		LocationStatusDetail a = Robolectric.buildActivity(LocationStatusDetail.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		// contentlayout2 becomes visible only once the request's state has loaded, so agreeing
		// earlier would act on an empty screen.
		Signed.waitFor(() -> a.findViewById(R.id.contentlayout2).getVisibility() == View.VISIBLE);
		a.findViewById(R.id.btn_agree).performClick();
		TextView answer = a.findViewById(R.id.btn_status);
		Signed.waitFor(() -> "已同意".equals(answer.getText().toString()) && answer.isShown());
		assertTrue(ShadowToast.showedToast("已同意Wang Fang获取你的位置信息"));
		// Agreeing also starts LocationUploadService, so the owner can go on receiving this
		// member's position.
		assertEquals(LocationUploadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		LocationMessageContent reply = (LocationMessageContent) RongIMClient.getInstance()
				.getLatestMessages(Conversation.ConversationType.PRIVATE, "7321", 1).get(0).getContent();
		// The answer is sent back into the private chat with the requester as a new message whose
		// receipt flag is Y.
		assertEquals("Y", GroupMessage.groupMessage(reply.getExtra()).getIsReceipt());
	}
}

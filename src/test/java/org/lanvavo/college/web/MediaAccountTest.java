/*
 * Robolectric tests that drive the media-account screens against a local backend started before
 * each test, with user 711 signed in and user 712 registered. The helpers open screens and record
 * their controllers, follow each started intent into the next screen, and poll the main looper
 * until a view shows an expected text. Tests seed or check server data by calling the backend's
 * HTTP endpoints directly, or by reaching into `Backend.state`. `Backend.state` and
 * `AccountActions.users()` are shared static stores, so `@After` removes the keys and users these
 * tests add.
 */
package org.lanvavo.college.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brirobex.filemanager.OssManager;
import com.brirobex.photopicker.activity.VideoSelActivity;
import com.brirobex.selectuser.entity.DdUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvavo.college.DingdingApplication;
import org.lanvavo.college.R;
import org.lanvavo.college.entity.User;
import org.lanvavo.college.mediaaccount.activity.BlackListActivity;
import org.lanvavo.college.mediaaccount.activity.MyMediaAccountEditActivity;
import org.lanvavo.college.mediaaccount.activity.PersonalMediaActivity;
import org.lanvavo.college.mediaaccount.adapter.PersonalMediaAdapter;
import org.lanvavo.college.mediaaccount.view.MentionEditText;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import backend.AccountActions;
import backend.Backend;
import backend.WebActions;
import wendu.dsbridge.DWebView;
import xtom.frame.util.Prefs;

/**
 * Media accounts from my media page: publishing an article, a video and a repost, my account's info and its edit
 * screen's rules, following a person found on the fans page, blocking one from his page, and the blacklist.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaAccountTest {
	/**
	 * Set in `signedIn` and used as the context for every default intent and for `Prefs`.
	 */
	private DingdingApplication app;
	/** The screens a test opened: closed after it, so that none stays subscribed to the app's events. */
	private final List<ActivityController<?>> opened = new ArrayList<>();

	/**
	 * A null intent becomes a bare explicit intent with no extras. `setup()` runs the screen
	 * through create, start and resume before it is returned, and the controller is kept so
	 * `forget` can destroy the screen.
	 */
	private <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent == null ? new Intent(app, type) : intent);
		opened.add(c);
		return c.setup().get();
	}

	/**
	 * The backend must run before any screen opens. 711 becomes the app's user through the map
	 * that `user` registers. 712 is registered only, so that his page and mentions resolve.
	 */
	@Before
	public void signedIn() throws Exception {
		Backend.start();
		app = (DingdingApplication) RuntimeEnvironment.getApplication();
		app.setUser(new User(AccountActions.user(user("711", "Li Lei"))));
		Prefs.putString(app, "automaticlogin", "on");
		user("712", "Han Meimei");
	}

	@After
	public void forget() {
		// Each screen goes through pause, stop and destroy, in lifecycle order.
		for (ActivityController<?> c : opened) {
			c.pause().stop().destroy();
		}
		// These are the state keys the tests fill. `web.reports` and `tokens` are not among them:
		// the report test removes its own key.
		for (String k : new String[]{"web.posts", "web.media", "web.attention", "web.blacklist", "web.praise"}) {
			Backend.state.remove(k);
		}
		AccountActions.users().remove("711");
		AccountActions.users().remove("712");
	}

	/**
	 * For id "711" this gives mobile "13900000711", token "t711" and secret "secret711", the
	 * values that the video and reminder tests rely on. The map is stored under its id before it
	 * is returned.
	 */
	private static Map<String, String> user(String id, String name) {
		Map<String, String> u = new ConcurrentHashMap<>();
		u.put("id", id);
		u.put("mobile", "13900000" + id);
		u.put("nickname", name);
		u.put("avatar", "");
		u.put("token", "t" + id);
		u.put("user_secret", "secret" + id);
		AccountActions.users().put(id, u);
		return u;
	}

	/**
	 * A plain GET whose body is read whole and decoded as UTF-8. Try-with-resources closes the
	 * stream, and any I/O error fails the test.
	 */
	private static String call(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Advances the main looper by 20 ms of fake time, then sleeps 20 ms of real time so that work
	 * on other threads can move on before the next check.
	 */
	private static void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		Thread.sleep(20);
	}

	/** The view id in the activity's window, laid out as on the screen, once it is shown with the text. */
	private static TextView waitFor(Activity a, int id, String text) throws Exception {
		// Every pass measures and lays the window out at 1080x1920, so `isShown` and the list's
		// children match the latest data. With 250 passes of about 20 ms real sleep each, the wait
		// gives up after roughly 5 s.
		View root = a.getWindow().getDecorView();
		for (int t = 0; t < 250; t++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			TextView v = root.findViewById(id);
			if (v != null && v.isShown() && text.equals(v.getText().toString())) {
				return v;
			}
			idle();
		}
		throw new AssertionError("no " + text);
	}

	/**
	 * Checks that the intent targets the expected class, then opens the screen with that same
	 * intent so its extras reach it. There is no null check: if no screen was started, the call to
	 * `getComponent()` throws and the test fails.
	 */
	private <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T to = open(type, intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the keyboard shows before the person types
		return to;
	}

	/**
	 * The bare intent has no `userid` extra, and the page is then shown as the signed-in user's
	 * own page.
	 */
	private PersonalMediaActivity myPage() {
		return open(PersonalMediaActivity.class, null);
	}

	/**
	 * Opens someone else's page: the `userid` and `type` extras pick whose page it is and how it
	 * is shown.
	 */
	private PersonalMediaActivity pageOf(String id) {
		return open(PersonalMediaActivity.class, new Intent(app, PersonalMediaActivity.class)
				.putExtra("userid", id).putExtra("type", PersonalMediaActivity.TYPE_OTHWERS));
	}

	@Test
	public void anArticleWrittenOnMyPageIsListedThere() throws Exception {
		PersonalMediaActivity page = myPage();
		// The title bar's right button opens a popup; `tv_sendarticle` in it chooses writing an
		// article.
		page.findViewById(R.id.tv_title_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sendarticle).performClick();
		Activity article = next(page, org.lanvavo.college.mediaaccount.activity.SendMediaArticleActivity.class);
		((EditText) article.findViewById(R.id.editText1)).setText("本周安全生产要点");
		((EditText) article.findViewById(R.id.titleedit)).setText("安全周报");
		article.findViewById(R.id.tv_submit).performClick();
		// The page opened first stays open, and the new article must appear in its list by title.
		waitFor(page, R.id.tv_title, "安全周报");
	}

	@Test
	public void myAccountsNameEditedShowsOnMyInfoAndMyPage() throws Exception {
		PersonalMediaActivity page = myPage();
		// `waitFor` returns the view it found, so the test can tap it once it is shown.
		waitFor(page, R.id.tv_edit, "编辑资料").performClick();
		Activity info = next(page, org.lanvavo.college.mediaaccount.activity.MyMediaAccountInfoActivity.class);
		// The info screen starts from the signed-in nickname.
		waitFor(info, R.id.mediaAccountNameTv, "Li Lei");
		info.findViewById(R.id.mediaAccountNameRl).performClick();
		Activity edit = next(info, MyMediaAccountEditActivity.class);
		((EditText) edit.findViewById(R.id.mediaAccountEditEt)).setText("安全生产号");
		edit.findViewById(R.id.button_title_right).performClick();
		// The new name must reach both earlier screens without either being reopened.
		waitFor(info, R.id.mediaAccountNameTv, "安全生产号");
		waitFor(page, R.id.tv_name, "安全生产号");
	}

	/**
	 * `editType` picks the field ("1" name, "2" intro, "3" certification). `fillApprove` "1" marks
	 * the certification as already set. Every call opens a fresh edit screen and taps save.
	 */
	private void save(String type, String fillApprove, String text) {
		Activity edit = open(MyMediaAccountEditActivity.class, new Intent(app, MyMediaAccountEditActivity.class)
				.putExtra("editType", type).putExtra("oldText", "").putExtra("fillApprove", fillApprove));
		((EditText) edit.findViewById(R.id.mediaAccountEditEt)).setText(text);
		edit.findViewById(R.id.button_title_right).performClick();
	}

	@Test
	public void theEditScreenKeepsTheLengthsAndTheCertificationIsSetOnce() throws Exception {
		// Name limits: "安" is 1 character, below 2; "一二三四五六七八九十一" is 11, above 10. The intro
		// "安全要点" is 4 characters, below 10.
		save("1", "0", "安");
		assertTrue(ShadowToast.showedToast("名称不可少于2个字"));
		save("1", "0", "一二三四五六七八九十一");
		assertTrue(ShadowToast.showedToast("名称不可多于10个字"));
		save("2", "0", "安全要点");
		assertTrue(ShadowToast.showedToast("简介不可少于10个字"));
		// With `fillApprove` "1", the screen refuses at once, without a request.
		save("3", "1", "安全员");
		assertTrue(ShadowToast.showedToast("认证说明仅可修改一次！"));
		// set once on another phone: the server refuses a second one and the screen says why
		call("http://api.example/app/user/edit?user_id=711&approve=" + java.net.URLEncoder.encode("安全员", "UTF-8"));
		// With `fillApprove` "0", the screen first asks for confirmation. The certification set
		// above makes the server refuse, and that toast has no trailing "！", which tells it apart
		// from the local one.
		save("3", "0", "质检员");
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		for (int t = 0; t < 250 && !ShadowToast.showedToast("认证说明仅可修改一次"); t++) {
			idle();
		}
		assertTrue(ShadowToast.showedToast("认证说明仅可修改一次"));
	}

	@Test
	public void aVideoChosenIsUploadedAndPublished() throws Exception {
		// `OssManager` keeps a static `instance`. Clearing it makes the next use build a new one
		// from the `sts_url` and `user_secret` set just below.
		Field instance = OssManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Prefs.putString(app, "sts_url", "http://app.example/web/webservice/system_service.php?action=get_sts_detail");
		Prefs.putString(app, "user_secret", "secret711");
		// Seven bytes, "a video", which the last assertion reads back from the files host.
		File video = new File(app.getExternalFilesDir(null), "drill.mp4");
		try (FileOutputStream out = new FileOutputStream(video)) {
			out.write("a video".getBytes("UTF-8"));
		}
		// the phone's decoder: the video's size and length, and its middle frame
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "400");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "300");
		ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		// 500000 µs is 0.5 s, half of the 1000 ms duration given above.
		ShadowMediaMetadataRetriever.addFrame(video.getPath(), 500000L, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));

		Activity publish = open(org.lanvavo.college.mediaaccount.activity.PublishVideoActivity.class, null);
		((EditText) publish.findViewById(R.id.publishVideoTitleEt)).setText("消防演练");
		// Tapping publish before a video is chosen only shows the toast.
		publish.findViewById(R.id.button_title_right).performClick();
		assertTrue(ShadowToast.showedToast("请先选择视频！"));
		// The play icon starts the video picker. Its intent is captured so that a result can be
		// sent back to it.
		publish.findViewById(R.id.publishVideoPlayIv).performClick();
		Intent picker = shadowOf(publish).getNextStartedActivity();
		// `path` is private, so reflection fills it with the file written above.
		VideoSelActivity.VideoItem item = new VideoSelActivity.VideoItem();
		Field path = VideoSelActivity.VideoItem.class.getDeclaredField("path");
		path.setAccessible(true);
		path.set(item, video.getPath());
		shadowOf(publish).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("item", item));
		// cancelled while its cover goes up, it is not posted
		publish.findViewById(R.id.button_title_right).performClick();
		publish.findViewById(R.id.publishVideoUploadCancelTv).performClick();
		// About 1 s of real waiting, so that a post that was wrongly still on its way would have
		// arrived before the list is checked.
		for (int t = 0; t < 50; t++) {
			idle();
		}
		assertEquals(0, new JSONObject(call("http://api.example/app/media/list?user_id=711")).getJSONArray("data").length());
		// The second try runs to the end. The loop below polls the server's list until it holds
		// one entry, and takes that entry.
		publish.findViewById(R.id.button_title_right).performClick();

		JSONObject posted = null;
		for (int t = 0; t < 250 && posted == null; t++) {
			idle();
			org.json.JSONArray list = new JSONObject(call("http://api.example/app/media/list?user_id=711")).getJSONArray("data");
			posted = list.length() > 0 ? list.getJSONObject(0) : null;
		}
		// `media_type` "2" is what the server stores for this video post.
		assertEquals("2", posted.getString("media_type"));
		assertEquals("消防演练", posted.getString("title"));
		assertEquals("a video", call(posted.getString("videourl"))); // the files host's address, as the player loads it
	}

	/**
	 * The title is appended without URL encoding, so the tests give it only ASCII titles.
	 */
	private static final String ARTICLE = "http://api.example/app/media/addImageText?user_id=711&title=";

	@SuppressWarnings("unchecked")
	@Test
	public void aPostIsRepostedWithWordsAndListedFirst() throws Exception {
		call(ARTICLE + "weekly");
		PersonalMediaActivity page = myPage();
		waitFor(page, R.id.tv_title, "weekly");
		// `tv_share` on the row opens the repost screen.
		page.findViewById(R.id.tv_share).performClick();
		Activity repost = next(page, org.lanvavo.college.mediaaccount.activity.TransmitActivity.class);
		MentionEditText words = repost.findViewById(R.id.et);
		words.setList(new ArrayList<>(Arrays.asList(new DdUser("712", "Han Meimei", "")))); // whom the @ chooser gave
		// The typed "@Han Meimei" matches the name of the user handed to the mention box.
		words.setText("大家都看看@Han Meimei ");
		repost.findViewById(R.id.button_title_right).performClick();
		// The repost's words become its title and must show in the row the page finds first.
		waitFor(page, R.id.tv_title, "大家都看看@Han Meimei ");
		assertTrue(ShadowToast.showedToast("转发成功"));
		// its quoted part opens the original article
		String original = ((Map<String, List<JSONObject>>) Backend.state.get("web.posts")).get("711").get(1).getString("id");
		// `layout_transmit` is the quoted part of the repost row. The detail URL it loads carries
		// the original's id, read from the server state above.
		page.findViewById(R.id.layout_transmit).performClick();
		Activity article = next(page, org.lanvavo.college.infostream.activity.InfoStreamWebActivity.class);
		assertEquals("http://web.campus.example/mediaNumber/v1/articleDetail/articleDetail.html?id=" + original + "&media=1",
				shadowOf((DWebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
		// the reminder's row in 消息 names the one reminded (asked of the server: no contact of his), with the words
		((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).put("t711", "711");
		Activity main = open(org.lanvavo.college.activity.FirstPageActivity.class, null);
		main.findViewById(R.id.firstpage_tab_message).performClick();
		waitFor(main, R.id.list_member_name, "Han Meimei");
		waitFor(main, R.id.subtitle, "大家都看看@Han Meimei ");
	}

	@Test
	public void hisPostOpensFromItsRowAndOnItsCommentsFromTheirCount() throws Exception {
		call("http://api.example/app/media/addImageText?user_id=712&title=weekly");
		PersonalMediaActivity his = pageOf("712");
		waitFor(his, R.id.tv_title, "weekly");
		((RecyclerView) his.findViewById(R.id.rv)).getChildAt(1).performClick(); // the head is the list's first child
		Activity article = next(his, org.lanvavo.college.infostream.activity.InfoStreamWebActivity.class);
		assertEquals("http://web.campus.example/mediaNumber/v1/articleDetail/articleDetail.html?id=1&media=1",
				shadowOf((DWebView) article.findViewById(R.id.webview)).getLastLoadedUrl());
		his.findViewById(R.id.tv_comment).performClick();
		Activity comments = next(his, org.lanvavo.college.infostream.activity.InfoStreamWebActivity.class);
		assertEquals("http://web.campus.example/mediaNumber/v1/articleDetail/articleDetail.html?id=1&type=comment&media=1",
				shadowOf((DWebView) comments.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void hisPostsCarryThePictureHisPageShows() throws Exception {
		// The avatar is set before the post is made, so the post the server returns carries it.
		AccountActions.users().get("712").put("avatar", "http://files.example/face.jpg");
		call("http://api.example/app/media/addImageText?user_id=712&title=weekly");
		PersonalMediaActivity his = pageOf("712");
		waitFor(his, R.id.tv_title, "weekly");
		RecyclerView rows = his.findViewById(R.id.rv);
		// The adapter's first item is checked directly, not through a loaded image.
		assertEquals("http://files.example/face.jpg", ((PersonalMediaAdapter) rows.getAdapter()).getData().get(0).getAvatar());
	}

	@Test
	public void myPostIsPinnedLikedAndDeletedFromItsMenu() throws Exception {
		call(ARTICLE + "older");
		call(ARTICLE + "newer");
		PersonalMediaActivity page = myPage();
		// The newer post is listed first.
		waitFor(page, R.id.tv_title, "newer");
		// the older one's menu (the head is the list's first child): 置顶 lists it first, with the badge
		((RecyclerView) page.findViewById(R.id.rv)).getChildAt(2).findViewById(R.id.iv_arrow).performClick();
		// In the row's popup, `tv_sendarticle` is the pin action.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sendarticle).performClick();
		// Once pinned, the older post heads the list, and `tv_top` is its badge.
		waitFor(page, R.id.tv_title, "older");
		assertTrue(page.findViewById(R.id.tv_top).isShown());
		page.findViewById(R.id.tv_zan).performClick();
		waitFor(page, R.id.tv_zan, "1");
		// The first row is now the pinned post. `tv_sendmedia` in its menu deletes it after the
		// dialog's OK.
		page.findViewById(R.id.iv_arrow).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_sendmedia).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(page, R.id.tv_title, "newer");
		// `tv_count_send` drops to the one post left.
		waitFor(page, R.id.tv_count_send, "1");
	}

	@Test
	public void aLikeStaysWhenTheNextPageComesAndIsTakenBackByTheNextTap() throws Exception {
		// `i <= 20` makes 21 posts, post0 to post20. The newest, post20, shows first.
		for (int i = 0; i <= 20; i++) {
			call(ARTICLE + "post" + i);
		}
		PersonalMediaActivity page = myPage();
		waitFor(page, R.id.tv_title, "post20");
		page.findViewById(R.id.tv_zan).performClick();
		waitFor(page, R.id.tv_zan, "1");
		// to the list's end, where the next page comes and the rows are drawn again, and back
		RecyclerView rows = page.findViewById(R.id.rv);
		PersonalMediaAdapter adapter = (PersonalMediaAdapter) rows.getAdapter();
		// The list shows fewer than 21 rows at first. Scrolling to the last item loads the next
		// page, and the loop stops once all 21 are in the adapter.
		for (int t = 0; t < 250 && adapter.getData().size() < 21; t++) {
			rows.scrollToPosition(adapter.getItemCount() - 1);
			idle();
		}
		rows.scrollToPosition(0);
		// The like given before the next page loaded must still show 1 after the rows are redrawn,
		// and a tap takes it back to 0.
		waitFor(page, R.id.tv_zan, "1").performClick();
		waitFor(page, R.id.tv_zan, "0");
	}

	@Test
	public void aPullToRefreshWhoseListFailsShowsTheFailureAndLetsGo() throws Exception {
		call(ARTICLE + "weekly");
		PersonalMediaActivity page = myPage();
		waitFor(page, R.id.tv_title, "weekly");
		// Every list request now fails with `errcode` 1. `WebActions.install` in `finally` puts
		// the routes back even if the wait fails.
		Backend.on("/app/media/list", r -> Backend.json("errcode", 1, "msg", "服务器繁忙", "data", JSONObject.NULL));
		try {
			View layout = page.findViewById(R.id.refreshLoadmoreLayout);
			// A drag down from y=300 to y=1300: 25 moves 40 px apart (340 to 1300), each 16 ms
			// after the last, then the release.
			long t = SystemClock.uptimeMillis();
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
			for (int y = 340; y <= 1300; y += 40) {
				layout.dispatchTouchEvent(MotionEvent.obtain(t, t += 16, MotionEvent.ACTION_MOVE, 500, y, 0));
			}
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_UP, 500, 1300, 0));
			// The refresh header must show the failure, not stay stuck while refreshing.
			waitFor(page, R.id.refresh_textview, "刷新失败");
		} finally {
			WebActions.install();
		}
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aPostUnderReviewRefusedOrOffLineIsNotReposted() throws Exception {
		String[] labels = {"[审核中] ", "[审核未通过] ", "[已下线] "};
		String[] refusals = {"未审核状态，不支持转发", "审核未通过状态，不支持转发", "已下线状态，不支持转发"};
		// Each status from 2 to 4 adds a post and marks the newest one (index 0) with that status.
		// `status - 2` picks the label the row shows and the toast that refuses the repost.
		for (int status = 2; status <= 4; status++) {
			call(ARTICLE + "post" + status);
			((Map<String, List<JSONObject>>) Backend.state.get("web.posts")).get("711").get(0).put("status", String.valueOf(status));
			PersonalMediaActivity page = myPage();
			waitFor(page, R.id.tv_title, labels[status - 2] + "post" + status);
			page.findViewById(R.id.tv_share).performClick();
			assertTrue(ShadowToast.showedToast(refusals[status - 2]));
			// A refused repost starts no screen.
			assertNull(shadowOf(page).getNextStartedActivity());
		}
	}

	@Test
	public void aPersonOnMyFansPageIsFollowed() throws Exception {
		PersonalMediaActivity page = myPage();
		waitFor(page, R.id.tv_count_care, "0");
		// `linearLayout2` opens the fans page, passing its address in `weburl`.
		page.findViewById(R.id.linearLayout2).performClick();
		Intent fans = shadowOf(page).getNextStartedActivity();
		assertEquals("http://web.campus.example/mediaNumber/v1/fansList/fansList.html", fans.getStringExtra("weburl"));
		Activity web = open(org.lanvavo.college.mediaaccount.activity.FansAttentionWebActivity.class, fans);
		// the page's call when the person taps one of the people it lists
		((DWebView.Bridge) shadowOf((DWebView) web.findViewById(R.id.webview)).getJavascriptInterface(DWebView.BRIDGE_NAME))
				.call("h5MediaOpenPersonVC", "{\"detailid\":\"712\",\"_dscbstub\":\"cb\"}");
		// The bridge call must start the person's page.
		PersonalMediaActivity his = next(web, PersonalMediaActivity.class);
		waitFor(his, R.id.tv_name, "Han Meimei");
		waitFor(his, R.id.tv_care, "关注").performClick();
		waitFor(his, R.id.tv_care, "已关注");
		// back from the fans page, my page's head counts whom I follow again
		shadowOf(page).receiveResult(fans, Activity.RESULT_CANCELED, null);
		waitFor(page, R.id.tv_count_care, "1");
	}

	@Test
	public void followingOneWhoFollowsMeIsMutualAndCanBeUndone() throws Exception {
		call("http://api.example/app/attention/addAttention?user_id=712&attention_id=711");
		PersonalMediaActivity his = pageOf("712");
		waitFor(his, R.id.tv_care, "关注").performClick();
		// Following him back shows "相互关注", and tapping again undoes the follow.
		waitFor(his, R.id.tv_care, "相互关注").performClick();
		waitFor(his, R.id.tv_care, "关注");
	}

	@Test
	public void aPersonIsBlockedFromHisPageAndLiftedAgain() throws Exception {
		PersonalMediaActivity his = pageOf("712");
		waitFor(his, R.id.tv_name, "Han Meimei");
		// `iv_right` opens the options dialog. `tv_lh` asks to block, and OK in the next dialog
		// confirms.
		his.findViewById(R.id.iv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_lh).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.ok).performClick();
		// While he is blocked, the follow button offers to lift the block, and tapping it brings
		// "关注" back.
		waitFor(his, R.id.tv_care, "解除拉黑").performClick();
		waitFor(his, R.id.tv_care, "关注");
		assertTrue(ShadowToast.showedToast("拉黑成功"));
		// After the block is lifted, 711's blacklist on the server is empty.
		assertEquals("[]", new JSONObject(call("http://api.example/app/blacklist/getlList?user_id=711")).getJSONArray("data").toString());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void aReportOfAPersonNamesEachReasonPicked() throws Exception {
		PersonalMediaActivity his = pageOf("712");
		waitFor(his, R.id.tv_name, "Han Meimei");
		his.findViewById(R.id.iv_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_report).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(R.id.report_item5).performClick();
		sheet.findViewById(R.id.report_item6).performClick();
		// A second tap on a reason unpicks it, so only items 5 and 1 are sent.
		sheet.findViewById(R.id.report_item6).performClick(); // picked twice: not picked
		sheet.findViewById(R.id.report_item1).performClick();
		sheet.findViewById(R.id.tv_finish).performClick();
		// The list is created under `web.reports` before the backend writes to it. The test polls
		// it until an entry arrives, then removes the key itself, since `forget` does not.
		List<JSONObject> reports = (List<JSONObject>) Backend.state.computeIfAbsent("web.reports", k -> new ArrayList<>());
		for (int t = 0; t < 250 && reports.isEmpty(); t++) {
			idle();
		}
		Backend.state.remove("web.reports");
		assertEquals("2", reports.get(0).getString("type"));
		assertEquals("712", reports.get(0).getString("media_id"));
		// Each picked reason is followed by a comma, the trailing one included.
		assertEquals("信息骚扰,广告,", reports.get(0).getString("content"));
	}

	@Test
	public void theBlacklistListsTheBlockedAndLiftsOne() throws Exception {
		// 88 is not a registered user, so the row shows "用户88".
		call("http://api.example/app/blacklist/addBlacklist?user_id=711&blacklist_id=88");
		BlackListActivity activity = open(BlackListActivity.class, null);
		RecyclerView list = activity.findViewById(R.id.blackListRlv);
		waitFor(activity, R.id.blacklistUnbind, "解除");
		assertEquals("用户88", ((TextView) list.getChildAt(0).findViewById(R.id.blacklistNickname)).getText().toString());
		list.getChildAt(0).findViewById(R.id.blacklistUnbind).performClick();
		// The row's button changes to "已解除" in place, and the server list is empty afterwards.
		waitFor(activity, R.id.blacklistUnbind, "已解除");
		assertEquals("[]", new JSONObject(call("http://api.example/app/blacklist/getlList?user_id=711")).getJSONArray("data").toString());
	}
}

/*
 * Answers the web screens' backend requests from shared in-memory state in Backend.state.
 * install() registers each handler with Backend.on; the college and function actions are
 * registered under "system_service.php?action=" and reply as status/msg/infor, while the media,
 * file and stream actions reply as errcode/msg/data. The user-centre handler looks up the
 * "/app/user/center" action already registered when install() runs, wraps it and adds the media
 * fields. So the account actions must be installed first, or Backend.find yields no action to
 * wrap.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The web part's actions of the backend stand-in: the college (index, courses by page and by type, the
 * count of each type, search by words and by tag, the hot tags). The course catalogue is the server's
 * content: it lives in Backend.state "web.courses" (a list of the course objects CollegeContentBean and
 * CollegeSubjectBean parse), made once with a few courses of each type; a test or run may add to it.
 * The web screens' own server calls are the pages' (h5NetRequest), which name any action of any part.
 * Media accounts: a user's posts (articles, videos, reposts: "web.posts", user id to the posts as MediaContent
 * reads them, newest first, each of source_type 1, the media-account entry's), the account's own fields
 * ("web.media", user id to name, brief, certification, place), whom each follows ("web.attention", user id to
 * ids) and a user's blacklist ("web.blacklist", user id to the entries, as BlackList reads them).
 * More functions: the functions users may ask for ("web.functions", with how many asked for each), who asked
 * for which ("web.function_choices", user id to function ids) and the suggestions sent ("web.suggestions").
 * The company school's course files: "web.course_files" (a path on the file host to its text).
 * The information stream: its channels ("start.channels", which the start answers), the items of each channel
 * ("web.infos", the objects InfoNews.DataBean reads, each with its "channel"), the ids each user was shown
 * ("web.infos_shown") and the search page's hot words ("web.hotwords").
 */
public final class WebActions {
	private static final String[] TYPES = {"管理学院", "营销学院", "情感学院", "职场学院", "金融学院", "国学院"};
	private static final String[] KEYS = {"one", "two", "three", "four", "five", "six"};

	private WebActions() {
	}

	public static void install() throws Exception {
		media();
		// the company school: no company has bought it here (status 0: its introduction page opens); a course's files
		Backend.on("accessStatus", r -> answer(0, "", new JSONObject().put("status", 0)));
		Backend.on("getCourseStatusByID", r -> {
			JSONArray list = new JSONArray();
			for (String id : (r.get("course_id") == null ? "" : r.get("course_id")).split(",")) {
				if (!id.isEmpty()) {
					list.put(new JSONObject().put("course_id", id).put("status", "1"));
				}
			}
			return answer(0, "", list);
		});
		// the courses' file host: the files it holds ("web.course_files", path to text), else 404
		@SuppressWarnings("unchecked")
		Map<String, String> files = (Map<String, String>) Backend.state.computeIfAbsent("web.course_files", k -> new ConcurrentHashMap<>());
		files.put("/qyxy/f1.pdf", "安全生产第一课 讲义");
		files.put("/qyxy/f7.pdf", "消防第一课 讲义");
		Backend.on("files.academy.example", r -> {
			String text = files.get(r.path);
			r.status = text == null ? 404 : 200;
			return (text == null ? "no file " + r.path : text).getBytes("UTF-8");
		});
		moreFunctions();
		infoStream();
		college("college_index", r -> ok(new JSONObject()
				.put("banner", new JSONArray().put(new JSONObject().put("pic", "").put("title", "学院")
						.put("url", "index/index.html").put("type", "1")))
				.put("recommend", new JSONArray())));
		college("college_competitive_new", r -> ok(page(courses(), r, "page_size")));
		college("college_sp_new", r -> {
			JSONObject counts = new JSONObject();
			for (int t = 0; t < KEYS.length; t++) {
				counts.put(KEYS[t], ofType(t + 1).size());
			}
			return ok(counts);
		});
		// type 0 is every course ("全部课程"), 1..6 one college each
		college("college_sp_lists", r -> {
			int type = num(r.get("type"), 0);
			return ok(page(type == 0 ? courses() : ofType(type), r, "page_size"));
		});
		college("college_search", r -> {
			String key = r.get("key") == null ? "" : r.get("key").trim();
			JSONArray items = new JSONArray();
			for (JSONObject c : courses()) {
				if (!key.isEmpty() && c.optString("title").contains(key)) {
					items.put(c);
				}
			}
			return ok(new JSONObject().put("sp", new JSONArray()).put("item", items));
		});
		college("college_tags", r -> {
			List<String> tags = new ArrayList<>();
			for (JSONObject c : courses()) {
				JSONArray t = new JSONArray(c.optString("tags", "[]"));
				for (int i = 0; i < t.length(); i++) {
					if (!tags.contains(t.getString(i))) {
						tags.add(t.getString(i));
					}
				}
			}
			// as text holding the array, as the course's own tags come (the screen parses getJsonInfoString)
			return ok(new JSONArray(tags).toString());
		});
		college("college_search_tag", r -> {
			JSONArray items = new JSONArray();
			for (JSONObject c : courses()) {
				JSONArray t = new JSONArray(c.optString("tags", "[]"));
				for (int i = 0; i < t.length(); i++) {
					if (t.getString(i).equals(r.get("tag"))) {
						items.put(c);
						break;
					}
				}
			}
			return ok(items);
		});
	}

	@SuppressWarnings("unchecked")
	private static void media() {
		// an article written on one's media page, listed first on it, a page at a time
		Backend.on("addImageText", r -> {
			if (r.get("title") == null || r.get("title").isEmpty()) {
				return answer(1, "请输入标题", null);
			}
			post(r.get("user_id"), new JSONObject().put("media_type", "1").put("title", r.get("title")).put("flow_title", r.get("content")));
			return answer(0, "发布成功", null);
		});
		// a video: its cover and the video were put in the storage first; a title may be empty
		Backend.on("addVideo", r -> {
			if (r.get("videourl") == null || r.get("videourl").isEmpty()) {
				return answer(1, "请先选择视频", null);
			}
			post(r.get("user_id"), new JSONObject().put("media_type", "2").put("title", r.get("title")).put("flow_title", r.get("title"))
					.put("videourl", OutsideActions.fileAddress(r.get("videourl")))
					.put("pic", new JSONArray().put(OutsideActions.fileAddress(r.get("img_url")))));
			return answer(0, "发布成功", null);
		});
		// a repost of another post, with the words added; the post reposted counts one share more; the stand-in
		// reposts only media accounts' posts, so the original is a media account's (transmit_source_type "2")
		Backend.on("addTransmit", r -> {
			JSONObject from = findPost(r.get("transmit_id"));
			if (from == null) {
				return answer(1, "内容不存在", null);
			}
			synchronized (from) {
				from.put("share_num", String.valueOf(Integer.parseInt(from.getString("share_num")) + 1));
			}
			post(r.get("user_id"), new JSONObject().put("type", "1").put("media_type", r.get("media_type")).put("title", r.get("title"))
					.put("transmit_id", from.getString("id")).put("transmit_media_type", from.getString("media_type")).put("transmit_source_type", "2")
					.put("flow_title", from.optString("flow_title", from.optString("title"))).put("flow_img", from.getJSONArray("pic").optString(0, "")));
			return answer(0, "转发成功", null);
		});
		Backend.on("/app/media/list", r -> answer(0, "", page(seen(r.get("user_id"), r.get("user_id")), r, "page_size")));
		Backend.on("/app/media/otherList", r -> answer(0, "", page(seen(r.get("other_id"), r.get("user_id")), r, "page_size")));
		// my posts: pinned (listed first) or not, deleted
		Backend.on("/app/media/top", r -> {
			JSONObject p = findPost(r.get("mid"));
			if (p == null || !posts(r.get("user_id")).contains(p)) {
				return answer(1, "内容不存在", null);
			}
			p.put("is_top", "1".equals(r.get("is_top")) ? "1" : "0");
			return answer(0, "操作成功", null);
		});
		Backend.on("/app/media/del", r -> {
			JSONObject p = findPost(r.get("mid"));
			List<JSONObject> mine = posts(r.get("user_id"));
			synchronized (mine) {
				return p != null && mine.remove(p) ? answer(0, "删除成功", null) : answer(1, "内容不存在", null);
			}
		});
		// a like given, or taken back when given before (status 1 given, 2 taken back); a post kept among one's favourites
		Backend.on("/app/praise/addPraise", r -> {
			Set<String> by = marks("web.praise", r.get("item_id"));
			boolean given = by.add(r.get("user_id")) || !by.remove(r.get("user_id"));
			return answer(0, "", new JSONObject().put("status", given ? 1 : 2));
		});
		Backend.on("/app/collect/add", r -> answer(marks("web.collect", r.get("item_id")).add(r.get("user_id")) ? 0 : 1, "已收藏", null));
		Backend.on("/app/collect/del", r -> answer(marks("web.collect", r.get("item_id")).remove(r.get("user_id")) ? 0 : 1, "未收藏", null));
		// a report of a post (type 1) or of a user (type 2), kept for the operators
		Backend.on("/app/dislike/add", r -> {
			((List<JSONObject>) Backend.state.computeIfAbsent("web.reports", k -> Collections.synchronizedList(new ArrayList<>())))
					.add(new JSONObject(r.params));
			return answer(0, "举报成功", null);
		});
		// the head of a media page: the account's answer (AccountActions) with the media account's own fields
		Backend.Request q = new Backend.Request();
		q.path = "/app/user/center";
		Backend.Action account = Backend.find(q);
		Backend.on("/app/user/center", r -> {
			JSONObject head = new JSONObject(String.valueOf(account.handle(r)));
			if (head.optInt("errcode") == 0) {
				media(head.getJSONObject("data"), r.get("user_id"));
			}
			return head.toString();
		});
		Backend.on("/app/user/otherCenter", r -> {
			Backend.Request other = new Backend.Request();
			other.params.put("user_id", r.get("other_id"));
			JSONObject head = new JSONObject(String.valueOf(account.handle(other)));
			if (head.optInt("errcode") == 0) {
				boolean mine = attention(r.get("user_id")).contains(r.get("other_id"));
				boolean theirs = attention(r.get("other_id")).contains(r.get("user_id"));
				boolean black = false;
				for (JSONObject e : blacklist(r.get("user_id"))) {
					black |= e.optString("blacklist_id").equals(r.get("other_id"));
				}
				media(head.getJSONObject("data"), r.get("other_id")).put("is_attention", mine ? theirs ? "2" : "1" : "0")
						.put("is_blacklist", black ? "1" : "0");
			}
			return head.toString();
		});
		// the media account's name, brief, certification (only once), place and avatar
		Backend.on("/app/user/edit", r -> {
			Map<String, String> p = profile(r.get("user_id"));
			if (r.get("approve") != null && "1".equals(p.get("fill_approve"))) {
				return answer(1, "认证说明仅可修改一次", null);
			}
			for (String k : new String[]{"user_name", "abstract", "approve", "province", "city", "district"}) {
				if (r.get(k) != null) {
					p.put(k, r.get(k));
				}
			}
			if (r.get("avatar") != null) { // the storage key of the picture uploaded; the files host serves it
				p.put("avatar", OutsideActions.fileAddress(r.get("avatar")));
			}
			if (r.get("approve") != null) {
				p.put("fill_approve", "1");
			}
			return answer(0, "保存成功", null);
		});
		// the people one may remind of a repost: those he follows
		Backend.on("getFriendList", r -> {
			JSONArray friends = new JSONArray();
			for (String id : attention(r.get("user_id"))) {
				Map<String, String> u = AccountActions.users().get(id);
				if (u != null) {
					friends.put(new JSONObject().put("uid", id).put("nickname", name(u, id)).put("avatar", u.get("avatar")));
				}
			}
			return answer(0, "", friends);
		});
		Backend.on("/app/attention/addAttention", r -> {
			attention(r.get("user_id")).add(r.get("attention_id"));
			return answer(0, "", new JSONObject().put("status", attention(r.get("attention_id")).contains(r.get("user_id")) ? "2" : "1"));
		});
		Backend.on("/app/attention/cancleAttention", r -> {
			attention(r.get("user_id")).remove(r.get("attention_id"));
			return answer(0, "", new JSONObject().put("status", "0"));
		});
		Backend.on("addBlacklist", r -> {
			List<JSONObject> list = blacklist(r.get("user_id"));
			synchronized (list) {
				Map<String, String> u = AccountActions.users().get(r.get("blacklist_id"));
				list.add(new JSONObject().put("id", String.valueOf(list.size() + 1)).put("user_id", r.get("user_id"))
						.put("blacklist_id", r.get("blacklist_id")).put("user_name", u != null ? name(u, r.get("blacklist_id")) : "用户" + r.get("blacklist_id"))
						.put("avatar", "").put("abstract", "").put("is_approve", "0")
						.put("blacklist_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			}
			return answer(0, "操作成功", null);
		});
		Backend.on("getlList", r -> answer(0, "", new JSONArray(blacklist(r.get("user_id")))));
		Backend.on("cancleBlacklist", r -> {
			List<JSONObject> list = blacklist(r.get("user_id"));
			synchronized (list) {
				for (JSONObject e : list) {
					if (e.optString("blacklist_id").equals(r.get("blacklist_id"))) {
						list.remove(e);
						return answer(0, "操作成功", null);
					}
				}
			}
			return answer(1, "不在黑名单中", null);
		});
	}

	@SuppressWarnings("unchecked")
	private static void moreFunctions() {
		college("get_function_list", r -> {
			String me = signedIn(r);
			if (me == null) {
				return AccountActions.expired();
			}
			JSONArray list = new JSONArray();
			for (JSONObject f : functions()) {
				list.put(new JSONObject(f.toString()).put("is_choose", choices(me).contains(f.getString("id")) ? "1" : "0"));
			}
			return ok(list);
		});
		// one user counts once for a function
		college("sel_more_func", r -> {
			String me = signedIn(r);
			if (me == null) {
				return AccountActions.expired();
			}
			for (JSONObject f : functions()) {
				if (f.getString("id").equals(r.get("function_id"))) {
					synchronized (f) {
						if (choices(me).add(f.getString("id"))) {
							f.put("need_user_num", String.valueOf(Integer.parseInt(f.getString("need_user_num")) + 1));
						}
					}
					return ok(new JSONObject().put("need_user_num", f.getString("need_user_num")));
				}
			}
			return fail("功能不存在");
		});
		college("add_function_suggestion", r -> {
			if (signedIn(r) == null) {
				return AccountActions.expired();
			}
			if (r.get("content") == null || r.get("content").trim().isEmpty()) {
				return fail("建议内容不能为空");
			}
			((List<JSONObject>) Backend.state.computeIfAbsent("web.suggestions", k -> Collections.synchronizedList(new ArrayList<>())))
					.add(new JSONObject().put("nickname", r.get("nickname")).put("content", r.get("content")).put("entry", r.get("entry")));
			return ok(null);
		});
	}

	@SuppressWarnings("unchecked")
	private static String signedIn(Backend.Request r) {
		return ((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>()))
				.get(String.valueOf(r.get("token")));
	}

	@SuppressWarnings("unchecked")
	private static Set<String> choices(String uid) {
		return ((Map<String, Set<String>>) Backend.state.computeIfAbsent("web.function_choices", k -> new ConcurrentHashMap<>()))
				.computeIfAbsent(uid, k -> ConcurrentHashMap.newKeySet());
	}

	/** The functions on offer, made once. */
	@SuppressWarnings("unchecked")
	static List<JSONObject> functions() {
		return (List<JSONObject>) Backend.state.computeIfAbsent("web.functions", k -> {
			List<JSONObject> all = new ArrayList<>();
			String[] names = {"工资条", "会议室预定", "客户管理", "车辆管理"};
			int[] asked = {25300, 812, 96, 0};
			try {
				for (int i = 0; i < names.length; i++) {
					all.add(new JSONObject().put("id", String.valueOf(i + 1)).put("function_name", names[i]).put("image", "")
							.put("need_user_num", String.valueOf(asked[i])));
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return all;
		});
	}

	private static String fail(String msg) {
		return Backend.json("status", 0, "msg", msg, "error_code", 0);
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> posts(String uid) {
		Map<String, List<JSONObject>> all = (Map<String, List<JSONObject>>) Backend.state.computeIfAbsent("web.posts",
				k -> new ConcurrentHashMap<String, List<JSONObject>>());
		return all.computeIfAbsent(String.valueOf(uid), k -> new ArrayList<>());
	}

	/** A new post of the user's, first on his page; ids count over all users' posts. */
	private static void post(String uid, JSONObject p) throws Exception {
		List<JSONObject> list = posts(uid);
		Map<String, String> u = AccountActions.users().get(uid);
		synchronized (Backend.state) {
			int id = 1;
			for (Object l : ((Map<?, ?>) Backend.state.get("web.posts")).values()) {
				id += ((List<?>) l).size();
			}
			list.add(0, p.put("id", String.valueOf(id)).put("type", p.optString("type", "0")).put("status", "1").put("source_type", "1")
					.put("user_name", u == null ? "" : name(u, uid))
					.put("article_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("is_top", "0")
					.put("share_num", "0").put("comment_num", "0").put("praise_num", "0").put("is_praise", "0").put("is_collect", "0")
					.put("pic", p.optJSONArray("pic") == null ? new JSONArray() : p.getJSONArray("pic")));
		}
	}

	/** The author's posts as the viewer sees them: pinned first, his likes and favourites marked, the likes counted,
	 * the author's picture as his page's head answers it (the media account's own, else the user's). */
	private static List<JSONObject> seen(String author, String viewer) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		List<JSONObject> posts = posts(author);
		Map<String, String> u = AccountActions.users().get(author);
		String avatar = profile(author).getOrDefault("avatar", u == null || u.get("avatar") == null ? "" : u.get("avatar"));
		synchronized (posts) {
			for (JSONObject p : posts) {
				Set<String> likes = marks("web.praise", p.getString("id"));
				out.add(new JSONObject(p.toString()).put("avatar", avatar).put("praise_num", String.valueOf(likes.size()))
						.put("is_praise", likes.contains(viewer) ? "1" : "0")
						.put("is_collect", marks("web.collect", p.getString("id")).contains(viewer) ? "1" : "0"));
			}
		}
		out.sort((a, b) -> b.optString("is_top").compareTo(a.optString("is_top")));
		return out;
	}

	/** Who marked a post (liked it, kept it): state key to post id to user ids. */
	@SuppressWarnings("unchecked")
	private static Set<String> marks(String key, String post) {
		return ((Map<String, Set<String>>) Backend.state.computeIfAbsent(key, k -> new ConcurrentHashMap<>()))
				.computeIfAbsent(String.valueOf(post), k -> ConcurrentHashMap.newKeySet());
	}

	private static JSONObject findPost(String id) {
		for (Object l : ((Map<?, ?>) Backend.state.getOrDefault("web.posts", Collections.emptyMap())).values()) {
			for (Object p : (List<?>) l) {
				if (((JSONObject) p).optString("id").equals(id)) {
					return (JSONObject) p;
				}
			}
		}
		return null;
	}

	/** The media account's name: the one given on its edit screen, else the user's nickname. */
	private static String name(Map<String, String> u, String uid) {
		return profile(uid).getOrDefault("user_name", u.get("nickname"));
	}

	/** The head's media fields: the profile's, the count of posts, fans and followed. */
	private static JSONObject media(JSONObject head, String uid) throws Exception {
		head.put("abstract", "").put("approve", "").put("income", "0");
		for (Map.Entry<String, String> e : profile(uid).entrySet()) {
			head.put(e.getKey(), e.getValue());
		}
		int fans = 0;
		for (Object who : ((Map<?, ?>) Backend.state.getOrDefault("web.attention", Collections.emptyMap())).values()) {
			fans += ((Set<?>) who).contains(uid) ? 1 : 0;
		}
		return head.put("article_num", String.valueOf(posts(uid).size())).put("fans_num", String.valueOf(fans))
				.put("attention_num", String.valueOf(attention(uid).size()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> profile(String uid) {
		return ((Map<String, Map<String, String>>) Backend.state.computeIfAbsent("web.media", k -> new ConcurrentHashMap<>()))
				.computeIfAbsent(String.valueOf(uid), k -> new ConcurrentHashMap<>());
	}

	/** Whom the user follows. */
	@SuppressWarnings("unchecked")
	private static Set<String> attention(String uid) {
		return ((Map<String, Set<String>>) Backend.state.computeIfAbsent("web.attention", k -> new ConcurrentHashMap<>()))
				.computeIfAbsent(String.valueOf(uid), k -> ConcurrentHashMap.newKeySet());
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> blacklist(String uid) {
		Map<String, List<JSONObject>> all = (Map<String, List<JSONObject>>) Backend.state.computeIfAbsent("web.blacklist",
				k -> new ConcurrentHashMap<String, List<JSONObject>>());
		return all.computeIfAbsent(String.valueOf(uid), k -> new ArrayList<>());
	}

	/** The media service's answer (BaseResult_New): errcode 0 when done. */
	private static String answer(int errcode, String msg, Object data) {
		return Backend.json("errcode", errcode, "msg", msg, "data", data == null ? JSONObject.NULL : data);
	}

	private static void college(String action, Backend.Action a) {
		Backend.on("system_service.php?action=" + action, a);
	}

	@SuppressWarnings("unchecked")
	static synchronized List<JSONObject> courses() throws Exception {
		List<JSONObject> all = (List<JSONObject>) Backend.state.get("web.courses");
		if (all == null) {
			all = new ArrayList<>();
			for (int t = 1; t <= TYPES.length; t++) {
				for (int i = 1; i <= 2; i++) {
					// "type" is what the lists read: 1 a series of lessons (subject), 2 a single course; "college" is the
					// college (1..6) that college_sp_lists asks for
					all.add(new JSONObject().put("id", String.valueOf(t * 100 + i)).put("type", String.valueOf(i))
							.put("college", String.valueOf(t))
							.put("title", TYPES[t - 1] + "第" + i + "课").put("sname", TYPES[t - 1]).put("img", "")
							.put("price", i == 1 ? "0.00" : "99.50").put("keytype", i == 1 ? "1" : "2").put("count", 10 * t + i)
							.put("is_bought", 0).put("titledesc", TYPES[t - 1] + "第" + i + "课").put("isvideo", "0").put("play_num", 0).put("sid", "")
							.put("tags", new JSONArray().put(i == 1 ? "免费" : "精品课").toString()));
				}
			}
			Backend.state.put("web.courses", all);
		}
		return all;
	}

	private static List<JSONObject> ofType(int type) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject c : courses()) {
			if (String.valueOf(type).equals(c.optString("college"))) {
				out.add(c);
			}
		}
		return out;
	}

	/** Pages count from 1; page_size defaults to 10. */
	private static JSONArray page(List<JSONObject> all, Backend.Request r, String sizeName) {
		int page = Math.max(1, num(r.get("page"), 1));
		int size = Math.max(1, num(r.get(sizeName), 10));
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
			out.put(all.get(i));
		}
		return out;
	}

	private static int num(String s, int dflt) {
		try {
			return s == null || s.isEmpty() ? dflt : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String ok(Object infor) {
		return Backend.json("status", 1, "msg", "操作成功", "current_time",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "infor", infor);
	}

	@SuppressWarnings("unchecked")
	private static void infoStream() throws Exception {
		// the stream's channels (the start stores them) and a few items of each; a test or run may add to them
		List<JSONObject> channels = (List<JSONObject>) Backend.state.computeIfAbsent("start.channels", k -> new ArrayList<JSONObject>());
		String[] names = {"推荐", "学院", "职场", "管理"};
		for (int i = 0; i < names.length; i++) {
			channels.add(new JSONObject().put("channelid", "ch" + (i + 1)).put("name", names[i]));
		}
		List<Object> infos = (List<Object>) Backend.state.computeIfAbsent("web.infos", k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
		String[][] items = {{"ch1", "article", "团队周会怎么开才高效"}, {"ch1", "article", "OKR 落地的五个步骤"}, {"ch1", "video", "三分钟看懂绩效面谈"},
				{"ch3", "article", "新人入职第一周做什么"}, {"ch3", "article", "如何写好一份工作汇报"}, {"ch4", "article", "管理者的时间怎么分配"}};
		for (int i = 0; i < items.length; i++) {
			infos.add(new JSONObject().put("id", "i" + (i + 1)).put("channel", items[i][0]).put("type", items[i][1]).put("source_type", "0")
					.put("title", items[i][2]).put("infoPlatform", "蓝河学院").put("pic", new JSONArray()).put("createtime", 1797200000L - i * 3600));
		}
		// the search page's hot words: the server's ("web.hotwords")
		List<Object> hot = (List<Object>) Backend.state.computeIfAbsent("web.hotwords", k -> new ArrayList<>(java.util.Arrays.asList("绩效", "OKR", "周报", "领导力")));
		Backend.on("/flow/index/hotWords", r -> Backend.json("errcode", 0, "data", new JSONArray(hot)));
		// a channel's recommended items: up to page_size of its own that the user was not shown yet (a refresh
		// brings what is new, a page more what is left)
		Backend.on("/flow/index/recommend", r -> {
			@SuppressWarnings("unchecked")
			Set<String> shown = ((Map<String, Set<String>>) Backend.state.computeIfAbsent("web.infos_shown", k -> new ConcurrentHashMap<>()))
					.computeIfAbsent(String.valueOf(r.get("user_id")), k -> ConcurrentHashMap.newKeySet());
			JSONArray out = new JSONArray();
			for (Object o : (List<?>) Backend.state.computeIfAbsent("web.infos", k -> Collections.synchronizedList(new ArrayList<JSONObject>()))) {
				JSONObject item = (JSONObject) o;
				if (item.optString("channel").equals(r.get("channel")) && out.length() < num(r.get("page_size"), 20) && shown.add(item.getString("id"))) {
					out.put(item);
				}
			}
			return Backend.json("errcode", 0, "data", out);
		});
	}
}

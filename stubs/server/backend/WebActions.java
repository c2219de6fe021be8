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
 * Media accounts: a user's blacklist (add, list, lift), kept in Backend.state "web.blacklist" (user id to
 * the entries, as BlackList reads them).
 * More functions: the functions users may ask for ("web.functions", with how many asked for each), who asked
 * for which ("web.function_choices", user id to function ids) and the suggestions sent ("web.suggestions").
 * The company school's course files: "web.course_files" (a path on the file host to its text).
 * The information stream: the items of each channel ("web.infos", the objects InfoNews.DataBean reads, each
 * with its "channel"), and the ids each user was shown ("web.infos_shown").
 */
public final class WebActions {
	private static final String[] TYPES = {"管理学院", "营销学院", "情感学院", "职场学院", "金融学院", "国学院"};
	private static final String[] KEYS = {"one", "two", "three", "four", "five", "six"};

	private WebActions() {
	}

	public static void install() {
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

	private static void media() {
		// an article written on one's media page, listed first on it, a page at a time
		Backend.on("addImageText", r -> {
			if (r.get("title") == null || r.get("title").isEmpty()) {
				return answer(1, "请输入标题", null);
			}
			List<JSONObject> list = posts(r.get("user_id"));
			synchronized (list) {
				Map<String, String> u = AccountActions.users().get(r.get("user_id"));
				list.add(0, new JSONObject().put("id", String.valueOf(list.size() + 1)).put("mediaType", "1").put("type", "0")
						.put("title", r.get("title")).put("flowTitle", r.get("content")).put("userName", u == null ? "" : u.get("nickname"))
						.put("articleTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("isTop", "0")
						.put("shareNum", "0").put("commentNum", "0").put("praiseNum", "0").put("pic", new JSONArray()));
			}
			return answer(0, "发布成功", null);
		});
		Backend.on("/app/media/list", r -> {
			List<JSONObject> list = posts(r.get("user_id"));
			int size = Integer.parseInt(r.get("page_size") == null ? "20" : r.get("page_size"));
			int from = (Integer.parseInt(r.get("page") == null ? "1" : r.get("page")) - 1) * size;
			synchronized (list) {
				return answer(0, "", new JSONArray(list.subList(Math.min(Math.max(from, 0), list.size()), Math.min(Math.max(from, 0) + size, list.size()))));
			}
		});
		Backend.on("addBlacklist", r -> {
			List<JSONObject> list = blacklist(r.get("user_id"));
			synchronized (list) {
				list.add(new JSONObject().put("id", String.valueOf(list.size() + 1)).put("user_id", r.get("user_id"))
						.put("blacklist_id", r.get("blacklist_id")).put("user_name", "用户" + r.get("blacklist_id"))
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
				return fail("请先登录");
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
				return fail("请先登录");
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
				return fail("请先登录");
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

	private static void infoStream() {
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

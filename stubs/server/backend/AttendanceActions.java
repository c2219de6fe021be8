/*
 * Answers the app's attendance-related server calls from the shared Backend.state maps. It serves
 * a few seeded places in the map service's REST JSON for text, around, input-tip and
 * reverse-geocode queries. It keeps check-ins under system_service.php actions, which find the
 * caller through the "tokens" map, and a team's 09:00–18:00 rule with its punches and reports. It
 * also keeps location-sharing groups with their members' last points and day traces. install must
 * run first, because places() reads "places" with a plain get and gives null until install seeds
 * it; the other stores named in this class are created on first read by computeIfAbsent.
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The attendance part's actions of the backend stand-in. Here: the map service's search server
 * (place search, reverse geocoding, input tips) that the search replacement (com.amap.api.services)
 * asks, answering from the places held in Backend.state "places" (each: id, name, type, address,
 * lat, lng, province, city, citycode, district, adcode), in the JSON of the map service's REST API.
 * And the check-ins (system_service.php add_workgroup_sign and the lists read from them), kept in
 * Backend.state "attendance.signs" as QianDao parses them; the signed-in user comes from the account
 * part's "tokens". And the attendance punch of the sign service (settings/schedule/...): a team's
 * system rule (on duty 09:00, off duty 18:00, punched anywhere) made on first use, its day's detail
 * as AttendanceSignDetailEntity reads it, and the punches made against it ("attendance.punches").
 * And the staff location server (app/group, app/user, app/location, app/message): groups of people
 * who share their locations ("location.groups", each member asked, sharing or refusing) and the
 * last location each user sent ("location.points"), in BaseResult_New's JSON.
 */
public final class AttendanceActions {
	private AttendanceActions() {
	}

	public static void install() {
		Backend.state.putIfAbsent("places", seedPlaces());
		installPunch();
		installStaffLocation();
		installExport();
		signed("add_workgroup_sign", (r, me) -> {
			Map<String, String> sign = new java.util.concurrent.ConcurrentHashMap<>();
			for (String k : new String[] {"workgroup_id", "lng", "lat", "location", "address", "remark", "device_sn"}) {
				sign.put(k, r.get(k) == null ? "" : r.get(k));
			}
			String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
			List<Map<String, String>> signs = signs();
			int today = 0;
			String last = null; // the device of the user's last check-in (the list is newest first)
			for (Map<String, String> o : signs) {
				if (o.get("uid").equals(me) && last == null) {
					last = o.getOrDefault("device_sn", "");
				}
				if (o.get("uid").equals(me) && o.get("sign_date").equals(now.substring(0, 10))) {
					today++;
				}
			}
			sign.put("id", String.valueOf(signs.size() + 1));
			sign.put("uid", me);
			sign.put("sign_date", now.substring(0, 10));
			sign.put("create_time", now);
			sign.put("sign_num", String.valueOf(today + 1));
			sign.put("image_str", "");
			sign.put("image_thumb_str", "");
			signs.add(0, sign);
			return ok(new JSONObject().put("sign_id", sign.get("id")).put("is_same", last == null || last.equals(sign.get("device_sn")) ? "1" : "0"));
		});
		signed("save_workgroup_sign_image", (r, me) -> {
			for (Map<String, String> sign : signs()) {
				if (sign.get("id").equals(r.get("sign_id")) && sign.get("uid").equals(me)) {
					List<String> images = new ArrayList<>();
					for (int i = 0; r.get("images[" + i + "]") != null; i++) {
						images.add(OutsideActions.fileAddress(r.get("images[" + i + "]")));
					}
					// the app lists a check-in's pictures as URLs joined with "|" (GroupQiandaoListAdapter)
					sign.put("image_str", String.join("|", images));
					sign.put("image_thumb_str", String.join("|", images));
					return ok(new JSONObject().put("sign_id", sign.get("id")));
				}
			}
			return fail("签到不存在");
		});
		// A member's check-ins in a group (member_id, or the signed-in user), newest first, a page at a time
		signed("get_user_sign_list", (r, me) -> {
			String who = r.get("member_id") == null || r.get("member_id").isEmpty() ? me : r.get("member_id");
			List<Map<String, String>> found = filter(r.get("workgroup_id"), who, r.get("sign_date"));
			int page = parse(r.get("page"), 0);
			return ok(array(found.subList(Math.min(found.size(), page * 20), Math.min(found.size(), page * 20 + 20))));
		});
		signed("get_workgroup_sign_list", (r, me) -> ok(array(filter(r.get("workgroup_id"), null, r.get("sign_date")))));
		signed("get_workgroup_track_data_v2", (r, me) -> ok(array(filter(r.get("workgroup_id"), null, r.get("sign_date")))));
		signed("get_user_track_data_v2", (r, me) -> ok(array(filter(r.get("workgroup_id"), r.get("user_id"), r.get("sign_date")))));
		// The real web service rejects a request without a valid key parameter, but none of these
		// map handlers reads key, so any key, or none, is accepted here.
		Backend.on("/v3/place/text", AttendanceActions::placeSearch);
		Backend.on("/v3/place/around", AttendanceActions::placeSearch);
		Backend.on("/v3/assistant/inputtips", r -> {
			JSONArray tips = new JSONArray();
			for (Map<String, String> p : match(r.get("keywords"), "", r.get("city"))) {
				tips.put(new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("district", p.get("district"))
						.put("adcode", p.get("adcode")).put("address", p.get("address")).put("location", p.get("lng") + "," + p.get("lat")));
			}
			return new JSONObject().put("status", "1").put("count", tips.length()).put("tips", tips);
		});
		// The real reverse geocoder returns its response with info and infocode fields, which this
		// stub leaves out, along with every part of the address it does not model (street,
		// township, roads).
		Backend.on("/v3/geocode/regeo", r -> {
			double[] at = point(r.get("location"));
			// The real service takes a radius from 0 to 3000 metres, 1000 by default. Here any
			// smaller value is raised to 1000 and larger ones are not capped: radius 500 searches
			// 1000 m, and 5000 searches 5000 m.
			int radius = r.get("radius") == null || r.get("radius").isEmpty() ? 1000 : Integer.parseInt(r.get("radius"));
			List<Map<String, String>> near = around(places(), at, Math.max(radius, 1000));
			JSONObject regeo = new JSONObject();
			JSONObject component = new JSONObject();
			if (!near.isEmpty()) {
				Map<String, String> p = near.get(0);
				regeo.put("formatted_address", p.get("province") + p.get("city") + p.get("district") + p.get("address"));
				for (String k : new String[] {"province", "city", "citycode", "district", "adcode"}) {
					component.put(k, p.get(k));
				}
				regeo.put("aois", new JSONArray().put(new JSONObject().put("name", p.get("name"))));
			} else {
				regeo.put("formatted_address", "").put("aois", new JSONArray());
			}
			// The real service adds pois only when extensions=all is asked; this stub ignores
			// extensions and always lists every place within the radius, nearest first.
			JSONArray pois = new JSONArray();
			for (Map<String, String> p : near) {
				pois.put(poi(p, at));
			}
			regeo.put("addressComponent", component).put("pois", pois);
			return new JSONObject().put("status", "1").put("regeocode", regeo);
		});
	}

	/** The staff location server's actions. */
	private static void installStaffLocation() {
		Backend.on("/app/group/addGroup", r -> {
			JSONArray uids = new JSONArray(r.get("user_ids") == null ? "[]" : r.get("user_ids"));
			Map<String, Object> group = new java.util.concurrent.ConcurrentHashMap<>();
			String id = String.valueOf(groups().size() + 1);
			Map<String, String> members = new java.util.concurrent.ConcurrentHashMap<>();
			members.put(r.get("user_id"), "1");
			for (int i = 0; i < uids.length(); i++) {
				members.putIfAbsent(uids.getString(i), "0");
			}
			Map<String, String> owner = users().get(r.get("user_id"));
			group.put("name", (owner == null ? "" : owner.get("nickname")) + "的位置共享");
			group.put("members", members);
			groups().put(id, group);
			return result(new JSONObject().put("id", id).put("name", group.get("name")));
		});
		Backend.on("/app/location/add", r -> {
			JSONObject point = new JSONObject().put("lat", r.get("lat")).put("lng", r.get("lng")).put("address", r.get("address")).put("time", now());
			points().put(r.get("user_id"), point);
			traces().computeIfAbsent(r.get("user_id"), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(point);
			return result(new JSONObject());
		});
		// A member's places of one day (date yyyy-MM-dd), in the order sent
		Backend.on("/app/user/trace", r -> {
			JSONArray list = new JSONArray();
			String day = r.get("date") == null ? now().substring(0, 10) : r.get("date");
			for (JSONObject p : traces().getOrDefault(r.get("user_id"), java.util.Collections.emptyList())) {
				if (p.getString("time").startsWith(day)) {
					list.put(new JSONObject().put("id", String.valueOf(list.length() + 1)).put("uid", r.get("user_id"))
							.put("address", p.optString("address")).put("lat_d", Double.parseDouble(p.getString("lat")))
							.put("lng_d", Double.parseDouble(p.getString("lng"))).put("starttime", p.getString("time").substring(11, 16)));
				}
			}
			if (list.length() > 0) {
				list.getJSONObject(0).put("start", 1);
				list.getJSONObject(list.length() - 1).put(list.length() > 1 ? "end" : "start", 1);
			}
			return result(list);
		});
		Backend.on("/app/group/updateGroup", r -> {
			Map<String, Object> g = r.get("group_id") == null ? null : groups().get(r.get("group_id"));
			if (g == null) {
				return Backend.json("errcode", 1, "msg", "群组不存在");
			}
			g.put("name", r.get("name"));
			return result(new JSONObject());
		});
		// Members added to a group wait to agree (status 0)
		Backend.on("/app/user/add", r -> {
			Map<String, String> members = members(r.get("group_id"));
			if (members == null) {
				return Backend.json("errcode", 1, "msg", "群组不存在");
			}
			JSONArray uids = new JSONArray(r.get("user_ids") == null ? "[]" : r.get("user_ids"));
			for (int i = 0; i < uids.length(); i++) {
				members.putIfAbsent(uids.getString(i), "0");
			}
			return result(new JSONObject());
		});
		// The members of a group: sharing ones with a location first (online), then the others, with distances from lat/lng
		Backend.on("/app/user/list", r -> {
			Map<String, String> members = members(r.get("group_id"));
			if (members == null) {
				return Backend.json("errcode", 1, "msg", "群组不存在");
			}
			JSONArray online = new JSONArray();
			JSONArray offline = new JSONArray();
			for (Map.Entry<String, String> m : members.entrySet()) {
				JSONObject p = points().get(m.getKey());
				Map<String, String> u = users().get(m.getKey());
				JSONObject o = new JSONObject().put("id", m.getKey()).put("uid", m.getKey()).put("group_id", r.get("group_id"))
						.put("status", m.getValue()).put("createtime", p == null ? "" : p.getString("time"))
						.put("user_name", u == null ? "" : u.get("nickname")).put("avatar", u == null ? "" : u.get("avatar"))
						.put("is_location", p == null ? "0" : "1").put("address", p == null ? "" : p.optString("address"));
				if (p != null && r.get("lat") != null && !r.get("lat").isEmpty()) {
					Map<String, String> at = new java.util.HashMap<>();
					at.put("lat", p.getString("lat"));
					at.put("lng", p.getString("lng"));
					o.put("distance", String.valueOf((int) distance(new double[] {Double.parseDouble(r.get("lat")),
							Double.parseDouble(r.get("lng"))}, at)));
				} else {
					o.put("distance", "");
				}
				("1".equals(m.getValue()) && p != null ? online : offline).put(o);
			}
			return result(new JSONObject().put("online", online).put("offline", offline));
		});
		Backend.on("/app/user/mapList", r -> {
			Map<String, String> members = members(r.get("group_id"));
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> m : members == null ? new java.util.HashMap<String, String>().entrySet() : members.entrySet()) {
				JSONObject p = points().get(m.getKey());
				if (p != null && "1".equals(m.getValue())) {
					Map<String, String> u = users().get(m.getKey());
					list.put(new JSONObject().put("id", m.getKey()).put("uid", m.getKey()).put("user_name", u == null ? "" : u.get("nickname"))
							.put("avatar", u == null ? "" : u.get("avatar")).put("address", p.optString("address"))
							.put("lat_d", Double.parseDouble(p.getString("lat"))).put("lng_d", Double.parseDouble(p.getString("lng")))
							.put("isonline", 1));
				}
			}
			return result(list);
		});
		Backend.on("/app/message/getStatus", r -> {
			Map<String, String> members = members(r.get("group_id"));
			String status = members == null ? null : members.get(r.get("user_id"));
			return result(new JSONObject().put("uid", r.get("user_id")).put("status", status == null ? "" : status)
					.put("is_exit", "0".equals(status) ? "0" : "1")); // one who has answered (or asked) sees the answer
		});
		Backend.on("/app/message/agree", r -> {
			Map<String, String> members = members(r.get("group_id"));
			if (members == null || !members.containsKey(r.get("user_id"))) {
				return Backend.json("errcode", 1, "msg", "你已不在该群组");
			}
			members.put(r.get("user_id"), r.get("status"));
			return result(new JSONObject());
		});
		Backend.on("/app/user/del", r -> {
			Map<String, String> members = members(r.get("group_id"));
			if (members != null) {
				members.remove(r.get("member_id"));
			}
			return result(new JSONObject());
		});
		// The deleted group's members, whom the app then tells
		Backend.on("/app/group/delGroup", r -> {
			Map<String, String> members = members(r.get("group_id"));
			groups().remove(r.get("group_id"));
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> m : members == null ? new java.util.HashMap<String, String>().entrySet() : members.entrySet()) {
				list.put(new JSONObject().put("uid", m.getKey()).put("status", m.getValue()));
			}
			return result(list);
		});
	}

	private static String result(Object data) {
		return Backend.json("errcode", 0, "msg", "操作成功", "data", data);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> members(String group) {
		Map<String, Object> g = group == null ? null : groups().get(group);
		return g == null ? null : (Map<String, String>) g.get("members");
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, Object>> groups() {
		return (Map<String, Map<String, Object>>) Backend.state.computeIfAbsent("location.groups", k -> new java.util.concurrent.ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, java.util.List<JSONObject>> traces() {
		return (Map<String, java.util.List<JSONObject>>) Backend.state.computeIfAbsent("location.traces", k -> new java.util.concurrent.ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> points() {
		return (Map<String, JSONObject>) Backend.state.computeIfAbsent("location.points", k -> new java.util.concurrent.ConcurrentHashMap<>());
	}

	/** The sign service's schedules (task id to team id) and punches (user, task, day, type to the punch). */
	private static void installPunch() {
		Backend.on("sysCreateScheduleTask", r -> {
			String team = r.get("team_id");
			if (team == null || team.isEmpty()) {
				return Backend.json("errcode", 1, "errmsg", "缺少团队");
			}
			Map<String, String> schedules = schedules();
			String task = null;
			for (Map.Entry<String, String> e : schedules.entrySet()) {
				if (e.getValue().equals(team)) {
					task = e.getKey();
				}
			}
			if (task == null) {
				task = String.valueOf(schedules.size() + 1);
				schedules.put(task, team);
			}
			return Backend.json("errcode", 0, "data", new JSONObject().put("task_id", Integer.parseInt(task)));
		});
		Backend.on("taskDetail", r -> {
			String task = r.get("task_id");
			if (!schedules().containsKey(String.valueOf(task))) {
				return Backend.json("errcode", 1, "errmsg", "考勤规则不存在");
			}
			String day = today();
			JSONArray list = new JSONArray();
			int count = 0;
			String[] hours = ruleHours(task);
			String[][] slots = {{"0", "上班", hours[0], day + " " + hours[1], "1"}, {"1", "下班", hours[1], "", "-1"}};
			for (String[] slot : slots) {
				JSONObject punch = punches().get(r.get("user_id") + "/" + task + "/" + day + "/" + slot[0]);
				count += punch == null ? 0 : 1;
				list.put(new JSONObject().put("id", slot[0]).put("type", slot[0]).put("type_text", slot[1])
						.put("status", punch == null ? "0" : punch.getString("status")).put("require_time", slot[2])
						.put("next_time", slot[3]).put("next_type", slot[4]).put("free_address", rulePlaces(task).length() == 0 ? 1 : 0).put("free_time", 0)
						.put("photo", "0").put("location", rulePlaces(task)).put("punch", punch == null ? JSONObject.NULL : punch));
			}
			JSONObject detail = new JSONObject().put("server_time", now()).put("work_time", day).put("schedule_caption", "系统考勤规则")
					.put("schedule_deleted", "0").put("schedule_enabled", "1").put("participant_status", 1).put("punch_count", count)
					.put("schedule_id", task).put("list", list);
			return Backend.json("errcode", 0, "data", detail);
		});
		// The rules whose places accept a Wi-Fi network, which the phone punches on by itself when it joins one (their macs)
		Backend.on("indexAuto", r -> {
			JSONArray rules = new JSONArray();
			for (String task : schedules().keySet()) {
				JSONArray macs = new JSONArray();
				for (int i = 0; i < rulePlaces(task).length(); i++) {
					JSONArray wifi = rulePlaces(task).getJSONObject(i).optJSONArray("wifi");
					for (int j = 0; wifi != null && j < wifi.length(); j++) {
						macs.put(new JSONObject().put("mac", wifi.getJSONObject(j).getString("mac")));
					}
				}
				if (macs.length() > 0) {
					rules.put(new JSONObject().put("task_id", task).put("caption", "系统考勤规则")
							.put("list", new JSONArray().put(new JSONObject().put("location", macs))));
				}
			}
			return Backend.json("errcode", 0, "data", rules);
		});
		// How many rules a team has (its system rule, once made)
		Backend.on("/settings/schedule/number", r -> {
			int n = 0;
			for (String team : schedules().values()) {
				n += team.equals(r.get("team_id")) ? 1 : 0;
			}
			return Backend.json("errcode", 0, "data", new JSONObject().put("number", n));
		});
		// A team's rules: its system rule once made (deleted only with the team)
		Backend.on("templates", r -> {
			JSONArray rules = new JSONArray();
			for (Map.Entry<String, String> sc : schedules().entrySet()) {
				if (sc.getValue().equals(r.get("team_id")) || sc.getValue().equals(r.get("tid"))) {
					rules.put(new JSONObject().put("id", sc.getKey()).put("type", "系统考勤规则").put("address", "不限地点").put("power", 0).put("red", 0));
				}
			}
			return Backend.json("errcode", 0, "data", rules);
		});
		// A group's members with the punches each made in the range (type: 0 all, 2 late, 3 early)
		Backend.on("groupAttendance", r -> {
			java.util.Map<String, int[]> counts = new java.util.TreeMap<>();
			for (Map.Entry<String, JSONObject> e : punches().entrySet()) {
				String[] k = e.getKey().split("/");
				String st = e.getValue().getString("status");
				if (k[1].equals(r.get("schedule_id")) && (r.get("start_time") == null || k[2].compareTo(r.get("start_time")) >= 0)
						&& (r.get("end_time") == null || k[2].compareTo(r.get("end_time")) <= 0)) {
					int[] c = counts.computeIfAbsent(k[0], x -> new int[3]);
					c[0]++;
					c[1] += "2".equals(st) ? 1 : 0;
					c[2] += "3".equals(st) ? 1 : 0;
				}
			}
			String type = r.get("type") == null ? "0" : r.get("type");
			JSONArray list = new JSONArray();
			for (Map.Entry<String, int[]> c : counts.entrySet()) {
				int[] n = c.getValue();
				if ("2".equals(type) && n[1] == 0 || "3".equals(type) && n[2] == 0) {
					continue;
				}
				Map<String, String> u = users().get(c.getKey());
				list.put(new JSONObject().put("id", c.getKey().matches("\\d+") ? Integer.parseInt(c.getKey()) : 0).put("group_name", u == null ? c.getKey() : u.get("nickname"))
						.put("total_members", String.valueOf(n[0])).put("sign_members", String.valueOf(n[0]))
						.put("later_members", String.valueOf(n[1])).put("early_members", String.valueOf(n[2]))
						.put("empty_members", "0").put("break_members", "0").put("outgoing_members", "0"));
			}
			return Backend.json("errcode", 0, "data", new JSONObject().put("list", list));
		});
		// The user's attendance days, newest first (a team's only when team_id is named; those holding a keyword), 20 a page
		Backend.on("history", r -> {
			java.util.TreeMap<String, String> days = new java.util.TreeMap<>(java.util.Collections.reverseOrder());
			for (String key : punches().keySet()) {
				String[] k = key.split("/");
				String team = schedules().get(k[1]);
				String words = r.get("keyword") == null ? "" : r.get("keyword"); // a search: the days whose date holds the words
				if (k[0].equals(r.get("user_id")) && (r.get("team_id") == null || r.get("team_id").equals(team)) && k[2].contains(words)) {
					days.put(k[2] + "/" + k[1], team);
				}
			}
			JSONArray rows = new JSONArray();
			int page = parse(r.get("pages"), 0); // the first page is 0
			int i = 0;
			for (Map.Entry<String, String> d : days.entrySet()) {
				if (i >= page * 20 && i < (page + 1) * 20) {
					String[] k = d.getKey().split("/");
					rows.put(new JSONObject().put("id", k[1]).put("date", k[0]).put("schedule", "上班 09:00 - 下班 18:00")
							.put("enabled", true).put("team_id", d.getValue()));
				}
				i++;
			}
			return Backend.json("errcode", 0, "data", rows);
		});
		// One member's punches in the range, all and by kind (late 2, early 3; no leave or trips are kept)
		Backend.on("personalAttendance", r -> {
			String u = r.get("user_id"), sc = r.get("schedule_id"), from = r.get("start_time"), to = r.get("end_time");
			JSONObject data = new JSONObject().put("all", punchRows(u, sc, from, to, null)).put("late", punchRows(u, sc, from, to, "2"))
					.put("early", punchRows(u, sc, from, to, "3")).put("absence", new JSONArray()).put("leave", new JSONArray())
					.put("away", new JSONArray()).put("set_address", 0);
			return Backend.json("errcode", 0, "data", data);
		});
		// A team's groups (its system rule): the team's members (应到), and the number of them who punched, late or early in the range
		Backend.on("teamAttendance", r -> {
			JSONArray rows = new JSONArray();
			for (Map.Entry<String, String> sc : schedules().entrySet()) {
				if (!sc.getValue().equals(r.get("tid"))) {
					continue;
				}
				java.util.Set<String> signed = new java.util.HashSet<>(), late = new java.util.HashSet<>(), early = new java.util.HashSet<>();
				for (Map.Entry<String, JSONObject> e : punches().entrySet()) {
					String[] k = e.getKey().split("/");
					String day = k[2];
					if (k[1].equals(sc.getKey()) && (r.get("start_time") == null || day.compareTo(r.get("start_time")) >= 0)
							&& (r.get("end_time") == null || day.compareTo(r.get("end_time")) <= 0)) {
						signed.add(k[0]);
						String st = e.getValue().getString("status");
						("2".equals(st) ? late : "3".equals(st) ? early : new java.util.HashSet<String>()).add(k[0]);
					}
				}
				rows.put(new JSONObject().put("id", Integer.parseInt(sc.getKey())).put("group_name", "系统考勤规则")
						.put("total_members", String.valueOf(TeamsActions.members(sc.getValue()).size())).put("sign_members", String.valueOf(signed.size()))
						.put("later_members", String.valueOf(late.size())).put("early_members", String.valueOf(early.size()))
						.put("empty_members", "0").put("break_members", "0").put("outgoing_members", "0"));
			}
			return Backend.json("errcode", 0, "data", rows);
		});
		// A punch fills the day's first empty slot: on duty late after 09:00, off duty early before 18:00
		Backend.on("punch", r -> {
			String task = r.get("task_id");
			if (!schedules().containsKey(String.valueOf(task))) {
				return Backend.json("errcode", 1, "errmsg", "考勤规则不存在");
			}
			String day = today();
			String time = now().substring(11, 16);
			for (String type : new String[] {"0", "1"}) {
				String key = r.get("user_id") + "/" + task + "/" + day + "/" + type;
				if (!punches().containsKey(key)) {
					boolean onDuty = "0".equals(type);
					String[] hours = ruleHours(task);
					String status = onDuty ? (time.compareTo(hours[0]) > 0 ? "2" : "1") : (time.compareTo(hours[1]) < 0 ? "3" : "1");
					JSONObject punch = new JSONObject().put("punch_time", now()).put("status", status)
							.put("latitude", r.get("latitude")).put("longitude", r.get("longitude")).put("caption", r.get("caption"))
							.put("device_id", r.get("device_id")).put("ssid", r.get("ssid"));
					punches().put(key, punch);
					return Backend.json("errcode", 0, "data", punch);
				}
			}
			return Backend.json("errcode", 1, "errmsg", "今日已打卡");
		});
	}

	/**
	 * The check-in export: a rule's members to pick from (its team's members), and the reports asked for, kept in
	 * "attendance.exports" as the mail would carry them (address, range, and each member's punches in the range); a
	 * known team's export is refused to one who is not its admin.
	 */
	private static void installExport() {
		Backend.on("scheduleUserList", r -> {
			JSONArray users = new JSONArray();
			String team = schedules().get(String.valueOf(r.get("schedule_id")));
			for (String uid : team == null ? new ArrayList<String>() : new ArrayList<>(TeamsActions.members(team))) {
				Map<String, String> u = users().get(uid);
				users.put(new JSONObject().put("uid", uid).put("nickname", u == null ? "" : u.get("nickname"))
						.put("avatar", u == null || u.get("avatar") == null ? "" : u.get("avatar")));
			}
			return Backend.json("errcode", 0, "data", users);
		});
		for (String action : new String[] {"export", "exportMy"}) {
			Backend.on(action, r -> {
				Map<String, String> team = TeamsActions.groups().get(String.valueOf(r.get("team_id")));
				if (team != null && !TeamsActions.isAdmin(team, String.valueOf(r.get("user_id")))) {
					return Backend.json("errcode", 1, "errmsg", "没有权限");
				}
				JSONArray ids = r.get("ids") == null ? new JSONArray().put(r.get("user_id")) : new JSONArray(r.get("ids"));
				String schedule = r.get("schedule_id");
				JSONObject report = new JSONObject().put("email", r.get("email")).put("keytype", action.equals("exportMy") ? "1" : r.get("keytype"))
						.put("start_time", r.get("start_time")).put("end_time", r.get("end_time"));
				for (int i = 0; i < ids.length(); i++) {
					report.put(ids.getString(i), punchRows(ids.getString(i), schedule, r.get("start_time"), r.get("end_time"), null));
				}
				exports().add(report);
				return Backend.json("errcode", 0, "data", "导出成功");
			});
		}
	}

	@SuppressWarnings("unchecked")
	static List<JSONObject> exports() {
		return (List<JSONObject>) Backend.state.computeIfAbsent("attendance.exports", k -> new java.util.concurrent.CopyOnWriteArrayList<JSONObject>());
	}

	/** A user's punches of a schedule (any when none is named) between two days, as the statistics rows read them. */
	private static JSONArray punchRows(String user, String schedule, String from, String to, String status) throws Exception {
		JSONArray rows = new JSONArray();
		for (Map.Entry<String, JSONObject> e : new java.util.TreeMap<>(punches()).entrySet()) {
			String[] k = e.getKey().split("/"); // user, task, day, type
			JSONObject p = e.getValue();
			boolean inRange = (from == null || from.isEmpty() || k[2].compareTo(from) >= 0) && (to == null || to.isEmpty() || k[2].compareTo(to) <= 0);
			if (k[0].equals(user) && (schedule == null || schedule.isEmpty() || "0".equals(schedule) || k[1].equals(schedule)) && inRange
					&& (status == null || status.equals(p.getString("status")))) {
				rows.put(new JSONObject().put("id", Integer.parseInt(k[1])).put("sign_time", p.getString("punch_time").substring(11, 16))
						.put("sign_type", Integer.parseInt(k[3])).put("sign_status", Integer.parseInt(p.getString("status")))
						.put("sign_date", k[2]).put("sign_address", p.optString("caption")).put("remark", "").put("photo", new JSONArray()));
			}
		}
		return rows;
	}

	private static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private static String today() {
		return now().substring(0, 10);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> schedules() {
		return (Map<String, String>) Backend.state.computeIfAbsent("attendance.schedules", k -> new java.util.concurrent.ConcurrentHashMap<>());
	}

	/** The places a rule's punches are kept to (none: anywhere), as its settings page saved them: caption, latitude, longitude, scope, wifi [{ssid, mac}]. */
	@SuppressWarnings("unchecked")
	static JSONArray rulePlaces(String task) {
		return ((Map<String, JSONArray>) Backend.state.computeIfAbsent("attendance.places", k -> new java.util.concurrent.ConcurrentHashMap<>()))
				.getOrDefault(String.valueOf(task), new JSONArray());
	}

	/** A rule's on and off duty times (HH:mm), as its settings page saved them; the system rule's are 09:00 and 18:00. */
	@SuppressWarnings("unchecked")
	static String[] ruleHours(String task) {
		return ((Map<String, String[]>) Backend.state.computeIfAbsent("attendance.hours", k -> new java.util.concurrent.ConcurrentHashMap<>()))
				.getOrDefault(String.valueOf(task), new String[] {"09:00", "18:00"});
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> punches() {
		return (Map<String, JSONObject>) Backend.state.computeIfAbsent("attendance.punches", k -> new java.util.concurrent.ConcurrentHashMap<>());
	}

	/** Registers an action of system_service.php that needs a signed-in user, handed to it. */
	private static void signed(String action, SignedAction a) {
		Backend.on("system_service.php?action=" + action, r -> {
			String me = tokens().get(String.valueOf(r.get("token")));
			return me == null ? AccountActions.expired() : a.handle(r, me);
		});
	}

	private interface SignedAction {
		Object handle(Backend.Request r, String me) throws Exception;
	}

	/** The check-ins of a group (any group when none is named), of one member or all, on a day or any (none, or 0000-00-00). */
	private static List<Map<String, String>> filter(String group, String uid, String date) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> s : signs()) {
			if ((group == null || group.isEmpty() || group.equals(s.get("workgroup_id"))) && (uid == null || uid.equals(s.get("uid")))
					&& (date == null || date.isEmpty() || date.equals("0000-00-00") || date.equals(s.get("sign_date")))) {
				out.add(s);
			}
		}
		return out;
	}

	private static JSONArray array(List<Map<String, String>> signs) throws Exception {
		JSONArray a = new JSONArray();
		for (Map<String, String> s : signs) {
			JSONObject o = new JSONObject(s);
			Map<String, String> u = users().get(s.get("uid"));
			o.put("nickname", u == null ? "" : u.get("nickname")).put("avatar", u == null ? "" : u.get("avatar"));
			a.put(o);
		}
		return a;
	}

	private static String ok(Object infor) {
		return Backend.json("status", 1, "msg", "操作成功", "infor", infor);
	}

	private static String fail(String msg) {
		return Backend.json("status", 0, "msg", msg, "error_code", 0);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> signs() {
		return (List<Map<String, String>>) Backend.state.computeIfAbsent("attendance.signs",
				k -> new java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> tokens() {
		return (Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new java.util.concurrent.ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> users() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("users", k -> new java.util.concurrent.ConcurrentHashMap<>());
	}

	/** Places matching the words, types and city; around a point they are the ones in the radius, nearest first. */
	private static Object placeSearch(Backend.Request r) throws Exception {
		List<Map<String, String>> found = match(r.get("keywords"), r.get("types"), r.get("city"));
		double[] at = point(r.get("location"));
		// In the real around search, location is required. Here a missing or comma-less location
		// skips the radius filter, so the text match comes back whole and without distances.
		if (at != null) {
			String radius = r.get("radius");
			found = around(found, at, radius == null || radius.isEmpty() ? 3000 : Integer.parseInt(radius));
		}
		int page = Math.max(1, parse(r.get("page"), 1));
		int size = Math.max(1, parse(r.get("offset"), 20));
		JSONArray pois = new JSONArray();
		for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
			pois.put(poi(found.get(i), at));
		}
		// Real place-search responses also carry info and infocode and give count as a string;
		// here count is a JSON number and those fields are absent.
		return new JSONObject().put("status", "1").put("count", found.size()).put("pois", pois);
	}

	private static List<Map<String, String>> match(String words, String types, String city) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : places()) {
			boolean word = words == null || words.isEmpty() || p.get("name").contains(words) || p.get("address").contains(words);
			boolean type = types == null || types.isEmpty();
			for (String t : types == null ? new String[0] : types.split("\\|")) {
				type |= !t.isEmpty() && p.get("type").contains(t);
			}
			boolean inCity = city == null || city.isEmpty() || city.equals(p.get("citycode")) || city.equals(p.get("adcode"))
					|| p.get("city").contains(city);
			if (word && type && inCity) {
				out.add(p);
			}
		}
		return out;
	}

	private static List<Map<String, String>> around(List<Map<String, String>> in, double[] at, int radius) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> p : in) {
			if (at != null && distance(at, p) <= radius) {
				out.add(p);
			}
		}
		out.sort((a, b) -> Double.compare(distance(at, a), distance(at, b)));
		return out;
	}

	private static JSONObject poi(Map<String, String> p, double[] at) throws Exception {
		JSONObject o = new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("type", p.get("type"))
				.put("address", p.get("address")).put("location", p.get("lng") + "," + p.get("lat")).put("pname", p.get("province"))
				.put("cityname", p.get("city")).put("citycode", p.get("citycode")).put("adname", p.get("district"))
				.put("adcode", p.get("adcode"));
		if (at != null) {
			o.put("distance", (int) distance(at, p));
		}
		return o;
	}

	/** Metres between a point and a place, on a sphere. */
	static double distance(double[] at, Map<String, String> p) {
		double lat1 = Math.toRadians(at[0]), lat2 = Math.toRadians(Double.parseDouble(p.get("lat")));
		double dLat = lat2 - lat1, dLng = Math.toRadians(Double.parseDouble(p.get("lng")) - at[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(h));
	}

	/** "longitude,latitude" as latitude and longitude, or null. */
	private static double[] point(String location) {
		if (location == null || !location.contains(",")) {
			return null;
		}
		String[] s = location.split(",");
		return new double[] {Double.parseDouble(s[1]), Double.parseDouble(s[0])};
	}

	private static int parse(String s, int dflt) {
		return s == null || s.isEmpty() ? dflt : Integer.parseInt(s);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> places() {
		return (List<Map<String, String>>) Backend.state.get("places");
	}

	/** The places the search server knows at the start: a few around the run's default location. */
	private static List<Map<String, String>> seedPlaces() {
		List<Map<String, String>> list = new java.util.concurrent.CopyOnWriteArrayList<>();
		String[][] seed = {
				{"Lakeside Office Park", "公司企业", "1 Lakeside Road", "30.27410", "120.15510"},
				{"Riverside Residences", "住宅区", "8 Riverside Street", "30.27520", "120.15730"},
				{"City Hall Service Centre", "政府机构", "20 Civic Square", "30.27230", "120.15320"},
				{"Green Market", "生活服务", "15 Market Lane", "30.27650", "120.15280"},
				{"North Campus Library", "科教文化", "3 College Avenue", "30.28110", "120.16040"},
		};
		int id = 1;
		for (String[] s : seed) {
			Map<String, String> p = new java.util.concurrent.ConcurrentHashMap<>();
			p.put("id", "P" + id++);
			p.put("name", s[0]);
			p.put("type", s[1]);
			p.put("address", s[2]);
			p.put("lat", s[3]);
			p.put("lng", s[4]);
			p.put("province", "Zhejiang");
			p.put("city", "Hangzhou");
			p.put("citycode", "0571");
			p.put("district", "Xihu");
			p.put("adcode", "330106");
			list.add(p);
		}
		return list;
	}
}

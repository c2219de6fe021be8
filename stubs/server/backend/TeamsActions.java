/*
 * Registers each action through sys or company, and both wrap the handler in signedIn, so a
 * request whose token maps to no user gets the account part's expired answer before the handler
 * runs. Handlers read and change the shared maps and lists kept in Backend.state, each created on
 * first use, and answer through AccountActions' ok and fail. Group, notice and rule ids come from
 * one synchronized counter that starts at 5000. A group's code is 100000 plus its id, so id 5000
 * gets code 105000. isAdmin also grants a department's rights to the admins of its company.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The teams part's actions of the backend stand-in: teams, companies and their departments (one store of
 * groups, group_type 0 team, 1 department, 2 company), their members and admins, requests to join them and
 * the owner's answer, search, nearby groups and those the phone book's people made, the industry lists of a
 * company, its rules pictures, and the address-book backup setting. Groups live in Backend.state
 * "teams.groups" (id to the fields Group and NearGroup parse), members in "teams.members" (group id to user
 * ids, owner first), join requests in "teams.notices". The signed-in user comes from the account part's
 * "tokens" and "users". Once a group's members change, the server's IM command update_workgroup goes to the
 * members and to those who left, through the IM stand-in (as the driver's command step delivers one).
 */
public final class TeamsActions {
	private static int nextId = 5000;

	/** The industries a company picks from: first-level name, then its second-level names. */
	private static final String[][] INDUSTRIES = {
			{"互联网/IT", "软件开发", "电子商务", "网络游戏"},
			{"教育培训", "学校", "职业培训", "在线教育"},
			{"制造业", "机械设备", "电子电器", "服装纺织"},
			{"金融", "银行", "保险", "证券"}};

	private TeamsActions() {
	}

	public static void install() {
		sys("add_workgroup", r -> {
			if (isEmpty(r.get("group_name"))) {
				return fail("请输入团队名称");
			}
			Map<String, String> g = newGroup(r, "0", null, null);
			return ok(group(r, g).put("add_workmate_uids", add(r.get("uids"), g.get("id"))).put("phone_usernames", ""));
		});
		company("add_company", r -> isEmpty(r.get("group_name")) ? fail("请输入企业名称") : ok(group(r, newGroup(r, "2", null, null))));
		company("add_department", r -> {
			Map<String, String> company = groups().get(String.valueOf(r.get("company_id")));
			if (company == null) {
				return fail("企业不存在");
			}
			if (isEmpty(r.get("group_name"))) {
				return fail("请输入部门名称");
			}
			String parent = isEmpty(r.get("parent_id")) ? company.get("id") : r.get("parent_id");
			return ok(group(r, newGroup(r, "1", company.get("id"), parent)));
		});
		sys("get_workgroup_detail", TeamsActions::detail);
		company("get_company_detail", TeamsActions::detail);
		company("get_department_list", r -> {
			List<Map<String, String>> deps = new ArrayList<>();
			for (Map<String, String> g : groups().values()) {
				if ("1".equals(g.get("group_type")) && String.valueOf(r.get("parent_id")).equals(g.get("parent_id"))) {
					deps.add(g);
				}
			}
			deps.sort((a, b) -> Integer.parseInt(a.get("order_num")) - Integer.parseInt(b.get("order_num")));
			JSONArray out = new JSONArray();
			for (Map<String, String> g : deps) {
				out.put(group(r, g));
			}
			return ok(out);
		});
		company("reorder_department", r -> {
			for (int i = 1; r.get("departments[" + i + "]") != null; i++) { // departments[1] is the first
				Map<String, String> g = groups().get(r.get("departments[" + i + "]"));
				if (g != null) {
					g.put("order_num", String.valueOf(i));
				}
			}
			return ok();
		});
		sys("save_workgroup", TeamsActions::save);
		company("save_company", TeamsActions::save);
		company("save_department", TeamsActions::save);
		sys("save_workgroup_avatar", TeamsActions::save);
		sys("dismiss_workgroup", TeamsActions::dismiss);
		company("dismiss_company", TeamsActions::dismiss);
		company("dismiss_department", TeamsActions::dismiss);
		sys("dismiss_workgroup_after", r -> ok());
		for (String a : new String[] {"get_workgroup_member_list", "get_company_member_list", "get_department_member_list"}) {
			Backend.Action list = r -> {
				Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
				if (g == null) {
					return fail("团队不存在");
				}
				JSONArray out = new JSONArray();
				for (String uid : members(g.get("id"))) {
					out.put(user(uid, g));
				}
				return ok(out);
			};
			if (a.startsWith("get_workgroup")) {
				sys(a, list);
			} else {
				company(a, list);
			}
		}
		sys("add_member", TeamsActions::addMembers);
		// the people of the phone's book ("name|mobile|pinyin,..."): those who have an account, the rest as uid 0
		sys("get_phoneuser_list", r -> {
			List<JSONObject> people = new ArrayList<>();
			for (String entry : String.valueOf(r.get("phone")).split(",")) {
				String[] p = entry.split("\\|", -1);
				if (p.length < 2) {
					continue;
				}
				Map<String, String> u = AccountActions.byPhone(p[1]);
				people.add(new JSONObject().put("uid", u == null ? "0" : u.get("id")).put("user_nickname", p[0]).put("mobile", p[1])
						.put("nickname", u == null ? p[0] : nickname(u.get("id"))).put("avatar", u == null ? "" : u.get("avatar"))
						.put("pinyin", p.length > 2 ? p[2] : "").put("is_workmate", u != null && ContactsActions.workmates(me(r)).contains(u.get("id")) ? 1 : 0)
						.put("is_added", u != null && ContactsActions.friends(me(r)).contains(u.get("id")) ? 1 : 0));
			}
			people.sort((a, b) -> a.optString("pinyin").compareToIgnoreCase(b.optString("pinyin")));
			return ok(new JSONArray(people));
		});
		// the teams and companies that people of the phone's book ("name|mobile|pinyin,...") made, by the name the book gives them
		sys("get_phoneworkgroup_list", r -> {
			JSONArray out = new JSONArray();
			for (String entry : String.valueOf(r.get("phone")).split(",")) {
				String[] p = entry.split("\\|", -1);
				Map<String, String> u = p.length < 2 ? null : AccountActions.byPhone(p[1]);
				for (Map<String, String> g : u == null ? new ArrayList<Map<String, String>>() : groups().values()) {
					if (u.get("id").equals(g.get("uid")) && !"1".equals(g.get("group_type"))) {
						out.put(group(r, g).put("create_nickname", p[0]).put("create_mobile", p[1]).put("group_pinyin", ""));
					}
				}
			}
			return ok(out);
		});
		company("add_company_member", TeamsActions::addMembers);
		company("add_department_member", TeamsActions::addMembers);
		company("move_member_to_department", TeamsActions::addMembers);
		sys("quit_workgroup", TeamsActions::quit);
		company("quit_company", TeamsActions::quit);
		company("quit_department", TeamsActions::quit);
		sys("remove_member", r -> remove(r, r.get("member_id")));
		company("remove_department_member", r -> remove(r, r.get("member_uids")));
		company("set_company_departing_staff", r -> remove(r, r.get("member_uids")));
		sys("set_workgroup_admin", TeamsActions::setAdmins);
		company("set_company_admin", TeamsActions::setAdmins);
		company("set_company_leader", TeamsActions::setAdmins);
		company("set_department_leader", TeamsActions::setAdmins);
		sys("remise_workgroup", TeamsActions::remise);
		company("remise_company", TeamsActions::remise);
		company("remise_department", TeamsActions::remise);
		sys("get_workgroup_auth", r -> {
			Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
			boolean owner = g != null && me(r).equals(g.get("uid"));
			return ok(new JSONObject().put("set_admin_auth_id", owner ? g.get("id") : "")
					.put("remove_member_auth_id", g != null && isAdmin(g, me(r)) ? g.get("id") : ""));
		});
		// the company school's record of a verified company: none is verified, as the identity check never passes
		Backend.on("/m/service/v1/attestationResult", r -> Backend.json("errcode", 0, "data", new JSONObject().put("status", 0)));
		sys("get_workgroup_unreadnum", r -> ok(new JSONObject().put("unread_notice_num", "0")));
		company("get_company_detail_menu_list", r -> ok(new JSONArray()));
		sys("join_workgroup", TeamsActions::join);
		company("join_company", TeamsActions::join);
		company("join_department", TeamsActions::join);
		sys("get_workgroup_notice_list_new", r -> {
			JSONArray out = new JSONArray();
			synchronized (notices()) {
				for (int i = notices().size() - 1; i >= 0; i--) {
					Map<String, String> n = notices().get(i);
					if (me(r).equals(n.get("to_uid"))) {
						out.put(new JSONObject(n));
					}
				}
			}
			return ok(out);
		});
		sys("deal_workgroup_notice", r -> {
			Map<String, String> n = notice(r.get("notice_id"));
			if (n == null) {
				return fail("通知不存在");
			}
			if (!"0".equals(n.get("status"))) {
				return fail("该申请已处理");
			}
			n.put("status", String.valueOf(r.get("status")));
			n.put("is_read", "1");
			if ("1".equals(r.get("status"))) {
				List<String> m = members(n.get("tid"));
				if (!m.contains(n.get("from_uid"))) {
					m.add(n.get("from_uid"));
				}
				membersChanged(n.get("tid"));
			}
			return ok(new JSONObject().put("notice_id", n.get("id")));
		});
		sys("search_workgroup", r -> {
			String key = String.valueOf(r.get("keyword"));
			JSONArray out = new JSONArray();
			for (Map<String, String> g : groups().values()) {
				if (!"1".equals(g.get("group_type")) && (g.get("group_name").contains(key) || g.get("group_code").equals(key))) {
					out.put(near(r, g, ""));
				}
			}
			return ok(out);
		});
		sys("get_team_list", r -> {
			String key = String.valueOf(r.get("keyword") != null ? r.get("keyword") : r.get("keyid"));
			boolean near = "2".equals(r.get("keytype"));
			JSONArray out = new JSONArray();
			for (Map<String, String> g : groups().values()) {
				if ("0".equals(g.get("group_type")) && (near || g.get("group_name").contains(key) || g.get("group_code").equals(key))) {
					out.put(team(r, g));
				}
			}
			return ok(out);
		});
		sys("get_nearteam_list", r -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> g : groups().values()) {
				if ("0".equals(g.get("group_type")) && !isEmpty(g.get("lat"))
						&& distance(num(r.get("lat")), num(r.get("lng")), num(g.get("lat")), num(g.get("lng"))) <= 5000) {
					out.put(team(r, g));
				}
			}
			return ok(out);
		});
		sys("join_team", r -> {
			Map<String, String> g = groups().get(String.valueOf(r.get("tid") != null ? r.get("tid") : r.get("team_id")));
			if (g == null) {
				return fail("团队不存在");
			}
			if (!members(g.get("id")).contains(me(r))) {
				members(g.get("id")).add(me(r));
			}
			membersChanged(g.get("id"));
			return ok();
		});
		sys("get_neargroup_list", r -> {
			JSONArray out = new JSONArray();
			double lat = num(r.get("lat")), lng = num(r.get("lng"));
			for (Map<String, String> g : groups().values()) {
				if (!"1".equals(g.get("group_type")) && !isEmpty(g.get("lat")) && !isEmpty(g.get("lng"))) {
					double d = distance(lat, lng, num(g.get("lat")), num(g.get("lng")));
					if (d <= 5000) {
						out.put(near(r, g, String.valueOf((int) d)));
					}
				}
			}
			return ok(out);
		});
		company("get_industry_list", r -> {
			JSONArray out = new JSONArray();
			String parent = String.valueOf(r.get("parent_id"));
			for (int i = 0; i < INDUSTRIES.length; i++) {
				if ("0".equals(parent)) {
					out.put(new JSONObject().put("id", String.valueOf(i + 1)).put("name", INDUSTRIES[i][0]));
				} else if (String.valueOf(i + 1).equals(parent)) {
					for (int j = 1; j < INDUSTRIES[i].length; j++) {
						out.put(new JSONObject().put("id", (i + 1) + "0" + j).put("name", INDUSTRIES[i][j]));
					}
				}
			}
			return ok(out);
		});
		company("get_rules_list", r -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> rule : rules()) {
				if (rule.get("workgroup_id").equals(r.get("workgroup_id"))) {
					out.put(new JSONObject(rule));
				}
			}
			return ok(out);
		});
		company("add_rules", r -> {
			Map<String, String> rule = new ConcurrentHashMap<>();
			rule.put("id", next());
			rule.put("workgroup_id", String.valueOf(r.get("workgroup_id")));
			rule.put("post_uid", me(r));
			rule.put("post_nickname", nickname(me(r)));
			rule.put("title", String.valueOf(r.get("title")));
			rule.put("image", String.valueOf(r.get("images")));
			rule.put("image_str", String.valueOf(r.get("images")));
			rule.put("file_size", String.valueOf(r.get("file_size")));
			rule.put("create_time", now());
			rules().add(rule);
			return ok();
		});
		company("remove_rules", r -> {
			rules().removeIf(rule -> rule.get("id").equals(r.get("rules_id")));
			return ok();
		});
		// a group's works list: the tasks the work part stored that were sent in this group
		sys("get_task_workgroup_list", r -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> t : WorkActions.tasks().values()) {
				if (String.valueOf(r.get("workgroup_id")).equals(t.get("workgroup_id")) && !"1".equals(t.get("is_delete"))) {
					JSONObject o = new JSONObject(t);
					o.remove("images");
					out.put(o);
				}
			}
			return ok(out);
		});
		sys("get_is_backup", r -> ok(new JSONObject().put("is_backup", backups().getOrDefault(me(r), "0"))));
		sys("save_is_backup", r -> {
			backups().put(me(r), String.valueOf(r.get("is_backup")));
			return ok();
		});
	}

	/** A new group of the given type owned by the caller; a team's chosen people join it at once. */
	private static Map<String, String> newGroup(Backend.Request r, String type, String companyId, String parentId) {
		Map<String, String> g = new ConcurrentHashMap<>();
		String id = next();
		g.put("id", id);
		g.put("group_code", String.valueOf(100000 + Integer.parseInt(id)));
		g.put("group_type", type);
		g.put("uid", me(r));
		g.put("create_time", now());
		g.put("order_num", String.valueOf(groups().size()));
		g.put("company_id", companyId == null ? ("2".equals(type) ? id : "") : companyId);
		g.put("parent_id", parentId == null ? "" : parentId);
		for (String k : new String[] {"group_name", "short_name", "lng", "lat", "location", "group_avatar", "group_avatar_large"}) {
			g.put(k, r.get(k) == null ? "" : r.get(k));
		}
		g.put("industry_name", "");
		groups().put(id, g);
		members(id).add(me(r));
		return g;
	}

	/** Adds the comma-separated user ids to the group and answers which of them were new. */
	private static String add(String uids, String groupId) {
		List<String> m = members(groupId);
		StringBuilder added = new StringBuilder();
		if (uids != null) {
			for (String uid : uids.split(",")) {
				uid = uid.trim();
				if (!uid.isEmpty() && AccountActions.users().containsKey(uid) && !m.contains(uid)) {
					m.add(uid);
					added.append(added.length() == 0 ? "" : ",").append(uid);
				}
			}
		}
		return added.toString();
	}

	private static Object detail(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null && !isEmpty(r.get("group_code"))) {
			for (Map<String, String> x : groups().values()) {
				if (x.get("group_code").equals(r.get("group_code"))) {
					g = x;
				}
			}
		}
		return g == null ? fail("团队不存在") : ok(group(r, g));
	}

	private static Object save(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (!isAdmin(g, me(r))) {
			return fail("没有权限");
		}
		if (r.params.containsKey("group_name") && isEmpty(r.get("group_name"))) {
			return fail("名称不能为空");
		}
		for (String k : new String[] {"group_name", "short_name", "lng", "lat", "location", "industry_name"}) {
			if (r.get(k) != null) {
				g.put(k, r.get(k));
			}
		}
		if (!isEmpty(r.get("group_avatar_large"))) {
			g.put("group_avatar", r.get("group_avatar_large"));
			g.put("group_avatar_large", r.get("group_avatar_large"));
		}
		return ok(new JSONObject().put("group_avatar", g.get("group_avatar")).put("group_avatar_large", g.get("group_avatar_large")));
	}

	/** The owner dismisses the group, and with a company its departments. */
	private static Object dismiss(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (!me(r).equals(g.get("uid"))) {
			return fail("只有创建者可以解散");
		}
		groups().values().removeIf(x -> g.get("id").equals(x.get("company_id")) || g.get("id").equals(x.get("parent_id")));
		groups().remove(g.get("id"));
		return ok();
	}

	private static Object addMembers(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (!members(g.get("id")).contains(me(r))) {
			return fail("你不是该团队成员");
		}
		// people of the phone's book ("name|mobile|pinyin"): one with an account joins, the others are invited by SMS
		StringBuilder uids = new StringBuilder(isEmpty(r.get("uids")) ? "" : r.get("uids")), invited = new StringBuilder();
		for (String entry : isEmpty(r.get("phone")) ? new String[0] : r.get("phone").split(",")) {
			String[] p = entry.split("\\|", -1);
			Map<String, String> u = p.length > 1 ? AccountActions.byPhone(p[1]) : null;
			(u != null ? uids : invited).append(',').append(u != null ? u.get("id") : p[0]);
		}
		String added = add(uids.toString(), g.get("id"));
		if (!isEmpty(g.get("company_id")) && !g.get("company_id").equals(g.get("id"))) {
			add(added, g.get("company_id"));
		}
		membersChanged(g.get("id"));
		return ok(new JSONObject().put("workgroup_id", g.get("id")).put("add_member_uids", added)
				.put("add_workmate_uids", added).put("phone_usernames", invited.length() == 0 ? "" : invited.substring(1)));
	}

	private static Object quit(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (me(r).equals(g.get("uid"))) {
			return fail("创建者不能退出，请先转让");
		}
		members(g.get("id")).remove(me(r));
		membersChanged(g.get("id"), me(r));
		return ok();
	}

	private static Object remove(Backend.Request r, String uids) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (!isAdmin(g, me(r))) {
			return fail("没有权限");
		}
		for (String uid : String.valueOf(uids).split(",")) {
			if (!uid.equals(g.get("uid"))) {
				members(g.get("id")).remove(uid.trim());
				admins(g.get("id")).remove(uid.trim());
			}
		}
		membersChanged(g.get("id"), String.valueOf(uids).split("\\s*,\\s*"));
		return ok();
	}

	private static Object setAdmins(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (!me(r).equals(g.get("uid"))) {
			return fail("没有权限");
		}
		admins(g.get("id")).clear();
		for (String uid : String.valueOf(r.get("member_uids")).split(",")) {
			if (members(g.get("id")).contains(uid.trim())) {
				admins(g.get("id")).add(uid.trim());
			}
		}
		return ok();
	}

	/** The owner hands the group to another member. */
	private static Object remise(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (!me(r).equals(g.get("uid"))) {
			return fail("没有权限");
		}
		if (!members(g.get("id")).contains(r.get("user_id"))) {
			return fail("该用户不是成员");
		}
		g.put("uid", r.get("user_id"));
		return ok();
	}

	/** A request to join: a notice to the group's owner, answered in the team notices. */
	private static Object join(Backend.Request r) throws Exception {
		Map<String, String> g = groups().get(String.valueOf(r.get("workgroup_id")));
		if (g == null) {
			return fail("团队不存在");
		}
		if (members(g.get("id")).contains(me(r))) {
			return fail("你已经在该团队中");
		}
		Map<String, String> u = AccountActions.users().get(me(r));
		Map<String, String> n = new ConcurrentHashMap<>();
		n.put("id", next());
		n.put("tid", g.get("id"));
		n.put("from_uid", me(r));
		n.put("to_uid", g.get("uid"));
		n.put("notice_type", "1");
		n.put("status", "0");
		n.put("is_read", "0");
		n.put("content", "申请加入" + g.get("group_name"));
		n.put("create_time", now());
		n.put("nickname", nickname(me(r)));
		n.put("avatar", u == null || u.get("avatar") == null ? "" : u.get("avatar"));
		n.put("avatar_large", n.get("avatar"));
		n.put("usercode", me(r));
		n.put("attachment", r.get("attachment") == null ? "" : r.get("attachment"));
		n.put("origin", isEmpty(r.get("origin")) ? "0" : r.get("origin"));
		notices().add(n);
		return ok(new JSONObject().put("notice_id", n.get("id")));
	}

	private static JSONObject group(Backend.Request r, Map<String, String> g) throws Exception {
		JSONObject o = new JSONObject(g);
		String me = me(r);
		o.put("is_added", members(g.get("id")).contains(me) ? "1" : "0");
		o.put("admin_flag", me.equals(g.get("uid")) ? "2" : admins(g.get("id")).contains(me) ? "1" : "0");
		o.put("member_num", String.valueOf(members(g.get("id")).size()));
		return o;
	}

	private static JSONObject near(Backend.Request r, Map<String, String> g, String distance) throws Exception {
		return group(r, g).put("distance", distance);
	}

	/** A team as the team lists show it (SimpleTeamInfo); the distance from the caller's position in metres. */
	private static JSONObject team(Backend.Request r, Map<String, String> g) throws Exception {
		String d = isEmpty(r.get("lat")) || isEmpty(g.get("lat")) ? ""
				: String.valueOf((int) distance(num(r.get("lat")), num(r.get("lng")), num(g.get("lat")), num(g.get("lng"))));
		return new JSONObject().put("id", g.get("id")).put("team_name", g.get("group_name")).put("image", g.get("group_avatar"))
				.put("image_large", g.get("group_avatar_large")).put("distance", d);
	}

	private static JSONObject user(String uid, Map<String, String> g) throws Exception {
		Map<String, String> u = AccountActions.users().get(uid);
		String avatar = u == null || u.get("avatar") == null ? "" : u.get("avatar");
		return new JSONObject().put("uid", uid).put("nickname", nickname(uid)).put("avatar", avatar).put("avatar_large", avatar)
				.put("mobile", u == null ? "" : u.get("mobile")).put("usercode", uid).put("workgroup_id", g.get("id"))
				.put("is_added", "1").put("is_workmate", "1").put("is_activated", "1")
				.put("admin_flag", uid.equals(g.get("uid")) ? "2" : admins(g.get("id")).contains(uid) ? "1" : "0")
				.put("leader_flag", admins(g.get("id")).contains(uid) ? "1" : "0");
	}

	/** The server's IM command update_workgroup to the group's members and those who left: the IM stand-in hands it to
	 * the signed-in app, if one of them, on the app's main thread as the cloud does. */
	private static void membersChanged(String groupId, String... left) {
		List<String> to = new ArrayList<>(members(groupId));
		to.addAll(Arrays.asList(left));
		new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
			io.rong.imlib.RongIMClient im = io.rong.imlib.RongIMClient.getInstance();
			if (to.contains(im.getCurrentUserId())) {
				System.out.println("backend: IM command update_workgroup -> " + im.getCurrentUserId());
				im.receiveMessage(io.rong.imlib.model.Conversation.ConversationType.SYSTEM, "system", "system",
						io.rong.message.CommandNotificationMessage.obtain("update_workgroup", ""));
			}
		});
	}

	static boolean isAdmin(Map<String, String> g, String uid) {
		return uid.equals(g.get("uid")) || admins(g.get("id")).contains(uid)
				|| !isEmpty(g.get("company_id")) && !g.get("company_id").equals(g.get("id")) && groups().containsKey(g.get("company_id"))
				&& isAdmin(groups().get(g.get("company_id")), uid);
	}

	private static Map<String, String> notice(String id) {
		synchronized (notices()) {
			for (Map<String, String> n : notices()) {
				if (n.get("id").equals(id)) {
					return n;
				}
			}
		}
		return null;
	}

	/** Metres between two points, on a sphere. */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static double num(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Registers an action of system_service.php that needs a signed-in user. */
	private static void sys(String action, Backend.Action a) {
		Backend.on("system_service.php?action=" + action, signedIn(a));
	}

	/** Registers an action of the company web service that needs a signed-in user. */
	private static void company(String action, Backend.Action a) {
		AccountActions.ws(action, signedIn(a));
	}

	private static Backend.Action signedIn(Backend.Action a) {
		return r -> me(r) == null ? AccountActions.expired() : a.handle(r);
	}

	private static String me(Backend.Request r) {
		return AccountActions.tokens().get(String.valueOf(r.get("token")));
	}

	private static String nickname(String uid) {
		Map<String, String> u = AccountActions.users().get(String.valueOf(uid));
		return u == null ? "" : isEmpty(u.get("nickname")) ? u.get("mobile") : u.get("nickname");
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, String>> groups() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("teams.groups", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	static List<String> members(String groupId) {
		Map<String, List<String>> all = (Map<String, List<String>>) Backend.state.computeIfAbsent("teams.members", k -> new ConcurrentHashMap<>());
		return all.computeIfAbsent(groupId, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static List<String> admins(String groupId) {
		Map<String, List<String>> all = (Map<String, List<String>>) Backend.state.computeIfAbsent("teams.admins", k -> new ConcurrentHashMap<>());
		return all.computeIfAbsent(groupId, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> notices() {
		return (List<Map<String, String>>) Backend.state.computeIfAbsent("teams.notices", k -> Collections.synchronizedList(new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> rules() {
		return (List<Map<String, String>>) Backend.state.computeIfAbsent("teams.rules", k -> Collections.synchronizedList(new ArrayList<>()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> backups() {
		return (Map<String, String>) Backend.state.computeIfAbsent("teams.backups", k -> new ConcurrentHashMap<>());
	}

	private static synchronized String next() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String ok() {
		return AccountActions.ok();
	}

	private static String ok(Object infor) {
		return AccountActions.ok(infor);
	}

	private static String fail(String msg) {
		return AccountActions.fail(msg, 0);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}

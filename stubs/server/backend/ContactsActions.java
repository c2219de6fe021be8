package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The contacts part's actions of the backend stand-in: the signed-in user's workmates (his friends and
 * the members of his teams), finding people by name, phone or code, people nearby, friend requests
 * (add_invite, with the words typed) and their answer (agree_request), the new-friends list and a friend
 * removed (remove_user); and the customer server's (crm.example) customers: a user's own ("personal") or his
 * company's ("enterprise"), added from the phone book or from his workmates, and the follow-up list; and
 * the phone books each of his phones backs up (upload, list, backup switch, merge), in "contacts.phonebooks".
 * Friends live in Backend.state "contacts.friends" (user id to friend ids), requests in "contacts.notices",
 * customers in "contacts.customers"; users and tokens are the account part's, team members the teams part's
 * "teams.members", the note names a user gave the work part's "work.note_nickname.ID".
 */
public final class ContactsActions {
	private static int nextNotice = 1;

	private ContactsActions() {
	}

	public static void install() {
		sys("get_workmate_data", (r, me) -> {
			// the user himself first: the contacts tab takes an empty list for "not loaded yet" and asks again, a
			// chooser with the user first (first_me) finds him here, his own row takes his changed name; the
			// friends list and the share chooser leave him out
			List<JSONObject> out = new ArrayList<>();
			out.add(person(me, me.get("id")));
			for (String id : workmates(me.get("id"))) {
				Map<String, String> u = AccountActions.users().get(id);
				if (u != null) {
					out.add(person(u, me.get("id")));
				}
			}
			return Backend.json("status", 1, "msg", "操作成功", "infor", new JSONArray(out),
					"workmate_time", String.valueOf(System.currentTimeMillis() / 1000));
		});
		sys("get_user_list", (r, me) -> {
			String key = r.get("keyword") == null ? "" : r.get("keyword").trim();
			if (key.isEmpty()) {
				return AccountActions.fail("请输入搜索内容", 0);
			}
			List<JSONObject> out = new ArrayList<>();
			for (Map<String, String> u : AccountActions.users().values()) {
				// a person's home page looks him up by his id (uid)
				if (!u.get("id").equals(me.get("id")) && (key.equals(u.get("mobile")) || key.equals(u.get("usercode"))
						|| String.valueOf(u.get("nickname")).contains(key) || u.get("id").equals(r.get("uid")))) {
					out.add(person(u, me.get("id")));
				}
			}
			return AccountActions.ok(new JSONArray(page(out, r)));
		});
		sys("get_nearuser_list", (r, me) -> {
			// everyone who shared a place, nearest first; the user and his friends are left out
			List<JSONObject> out = new ArrayList<>();
			Set<String> known = friends(me.get("id"));
			for (Map<String, String> u : AccountActions.users().values()) {
				if (!u.get("id").equals(me.get("id")) && !known.contains(u.get("id"))) {
					JSONObject p = person(u, me.get("id"));
					p.put("distance", distance(r.get("lat"), r.get("lng"), u.get("lat"), u.get("lng")));
					out.add(p);
				}
			}
			Collections.sort(out, (a, b) -> Double.compare(a.optDouble("distance", Double.MAX_VALUE), b.optDouble("distance", Double.MAX_VALUE)));
			me.put("lat", String.valueOf(r.get("lat")));
			me.put("lng", String.valueOf(r.get("lng")));
			return AccountActions.ok(new JSONArray(page(out, r)));
		});
		sys("add_invite", (r, me) -> {
			Map<String, String> to = AccountActions.users().get(String.valueOf(r.get("to_uid")));
			if (to == null) {
				return AccountActions.fail("用户不存在", 0);
			}
			if (friends(me.get("id")).contains(to.get("id"))) {
				return AccountActions.fail("对方已是你的好友", 0);
			}
			Map<String, String> n = new ConcurrentHashMap<>();
			n.put("id", String.valueOf(nextNotice++));
			n.put("from_uid", me.get("id"));
			n.put("to_uid", to.get("id"));
			n.put("notice_type", "1");
			n.put("status", "0");
			n.put("is_read", "0");
			n.put("origin", r.get("origin") == null ? "0" : r.get("origin"));
			String words = r.get("attachment") == null ? "" : r.get("attachment").trim();
			n.put("content", words.isEmpty() ? "请求添加你为好友" : words);
			n.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			notices().put(n.get("id"), n);
			return AccountActions.ok(new JSONObject().put("notice_id", n.get("id")));
		});
		sys("get_new_users", (r, me) -> {
			List<JSONObject> out = new ArrayList<>();
			for (Map<String, String> n : notices().values()) {
				if (me.get("id").equals(n.get("to_uid"))) {
					Map<String, String> from = AccountActions.users().get(n.get("from_uid"));
					JSONObject o = new JSONObject(n);
					o.put("origin", Integer.parseInt(n.get("origin")));
					if (from != null) {
						// the name the user's backed-up phone book gives the sender, if any
						String named = "";
						for (Device d : books(me.get("id")).values()) {
							named = d.book.getOrDefault(from.get("mobile"), named);
						}
						o.put("nickname", from.get("nickname")).put("avatar", from.get("avatar"))
								.put("usercode", from.get("usercode")).put("phone_mobile", from.get("mobile"))
								.put("phone_nickname", named);
					}
					out.add(0, o);
				}
			}
			return AccountActions.ok(new JSONArray(page(out, r)));
		});
		sys("agree_request", (r, me) -> {
			Map<String, String> n = notices().get(String.valueOf(r.get("notice_id")));
			if (n == null || !me.get("id").equals(n.get("to_uid"))) {
				return AccountActions.fail("请求不存在", 0);
			}
			n.put("status", "1");
			n.put("is_read", "1");
			friends(me.get("id")).add(n.get("from_uid"));
			friends(n.get("from_uid")).add(me.get("id"));
			return AccountActions.ok(new JSONObject().put("notice_id", n.get("from_uid")));
		});
		sys("remove_user", (r, me) -> {
			friends(me.get("id")).remove(r.get("remove_uid"));
			friends(String.valueOf(r.get("remove_uid"))).remove(me.get("id"));
			return AccountActions.ok();
		});
		sys("upload_phone_address_book", (r, me) -> {
			// local_phones: "number|name,..."; is_whole=1 replaces the device's stored book, 0 adds to it
			Map<String, String> book = device(me.get("id"), r).book;
			if ("1".equals(r.get("is_whole"))) {
				book.clear();
			}
			for (String entry : String.valueOf(r.get("local_phones")).split(",")) {
				int bar = entry.indexOf('|');
				if (bar > 0) {
					book.put(entry.substring(0, bar), entry.substring(bar + 1));
				}
			}
			return AccountActions.ok();
		});
		sys("get_phone_address_book", (r, me) -> {
			// the user's devices, each with its stored book; a device that keeps no backup sends its numbers (mobiles)
			Device mine = device(me.get("id"), r);
			JSONObject infor = new JSONObject();
			JSONArray list = new JSONArray();
			for (Device d : books(me.get("id")).values()) {
				list.put(new JSONObject().put("id", d.id).put("device_sn", d.sn).put("device_name", d.name));
				Map<String, String> book = d.book;
				if (d == mine && r.get("mobiles") != null) {
					book = new java.util.LinkedHashMap<>();
					for (String m : r.get("mobiles").split(",")) {
						if (!m.isEmpty()) {
							book.put(m, "");
						}
					}
				}
				JSONArray people = new JSONArray();
				for (Map.Entry<String, String> e : book.entrySet()) {
					Map<String, String> u = null;
					for (Map<String, String> x : AccountActions.users().values()) {
						u = e.getKey().equals(x.get("mobile")) ? x : u;
					}
					people.put(new JSONObject().put("phone_mobile", e.getKey()).put("phone_nickname", e.getValue())
							.put("uid", u == null ? "0" : u.get("id")).put("avatar", u == null ? "" : u.get("avatar")));
				}
				infor.put(d.id, people);
			}
			return AccountActions.ok(infor.put("device_list", list));
		});
		sys("save_is_backup", (r, me) -> {
			device(me.get("id"), r).backup = "1".equals(r.get("is_backup"));
			return AccountActions.ok();
		});
		sys("merge_phone_address_book", (r, me) -> {
			// the chosen devices' people join this device's book; those it lacked go back to be added to the phone
			Device into = null;
			for (Device d : books(me.get("id")).values()) {
				into = d.id.equals(r.get("device_id")) ? d : into;
			}
			if (into == null) {
				return AccountActions.fail("通讯录不存在", 0);
			}
			List<String> added = new ArrayList<>();
			for (Device d : books(me.get("id")).values()) {
				if (d != into && ("," + r.get("merge_device_ids") + ",").contains("," + d.id + ",")) {
					for (Map.Entry<String, String> e : d.book.entrySet()) {
						if (into.book.putIfAbsent(e.getKey(), e.getValue()) == null) {
							added.add(e.getKey() + "|" + e.getValue());
						}
					}
				}
			}
			return AccountActions.ok(new JSONObject().put("new_phones", String.join(",", added)));
		});
		for (String kind : new String[] {"personal", "enterprise"}) {
			String root = "/" + kind + "/customer/";
			boolean company = "enterprise".equals(kind);
			Backend.on(root + "mobile_lists", r -> {
				JSONArray mobiles = new JSONArray();
				for (Map<String, String> c : customers(r, company)) {
					mobiles.put(c.get("mobile"));
				}
				return crm(mobiles);
			});
			Backend.on(root + "dingding", r -> crm(new JSONArray(page(workmateCustomers(r, ""), r))));
			Backend.on(root + "search", r -> crm(new JSONArray(page(workmateCustomers(r, String.valueOf(r.get("keywords"))), r))));
			Backend.on(root + "batch_add", r -> {
				JSONArray list = new JSONArray(r.get("customers") == null ? "[]" : r.get("customers"));
				if (list.length() == 0) {
					return Backend.json("errcode", 1, "msg", "请选择客户");
				}
				for (int i = 0; i < list.length(); i++) {
					JSONObject c = list.getJSONObject(i);
					addCustomer(r, company, c.optString("name"), c.optString("mobile"));
				}
				return crm(new JSONArray());
			});
			Backend.on(root + "add", r -> {
				if (r.get("name") == null || r.get("name").isEmpty()) {
					return Backend.json("errcode", 1, "msg", "请输入客户名称");
				}
				addCustomer(r, company, r.get("name"), r.get("mobile"));
				return crm(new JSONArray());
			});
		}
		Backend.on("/personal/customer/import_to_company", r -> {
			int moved = 0;
			for (Map<String, String> c : customerList()) {
				if ("person".equals(c.get("type")) && String.valueOf(r.get("user_id")).equals(c.get("user_id"))
						&& ("all".equals(r.get("customer_id")) || String.valueOf(r.get("customer_id")).contains(c.get("id")))) {
					c.put("type", "company");
					c.put("company_id", String.valueOf(r.get("company_id")));
					moved++;
				}
			}
			return moved == 0 ? Backend.json("errcode", 1, "msg", "没有可导入的客户") : crm(new JSONArray());
		});
		Backend.on("/enterprise/customer/num", r -> Backend.json("errcode", 0, "msg", "ok", "data",
				new JSONObject().put("company", String.valueOf(customers(r, true).size()))));
		Backend.on("/enterprise/customer/lists_all", r -> {
			JSONArray out = new JSONArray();
			for (Map<String, String> c : customerList()) {
				if (String.valueOf(r.get("user_id")).equals(c.get("user_id"))) {
					out.put(new JSONObject().put("id", c.get("id")).put("name", c.get("name")).put("avatar", "")
							.put("avatar_thumb", "").put("red_point", 0).put("is_overdued", 0)
							// no follow-up is recorded through the app: none yet, the next one due
							.put("follow_up_content", "").put("follow_up_time", "").put("un_follow_day_content", "今天")
							.put("next_follow_up_content", "待跟进")
							.put("type", "person".equals(c.get("type")) ? "2" : "1"));
				}
			}
			return crm(out);
		});
	}

	interface SignedIn {
		Object handle(Backend.Request r, Map<String, String> me) throws Exception;
	}

	private static void sys(String action, SignedIn a) {
		Backend.on("system_service.php?action=" + action, r -> {
			Map<String, String> me = AccountActions.byToken(r);
			return me == null ? AccountActions.expired() : a.handle(r, me);
		});
	}

	/** His friends, then everyone in a team with him. */
	static Set<String> workmates(String id) {
		Set<String> all = new LinkedHashSet<>(friends(id));
		Object members = Backend.state.get("teams.members");
		if (members instanceof Map) {
			for (Object list : ((Map<?, ?>) members).values()) {
				if (list instanceof List && ((List<?>) list).contains(id)) {
					for (Object m : (List<?>) list) {
						all.add(String.valueOf(m));
					}
				}
			}
		}
		all.remove(id);
		return all;
	}

	private static JSONObject person(Map<String, String> u, String me) throws Exception {
		return new JSONObject().put("uid", u.get("id")).put("nickname", u.get("nickname")).put("avatar", u.get("avatar"))
				.put("avatar_large", u.get("avatar")).put("mobile", u.get("mobile")).put("usercode", u.get("usercode"))
				.put("pinyin", "").put("note_nickname", noteNames(me).getOrDefault(u.get("id"), "")).put("is_activated", 1)
				.put("is_added", friends(me).contains(u.get("id")) ? 1 : 0)
				.put("is_workmate", workmates(me).contains(u.get("id")) ? 1 : 0);
	}

	/** Straight-line kilometres between two places, or "" when either is unknown. */
	private static String distance(String lat1, String lng1, String lat2, String lng2) {
		try {
			double a = Math.toRadians(Double.parseDouble(lat1)), b = Math.toRadians(Double.parseDouble(lat2));
			double d = Math.toRadians(Double.parseDouble(lng2) - Double.parseDouble(lng1));
			double c = Math.acos(Math.min(1, Math.sin(a) * Math.sin(b) + Math.cos(a) * Math.cos(b) * Math.cos(d)));
			return String.format(java.util.Locale.ROOT, "%.2f", c * 6371);
		} catch (RuntimeException e) {
			return "";
		}
	}

	private static List<JSONObject> page(List<JSONObject> all, Backend.Request r) {
		int size = 20;
		int page = r.get("page") == null || r.get("page").isEmpty() ? 0 : Integer.parseInt(r.get("page"));
		return all.subList(Math.min(all.size(), page * size), Math.min(all.size(), page * size + size));
	}

	@SuppressWarnings("unchecked")
	static Set<String> friends(String id) {
		Map<String, Set<String>> all = (Map<String, Set<String>>) Backend.state.computeIfAbsent("contacts.friends",
				k -> new ConcurrentHashMap<>());
		return all.computeIfAbsent(id, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> noteNames(String me) {
		return (Map<String, String>) Backend.state.computeIfAbsent("work.note_nickname." + me, k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Map<String, String>> notices() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("contacts.notices",
				k -> new ConcurrentHashMap<>());
	}
	private static String crm(JSONArray data) {
		return Backend.json("errcode", 0, "msg", "ok", "data", data);
	}

	/** The customers the request's user sees: his own, or his company's. */
	private static List<Map<String, String>> customers(Backend.Request r, boolean company) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> c : customerList()) {
			if (company ? "company".equals(c.get("type")) && String.valueOf(r.get("company_id")).equals(c.get("company_id"))
					: "person".equals(c.get("type")) && String.valueOf(r.get("user_id")).equals(c.get("user_id"))) {
				out.add(c);
			}
		}
		return out;
	}

	private static void addCustomer(Backend.Request r, boolean company, String name, String mobile) {
		Map<String, String> c = new ConcurrentHashMap<>();
		c.put("id", String.valueOf(customerList().size() + 1));
		c.put("name", name == null ? "" : name);
		c.put("mobile", mobile == null ? "" : mobile);
		c.put("type", company ? "company" : "person");
		c.put("user_id", String.valueOf(r.get("user_id")));
		c.put("company_id", String.valueOf(r.get("company_id")));
		c.put("department_id", String.valueOf(r.get("department_id")));
		customerList().add(c);
	}

	/** The user's workmates as the customer server lists them, those whose name or phone has the key. */
	private static List<JSONObject> workmateCustomers(Backend.Request r, String key) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (String id : workmates(String.valueOf(r.get("user_id")))) {
			Map<String, String> u = AccountActions.users().get(id);
			if (u != null && (String.valueOf(u.get("nickname")).contains(key) || String.valueOf(u.get("mobile")).contains(key))) {
				out.add(new JSONObject().put("dingding_id", id).put("name", u.get("nickname")).put("mobile", u.get("mobile"))
						.put("avatar", u.get("avatar")).put("avatar_thumb", u.get("avatar")));
			}
		}
		return out;
	}

	/** One of a user's phones and the phone book it backed up. */
	static final class Device {
		String id;
		String sn;
		String name;
		boolean backup;
		final Map<String, String> book = new java.util.LinkedHashMap<>();
	}

	/** The user's phones by serial, in Backend.state "contacts.phonebooks". */
	@SuppressWarnings("unchecked")
	static Map<String, Device> books(String uid) {
		Map<String, Map<String, Device>> all = (Map<String, Map<String, Device>>) Backend.state
				.computeIfAbsent("contacts.phonebooks", k -> new ConcurrentHashMap<>());
		return all.computeIfAbsent(uid, k -> Collections.synchronizedMap(new java.util.LinkedHashMap<>()));
	}

	/** The phone the request comes from (device_sn), known from then on. */
	private static synchronized Device device(String uid, Backend.Request r) {
		return books(uid).computeIfAbsent(String.valueOf(r.get("device_sn")), sn -> {
			Device d = new Device();
			d.id = uid + "-" + (books(uid).size() + 1);
			d.sn = sn;
			d.name = r.get("mobile_type") == null ? sn : r.get("mobile_type");
			return d;
		});
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, String>> customerList() {
		return (List<Map<String, String>>) Backend.state.computeIfAbsent("contacts.customers",
				k -> Collections.synchronizedList(new ArrayList<>()));
	}

}

package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The approve part's actions of the backend stand-in: approvals (send, lists, detail, agree or refuse,
 * cancel), work reports (send, lists, detail with readers and replies, reply, remove), announcements (send,
 * list, detail with readers, remove), votes (send, detail, vote, voters, list, remove), OKRs (send, detail with
 * progress, progress, scores, messages, lists) and the execution statistics and ranking. Each kind lives in
 * memory in Backend.state "approve.KIND" (id to the item as a JSON object, in the fields the app's entities
 * parse); the signed-in user comes from the account part's "tokens" and "users".
 */
public final class ApproveActions {
	private static final int PAGE = 20;
	/** The title of each report kind (report_type 0-4, answered as workreport_type), as the app names them (ReportNewActivity.getTitleStr). */
	private static final String[] REPORT_TITLES = {"通用汇报", "日报", "周报", "月报", "进度汇报"};
	private static int nextId = 5000;

	private ApproveActions() {
	}

	public static void install() {
		// approvals: status 0 waiting, 1 agreed, 2 refused, 3 cancelled
		Backend.Action addApprove = r -> {
			String me = me(r);
			String[] approvers = uids(r.get("approve_uids"));
			if (approvers.length == 0) {
				return fail("请选择审批人");
			}
			JSONObject a = item("approve", me, r.get("workgroup_id"));
			String type = r.get("approve_type") == null ? "0" : r.get("approve_type");
			a.put("approve_type", type).put("title", isEmpty(r.get("title")) ? "审批" : r.get("title"))
					.put("content", str(r.get("content"))).put("approve_status", "0").put("status", "0")
					.put("approve_uids", String.join(",", approvers)).put("copy_uids", str(r.get("copy_uids")))
					.put("do_uid", approvers[0]).put("do_nickname", nickname(approvers[0])).put("do_user_num", approvers.length)
					.put("copy_from_uid", "0").put("copy_nickname", "").put("is_image", "0").put("approve_number", a.get("id"));
			for (String k : new String[] {"leave_type", "start_time", "end_time", "day_num", "place", "money"}) {
				if (r.get(k) != null) {
					a.put(k, r.get(k));
				}
			}
			a.put("deal_list", new JSONArray());
			return ok(new JSONArray().put(a));
		};
		action("add_approve", addApprove);
		action("add_approve_v2", addApprove);
		action("get_approve_data_v2", r -> ok(mine(all("approve"), me(r), "approve_uids", "copy_uids")));
		action("get_user_approve_list_v2", r -> ok(page(mine(all("approve"), isEmpty(r.get("user_id")) ? me(r) : r.get("user_id"),
				"approve_uids", "copy_uids"), r)));
		action("get_workgroup_approve_list_v2", r -> ok(page(inGroup(all("approve"), r.get("workgroup_id")), r)));
		action("get_approve_detail", r -> {
			JSONObject a = find("approve", r, "approve_id");
			return a == null ? fail("审批不存在") : ok(a);
		});
		action("deal_approve", r -> {
			JSONObject a = find("approve", r, "approve_id");
			if (a == null) {
				return fail("审批不存在");
			}
			String me = me(r);
			if (!"0".equals(a.getString("approve_status")) || !me.equals(a.getString("do_uid"))) {
				return fail("无需您审批");
			}
			boolean agree = !"0".equals(r.get("agree")) && !"2".equals(r.get("approve_status"));
			a.getJSONArray("deal_list").put(user(me).put("approve_status", agree ? "1" : "2").put("remark", str(r.get("remark")))
					.put("create_time", now()));
			String[] approvers = uids(a.getString("approve_uids"));
			int at = java.util.Arrays.asList(approvers).indexOf(me);
			if (agree && at + 1 < approvers.length) {
				a.put("do_uid", approvers[at + 1]).put("do_nickname", nickname(approvers[at + 1]));
			} else {
				a.put("approve_status", agree ? "1" : "2").put("status", agree ? "1" : "2");
			}
			a.put("deal_time", now());
			return ok(new JSONArray().put(new JSONObject().put("id", a.get("id")).put("approve_status", a.get("approve_status"))
					.put("to_uid", a.get("post_uid"))));
		});
		action("cancel_approve", r -> {
			JSONObject a = find("approve", r, "approve_id");
			if (a == null) {
				return fail("审批不存在");
			}
			if (!me(r).equals(a.getString("post_uid")) || !"0".equals(a.getString("approve_status"))) {
				return fail("不能撤销");
			}
			a.put("approve_status", "3").put("status", "3").put("deal_time", now());
			return ok(new JSONArray().put(new JSONObject().put("id", a.get("id")).put("approve_status", "3").put("to_uid", a.get("do_uid"))));
		});

		// work reports
		action("add_workreport", r -> {
			if (isEmpty(r.get("content")) && images(r).length() == 0) {
				return fail("请输入汇报内容");
			}
			String me = me(r);
			JSONObject p = item("report", me, r.get("workgroup_id"));
			String to = "0".equals(r.get("workreport_uids")) ? "" : str(r.get("workreport_uids"));
			String kind = str(r.get("report_type"));
			p.put("content", str(r.get("content"))).put("workreport_type", kind)
					.put("title", kind.matches("[0-4]") ? REPORT_TITLES[Integer.parseInt(kind)] : "汇报").put("workreport_uids", to).put("workreport_status", "0")
					.put("status", "0").put("copy_from_uid", "0").put("copy_nickname", "").put("do_user_num", uids(to).length)
					.put("read_num", 0).put("read_uids", "").put("week", "0").put("images_list", images(r))
					.put("is_image", images(r).length() > 0 ? "1" : "0").put("reply_list", new JSONArray());
			return ok(new JSONArray().put(p));
		});
		action("get_user_workreport_list_v2", r -> ok(page(upTo(mine(all("report"), isEmpty(r.get("user_id")) ? me(r) : r.get("user_id"),
				"workreport_uids"), r.get("date")), r)));
		action("get_workgroup_workreport_list_v2", r -> ok(page(upTo(inGroup(all("report"), r.get("workgroup_id")), r.get("date")), r)));
		action("get_workreport_detail", r -> {
			JSONObject p = find("report", r, "workreport_id");
			if (p == null) {
				return fail("汇报不存在");
			}
			String me = me(r);
			read(p, me);
			JSONObject d = new JSONObject(p.toString());
			JSONArray users = new JSONArray();
			for (String uid : uids(p.getString("workreport_uids"))) {
				users.put(user(uid).put("uid", uid).put("is_read", ("," + p.getString("read_uids") + ",").contains("," + uid + ",") ? "1" : "0"));
			}
			d.put("workreport_user_list", users).put("reply_num", String.valueOf(p.getJSONArray("reply_list").length()))
					.put("is_read", "1").put("post_usercode", user(p.getString("post_uid")).get("usercode")).put("post_avatar", "")
					.put("current_time", now());
			return ok(new JSONArray().put(d));
		});
		action("add_workreport_reply", r -> {
			JSONObject p = find("report", r, "workreport_id");
			if (p == null) {
				return fail("汇报不存在");
			}
			if (isEmpty(r.get("content_reply"))) {
				return fail("回复不能为空");
			}
			String id = next();
			p.getJSONArray("reply_list").put(user(me(r)).put("uid", me(r)).put("id", id).put("content_reply", r.get("content_reply"))
					.put("create_time", now()));
			return ok(new JSONArray().put(new JSONObject().put("reply_id", id)));
		});
		action("remove_workreport", r -> remove("report", r, "workreport_id"));

		// announcements
		action("add_workgroup_notice", r -> {
			if (isEmpty(r.get("title"))) {
				return fail("标题不能为空");
			}
			JSONObject n = item("notice", me(r), r.get("workgroup_id"));
			n.put("create_uid", me(r)).put("create_nickname", nickname(me(r))).put("title", r.get("title"))
					.put("content", str(r.get("content"))).put("read_num", "1").put("read_uid_list", new JSONArray().put(new JSONObject().put("uid", me(r))))
					.put("images_list", images(r)).put("is_image", images(r).length() > 0 ? "1" : "0");
			return ok(new JSONArray().put(n));
		});
		action("get_workgroup_notice_list", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject n : inGroup(all("notice"), r.get("workgroup_id"))) {
				out.add(new JSONObject(n.toString()).put("is_read", isRead(n, me(r)) ? "1" : "0"));
			}
			return ok(page(out, r));
		});
		action("get_workgroup_notice_detail", r -> {
			JSONObject n = find("notice", r, "notice_id");
			if (n == null) {
				return fail("公告不存在");
			}
			if (!isRead(n, me(r))) {
				n.getJSONArray("read_uid_list").put(new JSONObject().put("uid", me(r)));
				n.put("read_num", String.valueOf(n.getJSONArray("read_uid_list").length()));
			}
			return ok(new JSONArray().put(new JSONObject(n.toString()).put("is_read", "1")));
		});
		action("get_workgroup_notice_auth", r -> {
			JSONObject n = find("notice", r, "notice_id");
			String auth = n != null && me(r).equals(n.getString("create_uid")) ? "1" : "0";
			return ok(new JSONArray().put(new JSONObject().put("add_auth_id", "1").put("remove_auth_id", auth)));
		});
		action("remove_workgroup_notice", r -> remove("notice", r, "notice_id"));
		Backend.Action announce = r -> {
			if (isEmpty(r.get("announce_con"))) {
				return fail("公告内容不能为空");
			}
			JSONObject n = item("notice", me(r), isEmpty(r.get("dept_id")) ? r.get("team_id") : r.get("dept_id"));
			n.put("create_uid", me(r)).put("create_nickname", nickname(me(r))).put("title", r.get("announce_con"))
					.put("content", r.get("announce_con")).put("read_num", "1").put("read_uid_list", new JSONArray().put(new JSONObject().put("uid", me(r))))
					.put("images_list", new JSONArray()).put("is_image", "0");
			return ok();
		};
		Backend.on("profession_service.php?action=announce_add", r -> me(r) == null ? AccountActions.expired() : announce.handle(r));

		// votes: options keyed "1".."n", each voter's picks kept as "votes.UID"
		action("add_vote", r -> {
			JSONObject options = new JSONObject();
			for (int i = 1; r.params.containsKey("options[" + i + "]"); i++) {
				options.put(String.valueOf(i), r.get("options[" + i + "]"));
			}
			if (isEmpty(r.get("title")) || options.length() < 2) {
				return fail("请填写标题和至少两个选项");
			}
			JSONObject v = item("vote", me(r), r.get("workgroup_id"));
			v.put("title", r.get("title")).put("content", str(r.get("content"))).put("vote_content", str(r.get("content")))
					.put("end_time", str(r.get("end_time"))).put("is_anonymous", isEmpty(r.get("is_anonymous")) ? "0" : r.get("is_anonymous"))
					.put("vote_type", isEmpty(r.get("vote_type")) ? "1" : r.get("vote_type")).put("options", options);
			// the pictures' stored keys, joined at "|" as TouPiaoActivity splits them (the original serves as its thumbnail)
			List<String> pictures = new ArrayList<>();
			for (int i = 0; r.params.containsKey("images[" + i + "]"); i++) {
				if (!isEmpty(r.get("images[" + i + "]"))) {
					pictures.add(r.get("images[" + i + "]"));
				}
			}
			v.put("image_str", String.join("|", pictures)).put("image_thumb", String.join("|", pictures));
			return ok(new JSONArray().put(vote(v, me(r))));
		});
		action("get_vote_detail", r -> {
			JSONObject v = find("vote", r, "vote_id");
			return v == null ? fail("投票不存在") : ok(new JSONArray().put(vote(v, me(r))));
		});
		action("submit_vote", r -> {
			JSONObject v = find("vote", r, "vote_id");
			if (v == null) {
				return fail("投票不存在");
			}
			if (v.has("votes." + me(r))) {
				return fail("您已投过票");
			}
			String[] picks = uids(r.get("votes"));
			int max = Integer.parseInt(v.getString("vote_type"));
			if (picks.length == 0 || max > 0 && picks.length > max) {
				return fail("选项数量不对");
			}
			for (String p : picks) {
				if (!v.getJSONObject("options").has(p)) {
					return fail("选项不存在");
				}
			}
			v.put("votes." + me(r), String.join(",", picks));
			return ok(new JSONArray().put(vote(v, me(r)).put("vote_id", v.get("id"))));
		});
		action("get_vote_user_list", r -> {
			JSONObject v = find("vote", r, "vote_id");
			if (v == null) {
				return fail("投票不存在");
			}
			JSONArray out = new JSONArray();
			JSONArray results = vote(v, me(r)).getJSONArray("vote_result");
			for (int i = 0; i < results.length(); i++) {
				JSONObject o = results.getJSONObject(i);
				out.put(new JSONObject(o.toString()).put("vote_uids", voters(v, o.getString("option_id"))));
			}
			return ok(out);
		});
		action("get_workgroup_vote_list", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject v : inGroup(all("vote"), r.get("workgroup_id"))) {
				out.add(vote(v, me(r)));
			}
			return ok(page(out, r));
		});
		action("remove_vote", r -> remove("vote", r, "vote_id"));

		// OKRs: progress in "schedules", scores in "scores", messages in "replies"
		action("add_okr", r -> {
			if (isEmpty(r.get("objective"))) {
				return fail("目标不能为空");
			}
			JSONObject o = item("okr", me(r), r.get("workgroup_id"));
			o.put("objective", r.get("objective")).put("key_result", str(r.get("key_result"))).put("start_date", str(r.get("start_date")))
					.put("end_date", str(r.get("end_date"))).put("okr_status", "0").put("schedules", new JSONArray())
					.put("scores", new JSONArray()).put("replies", new JSONArray());
			return ok(new JSONArray().put(okr(o, false)));
		});
		action("get_okr_detail", r -> {
			JSONObject o = find("okr", r, "id");
			return o == null ? fail("目标不存在") : ok(new JSONArray().put(okr(o, true)));
		});
		action("add_okr_schedule", r -> {
			JSONObject o = find("okr", r, "id");
			if (o == null) {
				return fail("目标不存在");
			}
			if (isEmpty(r.get("content"))) {
				return fail("进展不能为空");
			}
			JSONObject s = user(me(r)).put("id", next()).put("post_uid", me(r)).put("post_nickname", nickname(me(r)))
					.put("content", r.get("content")).put("schedule_status", str(r.get("schedule_status"))).put("schedule_type", "0")
					.put("create_time", now()).put("file_name", "").put("file_url", "").put("file_size", "");
			JSONArray imgs = images(r);
			s.put("image_num", String.valueOf(imgs.length()));
			for (int i = 0; i < 4; i++) {
				String img = i < imgs.length() ? imgs.getJSONObject(i).getString("image") : "";
				s.put("image" + i, img).put("image_large" + i, img);
			}
			o.getJSONArray("schedules").put(s);
			return ok();
		});
		action("add_okr_score", r -> {
			JSONObject o = find("okr", r, "id");
			if (o == null) {
				return fail("目标不存在");
			}
			double score;
			try {
				score = Double.parseDouble(r.get("score"));
			} catch (Exception e) {
				return fail("请输入分数");
			}
			if (score < 0 || score > 100) {
				return fail("分数在0到100之间");
			}
			o.getJSONArray("scores").put(user(me(r)).put("uid", me(r)).put("score", r.get("score")).put("content", str(r.get("content")))
					.put("admin_flag", me(r).equals(o.getString("post_uid")) ? "0" : "1").put("image", "").put("image_large", "")
					.put("create_time", now()));
			return ok();
		});
		action("get_okr_score_list", r -> {
			JSONObject o = find("okr", r, "id");
			if (o == null) {
				return fail("目标不存在");
			}
			return ok(new JSONArray().put(new JSONObject().put("final_score", finalScore(o)).put("score_list", o.getJSONArray("scores"))));
		});
		action("add_okr_reply", r -> {
			JSONObject o = find("okr", r, "id");
			if (o == null) {
				return fail("目标不存在");
			}
			if (isEmpty(r.get("content")) && isEmpty(r.get("image"))) {
				return fail("内容不能为空");
			}
			JSONObject m = user(me(r)).put("id", next()).put("task_id", o.get("id")).put("uid", me(r)).put("content", str(r.get("content")))
					.put("image", str(r.get("image"))).put("image_large", str(r.get("image"))).put("news_type", isEmpty(r.get("image")) ? "0" : "1")
					.put("create_time", now());
			o.getJSONArray("replies").put(m);
			return ok(new JSONArray().put(m));
		});
		action("get_okr_reply_list", r -> {
			JSONObject o = find("okr", r, "id");
			if (o == null) {
				return fail("目标不存在");
			}
			List<JSONObject> out = new ArrayList<>();
			JSONArray all = o.getJSONArray("replies");
			for (int i = all.length() - 1; i >= 0; i--) {
				out.add(all.getJSONObject(i));
			}
			return ok(page(out, r));
		});
		action("get_workgroup_okr_data", r -> {
			List<JSONObject> out = new ArrayList<>();
			for (JSONObject o : inGroup(all("okr"), r.get("workgroup_id"))) {
				out.add(okr(o, false));
			}
			return ok(page(out, r));
		});

		// statistics of the signed-in user's tasks, from the work part's tasks
		action("get_power_chart", r -> {
			String me = me(r);
			int finish = 0, doing = 0, overdue = 0, sent = 0;
			for (Map<String, String> t : WorkActions.tasks().values()) {
				if (me.equals(t.get("post_uid")) && !me.equals(t.get("do_uid"))) {
					sent++;
				}
				if (!me.equals(t.get("do_uid"))) {
					continue;
				}
				if ("9".equals(t.get("task_status")) || "8".equals(t.get("task_status"))) {
					finish++;
				} else if (!isEmpty(t.get("end_time")) && t.get("end_time").compareTo(now()) < 0) {
					overdue++;
				} else {
					doing++;
				}
			}
			List<JSONObject> rank = rank();
			int place = 1;
			for (JSONObject o : rank) {
				if (me.equals(o.getString("uid"))) {
					break;
				}
				place++;
			}
			return ok(new JSONArray().put(new JSONObject().put("ranking", place).put("finish_my_sum", finish).put("doing_my_sum", doing)
					.put("overdue_my_sum", overdue).put("doing_been_sum", sent).put("comment_tpl", "已完成" + finish + "项任务")));
		});
		action("get_power_rank_list", r -> ok(rank()));
		action("export_excel", r -> {
			if (isEmpty(r.get("email")) || !r.get("email").contains("@")) {
				return fail("请输入正确的邮箱");
			}
			list("approve.exports").add(new JSONObject().put("uid", me(r)).put("email", r.get("email"))
					.put("workgroup_id", str(r.get("workgroup_id"))).put("task_range", str(r.get("task_range"))));
			return ok();
		});
	}

	/** The vote as VoteDetail and Vote parse it, with its counts and whether this user has voted. */
	private static JSONObject vote(JSONObject v, String me) throws Exception {
		JSONObject out = new JSONObject(v.toString());
		JSONObject options = v.getJSONObject("options");
		int voters = 0;
		for (String k : keys(v)) {
			if (k.startsWith("votes.")) {
				voters++;
				out.remove(k);
			}
		}
		JSONArray results = new JSONArray();
		for (int i = 1; i <= options.length(); i++) {
			String n = String.valueOf(i);
			int count = voters(v, n).isEmpty() ? 0 : voters(v, n).split(",").length;
			results.put(new JSONObject().put("option_id", n).put("option_name", options.getString(n)).put("vote_num", String.valueOf(count))
					.put("proportion", voters == 0 ? "0" : String.valueOf(count * 100 / voters)));
		}
		boolean ended = !isEmpty(v.getString("end_time")) && v.getString("end_time").compareTo(now()) < 0;
		String voted = v.has("votes." + me) || ended ? "1" : "0";
		out.put("vote_result", results).put("finish_user_num", String.valueOf(voters))
				.put("total_user_num", String.valueOf(Math.max(voters, members(v.getString("workgroup_id"))))).put("vote_status", voted)
				.put("user_vote_status", voted);
		return out;
	}

	private static String voters(JSONObject v, String option) throws Exception {
		List<String> out = new ArrayList<>();
		for (String k : keys(v)) {
			if (k.startsWith("votes.") && ("," + v.getString(k) + ",").contains("," + option + ",")) {
				out.add(k.substring(6));
			}
		}
		return String.join(",", out);
	}

	/** The OKR as OKRInfo parses it, and with detail its progress, score and message counts as OKRDetail does. */
	private static JSONObject okr(JSONObject o, boolean detail) throws Exception {
		JSONObject out = new JSONObject(o.toString());
		out.remove("schedules");
		out.remove("scores");
		out.remove("replies");
		if (detail) {
			out.put("okr_schedule_list", o.getJSONArray("schedules").toString()).put("schedule_num", String.valueOf(o.getJSONArray("schedules").length()))
					.put("reply_num", String.valueOf(o.getJSONArray("replies").length())).put("score_num", String.valueOf(o.getJSONArray("scores").length()))
					.put("final_score", finalScore(o)).put("is_score", o.getJSONArray("scores").length() > 0 ? "1" : "0").put("is_delete", "0");
		}
		return out;
	}

	/** The mean of the scores given, to two places; "" while none is. */
	private static String finalScore(JSONObject o) throws Exception {
		JSONArray s = o.getJSONArray("scores");
		if (s.length() == 0) {
			return "";
		}
		double sum = 0;
		for (int i = 0; i < s.length(); i++) {
			sum += Double.parseDouble(s.getJSONObject(i).getString("score"));
		}
		return String.format(java.util.Locale.US, "%.2f", sum / s.length());
	}

	/** Everyone who has tasks, most finished first, as RankList parses them. */
	private static List<JSONObject> rank() throws Exception {
		Map<String, Integer> done = new LinkedHashMap<>();
		for (Map<String, String> t : WorkActions.tasks().values()) {
			String doer = t.get("do_uid");
			int d = "9".equals(t.get("task_status")) || "8".equals(t.get("task_status")) ? 1 : 0;
			done.put(doer, done.getOrDefault(doer, 0) + d);
		}
		List<JSONObject> out = new ArrayList<>();
		for (Map.Entry<String, Integer> e : done.entrySet()) {
			out.add(user(e.getKey()).put("uid", e.getKey()).put("avatar_large", "").put("executive_power", String.valueOf(e.getValue())));
		}
		out.sort((a, b) -> Integer.parseInt(b.optString("executive_power")) - Integer.parseInt(a.optString("executive_power")));
		return out;
	}

	/** A new item of a kind, with its id, poster and times. */
	private static JSONObject item(String kind, String me, String workgroup) throws Exception {
		String id = next();
		JSONObject o = new JSONObject().put("id", id).put("post_uid", me).put("post_nickname", nickname(me))
				.put("workgroup_id", isEmpty(workgroup) ? "0" : workgroup).put("workgroup_name", "").put("create_time", now())
				.put("deal_time", now()).put("is_delete", "0").put("is_filed", "0").put("filed_time", "").put("is_read", "0").put("ma_id", "0");
		all(kind).put(id, o);
		return o;
	}

	private static JSONObject find(String kind, Backend.Request r, String name) throws Exception {
		String id = r.get(name);
		return id == null ? null : all(kind).get(id);
	}

	private static String remove(String kind, Backend.Request r, String name) throws Exception {
		JSONObject o = find(kind, r, name);
		if (o == null) {
			return fail("不存在");
		}
		if (!me(r).equals(o.getString("post_uid"))) {
			return fail("只有发布人可以删除");
		}
		all(kind).remove(o.getString("id"));
		return ok();
	}

	/** Items the user posted or is named in (in any of the given fields of uids), newest first. */
	private static List<JSONObject> mine(Map<String, JSONObject> items, String uid, String... fields) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : items.values()) {
			boolean named = uid.equals(o.getString("post_uid"));
			for (String f : fields) {
				named |= ("," + o.optString(f) + ",").contains("," + uid + ",");
			}
			if (named) {
				out.add(0, o);
			}
		}
		return out;
	}

	private static List<JSONObject> inGroup(Map<String, JSONObject> items, String workgroup) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : items.values()) {
			if (isEmpty(workgroup) || "0".equals(workgroup) || workgroup.equals(o.optString("workgroup_id"))) {
				out.add(0, o);
			}
		}
		return out;
	}

	/** The items made on the day given (yyyy-MM-dd) or before it; all of them when no day is given. */
	private static List<JSONObject> upTo(List<JSONObject> items, String date) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : items) {
			if (isEmpty(date) || o.optString("create_time").substring(0, 10).compareTo(date) <= 0) {
				out.add(o);
			}
		}
		return out;
	}

	private static void read(JSONObject p, String uid) throws Exception {
		String read = p.getString("read_uids");
		if (!uid.equals(p.getString("post_uid")) && !("," + read + ",").contains("," + uid + ",")) {
			p.put("read_uids", read.isEmpty() ? uid : read + "," + uid).put("read_num", p.getInt("read_num") + 1);
		}
	}

	private static boolean isRead(JSONObject n, String uid) throws Exception {
		JSONArray a = n.getJSONArray("read_uid_list");
		for (int i = 0; i < a.length(); i++) {
			if (uid.equals(a.getJSONObject(i).getString("uid"))) {
				return true;
			}
		}
		return false;
	}

	private static int members(String workgroup) {
		return Math.max(1, TeamsActions.members(workgroup).size());
	}

	private static JSONArray images(Backend.Request r) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; r.params.containsKey("images[" + i + "]"); i++) {
			String img = r.get("images[" + i + "]");
			if (!isEmpty(img)) { // the stored key, at the address the files host serves it
				img = OutsideActions.fileAddress(img);
				a.put(new JSONObject().put("id", next()).put("image", img).put("image_large", img).put("width", "0").put("height", "0"));
			}
		}
		return a;
	}

	private static List<String> keys(JSONObject o) {
		List<String> out = new ArrayList<>();
		for (java.util.Iterator<String> it = o.keys(); it.hasNext();) {
			out.add(it.next());
		}
		return out;
	}

	private static String[] uids(String s) {
		if (isEmpty(s)) {
			return new String[0];
		}
		List<String> out = new ArrayList<>();
		for (String u : s.split(",")) {
			if (!u.trim().isEmpty() && !"0".equals(u.trim())) {
				out.add(u.trim());
			}
		}
		return out.toArray(new String[0]);
	}

	private static JSONObject user(String uid) throws Exception {
		Map<String, String> u = users().get(String.valueOf(uid));
		return new JSONObject().put("nickname", nickname(uid)).put("avatar", "").put("usercode", u == null ? "" : str(u.get("usercode")))
				.put("mobile", u == null ? "" : str(u.get("mobile")));
	}

	private static String nickname(String uid) {
		Map<String, String> u = users().get(String.valueOf(uid));
		return u == null ? "" : isEmpty(u.get("nickname")) ? str(u.get("mobile")) : u.get("nickname");
	}

	/** Registers an action of system_service.php that needs a signed-in user. */
	private static void action(String action, Backend.Action a) {
		Backend.on("system_service.php?action=" + action, r -> me(r) == null ? AccountActions.expired() : a.handle(r));
	}

	@SuppressWarnings("unchecked")
	private static String me(Backend.Request r) {
		return ((Map<String, String>) Backend.state.computeIfAbsent("tokens", k -> new ConcurrentHashMap<>())).get(String.valueOf(r.get("token")));
	}

	private static List<JSONObject> page(List<JSONObject> all, Backend.Request r) {
		int page = isEmpty(r.get("page")) ? 0 : Integer.parseInt(r.get("page"));
		return new ArrayList<>(all.subList(Math.min(all.size(), page * PAGE), Math.min(all.size(), page * PAGE + PAGE)));
	}

	private static synchronized String next() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static String ok() {
		return Backend.json("status", 1, "msg", "操作成功", "current_time", now());
	}

	private static String ok(Object infor) {
		return Backend.json("status", 1, "msg", "操作成功", "current_time", now(), "infor", infor instanceof List ? new JSONArray((List<?>) infor) : infor);
	}

	private static String fail(String msg) {
		return Backend.json("status", 0, "msg", msg, "error_code", 0);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, JSONObject> all(String kind) {
		return (Map<String, JSONObject>) Backend.state.computeIfAbsent("approve." + kind, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> users() {
		return (Map<String, Map<String, String>>) Backend.state.computeIfAbsent("users", k -> new ConcurrentHashMap<>());
	}

	@SuppressWarnings("unchecked")
	private static List<JSONObject> list(String key) {
		return (List<JSONObject>) Backend.state.computeIfAbsent(key, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
	}
}

/*
 * Part of the attendance server stand-in: applications (leave, overtime, trip, time off in lieu,
 * missed clock-in, other) and their approval. An application follows one of its company's flows
 * (seed.json companies[i].flows: the kinds it serves, its approvers in order, the people copied).
 * Its steps move through approve and reject; the approver, the copied and the applicant are told
 * by a push (data.pushes, as the push server would send it) and by the tips of the sync. The
 * balances are the employee's from the data file less what approved applications used, counted
 * in each day's shift as the statistics count it (GMT+8).
 * Stored in data.applies: {id, account, userId, company, eType (1..6), type (vacation id or 0),
 * typeName, startTime, endTime, signTime, desc, content, sendDate, status (the app's values: 0
 * pending, 1 rejected, 2 approved), flowId, applyPro [steps], address [...], cc [{userId, read,
 * deleted}], read (the applicant has seen the result), leader, refuse, version}.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ApplyApi {
	static final int PENDING = 0;
	static final int REJECTED = 1;
	static final int APPROVED = 2;
	private static final int PAGE = 10;
	private static final String[] KINDS = { "请假", "加班", "出差", "调休", "补签", "其他" };

	private final StubServer server;

	ApplyApi(StubServer server) {
		this.server = server;
	}

	void register() {
		for (final String path : new String[] { "getApplyFlow", "getHolidayTime", "applySubmit", "applyDelete",
				"isRead", "applyAuditList", "auditApplyFlow", "deleteCcApplyLog" }) {
			server.route("/phone/statistics/" + path, new StubServer.Api() {
				@Override
				public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
					JSONObject answer = server.notBound(session, body);
					if (answer != null) {
						return answer;
					}
					JSONObject company = server.companyOf(session.wangcaiId);
					return answer(path, company, server.employee(session.wangcaiId), body);
				}
			});
		}
	}

	private JSONObject answer(String path, JSONObject company, JSONObject me, JSONObject body) throws JSONException {
		int userId = me.getInt("userId");
		if (path.equals("getApplyFlow")) {
			JSONArray list = new JSONArray();
			JSONArray flows = company.getJSONArray("flows");
			for (int i = 0; i < flows.length(); i++) {
				JSONObject flow = flows.getJSONObject(i);
				if (has(flow.getJSONArray("types"), body.optInt("type"))) {
					JSONArray users = new JSONArray();
					JSONArray auditors = flow.getJSONArray("auditors");
					for (int j = 0; j < auditors.length(); j++) {
						users.put(new JSONObject().put("userId", auditors.getInt(j))
								.put("userName", employee(company, auditors.getInt(j)).getString("name")));
					}
					list.put(new JSONObject().put("fId", flow.getInt("fId")).put("name", flow.getString("name"))
							.put("desc", flow.getString("desc")).put("auditUser", users));
				}
			}
			return new JSONObject().put("list", list);
		}
		if (path.equals("getHolidayTime")) {
			long start = body.optLong("startTime");
			long end = body.optLong("endTime");
			return new JSONObject().put("holidayDay", annualLeft(company, me)).put("holidayTime", restLeft(company, me))
					.put("applyDay", days(company, start, end)).put("applyTime", workSeconds(company, start, end) / 60);
		}
		if (path.equals("applySubmit")) {
			return submit(company, me, body);
		}
		if (path.equals("applyDelete")) {
			JSONObject apply = apply(company, body.optInt("applyId"));
			if (apply == null || apply.getInt("userId") != userId || apply.getInt("status") == APPROVED) {
				return StubServer.code(2040400);
			}
			gone(company, apply, "apply0");
			applies().remove(indexOf(apply));
			return new JSONObject().put("tag", 1);
		}
		if (path.equals("isRead")) {
			int type = body.optInt("type");
			JSONArray applies = applies();
			for (int i = 0; i < applies.length(); i++) {
				JSONObject apply = applies.getJSONObject(i);
				if (type == 3) {
					JSONObject cc = cc(apply, userId);
					if (cc != null) {
						cc.put("read", true);
					}
				} else if (apply.getInt("userId") == userId && apply.getInt("company") == company.getInt("id")
						&& apply.getInt("status") == (type == 1 ? APPROVED : REJECTED)) {
					apply.put("read", true);
				}
			}
			return new JSONObject();
		}
		if (path.equals("applyAuditList")) {
			return auditList(company, userId, body.optInt("type"), body.optInt("eType"), body.optInt("page"));
		}
		if (path.equals("auditApplyFlow")) {
			return audit(company, me, body.optInt("rsId"), body.optInt("agree") == 1, body.optString("desc"));
		}
		JSONObject cc = cc(apply(company, body.optInt("logId")), userId);
		if (cc == null) {
			return StubServer.code(2040600);
		}
		cc.put("deleted", true);
		return new JSONObject();
	}

	private JSONObject submit(JSONObject company, JSONObject me, JSONObject body) throws JSONException {
		int eType = body.optInt("eType");
		if (eType < 1 || eType > 6) {
			return StubServer.code(2040300);
		}
		long start = body.optLong("startTime");
		long end = body.optLong("endTime");
		if (eType == 5 ? body.optLong("signTime") <= 0 : eType != 6 && end <= start) {
			return StubServer.code(2040301);
		}
		if (body.optString("desc").length() > 500) {
			return StubServer.code(2040305);
		}
		JSONObject flow = StubServer.find(company.getJSONArray("flows"), "fId", body.optInt("flowId"));
		if (flow == null || !has(flow.getJSONArray("types"), eType)) {
			return StubServer.code(2040306);
		}
		String typeName = eType == 1 ? body.optString("type") : "";
		if (typeName.equals("年假") && annualLeft(company, me) < days(company, start, end)) {
			return StubServer.code(2040302);
		}
		if (eType == 4 && restLeft(company, me) < workSeconds(company, start, end) / 60) {
			return StubServer.code(2040303);
		}
		int id = server.data.optInt("applyId") + 1;
		server.data.put("applyId", id);
		JSONObject vacation = StubServer.find(company.getJSONArray("vacations"), "name", typeName);
		JSONObject apply = new JSONObject().put("id", id).put("account", me.getInt("account"))
				.put("userId", me.getInt("userId")).put("company", company.getInt("id")).put("eType", eType)
				.put("type", vacation == null ? 0 : vacation.getInt("id")).put("typeName", typeName)
				.put("startTime", eType == 5 ? 0 : start).put("endTime", eType == 5 ? 0 : end)
				.put("signTime", body.optLong("signTime")).put("desc", body.optString("desc"))
				.put("content", body.optString("content")).put("sendDate", System.currentTimeMillis() / 1000)
				.put("status", PENDING).put("flowId", flow.getInt("fId")).put("read", true).put("leader", "")
				.put("refuse", "");
		JSONArray steps = new JSONArray();
		JSONArray auditors = flow.getJSONArray("auditors");
		for (int i = 0; i < auditors.length(); i++) {
			JSONObject auditor = employee(company, auditors.getInt(i));
			steps.put(new JSONObject().put("index", i + 1)
					.put("name", StubServer.find(company.getJSONArray("jobs"), "id", auditor.getInt("jobId")).getString("name"))
					.put("userId", auditor.getInt("userId")).put("userName", auditor.getString("name")).put("status", -1)
					.put("active", i == 0 ? 1 : 0).put("auditTime", 0).put("refuse", ""));
		}
		apply.put("applyPro", steps);
		JSONArray address = new JSONArray();
		JSONArray places = body.optJSONArray("address");
		for (int i = 0; places != null && i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			address.put(new JSONObject().put("aId", id * 100 + i + 1).put("name", place.optString("name"))
					.put("address", place.optString("address")).put("lx", place.optDouble("lx"))
					.put("ly", place.optDouble("ly")).put("status", 0).put("clockTime", 0));
		}
		apply.put("address", address);
		JSONArray cc = new JSONArray();
		JSONArray copied = flow.getJSONArray("cc");
		for (int i = 0; i < copied.length(); i++) {
			// The flow's copied people, but not the applicant.
			if (copied.getInt(i) != me.getInt("userId")) {
				cc.put(new JSONObject().put("userId", copied.getInt(i)).put("read", false).put("deleted", false));
			}
		}
		apply.put("cc", cc);
		server.changed(apply);
		applies().put(apply);
		toApprover(company, apply);
		for (int i = 0; i < cc.length(); i++) {
			push(company, cc.getJSONObject(i).getInt("userId"), 13, me.getString("name") + "的" + KINDS[eType - 1]
					+ "申请抄送给您", "");
		}
		return new JSONObject().put("tag", 1);
	}

	private JSONObject audit(JSONObject company, JSONObject me, int id, boolean agree, String desc) throws JSONException {
		JSONObject apply = apply(company, id);
		if (apply == null) {
			return StubServer.code(2040502);
		}
		if (apply.getInt("status") != PENDING) {
			return StubServer.code(2040501);
		}
		JSONArray steps = apply.getJSONArray("applyPro");
		int active = 0;
		while (steps.getJSONObject(active).getInt("active") != 1) {
			active++;
		}
		JSONObject step = steps.getJSONObject(active);
		if (step.getInt("userId") != me.getInt("userId")) {
			return StubServer.code(2040500);
		}
		int eType = apply.getInt("eType");
		if (agree && (eType == 1 || eType == 4)
				&& workSeconds(company, apply.getLong("startTime"), apply.getLong("endTime")) == 0) {
			return StubServer.code(2040503);
		}
		step.put("status", agree ? 1 : 0).put("active", 0).put("auditTime", System.currentTimeMillis() / 1000)
				.put("refuse", desc);
		String what = "您的" + KINDS[eType - 1] + "申请";
		if (agree && active + 1 < steps.length()) {
			steps.getJSONObject(active + 1).put("active", 1);
			server.changed(apply);
			toApprover(company, apply);
			return new JSONObject();
		}
		apply.put("leader", me.getString("name")).put("read", false);
		if (agree) {
			// Leaves the in-process list (apply0) for the effective records (apply1).
			gone(company, apply, "apply0");
			apply.put("status", APPROVED);
			push(company, apply.getInt("userId"), 9, what + "已通过", "");
		} else {
			apply.put("status", REJECTED).put("refuse", desc);
			server.changed(apply);
			push(company, apply.getInt("userId"), 10, what + "被驳回", "");
		}
		return new JSONObject();
	}

	private JSONObject auditList(JSONObject company, int userId, int type, int eType, int page) throws JSONException {
		JSONArray found = new JSONArray();
		JSONArray applies = applies();
		for (int i = applies.length() - 1; i >= 0; i--) {
			JSONObject apply = applies.getJSONObject(i);
			JSONObject cc = cc(apply, userId);
			boolean mine = type == 1 ? apply.getInt("company") == company.getInt("id") && awaits(apply) == userId
					: cc != null && !cc.getBoolean("deleted");
			if (mine && (eType == 0 || apply.getInt("eType") == eType)) {
				found.put(row(company, apply).put("version", apply.getInt("version")));
			}
		}
		JSONArray list = new JSONArray();
		for (int i = page * PAGE; i < found.length() && i < (page + 1) * PAGE; i++) {
			list.put(found.get(i));
		}
		return new JSONObject().put("list", list).put("total", found.length()).put("page", page).put("count", PAGE);
	}

	/** The sync section of the account's in-process (0: pending, rejected) or effective (1) applications. */
	JSONObject section(JSONObject company, JSONObject me, int applyType, int since) throws JSONException {
		JSONArray mine = new JSONArray();
		JSONArray applies = applies();
		for (int i = 0; i < applies.length(); i++) {
			JSONObject apply = applies.getJSONObject(i);
			if (apply.getInt("company") == company.getInt("id") && apply.getInt("userId") == me.getInt("userId")
					&& (apply.getInt("status") == APPROVED) == (applyType == 1)) {
				mine.put(apply);
			}
		}
		final JSONObject of = company;
		JSONObject holder = new JSONObject().put("applies", mine).put("deleted", company.getJSONArray("deleted"));
		return SyncApi.section(holder, "applies", "apply" + applyType, since, new SyncApi.Row() {
			public JSONObject of(JSONObject apply) throws JSONException {
				return row(of, apply);
			}
		});
	}

	/** The tips of the sync: unread results (pass, reject) and copies (cc) as flags, and the count to approve. */
	JSONObject tips(JSONObject company, JSONObject me) throws JSONException {
		int userId = me.getInt("userId");
		int pass = 0;
		int reject = 0;
		int cc = 0;
		int audit = 0;
		JSONArray applies = applies();
		for (int i = 0; i < applies.length(); i++) {
			JSONObject apply = applies.getJSONObject(i);
			if (apply.getInt("company") != company.getInt("id")) {
				continue;
			}
			if (apply.getInt("userId") == userId && !apply.getBoolean("read")) {
				if (apply.getInt("status") == APPROVED) {
					pass = 1;
				} else {
					reject = 1;
				}
			}
			JSONObject copy = cc(apply, userId);
			if (copy != null && !copy.getBoolean("read") && !copy.getBoolean("deleted")) {
				cc = 1;
			}
			if (awaits(apply) == userId) {
				audit++;
			}
		}
		return new JSONObject().put("pass", pass).put("reject", reject).put("cc", cc).put("auditCount", audit);
	}

	/** An application as the app reads it (ApplyInfo with its steps and addresses). */
	private JSONObject row(JSONObject company, JSONObject apply) throws JSONException {
		JSONObject row = new JSONObject();
		for (String key : new String[] { "id", "eType", "desc", "content", "startTime", "endTime", "signTime",
				"sendDate", "status", "leader", "refuse", "applyPro", "address" }) {
			row.put(key, apply.get(key));
		}
		return row.put("type", apply.getString("typeName")).put("active", 1)
				.put("userName", employee(company, apply.getInt("userId")).getString("name"));
	}

	/** The user id of the approver that a pending application waits for, or 0. */
	private static int awaits(JSONObject apply) throws JSONException {
		JSONArray steps = apply.getJSONArray("applyPro");
		for (int i = 0; apply.getInt("status") == PENDING && i < steps.length(); i++) {
			if (steps.getJSONObject(i).getInt("active") == 1) {
				return steps.getJSONObject(i).getInt("userId");
			}
		}
		return 0;
	}

	private void toApprover(JSONObject company, JSONObject apply) throws JSONException {
		int approver = awaits(apply);
		int count = 0;
		JSONArray applies = applies();
		for (int i = 0; i < applies.length(); i++) {
			if (awaits(applies.getJSONObject(i)) == approver) {
				count++;
			}
		}
		String name = employee(company, apply.getInt("userId")).getString("name");
		push(company, approver, 12, name + "的" + KINDS[apply.getInt("eType") - 1] + "申请等待您审批", "" + count);
	}

	/** Tells an employee's bound account, as the push server would (data.pushes, and the log). */
	private void push(JSONObject company, int userId, int logicId, String desc, String data) throws JSONException {
		JSONObject employee = employee(company, userId);
		JSONObject bind = server.bind(employee.getInt("account"));
		if (bind == null || bind.getInt("status") != 1 || bind.getInt("userId") != userId) {
			return;
		}
		if (!server.data.has("pushes")) {
			server.data.put("pushes", new JSONArray());
		}
		// A result changes the applicant's records, which the sync brings; the approver's and the
		// copied lists come from the server when shown.
		JSONObject payload = new JSONObject().put("logicId", logicId).put("isSync", logicId == 9 || logicId == 10 ? 1 : 0)
				.put("desc", desc).put("data", data);
		server.data.getJSONArray("pushes").put(new JSONObject().put("account", employee.getInt("account"))
				.put("payload", payload.toString()));
		StubServer.LOG.info("push to " + employee.getInt("account") + ": " + payload);
	}

	/** Records that the application left a synced list, with the version the app holds it by. */
	private void gone(JSONObject company, JSONObject apply, String kind) throws JSONException {
		int old = apply.getInt("version");
		server.changed(apply);
		company.getJSONArray("deleted").put(new JSONObject().put("kind", kind).put("version", old)
				.put("at", apply.getInt("version")));
	}

	private JSONArray applies() throws JSONException {
		if (!server.data.has("applies")) {
			server.data.put("applies", new JSONArray());
		}
		return server.data.getJSONArray("applies");
	}

	private JSONObject apply(JSONObject company, int id) throws JSONException {
		JSONObject apply = StubServer.find(applies(), "id", id);
		return apply != null && apply.getInt("company") == company.getInt("id") ? apply : null;
	}

	private int indexOf(JSONObject apply) throws JSONException {
		JSONArray applies = applies();
		int i = 0;
		while (applies.get(i) != apply) {
			i++;
		}
		return i;
	}

	private static JSONObject cc(JSONObject apply, int userId) throws JSONException {
		return apply == null ? null : StubServer.find(apply.getJSONArray("cc"), "userId", userId);
	}

	private static JSONObject employee(JSONObject company, int userId) throws JSONException {
		return StubServer.find(company.getJSONArray("employees"), "userId", userId);
	}

	private static boolean has(JSONArray values, int value) throws JSONException {
		for (int i = 0; i < values.length(); i++) {
			if (values.getInt(i) == value) {
				return true;
			}
		}
		return false;
	}

	/** Annual leave days left: the data file's less the approved annual leave. */
	private double annualLeft(JSONObject company, JSONObject me) throws JSONException {
		double left = me.optDouble("annualDays", 0);
		JSONArray applies = applies();
		for (int i = 0; i < applies.length(); i++) {
			JSONObject apply = applies.getJSONObject(i);
			if (used(apply, me) && apply.getString("typeName").equals("年假")) {
				left -= days(company, apply.getLong("startTime"), apply.getLong("endTime"));
			}
		}
		return left;
	}

	/** Minutes of time off in lieu left: the data file's less the approved time off. */
	private int restLeft(JSONObject company, JSONObject me) throws JSONException {
		int left = me.optInt("restMinutes");
		JSONArray applies = applies();
		for (int i = 0; i < applies.length(); i++) {
			JSONObject apply = applies.getJSONObject(i);
			if (used(apply, me) && apply.getInt("eType") == 4) {
				left -= workSeconds(company, apply.getLong("startTime"), apply.getLong("endTime")) / 60;
			}
		}
		return left;
	}

	private static boolean used(JSONObject apply, JSONObject me) throws JSONException {
		return apply.getInt("userId") == me.getInt("userId") && apply.getInt("status") == APPROVED;
	}

	/** Working days of a range: each day's part of its shift, rounded up to half days. */
	private static double days(JSONObject company, long start, long end) throws JSONException {
		return Math.ceil(work(company, start, end, true) * 2) / 2;
	}

	/** Seconds of [start, end) within each day's shift, as the statistics and the calendar count it. */
	static int workSeconds(JSONObject company, long start, long end) throws JSONException {
		return (int) work(company, start, end, false);
	}

	/** The time of [start, end) within each day's shift: in seconds, or in parts of those days. */
	private static double work(JSONObject company, long start, long end, boolean inDays) throws JSONException {
		double total = 0;
		for (long d = StubServer.dayStart(start); d < end; d += StatsApi.DAY) {
			JSONObject shift = StatsApi.shift(company, d, StatsApi.holidays(company, d));
			if (shift != null) {
				long from = d + shift.getInt("start");
				long to = d + shift.getInt("end");
				long seconds = StatsApi.overlap(start, end, from, to);
				total += inDays ? (double) seconds / (to - from) : seconds;
			}
		}
		return total;
	}
}

/*
 * Part of the attendance server stand-in: attendance statistics and the schedule calendar, counted
 * from the stored clock-ins (data.clockIns), the company's shifts, schedule, holidays and rules, and
 * the approved applications (data.applies). Days are GMT+8 days, times epoch seconds.
 *
 * A working day has the shift that companies[i].schedule gives it: "days" {"yyyy-MM-dd": shift id,
 * 0 for none} first, else no shift on holidays and weekends, else "default". Its on-duty point is
 * matched with the day's first clock (type 1) before the shift's middle, its off-duty point with the
 * last one after it; approved leave, trips and time off cover the points they span, an approved
 * missed clock-in (补签) stands for a missing clock. Approved overtime adds overtime points.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StatsApi {
	static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");
	static final int DAY = 86400;
	/** Application status as the app reads it (ApplyInfo): 0 pending, 1 rejected, 2 passed. */
	static final int APPROVED = 2;
	/** Application kinds (eType) and the declare section each goes to. */
	static final String[] DECLARES = { null, "vacation", "overtime", "travel", "rest", "fillSign" };
	static final String[] SHOULD = { "totalMinute", "totalDay", "realMinute", "realDay", "lateMinute", "leaveMinute",
			"lateCount", "leaveCount", "absenteeismMinute", "absenteeismDay", "absenteeismCount", "vacationMinute",
			"vacationDay", "travelMinute", "travelDay", "restMinute", "restDay", "holidayMinute", "holidayDay", "notSign",
			"fillSign" };
	static final String[] KINDS = { "usual", "weekend", "holiday" };
	static final int PAGE = 20;

	private final StubServer server;

	StatsApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/phone/statistics/user", new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject company = server.companyOf(session.wangcaiId);
				JSONObject user = StubServer.find(company.getJSONArray("employees"), "userId", body.optInt("userId"));
				JSONObject me = server.employee(session.wangcaiId);
				if (user == null || user != me && !maySee(company, me, user.getString("deptId"))) {
					return StubServer.code(20400);
				}
				return range(company, user, body.getLong("startTime"), body.getLong("endTime"), true);
			}
		});
		server.route("/phone/statistics/deptTotal", new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject company = server.companyOf(session.wangcaiId);
				String deptId = body.optString("deptId");
				if (!maySee(company, server.employee(session.wangcaiId), deptId)) {
					return StubServer.code(20400);
				}
				List<JSONObject> people = people(company, deptId, body.getLong("startTime"), body.getLong("endTime"));
				JSONArray list = new JSONArray();
				for (int type = 3; type <= 10; type++) {
					int count = 0;
					for (JSONObject person : people) {
						count += is(person, type) ? 1 : 0;
					}
					if (count > 0) {
						list.put(new JSONObject().put("type", type).put("count", count));
					}
				}
				return new JSONObject().put("total", people.size()).put("list", list);
			}
		});
		server.route("/phone/statistics/dept", new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject company = server.companyOf(session.wangcaiId);
				String deptId = body.optString("deptId");
				if (!maySee(company, server.employee(session.wangcaiId), deptId)) {
					return StubServer.code(20400);
				}
				int type = body.optInt("type");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (JSONObject person : people(company, deptId, body.getLong("startTime"), body.getLong("endTime"))) {
					// Types 0..2 (all, errors, normal) are sorted out by the app itself.
					if (type < 3 || is(person, type)) {
						rows.add(person);
					}
				}
				int page = body.optInt("page");
				JSONArray list = new JSONArray();
				for (int i = page * PAGE; i < rows.size() && i < (page + 1) * PAGE; i++) {
					list.put(rows.get(i));
				}
				return new JSONObject().put("total", rows.size()).put("page", page).put("count", PAGE).put("list", list);
			}
		});
		server.route("/phone/statistics/calendar", new StubServer.Api() {
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				if (answer != null) {
					return answer;
				}
				return calendar(server.companyOf(session.wangcaiId), server.employee(session.wangcaiId), body.getLong("date"));
			}
		});
	}

	/** Job level 3 sees the whole company, level 2 its own department and those under it. */
	private static boolean maySee(JSONObject company, JSONObject me, String deptId) throws JSONException {
		int authorize = StubServer.find(company.getJSONArray("jobs"), "id", me.getInt("jobId")).getInt("authorize");
		return authorize == 3 || authorize == 2 && deptId.startsWith(me.getString("deptId"));
	}

	/** One row per employee of the department (by id prefix), sorted by department: range totals. */
	private List<JSONObject> people(JSONObject company, String deptId, long start, long end) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray employees = company.getJSONArray("employees");
		for (int i = 0; i < employees.length(); i++) {
			JSONObject e = employees.getJSONObject(i);
			if (!e.getString("deptId").startsWith(deptId)) {
				continue;
			}
			JSONObject totals = range(company, e, start, end, false);
			JSONObject row = new JSONObject(totals.getJSONObject("should").toString());
			int overtime = 0;
			double overtimeDay = 0;
			JSONObject kinds = totals.getJSONObject("overtime");
			for (String kind : KINDS) {
				overtime += kinds.getJSONObject(kind).getInt("realMinute");
				overtimeDay += kinds.getJSONObject(kind).getDouble("realDay");
			}
			JSONObject dept = StubServer.find(company.getJSONArray("depts"), "id", e.getString("deptId"));
			rows.add(row.put("userId", e.getInt("userId")).put("userNo", e.getString("userNo"))
					.put("userName", e.getString("name")).put("deptId", e.getString("deptId"))
					.put("deptName", dept == null ? "" : dept.getString("name")).put("overtimeMinute", overtime)
					.put("overtimeDay", round(overtimeDay)));
		}
		java.util.Collections.sort(rows, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				int c = a.optString("deptId").compareTo(b.optString("deptId"));
				return c != 0 ? c : a.optInt("userId") - b.optInt("userId");
			}
		});
		return rows;
	}

	/** The app's DeptCount predicates: 3 全勤, 4 请假, 5 加班, 6 出差, 7 调休, 8 迟到, 9 早退, 10 旷工. */
	private static boolean is(JSONObject p, int type) {
		switch (type) {
		case 3:
			return p.optInt("totalMinute") > 0 && p.optInt("lateCount") + p.optInt("leaveCount")
					+ p.optInt("absenteeismCount") == 0 && p.optInt("vacationMinute") == 0 && p.optInt("restMinute") == 0;
		case 4:
			return p.optInt("vacationMinute") > 0;
		case 5:
			return p.optInt("overtimeMinute") > 0;
		case 6:
			return p.optInt("travelMinute") > 0;
		case 7:
			return p.optInt("restMinute") > 0;
		case 8:
			return p.optInt("lateMinute") > 0;
		case 9:
			return p.optInt("leaveMinute") > 0;
		default:
			return p.optInt("absenteeismMinute") > 0;
		}
	}

	/** Every day that overlaps [start, end] and the sums over them (with the days' list or not). */
	JSONObject range(JSONObject company, JSONObject user, long start, long end, boolean withDays) throws JSONException {
		JSONObject should = zero(SHOULD);
		JSONObject overtime = new JSONObject();
		for (String kind : KINDS) {
			overtime.put(kind, zero(SHOULD));
		}
		JSONObject extra = zero(new String[] { "totalMinute", "totalDay", "usualMinute", "usualDay", "weekendMinute",
				"weekendDay", "holidayMinute", "holidayDay" });
		JSONArray dayList = new JSONArray();
		for (long d = StubServer.dayStart(start); d <= end; d += DAY) {
			JSONObject day = day(company, user, d);
			dayList.put(day);
			add(should, day.getJSONObject("should"));
			String kind = kind(day, d);
			add(overtime.getJSONObject(kind), day.getJSONObject("overtime"));
			int minutes = day.getJSONObject("extra").getInt("totalMinute");
			extra.put("totalMinute", extra.getInt("totalMinute") + minutes);
			extra.put(kind + "Minute", extra.getInt(kind + "Minute") + minutes);
		}
		for (String kind : KINDS) {
			extra.put(kind + "Day", round(extra.getInt(kind + "Minute") / 480.0));
		}
		extra.put("totalDay", round(extra.getInt("totalMinute") / 480.0));
		JSONObject answer = new JSONObject().put("should", should).put("overtime", overtime).put("extra", extra);
		return withDays ? answer.put("dayList", dayList).put("declare", new JSONObject()) : answer;
	}

	private static String kind(JSONObject day, long d) throws JSONException {
		if (day.getJSONArray("holiday").length() > 0) {
			return "holiday";
		}
		int weekday = calendar(d).get(Calendar.DAY_OF_WEEK);
		return weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? "weekend" : "usual";
	}

	/** One day of one employee, in the shape of the app's dayList entries. */
	JSONObject day(JSONObject company, JSONObject user, long d) throws JSONException {
		long now = System.currentTimeMillis() / 1000;
		JSONArray holiday = holidays(company, d);
		JSONObject shift = shift(company, d, holiday);
		List<JSONObject> applies = applies(company, user, d);
		JSONArray sch = new JSONArray();
		JSONArray sign = new JSONArray();
		JSONObject should = zero(SHOULD);
		JSONObject extra = new JSONObject().put("totalMinute", 0).put("workMinute", 0).put("offWorkMinute", 0);
		if (shift != null) {
			int start = shift.getInt("start");
			int end = shift.getInt("end");
			int len = (end - start) / 60;
			should.put("totalMinute", len).put("totalDay", 1);
			int covered = 0;
			String[] cover = { null, "vacation", null, "travel", "rest" };
			for (int eType = 1; eType <= 4; eType++) {
				if (cover[eType] != null) {
					int minutes = 0;
					for (JSONObject a : applies) {
						if (a.getInt("eType") == eType) {
							minutes += overlap(a.getLong("startTime"), a.getLong("endTime"), d + start, d + end) / 60;
						}
					}
					minutes = Math.min(minutes, len - covered);
					covered += minutes;
					should.put(cover[eType] + "Minute", minutes).put(cover[eType] + "Day", round(minutes / (double) len));
				}
			}
			// The day's clocks: the first before the shift's middle meets the on-duty point, the last
			// after it the off-duty point.
			long mid = d + (start + end) / 2;
			long on = -1, off = -1, pre = -1;
			JSONArray clocks = server.data.optJSONArray("clockIns");
			for (int i = 0; clocks != null && i < clocks.length(); i++) {
				JSONObject c = clocks.getJSONObject(i);
				long t = c.getLong("time");
				if (c.getInt("userId") != user.getInt("userId") || c.getInt("company") != company.getInt("id")
						|| t < d || t >= d + DAY) {
					continue;
				}
				if (c.getInt("type") == 0) {
					pre = pre < 0 ? t : Math.min(pre, t);
				} else if (c.getInt("type") == 1 && t < mid) {
					on = on < 0 ? t : Math.min(on, t);
				} else if (c.getInt("type") == 1) {
					off = Math.max(off, t);
				}
			}
			JSONObject rules = company.optJSONObject("rules");
			JSONObject in = shift.has("inRule") ? shift.getJSONObject("inRule") : rules.getJSONObject("inRule");
			JSONObject out = shift.has("outRule") ? shift.getJSONObject("outRule") : rules.getJSONObject("outRule");
			boolean open = false;
			int[] times = { start, end };
			long[] punches = { on, off };
			for (int k = 0; k < 2; k++) {
				JSONObject s = point(d, times[k], k, punches[k], applies, k == 0 ? in : out, len, now, should);
				if (k == 0 && pre >= 0) {
					s.put("preTime", pre - d);
				}
				open |= s.getInt("time") == -1 || s.getInt("time") == -7;
				extra.put(k == 0 ? "workMinute" : "offWorkMinute", s.getInt("extra"));
				sign.put(s);
				sch.put(new JSONObject().put("time", times[k]).put("type", k).put("holidayName", "").put("isOvertime", 0)
						.put("isMorrow", times[k] >= DAY ? 1 : 0).put("scheduleType", 0));
			}
			int absent = Math.min(should.getInt("absenteeismMinute"), len - covered);
			should.put("absenteeismMinute", absent).put("absenteeismDay", round(absent / (double) len));
			int real = open ? 0 : Math.max(0, len - covered - absent - should.getInt("lateMinute") - should.getInt("leaveMinute"));
			should.put("realMinute", real).put("realDay", round(real / (double) len));
			extra.put("totalMinute", extra.getInt("workMinute") + extra.getInt("offWorkMinute"));
		}
		// Approved overtime: its own points, counted as worked once its time has passed.
		JSONObject overtime = zero(SHOULD);
		String holidayName = holiday.length() > 0 ? holiday.getString(0) : "";
		for (JSONObject a : applies) {
			if (a.getInt("eType") != 2) {
				continue;
			}
			long s = Math.max(a.getLong("startTime"), d);
			long e = Math.min(a.getLong("endTime"), d + DAY);
			if (s >= e) {
				continue;
			}
			int minutes = (int) ((e - s) / 60);
			int done = (int) (overlap(s, e, s, now) / 60);
			overtime.put("totalMinute", overtime.getInt("totalMinute") + minutes)
					.put("realMinute", overtime.getInt("realMinute") + done);
			long[] at = { s, e };
			for (int k = 0; k < 2; k++) {
				sch.put(new JSONObject().put("time", at[k] - d).put("type", k).put("holidayName", holidayName)
						.put("isOvertime", 1).put("isMorrow", 0).put("scheduleType", 0));
				sign.put(sign(now < at[k] ? -1 : -6));
			}
		}
		overtime.put("totalDay", round(overtime.getInt("totalMinute") / 480.0)).put("realDay",
				round(overtime.getInt("realMinute") / 480.0));
		JSONObject day = new JSONObject().put("date", d).put("type", shift != null ? 0 : 1).put("holiday", holiday)
				.put("should", should).put("overtime", overtime).put("extra", extra)
				.put("scheduling", new JSONObject().put("scheduling", sch).put("sign", sign));
		JSONObject declare = declares(company, user, applies, d);
		return declare.length() > 0 ? day.put("declare", declare) : day;
	}

	/** The sign of one point of a shift, adding its figures to the day's should. */
	private JSONObject point(long d, int time, int k, long punch, List<JSONObject> applies, JSONObject rule, int len,
			long now, JSONObject should) throws JSONException {
		long at = d + time;
		for (JSONObject a : applies) {
			int eType = a.getInt("eType");
			long s = a.optLong("startTime"), e = a.optLong("endTime");
			if ((eType == 1 || eType == 3 || eType == 4) && (k == 0 ? s <= at && at < e : s < at && at <= e)) {
				return sign(eType == 1 ? -3 : eType == 3 ? -4 : -5);
			}
		}
		if (rule.optInt("notSign") == -1) {
			return sign(-6);
		}
		JSONObject sign = sign(-1);
		if (punch < 0) {
			// A missed clock-in that was applied for and approved: the nearest point takes it.
			for (JSONObject a : applies) {
				long t = a.optLong("signTime");
				if (a.getInt("eType") == 5 && (k == 0 ? t < at + len * 30 : t >= at - len * 30)) {
					punch = t;
					sign.put("isFill", 1);
					add(should, "fillSign", 1);
				}
			}
		}
		if (punch < 0) {
			if (now >= d + DAY) {
				int notSign = rule.optInt("notSign");
				sign.put("time", -2).put("absenteeism", notSign == -2 ? len / 2 : notSign == -3 ? len : 0);
				add(should, "notSign", 1);
				add(should, "absenteeismMinute", sign.getInt("absenteeism"));
				add(should, "absenteeismCount", sign.getInt("absenteeism") > 0 ? 1 : 0);
			} else if (now >= at) {
				sign.put("time", -7);
			}
			return sign;
		}
		sign.put("time", punch - d);
		int off = (int) (k == 0 ? punch - at : at - punch) / 60;
		if (off > rule.optInt("lateRoLeave")) {
			JSONObject abs = rule.optJSONObject("absenteeism");
			if (abs != null && abs.optInt("disable") == 0 && off > abs.optInt("value")) {
				int minutes = abs.optInt("type") == 1 ? len / 2 : len;
				sign.put("absenteeism", minutes).put("absenteeismType", 1);
				add(should, "absenteeismMinute", minutes);
				add(should, "absenteeismCount", 1);
			} else {
				String key = k == 0 ? "late" : "leave";
				sign.put(key, off);
				add(should, key + "Minute", off);
				add(should, key + "Count", 1);
			}
		}
		JSONObject extra = rule.optJSONObject("extra");
		if (extra != null && extra.optInt("disable") == 0) {
			int minutes = (int) (k == 0 ? at - punch : punch - at) / 60 - extra.optInt("division");
			if (minutes >= extra.optInt("min")) {
				sign.put("extra", Math.min(minutes, extra.optInt("max")));
			}
		}
		return sign;
	}

	private static JSONObject sign(int time) throws JSONException {
		JSONObject sign = new JSONObject().put("time", time);
		for (String key : new String[] { "preTime", "preDay", "delayMins", "isFill", "late", "leave", "extra",
				"absenteeism", "absenteeismType" }) {
			sign.put(key, 0);
		}
		return sign;
	}

	/** The day's approved applications by section: vacation, travel, overtime, rest, fillSign. */
	private JSONObject declares(JSONObject company, JSONObject user, List<JSONObject> applies, long d)
			throws JSONException {
		JSONObject declare = new JSONObject();
		for (JSONObject a : applies) {
			int eType = a.getInt("eType");
			if (eType < 1 || eType > 5) {
				continue;
			}
			Object type = a.opt("type");
			if (!(type instanceof Number)) {
				JSONObject vacation = StubServer.find(company.getJSONArray("vacations"), "name", type);
				type = vacation == null ? 0 : vacation.getInt("id");
			}
			JSONObject item = new JSONObject().put("date", d).put("desc", a.optString("desc"))
					.put("startTime", Math.max(0, a.optLong("startTime") - d)).put("endTime", Math.max(0, a.optLong("endTime") - d))
					.put("time", Math.max(0, a.optLong("signTime") - d)).put("type", type).put("active", a.optInt("active", 1));
			JSONArray address = a.optJSONArray("address");
			if (eType == 3 && address != null && address.length() > 0) {
				item.put("status", travelClocked(company, user, a) ? 2 : 1);
			}
			if (!declare.has(DECLARES[eType])) {
				declare.put(DECLARES[eType], new JSONArray());
			}
			declare.getJSONArray(DECLARES[eType]).put(item);
		}
		return declare;
	}

	private boolean travelClocked(JSONObject company, JSONObject user, JSONObject apply) throws JSONException {
		JSONArray clocks = server.data.optJSONArray("clockIns");
		for (int i = 0; clocks != null && i < clocks.length(); i++) {
			JSONObject c = clocks.getJSONObject(i);
			long t = c.getLong("time");
			if (c.getInt("type") == 2 && c.getInt("userId") == user.getInt("userId")
					&& c.getInt("company") == company.getInt("id") && t >= apply.getLong("startTime")
					&& t <= apply.getLong("endTime")) {
				return true;
			}
		}
		return false;
	}

	/** The employee's approved applications that touch day d. */
	private List<JSONObject> applies(JSONObject company, JSONObject user, long d) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray applies = server.data.optJSONArray("applies");
		for (int i = 0; applies != null && i < applies.length(); i++) {
			JSONObject a = applies.getJSONObject(i);
			if (a.optInt("status") != APPROVED || a.getInt("userId") != user.getInt("userId")
					|| a.getInt("company") != company.getInt("id")) {
				continue;
			}
			boolean touches = a.getInt("eType") == 5
					? a.optLong("signTime") >= d && a.optLong("signTime") < d + DAY
					: a.optLong("startTime") < d + DAY && a.optLong("endTime") > d;
			if (touches) {
				list.add(a);
			}
		}
		return list;
	}

	/** The month of the instant date (GMT+8): each day's kind, shift, holidays and the user's declares. */
	private JSONObject calendar(JSONObject company, JSONObject user, long date) throws JSONException {
		Calendar c = calendar(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		long first = StubServer.dayStart(c.getTimeInMillis() / 1000);
		JSONArray list = new JSONArray();
		for (int i = 0; i < days; i++) {
			long d = first + (long) i * DAY;
			JSONArray holiday = holidays(company, d);
			JSONObject shift = shift(company, d, holiday);
			JSONObject day = new JSONObject().put("type", shift != null ? 0 : 1).put("holiday", holiday)
					.put("schedule", shift != null ? new JSONArray().put(shift.getInt("id")) : new JSONArray())
					.put("mark", shift != null ? shift.getString("name") : "");
			JSONObject declare = declares(company, user, applies(company, user, d), d);
			list.put(declare.length() > 0 ? day.put("declare", declare) : day);
		}
		JSONObject sections = new JSONObject();
		JSONArray shifts = company.getJSONArray("shifts");
		for (int i = 0; i < shifts.length(); i++) {
			JSONObject shift = shifts.getJSONObject(i);
			JSONObject section = new JSONObject().put("tsId", shift.getInt("id")).put("name", shift.getString("name"))
					.put("signIn", shift.getInt("start")).put("signOut", shift.getInt("end")).put("type", 0);
			for (String key : new String[] { "inRule", "outRule" }) {
				if (shift.has(key)) {
					section.put(key, shift.get(key));
				}
			}
			sections.put(String.valueOf(shift.getInt("id")), section);
		}
		JSONObject rules = company.getJSONObject("rules");
		return new JSONObject().put("calendarList", list).put("timeSection", sections)
				.put("inRule", rules.getJSONObject("inRule")).put("outRule", rules.getJSONObject("outRule"));
	}

	static JSONObject shift(JSONObject company, long d, JSONArray holiday) throws JSONException {
		JSONObject schedule = company.optJSONObject("schedule");
		if (schedule == null) {
			return null;
		}
		JSONObject days = schedule.optJSONObject("days");
		int weekday = calendar(d).get(Calendar.DAY_OF_WEEK);
		int id;
		if (days != null && days.has(key(d))) {
			id = days.getInt(key(d));
		} else if (holiday.length() > 0 || weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY) {
			id = 0;
		} else {
			id = schedule.optInt("default");
		}
		return id == 0 ? null : StubServer.find(company.getJSONArray("shifts"), "id", id);
	}

	static JSONArray holidays(JSONObject company, long d) throws JSONException {
		JSONArray names = new JSONArray();
		JSONArray holidays = company.optJSONArray("holidays");
		for (int i = 0; holidays != null && i < holidays.length(); i++) {
			if (holidays.getJSONObject(i).getString("date").equals(key(d))) {
				names.put(holidays.getJSONObject(i).getString("name"));
			}
		}
		return names;
	}

	static String key(long sec) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		format.setTimeZone(ZONE);
		return format.format(new Date(sec * 1000));
	}

	static Calendar calendar(long sec) {
		Calendar c = Calendar.getInstance(ZONE, Locale.CHINA);
		c.setTimeInMillis(sec * 1000);
		return c;
	}

	static long overlap(long s1, long e1, long s2, long e2) {
		return Math.max(0, Math.min(e1, e2) - Math.max(s1, s2));
	}

	private static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private static JSONObject zero(String[] keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String key : keys) {
			o.put(key, 0);
		}
		return o;
	}

	private static void add(JSONObject sum, String key, int value) throws JSONException {
		sum.put(key, sum.getInt(key) + value);
	}

	/** Adds each figure of part to sum: days as decimals, the rest as counts or minutes. */
	private static void add(JSONObject sum, JSONObject part) throws JSONException {
		Iterator<String> keys = part.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			if (key.endsWith("Day")) {
				sum.put(key, round(sum.optDouble(key, 0) + part.getDouble(key)));
			} else {
				sum.put(key, sum.optInt(key) + part.getInt(key));
			}
		}
	}
}

/*
 * Part of the attendance server stand-in: GPS clock-in at the company's points (pre-sign or
 * clock), travel clock-in at the addresses of the day's approved trip applications, and a day's
 * travel clock-ins. Each clock-in is stored in data.clockIns: {account, userId, company, time,
 * type (0 pre-sign, 1 clock, 2 travel), point (gpsSet id or trip address aId), name, token, and for
 * travel address, lx, ly}. The app sends the points it finds itself inside, not its position: a
 * request naming no point of the company (of the kind asked) is refused.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GpsApi {
	static final int TRIP = 3;
	static final int APPROVED = 2;
	static final int DAY = 86400;

	private final StubServer server;

	GpsApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/phone/gps/clock", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				return answer != null ? answer : clock(session.wangcaiId, body);
			}
		});
		server.route("/phone/gps/travel", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject bind = server.bind(session.wangcaiId);
				JSONArray list = travelAddresses(bind, now());
				for (int i = 0; i < list.length(); i++) {
					JSONObject address = list.getJSONObject(i);
					JSONObject done = clockedAt(bind, address.getInt("aId"), now());
					address.put("status", done != null ? 1 : 0).put("clockTime", done != null ? done.getLong("time") : 0);
				}
				return new JSONObject().put("range", server.company(bind.getInt("company")).optInt("travelRange", 500))
						.put("list", list);
			}
		});
		server.route("/phone/statistics/getTravelClock", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject bind = server.bind(session.wangcaiId);
				int userId = body.optInt("userId") != 0 ? body.optInt("userId") : bind.getInt("userId");
				long start = StubServer.dayStart(body.optLong("time"));
				JSONArray list = new JSONArray();
				JSONArray clockIns = clockIns();
				for (int i = 0; i < clockIns.length(); i++) {
					JSONObject c = clockIns.getJSONObject(i);
					if (c.getInt("type") == 2 && c.getInt("company") == bind.getInt("company") && c.getInt("userId") == userId
							&& c.getLong("time") >= start && c.getLong("time") < start + DAY) {
						list.put(new JSONObject().put("aId", c.getInt("point")).put("name", c.getString("name"))
								.put("address", c.optString("address")).put("lx", c.optDouble("lx"))
								.put("ly", c.optDouble("ly")).put("status", 1).put("clockTime", c.getLong("time")));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
	}

	private JSONObject clock(int wangcaiId, JSONObject body) throws JSONException {
		JSONObject bind = server.bind(wangcaiId);
		JSONObject company = server.company(bind.getInt("company"));
		int type = body.getInt("type");
		long now = now();
		JSONArray address = body.optJSONArray("address");
		if (address == null || address.length() == 0) {
			return StubServer.code(type == 2 ? 2050105 : 2050106);
		}
		JSONArray trips = type == 2 ? travelAddresses(bind, now) : null;
		if (type == 2 && trips.length() == 0) {
			return StubServer.code(2050102);
		}
		JSONArray places = new JSONArray();
		for (int i = 0; i < address.length(); i++) {
			int aId = address.getJSONObject(i).optInt("aId");
			JSONObject place;
			if (type == 2) {
				place = StubServer.find(trips, "aId", aId);
				if (place == null) {
					return StubServer.code(2050105);
				}
				if (clockedAt(bind, aId, now) != null) {
					return StubServer.code(2050104);
				}
			} else {
				place = StubServer.find(company.getJSONArray("gpsSets"), "id", aId);
				if (place == null || (place.getInt("type") == 1) != (type == 1)) {
					return StubServer.code(2050106);
				}
				if (type == 0 && clockedAt(bind, -1, now) != null) {
					return StubServer.code(2050100);
				}
			}
			places.put(place);
		}
		for (int i = 0; i < places.length(); i++) {
			JSONObject place = places.getJSONObject(i);
			JSONObject clockIn = new JSONObject().put("account", wangcaiId).put("userId", bind.getInt("userId"))
					.put("company", company.getInt("id")).put("time", now).put("type", type)
					.put("point", type == 2 ? place.getInt("aId") : place.getInt("id")).put("name", place.getString("name"))
					.put("token", body.optString("token"));
			if (type == 2) {
				clockIn.put("address", place.optString("address")).put("lx", place.optDouble("lx")).put("ly", place.optDouble("ly"));
			}
			clockIns().put(clockIn);
			StubServer.LOG.info("clock-in " + clockIn);
		}
		return new JSONObject();
	}

	/** The addresses of the account's approved trip applications that cover the day of time. */
	private JSONArray travelAddresses(JSONObject bind, long time) throws JSONException {
		long start = StubServer.dayStart(time);
		JSONArray list = new JSONArray();
		JSONArray applies = server.data.optJSONArray("applies");
		for (int i = 0; applies != null && i < applies.length(); i++) {
			JSONObject apply = applies.getJSONObject(i);
			if (apply.getInt("eType") == TRIP && apply.getInt("status") == APPROVED
					&& apply.getInt("company") == bind.getInt("company") && apply.getInt("userId") == bind.getInt("userId")
					&& apply.getLong("startTime") < start + DAY && apply.getLong("endTime") >= start) {
				JSONArray address = apply.getJSONArray("address");
				for (int j = 0; j < address.length(); j++) {
					JSONObject a = address.getJSONObject(j);
					list.put(new JSONObject().put("aId", a.getInt("aId")).put("name", a.getString("name"))
							.put("address", a.optString("address")).put("lx", a.getDouble("lx")).put("ly", a.getDouble("ly"))
							.put("logId", apply.getInt("id")).put("applyType", 1));
				}
			}
		}
		return list;
	}

	/** The user's travel clock-in at address aId on the day of time (aId -1: the pre-sign), or null. */
	private JSONObject clockedAt(JSONObject bind, int aId, long time) throws JSONException {
		long start = StubServer.dayStart(time);
		JSONArray clockIns = clockIns();
		for (int i = 0; i < clockIns.length(); i++) {
			JSONObject c = clockIns.getJSONObject(i);
			if (c.getInt("company") == bind.getInt("company") && c.getInt("userId") == bind.getInt("userId")
					&& c.getLong("time") >= start && c.getLong("time") < start + DAY
					&& (aId == -1 ? c.getInt("type") == 0 : c.getInt("type") == 2 && c.getInt("point") == aId)) {
				return c;
			}
		}
		return null;
	}

	private JSONArray clockIns() throws JSONException {
		if (!server.data.has("clockIns")) {
			server.data.put("clockIns", new JSONArray());
		}
		return server.data.getJSONArray("clockIns");
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}
}

/*
 * Part of the attendance server stand-in: the account's own profile (person info, nickname, gender), the
 * system notices, feedback, and the images the app uploads (cards to share), served back under
 * /file/.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class UserApi {
	/** Feedbacks one account may send in a day (GMT+8). */
	static final int FEEDBACKS_A_DAY = 3;

	private final StubServer server;

	UserApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/phone/user/updateName", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				String name = body.optString("name").trim();
				if (name.isEmpty() || name.length() > 16) {
					return StubServer.code(2010100);
				}
				JSONObject account = server.account(session.wangcaiId);
				account.put("name", name).put("version", account.optInt("version") + 1);
				return new JSONObject().put("version", account.getInt("version")).put("name", name);
			}
		});
		server.route("/phone/user/info", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject account = server.account(session.wangcaiId);
				return new JSONObject().put("version", account.optInt("version")).put("name", account.getString("name"))
						.put("gender", account.getInt("gender"));
			}
		});
		server.route("/phone/user/updateGender", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				int gender = body.optInt("gender", -1);
				if (gender != 0 && gender != 1) {
					return StubServer.code(2010200);
				}
				JSONObject account = server.account(session.wangcaiId);
				account.put("gender", gender).put("version", account.optInt("version") + 1);
				return new JSONObject().put("version", account.getInt("version")).put("gender", gender);
			}
		});
		server.route("/phone/user/getSysNotice", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject last = new JSONObject().put("version", 0).put("msg", "");
				JSONArray notices = server.data.getJSONArray("notices");
				for (int i = 0; i < notices.length(); i++) {
					if (notices.getJSONObject(i).getInt("version") > last.getInt("version")) {
						last = notices.getJSONObject(i);
					}
				}
				return new JSONObject().put("version", last.getInt("version")).put("msg", last.getString("msg"));
			}
		});
		server.route("/phone/user/feedback", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				JSONArray feedbacks = server.data.getJSONArray("feedbacks");
				long now = System.currentTimeMillis() / 1000;
				int today = 0;
				for (int i = 0; i < feedbacks.length(); i++) {
					JSONObject sent = feedbacks.getJSONObject(i);
					if (sent.getInt("account") == session.wangcaiId && day(sent.getLong("time")) == day(now)) {
						today++;
					}
				}
				if (today >= FEEDBACKS_A_DAY) {
					return StubServer.code(2010400);
				}
				feedbacks.put(new JSONObject().put("account", session.wangcaiId).put("content", body.optString("content"))
						.put("time", now));
				return new JSONObject();
			}
		});
		server.raw("/phone/user/uploadImages", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] answer;
				try {
					synchronized (server) {
						answer = upload(exchange).toString().getBytes(StandardCharsets.UTF_8);
					}
				} catch (JSONException e) {
					throw new IOException(e);
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
	}

	/** The day (GMT+8) of a time in seconds. */
	static int day(long time) {
		Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
		calendar.setTimeInMillis(time * 1000);
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * A multipart upload of one file ("?id=account&type=card type"): stored as
	 * card/id_type_n.png and answered with its url.
	 */
	private JSONObject upload(HttpExchange exchange) throws IOException, JSONException {
		JSONObject query = new JSONObject();
		String raw = exchange.getRequestURI().getQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				query.put(kv[0], kv[1]);
			}
		}
		if (server.account(query.optInt("id")) == null) {
			return StubServer.code(200);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = type == null ? "" : type.substring(type.indexOf("boundary=") + "boundary=".length());
		byte[] body = StubServer.readAll(exchange.getRequestBody());
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n");
		int end = text.lastIndexOf("\r\n--" + boundary + "--");
		if (boundary.isEmpty() || start < 0 || end < start) {
			return StubServer.code(1);
		}
		String name = "card/" + query.optInt("id") + "_" + query.optInt("type") + "_" + server.files.size() + ".png";
		server.files.put(name, Arrays.copyOfRange(body, start + 4, end));
		return new JSONObject().put("code", 0).put("url", "http://" + server.host() + "/file/" + name);
	}
}

/*
 * Stand-in for the attendance server (no part of the app): a small HTTP server on 127.0.0.1 that
 * answers the gateway and the app's API paths with JSON computed from in-memory state, which is
 * seeded from seed.json beside this file. Started in-process by the tests and the start command.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	public static final Logger LOG = Logger.getLogger("stubserver");
	public static final String SEED = "stubs/server/stubserver/seed.json";

	/** One API path: gets the session and the request body, returns the answer's fields. */
	public interface Api {
		JSONObject call(Session session, JSONObject body) throws JSONException;
	}

	/** A client's cookie session: the account logged in on it (0: none), from which device. */
	public static class Session {
		public final String id;
		public int wangcaiId;
		public String token;
		/** Logged out because the account logged in on another device. */
		public boolean elsewhere;
		Session(String id) {
			this.id = id;
		}
	}

	public final JSONObject data;
	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<>();
	private final Map<String, Session> sessions = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	/** SMS codes sent, by country code + phone: code, type (0 register, 1 password, 2 new phone), time. */
	final Map<String, JSONObject> smsCodes = new HashMap<>();
	/** Texts of the captchas shown, by phone. */
	final Map<String, String> captchas = new HashMap<>();
	private int version;
	/** Binding; its review() stands for the companies' admins. */
	public final BindApi binds;

	public StubServer(int port) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		JSONArray companies = data.getJSONArray("companies");
		for (int i = 0; i < companies.length(); i++) {
			JSONObject company = companies.getJSONObject(i);
			for (String key : new String[] { "depts", "employees", "vacations", "gpsSets" }) {
				JSONArray records = company.getJSONArray(key);
				for (int j = 0; j < records.length(); j++) {
					changed(records.getJSONObject(j));
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		new GateApi(this).register();
		new AccountApi(this).register();
		binds = new BindApi(this);
		binds.register();
		new UserApi(this).register();
		new SyncApi(this).register();
		new GpsApi(this).register();
		new StatsApi(this).register();
		new ApplyApi(this).register();
	}

	/** Starts on the port of setting stub.port (0: a free one). */
	public static StubServer start() throws IOException, JSONException {
		StubServer server = new StubServer(Integer.getInteger("stub.port", 0));
		server.http.start();
		LOG.info("stub server at " + server.host());
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** host:port, the value of the app's gateway host setting. */
	public String host() {
		return "127.0.0.1:" + http.getAddress().getPort();
	}

	/** Serves a path by api; gives the api that served it before, or null. */
	public Api route(String path, Api api) {
		return apis.put(path, api);
	}

	/** The file served under /file/name, or null. */
	public synchronized byte[] file(String name) {
		return files.get(name);
	}

	/** A path whose request is no JSON (an upload): its handler reads and answers the exchange. */
	public void raw(String path, HttpHandler handler) {
		http.createContext(path, handler);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] answer;
		int status = 200;
		String type = "application/json;charset=UTF-8";
		try {
			if (path.startsWith("/file/")) {
				answer = files.get(path.substring("/file/".length()));
				type = "application/octet-stream";
				if (answer == null) {
					status = 404;
					answer = new byte[0];
				}
			} else if (apis.containsKey(path)) {
				String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
				JSONObject result;
				synchronized (this) {
					result = apis.get(path).call(session(exchange), body.isEmpty() ? new JSONObject() : new JSONObject(body));
				}
				if (!result.has("code")) {
					result.put("code", 0);
				}
				answer = result.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				status = 404;
				answer = new byte[0];
			}
		} catch (Exception e) {
			LOG.warning(path + ": " + e);
			status = 500;
			answer = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private Session session(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				String[] kv = part.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("SID") && sessions.containsKey(kv[1])) {
					return sessions.get(kv[1]);
				}
			}
		}
		Session session = new Session(UUID.randomUUID().toString());
		sessions.put(session.id, session);
		exchange.getResponseHeaders().add("Set-Cookie", "SID=" + session.id + "; Path=/");
		return session;
	}

	static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = is.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** Logs the session in; the account's sessions on other devices are logged out (201). */
	public void login(Session session, int wangcaiId, String token) {
		for (Session other : sessions.values()) {
			if (other != session && other.wangcaiId == wangcaiId && !String.valueOf(token).equals(other.token)) {
				other.wangcaiId = 0;
				other.elsewhere = true;
			}
		}
		session.wangcaiId = wangcaiId;
		session.token = token;
		session.elsewhere = false;
	}

	/** Whether a client is logged in to the account. */
	public synchronized boolean loggedIn(int wangcaiId) {
		for (Session session : sessions.values()) {
			if (session.wangcaiId == wangcaiId) {
				return true;
			}
		}
		return false;
	}

	/** The answer for a request that needs the account "id" logged in, or null when it is. */
	public static JSONObject notLoggedIn(Session session, JSONObject body) throws JSONException {
		if (session.wangcaiId != 0 && session.wangcaiId == body.optInt("id")) {
			return null;
		}
		return code(session.elsewhere ? 201 : 200);
	}

	/** The element of array key whose field equals value, or null. */
	public JSONObject find(String key, String field, Object value) throws JSONException {
		return find(data.getJSONArray(key), field, value);
	}

	public static JSONObject find(JSONArray array, String field, Object value) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			if (String.valueOf(value).equals(item.optString(field))) {
				return item;
			}
		}
		return null;
	}

	public JSONObject account(int wangcaiId) throws JSONException {
		return find("accounts", "id", wangcaiId);
	}

	public JSONObject company(int id) throws JSONException {
		return find("companies", "id", id);
	}

	/** The account's bind (company, userId, status), or null. */
	public JSONObject bind(int wangcaiId) throws JSONException {
		return find("binds", "account", wangcaiId);
	}

	/** The company of the account's bind. */
	public JSONObject companyOf(int wangcaiId) throws JSONException {
		return company(bind(wangcaiId).getInt("company"));
	}

	/** Midnight (GMT+8, the company's days) of the day of a time, in seconds. */
	public static long dayStart(long time) {
		return Math.floorDiv(time + 8 * 3600, 86400) * 86400 - 8 * 3600;
	}

	/** The employee that the account is bound to (status 1), or null. */
	public JSONObject employee(int wangcaiId) throws JSONException {
		JSONObject bind = bind(wangcaiId);
		if (bind == null || bind.getInt("status") != 1) {
			return null;
		}
		return find(company(bind.getInt("company")).getJSONArray("employees"), "userId", bind.getInt("userId"));
	}

	/** The answer for a request that needs a logged-in, bound account, or null when it is. */
	public JSONObject notBound(Session session, JSONObject body) throws JSONException {
		JSONObject answer = notLoggedIn(session, body);
		if (answer == null && employee(session.wangcaiId) == null) {
			answer = code(202);
		}
		return answer;
	}

	/** The SMS code last sent to a phone and not yet used, as the phone's owner reads it, or null. */
	public synchronized String smsCode(String countryCode, String phone) throws JSONException {
		JSONObject sent = smsCodes.get(countryCode + phone);
		return sent == null ? null : sent.getString("code");
	}

	/** The text of the captcha last shown for a phone, as its user reads it off the image, or null. */
	public synchronized String captcha(String phone) {
		return captchas.get(phone);
	}

	/** Gives a synced record the next version, so that the next sync carries it. */
	public synchronized void changed(JSONObject record) throws JSONException {
		record.put("version", version + 1);
		version++;
	}

	/**
	 * Removes a synced record of a kind (dept, user, ...): the next sync tells its version, which the
	 * app deletes by, for as long as the app holds no newer version than the deletion's own.
	 */
	public synchronized void delete(JSONObject company, String key, String kind, JSONObject record) throws JSONException {
		JSONArray records = company.getJSONArray(key);
		for (int i = 0; i < records.length(); i++) {
			if (records.get(i) == record) {
				records.remove(i);
				version++;
				company.getJSONArray("deleted").put(new JSONObject().put("kind", kind)
						.put("version", record.getInt("version")).put("at", version));
				return;
			}
		}
	}

	/** An answer with only a code. */
	public static JSONObject code(int code) throws JSONException {
		return new JSONObject().put("code", code);
	}
}

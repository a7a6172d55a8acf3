/*
 * Part of the attendance server stand-in: accounts (log in, log out).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class AccountApi {
	private final StubServer server;

	AccountApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/phone/account/login", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject account = accountByPhone(body.optString("countryCode"), body.optString("phone"));
				if (account == null) {
					return StubServer.code(20004);
				}
				if (!account.getString("password").equals(body.optString("password"))) {
					return StubServer.code(20005);
				}
				server.login(session, account.getInt("id"), body.optString("token"));
				account.put("notification", body.optString("notification"));
				return new JSONObject().put("id", account.getInt("id")).put("phone", account.getString("phone"));
			}
		});
		server.route("/phone/account/exit", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer == null) {
					session.wangcaiId = 0;
					answer = new JSONObject();
				}
				return answer;
			}
		});
	}

	JSONObject accountByPhone(String countryCode, String phone) throws JSONException {
		JSONObject account = server.find("accounts", "phone", phone);
		return account != null && account.getString("countryCode").equals(countryCode) ? account : null;
	}
}

/*
 * Part of the attendance server stand-in: the account's own profile (its nickname).
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class UserApi {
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
	}
}

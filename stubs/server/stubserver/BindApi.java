/*
 * Part of the attendance server stand-in: binding an account to a company's employee.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class BindApi {
	private final StubServer server;

	BindApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/phone/bind/result", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				answer = new JSONObject().put("name", server.account(session.wangcaiId).getString("name"));
				JSONObject bind = server.bind(session.wangcaiId);
				if (bind == null) {
					return answer.put("status", 0);
				}
				JSONObject company = server.company(bind.getInt("company"));
				return answer.put("status", bind.getInt("status")).put("userId", bind.optInt("userId"))
						.put("companyId", company.getInt("id")).put("nameAccounts", company.getString("name"))
						.put("comAccounts", company.getString("number"));
			}
		});
	}
}

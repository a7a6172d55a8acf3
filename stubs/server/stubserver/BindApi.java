/*
 * Part of the attendance server stand-in: binding an account to a company's employee.
 *
 * The rule that stands for the company's admin (data in seed.json): a request names the company by
 * its bindCode and is matched to the employee of that company whose phone is the account's phone.
 * A company with "autoApprove" approves a matched request at once (status 1). Any other request
 * waits (status 2) until the admin reviews the company's requests (review()): a matched request is
 * then approved, an unmatched one refused (status 3).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindApi {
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
				return company(answer.put("status", bind.getInt("status")).put("userId", bind.optInt("userId")), bind)
						.put("companyId", bind.getInt("company"));
			}
		});
		server.route("/phone/bind/list", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				String phone = server.account(session.wangcaiId).getString("phone");
				JSONArray invitations = server.data.getJSONArray("invitations");
				JSONArray list = new JSONArray();
				for (int i = 0; i < invitations.length(); i++) {
					JSONObject invitation = invitations.getJSONObject(i);
					if (invitation.getString("phone").equals(phone)) {
						JSONObject company = server.company(invitation.getInt("company"));
						JSONObject employee = StubServer.find(company.getJSONArray("employees"), "userId", invitation.getInt("userId"));
						list.put(new JSONObject().put("company", company.getString("name")).put("name", employee.getString("name"))
								.put("userNo", employee.getString("userNo")).put("bindCode", company.getString("bindCode")));
					}
				}
				return new JSONObject().put("list", list);
			}
		});
		server.route("/phone/bind/info", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject company = server.find("companies", "bindCode", body.optString("bindCode"));
				if (company == null) {
					return StubServer.code(2020002);
				}
				JSONObject employee = match(company, session.wangcaiId);
				String name = employee != null ? employee.getString("name") : server.account(session.wangcaiId).getString("name");
				return new JSONObject().put("company", company.getString("name")).put("name", name);
			}
		});
		server.route("/phone/bind/submit", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject bind = server.bind(session.wangcaiId);
				if (bind != null && bind.getInt("status") == 1) {
					return StubServer.code(2020000);
				}
				if (bind != null && bind.getInt("status") == 2) {
					return StubServer.code(2020001);
				}
				JSONObject company = server.find("companies", "bindCode", body.optString("bindCode"));
				if (company == null) {
					return StubServer.code(2020002);
				}
				JSONObject employee = match(company, session.wangcaiId);
				if (employee != null && employee.getInt("account") != 0) {
					return StubServer.code(2020005);
				}
				if (bind == null) {
					bind = new JSONObject().put("account", session.wangcaiId);
					server.data.getJSONArray("binds").put(bind);
				}
				bind.put("company", company.getInt("id")).put("userId", 0).put("status", 2);
				if (employee != null && company.optBoolean("autoApprove")) {
					settle(bind);
				}
				return company(new JSONObject().put("bindStatus", bind.getInt("status")), bind);
			}
		});
		server.route("/phone/bind/undo", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				JSONArray binds = server.data.getJSONArray("binds");
				for (int i = binds.length() - 1; i >= 0; i--) {
					JSONObject bind = binds.getJSONObject(i);
					if (bind.getInt("account") == session.wangcaiId) {
						JSONObject employee = server.employee(session.wangcaiId);
						if (employee != null) {
							employee.put("account", 0);
						}
						binds.remove(i);
					}
				}
				return new JSONObject();
			}
		});
	}

	/** The admin reviews every waiting request: approved when matched, refused otherwise. */
	public void review() throws JSONException {
		synchronized (server) {
			JSONArray binds = server.data.getJSONArray("binds");
			for (int i = 0; i < binds.length(); i++) {
				if (binds.getJSONObject(i).getInt("status") == 2) {
					settle(binds.getJSONObject(i));
				}
			}
		}
	}

	private void settle(JSONObject bind) throws JSONException {
		JSONObject employee = match(server.company(bind.getInt("company")), bind.getInt("account"));
		if (employee != null && employee.getInt("account") == 0) {
			employee.put("account", bind.getInt("account"));
			bind.put("userId", employee.getInt("userId")).put("status", 1);
		} else {
			bind.put("status", 3);
		}
	}

	/** The company's employee with the account's phone, or null. */
	private JSONObject match(JSONObject company, int wangcaiId) throws JSONException {
		return StubServer.find(company.getJSONArray("employees"), "phone", server.account(wangcaiId).getString("phone"));
	}

	/** The answer with the bind's company name and number. */
	private JSONObject company(JSONObject answer, JSONObject bind) throws JSONException {
		JSONObject company = server.company(bind.getInt("company"));
		return answer.put("nameAccounts", company.getString("name")).put("comAccounts", company.getString("number"));
	}
}

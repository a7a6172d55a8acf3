/*
 * Part of the attendance server stand-in: the data sync. Every synced record carries a version
 * from one counter; the app sends the highest version it holds per kind and gets the records that
 * changed since (dataList) and the versions of those deleted since (delList).
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncApi {
	private final StubServer server;

	SyncApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/phone/data/sync", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = server.notBound(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject employee = server.employee(session.wangcaiId);
				JSONObject company = server.companyOf(session.wangcaiId);
				answer = new JSONObject();
				answer.put("dept", section(company, "depts", "dept", body.optInt("dept"), new Row() {
					public JSONObject of(JSONObject dept) throws JSONException {
						return new JSONObject().put("id", dept.getString("id")).put("name", dept.getString("name"))
								.put("order", dept.getInt("order"));
					}
				}));
				final JSONArray jobs = company.getJSONArray("jobs");
				answer.put("user", section(company, "employees", "user", body.optInt("user"), new Row() {
					public JSONObject of(JSONObject e) throws JSONException {
						return new JSONObject().put("id", e.getInt("userId")).put("name", e.getString("name"))
								.put("userNo", e.getString("userNo")).put("deptId", e.getString("deptId"))
								.put("job", StubServer.find(jobs, "id", e.getInt("jobId")).getString("name"))
								.put("phone", e.getString("phone")).put("email", e.getString("email"))
								.put("gender", e.getInt("gender"));
					}
				}));
				answer.put("vacation", section(company, "vacations", "vacation", body.optInt("vacation"), null));
				answer.put("gpsSet", section(company, "gpsSets", "gpsSet", body.optInt("gpsSet"), null));
				ApplyApi applies = new ApplyApi(server);
				answer.put("apply0", applies.section(company, employee, 0, body.optInt("apply0")));
				answer.put("apply1", applies.section(company, employee, 1, body.optInt("apply1")));
				answer.put("tips", applies.tips(company, employee));
				// The app looks its job up by its own user id.
				JSONObject job = StubServer.find(jobs, "id", employee.getInt("jobId"));
				answer.put("job", new JSONObject().put("id", employee.getInt("userId"))
						.put("addrBook", job.getInt("addrBook")).put("authorize", job.getInt("authorize")));
				JSONObject card = new JSONObject();
				for (String key : new String[] { "name", "tel", "fax", "email", "www", "address" }) {
					card.put(key, company.getString(key));
				}
				return answer.put("company", card);
			}
		});
	}

	/** Turns a stored record into the fields the app reads; null: the record as stored. */
	interface Row {
		JSONObject of(JSONObject record) throws JSONException;
	}

	/** The changes of one kind since a version: dataList and delList. */
	static JSONObject section(JSONObject company, String key, String kind, int since, Row row) throws JSONException {
		JSONArray dataList = new JSONArray();
		JSONArray records = company.getJSONArray(key);
		for (int i = 0; i < records.length(); i++) {
			JSONObject record = records.getJSONObject(i);
			if (record.getInt("version") > since) {
				dataList.put((row == null ? new JSONObject(record.toString()) : row.of(record))
						.put("version", record.getInt("version")));
			}
		}
		JSONArray delList = new JSONArray();
		JSONArray deleted = company.getJSONArray("deleted");
		for (int i = 0; i < deleted.length(); i++) {
			JSONObject gone = deleted.getJSONObject(i);
			if (gone.getString("kind").equals(kind) && gone.getInt("at") > since) {
				delList.put(gone.getInt("version"));
			}
		}
		return new JSONObject().put("dataList", dataList).put("delList", delList);
	}
}

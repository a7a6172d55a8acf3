/*
 * Part of the attendance server stand-in: the gateway, which names the API and file hosts and
 * tells the app's newest version.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

class GateApi {
	private final StubServer server;

	GateApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/gate/apiHost/android", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				String base = "http://" + server.host();
				return new JSONObject().put("apiUrl", base).put("fileUrl", base + "/file/");
			}
		});
		server.route("/gate/version/android", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject version = server.data.getJSONObject("version");
				int must = body.optInt("verCode") < version.getInt("minVerCode") ? 1 : 0;
				if (version.getInt("verCode") > body.optInt("verCode") && !server.files.containsKey(version.getString("pack"))) {
					// The package of the newer version, which the app downloads from the file host.
					server.files.put(version.getString("pack"), ("kaoqin " + version.getInt("verCode")).getBytes());
				}
				return new JSONObject().put("verCode", version.getInt("verCode"))
						.put("verType", version.getInt("verType")).put("pack", version.getString("pack"))
						.put("desc", version.getString("desc")).put("must", must);
			}
		});
	}
}

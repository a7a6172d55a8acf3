/*
 * Part of the attendance server stand-in: accounts (register, log in and out, SMS codes, image
 * captchas, forgotten, changed password, changed phone, push client id).
 */
package stubserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountApi {
	/** An SMS code holds 30 minutes; a phone gets one a minute at most. */
	static final long SMS_VALID_MS = 30 * 60 * 1000, SMS_AGAIN_MS = 60 * 1000;
	/** Failed tries (log in, forgotten password) of a phone after which a captcha is asked for. */
	static final int TRIES_BEFORE_CAPTCHA = 3;

	private final StubServer server;
	private final Random random = new Random();
	private final Map<String, Integer> failures = new HashMap<>();
	private int captchaCount;

	AccountApi(StubServer server) {
		this.server = server;
	}

	void register() {
		server.route("/phone/account/login", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				String phone = body.optString("phone");
				JSONObject answer = captchaMissing(phone, body);
				if (answer != null) {
					return answer;
				}
				JSONObject account = accountByPhone(body.optString("countryCode"), phone);
				if (account == null) {
					return StubServer.code(20004);
				}
				if (!account.getString("password").equals(body.optString("password"))) {
					return failed(phone, 20005);
				}
				failures.remove(phone);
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
		server.route("/phone/account/smsCode", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				String countryCode = body.optString("countryCode"), phone = body.optString("phone");
				int type = body.optInt("type");
				if (!phone.matches("\\d{5,15}")) {
					return StubServer.code(20000);
				}
				JSONObject account = accountByPhone(countryCode, phone);
				if (type == 1 && account == null) {
					return StubServer.code(20004);
				}
				if (type != 1 && account != null) {
					return StubServer.code(20006);
				}
				JSONObject last = server.smsCodes.get(countryCode + phone);
				long now = System.currentTimeMillis();
				if (last != null && now - last.getLong("time") < SMS_AGAIN_MS) {
					return StubServer.code(2000000);
				}
				String code = String.format("%06d", random.nextInt(1000000));
				server.smsCodes.put(countryCode + phone, new JSONObject().put("code", code).put("type", type).put("time", now));
				StubServer.LOG.info("SMS to " + countryCode + " " + phone + ": code " + code);
				return new JSONObject();
			}
		});
		server.route("/phone/account/reg", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				String countryCode = body.optString("countryCode"), phone = body.optString("phone");
				if (accountByPhone(countryCode, phone) != null) {
					return StubServer.code(20006);
				}
				if (!smsCodeTaken(countryCode, phone, 0, body.optString("smsCode"))) {
					return StubServer.code(20002);
				}
				JSONArray accounts = server.data.getJSONArray("accounts");
				int id = 10001;
				for (int i = 0; i < accounts.length(); i++) {
					id = Math.max(id, accounts.getJSONObject(i).getInt("id") + 1);
				}
				accounts.put(new JSONObject().put("id", id).put("countryCode", countryCode).put("phone", phone)
						.put("password", body.optString("password")).put("name", "").put("gender", 0)
						.put("notification", body.optString("notification")));
				server.login(session, id, body.optString("token"));
				return new JSONObject().put("id", id).put("phone", phone);
			}
		});
		server.route("/phone/account/forgetPassword", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				String countryCode = body.optString("countryCode"), phone = body.optString("phone");
				JSONObject answer = captchaMissing(phone, body);
				if (answer != null) {
					return answer;
				}
				JSONObject account = accountByPhone(countryCode, phone);
				if (account == null) {
					return StubServer.code(20004);
				}
				if (!smsCodeTaken(countryCode, phone, 1, body.optString("smsCode"))) {
					return failed(phone, 20002);
				}
				failures.remove(phone);
				account.put("password", body.optString("password"));
				return new JSONObject().put("id", account.getInt("id")).put("phone", phone);
			}
		});
		server.route("/phone/account/captcha", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				return new JSONObject().put("captchaURL", newCaptcha(body.optString("phone")));
			}
		});
		server.route("/phone/account/changePassword", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				JSONObject account = server.account(session.wangcaiId);
				if (!account.getString("password").equals(body.optString("oldPassword"))) {
					return StubServer.code(20005);
				}
				account.put("password", body.optString("newPassword"));
				return new JSONObject();
			}
		});
		server.route("/phone/account/changePhone", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer != null) {
					return answer;
				}
				String countryCode = body.optString("countryCode"), phone = body.optString("phone");
				JSONObject account = server.account(session.wangcaiId);
				if (!account.getString("password").equals(body.optString("password"))) {
					return StubServer.code(20005);
				}
				if (accountByPhone(countryCode, phone) != null) {
					return StubServer.code(20006);
				}
				if (!smsCodeTaken(countryCode, phone, 2, body.optString("smsCode"))) {
					return StubServer.code(20002);
				}
				account.put("countryCode", countryCode).put("phone", phone);
				return new JSONObject();
			}
		});
		server.route("/phone/account/updateToken", new StubServer.Api() {
			@Override
			public JSONObject call(StubServer.Session session, JSONObject body) throws JSONException {
				JSONObject answer = StubServer.notLoggedIn(session, body);
				if (answer == null) {
					server.account(session.wangcaiId).put("notification", body.optString("notification"));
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

	/** Whether the phone was sent this code for this purpose within its time; a code serves once. */
	private boolean smsCodeTaken(String countryCode, String phone, int type, String code) throws JSONException {
		JSONObject sent = server.smsCodes.get(countryCode + phone);
		if (sent == null || sent.getInt("type") != type || !sent.getString("code").equals(code)
				|| System.currentTimeMillis() - sent.getLong("time") > SMS_VALID_MS) {
			return false;
		}
		server.smsCodes.remove(countryCode + phone);
		return true;
	}

	/** Counts a failed try; from the third on, the answer carries a new captcha to show. */
	private JSONObject failed(String phone, int code) throws JSONException {
		int count = failures.containsKey(phone) ? failures.get(phone) + 1 : 1;
		failures.put(phone, count);
		JSONObject answer = StubServer.code(code);
		return count >= TRIES_BEFORE_CAPTCHA ? answer.put("captchaURL", newCaptcha(phone)) : answer;
	}

	/** After repeated failures: the refusal when the request lacks the captcha's text, else null. */
	private JSONObject captchaMissing(String phone, JSONObject body) throws JSONException {
		Integer count = failures.get(phone);
		if (count == null || count < TRIES_BEFORE_CAPTCHA) {
			return null;
		}
		String text = server.captchas.remove(phone);
		if (text != null && text.equalsIgnoreCase(body.optString("captcha"))) {
			return null;
		}
		return StubServer.code(20003).put("captchaURL", newCaptcha(phone));
	}

	/** Draws a new captcha for the phone into a PNG under /file/, logs its text, returns its path. */
	private String newCaptcha(String phone) {
		String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", text = "";
		for (int i = 0; i < 4; i++) {
			text += letters.charAt(random.nextInt(letters.length()));
		}
		System.setProperty("java.awt.headless", "true");
		BufferedImage image = new BufferedImage(100, 36, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 36);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(text, 16, 27);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String path = "captcha/" + (++captchaCount) + ".png";
		server.files.put(path, png.toByteArray());
		server.captchas.put(phone, text);
		StubServer.LOG.info("captcha for " + phone + ": " + text + " (" + path + ")");
		return path;
	}
}

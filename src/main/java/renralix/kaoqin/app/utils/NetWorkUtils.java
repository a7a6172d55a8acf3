/*
 * Builds the JSON body for each server call and hands it, with an endpoint from NetConstants, to
 * NetHttp.net.post, passing the caller's listener through unchanged. Most account-bound calls
 * start from idObject, so the body carries the account number under "id", and put adds the other
 * fields. getApiHost sets NetConstants.BASE_URL and FILE_BASE_URL, which uploadImage reads
 * directly to build its URL. getApiHost and uploadImage call run() on their runnables themselves,
 * so their requests happen on the calling thread.
 */
package renralix.kaoqin.app.utils;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.constats.SpConstants;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetHttp;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.net.PostRunnable;
import renralix.kaoqin.app.net.UpLoadFileRunnable;

/**
 * 服务器接口: 每个接口一个方法, 请求体为JSON, "id"为旺财号, 时间以秒为单位
 */
public class NetWorkUtils {
	/**
	 * Created once when the class loads. The instance has no fields of its own, and getInstance
	 * always returns this one object.
	 */
	private static NetWorkUtils sUtils = new NetWorkUtils();

	public static NetWorkUtils getInstance() {
		return sUtils;
	}

	/**
	 * 通过网关获取接口地址和文件地址(同步执行): 先试保存的网关, 再依次试GATE_BASE_URL中的网关, 保留能应答的一个
	 */
	public static void getApiHost(Context context, NetListener listener) {
		// The gate host saved by an earlier successful probe, or "" when none was saved.
		String saved = SpUtils.getString(context, SpConstants.GATE_HOST, "");
		// The saved host is tried first, then each gate in GATE_BASE_URL in order. For example,
		// saved "g2" with the list "g1,g2" tries g2, g1, g2, so a saved host that is also in the
		// list can be tried twice.
		String hosts = TextUtils.isEmpty(saved) ? NetConstants.GATE_BASE_URL : saved + "," + NetConstants.GATE_BASE_URL;
		// A one-element array lets the anonymous listener hand its result out. It holds the result
		// of the latest request that called back.
		final NetBaseResult[] last = new NetBaseResult[1];
		for (String host : hosts.split(",")) {
			// Each candidate is stored as GATE_HOST before its own request, so the loop ends with
			// the answering host stored.
			SpUtils.putString(context, SpConstants.GATE_HOST, host);
			// run() is called directly, so the request runs on this thread with an empty body.
			new PostRunnable(context, NetConstants.GET_API_HOST, 1, new JSONObject(), new NetListener() {
				@Override
				public void onResult(NetBaseResult result) {
					last[0] = result;
				}
			}).run();
			// Only code 0 counts as an answer. The two addresses are then read from its object,
			// and optString gives "" for a missing key.
			if (last[0] != null && last[0].code == 0) {
				NetConstants.BASE_URL = last[0].object.optString("apiUrl");
				NetConstants.FILE_BASE_URL = last[0].object.optString("fileUrl");
				break;
			}
		}
		// When no gate answered with code 0, the host saved before the loop is put back, so the
		// last candidate tried does not replace it. If nothing was saved, this stores "".
		if (last[0] == null || last[0].code != 0) {
			SpUtils.putString(context, SpConstants.GATE_HOST, saved);
		}
		if (listener != null) {
			// The listener gets the last result even when it is a failure. It gets a
			// NET_RESULT_ERROR result when no request called back. If a later request did not call
			// back, last[0] still holds the earlier result.
			listener.onResult(last[0] != null ? last[0] : NetHttp.getNetBaseResult(NetHttp.NET_RESULT_ERROR));
		}
	}

	public void getAppVersion(Context context, int companyId, int verCode, NetListener listener) {
		JSONObject obj = new JSONObject();
		put(obj, "companyId", companyId);
		put(obj, "verCode", verCode);
		// Goes through the context overload of NetHttp.net.post with the argument 1, as getApiHost
		// does, not through the private post helper.
		NetHttp.net.post(context, NetConstants.GET_API_VERSION, 1, obj, listener);
	}

	public void login(String token, String countryCode, String phone, String password, String notification,
			String captcha, NetListener listener) {
		JSONObject obj = new JSONObject();
		put(obj, "token", token);
		put(obj, "countryCode", countryCode);
		put(obj, "phone", phone);
		// The password is put exactly as passed. register, forgetPassword and changePassword put
		// its MD5 instead.
		put(obj, "password", password);
		put(obj, "notification", notification);
		// A null value, here or in any other string field, leaves the key out of the body, because
		// JSONObject.put with null removes the key.
		put(obj, "captcha", captcha);
		post(NetConstants.ACCOUNT_LOGIN, obj, listener);
	}

	public void register(String token, String countryCode, String phone, String password, String smsCode,
			String notification, NetListener listener) {
		JSONObject obj = new JSONObject();
		put(obj, "token", token);
		put(obj, "countryCode", countryCode);
		put(obj, "phone", phone);
		// Sends the MD5 of the password as 32 lower-case hex digits, not the password itself.
		put(obj, "password", Md5.getMd5String(password));
		put(obj, "smsCode", smsCode);
		put(obj, "notification", notification);
		post(NetConstants.ACCOUNT_REGISTER, obj, listener);
	}

	public void forgetPassword(String token, String countryCode, String phone, String smsCode, String password,
			String notification, String captcha, NetListener listener) {
		JSONObject obj = new JSONObject();
		put(obj, "token", token);
		put(obj, "countryCode", countryCode);
		put(obj, "phone", phone);
		put(obj, "smsCode", smsCode);
		put(obj, "password", Md5.getMd5String(password));
		put(obj, "notification", notification);
		put(obj, "captcha", captcha);
		post(NetConstants.ACCOUNT_FORGETPASSWORD, obj, listener);
	}

	public void accountCaptcha(String countryCode, String phone, NetListener listener) {
		JSONObject obj = new JSONObject();
		put(obj, "countryCode", countryCode);
		put(obj, "phone", phone);
		post(NetConstants.ACCOUNT_CAPTCHA, obj, listener);
	}

	/**
	 * @param type 0注册, 1找回密码, 2更换手机
	 */
	public void smsCode(String countryCode, String phone, int type, NetListener listener) {
		JSONObject obj = new JSONObject();
		put(obj, "countryCode", countryCode);
		put(obj, "phone", phone);
		put(obj, "type", type);
		post(NetConstants.ACCOUNT_SMSCODE, obj, listener);
	}

	public void updateClientId(int wangcaiId, String clientId, NetListener listener) {
		// The push client id goes under "notification", the same key that login and register use.
		JSONObject obj = idObject(wangcaiId);
		put(obj, "notification", clientId);
		post(NetConstants.ACCOUNT_UPDATE_PUSHID, obj, listener);
	}

	public void exit(int wangcaiId, NetListener listener) {
		post(NetConstants.ACCOUNT_EXIT, idObject(wangcaiId), listener);
	}

	public void changePassword(int wangcaiId, String newPassword, String oldPassword, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "newPassword", Md5.getMd5String(newPassword));
		put(obj, "oldPassword", Md5.getMd5String(oldPassword));
		post(NetConstants.ACCOUNT_CHANGEPASSWORD, obj, listener);
	}

	public void changePhone(int wangcaiId, String phone, String countryCode, String smsCode, String password,
			NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "phone", phone);
		put(obj, "countryCode", countryCode);
		put(obj, "smsCode", smsCode);
		// The password goes as passed, with no hashing here.
		put(obj, "password", password);
		post(NetConstants.ACCOUNT_CHANGEPHONE, obj, listener);
	}

	public void bindList(int wangcaiId, NetListener listener) {
		post(NetConstants.BIND_LIST, idObject(wangcaiId), listener);
	}

	public void bindResult(int wangcaiId, NetListener listener) {
		post(NetConstants.BIND_RESULT, idObject(wangcaiId), listener);
	}

	public void bindSubmit(int wangcaiId, String bindCode, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "bindCode", bindCode);
		post(NetConstants.BIND_SUBMIT, obj, listener);
	}

	public void bindInfo(int wangcaiId, String bindCode, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "bindCode", bindCode);
		post(NetConstants.BIND_INFO, obj, listener);
	}

	public void bindUndo(int wangcaiId, NetListener listener) {
		post(NetConstants.BIND_UNDO, idObject(wangcaiId), listener);
	}

	public void updateName(int wangcaiId, String name, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "name", name);
		post(NetConstants.USER_UPDATENAME, obj, listener);
	}

	public void updateGender(int wangcaiId, int gender, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "gender", gender);
		post(NetConstants.USER_UPDATEGENDER, obj, listener);
	}

	public void getSystemNotice(int wangcaiId, int version, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "version", version);
		post(NetConstants.USER_NOTICE, obj, listener);
	}

	public void personInfo(int wangcaiId, int version, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "version", version);
		post(NetConstants.USER_PERSONINFO, obj, listener);
	}

	public void sendFeedBack(int wangcaiId, String content, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "content", content);
		post(NetConstants.USER_FEEDBACK, obj, listener);
	}

	/**
	 * 上传图片(同步执行), 返回服务器应答的JSON字符串
	 */
	public String uploadImage(int wangcaiId, int type, String path) {
		final NetBaseResult[] result = new NetBaseResult[1];
		// id and type travel as query parameters in the URL, not in a JSON body. The URL starts
		// from whatever BASE_URL holds when this runs.
		new UpLoadFileRunnable(NetConstants.BASE_URL + NetConstants.UPLOADIMAGE + "?id=" + wangcaiId + "&type=" + type,
				path, new NetListener() {
					@Override
					public void onResult(NetBaseResult r) {
						result[0] = r;
					}
				}).run();
		// Returns null when nothing called back or the answer has no object. Otherwise it returns
		// that object as JSON text.
		return result[0] == null || result[0].object == null ? null : result[0].object.toString();
	}

	public void applySubmit(JSONObject param, NetListener listener) {
		// param is sent as it is, with no idObject, so the caller must put "id" and every other
		// field itself.
		post(NetConstants.APPLY_SUBMIT, param, listener);
	}

	public void applyDelete(int wangcaiId, int applyId, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "applyId", applyId);
		post(NetConstants.APPLY_DELETE, obj, listener);
	}

	public void getApplyFlow(int wangcaiId, int type, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "type", type);
		post(NetConstants.APPLY_FLOW, obj, listener);
	}

	public void isRead(int wangcaiId, int type, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "type", type);
		post(NetConstants.APPLY_ISREAD, obj, listener);
	}

	public void getApplyAuditList(int wangcaiId, int type, int eType, int page, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "type", type);
		put(obj, "eType", eType);
		put(obj, "page", page);
		post(NetConstants.APPLY_AUDITLIST, obj, listener);
	}

	public void getAuditApplyFlow(int wangcaiId, int rsId, int agree, String desc, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "rsId", rsId);
		put(obj, "agree", agree);
		put(obj, "desc", desc);
		post(NetConstants.APPLY_AUDITLIST_FLOW, obj, listener);
	}

	public void getHolidayTime(int wangcaiId, int type, long startTime, long endTime, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "type", type);
		// startTime and endTime are in seconds, as are all times sent by this class.
		put(obj, "startTime", startTime);
		put(obj, "endTime", endTime);
		post(NetConstants.APPLY_HOLIDAYTIME, obj, listener);
	}

	public void deleteCcApplyLog(int wangcaiId, int id, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "logId", id);
		post(NetConstants.APPLY_DELETECCAPPLYLOG, obj, listener);
	}

	public void statisticsUser(int wangcaiId, int userId, long startTime, long endTime, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "userId", userId);
		put(obj, "startTime", startTime);
		put(obj, "endTime", endTime);
		post(NetConstants.STATISTICS_USER, obj, listener);
	}

	public void statisticsDept(int wangcaiId, long startTime, long endTime, int page, int type, String deptId,
			NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "startTime", startTime);
		put(obj, "endTime", endTime);
		put(obj, "page", page);
		put(obj, "type", type);
		// deptId is a string here, while the other ids are ints.
		put(obj, "deptId", deptId);
		post(NetConstants.STATISTICS_DEPT, obj, listener);
	}

	public void statisticsDeptTotal(int wangcaiId, long startTime, long endTime, String deptId, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "startTime", startTime);
		put(obj, "endTime", endTime);
		put(obj, "deptId", deptId);
		post(NetConstants.STATISTICS_TOTAL, obj, listener);
	}

	public void getTravelClock(int wangcaiId, int userId, long time, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "userId", userId);
		put(obj, "time", time);
		post(NetConstants.STATISTICS_TRADDR, obj, listener);
	}

	public void scheduleCalendar(int wangcaiId, long date, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "date", date);
		post(NetConstants.SCHEDULE_CALENDAR, obj, listener);
	}

	/**
	 * @param type 0预签到, 1打卡, 2外勤打卡
	 */
	public void getGpsClock(int type, int wangcaiId, String token, JSONArray address, NetListener listener) {
		JSONObject obj = idObject(wangcaiId);
		put(obj, "type", type);
		put(obj, "token", token);
		// address is nested in the body as a JSON array.
		put(obj, "address", address);
		post(NetConstants.GPS_CLOCK, obj, listener);
	}

	public void getGpsTravelAddress(int wangcaiId, NetListener listener) {
		post(NetConstants.GPS_TRAVEL, idObject(wangcaiId), listener);
	}

	/**
	 * 数据同步, versions为各类数据本地的最大版本号
	 */
	public void dataSync(int wangcaiId, JSONObject versions, NetListener listener) {
		// Writes "id" into the caller's own versions object, which is then sent. The caller's
		// object is changed, and any "id" already in it is overwritten.
		put(versions, "id", wangcaiId);
		post(NetConstants.DATA_SYNC, versions, listener);
	}

	private void post(String url, JSONObject obj, NetListener listener) {
		// The overload that takes no context. Every call except getAppVersion and getApiHost goes
		// through it.
		NetHttp.net.post(url, obj, listener);
	}

	private JSONObject idObject(int wangcaiId) {
		// Each call builds a fresh object, so fields added for one request never reach another.
		JSONObject obj = new JSONObject();
		put(obj, "id", wangcaiId);
		return obj;
	}

	private static void put(JSONObject obj, String key, Object value) {
		try {
			// JSONObject.put throws for a null key or a NaN or infinite number. The exception is
			// only printed, so the field is missing and the request still goes out.
			obj.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

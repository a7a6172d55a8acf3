/*
 * Background service that, while it exists, listens for a login broadcast and a sync broadcast and
 * handles each on a new thread. A login request signs in with the stored phone number and the
 * password from the intent, then checks binding for the given id, and a bound result leads to a
 * sync. A sync sends the newest local version of each table to the server, and saveData writes the
 * reply through the parse helpers. Outcomes reach the UI only as ObserverManager actions posted to
 * the main thread.
 */
package renralix.kaoqin.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.constats.AppConstants;
import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.core.ApplyParseHelper;
import renralix.kaoqin.app.core.DeptParseHelper;
import renralix.kaoqin.app.core.GpsSetParseHelper;
import renralix.kaoqin.app.core.JobParseHelper;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.core.TipsParseHelper;
import renralix.kaoqin.app.core.UserParseHelper;
import renralix.kaoqin.app.core.VacationParseHelper;
import renralix.kaoqin.app.dao.DaoDatabase;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.CompanyInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetWorkUtils;

/**
 * 后台服务: 收到登录请求时用保存的帐号重新登录并检查绑定, 收到同步请求时从服务器同步数据到本地数据库
 */
public class DataService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Used only as a started service; returning null refuses binding.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_REQUEST_LOGIN);
		filter.addAction(AppConstants.ACTION_REQUEST_SYNCDATA);
		// The receiver exists only between onCreate and onDestroy, so requests broadcast while the
		// service is stopped are not handled.
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			// onReceive runs on the main thread, so network and database work goes to a new thread
			// for each broadcast, and two requests can run at the same time.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// An empty BASE_URL triggers getApiHost before any request is made.
					if (TextUtils.isEmpty(NetConstants.BASE_URL)) {
						NetWorkUtils.getApiHost(DataService.this, null);
					}
					if (AppConstants.ACTION_REQUEST_LOGIN.equals(intent.getAction())) {
						login(intent.getIntExtra("id", 0), intent.getStringExtra("pwd"),
								intent.getStringExtra("notification"));
					} else {
						// Only the two filtered actions arrive, so any action other than login
						// means sync.
						syncData();
					}
				}
			}).start();
		}
	};

	private void login(final int wangcaiId, String pwd, String notification) {
		SettingInfo setting = SettingInfo.getInstance(this);
		NetWorkUtils.getInstance().login(MyUtils.getDeviceUUID(), setting.getCountryCode(), setting.getPhone(), pwd,
				notification, "", new NetListener() {
					@Override
					public void onResult(NetBaseResult result) {
						if (result.code != 0) {
							// A negative code is reported to observers as -1 and a positive one as
							// 0; binding is checked only after a code of 0.
							notifyObserver("net_update", result.code < 0 ? -1 : 0);
							return;
						}
						notifyObserver("net_update", 0);
						checkBind(wangcaiId);
					}
				});
	}

	private void checkBind(int wangcaiId) {
		NetWorkUtils.getInstance().bindResult(wangcaiId, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				if (result.code != 0) {
					return;
				}
				BindResultInfo info = BindResultInfo.getInstance(DataService.this);
				// Status before the update, to tell losing a binding apart from never having had
				// one.
				int oldStatus = info.getStatus();
				info.setJson(result.object);
				info.saveInfoToXml(DataService.this);
				if (info.getStatus() == BindResultInfo.BINDSTATUS_BIND) {
					syncData();
				} else if (oldStatus == BindResultInfo.BINDSTATUS_BIND) {
					notifyObserver("bind_result", 0);
				}
			}
		});
	}

	private void syncData() {
		final int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		final BindResultInfo bind = BindResultInfo.getInstance(this);
		// The database path is built from the id and the bound user id, so nothing is synced
		// without a binding.
		if (bind.getStatus() != BindResultInfo.BINDSTATUS_BIND) {
			return;
		}
		DaoDatabase.config(this, MyUtils.getDatabasePath(getPackageName(), wangcaiId, bind.getUserId()),
				"my_database.db");
		JSONObject versions = new JSONObject();
		try {
			// The keys name the sections that saveData reads from the reply; each value is the
			// newest local version, 0 for an empty table.
			versions.put("dept", maxVersion("deptinfo", null));
			versions.put("user", maxVersion("userinfo", null));
			versions.put("vacation", maxVersion("vacationinfo", null));
			versions.put("gpsSet", maxVersion("gpssetinfo", null));
			// Applications are versioned per applyType, so the two types are queried separately.
			versions.put("apply0", maxVersion("applyinfo", "0"));
			versions.put("apply1", maxVersion("applyinfo", "1"));
		} catch (Exception e) {
			e.printStackTrace();
			// A failed query cancels the sync rather than sending an incomplete set of versions.
			return;
		}
		NetWorkUtils.getInstance().dataSync(wangcaiId, versions, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				if (result.code == 0) {
					saveData(result.object, wangcaiId, bind.getUserId());
				}
			}
		});
	}

	/**
	 * Static and synchronized, so replies from concurrent syncs are saved one at a time.
	 */
	private static synchronized void saveData(JSONObject obj, int wangcaiId, int userId) {
		Context context = renralix.kaoqin.app.ac.MyApplication.getContext();
		if (DeptParseHelper.parseDept(obj.optJSONObject("dept"))) {
			notifyObserver("dept_update", 0);
		}
		UserParseHelper.parseUser(obj.optJSONObject("user"));
		JobParseHelper.parseJob(obj.optJSONObject("job"));
		if (obj.has("company")) {
			CompanyInfo company = new CompanyInfo();
			company.setJson(obj.optJSONObject("company"));
			company.saveInfo(context, wangcaiId, userId);
		}
		VacationParseHelper.parseVacation(obj.optJSONObject("vacation"));
		if (GpsSetParseHelper.parseGpsSet(obj.optJSONObject("gpsSet"))) {
			notifyObserver("data_gpsSet", 0);
		}
		// The apply0 result is stored first and the apply1 call sits left of ||, so both sections
		// are always parsed.
		boolean apply = ApplyParseHelper.parseApply(obj.optJSONObject("apply0"), 0);
		if (ApplyParseHelper.parseApply(obj.optJSONObject("apply1"), 1) || apply) {
			notifyObserver("data_apply", 0);
		}
		if (TipsParseHelper.parseTips(obj.optJSONObject("tips"), context)) {
			notifyObserver("data_tips_main", 0);
			notifyObserver("data_tips_apply", 0);
		}
		// data_update is sent after every saved reply, whether or not any section changed.
		notifyObserver("data_update", 0);
	}

	/**
	 * 本地表中最大的版本号, 没有数据时为0
	 */
	private static int maxVersion(String table, String applyType) throws Exception {
		Cursor cursor = applyType == null
				? DaoDatabase.getInstance().getReadableDatabase().rawQuery("select max(version) from " + table, null)
				: DaoDatabase.getInstance().getReadableDatabase()
						.rawQuery("select max(version) from " + table + " where applyType = ?", new String[] { applyType });
		// max() returns one row even for an empty table, and its NULL is read as 0.
		int version = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return version;
	}

	private static void notifyObserver(final String action, final int position) {
		// Posting to the main looper lets observers update views even though saveData runs on a
		// worker thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ObserverManager.getInstance().callObserver(action, position);
			}
		});
	}
}

package renralix.kaoqin.app.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.UUID;

import renralix.kaoqin.app.ac.MyApplication;
import renralix.kaoqin.app.constats.SpConstants;
import renralix.kaoqin.app.core.ASimpleCache;
import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.ApplyPro;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.GpsSetInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.UserInfo;
import renralix.kaoqin.app.model.info.VacationInfo;

/**
 * App-wide helpers: the per-account database folder, the app version, the device id sent as
 * "token", unit conversion, and wiping an account's local data.
 */
public class MyUtils {

	/** SpUtils key of the generated device id; cleanUserData leaves it in place. */
	private static final String KEY_DEVICE_UUID = "device_uuid";

	/**
	 * Folder of the database of one account in one company, in the scheme MySaveFileModel uses:
	 * "<data>/<pkg>/wangcaiId_<w>/userId_<u>", where <data> is the folder that holds the app's
	 * own data folder (/data/data on a device).
	 */
	public static String getDatabasePath(String pkg, int wangcaiId, int userId) {
		// getParent climbs one level, e.g. dataDir /data/data/app gives /data/data, and pkg with
		// the two id folders goes under that.
		File dataDir = new File(MyApplication.getContext().getApplicationInfo().dataDir);
		return dataDir.getParent() + File.separator + pkg + File.separator + "wangcaiId_"
				+ wangcaiId + File.separator + "userId_" + userId;
	}

	/**
	 * versionCode of the installed app, 0 if the package manager does not know it.
	 */
	public static int getAppVerCode() {
		Context context = MyApplication.getContext();
		// Stays 0 when the lookup throws.
		int verCode = 0;
		try {
			verCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verCode;
	}

	/**
	 * An id of this installation that stays the same across runs: a random UUID made on first
	 * use and kept in SpUtils. It is sent as the "token" of login and clock-in.
	 */
	public static synchronized String getDeviceUUID() {
		Context context = MyApplication.getContext();
		// The method is synchronized so that two first calls cannot each store a different UUID.
		String uuid = SpUtils.getString(context, KEY_DEVICE_UUID, null);
		// An empty stored value counts as missing and is replaced by a new UUID.
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
			SpUtils.putString(context, KEY_DEVICE_UUID, uuid);
		}
		return uuid;
	}

	public static int dip2px(Context context, int dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive values: 3 dp at density 1.5 is
		// 4.5, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int sp2px(Context context, int spValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * Wipes the local data of the current account after an unbind, a suspension or "clear
	 * cache": every row of the database tables, the ASimpleCache entries, the image caches, the
	 * tip counters and the clock-in locks. SettingInfo (phone, password, push id) and
	 * BindResultInfo stay, so the login screen can be filled in again.
	 */
	public static void cleanUserData() {
		Context context = MyApplication.getContext();

		// With null arguments every row is deleted, as the method comment states; the tables
		// themselves stay.
		ModelUpdate.delete(new DeptInfo(), null, null);
		ModelUpdate.delete(new UserInfo(), null, null);
		ModelUpdate.delete(new JobInfo(), null, null);
		ModelUpdate.delete(new ApplyInfo(), null, null);
		ModelUpdate.delete(new ApplyPro(), null, null);
		ModelUpdate.delete(new AddressInfo(), null, null);
		ModelUpdate.delete(new VacationInfo(), null, null);
		ModelUpdate.delete(new GpsSetInfo(), null, null);

		ASimpleCache.get(context).clear();
		ImageLoader.getInstance().clearMemoryCache();
		ImageLoader.getInstance().clearDiskCache();

		// The four tip counters go back to 0.
		SpUtils.putInt(context, SpConstants.APPLY, 0);
		SpUtils.putInt(context, SpConstants.PASS, 0);
		SpUtils.putInt(context, SpConstants.REJECT, 0);
		SpUtils.putInt(context, SpConstants.COPY, 0);
		// Zeroing these three times lifts the clock-in locks.
		SpUtils.putInt(context, SpConstants.TIME_CLOCK_GPS, 0);
		SpUtils.putInt(context, SpConstants.TIME_CLOCK_PVA, 0);
		SpUtils.putInt(context, SpConstants.TIME_CLOCK_TRV, 0);
	}
}

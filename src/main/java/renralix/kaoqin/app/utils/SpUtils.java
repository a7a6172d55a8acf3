package renralix.kaoqin.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes the app's simple settings, all kept in one SharedPreferences file.
 */
public class SpUtils {

	/** Name of the one preferences file behind every key. */
	public static final String SP_NAME = "kaoqin_sp";

	private static SharedPreferences getSp(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getSp(context).getString(key, defValue);
	}

	/**
	 * A null value removes the key, so a later getString returns its default.
	 */
	public static void putString(Context context, String key, String value) {
		// commit writes to disk before returning, so it blocks the calling thread and the value is
		// stored once this returns.
		getSp(context).edit().putString(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}
}

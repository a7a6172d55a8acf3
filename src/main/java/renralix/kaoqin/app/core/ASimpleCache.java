package renralix.kaoqin.app.core;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import renralix.kaoqin.app.utils.Md5;

/**
 * A small file cache of JSON objects in the app's cache folder, with the calls of the
 * open-source ACache that the screens use: one file per key, an optional lifetime in seconds
 * after which the entry reads as absent and is deleted.
 * 
 * File layout: the first line holds the expiry time in epoch milliseconds (0 = never expires),
 * the rest is the JSON text in UTF-8. The file name is the MD5 of the key.
 */
public class ASimpleCache {

	private static final String CACHE_DIR_NAME = "ASimpleCache";

	/**
	 * Keyed by absolute folder path, so all contexts of the app share one instance. The
	 * synchronized methods then serialize access to that folder.
	 */
	private static final Map<String, ASimpleCache> mInstanceMap = new HashMap<String, ASimpleCache>();

	private final File mCacheDir;

	private ASimpleCache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * The cache in <cache dir>/ASimpleCache of the context's app; one instance per folder.
	 */
	public static ASimpleCache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), CACHE_DIR_NAME);
		synchronized (mInstanceMap) {
			ASimpleCache cache = mInstanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ASimpleCache(dir);
				mInstanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}

	/**
	 * Stores value under key with no expiry. A null value removes the key, so a later read
	 * returns null (screens pass optJSONObject results that may be absent).
	 */
	public void put(String key, JSONObject value) {
		// Expiry 0 is the never-expires marker checked by getAsJSONObject.
		save(key, value, 0);
	}

	/**
	 * Stores value under key for saveTime seconds. A null value removes the key.
	 */
	public void put(String key, JSONObject value, int saveTime) {
		// 1000L keeps the product in long; int seconds times 1000 would overflow past about 24.8
		// days. Example: saveTime 60 gives now + 60000 ms. saveTime 0 gives an entry that expires
		// one millisecond later.
		save(key, value, System.currentTimeMillis() + saveTime * 1000L);
	}

	/**
	 * The stored object, or null when the key is absent, expired (the file is then deleted) or
	 * unreadable.
	 */
	public synchronized JSONObject getAsJSONObject(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		String content = readFile(file);
		if (content == null) {
			return null;
		}
		// The first newline always ends the expiry, because a number contains none.
		int index = content.indexOf('\n');
		if (index < 0) {
			// A file with no newline, or an unparsable one, reads as absent but is not deleted.
			return null;
		}
		try {
			long expiry = Long.parseLong(content.substring(0, index));
			// The comparison is strict, so the entry is still returned at the exact expiry
			// millisecond.
			if (expiry != 0 && System.currentTimeMillis() > expiry) {
				file.delete();
				return null;
			}
			return new JSONObject(content.substring(index + 1));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Deletes the entry of key; true if a file was deleted.
	 */
	public synchronized boolean remove(String key) {
		return getFile(key).delete();
	}

	/**
	 * Deletes every entry.
	 */
	public synchronized void clear() {
		File[] files = mCacheDir.listFiles();
		// listFiles returns null when the folder does not exist yet.
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	private synchronized void save(String key, JSONObject value, long expiry) {
		File file = getFile(key);
		if (value == null) {
			file.delete();
			return;
		}
		if (!mCacheDir.exists()) {
			// FileOutputStream fails if the folder is missing, so the folder is created on first
			// write.
			mCacheDir.mkdirs();
		}
		String content = expiry + "\n" + value.toString();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(content.getBytes("UTF-8"));
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// Write errors are only printed, so the caller cannot tell the entry was not stored.
			e.printStackTrace();
		}
	}

	private File getFile(String key) {
		return new File(mCacheDir, Md5.getMd5String(key));
	}

	private static String readFile(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The whole file is read into memory. On any read error the result is null.
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}

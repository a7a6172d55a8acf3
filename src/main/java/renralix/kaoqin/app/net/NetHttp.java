/*
 * Runs all HTTP work off the caller's thread. get, post, down and upfile wrap their arguments in a
 * runnable, submit it to one shared pool, and record its Future in mList for cancel. The static
 * helpers build request parameters. They also turn either a local failure code or a JSON reply
 * into the NetBaseResult that runners pass to listeners.
 */
package renralix.kaoqin.app.net;

import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.ac.MyApplication;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.constats.AppConstants;
import renralix.kaoqin.app.utils.NetErrorCode;

/**
 * 所有http请求都在此类处理
 */
public class NetHttp {
	/**
	 * Shared instance; each new NetHttp gets its own pool and its own Future list.
	 */
	public static NetHttp net = new NetHttp();

	public static final int CORE_POOL_SIZE = 8;
	private ThreadPoolExecutor threadPool;
	private List<Future<?>> mList = new ArrayList<Future<?>>();

	public static final int NET_RESULT_CODE_OK = 200;
	/**
	 * Negative codes are produced locally; getNetBaseResult(int) maps -1 to the timeout message
	 * and any other code to the generic failure text.
	 */
	public static final int NET_RESULT_TIMEOUT = -1;
	public static final int NET_RESULT_ERROR = -2;
	public static final int NET_RESULT_SERVER = 1;

	public NetHttp() {
		// A cached pool has no thread limit; a core size of 8 keeps up to eight created threads
		// alive instead of letting them time out when idle.
		threadPool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
		threadPool.setCorePoolSize(CORE_POOL_SIZE);
	}

	// GET 请求
	public void get(String url, HashMap<String, String> params,
			NetListener listener) {
		Future<?> future = threadPool.submit(new GetRunnable(url, params,
				listener));
		mList.add(future);
	}

	public void post(String url, JSONObject sendData,
			NetListener listener) {
		Future<?> future = threadPool.submit(new PostRunnable(url, sendData, listener));
		mList.add(future);
	}
	public void post(Context context, String url, int type, JSONObject sendData,
			NetListener listener) {
		Future<?> future = threadPool.submit(new PostRunnable(context, url, type, sendData, listener));
		mList.add(future);
	}

	public void down(String url, String path, OnDownloadListener listener) {
		Future<?> future = threadPool
				.submit(new DownRunnable(url, path, listener));
		mList.add(future);
	}
	public void upfile(String url, String path, NetListener listener) {
		Future<?> future = threadPool
				.submit(new UpLoadFileRunnable(url, path, listener));
		mList.add(future);
	}

	public void cancel() {
		// Interrupts each unfinished task and empties the list; until this is called, mList keeps
		// every Future ever submitted.
		Iterator<Future<?>> it = mList.iterator();
		while (it.hasNext()) {
			Future<?> future = it.next();
			if (null != future && !future.isDone()) {
				future.cancel(true);
			}
			it.remove();
		}
	}

	/**
	 * Joins entries in map iteration order as key=value with &, values UTF-8 URL-encoded and keys
	 * unchanged: {name: "a b"} on /x gives /x?name=a+b. Null params still yield a trailing ?.
	 */
	public static String buildGetMethod(String url, Map<String, String> params) {
		String p = "";
		int flag = 0;
		if (null != params) {
			for (Map.Entry<String, String> m : params.entrySet()) {
				String va;
				try {
					va = URLEncoder.encode(m.getValue(), "UTF-8");
					if (flag == 0) {
						p += m.getKey() + "=" + va;
					} else {
						p += "&" + m.getKey() + "=" + va;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				flag++;
			}
		}
		return url + "?" + p;
	}

	public static List<NameValuePair> buildPostMethod(String url,
			Map<String, String> params) {
		// Values are copied unencoded; null params give an empty list.
		List<NameValuePair> retParams = new ArrayList<NameValuePair>();
		if (null != params) {
			for (Map.Entry<String, String> m : params.entrySet()) {
				retParams.add(new BasicNameValuePair(m.getKey(), m.getValue()));
			}
			return retParams;
		}
		return retParams;
	}

	// 错误处理
	public static NetBaseResult getNetBaseResult(int code) {
		// Used for failures with no reply body, including non-200 HTTP statuses passed in by the
		// upload runner.
		NetBaseResult result = new NetBaseResult();
		result.code = code;
		if (code == NetHttp.NET_RESULT_TIMEOUT) {
			result.errorMsg = MyApplication.getContext()
					.getString(R.string.str_netTimeout);
		} else {
			result.errorMsg = MyApplication.getContext()
					.getString(R.string.str_netFail);
		}

		return result;

	}

	// 获取返回值
	public static NetBaseResult getNetBaseResult(String value) throws JSONException {
		NetBaseResult result = new NetBaseResult();
		// Throws JSONException unless value is a JSON object; without a code field, code stays 0,
		// which equals SUCCESS.
		JSONObject obj = new JSONObject(value);
		result.object = obj;
		if (obj.has("code")) {
			result.code = obj.getInt("code");
			// These session errors are also broadcast app-wide with the code, besides being
			// returned to the caller.
			if (result.code == NetErrorCode.ERROR_UNLOGIN || result.code == NetErrorCode.ERROR_OTHERLOGIN
					|| result.code == NetErrorCode.ERROR_UNBIND) {
				Intent it = new Intent(
						AppConstants.ACTION_NET_ERROR);
				it.putExtra("code", result.code);
				MyApplication.getContext().sendBroadcast(it);
			}
		}
		if (obj.has("tag")) {
			obj.getInt("tag");
		}
		return result;
	}

}

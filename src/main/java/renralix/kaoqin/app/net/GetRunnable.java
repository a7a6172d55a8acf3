/*
 * Performs one GET request on whatever thread runs it and passes the outcome to the listener. The
 * URL is built by NetHttp.buildGetMethod and opened with MyHttpPost's timeouts. A 200 reply
 * becomes a NetBaseResult from its UTF-8 body, and any other status becomes one from the code.
 */
package renralix.kaoqin.app.net;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class GetRunnable implements Runnable {
	private String mUrl;
	private HashMap<String, String> mParams;
	private NetListener mListener;

	public GetRunnable(String url, HashMap<String, String> params, NetListener listener) {
		this.mUrl = url;
		this.mParams = params;
		this.mListener = listener;
	}

	@Override
	public void run() {
		NetBaseResult result;
		try {
			HttpURLConnection con = MyHttpPost.open(NetHttp.buildGetMethod(mUrl, mParams));
			int code = con.getResponseCode();
			result = code == HttpURLConnection.HTTP_OK
					? NetHttp.getNetBaseResult(new String(MyHttpPost.read(con.getInputStream()), "UTF-8"))
					: NetHttp.getNetBaseResult(code);
			con.disconnect();
		} catch (SocketTimeoutException e) {
			result = NetHttp.getNetBaseResult(NetHttp.NET_RESULT_TIMEOUT);
		} catch (Exception e) {
			result = NetHttp.getNetBaseResult(NetHttp.NET_RESULT_ERROR);
		}
		if (mListener != null) {
			mListener.onResult(result);
		}
	}
}

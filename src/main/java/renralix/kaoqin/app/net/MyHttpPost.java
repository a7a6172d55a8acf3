/*
 * Sends JSON by HTTP POST and keeps a server session across app restarts by storing the session
 * cookie through SpUtils. send runs on the calling thread and gives its NetBaseResult to the
 * listener before returning. open and read are package helpers that GetRunnable also uses, so GET
 * and POST share timeouts and body reading.
 */
package renralix.kaoqin.app.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

import renralix.kaoqin.app.ac.MyApplication;
import renralix.kaoqin.app.utils.SpUtils;

/**
 * 以POST发送JSON; 会话由服务器的cookie保持, cookie保存在本地, 重启应用后会话仍有效
 */
public class MyHttpPost {
	/**
	 * Milliseconds: 10 s to connect and 20 s between reads; a read that stalls ends in
	 * SocketTimeoutException.
	 */
	public static final int CONNECT_TIMEOUT = 10000;
	public static final int READ_TIMEOUT = 20000;
	private static final String COOKIE = "session_cookie";

	public static void send(String url, JSONObject obj, NetListener listener) throws Exception {
		HttpURLConnection con = open(url);
		try {
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			con.setRequestProperty("Cookie", SpUtils.getString(MyApplication.getContext(), COOKIE, ""));
			OutputStream out = con.getOutputStream();
			out.write((obj == null ? "{}" : obj.toString()).getBytes("UTF-8"));
			out.close();
			int code = con.getResponseCode();
			String cookie = con.getHeaderField("Set-Cookie");
			if (cookie != null) {
				// Only the name=value pair before the first ';' is stored, without attributes such
				// as Path, so it can be sent back unchanged in the Cookie header.
				SpUtils.putString(MyApplication.getContext(), COOKIE, cookie.split(";")[0]);
			}
			NetBaseResult result = code == HttpURLConnection.HTTP_OK
					? NetHttp.getNetBaseResult(new String(read(con.getInputStream()), "UTF-8"))
					: NetHttp.getNetBaseResult(code);
			if (listener != null) {
				listener.onResult(result);
			}
		} catch (ConnectException e) {
			// Connection and DNS failures are rethrown as HttpHostConnectException naming host and
			// port; other exceptions propagate unchanged, and finally disconnects on every path.
			throw new HttpHostConnectException(e, new HttpHost(con.getURL().getHost(), con.getURL().getPort()));
		} catch (UnknownHostException e) {
			throw new HttpHostConnectException(e, new HttpHost(con.getURL().getHost(), con.getURL().getPort()));
		} finally {
			con.disconnect();
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(CONNECT_TIMEOUT);
		con.setReadTimeout(READ_TIMEOUT);
		con.setUseCaches(false);
		return con;
	}

	static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 only at the end of the stream, so the whole body is copied in chunks of
		// up to 1024 bytes.
		while ((length = is.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		is.close();
		return out.toByteArray();
	}
}

/*
 * Uploads one local file as a single multipart/form-data field named file over HttpURLConnection,
 * writing the boundary lines by hand around the raw bytes. An HTTP 200 body is read as text and
 * parsed into a NetBaseResult. Any other status becomes a code-only result, and any exception
 * becomes NET_RESULT_ERROR; each result goes to the listener if one is set.
 */
package renralix.kaoqin.app.net;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpLoadFileRunnable implements Runnable {
	private String mUrl;
	private String mPath;
	private NetListener mListener;

	public UpLoadFileRunnable(String url, String path, NetListener listener) {
		this.mListener = listener;
		this.mUrl = url;
		this.mPath = path;
	}

	@Override
	public void run() {
		String strBoundary = "*****";
		String strPrefix = "--";
		String strLineEnd = "\r\n";
		// A null or empty URL ends the task without calling the listener.
		if (mUrl == null || "".equals(mUrl)) {
			return;
		}
		try {
			URL url = new URL(mUrl);

			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + strBoundary);

			DataOutputStream ds = new DataOutputStream(con.getOutputStream());

			ds.writeBytes(strPrefix + strBoundary + strLineEnd);
			// The filename parameter carries the whole path as given, not just its last segment.
			ds.writeBytes("Content-Disposition: form-data; " + "name=\""
					+ "file" + "\";filename=\"" + mPath + "\"" + strLineEnd);
			ds.writeBytes(strLineEnd);

			File file = new File(mPath);
			FileInputStream fStream = new FileInputStream(file);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;

			// The finally closes the file even if writing to the connection fails mid-copy; the
			// outer catch then reports the failure.
			try {
				while ((length = fStream.read(buffer)) != -1) {
					ds.write(buffer, 0, length);
				}
			} finally {
				fStream.close();
			}
			// The CRLF ends the file part, and the boundary followed by -- is the closing
			// delimiter of the multipart body.
			ds.writeBytes(strLineEnd);
			ds.writeBytes(strPrefix + strBoundary + strPrefix + strLineEnd);
			ds.flush();
			int responseCode = con.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				StringBuilder sbResult = new StringBuilder();
				if (is != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is, "UTF-8"));
					String strLine = null;
					// readLine drops line breaks, so a multi-line reply is joined into one string
					// before JSON parsing; a parse error lands in the catch as NET_RESULT_ERROR.
					while ((strLine = reader.readLine()) != null) {
						sbResult.append(strLine);
					}
					reader.close();
					reader = null;
					is.close();
					is = null;
				}
				String str = sbResult.toString();
				if (mListener != null) {
					mListener.onResult(NetHttp.getNetBaseResult(str));
				}
				ds.close();
				return;
			} else {
				if (mListener != null) {
					mListener.onResult(NetHttp.getNetBaseResult(responseCode));
				}
				ds.close();
				con.disconnect();
				return;
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_ERROR));
			}
		}
	}

}

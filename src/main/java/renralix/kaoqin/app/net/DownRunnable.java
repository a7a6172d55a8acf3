/*
 * Downloads one URL to a file on whatever thread runs it and reports to the listener. The listener
 * gets onStart, then onDownload after each chunk, then onComplete once. onComplete receives the
 * HTTP status, where 200 means the body was written. It receives NetHttp.NET_RESULT_ERROR if any
 * exception is thrown, including one from the listener itself.
 */
package renralix.kaoqin.app.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * 下载文件到path; onDownload(总长度, 已下载长度), onComplete(200)表示成功, 否则为HTTP状态或错误码
 */
public class DownRunnable implements Runnable {
	private String mUrl;
	private String mPath;
	private OnDownloadListener mListener;

	public DownRunnable(String url, String path, OnDownloadListener listener) {
		this.mUrl = url;
		this.mPath = path;
		this.mListener = listener;
	}

	@Override
	public void run() {
		int result;
		try {
			mListener.onStart();
			HttpURLConnection con = MyHttpPost.open(mUrl);
			result = con.getResponseCode();
			if (result == HttpURLConnection.HTTP_OK) {
				// getContentLength gives -1 when the length is unknown, and that value is passed
				// on to onDownload as total.
				int total = con.getContentLength();
				File file = new File(mPath);
				// Creates any missing parent folders so that FileOutputStream can open the path.
				file.getParentFile().mkdirs();
				InputStream is = con.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[4096];
				int progress = 0;
				int length;
				// For a 10000-byte body, progress runs 4096, 8192, 10000 if each read fills the
				// buffer. A read may also return fewer bytes.
				while ((length = is.read(buffer)) != -1) {
					out.write(buffer, 0, length);
					progress += length;
					mListener.onDownload(total, progress);
				}
				out.close();
				is.close();
			}
			con.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			result = NetHttp.NET_RESULT_ERROR;
		}
		mListener.onComplete(result);
	}
}

/*
 * Sends one JSON POST. withData takes the target URL from the stored gate host when type is 1, and
 * from NetConstants.BASE_URL otherwise. It then hands the body and listener to MyHttpPost.send.
 * Setup and transport failures are caught and turned into locally coded NetBaseResults, which are
 * delivered to the listener on the thread running this task.
 */
package renralix.kaoqin.app.net;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONObject;

import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.constats.SpConstants;
import renralix.kaoqin.app.utils.SpUtils;

public class PostRunnable implements Runnable {
	private String mUrl;
	private NetListener mListener;
	private JSONObject mObj;
	/**
	 * Stays 0 unless set by the five-argument constructor; only 1 selects the gate host, which
	 * also needs mContext to read preferences.
	 */
	private int mType = 0;
	private Context mContext;

	public PostRunnable(Context context, String url, int type, JSONObject obj,
			NetListener listener) {
		this.mContext = context;
		this.mListener = listener;
		this.mType = type;
		this.mObj = obj;
		this.mUrl = url;
	}

	public PostRunnable(String url, JSONObject obj, NetListener listener) {
		this.mListener = listener;
		this.mObj = obj;
		this.mUrl = url;
	}

	private void withData() throws UnsupportedEncodingException {
		String url = this.mUrl;
		if (this.mType == 1) {
			String gateHost = SpUtils.getString(mContext,
					SpConstants.GATE_HOST, "");
			if (TextUtils.isEmpty(gateHost)) {
				if (null != mListener) {
					mListener
							.onResult(NetHttp
									.getNetBaseResult(NetHttp.NET_RESULT_ERROR));
				}
				return;
			}
			 url = "http://" + gateHost + "/gate" + this.mUrl;
		} else {
			if (TextUtils.isEmpty(NetConstants.BASE_URL)) {
				if (null != mListener) {
					mListener
							.onResult(NetHttp
									.getNetBaseResult(NetHttp.NET_RESULT_ERROR));
				}
				return;
			}
			url = NetConstants.BASE_URL + this.mUrl;
		}
		// Catch order matters: both timeout types map to NET_RESULT_TIMEOUT and a refused
		// connection maps to NET_RESULT_ERROR, before the catch-all reports NET_RESULT_SERVER.
		try {
			MyHttpPost.send(url, mObj, mListener);
		} catch (ConnectTimeoutException e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_TIMEOUT));
			}
		} catch (SocketTimeoutException e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_TIMEOUT));
			}
			if (null != e) {
				e.printStackTrace();
			}
		} catch (HttpHostConnectException e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_ERROR));
			}
		} catch (Exception e) {
			if (mListener != null) {
				mListener.onResult(NetHttp
						.getNetBaseResult(NetHttp.NET_RESULT_SERVER));
			}
			if (null != e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void run() {
		try {
			withData();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

}

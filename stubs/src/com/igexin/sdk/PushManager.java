/*
 * Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (the 2.x broadcast contract). No push
 * service runs: initialize gives the app its client id as Getui's broadcast would, and sendPayload
 * delivers a pass-through message the same way, for a run or a test to act as the push server.
 * Both are broadcasts to the app's own package with the action "com.igexin.sdk.action." + package
 * name, the extra int "action" (10002 = client id, 10001 = message) and the extra String
 * "clientid" or byte[] "payload". The client id is a random id made on the first initialize and
 * kept in the SharedPreferences file "getui_stand_in", so it stays the same across starts.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class PushManager {

	public static final int GET_MSG_DATA = 10001;
	public static final int GET_CLIENTID = 10002;

	private static final String PREFS = "getui_stand_in";
	private static final String KEY_CLIENT_ID = "clientid";

	private static PushManager sInstance;

	private PushManager() {
	}

	public static synchronized PushManager getInstance() {
		if (sInstance == null) {
			sInstance = new PushManager();
		}
		return sInstance;
	}

	public void initialize(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String clientId = prefs.getString(KEY_CLIENT_ID, null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_CLIENT_ID, clientId).commit();
		}
		Intent intent = pushIntent(context, GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	/** Delivers a pass-through message (the JSON text the push server would send) to the app. */
	public static void sendPayload(Context context, String json) {
		Intent intent = pushIntent(context, GET_MSG_DATA);
		try {
			intent.putExtra("payload", json.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		context.sendBroadcast(intent);
	}

	private static Intent pushIntent(Context context, int action) {
		Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", action);
		return intent;
	}
}

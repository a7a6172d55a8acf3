/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent: page and session
 * statistics sent to Umeng's servers. Nothing is collected or sent here, so each call does nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

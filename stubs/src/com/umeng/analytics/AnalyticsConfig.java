/*
 * Stand-in for the Umeng analytics SDK's com.umeng.analytics.AnalyticsConfig: settings of the
 * statistics upload. Nothing is uploaded here, so the setting does nothing.
 */
package com.umeng.analytics;

public class AnalyticsConfig {

	public static void enableEncrypt(boolean enable) {
	}
}

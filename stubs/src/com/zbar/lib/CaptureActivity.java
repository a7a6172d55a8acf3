/*
 * Stand-in for the ZBar-based QR scanner screen com.zbar.lib.CaptureActivity. No camera is read:
 * the scanned text is the starting intent's String extra "text", or else the Java system property
 * "zbar.text" (a run or a test sets it before the scan button is pressed). A company's bind QR
 * code holds a link whose "wangcaiId" query parameter is the bind code, or the bare code. The
 * scanner opens the app's launcher screen with that code as a "?wangcaiId=..." link, the deep
 * link the launcher already reads and checks, which stores the code and leads the user to binding
 * with it; then it closes. With no text it closes at once, as when the user backs out of a scan.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class CaptureActivity extends Activity {

	public static final String EXTRA_TEXT = "text";
	public static final String KEY_TEXT = "zbar.text";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra(EXTRA_TEXT);
		if (text == null) {
			text = System.getProperty(KEY_TEXT);
		}
		if (!TextUtils.isEmpty(text)) {
			Uri scanned = Uri.parse(text);
			String code = scanned.isHierarchical() ? scanned.getQueryParameter("wangcaiId") : null;
			if (code == null) {
				code = text;
			}
			Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName());
			open.setData(new Uri.Builder().appendQueryParameter("wangcaiId", code).build());
			open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(open);
		}
		finish();
	}
}

/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK: the entry point of the sharing framework,
 * initialised before a share is shown. No sharing platform (and no platform key) is reachable here,
 * and the share UI (renralix.sharesdk.onekeyshare) needs no framework state, so there is nothing
 * to initialise.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}

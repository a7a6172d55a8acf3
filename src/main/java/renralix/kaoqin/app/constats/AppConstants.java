/*
 * Holds the intent action strings broadcast within the app and the external-storage folder used
 * for temporary downloads.
 */
package renralix.kaoqin.app.constats;

import android.os.Environment;

public class AppConstants {

    public static final String ACTION_UN_BIND = "com.wangcaidevice.activity.un_bind";
    public static final String ACTION_REQUEST_SYNCDATA = "com.wangcaidevice.activity.request_syncdata";
    public static final String ACTION_UPGRADE = "com.wangcaidevice.activity.upgrade";
    public static final String ACTION_REQUEST_LOGIN = "com.wangcaidevice.activity.request_login";
    public static final String ACTION_LOGIN_UPDATE = "renralix.kaoqin.app.ACTION_LOGIN_UPDATE";
    public static final String ACTION_NET_OK = "renralix.kaoqin.app.ACTION_NET_OK";
    public static final String ACTION_NET_ERROR = "renralix.kaoqin.app.ACTION_NET_ERRO";

    /**
     * Computed once when the class loads, from the external storage root. It ends with a slash, so
     * file names can be appended directly. It is not final, so other code can reassign it.
     */
    public static String APP_DOWNLOAD_TMP_PATH = Environment.getExternalStorageDirectory().getPath()
            + "/wangcai/tmp/";

}

/*
 * Holds shared text labels, an app type and name, and a set of package names. The static block
 * fills that set once, when the class first loads.
 */
package renralix.kaoqin.app.constats;

import java.util.HashSet;
import java.util.Set;

public class InfoConstants {

    /**
     * These labels are plain static fields, not final, so any code can replace them at runtime.
     */
    public static String WANGCAI = "示例平台";
    public static String SMART = "智能";
    public static String PAGE = "网页";
    public static String ZHANG = "帳";
    public static String ISNULL = "保密";

    public static int APP_TYPE = 0;
    public static String APP_NAME = "renralix.kaoqin.app.ac";

    /**
     * Being a HashSet, lookups by package name take constant time and a repeated add would be
     * ignored. Nothing in this class removes entries after the static block below fills it.
     */
    public static Set<String> blackAppList = new HashSet<String>();

    static {
        blackAppList.add("com.txy.anywhere");
        blackAppList.add("com.txy.anywhere.clone");
        blackAppList.add("net.anylocation");
        blackAppList.add("com.wifi99.android.locationcheater");
        blackAppList.add("cn.tinyapps.fakegps");
        blackAppList.add("com.tim.apps.mockgps");
        blackAppList.add("com.fakegps.mock");
        blackAppList.add("com.locationholic.LocationHolic");
        blackAppList.add("com.tandy.android.mockwxlocation");
        blackAppList.add("com.dh.locationmock");
        blackAppList.add("com.kollway.android.mocklocation");
        blackAppList.add("com.huichongzi.locationmocker");
        blackAppList.add("com.gps.virtualgpslocation");
        blackAppList.add("com.dracrays.fakeloc");
        // 增加入侵微信的软件
        blackAppList.add("com.wechathelper");
        blackAppList.add("net.superliujian.mockgps");
        blackAppList.add("com.incorporateapps.fakegps.fre");
        blackAppList.add("com.misoft.mocklocation1xunidingwei");
        blackAppList.add("com.wx.mockgps");
        blackAppList.add("com.wxwexidwxggq.model");
        blackAppList.add("com.logluo.multimockgps");
        blackAppList.add("com.wyr.simulator");

    }

}

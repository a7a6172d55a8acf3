/*
 * Fixed key and status strings referenced by name across the app. The three TIME_CLOCK_ keys
 * differ only in the suffix gps, pva or trv, so each one is a distinct key.
 */
package renralix.kaoqin.app.constats;

public class SpConstants {

    public static final String BIND_CODE = "dimension_bind_code";
    public static final String GATE_HOST = "gate_host_use";
    public static final String Flag = "flag"; // 标记

    public static final String TIME_CLOCK_GPS = "time_clock_gps";
    public static final String TIME_CLOCK_PVA = "time_clock_pva";
    public static final String TIME_CLOCK_TRV = "time_clock_trv";


    public static final String PASS = "pass";
    public static final String REJECT = "reject";
    public static final String COPY = "copy";
    public static final String APPLY = "apply";

}

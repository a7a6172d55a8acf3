/*
 * Holds one permission-name constant, built by joining a fixed prefix with this package's name.
 */
package renralix.kaoqin.app.ac;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String ac = "getui.permission.GetuiService" + ".renralix.kaoqin.app.ac";
    }
}

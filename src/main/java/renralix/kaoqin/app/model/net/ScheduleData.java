/*
 * Holds one schedule result and one sign record parsed from JSON. Each is built lazily on its
 * first setter call and then reused, so later calls refill the same object through setJson.
 */
package renralix.kaoqin.app.model.net;

import org.json.JSONObject;

import renralix.kaoqin.app.model.count.Scheduling;
import renralix.kaoqin.app.model.count.Sign;

public class ScheduleData {

    private Scheduling info = null;
    private Sign sign = null;

    /**
     * Returns null until setInfo has been called at least once.
     */
    public Scheduling getInfo() {
        return info;
    }

    /**
     * A Scheduling object is created only on the first call. Later calls pass the new JSON to that
     * same object's setJson.
     */
    public void setInfo(JSONObject info) {
        if (this.info == null) {
            this.info = new Scheduling();
        }
        this.info.setJson(info);
    }

    public Sign getSign() {
        return sign;
    }

    /**
     * Same reuse pattern for Sign.
     */
    public void setSign(JSONObject sign) {
        if (this.sign == null) {
            this.sign = new Sign();
        }
        this.sign.setJson(sign);
    }
}

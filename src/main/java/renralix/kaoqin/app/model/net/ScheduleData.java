package renralix.kaoqin.app.model.net;

import org.json.JSONObject;

import renralix.kaoqin.app.model.count.Scheduling;
import renralix.kaoqin.app.model.count.Sign;

/**
 * Holder for one schedule response; both parts start null and stay null until their setter is
 * called.
 */
public class ScheduleData {

    private Scheduling info = null;
    private Sign sing = null;

    public Scheduling getInfo() {
        return info;
    }

    /**
     * Reuses the existing Scheduling object, so a second call feeds new JSON into the same
     * instance.
     */
    public void setInfo(JSONObject info) {
        if (this.info == null) {
            this.info = new Scheduling();
        }
        this.info.setJson(info);
    }

    public Sign getSing() {
        return sing;
    }

    /**
     * Same reuse pattern for Sign; the field is spelled sing and used as it stands.
     */
    public void setSing(JSONObject sing) {
        if (this.sing == null) {
            this.sing = new Sign();
        }
        this.sing.setJson(sing);
    }
}

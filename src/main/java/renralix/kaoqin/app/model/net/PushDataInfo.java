package renralix.kaoqin.app.model.net;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * Payload of a push message: what happened (logicId), whether to sync, the notification text and
 * an extra value (the count of applications waiting for approval for logicId 12).
 */
public class PushDataInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    private int logicId;
    /**
     * Compare with 1 rather than treating it as a boolean; any other value, including the default
     * 0, means no sync.
     */
    @Element
    private int isSync; // 1 需要同步数据
    @Element
    private String desc;
    /**
     * A string even when it carries a number, so readers parse it themselves.
     */
    @Element
    private String data;

    public PushDataInfo() {
    }

	public int getLogicId() {
		return logicId;
	}

	public int getIsSync() {
		return isSync;
	}

	public String getDesc() {
		return desc;
	}

	public String getData() {
		return data;
	}
}

package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.XmlModel;

/**
 * Last system notice seen, persisted through XmlModel; a reply with a higher version replaces it.
 */
public class NoticeInfo extends XmlModel {

    private static final long serialVersionUID = 1L;

    @Element
    private int version;
    @Element
    private String msg;

    /**
     * The no-arg constructor lets the model be created before its fields are filled.
     */
    public NoticeInfo() {
    }

	public int getVersion() {
		return version;
	}

	public String getMsg() {
		return msg;
	}
}

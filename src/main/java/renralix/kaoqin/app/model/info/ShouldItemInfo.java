package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.model.Model;

/**
 * One row of the personal statistics lists: tag 0 should-work, 1 overtime, 2 extra; type is the
 * row label, source the drawable id of its dot, desc the amount text.
 */
public class ShouldItemInfo extends Model {

    private static final long serialVersionUID = 1L;

    /**
     * No field here is an Element, so these rows are only built in code, never loaded by a query.
     */
    private int tag;
    private String type;
    private int source;
    private String desc;

    public ShouldItemInfo() {
    }

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

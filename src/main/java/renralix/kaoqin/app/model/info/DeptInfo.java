package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.model.Model;

/**
 * A department. Its id is a hierarchical code: the parent's id followed by a fixed-width segment,
 * e.g. "101" is a top department and "101102" its child, so a subtree is every id that starts
 * with the parent's id. Top departments have the empty parent id of the company root.
 */
public class DeptInfo extends Model {

	/**
	 * Width of one level of the department code.
	 */
	public static final int CODE_SEGMENT_LENGTH = 3;

    private static final long serialVersionUID = 1L;

    @Element
    @SelectKey
    private String id; // 部门编号
    @Element
    private String name;
    @Element
    private String parentId;
    @Element(name = "_order")
    private int order; // 排序
    @Element
    private int version;
    /**
     * These three are not Element fields; they hold view state only and are never stored.
     */
    private boolean hasChild;
    private boolean open;
    private int userCount;

    public DeptInfo() {
    }

    /**
     * Sets parentId to the id without its last segment, e.g. "101102" gives "101" and "101"
     * gives "".
     */
    public String getParentIdFromId() {
        // id must be set. An id of length 3 or less has the root as parent. Example: "101102103"
        // gives "101102". This overwrites any parentId that was loaded.
        if (id.length() > CODE_SEGMENT_LENGTH) {
            parentId = id.substring(0, id.length() - CODE_SEGMENT_LENGTH);
        } else {
            parentId = "";
        }
        return parentId;
    }

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	public void setOpen(boolean open) {
		this.open = open;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}
}

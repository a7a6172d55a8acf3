package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * 部门汇总: the number of people of one attendance kind (type) in the department.
 */
public class DeptTotalCount extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * The Element names are empty, so the columns read are "type" and "count".
	 */
	@Element
	private int type;
	@Element
	private int count;

	public int getType() {
		return type;
	}

	public int getCount() {
		return count;
	}
}

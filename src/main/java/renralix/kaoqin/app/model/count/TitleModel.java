package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.model.Model;

/**
 * Header row of a statistics list, e.g. the month of the rows below it.
 */
public class TitleModel extends Model {

	private static final long serialVersionUID = 1L;

	/**
	 * Not an Element field, so it is never loaded from a query; code sets it.
	 */
	private String describe;

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}
}

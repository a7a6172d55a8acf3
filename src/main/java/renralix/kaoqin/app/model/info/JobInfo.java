/*
 * Describes a job position by its id, an addrBook value and an authorize level. The level is meant
 * to be one of the four AUTHORIZE constants.
 */
package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.model.Model;

public class JobInfo extends Model {

	/**
	 * These constants cover 1 to 4. A freshly built JobInfo holds authorize 0, which matches none
	 * of them until a value is set.
	 */
	public static final int AUTHORIZE_OWN = 1; // 权限只操作自己
	public static final int AUTHORIZE_DEPT = 2; // 可以看部门用户的信息
	public static final int AUTHORIZE_COMPANY = 3; // 可以看全公司用户的信息
	public static final int AUTHORIZE_NONE = 4; // 不能查询, 只能自己操作

    private static final long serialVersionUID = 1L;

    @Element
    @SelectKey
    private int id; // 职务ID
    @Element
    private int addrBook;
    @Element
    private int authorize; // 分配的权限

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAddrBook() {
		return addrBook;
	}

	public void setAddrBook(int addrBook) {
		this.addrBook = addrBook;
	}

	public int getAuthorize() {
		return authorize;
	}

	public void setAuthorize(int authorize) {
		this.authorize = authorize;
	}
}

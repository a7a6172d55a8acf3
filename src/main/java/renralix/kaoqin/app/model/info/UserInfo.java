package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.inject.Unique;
import renralix.kaoqin.app.model.Model;

/**
 * An employee of the bound company. id is unique so that a replace overwrites the earlier row.
 */
public class UserInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    @SelectKey
    @Unique
    private int id; // 员工ID
    @Element
    private String name;
    @Element
    private String userNo; // 工号
    @Element
    private String job;
    @Element
    private String deptId;
    @Element
    private String deptName;
    @Element
    private int gender; // 0 男, 其他 女
    @Element
    private String phone;
    @Element
    private String email;
    @Element
    private int version;
    @Element
    private int deleted; // 1 已删除

    public UserInfo() {
    }

    /**
     * A user marked deleted is removed from the table by ModelUpdate.refresh.
     */
    @Override
    public boolean isDelete() {
        // Only the value 1 counts as deleted; any other value keeps the row.
        return deleted == 1;
    }

	public String getName() {
		return name;
	}

	public String getUserNo() {
		return userNo;
	}

	public String getJob() {
		return job;
	}

	public String getDeptId() {
		return deptId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public int getGender() {
		return gender;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Setting 1 makes isDelete true.
	 */
	public void setDeleted(int deleted) {
		this.deleted = deleted;
	}
}

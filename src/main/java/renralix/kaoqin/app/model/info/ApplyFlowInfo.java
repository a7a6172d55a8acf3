/*
 * Describes one approval flow: an id, a name, a description and a list of AuditUserInfo entries.
 * Three fields are tagged @Element, but the auditor list is not.
 */
package renralix.kaoqin.app.model.info;

import java.util.ArrayList;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

public class ApplyFlowInfo extends Model {

    private static final long serialVersionUID = -9131849813278241027L;

    @Element
    private int fId;
    @Element
    private String name;
    private ArrayList<AuditUserInfo> auditUser;
    @Element
    private String desc;

    public ApplyFlowInfo() {
    }

    /**
     * The caller's list reference is stored as is, so later changes the caller makes to that list
     * are visible through getAuditUser.
     */
    public ApplyFlowInfo(int id, String name, ArrayList<AuditUserInfo> users, String desc) {
        this.fId = id;
        this.name = name;
        this.auditUser = users;
        this.desc = desc;
    }

	public int getFId() {
		return fId;
	}

	public void setFId(int fId) {
		this.fId = fId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<AuditUserInfo> getAuditUser() {
		return auditUser;
	}

	public void setAuditUser(ArrayList<AuditUserInfo> auditUser) {
		this.auditUser = auditUser;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}


}

package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.model.Model;

/**
 * One approval step of an application. A row is keyed by its application (logId, applyType) and
 * its step number; the step number is stored as _index because index is a reserved word.
 */
public class ApplyPro extends Model {

    private static final long serialVersionUID = 1L;

    /**
     * Steps of one application are told apart by this number.
     */
    @Element(name = "_index")
    @SelectKey
    private int index; // 步骤
    @Element
    private String name;
    @Element
    private int userId;
    @Element
    private String userName;
    @Element
    private int status; // -1 等待, 0 驳回, 1 同意
    @Element
    private int active; // 1 当前步骤
    @Element
    private int auditTime;
    @Element
    private String refuse;
    @Element
    @SelectKey
    private int logId; // 申请ID
    @Element
    @SelectKey
    private int applyType;
    @Element
    private int version;

    public ApplyPro() {
    }

	public int getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * -1 waiting, 0 rejected, 1 agreed, as on the field.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public int getActive() {
		return active;
	}

	public int getAuditTime() {
		return auditTime;
	}

	public String getRefuse() {
		return refuse;
	}

	/**
	 * Copy logId, applyType and version from the owning ApplyInfo before storing the step.
	 */
	public void setLogId(int logId) {
		this.logId = logId;
	}

	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}

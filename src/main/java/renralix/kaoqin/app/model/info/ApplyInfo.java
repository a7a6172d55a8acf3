/*
 * Holds one attendance application as stored in the local table and as shown on the screens.
 * Fields marked Element are stored. flag, applyPro and address live only in memory and are filled
 * by the constructor or setters. The second constructor builds an entry that has no stored row, so
 * its id and applyType stay 0.
 */
package renralix.kaoqin.app.model.info;

import java.util.List;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.inject.SelectKey;
import renralix.kaoqin.app.model.Model;

/**
 * One application (leave, overtime, trip, time off, missed clock-in, other). A row is keyed by id
 * together with applyType, because the same id can come in both local lists.
 */
public class ApplyInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    @SelectKey
    private int id;
    @Element
    @SelectKey
    private int applyType; // 本地分类: 0 审批中, 1 已生效
    @Element
    private int eType; // 申请类型 1-6
    @Element
    private String type; // 请假类别
    @Element
    private String desc;
    @Element
    private String content;
    @Element
    private int startTime;
    @Element
    private int endTime;
    @Element
    private int signTime;
    @Element
    private int sendDate;
    @Element
    private int status; // 0 审核中, 1 驳回, 其他 通过
    @Element
    private int active; // 0 管理员添加, 1 本人提交
    @Element
    private String leader;
    @Element
    private String refuse;
    @Element
    private String userName;
    @Element
    private int version;
    /**
     * 1 marks an entry built from a schedule declare, not a stored application.
     */
    private int flag;
    /**
     * applyPro and address carry no Element mark, so they are not stored with this row. Each
     * ApplyPro row links back through its own logId and applyType instead.
     */
    private List<ApplyPro> applyPro;
    private List<AddressInfo> address;

    public ApplyInfo() {
    }

    /**
     * Builds an in-memory entry. type, content, leader, refuse and userName stay null, and status,
     * sendDate and version stay 0.
     */
    public ApplyInfo(int eType, String desc, int startTime, int endTime, int signTime, int active, int flag) {
        this.eType = eType;
        this.desc = desc;
        this.startTime = startTime;
        this.endTime = endTime;
        this.signTime = signTime;
        this.active = active;
        this.flag = flag;
    }

	public int getId() {
		return id;
	}

	public int getApplyType() {
		return applyType;
	}

	/**
	 * applyType is part of the select key. A row stored under one value is therefore found only
	 * under that same value.
	 */
	public void setApplyType(int applyType) {
		this.applyType = applyType;
	}

	public int getEType() {
		return eType;
	}

	public String getType() {
		return type;
	}

	public String getDesc() {
		return desc;
	}

	public String getContent() {
		return content;
	}

	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public int getSignTime() {
		return signTime;
	}

	public int getSendDate() {
		return sendDate;
	}

	public int getStatus() {
		return status;
	}

	public int getActive() {
		return active;
	}

	public String getLeader() {
		return leader;
	}

	public String getRefuse() {
		return refuse;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getVersion() {
		return version;
	}

	public int getFlag() {
		return flag;
	}

	public List<ApplyPro> getApplyPro() {
		return applyPro;
	}

	public void setApplyPro(List<ApplyPro> applyPro) {
		this.applyPro = applyPro;
	}

	public List<AddressInfo> getAddress() {
		return address;
	}

	public void setAddress(List<AddressInfo> address) {
		this.address = address;
	}
}

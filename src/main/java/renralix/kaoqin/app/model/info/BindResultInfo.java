/*
 * Holds the account-binding record for a user: the user and company ids, two account names and a
 * numeric bind status. It is read back from XML storage through XmlModel. Callers reach it through
 * getInstance, which keeps one shared object per process and reloads its fields on every call.
 */
package renralix.kaoqin.app.model.info;

import android.content.Context;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.XmlModel;

public class BindResultInfo extends XmlModel {

    private static final long serialVersionUID = -8504140291553299061L;

    /**
     * These are the codes defined for the status field, running from 0 to 4. The order in which
     * the binding moves through them is decided outside this class.
     */
    public static final int BINDSTATUS_NONE = 0; // 还没开始绑定
    public static final int BINDSTATUS_BIND = 1; // 已经绑定
    public static final int BINDSTATUS_AUTHOR = 2; // 可以授权, 且授权成功
    public static final int BINDSTATUS_REFUSE = 3; // 授权遭到拒绝
    public static final int BINDSTATUS_DISBIND = 4; // 已解绑

    @Element
    private int userId;
    @Element
    private String nameAccounts; // 网易的云账号
    @Element
    private String comAccounts; // 企业账号
    @Element
    private int status; //云账号的绑定状态：0-未绑定 1-已绑定 
    @Element
    private int companyId;

    /**
     * This is the single shared instance that getInstance creates on first use and hands back
     * afterwards.
     */
    private static BindResultInfo mInfo = null;

    public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNameAccounts() {
		return nameAccounts;
	}

	public void setNameAccounts(String nameAccounts) {
		this.nameAccounts = nameAccounts;
	}

	public String getComAccounts() {
		return comAccounts;
	}

	public void setComAccounts(String comAccounts) {
		this.comAccounts = comAccounts;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	/**
	 * The object is created only when mInfo is null, but getInfoFromXml runs on every call. As a
	 * result, each caller gets the same object, refreshed from storage just before it is returned.
	 */
	public static BindResultInfo getInstance(Context context) {
        if (mInfo == null) {
            mInfo = new BindResultInfo();
        }
        mInfo.getInfoFromXml(context);
        return mInfo;
    }
}

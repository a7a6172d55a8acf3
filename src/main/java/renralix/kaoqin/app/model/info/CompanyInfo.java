package renralix.kaoqin.app.model.info;

import android.content.Context;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.MySaveFileModel;

/**
 * Card of the bound company, kept in a file per account and employee.
 */
public class CompanyInfo extends MySaveFileModel {

    private static final long serialVersionUID = 1L;

    @Element
    private String name;
    @Element
    private String tel;
    @Element
    private String fax;
    @Element
    private String email;
    @Element
    private String www;
    @Element
    private String address;

    public CompanyInfo() {
    }

    /**
     * Loads the stored copy of this account and employee; with none stored the fields stay null.
     */
    public CompanyInfo(Context mContext, int wangcaiId, int userId) {
        // The file is chosen by both ids, so each employee under an account has a separate copy.
        getInfoFromFile(mContext, String.valueOf(wangcaiId), String.valueOf(userId));
    }

    public void saveInfo(Context mContext, int wangcaiId, int userId) {
        // Use the same two ids as when loading, or the copy goes to a different file.
        saveInfoToFile(mContext, String.valueOf(wangcaiId), String.valueOf(userId));
    }

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getFax() {
		return fax;
	}

	public String getEmail() {
		return email;
	}

	public String getWww() {
		return www;
	}

	public String getAddress() {
		return address;
	}
}

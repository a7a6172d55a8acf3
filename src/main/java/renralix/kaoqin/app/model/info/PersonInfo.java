package renralix.kaoqin.app.model.info;

import android.content.Context;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.MySaveFileModel;

/**
 * The account's own profile, kept in a file per account.
 */
public class PersonInfo extends MySaveFileModel {

    private static final long serialVersionUID = 1L;

    @Element
    private int version;
    @Element
    private String name;
    @Element
    private int gender; // 0 男, 其他 女

    public PersonInfo() {
    }

    /**
     * Loads the stored copy of this account; with none stored the fields keep their defaults.
     */
    public PersonInfo(Context mContext, int wangcaiId) {
        // The null second part keys the file by account alone.
        getInfoFromFile(mContext, String.valueOf(wangcaiId), null);
    }

    public void saveInfo(Context mContext, int wangcaiId) {
        saveInfoToFile(mContext, String.valueOf(wangcaiId), null);
    }

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
}

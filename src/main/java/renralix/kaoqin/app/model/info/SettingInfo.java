/*
 * Keeps the app's stored settings: notification, account, password, country code, phone and a
 * numeric id. They are loaded and saved as XML through XmlModel. getInstance hands out one shared
 * object that is refreshed from storage on each call. updateValue changes the login-related fields
 * and writes them back in one step.
 */
package renralix.kaoqin.app.model.info;

import android.content.Context;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.XmlModel;

public class SettingInfo extends XmlModel {

    private static final long serialVersionUID = 1L;

    @Element
    private String notification;
    @Element
    private String account;
    @Element
    private String passWord;
    @Element
    private String countryCode;
    @Element
    private String phone;
    @Element
    private int wangcaiId;

    /**
     * This field is public as well as static, so the shared instance can be read or replaced
     * directly, not only through getInstance.
     */
    public static SettingInfo mInfo = null;

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public int getWangcaiId() {
		return wangcaiId;
	}

	public void setWangcaiId(int wangcaiId) {
		this.wangcaiId = wangcaiId;
	}

	public String getNotification() {
		return notification;
	}

	public void setNotification(String mNotification) {
		this.notification = mNotification;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String mAccount) {
		this.account = mAccount;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String mCountryCode) {
		this.countryCode = mCountryCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String mPhone) {
		this.phone = mPhone;
	}

    /**
     * The four fields are assigned before saveInfoToXml runs, so the save includes the new values.
     * Notification and account are left unchanged. The method returns this so calls can be
     * chained.
     */
    public SettingInfo updateValue(
            Context context,
            String countryCode,
            String tel,
            String pwd,
            int wId) {
        this.countryCode = countryCode;
        this.phone = tel;
        this.passWord = pwd;
        this.wangcaiId = wId;
        saveInfoToXml(context);
        return this;
    }

    /**
     * The object is created only when mInfo is null, but getInfoFromXml runs on every call. So the
     * same object is returned each time, refreshed from storage first.
     */
    public static SettingInfo getInstance(Context mContext) {
        if (mInfo == null) {
            mInfo = new SettingInfo();
        }
        mInfo.getInfoFromXml(mContext);
        return mInfo;
    }
}

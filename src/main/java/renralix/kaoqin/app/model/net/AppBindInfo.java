/*
 * Holds one company entry from the bind list and carries it between screens as a Parcelable.
 * writeToParcel writes company, name, userNo and bindCode, and the private constructor reads them
 * back in that same order. There are no setters, so the Element fields are filled only from a
 * reply or a parcel.
 */
package renralix.kaoqin.app.model.net;

import android.os.Parcel;
import android.os.Parcelable;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * A company the account can bind to, from the bind list; it travels in an intent as a Parcelable.
 */
public class AppBindInfo extends Model implements Parcelable {

    private static final long serialVersionUID = 1L;

    @Element
    private String company; // 公司名称
    @Element
    private String name; // 员工姓名
    @Element
    private String userNo; // 工号
    @Element
    private String bindCode; // 绑定码

    public AppBindInfo() {
    }

    /**
     * The strings must be read in the exact order writeToParcel writes them. A new field has to be
     * added to both in the same place, or every later value shifts into the wrong field.
     */
    private AppBindInfo(Parcel in) {
        company = in.readString();
        name = in.readString();
        userNo = in.readString();
        bindCode = in.readString();
    }

    public static final Parcelable.Creator<AppBindInfo> CREATOR = new Parcelable.Creator<AppBindInfo>() {

        @Override
        public AppBindInfo createFromParcel(Parcel in) {
            return new AppBindInfo(in);
        }

        @Override
        public AppBindInfo[] newArray(int size) {
            return new AppBindInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so the value is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(company);
        dest.writeString(name);
        dest.writeString(userNo);
        dest.writeString(bindCode);
    }

	public String getCompany() {
		return company;
	}

	public String getName() {
		return name;
	}

	public String getUserNo() {
		return userNo;
	}

	public String getBindCode() {
		return bindCode;
	}
}

/*
 * Describes an available app version: the version code, a type id, a package location, a
 * description and a must-update flag. Each field is tagged @Element, and values are filled only
 * through the setters.
 */
package renralix.kaoqin.app.model.info;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

public class VersionInfo extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    private int verCode; // 服务器上最新的VERSION_CODE
    @Element
    private String verType; // 版本ID
    @Element
    private String pack; // 安装包地址
    @Element
    private String desc; // 版本描述
    @Element
    private int must; // 是否必须要更新 0 不需要您 1必须更新

    /**
     * This is the only constructor, so every field starts at 0 or null until set. With must at 0,
     * a new object reads as not requiring an update.
     */
    public VersionInfo() {
    }

	public int getVerCode() {
		return verCode;
	}

	public void setVerCode(int verCode) {
		this.verCode = verCode;
	}

	public String getVerType() {
		return verType;
	}

	public void setVerType(String verType) {
		this.verType = verType;
	}

	public String getPack() {
		return pack;
	}

	public void setPack(String pack) {
		this.pack = pack;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getMust() {
		return must;
	}

	public void setMust(int must) {
		this.must = must;
	}

    
}

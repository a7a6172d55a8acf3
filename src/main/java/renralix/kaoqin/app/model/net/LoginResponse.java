package renralix.kaoqin.app.model.net;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * Reply of login, register and forgot-password: the account id and phone, or on failure the
 * captcha image path to show.
 */
public class LoginResponse extends Model {

    private static final long serialVersionUID = 1L;

    @Element
    private int id; // 账号ID
    @Element
    private String phone;
    @Element
    private String captchaURL; // 图形验证码地址

    public LoginResponse() {
    }

	public int getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getCaptchaURL() {
		return captchaURL;
	}
}

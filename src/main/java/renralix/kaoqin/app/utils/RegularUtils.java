/*
 * Validates input strings against fixed regular expressions, and every check ends in
 * String.matches. That call must match the whole string, so patterns without $ still anchor at
 * both ends, and those ending in * accept empty text.
 */
package renralix.kaoqin.app.utils;

public class RegularUtils
{

	public static boolean isEmail(String email)
	{
		String EMAIL_REGEX = "^[\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+$";

		return isRegular(email, EMAIL_REGEX);
	}

	public static boolean isUserNo(String userNo)
	{
		String USERNAME_REGEX = "^[\\w-_!@#$%^&*()\\.+=]*";
		return isRegular(userNo, USERNAME_REGEX);
	}

	public static boolean isUserName(String userName)
	{
		String USERNAME_REGEX = "^[\\w-_]*";
		return isRegular(userName, USERNAME_REGEX);
	}

	public static boolean isPhone(String phone)
	{
		String PHONE_REGEX = "^1\\d{10}$";
		return isRegular(phone, PHONE_REGEX);
	}

	public static boolean isName(String name)
	{
		String NAME_REGEX = "^[\\w-_\\.+\u4e00-\u9fa5]*";
		return isRegular(name, NAME_REGEX);
	}

	public static boolean isChineseChar(String str)
	{
		String CHINESE_REGEX = "^[\u4e00-\u9fa5]*$";
		return str.matches(CHINESE_REGEX);
	}

	public static boolean isModel(String model, String url)
	{
		// The model text is inserted into the regex unescaped. With model "user", "/api/user/a/b"
		// matches: "/api" is the prefix, followed by "/user" and two or more segments.
		String MODEL_REGEX = "^(/[\\w-]*){1,}/" + model + "(/[\\w]+){2,}$";
		return url != null && isRegular(url, MODEL_REGEX);
	}

	public static boolean isRegular(String str, String regex)
	{
		return str.matches(regex);
	}

}

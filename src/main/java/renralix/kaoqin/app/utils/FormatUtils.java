package renralix.kaoqin.app.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Input rules for bind codes, passwords and nicknames, and number text for the statistics.
 */
public class FormatUtils {

	/** A bind code: 6 to 20 letters or digits (manual entry also asks for at least 6). */
	private static final String BIND_CODE_REGEX = "^[0-9A-Za-z]{6,20}$";

	/** A password: 6 to 16 visible ASCII characters (letters, digits, symbols), no spaces. */
	private static final String PASSWORD_REGEX = "^[\\x21-\\x7E]{6,16}$";

	/** Longest nickname accepted, in characters. */
	private static final int NICK_NAME_MAX = 16;

	public static boolean isBindCode(String code) {
		return RegularUtils.isRegular(code, BIND_CODE_REGEX);
	}

	public static boolean isPassword(String password) {
		return RegularUtils.isRegular(password, PASSWORD_REGEX);
	}

	/**
	 * 1 to 16 characters of the kinds RegularUtils.isName allows: Chinese characters, letters,
	 * digits and - _ . +
	 */
	public static boolean isNickName(String nickName) {
		// A null nickName throws; length counts UTF-16 chars, so the limit of 16 is in chars.
		return nickName.length() >= 1 && nickName.length() <= NICK_NAME_MAX
				&& RegularUtils.isName(nickName);
	}

	/**
	 * At most two decimals, rounded half up, trailing zeros dropped: 1.5f gives "1.5", 2f gives
	 * "2", 100/60f gives "1.67".
	 */
	public static String formatFloat(float value) {
		// The CHINA symbols keep the decimal separator a dot whatever the device locale.
		DecimalFormat format = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.CHINA));
		format.setRoundingMode(RoundingMode.HALF_UP);
		// Rounding the Float.toString text rather than the binary value makes 1.005f give "1.01"
		// instead of "1".
		return format.format(new BigDecimal(Float.toString(value)));
	}
}

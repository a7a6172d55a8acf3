package renralix.kaoqin.app.utils;

/**
 * Guards buttons against a second tap that would send the same request twice.
 */
public class CommonUtils {

	/** Two taps closer than this, in milliseconds, count as one double tap. */
	private static final long DOUBLE_CLICK_TIME = 500;

	/**
	 * One time for the whole app, shared by every guarded button.
	 */
	private static long lastClickTime;

	/**
	 * True when called again within 500 ms of the last accepted tap; such a tap is ignored and
	 * does not move the reference time.
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A clock set back gives timeD of zero or less, which is taken as a fresh tap and moves
		// the reference time.
		if (0 < timeD && timeD < DOUBLE_CLICK_TIME) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}

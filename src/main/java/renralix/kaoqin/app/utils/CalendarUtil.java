package renralix.kaoqin.app.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day boundaries and date/duration text for the attendance screens.
 * 
 * Instants are epoch milliseconds (callers turn the server's seconds into ms with *1000L).
 * Calendar days are counted in GMT+08:00, the zone the statistics screens use for months, so
 * "today", day starts and labels do not depend on the device's zone. Times of day
 * (secondFormat, minuteFormat) are seconds or minutes after 00:00; durations are plain seconds
 * or minutes.
 */
public class CalendarUtil {

	private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("GMT+08:00");

	private static final int SECONDS_OF_DAY = 24 * 3600;

	/** Weekday names indexed by Calendar.DAY_OF_WEEK - 1, Sunday first. */
	public static final String[] WEEK_STR = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private static Calendar getCalendar(long time) {
		// Fixed zone and locale. DAY_OF_WEEK still runs from 1 (Sunday) to 7 whatever the locale's
		// first weekday.
		Calendar calendar = Calendar.getInstance(TIME_ZONE, Locale.CHINA);
		calendar.setTimeInMillis(time);
		return calendar;
	}

	private static void clearTimeOfDay(Calendar calendar) {
		// HOUR_OF_DAY, not HOUR, so afternoon times also go back to midnight.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * 00:00:00.000 of the day that holds time.
	 */
	public static long getTimeDayStart(long time) {
		Calendar calendar = getCalendar(time);
		clearTimeOfDay(calendar);
		return calendar.getTimeInMillis();
	}

	/**
	 * Today 00:00:00.000.
	 */
	public static long getTodayZeroTime() {
		return getTimeDayStart(System.currentTimeMillis());
	}

	/**
	 * Tomorrow 00:00:00.000, the exclusive end of today: today is start <= t < end, and callers
	 * take end - 1 as the last millisecond of today.
	 */
	public static long getTodayEndTime() {
		Calendar calendar = getCalendar(System.currentTimeMillis());
		clearTimeOfDay(calendar);
		// Calendar arithmetic rolls months and years: 31 Jan gives 1 Feb 00:00.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * The 1st of the current month, 00:00:00.000.
	 */
	public static long getCurMonthStartTime() {
		Calendar calendar = getCalendar(System.currentTimeMillis());
		clearTimeOfDay(calendar);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		return calendar.getTimeInMillis();
	}

	/**
	 * True when time falls on a Saturday or Sunday.
	 */
	public static boolean isWeekend(long time) {
		int day = getCalendar(time).get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * time formatted with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm".
	 */
	public static String getDateString(long time, String pattern) {
		// A new formatter per call, so concurrent calls never share one; SimpleDateFormat is not
		// thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
		format.setTimeZone(TIME_ZONE);
		return format.format(new Date(time));
	}

	/** "2016-03-05" */
	public static String getYearMonthDayString(long time) {
		return getDateString(time, "yyyy-MM-dd");
	}

	/** "2016年03月05日" */
	public static String getYearMonthDayChinaString(long time) {
		return getDateString(time, "yyyy年MM月dd日");
	}

	/** "2016年03月" */
	public static String getYearMonthChinaString(long time) {
		return getDateString(time, "yyyy年MM月");
	}

	/** "03月05日" */
	public static String getMonthDayChinaString(long time) {
		return getDateString(time, "MM月dd日");
	}

	/** "05日", for rows listed under a year-month header. */
	public static String getDayChinaString(long time) {
		return getDateString(time, "dd日");
	}

	/** "05": the day of the month only; callers add "号". */
	public static String getDayString(long time) {
		return getDateString(time, "dd");
	}

	/** "周六" */
	public static String getWeekChinaString(long time) {
		// DAY_OF_WEEK runs 1..7, hence -1 for the array index.
		return WEEK_STR[getCalendar(time).get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** Month 1..12 as "03月". */
	public static String getMonthString(int month) {
		// No range check: 0 gives "00月" and 13 gives "13月".
		return (month < 10 ? "0" + month : "" + month) + "月";
	}

	/** "09:30" */
	public static String getHourMinuteString(long time) {
		return getDateString(time, "HH:mm");
	}

	private static String twoDigits(int value) {
		return value < 10 ? "0" + value : "" + value;
	}

	/**
	 * "HH:mm" of a time of day in seconds after 00:00. A time on the next day (86400 and more,
	 * the end of a night shift) shows as its time of day: 90000 gives "01:00".
	 */
	public static String secondFormat(int second) {
		return secondFormat(second, false);
	}

	/**
	 * As secondFormat(int); with nextDayMark a time on the next day is prefixed "次日"
	 * (90000 gives "次日01:00"), without it the time of day alone is shown.
	 */
	public static String secondFormat(int second, boolean nextDayMark) {
		String prefix = "";
		// 86400 itself already counts as the next day: "次日00:00".
		if (nextDayMark && second >= SECONDS_OF_DAY) {
			prefix = "次日";
		}
		// Expects second >= 0; % keeps the sign of a negative input.
		int s = second % SECONDS_OF_DAY;
		return prefix + twoDigits(s / 3600) + ":" + twoDigits(s % 3600 / 60);
	}

	/**
	 * "HH:mm" of a time of day in minutes after 00:00: 510 gives "08:30".
	 */
	public static String minuteFormat(int minute) {
		// Wraps past midnight like secondFormat: 1470 gives "00:30".
		int m = minute % (24 * 60);
		return twoDigits(m / 60) + ":" + twoDigits(m % 60);
	}

	/**
	 * A duration in minutes as text: 90 gives "1小时30分钟", 120 gives "2小时", 45 gives "45分钟",
	 * 0 gives "0分钟".
	 */
	public static String minuteToHourMinuteString(int minute) {
		int hour = minute / 60;
		int min = minute % 60;
		if (hour == 0) {
			return min + "分钟";
		}
		if (min == 0) {
			return hour + "小时";
		}
		return hour + "小时" + min + "分钟";
	}

	/**
	 * A figure the server gives both in days and in minutes: "2.5天/20小时" when there are days
	 * and minutes, "2.5天" with days only, and minuteToHourMinuteString(minute) when day is 0
	 * (late and early-leave figures are passed with day 0).
	 */
	public static String minuteToDayHourMinuteString(double day, int minute) {
		// day <= 0 falls back to minutes alone, so day 0 and minute 0 give "0分钟".
		if (day <= 0) {
			return minuteToHourMinuteString(minute);
		}
		String dayString = formatNumber(day) + "天";
		if (minute <= 0) {
			return dayString;
		}
		return dayString + "/" + minuteToHourMinuteString(minute);
	}

	/**
	 * A duration in seconds as text, to the minute: 5400 gives "1小时30分钟".
	 */
	public static String secondToHourMinuteString(int second) {
		// Leftover seconds are cut, not rounded: 5459 also gives "1小时30分钟".
		return minuteToHourMinuteString(second / 60);
	}

	/**
	 * A duration in seconds as a number of hours, at most two decimals: 16200 gives "4.5";
	 * callers add "小时".
	 */
	public static String secondToHourString(int second) {
		// 1200 gives "0.33".
		return formatNumber(second / 3600.0);
	}

	/**
	 * A duration in seconds in hours, with the fraction: 86460 (24 h 1 min) gives 24.0166...
	 */
	public static double secondToHour(int second) {
		return second / 3600.0;
	}

	private static String formatNumber(double value) {
		// China symbols are fixed, so the decimal point is "." whatever the device locale.
		DecimalFormat format = new DecimalFormat("0.##", new DecimalFormatSymbols(Locale.CHINA));
		// HALF_UP instead of DecimalFormat's default HALF_EVEN: 2.125 gives "2.13", not "2.12".
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}
}

/*
 * Carries the worked-time totals of a summary split into total, regular-workday, weekend and
 * holiday time, each as a minute value and a separate day value. It only stores what the setters
 * are given: no code derives days from minutes or checks that the regular, weekend and holiday
 * parts add up to the total. Whoever fills it must keep each pair and the split consistent.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * 汇总考勤Extra实体类
 * 
 */
public class GatherExtra extends Model {
	private static final long serialVersionUID = 1114498736005765616L;
	
	/** 汇总考勤总时间，以分钟为单位 */
	@Element
	private int totalMinute;

	/** 汇总考勤总时间，以天已单位 */
	@Element
	private double totalDay;

	/** 汇总常规工作时间，以分钟为单位 */
	@Element
	private int usualMinute;

	/** 汇总常规工作时间，以天为单位 */
	@Element
	private double usualDay;
	
	/** 汇总周末工作时间，以分钟为单位 */
	@Element
	private int weekendMinute;

	/** 汇总周末工作时间，以天为单位 */
	@Element
	private double weekendDay;
	
	/** 汇总节假日工作时间 */
	@Element
	private int holidayMinute;


	/** 汇总节假日工作时间，已天为单位 */
	@Element
	private double holidayDay;

	/**
	 * Getters and setters are plain field access; setting a minute value leaves its day
	 * counterpart unchanged, so setUsualMinute(480) does not touch usualDay.
	 */
	public int getTotalMinute() {
		return totalMinute;
	}

	public void setTotalMinute(int totalMinute) {
		this.totalMinute = totalMinute;
	}

	public double getTotalDay() {
		return totalDay;
	}

	public void setTotalDay(double totalDay) {
		this.totalDay = totalDay;
	}

	public int getUsualMinute() {
		return usualMinute;
	}

	public void setUsualMinute(int usualMinute) {
		this.usualMinute = usualMinute;
	}

	public double getUsualDay() {
		return usualDay;
	}

	public void setUsualDay(double usualDay) {
		this.usualDay = usualDay;
	}

	public int getWeekendMinute() {
		return weekendMinute;
	}

	public void setWeekendMinute(int weekendMinute) {
		this.weekendMinute = weekendMinute;
	}

	public double getWeekendDay() {
		return weekendDay;
	}

	public void setWeekendDay(double weekendDay) {
		this.weekendDay = weekendDay;
	}

	public int getHolidayMinute() {
		return holidayMinute;
	}

	public void setHolidayMinute(int holidayMinute) {
		this.holidayMinute = holidayMinute;
	}

	public double getHolidayDay() {
		return holidayDay;
	}

	public void setHolidayDay(double holidayDay) {
		this.holidayDay = holidayDay;
	}
	
	
}

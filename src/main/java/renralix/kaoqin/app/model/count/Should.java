/*
 * Holds the attendance figures of one summary entry: sign counts, late, early-leave and absence
 * counts and minutes, and leave, travel, rest, holiday and worked time in minutes and days.
 * GatherItem reads its three incident counts for isError and its vacation, travel and rest minutes
 * for isHasDeclare; overtime is kept not here as minutes but in the separate OverTime list. The
 * day and overtime fields at the end are not annotated like the rest and are set only through
 * their setters. Each minute value and its day counterpart are stored independently.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * 汇总考勤Should实体类
 * 
 */
public class Should extends Model {
	private static final long serialVersionUID = 457532199852306584L;
	
	@Element
	private int notSign;
	
	@Element
	private int fillSign;
	
	/** 迟到次数 */
	@Element
	private int lateCount;

	/** 早退次数 */
	@Element
	private int leaveCount;

	/** 旷工次数 */
	@Element
	private int absenteeismCount;
	
	/** 早退 */
	@Element
	private int leaveMinute;

	/** 迟到 */
	@Element
	private int lateMinute;

	/** 汇总考勤总时间，以分钟为单位 */
	@Element
	private int totalMinute;
	
	/** 请假分钟 */
	@Element
	private int vacationMinute;
	
	/** 请假天 */
	@Element
	private double vacationDay;
	
	/** 出差分钟 */
	@Element
	private int travelMinute;
	
	/** 出差天 */
	@Element
	private double travelDay;
	
	/** 休息分钟 */
	@Element
	private int restMinute;

	/** 休息天 */
	@Element
	private double restDay;
	
	/** 旷工分钟 */
	@Element
	private int absenteeismMinute;
	
	/** 旷工天数 */
	@Element
	private double absenteeismDay;
	
	/** 当日节假日时间 */
	@Element
	private int holidayMinute;
	
	/** 当日节假日天数 */
	@Element
	private double holidayDay;
	
	/** 本月累计实足工时，以天为单位 */
	@Element
	private double realDay;
	
	/** 本月累计实足工时，以分钟为单位 */
	@Element
	private int realMinute;

	/** 汇总考勤总时间，以天已单位 */
	@Element
	private double totalDay;
	
	private int day; 
	
	/**
	 * The getter is isOverTime and the setter is setOverTime, so bean-style tools see a property
	 * named overTime rather than isOverTime.
	 */
	private boolean isOverTime;


	public int getNotSign() {
		return notSign;
	}

	public void setNotSign(int notSign) {
		this.notSign = notSign;
	}

	public int getFillSign() {
		return fillSign;
	}

	public void setFillSign(int fillSign) {
		this.fillSign = fillSign;
	}

	/**
	 * The three count getters feed GatherItem.isError, which flags any non-zero value, negative
	 * ones included.
	 */
	public int getLateCount() {
		return lateCount;
	}

	public void setLateCount(int lateCount) {
		this.lateCount = lateCount;
	}

	public int getLeaveCount() {
		return leaveCount;
	}

	public void setLeaveCount(int leaveCount) {
		this.leaveCount = leaveCount;
	}

	public int getAbsenteeismCount() {
		return absenteeismCount;
	}

	public void setAbsenteeismCount(int absenteeismCount) {
		this.absenteeismCount = absenteeismCount;
	}

	public int getLeaveMinute() {
		return leaveMinute;
	}

	public void setLeaveMinute(int leaveMinute) {
		this.leaveMinute = leaveMinute;
	}

	public int getLateMinute() {
		return lateMinute;
	}

	public void setLateMinute(int lateMinute) {
		this.lateMinute = lateMinute;
	}

	public int getTotalMinute() {
		return totalMinute;
	}

	public void setTotalMinute(int totalMinute) {
		this.totalMinute = totalMinute;
	}

	/**
	 * Vacation, travel and rest minutes feed GatherItem.isHasDeclare, where any one of them above
	 * 0 makes it true; absence minutes are not consulted there.
	 */
	public int getVacationMinute() {
		return vacationMinute;
	}

	public void setVacationMinute(int vacationMinute) {
		this.vacationMinute = vacationMinute;
	}

	public int getTravelMinute() {
		return travelMinute;
	}

	public void setTravelMinute(int travelMinute) {
		this.travelMinute = travelMinute;
	}

	public int getRestMinute() {
		return restMinute;
	}

	public void setRestMinute(int restMinute) {
		this.restMinute = restMinute;
	}

	public int getAbsenteeismMinute() {
		return absenteeismMinute;
	}

	public void setAbsenteeismMinute(int absenteeismMinute) {
		this.absenteeismMinute = absenteeismMinute;
	}

	/**
	 * holidayMinute has a day counterpart but, unlike the leave kinds, is not read by GatherItem.
	 */
	public int getHolidayMinute() {
		return holidayMinute;
	}

	public void setHolidayMinute(int holidayMinute) {
		this.holidayMinute = holidayMinute;
	}

	public int getRealMinute() {
		return realMinute;
	}

	public void setRealMinute(int realMinute) {
		this.realMinute = realMinute;
	}

	/**
	 * Day values are doubles, so they can hold fractions such as 0.5; setting a minute value never
	 * updates them.
	 */
	public double getTotalDay() {
		return totalDay;
	}

	public void setTotalDay(double totalDay) {
		this.totalDay = totalDay;
	}

	public double getVacationDay() {
		return vacationDay;
	}

	public void setVacationDay(double vacationDay) {
		this.vacationDay = vacationDay;
	}

	public double getTravelDay() {
		return travelDay;
	}

	public void setTravelDay(double travelDay) {
		this.travelDay = travelDay;
	}

	public double getRestDay() {
		return restDay;
	}

	public void setRestDay(double restDay) {
		this.restDay = restDay;
	}

	public double getAbsenteeismDay() {
		return absenteeismDay;
	}

	public void setAbsenteeismDay(double absenteeismDay) {
		this.absenteeismDay = absenteeismDay;
	}

	public double getHolidayDay() {
		return holidayDay;
	}

	public void setHolidayDay(double holidayDay) {
		this.holidayDay = holidayDay;
	}

	public double getRealDay() {
		return realDay;
	}

	public void setRealDay(double realDay) {
		this.realDay = realDay;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public boolean isOverTime() {
		return isOverTime;
	}

	public void setOverTime(boolean isOverTime) {
		this.isOverTime = isOverTime;
	}
	
}

/*
 * Holds the figures of one overtime record: sign and incident counts, and late, early-leave,
 * travel, absence, total and real minutes with their day counterparts, plus a type code. Unlike
 * the other fields, the type is not annotated and is set only through setType, and getTypeString
 * turns it into a Chinese label. GatherItem.isOverTime reads realMinute from these records to
 * decide whether overtime exists.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

public class OverTime extends Model {
	private static final long serialVersionUID = -3486688054891993907L;

	/**
	 * These are the type codes getTypeString understands; any other value gets an empty label.
	 */
	public static final int TYPE_USUAL = 0;	
	public static final int TYPE_WEEKEND = 1;
	public static final int TYPE_HOLIDAY = 2;
	public static final int TYPE_DAILY = 3;
	
	/**
	 * notSign and fillSign are int values, and no method here interprets them.
	 */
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

	/** 出差 */
	@Element
	private int travelMinute;
	
	/** 旷工分钟 */
	@Element
	private int absenteeismMinute;
	
	/** 本月累计实足工时，以分钟为单位 */
	@Element
	private int realMinute;

	/** 汇总考勤总时间，以天已单位 */
	@Element
	private double totalDay;
	
	/** 出差天 */
	@Element
	private double travelDay;
	
	/** 旷工天数 */
	@Element
	private double absenteeismDay;
	
	/** 本月累计实足工时，以天为单位 */
	@Element
	private double realDay;
	
	/**
	 * Defaults to 0, which is TYPE_USUAL, so a record whose type is never set reports the
	 * usual-overtime label.
	 */
	private int type;
	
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

	public int getTravelMinute() {
		return travelMinute;
	}

	public void setTravelMinute(int travelMinute) {
		this.travelMinute = travelMinute;
	}

	public int getAbsenteeismMinute() {
		return absenteeismMinute;
	}

	public void setAbsenteeismMinute(int absenteeismMinute) {
		this.absenteeismMinute = absenteeismMinute;
	}

	/**
	 * Only realMinute is read by GatherItem.isOverTime: a record counts as overtime when it is
	 * above 0, whatever totalMinute holds.
	 */
	public int getRealMinute() {
		return realMinute;
	}

	public void setRealMinute(int realMinute) {
		this.realMinute = realMinute;
	}

	/**
	 * Day values are set separately from the minute values, and nothing converts between them.
	 */
	public double getTotalDay() {
		return totalDay;
	}

	public void setTotalDay(double totalDay) {
		this.totalDay = totalDay;
	}

	public double getTravelDay() {
		return travelDay;
	}

	public void setTravelDay(double travelDay) {
		this.travelDay = travelDay;
	}

	public double getAbsenteeismDay() {
		return absenteeismDay;
	}

	public void setAbsenteeismDay(double absenteeismDay) {
		this.absenteeismDay = absenteeismDay;
	}

	public double getRealDay() {
		return realDay;
	}

	public void setRealDay(double realDay) {
		this.realDay = realDay;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	/**
	 * Maps the type code through the switch: setType(1) yields "周末加班" and setType(3) yields
	 * "加班时间". A code outside 0 to 3 matches no case, so the empty initial string is returned,
	 * never null.
	 */
	public String getTypeString() {
		String typeString = "";
		switch (type) {
			case TYPE_USUAL:
				typeString = "平时加班";
				break;
			case TYPE_WEEKEND:
				typeString = "周末加班";
				break;
			case TYPE_HOLIDAY:
				typeString = "节假日加班";
				break;
			case TYPE_DAILY:
				typeString = "加班时间";
				break;
		}
		return typeString;
	}
}

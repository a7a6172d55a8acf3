/*
 * Holds one person's attendance totals for a department summary: identity and department fields,
 * minute and day amounts for worked, late, early-leave, absent, leave, travel, rest and overtime
 * time, and counts per kind of incident. The setters fill the values, and the boolean checks below
 * read them back, each testing only whether a count or minute field is above zero or not.
 * Instances order by department id alone, so sorting a list groups rows of the same department.
 * Minute and day pairs are stored independently, and no setter keeps one in step with the other.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * 汇总实体类
 * 
 */
public class DeptCount extends Model implements Comparable<DeptCount> {
	private static final long serialVersionUID = 8207048794716904446L;

	/**
	 * The user id is an int while the department id below is a String; compareTo works only on the
	 * department id.
	 */
	@Element
	private int userId;

	@Element
	private String userNo;

	/** 部门Id */
	@Element
	private String deptId;

	/** 汇总考勤总时间，以分钟为单位 */
	@Element
	private int totalMinute;

	/** 汇总考勤总时间，以天已单位 */
	@Element
	private double totalDay;

	/** 本月累计实足工时，以分钟为单位 */
	@Element
	private int realMinute;

	/** 本月累计实足工时，以天为单位 */
	@Element
	private double realDay;

	/** 迟到 */
	@Element
	private int lateMinute;

	/** 早退 */
	@Element
	private int leaveMinute;

	/** 旷工分钟 */
	@Element
	private int absenteeismMinute;
	
	/** 旷工天数 */
	@Element
	private double absenteeismDay;
	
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
	
	/** 加班分钟 */
	@Element
	private int overtimeMinute;
	
	/** 加班天 */
	@Element
	private double overtimeDay;
	
	/** 是否填写请补卡 */
	@Element
	private int fillSign;
	
	/**
	 * The late, early-leave and absence counts drive isNormal, isPresent and isError, while
	 * isLate, isLeave and isAbsenteeism read the minute fields instead, so a row with lateCount 1
	 * and lateMinute 0 is not normal yet isLate returns false.
	 */
	@Element
	private int lateCount;
	
	@Element
	private int leaveCount;
	
	@Element
	private int absenteeismCount;
	
	/** 用户名字 */
	@Element
	private String userName;
	
	/** 部门名字 */
	@Element
	private String deptName;
	

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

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

	public int getRealMinute() {
		return realMinute;
	}

	public void setRealMinute(int realMinute) {
		this.realMinute = realMinute;
	}

	public double getRealDay() {
		return realDay;
	}

	public void setRealDay(double realDay) {
		this.realDay = realDay;
	}

	public int getLateMinute() {
		return lateMinute;
	}

	public void setLateMinute(int lateMinute) {
		this.lateMinute = lateMinute;
	}

	public int getLeaveMinute() {
		return leaveMinute;
	}

	public void setLeaveMinute(int leaveMinute) {
		this.leaveMinute = leaveMinute;
	}

	public int getAbsenteeismMinute() {
		return absenteeismMinute;
	}

	public void setAbsenteeismMinute(int absenteeismMinute) {
		this.absenteeismMinute = absenteeismMinute;
	}

	public double getAbsenteeismDay() {
		return absenteeismDay;
	}

	public void setAbsenteeismDay(double absenteeismDay) {
		this.absenteeismDay = absenteeismDay;
	}

	public int getVacationMinute() {
		return vacationMinute;
	}

	public void setVacationMinute(int vacationMinute) {
		this.vacationMinute = vacationMinute;
	}

	public double getVacationDay() {
		return vacationDay;
	}

	public void setVacationDay(double vacationDay) {
		this.vacationDay = vacationDay;
	}

	public int getTravelMinute() {
		return travelMinute;
	}

	public void setTravelMinute(int travelMinute) {
		this.travelMinute = travelMinute;
	}

	public double getTravelDay() {
		return travelDay;
	}

	public void setTravelDay(double travelDay) {
		this.travelDay = travelDay;
	}

	public int getRestMinute() {
		return restMinute;
	}

	public void setRestMinute(int restMinute) {
		this.restMinute = restMinute;
	}

	public double getRestDay() {
		return restDay;
	}

	public void setRestDay(double restDay) {
		this.restDay = restDay;
	}

	public int getOvertimeMinute() {
		return overtimeMinute;
	}

	public void setOvertimeMinute(int overtimeMinute) {
		this.overtimeMinute = overtimeMinute;
	}

	public double getOvertimeDay() {
		return overtimeDay;
	}

	public void setOvertimeDay(double overtimeDay) {
		this.overtimeDay = overtimeDay;
	}

	/**
	 * fillSign is an int rather than a boolean, and none of the checks below read it.
	 */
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}
	
	/**
	 * 是否正常(迟到、早退、旷工次数都为0)
	 * @return
	 */
	public boolean isNormal() {
		// Uses <= 0, so a negative count still passes; isError uses != 0 instead, so for lateCount
		// -1 both isNormal and isError return true.
		return lateCount <= 0 && leaveCount <= 0 && absenteeismCount <= 0;
	}
	
	/**
	 * 是否全勤(考勤总时间大于0，迟到、早退、旷工次数都为0，且无请假、休息)
	 * @return
	 */
	public boolean isPresent() {
		// Needs positive total time as well as no incidents: totalMinute 480 with all counts,
		// vacationMinute and restMinute at 0 gives true, while the same row with restMinute 60 or
		// with totalMinute 0 gives false. Travel and overtime do not affect the result.
		return totalMinute > 0 && lateCount <= 0 && leaveCount <= 0 
				&& absenteeismCount <= 0 && vacationMinute <= 0 && restMinute <= 0;
	}
	
	/**
	 * 返回迟到
	 * @return
	 */
	public boolean isLate() {
		// Tests the minute total, not lateCount; each of the following checks likewise tests only
		// its own minute field.
		return lateMinute > 0;
	}
	
	/**
	 * 返回早退
	 * @return
	 */
	public boolean isLeave() {
		return leaveMinute > 0;
	}
	
	/**
	 * 返回请假
	 * @return
	 */
	public boolean isVacation() {
		return vacationMinute > 0;
	}
	
	/**
	 * 返回旷工
	 * @return
	 */
	public boolean isAbsenteeism() {
		return absenteeismMinute > 0;
	}
	
	/**
	 * 返回休息
	 * @return
	 */
	public boolean isRest() {
		return restMinute > 0;
	}
	
	/**
	 * 返回出差
	 * @return
	 */
	public boolean isTravel() {
		return travelMinute > 0;
	}
	
	/**
	 * 返回加班
	 * @return
	 */
	public boolean isOverTime() {
		return overtimeMinute > 0;
	}
	
	/**
	 * 是否有申报(请假、出差、加班、休息)
	 * @return
	 */
	public boolean isHasDeclare() {
		// Absence is not a declared kind here, so a row with only absenteeismMinute set returns
		// false.
		return vacationMinute > 0 || travelMinute > 0 || overtimeMinute > 0 
				|| restMinute > 0;
	}
	
	/**
	 * 是否错误
	 * @return
	 */
	public boolean isError() {
		// True for any non-zero count, including a negative one.
		return lateCount != 0 || leaveCount != 0 || absenteeismCount != 0;
	}

	@Override
	public int compareTo(DeptCount another) {
		// Compares department ids as strings, so "10" sorts before "9"; a null deptId on either
		// side throws NullPointerException, so every row needs one before sorting.
		return getDeptId().compareTo(another.getDeptId());
	}
}

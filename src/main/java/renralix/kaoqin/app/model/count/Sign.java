/*
 * Holds one sign-in record: its time of day, flags for previous day, fill-in, overtime, late,
 * early leave and absence, plus a work time, a delay and an absence type. Each is an int with a
 * plain getter and setter, and nothing here validates the codes.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * 汇总考勤Sign实体类
 * 
 */
public class Sign extends Model {
	private static final long serialVersionUID = 5412505736498415672L;

	/**
	 * 签到时间(格式, 时*60+分)
	 */
	@Element
	private int time;

	/**
	 * 是否是前一天(1=是,0=否)
	 * 
	 */
	@Element
	private int preDay;
	
	/**
	 * 工作时间
	 */
	@Element
	private int preTime;

	/**
	 * 延迟时间(单位: 分)
	 */
	@Element
	private int delayMins;

	/**
	 * 是否补卡签到(1=是,0=否)
	 * 
	 */
	@Element
	private int isFill;

	/**
	 * 是否加班(1=是,2 = 始终加班,0=否)
	 * 
	 */
	@Element
	private int extra;

	/**
	 * 是否迟到(1=是,0=否)
	 * 
	 */
	@Element
	private int late;

	/**
	 * 是否早退(1=是,0=否)
	 * 
	 */
	@Element
	private int leave;

	/**
	 * 是否旷工(1=是,0=否)
	 * 
	 */
	@Element
	private int absenteeism;

	/**
	 * 旷工类型
	 * 
	 */
	@Element
	private int absenteeismType;

	/**
	 * time packs hours and minutes into one count, so 8:30 is stored as 510 and 18:05 as 1085.
	 */
	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	/**
	 * With preDay set to 1 the time belongs to the day before, so time alone does not place a
	 * record on its day.
	 */
	public int getPreDay() {
		return preDay;
	}

	public void setPreDay(int preDay) {
		this.preDay = preDay;
	}

	public int getPreTime() {
		return preTime;
	}

	public void setPreTime(int preTime) {
		this.preTime = preTime;
	}

	public int getDelayMins() {
		return delayMins;
	}

	public void setDelayMins(int delayMins) {
		this.delayMins = delayMins;
	}

	public int getIsFill() {
		return isFill;
	}

	public void setIsFill(int isFill) {
		this.isFill = isFill;
	}

	/**
	 * extra has three codes, so a test of extra != 0 treats 1 and 2 alike; compare against the
	 * exact code when the two must differ.
	 */
	public int getExtra() {
		return extra;
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public int getLate() {
		return late;
	}

	public void setLate(int late) {
		this.late = late;
	}

	public int getLeave() {
		return leave;
	}

	public void setLeave(int leave) {
		this.leave = leave;
	}

	public int getAbsenteeism() {
		return absenteeism;
	}

	public void setAbsenteeism(int absenteeism) {
		this.absenteeism = absenteeism;
	}

	public int getAbsenteeismType() {
		return absenteeismType;
	}

	public void setAbsenteeismType(int absenteeismType) {
		this.absenteeismType = absenteeismType;
	}
}

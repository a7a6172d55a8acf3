/*
 * Holds one scheduling entry as six annotated values, with a getter and setter for each and no
 * other logic.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * 排班实体类
 * 
 */
public class Scheduling extends Model {

	private static final long serialVersionUID = 4894445743518921234L;

	/**
	 * time and type are plain ints; nothing here fixes their units or allowed values.
	 */
	@Element
	private int time;

	@Element
	private int type;
	
	/** 节假日名称 */
	@Element
	private String holidayName;

	/**
	 * isOvertime and isMorrow are ints, not booleans, so callers compare them against numeric
	 * codes; their getter names keep the is prefix while returning an int.
	 */
	@Element
	private int isOvertime;
	
	@Element
	private int isMorrow;
	
	@Element
	private int scheduleType;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getHolidayName() {
		return holidayName;
	}

	public void setHolidayName(String holidayName) {
		this.holidayName = holidayName;
	}

	public int getIsOvertime() {
		return isOvertime;
	}

	public void setIsOvertime(int isOvertime) {
		this.isOvertime = isOvertime;
	}

	public int getIsMorrow() {
		return isMorrow;
	}

	public void setIsMorrow(int isMorrow) {
		this.isMorrow = isMorrow;
	}

	public int getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(int scheduleType) {
		this.scheduleType = scheduleType;
	}	
	
}

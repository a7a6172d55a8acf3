/*
 * Holds one attendance declaration parsed from a declare array and builds display strings for it.
 * Its JSON fields carry @Element, while declareType is set afterwards by CountParseHelper from the
 * array key and selects both the label and the time format.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;
import renralix.kaoqin.app.utils.CalendarUtil;

/**
 * 申报
 * 
 */
public class Declare extends Model{

	private static final long serialVersionUID = -369642116364537681L;
	
	/**
	 * Kinds stored in declareType; parseDeclares assigns them in this same order.
	 */
	public static final int NATURE_VACATION 	= 0;
	public static final int NATURE_TRAVEL		= 1;
	public static final int NATURE_OVERTIME		= 2;
	public static final int NATURE_REST			= 3;
	public static final int NATURE_FILLSIGN		= 4;
	
	@Element
	private int date;
	@Element
	private String desc;
	@Element
	private int startTime;
	@Element
	private int endTime;
	@Element
	private int time;
	@Element
	private int type;
	@Element
	private int active;
	@Element
	private Integer status;
	
	private int declareType;

	/**
	 * An unknown declareType yields an empty label. For every kind except fill-sign, an endTime of
	 * 86400 seconds or more appends the cross-day marker.
	 */
	public String getTypeString(){
		String s = "";
		switch(declareType){
		case NATURE_VACATION:
			s = "请假";
			break;
		case NATURE_TRAVEL:
			s = "出差";
			break;
		case NATURE_OVERTIME:
			s = "加班";
			break;
		case NATURE_REST:
			s = "调休";
			break;
		case NATURE_FILLSIGN:
			s = "补签";
			break;
		}
		if(declareType != NATURE_FILLSIGN && endTime >= 86400)
			s = s + "（跨天）";
		return s;
	}
	
	/**
	 * Kinds other than fill-sign show a start-to-end range with the end wrapped into one day:
	 * startTime 32400 and endTime 93600 format 32400 and 7200. Fill-sign shows only time.
	 */
	public String getTimeString(){
		String s = "";
		if(declareType != NATURE_FILLSIGN){
			s = s + CalendarUtil.secondFormat(startTime);
			s = s + " - ";
			s = s + CalendarUtil.secondFormat(endTime % 86400);
		}else {
			s = s + CalendarUtil.secondFormat(time);
		}
		return s;
	}
	
	public int getDate() {
		return date;
	}
	public void setDate(int date) {
		this.date = date;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public int getStartTime() {
		return startTime;
	}
	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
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
	public int getActive() {
		return active;
	}
	public void setActive(int active) {
		this.active = active;
	}
	public int getDeclareType() {
		return declareType;
	}
	public void setDeclareType(int declareType) {
		this.declareType = declareType;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

}

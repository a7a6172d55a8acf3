/*
 * Holds one day's subsidy minutes as total, work and off-work counts, filled from a dayList
 * entry's extra object through setJson.
 */
package renralix.kaoqin.app.model.count;

import renralix.kaoqin.app.inject.Element;
import renralix.kaoqin.app.model.Model;

/**
 * 日考勤 - 补贴
 * 
 */

public class DailyExtra extends Model{

	private static final long serialVersionUID = 4740272716952604312L;
	/**
	 * DailyItem reads only totalMinute: a positive value is what lets its usual, weekend or
	 * holiday extra checks return true.
	 */
	@Element
	private int totalMinute;
	@Element
	private int workMinute;
	@Element
	private int offWorkMinute;
	
	public int getTotalMinute() {
		return totalMinute;
	}
	public void setTotalMinute(int totalMinute) {
		this.totalMinute = totalMinute;
	}
	public int getWorkMinute() {
		return workMinute;
	}
	public void setWorkMinute(int workMinute) {
		this.workMinute = workMinute;
	}
	public int getOffWorkMinute() {
		return offWorkMinute;
	}
	public void setOffWorkMinute(int offWorkMinute) {
		this.offWorkMinute = offWorkMinute;
	}
	
}

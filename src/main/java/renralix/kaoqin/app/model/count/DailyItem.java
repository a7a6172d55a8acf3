/*
 * Holds one day of attendance built by CountParseHelper and answers status questions about it.
 * Most checks test one minute count on the scheduled-work record (mShould) or the overtime record
 * (mOverTime), treating a null record as false. Composite checks such as isError, isPresent and
 * the extra checks combine these with the holiday list and the weekday of the day value.
 */
package renralix.kaoqin.app.model.count;

import java.util.ArrayList;

import renralix.kaoqin.app.model.Model;
import renralix.kaoqin.app.utils.CalendarUtil;

/**
 * 日考勤
 * 
 */

public class DailyItem extends Model{

	private static final long serialVersionUID = -3550673334627669345L;

	/**
	 * Day value from the JSON date key; isWeek scales it by 1000 before the weekend test.
	 */
	private int day;
	
	private int type;
	
	private ArrayList<String> mHoliday;
	
	private Should mShould;
	
	private OverTime mOverTime;
	
	private DailyExtra mExtra;
	
	private ArrayList<Declare> mDeclares;
	
	private ArrayList<Scheduling> mSchedulings;
	
	private ArrayList<Sign> mSigns;

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<String> getmHoliday() {
		return mHoliday;
	}

	public void setmHoliday(ArrayList<String> mHoliday) {
		this.mHoliday = mHoliday;
	}

	public Should getmShould() {
		return mShould;
	}

	public void setmShould(Should mShould) {
		this.mShould = mShould;
	}

	public OverTime getmOverTime() {
		return mOverTime;
	}

	public void setmOverTime(OverTime mOverTime) {
		this.mOverTime = mOverTime;
	}

	public DailyExtra getmExtra() {
		return mExtra;
	}

	public void setmExtra(DailyExtra mExtra) {
		this.mExtra = mExtra;
	}

	public ArrayList<Declare> getmDeclares() {
		return mDeclares;
	}

	public void setmDeclares(ArrayList<Declare> mDeclares) {
		this.mDeclares = mDeclares;
	}

	public ArrayList<Scheduling> getmSchedulings() {
		return mSchedulings;
	}

	public void setmSchedulings(ArrayList<Scheduling> mSchedulings) {
		this.mSchedulings = mSchedulings;
	}

	public ArrayList<Sign> getmSigns() {
		return mSigns;
	}

	public void setmSigns(ArrayList<Sign> mSigns) {
		this.mSigns = mSigns;
	}
	
	/**
	 * Puts a space after each holiday name, so [A, B] gives "A B " with a trailing space; with no
	 * names it returns an empty string.
	 */
	public String getHolidays(){
		String name = "";
		if(mHoliday != null && mHoliday.size() > 0){
			for(String s : mHoliday){
				name = name + s;
				name = name + " ";
			}
		}
		return name;
	}
	
	public boolean isError(){
		return isLate() || isLeave() || isAbsenteeism();
	}
	
	/**
	 * A day counts as present only when work was scheduled and it has no late, leave, absenteeism,
	 * vacation or rest minutes; travel minutes do not prevent it.
	 */
	public boolean isPresent(){
		return mShould != null && mShould.getTotalMinute() > 0
			&& !isError() && !isVacation() && !isRest();
	}
	
	public boolean isRealTime(){
		return mShould != null && mShould.getRealMinute() > 0;
	}

	public boolean isOverRealTime(){
		return mOverTime != null && mOverTime.getRealMinute() > 0;
	}
	
	public boolean isVacation(){
		return mShould != null && mShould.getVacationMinute() > 0;
	}
	
	public boolean isOverTime(){
		return mOverTime != null && mOverTime.getRealMinute() > 0;
	}
	
	public boolean isTravel(){
		return mShould != null && mShould.getTravelMinute() > 0;
	}
	
	public boolean isOverTravel(){
		return mOverTime != null && mOverTime.getTravelMinute() > 0;
	}
	
	public boolean isRest(){
		return mShould != null && mShould.getRestMinute() > 0;
	}
	
	public boolean isLate(){
		return mShould != null && mShould.getLateMinute() > 0;
	}
	
	public boolean isOverLate(){
		return mOverTime != null && mOverTime.getLateMinute() > 0;
	}
	
	public boolean isLeave(){
		return mShould != null && mShould.getLeaveMinute() > 0;
	}
	
	public boolean isOverLeave(){
		return mOverTime != null && mOverTime.getLeaveMinute() > 0;
	}
	
	public boolean isAbsenteeism(){
		return mShould != null && mShould.getAbsenteeismMinute() > 0;
	}
	
	public boolean isOverAbsenteeism(){
		return mOverTime != null && mOverTime.getAbsenteeismMinute() > 0;
	}
	
	/**
	 * True when no schedule entries were parsed, whether the list is null or empty.
	 */
	public boolean isRelease(){
		return mSchedulings == null || mSchedulings.size() <= 0;
	}
	
	/**
	 * The three extra checks are mutually exclusive: holiday wins over weekend, and usual applies
	 * only when neither holds, so a weekend holiday with 30 extra minutes is only a holiday extra.
	 */
	public boolean isUsualExtra(){
		return !isWeek() && !isHoliday() && mExtra != null && mExtra.getTotalMinute() > 0;
	}
	
	public boolean isWeekExtra(){
		return isWeek() && !isHoliday() && mExtra != null && mExtra.getTotalMinute() > 0;
	}
	
	public boolean isHolidayExtra(){
		return isHoliday() && mExtra != null && mExtra.getTotalMinute() > 0;
	}
	
	private boolean isWeek(){
		// The 1000l literal makes the product a long, so a large day value cannot overflow int
		// before the call.
		return CalendarUtil.isWeekend(day * 1000l);
	}
	
	public boolean isHoliday(){
		return getmHoliday() != null && getmHoliday().size() > 0;
	}
	
	/**
	 * mShould must be present even for the overtime branch, so a day with overtime minutes but no
	 * scheduled record reports no declaration.
	 */
	public boolean isHasDeclare(){
		return mShould != null 
				&& (
					mShould.getVacationMinute() > 0
					|| mShould.getTravelMinute() > 0
					|| mShould.getRestMinute() > 0
					|| isOverTime()
					|| mShould.getFillSign() > 0
				);
	}
	
}

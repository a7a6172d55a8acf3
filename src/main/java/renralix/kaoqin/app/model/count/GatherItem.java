/*
 * Bundles one summary entry: a Should with counts and leave-type minutes, a GatherExtra with the
 * worked-time split, and lists of OverTime and Declare records. Its checks read only the Should
 * and the overtime list, and they return false rather than failing when either is null.
 */
package renralix.kaoqin.app.model.count;

import java.util.List;

import renralix.kaoqin.app.model.Model;

/**
 * 汇总考勤映射类
 * 
 */
public class GatherItem extends Model{
	private static final long serialVersionUID = 5444563929617088660L;
	
	private Should mShould;
	private GatherExtra mExtra;
	private List<OverTime> mOverTimes;
	private List<Declare> mDeclares;
	
	public Should getmShould() {
		return mShould;
	}
	public void setmShould(Should mShould) {
		this.mShould = mShould;
	}
	public GatherExtra getmExtra() {
		return mExtra;
	}
	public void setmExtra(GatherExtra mExtra) {
		this.mExtra = mExtra;
	}
	public List<OverTime> getmOverTimes() {
		return mOverTimes;
	}
	public void setmOverTimes(List<OverTime> mOverTimes) {
		this.mOverTimes = mOverTimes;
	}
	
	public List<Declare> getmDeclares() {
		return mDeclares;
	}
	public void setmDeclares(List<Declare> mDeclares) {
		this.mDeclares = mDeclares;
	}
	
	/**
	 * 是否错误
	 * @return
	 */
	public boolean isError() {
		return mShould != null && (mShould.getLateCount() != 0 || mShould.getLeaveCount() != 0 
				|| mShould.getAbsenteeismCount() != 0);
	}
	

	/**
	 * 是否有申报(请假、出差、休息或加班)
	 * @return
	 */
	public boolean isHasDeclare() {
		// Returns false whenever mShould is null, even if the overtime list has a positive entry.
		return mShould != null && (mShould.getVacationMinute() > 0 || 
				mShould.getTravelMinute() > 0 || 
				mShould.getRestMinute() > 0 ||
				isOverTime());
	}
	
	/**
	 * 返回加班
	 * @return
	 */
	public boolean isOverTime() {
		// A null or empty list gives false; otherwise the first entry with realMinute above 0 ends
		// the scan with true.
		if (mOverTimes != null && mOverTimes.size() > 0) {
			for (OverTime mOverTime : mOverTimes) {
				if (mOverTime.getRealMinute() > 0) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Turns attendance-statistics JSON into model objects. getCountItems builds one GatherItem from
 * the top-level summary keys, then one DailyItem per dayList entry, and returns them together in
 * one untyped list. Both builders share parseDeclares, which flattens the per-kind declaration
 * arrays into Declare objects tagged with their kind. Each section object is handed to its model's
 * setJson, and an absent key leaves the matching field unset. The getDeptCounts and
 * getDeptTotalCounts methods read a different response, whose list array holds department rows.
 */
package renralix.kaoqin.app.model.count;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountParseHelper{
	/**
	 * 解析考勤统计
	 * 
	 * @param mObject
	 * @return
	 */
	public static ArrayList<Object> getCountItems(JSONObject mObject){
		if(mObject == null) return null;
		ArrayList<Object> mObjects = new ArrayList<Object>();
		try{
			GatherItem mGatherItem = getGatherItem(mObject);
			if(mGatherItem != null){
				mObjects.add(mGatherItem);
			}
			if(mObject.has("dayList")){
				JSONArray mArray = mObject.getJSONArray("dayList");
				if(mArray != null && mArray.length() > 0){
					for(int i = 0; i < mArray.length(); i++){
						JSONObject mSubObject = mArray.getJSONObject(i);
						DailyItem mDailyItem = getDailyItem(mSubObject);
						if(mDailyItem != null){
							mObjects.add(mDailyItem);
						}
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return mObjects;
	}

	/**
	 * 拼装考勤汇总
	 * 
	 * @param mObject
	 * @return
	 * @throws JSONException
	 */
	private static GatherItem getGatherItem(JSONObject mObject)
			throws JSONException{
		// Returns null only for null input. Any JSONException from a section propagates to
		// getCountItems before anything is added there, so the caller gets an empty list.
		if(mObject == null) return null;
		GatherItem mGatherItem = new GatherItem();
		// 应出勤
		if(mObject.has("should")){
			Should mShould = new Should();
			mShould.setJson(mObject.getJSONObject("should"));
			mGatherItem.setmShould(mShould);
		}
		// 加班
		if(mObject.has("overtime")){
			// The overtime object is split into up to three OverTime entries, tagged usual,
			// weekend and holiday in that fixed order whatever order the keys arrive in; sub-keys
			// that are absent are skipped.
			JSONObject overtime = mObject.getJSONObject("overtime");
			ArrayList<OverTime> mArrayList = new ArrayList<OverTime>();
			if(overtime != null && overtime.has("usual")){
				OverTime mUsual = new OverTime();
				mUsual.setType(OverTime.TYPE_USUAL);
				mUsual.setJson(overtime.getJSONObject("usual"));
				mArrayList.add(mUsual);
			}
			if(overtime != null && overtime.has("weekend")){
				OverTime mWeek = new OverTime();
				mWeek.setType(OverTime.TYPE_WEEKEND);
				mWeek.setJson(overtime.getJSONObject("weekend"));
				mArrayList.add(mWeek);
			}
			if(overtime != null && overtime.has("holiday")){
				OverTime mHoliday = new OverTime();
				mHoliday.setType(OverTime.TYPE_HOLIDAY);
				mHoliday.setJson(overtime.getJSONObject("holiday"));
				mArrayList.add(mHoliday);
			}
			// An overtime object with none of the three keys leaves the gather item's overtime
			// list unset rather than empty.
			if(mArrayList.size() > 0){
				mGatherItem.setmOverTimes(mArrayList);
			}
		}
		// 补贴 
		if(mObject.has("extra")){
			GatherExtra mExtra = new GatherExtra();
			mExtra.setJson(mObject.getJSONObject("extra"));
			mGatherItem.setmExtra(mExtra);
		}
		// 申告
		if(mObject.has("declare")){
			// getJSONObject throws instead of returning null, so parseDeclares gets a real object
			// and returns a list; an empty list is not stored.
			ArrayList<Declare> mArrayList = parseDeclares(mObject.getJSONObject("declare"));
			if(mArrayList.size() > 0){
				mGatherItem.setmDeclares(mArrayList);
			}
		}
		return mGatherItem;
	}

	/**
	 * 拼装日考勤
	 * 
	 * @param mObject
	 * @return
	 * @throws JSONException
	 */
	private static DailyItem getDailyItem(JSONObject mObject)
			throws JSONException{
		// Each present key is read with a typed getter, so a value of the wrong kind throws
		// JSONException and stops the remaining days in getCountItems.
		if(mObject == null) return null;
		DailyItem mDailyItem = new DailyItem();
		// 日期
		if(mObject.has("date")){
			// DailyItem multiplies this day value by 1000 for its weekend test.
			mDailyItem.setDay(mObject.getInt("date"));
		}
		// 类型
		if(mObject.has("type")){
			mDailyItem.setType(mObject.getInt("type"));
		}
		// 应出
		if(mObject.has("should")){
			Should mShould = new Should();
			mShould.setJson(mObject.getJSONObject("should"));
			mDailyItem.setmShould(mShould);
		}
		// 加班
		if(mObject.has("overtime")){
			// Unlike the summary, the daily overtime is a single object, and no overtime type is
			// set on it.
			OverTime mOverTime = new OverTime();
			mOverTime.setJson(mObject.getJSONObject("overtime"));
			mDailyItem.setmOverTime(mOverTime);
		}
		// 补贴 
		if(mObject.has("extra")){
			DailyExtra mExtra = new DailyExtra();
			mExtra.setJson(mObject.getJSONObject("extra"));
			mDailyItem.setmExtra(mExtra);
		}
		// 假日
		if(mObject.has("holiday")){
			JSONArray mArray = mObject.getJSONArray("holiday");
			if(mArray != null && mArray.length() > 0){
				ArrayList<String> holidays = new ArrayList<String>();
				for(int i = 0; i < mArray.length(); i++){
					// Holiday names are kept as strings in array order; an empty array leaves the
					// field unset.
					holidays.add(mArray.getString(i));
				}
				mDailyItem.setmHoliday(holidays);
			}
		}
		// 排班情况
		if(mObject.has("scheduling")){
			// scheduling is itself an object holding two arrays, scheduling and sign, read
			// independently, so either may appear without the other.
			JSONObject mJsonObject = mObject.getJSONObject("scheduling");
			if(mJsonObject.has("scheduling")){
				JSONArray mArray = mJsonObject.getJSONArray("scheduling");
				if(mArray != null && mArray.length() > 0){
					ArrayList<Scheduling> mSchedulings = new ArrayList<Scheduling>();
					for(int i = 0; i < mArray.length(); i++){
						Scheduling mScheduling = new Scheduling();
						mScheduling.setJson(mArray.getJSONObject(i));
						mSchedulings.add(mScheduling);
					}
					if(mSchedulings.size() > 0){
						mDailyItem.setmSchedulings(mSchedulings);
					}
				}
			}
			if(mJsonObject.has("sign")){
				JSONArray mArray = mJsonObject.getJSONArray("sign");
				if(mArray != null && mArray.length() > 0){
					ArrayList<Sign> mSigns = new ArrayList<Sign>();
					for(int i = 0; i < mArray.length(); i++){
						Sign mSign = new Sign();
						mSign.setJson(mArray.getJSONObject(i));
						mSigns.add(mSign);
					}
					if(mSigns.size() > 0){
						mDailyItem.setmSigns(mSigns);
					}
				}
			}
		}
		// 申告
		if(mObject.has("declare")){
			ArrayList<Declare> mArrayList = parseDeclares(mObject.getJSONObject("declare"));
			if(mArrayList.size() > 0){
				mDailyItem.setmDeclares(mArrayList);
			}
		}
		return mDailyItem;
	}

	/**
	 * 拼装申报
	 * 
	 * @param mJsonObject
	 * @return
	 * @throws JSONException
	 */
	public static ArrayList<Declare> parseDeclares(JSONObject mJsonObject)
			throws JSONException{
		// Returns null for null input and an empty list when none of the five keys is present.
		// Declarations are appended by kind in a fixed order, vacation, travel, overtime, rest,
		// fillSign, each tagged with its NATURE constant, so the result is grouped by kind rather
		// than by time.
		if(mJsonObject == null) return null;
		ArrayList<Declare> mArrayList = new ArrayList<Declare>();
		// 请假
		if(mJsonObject.has("vacation")){
			ArrayList<Declare> mDeclares = getDeclares(
					mJsonObject.getJSONArray("vacation"), Declare.NATURE_VACATION);
			// getDeclares returns null for an empty array, hence the null check.
			if(mDeclares != null && mDeclares.size() > 0){
				mArrayList.addAll(mDeclares);
			}
		}
		// 出差
		if(mJsonObject.has("travel")){
			ArrayList<Declare> mDeclares = getDeclares(
					mJsonObject.getJSONArray("travel"), Declare.NATURE_TRAVEL);
			if(mDeclares != null && mDeclares.size() > 0){
				mArrayList.addAll(mDeclares);
			}
		}
		// 加班
		if(mJsonObject.has("overtime")){
			ArrayList<Declare> mDeclares = getDeclares(
					mJsonObject.getJSONArray("overtime"), Declare.NATURE_OVERTIME);
			if(mDeclares != null && mDeclares.size() > 0){
				mArrayList.addAll(mDeclares);
			}
		}
		// 调休
		if(mJsonObject.has("rest")){
			ArrayList<Declare> mDeclares = getDeclares(
					mJsonObject.getJSONArray("rest"), Declare.NATURE_REST);
			if(mDeclares != null && mDeclares.size() > 0){
				mArrayList.addAll(mDeclares);
			}
		}
		// 补签
		if(mJsonObject.has("fillSign")){
			ArrayList<Declare> mDeclares = getDeclares(
					mJsonObject.getJSONArray("fillSign"), Declare.NATURE_FILLSIGN);
			if(mDeclares != null && mDeclares.size() > 0){
				mArrayList.addAll(mDeclares);
			}
		}
		return mArrayList;
	}

	/**
	 * Builds one Declare per array element and stamps each with the caller's kind after setJson,
	 * since that kind comes from the JSON key and not from the element.
	 */
	private static ArrayList<Declare> getDeclares(JSONArray mArray, int type)
			throws JSONException{
		if(mArray == null || mArray.length() <= 0) return null;
		ArrayList<Declare> mArrayList = new ArrayList<Declare>();
		for(int i = 0; i < mArray.length(); i++){
			Declare mDeclare = new Declare();
			mDeclare.setJson(mArray.getJSONObject(i));
			mDeclare.setDeclareType(type);
			mArrayList.add(mDeclare);
		}
		return mArrayList;
	}

	/**
	 * Returns null for null input, a missing list key or an empty list; on a JSONException it
	 * returns the rows parsed so far.
	 */
	public static List<DeptCount> getDeptCounts(JSONObject mJsonObject){
		if(mJsonObject == null)return null;	
		List<DeptCount> mDeptCounts = null;
		try{
			if (!mJsonObject.has("list")) return null;
			JSONArray mArray = mJsonObject.getJSONArray("list");
			if(mArray == null || mArray.length() <= 0) return null;
			mDeptCounts = new ArrayList<DeptCount>();
			for(int i = 0; i < mArray.length(); i++){
				DeptCount mDeptCount = new DeptCount();
				mDeptCount.setJson(mArray.getJSONObject(i));
				mDeptCounts.add(mDeptCount);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
		return mDeptCounts;
	}
	
	/**
	 * Appends to the caller's list without clearing it, so earlier rows stay and repeated calls
	 * accumulate. Nothing is added for null arguments or a missing or empty list, and a
	 * JSONException stops the loop while keeping rows already added.
	 */
	public static void getDeptCounts(JSONObject mJsonObject, List<DeptCount> mDeptCounts){
		if(mJsonObject == null || mDeptCounts == null)return;	
		try{
			if (!mJsonObject.has("list")) return ;
			JSONArray mArray = mJsonObject.getJSONArray("list");
			if(mArray == null || mArray.length() <= 0) return ;
			for(int i = 0; i < mArray.length(); i++){
				DeptCount mDeptCount = new DeptCount();
				mDeptCount.setJson(mArray.getJSONObject(i));
				mDeptCounts.add(mDeptCount);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same contract as the appending getDeptCounts, but each row becomes a DeptTotalCount.
	 */
	public static void getDeptTotalCounts(JSONObject mJsonObject, List<DeptTotalCount> mDeptCounts){
		if(mJsonObject == null || mDeptCounts == null)return;	
		try{
			if (!mJsonObject.has("list")) return ;
			JSONArray mArray = mJsonObject.getJSONArray("list");
			if(mArray == null || mArray.length() <= 0) return ;
			for(int i = 0; i < mArray.length(); i++){
				DeptTotalCount mDeptCount = new DeptTotalCount();
				mDeptCount.setJson(mArray.getJSONObject(i));
				mDeptCounts.add(mDeptCount);
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}
}

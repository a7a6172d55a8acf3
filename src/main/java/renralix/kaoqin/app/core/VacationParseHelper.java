/*
 * Applies a vacation sync response: rows whose version is in delList are deleted first, then rows
 * below minVersion, and then each dataList entry is saved. Unlike the user helper, it deletes rows
 * through ModelUpdate.delete instead of flagging them. It returns false for a null object or on a
 * JSONException, and steps already done stay applied.
 */
package renralix.kaoqin.app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.VacationInfo;

public class VacationParseHelper {

	public static boolean parseVacation(JSONObject object){
		boolean res = false;
		if(object != null ){
			try {
				if(object.has("delList")){
					JSONArray array = object.getJSONArray("delList");
					parseDelList(array);
				}
				if(object.has("minVersion")){
					int min = object.getInt("minVersion");
					parseMinVersion(min);
				}
				if(object.has("dataList")){
					JSONArray array = object.getJSONArray("dataList");
					parseDataList(array);
				}
				res = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	
	private static void deleteVacationWhere(String where){
		ModelUpdate.delete(new VacationInfo(), where, null);
	}
	
	private static void parseMinVersion(int minVersion){
		// For example, minVersion 10 deletes every vacation row whose version is below 10.
		String where = "version < " + minVersion;
		deleteVacationWhere(where);
	}
	
	private static void parseDelList(JSONArray delArray) throws JSONException{
		if(delArray != null && delArray.length() > 0){
			for(int i=0;i<delArray.length();i++){
				int version = delArray.getInt(i);
				String where = "version = " + version;
				deleteVacationWhere(where);
			}
		}
	}
	
	private static void parseDataList(JSONArray dataArray) throws JSONException{
		if(dataArray != null && dataArray.length() > 0){
			for(int i=0;i<dataArray.length();i++){
				JSONObject obj = dataArray.getJSONObject(i);
				// Each entry is parsed into a fresh VacationInfo and written with
				// ModelUpdate.refresh.
				VacationInfo mVacationInfo = new VacationInfo();
				mVacationInfo.setJson(obj);
				ModelUpdate.refresh(mVacationInfo);
			}
		}
	}
}

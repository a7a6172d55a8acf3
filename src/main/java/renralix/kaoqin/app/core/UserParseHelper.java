/*
 * Applies a user sync response to the local database in a fixed order. First it marks stored users
 * below minVersion as deleted, then users whose version appears in delList, and then it saves each
 * dataList entry with its department name looked up locally. Users are flagged deleted rather than
 * removed. It returns true only when the object is non-null and every present key parses. A
 * JSONException stops at the failing step, and the earlier steps stay applied.
 */
package renralix.kaoqin.app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.UserInfo;

public class UserParseHelper {

	public static boolean parseUser(JSONObject userObject){
		boolean res = false;
		if(userObject != null ){
			try {
				if(userObject.has("minVersion")){
					int min = userObject.getInt("minVersion");
					parseMinVersion(min);
				}
				if(userObject.has("delList")){
					JSONArray array = userObject.getJSONArray("delList");
					parseDelList(array);
				}
				if(userObject.has("dataList")){
					JSONArray array = userObject.getJSONArray("dataList");
					parseDataList(array);
				}
				res = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Each matching row is loaded, set to deleted=1 and written back through ModelUpdate.refresh,
	 * so the row stays in the table.
	 */
	private static void deleteEmployeeWhere(String where){
		ModelQueryList result = ModelQuery.findList(new UserInfo(),where,null);
		if(result != null){
			for(int i=0;i<result.getCount();i++){
				UserInfo mEmployeeInfo = (UserInfo) result.getModel(i);
				mEmployeeInfo.setDeleted(1);
				ModelUpdate.refresh(mEmployeeInfo);
			}
			result.close();
		}
	}
	
	private static void parseMinVersion(int minVersion){
		// For example, minVersion 5 builds "version < 5", which flags every stored user with
		// version 0 to 4.
		String where = "version < " + minVersion;
		deleteEmployeeWhere(where);
	}
	
	/**
	 * Each array item is a version number: [3, 7] flags users with version 3 and then users with
	 * version 7.
	 */
	private static void parseDelList(JSONArray delArray) throws JSONException{
		if(delArray != null && delArray.length() > 0){
			for(int i=0;i<delArray.length();i++){
				int version = delArray.getInt(i);
				String where = "version = " + version;
				deleteEmployeeWhere(where);
			}
		}
	}
	
	private static void parseDataList(JSONArray jsonArray) throws JSONException{
		if(jsonArray != null && jsonArray.length() > 0){
			for(int j=0;j<jsonArray.length();j++){
				JSONObject obj = jsonArray.getJSONObject(j);
				saveUserInfo(obj);
			}
		}
	}
	private static void saveUserInfo(JSONObject mJsonObject){
		UserInfo mInfo = new UserInfo();
		mInfo.setJson(mJsonObject);
		DeptInfo info = CommonMethod.getDeptInfoById(mInfo.getDeptId());
		// If the department is not stored locally, the name is set to an empty string, so it is
		// never null.
		mInfo.setDeptName(info!=null ? info.getName() :"");
		ModelUpdate.replace(mInfo);
	}
}

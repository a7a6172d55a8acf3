/*
 * Applies a department sync payload to the local DeptInfo table. It deletes the listed versions
 * first, then deletes versions below minVersion, then writes each dataList record. No type filter
 * is used, so the version deletes cover every department row. It returns false for a null payload
 * or a failed JSON read, and any steps already done stay applied.
 */
package renralix.kaoqin.app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.DeptInfo;

public class DeptParseHelper {

    /**
     * 更新数据
     *
     * @param jsonObject
     * @return
     */
    public static boolean parseDept(JSONObject jsonObject) {
        boolean bResult = false;
        if (jsonObject != null) {
            try {
                if (jsonObject.has("delList")) {
                    parseDelList(jsonObject.getJSONArray("delList"));
                }
                if (jsonObject.has("minVersion")) {
                    parseMinVersion(jsonObject.getInt("minVersion"));
                }
                if (jsonObject.has("dataList")) {
                    parseDataList(jsonObject.getJSONArray("dataList"));
                }
                bResult = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

    private static void deleteDeptWhere(String sCondition) {
        ModelUpdate.delete(new DeptInfo(), sCondition, null);
    }

    private static void parseMinVersion(int minVersion) {
        // This runs before dataList is written, so department rows arriving in the same payload
        // are not removed by the version cut.
        deleteDeptWhere("version < " + minVersion);
    }

    private static void parseDelList(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int version = jsonArray.getInt(i);
                // Example: a delList of [4, 8] issues two deletes, "version = 4" and then "version
                // = 8".
                deleteDeptWhere("version = " + version);
            }
        }
    }

    private static void parseDataList(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                DeptInfo mDeptInfo = new DeptInfo();
                mDeptInfo.setJson(obj);
                // This is called after setJson so it can work from the id just loaded. Its return
                // value is ignored, so its effect must be on the object itself, before refresh
                // stores it.
                mDeptInfo.getParentIdFromId();
                ModelUpdate.refresh(mDeptInfo);
            }
        }
    }
}

/*
 * Applies a GPS settings sync payload to the local GpsSetInfo table: listed versions are deleted
 * first, then versions below minVersion, then each dataList record is written. It returns false
 * for a null payload or a failed JSON read, and steps already done stay applied.
 */
package renralix.kaoqin.app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.GpsSetInfo;

public class GpsSetParseHelper {

    /**
     * 更新数据
     *
     * @param jsonObject
     * @return
     */
    public static boolean parseGpsSet(JSONObject jsonObject) {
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

    /**
     * Unlike the department helper's delete, this is public, so other code can remove rows with
     * its own condition.
     */
    public static void deleteGpsSetWhere(String sCondition) {
        ModelUpdate.delete(new GpsSetInfo(), sCondition, null);
    }

    private static void parseMinVersion(int minVersion) {
        deleteGpsSetWhere("version < " + minVersion);
    }

    private static void parseDelList(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Example: a delList of [3, 9] issues two deletes, "version = 3" and then "version
                // = 9".
                int version = jsonArray.getInt(i);
                deleteGpsSetWhere("version = " + version);
            }
        }
    }

    private static void parseDataList(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                GpsSetInfo mGpsSetInfo = new GpsSetInfo();
                // Each record is stored straight from its JSON, with no derived fields, unlike
                // department records.
                mGpsSetInfo.setJson(obj);
                ModelUpdate.refresh(mGpsSetInfo);
            }
        }
    }
}

/*
 * Applies one incremental sync payload for a given application type to the local ApplyInfo,
 * AddressInfo and ApplyPro tables. parseApply handles its keys in a fixed order: delList removes
 * rows with the listed versions, minVersion removes rows below that version, and dataList writes
 * records together with their child rows. Every delete condition includes applyType, so payloads
 * for one type do not clear rows of another. A JSONException part way through stops the remaining
 * steps, keeps earlier writes and makes parseApply return false.
 */
package renralix.kaoqin.app.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.ApplyPro;

public class ApplyParseHelper {

    /**
     * 更新数据
     *
     * @param jsonObject
     * @return
     */
    public static boolean parseApply(JSONObject jsonObject, int applyType) {
        // Stays false for a null payload or when any JSON read throws. A payload with none of the
        // three keys still returns true.
        boolean bResult = false;
        if (jsonObject != null) {
            try {
                if (jsonObject.has("delList")) {
                    parseDelList(jsonObject.getJSONArray("delList"), applyType);
                }
                // This runs after delList but before dataList, so records written from this
                // payload's dataList survive the cut even if their version is below minVersion.
                if (jsonObject.has("minVersion")) {
                    parseMinVersion(jsonObject.getInt("minVersion"), applyType);
                }
                if (jsonObject.has("dataList")) {
                    parseDataList(jsonObject.getJSONArray("dataList"), applyType);
                }
                bResult = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

    /**
     * The condition text is used exactly as given; no separate arguments are passed with it, so
     * values must already be embedded in sCondition.
     */
    public static void deleteApplyWhere(String sCondition) {
        ModelUpdate.delete(new ApplyInfo(), sCondition, null);
    }

    public static void deleteAddressWhere(String sCondition) {
        ModelUpdate.delete(new AddressInfo(), sCondition, null);
    }

    public static void deleteApplyProWhere(String sCondition) {
        ModelUpdate.delete(new ApplyPro(), sCondition, null);
    }

    private static void parseMinVersion(int minVersion, int type) {
        // Example: minVersion 40 with type 2 builds "version < 40 and applyType =2", which removes
        // the older rows of that type from all three tables.
        deleteApplyWhere("version < " + minVersion + " and applyType =" + type);
        deleteAddressWhere("version < " + minVersion + " and applyType =" + type);
        deleteApplyProWhere("version < " + minVersion + " and applyType =" + type);
    }

    private static void parseDelList(JSONArray jsonArray, int type) throws JSONException {
        // Each element is a version number, not a row id. For example, [12, 15] with type 1
        // deletes the type 1 rows at version 12 and at version 15 in all three tables.
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                int version = jsonArray.getInt(i);
                deleteApplyWhere("version = " + version + " and applyType = " + type);
                deleteAddressWhere("version = " + version + " and applyType = " + type);
                deleteApplyProWhere("version = " + version + " and applyType = " + type);
            }
        }
    }

    private static void parseDataList(JSONArray jsonArray, int type) throws JSONException {
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ApplyInfo mApplyInfo = new ApplyInfo();
                mApplyInfo.setJson(obj);
                // applyType comes from the caller, not from the JSON. It is set before the record
                // is stored so that the version deletes above can filter on it.
                mApplyInfo.setApplyType(type);
                // 类型6以发送日期作为开始时间
                if (mApplyInfo.getEType() == 6) {
                    mApplyInfo.setStartTime(mApplyInfo.getSendDate());
                }
                ModelUpdate.refresh(mApplyInfo);
                if (obj.has("applyPro")) {
                    // This record's child rows are cleared first and then rewritten from the
                    // array, so the stored set matches the payload. An empty applyPro array leaves
                    // none, while a missing key keeps the old ones.
                    deleteApplyProWhere("logId = " + mApplyInfo.getId() + " and applyType = " + mApplyInfo.getApplyType());
                    JSONArray proArray = obj.getJSONArray("applyPro");
                    for (int j = 0; j < proArray.length(); j++) {
                        ApplyPro mApplyPro = new ApplyPro();
                        mApplyPro.setJson(proArray.getJSONObject(j));
                        mApplyPro.setLogId(mApplyInfo.getId());
                        // Children copy the parent's version and applyType, so the version-based
                        // deletes remove them together with the parent.
                        mApplyPro.setVersion(mApplyInfo.getVersion());
                        mApplyPro.setApplyType(mApplyInfo.getApplyType());
                        ModelUpdate.refresh(mApplyPro);
                    }
                }
                if (obj.has("address")) {
                    // Same replace-all rule as for applyPro: the old address rows for this record,
                    // keyed by logId and applyType, are cleared first and then rewritten from the
                    // array.
                    deleteAddressWhere("logId = " + mApplyInfo.getId() + " and applyType = " + mApplyInfo.getApplyType());
                    JSONArray addressArray = obj.getJSONArray("address");
                    for (int j = 0; j < addressArray.length(); j++) {
                        AddressInfo mAddressInfo = new AddressInfo();
                        mAddressInfo.setJson(addressArray.getJSONObject(j));
                        mAddressInfo.setLogId(mApplyInfo.getId());
                        mAddressInfo.setVersion(mApplyInfo.getVersion());
                        mAddressInfo.setApplyType(mApplyInfo.getApplyType());
                        ModelUpdate.refresh(mAddressInfo);
                    }
                }
            }
        }
    }

}

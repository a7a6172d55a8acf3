/*
 * Stores one job record from JSON into the local table. It returns true for any non-null object
 * and has no version or delete handling.
 */
package renralix.kaoqin.app.core;

import org.json.JSONObject;

import renralix.kaoqin.app.dao.ModelUpdate;
import renralix.kaoqin.app.model.info.JobInfo;

public class JobParseHelper {

    /**
     * 更新数据
     *
     * @param obj
     * @return
     */
    public static boolean parseJob(JSONObject obj) {
        boolean bResult = false;
        if (obj != null) {
            JobInfo mInfo = new JobInfo();
            mInfo.setJson(obj);
            ModelUpdate.refresh(mInfo);
            bResult = true;
        }
        return bResult;
    }
}

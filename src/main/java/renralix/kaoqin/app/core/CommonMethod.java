/*
 * Small helpers over the app's settings and local tables. They trim a dialing-code string, blank
 * the stored password, count users under a department id prefix, fetch single user, department and
 * job rows, and build company info for the current binding. Each row lookup returns null when the
 * query returns no list, and otherwise returns the first model of that list.
 */
package renralix.kaoqin.app.core;

import android.content.Context;
import android.text.TextUtils;

import renralix.kaoqin.app.ac.MyApplication;
import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.CompanyInfo;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.model.info.JobInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.UserInfo;

public class CommonMethod {

    // 分割国家代码
    public String splitCountryCode(String code) {
        // Keeps everything from the first '+' onward, so "China+86" becomes "+86". Input with no
        // '+', and empty or null input, comes back unchanged.
        String rCode = code;
        if (!TextUtils.isEmpty(rCode)) {
            int index = rCode.indexOf("+");
            if (index != -1) {
                rCode = rCode.substring(index, rCode.length());
            }
        }
        return rCode;
    }


    /**
     * 清除登录信息
     */
    public static void cleanLoginInfo() {
        SettingInfo mSetting = SettingInfo.getInstance(MyApplication.getContext());
        // Only the password is blanked before the settings are written back, so the other
        // SettingInfo fields are kept.
        mSetting.setPassWord("");
        mSetting.saveInfoToXml(MyApplication.getContext());
    }

    public static int getUserCount(String deptId) {
        // A null deptId leaves the condition empty, and it is passed to the query as is. A
        // non-null id matches every department id that starts with it: "01" counts users in "01",
        // "0102" and so on.
        String whereSql = "";
        if (deptId != null) {
            // 转义单引号
            whereSql = "deptId like '" + deptId.replace("'", "''") + "%'";
        }
        int nCount = 0;
        ModelQueryList list = ModelQuery.findList(new UserInfo(), whereSql, null);
        if (list != null) {
            // The count stays zero when the query returns no list.
            nCount = list.getCount();
        }
        return nCount;
    }

    /**
     * 获取用户信息
     *
     * @param userId
     * @return
     */
    public static UserInfo getUserInfoById(int userId) {
        UserInfo mInfo = null;
        ModelQueryList list = ModelQuery.findList(new UserInfo(), "id = " + userId, null);
        if (list != null) {
            mInfo = (UserInfo) list.getFirstModel();
        }
        return mInfo;
    }

    /**
     * 获取部门信息
     *
     * @param id
     * @return
     */
    public static DeptInfo getDeptInfoById(String id) {
        DeptInfo mDeptInfo = null;
        // 转义单引号
        String safeId = id == null ? null : id.replace("'", "''");
        ModelQueryList list = ModelQuery.findList(new DeptInfo(), "id = '" + safeId + "'", null);
        if (list != null) {
            mDeptInfo = (DeptInfo) list.getFirstModel();
        }
        return mDeptInfo;
    }

    /**
     * 获取职位信息
     *
     * @param userId
     * @return
     */
    public static JobInfo getJobInfoByUserId(int userId) {
        JobInfo mJobInfo = null;
        ModelQueryList list = ModelQuery.findList(new JobInfo(), "id = " + userId, null);
        if (list != null) {
            mJobInfo = (JobInfo) list.getFirstModel();
        }
        return mJobInfo;
    }

    /**
     * 获取打卡公司的信息
     *
     * @param mContext
     * @return
     */
    public static CompanyInfo getCompanyInfo(Context mContext) {
        // Both ids are read at call time, the company id from getWangcaiId and the user id from
        // BindResultInfo. A new CompanyInfo is built on every call rather than cached.
        int companyId = SettingInfo.getInstance(mContext).getWangcaiId();
        CompanyInfo mCompanyInfo = new CompanyInfo(mContext, companyId, BindResultInfo.getInstance(mContext).getUserId());
        return mCompanyInfo;
    }
}

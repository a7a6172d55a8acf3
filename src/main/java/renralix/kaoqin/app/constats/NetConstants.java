/*
 * Gathers the gateway hosts, base addresses and relative REST paths the app calls. BASE_URL and
 * FILE_BASE_URL start empty and are not final, so they can be filled in at runtime. Every path
 * below begins with a slash so it can be appended straight onto such a base. Paths are grouped by
 * feature: account, data sync, applications and statistics, binding, user profile, approval,
 * schedule calendar and GPS clock-in.
 */
package renralix.kaoqin.app.constats;

public class NetConstants {

    /**
     * Three host names in one string, separated by commas. Code reading it must split on ',' to
     * get the three candidate gateways.
     */
    public static final String GATE_BASE_URL = "gate1.example,gate2.example,gate3.example"; // 网关地址
    /**
     * Stays empty until assigned, so a URL built from it before then is only a path, such as
     * "/phone/data/sync".
     */
    public static String BASE_URL = ""; // 接口地址
    public static String FILE_BASE_URL = ""; // 文件地址
    public static final String GET_API_VERSION = "/version/android"; // 获取版本号
    public static final String GET_API_HOST = "/apiHost/android"; // 获取接口地址
    public static final String UPLOADIMAGE = "/phone/user/uploadImages"; // 上传图片

    /**
     * Shared prefix of the endpoint paths; each path constant below starts with "/phone/".
     */
    public static final String PHONE_BASE_URL = "/phone"; // HOST地址

    /* 账户信息 */
    public static final String ACCOUNT_EXIT = "/phone/account/exit"; // 退出
    public static final String ACCOUNT_CHANGEPASSWORD = "/phone/account/changePassword"; // 修改密码
    public static final String ACCOUNT_CHANGEPHONE = "/phone/account/changePhone"; // 更换手机
    public static final String ACCOUNT_FORGETPASSWORD = "/phone/account/forgetPassword"; // 找回密码
    public static final String ACCOUNT_CAPTCHA = "/phone/account/captcha"; // 获取验证码
    public static final String ACCOUNT_SMSCODE = "/phone/account/smsCode"; // 获取短信验证码
    public static final String ACCOUNT_REGISTER = "/phone/account/reg"; // 注册
    public static final String ACCOUNT_LOGIN = "/phone/account/login"; // 登录
    public static final String ACCOUNT_UPDATE_PUSHID = "/phone/account/updateToken"; // 上传pushId

    /* 数据同步 */
    public static final String DATA_SYNC = "/phone/data/sync"; // 数据同步

    /* 打卡信息 */
    public static final String APPLY_SUBMIT = "/phone/statistics/applySubmit"; // 提交申请
    public static final String APPLY_DELETE = "/phone/statistics/applyDelete"; // 删除申请
    public static final String APPLY_FLOW = "/phone/statistics/getApplyFlow"; // 审批流程
    public static final String APPLY_ISREAD = "/phone/statistics/isRead"; // 是否已读

    public static final String STATISTICS_USER = "/phone/statistics/user"; // 个人详情
    public static final String STATISTICS_DEPT = "/phone/statistics/dept"; // 组织详情
    public static final String STATISTICS_TOTAL = "/phone/statistics/deptTotal"; // 组织汇总详情
    /**
     * The path segment is getTravelClock, which the constant name does not echo, so search by the
     * path when matching server-side routes.
     */
    public static final String STATISTICS_TRADDR = "/phone/statistics/getTravelClock"; // 外勤打卡信息

    /* 绑定信息 */
    public static final String BIND_LIST = "/phone/bind/list"; // 接收邀请
    public static final String BIND_RESULT = "/phone/bind/result"; // 绑定结果
    public static final String BIND_SUBMIT = "/phone/bind/submit"; // 提交申请
    public static final String BIND_INFO = "/phone/bind/info"; // 绑定信息
    public static final String BIND_UNDO = "/phone/bind/undo"; // 解除绑定

    /* 用户信息 */
    public static final String USER_FEEDBACK = "/phone/user/feedback"; // 意见反馈
    public static final String USER_UPDATENAME = "/phone/user/updateName"; // 修改用户昵称
    public static final String USER_UPDATEGENDER = "/phone/user/updateGender"; // 修改用户性别
    public static final String USER_NOTICE = "/phone/user/getSysNotice"; // 获取系统通知
    public static final String USER_PERSONINFO = "/phone/user/info"; // 用户信息

    /* 审批 */
    public static final String APPLY_AUDITLIST = "/phone/statistics/applyAuditList"; // 审批列表
    /**
     * This has the same label as APPLY_FLOW but a different endpoint, auditApplyFlow rather than
     * getApplyFlow, so the two are not interchangeable.
     */
    public static final String APPLY_AUDITLIST_FLOW = "/phone/statistics/auditApplyFlow"; // 审批流程
    public static final String APPLY_HOLIDAYTIME = "/phone/statistics/getHolidayTime"; // 获取假期时长
    public static final String APPLY_DELETECCAPPLYLOG = "/phone/statistics/deleteCcApplyLog"; // 删除抄送流程


    /* 排班日历 */
    public static final String SCHEDULE_CALENDAR = "/phone/statistics/calendar";

    /* GPS打卡 */
    public static final String GPS_CLOCK = "/phone/gps/clock";
    public static final String GPS_TRAVEL = "/phone/gps/travel";

}

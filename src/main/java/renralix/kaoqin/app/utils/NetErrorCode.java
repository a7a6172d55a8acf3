/*
 * Maps integer error codes to Chinese messages shown to the user. The codes come from the server,
 * plus two local network failures: -1 for a timeout and -2 for a network error. The table is
 * filled once in the static initializer when the class loads, and getCodeMsg reads it. The public
 * constants name codes that callers branch on, such as not logged in, logged in elsewhere, not
 * bound, and application states.
 */
package renralix.kaoqin.app.utils;

import android.text.TextUtils;
import android.util.SparseArray;

public class NetErrorCode
{
	/**
	 * SparseArray stores int keys without boxing and finds them by binary search over its sorted
	 * keys.
	 */
	private static SparseArray<String>	codeMessage;
	static
	{
		codeMessage = new SparseArray<String>();
		codeMessage.put(-1, "连接服务器超时,建议您更换网络模式后尝试");
		codeMessage.put(-2, "网络异常,请检查网络");
		// 系统
		codeMessage.put(1, "服务器繁忙,请稍后重试");
		codeMessage.put(2, "请求格式错误");
		codeMessage.put(3, "请求过于频繁");
		codeMessage.put(4, "非法请求");
		// 基础鉴权

		codeMessage.put(200, "未登录");
		codeMessage.put(201, "帐号已在别处登录");
		codeMessage.put(202, "未绑定企业号");
		// 账号系统
		codeMessage.put(20000, "手机号码格式错误");
		codeMessage.put(20001, "密码格式错误");
		codeMessage.put(20002, "短信验证码错误");
		codeMessage.put(20003, "图形验证码错误");
		codeMessage.put(20004, "用户不存在");
		codeMessage.put(20005, "用户密码错误");
		codeMessage.put(20006, "该手机号已经被注册过了");
		// 企业系统
		codeMessage.put(20400, "没有查看考勤权限");
		// 绑定企业号
		codeMessage.put(2020000, "您已经绑定了企业帐号了");
		codeMessage.put(2020001, "您已经提交了绑定申请（审核中的状态）");
		codeMessage.put(2020002, "企业号不存在");
		codeMessage.put(2020003, "该企业不允许被绑定");
		codeMessage.put(2020004, "该员工不存在");
		codeMessage.put(2020005, "员工已被绑定，请联系您公司人事确认手机号是否一致");
		codeMessage.put(2020006, "员工已离职,无法绑定");
		// 申请系统
		codeMessage.put(2040300, "申请类型错误");
		codeMessage.put(2040301, "申请时间不合法");
		codeMessage.put(2040302, "申请年假时间大于剩余可申请年假时间");
		codeMessage.put(2040303, "申请调休时间大于剩余可申请调休时间");
		codeMessage.put(2040304, "申请时间段为节假日或无排班");
		codeMessage.put(2040305, "备注长度太长");
		codeMessage.put(2040306, "申请流程不可用");
		// 申请撤回
		codeMessage.put(2040400, "申请记录不存在");
		// 申请通过
		codeMessage.put(2040500, "您没有审批权限");
		codeMessage.put(2040501, "本申请后台管理已经处理");
		codeMessage.put(2040502, "本申请已经被申请撤销");
		codeMessage.put(2040503, "该员工排班冲突或无排班，无法通过");
		// 销假系统
		codeMessage.put(2040600, "记录不存在");
		// 员工信息
		codeMessage.put(2040700, "记录不存在");
		// 得到实名名字
		codeMessage.put(2010100, "姓名格式错误");
		codeMessage.put(2010200, "性别格式错误");
		codeMessage.put(2010400, "您提交反馈过于频繁，请明天再提交");

		codeMessage.put(2050100, "您已经预签");
		codeMessage.put(2050101, "预签失败，请在上班时间之前预签");
		codeMessage.put(2050102, "无需出差打卡");
		codeMessage.put(2050103, "无需预签");
		codeMessage.put(2050104, "出差已打卡");
		codeMessage.put(2050105, "打卡失败，您的出差申请发生改变");
		codeMessage.put(2050106, "打卡失败，您的打卡设置发生变化");
		codeMessage.put(2050107, "手机与绑定时发生变化，需要管理员重新审核");
		

		// 验证码

		codeMessage.put(2000000, "60 秒内不能重复获取短信码");

	}

	public static String getCodeMsg(int code)
	{
		// A missing key returns null, which isEmpty treats like an empty message. So
		// getCodeMsg(999) yields "未知错误:999", and callers always get non-null text.
		String msg = codeMessage.get(code);
		msg = TextUtils.isEmpty(msg) ? "未知错误:" + code : msg;
		return msg;
	}

	/**
	 * Each of these equals a key in the table, so getCodeMsg(ERROR_UNLOGIN) returns the
	 * not-logged-in text.
	 */
	public static final int	ERROR_UNLOGIN				= 200;
	public static final int	ERROR_OTHERLOGIN			= 201;
	public static final int	ERROR_UNBIND				= 202;

	public static final int	BINDSUBMIT_BIND			= 2020000;
	public static final int	BINDSUBMIT_SUBMIT			= 2020001;
	public static final int	BINDSUBMIT_COMPANYNOEXIST	= 2020002;
	public static final int	BINDSUBMIT_COMPANYNOALLOW	= 2020003;

	public static final int	HAS_DEAL					= 2040501;
	public static final int	HAS_CANCEL					= 2040502;
	public static final int	HAS_CONFLICT				= 2040503;

	public static final int	NO_APPLY					= 2040500;

	/**
	 * These SMS values are not error codes, yet they overlap table keys. Passing
	 * SMS_FORGETPASSWORD (1) to getCodeMsg returns the server-busy message.
	 */
	public static final int	SMS_REGISTER				= 0;
	public static final int	SMS_FORGETPASSWORD			= 1;
	public static final int	SMS_CHANGEPHONE				= 2;
}

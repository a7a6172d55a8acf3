/*
 * Carries one network outcome to a NetListener: a result code (SUCCESS is 0), an error message and
 * the parsed JSON reply.
 */
package renralix.kaoqin.app.net;

import java.io.Serializable;

import org.json.JSONObject;

public class NetBaseResult implements Serializable {
	private static final long serialVersionUID = 8490076373297043928L;

	public static final int SUCCESS = 0;
	public static final int PASSWORD_ERROR = 12101311;
	// 时间
	public long time;
	// token
	public String token;
	// 信息错误码,0表示成功
	public int code;
	// 信息错误
	public String errorMsg;
	// JSON字符串
	public JSONObject object;
	public String ruqId;
}

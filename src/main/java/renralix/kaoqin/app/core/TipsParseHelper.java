/*
 * Copies approval counts from a tips JSON object into shared preferences. TipsInfo parses the
 * object, and its pass, reject, cc and audit counts are stored under four preference keys. The
 * method returns false only for a null object.
 */
package renralix.kaoqin.app.core;

import android.content.Context;

import org.json.JSONObject;

import renralix.kaoqin.app.constats.SpConstants;
import renralix.kaoqin.app.model.info.TipsInfo;
import renralix.kaoqin.app.utils.SpUtils;

public class TipsParseHelper {

	public static boolean parseTips(JSONObject object,Context context){
		if(object == null){
			return false;
		}else{
			final TipsInfo info =new TipsInfo();
			info.setJson(object);
			SpUtils.putInt(context, SpConstants.PASS, info.getPass());
			SpUtils.putInt(context, SpConstants.REJECT, info.getReject());
			// The cc count is stored under the COPY key and the audit count under the APPLY key.
			SpUtils.putInt(context, SpConstants.COPY, info.getCc());
			SpUtils.putInt(context, SpConstants.APPLY, info.getAuditCount());
			return true;
		}
	}
	
}

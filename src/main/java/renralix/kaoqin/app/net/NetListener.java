/*
 * Callback through which request runners deliver a NetBaseResult, success or error.
 */
package renralix.kaoqin.app.net;

public interface NetListener {

	void onResult(NetBaseResult result);
	
}

/*
 * Download callbacks: start, progress out of total, and the final result code.
 */
package renralix.kaoqin.app.net;

public interface OnDownloadListener {
	
	void onStart();
	
	void onDownload(int total, int progress);
	
	void onComplete(int result);
}

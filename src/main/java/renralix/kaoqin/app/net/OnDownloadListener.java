package renralix.kaoqin.app.net;

public interface OnDownloadListener {
	
	void onStart();
	
	void onDownload(int len, int filesize);
	
	void onComplete(int result);
}

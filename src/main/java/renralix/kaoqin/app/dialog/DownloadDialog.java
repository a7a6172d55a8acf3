/*
 * Prompts to upgrade to the version in VersionInfo and downloads or installs its package. The
 * download button installs an existing .apk for that version code. Otherwise it downloads into a
 * .tmp file on a new thread through DownRunnable. The OnDownloadListener callbacks post
 * DOWNLOAD_START, DOING and END to mHandler, which updates the views. On HTTP 200 it renames .tmp
 * to .apk and opens the package installer. When getMust() is 1, closing the dialog by either
 * button closes the whole app.
 */
package renralix.kaoqin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;

import renralix.kaoqin.app.ac.MyApplication;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.constats.AppConstants;
import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.model.info.VersionInfo;
import renralix.kaoqin.app.net.DownRunnable;
import renralix.kaoqin.app.net.OnDownloadListener;
import renralix.kaoqin.app.utils.NetWorkUtils;

/**
 * 版本更新下载工具
 */
public class DownloadDialog extends Dialog {

	/**
	 * Created in the constructor, so it runs on the looper of the thread that builds the dialog.
	 * It receives progress from the download thread.
	 */
	private Handler mHandler;

	private ProgressBar mProgress;
	private TextView mTextMsg;
	private Button mBtnOk;
	private Button mBtnNo;

	private Context mContext;
	private VersionInfo mVersion;

	/**
	 * Message codes that OnDownloadListener posts to mHandler.
	 */
	private static final int DOWNLOAD_START = 0;
	private static final int DOWNLOAD_DOING = 1;
	private static final int DOWNLOAD_END = 2;

	/**
	 * 构造函数
	 * @param context
	 * @param theme
	 */
	public DownloadDialog(Context context, int theme, VersionInfo info) {
		super(context, theme);
		mContext = context;
		mVersion = info;

		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DOWNLOAD_START) {
					mBtnOk.setVisibility(View.GONE);
					mTextMsg.setText(mContext.getString(R.string.download_dialog_downloading));
					mProgress.setVisibility(View.VISIBLE);
				} else if (msg.what == DOWNLOAD_DOING) {
					int total = msg.arg1;
					int progress = msg.arg2;
					// Multiplying by 100L keeps the product in long range for large sizes.
					// Example: total 2,000,000 and progress 500,000 give 25.
					int p = (int) (progress * 100L / total);
					mTextMsg.setText(mContext.getString(R.string.download_dialog_downloading)
							+ " :" + p + "%");
					mProgress.setMax(total);
					mProgress.setProgress(progress);
				} else if (msg.what == DOWNLOAD_END) {
					// arg1 holds the result passed to onComplete; only HttpURLConnection.HTTP_OK
					// counts as a finished download.
					if (msg.arg1 == HttpURLConnection.HTTP_OK) {
						String path = null;
						mTextMsg.setText(mContext
								.getString(R.string.download_dialog_download_finish));
						String dpath = AppConstants.APP_DOWNLOAD_TMP_PATH + "android_"
								+ mVersion.getVerCode() + ".tmp";
						String fpath = AppConstants.APP_DOWNLOAD_TMP_PATH + "android_"
								+ mVersion.getVerCode() + ".apk";
						File file = new File(dpath);
						if (file.exists()) {
							// The rename result is not checked; checkVersionFile below decides
							// whether an .apk is really there.
							file.renameTo(new File(fpath));
						}
						path = checkVersionFile();
						if (!TextUtils.isEmpty(path)) {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(android.content.Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(new File(path)),
									"application/vnd.android.package-archive");
							mContext.startActivity(intent);
							hideDialog();
							// A required upgrade closes the app once the installer is launched.
							if (mVersion.getMust() == 1) {
								MyApplication.closeAll();
							}
						} else {
							mTextMsg.setText(mContext
									.getString(R.string.download_dialog_check_file_erro));
						}
					} else {
						mTextMsg.setText(mContext.getString(R.string.download_dialog_download_failed));
					}
				}
			}
		};
	}

	/**
	 * Returns the .apk path for this version code if that file exists, else null. It is used
	 * before downloading to reuse a file, and after renaming to confirm one.
	 */
	private String checkVersionFile() {
		File file;
		String str = AppConstants.APP_DOWNLOAD_TMP_PATH + "android_" + mVersion.getVerCode()
				+ ".apk";
		file = new File(str);
		if (!file.exists()) {
			str = null;
		}
		return str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_download);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		initView();
	}

	private void initView() {
		mBtnOk = (Button) findViewById(R.id.dialog_down_btn_msg_ok);
		mBtnNo = (Button) findViewById(R.id.dialog_down_btn_msg_no);
		mProgress = (ProgressBar) findViewById(R.id.dialog_down_progress);
		mTextMsg = (TextView) findViewById(R.id.dialog_down_text_msg_cnt);
		mBtnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickWithDownload();
			}
		});
		mBtnNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideDialog();
				// Declining a required upgrade closes the whole app.
				if (mVersion.getMust() == 1) {
					MyApplication.closeAll();
				}
			}
		});
		String msgTip;
		if (mVersion.getMust() == 1) {
			msgTip = "当前版本不可用需要升级";
		} else {
			msgTip = "有新版本";
		}
		mTextMsg.setText(msgTip + "，版本号：" +
				mVersion.getVerCode() + "\n主要更新：" + mVersion.getDesc());
		mBtnNo.setText("以后再说");
		mBtnOk.setText("下载安装");
	}

	private void hideDialog() {
		this.dismiss();
	}

	private void clickWithDownload() {
		File file;
		String filePath = checkVersionFile();
		// An .apk already on disk for this version goes straight to the installer, with no
		// download.
		if (!TextUtils.isEmpty(filePath)) {

			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
		} else {
			String dpath = AppConstants.APP_DOWNLOAD_TMP_PATH + "android_"
					+ mVersion.getVerCode() + ".tmp";
			file = new File(dpath);
			if (file.exists()) {
				// Any old .tmp for this version is deleted before the download writes to the same
				// path.
				file.delete();
			}
			// getApiHost is called when the file base URL is still empty, before the URL is joined
			// with the package path.
			if (TextUtils.isEmpty(NetConstants.FILE_BASE_URL)) {
				NetWorkUtils.getApiHost(mContext, null);
			}
			DownRunnable runnable = new DownRunnable(NetConstants.FILE_BASE_URL + mVersion.getPack(),
					dpath, new OnDownloadListener() {

						@Override
						public void onStart() {
							// These callbacks run on the download thread, so each one only posts a
							// message and the views change in mHandler.
							mHandler.sendEmptyMessage(DOWNLOAD_START);
						}

						@Override
						public void onDownload(int total, int progress) {
							mHandler.sendMessage(mHandler.obtainMessage(DOWNLOAD_DOING, total,
									progress));
						}

						@Override
						public void onComplete(int result) {
							// The result code goes in arg1, which DOWNLOAD_END compares with
							// HTTP_OK.
							mHandler.sendMessage(mHandler
									.obtainMessage(DOWNLOAD_END, result, 0));
						}
					});
			// Every click on this branch starts a new download thread.
			new Thread(runnable).start();
		}
	}
}

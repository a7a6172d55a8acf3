/*
 * Shows the system notice. It asks the server for the notice using the account id and the version
 * saved locally, then compares the returned version with the saved one. A newer notice is saved
 * and shown, otherwise the saved message is shown. With the "flag" extra set, the screen stays
 * open only for a newer notice and closes on errors; without it, errors are shown as text. View
 * updates go through runOnUiThread because the thread that runs the callback is not fixed here.
 */
package renralix.kaoqin.app.ac;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import renralix.kaoqin.app.model.info.NoticeInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class NoticeActivity extends Activity {

	private TextView mTextMsg;
	private boolean mGravity = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		mTextMsg = (TextView) findViewById(R.id.text_msg);
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The extra is false when absent, so by default the notice and any error message are
		// shown.
		boolean flag = getIntent().getBooleanExtra("flag", false);
		getNotice(flag);
	}
	
	public void getNotice(final boolean flag) {
		SettingInfo setInfo = SettingInfo.getInstance(this);
		NoticeInfo noticeInfo = new NoticeInfo();
		noticeInfo.getInfoFromXml(this.getApplicationContext());
		NetWorkUtils.getInstance().getSystemNotice(setInfo.getWangcaiId(), noticeInfo.getVersion(), new NetListener() {
			
			@Override
			public void onResult(final NetBaseResult result) {
				if (result.code == 0) {
					// The saved version and message are read before setJson replaces them with the
					// server's data.
					NoticeInfo info = new NoticeInfo();
					info.getInfoFromXml(NoticeActivity.this.getApplicationContext());
					int ver = info.getVersion();
					
					String msg = info.getMsg();
					info.setJson(result.object);
					boolean isUpdate = false; 
					// Example: saved version 3 and server version 4 mark an update; the new
					// message is shown and written back to storage.
					if (ver < info.getVersion()) {
						isUpdate = true;
						msg = info.getMsg();
						info.saveInfoToXml(NoticeActivity.this.getApplicationContext());
					}
					// With flag set and no newer notice the screen closes; it also closes when
					// there is no message to show.
					if (flag && !isUpdate) {
						finish();
					} else if (TextUtils.isEmpty(msg)) {
						finish();
					} else {
						// Notice text keeps the layout's gravity; error text (false) is centred
						// horizontally.
						mGravity = true;
						setNoticeMsg(msg, mGravity);
					}					
				} else { // 获取信息失败
					if (!flag) {
						mGravity = false;
						setNoticeMsg(NetErrorCode.getCodeMsg(result.code), mGravity);
					} else {
						finish();
					}
				}
			}
		});
	}
	
	/**
	 * Shows a short toast on the UI thread and optionally closes the activity afterwards.
	 */
	public void showToastMsg(final String msg, final boolean finish) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(NoticeActivity.this, msg, Toast.LENGTH_SHORT).show();
				
				if (finish) {
					finish();
				}
			}
		});
	}
	
	public void setNoticeMsg(final String msg, final boolean mGravity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mTextMsg.setText(msg);
				if (!mGravity)
					mTextMsg.setGravity(Gravity.CENTER_HORIZONTAL);
			}
		});
	}
}

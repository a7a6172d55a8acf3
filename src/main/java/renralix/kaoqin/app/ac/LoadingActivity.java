/*
 * Shows a splash screen while a background thread fetches the API host, then sends the user on
 * according to the stored login and the fetch result code. The result callback holds the screen
 * for at least three seconds and then calls dealLoading. With no saved id or password, code 0
 * opens the welcome screen and any other code shows a network-error dialog. With a saved login, it
 * configures the per-user database, broadcasts a login request for a non-negative code, and then
 * opens the main screen, checks the binding or shows the dialog. The dialog is kept in mDialog and
 * shown only while flag marks the activity as resumed.
 */
package renralix.kaoqin.app.ac;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;

import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.dao.DaoDatabase;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.FormatUtils;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;

public class LoadingActivity extends BaseActivity{

	/**
	 * Start time of the host request, used to pad the splash screen to three seconds.
	 */
	private long mTime = 0;
	private int type=0;
	/**
	 * True between onResume and onPause; showDialog shows its dialog at once only when this is
	 * true.
	 */
	private boolean flag = false;
	private AlertDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		// init sets type from InfoConstants.APP_TYPE: 0 keeps the default layout, and any other
		// value picks activity_loading_new.
		if(type==0){
			setContentView(R.layout.activity_loading);
		}else{
			setContentView(R.layout.activity_loading_new);
		}
		PushManager.getInstance().initialize(this.getApplicationContext());
		getApiHost(this);
		getQueryParameter();
	}

	@Override
	protected void onPause() {
		flag = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		flag = true;
		super.onResume();
		// A dialog built while the activity was paused is shown here; mDialog stays set once
		// created, so it is shown again on each later resume.
		if(mDialog != null){
			mDialog.show();
		}
	}


	private void init() {
		if(InfoConstants.APP_TYPE!=0){
			this.type = 1;
		}
	}

	/**
	 * Stores the launching URI's wangcaiId value under dimension_bind_code. A value that fails
	 * FormatUtils.isBindCode shows a toast and is stored as an empty string, and with no URI null
	 * is stored.
	 */
	private void getQueryParameter() {
		String strBindCode = null;
		Intent intent = getIntent();
		Uri infoUri = intent.getData();
		if (infoUri != null) {
			strBindCode = infoUri.getQueryParameter("wangcaiId");
			if (!TextUtils.isEmpty(strBindCode)
					&& !FormatUtils.isBindCode(strBindCode)) {
				showToastMsg(this, getString(R.string.error_dimension_code));
				strBindCode = "";
			}
		}
		SpUtils.putString(this, "dimension_bind_code", strBindCode);
	}

	private void getApiHost(final Context context) {
		mTime = System.currentTimeMillis();
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetWorkUtils.getApiHost(LoadingActivity.this, new NetListener() {
					@Override
					public void onResult(NetBaseResult result) {
						// keep the loading screen visible for at least 3 seconds
						if (System.currentTimeMillis() - mTime < 3000) {
							try {
								// Example: if the result arrives after 1200 ms, the calling thread
								// sleeps a further 1800 ms before routing.
								Thread.sleep(3000 - (System.currentTimeMillis() - mTime));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dealLoading(result.code);
					}
				});
			}
		}).start();
	}


	private void dealLoading(final int code) {
		SettingInfo mSettings = SettingInfo.getInstance(LoadingActivity.this);
		final int id = mSettings.getWangcaiId();
		String passwordMd5 = mSettings.getPassWord();
		// An id of 0 or an empty password hash means no saved login.
		if (id == 0 || TextUtils.isEmpty(passwordMd5)) {
			if (code == 0) {
				toWelcomeActivity();
			} else {
				showDialog();
			}
		} else {
					int wangcaiId = mSettings.getWangcaiId();
					BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
					int userId = mBindInfo.getUserId();
					// The database path depends on both the wangcai id and the bound user id, so
					// each pair gets its own database file; it is configured before any routing.
					DaoDatabase.config(LoadingActivity.this, MyUtils.getDatabasePath(getPackageName(), wangcaiId, userId), "my_database.db");

			// A negative code skips the login broadcast, while zero and positive codes both send
			// it.
			if (code >= 0) {
				Intent intent = new Intent("com.wangcaidevice.activity.request_login");
				intent.setPackage(getPackageName());
				intent.putExtra("id", id);
				intent.putExtra("pwd", passwordMd5);
				intent.putExtra("notification", mSettings.getNotification());
				sendBroadcast(intent);
				Log.e("test", "send login broadcast");
			}
			// Bind status 1 opens the main screen whatever the code is. Otherwise a non-negative
			// code runs checkUserBind and a negative code shows the error dialog.
			if (mBindInfo.getStatus() == 1) {
				toMainActivity(code);
			} else if(code >=0){
				checkUserBind(LoadingActivity.this, id, false, false, false, false);
			} else {
				showDialog();
			}
		}
	}
	private void showDialog(){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(LoadingActivity.this);
				builder.setMessage(getString(R.string.str_netErrorTip_suggest));
				builder.setTitle(getString(R.string.str_tip));
				// Confirm opens the system settings and closes this screen; cancel only closes it.
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(Settings.ACTION_SETTINGS));
						finish();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				mDialog = dialog;
				// When paused, the dialog is only stored, and onResume shows it.
				if(flag){
					dialog.show();
				}
			}
		});
	}
	private void toMainActivity(int code){
		Intent intent = new Intent(this,MainActivity.class);
		// Passes the host-fetch result code on to MainActivity.
		intent.putExtra("code",code);
		startActivity(intent);
		finish();
	}
	private void toWelcomeActivity(){
		Intent intent = new Intent(this, WelComeActivity.class);
		startActivity(intent);
		finish();
	}
}

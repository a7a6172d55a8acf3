/*
 * A base class for the app's screens. Each instance registers with MyApplication and, only while
 * resumed, listens for net-error and upgrade broadcasts, which it turns into forced re-login,
 * rebinding or version dialogs. checkVersion does not show a dialog itself: it sends the upgrade
 * broadcast, and the receiver of whichever screen is resumed shows it. checkUserBind asks the
 * server for the bind status and routes to the main, bind, nickname or bind-list screen, posting
 * work back through mHandler. The fields mResponse, showBind and login are written by
 * checkUserBind and read later by handler callbacks, so that call must come first.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.dao.DaoDatabase;
import renralix.kaoqin.app.dialog.DownloadDialog;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.VersionInfo;
import renralix.kaoqin.app.model.net.AppBindInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;

public class BaseActivity extends Activity {
	/**
	 * Holds the last bind-status result. The checkUserBind callback sets it, and dealGetFinish
	 * reads it for the status extra; it is null until the first bind result arrives.
	 */
	private BindResultInfo mResponse;
	/**
	 * This is static, so a single download dialog is shared by all screens; showUpgradeDialog
	 * dismisses a showing one before replacing it.
	 */
	private static DownloadDialog mDownloadDialog = null;
	/**
	 * Doubles as a handler message code: a server status of 4 is posted with this what, and
	 * dealOtherMsg answers it with the disbind handling.
	 */
	private static final int BINDSTATUS_DISBIND = 2;
	/**
	 * Also used as a message code, posted for status 0 or 3 only when the tip flag is set.
	 */
	private static final int BINDSTATUS_REFUSE = 4;
	/**
	 * Set in onDestroy; mHandler drops every message except MSG_GETFINISH once this is true.
	 */
	private boolean destroyed = false;
	private IntentFilter mIntentFilter = null;
	/**
	 * Holds the other-login or disbind dialog, so onDestroy can dismiss it.
	 */
	private AlertDialog dialog = null;
	private List<AppBindInfo> mBindInfos = new ArrayList<AppBindInfo>();
	private static final int MSG_GETFINISH = 30583; // 获取绑定列表完成
	protected static final int NET_ERROR = 8; // 网络错误
	/**
	 * showBind, showTip and login copy the flags of the latest checkUserBind call for the handler
	 * to read later.
	 */
	private boolean showBind = false;
	private boolean showTip = false;
	private boolean login = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets MyApplication.closeAll finish this screen; it is paired with
		// removeActivity in onDestroy.
		MyApplication.addActivity(this);
		mIntentFilter = new IntentFilter();
		// Both action strings must match the senders; the upgrade action is sent by checkVersion
		// through MyApplication.sendBroadcast.
		mIntentFilter.addAction("renralix.kaoqin.app.ACTION_NET_ERRO");
		mIntentFilter.addAction("com.wangcaidevice.activity.upgrade");
		MobclickAgent.updateOnlineConfig(this);
		AnalyticsConfig.enableEncrypt(true); // 加密策略
	}

	@Override
	protected void onDestroy() {
		destroyed = true;

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		MyApplication.removeActivity(this);
		super.onDestroy();
	}

	public boolean hasBeenDestroyed() {
		return destroyed;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering only between onResume and onPause means only the foreground screen reacts to
		// these broadcasts; the register and unregister must stay paired, or unregisterReceiver
		// throws.
		registerReceiver(baseBroadcastReceiver, mIntentFilter);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(baseBroadcastReceiver);
		MobclickAgent.onPause(this);
	}

	/**
	 * With no active network only a toast appears. Otherwise the server logout runs, and on code 0
	 * it clears login info, opens the welcome screen and closes every registered activity.
	 */
	protected void exitLogin() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
			// 注销
			NetWorkUtils.getInstance().exit(SettingInfo.getInstance(this).getWangcaiId(),
					new NetListener() {
						public void onResult(NetBaseResult result) {
							// Any nonzero code is ignored, leaving the user logged in and on this
							// screen.
							if (result.code == 0) {
								// 清空参数
								CommonMethod.cleanLoginInfo();
								// 跳转到欢迎界面
								Intent intent = new Intent(BaseActivity.this, WelComeActivity.class);
								startActivity(intent);
								MyApplication.closeAll();
							}
						}
					});
		} else {
			AlertUtil.showToast(this, getString(R.string.str_no_net_access));
		}
	}

	public void closeAll() {
		MyApplication.closeAll();
	}

	/**
	 * Routes by the broadcast's code: 200 goes to the login screen, 202 to the bind list with flag
	 * -1, and 201 to the other-login dialog. A missing extra reads as 0, and it and unknown codes
	 * do nothing.
	 */
	private void dealNetError(Intent intent) {
		int code = intent.getIntExtra("code", 0);
		if (code != 0) {
			if (code == 200) {
				showToastMsg(this, getString(R.string.str_nologin));
				closeAll();
				CommonMethod.cleanLoginInfo();
				Intent it = new Intent(this, LoginActivity.class);
				startActivity(it);
			} else if (code == 202) {
				showToastMsg(this, getString(R.string.str_nobind));
				closeAll();
				CommonMethod.cleanLoginInfo();
				Intent it = new Intent(this, BindListActivity.class);
				it.putExtra("flag", -1);
				startActivity(it);
			} else if (code == 201) {
				showOtherLoginDialog();
			}
		}
	}

	/**
	 * The database is pointed at a per-user path, built from wangcaiId and the stored userId,
	 * before the login request is broadcast. setPackage keeps that broadcast inside this app.
	 */
	protected void syncLogin(int wangcaiId, String passwordMd5, String notification) {
		// 发送登录
		BindResultInfo mBindInfo = BindResultInfo.getInstance(getApplicationContext());
		int userId = mBindInfo.getUserId();
		DaoDatabase.config(this, MyUtils.getDatabasePath(getPackageName(), wangcaiId, userId),
				"my_database.db");
		Intent intent = new Intent("com.wangcaidevice.activity.request_login");
		intent.setPackage(getPackageName());
		intent.putExtra("id", wangcaiId);
		intent.putExtra("pwd", passwordMd5);
		intent.putExtra("notification", notification);
		sendBroadcast(intent);
	}

	private void showOtherLoginDialog() {
		// Builds the dialog on the UI thread. Either button clears login info and closes all
		// screens, then opens the login screen or IndefityActivity with type 1.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				CommonMethod.cleanLoginInfo();
				AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
				builder.setMessage(getString(R.string.str_reloginMsg));
				builder.setTitle(getString(R.string.str_tip));
				// The dialog cannot be cancelled, so the user has to pick one of the two buttons.
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.btn_againLogin),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								closeAll();
								CommonMethod.cleanLoginInfo();
								Intent it = new Intent(BaseActivity.this, LoginActivity.class);
								startActivity(it);
							}
						});

				builder.setNegativeButton(getString(R.string.btn_modifyPassword),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								closeAll();
								CommonMethod.cleanLoginInfo();
								Intent intent = new Intent(BaseActivity.this, IndefityActivity.class);
								intent.putExtra("type", 1);
								startActivity(intent);
							}
						});
				// Stored in the field so onDestroy can dismiss it if the screen dies while it
				// shows.
				dialog = builder.create();
				dialog.show();
			}
		});
	}

	/**
	 * 提示用户选择卸载或者离开
	 */
	private void showVerDialog(final int must) {
		// When must is 1 the dialog cannot be cancelled and its button uninstalls the app and
		// closes all screens; any other value gives a plain notice that closes on tap.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		if (must == 1) {
			builder.setMessage("当前版本不可用，请卸载当前版本，并到各大应用商店或官网下载最新版本");
		} else {
			builder.setMessage("有新版本可用，请到各大应用商店或官网下载最新版本");
		}

		builder.setTitle(getString(R.string.str_tip));
		if (must == 1) {
			builder.setCancelable(false);
		}
		builder.setPositiveButton(must == 1 ? "卸载程序" : "知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (must == 1) {
					uninstallApk();
					MyApplication.closeAll();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Compares the server verCode with the local one. For example, with local 12 and server 15
	 * plus a non-empty pack, the flag is false and the download dialog shows. With server 10 the
	 * flag is true and showVerDialog runs. Equal versions give a toast only when showTip is true.
	 */
	protected void checkVersion(final BaseActivity mActivity, int code, final boolean showTip) {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
			final int verCode = MyUtils.getAppVerCode();

			NetWorkUtils.getInstance().getAppVersion(this, code, verCode, new NetListener() {
				@Override
				public void onResult(NetBaseResult result) {
					if (result.code == 0) {
						try {
							Bundle bundle = new Bundle();
							// This local code shadows the parameter and holds the server's
							// version.
							int code = result.object.getInt("verCode");
							VersionInfo info = new VersionInfo();
							info.setJson(result.object);
							if (code > verCode) { // 检测到最新版本

								// Without a package value no upgrade broadcast is sent at all.
								if (!TextUtils.isEmpty(info.getPack())) {
									bundle.putSerializable("info", info);
									bundle.putBoolean("flag", false);
									MyApplication.sendBroadcast("com.wangcaidevice.activity.upgrade", bundle);
								}
							} else if (verCode > code) {
								bundle.putSerializable("info", info);
								bundle.putBoolean("flag", true);
								MyApplication.sendBroadcast("com.wangcaidevice.activity.upgrade", bundle);
							} else {
								if (showTip)
									showToastMsg(mActivity, getString(R.string.str_version_isNew));
							}
						} catch (JSONException e) {
							// A JSON failure, such as a missing verCode, is only logged; no toast
							// appears.
							e.printStackTrace();
						}
					} else {
						if (showTip)
							showToastMsg(mActivity, getString(R.string.str_version_getError));
					}
				}
			});
		} else {
			// The no-network toast shows whatever showTip is.
			showToastMsg(mActivity, getString(R.string.str_no_net_access));
		}
	}

	protected View parseView(String text, boolean bVisible) {
		View view = getLayoutInflater().inflate(R.layout.layout_info, null);
		TextView mTextView = (TextView) view.findViewById(R.id.tv_info);
		mTextView.setText(text);
		if (bVisible) {
			ImageView mFlagView = (ImageView) view.findViewById(R.id.iv_flag);
			mFlagView.setVisibility(View.VISIBLE);
			mFlagView.setBackgroundResource(R.drawable.left_arrow);
		}
		return view;
	}

	/**
	 * The first text fills tv_name and the second fills tv_info.
	 */
	protected View parseView(String text, String text2, boolean bVisible) {
		View view = getLayoutInflater().inflate(R.layout.layout_info_my, null);
		TextView mInfoTextView = (TextView) view.findViewById(R.id.tv_info);
		TextView mNameTextView = (TextView) view.findViewById(R.id.tv_name);
		mInfoTextView.setText(text2);
		mNameTextView.setText(text);
		if (bVisible) {
			ImageView mFlagView = (ImageView) view.findViewById(R.id.iv_flag);
			mFlagView.setVisibility(View.VISIBLE);
			mFlagView.setBackgroundResource(R.drawable.left_arrow);
		}
		return view;
	}

	protected View parseCardView(String text, String text2) {
		View view = getLayoutInflater().inflate(R.layout.layout_card, null);
		TextView mTextView = (TextView) view.findViewById(R.id.tv_info);
		mTextView.setText(text);
		TextView mTextValueView = (TextView) view.findViewById(R.id.tv_infoValue);
		mTextValueView.setText(text2);
		return view;
	}

	/**
	 * Posts to this activity's UI thread but shows the toast with mActivity, so network callbacks
	 * can call it from any thread.
	 */
	protected void showToastMsg(final BaseActivity mActivity, final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertUtil.showToast(mActivity, msg);
			}
		});
	}

	/**
	 * 卸载旧版本
	 */
	private void uninstallApk() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_DELETE);
		// The package URI names this app, so the system uninstall prompt targets it.
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivity(intent);
	}

	/**
	 * 展示升级对话框
	 */
	private void showUpgradeDialog(VersionInfo info) {
		if (mDownloadDialog != null && mDownloadDialog.isShowing()) {
			mDownloadDialog.dismiss();
			mDownloadDialog = null;
		}
		mDownloadDialog = new DownloadDialog(this, R.style.MyDialog, info);
		mDownloadDialog.setCancelable(false);
		mDownloadDialog.show();
	}

	private BroadcastReceiver baseBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("renralix.kaoqin.app.ACTION_NET_ERRO")) {
				dealNetError(intent);
			} else if (action.equals("com.wangcaidevice.activity.upgrade")) {
				Bundle bundle = intent.getBundleExtra("data");
				// Reads the Bundle under the "data" extra, using the keys flag and info set in
				// checkVersion. A true flag means the local version is newer than the server's.
				boolean flag = bundle.getBoolean("flag", false);
				VersionInfo info = (VersionInfo) bundle.getSerializable("info");
				if (flag) {
					showVerDialog(info.getMust());
				} else {
					showUpgradeDialog(info);
				}
			}
		}
	};

	protected void checkUserBind(final BaseActivity activity, int wangcaiId) {
		// Shorthand with every flag false: no tips, no disbind dialog, and a status of 2 opens
		// BindActivity.
		checkUserBind(activity, wangcaiId, false, false, false, false);
	}

	/**
	 * Stores the flags, then routes on the server status. Status 1 opens MainActivity, finishes
	 * the caller, configures the database and requests a sync. Status 2 opens BindActivity unless
	 * start is set. Status 0 or 3 optionally toasts, then runs getUserBind. Status 4 clears the
	 * "flag" preference and posts the nickname. A failed request posts NET_ERROR.
	 */
	protected void checkUserBind(final BaseActivity activity, final int wangcaiId, final boolean showtip,
			boolean showBind, final boolean start, final boolean login) {
		showTip = showtip;
		this.showBind = showBind;
		this.login = login;
		NetWorkUtils.getInstance().bindResult(wangcaiId, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				// A new object is made for every result, even a failed one, replacing any earlier
				// response.
				mResponse = new BindResultInfo();
				if (result.code == 0) {
					mResponse.setJson(result.object);
					mResponse.saveInfoToXml(activity);
					String nickName = null;
					try {
						// Name is optional; any exception is swallowed and leaves it null, which
						// sends getUserBind to the nickname screen.
						if (result.object.has("name")) {
							nickName = result.object.getString("name");
						}
					} catch (Exception e) {
					}
					if (mResponse.getStatus() == 1) {
						Intent intent = new Intent(activity, MainActivity.class);
						startActivity(intent);
						activity.finish();
						// The database path depends on the userId from this response, so it is set
						// before the sync broadcast.
						int userId = mResponse.getUserId(); // 获取userId
						DaoDatabase.config(activity,
								MyUtils.getDatabasePath(getPackageName(), wangcaiId, userId),
								"my_database.db");
						Intent it = new Intent("com.wangcaidevice.activity.request_syncdata");
						sendBroadcast(it);
					} else if (mResponse.getStatus() == BINDSTATUS_DISBIND) {
						if (!start) {
							Intent intent = new Intent(activity, BindActivity.class);
							intent.putExtra("status", mResponse.getStatus());
							intent.putExtra("login", login);
							startActivity(intent);
							activity.finish();
						}
					} else if (mResponse.getStatus() == 0
							|| mResponse.getStatus() == 3) {
						if (showtip) {
							mHandler.sendEmptyMessage(BINDSTATUS_REFUSE);
						}
						getUserBind(nickName, login, activity);
					} else if (mResponse.getStatus() == 4) {
						SpUtils.putBoolean(activity, "flag", false);
						Message msg = Message.obtain(mHandler, BINDSTATUS_DISBIND, nickName);
						msg.sendToTarget();
					}
				} else {
					// The code is boxed as an Integer; dealOtherMsg casts it back.
					Message msg = Message.obtain(mHandler, NET_ERROR, result.code);
					msg.sendToTarget();
				}
			}
		});
	}

	/**
	 * An empty nickname opens the nickname screen. A saved dimension_bind_code opens BindActivity
	 * with status 0 and flag 0. Otherwise the bind list is fetched and handled in dealGetFinish.
	 */
	protected void getUserBind(String nickName, boolean login, BaseActivity activity) {

		if (TextUtils.isEmpty(nickName)) {
			Intent nickIntent = new Intent(activity, SetNickNameActivity.class);
			startActivity(nickIntent);
		} else {
			String dimensionCode = SpUtils.getString(activity, "dimension_bind_code", null);
			if (!TextUtils.isEmpty(dimensionCode)) {
				Intent bIntent = new Intent(activity, BindActivity.class);
				bIntent.putExtra("status", 0);
				bIntent.putExtra("flag", 0);
				bIntent.putExtra("login", login);
				startActivity(bIntent);
			} else {
				// 获取绑定列表
				getBindListJson();
			}
		}
	}

	private void getBindListJson() {
		// Uses the wangcaiId stored in SettingInfo, not the one passed to checkUserBind.
		int wangId = SettingInfo.getInstance(this).getWangcaiId();
		NetWorkUtils.getInstance().bindList(wangId, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				// Forwards the raw code and JSON so parsing happens on the handler's thread.
				Message msg = new Message();
				msg.what = MSG_GETFINISH;
				msg.arg1 = result.code;
				msg.obj = result.object;
				mHandler.sendMessage(msg);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			if (msg.what == MSG_GETFINISH) {
				dealGetFinish(msg);
			} else if (!hasBeenDestroyed()) {
				dealOtherMsg(msg);
			}
			super.handleMessage(msg);
		};
	};

	private void dealGetFinish(Message msg) {
		// Only code 0 is processed; failed list requests do nothing.
		if (msg.arg1 == 0) {
			mBindInfos = new ArrayList<AppBindInfo>();
			JSONObject object2 = (JSONObject) msg.obj;
			JSONArray list = object2.optJSONArray("list");
			if (list.length() > 0) {
				for (int i = 0; i < list.length(); i++) {
					AppBindInfo info;
					try {
						// An entry that fails to parse is logged and skipped, so the list may be
						// shorter than the array.
						info = new AppBindInfo();
						JSONObject object = list.getJSONObject(i);
						info.setJson(object);
						mBindInfos.add(info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			// An empty list opens a blank BindActivity; otherwise the parsed entries go to
			// BindListActivity.
			if (mBindInfos == null || mBindInfos.size() == 0) {
				Intent bIntent = new Intent(this, BindActivity.class);
				bIntent.putExtra("status", 0);
				bIntent.putExtra("flag", 0);
				bIntent.putExtra("login", login);
				startActivity(bIntent);
			} else {
				Intent intent = new Intent(this, BindListActivity.class);
				// mResponse was set by the checkUserBind call that led here.
				intent.putExtra("status", mResponse.getStatus());
				intent.putParcelableArrayListExtra("list", (ArrayList<AppBindInfo>) mBindInfos);
				intent.putExtra("login", login);
				startActivity(intent);
			}
		}
	}

	private void dealOtherMsg(Message msg) {
		if (msg.what == NET_ERROR) {
			int code = (Integer) msg.obj;
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(code));
		} else if (msg.what == BINDSTATUS_REFUSE) {
			AlertUtil.showToast(this, getString(R.string.str_companyRefuse));
		} else if (msg.what == BINDSTATUS_DISBIND) {
			final String nickName = (String) msg.obj;
			// When showBind is set, getUserBind waits for the user's confirmation; otherwise it
			// runs at once and this screen finishes.
			if (showBind) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.str_companyDisBind));
				builder.setTitle(getString(R.string.str_tip));
				builder.setCancelable(false);
				builder.setPositiveButton(getString(R.string.btn_enter),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int arg1) {
								dialog.dismiss();
								getUserBind(nickName, login, BaseActivity.this);
							}
						});
				dialog = builder.create();
				dialog.show();
			} else {
				getUserBind(nickName, login, this);
				finish();
			}
		}

	}

}

/*
 * Runs the shared flow for screens that bind the signed-in account with a bind code. showBindInfo
 * checks the code locally and asks the server what it would bind to. bindInfoResult shows that
 * company and name in a confirm dialog, and confirming calls submitBind, whose reply
 * bindSubmitResult turns into a success dialog or an error toast. A lookup rejected locally or by
 * the server is broadcast as "bind_info_fail" through ObserverManager. pDialog holds whichever
 * dialog was shown last; onStop and onDestroy dismiss and clear it and countDownTimer.
 */
package renralix.kaoqin.app.ac;

import android.os.CountDownTimer;
import android.text.TextUtils;

import org.json.JSONException;

import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.pedant.sweetAlert.SweetAlertDialog;

public class BaseBindActivity extends BaseActivity {

	/**
	 * Shared by both dialogs; each new dialog replaces the reference, so only the latest one is
	 * dismissed on stop or destroy.
	 */
	private SweetAlertDialog pDialog;
	private CountDownTimer countDownTimer = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyCountTimer();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		destroyCountTimer();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}
	
	/**
	 * Does nothing when no timer is stored, so both onStop and onDestroy can call it in either
	 * order.
	 */
	private void destroyCountTimer(){
		if(countDownTimer != null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

    // 提交绑定
	protected void submitBind(final BaseActivity activity, int wangcaiId,
			final String code) {
		// The reply can arrive off the UI thread; bindSubmitResult hops back before touching
		// views.
		NetWorkUtils.getInstance().bindSubmit(wangcaiId, code, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				bindSubmitResult(activity, result);
			}
		});
	}
	/**
	 * Runs on the UI thread. Code 0 is success, and bindStatus from the reply picks the path; it
	 * stays 0 when the reply has no object or the JSON read throws first, so the success dialog is
	 * skipped and checkUserBind and finish run at once. Any other code shows the message
	 * NetErrorCode maps it to.
	 */
	protected void bindSubmitResult(final BaseActivity activity,
			final NetBaseResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result.code == 0) {
					BindResultInfo mBindInfo = BindResultInfo.getInstance(activity);
					int bindStatus = 0;
					if (result.object != null) {
						try {
							bindStatus = result.object.getInt("bindStatus");
							mBindInfo.setNameAccounts(result.object
									.getString("nameAccounts"));
							mBindInfo.setComAccounts(result.object
									.getString("comAccounts"));
							// Saved only when all three fields parse; a JSONException after
							// bindStatus is read leaves bindStatus set (say 1) but nothing saved.
							mBindInfo.saveInfoToXml(activity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Captured as final so the timer callback below can still use it after this
					// method returns.
					final int userId = SettingInfo.getInstance(activity).getWangcaiId();

					if (bindStatus == 1) {
						String msg = activity.getString(
								R.string.str_bindSuccessCompany,
								mBindInfo.getNameAccounts());
						pDialog = new SweetAlertDialog(activity,
								SweetAlertDialog.SUCCESS_TYPE, false, msg,
								false);
						pDialog.show();

						// 计时
						new CountDownTimer(1700, 1200) {
							// The success dialog stays up for about 1.7 seconds, with ticks at
							// most every 1.2 seconds calling cancelConfirmButton; onFinish then
							// runs the same checkUserBind-and-finish step as the other branch.
							@Override
							public void onTick(long millisUntilFinished) {
								if (pDialog != null) {
									pDialog.cancelConfirmButton();
								}
							}

							@Override
							public void onFinish() {
								if (pDialog != null) {
									pDialog.closeOptionsMenu();
								}
								checkUserBind(activity, userId);
								activity.finish();
							}
						}.start();

					} else {
						checkUserBind(activity, userId);
						activity.finish();
					}
				} else {
					AlertUtil.showToast(activity,
							NetErrorCode.getCodeMsg(result.code));
				}
			}
		});
	}
	
	/**
	 * 显示绑定信息
	 * @param activity
	 * @param code
	 */
	protected void showBindInfo(BaseActivity activity, String code) {
		// Checks run in order: empty, shorter than 6 characters, then all whitespace, so six
		// spaces pass the first two and fail the third. Each rejection shows a toast and fires
		// "bind_info_fail" without any network call. Only a code that passes all three reaches
		// bindInfo, whose reply goes to bindInfoResult on the UI thread.
		int wangcaiId = SettingInfo.getInstance(activity).getWangcaiId();
		if (TextUtils.isEmpty(code)) {
			AlertUtil.showToast(BaseBindActivity.this,
					activity.getResources().getString(R.string.error_bindCode_empty));

			ObserverManager.getInstance().callObserver("bind_info_fail");

		} else if (code.length() < 6) {
			AlertUtil.showToast(BaseBindActivity.this,
					activity.getResources().getString(R.string.error_bindCode_length));
			ObserverManager.getInstance().callObserver("bind_info_fail");

		} else if (code.trim().equals("")) {
			AlertUtil.showToast(BaseBindActivity.this,
					activity.getResources().getString(R.string.error_bindCode_blank));

			ObserverManager.getInstance().callObserver("bind_info_fail");
			
		} else {

			NetWorkUtils.getInstance().bindInfo(wangcaiId, code,
				 new NetListener() {
					@Override
					public void onResult(final NetBaseResult result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
							bindInfoResult(activity, wangcaiId, code, result);
						}
					});
					}
				});
		}
	}

	/**
	 * Builds the confirm dialog from the reply's company and name. Any exception, such as a reply
	 * with no object or a missing field, is printed and no dialog appears. A nonzero code shows
	 * the error toast and fires "bind_info_fail".
	 */
	private void bindInfoResult(final BaseActivity mActivity, final int wangcaiId,
			final String code, final NetBaseResult result) {
		if (result.code == 0) {
			try {
				String company = result.object.getString("company");
				String name = result.object.getString("name");
				String msg = mActivity.getString(R.string.str_bandSubmitTip,
						company, name);

				pDialog = new SweetAlertDialog(mActivity,
						SweetAlertDialog.NORMAL_TYPE, false, msg, true);
				pDialog.setConfirmText(mActivity.getString(R.string.str_join));
				pDialog.setCancelText(mActivity.getString(R.string.btn_cancel));
				pDialog.show();

				pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						// The submit is sent before the dialog is cancelled; its reply is handled
						// by bindSubmitResult.
						submitBind(mActivity, wangcaiId, code);
						pDialog.cancel();
					}
				});
				pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						bindInfoCancelDoing();
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AlertUtil.showToast(mActivity, NetErrorCode.getCodeMsg(result.code));

			ObserverManager.getInstance().callObserver("bind_info_fail");
		}
	}

	/**
	 * Called by the confirm dialog's Cancel button; it cancels whatever dialog pDialog holds, if
	 * any.
	 */
	protected void bindInfoCancelDoing() {
		if (pDialog != null) {
			pDialog.cancel();
		}
	}
}

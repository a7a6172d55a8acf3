/*
 * Builds the settings screen and runs the logout flow. findViewFromXml adds rows to layout_add in
 * display order: modify password, unbind, version, feedback, notice and clear cache. Each row
 * opens another screen or starts an action. The exit button shows a progress dialog and sends the
 * exit request. Its result, handled on the UI thread, drives a short CountDownTimer. On success
 * the timer turns the dialog into a success message, clears the login info and opens
 * LoginActivity. On failure it shows a warning and then cancels the dialog. pDialog,
 * countDownTimer and the two flags are shared between these steps, and onDestroy cancels the timer
 * and dismisses the dialog.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import renralix.kaoqin.app.core.CommonMethod;
import renralix.kaoqin.app.dialog.DisBindPopwindow;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.pedant.sweetAlert.SweetAlertDialog;

public class SettingActivity extends BaseActivity {

    private LinearLayout mAddLayout = null;
    /**
     * True while an exit request is pending, so further exit presses are ignored; it is cleared in
     * the UI-thread part of the callback.
     */
    private boolean isExitLoginDown = false;
    private int wangcaiId = 0;
    /**
     * Set in onDestroy; a late exit result then starts no timer.
     */
    private boolean isDestroyed = false;


    /**
     * Holds the timer currently running, so onDestroy can cancel it before its onFinish starts
     * LoginActivity.
     */
    private CountDownTimer countDownTimer = null;

    private SweetAlertDialog pDialog = null;

    /**
     * Used only to delay the navigation after clearing the cache.
     */
    private Handler mHandler = new Handler();

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            switch (arg0.getId()) {

                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_exitLogin:
                    dealExitLoginDown();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        wangcaiId = SettingInfo.getInstance(this).getWangcaiId();

        findViewFromXml();
    }

    private void findViewFromXml(){

        ImageButton button = (ImageButton) findViewById(R.id.btn_back);
        button.setOnClickListener(mClickListener);

        mAddLayout = (LinearLayout) findViewById(R.id.layout_add);

        // Each parseView row is wired to its own listener and appended, so the order of the
        // addView calls is the order on screen.
        View view = parseView(getString(R.string.btn_modifyPassword), true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent modifyIntent = new Intent(SettingActivity.this, ModifyPassword.class);
                SettingActivity.this.startActivity(modifyIntent);
            }
        });
        mAddLayout.addView(view);

        view = parseView(getString(R.string.btn_disbind), true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // The popup gets the account id and is anchored to the row that was tapped.
                DisBindPopwindow mBindPopwindow = new DisBindPopwindow(SettingActivity.this, wangcaiId);
                mBindPopwindow.showMenu(arg0);
            }
        });
        mAddLayout.addView(view);

        view = parseView(getString(R.string.btn_version), true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent versionIntent = new Intent(SettingActivity.this, VersionInfoActivity.class);
                SettingActivity.this.startActivity(versionIntent);
            }
        });
        mAddLayout.addView(view);

        view = parseView(getString(R.string.btn_feedback), true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent modifyIntent = new Intent(SettingActivity.this, FeedBackActivity.class);
                SettingActivity.this.startActivity(modifyIntent);
             }
        });
        mAddLayout.addView(view);

        view = parseView(getString(R.string.btn_notice), true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent modifyIntent = new Intent(SettingActivity.this, NoticeActivity.class);
                SettingActivity.this.startActivity(modifyIntent);
            }
        });
        mAddLayout.addView(view);

        view = parseView(getString(R.string.btn_clear_cache), true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The toast is shown and user data cleared at once, then LoginActivity is opened
                // and closeAll runs 2000 ms later.
                AlertUtil.showToast(SettingActivity.this, getString(R.string.str_clear_cache));
                MyUtils.cleanUserData();

                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent logIntent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(logIntent);
                        closeAll();
                    }
                }, 2000);

            }
        });
        mAddLayout.addView(view);

        Button exitLogin = (Button) findViewById(R.id.btn_exitLogin);
        exitLogin.setOnClickListener(mClickListener);

    }

    /**
     * Shows a progress dialog and sends the exit request, unless one is already pending.
     */
    private void dealExitLoginDown() {

        if (!isExitLoginDown) {

            isExitLoginDown = true;

            // Cancels any dialog still on screen before the reference is replaced, so no old
            // dialog is left showing.
            if (null != pDialog && pDialog.isShowing()) {
                pDialog.cancel();
                pDialog = null;
            }

            // 5: progress dialog
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(getString(R.string.str_exiting));
            pDialog.show();
            // Cannot be dismissed by the user while the request runs; only the failure path later
            // allows touching outside.
            pDialog.setCancelable(false);

            // Despite its name, showLoadingDialog sends the exit request; the dialog is already
            // shown above.
            showLoadingDialog();
        }
    }

    /**
     * Sends the exit request for wangcaiId and, on the UI thread, replaces the progress dialog's
     * content according to the result code.
     */
    private void showLoadingDialog() {
        NetWorkUtils.getInstance().exit(wangcaiId, new NetListener() {
            @Override
            public void onResult(final NetBaseResult result) {

                // The network callback's thread is not guaranteed to be the main thread, so the
                // dialog and timer work is posted to the UI thread.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The flag is cleared before the destroyed check, so it is reset even when
                        // the result is otherwise ignored.
                        isExitLoginDown = false;

                        if (!isDestroyed) {

                            if (result.code == 0) {


                                // Total 1700 ms with a 1200 ms interval. The tick runs about once,
                                // right at start, and switches the dialog to success. About 1700
                                // ms later onFinish clears the login and leaves.
                                countDownTimer = new CountDownTimer(1700, 1200) {
                                    public void onTick(long millisUntilFinished) {
                                        if (null != pDialog) {
                                            pDialog.setTitleText(getString(R.string.str_exit))
                                                    .changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
                                            pDialog.cancelConfirmButton();
                                        }
                                    }
                                    public void onFinish() {
                                        if (null != pDialog) {
                                            pDialog.closeOptionsMenu();
                                        }

                                        // The stored login info is cleared before LoginActivity
                                        // starts, and closeAll follows the start.
                                        CommonMethod.cleanLoginInfo();

                                        Intent startMain = new Intent(SettingActivity.this, LoginActivity.class);
                                        startActivity(startMain);

                                        closeAll();
                                    }
                                };
                                countDownTimer.start();

                            } else {
                                // Same timing as the success timer. The single early tick shows
                                // the error text as a warning, and onFinish cancels the dialog
                                // about 1700 ms after the start.
                                countDownTimer = new CountDownTimer(1700, 1200) {
                                    public void onTick(long millisUntilFinished) {
                                        if (null != pDialog) {
                                            pDialog.setTitleText(NetErrorCode.getCodeMsg(result == null ? 2 : result.code))
                                                    .changeAlertType(SweetAlertDialog.WARNING_TYPE);
                                            pDialog.cancelConfirmButton();
                                            // Lets the user dismiss the warning by touching
                                            // outside before the timer closes it.
                                            pDialog.setCanceledOnTouchOutside(true);
                                        }
                                    }
                                    public void onFinish() {
                                        if (null != pDialog) {
                                            pDialog.cancel();
                                        }
                                    }
                                };
                                countDownTimer.start();
                            }
                        }
                    }
                });

            }
        });

    }

    @Override
    protected void onDestroy() {

        // Set first, so any result posted to the UI thread after this point skips creating a
        // timer.
        isDestroyed = true;
        super.onDestroy();

        // Without this cancel, a running success timer could still open LoginActivity after the
        // screen is destroyed.
        destroyCountTimer();

        if(null != pDialog && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }

        // Drops the rows added in findViewFromXml.
        if (null != mAddLayout) {
            mAddLayout.removeAllViews();
        }

    }

    /**
     * Cancels the timer and clears the reference; calling it again does nothing.
     */
    private void destroyCountTimer() {
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}

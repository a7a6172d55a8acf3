/*
 * Lets the user enter a nickname, checks it locally and saves it to the server for the current
 * account id. A save press goes through dealSaveBtnDown, which checks the network and the
 * nickname, then sends updateName. The callback wraps the result in a MSG_SAVEFINISH message for
 * mHandler, so dealSaveFinish runs on the main thread. On success the new name and version are
 * stored locally, the next screen is chosen from a stored bind code, and this screen finishes. The
 * isSaveDown flag lets only one request be pending at a time, and isDestroyed drops results that
 * arrive after the activity is gone.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import renralix.kaoqin.app.model.info.PersonInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.FormatUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.SpUtils;

/**
 * @Description 设置用户名
 * @ClassName SetNickNameActivity
 */

@SuppressLint("NewApi")
public class SetNickNameActivity extends BaseActivity {

    private EditText editText = null;
    private int wangCaiId = 0;
    /**
     * True from the moment an update request is sent until its result is handled, so repeated save
     * presses send no second request.
     */
    private boolean isSaveDown = false;
    /**
     * Set in onDestroy so that a network result arriving later is ignored rather than showing
     * toasts or starting activities.
     */
    private boolean isDestroyed = false;

    private static final int MSG_SAVEFINISH = 0x1122;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (!isDestroyed) {
                switch (msg.what) {
                    case MSG_SAVEFINISH: {
                        dealSaveFinish(msg);
                    }
                    break;
                    default:
                        break;
                }
            }

            super.handleMessage(msg);
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {

            switch (arg0.getId()) {
                case R.id.btn_exitLogin:
                    exitLogin();
                    break;
                case R.id.btn_save:
                    dealSaveBtnDown();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnickname);
        // The same id is used for the update request and for loading and saving the local
        // PersonInfo record.
        wangCaiId = SettingInfo.getInstance(this).getWangcaiId();
        findViewFromXml();
    }

    private void findViewFromXml(){

        editText = (EditText) findViewById(R.id.edit_nick);

        Button mSaveBtn = (Button) findViewById(R.id.btn_save);
        mSaveBtn.setOnClickListener(mClickListener);

        Button mExitBtn = (Button) findViewById(R.id.btn_exitLogin);
        mExitBtn.setOnClickListener(mClickListener);

    }

    /**
     * Returns true only when the text is non-empty and FormatUtils.isNickName accepts it;
     * otherwise it shows the matching hint toast and returns false, so an empty string gets the
     * hint rather than the pattern message.
     */
    private boolean checkNickName(String nickName){
        boolean bRet = false;

        if (TextUtils.isEmpty(nickName)) {
            AlertUtil.showToast(this, getString(R.string.str_nickHint));
        } else if (!FormatUtils.isNickName(nickName)) {
            AlertUtil.showToast(this, getString(R.string.str_nickPattern));
        } else {
            bRet = true;
        }

        return bRet;
    }

    /**
     * Without an available active network, only a toast is shown and nothing is validated or sent.
     */
    public void dealSaveBtnDown() {

        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (null != activeNetworkInfo && activeNetworkInfo.isAvailable()) {
            String nickName = editText.getText().toString();
            // The nickname is validated before the pending flag is tested, so an invalid entry
            // still shows its toast while a save is pending.
            if (checkNickName(nickName) && !isSaveDown) {
                isSaveDown = true;

                NetWorkUtils.getInstance().updateName(wangCaiId, nickName,
                        new NetListener() {
                            @Override
                            public void onResult(NetBaseResult result) {
                                // Hands the result to mHandler instead of touching views here,
                                // because the callback thread is not guaranteed to be the main
                                // thread.
                                Message msg = new Message();
                                msg.what = MSG_SAVEFINISH;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }});

            }
        } else {
            AlertUtil.showToast(this, getString(R.string.str_no_net_access));
        }

    }

    private void dealSaveFinish(Message msg) {

        // Cleared before the result is checked, so after a failure the user can press save again.
        isSaveDown = false;
        NetBaseResult result = (NetBaseResult) msg.obj;
        // Code 0 is success; any other code is turned into text by NetErrorCode and shown, and the
        // screen stays open.
        if (result.code == 0) {

            // The response is parsed into a temporary object, and only its version and name are
            // copied onto the record loaded for wangCaiId, so the record's other stored fields are
            // kept when it is saved back.
            PersonInfo mInfo = new PersonInfo();
            mInfo.setJson(result.object);

            PersonInfo mPersonInfo = new PersonInfo(this, wangCaiId);
            mPersonInfo.setVersion(mInfo.getVersion());
            mPersonInfo.setName(mInfo.getName());
            mPersonInfo.saveInfo(this, wangCaiId);

            // With no stored bind code (missing or empty), checkUserBind runs; with one,
            // BindActivity is opened instead.
            String bindCode = SpUtils.getString(this, "dimension_bind_code", null);
            if (TextUtils.isEmpty(bindCode)) {
                checkUserBind(this, wangCaiId);
            }  else {
                Intent bindIntent = new Intent(this, BindActivity.class);
                startActivity(bindIntent);
            }


            // Finishes on every successful save, whichever branch was taken above.
            finish();

        } else {
            AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
        }

    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key calls closeAll and is then still passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK ){
            closeAll();
        }

        return super.onKeyDown(keyCode, event);
    }

}

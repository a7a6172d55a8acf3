/*
 * Changes the account password. The old password is checked locally against the MD5 hash held in
 * SettingInfo, and the new one is checked with FormatUtils.isPassword and against the confirmation
 * field. Only then is NetWorkUtils.changePassword called with both typed values. The reply reaches
 * dealChangeFinish through mHandler, carrying the result code in arg1 and the new password in obj.
 * On success the stored hash is replaced, the settings are written, LoginActivity is started and
 * closeAll is called; on failure the code becomes a toast.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.FormatUtils;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

/**
 * 密码修改设置
 */
public class ModifyPassword extends BaseActivity {
  private static final int MSG_CHANGEFINISH = 0x1101;
  private Button mEnterButton = null;
  private EditText mOldEditText = null;
  private EditText mNewEditText = null;
  private EditText mEnsureEditText = null;
  private boolean isDestroyed = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modifypassword);
    findViewFromXml();
  }

  private void findViewFromXml() {
    Button cancel = (Button) findViewById(R.id.btn_cancel);
    cancel.setOnClickListener(mClickListener);
    mEnterButton = (Button) findViewById(R.id.btn_enter);
    mEnterButton.setOnClickListener(mClickListener);

    mOldEditText = (EditText) findViewById(R.id.edit_oldPassword);
    mNewEditText = (EditText) findViewById(R.id.edit_newPassword);
    mEnsureEditText = (EditText) findViewById(R.id.edit_ensurePassword);
  }

  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_enter:
          dealEnterDown();
          break;
        case R.id.btn_cancel:
          finish();
          break;

      }
    }
  };

  private boolean checkOldPassword(String password) {
    boolean bRet = false;
    // The stored value is a hash, so the typed password is hashed with Md5 before comparing; the
    // input is not trimmed.
    String oldPassWord = SettingInfo.getInstance(this).getPassWord();
    if (TextUtils.isEmpty(password)) {
      AlertUtil.showToast(this, getString(R.string.str_inputOldPassword));
    } else if (!oldPassWord.equals(Md5.getMd5String(password))) {
      AlertUtil.showToast(this, getString(R.string.str_OldPasswordWrong));
    } else {
      bRet = true;
    }
    return bRet;
  }

  private boolean checkNewPassword(String password) {
    boolean bRet = false;
    if (TextUtils.isEmpty(password)) {
      AlertUtil.showToast(this, getString(R.string.str_inputNewPassword));
    } else if (!FormatUtils.isPassword(password)) {
      AlertUtil.showToast(this, getString(R.string.str_newPasswordWrong));
    } else {
      bRet = true;
    }
    return bRet;
  }

  private boolean checkEnsurePassword(String password, String ensurePassword) {
    boolean bRet = false;
    if (TextUtils.isEmpty(ensurePassword)) {
      AlertUtil.showToast(this, getString(R.string.str_inputEnsurePassword));
    } else if (!ensurePassword.equals(password)) {
      AlertUtil.showToast(this, getString(R.string.str_passwordDifferent));
    } else {
      bRet = true;
    }
    return bRet;
  }

  private void dealEnterDown() {
    String oldPassword = mOldEditText.getText().toString();
    final String newPassword = mNewEditText.getText().toString();
    String ensurePassword = mEnsureEditText.getText().toString();
    // The checks short-circuit, so only the first failing check shows its toast. For example, with
    // a wrong old password only str_OldPasswordWrong appears and the new fields are not examined.
    if (!checkOldPassword(oldPassword) || !checkNewPassword(newPassword) || !checkEnsurePassword(newPassword, ensurePassword)) {
      return;
    }

    // The disabled button is the in-flight guard; taps are ignored until dealChangeFinish enables
    // it again.
    if (mEnterButton.isEnabled()) {
      mEnterButton.setEnabled(false);
      int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
      NetListener mNetListener = new NetListener() {
        @Override
        public void onResult(NetBaseResult result) {
          Message msg = new Message();
          msg.what = MSG_CHANGEFINISH;
          // newPassword is final so the listener can hand it back in obj for hashing once the
          // server accepts it.
          msg.arg1 = result.code;
          msg.obj = newPassword;
          mHandler.sendMessage(msg);
        }
      };
      // The new password comes before the old one in this call.
      NetWorkUtils.getInstance().changePassword(wangcaiId, newPassword, oldPassword, mNetListener);
    }
  }

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (isDestroyed) {
        return;
      }
      switch (msg.what) {
        case MSG_CHANGEFINISH:
          dealChangeFinish(msg);
          break;

      }
      super.handleMessage(msg);
    }
  };

  private void dealChangeFinish(Message msg) {
    // The button is enabled again on both success and failure.
    mEnterButton.setEnabled(true);
    if (msg.arg1 == 0) {
      String password = (String) msg.obj;

      SettingInfo mSettings = SettingInfo.getInstance(this);
      // Only the MD5 hash is stored, which is the form checkOldPassword compares against on the
      // next change.
      mSettings.setPassWord(Md5.getMd5String(password));
      mSettings.saveInfoToXml(this);

      AlertUtil.showToast(this, getString(R.string.str_modifyPasswordSuccess));

      Intent intent = new Intent(this, LoginActivity.class);
      startActivity(intent);
      closeAll();
    } else {
      AlertUtil.showToast(this, NetErrorCode.getCodeMsg(msg.arg1));
    }
  }
}

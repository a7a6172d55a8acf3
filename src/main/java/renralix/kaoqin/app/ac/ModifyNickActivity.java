/*
 * Edits the user's nickname. The field is prefilled from the "nickName" extra, and the new name is
 * validated and sent with NetWorkUtils.updateName. On success, the returned version and name are
 * saved into the stored PersonInfo for the "wangcaiId" user and the screen closes. The network
 * listener posts its reply to mHandler, so dealSaveFinish runs on the handler's thread. isSaveDown
 * blocks a second request until the reply arrives, and a TextWatcher shows the clear button only
 * while the field has text.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import renralix.kaoqin.app.model.info.PersonInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.FormatUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

/**
 * 修改个人昵称
 */
public class ModifyNickActivity extends BaseActivity {

  private EditText editText = null;
  private Button mSaveBtn = null;
  private String nickName;
  private ImageButton mDelInputBtn = null;

  private boolean isSaveDown = false;
  private static final int MSG_SAVEFINISH = 0x1122;
  /**
   * Stays 0 when the intent carries no "wangcaiId" extra.
   */
  private int wangCaiId = 0;

  private boolean isDestroyed = false;

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (isDestroyed) {
        return;
      }

      switch (msg.what) {
        case MSG_SAVEFINISH:
          dealSaveFinish(msg);
          break;

      }
      super.handleMessage(msg);
    }
  };

  private TextWatcher mSimpleTextWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      String str = editText.getText().toString();
      if (TextUtils.isEmpty(str)) {
        mDelInputBtn.setVisibility(View.INVISIBLE);
      } else {
        mDelInputBtn.setVisibility(View.VISIBLE);
      }
    }

  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_modifynick);

    Intent intent = getIntent();
    if (intent != null) {
      wangCaiId = intent.getIntExtra("wangcaiId", 0);
      nickName = intent.getStringExtra("nickName");
    }

    findViewFromXml();
  }

  private void findViewFromXml() {
    Button mCancelBtn = (Button) findViewById(R.id.btn_back);
    mCancelBtn.setOnClickListener(mClickListener);
    mSaveBtn = (Button) findViewById(R.id.btn_save);
    mSaveBtn.setOnClickListener(mClickListener);

    editText = (EditText) findViewById(R.id.edit_nick);
    editText.addTextChangedListener(mSimpleTextWatcher);

    mDelInputBtn = (ImageButton) findViewById(R.id.btn_del);
    mDelInputBtn.setOnClickListener(mClickListener);

    if (!TextUtils.isEmpty(nickName)) {
      editText.setText(nickName);
      mDelInputBtn.setVisibility(View.VISIBLE);
    }

  }

  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.btn_back: {
          finish();
          break;
        }
        case R.id.btn_save: {
          dealSaveBtnDown();
          break;
        }
        case R.id.btn_del: {
          // Clearing the field triggers afterTextChanged, which hides this button.
          editText.setText("");
          break;
        }
      }
    }
  };

  /**
   * Shows a toast and returns false when the name is empty or fails FormatUtils.isNickName.
   */
  private boolean checkNickName(String nickName) {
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

  public void dealSaveBtnDown() {

    // The input is trimmed first, so a whitespace-only entry such as "  " becomes "" and gets the
    // empty-name hint.
    String nickName = editText.getText().toString().trim();
    if (!checkNickName(nickName)) {
      return;
    }

    // Validation runs before this guard, so a repeated tap with bad input still shows its toast.
    if (isSaveDown)
      return;
    isSaveDown = true;

    NetListener mNetListener = new NetListener() {

      @Override
      public void onResult(NetBaseResult result) {
        // The result travels in msg.obj to mHandler rather than being handled inside the listener.
        Message msg = new Message();
        msg.what = MSG_SAVEFINISH;
        msg.obj = result;
        mHandler.sendMessage(msg);
      }
    };
    NetWorkUtils.getInstance().updateName(wangCaiId, nickName, mNetListener);
  }

  private void dealSaveFinish(Message msg) {
    // The flag is reset before checking the outcome, so a failed save can be retried.
    isSaveDown = false;

    NetBaseResult result = (NetBaseResult) msg.obj;
    if (result.code == 0) {
      PersonInfo mInfo = new PersonInfo();
      // The reply is parsed into a temporary object; only its version and name are copied into the
      // record loaded for wangCaiId, and other stored fields are left as they were.
      mInfo.setJson(result.object);

      PersonInfo mPersonInfo = new PersonInfo(this, wangCaiId);
      mPersonInfo.setVersion(mInfo.getVersion());
      mPersonInfo.setName(mInfo.getName());

      mPersonInfo.saveInfo(this, wangCaiId);
      AlertUtil.showToast(this, "保存成功");
      finish();

    } else {
      // A non-zero code is turned into a message by NetErrorCode.
      AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
    }
  }

}

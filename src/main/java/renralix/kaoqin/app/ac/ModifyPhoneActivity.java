/*
 * Lets the user move their account to a new phone number, verified by an SMS code and the current
 * password. The user picks a country code in SelectCountryActivity, enters the new number and
 * requests a code, then enters the code and password and saves. Both network calls report through
 * NetListener callbacks that post a Message to mHandler, where dealGetSmsFinish or dealSaveFinish
 * handles the result. A successful code request records the time, number and country label, and
 * dealSaveDown checks the current input against that record, so a code must be requested first and
 * used within 30 minutes for the same number. A 60-second TimeCount locks the number and country
 * fields after each request.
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
import android.widget.TextView;

import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.core.GetIcuCode;
import renralix.kaoqin.app.model.info.CountryCode;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.utils.TimeCount;

public class ModifyPhoneActivity extends BaseActivity{
	/**
	 * Message.what values that route network results inside mHandler; REQUEST_SELECTCOUNTRY ties
	 * startActivityForResult to onActivityResult.
	 */
	private final static int MSG_SAVEFINISH = 0x1111;
	private final static int MSG_GETSMSFINISH = 0x1112;
	private final static int REQUEST_SELECTCOUNTRY = 0x2001;
	private View view = null;
	private Button mSaveBtn = null;
	private EditText passwordEdit = null;
	private EditText phoneEdit = null;
	private EditText identifyEdit = null;
	private TextView countryCodeTv = null;
	private TextView getIdentify = null;
	/**
	 * Read from SettingInfo in findViewFromXml and sent as the account id in changePhone.
	 */
	private int wangcaiId = 0;
	private TimeCount mTimeCount = null;
	/**
	 * Set when changePhone is sent and cleared in dealSaveFinish, so a second tap cannot send
	 * another request while one is pending.
	 */
	private boolean isDealSave = false;
	/**
	 * Zero means no code request has succeeded yet; otherwise the time of the last success, used
	 * for the 30-minute window in dealSaveDown.
	 */
	private long lastGetTime = 0;
	/**
	 * Number and country label captured when a code request succeeds; a save is refused if either
	 * differs from the current input.
	 */
	private String lastPhone = "";
	private String lastCountryCode = "";
	private CountryCode mCountryCode = null;
	private boolean isDestroyed = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifyphone);
		// The default country must be set before findViewFromXml, which reads mCountryCode to fill
		// the country label.
		GetIcuCode code = new GetIcuCode();
		mCountryCode = code.getDefaultCountryCode(ModifyPhoneActivity.this);
		findViewFromXml();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the country picker replaces the selection; the label is updated
		// only when the "country" extra holds a CountryCode.
		if (requestCode == REQUEST_SELECTCOUNTRY && resultCode == RESULT_OK) {
			mCountryCode = (CountryCode) data.getSerializableExtra("country");
			if (mCountryCode != null) {
				countryCodeTv.setText(mCountryCode.getCountryCode());	
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private void findViewFromXml(){
		SettingInfo mSettings = SettingInfo.getInstance(this);	
		TextView mCurPhoneTv = (TextView)findViewById(R.id.tv_curPhone);
		mCurPhoneTv.setText(mSettings.getPhone());
		wangcaiId = mSettings.getWangcaiId();
		Button mBackBtn = (Button)findViewById(R.id.btn_back);
		mBackBtn.setOnClickListener(mClickListener);
		mBackBtn.setOnClickListener(mClickListener);
		mSaveBtn = (Button)findViewById(R.id.btn_save);
		mSaveBtn.setOnClickListener(mClickListener);
		// Save stays disabled until the text watcher sees password, number and code all non-empty.
		mSaveBtn.setEnabled(false);
		countryCodeTv = (TextView)findViewById(R.id.tv_countryCode);
		countryCodeTv.setText(mCountryCode.getCountryCode());
		countryCodeTv.setOnClickListener(mClickListener);
		passwordEdit = (EditText)findViewById(R.id.edit_password);
		passwordEdit.addTextChangedListener(mSimpleTextWatcher);
		phoneEdit = (EditText)findViewById(R.id.edit_phone);
		phoneEdit.addTextChangedListener(mSimpleTextWatcher);
		identifyEdit = (EditText)findViewById(R.id.edit_identify);
		identifyEdit.addTextChangedListener(mSimpleTextWatcher);
		getIdentify = (TextView)findViewById(R.id.btn_getIdentify);
		getIdentify.setOnClickListener(mClickListener);
	}
	/**
	 * One listener serves every clickable view and dispatches on its id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_save:
				dealSaveDown();
				break;
			case R.id.tv_countryCode:
			{
				Intent intent = new Intent(ModifyPhoneActivity.this, SelectCountryActivity.class);
				startActivityForResult(intent, REQUEST_SELECTCOUNTRY);
			}
				break;
			case R.id.btn_getIdentify:
				dealGetDown();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Requests an SMS code for the entered number, then starts the resend countdown and locks the
	 * number fields.
	 */
	private void dealGetDown(){
		String phone = phoneEdit.getText().toString();
		if (checkPhone(phone)) {
			String countryCode = countryCodeTv.getText().toString();
			// Keeps only the part from "+" onward, so a label such as "CN +86" is sent as "+86"; a
			// label with no "+" is sent unchanged.
			int index = countryCode.indexOf("+");
			if (index != -1) {
				countryCode = countryCode.substring(index, countryCode.length());
			}
			if (InfoConstants.APP_TYPE != 0) {
			}
			NetWorkUtils.getInstance().smsCode(countryCode, phone, 2, mGetSmscodeListener);
			// The TimeCount is created once and reused: a 60000 ms countdown ticking every 1000
			// ms, whose callback is mBack.
			if (mTimeCount == null) {
				mTimeCount = new TimeCount(this, getIdentify, 60000, 1000);
				mTimeCount.setmCallBack(mBack);
			}
			// Cancelling before starting restarts the countdown from 60 seconds on each new
			// request.
			mTimeCount.cancel();
			mTimeCount.timeCountStart();	
			// Locked so the number cannot change while its code is pending; mBack or a failed
			// request unlocks them.
			phoneEdit.setEnabled(false);
			countryCodeTv.setEnabled(false);
		}
	}
	/**
	 * Each check shows a toast and returns false for empty input, else returns true.
	 */
	private boolean checkPassword(String password){
		boolean bRet = false;
		if (TextUtils.isEmpty(password)) {
			AlertUtil.showToast(this, getString(R.string.str_passwordEmpty));
		}else{
			bRet = true;
		}
		return bRet;
	}
	private boolean checkPhone(String phone){
		boolean bRet = false;
		if (TextUtils.isEmpty(phone)) {
			AlertUtil.showToast(this, getString(R.string.str_phoneEmpty));
		}else{
			bRet = true;
		}
		return bRet;
	}
	private boolean checkIdentify(String identify){
		boolean bRet = false;
		if (TextUtils.isEmpty(identify)) {
			AlertUtil.showToast(this, getString(R.string.str_identifyEmpty));
		}else{
			bRet = true;
		}
		return bRet;
	}
	public View getView() {
		return view;
	}
	/**
	 * Shared by all three inputs; on any change it re-reads every field, so the button state never
	 * depends on which field changed.
	 */
	private TextWatcher mSimpleTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			String password = passwordEdit.getText().toString();
			String phone = phoneEdit.getText().toString();
			String identify = identifyEdit.getText().toString();	
			if (TextUtils.isEmpty(password))
				mSaveBtn.setEnabled(false);
			else if (TextUtils.isEmpty(phone))
				mSaveBtn.setEnabled(false);
			else if (TextUtils.isEmpty(identify))
				mSaveBtn.setEnabled(false);
			else {
				mSaveBtn.setEnabled(true);
			}
		}
	};
	/**
	 * Checks run in order: password and number present, a code was requested, it is at most
	 * 1800000 ms (30 minutes) old, country and number match the request, and the code is present;
	 * the first failure shows a toast and stops.
	 */
	public boolean dealSaveDown(){
		String password = passwordEdit.getText().toString();
		String phone = phoneEdit.getText().toString();
		String smsCode = identifyEdit.getText().toString();
		String countryCode = countryCodeTv.getText().toString();
		if (checkPassword(password) && checkPhone(phone)) {
			if (lastGetTime == 0) {
				AlertUtil.showToast(this, getString(R.string.str_pleaseGetCode));
			}else {
				// Example: a code obtained 31 minutes ago gives an elapsed time of 1860000 ms,
				// which exceeds the limit, so the user must request again.
				if (System.currentTimeMillis() - lastGetTime > 1800000) {
					AlertUtil.showToast(this, getString(R.string.str_smsCodeOvertime));
				}else {
					if (lastCountryCode != null && !lastCountryCode.equals(countryCode)) {
						AlertUtil.showToast(this, "你已经修改了国家区号，请重新获取验证码");
					}else if (lastPhone != null && !lastPhone.equals(phone)) {
						AlertUtil.showToast(this, "你已经修改了手机号码，请重新获取验证码");
					}else{
						// The isDealSave check makes repeated taps during a pending save do
						// nothing.
						if (checkIdentify(smsCode) && !isDealSave) {
							isDealSave = true;
							int index = countryCode.indexOf("+");
							if (index != -1) {
								countryCode.substring(index, countryCode.length());
							}
							// The country code sent comes from mCountryCode rather than the label,
							// and the password is sent as its MD5 hash.
							NetWorkUtils.getInstance().changePhone(wangcaiId, phone, mCountryCode.getCountryCode(), smsCode, Md5.getMd5String(password), mChangeListener);
						}	
					}
				}
			}
		}
		// True while a save request is pending, whether sent by this call or an earlier one.
		return isDealSave;
	}
	/**
	 * Both listeners only wrap the result in a Message, so all result handling runs on mHandler's
	 * thread.
	 */
	private NetListener mGetSmscodeListener = new NetListener() {
		@Override
		public void onResult(NetBaseResult result) {
			Message msg = new Message();
			msg.what = MSG_GETSMSFINISH;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};
	private NetListener mChangeListener = new NetListener() {
		
		@Override
		public void onResult(NetBaseResult result) {
			Message msg = new Message();
			msg.what = MSG_SAVEFINISH;
			msg.obj = result;
			mHandler.sendMessage(msg);
		}
	};
	/**
	 * When the countdown ends, the number and country fields become editable again.
	 */
	private TimeCount.CallBack mBack = new TimeCount.CallBack() {
		
		@Override
		public void onFinish() {
			if (phoneEdit != null) {
				phoneEdit.setEnabled(true);
				countryCodeTv.setEnabled(true);
			}
		}
	};
	@Override
	protected void onDestroy() {
		if (mTimeCount != null) {
			// The callback is cleared before cancelling so the countdown can no longer call mBack
			// on this activity.
			mTimeCount.setmCallBack(null);
			mTimeCount.cancel();
		}
		super.onDestroy();
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!isDestroyed) {
				if (msg.what == MSG_SAVEFINISH) {
					dealSaveFinish(msg);
				}else if (msg.what == MSG_GETSMSFINISH) {
					dealGetSmsFinish(msg);
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * A non-zero code is a failure: the error is shown, the countdown is stopped and finished
	 * early, and the fields are unlocked for a retry.
	 */
	private void dealGetSmsFinish(Message msg){
		NetBaseResult result = (NetBaseResult)msg.obj;
		if (result.code != 0) {
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
			mTimeCount.cancel();
			mTimeCount.onFinish();
			phoneEdit.setEnabled(true);
			countryCodeTv.setEnabled(true);
		}else{
			lastGetTime = System.currentTimeMillis();
			// The number field is locked while the request is pending, so the values read here are
			// the ones the code was sent for.
			lastPhone = phoneEdit.getText().toString();
			lastCountryCode = countryCodeTv.getText().toString();
			AlertUtil.showToast(this, getString(R.string.str_smsCodeSuccess));
		}
	}
	private void dealSaveFinish(Message msg){
		// Cleared before the result is checked, so a failed save can be retried.
		isDealSave = false;
		NetBaseResult result = (NetBaseResult)msg.obj;
		if (result.code == 0) {
			String password = passwordEdit.getText().toString();
			String phone = phoneEdit.getText().toString();
			String countryCode = countryCodeTv.getText().toString();
			SettingInfo mSettings = SettingInfo.getInstance(this);
			// On success the new number, country label and MD5 of the password are stored in
			// SettingInfo and persisted before the screen closes.
			mSettings.setPhone(phone);
			mSettings.setCountryCode(countryCode);
			mSettings.setPassWord(Md5.getMd5String(password));
			mSettings.saveInfoToXml(this);
			AlertUtil.showToast(this, getString(R.string.str_saveSuccess));
			finish();
		}else{
			AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
		}
	}
}

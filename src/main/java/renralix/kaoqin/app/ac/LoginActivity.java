/*
 * Collects a phone number and password, validates them, and sends a login request with the MD5 of
 * the password, a device UUID and the +86 country code. A progress dialog in pDialog covers the
 * request. loginResult then starts a short CountDownTimer on the UI thread that turns the dialog
 * into a success or error notice. When the timer ends, it either saves the credentials and checks
 * the user's binding, or reveals the captcha row if the reply carried a captcha URL. The selected
 * state of mBtnEnter blocks a second submission until the reply arrives, and tapping the captcha
 * image fetches a new captcha.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;

import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.net.LoginResponse;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.FormatUtils;
import renralix.kaoqin.app.utils.Md5;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.pedant.sweetAlert.SweetAlertDialog;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

	private Button mBtnEnter;
	private EditText mEditAccount, mEditPassword, mEditCaptcha;
	private ImageView mImgCaptcha;
	private LinearLayout mCaptchaLayout;
	private TextView mTextCaptcha;

	/**
	 * Shared by the request and its result timer; it is replaced on each submission and dismissed
	 * in onDestroy.
	 */
	private SweetAlertDialog pDialog;
	private CountDownTimer countDownTimer = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setupView();
	}

	private void setupView(){
		mBtnEnter = (Button) findViewById(R.id.btn_enter);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		mEditAccount = (EditText) findViewById(R.id.edit_login);
		mEditAccount.requestFocus();
		// TYPE_NULL is 0, so the combined value is just the phone input class.
		mEditAccount.setInputType(InputType.TYPE_NULL | InputType.TYPE_CLASS_PHONE);
		SettingInfo setInfo = SettingInfo.getInstance(getApplicationContext());
		// Prefills the field with the last saved phone number.
		if (setInfo != null) {
			mEditAccount.setText(setInfo.getPhone());
		}
		mEditPassword = (EditText) findViewById(R.id.edit_password);
		mCaptchaLayout = (LinearLayout) findViewById(R.id.layout_captcha);
		mTextCaptcha = (TextView) findViewById(R.id.tv_identify);
		mEditCaptcha = (EditText) findViewById(R.id.edit_captcha);
		mImgCaptcha = (ImageView) findViewById(R.id.iv_captcha);
		mImgCaptcha.setOnClickListener(this);
		mBtnEnter.setOnClickListener(this);
		btnBack.setOnClickListener(this);

		Button btnForget = (Button) findViewById(R.id.btn_forgetPassword);
		btnForget.setOnClickListener(this);
	}

	/**
	 * Shows or hides the captcha label and row and always clears the typed captcha. When the row
	 * is visible, a relative url is prefixed with FILE_BASE_URL and loaded into the image; nothing
	 * loads if either part is empty.
	 */
	private void showIdentifyLayout(int visible,String url){
		mCaptchaLayout.setVisibility(visible);
		mTextCaptcha.setVisibility(visible);
		mEditCaptcha.setText("");
		if(visible==View.VISIBLE){
			if(!TextUtils.isEmpty(url)&&!TextUtils.isEmpty(NetConstants.FILE_BASE_URL)){
				url = NetConstants.FILE_BASE_URL+url;
				ImageLoader.getInstance().displayImage(url, mImgCaptcha);
			}
		}
	}

	private void clickWithLogin() {
		String account = mEditAccount.getText().toString();
		String password = mEditPassword.getText().toString();
		String identify = mEditCaptcha.getText().toString();

		// The checks run left to right and stop at the first failure, so at most one toast
		// appears.
		if (checkAccount(account) && checkPassword(password)&& checkIdentify(identify) ) {
			// The selected state marks a request in flight; loginResult clears it when the reply
			// comes back.
			if (!mBtnEnter.isSelected()) {
				mBtnEnter.setSelected(true);
				String countryCode = "+86";
				String notification = SettingInfo.getInstance(this)
						.getNotification();
				String token = MyUtils.getDeviceUUID();
				// Closes any progress dialog still showing before a new one is created.
				if(pDialog!=null&&pDialog.isShowing()){
					pDialog.cancel();
					pDialog=null;
				}
				pDialog =  new SweetAlertDialog(this,
						SweetAlertDialog.PROGRESS_TYPE)
						.setTitleText(getString(R.string.str_submiting));
				pDialog.setCancelable(false);
				pDialog.show();
				// Cancels the previous result timer so that its onFinish cannot act on the new
				// dialog.
				destroyCountTimer();
				NetWorkUtils.getInstance().login(token, countryCode, account,
						Md5.getMd5String(password), notification,identify, new NetListener() {
							@Override
							public void onResult(NetBaseResult result) {
								loginResult(result);
							}
						});
			}
		}
	}

	private void loginResult(final NetBaseResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBtnEnter.setSelected(false);
				final LoginResponse mResponse = new LoginResponse();
				mResponse.setJson(result.object);
				if(result.code==0){
					// With 1700 ms in total and a 1200 ms interval, onTick updates the dialog
					// right away and onFinish runs about 1.7 s later, so the notice stays visible
					// that long.
					countDownTimer = new CountDownTimer(1700, 1200) {
						@Override
						public void onTick(long millisUntilFinished) {
							if (pDialog != null) {
								pDialog.setTitleText("登录成功!").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
								pDialog.cancelConfirmButton();
							}
						}

						@Override
						public void onFinish() {
							if (pDialog != null) {
								pDialog.dismiss();
							}
							showIdentifyLayout(View.GONE,"");
							String countryCode =  "+86";
							String password = mEditPassword.getText().toString();
							String phone = mResponse.getPhone();
							int id = mResponse.getId();
							SettingInfo setInfo = SettingInfo.getInstance(getApplicationContext());
							// The password is read from the field again at this point, and its MD5
							// hash is what gets saved.
							setInfo.updateValue(getApplicationContext(), countryCode, phone,
									Md5.getMd5String(password), id);
							checkUserBind(LoginActivity.this, id,false,false,false,true);
							// The listener is null, so the outcome of the client-id update is
							// ignored.
							NetWorkUtils.getInstance().updateClientId(id, setInfo.getNotification(), null);
						}
					}.start();

				}else{
					countDownTimer = new CountDownTimer(1700, 1200) {
						@Override
						public void onTick(long millisUntilFinished) {
							if (pDialog != null) {
								// NetErrorCode turns the failure code into the text shown in the
								// dialog.
								String failTip = NetErrorCode.getCodeMsg(result == null ? 2 : result.code);
								pDialog.setTitleText(failTip).changeAlertType(SweetAlertDialog.ERROR_TYPE);
								pDialog.cancelConfirmButton();
								pDialog.setCanceledOnTouchOutside(true);
							}
						}

						@Override
						public void onFinish() {
							if (pDialog != null) {
								pDialog.cancel();
							}
							// The captcha row appears only when the failed reply includes a
							// captcha URL.
							if (!TextUtils.isEmpty(mResponse.getCaptchaURL())) {
								showIdentifyLayout(View.VISIBLE,mResponse.getCaptchaURL());
							}
						}
					}.start();
				}
			}
		});

	}

	/**
	 * Accepts any non-empty account; an empty one shows a toast and returns false.
	 */
	private boolean checkAccount(String account) {
		boolean bRet = false;
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, getString(R.string.str_inputPhoneNum), Toast.LENGTH_SHORT)
					.show();
		} else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * An empty password and a badly formatted one each get their own toast, and both return false.
	 */
	private boolean checkPassword(String password) {
		boolean bRet = false;
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, getString(R.string.str_passwordEmpty), Toast.LENGTH_SHORT)
					.show();
		} else if(!FormatUtils.isPassword(password)){
			Toast.makeText(this, getString(R.string.str_passwordWrong), Toast.LENGTH_SHORT)
					.show();
		}
		 else {
			bRet = true;
		}
		return bRet;
	}

	/**
	 * A captcha is required only while its row is visible; while the row is hidden, this check
	 * always passes.
	 */
	private boolean checkIdentify(String identify) {
		boolean bRet = true;
		if(mCaptchaLayout.getVisibility() == View.VISIBLE){
			if (TextUtils.isEmpty(identify)) {
				Toast.makeText(this, getString(R.string.str_captchaEmpty), Toast.LENGTH_SHORT)
						.show();
				bRet =  false;
			}
		}
		return bRet;
	}
	/**
	 * Requests a fresh captcha for the typed phone number; an empty number shows a toast and sends
	 * nothing.
	 */
	private void dealCaptchaDown() {
		String phone = mEditAccount.getText().toString();
		String countryCode = "+86";
		if (checkAccount(phone)) {
			NetWorkUtils.getInstance().accountCaptcha(countryCode, phone, new NetListener() {
				@Override
				public void onResult(NetBaseResult result) {
					dealGetCaptchaFinish(result);
				}
			});
		}
	}

	private void dealGetCaptchaFinish(final NetBaseResult result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result.code == 0) {
					String url = "";
					// A missing or unreadable captchaURL leaves url empty, which leads to the
					// failure toast below.
					if(result.object != null && result.object.has("captchaURL")){
						try {
							url = result.object.getString("captchaURL");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					if(TextUtils.isEmpty(url)){
						AlertUtil.showToast(LoginActivity.this, "获取图形验证码失败，请重试！");
					}else{
						showIdentifyLayout(View.VISIBLE, url);
					}
				}else{
					AlertUtil.showToast(LoginActivity.this, NetErrorCode.getCodeMsg(result.code));
				}
			}
		});

	}



	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_enter:
				clickWithLogin();
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.iv_captcha:
				dealCaptchaDown();
				break;
			case R.id.btn_forgetPassword:
				// Opens IndefityActivity with type 1 and closes the login screen.
				Intent intent = new Intent(this,IndefityActivity.class);
				intent.putExtra("type",1);
				startActivity(intent);
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any pending timer so that its onFinish does not touch views after the activity is
		// destroyed.
		destroyCountTimer();
		if(pDialog!=null && pDialog.isShowing()){
			pDialog.dismiss();
			pDialog = null;
		}
	}



	private void destroyCountTimer(){
		if(countDownTimer !=null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

}

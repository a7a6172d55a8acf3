/*
 * Collects an SMS code, a new password and, when the server asks for one, an image captcha, then
 * registers the phone number (type 0) or resets its password (type 1). clickWithFinish validates
 * the input and sends one request; netResponseResult moves the reply onto the UI thread and
 * releases the isFinishDown guard. On success the phone, country code, MD5 of the password and
 * returned id are saved in SettingInfo. toNextActivity then opens the company binding list or logs
 * in again with those saved values. Tapping the captcha image fetches a fresh one.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.constats.NetConstants;
import renralix.kaoqin.app.core.MyDialog;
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

public class PasswordActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mTextTitle;//标题

	private LinearLayout mLayoutCaptcha;//图形验证码
	private EditText mEditCaptcha;//图形验证码
	private ImageView mImgCaptcha;//图片
	private EditText mEditIdentify;//验证码
	private EditText mEditPassword;//密码

	/**
	 * Mode from the "type" extra: 0 registers and 1 resets a forgotten password; it picks the
	 * title, the request sent and the next screen.
	 */
	private int mIntType;
	/**
	 * Time in milliseconds when the SMS code was requested, passed in as "lastTime";
	 * clickWithFinish treats codes older than 30 minutes from it as expired.
	 */
	private long lastGetTime=0;
	private String countryCode=null;//国家代码
	private String phone=null;//手机号
	
	/**
	 * Set when a request is sent and cleared on the UI thread once its result is handled, so
	 * repeated taps on finish do not send a second request meanwhile.
	 */
	private boolean isFinishDown=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		
		setupView();
		initView();
	}
	
	/**
	 * 第一步：初始化View
	 */
	private void setupView(){
		Button btnFinish=(Button)findViewById(R.id.btn_finish);
		btnFinish.setOnClickListener(this);
		ImageButton btnBack=(ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		mTextTitle=(TextView)findViewById(R.id.tv_title);
		
		mLayoutCaptcha=(LinearLayout)findViewById(R.id.layout_captcha);
		mEditCaptcha=(EditText)findViewById(R.id.edit_captcha);
		mImgCaptcha=(ImageView)findViewById(R.id.web_captcha);
		mEditIdentify=(EditText)findViewById(R.id.edit_identify);		
		mEditPassword=(EditText)findViewById(R.id.edit_password);
		
		mImgCaptcha.setOnClickListener(this);
	}
	
	/**
	 * 第二步：获取页面的数据
	 */
	private void initView(){
		Intent intent=getIntent();
		mIntType=intent.getIntExtra("type", 0);
		lastGetTime=intent.getLongExtra("lastTime", 0);
		countryCode=intent.getStringExtra("code");
		phone=intent.getStringExtra("phone");
		
		if(mIntType==0){
			mTextTitle.setText(getString(R.string.str_setPassword));
		}else{
			mTextTitle.setText(getString(R.string.str_reSetPassword));
		}
		// The captcha row starts hidden and appears only after the server returns a captcha URL.
		showIdentifyLayout(View.GONE, "");
	}
	
	/**
	 * 是否显示验证码
	 */
	private void showIdentifyLayout(int visibility, String uri){
		mLayoutCaptcha.setVisibility(visibility);
		// Every call empties the captcha field, so a newly shown image is never paired with text
		// typed for an older one.
		mEditCaptcha.setText("");
		// The image loads only when the row is shown and both the relative uri and the base URL
		// are non-empty; the full URL is the base URL followed by the uri.
		if (visibility==View.VISIBLE && !TextUtils.isEmpty(uri) && !TextUtils.isEmpty(NetConstants.FILE_BASE_URL) ) {
			String url=NetConstants.FILE_BASE_URL+uri;
			ImageLoader.getInstance().displayImage(url, mImgCaptcha);
		}
	}
	
	/**
	 * 检查图形验证码
	 */
	private boolean checkCaptcha(String text){
		boolean bRet=true;
		//显示获取图形验证码
		if (mLayoutCaptcha.getVisibility()==View.VISIBLE && TextUtils.isEmpty(text)) {
			bRet=false;
			AlertUtil.showToast(this, getString(R.string.str_captchaEmpty));
		}
		
		return bRet;
	}
	
	/**
	 * 点击设置密码或者点击完成
	 */
	private void clickWithFinish(){
		String identifyText=mEditIdentify.getText().toString();
		String passwordText=mEditPassword.getText().toString();
		String captchaText=mEditCaptcha.getText().toString();
		//验证码为空
		if(TextUtils.isEmpty(identifyText)){
			AlertUtil.showToast(this, getString(R.string.str_identifyEmpty));
		}else if(System.currentTimeMillis()-lastGetTime>1800000){//上次短信验证码获取过期
			showSmsCodeOverTimeDialog();
		}else if(TextUtils.isEmpty(passwordText)){
			AlertUtil.showToast(this, getString(R.string.str_passwordEmpty));
		}else if(!FormatUtils.isPassword(passwordText)){
			AlertUtil.showToast(this, getString(R.string.str_passwordWrong));
		}else if(checkCaptcha(captchaText) && isFinishDown==false){
			isFinishDown=true;						
			//用户注册接口
			String notificationId=SettingInfo.getInstance(this).getNotification();
			
			if(mIntType==0){
				// Registration sends no captcha; only the reset call passes captchaText.
				netRegister(countryCode, phone, passwordText, identifyText, notificationId);
			}else if(mIntType==1){
				netForgetPassword(countryCode, phone, identifyText, passwordText, notificationId, captchaText);
			}						
		}
	}
	
	/**
	 * 短信验证超时的提醒框
	 */
	private void showSmsCodeOverTimeDialog(){
		final MyDialog myDialog=new MyDialog(this, R.style.MyDialog);
		myDialog.setCanceledOnTouchOutside(true);
		myDialog.setDialogStyle(1);
		myDialog.show();
		myDialog.setMessage(getString(R.string.str_smsCodeOvertime));
		myDialog.setOkClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				finish();
			}
		});
	}
		
	/**
	 * 注册接口
	 */
	private void netRegister(String code,String phone,String password,String mcode,String notificationId){
		// The device UUID is sent as the token with each request from this screen.
		String token=MyUtils.getDeviceUUID();
		NetWorkUtils.getInstance().register(token,code,phone,password,mcode,notificationId,new NetListener() {			
			@Override
			public void onResult(NetBaseResult result) {
				netResponseResult(result);
			}
		});
	}
		
	/**
	 * 忘记密码
	 */
	private void netForgetPassword(String code, String phone, String smsCode, String password, String notificationId, String captcha){
		String token=MyUtils.getDeviceUUID();
		NetWorkUtils.getInstance().forgetPassword(token, code,phone, smsCode, password,notificationId,captcha, new NetListener() {
			
			@Override
			public void onResult(NetBaseResult result) {
				netResponseResult(result);
			}
		});
	}
	
	/**
	 * 处理接口返回的结果
	 */
	private void netResponseResult(final NetBaseResult result){
		// The listener may be called off the main thread, so views and isFinishDown are only
		// touched inside this Runnable.
		runOnUiThread(new Runnable() {		
			@Override
			public void run() {
				// Code 0 means success and anything else goes to the error path; either way the
				// guard is released afterwards so the user can submit again.
				if (result.code==0) {
					netResponseOk(result);
				}else{
					netResponseError(result);
				}
				isFinishDown=false;
			}
		});
	}
	
	/**
	 * 判断返回码，再做处理
	 */
	private void netResponseOk(NetBaseResult result){
		// Both request modes end here; the stored password is the MD5 of the current field text,
		// and the id comes from the parsed response.
		if (mIntType==0 || mIntType==1) {
			JSONObject object=result.object;
			LoginResponse mResponse=new LoginResponse();
			mResponse.setJson(object);
			showIdentifyLayout(View.GONE, "");
			String password=mEditPassword.getText().toString();
			SettingInfo.getInstance(this).updateValue(this, 
					countryCode, 
					phone, 
					Md5.getMd5String(password), 
					mResponse.getId());
			
		}else {
			// Reached only when mIntType is neither 0 nor 1.
			String captchaURL="";
			if (result.object!=null && result.object.has("captchaURL")) {
				try {
					captchaURL=result.object.getString("captchaURL");
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
			if (!TextUtils.isEmpty(captchaURL)) {				
				showIdentifyLayout(View.VISIBLE, captchaURL);
			}
		}
		// Runs after the settings are written, because the reset path logs in with the values just
		// saved.
		toNextActivity();
	}
	
	/**
	 * 处理接口返回的错误，忘记密码时按需显示图形验证码
	 */
	private void netResponseError(NetBaseResult result){
		// Only the reset request can make the captcha row appear from an error reply, and
		// checkCaptcha then requires it on the next submit.
		if (mIntType==1) {
			JSONObject object=result.object;
			LoginResponse mResponse=new LoginResponse();
			mResponse.setJson(object);
			if (!TextUtils.isEmpty(mResponse.getCaptchaURL())) {
				showIdentifyLayout(View.VISIBLE, mResponse.getCaptchaURL());
			}
		}
		
		// The toast text is looked up from the numeric error code.
		AlertUtil.showToast(this, NetErrorCode.getCodeMsg(result.code));
	}
	
	/**
	 * 进入下一个页面
	 */
	private void toNextActivity(){
		if (mIntType==0) {
			toBindCompanyActivity(0);
		}else if (mIntType==1) {
			SettingInfo mSettings=SettingInfo.getInstance(this);
			String code=mSettings.getCountryCode();
	        String phone=mSettings.getPhone();
	        String password=mSettings.getPassWord();
	        String notification=mSettings.getNotification();
	        String deviceToken=MyUtils.getDeviceUUID();
			// Login sends the stored MD5 password and an empty final argument; success passes the
			// returned id to checkUserBind, and any failure shows the reset-failed message.
			NetWorkUtils.getInstance().login(deviceToken, code, phone, password, notification,"",new NetListener() {				
				@Override
				public void onResult(NetBaseResult result) {
					LoginResponse mResponse=new LoginResponse();
					mResponse.setJson(result.object);
					if(result.code==0) {
						checkUserBind(PasswordActivity.this, mResponse.getId(), false, false, false, false);
					}else {
						AlertUtil.showToast(PasswordActivity.this, getString(R.string.str_forgetFail));
					}
				}
			});			
		} 
	}
	
	/**
	 * 进入绑定公司页面
	 */
	private void toBindCompanyActivity(int success){
		// Opens the binding list with flag -1 and closes this screen, so back navigation does not
		// return to the password form.
		Intent intent=new Intent(this, BindListActivity.class);
		intent.putExtra("flag", -1);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 获取验证码
	 */
	private void dealCaptchaDown(){
		// Fetches a new captcha for the same country code and phone; tapping the image is the only
		// trigger.
		NetWorkUtils.getInstance().accountCaptcha(countryCode, phone, new NetListener() {			
			@Override
			public void onResult(NetBaseResult result) {
				dealGetCaptchaFinish(result);
			}
		});
	}
	
	/**
	 * 处理获取图像验证码
	 */
	private void dealGetCaptchaFinish(final NetBaseResult result){
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// A success reply without a captchaURL is still reported as a failure with a retry
				// toast, and the row is left as it was.
				if (result.code==0) {
					String captchaURL="";
					if (result.object!=null && result.object.has("captchaURL")) {
							try {
								captchaURL=result.object.getString("captchaURL");
							} catch (JSONException e) {
								e.printStackTrace();
							}		
					}
					if (TextUtils.isEmpty(captchaURL)) {
						AlertUtil.showToast(PasswordActivity.this, "获取图形验证码失败，请重试！");
					} else {
						showIdentifyLayout(View.VISIBLE, captchaURL);
					}
				}else{
					AlertUtil.showToast(PasswordActivity.this, NetErrorCode.getCodeMsg(result.code));
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if (id==R.id.btn_back) {
			finish();
		}else if (id==R.id.btn_finish) {
			clickWithFinish();
		}else if (id==R.id.web_captcha) {
			dealCaptchaDown();
		}
	}
}

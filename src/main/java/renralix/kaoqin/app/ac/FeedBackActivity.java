/*
 * Collects free-text feedback, validates it and submits it with the setting's id through
 * NetWorkUtils. A blocking progress dialog is shown during the submit. The network callback is
 * moved to the UI thread, where a short CountDownTimer turns the dialog into a success or warning
 * state. After the timer runs out, success finishes the screen and failure dismisses the dialog.
 * The timer and dialog are kept in fields so onDestroy can cancel them.
 */
package renralix.kaoqin.app.ac;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CheckEmojiUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.pedant.sweetAlert.SweetAlertDialog;

public class FeedBackActivity extends BaseActivity{
	
	private static final int MSG_SENDFINISH = 0x1101;
	private Button mEnterButton = null;
	private EditText mFeedBackEditText = null;
	
	private CountDownTimer countDownTimer = null;
	private SweetAlertDialog pDialog = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_feedback);
		findViewFromXml();
	}
	
	/**
	 * 事件监听器
	 * 
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			switch (arg0.getId()) {
			case R.id.btn_cancel:
				FeedBackActivity.this.finish();
				break;
			case R.id.btn_enter:
				dealEnterDown();
				break;
			}
		}
	};
	
	private void findViewFromXml()
	{
		Button cancel = (Button)findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(mClickListener);
		
		mEnterButton = (Button)findViewById(R.id.btn_enter);
		mEnterButton.setOnClickListener(mClickListener);
		
		mFeedBackEditText = (EditText)findViewById(R.id.edit_feedback);
	}
	
	/**
	 * 处理提交按钮按下事件
	 * 
	 */
	private void dealEnterDown()
	{
		
		String feedback = mFeedBackEditText.getText().toString();
		if(TextUtils.isEmpty(feedback))
		{
			AlertUtil.showToast(this, "输入内容不能为空");
			return;
		}
		
		if(CheckEmojiUtils.containsEmoji(feedback))
		{
			showToastMsg(this, "亲,意见反馈里不能包含表情~");
			return;
		}
		
		
		// Tabs, line breaks and spaces are removed only for the 200-character check. sendFeedBack
		// re-reads the original text and sends that.
		if(feedback != null)
			feedback = feedback.replaceAll("[\\t\\n\\r]", "").replaceAll(" ", "");
		if(feedback.length()>200){
			AlertUtil.showToast(this, "反馈内容不能超过200个字符");
			return;
		}
		
		
		// 发送反馈
		sendFeedBack();
	}
	
	/**
	 * 显示提交中的对话框并提交反馈内容
	 */
	public void sendFeedBack()
	{
		String mailContent = mFeedBackEditText.getText().toString();
		SettingInfo info = SettingInfo.getInstance(this);
		
		//显示进度条
		if(pDialog!=null && pDialog.isShowing()){
			pDialog.cancel();
			pDialog = null;
		}
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
		pDialog.setTitleText(getString(R.string.str_submiting));
		pDialog.show();
		pDialog.setCancelable(false);
		// 发送反馈请求
		showLoadingDialog(info,mailContent);
	}
	private void showLoadingDialog(final SettingInfo info,final String mailContent){
		// Cancels a timer from a previous response before a new request is sent.
		destroyCountTimer();
		NetWorkUtils.getInstance().sendFeedBack(info.getWangcaiId(), mailContent, new NetListener() {
			
			@Override
			public void onResult(final NetBaseResult result) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Only code 0 counts as success. The timer runs 1700 ms with 1200 ms
						// ticks: ticks switch the dialog to the success state, and onFinish closes
						// the screen.
						if(result != null && result.code == 0)
						{
							countDownTimer = new CountDownTimer(1700, 1200) {
								@Override
								public void onTick(long millisUntilFinished) {
									if(pDialog!=null){
										pDialog.setTitleText(getString(R.string.str_feedback)).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
										pDialog.cancelConfirmButton();
									}
								}
								
								@Override
								public void onFinish() {
									if(pDialog!=null)
										pDialog.closeOptionsMenu();
									// 关闭此界面，回到主页面
									FeedBackActivity.this.finish();
								}
							}.start();
						}
						else
						{
							countDownTimer = new CountDownTimer(1700, 1200) {
								@Override
								public void onTick(long millisUntilFinished) {
									if(pDialog!=null){
										// A null result is reported with error code 2. The warning
										// dialog can be dismissed by touching outside and is
										// cancelled when the timer ends.
										pDialog.setTitleText(NetErrorCode.getCodeMsg(result == null ? 2 : result.code)).changeAlertType(SweetAlertDialog.WARNING_TYPE);
										pDialog.cancelConfirmButton();
										pDialog.setCanceledOnTouchOutside(true);
									}
								}
								
								@Override
								public void onFinish() {
									if(pDialog!=null)
										pDialog.cancel();
								}
							}.start();
						}
					}
				});
				
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending onFinish from acting on the finished screen.
		destroyCountTimer();
		if(pDialog!=null && pDialog.isShowing()){
			pDialog.dismiss();
			pDialog = null;
		}
	}
	private void destroyCountTimer(){
		if(countDownTimer!=null){
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}

/*
 * Shows a popup at the bottom of the screen with two gender buttons and sends a changed choice to
 * the server. The constructor marks the current gender's button and builds the PopupWindow, and
 * showMenu displays it. Tapping the gender already held just closes the popup; tapping the other
 * starts one update. mHandler passes the reply to dealModifyFinish, which on success writes
 * version and gender into the stored PersonInfo, closes the popup, shows a toast and calls the
 * SexCallBack.
 */
package renralix.kaoqin.app.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.PersonInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class SexPopwindow {

	private View view = null;
	private Button manBtn = null;
	private Button womanBtn = null;
	/**
	 * Set only by the constructor; taps compare against it, 0 for the first button and 1 for the
	 * second.
	 */
	private int gender = 0;
	private int wangcaiId=0;
	/**
	 * True while an update is out; set in dealModify and cleared when the reply reaches
	 * dealModifyFinish, so taps in between send nothing.
	 */
	private boolean isDealSave = false;
	private PopupWindow popupWindow = null;
	private Activity mActivity = null;

	private SexCallBack mBack = null;

	public SexPopwindow(Activity activity,int wangcaiId,int gender) {
		mActivity = activity;
		this.wangcaiId = wangcaiId;
		this.gender = gender;
		view = LayoutInflater.from(activity).inflate(
				R.layout.popwindow_modifysex, null);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.layout_main);
		// A tap on the root layout outside the buttons closes the popup without saving.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissMenu();
			}
		});
		manBtn = (Button) view.findViewById(R.id.btn_man);
		manBtn.setOnClickListener(mClickListener);
		womanBtn = (Button) view.findViewById(R.id.btn_woman);
		womanBtn.setOnClickListener(mClickListener);
		setGender(gender);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
	}
	
	private void setGender(int gender){
		if (gender == 0) {
			manBtn.setSelected(true);
			womanBtn.setSelected(false);
		}else {
			manBtn.setSelected(false);
			womanBtn.setSelected(true);
		}
	}
	
	public void setmBack(SexCallBack mBack){
		this.mBack = mBack;
	}

	/**
	 * 显示菜单
	 */
	public void showMenu(View mParentView) {
		// 设置动画
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
		// Focus is set after showAtLocation, so the update call that follows is what applies it to
		// the popup already showing.
		popupWindow.setFocusable(true);
		// 刷新状态
		popupWindow.update();
	}

	/**
	 * 隐藏菜单
	 */
	public void dismissMenu() {
		popupWindow.dismiss();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View mView) {
			switch (mView.getId()) {
			case R.id.btn_man:
				if (gender == 0) {
					dismissMenu();
				}else {
					dealModify(0);
				}
				break;
			case R.id.btn_woman:
				if (gender == 1) {
					dismissMenu();
				}else {
					dealModify(1);
				}
				break;
			default:
				break;
			}
		}
	};
	
	private void dealModify(int mGender){
		if (!isDealSave) {
			isDealSave = true;
			// The reply goes through mHandler, so dealModifyFinish runs on the thread that created
			// this popup, whichever thread calls onResult.
			NetWorkUtils.getInstance().updateGender(wangcaiId, mGender, new NetListener() {
				
				@Override
				public void onResult(NetBaseResult mResult) {
					Message msg = new Message();
					msg.what = MSG_MODIFYFINISH;
					msg.obj = mResult;
					mHandler.sendMessage(msg);
				}
			});
		}
	}
	
	
	/**
	 * Clears isDealSave first so a failed save can be tried again. Code 0 is success; any other
	 * code shows NetErrorCode's text and leaves the popup open.
	 */
	private void dealModifyFinish(Message msg){
		isDealSave = false;
		NetBaseResult mRet = (NetBaseResult) msg.obj;
		if(mRet.code == 0){
			PersonInfo mInfo = new PersonInfo();
			mInfo.setJson(mRet.object);
	
			// The record is found by SettingInfo's wangcaiId, not the one given to the
			// constructor; only its version and gender change before it is saved.
			int wangcaiId = SettingInfo.getInstance(mActivity).getWangcaiId();
			PersonInfo mPersonInfo = new PersonInfo(mActivity,wangcaiId);
			mPersonInfo.setVersion(mInfo.getVersion());
			mPersonInfo.setGender(mInfo.getGender());
			mPersonInfo.saveInfo(mActivity,wangcaiId);
			setGender(mInfo.getGender());
			dismissMenu();
			AlertUtil.showToast(mActivity, mActivity.getString(R.string.str_saveSuccess));
			if (mBack != null) {
				mBack.onFinish();
			}
		}else{
			AlertUtil.showToast(mActivity, NetErrorCode.getCodeMsg(mRet.code));
		}
	}
	
	private static final int MSG_MODIFYFINISH = 0x1111;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Without an activity there is nowhere to show a toast, so the reply is dropped and
			// isDealSave stays true.
			if(mActivity == null){
				return;
			}
			switch (msg.what) {
			case MSG_MODIFYFINISH:
				dealModifyFinish(msg);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	public interface SexCallBack{
		public void onFinish();
	}
}

/*
 * Bottom popup offering to unbind the device for wangcaiId. Tapping the button sends
 * NetWorkUtils.bindUndo; the network callback wraps the result in a message for mHandler, which
 * calls dealDisBindFinish. On code 0 it closes the popup, opens BindActivity, sets the saved bind
 * status to none, clears user data and closes all activities. Other codes show the NetErrorCode
 * message. isDealSave lets only one request be in flight at a time.
 */
package renralix.kaoqin.app.dialog;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import renralix.kaoqin.app.ac.BaseActivity;
import renralix.kaoqin.app.ac.BindActivity;
import renralix.kaoqin.app.ac.MyApplication;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;

/**
 * 解绑按钮弹出框
 */
public class DisBindPopwindow {
	// 布局设置控件
    private View view = null;

    // 布局器
    private PopupWindow popupWindow = null;
    // acitivity类
    private BaseActivity mActivity = null;
    // 网拓id
    private int wangcaiId = 0;
	/**
	 * Set when a request is sent and cleared only when its result is handled, so taps while
	 * waiting send nothing.
	 */
	private boolean isDealSave = false;
    
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            switch (arg0.getId()) {
            // 主界面布局，点击事件，直接隐藏界面
                case R.id.layout_main:
                    dismissMenu();
                    break;

                // 解除绑定
                case R.id.btn_disbind:
                	dealDisbindDown();
                    break;
            }
        }
    };
	/**
	 * Built in a field initializer, so it binds to the looper of the thread constructing the
	 * popup. Results from the network callback are handled on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive with no activity are dropped, and isDealSave stays set.
			if (mActivity != null) {
				switch (msg.what) {
					case MSG_DISBINDFINISH:
						dealDisBindFinish(msg);
						break;
				}
			}
			super.handleMessage(msg);
		}
	};
	private static final int MSG_DISBINDFINISH = 0x1111;
    
    public DisBindPopwindow(BaseActivity mActivity, int wangcaiId) {
        
        this.mActivity = mActivity;
        this.wangcaiId = wangcaiId;
        // 布局设置提示信息
        view = LayoutInflater.from(mActivity).inflate(R.layout.views_disbindpopwindow, null);
        LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout_main);
        layout.setOnClickListener(mClickListener);
        
        Button button = (Button)view.findViewById(R.id.btn_disbind);
        button.setOnClickListener(mClickListener);
        
        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
       
    }

    /**
     * 显示弹出框
     * @param mParentView 依赖的父类View
     */
    public void showMenu(View mParentView) {
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Unlike CommonShowWindow, this does not post to the UI thread, so the caller must already
        // be on it.
        popupWindow.showAtLocation(mParentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setFocusable(true);
        popupWindow.update();
    }

    /**
     * 隐藏弹出框
     */
    public void dismissMenu() {
        popupWindow.dismiss();
    } 
  
    private void dealDisbindDown(){
    	if(!isDealSave){
    		isDealSave = true;
    		NetWorkUtils.getInstance().bindUndo(wangcaiId, new NetListener(){

				@Override
				public void onResult(NetBaseResult result) {
					Message msg = new Message();
    				msg.what = MSG_DISBINDFINISH;
    				msg.obj = result;
    				// The callback's thread is not known here, so the result is passed through the
    				// handler rather than touching views directly.
    				mHandler.sendMessage(msg);
				}
    			
    		});
    	}
    }
    
    private void dealDisBindFinish(Message msg){
		isDealSave = false;
		NetBaseResult result = (NetBaseResult)msg.obj;
		// Code 0 is the only success case; any other code is turned into a toast text by
		// NetErrorCode.getCodeMsg.
		if(result.code == 0){
			dismissMenu();
			AlertUtil.showToast(mActivity, mActivity.getString(R.string.str_disBindSuccess));
			Intent intent = new Intent(mActivity, BindActivity.class);
        	// BindActivity receives the int extra "flag" with the value 5.
        	intent.putExtra("flag", 5);
        	mActivity.startActivity(intent);
        	BindResultInfo mBindInfo = BindResultInfo.getInstance(MyApplication.getContext());
        	mBindInfo.setStatus(BindResultInfo.BINDSTATUS_NONE);
        	// The none status is written back through saveInfoToXml so it lasts past this process.
        	mBindInfo.saveInfoToXml(MyApplication.getContext());
        	MyUtils.cleanUserData();
        	// closeAll runs after startActivity, so the new BindActivity is already requested when
        	// the current screens close.
        	mActivity.closeAll();
		}else{
			AlertUtil.showToast(mActivity, NetErrorCode.getCodeMsg(result.code));
		}
    }
}

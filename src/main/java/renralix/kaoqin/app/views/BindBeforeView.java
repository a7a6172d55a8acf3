/*
 * Builds the account-binding screen from the view_bind_befor layout and passes user actions to a
 * BindActivity.OnItemViewNextListener instead of acting on them itself. Set the listener with
 * setOnItemViewNextListener before calling getView, because getView submits the code given to the
 * constructor. Button clicks also do nothing while no listener is set. Submitting sends the
 * edit-box text, and either scan control asks the listener to open screen type 2.
 */
package renralix.kaoqin.app.views;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import renralix.kaoqin.app.ac.BindActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.constats.InfoConstants;
import renralix.kaoqin.app.utils.CommonUtils;
import renralix.kaoqin.app.utils.SpUtils;

/**
 * 绑定账号视图
 * 
 */
public class BindBeforeView implements View.OnClickListener {
    private View mView;
    private Activity mActivity;
    
    private EditText mEditNum;
    
    private BindActivity.OnItemViewNextListener mListener;
    
    private String bindCode;
    
    /**
     * leftFlag equal to 1 shows the back button and makes it finish the activity. Any other value
     * leaves the button as the layout defines it, with no click handler.
     */
    public BindBeforeView(Activity ac, int id, String number, String code, int leftFlag) {
        mActivity = ac;
        bindCode = code;
        mView = LayoutInflater.from(mActivity).inflate(R.layout.view_bind_befor, null);
        
        if (leftFlag == 1) {
            ImageButton btnBack = (ImageButton) mView.findViewById(R.id.btn_back);
            btnBack.setVisibility(View.VISIBLE);
            btnBack.setOnClickListener(this);
        }
        
        TextView tvBindTip = (TextView)mView.findViewById(R.id.tv_bind_tip);
        // The tip depends on the global app type: 0 picks str_bindTip1, and any other value picks
        // the _smart variant.
        if (InfoConstants.APP_TYPE == 0) {
        	tvBindTip.setText(mView.getResources().getString(R.string.str_bindTip1));
        } else {
        	tvBindTip.setText(mView.getResources().getString(R.string.str_bindTip1_smart));
        }
        // 确认需要绑定的激活码
        Button btnSubmit = (Button) mView.findViewById(R.id.btn_bindSubmit);
        btnSubmit.setOnClickListener(this);
        Button btnScan = (Button) mView.findViewById(R.id.btn_scanBind);
        btnScan.setOnClickListener(this);
        TextView textScan = (TextView) mView.findViewById(R.id.txt_scanSubmit);
        textScan.setOnClickListener(this);
        // 激活码编辑框
        mEditNum = (EditText) mView.findViewById(R.id.edit_inviteCode);
        // Only a non-empty code is prefilled. A null or empty code leaves the box as inflated.
        if (!TextUtils.isEmpty(bindCode)) {
            mEditNum.setText(bindCode);
        }
    }
    
    /**
     * 获取当前显示的视图
     * 
     * @return
     */
    public View getView() {
        // Submits the constructor's code each time the view is requested while a listener exists,
        // after clearing the stored dimension_bind_code preference. bindCode itself stays set, so
        // a second getView call submits the same code again.
        if (mListener != null && !TextUtils.isEmpty(bindCode)) {
            // 清除已绑定过的邀请码
            SpUtils.putString(mActivity, "dimension_bind_code",
                    null);
            mListener.getBindInfo(bindCode);
        }
        return mView;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        	case R.id.btn_back:
        		mActivity.finish();
        		break;
            case R.id.btn_scanBind:
            case R.id.txt_scanSubmit:
                toActivity(2);
                break;
            case R.id.btn_bindSubmit:
                // 点击绑定按钮
                if (!CommonUtils.isFastDoubleClick()) {
                    if (mListener != null) {
                        String workNum = mEditNum.getText().toString();
                        mListener.getBindInfo(workNum);
                    }
                }
                break;
        }
    }
    
    /**
     * Navigation is delegated to the listener. Without one, the request is dropped.
     */
    private void toActivity(int type) {
        if (mListener != null) {
            mListener.toActivity(type);
        }
    }
    
    public void setOnItemViewNextListener(BindActivity.OnItemViewNextListener listener) {
        mListener = listener;
    }
    
}

/*
 * Shows a confirm dialog built from the my_dialog layout, with an OK button, a cancel button and a
 * message. It asks the window to dim and blur whatever lies behind it. Each setter stores its
 * value in a field and also pushes it to the view if the view already exists, and style 1 hides
 * the cancel button.
 */
package renralix.kaoqin.app.core;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;

/**
 * Views exist only after onCreate: listeners and the message set before the dialog is shown are
 * kept and applied then. The image setters quietly do nothing instead.
 */
public class MyDialog extends Dialog {

    private Button mBtnOk;
    private Button mBtnNo;
    private TextView mTextMsg;
    /**
     * 0 is the two-button default, and 1 is the only other value the code acts on.
     */
    private int mStyle = 0;
    private View.OnClickListener mOkListener;
    private View.OnClickListener mNoListener;
    private String mMsg;

    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_dialog);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        initView();
    }

    private void initView() {
        mBtnOk = (Button) findViewById(R.id.dialog_btn_msg_ok);
        mBtnNo = (Button) findViewById(R.id.dialog_btn_msg_no);
        mTextMsg = (TextView) findViewById(R.id.dialog_text_msg_cnt);
        // A listener is still null here if none was set, which leaves that button with no click
        // action.
        mBtnOk.setOnClickListener(mOkListener);
        mBtnNo.setOnClickListener(mNoListener);
        mTextMsg.setText(mMsg);

        // This repeats the hiding done in setDialogStyle, because a style set before onCreate
        // found no button to hide.
        if (mStyle == 1) { // 单按钮对话框
            if (mBtnNo != null) {
                mBtnNo.setVisibility(View.GONE);
            }
        }
    }

    // 设置对话框类型
    public void setDialogStyle(int s) {
        // Only style 1 changes anything; setting 0 afterwards does not show a hidden cancel button
        // again.
        mStyle = s;
        if (mStyle == 1) { // 单按钮对话框
            if (mBtnNo != null) {
                mBtnNo.setVisibility(View.GONE);
            }
        }
    }

    // 设置确定图片
    public void setOkImg(int id) {
        // Unlike the listeners and the message, the resource id is not kept in a field, so call
        // this after the dialog has been shown.
        if (mBtnOk != null) {
            mBtnOk.setBackgroundResource(id);
        }
    }

    // 设置取消图片
    public void setNoImg(int id) {
        if (mBtnNo != null) {
            mBtnNo.setBackgroundResource(id);
        }
    }

    // 设置OK按钮监听器
    public void setOkClickListener(View.OnClickListener l) {
        // The listener is kept in the field so initView can attach it if the button does not exist
        // yet.
        mOkListener = l;
        if (mBtnOk != null) {
            mBtnOk.setOnClickListener(l);
        }
    }

    // 设置NO按钮监听器
    public void setNoClickListener(View.OnClickListener l) {
        mNoListener = l;
        if (mBtnNo != null) {
            mBtnNo.setOnClickListener(l);
        }
    }

    // 设置对话框信息
    public void setMessage(String str) {
        // The message is kept in the field so initView can show it when the dialog is first
        // created.
        mMsg = str;
        if (mTextMsg != null) {
            mTextMsg.setText(str);
        }
    }
}

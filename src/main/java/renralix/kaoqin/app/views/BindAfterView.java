/*
 * Shows the screen that follows a binding request: the bound company name and number from
 * BindResultInfo, a bind-result button and a cancel button. Both buttons route through onClick.
 * Cancel asks for confirmation before sending an undo request, and bind sends a result request.
 * Outcomes go to the optional OnItemViewNextListener through onChange with a code: 2 after a
 * successful undo, and 6 for any bind-result reply.
 */
package renralix.kaoqin.app.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import renralix.kaoqin.app.ac.BindActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class BindAfterView implements View.OnClickListener {
	private Activity mActivity;
	private View mView;
	private TextView mTextBindCompany;
	private TextView mTextCompany;
	private TextView mTextMsg;
	private int mWangcaiId;
	private BindActivity.OnItemViewNextListener mListener;

	public BindAfterView(final Activity ac, final int id) {
		mActivity = ac;
		mWangcaiId = id;
		mView = LayoutInflater.from(mActivity).inflate(R.layout.view_bind_after, null);
		Button btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		Button btnBind = (Button) mView.findViewById(R.id.btn_bind);
		btnBind.setOnClickListener(this);
		mTextMsg = (TextView) mView.findViewById(R.id.tv_bind_result);
		setBindInfo();
	}

	/**
	 * Reads the stored BindResultInfo each time, so calling this again refreshes both lines after
	 * that info changes.
	 */
	public void setBindInfo() {
		BindResultInfo mBindInfo = BindResultInfo.getInstance(mActivity);
		mTextBindCompany = (TextView) mView.findViewById(R.id.tv_bindCompany);
		mTextBindCompany.setText(mActivity.getString(R.string.str_bindCompany) + mBindInfo.getNameAccounts());
		mTextCompany = (TextView) mView.findViewById(R.id.tv_CompanyNum);
		mTextCompany.setText(mActivity.getString(R.string.str_companyNum) + mBindInfo.getComAccounts());
	}

	public View getView() {
		return mView;
	}

	private void clickWithBindResult() {
		// runOnUiThread lets the toast be shown from any calling thread; it runs at once when
		// already on the UI thread.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertUtil.showToast(mActivity, mActivity.getResources().getString(R.string.str_tijiao));
				NetWorkUtils.getInstance().bindResult(mWangcaiId, new NetListener() {
					@Override
					public void onResult(final NetBaseResult result) {
						// The reply is passed on whatever its code, so the listener must check
						// result.code itself; with no listener set the reply is dropped.
						if (mListener != null) {
							mListener.onChange(result, 6);
						}
					}
				});
			}
		});
	}

	public void setOnItemViewNextListener(final BindActivity.OnItemViewNextListener listener) {
		mListener = listener;
	}

	public void clickWithCancel() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("");
		builder.setMessage(mActivity.getString(R.string.btn_cancelBindTip));
		builder.setPositiveButton(mActivity.getString(R.string.btn_enter), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface arg0, final int arg1) {
				// Only the positive button sends the undo request; the negative one just closes
				// the dialog.
				dealCancelDown();
			}
		});
		builder.setNegativeButton(mActivity.getString(R.string.btn_cancel), null);
		builder.show();
	}

	private void dealCancelDown() {
		NetWorkUtils.getInstance().bindUndo(mWangcaiId, new NetListener() {
			@Override
			public void onResult(final NetBaseResult result) {
				// A failed undo is not reported to the listener.
				if (result.code == 0) {
					if (mListener != null) {
						mListener.onChange(result, 2);
					}
				}
			}
		});
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			clickWithCancel();
		} else if (id == R.id.btn_bind) {
			clickWithBindResult();
		}
	}

	/**
	 * Only status 3 changes the message; other values leave the current text.
	 */
	public void setBindResult(final int status) {
		if (status == 3) {
			mTextMsg.setText("正在审核中....");
		}
	}

}

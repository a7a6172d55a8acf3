/*
 * A dialog that shows a title, a content text, confirm and cancel buttons, and one of an error,
 * success, warning or progress frame. Each setter stores its value in a field and then calls a
 * matching show method. Those show methods do nothing until onCreate has looked up the views, and
 * onCreate then applies everything stored, so setters work both before and after the dialog is
 * shown. changeAlertType swaps the visible frame while the dialog is open. A button click goes to
 * its listener if one is set, and otherwise dismisses or cancels the dialog.
 */
package renralix.pedant.sweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;

/**
 * 提示对话框: 普通、错误、成功、警告和加载中(转圈)几种样式, 可在显示中切换样式<br>
 * 布局alert_dialog, 样式alert_dialog。
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

	/**
	 * showAlertType picks the visible frame from these codes; NORMAL_TYPE, like any code not
	 * listed, leaves every frame hidden.
	 */
	public static final int NORMAL_TYPE = 0;
	public static final int ERROR_TYPE = 1;
	public static final int SUCCESS_TYPE = 2;
	public static final int WARNING_TYPE = 3;
	/**
	 * Besides showing the spinner frame, this type hides the confirm button, both in the
	 * constructor and in changeAlertType.
	 */
	public static final int PROGRESS_TYPE = 5;

	/** 按钮点击回调 */
	public interface OnSweetClickListener {
		void onClick(SweetAlertDialog sweetAlertDialog);
	}

	private int mAlertType;
	private String mTitleText;
	private String mContentText;
	private String mConfirmText;
	private String mCancelText;
	/**
	 * By default only the confirm button shows; setCancelText or the five-argument constructor
	 * turns the cancel button on.
	 */
	private boolean mShowCancel = false;
	private boolean mShowConfirm = true;
	private OnSweetClickListener mConfirmClickListener;
	private OnSweetClickListener mCancelClickListener;

	/**
	 * These view fields stay null until onCreate, and the show methods treat that null as "not
	 * created yet".
	 */
	private View mDialogView;
	private TextView mTitleTextView;
	private TextView mContentTextView;
	private View mErrorFrame;
	private View mErrorX;
	private View mSuccessFrame;
	private View mWarningFrame;
	private View mProgressFrame;
	private Button mConfirmButton;
	private Button mCancelButton;

	/**
	 * Loaded once in the constructor and reused for every show and type change.
	 */
	private Animation mModalInAnim;
	private Animation mErrorInAnim;
	private Animation mErrorXInAnim;

	public SweetAlertDialog(Context context, int alertType) {
		super(context, R.style.alert_dialog);
		// The back key closes the dialog, but a touch outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		mAlertType = alertType;
		mShowConfirm = alertType != PROGRESS_TYPE;
		mModalInAnim = AnimationUtils.loadAnimation(context, R.anim.modal_in);
		mErrorInAnim = AnimationUtils.loadAnimation(context, R.anim.error_frame_in);
		mErrorXInAnim = AnimationUtils.loadAnimation(context, R.anim.error_x_in);
	}

	/**
	 * @param cancelable 能否用返回键关闭
	 * @param content 内容文字
	 * @param showCancel 是否显示取消按钮
	 */
	public SweetAlertDialog(Context context, int alertType, boolean cancelable, String content,
			boolean showCancel) {
		// Runs the two-argument constructor first, so the values below override its defaults.
		this(context, alertType);
		setCancelable(cancelable);
		mContentText = content;
		mShowCancel = showCancel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);

		// The window's content root is what onStart animates, and its being non-null is what
		// showAlertType takes as "created".
		mDialogView = getWindow().getDecorView().findViewById(android.R.id.content);
		mTitleTextView = (TextView) findViewById(R.id.title_text);
		mContentTextView = (TextView) findViewById(R.id.content_text);
		mErrorFrame = findViewById(R.id.error_frame);
		mErrorX = findViewById(R.id.error_x);
		mSuccessFrame = findViewById(R.id.success_frame);
		mWarningFrame = findViewById(R.id.warning_frame);
		mProgressFrame = findViewById(R.id.progress_dialog);
		mConfirmButton = (Button) findViewById(R.id.confirm_button);
		mCancelButton = (Button) findViewById(R.id.cancel_button);
		mConfirmButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		// Applies the state that setters stored before creation; passing false means the first
		// display runs no error animation.
		showTitle();
		showContent();
		showButtons();
		showAlertType(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so each show of the dialog plays the modal-in animation.
		mDialogView.startAnimation(mModalInAnim);
	}

	public SweetAlertDialog setTitleText(String text) {
		mTitleText = text;
		showTitle();
		return this;
	}

	public SweetAlertDialog setConfirmText(String text) {
		mConfirmText = text;
		showButtons();
		return this;
	}

	/**
	 * 设置取消按钮的文字, 同时显示取消按钮
	 */
	public SweetAlertDialog setCancelText(String text) {
		mCancelText = text;
		// Setting a cancel text also makes the cancel button visible.
		mShowCancel = true;
		showButtons();
		return this;
	}

	/**
	 * A set listener replaces the default dismiss, so the listener has to close the dialog itself
	 * if that is wanted.
	 */
	public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
		mConfirmClickListener = listener;
		return this;
	}

	public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
		mCancelClickListener = listener;
		return this;
	}

	/**
	 * 切换样式, 加载中以外的样式会显示确定按钮
	 */
	public void changeAlertType(int alertType) {
		mAlertType = alertType;
		// Recomputes confirm visibility from the new type, so an earlier cancelConfirmButton is
		// undone unless the new type is PROGRESS_TYPE.
		mShowConfirm = alertType != PROGRESS_TYPE;
		showButtons();
		showAlertType(true);
	}

	/**
	 * 隐藏确定按钮(结果提示自动关闭时用)
	 */
	public void cancelConfirmButton() {
		// Lasts only until the next changeAlertType, which shows the confirm button again for any
		// type other than PROGRESS_TYPE.
		mShowConfirm = false;
		showButtons();
	}

	private void showTitle() {
		if (mTitleTextView == null) {
			return;
		}
		// A null or empty title hides the view instead of showing a blank line.
		if (TextUtils.isEmpty(mTitleText)) {
			mTitleTextView.setVisibility(View.GONE);
		} else {
			mTitleTextView.setText(mTitleText);
			mTitleTextView.setVisibility(View.VISIBLE);
		}
	}

	private void showContent() {
		if (mContentTextView == null) {
			return;
		}
		if (TextUtils.isEmpty(mContentText)) {
			mContentTextView.setVisibility(View.GONE);
		} else {
			mContentTextView.setText(mContentText);
			mContentTextView.setVisibility(View.VISIBLE);
		}
	}

	private void showButtons() {
		// Checks only the confirm button, since onCreate looks up both buttons together.
		if (mConfirmButton == null) {
			return;
		}
		// Only null falls back to the resource string; an empty string is used as it is and gives
		// a blank label.
		mConfirmButton.setText(mConfirmText == null ? getContext().getString(R.string.dialog_ok) : mConfirmText);
		mCancelButton.setText(mCancelText == null ? getContext().getString(R.string.dialog_cancel) : mCancelText);
		mConfirmButton.setVisibility(mShowConfirm ? View.VISIBLE : View.GONE);
		mCancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
	}

	private void showAlertType(boolean animate) {
		if (mDialogView == null) {
			return;
		}
		// Hides every frame and stops the error animations first, so only the new type's frame
		// stays visible; for example, going from PROGRESS_TYPE to SUCCESS_TYPE hides the spinner
		// and shows the success frame.
		mErrorFrame.setVisibility(View.GONE);
		mSuccessFrame.setVisibility(View.GONE);
		mWarningFrame.setVisibility(View.GONE);
		mProgressFrame.setVisibility(View.GONE);
		mErrorFrame.clearAnimation();
		mErrorX.clearAnimation();
		switch (mAlertType) {
		case ERROR_TYPE:
			mErrorFrame.setVisibility(View.VISIBLE);
			// Animates only on a type change after creation, never on the first layout from
			// onCreate.
			if (animate) {
				mErrorFrame.startAnimation(mErrorInAnim);
				mErrorX.startAnimation(mErrorXInAnim);
			}
			break;
		case SUCCESS_TYPE:
			mSuccessFrame.setVisibility(View.VISIBLE);
			break;
		case WARNING_TYPE:
			mWarningFrame.setVisibility(View.VISIBLE);
			break;
		case PROGRESS_TYPE:
			mProgressFrame.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tells the two buttons apart by view id, because both share this listener.
		if (v.getId() == R.id.confirm_button) {
			if (mConfirmClickListener != null) {
				mConfirmClickListener.onClick(this);
			} else {
				dismiss();
			}
		} else if (v.getId() == R.id.cancel_button) {
			if (mCancelClickListener != null) {
				mCancelClickListener.onClick(this);
			} else {
				// Unlike dismiss, Dialog.cancel also notifies any OnCancelListener before closing.
				cancel();
			}
		}
	}
}

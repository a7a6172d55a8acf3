package renralix.kaoqin.app.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;

/**
 * Countdown for the SMS-code button. The button stays disabled while counting and is re-enabled
 * when the countdown finishes.
 */
public class TimeCount extends CountDownTimer
{

	private TextView	checking	= null;
	private Context		mContext	= null;
	private CallBack	mCallBack	= null;

	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive {@link #onTick(long)} callbacks.
	 */
	public TimeCount(Context context, TextView textView, long millisInFuture, long countDownInterval)
	{
		super(millisInFuture, countDownInterval);
		checking = textView;
		mContext = context;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.CountDownTimer#onFinish()
	 */
	@Override
	public void onFinish()
	{
		checking.setEnabled(true);
		// Restores the original label so the user can request a new code.
		checking.setText(mContext.getString(R.string.btn_getIdentify));
		if ( mCallBack != null )
		{
			mCallBack.onFinish();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.CountDownTimer#onTick(long)
	 */
	@Override
	public void onTick(long millisUntilFinished)
	{
		// Shows whole seconds left, truncated. For example, 59500 ms shows 59.
		checking.setText((millisUntilFinished / 1000) + mContext.getString(R.string.unit_second));
	}

	/**
	 * Use this instead of start() so the button is disabled before the first tick, which prevents
	 * repeated requests.
	 */
	public void timeCountStart()
	{
		checking.setEnabled(false);
		start();
	}

	/**
	 * Optional. A null callback is allowed and simply skipped in onFinish.
	 */
	public void setmCallBack(CallBack mCallBack)
	{
		this.mCallBack = mCallBack;
	}

	public interface CallBack
	{
		public void onFinish();
	}
}

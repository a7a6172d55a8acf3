/*
 * Dialog with three wheels (date entries from a caller adapter, hour and minute) that merges the
 * picks into a Date for DateTimeGetListener when OK is tapped. The date wheel's index selects a
 * base time from mTimes, and hour, minute and possibly year replace fields of that time.
 * setTimeArray must run before the dialog is created, because initDateView reads mDate to seed the
 * year and the wheels. setArrayAdapter, setTitle and setInitHourAndMinute use views found in
 * onCreate, so they work only after it.
 */
package renralix.kaoqin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.widgets.wheelview.ArrayWheelAdapter;
import renralix.kaoqin.app.widgets.wheelview.NumericWheelAdapter;
import renralix.kaoqin.app.widgets.wheelview.OnWheelChangedListener;
import renralix.kaoqin.app.widgets.wheelview.WheelView;

/**
 * 选择日期和时间
 */
public class DateTimePickerDialog extends Dialog {

	private WheelView mWvDate;
	private WheelView mWvHours;
	private WheelView mWvMins;

	private TextView mTextTitle;
	private TextView mTextNo;
	private TextView mTextOk;

	/**
	 * Seeded from the year of mDate and shifted by the date wheel's end callback. When above 0, it
	 * replaces the year of the picked entry.
	 */
	private int mYear;
	private long mDate;
	/**
	 * One time in millis for each date wheel item. The array must be at least as long as the
	 * adapter, or OK throws ArrayIndexOutOfBoundsException.
	 */
	private long[] mTimes;

	private DateTimeGetListener mListener;

	/**
	 * Offsets added to the wheel indexes when date item 0 is picked. initStartTime resets both to
	 * 0.
	 */
	private int mStartMins;
	private int mStartHours;
	
	/**
	 * Added to the minute index for date item 0; only getMinAdapter changes it.
	 */
	private int mMinsIndex = 0;
	private int mCurrentIndex = 1;
	/**
	 * The type argument is not stored in either constructor.
	 */
	public DateTimePickerDialog(Context context, int type) {
		super(context);
	}

	public DateTimePickerDialog(Context context, int style, int type) {
		super(context, style);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_request_date_picker);
		initDateView();
	}
	
	public void setArrayAdapter(ArrayWheelAdapter<String> adapter) {
		mWvDate.setAdapter(adapter);
	}
	
	/**
	 * Before onCreate the index is only stored, and initDateView applies it later.
	 */
	public void setCurrentMonthDay(int c) {
		if (mWvDate != null) {
			mWvDate.setCurrentItem(c);
		}
		mCurrentIndex = c;
	}

	private void initDateView() {
		mWvDate = (WheelView) findViewById(R.id.request_date);
		mWvDate.setCyclic(true);
		mWvDate.setLabel("");
		mWvDate.setCurrentItem(mCurrentIndex);
		mWvDate.setOnEndListener(new WheelView.OnEndListener() {

			@Override
			public void onEnd(int mv) {
				mYear += mv;
			}
		});

		Calendar cal = Calendar.getInstance();
		// If setTimeArray was never called, mDate is 0, and the year and wheels come from the
		// epoch in the default time zone.
		cal.setTimeInMillis(mDate);
		mYear = cal.get(Calendar.YEAR);

		mWvHours = (WheelView) findViewById(R.id.request_hour);
		mWvHours.setCyclic(true);
		mWvHours.setLabel("");
		mWvHours.setCurrentItem(cal.get(Calendar.HOUR_OF_DAY));
		mWvMins = (WheelView) findViewById(R.id.request_mins);
		mWvMins.setCyclic(true);
		mWvMins.setLabel("");
		mWvMins.setCurrentItem(cal.get(Calendar.MINUTE));
		// The adapters are attached after the current items are set. Both start at 0, so each item
		// index equals its hour or minute.
		initStartTime();

		initChangedListener();
		initView();
	}

	public void setTimeArray(long[] times, long date) {
		mTimes = times;
		mDate = date;
	}

	public void setTitle(String str) {
		mTextTitle.setText(str);
	}

	private void initView() {
		mTextTitle = (TextView) findViewById(R.id.dialog_request_date_title);
		mTextOk = (TextView) findViewById(R.id.dialog_request_date_ok);
		mTextNo = (TextView) findViewById(R.id.dialog_request_date_no);
		mTextOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(mTimes[mWvDate.getCurrentItem()]);
					if (mYear > 0) {
						c.set(Calendar.YEAR, mYear);
					}
					// Example for date item 0: hour index 9 and minute index 30 give 09:30,
					// because the start offsets are 0. A minute sum above 59 is clamped to 59.
					if (mWvDate.getCurrentItem() == 0) {
						c.set(Calendar.HOUR_OF_DAY,
								mWvHours.getCurrentItem() + mStartHours);
						int value = mWvMins.getCurrentItem() + mMinsIndex;
						if(value >= 60){
							value = 59;
						}
						c.set(Calendar.MINUTE, value);
					} else {
						c.set(Calendar.HOUR_OF_DAY, mWvHours.getCurrentItem());
						c.set(Calendar.MINUTE, mWvMins.getCurrentItem());
					}
					// Seconds are zeroed, but milliseconds stay as they were in the picked mTimes
					// entry.
					c.set(Calendar.SECOND, 0);
					mListener.onPick(new Date(c.getTimeInMillis()));
				}
				// The dialog closes even when no listener is set.
				hideDialog();
			}
		});
		mTextNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideDialog();
			}
		});
	}
	
	private void initStartTime(){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		mStartMins = 0;
		mStartHours = 0;
		mWvHours.setAdapter(new NumericWheelAdapter(mStartHours, 23));
		mWvMins.setAdapter(new NumericWheelAdapter(mStartMins, 59));
	}
	
	/**
	 * Lists minutes in steps of 5 from start. Example: start 0 gives len 12, values 0 to 55; start
	 * 7 gives (60-7)/5 = 10 values, 7 to 52. It stores start in mMinsIndex so OK adds it back to
	 * the index.
	 */
	private ArrayWheelAdapter<String> getMinAdapter(int start) {
		int len = (60 - start) / 5;
		String[] str = new String[len];
		for (int i = 0; i < len; i++) {
			int value = start + i * 5;
			if(value >= 60){
				value = 59;
			}
			str[i] = "" + value;
		}
		mMinsIndex = start;
		return new ArrayWheelAdapter<String>(str);
	}

	private void initChangedListener() {
		// Any date change swaps in fresh hour and minute adapters. Since initStartTime uses 0
		// starts, both branches give ranges 0–23 and 0–59.
		mWvDate.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (newValue == 0) {
					initStartTime();
				} else {
					mWvHours.setAdapter(new NumericWheelAdapter(0, 23));
					mWvMins.setAdapter(new NumericWheelAdapter(0, 59));
				}
			}
		});

		mWvHours.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Both branches attach the same adapter, from mStartMins to 59.
				if (mWvDate.getCurrentItem() == 0 && newValue == 0) {
					mWvMins.setAdapter(new NumericWheelAdapter(mStartMins, 59));
				} else {
					mWvMins.setAdapter(new NumericWheelAdapter(mStartMins, 59));
				}
			}
		});
	}

	public void hideDialog() {
		this.dismiss();
	}

	public void setDateTimeGetListener(DateTimeGetListener l) {
		mListener = l;
	}

	public interface DateTimeGetListener {
		void onPick(Date date);
	}

	/**
	 * Needs onCreate to have run. Because the adapters start at 0, hour and minute are used
	 * directly as item indexes.
	 */
	public void setInitHourAndMinute(int hour, int minute) {
		mWvHours.setCurrentItem(hour);
		mWvMins.setCurrentItem(minute);
	}
}

/*
 * Lets the user choose a start and end date for a count and returns them as beginTime and endTime
 * extras with RESULT_OK. The range comes from the launching intent or defaults to now, and either
 * end can be changed in CalendarActivity, whose reply onActivityResult writes back into the fields
 * and labels. The count button returns the fields only after checkTime accepts them, while the
 * current-month and previous-month buttons compute their own range and return it at once through
 * backtime.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;

public class SelectTimeActivity extends BaseActivity {

	/**
	 * Request code that marks CalendarActivity replies in onActivityResult.
	 */
	private static final int REQUEST_SELECTTIME = 17;
	/**
	 * Static formatter shared by every instance; it is used only from main-thread callbacks here.
	 */
	private static final SimpleDateFormat mDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.CHINA);

	private TextView mBeginTimeTv = null;
	private TextView mEndTimeTv = null;

	private long beginTime = 0L;
	private long endTime = 0L;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selettime);

		Intent intent = getIntent();
		if (intent != null) {
			beginTime = intent.getLongExtra("beginTime", 0);
			endTime = intent.getLongExtra("endTime", 0);
		}
		// If either extra is missing or zero, both ends fall back to the current moment so the
		// labels show a real date.
		if (beginTime == 0 || endTime == 0) {
			beginTime = System.currentTimeMillis();
			endTime = beginTime;
		}

		findViewFromXml();
	}

	private void findViewFromXml() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.btn_back);
		backBtn.setOnClickListener(mClickListener);

		Button count = (Button) findViewById(R.id.btn_count);
		count.setOnClickListener(mClickListener);

		Button countCurMonth = (Button) findViewById(R.id.btn_countCurMonth);
		countCurMonth.setOnClickListener(mClickListener);

		Button countPreMonth = (Button) findViewById(R.id.btn_countPreMonth);
		countPreMonth.setOnClickListener(mClickListener);

		mBeginTimeTv = (TextView) findViewById(R.id.tv_beginTime);
		mBeginTimeTv.setOnClickListener(mClickListener);
		mBeginTimeTv.setText(mDateFormat.format(new Date(beginTime)));

		mEndTimeTv = (TextView) findViewById(R.id.tv_endTime);
		mEndTimeTv.setOnClickListener(mClickListener);
		mEndTimeTv.setText(mDateFormat.format(new Date(endTime)));
	}

	private void dealPreMonthDown() {
		// Built in the fixed GMT+08:00 zone rather than the device zone. Example: from day 15 of
		// month M it goes to day 1 of M at 00:00:00.000, then back to day 1 of M-1.
		Calendar mCalendar = Calendar.getInstance(TimeZone
				.getTimeZone("GMT+08:00"));
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mCalendar.set(Calendar.MILLISECOND, 0);
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);

		// Setting day 1 before stepping back a month avoids day clamping, such as day 31 being
		// moved into a 30-day month.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.add(Calendar.MONTH, -1);

		long beginTime = mCalendar.getTimeInMillis();

		// The end is the last day of the previous month, found by getActualMaximum (28 to 31), at
		// 23:59:59.000.
		mCalendar.set(Calendar.DAY_OF_MONTH,
				mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		mCalendar.set(Calendar.HOUR_OF_DAY, 23);
		mCalendar.set(Calendar.MINUTE, 59);
		mCalendar.set(Calendar.SECOND, 59);
		mCalendar.set(Calendar.MILLISECOND, 0);
		long endTime = mCalendar.getTimeInMillis();

		backtime(beginTime, endTime);
	}

	private void dealCurMonthDown() {

		// Runs from the start of the current month to one millisecond before the value
		// getTodayEndTime returns, both taken from CalendarUtil.
		long beginTime = CalendarUtil.getCurMonthStartTime();
		long endTime = CalendarUtil.getTodayEndTime() - 1;
		backtime(beginTime, endTime);
	}

	/**
	 * Both month buttons return through here without passing checkTime.
	 */
	private void backtime(long beginTime, long endTime) {
		Intent intent = new Intent();
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		setResult(RESULT_OK, intent);

		finish();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_count:
				if (checkTime()) {
					backtime(beginTime, endTime);
				}
				break;
			case R.id.btn_countCurMonth:
				dealCurMonthDown();
				break;
			case R.id.btn_countPreMonth:
				dealPreMonthDown();
				break;
			case R.id.tv_beginTime:
				// Type 0 edits the begin date and 1 the end date; onActivityResult reads a type
				// extra from the reply to pick which field to update.
				toSelectTime(0);
				break;
			case R.id.tv_endTime:
				toSelectTime(1);
				break;
			default:
				break;
			}

		}
	};

	private void toSelectTime(int type) {
		Intent intent = new Intent(this, CalendarActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("beginTime", beginTime);
		intent.putExtra("endTime", endTime);
		intent.putExtra("tag", true);

		startActivityForResult(intent, REQUEST_SELECTTIME);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SELECTTIME:
				// A missing type defaults to 0, the begin date, and a missing time extra keeps the
				// current value.
				int type = data.getIntExtra("type", 0);
				if (type == 0) {
					beginTime = data.getLongExtra("time", beginTime);
					mBeginTimeTv.setText(mDateFormat.format(new Date(
							beginTime)));
				} else {
					endTime = data.getLongExtra("time", endTime);
					mEndTimeTv
							.setText(mDateFormat.format(new Date(endTime)));
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Three checks run in order, each with its own toast and a false result on failure. The end
	 * may be no later than beginTime plus the day count of beginTime's month, so a begin on day 10
	 * of a 30-day month allows up to day 10 of the next month at the same clock time. The end may
	 * not come before the begin's day start, and neither end may pass one millisecond before
	 * getTodayEndTime.
	 */
	private boolean checkTime() {
		boolean result = false;
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(beginTime);
		int mActualMaximum = mCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);
		mCalendar.add(Calendar.DAY_OF_MONTH, mActualMaximum);
		long mCalendarTime = mCalendar.getTimeInMillis();
		if (mCalendarTime < endTime) {
			AlertUtil.showToast(this, getString(R.string.str_extendOneMonth));
			return result;
		}

		// beginTime is rounded down to its day start here and keeps that value even if a later
		// check fails.
		beginTime = CalendarUtil.getTimeDayStart(beginTime);

		if (endTime < beginTime) {
			AlertUtil.showToast(this, getString(R.string.str_extendEndTime));
			return result;
		}

		long mCurDayStartTime = CalendarUtil.getTodayEndTime() - 1;

		if (beginTime > mCurDayStartTime || endTime > mCurDayStartTime) {
			AlertUtil.showToast(this, getString(R.string.str_extendToday));
			return result;
		}
		result = true;
		return result;
	}
}

/*
 * Shows one month as a grid, in one of two modes. With no "type" extra it is a schedule calendar:
 * a cached copy of the month is drawn first, then a network reply redraws the grid and refreshes
 * the cache. With a type of 0 or 1 it is a plain date picker, opened on the month of the passed
 * begin or end time. Each grid is built by an AsyncTask that creates cells in the background and
 * hands rows and cells to the UI thread through publishProgress. The prev and next buttons move
 * mYear/mMonth and rerun the same path, and tapping a cell either returns its time or opens
 * ScheduleActivity.
 */
package renralix.kaoqin.app.ac;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.core.ASimpleCache;
import renralix.kaoqin.app.model.count.CountParseHelper;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.views.CalendarItemView;
import renralix.kaoqin.app.widgets.wheelview.ProgressWheel;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

	private static final int WEEK_OF_DAYS = 7;

	private ASimpleCache mCache;
	/**
	 * The latest grid-building task; startLoadTask cancels it while it is running before starting
	 * a replacement.
	 */
	private LoadDataTask mLoadTask;

	/**
	 * mMonth is 1-based (1..12), unlike Calendar.MONTH.
	 */
	private int mYear, mMonth;

	private int mWangcaiId;
	/**
	 * -1 selects schedule mode; any other value selects picker mode and is echoed back in the
	 * result intent.
	 */
	private int mType = -1;
	private TextView mTextYear, mTextMonth;
	private LinearLayout mLayoutCalendar;
	private ProgressWheel pw;

	/**
	 * Only chooses the title text.
	 */
	private boolean tag;

	private LinearLayout mLayoutDesc;
	private TextView mTextTotal;

	private TextView mTextLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);

		mCache = ASimpleCache.get(this);
		mWangcaiId = SettingInfo.getInstance(this).getWangcaiId();

		tag = getIntent().getBooleanExtra("tag", false);

		setupView();
		// Must run after setupView, which fills mYear and mMonth and reads mType.
		addCalendarItemView(mYear, mMonth);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupView() {

		TextView tv_title = (TextView) findViewById(R.id.tv_title);

		if (tag) {
			tv_title.setText("选择日期");

		} else {
			tv_title.setText("排班日历");

		}

		mLayoutCalendar = (LinearLayout) findViewById(R.id.layout_calendar);
		pw = (ProgressWheel) findViewById(R.id.pw);

		mTextLoading = (TextView) findViewById(R.id.tv_loading);

		ImageView imgPrev = (ImageView) findViewById(R.id.btn_prev);
		ImageView imgNext = (ImageView) findViewById(R.id.btn_next);
		imgPrev.setOnClickListener(this);
		imgNext.setOnClickListener(this);

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		mTextYear = (TextView) findViewById(R.id.tv_year);
		mTextMonth = (TextView) findViewById(R.id.tv_month);

		Intent intent = getIntent();

		mType = intent.getIntExtra("type", -1);

		// Defaults to now, so without a begin or end extra the current month opens.
		long t = System.currentTimeMillis();
		if (mType == -1) {
			mTextTotal = (TextView) findViewById(R.id.tv_total);
			mLayoutDesc = (LinearLayout) findViewById(R.id.layout_desc);

			// The total line is only looked up here; it is written only by loadScheduleCalendar,
			// which runs only in this same mode.
			mTextTotal.setVisibility(View.VISIBLE);
			mLayoutDesc.setVisibility(View.VISIBLE);

		} else if (mType == 0) {
			t = intent.getLongExtra("beginTime", t);
		} else if (mType == 1) {
			t = intent.getLongExtra("endTime", t);
		}

		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		calendar.setTimeInMillis(t);

		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so March gives 2 and is stored as 3.
		mMonth = calendar.get(Calendar.MONTH) + 1;
	}

	private void addCalendarItemView(int year, int month) {
		mTextYear.setText(year + "年");
		mTextMonth.setText(CalendarUtil.getMonthString(month));

		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		// Only year, month and day are set, so the time of day stays at the current time; t is
		// that instant in seconds.
		calendar.set(year, month - 1, 1);
		int t = (int) (calendar.getTimeInMillis() / 1000);

		if (mType == -1) {

			// Same key format that getDateFromNet writes after a successful reply.
			JSONObject obj = mCache.getAsJSONObject("sh_" + mWangcaiId + "_"
					+ year + "_" + month);

			// The cached copy is drawn at once; the network reply then clears and redraws the
			// grid.
			if (obj != null) {
				startLoadTask(obj, year, month);
			}

			getDateFromNet(t, year, month);

		} else {
			// Picker mode needs no data; loadDateCalendar never reads the object.
			startLoadTask(null, year, month);
		}
	}

	/**
	 * Param layout for progress values: [1 or 0, row, cell], where 1 marks the first cell of a
	 * row, or [-1, summary text].
	 */
	private class LoadDataTask extends AsyncTask<Integer, Object, Object> {

		private LinearLayout.LayoutParams mItemParam;
		private JSONObject mObject;

		public LoadDataTask(JSONObject obj) {
			// Zero width with weight 1 splits each row into seven equal columns.
			mItemParam = new LinearLayout.LayoutParams(0,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mItemParam.gravity = Gravity.CENTER;
			mItemParam.weight = 1;
			mObject = obj;
		}

		@Override
		protected Object doInBackground(Integer... params) {

			if (mType == -1) {
				loadScheduleCalendar(params);

			} else {
				loadDateCalendar(params);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			pw.setVisibility(View.GONE);
			mTextLoading.setVisibility(View.GONE);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Log.e("test", "remove all views");
			// Clears the previous grid, including one drawn from the cache, before new rows
			// arrive.
			mLayoutCalendar.removeAllViews();
			pw.setVisibility(View.VISIBLE);
			mTextLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);

			// Drops values from a cancelled task so its cells do not land in the new grid.
			if (!isCancelled()) {
				int addFlag = (Integer) values[0];
				if (addFlag == -1) {
					String totalDesc = (String) values[1];
					mTextTotal.setText(totalDesc);
				} else {
					LinearLayout layout = (LinearLayout) values[1];
					View view = (View) values[2];

					CalendarItemView item = (CalendarItemView) view.getTag();
					if (item.getClickEnable()) {
						view.setOnClickListener(mListener);
					}

					layout.addView(view, mItemParam);

					// The row joins the grid with its first cell; later cells are added to the row
					// already shown.
					if (addFlag == 1)
						mLayoutCalendar.addView(layout);
				}
			}
		}

		private void loadDateCalendar(Integer... params) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(params[0], params[1] - 1, 1);

			long time = calendar.getTimeInMillis();
			// DAY_OF_WEEK has SUNDAY as 1, so columns run Sunday (0) to Saturday (6) and
			// first_index is 0..6.
			int first_index = calendar.get(Calendar.DAY_OF_WEEK) - 1; // 当月第一天 位于本周第几天

			// Rolling day 1 back by one wraps to the last day of the same month without changing
			// the month, e.g. 28 for a February of 28 days.
			calendar.roll(Calendar.DAY_OF_MONTH, -1);
			int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

			// Ceiling of cells needed divided by 7; e.g. first_index 5 with 31 days gives 36
			// cells, so 5 full rows plus 1.
			int row_count = (first_index + lastDay) / WEEK_OF_DAYS
					+ ((first_index + lastDay) % WEEK_OF_DAYS > 0 ? 1 : 0);

			// Cells with index in [first_index, last_index) are real days; the rest are blank and
			// not clickable.
			int last_index = first_index + lastDay;

			int day = 1;
			// Each day cell's time advances by a fixed 24 hours from the 1st, at the time of day
			// set above.
			long cellCount = 86400000L;

			int mPaddingX = MyUtils.dip2px(getApplicationContext(), 15);
			int mPaddingY = MyUtils.dip2px(getApplicationContext(), 10);

			for (int row = 0; row < row_count; row++) {

				LinearLayout layout = new LinearLayout(CalendarActivity.this);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				for (int col = 0; col < WEEK_OF_DAYS && !isCancelled(); col++) {
					int current = row * WEEK_OF_DAYS + col;

					CalendarItemView item = new CalendarItemView(
							CalendarActivity.this, mPaddingX, mPaddingY);
					if (current < first_index || current >= last_index) {
						item.setTagText(null, null);
						item.setClickEnabled(false);
					} else {
						// Columns 0 and 6 are Sunday and Saturday and get the second argument 1;
						// weekdays get 0.
						if ((current % 7 == 0) || (current % 7 == 6)) {
							item.setTagText(day + "", 1);
						} else {
							item.setTagText(day + "", 0);
						}

						item.setScheduleInfo(null);
						day++;

						item.setDayTime(time);

						time += cellCount;
					}
					item.setTimeSection(null);
					item.setWeekIndex(col);

					item.getView().setTag(item);

					publishProgress(col == 0 ? 1 : 0, layout, item.getView());
				}
			}
		}

		private void loadScheduleCalendar(Integer... params) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(params[0], params[1] - 1, 1);

			int first_index = calendar.get(Calendar.DAY_OF_WEEK) - 1;

			calendar.roll(Calendar.DAY_OF_MONTH, -1);
			int lastDay = calendar.get(Calendar.DAY_OF_MONTH);
			int row_count = (first_index + lastDay) / WEEK_OF_DAYS
					+ ((first_index + lastDay) % WEEK_OF_DAYS > 0 ? 1 : 0);
			int last_index = first_index + lastDay;

			int day = 1;
			int mPaddingX = MyUtils.dip2px(getApplicationContext(), 5);
			int mPaddingY = MyUtils.dip2px(getApplicationContext(), 5);

			// Entry i of calendarList is read as the data for day i + 1.
			JSONArray list = mObject.optJSONArray("calendarList");
			JSONObject section = mObject.optJSONObject("timeSection");

			int totalWorkday = 0, totalHoliday = 0, totalWeekday = 0;

			for (int row = 0; row < row_count; row++) {
				LinearLayout layout = new LinearLayout(CalendarActivity.this);
				layout.setOrientation(LinearLayout.HORIZONTAL);

				for (int col = 0; col < WEEK_OF_DAYS && !isCancelled(); col++) {
					int current = row * WEEK_OF_DAYS + col;

					CalendarItemView item = new CalendarItemView(
							CalendarActivity.this, mPaddingX, mPaddingY);

					if (current < first_index || current >= last_index) {
						item.setTagText(null, null);
						item.setClickEnabled(false);

					} else {
						item.setTagText(day + "", "");

						JSONObject scheduleObj = list.optJSONObject(day - 1);

						if (scheduleObj != null) {
							item.setScheduleInfo(scheduleObj);

							JSONArray holiday = scheduleObj
									.optJSONArray("holiday");
							// A non-empty holiday list counts the day as a holiday whatever its
							// type; otherwise type 0 counts as a workday and type 1 as a rest day,
							// and other types are not counted.
							if (holiday != null && holiday.length() > 0) {
								totalHoliday += 1;
							} else {
								int type = scheduleObj.optInt("type");
								if (type == 0) {
									totalWorkday += 1;
								} else if (type == 1) {
									totalWeekday += 1;
								}
							}

						}
						day++;
					}

					item.setTimeSection(section);
					item.setWeekIndex(col);

					item.getView().setTag(item);

					publishProgress(col == 0 ? 1 : 0, layout, item.getView());
				}
			}

			// Each piece starts with a comma and the first one is cut off, e.g. 22 workdays and 8
			// rest days give "工作日22天,休息日8天".
			if (totalWorkday > 0 || totalHoliday > 0 || totalWeekday > 0) {
				String description = "";
				description += totalWorkday > 0 ? (",工作日" + totalWorkday + "天")
						: "";
				description += totalHoliday > 0 ? (",节假日" + totalHoliday + "天")
						: "";
				description += totalWeekday > 0 ? (",休息日" + totalWeekday + "天")
						: "";

				if (!TextUtils.isEmpty(description)) {
					description = description.substring(1,
							description.length());
					publishProgress(-1, description);
				}
			} else {
				// A month without counted days clears the summary of the month shown before.
				publishProgress(-1, "");
			}
		}
	}

	/**
	 * date is the month's first day in seconds, as computed in addCalendarItemView.
	 */
	private void getDateFromNet(final int date, final int year, final int month) {

		NetWorkUtils.getInstance().scheduleCalendar(mWangcaiId, date,
				new NetListener() {
					@Override
					public void onResult(NetBaseResult result) {
						if (result.code == 0) {

							// Only the calendar list and time section go into the month cache; the
							// in and out rules are cached per id under their own keys.
							JSONObject obj = new JSONObject();
							try {
								obj.put("calendarList",
										result.object
												.optJSONArray("calendarList"));
								obj.put("timeSection",
										result.object
												.optJSONObject("timeSection"));

								mCache.put("rl_in_" + mWangcaiId,
										result.object
												.optJSONObject("inRule"));

								mCache.put("rl_out_" + mWangcaiId,
										result.object
												.optJSONObject("outRule"));

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// A reply for a month that the user has already left only fills the cache.
							if (year == mYear && month == mMonth) {
								startLoadTask(obj, year, month);
							}

							// Cached under the key addCalendarItemView reads, so revisiting this
							// month draws it at once.
							mCache.put("sh_" + mWangcaiId + "_" + year + "_"
									+ month, obj);

						} else {
							// On failure any grid already drawn stays, and the loading text is
							// reused for the error message.
							pw.setVisibility(View.GONE);
							mTextLoading.setVisibility(View.VISIBLE);
							mTextLoading.setText(NetErrorCode
									.getCodeMsg(result.code));
						}
					}
				});
	}

	private void startLoadTask(final JSONObject obj, final int year,
			final int month) {
		// Posted to the UI thread because AsyncTask must be started there, while the net callback
		// may arrive on another thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mLoadTask != null) {
					if (mLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
						mLoadTask.cancel(true);
						mLoadTask = null;
					}
				}

				mLoadTask = new LoadDataTask(obj);
				mLoadTask.execute(year, month);
			}
		});
	}

	private void clickWithNextPrev(int nextOrPrev) {
		// nextOrPrev is +1 or -1; e.g. January minus one gives 0, which becomes December of the
		// previous year.
		mMonth += nextOrPrev;
		if (mMonth <= 0) {
			mYear--;
			mMonth = 12;
		} else if (mMonth > 12) {
			mYear++;
			mMonth = 1;
		}
		addCalendarItemView(mYear, mMonth);
	}

	private void clickWithSelectDay(long time) {
		// The caller can tell a begin pick from an end pick by the echoed type.
		Intent data = new Intent();
		data.putExtra("type", mType);
		data.putExtra("time", time);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Attached only to cells left clickable, which are day cells.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CalendarItemView item = (CalendarItemView) v.getTag();
			if (mType >= 0) {
				clickWithSelectDay(item.getDayTime());

			} else {
				JSONObject declare = item.getDeclare();

				int[] schedule = item.getScheduleArray();

				// For schedule type 1 only a missing declare gives a toast; the detail screen is
				// not opened.
				if (item.getScheduleType() == 1) {
					if (declare == null) {
						AlertUtil.showToast(CalendarActivity.this, "无排班信息");
					}

				} else if (schedule != null && schedule.length > 0) {

					long t = System.currentTimeMillis();

					Intent intent = new Intent(CalendarActivity.this,
							ScheduleActivity.class);
					intent.putExtra("schedule", schedule);
					intent.putExtra("year", mYear + "年");
					intent.putExtra("day", item.getDay());
					intent.putExtra(
							"month",
							(mMonth < 10 ? "0" + mMonth : mMonth + "") + "月");
					// The time section goes through the cache rather than the intent; this key,
					// unique by the current millisecond, tells ScheduleActivity where to read it.
					intent.putExtra("tag", "section_" + t);

					Calendar calendar = Calendar.getInstance();
					calendar.set(mYear, mMonth - 1, Integer.valueOf(item
							.getDay()));
					intent.putExtra(
							"date",
							CalendarUtil.getTimeDayStart(calendar
									.getTimeInMillis()));
					intent.putExtra("name", item.getScheduleName());
					intent.putExtra("week", item.getWeekString());

					intent.putExtra("holiday", item.getHolidayString());

					// If parsing fails, an empty list is still sent.
					ArrayList declares = new ArrayList();
					try {
						declares = CountParseHelper.parseDeclares(declare);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("declare", declares);
					mCache.put("section_" + t, item.getTimeSection(), 86400);
					startActivity(intent);

				} else {
					if (declare == null) {
						AlertUtil.showToast(CalendarActivity.this, "无排班信息");
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_prev:
			clickWithNextPrev(-1);
			break;
		case R.id.btn_next:
			clickWithNextPrev(1);
			break;
		}
	}
}

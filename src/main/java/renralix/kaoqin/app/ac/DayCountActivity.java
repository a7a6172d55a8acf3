/*
 * Shows one user's schedule entries for today. setupView binds the list and reads the company id
 * from SettingInfo and the user from the "userId" extra. initView computes today's bounds in
 * seconds and asks NetWorkUtils.statisticsUser for them. A successful reply's "dayList" goes, on
 * the main thread, to LoadDataTask, which parses it in the background and then either fills
 * DayCountAdapter or shows a holiday, rest-day or no-schedule message. The fields type and holiday
 * are written by the parse and read afterwards in onPostExecute.
 */
package renralix.kaoqin.app.ac;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.adapter.DayCountAdapter;
import renralix.kaoqin.app.model.count.Scheduling;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.net.ScheduleData;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.widgets.wheelview.ProgressWheel;

public class DayCountActivity extends BaseActivity {

	private DayCountAdapter mAdapter;

	private ProgressWheel pw;
	private ListView mListAdd;

	private TextView mTextLoading;

	private int wangcaiId;

	private int mUserId;

	private int type;
	private JSONArray holiday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_count);
		setupView();
		initView();
	}

	private void setupView() {
		mListAdd = (ListView) findViewById(R.id.list_add);
		pw = (ProgressWheel) findViewById(R.id.pw);
		pw.setVisibility(View.GONE);
		mTextLoading = (TextView) findViewById(R.id.tv_loading);
		mTextLoading.setVisibility(View.GONE);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mAdapter = new DayCountAdapter(DayCountActivity.this);
		mListAdd.setAdapter(mAdapter);
		wangcaiId = SettingInfo.getInstance(DayCountActivity.this)
				.getWangcaiId();
		// Defaults to 0 when the caller passes no user.
		mUserId = getIntent().getIntExtra("userId", 0);
	}

	private void initView() {
		// 查询今天的数据
		int ts = (int) (CalendarUtil.getTodayZeroTime() / 1000);
		// Subtracting one millisecond keeps the end inside today. For a start on a whole second
		// and an end of start plus 86,400,000 ms, te is ts plus 86,399 rather than the next day's
		// first second.
		int te = (int) ((CalendarUtil.getTodayEndTime() - 1) / 1000);
		getDataFromNet(ts, te);
	}

	private void getDataFromNet(int s, int e) {
		NetWorkUtils.getInstance().statisticsUser(wangcaiId, mUserId, s, e,
				new NetListener() {

					@Override
					public void onResult(NetBaseResult result) {
						getDataFromResult(result);
					}
				});
	}

	private void getDataFromResult(NetBaseResult result) {

		// Only code 0 is parsed; any other code hides the wheel and shows NetErrorCode's message
		// instead.
		if (result.code == 0) {
			try {

				final JSONArray array = result.object.getJSONArray("dayList");
				// Moves to the main thread before starting the task, and skips the task once
				// onDestroy has set isDestroy.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isDestroy) {
							new LoadDataTask().execute(array);
						}
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			pw.setVisibility(View.GONE);
			mTextLoading.setVisibility(View.VISIBLE);
			mTextLoading.setText(NetErrorCode.getCodeMsg(result.code));
		}
	}

	private boolean isDestroy = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestroy = true;
	}

	private class LoadDataTask extends
			AsyncTask<JSONArray, Object, List<ScheduleData>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pw.setVisibility(View.VISIBLE);
			mTextLoading.setText(getString(R.string.str_data_loading));
			mTextLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<ScheduleData> doInBackground(JSONArray... arr) {
			List<ScheduleData> list = null;
			// A null array gives a null list, which onPostExecute treats like an empty one.
			if (arr != null && arr[0] != null) {
				list = new ArrayList<ScheduleData>();
				JSONArray data = arr[0];
				for (int i = 0; i < data.length(); i++) {
					JSONObject dayInfo;
					try {
						dayInfo = data.getJSONObject(i);
						// type and holiday are overwritten for every day, so after the loop they
						// hold the last day parsed; onPostExecute builds its message from them.
						type = dayInfo.getInt("type");
						holiday = dayInfo.getJSONArray("holiday");
						JSONObject scheduling = dayInfo
								.getJSONObject("scheduling");
						// 排班信息
						if (scheduling != null) {
							JSONArray info = scheduling
									.getJSONArray("scheduling");
							JSONArray sign = scheduling.getJSONArray("sign");
							// Schedules and sign records are paired by index. If sign has fewer
							// entries, getJSONObject throws JSONException and the rest of that day
							// is skipped.
							for (int j = 0; j < info.length(); j++) {
								ScheduleData sd = new ScheduleData();
								sd.setInfo(info.getJSONObject(j));
								sd.setSign(sign.getJSONObject(j));
								list.add(sd);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<ScheduleData> result) {
			super.onPostExecute(result);
			if (result == null || result.size() == 0) {
				pw.setVisibility(View.GONE);
				mTextLoading.setVisibility(View.VISIBLE);
				if (holiday != null && holiday.length() > 0) {
					// Example: holidays ["A","B"] build ",A,B", and substring(1) shows "A,B".
					String holidays = "";
					for (int i = 0; i < holiday.length(); i++) {
						try {
							holidays = holidays + "," + holiday.get(i);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					mTextLoading.setText(holidays.substring(1));
				} else {
					// With no holiday names, type 1 shows the rest-day text and any other type
					// shows no schedule.
					if (type == 1) {
						mTextLoading.setText("休息日");
					} else {
						mTextLoading.setText("无排班");
					}
				}
			} else {
				// 同一时间有加班的节假日排班时,去掉该时间不加班的节假日排班
				Set<String> holiday = new HashSet<String>();
				for (ScheduleData schedulData : result) {
					if (!TextUtils.isEmpty(schedulData.getInfo()
							.getHolidayName())
							&& schedulData.getInfo().getIsOvertime() == 1) {
						holiday.add(schedulData.getInfo().getTime() + "_01");
					}
				}
				List<ScheduleData> datas = new ArrayList<ScheduleData>();
				for (ScheduleData schedulData : result) {
					Scheduling mScheduling = schedulData.getInfo();// 排班
					// Example: two holiday entries at the same time, one with isOvertime 1 and one
					// with 0, leave only the overtime one. Entries without a holiday name are
					// always kept.
					if (!TextUtils.isEmpty(mScheduling.getHolidayName())
							&& holiday.contains(mScheduling.getTime() + "_01")
							&& mScheduling.getIsOvertime() != 1) {
						// 不加班的节假日排班不添加
					} else {
						datas.add(schedulData);
					}
				}
				pw.setVisibility(View.GONE);
				mAdapter.setScheduleList(datas);
				mTextLoading.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * Binds a list of per-day attendance records to rows that show the weekday, the day of the month
 * (or "今日" with a star for today) and one duration line picked by the adapter-wide type code.
 * getView inflates or reuses a row through a ViewHolder, then loadDailyView fills it and reports
 * whether the day has a Should record. Only rows with that record get a click listener, which
 * hands CountCallBack a map of {0: the DailyItem, 1: userId}. getShouldStringByType chooses which
 * minute fields from Should, OverTime or DailyExtra to format, and flag decides for type 3 whether
 * the expected time appears beside the real time.
 */
package renralix.kaoqin.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.count.DailyExtra;
import renralix.kaoqin.app.model.count.DailyItem;
import renralix.kaoqin.app.model.count.OverTime;
import renralix.kaoqin.app.model.count.Should;
import renralix.kaoqin.app.utils.CalendarUtil;

/**
 * 个人考勤统计按日显示的适配器
 * 
 */
@SuppressLint("UseSparseArrays")
public class PersonKaoqinCountListAdapter extends BaseAdapter {
	private Context mContext = null;
	/**
	 * Selects the duration that getShouldStringByType writes: single- and double-digit codes read
	 * Should or DailyExtra, 5xx codes read OverTime, and 9xx codes add Should and OverTime
	 * together.
	 */
	private int type;
	private int userId;
	/**
	 * Read only for type 3: the value 1, together with isPresent on the day, adds the expected
	 * minutes in front of the real ones.
	 */
	private int flag;// 开关

	/**
	 * Held by reference; getView indexes it directly, so changes to the list show up on the next
	 * redraw.
	 */
	private List<DailyItem> models = null;
	// 点击条目时的回调
	private CountCallBack mCallBack = null;

	public PersonKaoqinCountListAdapter(Context mContext,
			List<DailyItem> models, int type, int userId, int flag,
			CountCallBack mCallBack) {
		super();
		this.mContext = mContext;
		this.models = models;
		this.type = type;
		this.userId = userId;
		this.flag = flag;
		this.mCallBack = mCallBack;
	}

	@Override
	public int getCount() {
		return models != null ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of an exception.
		return (models != null && models.size() > position) ? models
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.personcountlist_item, null);
			mHolder.iv_star = (ImageView) convertView.findViewById(R.id.iv_star);
			mHolder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			mHolder.tv_hours = (TextView) convertView
					.findViewById(R.id.tv_hours);
			mHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			mHolder.tv_declare = (TextView) convertView
					.findViewById(R.id.tv_declare);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();

		}
		// Binding uses models.get directly, not getItem, so the list must cover every position
		// that getCount reports.
		DailyItem model = models.get(position);
		// Rows whose day has no Should record get their listener cleared, so a recycled row does
		// not keep a click handler bound to an earlier day.
		if (loadDailyView(mHolder, model, position)) {
			// 设置点击事件让其点击弹出界面
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mCallBack != null) {
						// Keys 0 and 1 carry the DailyItem and userId; the receiver gets the map
						// as a plain Object and must cast it back.
						Map<Integer, Object> obj = new HashMap<Integer, Object>();
						// The captured position is read from models when the click happens, not
						// when the row was bound.
						obj.put(0, models.get(position));
						obj.put(1, userId);
						mCallBack.onClick(obj);
					}

				}
			});
		} else {
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	private boolean loadDailyView(ViewHolder mHolder, DailyItem mDailyItem,
			int index) {
		boolean bRet = false;
		// getDay is in seconds and the long multiplier gives milliseconds without int overflow,
		// e.g. 1,700,000,000 s becomes 1,700,000,000,000 ms.
		mHolder.tv_week.setText(CalendarUtil.getWeekChinaString(mDailyItem
				.getDay() * 1000L));
		String dayString = getDayString(mDailyItem.getDay()*1000l);
		mHolder.tv_day.setText(dayString+"号");
		// Today shows "今日" with no "号" suffix and with the star; any other day shows the formatted
		// day followed by "号".
		if ("今日".equals(dayString)) {
			mHolder.iv_star.setVisibility(View.VISIBLE);
			mHolder.tv_day.setText("" + dayString);
		}else {
			// INVISIBLE rather than GONE keeps the star's space in the layout.
			mHolder.iv_star.setVisibility(View.INVISIBLE);
		}
		Should mShould = mDailyItem.getmShould();
		// A recycled row keeps the texts of the day it showed before, so both are cleared first.
		mHolder.tv_hours.setText("");
		mHolder.tv_declare.setText("");

		// Without a Should record the row shows only the date, and the caller leaves it
		// unclickable.
		if (mShould != null) {
			bRet = true;
			getShouldStringByType(mHolder, mDailyItem);
		}

		return bRet;
	}

	/**
	 * 返回对应的日期字符串，当天为"今日"
	 * 
	 * @param dayLong
	 * @return
	 */
	private String getDayString(long dayLong) {
		String string;
		long start = CalendarUtil.getTodayZeroTime();
		long end = CalendarUtil.getTodayEndTime();
		// Today is the half-open range [start, end), so a time exactly at the end boundary counts
		// as another day.
		if (start <= dayLong && dayLong < end) {
			string = "今日";

		} else {
			string = CalendarUtil.getDayString(dayLong);
		}
		return string;
	}

	private void getShouldStringByType(ViewHolder mHolder,
			DailyItem mDailyItem) {
		Should mShould = mDailyItem.getmShould();
		OverTime overTime = mDailyItem.getmOverTime();
		// A type code with no matching case writes nothing, so tv_hours stays as the empty text
		// set in loadDailyView.
		switch (type) {
		case 3:// 应出和实出
			// Example: flag 1, a present day, 480 total and 470 real minutes give "应出" plus the
			// formatted 480, then ",实出" plus the formatted 470; otherwise only the real part is
			// shown.
			if (flag == 1 && mDailyItem.isPresent()) {// 如果开关开启了
				mHolder.tv_hours.setText("应出"+ CalendarUtil.minuteToHourMinuteString(mShould.getTotalMinute())+",实出" + CalendarUtil.minuteToHourMinuteString(mShould.getRealMinute()));
			}else {
				mHolder.tv_hours.setText("实出"+ CalendarUtil.minuteToHourMinuteString(mShould.getRealMinute()));
			}
			
			break;
		case 8:// 迟到时长
			mHolder.tv_hours.setText("迟到"
					+ CalendarUtil.minuteToHourMinuteString(mShould
							.getLateMinute()));
			break;
		case 9:// 早退时长
			mHolder.tv_hours.setText("早退"
					+ CalendarUtil.minuteToHourMinuteString(mShould
							.getLeaveMinute()));
			break;
		case 7:// 调休时长
			mHolder.tv_hours.setText("调休"
					+ CalendarUtil.minuteToHourMinuteString(mShould
							.getRestMinute()));
			break;
		case 6:// 出差时长
			mHolder.tv_hours.setText("出差"
					+ CalendarUtil.minuteToHourMinuteString(mShould
							.getTravelMinute()));
			break;
		case 4:// 请假时长
			mHolder.tv_hours.setText("请假"
					+ CalendarUtil.minuteToHourMinuteString(mShould
							.getVacationMinute()));
			break;
		case 10:// 旷工时长
			mHolder.tv_hours.setText("旷工"
					+ CalendarUtil.minuteToHourMinuteString(mShould
							.getAbsenteeismMinute()));
			break;

		case 5:// 加班时长
			mHolder.tv_hours.setText("加班"
					+ CalendarUtil.minuteToHourMinuteString(overTime.getRealMinute()));
			break;

		// The 5xx codes show the same kinds of durations as their single-digit counterparts, but
		// read them from the OverTime record.
		case 503:// 加班的实出
			mHolder.tv_hours.setText("实出"
					+ CalendarUtil.minuteToHourMinuteString(overTime
							.getRealMinute()));
			break;
		case 508:// 加班的迟到
			mHolder.tv_hours.setText("迟到"
					+ CalendarUtil.minuteToHourMinuteString(overTime
							.getLateMinute()));
			break;
		case 509:// 加班的早退
			mHolder.tv_hours.setText("早退"
					+ CalendarUtil.minuteToHourMinuteString(overTime
							.getLeaveMinute()));
			break;
		case 506:// 加班的出差
			mHolder.tv_hours.setText("出差"
					+ CalendarUtil.minuteToHourMinuteString(overTime
							.getTravelMinute()));
			break;
		case 510:// 加班的旷工
			mHolder.tv_hours.setText("旷工"
					+ CalendarUtil.minuteToHourMinuteString(overTime
							.getAbsenteeismMinute()));
			break;
		case 908:// 正常和加班的迟到相加
			// The 9xx codes show one combined figure, e.g. 10 late minutes in normal time plus 5
			// in overtime are formatted as 15.
			int lateMinute = mShould.getLateMinute()
					+ overTime.getLateMinute();
			mHolder.tv_hours.setText("迟到"
					+ CalendarUtil.minuteToHourMinuteString(lateMinute));
			break;
		case 909:// 正常和加班的早退相加
			int leaveMinute = mShould.getLeaveMinute()
					+ overTime.getLeaveMinute();
			mHolder.tv_hours.setText("早退"
					+ CalendarUtil.minuteToHourMinuteString(leaveMinute));
			break;
		case 906:// 正常和加班的出差相加
			int travelMinute = mShould.getTravelMinute()
					+ overTime.getTravelMinute();
			mHolder.tv_hours.setText("出差"
					+ CalendarUtil.minuteToHourMinuteString(travelMinute));
			break;
		case 910:// 正常和加班的旷工相加
			int absenteeismMinute = mShould.getAbsenteeismMinute()
					+ overTime.getAbsenteeismMinute();
			mHolder.tv_hours.setText("旷工"
					+ CalendarUtil.minuteToHourMinuteString(absenteeismMinute));
			break;
		// Types 21, 22 and 23 leave the text empty when the day is not of the matching kind.
		case 21:// 平时的额外工时
			if (mDailyItem.isUsualExtra()) {
				setExtraByType(mHolder, mDailyItem.getmExtra());
			}
			break;
		case 22:
			if (mDailyItem.isWeekExtra()) {
				setExtraByType(mHolder, mDailyItem.getmExtra());
			}
			break;
		case 23:
			if (mDailyItem.isHolidayExtra()) {
				setExtraByType(mHolder, mDailyItem.getmExtra());
			}
			break;
		}

	}

	/**
	 * tv_declare is only written when both values are positive; in the other branches it stays
	 * empty.
	 */
	private void setExtraByType(ViewHolder mHolder, DailyExtra extra) {
		// Both values positive puts work-time extra in tv_hours and off-work extra in tv_declare;
		// with only one positive, that one goes in tv_hours; with neither, both views stay empty.
		if (extra.getWorkMinute() > 0 && extra.getOffWorkMinute() > 0) {
			mHolder.tv_hours.setText("上班额外工时"
					+ CalendarUtil.minuteToHourMinuteString(extra
							.getWorkMinute()));
			mHolder.tv_declare.setText("下班额外工时"
					+ CalendarUtil.minuteToHourMinuteString(extra
							.getOffWorkMinute()));
		} else if (extra.getWorkMinute() > 0) {
			mHolder.tv_hours.setText("上班额外工时"
					+ CalendarUtil.minuteToHourMinuteString(extra
							.getWorkMinute()));
		} else if (extra.getOffWorkMinute() > 0) {
			mHolder.tv_hours.setText("下班额外工时"
					+ CalendarUtil.minuteToHourMinuteString(extra
							.getOffWorkMinute()));
		}

	}

	/**
	 * Caches the five views looked up once per inflated row; it is stored as that row's tag.
	 */
	private final class ViewHolder {
		public ImageView iv_star;
		public TextView tv_day;
		public TextView tv_hours;
		public TextView tv_week;
		public TextView tv_declare;
	}

	/**
	 * Receives the click payload built in getView, a Map<Integer, Object> passed as Object.
	 */
	public interface CountCallBack {
		public void onClick(Object data);
	}

	/**
	 * 申请类型
	 * 
	 * @param mShould
	 * @param isOverTime
	 * @return
	 */
	public String getDeclareString(Should mShould, boolean isOverTime) {
		// Joins labels in the fixed order 请假, 出差, 加班, 调休, adding a comma only once text exists;
		// e.g. vacation 60, travel 0, isOverTime true and rest 30 give "请假,加班,调休", and nothing
		// matching gives "".
		String str = "";
		if (mShould.getVacationMinute() > 0) {
			str += "请假";
		}
		if (mShould.getTravelMinute() > 0) {
			if (!TextUtils.isEmpty(str)) {
				str += ",";
			}
			str += "出差";
		}

		if (isOverTime) {
			if (!TextUtils.isEmpty(str)) {
				str += ",";
			}
			str += "加班";
		}
		if (mShould.getRestMinute() > 0) {
			if (!TextUtils.isEmpty(str)) {
				str += ",";
			}
			str += "调休";
		}
		return str;
	}
}

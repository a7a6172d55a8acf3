/*
 * Renders one person's attendance statistics as a list whose items are title, summary or per-day
 * models mixed in one List<Object>. getView inflates or reuses a row and picks a loader by the
 * model's runtime class. Because rows are recycled between kinds, each loader resets the
 * visibility, padding, background and text of the shared child views. The type and flag fixed in
 * the constructor choose which minute figure a daily row shows. Only summary rows, and daily rows
 * that carry a Should, get a click listener that hands the model and userId to the CountCallBack.
 */
package renralix.kaoqin.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.count.DailyExtra;
import renralix.kaoqin.app.model.count.DailyItem;
import renralix.kaoqin.app.model.count.GatherItem;
import renralix.kaoqin.app.model.count.OverTime;
import renralix.kaoqin.app.model.count.Should;
import renralix.kaoqin.app.model.count.TitleModel;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.MyUtils;

@SuppressLint("UseSparseArrays")
public class PersonCountListAdapter extends BaseAdapter {

	private Context mContext = null;
	private List<Object> models = null;
	
	/**
	 * Statistic code from the constructor. getShouldStringByType switches on it, and any code it
	 * does not list leaves the daily texts blank.
	 */
	private int type;
	private int userId;
	/**
	 * Only read for type 3: value 1 together with a present day adds the expected time to the
	 * daily text.
	 */
	private int flag;
	
	/**
	 * May be null; rows then still get click listeners, but clicks do nothing.
	 */
	private CountCallBack mCallBack = null;
	
	/**
	 * Receives the Map<Integer, Object> built in getView: key 0 holds the clicked model and key 1
	 * the userId as an Integer.
	 */
	public interface CountCallBack {
		void onClick(Object data);
	}
	
	
	/**
	 * Colour values resolved once in the constructor, not resource ids, so setBackgroundColor can
	 * use them directly.
	 */
	private int white = 0;
	private int transparent = 0;
	
	/**
	 * Pixel sizes converted from 5 and 20 dp in the constructor. Title rows use bigPadding on the
	 * left and padding above and below; content rows use bigPadding above and below.
	 */
	private int padding = 0;
	private int bigPadding = 0;
	
	/**
	 * Badge backgrounds for daily rows, cycled by list position in getDayDrawableByIndex.
	 */
	private static final int[] DAY_DRAWABLE = {R.drawable.circle_green, R.drawable.circle_blue, R.drawable.circle_bluegreen, R.drawable.circle_yellow};
	
	public PersonCountListAdapter(Context context, List<Object> mList, int type, int userId, int flag, CountCallBack mTrendCallBack) {
		this.mContext = context;
		this.models = mList;
		this.type = type;
		this.userId = userId;
		this.flag = flag;
		this.mCallBack = mTrendCallBack;
		
		padding = MyUtils.dip2px(mContext, 5);
		bigPadding = MyUtils.dip2px(mContext, 20);
		
		white = mContext.getResources().getColor(R.color.white_color);
		transparent = mContext.getResources().getColor(R.color.transparent);
	}
	
	@Override
	public int getCount() {
		// A null list is shown as empty.
		return models != null ? models.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end yield null instead of throwing.
		return (models != null && models.size() > position) ? models.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and cached in the tag; a recycled
		// convertView reuses its holder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_personcount, null);
			
			holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.layout_main);
			holder.mTypeTv = (TextView) convertView.findViewById(R.id.tv_type);
			holder.mWeekTv = (TextView) convertView.findViewById(R.id.tv_week);
			holder.splitView = convertView.findViewById(R.id.view_split);
			holder.mKaoqinLayout = (LinearLayout) convertView.findViewById(R.id.layout_kaoqin);
			holder.mKaoqinTv = (TextView) convertView.findViewById(R.id.tv_kaoqin);
			holder.mShouldTv = (TextView) convertView.findViewById(R.id.tv_should);
			holder.mDeclareTv = (TextView) convertView.findViewById(R.id.tv_declare);
			holder.mFlagIv = (ImageView) convertView.findViewById(R.id.iv_flag);
			holder.mBottom = convertView.findViewById(R.id.view_bottom);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Only the loaders decide whether a row is clickable; title rows stay false.
		boolean bRet = false;
		Object model = models.get(position);
		if(model instanceof TitleModel){
			loadTitleView(holder, (TitleModel)model);
		}else if(model instanceof GatherItem){
			loadGatherView(holder, (GatherItem)model);
			bRet = true;
		}else if(model instanceof DailyItem){
			bRet = loadDailyView(holder, (DailyItem)model, position);
		}

		if (bRet){
			// The listener captures position and reads models at click time, so it reports
			// whatever the list holds at that index when tapped.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(mCallBack != null){
						Map<Integer, Object> obj = new HashMap<Integer, Object>();
						obj.put(0, models.get(position));
						obj.put(1, userId);
						mCallBack.onClick(obj);
					}
				}
			});
		}else{
			// Clearing is needed because a recycled view may still carry the listener of a
			// clickable row.
			convertView.setOnClickListener(null);
		}
		return convertView;
	}
	
	/**
	 * Turns the row into a centred section header with a divider below. Only mWeekTv stays shown,
	 * on a transparent background; mFlagIv is INVISIBLE rather than GONE, so it keeps its space.
	 */
	private void loadTitleView(ViewHolder holder, TitleModel mTitleModel){
		holder.mainLayout.setBackgroundColor(transparent);
		holder.mainLayout.setPadding(bigPadding, padding, 0, padding);
		holder.mKaoqinLayout.setVisibility(View.GONE);
		holder.mFlagIv.setVisibility(View.INVISIBLE);
		holder.mTypeTv.setVisibility(View.GONE);
		holder.splitView.setVisibility(View.GONE);
		holder.mWeekTv.setVisibility(View.VISIBLE);
		holder.mWeekTv.setText(mTitleModel.getDescribe());
		holder.mWeekTv.setTextSize(12);
		holder.mWeekTv.setGravity(Gravity.CENTER);
		holder.mBottom.setBackgroundResource(R.drawable.list_divider);
	}
	
	/**
	 * Summary row: it hides the week text and shows a fixed label in mTypeTv, with the badge
	 * background removed by resource 0 and a wave line below.
	 */
	private void loadGatherView(ViewHolder holder, GatherItem mGatherItem){
		holder.mainLayout.setBackgroundColor(white);
		holder.mainLayout.setPadding(0, bigPadding, 0, bigPadding);
		holder.mKaoqinLayout.setVisibility(View.VISIBLE);
		holder.mFlagIv.setVisibility(View.VISIBLE);
		holder.mKaoqinTv.setVisibility(View.VISIBLE);
		holder.mDeclareTv.setVisibility(View.VISIBLE);
		
		holder.mWeekTv.setVisibility(View.GONE);
		holder.mTypeTv.setVisibility(View.VISIBLE);
		holder.splitView.setVisibility(View.VISIBLE);
		holder.mBottom.setBackgroundResource(R.drawable.waveline);
		
		holder.mTypeTv.setText("汇总");
		holder.mTypeTv.setBackgroundResource(0);
		holder.mTypeTv.setGravity(Gravity.CENTER);
		
		Should mShould = mGatherItem.getmShould();
		if(mShould != null){
			getShouldString(holder, mShould);
			
			String mDeclareString = getDeclareString(mShould, mGatherItem.isOverTime());
			// An empty declare string hides the declare line; otherwise the string is shown after
			// the apply label.
			if(!TextUtils.isEmpty(mDeclareString)){
				holder.mDeclareTv.setText("申请："+mDeclareString);
			}else{
				holder.mDeclareTv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns true only when the day has a Should, which makes the row clickable. The badge text
	 * comes from the day's timestamp, and its background from the list position.
	 */
	private boolean loadDailyView(ViewHolder holder, DailyItem mDailyItem, int index){
		boolean bRet = false;
		
		holder.mainLayout.setBackgroundColor(white);
		holder.mainLayout.setPadding(0, bigPadding, 0, bigPadding);
		holder.mKaoqinLayout.setVisibility(View.VISIBLE);
		holder.mWeekTv.setVisibility(View.VISIBLE);
		holder.mKaoqinTv.setVisibility(View.VISIBLE);
		holder.mDeclareTv.setVisibility(View.VISIBLE);
		holder.mFlagIv.setVisibility(View.VISIBLE);
		holder.mTypeTv.setVisibility(View.VISIBLE);
		
		holder.splitView.setVisibility(View.VISIBLE);
		holder.mBottom.setBackgroundResource(R.drawable.list_divider);
		
		holder.mWeekTv.setGravity(Gravity.CENTER);
		// The 1000l literal makes the multiplication long, so a seconds value such as
		// 1,700,000,000 gives 1,700,000,000,000 ms instead of overflowing int.
		holder.mWeekTv.setText(CalendarUtil.getWeekChinaString(mDailyItem.getDay()*1000l));
		String dayString = getDayString(mDailyItem.getDay()*1000l);
		// Today's badge uses text size 12, other dates 14.
		if("今日".equals(dayString)){
			holder.mTypeTv.setTextSize(12);
		}else{
			holder.mTypeTv.setTextSize(14);
		}
		holder.mTypeTv.setBackgroundResource(getDayDrawableByIndex(index));
		holder.mTypeTv.setGravity(Gravity.CENTER);
		holder.mTypeTv.setText(dayString);
		Should mShould = mDailyItem.getmShould();
		// A recycled row keeps the texts of the row it showed before, so they are cleared first.
		holder.mKaoqinTv.setText("");
		holder.mShouldTv.setText("");
		holder.mDeclareTv.setText("");
		if(mShould != null){
			bRet = true;
			getShouldStringByType(holder, mDailyItem);
		}
		
		return bRet;
	}
	
	/**
	 * 获取日期的描述（今日或者具体日期）
	 * @param dayLong
	 * @return
	 */
	private String getDayString(long dayLong){
		String str = null;
		// Today is the half-open range from start to end, so a dayLong exactly equal to end is
		// shown as a formatted date.
		long start = CalendarUtil.getTodayZeroTime();
		long end = CalendarUtil.getTodayEndTime();
		//判断是否为当前
		if(start <= dayLong && dayLong < end){
			str = "今日";
		}else{
			str = CalendarUtil.getDayString(dayLong);
		}
		return str;
	}
	
	/**
	 * Maps list position to one of four badges, since (index-1)%4 cycles 0..3: index 1 gives
	 * circle_green, 4 gives circle_yellow, and 5 gives circle_green again.
	 */
	private int getDayDrawableByIndex(int index){
		return DAY_DRAWABLE[(index-1)%4];
	}
	
	/**
	 * Plain codes read one minute field of Should, 5xx codes read the same fields from the day's
	 * OverTime, and 9xx codes add the Should and OverTime values. Codes 21 to 23 show extra hours
	 * only for a day of the matching kind. For 5, 5xx and 9xx, getmOverTime() must be non-null.
	 */
	private void getShouldStringByType(ViewHolder mHolder, DailyItem mDailyItem){
		Should mShould = mDailyItem.getmShould();
		OverTime overTime = mDailyItem.getmOverTime();
		switch (type) {
		case 3:
			// Only with flag 1 and a present day are both expected and real time shown; otherwise
			// only real time.
			if(flag == 1 && mDailyItem.isPresent()){
				mHolder.mShouldTv.setText("应出" + CalendarUtil.minuteToHourMinuteString(mShould.getTotalMinute()) + ",实出"
						+ CalendarUtil.minuteToHourMinuteString(mShould.getRealMinute()));
			}else{
				mHolder.mShouldTv.setText("实出" + CalendarUtil.minuteToHourMinuteString(mShould.getRealMinute()));
			}
			break;
		case 8:
			mHolder.mShouldTv.setText("迟到" + CalendarUtil.minuteToHourMinuteString(mShould.getLateMinute()));
			break;
		case 9:
			mHolder.mShouldTv.setText("早退" + CalendarUtil.minuteToHourMinuteString(mShould.getLeaveMinute()));
			break;
		case 10:
			mHolder.mShouldTv.setText("旷工"
					+ CalendarUtil.minuteToHourMinuteString(mShould.getAbsenteeismMinute()));
			break;
		case 4:
			mHolder.mShouldTv.setText("请假"
					+ CalendarUtil.minuteToHourMinuteString(mShould.getVacationMinute()));
			break;
		case 6:
			mHolder.mShouldTv.setText("出差"
					+ CalendarUtil.minuteToHourMinuteString(mShould.getTravelMinute()));
			break;
		case 7:
			mHolder.mShouldTv.setText("调休"
					+ CalendarUtil.minuteToHourMinuteString(mShould.getRestMinute()));
			break;
		case 5:
			mHolder.mShouldTv.setText("加班"
					+ CalendarUtil.minuteToHourMinuteString(overTime.getRealMinute()));
			break;
		case 503:
			mHolder.mShouldTv.setText("实出" + CalendarUtil.minuteToHourMinuteString(overTime.getRealMinute()));
			break;
		case 508:
			mHolder.mShouldTv.setText("迟到" + CalendarUtil.minuteToHourMinuteString(overTime.getLateMinute()));
			break;
		case 509:
			mHolder.mShouldTv.setText("早退" + CalendarUtil.minuteToHourMinuteString(overTime.getLeaveMinute()));
			break;
		case 510:
			mHolder.mShouldTv.setText("旷工"
					+ CalendarUtil.minuteToHourMinuteString(overTime.getAbsenteeismMinute()));
			break;
		case 506:
			mHolder.mShouldTv.setText("出差"
					+ CalendarUtil.minuteToHourMinuteString(overTime.getTravelMinute()));
			break;
		case 908:
			// For example, 10 late minutes in Should plus 5 in OverTime gives 15, formatted by
			// minuteToHourMinuteString.
			int lateMinute = mShould.getLateMinute() + overTime.getLateMinute();
			mHolder.mShouldTv.setText("迟到" + CalendarUtil.minuteToHourMinuteString(lateMinute));
			break;
		case 909:
			int leaveMinute = mShould.getLeaveMinute() + overTime.getLeaveMinute();
			mHolder.mShouldTv.setText("早退" + CalendarUtil.minuteToHourMinuteString(leaveMinute));
			break;
		case 910:
			int absenteeismMinute = mShould.getAbsenteeismMinute() + overTime.getAbsenteeismMinute();
			mHolder.mShouldTv.setText("旷工" + CalendarUtil.minuteToHourMinuteString(absenteeismMinute));
			break;
		case 906:
			int travelMinute = mShould.getTravelMinute() + overTime.getTravelMinute();
			mHolder.mShouldTv.setText("出差" + CalendarUtil.minuteToHourMinuteString(travelMinute));
			break;
			
		case 21:
			// A day not of the matching extra kind keeps the blank texts set in loadDailyView.
			if(mDailyItem.isUsualExtra()){
				setExtraByType(mHolder,mDailyItem.getmExtra());
			}
			break;
			
		case 22:
			if(mDailyItem.isWeekExtra()){
				setExtraByType(mHolder,mDailyItem.getmExtra());
			}
			break;
			
		case 23:
			if(mDailyItem.isHolidayExtra()){
				setExtraByType(mHolder,mDailyItem.getmExtra());
			}
			break;

		default:
			break;
		}
	}
	/**
	 * extra must be non-null. With both parts positive, the work-time extra goes to mShouldTv and
	 * the off-work extra to mDeclareTv. With one positive, it goes to mShouldTv; with neither,
	 * nothing is written.
	 */
	private void setExtraByType(ViewHolder mHolder,DailyExtra extra){
		if(extra.getWorkMinute() > 0&&extra.getOffWorkMinute() > 0){
			mHolder.mShouldTv.setText("上班额外工时"+CalendarUtil.minuteToHourMinuteString(extra.getWorkMinute()));
			mHolder.mDeclareTv.setText("下班额外工时"+CalendarUtil.minuteToHourMinuteString(extra.getOffWorkMinute()));
		}else if(extra.getWorkMinute() > 0){
			mHolder.mShouldTv.setText("上班额外工时"+CalendarUtil.minuteToHourMinuteString(extra.getWorkMinute()));
		}else if(extra.getOffWorkMinute() > 0){
			mHolder.mShouldTv.setText("下班额外工时"+CalendarUtil.minuteToHourMinuteString(extra.getOffWorkMinute()));
		}
	}
	
	/**
	 * If all three counts are zero, the badge is green and the detail gives expected and real
	 * day/minute totals. Otherwise the badge is yellow and lists only the non-zero counts, joined
	 * by a full-width comma. For example, late 2, leave 0 and absenteeism 1 gives "迟到2次，旷工1次".
	 */
	private void getShouldString(ViewHolder mHolder, Should mShould){
		int late = mShould.getLateCount();
		int leave = mShould.getLeaveCount();
		int absenteeism = mShould.getAbsenteeismCount();
		if(late == 0 && leave == 0 && absenteeism == 0){
			mHolder.mKaoqinTv.setBackgroundResource(R.drawable.textbg_green);
			mHolder.mKaoqinTv.setText("考勤正常");
			String sTime = CalendarUtil.minuteToDayHourMinuteString(mShould.getTotalDay(), mShould.getTotalMinute());
			String sRealTime = CalendarUtil.minuteToDayHourMinuteString(mShould.getRealDay(), mShould.getRealMinute());
			mHolder.mShouldTv.setText("应出"+sTime+"，实出"+sRealTime);
		}else{
			mHolder.mKaoqinTv.setBackgroundResource(R.drawable.textbg_yellow);
			mHolder.mKaoqinTv.setText("考勤异常");
			
			String string = "";
			if(late > 0){
				string += ("迟到"+late+"次");
			}
			if(leave > 0){
				if(!TextUtils.isEmpty(string)){
					string += "，";
				}
				string += ("早退"+leave+"次");
			}
			if(absenteeism > 0){
				if(!TextUtils.isEmpty(string)){
					string += "，";
				}
				string += ("旷工"+absenteeism+"次");
			}
			
			mHolder.mShouldTv.setText(string);
		}
	}
	
	/**
	 * 获取申请项
	 * @param mShould
	 * @param isOverTime
	 * @return
	 */
	public String getDeclareString(Should mShould, boolean isOverTime){
		// Labels are appended in the fixed order vacation, travel, overtime, rest, and overtime
		// comes from the flag rather than a minute field. A comma goes in only after an earlier
		// label, so travel plus rest gives "出差,调休" and none gives "".
		String str = "";
		if(mShould.getVacationMinute() > 0){
			str += "请假";
		}
		
		if(mShould.getTravelMinute() > 0){
			if(!TextUtils.isEmpty(str)){
				str += ",";
			}
			str += "出差";
		}
		
		if(isOverTime){
			if(!TextUtils.isEmpty(str)){
				str += ",";
			}
			str += "加班";
		}
		
		if(mShould.getRestMinute() > 0){
			if(!TextUtils.isEmpty(str)){
				str += ",";
			}
			str += "调休";
		}
		return str;
	}
	
	/**
	 * Holds a row's child views so getView skips findViewById on reuse; each loader sets the
	 * fields it relies on.
	 */
	private final class ViewHolder {
		private LinearLayout mainLayout;
		public TextView mTypeTv;
		public TextView mWeekTv;
		private View splitView;
		public LinearLayout mKaoqinLayout;
		public TextView mKaoqinTv;
		public TextView mShouldTv;
		public TextView mDeclareTv;
		public ImageView mFlagIv;
		public View mBottom;
	}

}

/*
 * Holds one day cell of a calendar: it inflates calendar_item and stores the day's JSON schedule,
 * declare object, time section, timestamp, week index and clickable flag so calendar code can read
 * them back. setScheduleInfo is where the JSON is interpreted. It colors the day number by the
 * type field, shows the explanation text for holidays and shows the tag image for a non-empty
 * declare object. The getters then re-read the stored object. Text colors and visibility are only
 * ever set here, never reset.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import renralix.kaoqin.app.ac.R;

/**
 * 日历项视图
 * 
 */
public class CalendarItemView {
    private View mView;
    private TextView mTextDay;
    private ImageView mImageTag;
    private TextView mTextExplain;
    private Context mContext;

    /**
     * Indexed by weekIndex, with 0 for Sunday through 6 for Saturday. getWeekString throws
     * ArrayIndexOutOfBoundsException for any index outside 0 to 6.
     */
    private static final String[] weekString = { "周日", "周一", "周二", "周三", "周四",
            "周五", "周六" };
    private int weekIndex = 0;
    
    private int mType = 0;
    private long mDayTime = 0;
    private JSONObject mSchedule;
    private JSONObject mDeclare;
    private JSONObject mSection;
    
    /**
     * Starts true and changes only through setClickEnabled. This class only stores it for callers.
     */
    private boolean clickEnable = true;
    
    /**
     * 构造函数
     */
    public CalendarItemView(Context context, int gravity, int resId) {
        mContext = context;
        // The child views are looked up once and cached for the setters below.
        mView = LayoutInflater.from(mContext).inflate(R.layout.calendar_item, null);
        mTextDay = (TextView) mView.findViewById(R.id.tv_cl_day);
        mImageTag = (ImageView) mView.findViewById(R.id.tv_cl_tag);
        mTextExplain = (TextView) mView.findViewById(R.id.tv_explain);
        clickEnable = true;
    }

    public void setTagText(String text, String resId) {
        // Null or empty text clears the day label. Anything else is shown as given.
        if (TextUtils.isEmpty(text)) {
            mTextDay.setText("");
        } else {
            mTextDay.setText(text);
        }
    }
    public String getDay() {
        return mTextDay.getText().toString();
    }
    
    public void setTagText(String text, int sType) {
        // sType 1 turns the label blue before setting the text. Other values keep the current
        // color, and null text shows as empty.
        if (sType == 1) {
            mTextDay.setTextColor(mContext.getResources().getColor(
                    R.color.calendar_blue));
        }
        mTextDay.setText(text == null ? "" : text);
    }
    
    /**
     * 获取日期对应的类型
     * 
     * @return
     */
    public int getScheduleType() {
        return mType;
    }
    
    /**
     * 设置日程信息
     * 
     * @param schedule
     */
    public void setScheduleInfo(JSONObject schedule) {
        mSchedule = schedule;
        // A null schedule is stored, but mType and mDeclare keep their previous values because
        // only the non-null branch updates them.
        if (mSchedule != null) {
            // optInt yields 0 when "type" is missing or not numeric, so such days are treated as
            // ordinary and keep the default color.
            mType = mSchedule.optInt("type");
            if (mType != 0) {
                // 非普通日期显示颜色不同：类型1蓝色，类型2灰色
                if (mType == 1) {
                    mTextDay.setTextColor(mContext.getResources().getColor(
                            R.color.calendar_blue));
                } else if (mType == 2) {
                    mTextDay.setTextColor(mContext.getResources().getColor(
                            R.color.calendar_gray));
                }
            }

            // 设置节假日
            JSONArray holiday = mSchedule.optJSONArray("holiday");
            // The holiday color is applied after the type color, so a type-1 day with holidays
            // ends up pink red. An empty array changes nothing.
            if (holiday != null) {
                if (holiday.length() > 0) {
                    mTextDay.setTextColor(mContext.getResources().getColor(
                            R.color.pink_red));
                    mTextExplain.setVisibility(View.VISIBLE);
                    mTextExplain.setTextColor(mContext.getResources().getColor(
                            R.color.pink_red));
                }
            }
            // 设置申报信息
            mDeclare = mSchedule.optJSONObject("declare");
            // mDeclare is replaced even by null, so getDeclare reflects the latest schedule. The
            // tag image appears only for an object with at least one key.
            if (mDeclare != null) {
                if (mDeclare.length() > 0) {
                    mImageTag.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * 获取申报信息
     * 
     * @return
     */
    public JSONObject getDeclare() {
        return mDeclare;
    }
    
    /**
     * 设置对应的时间段
     * 
     * @param sec
     */
    public void setTimeSection(JSONObject sec) {
        mSection = sec;
    }
    
    /**
     * 获取对应的时间段
     * 
     * @return
     */
    public JSONObject getTimeSection() {
        return mSection;
    }
    
    /**
     * 获取日程
     * 
     * @return
     */
    public JSONObject getScheduleInfo() {
        return mSchedule;
    }
   
    /**
     * 获取视图
     * 
     * @return
     */
    public View getView() {
        return mView;
    }
    
    /**
     * 获取日程
     * 
     * @return
     */
    public int[] getScheduleArray() {
        // Returns null rather than an empty array when there is no schedule, no "schedule" array
        // or an empty one. Non-numeric entries become 0 through optInt, so [3, "x"] gives {3, 0}.
        int[] sch = null;
        if (mSchedule != null) {
            JSONArray array = mSchedule.optJSONArray("schedule");
            if (array != null && array.length() > 0) {
                int count = array.length();
                sch = new int[count];
                for (int i = 0; i < count; i++) {
                    sch[i] = array.optInt(i);
                }
            }
        }
        return sch;
    }
    
    /**
     * 对应的星期索引
     * 
     * @param index
     */
    public void setWeekIndex(int index) {
        weekIndex = index;
    }
    
    /**
     * 获取相应字符串
     * 
     * @return
     */
    public String getWeekString() {
        return weekString[weekIndex];
    }
    
    /**
     * 获取相应字符串
     * 
     * @return
     */
    public String getHolidayString() {
        // Each holiday name gets a "· " prefix, and names are separated by two spaces. For
        // holidays A and B the result is "· A  · B". No schedule or no holidays give "".
        String str = "";
        if (mSchedule != null) {
            // 节假日名称
            JSONArray holiday = mSchedule.optJSONArray("holiday");
            if (holiday != null && holiday.length() > 0) {
                int count = holiday.length();
                for (int i = 0; i < count; i++) {
                    if (i > 0) {
                        str += "  ";
                    }
                    str += "· " + holiday.optString(i);
                }
            }
        }
        return str;
    }
    
    /**
     * 获取班次名
     * 
     * @return
     */
    public String getScheduleName() {
        if (mSchedule != null) {
            // optString returns an empty string when "mark" is missing, which matches the
            // null-schedule result.
            return mSchedule.optString("mark");
        }
        return "";
    }
    
    /**
     * 设置当前日期的时间
     * @param time
     */
    public void setDayTime(long time) {
    	mDayTime = time;
    }
    
    /**
     * 获取当前对应日期的时间
     * @return
     */
    public long getDayTime() {
    	return mDayTime;
    }
    
    /**
     * 设置点击事件的有效性
     * @param enable
     */
    public void setClickEnabled(boolean enable) {
    	clickEnable = enable;
    }
    public boolean getClickEnable() {
    	return clickEnable;
    }
}

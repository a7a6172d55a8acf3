/*
 * Renders one list that mixes department header rows with per-person attendance rows. getView
 * reuses or inflates a row, then branches on the item's runtime class: a DeptCount fills the
 * person block with a name and a detail line, and a DeptInfo shows only the department name and a
 * separator. The type given at construction picks what the detail line says: values 3 to 10 show a
 * single statistic, and anything below 3 shows a summary that depends on the row's error flag.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.count.DeptCount;
import renralix.kaoqin.app.model.count.TitleModel;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.FormatUtils;

public class DeptCountAdapter extends BaseAdapter {
    private Context mContext = null;
    /**
     * Holds both DeptCount and DeptInfo objects, in display order; the list is the caller's
     * reference, not a copy.
     */
    private List<Object> models = null;
    private int mSize = 0;
    /**
     * Values 3 to 10 each pick one statistic, values below 3 use the summary from getShouldString,
     * and values above 10 fall to the default case and leave the detail text empty.
     */
    private int type;

    public DeptCountAdapter(Context context, List<Object> list, int ftype) {
        mContext = context;
        models = list;
        type = ftype;
    }

    @Override
    public int getCount() {
        // Recomputed on every call, so a null list counts as zero rows.
        mSize = 0;
        if (models != null) {
            mSize = models.size();
        }
        return mSize;
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the end, or a null list, yield null instead of throwing.
        return models != null && models.size() > position ? models.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder caches the view lookups so later binds of a recycled row skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.adapter_deptcount_2,
                    null);
            holder.rl_dept = (RelativeLayout) convertView
                    .findViewById(R.id.rl_dept);
            holder.tv_dept_name = (TextView) convertView
                    .findViewById(R.id.tv_dept_name);
            holder.split = convertView.findViewById(R.id.split);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_detail = (TextView) convertView
                    .findViewById(R.id.tv_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled view without a holder tag is replaced by a newly inflated row, so the
            // holder fields below are never null.
            if (holder == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext,
                        R.layout.adapter_deptcount_2, null);
                holder.rl_dept = (RelativeLayout) convertView
                        .findViewById(R.id.rl_dept);
                holder.tv_dept_name = (TextView) convertView
                        .findViewById(R.id.tv_dept_name);
                holder.split = convertView.findViewById(R.id.split);
                holder.tv_name = (TextView) convertView
                        .findViewById(R.id.tv_name);
                holder.tv_detail = (TextView) convertView
                        .findViewById(R.id.tv_detail);
                convertView.setTag(holder);
            }
        }
        Object mObject = getItem(position);
        // An item that is neither DeptCount nor DeptInfo is not bound, so the row keeps whatever
        // the recycled view last showed.
        if (mObject instanceof DeptCount) {
            loadCountItem((DeptCount) mObject, holder);
        } else if (mObject instanceof DeptInfo) {
            loadTitleItem(holder, (DeptInfo) mObject);
        }
        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout rl_dept;
        private TextView tv_dept_name, tv_name, tv_detail;
        private View split;
    }

    /**
     * Builds a prefix word plus the matching value. For example, type 8 with a late count of 2
     * gives "迟到2次". The time cases pass the day and minute values to
     * CalendarUtil.minuteToDayHourMinuteString and use its result as it is.
     */
    private void getShouldStringByType(DeptCount mCount, ViewHolder mHolder) {
        String shouldString = "";
        if (type >= 3) {
            switch (type) {
                case 3:
                    shouldString = "应出"
                            + CalendarUtil.minuteToDayHourMinuteString(
                            mCount.getTotalDay(), mCount.getTotalMinute()) + "，实出"
                            + CalendarUtil.minuteToDayHourMinuteString(
                            mCount.getRealDay(), mCount.getRealMinute());
                    break;
                case 4:
                    shouldString = "请假"
                            + CalendarUtil.minuteToDayHourMinuteString(
                            mCount.getVacationDay(),
                            mCount.getVacationMinute());
                    break;
                case 5:
                    shouldString = "加班"
                            + CalendarUtil.minuteToDayHourMinuteString(
                            mCount.getOvertimeDay(),
                            mCount.getOvertimeMinute());
                    break;
                case 6:
                    shouldString = "出差"
                            + CalendarUtil.minuteToDayHourMinuteString(
                            mCount.getTravelDay(), mCount.getTravelMinute());
                    break;
                case 7:
                    shouldString = "调休"
                            + CalendarUtil.minuteToDayHourMinuteString(
                            mCount.getRestDay(), mCount.getRestMinute());
                    break;
                case 8:
                    shouldString = "迟到" + mCount.getLateCount() + "次";
                    break;
                case 9:
                    shouldString = "早退" + mCount.getLeaveCount() + "次";
                    break;
                case 10:
                    shouldString = "旷工" + mCount.getAbsenteeismCount() + "次";
                    break;
                default:
                    break;
            }
            mHolder.tv_detail.setText(shouldString);
        } else {
            // Type values below 3 use the combined summary instead.
            getShouldString(mCount, mHolder);
        }
    }

    /**
     * Error rows list only the nonzero late, leave and absence counts, joined by commas. For
     * example, late 2, leave 0 and absent 1 give "迟到2次,旷工1次", and all zero gives empty text. Other
     * rows show the expected and actual time.
     */
    public void getShouldString(DeptCount mCount, ViewHolder mHolder) {
        boolean isError = mCount.isError();
        String shouldString = "";
        if (isError) {
            int lateCount = mCount.getLateCount();
            int leaveCount = mCount.getLeaveCount();
            int absentCount = mCount.getAbsenteeismCount();
            if (lateCount > 0) {
                shouldString += "迟到" + lateCount + "次";
            }
            if (leaveCount > 0) {
                // The comma is added only when a part already comes before it, so the text never
                // starts with a separator.
                if (!TextUtils.isEmpty(shouldString)) {
                    shouldString += ",";
                }
                shouldString += "早退" + leaveCount + "次";
            }
            if (absentCount > 0) {
                if (!TextUtils.isEmpty(shouldString)) {
                    shouldString += ",";
                }
                shouldString += "旷工" + absentCount + "次";
            }
        } else {
            String stringTotalTime;
            double totalDay = mCount.getTotalDay();
            // With no positive day count, the minutes are turned into hours: 90 minutes gives 1.5,
            // formatted by FormatUtils.formatFloat with no unit added. A positive day count prints
            // the double with "天", so 2 days shows "2.0天".
            if (totalDay <= 0) {
                stringTotalTime = FormatUtils.formatFloat(((float) mCount
                        .getTotalMinute()) / 60);
            } else {
                stringTotalTime = totalDay + "天";
            }
            String stringRealTime;
            double realDay = mCount.getRealDay();
            if (realDay <= 0) {
                stringRealTime = FormatUtils.formatFloat(((float) mCount
                        .getRealMinute()) / 60);
            } else {
                stringRealTime = realDay + "天";
            }
            shouldString += "应出" + stringTotalTime + "，实出" + stringRealTime;
        }
        mHolder.tv_detail.setText(shouldString);
    }

    /**
     * Names each declared kind that has positive minutes, in the fixed order vacation, travel,
     * overtime, rest, joined by commas. For example, travel and rest give "出差,调休", and none gives
     * an empty string.
     */
    public String getDeclareString(DeptCount mCount) {
        String declareString = "";
        if (mCount.getVacationMinute() > 0) {
            declareString += "请假";
        }
        if (mCount.getTravelMinute() > 0) {
            if (!TextUtils.isEmpty(declareString)) {
                declareString += ",";
            }
            declareString += "出差";
        }
        if (mCount.getOvertimeMinute() > 0) {
            if (!TextUtils.isEmpty(declareString)) {
                declareString += ",";
            }
            declareString += "加班";
        }
        if (mCount.getRestMinute() > 0) {
            if (!TextUtils.isEmpty(declareString)) {
                declareString += ",";
            }
            declareString += "调休";
        }
        return declareString;
    }

    private void loadCountItem(DeptCount mCount, ViewHolder holder) {
        // Every visibility is set on each bind because a recycled view may have been a header row
        // before.
        holder.rl_dept.setVisibility(View.VISIBLE);
        holder.split.setVisibility(View.GONE);
        holder.tv_dept_name.setVisibility(View.GONE);
        holder.tv_name.setText(mCount.getUserName());
        getShouldStringByType(mCount, holder);
    }

    private void loadTitleItem(ViewHolder holder, DeptInfo model) {
        // This is the reverse of loadCountItem: the person block is hidden and the header parts
        // are shown.
        holder.split.setVisibility(View.VISIBLE);
        holder.tv_dept_name.setVisibility(View.VISIBLE);
        holder.tv_dept_name.setText(model.getName());
        holder.rl_dept.setVisibility(View.GONE);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only items that are instances of TitleModel are disabled. Null items and every other
        // class stay clickable.
        Object mObject = getItem(position);
        return !(mObject instanceof TitleModel);
    }

}

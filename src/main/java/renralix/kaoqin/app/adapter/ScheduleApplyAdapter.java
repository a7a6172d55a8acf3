/*
 * Turns one day's Declare records into ApplyInfo objects and shows each in a freshly built
 * ApplyDetailItemView. setDeclares must provide the list together with the day's time, because row
 * times are computed from it.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import renralix.kaoqin.app.model.count.Declare;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.views.ApplyDetailItemView;

public class ScheduleApplyAdapter extends BaseAdapter {
    private Context mContext;
    private List<Declare> mDeclares;
    /**
     * The day's time in milliseconds; getApplyInfo divides it to seconds and adds each record's
     * offsets.
     */
    private long date;

    public ScheduleApplyAdapter(Context context) {
        mContext = context;
    }

    public void setDeclares(List<Declare> l, long date) {
        mDeclares = l;
        this.date = date;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDeclares == null ? 0 : mDeclares.size();
    }

    @Override
    public Object getItem(int position) {

        return mDeclares == null ? null : mDeclares.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each bind builds a new row view.
        ApplyDetailItemView v = new ApplyDetailItemView(mContext);
        v.getView().setTag(v);
        v.setApplyInfo(getApplyInfo(position));
        return v.getView();
    }

    private ApplyInfo getApplyInfo(int index) {
        ApplyInfo info = null;
        if (mDeclares != null && mDeclares.size() > 0) {
            Declare de = mDeclares.get(index);
            // Shifts the type by one and swaps 2 and 3: declareType 0→1, 1→3, 2→2, 3→4.
            int type = de.getDeclareType() + 1;
            if (type == 2) {
                type = 3;
            } else if (type == 3) {
                type = 2;
            }
            // Example: date 1,000,000,000,000 ms becomes 1,000,000,000 s, and a start offset of
            // 3600 gives 1,000,003,600.
            int startTime = (int) (date / 1000) + de.getStartTime();
            int endTime = (int) (date / 1000) + de.getEndTime();
            int signTime = (int) (date / 1000) + de.getTime();
            info = new ApplyInfo(type, de.getDesc(), startTime, endTime,
                    signTime, de.getActive(), 1);
        }
        return info;
    }
}

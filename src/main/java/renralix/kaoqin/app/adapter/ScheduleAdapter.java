/*
 * Shows a list of SectionInfo items as ScheduleItemView rows; setSectionInfo swaps in a new list
 * and triggers a redraw.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.model.net.SectionInfo;
import renralix.kaoqin.app.views.ScheduleItemView;

public class ScheduleAdapter extends BaseAdapter {
    private List<SectionInfo> sectionInfos = new ArrayList<SectionInfo>();
    private Context mContext;

    public ScheduleAdapter(Context context) {
        mContext = context;
    }

    public void setSectionInfo(List<SectionInfo> l) {
        // The list is kept by reference; null is allowed and makes getCount return 0.
        sectionInfos = l;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sectionInfos == null ? 0 : sectionInfos.size();
    }

    @Override
    public SectionInfo getItem(int position) {
        return sectionInfos == null ? null : sectionInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleItemView v;
        if (convertView == null) {
            v = new ScheduleItemView(mContext);
        } else {
            // The wrapper was stored as its own view's tag, so a recycled row gives back the same
            // ScheduleItemView.
            v = (ScheduleItemView) convertView.getTag();
        }
        v.setSection(getItem(position));
        // The tag is set on every bind so that the view handed out next time can be cast back to
        // its wrapper.
        v.getView().setTag(v);
        return v.getView();
    }
}

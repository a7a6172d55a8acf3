/*
 * Shows a flat list of departments. Each row shows the department name and shows an arrow only
 * when the department has children. addItems and removeItems change the backing list in place and
 * refresh the list, and setnCurItem stores a current index and refreshes too.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.DeptInfo;
import renralix.kaoqin.app.utils.MyUtils;

public class DeptListAdapter extends BaseAdapter {
    public interface DeptCallBack {
        void onSelect(int pos);
    }

    private final class ViewHolder {
        public TextView mDeptNameTv, mUserCountTv;
        public ImageView mFlagIv;
        private LinearLayout mLayout = null;
    }

    private Context mContext = null;
    private int nCurItem = 0;
    /**
     * 15dp converted to pixels once in the constructor, then used for the left, top and bottom
     * padding of every row.
     */
    private int bigPadding = 0;
    private int transparentColor = 0;

    /**
     * The caller's list itself: addItems and removeItems change it directly, so the caller sees
     * the changes too.
     */
    private List<DeptInfo> mDeptInfos = null;

    public DeptListAdapter(Context context, List<DeptInfo> mCatalogs,
                           DeptCallBack mCallBack) {
        mContext = context;
        mDeptInfos = mCatalogs;
        bigPadding = MyUtils.dip2px(context, 15);
        transparentColor = context.getResources().getColor(
                R.color.transparent);
    }

    public List<DeptInfo> getmDeptInfos() {
        return mDeptInfos;
    }

    public int getnCurItem() {
        return nCurItem;
    }

    public void setnCurItem(int index) {
        this.nCurItem = index;
        // Refreshes so the rows are drawn again after the index changes.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDeptInfos != null ? mDeptInfos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mDeptInfos != null && mDeptInfos.size() > position ? mDeptInfos
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_deptlist, null);
            holder.mLayout = (LinearLayout) convertView
                    .findViewById(R.id.layout_main);
            holder.mDeptNameTv = (TextView) convertView
                    .findViewById(R.id.tv_deptName);
            holder.mUserCountTv = (TextView) convertView
                    .findViewById(R.id.tv_userCount);
            holder.mFlagIv = (ImageView) convertView.findViewById(R.id.iv_flag);
            convertView.setTag(holder); // 关联

        } else {
            // A recycled view is assumed to carry the holder that was set when it was inflated.
            holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
        }

        DeptInfo mDeptInfo = (DeptInfo) getItem(position);
        // 设置部门名称
        holder.mDeptNameTv.setText(mDeptInfo.getName());

        // Cleared on every bind so a recycled row never shows text from another department.
        holder.mUserCountTv.setText("");

        // Background, padding and text size are reset on every bind, so all rows look the same
        // whatever they showed before.
        holder.mLayout.setBackgroundColor(transparentColor);
        holder.mLayout.setPadding(bigPadding, bigPadding, 0, bigPadding);
        holder.mDeptNameTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        if (mDeptInfo.isHasChild()) {
            holder.mFlagIv.setVisibility(View.VISIBLE);
            holder.mFlagIv.setBackgroundResource(R.drawable.list_arrow_right);
        } else {
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout stays the same
            // with or without the arrow.
            holder.mFlagIv.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Inserts the batch before the given index and moves later rows down, so the index must be
     * between 0 and the current size. A null or empty batch changes nothing and skips the refresh.
     */
    public void addItems(int index, List<DeptInfo> mAddCatalogs) {
        if (mDeptInfos != null && mAddCatalogs != null
                && mAddCatalogs.size() > 0) {
            mDeptInfos.addAll(index, mAddCatalogs);
            notifyDataSetChanged();
        }
    }

    public void removeItems(List<DeptInfo> mAddCatalogs) {
        if (mDeptInfos != null && mAddCatalogs != null
                && mAddCatalogs.size() > 0) {
            // removeAll drops every element that equals any element of the batch, including
            // duplicates.
            mDeptInfos.removeAll(mAddCatalogs);
            notifyDataSetChanged();
        }
    }

}

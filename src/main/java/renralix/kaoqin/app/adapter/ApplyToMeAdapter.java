/*
 * Binds application rows into a list and puts a year-and-month header above a row only when its
 * month differs from the row before it. Each row's reference time depends on eType: the start time
 * by default, the sign time for eType 5 and the send date for eType 6. When delete is offered, a
 * click sends a network request. Its result goes from a worker thread through a Handler, which
 * removes the row, redraws the list and shows the empty-list text when nothing is left. All swipe
 * rows report to one listener, which closes every open row as soon as any row starts to drag.
 */
package renralix.kaoqin.app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.views.SwipeLayout;

/**
 * List adapter for applications, grouped under a year-and-month header whenever the month changes
 * from the row above. type 1 hides the delete action and type 2 shows it; mTextNoApply is the text
 * view shown when deleting empties the list.
 */
public class ApplyToMeAdapter extends BaseAdapter {

    /**
     * Holds the row that setApplyInfo bound most recently, so after scrolling it is whichever row
     * was drawn last, not a row the user picked.
     */
    private ApplyInfo mInfo;
    private Context context;
    /**
     * Labels for eType 2 to 6, indexed by eType - 1; eType 1 takes its label from the item's own
     * type instead.
     */
    private static final String[] typeStr = {
            "请假", "加班", "出差", "调休", "补签", "其他"
    };
    private List<ApplyInfo> list;
    private int type;
    /**
     * Message codes for handler: SUCCESS carries the removed ApplyInfo in obj, and FAIL carries
     * nothing.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    private TextView mTextNoApply;

    public ApplyToMeAdapter(Context context, List<ApplyInfo> list, int type, TextView textNoApply) {
        this.list = list;
        this.context = context;
        this.type = type;
        this.mTextNoApply = textNoApply;
    }

    public ApplyInfo getApplyInfo() {
        return mInfo;
    }


    public int getCount() {
        return list.size() == 0 ? 0 : list.size();
    }


    public Object getItem(int position) {
        return list.get(position) == null ? null : list
                .get(position);
    }


    public long getItemId(int position) {
        return 0;
    }

    /**
     * Scratch value shared by every getView call; each call rewrites it before comparing, so it
     * only carries the previous row's month within that one call.
     */
    private String yearAndMonth = "";

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.record_item_haspage_view, null);
            viewHolder.mSwipeLayout = (SwipeLayout) convertView.findViewById(R.id.record_item);
            viewHolder.mTextYear = (TextView) convertView.findViewById(R.id.tv_yearAndMounth);
            viewHolder.mTextName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.mTextType = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.mTextTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.mButtonTag = (TextView) convertView.findViewById(R.id.bt_tag);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
            viewHolder.delete = (TextView) convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ApplyInfo applyInfo = list.get(position);

        // Timestamp in seconds; the same eType choice is repeated for the previous row below and
        // in setApplyInfo, so all three must stay in step.
        int t = applyInfo.getStartTime();

        if (applyInfo.getEType() == 5) {
            t = applyInfo.getSignTime();
        }

        if (applyInfo.getEType() == 6) {
            t = applyInfo.getSendDate();
        }

        // Row 0 has no row above it, so its comparison string is reset instead of read from a
        // neighbour.
        if (position == 0) {
            yearAndMonth = "";
        } else {
            ApplyInfo applyInfo1 = list.get(position - 1);

            int tt = applyInfo1.getStartTime();
            if (applyInfo1.getEType() == 5) {
                tt = applyInfo1.getSignTime();
            }

            if (applyInfo1.getEType() == 6) {
                tt = applyInfo1.getSendDate();
            }

            // Multiplying by 1000L makes the product a long: a seconds value of 3000000 becomes
            // 3000000000 ms, which is above int's 2147483647 limit.
            yearAndMonth = CalendarUtil.getYearMonthChinaString(tt * 1000L);
        }

        // The header is shown or hidden explicitly on both paths, because a recycled view keeps
        // whatever visibility it had before.
        if (!yearAndMonth.equals(CalendarUtil.getYearMonthChinaString(t * 1000L))) {
            viewHolder.mTextYear.setVisibility(View.VISIBLE);
            viewHolder.mTextYear.setText(CalendarUtil.getYearMonthChinaString(t * 1000L));
            viewHolder.mTextYear.setOnClickListener(null);
        } else {
            viewHolder.mTextYear.setVisibility(View.GONE);
        }

        setApplyInfo(viewHolder, list.get(position), convertView);
        // Every row shares one swipe listener, so open layouts from all rows are tracked in a
        // single list.
        viewHolder.mSwipeLayout.setOnSwipeListener(swipeListener);
        viewHolder.mButtonTag.setTextColor(Color.WHITE);


        return convertView;

    }

    /**
     * Fills the type label, name, time text and delete control for one row, and records info as
     * mInfo; the start time is chosen by eType exactly as in getView.
     */
    public void setApplyInfo(ViewHolder viewHolder, final ApplyInfo info, final View convertView) {

        mInfo = info;
        if (info.getEType() == 1) {
            viewHolder.mTextType.setText(info.getType() + ":");
        } else {
            viewHolder.mTextType.setText(typeStr[info.getEType() - 1] + ":");
        }

        viewHolder.mTextName.setText(info.getUserName());

        int t = info.getStartTime();
        int e = info.getEndTime();

        if (info.getEType() == 5) {
            t = info.getSignTime();
        }

        if (info.getEType() == 6) {
            t = info.getSendDate();
        }

        // Type 2 rows get a fresh delete listener on every bind, so a recycled view deletes the
        // item it currently shows; the isEnabled check lets a disabled delete view ignore clicks.
        if (type == 2) {
            viewHolder.delete.setVisibility(View.VISIBLE);
            viewHolder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.delete:
                            if (v.isEnabled()) {
                                deleteCcApplyLog(info);
                            }
                            break;

                    }
                }
            });
        } else if (type == 1) {
            viewHolder.delete.setVisibility(View.GONE);
        }
        // eType 5 and 6 rows show a single moment, and all other rows show start and end, each as
        // a day plus hour and minute.
        if (info.getEType() == 5 || info.getEType() == 6) {
            viewHolder.mTextTime.setText(CalendarUtil.getDayChinaString(t * 1000L) + " "
                    + CalendarUtil.getHourMinuteString(t * 1000L));
        } else {
            viewHolder.mTextTime.setText(CalendarUtil.getDayChinaString(t * 1000L) + " "
                    + CalendarUtil.getHourMinuteString(t * 1000L) + " 至 "
                    + CalendarUtil.getDayChinaString(e * 1000L) + " "
                    + CalendarUtil.getHourMinuteString(e * 1000L));
        }
    }

    /**
     * Created with no Looper argument, so it runs messages on the thread that built the adapter;
     * the list change, redraw and toast happen there, not on the worker thread.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    ApplyInfo info = (ApplyInfo) msg.obj;
                    // remove(Object) drops the first element equal to info, and then the list is
                    // redrawn.
                    ApplyToMeAdapter.this.list.remove(info);
                    notifyDataSetChanged();
                    AlertUtil.showToast(context, "删除成功");
                    // Once the list is empty, the no-apply text matching the adapter type is made
                    // visible.
                    if (list.size() == 0) {
                        if (type == 1) {
                            mTextNoApply.setVisibility(View.VISIBLE);
                            mTextNoApply.setText("没有需要您审核的申请!");

                        } else if (type == 2) {

                            mTextNoApply.setVisibility(View.VISIBLE);
                            mTextNoApply.setText("没有抄送给您的申请!");

                        }
                    }
                    break;
                case FAIL:
                    AlertUtil.showToast(context, "删除失败,发生未知错误");
                    break;

            }
        }

    };

    /**
     * Sends the delete request with the wangcaiId from SettingInfo and the item's id; info is
     * captured so a success message names the exact object to remove.
     */
    private void deleteCcApplyLog(ApplyInfo info) {
        int wangcaiId = SettingInfo.getInstance(context).getWangcaiId();
        final int id = info.getId();
        NetWorkUtils.getInstance().deleteCcApplyLog(wangcaiId, id, new NetListener() {

            @Override
            public void onResult(final NetBaseResult result) {
                // The result is handed to a new thread, which only posts to handler; code 0 counts
                // as success and any other code as failure.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.code == 0) {
                            Message msg = Message.obtain(handler, SUCCESS, info);
                            msg.sendToTarget();
                        } else {
                            handler.sendEmptyMessage(FAIL);
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * SwipeLayouts that are currently open, added and removed as each one reports onOpen.
     */
    List<SwipeLayout> openedSwipeLayouts = new ArrayList<SwipeLayout>();


    private SwipeLayout.OnSwipeListener swipeListener = new SwipeLayout.OnSwipeListener() {
        @Override
        public void onOpen(SwipeLayout swipeLayout, boolean open) {
            if (open) {
                openedSwipeLayouts.add(swipeLayout);
            } else {
                openedSwipeLayouts.remove(swipeLayout);
            }
        }

        @Override
        public void onDragging(SwipeLayout swipeLayout, float percent) {
            // Walks from the end so that removing index i never shifts an entry still to be
            // visited; the dragging layout is closed as well if it was open.
            if (openedSwipeLayouts.size() > 0) {
                for (int i = openedSwipeLayouts.size() - 1; i >= 0; i--) {
                    openedSwipeLayouts.get(i).close();
                    openedSwipeLayouts.remove(i);
                }
            } else {

                return;
            }
        }
    };


    /**
     * Child views cached as the row's tag, so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder {
        public SwipeLayout mSwipeLayout;
        public TextView mTextYear;
        public TextView mTextName;
        public TextView mTextType;
        public TextView mTextTime;

        public TextView mButtonTag;
        public ImageView imageView;
        public TextView delete;
    }
}

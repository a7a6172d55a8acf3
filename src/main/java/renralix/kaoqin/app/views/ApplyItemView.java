/*
 * Builds one swipeable row for a list of apply records, fills it from an ApplyInfo and, for
 * pending applications, offers a delete or revoke button. Swipe events go to swipeListener, which
 * tracks open rows in openedSwipeLayouts and closes them all when a drag starts. A delete click
 * sends a network request, and the reply is handled on the main thread. On success the matching
 * local rows are removed, a toast is shown and observers of "data_apply" are notified.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.core.ApplyParseHelper;
import renralix.kaoqin.app.core.ObserverManager;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class ApplyItemView {
	private static final String[] typeStr = { "请假", "加班", "出差", "调休", "补签", "其他" };
	/**
	 * Row mode; a value of 1 changes the delete button's label to "撤销".
	 */
	private int mType;
	public SwipeLayout mView;
	private TextView mTextType;
	private TextView mTextTime;
	private TextView mButtonTag;
	private ImageView imageView;
	private TextView delete;
	private TextView mTv_applyer;
	private TextView mTv_name;
	private Context mContext;
	/**
	 * onOpen adds or removes the layout, so the list holds the layouts reported as open.
	 */
	public SwipeLayout.OnSwipeListener swipeListener = new SwipeLayout.OnSwipeListener() {
		@Override
		public void onOpen(final SwipeLayout swipeLayout, final boolean open) {
			if (open) {
				openedSwipeLayouts.add(swipeLayout);
			} else {
				openedSwipeLayouts.remove(swipeLayout);
			}
		}

		@Override
		public void onDragging(final SwipeLayout swipeLayout, final float percent) {
			// Any drag closes every layout still listed; iterating from the end lets remove(i)
			// shrink the list without skipping entries.
			if (openedSwipeLayouts.size() > 0) {
				for (int i = openedSwipeLayouts.size() - 1; i >= 0; i--) {
					openedSwipeLayouts.get(i).close();
					openedSwipeLayouts.remove(i);
				}
			}
		}
	};
	/**
	 * Declared after swipeListener, but the listener reads it only when called, by which time the
	 * field is set.
	 */
	List<SwipeLayout> openedSwipeLayouts = new ArrayList<SwipeLayout>();

	public ApplyItemView(final Context context, final int type) {
		mContext = context;
		mType = type;
		mView = (SwipeLayout) View.inflate(context, R.layout.record_item_view, null);
		mTextType = (TextView) mView.findViewById(R.id.tv_type);
		mTextTime = (TextView) mView.findViewById(R.id.tv_time);
		mButtonTag = (TextView) mView.findViewById(R.id.bt_tag);
		imageView = (ImageView) mView.findViewById(R.id.imageView1);
		delete = (TextView) mView.findViewById(R.id.delete);
		mTv_applyer = (TextView) mView.findViewById(R.id.tv_applyer);
		mTv_name = (TextView) mView.findViewById(R.id.tv_name);
	}

	public void setApplyInfo(final ApplyInfo info) {
		// Registering the listener here means swipe tracking starts only once data is bound.
		mView.setOnSwipeListener(swipeListener);
		mTv_applyer.setVisibility(View.GONE);
		mTv_name.setVisibility(View.GONE);
		// eType 1 shows the entry's own type text instead of a fixed name; other eTypes index
		// typeStr and must be 1 to 6.
		if (info.getEType() == 1) {
			mTextType.setText(info.getType() + ":");
		} else {
			mTextType.setText(typeStr[info.getEType() - 1] + ":");
		}
		int t = info.getStartTime();
		if (info.getEType() == 5) {
			t = info.getSignTime();
		}
		if (info.getEType() == 6) {
			t = info.getSendDate();
		}
		if (info.getFlag() == 1) {
			mButtonTag.setText(info.getActive() == 0 ? "管理员添加" : "自己提交");
		} else {
			// Entries whose flag is not 1 get a white "点击进入" tag, which applyType 1 then replaces
			// in dark green with who added the entry.
			mButtonTag.setText("点击进入");
			mButtonTag.setTextColor(Color.WHITE);

			if (info.getApplyType() == 0) {
				delete.setVisibility(View.VISIBLE);
				if (mType == 1) {
					delete.setText("撤销");
				}
				delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(final View arg0) {
						int id = arg0.getId();
						if (id == R.id.delete) {
							// Clicks are acted on only while the button is enabled.
							if (arg0.isEnabled()) {
								deleteApply(info.getId(), info.getApplyType());
							}
						}

					}
				});
			} else if (info.getApplyType() == 1) {
				delete.setVisibility(View.GONE);
				mButtonTag.setTextColor(mContext.getResources().getColor(R.color.dark_green));
				mButtonTag.setText(info.getActive() == 0 ? "管理员添加" : "自己提交");

			}
		}
		// eType 5 and 6 show the date and time of one moment. Flag 1 rows show only a start-end
		// time, and other rows prefix the date; seconds are multiplied by 1000L in long
		// arithmetic.
		if (info.getEType() == 5 || info.getEType() == 6) {
			mTextTime.setText(CalendarUtil.getYearMonthDayString(t * 1000L) + " " + CalendarUtil.getHourMinuteString(t * 1000L));
		} else {
			if (info.getFlag() == 1) {
				mTextTime.setText(CalendarUtil.getHourMinuteString(t * 1000L) + " - " + CalendarUtil.getHourMinuteString(info.getEndTime() * 1000L));
			} else {
				mTextTime.setText(CalendarUtil.getYearMonthDayString(t * 1000L) + " " + CalendarUtil.getHourMinuteString(t * 1000L) + "-"
						+ CalendarUtil.getHourMinuteString(info.getEndTime() * 1000L));
			}

		}
		if (info.getFlag() == 1) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty));
		}
	}

	private void deleteApply(final int applyId, final int applyType) {
		NetWorkUtils.getInstance().applyDelete(SettingInfo.getInstance(mContext).getWangcaiId(), applyId, new NetListener() {
			@Override
			public void onResult(final NetBaseResult result) {
				// The result is handled on the main looper, so the toasts and the observer call
				// run on the UI thread whichever thread delivers the reply.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result.code == 0) {
							// 清除数据
							ApplyParseHelper.deleteApplyWhere(" id=" + applyId + " and applyType=" + applyType);
							AlertUtil.showToast(mContext, "删除成功");
							ObserverManager.getInstance().callObserver("data_apply", 0);
						} else {
							AlertUtil.showToast(mContext, "删除失败");
						}
					}
				});
			}
		});
	}
}

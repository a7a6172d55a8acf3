/*
 * Inflates a swipeable record row and fills it from one ApplyInfo: a type label, time text, a
 * status tag and, for flag 1 entries, a different icon. The constructor looks up all child views
 * once, setApplyInfo binds the data, and getView returns the root for adding to a list. Unlike
 * ApplyItemView it shows only hours and minutes and offers no delete action.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.utils.CalendarUtil;

public class ApplyDetailItemView {
	/**
	 * Indexed by eType minus 1, so eType must be 1 to 6; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] typeStr = { "请假", "加班", "出差", "调休", "补签", "其他" };
	private ApplyInfo mInfo;
	private SwipeLayout mView;
	private RelativeLayout mLayoutCnt;
	private TextView mTextType;
	private TextView mTextTime;
	private TextView mButtonTag;
	private ImageView imageView;
	private TextView mTv_applyer;
	private TextView mTv_name;
	private Context mContext;

	public ApplyDetailItemView(final Context context) {
		mContext=context;
		mView = (SwipeLayout) LayoutInflater.from(context).inflate(R.layout.record_item_view, null);
		mLayoutCnt = (RelativeLayout) mView.findViewById(R.id.layout_cnt);
		mTextType = (TextView) mView.findViewById(R.id.tv_type);
		mTextTime = (TextView) mView.findViewById(R.id.tv_time);
		mButtonTag = (TextView) mView.findViewById(R.id.bt_tag);
		imageView = (ImageView) mView.findViewById(R.id.imageView1);
		mTv_applyer = (TextView) mView.findViewById(R.id.tv_applyer);
		mTv_name = (TextView) mView.findViewById(R.id.tv_name);
	}

	public RelativeLayout getLayoutCnt() {
		return mLayoutCnt;
	}

	public void setApplyInfo(final ApplyInfo info) {
		mInfo = info;
		mTv_applyer.setVisibility(View.GONE);
		mTv_name.setVisibility(View.GONE);
		mTextType.setText(typeStr[info.getEType() - 1] + ":");
		// eType 5 shows its sign time and eType 6 its send date as a single time; other types show
		// a start-to-end range.
		int t = info.getStartTime();
		if (info.getEType() == 5) {
			t = info.getSignTime();
		}
		if (info.getEType() == 6) {
			t = info.getSendDate();
		}
		// When flag is 1, or applyType is 1, the tag shows who added the entry, chosen by active.
		// Otherwise applyType 0 shows "审核中" when status is 0 and "拒绝" for any other status.
		if (info.getFlag() == 1) {
			mButtonTag.setText(info.getActive() == 0 ? "管理员添加" : "自己提交");
		} else {
			if (info.getApplyType() == 0) {
				mButtonTag.setText(info.getStatus() == 0 ? "审核中" : "拒绝");
			} else if (info.getApplyType() == 1) {
				mButtonTag.setText(info.getActive() == 0 ? "管理员添加" : "自己提交");
			}
		}
		if (info.getEType() == 5 || info.getEType() == 6) {
			// Times are in seconds; 1000L makes the multiplication long so large second counts do
			// not overflow int.
			mTextTime.setText(CalendarUtil.getHourMinuteString(t * 1000L));
		} else {
			mTextTime.setText(CalendarUtil.getHourMinuteString(t * 1000L) + " - " + CalendarUtil.getHourMinuteString(info.getEndTime() * 1000L));
		}
		if (info.getFlag() == 1) {
			imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.empty));
		}
	}

	public View getView() {
		return mView;
	}

	public ApplyInfo getApplyInfo() {
		return mInfo;
	}
}

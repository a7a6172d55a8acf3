/*
 * Shows application records, such as leave and overtime requests, grouped under year-month
 * headers, with a swipe that reveals a delete or undo button. getView picks each record's display
 * time by EType and compares its year-month with the previous record's. setApplyInfo then fills in
 * the type, time range, tag and arrow. swipeListener tracks open SwipeLayouts and closes all of
 * them when any row starts dragging. deleteApply calls the server and, on success, removes the
 * record from local storage and from the list. It casts context to AppyRecordActivity, so the
 * adapter must be created with that activity.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import renralix.kaoqin.app.ac.AppyRecordActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.core.ApplyParseHelper;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.views.SwipeLayout;

public class ApplyAdapter extends BaseAdapter {

	private List<ApplyInfo> list;
	private Context context;
	/**
	 * Indexed by EType - 1, so EType 2 gives "加班" and EType 6 gives "其他". EType 1 shows the
	 * record's own getType text instead of entry 0.
	 */
	private static final String[] typeStr = new String[] {
		"请假",
		"加班",
		"出差",
		"调休",
		"补签",
		"其他"
	};
	/**
	 * Year-month string of the previous row. It is recomputed on every getView call.
	 */
	private String yearAndMonth = "";
	private int mType;
	private TextView mTextLoading;
	public ApplyAdapter(Context context,
			List<ApplyInfo> list, int type,
			TextView mTextLoading) {
		this.context = context;
		this.list = list;
		this.mType = type;
		this.mTextLoading = mTextLoading;
	}

	@Override
	public int getCount() {
		return list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position) == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		if (convertView == null) {
			view = View.inflate(context, R.layout.record_item_haspage_view, null);
			holder = new ViewHolder();
			holder.mSwipeLayout = (SwipeLayout) view.findViewById(R.id.record_item);
			holder.mTextYear = (TextView) view.findViewById(R.id.tv_yearAndMounth);
			holder.mTextApplyer = (TextView) view.findViewById(R.id.tv_applyer);
			holder.mTextName = (TextView) view.findViewById(R.id.tv_name);
			holder.mTextType = (TextView) view.findViewById(R.id.tv_type);
			holder.mTextTime = (TextView) view.findViewById(R.id.tv_time);
			holder.mButtonTag = (TextView) view.findViewById(R.id.bt_tag);
			holder.imageView=(ImageView) view.findViewById(R.id.imageView1);
			holder.delete=(TextView) view.findViewById(R.id.delete);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		final ApplyInfo info=list.get(position);
		// The display time is startTime by default, signTime for EType 5 and sendDate for EType 6.
		// All three are seconds and are multiplied by 1000 to get milliseconds.
		int m=info.getStartTime();
		if (info.getEType()==5) {
			m=info.getSignTime();
		}
		if (info.getEType()==6) {
			m=info.getSendDate();
		}
		if (position == 0) {
			yearAndMonth = "";
		} else {
			ApplyInfo applyInfo = list.get(position-1);
			int t=applyInfo.getStartTime();
			if (applyInfo.getEType()==5) {
				t=applyInfo.getSignTime();
			}
			if (applyInfo.getEType()==6) {
				t=applyInfo.getSendDate();
			}
			// t*1000L widens to long before multiplying. Plain int math would overflow:
			// 1,700,000,000 × 1000 is far above Integer.MAX_VALUE. (long)m*1000 does the same
			// below.
			yearAndMonth = CalendarUtil.getYearMonthChinaString(t*1000L);
		}
		// A header is shown when the month differs from the previous row's. At position 0, ""
		// never equals a formatted month, so the first row always gets a header.
		if (!yearAndMonth.equals(CalendarUtil
				.getYearMonthChinaString((long)m*1000))) {
			holder.mTextYear.setVisibility(View.VISIBLE);
			holder.mTextYear.setText(CalendarUtil.getYearMonthChinaString((long)m*1000));
			holder.mTextYear.setOnClickListener(null);
		} else {
			holder.mTextYear.setVisibility(View.GONE);
		}
		setApplyInfo(holder,list.get(position),view);
		holder.mSwipeLayout.setOnSwipeListener(swipeListener);
		return view;
	}

	public void setApplyInfo(ViewHolder holder,ApplyInfo info,View view) {
		// The applicant and name fields are always hidden for these records.
		holder.mTextApplyer.setVisibility(View.GONE);
		holder.mTextName.setVisibility(View.GONE);

		if (info.getEType()==1) {
			holder.mTextType.setText(info.getType() + ":");
		}else {
			holder.mTextType.setText(typeStr[info.getEType()-1] + ":");
		}
		int t=info.getStartTime();
		int e=info.getEndTime();
		if (info.getEType()==5) {
			t=info.getSignTime();
		}
		if (info.getEType()==6) {
			t=info.getSendDate();
		}
		// With flag 1 there is no delete button, the tag shows who added the record (active 0
		// means admin, otherwise the user) and the arrow becomes an empty image. Otherwise
		// applyType 0 shows the delete button and applyType 1 hides it and turns the tag dark
		// green.
		if (info.getFlag()==1) {
			holder.delete.setVisibility(View.GONE);
			holder.mButtonTag.setTextColor(Color.WHITE);
			holder.mButtonTag.setText(info.getActive()==0?"管理员添加":"自己提交");
		}else {
			holder.mButtonTag.setText("点击进入");
			holder.mButtonTag.setTextColor(Color.WHITE);
			if (info.getApplyType()==0) {
				holder.delete.setVisibility(View.VISIBLE);
				// mType 1 relabels the swipe button "撤销".
				if (mType==1) {
					holder.delete.setText("撤销");
				}
				holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The delete request is sent only when the click comes from the delete
						// view and that view is enabled.
						if (arg0.getId()==R.id.delete&&arg0.isEnabled()) {
							deleteApply(info);
						}
					}
				});
			}else if (info.getApplyType()==1) {
				holder.delete.setVisibility(View.GONE);
				holder.mButtonTag.setTextColor(context.getResources().getColor(
						R.color.dark_green));
				holder.mButtonTag.setText(info.getActive()==0?"管理员添加":"自己提交");
			}
		}
		// EType 5 and 6 show a single moment. Every other type shows "start 至 end".
		if (info.getEType()==5||info.getEType()==6) {
			holder.mTextTime.setText(CalendarUtil
					.getDayChinaString((long)t*1000)
					+ " "
					+ CalendarUtil.getHourMinuteString((long)t*1000));
		}else {
			holder.mTextTime.setText(CalendarUtil
					.getDayChinaString((long)t*1000)
					+ " "
					+ CalendarUtil.getHourMinuteString((long)t*1000) + " 至 "
					+ CalendarUtil.getDayChinaString((long)e*1000) + " "
					+ CalendarUtil.getHourMinuteString((long)e*1000));
		}
		if (info.getFlag()==1) {
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.empty));
		}else {
			holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.list_arrow_right));
		}
	}

	private static class ViewHolder {
		public ImageView imageView;
		public TextView delete;
		public SwipeLayout mSwipeLayout;
		public TextView mTextYear;
		public TextView mTextApplyer;
		public TextView mTextName;
		public TextView mTextType;
		public TextView mTextTime;
		public TextView mButtonTag;
	}

	/**
	 * Holds the rows that are currently swiped open. onOpen adds a row on open and removes it on
	 * close.
	 */
	List<SwipeLayout> openedSwipeLayouts = new ArrayList<SwipeLayout>();
	public SwipeLayout.OnSwipeListener swipeListener = new SwipeLayout.OnSwipeListener(){
		@Override
		public void onOpen(SwipeLayout swipeLayout, boolean open) {
			if(open)openedSwipeLayouts.add(swipeLayout);
			else
				openedSwipeLayouts.remove(swipeLayout);
		}

		@Override
		public void onDragging(SwipeLayout swipeLayout, float percent) {
			// Any drag closes every open row. The loop goes backward so that removing by index
			// does not shift entries it has not reached yet.
			if(openedSwipeLayouts.size()<=0)return;
			else {
				for(int i = openedSwipeLayouts.size()-1;i>=0;i--){
					openedSwipeLayouts.get(i).close();
					openedSwipeLayouts.remove(i);
				}
			}
		}
	};

	private void deleteApply(final ApplyInfo info){

		// Sends the stored wangcaiId and the record id. The result is posted to the UI thread
		// before the list and views are touched.
		NetWorkUtils.getInstance().applyDelete(SettingInfo.getInstance(context).getWangcaiId(), info.getId(), new NetListener() {

			@Override
			public void onResult(final NetBaseResult result) {

				((AppyRecordActivity)context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Code 0 with tag 1 deletes the record locally. Code 0 with any other tag
						// does nothing and shows no toast. Any nonzero code shows the failure
						// toast.
						if(result.code==0){
							if(result.object.optInt("tag")==1){
								// The local delete matches both id and applyType, the same pair
								// that setApplyInfo uses to tell the record kinds apart.
								ApplyParseHelper.deleteApplyWhere(" id="+info.getId()+" and applyType="+info.getApplyType());
								list.remove(info);
								ApplyAdapter.this.notifyDataSetChanged();
								// When the last record is removed, the loading TextView is reused
								// to show the no-applications text.
								if (list.size()==0) {
									mTextLoading.setVisibility(View.VISIBLE);
									mTextLoading.setText(context.getString(R.string.str_no_apply));
								}
								AlertUtil.showToast(context, "删除成功");
							}
						}else
							AlertUtil.showToast(context, "删除失败");
					}
				});
			}
		});
	}
}

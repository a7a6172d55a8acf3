/*
 * Shows one day's schedule points, each row pairing a Scheduling time with its Sign record.
 * setScheduleList swaps in a new list and redraws it, and getView binds each row through
 * setScheduleData. That method builds a label from the holiday, overtime and cross-day flags. It
 * then picks a message, a tag and an icon from the sign time code and from the late, early, extra
 * and absence minutes. Rows with late, early or absence minutes become clickable and open
 * ApplyAddActivity with type 4 and the scheduled time.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.ac.ApplyAddActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.count.Scheduling;
import renralix.kaoqin.app.model.count.Sign;
import renralix.kaoqin.app.model.net.ScheduleData;
import renralix.kaoqin.app.utils.CalendarUtil;

public class DayCountAdapter extends BaseAdapter{

	private List<ScheduleData> mScheduleList;
	private Context mContext;
	
	public DayCountAdapter(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Replaces the backing list, where null is allowed and counts as zero rows, and triggers a
	 * redraw.
	 */
	public void setScheduleList(List<ScheduleData> list) {
	    mScheduleList = null;
		mScheduleList = list;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return null == mScheduleList ? 0 : mScheduleList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == mScheduleList ? null : mScheduleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;

		// The holder is attached with setTag after binding, on both paths, so newly inflated rows
		// get it as well.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.count_day_item, null);
			holder.mTextName = (TextView) convertView.findViewById(R.id.tv_day_name);
			holder.mTextHoliday = (TextView) convertView.findViewById(R.id.tv_day_holiday);
			holder.mTextTime = (TextView) convertView.findViewById(R.id.tv_day_time);
			holder.mTextMsg = (TextView) convertView.findViewById(R.id.tv_day_msg);
			holder.mTextTag = (TextView) convertView.findViewById(R.id.tv_day_tag);
			holder.mImgTag = (ImageView) convertView.findViewById(R.id.img_day_tag);
			holder.addApplyLay = (LinearLayout) convertView.findViewById(R.id.to_addApply);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		setScheduleData(convertView, mScheduleList.get(position), holder);

		convertView.setTag(holder);
		
		return convertView;
	}
	
	/**
	 * Binds one ScheduleData; d.getInfo() and d.getSign() are both used without null checks, so
	 * each item must carry both.
	 */
	private void setScheduleData(View view, final ScheduleData d, ViewHolder h) {
		final Scheduling mScheduling = d.getInfo();
		Sign mSign = d.getSign();

		// Joins labels with commas and skips the comma before the first one; a holiday name with
		// isOvertime 1 and isMorrow 1 gives the name, then the overtime label, then the cross-day
		// label.
		String s = "";
		if (!TextUtils.isEmpty(mScheduling.getHolidayName())) {
            s+= mScheduling.getHolidayName();
		}
		
		if (mScheduling.getIsOvertime() == 1) {
			String s1 = "加班";
			
			if (TextUtils.isEmpty(s)) {
			    s = s1;
			} else {
			    s += "," + s1;
			}
		}
		
		if (mScheduling.getIsMorrow() == 1) {
			
			String s1 = "跨天";
			
			if (TextUtils.isEmpty(s)) {
                s = s1;
            } else {
                s += "," + s1;
            }
		}
		
		if (TextUtils.isEmpty(s)) {
			h.mTextHoliday.setVisibility(View.GONE);
		} else {
			h.mTextHoliday.setVisibility(View.VISIBLE);
			h.mTextHoliday.setText(s);
		}
		
		String elastic = "";
		// scheduleType 1 adds the elastic label before the name; type 0 gets the sun icon and any
		// other type gets the night icon.
		if (mScheduling.getScheduleType() == 1) {
			elastic = "弹性";
		}
		
		String schedulTime = "";
		if (mScheduling.getType() == 0) {
			h.mTextName.setText(elastic + "上班");
			h.mTextName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sun_flag, 0, 0, 0);
			schedulTime = CalendarUtil.secondFormat(mScheduling.getTime(), false);
		} else {
			h.mTextName.setText(elastic + "下班");
			h.mTextName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.night_flag, 0, 0, 0);
			schedulTime = CalendarUtil.secondFormat(mScheduling.getTime(), false);
		}
		
		h.mTextTime.setText(schedulTime);
		
		// A non-negative sign time is the moment of signing; values -1 to -7 are status codes
		// handled below.
		int t = mSign.getTime();
		
		String msg = "--:--";
		String tag = "";
		
		// Set to false for codes -1, -2 and -7, so the late, early and absence overrides below do
		// not replace their tag.
		boolean okTag = true;
		int img = R.drawable.count_normal;
		
		// Sign status is worked out for overtime rows and for rows with no holiday name; a named
		// holiday without overtime only gets the holiday tag.
		if (mScheduling.getIsOvertime() == 1 || TextUtils.isEmpty(mScheduling.getHolidayName())) {
		    
		    String preMsg = null;
		    // A positive pre-sign time replaces the placeholder and is kept, so an actual sign
		    // time found later can add it in brackets.
		    if (mSign.getPreTime() > 0) {
                msg = CalendarUtil.secondFormat(mSign.getPreTime()) + "预签";
                preMsg = msg;
            }
		    
		    if (t == -1) {
		        tag = "未到时间";
		        img = R.drawable.count_time;
		        okTag = false;
		    } else if (t == -2) {
                // For an unsigned point, any absence minutes are added on a second line.
                if (mSign.getAbsenteeism() > 0) {
                    tag = "未签计旷工\n"
                          + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
                } else {
                    tag = "未签";
                }
                
                img = R.drawable.count_late;
                okTag = false;
            } else if (t == -3) {
                tag = "请假";
                img = R.drawable.count_leave;
            } else if (t == -4) {
                tag = "出差";
                img = R.drawable.count_travel;
            } else if (t == -5) {
                tag = "调休";
                img = R.drawable.count_leave;
            } else if (t == -6) {
                tag = "免签";
                img = R.drawable.count_normal;
            } else if (t == -7) {
                tag = "待打卡";
                img = R.drawable.count_time;
                okTag = false;
            } else {
                // For a real sign time, a fill-in sign wins over the pre-sign note; otherwise the
                // suffix depends on whether the scheduling type is 0.
                msg =  CalendarUtil.secondFormat(t);
                
                if (mSign.getIsFill() == 1) {
                    msg += " 补签";
                } else if (preMsg != null) {
                    msg += "(" + preMsg + ")";
                } else { 
                    if (mScheduling.getType() == 0) {
                        msg += " 签到";
                    } else {
                        msg += " 签退";
                    }
                }
            }
		} else {
		    tag = "节假日";
		    img = R.drawable.count_holiday;
		}
		
		// Overrides are checked in this order: late, early leave, extra time, absence, and finally
		// a normal tag, used only if nothing has set the tag yet. Extra time is checked without
		// okTag, so t = -2 with 30 extra minutes shows the extra tag instead of the unsigned one.
		if (okTag && mSign.getLate() > 0) {
		    
		    tag = "迟到 " + CalendarUtil.minuteToHourMinuteString(mSign.getLate());
            img = R.drawable.count_late;
		} else if (okTag && mSign.getLeave() > 0) {
            
		    tag = "早退 " + CalendarUtil.minuteToHourMinuteString(mSign.getLeave());
            img = R.drawable.count_late;
        } else if (mSign.getExtra() > 0) {
            tag = "额外 " + CalendarUtil.minuteToHourMinuteString(mSign.getExtra());
            img = R.drawable.count_normal;
        } else if (okTag && mSign.getAbsenteeism() > 0) {
            
            String t1 = "";
            // absenteeismType 1 names the cause of the absence: lateness for a type 0 point and
            // early leave for any other type.
            if (mSign.getAbsenteeismType() == 1) {
                
                if (mScheduling.getType() == 0) {
                    t1 = "迟到计";
                } else {
                    t1 = "早退计";
                }
            }
            
            tag = t1 + "旷工 " + CalendarUtil.minuteToHourMinuteString(mSign.getAbsenteeism());
            
            img = R.drawable.count_late;
        } else if (TextUtils.isEmpty(tag)) {
			tag = "正常";
			
			if (mScheduling.getType() == 0) {
                tag += "签到";
            } else {
                tag += "签退";
            }
			
			img = R.drawable.count_normal;
		}
		
		h.mTextMsg.setText(msg);
		h.mTextTag.setText(tag);
		h.mImgTag.setImageResource(img);
		// Reset on every bind because rows are recycled; otherwise an earlier row's apply link and
		// click listener would remain.
		h.addApplyLay.setVisibility(View.GONE);
		view.setOnClickListener(null);
		// This test uses only the minutes, not okTag, so the apply link can appear next to a tag
		// that is not about lateness.
		if (mSign.getLate() > 0 || mSign.getLeave() > 0 || mSign.getAbsenteeism() > 0) {
            h.addApplyLay.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ApplyAddActivity.class);
                    intent.putExtra("type", 4);
                    // startTime is in milliseconds: today's midnight plus the scheduled time in
                    // seconds times 1000, so a scheduled time of 32400 adds 32400000 ms to
                    // midnight.
                    intent.putExtra("startTime",  CalendarUtil.getTodayZeroTime() + mScheduling.getTime() * 1000L);
                    mContext.startActivity(intent);
                }
            });
        }
		
	}
	
	/**
	 * Child views of one row, kept as the row's tag.
	 */
	private final class ViewHolder {
		
		public TextView mTextName;
		public TextView mTextHoliday;
		public TextView mTextTime;
		public TextView mTextMsg;
		public TextView mTextTag;
		public ImageView mImgTag;
		public LinearLayout addApplyLay;
	}
}

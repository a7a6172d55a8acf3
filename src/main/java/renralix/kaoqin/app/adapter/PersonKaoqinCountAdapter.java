/*
 * Binds a list of ShouldItemInfo entries to rows that show a coloured dot, a type label and a
 * description, and reports taps through an optional CallBack. Row views are inflated once and
 * reused through a ViewHolder tag. Each bind installs a fresh touch listener that changes the row
 * background on press and calls back with the position on release.
 */
package renralix.kaoqin.app.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.info.ShouldItemInfo;

public class PersonKaoqinCountAdapter extends BaseAdapter {

	private Context context;
	private List<ShouldItemInfo> list;
    private CallBack callBack;
    
    /**
     * Leaves context and list null, while getCount and getView use them; those need the
     * two-argument constructor.
     */
    public PersonKaoqinCountAdapter(){
    	super();
    }
	public PersonKaoqinCountAdapter(Context context, List<ShouldItemInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives 0 rows.
		return list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position) == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.person_item_detail,
					null);
			holder = new ViewHolder();
			
			holder.tv_dot = (TextView) convertView.findViewById(R.id.tv_dot);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final ShouldItemInfo shouldItemInfo = list.get(position);
		holder.tv_type.setText(shouldItemInfo.getType() + ":"+" ");
		holder.tv_time.setText(shouldItemInfo.getDesc());
		// getSource() is used as a drawable resource id for the dot.
		holder.tv_dot.setBackgroundResource(shouldItemInfo.getSource());
		
		// Installed on every bind, so the listener captures this row's current position and item.
		setViewTouchListener(convertView,holder,position,shouldItemInfo);
		
		return convertView;
	}

	private void setViewTouchListener(final View view, final ViewHolder holder,
			final int position, final ShouldItemInfo shouldItemInfo) {

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = false;
				// Returning true on ACTION_DOWN lets the view receive the later events of the
				// gesture; only a late-type row gets a pressed background here.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if("迟到".equals(shouldItemInfo.getType())){
						view.setBackgroundResource(R.drawable.person_item_tiaoxiu);
					}else if("早退".equals(shouldItemInfo.getType())
							||"假日".equals(shouldItemInfo.getType())
							||"请假".equals(shouldItemInfo.getType())
							||"平时".equals(shouldItemInfo.getType())
							||"旷工".equals(shouldItemInfo.getType())
							||"调休".equals(shouldItemInfo.getType())
							||"周末".equals(shouldItemInfo.getType())){
					}else if("出差".equals(shouldItemInfo.getType())){
					}
					flag = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					flag = false;
					view.setBackgroundResource(R.drawable.person_item_blank);

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Release restores the blank background and reports the view and position when
					// a callback is set.
					view.setBackgroundResource(R.drawable.person_item_blank);
					flag = true;
					
					if (callBack != null) {
						callBack.clickData(view, position);
					}
				}
				return flag;
			}
		});
	}

	private static class ViewHolder {
		public TextView tv_dot;
		public TextView tv_type;
		public TextView tv_time;
	}
	
	/**
	 * Listeners read this field on release, so a later call also applies to rows already bound.
	 */
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	public interface CallBack {
		void clickData(View view, int position);
	}

}

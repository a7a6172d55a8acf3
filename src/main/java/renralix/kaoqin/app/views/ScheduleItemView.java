/*
 * Renders one schedule section as a name and a sign-in/sign-out time range in an inflated row. A
 * null section leaves both texts unchanged.
 */
package renralix.kaoqin.app.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.model.net.SectionInfo;
import renralix.kaoqin.app.utils.CalendarUtil;

public class ScheduleItemView {

	private View mView;
	private TextView mTextName;
	private TextView mTextTime;
	
	public ScheduleItemView(Context context){
		mView = LayoutInflater.from(context).inflate(R.layout.schedule_item, null);
		mTextName = (TextView) mView.findViewById(R.id.tv_name);
		mTextTime = (TextView) mView.findViewById(R.id.tv_time);
	}
	
	public void setSection(SectionInfo info){
		if(info!=null){
			String s = "";
			// Type 1 gets a marker appended after the name.
			if(info.getType() == 1){
				s = "(弹性)";
			}
			mTextName.setText(info.getName() + s + " ");
			// Both times go through CalendarUtil.secondFormat and are joined with " - ".
			mTextTime.setText( CalendarUtil.secondFormat(info.getSignIn()) + " - " + CalendarUtil.secondFormat(info.getSignOut()));
		}
	}
	
	public View getView(){
		return mView;
	}
	
}

/*
 * Shows the user menu with four clickable panels that slide in one after another. Each click
 * starts the matching activity with the current Activity as context. The constructor inflates the
 * layout before setupView wires listeners and animations.
 */
package renralix.kaoqin.app.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import renralix.kaoqin.app.ac.CardActivity;
import renralix.kaoqin.app.ac.InfoActivity;
import renralix.kaoqin.app.ac.KaoqinH5Activity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.ac.SettingActivity;
import renralix.kaoqin.app.utils.AnimationCtrl;

public class MainUserView implements View.OnClickListener{

	private View mView = null;
	private Activity mActivity;
	/**
	 * Delays in order for the staggered slide-in. Panel n uses entry n, so later panels arrive
	 * later.
	 */
	private static final long [] animationSet = {200,400,500,600,700};
	private AnimationCtrl animationCtrl;
	
	public MainUserView(Activity ac)
	{
		mActivity = ac;
		mView = LayoutInflater.from(ac).inflate(R.layout.view_user_main,null);
		animationCtrl = new AnimationCtrl();
		setupView();
	}
	
	private void setupView()
	{
		LinearLayout ll_personInfo = (LinearLayout)mView.findViewById(R.id.ll_personInfo);
		ll_personInfo.setOnClickListener(this);
		animationCtrl.slideIn(ll_personInfo, animationSet[0]);
		
		LinearLayout ll_jobInfo = (LinearLayout)mView.findViewById(R.id.ll_jobInfo);
		ll_jobInfo.setOnClickListener(this);
		animationCtrl.slideIn(ll_jobInfo, animationSet[1]);
		
		LinearLayout ll_companyInfo = (LinearLayout)mView.findViewById(R.id.ll_companyInfo);
		ll_companyInfo.setOnClickListener(this);
		animationCtrl.slideIn(ll_companyInfo, animationSet[2]);
		
		LinearLayout ll_set = (LinearLayout)mView.findViewById(R.id.ll_set);
		ll_set.setOnClickListener(this);
		animationCtrl.slideIn(ll_set, animationSet[3]);
	}
	
	public View getView()
	{
		return mView;
	}
	
	/**
	 * Job info and company info both open CardActivity and differ only in the activityType extra,
	 * 1 or 2. Personal info opens InfoActivity with 0.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_personInfo:
			toInfoActivity(0);
			break;
		case R.id.ll_jobInfo:
			toCardActivity(1);
			break;
		case R.id.ll_companyInfo:
			toCardActivity(2);
			break;
		case R.id.ll_set:
			toSettingActivity();
			break;
		default:
			break;
		}
	}

	private void toInfoActivity(int type)
	{
		Intent intent= new Intent(mActivity, InfoActivity.class);
		intent.putExtra("activityType", type);
		mActivity.startActivity(intent);
	}

	private void toCardActivity(int type)
	{
		Intent intent= new Intent(mActivity, CardActivity.class);
		intent.putExtra("activityType", type);
		mActivity.startActivity(intent);
	}

	private void toSettingActivity()
	{
		Intent intent= new Intent(mActivity, SettingActivity.class);
		mActivity.startActivity(intent);
	}

	
	/**
	 * Public and not used by the click handling above, so callers open the H5 screen directly.
	 */
	public void toKaoqinH5Activity() {
		Intent intent = new Intent(mActivity, KaoqinH5Activity.class);
		mActivity.startActivity(intent);
	}
	
}

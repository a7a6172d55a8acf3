/*
 * Shows two clock-in entries, GPS and travel. Each row slides in using its own timing value from
 * animationSet, and a tap opens GpsClockActivity with type 1 or 2 in the "type" extra.
 */
package renralix.kaoqin.app.views;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import renralix.kaoqin.app.ac.GpsClockActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.utils.AnimationCtrl;

/**
 * GPS打卡视图
 * 
 */
public class MainGpsView implements View.OnClickListener {
    private View mView = null;

    private Activity mActivity;
    private AnimationCtrl animationCtrl;

    // 各项滑入动画的时间参数
    private static final long[] animationSet = new long[] {
             200,  400 };
    
    /**
     * 构造函数
     */
    public MainGpsView(Activity ac) {
        mActivity = ac;
        mView = LayoutInflater.from(ac).inflate(R.layout.view_gps_main, null);

        // Created before setupView, because setupView starts the slide-in animations with it.
        animationCtrl = new AnimationCtrl();
        // 初始化视图
        setupView();
    }
    
    /**
     * 初始化视图
     */
    private void setupView() {
        // GPS打卡
        LinearLayout btnGps = (LinearLayout) mView.findViewById(R.id.layout_gpsClock_gps);
        btnGps.setOnClickListener(this);
        animationCtrl.slideIn(btnGps, animationSet[0]);
        // 外勤打卡
        LinearLayout btnTravel = (LinearLayout) mView.findViewById(R.id.layout_gpsClock_travel);
        btnTravel.setOnClickListener(this);
        animationCtrl.slideIn(btnTravel, animationSet[1]);
  
    }
    
    /**
     * 获取当前显示的视图
     * 
     * @return
     */
    public View getView() {
        return mView;
    }
    
    @Override
    public void onClick(View v) {
        // The GPS row sends type 1 and the travel row type 2. Clicks from any other view are
        // ignored.
        switch (v.getId()) {
            case R.id.layout_gpsClock_gps:
                // GPS打卡
                toGpsClockActivity(1);
                break;
            case R.id.layout_gpsClock_travel:
                // 出差打卡
                toGpsClockActivity(2);
                break;
        }
    }
    
    /**
     * 跳转至打卡页面
     */
    private void toGpsClockActivity(int type) {
        // 启动页面
        Intent intent = new Intent(mActivity, GpsClockActivity.class);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }
    
}

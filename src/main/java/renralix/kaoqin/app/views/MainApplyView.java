/*
 * The requests home screen. A request-type icon opens the add screen, the record controls open the
 * history screen, and the two approval rows open the pending screen. Each launch passes an integer
 * in the "type" extra. Badge state comes from shared preferences read by showApplyCount: "apply"
 * is a count shown as a number on a WaterDrop, while "copy", "pass" and "reject" are flags that
 * show a dot only when equal to 1. The constructor calls showApplyCount once, so later preference
 * changes appear only after it is called again.
 */
package renralix.kaoqin.app.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import renralix.kaoqin.app.ac.ApplyAddActivity;
import renralix.kaoqin.app.ac.ApplyToPassActivity;
import renralix.kaoqin.app.ac.AppyRecordActivity;
import renralix.kaoqin.app.ac.R;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.SpUtils;

/**
 * 申请单显示视图
 * 
 */
public class MainApplyView implements View.OnClickListener ,DropCover.OnDragCompleteListener{
    private View mView = null;

    private Activity mActivity;
    
    /**
     * Dots beside the passed and rejected records, driven by the "pass" and "reject" flags.
     */
    private ImageView iv_applyPass_point;
    private ImageView iv_applyReject_point;
    /**
     * Badge holding the pending count. It reports completed drags back through onDragFinish.
     */
    private WaterDrop tv_need_to_pass;
    private LinearLayout btn_give_to_me;
    private LinearLayout btn_need_to_pass;
    
    private ImageView iv_holiday;
    private ImageView iv_dayoff;
    private ImageView iv_addwork;
    private ImageView iv_evection;
    private ImageView iv_sign;
    private ImageView iv_other;
    /**
     * Dot shown only when the "copy" flag is exactly 1.
     */
    private ImageView tv_give_to_me;
    /**
     * 构造函数
     */
    public MainApplyView(Activity ac) {
        mActivity = ac;
        mView = LayoutInflater.from(ac).inflate(R.layout.view_apply_main, null);
        // setupView must run first, because showApplyCount uses the badge and dot views that
        // setupView looks up.
        setupView();
        showApplyCount();
       
    }

    /**
     * 初始化视图
     */
    @SuppressLint("InflateParams")
    private void setupView() {
        // 已通过申请
        TextView btnPass = (TextView) mView.findViewById(R.id.btn_applyPass);
        btnPass.setOnClickListener(this);
        
        ImageView ivPass = (ImageView) mView.findViewById(R.id.iv_applyPass);
        ivPass.setOnClickListener(this);
        
        iv_applyPass_point = (ImageView) mView.findViewById(R.id.iv_applyPass_point);
        // 我的申请
        TextView btnRequest = (TextView) mView.findViewById(R.id.btn_applyRequest);
        btnRequest.setOnClickListener(this);
        
        ImageView ivRequest = (ImageView) mView.findViewById(R.id.iv_applyRequest);
        ivRequest.setOnClickListener(this);
        
        // 已驳回申请
        TextView btnReject = (TextView) mView.findViewById(R.id.btn_applyReject);
        btnReject.setOnClickListener(this);
        
        ImageView ivReject = (ImageView) mView.findViewById(R.id.iv_applyReject);
        ivReject.setOnClickListener(this);
        iv_applyReject_point = (ImageView) mView.findViewById(R.id.iv_applyReject_point);
        // 申请选项
        iv_holiday = (ImageView) mView.findViewById(R.id.iv_holiday);
        iv_holiday.setOnClickListener(this);
        
        iv_dayoff = (ImageView) mView.findViewById(R.id.iv_dayoff);
        iv_dayoff.setOnClickListener(this);
        
        iv_addwork = (ImageView) mView.findViewById(R.id.iv_addwork);
        iv_addwork.setOnClickListener(this);
        
        iv_evection = (ImageView) mView.findViewById(R.id.iv_evection);
        iv_evection.setOnClickListener(this);
        
        iv_sign = (ImageView) mView.findViewById(R.id.iv_sign);
        iv_sign.setOnClickListener(this);
        
        iv_other = (ImageView) mView.findViewById(R.id.iv_other);
        iv_other.setOnClickListener(this);
        
        btn_need_to_pass = (LinearLayout)mView.findViewById(R.id.btn_need_to_pass);
        btn_need_to_pass.setOnClickListener(this);
        tv_need_to_pass  = (WaterDrop)mView.findViewById(R.id.tv_need_to_pass);
        tv_need_to_pass.setOnDragCompleteListener(this);
        btn_give_to_me = (LinearLayout)mView.findViewById(R.id.btn_give_to_me);
        btn_give_to_me.setOnClickListener(this);
        tv_give_to_me = (ImageView)mView.findViewById(R.id.tv_give_to_me);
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
        // Each record entry has an icon and a label that share one case, so either control opens
        // the same screen. The type sent depends on the target: the add screen receives 0 to 5,
        // the record screen 0 to 2, and the pending screen 1 or 2.
        switch (v.getId()) {
            case R.id.iv_holiday:
                // 请假
                toAddApplyActivity(0);
                break;
            case R.id.iv_addwork:
                // 加班
                toAddApplyActivity(1);
                break;
            case R.id.iv_evection:
                // 出差
                toAddApplyActivity(2);
                break;
            case R.id.iv_dayoff:
                // 调休
                toAddApplyActivity(3);
                break;
            case R.id.iv_sign:
                // 补签
                toAddApplyActivity(4);
                break;
            case R.id.iv_other:
                // 其它
                toAddApplyActivity(5);
                break;
            case R.id.iv_applyRequest:
            case R.id.btn_applyRequest:
                // 我的申请
                toApplyRecordActivity(1);
                break;
            case R.id.iv_applyPass:
            case R.id.btn_applyPass:
                // 已通过申请
                toApplyRecordActivity(0);
                break;
            case R.id.iv_applyReject:
            case R.id.btn_applyReject:
                // 已驳回申请
                toApplyRecordActivity(2);
                break;
            case R.id.btn_need_to_pass:
                // Type 1 opens the same ApplyToPassActivity as type 2 below. Only the extra tells
                // the two lists apart.
                toApplyForMeActivity(1);
                break;
            case R.id.btn_give_to_me:
                //抄送给我的
                toApplyForMeActivity(2);
                break;
            default:
                break;
        }
    }

    /**
     * 跳转至待我处理的申请页面
     */
    private void toApplyForMeActivity(int type) {
        // 启动页面
        Intent intent = new Intent(mActivity, ApplyToPassActivity.class);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }
    
    /**
     * 跳转至新增申请页面
     */
    private void toAddApplyActivity(int type) {
        // 启动页面
        Intent intent = new Intent(mActivity, ApplyAddActivity.class);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }
    
    /**
     * 跳转至申请记录页面
     */
    private void toApplyRecordActivity(int type) {
        // 启动页面
        Intent intent = new Intent(mActivity, AppyRecordActivity.class);
        intent.putExtra("type", type);
        mActivity.startActivity(intent);
    }
    /*
     * 显示待处理申请数
     */
    public void showApplyCount(){
        // A missing key reads as 0, which hides the matching badge or dot.
        int apply  = SpUtils.getInt(mActivity, "apply", 0);
        int copyCount=SpUtils.getInt(mActivity, "copy", 0);
        int passCount=SpUtils.getInt(mActivity, "pass", 0);
        int rejectCount=SpUtils.getInt(mActivity, "reject", 0);
        // Any positive count is shown as its number, so 3 shows "3". Zero or a negative value
        // hides the badge.
        if (0 < apply) {
            tv_need_to_pass.setVisibility(View.VISIBLE);
            tv_need_to_pass.setText(Integer.toString(apply)); 
        } else {
            tv_need_to_pass.setVisibility(View.GONE);
        }
        // These are flags, not counts: only exactly 1 shows the dot, so a stored 2 hides it.
        if (1 == copyCount) {//为1 显示小红点
            tv_give_to_me.setVisibility(View.VISIBLE);
        } else {
            tv_give_to_me.setVisibility(View.GONE);
        }
        if (1 == passCount) {
            iv_applyPass_point.setVisibility(View.VISIBLE);
        } else {
            iv_applyPass_point.setVisibility(View.GONE);
        }
        if (1 == rejectCount) {
            iv_applyReject_point.setVisibility(View.VISIBLE);
        } else {
            iv_applyReject_point.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDragFinish() {
        // Re-reads the preference instead of the badge text, so the toast shows the stored count
        // even if showApplyCount has not run since the count changed.
        String num = Integer.toString(SpUtils.getInt(mActivity, "apply", 0));
        AlertUtil.showToast(mActivity, "您还有" + num + "个申请尚未处理~");
    }
    
}

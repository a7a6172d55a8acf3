/*
 * Shows the details of one application, passed as the serializable extra "info", and lets the user
 * delete it. setupView chooses rows from applyType: 1 shows sender and approver, and any other
 * value shows the status, with the refusal reason when status is non-zero. It then fills the type
 * label and times, whose values are in seconds and are multiplied by 1000 for formatting. The back
 * button, the back key and a successful delete all go through closeAndToApplyList, which opens the
 * record list on a tab index and finishes.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import renralix.kaoqin.app.core.ApplyParseHelper;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.NetWorkUtils;

public class ApplyInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Indexed by getEType() - 1, so eType 1..6 map to these six labels.
	 */
	private static final String[] typeStr = new String[]{"请假","加班","出差","调休","补签","其他"};
	/**
	 * Set from the intent in setupView and read by the click and key handlers; the "info" extra
	 * must be present, as it is used without a null check.
	 */
	private ApplyInfo mInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on open even though the screen holds EditText fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_apply_info);
		setupView();
	}
	
	private void setupView() {
		ImageButton btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Button btnDel = (Button)findViewById(R.id.btn_del);
		btnDel.setOnClickListener(this);
		
		mInfo = (ApplyInfo) getIntent().getSerializableExtra("info");
		
		LinearLayout layoutUser = (LinearLayout)findViewById(R.id.layout_user);
		LinearLayout layoutReason = (LinearLayout)findViewById(R.id.layout_reason);
		EditText editDesc = (EditText)findViewById(R.id.edit_desc);
		if (mInfo.getApplyType() == 1) {
			/***申请记录 ***/
			LinearLayout layoutStatus = (LinearLayout)findViewById(R.id.layout_status);
			layoutStatus.setVisibility(View.GONE);
			layoutReason.setVisibility(View.GONE);
			layoutUser.setVisibility(View.GONE);
			btnDel.setVisibility(View.GONE);
			
			TextView tvSend = (TextView)findViewById(R.id.tv_send);
			// Active 0 shows the leader as sender, any other value shows "我" (me).
			tvSend.setText(mInfo.getActive() == 0 ? mInfo.getLeader() : "我");
			TextView tvApply = (TextView)findViewById(R.id.tv_apply);
			tvApply.setText(mInfo.getLeader());
		} else {
			LinearLayout layoutSend = (LinearLayout)findViewById(R.id.layout_send);
			LinearLayout layoutApply = (LinearLayout)findViewById(R.id.layout_apply);
			layoutSend.setVisibility(View.GONE);
			layoutApply.setVisibility(View.GONE);
			
			TextView tvStatus = (TextView)findViewById(R.id.tv_status);
			// Status 0 shows "审核中" (under review) and hides the reason and user rows; any other
			// status shows "拒绝通过" (refused) with the refusal text and leader.
			if (mInfo.getStatus() == 0) {
				layoutReason.setVisibility(View.GONE);
				layoutUser.setVisibility(View.GONE);
				tvStatus.setText("审核中");
			} else {
				tvStatus.setText("拒绝通过");
				EditText editReason = (EditText)findViewById(R.id.edit_reason);
				editReason.setText(mInfo.getRefuse());
				TextView tvUser = (TextView)findViewById(R.id.tv_user);
				tvUser.setText(mInfo.getLeader());
			}
		}
		editDesc.setText(mInfo.getDesc());
		
		TextView tvTag = (TextView)findViewById(R.id.tv_tag);
		// An eType outside 1..6 throws ArrayIndexOutOfBoundsException here.
		tvTag.setText(typeStr[mInfo.getEType() - 1] + "申请：");

		TextView tvTagDate = (TextView)findViewById(R.id.tv_tag_date);
		TextView tvTagTime = (TextView)findViewById(R.id.tv_tag_time);
		// A re-sign (eType 5) has one sign time instead of a start–end range.
		if (mInfo.getEType() == 5) {
			// Multiplying by the long literal 1000l does the seconds-to-milliseconds step in long
			// arithmetic, so a value like 1,500,000,000 does not overflow even if the getter
			// returns int.
			tvTagDate.setText(CalendarUtil.getYearMonthDayString(mInfo.getSignTime() * 1000l));
			tvTagTime.setText(CalendarUtil.getHourMinuteString(mInfo.getSignTime() * 1000l));
		} else {
			tvTagDate.setText(CalendarUtil.getYearMonthDayString(mInfo.getStartTime() * 1000l));
			tvTagTime.setText(CalendarUtil.getHourMinuteString(mInfo.getStartTime() * 1000l) +
					" - " + CalendarUtil.getHourMinuteString(mInfo.getEndTime() * 1000l));
		}
		

		TextView tvSendDate = (TextView)findViewById(R.id.tv_send_date);
		TextView tvSendTime = (TextView)findViewById(R.id.tv_send_time);
		tvSendDate.setText(CalendarUtil.getYearMonthDayString(mInfo.getSendDate() * 1000l));
		tvSendTime.setText(CalendarUtil.getHourMinuteString(mInfo.getSendDate() * 1000l));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			closeAndToApplyList(mInfo.getApplyType(), mInfo.getStatus());
			break;
		case R.id.btn_del:
			deleteApply(mInfo.getId(), mInfo.getApplyType(),mInfo.getStatus());
			break;
		default:
			break;
		}
	}
	
	/**
	 * On code 0 it removes the matching local row, shows a success toast and returns to the list;
	 * otherwise it only shows a failure toast and stays.
	 */
	public void deleteApply(final int applyId, final int applyType,final int status){
		NetWorkUtils.getInstance().applyDelete(SettingInfo.getInstance(this).getWangcaiId(),applyId, new NetListener() {
			@Override
			public void onResult(NetBaseResult result) {
				if(result.code == 0){
                    // The local row is matched on both id and applyType, the two ints joined into
                    // a where clause.
                    ApplyParseHelper.deleteApplyWhere(" id="+applyId+" and applyType="+applyType);
					showToastMsg(ApplyInfoActivity.this, "删除成功");
					closeAndToApplyList(applyType, status);
				} else {
					showToastMsg(ApplyInfoActivity.this, "删除失败");
				}
			}
		});
	}

    /**
     * Chooses the list tab: applyType 1 gives 0, applyType 0 with status 1 gives 2, and anything
     * else gives 1; e.g. applyType 0, status 0 gives 1.
     */
    private void closeAndToApplyList(int applyType, int status) {
        Intent intent = new Intent(this,AppyRecordActivity.class);
        int type = 1;
        if (applyType == 1) {
            type = 0;
        } else if (applyType == 0 && status == 1)  {
            type = 2;
        }
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key event is still passed to super after the list is opened.
			closeAndToApplyList(mInfo.getApplyType(), mInfo.getStatus());
		}
		return super.onKeyDown(keyCode, event);
	}

}

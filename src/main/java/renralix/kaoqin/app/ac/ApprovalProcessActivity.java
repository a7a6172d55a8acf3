/*
 * Shows one application passed in the launching Intent as a detail screen and, in approval mode,
 * lets the user agree to it or reject it with a comment. onCreate binds the views (init), then
 * reads the Intent extras and the current user id (initOther), then fills every section
 * (loadData); that order matters because loadData reads applyInfo, type and mType. Agree and
 * reject go through showLoadingDialog, then getAuditApplyFlowFromNet, then a success, warning or
 * error dialog, all working on the shared pDialog, with countDownTimer timing the dialog changes.
 * Deleting calls the server, removes local rows, broadcasts a sync request and returns to the
 * record list.
 */
package renralix.kaoqin.app.ac;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import renralix.kaoqin.app.core.ApplyParseHelper;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.ApplyInfo;
import renralix.kaoqin.app.model.info.ApplyPro;
import renralix.kaoqin.app.model.info.BindResultInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.CheckEmojiUtils;
import renralix.kaoqin.app.utils.CommonUtils;
import renralix.kaoqin.app.utils.MyUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.pedant.sweetAlert.SweetAlertDialog;

public class ApprovalProcessActivity extends BaseActivity implements android.view.View.OnClickListener {

	private TextView tv_title;
	private ImageButton btn_back;
	private TextView tv_apply_name;
	private TextView tv_apply_time;
	private TextView tv_type;
	private TextView tv_etype;
	private LinearLayout ll_approval;
	private TextView tv_start;
	private TextView tv_detail;
	private LinearLayout ll_start;
	private LinearLayout ll_chuchai;
	private RelativeLayout rl_approal;
	private ImageView iv_pen;
	private EditText edit_desc;
	private Button bt_ok;
	private Button bt_no;
	private LinearLayout ll_add;
	private View apply_View;
	/**
	 * Screen mode from the "type" extra: 1 shows the approval form and an approval title, 2 hides
	 * the form, and both send Back to ApplyToPassActivity.
	 */
	private int type;
	private ApplyInfo applyInfo;
	private LinearLayout ll_content;
	private TextView tv_apply_content;
	private Button btn_delete;
	private LinearLayout ll_process;
	private LinearLayout ll_apply_flow;
	private LinearLayout ll_approval_end;
	private LinearLayout ll_state;
	/**
	 * From the "mType" extra: 1 shows the status row when there are no steps and relabels the
	 * delete button, 1 or 2 shows the delete button, 0 makes closeActivity pick list tab 0.
	 */
	private int mType;
	/**
	 * The "eType" extra, only passed on when navigating away; showApplyStyle uses the
	 * application's own eType in a local of the same name.
	 */
	private int eType;
	private LinearLayout ll_auditor;
	private TextView tv_state;
	private TextView tv_auditor;
	/**
	 * Logged-in user id, compared with each step's user so a pending step for this user reads as
	 * waiting for me.
	 */
	private int userId;
	/**
	 * Running dialog timer, kept so destroyCountTimer can cancel it before a new request and when
	 * the Activity stops or is destroyed.
	 */
	private CountDownTimer countDownTimer = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval);
		// init must run first, because initOther writes the title into tv_title and loadData fills
		// the other bound views.
		init();
		initOther();
		loadData();
	}

	private void initOther() {
		// Every show method except the header block dereferences applyInfo, so the "info" extra is
		// required; missing int extras default to 0.
		applyInfo = (ApplyInfo) getIntent().getSerializableExtra("info");
		type = getIntent().getIntExtra("type", 0);
		mType = getIntent().getIntExtra("mType", 0);
		eType = getIntent().getIntExtra("eType", 0);
		userId = BindResultInfo.getInstance(this).getUserId();

		if(type==1) {
			tv_title.setText("审批流程");
		}else {
			tv_title.setText("申请详情");
		}
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_apply_name = (TextView) findViewById(R.id.tv_apply_name);
		tv_apply_time = (TextView) findViewById(R.id.tv_apply_time);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_etype = (TextView) findViewById(R.id.tv_etype);
		ll_approval = (LinearLayout) findViewById(R.id.ll_approval);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_detail = (TextView) findViewById(R.id.tv_detail);
		ll_start = (LinearLayout) findViewById(R.id.ll_start);
		ll_chuchai = (LinearLayout) findViewById(R.id.ll_chuchai);
		rl_approal = (RelativeLayout) findViewById(R.id.rl_approal);
		iv_pen = (ImageView) findViewById(R.id.iv_pen);
		edit_desc = (EditText) findViewById(R.id.edit_desc);
		bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_no = (Button) findViewById(R.id.bt_no);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		// Vertical so the step rows that showProcess adds stack one under another.
		ll_add.setOrientation(LinearLayout.VERTICAL);
		// Same view as ll_apply_flow; showProcess looks up the step-0 header widgets inside it.
		apply_View = findViewById(R.id.ll_apply_flow);
		ll_content = (LinearLayout) findViewById(R.id.ll_content);
		tv_apply_content = (TextView) findViewById(R.id.tv_apply_content);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		ll_process = (LinearLayout) findViewById(R.id.ll_process);
		ll_apply_flow = (LinearLayout) findViewById(R.id.ll_apply_flow);
		ll_approval_end = (LinearLayout) findViewById(R.id.ll_approval_end);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		tv_state = (TextView) findViewById(R.id.tv_state);
		ll_auditor = (LinearLayout) findViewById(R.id.ll_auditor);
		tv_auditor = (TextView) findViewById(R.id.tv_auditor);
	}

	private void loadData() {
		if (applyInfo != null) {
			String userName = applyInfo.getUserName();
			if (!TextUtils.isEmpty(userName)) {
				tv_apply_name.setText(applyInfo.getUserName());
			}
			// sendDate is in seconds; multiplying by the long 1000L keeps the milliseconds from
			// overflowing int, e.g. 1,500,000,000 s would exceed the int range as milliseconds.
			String time = CalendarUtil.getYearMonthDayString(applyInfo.getSendDate() * 1000L) + " " + CalendarUtil.getHourMinuteString(applyInfo.getSendDate() * 1000L);
			if (!TextUtils.isEmpty(time)) {
				tv_apply_time.setText(time);
			}
		}
		// showApplyState and showProcess both test for an empty step list: the first hides the
		// flow panels, the second then returns early.
		showApplyStyle();
		showStartTime();
		showEvectionAddress();
		showApplyDesc();
		showApplyContent();
		showApplyState();
		showAppro();
		showProcess();
		showDeleteRecordButton();
	}

	private void showApplyState() {
		// With no approval steps the flow panels are hidden; with mType 1 the status shows as
		// request for 0, reject for 1 and pass for any other value, otherwise the leader is shown
		// as auditor when non-empty.
		if (applyInfo.getApplyPro() == null || applyInfo.getApplyPro().size() == 0) {
			ll_process.setVisibility(View.GONE);
			ll_apply_flow.setVisibility(View.GONE);
			ll_approval_end.setVisibility(View.GONE);
			if (mType == 1) {
				ll_state.setVisibility(View.VISIBLE);
				tv_state.setText(applyInfo.getStatus() == 0 ? getString(R.string.btn_applyRequest) : applyInfo.getStatus() == 1 ? getString(R.string.btn_applyReject) : getString(R.string.btn_applyPass));
				ll_auditor.setVisibility(View.GONE);
			} else {
				ll_state.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(applyInfo.getLeader())) {
					ll_auditor.setVisibility(View.VISIBLE);
					tv_auditor.setText(applyInfo.getLeader());
				}
			}
		}
	}

	private void showApplyContent() {
		// Only eType 6 has a free-text content section; every other type hides it.
		if (applyInfo.getEType() == 6) {
			ll_content.setVisibility(View.VISIBLE);
			tv_apply_content.setText(applyInfo.getContent());
		} else {
			ll_content.setVisibility(View.GONE);
		}
	}

	private void showApplyDesc() {
		tv_detail.setText(applyInfo.getDesc());
	}

	private void showAppro() {
		// Listeners for bt_ok and bt_no are registered only here, so approve and reject clicks
		// reach onClick only in approval mode.
		if (type == 1) {
			ll_approval.setVisibility(View.VISIBLE);
			rl_approal.setVisibility(View.VISIBLE);

			bt_ok.setOnClickListener(this);
			bt_no.setOnClickListener(this);

			edit_desc.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// count is the number of characters just inserted, so deletions fall to the
					// else branch.
					if (count > 0) {
						iv_pen.setVisibility(View.INVISIBLE);
					} else {
						iv_pen.setVisibility(View.VISIBLE);
					}
				}

				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
					iv_pen.setVisibility(View.VISIBLE);
				}

				// afterTextChanged runs last in each edit, so the pen icon ends up hidden after any
				// change that leaves text, and shown again once the text is cleared.
				public void afterTextChanged(Editable arg0) {
					iv_pen.setVisibility(arg0.length() > 0 ? View.INVISIBLE : View.VISIBLE);
				}
			});

		} else if (type == 2) {
			ll_approval.setVisibility(View.GONE);
			rl_approal.setVisibility(View.GONE);
		}
	}

	private void showEvectionAddress() {
		List<AddressInfo> address = applyInfo.getAddress();
		// Adds one horizontal row per address, labelled with a 1-based position, so the third
		// address reads "地点3"; the text is the address followed by the name.
		if (address != null && address.size() != 0) {
			ll_chuchai.setVisibility(View.VISIBLE);
			for (int i = 0; i < address.size(); i++) {

				String name = address.get(i).getName();
				String details = address.get(i).getAddress();

				LinearLayout ll = new LinearLayout(this);
				ll.setOrientation(LinearLayout.HORIZONTAL);

				TextView tvIndex = new TextView(this);
				TextView tvTitle = new TextView(this);

				tvIndex.setText("地点" + (i + 1) + ":  ");
				tvIndex.setTextSize(17);

				LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// dip2px turns the dp margin into pixels for this screen's density.
				para.leftMargin = MyUtils.dip2px(this, 23);
				para.bottomMargin = MyUtils.dip2px(this, 2);

				ll.addView(tvIndex, para);

				tvTitle.setText(details + name);
				tvTitle.setTextSize(15);

				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params1.bottomMargin = MyUtils.dip2px(this, 2);
				ll.addView(tvTitle, params1);

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

				ll_chuchai.addView(ll, params2);
			}
		} else {
			ll_chuchai.setVisibility(View.GONE);
		}
	}

	/**
	 * Indexed by eType - 1, so eType must be 1 to 6; eType 0 would index -1 and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] typeStr = new String[] { "请假 : ", "加班", "出差", "调休", "补签", "其他" };

	private void showApplyStyle() {
		int eType = applyInfo.getEType();
		if (eType == 1) {
			tv_type.setText(applyInfo.getType());
		} else {
			// INVISIBLE rather than GONE keeps the row's space in the layout.
			tv_type.setVisibility(View.INVISIBLE);
		}
		tv_etype.setText(typeStr[eType - 1]);
	}

	private void showStartTime() {
		int t = 0;
		int e = 0;
		// eType 6 has no time row; eType 5 shows the single signTime; every other type shows
		// start, "至", then end, each converted from seconds.
		if (applyInfo.getEType() == 6) {
			ll_start.setVisibility(View.GONE);
		} else {
			t = applyInfo.getStartTime();
			e = applyInfo.getEndTime();
			if (applyInfo.getEType() == 5) {
				t = applyInfo.getSignTime();
				tv_start.setText(CalendarUtil.getYearMonthDayString(t * 1000L) + " " + CalendarUtil.getHourMinuteString(t * 1000L));
			} else {
				tv_start.setText(CalendarUtil.getYearMonthDayString(t * 1000L) + " " + CalendarUtil.getHourMinuteString(t * 1000L) + " " + "至" + " " + CalendarUtil.getYearMonthDayString(e * 1000L) + " "
						+ CalendarUtil.getHourMinuteString(e * 1000L));
			}
		}
	}

	@Override
	public void onClick(View v) {
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		int rsId = applyInfo.getId();
		// agree is 1 only for the OK button and 0 for any other view; it and desc are read on
		// every click but used only by the approve and reject case.
		int agree = v.getId() == R.id.bt_ok ? 1 : 0;
		final String desc = edit_desc.getText().toString();
		switch (v.getId()) {
			case R.id.btn_back: {
				// Approval-mode screens return to the pending list; others go back to the record
				// list through closeActivity, and the same choice is made in onKeyDown.
				if (type == 1 || type == 2) {
					Intent intent = new Intent(this, ApplyToPassActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("eType", eType);
					startActivity(intent);
					finish();
				} else {
					closeActivity(mType, eType, applyInfo.getApplyType(), applyInfo.getStatus());
				}
			}
			break;
			case R.id.bt_ok:
			case R.id.bt_no: {
				// Drops a second rapid tap so one decision is not submitted twice.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				// Rejects the comment before any dialog or request is started.
				if (CheckEmojiUtils.containsEmoji(desc)) {
					AlertUtil.showToast(this, "亲,审核意见里不能包含表情~");
					return;
				}
				showLoadingDialog(wangcaiId, rsId, agree, desc);
			}
			break;
			case R.id.btn_delete: {
				deleteApply(applyInfo.getId(), applyInfo.getApplyType(), applyInfo.getStatus());
			}
			break;
		}
	}

	/**
	 * Chooses the record-list tab: 0 when mType is 0 or applyType is 1, 2 when applyType is 0 and
	 * status is 1, else 1; e.g. mType 2, applyType 0, status 1 gives 2.
	 */
	private void closeActivity(int mType, int eType, int applyType, int status) {
		// 返回到申请记录界面
		Intent intent = new Intent(this, AppyRecordActivity.class);
		int type = 1;
		if (mType == 0 || applyType == 1) {
			type = 0;
		} else if (applyType == 0 && status == 1) {
			type = 2;
		}
		intent.putExtra("type", type);
		intent.putExtra("eType", eType);
		startActivity(intent);
		finish();
	}

	private void getAuditApplyFlowFromNet(int wangcaiId, int rsId, int agree, String desc) {
		// Cancels any timer left from an earlier result so its onFinish cannot act on the dialog
		// of this new request, as when the warning dialog resubmits.
		destroyCountTimer();
		// 请求网络
		NetWorkUtils.getInstance().getAuditApplyFlow(wangcaiId, rsId, agree, desc, new NetListener() {
			@Override
			public void onResult(final NetBaseResult result) {
				// Dialog changes are posted with runOnUiThread so they run on the main thread
				// whatever thread delivers the result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int code = result.code;
						// Codes 2040500 to 2040502 and any other non-zero code all end in the
						// error dialog; 2040503 asks for confirmation and 0 is success.
						if (code == 2040500 || code == 2040501 || code == 2040502) {
							// 错误框
							showErrorResultDialog(code);
						} else if (code == 2040503) {
							// 警告框
							showWarningResultDialog();
						} else if (code == 0) {
							// 成功框
							showSuccessResultDialog();
						} else {
							// 错误框
							showErrorResultDialog(code);
						}
					}
				});
			}
		});
	}

	private void showSuccessResultDialog() {
		// The first tick comes right away, since 1700 ms exceeds the 1200 ms interval, switching
		// the dialog to success; onFinish returns to the pending list after about 1.7 s.
		countDownTimer = new CountDownTimer(1700, 1200) {
			@Override
			public void onFinish() {
				Intent intent = new Intent(ApprovalProcessActivity.this, ApplyToPassActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("eType", eType);
				if (pDialog != null) {
					pDialog.closeOptionsMenu();
				}
				startActivity(intent);
				finish();
			}

			@Override
			public void onTick(long millisUntilFinished) {
				if (pDialog != null) {
					pDialog.setTitleText("审核成功").changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
					pDialog.cancelConfirmButton();
				}
			}
		}.start();
	}

	/**
	 * Single dialog shared by the submit, success, warning and error states; showLoadingDialog
	 * replaces it and the result handlers restyle it in place.
	 */
	private SweetAlertDialog pDialog;

	private void showWarningResultDialog() {
		if (pDialog != null) {
			// Has no timer: the dialog stays until the user either dismisses it or confirms
			// rejection.
			pDialog.setTitleText(NetErrorCode.getCodeMsg(2040503)).setCancelText("我知道了").setConfirmText("驳回申请").changeAlertType(SweetAlertDialog.WARNING_TYPE);
			pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.cancel();
				}
			});
			pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					pDialog.cancel();
					// Resubmits the same application with agree 0 and the current comment;
					// showLoadingDialog builds a fresh pDialog for it.
					showLoadingDialog(SettingInfo.getInstance(ApprovalProcessActivity.this).getWangcaiId(), applyInfo.getId(), 0, edit_desc.getText().toString());
				}
			});
		}
	}

	private void showErrorResultDialog(final int code) {
		countDownTimer = new CountDownTimer(1700, 1200) {
			@Override
			public void onFinish() {
				if (pDialog != null) {
					pDialog.cancel();
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {
				// Codes 2040500 to 2040502 get their own message and any other code shows the
				// no-network text; onFinish only closes the dialog, so the user stays on the
				// screen.
				String codeInfo = null;
				if (code == 2040500){
					codeInfo = NetErrorCode.getCodeMsg(2040500);
				}else if (code == 2040501){
					codeInfo = NetErrorCode.getCodeMsg(2040501);
				}else if (code == 2040502){
					codeInfo = NetErrorCode.getCodeMsg(2040502);
				}else{
					codeInfo = getString(R.string.str_no_net_access);
				}
				if (pDialog != null) {
					pDialog.setTitleText(codeInfo).changeAlertType(SweetAlertDialog.ERROR_TYPE);
					pDialog.cancelConfirmButton();
					pDialog.setCanceledOnTouchOutside(true);
				}
			}
		}.start();
	}

	private void showLoadingDialog(int wangcaiId, int rsId, int agree, String desc) {
		// An open dialog is cancelled before the new one is built, so only one is ever shown.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.cancel();
			pDialog = null;
		}
		pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.str_submiting));
		pDialog.show();
		// Not cancelable while the request runs, so Back cannot hide the progress state.
		pDialog.setCancelable(false);
		getAuditApplyFlowFromNet(wangcaiId, rsId, agree, desc);
	}

	private void showProcess() {
		// No steps means no flow; otherwise the header row is filled as step 0 with the
		// applicant's name and send time.
		if (applyInfo.getApplyPro() == null || applyInfo.getApplyPro().size() == 0)
			return;
		View v_line_top = apply_View.findViewById(R.id.v_line_top);
		v_line_top.setVisibility(View.INVISIBLE);
		TextView tv_apply_name = (TextView) apply_View.findViewById(R.id.tv_apply_name);
		tv_apply_name.setText(applyInfo.getUserName());
		TextView tv_apply_time = (TextView) apply_View.findViewById(R.id.tv_apply_time);
		tv_apply_time.setText(CalendarUtil.getYearMonthDayString(applyInfo.getSendDate() * 1000L) + " " + CalendarUtil.getHourMinuteString(applyInfo.getSendDate() * 1000L));
		TextView tv_apply_title = (TextView) apply_View.findViewById(R.id.tv_apply_title);
		tv_apply_title.setVisibility(View.VISIBLE);
		tv_apply_title.setText("步骤0");
		tv_apply_title.setTextColor(Color.WHITE);
		List<ApplyPro> list = applyInfo.getApplyPro();
		int totalHeight = 0;
		// Starts at MAX_VALUE so nothing counts as pending until the active step is met; later
		// steps whose index is above it get status -1, e.g. indices 1, 2, 3 with step 2 active
		// mark only step 3; the status change is written into applyInfo's own step objects.
		int active = Integer.MAX_VALUE;
		for (int i = 0; i < list.size(); i++) {
			ApplyPro applyPro = list.get(i);
			if (applyPro.getActive() == 1) {
				active = applyPro.getIndex();
			}
			if (applyPro.getIndex() > active) {
				applyPro.setStatus(-1);
			}
			View view = View.inflate(this, R.layout.approval_process_item, null);

			// measure(0, 0) measures the row with unspecified size; ll_add's height is then set to
			// the running sum of row heights after each row is added.
			view.measure(0, 0);
			totalHeight += view.getMeasuredHeight();
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_add.getLayoutParams();
			layoutParams.height = totalHeight;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			ll_add.setLayoutParams(layoutParams);
			ll_add.addView(view, params);

			View top_line = view.findViewById(R.id.v_top_line);
			TextView time = (TextView) view.findViewById(R.id.tv_apply_time);
			View line_top = view.findViewById(R.id.v_line_top);
			TextView dot = (TextView) view.findViewById(R.id.tv_ok_dot);
			View line_bottom = view.findViewById(R.id.v_line_bottom);
			View line_align = view.findViewById(R.id.v_line);
			TextView name = (TextView) view.findViewById(R.id.tv_apply_name);
			TextView title = (TextView) view.findViewById(R.id.tv_apply_title);
			TextView comment = (TextView) view.findViewById(R.id.tv_apply_comment);
			View split = view.findViewById(R.id.v_split);
			TextView reason = (TextView) view.findViewById(R.id.tv_apply_reason);

			// Pending steps (status -1) use the grey line colour and the loading dot, and hide
			// time, comment and title.
			if (applyPro.getStatus() == -1) {
				top_line.setVisibility(View.VISIBLE);
				line_top.setVisibility(View.VISIBLE);

				top_line.setBackgroundColor(getResources().getColor(R.color.approval_line_color));
				line_top.setBackgroundColor(getResources().getColor(R.color.approval_line_color));
				dot.setBackgroundResource(R.drawable.loading_dot);
				dot.setText(applyPro.getIndex() + "");

				line_bottom.setBackgroundColor(getResources().getColor(R.color.approval_line_color));
				line_align.setBackgroundColor(getResources().getColor(R.color.approval_line_color));

				name.setText(applyPro.getUserId() == userId ? "等待我处理" : "等待处理人 : " + applyPro.getUserName());
				time.setVisibility(View.INVISIBLE);
				comment.setVisibility(View.INVISIBLE);
				title.setVisibility(View.INVISIBLE);
				title.setText(applyPro.getName());
				split.setVisibility(View.GONE);
				reason.setVisibility(View.GONE);

			} else {
				top_line.setVisibility(View.VISIBLE);
				line_top.setVisibility(View.VISIBLE);

				top_line.setBackgroundColor(getResources().getColor(R.color.blue_ok));
				line_top.setBackgroundColor(getResources().getColor(R.color.blue_ok));
				dot.setBackgroundResource(R.drawable.ok_dot);
				dot.setText(applyPro.getIndex() + "");

				line_bottom.setBackgroundColor(getResources().getColor(R.color.blue_ok));
				line_align.setBackgroundColor(getResources().getColor(R.color.blue_ok));

				name.setText(applyPro.getUserName());
				time.setVisibility(View.VISIBLE);
				time.setText(CalendarUtil.getYearMonthDayString(applyPro.getAuditTime() * 1000L) + " " + CalendarUtil.getHourMinuteString(applyPro.getAuditTime() * 1000L));
				title.setVisibility(View.VISIBLE);
				title.setText(applyPro.getName());
				// Status 1 reads as agreed and any other status as rejected; getRefuse() text is
				// shown as the reason whenever it is non-empty.
				comment.setText(applyPro.getStatus() == 1 ? "同意" : "驳回");
				if (!TextUtils.isEmpty(applyPro.getRefuse())) {
					split.setVisibility(View.VISIBLE);
					reason.setVisibility(View.VISIBLE);
					reason.setText((applyPro.getStatus() == 1 ? "同意理由 : " : "驳回理由 : ") + applyPro.getRefuse());
				} else {
					split.setVisibility(View.GONE);
					reason.setVisibility(View.GONE);
				}
				// Returns after drawing a status 0 step, so no later rows are added; statuses 1,
				// 0, 1 draw only the first two steps.
				if (applyPro.getStatus() == 0) {
					return;
				}
			}
		}
	}

	private void showDeleteRecordButton() {
		// mType 1 relabels the button as revoking the record; mType 2 keeps the layout's label.
		if (mType == 1 || mType == 2) {
			if (mType == 1) {
				btn_delete.setText("撤销申请记录");
			}
			btn_delete.setVisibility(View.VISIBLE);
			btn_delete.setOnClickListener(this);
		} else {
			btn_delete.setVisibility(View.GONE);
		}
	}

	/**
	 * On code 0 the local rows for this id and applyType are deleted, a sync broadcast is sent,
	 * and the screen returns to the record list; any other code shows a failure toast and stays.
	 */
	public void deleteApply(int id, int applyType, int status) {
		NetWorkUtils.getInstance().applyDelete(SettingInfo.getInstance(this).getWangcaiId(), id, new NetListener() {

			@Override
			public void onResult(NetBaseResult result) {
				if (result.code == 0) {
					ApplyParseHelper.deleteApplyWhere(" id=" + id + " and applyType=" + applyType);

					Intent intent = new Intent("com.wangcaidevice.activity.request_syncdata");
					sendBroadcast(intent);

					showToastMsg(ApprovalProcessActivity.this, "删除成功");
					closeAndToApplyList(applyType, status);
				} else {
					showToastMsg(ApprovalProcessActivity.this, "删除失败");
				}

			}
		});
	}

	/**
	 * Same tab mapping as closeActivity without the mType test: applyType 1 gives 0, applyType 0
	 * with status 1 gives 2, everything else 1.
	 */
	private void closeAndToApplyList(int applyType, int status) {
		// 返回到申请记录界面
		Intent intent = new Intent(this, AppyRecordActivity.class);
		int type = 1;
		if (applyType == 1) {
			type = 0;
		} else if (applyType == 0) {
			if (status == 1) {
				type = 2;
			} else {
				type = 1;
			}
		}
		intent.putExtra("type", type);
		intent.putExtra("eType", eType);
		startActivity(intent);
		finish();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (type == 1 || type == 2) {
				Intent intent = new Intent(ApprovalProcessActivity.this, ApplyToPassActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("eType", eType);
				startActivity(intent);
				finish();
			} else {
				closeActivity(mType, eType, applyInfo.getApplyType(), applyInfo.getStatus());
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the timer so onFinish cannot navigate or cancel the dialog after the screen has
		// stopped, then closes the dialog window.
		destroyCountTimer();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyCountTimer();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Setting the field to null makes repeated calls, as from onStop then onDestroy, no-ops.
	 */
	private void destroyCountTimer() {
		if (countDownTimer != null) { // 取消弹框倒计时
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}

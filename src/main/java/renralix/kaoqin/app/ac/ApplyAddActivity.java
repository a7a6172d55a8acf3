/*
 * Collects and submits one attendance application, whose kind comes from the "type" extra; that
 * value indexes typeStr and is sent to the server as index plus one. onCreate reads the type and
 * default times, setupView binds the widgets, and initView seeds the leave categories and calls
 * setType. setType toggles rows for the kind and starts two fetches: approval flows, parsed off
 * the main thread and delivered to handler, and for annual leave or type 3 the remaining balance,
 * delivered to mHandler. Picker screens report back through onActivityResult under request codes
 * 519, 520 and 521. Send runs checkForm, then clickData builds the JSON payload and
 * showLoadingDialog submits it and closes the screen on success.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.dao.ModelQueryList;
import renralix.kaoqin.app.dao.ModelQuery;
import renralix.kaoqin.app.dialog.DateTimePickerDialog;
import renralix.kaoqin.app.model.info.AddressInfo;
import renralix.kaoqin.app.model.info.ApplyFlowInfo;
import renralix.kaoqin.app.model.info.AuditUserInfo;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.info.VacationInfo;
import renralix.kaoqin.app.net.NetBaseResult;
import renralix.kaoqin.app.net.NetListener;
import renralix.kaoqin.app.utils.AlertUtil;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.CheckEmojiUtils;
import renralix.kaoqin.app.utils.CommonUtils;
import renralix.kaoqin.app.utils.NetErrorCode;
import renralix.kaoqin.app.utils.NetWorkUtils;
import renralix.kaoqin.app.widgets.wheelview.ArrayWheelAdapter;
import renralix.pedant.sweetAlert.SweetAlertDialog;

public class ApplyAddActivity extends BaseActivity implements OnClickListener {

	/**
	 * what-code for the flow list message; getApplyFlow obtains the message with it and handler
	 * acts only on it.
	 */
	private static final int SUCCESS = 1;

	private RelativeLayout mLayoutVacation;
	private TextView mTextVacation;
	private EditText mEditDesc;

	private TextView mTextStartTag;
	private RelativeLayout mLayoutStart;
	private RelativeLayout mLayoutEnd;
	private TextView mTextStart;
	private TextView mTextEnd;
	private TextView mApply_style;
	private TextView mApply_time;
	private TextView mManager;
	private RelativeLayout mLayout_apply;

	private View flow;
	private RelativeLayout rl_flow_to;

	private View mTimeTip;
	private RelativeLayout mLayoutTimeTip;
	private TextView mTextLabelAllTime;
	private TextView mTextAllTime;
	private TextView mTextLabelApplyTime;
	private TextView mTextApplyTime;

	/**
	 * Set to the current year by clickWithSelectTime; the day loop stops once the calendar passes
	 * it.
	 */
	private int mYear = 0;

	/**
	 * Index into typeStr from 0 to 5, also used by the many type branches; setupView indexes
	 * typeStr with it directly, so a value outside that range throws there.
	 */
	private int mType = 0;
	/**
	 * Position in mVacation chosen through the menu (request 520); it picks the text that setType
	 * shows.
	 */
	private int mVacationType = 0;
	/**
	 * Default start is 09:00 today: 9 * 3600 * 1000 = 32,400,000 ms after the midnight value from
	 * CalendarUtil.
	 */
	private long mStartTime = CalendarUtil.getTodayZeroTime() + 9 * 3600 * 1000;
	/**
	 * Default end is 18:00 today: 18 * 3600 * 1000 = 64,800,000 ms after midnight.
	 */
	private long mEndTime = CalendarUtil.getTodayZeroTime() + 18 * 3600 * 1000;

	private static final String[] typeStr = { "请假", "加班", "出差", "调休", "补签", "其他" };

	/**
	 * True only after a successful balance response; every getHolidayTime call resets it, and
	 * checkForm compares balances only while it is true.
	 */
	private boolean isGetHoliday = false;
	/**
	 * Holds holidayDay and applyDay as boxed Double and holidayTime and applyTime as boxed
	 * Integer; checkForm casts them back to those types.
	 */
	private Map<String, Object> holidayTime = new HashMap<String, Object>();
	/**
	 * Leave category menu: four resource strings first, then names from stored VacationInfo rows
	 * that are not already listed.
	 */
	private ArrayList<CharSequence> mVacation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, even though the form has text fields.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_apply);

		Intent intent = getIntent();
		if (intent != null) {
			mType = intent.getIntExtra("type", 0);
			// Defaults repeat the field initializers, so a missing extra still gives 09:00 to
			// 18:00 today.
			mStartTime = intent.getLongExtra("startTime", CalendarUtil
					.getTodayZeroTime()
					+ 9 * 3600 * 1000);
			mEndTime = intent.getLongExtra("endTime", CalendarUtil
					.getTodayZeroTime()
					+ 18 * 3600 * 1000);
		}

		// setupView must run first, because initView and setType use the view fields it assigns.
		setupView();
		initView();
	}

	private View line_other;
	private View line_end;
	private View line_header;
	private View line_sign;
	private View mLineVacation;
	private LinearLayout ll_add_evection;
	private TextView tv_add_evection;
	private View line_sign_1;
	private View line_sign_2;

	private View v_apply_content_s;
	private View v_apply_content_e;
	private RelativeLayout rl_content;
	private EditText edit_content;

	private void setupView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// Title is the kind's label followed by the generic apply string.
		tv_title.setText(typeStr[mType] + getString(R.string.str_apply));

		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(this);

		mLayoutVacation = (RelativeLayout) findViewById(R.id.layout_vacation);
		line_other = findViewById(R.id.line_other);
		line_end = findViewById(R.id.line_end);
		line_header = findViewById(R.id.line_header);
		line_sign = findViewById(R.id.line_sign);
		mLineVacation = findViewById(R.id.line_vacation);
		mLayoutVacation.setOnClickListener(this);
		mTextVacation = (TextView) findViewById(R.id.tv_vacation);
		mEditDesc = (EditText) findViewById(R.id.edit_desc);
		mTextStartTag = (TextView) findViewById(R.id.tv_start_tag);

		mLayoutStart = (RelativeLayout) findViewById(R.id.layout_start);
		mLayoutEnd = (RelativeLayout) findViewById(R.id.layout_end);

		mTextStart = (TextView) findViewById(R.id.tv_start_time);
		mTextStart.setOnClickListener(this);
		mTextEnd = (TextView) findViewById(R.id.tv_end_time);
		mTextEnd.setOnClickListener(this);
		mApply_style = (TextView) findViewById(R.id.tv_apply_style);
		mApply_time = (TextView) findViewById(R.id.tv_apply_time);
		mManager = (TextView) findViewById(R.id.tv_manager);
		mLayout_apply = (RelativeLayout) findViewById(R.id.layout_apply);
		mLayout_apply.setOnClickListener(this);
		flow = findViewById(R.id.flow);
		rl_flow_to = (RelativeLayout) findViewById(R.id.rl_flow_to);

		// Balance rows start hidden; getHolidayTime shows them only for the kinds that have a
		// balance.
		mTimeTip = findViewById(R.id.line_time_tip);
		mTimeTip.setVisibility(View.GONE);
		mLayoutTimeTip = (RelativeLayout) findViewById(R.id.lv_time_tip);
		mLayoutTimeTip.setVisibility(View.GONE);
		mTextLabelAllTime = (TextView) findViewById(R.id.lb_all_time);
		mTextAllTime = (TextView) findViewById(R.id.tv_all_time);
		mTextLabelApplyTime = (TextView) findViewById(R.id.lb_rest_time);
		mTextApplyTime = (TextView) findViewById(R.id.tv_rest_time);

		ll_add_evection = (LinearLayout) findViewById(R.id.ll_add_evection);
		tv_add_evection = (TextView) findViewById(R.id.tv_add_evection);
		line_sign_2 = findViewById(R.id.line_sign_2);
		line_sign_1 = findViewById(R.id.line_sign_1);
		v_apply_content_s = findViewById(R.id.v_apply_content_s);
		v_apply_content_e = findViewById(R.id.v_apply_content_e);
		rl_content = (RelativeLayout) findViewById(R.id.rl_content);
		edit_content = (EditText) findViewById(R.id.edit_content);
	}

	private void initView() {
		// Order matters: mVacationType indexes this list, and the third entry is the annual-leave
		// string that getHolidayTime and checkForm compare against the shown text.
		mVacation = new ArrayList<CharSequence>();
		mVacation.add(getString(R.string.str_apply_affairs));
		mVacation.add(getString(R.string.str_apply_sick));
		mVacation.add(getString(R.string.str_apply_annual));
		mVacation.add(getString(R.string.str_apply_maternity));

		setType();

		mTextStart.setText(CalendarUtil.getDateString(mStartTime,
				"yyyy-MM-dd HH:mm"));
		mTextEnd.setText(CalendarUtil.getDateString(mEndTime,
				"yyyy-MM-dd HH:mm"));
	}

	/**
	 * Sets visibility in three passes: first by kind (0, 2, 3, 1, others), then overrides for
	 * kinds 4 and 5, then the address rows for kind 2. Each call also refreshes the balance and
	 * refetches the flows.
	 */
	private void setType() {
		line_sign_1.setVisibility(View.GONE);
		line_sign_2.setVisibility(View.VISIBLE);
		line_other.setVisibility(View.GONE);
		if (mType == 0) { // 请假
			line_header.setVisibility(View.VISIBLE);
			mLayoutVacation.setVisibility(View.VISIBLE);
			mLineVacation.setVisibility(View.VISIBLE);
			// This text is later sent as "type" for kind 0 and compared with the annual string to
			// decide whether a balance applies.
			mTextVacation
					.setText(mVacation != null && mVacation.size() > 0 ? mVacation
							.get(mVacationType) : getString(R.string.str_apply_affairs));
		} else if (mType == 2) { // 出差
			line_header.setVisibility(View.GONE);
			mLayoutVacation.setVisibility(View.GONE);
			mLineVacation.setVisibility(View.VISIBLE);
		} else if (mType == 3) { // 调休
			line_header.setVisibility(View.GONE);
			mLayoutVacation.setVisibility(View.GONE);
			mLineVacation.setVisibility(View.VISIBLE);
		} else if (mType == 1) { // 加班
			line_sign_2.setVisibility(View.GONE);
			line_header.setVisibility(View.VISIBLE);
			mLayoutVacation.setVisibility(View.GONE);
			mLineVacation.setVisibility(View.GONE);
		} else {
			line_header.setVisibility(View.GONE);
			mLayoutVacation.setVisibility(View.GONE);
			mLineVacation.setVisibility(View.GONE);
		}

		// Kind 4 keeps a single time row, relabelled as the sign time; clickData sends it as
		// signTime.
		if (mType == 4) { // 补签
			line_sign_2.setVisibility(View.GONE);
			line_header.setVisibility(View.VISIBLE);
			line_sign.setVisibility(View.GONE);
			mTextStartTag.setText(getString(R.string.str_apply_sign_time));
			mLayoutEnd.setVisibility(View.GONE);
			v_apply_content_s.setVisibility(View.GONE);
			v_apply_content_e.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
		} else if (mType == 5) { // 其他
			line_sign_1.setVisibility(View.GONE);
			line_sign_2.setVisibility(View.GONE);
			line_sign.setVisibility(View.GONE);
			mLayoutEnd.setVisibility(View.GONE);
			line_end.setVisibility(View.GONE);
			mLayoutStart.setVisibility(View.GONE);
			mLayoutEnd.setVisibility(View.GONE);
		} else {
			mTextStartTag.setText(getString(R.string.str_apply_start_time));
			mLayoutEnd.setVisibility(View.VISIBLE);
			v_apply_content_s.setVisibility(View.GONE);
			v_apply_content_e.setVisibility(View.GONE);
			rl_content.setVisibility(View.GONE);
		}

		// Kind 2 starts with one address row; with a single row, clickWithDelete hides its delete
		// button.
		if (mType == 2) {
			line_sign_1.setVisibility(View.VISIBLE);
			ll_add_evection.setVisibility(View.VISIBLE);
			tv_add_evection.setVisibility(View.VISIBLE);
			tv_add_evection.setOnClickListener(this);
			addChildAddress();
		}

		getHolidayTime();

		getApplyFlow(0);
	}

	/**
	 * At most one timer is kept; destroyCountTimer cancels it before a new submit and in onStop
	 * and onDestroy.
	 */
	private CountDownTimer countDownTimer = null;
	/**
	 * Replaced by the parse thread's result; clickWithApply reads its size, and onDestroy sets it
	 * to null.
	 */
	private List<ApplyFlowInfo> mList = new ArrayList<ApplyFlowInfo>();
	/**
	 * Flow id sent as flowId; it comes from the first loaded flow or from the flow picker (request
	 * 519), and stays 0 if neither has happened.
	 */
	private int fId;
	/**
	 * Read by the parse thread so no message is posted after onDestroy.
	 */
	private boolean isDestroy = false;
	/**
	 * Set once any flow response has been handled, even an empty one; clickWithSend refetches the
	 * flows until then.
	 */
	private boolean isGetFlow = false;
	/**
	 * Progress dialog that the submit timers later turn into a success or warning dialog.
	 */
	private SweetAlertDialog pDialog;

	/**
	 * Receives the parsed flow list on the main thread. The first flow and its first audit user
	 * become the default selection; a flow without audit users shows no approver.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SUCCESS) {
				// arg1 carries the flag passed to getApplyFlow, and obj carries the parsed list.
				int flag = msg.arg1;
				List<ApplyFlowInfo> sList = (List<ApplyFlowInfo>) msg.obj;
				// Flow rows appear only when at least one flow came back; otherwise they keep
				// their layout state.
				if (sList.size() > 0) {
					if (mType != 5)
						line_other.setVisibility(View.VISIBLE);
					mLayout_apply.setVisibility(View.VISIBLE);
					flow.setVisibility(View.VISIBLE);
					rl_flow_to.setVisibility(View.VISIBLE);
					mApply_style.setText(typeStr[mType]
							+ getString(R.string.str_apply_flow));
					mApply_time.setText(sList.get(0).getName());
					fId = sList.get(0).getFId();
					// A flow with an empty audit user list leaves the approver blank.
					mManager.setText(sList.get(0).getAuditUser().isEmpty() ? ""
							: sList.get(0).getAuditUser().get(0).getUserName());
				}
				isGetFlow = true;
				if (flag == 1 && sList.size() > 0) {
				}
			}
		}
	};

	/**
	 * Requests the flows for mType + 1. On code 0 it reads "list" and parses it on a new thread,
	 * posting the result to handler. A missing "list" only logs, so isGetFlow stays false. Any
	 * other code shows the matching error message. flag is 0 from setType and 1 from
	 * clickWithSend.
	 */
	public void getApplyFlow(final int flag) {
		NetWorkUtils.getInstance().getApplyFlow(
				SettingInfo.getInstance(this).getWangcaiId(), mType + 1,
				new NetListener() {

					@Override
					public void onResult(NetBaseResult result) {
						if (result.code == 0) {
							try {
								final JSONArray array = result.object
										.getJSONArray("list");
								// Parsing runs off the main thread; only handler touches the
								// views.
								new Thread(new Runnable() {
									@Override
									public void run() {
										if (!isDestroy) {
											mList = parseJSONArray(array);
											Message msg = Message.obtain(
													handler, SUCCESS);
											msg.arg1 = flag;
											msg.obj = mList;
											msg.sendToTarget();
										}
									}
								}).start();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showToastMsg(ApplyAddActivity.this,
									NetErrorCode.getCodeMsg(result.code));
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each branch needs both codes to match. Request 519 is the flow picker, which returns the
		// flow name, the approver and the flow id.
		if (resultCode == 519 && requestCode == 519) {

			String name = data.getStringExtra("name");
			String userName = data.getStringExtra("userName");
			fId = data.getIntExtra("fId", 0);
			mApply_time.setText(name);
			mManager.setText(userName);
		} else if (resultCode == 520 && requestCode == 520) {
			mVacationType = data.getIntExtra("pos", 0);
			if (mType == 0)
				setType();
		} else if (resultCode == 521 && requestCode == 521) {
			String name = data.getStringExtra("name");
			String address = data.getStringExtra("address");
			double lx = data.getDoubleExtra("lx", 0);
			double ly = data.getDoubleExtra("ly", 0);
			AddressInfo addressInfo = new AddressInfo(name, address, lx, ly);
			showAddressToView(addressInfo);
		}
	}

	/**
	 * Address row whose label was tapped last; clickWithToAddAddress sets it before opening the
	 * map so the result lands on that row.
	 */
	private View eView;

	/**
	 * The tag holds the AddressInfo, which isCanAddAddress and clickData read later. Names longer
	 * than 15 characters are cut to 12 plus "...": a 20-character name shows its first 12
	 * characters and the dots, while a 15-character name stays whole.
	 */
	private void showAddressToView(AddressInfo address) {
		if (eView != null) {
			eView.setTag(address);
			TextView addressView = (TextView) eView
					.findViewById(R.id.tv_address_name);
			String name = address.getName();
			if (name.length() > 15)
				name = name.substring(0, 12) + "...";
			addressView.setText(name);
		}
	}

	/**
	 * Linear exact match against the menu entries; it keeps stored names from being added twice.
	 */
	private boolean checkVacation(String str) {
		boolean ret = false;
		int size = mVacation.size();
		for (int i = 0; i < size; i++) {
			if (str.equals(mVacation.get(i))) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Appends stored VacationInfo names, newest id first, that are not in the menu yet. It then
	 * opens MenuDialogActivity with the current selection under request 520, or shows an error
	 * when the menu is empty.
	 */
	private void clickWithVacation() {
		if (mVacation == null || mVacation.size() > 0) {
			ModelQueryList mQueryList = ModelQuery.findList(new VacationInfo(),
					null, "id desc");
			int count = mQueryList.getCount();
			for (int i = 0; i < count; i++) {
				VacationInfo vInfo = (VacationInfo) mQueryList.getModel(i);
				String str = vInfo.getName();
				if (!checkVacation(str)) {
					mVacation.add(str);
				}
			}
			if (mQueryList != null)
				mQueryList.close();
		}

		if (mVacation.size() <= 0) {
			AlertUtil.showToast(this, getString(R.string.str_apply_get_type_error));
		} else {
			Intent intent = new Intent(this, MenuDialogActivity.class);
			intent.putExtra("selected", mVacationType);
			intent.putExtra("code", 520);
			intent.putCharSequenceArrayListExtra("menu", mVacation);
			startActivityForResult(intent, 520);
		}
	}

	/**
	 * Order: form check, fast double-click guard, then submit. If the flow list has not arrived
	 * yet, a press only refetches it, and a later press submits.
	 */
	private void clickWithSend() {
		if (checkForm()) {
			if (!CommonUtils.isFastDoubleClick()) {
				if (!isGetFlow) {
					getApplyFlow(1);
				} else {
					clickData();
				}
			}
		}
	}

	/**
	 * Returns null for a missing address or an empty name, and clickData leaves such rows out;
	 * otherwise returns name, address, lx and ly.
	 */
	private JSONObject address2JsonObject(AddressInfo addr)
			throws JSONException {
		JSONObject object = new JSONObject();
		if (addr == null || TextUtils.isEmpty(addr.getName())) {
			object = null;
		} else {
			object.put("name", addr.getName());
			object.put("address", addr.getAddress());
			object.put("lx", addr.getLx());
			object.put("ly", addr.getLy());
		}
		return object;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_GETHOLIDAYTIME) {
				dealGetHolidayTimeFinish(msg);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * what-code that tells mHandler a message is a balance result.
	 */
	private static final int MSG_GETHOLIDAYTIME = 8755;

	/**
	 * Resets the balance state, then acts only for annual leave (kind 0 with the annual text) or
	 * kind 3. It shows "--" placeholders and requests the balance with 2 for kind 0 or 1 for kind
	 * 3, sending times as int seconds. When start is after end no request is made, so isGetHoliday
	 * stays false and checkForm skips the balance check.
	 */
	private void getHolidayTime() {
		isGetHoliday = false;
		mTimeTip.setVisibility(View.GONE);
		mLayoutTimeTip.setVisibility(View.GONE);
		if ((mType == 0 && getString(R.string.str_apply_annual).equals(
				mTextVacation.getText().toString()))
				|| mType == 3) {
			// The divider above the balance rows is shown only for kind 0.
			if (mType != 3)
				mTimeTip.setVisibility(View.VISIBLE);
			mLayoutTimeTip.setVisibility(View.VISIBLE);

			if (mType == 0) {
				mTextLabelAllTime.setText("剩余年假:");
				mTextLabelApplyTime.setText("本次申请：");
				mTextAllTime.setText("--天");
				mTextApplyTime.setText("--天");
			} else if (mType == 3) {
				mTextLabelAllTime.setText("可调休:");
				mTextLabelApplyTime.setText("本次调休：");
				mTextAllTime.setText("--分钟");
				mTextApplyTime.setText("--分钟");
			}

			if (mStartTime <= mEndTime) {
				int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
				int i = mType == 0 ? 2 : 1;
				// Milliseconds divided by 1000 and narrowed to int seconds, the unit the balance
				// request takes.
				int begin = (int) (mStartTime / 1000);
				int end = (int) (mEndTime / 1000);
				NetWorkUtils.getInstance().getHolidayTime(wangcaiId, i, begin,
						end, new NetListener() {

							@Override
							public void onResult(NetBaseResult result) {
								Message msg = new Message();
								msg.what = MSG_GETHOLIDAYTIME;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						});
			}
		}
	}

	/**
	 * On code 0 it stores all four values. Kind 0 shows days with at most one decimal ("###.#":
	 * 2.5 becomes "2.5", 3.0 becomes "3"), and kind 3 shows minutes through toHourMinuteString. A
	 * missing key throws, which is caught, and leaves isGetHoliday false. A non-zero code leaves
	 * the placeholders in place.
	 */
	private void dealGetHolidayTimeFinish(Message msg) {
		NetBaseResult result = (NetBaseResult) msg.obj;
		int code = result.code;
		try {
			if (code == 0) {
				double holidayDay = result.object.getDouble("holidayDay");
				holidayTime.put("holidayDay", holidayDay);
				int hTime = result.object.getInt("holidayTime");
				holidayTime.put("holidayTime", hTime);

				double applyDay = result.object.getDouble("applyDay");
				holidayTime.put("applyDay", applyDay);
				int applyTime = result.object.getInt("applyTime");
				holidayTime.put("applyTime", applyTime);

				if (mType == 0) {
					DecimalFormat df = new DecimalFormat("###.#");
					mTextAllTime.setText(df.format(holidayDay) + "天");
					mTextApplyTime.setText(df.format(applyDay) + "天");
				} else if (mType == 3) {
					mTextAllTime.setText(toHourMinuteString(hTime));
					mTextApplyTime.setText(toHourMinuteString(applyTime));
				}

				isGetHoliday = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Under 60 minutes it shows minutes. Exact multiples of 60 show whole hours, and other values
	 * show hours with one decimal. Examples: 45 gives 45 plus the minute unit, 120 gives 2 hours,
	 * 90 gives 1.5 hours.
	 */
	private String toHourMinuteString(int minute) {
		float hour = minute / 60.0f;
		DecimalFormat df = new DecimalFormat("###.#");
		return minute >= 60 ? minute % 60 == 0 ? (minute / 60)
				+ getString(R.string.str_hour) : df.format(hour)
				+ getString(R.string.str_hour) : minute
				+ getString(R.string.str_minute);
	}

	/**
	 * Shows a message and fails at the first broken rule. Start must be set. Kinds other than 4
	 * need an end later than the start. Kind 5 needs content without emoji. The description must
	 * be non-empty and free of emoji, at most 500 characters for kind 5 or 15 otherwise. Kind 1
	 * may span at most 24 hours. Address labels must differ. The loaded balance must cover the
	 * request.
	 */
	private boolean checkForm() {
		boolean result = true;
		if (mStartTime <= 0) {
			if (mType == 4) {
				showToastMsg(this, getString(R.string.str_apply_sign_not_blank));
				result = false;
			} else {
				showToastMsg(this, getString(R.string.str_apply_start_not_blank));
				result = false;
			}
		} else {
			if (mType != 4) {
				if (mStartTime <= 0) {
					showToastMsg(this, getString(R.string.str_apply_start_not_blank));
					return false;
				}

				if (mEndTime <= 0) {
					showToastMsg(this, getString(R.string.str_apply_end_not_blank));
					return false;
				}

				if (mEndTime <= mStartTime) {
					showToastMsg(this, getString(R.string.str_apply_start_extend_end));
					return false;
				}
			}
			if (mType == 5) {
				String content = edit_content.getText().toString();
				if (TextUtils.isEmpty(content)) {
					showToastMsg(this, getString(R.string.str_apply_content));
					return false;
				}
				if (CheckEmojiUtils.containsEmoji(content)) {
					showToastMsg(this, getString(R.string.str_apply_not_emoj));
					return false;
				}
			}

			String desc = mEditDesc.getText().toString();
			if (TextUtils.isEmpty(desc)) {
				showToastMsg(this, getString(R.string.str_apply_describe));
				result = false;
			} else if (CheckEmojiUtils.containsEmoji(desc)) {
				showToastMsg(this, getString(R.string.str_apply_not_emoj));
				result = false;
			} else if (mType == 5 && desc.length() > 500) {
				showToastMsg(this, getString(R.string.str_apply_describe_500));
				result = false;
			} else if (mType != 5 && desc.length() > 15) {
				showToastMsg(this, getString(R.string.str_apply_describe_15));
				result = false;
			} else {
				// Overtime span in seconds goes through CalendarUtil.secondToHour. For example,
				// 09:00 to 10:00 the next day is 90,000 s, 25 hours, and is rejected.
				if (mType == 1 && mStartTime > 0 && mEndTime > 0) {
					int start = (int) (mStartTime / 1000);
					int end = (int) (mEndTime / 1000);
					int dTime = end - start;
					if (CalendarUtil.secondToHour(dTime) > 24) {
						showToastMsg(this,getString(R.string.str_apply_jiaban_extend_24));
						return false;
					}
				}

				// Compares every pair of address labels; blank labels never count as duplicates.
				int childCount = ll_add_evection.getChildCount();
				if (childCount > 1) {
					for (int i = 0; i < childCount; i++) {
						View v = ll_add_evection.getChildAt(i);
						TextView tView = (TextView) v
								.findViewById(R.id.tv_address_name);
						String address = tView.getText().toString().trim();
						for (int j = i + 1; j < childCount; j++) {
							View v2 = ll_add_evection.getChildAt(j);
							TextView tView2 = (TextView) v2
									.findViewById(R.id.tv_address_name);
							String address2 = tView2.getText().toString()
									.trim();
							if (!TextUtils.isEmpty(address)
									&& !TextUtils.isEmpty(address2)
									&& address.equals(address2)) {
								showToastMsg(this,
										getString(R.string.str_apply_chuchai_not_same));
								return false;
							}
						}
					}
				}

				// Runs only when the balance has loaded: kind 0 compares days and kind 3 compares
				// minutes. Without a loaded balance this check passes.
				if ((mType == 0
						&& getString(R.string.str_apply_annual).equals(
								mTextVacation.getText().toString())
						|| mType == 3)) {
					if (isGetHoliday) {
						if (mType == 0) {
							double applyDay = (Double) holidayTime
									.get("applyDay");
							double haveDay = (Double) holidayTime
									.get("holidayDay");
							if (haveDay < applyDay) {
								String title = getString(R.string.str_apply_annual);
								showToastMsg(this, getString(R.string.str_apply)
										+ title
										+ getString(R.string.str_time_extend)
										+ title + getString(R.string.str_time));
								result = false;
							}
						} else if (mType == 3) {
							int applyTime = (Integer) holidayTime
									.get("applyTime");
							int haveTime = (Integer) holidayTime
									.get("holidayTime");
							if (haveTime < applyTime) {
								String title = getString(R.string.str_apply_rest);
								showToastMsg(this, getString(R.string.str_apply)
										+ title
										+ getString(R.string.str_time_extend)
										+ title + getString(R.string.str_time));
								result = false;
							}
						}
					}
				}
			}
		}

		return result;
	}

	/**
	 * Builds one wheel entry per day of the current year. size is the day-of-year of December 31,
	 * 365 or 366. Each label carries its weekday, and today's entry is marked. s holds each day's
	 * millisecond value at the current time of day. The wheel preselects the day-of-year index of
	 * time, or today when time is not positive.
	 */
	private void clickWithSelectTime(final int type, long time) {
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(System.currentTimeMillis());
		mYear = mCalendar.get(Calendar.YEAR);
		// Zero-based index of today; February 1 has DAY_OF_YEAR 32, giving 31.
		int day = mCalendar.get(Calendar.DAY_OF_YEAR) - 1;
		mCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
		mCalendar.set(Calendar.DAY_OF_MONTH, 31);
		int size = mCalendar.get(Calendar.DAY_OF_YEAR);
		String[] str = new String[size];
		long[] s = new long[size];
		// The calendar goes back to January 1 after size was read from December 31, keeping the
		// current time of day.
		mCalendar.set(Calendar.DAY_OF_YEAR, 1);

		int current = day;
		if (time > 0) {
			Calendar mDate = Calendar.getInstance();
			mDate.setTimeInMillis(time);
			current = mDate.get(Calendar.DAY_OF_YEAR) - 1;
		}

		for (int i = 0; i < size; i++) {
			// DAY_OF_WEEK starts at 1 for Sunday, so subtracting 1 gives a zero-based index.
			String mWay = CalendarUtil.WEEK_STR[mCalendar
					.get(Calendar.DAY_OF_WEEK) - 1];
			if (i == day) {
				str[i] = "    "
						+ getString(R.string.str_today)
						+ "          "
						+ mWay;
			} else {
				str[i] = CalendarUtil.getMonthDayChinaString(mCalendar
						.getTimeInMillis())
						+ "     " + mWay;
			}
			s[i] = mCalendar.getTimeInMillis();
			mCalendar.add(Calendar.DATE, 1);

			// Stops the loop once adding a day has moved into the next year.
			if (mCalendar.get(Calendar.YEAR) > mYear) {
				break;
			}
		}

		// Settings below the show call (title, adapter, preselected day) are applied to the dialog
		// after it is shown.
		final DateTimePickerDialog dialog = new DateTimePickerDialog(this,
				R.style.MyDialog, 1);
		ArrayWheelAdapter<String> mArrayAdapter = new ArrayWheelAdapter<String>(
				str);
		dialog.setTimeArray(s, time);
		dialog.setCanceledOnTouchOutside(true); // 设置可以通过点击Dialog外部任意区域来取消Dialog
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setAttributes(lp);
		dialog.show();
		dialog.setTitle(type == 0 ? getString(R.string.str_choose_start_time)
				: getString(R.string.str_choose_end_time));
		dialog.setArrayAdapter(mArrayAdapter);
		dialog.setCurrentMonthDay(current);
		dialog.setDateTimeGetListener(new DateTimePickerDialog.DateTimeGetListener() {

			@Override
			public void onPick(Date date) {
				if (type == 0) {
					mTextStart.setText(CalendarUtil.getYearMonthDayString(date
							.getTime())
							+ " "
							+ CalendarUtil.getHourMinuteString(date.getTime()));
					mStartTime = date.getTime();
				} else if (type == 1) {
					mTextEnd.setText(CalendarUtil.getYearMonthDayString(date
							.getTime())
							+ " "
							+ CalendarUtil.getHourMinuteString(date.getTime()));
					mEndTime = date.getTime();
				}
				getHolidayTime();
			}
		});
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_send) {
			clickWithSend();
		} else if (id == R.id.layout_vacation) {
			clickWithVacation();
		} else if (id == R.id.tv_start_time) {
			clickWithSelectTime(0, mStartTime);
		} else if (id == R.id.tv_end_time) {
			clickWithSelectTime(1, mEndTime);
		} else if (id == R.id.layout_apply) {
			clickWithApply();
		} else if (id == R.id.tv_add_evection) { // 出差添加地点
			// A new address row is allowed only when every existing row already has an address
			// tag.
			if (!isCanAddAddress()) {
				AlertUtil.showToast(this, getString(R.string.str_apply_choose_chuchai));
			} else {
				addChildAddress();
			}
		}
	}

	/**
	 * Inflates an address row whose label opens the map for that row, appends it, then refreshes
	 * the delete buttons for the new row count.
	 */
	private void addChildAddress() {
		final View child = View.inflate(this, R.layout.travel_address_item_view, null);
		TextView rl_address = (TextView) child.findViewById(R.id.tv_address_name);
		rl_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				clickWithToAddAddress(child, view);
			}
		});

		ll_add_evection.addView(child);

		clickWithDelete();

		ll_add_evection.invalidate();
	}

	/**
	 * With two or more rows, every delete button is shown and removes its own row. When a removal
	 * leaves one row, the method runs again to hide the last button, so at least one row remains.
	 * It is reached only when at least one row exists.
	 */
	private void clickWithDelete() {
		int childCount = ll_add_evection.getChildCount();
		if (childCount > 1) {
			for (int i = 0; i < childCount; i++) {
				final View childAt = ll_add_evection.getChildAt(i);
				TextView delete = (TextView) childAt.findViewById(R.id.delete);
				delete.setVisibility(View.VISIBLE);
				delete.setEnabled(true);
				delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ll_add_evection.removeView(childAt);
						if (ll_add_evection.getChildCount() == 1) {
							clickWithDelete();
						}
						ll_add_evection.invalidate();
					}
				});
			}
		} else {
			View childAt = ll_add_evection.getChildAt(0);
			childAt.findViewById(R.id.delete).setVisibility(View.GONE);
		}
	}

	/**
	 * True when every row holds an address tag; also true when there are no rows.
	 */
	private boolean isCanAddAddress() {
		boolean result = true;
		int count = ll_add_evection.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = ll_add_evection.getChildAt(i);
			if (view.getTag() == null) {
				result = false;
				break;
			}
		}
		return result;
	}

	private void clickWithToAddAddress(View parentView, View view) {
		eView = parentView;
		Intent intent = new Intent(getApplicationContext(), MapAddressActivity.class);
		// An address already chosen for the row is passed as "addressVo" so the map can start from
		// it.
		if (parentView.getTag() != null)
			intent.putExtra("addressVo", (AddressInfo) parentView.getTag());
		startActivityForResult(intent, 521);
	}

	/**
	 * Opens ApplyFlowActivity for mType + 1 under request 519 unless exactly one flow is loaded;
	 * with a single flow, the default set by handler stays.
	 */
	private void clickWithApply() {
		int count = mList.size();
		if (count != 1) {
			Intent intent = new Intent(this, ApplyFlowActivity.class);
			intent.putExtra("type", mType + 1);
			startActivityForResult(intent, 519);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending parse thread from posting to handler, then cancels the timer and
		// dismisses the dialog.
		isDestroy = true;
		mList = null;
		destroyCountTimer();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancelling the timer here also drops its pending onFinish, so leaving during the result
		// display skips the finish or cancel it would have run.
		destroyCountTimer();
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	/**
	 * Returns null for a null array. Otherwise each element becomes an ApplyFlowInfo with its
	 * audit users, an empty list when "auditUser" is absent. An element that throws, including a
	 * failing audit user, is skipped, so the list can be shorter than the array.
	 */
	protected List<ApplyFlowInfo> parseJSONArray(JSONArray arr) {
		List<ApplyFlowInfo> list = null;
		if (arr == null) {
			list = null;
		} else {
			list = new ArrayList<ApplyFlowInfo>();
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				try {
					JSONObject flowInfoJson = arr.getJSONObject(i);
					ApplyFlowInfo flowInfo = new ApplyFlowInfo();
					flowInfo.setJson(flowInfoJson);

					JSONArray auditUser = null;
					if (flowInfoJson.has("auditUser")) {
						auditUser = flowInfoJson.getJSONArray("auditUser");
					}
					ArrayList<AuditUserInfo> aList = new ArrayList<AuditUserInfo>();
					if (auditUser != null) {
						int aUserLength = auditUser.length();
						for (int j = 0; j < aUserLength; j++) {
							AuditUserInfo auditUserInfo = new AuditUserInfo();
							auditUserInfo.setJson(auditUser.getJSONObject(j));
							aList.add(auditUserInfo);
						}
					}
					flowInfo.setAuditUser(aList);
					list.add(flowInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	/**
	 * Builds the payload: id, then signTime for kind 4 or startTime and endTime, all in seconds.
	 * It adds eType as mType + 1, the category text as "type" for kind 0, desc and flowId. Kind 2
	 * adds named addresses only, and kind 5 adds content. It then replaces any showing progress
	 * dialog with a non-cancelable one and submits. Any exception is swallowed, and nothing is
	 * sent.
	 */
	public void clickData() {
		try {
			JSONObject param = new JSONObject();
			param.put("id",
					SettingInfo.getInstance(this)
							.getWangcaiId());
			// Example: mStartTime 1,500,000 ms is sent as signTime 1500.
			if (mType == 4 && mStartTime > 0) {
				param.put("signTime", mStartTime / 1000);
			} else {
				if (mStartTime > 0)
					param.put("startTime", mStartTime / 1000);
				if (mEndTime > 0)
					param.put("endTime", mEndTime / 1000);
			}
			param.put("eType", mType + 1);
			if (mType == 0) {
				param.put("type", mTextVacation.getText());
			}
			param.put("desc", mEditDesc.getText().toString());
			param.put("flowId", fId);
			if (mType == 2) {
				JSONArray address = new JSONArray();
				int count = ll_add_evection.getChildCount();
				for (int i = 0; i < count; i++) {
					View addrView = ll_add_evection.getChildAt(i);
					AddressInfo addr = (AddressInfo) addrView.getTag();
					JSONObject object4 = address2JsonObject(addr);
					if (object4 != null)
						address.put(object4);
				}
				param.put("address", address);
			}

			if (mType == 5) {
				param.put("content", edit_content.getText().toString());
			}

			if (pDialog != null && pDialog.isShowing()) {
				pDialog.cancel();
				pDialog = null;
			}
			pDialog = new SweetAlertDialog(this,
					SweetAlertDialog.PROGRESS_TYPE).setTitleText(getString(R.string.str_submiting));
			pDialog.show();
			pDialog.setCancelable(false);

			showLoadingDialog(ApplyAddActivity.this, param);

		} catch (Exception e) {

		}
	}

	/**
	 * Submits the payload and handles the reply on the UI thread. On code 0, a "tag" of 1 also
	 * sends a broadcast. A 1700 ms timer then runs; its first tick comes as the timer starts, so
	 * the dialog switches at once and onFinish follows after about 1.7 seconds. On success
	 * onFinish closes the screen; on failure it closes only the dialog, which can also be
	 * dismissed by touching outside it.
	 */
	private void showLoadingDialog(final Context context, JSONObject param) {
		// Cancels any earlier timer so an old onFinish cannot finish the screen or close the new
		// dialog.
		destroyCountTimer();
		NetWorkUtils.getInstance().applySubmit(param, new NetListener() {

			@Override
			public void onResult(final NetBaseResult result) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result.code == 0) {
							int optInt = result.object.optInt("tag");
							if(optInt == 1){
								Intent intent = new Intent("com.wangcaidevice.activity.request_syncdata");
								sendBroadcast(intent);
							}
							countDownTimer = new CountDownTimer(1700, 1200) {

								@Override
								public void onTick(long arg0) {
									if (pDialog != null) {
										pDialog.setTitleText(getString(R.string.str_apply_success)).changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
										pDialog.cancelConfirmButton();
									}
								}

								@Override
								public void onFinish() {
									if (pDialog != null) {
										pDialog.closeOptionsMenu();
									}
									finish();
								}
							}.start();
						} else {
							countDownTimer = new CountDownTimer(1700,1200) {

								@Override
								public void onTick(long arg0) {
									if (pDialog != null) {
										int code = result == null ? 2 : result.code;
										pDialog.setTitleText(NetErrorCode.getCodeMsg(
														code)).changeAlertType(SweetAlertDialog.WARNING_TYPE);
										pDialog.cancelConfirmButton();
										pDialog.setCanceledOnTouchOutside(true);
									}
								}

								@Override
								public void onFinish() {
									if (pDialog != null)
										pDialog.cancel();
								}
							}.start();
						}
					}
				});
			}
		});
	}

	/**
	 * Cancels and clears the timer so no pending onTick or onFinish runs afterwards.
	 */
	private void destroyCountTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}
}

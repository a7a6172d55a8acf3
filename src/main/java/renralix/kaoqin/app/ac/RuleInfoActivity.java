/*
 * Displays the attendance rules of one shift section as readable text. initView unpacks the
 * section and fallback rule JSON from the "params" extra, then takes one of two branches. Elastic
 * sections (type 1) are read from a single elastic rule. Other sections use separate sign-in and
 * sign-out rules, turned into late, early-leave, absence and extra-hours paragraphs by the
 * getXString helpers. Rows with nothing to show are hidden along with their labels and separators.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Map;

import org.json.JSONObject;

import renralix.kaoqin.app.model.net.SectionInfo;
import renralix.kaoqin.app.utils.CalendarUtil;
import renralix.kaoqin.app.utils.SerializableMap;

public class RuleInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rule_info);
		// setupView only wires the back button, and initView fills the rows, so both need the
		// layout set first.
		setupView();
		initView();
	}

	@SuppressLint("NewApi")
	private void setupView() {
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initView() {
		// Expects a SerializableMap under "params" holding a SectionInfo under "section", plus
		// in/out rule JSON strings under "inRule" and "outRule" for non-elastic sections; these
		// reads sit outside the try below.
		Bundle bundle = getIntent().getExtras();
		SerializableMap serializableMap = (SerializableMap) bundle.get("params");
		Map<String, Object> params = serializableMap.getMap();
		SectionInfo info = (SectionInfo) params.get("section");
		String elastic = "";
		// Type 1 marks an elastic section, and the same check chooses the elastic branch further
		// down.
		if (info.getType() == 1)
			elastic = "(弹性)";
		
		String tag = CalendarUtil.secondFormat(info.getSignIn()) + " - " + CalendarUtil.secondFormat(info.getSignOut());
		TextView mTextName = (TextView) findViewById(R.id.tv_name);
		mTextName.setText(info.getName() + elastic);
		
		TextView mTextTitle = (TextView) findViewById(R.id.tv_title);
		mTextTitle.setText(tag);
		
		TextView mTextLate = (TextView) findViewById(R.id.tv_late);
		TextView mTextLeave = (TextView) findViewById(R.id.tv_leave);
		TextView mTextAbs = (TextView) findViewById(R.id.tv_abs);
		TextView mTextExtra = (TextView) findViewById(R.id.tv_extra);
		
		// Any exception while parsing rules below is printed and swallowed, so rows not yet set
		// keep their layout text.
		try {
			JSONObject inRule = null;
			JSONObject outRule = null;
			JSONObject elasticRule = null;
			
			// Elastic sections reuse the late row for the required work time and the leave row for
			// core hours, and always hide the extra-hours row.
			if (info.getType() == 1) {
				elasticRule = getElasticRule(info);
				TextView mTextLeave1 = (TextView) findViewById(R.id.tv_late1);
				mTextLeave1.setText("工作时长要求:");
				// workTime is read as minutes here, the same unit getElasticAbsString converts to
				// seconds.
				mTextLate.setText(CalendarUtil.minuteToHourMinuteString(elasticRule.getInt("workTime")));
				mTextLeave1 = (TextView) findViewById(R.id.tv_leave1);
				if (elasticRule.has("coreTime")) {
					JSONObject coreTime = elasticRule.optJSONObject("coreTime");
					// Core hours show only when the object exists and its disable is 0; a missing
					// key or a disabled object hides the label, the value and the separator alike.
					if (coreTime != null && coreTime.getInt("disable") == 0) {
						mTextLeave1.setText("核心工作时间:");
						String workOnFlag = "";
						String workOffFlag = "";
						// freeType 1 tags the start time as sign-free and 2 tags the end time; any
						// other value tags neither.
						if (coreTime.getInt("freeEnable") == 1) {
							int freeType = coreTime.getInt("freeType");
							if (freeType == 1) {
								workOnFlag = "(免签)";
							} else if (freeType == 2) {
								workOffFlag = "(免签)";
							}
						}
						mTextLeave.setText(CalendarUtil.secondFormat(coreTime.getInt("workOn")) + workOnFlag + " - " + CalendarUtil.secondFormat(coreTime.getInt("workOff")) + workOffFlag);
					} else {
						mTextLeave1.setVisibility(View.GONE);
						mTextLeave.setVisibility(View.GONE);
						findViewById(R.id.spv_leave1).setVisibility(View.GONE);
					}
				} else {
					mTextLeave1.setVisibility(View.GONE);
					mTextLeave.setVisibility(View.GONE);
					findViewById(R.id.spv_leave1).setVisibility(View.GONE);
				}
				
				TextView mTextAbsLabel = (TextView) findViewById(R.id.tv_abs1);
				// The absenteeism row is hidden only when both keys are missing; if just one is
				// present, getElasticAbsString leaves out the other's paragraph.
				if (!elasticRule.has("lateAbsenteeism") && !elasticRule.has("leaveAbsenteeism")) {
					mTextAbsLabel.setVisibility(View.GONE);
					mTextAbs.setVisibility(View.GONE);
				} else {
					mTextAbs.setText(getElasticAbsString(info, elasticRule));
				}
				findViewById(R.id.tv_extra1).setVisibility(View.GONE);
				mTextExtra.setVisibility(View.GONE);
				findViewById(R.id.spv_extra1).setVisibility(View.GONE);
			} else {
				// getRuleInfo prefers the section's own rule string and only falls back to the
				// rule passed in params when that string is empty.
				inRule = getRuleInfo(info, new JSONObject((String) params.get("inRule")), 0);
				outRule = getRuleInfo(info, new JSONObject((String) params.get("outRule")), 1);
				
				mTextLate.setText(getLateString(info, inRule));
				mTextLeave.setText(getLeaveString(info, outRule));
				mTextAbs.setText(getAbsString(info, inRule, outRule));
				
				String extra = getExtraString(info, inRule, outRule);
				// An empty result means neither side has extra hours enabled, so the whole row and
				// its separator are hidden.
				if (TextUtils.isEmpty(extra)) {
					findViewById(R.id.tv_extra1).setVisibility(View.GONE);
					mTextExtra.setVisibility(View.GONE);
					findViewById(R.id.spv_extra1).setVisibility(View.GONE);
				} else {
					mTextExtra.setText(extra);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds one paragraph per side whose extra object has disable 0, moving sign-in earlier or
	 * sign-out later by division minutes. Example: sign-in 32400 s (09:00) with division 30 gives
	 * 30600 s (08:30). A blank line separates the two paragraphs.
	 */
	private String getExtraString(SectionInfo info, JSONObject inRule, JSONObject outRule) {
		String str = "";
		
		JSONObject extra = inRule.optJSONObject("extra");
		int disable = extra.optInt("disable");
		if (disable == 0) {
			int second = info.getSignIn() - extra.optInt("division") * 60;
			str = CalendarUtil.secondFormat(second) + "之前开始计算额外工时，额外工时最少要满足" + extra.optInt("min") + "分钟，最大不超过" + extra.optInt("max") + "分钟\n";
		}
		
		extra = outRule.optJSONObject("extra");
		if (extra.optInt("disable") == 0) {
			if (!TextUtils.isEmpty(str))
				str = str + "\n";
			int second = info.getSignOut() + extra.optInt("division") * 60;
			str = str + CalendarUtil.secondFormat(second) + "之后开始计算额外工时，额外工时最少要满足" + extra.optInt("min") + "分钟，最大不超过" + extra.optInt("max") + "分钟";
		}
		
		return str;
	}
	
	/**
	 * type 0 picks the sign-in rule and 1 the sign-out rule; any other type returns null.
	 */
	private JSONObject getRuleInfo(SectionInfo info, JSONObject baseRule, int type) throws Exception {
		JSONObject object = null;
		if (type == 0) {
			object = (TextUtils.isEmpty(info.getRuleIn()) ? baseRule : new JSONObject(info.getRuleIn()));
		} else if (type == 1) {
			object = (TextUtils.isEmpty(info.getRuleOut()) ? baseRule : new JSONObject(info.getRuleOut()));
		}
		return object;
	}
	
	private JSONObject getElasticRule(SectionInfo info) throws Exception {
		return new JSONObject(info.getRuleElastic());
	}
	
	/**
	 * len is the section span in seconds, e.g. 09:00 to 18:00 gives 32400. notSign -2 charges half
	 * of it (16200) as absence for a missed punch, and -3 charges all of it. The absenteeism
	 * objects work the same way, with type 1 meaning half and any other type meaning full. A blank
	 * line goes before every paragraph except the first.
	 */
	private String getAbsString(SectionInfo info, JSONObject inRule, JSONObject outRule) {
		String str = "";
		int notSign = inRule.optInt("notSign");
		int len = info.getSignOut() - info.getSignIn();

		if (notSign == -2) {
			str = str + "签到未打卡的计旷工" + CalendarUtil.secondToHourString(len / 2) + "小时";
		} else if (notSign == -3) {
			str = str + "签到未打卡的计旷工" + CalendarUtil.secondToHourString(len) + "小时";
		}
		
		notSign = outRule.optInt("notSign");
		if (notSign == -2) {
			if (!TextUtils.isEmpty(str))
				str = str + "\n\n";
			str = str + "签退未打卡的计旷工" + CalendarUtil.secondToHourString(len / 2) + "小时";
		} else if (notSign == -3) {
			if (!TextUtils.isEmpty(str))
				str = str + "\n\n";
			str = str + "签退未打卡的计旷工" + CalendarUtil.secondToHourString(len) + "小时";
		}
		
		JSONObject absIn = inRule.optJSONObject("absenteeism");
		int disable = absIn.optInt("disable");
		if (disable == 0) {
			int i = absIn.optInt("type") == 1 ? 2 : 1;
			if (!TextUtils.isEmpty(str))
				str = str + "\n\n";
			str = str + "迟到超过" + absIn.optInt("value") + "分钟计旷工" + CalendarUtil.secondToHourString(len / i) + "小时";
		}
		
		JSONObject absOut = outRule.optJSONObject("absenteeism");
		if (absOut.optInt("disable") == 0) {
			int i = absOut.optInt("type") == 1 ? 2 : 1;
			if (!TextUtils.isEmpty(str))
				str = str + "\n\n";
			str = str + "早退超过" + absOut.optInt("value") + "分钟计旷工" + CalendarUtil.secondToHourString(len / i) + "小时";
		}
		return str;
	}
	
	private String getLateString(SectionInfo info, JSONObject inRule) {
		String str = "";
		// notSign -1 means this side needs no punch, so no late threshold is shown.
		if (inRule.optInt("notSign") == -1) {
			str = "签到免签";
		} else {
			// Works in minutes of the day: sign-in seconds over 60, plus the grace minutes in
			// lateRoLeave. Past 1440 it wraps with a next-day prefix; e.g. 23:55 (1435) plus 10
			// gives 1445, which becomes 5.
			int min = info.getSignIn() / 60;
			min += inRule.optInt("lateRoLeave");
			if (min >= 1440) {
				min -= 1440;
				str = "次日";
			}
			str = str + CalendarUtil.minuteFormat(min) + "之后打卡计迟到";
		}
		return str;
	}
	
	private String getLeaveString(SectionInfo info, JSONObject inRule) {
		String str = "";
		if (inRule.optInt("notSign") == -1) {
			str = "签退免签";
		} else {
			// Grace minutes are subtracted from sign-out instead, e.g. 18:00 (1080) minus 10 gives
			// 1070.
			int min = info.getSignOut() / 60;
			min -= inRule.optInt("lateRoLeave");
			str = str + CalendarUtil.minuteFormat(min) + "之前打卡计早退";
		}
		return str;
	}
	
	/**
	 * workTime minutes become seconds, e.g. 480 gives 28800; if it can't be read, sec stays 0. The
	 * missed-punch line always appears and charges the full amount. Late or leave objects with
	 * disable 0 each add a paragraph, and type 1 charges half (14400).
	 */
	private String getElasticAbsString(SectionInfo info, JSONObject elasticRule) {
		String str = "";
		int sec = 0;
		try {
			sec = elasticRule.getInt("workTime") * 60;
		} catch (Exception e) {
			e.printStackTrace();
		}
		str = str + "未签到/未签退计旷工" + CalendarUtil.secondToHourMinuteString(sec);
		
		JSONObject absIn = elasticRule.optJSONObject("lateAbsenteeism");
		if (absIn != null && absIn.optInt("disable") == 0) {
			int i = absIn.optInt("type") == 1 ? 2 : 1;
			if (!TextUtils.isEmpty(str))
				str = str + "\n\n";
			str = str + "迟到超过" + absIn.optInt("value") + "分钟计旷工" + CalendarUtil.secondToHourMinuteString(sec / i);
		}
		
		JSONObject absOut = elasticRule.optJSONObject("leaveAbsenteeism");
		if (absOut != null && absOut.optInt("disable") == 0) {
			int i = absOut.optInt("type") == 1 ? 2 : 1;
			if (!TextUtils.isEmpty(str))
				str = str + "\n\n";
			str = str + "早退超过" + absOut.optInt("value") + "分钟计旷工" + CalendarUtil.secondToHourMinuteString(sec / i);
		}
		return str;
	}

}

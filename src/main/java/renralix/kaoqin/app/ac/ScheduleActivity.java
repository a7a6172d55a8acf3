/*
 * Lists the shift sections of a chosen day or month. setupView reads the cache key, shift ids and
 * declarations from the intent and starts LoadDataTask, while initView fills the header. The task
 * builds one SectionInfo per shift id from JSON cached under that key and passes the list to the
 * schedule adapter; the declarations go to the apply adapter. Tapping a shift opens
 * RuleInfoActivity with that section and the user's default in/out rules from the cache.
 */
package renralix.kaoqin.app.ac;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import renralix.kaoqin.app.adapter.ScheduleAdapter;
import renralix.kaoqin.app.adapter.ScheduleApplyAdapter;
import renralix.kaoqin.app.core.ASimpleCache;
import renralix.kaoqin.app.model.count.Declare;
import renralix.kaoqin.app.model.info.SettingInfo;
import renralix.kaoqin.app.model.net.SectionInfo;
import renralix.kaoqin.app.utils.SerializableMap;
import renralix.kaoqin.app.widgets.ScorllListView;

@SuppressLint("UseSparseArrays")
public class ScheduleActivity extends BaseActivity {

	/**
	 * Cache key of a JSON object whose children, keyed by shift id as a string, describe each
	 * shift.
	 */
	private String mTag;
	/**
	 * Shift ids in the order the list shows them.
	 */
	private int[] mScheduleArray;
	private ScheduleAdapter mAdapter;
	private ScheduleApplyAdapter mApplyAdapter;
	private ASimpleCache mCache;
	private ScorllListView applyView;
	private View splitView;
	private List<Declare> mDeclares;
	/**
	 * Date handed to the apply adapter with the declarations; it is 0 when the intent carries
	 * none.
	 */
	private long mDate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		mCache = ASimpleCache.get(this);
		mAdapter = new ScheduleAdapter(this);
		mApplyAdapter = new ScheduleApplyAdapter(this);
		setupView();
		initView();
	}

	private void initView() {
		Intent intent = getIntent();
		String year = intent.getStringExtra("year");
		String month = intent.getStringExtra("month");
		String name = intent.getStringExtra("name");
		intent.getStringExtra("week");
		String day = intent.getStringExtra("day");
		mDate = intent.getLongExtra("date", 0);
		intent.getStringExtra("holiday");
		
		splitView = findViewById(R.id.list_apply_schedule);
		TextView textName = (TextView) findViewById(R.id.tv_name);
		textName.setText(name);
		
		TextView textYear = (TextView) findViewById(R.id.tv_year);
		TextView textMonth = (TextView) findViewById(R.id.tv_month);
		textYear.setText(year);
		// Without a day only the month is shown; a one-digit day is zero-padded, so "5" becomes
		// "05" before the day suffix.
		if (TextUtils.isEmpty(day)) {
			textMonth.setText(month);
		} else {
			String str = "";
			if (day.length() <= 1)
				str = "0";
			textMonth.setText(month + str + day + "日");
		}
		
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setupView() {
		mTag = getIntent().getStringExtra("tag");
		mScheduleArray = getIntent().getIntArrayExtra("schedule");
		
		ScorllListView listview = (ScorllListView) findViewById(R.id.list_schedule);
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				clickWithItem(pos);
			}
		});
		
		mDeclares = (List<Declare>) getIntent().getSerializableExtra("declare");
		applyView = (ScorllListView) findViewById(R.id.list_apply);
		applyView.setAdapter(mApplyAdapter);
		
		// The task reads mTag and mScheduleArray, so it must start after they are set above.
		new LoadDataTask().execute(0);
	}
	
	private void clickWithItem(int pos) {
		// Default rules are cached per wangcai id under the rl_in_ and rl_out_ prefixes, and a
		// missing one is sent as an empty string.
		int wangcaiId = SettingInfo.getInstance(this).getWangcaiId();
		SectionInfo info = mAdapter.getItem(pos);
		JSONObject inRule = mCache.getAsJSONObject("rl_in_" + wangcaiId);
		JSONObject outRule = mCache.getAsJSONObject("rl_out_" + wangcaiId);
		
		Intent intent = new Intent(this, RuleInfoActivity.class);
		// The section and the rule strings go into a SerializableMap because RuleInfoActivity
		// reads them back from the "params" extra.
		SerializableMap params = new SerializableMap();
		Map<String, Object> values = new HashMap<String, Object>();
		values.put("section", info);
		values.put("inRule", inRule != null ? inRule.toString() : "");
		values.put("outRule", outRule != null ? outRule.toString() : "");
		params.setMap(values);
		Bundle bundle = new Bundle();
		bundle.putSerializable("params", params);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This activity owns the cache entry under mTag and removes it when it closes for good, so
		// the caller must write it again before opening this screen again. A recreated screen (a
		// rotation) still reads it.
		if (isFinishing() && !TextUtils.isEmpty(mTag)) {
			mCache.remove(mTag);
		}
	}
	
	private class LoadDataTask extends AsyncTask<Object, Object, List<SectionInfo>>
	{

		@Override
		protected List<SectionInfo> doInBackground(Object... params) {
			List<SectionInfo> sections = new ArrayList<SectionInfo>();
			// No key or no ids gives an empty list rather than an error.
			if (TextUtils.isEmpty(mTag) || mScheduleArray == null || mScheduleArray.length <= 0)
				return sections;
			int len = mScheduleArray.length;
			
			JSONObject section = mCache.getAsJSONObject(mTag);

			JSONObject st = null;
			for (int i = 0; i < len; i++) {
				SectionInfo info = new SectionInfo();
				// Each id adds an entry even when its JSON is missing, so adapter positions line
				// up with mScheduleArray indices.
				if (section != null)
				{
					st = section.optJSONObject(mScheduleArray[i] + "");
					if (st != null) {
						info.setJson(st);
						try {
							// A section gets either the elastic rule or its own in/out rules,
							// never both.
							if (st.has("elasticRule")) {
								info.setRuleElastic(st.getString("elasticRule"));
							} else {
								if (st.has("inRule")) {
									info.setRuleIn(st.getString("inRule"));
								}
								if (st.has("outRule")) {
									info.setRuleOut(st.getString("outRule"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();	
						}
					}
				}
				sections.add(info);
			}
			return sections;
		}
		
		@Override
		protected void onPostExecute(List<SectionInfo> result) {
			super.onPostExecute(result);
			mAdapter.setSectionInfo(result);
			
			// The apply list and its divider appear only when there is at least one declaration,
			// but the adapter gets the list even when it is null or empty.
			if (mDeclares != null && mDeclares.size() > 0) {
				applyView.setVisibility(View.VISIBLE);
				splitView.setVisibility(View.VISIBLE);
			}
			mApplyAdapter.setDeclares(mDeclares, mDate);
		}
		
	}
	
}
